/*
 * Tests Exchange2007SP1ServiceProvider end to end against an EwsServer backed by an in-memory
 * Mailbox that the tests fill and inspect. Each test starts the server on its own port with a
 * fresh data folder and cleared settings. It then runs quick configuration through the real
 * EZConfig screens, changes the mailbox or the app's database, and runs the sync thread the way
 * the polling service does. Assertions check the database, the notifications, the screens or the
 * server's mailbox and request log. Helpers poll with time limits while idling the main looper,
 * because the probe, the sync thread and screen loading run off the main thread.
 */
package com.fennolix.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fennolix.daemon.ExchangeListenerSvc;
import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.NotificationMails;
import com.fennolix.data.appobjects.Task;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.DBProfile;
import com.fennolix.nitroid.DlgEZConfig;
import com.fennolix.nitroid.EZConfig;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.settings.Oof;
import com.fennolix.nitroid.sym.SYMBaseFragment;
import com.fennolix.nitroid.sym.SYMTodayHomeActivity;
import com.fennolix.nitroid.sym.contact.SYMContactsViewActivity;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.stubs.exchange.EwsServer;
import com.fennolix.stubs.exchange.Mailbox;

import java.util.ArrayList;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The Exchange 2007 (EWS) account against the stand-in Exchange server, whose EWS front end serves only
 * /EWS/Exchange.asmx (so ActiveSync is refused): quick config falls back to EWS, then the sync thread stores mail,
 * calendar and contacts, the task list's refresh stores tasks, the outbox sends mail, and out-of-office is set and read.
 */
@RunWith(RobolectricTestRunner.class)
public class Exchange2007SP1ServiceProviderTest
{
    /**
     * The server's data: folders, items and out-of-office state. Tests add to it before a sync and
     * read it afterwards.
     */
    private Mailbox mMailbox;
    private EwsServer mServer;
    private Context mCtx;

    @Before
    public void startServer() throws Exception
    {
        mMailbox = new Mailbox("user", "secret", "user@example.com", "Example User");
        // Started with port 0; the port actually used is read back with port() when quick config
        // fills the server field.
        mServer = new EwsServer(mMailbox).start(0);
        mCtx = RuntimeEnvironment.getApplication();
        DBProfile.setDBPath(); // each test has a new app data folder
        // Cleared after the new data folder is set, so no account or database settings cached by
        // an earlier test carry over.
        BaseServiceProvider.clearDatabaseSettings();
        BaseServiceProvider.clearAccountSettings();
    }

    @After
    public void stopServer()
    {
        // Stops the server so the next test starts its own on a new port.
        mServer.stop();
    }

    /** Quick config as the EZ_CONFIG screen runs it: the form, Go, Proceed, then the probe in the background. */
    private DlgEZConfig quickConfig(String password) throws Exception
    {
        // Starting EZConfig with the EZ_CONFIG action shows the quick-config dialog, which is then
        // taken as the latest dialog.
        Robolectric.buildActivity(EZConfig.class, new Intent("windroid.EZ_CONFIG")).setup();
        DlgEZConfig dlg = (DlgEZConfig) ShadowDialog.getLatestDialog();
        ((CheckBox) dlg.findViewById(R.id.chkUIDIsEmail)).setChecked(false);
        ((EditText) dlg.findViewById(R.id.txtUserID)).setText("user");
        ((EditText) dlg.findViewById(R.id.txtEmailAddress)).setText("user@example.com");
        ((EditText) dlg.findViewById(R.id.txtServer)).setText("127.0.0.1:" + mServer.port());
        ((EditText) dlg.findViewById(R.id.txtPassword)).setText(password);
        // Go asks for confirmation, and its positive button (Proceed) starts the probe in the
        // background with a progress dialog.
        dlg.findViewById(R.id.btnGo).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Polls up to 60 s in 20 ms steps, idling the main looper each time so results the probe
        // posts back are handled and the progress dialog can close.
        long end = System.currentTimeMillis() + 60000;
        while (progress.isShowing() && System.currentTimeMillis() < end)
        {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Still showing after 60 s means the probe never finished, and the test fails here.
        assertFalse("quick config still running", progress.isShowing());
        return dlg;
    }

    private Exchange2007SP1ServiceProvider configured() throws Exception
    {
        // Configures with the right password and checks that the account now uses the EWS
        // provider.
        assertTrue(quickConfig("secret").mbSuccess);
        BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(mCtx, "Exchange Mail");
        assertTrue(bsp instanceof Exchange2007SP1ServiceProvider);
        StringBuilder sb = new StringBuilder();
        // initializeForCall must succeed before the provider's calls are used; on failure the
        // message it wrote is the assertion text.
        assertTrue(sb.toString(), bsp.initializeForCall(sb));
        return (Exchange2007SP1ServiceProvider) bsp;
    }

    /** One run of the sync thread, as the polling service starts it. */
    private void syncThread(boolean bCalendar, boolean bContacts) throws Exception
    {
        // Starts one sync run; the two flags ask for a calendar and a contacts fetch along with
        // mail.
        StartupReceiver.startRefreshingThread(mCtx, null, true, bCalendar, bContacts);
        // Waits up to 30 s for the thread to end, then fails if it is still running.
        long end = System.currentTimeMillis() + 30000;
        while (StartupReceiver.isThreadRunning() && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertFalse("sync still running", StartupReceiver.isThreadRunning());
    }

    /**
     * A Calendar item whose start and end are stored in compactDate form.
     */
    private static Mailbox.Item event(String subject, long start, long end)
    {
        Mailbox.Item e = new Mailbox.Item();
        e.cls = "Calendar";
        e.set(4, "Subject", subject);
        e.set(4, "StartTime", Mailbox.compactDate(start));
        e.set(4, "EndTime", Mailbox.compactDate(end));
        return e;
    }

    private SQLiteDatabase db()
    {
        // The app's database for the current context, opened anew on each call.
        return BaseServiceProvider.getDatabase(mCtx, false);
    }

    @Test
    public void quickConfigFallsBackToEwsAndListsTheFolders() throws Exception
    {
        DlgEZConfig dlg = quickConfig("secret");
        assertTrue(dlg.mbSuccess);
        // The result label must name Exchange 2007 mode, the protocol configured after ActiveSync
        // was refused.
        assertEquals(mCtx.getString(R.string.success_configured_in_microsoft_exchange_server_2007_mode),
                ((TextView) dlg.findViewById(R.id.lbl_resultmsg)).getText().toString());
        AccountParameters ap = BaseServiceProvider.getAccountInfo(mCtx, "Exchange Mail");
        assertEquals(Exchange2007SP1ServiceProvider.class.getName(), ap.ServerClass);
        assertFalse(ap.IsSSL);
        // Quick config also subscribes to the mailbox's change events, so a subscription ID is
        // stored.
        assertNotNull(ap.SubscriptionID);
        Folder inbox = Folder.getInboxFolder(db());
        // The stored inbox carries the server's folder ID, is enabled and is the folder opened
        // first.
        assertEquals(mMailbox.folderOfType(Mailbox.TYPE_INBOX).id, inbox.FolderID);
        assertTrue(inbox.IsEnabled);
        assertEquals(inbox.FolderID, ap.CurrentOpenFolder);
        assertTrue(mServer.log.contains("Subscribe"));
        assertTrue(mServer.log.contains("FindFolder"));
    }

    @Test
    public void quickConfigWithAWrongPasswordConfiguresNothing() throws Exception
    {
        DlgEZConfig dlg = quickConfig("guess");
        // With the wrong password the probe finds no protocol, the failure message is shown, and
        // no account gets a server class.
        assertFalse(dlg.mbSuccess);
        assertEquals(mCtx.getString(R.string.unable_to_perform_auto_configuration_none_of_the_protocols_could_be_found_),
                ((TextView) dlg.findViewById(R.id.lbl_resultmsg)).getText().toString());
        // the server turned every EWS request away before reading it
        assertTrue(mServer.log.isEmpty());
        AccountParameters ap = BaseServiceProvider.getAccountInfo(mCtx, "Exchange Mail");
        assertTrue(ap == null || StoopidHelpers.isNullOrEmpty(ap.ServerClass));
    }

    @Test
    public void syncStoresMailCalendarContactsAndTasks() throws Exception
    {
        Exchange2007SP1ServiceProvider bsp = configured();
        Mailbox.Item m = mMailbox.addItem(mMailbox.folderOfType(Mailbox.TYPE_INBOX).id, mMailbox.newMail(
                "Bob <bob@example.com>", "user@example.com", null, "Quarterly figures", "See the numbers.", false,
                System.currentTimeMillis()));
        Mailbox.Item c = new Mailbox.Item();
        c.cls = "Contacts";
        c.set(1, "FileAs", "Ann Lee");
        c.set(1, "FirstName", "Ann");
        c.set(1, "LastName", "Lee");
        c.set(1, "Email1Address", "ann@example.com");
        mMailbox.addItem(mMailbox.folderOfType(Mailbox.TYPE_CONTACTS).id, c);
        // Morning plus 34 h is 10:00 the next day (24 h + 10 h), outside today.
        long tomorrow = StoopidHelpers.getMorningTime(System.currentTimeMillis()) + 34 * 3600 * 1000L;
        Mailbox.Item e = event("Planning", tomorrow, tomorrow + 3600 * 1000L);
        e.set(4, "Location", "Room 2");
        mMailbox.addItem(mMailbox.folderOfType(Mailbox.TYPE_CALENDAR).id, e);
        // an event of today makes the sync fetch today's calendar again
        long noon = StoopidHelpers.getMorningTime(System.currentTimeMillis()) + 12 * 3600 * 1000L;
        Mailbox.Item d = event("Standup", noon, noon + 900 * 1000L);
        mMailbox.addItem(mMailbox.folderOfType(Mailbox.TYPE_CALENDAR).id, d);
        Mailbox.Item t = new Mailbox.Item();
        t.cls = "Tasks";
        t.set(9, "Subject", "File the report");
        t.set(9, "Complete", "0");
        mMailbox.addItem(mMailbox.folderOfType(Mailbox.TYPE_TASKS).id, t);

        // Neither fetch flag is set, yet the mail, the contact and the event still arrive, as
        // subscription events.
        syncThread(false, false);
        // mail, the contact and the event came as events of the subscription
        MailMessage got = MailMessage.getMessageForMessageID(db(), m.id);
        assertEquals("Quarterly figures", got.Subject);
        assertEquals(mMailbox.folderOfType(Mailbox.TYPE_INBOX).id, got.FolderID);
        assertEquals("Exchange Mail", got.AccountID);
        assertEquals("Lee", Contact.getContactForEmail(db(), "ann@example.com").LastName);
        assertEquals("Room 2", Event.getEventForID(db(), e.id).Location);
        assertEquals("Standup", Event.getEventForID(db(), d.id).Subject);

        // the calendar window and the contacts are fetched again when asked: no copies
        StartupReceiver.setCalendarRefreshDate(new Date(), 3);
        syncThread(true, true);
        // A second fetch of contacts and calendar leaves exactly one row per server ID, so nothing
        // is stored twice.
        assertEquals(1, new Contact().loadWhere(db(), false, new Contact().getColumnNames(), "ContactID=?",
                new String[] { c.id }, null, null, null, null, null).size());
        assertEquals(1, new Event().loadWhere(db(), false, new Event().getColumnNames(), "EventID=?",
                new String[] { e.id }, null, null, null, null, null).size());
        assertEquals(1, new Event().loadWhere(db(), false, new Event().getColumnNames(), "EventID=?",
                new String[] { d.id }, null, null, null, null, null).size());

        // the task list's refresh
        StringBuilder sb = new StringBuilder();
        // Tasks come only from this explicit fetch, not from the sync thread.
        assertTrue(sb.toString(), bsp.fetchAllTasks(sb));
        assertEquals("File the report", Task.getTaskForTaskID(db(), t.id).Subject);
    }

    @Test
    public void mailAlreadyInTheMailboxComesWithTheFirstSync() throws Exception
    {
        String inbox = mMailbox.folderOfType(Mailbox.TYPE_INBOX).id;
        // The mail is dated a day earlier and added before configuration, so only the first sync
        // can bring it.
        Mailbox.Item m = mMailbox.addItem(inbox, mMailbox.newMail("Bob <bob@example.com>", "user@example.com", null,
                "Before setup", "Sent yesterday.", false, System.currentTimeMillis() - 24 * 3600 * 1000L));
        configured();
        syncThread(false, false);
        assertEquals("Before setup", MailMessage.getMessageForMessageID(db(), m.id).Subject);
    }

    @Test
    public void aRefreshAskedForWhileTheSyncRunsIsStillDone() throws Exception
    {
        Mailbox.Item c = new Mailbox.Item();
        c.cls = "Contacts";
        c.set(1, "FileAs", "Ann Lee");
        c.set(1, "LastName", "Lee");
        c.set(1, "Email1Address", "ann@example.com");
        mMailbox.addItem(mMailbox.folderOfType(Mailbox.TYPE_CONTACTS).id, c);
        long noon = StoopidHelpers.getMorningTime(System.currentTimeMillis()) + 12 * 3600 * 1000L;
        Mailbox.Item e = event("Planning", noon, noon + 3600 * 1000L);
        mMailbox.addItem(mMailbox.folderOfType(Mailbox.TYPE_CALENDAR).id, e);
        // No calendar window has been requested yet.
        StartupReceiver.setCalendarRefreshDate(null, 0); // no calendar screen opened yet
        configured();
        // the polling service is up and its sync thread runs when the home screen, back from the setup, asks
        // for contacts and calendar too
        org.robolectric.android.controller.ServiceController<ExchangeListenerSvc> svc;
        // Everything up to handing the refresh intent to the service happens while holding the
        // refresh lock. The assertion inside shows that creating the service had already started
        // the sync thread.
        synchronized (StartupReceiver.getRefreshLock())
        {
            svc = Robolectric.buildService(ExchangeListenerSvc.class).create();
            assertTrue(StartupReceiver.isThreadRunning());
            svc.startCommand(0, 1);
            // Asks for mail, calendar and contacts while that thread runs, which queues a
            // started-service intent.
            StartupReceiver.startRefreshing(mCtx, null, true, true, true);
            // Skips recorded intents until the one flagged THREAD_REFRESH_CONTACTS. If none was
            // recorded, getNextStartedService returns null and the loop throws instead of waiting.
            Intent ask;
            do
                ask = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            while (!ask.getBooleanExtra("windroid.THREAD_REFRESH_CONTACTS", false));
            // Delivered as the service's second command, start ID 2.
            svc.withIntent(ask).startCommand(0, 2);
        }
        long end = System.currentTimeMillis() + 30000;
        while (StartupReceiver.isThreadRunning() && System.currentTimeMillis() < end)
            Thread.sleep(20);
        // Contacts and calendar were both fetched, though the request came while the sync thread
        // was already running.
        assertEquals("Lee", Contact.getContactForEmail(db(), "ann@example.com").LastName);
        assertEquals("Planning", Event.getEventForID(db(), e.id).Subject);
    }

    @Test
    public void theFirstSyncBringsTheComingDaysEvents() throws Exception
    {
        // 10:00 tomorrow, as in syncStoresMailCalendarContactsAndTasks.
        long tomorrow = StoopidHelpers.getMorningTime(System.currentTimeMillis()) + 34 * 3600 * 1000L;
        Mailbox.Item e = event("Planning", tomorrow, tomorrow + 3600 * 1000L);
        mMailbox.addItem(mMailbox.folderOfType(Mailbox.TYPE_CALENDAR).id, e);
        StartupReceiver.setCalendarRefreshDate(null, 0); // no calendar screen opened yet
        configured();
        // Only the calendar flag is set. With no calendar window yet, the first sync must still
        // bring the coming days.
        syncThread(true, false);
        assertEquals("Planning", Event.getEventForID(db(), e.id).Subject);
    }

    @Test
    public void aRecurringEventRepeats() throws Exception
    {
        configured();
        long morning = StoopidHelpers.getMorningTime(System.currentTimeMillis());
        // 09:00 to 09:15 today.
        Mailbox.Item e = event("Standup", morning + 9 * 3600 * 1000L, morning + 9 * 3600 * 1000L + 900 * 1000L);
        com.fennolix.stubs.exchange.WbxmlNode rec = new com.fennolix.stubs.exchange.WbxmlNode(4, "Recurrence");
        // The recurrence has interval 1 and two occurrences.
        rec.put("Recurrence_Type", "0").put("Recurrence_Interval", "1").put("Recurrence_Occurrences", "2");
        e.props.add(rec);
        mMailbox.addItem(mMailbox.folderOfType(Mailbox.TYPE_CALENDAR).id, e);
        // the calendar screen asks for three days from today: the series' two days show it
        StartupReceiver.setCalendarRefreshDate(new Date(morning), 3);
        syncThread(true, false);
        ArrayList<Event> shown = Event.getEvents(db(), new Date(morning), 3);
        assertEquals(2, shown.size());
        assertEquals("Standup", shown.get(1).Subject);
        // The second occurrence starts 24 h + 9 h after this morning, at 09:00 the next day.
        assertEquals(morning + 24 * 3600 * 1000L + 9 * 3600 * 1000L, shown.get(1).StartDateTime.getTime());
    }

    @Test
    public void serverChangesAndDeletionsReachTheStoredMail() throws Exception
    {
        configured();
        String inbox = mMailbox.folderOfType(Mailbox.TYPE_INBOX).id;
        Mailbox.Item keep = mMailbox.addItem(inbox, mMailbox.newMail("Bob <bob@example.com>", "user@example.com", null,
                "Keep", "a", false, System.currentTimeMillis()));
        Mailbox.Item gone = mMailbox.addItem(inbox, mMailbox.newMail("Bob <bob@example.com>", "user@example.com", null,
                "Gone", "b", false, System.currentTimeMillis()));
        syncThread(false, false);
        // Both mails are stored unread after the first sync.
        assertFalse(MailMessage.getMessageForMessageID(db(), keep.id).IsSeen);
        assertNotNull(MailMessage.getMessageForMessageID(db(), gone.id));
        // both wait to be announced
        assertEquals(2, NotificationMails.getTotalNewMails(db()));

        // Marked read and touched on the server so the next sync reports the change; the other
        // mail is deleted there.
        keep.set(2, "Read", "1");
        mMailbox.touch(keep);
        mMailbox.deleteItem(gone.id);
        syncThread(false, false);
        assertTrue(MailMessage.getMessageForMessageID(db(), keep.id).IsSeen);
        // The changed mail is updated in place, not stored a second time.
        assertEquals(1, new MailMessage().loadWhere(db(), false, new MailMessage().getColumnNames(), "MessageID=?",
                new String[] { keep.id }, null, null, null, null, null).size());
        assertNull(MailMessage.getMessageForMessageID(db(), gone.id));
        // read elsewhere or deleted: nothing left to announce
        assertEquals(0, NotificationMails.getTotalNewMails(db()));
    }

    @Test
    public void newMailIsAnnouncedOnce() throws Exception
    {
        configured();
        mMailbox.addItem(mMailbox.folderOfType(Mailbox.TYPE_INBOX).id, mMailbox.newMail("Bob <bob@example.com>",
                "user@example.com", null, "Lunch?", "at one", false, System.currentTimeMillis()));
        syncThread(false, false);
        NotificationManager nm = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first sync posts exactly one notification, whose text is the mail's subject.
        assertEquals(1, Shadows.shadowOf(nm).getAllNotifications().size());
        Notification n = Shadows.shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Lunch?", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // announced: the next sync leaves it as it is
        nm.cancelAll();
        syncThread(false, false);
        assertEquals(0, Shadows.shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void aQueuedMailIsSentByTheSyncThread() throws Exception
    {
        configured();
        SQLiteDatabase db = db();
        // An outgoing mail saved with queued status, which the sync thread's outbox handling picks
        // up.
        MailMessage msg = new MailMessage();
        msg.AccountID = "Exchange Mail";
        msg.StrTo = "Ann Lee <ann@example.com>";
        msg.Subject = "Minutes & actions";
        msg.setBody("Attached are the minutes.");
        msg.BodyFormat = "Text";
        msg.Direction = MailMessage.MSG_DIRECTION_OUT;
        msg.Status = MailMessage.MSG_STATUS_QUEUED;
        msg.ReceivedOn = new Date();
        assertTrue(msg.save(db, null));

        syncThread(false, false);
        // Sending files exactly one copy in the server's Sent folder.
        ArrayList<Mailbox.Item> sent = new ArrayList<Mailbox.Item>(mMailbox.itemsIn(mMailbox.folderOfType(Mailbox.TYPE_SENT).id));
        assertEquals(1, sent.size());
        assertEquals("Minutes & actions", sent.get(0).prop("Subject"));
        // sent once, and gone from the outbox
        assertTrue(MailMessage.getMessageQueue(db()) == null || MailMessage.getMessageQueue(db()).isEmpty());
    }

    @Test
    public void mailMarkedReadMovedAndDeletedInTheAppReachesTheServer() throws Exception
    {
        configured();
        String inbox = mMailbox.folderOfType(Mailbox.TYPE_INBOX).id;
        String trash = mMailbox.folderOfType(Mailbox.TYPE_DELETED).id;
        Mailbox.Item read = mMailbox.addItem(inbox, mMailbox.newMail("Bob <bob@example.com>", "user@example.com", null,
                "Read me", "a", false, System.currentTimeMillis()));
        Mailbox.Item moved = mMailbox.addItem(inbox, mMailbox.newMail("Bob <bob@example.com>", "user@example.com", null,
                "Move me", "b", false, System.currentTimeMillis()));
        Mailbox.Item deleted = mMailbox.addItem(inbox, mMailbox.newMail("Bob <bob@example.com>", "user@example.com",
                null, "Delete me", "c", false, System.currentTimeMillis()));
        syncThread(false, false);
        SQLiteDatabase db = db();
        // Each change goes into the app's queue and reaches the server only at the next sync: a
        // read, a move to Deleted Items, and a deletion.
        MailMessage.queueOperation(db, MailMessage.getMessageForMessageID(db, read.id)._id, MailMessage.OP_READ, false,
                false, null);
        MailMessage.queueMoveOperation(db, MailMessage.getMessageForMessageID(db, moved.id)._id, trash);
        // Rows are marked by a where clause on the stored _id.
        MailMessage.markForDeletion(db, "_id=" + MailMessage.getMessageForMessageID(db, deleted.id)._id,
                MailMessage.OP_DELETE_SERVER);

        syncThread(false, false);
        assertEquals("1", mMailbox.item(read.id).prop("Read"));
        // moved and deleted: both left the inbox for Deleted Items
        assertEquals(1, mMailbox.itemsIn(inbox).size());
        ArrayList<String> binned = new ArrayList<String>();
        for (Mailbox.Item i : mMailbox.itemsIn(trash))
            binned.add(i.prop("Subject"));
        assertTrue(binned.toString(), binned.contains("Move me") && binned.contains("Delete me"));
        // The queue is empty after the sync: each change was sent once.
        assertTrue(MailMessage.getMessageQueue(db()) == null || MailMessage.getMessageQueue(db()).isEmpty());
    }

    @Test
    public void aContactEditedInTheAppReachesTheServer() throws Exception
    {
        configured();
        Mailbox.Item c = new Mailbox.Item();
        c.cls = "Contacts";
        c.set(1, "FileAs", "Stone, Erin");
        c.set(1, "FirstName", "Erin");
        c.set(1, "LastName", "Stone");
        c.set(1, "Email1Address", "erin@example.com");
        mMailbox.addItem(mMailbox.folderOfType(Mailbox.TYPE_CONTACTS).id, c);
        syncThread(false, false);

        // the contacts screen, as the home screen opens it: the contact, its edit form, save
        SYMTodayHomeActivity home = Robolectric.buildActivity(SYMTodayHomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.BtnContacts).performClick();
        SYMContactsViewActivity act = Robolectric.buildActivity(SYMContactsViewActivity.class,
                org.robolectric.Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
        final ListView lv = (ListView) act.findViewById(R.id.lstContacts);
        // The list fills in the background, so the first item is clicked only after the adapter
        // has rows.
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, lv.getAdapter().getItemId(0));
        ShadowLooper.idleMainLooper();
        // Edit and Save are found by the drawable tagged on each toolbar button.
        paneButton(act, R.drawable.appb_edit).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) pane(act).getView().findViewById(R.id.edtTitle)).setText("Engineer");
        paneButton(act, R.drawable.appb_save).performClick();
        ShadowLooper.idleMainLooper();

        // The edited contact reaches the server as JobTitle at the next sync.
        syncThread(false, false);
        assertEquals("Engineer", mMailbox.item(c.id).prop("JobTitle"));
        // sent once; the stored contact is the server's
        assertEquals(0, new Contact().loadWhere(db(), false, new Contact().getColumnNames(), "Direction=2", null, null,
                null, null, null, null).size());
        // Afterwards the stored contact keeps the edited title.
        assertEquals("Engineer", Contact.getContactForEmail(db(), "erin@example.com").Title);
    }

    private static SYMBaseFragment pane(SYMContactsViewActivity act)
    {
        // The contact pane, the fragment in the activity's mainPane container.
        return (SYMBaseFragment) act.getSupportFragmentManager().findFragmentById(R.id.mainPane);
    }

    /** A button of the pane's toolbar, found by its drawable. */
    private static View paneButton(SYMContactsViewActivity act, int drawableId)
    {
        // Each child of the toolbar is tagged with its drawable ID. Integer.equals never matches
        // an untagged child, whose tag is null.
        ViewGroup bar = (ViewGroup) pane(act).getView().findViewById(R.id.actionButtonsLayout);
        for (int i = 0; i < bar.getChildCount(); i++)
            if (Integer.valueOf(drawableId).equals(bar.getChildAt(i).getTag()))
                return bar.getChildAt(i);
        // No button with that drawable fails the test here.
        throw new AssertionError("no toolbar button " + drawableId);
    }

    /** Idles the main looper until the screen's background work has shown its result. */
    private void waitUntil(java.util.concurrent.Callable<Boolean> done) throws Exception
    {
        // Checks every 20 ms for up to 20 s, idling the main looper in between. The last assertion
        // fails if the condition never held.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call() && System.currentTimeMillis() < end)
        {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.call());
    }

    @Test
    public void outOfOfficeIsSetAndReadOnTheSettingsScreen() throws Exception
    {
        configured();
        // Out of office starts off, so the screen reads the off state first.
        mMailbox.oofState = 0;
        final Oof scr = Robolectric.buildActivity(Oof.class, new Intent("windroid.OOF")).setup().get();
        // The dialog shown while the screen reads the settings; its closing marks the end of the
        // read.
        final Dialog reading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !reading.isShowing());
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        ((RadioButton) scr.findViewById(R.id.rbtnEnableOOF)).setChecked(true);
        ((CheckBox) scr.findViewById(R.id.chkOOFInternal)).setChecked(true);
        ((EditText) scr.findViewById(R.id.txtOOFTextInternal)).setText("Back on Monday");
        // OK writes the settings under a second dialog. Once it closes, the server holds the
        // enabled state 1 and the internal text.
        scr.findViewById(R.id.btnOK).performClick();
        final Dialog writing = ShadowDialog.getLatestDialog();
        waitUntil(() -> !writing.isShowing());
        assertEquals(1, mMailbox.oofState);
        assertEquals("Back on Monday", mMailbox.oofInternal);

        // opened again, the screen shows what the server holds
        final Oof again = Robolectric.buildActivity(Oof.class, new Intent("windroid.OOF")).setup().get();
        // Opened again, the screen reads the settings back from the server and shows that text,
        // with both controls checked.
        waitUntil(() -> "Back on Monday".equals(((EditText) again.findViewById(R.id.txtOOFTextInternal)).getText().toString()));
        assertTrue(((RadioButton) again.findViewById(R.id.rbtnEnableOOF)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.chkOOFInternal)).isChecked());
    }

    @Test
    public void aLostSubscriptionIsRenewedOnTheNextSync() throws Exception
    {
        configured();
        AccountParameters ap = BaseServiceProvider.getAccountInfo(mCtx, "Exchange Mail");
        // A subscription ID the server does not know is saved in place of the real one.
        ap.SubscriptionID = "SUB-gone";
        ap.saveRuntime(db(), "");
        Mailbox.Item m = mMailbox.addItem(mMailbox.folderOfType(Mailbox.TYPE_INBOX).id, mMailbox.newMail(
                "Bob <bob@example.com>", "user@example.com", null, "After renewal", "x", false, System.currentTimeMillis()));
        syncThread(false, false);
        ap = BaseServiceProvider.getAccountInfo(mCtx, "Exchange Mail");
        assertNotNull(ap.SubscriptionID);
        // The sync replaced the unknown subscription with a new one.
        assertFalse("SUB-gone".equals(ap.SubscriptionID));
        // the new subscription starts at the stored watermark: nothing in between is lost
        assertEquals("After renewal", MailMessage.getMessageForMessageID(db(), m.id).Subject);
        // and the subscription with its advanced watermark is what the database holds
        BaseServiceProvider.clearAccountSettings();
        AccountParameters stored = BaseServiceProvider.getAccountInfo(mCtx, "Exchange Mail");
        assertEquals(ap.SubscriptionID, stored.SubscriptionID);
        assertEquals(ap.LastWaterMark, stored.LastWaterMark);
    }

    @Test
    public void aSoapFaultReachesTheCallerAsAnError() throws Exception
    {
        Exchange2007SP1ServiceProvider p = configured();
        String err = null;
        try
        {
            // The Unsubscribe request the server answers with a SOAP fault.
            p.mProxy.Unsubscribe(p.mProxy.new UnsubscribeType()); // the stand-in answers with a SOAP fault
        }
        catch (WebServiceException e)
        {
            err = e.getMessage();
        }
        // String.valueOf shows "null" in the failure message when no exception was thrown.
        assertTrue(String.valueOf(err), err != null && err.contains("not implemented: Unsubscribe"));
    }
}
