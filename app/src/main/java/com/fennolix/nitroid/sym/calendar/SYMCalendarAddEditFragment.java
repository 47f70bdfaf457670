/*
 * Runs the screen that creates, edits, copies or proposes a new time for a calendar event.
 * onCreateView inflates the form and binds the views. onActivityCreated reads the fragment
 * arguments, an attached calendar file or a pending static proposal event to load or prefill the
 * event. onResume rebuilds the reminder and repeat spinners and snapshots the attendee lists.
 * Picker and dialog choices are kept in fields (mStartTime, mEndTime, nReminderMins, nPrivacy,
 * nFBStatus, mCurrentCats, mRecurrenceData) instead of being read back from views. Saving checks
 * the title, copies the chip fields into the address lists, and then either opens a mail intent
 * with a proposal or writes the event on a background task, queueing cancellations for dropped
 * attendees.
 */
package com.fennolix.nitroid.sym.calendar;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.text.util.Rfc822Tokenizer;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fennolix.activesync.ASResponseSync;
import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.ComposeMessage;
import com.fennolix.nitroid.Constants;
import com.fennolix.nitroid.ContactColumns;
import com.fennolix.nitroid.DlgRecurrences;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.Addressee;
import com.fennolix.nitroid.helpers.BaseContentFile;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.Categorizer;
import com.fennolix.nitroid.helpers.EmailCache;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.TimeZoneInfo;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.sym.SYMBaseFragment;
import com.fennolix.nitroid.sym.SYMBaseHostActivity;
import com.fennolix.nitroid.sym.utiity.SYMLocalizedDatePickerDialogFragment;
import com.fennolix.nitroid.sym.utiity.SYMLocalizedTimePickerDialogFragment;
import com.fennolix.nitroid.sym.utiity.SYMSubMenu;
import com.fennolix.nitroid.sym.utiity.actionsheet.SYMActionSheetItem;
import com.fennolix.nitroid.sym.utiity.dialog.SYMAlertConfirmationDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMCategoriesDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMCustomDialogFragment;
import com.fennolix.nitroid.sym.utiity.dialog.SYMCustomReminderDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMEventRepeatDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMSinglechoiceDialog;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoEditTextView;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;
import com.fennolix.nitroid.sym.utiity.uiview.chips.RecipientEditTextView;
import com.fennolix.nitroid.sym.utiity.uiview.chips.RecipientEntry;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.UUID;

public class SYMCalendarAddEditFragment extends SYMBaseFragment {

	/**
	 * Ids passed to showDialog for the four date and time pickers; showDialog also handles the
	 * bare ids 17 (custom reminder) and 29 (discard confirmation), so new ids must avoid those
	 * values.
	 */
	private static final int START_DATE_DIALOG_ID = 1;
	private static final int END_DATE_DIALOG_ID = 2;
	private static final int START_TIME_DIALOG_ID = 3;
	private static final int END_TIME_DIALOG_ID = 4;
	
	private static final int DLG_SET_RECURRENCE = 6;
	private static final int DLG_GET_GAL = 5;
	public static final int DLG_ERROR_SAVE_EVENT = 8;
	/**
	 * Showing this id reads mRecurrenceUntil and the until-date listener from the static
	 * mRecurenceDialog, so that field must be set first.
	 */
	public static final int RECURRENCE_END_DATE_DIALOG_ID = 7;
	
	public static DlgRecurrences mRecurenceDialog = null;
	
	/**
	 * Set only in saveEventBG, for a new event that is not a copy: taken from the runtime
	 * settings' current event folder, or from the calendar folder when that is empty.
	 */
	private String FolderID = null;
	

	private SYMRobotoTextView mTextViewStartDate;
	private SYMRobotoTextView mTextViewStartTime;
	private SYMRobotoTextView mTextViewEndDate;
	private SYMRobotoTextView mTextViewEndTime;
	
	private SYMRobotoEditTextView mEditTextSubject;
	private SYMRobotoEditTextView mEditTextNotes;
	private SYMRobotoEditTextView mEditTextLocation;
	
	private ImageView mAllDayCheckbox;
	
	/**
	 * Category ids written to CatIDs on save. Both the category dialog and the Categorizer menu
	 * path write to it.
	 */
	private StringBuilder mCurrentCats = new StringBuilder();
	
	/**
	 * Category string the category dialog opens with; it is updated whenever that dialog confirms
	 * a choice.
	 */
	private String mNewEventCats = new String();
	
	/**
	 * Event being edited; stays null for a new event. For an event parsed from a calendar file,
	 * onResume moves it into mRecurrenceData so that saveEventBG takes the new-event branch.
	 */
	private com.fennolix.data.appobjects.Event mEvent = null;

	/**
	 * Static hand-off set by setProposalEvent; onActivityCreated reads it once, switches to
	 * proposal mode and clears it.
	 */
	public static com.fennolix.data.appobjects.Event mProposalEvent = null;
	
	/**
	 * Holds repeat settings while there is no mEvent; the repeat dialog and setSimpleRecurrence
	 * create it on demand, and saveEventBG adopts it as the event to save.
	 */
	private com.fennolix.data.appobjects.Event mRecurrenceData = null;

	 /**
	  * The listeners assign these the same Date objects that mStartTime and mEndTime hold, so the
	  * in-place setters in the picker listeners change both. The repeat paths copy them into the
	  * event as its start and end.
	  */
	 private Date mUserStartTime = new Date(); 
	 private Date mUserEndTime = new Date();
	/**
	 * Working start and end shown in the form and written on save; updateTimes keeps end at or
	 * after start.
	 */
	private Date mStartTime = new Date();
	private Date mEndTime = new Date();

	/**
	 * Reminder lead time in minutes; -1 means no reminder, and saveEventBG then sets
	 * ReminderMinutes to 0.
	 */
	private long nReminderMins = -1;
	/**
	 * Static so that times chosen on the availability screen survive until the next onResume,
	 * which applies them and then clears them.
	 */
	protected static Date mForceStart = null;
	protected static Date mForceEnd = null;
	
	/**
	 * Privacy value 0 to 3 in the order of the privacy labels. The show-as default 2 is the tag of
	 * the busy entry in showasDialog.
	 */
	private int nPrivacy = 0;
	private int nFBStatus = 2;	

	/**
	 * True when the event came from a calendar file; the saved event is then not marked as
	 * organizer and gets MeetingStatus "3" instead of "1".
	 */
	boolean biCal = false;
	private boolean bProposing = false;
	private boolean bEditSeries = false;
	private boolean bMakeCopy = false;
	
	/**
	 * Times of the event that a new time is being proposed for, captured before the form times are
	 * edited; proposeEvent passes them to generateProposal.
	 */
	private Date mProposalStartTime = new Date();
	private Date mProposalEndTime = new Date();
	
	/**
	 * Filled from the chip fields by fillRecipients and written out as Attendees, Optionals and
	 * Resources on save.
	 */
	protected ArrayList<Addressee> mToAddresses = new ArrayList<Addressee>();
	protected ArrayList<Addressee> mCCAddresses = new ArrayList<Addressee>();
	protected ArrayList<Addressee> mResAddresses = new ArrayList<Addressee>();
	
	/**
	 * Snapshots taken in each onResume; sendCancellations compares them with the current lists to
	 * find removed addresses.
	 */
	protected ArrayList<Addressee> mOriginalToAddresses = new ArrayList<Addressee>();
	protected ArrayList<Addressee> mOriginalCCAddresses = new ArrayList<Addressee>();
	protected ArrayList<Addressee> mOriginalResAddresses = new ArrayList<Addressee>();
	    
    /**
     * Option lists for the show-as and privacy dialogs, built on first use.
     */
    private ArrayList<SYMSubMenu>               mFBStatusList; 
    private ArrayList<SYMSubMenu>               mPrivacy = null;
	
	/**
	 * Contacts cursor shared by all three recipient adapters; it is also registered in
	 * mManagedCursors so that closeManaged closes it.
	 */
	Cursor toCursor = null;
	Cursor ccCursor = null;
	Cursor resCursor = null;

    private static final String[] CONTACT_PROJECTION = new String[] 
    {
        "_id",
        "FullName",
		"Email1",
		"Email2",
		"Email3"
    };
    
    protected final int ADD_GAL_TO = 1;
    protected final int ADD_GAL_CC = 2;
    protected final int ADD_GAL_RES = 3;
    
    int mbAddGAL = ADD_GAL_TO;
    
    /**
     * Set from the account parameters in onActivityCreated; setResources either loads the resource
     * chips or hides the resource row.
     */
    boolean bShowRes = false;
	
	private SYMRobotoTextView mTxtEditRepeat;
	private SYMRobotoTextView mTxtEditReminder;
	
	private Spinner mSpinnerRepeat;
	private Spinner mSpinnerReminder;
	
	 private RecipientEditTextView mRequiredAttendeesEditTextView;
	 private RecipientEditTextView mOptionalAttendeesEditTextView;
	 private RecipientEditTextView mResourcesEditTextView;

	public SYMCalendarAddEditFragment() {}
	
	private View mMainView = null;
	
	/**
	 * References to the open pickers, kept so onConfigurationChanged can close and reopen them.
	 */
	SYMLocalizedDatePickerDialogFragment startDateDialog = null;
	SYMLocalizedDatePickerDialogFragment endDateDialog = null;
	
	SYMLocalizedTimePickerDialogFragment 	startTimeDialog = null;
	SYMLocalizedTimePickerDialogFragment    endTimeDialog = null;
	
	HashSet<RecipientEntry> mRequiredRecipientEntrySet = null;
	
	private String[] mRepeatsArray = null;
	
	/**
	 * Cursors closed and forgotten by closeManaged on each pause and resume.
	 */
	ArrayList<Cursor> mManagedCursors = new ArrayList<Cursor>();
	
	/**
	 * Labels parallel to ReminderMins, entry for entry.
	 */
	final String[] reminders = new String[] {
			MainApp.Instance.getString(R.string.none),
			MainApp.Instance.getString(R.string._0_minutes),
			MainApp.Instance.getString(R.string._5_minutes),
			MainApp.Instance.getString(R.string._10_minutes),
			MainApp.Instance.getString(R.string._15_minutes),
			MainApp.Instance.getString(R.string._20_minutes),
			MainApp.Instance.getString(R.string._25_minutes),
			MainApp.Instance.getString(R.string._30_minutes),
			MainApp.Instance.getString(R.string._45_minutes),
			MainApp.Instance.getString(R.string._1_hour),
			MainApp.Instance.getString(R.string._2_hours),
			MainApp.Instance.getString(R.string._3_hours),
			MainApp.Instance.getString(R.string._12_hours),
			MainApp.Instance.getString(R.string._24_hours),
			MainApp.Instance.getString(R.string._2_days),
			MainApp.Instance.getString(R.string._3_days),
			MainApp.Instance.getString(R.string._4_days),
			MainApp.Instance.getString(R.string._5_days),
			MainApp.Instance.getString(R.string._6_days),
			MainApp.Instance.getString(R.string._1_week) };
	
	/**
	 * Minutes for each reminder label, with -1 for none. The runtime setting CalendarDefReminder
	 * indexes this array; for example, index 9 gives 60 minutes.
	 */
	final int[] ReminderMins = new int[] { -1, 0, 5, 10, 15, 20, 25, 30, 45, 60, 120, 180, 720, 1440, 2880, 4320,
			5760, 7200, 8640, 10080 };
	
	/**
	 * Label order matches the stored values 0 to 3 used by nPrivacy and the privacy dialog tags.
	 */
	final String[] privacy = new String[] {
			MainApp.Instance.getString(R.string.normal),
			MainApp.Instance.getString(R.string.personal),
			MainApp.Instance.getString(R.string.pvate),
			MainApp.Instance.getString(R.string.confidential) };
	
	/**
	 * Label order matches the show-as tags 0 free, 1 tentative, 2 busy, 3 out of office used in
	 * showasDialog.
	 */
	final String[] fbstatus = new String[] {
			MainApp.Instance.getString(R.string.free),
			MainApp.Instance.getString(R.string.tentative),
			MainApp.Instance.getString(R.string.busy),
			MainApp.Instance.getString(R.string.out_of_office) };
	
	/**
	 * Ids for showErrorDialog; the byte value is also part of the tag the dialog is shown under.
	 */
	private interface DIALOG_IDS
	{
		byte SUBJECT_EMPTY 		= 0x01;
		byte LOCATION_EMPTY 	= 0x02;
		byte RECIPIENT_EMPTY	= 0x03;
		byte SAVE_CONFIRMATION 	= 0x04;
	}
	
    /**
     * Inflates the form, installs the toolbar as the action bar with a back arrow, binds the
     * views, and seeds a one-hour slot starting now, which onActivityCreated replaces.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.editevent, container, false);  
        mToolbar = (Toolbar)mMainView.findViewById(R.id.toolbar);
    	((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
    	((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.appb_backarrow) ;
    	((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The drawable ids also serve as button tags, which onHeaderButtonsClick switches on.
        ArrayList<Integer> buttonIds = new ArrayList<>();
        
        buttonIds.add(R.drawable.appb_save);
        buttonIds.add(R.drawable.icon_action);
        setupToolBarActions(buttonIds);
        
        View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && isActionSheetVisible()) {
                    dismissActionSheet();
                }
            }
        };
        View.OnClickListener clickadapter = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isActionSheetVisible()) {
                    dismissActionSheet();
                }
            }
        };
        // Must run after the inflate, because it looks up every view in mMainView and opens the
        // contacts cursor.
        initializeUI();

        mStartTime = new Date();
		mUserStartTime = mStartTime; 
		// Default end is exactly 3,600,000 ms (one hour) after the start.
		mEndTime = new Date(mStartTime.getTime() + 60 * 60 * 1000);
		mUserEndTime = mEndTime;
        return mMainView;
    }
	
	/**
	 * Must be called before the fragment reaches onActivityCreated, which consumes the event and
	 * resets the field.
	 */
	public static void setProposalEvent(com.fennolix.data.appobjects.Event e){
		mProposalEvent = e;
	}

	@Override
	public void onStart()
	{
 		((BaseActivity)getActivity()).mDontClearStagedFiles = true;
		super.onStart();
	}
	
	@Override
	public void onResume()
	{
		((SYMBaseHostActivity)getActivity()).lockMainNavDrawer();
		clearCursors();
		super.onResume();
	
		setResources();		
		
		handleRemindersSpinner();
		handleRecurrenceSpinner();
		
		// Times picked on the availability screen (set by onResult) take precedence over the
		// current ones; they are applied once and cleared.
		if(mForceStart != null)
			mStartTime = mForceStart;
		
		if(mForceEnd != null)
			mEndTime = mForceEnd;
		
		mForceStart = mForceEnd = null;
		updateTimes();
		
		// Moving the parsed calendar-file event into mRecurrenceData leaves mEvent null, so the
		// spinners and saveEventBG treat it as a new event.
		if(biCal)
		{
			mRecurrenceData = mEvent;
			mEvent = null;
		}
		
		// Baseline for sendCancellations; it is retaken on every resume, so addresses confirmed
		// before a trip to the availability screen become part of it.
		mOriginalCCAddresses = (ArrayList<Addressee>)mCCAddresses.clone();
		mOriginalToAddresses = (ArrayList<Addressee>)mToAddresses.clone();
		mOriginalResAddresses = (ArrayList<Addressee>)mResAddresses.clone();
		

		// Re-syncs both category holders from the event so that the category dialog opens with its
		// stored categories.
		if (mEvent != null) {
			if (mEvent.CatIDs != null)
				mCurrentCats = new StringBuilder(mEvent.CatIDs);
			
			mNewEventCats = mEvent.CatIDs;
		}
	}

	private void hideUIForProposals() {
	}

	/**
	 * Picks the start and end from the START_TIME and END_TIME arguments, or defaults when they
	 * are absent. A passed start is truncated to the minute; for example, 10:17:42.5 becomes
	 * 10:17:00 with an end of 11:17. Without one, the start is the next full hour; for example, at
	 * 14:23 the start is 15:00 and the end is 16:00.
	 */
	private void initializeDefaultStartEndTime(Bundle arguments) {
        long stime = -1;
        long etime = -1;
        if (arguments != null) {
            stime = arguments.getLong("windroid.extra.START_TIME", -1);
            etime = arguments.getLong("windroid.extra.END_TIME", -1);
        }
		if (stime > 0) {
            // Subtracting the remainder modulo 60000 drops the seconds and milliseconds; the
            // Calendar steps below then strip any remaining seconds in local time.
            stime = stime - stime % (60000L);
			mStartTime = new Date(stime);
			Calendar cal = Calendar.getInstance();
			cal.setTime(mStartTime);
			cal.add(Calendar.SECOND, - cal.get(Calendar.SECOND));
			cal.add(Calendar.MILLISECOND, - cal.get(Calendar.MILLISECOND));
			mStartTime = cal.getTime();
			cal.add(Calendar.HOUR_OF_DAY, 1);
			mEndTime = cal.getTime();
		} else {	
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.HOUR_OF_DAY, 1);
			cal.add(Calendar.MINUTE, - cal.get(Calendar.MINUTE));
			cal.add(Calendar.SECOND, - cal.get(Calendar.SECOND));
			cal.add(Calendar.MILLISECOND, - cal.get(Calendar.MILLISECOND));
			mStartTime = cal.getTime();
			cal.add(Calendar.HOUR_OF_DAY, 1);
			mEndTime = cal.getTime();
		}

        // A missing end, or one before the start, becomes start plus one hour; otherwise the
        // passed end is used, truncated to the minute. When only an end was passed, stime is still
        // -1, so that end is kept.
        if (etime < stime || etime == -1) {
            mEndTime = new Date(mStartTime.getTime() + 60 * 60 * 1000);
        } else {
            etime = etime - etime % (60000L);
            mEndTime = new Date(etime);
        }
        // Passing null (from the all-day toggle) also resets the user times that the repeat paths
        // use.
        mUserStartTime = mStartTime;
        mUserEndTime = mEndTime;
	}

	private void hideUIForNonOrganizer() {
	}

	/**
	 * Only ever hides the repeat row, never shows it. The row is hidden when the provider lacks
	 * recurrence support, or when a single occurrence is edited rather than the series, that is,
	 * when the event has a RecurrenceParent or IsRecurrence is set.
	 */
	private void updateRecurrenceButton() {

		BaseServiceProvider bsp = BaseServiceProvider
								.getServiceProviderForAccount(
										getActivity(),
										"Exchange Mail");

		if (!bsp.supportsRecurrence()||(!bEditSeries && (mEvent!= null &&(!StoopidHelpers.isNullOrEmpty(mEvent.RecurrenceParent))))
				|| (!bEditSeries && mEvent != null && mEvent.IsRecurrence)) {

		    mMainView.findViewById(R.id.repeatContainer).setVisibility(View.GONE);
		    mMainView.findViewById(R.id.repeatSeparator).setVisibility(View.GONE);
		}
	}

	/**
	 * Shows mResAddresses as chips; an empty list leaves the field untouched.
	 */
	private void updateResList() {
		HashSet<RecipientEntry> resourcesList = receipientsSet(mResAddresses);
		if(resourcesList != null && resourcesList.size() > 0)
		{
			mResourcesEditTextView.measure(0, 0);
			mResourcesEditTextView.setChosenRecipients(resourcesList);
		}

	}

	/**
	 * Closes any open action sheet, then opens the dialog for the given id. Each picker is seeded
	 * from the current working time, and its reference is stored for onConfigurationChanged.
	 */
	protected void showDialog(final int id) {
		
		 if (isActionSheetVisible()) {
	            dismissActionSheet();
	     }
		 Calendar cal = Calendar.getInstance();
		 switch (id) {
			 case START_DATE_DIALOG_ID:					
					cal.setTime(mStartTime);
					SYMLocalizedDatePickerDialogFragment dialog = new SYMLocalizedDatePickerDialogFragment();
					dialog.setData(mStartDateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
					dialog.show(getActivity().getFragmentManager(), "");
					startDateDialog = dialog;
					break;	
			    case END_DATE_DIALOG_ID:
				 
			    cal.setTime(mEndTime);
				dialog = new SYMLocalizedDatePickerDialogFragment();
				dialog.setData(mEndDateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
				dialog.show(getActivity().getFragmentManager(), "");
				endDateDialog = dialog;
					break;
			    case START_TIME_DIALOG_ID:
					cal.setTime(mStartTime);
					SYMLocalizedTimePickerDialogFragment tdialog = new SYMLocalizedTimePickerDialogFragment();
					tdialog.setData(mStartTimeSetListener, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), MainApp.Instance.is24HourFormat());
					tdialog.show(getActivity().getFragmentManager(), "");
					startTimeDialog = tdialog;
					break;	
			    case END_TIME_DIALOG_ID:
				 
				 cal.setTime(mEndTime);
				tdialog = new SYMLocalizedTimePickerDialogFragment();
				tdialog.setData(mEndTimeSetListener, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), MainApp.Instance.is24HourFormat());
				tdialog.show(getActivity().getFragmentManager(), "");
				endTimeDialog = tdialog;
					break;	

			   case DLG_SET_RECURRENCE: {
				   // On confirmation the event gets the user's start and end, the repeat dialog
				   // writes its recurrence into it, and the working times are then taken from the
				   // event as the dialog left it.
				   SYMCustomDialogFragment.SYMOnActionListener customReminderActionListener = new SYMCustomDialogFragment.SYMOnActionListener() {
						
						@Override
						public void onConfirmed(Object dialog) {
							if (dialog instanceof SYMEventRepeatDialog) {
								com.fennolix.data.appobjects.Event evt = mEvent != null ? mEvent : mRecurrenceData;
								evt.StartDateTime = mUserStartTime;
								evt.EndDateTime = mUserEndTime;
								if (evt != null) {
									((SYMEventRepeatDialog) dialog).updateRecurrenceInfo(evt);
									mStartTime = evt.StartDateTime;
									mEndTime = evt.EndDateTime;
									// A confirmed recurrence may hide the repeat row and changes
									// the shown times. When the result is not recurring, the
									// spinner returns to position 0, which is the value 0 in
									// mRecurrencValues.
									updateRecurrenceButton();
									updateTimes();
									if(!evt.IsRecurrence)
										mSpinnerRepeat.setSelection(0);
								}
							}						
			}
						
						@Override
						public void onCancelled(Object dialog) {
							
						}
					};

					// Uses the loaded event, or else the pending recurrence holder, creating that
					// holder on first use so that a new event can carry repeat settings into
					// saveEventBG.
					com.fennolix.data.appobjects.Event evt = mEvent != null ? mEvent : mRecurrenceData;
					if (evt == null) {
						mRecurrenceData = new com.fennolix.data.appobjects.Event();
						evt = mRecurrenceData;
					}
					SYMEventRepeatDialog customReminderDlg = new SYMEventRepeatDialog();
					customReminderDlg.setData(getString(R.string.repeats), evt, false, customReminderActionListener);
					customReminderDlg.show(getActivity().getFragmentManager(), "custom repeat");
				   }
					break;
			   case RECURRENCE_END_DATE_DIALOG_ID:
				 // Seeded from the static mRecurenceDialog; the chosen date goes to that dialog's
				 // until-date listener, not to this fragment.
				 cal.setTime(mRecurenceDialog.mRecurrenceUntil);
				 dialog = new SYMLocalizedDatePickerDialogFragment();
				dialog.setData(mRecurenceDialog.mRecurUntilDateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
				dialog.show(getActivity().getFragmentManager(), "");
				break;

			case DLG_ERROR_SAVE_EVENT :
				SYMCustomDialogFragment
					.showMessage((SYMBaseHostActivity) getActivity(), null,
								 getString(R.string.cannot_save_event_without_a_title_));
				break;

			// Custom reminder. Confirming stores the chosen minutes and cancelling keeps them.
			// Both then re-sync the spinner with isUpdated true, so that the selection comes from
			// nReminderMins and not from the event's ReminderAt.
			case 17: {
				
				
				SYMCustomDialogFragment.SYMOnActionListener customReminderActionListener1 = new SYMCustomDialogFragment.SYMOnActionListener() {
					
					@Override
					public void onConfirmed(Object dialog) {
						if(dialog instanceof SYMCustomReminderDialog)	{
							long remindervalue = ((SYMCustomReminderDialog)dialog).reminder;
							nReminderMins = remindervalue;
							setReminderSpinnerSelection(true);
						}
					}
					
					@Override
					public void onCancelled(Object dialog) {
						setReminderSpinnerSelection(true);
					}
				};
				SYMCustomReminderDialog customReminderDlg = new SYMCustomReminderDialog();
				customReminderDlg.setData(getString(R.string.remind), nReminderMins, false, customReminderActionListener1);
				customReminderDlg.show(getActivity().getFragmentManager(), "custom reminder");
				}
			break;				
			// Discard confirmation: "yes" reports RESULT_CANCELED to the host activity and closes
			// the screen without saving.
			case 29:{
				SYMCustomDialogFragment.SYMOnActionListener callBack = new SYMCustomDialogFragment.SYMOnActionListener() {
					
					@Override
					public void onCancelled(Object dialog) {
						
					}

					@Override
					public void onConfirmed(Object dialog) {
						getActivity().setResult(Activity.RESULT_CANCELED);
						finish();
					}
				};
				SYMAlertConfirmationDialog confirmationDialog = new SYMAlertConfirmationDialog();
				confirmationDialog.setData(getString(R.string.discard_), 
						   				   getString(R.string.are_you_sure_you_want_to_abandon_your_changes_), 
						   				   getString(R.string.no), 
						   				   getString(R.string.yes), 
						   				   true, 
						   				   callBack);
				confirmationDialog.show(getActivity().getFragmentManager(),"cancel confirmaiton dilaog");
		
				} 
			break;
		 }
	    }
		
	@Override
	public void onPause()
	{
		super.onPause();
		// Runs after the base pause, so contact cursors do not stay open while the screen is in
		// the background.
		clearCursors();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing first keeps entries added by the base class or the host out of this menu.
		menu.clear();
		inflater.inflate(R.menu.editevent, menu);
		BaseServiceProvider bsp = BaseServiceProvider
				.getServiceProviderForAccount(
						getActivity(),
						"Exchange Mail");
		MenuItem hide;
		// Categorizing is disabled, but left visible, when the provider lacks category support or
		// a new time is being proposed.
		if(!bsp.supportsCategories() || bProposing){
			hide = menu.findItem(R.id.mnuCategorize);
			hide.setEnabled(false);
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Always reports the item as handled, even when neither the base class nor any branch here
		// acted on it.
		if(!super.onOptionsItemSelected(item))
		{
			if(item.getItemId() == R.id.mnuSaveEvent){
				// saveEvent returns true only after a proposal, so this finish only follows a
				// proposal; the background save closes the screen by itself.
				if(validateEventInputData() && saveEvent())
					finish();
			}else if (item.getItemId() == R.id.mnuDiscardEvent) {
				cancelAfterConfirm();
			}else if (item.getItemId() == R.id.mnuAvailability) {
				showAvailability();
			}else if (item.getItemId() == R.id.mnuCategorize) {
				Categorizer catz = new Categorizer();
				// The Categorizer receives mCurrentCats itself, so any picks it makes reach the
				// event through that builder.
				catz.pickCategories(mCurrentCats, (BaseActivity) getActivity());
			}
		}		
		return true;
	}
	@Override
	public boolean onHomeButtonClicked() {
		return onBackPressed();
	}	
	
	public void dismissActionSheet() {
	
           hideActionSheet();
	}
	
	/**
	 * A true result means the back press was consumed. Typed text triggers the discard dialog
	 * before an open action sheet is considered, and only when neither applies does the drawer
	 * unlock and a refresh broadcast go out before returning false.
	 */
	@Override
	public boolean onBackPressed() {
	 boolean result = false;
	 if (getActivity() == null) {
        return result;
    } else if (pendingChangesExist()) {
    	showErrorDialog(DIALOG_IDS.SAVE_CONFIRMATION);
        result = true;
    } else if (isActionSheetVisible()) {
        dismissActionSheet();
        result = true;
    } else {
    	((SYMBaseHostActivity)getActivity()).unlockMainNavDrawer();
		getActivity().sendBroadcast(new Intent(INTENT_FILTER_REFRESHVIEW));
    	}
	 	return result;
	}	

	private void showAvailability() {

		// The chip fields are read into the address lists first, so the availability query
		// includes attendees added since the last save attempt.
		fillRecipients();
		String emls = getEmailIDsForAvailability();

		SYMCalendarAvailabilityFragment editFragment = new SYMCalendarAvailabilityFragment();
		
		Bundle argument = new Bundle();
		argument.putString("windroid.extra.FREEBUSY_EMAILS", emls);
		try {
			// The free/busy window starts at the value getMorningTime returns for the start. If
			// that call throws, none of the three times are added to the arguments.
			long morningOnStart = StoopidHelpers
					.getMorningTime(mStartTime.getTime());
			argument.putLong("windroid.extra.FREEBUSY_START_TIME", morningOnStart);
            argument.putLong("windroid.extra.START_TIME", mStartTime.getTime());
            argument.putLong("windroid.extra.END_TIME", mEndTime.getTime());

		} catch (Exception ex) {

		}
		editFragment.setArguments(argument);
		editFragment.setParentFragment(this);
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		((SYMCalendarViewActivity) getActivity()).addToBackStack(editFragment);
		transaction.add(R.id.mainPane,editFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	
	}
			

	/**
	 * Returns true only for a proposal. The background save finishes the screen itself when it
	 * succeeds. Checking the title for null never catches a blank title, which
	 * validateEventInputData handles.
	 */
	private boolean saveEvent() {
		// The background branch hands off to SaveInBG, whose onPreExecute shows a progress dialog
		// on the activity set in EditEvent.
		boolean z = false;
		
		String txtTitle = mEditTextSubject.getText().toString();
		if (txtTitle == null  ) {
			showDialog(DLG_ERROR_SAVE_EVENT);
		} else if (bProposing) {
			proposeEvent();
			z = true;
		} else {
			SaveInBG bg = new SaveInBG();
			bg.EditEvent = this.getActivity();
			bg.execute();
		}
		return z;
	}
	
	/**
	 * Runs the database save off the UI thread behind a progress dialog, then closes the screen
	 * if the save succeeded; a failed save leaves the screen open with the user's entries.
	 */
	class SaveInBG extends AsyncTask<String, Integer,  Integer>
	{
		/**
		 * The progress dialog is created in onPreExecute and dismissed in onPostExecute, so
		 * EditEvent must be set before execute.
		 */
		ProgressDialog fetchProgress = null;
		public Context EditEvent = null;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			 fetchProgress = ProgressDialog.show(EditEvent, getString(R.string.please_wait),
					 							getString(R.string.processing_), true);
		}

		@Override
		protected Integer doInBackground(String... params) {
			// The database cleanup runs whether or not the save worked; the result is 1 on success
			// and 0 on failure.
			int saved = saveEventBG() ? 1 : 0;
			BaseServiceProvider.cleanupDatabases();
			return saved;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			fetchProgress.dismiss();
			if (result == 1)
				finish();
		}
	}

	/**
	 * Builds the event to store from the loaded event or a new one, applies the form values, and
	 * saves it through the provider; on success it returns the event's key values to the host and
	 * queues cancellations. Returns the provider's result.
	 */
	private boolean saveEventBG() {
		boolean rv = false;
		int Operation;
		SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
		// Editing, not copying: the stored event keeps its old id in OriginalEventID and gets a
		// new 32-character id, which is a UUID with its dashes removed.
		if (mEvent != null && !bMakeCopy) {
			Operation = 2;
			mEvent.OriginalEventID = mEvent.EventID;
			// For an occurrence with a RecurrenceParent, an unset exception time (getTime() below
			// 1, that is, at or before the epoch) becomes the occurrence's current start or end.
			if (mEvent.ExceptionStartTime.getTime() < 1 && mEvent.RecurrenceParent != null) {
				mEvent.ExceptionStartTime = mEvent.StartDateTime;
			}
			if (mEvent.ExceptionEndTime.getTime() < 1 && mEvent.RecurrenceParent != null) {
				mEvent.ExceptionEndTime = mEvent.EndDateTime;
			}
			
			mEvent.EventChangeKey = mEvent.EventChangeKey;
			mEvent.OriginalEventChangeKey = mEvent.EventChangeKey;
			mEvent.EventID = UUID.randomUUID().toString().replace("-", "");
			// A single occurrence saved without series mode is tied to its series through
			// ParentIDIfException, taken from RecurrenceParent or, for a recurring event, from its
			// old id.
			if (!bEditSeries && !StoopidHelpers.isNullOrEmpty(mEvent.RecurrenceParent)&&StoopidHelpers.isNullOrEmpty(mEvent.ParentIDIfException)) {
				mEvent.ParentIDIfException = mEvent.RecurrenceParent;
			}
			if (!bEditSeries && mEvent.IsRecurrence&&!StoopidHelpers.isNullOrEmpty(mEvent.OriginalEventID)) {

					mEvent.ParentIDIfException = mEvent.OriginalEventID; 
			}
		} else {
			// A new event or a copy. Pending repeat settings, including a calendar-file event
			// moved there in onResume, become the event; a copy keeps the loaded mEvent and is
			// saved as a new one.
			if (mRecurrenceData != null) {
				mEvent = mRecurrenceData;
				mRecurrenceData = null;
			} else if (mEvent == null) {
				mEvent = new com.fennolix.data.appobjects.Event();
			}

			Operation = 1;
			mEvent._id = -1;
			// The zone name comes from the device's default zone. The bias and transition fields
			// are copied from a TimeZoneInfo rebuilt from its own base64 form.
			mEvent.MeetingTimezoneName = TimeZoneInfo.getZoneName(TimeZone
					.getDefault().getID());
			TimeZoneInfo tzi = new TimeZoneInfo();
			String s = tzi.getBase64String();
			tzi = TimeZoneInfo.fromBase64String(s);
			mEvent.TZBias = (int) tzi.Bias;
			mEvent.TZBiasDST = (int) tzi.DaylightBias;
			mEvent.TZBiasStd = (int) tzi.StandardBias;

			mEvent.TZDSTStart = tzi.DaylightDate;
			mEvent.TZStdStart = tzi.StandardDate;
			mEvent.EventID = UUID.randomUUID().toString().replace("-", "");
			// UID is set equal to the newly generated EventID.
			mEvent.UID = mEvent.EventID;
			mEvent.IsOrganizer = !biCal;
			mEvent.MeetingStatus = (biCal ? "3" : "1");

			try {
				// A copy keeps the FolderID of the event it came from. Any failure while looking
				// up the folder is ignored and leaves the folder unset.
				if(!bMakeCopy){
					RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getActivity());
					FolderID = rts.CurrentEventFolder;	
					if (StoopidHelpers.isNullOrEmpty(FolderID)) {
						Folder fld = Folder.getCalendarFolder(db);
						FolderID = fld.FolderID;	
					}
					mEvent.FolderID = FolderID;	
				}
			} catch (Exception ex) {

			}
		}
		
		// Operation is 2 for an edit and 1 for a new event or a copy.
		mEvent.Operation = Operation;
		mEvent.Direction = 2;
		mEvent.Status = 2;

		// The all-day tag is always a Boolean, because initializeUI sets it to false through
		// setAllDayCheckboxStatus.
		Boolean selected = (Boolean) mAllDayCheckbox.getTag();
		mEvent.IsAllDay = selected;
		mEvent.Subject = mEditTextSubject.getText().toString();
		mEvent.Location = mEditTextLocation.getText().toString();
		mEvent.Body = mEditTextNotes.getText().toString();
		
		// These strings come from the address lists, so fillRecipients (run by
		// validateEventInputData) must have run first.
		mEvent.Attendees = getAttendees();
		mEvent.Optionals = getOptionals();
		mEvent.Resources = getResourcesList();
		
		mEvent.StartDateTime = mStartTime;
		mEvent.EndDateTime = mEndTime;
		mEvent.IsUTC = true;
		mEvent.CatIDs = mCurrentCats.toString();
		EmailCache.extractAndAdd(mEvent.Attendees);
		EmailCache.extractAndAdd(mEvent.Optionals);
		EmailCache.extractAndAdd(mEvent.Resources);
		// All-day events are stored from the getMorningTime of the start to the getMorningTime of
		// the end plus 86,400,000 ms (one day). An event on a single day therefore ends at the
		// morning of the next day. On load, onActivityCreated subtracts 1 ms so that the end maps
		// back to the last day.
		if (mEvent.IsAllDay) {
			mEvent.StartDateTime = new Date(StoopidHelpers.getMorningTime(mStartTime.getTime()));
			mEvent.EndDateTime = new Date(StoopidHelpers.getMorningTime(mEndTime.getTime()) + 86400000L);
		}
		
		CallLogger.Log("Saving event with :"+mStartTime.toLocaleString()+" - "+mEndTime.toLocaleString());
		// With a reminder set, ReminderAt is the stored start minus the lead time; for example, 15
		// minutes before 10:00 gives 9:45. For all-day events this is counted from the morning
		// value.
		mEvent.ReminderType = (nReminderMins != -1) ? 1 : 2;
		mEvent.ReminderStatus = (nReminderMins != -1) ? Event.REMINDER_PENDING : Event.REMINDER_NONE;
		if (nReminderMins != -1) {
			mEvent.ReminderAt = new Date(mEvent.StartDateTime.getTime()
					- (nReminderMins * 60L * 1000L));
			mEvent.ReminderMinutes = (int)nReminderMins;
		} else {
			mEvent.ReminderMinutes = 0;
		}

		mEvent.Privacy = nPrivacy;
		mEvent.FBStatus = nFBStatus;
		try {
		BaseServiceProvider bsp = BaseServiceProvider
				.getServiceProviderForAccount(
						getActivity(),
						"Exchange Mail");

		
		rv = bsp.SaveEvent("Exchange Mail", mEvent, true, bEditSeries, 10, null);
		if (rv) {
			// The result extras go on the activity's own intent: the global id, subject, body and
			// times, with 0 for a missing time.
			Intent data = getActivity().getIntent();
			data.putExtra("windroid.extra.EVENT_GUID", Event.getVCalGlobalID(mEvent.EventID));
			data.putExtra("android.intent.extra.SUBJECT", mEvent.Subject);
			data.putExtra("android.intent.extra.TEXT", mEvent.Body);
			data.putExtra("windroid.extra.START_TIME", mEvent.StartDateTime != null ? mEvent.StartDateTime.getTime():0L);
			data.putExtra("windroid.extra.END_TIME", mEvent.EndDateTime != null ? mEvent.EndDateTime.getTime():0L);
			getActivity().setResult(Activity.RESULT_OK, data);
			
			// Check if there are any which were available but not any more
				sendCancellations();

			// Runs only after a successful save.
			StartupReceiver.startRefreshing(getActivity(), null, true, false, false);
		}

	} catch (Throwable t) {
		throw t;
	}

	return rv;
	}

	/**
	 * Compares the addresses captured in onResume with the current ones, case-insensitively by
	 * email. Each one no longer present gets a cancellation for a copy of the event. For example,
	 * originals a@x and b@x against a current A@x leaves only b@x to cancel.
	 */
	private void sendCancellations() {
		ArrayList<Addressee> orgs = new ArrayList<Addressee>();
		orgs.addAll(mOriginalToAddresses);
		orgs.addAll(mOriginalCCAddresses);
		orgs.addAll(mOriginalResAddresses);
		ArrayList<Addressee> news = new ArrayList<Addressee>();
		news.addAll(mToAddresses);
		news.addAll(mCCAddresses);
		news.addAll(mResAddresses);
		ArrayList<Addressee> dels = new ArrayList<Addressee>();
		for (Addressee org : orgs) {
			boolean bDel = true;
			for (Addressee newone : news) {
				if (org.Email.equalsIgnoreCase(newone.Email)) {
					bDel = false;
					break;
				}
			}
			if (bDel) {
				dels.add(org);
			}
		}
		if (dels.size() > 0) {
			// The clone carries only the removed addresses as attendees, so the queued message
			// reaches only them. The message is built by ASResponseSync and then stored in the app
			// database.
			Event evt = mEvent.clone();
			evt.Attendees = getAsString(dels);
		
			String Response = "\n\n" + MainApp.Instance.getString(R.string.canceled_) + "\n"
			+ Event.getWidgetTimingString(mEvent.IsAllDay, mEvent.StartDateTime, mEvent.EndDateTime);

			MailMessage msg = ASResponseSync.enqueueRequest (evt, true, 0, Response, BaseServiceProvider.getAppDatabase());
			msg.save(BaseServiceProvider.getAppDatabase(), null);
		}
	}

	/**
	 * Changes the loaded event's start, end, subject and body in memory, then hands a proposal
	 * attachment built from the original times to the mail screen. The screen stays open; the menu
	 * path closes it afterwards.
	 */
	private void proposeEvent() {
		mEvent.StartDateTime = mStartTime;
		mEvent.EndDateTime = mEndTime;
		mEvent.Subject = mEditTextSubject.getText().toString();
		mEvent.Body = "\n\n" + MainApp.Instance.getString(R.string.new_time_proposed_) + "\n"
				+ Event.getWidgetTimingString(mEvent.IsAllDay,
						mEvent.StartDateTime, mEvent.EndDateTime);

		String proposedAttachment = mEvent.generateProposal(mProposalStartTime,
				mProposalEndTime);
		
		Intent data = new Intent();
		data.setAction("windroid.SEND_MAIL");
		data.putExtra("windroid.extra.ICALATTACHMENT_PROP", proposedAttachment);
		// The proposal goes to the event's organizers.
		data.putExtra("windroid.extra.TO_ADDRESS", mEvent.Organizers);
		data.putExtra("windroid.extra.SUBJECT", mEditTextSubject.getText()
				.toString());
		data.putExtra("windroid.extra.BODY", mEvent.Body);

		startActivity(data);
	}



	private String getResourcesList() {
		return getAsString(mResAddresses);
	}
	private String getOptionals() {
		return getAsString(mCCAddresses);
	}

	private String getAttendees() {
		return getAsString(mToAddresses);
	}
	
	/**
	 * Joins the formatted addresses with ";" and no trailing separator; for example, two entries
	 * give "A;B". A null or empty list gives "".
	 */
	private String getAsString(ArrayList<Addressee>addr){
		String atts = "";
		if (addr != null) {
			for (int i = 0; i < addr.size(); i++) {
				Addressee ads = addr.get(i);
				if (atts.length() > 0)
					atts += ";";
				atts += ads.getFormattedAddress();
			}
		}
		return atts;
	}

	/**
	 * Lists the account's own address first, then the valid To, optional and resource emails, each
	 * added once. Duplicates are found with exact-case keys, so addresses that differ only in case
	 * are both kept. For example, own me@x, To [me@x, a@x] and optional [a@x] give "me@x;a@x".
	 */
	private String getEmailIDsForAvailability() {

		String atts = "";
		Hashtable<String, String> emlmap = new Hashtable<String, String>();
		
		if (Addressee.IsValidEmail(((BaseActivity) getActivity())
				.mAccountParams.EmailAddress)) {
			atts += ((BaseActivity) getActivity()).mAccountParams.EmailAddress;
			emlmap.put(
					((BaseActivity) getActivity()).mAccountParams.EmailAddress,
					((BaseActivity) getActivity()).mAccountParams.EmailAddress);
		}
		for (int i = 0; mToAddresses != null && i < mToAddresses.size(); i++) {
			Addressee ads = mToAddresses.get(i);
			if (Addressee.IsValidEmail(ads.Email)) {
				if (!emlmap.containsKey(ads.Email)) {
					if (atts.length() > 0)
						atts += ";";
					atts += ads.Email;
					emlmap.put(ads.Email, ads.Email);
				}
			}
		}
		for (int i = 0; mCCAddresses != null && i < mCCAddresses.size(); i++) {
			Addressee ads = mCCAddresses.get(i);
			if (Addressee.IsValidEmail(ads.Email)) {
				if (!emlmap.containsKey(ads.Email)) {
					if (atts.length() > 0)
						atts += ";";
					atts += ads.Email;
					emlmap.put(ads.Email, ads.Email);
				}
			}
		}
		for (int i = 0; mResAddresses != null && i < mResAddresses.size(); i++) {
			Addressee ads = mResAddresses.get(i);
			if (Addressee.IsValidEmail(ads.Email)) {
				if (!emlmap.containsKey(ads.Email)) {
					if (atts.length() > 0)
						atts += ";";
					atts += ads.Email;
					emlmap.put(ads.Email, ads.Email);
				}
			}
		}

		return atts;
	}

	/**
	 * Shows the discard confirmation (id 29), which closes the screen only on "yes".
	 */
	private void cancelAfterConfirm() {
		showDialog(29);
	}

	/**
	 * Shows mCCAddresses as chips in the optional field; an empty list leaves the field untouched.
	 */
	protected void updateCCList() {
		HashSet<RecipientEntry> optionalAttendeeSet = receipientsSet(mCCAddresses);
		if(optionalAttendeeSet != null && optionalAttendeeSet.size() > 0)
		{
			mOptionalAttendeesEditTextView.measure(0, 0);
			mOptionalAttendeesEditTextView.setChosenRecipients(optionalAttendeeSet);
		}
	}
		

	/**
	 * Builds one generated chip entry per non-null addressee, keeping the Addressee on the entry
	 * so that fillRecipients can recover it. The list itself must not be null.
	 */
	protected HashSet<RecipientEntry> receipientsSet(ArrayList<Addressee> addresses)
	{
		HashSet<RecipientEntry> recipientEntrySet = new HashSet<RecipientEntry>();
		for(int i = 0; i < addresses.size() ; i++)
		{
			Addressee addressee = addresses.get(i);
			if (addressee != null) {
			 
				RecipientEntry entry	 = RecipientEntry.constructGeneratedEntry(addressee.Name, addressee.Email, true,addressee);
				recipientEntrySet.add(entry);
			}
		}
		return recipientEntrySet;
	}
	/**
	 * Shows mToAddresses as chips in the required field; an empty list leaves the field untouched.
	 */
	protected void updateToList() {
		HashSet<RecipientEntry> requiredAttendeesSet = receipientsSet(mToAddresses);
		if(requiredAttendeesSet != null && requiredAttendeesSet.size() > 0)
		{
			mRequiredAttendeesEditTextView.measure(0, 0);
			mRequiredAttendeesEditTextView.setChosenRecipients(requiredAttendeesSet);
		}
		
		
	}

	/**
	 * Accepts times only for RESULT_OK, and only when both are positive. It also stores them as
	 * forced times, because the next onResume would otherwise keep the older ones.
	 */
	public void onResult(int resCode, Intent data) {
		if(resCode == Activity.RESULT_OK) {
			long st = data.getLongExtra("windroid.extra.START_TIME", 0L);
			long end = data.getLongExtra("windroid.extra.END_TIME", 0L);

            if (st > 0 && end > 0) {
                mStartTime = new Date(st);
                mEndTime = new Date(end);
                updateTimes();
				mUserStartTime = mStartTime;
				mUserEndTime = mEndTime;
				mForceStart = mStartTime;
				mForceEnd = mEndTime;
			}

		}

	}
	
	  /**
	   * Pops this fragment when it sits on the back stack; if nothing was popped, the whole
	   * activity is finished.
	   */
	  private void finish() {
		  
		  boolean popStatus  = getActivity().getSupportFragmentManager().popBackStackImmediate();
		  if(!popStatus){
			  getActivity().finish();
		  }
		  
	  }
	  
	  /**
	   * A tap while the action sheet is showing only hides it. Otherwise the keyboard closes, and
	   * the drawable tag set in onCreateView selects the action.
	   */
	  @Override
	  protected void onHeaderButtonsClick(View v)
		 {
			 if (v!=null) 
			 {
				 if (isActionSheetVisible()) 
				 {
					 hideActionSheet();
				 }
				 else 
				 {
					 hideKeyBoard();
					 Object tag = v.getTag();
					 if (tag instanceof Integer) 
					 {
						 int tagId = (Integer)tag;
						 switch (tagId)
						 {
						 case R.drawable.icon_action:
							 showActionSheet();
								break;
						case R.drawable.appb_save:
								// A save from the toolbar runs validation first, as the menu
								// save path does.
								if(validateEventInputData())
							    {
							 		// The return value is not used here; a proposal therefore
							 		// leaves the screen open, while the background save closes it
							 		// on success.
							 		saveEvent();
							    }
								break;
						 }
					 }
				 }
			}
		 }
	
	/**
	 * Runs after onCreateView has bound the views. It picks one of three sources: a calendar file
	 * in the intent data, prefill extras, or a stored event looked up by id or global id. After
	 * that, the static proposal event, the account capabilities, and finally the form fields and
	 * titles are applied.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
			populateActionSheetItems();

			Bundle arguments = getArguments();
			if (arguments != null) {
				bProposing = arguments.getBoolean("windroid.extra.PROPOSAL_MODE", false);
				bEditSeries = arguments.getBoolean("windroid.extra.EDIT_SERIES", false);
				bMakeCopy = arguments.getBoolean("windroid.extra.COPY_ITEM", false);

				long iitem = arguments.getLong("windroid.extra.ITEM_ID", -1);
				String evtGID = arguments.getString("windroid.extra.EVENT_GUID");
				evtGID = Event.convertGuidToUID(evtGID);

				// With neither an item id nor a global id, the event comes from the intent data
				// path or is prefilled from extras. An unparsable calendar file closes the screen
				// and returns early.
				if (iitem == -1 && StoopidHelpers.isNullOrEmpty(evtGID)) {
					if(getIntentData() != null && getIntentData().getPath() != null)
					{
						Intent intent = new Intent();
						intent.setData(getIntentData());
						mEvent = BaseContentFile.parseCalendarData(intent);
						if(mEvent == null){
							finish();
							return;
						}
						biCal = true;
					}
					else
					{
						String ssubject = arguments.getString("android.intent.extra.SUBJECT");
						if(!StoopidHelpers.isNullOrEmpty(ssubject)){
							mEditTextSubject.setText(ssubject);
						}

						String stext = arguments.getString("android.intent.extra.TEXT");
						if(!StoopidHelpers.isNullOrEmpty(stext))
							mEditTextNotes.setText(MailMessage.StripXML(stext));
						
						stext = arguments.getString("windroid.extra.EVENT_LOCATION");
						if(!StoopidHelpers.isNullOrEmpty(stext))
							mEditTextLocation.setText(MailMessage.StripXML(stext));
						
						String sattendees = arguments.getString("windroid.extra.ATTENDEES");
						if(!StoopidHelpers.isNullOrEmpty(sattendees))
						{
							ArrayList<Addressee> ads = Addressee.ParseAddresses(sattendees);
							if (ads != null){
								mToAddresses.addAll(ads);
								updateToList();
							}
						}

						sattendees = arguments.getString("windroid.extra.OPTIONALS");
						if(!StoopidHelpers.isNullOrEmpty(sattendees))
						{
							ArrayList<Addressee> ads = Addressee.ParseAddresses(sattendees);
							if (ads != null){
								mCCAddresses.addAll(ads);
								updateCCList();
							}
						}
					}
				} else {

					SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), true);
						if (iitem != -1)
							mEvent = com.fennolix.data.appobjects.Event.getEventForID(db, iitem);
						else
							mEvent = com.fennolix.data.appobjects.Event.getEventForGUID(db, evtGID);

						// In series mode, an occurrence is swapped for the event named by its
						// RecurrenceParent, unless it is already that event.
						if (bEditSeries && mEvent != null &&
								!StoopidHelpers.isNullOrEmpty(mEvent.RecurrenceParent) &&
								!mEvent.RecurrenceParent.equalsIgnoreCase(mEvent.EventID)) {

							mEvent = com.fennolix.data.appobjects.Event.getEventForID(db, mEvent.RecurrenceParent);
						}

						if (mEvent == null) {

							// When the event is missing, result code 103 is reported and the
							// screen closes.
							getActivity().setResult(103);

							finish();

							return;
						}

						if (bProposing) {
							mProposalStartTime = new Date(mEvent.StartDateTime.getTime());
							mProposalEndTime = new Date(mEvent.EndDateTime.getTime());
						}
				}
				// Runs for every argument bundle; when an event was loaded, its own times replace
				// these further down.
				initializeDefaultStartEndTime(arguments);
			}
			// A proposal handed in through setProposalEvent overrides whatever the arguments
			// loaded.
			if (mProposalEvent != null) {
				mEvent = mProposalEvent;
				bProposing = true;
				mProposalEvent = null;
				mProposalStartTime = new Date(mEvent.StartDateTime.getTime());
				mProposalEndTime = new Date(mEvent.EndDateTime.getTime());
			}


			BaseServiceProvider bsp = BaseServiceProvider
					.getServiceProviderForAccount(
							getActivity(),
							"Exchange Mail");
			if (bsp != null && bsp.supportsInvites()) {
			}

			// Decides in setResources whether resources are shown or their row is hidden.
			bShowRes = bsp.mAccountParams.getEnableResources();

			setButtonHandlers();
			updateRecurrenceButton();
			
			if (mEvent != null) {
				
				mEditTextSubject.setText(mEvent.Subject != null?mEvent.Subject:"");
				mEditTextLocation.setText(mEvent.Location != null ? mEvent.Location:"");
				mEditTextNotes.setText(mEvent.Body != null ? mEvent.Body.trim():"");
				
				mStartTime = mEvent.StartDateTime;
				mEndTime = mEvent.EndDateTime;
				mUserStartTime = mStartTime;
				mUserEndTime = mEndTime;

				nPrivacy = mEvent.Privacy;
				nFBStatus = mEvent.FBStatus;
				
				if (mEvent.CatIDs != null)
					mCurrentCats = new StringBuilder(mEvent.CatIDs);

				// The stored all-day end is the next day's morning. Stepping back 1 ms puts it on
				// the last day, and the save later adds the day back.
				if (mEvent.IsAllDay&&mEndTime.getTime()>mStartTime.getTime()) {
					mEndTime.setTime(mEndTime.getTime() - 1);
				}

				// In proposal mode the organizers become the recipients and the subject is
				// prefixed with the new-time text. Otherwise the stored attendees and optionals
				// fill the chip fields. Resources are loaded in onResume.
				if (bProposing) {
					ArrayList<Addressee> ads = Addressee.ParseAddresses(mEvent.Organizers);
					if (ads != null) {
						mToAddresses.addAll(ads);
						updateToList();
					}
					mEditTextSubject.setText(MainApp.Instance.getString(R.string.new_time_proposed_) + " " + 
											 (mEvent.Subject!=null ? mEvent.Subject : ""));
				}
				else {
					ArrayList<Addressee> ads = Addressee.ParseAddresses(mEvent
							.Attendees);
					if (ads != null) {
						mToAddresses.addAll(ads);
						updateToList();
					}
					ads = Addressee.ParseAddresses(mEvent
							.Optionals);
					if (ads != null) {
						mCCAddresses.addAll(ads);
						updateCCList();
					}
				}


				setAllDayCheckboxStatus(mEvent.IsAllDay);
				if (!mEvent.IsOrganizer) {
					hideUIForNonOrganizer();
				}
				setHeaderTitle(getResources().getString(R.string.edit_event));
			} else {
				// A new event takes privacy, show-as and reminder defaults from the runtime
				// settings. A reminder index outside ReminderMins is ignored and leaves -1,
				// meaning no reminder.
				RuntimeSettings rts = RuntimeSettings
						.loadRuntimeSettingsIfNotLoaded(getActivity());
				if (rts != null) {
					nPrivacy = rts.CalendarDefPrivacy;
					nFBStatus = rts.CalendarDefStatus;
					try{
					nReminderMins = ReminderMins[rts.CalendarDefReminder];
					} catch (Exception ex) {

					}
					
				}
				setHeaderTitle(getResources().getString(R.string.new_event));
			}	
			
			super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Each entry's drawable id is the tag that onActionItemClick switches on.
	 */
	private void populateActionSheetItems() {
		ArrayList<SYMActionSheetItem> items = new ArrayList<>();
		
		items.add(new SYMActionSheetItem(R.drawable.action_show_as, getString(R.string.show_as)));
		items.add(new SYMActionSheetItem(R.drawable.action_privacy, getString(R.string.privacy)));
		items.add(new SYMActionSheetItem(R.drawable.actionb_category, getString(R.string.category)));
		
		populateActionSheetData(items);
		
	}
	
	@Override
	public void onActionItemClick(SYMActionSheetItem item) {
		hideKeyBoard();
		 
		 switch (item.getTag())
		 {
		 	case R.drawable.action_availability:
		 			showAvailability();
			 		break;
		 	case R.drawable.action_privacy:
		 			showPrivacyDialog();
			 		break;
		 	case R.drawable.action_show_as:
		 			showasDialog();
			 		break;
		 	case R.drawable.actionb_category:
		 			categoryDialog();
			 		break;
		 }
		 
		Log.d("Action item clicked", "Tag = "+item.getTag());
		hideActionSheet();
	}
	
	/**
	 * The show-as list is built once, with busy first. Its tags are the stored status values, and
	 * the current nFBStatus is passed in for preselection. A pick writes nFBStatus immediately.
	 */
	private void showasDialog() 
	{
		if(mFBStatusList == null){
			mFBStatusList = new ArrayList<SYMSubMenu>();
			mFBStatusList.add(new SYMSubMenu((byte) 2, getString(R.string.busy)));
			mFBStatusList.add(new SYMSubMenu((byte) 0, getString(R.string.free)));
			mFBStatusList.add(new SYMSubMenu((byte) 1, getString(R.string.tentative)));
			mFBStatusList.add(new SYMSubMenu((byte) 3, getString(R.string.out_of_office)));
		}
		
		SYMCustomDialogFragment.SYMOnItemSelectedListener onItemSelectedListener = new SYMCustomDialogFragment.SYMOnItemSelectedListener() {
			
			@Override
			public void onItemSelected(SYMSubMenu subMenu) {
				 nFBStatus = subMenu.getTAG();
			}
		};
		
		SYMSinglechoiceDialog dialog= new SYMSinglechoiceDialog();
		dialog.setData(getString(R.string.show_as), mFBStatusList, (byte)nFBStatus, onItemSelectedListener);
		dialog.show(getActivity().getFragmentManager(), "Show As Dialog");
	}
	
	private void showPrivacyDialog() 
	{
		// Tags 0 to 3 are the stored privacy values. A pick updates nPrivacy at once; nothing else
		// happens until save.
		if (mPrivacy == null) {
			mPrivacy = new ArrayList<SYMSubMenu>();
			mPrivacy.add(new SYMSubMenu((byte) 0, getString(R.string.normal)));
			mPrivacy.add(new SYMSubMenu((byte) 1, getString(R.string.personal)));
			mPrivacy.add(new SYMSubMenu((byte) 2, getString(R.string.pvate)));
			mPrivacy.add(new SYMSubMenu((byte) 3, getString(R.string.confidential)));
		}
		
		SYMCustomDialogFragment.SYMOnItemSelectedListener onItemSelectedListener = new SYMCustomDialogFragment.SYMOnItemSelectedListener() {
			
			@Override
			public void onItemSelected(SYMSubMenu subMenu) {
				 nPrivacy = subMenu.getTAG();
			}
		};
		
		SYMSinglechoiceDialog dialog= new SYMSinglechoiceDialog();
		dialog.setData(getString(R.string.privacy), mPrivacy, (byte)nPrivacy, onItemSelectedListener);
		dialog.show(getActivity().getFragmentManager(), "Privacy Dialog");
	}
	
	private void categoryDialog()
	{
		SYMCustomDialogFragment.SYMOnActionListener onActionListener = new SYMCustomDialogFragment.SYMOnActionListener() {
			
			@Override
			public void onConfirmed(Object dialog) {
				// A confirmed category string replaces both the set written on save and the set
				// the next dialog opens with.
				if (dialog instanceof String) {
					String selectedCategories = (String)dialog;
					if (mCurrentCats != null) {
						mCurrentCats = new StringBuilder(selectedCategories);
					}
					
					mNewEventCats = selectedCategories;
				}
				
			}
			
			@Override
			public void onCancelled(Object dialog) {}
		};
		String appliedCategories = mNewEventCats;
		
		SYMCategoriesDialog dialog = new SYMCategoriesDialog();
		dialog.setData(getString(R.string.categories), appliedCategories, onActionListener);
		dialog.show(getActivity().getFragmentManager(), "CategoryDialog");
	}
	
	public void initializeUI() {
        mEditTextSubject  = (SYMRobotoEditTextView) mMainView.findViewById(R.id.edtTitle);
        mEditTextSubject.setHintTextColor(UIHelpers.getThemedColor(getActivity(), R.attr.SymEditTextHintColor, getResources().getColor(R.color.sym_darl_grey_with_20_alpha)));
        mTextViewStartDate = (SYMRobotoTextView) mMainView.findViewById(R.id.textViewStartDate);
        mTextViewStartTime = (SYMRobotoTextView) mMainView.findViewById(R.id.textViewStartTime);
        mTextViewEndDate = (SYMRobotoTextView) mMainView.findViewById(R.id.textViewEndDate);
        mTextViewEndTime = (SYMRobotoTextView) mMainView.findViewById(R.id.textViewEndTime);
        
        mAllDayCheckbox = (ImageView) mMainView.findViewById(R.id.checkboxAllDay);
        // Starting unchecked makes sure the all-day tag holds a Boolean before anything reads it.
        setAllDayCheckboxStatus(false); 
        
        mSpinnerRepeat = (Spinner)mMainView.findViewById(R.id.spn_repeat);
        mSpinnerReminder = (Spinner)mMainView.findViewById(R.id.spn_reminder);
        
    	mTxtEditRepeat = (SYMRobotoTextView)mMainView.findViewById(R.id.txtEditRepeat);
    	mTxtEditReminder = (SYMRobotoTextView)mMainView.findViewById(R.id.txtEditReminder);
	   
        mEditTextLocation = (SYMRobotoEditTextView) mMainView.findViewById(R.id.editLocation);
        mEditTextLocation.setHintTextColor(UIHelpers.getThemedColor(getActivity(), R.attr.SymEditTextHintColor, getResources().getColor(R.color.sym_darl_grey_with_20_alpha)));
        mEditTextNotes = (SYMRobotoEditTextView) mMainView.findViewById(R.id.notesEditText);
        mEditTextNotes.setHintTextColor(UIHelpers.getThemedColor(getActivity(), R.attr.SymEditTextHintColor, getResources().getColor(R.color.sym_darl_grey_with_20_alpha)));
        mEditTextNotes.setSingleLine(false);

        // The contacts are queried once, sorted by FullName, and must exist before the recipient
        // fields are set up, because each adapter wraps this cursor.
        toCursor = StoopidHelpers.doPlatformQuery(getActivity(), 
                ContactColumns. CONTENT_URI, ComposeMessage.CONTACT_PROJECTION, null, null, "FullName ASC");
        mManagedCursors.add(toCursor);
        
        mRequiredAttendeesEditTextView = (RecipientEditTextView) mMainView.findViewById(R.id.requiredAttendeesTV);
        initRecipientTextview(mRequiredAttendeesEditTextView);
        mOptionalAttendeesEditTextView = (RecipientEditTextView) mMainView.findViewById(R.id.optionalAttendeesTV);
        initRecipientTextview(mOptionalAttendeesEditTextView);
        mResourcesEditTextView = (RecipientEditTextView) mMainView.findViewById(R.id.resourcesTV);
        initRecipientTextview(mResourcesEditTextView);
        
        if (mRepeatsArray == null) {
        	mRepeatsArray = getResources().getStringArray(R.array.recurrence_types);
        }
	}
	private void initRecipientTextview(RecipientEditTextView recipientETV) {
		recipientETV.setParent((SYMBaseHostActivity)getActivity());
		// The RFC 822 tokenizer splits what is typed into separate addresses; the adapter supplies
		// contact suggestions from the shared cursor.
		recipientETV.setTokenizer(new Rfc822Tokenizer());
        ComposeMessage.ContactListAdapter adapter = new ComposeMessage.ContactListAdapter(getActivity(), toCursor);
        recipientETV.setAdapter(adapter);
        recipientETV.setChipListener(new RecipientEditTextView.IChipListener() {
			
			@Override
			public void onDataChanged() {
				Log.d("Applog","emails view data changed:");
			}
		});
	}
	/**
	 * For each cursor, stops its management and then closes it if still open, ignoring errors for
	 * each one. Clearing the list keeps later calls from touching cursors that are already closed.
	 */
	private void closeManaged()
    {
        for(int i= 0; i < mManagedCursors.size(); i++)
        {
        	try{
            Cursor crs = mManagedCursors.get(i);
            try
            {
                getActivity().stopManagingCursor(crs);
            }
            catch(Exception exx)
            {
                
            }
            if( crs!= null && !crs.isClosed())
                crs.close();
        	}catch(Exception ex){}
        }
        mManagedCursors.clear();
        
    }
	/**
	 * The adapters are swapped out first, so that no recipient field still reads a cursor when
	 * closeManaged closes it.
	 */
	private void clearCursors()
	{
		closeCursorForList(mRequiredAttendeesEditTextView);
		closeCursorForList(mOptionalAttendeesEditTextView);
		closeCursorForList(mResourcesEditTextView);
		closeManaged();
		
	}
	private void closeCursorForList(AutoCompleteTextView ccBox)
    {
        try
        {
            ListAdapter la = ccBox.getAdapter();
            // Only an adapter of exactly the ContactListAdapter class is replaced: its cursor is
            // dropped and a new adapter with no cursor is installed. Any error is ignored.
            if( la != null && la.getClass().equals(ComposeMessage.ContactListAdapter.class) )
            {
            	ComposeMessage.ContactListAdapter cla = (ComposeMessage.ContactListAdapter) la;
                Cursor curs = cla.getCursor();
                if ( curs != null)
                    getActivity().stopManagingCursor(curs);
                cla.changeCursor(null);
                ComposeMessage.ContactListAdapter ncla = new ComposeMessage.ContactListAdapter(getActivity(), null);
                ccBox.setAdapter(ncla);
            }
        }
        catch(Exception ex)
        {
            
        }
    }
	
	/**
	 * The tag holds the all-day state that updateTimes and saveEventBG read. All-day disables both
	 * time fields.
	 */
	private void setAllDayCheckboxStatus(Boolean status)
	{
		mAllDayCheckbox.setTag(status);
		mAllDayCheckbox.setImageResource(status?R.drawable.checkbox_select:UIHelpers.getThemedResource(getActivity(), R.attr.SymIcon_checkbox_default_GreyIcon, R.drawable.icon_checkbox));
		mTextViewStartTime.setEnabled(!status);
        mTextViewEndTime.setEnabled(!status);
	}
	
	private void setButtonHandlers() {
		
		mTextViewStartDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 showDialog(START_DATE_DIALOG_ID);				 
			}
			});
		
		mTextViewEndDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 showDialog(END_DATE_DIALOG_ID);				 
			}
			});

		mTxtEditRepeat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 showDialog(DLG_SET_RECURRENCE);				 
			}
		});
		
		
		mTxtEditReminder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 showDialog(17);				 
			}
		});
		
		mTextViewStartTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showDialog(START_TIME_DIALOG_ID);				 
			}
			});

        mTextViewEndTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 showDialog(END_TIME_DIALOG_ID);				 
			}
			});
        
        // Turning all-day off resets the times to the next full hour through
        // initializeDefaultStartEndTime(null); turning it on lets updateTimes snap both times to
        // getMorningTime.
        mAllDayCheckbox.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	Boolean selected = (Boolean) v.getTag();
            	setAllDayCheckboxStatus(!selected);
                if(selected)
                	initializeDefaultStartEndTime(null);
                updateTimes();
            }
        });
		
	}
	/**
	 * Keeps the end from falling before the start by moving it to start plus one hour; an equal
	 * start and end is kept. For example, a start of 15:00 with an end of 14:00 gives an end of
	 * 16:00. All-day then snaps both times before the labels are set.
	 */
	protected void updateTimes() {
		if (mStartTime.getTime() > mEndTime.getTime()) {
			
			 mEndTime = new Date(mStartTime.getTime() + 60 * 60 * 1000);
		}
        Boolean isAllDay = (Boolean)mAllDayCheckbox.getTag();
        if(isAllDay){
            mStartTime = new Date(StoopidHelpers.getMorningTime(mStartTime.getTime()));
            mEndTime   = new Date(StoopidHelpers.getMorningTime(mEndTime.getTime()));
        }
        
        mTextViewStartDate.setText(DateFormat.format("E, MMM dd yyyy", mStartTime));
        mTextViewEndDate.setText(DateFormat.format("EEE, MMM dd yyyy", mEndTime));
        mTextViewStartTime.setText(DateFormat.format(Constants.getDFMT_TIME(), mStartTime));
        mTextViewEndTime.setText(DateFormat.format(Constants.getDFMT_TIME(), mEndTime));
         
	}
	
	/**
	 * Rebuilds each address list from its chip field; chips without an Addressee, such as ones the
	 * view could not resolve, are skipped.
	 */
	private void fillRecipients() {
		mToAddresses.clear();
		Collection<RecipientEntry> recipientsTo = mRequiredAttendeesEditTextView.getChosenRecipients();
		if(recipientsTo != null){
			for (RecipientEntry entry : recipientsTo) {
				Addressee addr = entry.getAddressee();
				if(addr != null)
				{
					mToAddresses.add(entry.getAddressee());
				}
			}
		}
		mCCAddresses.clear();
		Collection<RecipientEntry> recipientsCC = mOptionalAttendeesEditTextView.getChosenRecipients();
		if(recipientsCC != null){
			for (RecipientEntry entry : recipientsCC) {
				Addressee addr = entry.getAddressee();
				if(addr != null)
				{
					mCCAddresses.add(entry.getAddressee());
				}
			}
		}
		mResAddresses.clear();
		Collection<RecipientEntry> recipientsResources = mResourcesEditTextView.getChosenRecipients();
		if(recipientsResources != null){
			for (RecipientEntry entry : recipientsResources) {
				Addressee addr = entry.getAddressee();
				if(addr != null)
				{
					mResAddresses.add(entry.getAddressee());
				}
			}
		}
	}
	
	/**
	 * Only the first focused field found in this order loses focus and closes the keyboard.
	 */
	private void hideKeyBoard(){
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
			    Context.INPUT_METHOD_SERVICE);
		if(mEditTextSubject.hasFocus())
		{
			mEditTextSubject.clearFocus();
			imm.hideSoftInputFromWindow(mEditTextSubject.getWindowToken(), 0);
		}
		else if(mEditTextLocation.hasFocus())
		{
			imm.hideSoftInputFromWindow(mEditTextLocation.getWindowToken(), 0);
			mEditTextLocation.clearFocus();
		}
		else if(mEditTextNotes.hasFocus())
		{
			imm.hideSoftInputFromWindow(mEditTextNotes.getWindowToken(), 0);
			mEditTextNotes.clearFocus();
		}
		else if(mResourcesEditTextView.hasFocus())
		{
			imm.hideSoftInputFromWindow(mResourcesEditTextView.getWindowToken(), 0);
			mResourcesEditTextView.clearFocus();
		}
		else if(mOptionalAttendeesEditTextView.hasFocus())
		{
			imm.hideSoftInputFromWindow(mOptionalAttendeesEditTextView.getWindowToken(), 0);
			mOptionalAttendeesEditTextView.clearFocus();
		}
		else if(mRequiredAttendeesEditTextView.hasFocus())
		{
			imm.hideSoftInputFromWindow(mRequiredAttendeesEditTextView.getWindowToken(), 0);
			mRequiredAttendeesEditTextView.clearFocus();
		}
	}
	
	/**
	 * Resource addresses from the event are appended to the list each time this runs. When
	 * resources are disabled, the row and its separator are hidden instead.
	 */
	protected void setResources()
	{
		if(bShowRes) { 
			if (mEvent != null) {
					ArrayList<Addressee> ads = Addressee.ParseAddresses(mEvent.Resources);
					if (ads != null) {
						mResAddresses.addAll(ads);
						updateResList();
					}
			}
		} else {
				LinearLayout resContainer = (LinearLayout)mMainView.findViewById(R.id.resourcesContainer);
				View separator = mMainView.findViewById(R.id.resourcesSeparator);
				if (resContainer != null){
					resContainer.setVisibility(View.GONE);
				}
				if (separator != null){
					separator.setVisibility(View.GONE);
				}
		}
    }
	
	//for reminder

    private String[] mRemindersArray  = null;
	/**
	 * Spinner positions map to minutes: -1 means none and -2 opens the custom dialog. Custom must
	 * stay last, because unmatched values select the last position. The names array in the
	 * resources must have the same eight entries.
	 */
	private int[] mReminderValues = {-1, 0, 5, 10, 15, 30, 60, -2};
	/**
	 * Set before each selection made by code, so that the listener ignores the callback it
	 * triggers and reacts only to the user's picks.
	 */
	boolean isReminderSpinnerFirstCall = false;
	
	private void handleRemindersSpinner() {
    	if (mRemindersArray == null)
    		mRemindersArray = getResources().getStringArray(R.array.Cal_Detail_Edit_ReminderNames);
    	
    	mSpinnerReminder = (Spinner)mMainView.findViewById(R.id.spn_reminder);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), 
				android.R.layout.simple_spinner_item, mRemindersArray);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		mSpinnerReminder.setAdapter(spinnerArrayAdapter);
		isReminderSpinnerFirstCall = true; 
		mSpinnerReminder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			 
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				// Restyles the shown item (cyan, 16sp). The edit link is visible only when the
				// custom entry is selected.
				TextView firstChild = ((TextView)arg0.getChildAt(0));
				if (firstChild != null) {
					firstChild.setTextColor(getActivity().getResources().getColor(R.color.sym_cyan_blue));
					firstChild.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				}
				int selectedReminder = mReminderValues[pos];
				mTxtEditReminder.setVisibility(selectedReminder == -2 ? View.VISIBLE : View.INVISIBLE);
				
				if (isReminderSpinnerFirstCall == false) {
					if (selectedReminder == -2) {
						// custom reminder
						showDialog(17);
					} else {
						nReminderMins = selectedReminder;
					}
				}
				isReminderSpinnerFirstCall = false;
			}
	
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
	
			}
    	});
		
		setReminderSpinnerSelection(false);
		
    }
	
	/**
	 * The position comes from nReminderMins when isUpdated is true, for a new event, or for an
	 * event without a type 1 reminder time; any other value selects the custom entry. Otherwise
	 * the position is derived from start minus ReminderAt. For example, 10:00 and 9:30 give 30,
	 * which is position 5; 45 is not in the list, so the custom entry is selected.
	 */
	private void setReminderSpinnerSelection(boolean isUpdated) {
	
		boolean isSetSelection = false;
	
		if (isUpdated || mEvent== null || mEvent.ReminderType != 1 || 
						mEvent.ReminderAt == null) 
		{
			isReminderSpinnerFirstCall = true;
			int pos = 0;
			for (int i : mReminderValues) {
				if (nReminderMins == i) {
					isSetSelection = true;
					isReminderSpinnerFirstCall = true;
					mSpinnerReminder.setSelection(pos);
					break;
				}
				pos++;
			}
			if (!isSetSelection) {
				isReminderSpinnerFirstCall = true;
				mSpinnerReminder.setSelection(mReminderValues.length - 1);
			}
			
		} else {
			
			long diff = (mEvent.StartDateTime.getTime() - mEvent.ReminderAt.getTime()) / (1000 * 60);
			int pos = 0;
			for (int i : mReminderValues) {
				if (diff == i) {
					isSetSelection = true;
					isReminderSpinnerFirstCall = true;
					mSpinnerReminder.setSelection(pos);											
						break;
				}
				pos++;
			}
			
			if (!isSetSelection) {
				isReminderSpinnerFirstCall = true;
				// An unmatched difference of zero or less selects "none". Either way,
				// nReminderMins takes the derived value.
				mSpinnerReminder.setSelection(diff > 0 ? mReminderValues.length - 1 : 0);
			}
			
			nReminderMins = diff;
		}
    }
	
	//only for recurrence
	
	private String[] mRecurrenceArray  = null;
	/**
	 * Spinner positions map to setSimpleRecurrence values 0 to 4, with -2 for the custom dialog in
	 * the last position.
	 */
	private int[] mRecurrencValues = {0, 1, 2, 3, 4, -2};
	boolean isRecurrenceSpinnerFirstCall = false;
	
	private void handleRecurrenceSpinner() {
    	if (mRecurrenceArray == null)
    		mRecurrenceArray = getResources().getStringArray(R.array.recurrence_types);  	
    	
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), 
				android.R.layout.simple_spinner_item, mRecurrenceArray);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		// The selection is set before the listener is attached, and the first-call flag stops the
		// listener from treating that selection as a user pick.
		mSpinnerRepeat.setAdapter(spinnerArrayAdapter);
		isRecurrenceSpinnerFirstCall = true;
		setRecurringSpinnerSelection();
		mSpinnerRepeat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			 
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				TextView firstChild = ((TextView)arg0.getChildAt(0));
				if (firstChild != null) {
					firstChild.setTextColor(getActivity().getResources().getColor(R.color.sym_cyan_blue));
					firstChild.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				}
				int selectedRecurrence = mRecurrencValues[pos];
				mTxtEditRepeat.setVisibility(selectedRecurrence == -2 ? View.VISIBLE : View.INVISIBLE);
				
				if (isRecurrenceSpinnerFirstCall == false) {
					if (selectedRecurrence == -2) {
						// custom recurrence
						showDialog(DLG_SET_RECURRENCE);
					} else {
						setSimpleRecurrence(selectedRecurrence);
					}
				}
				isRecurrenceSpinnerFirstCall = false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
    }
	
	/**
	 * Only a series with no occurrence count and no until date maps to a simple entry: type 0 to
	 * position 1, type 1 to position 2, types 2 and 3 to position 3, and types 5 and 6 to position
	 * 4. Any other type keeps the current position. A bounded series shows the custom entry, and a
	 * non-recurring event shows position 0.
	 */
	private void setRecurringSpinnerSelection() {
		isRecurrenceSpinnerFirstCall = true;
	   if(mEvent!= null && mEvent.IsRecurrence)
	   {
		   if(mEvent.RecOccurrences == 0 && StoopidHelpers.isNullOrEmpty(mEvent.RecUntil)){
			   switch (mEvent.RecType) {
				case 0:
					mSpinnerRepeat.setSelection(1);
					break;
				case 1:
					mSpinnerRepeat.setSelection(2);
					break;
				case 2:
					mSpinnerRepeat.setSelection(3);
					break;
				case 3:
					mSpinnerRepeat.setSelection(3);
					break;
				case 5:
					mSpinnerRepeat.setSelection(4);
					break;
				case 6:
					mSpinnerRepeat.setSelection(4);
					break;
				default:
					break;
				}
		   }
		   else{
			   mSpinnerRepeat.setSelection(mRecurrencValues.length - 1);
		   }
	   }
	   else{
			   mSpinnerRepeat.setSelection(0);
		   }
    }
	
	/**
	 * Writes a simple repeat pattern from the user's start into the loaded event, or into the
	 * pending holder. Value 0 turns repeating off; 1 to 4 give types 0, 1, 2 and 5.
	 */
	private void setSimpleRecurrence(int recurrence)
	{
		com.fennolix.data.appobjects.Event evt = mEvent != null ? mEvent : mRecurrenceData;

		if (evt == null) {
			mRecurrenceData = new com.fennolix.data.appobjects.Event();
			evt = mRecurrenceData;
		}
		
		evt.StartDateTime = mUserStartTime;
		evt.EndDateTime = mUserEndTime;

		int recType = -1;
		int recDayOfWeek = 0;
		int recDayOfMonth = 0;
		int recMonthOfYear = 0;

		evt.IsRecurrence = true;
		switch (recurrence) {

			case 0:
				evt.IsRecurrence = false;
				break;

			case 1:		
				recType = 0;
				evt.RecInterval = Math.min(999, evt.RecInterval);
				break;
			case 2:
				recType = 1;
				evt.RecInterval = Math.min(99, evt.RecInterval);
				Calendar cal = Calendar.getInstance();
				if (!StoopidHelpers.isNullOrEmpty(evt.StartDateTime )) {
					cal.setTime(evt.StartDateTime  );
				}
				
				// Calendar weekdays run from 1 (Sunday) to 7, so subtracting 1 gives a zero-based
				// bit position; for example, a Wednesday gives 4 - 1 = 3, which is mask 8.
				recDayOfWeek = setWeekDay((cal.get(Calendar.DAY_OF_WEEK))-1);

				break;
			case 3:
				recType = 2;
				evt.RecInterval = Math.min(99, evt.RecInterval);
				recDayOfMonth = evt.StartDateTime.getDate();
				break;
			case 4:
				recType = 5;
				evt.RecInterval = Math.min(1, evt.RecInterval);
				recDayOfMonth = evt.StartDateTime.getDate();
				// Date.getMonth is zero-based, which is why the yearly case stores the month plus
				// one.
				recMonthOfYear = evt.StartDateTime.getMonth();
				break;
				
			default:
				break;
			}
		
			// Every recurrence field is reset to its default before the chosen type is applied, so
			// no values from an earlier pattern remain.
			evt.RecDayOfMonth = 0;
			evt.RecDayOfWeek = 0;
			evt.RecInterval = 1;
			evt.RecMonthOfYear = 0;
			evt.RecOccurrences = 0;
			evt.RecType = 0;
			evt.RecUntil = null;
			evt.RecWeekOfMonth = 0;
			evt.RecOccurrences = 0;
			evt.RecUntil = null;
			
			switch (recType) {
			case 0:
				evt.RecType = recType;
				break;
			case 1:
				evt.RecType = recType;
				evt.RecDayOfWeek = recDayOfWeek;
			case 2:
				evt.RecType = recType;
				evt.RecDayOfMonth = recDayOfMonth;
				break;
			case 5:
				evt.RecType = recType;
				evt.RecDayOfMonth = recDayOfMonth;
				evt.RecMonthOfYear = recMonthOfYear + 1;
				break;
			}
		
	}
	
	// Returns the day-of-week bit mask (2^pos) for a zero-based week day.
	protected int setWeekDay(int pos){
		// Shifting left pos times gives 1 for pos 0 and 64 for pos 6.
		int j = 1;
		for(int i = 0; i< pos; i++){
			j = j << 1;
		}
		return j;
	}
	
	/**
	 * Refreshes the address lists from the chips before saving, then returns whether the title
	 * check passed. A blank title shows its error dialog.
	 */
	protected boolean validateEventInputData(){
		
		fillRecipients();
		boolean addressesValid = true;
		if (!addressesValid) {
			showErrorDialog(DIALOG_IDS.RECIPIENT_EMPTY);
		} else {
			boolean mandatoryTextValid = validateMandatoryTextNonEmpty();
			if (!mandatoryTextValid) {
				addressesValid = mandatoryTextValid;
			} else {
				addressesValid = true;
			}
		}

		return addressesValid;
		
	}
	
	/**
	 * Returns true only for a non-null view whose text is blank after trimming.
	 */
	protected boolean isTextViewEmpty(TextView tv) {
		boolean bResult = false;
		if (tv != null && tv.getText().toString().trim().length() <= 0) {
			bResult = true;
		}

		return bResult;
	}
	
	/**
	 * Any non-blank text in the six fields counts, even text that is unchanged. An opened event
	 * with a title therefore always asks before discarding.
	 */
	protected boolean pendingChangesExist() {
		return !isTextViewEmpty(mEditTextSubject) ||
			   !isTextViewEmpty(mEditTextLocation) ||
			   !isTextViewEmpty(mEditTextNotes) ||
			   !isTextViewEmpty(mRequiredAttendeesEditTextView) ||
			   !isTextViewEmpty(mOptionalAttendeesEditTextView) ||
			   !isTextViewEmpty(mResourcesEditTextView);
	}
	
	/**
	 * Passes when either the To list or the optional list has at least one address; resources are
	 * not checked.
	 */
	protected boolean validateAddresseNonEmpty() {

		boolean bProceed = true;

		fillRecipients();

		String toAttendees = getAttendees();
		String ccAttendees = getOptionals();
		if ((toAttendees == null || toAttendees.length() == 0)
				&& (ccAttendees == null || ccAttendees.length() == 0)) {
			bProceed = false;
		}

		return bProceed;
	}
	
	protected boolean validateMandatoryTextNonEmpty() {
		
		boolean bProceed = true;	
		// A title made only of whitespace counts as empty.
		boolean bSubjectEmpty = mEditTextSubject != null && mEditTextSubject.getText().toString().trim().length() <= 0 ? true : false;
		
		if (bSubjectEmpty) {
			showErrorDialog(DIALOG_IDS.SUBJECT_EMPTY);
			bProceed = false;
		}

		return bProceed;
	}
	
	
	/**
	 * Builds the dialog for the id and shows it at the end under a tag that includes the id. The
	 * save confirmation shows its own dialog and leaves this one null, so it is shown only once.
	 */
	private void showErrorDialog(byte id) {
		SYMAlertConfirmationDialog dialog = null;
		
		switch (id) {
			case DIALOG_IDS.SUBJECT_EMPTY: 
						dialog = new SYMAlertConfirmationDialog();
						dialog.setData(null, 
									   getString(R.string.cannot_save_event_without_a_title_), 
									   getString(R.string.ok), 
									   true, 
									   null);
				break;
				
			case DIALOG_IDS.LOCATION_EMPTY: 
						SYMCustomDialogFragment.SYMOnActionListener callBack = new SYMCustomDialogFragment.SYMOnActionListener() {
			
							@Override
							public void onConfirmed(Object dialog) {
								// Confirming the missing-location prompt saves without running
								// validateEventInputData again.
								saveEvent();		
							}
			
							@Override
							public void onCancelled(Object dialog) {
					
							}
						};
						dialog = new SYMAlertConfirmationDialog();
						dialog.setData(null, 
									   getString(R.string.location_not_set_in_new_event), 
									   getString(R.string.cancel), 
									   getString(R.string.save), 
									   true, 
									   callBack);
				break;
				
			case DIALOG_IDS.RECIPIENT_EMPTY: 
						dialog = new SYMAlertConfirmationDialog();
						dialog.setData(null, 
									   getString(R.string.add_atleast_one_recipient), 
									   getString(R.string.ok), 
									   true, 
									   null);
				break;
			
			case DIALOG_IDS.SAVE_CONFIRMATION: 
						SYMCustomDialogFragment.SYMOnActionListener customReminderActionListener = new SYMCustomDialogFragment.SYMOnActionListener() {
						
						@Override
						public void onCancelled(Object dialog) {
						}
						
						@Override
						public void onConfirmed(Object dialog) {
							finish();
						}
						};
						SYMAlertConfirmationDialog confirmationDialog = new SYMAlertConfirmationDialog();
						confirmationDialog.setData(getString(R.string.discard_), 
												   getString(R.string.are_you_sure_you_want_to_abandon_your_changes_), 
												   getString(R.string.no), 
												   getString(R.string.yes), 
												   true, 
												   customReminderActionListener);
						confirmationDialog.show(getActivity().getFragmentManager(), 
												"cancel confirmaiton dilaog"); 
						
				break;
			}
			
		if (dialog != null) {
			dialog.show(getActivity().getFragmentManager(), "dialog id " + id);
		}
					
	}
	
	/**
	 * Makes the backing view visible and gives it a touch listener that consumes every touch, so
	 * the form underneath receives none. A finger lift hides the sheet unless mAnimationType is 2.
	 */
	@Override
	public void showActionSheetBackingView() {
		View backingView = mMainView.findViewById(R.id.actionSheetBackground);
        if (backingView != null) {
        	backingView.setVisibility(View.VISIBLE);
        	 View.OnTouchListener touchListner = new View.OnTouchListener() {
                 
                 @Override
                 public boolean onTouch(View v, MotionEvent event) {
                     int action = event.getActionMasked();
                     
                     if (isActionSheetVisible() && mAnimationType != 2 && action == MotionEvent.ACTION_UP) {
                         hideActionSheet();
                     }
                     return true;    
                 }
             };
             backingView.setOnTouchListener(touchListner);
        }
	}
	
	@Override
	public void hideActionSheetBackingView() {
		// Removing the listener restores normal touch handling once the backing view is gone.
		View backingView = mMainView.findViewById(R.id.actionSheetBackground);
        if (backingView != null) {
        	backingView.setVisibility(View.GONE);
        	backingView.setOnTouchListener(null);
        }
		
	}
	/**
	 * A picker that is open during a configuration change is closed and opened again with the new
	 * configuration. It is reseeded from the working time, so a selection not yet confirmed is
	 * lost.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if (startTimeDialog != null && startTimeDialog.getDialog()!= null && startTimeDialog.getDialog().isShowing()) {
			startTimeDialog.getDialog().dismiss();
			showDialog(START_TIME_DIALOG_ID);
		}
		
		if (endTimeDialog != null && endTimeDialog.getDialog()!= null && endTimeDialog.getDialog().isShowing()) {
			endTimeDialog.getDialog().dismiss();
			showDialog(END_TIME_DIALOG_ID);
		}
		
		if (startDateDialog != null && startDateDialog.getDialog()!= null && startDateDialog.getDialog().isShowing()) {
			startDateDialog.getDialog().dismiss();
			showDialog(START_DATE_DIALOG_ID);
		}
		
		if (endDateDialog != null && endDateDialog.getDialog()!= null && endDateDialog.getDialog().isShowing()) {
			endDateDialog.getDialog().dismiss();
			showDialog(END_DATE_DIALOG_ID);
		}
	}
	private DatePickerDialog.OnDateSetListener mStartDateSetListener =
	        new DatePickerDialog.OnDateSetListener() {

	            @Override
	            public void onDateSet(DatePicker view, int year, 
                        int monthOfYear, int dayOfMonth) {
	                // Setting the day to 1 before the month stops a month change from overflowing.
	                // For example, with 31 January and a picked date of 30 April, setMonth on the
	                // 31st would roll over into May. setYear takes the year minus 1900.
	                mStartTime.setDate(1);
	                mStartTime.setMonth(monthOfYear);
	                mStartTime.setYear(year-1900);
	                mStartTime.setDate(dayOfMonth);
	                // The end moves to the same date and keeps its own time of day; updateTimes
	                // then pushes the end to start plus one hour if it now falls before the start.
	                mEndTime.setDate(1);
	                mEndTime.setMonth(monthOfYear);
	                mEndTime.setYear(year-1900);
	                mEndTime.setDate(dayOfMonth);
	                updateTimes();
	                mUserStartTime = mStartTime; 
	                mUserEndTime = mEndTime;
	            }
	        }
			;
	private DatePickerDialog.OnDateSetListener mEndDateSetListener =
	        new DatePickerDialog.OnDateSetListener() {

	            @Override
	            public void onDateSet(DatePicker view, int year, 
                                    int monthOfYear, int dayOfMonth) {
	                // Only the end date changes; the same day-1-first order keeps month changes
	                // from overflowing.
	                mEndTime.setDate(1);
	                mEndTime.setMonth(monthOfYear);
	                mEndTime.setYear(year-1900);
	                mEndTime.setDate(dayOfMonth);
	                updateTimes();
	                mUserStartTime = mStartTime; 
	                mUserEndTime = mEndTime;
	            }
	        }
			;
	
			
	private TimePickerDialog.OnTimeSetListener mStartTimeSetListener = 
    								 	new TimePickerDialog.OnTimeSetListener() {
	
		   						        @Override
		   						        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		   						     	    // The duration is measured before the start moves, so
		   						     	    // it is kept. For example, 10:00 to 11:30 with a new
		   						     	    // start of 14:00 becomes 14:00 to 15:30. If the end
		   						     	    // was before the start, the end is left for
		   						     	    // updateTimes to fix.
		   						     	    long diffmilli = mEndTime.getTime() - mStartTime.getTime();
		   						            mStartTime.setHours(hourOfDay);
		   						            mStartTime.setMinutes(minute);
		   						            if(diffmilli >= 0)
		   						            {
		   						            	mEndTime.setTime(mStartTime.getTime() + diffmilli);
		   						            }
		   						            updateTimes();
		   						            mUserStartTime = mStartTime; 
		   						            mUserEndTime = mEndTime;
		   						        }
		   						    };
	private TimePickerDialog.OnTimeSetListener mEndTimeSetListener = 
										new TimePickerDialog.OnTimeSetListener() {
	
											@Override
											public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
													
												// Only the end moves; an end before the start
												// becomes start plus one hour in updateTimes. For
												// example, a start of 10:00 and a chosen end of 9:00
												// give an end of 11:00.
												mEndTime.setHours(hourOfDay);
												mEndTime.setMinutes(minute);
												updateTimes();
												mUserStartTime = mStartTime; 
												mUserEndTime = mEndTime;
												
											}
										};
	}
