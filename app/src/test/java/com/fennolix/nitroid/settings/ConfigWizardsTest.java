package com.fennolix.nitroid.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.GlobalPreferenceManager;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.DBHelpers;
import com.fennolix.libraries.data.DBProfile;
import com.fennolix.nitroid.helpers.LicenseHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;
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

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Date;

/**
 * The two account-setup wizards: the Outlook.com wizard and the restore of a .pcf settings backup,
 * each against the stand-in ActiveSync server.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigWizardsTest
{
	private Application mApp;
	private ActiveSyncServer mSrv;
	private String mServer;

	@Before
	public void startServer() throws Exception
	{
		DBProfile.setDBPath();
		mApp = RuntimeEnvironment.getApplication();
		// The URL is built from port() after start(0), so no fixed port is assumed.
		mSrv = new ActiveSyncServer(new Mailbox("pat@outlook.com", "pw", "pat@outlook.com", "Pat Example")).start(0);
		mServer = "http://127.0.0.1:" + mSrv.port();	// no SSL on the stand-in
	}

	@After
	public void stopServer()
	{
		mSrv.stop();
		// Cached account and database settings are cleared so the next test starts without this
		// test's account.
		BaseServiceProvider.clearAccountSettings();
		BaseServiceProvider.clearDatabaseSettings();
	}

	// the worker only posts to the main looper, which runs once the worker is done
	private static void waitUntilDone(java.util.concurrent.Callable<Boolean> done) throws Exception
	{
		// Polls every 50 ms for at most 30 s. The assert then fails the test instead of letting it
		// hang, and idling the looper runs what the worker posted.
		long until = System.currentTimeMillis() + 30000;
		while (!done.call() && System.currentTimeMillis() < until)
			Thread.sleep(50);
		assertTrue(done.call());
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void theOutlookWizardConfiguresAnOutlookAccount() throws Exception
	{
		// Set before the activity is built, so the wizard talks to the local server.
		GlobalPreferenceManager.setStringPreference(OutlookConfigWizard.PREF_OUTLOOK_SERVER, mServer);
		Intent start = new Intent(mApp, OutlookConfigWizard.class);
		// These extras prefill the form, as the next assert checks.
		start.putExtra("windroid.extra.EMAIL", "pat@outlook.com");
		start.putExtra("windroid.extra.PASSWORD", "pw");
		final OutlookConfigWizard wizard = Robolectric.buildActivity(OutlookConfigWizard.class, start).setup().get();
		assertEquals("pat@outlook.com", ((EditText) wizard.findViewById(R.id.txtEmailAddress)).getText().toString());

		wizard.findViewById(R.id.btnNext).performClick();
		// configProgress is non-null while the worker runs and null once it has finished.
		assertNotNull(wizard.configProgress);
		waitUntilDone(() -> wizard.configProgress == null);
		assertTrue(wizard.mbSuccess);

		// After success the same button closes the wizard.
		wizard.findViewById(R.id.btnNext).performClick();	// Close
		assertTrue(wizard.isFinishing());
		AccountParameters ap = BaseServiceProvider.getAccountInfo(mApp, "Exchange Mail");
		assertEquals(mServer, ap.ServerName);
		assertEquals("pat@outlook.com", ap.UserID);
		// A policy key held by the server shows that the wizard provisioned against it.
		assertNotNull(mSrv.policyKey());
	}

	@Test
	public void aSettingsBackupIsRestoredIntoAFreshInstall() throws Exception
	{
		// the app's own backup of a configured account (written without the password)
		AccountParameters ap = new AccountParameters();
		ap.init();
		ap.UserID = "pat@outlook.com";
		ap.EmailAddress = "pat@outlook.com";
		ap.ServerName = mServer;
		ap.ASServerName = mServer;
		ap.IsSSL = false;
		ap.ServerClass = "com.fennolix.activesync.ActiveSyncServiceProvider141";
		ap.StrPassword = "pw";
		// (the manifest's path pattern matches a path with no other dot, as on a device)
		File pcf = new File(java.nio.file.Files.createTempDirectory("backups").toFile(), "settings.pcf");
		assertTrue(AccountParameters.backupSettings(true, false, mApp, new StringBuilder(), ap, pcf));
		// Deleting the database and the cached settings leaves the app as if newly installed.
		DBHelpers.deleteDatabase(mApp, true);
		BaseServiceProvider.clearAccountSettings();

		// opening the file starts the wizard
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(pcf));
		// Resolving through the package manager checks that the manifest routes a .pcf view to
		// RestoreWizard.
		ResolveInfo ri = mApp.getPackageManager().resolveActivity(view, 0);
		assertEquals(RestoreWizard.class.getName(), ri.activityInfo.name);
		view.setClassName(mApp, ri.activityInfo.name);
		final RestoreWizard wizard = Robolectric.buildActivity(RestoreWizard.class, view).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();	// licence accepted

		// the user gives the sign-in the backup leaves to them
		((EditText) wizard.findViewById(R.id.txtUserID)).setText("pat@outlook.com");
		((EditText) wizard.findViewById(R.id.txtEmailAddress)).setText("pat@outlook.com");
		((EditText) wizard.findViewById(R.id.txtPassword)).setText("pw");
		wizard.findViewById(R.id.btnNext).performClick();
		waitUntilDone(() -> wizard.configProgress == null);
		wizard.findViewById(R.id.btnNext).performClick();	// Close
		assertTrue(wizard.isFinishing());

		AccountParameters restored = BaseServiceProvider.getAccountInfo(mApp, "Exchange Mail");
		assertEquals(mServer, restored.ServerName);
		// The backup holds no password, so the stored one is the password typed into the wizard.
		assertEquals("pw", restored.StrPassword);
		assertNotNull(mSrv.policyKey());
		// The file goes first because the temporary directory can only be deleted when empty.
		pcf.delete();
		pcf.getParentFile().delete();
	}

	@Test
	public void aCorruptBackupIsRefused() throws Exception
	{
		File pcf = new File(mApp.getExternalFilesDir(null), "broken.pcf");
		FileOutputStream fos = new FileOutputStream(pcf);
		// Truncated XML: the wizard finishes at once without ever starting a configuration.
		fos.write("<Settings><Account><Setting name=".getBytes("UTF-8"));
		fos.close();
		RestoreWizard wizard = Robolectric.buildActivity(RestoreWizard.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(pcf))).setup().get();
		assertTrue(wizard.isFinishing());
		assertNull(wizard.configProgress);
	}

	@Test
	public void anEditedBackupLeavesTheTrialExpired() throws Exception
	{
		// the trial of this installation began 40 days ago; its own backup is edited to start it today, with a key
		AccountParameters ap = new AccountParameters();
		ap.init();
		ap.UserID = "pat@outlook.com";
		ap.ServerName = mServer;
		ap.ASServerName = mServer;
		ap.IsSSL = false;
		ap.ServerClass = "com.fennolix.activesync.ActiveSyncServiceProvider141";
		// 40 days is 3,456,000,000 ms, past the int maximum of 2,147,483,647, so 40L keeps the
		// product long.
		ap.InstallationDate = new Date(System.currentTimeMillis() - 40L * 24 * 60 * 60 * 1000);
		assertTrue(ap.save(BaseServiceProvider.getDatabase(mApp, false), null));
		// Precondition: the trial has already expired before the backup is written.
		assertEquals("Trial expired: free edition", LicenseHelpers.getLicensingMessage());
		File pcf = new File(Files.createTempDirectory("backups").toFile(), "settings.pcf");
		assertTrue(AccountParameters.backupSettings(true, false, mApp, new StringBuilder(), ap, pcf));
		String xml = new String(Files.readAllBytes(pcf.toPath()), "UTF-8");
		// The quoted installation timestamp is replaced with now, and a licence key setting is
		// inserted at the head of the account.
		xml = xml.replace("\"" + ap.InstallationDate.getTime() + "\"", "\"" + System.currentTimeMillis() + "\"")
				.replace("<Account>", "<Account><Setting name=\"LicenseKey\" value=\"MARKET_LICENSED\"/>");
		Files.write(pcf.toPath(), xml.getBytes("UTF-8"));

		// opened with the app; the server refuses the password given
		final RestoreWizard wizard = Robolectric.buildActivity(RestoreWizard.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(pcf))).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();	// licence accepted
		((EditText) wizard.findViewById(R.id.txtUserID)).setText("pat@outlook.com");
		((EditText) wizard.findViewById(R.id.txtEmailAddress)).setText("pat@outlook.com");
		((EditText) wizard.findViewById(R.id.txtPassword)).setText("wrong");
		wizard.findViewById(R.id.btnNext).performClick();
		waitUntilDone(() -> wizard.configProgress == null);
		assertEquals("Configuration failed.", ((TextView) wizard.findViewById(R.id.lbl_config_result)).getText().toString());

		// Re-reading from the database shows that the failed restore left the original account,
		// and its expired trial, in place.
		BaseServiceProvider.clearAccountSettings();
		assertEquals(mServer, BaseServiceProvider.getAccountInfo(mApp, "Exchange Mail").ServerName);
		assertEquals("Trial expired: free edition", LicenseHelpers.getLicensingMessage());
		pcf.delete();
		pcf.getParentFile().delete();
	}
}
