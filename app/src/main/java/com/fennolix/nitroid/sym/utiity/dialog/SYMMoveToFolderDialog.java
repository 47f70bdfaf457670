/*
 * Lets the user choose a destination folder and returns it through the listener's onConfirmed. The
 * list shows either recently used folders or the full folder hierarchy. Building the inner dialog
 * reads the "Exchange Mail" account settings, which decide the starting mode and whether only
 * enabled folders may be chosen. onStart loads folders through updateFolders, and showFolders
 * filters them into a new adapter. The adapter calls back into expandFolder, which flips a
 * folder's expanded flag and refreshes the rows through updateList. The recent toggle saves the
 * chosen mode to the account parameters and reloads the list.
 */
package com.fennolix.nitroid.sym.utiity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.sym.SYMNavBarFolderListAdapter;
import com.fennolix.nitroid.sym.email.foldersearch.SYMEmailFolderSearchAdapter;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;
import java.util.Hashtable;

public class SYMMoveToFolderDialog extends SYMCustomDialogFragment {

	private Folder mSelectedFolder = null;
	/**
	 * Only the "IPF.Note" type shows the search and recent buttons, allows recent mode and applies
	 * the enabled-only filter.
	 */
	private String mFolderType = "IPF.Note";
	private SYMOnSearchFolderButtonListener mOnSearhButtonClickListener = null;

	/**
	 * Must run before the dialog is created, because its constructor reads mTitle and mFolderType;
	 * folderType must not be null, since it is compared with equalsIgnoreCase while the view is
	 * built.
	 */
	public void setData(SYMOnSearchFolderButtonListener srchbtnListener,String title, Folder selectedFolder, SYMOnActionListener callBack,String folderType) {
		mOnSearhButtonClickListener = srchbtnListener;
		mOnActionListener = callBack;
		mTitle = title;
		mSelectedFolder = selectedFolder;
		mFolderType = folderType;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		SYMDialog dialog = new SYMDialog(getActivity());
		isCancelable = true;
		dialog.setCancelable(isCancelable);
		return dialog;
	}

	class SYMDialog extends Dialog implements SYMNavBarFolderListAdapter.ISYMFolderHost {

		/**
		 * Upper limit on how many folders Folder.getLastFolders returns in recent mode.
		 */
		public static final int MAX_RECENT = 20;
		private SYMRobotoTextView mTitleTextView = null;
		private ListView mFolderList = null;

		Hashtable<String, Folder> mExpandedFolders = null;
		SYMNavBarFolderListAdapter mFolderListAdapter = null;
		SYMEmailFolderSearchAdapter mRecentFolderListAdapter = null;
		ArrayList<Folder> mFolders = null;
		ImageView mSearchFolderBtn = null;
		ImageView mRecentToggleBtn = null;
		public boolean bRecent = false;
		public boolean bEnabledOnly = true;

		Context mContext = null;

		public SYMDialog(Context context) {
			super(context, android.R.style.Theme_Translucent_NoTitleBar);
			mContext = context;
			// Any failure while reading account settings is swallowed, leaving the defaults:
			// recent off and enabled-only on.
			try {
				AccountParameters ap = BaseServiceProvider.getAccountInfo(getContext(), "Exchange Mail");
				bRecent = ap.showRecentFolders();
				BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(MainApp.Instance,"Exchange Mail");
				// Enabled-only is the inverse of isMoveToAnyFolder, and it keeps its default when
				// no provider is found.
				if(bsp != null)
					bEnabledOnly = (bsp.mAccountParams.isMoveToAnyFolder()) ? false : true;
			} catch (Exception ex) {
			}
			initSubMenuView();

		}

		private void initSubMenuView() {
			StoopidHelpers.setContentViewWithCatch(this, R.layout.sym_movetofolder_action_sheet);
			
			View view = findViewById(R.id.dialogBackground);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (isCancelable) {
							dismiss();
						}
					}
				});
			}

			mTitleTextView = (SYMRobotoTextView) findViewById(R.id.titleTV);
			mTitleTextView.setText(mTitle);
			mTitleTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// intentionally left event unhandled
				}
			});
			mFolderList = (ListView) findViewById(R.id.menuListView);
			mSearchFolderBtn = (ImageView) findViewById(R.id.popupFolderSearchBtn);
			mRecentToggleBtn = (ImageView) findViewById(R.id.popRecentToggle);
			// Search and the recent toggle are hidden for every other folder type, so recent mode
			// can only be switched for mail folders.
			if(mFolderType.equalsIgnoreCase("IPF.Note")){
			mSearchFolderBtn.setVisibility(View.VISIBLE);
			mRecentToggleBtn.setVisibility(View.VISIBLE);
			}else{
				mSearchFolderBtn.setVisibility(View.GONE);
				mRecentToggleBtn.setVisibility(View.GONE);
			}
			
			mSearchFolderBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mOnSearhButtonClickListener != null)
						mOnSearhButtonClickListener.onClick();
				}
			});
			
		      if(bRecent){
				  mRecentToggleBtn.setImageResource(R.drawable.recent_folder);
			  }else{
				  mRecentToggleBtn.setImageResource(R.drawable.heirarchy);
			  }
		      
			mRecentToggleBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The mode flips in memory first, so if saving to the database fails, the icon
					// and list still switch for this session.
					bRecent = !bRecent;
					try
					{
						SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
						AccountParameters ap = BaseServiceProvider.getAccountInfo(getContext(), "Exchange Mail");
						ap.setShowRecentFolders(bRecent);
						ap.save(db, null);
					}
					catch(Exception e){}
					if(bRecent){
						mRecentToggleBtn.setImageResource(R.drawable.recent_folder);
					}else{
						mRecentToggleBtn.setImageResource(R.drawable.heirarchy);
					}
					updateFolders();
				}
			});
			
		}

		@Override
		protected void onStart() {
			super.onStart();
			updateFolders();
		}
		
		/**
		 * Creates a new expanded-folder table on each call and then reloads the list. Recent mode,
		 * limited to "IPF.Note", fetches up to MAX_RECENT folders; otherwise the leveled hierarchy
		 * is fetched, filtered by enabled-only for "IPF.Note" only. A null result hides the list.
		 */
		protected void updateFolders() {
			mExpandedFolders = new Hashtable<String, Folder>();
			SQLiteDatabase db = BaseServiceProvider.getDatabase(MainApp.Instance, false);
			if (bRecent && mFolderType.equalsIgnoreCase("IPF.Note")) {
				 mFolders = Folder.getLastFolders(db,MAX_RECENT,bEnabledOnly);
				 // The returned list is discarded; the call works because it sets FullFolderPath
				 // on the same Folder objects held in mFolders.
				 getFoldersWithProperFolderPaths();
			} else {
				mFolders = Folder.getFolderArrayWithLevels(db, mFolderType,mFolderType.equalsIgnoreCase("IPF.Note")? bEnabledOnly : false);
			}
			if(mFolders == null){
				if(mFolderList != null)
					mFolderList.setVisibility(View.GONE);
			}else{
				showFolders();
			}
		}

		public void showFolders() {

			if (mFolderList != null) {
				// Top-level folders with no mParent are always kept; a folder with a parent is
				// kept only when IsFolderVisible(false) returns true.
				if (mFolders != null && mFolders.size() > 0) {
					mFolderList.setVisibility(View.VISIBLE);
					ArrayList<Folder> flds = new ArrayList<Folder>();
					for (int i = 0; i < mFolders.size(); i++) {
						Folder fld = mFolders.get(i);
						if (fld.mParent == null)
							flds.add(fld);
						else if (fld.IsFolderVisible(false))
							flds.add(fld);
					}

					// A new adapter is built on each load, and the recent flag reaches it only for
					// "IPF.Note".
					mFolderListAdapter = new SYMNavBarFolderListAdapter(
							mContext, R.layout.sym_navbar_folder_row,
							R.id.txtFolderName, flds, false, true, false, this,mFolderType.equalsIgnoreCase("IPF.Note") ? bRecent : false);
					mFolderListAdapter.setShowThemeColor(true);
					mFolderListAdapter.setForMoveFolderPopup(true);
					mFolderListAdapter.bShowCount = false;
					mFolderListAdapter.mSelectedFolder = mSelectedFolder;
					mFolderList.setAdapter(mFolderListAdapter);
					mFolderList.setOnItemClickListener(listClickListener);
				} else {
					mFolderList.setVisibility(View.GONE);
				}

			}
		}

		/**
		 * Filters the same way as showFolders but reuses the existing adapter, so showFolders must
		 * have created mFolderListAdapter first.
		 */
		public void updateList() {
			if (mFolderList != null) {
				if (mFolders != null && mFolders.size() > 0) {
					mFolderList.setVisibility(View.VISIBLE);
					ArrayList<Folder> flds = new ArrayList<Folder>();
					for (int i = 0; i < mFolders.size(); i++) {
						Folder fld = mFolders.get(i);
						if (fld.mParent == null)
							flds.add(fld);
						else if (fld.IsFolderVisible(false))
							flds.add(fld);
					}

					mFolderListAdapter.updateFolders(flds,mSelectedFolder);
					mFolderList.invalidate();

				} else {
					mFolderList.setVisibility(View.GONE);
				}

			}

		}

		@Override
		public void expandFolder(Folder fld) {

			
			// Records the first visible position and its pixel offset before the rebuild, and
			// restores both afterwards so the list does not jump; an empty list gives offset 0.
			int scroll = mFolderList.getFirstVisiblePosition();
			// Now get top of view
			View v = mFolderList.getChildAt(0);
			int i = (v == null)? 0:v.getTop();
			fld.bExpanded = !fld.bExpanded;
			updateList();
		
			
			mFolderList.setSelectionFromTop(scroll, i);

		}
		
		AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {

				Object itm = adapter.getItemAtPosition(pos);
				if (itm != null) {
					try {

						// An item that is not a Folder makes the cast throw, and the catch below
						// ignores it without closing the dialog.
						mSelectedFolder = (Folder) itm;
						boolean state = true;
						// With enabled-only on, tapping a disabled folder does nothing: there is
						// no confirmation and no dismiss.
						if(bEnabledOnly){
						if(mSelectedFolder == null || !mSelectedFolder.IsEnabled)
							state = false;
						}
						if(state){
							
							if (mOnActionListener != null && mSelectedFolder != null) {
								mOnActionListener
										.onConfirmed(mSelectedFolder);
							}
							SYMDialog.this.dismiss();
						}
					} catch (Exception ex) {
					}
				}

			}
		};
		
		  /**
		   * For each folder whose ParentFolderID is set and not "0" and whose Path contains ':',
		   * FullFolderPath becomes the text after the first ':' up to and including the last '/'.
		   * For example, "a:Inbox/Work" gives "Inbox/". When there is no '/', the parent's Name
		   * plus "/" is used, looked up by ID. All other folders get null.
		   */
		  private ArrayList<Folder> getFoldersWithProperFolderPaths()
		   {
		   	ArrayList<Folder> newFldrList = new ArrayList<Folder>();
		   	for(int i=0;i<mFolders.size();i++)
		   	{
			    String folderPath = null;	
		   		Folder tempFolder = mFolders.get(i);

			    if((tempFolder.ParentFolderID != null) && (!tempFolder.ParentFolderID.equalsIgnoreCase("0")) && (tempFolder.Path.indexOf(":") > -1))
                 {
               	   if(tempFolder.Path.lastIndexOf("/") > -1)
               		  folderPath = tempFolder.Path.substring(tempFolder.Path.indexOf(":")+1, tempFolder.Path.lastIndexOf("/")+1);
               	   else{
               		  SQLiteDatabase db = BaseServiceProvider.getDatabase(mContext, false);
               		  folderPath = Folder.getFolderForFolderID(db, tempFolder.ParentFolderID).Name+"/";
               	 }
                 }

		        // Assigned even when null, which clears any path left from an earlier load.
		        tempFolder.FullFolderPath = folderPath;
		   		newFldrList.add(tempFolder);		
		   	}

		   	return newFldrList;
		   }
	}
	
	public interface SYMOnSearchFolderButtonListener {
	     public void onClick();
	}

}
