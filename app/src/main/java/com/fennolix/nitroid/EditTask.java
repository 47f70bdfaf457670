/*
 * Lets the user create a task, or edit an existing one that is loaded by row id from the launching
 * intent or prefilled from shared subject and text extras. onResume fills the form from the task
 * or from defaults, wires the checkboxes, the date and time dialogs, the spinners and the buttons,
 * and then reapplies any state that saveState stored in onPause. The picker listeners write
 * directly into the mStartDate, mDueDate and mReminderAt fields. saveTask copies those fields into
 * the task only when the matching checkbox is ticked. Saving an edit writes a copy with a fresh
 * TaskID and then copies the same values onto the original row.
 */
package com.fennolix.nitroid;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.Task;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.Categorizer;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.Calendar;
import java.util.Date;

//**************************************************************************************************
/// Task create/edit activity
///
//**************************************************************************************************
public class EditTask extends BaseActivity {
	//-------------------------------------------------------------------------------------------------
	//-------------------------------------------------------------------------------------------------
	protected SQLiteDatabase mLastDatabase = null;
	//-------------------------------------------------------------------------------------------------
	private Task mTask = null;
	
	/**
	 * Working values for the pickers. onResume replaces them with today, today and 8 AM tomorrow
	 * before any task values are applied, and the picker listeners change these objects in place.
	 */
	private Date mStartDate = new Date();
	private Date mDueDate = new Date();
	private Date mReminderAt = new Date();
	
	/**
	 * Folder chosen for a new task. When it is still empty at save time, saveTask falls back to
	 * the folder from Folder.getTasksFolder and stores that id here.
	 */
	private String FolderID = null;
	
	/**
	 * Importance code, one of ImportanceCodes (0, 1, 2). The importance spinner writes it and
	 * saveTask copies it into the task.
	 */
	private int nImportance = 1; // normal
	private int nSensitivity = 0; // normal
		
	/**
	 * Category ids as a string. It is filled from the task's CatIDs, handed to
	 * Categorizer.pickCategories, and written to CatIDs of both the saved copy and the original
	 * row.
	 */
	private StringBuilder mCurrentCats = new StringBuilder();
	
	//-------------------------------------------------------------------------------------------------
    public void onCreate(Bundle SavedInstanceState)
    {
    	super.onCreate(SavedInstanceState);
    	StoopidHelpers.setContentViewWithCatch(this, R.layout.edittask);
    	// These resets do not decide what is shown, because onResume overwrites all three dates
    	// before the form is displayed.
    	mStartDate = new Date();
    	mDueDate = new Date();
    	mReminderAt = new Date();
    	mCurrentCats = new StringBuilder();
    }
	//-------------------------------------------------------------------------------------------------
    @Override
    protected void saveState ()
    {
    	// The state goes into the oldState field rather than a framework Bundle. restoreSavedState
    	// reads it and clears it at the end of the next onResume.
    	oldState = new Bundle ();
    	Bundle outState = oldState;
		// A task without a TaskID is recorded with the marker "###", so restoreSavedState can tell
		// it apart from a saved task.
		if ((mTask == null) || (StoopidHelpers.isNullOrEmpty(mTask.TaskID)))
			outState.putString("TaskID", "###");
		else
			outState.putString("TaskID", mTask.TaskID);
		
		bundleState (outState, "edtSubject", getControlText(R.id.edtSubject));
		bundleState (outState, "edtDescription", getControlText(R.id.edtDescription));
			
		// Dates are stored as epoch milliseconds. A null date is left out, and the restore then
		// keeps the default that onResume set.
		if (mStartDate != null) bundleState(outState, "mStartDate", mStartDate.getTime());
		if (mDueDate != null) bundleState(outState, "mDueDate", mDueDate.getTime());
		if (mReminderAt != null) bundleState(outState, "mReminderAt", mReminderAt.getTime());
    }
	//-------------------------------------------------------------------------------------------------
    @Override
    protected void restoreSavedState ()
    {
    	if (oldState != null)
    	{
    		try
    		{
    			String tid = oldState.getString("TaskID");
    			// State without a TaskID is ignored.
    			if (tid == null) return;
    			
    			// State is applied only to the task it was saved for: "###" matches a task with an
    			// empty TaskID, and otherwise the ids must be equal. When mTask is null, brestore
    			// stays false and nothing is restored.
    			boolean brestore = false;
    			if (mTask != null)
    			{
    				if ((StoopidHelpers.isNullOrEmpty(mTask.TaskID)) && (tid.equals("###"))) brestore = true;
    				if ((!StoopidHelpers.isNullOrEmpty(mTask.TaskID)) && (tid.equals (mTask.TaskID))) brestore = true;
    			}
    			
    			if (brestore)
    			{
    				unBundleState (oldState, "edtSubject", R.id.edtSubject);
					unBundleState (oldState, "edtDescription", R.id.edtDescription);
					
					// -1 marks a missing key. Only positive times are taken, so the epoch itself
					// counts as unset.
					long tm = oldState.getLong("mStartDate", -1);
					if (tm > 0) 
					{
						mStartDate = new Date (tm);
						updateDateButtons(mStartDate, R.id.btnStartDate, -1);
					}
					
					tm = oldState.getLong("mDueDate", -1);
					if (tm > 0)
					{
						mDueDate = new Date (tm);
						updateDateButtons(mDueDate, R.id.btnDueDate, -1);
					}
    				
    				tm = oldState.getLong("mReminderAt", -1);
					if (tm > 0)
					{
						mReminderAt = new Date (tm);
						updateDateButtons(mReminderAt, R.id.btnRemDate, R.id.btnRemTime);
					}
    				
    				
					// The checkboxes follow the restored dates, and a positive time ticks them.
					// Any change of checked state fires the listeners set in onResume, which
					// enable or disable the matching buttons.
					CheckBox cb1 = (CheckBox) findViewById(R.id.chkStartDate);
					CheckBox cb3 = (CheckBox) findViewById(R.id.chkRemind);
					
					cb1.setChecked(mStartDate != null && mStartDate.getTime() > 0);
	   				cb3.setChecked(mReminderAt != null && mReminderAt.getTime() > 0);
    			}
    		}
    		catch (Exception ex){}
    	}    	
    	// Cleared so the same state is not applied again on a later resume.
    	oldState = null;
    }
	//-------------------------------------------------------------------------------------------------
    @Override
    public void onStart()
    {
    	super.onStart();
    }
	//-------------------------------------------------------------------------------------------------
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    }
	//-------------------------------------------------------------------------------------------------
    public void onResume()
    {
    	super.onResume();
    	
    	Intent intent = getIntent ();
    	if (intent != null)
    	{
    		// A row id in the ITEM_ID extra means an existing task is edited. -1, the default when
    		// the extra is absent, means a new task.
    		long iitem = intent.getLongExtra("windroid.extra.ITEM_ID", -1);
    		if (iitem != -1)
    		{
    			SQLiteDatabase db = BaseServiceProvider.getDatabase(this, true);
    			mTask = Task.getTaskForID(db, iitem);
    		}
    		else
    		{
    			// For a new task, the subject and text extras prefill the form. The text passes
    			// through MailMessage.StripXML first, and empty extras leave the fields untouched.
    			String ssubject = intent.getStringExtra("android.intent.extra.SUBJECT");
    			EditText et = (EditText) findViewById(R.id.edtSubject);
   				if (!StoopidHelpers.isNullOrEmpty(ssubject)) et.setText(ssubject);
   				
   				String stext = intent.getStringExtra("android.intent.extra.TEXT");
    			EditText et1 = (EditText) findViewById(R.id.edtDescription);
   				if (!StoopidHelpers.isNullOrEmpty(stext)) et1.setText(MailMessage.StripXML(stext));
    		}
    	}
    	
    	// Defaults are set on every resume. The reminder offset is 28,800,000 ms, which is 8 ×
    	// 3,600,000.
    	mStartDate = StoopidHelpers.getTodayDateOnly();
    	mDueDate = StoopidHelpers.getTodayDateOnly();
    	mReminderAt = new Date(StoopidHelpers.getTomorrowDateOnly().getTime() + 28800000); // 8 AM tomorrow
    	
    	if (mTask != null)
    	{
    		EditText et = (EditText) findViewById(R.id.edtSubject);
    		et.setText(mTask.Subject != null ? mTask.Subject : "");
    		if (mTask.CatIDs != null) mCurrentCats = new StringBuilder(mTask.CatIDs); 
    		
    		EditText et1 = (EditText) findViewById(R.id.edtDescription);
    		et1.setText (mTask.Body != null ? mTask.Body : "");

    		// Date.getYear returns years since 1900, so only dates after 2000 replace the
    		// defaults. For example, a stored Date(0) gives 70 and is ignored, while a date in
    		// 2024 gives 124 and is used.
    		if (mTask.StartDate != null && mTask.StartDate.getYear() > 100) mStartDate = mTask.StartDate;
    		if (mTask.DueDate != null && mTask.DueDate.getYear() > 100) mDueDate = mTask.DueDate;
    		if (mTask.ReminderAt != null && mTask.ReminderAt.getYear() > 100) mReminderAt = mTask.ReminderAt;
    		
    		ImageButton button = (ImageButton) findViewById(R.id.btnCreate);
    		
    		// The spinners built later read these codes to pick their starting positions, so the
    		// codes must be set before handleImportanceSpinner and handlePrivacySpinner run.
    		nSensitivity = mTask.Sensitivity;
    		nImportance = mTask.Importance;    		
    	}
    	
    	// These calls enable each date button whose date is non-zero. The checkbox states set
    	// below then decide the final enabled state.
    	updateDateButtons(mStartDate, R.id.btnStartDate, -1);
    	updateDateButtons(mDueDate, R.id.btnDueDate, -1);
    	updateDateButtons(mReminderAt, R.id.btnRemDate, R.id.btnRemTime);
    	
    	TextView btnstdate = (TextView) findViewById(R.id.btnStartDate);
    	TextView btndudate = (TextView) findViewById(R.id.btnDueDate);
    	    	
    	TextView btnremdate = (TextView) findViewById(R.id.btnRemDate);
    	TextView btnremtime = (TextView) findViewById(R.id.btnRemTime);
    	
    	CheckBox cb1 = (CheckBox) findViewById(R.id.chkStartDate);
    	CheckBox cb3 = (CheckBox) findViewById(R.id.chkRemind);
    	
    	// The start checkbox governs both the start and the due buttons, so the due date has no
    	// checkbox of its own.
    	cb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener ()
    	{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				TextView btn = (TextView) findViewById(R.id.btnStartDate);
				btn.setEnabled(isChecked);
				TextView btn1 = (TextView) findViewById(R.id.btnDueDate);
				btn1.setEnabled(isChecked);
			}
    	});

    	cb3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener ()
    	{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				TextView btn = (TextView) findViewById(R.id.btnRemDate);
				btn.setEnabled(isChecked);
				TextView btn1 = (TextView) findViewById(R.id.btnRemTime);
				btn1.setEnabled(isChecked);
			}
    	});
    	
    	// The listeners are attached first so that a change of checked state here updates the
    	// buttons. An existing task ticks a box when its date is non-null and non-zero, and a new
    	// task starts with both boxes unticked.
    	if (mTask != null)
    	{
			cb1.setChecked(mTask.StartDate != null && mTask.StartDate.getTime() != 0);
    		cb3.setChecked(mTask.ReminderAt != null && mTask.ReminderAt.getTime() != 0);
    	}
    	else
    	{
    		cb1.setChecked(false);
    		cb3.setChecked(false);
    	}
    	
   		// Applied unconditionally because setChecked does not call the listener when the box
   		// already has the requested state.
   		btnstdate.setEnabled(cb1.isChecked());
   		btndudate.setEnabled(cb1.isChecked());
   		
   		btnremdate.setEnabled(cb3.isChecked());
   		btnremtime.setEnabled(cb3.isChecked());
    	
    	TextView btn = (TextView) findViewById(R.id.btnStartDate);
    	btn.setOnClickListener( new View.OnClickListener() 
    	{
			@Override
			public void onClick(View arg0) 
			{
				// showDialog builds the dialog once through onCreateDialog. On each later show,
				// onPrepareDialog refreshes it from the current field.
				showDialog(START_DATE_DIALOG_ID);
			}
    	});
    	
    	TextView btn1 = (TextView) findViewById(R.id.btnDueDate);
    	btn1.setOnClickListener( new View.OnClickListener() 
    	{
			@Override
			public void onClick(View arg0) 
			{
				showDialog(DUE_DATE_DIALOG_ID);
			}
    	});
    	
    	TextView btn2 = (TextView) findViewById(R.id.btnRemDate);
    	btn2.setOnClickListener( new View.OnClickListener() 
    	{
			@Override
			public void onClick(View arg0) 
			{
				showDialog(REM_DATE_DIALOG_ID);
			}
    	});
    	
    	TextView btn3 = (TextView) findViewById(R.id.btnRemTime);
    	btn3.setOnClickListener( new View.OnClickListener() 
    	{
			@Override
			public void onClick(View arg0) 
			{
				showDialog(REM_TIME_DIALOG_ID);
			}
    	});
    	
    	ImageButton ibtn = (ImageButton) findViewById(R.id.btnCreate);
    	ibtn.setOnClickListener( new View.OnClickListener() 
    	{
			@Override
			public void onClick(View arg0) 
			{
				// The activity closes only when saveTask reports success, so a refused or failed
				// save keeps the form open.
				if (saveTask()) finish ();
			}
    	});
    	
    	ImageButton ibtn1 = (ImageButton) findViewById(R.id.btnCancel);
    	ibtn1.setOnClickListener( new View.OnClickListener() 
    	{
			@Override
			public void onClick(View arg0) 
			{
				cancelAfterConfirm ();
			}
    	});
    	
    	ImageButton ibtn2 = (ImageButton) findViewById(R.id.btnCategorize);
    	// Categories are offered only when the service provider for the "Exchange Mail" account
    	// supports them. Otherwise the button is removed from the layout.
    	BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(this, "Exchange Mail");
    	if (!bsp.supportsCategories())
    	{
    		ibtn2.setVisibility(View.GONE);
    	}
    	else
    	{
			ibtn2.setVisibility(View.VISIBLE);
			// The outer activity is captured because inside the listener "this" refers to the
			// listener, while pickCategories needs the activity.
			final EditTask task = this;
	    	ibtn2.setOnClickListener( new View.OnClickListener() 
	    	{
				@Override
				public void onClick(View v) 
				{
					Categorizer catz = new Categorizer ();
					catz.pickCategories(mCurrentCats, task);
				}
	    	});
		}
    	
    	// The spinners are built after nImportance and nSensitivity are taken from the task.
    	// restoreSavedState runs last, so saved edits override the values loaded above.
    	handleImportanceSpinner ();
    	handlePrivacySpinner ();
    	handleFolderSpinner ();
    	
    	restoreSavedState ();
    }
	//-------------------------------------------------------------------------------------------------
    private static final int START_DATE_DIALOG_ID = 1;
    private static final int DUE_DATE_DIALOG_ID = 2;
	private static final int REM_DATE_DIALOG_ID = 3;
	private static final int REM_TIME_DIALOG_ID = 4;
	//-------------------------------------------------------------------------------------------------
    private void updateDateButtons (Date dt, int btnID, int bttimeID)
    {
    	// Takes a date button and an optional time button (-1 for none). Both are enabled only for
    	// a non-null, non-zero date.
    	TextView btn = (TextView) findViewById(btnID);
    	TextView btnTime = bttimeID != -1 ? (TextView) findViewById(bttimeID) : null;
    	if (dt != null && dt.getTime() != 0) btn.setEnabled(true);
    	else 
    	{
    		btn.setEnabled(false);
    		if (btnTime != null) btnTime.setEnabled(false);
    	}
    	
    	if (dt != null && dt.getTime() != 0 && btnTime != null) btnTime.setEnabled(true);
    	// The date label uses the pattern "EEE, dd MMM", giving for example "Mon, 04 Mar". The
    	// time label uses the app's time pattern from Constants.
    	btn.setText(DateFormat.format("EEE, dd MMM", dt));
    	if (btnTime != null) btnTime.setText(DateFormat.format(Constants.getDFMT_TIME(), dt));
   	
    }
	//-------------------------------------------------------------------------------------------------
    // the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener mStartDateSetListener =
    	new DatePickerDialog.OnDateSetListener() 
    	{
			@SuppressWarnings("deprecation")
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
    		{
    			// The gap between start and due is measured before the start changes, so moving
    			// the start shifts the due date by the same amount. With start 1 Mar and due 4
    			// Mar, picking 10 Mar gives a due date of 13 Mar.
    			long diff = mDueDate.getTime () - mStartDate.getTime ();
    			// The day is set to 1 before the month so that a day missing from the target month
    			// cannot roll over. Starting from 31 Jan, setting February first would give 3 Mar,
    			// while setting day 1 first keeps it in February.
    			mStartDate.setDate(1);
    			mStartDate.setMonth(monthOfYear) ;
    			// Date.setYear takes years since 1900, hence the subtraction. The picker's
    			// monthOfYear is already zero-based, like Date.setMonth.
    			mStartDate.setYear(year - 1900);
    			mStartDate.setDate(dayOfMonth);
    			updateDateButtons (mStartDate, R.id.btnStartDate, -1);
    			
    			mDueDate = new Date(mStartDate.getTime() + diff);
    			updateDateButtons(mDueDate, R.id.btnDueDate, -1);
    			
    			// A reminder earlier than the new due date is moved onto the due date's day and
    			// keeps its own time of day.
    			if (mReminderAt == null || mReminderAt.getTime() < mDueDate.getTime())
    			{
    				mReminderAt.setDate(1);
    				mReminderAt.setMonth(mDueDate.getMonth()) ;
    				// mDueDate.getYear already counts from 1900, so no offset is applied here.
    				mReminderAt.setYear(mDueDate.getYear());
    				mReminderAt.setDate(mDueDate.getDate());
    				
    				updateDateButtons (mReminderAt, R.id.btnRemDate, R.id.btnRemTime);
    			}
    		}
    	};
	//-------------------------------------------------------------------------------------------------
    // the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener mDueDateSetListener =
    	new DatePickerDialog.OnDateSetListener() 
    	{
			@SuppressWarnings("deprecation")
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
    		{
    			// Uses the same day-first order as the start listener, but the start date is not
    			// touched.
    			mDueDate.setDate(1);
    			mDueDate.setMonth(monthOfYear) ;
    			mDueDate.setYear(year - 1900);
    			mDueDate.setDate(dayOfMonth);
    			updateDateButtons(mDueDate, R.id.btnDueDate, -1);
    			
    			// Same reminder adjustment as in the start listener.
    			if (mReminderAt == null || mReminderAt.getTime() < mDueDate.getTime())
    			{
    				mReminderAt.setDate(1);
    				mReminderAt.setMonth(mDueDate.getMonth()) ;
    				mReminderAt.setYear(mDueDate.getYear());
    				mReminderAt.setDate(mDueDate.getDate());
    				
    				updateDateButtons (mReminderAt, R.id.btnRemDate, R.id.btnRemTime);
    			}
    		}
    	};
    // the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener mRemDateSetListener =
    		new DatePickerDialog.OnDateSetListener() 
    		{
    			@SuppressWarnings("deprecation")
    			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
    			{
    				// Only the calendar day of the reminder changes, and its hour and minute are
    				// kept.
    				mReminderAt.setDate(1);
    				mReminderAt.setMonth(monthOfYear) ;
    				mReminderAt.setYear(year - 1900);
    				mReminderAt.setDate(dayOfMonth);
    				updateDateButtons(mReminderAt, R.id.btnRemDate, R.id.btnRemTime);
    			}
    		};
	//-------------------------------------------------------------------------------------------------
    // the callback received when the user "sets" the time in the dialog
    private TimePickerDialog.OnTimeSetListener mRemTimeSetListener =
    		new TimePickerDialog.OnTimeSetListener() 
    {
    	@SuppressWarnings("deprecation")
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
    	{
    		// Only the hour and minute change, and the reminder's day is kept.
    		mReminderAt.setHours(hourOfDay);
    		mReminderAt.setMinutes(minute);
    		updateDateButtons(mReminderAt, R.id.btnRemDate, R.id.btnRemTime);
    	}
    };
	//-------------------------------------------------------------------------------------------------
    @Override
    protected Dialog onCreateDialog(int id) 
    {
    	// Runs once per dialog id through the managed-dialog mechanism. Later shows go through
    	// onPrepareDialog, which resyncs the picker with the field.
    	Calendar cal = Calendar.getInstance();
    	Dialog dialog = null;
    	
    	switch (id)
    	{
    	case START_DATE_DIALOG_ID:
    	{
    		cal.setTime(mStartDate);
    		// Calendar.MONTH is zero-based, which matches what DatePickerDialog expects.
    		dialog = new LocalizedDatePicker(this, mStartDateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    		break;
    	}
    	case DUE_DATE_DIALOG_ID:
    	{
    		cal.setTime(mDueDate);
    		dialog = new LocalizedDatePicker(this, mDueDateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    		break;
    	}
    	case REM_DATE_DIALOG_ID:
    	{
    		cal.setTime(mReminderAt);
    		dialog = new LocalizedDatePicker(this, mRemDateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    		break;
    	}
    	case REM_TIME_DIALOG_ID:
    	{
    		cal.setTime(mReminderAt);
    		// The app-wide 24-hour setting from MainApp chooses the clock style of the time
    		// picker.
    		dialog = new LocalizedTimePicker(this, mRemTimeSetListener, cal.get(Calendar.HOUR), cal.get(Calendar.MINUTE), MainApp.Instance.is24HourFormat());
    		break;
    	}
    		
    	}
    	// An unknown id returns null.
    	return dialog;
    }
	//-------------------------------------------------------------------------------------------------
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) 
    {
    	// Each show reloads the current field value, so the picker reflects changes made since the
    	// dialog was first built, such as a due date shifted by the start listener.
    	Calendar cal = Calendar.getInstance();
    	switch (id)
    	{
    	case START_DATE_DIALOG_ID:
    	{
    		cal.setTime(mStartDate);
    		((DatePickerDialog) dialog).updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    		break;
    	}
    	case DUE_DATE_DIALOG_ID:
    	{
    		cal.setTime(mDueDate);
    		((DatePickerDialog) dialog).updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    		break;
    	}
    	case REM_DATE_DIALOG_ID:
    	{
    		cal.setTime(mReminderAt);
    		((DatePickerDialog) dialog).updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    		break;
    	}
    	case REM_TIME_DIALOG_ID:
    	{
    		cal.setTime(mReminderAt);
    		((TimePickerDialog) dialog).updateTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
    		break;
    	}
    	default:
    	{
    		// Other ids go to the base class.
    		super.onPrepareDialog (id, dialog);	
    	}
    	}
    }
	//-------------------------------------------------------------------------------------------------
    @Override
    public void onPause()
    {
    	super.onPause ();
    	// State is stored on every pause, and the next onResume restores it after reloading the
    	// form.
    	saveState ();
    }
	//-------------------------------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu (Menu menu) 
    {
    	super.onCreateOptionsMenu(menu);
    	getMenuInflater().inflate(R.menu.edittask, menu);
    	BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(this, "Exchange Mail");
    	if (!bsp.supportsCategories())
    	{
    		// The menu mirrors the categorize button, but the item is disabled rather than hidden
    		// when the account's provider lacks category support.
    		menu.findItem(R.id.mnuCategorize).setEnabled(false);
    	}
        return true;
    }		
	//-------------------------------------------------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
    {
    	// Items are handled here only when the base class did not consume them, and true is
    	// returned in every case.
    	if (!super.onOptionsItemSelected(item))
    	{    	
	    	if (item.getItemId() == R.id.mnuSaveTask)
	    	{
	    		if (saveTask()) finish();
	    	}
	    	else if (item.getItemId() == R.id.mnuDiscardTask)
	    	{
	    		cancelAfterConfirm ();
	    	}
	    	else if (item.getItemId() == R.id.mnuCategorize)
	    	{
	    		Categorizer catz = new Categorizer();
	    		catz.pickCategories(mCurrentCats, this);
	    	}
    	}
    	return true;
    }
	//-------------------------------------------------------------------------------------------------
    private boolean saveTask ()
    {
    	// Returns true only when mTask.save succeeds.
    	boolean saved = false;
    	
    	String txtTitle = getControlText(R.id.edtSubject);
    	// A null result from getControlText stops the save with a non-cancelable error alert,
    	// whose OK button only dismisses it.
    	if (txtTitle == null)
		{
			AlertDialog.Builder bldr = new AlertDialog.Builder (this);
			bldr.setTitle(R.string.error_);
			bldr.setMessage(R.string.cannot_save_task_without_a_title_);
			bldr.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					
				}
			});
			bldr.setCancelable(false);
			bldr.show();
		}
		else
		{
			// Operation is 1 for a new task and 2 for an edit. OriginalTaskID keeps the edited
			// row's _id, or -1 for a new task, and decides below whether the original row is
			// updated too.
			int Operation = -1;
			int OriginalTaskID = -1;
			SQLiteDatabase db = BaseServiceProvider.getDatabase(this, false);
			if (mTask == null)
			{
				mTask = new Task ();
				Operation = 1;
				mTask._id = -1;
				// A new task gets the current time in milliseconds, as a decimal string, for its
				// TaskID.
				mTask.TaskID = "" + Calendar.getInstance().getTime().getTime();
				try
				{
					// With no folder picked, the tasks folder is used. If looking it up fails, the
					// exception is swallowed and the task's FolderID is not assigned.
					if (StoopidHelpers.isNullOrEmpty(FolderID))
					{
						Folder fld = Folder.getTasksFolder(db);
						FolderID = fld.FolderID;
					}
					mTask.FolderID = FolderID;
				}
				catch (Exception ex){}
			}
			else
			{
				// An edit is saved as a copy: the old row id is kept aside, _id is reset to -1,
				// and the copy gets a fresh timestamp TaskID.
				OriginalTaskID = mTask._id;
				Operation = 2;
				mTask._id = -1;
				
				// Only an empty OriginalTaskID is filled with the current TaskID, so a value that
				// is already present is kept.
				if (StoopidHelpers.isNullOrEmpty(mTask.OriginalTaskID)) mTask.OriginalTaskID = mTask.TaskID;
				else mTask.OriginalTaskID = mTask.OriginalTaskID;
				mTask.TaskChangeKey = mTask.TaskChangeKey;
				// The current change key is recorded as the original key before TaskID is
				// replaced.
				mTask.OriginalTaskChangeKey = mTask.TaskChangeKey;
				mTask.TaskID = "" + Calendar.getInstance().getTime().getTime();
			}
			
			mTask.Operation = Operation;
			mTask.Direction = 2;
			mTask.Status = 2;
			mTask.Importance = nImportance;
			mTask.Sensitivity = nSensitivity;
			// Every save writes the current category string, even when it was not changed.
			mTask.CatIDs = mCurrentCats.toString();
			
			CheckBox chk = (CheckBox) findViewById(R.id.chkStartDate);
			// Start and due dates are stored only when the start checkbox is ticked. Otherwise
			// both become null.
			if (chk.isChecked())
			{
				mTask.StartDate = mStartDate;
				mTask.DueDate = mDueDate;
			}
			else
			{
				mTask.StartDate = null;
				mTask.DueDate = null;
			}
			
			mTask.Subject = txtTitle;
			mTask.Body = getControlText(R.id.edtDescription);
			
			CheckBox chk1 = (CheckBox) findViewById(R.id.chkRemind);
			// ReminderStatus is 1 when the reminder box is ticked and 2 when it is not, and
			// ReminderAt follows the same choice.
			mTask.ReminderStatus = chk1.isChecked() ? 1 : 2;
			if (chk1.isChecked())
				mTask.ReminderAt = mReminderAt;
			else
				mTask.ReminderAt = null;

			String error = "";
			if (mTask.save(db, error))
			{
				// After the copy is saved, the original row is reloaded by its _id and given the
				// same field values, including the recurrence fields carried on mTask. The outcome
				// of this second save does not change the result.
				if (OriginalTaskID != -1)
				{
					Task org = Task.getTaskForID(db, OriginalTaskID);
					if (org != null)
					{
						org.CatIDs = mCurrentCats.toString();
						org.Subject = mTask.Subject;
						org.Body = mTask.Body;
						org.BodyFormat = mTask.BodyFormat;
						org.CompletedDate = mTask.CompletedDate;
						org.CompletePercent = mTask.CompletePercent;
						org.DueDate = mTask.DueDate;
						org.FolderID = mTask.FolderID;
						org.Importance = mTask.Importance;
						org.IsComplete = mTask.IsComplete;
						org.ReminderAt = mTask.ReminderAt;
						org.ReminderStatus = mTask.ReminderStatus;
						org.Sensitivity = mTask.Sensitivity;
						org.StartDate = mTask.StartDate;
						org.Status = mTask.Status;
						
						org.RecurrenceType = mTask.RecurrenceType;
						org.RecurrenceStart = mTask.RecurrenceStart;
						org.RecurrenceUntil = mTask.RecurrenceUntil;
						org.RecurrenceOcurrences = mTask.RecurrenceOcurrences;
						org.RecurrenceInterval = mTask.RecurrenceInterval;
						org.RecurrenceDayOfWeek = mTask.RecurrenceDayOfWeek;
						org.RecurrenceDayOfMonth = mTask.RecurrenceDayOfMonth;
						org.RecurrenceWeekOfMonth = mTask.RecurrenceWeekOfMonth;
						org.RecurrenceMonthOfYear = mTask.RecurrenceMonthOfYear;
						org.RecurrenceRegenerate = mTask.RecurrenceRegenerate;
						org.RecurrenceDeadOccur = mTask.RecurrenceDeadOccur;
						
						org.save(db, error);
					}
				}
				
				// Reached only after mTask.save returned true. It starts a refresh through
				// StartupReceiver and marks the result as saved.
				StartupReceiver.startRefreshing(this, null, true, false, false);
				saved = true;
			}
		}
		
		return saved;
    }
	//-------------------------------------------------------------------------------------------------
    private void cancelAfterConfirm ()
    {
		// Asks before discarding. Yes closes the activity without saving, and No only dismisses
		// the dialog.
		AlertDialog.Builder bldr = new AlertDialog.Builder(this);
		bldr.setTitle(R.string.discard_);
		bldr.setMessage(R.string.are_you_sure_you_want_to_abandon_your_changes_);
		bldr.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		bldr.setNegativeButton(R.string.no, null);
		bldr.show();
    }		
	//-------------------------------------------------------------------------------------------------
	final String[] Importance = new String[] {MainApp.Instance.getString(R.string.low), MainApp.Instance.getString(R.string.normal), MainApp.Instance.getString(R.string.high)};
	/**
	 * The codes share positions with the Importance labels, so spinner position 0 maps to code 0
	 * (low), 1 to 1 (normal) and 2 to 2 (high).
	 */
	final int[] ImportanceCodes = new int[]{0, 1, 2};
	private void handleImportanceSpinner ()
	{
	    	Spinner spn = (Spinner) findViewById(R.id.spn_Importance);
	    	
	    	ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Importance);
	        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spn.setAdapter(spinnerArrayAdapter);
	    	
	        // The starting position comes from nImportance, which onResume has already set from
	        // the task.
	        spn.setSelection(getImportanceSelection());
	    	spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener ()
	    	{
				@Override
				public void onNothingSelected(AdapterView<?> arg0) 
				{
					// No selection falls back to code 1, the same as the field's initial value.
					nImportance = 1;
				}
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) 
				{
					nImportance = ImportanceCodes[pos];
				}
	    	});	    			    
	}
	//-------------------------------------------------------------------------------------------------
	private void handleFolderSpinner ()
	{
		// When a task is being edited, its folder cannot be changed and the folder controls are
		// hidden. Only new tasks show the folder spinner.
		if (mTask != null)
		{
			findViewById(R.id.spn_Folders).setVisibility(View.GONE);
			findViewById(R.id.txtFolders).setVisibility(View.GONE);
		}
		else 
		{
			// A null or empty folder list leaves FolderID as it is, so an unset FolderID makes
			// saveTask pick the tasks folder.
			final Folder[] Folders = Folder.getTaskFolders(true);
			if (Folders != null && Folders.length > 0)
			{
		    	findViewById(R.id.foldersLayout).setVisibility(View.VISIBLE);
		    	Spinner spn = (Spinner) findViewById(R.id.spn_Folders);
		    	
		    	ArrayAdapter<Folder> spinnerArrayAdapter = new ArrayAdapter<Folder>(this, android.R.layout.simple_spinner_item, Folders);
		        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        spn.setAdapter(spinnerArrayAdapter);
		    	
		        // Position 0 is the default. Otherwise the folder whose FolderID matches the field
		        // is selected, so a folder picked before a pause is selected again on resume.
		        int offs = 0;
		        if (mTask != null && StoopidHelpers.isNullOrEmpty(FolderID))
		        	FolderID = mTask.FolderID;
		        
		        for (int i = 0; i < Folders.length; i++)
		        {
		        	// An empty FolderID ends the search at once and leaves position 0.
		        	if (StoopidHelpers.isNullOrEmpty(FolderID)) break;
		        	
		        	// A folder with a null FolderID throws at equals and is skipped by the catch.
		        	try
		        	{
			        	Folder fld = Folders [i];
			        	if (fld.FolderID.equals (FolderID))
			        	{
			        		offs = i;
			        		break;
			        	}
		        	}
		        	catch (Exception ex){}
		        }
		        spn.setSelection(offs);
		    	spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener ()
		    	{
					@Override
					public void onNothingSelected(AdapterView<?> arg0) 
					{
						// Clearing FolderID makes saveTask fall back to the tasks folder.
						FolderID = null;
					}
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) 
					{
						try
						{
							Folder fld = Folders[pos];
							FolderID = fld.FolderID;
						}
						catch (Exception ex){}
					}
		    	});	    			    
			}
		}
	}	
	//-------------------------------------------------------------------------------------------------
	private int getImportanceSelection ()
	{
		// Maps nImportance back to a spinner position by searching ImportanceCodes. An unknown
		// code selects position 1.
		int imp = nImportance;
		for (int i = 0; i < ImportanceCodes.length; i++)
			if (ImportanceCodes[i] == imp) return i;
		return 1;
	}
	//-------------------------------------------------------------------------------------------------
	final String[] Privacy = new String[] {MainApp.Instance.getString(R.string.normal), MainApp.Instance.getString(R.string.personal), MainApp.Instance.getString(R.string.pvate), MainApp.Instance.getString(R.string.confidential)};
	/**
	 * The codes follow the order of the Privacy labels, so each spinner position equals its code.
	 */
	final int[] PrivacyCodes = new int[]{0, 1, 2, 3};
	private void handlePrivacySpinner ()
	{
	    	Spinner spn = (Spinner) findViewById(R.id.spn_Sensitivity);
	    	
	    	ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Privacy);
	        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spn.setAdapter(spinnerArrayAdapter);
	    	
	        // The starting position comes from nSensitivity through getPrivacySelection.
	        spn.setSelection(getPrivacySelection());
	    	spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener ()
	    	{
				@Override
				public void onNothingSelected(AdapterView<?> arg0) 
				{
					// No selection falls back to code 0, the field's initial value.
					nSensitivity = 0;
				}
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) 
				{
					nSensitivity = PrivacyCodes[pos];
				}
	    	});	    			    
	}	
	//-------------------------------------------------------------------------------------------------
	private int getPrivacySelection ()
	{
		// Runs the same search as getImportanceSelection, but over PrivacyCodes. An unknown code
		// selects position 1.
		int imp = nSensitivity;
		for (int i = 0; i < PrivacyCodes.length; i++)
			if (PrivacyCodes[i] == imp) return i;
		return 1;
	}
	//-------------------------------------------------------------------------------------------------
}
//**************************************************************************************************
