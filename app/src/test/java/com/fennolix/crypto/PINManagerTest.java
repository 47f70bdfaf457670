package com.fennolix.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.DBProfile;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.PINEntry;
import com.fennolix.nitroid.sym.SYMTodayHomeActivity;
import com.fennolix.servicemanager.BaseServiceProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The app PIN and the data key it guards: a server policy that requires a device password and
 * encryption makes the saved security configuration put the data key under the PIN. The PIN is
 * set, asked for and changed on the PIN screen that the app's screens (here the home screen) start.
 */
@RunWith(RobolectricTestRunner.class)
public class PINManagerTest
{
	/**
	 * The same object is the policy saved with the PIN and the one set as mLastGood.
	 */
	private SecurityConfig mPolicy;

	@Before
	public void serverRequiresPINAndEncryption()
	{
		DBProfile.setDBPath();	// each test has a new app data folder
		// Keys are static and outlive a test in the same JVM, so each test starts without any.
		PINManager.resetEncryptionKeys();
		mPolicy = new SecurityConfig();
		mPolicy.DevicePasswordEnabled = true;
		mPolicy.RequireDeviceEncryption = true;
		// mLastGood is the policy the PIN code consults. Without it no PIN guards the key (see the
		// last test).
		SecurityConfig.mLastGood = mPolicy;
	}

	@After
	public void forgetKeys()
	{
		// All of this state is static, so it is reset for the next test.
		PINManager.resetEncryptionKeys();
		SecurityConfig.mLastGood = null;
		BaseActivity.mPINOKForSession = false;
		BaseActivity.numFailedPINS = 0;
		PINEntry.endPIN();	// a PIN screen left open
		BaseServiceProvider.clearDatabaseSettings();
	}

	/**
	 * Sets the PIN straight on the policy, without the PIN screen.
	 */
	private void choosePIN(String pin)
	{
		mPolicy.setPIN(pin);
		PINManager.saveSecurityConfiguration(mPolicy);
	}

	/**
	 * Answers the PIN screen the home screen started (as BaseActivity starts it) with the given
	 * PIN, and hands its result back the way Android does: the home screen gets the result and
	 * is resumed.
	 */
	private void answerPINScreen(ActivityController<SYMTodayHomeActivity> home, int requestCode, String pin)
	{
		// The request code tells which question was asked. In these tests 1004 asks for a new PIN,
		// 1006 asks for it again, and 1005 asks for the current PIN.
		ShadowActivity.IntentForResult ifr = shadowOf(home.get()).getNextStartedActivityForResult();
		assertEquals(requestCode, ifr.requestCode);
		assertEquals(PINEntry.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(ifr.intent, 0).activityInfo.name);
		// The screen gets a copy, and ifr.intent stays as it was started for receiveResult below.
		ActivityController<PINEntry> ctl = Robolectric.buildActivity(PINEntry.class, new Intent(ifr.intent)).setup();
		PINEntry screen = ctl.get();
		// Index c - '0' maps '0'..'9' to 0..9, so pin must be digits only.
		int[] digits = { R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9 };
		for (char c : pin.toCharArray())
			screen.findViewById(digits[c - '0']).performClick();
		// OK is pressed with a touch-down event, and the screen must finish on it.
		screen.findViewById(R.id.btnOK).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue(screen.isFinishing());
		ctl.pause().stop().destroy();
		// The home screen is paused, gets the result and is resumed in Android's order. The next
		// PIN screen it starts is what the following call picks up.
		home.pause();
		shadowOf(home.get()).receiveResult(ifr.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		home.resume();
	}

	/**
	 * The account's stored policies (as provisioning saved them) ask for a PIN and encryption;
	 * the phone has been up a while.
	 */
	private void accountRequiresPIN()
	{
		accountRequiresPIN(5);
	}

	private void accountRequiresPIN(int maxFailedAttempts)
	{
		ShadowSystemClock.advanceBy(Duration.ofHours(1));
		SecurityConfig.encrypt("account password");	// the first saved secret creates the data key
		mPolicy.AccountID = "Exchange Mail";
		// Sets the wrong-PIN limit. With 5, one wrong PIN leaves "4 attempts remaining"; with 2,
		// it leaves 1.
		mPolicy.MaxDevicePasswordFailedAttempts = maxFailedAttempts;
		assertTrue(mPolicy.save(BaseServiceProvider.getAppDatabase(), null));
	}

	/**
	 * A new process: no key loaded, no PIN session, the configuration read again.
	 */
	private void restartApp()
	{
		PINManager.resetEncryptionKeys();
		BaseActivity.mPINOKForSession = false;
		SecurityConfig.mLastGood = null;
		// Account settings are read again after the restart, as in a new process.
		BaseServiceProvider.clearAccountSettings();
	}

	@Test
	public void pinIsSetCheckedAndChangedOnThePINScreen()
	{
		accountRequiresPIN();

		// no PIN yet: the home screen asks for a new one, then for it again
		ActivityController<SYMTodayHomeActivity> home = Robolectric.buildActivity(SYMTodayHomeActivity.class).setup();
		answerPINScreen(home, 1004, "2468");
		answerPINScreen(home, 1006, "2468");
		assertTrue(BaseActivity.mPINOKForSession);
		assertTrue(PINManager.hasPINSet());

		// Change PIN: a wrong current PIN is refused; the right one, then the new one twice
		shadowOf(home.get()).clickMenuItem(R.id.mnuChangePIN);
		answerPINScreen(home, 1005, "1111");
		assertEquals("4 attempts remaining", ShadowToast.getTextOfLatestToast());
		// A wrong PIN clears the session's PIN-OK state.
		assertFalse(BaseActivity.mPINOKForSession);
		answerPINScreen(home, 1005, "2468");
		answerPINScreen(home, 1004, "1357");
		answerPINScreen(home, 1006, "1357");
		assertTrue(BaseActivity.mPINOKForSession);
		assertTrue(PINManager.validatePIN("1357", false));
		assertFalse(PINManager.validatePIN("2468", false));
	}

	@Test
	public void aNewPINThatIsNotConfirmedIsAskedForAgain()
	{
		accountRequiresPIN();
		ActivityController<SYMTodayHomeActivity> home = Robolectric.buildActivity(SYMTodayHomeActivity.class).setup();
		answerPINScreen(home, 1004, "2468");
		// A confirmation that does not match stores no PIN.
		answerPINScreen(home, 1006, "1357");
		assertFalse(BaseActivity.mPINOKForSession);
		assertFalse(PINManager.hasPINSet());
		// the PIN screen asked again says why
		assertEquals(home.get().getString(R.string.pin_does_not_match_confirmation),
				shadowOf(home.get()).peekNextStartedActivityForResult().intent.getStringExtra("windroid.extra.PIN_FAILURE"));
		answerPINScreen(home, 1004, "1357");
		answerPINScreen(home, 1006, "1357");
		assertTrue(PINManager.validatePIN("1357", false));
	}

	@Test
	public void dataEncryptedUnderThePINKeyReadsBackAfterARestart()
	{
		accountRequiresPIN();
		choosePIN("2468");
		String enc = SecurityConfig.encrypt("mailbox password");
		// Data saved under the PIN-guarded key is not stored as plain text.
		assertNotEquals("mailbox password", enc);

		// a new process starts with no key loaded: nothing can be read until the PIN is entered
		restartApp();
		assertFalse(PINManager.isAbleToDecryptData());

		ActivityController<SYMTodayHomeActivity> home = Robolectric.buildActivity(SYMTodayHomeActivity.class).setup();
		// Entering the right PIN loads the key again.
		answerPINScreen(home, 1005, "2468");
		assertTrue(PINManager.isAbleToDecryptData());
		assertEquals("mailbox password", SecurityConfig.decrypt(enc));
	}

	@Test
	public void tooManyWrongPINsWipeTheData() throws Exception
	{
		accountRequiresPIN(2);
		choosePIN("2468");
		restartApp();

		ActivityController<SYMTodayHomeActivity> home = Robolectric.buildActivity(SYMTodayHomeActivity.class).setup();
		assertNotNull(BaseServiceProvider.getAccountInfo(home.get(), "Exchange Mail"));
		answerPINScreen(home, 1005, "1111");
		// With a limit of 2, one failure leaves 2 - 1 = 1 attempt.
		assertEquals("1 attempts remaining", ShadowToast.getTextOfLatestToast());
		answerPINScreen(home, 1005, "0000");
		// The second wrong PIN reaches the limit, and the home screen closes.
		assertTrue(home.get().isFinishing());
		// the wipe runs in the background; dropping the account is its last step
		long until = System.currentTimeMillis() + 10000;
		while (BaseServiceProvider.getAccountInfo(home.get(), "Exchange Mail") != null && System.currentTimeMillis() < until)
			Thread.sleep(20);
		assertNull(BaseServiceProvider.getAccountInfo(home.get(), "Exchange Mail"));
		assertFalse(PINManager.hasPINSet());
	}

	@Test
	public void withoutThePolicyNoPINGuardsTheKey()
	{
		// With no policy, saving a PIN does not put the key under it, and the data stays readable
		// without a PIN.
		SecurityConfig.mLastGood = null;
		SecurityConfig.encrypt("account password");
		choosePIN("2468");
		assertFalse(PINManager.hasPINSet());
		assertTrue(PINManager.isAbleToDecryptData());
	}
}
