/*
 * Shows the mail account's settings screen and keeps it in line with administrator policy and the
 * app's PIN lock. onResume reads the account's suppression list, then walks every stored
 * preference key to refresh its summary and dependent entries and to disable suppressed entries.
 * It also wires entries to launch other screens by intent action, loads the SecurityConfig and
 * runs popPinQuestion unless a one-shot flag skips it. popPinQuestion2 decides from the last
 * prompt time, the inactivity policy, reboot detection, expiry and key state whether the PIN still
 * holds, sharing that result through static BaseActivity fields. The static PreferenceMap filled
 * by updateSummary is what the change listener uses to find preferences.
 */
package com.fennolix.preferences;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.fennolix.crypto.PINManager;
import com.fennolix.daemon.DatabaseCompactionService;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.DlgChooseFolder;
import com.fennolix.nitroid.IPINPrompterBase;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.PINEntry;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.LicenseHelpers;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.settings.PgSettings;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class  NitroPreferences extends PreferenceActivity  implements
SharedPreferences.OnSharedPreferenceChangeListener, IPINPrompterBase {
    
	/**
	 * Static, so it is shared by every instance; onCreate clears it and only updateSummary fills
	 * it, so the change listener finds a preference only after onResume has passed it to
	 * updateSummary.
	 */
	static HashMap<String,Preference> PreferenceMap = new HashMap<String,Preference>();	
    protected SecurityConfig mSecurityConfig = null;
    protected AccountParameters mAccountParams = null;
    protected Handler updateHandler = null;
    protected Runnable updateRunnable = null; 
    /**
     * One-shot flag: onResume skips the PIN prompt once when it is true, then resets it to false.
     */
    protected boolean mbSuppressPINPrompt = false;
	BroadcastReceiver mWakeUpReceiver = null;
	
	 @Override
	public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        // Drops Preference objects kept from an earlier instance of this screen before any new
	        // ones are registered.
	        PreferenceMap.clear();
	        
			// The getSharedPreferences override below makes this the DBPreferences wrapper, so the
			// listener is registered on the wrapper.
			SharedPreferences prefs = getSharedPreferences("pref" ,
			Context.MODE_PRIVATE);
			prefs.registerOnSharedPreferenceChangeListener(this);

            // Below API 11 the whole screen comes from one XML; from 11 on, onBuildHeaders loads
            // the header list instead.
            if ( android.os.Build.VERSION.SDK_INT  < 11 )
                addPreferencesFromResource( R.xml.preferences_singlescreen );
            
        }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only SettingsActivityBase may be created as a fragment here; any other fragment name is
        // refused.
        return SettingsActivityBase.class.getName().equals(fragmentName);
    }

	/**
	 * Built on the first call; later calls return this same wrapper and ignore the name and mode
	 * they pass.
	 */
	DBPreferences prefs = null;
	@Override
	public SharedPreferences getSharedPreferences(String name,int mode)
	{
		if (prefs == null) {
			SharedPreferences pref = super.getSharedPreferences(name, mode);
			prefs = new DBPreferences(pref);
		}
		return ( prefs );
	}
	
	/**
	 * Set in onResume and read by DisableIfSuppressed, so onResume must run before any suppression
	 * check.
	 */
	String suppressions = null;
	@Override protected void onResume() {
        super.onResume();
        
		 suppressions = PolicyManager.getEffectiveSuppressions( BaseServiceProvider.getAccountInfo(this, "Exchange Mail"));

		 SharedPreferences prefs = getSharedPreferences("pref", Context.MODE_PRIVATE); 
		 // Only stored keys that have a preference on the current screen get their summary,
		 // dependents and suppression updated.
		 Map<String,?> keys = prefs.getAll();
		 for( String s : keys.keySet() )
		 {
			 Preference p = this.findPreference(s);
			 if ( p != null )
			 {
				 updateCustomDependents( p , s );	
				 updateSummary( p );
				 removePreferencesBasedOnSuppression(s);
			 }
		 }
		    
		 // Each call wires a preference to start the named action; false finishes this screen
		 // first, true keeps it on the back stack.
		 UpdateLauncherScreen( "Pref_Legacy" , "windroid.SETTINGS" , false);
           UpdateLauncherScreen( "Pref_OOF",  "windroid.OOF" , true); 
        UpdateLauncherScreen( "Pref_SMIME",  "windroid.SMIME_SETTINGS" , true);
		UpdateLauncherScreen( "Pref_Signature" ,  "windroid.EDIT_SIGNATURE" , true); 
		UpdateLauncherScreen( "Pref_Peak" , "windroid.PEAKTIMES" , true );
		UpdateLauncherScreen( "Pref_Rules" , "windroid.VIEW_RULES" , true );
		UpdateLauncherScreen( "Pref_Policies" ,  "windroid.SECURITY_POLICIES" , true);
		UpdateLauncherScreen( "Pref_QuickReplies" ,  "windroid.EDIT_REPLIES" , true);
		UpdateLauncherScreen( "Pref_Categories" ,  "windroid.CATEGORIES" , true);
		UpdateLauncherScreen( "Pref_HomeScreens" ,  "windroid.EDIT_HOME" , true);
		UpdateLauncherScreen( "Pref_Forms" ,  "windroid.EDIT_FORMS" , true);
		
		UpdateLauncherScreen( "Pref_Diagnostics" , "windroid.DIAGNOSTICS" , false );
		// In run mode 0 the license entry is disabled rather than wired to the activation screen.
		if ( LicenseHelpers.getRunMode() != 0 )
			UpdateLauncherScreen( "Pref_License" , "windroid.ACTIVATE" , false );
		else
		{
			Preference pref = this.findPreference("Pref_License");
			if (pref !=  null)
				pref.setEnabled(false);
		}
			
		UpdateLauncherScreen( "Pref_About" ,  "windroid.ABOUT" ,   false);
		Preference pref = this.findPreference("Pref_profile");
		BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount( MainApp.Instance , "Exchange Mail" );
		// When feature 400 is suppressed the profile entry is disabled; otherwise it is enabled
		// and wired to profile management.
		if ( bsp != null && bsp.mAccountParams !=  null && bsp.mAccountParams.isFeatureSuppressed( 400 ) != false )
		{
			if ( pref != null ) pref.setEnabled(false);
		}
		else
		{
			if ( pref != null )
			{
				pref.setEnabled( true );
				UpdateLauncherScreen(  "Pref_profile" ,  "windroid.MANAGE_PROFILES" , false );
			}
		}
		
        updateFolderSyncButton();

		if ( bsp != null && bsp.mAccountParams != null )
		{
            // Errors while loading the config or re-enforcing policies are swallowed, so
            // mSecurityConfig keeps its earlier value, null on the first resume.
            SQLiteDatabase db = BaseServiceProvider.getDatabase( this, false, false );
			try
			{
				mSecurityConfig =  SecurityConfig.getConfig(db, bsp.mAccountParams.AccountID);
				// see if we need to re-enforce the system policies
				bsp.reEnforceSystemPolicies( mSecurityConfig );
			}
			catch ( Exception ex )
			{
				
			}
			mAccountParams = bsp.mAccountParams;
			// Prompts unless the flag was set; the reset below means the next resume prompts
			// again.
			if ( ! mbSuppressPINPrompt )
				popPinQuestion( this, this);		

			mbSuppressPINPrompt = false;
		}
	}
	

	public static boolean popPinQuestion(IPINPrompterBase pin,Activity act)
	{
		return ( popPinQuestion2( pin , act ) ) ;
	}
	
	/**
	 * Returns true when the PIN is accepted for now. It returns false when startPIN refuses, when
	 * the new-PIN flow is started, or when the PIN entry screen is launched. endPIN runs only on
	 * the accepted path.
	 */
	public static boolean popPinQuestion2(IPINPrompterBase pin,Activity act)
	{
		boolean bPINOK = true;
		if ( ! PINEntry.startPIN() )
			return ( false );
		
        // Without a security config or with PIN disabled for the account, bPINOK stays true and
        // only the prompt time is recorded.
        if ( pin.getSecurityConfig() != null && pin.getAccountParams().enablePIN() )
        {
			// The limit is compared with a difference in seconds. For example, a prompt 600 s ago
			// passes a 900 s limit unless the device rebooted, and fails a 300 s limit.
			int locktime = PolicyManager.polMaxInactivityTimeDeviceLock();
			if ( locktime > 0 )
			{
		    	Date LastTime = pin.getSecurityConfig().LastPINPromptTime;
		    	if ( LastTime != null )
		    	{
		    		// seconds since the last PIN prompt
		    		long now = Calendar.getInstance().getTimeInMillis();
		    		long diff = ( now - LastTime.getTime() ) / 1000;
		    		// A negative difference means the stored time is ahead of the clock, and it is
		    		// treated like an expired window.
		    		if ( diff >= 0 && diff <= locktime )
		    		{
		    			bPINOK =  rebooted( pin ) ? false  : true ;
		    		}
		    		else
		    		{
		    			StoopidHelpers.emergencyLog( "PIN Prompt time diff is " + diff + ", Max is:" + locktime );
		    			bPINOK = false;
		    		}
		    	}
		    	else
		    	{
					StoopidHelpers.emergencyLog( "last PIN prompt is NULL" );
		    		bPINOK = false;
		    	}
			}
			else
			{
				// Set the session global
				BaseActivity.mPINOKForSession = ! rebooted( pin );
				// PIN is allowed for the whole session
				bPINOK =  BaseActivity.mPINOKForSession;
			}
			
			// Overwrites the session flag with the timed result, whatever it held before.
			BaseActivity.mPINOKForSession = bPINOK;
			
			if ( pin.getSecurityConfig().isExpired() )
			{
				StoopidHelpers.emergencyLog( "PIN has expired" );
				BaseActivity.mPINOKForSession = false; 
				bPINOK = BaseActivity.mPINOKForSession;
			}

			//  a PIN must be configured, and with an internal PIN the keys must be loaded as well
			BaseActivity.mPINOKForSession = BaseActivity.mPINOKForSession &&
					( ! StoopidHelpers.isNullOrEmpty( pin.getSecurityConfig().PINIfRequired )  || PINManager.hasPINSet() );

			// With an internal PIN the keys must also be in memory.
			if ( PINManager.hasPINSet() )
			{
				BaseActivity.mPINOKForSession = BaseActivity.mPINOKForSession && PINManager.keysAreLoaded();
			}
			
			bPINOK = BaseActivity.mPINOKForSession;
			

        }

		if ( ! bPINOK )
		{
            CallLogger.Log( "PIN is NOT ok, and no pin window active, so popping up" );

            // With no server PIN and either no internal PIN or a new PIN in progress, it starts
            // the set-PIN flow instead. It returns before mCurrentPIN is cleared below.
            if ( pin.getSecurityConfig().PINIfRequired == null && ( ! PINManager.hasPINSet() || BaseActivity.mCurrentPIN != null ) )
            {
                StoopidHelpers.emergencyLog("PIN is not OK, and internal PIN is null");
                BaseActivity.setNewPIN(BaseActivity.mCurrentPIN != null, pin, act);
                return ( false );
            }
            
            // Request code 1005 comes back through onActivityResult to
            // BaseActivity.onPINActivityResult.
            Intent data = new Intent();
			data.setAction( "windroid.PIN");
			data.putExtra( "windroid.extra.PIN_ACTION",(long)2);
			

			// The minimum length is the policy value unless a server PIN exists. For example,
			// policy 4 with a server PIN "123456" sends 6.
			int nLength = PolicyManager.polMinDevicePasswordLength(); 
			
			if ( pin.getSecurityConfig().PINIfRequired != null && pin.getSecurityConfig().PINIfRequired.length() > 0 )
			{
				nLength = pin.getSecurityConfig().PINIfRequired.length();
			}
			data.putExtra( "windroid.extra.PIN_MIN_LEN",(long) nLength);
			data.putExtra( "windroid.extra.PIN_ALPANUMERIC", pin.getSecurityConfig().isComplexPIN());
            // If a PIN screen is already open, it is brought to the front rather than a second one
            // being stacked.
            if ( BaseActivity.mbPINQueryActive )
                data.setFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
			act.startActivityForResult( data, 1005 );
			BaseActivity.mbPINQueryActive = true;
		}
        else
        {
        	// record the last PIN query time
        	if ( pin.getSecurityConfig() != null )
        	{
				// Saved to the database so the next call measures its inactivity window from now.
				pin.getSecurityConfig().setLastPinTime( new Date() );
				updateSecurityConfig( pin );	
        	}
        }
        // Cleared on both the launch and the accepted paths.
        BaseActivity.mCurrentPIN = null;
        if ( bPINOK )
        	PINEntry.endPIN();
		return ( bPINOK );
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
 
        BaseActivity.onPINActivityResult( requestCode, resultCode , data , this, this);
	
    }

	/**
	 * elapsedRealtime is milliseconds since boot. If more wall-clock time has passed since the
	 * last prompt than the uptime, the device booted after that prompt. For example, a prompt 2 h
	 * ago with 30 min uptime gives true, and 5 h uptime gives false. No recorded prompt also gives
	 * true.
	 */
	private static boolean rebooted( IPINPrompterBase pin  )
	{
		Date now = new Date();
		Date LastTime = pin.getSecurityConfig().LastPINPromptTime;
		if ( LastTime != null )
		{
			long timesinceprompt = now.getTime() - LastTime.getTime();
			if ( SystemClock.elapsedRealtime() > timesinceprompt )
			{
				return ( false );
			}
		}
		return ( true );
	}
	
	/**
	 * Databases are cleaned up before a handle is reopened. Save errors are swallowed, and err is
	 * never read afterwards.
	 */
	private static void updateSecurityConfig( IPINPrompterBase pin  )
	{
        BaseServiceProvider.cleanupDatabases();
		SQLiteDatabase db = BaseServiceProvider.getDatabase( MainApp.Instance , false , false );
		try
		{
			String err = "";
			pin.getSecurityConfig().save( db , err );
		}
		catch ( Exception ex )
		{
		}
	}
	
    private void updateFolderSyncButton ()
    {
		// Sync_Folders opens managed dialog 22, which onCreateDialog and onPrepareDialog handle.
		Preference pref = this.findPreference("Sync_Folders");		
		if ( pref != null )
		{
			pref.setOnPreferenceClickListener( new  Preference.OnPreferenceClickListener() 
			{
				@Override
				public boolean onPreferenceClick(Preference preference) 
				{
					showDialog( 22 );
						return ( true );
				}
			});
		}
		pref = this.findPreference("acc_ClientCerts");		
		if ( pref != null )
		{
			final NitroPreferences preferences = this;
			pref.setOnPreferenceClickListener( new  Preference.OnPreferenceClickListener() 
			{
				@Override
				public boolean onPreferenceClick(Preference preference) 
				{
					// Client certificates are handled entirely by PgSettings, with this activity
					// as host.
					PgSettings.clientCertClicked((Activity) preferences );						return ( true );
				}
			});
		}
    }
    

    @Override
	public Dialog onCreateDialog(int dlgid) {
		Dialog dlg = null;
	    AccountParameters ap = BaseServiceProvider.getAccountInfo( MainApp.Instance , "Exchange Mail" );
    	switch (dlgid)
    	{
    	case 22:
    		// Without account info, folders are not always expanded.
    		dlg =  new DlgChooseFolder( this , DlgChooseFolder.DISPLAY_STYLE.sync_folder, null , false , ap!=null ? ap.alwaysExpandFolders() : false );
 			break;
    	default:
    	    dlg = super.onCreateDialog(dlgid);
    	    break;
    	}
		return ( dlg );
	}

    /**
     * Prepare the Dialog BEFORE it is displayed.
     */
    @Override
	@Deprecated
    protected void onPrepareDialog(int id, final Dialog dlg) 
	{
		// Android reuses a managed dialog, so this runs before each showing to reset its state and
		// listeners.
		NitroPreferences preferences = this;
		switch ( id )
		{
			case 22:
				DlgChooseFolder fld =  (DlgChooseFolder) dlg;

				// Reset on each showing; otherwise one cancel would block saving on every later
				// dismiss of the same instance.
				fld.Cancelled = false;
				fld.setOnCancelListener(
						
					new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dlg) {
							((DlgChooseFolder)dlg).Cancelled = true;
						}
					}
				);
				
				fld.setOnDismissListener(
						
						new DialogInterface.OnDismissListener() {
							
							@Override
							public void onDismiss(DialogInterface dlg) {
						      
								DlgChooseFolder chooser = ((DlgChooseFolder)dlg);
								// A cancel also dismisses the dialog, so this flag is what stops
								// changes being saved after a cancel.
								if ( ! chooser.Cancelled )
								{
									saveFolderSelections( chooser.mChangedFolders );
									// Orphaned emails are cleaned up only after the folder changes
									// are saved.
									PgSettings.cleanupOrphanEmails( (Activity) preferences );
								
								}
							}
						}
					);
				break;
		}
	}
    
    protected void saveFolderSelections( ArrayList<Folder> mChangedFolders )
    {
		SQLiteDatabase db = BaseServiceProvider.getDatabase(  this  , false );
		String err = "";
		// A null list saves nothing, and the result of each save is not checked.
		for ( int i = 0 ; mChangedFolders != null && i < mChangedFolders.size() ; i++ )
		{
			Folder fld = mChangedFolders.get(i);
			fld.save(db, err);
		}
    }

    private void removePreferencesBasedOnSuppression( String s )
    {
        	// Callers pass only keys whose preference exists, because the checks below call
        	// methods on pref.
        	Preference pref = this.findPreference( s );
        	
			boolean bHTML = PolicyManager.polAllowHTMLEmail();
			// HTML mail is switched off by policy, apart from the suppression list.
			if (  ! bHTML &&  s.equals("Sync_HTMLEmail") )
			{
				pref.setEnabled( false );				
			}
			
        	// Each check acts only when the key matches, so one key can be disabled by any of
        	// several codes, such as Sync_PollAtNonPeak by 200 or 235.
        	DisableIfSuppressed( pref , "Appear_Body" , 204 );
        	DisableIfSuppressed( pref , "acc_userid" , 103);
        	DisableIfSuppressed( pref , "acc_userid" , 103);
        	DisableIfSuppressed( pref , "acc_server", 150);
        	DisableIfSuppressed( pref , "acc_ssl" , 150);
        	DisableIfSuppressed( pref , "acc_trust" , 150);
        	DisableIfSuppressed( pref , "Sync_Push" , 200);
			DisableIfSuppressed( pref , "Sync_PollAtNonPeak" , 200);
        	DisableIfSuppressed( pref , "Sync_PollInterval" , 200);
        	DisableIfSuppressed( pref , "Sync_PollIntervalNonPeak" , 200);
        	DisableIfSuppressed( pref , "Sync_EmailHistory" , 201);
        	DisableIfSuppressed( pref , "Sync_EmailHistoryCustom" , 201);
        	DisableIfSuppressed( pref , "Pref_Signature" , 203);
        	DisableIfSuppressed( pref , "Appear_Body" , 204 );
        	DisableIfSuppressed( pref , "Notif_Polling" , 205 );
        	DisableIfSuppressed( pref , "Notif_PollFail" , 206 );
        	DisableIfSuppressed( pref , "Notif_EventAlertsOn" , 208);
        	DisableIfSuppressed( pref , "Notif_EmailAlertsOn" , 207);
			DisableIfSuppressed( pref , "Sync_HTMLEmail" , 209  );
			DisableIfSuppressed(pref, "Sync_ServerDelete" , 210);
			DisableIfSuppressed(pref, "Sync_ServerMark" , 211);
			DisableIfSuppressed(pref, "Cont_UpdateToPhone" , 212);
			
			DisableIfSuppressed(pref, "Sync_DeferServerUpdates" , 213);
			DisableIfSuppressed(pref, "Sync_EnableSmart" , 214);
        	
			DisableIfSuppressed(pref, "Email_BCC" , 215);
			DisableIfSuppressed(pref, "Sync_ManualSyncRoaming" , 216);
			DisableIfSuppressed(pref, "Cont_Normalize" , 217);
			DisableIfSuppressed(pref, "Email_Gallery" , 218);
			DisableIfSuppressed(pref, "Email_TextSize" , 219);
			
			DisableIfSuppressed(pref, "Sync_DownloadSize" , 220);
			
			DisableIfSuppressed(pref, "Sync_Folders" , 221);
			
			DisableIfSuppressed(pref, "Notif_EmailAlertsCustom" , 222);
			DisableIfSuppressed(pref, "Notif_EmailAlertsColor" , 222);
			DisableIfSuppressed(pref, "Notif_EmailAlertsLights", 222);
			DisableIfSuppressed(pref, "Notif_EmailAlertsNag" , 222);
			DisableIfSuppressed(pref, "Notif_EmailAlertsRingTone" , 222);
			DisableIfSuppressed(pref, "Notif_EmailAlertsSound" , 222);
			DisableIfSuppressed(pref, "Notif_EmailAlertsSpeak" , 222);
			DisableIfSuppressed(pref, "Notif_EmailSpeechString" , 222);
			DisableIfSuppressed(pref, "Notif_EmailAlertsVibrate" , 222);
			DisableIfSuppressed(pref, "Notif_EmailAlertsVibPattern" , 222);
			
			DisableIfSuppressed(pref, "Notif_EventAlertsCustom" , 223);
			DisableIfSuppressed(pref, "Notif_EventAlertsColor" , 223);
			DisableIfSuppressed(pref, "Notif_EventAlertsLights" , 223);
			DisableIfSuppressed(pref, "Notif_EventAlertsNag" , 223);
			DisableIfSuppressed(pref, "Notif_NonPeakApptRemind" , 236);
			DisableIfSuppressed(pref, "Notif_EventAlertsRingTone" , 223);
			DisableIfSuppressed(pref, "Notif_EventAlertsSound" , 223);
			DisableIfSuppressed(pref, "Notif_EventAlertsVibrate" , 223);
			DisableIfSuppressed(pref, "Notif_EventAlertsVibPattern" , 223);
			DisableIfSuppressed(pref, "Notif_EventAlertsCustom" , 223);
			DisableIfSuppressed(pref, "Notif_EventAlertsCustom" , 223);

			DisableIfSuppressed(pref, "Notif_ApptRepeat" , 224);
			DisableIfSuppressed(pref, "Notif_ApptRemTime" , 224);

			DisableIfSuppressed(pref, "Pref_Peak" , 226);
			DisableIfSuppressed(pref, "Pref_Rules" , 227);
			
			DisableIfSuppressed(pref, "Pref_Categories" , 228);			
			DisableIfSuppressed(pref, "Pref_Policies" , 229);

			DisableIfSuppressed(pref, "Pref_OOF" , 233);
			
			DisableIfSuppressed(pref, "Sync_PollAtNonPeak" , 235);
			DisableIfSuppressed(pref, "Cont_PickList" , 237);
			DisableIfSuppressed(pref, "Cont_CopyFormat" , 238);

			DisableIfSuppressed(pref, "Sec_Remotekill_HIDE" , 240);
			DisableIfSuppressed(pref, "Notif_PasswordFail" , 241);
			DisableIfSuppressed(pref, "Appear_Tilt" , 248);
			DisableIfSuppressed(pref, "Sync_BackgroundData" , 243);
			DisableIfSuppressed(pref, "Sync_EnableSMSSync" , 244);
			DisableIfSuppressed(pref, "Pref_SMIME" , 245);
			
			DisableIfSuppressed(pref, "Sync_CalHistory" , 246);
			DisableIfSuppressed(pref, "Pref_QuickReplies" , 249);
			DisableIfSuppressed(pref, "Appear_Theme" , 250);
			DisableIfSuppressed(pref, "Pref_Forms" , 252);
			DisableIfSuppressed(pref, "Pref_Diagnostics" , 500);
			DisableIfSuppressed(pref, "Notif_NonPeakEmailAlerts" , 253);
			DisableIfSuppressed(pref, "acc_replyto" , 254);
			DisableIfSuppressed(pref, "acc_ClientCerts" , 225);
	
    }
    /**
     * Matches whole entries of the comma-separated list, so code 20 does not match 200.
     */
    private void DisableIfSuppressed(Preference pref , String PrefName , int SuppressionCode )
    {
    	if ( pref.getKey().equals( PrefName )  )
    	{
    		// Spaces are removed and commas wrap both sides. With "200, 2001" the text becomes
    		// ",200,2001,", which contains ",200," but not ",20,". An empty list gives ",," and
    		// matches no code.
    		if ( ( "," + suppressions.replace( " ", "" ) + "," ).contains( "," + SuppressionCode + "," ) )
    		{
    			pref.setEnabled(false);
    			// Disabling also replaces the summary, so a later updateSummary may overwrite this
    			// text.
    			pref.setSummary( R.string.disabled_by_administrator);
    		}
    	}
    	
    }
    
    private void UpdateLauncherScreen(String PrefName , final String actionName , final boolean bKeepSettingsPages)
    {
		Preference pref = this.findPreference( PrefName );
		if ( pref != null )
		{
			// Suppression is applied before the click listener is attached.
			removePreferencesBasedOnSuppression( PrefName );
			pref.setOnPreferenceClickListener( new  Preference.OnPreferenceClickListener() 
			{
				@Override
				public boolean onPreferenceClick(Preference preference) {
					if ( !  bKeepSettingsPages )
						NitroPreferences.this.finish();
					Intent dt = new Intent();
					dt.setAction( actionName );
					NitroPreferences.this.startActivity(dt);
					return ( true );
				}
			});
		}
    	
    }
    
    @Override protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.preferences_headers, target);
        super.onBuildHeaders(target);
    }
    
    @Override
    @Deprecated
    public Preference findPreference(CharSequence key) {
    	return ( super.findPreference(key ));
    }
    
    public Preference findMappedPreference(CharSequence key) {
    	// Returns null for keys not yet registered by updateSummary, and both callers accept null.
    	return ( PreferenceMap.get( key ) );
    }

	public void onSharedPreferenceChanged(SharedPreferences p, String key) 
	{
		// The summary is refreshed before dependents, from the same map entry.
		updateSummary( findMappedPreference( key ) );
		updateCustomDependents( findMappedPreference(key) ,  key);
	}

	public void updateCustomDependents( Preference pref , String key )
	{
		if ( pref != null )
		{
			// Fills both hour lists with 48 half-hour labels, used as both entries and values, so
			// the stored value is the label itself.
			if ( key.equals( "Cal_StartHour" ) || key.equals( "Cal_EndHour" )  )
			{
				ListPreference lp = (ListPreference) pref ;
				if ( lp != null  )
				{
					int i = 0;
					int hours = 0;
					int mins = 0;
					String[] entries = new String[48];
					while ( i < 48 )
					{
						// Traced: i=0 gives "00:00", i=1 gives "00:30", i=2 gives "01:00", and
						// i=47 gives "23:30".
						entries[i] = String.format("%02d:%02d", hours,mins);
						if ( mins == 30 )
						{
							mins = 0;
							hours++;
						}
						else
							mins = 30;
						i++;
					}
					lp.setEntries( entries );
					lp.setEntryValues( entries );
				}
			}		
			if ( key.equals( "Sync_EmailHistory" ) )
			{
				ListPreference lp = (ListPreference) pref ;
				if ( lp != null )
				{
					EditTextPreference edpref = (EditTextPreference)findMappedPreference( "Sync_EmailHistoryCustom" );
					if ( edpref != null )
						edpref.setEnabled( lp.getValue().equals("6") );
				}
			}		
		}
	}

	public static void updateSummary(Preference p) 
	{
		if ( p != null)
		{
			// Registering here is what lets onSharedPreferenceChanged find this preference later.
			PreferenceMap.put(p.getKey(), p);
			if (p instanceof EditTextPreference) {
				EditTextPreference editTextPref = (EditTextPreference) p;
				// Empty text leaves the summary unchanged, and keys ending in HIDE never show
				// their text.
				if ( editTextPref.getText() != null && editTextPref.getText().length() > 0 )
				{
					if ( p.getKey().endsWith("HIDE") == false )
						p.setSummary(editTextPref.getText());
				}
			}
			if (p instanceof ListPreference) 
			{
				ListPreference listpref = (ListPreference) p;
				String sval = listpref.getValue();
				if (sval != null)
				{					
					CharSequence[] entries = listpref.getEntries();
					CharSequence[] values = listpref.getEntryValues();
					// The summary becomes the label whose value matches the stored one; with no
					// match the summary stays as it was.
					for ( int i = 0 ; i < values.length ; i++ )
					{
						if ( values[i].equals( sval ) )
						{
							p.setSummary(entries[i]);
							break;
						}
					}
				}
			}
		}
	}

	public static void poke() {
		poke( true );
	}
	
	public static void poke( boolean bScheduleCleanup )
	{
		// Every call records the open time; database maintenance is scheduled only when asked.
		BaseActivity.LastOpenTime = Calendar.getInstance().getTimeInMillis();
		if ( bScheduleCleanup )
		{
			// Runs at most once an hour, with 0 meaning never run. For example, a last run at
			// 10:00 skips a call at 10:40 but schedules one at 11:05.
			if ( BaseActivity.LastPokeTime == 0 || ( BaseActivity.LastOpenTime - BaseActivity.LastPokeTime ) >= 1000 * 60 * 60 )
			{
				// We ran once, but muptliple times per hour isn't required
				BaseActivity.LastPokeTime = BaseActivity.LastOpenTime;
				// schedule DB maintenance
				DatabaseCompactionService.scheduleNext(MainApp.Instance);				
			}
		}
	}
	
	

	public void pokeActivity()
	{
		poke();
	}

	
    /**
     * popPinQuestion2 reads this through IPINPrompterBase; it is null until onResume loads it.
     */
    public AccountParameters getAccountParams()
    {
        return ( mAccountParams );
    }
    public SecurityConfig getSecurityConfig()
    {
        // Null until onResume loads it, in which case popPinQuestion2 skips the PIN checks.
        return ( mSecurityConfig );
    }

	@Override
	public void onDataAvailable() {
		
	}

	public void setSuppressPIN( boolean b)
	{
		// Set to true to skip the PIN prompt on the next resume only.
		mbSuppressPINPrompt = b;
	}
	
	public boolean getSuppressPIN()
	{
		return ( mbSuppressPINPrompt );
	}
	
	@Override
	public boolean getPINActive() {
		// Reads the static flag shared with BaseActivity, so every prompter sees the same
		// PIN-screen state.
		return ( BaseActivity.mbPINQueryActive);
	}

	@Override
	public void setPINActive(boolean b) {
		BaseActivity.mbPINQueryActive = b;
	}
	
}
