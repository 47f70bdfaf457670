/*
 * Tests the Exchange 2003 provider end to end against an in-process WebDavServer that serves an
 * in-memory Mailbox. Each test first runs quick config through the real dialog, which stores the
 * account and yields a provider and database, then drives sync, sending, attachments, calendar,
 * the GAL or free/busy. Items are planted directly in the Mailbox and checked again in it
 * afterwards. The setup methods must run in order: configure before any provider call, and an
 * initial sync before changes are expected to replicate. stopServer releases the provider's
 * connection and stops the server after every test.
 */
package com.fennolix.exchange.e2003;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.TextView;

import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.DlgEZConfig;
import com.fennolix.nitroid.EZConfig;
import com.fennolix.nitroid.helpers.FreeBusyData;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.servicemanager.BoolWrapper;
import com.fennolix.servicemanager.IntWrapper;
import com.fennolix.stubs.exchange.Mailbox;
import com.fennolix.stubs.exchange.WebDavServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The Exchange 2003 (WebDAV / OWA) account against the stand-in's WebDAV front end: set up by quick config
 * (DlgEZConfig, after ActiveSync and EWS are refused) with the OWA forms login, then the sync thread (mail by
 * replication, contacts, calendar), sending through the submission URI, the GAL and free/busy.
 */
@RunWith(RobolectricTestRunner.class)
public class Exchange2003ServiceProviderTest
{
    /**
     * Server-side contents; tests add, delete and inspect items here directly to check what the
     * provider fetched or wrote.
     */
    private Mailbox mMailbox;
    /**
     * Serves mMailbox over HTTP; its port goes into the dialog's server field, and its request log
     * lets tests check which calls were made.
     */
    private WebDavServer mServer;
    /**
     * The account record quick config stored; set only by configure, so tests that never configure
     * leave it null.
     */
    private AccountParameters mAccount;
    /**
     * Set by configure and released in stopServer; null until configure reaches it, which is why
     * stopServer checks for null.
     */
    private Exchange2003ServiceProvider mProvider;
    /**
     * The app database the provider syncs into; tests read synced folders, mail, contacts and
     * events from it.
     */
    private SQLiteDatabase mDb;

    @Before
    public void startServer() throws Exception
    {
        mMailbox = new Mailbox("user", "secret", "user@example.com", "Example User");
        // A fresh mailbox and server for each test, so no items or log entries carry over between
        // tests.
        mServer = new WebDavServer(mMailbox).start(0);
    }

    /** quick config as the home screen opens it: ActiveSync and EWS are refused, Exchange 2003 over plain HTTP fits */
    private void configure() throws Exception
    {
        // Both the database and the account are looked up through the same application context the
        // dialog used, so they see what the set-up thread saved.
        Context ctx = RuntimeEnvironment.getApplication();
        DlgEZConfig dlg = quickConfig("user", "secret");
        // mbSuccess and the result label together show that the dialog took the 2003 path and did
        // not stop at an error.
        assertTrue(dlg.mbSuccess);
        assertEquals(ctx.getString(R.string.success_configured_in_microsoft_exchange_server_2003_mode),
                ((TextView) dlg.findViewById(R.id.lbl_resultmsg)).getText().toString());
        mDb = BaseServiceProvider.getDatabase(ctx, false);
        mAccount = BaseServiceProvider.getAccountInfo(ctx, "Exchange Mail");
        // ServerClass records which provider the account resolves to; it must be the 2003 one for
        // the cast at the next step to hold.
        assertEquals(Exchange2003ServiceProvider.class.getName(), mAccount.ServerClass);
        // The server was given as host:port with no scheme, so the stored account must not use
        // SSL.
        assertFalse(mAccount.IsSSL);
        mProvider = (Exchange2003ServiceProvider) BaseServiceProvider.getServiceProviderForAccount(ctx, "Exchange Mail");
        // Provider calls depend on this succeeding first; the StringBuilder collects any error
        // text.
        assertTrue(mProvider.initializeForCall(new StringBuilder()));
    }

    /** fills in DlgEZConfig in its EZ_CONFIG host, proceeds, and waits for the set-up thread to end */
    private DlgEZConfig quickConfig(String user, String password) throws Exception
    {
        // setup() runs the activity through its create, start and resume steps, which is where the
        // quick config dialog gets shown, so it is the latest dialog right after.
        Robolectric.buildActivity(EZConfig.class, new Intent("windroid.EZ_CONFIG")).setup();
        DlgEZConfig dlg = (DlgEZConfig) ShadowDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.txtUserID)).setText(user);
        ((EditText) dlg.findViewById(R.id.txtEmailAddress)).setText("user@example.com");
        ((EditText) dlg.findViewById(R.id.txtServer)).setText("127.0.0.1:" + mServer.port());
        ((EditText) dlg.findViewById(R.id.txtPassword)).setText(password);
        // Pressing Go raises a confirmation alert; its positive button is the user's choice to
        // proceed.
        dlg.findViewById(R.id.btnGo).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's effect is queued on the main looper; idling runs it, which starts the set-up
        // thread and shows the progress dialog.
        ShadowLooper.idleMainLooper(); // "proceed": the set-up thread starts
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // wait for the set-up thread, then let the UI run the progress and outcome updates it posted
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getClass().getName().startsWith(DlgEZConfig.class.getName()))
                t.join(60000);
        // The set-up thread is found by class name: thread classes declared inside DlgEZConfig
        // have names beginning with DlgEZConfig's own name. Each join waits at most 60 s. After
        // the joins, idling the looper runs the progress and result updates the thread posted, so
        // the progress dialog has closed and the result label is filled in.
        ShadowLooper.idleMainLooper();
        assertFalse(progress.isShowing());
        return dlg;
    }

    @After
    public void stopServer()
    {
        // Null when configure never got as far as creating the provider, for example after a
        // failed assertion.
        if (mProvider != null)
            mProvider.releaseConnection();
        mServer.stop();
    }

    /** one pass of synchronizeAll as the sync thread runs it, deletions carried out after */
    private int sync()
    {
        // synchronizeAll collects server-side deletions into this list instead of applying them;
        // saveDeleteChanges then removes them locally, as the sync thread does. The returned count
        // includes them, e.g. a single deleted mail gives 1.
        ArrayList<String> deleted = new ArrayList<String>();
        int n = mProvider.synchronizeAll(null, Folder.getEnabledFolders(mDb), new ArrayList<MailMessage>(),
                new ArrayList<Contact>(), deleted, mAccount, new BoolWrapper(), new IntWrapper(0), new StringBuilder());
        mProvider.saveDeleteChanges(null, deleted, mAccount, mAccount.AccountID);
        return n;
    }

    /**
     * Builds a contact item with FileAs made from the two names, e.g. "Ann Lee", and adds it to
     * the mailbox's contacts folder; the stored item returned is the one tests refer to.
     */
    private Mailbox.Item contact(String first, String last, String email)
    {
        Mailbox.Item c = new Mailbox.Item();
        c.cls = "Contacts";
        c.set(1, "FileAs", first + " " + last);
        c.set(1, "FirstName", first);
        c.set(1, "LastName", last);
        c.set(1, "Email1Address", email);
        return mMailbox.addItem(mMailbox.folderOfType(Mailbox.TYPE_CONTACTS).id, c);
    }

    /**
     * Every event lasts exactly one hour from start, in Room 2; start and end go through
     * compactDate, the mailbox's date text form.
     */
    private Mailbox.Item event(String subject, long start)
    {
        Mailbox.Item e = new Mailbox.Item();
        e.cls = "Calendar";
        e.set(4, "Subject", subject);
        e.set(4, "StartTime", Mailbox.compactDate(start));
        e.set(4, "EndTime", Mailbox.compactDate(start + 3600 * 1000L));
        e.set(4, "Location", "Room 2");
        return mMailbox.addItem(mMailbox.folderOfType(Mailbox.TYPE_CALENDAR).id, e);
    }

    /** one run of the app's sync thread, as a refresh of the home screen starts it (calendar and contacts too) */
    private void refresh() throws Exception
    {
        // The three true flags make the run cover calendar and contacts as well as mail.
        StartupReceiver.startRefreshingThread(RuntimeEnvironment.getApplication(), null, true, true, true);
        // The thread is polled with a 30 s deadline, idling the main looper every 20 ms so any UI
        // work it posts can run and it isn't left waiting; the assertion then fails if the
        // deadline passed first.
        long end = System.currentTimeMillis() + 30000;
        while (StartupReceiver.isThreadRunning() && System.currentTimeMillis() < end)
        {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(StartupReceiver.isThreadRunning());
    }

    @Test
    public void syncsMailContactsAndCalendar() throws Exception
    {
        configure();
        contact("Ann", "Lee", "ann@example.com");
        long tomorrow = System.currentTimeMillis() + 24 * 3600 * 1000L;
        event("Planning", tomorrow);
        event("Later", tomorrow + 7 * 24 * 3600 * 1000L);
        // Limits the calendar refresh to one day starting tomorrow; "Later", a week away, lies
        // outside it, so finding exactly one event shows the window was applied.
        StartupReceiver.setCalendarRefreshDate(new Date(tomorrow), 1);
        refresh(); // the mail folders' first pass only takes their replication state
        assertEquals("Lee", Contact.getContactForEmail(mDb, "ann@example.com").LastName);
        // Starting the query an hour before the event's start keeps it inside the one-day range
        // despite clock drift between the calls.
        ArrayList<Event> day = Event.getEvents(mDb, new Date(tomorrow - 3600 * 1000L), 1);
        assertEquals(1, day.size());
        assertEquals("Planning", day.get(0).Subject);

        Mailbox.Item m = mMailbox.addItem(mMailbox.folderOfType(Mailbox.TYPE_INBOX).id, bobsMail("Delivery note", "Arrives Tuesday."));
        refresh();
        Folder inbox = Folder.getInboxFolder(mDb);
        // Local mail IDs are built from the inbox path plus the server item id with any colons
        // turned into dashes, plus ".eml"; the same rule recurs in later tests.
        MailMessage got = MailMessage.getMessageForMessageID(mDb, inbox.Path + m.id.replace(':', '-') + ".eml");
        assertEquals("Delivery note", got.Subject);
        assertEquals(inbox.FolderID, got.FolderID);
    }

    @Test
    public void mailAlreadyInTheMailboxComesWithTheFirstSync() throws Exception
    {
        // Unlike the later tests, this mail exists before setup, so it must be fetched by the very
        // first pass even though that pass otherwise only records replication state.
        Mailbox.Item m = mMailbox.addItem(mMailbox.folderOfType(Mailbox.TYPE_INBOX).id, mMailbox.newMail(
                "Bob <bob@example.com>", "user@example.com", null, "Before setup", "Sent yesterday.", false,
                System.currentTimeMillis() - 24 * 3600 * 1000L));
        configure();
        refresh();
        MailMessage got = MailMessage.getMessageForMessageID(mDb,
                Folder.getInboxFolder(mDb).Path + m.id.replace(':', '-') + ".eml");
        assertEquals("Before setup", got.Subject);
    }

    @Test
    public void aPlainTextMailsBodyShows() throws Exception
    {
        MailMessage got = syncedMail(bobsMail("Delivery note", "Arrives Tuesday."), null, null);
        // String.valueOf turns a null body into a printable failure message rather than throwing
        // inside the message argument.
        assertTrue(String.valueOf(got.Body), got.Body != null && got.Body.contains("Arrives Tuesday."));
    }

    @Test
    public void theCalendarWindowHoldsTheAskedDayEastOfUtc() throws Exception
    {
        TimeZone before = TimeZone.getDefault();
        // A zone ahead of UTC (+5:30) puts local midnight before UTC midnight, checking that the
        // day window is worked out in local time and still holds tomorrow's event. The zone is
        // restored in finally so other tests keep their default zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try
        {
            configure();
            long tomorrow = System.currentTimeMillis() + 24 * 3600 * 1000L;
            event("Planning", tomorrow);
            assertEquals(1, mProvider.refreshCalendar(null, new Date(tomorrow), 1, new StringBuilder()));
        }
        finally
        {
            TimeZone.setDefault(before);
        }
    }

    @Test
    public void aSeriesShowsOnEachOfItsDays() throws Exception
    {
        configure();
        // Dividing and multiplying by 1000 drops the milliseconds, e.g. 1000123456789 becomes
        // 1000123456000, so the exact start-time comparison at the end compares whole seconds.
        long tomorrow = System.currentTimeMillis() / 1000 * 1000 + 24 * 3600 * 1000L;
        Mailbox.Item e = event("Standup", tomorrow);
        com.fennolix.stubs.exchange.WbxmlNode rec = new com.fennolix.stubs.exchange.WbxmlNode(4, "Recurrence");
        rec.put("Recurrence_Type", "0").put("Recurrence_Interval", "1");
        // The test's comment calls this a daily series with interval 1, so a window of three days
        // must expand it into three occurrences.
        e.props.add(rec);
        // the calendar screen's three days from tomorrow: the daily series on each of them
        Date day = new Date(StoopidHelpers.getMorningTime(tomorrow));
        // getMorningTime gives the start of tomorrow, so the window holds tomorrow and the two
        // days after; the third occurrence starts exactly 2 × 86400000 ms after the first.
        assertEquals(3, mProvider.refreshCalendar(null, day, 3, new StringBuilder()));
        ArrayList<Event> shown = Event.getEvents(mDb, day, 3);
        assertEquals(3, shown.size());
        assertEquals("Standup", shown.get(2).Subject);
        assertEquals(tomorrow + 2 * 24 * 3600 * 1000L, shown.get(2).StartDateTime.getTime());
    }

    @Test
    public void replicatesChangesInTheEnabledFolders() throws Exception
    {
        configure();
        // the folder list: the user turns on contacts and calendar
        for (Folder f : Folder.getFolderArray(mDb))
            if ("IPF.Contact".equals(f.FolderType) || "IPF.Appointment".equals(f.FolderType))
            {
                f.IsEnabled = true;
                // Only enabled folders take part in sync(), so contacts and calendar must be
                // switched on before changes there are counted.
                f.save(mDb, "");
            }
        assertEquals(0, sync()); // first pass: replication state only, nothing fetched
        contact("Ann", "Lee", "ann@example.com");
        long tomorrow = System.currentTimeMillis() + 24 * 3600 * 1000L;
        event("Planning", tomorrow);
        Mailbox.Item m = mMailbox.addItem(mMailbox.folderOfType(Mailbox.TYPE_INBOX).id, bobsMail("Delivery note", "Arrives Tuesday."));
        // One contact, one event and one mail since the last pass make three.
        assertEquals(3, sync());
        assertEquals("Lee", Contact.getContactForEmail(mDb, "ann@example.com").LastName);
        assertEquals("Planning", Event.getEvents(mDb, new Date(tomorrow - 3600 * 1000L), 1).get(0).Subject);
        String id = Folder.getInboxFolder(mDb).Path + m.id.replace(':', '-') + ".eml";
        assertNotNull(MailMessage.getMessageForMessageID(mDb, id));
        assertEquals(0, sync()); // nothing changed since

        mMailbox.deleteItem(m.id); // deleted on the server: the next pass removes it here
        // The server-side deletion counts as one change, and saveDeleteChanges removes the local
        // copy.
        assertEquals(1, sync());
        assertNull(MailMessage.getMessageForMessageID(mDb, id));
    }

    @Test
    public void readsASyncedMailsAttachmentAndMarksItRead() throws Exception
    {
        Mailbox.Item m = bobsMail("Plan", "See the plan.");
        MailMessage got = syncedMail(m, "plan.txt", "Step one");
        // the attachment list came from X-MS-ENUMATTS: "href<TAB>file name" a line
        String[] att = got.AttachmentList.split("\t");
        assertEquals("plan.txt", att[1]);
        File to = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.txt");
        StringBuilder sb = new StringBuilder();
        // On success the download returns the target path it was asked to write.
        assertEquals(to.getPath(), mProvider.downloadAttachmentToFile(got, att[0], to.getPath(), sb));
        assertEquals("Step one", new String(java.nio.file.Files.readAllBytes(to.toPath()), "UTF-8"));

        // The read flag is written to the server with a PROPPATCH; the test's check confirms the
        // server-side value.
        assertTrue(mProvider.MarkItemRead(null, mAccount, got.MessageID, got.MessageChangeKey, sb, true));
        assertEquals("1", m.prop("Read")); // the PROPPATCH set it on the server

        // deleted here and on the server: the sync thread moves it to Deleted Items
        got.IsDeleted = true;
        // Marking the mail deleted locally with OP_DELETE_SERVER queues the server deletion for
        // the next sync run, which moves the item out of the inbox into Deleted Items rather than
        // removing it outright.
        got.SendAction = MailMessage.OP_DELETE_SERVER;
        got.save(mDb, "");
        refresh();
        assertTrue(mMailbox.itemsIn(mMailbox.folderOfType(Mailbox.TYPE_INBOX).id).isEmpty());
        assertEquals("Plan", mMailbox.itemsIn(mMailbox.folderOfType(Mailbox.TYPE_DELETED).id).get(0).prop("Subject"));
    }

    @Test
    public void createsAnEventAndAContactOnTheServer() throws Exception
    {
        configure();
        // Rounds down to the hour, then adds 26 hours, so the start is on the hour a day and more
        // ahead, e.g. now 10:20 gives tomorrow 12:00.
        long start = (System.currentTimeMillis() / 3600000L + 26) * 3600000L;
        Event evt = new Event();
        evt.Subject = "Review";
        evt.Location = "Room 4";
        evt.StartDateTime = new Date(start);
        evt.EndDateTime = new Date(start + 1800 * 1000L);
        evt.FBStatus = 2;
        StringBuilder sb = new StringBuilder();
        assertTrue(sb.toString(), mProvider.CreateEvent(mDb, null, mAccount, evt, sb));
        // The calendar folder was empty, so the created event is the only item in it.
        Mailbox.Item e = mMailbox.itemsIn(mMailbox.folderOfType(Mailbox.TYPE_CALENDAR).id).get(0);
        assertEquals("Review", e.prop("Subject"));
        assertEquals("Room 4", e.prop("Location"));
        assertEquals(start, Mailbox.parseDate(e.prop("StartTime")));
        assertEquals(start + 1800 * 1000L, Mailbox.parseDate(e.prop("EndTime")));

        Contact cnt = new Contact();
        cnt.ContactID = "c1";
        cnt.FirstName = "Dana";
        cnt.LastName = "Moss";
        cnt.Email1 = "dana@example.com";
        assertTrue(sb.toString(), mProvider.CreateUpdateContact(mDb, null, mAccount, cnt, sb));
        Mailbox.Item c = mMailbox.itemsIn(mMailbox.folderOfType(Mailbox.TYPE_CONTACTS).id).get(0);
        assertEquals("Moss", c.prop("LastName"));
        assertEquals("dana@example.com", c.prop("Email1Address"));
    }

    @Test
    public void aContactsAccentedNameAndPre1970BirthdayReachTheServer() throws Exception
    {
        configure();
        Contact cnt = new Contact();
        cnt.ContactID = "c2";
        cnt.FirstName = "Zo\u00eb";
        cnt.LastName = "M\u00fcller";
        // A negative epoch value, about 4.75 years before 1970, exercises dates before the epoch;
        // the check only requires that a Birthday property was written.
        cnt.Birthday = new Date(-150000000000L); // 1965
        StringBuilder sb = new StringBuilder();
        assertTrue(sb.toString(), mProvider.CreateUpdateContact(mDb, null, mAccount, cnt, sb));
        Mailbox.Item c = mMailbox.itemsIn(mMailbox.folderOfType(Mailbox.TYPE_CONTACTS).id).get(0);
        assertEquals("M\u00fcller", c.prop("LastName"));
        assertNotNull(c.prop("Birthday"));
    }

    @Test
    public void sendsMailThroughTheSubmissionUri() throws Exception
    {
        configure();
        File att = new File(RuntimeEnvironment.getApplication().getCacheDir(), "minutes.txt");
        FileOutputStream os = new FileOutputStream(att);
        os.write("1. Budget".getBytes("UTF-8"));
        os.close();
        MailMessage msg = new MailMessage();
        msg.MessageID = "out1";
        msg.StrTo = "user@example.com";
        msg.Subject = "Minutes";
        msg.Body = "Attached are the minutes.";
        msg.BodyFormat = "Text";
        // The local attachment path is sent with the mail; the test expects this file to be gone
        // after sending.
        msg.AttachmentList = att.getPath();
        // the outbox: the sync thread sends what is queued
        msg.AccountID = mAccount.AccountID;
        msg.Direction = MailMessage.MSG_DIRECTION_OUT;
        msg.Status = MailMessage.MSG_STATUS_QUEUED;
        msg.save(mDb, "");
        refresh();
        // An empty queue after the run means the queued message was sent and taken off the queue.
        assertTrue(MailMessage.getMessageQueue(mDb).isEmpty());
        // a draft PUT in Drafts, its attachment PUT below it, then a MOVE to the submission URI sends it
        assertTrue(mMailbox.itemsIn(mMailbox.folderOfType(Mailbox.TYPE_DRAFTS).id).isEmpty());
        Mailbox.Item sent = mMailbox.itemsIn(mMailbox.folderOfType(Mailbox.TYPE_SENT).id).get(0);
        assertEquals("Minutes", sent.prop("Subject"));
        Mailbox.Item in = mMailbox.itemsIn(mMailbox.folderOfType(Mailbox.TYPE_INBOX).id).get(0);
        assertEquals("minutes.txt", in.attachments.get(0).name);
        assertEquals("1. Budget", new String(in.attachments.get(0).data, "UTF-8"));
        // The local attachment file is removed once its content has reached the server.
        assertFalse(att.exists()); // the sent attachment's local copy is cleaned up
    }

    /** A reply (send action 2) or forward (4) of a synced mail, as its screen queues it; the caller saves it. */
    private MailMessage answer(MailMessage org, int sendAction, String to, String subject, String body)
    {
        // The MessageID depends only on sendAction, so each test may queue only one answer of a
        // given kind.
        MailMessage msg = new MailMessage();
        msg.MessageID = "answer" + sendAction;
        msg.OriginalMessageID = org.MessageID;
        msg.SendAction = sendAction;
        msg.StrTo = to;
        msg.Subject = subject;
        msg.Body = body;
        msg.BodyFormat = "Text";
        msg.AccountID = mAccount.AccountID;
        msg.Direction = MailMessage.MSG_DIRECTION_OUT;
        msg.Status = MailMessage.MSG_STATUS_QUEUED;
        return msg;
    }

    @Test
    public void aReplyReachesTheServerWithTheQuotedMail() throws Exception
    {
        MailMessage org = syncedMail(bobsMail("Delivery note", "Arrives Tuesday."), null, null);
        // the reply screen queues the typed text, quoting the original
        MailMessage msg = answer(org, 2, "bob@example.com", "RE: Delivery note", "Tuesday is fine.");
        // QuoteOriginal asks the send path to append the original text, which the check on the
        // sent body looks for.
        msg.QuoteOriginal = true;
        msg.save(mDb, "");
        refresh();
        String sent = mMailbox.itemsIn(mMailbox.folderOfType(Mailbox.TYPE_SENT).id).get(0).body;
        assertTrue(sent, sent.contains("Tuesday is fine.") && sent.contains("Arrives Tuesday."));
        // a quick reply quotes it once
        assertTrue(MailMessage.sendMessageWithBody(mAccount, "Thanks",
                MailMessage.getMessageForMessageID(mDb, org.MessageID)._id, false, true, true));
        refresh();
        sent = mMailbox.itemsIn(mMailbox.folderOfType(Mailbox.TYPE_SENT).id).get(1).body;
        // indexOf equal to lastIndexOf means the quoted text occurs at most once (both are -1 if
        // it is missing), so a quick reply must not quote the original twice.
        assertEquals(sent, sent.indexOf("Arrives Tuesday."), sent.lastIndexOf("Arrives Tuesday."));
    }

    @Test
    public void aForwardReachesSentItemsWithTheOriginalsAttachment() throws Exception
    {
        MailMessage org = syncedMail(bobsMail("Site plan", "Here it is."), "site-plan.txt", "North gate");
        // the forward screen queues the original's attachment list, "<server URL>\t<name>" entries
        MailMessage msg = answer(org, 4, "carl@example.com", "FW: Site plan", "For you.");
        // Reusing the original's list hands over server URLs rather than local files; the sent
        // copy must carry the original's attachment name and bytes.
        msg.AttachmentList = org.AttachmentList;
        msg.save(mDb, "");
        refresh();
        Mailbox.Item sent = mMailbox.itemsIn(mMailbox.folderOfType(Mailbox.TYPE_SENT).id).get(0);
        assertEquals("FW: Site plan", sent.prop("Subject"));
        assertEquals(1, sent.attachments.size());
        assertEquals("site-plan.txt", sent.attachments.get(0).name);
        assertEquals("North gate", new String(sent.attachments.get(0).data, "UTF-8"));
    }

    private Mailbox.Item bobsMail(String subject, String body)
    {
        // A fresh mail from Bob to the account's address, stamped with the current time; the
        // caller adds it to a folder.
        return mMailbox.newMail("Bob <bob@example.com>", "user@example.com", null, subject, body, false,
                System.currentTimeMillis());
    }

    /** A configured account syncs the mail, with a text attachment if one is named, into its inbox. */
    private MailMessage syncedMail(Mailbox.Item m, String attachment, String content) throws Exception
    {
        configure();
        // The first pass only records replication state and returns 0; the mail is added
        // afterwards so the second pass fetches it as a change.
        assertEquals(0, sync());
        // An attachment is added only when a name is given; content must then be non-null, since
        // its bytes are taken unconditionally.
        if (attachment != null)
        {
            Mailbox.Attachment a = new Mailbox.Attachment();
            a.name = attachment;
            a.contentType = "text/plain";
            a.data = content.getBytes("UTF-8");
            m.attachments.add(a);
        }
        mMailbox.addItem(mMailbox.folderOfType(Mailbox.TYPE_INBOX).id, m);
        assertEquals(1, sync());
        return MailMessage.getMessageForMessageID(mDb, Folder.getInboxFolder(mDb).Path + m.id.replace(':', '-') + ".eml");
    }

    @Test
    public void quickConfigWithAWrongPasswordIsRefusedAndKeepsTheAccount() throws Exception
    {
        configure();
        Context ctx = RuntimeEnvironment.getApplication();
        // Log entries before this mark belong to the successful first setup, so only requests made
        // by the second attempt are checked.
        int mark = mServer.log.size();
        DlgEZConfig dlg = quickConfig("user", "wrong");
        assertFalse(dlg.mbSuccess);
        assertEquals(ctx.getString(R.string.unable_to_perform_auto_configuration_none_of_the_protocols_could_be_found_),
                ((TextView) dlg.findViewById(R.id.lbl_resultmsg)).getText().toString());
        // the OWA forms login was tried and refused, and so was the look-up of the submission URI after it
        List<String> asked = new ArrayList<String>(mServer.log.subList(mark, mServer.log.size()));
        // The forms login was posted and the mailbox PROPFIND was made but refused, and with the
        // password wrong no SEARCH on the mailbox followed.
        assertTrue(asked.toString(), asked.contains("POST " + WebDavServer.AUTH));
        assertTrue(asked.toString(), asked.contains("PROPFIND /exchange/user"));
        assertFalse(asked.toString(), asked.contains("SEARCH /exchange/user"));
        // the account set before the attempt is put back
        AccountParameters ap = new AccountParameters();
        ap.AccountID = "Exchange Mail";
        // Reading the account back from the database shows the earlier working settings, including
        // the original password, were restored after the failed attempt.
        assertTrue(ap.reload(BaseServiceProvider.getDatabase(ctx, false)));
        assertEquals(Exchange2003ServiceProvider.class.getName(), ap.ServerClass);
        assertEquals("secret", ap.StrPassword);
    }

    @Test
    public void findsAGalEntry() throws Exception
    {
        configure();
        Mailbox.GalEntry g = new Mailbox.GalEntry();
        g.displayName = "Carl Jones";
        g.firstName = "Carl";
        g.lastName = "Jones";
        g.email = "carl@example.com";
        mMailbox.gal.add(g);
        // The search text "carl" must find the one GAL entry and map its email to Email1.
        ArrayList<Contact> found = mProvider.SearchAddresses("DN", "carl", new StringBuilder());
        assertEquals(1, found.size());
        assertEquals("carl@example.com", found.get(0).Email1);
    }

    @Test
    public void readsFreeBusyFromThePublicFolder() throws Exception
    {
        configure();
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.add(Calendar.DATE, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        event("Planning", c.getTimeInMillis() + 10 * 3600 * 1000L); // 10:00-11:00 UTC
        ArrayList<String> who = new ArrayList<String>();
        who.add("user@example.com");
        // One day from UTC midnight in 30-minute slots gives 24 × 60 / 30 = 48 characters. The
        // event runs 10:00–11:00 UTC, which is slots 20 and 21; substring(18, 25) covers slots 18
        // to 24 (09:00–12:30), so the two event slots read 2 and the slots around them read 0.
        ArrayList<FreeBusyData> fb = mProvider.getFreeBusyInfo(who, c.getTime(), 1, 30);
        assertEquals(1, fb.size());
        assertEquals("user@example.com", fb.get(0).mSMTP);
        assertEquals(48, fb.get(0).mFBString.length());
        assertEquals("0022000", fb.get(0).mFBString.substring(18, 25));
    }

    @Test
    public void aPrivateEventIsStoredAsPrivate() throws Exception
    {
        configure();
        for (Folder f : Folder.getFolderArray(mDb))
            if ("IPF.Appointment".equals(f.FolderType))
            {
                f.IsEnabled = true;
                f.save(mDb, "");
            }
        sync(); // first pass: replication state only
        long tomorrow = System.currentTimeMillis() + 24 * 3600 * 1000L;
        // The Sensitivity value set on the server item must come through as the event's Privacy
        // value 2 after the next sync.
        event("Doctor", tomorrow).set(4, "Sensitivity", "2");
        assertEquals(1, sync());
        assertEquals(2, Event.getEvents(mDb, new Date(tomorrow - 3600 * 1000L), 1).get(0).Privacy);
    }
}
