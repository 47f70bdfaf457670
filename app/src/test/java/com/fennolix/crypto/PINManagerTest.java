package com.fennolix.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.libraries.data.DBProfile;
import com.fennolix.servicemanager.BaseServiceProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app PIN and the data key it guards: a server policy that requires a device password and
 * encryption makes the saved security configuration put the data key under the PIN.
 */
@RunWith(RobolectricTestRunner.class)
public class PINManagerTest
{
	private SecurityConfig mPolicy;

	@Before
	public void serverRequiresPINAndEncryption()
	{
		DBProfile.setDBPath();	// each test has a new app data folder
		PINManager.resetEncryptionKeys();
		mPolicy = new SecurityConfig();
		mPolicy.DevicePasswordEnabled = true;
		mPolicy.RequireDeviceEncryption = true;
		SecurityConfig.mLastGood = mPolicy;
	}

	@After
	public void forgetKeys()
	{
		PINManager.resetEncryptionKeys();
		SecurityConfig.mLastGood = null;
		BaseServiceProvider.clearDatabaseSettings();
	}

	private void choosePIN(String pin)
	{
		mPolicy.setPIN(pin);
		PINManager.saveSecurityConfiguration(mPolicy);
	}

	@Test
	public void pinIsSetCheckedAndChanged()
	{
		SecurityConfig.encrypt("account password");	// the first saved secret creates the data key
		assertFalse(PINManager.hasPINSet());

		choosePIN("2468");
		assertTrue(PINManager.hasPINSet());
		assertTrue(PINManager.validatePIN("2468", false));
		assertFalse(PINManager.validatePIN("1357", false));

		choosePIN("1357");
		assertTrue(PINManager.validatePIN("1357", false));
		assertFalse(PINManager.validatePIN("2468", false));
	}

	@Test
	public void dataEncryptedUnderThePINKeyReadsBackAfterARestart()
	{
		SecurityConfig.encrypt("first secret");
		choosePIN("2468");
		String enc = SecurityConfig.encrypt("mailbox password");
		assertNotEquals("mailbox password", enc);

		// a new process starts with no key loaded: nothing can be read until the PIN is entered
		PINManager.resetEncryptionKeys();
		assertFalse(PINManager.isAbleToDecryptData());
		assertFalse(PINManager.validatePIN("0000", false));
		assertFalse(PINManager.keysAreLoaded());

		assertTrue(PINManager.validatePIN("2468", false));
		assertTrue(PINManager.isAbleToDecryptData());
		assertEquals("mailbox password", SecurityConfig.decrypt(enc));
	}

	@Test
	public void withoutThePolicyNoPINGuardsTheKey()
	{
		SecurityConfig.mLastGood = null;
		SecurityConfig.encrypt("account password");
		choosePIN("2468");
		assertFalse(PINManager.hasPINSet());
		assertTrue(PINManager.isAbleToDecryptData());
	}
}
