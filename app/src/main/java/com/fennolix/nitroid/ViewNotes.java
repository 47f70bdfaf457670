/*
 * Shows the notes stored in the app database as a list, either through a cursor query filtered by
 * the saved folder, category and sort settings, or as prefix-search results from the blob search
 * index. refreshList rebuilds the whole list each time: it tears down the old adapter, reads
 * filter settings through getFilterSettings, binds rows with a custom ViewBinder and restores the
 * remembered scroll position. Static scroll fields are shared between the row click, context-menu
 * and scroll listeners so the position survives a rebuild. Taps, context-menu items and toolbar
 * buttons start other screens by intent action, or call the big-screen parent when one is
 * attached. Deleting a note stores an operation record for the sync code and then starts a refresh
 * through StartupReceiver.
 */
package com.fennolix.nitroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolix.nitroid.sym.utiity.SYMUtils;
import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.Note;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.BlobDBHelper;
import com.fennolix.nitroid.helpers.Categorizer;
import com.fennolix.nitroid.helpers.CategoryManager;
import com.fennolix.nitroid.helpers.LicenseHelpers;
import com.fennolix.nitroid.helpers.ObjectRef;
import com.fennolix.nitroid.helpers.RefreshableView;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.servicemanager.StringWrapper;

import java.util.ArrayList;
import java.util.Calendar;

public class ViewNotes extends DrawerHolderView
{
	/**
	 * Dialog id used with showDialog, onCreateDialog and onPrepareDialog for the sort-order
	 * dialog.
	 */
	private static final int DLG_SORT_NOTES = 1;

	/**
	 * These four are static, so they keep their values for as long as the class stays loaded,
	 * across new instances of this activity. The click, context-menu and scroll handlers write
	 * them, and refreshList reads them to put the list back at the same row.
	 */
	static int mCurrentFirstVisibleItem = 0;
	static int mSelection = -1;
	static int mSelectionOffset = 0;
	static int mItemHeight = 0;
	
	SimpleCursorAdapter mAdapter = null;
	ItemArrayAdapter mSearchAdapter = null;
	
	StatusBarUpdater mSBUpdater = null;
	String mSortStr = null;
	String mFilterStr = null;
	String mCatFilterStr = null;
	String mFilterFolderStr = null;
	String mFilterDesc = null;
	int mCurrentNoteID = -1;
    boolean bSearchMode = false;

	/**
	 * _id of the note whose row is drawn with the selected background. It stays -1 when nothing is
	 * highlighted and is set by selectNoteID.
	 */
	protected long mHighLightNote=-1;

	/**
	 * Returns the current text of the search box, which is used as the search prefix when
	 * bSearchMode is on.
	 */
	protected String getPrefix()
	{
		EditText et = (EditText)findViewById(R.id.txtNoteSearch);	
		return et.getText().toString();
	}
	@Override
	protected void doOnCreate()
	{
	}
	@Override
    public void onCreate(Bundle SavedInstanceState)
    {
		super.onCreate(SavedInstanceState);
    	StoopidHelpers.setContentViewWithCatch(this, R.layout.viewnotes_nav);
        
        ListView lst = (ListView)findViewById(R.id.lstNotes);
        mCurrentNoteID = -1;
        // Typing a printable key on the list opens the search bar and seeds it with that
        // character. setText fires the text watcher's refreshList before bSearchMode is set, so
        // that first rebuild still uses the cursor query. The explicit refreshList that follows is
        // the one that builds the search results.
        lst.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View view, int keyCode,KeyEvent event)
            {
                boolean handled = true;
                int chr = event.getUnicodeChar();
                // Keys with no Unicode character, such as arrows, return false so the list keeps
                // its normal navigation.
                if (chr != 0)
                {
                	LinearLayout slay = (LinearLayout)findViewById(R.id.searchBar);
                	slay.setVisibility(View.VISIBLE);
                	EditText et = (EditText)findViewById(R.id.txtNoteSearch);
                    et.requestFocus();
                	et.setText("" + (char) chr);
                	// Puts the caret after the seeded character so that further typing appends to
                	// it.
                	Selection.setSelection(et.getText(), 1);
                    bSearchMode = true;
                    refreshList();
                }
                else handled = false;
                return handled;
            }
        });

        EditText et = (EditText)findViewById(R.id.txtNoteSearch);
        et.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				// Each edit rebuilds the whole list, which in search mode runs a new prefix
				// search.
				refreshList();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after)
			{
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count)
			{
			}
		});

        ImageView btn = (ImageView)findViewById(R.id.btnClearSearch);
        btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Search mode is cleared before setText(""), so the rebuild fired by the watcher
				// and the explicit one both go back to the cursor query.
				bSearchMode = false;
				((LinearLayout)findViewById(R.id.searchBar)).setVisibility(View.GONE);
				((EditText)findViewById(R.id.txtNoteSearch)).setText("");
				refreshList();
			}
		});
	}


	@Override
	public void onStart()
	{
		super.onStart();
		mFilterStr = null;
		mFilterFolderStr = null;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		initializeDrawerControls(R.id.drawer_layout);
        // Both callbacks are handed to the status bar updater. They refresh only while mSBUpdater
        // is set, so they do nothing once onPause or onStop has set it to null.
        Runnable CompletionThread = new Runnable() 
        {
            public void run()
            {
            	if (mSBUpdater != null)
            	{
            		refreshList();
            	}
            }
        };
        Runnable RefreshThread = new Runnable() 
        {
            public void run()
            {
            	if (mSBUpdater != null)
            	{
            		refreshList();
            	}
            }
        };
        // The big-screen extra turns off the status bar updater and hides the popup options table.
        // Without the updater, the callbacks above never refresh.
        boolean bDisableSB = (Boolean)this.getIntent().getBooleanExtra("windroid.extra.IS_BIGSCREEN", false);
        if (bDisableSB == false)
        {
        	mSBUpdater = new StatusBarUpdater(null, null, CompletionThread, RefreshThread);
        }
        else
        {
        	TableLayout tbl = (TableLayout)findViewById(R.id.tblPopupOptions);
        	if (tbl != null) tbl.setVisibility(View.GONE);
        	mSBUpdater = null;
        }
        setToolbarHandlers();
        refreshList();
	}

	private void setToolbarHandlers()
	{
        ImageButton btn = (ImageButton)findViewById(R.id.BtnSearch);
        if (btn != null)
        {
	        btn.setOnClickListener(new View.OnClickListener()
	        {
	            public void onClick(View v)
	            {
	            	doSearch();
	            }
	        });
        }
        ImageButton sortBtn = (ImageButton)findViewById(R.id.BtnSort);
        if (sortBtn != null)
        {
	        sortBtn.setOnClickListener(new View.OnClickListener()
	        {
	            public void onClick(View v)
	            {
	            	ViewNotes.this.showDialog(DLG_SORT_NOTES);
	            }
	        });
        }
        ImageButton newBtn = (ImageButton)findViewById(R.id.BtnNewNote);
        if (newBtn != null)
        {
	        newBtn.setOnClickListener(new View.OnClickListener()
	        {
	            public void onClick(View v)
	            {
	            	newNote();
	            }
	        });
        }
	}
	
	/**
	 * Index 0 clears the filter. Any other index becomes a single character computed as
	 * (char)(index + 96), so index 1 gives "a".
	 */
	protected void setFilter(int index)
	{
		if (index == 0)
		{
			mFilterStr = null;
		}
		else
		{
			mFilterStr = "" + (char)(index + 96);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Without a big-screen parent, cursor cleanup and updater shutdown happen here. With one,
		// onStop does them instead.
		if (mBigParent == null)
		{
			cleanupCursor();
	        if (mSBUpdater != null) mSBUpdater.Deactivate();
	        mSBUpdater = null;
		}
	}
	
    @Override
    public void onStop()
    {
        super.onStop();
        if (mBigParent != null)
        {
        	cleanupCursor();
            if (mSBUpdater != null) mSBUpdater.Deactivate();
            mSBUpdater = null;
        }
    }
	/**
	 * Detaches the list from its data source. changeCursor(null) closes the old cursor after it
	 * has been taken off activity management. Any exception is swallowed so that teardown never
	 * stops a rebuild or a pause.
	 */
	private void cleanupCursor()
	{
		if (mAdapter != null)
		{
			try
			{
				Cursor curs = mAdapter.getCursor();
				if (curs != null)
				{
					stopManagingCursor(curs);
				}
				mAdapter.changeCursor(null);
				mAdapter = null;
                ListView view = (ListView)findViewById(R.id.lstNotes);
			}
			catch (Exception ex)
			{
			}
		}
		
		if (mSearchAdapter != null)
		{
			mSearchAdapter.clear();
			mSearchAdapter = null;
		}
	}
	
	/** 
	 * With bRefreshAll set, fetches all notes on a background thread; otherwise asks
	 * StartupReceiver to start a refresh unless updates are deferred.
	 * @param bRefreshAll
	 */
	protected void invokeRefreshThread(final boolean bRefreshAll)
	{
		final ViewNotes notes = this;
		if (bRefreshAll)
		{
	    	// A full refresh runs on its own thread because fetchAllNotes talks to the provider.
	    	// mSBUpdater is passed so the status bar can report progress, and the databases are
	    	// cleaned up in finally whether the fetch succeeds or throws.
	    	final Thread thd = new Thread()
	    	{
	    		public void run()
	    		{
	    			try
	    			{
	    				BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(notes, "Exchange Mail");
	                    if (bsp != null)
	                    {
	                		StringBuilder sbError = new StringBuilder();
	                		bsp.fetchAllNotes(mSBUpdater, bsp.mAccountParams, sbError);
	                    }
	    			}
	    			catch (Exception ex)
	    			{
	    			}
	    			finally
	    			{
	    				BaseServiceProvider.cleanupDatabases();
	    			}
	    		}
	    	};
	    	thd.start();
		}
		else
		{
			BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(this, "Exchange Mail");
            // A partial refresh is only requested when the account parameters exist and updates
            // are not deferred. Otherwise nothing happens.
            if (bsp != null && bsp.mAccountParams != null)
            {
            	if (bsp.mAccountParams.deferUpdates() == false)
            	{
            		StartupReceiver.startRefreshing(this, null, true, false, false);
            	}
            }
		}
	}
	
    @SuppressWarnings("deprecation")
    protected void refreshList()
	{
		ListView lst = (ListView)findViewById(R.id.lstNotes);
        String[] projection = new String[] {"_id","Title","Body", "LastUpdate", "CatIDs"};
        // The previous adapter and cursor are released before a new one is built, since every call
        // replaces the adapter outright.
        cleanupCursor();
        StringWrapper FilterDesc = new StringWrapper(null);
        StringWrapper FilterFolderStr = new StringWrapper(null);
        StringWrapper FilterCats = new StringWrapper(null);
        StringWrapper SortString = new StringWrapper(null);
        // Device-encryption policy picks the default sort column passed to getFilterSettings. The
        // four results are copied into fields, and the folder and category clauses are then added
        // to the query with " and ".
        getFilterSettings(FilterDesc, FilterFolderStr, FilterCats, SortString, PolicyManager.polDeviceEncryptionRequired());
		mFilterDesc = FilterDesc.Value;
		mFilterFolderStr = FilterFolderStr.Value;
		mCatFilterStr = FilterCats.Value;
		mSortStr = SortString.Value;
  
        Cursor cursor = null;
        String sFilter = "";
        if (!StoopidHelpers.isNullOrEmpty(mCatFilterStr)) sFilter += " and " + mCatFilterStr;
        if (!StoopidHelpers.isNullOrEmpty(mFilterFolderStr)) sFilter += " and " + mFilterFolderStr;
        if (!bSearchMode)
        {
	        // The selection matches rows where Direction or Operation equals 1. For example, with
	        // a folder filter the text becomes "(Direction=? OR Operation=?) and FolderID='x' ".
	        cursor = StoopidHelpers.doPlatformQuery(this, NoteColumns.CONTENT_URI, projection, "(Direction=? OR Operation=?)" + sFilter, new String[] {"1", "1"}, mSortStr);
	        // "Body" maps to the DueDate view and "LastUpdate" to layCatTxt, but the ViewBinder
	        // below handles both ids and fills them from other columns. The last-update date goes
	        // in DueDate, and the category drawable goes on layCatTxt's parent.
	        mAdapter = new SimpleCursorAdapter(this, R.layout.noterow, cursor, new String[] {"Title", "Body", "LastUpdate", "CatIDs"}, new int[] {R.id.Subject,R.id.DueDate, R.id.layCatTxt, R.id.bodyCategory});
	        mAdapter.setStringConversionColumn(1);
	        mAdapter.runQueryOnBackgroundThread(null);
	        mAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder()
	        {
				@Override
				public boolean setViewValue(View view, Cursor cursor, int columnIndex)
				{
					// Columns are read by position in the projection: 0 _id, 1 Title, 3 LastUpdate
					// and 4 CatIDs.
					long due = cursor.getLong(3);
					String sCats = cursor.getString(4);
					boolean handled = false;
					// This separate check only sets the row background, found three parents above
					// the subject view, by comparing the row _id with mHighLightNote. The later
					// Subject branch in the else-if chain still sets the text.
					if (view.getId() == R.id.Subject)
					{
						try
						{
						long thisID = cursor.getLong(0);
						LinearLayout bg = (LinearLayout)((android.view.View)view.getParent().getParent()).getParent();
						if (bg != null)
						{
							if (mHighLightNote == thisID)bg.setBackgroundResource(getSelResource());
							else bg.setBackgroundResource(getNoteResource());
						}
						}
						catch (Exception ex)
						{
						}
					}
			        if (view.getId() == R.id.layCatTxt)
			        {
		        		LinearLayout layCat = (LinearLayout)view.getParent();
						// A row with no categories, or with no drawable for them, gets a fully
						// transparent background. Recycled rows therefore never keep another row's
						// colour.
						if (!StoopidHelpers.isNullOrEmpty(sCats))
						{
							Drawable drw = CategoryManager.getCategoryDrawable(sCats);
							if (drw != null)layCat.setBackgroundDrawable(drw);
							else layCat.setBackgroundColor(Color.argb(0, 0, 0, 0));
						}
						else
						{
							layCat.setBackgroundColor(Color.argb(0, 0, 0, 0));
						}
				        handled = true;
			        }
			        else if (view.getId() == R.id.DueDate)
					{
						String text = "";
						// A LastUpdate of 0 or less shows an empty date.
						if (due>0)text=SYMUtils.getDateString(due);
						TextView tv = (TextView)view;
						
						tv.setText(text);
						handled = true;
					}
					else if (view.getId() == R.id.Subject)
					{
						String text = cursor.getString(1);
						if (text == null) text = "";
						TextView tv = (TextView)view;
						// Titles are kept in the database in the form read by
						// SecurityConfig.decrypt and are decoded before display.
						text = SecurityConfig.decrypt(text);
						tv.setText(text);
		       	        tv.setTypeface(Typeface.DEFAULT,Typeface.BOLD);
						handled = true;
					}
					else if (view.getId() == R.id.bodyCategory)
					{
						String text = CategoryManager.getCategoryString(sCats);
						TextView tv = (TextView)view;
						if (text!=null && text.length()>0)
						{
							tv.setText(text.trim());
						}
						else
						{
							tv.setText("");	
						}
						handled = true;						
					}
	
					return handled;
				}
   			});
	        lst.setAdapter(mAdapter);
        }
        else
        {
        	// In search mode the adapter holds ObjectRef results from BlobDBHelper.searchFor for
        	// the typed prefix, shown with the account's summary and highlight display options. No
        	// cursor is created in this mode.
        	String sPrefix = getPrefix();
        	ArrayList<ObjectRef>objs = new ArrayList<ObjectRef>();
        	ArrayList<ObjectRef>objeml = BlobDBHelper.searchFor(sPrefix, 5, 100);
        	objs.addAll(objeml);
        	mSearchAdapter = new ItemArrayAdapter(this                                                
        		    , 0                 
        	        , objs      
        	        , mAccountParams.isShowEmailSummary()
        	        , false                          
        	        , false       
        	        , mAccountParams.isHighlightSender()
        	        , mAccountParams.getHighlightUnread()
        	        , lst);
        	lst.setAdapter(mSearchAdapter);
        }

        final ViewNotes notes = this;
        android.widget.AdapterView.OnItemClickListener clicklistener = new android.widget.AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long itemid)
			{
	    		// Remembers the tapped row and its pixel offset from the top of the list. For
	    		// example, first visible row 4, tapped row 7 and a row height of 60 give an offset
	    		// of (7 - 4) * 60 = 180. When the tapped row is at or above the first visible row,
	    		// the offset stays 0.
	    		mSelection = pos;
	    		mItemHeight = view.getHeight();
	    		int nOffs = 0;
	    		if (mCurrentFirstVisibleItem < mSelection && mCurrentFirstVisibleItem >= 0 && mItemHeight > 0)
	    		{
	    			nOffs = (mSelection - mCurrentFirstVisibleItem) * mItemHeight;
	    		}
	    		mSelectionOffset = nOffs;
	    	    
				// With a big-screen parent the details open inside it. Otherwise a separate note
				// view is started. In both cases, search results are first resolved from ObjectRef
				// to the note's _id, and only items of ObjectType 5 are opened.
				if (mBigParent != null)
				{
					if (mAdapter != null)
					{
						mBigParent.showNoteDetails((int)itemid);
					}
					else if (mSearchAdapter != null)
					{
						ObjectRef item = mSearchAdapter.getItem(pos);
	                    SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
	                    if (item.ObjectType == 5)
	                    {
	                        Note cnt = Note.getNoteForNoteID(db, item.ObjectID);
	                        if (cnt != null)
	                        {
	                    		mBigParent.showNoteDetails(cnt._id);
	                        }
	                    }
					}
				}
				else
				{
					if (mAdapter != null)
					{
						startNoteView(notes, itemid);
					}
					else if (mSearchAdapter != null)
					{
						ObjectRef item = mSearchAdapter.getItem(pos);
	                    SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
	                    if (item.ObjectType == 5)
	                    {
	                        Note tsk = Note.getNoteForNoteID(db, item.ObjectID);
	                        if (tsk != null)
	                        {
	                        	startNoteView(notes, tsk._id);
	                        }
	                    }
					}
				}
			}
        };
        lst.setOnItemClickListener(clicklistener);
        lst.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// Kept current so that click and context-menu offsets can be measured against the
				// first visible row.
				mCurrentFirstVisibleItem = firstVisibleItem;
				
				if (mBigParent != null)
				{
					mBigParent.setNotesScrollPosition(firstVisibleItem);
				}
			}
		});
        // Scroll restore only happens in cursor mode, and only when the saved row is still inside
        // the new result count. In search mode cursor is null, so the list keeps its default
        // position.
        if (cursor != null && cursor.getCount()>0 && (mSelection >= 0 && mSelection < cursor.getCount()))
        {
        	lst.setSelectionFromTop(mSelection, mSelectionOffset);
        }
        registerForContextMenu(lst);
        if (bSearchMode)
		{
        	String sPrefix = getPrefix();
			setTitle(getString(R.string.notes_matching) + " " + sPrefix);
		}
        else setTitle(getString(R.string.notes) + ( !StoopidHelpers.isNullOrEmpty(mFilterDesc) ? (" (" + mFilterDesc  + ")") : ""));
        if (cursor != null && cursor.getCount()>0 && (mSelection >= 0 && mSelection < cursor.getCount()))
        {
        	lst.setSelectionFromTop(mSelection, mSelectionOffset);
        }
	}

    /**
     * Cached theme resource ids, where -1 means the theme attribute has not been looked up yet.
     */
    private int selResource = -1;
    private int noteResource = -1;

    /**
     * Looks up the SelectedRowResource theme attribute once, falling back to the aagrad_selrow
     * drawable, and then returns the cached id.
     */
    protected int getSelResource()
    {
        if (selResource == -1)
        {
            selResource = UIHelpers.getThemedResource(this, R.attr.SelectedRowResource, R.drawable.aagrad_selrow);
        }
        return selResource;
    }


    /**
     * Same lazy lookup for the normal row background, falling back to the translucentwhite colour.
     */
    protected int getNoteResource()
    {
        if (noteResource == -1)
        {
            noteResource = UIHelpers.getThemedResource(this, R.attr.TaskRowResource, R.color.translucentwhite);
        }
        return noteResource;
    }

	/**
	 * Fills four out-parameters from the runtime settings. They are the display description, a
	 * folder WHERE clause, a category WHERE clause and an ORDER BY string. Empty strings mean no
	 * filter.
	 */
	public static void getFilterSettings(StringWrapper FilterDesc, StringWrapper FilterFolderStr, StringWrapper catFilter, StringWrapper sort, boolean bEnc)
	{
		FilterDesc.Value = "";

		RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(MainApp.Instance);
		
	    //sort by 'SortOrder' when device encryption is required
	    sort.Value = bEnc ? "SortOrder" : "Title COLLATE NOCASE";
        //if a sort mode is saved in the runtime settings, use that instead
	    String ss = Note.getSortString(rts.NotesSortMode);
	    if (ss != null)
	    {
	    	sort.Value = ss;
	    }
        FilterFolderStr.Value = "";
        if (!StoopidHelpers.isNullOrEmpty(rts.CurrentNotesFolder))
        {
        	// The folder id is quoted straight into the SQL text. The description only gets the
        	// folder name when the folder is not the default notes folder.
        	FilterFolderStr.Value = "FolderID='" + rts.CurrentNotesFolder + "' ";
            Folder ntfld = Folder.getFolderForFolderID(
            	BaseServiceProvider.getAppDatabase(), 
            	rts.CurrentNotesFolder);
            if (ntfld != null && !ntfld.isDefaultNotes())
            {
				if (!StoopidHelpers.isNullOrEmpty(FilterDesc.Value)) FilterDesc.Value+=" / ";
		        FilterDesc.Value+=ntfld.Name; 
            }    
        } 
        

        catFilter.Value = "";
        if (!StoopidHelpers.isNullOrEmpty(rts.NotesFilterCategories))
        {
            // Each comma-separated category id is trimmed, and blank entries are skipped. For
            // example, "3, 7" becomes "(CatIDs LIKE '%,3,%'  OR CatIDs LIKE '%,7,%' )". This only
            // matches when CatIDs stores its ids with commas on both sides.
            String[] mFilterCategories = rts.NotesFilterCategories.split(",");
	        String catQuery = "";
            for (int i = 0; mFilterCategories != null && i < mFilterCategories.length; i++)
       		{
            	String cat = mFilterCategories[i].trim();
            	if (cat != null && cat.length() > 0)
            	{
            		if (catQuery.length() > 0) catQuery += " OR ";
            		catQuery += "CatIDs LIKE '%," + cat + ",%' ";
            	}
       		}
            if (catQuery.length() > 0)
            {
            	catFilter.Value += "(" + catQuery + ")";
		        // " / " separates the folder name and the category label only when both are
		        // present.
		        if (!StoopidHelpers.isNullOrEmpty(FilterDesc.Value)) FilterDesc.Value+=" / ";
		        FilterDesc.Value += MainApp.Instance.getString(R.string.category); 
            }
        }
	}
	
	/**
	 * Static so that other activities can open a note the same way. The target is resolved from
	 * the SHOW_NOTE action, with the note _id in ITEM_ID.
	 */
	public static void startNoteView(Activity act, long itemid)
	{
		Intent data = new Intent();
		data.putExtra("windroid.extra.ITEM_ID", itemid);
		data.setAction("windroid.SHOW_NOTE");
		act.startActivity(data);
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.viewnotes, menu);
        // Lite builds keep the New and Sort menu items but disable them. A missing item would
        // throw and is ignored.
        if (LicenseHelpers.IsLite())
        {
            try
            {
                menu.findItem(R.id.mnuNotesNew).setEnabled(false);
                menu.findItem(R.id.mnuNotesSort).setEnabled(false);
            }
            catch (Exception ex)
            {

            }
        }
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean handled = true;
		// The base class gets first chance at the item. In big-screen mode every item the base
		// class does not handle returns false. Otherwise, ids that match none of the branches
		// still return true.
		if (super.onOptionsItemSelected(item) == false)
		{
			boolean bDisableSB = (Boolean)this.getIntent().getBooleanExtra("windroid.extra.IS_BIGSCREEN", false);
			if (bDisableSB) 
			{
				handled = false;
			}
			else
		    if (item.getItemId() == R.id.mnuSearchNotes)
		    {
		    	doSearch();
		    }
		    else if (item.getItemId() == R.id.mnuNotesRefresh)
		    {
		    	confirmRefresh();
		    }
		    else if (item.getItemId() == R.id.mnuNotesSort)
		    {
	    		showDialog(DLG_SORT_NOTES);
		    }
            else if (item.getItemId() == R.id.mnuNotesNew)
		    {
	    		newNote();
		    }
		}
		return handled;
	}

	void newNote()
	{
		Intent data = new Intent();
		data.setAction("windroid.EDIT_NOTE");
		startActivity(data);
	}

	/**
	 * Asks for confirmation before the full refresh, because invokeRefreshThread(true) fetches
	 * every note.
	 */
	protected void confirmRefresh()
	{
		AlertDialog.Builder bldr = new AlertDialog.Builder(this);
		bldr.setTitle(R.string.refresh_);
		bldr.setMessage(R.string.are_you_sure_you_want_to_refresh_all_your_notes_this_may_take_a_long_time_);
		bldr.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				invokeRefreshThread(true);
			}
		});
		bldr.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		bldr.show();		
	}

    /**
     * Menu items use their own string resource ids as item ids, and onContextItemSelected matches
     * on those. Lite builds get no context menu at all.
     */
    protected void onContextMenuRequested(Menu mnu, int pos, long itemid)
    {
    	if (LicenseHelpers.IsLite()) return;
    	
    	//get note record
    	Note tsk = getNote(getRealItemID(itemid));
    	if (tsk!=null) 
    	{
    		mnu.add(0, R.string.cmenu_note_open, 1, R.string.cmenu_note_open);
    		if (!LicenseHelpers.IsLite())
    		{
	    		mnu.add(0, R.string.cmenu_note_edit, 2, R.string.cmenu_note_edit);
	    		mnu.add(0, R.string.cmenu_note_delete, 3, R.string.cmenu_note_delete);
                BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(this, "Exchange Mail");
                if (bsp.supportsCategories())
                {
                	mnu.add(0, R.string.cmenu_note_categorize, 4, R.string.cmenu_note_categorize);
                }
    		}
    	}
    }

	/**
	 * Returns null when the note is missing or the lookup throws. The exception is only logged.
	 */
	private Note getNote(int id) 
	{
		Note noteForID = null;
        SQLiteDatabase db = BaseServiceProvider.getDatabase(this,false);
		try
		{
	    noteForID = Note.getNoteForID(
				db,
				(long)id );
		}
		catch (Exception ex)
		{
			Log.e("WND-DBG", "Exception getting Note:" + ex.getMessage());
		}
		return noteForID;
	}

    @Override
    public boolean onContextItemSelected(MenuItem item) 
    {
    	try
    	{
			// mCurrentNoteID is cleared on each selection and set only for delete, so
			// delNoteAfterConfirm does nothing for the other items.
			mCurrentNoteID = -1;
            AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            int itemid = getRealItemID(acmi.id);
    		// Records the row and offset the same way the click listener does, so the list comes
    		// back to this row after the action triggers a rebuild.
    		mSelection = acmi.position;
    		mItemHeight = acmi.targetView.getHeight();
    		int nOffs = 0;
    		if (mCurrentFirstVisibleItem < mSelection && mCurrentFirstVisibleItem >= 0 && mItemHeight > 0)
    		{
    			nOffs = (mSelection - mCurrentFirstVisibleItem) * mItemHeight;
    		}
    		mSelectionOffset = nOffs;
            if (item.getItemId() == R.string.cmenu_note_open) 
            {
            	startNoteView(this,itemid);
            }
            else if (item.getItemId() == R.string.cmenu_note_edit) 
            {
            	startNoteEdit(itemid);
            }
            else if (item.getItemId() == R.string.cmenu_note_delete) 
            {
            	mCurrentNoteID = itemid;
            	delNoteAfterConfirm();
            }
            else if (item.getItemId() == R.string.cmenu_note_categorize) 
            {
            	categorize(itemid);
            }
		}
    	catch (Exception ex)
    	{

    	}
        return true;
    }

	/**
	 * Loads the note and hands it with its current CatIDs to Categorizer. Failures, including a
	 * missing note, are logged and ignored.
	 */
	private void categorize(long id)
	{
	        SQLiteDatabase db = BaseServiceProvider.getDatabase(this, false);
	        try
	        {
	            Note tsk = Note.getNoteForID(db, id);
	            Categorizer catz = new Categorizer();
	            catz.setCategories(tsk, tsk.CatIDs, null, this);
	        }
	        catch (Exception ex)
	        {
	            Log.e("WND-DBG", "Exception marking Note:" + ex.getMessage());
	        }
	}
	private void delNoteAfterConfirm()
	{
		if (mCurrentNoteID != -1)
		{
			AlertDialog.Builder bldr = new AlertDialog.Builder(this);
			bldr.setTitle(R.string.delete_);
			bldr.setMessage(R.string.are_you_sure_you_want_to_delete_this_note_);
			bldr.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					delNote();
				}
			});
			bldr.setNegativeButton(R.string.no, null);
			bldr.show();			
		}
	}
    protected void delNote()
    {
        SQLiteDatabase db = BaseServiceProvider.getDatabase(this, false);
        try
        {
            // Deletion is stored as a new outgoing record with Operation 3. It carries the
            // original NoteID, FolderID and ChangeKey, and a NoteID made from the current time in
            // milliseconds. The original row is then removed. If the original is already gone, the
            // early return still runs the finally block but skips the sync request.
            Note orgcnt = Note.getNoteForID(db,(long)mCurrentNoteID);
            if (orgcnt == null) return;
            Note tsk = new Note();
            tsk.Operation = 3;
            tsk._id = -1;
            tsk.OriginalNoteID = orgcnt.NoteID;
            tsk.FolderID = orgcnt.FolderID;
            tsk.OriginalChangeKey = orgcnt.ChangeKey;
            tsk.NoteID = "" + Calendar.getInstance().getTime().getTime();
            tsk.Direction = 2;
            tsk.Status = 2;
            String error = "";
            tsk.save(db,error);
            tsk.deleteWhere(db,"_id="+orgcnt._id, error);
            Toast tst = Toast.makeText(this, R.string.note_marked_for_deletion, Toast.LENGTH_SHORT);
            tst.show();
        }
        catch (Exception ex)
        {
            Log.e("WND-DBG", "Exception deleting Note:" + ex.getMessage());
        }
        finally
        {
        	// refreshList is run with the selected row kept, so the list reopens near the deleted
        	// note's position.
        	int oldsel = mSelection;
        	refreshList();
        	mSelection = oldsel;
        }
        // Requests a partial sync so the pending delete record is sent, unless the account defers
        // updates.
        invokeRefreshThread(false);
    }

    private void startNoteEdit(long id)
	{
		Intent data = new Intent();
		data.putExtra("windroid.extra.ITEM_ID", id);
		data.setAction("windroid.EDIT_NOTE");
		startActivity(data);
	}

	/**
	 * The context-menu cast and lookups can throw. Any exception leaves the menu as built so far.
	 */
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo)
    {
        try
        {
            AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
            onContextMenuRequested(menu, acmi.position, acmi.id);
        }
        catch (Exception ex)
        {
        }
    }
	@Override
	public RefreshableView.VIEW_TYPE getViewType()
	{
		return RefreshableView.VIEW_TYPE.Notes;
	}

	@Override
	public void doRefreshView()
	{
		// The current first visible row becomes the restore target with a zero offset, so a
		// refresh keeps the same top row.
		ListView lst = (ListView)findViewById(R.id.lstNotes);
		mSelection = lst.getFirstVisiblePosition();
		mCurrentFirstVisibleItem = mSelection;
		mSelectionOffset = 0;
        refreshList();
	}
	@Override
	public Dialog onCreateDialog(int dlgid) 
	{
		Dialog dlg;
		switch (dlgid)
		{
			// The sort dialog is created once per dialog id. The settings for each showing are
			// applied in onPrepareDialog.
			case DLG_SORT_NOTES:
				DlgSorting srt = new DlgSorting(this);
				
				dlg = srt;
				break;
			default:
				dlg = super.onCreateDialog(dlgid);
				break;	
		}
		return dlg;
	}
	
	@Override
	public void onPrepareDialog(int dlgid, Dialog dlg) 
	{
		switch (dlgid)
		{
			case DLG_SORT_NOTES:
				DlgSorting srt = (DlgSorting)dlg;
				RuntimeSettings sortRts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(MainApp.Instance);
				// Runs before every showing and loads the current sort mode from the runtime
				// settings. Cancelled is reset because the same dialog object is reused.
				srt.setSortFieldMap(Note.getSortFieldMap(), sortRts.NotesSortMode);
				srt.Cancelled=false;
				srt.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					
					@Override
					public void onCancel(DialogInterface dlg)
					{
						((DlgSorting)dlg).Cancelled = true;
					}
				});
				// Cancelling a dialog also dismisses it, so the Cancelled flag set by the cancel
				// listener is what stops the chosen order from being saved. A dismiss without
				// cancel stores the new sort mode and rebuilds the list.
				srt.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dl)
					{
						DlgSorting dlg = (DlgSorting)dl;
						
						if (!dlg.Cancelled)
						{
							RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(MainApp.Instance);
							rts.NotesSortMode = dlg.getSortOrder();
					    	RuntimeSettings.saveSettings(BaseServiceProvider.getAppDatabase(), rts);
							refreshList();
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
	 * In search mode the id is a position in the search adapter and is resolved to the note's _id
	 * when the item is of ObjectType 5. In every other case, and when the lookup throws, the id is
	 * returned as is, cast to int.
	 */
	private int getRealItemID(long id)
	{
		SQLiteDatabase db = BaseServiceProvider.getDatabase(this, false,false);
		try
		{
			if (mSearchAdapter != null)
			{
				ObjectRef item = mSearchAdapter.getItem((int)id);
				if (item.ObjectType == 5 )
				{
	    			Note tsk = Note.getNoteForNoteID(db,item.ObjectID);
					return tsk._id;			
				}
			}
		}
		catch (Exception ex)
		{
		}
		return (int)id;
	}
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean handled;
    	// Only the key-down of the search key is consumed. The matching key-up and all other keys
    	// go to the default dispatch.
    	if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH && event.getAction() == KeyEvent.ACTION_DOWN)
        {
        	doSearch();
        	handled = true;
        }
        else
        {
        	handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    /**
     * Starts the shared search screen with SEARCH_MODE 5, rather than the inline search bar used
     * when typing on the list.
     */
    void doSearch()
    {
		Intent data = new Intent();
		data.putExtra("windroid.extra.SEARCH_MODE", 5);
		data.setAction("windroid.ANY_SEARCH");
		startActivity(data);
    }

	/**
	 * Highlighting only works in cursor mode. notifyDataSetChanged rebinds the visible rows so the
	 * ViewBinder repaints their backgrounds against the new mHighLightNote. In search mode the
	 * highlight is cleared to -1.
	 */
	public void selectNoteID(long mLastOpenNoteID)
	{
		mHighLightNote = -1;
		if (mAdapter != null)
		{
			mHighLightNote = mLastOpenNoteID;
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public void doSort()
	{
   		showDialog(DLG_SORT_NOTES);
	}

	/**
	 * Moves the list to the given row. Any failure, such as a missing list view, is ignored.
	 */
	public void scrollTo(int pos)
	{
		try
		{
			ListView lst = (ListView)findViewById(R.id.lstNotes);
			lst.setSelection(pos);
		}
		catch (Exception ex)
		{
		}
	}

	@Override
	protected String getFolderTypeForView()
	{
		return "IPF.StickyNote";
	}

	@Override
	protected android.view.View getActiveListView()
	{
		ListView lst = (ListView)findViewById(R.id.lstNotes);
		return lst;
	}

	/**
	 * Saves the chosen folder, where null clears the folder filter. The static scroll state is
	 * reset so the new folder's list starts at the top. The sync bar is updated for that folder
	 * before the list is rebuilt with the new filter.
	 */
	@Override
	protected void setChosenFolder(Folder mSelectedFolder)
	{
		SQLiteDatabase db = BaseServiceProvider.getDatabase(this,false);
		RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(this);
		rts.CurrentNotesFolder = (mSelectedFolder != null ) ? mSelectedFolder.FolderID : null;
        RuntimeSettings.saveSettings(db, rts);
		mCurrentFirstVisibleItem = 0;
		mSelection = -1;
		mSelectionOffset = 0;
		Folder noteFolder = Folder.getFolderForFolderID(BaseServiceProvider.getAppDatabase(), rts.CurrentNotesFolder);
		updateSyncBarLogic(noteFolder, mSBUpdater);
        refreshList();
	}
    

}
