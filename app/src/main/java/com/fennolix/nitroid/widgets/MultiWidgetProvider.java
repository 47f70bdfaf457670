/*
 * Draws a home-screen widget that shows one of three lists: mail, upcoming events or tasks.
 * onUpdate reads the chosen mode from the account parameters and hands off to the matching update
 * method. That method builds RemoteViews from its own layout. If policy or PIN state blocks data
 * it shows a lock overlay; otherwise it fills six row slots. It then wires the click targets and
 * pushes the views to every given widget id. Row filling depends on shared instance fields: a
 * slot-mapping method writes one slot's view ids into fields that the row updater reads right
 * after, so the mapping call must come first.
 */
package com.fennolix.nitroid.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.fennolix.crypto.PINManager;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.data.appobjects.Task;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.DBBase;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.sym.SYMTodayHomeActivity;
import com.fennolix.nitroid.sym.contact.SYMContactsViewActivity;
import com.fennolix.nitroid.sym.email.SYMEmailViewActivity;
import com.fennolix.nitroid.sym.task.SYMTasksViewActivity;
import com.fennolix.nitroid.sym.utiity.SYMUtils;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;
import java.util.Calendar;

public class MultiWidgetProvider extends AppWidgetProvider {

	/**
	 * The ordinal of each mode is both the WIDGET_CHOOSER extra value and the broadcast request
	 * code, so reordering these constants changes the integers that receivers see.
	 */
	public enum MODES
	{
		Email,
		Calendar,
		Tasks
	}
	enum EMAILSUB_MODES
	{
		Email_ALL,
		Email_UNREAD,
		Email_Flagged
	}
	
	enum CALENDAR_SUB_MODES
	{
		Calendar_AGENDA,
		Calendar_DAY,
		Calendar_Week,
		Calendar_Month
	}
	
	enum TASK_SUB_MODES
	{
		Tasks_TODAY,
		Tasks_PENDING,
		Tasks_SEVEN
	}
	
	/**
	 * View ids of the calendar row currently being filled. getEventViews writes them and
	 * updateEvent reads them; they hold -1 until the first mapping.
	 */
	int eventSubject = -1;
	int eventIcon = -1;
	int eventLocation = -1;
	int eventTime = -1;
	
	/**
	 * View ids of the task row currently being filled, written by getTaskViews and read by
	 * updateTask.
	 */
	int TaskSubject = -1;
	int TaskStatus = -1;
	int TaskDetail = -1;
	int TaskWhen = -1;
	
	@Override
	public void onReceive(Context ctx, Intent intent)
	{
		// A widget-deleted broadcast is turned into an onDeleted call for its single id. Every
		// other action, including updates sent by forceUpdate, goes to the base class, which
		// dispatches to onUpdate.
		String action = intent.getAction();

	
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action))
		{
			// Reads the extras without a null check. An id that resolves to INVALID_APPWIDGET_ID
			// is ignored.
			final int appWidgetId = intent.getExtras().getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
			{
				
				this.onDeleted(ctx, new int[] { appWidgetId });
			}
		}
		else
		{
			// If your service tells the AppWidgetManager to tell THIS
			// BroadcastReceiver to update, ACTION_APPWIDGET_UPDATE
			// will be called here on the main thread.
			super.onReceive(ctx, intent);
		}
	}
	
	/**
	 * Reads the mode once, so every id in appWidgetIds gets the same views. A null account or a
	 * null mode throws inside the try and is only logged, and the widgets keep their previous
	 * views.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
	    final int N = appWidgetIds.length;
	
	   
	    AccountParameters ap = null;
	    
	    try {
			ap = BaseServiceProvider.getAccountInfo(context, "Exchange Mail");
		
		    MODES mode = ap.getWidgetMode();
		    
		    

	
			// Each branch opens the database itself through BaseServiceProvider.getDatabase, and
			// the finally block releases it again.
			switch (mode)
			{
				case Email :
					updateEmails(context, appWidgetManager, appWidgetIds);
					break;
				case Calendar :
					updateCalendar(context, appWidgetManager, appWidgetIds);
					break;
				case Tasks :
					updateTasks(context, appWidgetManager, appWidgetIds);
					break;
			}
	    }
	    catch (Exception ex)
	    {
	    	CallLogger.Log("MULTIWIDGET UPDATE exception " + ex.getMessage());
	    }
	    finally
	    {
	    	// Runs whether or not the dispatch threw, so databases opened by the update methods
	    	// are released after every pass.
	    	BaseServiceProvider.cleanupDatabases();
	    }
	    
	    super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	/**
	 * Builds the calendar layout. It locks it, or fills up to six upcoming events, then attaches
	 * the whole-widget, mode and stock button intents. Any exception skips updateAppWidget, so the
	 * widget stays as last drawn.
	 */
	private void updateCalendar(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		try {
			AccountParameters ap = BaseServiceProvider.getAccountInfo(context, "Exchange Mail");
			SQLiteDatabase db = BaseServiceProvider.getDatabase(context, true);
			
			SecurityConfig sc = SecurityConfig.getConfig(db, "Exchange Mail");
			
			
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_multi_calendar);

	
			// The policy switches are checked before the PIN state. Both paths use the same lock
			// overlay and differ only in the log message.
			if (PolicyManager.polDisableCalendarWidget() || PolicyManager.polDisableUniversalWidget())
			{
				CallLogger.Log("Widget Disabled, locking Multi Widget");
				CalendarWidgetProvider.showLock(views);
			}
			else
			{
				if (isWidgetDisabled(sc))
				{
					CallLogger.Log("PIN Expired, locking Multi Widget");
					CalendarWidgetProvider.showLock(views);
				}
				else
				{
					CalendarWidgetProvider.hideLock(views);
					
					// The list comes back unfiltered. The loop below drops events that have ended,
					// and drops all-day events when the account setting hides them.
					ArrayList<Event> appts = Event.getHomeAppts(db, ap, 7);
					ArrayList<Event>  upcomingappts = new ArrayList<Event>();
					
					// Example: ten events where the first two have ended and the third is all-day
					// with all-day display off. Indexes 0 to 2 are skipped, indexes 3 to 8 are
					// added, and the loop breaks at six, so index 9 is never examined.
					for (int i = 0; i < appts.size(); i++)
					{
						if (appts.get(i).IsEndPast())
						{
							// event has already passed, don't show
						}
						else
						{
							if (!ap.showAllDaysInWidget() && appts.get(i).IsAllDay)
							{
								// we don't want to show all day events
							}
							else
							{
								upcomingappts.add(appts.get(i));
								// Six is the number of row slots in the layout, so further events
								// could not be shown.
								if (upcomingappts.size() >= 6)
									break;
							}
						}
					}
					
					// Every slot is visited even when the list is shorter, so slots past the end
					// are hidden rather than left showing stale rows.
					updateEvent(views, context, 0, upcomingappts);
					updateEvent(views, context, 1, upcomingappts);
					updateEvent(views, context, 2, upcomingappts);
					updateEvent(views, context, 3, upcomingappts);
					updateEvent(views, context, 4, upcomingappts);
					updateEvent(views, context, 5, upcomingappts);
				}
			}
			
			// Tapping the widget body starts the calendar day action by its action string; it is
			// launched as a new task that clears any instances above it.
			Intent fullApp = new Intent("windroid.VIEW_CALENDAR_DAY");
			fullApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pendingIntent4 = PendingIntent.getActivity(context, 0, fullApp, 0);
			views.setOnClickPendingIntent(R.id.widget, pendingIntent4);
	
			Intent button1Intent = new Intent("windroid.WIDGET_CHOOSER");
			// The calendar layout carries buttons for the other two modes only.
			button1Intent.putExtra("windroid.extra.WIDGET_MODE", MODES.Email.ordinal());
			// PendingIntents whose intents differ only in extras are shared when the request code
			// is the same. Using the ordinal as request code gives each mode button its own
			// PendingIntent, so each keeps its own WIDGET_MODE value.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, MODES.Email.ordinal(), button1Intent, 0);
			views.setOnClickPendingIntent(R.id.BtnModeMail, pendingIntent);
			
			Intent button3Intent = new Intent("windroid.WIDGET_CHOOSER");
			button3Intent.putExtra("windroid.extra.WIDGET_MODE", MODES.Tasks.ordinal());
			pendingIntent = PendingIntent.getBroadcast(context, MODES.Tasks.ordinal(), button3Intent, 0);
			views.setOnClickPendingIntent(R.id.BtnModeTask, pendingIntent);
			
			addStockButtonIntents(context, views);
	
	
			
			// One RemoteViews is applied to all ids passed in.
			appWidgetManager.updateAppWidget(appWidgetIds, views);
		}
		catch (Exception ex)
		{}
	}
	/**
	 * Fills slot index+1 from the event at the same list position. Example: index 0 maps to slot
	 * 1, which is R.id.event_1. If the list is shorter than index+1, the row container is hidden
	 * instead.
	 */
	private void updateEvent(RemoteViews views, Context context, int index, ArrayList<Event> upcomingappts) {
		this.getEventViews(index + 1);
		  if (upcomingappts != null && upcomingappts.size() > index)
		  {
			  views.setViewVisibility(HolderView, View.VISIBLE);
			  
			Event evt = upcomingappts.get(index);

			views.setTextViewText(eventSubject, evt.Subject != null ? evt.Subject : "");
			views.setTextViewText(eventLocation, evt.Location != null ? evt.Location : "");
				
			views.setTextViewText(eventTime, evt.getWidgetTimingString());
			
	        // An event whose start is already behind the current clock gets the completed icon. A
	        // not-yet-started event with no reminder, or a pending one, has its icon hidden; any
	        // other reminder status shows the red bell.
	        if (evt.StartDateTime != null && Calendar.getInstance().getTimeInMillis() > evt.StartDateTime.getTime())
	        	views.setImageViewResource(eventIcon, R.drawable.z_task_complete);
	        else if (evt.ReminderStatus == Event.REMINDER_NONE ||
	        			evt.ReminderStatus == Event.REMINDER_PENDING)
	        	views.setViewVisibility(eventIcon, View.GONE);
	        else
	        	views.setImageViewResource(eventIcon, R.drawable.bell_red);      
	        
	        
	        Intent intent1 = new Intent();

	        intent1.setAction("windroid.SHOW_EVENT");
	        // The id is widened to long because the receiving side reads ITEM_ID as a long extra.
	        intent1.putExtra("windroid.extra.ITEM_ID", (long)evt._id);
	        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        PendingIntent pendingIntent;
	        
	        
	        // The event id is the request code, so each row keeps a distinct PendingIntent even
	        // though the intents differ only in extras.
	        pendingIntent = PendingIntent.getActivity(context, evt._id, intent1, 0);
	        
	        views.setOnClickPendingIntent(HolderView, pendingIntent);
	        
		  }
		  else
		  {
			  views.setViewVisibility(HolderView, View.GONE);
		  }
	}
	/**
	 * Row container id of the current slot, shared by all three modes and overwritten by whichever
	 * mapping method ran last.
	 */
	int HolderView = -1;
	int LayCatTab = -1;
	// maps a 1-based row slot to the view ids of the calendar layout
	private void getEventViews(int i) {
		
		// Only slots 1 to 6 are mapped. Any other value leaves all fields as the previous call set
		// them.
		switch (i)
		{
			
		case 1 :
			HolderView = R.id.event_1;
			LayCatTab = R.id.layCatTab_1;
			eventSubject = R.id.subject_1;
			eventIcon = R.id.imgEventStatus_1;
			eventLocation = R.id.Location_1;
			eventTime = R.id.Timing_1;
			break;
		case 2 :
			HolderView = R.id.event_2;
			LayCatTab = R.id.layCatTab_2;
			eventSubject = R.id.subject_2;
			eventIcon = R.id.imgEventStatus_2;
			eventLocation = R.id.Location_2;
			eventTime = R.id.Timing_2;
			break;
		case 3 :
			HolderView = R.id.event_3;
			LayCatTab = R.id.layCatTab_3;
			eventSubject = R.id.subject_3;
			eventIcon = R.id.imgEventStatus_3;
			eventLocation = R.id.Location_3;
			eventTime = R.id.Timing_3;
			break;
		case 4 :
			HolderView = R.id.event_4;
			LayCatTab = R.id.layCatTab_4;
			eventSubject = R.id.subject_4;
			eventIcon = R.id.imgEventStatus_4;
			eventLocation = R.id.Location_4;
			eventTime = R.id.Timing_4;
			break;
		case 5 :
			HolderView = R.id.event_5;
			LayCatTab = R.id.layCatTab_5;
			eventSubject = R.id.subject_5;
			eventIcon = R.id.imgEventStatus_5;
			eventLocation = R.id.Location_5;
			eventTime = R.id.Timing_5;
			break;
		case 6 :
			HolderView = R.id.event_6;
			LayCatTab = R.id.layCatTab_6;
			eventSubject = R.id.subject_6;
			eventIcon = R.id.imgEventStatus_6;
			eventLocation = R.id.Location_6;
			eventTime = R.id.Timing_6;
			break;
				
		}
	}
	
	
	/**
	 * Task counterpart of updateCalendar. It locks or fills up to six active tasks, and its
	 * whole-widget tap opens the tasks activity.
	 */
	private void updateTasks(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		try {
			AccountParameters ap = BaseServiceProvider.getAccountInfo(context, "Exchange Mail");
			SQLiteDatabase db = BaseServiceProvider.getDatabase(context, true);
			
			SecurityConfig sc = SecurityConfig.getConfig(db, "Exchange Mail");
			
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_multi_task);
	
			if (PolicyManager.polDisableTaskWidget() || PolicyManager.polDisableUniversalWidget())
			{
				CallLogger.Log("Widget Disabled, locking Multi Widget");
				CalendarWidgetProvider.showLock(views);
			}
			else
			{
				if (isWidgetDisabled(sc))
				{
					CallLogger.Log("PIN Expired, locking Multi Widget");
					CalendarWidgetProvider.showLock(views);
				}
				else
				{
				
					CalendarWidgetProvider.hideLock(views);
					// The account's task filter setting selects which active tasks come back. Only
					// the first six are displayed.
					ArrayList<Task> tasks = Task.getActiveTasks(db, ap.getFilterTasks());
					
					updateTask(views, context, 0, tasks);
					updateTask(views, context, 1, tasks);
					updateTask(views, context, 2, tasks);
					updateTask(views, context, 3, tasks);
					updateTask(views, context, 4, tasks);
					updateTask(views, context, 5, tasks);
				}
			}
			
			// Targets the activity class directly rather than an action string. Request code 0
			// does not clash with the request-code-0 intents in addStockButtonIntents, because
			// those target other components.
			Intent fullApp = new Intent(context, SYMTasksViewActivity.class);
			fullApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pendingIntent4 = PendingIntent.getActivity(context, 0, fullApp, 0);
			views.setOnClickPendingIntent(R.id.widget, pendingIntent4);
	
			// The task layout carries buttons for Email and Calendar.
			Intent button1Intent = new Intent("windroid.WIDGET_CHOOSER");
			fullApp.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			button1Intent.putExtra("windroid.extra.WIDGET_MODE", MODES.Email.ordinal());
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, MODES.Email.ordinal(), button1Intent, 0);
			views.setOnClickPendingIntent(R.id.BtnModeMail, pendingIntent);
			
			Intent button2Intent = new Intent("windroid.WIDGET_CHOOSER");
			fullApp.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			button2Intent.putExtra("windroid.extra.WIDGET_MODE", MODES.Calendar.ordinal());
			pendingIntent = PendingIntent.getBroadcast(context, MODES.Calendar.ordinal(), button2Intent, 0);
			views.setOnClickPendingIntent(R.id.BtnModeCal, pendingIntent);
			
			addStockButtonIntents(context, views);
			
			appWidgetManager.updateAppWidget(appWidgetIds, views);
		}
		catch (Exception ex)
		{}
	}

	/**
	 * Adds the home and contacts buttons shared by all three layouts. Both use request code 0 but
	 * target different activity classes, so they resolve to separate PendingIntents.
	 */
	private void addStockButtonIntents(Context context, RemoteViews views) {
		
		Intent button2Intent;
		Intent fullApp = new Intent(context, SYMTodayHomeActivity.class);
		fullApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent4 = PendingIntent.getActivity(context, 0, fullApp, 0);
		views.setOnClickPendingIntent(R.id.BtnModeMain, pendingIntent4);
		
		button2Intent = new Intent(context, SYMContactsViewActivity.class);
		button2Intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		pendingIntent4 = PendingIntent.getActivity(context, 0, button2Intent, 0);
		views.setOnClickPendingIntent(R.id.BtnModeContacts, pendingIntent4);
	}

	/**
	 * Fills slot index+1 from the task at the same position, or hides the row when there is none.
	 * The subject colour comes from the category colour, with black when the task has no category
	 * colour.
	 */
	private void updateTask(RemoteViews views, Context context, int index, ArrayList<Task> tasks) {
		this.getTaskViews(index + 1);
		  if (tasks != null && tasks.size() > index)
		  {
			  views.setViewVisibility(HolderView, View.VISIBLE);
			  
			Task tsk = tasks.get(index);

			views.setTextViewText(TaskSubject, tsk.Subject != null ? tsk.Subject : "");
			views.setTextViewText(TaskDetail, tsk.Body != null ? tsk.Body : "");
			Integer catcol = tsk.getCategoryColor();
			views.setTextColor(TaskSubject, catcol != null ? tsk.getCategoryColor().intValue() : Color.BLACK);
			
			
			String str = "";
			// A task with no due date shows an empty string instead of a date.
			if (tsk.DueDate != null)
				str = SYMUtils.getEmailDateString(tsk.DueDate.getTime());
			views.setTextViewText(TaskWhen, str);
					
	        // A completed task always shows the completed icon. Otherwise importance 0, 1 and 2
	        // pick low, normal and high icons; any other value leaves the image as it was.
	        if (tsk.IsComplete)
	        	views.setImageViewResource(TaskStatus, R.drawable.task_complete);
	        else
	        	switch (tsk.Importance)
	        	{
	        		case 0 :
	        			views.setImageViewResource(TaskStatus, R.drawable.priority_low);
	        			break;
	        		case 1 :
	        			views.setImageViewResource(TaskStatus, R.drawable.small_task);
	        			break;
	        		case 2 :
	        			views.setImageViewResource(TaskStatus, R.drawable.priority_high);
	        			break;
	        	}
	     
	        
	        
	        Intent intent1 = new Intent();

	        intent1.setAction("windroid.SHOW_TASK");
	        intent1.putExtra("windroid.extra.ITEM_ID", (long)tsk._id);
	        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        
	        
	        // The task id is the request code, keeping one PendingIntent per task row.
	        PendingIntent pendingIntent = PendingIntent.getActivity(context, tsk._id, intent1, 0);
	        
	        views.setOnClickPendingIntent(HolderView, pendingIntent);
	        
		  }
		  else
		  {
			  views.setViewVisibility(HolderView, View.GONE);
		  }
	}
	// maps a 1-based row slot to the view ids of the task layout
	private void getTaskViews(int i) {
		
		// Task slots share the subject and category-tab ids with the other layouts but have their
		// own container, status, detail and due ids.
		switch (i)
		{
			
		case 1 :
			HolderView = R.id.task_1;
			LayCatTab = R.id.layCatTab_1;
			TaskSubject = R.id.subject_1;
			TaskStatus = R.id.imgTaskStatus_1;
			TaskDetail = R.id.TaskDetail_1;
			TaskWhen = R.id.TaskDue_1;
			break;
		case 2 :
			HolderView = R.id.task_2;
			LayCatTab = R.id.layCatTab_2;
			TaskSubject = R.id.subject_2;
			TaskStatus = R.id.imgTaskStatus_2;
			TaskDetail = R.id.TaskDetail_2;
			TaskWhen = R.id.TaskDue_2;
			break;
		case 3 :
			HolderView = R.id.task_3;
			LayCatTab = R.id.layCatTab_3;
			TaskSubject = R.id.subject_3;
			TaskStatus = R.id.imgTaskStatus_3;
			TaskDetail = R.id.TaskDetail_3;
			TaskWhen = R.id.TaskDue_3;
			break;
		case 4 :
			HolderView = R.id.task_4;
			LayCatTab = R.id.layCatTab_4;
			TaskSubject = R.id.subject_4;
			TaskStatus = R.id.imgTaskStatus_4;
			TaskDetail = R.id.TaskDetail_4;
			TaskWhen = R.id.TaskDue_4;
			break;
		case 5 :
			HolderView = R.id.task_5;
			LayCatTab = R.id.layCatTab_5;
			TaskSubject = R.id.subject_5;
			TaskStatus = R.id.imgTaskStatus_5;
			TaskDetail = R.id.TaskDetail_5;
			TaskWhen = R.id.TaskDue_5;
			break;
		case 6 :
			HolderView = R.id.task_6;
			LayCatTab = R.id.layCatTab_6;
			TaskSubject = R.id.subject_6;
			TaskStatus = R.id.imgTaskStatus_6;
			TaskDetail = R.id.TaskDetail_6;
			TaskWhen = R.id.TaskDue_6;
			break;
				
		}
	}

	/**
	 * View ids of the mail row currently being filled, written by getViews and read by updateMail.
	 */
	int Subject = -1;
	int PaperClip = -1;
	int Importance = -1;
	int Flag = -1;
	int MailType = -1;
	int FromWho = -1;
	int TimeStamp = -1;
	
	/**
	 * Mail counterpart of the other update methods. The six most recent home messages are fetched
	 * before the lock check, so the query runs even when the widget ends up locked.
	 */
	private void updateEmails(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		try
		{
			
			AccountParameters ap = BaseServiceProvider.getAccountInfo(context, "Exchange Mail");
			SQLiteDatabase db = BaseServiceProvider.getDatabase(context, true);
			// Six matches the number of mail row slots.
			ArrayList<DBBase> mails = MailMessage.getHomeMail(db, ap, 6);
			
			SecurityConfig sc = SecurityConfig.getConfig(db, "Exchange Mail");
			
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_multi_email);
			
			
			if (PolicyManager.polDisableEmailWidget()|| PolicyManager.polDisableUniversalWidget())
			{
				CallLogger.Log("Widget Disabled, locking Multi Widget");
				CalendarWidgetProvider.showLock(views);
			}
			else
			{
				
				if (isWidgetDisabled(sc))
				{
					CallLogger.Log("PIN Expired, locking Multi Widget");
					CalendarWidgetProvider.showLock(views);
				}
				else
				{
		
					CalendarWidgetProvider.hideLock(views);
					updateMail(views, context, 0, mails);
					updateMail(views, context, 1, mails);
					updateMail(views, context, 2, mails);
					updateMail(views, context, 3, mails);
					updateMail(views, context, 4, mails);
					updateMail(views, context, 5, mails);
				}
			}
			
			
			
			// Tapping the widget body opens the email list activity.
			Intent of = new Intent(context, SYMEmailViewActivity.class);
			of.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
	        PendingIntent pendingIntent4 = PendingIntent.getActivity(context, 0, of, 0);
			views.setOnClickPendingIntent(R.id.widget, pendingIntent4);
	
			// The mail layout carries buttons for Calendar and Tasks.
			Intent button2Intent = new Intent("windroid.WIDGET_CHOOSER");
			of.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			button2Intent.putExtra("windroid.extra.WIDGET_MODE", MODES.Calendar.ordinal());
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, MODES.Calendar.ordinal(), button2Intent, 0);
			views.setOnClickPendingIntent(R.id.BtnModeCal, pendingIntent);
			
			Intent button3Intent = new Intent("windroid.WIDGET_CHOOSER");
			of.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			button3Intent.putExtra("windroid.extra.WIDGET_MODE", MODES.Tasks.ordinal());
			pendingIntent = PendingIntent.getBroadcast(context, MODES.Tasks.ordinal(), button3Intent, 0);
			views.setOnClickPendingIntent(R.id.BtnModeTask, pendingIntent);
			
			addStockButtonIntents(context, views);
	
			
			appWidgetManager.updateAppWidget(appWidgetIds, views);
		}
		catch (Exception ex)
		{}
	}
	/**
	 * Fills slot index+1 from one message. The same iconLookup variable is reused in turn for the
	 * type icon, the importance icon and the flag icon.
	 */
	private void updateMail(RemoteViews views, Context ctx, int index, ArrayList<DBBase> mails) 
	{
		int iconLookup = -1;
		
		this.getViews(index + 1);

	      if (mails != null && mails.size() > index)
	      {
	    	  views.setViewVisibility(HolderView, View.VISIBLE);
	    	  
		      // The list is typed as DBBase, and each entry is cast to MailMessage here.
		      MailMessage msg = (MailMessage) mails.get(index);
		      
		     
		      views.setTextViewText(Subject, msg.Subject);
		      
		      
		      
		      
		      // Sent items show the recipients; everything else shows the sender.
		      if (!msg.IsSentItem)
		        	views.setTextViewText(FromWho, SYMUtils.emailFormatFromWho(msg.StrFrom));
		        else
		        	views.setTextViewText(FromWho, SYMUtils.emailFormatToWho(msg.StrTo));
		        
		        
		        views.setTextViewText(TimeStamp, SYMUtils.getEmailDateString(msg.ReceivedOn.getTime()));
		        
		        
		        int msgType = msg.MessageType;
		        	

		        	// The special message types are tested in this order and the first match wins.
		        	// Only ordinary messages fall through to the read/unread tests, where a
		        	// non-zero TruncatedBodySize selects the half variant. Sent items get the
		        	// outgoing icon.
		        	if (MailMessage.IsRecallReport(msgType))
		        		iconLookup = R.drawable.recall_report;
		        	else if (MailMessage.IsDeliveryNotification(msgType))
		        		iconLookup = R.drawable.delivery_not;
		        	else if (MailMessage.IsMeetingCancel(msgType))
		        		iconLookup = R.drawable.meeting_cancel_small;
		        	else if (MailMessage.IsMeetingRequest(msgType))
		        		iconLookup = R.drawable.meeting_req;
		        	else if (MailMessage.IsCalendarMessage(msgType))
		        		iconLookup = R.drawable.calendar_msg;
		        	else if (!msg.IsSentItem)
		        		if (msg.IsSeen)
		        		{
		        			if (msg.TruncatedBodySize == 0)
		        				iconLookup = R.drawable.email_from_opened;
		        			else
		        				iconLookup = R.drawable.email_from_opened_half;
		        		}
			        	else
			        	{
			        		if (msg.TruncatedBodySize == 0)
			        			iconLookup = R.drawable.email_from_full;
			        		else
			        			iconLookup = R.drawable.email_from_half;
			        	}
		        
		        	else
		        		iconLookup = R.drawable.email_to;
		        	
		        	views.setImageViewResource(MailType, iconLookup);
		        
		        
		        // Importance 1 hides the icon, 0 shows the low icon, and any other value shows the
		        // high icon. Example: 2 shows high.
		        if(msg.Importance != 1)
		        { 	
		        	
		        	views.setViewVisibility(Importance, View.VISIBLE);

		        	if (msg.Importance == 0)
		        		iconLookup = R.drawable.priority_low;
		        	else
		        		iconLookup = R.drawable.priority_high;
		        	
		        	views.setImageViewResource(Importance, iconLookup);
		        }
		        else
		        	views.setViewVisibility(Importance, View.GONE);
		        
		        
		        // FlagStatus 2 shows the flag and 1 shows the completed flag. Other values hide
		        // the view and reset iconLookup to -1, so the check below skips setting an image
		        // that would otherwise still hold the importance or type icon.
		        if (msg.FlagStatus == 2)
		        	iconLookup = R.drawable.flag;
		        else if (msg.FlagStatus == 1)
		        		iconLookup = R.drawable.flag_complete;
		        else
		        {
		        	views.setViewVisibility(Flag, View.GONE);
		        	iconLookup = -1;
		        }
		        
		        if (iconLookup != -1)
		        {
		        	views.setImageViewResource(Flag, iconLookup);
		        }
	
		        // The paper clip is shown only when at least one attachment is counted.
		        if (msg.AttachmentCount > 0)
		        	views.setViewVisibility(PaperClip, View.VISIBLE);
		        else
		        	views.setViewVisibility(PaperClip, View.GONE);
		        
		        Intent intent1 = new Intent();

		        intent1.setAction("windroid.VIEW_MESSAGE");
		        intent1.putExtra("windroid.extra.ITEM_ID", (long)msg._id);
		        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        PendingIntent pendingIntent;
		        
		        // The message id is the request code, so each row opens its own message.
		        pendingIntent = PendingIntent.getActivity(ctx, msg._id, intent1, 0);
		        
		        views.setOnClickPendingIntent(HolderView, pendingIntent);
		        
		        

	      }
	      else
		  {
			  views.setViewVisibility(HolderView, View.GONE);
		  }   
	}

	// maps a 1-based row slot to the view ids of the email layout
	private void getViews(int i) {
		
		// Only mail slots set LayRowBody, and they also map attachment, importance, flag, type,
		// sender and time view ids.
		switch (i)
		{
			
		case 1 :
			HolderView = R.id.email_1;
			LayCatTab = R.id.layCatTab_1;
			LayRowBody = R.id.layRowBody_1;
			Subject = R.id.subject_1;
			PaperClip = R.id.imgEmailPaperClip_1;
			Importance = R.id.imgEmailImportance_1;
			Flag = R.id.imgEmailFlag_1;
			MailType = R.id.imgEmailType_1;
			FromWho = R.id.EmailFromWho_1;
			TimeStamp = R.id.EmailTimeStamp_1;
			break;
		case 2 :
			HolderView = R.id.email_2;
			LayCatTab = R.id.layCatTab_2;
			LayRowBody = R.id.layRowBody_2;
			Subject = R.id.subject_2;
			PaperClip = R.id.imgEmailPaperClip_2;
			Importance = R.id.imgEmailImportance_2;
			Flag = R.id.imgEmailFlag_2;
			MailType = R.id.imgEmailType_2;
			FromWho = R.id.EmailFromWho_2;
			TimeStamp = R.id.EmailTimeStamp_2;
			break;
		case 3 :
			HolderView = R.id.email_3;
			LayCatTab = R.id.layCatTab_3;
			LayRowBody = R.id.layRowBody_3;
			Subject = R.id.subject_3;
			PaperClip = R.id.imgEmailPaperClip_3;
			Importance = R.id.imgEmailImportance_3;
			Flag = R.id.imgEmailFlag_3;
			MailType = R.id.imgEmailType_3;
			FromWho = R.id.EmailFromWho_3;
			TimeStamp = R.id.EmailTimeStamp_3;
			break;
		case 4 :
			HolderView = R.id.email_4;
			LayCatTab = R.id.layCatTab_4;
			LayRowBody = R.id.layRowBody_4;
			Subject = R.id.subject_4;
			PaperClip = R.id.imgEmailPaperClip_4;
			Importance = R.id.imgEmailImportance_4;
			Flag = R.id.imgEmailFlag_4;
			MailType = R.id.imgEmailType_4;
			FromWho = R.id.EmailFromWho_4;
			TimeStamp = R.id.EmailTimeStamp_4;
			break;
		case 5 :
			HolderView = R.id.email_5;
			LayCatTab = R.id.layCatTab_5;
			LayRowBody = R.id.layRowBody_5;
			Subject = R.id.subject_5;
			PaperClip = R.id.imgEmailPaperClip_5;
			Importance = R.id.imgEmailImportance_5;
			Flag = R.id.imgEmailFlag_5;
			MailType = R.id.imgEmailType_5;
			FromWho = R.id.EmailFromWho_5;
			TimeStamp = R.id.EmailTimeStamp_5;
			break;
		case 6 :
			HolderView = R.id.email_6;
			LayCatTab = R.id.layCatTab_6;
			LayRowBody = R.id.layRowBody_6;
			Subject = R.id.subject_6;
			PaperClip = R.id.imgEmailPaperClip_6;
			Importance = R.id.imgEmailImportance_6;
			Flag = R.id.imgEmailFlag_6;
			MailType = R.id.imgEmailType_6;
			FromWho = R.id.EmailFromWho_6;
			TimeStamp = R.id.EmailTimeStamp_6;
			break;
				
		}
		
	}
	/**
	 * Row body id, written only by getViews.
	 */
	int LayRowBody = -1;
	
	/**
	 * Redraws every placed instance of this widget. It sends an explicit update broadcast to this
	 * class, and onReceive passes that to the base class, which calls onUpdate. A null context
	 * falls back to the application instance. If no widgets are placed, the id array is empty.
	 */
	public static void forceUpdate(Context ctx)
	{
		if (ctx == null)
			ctx = MainApp.Instance;
		
		AppWidgetManager aw = AppWidgetManager.getInstance(ctx);
		int[] ids = aw.getAppWidgetIds(new ComponentName(ctx, MultiWidgetProvider.class));
		
		
		Intent widgetUpdateIntent = new Intent(ctx, MultiWidgetProvider.class);
        widgetUpdateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        widgetUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        
        ctx.sendBroadcast(widgetUpdateIntent);
	}
	/**
	 * Returns true when the PIN manager cannot decrypt data, when the universal-widget policy is
	 * on, or when hiding data while locked is on and the PIN has expired. A null config skips only
	 * the expiry test.
	 */
	protected boolean isWidgetDisabled(SecurityConfig sc) {
		
		return !PINManager.isAbleToDecryptData() || PolicyManager.polDisableUniversalWidget() || (PolicyManager.getHideWidgetDataWhenLocked() && sc != null && sc.isPINExpired());
	}
}
