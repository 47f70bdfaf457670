/*
 * Keeps one background PushThread running for push sync, and restarts it whenever the Android
 * service is created, started or bound. Each restart holds a wake lock, checks that the database
 * exists, and then replaces any current thread with a new one, passing the wake lock to it. The
 * thread and the last restart time are static. This lets other components use startPush, stopPush,
 * canInterrupt and isPushActive to control or query the thread without binding. mLockService
 * guards the step where the thread is replaced.
 */
package com.fennolix.daemon;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.os.PowerManager;

import com.fennolix.libraries.data.DBHelpers;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.LockManager;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ActiveSyncListenerSvc extends Service  {
	
	/**
	 * Shared by all instances of the service. Null means there is no push thread; startPushThread
	 * sets it, and stopPush and shutDownIfActive clear it.
	 */
	protected static PushThread mPushThread = null;
	
	protected static Lock mLockService = new ReentrantLock();

	/**
	 * Time of the last restart in epoch milliseconds. It starts at 0, so the first onStart always
	 * restarts.
	 */
	protected static long lastRestartTime = 0;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding gives no binder, since this returns null, but it still restarts the thread and
		// updates the restart time.
		restart();
		lastRestartTime = System.currentTimeMillis();
		return null;
	}

    /**
     * Holds the wake lock from restart until it is handed to the new PushThread. releaseLock then
     * releases it and sets it to null.
     */
    PowerManager.WakeLock mWakeLock = null; 

	@Override
	public void onStart(Intent intent, int startId) {
		
		PowerManager.WakeLock wkLock = LockManager.acquireWakeLock("Push Service");
		try
		{
			super.onStart(intent, startId);
			
			CallLogger.logSyncEvent("PUSH", "OnStart() of PushService");
			// Example: a restart at 100000 ms and onStart at 115000 ms gives 15000, which is under
			// 20000, so nothing happens. At 125000 ms the thread restarts. This covers an onStart
			// that comes right after onCreate.
			if (System.currentTimeMillis() - lastRestartTime < 20 * 1000) //if last restart is less than 20 sec ago.
			{
				CallLogger.logSyncEvent("PUSH", "Ignoring, since last restart was less than 20 sec ago");
				//If we just restarted, then let it be. No point kicking off more. 
			}
			else
			{
				restart();
			
				lastRestartTime = System.currentTimeMillis();
			}
		}
		catch (Exception e) 
		{}
		finally
		{
			LockManager.waitAndRelease(wkLock, 100, true);
		}
	}
	
	@Override
	public void onCreate()
	{
		PowerManager.WakeLock wkLock = LockManager.acquireWakeLock("Push Service");
		try
		{
			super.onCreate();
			
			CallLogger.logSyncEvent("PUSH", "OnCreate() of PushService");
			restart();
			lastRestartTime = System.currentTimeMillis();
		}
		catch (Exception e)
		{}
		finally
		{
			LockManager.waitAndRelease(wkLock, 100, true);
		}
	}
	
    private void restart() {
    	// The lock is stored in the field rather than a local variable so that startPushThread can
    	// hand it to the new thread.
    	mWakeLock = LockManager.acquireWakeLock("Push Service");
    	
        try
        {
        	// check if DB exists
        	if (DBHelpers.checkDBExists() == false)
        	{
        		// Without a database no thread is started. The finally block still releases the
        		// lock.
        		return;
        	}        	
        	
        	CallLogger.Log("Starting Push Service");

    		startPushThread();
    		
        }
        catch (Exception e)
        {}
        finally
        {
        	releaseLock();
        }
    }
    
    private void releaseLock()
    {
		LockManager.waitAndRelease(mWakeLock,100, true);
		mWakeLock = null;
    }

	
    public static void startPush(Context ctx, boolean bForce)
    {
    	// The service is started only when forced, or when the thread is missing, dead or not
    	// running. Starting it leads to onCreate or onStart, and from there to restart.
    	if ((bForce == true) || (mPushThread == null) || (!mPushThread.isAlive()) || (mPushThread.isRunning() == false))
    	{
			Intent data = new Intent(ctx, ActiveSyncListenerSvc.class);
    		ctx.startService(data);
    	}
    }

    /**
     * Stops and drops only the thread. The service itself keeps running.
     */
    public static void stopPush(Context ctx)
    {
    	if (mPushThread != null)
    	{
    		try
    		{
    			CallLogger.Log("Stopping the Push thread");
    			mPushThread.stopPush();
    		}
    		catch (Exception e)
    		{
    			
    		}
    		mPushThread = null;
    	}
    	
    }

    public static boolean canInterrupt()
    {
    	// With no thread there is nothing to interrupt, so the answer is true.
    	if (mPushThread != null)
    	{
			return mPushThread.canInterrupt();
    	}
    	else
    		return true;
    }
    
    public static boolean isPushActive()
    {
    	if (mPushThread != null)
    	{
    		return mPushThread.isAlive() && mPushThread.isRunning();
    	}
    	else
    		return false;
    	
    }
    
    private void startPushThread() {
		// Holding mLockService while the old thread is stopped and the new one is set stops two
		// concurrent restarts from leaving two live threads.
		synchronized (mLockService)
		{
	   		//stop if already running
	    		if (mPushThread != null)
	    		{
	    			try
	    			{
	    				mPushThread.stopPush();
	    			}
	    			catch (Exception e)
	    			{
	    			}
	    			mPushThread = null;
	    		}
	    		
	    		// the thread takes over the current wake lock
	    		mPushThread = new PushThread(this, mWakeLock);  
	    		mPushThread.setPriority(Thread.NORM_PRIORITY - 1); //Ask to yield to main UI thread if need be.
	    		mPushThread.start();
		}
    }
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Releases any wake lock still held in the field when the service is destroyed.
		releaseLock();
	}

	protected void performThreadStart(Intent intent)
	{		
		// The three extras default to true, false and false when absent. They are passed unchanged
		// to StartupReceiver.startRefreshingThread.
		boolean bPoll = intent.getBooleanExtra("windroid.THREAD_POLL", true);
		boolean bcalendar = intent.getBooleanExtra("windroid.THREAD_REFRESH_CALENDAR", false);
		boolean bcontacts = intent.getBooleanExtra("windroid.THREAD_REFRESH_CONTACTS", false);
		StartupReceiver.startRefreshingThread(this, StartupReceiver.mUIUpdater, bPoll, bcalendar, bcontacts);
	}
	
	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
		// Every database this service opens through its context goes through DBHelpers, which
		// creates the database if it is absent.
		return DBHelpers.openDBCreateIfAbsent(this, name, mode, factory);
	}

	public void shutDownIfActive(PushThread pthread) {
		// Shut down servers only if we are currently active.
		if (mPushThread == pthread)
		{
			stopSelf();
			mPushThread = null;
		}
	}    

}
