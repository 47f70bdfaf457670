package com.fennolix.securelauncher.aidl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * An attachment opened in the secure launcher app: streamed to it in chunks, then launched.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherHelperTest
{
	@Test
	public void anAttachmentIsStreamedToTheSecureLauncher() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// Nothing is installed yet, so the launcher must be reported missing; installing the
		// package below is enough to flip the check.
		assertFalse(LauncherHelper.IsLauncherAvailable());

		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.fennolix.securelauncher";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pi.packageName;
		shadowOf(app.getPackageManager()).installPackage(pi);
		assertTrue(LauncherHelper.IsLauncherAvailable());
		ComponentName launcher = new ComponentName("com.fennolix.securelauncher", "com.fennolix.securelauncher.aidl.LauncherService");
		// Binding to the launcher's service component reaches a LauncherService set up in this
		// process, so the streamed file ends up in mLaunched.
		shadowOf(app).setComponentNameAndServiceForBindService(launcher,
				Robolectric.setupService(LauncherService.class).onBind(new Intent()));

		// The content is not all zeros. i * 31 cast to byte repeats every 256 bytes, so a dropped
		// or misplaced byte fails the comparison unless it is shifted by a multiple of 256.
		byte[] content = new byte[25000];
		for (int i = 0; i < content.length; i++)
			content[i] = (byte) (i * 31);
		File f = new File(app.getCacheDir(), "report.pdf");
		FileOutputStream fos = new FileOutputStream(f);
		fos.write(content);
		fos.close();

		// mLaunched is static and survives earlier tests; the size check of 1 needs it empty
		// first.
		LauncherService.mLaunched.clear();
		LauncherHelper.sendFile(app, f.getPath(), "application/pdf");
		// Delivery completes on the main looper, so the looper is idled before the results are
		// read.
		ShadowLooper.idleMainLooper();

		assertEquals(1, LauncherService.mLaunched.size());
		assertArrayEquals(content, LauncherService.mLaunched.values().iterator().next());
	}
}
