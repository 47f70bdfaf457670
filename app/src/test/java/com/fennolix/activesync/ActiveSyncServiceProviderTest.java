/*
 * Drives the app's ActiveSync provider end to end under Robolectric against an in-process
 * ActiveSyncServer that serves a Mailbox of folders, items, address-book entries, certificates and
 * settings. Before each test, setUp starts the server and fills AccountParameters and a
 * SecurityConfig that point at its port. A probe provider then checks the protocol, the database
 * is wiped, and the provider chosen for the account initialises, picks default folders and has
 * every folder enabled. Tests seed the Mailbox directly, call provider methods or the sync helper,
 * then check app rows read from db or Mailbox items and the server's command log. The provider can
 * close this thread's database, so several tests fetch db again before reading it.
 */
package com.fennolix.activesync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.Note;
import com.fennolix.data.appobjects.OofSettings;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.data.appobjects.Task;
import com.fennolix.libraries.data.DBBase;
import com.fennolix.libraries.data.DBHelpers;
import com.fennolix.nitroid.helpers.FreeBusyData;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.servicemanager.BoolWrapper;
import com.fennolix.servicemanager.ConnectionWrapper;
import com.fennolix.servicemanager.IntWrapper;
import com.fennolix.stubs.exchange.ActiveSyncServer;
import com.fennolix.stubs.exchange.Mailbox;
import com.fennolix.stubs.exchange.WbxmlNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ActiveSync jobs through the app's own provider against the stand-in Exchange server: an
 * account set up as DlgEZConfig does it, then each protocol job.
 */
@RunWith(RobolectricTestRunner.class)
public class ActiveSyncServiceProviderTest
{
    /**
     * The server's data: tests add items to its folders and read back what the app uploaded, sent
     * or changed.
     */
    Mailbox mb;
    /**
     * Serves mb on the port it reports and keeps the policy key and a log of the commands it
     * handled; stopped after each test.
     */
    ActiveSyncServer srv;
    Context ctx;
    AccountParameters ap;
    /**
     * The provider returned for the account id and set up by initForProtocol; every test calls
     * through it.
     */
    BaseServiceProvider bsp;
    /**
     * Reassigned in sync() and in the search tests before rows are read back.
     */
    SQLiteDatabase db;

    @Before
    public void setUp() throws Exception
    {
        mb = new Mailbox("user", "secret", "user@example.com", "Example User");
        // Started on port 0, and the address below is built from port(), so the app dials whatever
        // port the server was given.
        srv = new ActiveSyncServer(mb).start(0);
        ctx = RuntimeEnvironment.getApplication();
        ap = new AccountParameters();
        ap.init();
        ap.UserID = "user";
        ap.Domain = "";
        // The same plain host:port address, with IsSSL false, also serves as ASServerName.
        ap.ServerName = "127.0.0.1:" + srv.port();
        ap.ASServerName = ap.ServerName;
        ap.EmailAddress = "user@example.com";
        ap.StrPassword = "secret";
        ap.IsSSL = false;
        SecurityConfig sc = new SecurityConfig();
        sc.init();
        // Not saved in setUp; it carries user, server and the device id from initDeviceID into
        // checkProtocol and initForProtocol.
        sc._id = 0;
        sc.UserID = "user";
        sc.ServerName = ap.ServerName;
        sc.DeviceID = ActiveSyncRequestBase.initDeviceID(ctx);
        db = BaseServiceProvider.getDatabase(ctx, false);
        // Saved before the probe runs, again after the wipe, and again after initForProtocol, so
        // db holds the account in its latest state.
        ap.save(db, "");
        // A separate provider used only to run checkProtocol; the provider the tests use comes
        // from getServiceProviderForAccount.
        ActiveSyncServiceProvider probe = new ActiveSyncServiceProvider();
        probe.setContext(ctx);
        probe.mAccountParams = ap;
        StringBuilder sb = new StringBuilder();
        // sb collects the provider's error text, so a failing assert shows why.
        assertTrue(sb.toString(), probe.checkProtocol(ap, sc, true, sb));
        // Clears whatever the probe stored, so setup continues from a database holding only the
        // account saved next.
        DBHelpers.wipeData(db);
        ap.save(db, "");
        bsp = BaseServiceProvider.getServiceProviderForAccount(ctx, "Exchange Mail");
        // The provider class follows from the account; the first test expects
        // ActiveSyncServiceProvider141 here and ap.ServerClass naming it after this call.
        assertTrue(sb.toString(), bsp.initForProtocol(ap, sc, sb));
        ap.save(db, "");
        bsp.selectDefaultFolders(ap);
        // Folder rows exist by now; the first test counts 9 of them.
        for (Folder f : Folder.getFolderArray(db))
        {
            // notes and sent items too, so the tests see every class
            f.IsEnabled = true;
            f.save(db, "");
        }
    }

    @After
    public void tearDown()
    {
        // Stops the server, so the next setUp starts a fresh one with its own Mailbox.
        srv.stop();
    }

    /**
     * Runs synchronizeAll over the enabled folders until the provider stops reporting more or
     * returns a negative count, and fails the test on a negative result. added is passed to every
     * pass, so it gathers the new messages from all passes: with 60 inbox mails in windows of 25
     * it ends with 60 entries. Returns the last pass's count.
     */
    int sync(ArrayList<MailMessage> added)
    {
        IntWrapper nNew = new IntWrapper(0);
        BoolWrapper bMore = new BoolWrapper();
        StringBuilder sb = new StringBuilder();
        // the provider may have closed this thread's database (cleanupDatabases)
        db = BaseServiceProvider.getDatabase(ctx, false);
        int n;
        // The enabled folders are read from db on each pass, so each pass starts from the state
        // the previous one saved.
        do
            n = bsp.synchronizeAll(null, Folder.getEnabledFolders(db, true), added, null, null, ap, bMore, nNew, sb);
        while (n >= 0 && bMore.Value);
        assertTrue(sb.toString(), n >= 0);
        return n;
    }

    /**
     * Returns the first folder row whose ASFolderType equals asType, or null when none does; tests
     * pass "2" for the folder holding inbox mail, "8" for the event and "10" for the note.
     */
    Folder folder(String asType)
    {
        for (Folder f : Folder.getFolderArray(db))
            if (asType.equals(f.ASFolderType))
                return f;
        return null;
    }

    @Test
    public void setUpAccountPicksTheHighestProtocolAndSyncsMail() throws Exception
    {
        // Seeded before sync; the checks before it show setUp already picked the provider class,
        // got a policy key and stored the folders.
        mb.addItem(mb.folderOfType(Mailbox.TYPE_INBOX).id,
                mb.newMail("bob@example.com", "user@example.com", null, "Hello", "Body text", false, System.currentTimeMillis()));
        assertEquals(ActiveSyncServiceProvider141.class, bsp.getClass());
        assertEquals("com.fennolix.activesync.ActiveSyncServiceProvider141", ap.ServerClass);
        assertNotNull(srv.policyKey());
        assertEquals(9, Folder.getFolderArray(db).size());
        ArrayList<MailMessage> added = new ArrayList<MailMessage>();
        sync(added);
        // The app row is looked up by the server item's id, so server ids become MessageIDs.
        MailMessage m = MailMessage.getMessageForMessageID(db, mb.itemsIn(mb.folderOfType(Mailbox.TYPE_INBOX).id).get(0).id);
        assertNotNull(m);
        assertEquals("Hello", m.Subject);
        assertEquals("Body text", m.Body);
        // The mail arrives unread, and added holds just this one new message.
        assertFalse(m.IsSeen);
        assertEquals(1, added.size());
    }

    @Test
    public void mailSentFromTheAppLandsInTheMailbox() throws Exception
    {
        MailMessage msg = new MailMessage();
        // Set to -1 before the first save, as for every new app object in these tests.
        msg._id = -1;
        msg.AccountID = "Exchange Mail";
        msg.Direction = MailMessage.MSG_DIRECTION_OUT;
        msg.Status = MailMessage.MSG_STATUS_QUEUED;
        msg.SendAction = 1;
        msg.MessageID = "out1";
        // The user is one of the recipients, so besides the Sent copy the server delivers one copy
        // to the inbox, which the size check below counts.
        msg.StrTo = "Carol <carol@example.com>; user@example.com";
        msg.Subject = "Report";
        msg.Body = "Numbers attached";
        msg.BodyFormat = "Text";
        msg.Importance = 1;
        msg.ReceivedOn = new Date();
        msg.save(db, "");
        BoolWrapper bSent = new BoolWrapper();
        StringBuilder sb = new StringBuilder();
        // bSent reports that the message went out; sb carries any error into the assert message.
        assertTrue(sb.toString(), bsp.SendMessage(null, ap, msg, bSent, sb));
        assertTrue(bSent.Value);
        Mailbox.Item sent = mb.itemsIn(mb.folderOfType(Mailbox.TYPE_SENT).id).get(0);
        assertEquals("Report", sent.prop("Subject"));
        assertTrue(sent.body.contains("Numbers attached"));
        assertEquals(1, mb.itemsIn(mb.folderOfType(Mailbox.TYPE_INBOX).id).size());

        // a forward names the original, and the server adds it with its attachment
        Mailbox.Item orig = mb.newMail("bob@example.com", "user@example.com", null, "Plan", "the plan", false,
                System.currentTimeMillis());
        Mailbox.Attachment a = new Mailbox.Attachment();
        a.name = "plan.pdf";
        a.contentType = "application/pdf";
        a.data = new byte[] { 1, 2, 3 };
        orig.attachments.add(a);
        mb.addItem(mb.folderOfType(Mailbox.TYPE_INBOX).id, orig);
        // Synced so the app knows the original before the forward refers to it by
        // OriginalMessageID.
        sync(null);
        MailMessage fwd = new MailMessage();
        fwd._id = -1;
        fwd.AccountID = "Exchange Mail";
        fwd.Direction = MailMessage.MSG_DIRECTION_OUT;
        fwd.Status = MailMessage.MSG_STATUS_QUEUED;
        // SendAction 4 with OriginalMessageID set makes the provider send a SmartForward, as the
        // log check confirms, and the sent item then holds the original's body and attachment.
        fwd.SendAction = 4;
        fwd.QuoteOriginal = true;
        fwd.OriginalMessageID = orig.id;
        fwd.MessageID = "out2";
        fwd.StrTo = "carol@example.com";
        fwd.Subject = "FW: Plan";
        fwd.Body = "For you";
        fwd.BodyFormat = "Text";
        fwd.Importance = 1;
        fwd.save(db, "");
        assertTrue(bsp.SendMessage(null, ap, fwd, new BoolWrapper(), new StringBuilder()));
        assertTrue(srv.log.contains("SmartForward"));
        Mailbox.Item sentFwd = null;
        // The last Sent item with this subject wins; if none matches, the next line throws and
        // fails the test.
        for (Mailbox.Item i : mb.itemsIn(mb.folderOfType(Mailbox.TYPE_SENT).id))
            if ("FW: Plan".equals(i.prop("Subject")))
                sentFwd = i;
        assertTrue(sentFwd.body.contains("the plan"));
        assertEquals("plan.pdf", sentFwd.attachments.get(0).name);
    }

    @Test
    public void pingReportsAServerChangeAndTheNextSyncBringsIt() throws Exception
    {
        // A first sync, so the inbox has been synced before it is watched.
        sync(null);
        final String inbox = mb.folderOfType(Mailbox.TYPE_INBOX).id;
        // Adds mail half a second later, while waitForChange is already waiting; an interrupt only
        // makes it arrive sooner.
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                }
                mb.addItem(inbox, mb.newMail("dan@example.com", "user@example.com", null, "Pushed", "x", false,
                        System.currentTimeMillis()));
            }
        }).start();
        // Gives Robolectric's StatFs shadow nonzero block counts for the database directory, so
        // free-space queries there see room.
        org.robolectric.shadows.ShadowStatFs.registerStats(new File(DBHelpers.getDBPath()).getParent(), 100000, 100000, 100000);
        ArrayList<Folder> flds = new ArrayList<Folder>();
        flds.add(folder("2"));
        BoolWrapper timedOut = new BoolWrapper();
        long t0 = System.currentTimeMillis();
        // Watches only the inbox and returns true on a change; timedOut false and a return well
        // under a minute show it woke for the pushed mail, not a time-out.
        boolean b = bsp.waitForChange(null, timedOut, new BoolWrapper(), flds,
                SecurityConfig.getConfig(db, "Exchange Mail"), new ConnectionWrapper(), new BoolWrapper(), new BoolWrapper());
        assertTrue(b);
        assertFalse(timedOut.Value);
        assertTrue(System.currentTimeMillis() - t0 < 60000);
        ArrayList<MailMessage> added = new ArrayList<MailMessage>();
        // The change the ping reported is fetched by this sync, and the pushed mail is the first
        // new message.
        sync(added);
        assertEquals("Pushed", added.get(0).Subject);
    }

    @Test
    public void calendarContactsTasksAndNotesSyncBothWays() throws Exception
    {
        // from the server
        Mailbox.Item ev = new Mailbox.Item();
        ev.cls = "Calendar";
        // Server items are built with set() and added to the matching server folder; addItem
        // assigns the ids later used to find the app rows.
        ev.set(4, "Subject", "Standup");
        ev.set(4, "StartTime", "20261214T090000Z");
        ev.set(4, "EndTime", "20261214T091500Z");
        ev.set(4, "Location", "Room 1");
        mb.addItem(mb.folderOfType(Mailbox.TYPE_CALENDAR).id, ev);
        Mailbox.Item ct = new Mailbox.Item();
        ct.cls = "Contacts";
        ct.set(1, "FirstName", "Erin");
        ct.set(1, "LastName", "Stone");
        ct.set(1, "Email1Address", "erin@example.com");
        mb.addItem(mb.folderOfType(Mailbox.TYPE_CONTACTS).id, ct);
        Mailbox.Item tk = new Mailbox.Item();
        tk.cls = "Tasks";
        tk.set(9, "Subject", "File taxes");
        tk.set(9, "Complete", "0");
        mb.addItem(mb.folderOfType(Mailbox.TYPE_TASKS).id, tk);
        Mailbox.Item nt = new Mailbox.Item();
        nt.cls = "Notes";
        nt.set(23, "Subject", "Ideas");
        nt.body = "Build a boat";
        mb.addItem(mb.folderOfType(Mailbox.TYPE_NOTES).id, nt);
        sync(null);
        Event e = Event.getEventForID(db, ev.id);
        assertEquals("Standup", e.Subject);
        assertEquals("Room 1", e.Location);
        // Derived from the two times: 09:00 to 09:15 gives 15 minutes.
        assertEquals(15, e.DurationMins);
        assertEquals("erin@example.com", Contact.getContactForID(db, ct.id).Email1);
        assertEquals("File taxes", Task.getTaskForTaskID(db, tk.id).Subject);
        // A note's Subject becomes the app Title and its body the Body.
        Note n = Note.getNoteForNoteID(db, nt.id);
        assertEquals("Ideas", n.Title);
        assertEquals("Build a boat", n.Body);

        // from the app
        Event mine = new Event();
        mine._id = -1;
        mine.EventID = "local-1";
        // The event goes into the type "8" folder, which maps to the server calendar, as the later
        // lookup there shows.
        mine.FolderID = folder("8").FolderID;
        mine.Subject = "Dentist";
        // 1797246000000 ms is two hours after the 09:00 free/busy start used below
        // (1797238800000), so the server must store 11:00Z; the end is one hour later.
        mine.StartDateTime = new Date(1797246000000L);
        mine.EndDateTime = new Date(1797249600000L);
        mine.Direction = 2;
        mine.Status = 2;
        // Operation 1 marks the new items here, while the contact and task edits below use 2.
        mine.Operation = 1;
        mine.save(db, "");
        // The edit copies the synced row: _id -1 saves it as a new row, OriginalContactID ties it
        // to the server contact, and ContactID gets a local value.
        Contact c = Contact.getContactForID(db, ct.id);
        c._id = -1;
        c.OriginalContactID = c.ContactID;
        c.ContactID = "local-2";
        c.MPhone = "555-0100";
        c.Direction = 2;
        c.Status = 2;
        c.Operation = 2;
        c.save(db, "");
        // One sync uploads both changes: the event is added on the server and the item ct gets the
        // phone.
        sync(null);
        Mailbox.Item serverEvent = null;
        for (Mailbox.Item i : mb.itemsIn(mb.folderOfType(Mailbox.TYPE_CALENDAR).id))
            if ("Dentist".equals(i.prop("Subject")))
                serverEvent = i;
        assertNotNull(serverEvent);
        assertEquals("20261214T110000Z", serverEvent.prop("StartTime"));
        // After upload the app event is found by the server id, so the local EventID "local-1" has
        // been replaced.
        assertEquals(serverEvent.id, Event.getEventForID(db, serverEvent.id).EventID);
        assertEquals("555-0100", mb.item(ct.id).prop("MobilePhoneNumber"));
        // Direction reads 1 after upload, where the local edit was saved with 2.
        assertEquals(1, Contact.getContactForID(db, ct.id).Direction);

        Note mine2 = new Note();
        mine2._id = -1;
        mine2.NoteID = "local-3";
        mine2.FolderID = folder("10").FolderID;
        mine2.Title = "Groceries";
        mine2.Body = "Milk";
        mine2.Direction = 2;
        mine2.Status = 2;
        mine2.Operation = 1;
        mine2.save(db, "");
        // Edited in place, keeping its _id, with OriginalTaskID set to its own id.
        Task t = Task.getTaskForTaskID(db, tk.id);
        t.OriginalTaskID = t.TaskID;
        t.IsComplete = true;
        t.Direction = 2;
        t.Status = 2;
        t.Operation = 2;
        t.save(db, "");
        sync(null);
        // IsComplete true goes up as Complete "1".
        assertEquals("1", mb.item(tk.id).prop("Complete"));
        Mailbox.Item serverNote = null;
        for (Mailbox.Item i : mb.itemsIn(mb.folderOfType(Mailbox.TYPE_NOTES).id))
            if ("Groceries".equals(i.prop("Subject")))
                serverNote = i;
        // Title went up as Subject and Body as the item body; if no item matched, this line
        // throws.
        assertEquals("Milk", serverNote.body);
    }

    @Test
    public void addressBookAndMailboxSearch() throws Exception
    {
        Mailbox.GalEntry g = new Mailbox.GalEntry();
        g.displayName = "Frank Hill";
        g.email = "frank@example.com";
        g.firstName = "Frank";
        g.lastName = "Hill";
        g.mobilePhone = "555-0199";
        mb.gal.add(g);
        // The address-book search matches "frank", returning one contact with the entry's email as
        // Email1 and its mobile phone as MPhone.
        ArrayList<Contact> found = bsp.SearchAddresses(null, "frank", new StringBuilder());
        assertEquals(1, found.size());
        assertEquals("frank@example.com", found.get(0).Email1);
        assertEquals("555-0199", found.get(0).MPhone);
        java.util.List<String> certs = new ArrayList<String>();
        certs.add("MIIBcert");
        mb.certificates.put("frank@example.com", certs);
        ArrayList<String> who = new ArrayList<String>();
        who.add("frank@example.com");
        // Returns a map from each requested address to the certificate text the Mailbox holds for
        // it.
        assertEquals("MIIBcert", bsp.getUserCerts(who).get("frank@example.com"));

        Mailbox.Item old = mb.newMail("gina@example.com", "user@example.com", null, "Budget 2027", "The budget is final", false,
                System.currentTimeMillis());
        mb.addItem(mb.folderOfType(Mailbox.TYPE_INBOX).id, old);
        mb.addItem(mb.folderOfType(Mailbox.TYPE_INBOX).id, mb.newMail("hal@example.com", "user@example.com", null, "Party",
                "Cake at three", false, System.currentTimeMillis()));
        // Searches the folder holding inbox mail for "budget"; hits are stored as app rows marked
        // IsSearchResult.
        assertTrue(bsp.searchMessages("budget", folder("2").FolderID, false, 100, new StringBuilder()));
        // Read back through a fresh handle, as in sync().
        db = BaseServiceProvider.getDatabase(ctx, false);
        MailMessage hit = MailMessage.getMessageForMessageID(db, old.id);
        assertTrue(hit.IsSearchResult);
        assertEquals("Budget 2027", hit.Subject);
        hit.Body = null;
        // The full body fetched here is written to the message's row, where the reread finds the
        // server text.
        assertTrue(bsp.downloadFullMessage(hit, false, new StringBuilder()));
        db = BaseServiceProvider.getDatabase(ctx, false);
        assertEquals("The budget is final", MailMessage.getMessageForMessageID(db, old.id).Body);
    }

    /** A synced inbox mail from Bob with one attachment, plan.txt, whose id is the mail's id and ":0". */
    private Mailbox.Item syncMailWithPlan() throws Exception
    {
        Mailbox.Item m = mb.newMail("bob@example.com", "user@example.com", null, "Doc", "see attached", false,
                System.currentTimeMillis());
        Mailbox.Attachment a = new Mailbox.Attachment();
        a.name = "plan.txt";
        a.contentType = "text/plain";
        a.data = "the plan".getBytes("UTF-8");
        m.attachments.add(a);
        mb.addItem(mb.folderOfType(Mailbox.TYPE_INBOX).id, m);
        // Set only after addItem, once m.id holds the id the server gave the mail.
        a.id = m.id + ":0";
        // Synced so the app holds the message and its attachment record before a test downloads
        // it.
        sync(null);
        return m;
    }

    @Test
    public void attachmentDownloadsThroughItemOperations() throws Exception
    {
        Mailbox.Item m = syncMailWithPlan();
        MailMessage msg = MailMessage.getMessageForMessageID(db, m.id);
        assertEquals(1, msg.AttachmentCount);
        File out = new File(ctx.getFilesDir(), "plan.txt");
        // Fetched by the attachment id into the given path; the return value is the path written.
        String path = bsp.downloadAttachmentToFile(msg, m.attachments.get(0).id, out.getAbsolutePath(), new StringBuilder());
        assertEquals(out.getAbsolutePath(), path);
        assertEquals("the plan", new String(java.nio.file.Files.readAllBytes(out.toPath()), "UTF-8"));
    }

    @Test
    public void aProtectedAttachmentIsFetchedAgainAfterANewPolicy() throws Exception
    {
        Mailbox.Item m = syncMailWithPlan();
        MailMessage msg = MailMessage.getMessageForMessageID(db, m.id);
        // Set on the in-memory message only, just before the server's policy changes, so the
        // download must provision again and fetch again.
        msg.IRMFlags = 1;
        srv.policyChanged();
        File out = new File(ctx.getFilesDir(), "plan.txt");
        String path = bsp.downloadAttachmentToFile(msg, m.attachments.get(0).id, out.getAbsolutePath(), new StringBuilder());
        assertEquals(out.getAbsolutePath(), path);
        // The file written for a protected message is read through SecurityConfig: the real name
        // is resolved from the path, and stageData returns the path of a file holding the plain
        // content.
        String staged = SecurityConfig.stageData(SecurityConfig.getRealAttachmentName(path, true), false);
        assertNotNull(staged);
        assertEquals("the plan", new String(java.nio.file.Files.readAllBytes(new File(staged).toPath()), "UTF-8"));
    }

    @Test
    public void freeBusyOutOfOfficeAndRightsTemplates() throws Exception
    {
        Mailbox.Item ev = new Mailbox.Item();
        ev.cls = "Calendar";
        ev.set(4, "StartTime", "20261214T100000Z");
        ev.set(4, "EndTime", "20261214T110000Z");
        // BusyStatus 2 shows up as '2' in the free/busy string.
        ev.set(4, "BusyStatus", "2");
        mb.addItem(mb.folderOfType(Mailbox.TYPE_CALENDAR).id, ev);
        ArrayList<String> users = new ArrayList<String>();
        users.add("user@example.com");
        // Starts at 09:00 with 30-minute slots; one result comes back for the one user asked.
        ArrayList<FreeBusyData> fb = bsp.getFreeBusyInfoImpl(users, new Date(1797238800000L), 1, 30);
        assertEquals(1, fb.size());
        // 09:00 start: 10:00-11:00 is the third and fourth half hour
        assertTrue(fb.get(0).mFBString, fb.get(0).mFBString.startsWith("0022"));

        mb.oofState = 1;
        mb.oofInternal = "Back Monday";
        mb.oofExternal = "Out of office";
        OofSettings oof = new OofSettings();
        // Reads the server's state and both reply texts into oof.
        assertTrue(bsp.getOOF(oof, new StringBuilder()));
        assertEquals("Back Monday", oof.InternalOOF);
        assertEquals("Out of office", oof.ExternalOOF);
        oof.mState = OofSettings.OOFSTATE.DISABLED;
        oof.InternalOOF = "Back Tuesday";
        // DISABLED is written back as state 0, along with the new internal text.
        assertTrue(bsp.setOOF(oof, new StringBuilder()));
        assertEquals(0, mb.oofState);
        assertEquals("Back Tuesday", mb.oofInternal);

        // Each template is an id, a name and a text; the name comes back as IRMTemplateName.
        mb.rmTemplates.add(new String[] { "t1", "Do Not Forward", "Recipients cannot forward" });
        java.util.ArrayList<com.fennolix.data.appobjects.RMTemplate> t = bsp.getIRMTemplates(true, new StringBuilder());
        assertEquals("Do Not Forward", t.get(0).IRMTemplateName);
    }

    @Test
    public void aChangedPolicyIsProvisionedAgainAndTheSyncRetried() throws Exception
    {
        // Key from setUp's provisioning; policyChanged makes the next sync provision again.
        String first = srv.policyKey();
        srv.policyChanged();
        mb.addItem(mb.folderOfType(Mailbox.TYPE_INBOX).id,
                mb.newMail("bob@example.com", "user@example.com", null, "After policy", "x", false, System.currentTimeMillis()));
        ArrayList<MailMessage> added = new ArrayList<MailMessage>();
        // sync() succeeding shows the provider provisioned again and retried rather than failing.
        sync(added);
        assertNotNull(srv.policyKey());
        // A new key was issued, and the mail added after the change still arrives.
        assertFalse(first.equals(srv.policyKey()));
        assertEquals("After policy", added.get(0).Subject);
    }

    @Test
    public void aRefusedPasswordIsReported() throws Exception
    {
        // Clears the record of an earlier password failure, so this failure is reported and one
        // notification is posted.
        com.fennolix.daemon.StartupReceiver.clearLastPasswordFail();
        ap.StrPassword = "wrong";
        IntWrapper nNew = new IntWrapper(0);
        StringBuilder sb = new StringBuilder();
        // Called directly rather than through sync(), which would fail the test on the negative
        // result.
        int n = bsp.synchronizeAll(null, Folder.getEnabledFolders(db, true), null, null, null, ap, new BoolWrapper(), nNew, sb);
        assertEquals(-1, n);
        // sb holds the server's HTTP 401 status.
        assertTrue(sb.toString(), sb.toString().contains("401"));
        android.app.NotificationManager nm = (android.app.NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // The refused password posts exactly one notification.
        assertEquals(1, org.robolectric.Shadows.shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void aLargeInboxArrivesWindowByWindow() throws Exception
    {
        String inbox = mb.folderOfType(Mailbox.TYPE_INBOX).id;
        // Times of i*1000 ms give each mail a distinct, rising received time.
        for (int i = 0; i < 60; i++)
            mb.addItem(inbox, mb.newMail("bulk@example.com", "user@example.com", null, "Item " + i, "n", false, i * 1000L));
        ArrayList<MailMessage> added = new ArrayList<MailMessage>();
        sync(added);
        assertEquals(60, added.size());
        int syncs = 0;
        for (String c : srv.log)
            if (c.equals("Sync"))
                syncs++;
        // the first sync gets the key, then windows of 25
        assertTrue("" + syncs, syncs >= 4);
    }

    /**
     * Builds a self-signed version 1 certificate for the user's address, with serial 1 and a fresh
     * 1024-bit RSA key, valid from notBefore to notAfter in epoch milliseconds; the private key
     * only signs it.
     */
    static java.security.cert.X509Certificate certificate(long notBefore, long notAfter) throws Exception
    {
        java.security.KeyPairGenerator kpg = java.security.KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        java.security.KeyPair kp = kpg.generateKeyPair();
        org.ndbouncycastle.x509.X509V1CertificateGenerator g = new org.ndbouncycastle.x509.X509V1CertificateGenerator();
        javax.security.auth.x500.X500Principal dn = new javax.security.auth.x500.X500Principal("CN=user@example.com");
        g.setSerialNumber(java.math.BigInteger.ONE);
        g.setIssuerDN(dn);
        g.setSubjectDN(dn);
        g.setNotBefore(new Date(notBefore));
        g.setNotAfter(new Date(notAfter));
        g.setPublicKey(kp.getPublic());
        g.setSignatureAlgorithm("SHA256WithRSA");
        return g.generate(kp.getPrivate());
    }

    @Test
    public void theServerValidatesCertificates() throws Exception
    {
        // The good certificate began a day ago and runs a year; the expired one ended a day ago.
        long now = System.currentTimeMillis(), day = 24L * 3600 * 1000;
        ArrayList<java.security.cert.X509Certificate> good = new ArrayList<java.security.cert.X509Certificate>();
        good.add(certificate(now - day, now + 365 * day));
        // The server's answer decides the result: true for the current certificate, false for the
        // expired one.
        assertTrue(bsp.validateCertificate(good, new StringBuilder()));
        ArrayList<java.security.cert.X509Certificate> expired = new ArrayList<java.security.cert.X509Certificate>();
        expired.add(certificate(now - 30 * day, now - day));
        assertFalse(bsp.validateCertificate(expired, new StringBuilder()));
    }

    /** Once a 2.5 server has refused the XML policy type, the acknowledgement names the type the request asked for. */
    @Test
    public void theProvisionAcknowledgementNamesTheRequestedPolicyType() throws Exception
    {
        // Both are static, so they are saved here and restored in finally, keeping other tests out
        // of 2.5 mode.
        byte version = ActiveSyncRequestBase.mProtocolVersion;
        boolean wbxml = ASRequestProvision.bWBXMLMode;
        try
        {
            ActiveSyncRequestBase.mProtocolVersion = 25;
            // With the version at 25 and WBXML mode on, the request asks for the WBXML policy
            // type, which the acknowledgement must repeat.
            ASRequestProvision.bWBXMLMode = true;
            SecurityConfig sc = new SecurityConfig();
            sc.init();
            sc.PolicyKey = "7";
            // Both request bodies are decoded to compare the PolicyType each carries.
            WbxmlNode asked = WbxmlNode.decode(new ASRequestProvision(ap.getActiveSyncURI(), "user", "").getRequestBody());
            WbxmlNode ack = WbxmlNode.decode(new ASRequestProvisionConfirm(ap.getActiveSyncURI(), sc, false, "user", "", 1).getRequestBody());
            assertEquals("MS-EAS-Provisioning-WBXML", asked.get("Policies/Policy/PolicyType"));
            assertEquals(asked.get("Policies/Policy/PolicyType"), ack.get("Policies/Policy/PolicyType"));
        }
        finally
        {
            ActiveSyncRequestBase.mProtocolVersion = version;
            ASRequestProvision.bWBXMLMode = wbxml;
        }
    }

    @Test
    public void aPlainTextSearchResultIsStoredAsText() throws Exception
    {
        Mailbox.Item m = mb.addItem(mb.folderOfType(Mailbox.TYPE_INBOX).id, mb.newMail("gina@example.com",
                "user@example.com", null, "Budget", "The budget is final", false, System.currentTimeMillis()));
        // Same search as the address-book test; here only the stored format of the hit is checked.
        assertTrue(bsp.searchMessages("budget", folder("2").FolderID, false, 100, new StringBuilder()));
        db = BaseServiceProvider.getDatabase(ctx, false);
        assertEquals("Text", MailMessage.getMessageForMessageID(db, m.id).BodyFormat);
    }
}
