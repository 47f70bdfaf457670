/*
 * Base activity for list screens that adds navigation buttons and a folder popup loaded from the
 * app database. onStart wires whichever navigation buttons the subclass layout contains, and each
 * one starts another screen and finishes this one. Opening the popup loads folders once, builds a
 * FolderList adapter over the filtered list and shows the popup panel. Picking a folder hands it
 * to setChosenFolder and hides the panel. Subclasses supply the list view, folder type, selection
 * clearing, fling handling and what choosing a folder does.
 */
package com.fennolix.nitroid;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolix.daemon.ActiveSyncListenerSvc;
import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.FolderList;
import com.fennolix.nitroid.helpers.IFolderHost;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;
import java.util.Hashtable;

public class ListHolderWithPopup extends BaseActivity implements IFolderHost{
	
    protected boolean bSwiping = false;
    protected boolean bWaitingForSwipe = false;
    protected float HistoricX = -1.0f;
	protected boolean bBarVisible = false;
	public boolean Cancelled = false;
	public boolean bMailOnly = true;
	public boolean bEnabledOnly = false;
	/**
	 * Static, so the recent-folders mode is shared by every instance.
	 */
	public static boolean bRecent = false;
	public static final int MAX_RECENT = 20;
	public Folder mSelectedFolder = null;
	public ArrayList<Folder> mChangedFolders = null;
	ArrayList<Folder> mFolders = null; 
	Hashtable<String,Folder> mExpandedFolders = null;
	boolean bAlwaysExpand = false;

	@Override
	public void onConfigurationChanged (Configuration newConfig){
		// The popup is closed on a configuration change such as rotation, so it is never left open
		// across one.
		hideBar();
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onStart(){
		super.onStart();
		setupNavButtons();
	}
	protected void setupNavButtons() {
		// Each button is optional: a layout that lacks one gets null, and that button is skipped.
		ImageView fldrbtn = (ImageView)findViewById(R.id.BtnFolderList);
		if(fldrbtn!=null){
			
			fldrbtn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					ShowFolderPopup();
				}
			});
		}
		
		TextView tvAll = (TextView)findViewById(R.id.txtAllFolders);
		if(tvAll!=null)
		{
			tvAll.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// The "all folders" entry passes null as the chosen folder.
					setChosenFolder(null);
					CloseFolderView();
				}
			});
		}
		
		ImageButton btn = (ImageButton)findViewById(R.id.BtnEmails);
		if(btn!=null)
		{
			btn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Intent data = new Intent();
					showPage("windroid.VIEW_EMAILLIST",data);
				}
			});
		}
		
		ImageButton btn1 = (ImageButton)findViewById(R.id.BtnCalendar);
		if(btn1!=null)
		{
			btn1.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Intent data = new Intent();
					data.putExtra("windroid.extra.SHOW_TODAY", true);
					showPage("windroid.VIEW_CALENDAR_DAY",data);
				}
			});
		}
		
		ImageButton btn2 = (ImageButton)findViewById(R.id.BtnContacts);
		if(btn2!=null)
		{
			btn2.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					showPage("windroid.VIEW_CONTACTS",new Intent());
				}
			});
		}
		
		ImageButton btn3 = (ImageButton)findViewById(R.id.BtnTasks);
		if(btn3!=null)
		{
			btn3.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					showPage("windroid.VIEW_TASKS",new Intent());
				}
			});
		}
		
		ImageButton btn4 = (ImageButton)findViewById(R.id.BtnNotes);
		if(btn4!=null)
		{
			btn4.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					showPage("windroid.VIEW_NOTES",new Intent());
				}
			});
		}
	}

	protected void showPage(String intent,Intent data) {
		try{
	    	// With CLEAR_TOP, an instance of the target screen already on the stack is brought to
	    	// the top. This screen finishes so it is not left behind. Any exception, such as no
	    	// matching activity, is ignored.
	    	data.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			data.setAction(intent);
	    	startActivity(data);
	    	finish();
		}catch(Exception ex){
		}
	}

	AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapter, View arg1, int pos,
				long arg3) {
			Object itm = adapter.getItemAtPosition(pos);
			try{
				if(itm != null)
				{
					BaseServiceProvider.getServiceProviderForAccount(MainApp.Instance,"Exchange Mail");
					Folder fld = (Folder)itm;
					// When only enabled folders may be chosen, a disabled folder is ignored unless
					// it is the default drafts folder. An item that is not a Folder throws, and
					// the exception is ignored.
					if(!bEnabledOnly || fld.IsEnabled || fld.isDefaultDrafts()){
						setChosenFolder(fld);
						CloseFolderView();
					}
				}
			}catch(Exception ex){}
		}
	};

	protected View getActiveListView(){
		return null;
	}


	protected void activateBar() {
		bBarVisible = true;
	}

	protected void showBar() {
		LinearLayout ll = (LinearLayout)findViewById(R.id.popupFolder);
		if(ll.getVisibility() != View.VISIBLE){
			ll.setVisibility(View.VISIBLE);
		}
		bBarVisible = true;
	}


	protected void setBarOffset(int offset) {
		LinearLayout ll = (LinearLayout)findViewById(R.id.popupFolder);
		if(ll.getVisibility() != View.VISIBLE){
			ll.setVisibility(View.VISIBLE);
		}
		bBarVisible = true;
	}


	/** Hide the folder popup bar */
	protected void hideBar() {
		View lst = getActiveListView();
		LinearLayout ll = (LinearLayout)findViewById(R.id.popupFolder);
		// Before hiding, sets the popup width to three quarters of the active list view's width,
		// using integer division: an 801-pixel list gives (801/4)*3 = 600.
		ll.getLayoutParams().width = (lst.getWidth()/4) *3;
		ll.setVisibility(View.GONE);
		bBarVisible = false;
	}

	/** Returns true if the folder bar is currently visible */
	protected boolean isBarVisible() {
		return bBarVisible;
	}


	protected void HandleFlingRight(long itemid) {
		// The account's swipe setting chooses between opening the folders and the subclass's
		// delete handling; with neither set, the fling is ignored.
		if(mAccountParams.SwipeForFolders())
		{
			ShowFolderPopup();
		}else{
			if(mAccountParams.SwipeToDelete())
				customFlingRight(itemid);
		}
	}

	/* Called only if the Swipe will not be used for folder. To be implemented by sub classes */
	protected void customFlingRight(long itemid) {
	}

	
	protected void CloseFolderView() {
		hideBar();
	}

	protected void ShowFolderPopup() {
		// Folders are read from the database only on the first opening; later openings reuse the
		// list unless refreshFolderList reloads it.
		if (mFolders == null) {
			updateFolders();
		}
		activateBar();

		showFolders();
		clearSelections();
		showBar();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
		{
			// Back closes an open popup and is consumed. Otherwise the case falls through to
			// default, which passes the key to the base class.
			if(findViewById(R.id.popupFolder) != null && 
	    			(findViewById(R.id.popupFolder).getVisibility() == View.VISIBLE))
	    	{
				CloseFolderView();
				bRet = true;
	    	}
		}
		default:
			if(!bRet)
				bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}

	/** To be implemented by sub classes to clear any selected items */
	protected void clearSelections() {
	}

	/** To be implemented by sub classes to specify the type of folders to be displayed  */
	protected String getFolderTypeForView() {
		return "IPF.Note";
	}


	protected void refreshFolderList(){
		updateFolders();
		showFolders();
	}

	protected void updateFolders() {
		// Clears the expanded-folder map and reloads either the 20 most recently used folders or
		// the hierarchy for this view's folder type, limited to enabled folders when bEnabledOnly
		// is set. On a null result the list adapter is cleared, which needs the lstFolders view to
		// exist.
		mExpandedFolders = new Hashtable<String,Folder>();
		SQLiteDatabase db = BaseServiceProvider.getDatabase(this,false);
		if(bRecent)
		{
			mFolders = Folder.getLastFolders(db,20,bEnabledOnly);
		}else
		{
			mFolders = Folder.getFolderArrayWithLevels(db, getFolderTypeForView(),bEnabledOnly);
		}
		ListView lst = (ListView)findViewById(R.id.lstFolders);
		if(mFolders == null){
			lst.setAdapter(null);
		}
	}


/**
 * Lists all the Folders
 */	
	public void showFolders() {
		ListView lst = (ListView)findViewById(R.id.lstFolders);
		if(lst != null)
		{
			if(mFolders == null){
				lst.setAdapter(null);
			}else{
				String strFilter = "";


				ArrayList<Folder> flds = new ArrayList<Folder>();
				// With the filter empty, always-expand shows every folder. Otherwise the list
				// holds top-level folders, plus children that are visible per IsFolderVisible or
				// that the account setting expands.
				if(bAlwaysExpand || strFilter.length() > 0){
					if(strFilter.length() > 0)
					{
						for(int i=0;i<mFolders.size();i++)
						{
							Folder fld = mFolders.get(i);
							if(fld.Name.toLowerCase().contains(strFilter)){
								flds.add(fld);
							}

						}
					}
					else
						flds = mFolders;
				}else{
					for(int i=0;i<mFolders.size();i++)
					{
						Folder fld = mFolders.get(i);
						if(fld.mParent == null)
							flds.add(fld);
						else if(fld.IsFolderVisible(bEnabledOnly) || mAccountParams.alwaysExpandFolders())
							flds.add(fld);
					}
				}
				FolderList fl = new FolderList(this,R.layout.folder_row,R.id.txtFolderName,flds,bEnabledOnly,!bRecent,(bAlwaysExpand),this);
				lst.setAdapter(fl);
				lst.setOnItemClickListener(listClickListener);
			}
		}
	}


	public void expandFolder(Folder fldr) {
		ListView lst = (ListView)findViewById(R.id.lstFolders);
		// Remembers the first visible row and its pixel offset, toggles the folder and rebuilds
		// the adapter. It then restores that position so the list does not jump back to the top.
		int scroll = lst.getFirstVisiblePosition();
		View v = lst.getChildAt(0);
		int i = (v == null) ? 0 : v.getTop();
		fldr.bExpanded = !fldr.bExpanded; 
		showFolders();
		lst.setSelectionFromTop(scroll, i);
	}

	protected void setChosenFolder(Folder mSelectedFolder2) {
	}

	
	protected void updateSyncBarLogic(Folder cntFolder,final StatusBarUpdater mSBUpdater)
	{
		final LinearLayout llSyncBar = (LinearLayout)findViewById(R.id.llSyncBar); 
		if(llSyncBar != null)
		{
			// The sync bar appears only for a folder that is not enabled. Tapping its link enables
			// and saves the folder, hides the bar, starts a refresh, restarts push if it is active
			// and reloads the folder list.
			if(cntFolder != null && !cntFolder.IsEnabled)
			{
				llSyncBar.setVisibility(View.VISIBLE);
				TextView tvSyncLink = (TextView)findViewById(R.id.txtSyncLine1);
				final Folder syncFolder = cntFolder;
				if(tvSyncLink != null)
				{
					tvSyncLink.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							syncFolder.IsEnabled = true;
							llSyncBar.setVisibility(View.GONE);
							syncFolder.save(BaseServiceProvider.getAppDatabase(),null);
							StartupReceiver.startRefreshing(MainApp.Instance, mSBUpdater, true, false, false);

							if(ActiveSyncListenerSvc.isPushActive()){
								ActiveSyncListenerSvc.startPush(MainApp.Instance, true);
							}
							refreshFolderList();
						}
					});
				}
			}else
				llSyncBar.setVisibility(View.GONE);
		}
	}

}
