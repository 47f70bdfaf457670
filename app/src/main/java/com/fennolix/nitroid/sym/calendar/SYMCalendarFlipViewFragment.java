/*
 * Shows the user's calendar in agenda, day, week or month form, with a collapsible month picker,
 * local search, category filter chips and long-press menus for editing and deleting events and
 * tasks. onResume picks the start date and mode from the arguments or from the account's last
 * view. It then attaches a StatusBarUpdater to the background sync and calls updateView, which
 * aligns mStartDate to the mode's range and fills either the agenda list through
 * AsyncCalendarLoader or a DayPageAdapter pager. Swiping the pager rewrites mStartDate and the
 * header, and starts recurrence expansion on a low-priority thread that holds a static lock.
 * mMBAdapter is non-null only while the picker is open, bNavOpened and mbForceRefresh are static
 * and outlive the fragment, and bSearchMode swaps the calendar for results filled by SearchTask.
 * Deletes and edits go through confirmation dialogs and then refreshEvents.
 */
package com.fennolix.nitroid.sym.calendar;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SearchView.OnQueryTextListener;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.CategoryInfo;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.data.appobjects.Task;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.BlobDBHelper;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.DlgMeetingResponse;
import com.fennolix.nitroid.ItemArrayAdapter;
import com.fennolix.nitroid.StatusBarUpdater;
import com.fennolix.nitroid.calendar.AsyncCalendarLoader;
import com.fennolix.nitroid.calendar.CalendarLoaderParam;
import com.fennolix.nitroid.calendar.CalendarView;
import com.fennolix.nitroid.calendar.CalendarView.VIEW_MODE;
import com.fennolix.nitroid.calendar.DayPageAdapter;
import com.fennolix.nitroid.calendar.ICalendarActionListener;
import com.fennolix.nitroid.calendar.MonthBlockAdapter;
import com.fennolix.nitroid.calendar.SliderViewBase;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.Categorizer;
import com.fennolix.nitroid.helpers.CategoryManager;
import com.fennolix.nitroid.helpers.LicenseHelpers;
import com.fennolix.nitroid.helpers.ObjectRef;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.sym.SYMBaseHostActivity;
import com.fennolix.nitroid.sym.SYMListHolder;
import com.fennolix.nitroid.sym.email.SYMAppliedFiltersAdapter;
import com.fennolix.nitroid.sym.email.SYMSearchHistoryadapter;
import com.fennolix.nitroid.sym.task.SYMTasksViewActivity;
import com.fennolix.nitroid.sym.utiity.SYMAlertDialogFragment;
import com.fennolix.nitroid.sym.utiity.SYMAlertDialogFragment.SYMAlertDialogFragmentListener;
import com.fennolix.nitroid.sym.utiity.SYMDlgMeetingResponseDialogFragment;
import com.fennolix.nitroid.sym.utiity.SYMDlgMeetingResponseDialogFragment.SYMDlgMeetingResponseDialogListener;
import com.fennolix.nitroid.sym.utiity.SYMLocalizedDatePickerDialogFragment;
import com.fennolix.nitroid.sym.utiity.SYMUtils;
import com.fennolix.nitroid.sym.utiity.actionsheet.SYMActionSheetItem;
import com.fennolix.nitroid.sym.utiity.dialog.SYMAlertConfirmationDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMCategoriesDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMCustomDialogFragment;
import com.fennolix.nitroid.sym.utiity.dialog.SYMCustomDialogFragment.SYMOnActionListener;
import com.fennolix.nitroid.sym.utiity.swipeablemenu.SYMSwipeableMenuListView;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.servicemanager.IntWrapper;
import com.fennolix.servicemanager.StringWrapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implements the calendar callbacks (daySelected, updateSelectedEvent, drillDown, long presses)
 * that the pager and month-picker adapters are given this fragment for, and overrides base-class
 * hooks such as setupNavButtons, refreshView, onHeaderButtonsClick and enableList.
 */
public class SYMCalendarFlipViewFragment extends SYMListHolder implements ICalendarActionListener  {
	/**
	 * Static lock shared by every instance; processExpansions holds it while expanding recurring
	 * events, so expansions started by successive swipes run one after another rather than
	 * together.
	 */
	protected static ReentrantLock mLockAgenda=new ReentrantLock();
	/**
	 * Static flag set by refreshEvents when a refresh is asked for while a background sync is
	 * already running; the completion runnable built in onResume passes it back to refreshEvents
	 * so the request is not lost.
	 */
	protected static boolean mbForceRefresh=false;
	/**
	 * Static so the month picker's open or closed state survives the fragment being recreated;
	 * onResume opens or closes the picker from it, and onRestoreInstanceState reloads it from the
	 * saved bundle.
	 */
	protected static boolean bNavOpened=false;
	/**
	 * Last date shown in Day or Week mode; viewAgenda and viewDay restore mStartDate from it, so
	 * switching modes returns to the day the user was looking at rather than to a week or month
	 * start.
	 */
	protected static Date mLastShownDay=new Date();
	/**
	 * Cleared whenever the search text changes and whenever the search bar closes.
	 */
	public static Hashtable<Integer, Integer> mSelectionIDs = new Hashtable<Integer, Integer>();
	
	protected StatusBarUpdater mSBUpdater=null;
	/**
	 * Loaded in onResume; updateView reads the week settings from it in Week and Month modes and
	 * getScrollPosition reads work start and zoom from it, so it must be loaded before those run.
	 */
	RuntimeSettings mRuntime=null;

	/**
	 * Holds the latest recurrence-expansion thread; performRecurrenceRefresh replaces it on each
	 * call and the thread sets it back to null when it finishes.
	 */
	static Thread mRecurrenceThread=null;
	/**
	 * A non-zero value is shown as a filter chip, boxed as a Byte, by updateAppliedFiltersView.
	 */
	protected static int mCurrentFilter=0;
	
	/**
	 * First day of the visible range; updateView rewinds it to the week start in Week mode, and
	 * the day-pager listener overwrites it on every swipe.
	 */
	Date mStartDate =null;
	/**
	 * Days covered by the current mode: 30 for Agenda, 1 for Day, the configured week length for
	 * Week and 42 (six weeks) for Month.
	 */
	int nDays=1;
	/**
	 * Offset in days from the aligned range start back to the chosen day; updateView counts the
	 * days it rewinds and passes the count to the day-pager adapter.
	 */
	protected int nCurrDay=0;
	CalendarView.VIEW_MODE mMode=VIEW_MODE.Day;

	/**
	 * Target of the context menu; longPressEvent and onAgendaContextMenuRequested set one of these
	 * and clear the other, and onContextItemSelected acts on whichever is set.
	 */
	private Event mCurrentEvent=null;
	private Task mCurrentTask=null;
	
	DayPageAdapter mAdapter=null;
	/**
	 * Non-null only while the month picker is open; closeNav clears it, and viewDayInitialize and
	 * the day-pager listener check it to decide whether to rebuild the picker around a new date.
	 */
	protected MonthBlockAdapter mMBAdapter=null;
	
	/**
	 * Pager position, as a string, of the last selected day page; HideMessagePane looks the page
	 * view up by this tag to redraw it after recurrence expansion.
	 */
	protected  String RefreshViewTag=null;
	
	private View mMainView = null;
	private ImageButton mComposeFloatButton = null;
	/**
	 * True while the search toolbar replaces the normal one; back, home, swipe-delete and the list
	 * handlers branch on it.
	 */
	boolean bSearchMode = false;
	private String mSearchQuery = ""; // stores the value entered by the user to be searched
	private ListView mSearchHistoryListview = null;
	
	RelativeLayout mSearchResultsLayout = null;
	private ListView mSearchResultList = null;
	private int mSearchResultCount = 0;
	private ListView mEventsListView = null;
	/**
	 * Built from the raw hits when a search finishes; deleteEventAfterConfirm re-runs the search
	 * only while it is non-null, and opening the search bar or pressing its cancel button clears
	 * it.
	 */
	ItemArrayAdapter mSearchAdapter=null;
	
	
	LinearLayout mEventsListHeaderLayout = null;
	GridView mAplliedFiltersGridView = null;
	/**
	 * Comma-separated category IDs chosen in the filter dialog; loaded in onResume, saved on every
	 * change and parsed into chips by updateAppliedFiltersView.
	 */
	public String mAppliedCategoriesFilters=null;
	/**
	 * Kept so onConfigurationChanged can tell whether the go-to-date dialog is showing and open it
	 * again.
	 */
	SYMLocalizedDatePickerDialogFragment gotoDialog=null;
	
	private ImageView mExpandCollapseMonthViewBtn = null;
	
    /**
     * Date the month picker header was last set from; the picker listener compares against it to
     * skip header updates while swiping within the same month.
     */
    Date dateBeforeSwipeDatePicker = null;
    boolean isSwipedFromDatePicker = false;

	/**
	 * Keeps the toolbar title in step with the month picker while it is swiped, without changing
	 * mStartDate or the main view.
	 */
	private OnPageChangeListener mDatePickerPageChangeListener = new OnPageChangeListener() {
		@Override
		public void onPageSelected(int pos) {
			if(mMBAdapter != null){
				Date stdate = mMBAdapter.getDateForPos(pos);
				// With no remembered date the month check is skipped, so the first swipe sets the
				// header.
				if(dateBeforeSwipeDatePicker != null){
					Calendar beforeDate = Calendar.getInstance();
					beforeDate.setTime(dateBeforeSwipeDatePicker);
					Calendar currentDate = Calendar.getInstance();
					currentDate.setTime(stdate);
					// the header only changes when the month changes
					if(beforeDate.get(Calendar.MONTH) == currentDate.get(Calendar.MONTH))
						return;
				}
				dateBeforeSwipeDatePicker = stdate;
				// The fallback to today applies only when the adapter returned no date for the
				// page.
				setHeaderTitle(DateFormat.format("MMM yyyy", dateBeforeSwipeDatePicker!=null?dateBeforeSwipeDatePicker:StoopidHelpers.getTodayDateOnly()).toString());
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

		@Override
		public void onPageScrollStateChanged(int state) { }
	};

	/**
	 * Handles the buttons revealed by swiping a list row; only tag 2001 acts, asking to delete the
	 * event attached to the row. Rows whose data isn't an Event do nothing, and false is returned
	 * in every case.
	 */
	SYMSwipeableMenuListView.OnMenuItemClickListener onMenuItemClickListener = new SYMSwipeableMenuListView.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(View view, int tag, Object data) {
			// Dropping search focus first lets the focus listener hide the keyboard before the
			// dialog appears; it does nothing outside search mode.
			clearSearchViewFocus();
			Event event = null;
			if(data instanceof Event)
				event = (Event) data;
			view.getTag();
			if(event != null){
				switch (tag) {
				case 2001:
					deleteEventAfterConfirm(event);
					break;
				default:
					break;
				}
			}
			return false;
		}
	};

	/**
	 * Search history keyed by query text in insertion order, each valued by the time it was added;
	 * reloaded from storage on every submit.
	 */
	public LinkedHashMap<String, Long> mHistoryStack = null;
	/**
	 * Set while a SearchTask runs; onQueryTextSubmit ignores submits until onPostExecute clears
	 * it.
	 */
	boolean isLocalSearchRunning = false;

	/**
	 * Applies the date picked in the go-to dialog, then redraws from that date.
	 */
	private DatePickerDialog.OnDateSetListener mGotoDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Day is set to 1 before the year and month so the month change can't roll over. In a
			// non-leap year, going from 31 January to 10 February would otherwise turn 31 January
			// into 3 March at setMonth and end on 10 March; with day 1 first it goes 1 February,
			// then 10 February.
			mStartDate.setDate(1);
			mStartDate.setYear(year - 1900);
			mStartDate.setMonth(monthOfYear);
			mStartDate.setDate(dayOfMonth);
			nCurrDay = 0;
			normalize();
			// A forced redraw; updateView aligns the new date to the start of the mode's range.
			updateView(true);
		}
	};

	/**
	 * Chips for the status filter and each chosen category; updateAppliedFiltersView clears and
	 * rebuilds the list each time.
	 */
	private ArrayList<Object> mAppliedFilters = null;
	private SYMAppliedFiltersAdapter mAppliedFiltersAdapter = null;
	RelativeLayout mAppliedFiltersLayout = null;

	/**
	 * Only finds views and wires the toolbar and compose button; the date, the mode and the pager
	 * content are set up later in onResume.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		mMainView = inflater.inflate(R.layout.flip_calendar_nav, container,false);

		mAppliedFiltersLayout = (RelativeLayout)mMainView.findViewById(R.id.appliedFilterView);
		
		
		mSearchHistoryListview = (ListView) mMainView.findViewById(R.id.searchHistoryList);
		mSearchResultsLayout = (RelativeLayout)mMainView.findViewById(R.id.searchResultsView);
		mSearchResultList = (ListView)mMainView.findViewById(R.id.searchlstEvents);
		mEventsListView = (ListView) mMainView.findViewById(R.id.lstAppointments);
		
		mAplliedFiltersGridView = (GridView) mMainView.findViewById(R.id.gridview);
		// mAppliedFilters is still null here; updateAppliedFiltersView later hands the adapter a
		// real list through updateFilters.
		mAppliedFiltersAdapter = new SYMAppliedFiltersAdapter(getActivity(), this, mAppliedFilters);
		 mAplliedFiltersGridView.setAdapter(mAppliedFiltersAdapter);
		
		 mEventsListHeaderLayout = (LinearLayout) mMainView.findViewById(R.id.paneHdr);
		
		 // mToolbar comes from the base class; it becomes the activity's support action bar with a
		 // custom home icon shown as the up button.
		 mToolbar = (Toolbar) mMainView.findViewById(R.id.toolbar);
		((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
		((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.appb_mainnav); // set a custom icon for navigation
		((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		OnClickListener composelistener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps are ignored while the main navigation drawer is open.
				if (!((SYMBaseHostActivity) getActivity()).isMainNavDrawerOpened()) {
					doAdd();
				}
			}
		};
		
		mComposeFloatButton = (ImageButton) mMainView.findViewById(R.id.floatCompose);
        
		if (mComposeFloatButton != null)
			mComposeFloatButton.setOnClickListener(composelistener);
		
		return mMainView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Drawable IDs double as button tags: onHeaderButtonsClick switches on the same IDs, so a
		// new button needs a matching case there.
		ArrayList<Integer> buttonIds = new ArrayList<Integer>();
		buttonIds.add(R.drawable.appb_search);
		buttonIds.add(R.drawable.icon_action);
		
		// Today's day-of-month number is drawn on the today button, for example 7 on the 7th.
		String todayDate = DateFormat.format("d", StoopidHelpers.getTodayDateOnly()).toString();
		setupToolBarActionWithText(R.drawable.icon_cal_today, todayDate, buttonIds);


		setHeaderTitle(DateFormat.format("MMM yyyy", StoopidHelpers.getTodayDateOnly()).toString());
		setHeaderExpandViewListener();

		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Shows the expand/collapse arrow in the toolbar; its Boolean tag holds the picker's open
	 * state, which onSaveInstanceState later reads.
	 */
	private void setHeaderExpandViewListener(){
		
		
		 mExpandCollapseMonthViewBtn = (ImageView) mToolbar.findViewById(R.id.expandCollapseButton);
		if(mExpandCollapseMonthViewBtn!=null){
		
			
			 mExpandCollapseMonthViewBtn.setVisibility(View.VISIBLE);
			 mExpandCollapseMonthViewBtn.setBackgroundResource(R.drawable.sym_circular_ripple_effect);
			 // Tag starts as false (closed); openNav and closeNav rewrite it so it tracks
			 // bNavOpened.
			 mExpandCollapseMonthViewBtn.setTag(false);
			 mExpandCollapseMonthViewBtn.setImageResource(UIHelpers.getThemedResource(getActivity(), R.attr.SYMEventHeaderExpandBtn, R.drawable.icon_expand));
			
			 mExpandCollapseMonthViewBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The tag and icon flip at once, while the picker itself toggles 100 ms later
					// on the main thread; toggleNav decides from bNavOpened, which openNav and
					// closeNav keep equal to the tag.
					boolean isExpanded = (Boolean) v.getTag();
					isExpanded =!isExpanded;
					
					mExpandCollapseMonthViewBtn.setImageResource(isExpanded ? UIHelpers.getThemedResource(getActivity(), R.attr.SYMEventHeaderCollpaseBtn,R.drawable.icon_collapse) : UIHelpers.getThemedResource(getActivity(), R.attr.SYMEventHeaderExpandBtn, R.drawable.icon_expand));
					v.setTag(isExpanded);

					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {	
						
						@Override
						public void run() {
							toggleNav();
	
						}
					}, 100);
					 
				}
			});
		}

	}
	/**
	 * Key handling stops while paused; onResume registers it again.
	 */
	public void onPause() {
		unregisterKeyEventReceiver();

		super.onPause();
	}
	/**
	 * Hidden in search mode so the compose button doesn't sit over the results.
	 */
	private void showFloatCompose(boolean bshow){
		mComposeFloatButton.setVisibility(bshow?View.VISIBLE:View.GONE);
	}
	/**
	 * Runs on every return to the screen. It resolves the start date and mode, hooks into the
	 * background sync's status updates, rebuilds the view and restores search mode or the filter
	 * chips.
	 */
	public void onResume() {
		((SYMBaseHostActivity)getActivity()).unlockMainNavDrawer();
		

		
		super.onResume();
		registerRefreshViewReceiver();
		registerKeyEventReceiver();
		
		mAppliedCategoriesFilters = SYMUtils.getAppliedEventCategoriesFilter(getActivity());

  		mRuntime=RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getActivity()); 

  		Bundle arguments = getArguments();
		if (arguments != null) {

			// Show-today wins over a given date; each extra is removed once used, so a later
			// resume keeps the date the user has moved to.
			boolean btoday=arguments.getBoolean("windroid.extra.SHOW_TODAY", false);
			if(btoday){
				mStartDate= StoopidHelpers.getTodayDateOnly();
				arguments.remove("windroid.extra.SHOW_TODAY");
			}
			else{
				long iidate = arguments.getLong("windroid.extra.SHOW_DATE",-1);
				if(iidate!=-1){
					try {
						// A supplied timestamp is cut back to the morning of its day; if that
						// throws, the start falls back to today below.
						mStartDate=new Date(StoopidHelpers.getMorningTime(iidate));
						arguments.remove("windroid.extra.SHOW_DATE");
						
					} catch (Exception e) {
						mStartDate = null;
					}
				}
			}
			// Mode comes from the arguments, else from the account's last open view, else Day, and
			// is used as a VIEW_MODE ordinal; with no argument and a saved Week ordinal, the week
			// view reopens.
			int iMode=arguments.getInt("windroid.extra.CALENDAR_MODE", -1);
			AccountParameters ap = BaseServiceProvider.getAccountInfo(getActivity(),"Exchange Mail");
			if(ap!=null && iMode ==-1)
				iMode= ap.LastOpenCalendarView; 

			if(iMode ==-1)iMode=VIEW_MODE.Day.ordinal();
			
			mMode=VIEW_MODE.values()[iMode];
			// These nDays values are provisional; updateView sets them again, and in Week mode
			// uses the configured week length there.
			switch(mMode){
			case Agenda:nDays=30;break;
			case Day:nDays=1;break;
			case Week:nDays=7;break;
			case Month:nDays=42;break;
			}
		}
		if(mStartDate==null)
			mStartDate =StoopidHelpers.getTodayDateOnly();
		
		TextView tvLine1 = (TextView)mMainView.findViewById(R.id.txtStatus1);
		// Given to the StatusBarUpdater: it hides the status pane and, if the last sync covered
		// exactly this start date and day count with no forced refresh pending, redraws from local
		// data; otherwise it asks again. For example, a sync of 30 days from the 1st while the
		// view is Day on the 1st differs in day count, so refreshEvents runs.
		Runnable CompletionThread=new Runnable() { public void run() {
           try{
        	   showStatusPane(false);
        	   // if nothing to sync and no refresh required .. let's just use existing data
         	   if(
         			   		StartupReceiver.getCalendarRefreshDate().equals(mStartDate) && 
         			   		StartupReceiver.getCalendarRefreshDays()==nDays
         			   		&& !mbForceRefresh
        		  ){
         		   normalize();
         		   updateView(false);
         	   }
         	   else{
         		   refreshEvents(mbForceRefresh);
         	   }
           } catch (Exception e) {}
		}
		};
		 // once refresh completes .. refresh the view
		 // and refresh again if the view date is different from the refresh date here
		try{
			// If a sync is already running the pane is shown up front, and the new updater is
			// installed so this screen receives that sync's progress.
			if(StartupReceiver.isThreadRunning()){
				showStatusPane(true);
			}

			mSBUpdater = new StatusBarUpdater(tvLine1, null, CompletionThread, CompletionThread);
			StartupReceiver.setUIUpdater(mSBUpdater);

			if(!StartupReceiver.isThreadRunning()){
				
				showStatusPane(false);
				
			}
			

	        // The pager or list is rebuilt on each resume, and then the picker is restored to the
	        // state kept in the static bNavOpened.
	        updateView(true,true);
	        setupNavButtons();
	        if(bNavOpened)
	        	openNav();
	        else
	        	closeNav();
			
		}
	     catch (Exception e) {  CallLogger.Log("Exception resuming calendar view",e);  }
		
		// Returning in search mode rebuilds the search bar with the last query and result count;
		// otherwise focus and keyboard are dropped and the filter chips refreshed.
		if (bSearchMode) {

				invokeSearchBar(mSearchQuery);
				updateSearchResultsCountView();
				
		}else {
			
			SearchView searchView = (SearchView) mMainView.findViewById(R.id.searchView);
			if(searchView != null){
				searchView.clearFocus();
				SYMUtils.hideInputMethod(getActivity(),searchView);
			}
			updateAppliedFiltersView();
			}
	}
	

	
	/**
	 * The refresh-view receiver registered in onResume is unregistered here at teardown.
	 */
	public void onDestroy() {
		unregisterRefreshViewReceiver();
		super.onDestroy();
	}
	
	@Override
	protected void setupNavButtons() {
		super.setupNavButtons();
		
        // after all is said and done .. need to take care of the agenda view itself
        mEventsListView.setOnItemClickListener(new OnItemClickListener() {
           	 // Opens the event or task under the tapped agenda row; rows holding other types are
           	 // ignored and exceptions are swallowed.
           	 public void onItemClick(AdapterView<?> parent, View view,int pos, long id) {
           		 try{
           			 
           			 ListAdapter la=((ListView)parent).getAdapter();
           			 if(la.getClass().equals(WrapperListAdapter.class)){
           				 la=((WrapperListAdapter)la).getWrappedAdapter();
           			 }
           			 if(la != null){
	           			 Object evtortask=la.getItem(pos);
	           			 // Exact class checks, so subclasses of Event or Task fall through both
	           			 // branches.
	           			 if(evtortask !=null && evtortask.getClass().equals(Event.class)){ //it is an event
		           			 Event evt=(Event)evtortask;
		           			 CalendarView.startEventView(getActivity(),evt._id); 
	           			 }
	           			if(evtortask !=null && evtortask.getClass().equals(Task.class)){ //it is a task
	           				Task tsk=(Task)evtortask;
	           				CalendarView.startTaskView(getActivity(),tsk._id); 
	           			}
	           			 
	           			 
           			 }
           		 }
           		 catch(Exception e){}
           	 }

        });
    }
	/**
	 * Hides the picker only if it is showing. Clearing mMBAdapter stops viewDayInitialize and the
	 * day-pager listener from rebuilding it. Agenda mode reloads its 30-day list because
	 * daySelected narrows it to one day while the picker is open.
	 */
	protected void closeNav(){ try{
		ViewPager vpMonth = (ViewPager)mMainView.findViewById(R.id.month_pager);
		// bNavOpened and the button's icon and tag are reset even when the picker was already
		// hidden.
		bNavOpened=false;
		mExpandCollapseMonthViewBtn.setImageResource(bNavOpened ? UIHelpers.getThemedResource(getActivity(), R.attr.SYMEventHeaderCollpaseBtn,R.drawable.icon_collapse) : UIHelpers.getThemedResource(getActivity(), R.attr.SYMEventHeaderExpandBtn, R.drawable.icon_expand));
		mExpandCollapseMonthViewBtn.setTag(bNavOpened);

		if( vpMonth.getVisibility() != View.GONE ) {
			vpMonth.setVisibility(View.GONE);
			mMainView.findViewById(R.id.datePickerSeparator).setVisibility(View.GONE);
			mMBAdapter = null;

			if(mMode==VIEW_MODE.Agenda){
				populateAgenda(new Date(StoopidHelpers.getMorningTime(mStartDate.getTime())), 30,false); // populate with the new date
			}
			updatePage();
		}
	}catch(Exception e){}
	}
	
	
	
	/**
	 * Shows the picker with a fresh MonthBlockAdapter built on mStartDate and positioned at its
	 * start offset, then re-selects mStartDate so the main view matches; exceptions are swallowed.
	 */
	protected void openNav() { try{
		
		bNavOpened=true;
		mExpandCollapseMonthViewBtn.setImageResource(bNavOpened ?UIHelpers.getThemedResource(getActivity(), R.attr.SYMEventHeaderCollpaseBtn,R.drawable.icon_collapse) :UIHelpers.getThemedResource(getActivity(), R.attr.SYMEventHeaderExpandBtn, R.drawable.icon_expand));
		mExpandCollapseMonthViewBtn.setTag(bNavOpened);

		ViewPager vpMonth = (ViewPager)mMainView.findViewById(R.id.month_pager);
		vpMonth.setVisibility(View.VISIBLE);
		
		mMBAdapter = new MonthBlockAdapter(getActivity(), this, mStartDate, mMode);
		vpMonth.setAdapter(mMBAdapter);
		vpMonth.setCurrentItem(MonthBlockAdapter.PAGER_START_OFFSET, false);
		vpMonth.setOnPageChangeListener(mDatePickerPageChangeListener);
		updatePage();
		View datePickerSeparator = mMainView.findViewById(R.id.datePickerSeparator);
		// The separator shows only when StoopidHelpers.isVertical is true.
		datePickerSeparator.setVisibility( !StoopidHelpers.isVertical(getActivity())? View.GONE : View.VISIBLE );
		
		// In Agenda mode this narrows the list to that single day in compact form; in Day or Week
		// mode it pages the day pager to the date.
		daySelected(mStartDate); // reselect the start date after opening the date picker view
	}catch(Exception e){}
	}
	
	private void updatePage() {
		updateView(false);				
	}
	
	private void updateView(boolean bRefresh) { updateView(bRefresh, true); }
	
	/**
	 * Aligns mStartDate to the start of the mode's range, rebuilds the content for that mode and
	 * saves the mode as the account's last open view. The title is set before alignment, so in
	 * Week mode it names the month of the chosen day rather than of the rewound week start.
	 */
	public void updateView(boolean bRefresh,boolean bScroll) {
	     Calendar cal = Calendar.getInstance();
	     cal.setTime(mStartDate);
 	 		
	     setHeaderTitle(DateFormat.format("MMM yyyy", mStartDate!=null?mStartDate :StoopidHelpers.getTodayDateOnly()).toString());
	     // Reset here so the alignment loops below count the rewound days from zero.
	     nCurrDay=0;
	     
	     boolean bskip=true;
	     if( mExpandCollapseMonthViewBtn != null) {
			// In Month mode the picker toggle is hidden and an open picker is closed.
			mExpandCollapseMonthViewBtn.setVisibility(mMode != VIEW_MODE.Month?View.VISIBLE:View.GONE);
			if(bNavOpened && mMode==VIEW_MODE.Month)
				closeNav();
		}
	     
	     switch(mMode){
	    		 case Agenda:
	    			 		nDays=30;
		     				viewDayInitialize(bScroll, 0);
	    	 	  			break;
	    		 case Day:
	    			 		nDays=1;
	    			 		mLastShownDay=mStartDate;
	    	  				 
	    			 		viewDayInitialize(bScroll, 0);
	    			 		break;
	    		 case Week:{
					 		// Walks back one day at a time to the first day of the week, counting
					 		// steps; FirstDay is zero based, so 0 gives Calendar.SUNDAY (1).
					 		// Example: Wednesday the 10th with a Sunday start steps back three
					 		// times, giving mStartDate Sunday the 7th and nCurrDay 3.
					 		nDays=mRuntime.getNumWeekDays();
							int nFirstDOW=Calendar.SUNDAY;
							if(mRuntime.CustomWeekDays)
								nFirstDOW=mRuntime.FirstDay+1;
							while(cal.get(Calendar.DAY_OF_WEEK)!=nFirstDOW){
									cal.add(Calendar.DAY_OF_MONTH, -1);
									nCurrDay++;
					     	}
							mStartDate =cal.getTime(); 

							viewDayInitialize(bScroll, nCurrDay);
	    				 	break;
	    		 		   }
	    		 // Rewinds first to the 1st of the month, then on to the week start, so the 42-day
	    		 // grid begins on its first column. Example: the 17th, in a month whose 1st is a
	    		 // Thursday, with a Sunday start: 16 steps plus 4 gives nCurrDay 20. Unlike Week,
	    		 // mStartDate is not moved; only the count is passed on.
	    		 case Month:
	    			 		nDays=42;
	    			 		if(bskip){
		    			 		while(cal.get(Calendar.DAY_OF_MONTH)>1){
					     		   cal.add(Calendar.DAY_OF_MONTH, -1);
					     		   nCurrDay++;
					     		}
								int nFirstDOW=Calendar.SUNDAY;
								if(mRuntime.CustomWeekDays)
									nFirstDOW=mRuntime.FirstDay+1; //FirstDay is zero based and cal is 1-indexed
								while(cal.get(Calendar.DAY_OF_WEEK)!=nFirstDOW){
										cal.add(Calendar.DAY_OF_MONTH, -1);
										nCurrDay++;
								 }
	    			 		}
				 		
				 		 
	    			 		viewDayInitialize(bScroll, nCurrDay);
	    			 		break;
	     }

	     // Saves the mode only when it differs from the stored one, so repeated redraws don't
	     // write to the database; any save failure is ignored.
	     AccountParameters ap = BaseServiceProvider.getAccountInfo(getActivity(),"Exchange Mail");
	     if(ap!=null && ap.LastOpenCalendarView!=mMode.ordinal()){
	    	 ap.LastOpenCalendarView=mMode.ordinal();
	    		SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);

	    		try{
		    		// save this parameter for the next  startup
					 String error="";ap.save(db, error);
	    		}catch(Exception e){}
	     }
	}

	
	/**
	 * Clears the selection, lays out the panes for the mode, then fills either the agenda list or
	 * a new day pager.
	 */
	private void viewDayInitialize(boolean bScroll, int currDay) {

		 updateSelectedEvent(null);
		
		 // The agenda pane is visible in Agenda and Month modes and the day pager in every mode
		 // but Agenda; the month picker is hidden here and shown again below only if mMBAdapter
		 // says it was open.
		 viewSelect(StoopidHelpers.isVertical(getActivity()),mMode==VIEW_MODE.Agenda || mMode==VIEW_MODE.Month,mMode!=VIEW_MODE.Agenda,false);
		 

		 
		 if(mMode==VIEW_MODE.Agenda){
			 populateAgenda(mStartDate, nDays,false);
			 if(mMBAdapter != null ) {
				 ViewPager vpMonth = (ViewPager)mMainView.findViewById(R.id.month_pager);
				 vpMonth.setVisibility(View.VISIBLE);
				 mMBAdapter = new MonthBlockAdapter(getActivity(), this, mStartDate, mMode);
				 vpMonth.setAdapter(mMBAdapter);
				 vpMonth.setCurrentItem(MonthBlockAdapter.PAGER_START_OFFSET, false);
				 vpMonth.setOnPageChangeListener(mDatePickerPageChangeListener);
			 }
		 }
		 else{

			 // A new adapter on each call resets paging; the initial vertical scroll comes from
			 // getScrollPosition, and on a tablet Month mode switches the adapter to tablet
			 // layout.
			 mAdapter = new DayPageAdapter(getActivity(),this,mStartDate,nDays,mMode,currDay,getScrollPosition());
			 if( mMode==VIEW_MODE.Month && ((SYMBaseHostActivity)getActivity()).isTablet ) mAdapter.setTabletMode(true);
			 ViewPager myPager = (ViewPager)	mMainView.findViewById(R.id.day_pager);
			 myPager.setAdapter(mAdapter);
			 myPager.setCurrentItem(DayPageAdapter.PAGER_START_OFFSET, false);
			 myPager.setOnPageChangeListener(new OnPageChangeListener() {
					public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {	}
					public void onPageScrollStateChanged(int state) {	}
					public void onPageSelected(int pos) {
						if(pos>=4 && pos<=996){ // ignore pages at the very ends of the pager
							updateSelectedEvent(null);
							IntWrapper iCurrDay=new IntWrapper(0);
							StringWrapper swHeader=new StringWrapper(null);
							// The adapter maps the page back to its start date and also fills the
							// day offset and a header string; in Month mode the title date is
							// shifted by that offset, so a grid that begins in the previous month
							// is titled with the month it shows.
							Date stdate=mAdapter.getStartDate(pos,iCurrDay,swHeader);
							if(mMode==VIEW_MODE.Day || mMode==VIEW_MODE.Week) mLastShownDay=stdate;
							mStartDate=stdate;
							Date headerDate=mStartDate;
							if(mMode==VIEW_MODE.Month ) headerDate=CalendarView.getOffsetedDate(headerDate, iCurrDay.Value);
							setHeaderTitle(DateFormat.format("MMM yyyy", headerDate!=null?headerDate:StoopidHelpers.getTodayDateOnly()).toString());
							// Remembered so that when the recurrence thread finishes it can find
							// and redraw this page.
							RefreshViewTag=""+ pos;
							// Expands recurring events for the new range on a background thread.
							performRecurrenceRefresh(stdate);
							
							// With the picker open, it is rebuilt around the swiped-to date so
							// both views stay in step.
							if(mMBAdapter != null ) {
								ViewPager vpMonth = (ViewPager)mMainView.findViewById(R.id.month_pager);
								vpMonth.setVisibility(View.VISIBLE);
								mMBAdapter = new MonthBlockAdapter(getActivity(), SYMCalendarFlipViewFragment.this, stdate, mMode);
								vpMonth.setAdapter(mMBAdapter);
								vpMonth.setCurrentItem(MonthBlockAdapter.PAGER_START_OFFSET, false);
								vpMonth.setOnPageChangeListener(mDatePickerPageChangeListener);
							}
						}
			      	   	}
			       });		
		 }
	}
	
	/**
	 * Loads ndays of events, from the morning of start, into the agenda list on a background task;
	 * the header strings come from mStartDate rather than from start, and bCompact is passed
	 * through unchanged.
	 */
	private void populateAgenda(Date start, int ndays, boolean bCompact) {
		 AsyncCalendarLoader acl=new AsyncCalendarLoader();

		 String hdrDate=DateFormat.format("MMM dd", mStartDate).toString();
	     String hdrDay=DateFormat.format("E", mStartDate).toString();

		 acl.execute(new CalendarLoaderParam(mEventsListView,new Date(StoopidHelpers.getMorningTime(start.getTime())), ndays,hdrDay,hdrDate,bCompact,(SYMCalendarViewActivity)getActivity(),this));		
	}
	 	 
	/**
	 * Asks to delete the item at a list position, reading from the search results in search mode
	 * and from the agenda list otherwise; positions that fail are ignored.
	 */
	public void performSwipeToDelete(int position){
		 clearSearchViewFocus();
		 try{
    			 
			 ListView iTempListView = bSearchMode? mSearchResultList: mEventsListView;
			 Object evtortask=iTempListView.getAdapter().getItem(position);
			 if(evtortask !=null && evtortask.getClass().equals(Event.class)){ //it is an event
				 Event evt=(Event)evtortask;
				 deleteEventAfterConfirm( evt );
    			 }
    			if(evtortask !=null && evtortask.getClass().equals(Task.class)){ //it is a task
    				Task tsk=(Task)evtortask;
    				deleteTaskAfterConfirm(tsk);
    			}
		 }  catch(Exception e){}
	}
	/**
	 * In vertical layout the panes stack with heights set by weight, otherwise they sit side by
	 * side with widths set by weight. Both pagers get weight 1; the agenda gets 1, or 0 in Month
	 * mode, which with its zero size leaves it no room.
	 */
	private void viewSelect(boolean vertical,boolean bAgenda,boolean bFlipper, boolean bShowMonthPicker) {
     LinearLayout llcal=(LinearLayout)mMainView.findViewById(R.id.cal_holder);
     ViewPager vpMonth=(ViewPager)mMainView.findViewById(R.id.month_pager);
     ViewPager vpDay =(ViewPager)mMainView.findViewById(R.id.day_pager);
     LinearLayout lvAgenda=(LinearLayout)mMainView.findViewById(R.id.agendaHolder);
     LinearLayout.LayoutParams llpm;
     LinearLayout.LayoutParams llpagenda;
     if( vertical){
    	 llcal.setOrientation(LinearLayout.VERTICAL);
    	 llpm = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,0,1);
         llpagenda = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,0,mMode==CalendarView.VIEW_MODE.Month?0:1);
     }
     else{
    	 llcal.setOrientation(LinearLayout.HORIZONTAL);
    	 llpm = new LinearLayout.LayoutParams( 0,LinearLayout.LayoutParams.MATCH_PARENT,1);
  	     llpagenda = new LinearLayout.LayoutParams( 0,LinearLayout.LayoutParams.MATCH_PARENT,mMode==CalendarView.VIEW_MODE.Month?0:1);
     }
     vpMonth.setLayoutParams(llpm);
     vpDay.setLayoutParams(llpm);
     lvAgenda.setLayoutParams(llpagenda);
     
     lvAgenda.setVisibility(bAgenda?View.VISIBLE:View.GONE);
     vpDay.setVisibility(bFlipper?View.VISIBLE:View.GONE);
     vpMonth.setVisibility(bShowMonthPicker?View.VISIBLE:View.GONE);
	}

	/**
	 * Returns the scroll offset for the work start hour: the hour times a 56-unit row scaled by
	 * the zoom percent. Start 9:00 at zoom 150 gives 9 × 84 = 756. A missing start, or an hour of
	 * 20 or later, falls back to 8, and a zoom below 50 is treated as 100.
	 */
	private int getScrollPosition(){
		
		int istart=8;
		try{
			if(mRuntime!=null && mRuntime.WorkStartTime!=null && mRuntime.WorkStartTime.getHours()<20 && mRuntime.WorkStartTime.getHours()>=0) istart=mRuntime.WorkStartTime.getHours();
		}catch(Throwable e){}

		double factor=(double)mRuntime.CalendarZoomPercent/100.0;
		if( factor < 0.5) factor = 1;
		int zoomedRowHeight = (int)(56.0 * factor);
		
		return istart*zoomedRowHeight;
	}
	/**
	 * Already in Agenda: drops the day adapter and redraws. Otherwise switches to Agenda and
	 * resumes from the last day seen in Day or Week mode.
	 */
	public void viewAgenda(){ 
		if(mMode==CalendarView.VIEW_MODE.Agenda){
			mAdapter=null;
			updateView(true, true);
		}
		else{
			mMode=CalendarView.VIEW_MODE.Agenda;
			if(mLastShownDay!=null)mStartDate=mLastShownDay;
			// updateView resets nDays to 30 for Agenda, so the 1 set here doesn't last.
			nDays=1; normalize(); updateView(true);
		}
	}
	
	// start date alignment is done in updateView
	private void normalize(){
	}
	
	/**
	 * Repeating the current mode redraws in place; switching goes through updateView, which aligns
	 * the start date.
	 */
	public void viewMonth(){ if(mMode==CalendarView.VIEW_MODE.Month) updateView(true,true); else {
		mMode=CalendarView.VIEW_MODE.Month; nDays=42; normalize(); updateView(true); }
	}
	public void viewWeek(){ if(mMode==CalendarView.VIEW_MODE.Week) updateView(true,true); else {
		mMode=CalendarView.VIEW_MODE.Week; nDays=7; normalize(); updateView(true,true); }
	}
	/**
	 * Returns to the last day viewed in Day or Week mode rather than to mStartDate, which may be a
	 * week or month start.
	 */
	public void viewDay(){
		 if(mMode==CalendarView.VIEW_MODE.Day) updateView(true,true); else{
			 mMode=CalendarView.VIEW_MODE.Day; nDays=1;
	        if(mLastShownDay!=null)mStartDate=mLastShownDay;
	        nCurrDay=0;
	        normalize(); updateView(true,true); 
		}
	}
	   
	public void onSizeChanged(View view, int width, int height, int pos) { }
	/**
	 * Opens a single day in Day mode without forcing a refresh; daySelected calls it for taps in
	 * Month mode.
	 */
	public void drillDown(Date day) {
		mStartDate=day;
		nDays=1; nCurrDay=0;
		mMode=VIEW_MODE.Day;
		updateView(false);
	}

	/**
	 * Called by the adapters when a day is picked; what happens depends on the mode.
	 */
	@Override
	public void daySelected(Date aDay) {
		Date old=mStartDate;
		mStartDate=aDay;
		
		if(mMode==VIEW_MODE.Month ){
			drillDown(mStartDate);
		}
		else if(mMode==VIEW_MODE.Agenda ){
			populateAgenda(new Date(StoopidHelpers.getMorningTime(mStartDate.getTime())), 1,true);  // populate with the new date
			
		}
		else{
			if(mAdapter != null){
				// Pages the day pager to the date with animation; the page listener then updates
				// mStartDate and the header.
				int page=mAdapter.getPositionForDate(mStartDate);

				ViewPager myPager = (ViewPager)	mMainView.findViewById(R.id.day_pager);
				myPager.setCurrentItem(page, true);
			}
		}
	}
	
	/**
	 * Only opens the shared event view; a null event, which the pager code passes to clear the
	 * selection, does nothing.
	 */
	@Override
	public void updateSelectedEvent(Event currentEvent ) {
		if( currentEvent != null )
				SliderViewBase.startEventView(getActivity(),currentEvent._id); // open the common slider view
	}
	/**
	 * Always reports the press as handled; outside search mode it closes an open action sheet, or
	 * else shows the bar.
	 */
	@Override
	public boolean onHomeButtonClicked() {
		if( getActivity() != null && !bSearchMode ) {
			if( isActionSheetVisible() )
				dismissActionSheet();
			else 
				showBar();	
		}
		return true;
	}
	/**
	 * Restores the compose button unless searching and redraws the day pages before hiding the
	 * sheet.
	 */
	public void dismissActionSheet(){
		showFloatCompose(!bSearchMode);
		if(mAdapter!=null)
			mAdapter.notifyDataSetChanged();
		if (isActionSheetVisible()) hideActionSheet();
		}
	@Override
	protected void onHeaderButtonsClick(View v) {
	   	if(v !=null ){ 		
			  if (isActionSheetVisible()){
				  hideActionSheet();
			  }
			  else {
	    		Object tag = v.getTag();
	    		if(tag instanceof Integer){ // tag is the drawable ID of the button
	    			int tagId = (int) tag;
	    			switch (tagId) {
					case R.drawable.appb_search:
						doSearch();
						break;
					case R.drawable.icon_action:
						populateActionSheetItems();
						showActionSheet();
						break;
					case R.drawable.icon_cal_today:
						doToday();	
						break;
					}
	    		}
			 }
	    }
	}

	/**
	 * Filter appears only in Agenda mode and only when the account supports categories; go-to-date
	 * and refresh always appear. Item tags are drawable IDs that onActionItemClick switches on.
	 */
	private void populateActionSheetItems() {
		ArrayList<SYMActionSheetItem> items = new ArrayList<SYMActionSheetItem>();
		BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail");
		if( mMode == CalendarView.VIEW_MODE.Agenda && bsp.supportsCategories() )
			items.add(new SYMActionSheetItem(R.drawable.action_filter, getString(R.string.filter)));
		items.add(new SYMActionSheetItem(R.drawable.action_go_to_date, getString(R.string.go_to_date)));
		items.add(new SYMActionSheetItem(R.drawable.action_refresh, getString(R.string.refresh)));

		populateActionSheetData(items);
	}

	@Override
	public void onActionItemClick(SYMActionSheetItem item) {
		switch (item.getTag()) {
		case R.drawable.action_filter:
			categoryFilterDialog();
			break;
		case R.drawable.action_go_to_date:
			doGoto();
			break;
		case R.drawable.action_refresh:
			doRefresh();
			break;
		default:
			break;
		}
		Log.d("Action item clicked", "Tag = " + item.getTag());
		hideActionSheet();
	}
	
	/**
	 * ID 14 is the go-to-date picker case in showDialog.
	 */
	public void doGoto(){ showDialog(14);  }
	/**
	 * Jumps to today's date; updateView aligns it to the mode's range and forces the redraw.
	 */
	public void doToday() {
	     	mStartDate=StoopidHelpers.getTodayDateOnly();
       	 	nCurrDay=0;
	     	normalize();
	     	updateView(true);
	}

	/**
	 * Opens search with an empty query; dispatchKeyEvent routes every key here as well.
	 */
	public void doSearch() {
		mSearchQuery = "";
		invokeSearchBar(mSearchQuery);
	}
	
	/**
	 * Back is consumed only to close the search bar; otherwise false lets the caller handle it.
	 */
	public boolean onBackPressed() {
		boolean status = false;

		if (bSearchMode) {
			hideSearchBar();
			status = true;
		}
		return status;
	}
	
	private void clearSearchViewFocus(){

		if (bSearchMode) {
			SearchView searchView = (SearchView) mMainView.findViewById(R.id.searchView);
			if(searchView != null){
				searchView.clearFocus();
			}
		}
	}

	/**
	 * Leaves search mode: unlocks the drawer, hides history, clears the selection, restores the
	 * compose button, the filter chips, the calendar holder and the normal toolbar.
	 */
	protected void hideSearchBar() {
		
		((SYMBaseHostActivity)getActivity()).unlockMainNavDrawer();
		mSearchHistoryListview.setVisibility(View.GONE);

		clearSearchViewFocus();

		mSelectionIDs.clear();
		bSearchMode = false;
		showFloatCompose(true);
		updateAppliedFiltersView();
		
		hideSearchResultList();
		
		View headerView = mMainView.findViewById(R.id.sym_toolbar);
		headerView.setVisibility(View.VISIBLE);
		View view = mMainView.findViewById(R.id.sym_toolbar_search);
		view.setVisibility(View.GONE);
	}

	/**
	 * Swaps the calendar holder for the search results panel.
	 */
	protected void showSearchResultList(){

		LinearLayout calendarHolderLayout = (LinearLayout) mMainView.findViewById(R.id.cal_holder);
		calendarHolderLayout.setVisibility(View.GONE);
		mSearchResultList.setVisibility(View.VISIBLE);
		mSearchResultsLayout.setVisibility(View.VISIBLE);
				
	}
	/**
	 * Reverses showSearchResultList, bringing the calendar holder back.
	 */
	protected void hideSearchResultList(){
		LinearLayout calendarHolderLayout = (LinearLayout) mMainView.findViewById(R.id.cal_holder);
		calendarHolderLayout.setVisibility(View.VISIBLE);
		mSearchResultList.setVisibility(View.GONE);
		mSearchResultsLayout.setVisibility(View.GONE);

		
	}
	
	/**
	 * Enters search mode: closes the picker, locks the drawer, hides compose and swaps the toolbar
	 * for a SearchView wired to history suggestions and to SearchTask.
	 */
	protected void invokeSearchBar(String initialQuery) {
		if (bNavOpened) {
			closeNav();
		}
		
		bSearchMode = true;
		mSearchAdapter=null;

		// While searching, any touch on the main view drops search focus and hides history; the
		// touch is still passed to the view's own handler.
		mMainView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(bSearchMode){
					clearSearchViewFocus(); 
					mSearchHistoryListview.setVisibility(View.GONE);

				}
				return v.onTouchEvent(event);
			}
		});
			
			((SYMBaseHostActivity)getActivity()).lockMainNavDrawer();
			showFloatCompose(false);
			
			// Item clicks on result rows; SearchTask.onPostExecute later replaces this listener
			// with one that reads the loaded events.
			mSearchResultList.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,int pos, long id) {
				
					try{
						ItemArrayAdapter la=(ItemArrayAdapter)((ListView)parent).getAdapter();
						if(la != null){
							ObjectRef item=la.getItem(pos);
							SQLiteDatabase db = BaseServiceProvider.getAppDatabase();	    			
		    
				    				// Only object type 2 is opened; other types are ignored.
				    				if ( item.ObjectType == 2 ) {
				    				   CallLogger.Log("Start event view");
				    				   
				    				   Event evt = Event.getEventForID(db, item.ObjectID);
				    				   if( evt != null )
				    				   {			
				    					   SliderViewBase.startEventView(getActivity(),evt._id);
										}
				    				}
		    			 
						}
					}
					catch(Exception e){}
				}
			});

			
			// mSearchAdapter was set to null just above, so a newly opened bar starts with the
			// calendar holder showing until a search completes.
			if (mSearchAdapter != null && (mSearchAdapter == null || mSearchAdapter.getCount()>0)) {
			
			showSearchResultList();
		
			} else {
			hideSearchResultList();
		}
	
	

			
			// INVISIBLE keeps the normal toolbar's layout space while the search toolbar is shown.
			mMainView.findViewById(R.id.sym_toolbar).setVisibility(View.INVISIBLE);
			View view = mMainView.findViewById(R.id.sym_toolbar_search);
			view.setVisibility(View.VISIBLE);
			final SearchView searchView = (SearchView) view.findViewById(R.id.searchView);

			if (searchView != null) {

				SearchView.SearchAutoComplete theTextArea = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
				theTextArea.setTextColor(UIHelpers.getThemedColor(getActivity(), R.attr.SymTaskLabelsColor, getResources().getColor(R.color.sym_darl_grey)));
				
				
				// collapse and re-expand so the search view opens fresh
				if (!searchView.isIconified()) {
					searchView.onActionViewCollapsed();
				}
				searchView.onActionViewExpanded();
				searchView.setFocusable(false);


				// Passing false fills the box without submitting the query.
				if (initialQuery != null) {
					searchView.setQuery(initialQuery, false);
				}

				ImageButton cancelSearchViewBtn = (ImageButton)	 view.findViewById(R.id.cancelsearchview);
				if( cancelSearchViewBtn != null ){
					// Cancel clears the query and the results adapter, then closes the action
					// sheet if one is open, otherwise leaves search mode.
					cancelSearchViewBtn.setOnClickListener(new OnClickListener() {
										
						@Override
						public void onClick(View v) {
							
							if (searchView != null) {
								mSearchQuery = "";
								searchView.setQuery("", false);
								searchView.onActionViewCollapsed();
								mSearchAdapter = null;
							}
							if (isActionSheetVisible()) dismissActionSheet();
							else
								hideSearchBar();
							
						}
					});
				}

				final SYMSearchHistoryadapter msearchHistoryAdapter = new SYMSearchHistoryadapter(getActivity(),(byte) 6);
				
				String queryText = searchView.getQuery().toString();
				// History shows on open only when the query already has more than two non-space
				// characters, e.g. "abc" but not "ab ".
				if( queryText != null && queryText.trim().length() > 2 ) {
					mSearchHistoryListview.setVisibility(View.VISIBLE);
				}else 
					mSearchHistoryListview.setVisibility(View.GONE);

				
				
				
				// On gaining focus the action sheet closes, history appears for queries over two
				// characters and the keyboard opens; on losing focus history and keyboard go away.
				searchView.setOnQueryTextFocusChangeListener(new OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View view, boolean hasFocus) {
						if (hasFocus) {	
							if(isActionSheetVisible())
								dismissActionSheet();
							if(mSearchHistoryListview.getVisibility() != View.VISIBLE){
								String queryText = searchView.getQuery().toString();
								if( queryText != null && queryText.trim().length() > 2 ) {
									mSearchHistoryListview.setVisibility(View.VISIBLE);
								}
								
							}
							SYMUtils.showInputMethod(getActivity(),view.findFocus());
							
						} else {
	
							mSearchHistoryListview.setVisibility(View.GONE);
							SYMUtils.hideInputMethod(getActivity(),searchView);
	
						}
						
					}
				});
				mSearchHistoryListview.setAdapter(msearchHistoryAdapter);
				
				mSearchHistoryListview.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// A picked history entry's text (column 1 of the adapter's cursor) goes
						// into the box without submitting, though onQueryTextChange still fires
						// for it.
						mSearchHistoryListview.setVisibility(View.GONE);

						Cursor cursor = (Cursor) msearchHistoryAdapter.getItem(position);
						if (cursor != null) {
							String selectedItem = cursor.getString(1);
							searchView.setQuery(selectedItem, false);
						}
						
						
					}
				});

				// Submit is ignored while a search is running; otherwise the query is recorded in
				// history and SearchTask started.
				searchView.setOnQueryTextListener(new OnQueryTextListener() {

					@Override
					public boolean onQueryTextSubmit(String query) {
						if(isLocalSearchRunning ){
							return false;
						}
						String tempString = searchView.getQuery().toString();

						if (!searchView.isIconified()) {
							searchView.onActionViewCollapsed();
						}
						// Collapsing and re-expanding with the same text, then clearing focus,
						// lets the focus listener close history and the keyboard.
						searchView.onActionViewExpanded();
						searchView.setFocusable(false);
						searchView.setQuery(tempString, false);
						searchView.clearFocus();

						mHistoryStack =SYMUtils.getCalendarSearchHistory(getActivity()); 
						
						if (mHistoryStack == null )
							mHistoryStack = new LinkedHashMap<String, Long>();

						// History holds at most ten entries: with ten already saved, the first key
						// of the insertion-ordered map (the oldest) is removed before the new one
						// goes in, leaving ten. A repeated query is neither moved nor re-timed.
						if(!mHistoryStack.containsKey(query)){

							if (mHistoryStack.size() > 9) {
								ArrayList<String> valuesList = new ArrayList<String>(mHistoryStack.keySet());
								// drop the oldest keyword
								if (valuesList.size() > 0)
									mHistoryStack.remove(valuesList.get(0));
							}
							mHistoryStack.put(query, Calendar.getInstance().getTimeInMillis());
							SYMUtils.saveCalendarSearchHistory(getActivity(),mHistoryStack);
							msearchHistoryAdapter.createCursorlist();
						}
						mSearchHistoryListview.setVisibility(View.GONE);
						new SearchTask(SYMCalendarFlipViewFragment.this).execute();

						return false;
					}
					// Each change clears the selection, rebuilds the history suggestions, shows
					// them and, from four non-space characters on, starts a SearchTask.
					public boolean onQueryTextChange(String newText) {
						
						mSelectionIDs.clear();
						
						
						if (newText != null) {
							LinkedHashMap<String, Long> historyData=SYMUtils.getCalendarSearchHistory(getActivity()); 
							LinkedHashMap<String,Long> newListToSearch = new LinkedHashMap<String, Long>();

							// Suggestions are saved queries starting with the typed text; with
							// none matching, the typed text is offered first, then the whole
							// history. Example: history team, travel, lunch; typing t gives team
							// and travel, typing x gives x, team, travel, lunch.
							if(historyData != null && historyData.size() > 0){
								Iterator<String> it = historyData.keySet().iterator();
								try{
								// The size check above makes the first next() valid in this
								// do-while.
								do {
									String key = it.next();
									if(key!=null && key.trim().startsWith(newText.trim()))
										newListToSearch.put(key,Calendar.getInstance().getTimeInMillis());
								} while (it.hasNext());
								}catch(Exception e){}
							
								if(newListToSearch.size() > 0)
									msearchHistoryAdapter.updateCursorlist(newListToSearch);
								else{
									LinkedHashMap<String,Long> newList = new LinkedHashMap<String, Long>();
									if(newText.trim().length()>0)
										newList.put(newText.trim(),Calendar.getInstance().getTimeInMillis());
									newList.putAll(historyData);
									msearchHistoryAdapter.updateCursorlist(newList);
								}
							}else{
									LinkedHashMap<String,Long> newList = new LinkedHashMap<String, Long>();
									if(newText.trim().length()>0)
									newList.put(newText.trim(),Calendar.getInstance().getTimeInMillis());
									msearchHistoryAdapter.updateCursorlist(newList);
								}
							
						} 
						if(mSearchHistoryListview.getVisibility() != View.VISIBLE)
							mSearchHistoryListview.setVisibility(View.VISIBLE);
						
						// Example: "team" (four characters) starts a search, "tea" does not.
						if( newText != null && newText.trim().length() > 3 ){
						 new SearchTask(SYMCalendarFlipViewFragment.this).execute();
						}
						return false;
					}
				});
			}
	}

	/**
	 * Current SearchView text while searching, otherwise null; SearchTask uses it as the search
	 * prefix.
	 */
	protected String getPrefix() {
		 if(bSearchMode){
			 View view = mMainView.findViewById(R.id.sym_toolbar_search);
			 if(view != null){
				 SearchView searchView = (SearchView) view.findViewById(R.id.searchView);
				if(searchView != null  )
					return searchView.getQuery().toString();
			 }
		 }
		
		return null;
	}
	
		/**
		 * In search mode shows the results panel with the hit count, or a no-results text with the
		 * count hidden when it is zero; outside search mode it refreshes the filter chips.
		 */
		private void updateSearchResultsCountView() {
			if(!bSearchMode){
				updateAppliedFiltersView();
			}else{
				showSearchResultList();
			
			   		
				int searchResultsCount=mSearchResultCount;
				SYMRobotoTextView countTV= (SYMRobotoTextView) mSearchResultsLayout.findViewById(R.id.searchResultsCountTV);
				
                 if(countTV != null)
					countTV.setText(Integer.toString(searchResultsCount));
				
				SYMRobotoTextView resultTV= (SYMRobotoTextView) mSearchResultsLayout.findViewById(R.id.searchResultsTV);
				
				if(resultTV != null){
					if(searchResultsCount<=0){
						resultTV.setText(getResources().getString(R.string.no_results_found));
						countTV.setVisibility(View.GONE);
					}else{
						resultTV.setText(getResources().getString(R.string.Results));
						countTV.setVisibility(View.VISIBLE);
					}
				}
	         
	
			}
		}
		

	/**
	 * Runs a local search off the UI thread and turns the hits into events for the results list;
	 * as an inner class it writes the fragment's fields directly.
	 */
	class SearchTask extends AsyncTask<Void, Void, Object > {

		private SYMCalendarFlipViewFragment mBaseFragment = null;
		public SearchTask( SYMCalendarFlipViewFragment baseFragment ) {
			mBaseFragment = baseFragment;
		}

		@Override
		protected void onPreExecute() {
			isLocalSearchRunning = true;
		}
		
		@Override
		protected Object doInBackground(Void...voids) {
			// The query is taken from the SearchView through getPrefix and kept in mSearchQuery,
			// which onResume uses to restore the bar.
			String sPrefix = mBaseFragment.getPrefix();
			
			mSearchQuery=sPrefix;
			ArrayList<ObjectRef> objs = new ArrayList<ObjectRef>();
			ArrayList<ObjectRef> objeml = BlobDBHelper.searchFor(sPrefix,2, 100 );
			objs.addAll(objeml);
			return objs;
		}
		
		@Override
		@SuppressWarnings("unchecked")
		protected void onPostExecute(Object result) {
			// Results that arrive after search mode has ended are dropped, but the running flag is
			// still cleared so later submits work.
			if( !bSearchMode ) { isLocalSearchRunning = false; return; } // exit away early
			
			if(result instanceof ArrayList){
				ArrayList<ObjectRef> output = (ArrayList<ObjectRef>)result;
				System.out.println("***  Local search result "+ (output == null ? "REsult is NULL" : "" + output.size()) );
				if(output==null) output=new ArrayList<ObjectRef>();
				
				// load the events behind the search hits
				ArrayList<Object> eventItems = new ArrayList<Object>();
				
				// Each hit is loaded through a cursor into an Event; hits with no cursor are
				// skipped, so mSearchResultCount can be smaller than the raw hit count.
				for (int i = 0; i < output.size(); i++) {
					Cursor cursor = ItemArrayAdapter.getCursorForObjectType(getActivity(),output.get(i), false);
					if( cursor != null ) {
						Event evt = new Event();
						evt.loadFromRow(cursor);
						
						eventItems .add(evt);
					}
				}
				
										
				mSearchResultList.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,int pos, long id) {
						try{
							ListAdapter la=((ListView)parent).getAdapter();
							if(la.getClass().equals(WrapperListAdapter.class)){ la=((WrapperListAdapter)la).getWrappedAdapter(); }
							if(la != null){
								Object evtortask=la.getItem(pos);
								if(evtortask !=null && evtortask.getClass().equals(Event.class)){ //it is an event
									Event evt=(Event)evtortask;
									CalendarView.startEventView(getActivity(),evt._id); 
								}
								if(evtortask !=null && evtortask.getClass().equals(Task.class)){ //it is a task
									Task tsk=(Task)evtortask;
									CalendarView.startTaskView(getActivity(),tsk._id); 
								}
							}
						}
						catch(Exception e){}
					}
				});
				
				mSearchResultCount = eventItems.size();
				
				 AsyncCalendarLoader acl=new AsyncCalendarLoader();

				 String hdrDate=DateFormat.format("MMM dd", mStartDate).toString();
			     String hdrDay=DateFormat.format("E", mStartDate).toString();

			     // Results are drawn by the same loader the agenda uses, given the prepared events
			     // instead of a date range.
			     acl.execute(new CalendarLoaderParam(mSearchResultList,1, hdrDay, hdrDate, false,(SYMCalendarViewActivity)getActivity(), mBaseFragment,eventItems));
			    
			     BaseServiceProvider bsp=BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail");
                 // The adapter built on the raw hits is kept in mSearchAdapter, which
                 // invokeSearchBar and deleteEventAfterConfirm check.
                 mSearchAdapter= new ItemArrayAdapter(getActivity(),0, output,bsp.mAccountParams.isShowEmailSummary(),false,false,bsp.mAccountParams.isHighlightSender() , bsp.mAccountParams.getHighlightUnread(), mSearchResultList );
			     
				
			     updateSearchResultsCountView();

			}
				isLocalSearchRunning = false;
		}
	}
	/**
	 * Tries addEvent first; only if it declines is a start time built here: the mStartDate day at
	 * the next whole hour. At 14:20, with mStartDate at midnight on the 5th, this gives 15:00 on
	 * the 5th.
	 */
	public void doAdd(){if(!addEvent(null)){
	        Calendar now=Calendar.getInstance();
	        Calendar dt = Calendar.getInstance();
	        dt.setTime(mStartDate);
	        dt.set(Calendar.MINUTE, 0); 
	        dt.set(Calendar.SECOND, 0);
	        dt.set(Calendar.MILLISECOND, 0);
	        dt.add(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY)+1);
	        
	        Intent data = new Intent();
			data.putExtra("windroid.extra.START_TIME", dt.getTimeInMillis());
			data.setAction("windroid.EDIT_EVENT");
			startActivity(data);
	}
   }
	/**
	 * When LicenseHelpers.IsLite() is false, opens the event editor at mStartDate and returns
	 * true; otherwise it returns false and does nothing.
	 */
	public boolean addEvent(Date startdate) {
		boolean bok=false;
		if(!LicenseHelpers.IsLite()){
 			 Intent data = new Intent();
   	    	 data.putExtra("windroid.extra.START_TIME",mStartDate.getTime());
  		     data.setAction("windroid.EDIT_EVENT");
	         startActivity(data);
	         bok=true;
		}
		return bok;
	}
	/**
	 * Accounts that don't need calendar refreshes get the full-refresh confirmation (dialog 38);
	 * others refresh the visible range, forced.
	 */
	public void doRefresh(){
		BaseServiceProvider bsp=BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail");
		if(!bsp.requiresCalendarRefresh())
			 fullRefreshCalendar(); 
		else
			refreshEvents(mStartDate,nDays,true);
	}

	private void fullRefreshCalendar(){
		showDialog(38);
	}
	
	protected void refreshEvents(boolean bForce){ refreshEvents(mStartDate,nDays,bForce); }
	/**
	 * For accounts that don't need syncing, only recurring events are expanded locally. Otherwise
	 * a sync starts when forced or when the range has no non-recurring appointments; if one is
	 * already running, this screen reattaches to it and records the force flag for the completion
	 * runnable.
	 */
	private void refreshEvents(Date startDate,int days, boolean bForce) {
		 BaseServiceProvider bsp=BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail");
		 if(bsp!=null){
			 if(! bsp.requiresCalendarRefresh())
				 performRecurrenceRefresh(startDate);
			 else{
				 SQLiteDatabase db=BaseServiceProvider.getDatabase(getActivity(), false);
				 // Example: a week with no appointments counts 0, so a sync is needed even without
				 // force.
				 boolean bRefreshNeeded=Event.GetNumAppointmentsForDayNonRecur(db,startDate,(long)days)<1;
				 if(StartupReceiver.isThreadRunning()){
					 if(mSBUpdater!=null){
						 StartupReceiver.setUIUpdater(mSBUpdater);
						 mSBUpdater.setStatusValues(getString(R.string.waiting_for_current_refresh_),null);
					 }
					 mbForceRefresh=bForce || bRefreshNeeded;
				 }
				 else{
					 if(bRefreshNeeded || bForce){
			 		 showStatusPane(true);
			 		 // Records the range being synced, which the completion runnable compares with
			 		 // the current view.
			 		 StartupReceiver.setCalendarRefreshDate(startDate,days);
			 		 StartupReceiver.startRefreshing(getActivity(), mSBUpdater, false, false,true);
					 }
					 // Cleared because this request has been handled or wasn't needed.
					 mbForceRefresh=false;
 				 }
			 }
		 }
	}
	/**
	 * Acts only once mSBUpdater exists, which onResume sets up.
	 */
	private void showStatusPane(boolean bShow){
		if(mSBUpdater!=null){
	  		 LinearLayout lvpane=(LinearLayout)mMainView.findViewById(R.id.paneStatus);
	  		 lvpane.setVisibility(bShow?View.VISIBLE:View.GONE);
	   	  }
	}
	
	/**
	 * Expands recurring events up to nDays past stdate on a low-priority thread, showing a
	 * processing message meanwhile and redrawing the remembered page afterwards. The Runnables are
	 * posted through a Handler created on the calling thread.
	 */
	private void performRecurrenceRefresh(final Date stdate) {
		final Runnable ShowMessagePane=new Runnable() { public void run() {	
			try{
				showStatusPane(true);
				StatusBarUpdater.setStatus(getString(R.string.processing_), null);
			}catch(Exception e){}
		}};
		final Runnable HideMessagePane=new Runnable() { public void run() { 
			try{
				showStatusPane(false);
				
				ViewPager myPager = (ViewPager)mMainView.findViewById(R.id.day_pager);
				// RefreshViewTag is read when this runs, so it names the most recently selected
				// page, which may not be the one that started the expansion.
				View vw=myPager.findViewWithTag(RefreshViewTag);
				if(vw!=null){
					CallLogger.Log("Refreshing page after recurrence refresh");
					mAdapter.refreshPage(RefreshViewTag, vw);
				}
		 	}catch(Exception e){
		 		CallLogger.Log("Exception after recurrence refresh");
		 	}
		 	}
		};
		
		final Handler mRecurrenceHandler=new Handler();		
		mRecurrenceThread=new Thread(){ public void run(){ 
			try{
				// nDays is read when the thread runs, not when it was created.
				processExpansions(stdate,nDays);
			}
			catch(Exception e){}
			finally{   
				mRecurrenceThread=null;}
			}
			// Besides the method lock, it holds the shared static lock, so expansions from
			// successive swipes run one at a time.
			private synchronized void processExpansions(Date stDate,int nCount){ try{ synchronized(mLockAgenda){
				Calendar cal = Calendar.getInstance();
				cal.setTime(stDate);
				// Expansion end is stDate plus nCount days; a week starting Sunday the 7th with 7
				// days expands up to the 14th.
				cal.add(Calendar.DAY_OF_MONTH, nCount);
	
				SQLiteDatabase db=BaseServiceProvider.getAppDatabase();
				ArrayList<Event> expandthese=Event.getUnexpandedEvents(db,cal.getTime());
				// The pane is shown and hidden only when there is something to expand.
				if(expandthese!=null && expandthese.size()!=0){
					mRecurrenceHandler.post(ShowMessagePane);
					Event.expandEventsToDate(db,expandthese,cal.getTime());
					mRecurrenceHandler.post(HideMessagePane);
				}
			}}
			catch(Exception e){}
			finally{	BaseServiceProvider.cleanupDatabases();   }
		    }};

		    // Now kickoff the thread
		    mRecurrenceThread.setPriority(Thread.MIN_PRIORITY);
		    mRecurrenceThread.start();
	}
	
	/**
	 * Base-class redraw hook; redraws without forcing a refresh.
	 */
	@Override protected void refreshView() { 
		normalize();
		updateView(false);
	}
	
	/**
	 * The view is registered for a context menu only long enough to open it, so an ordinary long
	 * press elsewhere shows none; the event is kept for onContextItemSelected.
	 */
	@Override public void longPressEvent(View v, Event evt) { mCurrentTask=null; mCurrentEvent=evt; registerForContextMenu(v); getActivity().openContextMenu(v);unregisterForContextMenu(v);}
	/**
	 * A long press on empty time clears the event, so the grid menu offers only Add.
	 */
	@Override public void longPressTime(View v, Date selectedTime) { mCurrentEvent=null; registerForContextMenu(v); getActivity().openContextMenu(v); unregisterForContextMenu(v); }
	
	/**
	 * Nothing is added when LicenseHelpers.IsLite() is true. A ListView means the agenda list; any
	 * other view is a day, week or month cell, whose menu depends on mCurrentEvent.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu mnu, View v, ContextMenuInfo menuInfo) {
		
		if(!LicenseHelpers.IsLite()){
			if(v.getClass().equals(ListView.class)){
				AdapterContextMenuInfo acmi = (AdapterContextMenuInfo) menuInfo;
				onAgendaContextMenuRequested(mnu,(ListView)v, acmi.position);	
			}
			else{ //Day, week and month views
				mnu.add(0, R.string.cmenu_event_add, 1, R.string.cmenu_event_add);
				if(  mCurrentEvent != null ) {
	       	   	    	 mnu.add(0, R.string.cmenu_event_edit, 2, R.string.cmenu_event_edit);
	       	   	    	 mnu.add(0, R.string.make_a_copy, 2, R.string.make_a_copy);
	       	   	    	 BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail");
	       	   	    	 // Edit-series appears for a recurring event or an occurrence with a
	       	   	    	 // parent; respond appears only when the user is not the organizer.
	       	   	    	 if (mCurrentEvent.IsRecurrence || mCurrentEvent.RecurrenceParent!=null)  mnu.add(0, R.string.cmenu_event_edit_series, 2, R.string.cmenu_event_edit_series);
	       	   	    	 if ( bsp.supportsCategories() ) mnu.add(0, R.string.cmenu_event_categorize, 3, R.string.cmenu_event_categorize);
	       	   	    	 mnu.add(0, R.string.cmenu_event_delete, 4, R.string.cmenu_event_delete);
	       	   	    	 if( !mCurrentEvent.IsOrganizer) mnu.add(0, R.string.cmenu_event_respond, 5, R.string.cmenu_event_respond);
	       	   	     }
			}
		}
	}

	/**
	 * Builds the agenda menu for the row's item and records it as the current event or task,
	 * clearing the other; unlike the grid menu, respond is offered here even when the user
	 * organised the event.
	 */
	private void onAgendaContextMenuRequested(ContextMenu mnu,ListView v, int pos) {	if(!LicenseHelpers.IsLite()){
		ListAdapter la=v.getAdapter();
		if(la.getClass().equals(WrapperListAdapter.class)){
			la=((WrapperListAdapter)la).getWrappedAdapter();
		}
		if(la != null){
			 Object obj=la.getItem(pos);
			 if(obj.getClass().equals(Event.class)){
				 mCurrentTask = null;
				 mCurrentEvent=(Event)obj;
				 mnu.add(0, R.string.cmenu_event_add, 1, R.string.cmenu_event_add);
		       	 mnu.add(0, R.string.cmenu_event_edit, 2, R.string.cmenu_event_edit);
		     	 mnu.add(0, R.string.make_a_copy, 2, R.string.make_a_copy);
		     	 BaseServiceProvider bsp=BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail");
		     	 if (mCurrentEvent.IsRecurrence || mCurrentEvent.RecurrenceParent!=null)  mnu.add(0, R.string.cmenu_event_edit_series, 2, R.string.cmenu_event_edit_series);
		     	 if ( bsp.supportsCategories() ) mnu.add(0, R.string.cmenu_event_categorize, 3, R.string.cmenu_event_categorize);
		     	 mnu.add(0, R.string.cmenu_event_delete, 4, R.string.cmenu_event_delete);
		     	 mnu.add(0, R.string.cmenu_event_respond, 5, R.string.cmenu_event_respond);
	       	   	    	 
			}
			else if(obj.getClass().equals(Task.class)){
				mCurrentEvent = null;
				mCurrentTask = (Task)obj;
				
				mnu.add(0, R.string.cmenu_task_open, 1, R.string.cmenu_task_open);
		       	mnu.add(0, R.string.cmenu_task_edit, 2, R.string.cmenu_task_edit);
		       	mnu.add(0, R.string.cmenu_task_delete, 3, R.string.cmenu_task_delete);
		       	
		       	// Offers complete or incomplete according to the task's current state.
		       	if(!mCurrentTask.IsComplete) mnu.add(0, R.string.cmenu_task_complete, 4, R.string.cmenu_task_complete);
		       	else  mnu.add(0, R.string.cmenu_task_incomplete, 4, R.string.cmenu_task_incomplete);
		     	BaseServiceProvider bsp=BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail");
		       	if ( bsp.supportsCategories() ) mnu.add(0, R.string.cmenu_task_categorize, 5, R.string.cmenu_task_categorize);
		     	
			}
		}
	}}

	/**
	 * Dispatches on the menu item ID, which is the string resource used as the title; it always
	 * returns true and swallows exceptions.
	 */
	@Override public boolean onContextItemSelected(MenuItem item) {
	
		try{
		    Intent data = new Intent();
		    if (item.getItemId() == R.string.cmenu_task_edit){
		    	if (mCurrentTask != null){
		    		data.putExtra("windroid.extra.ITEM_ID",(long)mCurrentTask._id);
		    		data.setAction("windroid.EDIT_TASK");
		    		startActivity(data);
		    	}
		    }else if (item.getItemId() == R.string.cmenu_task_open){
		    	if (mCurrentTask != null){
		    		data.putExtra("windroid.extra.ITEM_ID",(long)mCurrentTask._id);
					data.setAction("windroid.SHOW_TASK");
					startActivity(data);
		    	}
		    }	else if (item.getItemId() == R.string.cmenu_task_delete){
		    	if (mCurrentTask != null){
		    		delTask(mCurrentTask);
		    		refreshEvents(false); //have to refresh since needs to be synced with Server
		    	}
	         }	else if (item.getItemId() == R.string.cmenu_task_complete){
	 	    	if (mCurrentTask != null){
	 	    		SYMTasksViewActivity.setTaskStatus(4, mCurrentTask);
	 	    		refreshEvents(false);
	 	    	}
	         }	else if (item.getItemId() == R.string.cmenu_task_incomplete){
	 	    	if (mCurrentTask != null){
	 	    		SYMTasksViewActivity.setTaskStatus(5, mCurrentTask);
	 	    		refreshEvents(false);
	 	    	}
	         }
	         else if (item.getItemId() == R.string.cmenu_task_categorize){
	        	 if (mCurrentTask != null){
	        		 refreshEvents(false);
	 	     }
	         }
	         else if (item.getItemId() == R.string.cmenu_event_add) {
	        	 Date dtStart = mCurrentEvent != null ? mCurrentEvent.StartDateTime : mStartDate;
	        	 addEvent( dtStart );
	         }
	         else if (item.getItemId() == R.string.make_a_copy) {
	        	 data = new Intent();
				 data.putExtra("windroid.extra.ITEM_ID",(long)mCurrentEvent._id);
				 data.putExtra("windroid.extra.COPY_ITEM", true);
				 data.setAction("windroid.EDIT_EVENT");
				 startActivity(data);
	         }
	         else if (item.getItemId() == R.string.cmenu_event_edit) {
	        	 Intent data2 = new Intent();
   		    	 data2.putExtra("windroid.extra.ITEM_ID",(long)mCurrentEvent._id);
   		    	 data2.setAction("windroid.EDIT_EVENT");
   		    	 startActivity(data2);
	         }
	         else if (item.getItemId() == R.string.cmenu_event_edit_series) {
	        	 if (mCurrentEvent.IsRecurrence || mCurrentEvent.RecurrenceParent !=null){
		   	    	 Intent dataaa = new Intent();
	       	    	 SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(),true);
	       	    	 Event evt=mCurrentEvent;
	       	    	 // Editing a series opens the parent: an occurrence is replaced by its
	       	    	 // RecurrenceParent event loaded from the database, and if that lookup returns
	       	    	 // null nothing opens.
	       	    	 if(mCurrentEvent.RecurrenceParent!=null)
	       	    		 evt=Event.getEventForID(db, mCurrentEvent.RecurrenceParent);
	       	    	 if(evt!=null){
	       	    		 dataaa.putExtra("windroid.extra.ITEM_ID",(long)evt._id);
		       	    	 dataaa.putExtra("windroid.extra.EDIT_SERIES", true);
   		 		     	 dataaa.setAction("windroid.EDIT_EVENT");
	             		 startActivity(dataaa);
	       	    	 }
	          	}
	         }
	         else if (item.getItemId() == R.string.cmenu_event_delete){
	        	// Goes through dialog 29, which reads mCurrentEvent.
	        	delEventAfterConfirm();
	         }
	         else if (item.getItemId() == R.string.cmenu_event_respond)respondEvent();
	         else if (item.getItemId() == R.string.cmenu_event_categorize) categorize();
		}
		catch(Exception e){}
		
		return true;
	}

	/**
	 * Clears the shared response state before opening the meeting-response dialog (5).
	 */
	private void respondEvent(){
		DlgMeetingResponse.clear();
		showDialog(5);
	}

	/**
	 * Records the deletion as a new task row carrying the original's server ID, folder and change
	 * key, with a fresh ID from the current time in milliseconds, then deletes the original local
	 * row. A null task does nothing; errors are logged.
	 */
	protected void delTask(Task orgcnt) {
		// mark the item as deleted
		 SQLiteDatabase db=BaseServiceProvider.getDatabase(getActivity(), false);
			 if(orgcnt!=null){
				 try{
					 Task tsk=new Task();
					 tsk.Operation = 3;
					 tsk._id =-1; //mark as a new item
					 
					 tsk.OriginalTaskID=orgcnt.TaskID;
					 tsk.FolderID=orgcnt.FolderID;
					 tsk.OriginalTaskChangeKey=orgcnt.TaskChangeKey;
					 tsk.TaskID=""+Calendar.getInstance().getTime().getTime(); // use current time in milliseconds as ID
					 tsk.Direction=2;
					 tsk.Status=2;
					 
					 String error="";tsk.save(db, error);
					 
					 //delete original
					 tsk.deleteWhere(db, "_id="+orgcnt._id,error);
					 
					 showConfirmationMessage(getString(R.string.task_marked_for_deletion));
				 }
				 catch(Exception e){
					 Log.e("WND-DBG", "Exception deleting task:"+e.getMessage());
				 }
			 }
	}
	
	/**
	 * Asks first; on confirm it deletes, starts a background sync if the account allows, and
	 * redraws.
	 */
	public void deleteTaskAfterConfirm(final Task task) {
		if( task != null ) {
			SYMOnActionListener actionListener = new SYMOnActionListener() {
				@Override
				public void onConfirmed(Object dialog) {
					delTask( task );
					invokeRefreshThread();	
					refreshView();
				}
				@Override
				public void onCancelled(Object dialog) { }
			};
			SYMAlertConfirmationDialog d = new SYMAlertConfirmationDialog();
			d.setData(getString(R.string.delete_), getString(R.string.are_you_sure_you_want_to_delete_this_task_), null, getString(R.string.Delete), true, actionListener );
			d.show(getActivity().getFragmentManager(), "delete confirmation");
		}
	}

	/**
	 * The dialog opens only when a current event is set.
	 */
	private void delEventAfterConfirm() {
		if( mCurrentEvent != null ) 
			showDialog(29);
	}
	
	/**
	 * Confirmation for one event. A single event gets Yes and No; a recurring one gets Series, No
	 * and This event, where the positive button deletes the series and the neutral one only this
	 * occurrence.
	 */
	public void deleteEventAfterConfirm(final Event event) {
		if( event != null ) {			
			
			SYMAlertDialogFragmentListener callBack=new SYMAlertDialogFragmentListener() {
				@Override
				public void onPositiveBtnClicked() {
					SliderViewBase.deleteEvent(event);					
					refreshEvents(false);
					refreshView();
					try {
						Thread.sleep(2000);
					} catch (Exception e) {
						System.out.println("************* Exception in delete onConfirmed");
						e.printStackTrace();
						CallLogger.Log("Exception :"+e.getMessage());
					}
					
					showConfirmationMessage(getResources().getString(R.string.event_marked_for_deletion));

					// Re-runs the search so the deleted event leaves the results list.
					if( bSearchMode && mSearchAdapter != null ){
				    	new SearchTask( SYMCalendarFlipViewFragment.this).execute();
				    }

				}
				
				@Override
				public void onNeutralBtnClicked() {

					// The neutral button exists only for recurring events, and this check repeats
					// that condition.
					if ((event.RecurrenceParent != null || event.IsRecurrence)) {
						SliderViewBase.deleteEventOcurrence(event);
						refreshEvents(false);
						refreshView();
						showConfirmationMessage(getResources().getString(R.string.event_marked_for_deletion));
					}
				
				}
				
				@Override
				public void onNegativeBtnClicked() {
					
				}
			};
				
			
			String tit=getString(R.string.delete_event);
			String msg=getString(R.string.are_you_sure_you_want_to_delete_this_event_);
			if(event.RecurrenceParent!=null || event.IsRecurrence){
				tit=getString(R.string.delete_parent_series);
				msg=getString(R.string.would_you_like_to_delete_just_this_event_or_the_series_);
			}
			SYMAlertDialogFragment d =  new SYMAlertDialogFragment();
			d.setData(tit, msg, event.RecurrenceParent==null && !event.IsRecurrence?getString(R.string.yes):getString(R.string.series),
							getString(R.string.no), (
									event.RecurrenceParent==null && !event.IsRecurrence) ?null:getString(R.string.this_event),false, callBack);
			d.show(getActivity().getFragmentManager(), "delete confirmation");
		}
	}
	
	/**
	 * Opens category assignment for mCurrentEvent, then starts a background sync if allowed;
	 * failures are logged and the sync is still tried.
	 */
	private void categorize() {
		Categorizer catz=null;
		
		try{
			catz=new Categorizer();
			catz.setCategories(mCurrentEvent,mCurrentEvent.CatIDs,null /* policy */, (BaseActivity)getActivity());
		}
	    catch(Exception e){
	   		Log.e("WND-DBG", "Exception marking task:" + e.getMessage());
	   	} 
		invokeRefreshThread();
	}
	
	/**
	 * Creates the dialog for an ID: 38 and 14 show their own dialogs inside the switch, while 5
	 * and 29 fill dialog, shown at the end with the tag calflipcal; other IDs do nothing.
	 */
	public void showDialog(int id) {
		DialogFragment dialog = null;
		Calendar cal = Calendar.getInstance();
	    switch(id) {
	    	case 38:{
	    		SYMOnActionListener actionListener = new SYMOnActionListener() {

					@Override
					public void onConfirmed(Object dialog) {
						BaseServiceProvider bsp=BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail");
				    	// Asks the provider for a full calendar refresh, then refreshes the
				    	// current range.
				    	bsp.FullCalendarRefresh(); refreshEvents(false);
						
					}

					@Override
					public void onCancelled(Object dialog) {
												
					}
	    			
	    		};
	    		SYMAlertConfirmationDialog d = new SYMAlertConfirmationDialog();
				d.setData(getString(R.string.confirm_), getString(R.string.with_this_account_a_calendar_refresh_will_first_remove_all_calendar_entries_and_then_ensure_that_when_the_next_update_happens_the_entire_calendar_is_refreshed_are_you_sure_you_want_to_do_this_), getString(R.string.cancel), getString(R.string.refresh), true, actionListener  );
				d.show(getActivity().getFragmentManager(), "delete confirmation");
	    		break;
	    	}
	    	case 5:
					dialog=new SYMDlgMeetingResponseDialogFragment();
					SYMDlgMeetingResponseDialogListener callBack=new SYMDlgMeetingResponseDialogListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							// The dismissed dialog is cast to DlgMeetingResponse to read the
							// chosen response and its text.
							DlgMeetingResponse chooser=(DlgMeetingResponse)dialog;
			    	    	if(mCurrentEvent!=null){
			    	    		SliderViewBase.deleteOrRespondEvent(mCurrentEvent,chooser.mResponse,chooser.ResponseString);
			                }
							
						}
					};
					((SYMDlgMeetingResponseDialogFragment)dialog).setData(callBack);
					break;
	    	case 14:
	    		// The picker opens on mStartDate and reports back through mGotoDateSetListener.
	    		cal.setTime(mStartDate);
			    
	    		gotoDialog =  new SYMLocalizedDatePickerDialogFragment(); 
	    		gotoDialog.setData(mGotoDateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));
	    		gotoDialog.show(getActivity().getFragmentManager(), "");
	    		break;
	    	case 29:
		    			SYMAlertDialogFragmentListener callBack2=new SYMAlertDialogFragmentListener() {
		    				@Override
		    				public void onPositiveBtnClicked() {
		    					SliderViewBase.deleteEvent(mCurrentEvent);					
		    					refreshEvents(false);
		    				}
		    				
		    				@Override
		    				public void onNeutralBtnClicked() {
		    					// Unlike deleteEventAfterConfirm, this path treats an event as
		    					// recurring only when it has a RecurrenceParent; a series master
		    					// marked only by IsRecurrence gets the Yes/No form.
		    					if(mCurrentEvent.RecurrenceParent!=null){
		    						SliderViewBase.deleteEventOcurrence(mCurrentEvent);
		    						refreshEvents(false);
		    					}
		    				}
		    				
		    				@Override
		    				public void onNegativeBtnClicked() {
		    					
		    				}
		    			};
			    			
		    		
		    		String tit=getString(R.string.delete_event);
		    		String msg=getString(R.string.are_you_sure_you_want_to_delete_this_event_);
		    		if(mCurrentEvent.RecurrenceParent!=null){
		    			tit=getString(R.string.delete_event);
		    			msg=getString(R.string.would_you_like_to_delete_just_this_event_or_the_series_);
		    		}
		    		 dialog =  new SYMAlertDialogFragment();
		    		((SYMAlertDialogFragment)dialog).setData(tit, msg, mCurrentEvent.RecurrenceParent!=null?getString(R.string.series):getString(R.string.yes),
		    				getString(R.string.no), mCurrentEvent.RecurrenceParent!=null?getString(R.string.this_event):null,false, callBack2);
		    	
		    		break;
	    }	
	    
	    if(dialog!=null){
	    	dialog.show(getActivity().getFragmentManager(),"calflipcal");
	    }
	}

    /**
     * Restores the start date, using now when the saved value is missing or not positive, and the
     * picker state.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    	long l=savedInstanceState.getLong("SELDATE", -1);
    	if(l>0)mStartDate=new Date(l);
    	else mStartDate=new Date();
    	bNavOpened = savedInstanceState.getBoolean("NAV_OPENED", false);
    }

	/**
	 * Picker state is read from the expand button's Boolean tag, which openNav and closeNav keep
	 * in step.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if(mStartDate!=null)
			outState.putLong("SELDATE", mStartDate.getTime());
		if(mMainView!=null)
			outState.putBoolean("NAV_OPENED", (Boolean) mExpandCollapseMonthViewBtn.getTag());
	}

	/**
	 * Any dispatched key opens the search bar.
	 */
	@Override
	public void dispatchKeyEvent(int keyCode) {
		doSearch();
	}

	/**
	 * Letter shortcuts: A agenda, C new event, D day, G toggle picker, M month, T today, W week;
	 * other keys are ignored.
	 */
	public void onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_A:
			viewAgenda();
			break;
		case KeyEvent.KEYCODE_C:
			doAdd();
			break;
		case KeyEvent.KEYCODE_D:
			viewDay();
			break;
		case KeyEvent.KEYCODE_G:
			toggleNav();
			break;
		case KeyEvent.KEYCODE_M:
			viewMonth();
			break;
		case KeyEvent.KEYCODE_T:
			doToday();
			break;
		case KeyEvent.KEYCODE_W:
			viewWeek();
			break;
		default:
			break;
		}
	}

	protected void toggleNav() {
		if(bNavOpened)
			closeNav();
		else
			openNav();
	}

	/**
	 * Stores the chosen calendar folder ID, or null, in the runtime settings, updates the sync bar
	 * for that folder and redraws.
	 */
	@Override
	public void setChosenFolder(Folder mSelectedFolder) {
		SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
		RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getActivity());
		rts.CurrentEventFolder = mSelectedFolder != null ? mSelectedFolder.FolderID : null;
		RuntimeSettings.saveSettings(db, rts);
		Folder calFolder = Folder.getFolderForFolderID(BaseServiceProvider.getAppDatabase(), rts.CurrentEventFolder);
		updateSyncBarLogic(calFolder, mSBUpdater);
		updateView(true);
	}

	/**
	 * Does nothing until the views have been created.
	 */
	@Override
	protected void enableList(boolean isEnable) {
		if(mMainView != null && mEventsListView != null)
			mEventsListView.setEnabled(isEnable);
	}

	/**
	 * Hides the filter chips at once, then after 100 ms closes the picker and switches mode if it
	 * differs; Agenda also shows the chips again. Any mode other than Agenda, Week or Month falls
	 * back to Day.
	 */
	public void setChoosenCalMode(final CalendarView.VIEW_MODE mode) {
		if(mAppliedFiltersLayout != null)
			mAppliedFiltersLayout.setVisibility(View.GONE);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				closeNav();
				switch (mode) {
				case Agenda:
					if(mMode != CalendarView.VIEW_MODE.Agenda)
						viewAgenda();
					updateAppliedFiltersView();
					break;
				case Week:
					if(mMode != CalendarView.VIEW_MODE.Week)
						viewWeek();
					break;
				case Month:
					if(mMode != CalendarView.VIEW_MODE.Month)
						viewMonth();
					break;
				default:
					if(mMode != CalendarView.VIEW_MODE.Day)
						viewDay();
					break;
				}
			}
		}, 100);
	}

	/**
	 * Closes the picker before the new configuration is applied.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		closeNav();
		super.onConfigurationChanged(newConfig);
		// reopen the goto dialog so it picks up the new configuration
		if(gotoDialog != null && gotoDialog.getDialog() != null && gotoDialog.getDialog().isShowing()){
			gotoDialog.getDialog().dismiss();
			showDialog(14);
		}
	}

	/**
	 * On confirm the dialog returns the chosen category IDs as a comma-separated string, which is
	 * saved, shown as chips and, in Agenda mode, used to reload the list.
	 */
	public void categoryFilterDialog() {
		SYMOnActionListener onActionListener = new SYMOnActionListener() {
			@Override
			public void onConfirmed(Object dialog) {
				if(dialog instanceof String){
					mAppliedCategoriesFilters = (String) dialog;
					SYMUtils.saveAppliedEventCategoriesFilter(getActivity(), mAppliedCategoriesFilters);
					updateAppliedFiltersView();
					if(mMode == CalendarView.VIEW_MODE.Agenda)
						populateAgenda(mStartDate, nDays, false);
				}
			}

			@Override
			public void onCancelled(Object dialog) { }
		};
		SYMCategoriesDialog dialog = new SYMCategoriesDialog();
		dialog.setData(getString(R.string.categories), mAppliedCategoriesFilters, onActionListener);
		dialog.show(getActivity().getFragmentManager(), "CategoryFilterDialog");
	}

	/**
	 * Rebuilds the chips: the status filter if mCurrentFilter is non-zero, then each category ID
	 * in the comma list that parses and is known. " 4,,7" gives categories 4 and 7; empty or
	 * non-numeric pieces are skipped. Chips show only in Agenda mode with at least one filter.
	 */
	private void updateAppliedFiltersView() {
		mSearchResultsLayout.setVisibility(View.GONE);
		if(mAppliedFilters == null)
			mAppliedFilters = new ArrayList<Object>();
		mAppliedFilters.clear();
		if(mCurrentFilter != 0)
			mAppliedFilters.add(Byte.valueOf((byte) mCurrentFilter));
		if(mAppliedCategoriesFilters != null && mAppliedCategoriesFilters.trim().length() > 0){
			String[] scats = mAppliedCategoriesFilters.trim().split(",");
			if(scats != null && scats.length > 0){
				for(String id : scats){
					if(id != null && id.trim().length() > 0){
						try{
							CategoryInfo cat = CategoryManager.getCategory(Integer.parseInt(id.trim()));
							if(cat != null)
								mAppliedFilters.add(cat);
						}catch(Exception e){}
					}
				}
			}
		}
		mAppliedFiltersAdapter.updateFilters(mAppliedFilters);
		mAppliedFiltersLayout.setVisibility(mMode == CalendarView.VIEW_MODE.Agenda && mAppliedFilters.size() > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * A Byte chip resets the stored event filter mode to 0; a String chip removes that ID from the
	 * category list. Clearing 12 from 3,12,5 gives 3,,5, and clearing 3 from 3,12 gives ,12; the
	 * empty pieces are skipped when the chips are rebuilt.
	 */
	public void clearAppliedFilter(Object filterToClear) {
		if(filterToClear instanceof Byte){
			RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getActivity());
			rts.EventFilterMode = 0;
			SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), true);
			try{
				RuntimeSettings.saveSettings(db, rts);
			}catch(Exception e){}
			updateAppliedFiltersView();
		}
		else if(filterToClear instanceof String){
			String clearCategoryTag = (String) filterToClear;
			if(mAppliedCategoriesFilters != null)
				mAppliedCategoriesFilters = mAppliedCategoriesFilters.replaceAll("(^|,)" + clearCategoryTag + "(?=,|$)", "$1");
			SYMUtils.saveAppliedEventCategoriesFilter(getActivity(), mAppliedCategoriesFilters);
			updateAppliedFiltersView();
			if(mMode == CalendarView.VIEW_MODE.Agenda)
				populateAgenda(mStartDate, nDays, false);
		}
	}
	 
    /**
     * Starts a background sync with no status updater unless the account defers updates.
     */
    protected void invokeRefreshThread() {
		BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(getActivity(),"Exchange Mail");
		if ( bsp != null ) {
			if ( bsp.mAccountParams != null && !bsp.mAccountParams.deferUpdates() ) { 
				StartupReceiver.startRefreshing(getActivity(), null, true, false, false);
			}
		}
    }
}
