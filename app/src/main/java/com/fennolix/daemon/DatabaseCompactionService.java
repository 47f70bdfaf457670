/*
 * Runs cleanup of unused blob data on a repeating alarm. onStart does the work only when the
 * intent has the CLEANUP_BLOBS extra set to true. It then starts a minimum-priority thread for
 * cleanupBlobs and schedules the next run. scheduleNext sets an RTC_WAKEUP alarm whose intent
 * carries that extra. So only alarm-started runs clean up, and each of them schedules the next,
 * 120 minutes later by default.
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
import android.text.format.DateFormat;

import com.fennolix.libraries.data.BlobDBHelper;
import com.fennolix.libraries.data.DBHelpers;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.LockManager;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.Calendar;
import java.util.Date;

public class DatabaseCompactionService extends Service {
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		final PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock mWakeLock = LockManager.acquireWakeLock("DBCleanup service");
		try
		{
	    	if (DBHelpers.checkDBExists() == false)
	    	{
	    		return;
	    	}		
			
	    	// The extra defaults to false, so a plain start only logs the skip and does not
	    	// reschedule.
	    	if (intent.getBooleanExtra("windroid.extra.CLEANUP_BLOBS", false) == false)
	    	{
    			CallLogger.Log("BLOB Cleanup service started and skipped at :"+ DateFormat.format("MM/dd/yy h:mmaa", new Date()));
    			return;
	    	}
	    	

			Thread thrd = new Thread()
			{
				public void run()
				{
					cleanupBlobs();
				}

			};
			// Minimum priority keeps the cleanup thread behind the app's other threads.
			thrd.setPriority(Thread.MIN_PRIORITY);
			thrd.start();
			
			// The next run is scheduled right after the thread starts, without waiting for the
			// cleanup to finish.
			scheduleNext(this);
			
		}
		catch (Throwable e)
		{
		}
		finally
		{
			LockManager.waitAndRelease(mWakeLock, 3000, true);
		}
	}
	
	public static void scheduleNext(Context ctx)
	{
		scheduleNext(ctx, 120);
	}
	
	public static void scheduleNext(Context ctx, int minutes){

		AlarmManager am = (AlarmManager)ctx.getSystemService(ALARM_SERVICE);
		if(am != null)
		{
		    Intent intinfo = new Intent(ctx, DatabaseCompactionService.class); 
		    intinfo.putExtra("windroid.extra.CLEANUP_BLOBS", true);
			// Component, extra and request code 0 are the same each time. AlarmManager.set
			// replaces an alarm with a matching PendingIntent, so only one is pending.
			PendingIntent pendingIntent = PendingIntent.getService(ctx, 0, intinfo, 0);
		    Calendar cal = Calendar.getInstance();
		    // Example: called at 09:00 with 120 minutes, the alarm is set for 11:00.
		    cal.add(Calendar.MINUTE, minutes);
		    am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);		
		}
	}

	private void cleanupBlobs()
	{
		final PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock mWakeLock = LockManager.acquireWakeLock("DB Compaction");
		CallLogger.Log("BLOB Cleanup starting..." + DateFormat.format("MM/dd/yy h:mmaa", new Date()));
		try
		{
			mWakeLock.acquire();
			BlobDBHelper.cleanupUnusedBLOBS(false);
		} catch (Exception e) {

		} finally {
    		// Runs whether the cleanup succeeded or threw, before the completion is logged and the
    		// lock is released.
    		BaseServiceProvider.cleanupDatabases();
			CallLogger.Log("BLOB Cleanup Completed..." + DateFormat.format("MM/dd/yy h:mmaa", new Date()));
			LockManager.waitAndRelease(mWakeLock, 100, true);
		}
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
		// Every database this service opens through its context goes through DBHelpers, which
		// creates it if it is absent.
		return DBHelpers.openDBCreateIfAbsent(this, name, mode, factory);
	}

}
