/*
 * Releases Android wake locks after a delay on a separate thread, and creates partial wake locks
 * for callers. waitAndRelease wraps the lock, delay and release mode in an instance and starts a
 * new thread on it. The thread's run sleeps, then calls release or releaseAll and logs any error.
 * acquireWakeLock builds a non-reference-counted lock from the app's PowerManager and acquires it
 * before returning it.
 */
package com.fennolix.nitroid.helpers;

import android.content.Context;
import android.os.PowerManager;

import com.fennolix.nitroid.MainApp;

public class LockManager implements Runnable {
    public static final long DEFAULT_RELEASE_TIME = 100L;

    protected PowerManager.WakeLock mLock = null;
    protected long mTimeout = DEFAULT_RELEASE_TIME;
    /**
     * When true, run releases repeatedly until isHeld reports false rather than once.
     */
    protected boolean bReleaseAll = false;

    public LockManager(PowerManager.WakeLock lock, long nMillis, boolean bAll) {
        mTimeout = nMillis;
        mLock = lock;
        bReleaseAll = bAll;
    }

    public static void waitAndRelease(PowerManager.WakeLock lock) {
        waitAndRelease(lock, DEFAULT_RELEASE_TIME, false);
    }

    /**
     * A null lock starts no thread; otherwise each call starts its own thread, so the caller
     * returns at once.
     */
    public static void waitAndRelease(PowerManager.WakeLock lock, long nMillis, boolean bReleaseAll) {
        if (lock != null) {
            LockManager lr = new LockManager(lock, nMillis, bReleaseAll);
            Thread relThread = new Thread(lr);
            relThread.start();
        }
    }

    public static PowerManager.WakeLock acquireWakeLock(String Tag) {
        PowerManager pm = (PowerManager) MainApp.Instance.getSystemService(Context.POWER_SERVICE);
        // The tag gets the calling thread's id appended, e.g. "Sync" on thread 42 gives "Sync:42".
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, Tag + ":" + Thread.currentThread().getId());
        // With reference counting off, a single release drops the lock however many times acquire
        // was called.
        wl.setReferenceCounted(false);
        wl.acquire();
        return wl;
    }

    @Override
    public void run() {
        try {
            // An interrupt only ends the sleep early; the finally block still releases the lock.
            Thread.sleep(mTimeout);
        } catch (Exception ex) {
        } finally {
            try {
                if (bReleaseAll)
                    releaseAll(mLock);
                else
                    release(mLock);
            }
            catch (Throwable thx) {
                CallLogger.Log("Exception releasing lock : " + thx.getMessage());
            }
        }
    }

    public static void releaseAll(PowerManager.WakeLock wl) {
        try {
            while (wl != null && wl.isHeld())
                wl.release();
        }
        catch (Throwable thx) {
            CallLogger.Log("Exception releasing lock : " + thx.getMessage());
        }
    }

    public static void release(PowerManager.WakeLock wl) {
        try {
            if (wl != null && wl.isHeld())
                wl.release();
        }
        catch (Throwable thx) {
            CallLogger.Log("Exception releasing lock : " + thx.getMessage());
        }
    }


    /**
     * wl must not be null.
     */
    public static void acquireIfNotHeld(PowerManager.WakeLock wl) {
        if (!wl.isHeld())
            wl.acquire();
    }
}
