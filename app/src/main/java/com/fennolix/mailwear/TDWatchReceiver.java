/*
 * Forwards each received broadcast, keeping its action and extras, to TDWatchExtensionService by
 * retargeting the same intent and starting it as a service; any failure is swallowed.
 */
package com.fennolix.mailwear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TDWatchReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Forward the broadcast to the watch extension service
		try {
			intent.setClass(context, TDWatchExtensionService.class);
			context.startService(intent);
		} catch (Exception e) {
		}
	}
}
