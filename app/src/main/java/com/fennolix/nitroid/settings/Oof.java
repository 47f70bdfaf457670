/*
 * Screen for viewing and editing an account's OOF settings: a state chosen by three radio buttons
 * (enabled, scheduled, disabled), optional internal and external message texts, and a start/end
 * window for the scheduled state. Each time the activity starts, a worker thread fetches the
 * settings into mOOF and sets mbOOFOK, then posts updateOOFState to the UI thread to fill the
 * form. Date and time buttons open picker dialogs whose listeners edit mStartTime and mEndTime in
 * place, and updateTimes keeps the end after the start. OK rebuilds mOOF from the form in
 * updateOOF and saves it on another worker thread, which then refreshes the form the same way.
 */
package com.fennolix.nitroid.settings;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TimePicker;

import com.fennolix.data.appobjects.OofSettings;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.Constants;
import com.fennolix.nitroid.LocalizedDatePicker;
import com.fennolix.nitroid.LocalizedTimePicker;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.Calendar;
import java.util.Date;

public class Oof extends BaseActivity
{

	/**
	 * Modal progress dialog for the fetch or save in flight; replaced on each start and dismissed
	 * by the worker thread when its call returns.
	 */
	ProgressDialog refreshProgress = null;
    /**
     * Settings last fetched or built for saving; doGetOOF and updateOOF replace it, and
     * updateOOFState reads it after the worker thread posts back.
     */
    OofSettings mOOF = new OofSettings();
	/**
	 * Outcome of the last get or set call, also false after any exception; when false,
	 * updateOOFState resets the form to disabled.
	 */
	boolean mbOOFOK=false;

	/**
	 * Schedule window shown on the four date/time buttons; the picker listeners mutate these
	 * objects in place, while updateOOFState swaps in new ones.
	 */
	private Date mStartTime= new Date();
	private Date mEndTime = new Date();

	/**
	 * Ids passed to showDialog and matched in both onCreateDialog and onPrepareDialog, so they
	 * must stay distinct.
	 */
	private static final int START_DATE_DIALOG_ID = 1;
	private static final int END_DATE_DIALOG_ID = 2;
	private static final int START_TIME_DIALOG_ID = 3;
	private static final int END_TIME_DIALOG_ID = 4;
	
    @Override
    protected void doOnCreate() 
    {
    	
    }
    
    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handlers are wired only after the layout is set, because setupHandlers finds every view
        // by id; fetching waits for onStart.
        StoopidHelpers.setContentViewWithCatch(this, R.layout.oof);
        setupHandlers();
    }

	/**
	 * Pushes the end to exactly one day after the start whenever it is not later, then rewrites
	 * all four button labels; every picker listener calls this after changing a field.
	 */
	protected void updateTimes() 
	{
		// ensure that EndTime is later than the start time
		if (mStartTime.getTime()>=mEndTime.getTime())
		{
			// 86400000 ms is 24 hours, so a start of 09:00 with an end of 08:00 the same day moves
			// the end to 09:00 on the next day.
			mEndTime = new Date(mStartTime.getTime() + 86400000); // 24 hours
		}

		// update the button label with the new date
		Button btnStartDate = (Button) findViewById(R.id.btnStartDate);
		// Dates show as two-digit day, short month name and four-digit year, while times use the
		// shared pattern from Constants.
		btnStartDate.setText(DateFormat.format("dd MMM, yyyy", mStartTime));
		Button btnEndDate =(Button) findViewById(R.id.btnEndDate);
		btnEndDate.setText(DateFormat.format("dd MMM, yyyy", mEndTime));
		
		Button btnStartTime = (Button)findViewById(R.id.btnStartTime);
		btnStartTime.setText(DateFormat.format(Constants.getDFMT_TIME(), mStartTime));
		Button btnEndTime = (Button)findViewById(R.id.btnEndTime);
		btnEndTime.setText(DateFormat.format(Constants.getDFMT_TIME(), mEndTime));
	}	
	
	private void setupHandlers()
	{
        RadioButton rbtnEnable = (RadioButton) findViewById(R.id.rbtnEnableOOF);
        rbtnEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
        {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				// Only the newly checked button acts; the callback for the button being unchecked
				// arrives with false and is ignored, so each switch runs once.
				if (isChecked)
				{
					// Enabling now shows the message panel but hides the schedule table, since no
					// window applies.
					validateAndEnable(true);
					TableLayout tab = (TableLayout) findViewById(R.id.tblSchedule);
					tab.setVisibility(View.GONE);
				}
			}
		});
        
        RadioButton rbtnSchedule = (RadioButton) findViewById(R.id.rbtnScheduleOOF);
        rbtnSchedule.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
        {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				if (isChecked)
				{
					validateAndEnable(true);
					TableLayout tab = (TableLayout) findViewById(R.id.tblSchedule);
					tab.setVisibility(View.VISIBLE);
				}
			}
		});
        
        RadioButton rbtnDisable = (RadioButton) findViewById(R.id.rbtnDisableOOF);
        rbtnDisable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
        {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				if (isChecked)
				{
					// Disabling hides both the messages and the schedule.
					validateAndEnable(false);
					TableLayout tab = (TableLayout) findViewById(R.id.tblSchedule);
					tab.setVisibility(View.GONE);
				}
			}
		});
        
        CheckBox chkInternal = (CheckBox) findViewById(R.id.chkOOFInternal);
        chkInternal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
        {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				// A message field is visible only while its checkbox is checked; updateOOF also
				// drops its text when the box is unchecked.
				EditText edtInternal = (EditText) findViewById(R.id.txtOOFTextInternal);
				edtInternal.setVisibility(isChecked?View.VISIBLE:View.GONE);
			}
		});
        
        CheckBox chkExternal = (CheckBox) findViewById(R.id.chkOOFExternal);
        chkExternal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
        {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				EditText edtExternal = (EditText) findViewById(R.id.txtOOFTextExternal);
				edtExternal.setVisibility(isChecked?View.VISIBLE:View.GONE);				
			}
		});
        
        Button btnOK = (Button) findViewById(R.id.btnOK);
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        
        btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel closes without saving anything.
				finish();
			}
		});
        
        // ok button handling
        btnOK.setOnClickListener(new View.OnClickListener() 
        {
			
			@Override
			public void onClick(View v) 
			{
				// build the oof state and call back to exchange
				// then update server result
				updateOOF();								
			}
		});
        
        // start date button
		Button btnStartDate = (Button) findViewById(R.id.btnStartDate);
		btnStartDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The activity builds each dialog once through onCreateDialog and calls
				// onPrepareDialog before every showing, which reloads the current values.
				Oof.this.showDialog(START_DATE_DIALOG_ID);
			}
		});
		
		Button btnEndDate = (Button) findViewById(R.id.btnEndDate);
		btnEndDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Oof.this.showDialog(END_DATE_DIALOG_ID);
			}
		});
    
		
		Button btnStartTime = (Button) findViewById(R.id.btnStartTime);
		btnStartTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Oof.this.showDialog(START_TIME_DIALOG_ID);
			}
		});
		
		Button btnEndTime = (Button) findViewById(R.id.btnEndTime);
		btnEndTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Oof.this.showDialog(END_TIME_DIALOG_ID);
			}
		});	
	}
	
    @Override
	protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
    	// Calendar splits the stored Date into year, month and day or hour and minute, in the
    	// default time zone.
    	Calendar cal = Calendar.getInstance();
    	switch (id) {
		case START_DATE_DIALOG_ID:
			cal.setTime(mStartTime);
			dialog = new LocalizedDatePicker(this, mStartDateSetListener, 
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			break;
		case END_DATE_DIALOG_ID:
			cal.setTime(mEndTime);
			dialog = new LocalizedDatePicker(this, mEndDateSetListener, 
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));			
			break;
		case START_TIME_DIALOG_ID:
			cal.setTime(mStartTime);
			dialog = new LocalizedTimePicker(this, mStartTimeSetListener,
					cal.get(Calendar.HOUR), cal.get(Calendar.MINUTE), MainApp.Instance.is24HourFormat());			
			break;
		case END_TIME_DIALOG_ID:
			cal.setTime(mEndTime);
			dialog = new LocalizedTimePicker(this, mEndTimeSetListener,
					cal.get(Calendar.HOUR), cal.get(Calendar.MINUTE), MainApp.Instance.is24HourFormat());			
			break;
		default:
			// Unknown ids fall through to the superclass.
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}

	/**
	 * Cached dialogs keep their old values, so this resets each picker from the current fields,
	 * for example after updateTimes moved the end forward a day.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		Calendar cal = Calendar.getInstance();
		switch (id) {
		case START_DATE_DIALOG_ID:
			cal.setTime(mStartTime);
			((DatePickerDialog)dialog).updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			break;
		case END_DATE_DIALOG_ID:
			cal.setTime(mEndTime);
			((DatePickerDialog)dialog).updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			break;
		case START_TIME_DIALOG_ID:
			cal.setTime(mStartTime);
			((TimePickerDialog) dialog).updateTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
			break;
		case END_TIME_DIALOG_ID:
			cal.setTime(mEndTime);
			((TimePickerDialog) dialog).updateTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
			break;
		default:
			super.onPrepareDialog(id, dialog);
		}		
	}

	/**
	 * Builds a fresh settings object from the form, then hands it to updateOOFBG to save.
	 */
	protected void updateOOF()
	{
        RadioButton rbtnEnable = (RadioButton) findViewById(R.id.rbtnEnableOOF);
        RadioButton rbtnSched = (RadioButton) findViewById(R.id.rbtnScheduleOOF);
        RadioButton rbtnDisable = (RadioButton) findViewById(R.id.rbtnDisableOOF);
        
        CheckBox chkExternal = (CheckBox) findViewById(R.id.chkOOFExternal);
        CheckBox chkInternal = (CheckBox) findViewById(R.id.chkOOFInternal);
        
        EditText edtInternal = (EditText) findViewById(R.id.txtOOFTextInternal);
        EditText edtExternal = (EditText) findViewById(R.id.txtOOFTextExternal);
        
    	// re-create the OOF structure and enable/disable/sche as selected
    	mOOF = new OofSettings();
		mOOF.bExternalOOFSpecified= chkExternal.isChecked() ;
		mOOF.bInternalOOFSpecified = chkInternal.isChecked();
		// A message counts only when its box is checked and its text is non-empty; a checked box
		// with an empty field is saved as unchecked with null text.
		if (mOOF.bExternalOOFSpecified && edtExternal.getText().toString().length()>0)
		{
			mOOF.ExternalOOF = edtExternal.getText().toString();
		}
		else
		{
			mOOF.ExternalOOF = null;
			mOOF.bExternalOOFSpecified = false;
		}

		if (mOOF.bInternalOOFSpecified && edtInternal.getText().toString().length()>0)
		{
			mOOF.InternalOOF = edtInternal.getText().toString();
		}
		else
		{
			mOOF.InternalOOF = null;
			mOOF.bInternalOOFSpecified = false;
		}
    	
    	// ensure that even enable or schedule must have atleast one of the messages
    	if (rbtnDisable.isChecked() || (!mOOF.bInternalOOFSpecified && !mOOF.bExternalOOFSpecified))    	
    	{
    		// Enable or schedule with no surviving message is saved as DISABLED, e.g. scheduled
    		// with both boxes unchecked.
    		mOOF.mState= OofSettings.OOFSTATE.DISABLED;  	
    		updateOOFBG();
    		return;
    	}

    	if (rbtnSched.isChecked())
    	{
    		mOOF.mState= OofSettings.OOFSTATE.SCHEDULED;
    		// The window is stored only in the scheduled state; the same Date objects are
    		// assigned, not copies.
    		mOOF.OOFStart = mStartTime;
    		mOOF.OOFEnd = mEndTime;
    	}
    	else
    	{
    		// Enabled now: start and end are cleared so no window is sent.
    		mOOF.mState= OofSettings.OOFSTATE.ENABLED;  	
    		// remove any start/end times that exist as this is not currently scheduled
    		mOOF.OOFEnd =null;
    		mOOF.OOFStart=null;
    	}
    	updateOOFBG();    	
	}
	
	/**
	 * Shows a modal progress dialog, runs doSetOOF on a worker thread, then posts updateOOFState
	 * so the form shows the saved settings or resets to disabled on failure.
	 */
	private void updateOOFBG()
	{
    	// now spawn a thread and set the data		
		refreshProgress = ProgressDialog.show(this, getString(R.string.please_wait), 
				getString(R.string.setting_oof_settings_on_server_), true);
		
		// The Handler is created here on the UI thread, so the posted runnable runs there and may
		// touch views.
		final Handler uiThreadCallback = new Handler();
	    final Runnable runInUIThread = new Runnable() {        
	        @Override
	        public void run() {
	           updateOOFState();		           
	        }
	    };
		
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					doSetOOF();
				}
				catch (Exception ex)
				{
					// Any exception from the service call is treated as a failed save.
					mbOOFOK = false;
				}
				
				if (refreshProgress != null)
					refreshProgress.dismiss();
		         // done 
	            uiThreadCallback.post(runInUIThread);		
	            // Database cleanup runs on the worker thread after the form refresh has been
	            // posted.
	            BaseServiceProvider.cleanupDatabases();
			}
		};
		thread.start();
	}
	
	/**
	 * Only toggles visibility of the messages layout; no values are checked.
	 */
	protected void validateAndEnable(boolean bEnabled)
	{
		LinearLayout layDetails = (LinearLayout) findViewById(R.id.laytMessages);
    	layDetails.setVisibility(bEnabled?View.VISIBLE:View.GONE);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Fetching in onStart reloads the server state whenever the screen becomes visible again,
		// overwriting any field edits.
		startGetOOF();
	}

	/**
	 * Same flow as updateOOFBG but reading: doGetOOF fills mOOF on the worker thread, then
	 * updateOOFState fills the form on the UI thread.
	 */
	protected void startGetOOF()
	{
    	// now spawn a thread and get the data		
		refreshProgress = ProgressDialog.show(this, getString(R.string.please_wait), 
				getString(R.string.getting_oof_settings_from_server_), true);
		
		final Handler uiThreadCallback = new Handler();
	    final Runnable runInUIThread = new Runnable() {        
	        @Override
	        public void run() {
	           updateOOFState();		           
	        }
	    };
		
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					doGetOOF();
				}
				catch (Exception ex)
				{
					mbOOFOK = false;
				}
				
				if (refreshProgress != null)
					refreshProgress.dismiss();
		         // done 
	            uiThreadCallback.post(runInUIThread);		
	            BaseServiceProvider.cleanupDatabases();

			}
		};
		thread.start();	
	}
	
	/**
	 * Copies mOOF into the form, or resets to disabled with today-to-tomorrow defaults when
	 * mbOOFOK is false, then relabels the date and time buttons.
	 */
	protected void updateOOFState()
	{
        RadioButton rbtnEnable = (RadioButton) findViewById(R.id.rbtnEnableOOF);
        RadioButton rbtnSched = (RadioButton) findViewById(R.id.rbtnScheduleOOF);
        RadioButton rbtnDisable = (RadioButton) findViewById(R.id.rbtnDisableOOF);
        
        CheckBox chkExternal = (CheckBox) findViewById(R.id.chkOOFExternal);
        CheckBox chkInternal = (CheckBox) findViewById(R.id.chkOOFInternal);
        
        EditText edtInternal = (EditText) findViewById(R.id.txtOOFTextInternal);
        EditText edtExternal = (EditText) findViewById(R.id.txtOOFTextExternal);
		
        // Failure path: disabled state, empty unchecked messages, and a window from today to
        // tomorrow.
        if (!mbOOFOK)
        {
        	// unable to get settings - go for disabled
        	rbtnDisable.setChecked(true);
        	mStartTime = StoopidHelpers.getTodayDateOnly();
        	mEndTime = StoopidHelpers.getTomorrowDateOnly();
        	chkInternal.setChecked(false);
        	chkExternal.setChecked(false);
        	edtInternal.setText("");
        	edtExternal.setText("");
        }
        else
        {
        	// load the current state and display
        	if (mOOF.mState == OofSettings.OOFSTATE.SCHEDULED  && 
        		mOOF.OOFEnd != null &&
        		mOOF.OOFStart != null)
        	{
        		// Scheduled is shown only with both times present; a SCHEDULED state missing
        		// either time falls through to disabled.
        		rbtnSched.setChecked(true);
        	}
        	else if (mOOF.mState == OofSettings.OOFSTATE.ENABLED)
        	{
        		rbtnEnable.setChecked(true);
        	}
        	else
        	{
        		rbtnDisable.setChecked(true);
        	}
        	
        	// These are null unless the fetched state carried a window; the check below then
        	// supplies defaults.
        	mStartTime = mOOF.OOFStart;
        	mEndTime = mOOF.OOFEnd;
        	
        	edtInternal.setText(mOOF.InternalOOF);
        	edtExternal.setText(mOOF.ExternalOOF);
        	
        	// setChecked fires the listeners only when the state changes, so the visibility is
        	// also set explicitly below for the unchanged case.
        	chkInternal.setChecked(mOOF.bInternalOOFSpecified);
        	chkExternal.setChecked(mOOF.bExternalOOFSpecified);
        	
        	edtExternal.setVisibility(mOOF.bExternalOOFSpecified?View.VISIBLE:View.GONE);
        	edtInternal.setVisibility(mOOF.bInternalOOFSpecified?View.VISIBLE:View.GONE);
        }
        
        // Falls back to today-to-tomorrow date-only values when either end of the window is
        // missing.
        if(mStartTime == null || mEndTime == null)
        {
        	mStartTime =StoopidHelpers.getTodayDateOnly();
        	mEndTime = StoopidHelpers.getTomorrowDateOnly();
        }

        // update the button label with the new date
		Button btnStartDate = (Button) findViewById(R.id.btnStartDate);
		// Labels are written directly rather than through updateTimes, so the end-after-start
		// adjustment is not applied here.
		btnStartDate.setText(DateFormat.format("dd MMM, yyyy", mStartTime));
        
		Button btnEndDate = (Button) findViewById(R.id.btnEndDate);
		btnEndDate.setText(DateFormat.format("dd MMM, yyyy", mEndTime));

		Button btnStartTime = (Button)findViewById(R.id.btnStartTime);
		btnStartTime.setText(DateFormat.format(Constants.getDFMT_TIME(), mStartTime));
		Button btnEndTime = (Button)findViewById(R.id.btnEndTime);
		btnEndTime.setText(DateFormat.format(Constants.getDFMT_TIME(), mEndTime));

	}
	
	/**
	 * Runs on the worker thread; a fresh settings object is filled by the provider for the named
	 * account, and the returned flag becomes mbOOFOK.
	 */
	protected void doGetOOF()
	{
        BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(this, "Exchange Mail");
		StringBuilder sbError = new StringBuilder();
		mOOF = new OofSettings();
		mbOOFOK = bsp.getOOF(mOOF, sbError);		
	}

	/**
	 * Runs on the worker thread and sends the mOOF built by updateOOF; the returned flag becomes
	 * mbOOFOK.
	 */
	protected void doSetOOF()
	{
        BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(this, "Exchange Mail");
		StringBuilder sbError = new StringBuilder();
		mbOOFOK = bsp.setOOF(mOOF, sbError);	
	}
	
	/**
	 * Changes only the date part of mStartTime, keeping its time of day.
	 */
	private DatePickerDialog.OnDateSetListener mStartDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Day 1 is set before the month so a long day cannot roll over: with 31 January,
			// switching to February first would become 3 March in a non-leap year.
			mStartTime.setDate(1);
			mStartTime.setMonth(monthOfYear);
			// Date.setYear counts years from 1900, so 2000 becomes 100.
			mStartTime.setYear(year-1900);
			mStartTime.setDate(dayOfMonth);
			// May move the end a day past the start and refreshes all labels.
			updateTimes();
		}
	};

	private DatePickerDialog.OnDateSetListener mEndDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// Same day-first sequence as the start listener, to avoid month rollover.
			mEndTime.setDate(1);
			mEndTime.setMonth(monthOfYear);
			mEndTime.setYear(year-1900);
			mEndTime.setDate(dayOfMonth);
			
			updateTimes();
		}
	};
	
    private TimePickerDialog.OnTimeSetListener mStartTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
    	// hourOfDay is 0 to 23; the date part and seconds are left as they were.
    	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        	mStartTime.setHours(hourOfDay);
        	mStartTime.setMinutes(minute);
        	updateTimes();
    	}
    };

	private TimePickerDialog.OnTimeSetListener mEndTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mEndTime.setHours(hourOfDay);
			mEndTime.setMinutes(minute);
			// Setting an end of 13:00 when the start is 14:00 the same day moves the end to 14:00
			// the next day.
			updateTimes();
		}
	};
}
