// Stand-in for the closed data collector (collector.jar, entry point
// com.lanretro.smrs.collector.CollectorEntryPoint.getEngineFactory), which loader2.CollectorLoader
// finds through its class loader. It collects nothing: it keeps its on/off state in its own
// preferences and reports ANDROID_ID as the device id.
package com.lanretro.smrs.collector;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.lanretro.starmobile.ncw_if.CollectorArgument;
import com.lanretro.starmobile.ncw_if.CollectorFactory;
import com.lanretro.starmobile.ncw_if.CollectorInterface;

import java.io.InputStream;

public final class CollectorEntryPoint {
    private CollectorEntryPoint() {
    }

    public static CollectorFactory getEngineFactory(Context context) {
        return new CollectorFactory() {
            public CollectorInterface createInstance() {
                return new Collector();
            }
        };
    }

    static class Collector implements CollectorInterface {
        public boolean isEnable(Context context) {
            return context.getSharedPreferences("standin_collector", Context.MODE_PRIVATE).getBoolean("enabled", false);
        }

        public void setEnable(Context context, boolean value) {
            context.getSharedPreferences("standin_collector", Context.MODE_PRIVATE).edit().putBoolean("enabled", value).commit();
        }

        public boolean isStopAfterDisabled(Context context) {
            return true;
        }

        public boolean getRealState(Context context) {
            return isEnable(context);
        }

        public String getDeviceId(Context context) {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        public CollectorArgument getCollectorArgument(Context context) {
            CollectorArgument arg = new CollectorArgument();
            arg.collectDuration = Integer.MAX_VALUE;
            arg.uploadDuration = Integer.MAX_VALUE;
            return arg;
        }

        public void handleIntent(Context context, Intent intent) {
        }

        public boolean onSettingsUpdate(Context context, InputStream settings) {
            return true;
        }
    }
}
