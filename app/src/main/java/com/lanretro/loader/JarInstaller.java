package com.lanretro.loader;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * to install jar files.
 */
class JarInstaller implements CollectorInstaller {
    @Override
    public boolean install(Context context, String filePath) {
        File jarFile = new File(filePath);
        // A missing file fails here before any jar loading is tried.
        if (!jarFile.exists())
            return false;
        try {
            // Only a file named exactly collector.jar is loaded; any other jar name is logged and
            // still returns true.
            if (jarFile.getName().equals("collector.jar")) {
                CollectorLoader.collector = com.lanretro.loader2.CollectorLoader.loadCollector(
                        jarFile, context).createInstance();
                // A jar that loads but gives no instance counts as a failure.
                if (CollectorLoader.collector == null) {
                    return false;
                }
            } else {
                Log.e("Smrs", "unrecognized jar file:" + jarFile.getName());
            }
        } catch (Exception e) {
            Log.e("Smrs", "get exception when producing collector:" + e);
            return false;
        }
        return true;
    }
}
