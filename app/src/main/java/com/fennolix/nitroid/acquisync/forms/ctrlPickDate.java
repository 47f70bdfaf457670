/*
 * Renders a labelled form field whose buttons open Android date and time pickers, and reports the
 * chosen value as text keyed by ID. place builds the label and buttons and wires their click
 * handlers. The handlers seed each dialog from mCurrentDate. The dialog listeners write the pick
 * back into mCurrentDate and relabel the matching button. getData later formats that same
 * mCurrentDate, with the time added when PickTime is set. PickTime must be set before place and
 * getData run, because both read it.
 */
package com.fennolix.nitroid.acquisync.forms;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.LocalizedTimePicker;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.UIHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

public class ctrlPickDate extends WidgetBase {
	
	/**
	 * Both buttons are created in place; mButtonTime exists only when PickTime was true at that
	 * point.
	 */
	Button mButtonDate = null;
	Button mButtonTime = null;
	public boolean PickTime = false;
	
	@Override
	public void getData(Hashtable<String, String> dataMap, ArrayList<String> otherAttachments) {
    	// The value is keyed by the inherited ID. It uses month-day-year order, with hour and
    	// minute appended only in time mode.
    	if(PickTime)
    		dataMap.put(ID, DateFormat.format("MM-dd-yyyy k:mm", mCurrentDate).toString());
    	else
    		dataMap.put(ID, DateFormat.format("MM-dd-yyyy", mCurrentDate).toString());
    }
	
	/**
	 * Starts as the moment the control was constructed, so an untouched field reports that date.
	 * It is the single state that both listeners and getData share.
	 */
	Date mCurrentDate = new Date();
	private TimePickerDialog.OnTimeSetListener mTimeSetListener =
	    new TimePickerDialog.OnTimeSetListener() {
	        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	        	// Only hour and minute are changed in place, so the chosen day and month are kept.
	        	mCurrentDate.setHours(hourOfDay);
	        	mCurrentDate.setMinutes(minute);
	        	mButtonTime.setText(renderButtonTime());
	        }
	    };
	protected void setHandlerTime(final Activity act, final Button btn){
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Converting through Calendar lets the dialog open on the current hour and minute
				// rather than on the clock time.
				Calendar cal = Calendar.getInstance();
				cal.setTime(mCurrentDate);
				
				
				LocalizedTimePicker dlg = new LocalizedTimePicker(act, mTimeSetListener, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),false);
	        	dlg.show();
			}
		});
	}
	
	protected String renderButton(){
		String toret = DateFormat.format("dd MMM yyyy", mCurrentDate).toString();
		return toret;
	}
	protected String renderButtonTime(){
		String toret = DateFormat.format("h:mm aa", mCurrentDate).toString();
		return toret;
	}
	private DatePickerDialog.OnDateSetListener mDateSetListener =
	    new DatePickerDialog.OnDateSetListener() {
	        public void onDateSet(DatePicker view, int year, 
	                              int monthOfYear, int dayOfMonth) {
	        	// Starting from the existing value keeps the hour and minute already chosen. Only
	        	// day, month and year are overwritten.
	        	Calendar cal = Calendar.getInstance();
	        	cal.setTime(mCurrentDate);
	        	
	        	cal.set(Calendar.DATE, dayOfMonth);
	        	// DatePickerDialog passes a zero-based month, the same base as Calendar.MONTH, so
	        	// no adjustment is needed.
	        	cal.set(Calendar.MONTH, monthOfYear);
	        	cal.set(Calendar.YEAR, year);
	        	
	        	// The field is replaced with a new Date rather than mutated. Code holding the old
	        	// reference will not see the change.
	        	mCurrentDate = cal.getTime();
	        	
	        	mButtonDate.setText(renderButton());
	        }
	    };
	protected void setHandler(final Activity act, final Button btn){
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(mCurrentDate);
				
				// The dialog opens on the stored date. Calendar.MONTH is already zero-based, as
				// DatePickerDialog expects.
				DatePickerDialog dlg = new DatePickerDialog(act, mDateSetListener, cal.get(Calendar.YEAR),cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	        	dlg.show();
			}
		});
	}
	
	@Override
	public void place(LinearLayout main,LinearLayout nav) {
		super.place(main,nav);
		LinearLayout ll = new LinearLayout(FormRuntime.getContext());
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
                ); 
		ll.setLayoutParams(llp);
		
		ll.setOrientation(LinearLayout.VERTICAL);
		
		TextView tv = new TextView(FormRuntime.getContext());
		tv.setText(Label);
		tv.setTextColor(UIHelpers.getThemedColor(FormRuntime.getContext(), R.attr.ListLine1Color, MainApp.Instance.getResources().getColor(R.color.text_gray)));
		ll.addView(tv);
		
		LinearLayout llsub = new LinearLayout(FormRuntime.getContext()); 
		LinearLayout.LayoutParams llsubp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
                );
		llsub.setLayoutParams(llsubp);
		llsub.setOrientation(LinearLayout.HORIZONTAL );
		
		mButtonDate = new Button(FormRuntime.getContext());
		
		mButtonDate.setText(renderButton());
		// A weight of 1.0 makes the two buttons split the row width equally when both are present.
		LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
		llp1.setMargins(5, 0, 5,0);
 		mButtonDate.setLayoutParams(llp1);
 		
 		llsub.addView(mButtonDate);
 		
 		// The host layout's tag is cast to Activity. main must carry its Activity as its tag, or
 		// this cast throws.
 		setHandler((Activity) main.getTag(),mButtonDate);
 		
 		if(PickTime){
 			mButtonTime = new Button(FormRuntime.getContext());
			
 			mButtonTime.setText(renderButtonTime());
 			
 			LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(
 					LinearLayout.LayoutParams.WRAP_CONTENT,
                     LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
 			llp2.setMargins(5, 0, 5,0);
 			mButtonTime.setLayoutParams(llp2);
 			
 			llsub.addView(mButtonTime);
 			setHandlerTime((Activity) main.getTag(),mButtonTime);
 		}
 		
 		ll.addView(llsub);
		
		main.addView(ll);
	}

}
