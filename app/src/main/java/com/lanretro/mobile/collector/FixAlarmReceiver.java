package com.lanretro.mobile.collector;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.lanretro.collector.control.CollectorHolder;
import com.lanretro.collector.control.NcwSettings;

/**
 * Wakes the collector every NcwSettings.defaultInterval minutes and hands each broadcast it gets
 * (its alarm, package changes, the smrsd control action) to CollectorHolder.
 */
public class FixAlarmReceiver extends BroadcastReceiver {

    public static void setAlarms(Context context) {
        Intent intent = new Intent(context, FixAlarmReceiver.class);
        intent.setAction("com.lanretro.ncw.smrsd.control");
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        long interval = NcwSettings.defaultInterval * 60 * 1000L;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, interval, operation);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        new CollectorHolder().handleIntent(context, intent);
    }
}
