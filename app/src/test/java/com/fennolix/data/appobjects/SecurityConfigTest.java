package com.fennolix.data.appobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fennolix.crypto.AES2;
import com.fennolix.crypto.PINManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Stored fields encrypted under the PIN protected key read back once the PIN has unlocked the
 * key again.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityConfigTest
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
	public void reset()
	{
		PINManager.clearAllPINS();
		PINManager.resetEncryptionKeys();
	}

	@Test
	public void fieldsEncryptedUnderThePinKeyReadBack()
	{
		// the data key is created on first use; the PIN then takes it into custody
		String enc = SecurityConfig.encrypt("Quarterly numbers");
		assertTrue(enc.startsWith(AES2.ENCRYPTION_CONSTANT));
		byte[] key = AES2.getCurrentKeyData();
		assertNotNull(key);
		PINManager.setSecurityToken(key, com.fennolix.libraries.data.DBProfile.getCurrentProfileID());
		PINManager.secureWithPIN("2468", false);
		AES2.removeCurrentKeyData();
		PINManager.resetEncryptionKeys();

		// a wrong PIN does not unlock; the right one does and the value reads back
		assertTrue(!PINManager.validatePIN("1357", false));
		assertTrue(PINManager.validatePIN("2468", false));
		assertEquals("Quarterly numbers", SecurityConfig.decrypt(enc));
		assertNotEquals(enc, SecurityConfig.decrypt(enc));
	}

	@Test
	public void pinRulesFollowTheServerPolicy()
	{
		SecurityConfig sc = new SecurityConfig();
		sc.init();
		sc.DevicePasswordEnabled = true;
		sc.MinDevicePasswordLength = 6;
		sc.AllowSimpleDevicePassword = false;
		SecurityConfig.mLastGood = sc;
		try
		{
			assertTrue(!sc.isValidPIN("7294", new StringBuilder(), null));
			assertTrue(!sc.isValidPIN("123456", new StringBuilder(), null));
			assertTrue(!sc.isValidPIN("999999", new StringBuilder(), null));
			assertTrue(sc.isValidPIN("739152", new StringBuilder(), null));
		}
		finally
		{
			SecurityConfig.mLastGood = null;
		}
	}

	@Test
	public void encryptedNotesFindEachOtherAsNeighbours()
	{
		SecurityConfig sc = new SecurityConfig();
		sc.RequireDeviceEncryption = true;
		SecurityConfig.mLastGood = sc;
		android.database.sqlite.SQLiteDatabase db = com.fennolix.servicemanager.BaseServiceProvider.getAppDatabase();
		Note a = new Note(), b = new Note();
		a.NoteID = "n1";
		a.Title = "Alpha";
		b.NoteID = "n2";
		b.Title = "Beta";
		assertTrue(a.save(db, null) && b.save(db, null));
		// two notes: each has the other as its one neighbour, on one side
		for (Note n : new Note[] { a, b })
		{
			Note next = n.getNextNote(db), prev = n.getPrevNote(db);
			assertTrue((next == null) != (prev == null));
			assertEquals(n == a ? "Beta" : "Alpha", (next != null ? next : prev).Title);
		}
	}
}
