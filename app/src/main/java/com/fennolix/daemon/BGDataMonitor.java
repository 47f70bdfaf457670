/*
 * Handles the broadcast sent when the background data setting changes. It holds a wake lock and,
 * if the database exists, passes the change to NetStateChangeReceiver. The result decides whether
 * the lock is released at once or through LockManager.waitAndRelease.
 */
package com.fennolix.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.fennolix.libraries.data.DBHelpers;
import com.fennolix.nitroid.helpers.LockManager;

public class BGDataMonitor extends BroadcastReceiver {

	@Override
	public void onReceive(Context cont, Intent data) {

		PowerManager.WakeLock wl = null;
		// Starts as true, so an early return or an exception releases the lock at once.
		boolean bImmediateRelease = true;
		try {

			wl = LockManager.acquireWakeLock("BGDataChange");
	    	if (DBHelpers.checkDBExists() == false)
	    	{
	    		return;
	    	}			
			String action = data.getAction();

			if ("android.net.conn.BACKGROUND_DATA_SETTING_CHANGED".equals(action)) {

				bImmediateRelease = NetStateChangeReceiver.handleStateChange(false);
			} 

		} catch (Exception e1) {
		} finally {
			// Any failure while releasing is swallowed, so the receiver never throws from here.
			try {
				if (bImmediateRelease == true)
					wl.release();
				else
					LockManager.waitAndRelease(wl, 100, true);
			} catch (Exception e1) {

			}
		}

	}

}
