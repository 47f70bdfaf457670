/*
 * Shows calendar appointment reminders and schedules the next one with an alarm. onStart holds a
 * partial wake lock, starts a worker thread that runs doReminderUpdate under PushThread's kill
 * lock, and then stops the service right away. doReminderUpdate reads the due appointments, builds
 * the notification text, notifies if the account allows it, and marks each event as shown,
 * auto-snoozing where the rules allow. It then calls enqueueNextReminders. That method cancels the
 * pending alarm and sets one RTC_WAKEUP alarm for the next remindable appointment. setAlarm and
 * clearAlarm build identical PendingIntents, so cancel matches set.
 */
package com.fennolix.daemon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.os.PowerManager;

import com.fennolix.crypto.PINManager;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.DBBase;
import com.fennolix.libraries.data.DBHelpers;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.LockManager;
import com.fennolix.nitroid.helpers.RefreshManager;
import com.fennolix.nitroid.helpers.RefreshableView;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;
import java.util.Calendar;

public class AppointmentReminderSvc extends Service {

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
		return DBHelpers.openDBCreateIfAbsent(this, name, mode, factory);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
				"Appt Reminder service");
		try
		{
			mWakeLock.acquire();
	    	if (DBHelpers.checkDBExists() == false)
	    	{
	    		return;
	    	}
			// The work runs on its own thread, so the finally block below runs as soon as the
			// thread starts, not when it ends.
			new Thread() {
				
				public void run() {
					// The kill lock is held for the whole update. doReminderUpdate catches its own
					// exceptions, so the release is reached after it returns.
					PushThread.getKillLock();
					doReminderUpdate();
					PushThread.releaseKillLock();
				};
			}.start();			
		}
		catch (Exception e)
		{}
		finally
		{
			BaseServiceProvider.cleanupDatabases();
			if (mWakeLock != null)
				mWakeLock.release();
			// Runs on every path, including the early return when there is no database.
			stopSelf();
		}
	}
	
	/**
	 * Synchronized on the instance, so two worker threads on the same service object run the
	 * update one at a time.
	 */
	protected synchronized void doReminderUpdate()
	{
		PowerManager.WakeLock wl = LockManager.acquireWakeLock("DoReminderUpdate");
		try
		{
			
			AccountParameters ap = BaseServiceProvider.getAccountInfo(this, "Exchange Mail");
					
			SQLiteDatabase db = BaseServiceProvider.getDatabase(this, false, true);
			SecurityConfig.getConfig(db, "Exchange Mail");
					
			// Stale appointments are suppressed before the due ones are fetched, so they do not
			// appear in the reminder.
			Event.suppressRottenAppointments(db);
			ArrayList<Event> evts = Event.getRipeAppointments(db);
					
				String Title = getString(R.string.appointment_s_);
				String Body = getString(R.string.appointment_s_);
				
				String PINExpired = null;
				//check for PIN sync.
		    	if (PINManager.isAbleToDecryptData() == false)
		    	{
		    		CallLogger.Log(true,"###WARNING - Unable to decrypt data in Appt reminder service");
		    		// Once this is set, every event subject below is replaced by this message in
		    		// angle brackets.
		    		PINExpired = getString(R.string.your_pin_has_expired);
		    	}
		    	
				// With nothing due, the next alarm is still scheduled. The finally block then
				// cleans up the databases and releases the lock.
				if ((evts == null) || (evts.size() == 0))
				{
					//Just, in case. Lets forcibly enqueue the next reminder
					enqueueNextReminders(db, this);
					return;
				}

				// Single or multiple appointments
				if (evts.size() == 1)
				{
					Event evt = evts.get(0);
					
					// Example: the subject "Standup" with time text T gives "Standup :T". If the
					// PIN has expired, it gives "<message> :T" instead.
					Title = String.format("%s :%s", PINExpired!=null?"<" + PINExpired + ">" : evt.Subject, evt.getTimeToStr());
					Body = String.format("%s :%s", PINExpired!=null?"<" + PINExpired + ">" : evt.Subject, evt.getTimeToStr());
						
				}
				else
				{
					// For several events, each gets one line, joined by newlines with no trailing
					// newline, so three events give two newlines. Title keeps the resource string.
					Body = "";
					int icnt = 0;
					
					for (icnt = 0; icnt < evts.size(); icnt++)
					{
						Event evt = evts.get(icnt);
						Body += String.format("%s :%s", PINExpired!=null?"<" + PINExpired + ">" : evt.Subject, evt.getTimeToStr());
						
						if (icnt < evts.size() - 1)
							Body += "\n";
					}
				}
				
				// The notification depends on the account setting. The marking and saving below
				// happen either way.
				if ((ap != null) && (ap.isAppointmentReminders() == true))							
				{
					ArrayList<Event> remindables = new ArrayList<Event>(); 
					remindables.addAll(evts);
					
					// Auto-snoozed appointments are merged into a separate list for the
					// notification only. evts stays as it was for the save loop below.
					ArrayList<Event> autosnoozedevts = Event.getAutoSnoozedAppointments(db);
					if (autosnoozedevts != null)
					{
						for (Event ev : autosnoozedevts)
						{
							Event.InsertEvent(remindables, ev);
						}
					}
					notifyAppointmentReminder(Title, Body, null, remindables);
				}
				
				String error = "";
				//update the DB to say "remindered".
				for (int icnt = 0; icnt < evts.size(); icnt++)
				{
					Event evt = evts.get(icnt);
					evt.ReminderStatus = Event.REMINDER_SHOWN;
					
					// 86400000 ms is 24 hours.
					long cutOff = 86400000; //24 hours
					
					// An event is snoozed only if the account exists, AutoSnoozeMins is not 0 and
					// ReminderAt is set. Its reminder must also fall before the event's end plus
					// 24 hours, or AutoSnoozeMins must be 60 or more. Example: with a 15-minute
					// snooze, a reminder 2 hours after the end snoozes again, but one 25 hours
					// after the end does not.
					if ( // make sure there are account parameters
							(ap != null) && 
					// Make sure auto-Snooze is turned on 
							(ap.AutoSnoozeMins != 0) &&
					// the event must have a reminder time
							(evt.ReminderAt != null) && 
							(((evt.EndDateTime != null) && (evt.ReminderAt.getTime() < (evt.EndDateTime.getTime())+ cutOff)) ||  //Autosnooze again till a day after the event ends 
							// Or the snooze is at least an hour, in which case no cutoff applies.
							(ap.AutoSnoozeMins >= 60)
							))
					{
						evt.snooze(ap.AutoSnoozeMins);
					}
						
					// Every due event is saved with REMINDER_SHOWN, whether it was snoozed or not.
					evt.save(db, error);
				}
				enqueueNextReminders(db, this);
				RefreshManager.RequestViewRefresh(RefreshableView.VIEW_TYPE.Calendar);
				RefreshManager.performRefresh();
		}
		catch (Exception e)
		{
			try
			{
				// On any failure, the code still tries to schedule the next alarm with a new
				// database handle so that reminders keep coming.
				enqueueNextReminders(BaseServiceProvider.getDatabase(this, false, true), this);
			}
			catch (Exception e2)
			{}
		}
		finally
		{
			BaseServiceProvider.cleanupDatabases();
			LockManager.releaseAll(wl);
		}
	}

	public static void enqueueNextReminders(SQLiteDatabase db, Context ctx)
	{
		// The alarm is cancelled first, so at most one reminder alarm is pending afterwards.
		clearAlarm(ctx);
		Event evt = Event.getNextRemindableAppointment(db);
		if (evt != null)
		{
			if (evt.ReminderAt != null)
			{
				long now = Calendar.getInstance().getTimeInMillis();
				long when = evt.ReminderAt.getTime(); 
				// Example: a reminder 500 ms in the past is within the 1000 ms tolerance, so it
				// gets an interval of -500 and an alarm at a time that has already passed. A
				// reminder more than a second old gets no alarm.
				if (when >= (now - 1000))
					setAlarm(when - now, ctx);
			}
		}
	}
	public static void setAlarm(long interval, Context ctx) {
		if (ctx == null)
			return;
		AlarmManager am = (AlarmManager)ctx.getSystemService(ALARM_SERVICE);
		if(am==null)
		{
			return;
		}
		Intent intent = new Intent (ctx, AppointmentReminderSvc.class);
		// Same component, request code 0 and flags 0 as clearAlarm, so the two PendingIntents
		// match.
		PendingIntent pendingIntent = PendingIntent.getService(ctx, 0, intent, 0);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, pendingIntent);
	}
	
	private static void clearAlarm(Context ctx) {
		if (ctx == null)
			return;
		AlarmManager am = (AlarmManager)ctx.getSystemService(ALARM_SERVICE);
		if(am==null)
		{
			return;
		}
		Intent intent = new Intent (ctx, AppointmentReminderSvc.class);
		PendingIntent pendingIntent = PendingIntent.getService(ctx, 0, intent, 0);
		am.cancel(pendingIntent);
	}
	
	public void notifyAppointmentReminder(String ptitle, String pticker, String pspeech, ArrayList<Event> evts) {

		// When policy hides details, generic strings are used and no speech text is passed.
		String title = (PolicyManager.getShowDetailsOnAppointmentNotification() == true? ptitle : getString(R.string.calendar_alert));
		String ticker = (PolicyManager.getShowDetailsOnAppointmentNotification() == true? pticker : getString(R.string.you_have_an_upcoming_appointment));
		String speech = (PolicyManager.getShowDetailsOnAppointmentNotification() == true? pspeech : null);
		
		ArrayList<DBBase> eventItems = new ArrayList<DBBase>();
		if (evts != null)
		{
			for (int icnt = 0; icnt < evts.size(); icnt++)
			{
				eventItems.add(evts.get(icnt));
			}
		}
		// Notification id 3000 is the same id that clearAppointmentReminder clears.
		StartupReceiver.notifyUser(this, title, ticker, speech, R.drawable.notify_calendar, 3000,
				"windroid.SHOW_REMINDERS", null, StartupReceiver.NOTIFICATION_TYPES.CalendarEvent, true, eventItems.size(),
				eventItems);
	}
	
	public static void clearAppointmentReminder(Context ctx)
	{
		StartupReceiver.clearNotification(ctx, 3000);
	}	
}
