package com.fennolix.libraries.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
 * A fresh install: the first database access creates windroid.db at the profile's path with
 * every table.
 */
@RunWith(RobolectricTestRunner.class)
public class DBHelpersTest
{
	@Before
	public void fresh()
	{
		// statics outlive a test in the test runner; start each test from a new install
		com.fennolix.servicemanager.BaseServiceProvider.clearDatabaseSettings();
		com.fennolix.servicemanager.BaseServiceProvider.clearAccountSettings();
		com.fennolix.libraries.data.DBProfile.resetProfiles();
		com.fennolix.crypto.PINManager.resetEncryptionKeys();
		com.fennolix.data.appobjects.SecurityConfig.mLastGood = null;
	}

	@After
	public void close()
	{
		BaseServiceProvider.cleanupDatabases();
	}

	@Test
	public void freshInstallCreatesTheDatabase()
	{
		// Before the first access there must be no database file, which holds only while @Before
		// has reset every static that remembers a profile or an open database.
		assertFalse(DBHelpers.checkDBExists());
		// The account lookup is just the first database access. It creates the file, and a new
		// install has no account yet, so null is expected.
		assertNull(BaseServiceProvider.getAccountInfo(RuntimeEnvironment.getApplication(), "Exchange Mail"));
		assertTrue(DBHelpers.checkDBExists());

		SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
		assertNotNull(db);
		assertTrue(db.getPath().endsWith("windroid.db"));
		for (String tbl : new String[] { "ND_Folder", "ND_MailMessage", "ND_Event", "ND_TaskData", "ND_SecurityConfigData", "ND_RuleData", "AccountParameters", "RuntimeSettings" })
		{
			// The table name is bound as a parameter. moveToFirst is false when no table of that
			// name exists.
			Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[] { tbl });
			assertTrue(tbl, c.moveToFirst());
			c.close();
		}
		// a wipe empties the tables and keeps them
		DBHelpers.wipeData(db);
		// count(*) always yields one row, even for an empty table, so this checks that the table
		// survived the wipe rather than counting its rows.
		Cursor c = db.rawQuery("SELECT count(*) FROM ND_MailMessage", null);
		assertTrue(c.moveToFirst());
		c.close();
	}
}
