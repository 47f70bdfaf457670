/*
 * Robolectric tests for the MDM agent service's binder interface. Before each test an agent
 * package is installed and registered through doRegister. Each test then sends command XML through
 * doCommand and checks what follows: the app's enforced policies, the wipe service that gets
 * started, or the account set-up activity that opens. Teardown uninstalls the package and calls
 * MDMBase.checkMDMPresence, which the uninstall test shows drops the MDM, so no registration
 * reaches the next test. Response code 0 means success throughout.
 */
package com.garravel.android.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.EditText;

import com.fennolix.daemon.WiperService;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.data.appobjects.SecurityOverride;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.mdm.MDMBase;
import com.fennolix.mdm.MDMTestClient;
import com.fennolix.nitroid.settings.MDMRestoreWizard;
import com.fennolix.libraries.data.DBProfile;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.mdmtdclient.MDMTDClientService;
import com.fennolix.stubs.exchange.ActiveSyncServer;
import com.fennolix.stubs.exchange.Mailbox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/**
 * An MDM agent app registers with the app's MDM agent service and sends it command XML: policies,
 * a wipe, an account configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class MDMAgentServiceTest
{
	/**
	 * The package that is installed and registered; MDMBase reports it back as mMDMPackage, and
	 * the config test binds to a service inside it.
	 */
	private static final String AGENT_PACKAGE = "com.fennolix.MDMTDClient";
	private Application mApp;
	private IMDMAgentService mAgent;

	/**
	 * Runs before every test and asserts code 0 on registration, so every test stops here if
	 * registering fails.
	 */
	@Before
	public void agentAppRegisters() throws Exception
	{
		DBProfile.setDBPath();	// each test has a new app data folder
		mApp = RuntimeEnvironment.getApplication();
		SecurityOverride.clear();
		// The package must be known to the package manager before doRegister, since a package that
		// is not installed is refused with code 1 (see anUnregisteredAgentIsRefused).
		PackageInfo pi = new PackageInfo();
		pi.packageName = AGENT_PACKAGE;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = AGENT_PACKAGE;
		shadowOf(mApp.getPackageManager()).installPackage(pi);

		MDMAgentService svc = Robolectric.setupService(MDMAgentService.class);
		// In the same process asInterface returns the service's local binder implementation, so
		// each call runs directly on the test thread.
		mAgent = IMDMAgentService.Stub.asInterface(svc.onBind(new Intent()));
		RegisterRequest req = new RegisterRequest();
		req.clientName = "TestClient";
		req.clientPackageName = AGENT_PACKAGE;
		req.clientServiceClassName = "com.fennolix.mdmtdclient.MDMTDClientService";
		req.isResponse = 1;
		assertEquals(0, mAgent.doRegister(req).getResponseCode());
	}

	@After
	public void forget()
	{
		// the agent app goes away again, and with it the app's MDM
		shadowOf(mApp.getPackageManager()).deletePackage(AGENT_PACKAGE);
		// After the uninstall this check drops the registered MDM, as
		// theMDMIsDroppedWhenItsAgentIsUninstalled asserts.
		MDMBase.checkMDMPresence();
		SecurityOverride.clear();
		// These settings are reset through static calls, so they outlast a test unless cleared
		// here.
		BaseServiceProvider.clearAccountSettings();
		BaseServiceProvider.clearDatabaseSettings();
	}

	@Test
	public void theRegisteredAgentIsTheAppsMDM()
	{
		MDMBase mdm = MDMBase.getInstance();
		assertTrue(mdm instanceof MDMTestClient);
		assertEquals(AGENT_PACKAGE, mdm.mMDMPackage);
	}

	@Test
	public void aPolicyCommandChangesTheEnforcedPolicy() throws Exception
	{
		// Checked first, so the later true can only come from the command.
		assertFalse(PolicyManager.polDevicePasswordEnabled());
		ServiceResponse resp = mAgent.doCommand("<Commands><SetPolicies>"
				+ "<Policy name='DevicePasswordEnabled' value='1'/>"
				+ "<Policy name='MaxEmailAgeFilter' value='3'/>"
				+ "</SetPolicies></Commands>");
		// The response message is the assertion message, so a refusal shows its reason.
		assertEquals(resp.getResponseMessage(), 0, resp.getResponseCode());
		assertTrue(PolicyManager.polDevicePasswordEnabled());
		// The test expects filter value 3 to read back as 7 days; 30 is only the argument passed
		// in.
		assertEquals(7, PolicyManager.polEmailHistoryInDays(30));

		String policies = mAgent.doCommand("<Commands><GetPolicies/></Commands>").getResponseMessage();
		assertTrue(policies, policies.contains("<Policy name='MaxEmailAgeFilter' value='3'/>"));
	}

	@Test
	public void anUnknownPolicyIsRefused() throws Exception
	{
		ServiceResponse resp = mAgent.doCommand("<Commands><SetPolicies><Policy name='NoSuchPolicy' value='1'/></SetPolicies></Commands>");
		// An unknown policy name gets code 2, and the message names the policy.
		assertEquals(2, resp.getResponseCode());
		assertTrue(resp.getResponseMessage().contains("NoSuchPolicy"));
	}

	@Test
	public void anUnregisteredAgentIsRefused() throws Exception
	{
		RegisterRequest req = new RegisterRequest();
		req.clientName = "TestClient";
		req.clientPackageName = "com.example.notinstalled";
		req.isResponse = 1;
		// The package name was never installed in the shadow package manager, so registration
		// answers 1.
		assertEquals(1, mAgent.doRegister(req).getResponseCode());
	}

	@Test
	public void theMDMIsDroppedWhenItsAgentIsUninstalled() throws Exception
	{
		mAgent.doCommand("<Commands><SetPolicies><Policy name='DevicePasswordEnabled' value='1'/></SetPolicies></Commands>");
		shadowOf(mApp.getPackageManager()).deletePackage(AGENT_PACKAGE);
		MDMBase.checkMDMPresence();
		assertNull(MDMBase.getInstance());
		// Once the agent is gone and the MDM dropped, the password policy it set is no longer
		// enforced.
		assertFalse(PolicyManager.polDevicePasswordEnabled());
	}

	@Test
	public void aWipeCommandWipesTheAppsData() throws Exception
	{
		AccountParameters ap = new AccountParameters();
		ap.AccountID = "Exchange Mail";
		ap.UserID = "pat";
		ap.EmailAddress = "pat@example.com";
		ap.ServerName = "127.0.0.1";
		assertTrue(ap.save(BaseServiceProvider.getAppDatabase(), null));
		BaseServiceProvider.clearAccountSettings();
		assertNotNull(BaseServiceProvider.getAccountInfo(mApp, "Exchange Mail"));

		// The command only starts WiperService; WipeSD='1' arrives as the boolean extra checked
		// below, and nothing is wiped until the test runs that service.
		assertEquals(0, mAgent.doCommand("<Commands><Wipe WipeSD='1'/></Commands>").getResponseCode());
		Intent wipe = shadowOf(mApp).getNextStartedService();
		assertEquals(WiperService.class.getName(), wipe.getComponent().getClassName());
		assertTrue(wipe.getBooleanExtra("MGMT_PARAM_WIPE_SD", false));

		// startCommand(0, 1) calls onStartCommand with flags 0 and start id 1; the loop then polls
		// every 50 ms for at most 10 seconds until the account is gone.
		Robolectric.buildService(WiperService.class, wipe).create().startCommand(0, 1);
		long until = System.currentTimeMillis() + 10000;
		while (BaseServiceProvider.getAccountInfo(mApp, "Exchange Mail") != null && System.currentTimeMillis() < until)
			Thread.sleep(50);
		assertNull(BaseServiceProvider.getAccountInfo(mApp, "Exchange Mail"));
	}

	@Test
	public void theWipeServiceStopsWhenRestartedWithoutItsIntent() throws Exception
	{
		WiperService wiper = Robolectric.setupService(WiperService.class);
		// The system passes a null intent when it restarts a sticky service; the service must stop
		// itself within 5 seconds.
		wiper.onStartCommand(null, 0, 1);
		long until = System.currentTimeMillis() + 5000;
		while (!shadowOf(wiper).isStoppedBySelf() && System.currentTimeMillis() < until)
			Thread.sleep(50);
		assertTrue(shadowOf(wiper).isStoppedBySelf());
	}

	@Test
	public void aConfigCommandConfiguresTheAccountThroughTheWizard() throws Exception
	{
		Mailbox mb = new Mailbox("pat", "pw", "pat@example.com", "Pat Example");
		// Port 0 lets the server pick a free port, which is read back through port().
		ActiveSyncServer srv = new ActiveSyncServer(mb).start(0);
		try
		{
			String server = "http://127.0.0.1:" + srv.port();	// no SSL on the stand-in
			ServiceResponse resp = mAgent.doCommand("<Commands><Config CorrelationID='c-17' UserID='pat' Password='pw'"
					+ " Domain='' Server='" + server + "' Email='pat@example.com' AutoStart='1'>"
					+ "<Policies><Policy name='MaxEmailAgeFilter' value='4'/></Policies>"
					+ "</Config></Commands>");
			assertEquals(resp.getResponseMessage(), 0, resp.getResponseCode());
			// The nested policy is applied as soon as the command returns, before the wizard runs.
			assertEquals(4, PolicyManager.polEmailHistory());

			Intent setup = shadowOf(mApp).getNextStartedActivity();
			assertEquals(MDMRestoreWizard.class.getName(), setup.getComponent().getClassName());
			// The wizard's bindService to the agent's client service gets the binder of a
			// MDMTDClientService set up here, so its completion report reaches the static
			// mCompletedConfigs.
			shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(AGENT_PACKAGE, "com.fennolix.mdmtdclient.MDMTDClientService"),
					Robolectric.setupService(MDMTDClientService.class).onBind(new Intent()));
			// Static, so it is cleared to keep other tests' entries out of the final comparison.
			MDMTDClientService.mCompletedConfigs.clear();

			// the wizard shows the settings it was given; the user accepts the licence and goes on
			MDMRestoreWizard wizard = Robolectric.buildActivity(MDMRestoreWizard.class, setup).setup().get();
			assertEquals("pat@example.com", ((EditText) wizard.findViewById(R.id.txtEmailAddress)).getText().toString());
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			wizard.findViewById(R.id.btnNext).performClick();

			long until = System.currentTimeMillis() + 20000;
			// Each pass sleeps 50 ms and then runs the tasks queued on the main looper, for at
			// most 20 seconds.
			while (!wizard.isFinishing() && System.currentTimeMillis() < until)
			{
				Thread.sleep(50);
				ShadowLooper.idleMainLooper();
			}
			assertTrue(wizard.isFinishing());
			AccountParameters ap = BaseServiceProvider.getAccountInfo(mApp, "Exchange Mail");
			assertEquals(server, ap.ServerName);
			assertEquals("pat", ap.UserID);
			assertEquals("com.fennolix.activesync.ActiveSyncServiceProvider141", ap.ServerClass);
			// A key is only set once the device has finished provisioning with the server.
			assertNotNull(srv.policyKey());
			// One more idle lets the completion report run; exactly the command's CorrelationID is
			// expected.
			ShadowLooper.idleMainLooper();
			assertEquals(Arrays.asList("c-17"), MDMTDClientService.mCompletedConfigs);
		}
		finally
		{
			// Stopped in finally so the server's port is released even when an assertion fails.
			srv.stop();
		}
	}
}
