package com.lanretro.starmobile.stapler.jarjar.b.a;

import android.os.SystemClock;

/**
 * Measures the time since it was made.
 */
final class LoadTimer {
    /**
     * elapsedRealtime is monotonic and counts sleep, so changes to the wall clock do not skew it.
     */
    private final long start = SystemClock.elapsedRealtime();

    long elapsedMillis() {
        // Returns the milliseconds since this timer was made.
        return SystemClock.elapsedRealtime() - start;
    }
}
