package com.fennolix.keystore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.fennolix.crypto.PINManager;
import com.fennolix.data.appobjects.PolicySpec;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.data.appobjects.SecurityOverride;
import com.fennolix.libraries.data.DBProfile;
import com.fennolix.servicemanager.BaseServiceProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * When policy requires the data key to be kept encrypted, the key of a PIN session is held by the
 * key store service (the app's own, with no key manager app installed) and handed back to the
 * app's key client service, so a restarted app reads its data again without the PIN.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyStoreServiceTest
{
	private Application mApp;

	@Before
	public void policyRequiresKeyEncryption()
	{
		DBProfile.setDBPath();	// each test has a new app data folder
		mApp = RuntimeEnvironment.getApplication();
		PINManager.resetEncryptionKeys();
		SecurityConfig sc = new SecurityConfig();
		sc.DevicePasswordEnabled = true;
		sc.RequireDeviceEncryption = true;
		SecurityConfig.mLastGood = sc;
		SecurityOverride.enforcePolicy("TDPREFERENCES", PolicySpec.getPolicySpec(PolicySpec.POL_NAME_RequireKeyEncryption), "1", new StringBuilder());

		// Android binds the app's own services declared in its manifest
		bindable("KeyStoreIntent", KeyStoreService.class, Robolectric.setupService(KeyStoreService.class).onBind(new Intent()));
		bindable("KeyStoreClientIntent", KeyClientService.class, Robolectric.setupService(KeyClientService.class).onBind(new Intent()));
	}

	private void bindable(String action, Class<?> cls, android.os.IBinder binder)
	{
		Intent intent = new Intent(action);
		intent.setClassName(mApp.getPackageName(), cls.getName());
		shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(mApp, cls), binder);
	}

	@After
	public void forget()
	{
		PINManager.resetEncryptionKeys();
		KeyStoreService.KeyStore.clear();
		SecurityConfig.mLastGood = null;
		SecurityOverride.clear();
		BaseServiceProvider.clearDatabaseSettings();
	}

	@Test
	public void theKeyStoreHandsTheSessionKeyBack()
	{
		SecurityConfig.encrypt("first secret");
		SecurityConfig.mLastGood.setPIN("2468");
		PINManager.saveSecurityConfiguration(SecurityConfig.mLastGood);
		ShadowLooper.idleMainLooper();
		String enc = SecurityConfig.encrypt("mailbox password");

		PINManager.resetEncryptionKeys();
		assertFalse(PINManager.isAbleToDecryptData());

		KeyStoreServiceConnection.retrieveKeys(mApp);
		ShadowLooper.idleMainLooper();

		assertTrue(KeyClientService.haveContinuationToken());
		assertTrue(PINManager.isAbleToDecryptData());
		assertEquals("mailbox password", SecurityConfig.decrypt(enc));
	}

	@Test
	public void theKeyStoreHandsAKeyBackToTheClientPackageThatStoredIt() throws Exception
	{
		// a client app in another package keeps its key with the key store, then asks for it back
		final byte[][] returned = new byte[1][];
		Intent intent = new Intent("KeyStoreClientIntent");
		intent.setClassName("com.example.keyclient", KeyClientService.class.getName());
		shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName("com.example.keyclient", KeyClientService.class.getName()), new IKeyClientService.Stub()
		{
			@Override
			public void restoreKey(byte[] key, String ProfileID)
			{
				returned[0] = key;
			}
		});
		IKeyStoreService store = IKeyStoreService.Stub.asInterface(Robolectric.setupService(KeyStoreService.class).onBind(new Intent()));
		store.storeKey(new byte[] { 1, 2, 3 }, "client profile", "com.example.keyclient", KeyClientService.class.getName());

		store.retrieveKey();
		ShadowLooper.idleMainLooper();

		assertArrayEquals(new byte[] { 1, 2, 3 }, returned[0]);
	}
}
