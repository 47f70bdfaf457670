package com.lanretro.mobile.rootdetective;

import android.content.Context;

/**
 * Callback run by the protection checks.
 */
public interface ThreatCallback {

    /**
     * Run specified checks
     * 
     * @param context the caller Context
     * @param checkMask the checks to run, as a bit mask
     */
    void runChecks(Context context, int checkMask);
}
