/*
 * Alarm-driven service that delivers task reminders. Each run suppresses stale tasks and fetches
 * the tasks whose reminder is due. When account reminders are on, it posts one notification per
 * distinct TaskID. It then marks every fetched task and lets enqueueNextReminders replace the
 * alarm with one for the next remindable task, so each run arms the next one. The wake lock,
 * stopSelf and database cleanup in the finally block mirror the other alarm service.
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

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.data.appobjects.Task;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.DBBase;
import com.fennolix.libraries.data.DBHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

public class TaskReminderSvc extends Service {

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
		return DBHelpers.openDBCreateIfAbsent(this, name, mode, factory);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

    @Override
    public void onStart(Intent intent, int startId){
        super.onStart(intent, startId);

		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "Task Reminder service");

        try
    	{
            mWakeLock.acquire();

            if (DBHelpers.checkDBExists())
            {
		    	AccountParameters ap = BaseServiceProvider.getAccountInfo(this, "Exchange Mail");
		    	SQLiteDatabase db = BaseServiceProvider.getDatabase(this, false, true);

				// The config result is discarded; only the call itself is made.
				SecurityConfig.getConfig(db,"Exchange Mail");
		    	
		    	// This runs before getRipeTasks, so the due list is read after its changes.
		    	Task.suppressRottenTasks(db);
		    	
		    	ArrayList<Task> tasks = Task.getRipeTasks(db);
		    	
		    	// With nothing due, the run only re-arms the alarm.
		    	if (tasks == null || tasks.size() == 0)
		    	{
		    		enqueueNextReminders(db, this);
		    	}
		    	else
		    	{
			    	// If ap is null or reminders are off, no notifications are posted, but the
			    	// loop below still marks these tasks.
			    	if (ap != null && ap.isAppointmentReminders())
			    	{
			    	   Hashtable<String, Task> tasksNotificationsList = new Hashtable<String, Task>();

			    	   for (int i=0;i<tasks.size();i++)
			        	{	
			        		Task tsk = tasks.get(i);

				    		// Duplicate TaskIDs are skipped, so two due rows sharing a TaskID give
				    		// one notification, keyed by the first row's _id.
				    		if (tasksNotificationsList.containsKey(tsk.TaskID)) continue;
					    	
					    	tasksNotificationsList.put(tsk.TaskID,tsk);

					    	ArrayList<DBBase> taskids = new ArrayList<DBBase>();
					    	taskids.add(tsk);
					    	
					    	// When details are hidden, the subject passed is empty.
					    	notifyTaskReminder(
					    			tsk._id,
					    			this.getString(R.string.task_reminder),
					    		    (PolicyManager.getShowDetailsOnTaskNotification() ? tsk.Subject : ""),
					    		    taskids);
					    	
			        	}		        	
			    	}
			    	
			    	String error = "";
			    	
			    	// mark the due tasks as reminded
		        	for (int i=0;i<tasks.size();i++)
		        	{
		        		// Every fetched task is marked here, including duplicates and tasks that
		        		// got no notification.
		        		Task tsk = tasks.get(i);

		        		tsk.ReminderStatus = 2;
		        		tsk.save(db, error);
		        	}		        	

		        	// Runs after the saves, so the next-task lookup sees the updated reminder
		        	// statuses.
		        	enqueueNextReminders(db, this);
		    	}
		    	
            }
        }
        catch (Exception ex)
        {

        }
        finally
        {
        	if (mWakeLock != null) mWakeLock.release();
        	
        	this.stopSelf();

        	BaseServiceProvider.cleanupDatabases();
        }

    }
    
    /**
     * The visible title and subject come from the arguments only when the details policy is on;
     * otherwise generic strings replace them. The speech text is always built from the arguments
     * but passed on only when speech is enabled. The notification ID is offset by 4000, so task
     * _id 7 gives notification 4007, and ITEM_ID carries the id as a Long.
     */
    private void notifyTaskReminder(int id, String ptitle, String psubject, ArrayList<DBBase> tasks) {
		
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("windroid.extra.ITEM_ID", new Long(id));

		String pSpeech = ptitle + "\n" + psubject;

		String title = PolicyManager.getShowDetailsOnTaskNotification() ? ptitle : this.getString(R.string.task_alert);
		String subject = PolicyManager.getShowDetailsOnTaskNotification() ? psubject : this.getString(R.string.a_task_is_due_now);

		StartupReceiver.notifyUser(this, title, subject,
				PolicyManager.getEnableSpeechNotification() ? pSpeech : null, 
				R.drawable.notify_task,
				id + 4000,
				"windroid.SHOW_TASK", params,
				StartupReceiver.NOTIFICATION_TYPES.TaskEvent, true, tasks.size(), tasks);

	}

    /**
     * Cancels any pending alarm first, so if there is no next task or its time has passed, no
     * alarm remains. A time up to 1000 ms in the past is still scheduled: with when = now - 500,
     * diff is -500, and AlarmManager fires an alarm in the past right away. Anything older is
     * dropped.
     */
    public static void enqueueNextReminders(SQLiteDatabase db, Context ctx)
    {
    	clearAlarm(ctx);
    	
    	Task tsk = Task.getNextRemindableTask(db);	
    	
    	if (tsk != null && tsk.ReminderAt != null)
    	{
    		long now = Calendar.getInstance().getTimeInMillis();
    		long when = tsk.ReminderAt.getTime();

    		if (when >= (now - 1000))
    		{	    			
    			long diff = when - now;
    			setAlarm(diff, ctx);
    		}
    	}
	}

	/**
	 * Runs synchronously, on the caller's thread. Its PendingIntent matches clearAlarm's, so set
	 * replaces any existing alarm for this service.
	 */
	public static void setAlarm(long interval, Context ctx)
    {
    	if (ctx != null)
    	{
    		AlarmManager alm = (AlarmManager)ctx.getSystemService(ALARM_SERVICE);
    		if (alm != null)
    		{
    			Intent intent  = new Intent(ctx, TaskReminderSvc.class);
    		    PendingIntent almIntent = PendingIntent.getService(ctx, 0, intent, 0);
    			
    		    alm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, almIntent);
    		}
    	}    	
    }
    
    private static void clearAlarm(Context ctx)
    {
    	if (ctx != null)
    	{							    				
			AlarmManager alm = (AlarmManager)ctx.getSystemService(ALARM_SERVICE);
			if (alm != null)
			{
				Intent intent  = new Intent(ctx, TaskReminderSvc.class);
			    PendingIntent almIntent = PendingIntent.getService(ctx, 0, intent, 0);
			    
			    alm.cancel(almIntent);
			}
    	}    	
    }

	/**
	 * Clears the fixed notification ID 3000, which lies outside the 4000 + _id range used for task
	 * reminders.
	 */
	public static void clearAppointmentReminder(Context ctx)
	{
		StartupReceiver.clearNotification(ctx, 3000);
		
	}
}
