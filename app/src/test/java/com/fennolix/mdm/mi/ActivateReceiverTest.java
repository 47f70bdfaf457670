package com.fennolix.mdm.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.data.appobjects.SecurityOverride;
import com.fennolix.libraries.data.DBProfile;
import com.fennolix.mdm.MDMBase;
import com.fennolix.mdm.MDMMobileIron;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.garravel.android.aidl.MDMClientService;
import com.mi.service.aidl.IAgentService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * MobileIron activates the app by broadcast; the app registers with MobileIron's client service
 * and then takes MobileIron's commands through its agent service.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivateReceiverTest
{
	@After
	public void forget()
	{
		// MobileIron goes away again, and with it the app's MDM
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.mobileiron");
		// Presence is checked again once the package is gone, so the next test does not start with
		// the MDM chosen here.
		MDMBase.checkMDMPresence();
		SecurityOverride.clear();
		BaseServiceProvider.clearDatabaseSettings();
	}

	@Test
	public void mobileIronActivatesAndThenSetsPolicies() throws Exception
	{
		DBProfile.setDBPath();	// each test has a new app data folder
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.mobileiron";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pi.packageName;
		// Installing the package makes the MDM present for this test only. @After deletes it
		// again.
		shadowOf(app.getPackageManager()).installPackage(pi);
		// Binding to this component returns the client service's binder in-process, so its
		// registrations can be counted below.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.mobileiron", "com.garravel.android.aidl.MDMClientService"),
				Robolectric.setupService(MDMClientService.class).onBind(new Intent()));
		// mRegistrations is static and keeps registrations from earlier tests. The count below
		// expects exactly one.
		MDMClientService.mRegistrations.clear();

		Intent activate = new Intent();
		activate.putExtra("windroid.MDM_SERVICE_PACKAGE", "com.mobileiron");
		activate.putExtra("windroid.MDM_SERVICE_CLASS", "com.garravel.android.aidl.MDMClientService");
		new ActivateReceiver().onReceive(app, activate);
		// The receiver only asks for the agent service to start. The test runner does not start
		// services, so that intent is created and run here by hand.
		Intent start = shadowOf(app).getNextStartedService();
		MIAgentService agentService = Robolectric.buildService(MIAgentService.class, start).create().startCommand(0, 1).get();
		// Runs what the bind and start posted to the main thread before the counts are checked.
		ShadowLooper.idleMainLooper();

		assertEquals(1, MDMClientService.mRegistrations.size());
		assertTrue(MDMBase.getInstance() instanceof MDMMobileIron);

		IAgentService agent = IAgentService.Stub.asInterface(agentService.onBind(new Intent()));
		// A command is taken as accepted when its response code is 0. The policy read after it
		// shows the setting was applied.
		assertEquals(0, agent.sendCommand("<Commands><SetPolicies><Policy name='DevicePasswordEnabled' value='1'/></SetPolicies></Commands>").getResponseCode());
		assertTrue(PolicyManager.polDevicePasswordEnabled());
	}
}
