/*
 * Drives the task list screen: it reads the filter, category and sort settings kept in
 * RuntimeSettings, queries the task content provider into a swipable cursor adapter, and opens a
 * chosen task in a detail or edit fragment in the main pane. The list is filled either on the
 * calling thread by refreshList or through the TaskListLoaderAsync task started by
 * refreshListAsync; both build the same filter clause and install the same swipe, click and scroll
 * listeners. Search mode, tracked by bSearchMode, swaps the cursor adapter for an ItemArrayAdapter
 * of ObjectRef results from BlobDBHelper, filled by SearchTask and ServerSearchTask, which
 * coordinate through the isLocalSearchRunning and isServerSearchRunning flags. Swiping a row asks
 * to delete it or toggles its completion, and markTask and delTask then call
 * invokeRefreshThread(false) to request a sync.
 */
package com.fennolix.nitroid.sym.task;

import android.app.ProgressDialog;
import android.content.Intent;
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
import android.view.MenuItem;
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
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.fennolix.daemon.ActiveSyncListenerSvc;
import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.CategoryInfo;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.data.appobjects.Task;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.BlobDBHelper;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.DlgSorting;
import com.fennolix.nitroid.ItemArrayAdapter;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.StatusBarUpdater;
import com.fennolix.nitroid.TaskColumns;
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
import com.fennolix.nitroid.sym.utiity.SYMDlgSortingDialogFragment;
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
 * Holds the list state across lifecycle calls: onResume creates the StatusBarUpdater and starts an
 * async load, onPause and onStop drop the cursor and the updater, and onDestroy marks any pending
 * loader result as unwanted. Many handlers cast getActivity() to SYMTasksViewActivity or
 * SYMBaseHostActivity, so the fragment needs such a host.
 */
public class SYMTasksListFragment extends SYMListHolder {

    /**
     * Cursor-backed adapter for the normal list; it is null after cleanupCursor and once a search
     * task has been constructed, and several methods choose between it and mSearchAdapter by a
     * null check.
     */
    SYMSwipableTaskListAdapter mAdapter = null;
    /**
     * Adapter over ObjectRef search results, created by initSearchAdapter and emptied and dropped
     * by cleanupCursor.
     */
    ItemArrayAdapter mSearchAdapter = null;

    /**
     * Created in onResume and nulled in onPause and onStop; the refresh runnables test it, so
     * callbacks that arrive after a pause do not reload the list.
     */
    StatusBarUpdater mSBUpdater = null;

    ImageButton mComposeFloatBtn;
    /**
     * Filter and sort strings as last produced by Task.getFilterSettings; every list load
     * recomputes them, and onStart resets the two filter strings.
     */
    String mSortStr = null;
    String mFilterStr = null;
    String mAppliedCategoriesFilters = null;
    String mFilterFolderStr = null;
    String mFilterDesc = null;

    /**
     * Database _id of the task a swipe acted on; -1 means none, and delTaskAfterConfirm shows no
     * dialog in that case.
     */
    int mCurrentTaskID = -1;
    Folder mCurrentFolder = null;
    SwipeRefreshLayout refreshLayout;
    /**
     * mCurrentFirstVisibleItem, mSelection and mSelectionOffset together remember the scroll
     * position; after a load the list is put back with setSelectionFromTop(mSelection,
     * mSelectionOffset) when mSelection is a row of the new cursor. mSelection -1 means nothing to
     * restore.
     */
    int mCurrentFirstVisibleItem = 0;
    int mSelection = -1;
    int mSelectionOffset = 0;
    int mItemHeight = 0;
    /**
     * True while the search toolbar is shown; loads then read results from BlobDBHelper instead of
     * querying the content provider.
     */
    boolean bSearchMode = false;
    /**
     * Row id set through selectTaskID; -1 means no highlight.
     */
    protected long mHighLightTask = -1;
    private View mMainView = null;

    private EditText mTaskSearch = null;
    private ListView mTaskListView = null;


    /**
     * Menu entries for the filter and sort choices, built in onCreateView; each pairs a byte tag
     * with a label.
     */
    private ArrayList<SYMSubMenu> mFiltersList = null;
    private ArrayList<SYMSubMenu> mSortList = null;

    /**
     * Items behind the applied-filter chips: a Byte for a non-zero filter mode, then CategoryInfo
     * objects for the chosen categories.
     */
    private ArrayList<Object> mAppliedFilters = null;
    private SYMAppliedFiltersAdapter mAppliedFiltersAdapter = null;

    RelativeLayout mAppliedFiltersLayout = null;
    RelativeLayout mSearchResultsLayout = null;
    GridView mAplliedFiltersGridView = null;

    private ListView mSearchHistoryListview = null;

    /**
     * Copies of the persisted filter and sort modes, read back from RuntimeSettings on each list
     * load, and the stored search query used when the list reloads in search mode.
     */
    private int mCurrentFilter = 0;
    private int mCurrentSort = 0;
    private String mSearchQuery = "";

    /**
     * Ids accepted by showDialog.
     */
    private final static byte DLG_SORT_TASKS = 1;
    private final static byte DLG_DELETE_CONFIRM = 2;
    /**
     * Set by onDestroy and onBackPressed so a TaskListLoaderAsync that finishes later leaves the
     * views alone; refreshListAsync clears it before starting a load.
     */
    private boolean mloadingTaskCancelled = false;
    /**
     * True from a loader's onPreExecute to its onPostExecute; refreshListAsync starts no second
     * loader while it is set.
     */
    public boolean mListIsRefreshing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates the layout and wires the view listeners; the list itself is first filled from
        // onResume.
        mMainView = inflater.inflate(R.layout.viewtasks_nav, container, false);

        // Each tag is the value saved as the task filter mode, and tag 0, the all entry, is the
        // one updateAppliedFiltersView treats as no filter. Tags are not in list order (6 sits
        // between 3 and 4), so entries are matched by tag, as showFilterDialog does with getTAG,
        // and never by position.
        mFiltersList = new ArrayList<>();
        mFiltersList.add(new SYMSubMenu((byte) 0, getString(R.string.all)));
        mFiltersList.add(new SYMSubMenu((byte) 1, getString(R.string.completed)));
        mFiltersList.add(new SYMSubMenu((byte) 2, getString(R.string.pending)));
        mFiltersList.add(new SYMSubMenu((byte) 3, getString(R.string.overdue)));
        mFiltersList.add(new SYMSubMenu((byte) 6, getString(R.string.active)));
        mFiltersList.add(new SYMSubMenu((byte) 4, getString(R.string.due_today)));
        mFiltersList.add(new SYMSubMenu((byte) 5, getString(R.string.next_seven_days)));
        mFiltersList.add(new SYMSubMenu((byte) 7, getString(R.string.no_duedate)));
        mFiltersList.add(new SYMSubMenu((byte) 8, getString(R.string.with_duedate)));
        mFiltersList.add(new SYMSubMenu((byte) 9, getString(R.string.today_and_overdue)));

        // Sort entries pair tags 0 to 10 with their labels in the same order as the tags.
        mSortList = new ArrayList<>();
        mSortList.add(new SYMSubMenu((byte) 0, getString(R.string.none)));
        mSortList.add(new SYMSubMenu((byte) 1, getString(R.string.category_ascending_)));
        mSortList.add(new SYMSubMenu((byte) 2, getString(R.string.category_descending_)));
        mSortList.add(new SYMSubMenu((byte) 3, getString(R.string.subject_ascending_)));
        mSortList.add(new SYMSubMenu((byte) 4, getString(R.string.subject_descending_)));
        mSortList.add(new SYMSubMenu((byte) 5, getString(R.string.start_date_ascending_)));
        mSortList.add(new SYMSubMenu((byte) 6, getString(R.string.start_date_descending_)));
        mSortList.add(new SYMSubMenu((byte) 7, getString(R.string.due_ascending_)));
        mSortList.add(new SYMSubMenu((byte) 8, getString(R.string.due_descending_)));
        mSortList.add(new SYMSubMenu((byte) 9, getString(R.string.importance_ascending_)));
        mSortList.add(new SYMSubMenu((byte) 10, getString(R.string.importance_descending_)));

        // Makes the fragment's toolbar the activity's action bar with a navigation icon as the
        // home indicator; the rotate icon added here is the one onHeaderButtonsClick maps to
        // confirmRefresh.
        mToolbar = (Toolbar) mMainView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.appb_mainnav);
        ((AppCompatActivity) getActivity()).
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupToolBarOverLayItems(R.drawable.appb_rotate);

        View.OnClickListener composelistener = new View.OnClickListener() {
            public void onClick(View v) {

                // Ignored while the navigation drawer is open, so a tap meant for the drawer does
                // not start a new task.
                if (!((SYMBaseHostActivity)getActivity()).isMainNavDrawerOpened()) {
                    createNewTask();
                }
            }

        };

        mComposeFloatBtn = (ImageButton) mMainView.findViewById(R.id.floatCompose);

        if (mComposeFloatBtn != null)
            mComposeFloatBtn.setOnClickListener(composelistener);

        // When IsLite is true the compose button is hidden; showFloatCompose keeps this rule when
        // search mode shows or hides it.
        if (LicenseHelpers.IsLite())
            mComposeFloatBtn.setVisibility(View.GONE);

        mSearchResultsLayout = (RelativeLayout) mMainView.findViewById(R.id.searchResultsView);
        mAppliedFiltersLayout = (RelativeLayout) mMainView.findViewById(R.id.appliedFilterView);

        mAplliedFiltersGridView = (GridView) mMainView.findViewById(R.id.gridview);

        // mAppliedFilters is still null here; updateAppliedFiltersView creates the list and hands
        // it over with updateFilters on each load.
        mAppliedFiltersAdapter = new SYMAppliedFiltersAdapter(getActivity(), this, mAppliedFilters);
        mAppliedFiltersAdapter.setFilterType((byte) 1);

        mAplliedFiltersGridView.setAdapter(mAppliedFiltersAdapter);

        mTaskSearch = (EditText) mMainView.findViewById(R.id.txtTaskSearch);
        mSearchHistoryListview = (ListView) mMainView.findViewById(R.id.searchHistoryList);

        mTaskListView = (ListView) mMainView.findViewById(R.id.lstTasks);
        // Touching the list while searching drops the search view's focus and hides the history
        // list, then lets the list handle the event as usual. refreshList and initSearchAdapter
        // later replace this listener with a swipe listener.
        mTaskListView.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (bSearchMode){
                    clearSearchViewFocus();
                    mSearchHistoryListview.setVisibility(View.GONE);
                }

                return v.onTouchEvent(event);
            }
        });

        mCurrentTaskID = -1;

        final LinearLayout searchBarLayout = (LinearLayout)mMainView.findViewById(R.id.searchBar);
        // A key that yields a printable character opens the inline search bar seeded with it.
        // setText fires the watcher's afterTextChanged at once, before bSearchMode is set, so it
        // is the explicit refreshList after the flag that loads in search mode; keys with no
        // character return false and the list handles them.
        mTaskListView.setOnKeyListener(new View.OnKeyListener() {


            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean status;

                int chr = event.getUnicodeChar();
                if (chr != 0) {
                    searchBarLayout.setVisibility(View.VISIBLE);
                    mTaskSearch.requestFocus();
                    mTaskSearch.setText("" + (char) chr);
                    // Puts the cursor after the single seeded character so further typing appends
                    // to it.
                    Selection.setSelection(mTaskSearch.getText(), 1);
                    bSearchMode = true;
                    refreshList();
                    status = true;
                } else
                    status = false;

                return status;
            }

        });

        refreshLayout = (SwipeRefreshLayout) mMainView.findViewById(R.id.swipe_container);
        // Pull-to-refresh enables and saves the current folder before asking StartupReceiver to
        // sync with mSBUpdater, whose completion runnable later stops the spinner and reloads.
        // With no folder chosen nothing syncs and the spinner stops at once; the folder list is
        // refreshed in both cases.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {


            @Override
            public void onRefresh() {

                if (mCurrentFolder != null) {
                    Folder syncFolder = mCurrentFolder;
                    syncFolder.IsEnabled = true;
                    syncFolder.save(BaseServiceProvider.getAppDatabase(), null);

                    StartupReceiver.startRefreshing(MainApp.Instance, mSBUpdater, true, false, false);

                    // Push is restarted only when it is already active.
                    if (ActiveSyncListenerSvc.isPushActive())
                        ActiveSyncListenerSvc.startPush(MainApp.Instance, true);
                } else {
                    SYMTasksListFragment.this.refreshLayout.setRefreshing(false);
                }

                refreshFolderList();
            }
        });

        // Every edit of the inline search field reloads the list, including the setText calls made
        // by the key listener and the clear button.
        mTaskSearch.addTextChangedListener(new TextWatcher() {


            public void afterTextChanged(Editable s) {
                refreshList();
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

        });

        ImageView btnClearSearch = (ImageView) mMainView.findViewById(R.id.btnClearSearch);
        // Leaves search mode before emptying the field, so the reload fired by setText already
        // takes the cursor path; the selected task is cleared as well, and a second reload runs
        // after that.
        btnClearSearch.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                bSearchMode = false;
                searchBarLayout.setVisibility(View.GONE);
                mTaskSearch.setText("");
                ((SYMTasksViewActivity) getActivity()).setSelectedTaskId(-1);
                refreshList();
            }

        });

        return mMainView;

    }

    /**
     * Shows the dialog for DLG_SORT_TASKS or DLG_DELETE_CONFIRM through the framework
     * FragmentManager; other ids do nothing, and an exception while building or showing is printed
     * and dropped.
     */
    protected void showDialog(byte id) {
        try {
            switch (id) {
                case DLG_SORT_TASKS:
                    SYMDlgSortingDialogFragment.SYMDlgSortingDismissListener callBack = new SYMDlgSortingDialogFragment.SYMDlgSortingDismissListener() {
                        @Override
                        public void onDismiss(DlgSorting sortDialog) {
                            DlgSorting dlg = sortDialog;
                            if (!dlg.Cancelled) {

                                RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(MainApp.Instance);
                                rts.TaskSortMode = dlg.getSortOrder();
                                RuntimeSettings.saveSettings(BaseServiceProvider.getAppDatabase(), rts);
                                ((SYMTasksViewActivity)getActivity()).setSelectedTaskId(-1);
                                refreshList();
                            }
                        };

                    };

                    SYMDlgSortingDialogFragment sortDialog = new SYMDlgSortingDialogFragment();

                    RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(MainApp.Instance);
                    // The dialog opens on the sort mode currently saved in RuntimeSettings.
                    sortDialog.setData(Task.getSortFieldMap(), rts.TaskSortMode, callBack);
                    sortDialog.show(getActivity().getFragmentManager(), "Sort");
                    break;
                case DLG_DELETE_CONFIRM:

                    // Only confirmation deletes; delTask reads mCurrentTaskID, which the swipe
                    // handler set before asking.
                    SYMCustomDialogFragment.SYMOnActionListener actionListener = new SYMCustomDialogFragment.SYMOnActionListener()
                    {
                        @Override
                        public void onConfirmed(Object dialog) {
                            delTask();
                        }

                        @Override
                        public void onCancelled(Object dialog) {
                        }
                    };

                    SYMAlertConfirmationDialog d = new SYMAlertConfirmationDialog();
                    d.setData(getString(R.string.delete_), getString(R.string.are_you_sure_you_want_to_delete_this_task_), null, getString(R.string.Delete), true, actionListener);
                    d.show(getActivity().getFragmentManager(), "delete confirmation");
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the text of the search toolbar's SearchView while in search mode, or null when not
     * searching or when that view is not found; showTaskDetail and startTaskEdit store it in
     * mSearchQuery so the search bar can be restored with it.
     */
    protected String getPrefix() {

        String sPrefix = null;

        if (bSearchMode) {

            View view = mMainView.findViewById(R.id.sym_toolbar_search);

            if (view != null) {
                SearchView searchView = (SearchView) view.findViewById(R.id.searchView);

                if (searchView != null)
                    sPrefix = searchView.getQuery().toString();

            }

        }

        return sPrefix;

    }

    @Override
    public void onStart() {
        super.onStart();
        // Cleared here; the next load recomputes both from Task.getFilterSettings.
        mFilterStr = null;
        mFilterFolderStr = null;
    }

    /**
     * Restores the folder saved in RuntimeSettings, builds a fresh StatusBarUpdater, puts the
     * search bar back in its previous state and starts an async load. The two runnables given to
     * the updater reload only while mSBUpdater is set, so callbacks after onPause are ignored; the
     * completion one also stops the pull-to-refresh spinner.
     */
    @Override
    public void onResume() {

        ((SYMBaseHostActivity)getActivity()).unlockMainNavDrawer();

        registerKeyEventReceiver();
        registerRefreshViewReceiver();

        RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getActivity());

        // With no saved folder id mCurrentFolder keeps whatever it held, and updateFolderName
        // falls back to the All label when it is null.
        if (rts.CurrentTaskFolder != null) {
            mCurrentFolder = Folder.getFolderForFolderID(BaseServiceProvider.getAppDatabase(), rts.CurrentTaskFolder);
        }

        updateFolderName();
        Runnable CompletionThread = new Runnable() {
            public void run() {

                SYMTasksListFragment.this.refreshLayout.setRefreshing(false);

                if (mSBUpdater != null)
                    refreshList();

            }
        };

        Runnable RefreshThread = new Runnable() {
            public void run() {

                if (mSBUpdater != null)
                    refreshList();

            }
        };

        mSBUpdater = new StatusBarUpdater(null, null, CompletionThread, RefreshThread);

        // Back in search mode the search listeners are reinstalled with the last query; otherwise
        // focus and the keyboard are taken from the search view.
        if (bSearchMode) {
            invokeSearchBar(mSearchQuery);
        } else {
            SearchView searchView = (SearchView) mMainView.findViewById(R.id.searchView);
            if (searchView != null) {
                searchView.clearFocus();
                SYMUtils.hideInputMethod(getActivity(), searchView);
            }
        }

        refreshListAsync();
        super.onResume();
    }

    /**
     * The cancel flag keeps a loader that finishes after destruction from touching the views.
     */
    @Override
    public void onDestroy() {
        unregisterRefreshViewReceiver();
        mloadingTaskCancelled = true;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Releases the cursor and stops the status updater; onStop runs the same steps, and the
        // null checks let the repeat skip what is already done.
        unregisterKeyEventReceiver();
        cleanupCursor();
        if (mSBUpdater != null)
            mSBUpdater.Deactivate();

        mSBUpdater = null;
        super.onPause();
    }

    @Override
    public void onStop() {
        unregisterKeyEventReceiver();
        cleanupCursor();
        if (mSBUpdater != null)
            mSBUpdater.Deactivate();

        mSBUpdater = null;
        super.onStop();
    }

    /**
     * Detaches the list cursor and drops both adapters so the next load starts from nothing.
     * stopManagingCursor takes the cursor out of the activity's lifecycle handling before
     * changeCursor(null) removes it from the adapter. If a step throws, the exception is swallowed
     * and mAdapter keeps its value; the search adapter is emptied with clear before its reference
     * is dropped.
     */
    private void cleanupCursor() {
        if (mAdapter != null) {
            try {
                Cursor curs = mAdapter.getCursor();
                if (curs != null)
                    getActivity().stopManagingCursor(curs);
                mAdapter.changeCursor(null);
                mAdapter = null;
            }
            catch (Exception e) {}
        }

        if (mSearchAdapter != null) {
            mSearchAdapter.clear();
            mSearchAdapter = null;
        }
    }


    /**
     * With bRefreshAll true every task is fetched on a background thread, and the spinner is
     * stopped on the UI thread afterwards even when the fetch throws, since errors are caught
     * before that step. With false StartupReceiver is asked for a normal sync only when a provider
     * with account parameters exists and deferUpdates is false; otherwise the spinner is just
     * stopped.
     */
    protected void invokeRefreshThread(boolean bRefreshAll) {

        if (bRefreshAll) {

            new Thread() {

                public void run() {

                    try {

                        // refresh all tasks
                        BaseServiceProvider bsp = BaseServiceProvider
                                .getServiceProviderForAccount(getActivity(),
                                        "Exchange Mail");
                        if (bsp != null) {
                            StringBuilder sbError = new StringBuilder();
                            bsp.fetchAllTasks(sbError);
                        }

                    } catch (Exception e) {
                    } finally {
                        // Runs after every attempt, whether the fetch succeeded or not.
                        BaseServiceProvider.cleanupDatabases();

                    }

                    getActivity().runOnUiThread(new Runnable() {

                        public void run() {
                            refreshLayout.setRefreshing(false);
                        }
                    });

                }
            }.start();
        } else {

            BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(getActivity(),
                    "Exchange Mail");

            if (bsp != null && bsp.mAccountParams != null && bsp.mAccountParams.deferUpdates() == false) {
                StartupReceiver.startRefreshing(getActivity(), mSBUpdater, true, false, false);
            } else {
                refreshLayout.setRefreshing(false);
            }

        }

    }

    /**
     * Reload on the calling thread: rebuilds the header buttons, drops the old cursor, reads the
     * filter settings, then either queries the content provider or runs a local search, and
     * reinstalls the click and scroll listeners. Filter, sort, swipe, folder and search actions
     * use this path; onResume and single-pane refreshView use refreshListAsync, whose loader
     * repeats the same steps.
     */
    protected void refreshList() {

        updateHeaderMenu();
        String[] projection = new String[]
                {
                        "_id",
                        "Subject",
                        "Importance",
                        "DueDate",
                        "IsComplete",
                        "Body",
                        "CatIDs",
                        "ReminderStatus",
                        "ReminderAt"
                };

        // Dropping the previous adapters first means each path below builds its own; in search
        // mode mAdapter stays null, which other handlers use to tell the two modes apart.
        cleanupCursor();

        StringWrapper FilterDesc = new StringWrapper(null);
        StringWrapper FilterStr = new StringWrapper(null);
        StringWrapper FilterFolderStr = new StringWrapper(null);
        StringWrapper FilterCats = new StringWrapper(null);
        StringWrapper SortString = new StringWrapper(null);

        // Fills the five wrappers from the saved settings; the last argument passes whether policy
        // requires device encryption.
        Task.getFilterSettings(
                FilterDesc,
                FilterFolderStr,
                FilterStr,
                FilterCats,
                SortString,
                PolicyManager.polDeviceEncryptionRequired());

        // Mirrors the persisted modes into fields so the dialogs open on the current choice and
        // the filter chips match the query.
        RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getActivity());

        mCurrentFilter = rts.TaskFilterMode;
        mCurrentSort = rts.TaskSortMode;
        mAppliedCategoriesFilters = rts.TaskFilterCategories;


        mFilterDesc = FilterDesc.Value;
        mFilterStr = FilterStr.Value;
        mFilterFolderStr = FilterFolderStr.Value;
        String catFilterClause = FilterCats.Value;
        mSortStr = SortString.Value;
        Cursor cursor = null;
        String sFilter = "";

        // Builds the extra WHERE text by prefixing each non-empty clause with " and ". Example: a
        // mode clause A, no category clause and a folder clause F give " and A and F", so the
        // selection becomes "(Direction=? OR Operation=?) and A and F" with both placeholders
        // bound to "1".
        if (mFilterStr != null && mFilterStr.length() > 0)
            sFilter += " and " + mFilterStr;

        if (!StoopidHelpers.isNullOrEmpty(catFilterClause)) {
            sFilter += " and " + catFilterClause;
        }

        if (!StoopidHelpers.isNullOrEmpty(mFilterFolderStr)) {
            sFilter += " and " + mFilterFolderStr;
        }

        ArrayList<ObjectRef> objs = new ArrayList<>();

        if (!bSearchMode) {
            // Runs on the calling thread; TaskListLoaderAsync issues the same query in the
            // background.
            cursor = StoopidHelpers.doPlatformQuery(getActivity(), TaskColumns.CONTENT_URI, projection,
                            "(Direction=? OR Operation=?)" + sFilter,
                            new String[]{"1", "1"}, mSortStr);

            mAdapter = new SYMSwipableTaskListAdapter(getActivity(), this, R.layout.sym_taskrow, cursor,
                    new String[]{"Subject",
                            "Importance",
                            "DueDate",
                            "IsComplete",
                            "Body",
                            "CatIDs"},
                    new int[]{R.id.Subject, R.id.imgTaskImportance, R.id.DueDate, R.id.bodySummary,
                            R.id.categoryView}, mTaskListView
            );


            // Column 1 of the projection is Subject, so that is the text the adapter converts a
            // row to.
            mAdapter.setStringConversionColumn(1);

            mAdapter.runQueryOnBackgroundThread(null);
            mTaskListView.setAdapter(mAdapter);

            // Row swipes go through this listener, which replaces the touch listener set in
            // onCreateView. Starting a swipe disables pull-to-refresh so the two gestures do not
            // compete; a dismiss or cancel enables it again.
            SwipeToDismissTouchListener<SYMSwipableTaskListAdapter> touchListener =
                    new SwipeToDismissTouchListener<>(
                            mAdapter,
                            new SwipeToDismissTouchListener.DismissCallbacks<SYMSwipableTaskListAdapter>() {
                                @Override
                                public boolean canDismiss(int position) {
                                    return true;
                                }

                                @Override
                                public void onPendingDismiss(SYMSwipableTaskListAdapter recyclerView, int position) {

                                }

                                @Override
                                public void onDismiss(SYMSwipableTaskListAdapter view, int position, int direction) {

                                    if (refreshLayout != null)
                                        refreshLayout.setEnabled(true);

                                    // A dismiss with direction -1 asks to delete the row; any
                                    // other non-zero direction toggles completion: a completed
                                    // task is marked incomplete, and any other task, including one
                                    // that can no longer be found, is marked complete. The row's
                                    // adapter id is stored in mCurrentTaskID first because both
                                    // paths read it.
                                    if (direction != 0) {

                                        clearSearchViewFocus();
                                        mCurrentTaskID = -1;
                                        if (mAdapter != null) {
                                            mCurrentTaskID = (int) mAdapter.getItemId(position);
                                        }

                                        if (direction == -1)
                                            delTaskAfterConfirm();
                                        else {
                                            boolean isComplete = true;
                                            SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
                                            Task tsk = Task.getTaskForID(db, mCurrentTaskID);
                                            if (tsk != null) {
                                                if (tsk.IsComplete) {
                                                    isComplete = false;
                                                }
                                            }
                                            markTask(mCurrentTaskID, isComplete);
                                        }

                                    }
                                }

                                @Override
                                public void onSwipeStarted(View view, int position, int direction) {

                                    if (refreshLayout != null)
                                        refreshLayout.setEnabled(false);

                                    if (direction != 0 && mAdapter != null && view != null)
                                        mAdapter.updateSwipableView(view, direction);
                                }

                                @Override
                                public void onSwipeCanceled() {

                                    if (refreshLayout != null)
                                        refreshLayout.setEnabled(true);
                                }
                            });


            touchListener.setParent(this);
            touchListener.setDismissDelay(500);
            mTaskListView.setOnTouchListener(touchListener);

            /*
            Load first item
             */
            if (((SYMBaseHostActivity)getActivity()).isDualPane) {

                // In dual pane the first row's task is opened when no task is selected yet; if the
                // first row yields no task, the detail pane is opened with -1.
                long itemId = mAdapter.getItemId(0);
                SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
                Task tsk = Task.getTaskForID(db, itemId);
                if (tsk != null) {
                    if (((SYMTasksViewActivity)getActivity()).getSelectedTaskId() == -1) {
                        showTaskDetail(tsk._id);
                    }
                }
                else
                    showTaskDetail(-1);
            }
        }
        else {

            // Search mode reloads with the stored mSearchQuery rather than the text currently in
            // the field.
            String sPrefix = mSearchQuery;

            objs = new ArrayList<>();

            // Local search through BlobDBHelper with the fixed arguments 4 and 100;
            // initSearchAdapter then replaces the list's adapter and touch listener with search
            // ones.
            ArrayList<ObjectRef> objeml = BlobDBHelper.searchFor(sPrefix, 4, 100);
            objs.addAll(objeml);
            initSearchAdapter(objs);

            // In dual pane the first result is opened when its ObjectType is 4 and it resolves to
            // a task, and an empty result opens the detail pane with -1.
            if (((SYMTasksViewActivity)getActivity()).isDualPane) {

                if (mSearchAdapter.getCount() > 0) {

                    SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
                    ObjectRef item = mSearchAdapter.getItem(0);

                    if (item.ObjectType == 4) {
                        Task tsk = Task.getTaskForTaskID(db, item.ObjectID);
                        if (tsk != null) {
                            showTaskDetail(tsk._id);
                        }
                    }
                }
                else
                    showTaskDetail(-1);

            }

        }

        // Records the tapped row and its pixel offset from the top of the visible area so a later
        // load can scroll it back to the same place. Example: first visible row 2, tapped row 5
        // and rows 80 px high give 3 rows and an offset of 240; a tap at or above the first
        // visible row leaves the offset 0.
        AdapterView.OnItemClickListener clicklistener = new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int pos, long itemid) {

                mSelection = pos;

                int nOffs = 0;

                mItemHeight = view.getHeight();

                if (mCurrentFirstVisibleItem < mSelection
                        && mCurrentFirstVisibleItem >= 0 && mItemHeight > 0) {

                    int nLines = mSelection - mCurrentFirstVisibleItem;
                    nOffs = nLines * mItemHeight;
                }

                mSelectionOffset = nOffs;

                // The normal list passes the row id; in search mode the ObjectRef at the tapped
                // position is resolved to a task by its object id first. The notify calls
                // afterwards rebind the rows after the selection changed.
                if (mAdapter != null && !bSearchMode) {

                    showTaskDetail(itemid);

                } else if (mSearchAdapter != null && bSearchMode) {

                    ObjectRef item = mSearchAdapter.getItem(pos);
                    SQLiteDatabase db = BaseServiceProvider.getAppDatabase();

                    if (item.ObjectType == 4) {
                        Task tsk = Task.getTaskForTaskID(db, item.ObjectID);
                        if (tsk != null) {
                            showTaskDetail(tsk._id);
                        }
                    }

                }

                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();

                if (mSearchAdapter != null)
                    mSearchAdapter.notifyDataSetChanged();
            }
        };

        mTaskListView.setOnItemClickListener(clicklistener);
        // Pull-to-refresh is allowed only while the first row is at the top, so a downward drag
        // further down scrolls the list instead; the first visible row is also kept for the offset
        // calculation above.
        mTaskListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                mCurrentFirstVisibleItem = firstVisibleItem;
                if (firstVisibleItem == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }

            }
        });

        // Restores the remembered row only when it exists in the new cursor, so a shorter list
        // after filtering gets no out-of-range position; failures are ignored.
        if (cursor != null && cursor.getCount() > 0 && mSelection >= 0 && mSelection < cursor.getCount()) {
            try {
                mTaskListView.setSelectionFromTop(mSelection, mSelectionOffset);
            } catch (Exception ex) {
            }
        }



        // The window title shows the search text, or the tasks label followed by the filter
        // description in brackets when there is one, such as " (D)" for a description D.
        if (bSearchMode) {
            String sPrefix = getPrefix();
            getActivity().setTitle(getString(R.string.tasks_matching_) + " " + sPrefix);
        }
        else
            getActivity().setTitle(getString(R.string.tasks)
                    + ((!StoopidHelpers.isNullOrEmpty(mFilterDesc)) ? (" (" + mFilterDesc + ")") : ""));

        if (cursor != null && cursor.getCount() > 0 && mSelection >= 0 && mSelection < cursor.getCount()) {
            try {
                mTaskListView.setSelectionFromTop(mSelection, mSelectionOffset);
            } catch (Exception ex) {
            }
        }

        clearSearchViewFocus();

        // Search mode reinstalls the search bar listeners and updates the result count; otherwise
        // the keyboard is hidden and the filter chips are rebuilt.
        if (bSearchMode) {
            invokeSearchBar(mSearchQuery);
            updateSearchResultsCountView();
        } else {
            SearchView searchView = (SearchView) mMainView.findViewById(R.id.searchView);
            if (searchView != null) {
                searchView.clearFocus();
                SYMUtils.hideInputMethod(getActivity(), searchView);
            }

            updateAppliedFiltersView();
        }

    }

    /**
     * Opens a new SYMTaskDetailFragment for the given row id in the main pane and records it as
     * the selected task; callers pass -1 to show an empty detail. Single pane also pushes it on
     * the activity's own stack and the fragment back stack and switches the visible view to
     * details. A failed commit, such as one made after the state was saved, is swallowed.
     */
    private void showTaskDetail(long itemid) {
        // Keeps the current search text so the search bar can be restored with it when the list
        // shows again.
        mSearchQuery = getPrefix();

        Fragment detFrame = getActivity().getSupportFragmentManager().findFragmentById(R.id.mainPane);
        if (detFrame != null && detFrame.getClass().equals(SYMTaskDetailFragment.class)) {
            View mainDetailView = getActivity().findViewById(R.id.mainPane).findViewById(R.id.mainTaskDetailsView);
            if (mainDetailView != null && ((SYMTasksViewActivity)getActivity()).isDualPane == false) {
                //hide the current task detail view for a more responsive transaction
                mainDetailView.setVisibility(View.INVISIBLE);
            }
        }

        SYMTaskDetailFragment detailFragment = new SYMTaskDetailFragment();

        Bundle argument = new Bundle();
        argument.putLong("windroid.extra.ITEM_ID", itemid);

        ((SYMTasksViewActivity)getActivity()).setSelectedTaskId(itemid);
        detailFragment.setArguments(argument);

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.mainPane, detailFragment);

        if (((SYMBaseHostActivity)getActivity()).isDualPane == false) {
            ((SYMTasksViewActivity)getActivity()).addToBackStack(detailFragment);
            transaction.addToBackStack(null);
            ((SYMTasksViewActivity)getActivity()).showTasksDetailView();
            ((SYMTasksViewActivity)getActivity()).setCurrentVisisbleView("Details");
        }

        try {
            transaction.commit();
        } catch(Exception ex) {}

    }

    /**
     * Opens SYMTaskAddEditFragment with no item id, unlike startTaskEdit. On tablets both panes
     * are hidden while the transaction is set up and shown again right after commit schedules it.
     */
    private void createNewTask() {

        if (((SYMTasksViewActivity)getActivity()).isTablet) {
            getActivity().findViewById(R.id.mainPane).setVisibility(View.INVISIBLE);
            getActivity().findViewById(R.id.sidePane).setVisibility(View.INVISIBLE);
        }

        ((SYMTasksViewActivity)getActivity()).showTasksDetailView();

        // Always added to the back stack, in single and dual pane alike, so Back leaves the new
        // task.
        SYMTaskAddEditFragment editFragment = new SYMTaskAddEditFragment();

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.mainPane, editFragment);

        ((SYMTasksViewActivity)getActivity()).addToBackStack(editFragment);
        transaction.addToBackStack(null);
        transaction.commit();

        ((SYMTasksViewActivity)getActivity()).setCurrentVisisbleView("Compose");

        if (((SYMTasksViewActivity)getActivity()).isTablet) {
            getActivity().findViewById(R.id.mainPane).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.sidePane).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Loads a task by row id, logging and returning null if the lookup throws.
     */
    private Task getTask(int id) {
        SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
        Task retval = null;
        try {
            try {
                retval = Task.getTaskForID(db, id);
            } catch (Exception e) {
                Log.e("WND-DBG", "Exception getting task:" + e.getMessage());
            }

        } finally {
        }
        return retval;
    }

    /**
     * Sets task status code 4 when b is true and 5 otherwise, reloads the list, then requests a
     * normal sync; a lookup or status error is logged, and the sync request still runs.
     */
    private void markTask(long id, boolean b) {
        SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);

        try {
            try {
                Task tsk = Task.getTaskForID(db, id);
                SYMTasksViewActivity.setTaskStatus(b ? 4 : 5, tsk);
                refreshList();
            } catch (Exception e) {
                Log.e("WND-DBG", "Exception marking task:" + e.getMessage());
            }
        } finally {
        }

        invokeRefreshThread(false);
    }

    /**
     * Asks for confirmation only when a swipe has set a task id.
     */
    private void delTaskAfterConfirm() {

        if (mCurrentTaskID != -1) {
            showDialog(DLG_DELETE_CONFIRM);
        }
    }

    /**
     * Deleting does not remove the task at once: a new row with Operation 3, Direction 2 and
     * Status 2 is saved carrying the original's TaskID, FolderID and change key, and only then is
     * the original row deleted by _id. The new row's own TaskID is the current time in
     * milliseconds. If the task no longer exists the method returns early, the finally block still
     * reloads, and no sync is requested.
     */
    protected void delTask() {
        SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);

        try {
            Task orgcnt = Task.getTaskForID(db, mCurrentTaskID);

            if (orgcnt == null)
                return;

            Task tsk = new Task();
            tsk.Operation = 3;
            tsk._id = -1;
            tsk.OriginalTaskID = orgcnt.TaskID;
            tsk.FolderID = orgcnt.FolderID;
            tsk.OriginalTaskChangeKey = orgcnt.TaskChangeKey;
            tsk.TaskID = "" + Calendar.getInstance().getTime().getTime();
            tsk.Direction = 2;
            tsk.Status = 2;
            String error = "";
            tsk.save(db, error);

            tsk.deleteWhere(db, "_id=" + orgcnt._id, error);
            showConfirmationMessage(getString(R.string.task_marked_for_deletion));
        } catch (Exception e) {
            Log.e("WND-DBG", "Exception deleting task:" + e.getMessage());
        } finally {
            // The selected task is cleared before the reload, so in dual pane the first row is
            // opened in its place, and mSelection is put back afterwards so the list keeps its
            // remembered row.
            int oldsel = mSelection;
            ((SYMTasksViewActivity)getActivity()).setSelectedTaskId(-1);
            refreshList();
            mSelection = oldsel;
        }

        invokeRefreshThread(false);
    }

    /**
     * Opens the edit fragment for the given row id in the main pane and always adds it to the back
     * stack; the search text is stored first, as in showTaskDetail.
     */
    public void startTaskEdit(long id) {
        mSearchQuery = getPrefix();

        SYMTaskAddEditFragment editFragment = new SYMTaskAddEditFragment();

        Bundle argument = new Bundle();
        argument.putLong("windroid.extra.ITEM_ID", id);
        editFragment.setArguments(argument);

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.mainPane, editFragment);

        ((SYMTasksViewActivity)getActivity()).addToBackStack(editFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Takes the first visible row as the row to restore, with no offset, then reloads unless a
     * server search is in flight, since that search fills the list itself when it ends. Dual pane
     * reloads on the calling thread, single pane through the async loader.
     */
    @Override
    protected void refreshView() {
        super.refreshView();

        mSelection = mTaskListView.getFirstVisiblePosition();
        mCurrentFirstVisibleItem = mSelection;
        mSelectionOffset = 0;

        if (!isServerSearchRunning) {
            if (((SYMBaseHostActivity)getActivity()).isDualPane)
                refreshList();
            else
                refreshListAsync();
        }
    }

    /**
     * Maps a search-result position to a task row id: when the search adapter's item at that
     * position has ObjectType 4, the task's _id is returned. In every other case, including a
     * lookup that finds no task and throws on the null, the position itself is returned as an int.
     */
    private int getRealItemID(long id) {
        int retval = -1;
        SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false, false);

        try {
            if (mSearchAdapter != null) {
                ObjectRef item = mSearchAdapter.getItem((int) id);

                if (item.ObjectType == 4) {
                    Task tsk = Task.getTaskForTaskID(db, item.ObjectID);
                    retval = tsk._id;
                    return retval;
                }

            }
        } catch (Exception e) {
        }

        return (int) id;
    }

    /**
     * Any key dispatched to this fragment, after the base handling, starts the search activity
     * through doSearch.
     */
    @Override
    public void dispatchKeyEvent(int keyCode) {

        super.dispatchKeyEvent(keyCode);

        doSearch();
    }

    /**
     * Launches an activity by implicit action with a search mode extra of 4.
     */
    void doSearch() {
        // go to a search

        Intent search = new Intent();
        search.putExtra("windroid.extra.SEARCH_MODE", 4);
        search.setAction("windroid.ANY_SEARCH");
        startActivity(search);

    }

    /**
     * Highlights the given row only when the cursor adapter exists; in search mode the highlight
     * becomes -1.
     */
    public void selectTaskID(long mLastOpenTaskID) {

        mHighLightTask = -1;
        if (mAdapter != null) {
            mHighLightTask = mLastOpenTaskID;
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Public entry to the sort dialog, the same one the sort header button opens.
     */
    public void doSort() {

        showDialog(DLG_SORT_TASKS);
    }

    /**
     * Jumps to a row without an offset; errors are ignored.
     */
    public void scrollTo(int pos) {
        try {
            mTaskListView.setSelection(pos);

        } catch (Exception ex) {
        }
    }

    /**
     * Switches the list to another folder, or to all folders when mSelectedFolder is null: the
     * folder id is saved in RuntimeSettings, the remembered scroll position is reset so the new
     * list starts at the top, the sync bar is updated for the folder looked up again by that id,
     * and the list reloads.
     */
    @Override
    public void setChosenFolder(Folder mSelectedFolder) {

        ((SYMTasksViewActivity)getActivity()).setSelectedTaskId(-1);
        SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);

        mCurrentFolder = mSelectedFolder;

        RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getActivity());
        rts.CurrentTaskFolder = (mSelectedFolder != null) ? mSelectedFolder.FolderID : null;
        RuntimeSettings.saveSettings(db, rts);

        mCurrentFirstVisibleItem = 0;
        mSelection = -1;
        mSelectionOffset = 0;

        Folder taskFolder = Folder.getFolderForFolderID(BaseServiceProvider.getAppDatabase(), rts.CurrentTaskFolder);
        updateSyncBarLogic(taskFolder, mSBUpdater);
        updateFolderName();
        refreshList();
    }

    /**
     * Shows the folder's name in the header, or the All label when there is no folder or it has no
     * name.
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
     * Opens the task at a list position: from the cursor's first column, _id, in the normal list,
     * or by resolving the ObjectRef in search mode. Callers are expected to pass a position inside
     * the list.
     */
    public void showTaskDetailsOnPane(int pos) {

        if (mAdapter != null) {
            Cursor c = mAdapter.getCursor();

            if (c != null) {
                c.moveToPosition(pos);
                long taskId = c.getLong(0);
                showTaskDetail(taskId);
            }

        } else if (mSearchAdapter != null) {

            ObjectRef item = mSearchAdapter.getItem(pos);
            SQLiteDatabase db = BaseServiceProvider.getAppDatabase();

            if (item.ObjectType == 4) {
                Task tsk = Task.getTaskForTaskID(db, item.ObjectID);
                if (tsk != null) {
                    showTaskDetail(tsk._id);
                }
            }

        }
    }

    /**
     * Enables or disables taps on the list; does nothing before the list view exists.
     */
    @Override
    protected void enableList(boolean isEnable) {
        if (mTaskListView != null)
            mTaskListView.setEnabled(isEnable);
    }

    /**
     * Always reports the press as handled. Outside search mode it closes an open action sheet in
     * the detail pane, or else shows the bar through showBar; in search mode only the spinner is
     * stopped.
     */
    @Override
    public boolean onHomeButtonClicked() {

        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

        if (!bSearchMode) {

            if (((SYMTasksViewActivity)getActivity()).isActionSheetVisisbleInDetailsPane()){
                ((SYMTasksViewActivity)getActivity()).dismissActionVisibleinDetailsPane();
            }
            else {
                showBar();
            }

        }

        return true;
    }

    /**
     * The switch expects each button's tag to be its drawable id, the same ids passed to
     * setupToolBarActions and setupToolBarOverLayItems. An open action sheet in the detail pane is
     * dismissed before any button acts.
     */
    @Override
    protected void onHeaderButtonsClick(View v) {
        if (v != null) {
            ((SYMTasksViewActivity)getActivity()).dismissActionVisibleinDetailsPane();
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                int tagId = (int) tag;
                switch (tagId) {
                    case R.drawable.appb_rotate: {
                        confirmRefresh();
                        break;
                    }
                    case R.drawable.appb_filter:{

                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }

                        // Providers that support categories get a small menu to choose between the
                        // mode filter and the category filter; others go straight to the mode
                        // filter.
                        BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail");

                        if (bsp.supportsCategories()) {
                            PopupMenu popup = new PopupMenu(getActivity(), v);
                            popup.getMenu().add(0, 0, 0, R.string.filter);
                            popup.getMenu().add(0, 1, 0, R.string.category);

                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {

                                    switch (item.getItemId()) {
                                        case 0:
                                            showFilterDialog();
                                            break;
                                        case 1:
                                            showCategoryFilterDialog();
                                            break;
                                    }

                                    return true;
                                }
                            });

                            popup.show();
                        } else {
                            showFilterDialog();
                        }

                        break;
                    }

                    case R.drawable.appb_sort: {
                        showDialog(DLG_SORT_TASKS);
                        break;
                    }
                    // Search toggles only while the navigation drawer is closed.
                    case R.drawable.appb_search: {
                        if (!((SYMBaseHostActivity)getActivity()).isMainNavDrawerOpened())
                            toggleSearch();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Yes starts invokeRefreshThread(true), the full background fetch; No does nothing.
     */
    private void confirmRefresh() {

        SYMCustomDialogFragment.SYMOnActionListener actionListener = new SYMCustomDialogFragment.SYMOnActionListener()
        {
            @Override
            public void onConfirmed(Object dialog) {
                invokeRefreshThread(true);
            }

            @Override
            public void onCancelled(Object dialog) {
            }
        };

        SYMAlertConfirmationDialog d = new SYMAlertConfirmationDialog();
        d.setData(getString(R.string.refresh_), getString(R.string.are_you_sure_you_want_to_refresh_all_your_tasks_this_may_take_a_long_time_), getString(R.string.no), getString(R.string.yes), true, actionListener);
        d.show(getActivity().getFragmentManager(), "confirm_refresh_tasks");
    }

    /**
     * Opens the single-choice filter list on the current mode; a choice is saved, the selection
     * cleared, the list reloaded and task widgets told to update.
     */
    private void showFilterDialog() {

        SYMCustomDialogFragment.SYMOnItemSelectedListener onItemSelectedListener = new SYMCustomDialogFragment.SYMOnItemSelectedListener() {
            @Override
            public void onItemSelected(SYMSubMenu subMenu) {
                updateTaskFilterMode(subMenu.getTAG());
                ((SYMTasksViewActivity)getActivity()).setSelectedTaskId(-1);
                refreshList();
                RefreshManager.forceTaskWidgetUpdates();
            }
        };

        SYMSinglechoiceDialog dialog = new SYMSinglechoiceDialog();
        dialog.setData(getString(R.string.Filters),mFiltersList, (byte)mCurrentFilter, onItemSelectedListener);
        dialog.show(getActivity().getFragmentManager(), "filters");
    }

    /**
     * The categories dialog returns the chosen categories as one String, the comma-separated id
     * list that updateAppliedFiltersView later splits; a confirmation with any other result type
     * is ignored.
     */
    private void showCategoryFilterDialog() {

        SYMCustomDialogFragment.SYMOnActionListener onActionListener = new SYMCustomDialogFragment.SYMOnActionListener() {
            @Override
            public void onConfirmed(Object dialog) {
                if (dialog instanceof String) {
                    mAppliedCategoriesFilters = (String) dialog;
                    updateTaskCategoryFilter(mAppliedCategoriesFilters);
                    ((SYMTasksViewActivity)getActivity()).setSelectedTaskId(-1);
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
     * Rebuilds the filter chips from the current state: a Byte for a filter mode other than 0,
     * then a CategoryInfo for each id that parses and is known to CategoryManager. Example: mode 3
     * with categories "5,,x,7" gives the byte 3 and the categories 5 and 7, the blank and
     * unparsable ids being skipped. The chip row shows only when there is at least one item.
     */
    private void updateAppliedFiltersView() {
        mSearchResultsLayout.setVisibility(View.GONE);

        if (mAppliedFilters == null) {
            mAppliedFilters = new ArrayList<>();
        }
        mAppliedFilters.clear();

        if (mCurrentFilter != 0)
            mAppliedFilters.add((byte)mCurrentFilter);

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
                        } catch (Exception ex) {}
                    }
                }
            }
        }

        mAppliedFiltersAdapter.updateFilters(mAppliedFilters);

        mAppliedFiltersLayout.setVisibility((mAppliedFilters.size() > 0)? View.VISIBLE : View.GONE);
    }

    /**
     * Removes one chip: a Byte resets the filter mode to 0, a String removes that category id from
     * the list, and each result is saved, the selection cleared and the list reloaded. Any other
     * object is ignored.
     */
    public void clearAppliedFilter(Object filterToClear) {

        if (filterToClear instanceof Byte) {

            updateTaskFilterMode((byte) 0);
            ((SYMTasksViewActivity)getActivity()).setSelectedTaskId(-1);
            refreshList();
            RefreshManager.forceTaskWidgetUpdates();

        } else if (filterToClear instanceof String) {
            String clearCategoryTag = (String)filterToClear;

            if (mAppliedCategoriesFilters != null) {
                // Only the whole id is removed, which can leave extra commas behind, for example
                // "3,12" becomes ",12". The split in updateAppliedFiltersView tolerates these.
                mAppliedCategoriesFilters = mAppliedCategoriesFilters.replaceAll("(^|,)" + clearCategoryTag + "(?=,|$)", "$1");
            }

            updateTaskCategoryFilter(mAppliedCategoriesFilters);
            ((SYMTasksViewActivity)getActivity()).setSelectedTaskId(-1);
            refreshList();
            RefreshManager.forceTaskWidgetUpdates();
        }

    }

    /**
     * The cached settings object is changed before saving, so the new categories drive the next
     * load even if saving throws, which is swallowed.
     */
    private void updateTaskCategoryFilter(String appliedCategories) {

        RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getActivity());

        rts.TaskFilterCategories = appliedCategories;

        SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), true);
        try {
            RuntimeSettings.saveSettings(db, rts);
        } catch (Exception e) {

        }
    }

    /**
     * Changes the cached mode first and then saves it; a failed save is swallowed, so the
     * in-memory mode still drives the next load.
     */
    private void updateTaskFilterMode(byte filterMode) {

        RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getActivity());

        rts.TaskFilterMode = filterMode;

        SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), true);
        try {
            RuntimeSettings.saveSettings(db, rts);
        } catch (Exception e) {

        }
    }

    /**
     * While the navigation drawer is open the compose button and the rows of either adapter stop
     * taking taps; onNavBarClosed reverses this.
     */
    @Override
    public void onNavBarOpened() {
        super.onNavBarOpened();

        if (mComposeFloatBtn != null) {
            mComposeFloatBtn.setClickable(false);
        }

        if (mAdapter != null) {
            mAdapter.disableClick();
        }

        if (mSearchAdapter != null) {
            mSearchAdapter.disableClick();
        }
    }

    @Override
    public void onNavBarClosed() {
        if (mComposeFloatBtn != null) {
            mComposeFloatBtn.setClickable(true);
        }

        if (mAdapter != null) {
            mAdapter.enableClick();
        }

        if (mSearchAdapter != null) {
            mSearchAdapter.enableClick();
        }

        super.onNavBarClosed();
    }

    /**
     * Marks any pending loader result as unwanted, then consumes Back in two cases: a visible
     * action sheet in the dual-pane detail fragment is closed, or search mode is left. Otherwise
     * false lets the host handle Back.
     */
    @Override
    public boolean onBackPressed() {
        boolean status = false;
        mloadingTaskCancelled = true;

        if (((SYMTasksViewActivity)getActivity()).isDualPane) {
            Fragment frag = getActivity().getSupportFragmentManager().findFragmentById(R.id.mainPane);
            if (frag != null && ((SYMTaskDetailFragment)frag).isActionSheetVisible()){
                ((SYMTaskDetailFragment)frag).dismissActionSheet();
                return true;
            }
        }

        if (bSearchMode) {
            hideSearchBar();
            status = true;
        }

        return status;
    }

    /**
     * Flips between showing and hiding the search toolbar.
     */
    protected void toggleSearch() {
        if (bSearchMode) {
            hideSearchBar();
        } else {
            invokeSearchBar(null);
        }
    }

    /**
     * bSearchMode is cleared before refreshList so the reload runs the content-provider query
     * again; the query, history list and focus are reset, the normal toolbar comes back, and the
     * compose button reappears unless IsLite is true.
     */
    protected void hideSearchBar() {

        ((SYMBaseHostActivity)getActivity()).unlockMainNavDrawer();

        bSearchMode = false;
        mSearchQuery = "";
        SearchView searchView = (SearchView) mMainView.findViewById(R.id.searchView);
        if (searchView != null)
            searchView.setQuery("", false);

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
     * Enters search mode and shows the search toolbar; a non-null query is put in the field
     * without submitting. The focus, history, submit and text listeners are installed again on
     * each call, and refreshList calls this in search mode, so they are replaced on every reload.
     */
    protected void invokeSearchBar(String query) {
        bSearchMode = true;

        ((SYMBaseHostActivity)getActivity()).lockMainNavDrawer();
        showFloatCompose(false);
        ((SYMTasksViewActivity)getActivity()).setSelectedTaskId(-1);
        mAppliedFiltersLayout.setVisibility(View.GONE);

        View headerView = mMainView.findViewById(R.id.sym_toolbar);
        headerView.setVisibility(View.INVISIBLE);

        View view = mMainView.findViewById(R.id.sym_toolbar_search);
        view.setVisibility(View.VISIBLE);

        final SearchView searchView = (SearchView) view.findViewById(R.id.searchView);

        if (searchView != null) {

            SearchView.SearchAutoComplete theTextArea = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
            theTextArea.setTextColor(UIHelpers.getThemedColor(getActivity(), R.attr.SymTaskLabelsColor, getResources().getColor(R.color.sym_darl_grey)));
            if (query != null)
                searchView.setQuery(query, false);

            // The history list shows only when the query has more than two characters after
            // trimming.
            String queryText = searchView.getQuery().toString();
            if (queryText != null && queryText.trim().length() > 2) {
                mSearchHistoryListview.setVisibility(View.VISIBLE);
            } else {
                mSearchHistoryListview.setVisibility(View.GONE);
            }

            searchView.onActionViewExpanded();
            searchView.requestFocus();

            searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        if (mSearchHistoryListview.getVisibility() != View.VISIBLE) {
                            String queryText = searchView.getQuery().toString();
                            if (queryText != null && queryText.trim().length() > 2) {
                                mSearchHistoryListview.setVisibility(View.VISIBLE);
                            }
                        }
                        SYMUtils.showInputMethod(getActivity(), view.findFocus());
                    } else {
                        mSearchHistoryListview.setVisibility(View.GONE);
                        SYMUtils.hideInputMethod(getActivity(), searchView);
                    }
                }
            });

            // A new history adapter is built on each call, and the listeners below work on the one
            // created in this call.
            final SYMSearchHistoryadapter msearchHistoryAdapter = new SYMSearchHistoryadapter(getActivity(), (byte) 2);
            mSearchHistoryListview.setAdapter(msearchHistoryAdapter);
            mSearchHistoryListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    mSearchHistoryListview.setVisibility(View.GONE);
                    // Picking a history entry puts its column 1 text in the field without
                    // submitting.
                    Cursor cursor = (Cursor)msearchHistoryAdapter.getItem(position);
                    if (cursor != null) {
                        String selectedItem = cursor.getString(1);
                        searchView.setQuery(selectedItem, false);
                    }

                }
            });

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                // Ignored while a local search is running. Otherwise the query is added to the
                // saved history if new, becomes mSearchQuery, and starts a ServerSearchTask.
                // Returning false leaves the SearchView's own submit handling in place.
                @Override
                public boolean onQueryTextSubmit(String query) {

                    //search here
                    if (!isLocalSearchRunning) {
                        mSearchHistoryListview.setVisibility(View.GONE);

                        mHistoryStack = SYMUtils.getTaskSearchHistory(getActivity());
                        if (mHistoryStack == null)
                            mHistoryStack = new LinkedHashMap<>();

                        //save search history
                        if (mHistoryStack.containsKey(query) == false) {

                            // Keeps the history bounded: with ten or more entries the first key in
                            // iteration order is removed before the new one is added, so a history
                            // of ten stays at ten.
                            if (mHistoryStack.size() > 9) {
                                ArrayList<String> valuesList = new ArrayList<>(mHistoryStack.keySet());
                                if (valuesList.size() > 0) {
                                    mHistoryStack.remove(valuesList.get(0));
                                }
                            }

                            // The submit time is stored as the value.
                            mHistoryStack.put(query, Calendar.getInstance().getTimeInMillis());

                            SYMUtils.saveTaskSearchHistory(getActivity(), mHistoryStack);
                            msearchHistoryAdapter.createCursorlist();
                        }

                        if (searchView != null) {
                        }
                        mSearchQuery = query;

                        new ServerSearchTask(SYMTasksListFragment.this).execute(query);
                    }
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {

                    if (newText != null) {
                        LinkedHashMap<String, Long> historyData = SYMUtils.getTaskSearchHistory(getActivity());
                        LinkedHashMap<String, Long> newListToSearch = new LinkedHashMap<>();

                        if (historyData != null && historyData.size() > 0) {
                            Iterator<String> it = historyData.keySet().iterator();

                            try {
                                // The do-while reads the first key before testing hasNext, which
                                // relies on the size check above.
                                do {
                                    String key = it.next();
                                    if (key != null && key.trim().startsWith(newText.trim()) == true) {
                                        newListToSearch.put(key, Calendar.getInstance().getTimeInMillis());
                                    }
                                } while (it.hasNext() == true);
                            } catch (Exception ex){}

                            if (newListToSearch.size() > 0) {
                                msearchHistoryAdapter.updateCursorlist(newListToSearch);
                            } else {
                                LinkedHashMap<String, Long> newList = new LinkedHashMap<>();
                                if (newText.trim().length() > 0)
                                    newList.put(newText.trim(), Calendar.getInstance().getTimeInMillis());
                                newList.putAll(historyData);
                                msearchHistoryAdapter.updateCursorlist(newList);
                            }
                        } else {
                            LinkedHashMap<String, Long> newList = new LinkedHashMap<>();
                            if (newText.trim().length() > 0)
                                newList.put(newText.trim(), Calendar.getInstance().getTimeInMillis());
                            msearchHistoryAdapter.updateCursorlist(newList);
                        }
                    }

                    if (mSearchHistoryListview.getVisibility() != View.VISIBLE)
                        mSearchHistoryListview.setVisibility(View.VISIBLE);

                    // A local search starts only when the trimmed text has more than three
                    // characters, so "abcd" is the first text that runs one.
                    if (newText != null && newText.trim().length() > 3) {
                        new SearchTask(SYMTasksListFragment.this).execute();
                    }

                    return false;
                }
            });
        }

        // Cancel clears the query; if an action sheet is open in the detail pane only that sheet
        // is closed and search mode stays, otherwise search mode ends and the selected task is
        // cleared.
        ImageButton cancelSearchViewBtn = (ImageButton) view.findViewById(R.id.cancelsearchview);
        if (cancelSearchViewBtn != null) {
            cancelSearchViewBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (searchView != null) {
                        mSearchQuery = "";
                        searchView.setQuery("", false);
                    }

                    if (((SYMTasksViewActivity)getActivity()).isActionSheetVisisbleInDetailsPane()) {
                        ((SYMTasksViewActivity)getActivity()).dismissActionVisibleinDetailsPane();
                    }
                    else {
                        hideSearchBar();
                        ((SYMTasksViewActivity)getActivity()).setSelectedTaskId(-1);
                    }

                }
            });
        }
    }

    /**
     * Takes focus from the search view, which through the focus listener from invokeSearchBar also
     * hides the history list and the keyboard; outside search mode it does nothing.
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
     * Outside search mode this falls back to the filter chips. In search mode it shows the results
     * bar with the adapter's count; with zero results the text switches to no results and the
     * count is hidden, and the bar itself is hidden when no search adapter exists yet.
     */
    private void updateSearchResultsCountView() {
        if (!bSearchMode) {
            updateAppliedFiltersView();
        } else {
            mAppliedFiltersLayout.setVisibility(View.GONE);
            mSearchResultsLayout.setVisibility(View.VISIBLE);

            int searchResultsCount = 0;

            if (mSearchAdapter != null)
                searchResultsCount = mSearchAdapter.getCount();

            SYMRobotoTextView countTV = (SYMRobotoTextView) mSearchResultsLayout.findViewById(R.id.searchResultsCountTV);
            if (countTV != null) {
                countTV.setText(Integer.toString(searchResultsCount));
            }

            SYMRobotoTextView resultTV = (SYMRobotoTextView) mSearchResultsLayout.findViewById(R.id.searchResultsTV);
            if (resultTV != null) {
                if (searchResultsCount <= 0) {
                    resultTV.setText(getResources().getString(R.string.no_results_found));
                    mSearchResultsLayout.setVisibility((mSearchAdapter == null) ? View.GONE : View.VISIBLE);
                    countTV.setVisibility(View.GONE);
                } else {
                    resultTV.setText(getResources().getString(R.string.Results));
                    countTV.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * When IsLite is true the compose button stays hidden whatever bshow asks.
     */
    private void showFloatCompose(boolean bshow) {
        if (LicenseHelpers.IsLite()) {
            mComposeFloatBtn.setVisibility(View.GONE);
        } else {
            mComposeFloatBtn.setVisibility((bshow) ? View.VISIBLE : View.GONE);
        }
    }

    public void loadTaskDetailForId(long taskId) {
        showTaskDetail(taskId);
    }

    /**
     * Returns the row id of the first task in whichever list is active, resolving the first search
     * result when searching, or -1 when the list is empty, or the first item does not have
     * ObjectType 4 or does not resolve to a task.
     */
    public int getFirstTaskIdFromActiveList() {

        int retVal = -1;
        SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
        if (mAdapter != null && mAdapter.getCount() > 0 && !bSearchMode) {

            long itemId = mAdapter.getItemId(0);
            Task tsk = Task.getTaskForID(db, itemId);
            if (tsk != null) {
                retVal = tsk._id;
            }

        } else if (mSearchAdapter != null && mSearchAdapter.getCount() > 0 && bSearchMode) {

            ObjectRef item = mSearchAdapter.getItem(0);

            if (item.ObjectType == 4) {
                Task tsk = Task.getTaskForTaskID(db, item.ObjectID);
                if (tsk != null) {
                    retVal = tsk._id;
                }
            }
        }

        return retVal;
    }

    /**
     * The header shows search and sort, plus filter when IsLite is false; onHeaderButtonsClick
     * dispatches on these same drawable ids.
     */
    private void updateHeaderMenu(){

        ArrayList<Integer> buttonIds = new ArrayList<>();
        buttonIds.add(R.drawable.appb_search);
        if (!LicenseHelpers.IsLite()) {
            buttonIds.add(R.drawable.appb_filter);
        }
        buttonIds.add(R.drawable.appb_sort);
        setupToolBarActions(buttonIds);
    }

    /**
     * Background version of the cursor branch of refreshList. onPreExecute, on the UI thread,
     * shows the loading view and builds the filter clause; doInBackground only runs the query;
     * onPostExecute builds the adapter and listeners. The fields carry the clause and the cursor
     * between these steps.
     */
    private class TaskListLoaderAsync extends AsyncTask<String, Boolean, Boolean> {

        Cursor cursor;
        String[] projection;
        StringWrapper FilterDesc = new StringWrapper(null);
        StringWrapper FilterStr = new StringWrapper(null);
        StringWrapper FilterFolderStr = new StringWrapper(null);
        StringWrapper FilterCats = new StringWrapper(null);
        StringWrapper SortString = new StringWrapper(null);
        String sFilter = "";

        @Override
        protected void onPreExecute() {

            // In dual pane an empty main pane gets an empty detail (-1) before loading starts.
            if (((SYMTasksViewActivity)getActivity()).isDualPane) {
                SYMBaseFragment currMainFrag = (SYMBaseFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.mainPane);
                if (currMainFrag == null)
                    showTaskDetail(-1);
            }

            // Swaps the list for the loading view; onPostExecute swaps back whether or not the
            // result is used.
            showHideLoaderView(false);
            cursor = null;
            // Keeps refreshListAsync from starting another loader until onPostExecute resets it.
            mListIsRefreshing = true;

            projection = new String[]
                {
                    "_id",
                    "Subject",
                    "Importance",
                    "DueDate",
                    "IsComplete",
                    "Body",
                    "CatIDs",
                    "ReminderStatus",
                    "ReminderAt"
                };

            Task.getFilterSettings(
                    FilterDesc,
                    FilterFolderStr,
                    FilterStr,
                    FilterCats,
                    SortString,
                    PolicyManager.polDeviceEncryptionRequired());

            RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getActivity());

            mCurrentFilter = rts.TaskFilterMode;
            mCurrentSort = rts.TaskSortMode;
            mAppliedCategoriesFilters = rts.TaskFilterCategories;


            mFilterDesc = FilterDesc.Value;
            mFilterStr = FilterStr.Value;
            mFilterFolderStr = FilterFolderStr.Value;
            String catFilterClause = FilterCats.Value;
            mSortStr = SortString.Value;


            if (mFilterStr != null && mFilterStr.length() > 0)
                sFilter += " and " + mFilterStr;

            if (!StoopidHelpers.isNullOrEmpty(catFilterClause)) {
                sFilter += " and " + catFilterClause;
            }

            if (!StoopidHelpers.isNullOrEmpty(mFilterFolderStr)) {
                sFilter += " and " + mFilterFolderStr;
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The query runs here off the UI thread; cleanupDatabases runs even if it throws.
            try {
                cursor = StoopidHelpers.doPlatformQuery(getActivity(), TaskColumns.CONTENT_URI, projection,
                        "(Direction=? OR Operation=?)" + sFilter,
                        new String[]{"1", "1"}, mSortStr);
            }
            finally {
                BaseServiceProvider.cleanupDatabases();
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // The result is used only when a cursor came back and the fragment has not been
            // destroyed or left by Back since the load began; otherwise the views keep what they
            // had. The steps inside repeat refreshList's cursor branch.
            if (cursor != null && !mloadingTaskCancelled) {
                mAdapter = new SYMSwipableTaskListAdapter(getActivity(), SYMTasksListFragment.this, R.layout.sym_taskrow, cursor,
                        new String[]{"Subject",
                                "Importance",
                                "DueDate",
                                "IsComplete",
                                "Body",
                                "CatIDs"},
                        new int[]{R.id.Subject, R.id.imgTaskImportance, R.id.DueDate, R.id.bodySummary,
                                R.id.categoryView}, mTaskListView

                );

                mAdapter.setStringConversionColumn(1);

                mTaskListView.setAdapter(mAdapter);

                if (mAdapter != null) {
                    SwipeToDismissTouchListener<SYMSwipableTaskListAdapter> touchListener =
                            new SwipeToDismissTouchListener<>(
                                    mAdapter,
                                    new SwipeToDismissTouchListener.DismissCallbacks<SYMSwipableTaskListAdapter>() {
                                        @Override
                                        public boolean canDismiss(int position) {
                                            return true;
                                        }

                                        @Override
                                        public void onPendingDismiss(SYMSwipableTaskListAdapter recyclerView, int position) {

                                        }

                                        @Override
                                        public void onDismiss(SYMSwipableTaskListAdapter view, int position, int direction) {

                                            if (refreshLayout != null)
                                                refreshLayout.setEnabled(true);

                                            // Same direction rule as in refreshList: -1 asks to
                                            // delete, other non-zero directions toggle completion
                                            // of the task with the row's id.
                                            if (direction != 0) {

                                                clearSearchViewFocus();
                                                mCurrentTaskID = -1;

                                                if (mAdapter != null) {
                                                    mCurrentTaskID = (int) mAdapter.getItemId(position);
                                                }

                                                if (direction == -1)
                                                    delTaskAfterConfirm();
                                                else {
                                                    boolean isComplete = true;
                                                    SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
                                                    Task tsk = Task.getTaskForID(db, mCurrentTaskID);
                                                    if (tsk != null) {
                                                        if (tsk.IsComplete) {
                                                            isComplete = false;
                                                        }
                                                    }
                                                    markTask(mCurrentTaskID, isComplete);
                                                }

                                            }
                                        }

                                        @Override
                                        public void onSwipeStarted(View view, int position, int direction) {

                                            if (refreshLayout != null)
                                                refreshLayout.setEnabled(false);

                                            if (direction != 0 && mAdapter != null && view != null)
                                                mAdapter.updateSwipableView(view, direction);
                                        }

                                        @Override
                                        public void onSwipeCanceled() {

                                            if (refreshLayout != null)
                                                refreshLayout.setEnabled(true);
                                        }
                                    });

                    touchListener.setParent(SYMTasksListFragment.this);
                    touchListener.setDismissDelay(500);
                    mTaskListView.setOnTouchListener(touchListener);

                    /*
                    Load first item
                     */
                    if (((SYMBaseHostActivity) getActivity()).isDualPane) {

                        long itemId = mAdapter.getItemId(0);
                        SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
                        Task tsk = Task.getTaskForID(db, itemId);
                        if (tsk != null) {
                            if (((SYMTasksViewActivity) getActivity()).getSelectedTaskId() == -1) {
                                showTaskDetail(tsk._id);
                            }
                        } else
                            showTaskDetail(-1);
                    }
                }

                // Restores the remembered row only when it is a row of the new cursor.
                if (cursor != null && cursor.getCount() > 0 && mSelection >= 0 && mSelection < cursor.getCount()) {
                    try {
                        mTaskListView.setSelectionFromTop(mSelection, mSelectionOffset);
                    } catch (Exception ex) {
                    }
                }

                if (bSearchMode) {
                    String sPrefix = getPrefix();
                    getActivity().setTitle(getString(R.string.tasks_matching_) + " " + sPrefix);
                } else
                    getActivity().setTitle(getString(R.string.tasks)
                            + ((!StoopidHelpers.isNullOrEmpty(mFilterDesc)) ? (" (" + mFilterDesc + ")") : ""));

                if (cursor != null && cursor.getCount() > 0 && mSelection >= 0 && mSelection < cursor.getCount()) {
                    try {
                        mTaskListView.setSelectionFromTop(mSelection, mSelectionOffset);
                    } catch (Exception ex) {
                    }
                }

                clearSearchViewFocus();

                if (bSearchMode) {
                    invokeSearchBar(mSearchQuery);
                    updateSearchResultsCountView();
                } else {
                    SearchView searchView = (SearchView) mMainView.findViewById(R.id.searchView);
                    if (searchView != null) {
                        searchView.clearFocus();
                        SYMUtils.hideInputMethod(getActivity(), searchView);
                    }

                    updateAppliedFiltersView();
                }
            }

            // Reset in every case, so later loads can start and the list replaces the loading view
            // again.
            mListIsRefreshing = false;
            showHideLoaderView(true);
        }
    }

    /**
     * Starts a reload without blocking: the cursor list loads through TaskListLoaderAsync unless
     * one is already running, while search mode still searches on the calling thread. The click
     * and scroll listeners are installed right away, before the loader finishes, and the cancel
     * flag is cleared first so the new load's result is kept.
     */
    private void refreshListAsync(){

        updateHeaderMenu();

        cleanupCursor();
        mloadingTaskCancelled = false;
        ArrayList<ObjectRef> objs;

        if (!bSearchMode) {
            if (!mListIsRefreshing)
                new TaskListLoaderAsync().execute("");
        }
        else {

            String sPrefix = mSearchQuery;

            objs = new ArrayList<>();

            // Same local search as in refreshList, with the arguments 4 and 100.
            ArrayList<ObjectRef> objeml = BlobDBHelper.searchFor(sPrefix, 4, 100);
            objs.addAll(objeml);
            initSearchAdapter(objs);

            if (((SYMTasksViewActivity)getActivity()).isDualPane) {

                if (mSearchAdapter.getCount() > 0) {

                    SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
                    ObjectRef item = mSearchAdapter.getItem(0);

                    if (item.ObjectType == 4) {
                        Task tsk = Task.getTaskForTaskID(db, item.ObjectID);
                        if (tsk != null) {
                            showTaskDetail(tsk._id);
                        }
                    }
                }
                else
                    showTaskDetail(-1);

            }

        }

        // Same click handling as in refreshList: remembers the tapped row and its pixel offset,
        // then opens the task. Example: rows 60 px high, first visible row 0 and a tap on row 4
        // store an offset of 240.
        AdapterView.OnItemClickListener clicklistener = new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int pos, long itemid) {

                mSelection = pos;

                int nOffs = 0;

                mItemHeight = view.getHeight();

                if (mCurrentFirstVisibleItem < mSelection
                        && mCurrentFirstVisibleItem >= 0 && mItemHeight > 0) {

                    int nLines = mSelection - mCurrentFirstVisibleItem;
                    nOffs = nLines * mItemHeight;
                }

                mSelectionOffset = nOffs;

                if (mAdapter != null && !bSearchMode) {

                    showTaskDetail(itemid);

                } else if (mSearchAdapter != null && bSearchMode) {

                    ObjectRef item = mSearchAdapter.getItem(pos);
                    SQLiteDatabase db = BaseServiceProvider.getAppDatabase();

                    if (item.ObjectType == 4) {
                        Task tsk = Task.getTaskForTaskID(db, item.ObjectID);
                        if (tsk != null) {
                            showTaskDetail(tsk._id);
                        }
                    }

                }

                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();

                if (mSearchAdapter != null)
                    mSearchAdapter.notifyDataSetChanged();
            }
        };

        mTaskListView.setOnItemClickListener(clicklistener);
        // Same rule as in refreshList: pull-to-refresh works only with the first row at the top.
        mTaskListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                mCurrentFirstVisibleItem = firstVisibleItem;
                if (firstVisibleItem == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }

            }
        });

    }

    /**
     * hide true shows the list, the result header and the compose button and hides the loading
     * view; false does the reverse.
     */
    private void showHideLoaderView(boolean hide){
        if (hide){
            mMainView.findViewById(R.id.loadingView).setVisibility(View.GONE);
            mMainView.findViewById(R.id.floatCompose).setVisibility(View.VISIBLE);
            mMainView.findViewById(R.id.listResultHeader).setVisibility(View.VISIBLE);
            mMainView.findViewById(R.id.content_frame).setVisibility(View.VISIBLE);
        }else {
            mMainView.findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
            mMainView.findViewById(R.id.floatCompose).setVisibility(View.GONE);
            mMainView.findViewById(R.id.listResultHeader).setVisibility(View.GONE);
            mMainView.findViewById(R.id.content_frame).setVisibility(View.GONE);
        }
    }

    /**
     * Set by ServerSearchTask while it runs; refreshView skips reloading in that time.
     */
    public boolean isServerSearchRunning = false;
    /**
     * Saved search history keyed by query, with the time each was added; loaded again on each
     * submit.
     */
    public LinkedHashMap<String, Long> mHistoryStack = null;
    /**
     * Set by SearchTask from onPreExecute to onPostExecute; submits are ignored and
     * ServerSearchTask waits while it is set.
     */
    boolean isLocalSearchRunning = false;

    /**
     * Runs a provider search for the submitted query with the current task folder and the saved
     * history code, then reads the matching local results. A progress dialog covers the whole run,
     * and the results replace the search adapter's contents only if search mode is still on.
     */
    class ServerSearchTask extends AsyncTask<String, Void, Object> {

        ProgressDialog progressDialog = null;
        private SYMTasksListFragment mBaseFragment = null;

        public ServerSearchTask(SYMTasksListFragment baseFragment) {
            mBaseFragment = baseFragment;
            // Drops the fragment's cursor adapter reference, so handlers that test mAdapter first,
            // such as showTaskDetailsOnPane, use the search adapter instead.
            mAdapter = null;
        }

        @Override
        protected void onPreExecute() {
            isServerSearchRunning = true;
            progressDialog = ProgressDialog.show(getActivity(), getActivity().getString(R.string.please_wait), getString(R.string.performing_search_on_localdb), true);
        }

        @Override
        protected void onPostExecute(Object result) {

            // The dialog is dismissed and databases cleaned before search mode is checked, so
            // leaving search during the run still closes the dialog; a null result, from a missing
            // provider, changes nothing else.
            if (progressDialog != null)
                progressDialog.dismiss();


            // clean service provider instances
            BaseServiceProvider.cleanupDatabases();

            if (bSearchMode) {

                if (result instanceof ArrayList) {

                    ArrayList<ObjectRef> output = (ArrayList<ObjectRef>) result;

                    if (output == null)
                        output = new ArrayList<ObjectRef>();

                    if (mSearchAdapter != null) {
                        mSearchAdapter.clear();
                        mSearchAdapter.addAll(output);
                        mSearchAdapter.notifyDataSetChanged();
                    } else {
                        initSearchAdapter(output);
                    }

                    if (((SYMTasksViewActivity)getActivity()).isDualPane) {

                        if (mSearchAdapter.getCount() > 0) {

                            SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
                            ObjectRef item = mSearchAdapter.getItem(0);

                            if (item.ObjectType == 4) {
                                Task tsk = Task.getTaskForTaskID(db, item.ObjectID);
                                if (tsk != null) {
                                    showTaskDetail(tsk._id);
                                }
                            }
                        } else
                            showTaskDetail(-1);

                    }

                    updateSearchResultsCountView();

                }
            }

            isServerSearchRunning = false;
        }

        /**
         * Reads the history code saved in RuntimeSettings, passed on to searchMessages.
         */
        private int getSearchHistorySelection() {
            RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getActivity());
            return rts.CurrentSearchHistoryCode;
        }

        @Override
        protected Object doInBackground(String... params) {

            // wait until the local search has finished
            while (isLocalSearchRunning == true) {
            }

            BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(
                    getActivity(), "Exchange Mail");
            ArrayList<ObjectRef> objs = null;

            // Without a provider the task returns null and onPostExecute skips the update.
            if (bsp == null) {
                return objs;
            }

            RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getActivity());

            // The provider call's return value and error text are not used; the list is filled
            // from BlobDBHelper below, after the connection is released.
            bsp.searchMessages(params[0], rts.CurrentTaskFolder, false, getSearchHistorySelection(), new StringBuilder());

            if (bsp != null) {
                bsp.releaseConnection();
                BaseServiceProvider.cleanupDatabases();
            }

            objs = new ArrayList<>();
            ArrayList<ObjectRef> objeml = BlobDBHelper.searchFor(params[0], 4, 100);
            objs.addAll(objeml);

            return objs;
        }
    }

    /**
     * Local search run while typing: reads the current search text in the background, stores it as
     * mSearchQuery and searches BlobDBHelper. isLocalSearchRunning is held from onPreExecute until
     * onPostExecute, which blocks submits and holds back ServerSearchTask meanwhile.
     */
    class SearchTask extends AsyncTask<Void, Void, Object> {

        private SYMTasksListFragment mBaseFragment = null;

        public SearchTask(SYMTasksListFragment baseFragment) {
            // Drops the cursor adapter reference, as ServerSearchTask does.
            mAdapter = null;
            mBaseFragment = baseFragment;
        }

        @Override
        protected void onPreExecute() {
            isLocalSearchRunning = true;
        }

        @Override
        protected Object doInBackground(Void... params) {

            String sPrefix = mBaseFragment.getPrefix();

            mSearchQuery = sPrefix;
            ArrayList<ObjectRef> objs = new ArrayList<>();

            ArrayList<ObjectRef> objeml = BlobDBHelper.searchFor(sPrefix, 4, 100);
            objs.addAll(objeml);

            return objs;
        }

        @Override
        protected void onPostExecute(Object result) {

            // When search mode was left during the search, the result is dropped and only the flag
            // is reset.
            if (!bSearchMode) {
                isLocalSearchRunning = false;

            } else {

                // Results replace the adapter's items in place when it exists, or build a new
                // search adapter; dual pane then opens the first result, and the count bar is
                // updated.
                if (result instanceof ArrayList) {

                    ArrayList<ObjectRef> output = (ArrayList<ObjectRef>) result;

                    if (output == null)
                        output = new ArrayList<ObjectRef>();

                    if (mSearchAdapter != null) {
                        mSearchAdapter.clear();
                        mSearchAdapter.addAll(output);
                        mSearchAdapter.notifyDataSetChanged();
                    } else {
                        initSearchAdapter(output);
                    }

                    if (((SYMTasksViewActivity)getActivity()).isDualPane) {

                        if (mSearchAdapter.getCount() > 0) {

                            SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
                            ObjectRef item = mSearchAdapter.getItem(0);

                            if (item.ObjectType == 4) {
                                Task tsk = Task.getTaskForTaskID(db, item.ObjectID);
                                if (tsk != null) {
                                    showTaskDetail(tsk._id);
                                }
                            }
                        } else
                            showTaskDetail(-1);

                    }

                    updateSearchResultsCountView();

                }

                isLocalSearchRunning = false;
            }
        }
    }

    /**
     * Builds the search adapter with display options from the host's account parameters and makes
     * it the list's adapter, so the host must be a BaseActivity with mAccountParams set. The swipe
     * listener attached here follows the same direction rule as the cursor list.
     */
    private void initSearchAdapter(ArrayList<ObjectRef> output) {

        mSearchAdapter = new ItemArrayAdapter(
                getActivity(),
                0,
                output,
                ((BaseActivity) getActivity()).mAccountParams.isShowEmailSummary(),
                false,
                false,
                ((BaseActivity) getActivity()).mAccountParams.isHighlightSender(),
                ((BaseActivity) getActivity()).mAccountParams.getHighlightUnread(),
                mTaskListView);

        mSearchAdapter.setParentFragment(this);
        mTaskListView.setAdapter(mSearchAdapter);

        SwipeToDismissTouchListener<ItemArrayAdapter> swipeToDismissTouchListener =
                new SwipeToDismissTouchListener<>(
                        mSearchAdapter,
                        new SwipeToDismissTouchListener.DismissCallbacks<ItemArrayAdapter>() {
                            @Override
                            public boolean canDismiss(int position) {
                                return true;
                            }

                            @Override
                            public void onPendingDismiss(ItemArrayAdapter recyclerView, int position) {

                            }

                            @Override
                            public void onDismiss(ItemArrayAdapter view, int position, int direction) {

                                if (refreshLayout != null)
                                    refreshLayout.setEnabled(true);

                                // The result is resolved to a task row id before acting; when it
                                // does not resolve, mCurrentTaskID keeps its previous value. The
                                // action runs only when the result has an object id: -1 asks to
                                // delete, other directions toggle completion.
                                if (direction != 0) {

                                    clearSearchViewFocus();
                                    ObjectRef obj = null;

                                    if (mSearchAdapter != null) {
                                        obj = mSearchAdapter.getItem(position);
                                        SQLiteDatabase db = BaseServiceProvider.getAppDatabase();

                                        if (obj.ObjectType == 4) {
                                            Task task = Task.getTaskForTaskID(db, obj.ObjectID);
                                            if (task != null) {
                                                mCurrentTaskID = task._id;
                                            }
                                        }
                                    }

                                    if (obj != null && obj.ObjectID != null) {

                                        if (direction == -1)
                                            delTaskAfterConfirm();
                                        else {
                                            boolean isComplete = true;
                                            SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
                                            Task tsk = Task.getTaskForID(db, mCurrentTaskID);
                                            if (tsk != null) {
                                                if (tsk.IsComplete) {
                                                    isComplete = false;
                                                }
                                            }
                                            markTask(mCurrentTaskID, isComplete);
                                        }

                                    }

                                }
                            }

                            @Override
                            public void onSwipeStarted(View view, int position, int direction) {

                                if (refreshLayout != null)
                                    refreshLayout.setEnabled(false);

                                // Swipe visuals are drawn by the search adapter here, for the row
                                // being swiped.
                                if (direction != 0 && mSearchAdapter != null && view != null)
                                    mSearchAdapter.updateSwipableView(view, direction);
                            }

                            @Override
                            public void onSwipeCanceled() {
                            }
                        });

        swipeToDismissTouchListener.setParent(SYMTasksListFragment.this);
        swipeToDismissTouchListener.setDismissDelay(500);
        mTaskListView.setOnTouchListener(swipeToDismissTouchListener);
    }
}
