/*
 * Holds one process-wide collector, loaded lazily through CollectorLoader the first time any
 * accessor runs with a usable context. Each public accessor first calls ensureInitialized and
 * returns a neutral value (false, null or an empty string) when loading fails; otherwise it
 * forwards to the collector. Enable-state reads and writes also run NcwSettings.resetIfStopped,
 * which clears the shared running markers once the collector is disabled.
 */
package com.lanretro.collector.control;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanretro.loader.CollectorLoader;
import com.lanretro.loader.CollectorMaintenance;
import com.lanretro.loader.SmrsManager;
import com.lanretro.starmobile.ncw_if.CollectorArgument;
import com.lanretro.starmobile.ncw_if.CollectorInterface;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public final class CollectorHolder {
	/**
	 * Serializes handleIntent, so concurrent calls run the three intent handlers one call at a
	 * time.
	 */
	private static ReentrantLock lock = new ReentrantLock();
	private static int unlimitedDuration = Integer.MAX_VALUE;
	private static CollectorInterface collector = null;

	public static CollectorInterface getCollector() {
		return collector;
	}

	public static boolean isStopAfterDisabled(Context context) {
		if (!ensureInitialized(context))
			return false;

		return collector.isStopAfterDisabled(context);
	}

	public static boolean isEnabled(Context context) {
		if (!ensureInitialized(context))
			return false;

		NcwSettings.resetIfStopped(context);
		return collector.isEnable(context);
	}

	public static void setEnabled(Context context, boolean value) {
		if (!ensureInitialized(context))
			return;

		// The new state is stored before resetIfStopped runs, so disabling here lets it clear the
		// running markers in the same call.
		collector.setEnable(context, value);

		NcwSettings.resetIfStopped(context);

		if(!value && collector.isStopAfterDisabled(context)){
			SmrsManager.killDaemon(context);
		}
	}

	public static void setCollector(CollectorInterface value, Context context) {
		collector = value;
	}

	public static boolean isRealState(Context context) {
		if (!ensureInitialized(context))
			return false;

		return collector.getRealState(context);
	}

	public static CollectorArgument getCollectorArgument(Context context) {
		if (!ensureInitialized(context)) {
			return null;
		}
		else if (collector == null) {
			CollectorArgument arg = new CollectorArgument();
			arg.collectDuration = unlimitedDuration;
			arg.uploadDuration = unlimitedDuration;
			arg.debug = false;
			arg.max_rec = 0;
			return arg;
		}
		else {
			return collector.getCollectorArgument(context);
		}

	}

	public static String getDeviceId(Context context) {
		if (!ensureInitialized(context))
			return "";

		return collector.getDeviceId(context);
	}

	private static boolean initialize(Context context) {
		if ((context == null) || !CollectorLoader.loadCollectors(context, (List) null)) {
			return false;
		}

		collector = CollectorLoader.getCollector();
		return true;
	}

	/**
	 * Synchronized on the class so concurrent first calls cannot both run the loader; once
	 * collector is set, later calls return true without reloading. A failed load leaves collector
	 * null, so the next call retries.
	 */
	private static synchronized boolean ensureInitialized(Context context) {
		if (collector == null) {
			if (initialize(context)) {
				Log.e("Smrs", "Inner part of Collector initialized successfully.");
			}
			else {
				Log.d("Smrs", "Inner part of Collector not initialized.");
				return false;
			}
		}
		return true;
	}

	public void handleIntent(Context context, Intent intent){
		if (!ensureInitialized(context))
			return;

		lock.lock();
		try{
			collector.handleIntent(context, intent);
			SmrsManager.handleIntent(context, intent);
			CollectorMaintenance.onPackageChanged(context, intent);
		}finally{
			lock.unlock();
		}
	}


}
