/*
 * Shows a list of note rows read from the notes content provider and lets the user open, create,
 * sort, filter, search and swipe-delete them. The folder, category ids and sort mode saved in
 * RuntimeSettings are turned by getFilterSettings into SQL fragments that both list builders use.
 * refreshList builds the list on the UI thread, while onResume and refreshView in single pane go
 * through refreshListAsync and NoteListLoaderAsync; both install the same click, scroll and swipe
 * listeners. Search mode (bSearchMode) swaps the cursor adapter for an ItemArrayAdapter of
 * ObjectRef hits filled by SearchTask and ServerSearchTask, which coordinate through
 * isLocalSearchRunning. Opening a row replaces the host's main pane with a detail fragment, and in
 * dual pane the first row is opened automatically whenever the host reports no selected note
 * ("-1").
 */
package com.fennolix.nitroid.sym.notes;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fennolix.daemon.ActiveSyncListenerSvc;
import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.CategoryInfo;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.Note;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.BlobDBHelper;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.ItemArrayAdapter;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.NoteColumns;
import com.fennolix.nitroid.StatusBarUpdater;
import com.fennolix.nitroid.helpers.CategoryManager;
import com.fennolix.nitroid.helpers.LicenseHelpers;
import com.fennolix.nitroid.helpers.ObjectRef;
import com.fennolix.nitroid.helpers.RefreshManager;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.sym.SYMBaseFragment;
import com.fennolix.nitroid.sym.SYMBaseHostActivity;
import com.fennolix.nitroid.sym.SYMListHolder;
import com.fennolix.nitroid.sym.email.SYMAppliedFiltersAdapter;
import com.fennolix.nitroid.sym.email.SYMSearchHistoryadapter;
import com.fennolix.nitroid.sym.utiity.SYMSubMenu;
import com.fennolix.nitroid.sym.utiity.SYMUtils;
import com.fennolix.nitroid.sym.utiity.dialog.SYMAlertConfirmationDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMCategoriesDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMCustomDialogFragment;
import com.fennolix.nitroid.sym.utiity.dialog.SYMSinglechoiceDialog;
import com.fennolix.nitroid.sym.utiity.swipemenu.SwipeToDismissTouchListener;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.servicemanager.StringWrapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * List fragment for notes; toolbar setup, header title, receivers, folder list refresh and the
 * sync bar helper come from the inherited SYMListHolder methods it calls, and the host activity is
 * cast to SYMNotesViewActivity or SYMBaseHostActivity throughout.
 */
public class SYMNotesListFragment extends SYMListHolder {

    /**
     * Dialog ids handled by showDialog; the byte values only select a branch in its switch.
     */
    private final byte DLG_SORT_NOTES = 1;
    private final byte DLG_DELETE_CONFIRM = 2;

    ImageButton mComposeFloatBtn;

    SwipeRefreshLayout refreshLayout;


    /**
     * Static so a recreated fragment instance restores the scroll position:
     * mCurrentFirstVisibleItem is kept by the scroll listener, mSelection is the last tapped row
     * (-1 means none), and mSelectionOffset is the pixel offset later passed to
     * setSelectionFromTop.
     */
    static int mCurrentFirstVisibleItem = 0;
    static int mSelection = -1;
    static int mSelectionOffset = 0;
    static int mItemHeight = 0;


    /**
     * Cursor-backed adapter for the normal list; set to null by cleanupCursor and by the
     * constructors of both search tasks, so every use of it is null-checked.
     */
    SYMSwipableNotesListAdapter mAdapter = null;


    /**
     * Holds the ObjectRef hits shown while in search mode; created by initSearchAdapter and
     * cleared by cleanupCursor.
     */
    ItemArrayAdapter mSearchAdapter = null;

    /**
     * Created in onResume and set to null in onPause/onStop; the refresh runnables test it, so
     * updater callbacks that arrive after a pause do not rebuild the list.
     */
    StatusBarUpdater mSBUpdater = null;

    /**
     * SQL fragments and the description text produced by getFilterSettings; they are refilled on
     * each list build, and onStart clears two of them.
     */
    String mSortStr = null;
    String mFilterStr = null;
    String mCatFilterStr = null;
    String mFilterFolderStr = null;
    String mFilterDesc = null;

    /**
     * Row _id of the note chosen for deletion by a swipe; -1 means none, and delNoteAfterConfirm
     * only opens the confirmation dialog when it is set.
     */
    int mCurrentNoteID = -1;

    boolean bSearchMode = false;

    /**
     * Row id set by selectNoteID, which resets it to -1 when no list adapter exists.
     */
    protected long mHighLightNote = -1;

    private View mMainView = null;


    private EditText mNoteSearch = null;
    private ListView mNotesListView = null;

    Folder mCurrentFolder = null;

    /**
     * Sort choices built in onCreateView; the tag byte of the chosen entry is saved as
     * RuntimeSettings.NotesSortMode and later mapped by Note.getSortString.
     */
    private ArrayList<SYMSubMenu> mSortList = null;
    private int mCurrentSort;

    /**
     * Comma-separated category ids copied from RuntimeSettings.NotesFilterCategories on each list
     * build and edited by the category dialog and clearAppliedFilter.
     */
    String mAppliedCategoriesFilters = null;
    /**
     * Category objects shown as filter chips; created lazily by updateAppliedFiltersView, so it is
     * still null when the chip adapter is first built.
     */
    private ArrayList<Object> mAppliedFilters = null;
    private SYMAppliedFiltersAdapter mAppliedFiltersAdapter = null;
    RelativeLayout mAppliedFiltersLayout = null;
    RelativeLayout mSearchResultsLayout = null;
    GridView mAplliedFiltersGridView = null;

    /**
     * History suggestions under the search bar; shown once the query is longer than two characters
     * and hidden when the search loses focus.
     */
    private ListView mSearchHistoryListview = null;
    /**
     * True while a SearchTask runs; submits are ignored and ServerSearchTask waits in
     * doInBackground until it is cleared.
     */
    boolean isLocalSearchRunning=false;
    /**
     * Last search text; reused by onResume and refreshList to reopen the search bar with the same
     * query and to run the local blob search.
     */
    private String mSearchQuery="";
    /**
     * Set by onDestroy and onBackPressed; NoteListLoaderAsync then skips building an adapter from
     * its result.
     */
    private boolean mloadingTaskCancelled;
    /**
     * True while a NoteListLoaderAsync is in flight, so refreshListAsync does not start a second
     * one.
     */
    public boolean mListIsRefreshing;
    /**
     * True while ServerSearchTask runs; refreshView returns early so a list rebuild does not
     * replace the search results.
     */
    public boolean isServerSearchRunning;

    /**
     * Cached themed drawable ids; -1 means not resolved yet.
     */
    private int selResource  = -1;
    private int noteResource = -1;


    /**
     * Search history from SYMUtils, mapping query text to a time in milliseconds; LinkedHashMap
     * keeps insertion order, so its first key is the oldest entry and is the one evicted.
     */
    public LinkedHashMap<String, Long> mHistoryStack = null;

    /**
     * Inflates the layout, installs the toolbar as the support action bar with the nav icon, and
     * wires compose, touch, key, pull-to-refresh and search-field listeners; no list data is
     * loaded here, that happens from onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.viewnotes_nav, container, false);
        mToolbar = (Toolbar) mMainView.findViewById(R.id.toolbar);
        mNotesListView = (ListView) mMainView.findViewById(R.id.lstNotes);

        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.appb_mainnav);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Tags 0 to 6 are paired with their labels here; the tag is what gets stored as the sort
        // mode, so reordering labels without their tags would change which sort is saved.
        mSortList = new ArrayList<SYMSubMenu>();
        mSortList.add(new SYMSubMenu((byte) 0, getString(R.string.none)));
        mSortList.add(new SYMSubMenu((byte) 1, getString(R.string.category_ascending_)));
        mSortList.add(new SYMSubMenu((byte) 2, getString(R.string.category_descending_)));
        mSortList.add(new SYMSubMenu((byte) 3, getString(R.string.subject_ascending_)));

        mSortList.add(new SYMSubMenu((byte) 4, getString(R.string.subject_descending_)));
        mSortList.add(new SYMSubMenu((byte) 5, getString(R.string.updated_time_ascending)));
        mSortList.add(new SYMSubMenu((byte) 6, getString(R.string.updated_time_descending)));

        // Compose taps are ignored while the main navigation drawer is open.
        View.OnClickListener composelistener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                if (!((SYMBaseHostActivity) getActivity()).isMainNavDrawerOpened()) {
                    createNewNote();
                }

            }
        };


        mComposeFloatBtn = (ImageButton) mMainView.findViewById(R.id.floatCompose);
        if (mComposeFloatBtn != null) {
            mComposeFloatBtn.setOnClickListener(composelistener);

        }
        // In lite licence mode the compose button is hidden here and again each time
        // showFloatCompose runs.
        if(LicenseHelpers.IsLite()){
            mComposeFloatBtn.setVisibility(View.GONE);
        }

        mSearchResultsLayout = (RelativeLayout) mMainView.findViewById(R.id.searchResultsView);
        mAppliedFiltersLayout = (RelativeLayout) mMainView.findViewById(R.id.appliedFilterView);
        mAplliedFiltersGridView = (GridView) mMainView.findViewById(R.id.gridview);
        // The chip list passed here is still null; updateAppliedFiltersView later supplies the
        // real list through updateFilters.
        mAppliedFiltersAdapter = new SYMAppliedFiltersAdapter(getActivity(), this, mAppliedFilters);
        mAppliedFiltersAdapter.setFilterType((byte) 2);
        mAplliedFiltersGridView.setAdapter(mAppliedFiltersAdapter);
        mSearchHistoryListview = (ListView)mMainView.findViewById(R.id.searchHistoryList);


        mNoteSearch = (EditText) mMainView.findViewById(R.id.txtNoteSearch);
        // While searching, touching the list drops search focus and hides the history list; the
        // touch is then passed to the view itself. Later list builds replace this listener with a
        // swipe listener through the same setOnTouchListener call.
        mNotesListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(bSearchMode) {
                    clearSearchViewFocus();
                    mSearchHistoryListview.setVisibility(View.GONE);
                }
                return v.onTouchEvent(event);
            }
        });


        mCurrentNoteID = -1;

        final LinearLayout searchlayout = (LinearLayout) mMainView.findViewById(R.id.searchBar);
        // Typing on the list with a key that yields a character opens the filter bar with that
        // character, places the cursor after it, enters search mode and rebuilds the list. For
        // example, pressing 'a' puts "a" in mNoteSearch with the cursor at 1; keys with no
        // character (getUnicodeChar 0) are not consumed.
        mNotesListView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View arg0, int arg1, KeyEvent arg2) {

                boolean bSearchInput = false;
                int chr = arg2.getUnicodeChar();
                if (chr != 0) {
                    bSearchInput = true;


                    searchlayout.setVisibility(View.VISIBLE);
                    mNoteSearch.requestFocus();
                    mNoteSearch.setText("" + (char) chr);
                    Selection.setSelection(mNoteSearch.getText(), 1);
                    bSearchMode = true;
                    refreshList();

                }
                return bSearchInput;
            }
        });

        refreshLayout = (SwipeRefreshLayout) mMainView.findViewById(R.id.swipe_container);
        // With no folder chosen the enabled folders (the default notes folder among them) sync;
        // the folder list is reloaded either way.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The chosen folder is marked enabled and saved before the sync starts.
                if (mCurrentFolder != null) {
                    mCurrentFolder.IsEnabled = true;
                    mCurrentFolder.save(BaseServiceProvider.getAppDatabase(), null);
                }
                // Starts a status-bar-tracked refresh; the push listener is restarted only if it
                // is already active.
                StartupReceiver.startRefreshing(MainApp.Instance, mSBUpdater, true, false,false);
                if (ActiveSyncListenerSvc.isPushActive()) {
                    ActiveSyncListenerSvc.startPush(MainApp.Instance, true);
                }
                refreshFolderList();
            }
        });

        // Each edit of the filter text rebuilds the list on the UI thread via refreshList.
        mNoteSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshList();
            }
        });

        // Leaves search mode and hides the bar; setText("") also fires the text watcher above, so
        // refreshList runs there as well as on the next line.
        ImageView btnClearSearch = (ImageView) mMainView.findViewById(R.id.btnClearSearch);
        btnClearSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                bSearchMode = false;
                searchlayout.setVisibility(View.GONE);
                mNoteSearch.setText("");
                refreshList();
            }
        });


        return mMainView;
    }

    /**
     * Opens the add/edit fragment in the main pane for a new note. The pane is registered both on
     * the host's own stack and on the fragment back stack so Back returns to the list, and the
     * host is told the visible view is "Compose".
     */
    private void createNewNote() {




        // On tablets both panes are made invisible while the transaction is set up and made
        // visible again after commit.
        if (((SYMNotesViewActivity) getActivity()).isTablet) {
            getActivity().findViewById(R.id.mainPane).setVisibility(View.INVISIBLE);
            getActivity().findViewById(R.id.sidePane).setVisibility(View.INVISIBLE);
        }

        ((SYMNotesViewActivity) getActivity()).showNotesDetailView();

        SYMNoteAddEditFragment editFragment = new SYMNoteAddEditFragment();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.mainPane, editFragment, "SYMNOTEDETAIL");

        ((SYMNotesViewActivity) getActivity()).addToBackStack(editFragment);

        transaction.addToBackStack(null);

        transaction.commit();
        ((SYMNotesViewActivity) getActivity()).setCurrentVisisbleView("Compose");
        if (((SYMNotesViewActivity) getActivity()).isTablet) {
            getActivity().findViewById(R.id.mainPane).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.sidePane).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Returns the text of the SearchView in the search toolbar, or null when not in search mode or
     * when that view is not found. showNoteDetail stores it in mSearchQuery and SearchTask calls
     * it from its background method.
     */
    protected String getPrefix() {
        String sPrefix = null;

        if (bSearchMode == true) {
            View view = mMainView.findViewById(R.id.sym_toolbar_search);
            if (view != null) {

                final SearchView searchView = (SearchView) view.findViewById(R.id.searchView);
                if (searchView != null) {
                    sPrefix = searchView.getQuery().toString();
                }
            }
        }

        return sPrefix;
    }

    /**
     * Clears the folder filter fragments; the next list build recomputes them from
     * RuntimeSettings.
     */
    @Override
    public void onStart() {
        super.onStart();

        mFilterStr = null;
        mFilterFolderStr = null;
    }

    /**
     * Unlocks the drawer, registers the inherited refresh and key receivers, restores the chosen
     * folder, creates a new StatusBarUpdater, restores or clears the search UI, and then loads the
     * list asynchronously. onPause unregisters and deactivates what is set up here.
     */
    @Override
    public void onResume() {
        ((SYMBaseHostActivity) getActivity()).unlockMainNavDrawer();


        super.onResume();
        registerRefreshViewReceiver();
        registerKeyEventReceiver();

        // Restore the folder
        RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getActivity());
        // When no folder is saved, mCurrentFolder keeps its previous value, and updateFolderName
        // shows "All" only if that value is null.
        if (rts.CurrentNotesFolder != null) {
            mCurrentFolder = Folder.getFolderForFolderID(BaseServiceProvider.getAppDatabase(), rts.CurrentNotesFolder);
        }

        updateFolderName();

        // Run by the updater when a sync completes: stops the pull-to-refresh spinner and rebuilds
        // the list, but only while this fragment is resumed (mSBUpdater non-null).
        Runnable CompletionThread = new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);

                if (mSBUpdater != null) {
                    refreshList();
                }
            }
        };

        // Run by the updater to refresh the list during a sync, with the same resumed check.
        Runnable RefreshThread = new Runnable() {
            @Override
            public void run() {


                if (mSBUpdater != null) {
                    refreshList();
                }

            }
        };


        mSBUpdater = new StatusBarUpdater(null, null, CompletionThread, RefreshThread);



        // In search mode the bar is reopened with the saved query; otherwise any search focus and
        // soft keyboard are dropped.
        if (bSearchMode == true) {
            invokeSearchBar(mSearchQuery);
        } else {
            SearchView searchView = (SearchView) mMainView.findViewById(R.id.searchView);
            if (searchView != null) {
                searchView.clearFocus();
                SYMUtils.hideInputMethod(getActivity(), searchView);
            }
        }

        refreshListAsync();
    }


    /**
     * Flags the loader so a NoteListLoaderAsync still running does not touch the destroyed view.
     */
    @Override
    public void onDestroy() {
        unregisterRefreshViewReceiver();
        mloadingTaskCancelled = true;
        super.onDestroy();
    }

    /**
     * Unregisters key events, releases the list cursor and deactivates the updater; onStop repeats
     * these steps, and each one is null-checked or nulled so the repeat does nothing new.
     */
    @Override
    public void onPause() {
        unregisterKeyEventReceiver();
        super.onPause();

        cleanupCursor();

        if (mSBUpdater != null) {
            mSBUpdater.Deactivate();
        }
        mSBUpdater = null;
    }

    @Override
    public void onStop() {
        unregisterKeyEventReceiver();
        super.onStop();


        cleanupCursor();

        if (mSBUpdater != null) {
            mSBUpdater.Deactivate();
        }
        mSBUpdater = null;
    }

    /**
     * Detaches the list cursor from the activity, detaches it from the adapter and drops both
     * adapters. Exceptions while releasing the cursor are swallowed, in which case mAdapter is
     * left as it was.
     */
    private void cleanupCursor() {

        if (mAdapter != null) {
            try {
                Cursor curs = mAdapter.getCursor();
                if (curs != null) {
                    getActivity().stopManagingCursor(curs);
                }
                mAdapter.changeCursor(null);
                mAdapter = null;
            } catch (Exception ex) {
            }
        }

        if (mSearchAdapter != null) {
            mSearchAdapter.clear();
            mSearchAdapter = null;
        }


    }

    /**
     * With bRefreshAll, a new thread asks the provider looked up by the "Exchange Mail" account
     * key to fetch every note, reporting through mSBUpdater, swallows errors, always cleans up
     * databases, then stops the spinner on the UI thread. Without it, a normal refresh starts
     * unless the provider is missing or its account defers updates, in which case only the spinner
     * is stopped.
     */
    protected void invokeRefreshThread(final boolean bRefreshAll) {

        if (bRefreshAll) {
            (new Thread() {
                public void run() {

                    try {
                        BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail");
                        if (bsp != null) {

                            StringBuilder sbErr = new StringBuilder();
                            bsp.fetchAllNotes(mSBUpdater, bsp.mAccountParams, sbErr);
                        }
                    } catch (Exception ioe) {
                    } finally {
                        BaseServiceProvider.cleanupDatabases();
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                        }
                    });
                }
            }).start();
        } else {

            BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail");
            if (bsp != null && bsp.mAccountParams != null && !bsp.mAccountParams.deferUpdates()) {
                StartupReceiver.startRefreshing(getActivity(), null, true, false,false);
            } else {
                refreshLayout.setRefreshing(false);
            }

        }

    }


    /**
     * Rebuilds the list on the UI thread. Normal mode queries the notes provider with the saved
     * folder and category filters and sort and installs a swipe-to-delete cursor adapter; search
     * mode lists local blob-search hits for mSearchQuery. It then reinstalls click and scroll
     * listeners, restores the selection and updates the search or filter-chip views.
     */
    protected void refreshList() {

        updateHeaderMenus();

        // Column order matters: the click handlers read NoteID with getString(5) and the adapter
        // converts rows to text from column 1 (Title).
        String[] projection = new String[]{"_id", "Title", "Body", "LastUpdate", "CatIDs", "NoteID"};

        // Releases the previous cursor before a new one is queried, so only one list cursor is
        // held at a time.
        cleanupCursor();
        StringWrapper FilterDesc = new StringWrapper(null);
        StringWrapper FilterFolderStr = new StringWrapper(null);
        StringWrapper FilterCats = new StringWrapper(null);
        StringWrapper SortString = new StringWrapper(null);


        // The encryption policy flag picks the default sort column in getFilterSettings before any
        // saved sort mode overrides it.
        getFilterSettings(FilterDesc, FilterFolderStr, FilterCats, SortString, PolicyManager.polDeviceEncryptionRequired());
        RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getActivity());
        mCurrentSort = rts.NotesSortMode;
        mAppliedCategoriesFilters = rts.NotesFilterCategories;
        mFilterDesc = FilterDesc.Value;
        mFilterFolderStr = FilterFolderStr.Value;
        mCatFilterStr = FilterCats.Value;
        mSortStr = SortString.Value;

        Cursor cursor = null;
        // Builds the extra WHERE text; for example category filter "(CatIDs LIKE '%,3,%' )" and
        // folder "FolderID='x' " give " and (CatIDs LIKE '%,3,%' ) and FolderID='x' ", which is
        // appended to "(Direction=? OR Operation=?)" with both arguments "1".
        String sFilter = "";

        if (!StoopidHelpers.isNullOrEmpty(mCatFilterStr)) {
            sFilter += (" and " + mCatFilterStr);
        }
        if (!StoopidHelpers.isNullOrEmpty(mFilterFolderStr)) {
            sFilter += (" and " + mFilterFolderStr);
        }

        if (!bSearchMode) {
            cursor = StoopidHelpers.doPlatformQuery(getActivity(), NoteColumns.CONTENT_URI, projection, "(Direction=? OR Operation=?)" + sFilter, new String[]{"1", "1"}, mSortStr);

            // Title and Body are both bound to R.id.Subject, LastUpdate to the date view and
            // CatIDs to the category view.
            mAdapter = new SYMSwipableNotesListAdapter(getActivity(), this, R.layout.noterow, cursor, new String[]{"Title", "Body", "LastUpdate", "CatIDs"}, new int[]{R.id.Subject, R.id.Subject, R.id.DueDate, R.id.categoryView},mNotesListView);

            mAdapter.setStringConversionColumn(1);

            mAdapter.runQueryOnBackgroundThread(null);


            mNotesListView.setAdapter(mAdapter);

            // Any row may be swiped; while a swipe is in progress pull-to-refresh is disabled so
            // the two gestures do not compete, and a dismiss with a non-zero direction records the
            // row id and asks for confirmation before deleting.
            SwipeToDismissTouchListener<SYMSwipableNotesListAdapter> touchListener = new SwipeToDismissTouchListener<>(mAdapter, new SwipeToDismissTouchListener.DismissCallbacks<SYMSwipableNotesListAdapter>() {
                @Override
                public boolean canDismiss(int position) {
                    return true;
                }

                @Override
                public void onPendingDismiss(SYMSwipableNotesListAdapter recyclerView, int position) {
                }


                @Override
                public void onDismiss(SYMSwipableNotesListAdapter view, int position, int direction) {

                    if (refreshLayout != null) {
                        refreshLayout.setEnabled(true);
                    }
                    if (direction != 0) {

                        clearSearchViewFocus();
                        mCurrentNoteID = -1;
                        if (mAdapter != null) {
                            // getItemId yields the row _id as a long; it is narrowed to int for
                            // mCurrentNoteID and Note.getNoteForID.
                            mCurrentNoteID = (int) mAdapter.getItemId(position);
                        }

                        delNoteAfterConfirm();
                    }

                }

                @Override
                public void onSwipeStarted(View view, int position, int direction) {
                    if (refreshLayout != null) {
                        refreshLayout.setEnabled(false);
                    }
                    if (direction != 0) {
                        if (mAdapter != null && view != null) {
                            mAdapter.updateSwipableView(view, direction);
                        }
                    }

                }

                @Override
                public void onSwipeCanceled() {

                    if (refreshLayout != null) {
                        refreshLayout.setEnabled(true);
                    }
                }
            });
            touchListener.setParent(this);
            // The dismiss callback fires 500 ms after the swipe completes.
            touchListener.setDismissDelay(500L);

            mNotesListView.setOnTouchListener(touchListener);


            // In dual pane the first note is opened automatically, but only when the host has no
            // selected note ("-1"); an empty list keeps itemId at -1, and when no note is found
            // the detail pane is reset with showNoteDetail(-1).
            if (((SYMBaseHostActivity) getActivity()).isDualPane) {

                long itemId = -1;

                if (mAdapter.getCount() > 0) {
                    itemId = mAdapter.getItemId(0);
                }

                SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
                Note nt = Note.getNoteForID(db, itemId);
                if (nt != null) {

                    if (((SYMNotesViewActivity)getActivity()).getSelectedNoteId().equals("-1")) {
                        showNoteDetail(nt._id);
                    }

                } else {
                    showNoteDetail(-1);

                }
            }
        } else {

            // Search mode lists the local blob-search hits for the saved query rather than
            // querying the notes provider.
            String sPrefix = mSearchQuery;
            ArrayList<ObjectRef> objs = new ArrayList<>();
            ArrayList<ObjectRef> objeml = BlobDBHelper.searchFor(sPrefix, 5, 100);
            objs.addAll(objeml);

            initSearchAdapter(objs);
            // In dual pane the first hit is opened when it is an object of type 5 whose note is
            // found and nothing is selected; a type 5 hit with no note resets the pane.
            if (((SYMNotesViewActivity) getActivity()).isDualPane) {

                if (mSearchAdapter.getCount() > 0) {
                    ObjectRef item = mSearchAdapter.getItem(0);
                    SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
                    if (item.ObjectType == 5) {

                        Note tsk = Note.getNoteForNoteID(db, item.ObjectID);
                        if (tsk != null) {
                            if (((SYMNotesViewActivity)getActivity()).getSelectedNoteId().equals("-1")) {
                                showNoteDetail(tsk._id);
                            }
                        } else {
                            showNoteDetail(-1);
                        }
                    }

                }
            }
        }


        // Records the tapped row and its pixel offset from the first visible row so the list can
        // later be restored with setSelectionFromTop. For example, first visible 3, tapped 5 and
        // row height 120 give an offset of (5 - 3) * 120 = 240.
        AdapterView.OnItemClickListener clicklistener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long itemid) {
                mSelection = pos;
                mItemHeight = view.getHeight();
                int nOffs = 0;
                if (mCurrentFirstVisibleItem < mSelection && mCurrentFirstVisibleItem >= 0 && mItemHeight > 0) {
                    nOffs = (mSelection - mCurrentFirstVisibleItem) * mItemHeight;
                }
                mSelectionOffset = nOffs;
                if (mAdapter != null && bSearchMode == false) {
                    Object testVar = mAdapter.getItem(pos);
                    // For cursor rows the NoteID column is parsed as a number: a numeric NoteID
                    // opens the note by row id, while a non-numeric NoteID is passed as a string
                    // to the NoteID-based overload.
                    if (testVar instanceof Cursor) {

                        String id = ((Cursor) testVar).getString(5);
                        long lNoteId = -1;
                        try{
                            lNoteId = Long.parseLong(id);
                        }catch(Exception e){}

                        if (lNoteId != -1)
                            showNoteDetail(itemid);
                        else
                            showNoteDetail(id);

                    } else {
                        showNoteDetail(itemid);
                    }
                } else if (mSearchAdapter != null && bSearchMode == true) {

                    // Search hits are mapped to a note by ObjectID; only hits of object type 5
                    // with an existing note are opened.
                    ObjectRef item = mSearchAdapter.getItem(pos);
                    SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
                    if (item.ObjectType == 5) {

                        Note tsk = Note.getNoteForNoteID(db, item.ObjectID);
                        if (tsk != null) {
                            showNoteDetail(tsk._id);
                        }
                    }

                }


                // Both adapters are told to redraw so row highlighting follows the new selection.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                if (mSearchAdapter != null) {
                    mSearchAdapter.notifyDataSetChanged();
                }

            }
        };

        mNotesListView.setOnItemClickListener(clicklistener);

        // Pull-to-refresh is enabled only when the first row is at the top, so a downward drag
        // further down the list scrolls instead of starting a sync.
        mNotesListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                mCurrentFirstVisibleItem = firstVisibleItem;
                if (firstVisibleItem == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });

        // The saved selection is restored only when it is within the new cursor's row count.
        if (cursor != null && cursor.getCount() > 0) {
            if (mSelection >= 0 && mSelection < cursor.getCount()) {
                mNotesListView.setSelectionFromTop(mSelection, mSelectionOffset);
            }

        }


        if (cursor != null && cursor.getCount() > 0) {
            if (mSelection >= 0 && mSelection < cursor.getCount()) {
                mNotesListView.setSelectionFromTop(mSelection, mSelectionOffset);
            }

        }

        clearSearchViewFocus();


        // In search mode the search bar and result count are refreshed; otherwise search focus and
        // the keyboard are dropped and the filter chips are rebuilt.
        if (bSearchMode == true) {
            invokeSearchBar(mSearchQuery);
            updateSearchResultsCountView();
        } else {
            final SearchView searchView = (SearchView) mMainView.findViewById(R.id.searchView);
            if (searchView != null) {
                searchView.clearFocus();
                SYMUtils.hideInputMethod(getActivity(), searchView);
            }

            updateAppliedFiltersView();
        }
    }

    /**
     * Builds the toolbar buttons: search always, filter when the provider supports categories,
     * sort when not in lite mode, plus the rotate (refresh) overlay. The drawable ids double as
     * the view tags matched in onHeaderButtonsClick.
     */
    private void updateHeaderMenus() {
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(R.drawable.appb_search);

        // Assumes the provider exists; supportsCategories is called without a null check.
        BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail");
        if (bsp.supportsCategories()) {
            ids.add(R.drawable.appb_filter);
        }
        if (!LicenseHelpers.IsLite()) {
            ids.add(R.drawable.appb_sort);
        }

        setupToolBarActions(ids);
        setupToolBarOverLayItems(R.drawable.appb_rotate);
    }


    /**
     * Shows or hides the compose button; lite mode always hides it whatever is requested.
     */
    private void showFloatCompose(boolean show) {
        if (LicenseHelpers.IsLite()) {
            mComposeFloatBtn.setVisibility(View.GONE);
            return;
        }
        mComposeFloatBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Resolves the themed selected-row drawable once, falling back to R.drawable.aagrad_selrow
     * when the theme attribute is not set.
     */
    protected int getSelResource() {
        if(selResource == -1) {
            selResource = UIHelpers.getThemedResource(getActivity(), R.attr.SelectedRowResource, R.drawable.aagrad_selrow);
        }

        return selResource;
    }

    /**
     * Same lazy lookup for the normal row background, falling back to a translucent white colour.
     */
    protected int getNoteResource() {
        if(noteResource == -1) {
            noteResource = UIHelpers.getThemedResource(getActivity(), R.attr.TaskRowResource, R.color.translucentwhite);
        }
        return noteResource;
    }



    /**
     * Static helper that fills four output wrappers from RuntimeSettings: a human-readable filter
     * description, a folder WHERE fragment, a category WHERE fragment and an ORDER BY string. Each
     * wrapper is reset at the start, so an empty string (not null) means no filter.
     */
    public static void getFilterSettings(StringWrapper FilterDesc, StringWrapper FilterFolderStr, StringWrapper catFilter, StringWrapper sort, boolean bEnc) {

        FilterDesc.Value = "";


        RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(MainApp.Instance);

        // Default sort is "SortOrder" when device encryption is required and a case-insensitive
        // title sort otherwise; a non-null string from Note.getSortString for the saved mode
        // replaces either.
        sort.Value = bEnc ? "SortOrder" : "Title COLLATE NOCASE";


        String ss = Note.getSortString(rts.NotesSortMode);
        if (ss != null)
            sort.Value = ss;


        FilterFolderStr.Value = "";
        if (!StoopidHelpers.isNullOrEmpty(rts.CurrentNotesFolder)) {

            // quotes are doubled so the id stays inside the SQL literal
            FilterFolderStr.Value = "FolderID='" + rts.CurrentNotesFolder.replace("'", "''") + "' ";

            //lookup folder name
            Folder ntfld = Folder.getFolderForFolderID(BaseServiceProvider.getAppDatabase(), rts.CurrentNotesFolder);
            // The folder name is added to the description unless it is the default notes folder;
            // parts of the description are joined with " / ".
            if (ntfld != null && !ntfld.isDefaultNotes()) {
                if (!StoopidHelpers.isNullOrEmpty(FilterDesc.Value)) {
                    FilterDesc.Value += " / ";
                }
                FilterDesc.Value += ntfld.Name;
            }
        }
        catFilter.Value = "";
        if (!StoopidHelpers.isNullOrEmpty(rts.NotesFilterCategories)) {

            // Builds one LIKE term per non-blank id. For example "3, 7" gives "(CatIDs LIKE
            // '%,3,%' OR CatIDs LIKE '%,7,%' )"; the pattern only matches ids enclosed by commas
            // on both sides in the stored CatIDs, and quotes in an id are doubled as in the folder
            // filter.
            String[] mFilterCategories = rts.NotesFilterCategories.split(",");

            String catQuery = "";
            for (int i = 0; mFilterCategories != null && i < mFilterCategories.length; i++) {
                String s = mFilterCategories[i].trim();
                if (s != null && s.length() > 0) {
                    if (catQuery.length() > 0) {
                        catQuery += " OR ";
                    }
                    catQuery += "CatIDs LIKE '%," + s.replace("'", "''") + ",%' ";
                }
            }

            // When every entry was blank no category filter or description is added.
            if (catQuery.length() > 0) {

                catFilter.Value += ("(" + catQuery + ")");
                if (!StoopidHelpers.isNullOrEmpty(FilterDesc.Value)) {
                    FilterDesc.Value += " / ";
                }
                FilterDesc.Value += MainApp.Instance.getString(R.string.category);


            }

        }


    }

    /**
     * Stops a running spinner, then either closes the action sheet in the details pane or, outside
     * search mode, shows the inherited bar; it always reports the click as handled.
     */
    @Override
    public boolean onHomeButtonClicked() {
        // In case we are refreshing
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);

        }

        if (((SYMNotesViewActivity) getActivity()).isActionSheetVisisbleInDetailsPane()) {
            ((SYMNotesViewActivity) getActivity()).dismissActionVisibleinDetailsPane();
        } else {

            if (!bSearchMode) {
                showBar();
            }
        }
        return true;
    }

    /**
     * Sets mloadingTaskCancelled so a pending list load is discarded, closes an open action sheet
     * in the dual-pane detail fragment first, then leaves search mode; false lets the host handle
     * Back normally.
     */
    @Override
    public boolean onBackPressed() {
        boolean status = false;
        mloadingTaskCancelled=true;

        if ((((SYMNotesViewActivity) getActivity()).isDualPane)) {
            SYMNoteDetailFragment frag = (SYMNoteDetailFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.mainPane);
            if (frag != null) {
                if (frag.isActionSheetVisible()) {
                    frag.dismissActionSheet();

                    return true;
                }
            }

        }

        if (bSearchMode) {
            hideSearchBar();
            status = true;
        }
        return status;
    }

    /**
     * An open action sheet in the details pane takes precedence and is only dismissed; otherwise
     * the Integer tag set by updateHeaderMenus selects the action.
     */
    @Override
    protected void onHeaderButtonsClick(View v) {
        if (v != null) {

            if (((SYMNotesViewActivity) getActivity()).isActionSheetVisisbleInDetailsPane()) {
                ((SYMNotesViewActivity) getActivity()).dismissActionVisibleinDetailsPane();
            }else{

                Object tag = v.getTag();
                if (tag != null && tag instanceof Integer) {

                    int tagId = (Integer) tag;

                    switch (tagId) {
                        case R.drawable.appb_search:
                            if (!((SYMBaseHostActivity) getActivity()).isMainNavDrawerOpened()) {
                                toggleSearch();
                            }
                            break;
                        case R.drawable.appb_filter:
                            // Any running pull-to-refresh spinner is stopped before the category
                            // dialog opens.
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);

                            }

                            showCategoryFilterDialog();
                            break;
                        case R.drawable.appb_rotate:

                            confirmRefresh();
                            break;
                        case R.drawable.appb_sort:

                            showDialog(DLG_SORT_NOTES);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Asks for confirmation and, on yes, starts the full background refetch of all notes.
     */
    private void confirmRefresh() {
        SYMCustomDialogFragment.SYMOnActionListener actionListener = new SYMCustomDialogFragment.SYMOnActionListener() {
            @Override
            public void onConfirmed(Object dialog) {

                invokeRefreshThread(true);
            }

            @Override
            public void onCancelled(Object dialog) {

            }
        };


        SYMAlertConfirmationDialog d = new SYMAlertConfirmationDialog();
        d.setData(getString(R.string.refresh_), getString(R.string.are_you_sure_you_want_to_refresh_all_your_notes_this_may_take_a_long_time_), getString(R.string.no), getString(R.string.yes), true, actionListener);
        d.show(getActivity().getFragmentManager(), "confirm_refresh_notes");
    }


    // when delete is pressed
    private void delNoteAfterConfirm() {

        if (mCurrentNoteID != -1) {
            showDialog(DLG_DELETE_CONFIRM);
        }

    }

    /**
     * Does not remove the note outright: it saves a new Note with Operation 3, Direction 2 and
     * Status 2 that carries the original's NoteID, folder and change key, then deletes the
     * original row. The finally block clears the selection and rebuilds the list even after an
     * error or the early return; the regular refresh at the end runs only when the method did not
     * return early.
     */
    protected void delNote() {
        SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
        try {
            Note orgcnt = Note.getNoteForID(db, mCurrentNoteID);
            if (orgcnt == null) {
                return;
            }

            Note tsk = new Note();
            tsk.Operation = 3;
            tsk._id = -1;
            tsk.OriginalNoteID = orgcnt.NoteID;
            tsk.FolderID = orgcnt.FolderID;
            tsk.OriginalChangeKey = orgcnt.ChangeKey;
            // The new record gets a unique NoteID from the current time in milliseconds written as
            // a decimal string.
            tsk.NoteID = "" + Calendar.getInstance().getTime().getTime();
            tsk.Direction = 2;
            tsk.Status = 2;
            String error = "";
            tsk.save(db, error);

            // deleteWhere is called on the new object but its condition names the original row's
            // _id.
            tsk.deleteWhere(db, "_id=" + orgcnt._id, error);
            showConfirmationMessage(getString(R.string.note_marked_for_deletion));
        } catch (Exception e) {
            Log.e("WND-DBG", "Exception deleting Note:" + e.getMessage());
        } finally {
            // mSelection is saved and put back around refreshList so the list position survives
            // the rebuild.
            int oldsel = mSelection;
            ((SYMNotesViewActivity)getActivity()).setSelectedNoteId("-1");
            refreshList();

            mSelection = oldsel;

        }

        invokeRefreshThread(false);

    }

    /**
     * Called on refresh broadcasts: takes the first visible row as the selection with zero offset,
     * skips rebuilding while a server search is running, and rebuilds synchronously in dual pane
     * or through the async loader otherwise.
     */
    @Override
    protected void refreshView() {
        super.refreshView();

        mSelection = mNotesListView.getFirstVisiblePosition();
        mCurrentFirstVisibleItem = mSelection;
        mSelectionOffset = 0;

        if(isServerSearchRunning){
            return;
        }

        if (((SYMBaseHostActivity) getActivity()).isDualPane) {

            refreshList();
        }else {
            refreshListAsync();
        }


    }

    /**
     * Opens the delete confirmation or the sort chooser; any exception while building or showing a
     * dialog is printed and ignored.
     */
    protected void showDialog(byte id) {
        try {
            switch (id) {
                case DLG_DELETE_CONFIRM: {

                    SYMCustomDialogFragment.SYMOnActionListener actionListener = new SYMCustomDialogFragment.SYMOnActionListener() {
                        @Override
                        public void onConfirmed(Object dialog) {
                            delNote();
                        }

                        @Override
                        public void onCancelled(Object dialog) {

                        }
                    };


                    SYMAlertConfirmationDialog d = new SYMAlertConfirmationDialog();
                    d.setData(getString(R.string.delete_), getString(R.string.are_you_sure_you_want_to_delete_this_note_), null, getString(R.string.Delete), true, actionListener);
                    d.show(getActivity().getFragmentManager(), "delete confirmation");

                }
                break;
                // The chooser preselects the current sort; picking an entry saves its tag as
                // NotesSortMode, clears the selected note and rebuilds the list.
                case DLG_SORT_NOTES: {

                    SYMCustomDialogFragment.SYMOnItemSelectedListener onItemSelectedListener = new SYMCustomDialogFragment.SYMOnItemSelectedListener() {
                        @Override
                        public void onItemSelected(SYMSubMenu subMenu) {
                            RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(MainApp.Instance);
                            rts.NotesSortMode = subMenu.getTAG();
                            RuntimeSettings.saveSettings(BaseServiceProvider.getAppDatabase(), rts);
                            ((SYMNotesViewActivity)getActivity()).setSelectedNoteId("-1");
                            refreshList();
                        }
                    };


                    SYMSinglechoiceDialog d = new SYMSinglechoiceDialog();
                    d.setData(getString(R.string.sort_by), mSortList, (byte) mCurrentSort, onItemSelectedListener);
                    d.show(getActivity().getFragmentManager(), "Sort");

                }
                break;

                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats id as a position in the search adapter and returns the matching note's _id for a type
     * 5 hit; with no search adapter, another type or any exception (including a missing note) it
     * returns id cast to int.
     */
    private int getRealItemID(long id) {
        SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false, false);

        try {

            if (mSearchAdapter != null) {
                ObjectRef item = mSearchAdapter.getItem((int) id);
                if (item.ObjectType == 5) {

                    Note tsk = Note.getNoteForNoteID(db, item.ObjectID);
                    return tsk._id;
                }
            }

        } catch (Exception ex) {
        }


        return (int) id;
    }

    @Override
    public void dispatchKeyEvent(int keyCode) {

        super.dispatchKeyEvent(keyCode);

        // The hardware search key toggles search mode after the inherited handling.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {

            toggleSearch();
        }
    }

    /**
     * Stores the note id to highlight and redraws the list; without an adapter the highlight is
     * reset to -1.
     */
    public void selectNoteID(long mLastOpenNoteID) {
        mHighLightNote = -1;
        if (mAdapter != null) {
            mHighLightNote = mLastOpenNoteID;
            mAdapter.notifyDataSetChanged();
        }
    }

    public void doSort() {
        showDialog(DLG_SORT_NOTES);
    }

    /**
     * Exceptions from setSelection are ignored.
     */
    public void scrollTo(final int pos) {
        try {
            mNotesListView.setSelection(pos);
        } catch (Exception ex) {
        }
    }


    /**
     * Saves the chosen folder id in RuntimeSettings (null means all folders), resets the static
     * scroll state so the new list starts at the top, updates the sync bar and title, then
     * rebuilds the list.
     */
    @Override
    public void setChosenFolder(Folder mSelectedFolder) {
        ((SYMNotesViewActivity)getActivity()).setSelectedNoteId("-1");

        SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
        mCurrentFolder = mSelectedFolder;

        RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getActivity());
        rts.CurrentNotesFolder = mSelectedFolder != null ? mSelectedFolder.FolderID : null;
        RuntimeSettings.saveSettings(db, rts);


        mCurrentFirstVisibleItem = 0;
        mSelection = -1;
        mSelectionOffset = 0;

        // tell the status bar updater what happened
        Folder noteFolder = Folder.getFolderForFolderID(BaseServiceProvider.getAppDatabase(), rts.CurrentNotesFolder);
        updateSyncBarLogic(noteFolder, mSBUpdater);

        updateFolderName();
        refreshList();
    }


    /**
     * Opens the detail fragment for a note by its NoteID string and records that id as the host's
     * selected note. In single pane a visible detail view is hidden first and the change is pushed
     * on both back stacks; in dual pane the pane is replaced in place.
     */
    private void showNoteDetail(String noteId) {

        // Saves the current search text so reopening the list can restore the search bar.
        mSearchQuery = getPrefix();
        Fragment detFrame = getActivity().getSupportFragmentManager().findFragmentById(R.id.mainPane);
        if (detFrame != null && detFrame.getClass().equals(SYMNoteDetailFragment.class)) {
            View mainDetailView = getActivity().findViewById(R.id.mainPane).findViewById(R.id.mainNotesDetailsView);
            if (mainDetailView != null && !((SYMNotesViewActivity) getActivity()).isDualPane) {
                mainDetailView.setVisibility(View.INVISIBLE);
            }


        }

        SYMNoteDetailFragment editFragment = new SYMNoteDetailFragment();
        Bundle argument = new Bundle();
        argument.putString("windroid.extra.OBJECT_ID", noteId);
        ((SYMNotesViewActivity)getActivity()).setSelectedNoteId(noteId);
        editFragment.setArguments(argument);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();


        transaction.replace(R.id.mainPane, editFragment, "SYMNOTEDETAIL");
        if (!((SYMBaseHostActivity) getActivity()).isDualPane) {
            ((SYMNotesViewActivity) getActivity()).addToBackStack(editFragment);
            transaction.addToBackStack(null);
            ((SYMNotesViewActivity) getActivity()).showNotesDetailView();
            ((SYMNotesViewActivity) getActivity()).setCurrentVisisbleView("Details");
        }
        try {
            // Exceptions from commit are ignored; FragmentTransaction.commit throws once the
            // activity state has been saved.
            transaction.commit();
        } catch (Exception e) {
        }


    }

    /**
     * Same flow keyed by row _id: a found note is passed by its NoteID and becomes the selected
     * note; otherwise the raw id goes in as ITEM_ID and the selection becomes "-1", which lets the
     * dual-pane auto-open run again on the next build.
     */
    private void showNoteDetail(long itemid) {

        mSearchQuery = getPrefix();

        Fragment detFrame = getActivity().getSupportFragmentManager().findFragmentById(R.id.mainPane);
        if (detFrame != null && detFrame.getClass().equals(SYMNoteDetailFragment.class)) {
            View mainDetailView = getActivity().findViewById(R.id.mainPane).findViewById(R.id.mainNotesDetailsView);
            if (mainDetailView != null && !((SYMNotesViewActivity) getActivity()).isDualPane) {
                mainDetailView.setVisibility(View.INVISIBLE);
            }


        }
        SYMNoteDetailFragment editFragment = new SYMNoteDetailFragment();
        Bundle argument = new Bundle();
        SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), true);
        Note note = Note.getNoteForID(db, itemid);
        if (note != null) {
            argument.putString("windroid.extra.OBJECT_ID", note.NoteID);
        } else
            argument.putLong("windroid.extra.ITEM_ID", itemid);

        ((SYMNotesViewActivity)getActivity()).setSelectedNoteId(note == null ? "-1" : note.NoteID);

        editFragment.setArguments(argument);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.mainPane, editFragment, "SYMNOTEDETAIL");

        if (!((SYMBaseHostActivity) getActivity()).isDualPane) {
            ((SYMNotesViewActivity) getActivity()).addToBackStack(editFragment);
            transaction.addToBackStack(null);
            ((SYMNotesViewActivity) getActivity()).showNotesDetailView();
            ((SYMNotesViewActivity) getActivity()).setCurrentVisisbleView("Details");
        }
        try {
            transaction.commit();
        } catch (Exception e) {
        }


    }


    /**
     * Enables or disables taps on the list.
     */
    @Override
    protected void enableList(boolean bEnable) {
        if (mNotesListView != null) {
            mNotesListView.setEnabled(bEnable);
        }
    }

    /**
     * Shows the current folder's name as the header title, or the "All" string when no folder is
     * chosen or it has no name.
     */
    private void updateFolderName() {


        String folderName = null;

        if (mCurrentFolder != null)
            folderName = mCurrentFolder.Name;


        if (folderName == null)
            folderName = getString(R.string.All);

        setHeaderTitle(folderName);
    }

    /**
     * Opens the category picker with the current ids; on confirm the dialog passes back the new
     * comma-separated ids as a String, which are saved, the selection is cleared, the list rebuilt
     * and task widgets updated.
     */
    private void showCategoryFilterDialog() {


        SYMCustomDialogFragment.SYMOnActionListener onActionListener = new SYMCustomDialogFragment.SYMOnActionListener() {
            @Override
            public void onConfirmed(Object dialog) {

                if (dialog instanceof String) {
                    mAppliedCategoriesFilters = (String) dialog;
                    updateNoteCategoryFilter(mAppliedCategoriesFilters);

                    ((SYMNotesViewActivity)getActivity()).setSelectedNoteId("-1");

                    refreshList();
                    RefreshManager.forceTaskWidgetUpdates();
                }
            }

            @Override
            public void onCancelled(Object dialog) {

            }
        };


        SYMCategoriesDialog dialog = new SYMCategoriesDialog();
        dialog.setData(getString(R.string.categories), mAppliedCategoriesFilters, onActionListener);
        dialog.show(getActivity().getFragmentManager(), "CategoryFilterDialog");


    }

    /**
     * Rebuilds the filter chips from the comma-separated category ids; ids that are not integers
     * or not known to CategoryManager are skipped, and the chip row is shown only when at least
     * one chip remains.
     */
    private void updateAppliedFiltersView() {

        mSearchResultsLayout.setVisibility(View.GONE);

        if (mAppliedFilters == null) {
            mAppliedFilters = new ArrayList<>();
        }
        mAppliedFilters.clear();

        // check if categories are present
        if (mAppliedCategoriesFilters != null && mAppliedCategoriesFilters.trim().length() > 0) {

            String[] scats = mAppliedCategoriesFilters.trim().split(",");

            if (scats != null && scats.length > 0) {

                for (String id : scats) {
                    if (id != null && id.trim().length() > 0) {
                        try {
                            CategoryInfo cat = CategoryManager.getCategory(Integer.parseInt(id.trim()));
                            if (cat != null) {
                                mAppliedFilters.add(cat);
                            }

                        } catch (Exception ex) {
                        }
                    }
                }
            }
        }

        mAppliedFiltersAdapter.updateFilters(mAppliedFilters);
        mAppliedFiltersLayout.setVisibility(mAppliedFilters.size() > 0 ? View.VISIBLE : View.GONE);

    }

    /**
     * Removes one category id from the applied filter, saves it, clears the selection, rebuilds
     * the list and updates widgets. For example "3,13,7" with tag "3" becomes ",13,7"; the
     * leftover leading comma yields a blank entry that getFilterSettings skips.
     */
    public void clearAppliedFilter(Object filterToClear) {
        if (filterToClear != null && filterToClear instanceof String) {
            String clearCategoryTag = (String) filterToClear;
            if (mAppliedCategoriesFilters != null) {
                // Only the whole id entry is removed, so a longer id that contains the tag stays.
                mAppliedCategoriesFilters = mAppliedCategoriesFilters.replaceAll("(^|,)" + clearCategoryTag + "(?=,|$)", "$1");
            }
            updateNoteCategoryFilter(mAppliedCategoriesFilters);
            ((SYMNotesViewActivity)getActivity()).setSelectedNoteId("-1");
            refreshList();
            RefreshManager.forceTaskWidgetUpdates();

        }
    }

    /**
     * Updates the in-memory settings first, so the new filter applies even if saving to the
     * database throws, which is ignored.
     */
    private void updateNoteCategoryFilter(String appliedCategories) {
        RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getActivity());
        rts.NotesFilterCategories = appliedCategories;

        SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), true);
        try {
            RuntimeSettings.saveSettings(db, rts);
        } catch (Exception ex) {
        }

    }

    protected void toggleSearch() {
        if (bSearchMode) {
            hideSearchBar();
        } else {

            invokeSearchBar(null);
        }
    }


    /**
     * Resets search state before refreshList so the rebuild takes the normal-list branch; it then
     * restores the normal toolbar, filter chips and compose button and unlocks the drawer.
     */
    protected void hideSearchBar() {

        ((SYMBaseHostActivity) getActivity()).unlockMainNavDrawer();
        bSearchMode = false;
        mSearchQuery = "";
        final SearchView searchView = (SearchView) mMainView.findViewById(R.id.searchView);
        if(searchView!=null){
            searchView.setQuery("",false);
        }
        mSearchHistoryListview.setVisibility(View.GONE);

        clearSearchViewFocus();
        updateAppliedFiltersView();
        mSearchResultsLayout.setVisibility(View.GONE);
        View headerView = mMainView.findViewById(R.id.sym_toolbar);
        headerView.setVisibility(View.VISIBLE);

        View view = mMainView.findViewById(R.id.sym_toolbar_search);
        view.setVisibility(View.GONE);

        refreshList();

        showFloatCompose(true);
    }


    /**
     * Enters search mode: locks the drawer, clears the selected note, hides compose and chips,
     * swaps in the search toolbar and wires the SearchView. A null argument keeps whatever query
     * is already in the view. The listeners and a new history adapter are installed on each call,
     * replacing earlier ones.
     */
    protected void invokeSearchBar(String string) {

        bSearchMode = true;
        ((SYMBaseHostActivity) getActivity()).lockMainNavDrawer();
        ((SYMNotesViewActivity)getActivity()).setSelectedNoteId("-1");
        showFloatCompose(false);

        mAppliedFiltersLayout.setVisibility(View.GONE);

        View headerView = mMainView.findViewById(R.id.sym_toolbar);
        headerView.setVisibility(View.INVISIBLE);

        View view = mMainView.findViewById(R.id.sym_toolbar_search);
        view.setVisibility(View.VISIBLE);

        final SearchView searchView = (SearchView) view.findViewById(R.id.searchView);
        if (searchView != null) {

            final SearchView.SearchAutoComplete theTextArea = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
            // Text colour comes from the theme attribute, falling back to the dark grey colour.
            theTextArea.setTextColor(UIHelpers.getThemedColor(getActivity(), R.attr.SymTaskLabelsColor, getResources().getColor(R.color.sym_darl_grey)));

            if (string != null) {
                searchView.setQuery(string, false);
            }

            String queryText =  searchView.getQuery().toString();
            // History suggestions are shown only when the trimmed query has more than two
            // characters.
            if(queryText!=null && queryText.trim().length()>2){
                mSearchHistoryListview.setVisibility(View.VISIBLE);
            }
            else{
                mSearchHistoryListview.setVisibility(View.GONE);
            }
            searchView.onActionViewExpanded();
            searchView.requestFocus();
            // Gaining focus shows the history (same length rule) and the keyboard; losing it hides
            // both.
            searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if(hasFocus){
                        if(mSearchHistoryListview.getVisibility() != View.VISIBLE) {
                            String queryText =  searchView.getQuery().toString();
                            if (queryText != null && queryText.trim().length() > 2) {
                                mSearchHistoryListview.setVisibility(View.VISIBLE);
                            }
                        }
                        SYMUtils.showInputMethod(getActivity(), view.findFocus());
                    }
                    else{
                        mSearchHistoryListview.setVisibility(View.GONE);
                        SYMUtils.hideInputMethod(getActivity(), searchView);
                    }
                }
            });

            final SYMSearchHistoryadapter msearchHistoryAdapter = new SYMSearchHistoryadapter(getActivity(), (byte) 3);
            mSearchHistoryListview.setAdapter(msearchHistoryAdapter);
            mSearchHistoryListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    mSearchHistoryListview.setVisibility(View.GONE);

                    // Column 1 of the history cursor is the query text; it is placed in the box
                    // without submitting, so no server search starts.
                    Cursor cursor = (Cursor) msearchHistoryAdapter.getItem(position);
                    if (cursor != null) {
                        String selectedItem = cursor.getString(1);
                        searchView.setQuery(selectedItem, false);
                    }
                }
            });


            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {


                @Override
                public boolean onQueryTextSubmit(String query) {

                    // Submits are ignored while a local SearchTask runs. A new query is added to
                    // the saved history, evicting the oldest key once there are more than nine, so
                    // at most ten remain; for example with ten entries the first key is removed
                    // and the new one added, keeping ten. A server search then starts for the
                    // query.
                    if (!isLocalSearchRunning) {
                        mSearchHistoryListview.setVisibility(View.GONE);

                        mHistoryStack = SYMUtils.getNoteSearchHistory(getActivity());
                        if(mHistoryStack == null) {
                            mHistoryStack = new LinkedHashMap<>();
                        }

                        // add new queries, dropping the oldest once the history is full
                        if(!mHistoryStack.containsKey(query) ) {

                            if(mHistoryStack.size() > 9) {
                                ArrayList<String> valuesList = new ArrayList<String>(mHistoryStack.keySet());
                                if(valuesList.size() > 0) {
                                    mHistoryStack.remove(valuesList.get(0));
                                }

                            }

                            mHistoryStack.put(query, Calendar.getInstance().getTimeInMillis());
                            SYMUtils.saveNoteSearchHistory(getActivity(), mHistoryStack);
                            msearchHistoryAdapter.createCursorlist();
                        }

                        if (searchView != null) {
                        }
                        mSearchQuery = query;
                        new ServerSearchTask(SYMNotesListFragment.this).execute(query);
                    }
                    // Returning false leaves the SearchView's default submit handling in place.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {

                    // Builds history suggestions for the typed text: history keys starting with
                    // it, or when none match, the typed text followed by the whole history. For
                    // example with history "meeting", "memo", "budget", typing "me" suggests
                    // "meeting" and "memo", while "xy" suggests "xy" then all three.
                    if(newText!=null){
                        LinkedHashMap<String, Long> histTreeMap = SYMUtils.getNoteSearchHistory(getActivity());
                        LinkedHashMap<String,Long> newListToSearch =  new LinkedHashMap<String,Long>();
                        if(histTreeMap!=null && histTreeMap.size() > 0){

                            Iterator<String> it = histTreeMap.keySet().iterator();

                            try {
                                while (it.hasNext()) {
                                    String key = it.next();
                                    if(key!=null && key.trim().startsWith(newText.trim())) {
                                        newListToSearch.put(key, Calendar.getInstance().getTimeInMillis());
                                    }
                                }
                            }catch (Exception ex){}

                            if(newListToSearch.size() > 0) {
                                msearchHistoryAdapter.updateCursorlist(newListToSearch);
                            }
                            else{
                                LinkedHashMap<String, Long> newList = new LinkedHashMap<>();
                                if(newText.trim().length()>0) {
                                    newList.put(newText.trim(), Calendar.getInstance().getTimeInMillis());
                                }

                                newList.putAll(histTreeMap);
                                msearchHistoryAdapter.updateCursorlist(newList);

                            }
                        }
                        else{
                            LinkedHashMap<String, Long> newList = new LinkedHashMap<>();
                            if(newText.trim().length()>0) {
                                newList.put(newText.trim(), Calendar.getInstance().getTimeInMillis());
                            }
                            msearchHistoryAdapter.updateCursorlist(newList);
                        }
                    }

                    if(mSearchHistoryListview.getVisibility()!=View.VISIBLE) {
                        mSearchHistoryListview.setVisibility(View.VISIBLE);
                    }
                    // A local search starts only once the trimmed text is longer than three
                    // characters, that is from the fourth character.
                    if(newText!=null && newText.trim().length()>3) {
                        new SearchTask(SYMNotesListFragment.this).execute();
                    }
                    return false;
                }
            });


        }
        // Cancel clears the query, then either closes an open action sheet in the details pane
        // (staying in search mode) or clears the selection and leaves search mode.
        ImageButton cancelSearchViewBtn = (ImageButton) view.findViewById(R.id.cancelsearchview);
        if (cancelSearchViewBtn != null) {
            cancelSearchViewBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (searchView != null) {

                        mSearchQuery = "";
                        searchView.setQuery("", false);
                    }

                    if (((SYMNotesViewActivity) getActivity()).isActionSheetVisisbleInDetailsPane()) {
                        ((SYMNotesViewActivity) getActivity()).dismissActionVisibleinDetailsPane();
                    } else {
                        ((SYMNotesViewActivity)getActivity()).setSelectedNoteId("-1");
                        hideSearchBar();
                    }
                }
            });
        }

    }

    /**
     * Drops focus from the SearchView only in search mode, which in turn hides history and
     * keyboard through the focus listener.
     */
    private void clearSearchViewFocus() {
        if (bSearchMode) {
            SearchView searchView = (SearchView) mMainView.findViewById(R.id.searchView);
            if (searchView != null) {
                searchView.clearFocus();
            }
        }
    }

    /**
     * In search mode shows the result count from the search adapter; with zero hits the "no
     * results" text is shown, the count is hidden and the whole bar stays visible only if a search
     * adapter exists. Outside search mode the filter chips are shown instead.
     */
    private void updateSearchResultsCountView() {

        if (bSearchMode == false) {
            updateAppliedFiltersView();
        } else {
            mAppliedFiltersLayout.setVisibility(View.GONE);
            mSearchResultsLayout.setVisibility(View.VISIBLE);

            int searchResultsCount = 0;
            if (mSearchAdapter != null) {
                searchResultsCount = mSearchAdapter.getCount();
            }
            SYMRobotoTextView countTV = (SYMRobotoTextView) mSearchResultsLayout.findViewById(R.id.searchResultsCountTV);
            if (countTV != null) {
                countTV.setText(Integer.toString(searchResultsCount));
            }
            SYMRobotoTextView resultTV = (SYMRobotoTextView) mSearchResultsLayout.findViewById(R.id.searchResultsTV);
            if (resultTV != null) {
                if (searchResultsCount <= 0) {
                    resultTV.setText(getResources().getString(R.string.no_results_found));
                    mSearchResultsLayout.setVisibility( mSearchAdapter != null ? View.VISIBLE : View.GONE);
                    countTV.setVisibility(View.GONE);
                } else {
                    resultTV.setText(getResources().getString(R.string.Results));
                    countTV.setVisibility( View.VISIBLE);
                }
            }

        }

    }

    /**
     * Public entry that opens a note by its NoteID string.
     */
    public void loadTaskDetailForId(String noteId) {
        showNoteDetail(noteId);
    }

    /**
     * Returns the NoteID of the first row of whichever list is active, or "-1" when the list is
     * empty or the note cannot be found. Cursor rows are checked by looking up their NoteID
     * column; search hits count only when of object type 5.
     */
    public String getFirstNoteIdFromActiveList() {
        String retVal = "-1";

        SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
        if (mAdapter != null && mAdapter.getCount() > 0 && bSearchMode == false) {
            long itemId = -1;
            Object firstItem = mAdapter.getItem(0);
            if(firstItem != null && firstItem instanceof Cursor){
                String noteId = ((Cursor) firstItem).getString(5);
                Note nt = Note.getNoteForNoteID(db, noteId);
                if (nt != null) {
                    retVal = nt.NoteID;
                }
            }else {
                itemId = mAdapter.getItemId(0);
                Note nt = Note.getNoteForID(db, itemId);
                if (nt != null) {
                    retVal = nt.NoteID;
                }
            }
        } else if (mSearchAdapter != null && mSearchAdapter.getCount() > 0 && bSearchMode == true) {
            ObjectRef item = mSearchAdapter.getItem(0);
            if (item.ObjectType == 5) {

                Note tsk = Note.getNoteForNoteID(db, item.ObjectID);
                if (tsk != null) {
                    retVal = tsk.NoteID;
                } else {
                    retVal = "-1";
                }
            }

        }

        return retVal;
    }

    /**
     * Builds the search-hit adapter with display options from the host activity's account settings
     * and installs it with a swipe-to-delete listener like the normal list's.
     */
    private void initSearchAdapter(ArrayList<ObjectRef> output) {
        mSearchAdapter = new ItemArrayAdapter(getActivity(), 0, output, ((BaseActivity) getActivity()).mAccountParams.isShowEmailSummary(), false, false, ((BaseActivity) getActivity()).mAccountParams.isHighlightSender(), ((BaseActivity) getActivity()).mAccountParams.getHighlightUnread(),mNotesListView);
        mSearchAdapter.setParentFragment(this);
        mNotesListView.setAdapter(mSearchAdapter);

        SwipeToDismissTouchListener<ItemArrayAdapter> swipeToDismissTouchListener = new SwipeToDismissTouchListener<>(mSearchAdapter, new SwipeToDismissTouchListener.DismissCallbacks<ItemArrayAdapter>() {
            @Override
            public boolean canDismiss(int position) {
                return true;
            }

            @Override
            public void onPendingDismiss(ItemArrayAdapter recyclerView, int position) {
            }

            @Override
            public void onDismiss(ItemArrayAdapter view, int position, int direction) {
                if (refreshLayout != null) {
                    refreshLayout.setEnabled(true);
                }

                if (direction != 0) {

                    // A swiped hit is mapped to its note's row _id; when the hit is not a type 5
                    // note or the note is missing, mCurrentNoteID stays -1 and delNoteAfterConfirm
                    // shows nothing.
                    clearSearchViewFocus();
                    mCurrentNoteID = -1;
                    if (mSearchAdapter != null) {
                        ObjectRef obj = mSearchAdapter.getItem(position);
                        SQLiteDatabase db = BaseServiceProvider.getAppDatabase();

                        if (obj.ObjectType == 5) {

                            Note nt = Note.getNoteForNoteID(db, obj.ObjectID);
                            if (nt != null) {
                                mCurrentNoteID =nt._id;
                            }
                        }

                        delNoteAfterConfirm();
                    }
                }

            }

            @Override
            public void onSwipeStarted(View view, int position, int direction) {
                if (refreshLayout != null) {
                    refreshLayout.setEnabled(false);
                }
                if (direction != 0) {

                    if (mSearchAdapter != null && view != null) {
                        mSearchAdapter.updateSwipableView(view, direction);
                    }
                }

            }

            @Override
            public void onSwipeCanceled() {

            }
        });

        swipeToDismissTouchListener.setParent(this);
        swipeToDismissTouchListener.setDismissDelay(500L);

        mNotesListView.setOnTouchListener(swipeToDismissTouchListener);
    }

    /**
     * Asynchronous counterpart of refreshList: normal mode starts a NoteListLoaderAsync unless one
     * is already running, while search mode builds the hit list at once. Click and scroll
     * listeners are installed immediately, before the loader delivers its cursor.
     */
    private void refreshListAsync() {

        updateHeaderMenus();

        cleanupCursor();

        if (!bSearchMode) {

            // A running loader is not restarted, so a second call during a load keeps the first
            // load's filters.
            if(!mListIsRefreshing) {
                NoteListLoaderAsync noteListLoaderAsync = new NoteListLoaderAsync();
                noteListLoaderAsync.execute("");
            }

        } else {

            String sPrefix = mSearchQuery;
            ArrayList<ObjectRef> objs = new ArrayList<>();
            ArrayList<ObjectRef> objeml = BlobDBHelper.searchFor(sPrefix, 5, 100);
            objs.addAll(objeml);

            initSearchAdapter(objs);
            if (((SYMNotesViewActivity) getActivity()).isDualPane) {

                if (mSearchAdapter.getCount() > 0) {
                    ObjectRef item = mSearchAdapter.getItem(0);
                    SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
                    if (item.ObjectType == 5) {

                        Note tsk = Note.getNoteForNoteID(db, item.ObjectID);
                        if (tsk != null) {
                            if (((SYMNotesViewActivity)getActivity()).getSelectedNoteId().equals("-1")) {
                                showNoteDetail(tsk._id);
                            }
                        } else {
                            showNoteDetail(-1);
                        }
                    }

                }
            }
        }


        // Same click handling as in refreshList: stores selection and pixel offset, then opens the
        // note by row id or NoteID string in normal mode, or by hit ObjectID in search mode.
        AdapterView.OnItemClickListener clicklistener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long itemid) {
                mSelection = pos;
                mItemHeight = view.getHeight();
                int nOffs = 0;
                if (mCurrentFirstVisibleItem < mSelection && mCurrentFirstVisibleItem >= 0 && mItemHeight > 0) {
                    nOffs = (mSelection - mCurrentFirstVisibleItem) * mItemHeight;
                }
                mSelectionOffset = nOffs;
                if (mAdapter != null && bSearchMode == false) {
                    Object testVar = mAdapter.getItem(pos);
                    if (testVar instanceof Cursor) {

                        String id = ((Cursor) testVar).getString(5);
                        long lNoteId = -1;
                        try{
                            lNoteId = Long.parseLong(id);
                        }catch(Exception e){}

                        if (lNoteId != -1)
                            showNoteDetail(itemid);
                        else
                            showNoteDetail(id);

                    } else {
                        showNoteDetail(itemid);
                    }
                } else if (mSearchAdapter != null && bSearchMode == true) {

                    ObjectRef item = mSearchAdapter.getItem(pos);
                    SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
                    if (item.ObjectType == 5) {

                        Note tsk = Note.getNoteForNoteID(db, item.ObjectID);
                        if (tsk != null) {
                            showNoteDetail(tsk._id);
                        }
                    }

                }


                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                if (mSearchAdapter != null) {
                    mSearchAdapter.notifyDataSetChanged();
                }
            }
        };

        mNotesListView.setOnItemClickListener(clicklistener);
        // Pull-to-refresh is enabled only while the first row is at the top.
        mNotesListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                mCurrentFirstVisibleItem = firstVisibleItem;
                if (firstVisibleItem == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });

    }

    /**
     * Loads the note cursor off the UI thread. onPreExecute computes filters and shows the loading
     * view on the UI thread, doInBackground runs the provider query, and onPostExecute installs
     * the adapter and listeners; each execution needs a new instance because sFilter is
     * accumulated per instance.
     */
    private class NoteListLoaderAsync extends AsyncTask<String, Boolean, Boolean> {
        String[] projection;
        StringWrapper FilterDesc = new StringWrapper(null);
        StringWrapper FilterFolderStr = new StringWrapper(null);
        StringWrapper FilterCats = new StringWrapper(null);
        StringWrapper SortString = new StringWrapper(null);

        Cursor cursor = null;
        String sFilter = "";

        @Override
        protected void onPreExecute() {
            mListIsRefreshing=true;
            showHideLoaderView(false);
            // In dual pane with nothing in the main pane, an empty detail view is shown while
            // loading.
            if(((SYMNotesViewActivity)getActivity()).isDualPane){
                SYMBaseFragment currMainFrag = (SYMBaseFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.mainPane);
                if(currMainFrag==null){
                    showNoteDetail(-1);
                }
            }
            projection = new String[]{"_id", "Title", "Body", "LastUpdate", "CatIDs", "NoteID"};

            getFilterSettings(FilterDesc, FilterFolderStr, FilterCats, SortString, PolicyManager.polDeviceEncryptionRequired());
            RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getActivity());
            mCurrentSort = rts.NotesSortMode;
            mAppliedCategoriesFilters = rts.NotesFilterCategories;
            mFilterDesc = FilterDesc.Value;
            mFilterFolderStr = FilterFolderStr.Value;
            mCatFilterStr = FilterCats.Value;
            mSortStr = SortString.Value;


            // Builds the same " and ..." filter suffix as refreshList from the fragment fields
            // just set.
            if (!StoopidHelpers.isNullOrEmpty(mCatFilterStr)) {
                sFilter += (" and " + mCatFilterStr);
            }
            if (!StoopidHelpers.isNullOrEmpty(mFilterFolderStr)) {
                sFilter += (" and " + mFilterFolderStr);
            }

        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                cursor = StoopidHelpers.doPlatformQuery(getActivity(), NoteColumns.CONTENT_URI, projection, "(Direction=? OR Operation=?)" + sFilter, new String[]{"1", "1"}, mSortStr);

            } finally {
                // Database cleanup runs whether or not the query throws.
                BaseServiceProvider.cleanupDatabases();
            }
            return true;

        }

        @Override
        protected void onPostExecute(Boolean result) {



            // Nothing is installed when the fragment was flagged cancelled or the query gave no
            // cursor.
            if (!mloadingTaskCancelled && cursor!=null) {
                mAdapter = new SYMSwipableNotesListAdapter(getActivity(), SYMNotesListFragment.this, R.layout.noterow, cursor, new String[]{"Title", "Body", "LastUpdate", "CatIDs"}, new int[]{R.id.Subject, R.id.Subject, R.id.DueDate, R.id.categoryView},mNotesListView);

                mAdapter.setStringConversionColumn(1);


                mNotesListView.setAdapter(mAdapter);

                // Same swipe-to-delete wiring as in refreshList.
                SwipeToDismissTouchListener<SYMSwipableNotesListAdapter> touchListener = new SwipeToDismissTouchListener<>(mAdapter, new SwipeToDismissTouchListener.DismissCallbacks<SYMSwipableNotesListAdapter>() {
                    @Override
                    public boolean canDismiss(int position) {
                        return true;
                    }

                    @Override
                    public void onPendingDismiss(SYMSwipableNotesListAdapter recyclerView, int position) {
                    }


                    @Override
                    public void onDismiss(SYMSwipableNotesListAdapter view, int position, int direction) {

                        if (refreshLayout != null) {
                            refreshLayout.setEnabled(true);
                        }
                        if (direction != 0) {

                            clearSearchViewFocus();
                            mCurrentNoteID = -1;
                            if (mAdapter != null) {
                                mCurrentNoteID = (int) mAdapter.getItemId(position);
                            }

                            delNoteAfterConfirm();
                        }

                    }

                    @Override
                    public void onSwipeStarted(View view, int position, int direction) {
                        if (refreshLayout != null) {
                            refreshLayout.setEnabled(false);
                        }
                        if (direction != 0) {
                            if (mAdapter != null && view != null) {
                                mAdapter.updateSwipableView(view, direction);
                            }
                        }

                    }

                    @Override
                    public void onSwipeCanceled() {

                        if (refreshLayout != null) {
                            refreshLayout.setEnabled(true);
                        }
                    }
                });
                touchListener.setParent(SYMNotesListFragment.this);
                touchListener.setDismissDelay(500L);

                mNotesListView.setOnTouchListener(touchListener);


                // Dual-pane auto-open of the first note, only when nothing is selected; no note
                // found resets the detail pane.
                if (((SYMBaseHostActivity) getActivity()).isDualPane) {

                    long itemId = -1;

                    if (mAdapter.getCount() > 0) {
                        itemId = mAdapter.getItemId(0);
                    }

                    SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
                    Note nt = Note.getNoteForID(db, itemId);
                    if (nt != null) {

                        if (((SYMNotesViewActivity)getActivity()).getSelectedNoteId().equals("-1")) {
                            showNoteDetail(nt._id);
                        }

                    } else {
                        showNoteDetail(-1);

                    }
                }

                if (cursor != null && cursor.getCount() > 0) {
                    if (mSelection >= 0 && mSelection < cursor.getCount()) {
                        mNotesListView.setSelectionFromTop(mSelection, mSelectionOffset);
                    }
                }

                clearSearchViewFocus();
                if (bSearchMode == true) {
                    invokeSearchBar(mSearchQuery);
                    updateSearchResultsCountView();
                } else {
                    final SearchView searchView = (SearchView) mMainView.findViewById(R.id.searchView);
                    if (searchView != null) {
                        searchView.clearFocus();
                        SYMUtils.hideInputMethod(getActivity(), searchView);
                    }

                    updateAppliedFiltersView();
                }

            }
            // Cleared in every case, so the next refreshListAsync may start a new loader and the
            // content becomes visible again.
            mListIsRefreshing=false;
            showHideLoaderView(true);


        }


    }

    /**
     * With show true the loading view is hidden and the compose button, result header and content
     * are shown; with false the reverse. The compose button is made visible here without the
     * lite-mode check done in showFloatCompose.
     */
    private void showHideLoaderView(boolean show) {
        if (show) {
            mMainView.findViewById(R.id.loadingView).setVisibility(View.GONE);
            mMainView.findViewById(R.id.floatCompose).setVisibility(View.VISIBLE);
            mMainView.findViewById(R.id.listResultHeader).setVisibility(View.VISIBLE);
            mMainView.findViewById(R.id.content_frame).setVisibility(View.VISIBLE);
        } else {
            mMainView.findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
            mMainView.findViewById(R.id.floatCompose).setVisibility(View.GONE);
            mMainView.findViewById(R.id.listResultHeader).setVisibility(View.GONE);
            mMainView.findViewById(R.id.content_frame).setVisibility(View.GONE);
        }
    }

    /**
     * Runs a server-side search under a modal progress dialog, then lists the local blob-search
     * hits for the same query. The constructor drops mAdapter so the normal list adapter is not
     * used while searching.
     */
    class ServerSearchTask extends AsyncTask<String, Void, Object> {

        ProgressDialog progressDialog = null;

        private SYMNotesListFragment mBaseFragment = null;

        public ServerSearchTask(SYMNotesListFragment baseFragment) {

            mBaseFragment = baseFragment;
            mAdapter= null;

        }

        @Override
        protected void onPreExecute() {
            isServerSearchRunning = true;
            progressDialog = ProgressDialog.show(getActivity(), getActivity().getString(R.string.please_wait), getString(R.string.performing_search_on_localdb), true);
        }

        @Override
        protected void onPostExecute(Object result) {

            // The dialog is dismissed and databases cleaned before results are applied.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            BaseServiceProvider.cleanupDatabases();

            // Results are applied only if still in search mode; a null result (no provider) leaves
            // the list as it is.
            if (bSearchMode == true) {
                if (result instanceof ArrayList) {

                    ArrayList<ObjectRef> output = (ArrayList<ObjectRef>) result;
                    if (output == null) {
                        output = new ArrayList<ObjectRef>();
                    }
                    // An existing search adapter is refilled in place; otherwise a new one is
                    // built and installed.
                    if (mSearchAdapter != null) {
                        mSearchAdapter.clear();
                        mSearchAdapter.addAll(output);
                        mSearchAdapter.notifyDataSetChanged();
                    } else {
                        initSearchAdapter(output);
                    }

                    // In dual pane an empty result resets the detail pane, and a first hit of
                    // object type 4 with a found note is opened.
                    if (((SYMNotesViewActivity) getActivity()).isDualPane) {

                        if (mSearchAdapter.getCount() > 0) {
                            SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
                            ObjectRef item = mSearchAdapter.getItem(0);
                            if (item.ObjectType == 4) {

                                Note tsk = Note.getNoteForNoteID(db, item.ObjectID);
                                if (tsk != null) {
                                    showNoteDetail(tsk._id);
                                }
                            }

                        } else {
                            showNoteDetail(-1);
                        }
                    }

                    updateSearchResultsCountView();
                }
                isServerSearchRunning = false;
            }
        }

        /**
         * Returns the saved history code, which is passed to the provider's searchMessages.
         */
        private int getSearchHistorySelection(){

            RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getActivity());

            return rts.CurrentSearchHistoryCode;
        }
        @Override
        protected Object doInBackground(String... params) {
            // Waits here until any running local SearchTask has cleared isLocalSearchRunning.
            while(isLocalSearchRunning){

            }
            // With no provider for the account key the task returns null.
            BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail");
            if (bsp == null) {
                return null;
            }
            if (bsp != null) {
                RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getActivity());

                // Searches within the currently chosen notes folder; errors go into a
                // StringBuilder that is not read afterwards.
                bsp.searchMessages(params[0], rts.CurrentNotesFolder, false,getSearchHistorySelection(), new StringBuilder());
            }

            if (bsp != null) {
                bsp.releaseConnection();
                BaseServiceProvider.cleanupDatabases();

            }

            // The returned hits come from the same local blob search used by SearchTask.
            ArrayList<ObjectRef> res = new ArrayList<>();
            ArrayList<ObjectRef> objeml = BlobDBHelper.searchFor(params[0], 5, 100);
            res.addAll(objeml);
            return res;
        }
    }

    /**
     * Local search started as the user types; it clears mAdapter when created and sets
     * isLocalSearchRunning for its whole run.
     */
    class SearchTask extends AsyncTask<Void, Void, Object> {

        private SYMNotesListFragment mBaseFragment = null;

        public SearchTask(SYMNotesListFragment baseFragment) {
            mAdapter = null;
            mBaseFragment = baseFragment;


        }

        @Override
        protected void onPreExecute() {
            isLocalSearchRunning = true;
        }

        @Override
        protected Object doInBackground(Void... v) {

            // Reads the current SearchView text through getPrefix and stores it as mSearchQuery
            // before searching.
            String sPrefix = mBaseFragment.getPrefix();
            mSearchQuery = sPrefix;
            ArrayList<ObjectRef> objs = new ArrayList<>();
            ArrayList<ObjectRef> objeml = BlobDBHelper.searchFor(sPrefix, 5, 100);
            objs.addAll(objeml);
            return objs;
        }

        @Override
        protected void onPostExecute(Object result) {

            // If search mode ended while running, the result is discarded and only the flag is
            // cleared.
            if (bSearchMode == false) {
                isLocalSearchRunning = false;
                return;
            }
            if (result instanceof ArrayList) {

                ArrayList<ObjectRef> output = (ArrayList<ObjectRef>) result;
                if (output == null) {
                    output = new ArrayList<ObjectRef>();
                }
                if (mSearchAdapter != null) {
                    mSearchAdapter.clear();
                    mSearchAdapter.addAll(output);
                    mSearchAdapter.notifyDataSetChanged();
                } else {
                    initSearchAdapter(output);
                }

                // Same dual-pane handling as in ServerSearchTask: an empty result resets the pane
                // and a type 4 first hit with a found note is opened.
                if (((SYMNotesViewActivity) getActivity()).isDualPane) {

                    if (mSearchAdapter.getCount() > 0) {
                        SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
                        ObjectRef item = mSearchAdapter.getItem(0);
                        if (item.ObjectType == 4) {

                            Note tsk = Note.getNoteForNoteID(db, item.ObjectID);
                            if (tsk != null) {
                                showNoteDetail(tsk._id);
                            }
                        }

                    } else {
                        showNoteDetail(-1);
                    }
                }

                updateSearchResultsCountView();
            }
            // Clearing the flag lets a waiting ServerSearchTask proceed and submits be handled
            // again.
            isLocalSearchRunning = false;
        }

    }

}
