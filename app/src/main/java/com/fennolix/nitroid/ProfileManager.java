/*
 * Lets the user list, create, rename, delete and switch profiles, and move a profile's database
 * between device storage and SD card. Each onResume calls refreshProfiles, which rebuilds the list
 * adapter and the current-profile label and installs a long-click handler; the options dialog it
 * opens routes choices to switchProfile, renameProfile, deleteProfile or confirmAndCopyDB. Create
 * and rename use numbered managed dialogs whose dismiss listeners act on the entered text, and
 * rename relies on selProf being set first. switchProfile is static so other screens can call it:
 * it tears down keys, push and cached settings, sets the new current profile ID, reloads, updates
 * widgets and broadcasts.
 */
package com.fennolix.nitroid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolix.activesync.ActiveSyncRequestBase;
import com.fennolix.crypto.PINManager;
import com.fennolix.daemon.ActiveSyncListenerSvc;
import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.data.appobjects.Rule;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.keystore.KeyStoreServiceConnection;
import com.fennolix.libraries.data.DBHelpers;
import com.fennolix.libraries.data.DBProfile;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.CategoryManager;
import com.fennolix.nitroid.helpers.MyTrustManagerFactory;
import com.fennolix.nitroid.helpers.ProfileList;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.sym.SYMTodayHomeActivity;
import com.fennolix.nitroid.sym.utiity.SYMSubMenu;
import com.fennolix.nitroid.sym.utiity.dialog.SYMCustomDialogFragment;
import com.fennolix.nitroid.sym.utiity.dialog.SYMSinglechoiceDialog;
import com.fennolix.nitroid.widgets.CalendarWidgetProvider;
import com.fennolix.nitroid.widgets.MailWidgetProvider;
import com.fennolix.nitroid.widgets.MultiWidgetProvider;
import com.fennolix.nitroid.widgets.TaskWidgetProvider;
import com.fennolix.nitroid.widgets.UpcomingWidgetProvider;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;

public class ProfileManager extends BaseActivity
{

    /**
     * Managed-dialog IDs passed to showDialog; onCreateDialog and onPrepareDialog branch on them
     * and hand any other ID to the superclass, so they must not collide with IDs the base class
     * handles.
     */
    private static final int DLG_GET_PROFILENAME = 1;
    private static final int DLG_RENAME_PROFILE = 2;
    /**
     * Rebuilt on every refreshProfiles and null until the first one; showProfileOptions and
     * onCreateContextMenu map list positions to profiles through it.
     */
    private ProfileList mProfileList;
    ProgressDialog refreshProgress = null;
    /**
     * Profile the last options or context menu was opened for; the rename dialog's dismiss
     * listener reads it, so it must be set before DLG_RENAME_PROFILE is shown.
     */
    protected DBProfile selProf = null;
    
	@Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
		// SET our view
	    StoopidHelpers.setContentViewWithCatch(this, R.layout.profile_manager);
    }

    /**
     * Left empty; setup happens in onCreate, onStart and onResume instead.
     */
    @Override
    protected void doOnCreate()
    {
    }
    
    @Override
    public void onStart()
    {
    	super.onStart();
    	
    	final Intent intent = getIntent();
        // Listeners are bound here, so they are rebound each time the activity becomes visible;
        // nothing is wired if getIntent returns null.
        if(intent != null)
        {
        	// Captured because inside the anonymous listener below, this refers to the listener,
        	// not the activity.
        	final ProfileManager manager = this;
        	
        	Button btn = (Button)findViewById(R.id.btnProfileAdd);
        	btn.setOnClickListener(new Button.OnClickListener() {
        		@Override public void onClick(View v) { addProfile(); }
        	});
        	
            btn = (Button)findViewById(R.id.btnProfileChange);
            btn.setOnClickListener(new Button.OnClickListener() {
        		// Passing the activity as the Context lets switchProfile recognise a
        		// ProfileManager later and refresh this list.
        		@Override public void onClick(View v) { pickProfile(manager); }
        	});
        }
    }
    
    protected void addProfile()
    {
    	// showDialog builds the dialog once via onCreateDialog and runs onPrepareDialog before
    	// every showing.
    	showDialog(DLG_GET_PROFILENAME);
    }
    
    @Override
	public Dialog onCreateDialog(int dlgid)
	{
		Dialog dlg;
		// Both IDs build the same text-entry dialog with different titles; what happens with the
		// entered text is attached in onPrepareDialog, not here.
		switch (dlgid)
		{
			case DLG_GET_PROFILENAME:
				DlgGetString rem = new DlgGetString(
					this,
					getString(R.string.create_profile),
					getString(R.string.profile_name));
				dlg = (Dialog) rem;
				break;
			case DLG_RENAME_PROFILE:
				DlgGetString ren = new DlgGetString(
					this,
					getString(R.string.rename_profile),
					getString(R.string.profile_name));
				dlg = (Dialog) ren;
				break;
			default:
				dlg = super.onCreateDialog(dlgid);
				break;
		}
		return dlg;
	}
	
	/**
	 * Prepares the profile name dialogs for creating and renaming a profile.
	 * <p/>
	 * {@inheritDoc}.
	 *
	 * @param dlgid
	 * @param dlg
	 */
	@Override
	public void onPrepareDialog(int dlgid, Dialog dlg)
	{
		DlgGetString rem = (DlgGetString) dlg;

		// The managed dialog instance is reused across showings, so the entered text and the
		// Cancelled flag are reset before each display.
		rem.mEnteredText = "";

		switch (dlgid)
		{
			case DLG_GET_PROFILENAME:
				// The dismiss listener runs on both cancel and normal close; the cancel listener,
				// which fires first, sets Cancelled so a back press or outside touch does not
				// create a profile.
				rem.Cancelled = false;
				rem.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface dlg)
					{
						((DlgGetString) dlg).Cancelled = true;
					}
				});
				rem.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					public void onDismiss(DialogInterface dlg)
					{
						if(!((DlgGetString) dlg).Cancelled)
							createProfile(((DlgGetString) dlg).mEnteredText);
					}
				});
				break;
			case DLG_RENAME_PROFILE:
				rem.Cancelled = false;
				rem.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface dlg)
					{
						((DlgGetString) dlg).Cancelled = true;
					}
				});
				final ProfileManager manager = this;
				rem.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					public void onDismiss(DialogInterface dlg)
					{
						if(!((DlgGetString) dlg).Cancelled)
						{
							// The new name is trimmed before saving; on failure updateProfile
							// leaves the reason in sbErr for the error dialog, on success other
							// components are told and the list is rebuilt.
							StringBuilder sbErr = new StringBuilder();
							// rename the profile
							if(!DBProfile.updateProfile(selProf.mProfileID,((DlgGetString) dlg).mEnteredText.trim(), sbErr))
								UIHelpers.showMessage(getString(R.string.error), sbErr.toString(), manager);
							else 
							{
								sendBroadcast(new Intent("INTENT_FILTER_PROFILE_REFRESHED"));
								refreshProfiles();
							}
						}
					}
				});
				break;
			default:
				super.onPrepareDialog(dlgid, dlg);
				break;
		}
	}
    
    /**
     * DBProfile.addProfile returns null on failure with the reason in sbErr; the name is passed
     * untrimmed, and success only refreshes the list without switching to the new profile.
     */
    protected void createProfile(final String enteredText)
	{
		StringBuilder sbErr = new StringBuilder();
		
		String newProfile = DBProfile.addProfile(enteredText, sbErr);
    	if(newProfile == null) 
    		UIHelpers.showMessage(getString(R.string.error), sbErr.toString(), this); 
    	else 
    		refreshProfiles();
	}

    @Override
    public void onDestroy()
    {
        super.onDestroy();       
    }

    @Override
	public void onResume()
	{
		super.onResume();
		// Refreshing on every resume picks up switches, renames or moves made from other screens
		// while this one was hidden.
		refreshProfiles();
	}
    
    public void refreshProfiles()
    {
    	final ArrayList<DBProfile> profs;
    	
        profs = DBProfile.listProfiles(false, true);
        // A new adapter and long-click listener are created on each call, replacing the previous
        // ones rather than updating them.
        mProfileList = new ProfileList(this, R.layout.profile_selector_row, R.id.ProfileName, profs);

        // set the adapter for our list view
        final ListView lstsendto = (ListView)findViewById(R.id.lstProfiles);
        lstsendto.setAdapter(mProfileList);
        
        TextView tv = (TextView)findViewById(R.id.txtProfileName);
        // Any exception while reading the current profile is discarded, leaving the label's
        // previous text in place.
        try
		{
			DBProfile prf = DBProfile.getCurrProfile();
			if (prf != null) tv.setText(prf.mProfileName);
			else tv.setText(R.string._none_);
		}
		catch (Exception e)
		{
		}
        
        lstsendto.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				// For context menu
				showProfileOptions(position);
							
				// Returning true marks the long click as consumed.
				return true;
			}
			
		});
	}
    
    private void showProfileOptions(int position) 
    {
    	// Entries are tagged 0 to 4 and the tag values must match the switch above. Delete is
    	// omitted for the current profile, and only one move entry appears, chosen by mbIsOnSD,
    	// and only when policy allows the storage card without requiring its encryption. Example:
    	// the current profile, on the device, storage allowed gives tags 0, 1 and 3.
    	if(mProfileList != null)
		{
			selProf = mProfileList.getItem(position);
			if(selProf == null) return;
			
			SYMCustomDialogFragment.SYMOnItemSelectedListener onItemSelectedListener = 
				new SYMCustomDialogFragment.SYMOnItemSelectedListener() {
					public void onItemSelected(SYMSubMenu subMenu) 
					{
						switch (subMenu.getTAG()) 
						{
							case 0: 
								// Given this activity, switchProfile already refreshes the list;
								// the next call rebuilds it again, including when the switch was
								// refused.
								switchProfile(
									selProf, 
									ProfileManager.this);
								refreshProfiles();
								break;
								
							case 1: 
								renameProfile(selProf);
								break;
								
							case 2: 
								deleteProfile(selProf);
								break;
								
							case 3: 
								confirmAndCopyDB(selProf, true);
								break;
								
							case 4: 
								confirmAndCopyDB(selProf, false);
								break;
								
						}
					}
			};
			
			ArrayList<SYMSubMenu> mProfileMenus = new ArrayList<SYMSubMenu>();
			mProfileMenus.add(new SYMSubMenu((byte) 0, getString(R.string.cmenu_profile_switchto)));
			mProfileMenus.add(new SYMSubMenu((byte) 1, getString(R.string.cmenu_profile_rename)));
			if(!selProf.mProfileID.equals(DBProfile.getCurrentProfileID()))
				mProfileMenus.add(new SYMSubMenu((byte) 2, getString(R.string.cmenu_profile_delete)));
			
			if (!(PolicyManager.polRequireStorageCardEncryption(null)) && PolicyManager.polAllowStorageCard())
			{
				if (!selProf.mbIsOnSD)
					mProfileMenus.add(new SYMSubMenu((byte) 3, getString(R.string.cmenu_profile_move_sd)));
				else
					mProfileMenus.add(new SYMSubMenu((byte) 4, getString(R.string.cmenu_profile_move_device)));
			}
			
			// Show selective dialog
			SYMSinglechoiceDialog dialog = new SYMSinglechoiceDialog();
			dialog.setData(null, mProfileMenus,
					(byte) -1, onItemSelectedListener);
			// Radio buttons are hidden so the single-choice dialog reads as a plain action menu.
			dialog.setHideRadioBtn(true);
			dialog.show(getFragmentManager(), "contextmenu");
		}
    }
    
    
    public void deleteProfile(DBProfile prof)
    {
    	if(prof == null) return; // this should never be the case
    	
    	// The database files are removed via nukeDB before the profile row; only the row deletion
    	// reports an error to the user.
    	StringBuilder sbErr = new StringBuilder();
    	
    	// Delete the profile DB
    	DBHelpers.nukeDB(prof, this);
    	
    	// Delete the profile table
    	if(!DBProfile.deleteProfile(this, prof.mProfileID, sbErr)) 
    		UIHelpers.showMessage(getString(R.string.error), sbErr.toString(), this);
    	else
    	{
    		sendBroadcast(new Intent("INTENT_FILTER_PROFILE_REFRESHED"));
    		refreshProfiles();
    	}
    }
    
    public void renameProfile(DBProfile prof)
    {
    	if(prof == null) return; // this should never be the case
    	
    	// open the 'get text' dlg
    	selProf = prof;
	    // selProf is stored first because the rename dismiss listener reads it rather than a
	    // parameter.
	    showDialog(DLG_RENAME_PROFILE);
    }
    
    public static void switchProfile(DBProfile prof, Context ctx)
    {
    	// Switching is refused with a toast while the push listener cannot be interrupted or the
    	// startup thread is running; otherwise all per-profile state is torn down before the new
    	// ID is set, then the new profile's database and security config are loaded.
    	if(prof == null) return; // this should never be the case
    		
    	// check a few things before we try to switch a profile
    	if(	    !ActiveSyncListenerSvc.canInterrupt() ||
                StartupReceiver.isThreadRunning())
    	{
    		UIHelpers.showToast(
    			ctx,
    			ctx.getString(R.string.cannot_switch_profile_when_a_sync_is_in_progress));
    		return;
    	}
    	
    	// Keys, push, account and database settings, certificate trusts, rules, the last PIN entry
    	// and encryption status are all cleared before setCurrentProfileID, so state reloaded
    	// afterwards comes from the new profile.
    	PINManager.resetEncryptionKeys();
    	
    	// stop the listener service if its running
    	ActiveSyncListenerSvc.stopPush(ctx);

    	// perform cleanup
    	BaseServiceProvider.clearAccountSettings();
    	BaseServiceProvider.cleanupDatabases();
    	BaseServiceProvider.clearDatabaseSettings();
    	MyTrustManagerFactory.resetTrusts();
		Rule.clearAllRules();
		SecurityConfig.resetLastPinEntry();
		ActiveSyncRequestBase.resetEncryptionStatus();
		
		// set the active profile now
		DBProfile.setCurrentProfileID(prof.mProfileID);
		
		// make sure we refresh once again now that our database is properly setup
    	BaseServiceProvider.getServiceProviderForAccount(ctx, "Exchange Mail");
    	// The security config for the fixed account name is read from the newly opened app
    	// database; when one exists but data cannot be decrypted, keys are requested from the key
    	// store and any failure there is ignored.
    	SecurityConfig sc = SecurityConfig.getConfig(BaseServiceProvider.getAppDatabase(), "Exchange Mail");
    	if(sc != null)
    	{
    		// ensure that if there is a password, we fetch the decryption key such that our data can be read       		
    		if(!PINManager.isAbleToDecryptData())
    		{
    			// we need to fetch our keys
    			CallLogger.Log(true, "Profile Switched: Is unable to decrypt data!"); 	
    			try { KeyStoreServiceConnection.retrieveKeys(ctx); } catch(Exception e) {}
    		}
    	}

		// Exact class comparison, so subclasses of either activity get no direct callback and rely
		// on the broadcast sent at the end.
		if(ctx.getClass().equals(ProfileManager.class))
    		((ProfileManager)ctx).refreshProfiles();
    	else if(ctx.getClass().equals(SYMTodayHomeActivity.class))
    		((SYMTodayHomeActivity)ctx).onProfileChanged();
    	
    	CalendarWidgetProvider.forceUpdate(ctx);
    	
    	TaskWidgetProvider.forceUpdate(ctx);
    	
    	MailWidgetProvider.forceUpdate(ctx);
    	
    	// This widget is updated through the application instance rather than the passed Context.
    	UpcomingWidgetProvider.forceUpdate(MainApp.Instance);
    	
    	MultiWidgetProvider.forceUpdate(ctx);
    	
    	// Categories are reloaded so they reflect the newly selected profile's data.
    	CategoryManager.loadCategories();
    	
    	// send a 'profile has been switched' broadcast
    	ctx.sendBroadcast(new Intent("INTENT_FILTER_PROFILE_SWITCHED"));
    }
    
    // used to switch to a profile from the quick list even if our listview isnt readily available!!
    public static void pickProfile(final Context ctx)
    {
    	// Offers the profiles other than the current one in a single-choice dialog; tapping one
    	// switches to it and dismisses the dialog.
    	AlertDialog.Builder bldr = new AlertDialog.Builder(
			ctx,
			R.style.RadioDialogTheme);

    	bldr.setTitle(R.string.select_profile);
    	
        final ArrayList<DBProfile> tprofiles = DBProfile.listProfiles(false, false);
        // Copied so entries can be removed without altering the list listProfiles returned; a null
        // result yields an empty list.
        final ArrayList<DBProfile> profiles = new ArrayList<DBProfile>();
        if(tprofiles != null) profiles.addAll(tprofiles);
        
        // leave the current profile out of the list
        for(int i = 0; i < profiles.size(); i++)
        	if(profiles.get(i).mProfileID.equals(DBProfile.getCurrentProfileID()))
	        	{ profiles.remove(i); }

    	// When only the current profile exists, no dialog and no message are shown.
    	if(profiles.size() >= 1)
        {

    		final ArrayList<CharSequence> profilenames = new ArrayList<CharSequence>();
        	for(int i = 0; i < profiles.size(); i++)
        		profilenames.add(profiles.get(i).mProfileName);
         
        	CharSequence [] items = StoopidHelpers.getCharSequenceArray(profilenames);
    		
        	// A checked index of -1 starts the dialog with no item selected.
        	bldr.setSingleChoiceItems(
    			items,
    			-1,
    			new DialogInterface.OnClickListener()
        			{
    				public void onClick(DialogInterface dialog, int which)
    				{
    					// which indexes profilenames, built in the same order as profiles, so
    					// profiles.get(which) is the tapped profile.
    					ProfileManager.switchProfile(profiles.get(which), ctx);
    					dialog.dismiss();
    				}
        			});

        	bldr.setNegativeButton(
    			R.string.cancel,
    			null);

        	bldr.show();
        }
    }
    
    @Override
	public void onCreateContextMenu(
	    ContextMenu menu,
	    View v,
	    ContextMenu.ContextMenuInfo menuInfo)
	{
    	// Mirrors showProfileOptions for the context-menu path; any exception, such as a null
    	// adapter or a menuInfo of another type, is caught and leaves the menu empty.
    	try
    	{
			AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
			selProf = mProfileList.getItem(acmi.position);
			if(selProf != null)
				onContextMenuRequested(menu, acmi.position, acmi.id);
    	}
    	catch(Exception e) { }
	}
    
    protected void onContextMenuRequested(
            Menu mnu,
            int pos,
            long itemid)
        {
            // Item IDs are the string resource IDs themselves, which is what onContextItemSelected
            // compares getItemId against.
            mnu.add(0, R.string.cmenu_profile_switchto, 1, R.string.cmenu_profile_switchto);
            mnu.add(0, R.string.cmenu_profile_rename, 2, R.string.cmenu_profile_rename);
            if(!selProf.mProfileID.equals(DBProfile.getCurrentProfileID()))
            	mnu.add(0, R.string.cmenu_profile_delete, 3, R.string.cmenu_profile_delete);
            
            if (!(PolicyManager.polRequireStorageCardEncryption(null)) && PolicyManager.polAllowStorageCard())
            {

	            if (!selProf.mbIsOnSD)
	            	mnu.add(0, R.string.cmenu_profile_move_sd, 4, R.string.cmenu_profile_move_sd);
	            else
	            	mnu.add(0, R.string.cmenu_profile_move_device, 4, R.string.cmenu_profile_move_device);
            }
           
        }
    
    @Override
    public boolean onContextItemSelected(MenuItem item)
	{
    	// Any exception from the chosen action is discarded, and true is always returned so the
    	// item counts as handled.
    	try
    	{
    		if(item.getItemId() == R.string.cmenu_profile_switchto)
    	{
    		switchProfile(selProf, this);
    		refreshProfiles();
    	}
    	
    	  else if(item.getItemId() == R.string.cmenu_profile_rename)
    	{
    		renameProfile(selProf);
    	}
    	
    	  else if(item.getItemId() == R.string.cmenu_profile_delete)
    	{
    		deleteProfile(selProf);
    	}
    	  else if (item.getItemId() == R.string.cmenu_profile_move_device)
    	  {
    		  confirmAndCopyDB(selProf, false);
    		  
    	  }
    	  else if (item.getItemId() == R.string.cmenu_profile_move_sd)
    	  {
    		  confirmAndCopyDB(selProf, true);
    	  }
    	}
    	catch(Exception e)
    	{
    		
    	}
    	
    	return true;
	}
    
    private void confirmAndCopyDB(final DBProfile prof, final boolean bSD)
    {
    	// bSD true means moving to the SD card; the title and message default to that case and are
    	// replaced when moving back to the device.
    	String strTitle = getString(R.string.move_database_to_sd_card_);
    	String strMessage = getString(R.string.touchdown_database_is_currently_on_the_device_moving_it_to_sd_card_will_increase_risk_of_data_loss_do_you_wish_to_move_your_database_to_your_sd_card_);
    	if (!bSD)
    	{
    		strTitle = getString(R.string.move_database_to_device_);
    		strMessage = getString(R.string.touchdown_database_is_currently_on_the_sd_card_do_you_wish_to_move_your_database_back_to_your_device_);
    	}
    
    	AlertDialog.Builder bldr = new AlertDialog.Builder(this);
    	
    	bldr.setTitle(strTitle);
    	bldr.setMessage(strMessage);
    	
    	bldr.setPositiveButton(
			R.string.yes,
			new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// The move only runs on Yes; No just closes the dialog.
					moveDatabase(prof, bSD);
				}
			});
			bldr.setNegativeButton(
					R.string.no,
					null);
					bldr.show();
    }
    
    protected void moveDatabase(final DBProfile prof, final boolean bsd)
    {
    	try
    	{
			CallLogger.Log("Moving Database...");
    		// After the move the database is reopened so later access uses its new location; any
    		// exception is logged and skips the broadcast and list refresh.
    		DBHelpers.moveDB(bsd, prof, this);
			
			// re-open the database
    		BaseServiceProvider.getDatabase(this, false);
			
			sendBroadcast(new Intent("INTENT_FILTER_PROFILE_REFRESHED"));
			
			this.refreshProfiles();
    	}
    	catch(Exception e)
    	{
    		CallLogger.Log("Moving Database", e);
    	}
    }
	
    
}
