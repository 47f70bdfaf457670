// Stand-in for the MobileIron agent app's client service (package com.mobileiron, class
// com.garravel.android.aidl.MDMClientService), which MIAgentService binds to register the app.
// It keeps the registrations it receives; the agent's policy server behind it is not stood in.
package com.garravel.android.aidl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mi.service.aidl.IMIClientService;
import com.mi.service.aidl.RegisterRequest;
import com.mi.service.aidl.ServiceResponse;

import java.util.ArrayList;
import java.util.List;

public class MDMClientService extends Service
{
	public static final List<RegisterRequest> mRegistrations = new ArrayList<RegisterRequest>();

	private final IMIClientService.Stub mBinder = new IMIClientService.Stub()
	{
		@Override
		public ServiceResponse register(RegisterRequest req)
		{
			synchronized (mRegistrations)
			{
				mRegistrations.add(req);
			}
			return new ServiceResponse(0, "Registered");
		}
	};

	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}
}
