/*
 * Draws a home-screen widget showing today's day of month and the next appointment that is not yet
 * past, or a lock state when security settings forbid showing data. Delete broadcasts are handled
 * in onReceive, and all other broadcasts go to the framework, which calls onUpdate and then
 * updateWidget. updateWidget loads the account, database and security config, fills a RemoteViews,
 * attaches click intents and pushes the result to the given ids, cleaning up databases in a
 * finally block. forceUpdate triggers that same path for every widget id of this provider.
 */
package com.fennolix.nitroid.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.RemoteViews;

import com.fennolix.crypto.PINManager;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.calendar.CalendarView;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;
import java.util.Calendar;

public class UpcomingWidgetProvider extends AppWidgetProvider{
	static int tmpid = 1;
	
	@Override
	public void onReceive(Context ctx, Intent data) {
		String action = data.getAction();
		
		// A delete broadcast is turned into a one-element id array for onDeleted, and an extra
		// without a valid id is ignored.
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {

			int appWidgetId = data.getExtras().getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				onDeleted(ctx, 	new int[] { appWidgetId });			
			}
		}
		else {
			// Every other action, including the update broadcast from forceUpdate, goes to the
			// framework, which dispatches updates to onUpdate.
			super.onReceive(ctx, data);
		}
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		final int N = appWidgetIds.length;

		updateWidget(appWidgetManager, context, appWidgetIds);
	}

	private void updateWidget(AppWidgetManager appWidgetManager, Context context, int[] appWidgetIds) {
		try {
			AccountParameters ap = BaseServiceProvider.getAccountInfo(context, "Exchange Mail");
			SQLiteDatabase db = BaseServiceProvider.getDatabase(context, true);
			SecurityConfig sc = SecurityConfig.getConfig(db, "Exchange Mail");
		     // Get the layout for the App Widget
		     RemoteViews views = new RemoteViews(context.getPackageName(),
		             R.layout.widget_upcoming);
		     
			Calendar cal = Calendar.getInstance();
			// The day number is plain text, so the 5th of the month shows "5". It is set even when
			// the widget is locked.
			views.setTextViewText(R.id.widget_date, "" + cal.get(Calendar.DAY_OF_MONTH));

			if ( !isWidgetDisabled(sc) ) {
				CalendarWidgetProvider.hideLock(views);
				ArrayList<Event> appts = Event.getHomeAppts(db, ap, 7);
				ArrayList<Event> upcomingappts = new ArrayList<Event>();
				// The loop breaks after the first appointment whose IsPast is false, so at most
				// one is kept. An empty or all-past list leaves upcomingappts empty, and the
				// no-events text is shown.
				for (int i=0; i<appts.size(); i++) {
					if (!appts.get(i).IsPast()) {
						upcomingappts.add(appts.get(i));
						break;
					}
				}
				
				if (upcomingappts.size() > 0)
					updateEvents(views, context, R.id.appt_date, R.id.appt_subject, R.id.appt_location, upcomingappts.get(0));
				else {
					updateEvents(views, context, R.id.appt_date, R.id.appt_subject, R.id.appt_location, null);
				}
			}
			else {
				CallLogger.Log("PIN Expired, locking Calendar Widget");
				CalendarWidgetProvider.showLock(views);
			}
			
			// The whole widget opens the calendar day view on today, and this click handler is set
			// in both the locked and unlocked states.
			Intent intent = new Intent("windroid.VIEW_CALENDAR_DAY");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("windroid.extra.SHOW_TODAY", true);
			intent.putExtra("windroid.extra.CALENDAR_MODE", CalendarView.VIEW_MODE.Day.ordinal());
			PendingIntent pendingIntent = PendingIntent.getActivity(context,
					0 /* no requestCode */, intent, 0 /* no flags */);
			views.setOnClickPendingIntent(R.id.widget,
					pendingIntent);			
			// Tell the AppWidgetManager to perform an update on the app widgets
		    appWidgetManager.updateAppWidget(appWidgetIds, views);
		} catch (Exception e) {
		} finally {
			BaseServiceProvider.cleanupDatabases();
		}
	}

	/**
	 * All three texts start empty. An event fills timing, subject and location and makes the
	 * appointment lines open that event. A null event only puts the no-upcoming-events string in
	 * the subject field and sets no click handler on the lines.
	 */
	private void updateEvents(RemoteViews views, Context context, int date, int subject, int location, Event evt) {
		String subjectText = "";
		String timingText = "";
		String locationText = "";
		
		if (evt != null) {
			timingText = evt.getWidgetTimingString();
			subjectText = evt.Subject;
			locationText = evt.Location;

			Intent intent = new Intent();
			intent.setAction("windroid.SHOW_EVENT" );
			intent.putExtra("windroid.extra.ITEM_ID", (long)evt._id );
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The event id serves as the request code, so each event gets its own PendingIntent
			// rather than matching one made for an earlier event.
			PendingIntent pendingIntent = PendingIntent.getActivity(context,
				evt._id, intent, 0 /* no flags */);
			views.setOnClickPendingIntent(R.id.widgetlines,
				pendingIntent);			
		}
		else
			subjectText = context.getString(R.string.no_upcoming_events);
		
		views.setTextViewText(date, timingText);
		views.setTextViewText(subject, subjectText);
		views.setTextViewText(location, locationText);
	}

	public static void forceUpdate(Context ctx) {
		if (ctx == null)
			ctx = MainApp.Instance;
		int[] ids = AppWidgetManager.getInstance(ctx).getAppWidgetIds(new ComponentName(ctx, UpcomingWidgetProvider.class));
	   Intent intent = new Intent(ctx, UpcomingWidgetProvider.class);
	   intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
	   intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
	   ctx.sendBroadcast(intent);
	}

	/**
	 * Returns true if data cannot be decrypted, if policy disables the widget, or if policy hides
	 * data when locked and the PIN has expired. A null config only turns off that last test.
	 */
	protected boolean isWidgetDisabled(SecurityConfig sc) {
		return (!PINManager.isAbleToDecryptData() || PolicyManager.polDisableCalendarWidget() || 
				(PolicyManager.getHideWidgetDataWhenLocked() && sc != null && sc.isPINExpired()));
	}

}
