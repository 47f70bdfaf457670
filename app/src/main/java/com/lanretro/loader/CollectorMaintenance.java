package com.lanretro.loader;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanretro.collector.control.CollectorHolder;
import com.lanretro.collector.control.NcwSettings;
import com.lanretro.starmobile.ncw_if.CollectorInterface;

import java.io.File;

/**
 * maintenance tasks
 */
public class CollectorMaintenance {

    private static Context appContext = null;

    /**
     * clear existing collector jars.
     */
    public static void clearLoaderCache(Context context) {
        Log.i("Smrs", "Clearing cached folder...");
        // Only plain files directly in the loader dir are removed; subdirectories and their
        // contents are left in place.
        File loaderPath = new File(context.getDir("loader", Context.MODE_PRIVATE).getPath());
        File[] existingFiles = loaderPath.listFiles();
        if (existingFiles != null) {
            for (File file : existingFiles) {
                // A failed delete returns false rather than throwing, so the catch below only
                // covers unexpected runtime errors.
                if (file.isFile()) {
                    try {
                        Log.i("Smrs", "deleting file:" + file.getName());
                        file.delete();
                    } catch (Exception e) {
                        // just ignore
                        Log.i("Smrs", "Error when deleting file:" + file.getName());
                    }
                }
            }
        }
    }

    /**
     * for replaced and added packages, 1. clear the running flags if the package specified in the
     * intent is the current collector host and the collector is not enabled 2. reset the collector
     * instance if our own package was replaced
     */
    public static void onPackageChanged(Context context, Intent intent) {
        // Intents without an action are ignored, since the checks below compare the action string.
        if (intent == null || intent.getAction() == null)
            return;
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED) ||
                intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            String pkgName;
            String data = intent.getDataString();
            if (data == null)
                return;
            // The package name is taken after the first colon of the data URI, e.g.
            // "package:com.example" gives "com.example"; data without a colon is ignored.
            int q = data.indexOf(":");
            if (q >= 0)
                pkgName = data.substring(q+1);
            else
                return;
            Log.w("Smrs", "received replaced.");
            if (NcwSettings.isRunningAs(pkgName, context)) {
                Log.i("Smrs", "Current collector host app:'" + pkgName + "' removed! Set running NCW to null.");
                CollectorInterface collector = CollectorHolder.getCollector();
                // Running flags are cleared only when a collector is loaded and reports itself
                // disabled; with no collector loaded nothing is cleared.
                if (collector != null && !collector.isEnable(context)) {
                    NcwSettings.clearSmrsdRunning(context);
                    NcwSettings.clearRunningFlag(context);
                }
            }

            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
                // our own package was replaced: reset the collector instance.
                if (pkgName.equals(context.getPackageName())) {
                    Log.i("Smrs", "Current collector replaced.");
                    // Holding the CollectorHolder lock keeps other synchronized users from seeing
                    // the collector briefly disabled or null during the reset.
                    synchronized(CollectorHolder.class) {
                        // The enable setting is read before the reset so that a replaced package
                        // keeps the user's choice.
                        boolean enabled = CollectorHolder.isEnabled(context);
                        // 1. disable and clear the collector instance.
                        CollectorHolder.setEnabled(context, false);
                        CollectorHolder.setCollector(null, context);
                        // 2. restore the previous enable setting.
                        CollectorHolder.setEnabled(context, enabled);
                    }
                }
            }
        }
    }
}
