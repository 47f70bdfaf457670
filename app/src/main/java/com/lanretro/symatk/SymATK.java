package com.lanretro.symatk;

import android.content.Context;
import android.os.Looper;

import com.lanretro.symatk.exception.NotInitializedException;

/**
 * The toolkit's process state: the application context and the stapler wrapper shared by every
 * Scanner. initialize(Context) must run first.
 */
public final class SymATK {
    private static Context context = null;
    private static StaplerWrapper wrapper = null;

    private SymATK() {
    }

    /**
     * Keeps the application context, makes the stapler wrapper and readies the live-update patcher.
     * While the stapler is initialized, later calls keep the current wrapper.
     */
    public static synchronized void initialize(Context ctx) {
        // A missing or uninitialized wrapper is replaced with a fresh one, so a failed start can
        // be retried.
        if (wrapper == null || !wrapper.isInitialized()) {
            context = ctx.getApplicationContext();
            wrapper = new StaplerWrapper(context);
            StaplerPatcher.getInstance().init(context, wrapper);
        }
    }

    static Context getContext() {
        if (context == null) {
            // Unlike this, getWrapper returns null when initialize has not run.
            throw new NotInitializedException();
        }
        return context;
    }

    static StaplerWrapper getWrapper() {
        return wrapper;
    }

    static void checkMainThread() {
        // myLooper is null on threads without a looper, and such threads also fail this check.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called on the main thread");
        }
    }
}
