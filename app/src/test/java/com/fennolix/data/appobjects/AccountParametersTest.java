package com.fennolix.data.appobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fennolix.servicemanager.BaseServiceProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An account saved and loaded again keeps its settings; the password is not stored in clear.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountParametersTest
{
	@Before
	public void fresh()
	{
		// statics outlive a test in the test runner; start each test from a new install
		com.fennolix.servicemanager.BaseServiceProvider.clearDatabaseSettings();
		com.fennolix.servicemanager.BaseServiceProvider.clearAccountSettings();
		com.fennolix.libraries.data.DBProfile.resetProfiles();
		// New encryption keys for each test, so a stored password is read only with keys made in
		// this test.
		com.fennolix.crypto.PINManager.resetEncryptionKeys();
		com.fennolix.data.appobjects.SecurityConfig.mLastGood = null;
	}

	/**
	 * Removes the cached account and the databases, so the next test starts empty.
	 */
	@After
	public void close()
	{
		BaseServiceProvider.clearAccountSettings();
		BaseServiceProvider.cleanupDatabases();
	}

	@Test
	public void savedAccountKeepsItsSettings()
	{
		AccountParameters ap = new AccountParameters();
		ap.init();
		ap.UserID = "jdoe";
		ap.Domain = "CORP";
		ap.EmailAddress = "jdoe@example.com";
		ap.StrPassword = "s3cret!";
		ap.ServerName = "127.0.0.1:8080";
		ap.IsSSL = false;
		ap.PollInterval = 30;
		ap.ServerClass = "com.fennolix.activesync.ActiveSyncServiceProvider141";
		ap.enablePush(true);
		ap.setOpenNextPrevOnDelete(false, true);
		SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
		assertTrue(ap.save(db, null));

		// Drops the cached account, so getAccountInfo has to load it from the database.
		BaseServiceProvider.clearAccountSettings();
		AccountParameters back = BaseServiceProvider.getAccountInfo(RuntimeEnvironment.getApplication(), "Exchange Mail");
		assertEquals("jdoe", back.UserID);
		assertEquals("CORP", back.Domain);
		assertEquals("s3cret!", back.StrPassword);
		assertEquals(30, back.PollInterval);
		assertFalse(back.IsSSL);
		assertTrue(back.isPushEnabled());
		assertTrue(back.openPrevEmailOnDelete());
		assertFalse(back.openNextEmailOnDelete());
		assertEquals("http://127.0.0.1:8080/Microsoft-Server-ActiveSync", back.getActiveSyncURI());

		// The stored row must not hold the password as typed.
		Cursor c = db.rawQuery("SELECT Value FROM AccountParameters WHERE Name='StrPassword'", null);
		assertTrue(c.moveToFirst());
		assertNotEquals("s3cret!", c.getString(0));
		c.close();
	}
}
