/*
 * Runs as a started service, woken by an alarm, to check whether the PIN has expired while policy
 * hides widget data on lock. If it has expired it forces widget updates; if not, it schedules
 * itself again for just after expiry. setAlarm schedules this same service through AlarmManager on
 * a background thread. setPINAlarm arms the first check from the stored security config, and only
 * when a device password is required. Each run holds a partial wake lock, and its finally block
 * releases the lock, stops the service and cleans up the databases.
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

import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.libraries.data.DBHelpers;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.RefreshManager;
import com.fennolix.servicemanager.BaseServiceProvider;

public class PINLockSvc extends Service {

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
		// Every database this service opens goes through the DBHelpers helper, which creates the
		// database if it is missing.
		return DBHelpers.openDBCreateIfAbsent(this, name, mode, factory);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; the service only runs when started, as setAlarm's PendingIntent
		// does.
		return null;
	}

    @Override
    public void onStart(Intent intent, int startId){
        super.onStart(intent, startId);

		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// The partial lock keeps the CPU running for the check while the screen is off; a new lock
		// is made on every start.
		PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "PINLock service");

        try
    	{
            mWakeLock.acquire();

            if (DBHelpers.checkDBExists())
            {
		    	// The return value is discarded; only the call's effects matter here.
		    	BaseServiceProvider.getAccountInfo(this, "Exchange Mail");
		    	SQLiteDatabase db = BaseServiceProvider.getDatabase(this, false, true);

		    	SecurityConfig sc = SecurityConfig.getConfig(db,"Exchange Mail");

		    	// When this policy is off, nothing is rescheduled, so the alarm chain ends.
		    	if (PolicyManager.getHideWidgetDataWhenLocked())
		    	{
		    		// Check if PIN Expired, then update widgets
		    		if (sc.isPINExpired())
		    		{
		    			CallLogger.Log(true,"PIN EXPIRED : Locking widgets");
		    			RefreshManager.forceWidgetUpdates();
		    		}
		    		else
		    		{
		    			// The value is used as milliseconds, since setAlarm adds it to
		    			// currentTimeMillis. For example, 30000 left gives an alarm at now +
		    			// 31000, so the next run falls after the expiry moment rather than on it.
		    			long diff = sc.timeToExpire();
		    			
		    			if (diff > 0)
		    			{
		    			    setAlarm(diff+1000,this);
		    			}
		    		}
		    	}        	
            }
        }
        catch (Exception ex)
        {

        }
        finally
        {
        	// The finally block runs even when the check throws, so the service always stops
        	// itself.
        	if (mWakeLock != null) mWakeLock.release();
        	
        	this.stopSelf();

        	BaseServiceProvider.cleanupDatabases();
        }
    }
    
    /**
     * Schedules PINLockSvc to start interval ms from now. It builds the same explicit intent with
     * request code 0 and flags 0, so AlarmManager.set replaces any earlier alarm for this service.
     * The work runs on a new thread synchronized on MainApp.Instance, so the caller returns before
     * the alarm exists.
     */
    public static void setAlarm(final long interval, final Context ctx)
    {
    	if (ctx != null)
    	{
    	    Thread t = new Thread()
    	    {
    	    	 public void run(){
    	         synchronized(MainApp.Instance) {

    					AlarmManager alm = (AlarmManager)ctx.getSystemService(ALARM_SERVICE);
    					if (alm != null)
    					{
    						Intent intent  = new Intent(ctx, PINLockSvc.class);
    					    PendingIntent almIntent = PendingIntent.getService(ctx, 0, intent, 0);

    					    alm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, almIntent);
    					}
    	           }
    	    	 }
    	    };
    	    t.start();
    	}    	
    }
    
    /**
     * Rebuilds the identical PendingIntent so that cancel matches the alarm set by setAlarm.
     */
    private static void clearAlarm(Context ctx)
    {
    	if (ctx != null)
    	{							    				
			AlarmManager alm = (AlarmManager)ctx.getSystemService(ALARM_SERVICE);
			if (alm != null)
			{
				Intent intent  = new Intent(ctx, PINLockSvc.class);
			    PendingIntent almIntent = PendingIntent.getService(ctx, 0, intent, 0);
			    
			    alm.cancel(almIntent);
			}
    	}    	
    }
        
    public static void setPINAlarm()
    {
    	// Only schedule the PIN lock check when a device password is required
    	if (PolicyManager.polDevicePasswordEnabled()==false)
    	{
    		return;
    	}

    	long l = PolicyManager.polMaxInactivityTimeDeviceLock();

    	// Reads the config from the app database, because this static method has no service
    	// context.
    	SecurityConfig sc = SecurityConfig.getConfig(BaseServiceProvider.getAppDatabase(),"Exchange Mail");
        long locktime = sc.timeToExpire();

        // A positive time arms the alarm for exactly that interval, with no added second unlike
        // onStart. Otherwise the PIN has already expired and widgets refresh at once.
        if (locktime > 0)
        {
        	PINLockSvc.setAlarm(locktime,MainApp.Instance);                                
        }
        else
        {
            RefreshManager.forceWidgetUpdates();
        }

    }

}
