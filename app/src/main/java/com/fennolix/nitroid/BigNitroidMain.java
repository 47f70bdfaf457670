/*
 * Hosts the large-screen home view as an activity group: one list (email, contacts, calendar,
 * tasks or notes) in a left or top navigation pane, and the selected item's detail in the main
 * pane. Both panes are child activities started through the LocalActivityManager under fixed
 * string ids; their decor views are moved into this activity's layout containers, and later calls
 * reuse a live child when one exists. The current mode, calendar mode, last-open item ids and list
 * scroll positions are static, so they outlive each instance. onResume rebuilds the layout,
 * re-wires the tab, calendar and splitter handlers, and checks the tab for the current mode; that
 * check is what populates the panes. A draggable splitter resizes the navigation pane and stores
 * the size per mode. The options menu and its handler are rebuilt per mode and forward each action
 * to whichever child activity is live.
 */
package com.fennolix.nitroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fennolix.daemon.ActiveSyncListenerSvc;
import com.fennolix.daemon.AppointmentReminderSvc;
import com.fennolix.daemon.DatabaseCompactionService;
import com.fennolix.daemon.StartupReceiver;
import com.fennolix.daemon.TaskReminderSvc;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.GlobalPreferenceManager;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.Note;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.data.appobjects.Task;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.DBHelpers;
import com.fennolix.nitroid.calendar.CalendarView;
import com.fennolix.nitroid.calendar.FlipCalendar;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.ContactPhotoHelper;
import com.fennolix.nitroid.helpers.LicenseHelpers;
import com.fennolix.nitroid.helpers.RefreshableView;
import com.fennolix.nitroid.sym.utiity.SYMShowContactImageTask;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.servicemanager.IntWrapper;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * mAccountParams, mSecurityConfig, mbSuppressPINPrompt, needsPINPrompt, popPinQuestion and
 * changePIN are not declared here, so they are inherited from BaseActivityGroup; the account and
 * security fields may be null and most code below checks them first.
 */
public class BigNitroidMain extends BaseActivityGroup 
{
	//Pane modes
	protected static final int VIEW_NONE=0;
	/**
	 * The mode values go into the preference keys "PANE_WIDTH"+mode and "PANE_HEIGHT"+mode, so
	 * renumbering a mode orphans the pane sizes already saved for it.
	 */
	protected static final int VIEW_EMAIL=1;
	protected static final int VIEW_CALENDAR=2;
	protected static final int VIEW_CONTACTS=3;
	protected static final int VIEW_TASKS=4;
	protected static final int VIEW_NOTES=5;
	
	//Child activity names
	protected static final String ACTIVITY_CONTACT="CONTACT";
	/**
	 * The local activity ids used below ("CONTACT", "NOTE", "TASK", "CALENDAR", "EMAIL",
	 * "EMAIL_CONV") are written as string literals at each startActivity and getActivity call, so
	 * changing one of these constants alone does not change the id used.
	 */
	protected static final String ACTIVITY_NOTE="NOTE";
	protected static final String ACTIVITY_TASK="TASK";
	protected static final String ACTIVITY_CALENDAR="CALENDAR";
	protected static final String ACTIVITY_EMAIL="EMAIL";
	protected static final String ACTIVITY_EMAIL_CONV="EMAIL_CONV";
	
	/**
	 * Pixels added on every side of the splitter handle in hitNear. A 10 px wide handle at screen
	 * x 400 gives the range 380 to 430, and because the comparisons are strict it accepts touches
	 * from 381 to 429.
	 */
	private static final int HIT_PADDING=20;
	
	/**
	 * Dialog id shared by the showDialog call in the menu handler, onCreateDialog and
	 * onPrepareDialog.
	 */
	private static final int DLG_QUEUE_MANAGER=1;	
	
	//Big support variables
	protected static boolean mPaneExpanded=true;
	/**
	 * These statics are shared by every instance and survive the activity being destroyed and
	 * recreated. onCreate resets only mPaneExpanded, and onResume reloads the calendar mode from
	 * the account parameters when those exist.
	 */
	protected static CalendarView.VIEW_MODE mCurrentCalendarMode=CalendarView.VIEW_MODE.Agenda;
	protected static int mCurrentMode=VIEW_EMAIL;
	protected static int mCurrentFilter=0;
	
	/**
	 * Each holds the string id of the item (MessageID, ContactID, TaskID, NoteID), not the
	 * database row _id. Null means nothing is open, and the openLast methods then show the blank
	 * pane.
	 */
	static String mLastOpenEmailID=null;
	static String mLastOpenContactID=null;
	static String mLastOpenTaskID=null;
	static String mLastOpenNoteID=null;
	
	/**
	 * First visible row of each list, or -1 when none has been recorded. The list children report
	 * it through the set...ScrollPosition methods, and the scroll... methods push it back after a
	 * list is created or refreshed.
	 */
	static int mEmailScrollPosition=-1;
	static int mEmailScrollPositionConv=-1;
	static int mContactScrollPosition=-1;
	static int mTasksScrollPosition=-1;
	static int mNotesScrollPosition=-1;
	
	public static Hashtable<Integer,Integer> mSelectionIDs=new Hashtable<Integer,Integer>();

	
	/**
	 * Set in initializePage and cleared in onPause, so getActiveMainWindow returns null while this
	 * activity is paused.
	 */
	protected static BigNitroidMain activeMainWnd=null;
	/**
	 * Raised by CalendarViewChanged while it re-checks a calendar radio button, so the calendar
	 * listeners skip setCalendarViewMode and do not feed the change back into the calendar.
	 */
	protected boolean bLockChange=false;
	/**
	 * Static re-entrancy guard for showBlankScreen. showBlankScreen(true) calls refreshLists,
	 * which can call a validateCurrent method that calls showBlankScreen again; the guard makes
	 * that inner call return at once.
	 */
	protected static boolean bIsShowingBlank=false;
	EmailListAdapter mAdapter=null;
	ItemArrayAdapter mSearchAdapter=null;
	StatusBarUpdater mSBUpdater=null;
	Folder mCurrentFolder=null;
	ArrayList<Folder> mActiveFolders=null;
	/**
	 * True when the last email was shown as a conversation. When showMailOnPane is called with
	 * bPreserveConversation, it uses this flag to keep conversation mode.
	 */
	boolean mWasShowingConversation=false;
	
	/**
	 * References to the live child activities. populate* and show* fill them in and onPause clears
	 * them all. Menu actions, scroll setters and helpers check them for null, so while a reference
	 * is null its action does nothing.
	 */
	ShowTask mShowTask=null;
	ShowNote mShowNote=null;
	BigShowContact mShowContact=null;
	ConversationView mConversation=null;
	ViewMessage mShowMessage=null;
	ViewEmail mEmailsView=null;
	ViewContacts mContactsView=null;
	ViewTasks mTasksView=null;
	ViewNotes mNotesView=null;
	FlipCalendar mCalendarView=null;
	int mCurrentFirstVisibleItem=0;
	int mSelection=-1;
	int mSelectionOffset=0;
	int mItemHeight=0;
	
	Hashtable<Integer,Folder> mFolderOffsetMap=null;
	
    long tempiitem=-1;
	final int INITIAL_LIMIT=200;
	int mCurrentLimit=INITIAL_LIMIT;
	final int INITIAL_INCREMENT=200;
	int mCurrentIncrement=INITIAL_INCREMENT;		
	protected View mFooterView=null;
	boolean bSearchMode=false;
	boolean bActionMode=false;	

	/**
	 * Holds this activity for anonymous listeners, such as the tab listener passing a Context to
	 * clearTotalNewMessages.
	 */
	final Activity act=this;
    
	/**
	 * Returns the instance between its initializePage and onPause calls, otherwise null.
	 */
	public static BigNitroidMain getActiveMainWindow()
	{
		return(activeMainWnd);
	}
	
	/**
	 * Records the message only if getMessageForMessageIDCompact finds it, switching to email mode
	 * and resetting mCurrentFilter to 0. A null, empty or unknown id leaves all state unchanged.
	 */
	public void setEmailToOpen(String msgID)
	{
		if (!StoopidHelpers.isNullOrEmpty(msgID))
		{
			SQLiteDatabase db=BaseServiceProvider.getAppDatabase();
			MailMessage msg=MailMessage.getMessageForMessageIDCompact(db, msgID);
			if (msg!=null)
			{
				mLastOpenEmailID=msg.MessageID; 
				mCurrentMode=VIEW_EMAIL;
				mCurrentFilter=0;
			}
		}
	}

	/**
	 * Same as setEmailToOpen for tasks: a task found by Task.getTaskForTaskID becomes the
	 * last-open task and switches to task mode; otherwise nothing changes.
	 */
	public void setTaskToOpen(String taskID)
	{
		if (!StoopidHelpers.isNullOrEmpty(taskID))
		{
			SQLiteDatabase db=BaseServiceProvider.getAppDatabase();
			Task tsk=Task.getTaskForTaskID(db, taskID);
			if (tsk!=null)
			{
				mLastOpenTaskID=tsk.TaskID; 
				mCurrentMode=VIEW_TASKS;
			}
		}
	}

	/**
	 * Registers this instance as the active window, then starts push when the account has push
	 * enabled, it is not already running and LicenseHelpers.IsLite() is false. Returns true only
	 * when a security configuration is loaded.
	 */
	@Override
    protected boolean initializePage()
    {
		super.initializePage();
		activeMainWnd=this;
		
		//ensure push is running
		if (mAccountParams!=null && mSecurityConfig!=null)
		{
			if (mAccountParams.isPushEnabled() && !ActiveSyncListenerSvc.isPushActive() && !LicenseHelpers.IsLite())
				ActiveSyncListenerSvc.startPush(this,true);
		}
		return(mSecurityConfig!=null);
    }	
	
    /**
     * Applies the new intent's object extras to the static state before super runs. The panes are
     * rebuilt from that state in the following onResume.
     */
    @Override
	protected void onNewIntent(Intent intent) 
    {
    	updateForIntent(intent);
    	super.onNewIntent(intent);
		
    }
    
    /**
     * OBJECT_TYPE 1 clears the new-message total and asks for an email; type 4 asks for a task;
     * any other value changes nothing. The mode is forced to email or tasks even if the id lookup
     * finds nothing. Both extras are then removed, because onResume runs this on getIntent() every
     * time and would otherwise reopen the same item on each resume.
     */
    private void updateForIntent(final Intent intent)
    {
		int objtype;
		objtype=intent.getIntExtra("windroid.extra.OBJECT_TYPE", 0);
		if (objtype==1)
		{
			StartupReceiver.clearTotalNewMessages(this);
			setEmailToOpen(intent.getStringExtra("windroid.extra.OBJECT_ID"));
			mCurrentMode=VIEW_EMAIL;
		}
		if (objtype==4)
		{
			setTaskToOpen(intent.getStringExtra("windroid.extra.OBJECT_ID"));
			mCurrentMode=VIEW_TASKS;
		}    
		intent.removeExtra("windroid.extra.OBJECT_TYPE");
		intent.removeExtra("windroid.extra.OBJECT_ID");
    }
    
	/**
	 * The existence check runs before getDatabase so that an error is shown only when a database
	 * file existed but could not be opened; a first run with no file is not reported. Any
	 * exception is logged and swallowed, so the activity still continues into onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		try
		{
			final boolean bDBExists=DBHelpers.checkDBExists();
			mPaneExpanded=true;
			initLicensing(true);

			//make sure database is usable
			SQLiteDatabase db=BaseServiceProvider.getDatabase(this, false,false);
			if (bDBExists && db==null)
			{
				StringBuilder bldr=new StringBuilder();
				DBHelpers.checkDatabaseStatus(bldr);
				final String sStats=bldr.toString();
				// The dialog text is the report built by DBHelpers.checkDatabaseStatus.
				UIHelpers.showMessage(getString(R.string.database_error), sStats, this);
			}
			
			LicenseHelpers.showEULAIfNecessary(this);
			
		}
        catch (final Exception e)
        {
        	CallLogger.Log("Exception during activity creation:"+e.getMessage());
		}	
	}
	
	private void initHoneyComb()
	{
	}
	
	/**
	 * Must run after each setContentView, because the layout replacement creates new RadioButtons
	 * with no listeners. All five tabs share mTabListener.
	 */
	private void setupTabHandlers()
	{
		final RadioButton rbEmail=(RadioButton)findViewById(R.id.rbViewEmail);
		rbEmail.setOnCheckedChangeListener(mTabListener);
		final RadioButton rbContacts=(RadioButton)findViewById(R.id.rbViewContacts);
		rbContacts.setOnCheckedChangeListener(mTabListener);
		final RadioButton rbCalendar=(RadioButton)findViewById(R.id.rbViewCalendar);
		rbCalendar.setOnCheckedChangeListener(mTabListener);
		final RadioButton rbTasks=(RadioButton)findViewById(R.id.rbViewTasks);
		rbTasks.setOnCheckedChangeListener(mTabListener);
		final RadioButton rbNotes=(RadioButton)findViewById(R.id.rbViewNotes);
		rbNotes.setOnCheckedChangeListener(mTabListener);
		
		try
		{
			final RadioButton btnEmail=(RadioButton)findViewById(R.id.rbViewEmail);
			// A long press on the Email tab opens the folder dialog only when email mode is
			// already active and the list child is live. Returning false leaves the long press
			// unconsumed.
			btnEmail.setOnLongClickListener(new View.OnLongClickListener()
			{
				
				public boolean onLongClick(View v)
				{
					if (mEmailsView!=null)
					{
						if (mCurrentMode==VIEW_EMAIL)
							mEmailsView.folderDialog();
					}
					return(false);
				}
			});
		}
		catch (final Exception e)
		{
			
		}
	}
	
	/**
	 * Checking a tab here fires mTabListener, which does the real work of populating the panes.
	 * CompoundButton notifies only when the checked state actually changes, and VIEW_NONE checks
	 * no tab. relayoutSplitter then sizes the pane for the current mode.
	 */
	private void initPageLayout()
	{
		final RadioButton rbEmail=(RadioButton)findViewById(R.id.rbViewEmail);
		final RadioButton rbContacts=(RadioButton)findViewById(R.id.rbViewContacts);
		final RadioButton rbCalendar=(RadioButton)findViewById(R.id.rbViewCalendar);
		final RadioButton rbTasks=(RadioButton)findViewById(R.id.rbViewTasks);
		final RadioButton rbNotes=(RadioButton)findViewById(R.id.rbViewNotes);
		
		switch(mCurrentMode)
		{
			case VIEW_NONE:
				break;
			case VIEW_EMAIL:
				rbEmail.setChecked(true);
				break;
			case VIEW_CALENDAR:
				rbCalendar.setChecked(true);
				break;
			case VIEW_CONTACTS:
				rbContacts.setChecked(true);
				break;
			case VIEW_TASKS:
				rbTasks.setChecked(true);
				break;
			case VIEW_NOTES:
				rbNotes.setChecked(true);
				break;
		}
		
		relayoutSplitter();
	}
	
	/**
	 * Overridden to do nothing, so calls to invalidateOptionsMenu in this class have no effect;
	 * the menu contents come from onPrepareOptionsMenu.
	 */
	@Override
	public void invalidateOptionsMenu()
	{
	}
	
	/**
	 * Runs on every check change. It first restyles the button (orange and bold when checked,
	 * black and normal when not). On a check it sets the mode, shows only that mode's navigation
	 * container, fills the list, reopens the last item and restores the scroll position. Calendar
	 * has no detail item and also hides the splitter handle.
	 */
	protected CompoundButton.OnCheckedChangeListener mTabListener=new CompoundButton.OnCheckedChangeListener()
	{
		
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			buttonView.setTextColor(isChecked?Constants.COLOR_ORANGE:Color.BLACK);
			buttonView.setTypeface(Typeface.SANS_SERIF,isChecked?Typeface.BOLD:Typeface.NORMAL);
			if (isChecked)
			{
				if (buttonView.getId()==R.id.rbViewEmail)
				{
					// The new-message total is cleared only when switching into email from another
					// mode, not when the Email tab is re-checked while already in email mode.
					if (mCurrentMode!=VIEW_EMAIL)
						StartupReceiver.clearTotalNewMessages(act);
					mCurrentMode=VIEW_EMAIL;
					BigNitroidMain.this.findViewById(R.id.layNavViewEmails).setVisibility(View.VISIBLE);
					BigNitroidMain.this.findViewById(R.id.layNavViewContacts).setVisibility(View.GONE);
					BigNitroidMain.this.findViewById(R.id.layNavViewTasks).setVisibility(View.GONE);
					BigNitroidMain.this.findViewById(R.id.layNavViewNotes).setVisibility(View.GONE);
					BigNitroidMain.this.findViewById(R.id.layNavViewCalendar).setVisibility(View.GONE);
					BigNitroidMain.this.findViewById(R.id.layNavView).setVisibility(View.VISIBLE);
					BigNitroidMain.this.findViewById(R.id.laySplitterHandle).setVisibility(View.VISIBLE);
					
					populateEmails();
					openLastEmail();
					// The scroll runs inside try because mEmailsView is null if the list child
					// failed to start; the resulting exception is swallowed and the list keeps its
					// default position.
					try
					{
						mEmailsView.scrollTo(mEmailScrollPosition,mEmailScrollPositionConv);
					}
					catch (Exception e)
					{
					}
				}
				else
				if (buttonView.getId()==R.id.rbViewContacts)
				{
					mCurrentMode=VIEW_CONTACTS;

					BigNitroidMain.this.findViewById(R.id.layNavViewEmails).setVisibility(View.GONE);
					BigNitroidMain.this.findViewById(R.id.layNavViewContacts).setVisibility(View.VISIBLE);
					BigNitroidMain.this.findViewById(R.id.layNavViewTasks).setVisibility(View.GONE);
					BigNitroidMain.this.findViewById(R.id.layNavViewNotes).setVisibility(View.GONE);
					BigNitroidMain.this.findViewById(R.id.layNavViewCalendar).setVisibility(View.GONE);
					BigNitroidMain.this.findViewById(R.id.layNavView).setVisibility(View.VISIBLE);
					BigNitroidMain.this.findViewById(R.id.laySplitterHandle).setVisibility(View.VISIBLE);
					populateContacts();
					openLastContact();
					try
					{
						mContactsView.scrollTo(mContactScrollPosition);
					}
					catch (Exception e)
					{
					}
				}
				else
				if (buttonView.getId()==R.id.rbViewCalendar)
				{
					mCurrentMode=VIEW_CALENDAR;
					BigNitroidMain.this.findViewById(R.id.layNavViewEmails).setVisibility(View.GONE);
					BigNitroidMain.this.findViewById(R.id.layNavViewContacts).setVisibility(View.GONE);
					BigNitroidMain.this.findViewById(R.id.layNavViewTasks).setVisibility(View.GONE);
					BigNitroidMain.this.findViewById(R.id.layNavViewNotes).setVisibility(View.GONE);
					BigNitroidMain.this.findViewById(R.id.laySplitterHandle).setVisibility(View.GONE);
					BigNitroidMain.this.findViewById(R.id.layNavView).setVisibility(View.VISIBLE);
					BigNitroidMain.this.findViewById(R.id.layNavViewCalendar).setVisibility(View.VISIBLE);
					populateCalendar();
				}
				else
				if (buttonView.getId()==R.id.rbViewTasks)
				{
					mCurrentMode=VIEW_TASKS;
					BigNitroidMain.this.findViewById(R.id.layNavViewEmails).setVisibility(View.GONE);
					BigNitroidMain.this.findViewById(R.id.layNavViewContacts).setVisibility(View.GONE);
					BigNitroidMain.this.findViewById(R.id.layNavViewTasks).setVisibility(View.VISIBLE);
					BigNitroidMain.this.findViewById(R.id.layNavViewNotes).setVisibility(View.GONE);
					BigNitroidMain.this.findViewById(R.id.layNavViewCalendar).setVisibility(View.GONE);
					BigNitroidMain.this.findViewById(R.id.layNavView).setVisibility(View.VISIBLE);
					BigNitroidMain.this.findViewById(R.id.laySplitterHandle).setVisibility(View.VISIBLE);
					populateTasks();
					openLastTask();
					try
					{
						mTasksView.scrollTo(mTasksScrollPosition);
					}
					catch (Exception e)
					{
					}
				}
				else
				if (buttonView.getId()==R.id.rbViewNotes)
				{
					mCurrentMode=VIEW_NOTES;
					BigNitroidMain.this.findViewById(R.id.layNavViewEmails).setVisibility(View.GONE);
					BigNitroidMain.this.findViewById(R.id.layNavViewContacts).setVisibility(View.GONE);
					BigNitroidMain.this.findViewById(R.id.layNavViewTasks).setVisibility(View.GONE);
					BigNitroidMain.this.findViewById(R.id.layNavViewNotes).setVisibility(View.VISIBLE);
					BigNitroidMain.this.findViewById(R.id.layNavViewCalendar).setVisibility(View.GONE);
					BigNitroidMain.this.findViewById(R.id.layNavView).setVisibility(View.VISIBLE);
					BigNitroidMain.this.findViewById(R.id.laySplitterHandle).setVisibility(View.VISIBLE);
					populateNotes();
					openLastNote();
					try
					{
						mNotesView.scrollTo(mNotesScrollPosition);
					}
					catch (Exception e)
					{
					}
				}
				// Relayout must follow the mode change because the stored pane size is looked up
				// by mode, and calendar mode takes the full width or height.
				relayoutSplitter();
				// The other four tabs are unchecked by hand so only one stays checked. Each
				// uncheck re-enters this listener with isChecked false, which only restyles that
				// button.
				if (buttonView.getId()!=R.id.rbViewEmail)
				{
					final RadioButton rbEmail=((RadioButton)buttonView.getRootView().findViewById(R.id.rbViewEmail));
					rbEmail.setChecked(false);
				}
				if (buttonView.getId()!=R.id.rbViewContacts)
				{
					final RadioButton rbCon=((RadioButton)buttonView.getRootView().findViewById(R.id.rbViewContacts));
					rbCon.setChecked(false);
				}
				if (buttonView.getId()!=R.id.rbViewCalendar)
				{
					final RadioButton rbCal=((RadioButton)buttonView.getRootView().findViewById(R.id.rbViewCalendar));
					rbCal.setChecked(false);
				}
				if (buttonView.getId()!=R.id.rbViewTasks)
				{
					final RadioButton rbT=((RadioButton)buttonView.getRootView().findViewById(R.id.rbViewTasks));
					rbT.setChecked(false);
				}
				if (buttonView.getId()!=R.id.rbViewNotes)
				{
					final RadioButton rbNot=((RadioButton)buttonView.getRootView().findViewById(R.id.rbViewNotes));
					rbNot.setChecked(false);
				}
			}
		}
	};
	
	/**
	 * Repeats the push start check from initializePage each time the activity becomes visible;
	 * failures are logged and do not stop the activity.
	 */
	public void onStart()
	{
		super.onStart();
		try
		{
			if (mAccountParams!=null && mSecurityConfig!=null)
			{
				if (mAccountParams.isPushEnabled() && !ActiveSyncListenerSvc.isPushActive()  && !LicenseHelpers.IsLite())
					ActiveSyncListenerSvc.startPush(this,true);
			}
		}
		catch (Exception e)
		{
			CallLogger.Log("Exception starting main activity :"+e.getMessage());
		}
	}
	
	/**
	 * Order matters. The intent is applied first and the resulting mode remembered. Licensing and
	 * settings are loaded, the orientation-specific layout is set, and the status bar updater is
	 * rebuilt against the new views. Handlers are wired before initPageLayout checks a tab,
	 * because that check triggers population. If any step changed mCurrentMode, setMode puts back
	 * the mode the intent asked for.
	 */
	@SuppressWarnings("static-access")
	@Override
	public void onResume()
	{
		super.onResume();
		updateForIntent(getIntent());
		final int OriginalMode=mCurrentMode;
		try
		{
			try
			{
				initLicensing(false);
			}
			catch (Exception e)
			{
				CallLogger.Log("Exception during activity resume:"+e.getMessage());
			}
			initSettings();
			
			try
			{
				// isVertical picks the portrait or landscape layout. If anything in this block
				// throws, the landscape layout is set without the relayout and updater steps.
				if (!StoopidHelpers.isVertical(this))
					StoopidHelpers.setContentViewWithCatch(this, R.layout.big_homeview);
				else
					StoopidHelpers.setContentViewWithCatch(this, R.layout.big_homeview_vert);

				relayoutSplitter();
				
				initHoneyComb();
				
				resetUpdaters();
			}
			catch (Exception e)
			{
				StoopidHelpers.setContentViewWithCatch(this,R.layout.big_homeview);
			}
			
			setupTabHandlers();
			
			initPageLayout();
			
			updateTabHandlers();
			
			setupCalendarModeHandlers();
			if (mAccountParams!=null)
			{
				// -1 means no calendar view has been saved and maps to Day. Any other value is
				// used as an index into VIEW_MODE.values(), so it must be a valid ordinal.
				int iMode=mAccountParams.LastOpenCalendarView;
				if (iMode==-1)
					iMode=CalendarView.VIEW_MODE.Day.ordinal();
				mCurrentCalendarMode=mCurrentCalendarMode.values()[iMode];
			}
			selectLastCalendarMode();
			updateExpand();
			if (mCurrentMode!=OriginalMode)
				setMode(OriginalMode);
		}
		catch (Exception e)
		{
			CallLogger.Log("Exception resuming main activity :"+e.getMessage());
		}
	}
	
	/**
	 * isVertical also fills the two IntWrappers with the available width and height. Landscape
	 * sizes the left pane's width and portrait the top pane's height. A stored value of zero or
	 * less falls back to 40 percent: for a width of 1280 that gives 1280*4/10 = 512. When
	 * isSonyP() is true, the size is fixed at half the width or at 426 and the handle is hidden.
	 * Calendar mode always takes the full size and hides the collapse button.
	 */
	private void relayoutSplitter()
	{
		final IntWrapper iwHorz=new IntWrapper(0);
		final IntWrapper iwVert=new IntWrapper(0);
		final ImageView iv=(ImageView)findViewById(R.id.btnSplitFix);
		iv.setVisibility((mCurrentMode==VIEW_CALENDAR)?View.GONE:View.VISIBLE);
		if (!StoopidHelpers.isVertical(this, iwHorz, iwVert))
		{
			int pref=(int)GlobalPreferenceManager.getLongPreference("PANE_WIDTH"+mCurrentMode, -1);
			if (pref<=0)
				pref=iwHorz.Value*4/10;
			if (StoopidHelpers.isSonyP())
			{
				pref=iwHorz.Value/2;
				findViewById(R.id.laySplitterHandle).setVisibility(View.GONE);
			}
			if (mCurrentMode==VIEW_CALENDAR)	//calendar uses the full width
				pref=iwHorz.Value;
			if (pref>=0)
			{
				final LinearLayout layPane=(LinearLayout)findViewById(R.id.layLeftPane);
				android.view.ViewGroup.LayoutParams lp=layPane.getLayoutParams();
				// A pane without layout parameters gets new LinearLayout parameters that fill the
				// other dimension.
				if (lp!=null)
					lp.width=pref;
				else
					lp=new LinearLayout.LayoutParams(pref,ViewGroup.LayoutParams.MATCH_PARENT);
				layPane.setLayoutParams(lp);
			}
		}
		else
		{
			int pref=(int)GlobalPreferenceManager.getLongPreference("PANE_HEIGHT"+mCurrentMode, -1);
			if (pref<=0)
				pref=iwVert.Value*4/10;
			if (StoopidHelpers.isSonyP())
			{
				pref=426;
				findViewById(R.id.laySplitterHandle).setVisibility(View.GONE);
			}
			if (mCurrentMode==VIEW_CALENDAR)	//calendar uses the full height
				pref=iwVert.Value;

			if (pref>=0)
			{
				final LinearLayout layPane=(LinearLayout)findViewById(R.id.layTopPane);
				android.view.ViewGroup.LayoutParams lp=layPane.getLayoutParams();
				if (lp!=null)
					lp.height=pref;
				else
					lp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,pref);
				layPane.setLayoutParams(lp);
			}
		}
	}
	
	/**
	 * Re-checking the tab through initPageLayout repopulates that mode. Exceptions are swallowed
	 * so click handlers on the blank pane cannot crash the activity.
	 */
	private void setMode(int Mode)
	{
		try
		{
			mCurrentMode=Mode;
			initPageLayout();
		}
		catch (Exception e)
		{
		}
	}
	
	final Runnable CompletionThread=new Runnable()
    {
		public void run()
		{
		}
    };
    
	/**
	 * Passed to StatusBarUpdater. When an updater exists, it makes the StatusBar layout visible.
	 * The lookup is inside try because it may run after the layout has been replaced.
	 */
	final Runnable RefreshThread=new Runnable()
    {
		public void run()
		{
	        try
	        {
	        	if (mSBUpdater!=null)
	        	{
	    			LinearLayout statBar=(LinearLayout)BigNitroidMain.this.findViewById(R.id.StatusBar);
					if (statBar!=null)
						statBar.setVisibility(View.VISIBLE);
				}
			}
	        catch (Exception e)
	        {
			}
		}
    };
	    
	/**
	 * A new updater is built on each onResume because setContentView creates new status TextViews
	 * and a new ProgressBar; onPause deactivates the previous one.
	 */
	private void resetUpdaters()
	{
		//STATUSBAR
		TextView tvLine1=(TextView)findViewById(R.id.mainViewStatusLine1);
		TextView tvLine2=(TextView)findViewById(R.id.mainViewStatusLine2);
		ProgressBar pb=(ProgressBar)findViewById(R.id.DownloadProgress);
		mSBUpdater=new StatusBarUpdater(tvLine1,tvLine2,pb,CompletionThread,RefreshThread);
        // END STATUSBAR 
	}
	
	/**
	 * Checking a calendar radio button fires the listeners from setupCalendarModeHandlers. They
	 * change the calendar only in calendar mode and while bLockChange is false. A button missing
	 * from the current layout throws, and the exception is swallowed.
	 */
	private void selectLastCalendarMode()
	{
		try
		{
			switch (mCurrentCalendarMode)
			{
			case Agenda:
				((RadioButton)findViewById(R.id.rbCalendarAgenda)).setChecked(true);
				break;
			case Day:
				((RadioButton)findViewById(R.id.rbCalendarDay)).setChecked(true);
				break;
			case Week:
				((RadioButton)findViewById(R.id.rbCalendarWeek)).setChecked(true);
				break;
			case Month:
				((RadioButton)findViewById(R.id.rbCalendarMonth)).setChecked(true);
				break;
			}
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * The four listeners differ only in the mode they request. The typeface is updated even while
	 * bLockChange is set, so the bold button stays in step with the checked one.
	 */
	private void setupCalendarModeHandlers()
	{
		try
		{
			final RadioButton rbAgenda=(RadioButton)findViewById(R.id.rbCalendarAgenda);
			rbAgenda.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
			{
				
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
				{
					if (!bLockChange)
					{
						if (isChecked)
						if (mCurrentMode==VIEW_CALENDAR)
							setCalendarViewMode(CalendarView.VIEW_MODE.Agenda);
					}
					buttonView.setTypeface(Typeface.SANS_SERIF,isChecked?Typeface.BOLD:Typeface.NORMAL);
				}
			});
			
			final RadioButton rbDay=(RadioButton)findViewById(R.id.rbCalendarDay);
			rbDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
			{
				
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
				{
					if (!bLockChange)
					{
						if (isChecked)
						if (mCurrentMode==VIEW_CALENDAR)
							setCalendarViewMode(CalendarView.VIEW_MODE.Day);
					}
					buttonView.setTypeface(Typeface.SANS_SERIF,isChecked?Typeface.BOLD:Typeface.NORMAL);
				}
			});
			
			final RadioButton rbWeek=(RadioButton)findViewById(R.id.rbCalendarWeek);	
			rbWeek.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
			{
				
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
				{
					if (!bLockChange)
					{
						if (isChecked)
						if (mCurrentMode==VIEW_CALENDAR)
							setCalendarViewMode(CalendarView.VIEW_MODE.Week);
					}
					buttonView.setTypeface(Typeface.SANS_SERIF,isChecked?Typeface.BOLD:Typeface.NORMAL);
				}
			});

			final RadioButton rbMonth=(RadioButton)findViewById(R.id.rbCalendarMonth);
			rbMonth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
			{
				
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
				{
					if (!bLockChange)
					{
						if (isChecked)
						if (mCurrentMode==VIEW_CALENDAR)
							setCalendarViewMode(CalendarView.VIEW_MODE.Month);
					}
					buttonView.setTypeface(Typeface.SANS_SERIF,isChecked?Typeface.BOLD:Typeface.NORMAL);
				}
			});
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Does nothing when the mode is unchanged. Otherwise it stores the new mode's ordinal in
	 * LastOpenCalendarView, reloading the account parameters first so the save writes current
	 * values for the other fields. Save errors are ignored. populateCalendar then reads the stored
	 * ordinal back, so the stored value and the shown view match.
	 */
	protected void setCalendarViewMode(CalendarView.VIEW_MODE mode)
	{
		if (mCurrentCalendarMode!=mode)
		{
			mCurrentCalendarMode=mode;
			if (mAccountParams!=null)
			{
				if (mAccountParams.LastOpenCalendarView!=mCurrentCalendarMode.ordinal())
				{
					final SQLiteDatabase db=BaseServiceProvider.getDatabase(this, false);
					mAccountParams.reload(db);
					mAccountParams.LastOpenCalendarView=mCurrentCalendarMode.ordinal();
					try
					{
						String error="";
						mAccountParams.save(db, error);
					}
					catch (Exception e)
					{
					}
				}
			}
			updateCalendarViewMode();
		}
	}
	
	private void updateCalendarViewMode()
	{
		populateCalendar();
	}
	
	/**
	 * Shows or hides the navigation pane for the current orientation. The collapse button image is
	 * tab_up or tab_left when the pane is expanded, and tab_down or tab_right when collapsed.
	 */
	protected void updateExpand()
	{
		final boolean bPortrait=StoopidHelpers.isVertical(this);
		if (!bPortrait)
		{
    		final LinearLayout layPane=(LinearLayout)findViewById(R.id.layLeftPane);
			layPane.setVisibility(mPaneExpanded?View.VISIBLE:View.GONE);
		}
		else
		{
    		final LinearLayout layPane=(LinearLayout)findViewById(R.id.layTopPane);
			layPane.setVisibility(mPaneExpanded?View.VISIBLE:View.GONE);
		}
		final ImageView iv=(ImageView)findViewById(R.id.btnSplitFix);
		if (mPaneExpanded)
			iv.setImageResource(bPortrait?R.drawable.tab_up:R.drawable.tab_left);
		else
			iv.setImageResource(bPortrait?R.drawable.tab_down:R.drawable.tab_right);
	}
	
	/**
	 * The toggle has no mode check, unlike the expand menu item; in calendar mode relayoutSplitter
	 * hides this button.
	 */
	private void updateTabHandlers()
	{
		final ImageView iv=(ImageView)findViewById(R.id.btnSplitFix);
		iv.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v)
			{
				mPaneExpanded=!mPaneExpanded;
				updateExpand();
			}
		});		
	}
	
	/**
	 * Passes bPreserveConversation as true so a message last shown as a conversation reopens as
	 * one.
	 */
	@SuppressWarnings("deprecation")
	private void openLastEmail()
	{
		if (mLastOpenEmailID==null)
			showBlankScreen(false);
		else
			showMailOnPane(mLastOpenEmailID,true);
	}

	public void showMailOnPane(String id)
	{
		showMailOnPane(id,false);
	}
	
	/**
	 * Uses the full message lookup by string id; a null result makes showMailOnPane clear
	 * mLastOpenEmailID and leave the pane as it was.
	 */
	public void showMailOnPane(String id,boolean bPreserveConversation)
	{
		final SQLiteDatabase db=BaseServiceProvider.getAppDatabase();
		final MailMessage msg=MailMessage.getMessageForMessageID(db, id);
		showMailOnPane(msg,bPreserveConversation);
	}

	/**
	 * Looks the message up by row _id and opens it without preserving conversation mode.
	 */
	public void showMailOnPane(long id)
	{
		final SQLiteDatabase db=BaseServiceProvider.getAppDatabase();
		final MailMessage msg=MailMessage.getMessageForID(db, id);
		showMailOnPane(msg);
	}
	
	/**
	 * showContactDetails returns false when the contact no longer exists, so a stale id also ends
	 * on the blank pane.
	 */
	private void openLastContact()
	{
		if (mLastOpenContactID==null || !showContactDetails(mLastOpenContactID))
			showBlankScreen(false);
	}
	
	/**
	 * Unlike contacts, a stale task id is not checked here: showTaskDetails with no match only
	 * clears mLastOpenTaskID.
	 */
	public void openLastTask()
	{
		if (mLastOpenTaskID==null)
			showBlankScreen(false);
		else
			showTaskDetails(mLastOpenTaskID);
	}
	
	private void openLastNote()
	{
		if (mLastOpenNoteID==null)
			showBlankScreen(false);
		else
			showNoteDetails(mLastOpenNoteID);
	}
	
	/**
	 * Loads the runtime settings if not yet loaded and copies their email filter mode into the
	 * static mCurrentFilter.
	 */
	private void initSettings()
	{
		BaseServiceProvider.getServiceProviderForAccount(this, "Exchange Mail");
		final RuntimeSettings rts=RuntimeSettings.loadRuntimeSettingsIfNotLoaded(this);
		mCurrentFilter=rts.EmailFilterMode;
	}
	
	/**
	 * A run mode of 0 skips the licensing check. The warning dialog appears only when bWarn is
	 * set, IsLite() is true, and the account's provider is missing or reports requiresLicense.
	 * onCreate and onDataAvailable pass true; onResume and onProfileChanged pass false.
	 */
	private void initLicensing(boolean bWarn)
	{
		final int iRunMode=LicenseHelpers.getRunMode();
		if (iRunMode!=0)
		{
			LicenseHelpers.CheckLicensing(this);
		}
		if (LicenseHelpers.IsLite() && bWarn)
		{
			BaseServiceProvider bsp=BaseServiceProvider.getServiceProviderForAccount(this, "Exchange Mail");
			if (bsp==null || bsp.requiresLicense())
				UIHelpers.showMessage(getString(R.string.licensing),
								getString(R.string.free_edition_does_not_support_activesync_mode_you_have_the_following_options_1_purchase_and_activate_the_product_2_change_the_connection_mode_in_settings_to_another_option_), this);
		}
	}
	
	/**
	 * Destroys every child activity and drops the references. Every populate and show method
	 * therefore starts fresh children after the next onResume, and menu actions do nothing until
	 * then.
	 */
	public void onPause()
	{
		super.onPause();
		if (mSBUpdater!=null)
			mSBUpdater.Deactivate();
		activeMainWnd=null;
		
		getLocalActivityManager().removeAllActivities();
		mShowNote=null;
		mShowTask=null;
		mShowContact=null;
		mShowMessage=null;
		mConversation=null;
		mEmailsView=null;
		mContactsView=null;
		mTasksView=null;
		mNotesView=null;
		mCalendarView=null;
	}
	
	public void onStop()
	{
		super.onStop();
	}
	
	/**
	 * Closes pooled databases, resets BaseActivity.LastOpenTime to 0 and schedules the next
	 * database compaction.
	 */
	public void onDestroy()
	{
		super.onDestroy();
		//close any pooled databases
		BaseServiceProvider.cleanupDatabases();
		BaseActivity.LastOpenTime=0;
		DatabaseCompactionService.scheduleNext(this);		
	}
	
	/**
	 * A long Back press switches to the standard main screen; the event still goes to super.
	 */
	public boolean onKeyLongPress(int keyCode, KeyEvent event)
	{
		if (keyCode==KeyEvent.KEYCODE_BACK)
			LaunchMainScreen(this);
		return(super.onKeyLongPress(keyCode, event));
	}
	
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP returns to an existing NitroidMain instance in the task if one is
	 * there, and IS_BIGSCREEN false tells it to use the normal layout.
	 */
	public static void LaunchMainScreen(Context ctx)
	{
		final Intent data=new Intent();
		data.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		data.putExtra("windroid.extra.IS_BIGSCREEN", false);
		data.setClassName(ctx, NitroidMain.class.getName());
		ctx.startActivity(data);
	}
	
	
	/**
	 * When a ViewContacts child is live, it is refreshed in place. The saved scroll position is
	 * kept across doRefreshView, because a refresh can report a new position through
	 * setContactScrollPosition. Otherwise any old child is destroyed, a new one is started, and
	 * its decor view is placed in the contacts container with full height.
	 */
	protected void populateContacts()
	{
	    View wd=null;

		final Intent intent=new Intent().setClass(this, ViewContacts.class);
		intent.putExtra("windroid.extra.IS_BIGSCREEN", true);
		
		Activity cntAct=getLocalActivityManager().getActivity("CONTACT_LIST");
		if (cntAct!=null && cntAct.getClass().equals(ViewContacts.class))
		{
	    	final ViewContacts ctview=(ViewContacts)cntAct;
	    	ctview.setBigParent(this);
	    	mContactsView=ctview;
	    	final int oldscroll=mContactScrollPosition;
	    	ctview.doRefreshView();
			mContactScrollPosition=oldscroll;
	    	scrollContacts();
	    	popPIN();
		}
		else
		{
			mShowContact=null;
			getLocalActivityManager().destroyActivity("CONTACT_LIST",true);
			Window wnd=getLocalActivityManager().startActivity("CONTACT_LIST", intent);
			if (wnd!=null)
				wd=wnd.getDecorView();
			
		    LinearLayout vw=(LinearLayout)findViewById(R.id.layNavViewContacts);
			try
			{
				// removeView first in case the decor view is already a child of the container; the
				// exception is swallowed if that fails.
				vw.removeView(wd);
			}
			catch (Exception e)
			{
			}
			android.view.ViewGroup.LayoutParams lp=wd.getLayoutParams();
			if (lp==null)
				lp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			lp.height=ViewGroup.LayoutParams.MATCH_PARENT;
			wd.setLayoutParams(lp);
			vw.removeAllViews();
	    	vw.addView(wd);

	    	// The activity is fetched again after starting so the back reference and mContactsView
	    	// point at the new instance; the PIN prompt check runs last, once the view is
	    	// attached.
	    	cntAct=getLocalActivityManager().getActivity("CONTACT_LIST");
	    	if (cntAct.getClass().equals(ViewContacts.class))
	    	{
		    	final ViewContacts ctview=(ViewContacts)cntAct;
		    	ctview.setBigParent(this);
		    	mContactsView=ctview;
		    	scrollContacts();
	    	}
	    	popPIN();
		}
	}

	/**
	 * Same reuse-or-start pattern as populateContacts, under the id "TASKS_LIST" and into the
	 * tasks container, keeping mTasksScrollPosition across the refresh.
	 */
	protected void populateTasks()
	{
		final Intent intent=new Intent().setClass(this, ViewTasks.class);
		intent.putExtra("windroid.extra.IS_BIGSCREEN", true);
		
		Activity cntAct=getLocalActivityManager().getActivity("TASKS_LIST");
		if (cntAct!=null && cntAct.getClass().equals(ViewTasks.class))
		{
	    	final ViewTasks ctview=(ViewTasks)cntAct;
	    	ctview.setBigParent(this);
	    	mTasksView=ctview;
	    	final int oldscroll=mTasksScrollPosition;
	    	ctview.doRefreshView();
			mTasksScrollPosition=oldscroll;
	    	scrollTasks();
	    	popPIN();
		}
		else
		{
			getLocalActivityManager().destroyActivity("TASKS_LIST",true);
			View wd=null;
			Window wnd=getLocalActivityManager().startActivity("TASKS_LIST", intent);
			if (wnd!=null)
				wd=wnd.getDecorView();
			
		    LinearLayout vw=(LinearLayout)findViewById(R.id.layNavViewTasks);
			try
			{
				vw.removeView(wd);
			}
			catch (Exception e)
			{
			}
			android.view.ViewGroup.LayoutParams lp=wd.getLayoutParams();
			if (lp==null)
				lp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			lp.height=ViewGroup.LayoutParams.MATCH_PARENT;
			wd.setLayoutParams(lp);
			vw.removeAllViews();
	    	vw.addView(wd);
			
	    	cntAct=getLocalActivityManager().getActivity("TASKS_LIST");
	    	if (cntAct.getClass().equals(ViewTasks.class))
	    	{
		    	final ViewTasks ctview=(ViewTasks)cntAct;
		    	ctview.setBigParent(this);
		    	mTasksView=ctview;
		    	scrollTasks();
	    	}
	    	popPIN();
		}
	}

	/**
	 * Same reuse-or-start pattern as populateContacts, under the id "NOTES_LIST" and into the
	 * notes container, keeping mNotesScrollPosition across the refresh.
	 */
	protected void populateNotes()
	{
		final Intent intent=new Intent().setClass(this, ViewNotes.class);
		intent.putExtra("windroid.extra.IS_BIGSCREEN", true);
		
		Activity cntAct=getLocalActivityManager().getActivity("NOTES_LIST");
		if (cntAct!=null && cntAct.getClass().equals(ViewNotes.class))
		{
	    	final ViewNotes ctview=(ViewNotes)cntAct;
	    	ctview.setBigParent(this);
	    	mNotesView=ctview;
	    	final int oldscroll=mNotesScrollPosition;
	    	ctview.doRefreshView();
			mNotesScrollPosition=oldscroll;
	    	scrollNotes();
	    	popPIN();
		}
		else
		{
			getLocalActivityManager().destroyActivity("NOTES_LIST",true);
			View wd=null;
			Window wnd=getLocalActivityManager().startActivity("NOTES_LIST", intent);
			if (wnd!=null)
				wd=wnd.getDecorView();
			
		    LinearLayout vw=(LinearLayout)findViewById(R.id.layNavViewNotes);
			try
			{
				vw.removeView(wd);
			}
			catch (Exception e)
			{
			}
			android.view.ViewGroup.LayoutParams lp=wd.getLayoutParams();
			if (lp==null)
				lp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			lp.height=ViewGroup.LayoutParams.MATCH_PARENT;
			wd.setLayoutParams(lp);
			vw.removeAllViews();
	    	vw.addView(wd);
			
	    	cntAct=getLocalActivityManager().getActivity("NOTES_LIST");
	    	if (cntAct.getClass().equals(ViewNotes.class))
	    	{
		    	final ViewNotes ctview=(ViewNotes)cntAct;
		    	ctview.setBigParent(this);
		    	mNotesView=ctview;
		    	scrollNotes();
	    	}
	    	popPIN();
		}
	}
	
	@SuppressWarnings("static-access")
	protected void showMailOnPane(MailMessage msg)
	{
		showMailOnPane(msg,false);
	}
	
	/**
	 * The id is cleared first so a null message leaves nothing recorded. Conversation view is
	 * used, except for drafts, when any of these hold: the last mail was a conversation and
	 * preservation was asked for; the account opens mail as conversations; or the list reported a
	 * fling gesture. The fling flag is reset once used.
	 */
	@SuppressWarnings("static-access")
	protected void showMailOnPane(MailMessage msg,boolean bPreserveConversation)
	{
		
		mLastOpenEmailID=null;
		if (msg!=null)
		{
			onShowBlank(false);
			if ((mWasShowingConversation & bPreserveConversation || mAccountParams.openAsConversation() || (mEmailsView!=null && mEmailsView.mbFlingGesture)) && !msg.isDraftMessage())
			{
				mEmailsView.mbFlingGesture=false;
				showMailConversationOnPane(msg);
				mWasShowingConversation=true;
				return;
			}
			mWasShowingConversation=false;
			mLastOpenEmailID=msg.MessageID;
			
			if (mEmailsView!=null)
				mEmailsView.selectEmailID(msg._id);
			// Only one detail child lives at a time: the conversation child is destroyed before
			// the single-message child is shown.
			Activity oldconvact=getLocalActivityManager().getActivity("EMAIL_CONV");
			if (oldconvact!=null)
				getLocalActivityManager().destroyActivity("EMAIL_CONV",true);
			
			final Activity oldact=getLocalActivityManager().getActivity("EMAIL");
			mShowMessage=null;
			// A live ViewMessage child is reused with showAnotherMessage, and its decor view is
			// reattached to the main pane instead of starting a new activity.
			if (oldact!=null && oldact.getClass().equals(ViewMessage.class))
			{
		    	final ViewMessage ctview=(ViewMessage)oldact;
		    	mShowMessage=ctview;
		    	mShowMessage.setBigParent(this);
		    	mShowMessage.showAnotherMessage(msg);
	    		final LinearLayout vw=(LinearLayout)findViewById(R.id.layMainView);
	    	    vw.removeAllViews();
	    	    final Window wnd=oldact.getWindow();
		    	View wd=null;
		    	if (wnd!=null)
		    		wd=wnd.getDecorView();
		    	vw.addView(wd);
		    	popPIN();
			}
			else
			{
				// FLAG_ACTIVITY_CLEAR_TOP with the message's row _id as ITEM_ID starts a new
				// single-message child under the id "EMAIL".
				final Intent intent=new Intent().setClass(this, ViewMessage.class);
				intent.putExtra("windroid.extra.ITEM_ID", (long)msg._id);
				intent.putExtra("windroid.extra.IS_BIGSCREEN", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				Window wnd=getLocalActivityManager().startActivity("EMAIL", intent);
				View wd=null;
				if (wnd!=null)
					wd=wnd.getDecorView();
				
			    LinearLayout vw=(LinearLayout)findViewById(R.id.layMainView);
				try
				{
					vw.removeView(wd);
				}
				catch (Exception e)
				{
				}
				android.view.ViewGroup.LayoutParams lp=wd.getLayoutParams();
				if (lp==null)
					lp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
				lp.height=ViewGroup.LayoutParams.MATCH_PARENT;
				wd.setLayoutParams(lp);
				vw.removeAllViews();
		    	vw.addView(wd);
				
		    	final Activity act=getLocalActivityManager().getActivity("EMAIL");
		    	mShowMessage=null;
		    	if (act.getClass().equals(ViewMessage.class))
		    	{
			    	mShowMessage=(ViewMessage)act;
			    	mShowMessage.setBigParent(this);
			    	
		    	}
		    	popPIN();
			}
		}
	}
	
	/**
	 * Mirrors showMailOnPane for conversations: it records the message, selects it in the list,
	 * destroys the single-message child, then reuses or starts the "EMAIL_CONV" child.
	 */
	@SuppressWarnings("static-access")
	protected void showMailConversationOnPane(MailMessage msg)
	{
		mLastOpenEmailID=null;
		if (msg!=null)
		{
			mLastOpenEmailID=msg.MessageID;
			
			if (mEmailsView!=null)
				mEmailsView.selectEmailID(msg._id);
			Activity oldmsgact=getLocalActivityManager().getActivity("EMAIL");
			if (oldmsgact!=null)
				getLocalActivityManager().destroyActivity("EMAIL",true);
			

			final Activity oldact=getLocalActivityManager().getActivity("EMAIL_CONV");
			mConversation=null;
			if (oldact!=null && oldact.getClass().equals(ConversationView.class))
			{
		    	final ConversationView ctview=(ConversationView)oldact;
		    	mConversation=ctview;
		    	mConversation.setBigParent(this);
		    	mConversation.showAnotherMessage(msg);
	    		final LinearLayout vw=(LinearLayout)findViewById(R.id.layMainView);
	    	    vw.removeAllViews();
	    	    final Window wnd=oldact.getWindow();
		    	View wd=null;
		    	if (wnd!=null)
		    		wd=wnd.getDecorView();
		    	vw.addView(wd);
		    	popPIN();
			}
			else
			{
				final Intent intent=new Intent().setClass(this, ConversationView.class);
				// The new conversation child gets its data from these extras: conversation id, IRM
				// flags, message id and subject, with the conversation view action.
				final Intent data=new Intent();
				data.putExtra("windroid.extra.CONVERSATION_ID", msg.ConversationID);
				data.putExtra("windroid.extra.IRM_FLAGS", msg.IRMFlags);
				data.putExtra("windroid.extra.OBJECT_ID", msg.MessageID);
				data.putExtra("windroid.extra.SUBJECT", msg.Subject);
				data.setAction("windroid.VIEW_MESSAGE_CONVERSATION");
				data.putExtra("windroid.extra.IS_BIGSCREEN", true);
				data.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				Window wnd=getLocalActivityManager().startActivity("EMAIL_CONV", data);
				View wd=null;
				if (wnd!=null)
					wd=wnd.getDecorView();
				
			    LinearLayout vw=(LinearLayout)findViewById(R.id.layMainView);
				try
				{
					vw.removeView(wd);
				}
				catch (Exception e)
				{
				}
				android.view.ViewGroup.LayoutParams lp=wd.getLayoutParams();
				if (lp==null)
					lp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
				lp.height=ViewGroup.LayoutParams.MATCH_PARENT;
				wd.setLayoutParams(lp);
				vw.removeAllViews();
		    	vw.addView(wd);
				
		    	final Activity act=getLocalActivityManager().getActivity("EMAIL_CONV");
		    	mConversation=null;
		    	if (act.getClass().equals(ConversationView.class))
		    	{
			    	mConversation=(ConversationView)act;
			    	mConversation.setBigParent(this);
		    	}
		    	popPIN();
			}
		}
	}
	
	/**
	 * Replaces the main pane with the blank_pane layout. With bRefresh it also reloads the current
	 * list and checks the PIN prompt. The guard is reset in finally, so an exception cannot leave
	 * later calls blocked.
	 */
	public void showBlankScreen(boolean bRefresh)
	{
		if (!bIsShowingBlank)
		{
			bIsShowingBlank=true;
			try
			{
				onShowBlank(true);
			    final LinearLayout vw=(LinearLayout)findViewById(R.id.layMainView);
			    try
			    {
			    	vw.removeAllViews();
			    }
			    catch (Exception e)
			    {
			    }
	    	    closeSubActivities();
				final LinearLayout ll=(LinearLayout)getLayoutInflater().inflate(R.layout.blank_pane, null);
				android.view.ViewGroup.LayoutParams lp=ll.getLayoutParams();
				if (lp==null)
					lp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
				lp.height=ViewGroup.LayoutParams.MATCH_PARENT;
				ll.setLayoutParams(lp);
		    	vw.addView(ll);
				if (bRefresh)
				{
					refreshLists();
					popPIN();
				}
				populateBlankScreenData();
			}
			finally
			{
				bIsShowingBlank=false;
			}
		}
	}
	
	
	private void onShowBlank(boolean b) 
	{
	}
	
	
	private void closeSubActivities() 
	{
	}
	
	
	/**
	 * Fills the blank pane. For message counts, 0 total shows the no_emails text, and 25 total
	 * with 3 unread gives "25 <emails> (3 <unread>)". Appointments from getHomeAppts whose end has
	 * not passed are counted. The pane's click targets switch mode or start actions. Everything
	 * runs in one try, so a view missing from the layout silently stops the remaining setup.
	 */
	private void populateBlankScreenData()
	{
		try
		{
			final SQLiteDatabase db=BaseServiceProvider.getAppDatabase();
			{
				TextView txtEmails=(TextView)this.findViewById(R.id.txtEmailUnread);
				String text;
				final IntWrapper nTotal=new IntWrapper(0);
				final IntWrapper nUnread=new IntWrapper(0);
				MailMessage.getMessageCounts(db,null,nTotal,nUnread,false);
				
				if (nTotal.Value==0)
					text=MainApp.getResString(R.string.no_emails);
				else
					text=nTotal.Value+" "+MainApp.getResString(R.string.emails);
				if (nUnread.Value!=0)
					text+=" ("+nUnread.Value+" "+MainApp.getResString(R.string.unread)+")";
				
				txtEmails.setText(text);
				
				// Appointments with a null list are treated as empty; each one whose IsEndPast()
				// is true is dropped before counting.
				ArrayList<Event> tappts=Event.getHomeAppts(db,mAccountParams,1);
				final ArrayList<Event> appts=new ArrayList<Event>();
				for (int i=0;tappts!=null && i<tappts.size();i++)
				{
					if (!tappts.get(i).IsEndPast())
						appts.add(tappts.get(i));
				}
				TextView txtAppts=(TextView)this.findViewById(R.id.txtApptCount);
				if (appts.size()==0)
				{
					txtAppts.setText(MainApp.getResString(R.string.no_more_appointments_today));
				}
				else
				{
					txtAppts.setText(MainApp.getResString(R.string.appointment_s_)+": "+appts.size());
				}
				
				LinearLayout img=(LinearLayout)this.findViewById(R.id.layEmailUnread);
				img.setOnClickListener(new View.OnClickListener() 
				{
					
					public void onClick(View v) 
					{
						setMode(VIEW_EMAIL);
					}
				});

				img=(LinearLayout)this.findViewById(R.id.layApptCount);
				img.setOnClickListener(new View.OnClickListener() 
				{
					
					public void onClick(View v) 
					{
						setMode(VIEW_CALENDAR);
					}
				});
				img=(LinearLayout)this.findViewById(R.id.layActivate);
				final int iRunMode=LicenseHelpers.getRunMode();
				// The activation panel appears only when the run mode is non-zero; then it shows
				// the licensing message and opens the activation action on tap. With run mode 0 it
				// is hidden.
				if (iRunMode!=0)
				{
					img.setOnClickListener(new View.OnClickListener() 
					{
						
						public void onClick(View v) 
						{
							final Intent data=new Intent();
							data.setAction("windroid.ACTIVATE");
							v.getContext().startActivity(data);
						}
					});	
					TextView tv=(TextView)this.findViewById(R.id.txtDemoMode);
					tv.setText(LicenseHelpers.getLicensingMessage()+"\n"+MainApp.getResString(R.string._tap_for_options_));
				}
				else
					img.setVisibility(View.GONE);
				
				CheckBox chkDisableTablet=(CheckBox)this.findViewById(R.id.chkDisableTablet);
				if (chkDisableTablet!=null)
				{
					// Saves the disable-tablet flag immediately on each change; when it is set, a
					// toast says the change applies after the app is reopened.
					chkDisableTablet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
					{
						
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
						{
							CheckBox chk=(CheckBox)BigNitroidMain.this.findViewById(R.id.chkDisableTablet);
							mAccountParams.setDisableTabletMode(chk.isChecked());
							mAccountParams.save(BaseServiceProvider.getAppDatabase(), null);
							if (chk.isChecked())
								UIHelpers.showToast(MainApp.Instance, MainApp.Instance.getString(R.string.tablet_mode_disabled_press_back_button_and_then_reopen_the_app_to_continue));
						}
					});
				}
				
				ImageView logo=(ImageView)this.findViewById(R.id.imgNDLogo);
				logo.setOnClickListener(new View.OnClickListener() 
				{
					
					public void onClick(View v) 
					{
						final Intent data=new Intent();
						data.setAction("windroid.ABOUT");
						v.getContext().startActivity(data);
					}
				});
			}
		}
		catch (Exception e)
		{
		}
	}
	

	/**
	 * Repopulates the current mode's list, then reopens the last item if it still exists,
	 * otherwise clears the list selection. Calendar has no item to validate.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void refreshLists()
	{
		invalidateOptionsMenu();
		boolean bBlank=false;
		switch (mCurrentMode)
		{
		case VIEW_EMAIL:
			populateEmails();
			if (validateCurrentEmail())
				showMailOnPane(mLastOpenEmailID,true);
			else
			{
				if (mEmailsView!=null)
					mEmailsView.selectEmailID(-1);
				bBlank=true;
			}	
			break;
		case VIEW_CALENDAR:
			populateCalendar();
			break;
		case VIEW_CONTACTS:
			populateContacts();
			if (validateCurrentContact())
				openLastContact();
			else
			{
				if (mContactsView!=null)
					mContactsView.selectContactID(-1);
				bBlank=true;
			}	
			break;
		case VIEW_NONE:
			break;
		case VIEW_TASKS:
			populateTasks();
			if (validateCurrentTask())
				openLastTask();
			else
			{
				if (mTasksView!=null)
					mTasksView.selectTaskID(-1);
				bBlank=true;
			}	
			break;
		case VIEW_NOTES:
			populateNotes();
			if (validateCurrentNote())
				openLastNote();
			else
			{
				if (mNotesView!=null)
					mNotesView.selectNoteID(-1);
				bBlank=true;
			}	
			break;
		}
		// A validate method that found a stale id has already called showBlankScreen. When that
		// call came from inside showBlankScreen(true) the guard turned it into a no-op, so the
		// counts are filled here.
		if (bBlank)
			populateBlankScreenData();
	}
	
	/**
	 * A null id returns false straight from inside the try, so the blank screen is not shown in
	 * that case. A lookup that finds nothing or throws clears the id and shows the blank screen.
	 * Returns true only when the message still exists.
	 */
	private boolean validateCurrentEmail()
	{
		boolean bRet=false;
		try
		{
			if (mLastOpenEmailID==null)
				return(false);
			SQLiteDatabase db=BaseServiceProvider.getAppDatabase();
			final MailMessage msg=MailMessage.getMessageForMessageIDCompact(db, mLastOpenEmailID);
			if (msg==null)
				mLastOpenEmailID=null;
		}
		catch (Exception e)
		{
			mLastOpenEmailID=null;
		}
		if (mLastOpenEmailID==null)
			showBlankScreen(false);
		else
			bRet=true;
		return(bRet);
	}
	
	/**
	 * Same rules as validateCurrentEmail, looking the contact up by ContactID.
	 */
	private boolean validateCurrentContact()
	{
		boolean bRet=false;
		try
		{
			if (mLastOpenContactID==null)
				return(false);
			SQLiteDatabase db=BaseServiceProvider.getAppDatabase();
			final Contact ct=Contact.getContactForID(db, mLastOpenContactID);
			if (ct==null)
				mLastOpenContactID=null;
		}
		catch (Exception e)
		{
			mLastOpenContactID=null;
		}
		if (mLastOpenContactID==null)
			showBlankScreen(false);
		else
			bRet=true;
		return(bRet);
	}
	
	/**
	 * Same rules as validateCurrentEmail, looking the task up by TaskID.
	 */
	private boolean validateCurrentTask()
	{
		boolean bRet=false;
		try
		{
			if (mLastOpenTaskID==null)
				return(false);
			SQLiteDatabase db=BaseServiceProvider.getAppDatabase();
			final Task ct=Task.getTaskForTaskID(db, mLastOpenTaskID);
			if (ct==null)
				mLastOpenTaskID=null;
		}
		catch (Exception e)
		{
			mLastOpenTaskID=null;
		}
		if (mLastOpenTaskID==null)
			showBlankScreen(false);
		else
			bRet=true;
		return(bRet);
	}
	
	/**
	 * Same rules as validateCurrentEmail, looking the note up by NoteID.
	 */
	private boolean validateCurrentNote()
	{
		boolean bRet=false;
		try
		{
			if (mLastOpenNoteID==null)
				return(false);
			SQLiteDatabase db=BaseServiceProvider.getAppDatabase();
			final Note ct=Note.getNoteForNoteID(db, mLastOpenNoteID);
			if (ct==null)
				mLastOpenNoteID=null;
		}
		catch (Exception e)
		{
			mLastOpenNoteID=null;
		}
		if (mLastOpenNoteID==null)
			showBlankScreen(false);
		else
			bRet=true;
		return(bRet);
	}
	
	public boolean showContactDetails(String id)
	{
		final SQLiteDatabase db=BaseServiceProvider.getAppDatabase();
		final Contact ct=Contact.getContactForID(db, id);
		return(showContactDetails(ct));
	}

	public boolean showContactDetails(long id)
	{
		final SQLiteDatabase db=BaseServiceProvider.getAppDatabase();
		final Contact ct=Contact.getContactForID(db, id);
		return(showContactDetails(ct));
	}
	
	/**
	 * Returns true when a contact was given and shown, false for null. That false result lets
	 * openLastContact fall back to the blank pane. A live BigShowContact child is reloaded with
	 * the contact; otherwise a new one is started with the row _id.
	 */
	public boolean showContactDetails(Contact ct)
	{
		boolean bRet=false;
	    View wd=null;
		mShowContact=null;
		mLastOpenContactID=null;
		if (ct!=null)
		{
			onShowBlank(false);
			mLastOpenContactID=ct.ContactID;
			if (mContactsView!=null)
				mContactsView.selectContactID(ct._id);
			final Activity oldact=getLocalActivityManager().getActivity("CONTACT");
			mShowContact=null;
			if (oldact!=null && oldact.getClass().equals(BigShowContact.class))
			{
		    	final BigShowContact ctview=(BigShowContact)oldact;
		    	mShowContact=ctview;
				mShowContact.loadContact(ct);
				mShowContact.setBigParent(this);
	    		final LinearLayout vw=(LinearLayout)findViewById(R.id.layMainView);
	    	    vw.removeAllViews();
	    	    final Window wnd=oldact.getWindow();
		    	if (wnd!=null)
		    		wd=wnd.getDecorView();
		    	vw.addView(wd);
		    	popPIN();
		    	bRet=true;
			}
			else
			{
				final Intent intent=new Intent().setClass(this, BigShowContact.class);
				intent.putExtra("windroid.extra.ITEM_ID", (long)ct._id);
				intent.putExtra("windroid.extra.IS_BIGSCREEN", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				Window wnd=getLocalActivityManager().startActivity("CONTACT", intent);
				if (wnd!=null)
					wd=wnd.getDecorView();
				
			    LinearLayout vw=(LinearLayout)findViewById(R.id.layMainView);
				try
				{
					vw.removeView(wd);
				}
				catch (Exception e)
				{
				}
				android.view.ViewGroup.LayoutParams lp=wd.getLayoutParams();
				if (lp==null)
					lp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
				lp.height=ViewGroup.LayoutParams.MATCH_PARENT;
				wd.setLayoutParams(lp);
				vw.removeAllViews();
		    	vw.addView(wd);
				
		    	final Activity act=getLocalActivityManager().getActivity("CONTACT");
				if (act.getClass().equals(BigShowContact.class))
				{
					mShowContact=(BigShowContact)act;
					mShowContact.setBigParent(this);
		    	}
		    	popPIN();
		    	bRet=true;
			}
		}
		return(bRet);
	}
	
	public void showTaskDetails(String id)
	{
		final SQLiteDatabase db=BaseServiceProvider.getAppDatabase();
		final Task tsk=Task.getTaskForTaskID(db,id);
		showTaskDetails(tsk);
	}
	
	public void showTaskDetails(long id)
	{
		final SQLiteDatabase db=BaseServiceProvider.getAppDatabase();
		final Task tsk=Task.getTaskForID(db, id);
		showTaskDetails(tsk);
	}

	/**
	 * A null task clears mLastOpenTaskID and leaves the pane unchanged. A live ShowTask child is
	 * reloaded by TaskID; otherwise a new one is started with the row _id.
	 */
	public void showTaskDetails(Task tsk)
	{
	    View wd=null;
		mLastOpenTaskID=null;
		if (tsk!=null)
		{
			onShowBlank(false);
			mLastOpenTaskID=tsk.TaskID;
			if (mTasksView!=null)
				mTasksView.selectTaskID(tsk._id);
			final Activity oldact=getLocalActivityManager().getActivity("TASK");
			mShowTask=null;
			if (oldact!=null && oldact.getClass().equals(ShowTask.class))
			{
		    	final ShowTask ctview=(ShowTask)oldact;
		    	mShowTask=ctview;
		    	mShowTask.loadTask(mLastOpenTaskID);
				mShowTask.setBigParent(this);
	    		final LinearLayout vw=(LinearLayout)findViewById(R.id.layMainView);
	    	    vw.removeAllViews();
	    	    final Window wnd=oldact.getWindow();
		    	if (wnd!=null)
		    		wd=wnd.getDecorView();
		    	vw.addView(wd);
		    	popPIN();
			}
			else
			{
				final Intent intent=new Intent().setClass(this, ShowTask.class);
				intent.putExtra("windroid.extra.ITEM_ID", (long)tsk._id);
				intent.putExtra("windroid.extra.IS_BIGSCREEN", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				Window wnd=getLocalActivityManager().startActivity("TASK", intent);
				if (wnd!=null)
					wd=wnd.getDecorView();
				
			    LinearLayout vw=(LinearLayout)findViewById(R.id.layMainView);
				try
				{
					vw.removeView(wd);
				}
				catch (Exception e)
				{
				}
				android.view.ViewGroup.LayoutParams lp=wd.getLayoutParams();
				if (lp==null)
					lp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
				lp.height=ViewGroup.LayoutParams.MATCH_PARENT;
				wd.setLayoutParams(lp);
				vw.removeAllViews();
		    	vw.addView(wd);
				
		    	final Activity taskAct=getLocalActivityManager().getActivity("TASK");
				if (taskAct.getClass().equals(ShowTask.class))
				{
			    	final ShowTask ctview=(ShowTask)taskAct;
			    	ctview.setBigParent(this);
		    	}
		    	popPIN();
			}
		}
	}
	
	public void showNoteDetails(long id)
	{
		final SQLiteDatabase db=BaseServiceProvider.getAppDatabase();
		final Note nt=Note.getNoteForID(db, id);
		showNoteDetails(nt);
	}
	
	public void showNoteDetails(String id)
	{
		final SQLiteDatabase db=BaseServiceProvider.getAppDatabase();
		final Note nt=Note.getNoteForNoteID(db, id);
		showNoteDetails(nt);
	}
	
	/**
	 * A null note clears mLastOpenNoteID and leaves the pane unchanged. A live ShowNote child is
	 * reloaded by NoteID; otherwise a new one is started with the row _id.
	 */
	public void showNoteDetails(Note nt)
	{
	    View wd=null;
		mLastOpenNoteID=null;
		if (nt!=null)
		{
			onShowBlank(false);
			mLastOpenNoteID=nt.NoteID;
			if (mNotesView!=null)
				mNotesView.selectNoteID(nt._id);
			final Activity oldact=getLocalActivityManager().getActivity("NOTE");
			mShowNote=null;
			if (oldact!=null && oldact.getClass().equals(ShowNote.class))
			{
		    	final ShowNote ctview=(ShowNote)oldact;
		    	mShowNote=ctview;
	    		mShowNote.loadNote(mLastOpenNoteID);
	    		mShowNote.setBigParent(this);
	    		final LinearLayout vw=(LinearLayout)findViewById(R.id.layMainView);
	    	    vw.removeAllViews();
	    	    final Window wnd=oldact.getWindow();
		    	if (wnd!=null)
		    		wd=wnd.getDecorView();
		    	vw.addView(wd);
		    	popPIN();
			}
			else
			{
				final Intent intent=new Intent().setClass(this, ShowNote.class);
				intent.putExtra("windroid.extra.ITEM_ID", (long)nt._id);
				intent.putExtra("windroid.extra.IS_BIGSCREEN", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				Window wnd=getLocalActivityManager().startActivity("NOTE", intent);
				if (wnd!=null)
					wd=wnd.getDecorView();
				
			    LinearLayout vw=(LinearLayout)findViewById(R.id.layMainView);
				try
				{
					vw.removeView(wd);
				}
				catch (Exception e)
				{
				}
				android.view.ViewGroup.LayoutParams lp=wd.getLayoutParams();
				if (lp==null)
					lp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
				lp.height=ViewGroup.LayoutParams.MATCH_PARENT;
				wd.setLayoutParams(lp);
				vw.removeAllViews();
		    	vw.addView(wd);
				
		    	final Activity act=getLocalActivityManager().getActivity("NOTE");
				if (act.getClass().equals(ShowNote.class))
				{
			    	final ShowNote ctview=(ShowNote)act;
		    		ctview.setBigParent(this);
		    	}
		    	popPIN();
			}
		}
	}


	@Override
	public RefreshableView.VIEW_TYPE getViewType()
	{
		return(RefreshableView.VIEW_TYPE.MainScreen);
	}	
	
	/**
	 * Refreshing the main screen reloads the current mode's list and reopens its item.
	 */
	public void doRefreshView()
	{
		refreshLists();
	}

	/**
	 * The calendar mode is re-read from the account so the stored view wins over the static field.
	 * A live FlipCalendar child is switched to that mode and reattached. A new one receives the
	 * mode ordinal and the container's current width, which is 0 if the container has not been
	 * laid out yet.
	 */
	protected void populateCalendar()
	{
		View wd=null;
		onShowBlank(false);

		if (mAccountParams!=null)
		{
			int iMode=mAccountParams.LastOpenCalendarView;
			if (iMode==-1)
				iMode=CalendarView.VIEW_MODE.Day.ordinal();
			mCurrentCalendarMode=mCurrentCalendarMode.values()[iMode];
		}
		
		final Activity oldact=getLocalActivityManager().getActivity("CALENDAR");
		if (oldact!=null && oldact.getClass().equals(FlipCalendar.class))
		{
	    	final FlipCalendar ctview=(FlipCalendar)oldact;
	    	ctview.setBigParent(this);
	    	mCalendarView=ctview;
	    	switch (mCurrentCalendarMode)
	    	{
	    		case Agenda:
	    			mCalendarView.viewAgenda();
	    			break;
	    		case Day:
	    			mCalendarView.viewDay();
	    			break;
	    		case Week:
	    			mCalendarView.viewWeek();
	    			break;
	    		case Month:
	    			mCalendarView.viewMonth();
	    			break;	    			
	    	}
    		LinearLayout vw=(LinearLayout)findViewById(R.id.layNavViewCalendar);
    		vw.setVisibility(View.VISIBLE);
    		int iVis=vw.getVisibility();
    	    vw.removeAllViews();
    	    Window wnd=oldact.getWindow();
	    	if (wnd!=null)
	    		wd=wnd.getDecorView();
	    	vw.addView(wd);
	    	popPIN();
		}
		else
		{
			LinearLayout vw=(LinearLayout)findViewById(R.id.layNavViewCalendar);
			vw.setVisibility(View.VISIBLE);
			Intent intent=new Intent().setClass(this, FlipCalendar.class);
			intent.putExtra("windroid.extra.CALENDAR_MODE", mCurrentCalendarMode.ordinal());
			intent.putExtra("windroid.extra.IS_BIGSCREEN", true);
			intent.putExtra("windroid.extra.VIEW_WIDTH", vw.getWidth());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
			Window wnd=getLocalActivityManager().startActivity("CALENDAR", intent);
			if (wnd!=null)
				wd=wnd.getDecorView();
		
			
			try
			{
				vw.removeView(wd);
			}
			catch (Exception e)
			{
			}
			android.view.ViewGroup.LayoutParams lp=wd.getLayoutParams();
			if (lp==null)
				lp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			lp.height=ViewGroup.LayoutParams.MATCH_PARENT;
			wd.setLayoutParams(lp);
			vw.removeAllViews();
	    	vw.addView(wd);
			
	    	Activity act=getLocalActivityManager().getActivity("CALENDAR");
	    	if (act.getClass().equals(FlipCalendar.class))
	    	{
		    	final FlipCalendar ctview=(FlipCalendar)act;
		    	ctview.setBigParent(this);
		    	mCalendarView=ctview;
	    	}
	    	popPIN();
		}
	}
	
	/**
	 * Records a calendar mode that is already shown and re-checks its radio button. bLockChange
	 * stops the radio listeners from calling setCalendarViewMode, so the mode is not applied or
	 * saved a second time.
	 */
	public void CalendarViewChanged(CalendarView.VIEW_MODE mode) 
	{
		mCurrentCalendarMode=mode;
		bLockChange=true;
		try
		{
			selectLastCalendarMode();
		}
		catch (Exception e)
		{
		}
		bLockChange=false;
	}
	
	/**
	 * Reloads the security configuration on every call, so a changed PIN policy takes effect on
	 * the next pane change.
	 */
	protected void popPIN()
	{
		mSecurityConfig=SecurityConfig.getConfig(BaseServiceProvider.getAppDatabase(), "Exchange Mail");
		if (!mbSuppressPINPrompt && needsPINPrompt())
			popPinQuestion(this, this);
	}
	
	/**
	 * The menu is cleared and inflated for the current mode; the calendar menu is inflated only
	 * once the calendar child exists. The later item adjustments apply to whichever inflated menu
	 * contains each item. The push item is kept only when IsLite() is false, a security
	 * configuration is loaded and its PolicyStatus is 1 or 2.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		if (mCurrentMode==VIEW_EMAIL)
			inflater.inflate(R.menu.big_email, menu);
		else 
		if (mCurrentMode==VIEW_CALENDAR && mCalendarView!=null)
			inflater.inflate(R.menu.big_calendar, menu);
		else
		if (mCurrentMode==VIEW_CONTACTS)
		{
			inflater.inflate(R.menu.big_contacts, menu);
			if (PolicyManager.polDisableCopyToPhoneBook())
			{
				final MenuItem itm=menu.findItem(R.id.mnuContactsCopyAll);
				itm.setEnabled(false);
			}
		}
		else
		if (mCurrentMode==VIEW_TASKS)
			inflater.inflate(R.menu.big_tasks, menu);
		else
		if (mCurrentMode==VIEW_NOTES)
			inflater.inflate(R.menu.big_notes, menu);
		
		MenuItem itm=menu.findItem(R.id.mnuExpandCollapse);
		if (itm!=null)
		{
			itm.setTitle(mPaneExpanded?R.string.menu_expand:R.string.menu_collapse);
			itm.setIcon(mPaneExpanded?R.drawable.tb_action_expand:R.drawable.tb_action_compact);
		}
		if (menu.findItem(R.id.mnuUpdates)!=null)
			if (!StoopidHelpers.updatesEnabled(mAccountParams))
				menu.removeItem(R.id.mnuUpdates);
		
		itm=menu.findItem(R.id.mnuActivate);
		final int iRunMode=LicenseHelpers.getRunMode();
		if (itm!=null && iRunMode==0)
			menu.removeItem(R.id.mnuActivate);
		
		itm=menu.findItem(R.id.mnuEnableDisablePush);
		if (itm!=null)
		{
			final boolean bPushPossible=!LicenseHelpers.IsLite() && mSecurityConfig!=null && (mSecurityConfig.PolicyStatus==1 || mSecurityConfig.PolicyStatus==2);
			final boolean bPushEnabled=mAccountParams!=null && mAccountParams.isPushEnabled();
			if (!bPushPossible)
				menu.removeItem(R.id.mnuEnableDisablePush);
			else
			{
				itm.setEnabled(true);
				itm.setTitle(bPushEnabled?R.string.disable_push:R.string.enable_push);
				itm.setIcon(bPushEnabled?R.drawable.ic_action_pushoff:R.drawable.ic_action_push);
			}
		}
		return (true);
	}
	
	/**
	 * Same reuse-or-start pattern as populateContacts for "EMAIL_LIST". A fresh start also drops
	 * the detail references and clears the adapter's selected id, since the new list has no
	 * selection yet.
	 */
	protected void populateEmails()
	{
	    View wd=null;

		Activity oldact=getLocalActivityManager().getActivity("EMAIL_LIST");
		if (oldact!=null && oldact.getClass().equals(ViewEmail.class))
		{
	    	final ViewEmail ctview=(ViewEmail)oldact;
	    	ctview.setBigParent(this);
	    	mEmailsView=ctview;
	    	final int oldscroll=mEmailScrollPosition;
	    	ctview.doRefreshView();
			mEmailScrollPosition=oldscroll;
	    	scrollEmail();
	    	popPIN();
		}
		else
		{
			mConversation=null;
			mShowMessage=null;
			EmailListAdapter.selectID(-1);
			final Intent intent=new Intent().setClass(this, ViewEmail.class);
			intent.putExtra("windroid.extra.IS_BIGSCREEN", true);
			getLocalActivityManager().destroyActivity("EMAIL_LIST",true);
			Window wnd=getLocalActivityManager().startActivity("EMAIL_LIST", intent);
			if (wnd!=null)
				wd=wnd.getDecorView();
			
		    LinearLayout vw=(LinearLayout)findViewById(R.id.layNavViewEmails);
			try
			{
				vw.removeView(wd);
			}
			catch (Exception e)
			{
			}
			android.view.ViewGroup.LayoutParams lp=wd.getLayoutParams();
			if (lp==null)
				lp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			lp.height=ViewGroup.LayoutParams.MATCH_PARENT;
			wd.setLayoutParams(lp);
			

			vw.removeAllViews();
	    	vw.addView(wd);

	    	Activity cntAct=getLocalActivityManager().getActivity("EMAIL_LIST");
	    	if (cntAct.getClass().equals(ViewEmail.class))
	    	{
		    	final ViewEmail ctview=(ViewEmail)cntAct;
		    	ctview.setBigParent(this);
		    	mEmailsView=ctview;
		    	scrollEmail();
	    	}
	    	popPIN();
		}
	}


	/**
	 * super gets the item first. Branches that do not return true, such as print, select all,
	 * capture card, activate, cleanup, change PIN, outbound, profiles, updates and reset panes,
	 * end at the final return false.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (!super.onOptionsItemSelected(item))
		{
			Intent data;
			data=new Intent();
			if (item.getItemId()==R.id.mnuClassicView)
			{
				LaunchMainScreen(this);
				return(true);
			}
			else
			if (item.getItemId()==R.id.mnuExpandCollapse)
			{
				// Ignored in calendar mode, where the pane always uses the full size.
				if (mCurrentMode!=VIEW_CALENDAR)
				{
					mPaneExpanded=!mPaneExpanded;
					updateExpand();
					invalidateOptionsMenu();
				}
				return(true);
			}
			else
			if (item.getItemId()==R.id.mnuEmailCompose)
			{
				ViewMessage.composeMessage(this);
				return(true);
			}
			else
			if (item.getItemId()==R.id.mnuMsgPrint)
			{
				if (mShowMessage!=null)
					mShowMessage.printMessage();
			}
			else
			if (item.getItemId()==R.id.mnuEmailDelete)
			{
				// Multi-selections in the list take priority. Otherwise the open message is
				// deleted, then the id is cleared, the list repopulated and the pane blanked. With
				// only a conversation open, the same clear, repopulate and blank steps run.
				if (mEmailsView!=null && mEmailsView.getNumSelections()>0)
				{
					mEmailsView.confirmDeleteSelections();
					return(true);
				}
				
				if (mShowMessage!=null)
				{
					mShowMessage.deleteMessage();
					mLastOpenEmailID=null;
					populateEmails();
					showBlankScreen(false);
				}
				else if (mConversation!=null)
				{
					mLastOpenEmailID=null;
					populateEmails();
					showBlankScreen(false);
				}
				return(true);
			}
			else if (item.getItemId()==R.id.mnuEmailMarkRead)
			{
				if (mEmailsView!=null && mEmailsView.getNumSelections()>0)
				{
					mEmailsView.confirmMarkSelections(true);
					return(true);
				}
				
				if (mShowMessage!=null)
					mShowMessage.markAsRead(true);
				else if (mConversation!=null)
					mConversation.doRefreshView();
				return(true);
			}
			else if (item.getItemId()==R.id.mnuEmailMove)
			{
				if (mEmailsView!=null && mEmailsView.getNumSelections()>0)
				{
					mEmailsView.confirmMoveMessages();
					return(true);
				}
				
				if (mShowMessage!=null)
					mShowMessage.moveMessage();
				return(true);
			}
			else if (item.getItemId()==R.id.mnuEmailMarkUnread)
			{
				if (mEmailsView!=null && mEmailsView.getNumSelections()>0)
				{
					mEmailsView.confirmMarkSelections(false);
					return(true);
				}
				
				// After marking a single message unread, it is closed and the list repopulated, so
				// the pane ends blank.
				if (mShowMessage!=null)
				{
					mShowMessage.markUnread();
					mLastOpenEmailID=null;
					populateEmails();
					showBlankScreen(false);
				}
				else if (mConversation!=null)
					mConversation.doRefreshView();
				return(true);
			}
			else if (item.getItemId()==R.id.mnuEmailSort)
			{
				if (mEmailsView!=null)
					mEmailsView.doSort();
				return(true);
			}
			else if (item.getItemId()==R.id.mnuEmailFilter)
			{
				if (mEmailsView!=null)
					mEmailsView.filterDialog();
				return(true);
			}
			else if (item.getItemId()==R.id.mnuEmailFolders)
			{
				if (mEmailsView!=null)
					mEmailsView.folderDialog();
				return(true);
			}
			else if (item.getItemId()==R.id.mnuEmailServerSearch)
			{
				if (mEmailsView!=null)
					ViewEmail.showServerSearch(this);
				return(true);
			}
			else if (item.getItemId()==R.id.mnuEmailChooseFolders)
			{
				if (mEmailsView!=null)
					mEmailsView.chooseFolders(mEmailsView);
				return(true);
			}
			else if (item.getItemId()==R.id.mnuEmailOptions)
			{
				ViewEmail.showEmailOptions(this);
				return(true);
			}
			else if (item.getItemId()==R.id.mnuEmailNewTask)
			{
				if (mShowMessage!=null)
					mShowMessage.makeTask();
				return(true);
			}
			else if (item.getItemId()==R.id.mnuEmailNewEvent)
			{
				if (mShowMessage!=null)
					mShowMessage.makeEvent();
				return(true);
			}
			else if (item.getItemId()==R.id.mnuEmailForms)
			{
				if (mEmailsView!=null)
					mEmailsView.launchForm(mEmailsView);
				return(true);
			}
			else if (item.getItemId()==R.id.mnuEmailUnselect)
			{
				if (mEmailsView!=null)
					mEmailsView.clearSelections();
			}
			else
			if (item.getItemId()==R.id.mnuEmailSelectAll)
			{
				if (mEmailsView!=null)
					mEmailsView.selectAll();
			}
			else
			if (item.getItemId()==R.id.mnuSearch)
			{
				if (mCalendarView!=null)
					mCalendarView.doSearch();
				return(true);
			}
			else
			if (item.getItemId()==R.id.mnuCalendarOptions)
			{
				data=new Intent();
				data.setAction("windroid.CALENDAR_OPTIONS");
				startActivity(data);
				return(true);
			}
			else 
				if (item.getItemId()==R.id.mnuCalendarNewEvent)
			{
				if (mCalendarView!=null)
					mCalendarView.doAdd();
				return(true);
			}
			else
			if (item.getItemId()==R.id.mnuCalendarRefresh)
			{
				if (mCalendarView!=null)
					mCalendarView.doRefresh();
				return(true);
			} 
			else 
			if (item.getItemId()==R.id.mnuCalendarGoto)
			{
				if (mCalendarView!=null)
					mCalendarView.doGoto();
				return(true);
			}
			else 
			if (item.getItemId()==R.id.mnuCalendarToday)
			{
				if (mCalendarView!=null)
					mCalendarView.doToday();
				return(true);
			}
			else 
			if (item.getItemId()==R.id.mnuContactsSearch)
			{
				if (mContactsView!=null)
					mContactsView.invokeSearchBar(null);
				return(true);
			}
			else
			if (item.getItemId()==R.id.mnuContactsGAL)
			{
				if (mContactsView!=null)
					mContactsView.galSearch();
				return(true);
			} 
			else 
			if (item.getItemId()==R.id.mnuContactsRefresh)
			{
				if (mContactsView!=null)
					mContactsView.confirmRefresh();
				return(true);
			} 
			else 
			if (item.getItemId()==R.id.mnuContactNew)
			{
				if (mContactsView!=null)
					mContactsView.doEdit();
				return(true);
			} 
			else
			if (item.getItemId()==R.id.mnuContactsFilters)
			{
				if (mContactsView!=null)
					mContactsView.doFilters();
				return(true);
			}
			else
			if (item.getItemId()==R.id.mnuContactsSort)
			{
				if (mContactsView!=null)
					mContactsView.doSort();
				return(true);
			} 
			else
			if (item.getItemId()==R.id.mnuContactsCopyAll)
			{
				if (mContactsView!=null)
					mContactsView.confirmCopyAll();
				return(true);
			} 
			else
			if (item.getItemId()==R.id.mnuCallLog)
			{
				if (mContactsView!=null)
					mContactsView.doCallLog();
				return(true);
			}
			else
			if (item.getItemId()==R.id.mnuCaptureCard)
			{
				if (mContactsView!=null)
					mContactsView.startCardCapture();
			}
			else 
			if (item.getItemId()==R.id.mnuCategorizeContact)
			{
				if (mShowContact!=null)
					mShowContact.doCategorize();
				return(true);
			} 
			else 
			if (item.getItemId()==R.id.mnuEditContact)
			{
				if (mShowContact!=null)
					mShowContact.doEdit();
				return(true);
			} 
			else 
			if (item.getItemId()==R.id.mnuDeleteContact)
			{
				if (mShowContact!=null)
					mShowContact.delContactAfterConfirm();
				return(true);
			} 
			else 
			if (item.getItemId()==R.id.mnuShareContact)
			{
				if (mShowContact!=null)
					mShowContact.shareContact();
				return(true);
			} 
			else
			if (item.getItemId()==R.id.mnuCreateAppt)
			{
				if (mShowContact!=null)
					mShowContact.doMakeAppt();
				return(true);
			}		
			else
			if (item.getItemId()==R.id.mnuSearchTasks)
			{
				if (mTasksView!=null)
					mTasksView.doSearch();
				return(true);
			}
			else
			if (item.getItemId()==R.id.mnuTaskRefresh)
			{
				if (mTasksView!=null)
					mTasksView.confirmRefresh();
				return(true);
			}
			else
			if (item.getItemId()==R.id.mnuTaskFilter)
			{
				if (mTasksView!=null)
					mTasksView.filterTasks();
				return(true);
			}
			else
			if (item.getItemId()==R.id.mnuTaskSort)
			{
				if (mTasksView!=null)
					mTasksView.doSort();
				return(true);
			}
			else
			if (item.getItemId()==R.id.mnuTaskNew)
			{
				if (mTasksView!=null)
					ViewTasks.newTask(mTasksView);
				return(true);
			}
			else
			if (item.getItemId()==R.id.mnuSearchNotes)
			{
				if (mNotesView!=null)
					mNotesView.doSearch();
				return(true);
			}
			else
			if (item.getItemId()==R.id.mnuNotesRefresh)
			{
				if (mNotesView!=null)
					mNotesView.confirmRefresh();
				return(true);
			}
			else
			if (item.getItemId()==R.id.mnuNotesSort)
			{
				if (mNotesView!=null)
					mNotesView.doSort();
				return(true);
			}
			else
			if (item.getItemId()==R.id.mnuNotesNew)
			{
				if (mNotesView!=null)
					mNotesView.newNote();
				return(true);
			} 

			else
			if (item.getItemId()==R.id.mnuRefresh)
			{
				doRefresh();
				return(true);
			}
			else
			if (item.getItemId()==R.id.mnuSettings)
			{
				data=new Intent();
				data.setAction("windroid.SETTINGS");
				startActivity(data);
				return(true);
			}
			else
			if (item.getItemId()==R.id.mnuAbout)
			{
				data=new Intent();
				data.setAction("windroid.ABOUT");
				startActivity(data);
				return(true);
			}
			else 
			if (item.getItemId()==R.id.mnuDiagnostics)
			{
				data=new Intent();
				data.setAction("windroid.DIAGNOSTICS");
				startActivity(data);
				return(true);
			}
			else 
			if (item.getItemId()==R.id.mnuActivate)
			{
				data=new Intent();
				data.setAction("windroid.ACTIVATE");
				startActivity(data);
			}
			else
			if (item.getItemId()==R.id.mnuEnableDisablePush)
			{
				// The same push conditions as onPrepareOptionsMenu are rechecked, so a stale menu
				// item cannot enable push when it is not allowed.
				final boolean bPushPossible=!LicenseHelpers.IsLite() && mSecurityConfig!=null && (mSecurityConfig.PolicyStatus==1 || mSecurityConfig.PolicyStatus==2);
				final boolean bPushEnabled=mAccountParams!=null && mAccountParams.isPushEnabled();
				if (bPushPossible)
				{
					updatePush(!bPushEnabled);
					invalidateOptionsMenu();
				}
				return(true);
			}
			else 
			if (item.getItemId()==R.id.mnuCleanupQueue)
			{
				cleanupAfterConfirm();
			}
			else 
			if (item.getItemId()==R.id.mnuChangePIN)
			{
				changePIN(this, this);
			}
			else
			if (item.getItemId()==R.id.mnuOutbound)
			{
				showDialog(DLG_QUEUE_MANAGER);
			}
			else if (item.getItemId()==R.id.mnuProfiles)
			{
				manageProfiles();
			}
			else if (item.getItemId()==R.id.mnuUpdates)
			{
				NitroidMain.checkUpdate(this);
			}
			else if (item.getItemId()==R.id.mnuResetPanes)
			{
				resetPanes();
			}
			return(false);
		}
		else
			return(true);
	}
	
	/**
	 * Deleting both stored sizes for the current mode makes relayoutSplitter fall back to the 40
	 * percent default.
	 */
	private void resetPanes() 
	{
		GlobalPreferenceManager.deletePreference("PANE_WIDTH"+mCurrentMode);
		GlobalPreferenceManager.deletePreference("PANE_HEIGHT"+mCurrentMode);
		relayoutSplitter();
	}

	private void manageProfiles()
	{
		final Intent data=new Intent();
		data.setAction("windroid.MANAGE_PROFILES");
		startActivity(data);
	}
	
	/**
	 * On Yes, clears the queued mail, event and contact data and the attachments; any exception is
	 * logged under the tag WND-DBG. No does nothing.
	 */
	private void cleanupAfterConfirm()
	{
		AlertDialog.Builder bldr=new AlertDialog.Builder(this);
		bldr.setTitle(R.string.cleanup_);
		bldr.setMessage(R.string.are_you_sure_you_want_to_cleanup_all_queued_data_);
		bldr.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() 
		{
			
			public void onClick(DialogInterface dialog, int which) 
			{
				SQLiteDatabase db=BaseServiceProvider.getDatabase(MainApp.Instance, false);
				try
				{
					MailMessage.cleanQueue(db);
					Event.cleanQueue(db);
					Contact.cleanQueue(db);
					BaseServiceProvider.cleanupAttachment(MainApp.Instance, null);
				}
				catch (Exception e)
				{
					Log.e("WND-DBG","Exception dismissing event:"+e.getMessage());
				}
			}
		});
		bldr.setNegativeButton(R.string.no,  null);
		bldr.show();
	}
	
	
	/**
	 * The account parameters are reloaded before the push flag is set and saved. The service is
	 * started or stopped in finally, so that step runs even when the save throws.
	 */
	private void updatePush(boolean pushON)
	{
		final SQLiteDatabase db=BaseServiceProvider.getDatabase(this, false);
		try
		{
			String err="";
			mAccountParams.reload(db);
			mAccountParams.enablePush(pushON);
			mAccountParams.save(db, err);
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (pushON)
				ActiveSyncListenerSvc.startPush(this,false);
			else
				ActiveSyncListenerSvc.stopPush(this);
		}
	}
	
	void redrawEmailList()
	{
		if (mEmailsView!=null)
			mEmailsView.redrawList();
	}
	
	public void refreshContacts()
	{
		if (mContactsView!=null)
			mContactsView.doRefreshView();;
	}
	
	/**
	 * While the refresh thread runs, the user is asked whether to force a new refresh. Otherwise a
	 * refresh starts only if NitroidMain.checkLicensingForOutlook allows it, and progress goes to
	 * this activity's status bar updater.
	 */
	@SuppressWarnings("deprecation")
	private void doRefresh()
	{
		if (StartupReceiver.isThreadRunning())
		{
			AlertDialog.Builder bldr=new AlertDialog.Builder(this);
			bldr.setTitle(R.string.refresh_in_progress);
			bldr.setMessage(R.string.it_is_not_recommended_to_kill_a_running_refresh_do_you_want_to_force_it_to_stop_and_start_a_new_one_);
			bldr.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() 
			{
				
				public void onClick(DialogInterface dialog, int which) 
				{
					NitroidMain.forceRefresh();
				}
			});
			bldr.setNegativeButton(R.string.no,  null);
			bldr.show();
		}
		else
		if (NitroidMain.checkLicensingForOutlook(this))
			StartupReceiver.startRefreshing(this, mSBUpdater, true, false,false);			
	}
	
	/**
	 * Positions reported while mEmailsView is null, after onPause and before populateEmails, are
	 * dropped, so the last recorded position survives the teardown.
	 */
	public void setEmailScrollPosition(int firstVisibleItem)
	{
		if (mEmailsView!=null)
			mEmailScrollPosition=firstVisibleItem;
	}

	public void setEmailScrollPositionConv(int firstVisibleItem)
	{
		if (mEmailsView!=null)
			mEmailScrollPositionConv=firstVisibleItem;
	}

	public void setContactScrollPosition(int firstVisibleItem)
	{
		if (mContactsView!=null)
			mContactScrollPosition=firstVisibleItem;
	}
	
	public void setTasksScrollPosition(int firstVisibleItem)
	{
		if (mTasksView!=null)
			mTasksScrollPosition=firstVisibleItem;
	}
	
	public void setNotesScrollPosition(int firstVisibleItem)
	{
		if (mNotesView!=null)
			mNotesScrollPosition=firstVisibleItem;
	}

	/**
	 * Exceptions are swallowed, including the one raised when the list child is not live.
	 */
	void scrollEmail()
	{
		try
		{
			mEmailsView.scrollTo(mEmailScrollPosition,mEmailScrollPositionConv);
		}
		catch (Exception e)
		{
		}
	}

	void scrollContacts()
	{
		try
		{
			mContactsView.scrollTo(mContactScrollPosition);
		}
		catch (Exception e)
		{
		}
	}
	void scrollTasks()
	{
		try
		{
			mTasksView.scrollTo(mTasksScrollPosition);
		}
		catch (Exception e)
		{
		}
	}

	void scrollNotes()
	{
		try
		{
			mNotesView.scrollTo(mNotesScrollPosition);
		}
		catch (Exception e)
		{
		}
	}

	
	/**
	 * Next is tried first when the account asks for it, and previous only when next is off or
	 * finds nothing. A lookup exception leaves msg null. With no message to show, the blank pane
	 * is refreshed; otherwise that message opens and the list redraws to move its selection.
	 */
	@SuppressWarnings("static-access")
	public void onMailDeleted(MailMessage orgmsg)
	{
		//open the next or previous message after this one
		mLastOpenEmailID=null;
		if (orgmsg==null)
			showBlankScreen(true);
		final SQLiteDatabase db=BaseServiceProvider.getDatabase(this, false);
		MailMessage msg=null;
		try
		{
			if (mAccountParams.openNextEmailOnDelete())
				msg=orgmsg.getNextMessage(db, false);
			if (msg==null && mAccountParams.openPrevEmailOnDelete())
				msg=orgmsg.getPrevMessage(db, false);
		}
		catch (Exception e)
		{
		}
		if (msg!=null)
		{
			mLastOpenEmailID=msg.MessageID;
			openLastEmail();
			redrawEmailList();
		}
		else
			showBlankScreen(true);
	}
	
	/**
	 * Opens the given message through the static last-open id so it is also restored on later
	 * resumes; null shows the refreshed blank pane.
	 */
	public void onShowMessage(MailMessage msg)
	{
		if (msg!=null)
		{
			mLastOpenEmailID=msg.MessageID;
			openLastEmail();
			redrawEmailList();
		}
		else
			showBlankScreen(true);
	}
	
	/**
	 * All branches run in one try, so a null data intent or a failed decode is swallowed without
	 * feedback.
	 */
	@SuppressWarnings("static-access")
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		try
		{
			// Queries the returned URI for the media DATA column, decodes the file at that path
			// and starts cropping. The cursor is closed and nulled before decoding so the finally
			// block does not close it twice.
			if (requestCode==1012)
			{
				Cursor curs=getContentResolver().query(data.getData(), new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (curs!=null)
				try
				{
					if (curs.moveToFirst())
					{
						int col=0;
						String sfile=curs.getString(col);
						curs.close();
						curs=null;
						final Bitmap bmp=BitmapFactory.decodeFile(sfile);
						ContactPhotoHelper.startCropPhoto(this,bmp);
					}
				}
				catch (Exception e)
				{
				}
				finally
				{
					if (curs!=null)
						curs.close();
				}
			}
			else
			if (requestCode==1013)
			{		
	            // Takes the bitmap from the "data" extra of the result and starts cropping it.
	            Bitmap bmp = (Bitmap) data.getExtras().get("data");
	            ContactPhotoHelper.startCropPhoto(this,bmp);
			}
			else
			if (requestCode==1014 && data!=null && mLastOpenContactID!=null)
			{
	            // Applies the cropped photo to the contact open in the pane; without a last-open
	            // contact id this branch is skipped.
	            Bitmap cropped=ImageCropView.getCroppedPhoto();
				
				final SQLiteDatabase db=BaseServiceProvider.getAppDatabase();
				final Contact ct=Contact.getContactForID(db, mLastOpenContactID);
				if (ct!=null)
					ContactPhotoHelper.resizeAndUsePhoto(this, ct, cropped);
			}
		}
		catch (Exception e)
		{
		}
	}	
	
	/**
	 * Reapplies everything tied to the active profile. It re-runs page initialization and
	 * licensing, clears SYMShowContactImageTask, and reruns new-mail handling with the profile's
	 * notify setting. Appointment and task reminders are cleared, then enqueued again from the
	 * database. Last comes the PIN prompt check.
	 */
	public void onProfileChanged()
	{
		initializePage();		
		SYMShowContactImageTask.clear();
		try
		{
			initLicensing(false);
		}
        catch (Exception e)
        {
        	CallLogger.Log("Exception during activity resume:"+e.getMessage());
		}

		StartupReceiver.handleNewMail(this,mAccountParams.isNotifyOnNewEmail(),null);
		AppointmentReminderSvc.clearAppointmentReminder(this);
		TaskReminderSvc.clearAppointmentReminder(this);
		SQLiteDatabase db=BaseServiceProvider.getDatabase(this, false);
		try
		{
			AppointmentReminderSvc.enqueueNextReminders(db,this);
			TaskReminderSvc.enqueueNextReminders(db,this);
		}
		catch (Exception e)
		{
		}
		if (!mbSuppressPINPrompt && needsPINPrompt())
			popPinQuestion(this, this);
	}
	
	/**
	 * Drag state shared by dispatchTouchEvent and handleDragTo. -1 means no drag start is
	 * recorded; mOrgPaneSize is the pane size when the drag began.
	 */
	boolean bDragging=false;
	int mDragStartX=-1;
	int mDragStartY=-1;
	int mLastDragX=-1;
	int mLastDragY=-1;
	int mOrgPaneSize=-1;
	
	
	/**
	 * Intercepts touches before the children see them, except in calendar mode or when isSonyP()
	 * is true. During a drag each MOVE resizes the pane and is consumed. Any other action ends the
	 * drag, restores the handle colour and is then dispatched normally. A DOWN near the handle
	 * starts a drag, records the start point and pane size, and is still passed to the children.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (!StoopidHelpers.isSonyP() && mCurrentMode!=VIEW_CALENDAR)
		{
			final View vw=findViewById(R.id.laySplitterHandle);
			if (vw!=null)
			{
				View cntMain=findViewById(R.id.background_layout);
				int[] location=new int[2];
				cntMain.getLocationOnScreen(location);
				final int action = ev.getAction()&MotionEvent.ACTION_MASK;
			    final int evX = (int)ev.getRawX();
			    final int evY = (int)ev.getRawY();
			    if (bDragging)
			    {
			    	//any other event ends the drag
			    	if (action==MotionEvent.ACTION_MOVE)
			    	{
			    		handleDragTo(evX,evY);
			    		return(true);
			    	}
			    	vw.setBackgroundColor(Color.argb(160, 0xff, 0xff, 0xff));
			    	bDragging=false;
			    	mDragStartX=-1;
			    	mDragStartY=-1;
			    }
			    else
			    if (action==MotionEvent.ACTION_DOWN && hitNear(vw,evX,evY))
			    {
			    	final boolean bPortrait=StoopidHelpers.isVertical(this);
			    	vw.setBackgroundColor(Color.BLUE);
			    	bDragging=true;
			    	mDragStartX=evX;
			    	mDragStartY=evY;
			    	if (!bPortrait)
			    	{
			    		final LinearLayout layPane=(LinearLayout)findViewById(R.id.layLeftPane);
			    		mOrgPaneSize=layPane.getWidth();
			    	}
			    	else
			    	{
			    		final LinearLayout layPane=(LinearLayout)findViewById(R.id.layTopPane);
			    		mOrgPaneSize=layPane.getHeight();
			    	}
			    }
			    return(super.dispatchTouchEvent(ev));
			}
		}
		return(super.dispatchTouchEvent(ev));
	}
	
	/**
	 * Screen-space hit test against the handle's bounds grown by HIT_PADDING on every side.
	 */
	private boolean hitNear(View vw, int hitX, int hitY)
	{
		int[] location=new int[2];
		vw.getLocationOnScreen(location);
		
		//pad the rectangle
		final int x1=location[0]-HIT_PADDING;
		final int y1=location[1]-HIT_PADDING;
		final int x2=location[0]+vw.getWidth()+HIT_PADDING;
		final int y2=location[1]+vw.getHeight()+HIT_PADDING;
		return(hitX>x1 && hitX<x2 && hitY>y1 && hitY<y2);
	}
	
	/**
	 * The new size is the pane size at drag start plus the total offset from the start point, not
	 * a running sum. A 512 px pane dragged from x 520 to x 600 becomes 512+80 = 592. In landscape,
	 * a move with the same x as the last one is skipped. Each applied move saves the size for the
	 * current mode.
	 */
	private void handleDragTo(int rawX, int rawY)
	{
		final boolean bPortrait=StoopidHelpers.isVertical(this);
		if (!bPortrait && mLastDragX==rawX)
			return;
		final int dx=rawX-mDragStartX;
		final int dy=rawY-mDragStartY;
		mLastDragX=rawX;
		mLastDragY=rawX;
		final LinearLayout mainvw=(LinearLayout)findViewById(R.id.layMainView);
		if (!bPortrait)
		{
			final LinearLayout layPane=(LinearLayout)findViewById(R.id.layLeftPane);
			android.view.ViewGroup.LayoutParams lp=layPane.getLayoutParams();
			if (lp!=null)
				lp.width=mOrgPaneSize+dx;
			else
				lp=new LinearLayout.LayoutParams(mOrgPaneSize+dx,ViewGroup.LayoutParams.MATCH_PARENT);
			GlobalPreferenceManager.setLongPreference("PANE_WIDTH"+mCurrentMode,lp.width);
	    	layPane.setLayoutParams(lp);
	    	mainvw.invalidate();
		}
		else
		{
			final LinearLayout layPane=(LinearLayout)findViewById(R.id.layTopPane);
			android.view.ViewGroup.LayoutParams lp=layPane.getLayoutParams();
			if (lp!=null)
				lp.height=mOrgPaneSize+dy;
			else
				lp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,mOrgPaneSize+dy);
			GlobalPreferenceManager.setLongPreference("PANE_HEIGHT"+mCurrentMode,lp.height);
	    	layPane.setLayoutParams(lp);
	    	mainvw.invalidate();
		}		
	}
	
	/**
	 * Back on key-down finishes the activity and is still passed to super. Search on key-down
	 * opens the global search action and is consumed. Any Throwable is swallowed and reported as
	 * unhandled.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		try
		{
	 		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
	 		{
	 			finish();
	 		}
			else 
			if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH && event.getAction() == KeyEvent.ACTION_DOWN)
			{
				doSearch();
				return(true);
			}
			return super.dispatchKeyEvent(event);
		}
		catch (Throwable e)
		{
		}
		return(false);
	}
	
	private void doSearch()
	{
		final Intent data=new Intent();
		data.setAction("windroid.ANY_SEARCH");
		this.startActivity(data);
	}
	
	
	/**
	 * Builds the queue manager dialog for its id; other ids go to the superclass.
	 */
	@Override
	public Dialog onCreateDialog(int dlgid)
	{
		final Dialog dlg;
		switch (dlgid)
		{
			case DLG_QUEUE_MANAGER:
				final DlgQueueManager rem=new DlgQueueManager(this, false);
				dlg=rem;
				break;
				
			default:
				dlg=super.onCreateDialog(dlgid);
				break;
		}
		return(dlg);
	}
	
	
	
	/**
	 * Runs before each showing. Cancelled is reset and set again only by a cancel. Dismiss also
	 * runs after a cancel, so the flag lets a cancelled dialog skip the launch.
	 */
	@Override
	public void onPrepareDialog(int dlgid, Dialog dlg)
	{
		switch (dlgid)
		{
			case DLG_QUEUE_MANAGER:
				dlg.setTitle(R.string.queued_messages);
				DlgQueueManager rem=(DlgQueueManager)dlg;
				rem.Cancelled=false;
				rem.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					
					public void onCancel(DialogInterface dlg)
					{
						((DlgQueueManager)dlg).Cancelled=true;
					}
				});
				
				rem.setOnDismissListener(new DialogInterface.OnDismissListener() 
				{
					
					// When not cancelled and the dialog chose an item, the message's row _id is
					// sent as DRAFT_ITEMID to the send-mail action.
					public void onDismiss(DialogInterface dlg) 
					{
						final DlgQueueManager rdlg=(DlgQueueManager)dlg;
						if (!rdlg.Cancelled)
						{
							final MailMessage launch=rdlg.ItemToLaunch;
							if (launch!=null)
							{
								final Intent data=new Intent();
								data.setAction("windroid.SEND_MAIL");
								data.putExtra("windroid.extra.DRAFT_ITEMID", (long) launch._id);
								BigNitroidMain.this.startActivity(data);
							}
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
	 * Reruns the licensing check with the warning enabled once the base class reports data is
	 * available.
	 */
	@Override
	public void onDataAvailable()
	{
		super.onDataAvailable();
		initLicensing(true);
	}
}
