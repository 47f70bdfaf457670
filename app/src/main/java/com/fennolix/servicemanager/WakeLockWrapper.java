/*
 * Mutable holder for a PowerManager wake lock that callers can share or replace.
 */
package com.fennolix.servicemanager;

import android.os.PowerManager;

public class WakeLockWrapper {
	public PowerManager.WakeLock mLock = null;
	
	public WakeLockWrapper(PowerManager.WakeLock w){
		mLock = w;
	}
}
