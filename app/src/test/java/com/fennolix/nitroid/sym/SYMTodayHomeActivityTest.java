package com.fennolix.nitroid.sym;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.DlgEZConfig;
import com.fennolix.nitroid.EZConfig;
import com.fennolix.nitroid.MainApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SYMTodayHomeActivityTest
{
	/**
	 * A fresh install starts the launcher home screen, which shows quick config; quick config
	 * opens the EZ_CONFIG host with the setup dialog, and closing it unconfigured reports a cancel.
	 */
	@Test
	public void freshInstallQuickConfigOpensSetup()
	{
		Application app = RuntimeEnvironment.getApplication();
		// The Robolectric application must be the same object as MainApp.Instance, or code that
		// reads the static would see a different application.
		assertSame(app, MainApp.Instance);

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Checks the manifest's launcher entry, not just the class, so a fresh install really
		// starts on this screen.
		assertEquals(SYMTodayHomeActivity.class.getName(), launch.getComponent().getClassName());
		SYMTodayHomeActivity home = Robolectric.buildActivity(SYMTodayHomeActivity.class, launch).setup().get();
		// Runs posted work so the quick config button has its final visibility before it is read.
		ShadowLooper.idleMainLooper();

		View quick = home.findViewById(R.id.btnQConfig);
		assertTrue(quick.isShown());
		quick.performClick();

		ShadowActivity.IntentForResult ifr = shadowOf(home).getNextStartedActivityForResult();
		assertEquals("windroid.EZ_CONFIG", ifr.intent.getAction());
		// Only the low 16 bits are compared, so a request code carrying extra bits above them
		// still matches 1010.
		assertEquals(1010, ifr.requestCode & 0xffff);
		// Resolving through the package manager proves the manifest routes this action to
		// EZConfig.
		ResolveInfo ri = app.getPackageManager().resolveActivity(ifr.intent, 0);
		assertEquals(EZConfig.class.getName(), ri.activityInfo.name);

		EZConfig host = Robolectric.buildActivity(EZConfig.class, ifr.intent).setup().get();
		// The host shows the dialog during setup, so it is the latest one.
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof DlgEZConfig);
		assertTrue(dlg.isShowing());
		assertNotNull(dlg.findViewById(R.id.txtUserID));
		assertNotNull(dlg.findViewById(R.id.txtServer));

		dlg.findViewById(R.id.btnClose).performClick();
		// Lets the close handling run before the host's finish and result are checked.
		ShadowLooper.idleMainLooper();
		assertTrue(host.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(host).getResultCode());
	}
}
