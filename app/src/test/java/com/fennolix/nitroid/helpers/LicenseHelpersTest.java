package com.fennolix.nitroid.helpers;

import android.database.sqlite.SQLiteDatabase;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.nitroid.MainApp;
import com.fennolix.servicemanager.BaseServiceProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The run mode and Lite edition as the account's licence key and installation date decide them.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseHelpersTest
{
	private static final long DAY = 24L * 60 * 60 * 1000;

	private void account(Date installed, String key)
	{
		AccountParameters ap = new AccountParameters();
		ap.init();
		ap.AccountID = "Exchange Mail";
		ap.InstallationDate = installed;
		ap.LicenseKey = key;
		SQLiteDatabase db = BaseServiceProvider.getDatabase(MainApp.Instance, false);
		// The cached account settings are cleared so the helpers read the account just saved.
		assertTrue(ap.save(db, null));
		BaseServiceProvider.clearAccountSettings();
	}

	@Test
	public void trialRunsThirtyDaysThenLeavesTheFreeEdition()
	{
		account(new Date(System.currentTimeMillis() - 10 * DAY), null);
		assertEquals(1, LicenseHelpers.getRunMode());
		// 30 days of trial minus 10 since installing leaves 20.
		assertEquals("Trial version: 20 days left", LicenseHelpers.getLicensingMessage());

		account(new Date(System.currentTimeMillis() - 31 * DAY), null);
		// Past 30 days with no key the run mode is 3, the Lite edition.
		assertEquals(3, LicenseHelpers.getRunMode());
		assertTrue(LicenseHelpers.IsLite());
	}

	@Test
	public void clockSetBackOrUnverifiedKeyIsInvalid()
	{
		// An installation date in the future gives run mode 2.
		account(new Date(System.currentTimeMillis() + 5 * DAY), null);
		assertEquals(2, LicenseHelpers.getRunMode());

		// This key alone, without verification, also gives mode 2 and Lite.
		account(new Date(), "MARKET_LICENSED");
		assertEquals(2, LicenseHelpers.getRunMode());
		assertTrue(LicenseHelpers.IsLite());
		assertFalse(LicenseHelpers.ValidateLicenseKey("ABCDE-12345-FGHIJ-67890"));
	}
}
