package com.fennolix.exchange.e2003;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.nitroid.StatusBarUpdater;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.servicemanager.BoolWrapper;
import com.fennolix.servicemanager.IntWrapper;
import com.fennolix.stubs.exchange.Mailbox;
import com.fennolix.stubs.exchange.WebDavServer;

import java.util.ArrayList;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Exchange 2003 (WebDAV / OWA) account against the stand-in Exchange server: forms login and set-up, mail sync
 * by replication, contacts and calendar, sending through the submission URI, and the GAL.
 */
@RunWith(RobolectricTestRunner.class)
public class Exchange2003ServiceProviderTest
{
    private Mailbox mMailbox;
    private WebDavServer mServer;
    private AccountParameters mAccount;
    private Exchange2003ServiceProvider mProvider;
    private SQLiteDatabase mDb;

    @Before
    public void setUpAccount() throws Exception
    {
        mMailbox = new Mailbox("user", "secret", "user@example.com", "Example User");
        mServer = new WebDavServer(mMailbox).start(0);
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
        mProvider = new Exchange2003ServiceProvider();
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

    private int sync()
    {
        return mProvider.synchronizeAll(null, Folder.getEnabledFolders(mDb), new ArrayList<MailMessage>(),
                new ArrayList<Contact>(), new ArrayList<String>(), mAccount, new BoolWrapper(), new IntWrapper(0),
                new StringBuilder());
    }

    @Test
    public void syncsNewMailByReplication()
    {
        Folder inbox = Folder.getInboxFolder(mDb);
        assertNotNull(inbox);
        assertEquals(0, sync()); // the first pass only takes the folder's replication state
        Mailbox.Item m = mMailbox.addItem(mMailbox.folderOfType(Mailbox.TYPE_INBOX).id, mMailbox.newMail(
                "Bob <bob@example.com>", "user@example.com", null, "Delivery note", "Arrives Tuesday.", false,
                System.currentTimeMillis()));
        assertEquals(1, sync());
        MailMessage got = MailMessage.getMessageForMessageID(mDb, inbox.Path + m.id.replace(':', '-') + ".eml");
        assertEquals("Delivery note", got.Subject);
    }

    @Test
    public void fetchesContactsAndCalendar()
    {
        Mailbox.Item c = new Mailbox.Item();
        c.cls = "Contacts";
        c.set(1, "FileAs", "Ann Lee");
        c.set(1, "FirstName", "Ann");
        c.set(1, "LastName", "Lee");
        c.set(1, "Email1Address", "ann@example.com");
        mMailbox.addItem(mMailbox.folderOfType(Mailbox.TYPE_CONTACTS).id, c);
        long tomorrow = System.currentTimeMillis() + 24 * 3600 * 1000L;
        Mailbox.Item e = new Mailbox.Item();
        e.cls = "Calendar";
        e.set(4, "Subject", "Planning");
        e.set(4, "StartTime", Mailbox.compactDate(tomorrow));
        e.set(4, "EndTime", Mailbox.compactDate(tomorrow + 3600 * 1000L));
        e.set(4, "Location", "Room 2");
        mMailbox.addItem(mMailbox.folderOfType(Mailbox.TYPE_CALENDAR).id, e);
        StringBuilder sb = new StringBuilder();

        // the contact download refreshes the view it runs under after each batch
        StatusBarUpdater status = new StatusBarUpdater(null, null, null, null);
        assertEquals(1, mProvider.fetchAllContacts(status, mAccount, sb));
        assertEquals("Lee", Contact.getContactForEmail(mDb, "ann@example.com").LastName);
        assertEquals(1, mProvider.refreshCalendar(status, new Date(tomorrow), 1, sb));
    }

    @Test
    public void sendsMailThroughTheSubmissionUri()
    {
        MailMessage msg = new MailMessage();
        msg.MessageID = "out1";
        msg.StrTo = "user@example.com";
        msg.Subject = "Minutes";
        msg.Body = "Attached are the minutes.";
        msg.BodyFormat = "Text";
        StringBuilder sb = new StringBuilder();
        assertTrue(sb.toString(), mProvider.SendMessage(null, mAccount, msg, new BoolWrapper(), sb));
        assertEquals("Minutes", mMailbox.itemsIn(mMailbox.folderOfType(Mailbox.TYPE_SENT).id).get(0).prop("Subject"));
        assertTrue(mMailbox.itemsIn(mMailbox.folderOfType(Mailbox.TYPE_DRAFTS).id).isEmpty());
    }

    @Test
    public void findsAGalEntry()
    {
        Mailbox.GalEntry g = new Mailbox.GalEntry();
        g.displayName = "Carl Jones";
        g.firstName = "Carl";
        g.lastName = "Jones";
        g.email = "carl@example.com";
        mMailbox.gal.add(g);
        ArrayList<Contact> found = mProvider.SearchAddresses("DN", "carl", new StringBuilder());
        assertEquals(1, found.size());
        assertEquals("carl@example.com", found.get(0).Email1);
    }
}
