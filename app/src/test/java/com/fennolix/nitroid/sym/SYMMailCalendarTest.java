/*
 * Robolectric tests that drive the app's mail and calendar screens end to end against an
 * in-process ActiveSync server backed by a Mailbox. setUp starts that server, saves an account
 * pointing at it, probes the protocol, wipes the data, then sets up the "Exchange Mail" provider
 * and its default folders. Each test seeds server items, calls sync() to pull them down, opens
 * screens through openFromHome or hand-built intents, acts on their views, and often syncs again
 * to read what reached the server. The helpers share the main looper: their loops alternate
 * ShadowLooper.idleMainLooper with short sleeps, so background threads that post to this thread
 * can finish. tearDown clears the static RuntimeSettings and stops the server, so no test sees
 * another's state.
 */
package com.fennolix.nitroid.sym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolix.activesync.ActiveSyncRequestBase;
import com.fennolix.activesync.ActiveSyncServiceProvider;
import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.DBHelpers;
import com.fennolix.nitroid.LayoutsTest;
import com.fennolix.nitroid.sym.calendar.SYMCalendarAddEditFragment;
import com.fennolix.nitroid.sym.calendar.SYMCalendarDetailFragment;
import com.fennolix.nitroid.sym.calendar.SYMCalendarFlipViewFragment;
import com.fennolix.nitroid.sym.calendar.SYMCalendarViewActivity;
import com.fennolix.nitroid.sym.email.SYMEmailAddEditFragment;
import com.fennolix.nitroid.sym.email.SYMEmailDetailFragment;
import com.fennolix.nitroid.sym.email.SYMEmailListAdapter;
import com.fennolix.nitroid.sym.email.SYMEmailViewActivity;
import com.fennolix.preferences.NitroPreferences;
import com.fennolix.preferences.SettingsActivityBase;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.stubs.exchange.ActiveSyncServer;
import com.fennolix.stubs.exchange.Mailbox;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * Mail and calendar of the SYM UI, from the home screen, with an account synced from the stand-in
 * Exchange server: open, list, open one item, create one that the next sync sends up.
 */
@RunWith(RobolectricTestRunner.class)
public class SYMMailCalendarTest
{
    /**
     * Server-side store. Tests add items to it before syncing, and read its folders afterwards to
     * check what the app sent up.
     */
    Mailbox mb;
    /**
     * Serves mb over ActiveSync. It is started in setUp and stopped in tearDown.
     */
    ActiveSyncServer srv;
    /**
     * The Robolectric application, used for the database, the package manager and the static
     * StartupReceiver context.
     */
    Context ctx;
    /**
     * The account the app syncs. Its ServerName is built from srv's port at run time.
     */
    AccountParameters ap;
    /**
     * Provider looked up by the "Exchange Mail" account type. It is initialised in setUp, after
     * the protocol probe succeeds.
     */
    BaseServiceProvider bsp;

    /**
     * Order matters here: the server must listen before the probe runs, the probe needs a saved
     * account, and the provider is initialised only after the data is wiped and the account saved
     * again.
     */
    @Before
    public void setUp() throws Exception
    {
        mb = new Mailbox("user", "secret", "user@example.com", "Example User");
        // The server is started with port 0, and the port it reports is read back through
        // srv.port() below, so no fixed port is assumed.
        srv = new ActiveSyncServer(mb).start(0);
        ctx = RuntimeEnvironment.getApplication();
        ap = new AccountParameters();
        // The fields are assigned after init(), so the assigned values are the ones save() writes.
        ap.init();
        ap.UserID = "user";
        ap.Domain = "";
        // Host and port with no scheme; IsSSL is false to match the plain connection the server
        // accepts.
        ap.ServerName = "127.0.0.1:" + srv.port();
        ap.ASServerName = ap.ServerName;
        ap.EmailAddress = "user@example.com";
        ap.StrPassword = "secret";
        ap.IsSSL = false;
        // The probe and initForProtocol both take this config alongside ap. It carries the same
        // user and server, plus a device id from initDeviceID.
        SecurityConfig sc = new SecurityConfig();
        sc.init();
        sc._id = 0;
        sc.UserID = "user";
        sc.ServerName = ap.ServerName;
        sc.DeviceID = ActiveSyncRequestBase.initDeviceID(ctx);
        SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, false);
        // The account is saved here so the probe below runs against a stored account, and saved
        // again after wipeData and after initForProtocol.
        ap.save(db, "");
        ActiveSyncServiceProvider probe = new ActiveSyncServiceProvider();
        probe.setContext(ctx);
        probe.mAccountParams = ap;
        // sb gathers whatever the probe and initForProtocol report. It is the assertion message,
        // so a failed connection says why.
        StringBuilder sb = new StringBuilder();
        assertTrue(sb.toString(), probe.checkProtocol(ap, sc, true, sb));
        DBHelpers.wipeData(db);
        ap.save(db, "");
        // Obtained after the wipe and the second save, so the provider works from the freshly
        // stored account.
        bsp = BaseServiceProvider.getServiceProviderForAccount(ctx, "Exchange Mail");
        assertTrue(sb.toString(), bsp.initForProtocol(ap, sc, sb));
        ap.save(db, "");
        // Picks the folders that sync() then pulls: the inbox, sent and calendar folders the tests
        // read.
        bsp.selectDefaultFolders(ap);
        // StartupReceiver keeps its context statically. It has to be set before any test calls
        // sync(), which starts its refreshing thread.
        StartupReceiver.setContext(ctx);
    }

    /**
     * Runs after every test, pass or fail.
     */
    @After
    public void tearDown()
    {
        // the settings a test picks are kept in a static
        RuntimeSettings.clearSettings();
        // Stopping the server frees its port and ends its thread before the next test's setUp
        // starts a new one.
        srv.stop();
    }

    /** The sync thread's pass: the outbox goes up, then every enabled folder syncs. */
    void sync() throws InterruptedException
    {
        // The four flags are passed as the app's own sync pass uses them. The thread runs in the
        // background, so this call returns at once.
        StartupReceiver.startRefreshingThread(ctx, null, true, false, false);
        // the thread may post to the main looper (this thread) and wait for it
        for (int i = 0; i < 600 && StartupReceiver.isThreadRunning(); i++)
        {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Fails the test on a timeout, rather than letting it read a half-synced database.
        assertFalse(StartupReceiver.isThreadRunning());
        // A last idle runs anything the thread posted just before it stopped.
        ShadowLooper.idleMainLooper();
    }

    /** Starts the home screen, taps a button on it and starts the host the app's intent resolves to. */
    <T extends Activity> T openFromHome(int buttonId, String action, Class<T> host)
    {
        // The package's launcher intent, so the home screen is built the way a launcher would
        // start it.
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        SYMTodayHomeActivity home = Robolectric.buildActivity(SYMTodayHomeActivity.class, launch).setup().get();
        // Lets work posted during setup finish before the button is looked up.
        ShadowLooper.idleMainLooper();
        View b = home.findViewById(buttonId);
        // isShown needs the button and every ancestor to be visible, so a button hidden by the
        // layout fails here.
        assertTrue(b.isShown());
        b.performClick();
        // Robolectric records started activities without launching them, so the intent the click
        // produced is taken from the shadow and built by hand below.
        Intent next = nextStarted(home, action);
        // Checks that the manifest resolves the click's action to the expected host, so a renamed
        // action or host shows up here.
        assertEquals(host.getName(), ctx.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        T act = Robolectric.buildActivity(host, next).setup().get();
        ShadowLooper.idleMainLooper();
        return act;
    }

    /**
     * Mail round trip: one inbox message is listed and opened, then answered, and the reply
     * reaches the server's sent folder after the next sync.
     */
    @Test
    public void mailListsOpensAndSends() throws Exception
    {
        String inbox = mb.folderOfType(Mailbox.TYPE_INBOX).id;
        mb.addItem(inbox, mb.newMail("bob@example.com", "user@example.com", null, "Lunch", "Shall we meet at noon?", false,
                System.currentTimeMillis()));
        // The first sync brings the seeded message into the app's database before the list opens.
        sync();
        SYMEmailViewActivity mail = openFromHome(R.id.BtnEmail, "windroid.VIEW_EMAILLIST", SYMEmailViewActivity.class);
        ListView list = (ListView) mail.findViewById(R.id.lstChatter);
        assertNotNull(list);
        // Exactly one row: the seeded message is the only mail on the server.
        assertEquals(1, list.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row, one that is not attached to
        // the list.
        View row = list.getAdapter().getView(0, null, list);
        // shownBody is also the message, so a failure prints what the row did show.
        assertTrue(shownBody(row), shownBody(row).contains("Lunch"));

        // a tap on the row opens the message with its body
        list.performItemClick(row, 0, list.getAdapter().getItemId(0));
        ShadowLooper.idleMainLooper();
        // The detail replaces the list in the mainPane container of the same activity; no new
        // activity is started.
        Fragment det = mail.getSupportFragmentManager().findFragmentById(R.id.mainPane);
        assertEquals(SYMEmailDetailFragment.class, det.getClass());
        // The body may sit in a WebView's loaded HTML, which shownBody includes.
        assertTrue(shownBody(det.getView()), shownBody(det.getView()).contains("Shall we meet at noon?"));

        // reply from the message (the home's compose button is the licence button in the trial):
        // write and send; the next sync sends it
        det.getView().findViewById(R.id.BtnReply).performClick();
        ShadowLooper.idleMainLooper();
        Fragment compose = mail.getSupportFragmentManager().findFragmentById(R.id.mainPane);
        assertEquals(SYMEmailAddEditFragment.class, compose.getClass());
        // The reply pre-fills the To field with the original sender.
        assertTrue(((TextView) compose.getView().findViewById(R.id.toEditTV)).getText().toString().contains("bob@example.com"));
        ((TextView) compose.getView().findViewById(R.id.edtEmailBody)).setText("Noon is fine");
        // Toolbar buttons are found by the drawable id they are tagged with; see toolbarButton.
        toolbarButton(mail, R.drawable.appb_send).performClick();
        // queued in the background, then the editor gives way to the message
        awaitMainPane(mail, SYMEmailDetailFragment.class);
        // The second sync sends the queued reply, since the sync pass sends the outbox before it
        // syncs folders.
        sync();
        // get(0) takes the first item in the server's sent folder, which starts empty, so that
        // item is the reply.
        Mailbox.Item sent = mb.itemsIn(mb.folderOfType(Mailbox.TYPE_SENT).id).get(0);
        // The app builds the subject as "RE: " followed by the original subject.
        assertEquals("RE: Lunch", sent.prop("Subject"));
        assertTrue(sent.body, sent.body.contains("Noon is fine"));
    }

    /**
     * Outside selection, swiping and search the mail list shows its mails alone: a row shows one
     * sender circle (selectors on the left), no tick boxes and no swipe menu until a swipe, and the
     * screen no reply field and no search bar until a search.
     */
    @Test
    public void theMailListShowsWhatAModeShowsOnlyInThatMode() throws Exception
    {
        // Same seeding as the first test, so the list has one row to inspect.
        String inbox = mb.folderOfType(Mailbox.TYPE_INBOX).id;
        mb.addItem(inbox, mb.newMail("bob@example.com", "user@example.com", null, "Lunch", "Shall we meet at noon?", false,
                System.currentTimeMillis()));
        sync();
        SYMEmailViewActivity mail = openFromHome(R.id.BtnEmail, "windroid.VIEW_EMAILLIST", SYMEmailViewActivity.class);
        ListView list = (ListView) mail.findViewById(R.id.lstChatter);
        View row = list.getAdapter().getView(0, null, list);
        // shownIn checks the view and every group between it and the row, which works on the
        // detached row; isShown would need an attached window.
        assertTrue(shownIn(row, R.id.photoCheckBoxLayoutLeft));
        // Each id must be hidden. The resource entry name is the message, so a failure names the
        // view that showed.
        for (int id : new int[] { R.id.chkBoxLeft, R.id.chkBoxRight, R.id.photoCheckBoxLayoutRight, R.id.btnRightMenuTitle,
                R.id.leftSwipeMenu })
            assertFalse(mail.getResources().getResourceEntryName(id), shownIn(row, id));
        // The root view of the window, so the reply field and search bar are looked for across the
        // whole screen.
        View screen = mail.findViewById(R.id.lstChatter).getRootView();
        for (int id : new int[] { R.id.edtResponse, R.id.sym_toolbar_search, R.id.searchHistoryList })
            assertFalse(mail.getResources().getResourceEntryName(id), shownIn(screen, id));

        // a swipe shows the menu it uncovers; the search button shows the search bar
        ((SYMEmailListAdapter) list.getAdapter()).updateSwipableView(row, 1);
        assertTrue(shownIn(row, R.id.btnRightMenuTitle));
        // The uncovered menu's title is the Mark string.
        assertEquals(mail.getString(R.string.Mark), ((TextView) row.findViewById(R.id.btnRightMenuTitle)).getText().toString());
        toolbarButton(mail, R.drawable.appb_search).performClick();
        // Idling lets the click's posted work show the bar before the check.
        ShadowLooper.idleMainLooper();
        assertTrue(shownIn(screen, R.id.sym_toolbar_search));
    }

    /** The home and the mail list show their title once: in headerTitleTV, the toolbar's own title left empty. */
    @Test
    public void aToolbarShowsTheScreensTitleOnce() throws Exception
    {
        // A sync with an empty mailbox, so the mail screen opens on a synced account.
        sync();
        SYMEmailViewActivity mail = openFromHome(R.id.BtnEmail, "windroid.VIEW_EMAILLIST", SYMEmailViewActivity.class);
        Toolbar bar = (Toolbar) mail.findViewById(R.id.toolbar);
        // The screen's title sits in the custom headerTitleTV view inside the toolbar.
        assertEquals("Inbox", ((TextView) bar.findViewById(R.id.headerTitleTV)).getText().toString());
        // String.valueOf turns a null title into "null" for the message, while TextUtils.isEmpty
        // accepts both null and "".
        assertTrue(String.valueOf(bar.getTitle()), TextUtils.isEmpty(bar.getTitle()));
        // The home screen is built separately from its launcher intent, as in openFromHome.
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        SYMTodayHomeActivity home = Robolectric.buildActivity(SYMTodayHomeActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        bar = (Toolbar) home.findViewById(R.id.toolbar);
        assertEquals(home.getString(R.string.app_name), ((TextView) bar.findViewById(R.id.headerTitleTV)).getText().toString());
        assertTrue(String.valueOf(bar.getTitle()), TextUtils.isEmpty(bar.getTitle()));
    }

    /**
     * Calendar round trip: a server event shows in the agenda and its detail, and a new daily
     * event saved in the editor reaches the server with its reminder and recurrence.
     */
    @Test
    public void homeDrawerOpensCalendarWhichListsOpensAndCreates() throws Exception
    {
        // an event tomorrow on the server
        Calendar day = Calendar.getInstance();
        // Tomorrow at 10:00 local time. The seconds are not reset, so StartTime carries the
        // current second.
        day.add(Calendar.DAY_OF_MONTH, 1);
        day.set(Calendar.HOUR_OF_DAY, 10);
        day.set(Calendar.MINUTE, 0);
        // The compact UTC form: in a UTC+2 zone, 10:00 local prints as 08:00 UTC, e.g.
        // "…T080000Z". The 'Z' is a literal, which is correct only because the zone is set to UTC.
        java.text.SimpleDateFormat fmt = new java.text.SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        fmt.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        Mailbox.Item ev = new Mailbox.Item();
        ev.cls = "Calendar";
        ev.set(4, "Subject", "Standup");
        ev.set(4, "StartTime", fmt.format(day.getTime()));
        // The same Calendar is moved on after StartTime is formatted, so EndTime is 15 minutes
        // later.
        day.add(Calendar.MINUTE, 15);
        ev.set(4, "EndTime", fmt.format(day.getTime()));
        ev.set(4, "Location", "Room 1");
        mb.addItem(mb.folderOfType(Mailbox.TYPE_CALENDAR).id, ev);
        sync();

        // the home's nav drawer (it is the one on screen) opens the calendar
        SYMTodayHomeActivity home = Robolectric.buildActivity(SYMTodayHomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        home.openMainNavDrawer();
        // Drawing frames lets the drawer's slide finish, so isMainNavDrawerOpened reports the
        // settled state.
        frames(home);
        assertTrue(home.isMainNavDrawerOpened());
        // The drawer's profile shows the account's e-mail address set in setUp.
        assertEquals("user@example.com", ((TextView) home.findViewById(R.id.currentProfileEmailTV)).getText().toString());
        View navCal = home.findViewById(R.id.navButtonCalendar);
        assertTrue(navCal.isShown());
        navCal.performClick();
        // The drawer's calendar entry starts the day view through this action.
        Intent next = nextStarted(home, "windroid.VIEW_CALENDAR_DAY");
        assertEquals(SYMCalendarViewActivity.class.getName(),
                ctx.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        SYMCalendarViewActivity cal = Robolectric.buildActivity(SYMCalendarViewActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();

        // the agenda, from the calendar's own drawer
        cal.openMainNavDrawer();
        // Again frames run the slide, this time for the calendar activity's own drawer.
        frames(cal);
        assertTrue(cal.isMainNavDrawerOpened());
        cal.findViewById(R.id.txtList).performClick();
        frames(cal);
        // Choosing the list closes the drawer.
        assertFalse(cal.isMainNavDrawerOpened());
        ListView agenda = (ListView) cal.findViewById(R.id.lstAppointments);
        // The agenda adapter is set by background loading. Up to 300 rounds of 20 ms are allowed
        // before the non-null check fails.
        for (int i = 0; i < 300 && agenda.getAdapter() == null; i++)
        {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(agenda.getAdapter());
        int pos = -1;
        // The agenda may hold rows that are not Events, hence the instanceof check. If the subject
        // repeats, the last match is kept.
        for (int i = 0; i < agenda.getAdapter().getCount(); i++)
            if (agenda.getAdapter().getItem(i) instanceof Event && "Standup".equals(((Event) agenda.getAdapter().getItem(i)).Subject))
                pos = i;
        assertTrue(pos >= 0);

        // a tap opens the event with its details
        View evRow = agenda.getAdapter().getView(pos, null, agenda);
        assertTrue(shownBody(evRow), shownBody(evRow).contains("Standup"));
        // The tap starts a new SHOW_EVENT activity instead of swapping a fragment in this one.
        agenda.performItemClick(evRow, pos, agenda.getAdapter().getItemId(pos));
        next = nextStarted(cal, "windroid.SHOW_EVENT");
        SYMCalendarViewActivity show = Robolectric.buildActivity(SYMCalendarViewActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        Fragment det = show.getSupportFragmentManager().findFragmentById(R.id.mainPane);
        assertEquals(SYMCalendarDetailFragment.class, det.getClass());
        String shown = shownBody(det.getView());
        assertTrue(shown, shown.contains("Standup") && shown.contains("Room 1"));

        // the add button: a new event, saved, goes up with the next sync
        cal.findViewById(R.id.floatCompose).performClick();
        next = nextStarted(cal, "windroid.EDIT_EVENT");
        SYMCalendarViewActivity edit = Robolectric.buildActivity(SYMCalendarViewActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(SYMCalendarAddEditFragment.class, edit.getSupportFragmentManager().findFragmentById(R.id.mainPane).getClass());
        // LayoutsTest.unlabelledControls must find no control without a label on the editor's
        // screen.
        assertEquals("[]", LayoutsTest.unlabelledControls(edit.getWindow().getDecorView()).toString());
        ((TextView) edit.findViewById(R.id.edtTitle)).setText("Dentist");
        ((TextView) edit.findViewById(R.id.editLocation)).setText("Main St");
        // repeats daily, with no end
        ((android.widget.Spinner) edit.findViewById(R.id.spn_repeat)).setSelection(1);
        // Idling lets the spinner's selection listener run before saving.
        ShadowLooper.idleMainLooper();
        toolbarButton(edit, R.drawable.appb_save).performClick();
        // saved in the background, then the editor gives way to the calendar under it
        awaitMainPane(edit, SYMCalendarFlipViewFragment.class);
        sync();
        Mailbox.Item up = null;
        // Scans the server's calendar folder for the new event by its subject; the Standup item is
        // also there.
        for (Mailbox.Item i : mb.itemsIn(mb.folderOfType(Mailbox.TYPE_CALENDAR).id))
            if ("Dentist".equals(i.prop("Subject")))
                up = i;
        assertNotNull(up);
        assertEquals("Main St", up.prop("Location"));
        // the default reminder: 15 minutes before
        assertEquals("15", up.prop("Reminder"));
        // a daily series without an end: no Until (not a series that ended in 1970)
        com.fennolix.stubs.exchange.WbxmlNode rec = null;
        // The last prop named Recurrence holds the series; if none exists, rec stays null and the
        // next line throws.
        for (com.fennolix.stubs.exchange.WbxmlNode p : up.props)
            if (p.name.equals("Recurrence"))
                rec = p;
        // ActiveSync recurrence type 0 is daily.
        assertEquals("0", rec.get("Recurrence_Type"));
        assertNull(rec.child("Recurrence_Until"));
    }

    /** The detail of the user's own event without attendees offers no Accept, Decline or Tentative. */
    @Test
    public void aPlainEventsDetailShowsNoMeetingAnswers() throws Exception
    {
        // Tomorrow at the current time of day, for an hour.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 1);
        Mailbox.Item ev = serverEvent("Dentist", start, 60);
        // Only the organizer is set, to the account's own address, and no attendee property is
        // added, so this is the user's plain event.
        ev.set(4, "Organizer_Email", "user@example.com");
        sync();
        // The detail is opened straight from an intent carrying the server item's id, without
        // going through the agenda.
        Intent show = new Intent("windroid.SHOW_EVENT").putExtra("windroid.extra.OBJECT_ID", ev.id);
        SYMCalendarViewActivity act = Robolectric.buildActivity(SYMCalendarViewActivity.class, show).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(SYMCalendarDetailFragment.class, act.getSupportFragmentManager().findFragmentById(R.id.mainPane).getClass());
        // The subject being shown proves the detail loaded, so the hidden buttons are not just an
        // empty view.
        assertTrue(act.findViewById(R.id.txtSubjectAppointment).isShown());
        for (int id : new int[] { R.id.BtnAccepted, R.id.BtnDecline, R.id.BtnTentative })
            assertFalse(act.findViewById(id).isShown());
    }

    /**
     * Same format as the inline one above: the literal 'Z' matches because the formatter's zone is
     * UTC.
     */
    static String utc(Calendar c)
    {
        java.text.SimpleDateFormat fmt = new java.text.SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        fmt.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return fmt.format(c.getTime());
    }

    /** Adds an event to the server's calendar, from start for the given minutes. */
    Mailbox.Item serverEvent(String subject, Calendar start, int minutes)
    {
        Mailbox.Item ev = new Mailbox.Item();
        ev.cls = "Calendar";
        ev.set(4, "Subject", subject);
        ev.set(4, "StartTime", utc(start));
        // A clone, so the caller's start Calendar is left unchanged.
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MINUTE, minutes);
        ev.set(4, "EndTime", utc(end));
        mb.addItem(mb.folderOfType(Mailbox.TYPE_CALENDAR).id, ev);
        return ev;
    }

    /** The day pager's page of the shown day. */
    View dayPage(SYMCalendarViewActivity cal)
    {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) cal.findViewById(R.id.day_pager);
        return pager.findViewWithTag(pager.getCurrentItem());
    }

    /** An all-day event today: the calendar opens and its day view lists it with the all-day events. */
    @Test
    public void anAllDayEventShowsInTheDayView() throws Exception
    {
        // Local midnight today: all four fields below the day are cleared.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // 24 * 60 = 1440 minutes, which runs the event to the next midnight.
        Mailbox.Item ev = serverEvent("Company holiday", day, 24 * 60);
        ev.set(4, "AllDayEvent", "1");
        sync();
        SYMCalendarViewActivity cal = openFromHome(R.id.BtnCalendar, "windroid.VIEW_CALENDAR_DAY", SYMCalendarViewActivity.class);
        // The current page is today's, which is the day the calendar opens on.
        View page = dayPage(cal);
        com.fennolix.nitroid.sym.utiity.uiview.SYMCalDayViewAllDayView allDay = null;
        // Stops once the all-day view lists events, or after 300 rounds of 20 ms. The holder's
        // first child is fetched again each round, since loading may replace it.
        for (int i = 0; i < 300 && (allDay == null || allDay.getAllDayEvents() == null || allDay.getAllDayEvents().isEmpty()); i++)
        {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            ViewGroup holder = (ViewGroup) page.findViewById(R.id.lvViewAllDayHolder);
            allDay = (com.fennolix.nitroid.sym.utiity.uiview.SYMCalDayViewAllDayView) holder.getChildAt(0);
        }
        // Frames make sure the view is laid out and drawn before isShown and the text check.
        frames(cal);
        assertTrue(allDay.isShown());
        assertTrue(shownBody(allDay), shownBody(allDay).contains("Company holiday"));
    }

    /** Lets the page's loader and the main looper run until the page's day view draws that text. */
    static boolean awaitDrawn(View page, String subject) throws InterruptedException
    {
        for (int i = 0; i < 300; i++)
        {
            ShadowLooper.idleMainLooper();
            // Exact 1080 by 2000 measure and layout, since an off-screen page may never have been
            // laid out.
            page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            page.layout(0, 0, 1080, 2000);
            final StringBuilder texts = new StringBuilder();
            // The canvas records every drawText call and joins the strings with '|'. It is 2400
            // pixels tall, more than the 2000 of the layout, so events near the bottom still draw.
            Canvas c = new Canvas(Bitmap.createBitmap(1080, 2400, Bitmap.Config.ARGB_8888))
            {
                @Override
                public void drawText(String text, float x, float y, android.graphics.Paint paint)
                {
                    texts.append(text).append('|');
                }
            };
            ((ViewGroup) page.findViewById(R.id.viewScroll)).getChildAt(0).draw(c);
            // A substring match, so the subject may be drawn with other text.
            if (texts.indexOf(subject) >= 0)
                return true;
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * A daily series starting tomorrow: the day view of tomorrow shows its first occurrence, also
     * when the week's occurrences were laid out (by the home screen's upcoming widget) after the
     * calendar had built tomorrow's page.
     */
    @Test
    public void theDayViewShowsADailySeriesFirstOccurrence() throws Exception
    {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        day.set(Calendar.HOUR_OF_DAY, 9);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        Mailbox.Item ev = serverEvent("Standup", day, 15);
        // Recurrence type 0 (daily), interval 1 and five occurrences, so the series covers
        // tomorrow and the four days after it.
        com.fennolix.stubs.exchange.WbxmlNode rec = new com.fennolix.stubs.exchange.WbxmlNode(4, "Recurrence");
        rec.put("Recurrence_Type", "0").put("Recurrence_Interval", "1").put("Recurrence_Occurrences", "5");
        ev.props.add(rec);
        // The same Calendar moved to 14:00 tomorrow, for the second, single event.
        day.set(Calendar.HOUR_OF_DAY, 14);
        serverEvent("Budget Review", day, 60);
        sync();
        SYMCalendarViewActivity cal = openFromHome(R.id.BtnCalendar, "windroid.VIEW_CALENDAR_DAY", SYMCalendarViewActivity.class);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) cal.findViewById(R.id.day_pager);
        // Tomorrow's page is already built next to the current one, since ViewPager keeps a
        // neighbour page on each side by default.
        View tomorrow = pager.findViewWithTag(pager.getCurrentItem() + 1);
        // Waiting for Budget Review makes sure the page is built and loaded before the widget lays
        // out the week.
        assertTrue(awaitDrawn(tomorrow, "Budget Review"));
        // Creating the upcoming widget runs its provider, which lays out the week's occurrences
        // after tomorrow's page was built.
        shadowOf(android.appwidget.AppWidgetManager.getInstance(ctx)).createWidget(com.fennolix.nitroid.widgets.UpcomingWidgetProvider.class,
                R.layout.widget_upcoming);
        // a swipe to tomorrow
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        assertTrue(awaitDrawn(dayPage(cal), "Budget Review"));
        // The series' first occurrence has to be drawn on the same page too, not just the single
        // event.
        assertTrue(awaitDrawn(dayPage(cal), "Standup"));
    }

    /**
     * Settings test: a reminder and privacy picked in Settings become the defaults of a new event,
     * checked first in the editor and then on the server.
     */
    @Test
    @SuppressWarnings("deprecation")
    public void theDefaultReminderAndPrivacyPickedInSettingsAreANewEventsOwn() throws Exception
    {
        sync();
        // Settings, Calendar: each default is a list of the editor's words that stores its position
        Intent i = new Intent("windroid.NEW_PREFERENCES");
        i.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivityBase.class.getName());
        Bundle args = new Bundle();
        args.putString("FragmentID", "frag_calendar");
        i.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS, args);
        NitroPreferences np = Robolectric.buildActivity(NitroPreferences.class, i).setup().get();
        SettingsActivityBase page = null;
        // The settings page is a platform fragment, so it is looked up in the platform fragment
        // manager rather than the support one.
        for (android.app.Fragment f : np.getFragmentManager().getFragments())
            if (f instanceof SettingsActivityBase)
                page = (SettingsActivityBase) f;
        ListPreference reminder = (ListPreference) page.findPreference("Cal_DefReminder");
        ListPreference privacy = (ListPreference) page.findPreference("Cal_DefPrivacy");
        // The default reminder before any change.
        assertEquals("15 minutes before", reminder.getEntry());
        // The stored value is found by position among the displayed entries. If the wording
        // changes, indexOf gives -1 and setValueIndex fails.
        reminder.setValueIndex(java.util.Arrays.asList(reminder.getEntries()).indexOf("30 minutes before"));
        privacy.setValueIndex(java.util.Arrays.asList(privacy.getEntries()).indexOf("Private"));

        SYMCalendarViewActivity cal = openFromHome(R.id.BtnCalendar, "windroid.VIEW_CALENDAR_DAY", SYMCalendarViewActivity.class);
        cal.findViewById(R.id.floatCompose).performClick();
        SYMCalendarViewActivity edit = Robolectric.buildActivity(SYMCalendarViewActivity.class,
                nextStarted(cal, "windroid.EDIT_EVENT")).setup().get();
        ShadowLooper.idleMainLooper();
        // The editor's reminder spinner starts on the picked default, not on 15 minutes.
        assertEquals("30 minutes before", ((android.widget.Spinner) edit.findViewById(R.id.spn_reminder)).getSelectedItem());
        ((TextView) edit.findViewById(R.id.edtTitle)).setText("Dentist");
        toolbarButton(edit, R.drawable.appb_save).performClick();
        awaitMainPane(edit, SYMCalendarFlipViewFragment.class);
        sync();
        // The calendar folder is empty before this save, so get(0) is the new event.
        Mailbox.Item up = mb.itemsIn(mb.folderOfType(Mailbox.TYPE_CALENDAR).id).get(0);
        assertEquals("30", up.prop("Reminder"));
        // ActiveSync sensitivity 2 is private.
        assertEquals("2", up.prop("Sensitivity"));
    }

    /** The editor's Repeat dialog shows the picked repeat's controls only: weekly, the week days and no month or year control. */
    @Test
    public void aWeeklyRepeatShowsNoMonthOrYearControl() throws Exception
    {
        // Only the editor's dialog is inspected here; nothing is saved.
        SYMCalendarViewActivity cal = openFromHome(R.id.BtnCalendar, "windroid.VIEW_CALENDAR_DAY", SYMCalendarViewActivity.class);
        cal.findViewById(R.id.floatCompose).performClick();
        SYMCalendarViewActivity edit = Robolectric.buildActivity(SYMCalendarViewActivity.class,
                nextStarted(cal, "windroid.EDIT_EVENT")).setup().get();
        ShadowLooper.idleMainLooper();
        // the editor's last repeat, Custom, opens the Repeat dialog
        android.widget.Spinner repeat = (android.widget.Spinner) edit.findViewById(R.id.spn_repeat);
        repeat.setSelection(repeat.getCount() - 1);
        ShadowLooper.idleMainLooper();
        // The custom repeat dialog is a platform DialogFragment tagged "custom repeat".
        android.app.Dialog dlg = ((android.app.DialogFragment) edit.getFragmentManager().findFragmentByTag("custom repeat")).getDialog();
        ((android.widget.Spinner) dlg.findViewById(R.id.spn_repeat)).setSelection(2);
        ShadowLooper.idleMainLooper();
        // The weekday picker shows for a weekly repeat.
        assertTrue(dlg.findViewById(R.id.weekDaysContainer).isShown());
        // Each month and year control must be hidden; a failure names the control by its resource
        // entry name.
        for (int id : new int[] {R.id.radioBtnSpecificDayOfMonth, R.id.spn_specificdayOfMonthRowDay, R.id.spn_radioBtnspecificdayweekOfMonthRowWeek,
                R.id.radioBtnSpecificDayOfYear, R.id.spn_specificdayOfYearRowMonth, R.id.spn_specificdayweekmonthOfYearRowMonth})
            assertFalse(edit.getResources().getResourceEntryName(id), dlg.findViewById(id).isShown());
    }

    /** A weekly repeat applied without touching the days repeats on the start's weekday, which the dialog shows ticked. */
    @Test
    public void aWeeklyRepeatAppliedAsShownRepeatsOnTheStartsDay() throws Exception
    {
        // With the account synced, the event saved below can go up with the next sync.
        sync();
        SYMCalendarViewActivity cal = openFromHome(R.id.BtnCalendar, "windroid.VIEW_CALENDAR_DAY", SYMCalendarViewActivity.class);
        cal.findViewById(R.id.floatCompose).performClick();
        SYMCalendarViewActivity edit = Robolectric.buildActivity(SYMCalendarViewActivity.class,
                nextStarted(cal, "windroid.EDIT_EVENT")).setup().get();
        ShadowLooper.idleMainLooper();
        ((TextView) edit.findViewById(R.id.edtTitle)).setText("Review");
        android.widget.Spinner repeat = (android.widget.Spinner) edit.findViewById(R.id.spn_repeat);
        repeat.setSelection(repeat.getCount() - 1);
        ShadowLooper.idleMainLooper();
        android.app.Dialog dlg = ((android.app.DialogFragment) edit.getFragmentManager().findFragmentByTag("custom repeat")).getDialog();
        ((android.widget.Spinner) dlg.findViewById(R.id.spn_repeat)).setSelection(2);
        ShadowLooper.idleMainLooper();
        // The dialog is applied without ticking or unticking any weekday.
        dlg.findViewById(R.id.btnMenuSubActionapply).performClick();
        ShadowLooper.idleMainLooper();
        toolbarButton(edit, R.drawable.appb_save).performClick();
        awaitMainPane(edit, SYMCalendarFlipViewFragment.class);
        sync();
        // The folder was empty, so get(0) is the saved event.
        Mailbox.Item up = mb.itemsIn(mb.folderOfType(Mailbox.TYPE_CALENDAR).id).get(0);
        com.fennolix.stubs.exchange.WbxmlNode rec = null;
        for (com.fennolix.stubs.exchange.WbxmlNode p : up.props)
            if (p.name.equals("Recurrence"))
                rec = p;
        // ActiveSync recurrence type 1 is weekly.
        assertEquals("1", rec.get("Recurrence_Type"));
        // The expected weekday is taken from now plus one hour. Near midnight that is already the
        // next day, and the expectation follows it.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.HOUR_OF_DAY, 1);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). The bit is 1 << (day - 1): Sunday 1,
        // Monday 2, Wednesday 8, Saturday 64.
        assertEquals("" + (1 << (start.get(Calendar.DAY_OF_WEEK) - 1)), rec.get("Recurrence_DayOfWeek"));
    }

    /**
     * Sending and saving rest on the editors' checks: a mail with no recipient and an event with
     * no title are refused with a message, and nothing goes to the server.
     */
    @Test
    public void aMailWithoutRecipientAndAnEventWithoutTitleAreRefused() throws Exception
    {
        // A message is needed so a forward can be opened from its detail.
        mb.addItem(mb.folderOfType(Mailbox.TYPE_INBOX).id, mb.newMail("bob@example.com", "user@example.com", null, "Plan",
                "the plan", false, System.currentTimeMillis()));
        sync();
        SYMEmailViewActivity mail = openFromHome(R.id.BtnEmail, "windroid.VIEW_EMAILLIST", SYMEmailViewActivity.class);
        ListView list = (ListView) mail.findViewById(R.id.lstChatter);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        // awaitMainPane returns the detail fragment once it fills the main pane.
        Fragment det = awaitMainPane(mail, SYMEmailDetailFragment.class);
        det.getView().findViewById(R.id.BtnForward).performClick();
        Fragment fwd = awaitMainPane(mail, SYMEmailAddEditFragment.class);
        // A forward leaves To empty; trim also accepts leftover spaces.
        assertEquals("", ((TextView) fwd.getView().findViewById(R.id.toEditTV)).getText().toString().trim());
        toolbarButton(mail, R.drawable.appb_send).performClick();
        ShadowLooper.idleMainLooper();
        assertDialogSays(mail, R.string.add_atleast_one_recipient);
        // The same editor instance stays in the pane, so nothing typed is lost.
        assertEquals(fwd, mail.getSupportFragmentManager().findFragmentById(R.id.mainPane));

        // An editor opened straight from the EDIT_EVENT action, with no event to edit.
        SYMCalendarViewActivity edit = Robolectric.buildActivity(SYMCalendarViewActivity.class,
                new Intent("windroid.EDIT_EVENT")).setup().get();
        ShadowLooper.idleMainLooper();
        ((TextView) edit.findViewById(R.id.editLocation)).setText("Main St");
        toolbarButton(edit, R.drawable.appb_save).performClick();
        ShadowLooper.idleMainLooper();
        assertDialogSays(edit, R.string.cannot_save_event_without_a_title_);
        assertEquals(SYMCalendarAddEditFragment.class, edit.getSupportFragmentManager().findFragmentById(R.id.mainPane).getClass());
        // A sync after both refusals, so anything queued would have gone up before the two counts.
        sync();
        // Nothing reached the server: no calendar item and no sent mail.
        assertEquals(0, mb.itemsIn(mb.folderOfType(Mailbox.TYPE_CALENDAR).id).size());
        assertEquals(0, mb.itemsIn(mb.folderOfType(Mailbox.TYPE_SENT).id).size());
    }

    /** A daily series deleted whole from its detail leaves none of its days in the calendar. */
    @Test
    public void aDeletedSeriesLeavesNoDayBehind() throws Exception
    {
        // Tomorrow at the current time; five daily occurrences follow.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        Mailbox.Item ev = serverEvent("Standup", day, 15);
        com.fennolix.stubs.exchange.WbxmlNode rec = new com.fennolix.stubs.exchange.WbxmlNode(4, "Recurrence");
        rec.put("Recurrence_Type", "0").put("Recurrence_Interval", "1").put("Recurrence_Occurrences", "5");
        ev.props.add(rec);
        sync();
        SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, false);
        // Writes occurrence rows up to a week past the start, so the final check covers expanded
        // days and not just the master event.
        Event.expandRecurrences(db, new java.util.Date(day.getTimeInMillis() + TimeUnit.DAYS.toMillis(7)));
        SYMCalendarViewActivity act = Robolectric.buildActivity(SYMCalendarViewActivity.class,
                new Intent("windroid.SHOW_EVENT").putExtra("windroid.extra.OBJECT_ID", ev.id)).setup().get();
        ShadowLooper.idleMainLooper();
        // Delete on the event's detail, which is opened by its server id.
        toolbarButton(act, R.drawable.appb_delete).performClick();
        ShadowLooper.idleMainLooper();
        // The confirmation dialog's apply button, which deletes the whole series.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnMenuSubActionapply).performClick();
        ShadowLooper.idleMainLooper();
        // The window runs from one day before the start to seven days after it, covering all five
        // occurrences, e.g. starts at tomorrow −1 day through tomorrow +7.
        assertEquals(0, Event.getEvents(db, day.getTimeInMillis() - TimeUnit.DAYS.toMillis(1), day.getTimeInMillis() + TimeUnit.DAYS.toMillis(7)).size());
    }

    /** An event the store refuses to save keeps its editor open with what the user typed. */
    @Test
    public void anEventThatFailsToSaveKeepsItsEditorOpen() throws Exception
    {
        // The editor is reached as a user would reach it, from the calendar's add button.
        SYMCalendarViewActivity cal = openFromHome(R.id.BtnCalendar, "windroid.VIEW_CALENDAR_DAY", SYMCalendarViewActivity.class);
        cal.findViewById(R.id.floatCompose).performClick();
        SYMCalendarViewActivity edit = Robolectric.buildActivity(SYMCalendarViewActivity.class,
                nextStarted(cal, "windroid.EDIT_EVENT")).setup().get();
        ShadowLooper.idleMainLooper();
        ((TextView) edit.findViewById(R.id.edtTitle)).setText("Dentist");
        // SQLite RAISE(ABORT) inside a BEFORE INSERT trigger makes every insert into ND_Event
        // fail, so the save fails in the store.
        BaseServiceProvider.getDatabase(ctx, false).execSQL("CREATE TRIGGER refuse BEFORE INSERT ON ND_Event BEGIN SELECT RAISE(ABORT, 'full'); END");
        toolbarButton(edit, R.drawable.appb_save).performClick();
        // The newest dialog right after the click is taken as the save's progress dialog.
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        // Waits up to 300 rounds of 20 ms for the background save to end and the progress dialog
        // to close.
        for (int i = 0; i < 300 && progress.isShowing(); i++)
        {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        BaseServiceProvider.getDatabase(ctx, false).execSQL("DROP TRIGGER refuse"); // the database outlives the test
        // The progress dialog must close on failure too, not stay up.
        assertFalse(progress.isShowing());
        assertEquals(SYMCalendarAddEditFragment.class, edit.getSupportFragmentManager().findFragmentById(R.id.mainPane).getClass());
        // The typed title is still in the editor after the failed save.
        assertEquals("Dentist", ((TextView) edit.findViewById(R.id.edtTitle)).getText().toString());
    }

    /** Clearing a category chip drops that id alone, not the part of a longer id that it matches. */
    @Test
    public void clearingACategoryFilterKeepsALongerIdThatContainsIt() throws Exception
    {
        // The flip view is the calendar's main pane, and its filter field is set directly.
        SYMCalendarViewActivity cal = openFromHome(R.id.BtnCalendar, "windroid.VIEW_CALENDAR_DAY", SYMCalendarViewActivity.class);
        SYMCalendarFlipViewFragment flip = (SYMCalendarFlipViewFragment) awaitMainPane(cal, SYMCalendarFlipViewFragment.class);
        // A comma-separated list of category ids with a trailing comma: "1" and "12".
        flip.mAppliedCategoriesFilters = "1,12,";
        flip.clearAppliedFilter("1");
        // Only the entry "1" is removed and its neighbouring commas stay, so "1,12," becomes
        // ",12," with "12" intact. The result is read back through SYMUtils, so the change has to
        // reach what that method reads.
        assertEquals(",12,", com.fennolix.nitroid.sym.utiity.SYMUtils.getAppliedEventCategoriesFilter(cal));
    }

    /** Draws a second of frames: the drawer slides as it does on screen. */
    static void frames(Activity act)
    {
        Canvas c = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++)
        {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            act.getWindow().getDecorView().draw(c);
        }
        // A final idle runs whatever the last frame posted.
        ShadowLooper.idleMainLooper();
    }

    /** Lets background work and the main looper run until the main pane holds that fragment. */
    static Fragment awaitMainPane(FragmentActivity act, Class<?> cls) throws InterruptedException
    {
        Fragment f = null;
        for (int i = 0; i < 300; i++)
        {
            ShadowLooper.idleMainLooper();
            f = act.getSupportFragmentManager().findFragmentById(R.id.mainPane);
            // An exact class match; a subclass would not count.
            if (f != null && f.getClass() == cls)
                return f;
            Thread.sleep(20);
        }
        // Reached only on timeout. The assertion then fails and shows the class in the pane, or
        // null for an empty pane.
        assertEquals(cls, f == null ? null : f.getClass());
        return f;
    }

    /**
     * Pulls intents from the shadow's queue of started activities in order, dropping those with
     * other actions until one matches. Dropped and returned intents are consumed, so a later call
     * sees only later starts.
     */
    static Intent nextStarted(Activity act, String action)
    {
        Intent next;
        do
            next = shadowOf(act).getNextStartedActivity();
        while (next != null && !action.equals(next.getAction()));
        // The action is the message when no match is left.
        assertNotNull(action, next);
        return next;
    }

    /** The newest dialog fragment the screen shows carries this message. */
    static void assertDialogSays(Activity act, int stringId)
    {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        // The dialog's decor view is walked like any view, so text in any TextView of the dialog
        // counts.
        String shown = shownBody(d.getWindow().getDecorView());
        assertTrue(shown, shown.contains(act.getString(stringId)));
    }

    /** The text a view shows: its web views' HTML and its visible text views. */
    static String shownBody(View v)
    {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    /**
     * WebView is tested first because it is itself a ViewGroup; otherwise its children would be
     * walked instead. Only the last loadDataWithBaseURL call counts.
     */
    static void collect(View v, StringBuilder sb)
    {
        if (v instanceof WebView)
        {
            ShadowWebView.LoadDataWithBaseURL d = shadowOf((WebView) v).getLastLoadDataWithBaseURL();
            if (d != null)
                sb.append(d.data).append('\n');
        }
        else if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
            sb.append(((TextView) v).getText()).append('\n');
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), sb);
    }

    /** The view with this id is drawn where its root is: it and the groups holding it are visible. */
    static boolean shownIn(View root, int id)
    {
        View v = root.findViewById(id);
        // A missing id fails here instead of reading as hidden.
        assertNotNull(v);
        for (; v != root; v = (View) v.getParent())
            if (v.getVisibility() != View.VISIBLE)
                return false;
        return root.getVisibility() == View.VISIBLE;
    }

    /** The toolbar button a fragment set up with this drawable (SYMBaseFragment.setupToolBarActions). */
    static View toolbarButton(Activity act, int drawableId)
    {
        View v = act.getWindow().getDecorView().findViewWithTag(Integer.valueOf(drawableId));
        assertNotNull(v);
        return v;
    }
}
