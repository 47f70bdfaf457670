package com.fennolix.mdm.mi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennolix.nitroid.Constants;
import com.fennolix.nitroid.helpers.CallLogger;

/**
 * 
 * Receives the activation broadcast and starts the agent service with the register action,
 * passing on the MDM service class and package.
 *
 */
public class ActivateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent intent) {
		CallLogger.Log("Received Activation Broadcast, starting service :"+intent.getStringExtra("windroid.MDM_SERVICE_PACKAGE"));
		// The service class and package extras are copied through unchanged. The service checks
		// the package before it acts on the register action.
		Intent iStart=new Intent(ctx,MIAgentService.class);
		iStart.putExtra("ACTION", Constants.MDM_SERVICE_ACTION_REGISTER);
		iStart.putExtra("windroid.MDM_SERVICE_CLASS", intent.getStringExtra("windroid.MDM_SERVICE_CLASS"));
		iStart.putExtra("windroid.MDM_SERVICE_PACKAGE", intent.getStringExtra("windroid.MDM_SERVICE_PACKAGE"));
		ctx.startService(iStart);
	}
}
