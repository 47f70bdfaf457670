package com.fennolix.daemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.TextView;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.DlgEZConfig;
import com.fennolix.nitroid.EZConfig;
import com.fennolix.nitroid.helpers.Addressee;
import com.fennolix.nitroid.widgets.UpcomingWidgetProvider;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.stubs.exchange.ActiveSyncServer;
import com.fennolix.stubs.exchange.Mailbox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * An account set up by quick config (the EZ_CONFIG host, as the home screen opens it) against the
 * stand-in server; then the sync thread: the outbox and queued mail operations go up, the folders
 * sync and new mail is announced; and push: Ping reports a change and the sync brings it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupReceiverTest
{
    /**
     * Shared by every test; setUp builds a new server and account each time, and tearDown stops
     * both.
     */
    Mailbox mb;
    ActiveSyncServer srv;
    Context ctx;
    AccountParameters ap;

    @Before
    public void setUp() throws Exception
    {
        mb = new Mailbox("user", "secret", "user@example.com", "Example User");
        // Port 0 takes any free port; the quick-config dialog is given srv.port() below.
        srv = new ActiveSyncServer(mb).start(0);
        ctx = RuntimeEnvironment.getApplication();
        // quick config as the home screen opens it (windroid.EZ_CONFIG): SSL is refused, plain ActiveSync fits
        Robolectric.buildActivity(EZConfig.class, new Intent("windroid.EZ_CONFIG")).setup();
        DlgEZConfig dlg = (DlgEZConfig) ShadowDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.txtUserID)).setText("user");
        ((EditText) dlg.findViewById(R.id.txtEmailAddress)).setText("user@example.com");
        ((EditText) dlg.findViewById(R.id.txtServer)).setText("127.0.0.1:" + srv.port());
        ((EditText) dlg.findViewById(R.id.txtPassword)).setText("secret");
        dlg.findViewById(R.id.btnGo).performClick();
        // The set-up does not go ahead until this alert is answered with its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the button's answer runs on the main looper: it shows the progress and starts the set-up thread
        ShadowLooper.idleMainLooper();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The set-up runs on its own thread and reports through the main looper. The loop idles
        // the looper until the progress dialog closes, with a 60-second bound so a stuck set-up
        // fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 60000;
        while (progress.isShowing() && System.currentTimeMillis() < end)
        {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Fails here when the set-up ended without success, not only when it timed out.
        assertTrue(dlg.mbSuccess);
        ap = BaseServiceProvider.getAccountInfo(ctx, "Exchange Mail");
        assertFalse(ap.IsSSL);
        // StartupReceiver keeps static state that outlives a test; it gets this test's context and
        // no password failure left over from an earlier test.
        StartupReceiver.setContext(ctx);
        StartupReceiver.clearLastPasswordFail();
    }

    @After
    public void tearDown()
    {
        // Push is stopped while the server still answers, so no push thread outlives the test.
        ActiveSyncListenerSvc.stopPush(ctx);
        srv.stop();
    }

    /** the sync thread as the polling service starts it; waits for it to end */
    static void runSyncThread(Context ctx) throws Exception
    {
        // Returns once the thread is started; the caller waits on it below.
        StartupReceiver.startRefreshingThread(ctx, null, true, false, false);
        Thread t;
        // mThread is read under the refresh lock, the same lock the test reads it under wherever
        // it looks at the running thread.
        synchronized (StartupReceiver.getRefreshLock())
        {
            t = StartupReceiver.mThread;
        }
        // Bounded wait: a hung sync shows up as the isAlive assertion failing, not as a test that
        // never ends.
        t.join(60000);
        assertFalse(t.isAlive());
    }

    /**
     * Finds a local folder by its ActiveSync folder type string; returns null when no folder has
     * that type.
     */
    static Folder folder(SQLiteDatabase db, String asType)
    {
        for (Folder f : Folder.getFolderArray(db))
            if (asType.equals(f.ASFolderType))
                return f;
        return null;
    }

    @Test
    public void anAccountSetUpByQuickConfigSyncsEveryKindOfItemAndSendsTheOutbox() throws Exception
    {
        assertEquals("com.fennolix.activesync.ActiveSyncServiceProvider141", ap.ServerClass);
        Mailbox.Item mail = mb.addItem(mb.folderOfType(Mailbox.TYPE_INBOX).id, mb.newMail("bob@example.com",
                "user@example.com", null, "Hello", "Body text", false, System.currentTimeMillis()));
        Mailbox.Item ev = new Mailbox.Item();
        ev.cls = "Calendar";
        ev.set(4, "Subject", "Standup");
        ev.set(4, "StartTime", "20261214T090000Z");
        ev.set(4, "EndTime", "20261214T091500Z");
        mb.addItem(mb.folderOfType(Mailbox.TYPE_CALENDAR).id, ev);
        Mailbox.Item ct = new Mailbox.Item();
        ct.cls = "Contacts";
        ct.set(1, "FirstName", "Erin");
        ct.set(1, "Email1Address", "erin@example.com");
        mb.addItem(mb.folderOfType(Mailbox.TYPE_CONTACTS).id, ct);
        Mailbox.Item tk = new Mailbox.Item();
        tk.cls = "Tasks";
        tk.set(9, "Subject", "File taxes");
        mb.addItem(mb.folderOfType(Mailbox.TYPE_TASKS).id, tk);
        Mailbox.Item nt = new Mailbox.Item();
        nt.cls = "Notes";
        nt.set(23, "Subject", "Ideas");
        nt.body = "Build a boat";
        mb.addItem(mb.folderOfType(Mailbox.TYPE_NOTES).id, nt);

        SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, false);
        // After set-up, every server folder has exactly one local row.
        assertEquals(mb.folders.size(), Folder.getFolderArray(db).size());
        // notes are not synchronized by default: the user turns their folder on
        Folder notes = folder(db, "10");
        notes.IsEnabled = true;
        // Saved, so the sync thread reads the enabled flag from the database.
        notes.save(db, "");
        // a new mail in the outbox, as the compose screen leaves it
        MailMessage out = queuedMail("out1", "Carol <carol@example.com>; user@example.com", "Report", "Numbers attached");
        out.save(db, "");

        runSyncThread(ctx);

        db = BaseServiceProvider.getDatabase(ctx, false);
        assertEquals("Body text", MailMessage.getMessageForMessageID(db, mail.id).Body);
        assertEquals("Standup", com.fennolix.data.appobjects.Event.getEventForID(db, ev.id).Subject);
        assertEquals("erin@example.com", com.fennolix.data.appobjects.Contact.getContactForID(db, ct.id).Email1);
        assertEquals("File taxes", com.fennolix.data.appobjects.Task.getTaskForTaskID(db, tk.id).Subject);
        assertEquals("Build a boat", com.fennolix.data.appobjects.Note.getNoteForNoteID(db, nt.id).Body);
        // the mail went out: a copy in Sent Items, and the one addressed to the user came back in
        Mailbox.Item sent = mb.itemsIn(mb.folderOfType(Mailbox.TYPE_SENT).id).get(0);
        assertEquals("Report", sent.prop("Subject"));
        assertTrue(sent.prop("To").contains("carol@example.com"));
        assertEquals(0, MailMessage.getMessageQueue(db).size());
        boolean bBack = false;
        for (Mailbox.Item i : mb.itemsIn(mb.folderOfType(Mailbox.TYPE_INBOX).id))
            if ("Report".equals(i.prop("Subject")))
                bBack = "Numbers attached".equals(MailMessage.getMessageForMessageID(db, i.id).Body.trim());
        assertTrue(bBack);
    }

    /** A widget placed before the sync shows what it brought once it ends. */
    @Test
    public void theEndOfASyncUpdatesTheWidgets() throws Exception
    {
        // The 'Z' is literal, so the zone must be UTC, or the times sent would be shifted by the
        // local offset.
        java.text.SimpleDateFormat fmt = new java.text.SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        fmt.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        Mailbox.Item ev = new Mailbox.Item();
        ev.cls = "Calendar";
        ev.set(4, "Subject", "Standup");
        // Starts one hour from now (3,600,000 ms) and ends 75 minutes from now (4,500,000 ms), so
        // it is still upcoming when the widget is drawn.
        ev.set(4, "StartTime", fmt.format(new java.util.Date(System.currentTimeMillis() + 3600000L)));
        ev.set(4, "EndTime", fmt.format(new java.util.Date(System.currentTimeMillis() + 4500000L)));
        mb.addItem(mb.folderOfType(Mailbox.TYPE_CALENDAR).id, ev);
        // Robolectric hands an explicit broadcast to every receiver whose filter matches its
        // action, Android only to the named one: the other widgets must not take its update.
        for (ShadowApplication.Wrapper w : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            if (w.broadcastReceiver instanceof AppWidgetProvider && !(w.broadcastReceiver instanceof UpcomingWidgetProvider))
                ctx.unregisterReceiver(w.broadcastReceiver);
        ShadowAppWidgetManager widgets = Shadows.shadowOf(AppWidgetManager.getInstance(ctx));
        // Placed before the sync: at first it shows the no-upcoming-events text.
        int next = widgets.createWidget(UpcomingWidgetProvider.class, R.layout.widget_upcoming);
        TextView subject = (TextView) widgets.getViewFor(next).findViewById(R.id.appt_subject);
        assertEquals(ctx.getString(R.string.no_upcoming_events), subject.getText().toString());

        runSyncThread(ctx);
        // The widget update after the sync runs on the main looper; without idling, the old text
        // would still show.
        ShadowLooper.idleMainLooper();
        subject = (TextView) widgets.getViewFor(next).findViewById(R.id.appt_subject);
        assertEquals("Standup", subject.getText().toString());
    }

    @Test
    public void anOccurrenceDeletedHereIsADeletedExceptionOnTheServer() throws Exception
    {
        Mailbox.Item ev = new Mailbox.Item();
        ev.cls = "Calendar";
        ev.set(4, "Subject", "Standup");
        ev.set(4, "StartTime", "20261214T090000Z");
        ev.set(4, "EndTime", "20261214T091500Z");
        com.fennolix.stubs.exchange.WbxmlNode rec = new com.fennolix.stubs.exchange.WbxmlNode(4, "Recurrence");
        // Five occurrences, so deleting one still leaves later ones to check against.
        rec.put("Recurrence_Type", "0").put("Recurrence_Interval", "1").put("Recurrence_Occurrences", "5");
        ev.props.add(rec);
        mb.addItem(mb.folderOfType(Mailbox.TYPE_CALENDAR).id, ev);
        // refresh runs the sync on the calling thread, so the results can be read right after it
        // returns.
        StartupReceiver.refresh(true, false, false);
        SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, false);
        Event master = Event.getEventForID(db, ev.id);
        assertTrue(master.IsRecurrence);
        // the calendar view expands the series into occurrences
        java.util.ArrayList<Event> series = new java.util.ArrayList<Event>();
        series.add(master);
        Event.expandEventsToDate(db, series, new java.util.Date(1797811200000L));
        long second = 1797238800000L + 24 * 3600 * 1000L;
        Event occ = Event.getChildEventForParentID(db, ev.id, second);
        assertNotNull(occ);
        // "this event" of the delete dialog
        com.fennolix.nitroid.calendar.SliderViewBase.deleteEventOcurrence(occ);
        assertNull(Event.getChildEventForParentID(db, ev.id, second));
        // expanding the series again does not bring it back
        master = Event.getEventForID(db, ev.id);
        // Cleared so expandEventsToDate builds the series again instead of treating it as already
        // expanded.
        master.LastExpansionTime = null;
        series.set(0, master);
        Event.expandEventsToDate(db, series, new java.util.Date(1797811200000L));
        assertNull(Event.getChildEventForParentID(db, ev.id, second));
        // The next day's occurrence is back, so the expansion did run and skipped only the deleted
        // one.
        assertNotNull(Event.getChildEventForParentID(db, ev.id, second + 24 * 3600 * 1000L));
        // This sync sends the deletion up as an exception on the series.
        StartupReceiver.refresh(true, false, false);
        com.fennolix.stubs.exchange.WbxmlNode exs = null;
        for (com.fennolix.stubs.exchange.WbxmlNode p : mb.item(ev.id).props)
            if (p.name.equals("Exceptions"))
                exs = p;
        // One deletion gives exactly one exception, and the series keeps its subject.
        assertEquals(1, exs.all("Exception").size());
        assertEquals("1", exs.get("Exception/Exception_Deleted"));
        assertEquals("20261215T090000Z", exs.get("Exception/Exception_StartTime"));
        assertEquals("Standup", mb.item(ev.id).prop("Subject"));
        db = BaseServiceProvider.getDatabase(ctx, false);
        assertEquals(1, Event.getEventForID(db, ev.id).Direction);
    }

    @Test
    public void aMailTheServerRefusesIsTriedThreeTimesThenWaitsForResend() throws Exception
    {
        SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, false);
        MailMessage out = queuedMail("out2", "carol@example.com", "Minutes", "See below");
        out.save(db, "");
        // With the saved password wrong, every send attempt below is refused.
        ap.StrPassword = "changed";
        ap.save(db, "");
        // Each refresh is one attempt. RetryCount goes 1, 2, 3; the status stays queued after
        // attempts 1 and 2 and turns to error on the third. Each attempt leaves an error message.
        for (int i = 1; i <= 3; i++)
        {
            StartupReceiver.refresh(true, false, false);
            // A fresh handle each time, to read what the sync thread wrote.
            db = BaseServiceProvider.getDatabase(ctx, false);
            MailMessage q = MailMessage.getMessageQueue(db).get(0);
            assertEquals(i, q.RetryCount);
            assertEquals(i < 3 ? MailMessage.MSG_STATUS_QUEUED : MailMessage.MSG_STATUS_ERROR, q.Status);
            assertNotNull(q.ErrorMessage);
        }
        // failed mail is not tried again by itself
        ap.StrPassword = "secret";
        ap.save(db, "");
        // The password is right again, but mail in error status is not sent, so Sent Items stays
        // empty.
        StartupReceiver.refresh(true, false, false);
        assertTrue(mb.itemsIn(mb.folderOfType(Mailbox.TYPE_SENT).id).isEmpty());
        // the queue manager's resend
        db = BaseServiceProvider.getDatabase(ctx, false);
        // resendQueue makes the mail sendable again; the next refresh sends it and empties the
        // queue.
        MailMessage.resendQueue(db);
        StartupReceiver.refresh(true, false, false);
        assertEquals("Minutes", mb.itemsIn(mb.folderOfType(Mailbox.TYPE_SENT).id).get(0).prop("Subject"));
        db = BaseServiceProvider.getDatabase(ctx, false);
        assertEquals(0, MailMessage.getMessageQueue(db).size());
    }

    @Test
    public void aPasswordRefusedToPingStopsPushUntilTheRetryAlarm() throws Exception
    {
        // The push thread checks for free room before each Ping; these stats for the database
        // directory let it go on.
        org.robolectric.shadows.ShadowStatFs.registerStats(
                new java.io.File(com.fennolix.libraries.data.DBHelpers.getDBPath()).getParent(), 100000, 100000, 100000);
        SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, false);
        ap.StrPassword = "changed";
        ap.save(db, "");
        // Taken before the service starts, so the alarm window below is measured from a time no
        // later than the failure.
        long t0 = System.currentTimeMillis();
        Robolectric.buildService(ActiveSyncListenerSvc.class).create();
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        long end = t0 + 20000;
        // Waits until the notification is up and push has ended, at most 20 seconds.
        while ((Shadows.shadowOf(nm).getNotification(StartupReceiver.NOTIFY_PASSWORD) == null
                || ActiveSyncListenerSvc.isPushActive()) && System.currentTimeMillis() < end)
            Thread.sleep(20);
        // the user is told, push ends, and the service comes back after the throttle time (8 minutes)
        assertNotNull(Shadows.shadowOf(nm).getNotification(StartupReceiver.NOTIFY_PASSWORD));
        assertFalse(ActiveSyncListenerSvc.isPushActive());
        android.app.AlarmManager am = (android.app.AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a = Shadows.shadowOf(am).getNextScheduledAlarm();
        // The window is 8 to 9 minutes after t0 (480,000 to 540,000 ms). The message prints the
        // actual offset when it fails.
        assertTrue("" + (a.triggerAtTime - t0), a.triggerAtTime >= t0 + 8 * 60000 && a.triggerAtTime < t0 + 9 * 60000);
    }

    @Test
    public void aChangeInTheMailboxComesThroughPingAndTheNextSync() throws Exception
    {
        runSyncThread(ctx);
        // the device has room for the database (the push thread checks before each Ping)
        org.robolectric.shadows.ShadowStatFs.registerStats(
                new java.io.File(com.fennolix.libraries.data.DBHelpers.getDBPath()).getParent(), 100000, 100000, 100000);
        // the push service, as the home screen or the polling service starts it
        Robolectric.buildService(ActiveSyncListenerSvc.class).create();
        long end = System.currentTimeMillis() + 20000;
        // The server log naming Ping shows that a Ping reached the server.
        while (!srv.log.contains("Ping") && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertTrue(ActiveSyncListenerSvc.isPushActive());
        // Empties the queue of started services, so the search below sees only starts made after
        // the new mail.
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null)
            ;
        Mailbox.Item m = mb.addItem(mb.folderOfType(Mailbox.TYPE_INBOX).id, mb.newMail("dan@example.com",
                "user@example.com", null, "Pushed", "x", false, System.currentTimeMillis()));
        // Ping reports the inbox: the push thread asks the polling service for a refresh
        Intent refresh = null;
        end = System.currentTimeMillis() + 20000;
        while (refresh == null && System.currentTimeMillis() < end)
        {
            Intent i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (i == null)
                Thread.sleep(20);
            else if (i.getComponent() != null && i.getComponent().getClassName().equals(ExchangeListenerSvc.class.getName()))
                refresh = i;
        }
        assertNotNull(refresh);
        assertTrue(refresh.getBooleanExtra("windroid.THREAD_POLL", false));
        // The intent is handed to the service as the system would deliver it; the service starts
        // the sync thread that is waited for below.
        Robolectric.buildService(ExchangeListenerSvc.class, refresh).create();
        Thread t;
        synchronized (StartupReceiver.getRefreshLock())
        {
            t = StartupReceiver.mThread;
        }
        t.join(60000);
        SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, false);
        assertEquals("Pushed", MailMessage.getMessageForMessageID(db, m.id).Subject);
        // Push is still running after the sync it asked for.
        assertTrue(ActiveSyncListenerSvc.isPushActive());
    }

    @Test
    public void theSyncThreadSendsQueuedWorkAndAnnouncesNewMail() throws Exception
    {
        String inbox = mb.folderOfType(Mailbox.TYPE_INBOX).id;
        Mailbox.Item first = mb.addItem(inbox, mb.newMail("bob@example.com", "user@example.com", null, "Lunch?",
                "Noon at the usual place", false, System.currentTimeMillis()));
        StartupReceiver.refresh(true, false, false);
        SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, false);
        MailMessage local = MailMessage.getMessageForMessageID(db, first.id);
        assertNotNull(local);
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(Shadows.shadowOf(nm).getNotification(StartupReceiver.NOTIFY_NEWMAIL));

        // reply, mark read and flag, through the outbox
        MailMessage reply = new MailMessage();
        // Forms a SmartReply together with QuoteOriginal and OriginalMessageID; the server log and
        // the sent body below check that.
        reply._id = -1;
        reply.AccountID = "Exchange Mail";
        reply.Direction = MailMessage.MSG_DIRECTION_OUT;
        reply.Status = MailMessage.MSG_STATUS_QUEUED;
        reply.SendAction = 2;
        reply.QuoteOriginal = true;
        reply.OriginalMessageID = first.id;
        reply.MessageID = "r1";
        reply.StrTo = "bob@example.com";
        reply.Subject = "RE: Lunch?";
        reply.Body = "Sounds good";
        reply.BodyFormat = "Text";
        reply.Importance = 1;
        reply.save(db, "");
        MailMessage.queueOperation(db, local._id, MailMessage.OP_READ, false, false, null);
        MailMessage.queueFlagOperation(db, local._id, 2);
        // categories chosen on the mail go up with it (the category picker's path)
        Integer cat = com.fennolix.nitroid.helpers.CategoryManager.addCategory("Orders");
        // The category list is comma-delimited with a leading and trailing comma; for cat 7 it is
        // ",7,".
        com.fennolix.nitroid.helpers.Categorizer.updateMailMessage(MailMessage.getMessageForID(db, local._id), "," + cat + ",");
        StartupReceiver.refresh(true, false, false);

        assertEquals("1", mb.item(first.id).prop("Read"));
        Mailbox.Item sent = mb.itemsIn(mb.folderOfType(Mailbox.TYPE_SENT).id).get(0);
        assertEquals("RE: Lunch?", sent.prop("Subject"));
        // SmartReply: the server added the original below the answer
        assertTrue(sent.body, sent.body.contains("Sounds good") && sent.body.contains("Noon at the usual place"));
        db = BaseServiceProvider.getDatabase(ctx, false);
        assertEquals(0, MailMessage.getMessageQueue(db).size());
        assertTrue(srv.log.contains("SmartReply"));
        com.fennolix.stubs.exchange.WbxmlNode cats = null;
        for (com.fennolix.stubs.exchange.WbxmlNode p : mb.item(first.id).props)
            if (p.name.equals("Categories"))
                cats = p;
        assertEquals("Orders", cats.get("Category"));
    }

    @Test
    public void queuedMoveAndDeleteReachTheServer() throws Exception
    {
        String inbox = mb.folderOfType(Mailbox.TYPE_INBOX).id;
        // Received time 0; these mails only need to exist.
        Mailbox.Item a = mb.addItem(inbox, mb.newMail("x@example.com", "user@example.com", null, "A", "a", false, 0));
        Mailbox.Item b = mb.addItem(inbox, mb.newMail("x@example.com", "user@example.com", null, "B", "b", false, 0));
        Mailbox.Folder archive = mb.addFolder(inbox, "Archive", Mailbox.TYPE_MAIL);
        StartupReceiver.refresh(true, false, false);
        SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, false);
        // the new folder came with the hierarchy only after a FolderSync: take it in
        BaseServiceProvider.getServiceProviderForAccount(ctx, "Exchange Mail").refreshActiveSyncFolders(true);
        db = BaseServiceProvider.getDatabase(ctx, false);
        // A null folder here would mean the hierarchy refresh did not take in the new folder.
        Folder arch = Folder.getFolderForFolderID(db, archive.id);
        assertNotNull(arch);
        String aId = a.id, bId = b.id;
        MailMessage ma = MailMessage.getMessageForMessageID(db, aId);
        MailMessage.queueMoveOperation(db, ma._id, arch.FolderID);
        MailMessage.markForDeletion(db, "MessageID='" + bId + "'", MailMessage.OP_DELETE_SERVER);
        StartupReceiver.refresh(true, false, false);
        // After the move the item no longer exists under its old id; the archive holds a copy with
        // the same subject.
        assertNull(mb.item(aId));
        assertEquals("A", mb.itemsIn(archive.id).get(0).prop("Subject"));
        assertNull(mb.item(bId));
        // A server-side delete moves the mail to Deleted Items instead of removing it outright.
        assertEquals("B", mb.itemsIn(mb.folderOfType(Mailbox.TYPE_DELETED).id).get(0).prop("Subject"));
    }

    @Test
    public void aMeetingRequestIsAnsweredThroughTheOutbox() throws Exception
    {
        Mailbox.Item req = mb.newMail("Boss <boss@example.com>", "user@example.com", null, "Planning", "Let us plan", false,
                System.currentTimeMillis());
        req.set(2, "MessageClass", "IPM.Schedule.Meeting.Request");
        com.fennolix.stubs.exchange.WbxmlNode mr = new com.fennolix.stubs.exchange.WbxmlNode(2, "MeetingRequest");
        mr.put("StartTime", "2026-12-15T10:00:00.000Z").put("EndTime", "2026-12-15T11:00:00.000Z")
                .put("GlobalObjId", "uid-123").put("Location", "Room 2");
        req.props.add(mr);
        String reqId = mb.addItem(mb.folderOfType(Mailbox.TYPE_INBOX).id, req).id;
        StartupReceiver.refresh(true, false, false);
        SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, false);
        MailMessage local = MailMessage.getMessageForMessageID(db, reqId);
        assertEquals(3, local.MessageType);
        assertEquals("uid-123", local.MeetingID);
        MailMessage.queueOperation(db, local._id, 9, true, false, "See you there", 0);
        StartupReceiver.refresh(true, false, false);
        // Answering removes the request from the inbox.
        assertNull(mb.item(reqId));
        Mailbox.Item booked = mb.itemsIn(mb.folderOfType(Mailbox.TYPE_CALENDAR).id).get(0);
        assertEquals("Planning", booked.prop("Subject"));
        // The request carries times in extended form with milliseconds; the booked item has them
        // in the compact form.
        assertEquals("20261215T100000Z", booked.prop("StartTime"));
        Mailbox.Item answer = mb.itemsIn(mb.folderOfType(Mailbox.TYPE_SENT).id).get(0);
        assertEquals("Accepted: Planning", answer.prop("Subject"));
        assertTrue(answer.prop("To").contains("boss@example.com"));
        // the answer carries the iCalendar reply
        assertTrue(new String(answer.mime, "UTF-8").contains("METHOD=REPLY"));
        // the next sync brings the booked meeting down with its organizer's name
        StartupReceiver.refresh(true, false, false);
        assertEquals("Boss", Addressee.tryExtractName(Event.getEventForID(db, booked.id).Organizers));
    }

    /** Outside peak times (Settings -> Peak times: none) the timed refresh comes after the non-peak interval. */
    @Test
    public void offPeakTheNextPollingWaitsTheNonPeakInterval() throws Exception
    {
        SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, false);
        // All seven days are set to no peak time, then stored with savePeakInfo.
        for (int day = 0; day < 7; day++)
        {
            com.fennolix.data.appobjects.PeakSettings ps = new com.fennolix.data.appobjects.PeakSettings(day);
            ps.PeakType = com.fennolix.data.appobjects.PeakSettings.TYPE_NONE;
            com.fennolix.data.appobjects.PeakSettings.setPeakInfo(ps);
        }
        com.fennolix.data.appobjects.PeakSettings.savePeakInfo(db);
        ap.IsPollingEnabled = true;
        // Off-peak the alarm must follow NonPeakPollInterval (60 minutes), not PollInterval (15).
        ap.PollInterval = 15;
        ap.NonPeakPollInterval = 60;
        ap.save(db, "");
        long t0 = System.currentTimeMillis();
        // the polling service as its alarm starts it
        Intent timed = new Intent(ctx, ExchangeListenerSvc.class);
        // Marks the start as coming from the polling alarm, not from the user.
        timed.putExtra("windroid.extra.TIMED_LAUNCH", true);
        try
        {
            Robolectric.buildService(ExchangeListenerSvc.class, timed).create();
            Thread t;
            synchronized (StartupReceiver.getRefreshLock())
            {
                t = StartupReceiver.mThread;
            }
            // This start may not launch a sync thread, so the thread is only joined when there is
            // one.
            if (t != null)
                t.join(60000);
            android.app.AlarmManager am = (android.app.AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a = Shadows.shadowOf(am).getNextScheduledAlarm();
            // 60 minutes is 3,600,000 ms after t0; the window allows up to one minute more.
            assertTrue("" + (a.triggerAtTime - t0), a.triggerAtTime >= t0 + 60 * 60000 && a.triggerAtTime < t0 + 61 * 60000);
        }
        finally
        {
            // the peak times are kept in memory: back to all day for the other tests
            for (int day = 0; day < 7; day++)
                com.fennolix.data.appobjects.PeakSettings.setPeakInfo(new com.fennolix.data.appobjects.PeakSettings(day));
        }
    }

    /** A rule (subject contains "invoice": colour and lights) acts on new mail that fits it. */
    @Test
    public void aRuleColoursAndAnnouncesTheNewMailItFits() throws Exception
    {
        SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, false);
        // as Settings -> Rules saves it
        com.fennolix.data.appobjects.Rule rl = new com.fennolix.data.appobjects.Rule();
        rl.RuleName = "Invoices";
        com.fennolix.data.appobjects.RuleCondition rc = new com.fennolix.data.appobjects.RuleCondition();
        rc.setConditionTypeCode(2);
        rc.searchSubject(true);
        rc.OperandRHS = "invoice";
        rl.mConditions.add(rc);
        com.fennolix.data.appobjects.RuleAction ra = new com.fennolix.data.appobjects.RuleAction();
        ra.ActionType = "BOTH";
        ra.ActionParamInt1 = 0x20;
        // The LED colour of the new-mail notice, as the assertion below shows.
        ra.ActionParamInt2 = 0xffff0000;
        // The colour given to the matching mail; mail that does not match keeps 0.
        ra.ActionParamInt3 = 0xff0000ff;
        rl.mActions.add(ra);
        com.fennolix.data.appobjects.Rule.saveRule(db, rl);
        try
        {
            String inbox = mb.folderOfType(Mailbox.TYPE_INBOX).id;
            Mailbox.Item inv = mb.addItem(inbox, mb.newMail("shop@example.com", "user@example.com", null, "Invoice 42",
                    "Please pay", false, System.currentTimeMillis()));
            Mailbox.Item other = mb.addItem(inbox, mb.newMail("bob@example.com", "user@example.com", null, "Lunch",
                    "Noon", false, System.currentTimeMillis() - 60000));
            StartupReceiver.refresh(true, false, false);
            db = BaseServiceProvider.getDatabase(ctx, false);
            assertEquals(0xff0000ff, MailMessage.getMessageForMessageID(db, inv.id).EmailColor);
            assertEquals(0, MailMessage.getMessageForMessageID(db, other.id).EmailColor);
            NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            android.app.Notification n = Shadows.shadowOf(nm).getNotification(StartupReceiver.NOTIFY_NEWMAIL);
            assertEquals(0xffff0000, n.ledARGB);
        }
        finally
        {
            // Saving an empty list removes the rule, so later tests see new mail unruled.
            com.fennolix.data.appobjects.Rule.saveAllRules(db, new java.util.ArrayList<com.fennolix.data.appobjects.Rule>());
        }
    }

    /** A mail sent with a rights-management template arrives protected by it. */
    @Test
    public void aMailSentWithATemplateArrivesProtected() throws Exception
    {
        mb.rmTemplates.add(new String[] { "t1", "Do Not Forward", "Recipients cannot forward" });
        SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, false);
        // as the compose screen leaves it with a template chosen in its Security dialog
        MailMessage out = queuedMail("irm1", "user@example.com", "Salaries", "confidential");
        out.IRMTemplateID = "t1";
        out.save(db, "");
        StartupReceiver.refresh(true, false, false);
        // The first refresh sent the mail and the server already delivered it; the second refresh
        // brings it down.
        Mailbox.Item in = mb.itemsIn(mb.folderOfType(Mailbox.TYPE_INBOX).id).get(0);
        StartupReceiver.refresh(true, false, false);
        db = BaseServiceProvider.getDatabase(ctx, false);
        MailMessage got = MailMessage.getMessageForMessageID(db, in.id);
        assertEquals("Salaries", got.Subject);
        assertEquals("t1", got.IRMTemplateID);
        assertEquals("Do Not Forward", got.IRMTemplateName);
        assertTrue(got.isIRMProtected());
        assertTrue(got.IRMCanReply());
        // The template allows a reply and forbids forwarding.
        assertFalse(got.IRMCanForward());
    }

    /** A new mail in the outbox, as the compose screen leaves it (saved by the caller). */
    static MailMessage queuedMail(String messageID, String to, String subject, String body)
    {
        MailMessage out = new MailMessage();
        out._id = -1;
        out.AccountID = "Exchange Mail";
        out.Direction = MailMessage.MSG_DIRECTION_OUT;
        out.Status = MailMessage.MSG_STATUS_QUEUED;
        out.SendAction = 1;
        out.MessageID = messageID;
        out.StrTo = to;
        out.Subject = subject;
        out.Body = body;
        out.BodyFormat = "Text";
        out.Importance = 1;
        out.ReceivedOn = new java.util.Date();
        return out;
    }
}
