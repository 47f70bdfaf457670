/*
 * A cursor adapter that shows rows of mixed kinds (emails, tasks, calendar events and contacts) in
 * one list, choosing the layout and binding code by the cursor's column count. getView moves the
 * shared cursor to the requested position, inflates a fresh row and hands it to one bind routine.
 * Each bind routine reads fixed column indexes, decrypts text through SecurityConfig, and sets
 * colors, icons and category backgrounds. Email rows are bound by EmailListAdapter and the other
 * three kinds by the private methods here. When the column count matches none of the four cases,
 * the recycled convertView is returned as it came in.
 */
package com.fennolix.nitroid;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.fennolix.nitroid.sym.utiity.SYMUtils;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.calendar.DayView;
import com.fennolix.nitroid.helpers.CategoryManager;
import com.fennolix.nitroid.helpers.EventAgendaList;
import com.fennolix.nitroid.helpers.StoopidHelpers;

import java.util.Calendar;
import java.util.Date;

public class AnyItemAdapter extends SimpleCursorAdapter {

	boolean bSelectorsEnabled=false;
	/**
	 * Held only so getView can reach the layout inflater service.
	 */
	Activity parentActivity =null;


	/**
	 * The layout and column mappings go to SimpleCursorAdapter, but getView below inflates its own
	 * layout for each row kind.
	 */
	public AnyItemAdapter(Activity parentAct, int layout, Cursor c,
			String[] from, int[] to, boolean bSelectors) {		

		super(parentAct, layout, c, from, to);		
		parentActivity=parentAct;
		bSelectorsEnabled=bSelectors;

	}

	// the item type is identified by the number of columns in the cursor
	public View getView(int position, View convertView, ViewGroup parent) {
		View row=convertView;

		Cursor mc=this.getCursor();
		// The bind methods read by fixed column index from this shared cursor, so it must sit on
		// the requested row before any of them runs.
		mc.moveToPosition(position);

		if(mc.getColumnCount()==12)
		{
			LayoutInflater inflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each matching branch inflates a new row and discards convertView. Counts map as 12
			// email, 7 task, 11 event and 10 contact.
			row=inflater.inflate(R.layout.emailrow, null);

			EmailListAdapter.bindEmailFields(row, mc,false );
		}
		if(mc.getColumnCount()==7)
		{
			LayoutInflater inflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row=inflater.inflate(R.layout.taskrow, null);

			bindTaskFields(row, mc);
		}

		if(mc.getColumnCount()==11)
		{
			LayoutInflater inflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row=inflater.inflate(R.layout.day_event_row, null);

			bindEventFields(row, mc);
		}


		if(mc.getColumnCount()==10)
		{
			LayoutInflater inflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row=inflater.inflate(R.layout.contactrow, null);

			bindContactFields(row,mc);
		}

		return(row);
	}


	/**
	 * Columns used: 1 full name, 8 company, 9 categories, 2 to 4 phone numbers, 5 to 7 email
	 * addresses. A null column leaves its TextView as inflated.
	 */
	private void bindContactFields(View row, Cursor cursor) {
			
		String str="";

		View field=row.findViewById(R.id.fullName);
		str=cursor.getString(1);
		if(str!=null)
		{
			str=SecurityConfig.decrypt(str);
			TextView txt=(TextView) field;
			txt.setText(str);
			
		}

		field=row.findViewById(R.id.Company);		
		str=cursor.getString(8);
		if(str!=null)
		{
			str=SecurityConfig.decrypt(str);

			TextView txt=(TextView) field;
			txt.setText(str);
		}

		field=row.findViewById(R.id.layCatText);
		String sCats=cursor.getString(9);
		// The category drawable goes on the parent layout of the text view. It is cleared to
		// transparent when there are no categories or no drawable is found.
		LinearLayout layCat=(LinearLayout)field.getParent();
		
		if(!StoopidHelpers.isNullOrEmpty(sCats)){
			 Drawable drw= CategoryManager.getCategoryDrawable(sCats);
			 if(drw!=null)
			 {
				 // has categories
				 layCat.setBackgroundDrawable(drw);					
			 }			
			 else
				 layCat.setBackgroundColor(Color.argb(0,0,0,0));	
		 }		
		 else
		 {	layCat.setBackgroundColor(Color.argb(0,0,0,0)); }				
			

		field=row.findViewById(R.id.emailAddress);
		str=cursor.getString(5);
		// Shows the first non-null of columns 5, 6 and 7. If 5 is null and 6 is set, 6 is
		// decrypted and cleaned up for display.
		if(str==null)
			str=cursor.getString(6);

		if(str==null)
			str=cursor.getString(7);

		if(str!=null)
		{
			str=SecurityConfig.decrypt(str);
			TextView txt=(TextView) field;
			txt.setText(ViewContacts.cleanupEmail(str));
		}


		field=row.findViewById(R.id.PhoneNo);

		// The same first-non-null fallback as the email field, over phone columns 2, 3 and 4.
		str=cursor.getString(2);

		if(str==null)
			str=cursor.getString(3);

		if(str==null)
			str=cursor.getString(4);

		if(str!=null)
		{
			str=SecurityConfig.decrypt(str);
			TextView txt=(TextView) field;
			txt.setText(str);
		}

	}






	/**
	 * Columns used: 1 subject, 2 categories, 3 start millis, 5 end millis, 6 location, 8 reminder
	 * status, 9 busy status, 10 all-day flag.
	 */
	private	void bindEventFields(View row, Cursor cursor) {

		LinearLayout layCat=(LinearLayout) row.findViewById(R.id.layCatTab);		
		 Drawable iCatdrw= CategoryManager.getCategoryDrawable(cursor.getString(2));

		 if(iCatdrw!=null)
		 {
			 // has categories
			 layCat.setBackgroundDrawable(iCatdrw);					
		 }
		 else{
			 layCat.setBackgroundColor(Color.argb(0,0,0,0));
		 }
		 

		LinearLayout layTab=(LinearLayout) row.findViewById(R.id.layAgendaTab);
		int iEvtBusyStatus=cursor.getInt(9);

		// Busy status codes 0 to 3 each get a tab color. Any other value falls back to blue, the
		// same as busy.
		switch(iEvtBusyStatus){

		case 0:	//Free
			layTab.setBackgroundColor(DayView.TAB_COLOR_FREE);				
			break;
		case 1:	//Tentative
			layTab.setBackgroundColor(Color.GRAY);
			break;
		case 2:	//Busy
			layTab.setBackgroundColor(Color.BLUE);
			break;
		case 3:	//Out of Office
			layTab.setBackgroundColor(Color.MAGENTA);				
			break;
		default:
			layTab.setBackgroundColor(Color.BLUE);
		}



		ImageView iv= (ImageView) row.findViewById(R.id.imgPast);


		long l=cursor.getLong(3);	//Event Start
		Date StartDateTime=new Date(l);

		l=cursor.getLong(5);	//Event END

		Date EndDateTime=new Date(l);

		int ReminderStatus=cursor.getInt(8);


		// Icon choice: a start before now gives the past icon. Otherwise reminder status 1 gives
		// the future icon, 2 hides the icon, and any other value gives the coming-up icon. For
		// example, a start tomorrow with status 0 shows coming-up.
		if(StartDateTime!=null && Calendar.getInstance().getTimeInMillis()>StartDateTime.getTime())
			iv.setImageResource(R.drawable.event_past);
		else {
			if(!(ReminderStatus==2 || ReminderStatus==1)) 
				iv.setImageResource(R.drawable.event_comingup);
			else								
			{ 
				if(ReminderStatus==1)
					iv.setImageResource(R.drawable.event_future);
				else
					iv.setVisibility(View.GONE); 
			}
		}


		// Private and repeat markers are hidden on every event row this adapter builds.
		iv= (ImageView) row.findViewById(R.id.imgPrivate);
		iv.setVisibility(View.GONE); 
		iv= (ImageView) row.findViewById(R.id.imgRepeat);
		iv.setVisibility(View.GONE); 

		boolean IsAllDay;
		// Only the value 1 counts as all-day; any other value, including other non-zero ones, is
		// treated as timed.
		if(cursor.getInt(10)==1)
			IsAllDay=true;
		else
			IsAllDay=false;

		TextView txttime=(TextView) row.findViewById(R.id.txtTiming);

		String timeString=Event.getWidgetTimingString(IsAllDay,StartDateTime,EndDateTime);

		txttime.setText(timeString);


		String subject=cursor.getString(1);
		TextView txtsub =(TextView) row.findViewById(R.id.txtSubject);
		if(subject!=null)
			txtsub.setText(SecurityConfig.decrypt(subject));
		else
			txtsub.setText("");

		String Location = cursor.getString(6);
		TextView txtloc =(TextView) row.findViewById(R.id.txtLocation);


		if(Location!=null)
			txtloc.setText(SecurityConfig.decrypt(Location));
		else
			txtloc.setText("");


		// Event.IsPast, not the check used for the icon, decides whether the three texts turn dark
		// red.
		if(Event.IsPast(StartDateTime))
		{
			txtsub.setTextColor(EventAgendaList.DARK_RED);
			txtloc.setTextColor(EventAgendaList.DARK_RED);
			txttime.setTextColor(EventAgendaList.DARK_RED);
		}
		else
		{
			txtsub.setTextColor(Color.BLACK);
			txtloc.setTextColor(Color.BLACK);
			txttime.setTextColor(Color.BLACK);
		}

	}

	/**
	 * Columns used: 1 subject, 2 summary, 3 due millis, 4 completion, 5 importance, 6 categories.
	 */
	private void bindTaskFields(View row, Cursor cursor) {
		// part one.. color due dates if they are overdue

		long due = cursor.getLong(3);
		boolean bOverdue=false;
		// A due value of 0 or less means no due date. Such a task is never overdue, and its
		// DueDate text stays empty.
		if (due > 0 && due <= Calendar.getInstance().getTimeInMillis())
			bOverdue=true;

		int isComplete=cursor.getInt(4);

		// adding Categories
		String sCats=cursor.getString(6);
		View field=row.findViewById(R.id.layCatTxt);
		LinearLayout layCat=(LinearLayout)field.getParent();
		
		if(!StoopidHelpers.isNullOrEmpty(sCats)){
			 Drawable drw= CategoryManager.getCategoryDrawable(sCats);
			 if(drw!=null)
			 {
				 // has categories
				 layCat.setBackgroundDrawable(drw);					
			 }			
			 else
				 layCat.setBackgroundColor(Color.argb(0,0,0,0));	
		 }		
		 else
		 {	layCat.setBackgroundColor(Color.argb(0,0,0,0)); }				
			


		field=row.findViewById(R.id.DueDate);
		String str="";
		
		if(due>0)
			str=SYMUtils.getDateString(due);

		TextView txt=(TextView) field;
		txt.setText(str);

		field=row.findViewById(R.id.Subject);			
		str=cursor.getString(1);
		if(str==null)
			str="";
		txt=(TextView) field;
		str = SecurityConfig.decrypt(str);
		txt.setText(str);

		// Completed tasks get strikethrough, a normal typeface and a light gray background on the
		// subject's grandparent layout. Open tasks get bold text, strikethrough cleared and a
		// transparent background, and turn red when overdue. The bit operations keep the other
		// paint flags.
		if(isComplete > 0 )
		{

			txt.setTypeface(Typeface.DEFAULT);
			txt.setTextColor(Color.BLACK);
			txt.setPaintFlags(txt.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

			LinearLayout parlay = (LinearLayout) txt.getParent().getParent();				
			parlay.setBackgroundResource(R.color.veryltgray);
		}
		else
		{
			
			txt.setTypeface(Typeface.DEFAULT,Typeface.BOLD);
			txt.setPaintFlags(txt.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			LinearLayout parlay = (LinearLayout) txt.getParent().getParent();				
			
			parlay.setBackgroundColor(Color.TRANSPARENT);							
			
			if(bOverdue)
				txt.setTextColor(Color.RED);
			else
				txt.setTextColor(Color.BLACK);
		}

		field=row.findViewById(R.id.imgTaskImportance);

		int imp=cursor.getInt(5);
		ImageView iv1=(ImageView) field;

		// A completed task shows the completion icon whatever its importance. Importance 0, 1 and
		// 2 map to low, normal and high icons; other values leave the icon as inflated.
		if(isComplete > 0 )
			iv1.setImageResource(R.drawable.task_complete);
		else			
		{
			switch (imp) {
			case 0:
				// low
				iv1.setImageResource(R.drawable.priority_low);

				break;
			case 1:
				// Normal

				iv1.setImageResource(R.drawable.small_task);

				break;
			case 2:
				// high
				iv1.setImageResource(R.drawable.priority_high);

				break;
			default:
				break;
			}
		}


		

		field = row.findViewById(R.id.bodyCategory);		
		// The category row is visible only for a non-empty category string, and its text is
		// trimmed before display.
		str = CategoryManager.getCategoryString(sCats);		

		if (str != null && str.length() != 0) 
		{
			field.setVisibility(View.VISIBLE);
		} 
		else {
			field.setVisibility(View.GONE);
		}
		if (str != null) {
			if (str.length() > 0) {
				txt = (TextView) field;
				txt.setText(str.trim());
			}
		}
		

		field=row.findViewById(R.id.bodySummary);

		// A null summary becomes an empty string before decryption, and the decrypted text is
		// trimmed.
		str=cursor.getString(2);
		if(str==null)
			str="";
		txt=(TextView) field;

		txt.setText(SecurityConfig.decrypt(str).trim());


	}



}
