/*
 * Reacts to network broadcasts by re-checking connectivity together with the background-data
 * setting, and starts or stops push to match. onReceive holds a wake lock and, if the database
 * exists, calls handleStateChange, passing true when the last recorded state was disconnected.
 * handleStateChange records the new combined state in mCurrentlyConnected. It stops push when
 * background data is off, resets the retry count when the link is lost, and reschedules a waiting
 * push with a growing delay. Otherwise it starts push for a configured account during peak time.
 * Its return value tells onReceive whether to release the wake lock at once or hand it to
 * LockManager.waitAndRelease.
 */
package com.fennolix.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.fennolix.data.appobjects.PeakSettings;
import com.fennolix.libraries.data.DBHelpers;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.LockManager;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.servicemanager.BoolWrapper;

public class NetStateChangeReceiver extends BroadcastReceiver
{
	 public static final int CONN_CHANGE_RECOVERY_SECONDS = 30;
	 /**
	  * Starts true, so the first broadcast after process start passes bForceReset=false to
	  * handleStateChange.
	  */
	 protected static boolean mCurrentlyConnected = true;
	 
	 /**
	  * Retry counter for rescheduling a waiting push; it is reset to 0 when the connection is
	  * lost.
	  */
	 public static int nIteration = 0;
	 protected static String CurrentNetworkName = null;
	
	@Override
	public void onReceive(Context cont, Intent data)
	{
		PowerManager.WakeLock wl = null;	
		boolean bImmediateRelease = true;
		try
		{
			wl = LockManager.acquireWakeLock("NetChange");
			if (DBHelpers.checkDBExists())
			{
					CallLogger.Log("Network connection Notification:"+data.getAction());
					// A true argument means the previous check found no usable connection, so this
					// broadcast may be a reconnection.
					bImmediateRelease = handleStateChange(!mCurrentlyConnected);
			}
		}
		catch(Throwable e){}
		finally
		{
			BaseServiceProvider.cleanupDatabases();
			try
			{
				// bImmediateRelease stays true unless handleStateChange started push; in that case
				// the lock is passed to LockManager.waitAndRelease.
				if(bImmediateRelease)
					wl.release();
				else
					LockManager.waitAndRelease(wl,100, true);
			}
			catch(Exception e){}
		}
	}
	

	
	
	public static synchronized boolean handleStateChange(boolean bForceReset)
	{
		boolean bImmediateRelease = true;
		try
		{
	    	BoolWrapper bgdata = new BoolWrapper();
        	// Preset to true before isConnected fills it in.
        	bgdata.Value = true;
        	StringBuilder NetworkName = new StringBuilder();
        	
        	
        	boolean bConnected = BaseServiceProvider.isConnected(MainApp.Instance,bgdata,NetworkName);
    		boolean bBackgroundOK = StoopidHelpers.isBackgroundDataOK(bgdata.Value);
    		// Synchronized and static, so concurrent broadcasts update this shared flag one at a
    		// time.
    		mCurrentlyConnected = bConnected && bBackgroundOK;
    		
    		//only if both connectivity and background data are OK do we go further
    		if(!bConnected || !bBackgroundOK)
    		{
    			//connected, but the background data setting is off
    			if(bConnected)
    			{
    				CallLogger.Log("*****Background data / AutoSync setting changed, honoring that and killing push");
    				ActiveSyncListenerSvc.stopPush(MainApp.Instance);
    			}
        		else
        		{
        			CallLogger.Log("*****Connection seems lost, so resetting iteration count");
        			nIteration = 0;
        		}
    		}
    		else
    		{
    			//we might be waiting for a push ..
    			if(PushThread.isWaiting() && bForceReset)
    			{
    				Context c = MainApp.Instance;
    				if(PushThread.mPreviousPush != null)
    					c = PushThread.mPreviousPush.mContext;
		    		// The delay grows by 30 s per call and wraps after the ninth. For example,
		    		// calls 1, 2 and 9 set alarms at 30 s, 60 s and 270 s, and call 10 wraps the
		    		// count to 1, giving 30 s again.
		    		nIteration++;
		    		if(nIteration >= 10)
		    			nIteration = 1;
		    		CallLogger.Log("*****Invoking stick pusher on data change while push waiting (after "+(nIteration * 30) + " secs)");
		    		PushThread.clearAlarm(c);
		    		PushThread.setAlarm(c,nIteration * 30 * 1000, true);
    			}
    			else if(PushThread.isWaiting())
    			{
    				//Dont do anything since we do not want to interfere with the push
    			}

    			else
    			{
        			BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(MainApp.Instance,"Exchange Mail");
                	
                	//since there is a transition, we will start having a push thread 
                	//check for peak too
					if(bsp == null || bsp.mAccountParams == null || StoopidHelpers.isNullOrEmpty(bsp.mAccountParams.ServerName) == true)
					{
						CallLogger.Log("*****No Account configured, skipping..");
						// Returning true here lets onReceive release the wake lock at once,
						// because nothing was started.
						return true;
					}
					PeakSettings.loadPeakInfoIfNotLoaded(MainApp.Instance);

					if(PeakSettings.isPeakTimeNow() == false)
					{
						CallLogger.Log("*****Non Peak time, skipping Push");
	                	PushThread.nonPeakhandling(MainApp.Instance,bsp);
						return true;
					}
			
					
	        		CallLogger.Log("*****Starting push");
        			ActiveSyncListenerSvc.startPush(MainApp.Instance, false);       			
    				// Only this path returns false, so the caller keeps the wake lock while push
    				// starts up.
    				bImmediateRelease = false;
	    		}  
    		}
		}
		catch(Exception e){}
 		finally
		{
			BaseServiceProvider.cleanupDatabases();
		}
		return bImmediateRelease; 
	}
	
}
