/*
 * This service lets an external MDM agent send commands and triggers this app's registration with
 * that agent. Its binder passes each sendCommand string to the registered MDMBase instance and
 * wraps the outcome in a ServiceResponse. When started with the register action from a package
 * that passes MDMBase.validatePackage, it binds to the agent's client service through
 * MIClientServiceConnection. The connection then registers once bound, or registers at once if a
 * binding already exists.
 */
package com.fennolix.mdm.mi;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.mi.service.aidl.IAgentService;
import com.mi.service.aidl.ServiceResponse;
import com.fennolix.mdm.MDMBase;
import com.fennolix.nitroid.Constants;
import com.fennolix.nitroid.helpers.CallLogger;

public class MIAgentService extends Service {


	/**
	 * Binder handed to every client in onBind; each remote sendCommand runs processCommand on a
	 * binder thread.
	 */
	private final IAgentService.Stub mBinder = new IAgentService.Stub() {
		public ServiceResponse sendCommand(String command)
				throws android.os.RemoteException { 
			return MIAgentService.processCommand(command);
		};
	};
	
	 MIClientServiceConnection mConnection=new MIClientServiceConnection();
	 
	@Override
	public IBinder onBind(Intent intent) {		
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		CallLogger.Log("MI Agent service started");
		String sPackage=(intent!=null)?intent.getStringExtra("windroid.MDM_SERVICE_PACKAGE"):null;
		// A start from a package failing validation returns early without registering. A null
		// intent skips both this check and the action check.
		if ((intent!=null) && !MDMBase.validatePackage(sPackage))
		{
			CallLogger.Log("MI Agent registration failed, mismatched signature! :"+sPackage);
			return super.onStartCommand(intent, flags, startId);
		}
		
		if ((intent!=null) && intent.getStringExtra("ACTION").equals(Constants.MDM_SERVICE_ACTION_REGISTER))
		{
			registerWithService(getApplicationContext());
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Register ourselves with the target MDM service
	 * @param appContext
	 *  the Application context
	 */
	public void registerWithService(Context appContext)
	{		
		CallLogger.Log("MI Agent registering with service");
		
		// Binding is asynchronous, so on first use registration happens later in the connection's
		// onServiceConnected; only an already-bound connection registers immediately.
		if (!mConnection.isConnected()){
			Intent clientServiceIntent = new Intent("com.garravel.android.aidl.MDMClientService");
			clientServiceIntent.setClassName("com.mobileiron", "com.garravel.android.aidl.MDMClientService");
			appContext.bindService(clientServiceIntent, mConnection, BIND_AUTO_CREATE);
		}else
		{
			mConnection.performRegistration();
		}
	}
	/**
	 * Response codes: 1 when no MDMBase instance exists, 2 when its processCommand returns false
	 * (the collected error text is appended), and 0 on success, echoing the command.
	 */
	protected static ServiceResponse processCommand(String command)
	{
		ServiceResponse rsp=null;
		try {
			MDMBase mdm=MDMBase.getInstance();
			if (mdm==null)
			{
				rsp=new ServiceResponse(1, "No MDM registered");
			}else
			{
				StringBuilder sbErrors=new StringBuilder();
				if (mdm.processCommand(command,sbErrors)==false)
				{
					rsp=new ServiceResponse(2, "Error processing command :"+sbErrors.toString());				
				}else
				{
					rsp=new ServiceResponse(0, "Got command :"+command);
				}
			}
		}catch (Exception e) {
		}
		return rsp;
	}
	
}
