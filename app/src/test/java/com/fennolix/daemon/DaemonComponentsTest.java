/*
 * Drives the daemon's broadcast receivers and services the way Android would, using Robolectric
 * and one saved account per test. account() saves that account before each test, and close()
 * resets the PIN keys, security statics, the session PIN flag and the databases after it. Helpers
 * post the new-mail notification and take out its button intents, run NotificationActionService,
 * build SMS broadcasts, answer the PIN screen and wait for the PIN lock alarm. The tests share
 * static state that the code changes: StartupReceiver.mNewMessages, NetStateChangeReceiver's
 * connected flag and iteration count, BaseActivity.mPINOKForSession and SecurityConfig.mLastGood.
 */
package com.fennolix.daemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.MotionEvent;

import com.fennolix.crypto.PINManager;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.PolicySpec;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.data.appobjects.SecurityOverride;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.keystore.KeyStoreService;
import com.fennolix.libraries.data.DBProfile;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.PINEntry;
import com.fennolix.nitroid.sym.SYMTodayHomeActivity;
import com.fennolix.nitroid.widgets.HCEmailWidgetProvider;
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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

/**
 * The daemon's handlers as Android calls them: the buttons of the new-mail notification, the
 * connectivity and background-data broadcasts, an incoming SMS, and the inactivity lock.
 */
@RunWith(RobolectricTestRunner.class)
public class DaemonComponentsTest
{
	/**
	 * The application context, set again in account() before each test.
	 */
	Context ctx;

	@Before
	public void account()
	{
		// Cached database and account settings and the profiles are cleared first, so the account
		// saved below is the only one the test sees.
		BaseServiceProvider.clearDatabaseSettings();
		BaseServiceProvider.clearAccountSettings();
		DBProfile.resetProfiles();
		ctx = RuntimeEnvironment.getApplication();
		AccountParameters ap = new AccountParameters();
		ap.init();
		ap.UserID = "user";
		ap.EmailAddress = "user@example.com";
		ap.StrPassword = "secret";
		ap.ServerName = "127.0.0.1:1";
		ap.IsSSL = false;
		ap.ServerClass = "com.fennolix.activesync.ActiveSyncServiceProvider141";
		// The kill code that anSMSWithTheKillCodeWipesTheDataAndOtherSMSDoNothing sends as
		// "TDKILL:4321".
		ap.KillCode = "4321";
		// Makes the account follow the background-data setting, which
		// backgroundDataTurnedOffStopsPushAndOnStartsIt switches off and on.
		ap.setHonorBGData(true);
		assertTrue(ap.save(BaseServiceProvider.getAppDatabase(), null));
		// Cleared again after the save, so later getAccountInfo calls read the saved row rather
		// than settings cached before it existed.
		BaseServiceProvider.clearAccountSettings();
	}

	@After
	public void close()
	{
		// Resets the static state a test may leave behind: encryption keys, the current policy,
		// policy overrides, the session PIN flag and an open PIN entry.
		PINManager.resetEncryptionKeys();
		SecurityConfig.mLastGood = null;
		SecurityOverride.clear();
		BaseActivity.mPINOKForSession = false;
		PINEntry.endPIN();
		BaseServiceProvider.clearAccountSettings();
		BaseServiceProvider.cleanupDatabases();
	}

	/**
	 * Saves a minimal text mail in the inbox and reads it back by MessageID, so the returned
	 * object carries the database _id that getMessageForID lookups need.
	 */
	static MailMessage mail(SQLiteDatabase db, String id)
	{
		MailMessage m = new MailMessage();
		m.MessageID = id;
		m.FolderID = "inbox";
		m.Subject = "S" + id;
		m.StrFrom = "bob@example.com";
		m.Body = "Hello";
		m.BodyFormat = "Text";
		m.ReceivedOn = new Date();
		m.save(db, null);
		return MailMessage.getMessageForMessageID(db, id);
	}

	/** the new-mail notification the sync thread posts for this mail; returns its button's intent */
	Intent notificationButton(MailMessage m, int button)
	{
		ArrayList<MailMessage> arrived = new ArrayList<MailMessage>();
		arrived.add(m);
		// The pending new-message list is guarded by its own lock. It is reduced to this one ID,
		// so the notification handleNewMail posts is about this mail only.
		synchronized (StartupReceiver.mNewMessages)
		{
			StartupReceiver.mNewMessages.clear();
			StartupReceiver.mNewMessages.add(m.MessageID);
		}
		StartupReceiver.handleNewMail(ctx, true, arrived);
		// The notification is found by its fixed ID NOTIFY_NEWMAIL. button indexes its actions:
		// the test uses 0 for Delete and 1 for Mark as read.
		Notification n = shadowOf(notifications()).getNotification(StartupReceiver.NOTIFY_NEWMAIL);
		assertNotNull(n);
		// getSavedIntent gives the service intent wrapped in the action's PendingIntent, which
		// runService then delivers.
		return shadowOf(n.actions[button].actionIntent).getSavedIntent();
	}

	NotificationManager notifications()
	{
		return (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** the component Android runs for a started service intent: built and given the command */
	static void runService(Intent started)
	{
		// create() runs onCreate, then startCommand(0, 1) delivers the intent with no flags and
		// start ID 1.
		Robolectric.buildService(NotificationActionService.class, started).create().startCommand(0, 1);
	}

	Intent nextStartedService()
	{
		// Takes the oldest startService intent Robolectric has recorded and removes it; returns
		// null when none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	@Test
	public void notificationButtonsMarkReadAndDeleteAndQueueTheChangeForTheServer()
	{
		SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
		MailMessage m1 = mail(db, "m1");
		MailMessage m2 = mail(db, "m2");

		// "Mark as read": seen at once, the read waits in the queue, a poll is started
		runService(notificationButton(m1, 1));
		// Pressing a button removes the new-mail notification.
		assertNull(shadowOf(notifications()).getNotification(StartupReceiver.NOTIFY_NEWMAIL));
		// The database is fetched again after the service ran, rather than reusing the handle from
		// before.
		db = BaseServiceProvider.getAppDatabase();
		assertTrue(MailMessage.getMessageForID(db, m1._id).IsSeen);
		ArrayList<MailMessage> q = MailMessage.getMessageQueue(db);
		assertEquals(1, q.size());
		assertEquals(MailMessage.OP_READ, q.get(0).SendAction);
		assertEquals("m1", q.get(0).OriginalMessageID);
		// The read is not sent right away: a poll of ExchangeListenerSvc, flagged with
		// THREAD_POLL, is started to carry the queued change.
		Intent poll = nextStartedService();
		assertEquals(ExchangeListenerSvc.class.getName(), poll.getComponent().getClassName());
		assertTrue(poll.getBooleanExtra("windroid.THREAD_POLL", false));

		// "Delete": the mail is marked for deletion on the server
		runService(notificationButton(m2, 0));
		db = BaseServiceProvider.getAppDatabase();
		MailMessage gone = MailMessage.getMessageForID(db, m2._id);
		assertTrue(gone.IsDeleted);
		assertEquals(MailMessage.OP_DELETE_SERVER, gone.SendAction);
		assertEquals(ExchangeListenerSvc.class.getName(), nextStartedService().getComponent().getClassName());
	}

	@Test
	public void aConnectionLostAndRegainedStartsPush()
	{
		// The current network is kept so it can be restored. Setting it to null makes the
		// broadcast report no connection.
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo up = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// Set to 3 so the assertion below shows that the lost connection reset the count to 0.
		NetStateChangeReceiver.nIteration = 3;
		ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Delivers the queued broadcast to the registered receiver on the main looper.
		ShadowLooper.idleMainLooper();
		assertEquals(0, NetStateChangeReceiver.nIteration);
		assertFalse(NetStateChangeReceiver.mCurrentlyConnected);
		// Nothing is started while offline.
		assertNull(nextStartedService());

		shadowOf(cm).setActiveNetworkInfo(up);
		// Background data is on, so with the account honouring it the regained connection starts
		// the ActiveSync push service.
		shadowOf(cm).setBackgroundDataSetting(true);
		ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertTrue(NetStateChangeReceiver.mCurrentlyConnected);
		assertEquals(ActiveSyncListenerSvc.class.getName(), nextStartedService().getComponent().getClassName());
	}

	@Test
	public void backgroundDataTurnedOffStopsPushAndOnStartsIt()
	{
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With background data off, the account's push is stopped and no service is started.
		shadowOf(cm).setBackgroundDataSetting(false);
		ctx.sendBroadcast(new Intent("android.net.conn.BACKGROUND_DATA_SETTING_CHANGED"));
		ShadowLooper.idleMainLooper();
		assertFalse(NetStateChangeReceiver.mCurrentlyConnected);
		assertNull(nextStartedService());

		shadowOf(cm).setBackgroundDataSetting(true);
		ctx.sendBroadcast(new Intent("android.net.conn.BACKGROUND_DATA_SETTING_CHANGED"));
		ShadowLooper.idleMainLooper();
		assertTrue(NetStateChangeReceiver.mCurrentlyConnected);
		assertEquals(ActiveSyncListenerSvc.class.getName(), nextStartedService().getComponent().getClassName());
	}

	/** a GSM SMS-DELIVER PDU from +15551234 with the text in UCS-2 */
	static byte[] smsPdu(String text)
	{
		// The bytes follow the SMS-DELIVER layout in order: header, sender address, protocol and
		// coding scheme, timestamp, then the user-data length and the text.
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(0);			// no service centre
		b.write(0x04);		// SMS-DELIVER
		b.write(8);			// 8 digits
		b.write(0x91);		// international
		byte[] from = { 0x51, 0x55, 0x21, 0x43 };
		b.write(from, 0, from.length);
		b.write(0);			// protocol
		b.write(0x08);		// UCS-2
		byte[] ts = { 0x62, 0x21, 0x31, 0x20, 0x00, 0x00, 0x00 };
		b.write(ts, 0, ts.length);
		// UTF-16BE gives two bytes per character, so "TDKILL:4321" (11 characters) becomes 22
		// bytes.
		byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
		// The length is one byte holding the count of bytes, not characters. write keeps only the
		// low 8 bits, so a 128-character text (256 bytes) would be written as 0.
		b.write(ud.length);
		b.write(ud, 0, ud.length);
		return b.toByteArray();
	}

	static Intent sms(String text)
	{
		Intent i = new Intent("android.provider.Telephony.SMS_RECEIVED");
		Bundle extras = new Bundle();
		// SMS_RECEIVED broadcasts carry their PDUs as an Object array of byte arrays under "pdus".
		extras.putSerializable("pdus", new Object[] { smsPdu(text) });
		i.putExtras(extras);
		return i;
	}

	@Test
	public void anSMSWithTheKillCodeWipesTheDataAndOtherSMSDoNothing()
	{
		// the wipe hands the key store its reset: Android binds the app's own key store service
		Intent bind = new Intent("KeyStoreIntent");
		bind.setClassName(ctx.getPackageName(), KeyStoreService.class.getName());
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(ctx, KeyStoreService.class), Robolectric.setupService(KeyStoreService.class).onBind(new Intent()));
		mail(BaseServiceProvider.getAppDatabase(), "m1");
		// An ordinary text leaves both the account and the mail in place.
		ctx.sendBroadcast(sms("see you at 5"));
		ShadowLooper.idleMainLooper();
		assertNotNull(BaseServiceProvider.getAccountInfo(ctx, "Exchange Mail"));
		assertNotNull(MailMessage.getMessageForMessageID(BaseServiceProvider.getAppDatabase(), "m1"));

		// The text carries the account's kill code, 4321, so the account and its mail are removed.
		ctx.sendBroadcast(sms("TDKILL:4321"));
		ShadowLooper.idleMainLooper();
		assertNull(BaseServiceProvider.getAccountInfo(ctx, "Exchange Mail"));
		assertNull(MailMessage.getMessageForMessageID(BaseServiceProvider.getAppDatabase(), "m1"));
	}

	/** answers the PIN screen the home screen started with the PIN, and hands the result back as Android does */
	static void answerPINScreen(ActivityController<SYMTodayHomeActivity> home, int requestCode, String pin)
	{
		// Takes the PIN screen the home screen started for a result and checks its request code
		// (1005 in this file's tests).
		ShadowActivity.IntentForResult ifr = shadowOf(home.get()).getNextStartedActivityForResult();
		assertEquals(requestCode, ifr.requestCode);
		ActivityController<PINEntry> ctl = Robolectric.buildActivity(PINEntry.class, new Intent(ifr.intent)).setup();
		PINEntry screen = ctl.get();
		int[] digits = { R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9 };
		// Each character indexes the digit buttons: '2' - '0' = 2 clicks btn2. A character that is
		// not a digit falls outside the array and throws.
		for (char c : pin.toCharArray())
			screen.findViewById(digits[c - '0']).performClick();
		// OK is pressed with a single ACTION_DOWN touch event at (0, 0).
		screen.findViewById(R.id.btnOK).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		ctl.pause().stop().destroy();
		// The result reaches the home screen while it is paused and before it resumes, the order
		// Android uses for onActivityResult.
		home.pause();
		shadowOf(home.get()).receiveResult(ifr.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		home.resume();
	}

	/** waits for the PIN lock alarm (set from a thread of its own) to be due in about that many ms */
	ShadowAlarmManager.ScheduledAlarm pinLockAlarmIn(long ms) throws Exception
	{
		// Polls every 10 ms for up to 5 s until the next alarm is due within 2000 ms of now plus
		// ms. For ms = 300000, a trigger between now+298 s and now+302 s passes.
		AlarmManager alm = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		long until = System.currentTimeMillis() + 5000;
		ShadowAlarmManager.ScheduledAlarm a = shadowOf(alm).peekNextScheduledAlarm();
		while ((a == null || Math.abs(a.triggerAtTime - System.currentTimeMillis() - ms) > 2000) && System.currentTimeMillis() < until)
		{
			Thread.sleep(10);
			a = shadowOf(alm).peekNextScheduledAlarm();
		}
		assertNotNull(a);
		assertEquals(System.currentTimeMillis() + ms, a.triggerAtTime, 2000);
		// The alarm must start PINLockSvc; the caller runs that service with this alarm's intent.
		assertEquals(PINLockSvc.class.getName(), shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
		return a;
	}

	/** the PIN was last asked for that many seconds earlier than saved, and than the screen holds */
	static void idleFor(int seconds, BaseActivity screen)
	{
		// Moves the last PIN prompt back by the same amount in two places: in the saved config,
		// which PINLockSvc reads, and in the screen's copy, so both see the same idle time.
		SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
		SecurityConfig sc = SecurityConfig.getConfig(db, "Exchange Mail");
		sc.LastPINPromptTime = new Date(sc.LastPINPromptTime.getTime() - seconds * 1000L);
		assertTrue(sc.save(db, null));
		sc = screen.getSecurityConfig();
		sc.LastPINPromptTime = new Date(sc.LastPINPromptTime.getTime() - seconds * 1000L);
	}

	@Test
	public void afterTheInactivityTimeTheScreenAsksForThePINAgain() throws Exception
	{
		// the server's policy: a PIN guarding the data key, asked again after 300 s without use;
		// widget data hidden while locked; the phone has been up a while
		ShadowSystemClock.advanceBy(Duration.ofHours(1));
		PINManager.resetEncryptionKeys();
		SecurityConfig policy = new SecurityConfig();
		policy.DevicePasswordEnabled = true;
		policy.RequireDeviceEncryption = true;
		policy.MaxInactivityTimeDeviceLock = 300;
		policy.AccountID = "Exchange Mail";
		// Made the current policy: a PIN is required, the data is encrypted, and the PIN is asked
		// again after 300 s idle.
		SecurityConfig.mLastGood = policy;
		SecurityOverride.enforcePolicy("TDPREFERENCES", PolicySpec.getPolicySpec(PolicySpec.POL_NAME_HideWidgetDataWhenLocked), "1", new StringBuilder());
		// Encrypting a value creates the data key, which the PIN set next protects.
		SecurityConfig.encrypt("account password");
		assertTrue(policy.save(BaseServiceProvider.getAppDatabase(), null));
		policy.setPIN("2468");
		PINManager.saveSecurityConfiguration(policy);
		BaseActivity.mPINOKForSession = false;

		// Starting the home screen with no PIN given this session opens the PIN screen under
		// request code 1005.
		ActivityController<SYMTodayHomeActivity> home = Robolectric.buildActivity(SYMTodayHomeActivity.class).setup();
		answerPINScreen(home, 1005, "2468");
		assertTrue(BaseActivity.mPINOKForSession);
		// Pausing the home screen leads to the lock alarm, set 300 s ahead.
		home.pause();
		ShadowAlarmManager.ScheduledAlarm a = pinLockAlarmIn(300000);

		// run while 201 s are still left (the app was used after the alarm was set): the service
		// sets the alarm again for the time left
		idleFor(100, home.get());
		Robolectric.buildService(PINLockSvc.class, shadowOf(a.operation).getSavedIntent()).create().startCommand(0, 1);
		pinLockAlarmIn(201000);

		// the lock time has passed: the service redraws the widgets (now hiding their data), and
		// the screen asks for the PIN
		AppWidgetManager awm = AppWidgetManager.getInstance(ctx);
		// Binds one instance, ID 7, of the app's e-mail widget, so that the service's widget
		// redraw has a target.
		shadowOf(awm).setAllowedToBindAppWidgets(true);
		ComponentName widget = new ComponentName(ctx, HCEmailWidgetProvider.class);
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = widget;
		shadowOf(awm).addInstalledProvider(info);	// the home screen shows the app's e-mail widget
		assertTrue(awm.bindAppWidgetIdIfAllowed(7, widget));
		// Cleared so that the first broadcast recorded afterwards is the widget update.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		// 201 more seconds brings the idle time to 100 + 201 = 301 s, past the 300 s limit.
		idleFor(201, home.get());
		Robolectric.buildService(PINLockSvc.class, shadowOf(a.operation).getSavedIntent()).create().startCommand(0, 1);
		Intent update = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
		assertEquals(widget, update.getComponent());
		assertEquals(7, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0]);
		home.resume();
		// Resuming after the lock has cleared the session flag and opened the PIN screen again.
		assertFalse(BaseActivity.mPINOKForSession);
		answerPINScreen(home, 1005, "2468");
		assertTrue(BaseActivity.mPINOKForSession);
		home.pause().stop().destroy();
	}
}
