/*
 * Stores collector options in the private "ncw_collector" SharedPreferences file and coordinates
 * with other packages through two system-settings entries: a running flag and a smrsd marker of
 * the form package:source or package:time. Writes to those entries happen only when WRITE_SETTINGS
 * is granted and are otherwise skipped without error. checkSmrsdRunning compares the marker's time
 * with CollectorLoader's sequence number to decide whether this package may proceed.
 * resetIfStopped clears both entries once the collector held by CollectorHolder is disabled.
 */
package com.lanretro.collector.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.lanretro.loader.CollectorLoader;
import com.lanretro.starmobile.ncw_if.CollectorInterface;

public class NcwSettings {

	public static int defaultInterval = 60;
	public static int dailyLimit = 24 * 60;

	public static long getLong2(Context context, String key, long defVal) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getLong(key, defVal);
	}

	public static String getString2(Context context, String key, String defVal) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getString(key, defVal);
	}

	public static void clearRunningFlag(Context context) {
		if (context.checkCallingOrSelfPermission("android.permission.WRITE_SETTINGS") == PackageManager.PERMISSION_GRANTED) {
			Settings.System.putString(context.getContentResolver(), "com.lanretro.smrs.ncw.running", "");
		}
	}

	/**
	 * Integers are widened and stored as longs, so they must be read back with getLong2; any other
	 * type, including null, throws before anything is committed.
	 */
	public static void putValue(Context context, String key, Object value) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor edit = prefs.edit();

		if (value instanceof Boolean) {
			Boolean b = (Boolean) value;
			edit.putBoolean(key, b.booleanValue());
		}
		else if (value instanceof Long) {
			Long l = (Long) value;
			edit.putLong(key, l.longValue());
		}
		else if (value instanceof Integer) {
			Integer l = (Integer) value;
			edit.putLong(key, l.intValue());
		}
		else if (value instanceof String) {
			edit.putString(key, (String) value);
		}
		else {
			throw new IllegalArgumentException("Unsupported argument type:" + value);
		}

		// commit writes synchronously, so the value is on disk when this returns.
		edit.commit();
	}

	public static boolean setRunning(Context context, String source) {
		if (context.checkCallingOrSelfPermission("android.permission.WRITE_SETTINGS") == PackageManager.PERMISSION_GRANTED) {
			Settings.System.putString(context.getContentResolver(), "com.lanretro.ncw.smrsd.running", context.getPackageName() + ":" + source);

			return true;
		}
		else {
			return false;
		}
	}

	public static boolean getBoolean2(Context context, String key, boolean defVal) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getBoolean(key, defVal);
	}

	public static boolean isRunningAs(String packageName, Context context) {
		String value = getRunning(context);
		if (value == null) {
			return false;
		}

		return value.startsWith(packageName + ":");
	}

	public static String getRunning(Context context) {
		String value = Settings.System.getString(context.getContentResolver(), "com.lanretro.smrs.ncw.running");
		// An empty string, as written by clearRunningFlag, is reported as null, the same as an
		// absent entry.
		return "".equals(value) ? null : value;
	}

	public static long getLastTime(Context context) {
		return CollectorLoader.getSequenceNumber(context);
	}

	public static void clearSmrsdRunning(Context context) {
		if (context.checkCallingOrSelfPermission("android.permission.WRITE_SETTINGS") == PackageManager.PERMISSION_GRANTED) {
			Settings.System.putString(context.getContentResolver(), "com.lanretro.ncw.smrsd.running", "");
		}
	}

	public static String getSmrsdRunning(Context context) {
		String v = Settings.System.getString(context.getContentResolver(), "com.lanretro.ncw.smrsd.running");
		return "".equals(v) ? null : v;
	}

	public static boolean checkSmrsdRunning(Context context) {
		// check whether the other collector is alive

		String v = getSmrsdRunning(context);
		// A missing or cleared marker becomes "0:0", which names package "0"; unless such a
		// package is installed, the check below returns true.
		if (v == null || v.equals("")) {
			v = "0:0";
		}

		String[] parts = v.split(":");
		if (parts.length < 2) {
			return true;
		}
		String last = parts[0];
		// The second field is parsed as a decimal int; e.g. "com.example.app:7" gives last
		// "com.example.app" and lastTime 7.
		int lastTime = Integer.valueOf(parts[1]);

		// it is running by itself
		boolean runningByMyself = last.equals(context.getPackageName());

		// judge by time
		PackageManager pm = context.getPackageManager();
		boolean packageExist = true;
		PackageInfo lastPackage = null;
		try {
			lastPackage = pm.getPackageInfo(last, 0);
		}
		catch (PackageManager.NameNotFoundException e) {
			lastPackage = null;
		}

		packageExist = (lastPackage != null);

		// the last package is not installed, return true
		if (!packageExist) {
			return true;
		}

		// It is running by itself, so respect myself
		if (runningByMyself) {
			return true;
		}

		// Another installed package holds the marker, so this package proceeds only if its
		// sequence number is strictly greater: with lastTime 7, sequence 8 returns true while 7 or
		// 6 returns false.
		if (NcwSettings.getLastTime(context) >= lastTime) {
			if (runningByMyself || NcwSettings.getLastTime(context) != lastTime) {
				return true;
			}
			else {
				return false;
			}

		}
		else {
			return false;
		}
	}

	public static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("ncw_collector", Context.MODE_PRIVATE);
	}

	public static void resetIfStopped(Context context) {
		CollectorInterface collector = CollectorHolder.getCollector();
		if (collector == null) {
			return;
		}

		// An enabled collector keeps its markers; only a disabled one clears them below.
		if (collector.isEnable(context)) {
			return;
		}

		String v = getRunning(context);
		// Clears only when no running flag exists or this package owns it, so a flag set by
		// another package survives.
		if (v == null || isRunningAs(context.getPackageName(), context)) {
			// clear both running markers
			clearSmrsdRunning(context);
			clearRunningFlag(context);
		}
	}

	public static boolean isRecvBroadcastEnabled(Context context) {
		return getBoolean2(context, "OPTION_RECV_BRDCAST_INTENT", true);
	}

	public static long getBatteryDownUnits(Context context) {
		return getLong2(context, "battery_down_units", 10);
	}

}
