/*
 * Lets the user pick a snooze interval from a spinner and applies it to `mEvent`. The spinner is
 * built in `onStart`, and its selection listener keeps the chosen interval in minutes in
 * `nReminderMins`. The Set button negates that value when the before-event box is checked, then
 * passes it to `setReminderTime`. That method snoozes the event and refreshes appointment alarms
 * through the provider found under the account name "Exchange Mail". The caller must assign
 * `mEvent` before Set is pressed.
 */
package com.fennolix.nitroid;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.fennolix.data.appobjects.Event;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

/**
 * Dialog class to snooze an event reminder.
 *         
 */
public class DlgSnooze extends Dialog{
	
	
	public  boolean		Cancelled = false;
	/**
	 * Must be non-null by the time Set is clicked, since `setReminderTime` calls `snooze` on it.
	 */
	public Event mEvent = null;
	
	//Reminder picker constants
	final String[] reminders = {
			MainApp.Instance.getString(R.string.none),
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
			MainApp.Instance.getString(R.string._1_week),
			MainApp.Instance.getString(R.string._2_weeks)
	};
	/**
	 * 1440 minutes in a day.
	 */
	final static int MinsPerDay = (24*60);
	/**
	 * Parallel to `reminders`: both have 20 entries, and the label at index i maps to the minutes
	 * at index i. For example, index 9 is "2 hours" and gives 60*2 = 120.
	 */
	final int[] ReminderMins = {0,5,10,15,20,25,30,45,60,60*2,60*3,60*12,
			MinsPerDay, MinsPerDay*2,MinsPerDay*3,MinsPerDay*4,MinsPerDay*5,
			MinsPerDay*6, MinsPerDay*7, MinsPerDay*14};
	
	/**
	 * -1 means nothing is selected; the spinner's selection callback replaces it with an entry
	 * from `ReminderMins`.
	 */
	int nReminderMins=-1;
	
	public DlgSnooze(Context context) {
		super(context);
		StoopidHelpers.setContentViewWithCatch(this,R.layout.pop_evtsnooze);
		setCancelable(true);
		setTitle(R.string.reminders);
		setButtonHandlers();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The spinner and its adapter are rebuilt each time the dialog starts.
		setupSpinner();
	}

	private void setupSpinner(){
		Spinner spn = (Spinner)this.findViewById(R.id.spn_EventSnooze);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_spinner_item, reminders);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spn.setAdapter(spinnerArrayAdapter);
		
		// Index 1 preselects the 5-minute entry.
		int selId=1;
		spn.setSelection(selId);

		spn.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener(){
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		    	// The spinner position indexes straight into `ReminderMins`, which is valid only
		    	// while both arrays stay the same length.
		    	nReminderMins = ReminderMins[pos];
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {
		    	nReminderMins = -1;
		    }
	    });
		
	}

	private void setButtonHandlers() {
		Button btn = (Button) findViewById(R.id.btnSet);
		btn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				CheckBox cb = (CheckBox) findViewById(R.id.chkBeforeEvent);
				// Checking the box turns, for example, 15 into -15; the sign is the only way
				// "before event" reaches `Event.snooze`.
				if ( cb.isChecked() ) nReminderMins = -nReminderMins;
				setReminderTime(nReminderMins);
				dismiss();
			}
		});
		Button btn1 = (Button) findViewById(R.id.btnClose);
		btn1.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// Closes without touching the event.
				cancel();
			}
		});
	}


	// Set the reminder time for the event
	protected void setReminderTime(int snoozeMinutes) {
		// The event is snoozed first, so the alarm refresh that follows sees the new time.
		mEvent.snooze(getContext(), snoozeMinutes);
	    BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(getContext(),"Exchange Mail");
	    bsp.RefreshAppointmentAlarms();

		dismiss();
	}
	
}
