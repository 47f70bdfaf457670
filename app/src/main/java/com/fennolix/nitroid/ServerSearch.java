/*
 * Runs a server-side mail search on the "Exchange Mail" account and lists the messages stored
 * locally as search results. onStart picks the folder to search and reads the display flags.
 * onResume wires up the search box, the options panel, the folder chooser, the subfolder checkbox
 * and the history-range spinner, then fills the list. doSearch clears old results, runs doSearchBG
 * on a worker thread under a progress dialog, and posts refreshList back to the UI thread.
 * Clicking a result opens the message viewer in search mode, and the chosen position is remembered
 * so the next refresh can scroll back to it.
 */
package com.fennolix.nitroid;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;

import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.Addressee;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.LicenseHelpers;
import com.fennolix.nitroid.helpers.RefreshableView;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.sym.email.SYMEmailListAdapter;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;
import java.util.Hashtable;

public class ServerSearch extends BaseActivity {
	/**
	 * Dialog ids passed to showDialog; onCreateDialog builds each dialog and onPrepareDialog
	 * resets it before every display.
	 */
	private static final int DLG_CHOOSE_FOLDER = 1;
	private static final int DLG_SPEAK_MESSAGE = 2;
	
	/**
	 * These flags are set from the account parameters in onStart and read by refreshList to build
	 * the projection and configure the adapter. Because they are static, all instances share them,
	 * and later instances keep the last values.
	 */
	static boolean bShowSummary = false;
	static boolean bHighlightSender = false;
	static boolean bHighlightUnread= false;
	
	public static Hashtable<Integer, Integer> mSelectionIDs = new Hashtable<Integer, Integer>();
	
	@Override
	protected void doOnCreate() {		
	}
	
	/**
	 * Adapter over the current search-result cursor; cleanupCursor releases it and sets it to
	 * null, and refreshList builds a new one.
	 */
	SYMEmailListAdapter mAdapter = null;
	StatusBarUpdater mSBUpdater = null;
	
	/**
	 * The scroll listener keeps this up to date; the click listener uses it to work out the
	 * selected row's pixel offset.
	 */
	int mCurrentFirstVisibleItem = 0;
	/**
	 * Position of the last clicked row, or -1 for none; refreshList restores it with
	 * setSelectionFromTop using mSelectionOffset.
	 */
	int mSelection = -1;
	int mSelectionOffset = 0;
	int mItemHeight = 0;
	
	/**
	 * When true, updateOptions hides the options panel and shows the down arrow; when false, the
	 * panel is visible.
	 */
	boolean bOptionsOpen = false;
	
	/**
	 * Message id picked from the context menu, kept between speakMail and onPrepareDialog because
	 * showDialog(int) cannot carry it; it is reset to -1 on cancel.
	 */
	long tempiitem = 0;
	
	int mCurrentFirstVisibleItemConv = 0;
	int mCurrentExpandedGroupItemConv = -1;
	int mCurrentSelectedChildItemConv = -1;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        StoopidHelpers.setContentViewWithCatch(this, R.layout.view_searchemail);
        
        // Resets the scroll and selection state so a new instance starts at the top with nothing
        // to restore.
        mSelection = -1;
    	mCurrentFirstVisibleItem = 0;
    	mSelectionOffset = 0;
    	mItemHeight = 0;
    	
        // The licensing check runs only when the run mode is nonzero.
        if (LicenseHelpers.getRunMode() != 0) {
        	LicenseHelpers.CheckLicensing(this);
        }
    }
    
    /** Called when the activity is starting */
    @Override
    public void onStart() {
    	super.onStart();
    	
		// find EAS
		BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(this, "Exchange Mail");
		// Without an Exchange Mail provider, the static flags keep their earlier values and
		// mCurrentFolder is not assigned.
		if (bsp != null) {
			bHighlightSender = bsp.mAccountParams.isHighlightSender();
			bHighlightUnread = bsp.mAccountParams.getHighlightUnread();
			
			RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(this);
	    	bShowSummary = bsp.mAccountParams.isShowEmailSummary();
			SQLiteDatabase db = BaseServiceProvider.getDatabase(this, true);
			Folder fld = null;
			try {
				// Folder choice order: the saved search folder id if it is non-empty, otherwise
				// the account's currently open folder, and the inbox if that lookup returns null.
				// An exception keeps whatever fld held at that point.
				if (!StoopidHelpers.isNullOrEmpty(rts.CurrentSearchFolder)) {
					fld = Folder.getFolderForFolderID(db, rts.CurrentSearchFolder);
				} else {
					fld = Folder.getFolderForFolderID(db, bsp.mAccountParams.CurrentOpenFolder);
				}
				if (fld == null)
					fld = Folder.getInboxFolder(db);
			} catch (Exception e) {	
			}
			mCurrentFolder = fld;
		}
    	
    }

    @Override
    public void onResume() {
    	super.onResume();
    	
    	// Clicks with an empty search term are ignored, so doSearch only ever runs with text
    	// present.
    	ImageButton btn = (ImageButton) findViewById(R.id.BtnSearch);
    	btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText et = (EditText)findViewById(R.id.txtSearch);
				String sterm = et.getText().toString();
				if (!StoopidHelpers.isNullOrEmpty(sterm)) {
					doSearch();
				}
			}  		
    	});
    	// The button starts disabled; the text watcher below enables it once the box holds at
    	// least one character and disables it again when the box is cleared.
    	btn.setEnabled(false);
    	
    	EditText et = (EditText) findViewById(R.id.txtSearch);
    	et.addTextChangedListener(new TextWatcher()
    	{
			@Override
			public void afterTextChanged(Editable s) {
				findViewById(R.id.BtnSearch).setEnabled(s.toString().length() > 0);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}   		
    	});
    	
    	// Applies the panel state and the folder label before the toggle listener is attached.
    	updateOptions();
    	
    	ImageButton optbtn = (ImageButton) findViewById(R.id.BtnOptions);
    	optbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bOptionsOpen = !bOptionsOpen;
				updateOptions();
			}  		
    	});
    	
    	Button btnFolder = (Button)findViewById(R.id.btnFolder);
    	btnFolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DLG_CHOOSE_FOLDER);
			}    		
    	});
    	
    	CheckBox chk = (CheckBox)findViewById(R.id.chkSearchSubfolders);
    	// Shows the stored recursive-search flag; every change is saved at once through
    	// setSearchRecursive.
    	chk.setChecked(getSearchRecursive());
    	chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setSearchRecursive(isChecked);
			}  		
    	});
    	
    	// Shows results left over from an earlier search, because they stay in the email table
    	// flagged as search results.
    	refreshList();
    	
    	rangeSpinnerUpdate();
    	
    }
	
    /**
     * Besides toggling the panel, this refreshes the folder button label, which is why the folder
     * chooser calls it on dismiss; with no folder the label is empty.
     */
    private void updateOptions() {
    	ImageButton optbtn = (ImageButton)findViewById(R.id.BtnOptions);
    	if (bOptionsOpen) {
    		optbtn.setImageResource(R.drawable.ic_action_down);
    		findViewById(R.id.layOptions).setVisibility(View.GONE);
    	} else {
    		optbtn.setImageResource(R.drawable.ic_action_up);
    		findViewById(R.id.layOptions).setVisibility(View.VISIBLE);
    	}
    	
    	((Button)findViewById(R.id.btnFolder)).setText(mCurrentFolder != null ? mCurrentFolder.Name : "");
    }
    
    /**
     * Spinner entries come from searchhistory_options; the chosen position is stored as
     * CurrentSearchHistoryCode and passed to searchMessages as the range.
     */
    private void rangeSpinnerUpdate()
    {
        Spinner spn = (Spinner)findViewById(R.id.spn_SearchHistory);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.searchhistory_options, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn.setAdapter(adapter);
        int msel = getSearchHistorySelection();
        spn.setSelection(msel);
	
        spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		    	// The spinner also reports the selection restored above through this callback;
		    	// comparing with the stored value skips a redundant save in that case.
		    	boolean bChanged = pos != getSearchHistorySelection();
	    		if (bChanged)
	    		{
	    			setSearchHistorySelection(pos);
	    		}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
        });
    }
    
    /**
     * Updates the cached settings object and then writes it to the database; a failed save is
     * ignored, and the in-memory value still applies for this session.
     */
    protected void setSearchHistorySelection(int pos) {
		RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(this);
		rts.CurrentSearchHistoryCode = pos;
		SQLiteDatabase db = BaseServiceProvider.getDatabase(this, true);
		try {
			RuntimeSettings.saveSettings(db, rts);
		} catch (Exception e) {		
		}
	}
    
    private int getSearchHistorySelection() {
		RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(this);
		return rts.CurrentSearchHistoryCode;
	}
    
	protected void setSearchRecursive(boolean b) {
		// Reloads the account parameters into mAccountParams before changing the flag, so the save
		// writes the current account state.
		mAccountParams = BaseServiceProvider.getAccountInfo(this, "Exchange Mail");
		mAccountParams.setRecursiveSearch(b);		
		SQLiteDatabase db = BaseServiceProvider.getDatabase(this, true);
		try {
			String err = "";
			mAccountParams.save(db, err);
		} catch (Exception e) {		
		}
	}
	
	private boolean getSearchRecursive() {
		return mAccountParams.recursiveSearch();
	}

	protected void doSearch() {
    	// Clearing first and refreshing makes the list empty while the server search runs.
    	MailMessage.clearSearchResults();
    	refreshList();
    	
    	// Indeterminate progress dialog; the worker thread dismisses it when the search returns or
    	// fails.
    	final ProgressDialog refreshProgress = 
    				ProgressDialog.show(this, getString(R.string.please_wait), 
    						getString(R.string.performing_search_on_server), 
    						true);
    	
        // run the search on a background thread, then refresh the list on the UI thread
        final Handler uiThreadCallback = new Handler();
        final Runnable runInUIThread = new Runnable() {
        	@Override
        	public void run()
        	{
        		refreshList();
        	}
        };    	
    	
    	new Thread() {
			@Override
	    	public void run() {
				// Exceptions are swallowed so that the dismiss and the refresh still happen after
				// a failed search.
				try {
					doSearchBG();
				} catch (Exception e) {					
				}
				if (refreshProgress != null)
					refreshProgress.dismiss();
				
		        uiThreadCallback.post(runInUIThread);
		        BaseServiceProvider.cleanupDatabases();
			}
    	}.start();
    }
	
	/**
	 * Reads the search term and the subfolder checkbox from the views, then calls searchMessages
	 * with the folder id, the recursive flag, the history code and an error builder, which is not
	 * read afterwards. If mCurrentFolder is null, the resulting exception is caught below and no
	 * search runs.
	 */
	protected void doSearchBG() {
		try {
			BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(this, "Exchange Mail");
			if (bsp != null) {
				StringBuilder sbError = new StringBuilder();
				EditText et = (EditText)findViewById(R.id.txtSearch);
				String sterm = et.getText().toString();
				bsp.searchMessages(sterm, mCurrentFolder.FolderID, ((CheckBox)findViewById(R.id.chkSearchSubfolders)).isChecked(), getSearchHistorySelection(), sbError);            
				if (bsp != null)
					bsp.releaseConnection();
				BaseServiceProvider.cleanupDatabases();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void doRefreshView() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
    public void onPause() {
    	super.onPause(); // Always call the superclass method first
    	// Releases the cursor while paused; onResume rebuilds it through refreshList.
    	cleanupCursor();
    }

    /**
     * Stops the activity from managing the cursor before changeCursor(null) closes it. Setting
     * mAdapter to null makes repeated calls do nothing.
     */
    private void cleanupCursor() {
    	if (mAdapter != null) {
    		Cursor curs = mAdapter.getCursor();
    		if (curs != null)
    			stopManagingCursor(curs);
    		mAdapter.changeCursor(null);
    		mAdapter = null;
    	}
    }

	protected void refreshList() {
		String[] projection = new String[] { 
        		"_id", "Subject", "StrFrom", 
        		"ReceivedOn", "IsSeen", 
        		"AttachmentCount",
        		"MessageType", "Importance", "IsSentItem", "StrTo",
        		"TruncatedBodySize", "FlagStatus", "IsReplied", "IsForwarded",
        		"MessageFlags", "EmailColor", "IRMFlags", "CatIDs", "Summary",
        		};
        
        // The Summary column is requested only when summaries are shown, matching the bShowSummary
        // flag passed to the adapter.
        if (!bShowSummary) {
        	projection = new String[] { 
            		"_id", "Subject", "StrFrom", 
            		"ReceivedOn", "IsSeen", 
            		"AttachmentCount",
            		"MessageType", "Importance", "IsSentItem", "StrTo",
            		"TruncatedBodySize", "FlagStatus", "IsReplied", "IsForwarded",
            		"MessageFlags", "EmailColor", "IRMFlags", "CatIDs",
            		};
        }
        
    	// Releases the previous cursor before a new one is queried.
    	cleanupCursor();
        
		ListView lst = (ListView) findViewById(R.id.lstResults);
		lst.setVisibility(View.VISIBLE);
		// Selects rows with Direction bound to "1" and IsSearchResult=1, newest first.
		Cursor cursor = StoopidHelpers.doPlatformQuery(this, 
				EmailColumns.CONTENT_URI,
				projection, 
				"Direction=? and IsSearchResult=1", new String[] { "1" }, 
				"ReceivedOn DESC");
		// Binds Subject to R.id.subject; the remaining arguments pass the display flags read in
		// onStart.
		mAdapter = new SYMEmailListAdapter(this, null,
				R.layout.emailrow, 
				cursor,
				new String[] {"Subject" }, 
				new int[] {R.id.subject}, 
				bShowSummary, false, true, bHighlightSender, bHighlightUnread, false, lst);
		lst.setAdapter(mAdapter);
		
        final ServerSearch search = this;		
		AdapterView.OnItemClickListener clicklistener = new AdapterView.OnItemClickListener() {
	        @Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long itemid) {
	        	CallLogger.Log("Clicked an email item");
	        	
	        	// Records the position and pixel offset for the later restore. Example: first
	        	// visible row 3, clicked row 7, row height 120 gives an offset of (7-3)*120 = 480.
	        	// A click on the first visible row, or above it, gives 0.
	        	mSelection = pos;
	        	CallLogger.Log("Setting item height");
	        	mItemHeight = view.getHeight();
	        	int nOffs = 0;
	        	if (mCurrentFirstVisibleItem < mSelection && mCurrentFirstVisibleItem >=0 && mItemHeight > 0)
	        		nOffs = (mSelection - mCurrentFirstVisibleItem) * mItemHeight;
	        	mSelectionOffset = nOffs;

	        	startEmailView(search, itemid);
	        }
	    };

	    lst.setOnItemClickListener(clicklistener);
	    
	    lst.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
				mCurrentFirstVisibleItem = firstVisibleItem;
			}
		});	    
	    
	    // Lets a long press open onCreateContextMenu for the result rows.
	    registerForContextMenu(lst);
	    
	    // An empty result clears the selection; otherwise the saved position is restored only
	    // while it is inside the cursor's row count.
	    if (cursor == null || cursor.getCount() == 0) {
	    	mSelection = -1;
	    } else {
		    if (mSelection >= 0 && mSelection < cursor.getCount()) {
		    	lst.setSelectionFromTop(mSelection, mSelectionOffset);
		    }
	    }		
	}
	
	/**
	 * Returns the Name of the first parsed addressee. When parsing yields nothing, it returns the
	 * raw string, or "" for null.
	 */
	public static CharSequence formatFromWho(String from) {
		CharSequence sFrom = from;
		ArrayList<Addressee> ads = Addressee.ParseAddresses(from);
		if (ads != null && ads.size() >= 1) {
	    	Addressee adse = ads.get(0);
	    	sFrom = adse.Name;
	    } else if (sFrom == null) {
	    	sFrom = "";
	    }
		return sFrom;
	}
	
	/**
	 * Joins the names of all parsed addressees with ", ", so addressees named A and B give "A, B".
	 * An empty name adds no separator while the result is still empty. Unparseable input is
	 * returned unchanged, or "" for null.
	 */
	public static CharSequence formatToWho(String to) {
		String sTo = to;
		ArrayList<Addressee> ads_to = Addressee.ParseAddresses(to);
		if (ads_to != null && ads_to.size() >= 1) {
			sTo = "";
			for (int i=0; i<ads_to.size(); i++) {
				if (sTo.length() != 0)
					sTo += ", ";
				sTo += ads_to.get(i).Name;
			}
	    } else if (sTo == null) {
	    	sTo = "";
	    }
		return sTo;
	}
	
	/**
	 * Opens a message through an implicit intent with action windroid.VIEW_MESSAGE, carrying the
	 * row id and the search-mode flag; it is static so any activity can call it.
	 */
	public static void startEmailView(Activity act, long itemid) {
		Intent data = new Intent();
	   	data.putExtra("windroid.extra.ITEM_ID", itemid);
	   	data.putExtra("windroid.extra.IS_SEARCH_MODE", true);
    	data.setAction("windroid.VIEW_MESSAGE");
    	CallLogger.Log("Calling start activity");
    	act.startActivity(data);
    	CallLogger.Log("DONE Calling start activity");    	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
        // Lite builds get the refresh-only menu.
        if (LicenseHelpers.IsLite())
        	getMenuInflater().inflate(R.menu.refreshonly, menu);
        else
        	getMenuInflater().inflate(R.menu.serversearch, menu);
        return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)	{
		// Only items the base class did not handle reach this switch; clearing deletes the stored
		// search results and reloads the empty list.
		if (!super.onOptionsItemSelected(item)) {
			switch (item.getItemId()) {
			case R.id.mnuSearchClear:
				MailMessage.clearSearchResults();
				refreshList();
				break;
			default:
				break;
			}
		}
		return true;
    }	
	
	protected void onContextMenuRequested(Menu mnu, int pos, long itemid)
	{
		// The speak entry appears only in non-lite builds and for non-negative ids; its string
		// resource id doubles as the item id that onContextItemSelected matches.
		if (!LicenseHelpers.IsLite()) {
			if (itemid >= 0) {
				mnu.add(0, R.string.cmenu_email_speak, 0, R.string.cmenu_email_speak);
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
    	try {
    		long itemid = -1;
    		// Only an exact AdapterContextMenuInfo yields an id; otherwise itemid stays -1 and
    		// nothing runs.
    		if (item.getMenuInfo().getClass().equals(AdapterView.AdapterContextMenuInfo.class)) {
		    	AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		    	itemid = acmi.id;
    		}
    		
    		if (itemid != -1) {
    			switch(item.getItemId()) {
    			case R.string.cmenu_email_speak:
    				speakMail(itemid);
    				break;
				default:
					break;
    			}
    		}
    	} catch (Exception e) {    		
    	}
    	return true;
	}	
	
	/**
	 * The id is stored in a field because onPrepareDialog copies it into the speak dialog.
	 */
	private void speakMail(long itemid) {
		this.tempiitem = itemid;
		showDialog(DLG_SPEAK_MESSAGE);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {		
		try {
			// A null or differently typed menuInfo throws here; the exception is caught and no
			// items are added.
			AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
			onContextMenuRequested(menu, acmi.position, acmi.id);
		} catch (Exception e) {
		}
	}
	
	@Override
    public Dialog onCreateDialog(int dlgid) {
        Dialog dlg;
        // Each id builds its dialog once for reuse; the state for each display is set in
        // onPrepareDialog.
        switch(dlgid) {
	        case DLG_CHOOSE_FOLDER:
	        	DlgChooseFolder fld = new DlgChooseFolder(
	        			this, 
	        			DlgChooseFolder.DISPLAY_STYLE.server_search_folder, 
	        			null,
	        			true, mAccountParams.alwaysExpandFolders());
	        	dlg = fld;
	        	break;
	        	
	        case DLG_SPEAK_MESSAGE:
	        	DlgSpeakMessage spk = new DlgSpeakMessage(this, true);
	        	dlg = spk;
	        	break;
        
	        default:
	        	dlg = super.onCreateDialog(dlgid);
	        	break;
        }

        return dlg;
    }
	
	@Override
    public void onPrepareDialog(int dlgid, Dialog dlg) {
        switch(dlgid) {
	        case DLG_CHOOSE_FOLDER:
	        	DlgChooseFolder fld = (DlgChooseFolder) dlg;
        		// The dialog instance is reused, so the cancel flag is reset on every display. The
        		// cancel listener sets it before the dismiss listener runs, and the folder is
        		// adopted only when the dialog was not cancelled.
        		fld.Cancelled = false;
        		fld.setOnCancelListener(new DialogInterface.OnCancelListener() {
    				@Override
    				public void onCancel(DialogInterface dlg) {
    					((DlgChooseFolder)dlg).Cancelled = true;
    				}	        		
        		});
        		fld.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dlg) {
						DlgChooseFolder chooser = (DlgChooseFolder)dlg;
    					if (!chooser.Cancelled) {
    						mCurrentFolder = chooser.mSelectedFolder;
    						updateOptions();
    					}
					}
	        	});
	        	break;
	        	
	        case DLG_SPEAK_MESSAGE:
	        	DlgSpeakMessage spk = (DlgSpeakMessage) dlg;
	        	spk.Cancelled = false;
	        	// Passes the message id that speakMail stored.
	        	spk.mCurrentMessageID = tempiitem;
	        	spk.setOnCancelListener(new DialogInterface.OnCancelListener() {
    				@Override
    				public void onCancel(DialogInterface dlg) {
						((DlgSpeakMessage)dlg).Cancelled = true;
						// A cancelled speak request discards the pending id.
						tempiitem = -1;
					}	        		
        		});
        		spk.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dlg) {
						DlgSpeakMessage chooser = (DlgSpeakMessage)dlg;
    					if (chooser.Cancelled) {
    						
    					}
					}
	        	});
	        	break;
	        	
	        default:
	        	super.onPrepareDialog(dlgid, dlg);
	        	break;
        }
    }

	@Override
	public RefreshableView.VIEW_TYPE getViewType() {
		return RefreshableView.VIEW_TYPE.EmailList;
	}
	
	/**
	 * Set in onStart and by the folder chooser; its FolderID goes to the search and its Name to
	 * the folder button.
	 */
	Folder mCurrentFolder = null;
}
