// Stand-in for an MDM vendor's agent app on the device (the test client package
// com.fennolix.MDMTDClient that MDMTestClient detects): the IMDMClientService the app's
// MDMAgentService registers with, reports finished configurations to and asks for a configuration.
// It remembers registrations and completed configurations; it has a configuration to hand out
// only once one is given to it (setConfiguration), which it then sends as a Config command to the
// app's agent service it was registered with.
package com.fennolix.mdmtdclient;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.garravel.android.aidl.IMDMAgentService;
import com.garravel.android.aidl.IMDMClientService;
import com.garravel.android.aidl.RegisterRequest;
import com.garravel.android.aidl.ServiceResponse;

import java.util.ArrayList;
import java.util.List;

public class MDMTDClientService extends Service
{
	public static final List<RegisterRequest> mRegistrations = new ArrayList<RegisterRequest>();
	public static final List<String> mCompletedConfigs = new ArrayList<String>();
	private static String mConfigurationXml = null;

	public static void setConfiguration(String commandXml)
	{
		mConfigurationXml = commandXml;
	}

	private final IMDMClientService.Stub mBinder = new IMDMClientService.Stub()
	{
		@Override
		public ServiceResponse doRegister(RegisterRequest req)
		{
			synchronized (mRegistrations)
			{
				mRegistrations.add(req);
			}
			return new ServiceResponse(0, "Registered");
		}

		@Override
		public ServiceResponse configComplete(String correlationID)
		{
			synchronized (mCompletedConfigs)
			{
				mCompletedConfigs.add(correlationID);
			}
			return new ServiceResponse(0, "Configuration complete noted");
		}

		@Override
		public ServiceResponse requestConfig()
		{
			RegisterRequest agent = null;
			synchronized (mRegistrations)
			{
				if (!mRegistrations.isEmpty())
					agent = mRegistrations.get(mRegistrations.size() - 1);
			}
			if (mConfigurationXml == null || agent == null || agent.agentPackageName == null)
				return new ServiceResponse(1, "No configuration available");
			final String xml = mConfigurationXml;
			Intent intent = new Intent();
			intent.setClassName(agent.agentPackageName, agent.agentServiceClassName);
			bindService(intent, new ServiceConnection()
			{
				@Override
				public void onServiceConnected(ComponentName name, IBinder service)
				{
					try
					{
						IMDMAgentService.Stub.asInterface(service).doCommand(xml);
					}
					catch (RemoteException e)
					{
					}
					unbindService(this);
				}

				@Override
				public void onServiceDisconnected(ComponentName name)
				{
				}
			}, Context.BIND_AUTO_CREATE);
			return new ServiceResponse(0, "Configuration sent");
		}
	};

	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}
}
