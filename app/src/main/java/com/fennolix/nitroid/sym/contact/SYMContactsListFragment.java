package com.fennolix.nitroid.sym.contact;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SearchView.OnQueryTextListener;
import android.support.v7.widget.SearchView.SearchAutoComplete;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennolix.contacthelpers.ContactsBridge;
import com.fennolix.daemon.ActiveSyncListenerSvc;
import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.CategoryInfo;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.BlobDBHelper;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.ContactColumns;
import com.fennolix.nitroid.DlgCallLog;
import com.fennolix.nitroid.DlgGAL;
import com.fennolix.nitroid.ItemArrayAdapter;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.StatusBarUpdater;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.CategoryManager;
import com.fennolix.nitroid.helpers.LicenseHelpers;
import com.fennolix.nitroid.helpers.ObjectRef;
import com.fennolix.nitroid.sym.utiity.SYMShowContactImageTask;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.sym.SYMBaseFragment;
import com.fennolix.nitroid.sym.SYMBaseHostActivity;
import com.fennolix.nitroid.sym.SYMListHolder;
import com.fennolix.nitroid.sym.email.SYMAppliedFiltersAdapter;
import com.fennolix.nitroid.sym.email.SYMSearchHistoryadapter;
import com.fennolix.nitroid.sym.utiity.SYMDlgCallLogDialogFragment;
import com.fennolix.nitroid.sym.utiity.SYMDlgCallLogDialogFragment.SYMDlgCallLogDismissListener;
import com.fennolix.nitroid.sym.utiity.SYMDlgFilterDialogFragment;
import com.fennolix.nitroid.sym.utiity.SYMDlgFilterDialogFragment.SYMDlgFilterDissmissListener;
import com.fennolix.nitroid.sym.utiity.SYMDlgGALDialogFragment;
import com.fennolix.nitroid.sym.utiity.SYMDlgGALDialogFragment.SYMDlgGALDismissListener;
import com.fennolix.nitroid.sym.utiity.SYMSubMenu;
import com.fennolix.nitroid.sym.utiity.SYMUtils;
import com.fennolix.nitroid.sym.utiity.actionsheet.SYMActionSheetItem;
import com.fennolix.nitroid.sym.utiity.dialog.SYMAlertConfirmationDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMCategoriesDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMCustomDialogFragment;
import com.fennolix.nitroid.sym.utiity.dialog.SYMCustomDialogFragment.SYMOnActionListener;
import com.fennolix.nitroid.sym.utiity.dialog.SYMCustomDialogFragment.SYMOnItemSelectedListener;
import com.fennolix.nitroid.sym.utiity.dialog.SYMSinglechoiceDialog;
import com.fennolix.nitroid.sym.utiity.swipeablemenu.SYMMenuDirections;
import com.fennolix.nitroid.sym.utiity.swipeablemenu.SYMSwipableMenuItem;
import com.fennolix.nitroid.sym.utiity.swipeablemenu.SYMSwipeableMenu;
import com.fennolix.nitroid.sym.utiity.swipeablemenu.SYMSwipeableMenuListView;
import com.fennolix.nitroid.sym.utiity.swipemenu.SwipeToDismissTouchListener;
import com.fennolix.nitroid.sym.utiity.swipemenu.SwipeToDismissTouchListener.DismissCallbacks;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;
import com.fennolix.nitroid.sym.utiity.uiview.pinnedheaderlist.PinnedHeaderListView;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class SYMContactsListFragment extends SYMListHolder
{
	/**
	 * Static, so every instance and every recreated fragment share one zoom level; onZoomIn and
	 * onZoomOut move it in steps of 0.1 and keep it between 0.5 and 5.0.
	 */
	static float mCurrentZoomFactor=1.0f;
	static float mBaseFullNameSP = 16;
	static float mBaseCompanySP = 13;
	static float mBaseEmailSP = 13;
	static float mBasePhoneSP = 13;

	ImageButton mComposeFloatBtn;
	SwipeRefreshLayout refreshLayout;
	/**
	 * Static, so a copy started from one fragment instance still blocks confirmCopyAll in another;
	 * only invokeCopyAllThread sets and clears it.
	 */
	public static boolean copyInProgress=false;
	/**
	 * Dialog IDs dispatched by the switch in showDialog; they only need to differ from one
	 * another, not to run in order (10 is call, 9 refresh, 8 copy-all).
	 */
	private final byte DLG_GET_GAL = 1;
	private final byte DLG_FILTERS=2;
	private final byte DLG_SORT_CONTACTS=3;
	private final byte DLG_CALL_LOG=4;
	private final byte DLG_ADD_CONTACT=5;
	private final byte DLG_MAIL_CONTACT=6;
	private final byte DLG_DELETE_CONTACT=7;
	private final byte DLG_CALL_CONTACT=10;
	private final byte DLG_CONFIRM_REFRESH=9;
	private final byte DLG_CONFIRM_COPY_ALL=8;
	
	/**
	 * Set by selectContactID only while the main adapter exists, otherwise left at -1, which means
	 * no row is highlighted.
	 */
	protected long mHighLightContact=-1;
	/**
	 * refreshList and refreshListAsync null both adapters and then build only the one for the
	 * current mode, and the search tasks null mAdapter; the click, swipe and menu code chooses its
	 * source by which one is non-null together with bSearchMode.
	 */
	SYMContactsListAdapter mAdapter=null;
	ItemArrayAdapter mSearchAdapter=null;
	StatusBarUpdater mSBUpdater=null;
	/**
	 * Letter prefix set by setFilter; null means no letter filter, and onStart resets it to null
	 * each time the fragment starts.
	 */
	String mFilterStr=null;
	/**
	 * This field and the three after it are rebuilt together by getFilterString from the saved
	 * settings before every query.
	 */
	String mSortStr=null;
	String mCatFilterStr=null;
	String mFilterDesc=null;
	String mFilterFolderStr=null;
	/**
	 * Local _id of the contact a swipe or context action targets; -1 means none, and
	 * callContactAfterConfirm and emailContactAfterConfirm do nothing while it is -1.
	 */
	int mCurrentContactID=-1;
	boolean bFastScrollEnabled=true;
	boolean bFastScroll=true;
	/**
	 * Scroll-restore state: mSelection is the row to return to after a reload (-1 for none),
	 * mSelectionOffset its pixel distance from the top, computed as rows above it times
	 * mItemHeight, the height of the last clicked row.
	 */
	int mCurrentFirstVisibleItem=0;
	int mSelection=-1;
	int mSelectionOffset=0;
	int mItemHeight=0;
	int mLimitSize=500;
	ArrayList<CharSequence> mContactNumbersToCall=null;
	ArrayList<CharSequence> mContactEmailsToSend=null;
	/**
	 * The query LIMIT starts at 20000 rows and grows by 100 each time the footer's next button
	 * runs loadNextBatch.
	 */
	final int INITIAL_LIMIT=20000;
	int mCurrentLimit=INITIAL_LIMIT;
	final int INITIAL_INCREMENT=100;
	int mCurrentIncrement=INITIAL_INCREMENT;
	/**
	 * Footer holding the next-batch button, inflated once in onCreateView and attached or detached
	 * by showFooterLayout and hideFooterLayout.
	 */
	protected View mFooterView=null;

	/**
	 * Stores the comma-separated category IDs as the contacts filter; the value is put on the
	 * settings object before saving, and a failed save is swallowed, so callers go on to reload
	 * regardless.
	 */
	private void updateContactCategoryFilter(String appliedCategories){
	
		// Update the RuntimeSettings first
		RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getActivity());
		rts.ContactsFilterCategories = appliedCategories;
		SQLiteDatabase db= BaseServiceProvider.getDatabase(getActivity(), true);
		try{
			RuntimeSettings.saveSettings(db, rts);	
		}
		catch(Exception e){
			
		}
	
	}
	
	
	/**
	 * True from invokeSearchBar until hideSearchBar; it decides which query refreshList runs,
	 * which adapter clicks and swipes read, and whether late search results are applied.
	 */
	boolean bSearchMode=false;

	/**
	 * Shows contact search and handles the search action.
	 */
	public void invokeSearchBar(final String text) {
		// Clears the letter filter so the list restored after search is not narrowed by an earlier
		// letter.
		setFilter(0);
		bSearchMode=true;
		((SYMBaseHostActivity)getActivity()).lockMainNavDrawer();
		showFloatCompose(false);
		// The applied-category row is hidden during search; hideSearchBar restores it through
		// updateAppliedFiltersView.
		mAppliedFiltersLayout.setVisibility(View.GONE);
		
		// The result list is shown only if an earlier search left results; otherwise the normal
		// contact list stays visible.
		if((mSearchAdapter == null)||(mSearchAdapter!= null && mSearchAdapter.getCount() <=0)){
			refreshLayout.setVisibility(View.VISIBLE);
			mContactListView.setVisibility(View.VISIBLE);
			mSearchedContactListView.setVisibility(View.GONE);
		}else{
			refreshLayout.setVisibility(View.GONE);
			mContactListView.setVisibility(View.GONE);
			mSearchedContactListView.setVisibility(View.VISIBLE);
		}
		// INVISIBLE keeps the main toolbar's space in the layout while the search toolbar is
		// shown.
		mMainView.findViewById(R.id.sym_toolbar).setVisibility(View.INVISIBLE);
		
		View view = mMainView.findViewById(R.id.sym_toolbar_search);
		view.setVisibility(View.VISIBLE);

		// Everything below runs on each call, so the history adapter and every search listener are
		// replaced whenever search is opened or refreshList restores it.
		final SearchView searchView = (SearchView) view.findViewById(R.id.searchView); 
		if (searchView != null)
		{    
			// The text colour comes from a theme attribute, with a colour resource as the fallback
			// when the theme does not define it.
			SearchAutoComplete theTextArea = (SearchAutoComplete) searchView.findViewById(R.id.search_src_text);     
			theTextArea.setTextColor(UIHelpers.getThemedColor(getActivity(), R.attr.SymTaskLabelsColor,getResources().getColor(R.color.sym_darl_grey)));

			// The history list shows only when the trimmed query has at least three characters,
			// the same threshold the local search uses.
			String queryText = searchView.getQuery().toString();
			if(queryText!=null && queryText.trim().length()>2)
				mSearchHistoryListview.setVisibility(View.VISIBLE);
			else
				mSearchHistoryListview.setVisibility(View.GONE);
			// Expanding and setting the text are posted so they run after the search view is laid
			// out.
			searchView.post(new Runnable(){
				@Override
				public void run(){
					searchView.onActionViewExpanded();
					if(text!=null)
						searchView.setQuery(text, false);
				}
			});
			// Focus is requested and the keyboard shown at once; the query text itself is set
			// later by the posted Runnable.
			searchView.requestFocus();

			SYMUtils.showInputMethod(getActivity(), view.findFocus());

			// Ties the history list to focus: regaining focus shows it again only for queries of
			// three or more characters, and losing focus always hides it.
			searchView.setOnQueryTextFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					if(hasFocus){
						if(mSearchHistoryListview.getVisibility() != View.VISIBLE){
							String queryText = searchView.getQuery().toString();
							if(queryText!=null && queryText.trim().length()>2)
								mSearchHistoryListview.setVisibility(View.VISIBLE);
						}
					}else{
						mSearchHistoryListview.setVisibility(View.GONE);
					}
				}
			});

			// A new history adapter is made on every call and bound to mSearchHistoryListview; the
			// submit and server-search handlers call createCursorlist on it after saving a new
			// query so the list reloads.
			final SYMSearchHistoryadapter msearchHistoryAdapter = new SYMSearchHistoryadapter(getActivity(),(byte)5);
			mSearchHistoryListview.setAdapter(msearchHistoryAdapter);

			mSearchHistoryListview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					mSearchHistoryListview.setVisibility(View.GONE);
					// Column 1 of the history cursor holds the query text; it is placed in the
					// field without submitting (the false argument), though the text change still
					// reaches onQueryTextChange.
					Cursor cursor = (Cursor) msearchHistoryAdapter.getItem(position);
					if(cursor != null){
						String selectedItem = cursor.getString(1);
						searchView.setQuery(selectedItem, false);
					}
				}
			});



			// The server-search button repeats the submit handler's history bookkeeping and then
			// starts a ServerSearchTask with the same query.
			LinearLayout serverSrchBtnView = (LinearLayout) view.findViewById(R.id.btnServerSrchView);
			if(serverSrchBtnView != null){
				serverSrchBtnView.setVisibility(View.VISIBLE);

				serverSrchBtnView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String query = searchView.getQuery().toString();
						// The server search starts only if the query is non-empty and no local
						// search is running.
						if(query!=null && query.length()>0 && !isLocalSearchRunning){
							mSearchHistoryListview.setVisibility(View.GONE);
							// History is read fresh from storage before each insert, and the
							// ordered map keeps insertion order, so its first key is always the
							// oldest query.
							mHistoryStack = SYMUtils.getContactSearchHistory(getActivity());
							if(mHistoryStack==null){
								mHistoryStack = new LinkedHashMap<String, Long>();
							}
							if(!mHistoryStack.containsKey(query)){
								// The history holds at most 10 entries. Before an 11th is added,
								// the oldest key (the first in insertion order) is removed.
								if(mHistoryStack.size()>9){

									ArrayList<String> valuesList = new ArrayList<>(mHistoryStack.keySet());
									if(valuesList.size()> 0){
										mHistoryStack.remove(valuesList.get(0));
									}
								}

								// A repeated query is neither moved nor re-timestamped, because
								// this whole block runs only for keys not yet saved.
								mHistoryStack.put(query, Calendar.getInstance().getTimeInMillis());
								SYMUtils.saveContactSearchHistory(getActivity(), mHistoryStack);	
								msearchHistoryAdapter.createCursorlist();
							}
							// mSearchQuery keeps the query so a later refreshList or
							// refreshListAsync in search mode can rerun the local search and
							// refill the search box.
							mSearchQuery = query;
							new ServerSearchTask(SYMContactsListFragment.this).execute(query);
						}

					}
				});
			}
			// Submitting from the keyboard goes straight to the server search, with the same
			// history handling as the button.
			searchView.setOnQueryTextListener(new OnQueryTextListener() {

				@Override
				public boolean onQueryTextSubmit(String query) {
					// A submit is ignored while a local search is still running.
					if(!isLocalSearchRunning){
						mSearchHistoryListview.setVisibility(View.GONE);
						mHistoryStack = SYMUtils.getContactSearchHistory(getActivity());
						if(mHistoryStack==null){
							mHistoryStack = new LinkedHashMap<String, Long>();
						}
						if(!mHistoryStack.containsKey(query)){
							if(mHistoryStack.size()>9){

								ArrayList<String> valuesList = new ArrayList<>(mHistoryStack.keySet());
								if(valuesList.size()> 0){
									mHistoryStack.remove(valuesList.get(0));
								}
							}

							mHistoryStack.put(query, Calendar.getInstance().getTimeInMillis());
							SYMUtils.saveContactSearchHistory(getActivity(), mHistoryStack);	
							msearchHistoryAdapter.createCursorlist();
						}
						mSearchQuery = query;
						new ServerSearchTask(SYMContactsListFragment.this).execute(query);
					}

					// Returning false lets the SearchView carry out its default submit handling as
					// well.
					return false;
				}

				// Rebuilds the history suggestions on each edit and, for three or more non-blank
				// characters, starts a local search.
				@Override
				public boolean onQueryTextChange(String newText) {
					if(newText!=null){
						LinkedHashMap<String, Long> historyData = SYMUtils.getContactSearchHistory(getActivity());

						LinkedHashMap<String, Long> newListToSearch = new LinkedHashMap<String, Long>();
						if(historyData != null && historyData.size()>0){
							Iterator<String> it = historyData.keySet().iterator();
							try{	
								// The do-while is only reached after the size check, so next()
								// always has an entry on the first pass; an exception while
								// scanning is swallowed and the matches found so far are kept.
								do{
									String key = it.next();
									// Lists saved history entries that begin with the typed text;
									// each match's timestamp is replaced by the current time.
									if(key != null && key.trim().startsWith(newText.trim())){
										newListToSearch.put(key, Calendar.getInstance().getTimeInMillis());
									}
								}while(it.hasNext());						
							}catch(Exception e){

							}	
							// A blank query matches every key, since every string starts with the
							// empty string, so the whole history is listed with fresh times.
							if(newListToSearch.size() > 0){
								msearchHistoryAdapter.updateCursorlist(newListToSearch);
							}else{
								// When nothing in the history matches, the typed text goes first,
								// followed by the whole history.
								LinkedHashMap<String, Long> newList = new LinkedHashMap<String, Long>();
								if(newText.trim().length()>0){
									newList.put(newText.trim(), Calendar.getInstance().getTimeInMillis());
								}
								// Example: typed "ann" with history {"bob", "carl"} gives the
								// suggestion list "ann", "bob", "carl".
								newList.putAll(historyData);
								msearchHistoryAdapter.updateCursorlist(newList);

							}	
						}else{
							// With no saved history the list holds only the typed text, or nothing
							// at all for a blank query.
							LinkedHashMap<String, Long> newList = new LinkedHashMap<String, Long>();
							if(newText.trim().length()>0){
								newList.put(newText.trim(), Calendar.getInstance().getTimeInMillis());
							}
							msearchHistoryAdapter.updateCursorlist(newList);
						}		

					}

					// Unlike the focus handler, any text change makes the history list visible,
					// even for a short or empty query.
					if(mSearchHistoryListview.getVisibility()!= View.VISIBLE)
						mSearchHistoryListview.setVisibility(View.VISIBLE);
					// The local search only runs once more than two non-blank characters have been
					// typed.
					if(newText!=null && newText.trim().length()>2){
						// Each qualifying keystroke starts its own SearchTask, which reads the
						// query from the view again when it runs.
						new SearchTask(SYMContactsListFragment.this).execute();
					}
					return false;
				}
			});


		}


		// Cancelling clears both the stored and the displayed query before leaving search mode.
		ImageButton cancelSearchViewBtn = (ImageButton) view.findViewById(R.id.cancelsearchview);
		if(cancelSearchViewBtn != null){
			cancelSearchViewBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v){
					if(searchView != null){
						mSearchQuery = "";
						searchView.setQuery("", false);
					}
					hideSearchBar();
				}
			});
		}
	}



	/**
	 * Hides the search bar
	 */
	protected void hideSearchBar() {
		// bSearchMode is cleared first because refreshList below chooses its query and whether to
		// restore the search bar from it.
		bSearchMode=false;
		((SYMBaseHostActivity)getActivity()).unlockMainNavDrawer();
		clearSearchViewFocus();
		SearchView searchView = (SearchView) mMainView.findViewById(R.id.searchView);
		if(searchView!=null){
			mSearchQuery = "";
			searchView.setQuery("", false);

		}
		// Rebuilds the category row that invokeSearchBar hid.
		updateAppliedFiltersView();
		mSearchResultsLayout.setVisibility(View.GONE);
		View headerView = mMainView.findViewById(R.id.sym_toolbar);
		headerView.setVisibility(View.VISIBLE);
		View view = mMainView.findViewById(R.id.sym_toolbar_search);
		view.setVisibility(View.GONE);

		// Reloads the normal list synchronously; the visibility calls after it then make sure the
		// normal list is shown and the search result list hidden.
		refreshList();
		mSearchHistoryListview.setVisibility(View.GONE);
		mSearchedContactListView.setVisibility(View.GONE);
		refreshLayout.setVisibility(View.VISIBLE);
		mContactListView.setVisibility(View.VISIBLE);

		showFloatCompose(true);

	}

	protected void loadNextBatch()
	{
		// Remembers where the previous batch ended, then raises the limit by one increment; with
		// the defaults the limit goes from 20000 to 20100 and the list reopens at row 20000.
		mSelection=mCurrentLimit;
		mCurrentLimit+=mCurrentIncrement;
		int nOffs=0;
		// The pixel offset is only computed when the first visible row is above the selection and
		// the row height is known; otherwise the selection is placed at the top.
		if((mCurrentFirstVisibleItem<mSelection) && (mCurrentFirstVisibleItem>=0) && (mItemHeight>0))
		{
			// Example: first visible row 19990, selection 20000, row height 60 gives an offset of
			// (20000-19990)*60 = 600 pixels.
			nOffs=(mSelection-mCurrentFirstVisibleItem)*mItemHeight;
		}
		mSelectionOffset=nOffs;
		// refreshList reloads with the larger LIMIT; since mSelection is now below mCurrentLimit,
		// its own limit adjustment leaves the new limit alone, and it scrolls back to mSelection
		// if that row was loaded.
		refreshList();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The letter filter is cleared on every start, so the next reload is unfiltered.
		mFilterStr=null;

	}




	/**
	 * Each resume re-reads the saved folder, builds a fresh StatusBarUpdater for sync progress and
	 * starts an asynchronous reload.
	 */
	@Override
	public void onResume()
	{
		((SYMBaseHostActivity)getActivity()).unlockMainNavDrawer();
		super.onResume();
		tvLines.setVisibility(View.GONE);
		// Registered on every resume; the matching unregister call is in onDestroy.
		registerRefreshViewReceiver();
		RuntimeSettings rts= RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getActivity());
		// With no saved folder ID, mCurrentFolder keeps whatever value it had, and
		// updateFolderName shows that folder's name or the "All" string.
		if(rts.CurrentContactFolder!=null)
			mCurrentFolder = Folder.getFolderForFolderID(BaseServiceProvider.getAppDatabase(), rts.CurrentContactFolder);
		updateFolderName();

		// The two Runnables are the updater's callbacks: the completion one hides the status
		// lines, stops the pull-to-refresh spinner and reloads; the refresh one shows the status
		// lines and reloads. Both reload only while mSBUpdater is set, which onPause and onStop
		// clear.
		Runnable CompletionThread = new Runnable() {

			@Override
			public void run() {
				tvLines.setVisibility(View.GONE);
				refreshLayout.setRefreshing(false);
				if(mSBUpdater!=null){
					refreshList();
				}
			}
		};
		Runnable RefreshThread = new Runnable() {

			@Override
			public void run() {
				tvLines.setVisibility(View.VISIBLE);
				if(mSBUpdater!=null){
					refreshList();
				}
			}
		};

		TextView tvLine1 = (TextView) mMainView.findViewById(R.id.contactViewStatusLine1);
		TextView tvLine2 = (TextView) mMainView.findViewById(R.id.contactViewStatusLine2);
		// The two status TextViews receive progress text from this updater, which is also passed
		// to the refresh, fetch-all and copy-all operations.
		mSBUpdater = new StatusBarUpdater(tvLine1, tvLine2, CompletionThread, RefreshThread);


		// onResume uses the background loader; refreshView also uses it in single pane.
		refreshListAsync();
	}

	/**
	 * Example: setFilter(3) stores "c", and the next normal-mode query then matches FullName LIKE
	 * 'c%' with no LIMIT.
	 */
	protected void setFilter(int index)
	{
		if(index==0)
		{
			mFilterStr=null;
		}
		else
		{
			// Index 1 maps to 'a', 2 to 'b' and so on (96 is one below the code of 'a'); index 0
			// clears the letter filter.
			mFilterStr=""+(char)(index+96);
		}
	}

	@Override
	public void onDestroy()
	{
		// Setting the cancel flag makes a loader task still in flight skip its UI work in
		// onPostExecute.
		unregisterRefreshViewReceiver();
		mloadingTaskCancelled = true;
		super.onDestroy();


	}

	@Override
	public void onStop() {
		super.onStop();
		// onPause and onStop run the same teardown; whichever comes second finds the adapters and
		// updater already null.
		hideFooterLayout();
		cleanupCursor();
		if(mSBUpdater!=null)
			mSBUpdater.Deactivate();
		mSBUpdater=null;	
	}

	@Override
	public void onPause()
	{
		super.onPause();
		hideFooterLayout();
		cleanupCursor();
		if(mSBUpdater!=null)
			mSBUpdater.Deactivate();
		mSBUpdater=null;
	}

	/**
	 * Cancels the tasks in the adapter's mAsyncTaskThreadPool before dropping it, and empties the
	 * search adapter; if cancelling throws, mAdapter is left set.
	 */
	private void cleanupCursor(){
		if(mAdapter!=null)
		{
			try
			{
				mAdapter.mAsyncTaskThreadPool.cancelAllTasks(true);
				mAdapter=null;
			}
			catch(Exception e)
			{

			}
		}
		// After this mSearchAdapter is null, which invokeSearchBar treats as having no earlier
		// results.
		if(mSearchAdapter!=null)
		{
			mSearchAdapter.clear();
			mSearchAdapter=null;
		}
	}	

	/**
	 * mInflater is kept for the pinned-header inflations done on every reload.
	 */
	private LayoutInflater mInflater;
	private View mMainView=null;
	private PinnedHeaderListView mContactListView=null;
	String mAppliedCategoriesFilters=null;
	private ArrayList<SYMSubMenu> mSortList = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.mInflater=inflater;

		mMainView = inflater.inflate(R.layout.viewcontacts_nav, container , false);
		tvLines = (LinearLayout) mMainView.findViewById(R.id.contactViewStatusLine);
		// The sort choices are rebuilt with each view; the sort dialog is given the saved
		// ContactsSortMode as the tag to select.
		mSortList = new ArrayList<SYMSubMenu>();
		mSortList.add(new SYMSubMenu((byte)0, getString(R.string.none)));
		mSortList.add(new SYMSubMenu((byte)1, getString(R.string.category_ascending_)));
		mSortList.add(new SYMSubMenu((byte)2, getString(R.string.category_descending_)));
		mSortList.add(new SYMSubMenu((byte)3, getString(R.string.company_ascending_)));
		mSortList.add(new SYMSubMenu((byte)4, getString(R.string.company_descending_)));
		mSortList.add(new SYMSubMenu((byte)5, getString(R.string.display_name_ascending_)));
		// The tags 0-10 are the sort modes that SortContacts handles and that are saved in
		// ContactsSortMode.
		mSortList.add(new SYMSubMenu((byte)6, getString(R.string.display_name_descending_)));
		mSortList.add(new SYMSubMenu((byte)7, getString(R.string.first_name_ascending_)));
		mSortList.add(new SYMSubMenu((byte)8, getString(R.string.first_name_descending_)));
		mSortList.add(new SYMSubMenu((byte)9, getString(R.string.last_name_ascending_)));
		mSortList.add(new SYMSubMenu((byte)10, getString(R.string.last_name_descending_)));

		// Click listener for the compose button.
		OnClickListener composelistener = new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if(!((SYMBaseHostActivity)getActivity()).isMainNavDrawerOpened())
					createNewContact();
			}
		};
		// The compose button opens an empty add/edit form, but only while the navigation drawer is
		// closed; Lite licenses hide it.
		mComposeFloatBtn = (ImageButton) mMainView.findViewById(R.id.floatCompose);
		if (mComposeFloatBtn!= null)
			mComposeFloatBtn.setOnClickListener(composelistener);
		
		if (LicenseHelpers.IsLite())
			mComposeFloatBtn.setVisibility(View.GONE);
		
		// updateSearchResultsCountView and updateAppliedFiltersView toggle these two layouts so
		// that the result count and the category chips are not shown together.
		mSearchResultsLayout = (RelativeLayout) mMainView.findViewById(R.id.searchResultsView);
		mAppliedFiltersLayout = (RelativeLayout) mMainView.findViewById(R.id.appliedFilterView);
		mAplliedFiltersGridView = (GridView) mMainView.findViewById(R.id.gridview);

		// mAppliedFilters is still null at this point; updateAppliedFiltersView later gives the
		// adapter a new list through updateFilters.
		mAppliedFiltersAdapter  = new SYMAppliedFiltersAdapter(getActivity(), this, mAppliedFilters);
		mAppliedFiltersAdapter.setFilterType((byte)4);
		mAplliedFiltersGridView.setAdapter(mAppliedFiltersAdapter);
		
		mSearchHistoryListview = (ListView) mMainView.findViewById(R.id.searchHistoryList);
		mSearchedContactListView = (SYMSwipeableMenuListView)mMainView.findViewById(R.id.searchlstContacts);

		// The search result list gets the same pair of swipe menus as the main list in
		// initMainContactList: a left send-mail item tagged 2005 and a right delete item tagged
		// 2001.
		SYMSwipeableMenu leftMenu = new SYMSwipeableMenu(getActivity().getApplicationContext());
		leftMenu.setDockingStyle(SYMMenuDirections.LEFT);
		SYMSwipableMenuItem markItem = new SYMSwipableMenuItem();
		markItem.setDrawableId(R.drawable.actionb_mark);
		markItem.setTitleStringId(R.string.send_mail);
		markItem.setTag(2005);
		leftMenu.addMenuBarItem(markItem);
		mSearchedContactListView.setLeftMenu(leftMenu);

		SYMSwipeableMenu rightMenu = new SYMSwipeableMenu(getActivity().getApplicationContext());
		rightMenu.setDockingStyle(SYMMenuDirections.RIGHT);
		SYMSwipableMenuItem deleteItem = new SYMSwipableMenuItem();
		deleteItem.setDrawableId(R.drawable.actionb_delete);
		deleteItem.setTitleStringId(R.string.Delete);
		deleteItem.setTag(2001);

		rightMenu.addMenuBarItem(deleteItem);
		mSearchedContactListView.setRightMenu(rightMenu);

		// A view holds one touch listener, so this one lasts only until setOnSearchSwipeListener
		// installs the swipe listener after results are bound.
		mSearchedContactListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(bSearchMode){
					clearSearchViewFocus();
					mSearchHistoryListview.setVisibility(View.GONE);
				}
				return v.onTouchEvent(event);
				
			}


		});

		
		// Must run before mContactListView is used below for the key listener.
		initMainContactList();
		mToolbar = (Toolbar) mMainView.findViewById(R.id.toolbar);

		((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
		((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.appb_mainnav);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Toolbar buttons are keyed by drawable ID; onHeaderButtonsClick switches on the same IDs
		// read back from the view tag.
		ArrayList<Integer> buttonIds = new ArrayList<Integer>();
		buttonIds.add(R.drawable.appb_search);
		setupToolBarActions(buttonIds);
		setupToolBarOverLayItems(R.drawable.icon_action);
		SYMShowContactImageTask.clear();

		// The footer is inflated with no parent and kept for reuse, so it can be attached to and
		// detached from the list many times.
		mFooterView=StoopidHelpers.inflateWithCatch(getActivity(),R.layout.emailfooterrow, null);
		Button tv = (Button)mFooterView.findViewById(R.id.btnNext);
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadNextBatch();
			}
		});
		mCurrentContactID=-1;

		mContactListView.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				boolean result = false;
				// getUnicodeChar is 0 for keys that produce no character, and isPrintingKey must
				// also be true before any search starts.
				String s = new String(new int[] { event.getUnicodeChar() }, 0, 1);
				// A printable key starts the search with that character
				if (event.isPrintingKey() && !StoopidHelpers.isNullOrEmpty(s))
				{
					invokeSearchBar(s);
					result = true;
				}
				return result;
			}
		});
		
		// Pull-to-refresh syncs only when a folder is selected; with all folders shown the spinner
		// is stopped at once. Either way the folder list is refreshed.
		refreshLayout = (SwipeRefreshLayout) mMainView.findViewById(R.id.swipe_container);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() 
			{	
				// Get current folder and start sync
				if(mCurrentFolder != null) 
				{
					Folder syncFolder = mCurrentFolder;
					// The current folder is saved as enabled before the refresh starts.
					syncFolder.IsEnabled = true;
					syncFolder.save(BaseServiceProvider.getAppDatabase(), null);
					StartupReceiver.startRefreshing(MainApp.Instance, mSBUpdater, true, false, false);
					// Push is restarted only if it was already active.
					if (ActiveSyncListenerSvc.isPushActive())
						ActiveSyncListenerSvc.startPush(MainApp.Instance, true);
				}else{
					refreshLayout.setRefreshing(false);
				}
				refreshFolderList();
			}
		});

		return mMainView;
	}

	/**
	 * Cached resource IDs, -1 until first looked up by getSelResource and getContactBGResource;
	 * once set they are kept for the fragment's life.
	 */
	private int selResource=-1;
	private int contactBGResource=-1;
	/**
	 * Looks the main list up again and rebuilds its two swipe menus; it runs at the start of each
	 * reload, and its touch listener is replaced by setOnSwipeListener once an adapter is bound.
	 */
	private void initMainContactList(){
		mContactListView=null;
		mContactListView = (PinnedHeaderListView)mMainView.findViewById(R.id.lstContacts);
		SYMSwipeableMenu leftMenu = new SYMSwipeableMenu(getActivity().getApplicationContext());
		leftMenu.setDockingStyle(SYMMenuDirections.LEFT);
		SYMSwipableMenuItem markItem = new SYMSwipableMenuItem();
		markItem.setDrawableId(R.drawable.actionb_mark);
		markItem.setTitleStringId(R.string.send_mail);
		markItem.setTag(2005);
		leftMenu.addMenuBarItem(markItem);
		mContactListView.setLeftMenu(leftMenu);

		SYMSwipeableMenu rightMenu = new SYMSwipeableMenu(getActivity().getApplicationContext());
		rightMenu.setDockingStyle(SYMMenuDirections.RIGHT);
		SYMSwipableMenuItem deleteItem = new SYMSwipableMenuItem();
		deleteItem.setDrawableId(R.drawable.actionb_delete);
		deleteItem.setTitleStringId(R.string.Delete);
		deleteItem.setTag(2001);

		rightMenu.addMenuBarItem(deleteItem);
		mContactListView.setRightMenu(rightMenu);

		// Until the swipe listener replaces it, a touch on the list in search mode takes focus
		// from the search box and hides the history.
		mContactListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(bSearchMode){
					clearSearchViewFocus();
					mSearchHistoryListview.setVisibility(View.GONE);
				}
				return v.onTouchEvent(event);
			}
		});
	}
	/**
	 * Get the search text from the search bar
	 * 
	 * @return the text in the search bar
	 */
	protected String getPrefix() 
	{
		// Outside search mode this returns null, so the startContactView methods and
		// createNewContact, which store its result in mSearchQuery, set that field to null there.
		if (bSearchMode == true)  // Search bar is shown
		{
			View view = mMainView.findViewById(R.id.sym_toolbar_search);
			if(view != null){
				SearchView searchView = (SearchView) view.findViewById(R.id.searchView);
				if(searchView != null){
					return searchView.getQuery().toString();
				}
			}
		}
		return null;
	}

	/**
	 * Loads the full contact data 
	 * 
	 * @param cursor The cursor object for the contacts query
	 *               
	 * @return The list of contact objects
	 */
	private ArrayList<Contact> getContacts(Cursor cursor)
	{
		ArrayList<Contact> contactList = null;

		// Returns null for a null cursor or an empty result; callers replace null with an empty
		// list.
		if ((cursor == null) || (!cursor.moveToFirst()))
		{
			return null;
		}

		contactList = new ArrayList<Contact>();
		// One database lookup runs per cursor row, so a 20000-row result means 20000 record loads
		// on the calling thread: the background thread for the async loader, the UI thread for
		// refreshList.
		SQLiteDatabase db = BaseServiceProvider.getAppDatabase();

		do
		{
			Contact contact = new Contact();

			// The row ID is narrowed to int and used to load the full contact record; if that
			// record is missing, only the name and category columns from the cursor are used.
			contact._id = (int) cursor.getLong(0);

			Contact tempContact = Contact.getContactForID(db, contact._id);
			if(tempContact != null){
				contact = tempContact;
			}else{
				
				// Columns 1 and 9 of the projection are FullName and CatIDs.
				contact.FullName = cursor.getString(1);
				contact.CatIDs = cursor.getString(9);

			}

			// Names are trimmed so leading or trailing spaces do not affect the in-memory sort.
			if(contact.FullName != null){
				contact.FullName = contact.FullName.trim();
			}
			if(contact.FirstName != null){
				contact.FirstName = contact.FirstName.trim();
			}
			if(contact.LastName != null){
				contact.LastName = contact.LastName.trim();
			}
			if(contact.Organization != null){
				contact.Organization = contact.Organization.trim();
			}

			contactList.add(contact);

		} while (cursor.moveToNext());
		if (contactList != null)
		{
			// The SQL ORDER BY only decides which rows fall inside the LIMIT; this sort then
			// orders the loaded rows by the saved mode.
			RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(MainApp.Instance);
			int sortMode = rts.ContactsSortMode;
			// Mode 5 (display name A-Z) replaces the saved mode when device encryption is
			// required, matching the SQL sort used in getFilterString.
			if(PolicyManager.polDeviceEncryptionRequired())
				sortMode = 5;
			Collections.sort(contactList, new SortContacts((byte)sortMode));
		}

		return contactList;
	}

	/**
	 * Get all the filter values for the contact list and update the internal string
	 */
	private void getFilterString(){
		
		
		// Resets and rebuilds the filter fields from the saved settings; refreshList and
		// refreshListAsync call it before each query, and the loader task reads the fields it
		// sets.
		mCatFilterStr="";
		mFilterDesc="";

		RuntimeSettings rts= RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getActivity());
		mAppliedCategoriesFilters = rts.ContactsFilterCategories;

		// Default sort used when Contact.getSortString returns null for the saved mode.
		mSortStr="FullName ASC ";
		String ss=Contact.getSortString(rts.ContactsSortMode);
		if(ss!=null)
			mSortStr=ss;

		mFilterFolderStr="";
		// A blank folder ID means all folders, so no FolderID clause is added.
		if(!StoopidHelpers.isNullOrEmpty(rts.CurrentContactFolder))
		{
			// Single quotes in the folder ID are doubled because the ID is placed inside an SQL
			// string literal instead of being bound as a parameter.
			mFilterFolderStr="FolderID='"+rts.CurrentContactFolder.replace("'", "''")+"' ";
			
			Folder cntFolder = Folder.getFolderForFolderID(BaseServiceProvider.getAppDatabase(), rts.CurrentContactFolder);
			if(cntFolder!=null)
				mFilterDesc+=cntFolder.Name;
		}
		// When device encryption is required, sorting is fixed to full name ascending whatever the
		// saved sort mode is.
		if(PolicyManager.polDeviceEncryptionRequired())
		{
			mSortStr="FullName ASC";
		}

		// Build an OR query over the selected category IDs
		if(!StoopidHelpers.isNullOrEmpty(rts.ContactsFilterCategories))
		{
			// Example: "3, 7," splits into "3" and " 7" (Java drops the trailing empty string),
			// which after trimming gives CatIDs LIKE '%,3,%' OR CatIDs LIKE '%,7,%'.
			String[] mFilterCategories = rts.ContactsFilterCategories.split(",");
			String catQuery="";
			for(int i=0; (mFilterCategories!=null) && (i<mFilterCategories.length); i++)
			{
				String s=mFilterCategories[i].trim();
				if((s!=null) && (s.length()>0))
				{
					if(catQuery.length()>0)
					{
						catQuery+=" OR ";
					}
					// Matches one ID inside the comma-delimited CatIDs column, for example ',7,'
					// inside ',3,7,12,'. This only works if the stored value starts and ends with
					// a comma.
					catQuery+="CatIDs LIKE '%,"+s.replace("'", "''") +",%' ";
				}
			}
			if(catQuery.length()>0)
			{
				// Wrapping the OR chain in parentheses keeps it as one condition when it is joined
				// to Direction=? with " and ".
				mCatFilterStr+="("+catQuery+")";
				if(!StoopidHelpers.isNullOrEmpty(mFilterDesc))
					mFilterDesc+=" / ";
				// mFilterDesc ends up as the folder name, " / ", then the category label, or just
				// one of the two.
				mFilterDesc+=getString(R.string.category);
			}
		}
	}

	/**
	 * Null means all folders; set from the saved ID in onResume and by setChosenFolder.
	 */
	Folder mCurrentFolder;
	private SYMSwipeableMenuListView mSearchedContactListView = null;
	
	/**
	 * Set by onDestroy and onBackPressed, cleared by refreshListAsync; the loader task checks it
	 * in both its background and UI steps.
	 */
	private boolean mloadingTaskCancelled = false;
	
	/**
	 * With bRefreshAll every contact is fetched again from the server on a background thread;
	 * otherwise a normal sync is started, which also sends the queued changes.
	 */
	protected void invokeRefreshThread(final boolean bRefreshAll) {

		// With bRefreshAll the full fetch runs on a new thread, and the spinner is stopped
		// afterwards on the UI thread whether or not the fetch threw.
		if (bRefreshAll) {
			(new Thread() {
				public void run() {

					try {
						// The provider is looked up by a fixed account name; if none is found no
						// fetch runs, but the spinner is still stopped.
						BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail");
						if (bsp != null) {
							StringBuilder sbErr = new StringBuilder();
							bsp.fetchAllContacts(mSBUpdater, bsp.mAccountParams, sbErr);
						}
					} catch (Exception ioe) {
					} finally {
						// Databases are cleaned up in finally so they are released even when the
						// fetch throws.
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

			// The normal path starts a sync only when the account exists and is not deferring
			// updates; otherwise the spinner is stopped.
			BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail");
			if (bsp != null && bsp.mAccountParams != null && !bsp.mAccountParams.deferUpdates()) {
				StartupReceiver.startRefreshing(getActivity(), mSBUpdater, true, false, false);
			} else {
				refreshLayout.setRefreshing(false);
			}

		}

	}

	/**
	 * Refresh the list with data from the applied filters
	 */
	protected void refreshList(){
		// Synchronous reload on the UI thread; refreshListAsync is its background counterpart and
		// repeats most of these steps.
		initMainContactList();
		String[] projection = new String[]
				{
				"_id",
				"FullName",
				"WPhone",
				"MPhone",
				"HPhone",
				"Email1",
				"Email2",
				"Email3",
				"Organization",
				"CatIDs"
				};


		// Old adapters are cancelled and dropped before new ones are built.
		cleanupCursor();
		// If the remembered selection lies at or past the current limit, the limit is raised to
		// just one increment beyond it, so the selected row is loaded without a much larger query.
		if ((mSelection>=0) && (mSelection>=mCurrentLimit))
		{
			//don't really want _too_ many select statements stomping on the ability of the user to scroll through the list.
			mCurrentLimit=mSelection+mCurrentIncrement;
		}
		hideFooterLayout();
		
		getFilterString();
		Cursor cursor=null;
		// Example: with category 3 and a folder selected, sFilter becomes " and (CatIDs LIKE
		// '%,3,%' ) and FolderID='x' " and is appended to the Direction clause.
		String sFilter="";
		if(!StoopidHelpers.isNullOrEmpty(mCatFilterStr)){
			sFilter=" and "+mCatFilterStr;
		}
		if(!StoopidHelpers.isNullOrEmpty(mFilterFolderStr)){
			sFilter+=" and "+mFilterFolderStr;
		}
		// Both adapters are dropped so that only the one built for the current mode is used below.
		mAdapter = null;
		mSearchAdapter = null;
		bFastScroll=false;

		if (bSearchMode==false)
		{
			String sQuery;
			String[] sQueryParams;
			String sSort;
			String sLimit;

			if (mFilterStr==null)
			{
				// Without a letter filter the query is capped by LIMIT; with a letter filter no
				// LIMIT is added.
				sQuery="Direction=?"+sFilter;
				// Only rows whose Direction equals 1 are listed.
				sQueryParams = new String[] {"1" };
				sSort = mSortStr;
				// The LIMIT is appended to the sort-order argument; with the default sort and
				// limit the string is "FullName ASC  LIMIT 20000".
				sLimit=" LIMIT "+mCurrentLimit;

			}
			else
			{
				sQuery="FullName LIKE ? and Direction=?"+sFilter;
				// The letter becomes a prefix pattern, e.g. "c" gives "c%"; both values are bound
				// as parameters.
				sQueryParams = new String[] { mFilterStr+"%" , "1" };
				sSort = mSortStr;
				sLimit = "";
			}
			
			// Only the folder and category fragments from getFilterString are inlined as SQL text;
			// the letter pattern and Direction value are bound.
			cursor = StoopidHelpers.doPlatformQuery(getActivity(), ContactColumns.CONTENT_URI, projection, sQuery,
									sQueryParams, sSort+sLimit);
			mContactList = getContacts(cursor);
			if (mContactList==null)
			{
				mContactList = new ArrayList<Contact>();
			} 
			RuntimeSettings rts= RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getActivity());
			// The adapter receives the same mode the rows were sorted by, including the encryption
			// override used in getContacts.
			byte sortBy = (byte)rts.ContactsSortMode;
			if(PolicyManager.polDeviceEncryptionRequired())
				sortBy = 5;
			mAdapter = new SYMContactsListAdapter(getActivity(), mContactList, sortBy,mContactListView);			

			int pinnedHeaderBackgroundColor = UIHelpers.getThemedColor(getActivity(), R.attr.SymContactListHeaderBG, Color.WHITE);
			mAdapter.setPinnedHeaderBackgroundColor(pinnedHeaderBackgroundColor);
			mAdapter.setPinnedHeaderTextColor(UIHelpers.getThemedColor(getActivity(), R.attr.SymContactListHeaderTextColor, Color.BLACK));
			// A new pinned header view is inflated on every reload.
			mContactListView.setPinnedHeaderView(mInflater.inflate(R.layout.sym_contactlist_header, mContactListView, false));
			mContactListView.setAdapter(mAdapter);
			// The adapter also receives the list's scroll events.
			mContactListView.setOnScrollListener(mAdapter);
			mContactListView.setEnableHeaderTransparencyChanges(false);

			mAdapter.notifyDataSetChanged();
			// Replaces the touch listener set in initMainContactList with the swipe listener,
			// since a view keeps only one.
			setOnSwipeListener();
		}
		else
		{
			// A search-mode reload repeats the local search with the stored query instead of
			// reading the search box.
			String sPrefix = mSearchQuery;
			
			ArrayList<ObjectRef> objs = new ArrayList<ObjectRef>();
			// Only objects of type 3 are later handled as contacts by the click, swipe and
			// dual-pane code.
			ArrayList<ObjectRef> objeml = BlobDBHelper.searchFor(sPrefix, 3, 100);
			objs.addAll(objeml);
			
			
			mSearchAdapter = new ItemArrayAdapter(getActivity(), 0,objs,mSearchedContactListView);
			mSearchAdapter.setParentFragment(this);
		}

		// If number of items exceeds the initial limit, display the 'Show next' button
		if((cursor!=null) && (cursor.getCount()>=mCurrentLimit))
		{
			// A full page suggests more rows exist: with the default limit, 20000 returned rows
			// bring up a button offering the next 100.
			setFooterButtonText(mCurrentIncrement);
		}
		else
		{
			// Also reached in search mode, where cursor stays null.
			setFooterStatusText("");
		}

		refreshLayout.setVisibility(View.GONE);
		mSearchedContactListView.setVisibility(View.GONE);
		mContactListView.setVisibility(View.GONE);
		
		if(mSearchAdapter != null){
			mSearchedContactListView.setAdapter(mSearchAdapter);
			setOnSearchSwipeListener();
			mSearchedContactListView.setVisibility(View.VISIBLE);
			// In dual pane the first search hit opens in the detail pane: a local hit after a
			// lookup, a server hit by its Contact object.
			if(((SYMBaseHostActivity)getActivity()).isDualPane){
				if(mSearchAdapter.getCount()>0){
					SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), true);
					ObjectRef item = mSearchAdapter.getItem(0);
					if(item.ObjectType == 3){
						if(item.ObjectID!=null){
							Contact cnt = Contact.getContactForID(db, item.ObjectID);
							// The first search hit opens only if no server contact is already
							// shown in the detail pane.
							if(cnt!=null && ((SYMContactsViewActivity)getActivity()).getSelectedGALContact() == null)
								startContactView(cnt);
						}else if(item.Object instanceof Contact){
							startContactView((Contact)item.Object);
						}
					}
				}else{
					// With no hits the detail pane gets a fragment for ID -1;
					// startContactView(long) records "-1" as the selection when no contact is
					// found for it.
					startContactView((long)-1);	
				}		
			}
		}
		else
		{
			// Outside search mode mAdapter was just built, so this branch always shows the main
			// list there.
			if (mAdapter!=null)
			{
				refreshLayout.setVisibility(View.VISIBLE);
				mContactListView.setVisibility(View.VISIBLE);
				mContactListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				if(((SYMBaseHostActivity)getActivity()).isDualPane){
					Contact ct = null;
					if(mAdapter.getCount()>0)
						ct = mAdapter.getItem(0);

					if(ct!=null){
						// In dual pane, the first contact opens only if no contact is currently
						// selected ("-1").
						if(((SYMContactsViewActivity)getActivity()).getSelectedContactId().equals("-1")){
							startContactView(ct.ContactID);
						}

					}else{
						startContactView((long)-1);
					}
				}
			}
		}

		// One listener serves both lists; onItemClicked picks the adapter by mode.
		AdapterView.OnItemClickListener clicklistener = (new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long itemid) {
				onItemClicked(view, pos);
			}
		});
		mContactListView.setOnItemClickListener(clicklistener);
		mSearchedContactListView.setOnItemClickListener(clicklistener);


		// The first visible row is read before the restore so the next offset computation starts
		// from it.
		mCurrentFirstVisibleItem=mContactListView.getFirstVisiblePosition();
		if (mContactList!=null && ((mSelection >= 0) && (mSelection<mContactList.size())))
		{
			mContactListView.setSelectionFromTop(mSelection, mSelectionOffset);
		}
		clearSearchViewFocus();

		// In search mode the search bar setup is rerun with the stored query, which rebuilds its
		// listeners, and the result count is updated.
		if(bSearchMode){
			invokeSearchBar(mSearchQuery);
			updateSearchResultsCountView();
		}else{
			SearchView searchView = (SearchView)mMainView.findViewById(R.id.searchView);

			if(searchView!= null){
				searchView.clearFocus();
				SYMUtils.hideInputMethod(getActivity(), searchView);
			}
			updateAppliedFiltersView();

		}
	}

	/**
	 * Records the clicked row and its offset for the next reload, then opens it: a main-list row
	 * by ContactID, a local search hit after a lookup, a server hit by its Contact object.
	 */
	protected void onItemClicked(View view, int pos) {
		dismissActionSheet();
		clearSearchViewFocus();
		mSelection=pos;
		// Example: clicking row 25 of 60-pixel rows while row 20 is first visible stores an offset
		// of (25-20)*60 = 300.
		mItemHeight=view.getHeight();
		int nOffs=0;
		mCurrentFirstVisibleItem=mContactListView.getFirstVisiblePosition();
		if((mCurrentFirstVisibleItem<mSelection) && (mCurrentFirstVisibleItem>=0) && (mItemHeight>0))
		{
			nOffs=(mSelection-mCurrentFirstVisibleItem)*mItemHeight;
		}
		mSelectionOffset=nOffs;

		// The middle branch covers search mode before any results have arrived, while the main
		// adapter may still be present.
		if(mAdapter != null && !bSearchMode){ 
			Contact c = mAdapter.getItem(pos);
			if(c!=null)
				startContactView(c.ContactID);
		}else if(mAdapter != null && bSearchMode && mSearchAdapter == null){
			Contact c = mAdapter.getItem(pos);
			if(c!=null)
				startContactView(c.ContactID);
		}else if(mSearchAdapter != null && bSearchMode){
			// Search hits are resolved as in the dual-pane code of refreshList, but local ones are
			// opened by ContactID.
			ObjectRef item = mSearchAdapter.getItem(pos);
			SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
			if(item.ObjectType == 3){
				if(item.ObjectID!=null){
					Contact cnt = Contact.getContactForID(db, item.ObjectID);
					if(cnt!=null)
						startContactView(cnt.ContactID);
				}else if(item.Object instanceof Contact){
					startContactView((Contact)item.Object);
				}
			}
		}
		
		// Both adapters are notified so their rows redraw after the selection changes.
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
		
		if(mSearchAdapter != null){
			mSearchAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Resolved once from the theme and cached; -1 marks a value not yet looked up.
	 */
	protected int getSelResource() {
		if(selResource ==-1){
			selResource = UIHelpers.getThemedResource(getActivity(), R.attr.SelectedRowResource, R.drawable.aagrad_selrow);
		}
		return selResource;
	}

	/**
	 * Same lazy lookup as getSelResource, falling back to the translucentwhite colour resource.
	 */
	protected int getContactBGResource() {
		if(contactBGResource == -1){
			contactBGResource = UIHelpers.getThemedResource(getActivity(), R.attr.TaskRowResource,  R.color.translucentwhite);
		}
		return contactBGResource;
	}

	/**
	 * Attaches the footer and shows only the button, whose text is the show_next_d_items format
	 * filled with the increment, e.g. 100.
	 */
	private void setFooterButtonText(int currentIncrement)
	{
		showFooterLayout();
		((TextView)mFooterView.findViewById(R.id.txtStatus)).setVisibility(View.GONE);
		Button btn = ((Button)mFooterView.findViewById(R.id.btnNext)); 
		btn.setVisibility(View.VISIBLE);
		btn.setText(String.format(getString(R.string.show_next_d_items), currentIncrement));
	}

	/**
	 * hideFooterLayout runs first, so the status text is set on a footer that is no longer
	 * attached to the list.
	 */
	private void setFooterStatusText(String s)
	{
		hideFooterLayout();
		TextView tv = (TextView)mFooterView.findViewById(R.id.txtStatus);
		tv.setVisibility(View.VISIBLE);
		tv.setText(s);

		((Button)mFooterView.findViewById(R.id.btnNext)).setVisibility(View.GONE);
	}

	/**
	 * Any exception from removing the footer is ignored, so this can run whether or not the footer
	 * is attached.
	 */
	private void hideFooterLayout()
	{
		try{
			mContactListView.removeFooterView(mFooterView);
		}catch(Exception e){

		}
		LinearLayout lytLayout = (LinearLayout)mFooterView.findViewById(R.id.lytLayout);
		lytLayout.setVisibility(View.GONE);
	}

	/**
	 * Removing before adding keeps the footer attached only once even when this runs on every
	 * reload.
	 */
	private void showFooterLayout()
	{
		try{
			mContactListView.removeFooterView(mFooterView);
		}catch(Exception e){

		}
		mContactListView.addFooterView(mFooterView, null, true);
		LinearLayout lytLayout = (LinearLayout)mFooterView.findViewById(R.id.lytLayout);
		lytLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * Holds "" after a cancel or hideSearchBar, the typed query while searching, and null after a
	 * contact is opened outside search mode.
	 */
	private String mSearchQuery = "";
	/**
	 * Opens a contact from the object itself, which is how server results with no local row are
	 * shown; it records "-1" as the selected ID and passes the object to setSelectedGALContact.
	 */
	private void startContactView(Contact ct){
		mSearchQuery = getPrefix();
		// While the action sheet is open, the tap only closes it and no contact opens.
		if(isActionSheetVisible()){
			dismissActionSheet();
		}else{

			// A detail fragment already in the main pane is found so that, in single pane, its
			// view can be hidden; the check matches the exact class, not subclasses.
			Fragment detFrame = getActivity().getSupportFragmentManager().findFragmentById(R.id.mainPane);
			if(detFrame != null){
				if(detFrame.getClass().equals(SYMContactDetailFragment.class)){
					// In single pane, the detail view being shown is hidden before it is replaced
					// so the old contact is not visible during the change.
					View mainDetailView = getActivity().findViewById(R.id.mainPane).findViewById(R.id.mainContactDetailsView);
					if(mainDetailView!=null && !((SYMContactsViewActivity)getActivity()).isDualPane)
					mainDetailView.setVisibility(View.INVISIBLE);
				}

			}

			// The three startContactView overloads differ mainly in the argument they pass: a
			// serialized Contact here, an _id or a ContactID string in the others.
			SYMContactDetailFragment editFragment = new SYMContactDetailFragment();
			Bundle argument = new Bundle();
			argument.putSerializable("windroid.extra.CONTACT_OBJECT", ct);
			editFragment.setArguments(argument);
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.mainPane, editFragment,	"SYMCONTACTDETAIL");

			((SYMContactsViewActivity)getActivity()).setSelectedContactId("-1");
			((SYMContactsViewActivity)getActivity()).setSelectedGALContact(ct);

			// Single pane pushes the detail onto both the activity's own stack and the fragment
			// back stack, then switches the activity to the detail view.
			if(!((SYMBaseHostActivity)getActivity()).isDualPane){
				((SYMContactsViewActivity) getActivity()).addToBackStack(editFragment);
				transaction.addToBackStack(null);
				((SYMContactsViewActivity)getActivity()).showContactDetailView();
				((SYMContactsViewActivity)getActivity()).setCurrentVisisbleView("Details");
			}
			// commit can throw IllegalStateException once the activity has saved its state; any
			// exception is ignored, after the activity calls above have already run.
			try
			{
				transaction.commit();
			}
			catch(Exception e){

			}
		}
	}
	
	/**
	 * Opens by local _id and looks the contact up to record its ContactID as the selection, or
	 * "-1" when none is found.
	 */
	private void startContactView(long id){
		mSearchQuery = getPrefix();
		if(isActionSheetVisible()){
			dismissActionSheet();
		}else{
			
			Fragment detFrame = getActivity().getSupportFragmentManager().findFragmentById(R.id.mainPane);
			if(detFrame != null){
				if(detFrame.getClass().equals(SYMContactDetailFragment.class)){
					View mainDetailView = getActivity().findViewById(R.id.mainPane).findViewById(R.id.mainContactDetailsView);
					if(mainDetailView!=null && !((SYMContactsViewActivity)getActivity()).isDualPane)
						mainDetailView.setVisibility(View.INVISIBLE);
				}
				
			}
			
			SYMContactDetailFragment editFragment = new SYMContactDetailFragment();
			Bundle argument = new Bundle();
			argument.putLong("windroid.extra.ITEM_ID", id);
			editFragment.setArguments(argument);
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.mainPane, editFragment,	"SYMCONTACTDETAIL");
			
			// The lookup happens after the transaction is prepared but before the commit, only to
			// record the ContactID.
			SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), true);
			Contact cnt = Contact.getContactForID(db, id);
			((SYMContactsViewActivity)getActivity()).setSelectedContactId(cnt==null?"-1":cnt.ContactID);	

			if(!((SYMBaseHostActivity)getActivity()).isDualPane){
				((SYMContactsViewActivity) getActivity()).addToBackStack(editFragment);
				transaction.addToBackStack(null);
				((SYMContactsViewActivity)getActivity()).showContactDetailView();
				((SYMContactsViewActivity)getActivity()).setCurrentVisisbleView("Details");
			}
			try
			{
				transaction.commit();
			}
			catch(Exception e){
				
			}	
		}
	}
	
	/**
	 * Opens by ContactID string and records that ID as the selection; loadContactDetailsForId
	 * calls it.
	 */
	private void startContactView(String contactId){
			mSearchQuery = getPrefix();
			if(isActionSheetVisible()){
				dismissActionSheet();
			}else{
				
				Fragment detFrame = getActivity().getSupportFragmentManager().findFragmentById(R.id.mainPane);
				if(detFrame != null){
					if(detFrame.getClass().equals(SYMContactDetailFragment.class)){
						View mainDetailView = getActivity().findViewById(R.id.mainPane).findViewById(R.id.mainContactDetailsView);
						if(mainDetailView!=null && !((SYMContactsViewActivity)getActivity()).isDualPane)
						mainDetailView.setVisibility(View.INVISIBLE);
					}
					
				}
				
				SYMContactDetailFragment editFragment = new SYMContactDetailFragment();
				Bundle argument = new Bundle();
				argument.putString("windroid.extra.OBJECT_ID", contactId);
				editFragment.setArguments(argument);
				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.mainPane, editFragment, "SYMCONTACTDETAIL");
				((SYMContactsViewActivity)getActivity()).setSelectedContactId(contactId);		
				if(!((SYMBaseHostActivity)getActivity()).isDualPane){
					((SYMContactsViewActivity) getActivity()).addToBackStack(editFragment);
					transaction.addToBackStack(null);

					((SYMContactsViewActivity)getActivity()).showContactDetailView();
					((SYMContactsViewActivity)getActivity()).setCurrentVisisbleView("Details");
				}
				try
				{
					transaction.commit();
				}
				catch(Exception e){
					
				}	
			}
	}
	
	/**
	 * Shortcut with no extra object.
	 */
	public void showDialog(byte dlgid){
			showDialog(dlgid,null);
	}
	/**
	 * Show the dialog with given id
	 * 
	 * @param dlgid The id of the dialog to be displayed
	 * @param object The extra object to be pass to dialogs
	 */
	public void showDialog(byte dlgid,final Object object)
	{
		// Only the GAL, filter and call-log cases set dlg; every other case shows its own dialog
		// and breaks or returns, leaving it null.
		DialogFragment dlg = null;
		switch(dlgid){
		
		// The chosen entry is opened through startContactView(Contact).
		case DLG_GET_GAL:
			SYMDlgGALDismissListener callBack = new SYMDlgGALDismissListener() {

				@Override
				public void onDismiss(DlgGAL sortDialog) {
					DlgGAL dgal=sortDialog;
		                // Start the contact view for the selected contact
		                if ((!dgal.Cancelled) && (dgal.mSelectedContact!=null))
		                {
				              startContactView(dgal.mSelectedContact);
		                }
				}
		};
			dlg = new SYMDlgGALDialogFragment();
			((SYMDlgGALDialogFragment)dlg).setData(getString(R.string.gal_search), callBack);

			break;
		case DLG_FILTERS:
			// The list reloads on every dismiss, whether or not the filter changed.
			SYMDlgFilterDissmissListener filterCallBack = new SYMDlgFilterDissmissListener() {
				@Override
				public void onDismiss() {
					refreshList();
				}
			};
			dlg = new SYMDlgFilterDialogFragment();
			((SYMDlgFilterDialogFragment)dlg).setData(getString(R.string.filter_contacts), 1,filterCallBack);
			break;
		case DLG_SORT_CONTACTS:
			SYMOnItemSelectedListener onItemSelectedListener = new SYMOnItemSelectedListener() {

				@Override
				public void onItemSelected(SYMSubMenu subMenu) {
					// Saving the mode and resetting the selection to "-1" lets a dual-pane reload
					// open the first contact in the new order.
					RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(MainApp.Instance);
					rts.ContactsSortMode = subMenu.getTAG();
					RuntimeSettings.saveSettings(BaseServiceProvider.getAppDatabase(), rts);
					((SYMContactsViewActivity)getActivity()).setSelectedContactId("-1");
					refreshList();
				}
			};
			SYMSinglechoiceDialog d = new SYMSinglechoiceDialog();
			RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(MainApp.Instance);
			// The saved mode is passed as the tag to select, so the current sort is marked.
			d.setData(getString(R.string.sort_by), mSortList,(byte)rts.ContactsSortMode, onItemSelectedListener);
			d.show(getActivity().getFragmentManager(),"Sort");
			break;

		case DLG_CALL_LOG:
			SYMDlgCallLogDismissListener callBck = new SYMDlgCallLogDismissListener() {

				@Override
				public void onDismiss(DlgCallLog dialog){	
					mSearchQuery = getPrefix();
					// On tablets both panes are hidden while the add/edit fragment is swapped in,
					// and shown again after the commit.
					if(((SYMContactsViewActivity)getActivity()).isTablet){
						getActivity().findViewById(R.id.mainPane).setVisibility(View.INVISIBLE);
						getActivity().findViewById(R.id.sidePane).setVisibility(View.INVISIBLE);
					}
					((SYMContactsViewActivity)getActivity()).showContactDetailView();
					SYMContactAddEditFragment editFragment = new SYMContactAddEditFragment();

					Bundle argument = new Bundle();
					// The number and name picked from the call log prefill the new contact form.
					argument.putString("windroid.extra.CONTACT_PHONE", dialog.SelectedNumber);
					argument.putString("windroid.extra.CONTACT_NAME", dialog.SelectedName);
					editFragment.setArguments(argument);
					FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
					((SYMContactsViewActivity) getActivity()).addToBackStack(editFragment);
					transaction.replace(R.id.mainPane, editFragment,	"SYMCONTACTADDEDIT");

					transaction.addToBackStack(null);
					transaction.commit();
					((SYMContactsViewActivity)getActivity()).setCurrentVisisbleView("Compose");
					if(((SYMContactsViewActivity)getActivity()).isTablet){
						getActivity().findViewById(R.id.mainPane).setVisibility(View.VISIBLE);
						getActivity().findViewById(R.id.sidePane).setVisibility(View.VISIBLE);
					}
				}
			};
			dlg = new SYMDlgCallLogDialogFragment();
			((SYMDlgCallLogDialogFragment)dlg).setData(getString(R.string.call_log_import), callBck);
			break;
		case DLG_ADD_CONTACT:
			SYMOnActionListener actionListener = new SYMOnActionListener() {

				@Override
				public void onConfirmed(Object dialog) {
					// The extra object must be a Contact; anything else makes the confirmation do
					// nothing.
					if(object instanceof Contact)
					addContactToPhone((Contact)object);
				}

				@Override
				public void onCancelled(Object dialog) {

				}
			};
			SYMAlertConfirmationDialog d1 = new SYMAlertConfirmationDialog();
			d1.setData(getString(R.string.add_), getString(R.string.a_person_with_the_same_name_exists_in_the_contacts_list_do_you_still_want_to_add_the_contact_)
					, getString(R.string.no), getString(R.string.yes), true, actionListener);
			d1.show(getActivity().getFragmentManager(),"DLG_ADD_CONTACT");
			
			break;
		case DLG_MAIL_CONTACT:
			// The contact comes from mCurrentContactID when that finds a local row, otherwise from
			// the object argument, as for server results; with neither, no dialog is shown.
			Contact cnt = getContact(mCurrentContactID);
			if (cnt == null)
			{
				if(object instanceof Contact){
					cnt = (Contact)object;
				}
				if(cnt==null){
					return;
				}
			}

			// Each non-empty address becomes a choice tagged 1 to 3 in field order, after
			// SYMContactsViewActivity.cleanupEmail.
			ArrayList<SYMSubMenu> contactEmailsToSend = new ArrayList<SYMSubMenu>();
		
			if ((cnt.Email1!=null) && (cnt.Email1.length()>0)) 
			{
				contactEmailsToSend.add(new SYMSubMenu((byte)1,SYMContactsViewActivity.cleanupEmail(cnt.Email1)));
			}
			if ((cnt.Email2!=null) && (cnt.Email2.length()>0))
			{
				contactEmailsToSend.add(new SYMSubMenu((byte)2,SYMContactsViewActivity.cleanupEmail(cnt.Email2)));
			}
			if ((cnt.Email3!=null) && (cnt.Email3.length()>0)) 
			{
				contactEmailsToSend.add(new SYMSubMenu((byte)3,SYMContactsViewActivity.cleanupEmail(cnt.Email3)));
			}
			// -1 matches none of the tags 1 to 3.
			byte selectedValue=-1;
			SYMOnItemSelectedListener onItemSelectedListener2 = new  SYMOnItemSelectedListener() {

				@Override
				public void onItemSelected(SYMSubMenu subMenu) {
					sendEmail(subMenu.getSubMenuTitle());
				}

				private void sendEmail(CharSequence eml) {
					if (eml != null)
					{
						// Mail is composed through the "windroid.SEND_MAIL" intent with the chosen
						// address as the recipient extra.
						Intent i = new Intent("windroid.SEND_MAIL");
						i.putExtra("windroid.extra.TO_ADDRESS", eml);
						startActivity(i);
					}		
				}
			};
			SYMSinglechoiceDialog dialog = new SYMSinglechoiceDialog();
			dialog.setData(getString(R.string.select_email_address), contactEmailsToSend,selectedValue, onItemSelectedListener2);
			dialog.show(getActivity().getFragmentManager(),"send mail dialog");
			
			return;
		case DLG_DELETE_CONTACT:
			// Cancelling resets mCurrentContactID so later actions do not reuse the swiped
			// contact.
			actionListener = new SYMOnActionListener() {

				@Override
				public void onConfirmed(Object dialog) {
					delContact();
				}

				@Override
				public void onCancelled(Object dialog) {
					mCurrentContactID=-1;
				}
			};
			d1 = new SYMAlertConfirmationDialog();
			d1.setData(getString(R.string.delete_), getString(R.string.are_you_sure_you_want_to_delete_this_contact_),
					null, getString(R.string.Delete), true, actionListener);
			d1.show(getActivity().getFragmentManager(),"delete confirmation");
			
			return;
		case DLG_CONFIRM_COPY_ALL:
			actionListener = new SYMOnActionListener() {

				@Override
				public void onConfirmed(Object dialog) {
					// The status lines are shown so the copy's progress, reported through
					// mSBUpdater, is visible.
					tvLines.setVisibility(View.VISIBLE);
					invokeCopyAllThread();
				}

				@Override
				public void onCancelled(Object dialog) {
					
				}
			};
			d1 = new SYMAlertConfirmationDialog();
			d1.setData(getString(R.string.copy_all_), getString(R.string.are_you_sure_you_want_to_copy_all_your_contacts_to_the_phone_book_this_may_take_a_long_time_),
					getString(R.string.no), getString(R.string.yes), true, actionListener);
			d1.show(getActivity().getFragmentManager(),"DLG_CONFIRM_COPY_ALL");
			
			return;
		case DLG_CONFIRM_REFRESH:
			actionListener = new SYMOnActionListener() {

				@Override
				public void onConfirmed(Object dialog) {
					invokeRefreshThread(true);
				}

				@Override
				public void onCancelled(Object dialog) {
					
				}
			};
			d1 = new SYMAlertConfirmationDialog();
			d1.setData(getString(R.string.refresh_), getString(R.string.are_you_sure_you_want_to_refresh_all_your_contacts_this_may_take_a_long_time_),
					getString(R.string.no), getString(R.string.yes), true, actionListener);
			d1.show(getActivity().getFragmentManager(),"DLG_CONFIRM_REFRESH");
			return;

		case DLG_CALL_CONTACT:

			// Same contact lookup as the mail case; the object is either a Contact for server
			// results or a Boolean SMS flag from callContactAfterConfirm.
			cnt = getContact(mCurrentContactID);
			if (cnt == null)
			{
				if(object instanceof Contact){
					cnt = (Contact)object;
				}
				if(cnt==null){
					return;
				}
			}

			// Defaults to calling; only a Boolean true object switches to texting.
			boolean bSMS=false;
			if(object instanceof Boolean){
				bSMS = (Boolean)object;
			}
			final boolean bText=bSMS;
			final Contact ccnt=cnt;

			// Numbers are offered in the order mobile, work, home, tagged 1 to 3, skipping empty
			// ones.
			ArrayList<SYMSubMenu> contactNumbersToCall = new ArrayList<SYMSubMenu>();
			if ((ccnt.MPhone!=null) && (ccnt.MPhone.length()>0))
			{
				contactNumbersToCall.add(new SYMSubMenu((byte)1,ccnt.MPhone));
			}
			if ((ccnt.WPhone!=null) && (ccnt.WPhone.length()>0))
			{
				contactNumbersToCall.add(new SYMSubMenu((byte)2,ccnt.WPhone));
			}
			if ((ccnt.HPhone!=null) && (ccnt.HPhone.length()>0))
			{
				contactNumbersToCall.add(new SYMSubMenu((byte)3,ccnt.HPhone));
			}		
			selectedValue=-1;
			
			onItemSelectedListener2 = new  SYMOnItemSelectedListener() {

				@Override
				public void onItemSelected(SYMSubMenu subMenu) {
					if(!bText)
					callNumber(subMenu.getSubMenuTitle());
					else
					StoopidHelpers.smsNumber(subMenu.getSubMenuTitle(), getActivity());	
				}

				private void callNumber(String num) {
					if (num != null)
					{
						// The number is normalized only when the account asks for it, then dialled
						// with ACTION_CALL; any exception, such as a missing call permission, is
						// ignored.
						String s = ((BaseActivity)getActivity()).mAccountParams.getNormalizePhoneNumbers()==true ? StoopidHelpers.normalizePhoneNumber(num) : num;
						try{
							Uri u2 = Uri.fromParts("tel", s.toString(), null);
							final Intent i = new Intent(Intent.ACTION_CALL, u2);
							startActivity(i);
						}catch(Exception nf){
						}
					}
				}
			};
			dialog = new SYMSinglechoiceDialog();
			// The title tells texting and calling apart; the same number list serves both.
			dialog.setData(bSMS?getString(R.string.select_number):getString(R.string.select_phone_number_to_call), contactNumbersToCall,selectedValue, onItemSelectedListener2);
			dialog.show(getActivity().getFragmentManager(),"make call or send sms dialog");


			return;
			
		}

		if(dlg!=null){
			// Shown for the three cases that set dlg.
			dlg.show(getActivity().getFragmentManager(), "contact list dlg");
		}
	}

	/**
	 * Refresh all the contacts from the server
	 */
	protected void confirmRefresh() {
		// The confirmation leads to invokeRefreshThread(true), the full re-fetch.
		showDialog(DLG_CONFIRM_REFRESH);
	}

	/**
	 * Copy all the contacts to phone book when confirmed by the user
	 */
	protected void confirmCopyAll()
	{
		// A copy already running gets a message instead of a second confirmation.
		if(copyInProgress)
			SYMCustomDialogFragment.showMessage((SYMBaseHostActivity)getActivity(), getString(R.string.unavailable), getString(R.string.touchdown_is_already_processing_this_request));
		else showDialog(DLG_CONFIRM_COPY_ALL);
	}

	/**
	 * Copies all contacts to the phone book on a background thread
	 */
	protected void invokeCopyAllThread()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// The static flag makes confirmCopyAll refuse a second copy while one is
					// running; finally clears it even when the copy fails.
					copyInProgress=true;
					ContactsBridge.copyAllContacts(MainApp.Instance,mSBUpdater);
				}
				catch (Exception e)
				{
					CallLogger.Log("Exception copying contacts :",e);
				}
				finally
				{
					copyInProgress=false;
				}
				// Runs after the finally block, once the flag has been cleared.
				BaseServiceProvider.cleanupDatabases();
			}
		}.start();
	}

	/**
	 * Create the context menu for the contact list items
	 */
	protected void onContextMenuRequested(Menu mnu, int pos,long itemcid)
	{	
		// Lite licenses get no context menu. Item IDs are the string resource IDs of their titles,
		// and the order values 1 to 11 fix their positions.
		if (LicenseHelpers.IsLite()) return;
		// When search results are shown, the adapter position is first turned into a local _id.
		int itemid = getRealItemID(itemcid);
		Contact cnt = getContact(itemid);
		if (cnt!=null)
		{
			mnu.add(Menu.NONE, R.string.cmenu_contact_open, 1, R.string.cmenu_contact_open);
			mnu.add(Menu.NONE, R.string.cmenu_contact_edit, 2, R.string.cmenu_contact_edit);
			// The Exchange service provider is looked up by account name here; it is not checked
			// for null.
			mnu.add(Menu.NONE, R.string.cmenu_contact_delete, 3, R.string.cmenu_contact_delete);
			BaseServiceProvider bsp=BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail");
			if(bsp.supportsCategories())
			mnu.add(Menu.NONE, R.string.cmenu_contact_categorize, 4, R.string.cmenu_contact_categorize);
			// Call and text appear only on devices with phone hardware and are disabled for
			// contacts without a number; e-mail is disabled without an address.
			MenuItem itm;
			if (StoopidHelpers.hasPhone())
			{
				itm=mnu.add(Menu.NONE, R.string.cmenu_contact_call, 5, R.string.cmenu_contact_call);
				itm.setEnabled(cnt.hasPhoneNo());
				itm=mnu.add(Menu.NONE, R.string.cmenu_contact_text, 6, R.string.cmenu_contact_text);
				itm.setEnabled(cnt.hasPhoneNo());
			}
			itm=mnu.add(Menu.NONE, R.string.cmenu_contact_email, 7, R.string.cmenu_contact_email);
			itm.setEnabled(cnt.hasEmailAddress());

			// Policy can remove copy-to-phone-book; meeting creation needs an address; the
			// find-e-mails and find-events items are left out when device encryption is required.
			if(!PolicyManager.polDisableCopyToPhoneBook())
				mnu.add(Menu.NONE, R.string.cmenu_contact_add2phone, 8, R.string.cmenu_contact_add2phone);
			if(cnt.hasEmailAddress())
				mnu.add(Menu.NONE, R.string.create_meeting, 9, R.string.create_meeting);
			if(!PolicyManager.polDeviceEncryptionRequired()){
				mnu.add(Menu.NONE, R.string.cmenu_contact_findemails, 10, R.string.cmenu_contact_findemails);
				mnu.add(Menu.NONE, R.string.cmenu_contact_findevents, 11, R.string.cmenu_contact_findevents);
			}
		}
	}

	/**
	 * Adds the contact to the device phone book through ContactsBridge.
	 */
	private void addContactToPhone(Contact cnt)
	{
		ContactsBridge.insertContactToPhone(getActivity(),cnt,null,true);
	}

	private void callContactAfterConfirm(final boolean bSMS)
	{
		// Acts only when a local contact has been chosen; server contacts go to showDialog with
		// their object instead.
		if(mCurrentContactID!=-1){
			showDialog(DLG_CALL_CONTACT, bSMS);
		}
	}

	private void emailContactAfterConfirm()
	{
		if(mCurrentContactID!=-1){
			showDialog(DLG_MAIL_CONTACT);
		}
	}

	/**
	 * Returns null when the lookup throws, after logging the message.
	 */
	private Contact getContact(int id)
	{
		SQLiteDatabase db=BaseServiceProvider.getDatabase(getActivity(),false);
		Contact cnt;
		try
		{
			cnt=Contact.getContactForID(db, id);
		}
		catch (Exception e)
		{
			cnt=null;
			Log.e("WND-DBG", "Exception getting contact:" + e.getMessage());
		}
		return cnt;
	}

	/**
	 * Shows the confirmation dialog for deleting a contact
	 */
	private void delContactAfterConfirm()
	{
		// An ID of -1, as set for server search results, shows a could-not-delete message instead
		// of the confirmation.
		if(mCurrentContactID==-1){
			showConfirmationMessage(getString(R.string.couldnot_delete_contact));
		}else{
			showDialog(DLG_DELETE_CONTACT);
		}
	}

	/**
	 * Mark a contact for deletion from the server after confirmation 
	 */
	protected void delContact() 
	{
		SQLiteDatabase db=BaseServiceProvider.getDatabase(getActivity(),false);
		try
		{
			// A missing original ends the method early; the finally block still reloads the list,
			// but no sync is started.
			Contact orgcnt = Contact.getContactForID(db, mCurrentContactID);
			if(orgcnt == null)
				return;
			Contact cnt = new Contact();
			// Deletion is queued, not done at once: a new outgoing row (Operation 3, Direction 2)
			// is saved that points at the original by ID and change key, and then the local row is
			// removed.
			cnt.Operation=3;
			cnt._id=-1;
			cnt.OriginalContactID=orgcnt.ContactID;
			cnt.FolderID=orgcnt.FolderID;
			cnt.PhoneBookID=orgcnt.PhoneBookID;
			cnt.OriginalContactChangeKey=orgcnt.ContactChangeKey;
			// The current time in milliseconds is used as the new row's ContactID.
			cnt.ContactID=""+Calendar.getInstance().getTime().getTime();
			cnt.Direction=2;
			cnt.Status=2;
			String error="";
			cnt.save(db, error);
			// The original row is removed only after the queued delete row is saved, so if the
			// save throws the original stays in place.
			cnt.deleteWhere(db, "_id="+orgcnt._id, error);
			
			// When the account keeps the phone book in constant sync, the phone book entry with
			// the same name is deleted too.
			AccountParameters ap = BaseServiceProvider.getAccountInfo(getActivity(), "Exchange Mail");
			if(ap!=null && ap.isConstantContactSync()){
				deleteContactPhone(getActivity(), orgcnt.getPhoneBookName());
			}
			showConfirmationMessage(getResources().getString(R.string.contact_marked_for_deletion));

		}
		catch(Exception e)
		{
			Log.e("WND-DBG", "Exception deleting message:" + e.getMessage());
		}
		finally
		{
			// Refresh the list after deleting an item
			int oldsel=mSelection;
			((SYMContactsViewActivity)getActivity()).setSelectedContactId("-1");	
			refreshList();
			mSelection=oldsel;
		}
		// Starts a sync so the queued delete is sent; this runs even if the delete failed.
		invokeRefreshThread(false);
	}

	/**
	 * Deletes the first phone book contact whose display name matches the given name, ignoring
	 * case. Returns true only if a row was deleted, and stops at the first exception.
	 */
	public static boolean deleteContactPhone(Context ctx, String name){
		// Every device contact is queried with a null projection, so all columns come back and
		// display names are compared one by one.
		ContentResolver cr = ctx.getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
				null, null, null, null);
		if (cur.moveToFirst()) {
			do {
				try{
					String lookupKey = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
					// Deleting through the contact's lookup URI removes the whole aggregate
					// contact with its raw contacts.
					Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
					String displayName = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					if(displayName.equalsIgnoreCase(name)){
						cr.delete(uri, null, null);
						return true;
					}
				}
				catch(Exception e)
				{
					System.out.println(e.getStackTrace());
					return false;
				}
			} while (cur.moveToNext());

		}
		return false;
	}

	/**
	 * Keeps the first visible row as the scroll target with no offset, clears the selected contact
	 * and reloads.
	 */
	@Override
	protected void refreshView() {
		super.refreshView();
		mSelection = mContactListView.getFirstVisiblePosition();
		mCurrentFirstVisibleItem=mSelection;
		mSelectionOffset=0;
		((SYMContactsViewActivity)getActivity()).setSelectedContactId("-1");
		// While a server search runs, the refresh is skipped so server results are not replaced by
		// local data.
		if(!isServerSearchRunning){

			if(((SYMBaseHostActivity)getActivity()).isDualPane){
				// Dual pane reloads at once on the UI thread; single pane uses the background
				// loader.
				refreshList();
			}else{
				refreshListAsync();
			}
		}

	}

	/**
	 * Any key routed here toggles search; keyCode is not examined.
	 */
	@Override
	public void dispatchKeyEvent(int keyCode)
	{
		toggleSearch();
	}
	/**
	 * Show/hide the search bar
	 */
	protected void toggleSearch() 
	{
		if (bSearchMode==true)
		{
			hideSearchBar();
		}
		else
		{
			invokeSearchBar(null);
		}
	}

	private int getRealItemID(long id)
	{
		SQLiteDatabase db=BaseServiceProvider.getDatabase(getActivity(),false,false);
		try
		{
			// Only search results need mapping; in normal mode the value passed in is returned
			// unchanged.
			if(mSearchAdapter!=null )
			{
				ObjectRef item = mSearchAdapter.getItem((int)id);
				// For a search result, the list position is turned into the local contact's _id;
				// on any failure the position itself is returned.
				if(item.ObjectType == 3)
				{
					Contact cnt = Contact.getContactForID(db, item.ObjectID);
					return cnt._id;
				}
			}
		}
		catch(Exception e){

		}
		return (int)id;
	}

	/**
	 * mHighLightContact is kept only while the main adapter exists, whose rows are then redrawn.
	 */
	public void selectContactID(long mLastOpenContactID){
		mHighLightContact=-1;
		if(mAdapter!=null){
			mHighLightContact=mLastOpenContactID;
			mAdapter.notifyDataSetChanged(); 
		}
	}
	
	/**
	 * Opens an empty add/edit form, with no arguments, on the main pane and pushes it onto both
	 * back stacks.
	 */
	private void createNewContact() 
	{
		mSearchQuery = getPrefix();
		if(((SYMContactsViewActivity)getActivity()).isTablet){
			getActivity().findViewById(R.id.mainPane).setVisibility(View.INVISIBLE);
			getActivity().findViewById(R.id.sidePane).setVisibility(View.INVISIBLE);
		}
		((SYMContactsViewActivity)getActivity()).showContactDetailView();
		SYMContactAddEditFragment editFragment = new SYMContactAddEditFragment();
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.mainPane, editFragment, "SYMCONTACTADDEDIT");	
		((SYMContactsViewActivity) getActivity()).addToBackStack(editFragment);
		transaction.addToBackStack(null);

		transaction.commit();
		((SYMContactsViewActivity)getActivity()).setCurrentVisisbleView("Compose");
		if(((SYMContactsViewActivity)getActivity()).isTablet){
			getActivity().findViewById(R.id.mainPane).setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.sidePane).setVisibility(View.VISIBLE);
		}
	}

	public void scrollTo(int pos){
		try
		{
			mContactListView.setSelection(pos);
		}
		catch (Exception e)
		{
			// Do nothing (happens when the list view is empty)
		}
	}

	///Code to manage zoom in and out of contact list view
	void onZoomOut(){
		// Zoom is held between 0.5 and 5.0 in steps of 0.1; at a limit the factor is clamped and
		// the views are not redrawn.
		if(mCurrentZoomFactor <= 0.5f){
			mCurrentZoomFactor = 0.5f;
		}else{
			mCurrentZoomFactor = mCurrentZoomFactor - 0.1f;
			mContactListView.invalidateViews();
		}
	}

	void onZoomIn(){
		if(mCurrentZoomFactor >= 5.0f){
			mCurrentZoomFactor = 5.0f;
		}else{
			mCurrentZoomFactor = mCurrentZoomFactor + 0.1f;
			mContactListView.invalidateViews();
		}
	}


	/**
	 * Saves the chosen folder (null for all), forgets the scroll position and selection, updates
	 * the sync bar and title, then reloads synchronously.
	 */
	@Override
	public void setChosenFolder(Folder mSelectedFolder) {

		SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
		mCurrentFolder = mSelectedFolder;
		RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getActivity());
		rts.CurrentContactFolder = (mSelectedFolder!=null)?mSelectedFolder.FolderID:null;
		RuntimeSettings.saveSettings(db, rts);
		mCurrentFirstVisibleItem=0;
		mSelection = -1;
		mSelectionOffset = 0;
		((SYMContactsViewActivity)getActivity()).setSelectedContactId("-1");
		Folder cntFolder = Folder.getFolderForFolderID(BaseServiceProvider.getAppDatabase(), rts.CurrentContactFolder);
		updateSyncBarLogic(cntFolder,mSBUpdater);
		updateFolderName();
		refreshList();
	}

	@Override
	protected void enableList(boolean isEnable) {
		if(mContactListView!=null)
			mContactListView.setEnabled(isEnable );
		if(mSearchedContactListView!=null)
			mSearchedContactListView.setEnabled(isEnable);

	}

	
	/**
	 * Stops a running spinner, then closes a detail-pane action sheet if one is open; otherwise,
	 * outside search, it closes the list's action sheet or shows the bar. The click is always
	 * reported as handled.
	 */
	@Override
	public boolean onHomeButtonClicked() {
		if (refreshLayout.isRefreshing())
			refreshLayout.setRefreshing(false);
		if (((SYMContactsViewActivity)getActivity()).isActionSheetVisibleInDetailsPane())
			((SYMContactsViewActivity)getActivity()).dismissActionSheetInDetailsPane();
		else if (!bSearchMode) {
			if (isActionSheetVisible())
				dismissActionSheet();
			else
				showBar();
		}
		return true;
	}
	
	/**
	 * Tags are the drawable IDs registered in setupToolBarActions; an open detail-pane action
	 * sheet is closed instead of handling the button.
	 */
	@Override
	protected void onHeaderButtonsClick(View v) {
		if(v==null)		
			return;

		if (((SYMContactsViewActivity)getActivity()).isActionSheetVisibleInDetailsPane())
			((SYMContactsViewActivity)getActivity()).dismissActionSheetInDetailsPane();
		else {

			Object tag = v.getTag();
			if((tag instanceof Integer)){
				int tagId = (Integer) tag;
				switch (tagId) {
				case R.drawable.appb_search:
					if (!((SYMBaseHostActivity)getActivity()).isMainNavDrawerOpened())
						toggleSearch();
					
					break;
				case R.drawable.appb_sort:
					showDialog(DLG_SORT_CONTACTS);
					break;

				case R.drawable.appb_filter:
					if (refreshLayout.isRefreshing())
						refreshLayout.setRefreshing(false);
					showCategoryFilterDialog();
					break;
				case  R.drawable.icon_action:
					if(isActionSheetVisible()){
						hideActionSheet();	
					}else{
						populateActionSheetItems();
						openActionSheet();
					}
					break;
				case 200: {
					if (refreshLayout.isRefreshing())
						refreshLayout.setRefreshing(false);
					showBar();
					break;
				}
				}

			}
		}
	}



	/**
	 * Several drawables map to the same action: refresh and download both confirm a refresh, and
	 * sort and forward both open the sort dialog. The sheet is dismissed after every item.
	 */
	@Override
	public void onActionItemClick(SYMActionSheetItem item) {
		if (refreshLayout.isRefreshing())
			refreshLayout.setRefreshing(false);
		switch(item.getTag()){
		case R.drawable.action_call_log:
			showDialog(DLG_CALL_LOG);
			break;
		case R.drawable.action_filter:
			showCategoryFilterDialog();
			break;
		case R.drawable.action_refresh:
			confirmRefresh();
			break;
		case R.drawable.action_sort:
			showDialog(DLG_SORT_CONTACTS);
			break;
		case R.drawable.actionb_download:
			confirmRefresh();
			break;
		case R.drawable.actionb_forward:
			showDialog(DLG_SORT_CONTACTS);
			break;
		case R.drawable.actionb_move:
			confirmCopyAll();
			break;
		}	
		// Every click is logged with its tag.
		Log.d("Action item clicked", "Tag = "+item.getTag() );
		dismissActionSheet();
	}

	
	/**
	 * While the drawer is open the compose button and both adapters ignore clicks; onNavBarClosed
	 * restores them.
	 */
	@Override
	public void onNavBarOpened() {
		super.onNavBarOpened();
		if(mComposeFloatBtn!=null)
			mComposeFloatBtn.setClickable(false);
		if(mAdapter != null){
			mAdapter.disableClick();
		}
		if(mSearchAdapter != null){
			mSearchAdapter.disableClick();
		}
	}
	
	@Override
	public void onNavBarClosed() {
		if(mComposeFloatBtn!=null)
			mComposeFloatBtn.setClickable(true);
		if(mAdapter != null){
			mAdapter.enableClick();
		}
		if(mSearchAdapter != null){
			mSearchAdapter.enableClick();
		}
		super.onNavBarClosed();
	}
	
	/**
	 * Lite licenses never show the compose button.
	 */
	private void showFloatCompose(boolean bshow) {
		if(LicenseHelpers.IsLite()){
			mComposeFloatBtn.setVisibility(View.GONE);
		}
		else{
			mComposeFloatBtn.setVisibility(bshow? View.VISIBLE:View.GONE);
		}
		
	}
	
	/**
	 * Acts only in search mode, so handlers may call it in either mode.
	 */
	private void clearSearchViewFocus(){
		if(bSearchMode){
			SearchView searchView = (SearchView)mMainView.findViewById(R.id.searchView);
			if(searchView!= null){
				searchView.clearFocus();				
			}
		}
	}
	/**
	 * Container for the sync status lines, shown while a refresh or copy reports progress.
	 */
	private LinearLayout tvLines = null;

	// SEARCH HISTORY - START
	private ListView mSearchHistoryListview = null;
	/**
	 * Set by SearchTask while it runs; submit and the server button ignore input while it is true,
	 * and ServerSearchTask waits for it to clear.
	 */
	boolean isLocalSearchRunning = false;
	/**
	 * Local search over stored objects, run off the UI thread; the results replace the search
	 * adapter's contents.
	 */
	class SearchTask extends AsyncTask<Void, Void, Object>{

		private SYMContactsListFragment mBaseFragment=null;

		/**
		 * Clears the outer list adapter when the task is built, so list actions fall back to the
		 * search adapter while results are shown.
		 */
		public SearchTask(SYMContactsListFragment baseFragment) {
			mAdapter=null;
			mBaseFragment = baseFragment;
		}

		@Override
		protected void onPreExecute() {
			isLocalSearchRunning = true;
		}

		@Override
		protected Object doInBackground(Void... params) {
			// The query is read again here, so a task started by an earlier keystroke searches the
			// latest text.
			String sPrefix = getPrefix();
			mSearchQuery = sPrefix;
			ArrayList<ObjectRef> objs = new ArrayList<ObjectRef>();
			ArrayList<ObjectRef> objeml = BlobDBHelper.searchFor(sPrefix, 3, 100);
			objs.addAll(objeml);
			return objs;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			// If search mode was left while the task ran, the results are dropped and only the
			// running flag is cleared.
			if(bSearchMode == false){
				isLocalSearchRunning = false;

			}else{

				// Results go into the existing search adapter when there is one, otherwise into a
				// new one with its own swipe listener.
				if(result instanceof ArrayList<?>){
					refreshLayout.setVisibility(View.GONE);
					mContactListView.setVisibility(View.GONE);
					mSearchedContactListView.setVisibility(View.VISIBLE);

					ArrayList<ObjectRef> output = (ArrayList<ObjectRef>)result;
					if(output ==null){
						output = new ArrayList<ObjectRef>();
					}
					if(mSearchAdapter!=null){
						mSearchAdapter.clear();
						mSearchAdapter.addAll(output);
						mSearchAdapter.notifyDataSetChanged();
					}else{
						mSearchAdapter = new ItemArrayAdapter(getActivity(), 0,output,mSearchedContactListView);
						mSearchAdapter.setParentFragment(mBaseFragment);
						mSearchedContactListView.setAdapter(mSearchAdapter);
						setOnSearchSwipeListener();
					}


					// In dual pane the first hit opens, as in refreshList.
					if(((SYMBaseHostActivity)getActivity()).isDualPane){
						if(mSearchAdapter.getCount()>0){
							SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), true);
							ObjectRef item = mSearchAdapter.getItem(0);
							if(item.ObjectType == 3){
								if(item.ObjectID!=null){
									Contact cnt = Contact.getContactForID(db, item.ObjectID);
									if(cnt!=null && ((SYMContactsViewActivity)getActivity()).getSelectedGALContact() == null)
										startContactView(cnt);
								}else if(item.Object instanceof Contact){
									startContactView((Contact)item.Object);
								}
							}

						}else{
							startContactView((long)-1);	
						}		
					}

					updateSearchResultsCountView();
				}
				isLocalSearchRunning = false;

			}
		}
	}
	

	/**
	 * Saved search history, query to time in milliseconds, kept in insertion order with at most
	 * ten entries.
	 */
	public LinkedHashMap<String, Long> mHistoryStack = null;
	private SYMAppliedFiltersAdapter mAppliedFiltersAdapter;
	private ArrayList<Object> mAppliedFilters;
	RelativeLayout mAppliedFiltersLayout;
	GridView mAplliedFiltersGridView;
	RelativeLayout mSearchResultsLayout;

	/**
	 * Server address search behind a modal progress dialog; it waits for any local search, then
	 * wraps each returned contact in an ObjectRef of type 3.
	 */
	class ServerSearchTask extends AsyncTask<String, Void, Object>{

		private SYMContactsListFragment mBaseFragment=null;
		ProgressDialog progressDialog = null;

		public ServerSearchTask(SYMContactsListFragment baseFragment) {
			mAdapter=null;
			mBaseFragment = baseFragment;

		}

		@Override
		protected void onPreExecute() {
			isServerSearchRunning = true;
			// The indeterminate progress dialog is dismissed in onPostExecute.
			progressDialog = ProgressDialog.show(getActivity(), getActivity().getString(R.string.please_wait), getString(R.string.performing_search_on_server),true);
		}

		/**
		 * Spins until isLocalSearchRunning is false, so server results are applied after the local
		 * results they replace.
		 */
		@Override
		protected Object doInBackground(String... params) {
			while(isLocalSearchRunning);

			// An exception returns whatever was collected so far; the list is replaced by null
			// only when no provider is found.
			ArrayList<ObjectRef> objs = new ArrayList<ObjectRef>();
			try{
				BaseServiceProvider bsp=BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail");
				if(bsp == null){
					objs = null;
				}else{
					StringBuilder sbError = new StringBuilder();				
					// Results come from the server as Contact objects with no local ObjectID, so
					// they are wrapped as ObjectRef type 3 that carry the object itself.
					ArrayList<Contact> mContacts =  bsp.SearchAddresses("AN", params[0], sbError);
					if(mContacts!=null){
						// Contacts are ordered by Contact.sortContactList before wrapping, so
						// results keep that order.
						for(Contact contact : Contact.sortContactList(mContacts)){
							ObjectRef oref = new ObjectRef();
							oref.ObjectType = 3;
							oref.Object = contact;
							objs.add(oref);
						}
					}
					if (bsp != null)
					{
						// The connection and databases are released after each search.
						bsp.releaseConnection();
						BaseServiceProvider.cleanupDatabases();
					}
				}
			}catch(Exception e){

			}

			// A null result fails the instanceof test in onPostExecute, so the lists stay as they
			// were while the flags are still reset.
			return objs;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			if(progressDialog!=null)
				progressDialog.dismiss();

			// Results that arrive after search mode has ended are thrown away, and in that case
			// the two running flags are not reset here.
			if(bSearchMode == true){

				if(result instanceof ArrayList<?>){
					refreshLayout.setVisibility(View.GONE);
					mContactListView.setVisibility(View.GONE);
					mSearchedContactListView.setVisibility(View.VISIBLE);

					ArrayList<ObjectRef> output = (ArrayList<ObjectRef>)result;
					if(output ==null)
						output = new ArrayList<ObjectRef>();
					if(mSearchAdapter != null){
						mSearchAdapter.clear();
						mSearchAdapter.addAll(output);
						mSearchAdapter.notifyDataSetChanged();
						if(mSearchedContactListView.getVisibility() != View.VISIBLE){
							mSearchedContactListView.setVisibility(View.VISIBLE);
						}
					}else{
						mSearchAdapter = new ItemArrayAdapter(getActivity(), 0,output,mSearchedContactListView);
						mSearchAdapter.setParentFragment(mBaseFragment);
						mSearchedContactListView.setAdapter(mSearchAdapter);
						setOnSearchSwipeListener();
					}

					if(((SYMBaseHostActivity)getActivity()).isDualPane){
						if(mSearchAdapter.getCount()>0){
							SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), true);
							ObjectRef item = mSearchAdapter.getItem(0);
							if(item.ObjectType == 3){
								if(item.ObjectID!=null){
									Contact cnt = Contact.getContactForID(db, item.ObjectID);
									if(cnt!=null && ((SYMContactsViewActivity)getActivity()).getSelectedGALContact() == null)
										startContactView(cnt);
								}else if(item.Object instanceof Contact){
									startContactView((Contact)item.Object);
								}
							}
						}else{
							startContactView((long)-1);	
						}		
					}
					updateSearchResultsCountView();
				}
				isLocalSearchRunning = false;
				isServerSearchRunning = false;
			}
		}
	}
	
	/**
	 * While true, refreshView skips its reload.
	 */
	public boolean isServerSearchRunning = false;
	// SEARCH HISTORY - END

	private void updateSearchResultsCountView(){
		// Outside search this shows the category row instead of a count.
		if(bSearchMode == false){
			updateAppliedFiltersView();
		}else{
			mAppliedFiltersLayout.setVisibility(View.GONE);
			mSearchResultsLayout.setVisibility(View.VISIBLE);
			int searchResultsCount = 0;
			if(mSearchAdapter != null)
				searchResultsCount = mSearchAdapter.getCount();

			SYMRobotoTextView countTV = (SYMRobotoTextView) mSearchResultsLayout.findViewById(R.id.searchResultsCountTV);
			if(countTV != null){
				countTV.setText(Integer.toString(searchResultsCount));
			}
			SYMRobotoTextView resultTV = (SYMRobotoTextView) mSearchResultsLayout.findViewById(R.id.searchResultsTV);
			if(resultTV != null){
				if(searchResultsCount <= 0){
					resultTV.setText(getResources().getString(R.string.no_results_found));
					// With zero results the no-results text shows only when a search adapter
					// exists, and the count is hidden.
					mSearchResultsLayout.setVisibility(mSearchAdapter==null?View.GONE:View.VISIBLE);
					countTV.setVisibility(View.GONE);
				}
				else{
					resultTV.setText(getResources().getString(R.string.Results));
					countTV.setVisibility(View.VISIBLE);
				}
			}

		}
	}
	/**
	 * Rebuilds the category chips from mAppliedCategoriesFilters and shows the row only when at
	 * least one ID resolves to a known category.
	 */
	private void updateAppliedFiltersView(){
		
		mSearchResultsLayout.setVisibility(View.GONE);
		if(mAppliedFilters!=null)
			mAppliedFilters.clear();
		mAppliedFilters = null;
		mAppliedFilters = new ArrayList<Object>();
		if(mAppliedCategoriesFilters!=null && mAppliedCategoriesFilters.trim().length()>0){

			// Example: "3,7" yields the categories with IDs 3 and 7, if CategoryManager returns
			// them.
			String scats[] = mAppliedCategoriesFilters.trim().split(",");
			if(scats!=null && scats.length>0){
				for(String id : scats){
					if(id!=null && id.trim().length()>0){
						// IDs that are not numbers are skipped.
						try{
							CategoryInfo cat = CategoryManager.getCategory(Integer.parseInt(id.trim()));
							if(cat!=null)
								mAppliedFilters.add(cat);
						}catch(Exception e){

						}
					}	
				}
			}

		}
		
		
		mAppliedFiltersAdapter.updateFilters(mAppliedFilters);
		mAppliedFiltersLayout.setVisibility(mAppliedFilters.size()>0?View.VISIBLE:View.GONE);
	}

	/**
	 * Example: clearing "7" from "3,7,12" matches ",7" before the next comma and leaves "3,,12",
	 * whose empty part is skipped when the filter is parsed; clearing "1" from "12" matches
	 * nothing, since the ID must end at a comma or the string end.
	 */
	public void clearAppliedFilter(Object filterToClear){
		if(filterToClear instanceof String){
			String clearCategoryTag= (String) filterToClear;
			// Removes the whole category id from the comma-separated string, then saves the new
			// value and reloads.
			if(mAppliedCategoriesFilters!=null)
				mAppliedCategoriesFilters =mAppliedCategoriesFilters.replaceAll("(^|,)" + clearCategoryTag + "(?=,|$)", "$1");
			
			// The new value is saved and the selection reset before reloading.
			updateContactCategoryFilter(mAppliedCategoriesFilters);
			((SYMContactsViewActivity)getActivity()).setSelectedContactId("-1");
			refreshList();
		}
	}
	
	/**
	 * The categories dialog starts from the current selection and returns the new comma-separated
	 * ID string on confirm.
	 */
	private void showCategoryFilterDialog() 
	{
		SYMOnActionListener onActionListener = new SYMOnActionListener() {

			@Override
			public void onConfirmed(Object dialog) {
				if(dialog instanceof String){
					mAppliedCategoriesFilters = (String) dialog;
					updateContactCategoryFilter(mAppliedCategoriesFilters);
					((SYMContactsViewActivity)getActivity()).setSelectedContactId("-1");
					refreshList();
				}
			}

			@Override		
			public void onCancelled(Object dialog) {

			}
		};
		SYMCategoriesDialog dialog = new SYMCategoriesDialog();
		dialog.setData(getString(R.string.categories), mAppliedCategoriesFilters, onActionListener);
		dialog.show(getActivity().getFragmentManager(),"CategoryFilterDialog");
	}

	/**
	 * A null folder or folder name shows the "All" string as the title.
	 */
	private void updateFolderName(){
		String folderName = null;
		if(mCurrentFolder !=null )
			folderName = mCurrentFolder.Name;

		if(folderName == null)
			folderName = getString(R.string.All);
			
		setHeaderTitle(folderName);
	
	}
	
	/**
	 * Returns true only when it closed search mode or the action sheet; every back press also
	 * cancels a loader in flight.
	 */
	@Override
	public boolean onBackPressed() {
		boolean status = false;
		if(bSearchMode) {
			hideSearchBar();
			status = true;
		}
		if(isActionSheetVisible()) {
			dismissActionSheet();
			status = true;
		}
		mloadingTaskCancelled = true;
		return status;
	}
	
	/**
	 * Public entry for opening by ContactID.
	 */
	public void loadContactDetailsForId(String id) {
		startContactView(id);
	}
	
	public String getFirstContactIdFromActiveList() {
		String retVal = "-1";
		SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
		// Returns "-1" when nothing can be resolved, including for the first search hit if it came
		// from the server.
		if(mAdapter!=null && mAdapter.getCount()>0 && !bSearchMode){
			Contact ct = mAdapter.getItem(0);
			if(ct!=null)
				retVal = ct.ContactID;
		}else if(mSearchAdapter!= null && mSearchAdapter.getCount()>0 && bSearchMode){
			ObjectRef item = mSearchAdapter.getItem(0);
			if(item.ObjectType == 3){
				if(item.ObjectID!=null){
					Contact cnt = Contact.getContactForID(db, item.ObjectID);
					if(cnt!=null)
						retVal = cnt.ContactID;
				}else if(item.Object instanceof Contact){
					retVal ="-1";
				}
			}					
		}
		
		return retVal;
	}

	/**
	 * Unlike getFirstContactIdFromActiveList, this also returns a server result, as the Contact
	 * object itself.
	 */
	public Contact getFirstContactIdFromActiveGALList(){
		Contact retVal = null;
		SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
		if(mSearchAdapter!= null && mSearchAdapter.getCount()>0 && bSearchMode){
			ObjectRef item = mSearchAdapter.getItem(0);
			if(item.ObjectType == 3){
				if(item.ObjectID!=null){
					Contact cnt = Contact.getContactForID(db, item.ObjectID);
					if(cnt!=null)
						retVal = cnt;
				}else if(item.Object instanceof Contact){
					retVal = (Contact)item.Object;
				}
			}
		}
		return retVal;
	}

	/**
	 * Public entry for opening a Contact object.
	 */
	public void loadContactDetails(Contact cnt) {
		startContactView(cnt);
		
	}

	/**
	 * Background loader for the normal list: refreshListAsync calls getFilterString before
	 * executing it, and this task reads the filter, sort and limit fields that call set.
	 */
	private class ContactListLoaderAsyncTask extends AsyncTask<Object, Boolean, Boolean>{
		private Cursor cursor;
		/**
		 * Starts empty for each task instance and is built in onPreExecute.
		 */
		String sFilter="";
		String[] projection = new String[]
				{
				"_id",
				"FullName",
				"WPhone",
				"MPhone",
				"HPhone",
				"Email1",
				"Email2",
				"Email3",
				"Organization",
				"CatIDs"
				};

		String sQuery = null;
		String[] sQueryParams = null;
		String sSort = null;
		String sLimit = null;
		@Override
		protected void onPreExecute() {
			// In dual pane, an empty detail pane gets a placeholder detail view (ID -1) before
			// loading starts.
			mListIsRefreshing = true;
			if(((SYMContactsViewActivity)getActivity()).isDualPane){
				SYMBaseFragment currMainFrag = (SYMBaseFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.mainPane);
				if(currMainFrag == null){
					startContactView((long)-1);	
				}
			}
			// The filter fragments are combined on the UI thread before the background query.
			bFastScroll=false;
			cursor=null;
			if(!StoopidHelpers.isNullOrEmpty(mCatFilterStr))
				sFilter=" and "+mCatFilterStr;

			if(!StoopidHelpers.isNullOrEmpty(mFilterFolderStr)){
				sFilter+=" and "+mFilterFolderStr;	
			}
			showHideLoaderView(false);
		}



		@Override
		public Boolean doInBackground(Object... params) {
			// Does nothing once loading is cancelled; onPostExecute then skips the UI work but
			// still clears the refreshing flag.
			if (mloadingTaskCancelled == false){
				if (mFilterStr==null)
				{
					sQuery="Direction=?"+sFilter;
					sQueryParams = new String[] {"1" };
					sSort = mSortStr;
					sLimit=" LIMIT "+mCurrentLimit;

				}
				else
				{
					sQuery="FullName LIKE ? and Direction=?"+sFilter;
					sQueryParams = new String[] { mFilterStr+"%" , "1" };
					sSort = mSortStr;
					sLimit = "";
				}

				try{
					// Databases are cleaned up whether or not the query throws.
					cursor = StoopidHelpers.doPlatformQuery(getActivity(), ContactColumns.CONTENT_URI, projection, sQuery,
							sQueryParams, sSort+sLimit);	
				}finally{
					BaseServiceProvider.cleanupDatabases();
				}

				// mContactList is written here and read in onPostExecute; AsyncTask makes values
				// set in doInBackground visible there.
				mContactList = getContacts(cursor);
				if (mContactList==null)
				{
					mContactList = new ArrayList<Contact>();
				} 
			}
			return true;
		}

		@Override
		public void onPostExecute(Boolean result) {
			// The UI steps mirror the normal-mode part of refreshList; any exception is swallowed.
			if(mloadingTaskCancelled == false){
				try{
				RuntimeSettings rts= RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getActivity());
				byte sortBy = (byte)rts.ContactsSortMode;
				if(PolicyManager.polDeviceEncryptionRequired())
					sortBy = 5;
				if (mContactList!=null && getActivity()!=null)
				{
					mAdapter = new SYMContactsListAdapter(getActivity(), mContactList, sortBy,mContactListView);
					if(mAdapter!=null){
						
						int pinnedHeaderBackgroundColor = UIHelpers.getThemedColor(getActivity(), R.attr.SymContactListHeaderBG, Color.WHITE);
						mAdapter.setPinnedHeaderBackgroundColor(pinnedHeaderBackgroundColor);
						mAdapter.setPinnedHeaderTextColor(UIHelpers.getThemedColor(getActivity(), R.attr.SymContactListHeaderTextColor, Color.BLACK));
						mContactListView.setPinnedHeaderView(mInflater.inflate(R.layout.sym_contactlist_header, mContactListView, false));
						
						mContactListView.setAdapter(mAdapter);
						mContactListView.setOnScrollListener(mAdapter);
						mContactListView.setEnableHeaderTransparencyChanges(false);

						mAdapter.notifyDataSetChanged();
						setOnSwipeListener();

					}
				}

				// Same footer rule as refreshList: a full page shows the next-batch button.
				if((cursor!=null) && (cursor.getCount()>=mCurrentLimit))
				{
					setFooterButtonText(mCurrentIncrement);
				}
				else
				{
					setFooterStatusText("");
				}
				if (mAdapter!=null)
				{
					refreshLayout.setVisibility(View.VISIBLE);
					mContactListView.setVisibility(View.VISIBLE);
					mContactListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
					if(((SYMBaseHostActivity)getActivity()).isDualPane){
						Contact ct = null;
						if(mAdapter.getCount()>0)
							ct = mAdapter.getItem(0);

						if(ct!=null){
							if(((SYMContactsViewActivity)getActivity()).getSelectedContactId().equals("-1")){
								startContactView(ct.ContactID);
							}

						}else{
							startContactView((long)-1);
						}
					}
				}
				// Scroll restore as in refreshList, only when the saved row was loaded.
				mCurrentFirstVisibleItem=mContactListView.getFirstVisiblePosition();
				if (mContactList!=null && ((mSelection >= 0) && (mSelection<mContactList.size())))
				{
					mContactListView.setSelectionFromTop(mSelection, mSelectionOffset);
				}
				showHideLoaderView(true);
				}catch(Exception e){

				}
			}
			// Cleared even after cancellation, so refreshListAsync can start a new loader.
			mListIsRefreshing = false;	
		}
	}
	
	ArrayList<Contact> mContactList = null;
	
	/**
	 * Background counterpart of refreshList: normal mode starts the loader task, while search mode
	 * rebuilds the search results at once on the UI thread.
	 */
	private void refreshListAsync() {
		initMainContactList();

		// Clearing the cancel flag here allows a new load after an earlier onDestroy or back press
		// set it.
		mloadingTaskCancelled = false;
		cleanupCursor();
		// Same limit adjustment as refreshList, e.g. mSelection 20050 with limit 20000 raises the
		// limit to 20150.
		if ((mSelection>=0) && (mSelection>=mCurrentLimit))
		{
			//don't really want _too_ many select statements stomping on the ability of the user to scroll through the list.
			mCurrentLimit=mSelection+mCurrentIncrement;
		}
		hideFooterLayout();

		getFilterString();

		mAdapter = null;
		mSearchAdapter = null;

		if (bSearchMode==false)
		{
			// Only one loader task runs at a time; a call made during a refresh does not queue
			// another.
			if(!mListIsRefreshing)
				new ContactListLoaderAsyncTask().execute("");
		}
		else
		{
			String sPrefix = mSearchQuery;
			
			ArrayList<ObjectRef> objs = new ArrayList<ObjectRef>();
			ArrayList<ObjectRef> objeml = BlobDBHelper.searchFor(sPrefix, 3, 100);
			objs.addAll(objeml);
			
			
			mSearchAdapter = new ItemArrayAdapter(getActivity(), 0,objs,mSearchedContactListView);
			mSearchAdapter.setParentFragment(this);
		}



		// All lists are hidden here; in normal mode the loader shows the main list when it
		// finishes.
		refreshLayout.setVisibility(View.GONE);
		mSearchedContactListView.setVisibility(View.GONE);
		mContactListView.setVisibility(View.GONE);
		
		if(mSearchAdapter != null){
			mSearchedContactListView.setAdapter(mSearchAdapter);
			setOnSearchSwipeListener();
			mSearchedContactListView.setVisibility(View.VISIBLE);
			if(((SYMBaseHostActivity)getActivity()).isDualPane){
				if(mSearchAdapter.getCount()>0){
					SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), true);
					ObjectRef item = mSearchAdapter.getItem(0);
					if(item.ObjectType == 3){
						if(item.ObjectID!=null){
							Contact cnt = Contact.getContactForID(db, item.ObjectID);
							if(cnt!=null && ((SYMContactsViewActivity)getActivity()).getSelectedGALContact() == null)
								startContactView(cnt);
						}else if(item.Object instanceof Contact){
							startContactView((Contact)item.Object);
						}
					}
				}else{
					startContactView((long)-1);	
				}		
			}
		}

		AdapterView.OnItemClickListener clicklistener = (new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long itemid) {
				onItemClicked(view, pos);
			}
		});
		mContactListView.setOnItemClickListener(clicklistener);
		mSearchedContactListView.setOnItemClickListener(clicklistener);

		clearSearchViewFocus();

		if(bSearchMode){
			invokeSearchBar(mSearchQuery);
			updateSearchResultsCountView();		
		}else{
			SearchView searchView = (SearchView)mMainView.findViewById(R.id.searchView);

			if(searchView!= null){
				searchView.clearFocus();
				SYMUtils.hideInputMethod(getActivity(), searchView);
			}
			updateAppliedFiltersView();

		}
	}

	
	/**
	 * true hides the loading view and shows the list, its header and the compose button; false
	 * does the reverse.
	 */
	private void showHideLoaderView(boolean hide){
		if(hide){
			mMainView.findViewById(R.id.loadingView).setVisibility(View.GONE);
			mMainView.findViewById(R.id.floatCompose).setVisibility(View.VISIBLE);
			mMainView.findViewById(R.id.listResultHeader).setVisibility(View.VISIBLE);
			mMainView.findViewById(R.id.content_frame).setVisibility(View.VISIBLE);
		}else{
			mMainView.findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
			mMainView.findViewById(R.id.floatCompose).setVisibility(View.GONE);
			mMainView.findViewById(R.id.listResultHeader).setVisibility(View.GONE);
			mMainView.findViewById(R.id.content_frame).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shared by both swipe listeners: direction 0 does nothing, -1 deletes, any other direction
	 * calls or e-mails.
	 */
	private void onSwipeDismissed(int position,int direction){

		if (refreshLayout != null)
			refreshLayout.setEnabled(true);
		if(direction ==0){			
		}else if(direction == -1){
			
			try {
				Contact c = null;
				// In search mode the position indexes the search adapter, otherwise the main
				// adapter.
				if(bSearchMode && mSearchAdapter != null){
					ObjectRef item = mSearchAdapter.getItem(position);
					SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
					if(item.ObjectType == 3){
						if( item.Object instanceof Contact){
							c = (Contact)item.Object;
							// Contacts from the server search get _id -1, so no local delete can
							// match them.
							c._id = -1;
						}else if(item.ObjectID!=null){
							c = Contact.getContactForID(db, item.ObjectID);
						}
					}
				}else if(mAdapter!= null){
					c = mAdapter.getItem(position);
				}


				// A direction of -1 means a delete swipe; -1 becomes the contact ID when no
				// contact is found, and then the delete shows an error instead of confirming.
				mCurrentContactID  = (c!=null)?c._id:-1;
				delContactAfterConfirm();


			} catch (Exception e) {
				e.printStackTrace();
			}

			
		}else{
			// A phone number wins over an address: with a number a call is attempted or a message
			// explains why it cannot be made, and e-mail is offered only when there is no number.
			Contact c = null;
			boolean isGalContact = false;
			if(bSearchMode && mSearchAdapter != null){
				ObjectRef item = mSearchAdapter.getItem(position);
				SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
				if(item.ObjectType == 3){
					if(item.Object instanceof Contact){
						c = (Contact)item.Object;
						// Server contacts have no local row, so the contact object goes to the
						// dialog directly instead of being looked up by mCurrentContactID.
						isGalContact = true;
					}else if(item.ObjectID!=null){
						c = Contact.getContactForID(db, item.ObjectID);
					}
				}
			}else if(mAdapter != null){
				try{
					c = mAdapter.getItem(position);
				}catch(Exception e){
					e.printStackTrace();

				}
			}

			// Set before the dialogs, which look the contact up again from it.
			mCurrentContactID  = (c!=null)?(c._id):-1;
			if(c!=null){
				if(c.hasPhoneNo()){
					if(StoopidHelpers.hasPhone()){
						if(StoopidHelpers.hasSIM()){
							if(isGalContact){
								showDialog(DLG_CALL_CONTACT,c);
							}else{
								callContactAfterConfirm(false);
							}
						}
						else
							showConfirmationMessage(getResources().getString(R.string.device_doesnot_have_SIM_card));
					}else{
						showConfirmationMessage(getResources().getString(R.string.cannot_make_call));
					}
				}else if(c.hasEmailAddress()){
					if(isGalContact){
						showDialog(DLG_MAIL_CONTACT,c);
					}else{
						emailContactAfterConfirm();
					}
				}else{
					showConfirmationMessage(getResources().getString(R.string.no_emailaddress_found));
				}			
			}
		}
	}

	private void onSwipeMenuStarted(final View view, int direction){
		// Swipe-to-refresh is turned off while a row is being swiped so the two gestures do not
		// conflict, and is turned back on when the swipe ends or is cancelled.
		if (refreshLayout != null)
			refreshLayout.setEnabled(false);
		if(direction ==0){
		}else{
			// Each existing adapter is told about the swiped view, the search adapter only in
			// search mode.
			if(mAdapter != null && view!=null){
				mAdapter.updateSwipableView(view, direction);	
			}
			if(mSearchAdapter != null && view!=null && bSearchMode){
				mSearchAdapter.updateSwipableView(view, direction);	
			}
		}
	}
	private void onSwipeMenuCanceled() {
		if (refreshLayout != null)
			refreshLayout.setEnabled(true);

	}
	/**
	 * Every row can be swiped; the listener calls back into onSwipeDismissed and the swipe-start
	 * and cancel handlers, and it replaces the main list's touch listener.
	 */
	private void setOnSwipeListener(){		
		SwipeToDismissTouchListener<SYMContactsListAdapter> swipeToDismissTouchListener = new SwipeToDismissTouchListener<SYMContactsListAdapter>(mAdapter, 
				new DismissCallbacks<SYMContactsListAdapter>() {

					@Override
					public boolean canDismiss(int position) {
						return true;
					}

					@Override
					public void onPendingDismiss(SYMContactsListAdapter recyclerView, int position) {
					}

					@Override
					public void onDismiss(SYMContactsListAdapter view,int position, int direction) {
						onSwipeDismissed(position, direction);
					}

					@Override
					public void onSwipeStarted(View view, int position,int direction) {
						onSwipeMenuStarted(view, direction);
					}

					@Override
					public void onSwipeCanceled() {
						onSwipeMenuCanceled();
					}
				});
		swipeToDismissTouchListener.setParent(this);
		swipeToDismissTouchListener.setContactMode(true);
		// Contact mode is set only for the main list, not for search results.
		swipeToDismissTouchListener.setDismissDelay(500);
		mContactListView.setOnTouchListener(swipeToDismissTouchListener);
	}
	
	/**
	 * Same as setOnSwipeListener for the search result list, without contact mode.
	 */
	private void setOnSearchSwipeListener(){		
		SwipeToDismissTouchListener<ItemArrayAdapter> swipeToDismissTouchListener = new SwipeToDismissTouchListener<ItemArrayAdapter>(mSearchAdapter, 
				new DismissCallbacks<ItemArrayAdapter>() {

					@Override
					public boolean canDismiss(int position) {
						return true;
					}

					@Override
					public void onPendingDismiss(ItemArrayAdapter recyclerView, int position) {
					}

					@Override
					public void onDismiss(ItemArrayAdapter view,int position, int direction) {
						onSwipeDismissed(position, direction);
					}

					@Override
					public void onSwipeStarted(View view, int position,int direction) {
						onSwipeMenuStarted(view, direction);
					}

					@Override
					public void onSwipeCanceled() {
						onSwipeMenuCanceled();
					}
				});
		swipeToDismissTouchListener.setParent(this);
		swipeToDismissTouchListener.setDismissDelay(500);
		mSearchedContactListView.setOnTouchListener(swipeToDismissTouchListener);
	}
	
	/**
	 * The filter entry needs category support from the account's provider, and the call-log import
	 * needs phone hardware.
	 */
	private void populateActionSheetItems() {

		ArrayList<SYMActionSheetItem> items = new ArrayList<SYMActionSheetItem>();

		// The provider is looked up by the same fixed account name used elsewhere in this class.
		BaseServiceProvider bsp=BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail");
		if(bsp.supportsCategories())
			items.add(new SYMActionSheetItem(R.drawable.action_filter, getString(R.string.filter)));
		items.add(new SYMActionSheetItem(R.drawable.action_sort, getString(R.string.sort_by)));
		items.add(new SYMActionSheetItem(R.drawable.action_refresh, getString(R.string.menu_contact_refresh)));
		items.add(new SYMActionSheetItem(R.drawable.actionb_move,getString(R.string.menu_contact_copyall)));
		if(StoopidHelpers.hasPhone())
			items.add(new SYMActionSheetItem(R.drawable.action_call_log,getString(R.string.call_log_import)));
		populateActionSheetData(items);
	}
	@Override
	public void onActionSheetSwipeToDismiss() {
		dismissActionSheet();
	}
	
	/**
	 * The search box loses focus and the history and compose button are hidden before the sheet
	 * opens.
	 */
	private void openActionSheet(){
		clearSearchViewFocus();
		mSearchHistoryListview.setVisibility(View.GONE);
		showFloatCompose(false);
		showActionSheet();
	}
	/**
	 * The compose button comes back only outside search mode.
	 */
	public void dismissActionSheet(){
		showFloatCompose(!bSearchMode);
		if(isActionSheetVisible())
			hideActionSheet();			
	}
	
	/**
	 * Set by the loader task from onPreExecute to onPostExecute; refreshListAsync starts no new
	 * loader while it is true.
	 */
	public boolean mListIsRefreshing = false;

	/**
	 * Handles row swipes: a right swipe deletes the contact, a left swipe calls or e-mails it.
	 */
	SYMContactsListAdapter.OnSwipeListener onSwipeListener = new SYMContactsListAdapter.OnSwipeListener() {

		@Override
		public void onSwipeRight(View v) {
			clearSearchViewFocus();
			// The row's position is stored as its view tag; the contact is resolved as in
			// onSwipeDismissed, with a server result given _id -1.
			int position = (Integer) v.getTag();
			Contact c = null;
			if(bSearchMode && mSearchAdapter != null){
				ObjectRef item = mSearchAdapter.getItem(position);
				SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
				if(item.ObjectType == 3){
					if(item.Object instanceof Contact){
						c = (Contact)item.Object;
						c._id = -1;
					}else if(item.ObjectID!=null){
						c = Contact.getContactForID(db, item.ObjectID);
					}
				}
			}else if(mAdapter != null){
				c = mAdapter.getItem(position);
			}
			mCurrentContactID = (c!=null)?c._id:-1;
			delContactAfterConfirm();
		}

		@Override
		public void onSwipeLeft(View v) {
			clearSearchViewFocus();
			int position = (Integer) v.getTag();
			Contact c = null;
			boolean isGalContact = false;
			if(bSearchMode && mSearchAdapter != null){
				ObjectRef item = mSearchAdapter.getItem(position);
				SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
				if(item.ObjectType == 3){
					if(item.Object instanceof Contact){
						c = (Contact)item.Object;
						isGalContact = true;
					}else if(item.ObjectID!=null){
						c = Contact.getContactForID(db, item.ObjectID);
					}
				}
			}else if(mAdapter != null){
				c = mAdapter.getItem(position);
			}
			// Unlike onSwipeDismissed, a missing contact here also shows the no-address message.
			mCurrentContactID = (c!=null)?c._id:-1;
			if(c!=null){
				if(c.hasPhoneNo()){
					if(StoopidHelpers.hasPhone()){
						if(StoopidHelpers.hasSIM()){
							if(isGalContact){
								showDialog(DLG_CALL_CONTACT,c);
							}else{
								callContactAfterConfirm(false);
							}
						}
						else
							showConfirmationMessage(getResources().getString(R.string.device_doesnot_have_SIM_card));
					}else{
						showConfirmationMessage(getResources().getString(R.string.cannot_make_call));
					}
				}else if(c.hasEmailAddress()){
					if(isGalContact){
						showDialog(DLG_MAIL_CONTACT,c);
					}else{
						emailContactAfterConfirm();
					}
				}else{
					showConfirmationMessage(getResources().getString(R.string.no_emailaddress_found));
				}
			}else{
				showConfirmationMessage(getResources().getString(R.string.no_emailaddress_found));
			}
		}
	};
	
	/**
	 * Comparator used by getContacts. Modes 1 and 2 match no case, so both strings stay null and
	 * every pair compares equal; Collections.sort is stable, so the SQL order is kept for them.
	 */
	class SortContacts implements Comparator<Contact> 
	{
		 
		/**
		 * Mode tags as listed in mSortList: 0 none, 3-4 company, 5-6 display name, 7-8 first name,
		 * 9-10 last name.
		 */
		private byte mSortBy = 0;
		
		public SortContacts (byte sortBy)
		{
			mSortBy = sortBy;
		}
		
        @Override
        public int compare(Contact c1, Contact c2) 
        {
        	return compareByType(c1, c2);
        }
        
        private int compareByType(Contact c1, Contact c2)
        {
        	// Example: in mode 5, "anna" against "Bob" gives a negative result, so anna comes
        	// first; in mode 6 the operands swap and Bob comes first.
        	String str1 = null, str2 = null;
        	switch(mSortBy)
        	{
        	// Mode 0 (none) sorts by full name the same way as mode 5.
        	case 0: // None
        	case 5: // Display Name A-Z
        	{
        		if(c1.FullName!=null)
        			str1 = c1.FullName.trim();
        		else
					str1 = null;
				if(c2.FullName!=null)
					str2 = c2.FullName.trim();
				else
					str2 = null;
        	}	
        	break;
        	// The descending modes swap the two operands so that the same ascending comparison
        	// below gives Z-A order.
        	case 6: // Display Name Z-A
        	{
        		if(c1.FullName!=null)
					str2 = c1.FullName.trim();
        		else
					str2 = null;
				if(c2.FullName!=null)
					str1 = c2.FullName.trim();
				else
					str1 = null;
        	}
        		break;
        	case 7: // First Name A-Z
        	{
				if(c1.FirstName!=null)
					str1 = c1.FirstName.trim();
				else
					str1 = null;
				if(c2.FirstName!=null)
					str2 = c2.FirstName.trim();
				else
					str2 = null;
        	}	
        	break;
        	case 8: // First Name Z-A
        	{
        		if(c1.FirstName!=null)
					str2 = c1.FirstName.trim();
				else
					str2 = null;
				if(c2.FirstName!=null)
					str1 = c2.FirstName.trim();
				else
					str1 = null;
        	}	
        	break;
        	case 9: // Last Name A-Z
        	{
				if(c1.LastName!=null)
					str1 = c1.LastName.trim();
				else
					str1 = null;
				if(c2.LastName!=null)
					str2 = c2.LastName.trim();
				else
					str2 = null;
        	}	
        	break;
        	case 10: // Last Name Z-A
        	{
        		if(c1.LastName!=null)
					str2 = c1.LastName.trim();
				else
					str2 = null;
				if(c2.LastName!=null)
					str1 = c2.LastName.trim();
				else
					str1 = null;
        	}	
        	break;
        	case 3: // Company A-Z
        	{
				if(c1.Organization!=null)
					str1 = c1.Organization.trim();
				else
					str1 = null;
				if(c2.Organization!=null)
					str2 = c2.Organization.trim();
				else
					str2 = null;
        	}	
        	break;
        	case 4: // Company Z-A
        	{
        		if(c1.Organization!=null)
					str2 = c1.Organization.trim();
				else
					str2 = null;
				if(c2.Organization!=null)
					str1 = c2.Organization.trim();
				else
					str1 = null;
        	}	
        	break;
        	}
			// A null name sorts before any non-null name, and two nulls are equal. MIN_VALUE and
			// MAX_VALUE are returned as the extreme results, which callers must only test by sign.
			if(str1==null){
	        	if(str2==null)
	        		return 0;
	        	else 
	        		return Integer.MIN_VALUE;
	        }else if(str2 == null){
	        	return Integer.MAX_VALUE;
	        }
			// Case is ignored, so "bob" and "Bob" compare equal and keep their loaded order.
			return str1.compareToIgnoreCase(str2);
        }
    }
}
