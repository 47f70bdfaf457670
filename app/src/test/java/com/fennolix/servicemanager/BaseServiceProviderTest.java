package com.fennolix.servicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.fennolix.data.appobjects.AccountParameters;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The provider an account gets is the class its setup stored in ServerClass.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseServiceProviderTest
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
		// Cached account settings and open databases are dropped, so the next test's fresh()
		// starts without them.
		BaseServiceProvider.clearAccountSettings();
		BaseServiceProvider.cleanupDatabases();
	}

	@Test
	public void providerNamedInServerClassIsCreated()
	{
		// With no saved account, the lookup still returns a plain BaseServiceProvider with an
		// empty ServerName rather than null.
		BaseServiceProvider none = BaseServiceProvider.getServiceProviderForAccount(RuntimeEnvironment.getApplication(), "Exchange Mail");
		assertEquals(BaseServiceProvider.class, none.getClass());
		assertEquals("", none.mAccountParams.ServerName);

		AccountParameters ap = new AccountParameters();
		ap.init();
		ap.UserID = "jdoe";
		// The provider is created from this class name, and the assertion below compares it with
		// the created object's class.
		ap.ServerClass = "com.fennolix.activesync.ActiveSyncServiceProvider141";
		ap.save(BaseServiceProvider.getAppDatabase(), null);
		// Cached settings are cleared so the lookup below has to read the saved parameters back.
		BaseServiceProvider.clearAccountSettings();

		BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(RuntimeEnvironment.getApplication(), "Exchange Mail");
		assertEquals(ap.ServerClass, bsp.getClass().getName());
		assertEquals("jdoe", bsp.mAccountParams.UserID);
		// The provider keeps the context it was looked up with.
		assertSame(RuntimeEnvironment.getApplication(), bsp.getContext());
	}
}
