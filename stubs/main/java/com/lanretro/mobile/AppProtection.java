// Stand-in for the closed native AppProtection library (AppProtection / AppProtection_64) that
// Detective loads; it backs the native methods of Detective and Utility. Plain Java checks: su
// binary (root), debugger attached, emulator build, developer options. Hidden root is not
// detected. Like the library, exec returns the flags last set with the detection bits in reversed
// positions.
package com.lanretro.mobile;

import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.util.Log;

import java.io.File;

final class AppProtection {
    private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk" };

    private static String loadedFrom = null;
    private static int flags = 0;
    private static Object attachCallback = null;

    private AppProtection() {
    }

    /** System.load of the extracted library. */
    static void load(String path) {
        // Only records the path; unlike System.load, a missing or unloadable file throws no
        // UnsatisfiedLinkError here.
        loadedFrom = path;
    }

    static void setFlags(int value) {
        flags = value;
    }

    static int registerAttachCallback(Object callback, int flag) {
        attachCallback = callback;
        return 0;
    }

    static int exec(Context context) {
        int detected = 0;
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                detected |= Detective.CODE_SECURITY_ROOT;
            }
        }
        if (Debug.isDebuggerConnected()) {
            detected |= Detective.CODE_SECURITY_DEBUG;
        }
        if (Build.FINGERPRINT.startsWith("generic") || "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE)) {
            detected |= Detective.CODE_SECURITY_EMULATOR;
        }
        if (Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0) {
            detected |= Detective.CODE_SECURITY_DEBUG_ALLOWED;
        }
        return flags | Integer.reverse(detected);
    }

    static void shutdown(String message) {
        Log.e("App-Protection", message);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
