/*
 * Runs one background refresh cycle whenever the service is created, started or bound. Each cycle
 * holds a partial wake lock and works only if the database exists. It then schedules the next
 * polling through StartupReceiver and loads peak settings and the "Exchange Mail" security config.
 * A timed launch outside peak hours with non-peak polling disabled only records a refresh time and
 * sets a status message. Otherwise it starts StartupReceiver's refreshing thread with flags read
 * from the intent extras, and also starts push during peak time. startRefreshing is the static
 * entry point that packs those flags into the start intent.
 */
package com.fennolix.daemon;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.os.PowerManager;

import com.fennolix.data.appobjects.PeakSettings;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.DBHelpers;
import com.fennolix.nitroid.StatusBarUpdater;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.Calendar;
import java.util.Date;

public class ExchangeListenerSvc extends Service
{
	/**
	 * Shared across instances: set by onCreate and cleared in restart's finally block, so it is
	 * false again once onCreate's restart(null) returns.
	 */
	protected static boolean bCreated = false;

	@Override
	public IBinder onBind(Intent intent)
	{
		StoopidHelpers.emergencyLog("POLL OnBind");
		// Binding also triggers a refresh, but returning null means no client ever gets an
		// interface.
		performThreadStart(intent);
		return null;
	}

	@Override
	public void onStart(Intent intent, int startid)
	{
		super.onStart(intent, startid);
		CallLogger.Log("POLL OnStart, restarting !");
		// The skip branch runs only if the flag is still true on entry; after a normal onCreate
		// the flag is already cleared, so restart runs with this start's intent.
		if(bCreated)
		{
			CallLogger.Log("POLL OnStart already Called, resetting!");
			bCreated = false;
		}
		else
			restart(intent);

	}


	private void restart(Intent intent)
	{
		PowerManager powMan = (PowerManager)
		getSystemService(Context.POWER_SERVICE);
		// PARTIAL_WAKE_LOCK keeps the CPU running while the cycle does its work; the finally block
		// releases it even when a step throws.
		PowerManager.WakeLock mWakeLock = powMan.newWakeLock(
				(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE),
				"Exchange Listener service");
		try
		{
			mWakeLock.acquire();
			// Without a database there is no account data to read, so the whole cycle is skipped
			// and only the finally block runs.
			if (DBHelpers.checkDBExists())
			{
				CallLogger.Log("POLL : Restarted!");

				StartupReceiver.setContext(this);
				StartupReceiver.enqueueNextPolling();


				PeakSettings.loadPeakInfoIfNotLoaded(this);      	

				SecurityConfig.getConfig(BaseServiceProvider.getDatabase(this, false), "Exchange Mail");
				BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(this, "Exchange Mail");
				// All four conditions must hold to skip polling: the intent is non-null, it is a
				// timed launch, it is not peak time, and non-peak polling is off for the account.
				if (intent != null
						&& intent.getBooleanExtra("windroid.extra.TIMED_LAUNCH", false)
						&& !PeakSettings.isPeakTimeNow() &&
						bsp.mAccountParams.getEnablePollAtNonPeak() == false)
				{
					StatusBarUpdater.setStatus(getString(R.string.non_peak_time),getString(R.string.refreshes_turned_off_temporarily));
					CallLogger.Log("Non Peak, but Updating last update time");
					// Stamping the current time and persisting it via updateSyncParameters records
					// the skipped slot as a refresh.
					bsp.mAccountParams.LastRefreshTime = new Date(Calendar.getInstance().getTimeInMillis());
					bsp.updateSyncParameters(bsp.mAccountParams, bsp.mAccountParams.AccountID);
				}
				else
				{
					//Kick off the polling now
					performThreadStart(intent);
					//Also the Push, if it is peak time
					if(PeakSettings.isPeakTimeNow())
						ActiveSyncListenerSvc.startPush(this, false) ;
				}
			}
		}
		catch(Throwable e){}
		finally
		{
			CallLogger.Log("POLL : out of Restart!");
			bCreated = false;
			if (mWakeLock != null)
				mWakeLock.release();
		}
	}


	@Override
	public void onCreate()
	{
		super.onCreate(); 
		bCreated = true;
		CallLogger.Log("POLL onCreate, restarting and setting flag !");
		restart(null);
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();
		CallLogger.Log(true, "POLL OnDestroy");
	}

	public static void startRefreshing(Context c, StatusBarUpdater sb, boolean bPoll, boolean bRefreshContacts, boolean bRefreshCalendar)
	{
		// Stored statically because the service is started by intent; performThreadStart later
		// reads it back from StartupReceiver.
		StartupReceiver.mUIUpdater = sb;

		Intent i = new Intent(c, ExchangeListenerSvc.class);
		i.putExtra("windroid.THREAD_POLL", bPoll);
		i.putExtra("windroid.THREAD_REFRESH_CALENDAR", bRefreshCalendar);
		i.putExtra("windroid.THREAD_REFRESH_CONTACTS", bRefreshContacts);
		c.startService(i);
	}	

	protected void performThreadStart(Intent data)
	{
		boolean bPoll = false;
		boolean bcalendar = false;
		boolean bcontacts = false;
		if (data != null)
		{
			bPoll = data.getBooleanExtra("windroid.THREAD_POLL",false);
			bcalendar = data.getBooleanExtra("windroid.THREAD_REFRESH_CALENDAR",false);
			bcontacts = data.getBooleanExtra("windroid.THREAD_REFRESH_CONTACTS",false);
			// Example: a timed launch with no THREAD_POLL extra and background data allowed gives
			// bPoll=true, calendar=false and contacts=false.
			if (data.getBooleanExtra("windroid.extra.TIMED_LAUNCH", false) && BaseServiceProvider.checkBackgroundData())
			{
				bPoll = true;
			}
		}
		StartupReceiver.startRefreshingThread(this, StartupReceiver.mUIUpdater, bPoll,bcalendar,bcontacts);
	}

	/*
	 * Opens the database through DBHelpers, creating it if it is absent.
	 */
	@Override
	public SQLiteDatabase openOrCreateDatabase(String path, int mode,  SQLiteDatabase.CursorFactory factory)
	{
		return DBHelpers.openDBCreateIfAbsent(this,path, mode, factory);
	}
}
