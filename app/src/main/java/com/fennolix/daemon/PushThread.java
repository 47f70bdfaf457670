/*
 * Runs a background loop that keeps an ActiveSync push wait open for the "Exchange Mail" account
 * and syncs the watched folders whenever the server reports a change. Each pass checks
 * connectivity, background data, roaming, the security config, the folder list and peak hours,
 * then blocks in the service provider's waitForChange. One thread is registered at a time through
 * the static mPreviousPush, guarded by mSync, and starting a new thread flags the previous one to
 * stop. Retries and recovery go through AlarmManager alarms that restart ActiveSyncListenerSvc.
 * Bursts of triggers are throttled by CheckAndValidateTimeStamps, and on exit a long-running, idle
 * process may save its push timeout and kill itself after arming restart alarms.
 */
package com.fennolix.daemon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.PowerManager;

import com.fennolix.activesync.ActiveSyncServiceProvider;
import com.fennolix.crypto.PINManager;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.GlobalPreferenceManager;
import com.fennolix.data.appobjects.PeakSettings;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.BlobDBHelper;
import com.fennolix.libraries.data.DBBase;
import com.fennolix.libraries.data.DBProfile;
import com.fennolix.libraries.data.ExternalContentProvider;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.StatusBarUpdater;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.LockManager;
import com.fennolix.nitroid.helpers.RefreshManager;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.sym.SYMTodayHomeActivity;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.servicemanager.BoolWrapper;
import com.fennolix.servicemanager.ConnectionWrapper;
import com.fennolix.servicemanager.WakeLockWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The Class PushThread.
 */
public class PushThread extends Thread 
{
	
	/** The m service. */
	ActiveSyncListenerSvc mService = null;
	
	/** The m context. */
	Context mContext = null;
	
	/** The b is running. */
	boolean bIsRunning = false;
	
	/** Flag to request the thread to stop. */
	BoolWrapper bFlagStop = new BoolWrapper();
	
	/** The m wake lock. */
	PowerManager.WakeLock mWakeLock = null;

	/** True, if the thread can be interrupted. */
	protected BoolWrapper bCanInterrupt = new BoolWrapper();
	
	
	/** The m sync. */
	protected static String mSync = new String("PUSH_THREAD_SYNC");

	/** The m previous push. */
	protected static PushThread mPreviousPush = null;
	
	
	/** The m current connection. */
	public ConnectionWrapper mCurrentConnection = null;
	
	/** The throttle time, in minutes. */
	private static final long THROTTLE_TIME = 8;

	/** The password throttle time, in minutes. */
	private static final long PASSWORD_THROTTLE_TIME = 5;

	/** The ATTEMPT_CHECK_SECS. */
	private static final long ATTEMPT_CHECK_SECS = 90;

	/** The number of attempts to check. */
	private static final long ATTEMPT_CHECK_COUNT = 5;
	
	/** The ATTEMPT_RETRY_MINUTES. */
	private static final long ATTEMPT_RETRY_MINUTES = 15;

	
	/** The ATTEMPT_RECOVERY_MINUTES. */
	private static final long ATTEMPT_RECOVERY_MINUTES = 22;
	

	
	/** timeout to put the app to sleep, prior to pushing to recover. */
	public static final int TIMEOUT_RECOVERY_SECONDS = 20;
	
	/** idle time since the app was last opened, before the process may be wound down. */
	public static final long IDE_TIME_BEFORE_KILL = 20 * 60 * 1000;
	
	/** how long does the push thread run before considering a self restart. */
	public static final long RESTART_RUNTIME_MINUTES = 20;

	/** how many seconds to wait before being sure that the timeout has settled. */
	public static final long WAIT_TIME_FOR_SETTLE_SEC = 3;
	
	/** The kill lock count.
	 * when incremented, the app kill process is prevented.
	 * 
	 */
	protected static int KillLockCount = 0;
	
	/** true, if the app can be killed. */
	public static boolean canKill()
	{
		// True only when every getKillLock call has been balanced by releaseKillLock; run()'s
		// finally block checks this as the last gate before the process kills itself.
		return KillLockCount == 0;
	}
	
	/** Acquires lock to delay app process killing.
	 */
	public static void getKillLock()
	{
		// Each call must be matched by releaseKillLock, or canKill stays false and the idle
		// self-restart at the end of run() never happens.
		KillLockCount++;
	}

	
	/** Releases the lock to delay app process killing.
	 */
	public static void releaseKillLock()
	{
		// There is no floor, so an unmatched release drives the count below zero, which also makes
		// canKill return false.
		KillLockCount--;
	}
	

	/** The m push start time. */
	protected static long mPushStartTime = Calendar.getInstance().getTimeInMillis();
	
	/**
	 * Instantiates a new push thread.
	 *
	 * @param ctx the ctx
	 * @param lock the lock
	 */
	public PushThread(ActiveSyncListenerSvc ctx, PowerManager.WakeLock lock)
	{
		super();
		// The service serves as the Context for alarms, strings and databases, and as the owner
		// that shutDownIfActive is called on when the thread ends.
		this.mContext = ctx;
		this.mService = ctx;
		// The caller's lock is held only until run() acquires its own through LockManager.
		this.mWakeLock = lock;
	}
	
	/**
	 * Can interrupt.
	 *
	 * @return true, if successful
	 */
	public boolean canInterrupt()
	{
		// waitForChange receives this same wrapper, and run() sets it to true on exit;
		// clearAndSetLastThread interrupts an older thread only when this reads true.
		return bCanInterrupt.Value;
	}

	/**
	 * Stop push.
	 */
	public void stopPush() 
	{
		// The flag is set before the interrupt so that the while loop, and waitForChange, which
		// gets the same wrapper, see the stop request.
		bFlagStop.Value = true;
		
		this.interrupt();
		// Aborting the in-flight request unblocks a wait on the network; the connection is then
		// dropped so isWaiting no longer sees a request on this thread.
		if ((mCurrentConnection != null) && (mCurrentConnection.mRequest != null))
		{
			if ((mCurrentConnection != null) && (mCurrentConnection.mRequest != null))
			 	mCurrentConnection.mRequest.abort();
			
			mCurrentConnection = null;
		}
		
		CallLogger.logSyncEvent("PUSH","Calling stop push on thread");
	}

	/**
	 * Checks if is running.
	 *
	 * @return true, if is running
	 */
	public boolean isRunning() {
		return bIsRunning;
	}

	
	/** return the amount of time the push thread has been running for.
	 * @return the running time in minutes
	 */
	protected long getRunningTimeMinutes()
	{
		// mPushStartTime is static and set when the class loads, so this is the age of the class
		// in the process, not of this thread; e.g. loaded at 10:00 and called at 10:21 gives 21,
		// which is above RESTART_RUNTIME_MINUTES.
		long curr = Calendar.getInstance().getTimeInMillis();
		long diffmillis = curr-mPushStartTime;
		// A zero or negative difference, such as after the wall clock is set back, yields 0.
		if (diffmillis > 0)
			return diffmillis / (1000 * 60);
		
		return 0;
	}
	
	/**
	 * Logs the number of active threads.
	 */
	private void getThreadCount() 
	{
		// Climbs to the root group so activeCount covers threads in the whole process rather than
		// only this thread's group.
		ThreadGroup group = Thread.currentThread().getThreadGroup();

		// Go up to the root
		ThreadGroup parent = null;
		while ((parent = group.getParent()) != null)
			group = parent;

		int threads = group.activeCount();
		CallLogger.logSyncEvent("PUSH","Threads active : " + threads);
	}

	
	/* Waits for push notifications from the server and syncs the folders when a change arrives.
	 * @see java.lang.Thread#run()
	 */
	public void run()
	{
		   // The caller's lock is swapped for a new one, and the original is released only if the
		   // new one was obtained, so the device stays awake across the handover.
		   PowerManager.WakeLock orgLock = mWakeLock;
	    	mWakeLock = LockManager.acquireWakeLock("Push Thread");
			// The wrapper is passed to waitForChange; both the code after the wait and the catch
			// block read ww.mLock back, because the lock held there may differ.
			WakeLockWrapper ww = new WakeLockWrapper(mWakeLock);
			if (mWakeLock != null)	
			{
				LockManager.release(orgLock);
			}
				
			// Registers this thread first and flags any earlier push thread to stop, before any of
			// the exit paths below can run.
			clearAndSetLastThread();
			// finally releases the provider's connection only when this is true; the catch block
			// clears it to skip that release.
			boolean bSpLoaded = false;
			BaseServiceProvider bsp = null;
			SimpleDateFormat sdf = new SimpleDateFormat();
			try
			{
				CallLogger.logSyncEvent("PUSH","Push thread starting");
				sdf = new SimpleDateFormat();
				CallLogger.Log("Push thread starting at " + sdf.format(new Date()));
				bIsRunning = true;
				// This thread is running now, so the pending restart alarm is cancelled; each exit
				// path that wants a retry sets a new one.
				clearAlarm(mContext);
				
			
				// During a critical operation the thread exits with no retry alarm; finally still
				// runs.
				if (MainApp.isAppLocked())
				{
					CallLogger.Log("Cannot push at this time, critical operation in progress");
					CallLogger.logSyncEvent("PUSH","Push thread exiting, Application is Critically busy");
					return;
				}


				bsp = BaseServiceProvider.getServiceProviderForAccount(mContext,"Exchange Mail");
				if (bsp ==  null)
				{
					CallLogger.Log("Failed to load service provider, breaking");
					CallLogger.logSyncEvent("PUSH","Push thread exiting, Failed to load service info");
					return;
				}
				
				bSpLoaded = true;



				// Checked once before the loop; push being disabled is checked again on each pass,
				// because the account params are reloaded after every wait.
				if ((bsp.mAccountParams == null) || 
						(!bsp.mAccountParams.isPushEnabled()))
				{
					CallLogger.Log("push is disabled, breaking");
					CallLogger.logSyncEvent("PUSH","Push thread exiting, Push Disabled in settings");
					return;
				}
				
				
				SecurityConfig sc = null;
				
				SYMTodayHomeActivity.liveUpdatePushStatus();
				// These persist across passes and feed CheckAndValidateTimeStamps: up to five
				// recent trigger times and a count of timeouts that only ever grows.
				ArrayList<Date> LastAttempts = new ArrayList<Date> ();
				int nTimeouts = 0;
				while (!bFlagStop.Value)
				{
					bIsRunning = true;
					// checkConnectivity has already set a 15-minute retry alarm before this
					// return.
					if (!checkConnectivity()) 
					{
						CallLogger.Log("##### No connection found,  breaking");
						CallLogger.logSyncEvent("PUSH","Push thread breaking, system reports no internet connection");
						return;
					}

					// Only applies when the account honours the system background-data setting; no
					// retry alarm is set on this path.
					if (bsp.mAccountParams.getHonorBGData() && (!BaseServiceProvider.checkBackgroundData()))
					{
						CallLogger.Log("##### Background Data Disabled,  breaking");
						
						StatusBarUpdater.setStatus(mContext.getString(R.string.push_aborted), mContext.getString(R.string.background_data_setting_is_turned_off));
						
						CallLogger.logSyncEvent("PUSH","Push thread breaking, background data turned off");
						return;
					}
					// A 15-minute alarm (15 * 60 * 1000 ms) with force-start is set, so the
					// roaming state is checked again later.
					if (bsp.mAccountParams.manualSyncOnRoaming() && bsp.isRoaming(mContext))
					{
						setAlarm(mContext, 15 * 60 * 1000, true);
						StatusBarUpdater.setStatus(mContext.getString(R.string.push_aborted), mContext.getString(R.string.policy_requires_manual_sync_when_roaming));

						CallLogger.Log("##### ROAMING : Manual Sync specified for roaming, so exit.");
						CallLogger.logSyncEvent("PUSH","Push thread breaking, Manual Sync on Roaming");
						return;
					}

					
					
					SQLiteDatabase db = BaseServiceProvider.getActiveSyncDatabase(mContext, false);

					
					ArrayList<Folder> flds = new ArrayList<Folder>();
					
					// Any exception here is swallowed; the checks below turn a missing config or
					// an empty folder list into an exit.
					try
					{
						sc = SecurityConfig.getConfig(db, "Exchange Mail");
						
						ArrayList<Folder> tflds = Folder.getEnabledFolders(db);
						flds.addAll(tflds);
						// When no folders are enabled, only the inbox is watched, if it exists.
						if (flds.size() == 0)
						{
							Folder fldin = Folder.getInboxFolder(db);
							if (fldin != null)
								flds.add(fldin);
						}
						
						PeakSettings.loadPeakInfoIfNotLoaded(mContext);
						
					}catch(Exception ex)
					{
						
					}
				

					if (sc == null)
					{
						CallLogger.Log("Failed to load security configuration, breaking");
						CallLogger.logSyncEvent("PUSH","Push thread breaking, failed loading security config");
						return;
					}
					
					// The list can still be empty when there is no inbox or when the lookup above
					// threw.
					if ((flds == null) || (flds.size() == 0))
					{
						StatusBarUpdater.setStatus(mContext.getString(R.string.push_aborted), mContext.getString(R.string.unable_to_load_folder_list));
						
						CallLogger.Log("Failed to load folder list, breaking");
						CallLogger.logSyncEvent("PUSH","Push thread breaking, failed loading folder list");
						return;
					}
					
					// break, not return: the loop ends and finally runs as usual, and the stop
					// message after the loop is logged only if bFlagStop is set.
					if (!bsp.mAccountParams.isPushEnabled())
					{
						CallLogger.Log("PUSH is not enabled on the account parameters, breaking");
						CallLogger.logSyncEvent("PUSH","Push thread breaking, push is disabled");
						break;
					}
					
					// Any ActiveSyncStatus other than 2 suspends push.
					if (sc.ActiveSyncStatus != 2)
					{
						CallLogger.Log("ActiveSync is not enabled, breaking");
						
						StatusBarUpdater.setStatus(mContext.getString(R.string.push_suspended), mContext.getString(R.string.activesync_not_found_to_be_enabled));
						
						CallLogger.logSyncEvent("PUSH","Push thread breaking, Activesync not correctly enabled");
						break;
					}

					if (!sc.isProvisioned())
					{
						CallLogger.Log("ActiveSync provisioning not complete.. trying it again");
						CallLogger.logSyncEvent("PUSH","Reprovisioning activesync");

						// Only a result of 1 counts as success; the updated config is then saved
						// before the wait.
						int pResult = bsp.provisionActiveSync(sc);
						if (pResult != 1)
						{
							CallLogger.logSyncEvent("PUSH","Reprovisioning activesync failed");
							break;
						}else
						{
							sc.save(db,null);
							CallLogger.logSyncEvent("PUSH","Reprovisioning activesync success");
						}
					}

					// Arms a force-start restart alarm before the wait, with
					// getCurrentPushTimeoutDelay treated as seconds. In battery saver mode, a
					// delay of 900 gives (max(1320, 900) + 60) * 1000 = 1,380,000 ms, i.e. 23
					// minutes, and a delay of 1800 gives 31 minutes.
					if (bsp.mAccountParams.getBatterySaverMode())
					{
						// Keep this for no less than 22 minutes, even if the push timeout is shorter.
						setAlarm(mContext, (Math.max(ATTEMPT_RECOVERY_MINUTES * 60, bsp.getCurrentPushTimeoutDelay()) + 60) * 1000, true);
					}else
					{
						// Otherwise the alarm is capped at 22 minutes: a delay of 900 gives
						// min(1320, 960) = 960 s, and 1800 gives 1320 s. AlarmManager.set replaces
						// this alarm on the next pass or exit path.
						setAlarm(mContext, Math.min(ATTEMPT_RECOVERY_MINUTES * 60, bsp.getCurrentPushTimeoutDelay() + 60) * 1000, true);
					}
					
					// Outside peak hours the thread hands off to nonPeakhandling and ends. The
					// alarm just set stays armed unless nonPeakhandling cancels it when switching
					// to polling.
					if (!PeakSettings.isPeakTimeNow())   
					{
						nonPeakhandling(mContext, bsp);
						
						break;
					}
					else
					{
					
						// A positive interval under 300,000 ms means a recent password failure.
						// E.g. 120,000 ms throttles the thread and retries in 5 minutes, while 0
						// or an older failure clears the record and continues.
						long LastPasswordFailInterval = StartupReceiver.timeSinceLastPasswordFail();
						
						if ((LastPasswordFailInterval > 0) && (LastPasswordFailInterval < (PASSWORD_THROTTLE_TIME * 60 * 1000)))
						{
							CallLogger.Log("Throttling on password failure, back in 5 minutes");
							CallLogger.logSyncEvent("PUSH", "Throttling on password failure, back in 5 minutes");
							
							setAlarm(mContext, PASSWORD_THROTTLE_TIME * 60 * 1000, true);
							
							StatusBarUpdater.setStatus(mContext.getString(R.string.push_throttled), mContext.getString(R.string.your_password_was_not_accepted_by_the_server));
							
							break;
						}
						
						else
						{
							StartupReceiver.clearLastPasswordFail();
							
							BaseServiceProvider.cleanupDatabases();
							
							boolean bres = false;
		                
							CallLogger.logSyncEvent("PUSH","Push thread re-enlisting");
							// The provider is reloaded before every wait, so finally releases the
							// connection of whichever provider was loaded last.
							bsp = BaseServiceProvider.getServiceProviderForAccount(mContext,"Exchange Mail");
							
							// restore the push timeout delay saved before the last self restart, if any.
							bsp.setCurrentPushTimeoutDelay((int) GlobalPreferenceManager.getLongPreference("LAST_PUSH_TIMEOUT", bsp.getCurrentPushTimeoutDelay()));
							// The saved value is consumed once, so only the first wait after a
							// self restart inherits the timeout.
							GlobalPreferenceManager.deletePreference("LAST_PUSH_TIMEOUT");
					
							BoolWrapper timedOut = new BoolWrapper();
						
							// A fresh wrapper for each wait; stopPush and isWaiting reach the
							// in-flight request through this field.
							mCurrentConnection = new ConnectionWrapper();
							
							BoolWrapper bPasswordFailed = new BoolWrapper();
							// Returns true when a change arrives; a timeout is reported through
							// timedOut and a password failure through bPasswordFailed, and the
							// shared stop and interrupt wrappers go in as well.
							bres = bsp.waitForChange(ww, timedOut, bFlagStop, flds, sc, mCurrentConnection, bCanInterrupt, bPasswordFailed);

							// The wrapper may now hold a different lock, so it is read back and
							// reacquired to keep the device awake while the result is processed.
							mWakeLock = ww.mLock;
							LockManager.acquireIfNotHeld(mWakeLock);
							
							
							
							if (bPasswordFailed.Value)
							{
								CallLogger.Log("##### PASSWORD FAILURE.. sleeping " + THROTTLE_TIME + " Minutes");
								StatusBarUpdater.setStatus(mContext.getString(R.string.authentication), mContext.getString(R.string.access_denied_please_update_your_password_in_settings));
								// Unlike most paths, this alarm is set without force-start; the
								// thread ends after 8 minutes of throttling.
								setAlarm(mContext, THROTTLE_TIME * 60 * 1000, false);
								CallLogger.logSyncEvent("PUSH","Push thread throttled after password failure");
								return;
							}
							

							// Thread.interrupted also clears the interrupt status, so the
							// isInterrupted check below sees only an interrupt raised after this
							// point.
							if (Thread.interrupted())	
							{
								CallLogger.Log("Push thread has been interrupted..");
								CallLogger.logSyncEvent("PUSH","Push thread interrupted.");
								return;
							}
		
							if (MainApp.isAppLocked())
							{
								CallLogger.Log("Cannot push at this time, critical operation in progress");
								CallLogger.logSyncEvent("PUSH","Push thread locked, application is busy in critical operation");
								return;
							}
	
							// Reopened and reloaded so settings changed during the long wait, such
							// as push being disabled, take effect on the next pass.
							db = BaseServiceProvider.getActiveSyncDatabase(mContext, false);
							bsp.mAccountParams.reload(db);
														
							// A failure that was not a timeout ends the thread with no new alarm;
							// the restart alarm armed before the wait is left in place.
							if ((!bres) && (!timedOut.Value))
							{
								CallLogger.Log("Something went wrong, exiting..");
								CallLogger.logSyncEvent("PUSH","Push thread internal error");
								return;
							}
						
							if (bFlagStop.Value || Thread.currentThread().isInterrupted())
							{
								CallLogger.Log("Push thread detected an interrupt/stop Flag..");
								CallLogger.logSyncEvent("PUSH","Push thread interrupted by user/system");
								break;
							}
	
							BoolWrapper bwMaxCountExceeded = new BoolWrapper();
							bwMaxCountExceeded.Value = false;
							if (!timedOut.Value)
							{
								CallLogger.Log("Push thread resetting after a change detected..");
								
								// The change is refreshed and synced before the trigger is
								// counted, so a change that starts throttling is still processed.
								RefreshManager.performRefresh();
								
								bsp.startSyncOnNotification(flds);
			
								// False means the last batch of five triggers came within the
								// window. CheckAndValidateTimeStamps has set a 15-minute alarm,
								// which this 8-minute alarm then replaces.
								if (!CheckAndValidateTimeStamps(LastAttempts, bwMaxCountExceeded, nTimeouts))	
								{
									CallLogger.Log("##### Too many triggers in " + ATTEMPT_CHECK_SECS / 60 + " minutes.. sleeping " + THROTTLE_TIME + " Minutes");
									StatusBarUpdater.setStatus(mContext.getString(R.string.push_throttled), mContext.getString(R.string.will_be_restored_automatically));
									
									setAlarm(mContext, THROTTLE_TIME * 60 * 1000, false);
									CallLogger.logSyncEvent("PUSH","Push thread throttled after too many updates");
									return;
								}
								
								CallLogger.logSyncEvent("PUSH","Push thread change was processed");
							}else
							{
								// nTimeouts is never reset during this thread's life, so
								// CheckAndValidateTimeStamps doubles its window only on the check
								// where the count is exactly 5.
								nTimeouts++;
								CallLogger.Log("Push thread resetting after a timeout..");
								
								if (!CheckAndValidateTimeStamps(LastAttempts, bwMaxCountExceeded, nTimeouts))	
								{
									CallLogger.Log("##### Too many polls in " + ATTEMPT_CHECK_SECS / 60 + " minutes.. breaking");
									StatusBarUpdater.setStatus(mContext.getString(R.string.push_suspended), mContext.getString(R.string.too_many_timeouts_in_one_minute));
									
									setAlarm(mContext, THROTTLE_TIME * 60 * 1000, false);
									CallLogger.logSyncEvent("PUSH","Push thread throttled after timeout");
									return;
								}
								
								CallLogger.logSyncEvent("PUSH","Push thread timed out");
							}
		
							// Set when a full batch of triggers was spread over more than the
							// window; the thread ends and a force-start alarm restarts it 20
							// seconds later.
							if (bwMaxCountExceeded.Value) 
							{
								CallLogger.Log("Push will be back in " + TIMEOUT_RECOVERY_SECONDS);
								CallLogger.logSyncEvent("PUSH","Push thread restarting");
								setAlarm(mContext, TIMEOUT_RECOVERY_SECONDS * 1000, true);
								break;
							}
						} // if timeout.
	
					}
					
					getThreadCount();
					
					BaseServiceProvider.cleanupDatabases();
				} // while (!bflagStop)
				
				if (bFlagStop.Value) CallLogger.logSyncEvent("PUSH","Push thread broken, Flagged to stop normally..");
				
			}
			catch(Throwable ex)
			{
				// the connection is not released after a failure
				bSpLoaded = false;
				// The lock may have been swapped during the wait before the failure; it is re-read
				// so finally releases the current one.
				mWakeLock = ww.mLock;
				LockManager.acquireIfNotHeld(mWakeLock);
				CallLogger.logSyncEvent("PUSH","Push thread exception"  + ex.getMessage());
				CallLogger.Log("Push thread Exception " + ex.getMessage());
			}
			finally
			{
				sdf = new SimpleDateFormat();
				CallLogger.Log("Push thread stopping at " + sdf.format(new Date()));
				// The connection is released only when the provider loaded and no exception
				// reached the catch block.
				if (bSpLoaded)
				{
					bsp.releaseConnection();
					BaseServiceProvider.cleanupDatabases();
				}
				// Clears the static slot only if no newer thread has already taken it.
				clearLast();
				
				SYMTodayHomeActivity.liveUpdatePushStatus();
				
				BaseServiceProvider.cleanupDatabases();

				// after running for a while, restart the app process if it is idle.
				if ((getRunningTimeMinutes() > RESTART_RUNTIME_MINUTES) && (!MainApp.isAppLocked()))
				{
					long now = Calendar.getInstance().getTimeInMillis();
					long LastOpen = BaseActivity.LastOpenTime;
					
					long idleTime = now - LastOpen;
						
					boolean bCanKill = false;
					// Killing is considered only when no StartupReceiver thread is running and the
					// UI was either never opened (LastOpenTime 0) or last opened more than
					// 1,200,000 ms ago; e.g. opened 25 minutes earlier gives idleTime 1,500,000,
					// which qualifies.
					if ((!StartupReceiver.isThreadRunning()) && (!((BaseActivity.LastOpenTime != 0) && (idleTime <= IDE_TIME_BEFORE_KILL))))
					{
						bCanKill = true;
						
						try
						{
					
							CallLogger.Log("Idle time : " + idleTime + ", waiting for widgets to settle");
							
							// Waits 3 seconds, then up to 5 seconds for content-provider queries,
							// before deciding; an interruption here is ignored.
							Thread.sleep(WAIT_TIME_FOR_SETTLE_SEC * 1000); // 3 sec.
							
							CallLogger.Log("Waiting for ECP queries to settle");
							ExternalContentProvider.waitForQuery(1000, 1000 * 5); // upto 5 sec.
						}catch(Exception ex) {}
					}
					
		            
					
					BlobDBHelper.cleanupUnusedBLOBS(false);
					
					// tryLockSync(60) must succeed under the refresh lock. If the kill conditions
					// then fail, the sync lock is unlocked again; on the kill path the process
					// ends while holding it.
					synchronized (StartupReceiver.getRefreshLock())
	            	{
		            	if (ActiveSyncServiceProvider.tryLockSync(60))
		            	{
			            	BaseServiceProvider.cleanupDatabases();
			            
			            	// The conditions are checked again after the wait. Comparing LastOpen
			            	// with the current LastOpenTime catches the UI opening during the
			            	// settle time, and canKill honours outstanding kill locks.
			            	if ((!BaseServiceProvider.hasOtherDBThreads()) && (!StartupReceiver.isThreadRunning()) &&
			            			(bCanKill) && (LastOpen == BaseActivity.LastOpenTime)
			            			&& (!MainApp.isAppLocked()) && canKill())
			            	{
			            		synchronized(DBBase.mLock)
			            		{
			            			
			            			BaseServiceProvider.cleanupDatabases();

			            			BaseServiceProvider.clearDatabaseSettings();
			            			
		            				CallLogger.Log("Killing self, since the app seems to be closed/idle - back in 20");
		            				// Alarms are armed before the process ends: the service
		            				// restarts in 20 seconds, and a token broadcast is sent in 5
		            				// seconds when a security token exists.
		            				PushThread.clearAlarm(mContext);
									PushThread.setAlarm(mContext, TIMEOUT_RECOVERY_SECONDS * 1000, true);
									setTokenAlarm(mContext, 5*1000);
				            		
		            				try
			            			{
			            				
									CallLogger.logSyncEvent("PUSH","Push thread restarting app");
									
									// Saves the current push timeout so the next push thread
									// restores it on its first wait.
									GlobalPreferenceManager.setLongPreference("LAST_PUSH_TIMEOUT", bsp.getCurrentPushTimeoutDelay());
									
									if (StoopidHelpers.isSony())
									{
										CallLogger.Log(true, "Optimizing memory allocation, in push thread 1.");
										android.os.Process.killProcess(android.os.Process.myPid());
									}else
									{
										CallLogger.Log(true, "Optimizing memory allocation, in push thread 2.");
										android.os.Process.killProcess(android.os.Process.myPid());
									}
									return;
			            			}catch(Exception ex)
			            			{
			            				CallLogger.Log(true, "Optimizing memory allocation, in push thread 3.");
			            				android.os.Process.killProcess(android.os.Process.myPid());
			            			}
			            			
				            			
			            		}
				            	
			            	}else
			            	{
			            		CallLogger.logSyncEvent("PUSH","Restart aborted, not restartable");
			            		ActiveSyncServiceProvider.UnlockSync();
			            	}
		            	}else
		            	{
		            		CallLogger.logSyncEvent("PUSH","Restart aborted, cannot get sync lock");
		            	}
	            	}
				}
				
				// Reached whenever the process was not killed. The thread is marked interruptible
				// and handed to the service's shutDownIfActive.
				bIsRunning = false;
				CallLogger.logSyncEvent("PUSH","Push thread exit");
				
				bCanInterrupt.Value  = true;
				mService.shutDownIfActive(this);
				// Releases whichever lock is current, including one swapped in during the wait.
				LockManager.release(mWakeLock);
			}
	
	}

	
	/**
	 * Non peak handling.
	 */
	public static void nonPeakhandling(Context ctx, BaseServiceProvider bsp)
	{
		// The non-peak status is always shown. With polling enabled, it is replaced by the polling
		// message, the next poll is queued and the push restart alarm is cancelled.
		StatusBarUpdater.setStatus(ctx.getString(R.string.non_peak_time), ctx.getString(R.string.push_turned_off_temporarily));

		if (bsp.mAccountParams.getEnablePollAtNonPeak())
		{
			StatusBarUpdater.setStatus(ctx.getString(R.string.non_peak_time), ctx.getString(R.string.switching_to_off_peak_polling));
			
			StartupReceiver.enqueueNextPolling();
        	clearAlarm(ctx);
			CallLogger.logSyncEvent("PUSH","Push skipped, non peak time, but switching to polling");
		}else
		{
			CallLogger.logSyncEvent("PUSH","Push skipped, non peak time.");
		}
	}
	
	
	
	/**
	 * Clear last.
	 */
	private void clearLast()
	{
		// Clears the slot only if it still points at this thread, so a newer registered thread is
		// not cleared.
		synchronized (mSync) {
			if (mPreviousPush == this)
				mPreviousPush = null;
		}
	}
	
	/**
	 * Clear and set last thread.
	 */
	private void clearAndSetLastThread()
	{
		synchronized (mSync) {
			try
			{
				// An earlier thread is flagged to stop and is interrupted only if it marked itself
				// interruptible; otherwise it stops at its next flag check.
				if ((mPreviousPush != null) && (mPreviousPush.getId() != this.getId()) )
				{
					mPreviousPush.bFlagStop.Value = true;
					if (mPreviousPush.bCanInterrupt.Value)
						mPreviousPush.interrupt();
					
					CallLogger.logSyncEvent("PUSH","Push thread breaking thread : " + mPreviousPush.getId());
				}
			}catch(Exception ex) {}
			
			mPreviousPush = this;
			
			// Resets this thread's own flag, so a stopPush that came before run() registered the
			// thread is discarded.
			bFlagStop.Value  = false;
		}
	}
	

	
	/**
	 * Check connectivity.
	 *
	 * @return true, if successful
	 */
	private boolean checkConnectivity()
	{
		boolean result = true;
		// check connectivity..
		if (!BaseServiceProvider.isConnected(mContext)) 
		{
			CallLogger.Log("No connection: push thread will be back again in " + ATTEMPT_RETRY_MINUTES  + " minutes");
			setAlarm(mContext, ATTEMPT_RETRY_MINUTES * 60 * 1000, true);
			result = false;
		}
		return result;
	}
	
	
	/**
	 * Check and validate time stamps.
	 *
	 * @param LastAttempts the last attempts
	 * @param bwMaxCountExceeded the bw max count exceeded
	 * @param nTimeouts the number of timeouts so far
	 * @return true, if successful
	 */
	private boolean CheckAndValidateTimeStamps(ArrayList<Date> LastAttempts, BoolWrapper bwMaxCountExceeded, int nTimeouts)	
	{
		boolean result = true;
		
		// check the last 5 attempts; if they came too fast, 
		// back off for 15 minutes
		
		if (LastAttempts.size() < ATTEMPT_CHECK_COUNT)	// by default last 5
		{
			// Fill phase: the first five calls record the current time and return true without
			// checking anything.
			LastAttempts.add(new Date());
			
		}else
		{
			// On the sixth call, the oldest time is compared with now; e.g. triggers at 0, 10, 20,
			// 30 and 40 s followed by one at 60 s gives 60 s, which is not above 90, so the result
			// is false.
			long firstAttempt = LastAttempts.get(0).getTime();
			Date now = new Date();
			long nowmillis = now.getTime();
			
			// Cleared in both outcomes, and the current trigger is not recorded, so the next batch
			// starts empty.
			LastAttempts.clear();
			
			long checkLimitSeconds = ATTEMPT_CHECK_SECS;
			// When exactly five timeouts have occurred, the window doubles to 180 seconds.
			if (nTimeouts == ATTEMPT_CHECK_COUNT)
			{
				checkLimitSeconds = ATTEMPT_CHECK_SECS * 2;
			}
			
			// A batch spread over more than the window, e.g. a sixth call at 200 s, returns true
			// but sets bwMaxCountExceeded, which makes run() restart itself in 20 seconds.
			if ((nowmillis - firstAttempt) > (checkLimitSeconds * 1000))
			{
				
				bwMaxCountExceeded.Value = true;
				result = true;
			}
			else
			{
				CallLogger.Log("Push thread will be back again in " + ATTEMPT_RETRY_MINUTES + " minutes");
				// The 15-minute force-start alarm is set here; callers may replace it with their
				// own alarm.
				setAlarm(mContext, ATTEMPT_RETRY_MINUTES * 60 * 1000, true);
				result = false;
			}
		}
		
		return result;
	}
	
	/**
	 * Sets the alarm.
	 *
	 * @param ctx the ctx
	 * @param delay the delay
	 */
	public static void setAlarm(Context ctx, long delay, boolean bForceStart)
	{
		// Request code 0 and an intent to ActiveSyncListenerSvc. Intent extras do not affect
		// PendingIntent matching, so each call replaces the same alarm, and clearAlarm cancels it.
		if (ctx != null)
		{
			AlarmManager alm = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			
			if (alm != null)
			{
				Intent Service = new Intent(ctx, ActiveSyncListenerSvc.class);	// we recycle this service
				Service.putExtra("windroid.extra.FORCE_RESTART", bForceStart);
					
				PendingIntent alarmIntent = PendingIntent.getService(ctx, 0, Service, 0);
				
				// delay is in milliseconds from the current wall-clock time, and RTC_WAKEUP wakes
				// the device when the alarm fires.
				alm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, alarmIntent);
			}
		}	
	}
	
	/**
	 * Sets the token alarm.
	 *
	 * @param ctx the ctx
	 * @param delay the delay
	 */
	private void setTokenAlarm(Context ctx, int delay)
	{
		if (ctx != null)
		{
			AlarmManager alm = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			
			if (alm != null)
			{
				byte[] bToken = PINManager.getSecurityToken();
				// Armed only when PINManager returns a non-empty token; the broadcast uses request
				// code 1, so it does not replace the service alarm.
				if ((bToken != null) && (bToken.length > 0))
				{
					Intent Service = new Intent(ctx, TokenHandler.class);
					
					Service.putExtra("windroid.extra.CONTINUATION_PROFILE", DBProfile.getCurrentProfileID());
					Service.putExtra("windroid.extra.CONTINUATION_KEY", PINManager.getSecurityToken());
									
					CallLogger.Log("Setting continuation key alarm");
					
					PendingIntent alarmIntent = PendingIntent.getBroadcast(ctx, 1, Service, 0);
					
					alm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, alarmIntent);
				}else
				{
					CallLogger.Log("No continuation token needed for this account");
				}
				
			}
		}	
	
	}
	
	
	/**
	 * Clear alarm.
	 *
	 * @param ctx the ctx
	 */
	public static void clearAlarm(Context ctx)
	{
		if (ctx != null)
		{
			AlarmManager alm = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			
			if (alm != null)
			{
				// Builds an intent that matches setAlarm's (extras are ignored), so cancel removes
				// that alarm whatever force-start value it carried.
				PendingIntent alarmIntent = PendingIntent.getService(ctx, 0, new Intent(ctx, ActiveSyncListenerSvc.class), 0);
				alm.cancel(alarmIntent);
			}
		}	
	}


	/**
	 * Contains folder.
	 *
	 * @param flds the flds
	 * @param fldin the fldin
	 * @return true, if successful
	 */
	public static boolean containsFolder(ArrayList<Folder> flds, Folder fldin)
	{
		// Compares _id fields with ==. A null list gives false, and a null fldin throws once the
		// list has entries.
		if (flds != null)
		{
			for (int i = 0; i < flds.size(); i++)
			{
				if (fldin._id == flds.get(i)._id) return true;
			}
		}else
			return false;
		
		return false;
	}


	/**
	 * Checks if is waiting.
	 *
	 * @return true, if is waiting
	 */
	public static boolean isWaiting() 
	{

		// Reads the static registered thread, not this instance; true only while that thread's
		// current connection holds a request object.
		return ((mPreviousPush != null) && (mPreviousPush.mCurrentConnection != null) &&
				(mPreviousPush.mCurrentConnection.mRequest != null));
	}

}
