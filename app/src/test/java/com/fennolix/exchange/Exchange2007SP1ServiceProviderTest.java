package com.fennolix.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.OofSettings;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.data.appobjects.Task;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.servicemanager.BoolWrapper;
import com.fennolix.servicemanager.IntWrapper;
import com.fennolix.stubs.exchange.EwsServer;
import com.fennolix.stubs.exchange.Mailbox;

import java.util.ArrayList;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Exchange 2007 (EWS) account against the stand-in Exchange server: set-up (subscription, folder list), mail
 * sync by pull events, the full fetch of contacts, tasks and calendar, sending, and out-of-office.
 */
@RunWith(RobolectricTestRunner.class)
public class Exchange2007SP1ServiceProviderTest
{
    private Mailbox mMailbox;
    private EwsServer mServer;
    private AccountParameters mAccount;
    private Exchange2007SP1ServiceProvider mProvider;
    private SQLiteDatabase mDb;

    @Before
    public void setUpAccount() throws Exception
    {
        mMailbox = new Mailbox("user", "secret", "user@example.com", "Example User");
        mServer = new EwsServer(mMailbox).start(0);
        Context ctx = RuntimeEnvironment.getApplication();
        mAccount = new AccountParameters();
        mAccount.init();
        mAccount.UserID = "user";
        mAccount.StrPassword = "secret";
        mAccount.Domain = "";
        mAccount.EmailAddress = "user@example.com";
        mAccount.ServerName = "127.0.0.1:" + mServer.port();
        mAccount.ASServerName = mAccount.ServerName;
        mAccount.IsSSL = false;
        mDb = BaseServiceProvider.getDatabase(ctx, false);
        mAccount.save(mDb, "");
        mProvider = new Exchange2007SP1ServiceProvider();
        mProvider.setContext(ctx);
        mProvider.mAccountParams = mAccount;
        SecurityConfig sc = new SecurityConfig();
        sc.init();
        StringBuilder sb = new StringBuilder();
        assertTrue(sb.toString(), mProvider.checkProtocol(mAccount, sc, true, sb));
        assertTrue(mProvider.initForProtocol(mAccount, sc, sb));
    }

    @After
    public void stopServer()
    {
        mProvider.releaseConnection();
        mServer.stop();
    }

    private int sync(BoolWrapper more)
    {
        StringBuilder sb = new StringBuilder();
        int n = mProvider.synchronizeAll(null, Folder.getEnabledFolders(mDb), new ArrayList<MailMessage>(),
                new ArrayList<Contact>(), new ArrayList<String>(), mAccount, more, new IntWrapper(0), sb);
        return n;
    }

    @Test
    public void setUpListsFoldersAndSyncsNewMail()
    {
        Folder inbox = Folder.getInboxFolder(mDb);
        assertNotNull(inbox);
        assertEquals(mMailbox.folderOfType(Mailbox.TYPE_INBOX).id, inbox.FolderID);
        Mailbox.Item m = mMailbox.addItem(inbox.FolderID, mMailbox.newMail("Bob <bob@example.com>", "user@example.com",
                null, "Quarterly figures", "See the numbers.", false, System.currentTimeMillis()));
        assertEquals(1, sync(new BoolWrapper()));
        // the new mail came as an event and was fetched (saving is BaseServiceProvider.saveCreateUpdateChanges)
        assertTrue(mServer.log.contains("GetEvents"));
        assertTrue(mServer.log.contains("GetItem"));
        assertNotNull(m.id);
    }

    @Test
    public void aLostSubscriptionIsRenewedOnTheNextSync()
    {
        mAccount.SubscriptionID = "SUB-gone";
        BoolWrapper more = new BoolWrapper();
        assertEquals(0, sync(more));
        assertTrue(more.Value);
        assertNull(mAccount.SubscriptionID);
        assertTrue(sync(more) >= 0);
        assertNotNull(mAccount.SubscriptionID);
    }

    @Test
    public void fetchesContactsTasksAndCalendar()
    {
        Mailbox.Item c = new Mailbox.Item();
        c.cls = "Contacts";
        c.set(1, "FileAs", "Ann Lee");
        c.set(1, "FirstName", "Ann");
        c.set(1, "LastName", "Lee");
        c.set(1, "Email1Address", "ann@example.com");
        mMailbox.addItem(mMailbox.folderOfType(Mailbox.TYPE_CONTACTS).id, c);
        Mailbox.Item t = new Mailbox.Item();
        t.cls = "Tasks";
        t.set(9, "Subject", "File the report");
        t.set(9, "Complete", "0");
        mMailbox.addItem(mMailbox.folderOfType(Mailbox.TYPE_TASKS).id, t);
        long tomorrow = System.currentTimeMillis() + 24 * 3600 * 1000L;
        Mailbox.Item e = new Mailbox.Item();
        e.cls = "Calendar";
        e.set(4, "Subject", "Planning");
        e.set(4, "StartTime", Mailbox.compactDate(tomorrow));
        e.set(4, "EndTime", Mailbox.compactDate(tomorrow + 3600 * 1000L));
        e.set(4, "Location", "Room 2");
        mMailbox.addItem(mMailbox.folderOfType(Mailbox.TYPE_CALENDAR).id, e);
        StringBuilder sb = new StringBuilder();

        assertEquals(0, mProvider.fetchAllContacts(null, mAccount, sb));
        assertEquals("Lee", Contact.getContactForEmail(mDb, "ann@example.com").LastName);
        assertTrue(mProvider.fetchAllTasks(sb));
        assertEquals("File the report", Task.getTaskForTaskID(mDb, t.id).Subject);
        assertEquals(0, mProvider.refreshCalendar(null, new Date(tomorrow), 1, sb));
        assertEquals("Room 2", Event.getEventForID(mDb, e.id).Location);
    }

    @Test
    public void sendsMailAndKeepsACopy()
    {
        MailMessage msg = new MailMessage();
        msg.StrTo = "Example User <user@example.com>";
        msg.Subject = "Minutes & actions";
        msg.Body = "Attached are the minutes.";
        msg.BodyFormat = "Text";
        StringBuilder sb = new StringBuilder();
        assertTrue(sb.toString(), mProvider.SendMessage(null, mAccount, msg, new BoolWrapper(), sb));
        Mailbox.Item sent = mMailbox.itemsIn(mMailbox.folderOfType(Mailbox.TYPE_SENT).id).get(0);
        assertEquals("Minutes & actions", sent.prop("Subject"));
        assertEquals(1, mMailbox.itemsIn(mMailbox.folderOfType(Mailbox.TYPE_INBOX).id).size());
    }

    @Test
    public void setsAndGetsOutOfOffice()
    {
        OofSettings oof = new OofSettings();
        oof.mState = OofSettings.OOFSTATE.ENABLED;
        oof.InternalOOF = "Back on Monday";
        oof.bInternalOOFSpecified = true;
        StringBuilder sb = new StringBuilder();
        assertTrue(mProvider.setOOF(oof, sb));
        assertEquals(1, mMailbox.oofState);

        OofSettings read = new OofSettings();
        assertTrue(mProvider.getOOF(read, sb));
        assertEquals(OofSettings.OOFSTATE.ENABLED, read.mState);
        assertEquals("Back on Monday", read.InternalOOF);
    }
}
