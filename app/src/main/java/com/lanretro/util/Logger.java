package com.lanretro.util;

import android.util.Log;

/**
 * The SDK's log front: short and long names for the android.util.Log levels.
 */
public final class Logger {
    private Logger() {
    }

    public static void d(String tag, String msg) {
        // String.valueOf logs a null msg as the text null, and every method here does the same.
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * The long names forward to the short ones, so both write at the same Log level.
     */
    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    /**
     * Same as the three-argument error: it logs at error level with the stack trace.
     */
    public static void log(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
