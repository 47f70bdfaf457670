package com.fennolix.activesync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.libraries.data.DBHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.servicemanager.BoolWrapper;
import com.fennolix.servicemanager.IntWrapper;
import com.fennolix.stubs.exchange.ActiveSyncServer;
import com.fennolix.stubs.exchange.Mailbox;

import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * checkProtocol picks the provider by the versions the server offers; each protocol's request
 * forms then carry mail down and an event up.
 */
@RunWith(RobolectricTestRunner.class)
public class ActiveSyncProtocolChoiceTest
{
    /**
     * Starts the local server offering the given versions and lets checkProtocol choose a
     * provider. It asserts the class, then pulls a mail and its attachment down and pushes an
     * event up through that provider.
     */
    void setUpAndSync(String versions, Class<?> expected) throws Exception
    {
        Mailbox mb = new Mailbox("user", "secret", "user@example.com", "Example User");
        ActiveSyncServer srv = new ActiveSyncServer(mb);
        srv.versions = versions;
        // The account below is pointed at whatever port the server reports after start.
        srv.start(0);
        try
        {
            Context ctx = RuntimeEnvironment.getApplication();
            AccountParameters ap = new AccountParameters();
            ap.init();
            ap.UserID = "user";
            ap.ServerName = "127.0.0.1:" + srv.port();
            ap.ASServerName = ap.ServerName;
            ap.EmailAddress = "user@example.com";
            ap.StrPassword = "secret";
            ap.IsSSL = false;
            SecurityConfig sc = new SecurityConfig();
            sc.init();
            sc.DeviceID = ActiveSyncRequestBase.initDeviceID(ctx);
            SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, false);
            ap.save(db, "");
            ActiveSyncServiceProvider probe = new ActiveSyncServiceProvider();
            probe.setContext(ctx);
            probe.mAccountParams = ap;
            StringBuilder sb = new StringBuilder();
            // checkProtocol records its choice in ap. The probe's data is wiped and ap saved
            // again, so the provider is built from the stored account alone.
            probe.checkProtocol(ap, sc, true, sb);
            DBHelpers.wipeData(db);
            ap.save(db, "");
            BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(ctx, "Exchange Mail");
            assertEquals(expected, bsp.getClass());
            assertTrue(sb.toString(), bsp.initForProtocol(ap, sc, sb));
            bsp.selectDefaultFolders(ap);
            Mailbox.Item mail = mb.newMail("bob@example.com", "user@example.com", null, "Hi", "Plain words", false,
                    System.currentTimeMillis());
            Mailbox.Attachment att = new Mailbox.Attachment();
            att.name = "notes.txt";
            att.contentType = "text/plain";
            att.data = "attached words".getBytes("UTF-8");
            mail.attachments.add(att);
            mb.addItem(mb.folderOfType(Mailbox.TYPE_INBOX).id, mail);
            // The attachment id is set only after addItem, once the mail has an id: the mail id
            // followed by ":0".
            att.id = mail.id + ":0";
            db = BaseServiceProvider.getDatabase(ctx, false);
            Folder cal = null;
            // ActiveSync folder type 8 is the calendar. cal stays null if the server lists none,
            // and the event setup below then fails.
            for (Folder f : Folder.getFolderArray(db))
                if ("8".equals(f.ASFolderType))
                    cal = f;
            ArrayList<Folder> flds = Folder.getEnabledFolders(db, true);
            // The first sync brings the mail down; the second, after the event is saved, carries
            // the event up.
            sync(bsp, ap, flds);
            Event mine = new Event();
            mine._id = -1;
            mine.EventID = "local-1";
            mine.FolderID = cal.FolderID;
            mine.Subject = "Review";
            mine.Body = "Bring notes";
            mine.StartDateTime = new Date(1797246000000L);
            // End is start plus 3,600,000 ms, a one-hour event.
            mine.EndDateTime = new Date(1797249600000L);
            // Direction 2 and Status 2 mark it as waiting to go up. Operation 1 makes it a new
            // item; the change tests use 2.
            mine.Direction = 2;
            mine.Status = 2;
            mine.Operation = 1;
            mine.save(BaseServiceProvider.getDatabase(ctx, false), "");
            ArrayList<MailMessage> added = sync(bsp, ap, flds);
            db = BaseServiceProvider.getDatabase(ctx, false);
            MailMessage m = MailMessage.getMessageForMessageID(db, mb.itemsIn(mb.folderOfType(Mailbox.TYPE_INBOX).id).get(0).id);
            assertNotNull(m);
            assertEquals("Plain words", m.Body.trim());
            java.io.File out = new java.io.File(ctx.getFilesDir(), "notes.txt");
            assertEquals(out.getAbsolutePath(), bsp.downloadAttachmentToFile(m, att.id, out.getAbsolutePath(), new StringBuilder()));
            assertEquals("attached words", new String(java.nio.file.Files.readAllBytes(out.toPath()), "UTF-8"));
            Mailbox.Item ev = mb.itemsIn(mb.folderOfType(Mailbox.TYPE_CALENDAR).id).get(0);
            assertEquals("Review", ev.prop("Subject"));
            assertEquals("Bring notes", ev.body);
            // Once uploaded, the local event takes the server's item id as its EventID.
            assertEquals(ev.id, Event.getEventForID(db, ev.id).EventID);
        }
        finally
        {
            srv.stop();
        }
    }

    static ArrayList<MailMessage> sync(BaseServiceProvider bsp, AccountParameters ap, ArrayList<Folder> flds)
    {
        ArrayList<MailMessage> added = new ArrayList<MailMessage>();
        BoolWrapper bMore = new BoolWrapper();
        StringBuilder sb = new StringBuilder();
        int n;
        // Repeats while the provider reports more. A negative count ends the loop and fails the
        // assertion with the provider's message.
        do
            n = bsp.synchronizeAll(null, flds, added, null, null, ap, bMore, new IntWrapper(0), sb);
        while (n >= 0 && bMore.Value);
        assertTrue(sb.toString(), n >= 0);
        return added;
    }

    @Test
    public void exchange2007ServersGetTheProtocol12Provider() throws Exception
    {
        // The highest version offered decides: 12.1 here gives the 12.1 provider.
        setUpAndSync("2.5,12.0,12.1", ActiveSyncServiceProvider121.class);
    }

    @Test
    public void exchange2003ServersGetTheProtocol25Provider() throws Exception
    {
        setUpAndSync("2.5", ActiveSyncServiceProvider25.class);
    }

    @Test
    public void exchange2010ServersGetTheProtocol14Provider() throws Exception
    {
        setUpAndSync("2.5,12.0,12.1,14.0", ActiveSyncServiceProvider140.class);
    }
}
