/*
 * Edits peak-hour settings for each weekday. On creation the stored settings are loaded into
 * PeakSettings from the database. The form shows one day at a time, and OK writes everything back.
 * mCurrentPeak holds the day on screen: checking a weekday radio first copies the form into the
 * outgoing day through updateDay, then loads the new day through refreshDay. The start and end
 * time buttons keep their Date values in their view tags, which refreshTimes sets and updateDay
 * reads back. One time-picker dialog serves both buttons, and bStartTime decides which time it
 * edits.
 */
package com.fennolix.nitroid.settings;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TimePicker;

import com.fennolix.data.appobjects.PeakSettings;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.LocalizedTimePicker;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.Calendar;
import java.util.Date;

public class PeakTimes extends BaseActivity {
	
	/**
	 * Settings of the weekday now on screen. It stays null until the first weekday radio is
	 * checked at the end of setupHandlers, so updateDay does nothing on that first pass.
	 */
	PeakSettings mCurrentPeak = null;
	
	@Override
	public void onCreate(Bundle SavedInstanceState)
	{
		
		super.onCreate(SavedInstanceState);

        StoopidHelpers.setContentViewWithCatch(this, R.layout.peaktimes);
        
        SQLiteDatabase db = BaseServiceProvider.getDatabase(this, true);
    	try {
            // Loads the stored peak settings before any handler runs, because refreshDay reads
            // them through PeakSettings.getDaySettings.
            PeakSettings.loadPeakInfo(db);
    	} catch(Throwable e) { 
    		throw e;
    	} 
		
		setupHandlers();
		
		
	}
	
	
	
	private void setupHandlers() {

		// Shared by all seven weekday radios. Each radio must carry its day number as its tag; a
		// missing or non-integer tag makes the change be ignored.
		CompoundButton.OnCheckedChangeListener chkLogging = new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				Object tag = buttonView.getTag();
				
				Integer day = null;
				
				try {
					
					String s = tag.toString();
					day = Integer.parseInt(s);
					
					// Unchecking the previously selected day also fires this listener, but only
					// the newly checked day acts.
					if (!isChecked)
						return;
					
				} catch(Exception e) {
					
					//Looks like its a check we can ignore
					return;
				}
				
				// Order matters here: the form still shows the old day, so it is stored into the
				// old mCurrentPeak before refreshDay replaces it and rewrites the form.
				updateDay();

				refreshDay(day);
				
			}
		};
		
		((RadioButton)findViewById(R.id.rbtnSunday)).setOnCheckedChangeListener(chkLogging);
		((RadioButton)findViewById(R.id.rbtnMonday)).setOnCheckedChangeListener(chkLogging);
		((RadioButton)findViewById(R.id.rbtnTuesday)).setOnCheckedChangeListener(chkLogging);
		((RadioButton)findViewById(R.id.rbtnWednesday)).setOnCheckedChangeListener(chkLogging);
		((RadioButton)findViewById(R.id.rbtnThursday)).setOnCheckedChangeListener(chkLogging);
		((RadioButton)findViewById(R.id.rbtnFriday)).setOnCheckedChangeListener(chkLogging);
		((RadioButton)findViewById(R.id.rbtnSaturday)).setOnCheckedChangeListener(chkLogging);
		
		// Any change among the three peak-type radios re-evaluates which controls are enabled.
		CompoundButton.OnCheckedChangeListener chkChange = new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				
				
				enableDisable();
				
			}
		};
		
		((RadioButton)findViewById(R.id.chkNoPeakHour)).setOnCheckedChangeListener(chkChange);
		((RadioButton)findViewById(R.id.chkAllDay)).setOnCheckedChangeListener(chkChange);
		((RadioButton)findViewById(R.id.chkRange)).setOnCheckedChangeListener(chkChange);
		
		
		Button btnOK = (Button)findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Stores edits to the day on screen, which no day switch has captured yet, before
				// everything is persisted.
				updateDay();
				
				save();

				finish();
			}
		});
		
		Button btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Leaves without calling save, so nothing is written to the database.
				finish();
			}
		});
		
		Button btnStButton = (Button)findViewById(R.id.btnStartTime);
		
		btnStButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setTime(true);
				
			}

		});
		
		Button btnEndButton = (Button)findViewById(R.id.btnEndTime);
		
		btnEndButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setTime(false);
				
			}

		});
		
		
		// Checking Sunday fires the weekday listener, which loads Sunday's settings and so sets
		// mCurrentPeak for the first time.
		RadioButton chkBtn = (RadioButton)findViewById(R.id.rbtnSunday);
		chkBtn.setChecked(true);
		

	}
	
	/**
	 * True while the picker edits StartTime, false while it edits EndTime. It is set just before
	 * the dialog is shown and read by the dialog callbacks.
	 */
	protected static boolean bStartTime = false;
	private static final int TIME_DIALOG_ID = 0;

	protected void setTime(boolean b) {
		
				bStartTime = b;
				// The activity builds the dialog once through onCreateDialog, then refreshes it
				// through onPrepareDialog on every later show.
				showDialog(TIME_DIALOG_ID);
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		Calendar cal = Calendar.getInstance();
		
		Date d = bStartTime ? mCurrentPeak.StartTime : mCurrentPeak.EndTime;
		
		cal.setTime(d);
		
        switch (id) {
        case TIME_DIALOG_ID:
            dialog = new LocalizedTimePicker(this,
                    mTimeSetListener, cal.get(Calendar.HOUR), cal.get(Calendar.MINUTE), MainApp.Instance.is24HourFormat());
            break;
        default:
        	dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
	}
	
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	
		Calendar cal = Calendar.getInstance();
		
		// Recomputed on each show because the same dialog is reused for both times; this loads the
		// picker with the time now being edited.
		Date d = bStartTime ? mCurrentPeak.StartTime : mCurrentPeak.EndTime;
		
		cal.setTime(d);

        switch (id) {
        case TIME_DIALOG_ID:
            ((TimePickerDialog) dialog).updateTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
            break;
        default:
        	super.onPrepareDialog(id, dialog);
            break;
        }
    }
	
    /**
     * Callback received when the user "picks" a time in the dialog
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
        new TimePickerDialog.OnTimeSetListener() {
            @Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    			

    			Calendar cal = Calendar.getInstance();
    			
                // Only the time of day matters here. The date is fixed at year 0, 1 January, with
                // seconds set to zero, so picking 14:30 stores 14:30:00 on that day.
                cal.set(0, Calendar.JANUARY, 1, hourOfDay, minute, 0);

                if (bStartTime)
                	mCurrentPeak.StartTime = cal.getTime();
                else
                	mCurrentPeak.EndTime = cal.getTime();
                
                // Updates the button labels and tags so that updateDay later reads the new time.
                refreshTimes();
                
            }
        };




	protected void save() {
		SQLiteDatabase db = BaseServiceProvider.getDatabase(this, true);
    	try {
            // Persists what PeakSettings holds. OK calls updateDay first so that the day on screen
            // is included.
            PeakSettings.savePeakInfo(db);
    	} catch(Throwable e) { 
    		throw e;
    	} 
		

	}



	/**
	 * Copies the form into mCurrentPeak: type 2 means all day, 1 a range and 0 no peak hour. If no
	 * type radio is checked, the previous type is kept.
	 */
	protected void updateDay() {
		
		if (mCurrentPeak != null) {
		
				RadioButton cb = (RadioButton)findViewById(R.id.chkAllDay);
				RadioButton cb2 = (RadioButton)findViewById(R.id.chkRange);
				RadioButton cb3 = (RadioButton)findViewById(R.id.chkNoPeakHour);

				CheckBox cb4 = (CheckBox)findViewById(R.id.chkReverse);
	
				
				if (cb.isChecked())
					mCurrentPeak.PeakType = 2;
				else if (cb2.isChecked())
					mCurrentPeak.PeakType = 1;
				else if (cb3.isChecked())
					mCurrentPeak.PeakType = 0;
				
				mCurrentPeak.Reverse = cb4.isChecked();
							
				Button btn = (Button)findViewById(R.id.btnStartTime);
				Button btn2 = (Button)findViewById(R.id.btnEndTime);
				
				// Clones the button tags so the stored settings do not share Date objects with the
				// buttons, which refreshTimes retags later.
				mCurrentPeak.StartTime = (Date)((Date)btn.getTag()).clone();
				mCurrentPeak.EndTime = (Date)((Date)btn2.getTag()).clone();
				
				
				PeakSettings.setPeakInfo(mCurrentPeak);
				
		}
	}



	protected void refreshDay(Integer day) {

		// A day with no stored settings gets a new PeakSettings for that day, so mCurrentPeak is
		// never null after this.
		PeakSettings ps = PeakSettings.getDaySettings(day);
	
		if (ps == null)
			ps = new PeakSettings(day);
		
		mCurrentPeak = ps;
		
		RadioButton cb = (RadioButton)findViewById(R.id.chkAllDay);
		cb.setChecked(mCurrentPeak.PeakType == 2);

		RadioButton cb2 = (RadioButton)findViewById(R.id.chkRange);
		cb2.setChecked(mCurrentPeak.PeakType == 1);
		
		RadioButton cb3 = (RadioButton)findViewById(R.id.chkNoPeakHour);
		cb3.setChecked(mCurrentPeak.PeakType == 0);
		
		CheckBox chb = (CheckBox)findViewById(R.id.chkReverse);
		chb.setChecked(mCurrentPeak.Reverse);
		
		// Also called directly because setting a radio to the state it already has fires no change
		// event, which would leave the enabled state stale.
		enableDisable();
		
		refreshTimes();
	
		
	}



	private void refreshTimes() {
		
		Button btn = (Button)findViewById(R.id.btnStartTime);
		Button btn2 = (Button)findViewById(R.id.btnEndTime);
		
		btn.setText(PeakSettings.formatTime(mCurrentPeak.StartTime));
		btn2.setText(PeakSettings.formatTime(mCurrentPeak.EndTime));
		
		btn.setTag(mCurrentPeak.StartTime);
		btn2.setTag(mCurrentPeak.EndTime);

		
	}



	/**
	 * Start, end and reverse controls are enabled only while the range type is checked; choosing
	 * all day or no peak hour disables them.
	 */
	private void enableDisable() {
		RadioButton cb2 = (RadioButton)findViewById(R.id.chkRange);
		CheckBox cb4 = (CheckBox)findViewById(R.id.chkReverse);
		
		Button btn = (Button)findViewById(R.id.btnStartTime);
		btn.setEnabled(cb2.isChecked());

		Button btn2 = (Button)findViewById(R.id.btnEndTime);
		btn2.setEnabled(cb2.isChecked());

		cb4.setEnabled(cb2.isChecked());


	}



	@Override
	public void onStart() {
		super.onStart();
			
	
	}
	
	
	
	
	
	
	
	
}
