/*
 * Shows a list of folders in a dialog fragment and reports the tapped folder, or null for "show
 * all", to the listener given in setData. The inner dialog builds its views in its constructor and
 * reloads folders from the database on every start. It loads either the most recent folders (only
 * for the "IPF.Note" type, when the account's recent-folders flag is set) or the full leveled
 * hierarchy. It then narrows them by the typed filter or by each folder's expansion state and
 * hands them to a folder-list adapter. That adapter calls back expandFolder, which toggles one
 * folder and refreshes the list. setData must run before the dialog is created, because the
 * constructor already reads mFolderType and mStyle.
 */
package com.fennolix.nitroid.sym.utiity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.sym.SYMNavBarFolderListAdapter;
import com.fennolix.nitroid.sym.email.foldersearch.SYMEmailFolderSearchAdapter;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;
import java.util.Hashtable;

public class SYMChooseFolderDialog extends SYMCustomDialogFragment{

	private Folder mSelectedFolder = null;
	/**
	 * Default folder type. Comparing against "IPF.Note" decides whether the recent toggle is shown
	 * and whether the recent list or the enabled-only filter apply at all.
	 */
	private String mFolderType = "IPF.Note";
	/**
	 * When true and no filter text is typed, showFolders passes every loaded folder on, ignoring
	 * expansion state.
	 */
	public boolean bAlwaysExpand = false;
	public boolean bMailOnly = true;
	/**
	 * Passed to the folder queries, visibility checks and the adapter; the display_folder style
	 * forces it to true regardless of setData.
	 */
	public boolean bEnabledOnly = true;
	
	/**
	 * Only display_folder changes behaviour in this dialog, by adding the show-all button; the
	 * other styles fall through the switch untouched.
	 */
	public static enum DISPLAY_STYLE{
		display_folder,
		moveto_folder ,
		sync_folder ,
		server_search_folder,
		home_folder
	}
	
	private DISPLAY_STYLE mStyle = DISPLAY_STYLE.display_folder;

	/**
	 * Set up the folder chooser
	 * @param currentFolder
	 * @param callBack
	 * @param folderType
	 * @param style
	 * @param bEnabled
	 * @param alwaysExpand
	 */
	public void setData(Folder currentFolder, SYMOnActionListener callBack , String folderType , DISPLAY_STYLE style , boolean bEnabled, boolean alwaysExpand){
		// These values are read when onCreateDialog builds the dialog and again each time folders
		// load.
		mOnActionListener= callBack;
		mSelectedFolder = currentFolder;
		mFolderType= folderType;
		mStyle = style;
		bEnabledOnly= bEnabled;
		bAlwaysExpand = alwaysExpand;
	
	}	
	    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    		SYMDialog dialog = new SYMDialog(getActivity());
    		// Cancelability is forced on here whatever the caller wanted, so a tap on the
    		// background always dismisses this dialog.
    		isCancelable = true;
    		dialog.setCancelable(isCancelable);
    		return dialog;
    }
	    
	    
	    
	class SYMDialog extends Dialog implements  SYMNavBarFolderListAdapter.ISYMFolderHost {
		
		/**
		 * Upper bound on how many recent folders the recent query returns.
		 */
		public static final int MAX_RECENT = 20; 
		
		private ListView mFolderList = null;
		Hashtable<String, Folder> mExpandedFolders = null;
		SYMNavBarFolderListAdapter mFolderListAdapter = null;
		SYMEmailFolderSearchAdapter mRecentFolderListAdapter = null;
		ArrayList<Folder> mFolders = null;
		ImageView mRecentToggleBtn = null;
		EditText mFilterET = null;
		/**
		 * Selects the recent list over the hierarchy. It is seeded from the account settings and
		 * written back there when toggled.
		 */
		public boolean bRecent = false;
        Context mContext;	
        
		public SYMDialog(Context context )
        {
                super(context, android.R.style.Theme_Translucent_NoTitleBar);
                mContext = context;
                
        		// If the account lookup fails, the error is swallowed and bRecent stays false, so
        		// the hierarchy is shown.
        		try
        		{
        			AccountParameters ap = BaseServiceProvider.getAccountInfo(getContext(), "Exchange Mail");
        			bRecent= ap.showRecentFolders();
        		}
        		catch(Exception ex)
        		{
        			 
        		}
                initSubMenuView();
        }
               
        /**
         * Initialize the dialog view 
         */
        private void initSubMenuView()
        {
        	
        	StoopidHelpers.setContentViewWithCatch(this, R.layout.sym_choosefolder_dialog);

			View view  = findViewById(R.id.dialogBackground);
			if(view!= null)
			{
				// A tap on the backdrop closes the dialog only while isCancelable is true.
				view.setOnClickListener(new View.OnClickListener()
                {
     		         @Override
     		         public void onClick(final View v) 
     		         {
     		        	 if(isCancelable)
     		        	 {
     		        		SYMDialog.this.dismiss();
     		        	 }
     		         }
                });
			 
			}
			mFolderList = (ListView) findViewById(R.id.menuListView);
			mRecentToggleBtn = (ImageView)  findViewById(R.id.tbtnRecent);
			// The toggle is only offered for mail folders, matching updateFolders, which ignores
			// bRecent for any other type.
			if(mFolderType.equalsIgnoreCase("IPF.Note"))
			{
				mRecentToggleBtn.setVisibility(View.VISIBLE);
						
			}
			else
			{
				mRecentToggleBtn.setVisibility(View.GONE);
			}	
			if(bRecent)
			{
				
				mRecentToggleBtn.setImageResource(R.drawable.recent_folder);
			}
			else
			{
				
				mRecentToggleBtn.setImageResource(R.drawable.heirarchy);
			}
			mRecentToggleBtn.setOnClickListener(new View.OnClickListener() 
			{
				 @Override
				 public void onClick(final View v) 
				 {
					 // The flag is flipped in memory first, so even if persisting it throws, the
					 // icon and the list still switch modes.
					 bRecent = !bRecent;
					try
					{
	        			SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
	        			AccountParameters ap = BaseServiceProvider.getAccountInfo(SYMDialog.this.getContext(), "Exchange Mail");
	        			ap.setShowRecentFolders(bRecent);
	        			ap.save(db, null);
					}
					catch(Exception ex)
					{
						 
					}
					if(bRecent)
					{
						
						mRecentToggleBtn.setImageResource(R.drawable.recent_folder);
					}
					else
					{
						
						mRecentToggleBtn.setImageResource(R.drawable.heirarchy);
					}
					 updateFolders();
				 }
			});
			
			mFilterET = (EditText) findViewById(R.id.edtFilter);
			mFilterET.setHintTextColor(UIHelpers.getThemedColor(getActivity(), R.attr.SymEditTextHintColor , getResources().getColor(R.color.sym_darl_grey_with_20_alpha)));
			mFilterET.addTextChangedListener(new TextWatcher()
			{
		        @Override
		        public void onTextChanged(CharSequence s, int start, int before, int count) {
		        }

		        @Override
		        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		        }

		        @Override
		        public void afterTextChanged(Editable s) {
		        	// Each edit rebuilds the adapter from the already loaded mFolders without
		        	// querying the database again.
		        	showFolders();
		        }
			});
			
			final Button btnShowAll = (Button) findViewById(R.id.btnShowAllFolders);
			
			// Only display_folder has a case. It shows the show-all button and overrides bMailOnly
			// and bEnabledOnly to true.
			switch(mStyle)
			{
				case display_folder:
				{
					btnShowAll.setVisibility(View.VISIBLE);
					btnShowAll.setOnClickListener(showAllListener);
					bMailOnly= true;
					bEnabledOnly= true;
					break;
				}
			}
	        
        }
        
        @Override
        protected void onStart() {
        	super.onStart();
        	// Folders are reloaded every time the dialog starts, so changes made while it was
        	// hidden show up.
        	updateFolders();

        }
    	/**
    	 * Update the folder list
    	 */
    	protected void updateFolders() 
    	{
    	
    		  
    		// A fresh expansion map is created on each load.
    		mExpandedFolders = new Hashtable<String, Folder>();
   		
    		SQLiteDatabase db = BaseServiceProvider.getDatabase(MainApp.Instance, false);

    		if(bRecent && mFolderType.equalsIgnoreCase("IPF.Note"))
    		{
    			// The path pass writes FullFolderPath onto each Folder object held in mFolders, so
    			// the recent rows carry their parent path.
    			mFolders = Folder.getLastFolders(db, MAX_RECENT, bEnabledOnly);
    			getFoldersWithProperFolderPaths();
    			
    		}
    		else
    		{
	    		// The enabled-only restriction is passed only for mail folders; every other type
	    		// is queried with false.
	    		mFolders = Folder.getFolderArrayWithLevels(db,  mFolderType, (mFolderType.equalsIgnoreCase("IPF.Note") ? bEnabledOnly : false));
    		}
    		  	 
    			// A null result hides the list. An empty list is hidden later by showFolders.
    			if(mFolders == null)
    			{
    				if(mFolderList!= null)
    				{
    					mFolderList.setVisibility(View.GONE);
    				}
    			}
    			else
    			{
    				showFolders();
    			}
    		
    	}
    	
    	public void showFolders()
    	{
    			if(mFolderList != null)
        {
        	if((mFolders != null) && (mFolders.size() > 0))
        	{
        		mFolderList.setVisibility(View.VISIBLE);
        		// Filtering is a case-insensitive substring match on each folder's Name.
        		String strFilter = mFilterET.getText().toString().toLowerCase();
        		ArrayList<Folder> flds = new ArrayList<Folder>();
        		// With filter text, only matching folders are shown, flat, and expansion state is
        		// ignored. With bAlwaysExpand and no text, flds becomes the same list object as
        		// mFolders.
        		if(bAlwaysExpand || (strFilter.length() > 0))
        		{
        		
        			if(strFilter.length() > 0)
        			{
        				for(int i = 0;  i < mFolders.size(); i++)
        				{
        					Folder fld = mFolders.get(i);
        					if(fld.Name.toLowerCase().contains(strFilter))
        					{
        						flds.add(fld);
        					}
        				}
        			}
        			else
        			{
        				flds = mFolders;
        			}
        		}
        		else
        		{
        		
	        		// Otherwise top-level folders always appear, and child folders appear only
	        		// when IsFolderVisible says their ancestors allow it.
	        		for(int i = 0;  i < mFolders.size(); i++)
	        		{
	        			Folder fld = mFolders.get(i);
	        			if(fld.mParent == null)
	        			{
	        				flds.add(fld);
	        			}
	        			else if(fld.IsFolderVisible(bEnabledOnly))
	        			{
	        				flds.add(fld);
	        			}
	        		}
        		}
        		// A new adapter is built on each call and given the current selection for
        		// highlighting. The recent flag reaches it only for the mail type.
        		mFolderListAdapter = new SYMNavBarFolderListAdapter(mContext, R.layout.sym_navbar_folder_row, R.id.txtFolderName, flds, bEnabledOnly, true, bAlwaysExpand, this , mFolderType.equalsIgnoreCase("IPF.Note") ? bRecent : false );
        		mFolderListAdapter.setShowThemeColor(true);
        		mFolderListAdapter.setForMoveFolderPopup(true);
        		mFolderListAdapter.bShowCount = false;
        		mFolderListAdapter.mSelectedFolder = mSelectedFolder;
        		mFolderList.setAdapter(mFolderListAdapter);
        		mFolderList.setOnItemClickListener(listClickListener);
        	}
        	else
        	{
        		mFolderList.setVisibility(View.GONE);
        	}
        }
    			
    	}
    	/**
    	 * Unlike showFolders, this refreshes the existing adapter and applies only the expansion
    	 * rule, using IsFolderVisible(false) and ignoring the filter text. It requires showFolders
    	 * to have run first so that mFolderListAdapter is set.
    	 */
    	public void updateList()
    	{
    		if(mFolderList != null)
            {
            	if((mFolders != null) && (mFolders.size() > 0))
            	{
            		mFolderList.setVisibility(View.VISIBLE);
            		
            		ArrayList<Folder> flds = new ArrayList<Folder>();
            		for(int i = 0;  i < mFolders.size(); i++)
            		{
            			Folder fld = mFolders.get(i);
            			if(fld.mParent == null)
            			{
            				flds.add(fld);
            			}
            			else if(fld.IsFolderVisible(false	))
            			{
            				flds.add(fld);
            			}
            		}
            		mFolderListAdapter.updateFolders(flds, mSelectedFolder);
        			mFolderList.invalidate();
            	}
            	else
            	{
            		mFolderList.setVisibility(View.GONE);
            	}
            }
    		
    	}
    	/**
    	 * expand collapse the folder, keeping the list's scroll position
    	 * @param fld
    	 */
    	@Override
    	public void expandFolder(final Folder fld)
        {
            // The first visible row and its pixel offset are saved so the list can be put back
            // after the rebuild. For example, if row 5 is on top and scrolled 12 px off-screen,
            // getTop gives -12 and setSelectionFromTop(5, -12) restores that exact view.
            int scroll = mFolderList.getFirstVisiblePosition();
            int i;

            final View v= mFolderList.getChildAt(0);
            
            i = (v == null) ? 0 : v.getTop();
            
            fld.bExpanded = !fld.bExpanded;
            updateList();
            mFolderList.setSelectionFromTop(scroll, i);
           
        }
    	
    	
    	private ArrayList<Folder> getFoldersWithProperFolderPaths()
    	{
    		ArrayList<Folder> newFldrList = new ArrayList<Folder>();
    		for(int i=0; i< mFolders.size(); i++)
    		{	
    			String folderPath=null;
    			Folder tempFolder = mFolders.get(i);
    			// Only folders with a parent ID other than null or "0", and a ':' in Path, get a
    			// path. For "x:Inbox/Sub/Leaf", the text from after ':' through the last '/' is
    			// "Inbox/Sub/". With no '/', the parent's name plus "/" is used. All other folders
    			// get null.
    			if(tempFolder.ParentFolderID != null && !tempFolder.ParentFolderID.equalsIgnoreCase("0") && tempFolder.Path.indexOf(":")>-1 ) 
    			{
    				if (tempFolder.Path.lastIndexOf("/") > -1) 
    				{
    					folderPath = tempFolder.Path.substring(tempFolder.Path.indexOf(":")+1, (tempFolder.Path.lastIndexOf("/")+1));
    				}
    				else
    				{
    					SQLiteDatabase db= BaseServiceProvider.getDatabase(mContext, false);
    					Folder parentFolder = Folder.getFolderForFolderID(db, tempFolder.ParentFolderID);
    					folderPath= parentFolder.Name+"/";
    				}
    			}
    			tempFolder.FullFolderPath = folderPath;
    			newFldrList.add(tempFolder);
    		}
    		
    		return newFldrList;
    		
    	}
    	 
    	
    	AdapterView.OnItemClickListener listClickListener = new  AdapterView.OnItemClickListener()
    	{

    		@Override
    		public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) 
    		{
    			// The cast, the callback and dismiss share one try block, so an exception in any
    			// of them is swallowed and the dialog stays open.
    			Object itm = adapter.getItemAtPosition(pos);
    			if(itm != null)
    			{
    				try
    				{
    					mSelectedFolder = (Folder)  itm;
    					if(mOnActionListener != null && mSelectedFolder!= null)
	    				{
	    					mOnActionListener.onConfirmed(mSelectedFolder);
	    				}
    					SYMDialog.this.dismiss();
    				}
    				catch(Exception ex) {}
    			}
    			
    		}
    		
    	};
    	
    	/**
		 * Listener for show all folders button
		 */
		View.OnClickListener showAllListener = new View.OnClickListener()
        {
			 @Override
			 public void onClick(final View v) 
			 {
				// Show-all reports a null folder through onConfirmed, meaning no single folder was
				// chosen.
				mSelectedFolder = null;
				if(mOnActionListener != null)
				{
					mOnActionListener.onConfirmed(mSelectedFolder);
				}
				SYMDialog.this.dismiss();
		    }
        };
        
        
		
	}
}
