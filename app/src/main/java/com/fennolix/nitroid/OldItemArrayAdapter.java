/*
 * Turns a list of object references of mixed kinds (emails, events, contacts, tasks and notes)
 * into list rows. For each position, getView calls getCursorForObjectType to fetch the one
 * database row matching the reference's ID. It then picks a layout by the numeric object type and
 * hands the cursor to the matching bind method, which decrypts text columns and sets colours and
 * icons. Email binding goes to EmailListAdapter.bindEmailFields; the other four kinds are bound
 * here. The cursor is opened and closed inside a single getView call, and each bind method reads
 * columns by index, so it depends on the column order of its projection array.
 */
package com.fennolix.nitroid;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.data.appobjects.Task;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.calendar.DayView;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.CategoryManager;
import com.fennolix.nitroid.helpers.EventAgendaList;
import com.fennolix.nitroid.helpers.ObjectRef;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.sym.contact.SYMContactsViewActivity;
import com.fennolix.nitroid.sym.utiity.SYMUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class  OldItemArrayAdapter extends ArrayAdapter<ObjectRef> 
{
	/**
	 * Note columns. bindNoteFields reads them by position: index 1 is Title, 3 is LastUpdate and 4
	 * is CatIDs, so reordering this array changes what each row shows.
	 */
	public static String[] noteprojection = new String[] { 
        "_id",
        "Title",
        "Body",
        "LastUpdate",
        "CatIDs"
   };
	
	/**
	 * Email columns used when the summary is shown. Summary is last, so dropping it leaves every
	 * other index unchanged for the email binder.
	 */
	public static String[] emailprojection = new String[] { 
        "_id",
        "Subject",
        "StrFrom",
        "ReceivedOn",
        "IsSeen",
        "AttachmentCount",
        "MessageType",
        "Importance",
        "IsSentItem",
        "StrTo",
        "TruncatedBodySize",
        "FlagStatus",
        "IsReplied",
        "IsForwarded",
        "MessageFlags",
        "EmailColor",
        "IRMFlags",
        "CatIDs",
        "Summary"
	};
	
	/**
	 * Same as emailprojection without the trailing Summary column; getCursorForObjectType selects
	 * it when bShowSummary is false.
	 */
	public static String[] emailprojection_nosummary = new String[] { 
        "_id",
        "Subject",
        "StrFrom",
        "ReceivedOn",
        "IsSeen",
        "AttachmentCount",
        "MessageType",
        "Importance",
        "IsSentItem",
        "StrTo",
        "TruncatedBodySize",
        "FlagStatus",
        "IsReplied",
        "IsForwarded",
        "MessageFlags",
        "EmailColor",
        "IRMFlags",
        "CatIDs"
	};
	
	 /**
	  * Task columns, read by bindTaskFields as 1 Subject, 2 Body, 3 DueDate, 4 IsComplete, 5
	  * Importance and 6 CatIDs.
	  */
	 public static String[] taskprojection = new String[] { 
        "_id",
        "Subject",
        "Body",
        "DueDate",
        "IsComplete",
        "Importance",
        "CatIDs"
   };
	 /**
	  * Event columns. bindEventFields reads indexes 1, 2, 3, 5, 6, 8, 9 and 10; DurationMins (4)
	  * and ReminderAt (7) are fetched but not read there.
	  */
	 public static String[] eventprojection = new String[] { 
        "_id",
        "Subject",
        "CatIDs",
        "StartDateTime",
        "DurationMins",
        "EndDateTime",
        "Location",
        "ReminderAt",
        "ReminderStatus",
        "FBStatus",
        "IsAllDay"
};
	 
	 /**
	  * Contact columns. Indexes 2 to 4 are the phone fallback chain, 5 to 7 the email fallback
	  * chain, and 10 the photo blob.
	  */
	 public static String[] contactprojection = new String[] { 
        "_id",
        "FullName",
        "WPhone",
        "MPhone",
        "HPhone",
        "Email1",
        "Email2",
        "Email3",
        "Organization",
        "CatIDs",
        "Photo"
};
		
	/**
	 * Used as the context for each row query and passed to the email binder.
	 */
	Activity parentActivity=null;
	/**
	 * Display options fixed at construction. bShowSummary also picks the email projection; the
	 * rest are passed straight to the email binder.
	 */
	boolean bHighlightSender = false;
	boolean bHighlightUnread = false;
	boolean bShowSelectors = false;
	boolean bCheckBoxOnRightSide = false;
	boolean bShowSummary = false;

	
	
	/**
	 * tvresource only reaches ArrayAdapter, because getView inflates its own layout for each
	 * object type.
	 */
	public OldItemArrayAdapter(Activity parentAct,int tvresource, ArrayList<ObjectRef> items,boolean bSummary,boolean bSelectors,boolean bRightSideCheckBox,boolean highSender,boolean bhighlightunread)
	{
		super(parentAct,tvresource,items);
		this.parentActivity=parentAct;
		bHighlightSender = highSender;
		bShowSelectors = bSelectors;
		bHighlightUnread = bhighlightunread;
		bShowSummary = bSummary;
		bCheckBoxOnRightSide = bRightSideCheckBox;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ObjectRef item = getItem(position);
		View row = convertView;
		// A new query runs on every getView call. The result is null when nothing matches or the
		// query fails.
		Cursor crs = getCursorForObjectType(this.parentActivity, item, bShowSummary);

		try
		{
			// The row tag records which object type the view was inflated for. A recycled view is
			// reused only when its tag equals the current type; for example, a task row (tag 4)
			// offered for an email item is replaced by a freshly inflated emailrow.
			if(item.ObjectType==1)
			{
				if (row == null || (row.getTag() == null) || (!row.getTag().equals(1)))
				{
					row = StoopidHelpers.inflateWithCatch(getContext(),  R.layout.emailrow, null);
					row.setTag(Integer.valueOf(1));
				}
				// Email rows are bound by EmailListAdapter with this adapter's display options.
				EmailListAdapter.bindEmailFields(parentActivity,row, crs,bShowSummary,bShowSelectors,bCheckBoxOnRightSide,bHighlightSender,bHighlightUnread,false);
			}
			else if(item.ObjectType==4)
			{	
				if (row == null || (row.getTag() == null) || (!row.getTag().equals(4)))
				{
					row = StoopidHelpers.inflateWithCatch(getContext(),  R.layout.taskrow, null);
					row.setTag(Integer.valueOf(4));
				}
				bindTaskFields(row, crs);
			}
			else if(item.ObjectType==2)
			{	
				if (row == null || (row.getTag() == null) || (!row.getTag().equals(2)))
				{
					row = StoopidHelpers.inflateWithCatch(getContext(),  R.layout.day_event_row, null);
					row.setTag(Integer.valueOf(2));
				}
				bindEventFields(row, crs);
			}
			else if(item.ObjectType==3)
			{	
				if (row == null || (row.getTag() == null) || (!row.getTag().equals(3)))
				{
					row = StoopidHelpers.inflateWithCatch(getContext(),  R.layout.contactrow, null);
					row.setTag(Integer.valueOf(3));
				}
				bindContactFields(row, crs);
			}
			else if(item.ObjectType==5)
			{	
				if (row == null || (row.getTag() == null) || (!row.getTag().equals(5)))
				{
					row = StoopidHelpers.inflateWithCatch(getContext(),  R.layout.noterow, null);
					row.setTag(Integer.valueOf(5));
				}
				bindNoteFields(row, crs);
			}
		} 
		catch (Exception ex)
		{
			// If the cursor is null, the bind methods throw on their first column read. The
			// exception is logged here and the inflated but unbound row is still returned.
			CallLogger.Log("Exception :"+ex.getMessage());
		}
		finally
		{
			// Runs whether binding succeeded or threw, so no cursor outlives this call.
			if(crs!=null)
			{
				crs.deactivate();
				crs.close();
				crs=null;
			}
		}	
		
		// For an ObjectType outside 1 to 5 nothing is inflated or bound, and convertView is
		// returned unchanged.
		return row;

	}
	private void bindNoteFields(View row,Cursor cursor)
	{
		// Column 3 is LastUpdate. It is shown in the DueDate view as a date when positive and left
		// blank for zero or negative values.
		long due = cursor.getLong(3);
		String sCats = cursor.getString(4);

		View v = row.findViewById(R.id.layCatTxt);
		// The category background goes on the parent of layCatTxt. It becomes transparent when
		// there are no categories or no drawable exists for them.
		LinearLayout layCat = (LinearLayout)v.getParent();
		if(!StoopidHelpers.isNullOrEmpty(sCats))
		{
			Drawable drw  = CategoryManager.getCategoryDrawable(sCats);
			if(drw!=null)
				layCat.setBackgroundDrawable(drw);
			else
				layCat.setBackgroundColor(Color.argb(0,0,0,0));
		}
		else
			layCat.setBackgroundColor(Color.argb(0,0,0,0));		
		
		v = row.findViewById(R.id.DueDate);
		String val = "";
		if(due>0)
			val = SYMUtils.getDateString(due);
		TextView tv = (TextView)v;
		tv.setText(val);
		
		
		v = row.findViewById(R.id.Subject);
		val = cursor.getString(1);
		if(val==null) val="";
		tv = (TextView)v;
		// The null check above means decrypt is handed an empty string rather than null.
		val=SecurityConfig.decrypt(val);
		tv.setText(val);
		tv.setTypeface(Typeface.DEFAULT,Typeface.BOLD);

		// The subject's grandparent layout is made transparent and the subject set to black, so
		// every note row looks the same whatever the view showed before.
		LinearLayout parlay  = (LinearLayout)(tv.getParent().getParent());
		parlay.setBackgroundColor(Color.argb(0, 0, 0, 0));
		tv.setTextColor(Color.BLACK);
		
	}
		 
	/**
	 * Chooses the projection, selection and content URI from the object type and binds the
	 * object's ID as the only selection argument. It returns a cursor already moved to its first
	 * row, or null when no row matches or any exception is thrown. The caller owns a returned
	 * cursor and must close it, as getView does.
	 */
	public static Cursor getCursorForObjectType(Activity act,ObjectRef obj, boolean bShowSummary)
	{
		Cursor crs = null;
		try
		{
			String query = null;
			String args[] = {obj.ObjectID};
			Uri uri = null;
			String[] projection = null;
			switch(obj.ObjectType)
			{
				case 1: 
					projection = emailprojection;
					// With the summary off, the shorter projection leaves the Summary column out
					// of the query.
					if(!bShowSummary) projection = emailprojection_nosummary;
					query = "MessageID=?";
					uri = EmailColumns.CONTENT_URI;
					break;
				case 2: 	
					projection = eventprojection;
					query = "EventID=?";
					uri = EventColumns.CONTENT_URI;
					break;
				case 3: 
					projection = contactprojection;
					query = "ContactID=?";
					uri = ContactColumns.CONTENT_URI;
					break;
				case 4: 
					projection = taskprojection;
					query = "TaskID=?";
					uri = TaskColumns.CONTENT_URI;
					break;
				case 5: 
					projection = noteprojection;
					query = "NoteID=?";
					uri = NoteColumns.CONTENT_URI;
					break;
			}
			
			crs = StoopidHelpers.doPlatformQuery(act, uri, projection, query, args, null);
			// An empty result is closed here, so callers only ever receive null or a cursor
			// positioned on a row.
			if(!crs.moveToFirst())
			{
				crs.deactivate();
				crs.close();
				crs = null;
			}		
		}
		catch(Exception ex)
		{
			
		}
			
		return crs;
		
	}

	 
	private void bindContactFields(View row,Cursor cursor)
	{
		View v = row.findViewById(R.id.fullName);
		String val = cursor.getString(1);
		TextView tv = (TextView)v;

		// Name and company are decrypted only when present; otherwise the view is cleared so a
		// recycled row shows nothing stale.
		if(val!=null)
		{
			val=SecurityConfig.decrypt(val);
			tv.setText(val);
		}
		else
			tv.setText("");

		v = row.findViewById(R.id.Company);
		val = cursor.getString(8);
		tv = (TextView)v;
		if(val!=null)
		{
			val=SecurityConfig.decrypt(val);
			tv.setText(val);
		}
		else
			tv.setText("");
		
		//Category Section Contacts
		v = row.findViewById(R.id.layCatText);		
		String sCats = cursor.getString(9);

		// As with notes, the category background is applied to the parent layout of the category
		// text view.
		LinearLayout layCat = (LinearLayout)v.getParent();
		if(!StoopidHelpers.isNullOrEmpty(sCats))
		{
			Drawable drw  = CategoryManager.getCategoryDrawable(sCats);
			if(drw!=null)
				layCat.setBackgroundDrawable(drw);
			else
				layCat.setBackgroundColor(Color.argb(0,0,0,0));
		}
		else
			layCat.setBackgroundColor(Color.argb(0,0,0,0));
		
		// Takes the first non-null of Email1, Email2 and Email3. For example, if Email1 is null
		// and Email2 is set, Email2 is decrypted, passed through cleanupEmail and shown.
		v = row.findViewById(R.id.emailAddress);
		val = cursor.getString(5);
		if(val==null)
			val=cursor.getString(6);
		if(val==null)
			val=cursor.getString(7);
		
		tv = (TextView)v;
		if(val!=null)
		{
			String sEmail = SecurityConfig.decrypt(val);
			sEmail =SYMContactsViewActivity.cleanupEmail(sEmail); 
			tv.setText(sEmail);
		}
		else
			tv.setText("");
				

		// Phone uses the same fallback order: WPhone, then MPhone, then HPhone. An empty but
		// non-null value stops the chain.
		v = row.findViewById(R.id.PhoneNo);
		val = cursor.getString(2);
		if(val==null)
			val=cursor.getString(3);
		if(val==null)
			val=cursor.getString(4);
		
		tv = (TextView)v;
		if(val!=null)
		{
			val=SecurityConfig.decrypt(val);
			tv.setText(val);
		}
		else
			tv.setText("");

		v = row.findViewById(R.id.imgPhoto);
		// The photo view is checked for null before use, so a layout without it is handled. The
		// image is cleared first so a recycled row never keeps the previous contact's photo.
		if(v!=null)
		{
			try
			{
				ImageView iv = (ImageView)v;
				iv.setImageDrawable(null);
				// A missing or undecodable photo throws and is ignored. The image view is then left
				// empty.
				byte[] photo = cursor.getBlob(10);
				Bitmap bm = BitmapFactory.decodeByteArray(photo, 0, photo.length);
				iv.setImageBitmap(bm);
			}
			catch(Exception ex)
			{
				
			}
		}
	}



	private void bindEventFields(View row,Cursor cursor)
	{
		//Category Section
		LinearLayout layCat = (LinearLayout)row.findViewById(R.id.layCatTab);		
		// CatIDs is passed without an emptiness check. A null drawable from CategoryManager falls
		// back to a transparent tab.
		Drawable iCatdrw  = CategoryManager.getCategoryDrawable(cursor.getString(2));
		if(iCatdrw!=null)
			layCat.setBackgroundDrawable(iCatdrw);
		else
			layCat.setBackgroundColor(Color.argb(0,0,0,0));
			
		//Calendar Status Color Cell.		
		LinearLayout laySTab = (LinearLayout)row.findViewById(R.id.layAgendaTab);

		// FBStatus picks the status tab colour: 0 free, 1 tentative, 3 out of office, and any
		// other value, including 2, busy.
		int bn = cursor.getInt(9);
		switch(bn)
		{
			case 0:
				laySTab.setBackgroundColor(DayView.STAB_COLOR_FREE);
				break;
			case 1:
				laySTab.setBackgroundColor(DayView.STAB_COLOR_TENTATIVE);
				break;
			case 3:
				laySTab.setBackgroundColor(DayView.STAB_COLOR_OOF);
				break;
			default:
				laySTab.setBackgroundColor(DayView.STAB_COLOR_BUSY);
		}
		
		//Event Status icon.
		ImageView iv = (ImageView)row.findViewById(R.id.imgPast);
		// Start and end are epoch milliseconds from columns 3 and 5.
		long millis = cursor.getLong(3);
		Date StartDateTime = new Date(millis);
		millis = cursor.getLong(5);
		Date EndDateTime = new Date(millis);
		int ReminderStatus = cursor.getInt(8);

		// An event that has already started gets the completed icon. A future event whose
		// ReminderStatus is neither 1 nor 2 gets the red bell. Otherwise the icon is hidden.
		if(StartDateTime!=null && Calendar.getInstance().getTimeInMillis() > StartDateTime.getTime())
			iv.setImageResource(R.drawable.z_task_complete);
		else if(ReminderStatus!=2 && ReminderStatus!=1)
			iv.setImageResource(R.drawable.bell_red);
		else
			iv.setVisibility(View.GONE);
		
		//Private icon
		ImageView privateIcon = (ImageView)row.findViewById(R.id.imgPrivate);
		// The private and repeat icons are hidden for every event row this adapter binds.
		privateIcon.setVisibility(View.GONE);

		//"REPEAT" event icon.
		ImageView repeatIcon = (ImageView)row.findViewById(R.id.imgRepeat);
		repeatIcon.setVisibility(View.GONE);
		
		boolean IsAllDay = (cursor.getInt(10)==1)?true:false;
		TextView txttime = (TextView)row.findViewById(R.id.txtTiming);
		
		// Event.getWidgetTimingString formats the time line from the all-day flag and both dates.
		txttime.setText(Event.getWidgetTimingString(IsAllDay, StartDateTime, EndDateTime));
		
		
		//Subject & Location.
		String subject = cursor.getString(1);
		TextView txtsub = (TextView)row.findViewById(R.id.txtSubject);
		if(subject!=null)
			txtsub.setText(SecurityConfig.decrypt(subject));
		else
			txtsub.setText("");

		String Location = cursor.getString(6);
		TextView txtloc = (TextView)row.findViewById(R.id.txtLocation);
		if(Location!=null)
			txtloc.setText(SecurityConfig.decrypt(Location));
		else
			txtloc.setText("");
		
		// Past events show subject, location and time in dark red. Otherwise each line takes its
		// themed list colour, with black as the fallback.
		if(Event.IsPast(StartDateTime))
		{
			txtsub.setTextColor(EventAgendaList.DARK_RED);
			txtloc.setTextColor(EventAgendaList.DARK_RED);
			txttime.setTextColor(EventAgendaList.DARK_RED);
		}
		else
		{
			txtsub.setTextColor(UIHelpers.getThemedColor(this.getContext(),R.attr.ListLine1Color,Color.BLACK));
			txtloc.setTextColor(UIHelpers.getThemedColor(this.getContext(),R.attr.ListLine2Color,Color.BLACK));
			txttime.setTextColor(UIHelpers.getThemedColor(this.getContext(),R.attr.ListCategoryColor,Color.BLACK));			
		}

	}

	private void bindTaskFields(View row,Cursor cursor)
	{
		long due = cursor.getLong(3);
		// Overdue status comes from the due column alone; it only takes effect for tasks that are
		// not complete.
		boolean bOverdue = Task.isOverDue(due);
	
		int isComplete = cursor.getInt(4);
		int imp = cursor.getInt(5);
		String sCats = cursor.getString(6);

		View v = row.findViewById(R.id.layCatTxt);
		LinearLayout layCat = (LinearLayout)v.getParent();
		if(!StoopidHelpers.isNullOrEmpty(sCats))
		{
			Drawable drw  = CategoryManager.getCategoryDrawable(sCats);
			if(drw!=null)
				layCat.setBackgroundDrawable(drw);
			else
				layCat.setBackgroundColor(Color.argb(0,0,0,0));
		}
		else
			layCat.setBackgroundColor(Color.argb(0,0,0,0));		
			
					
		v = row.findViewById(R.id.DueDate);
		String val = "";
		// A due value of zero or less leaves the date blank.
		if(due>0)
			val = SYMUtils.getDateString(due);
		TextView tv = (TextView)v;
		tv.setText(val);
		
		
		v = row.findViewById(R.id.Subject);
		val = cursor.getString(1);
		if(val==null) val="";
		tv = (TextView)v;
		val=SecurityConfig.decrypt(val);
		tv.setText(val);
		
		// A completed task gets plain grey struck-through text and the read background on the
		// subject's great-grandparent layout.
		if(isComplete>0)
		{
			tv.setTypeface(Typeface.DEFAULT);
			tv.setTextColor(UIHelpers.getThemedColor(getContext(), R.attr.HomeTaskEventColor,Color.GRAY));
			tv.setPaintFlags(tv.getPaintFlags() |  Paint.STRIKE_THRU_TEXT_FLAG);

			LinearLayout parlay  = (LinearLayout)(tv.getParent().getParent().getParent());
			parlay.setBackgroundColor(UIHelpers.getThemedColor(getContext(), R.attr.EmailList_BG_Read, MainApp.Instance.getResources().getColor(R.color.transp_ltgray)));
		}
		else
		{
			// The strike-through flag is cleared explicitly because a recycled task row may still
			// carry it from a completed task.
			tv.setPaintFlags(tv.getPaintFlags() & ~(Paint.STRIKE_THRU_TEXT_FLAG));
			LinearLayout parlay  = (LinearLayout)(tv.getParent().getParent().getParent());
			parlay.setBackgroundResource(R.color.translucentwhite);

			
			// Overdue styling (italic, overdue colour) takes precedence over importance colouring.
			if(bOverdue)
			{
				tv.setTypeface(Typeface.DEFAULT,Typeface.ITALIC);
				tv.setTextColor(UIHelpers.getThemedColor(getContext(), R.attr.HomeOverdueColor,Color.GRAY));
			}
			else
			{
				tv.setTypeface(Typeface.DEFAULT_BOLD,Typeface.BOLD);
				
				// Importance 0 maps to the low colour and 2 to the high colour; any other value
				// uses the normal task colour.
				switch(imp)
				{
					case 0:
						tv.setTextColor(UIHelpers.getThemedColor(getContext(), R.attr.HomeLowImportanceColor,Color.GRAY));						
						break;
					case 2:
						tv.setTextColor(UIHelpers.getThemedColor(getContext(), R.attr.HomeHighImportanceColor,Color.GRAY));
						break;
					default:
						tv.setTextColor(UIHelpers.getThemedColor(getContext(), R.attr.HomeTaskEventColor,Color.GRAY));						
						break;
				}
			}
		}
		
		v = row.findViewById(R.id.imgTaskImportance);
		ImageView iv = (ImageView)v;
		// Completed tasks show the complete icon. Otherwise importance 0, 1 and 2 select low,
		// normal and high icons; any other importance leaves the view's current image in place.
		if(isComplete>0)
			iv.setImageResource(R.drawable.task_complete);
		else
			switch(imp)
			{
				case 0:
					iv.setImageResource(R.drawable.priority_low);
					break;
				case 2:
					iv.setImageResource(R.drawable.priority_high);
					break;
				case 1:
					iv.setImageResource(R.drawable.small_task);
					break;
			}
		
		v = row.findViewById(R.id.bodySummary);
		val = cursor.getString(2);
		if(val==null) val ="";

		tv = (TextView)v;
		val=SecurityConfig.decrypt(val);
		// The decrypted body is trimmed and a single trailing space is appended.
		tv.setText(val.trim() + " ");
		
	}


}
