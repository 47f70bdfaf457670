/*
 * Offers buttons that each jump to one of the main screens. Most buttons start an activity by
 * action string through `showPage`, which then finishes the launching activity and dismisses the
 * dialog. Home instead calls `BaseActivity.LaunchMainScreen` and only dismisses, so the launching
 * activity is left running.
 */
package com.fennolix.nitroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.StoopidHelpers;

/**
 * Dialog class to switch between the main screens.
 *         
 */
public class DlgSwitcher extends Dialog{
	
	
	public  boolean		Cancelled = false;
	
	/**
	 * The activity that opened the dialog; it starts the next screen and is finished afterwards.
	 */
	protected Activity launcher = null;
	
	public DlgSwitcher(Activity context) {
		super(context);
		launcher = context; 
		StoopidHelpers.setContentViewWithCatch(this,R.layout.pop_switchscreens);
		setCancelable(true);
		this.setTitle(R.string.menu_calendar_goto);
		setButtonHandlers();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void setButtonHandlers() {
 		ImageButton btn = (ImageButton)findViewById(R.id.BtnEmail);
 		btn.setOnClickListener(new android.view.View.OnClickListener() {
			 public void onClick(View v) {
				 showPage("windroid.VIEW_EMAILLIST",new Intent());
			 }
		 });

 		btn = (ImageButton)findViewById(R.id.BtnCalendar);
 		btn.setOnClickListener(new android.view.View.OnClickListener() {
			 public void onClick(View v) {
				 Intent data = new Intent();
				 // Asks the calendar day view to open on today.
				 data.putExtra("windroid.extra.SHOW_TODAY",true);
				 showPage("windroid.VIEW_CALENDAR_DAY",data);
			 }
		 });
 		btn = (ImageButton)findViewById(R.id.BtnContacts);
 		btn.setOnClickListener(new android.view.View.OnClickListener() {
			 public void onClick(View v) {
				 showPage("windroid.VIEW_CONTACTS",new Intent());
			 }
		 });
 		
 		btn = (ImageButton)findViewById(R.id.BtnTasks);
 		btn.setOnClickListener(new android.view.View.OnClickListener() {
			 public void onClick(View v) {
				 showPage("windroid.VIEW_TASKS",new Intent());
			 }
		 });
 		btn = (ImageButton)findViewById(R.id.BtnNotes);
 		btn.setOnClickListener(new android.view.View.OnClickListener() {
			 public void onClick(View v) {
				 showPage("windroid.VIEW_NOTES",new Intent());
			 }
		 });

		btn = (ImageButton)findViewById(R.id.BtnHome);
		btn.setOnClickListener(new android.view.View.OnClickListener() {
			 public void onClick(View v) {
				 // Unlike `showPage`, this does not finish `launcher`.
				 BaseActivity.LaunchMainScreen(launcher);
				 dismiss();
			 }
		 });
 		

	}
	
		/**
		 * `setFlags` replaces any flags already on `data` with `FLAG_ACTIVITY_CLEAR_TOP`.
		 * Finishing `launcher` afterwards keeps it out of the back stack. Any exception, such as
		 * `ActivityNotFoundException` when no activity handles the action, is swallowed and leaves
		 * the dialog open.
		 */
		protected void showPage(String intent,Intent data){
			try{				

				data.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);					
				data.setAction(intent);
				this.launcher.startActivity(data);
				launcher.finish();
				dismiss();
			}
			catch (Exception ex){
				
			}
		}
  	
}
