package com.fennolix.nitroid.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.fennolix.crypto.PINManager;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.data.appobjects.Task;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.DBProfile;
import com.fennolix.nitroid.sym.calendar.SYMCalendarViewActivity;
import com.fennolix.servicemanager.BaseServiceProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;

/**
 * The home-screen widgets over the account's stored mail, events and tasks: each provider, placed
 * on the home screen, fills its rows through onUpdate; the list widgets' factories give one row
 * per item; with the app PIN set and not yet entered, each widget shows its lock panel instead.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest
{
	Context ctx;
	ShadowAppWidgetManager widgets;

	@Before
	public void accountWithData()
	{
		// The database path is set before any database below is opened.
		DBProfile.setDBPath();
		ctx = RuntimeEnvironment.getApplication();
		// Widgets are placed through this shadow, and createWidget runs the provider's onUpdate.
		widgets = shadowOf(AppWidgetManager.getInstance(ctx));
		SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
		AccountParameters ap = new AccountParameters();
		ap.init();
		ap.UserID = "user";
		ap.EmailAddress = "user@example.com";
		ap.save(db, "");

		MailMessage m = new MailMessage();
		m.MessageID = "m1";
		m.FolderID = "inbox";
		m.Subject = "Quarterly report";
		// The sender is in quoted display-name form, as a mail header gives it.
		m.StrFrom = "\"Erin Stone\" <erin@example.com>";
		m.Body = "Numbers attached";
		m.ReceivedOn = new Date();
		m.save(db, null);

		long now = System.currentTimeMillis();
		Event e = new Event();
		e.EventID = "e1";
		e.Subject = "Design review";
		e.Location = "Room 4";
		// Starts one hour ahead (3600 * 1000 = 3,600,000 ms) and ends two hours ahead, so it
		// counts as upcoming.
		e.StartDateTime = new Date(now + 3600 * 1000L);
		e.EndDateTime = new Date(now + 2 * 3600 * 1000L);
		e.save(db, null);

		// No due date is set, which aTaskWithoutDueDateShowsNoDate relies on.
		Task t = new Task();
		t.TaskID = "t1";
		t.Subject = "File taxes";
		t.save(db, null);
	}

	@After
	public void forget()
	{
		// Keys, the last-good policy, databases and settings are static and outlive a test;
		// without this reset the PIN test's lock state would reach the tests after it.
		PINManager.resetEncryptionKeys();
		SecurityConfig.mLastGood = null;
		BaseServiceProvider.cleanupDatabases();
		BaseServiceProvider.clearDatabaseSettings();
		BaseServiceProvider.clearAccountSettings();
	}

	private void setWidgetMode(MultiWidgetProvider.MODES mode)
	{
		// The widget mode is stored on the account and read when the widget updates, so it must be
		// saved before createWidget.
		AccountParameters ap = BaseServiceProvider.getAccountInfo(ctx, "Exchange Mail");
		ap.setWidgetMode(mode);
		ap.save(BaseServiceProvider.getDatabase(ctx, false), "");
	}

	private String text(View root, int id)
	{
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private int visibility(View root, int id)
	{
		return root.findViewById(id).getVisibility();
	}

	@Test
	public void multiWidgetShowsTheRowsOfEachModeItsButtonsChoose()
	{
		setWidgetMode(MultiWidgetProvider.MODES.Email);
		int id = widgets.createWidget(MultiWidgetProvider.class, R.layout.widget_multi_calendar);
		View v = widgets.getViewFor(id);
		assertEquals("Quarterly report", text(v, R.id.subject_1));
		// Only one mail exists, so the second row stays hidden.
		assertEquals(View.GONE, visibility(v, R.id.email_2));

		// a mode button goes through WidgetChooser, which updates the widget in the new mode.
		// Robolectric hands an explicit broadcast to every receiver whose filter matches its
		// action, Android only to the named one: the other widgets must not take this update.
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			if (w.broadcastReceiver instanceof AppWidgetProvider && !(w.broadcastReceiver instanceof MultiWidgetProvider))
				ctx.unregisterReceiver(w.broadcastReceiver);
		v.findViewById(R.id.BtnModeCal).performClick();
		// Delivers the WidgetChooser broadcast so the update runs before the view is read.
		ShadowLooper.idleMainLooper();
		// The update replaces the widget's views, so the old reference would still show the email
		// rows.
		v = widgets.getViewFor(id);
		assertEquals("Design review", text(v, R.id.subject_1));
		assertEquals("Room 4", text(v, R.id.Location_1));

		v.findViewById(R.id.BtnModeTask).performClick();
		ShadowLooper.idleMainLooper();
		v = widgets.getViewFor(id);
		assertEquals("File taxes", text(v, R.id.subject_1));
		// No PIN is set here, so the lock panel stays hidden.
		assertEquals(View.GONE, visibility(v, R.id.layLockHolder));
	}

	@Test
	public void upcomingWidgetShowsTheNextEvent()
	{
		View v = widgets.getViewFor(widgets.createWidget(UpcomingWidgetProvider.class, R.layout.widget_upcoming));
		assertEquals("Design review", text(v, R.id.appt_subject));
		assertEquals("Room 4", text(v, R.id.appt_location));
	}

	@Test
	public void listWidgetsAndTheirFactoriesGiveARowPerItem()
	{
		View v = widgets.getViewFor(widgets.createWidget(HCEmailWidgetProvider.class, R.layout.widget_hcemail));
		// The single stored mail is counted as unread.
		assertEquals("1 " + ctx.getString(R.string.unread), text(v, R.id.txtSubTitle));
		assertEquals(View.GONE, visibility(v, R.id.layLockHolder));
		v = widgets.getViewFor(widgets.createWidget(HCAgendaWidgetProvider.class, R.layout.widget_hcagenda));
		assertEquals(View.VISIBLE, visibility(v, R.id.layHolder));
		v = widgets.getViewFor(widgets.createWidget(HCTaskWidgetProvider.class, R.layout.widget_hctask));
		assertEquals(View.VISIBLE, visibility(v, R.id.layHolder));

		assertEquals("Quarterly report", firstRowSubject(HCEmailsWidgetService.class));
		assertEquals("Design review", firstRowSubject(HCAgendaWidgetService.class));
		assertEquals("File taxes", firstRowSubject(HCTaskWidgetService.class));

		// a tapped row comes back to its provider, which opens the item by its type
		Intent click = new Intent(ctx, HCAgendaWidgetProvider.class).setAction(HCEmailWidgetProvider.LAUNCH_ACTION);
		click.putExtra("windroid.extra.OBJECT_ID", "e1");
		// The provider picks the screen from this type; 3 leads to the event view asserted below.
		click.putExtra("windroid.extra.OBJECT_TYPE", 3);
		// Called directly so only this provider handles the tap.
		new HCAgendaWidgetProvider().onReceive(ctx, click);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("windroid.SHOW_EVENT", started.getAction());
		assertEquals("e1", started.getStringExtra("windroid.extra.OBJECT_ID"));
		assertEquals(SYMCalendarViewActivity.class.getName(), ctx.getPackageManager().resolveActivity(started, 0).activityInfo.name);
	}

	private String firstRowSubject(Class<? extends RemoteViewsService> svc)
	{
		RemoteViewsService service = Robolectric.setupService(svc);
		RemoteViewsService.RemoteViewsFactory f = service.onGetViewFactory(new Intent(ctx, svc));
		// onCreate runs before getCount, as the widget host would call them.
		f.onCreate();
		assertEquals(1, f.getCount());
		RemoteViews row = f.getViewAt(0);
		assertNotNull(row);
		return text(row.apply(ctx, null), R.id.subject);
	}

	/** A task with no due date shows no date in the multi widget and the task widget. */
	@Test
	public void aTaskWithoutDueDateShowsNoDate()
	{
		setWidgetMode(MultiWidgetProvider.MODES.Tasks);
		View v = widgets.getViewFor(widgets.createWidget(MultiWidgetProvider.class, R.layout.widget_multi_calendar));
		assertEquals("File taxes", text(v, R.id.subject_1));
		// A missing due date gives an empty string, not a placeholder.
		assertEquals("", text(v, R.id.TaskDue_1));

		RemoteViewsService service = Robolectric.setupService(HCTaskWidgetService.class);
		RemoteViewsService.RemoteViewsFactory f = service.onGetViewFactory(new Intent(ctx, HCTaskWidgetService.class));
		f.onCreate();
		assertEquals("", text(f.getViewAt(0).apply(ctx, null), R.id.EmailTimeStamp));
	}

	@Test
	public void pinNotEnteredShowsTheLockPanel()
	{
		SecurityConfig policy = new SecurityConfig();
		policy.DevicePasswordEnabled = true;
		policy.RequireDeviceEncryption = true;
		SecurityConfig.mLastGood = policy;
		SecurityConfig.encrypt("first secret");
		policy.setPIN("2468");
		// The saved configuration is what the widgets check for a PIN.
		PINManager.saveSecurityConfiguration(policy);
		// Dropping the keys leaves the PIN set but not entered; the assert confirms data can't be
		// decrypted.
		PINManager.resetEncryptionKeys();
		assertFalse(PINManager.isAbleToDecryptData());

		setWidgetMode(MultiWidgetProvider.MODES.Calendar);
		View v = widgets.getViewFor(widgets.createWidget(MultiWidgetProvider.class, R.layout.widget_multi_calendar));
		assertEquals(View.VISIBLE, visibility(v, R.id.layLockHolder));
		// The lock panel replaces the rows rather than sitting over them.
		assertEquals(View.GONE, visibility(v, R.id.layHolder));
		v = widgets.getViewFor(widgets.createWidget(UpcomingWidgetProvider.class, R.layout.widget_upcoming));
		assertEquals(View.VISIBLE, visibility(v, R.id.layLockHolder));
		v = widgets.getViewFor(widgets.createWidget(HCTaskWidgetProvider.class, R.layout.widget_hctask));
		assertEquals(View.VISIBLE, visibility(v, R.id.layLockHolder));
		assertEquals(View.GONE, visibility(v, R.id.layHolder));
	}
}

