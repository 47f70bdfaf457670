package com.fennolix.daemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fennolix.activesync.ActiveSyncRequestBase;
import com.fennolix.activesync.ActiveSyncServiceProvider;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.libraries.data.DBHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.stubs.exchange.ActiveSyncServer;
import com.fennolix.stubs.exchange.Mailbox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The sync thread: the outbox and queued mail operations go up, then the folders sync and new
 * mail is announced.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupReceiverTest
{
    Mailbox mb;
    ActiveSyncServer srv;
    Context ctx;
    AccountParameters ap;

    @Before
    public void setUp() throws Exception
    {
        mb = new Mailbox("user", "secret", "user@example.com", "Example User");
        srv = new ActiveSyncServer(mb).start(0);
        ctx = RuntimeEnvironment.getApplication();
        ap = new AccountParameters();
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
        assertTrue(probe.checkProtocol(ap, sc, true, sb));
        DBHelpers.wipeData(db);
        ap.save(db, "");
        BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(ctx, "Exchange Mail");
        assertTrue(sb.toString(), bsp.initForProtocol(ap, sc, sb));
        ap.save(db, "");
        bsp.selectDefaultFolders(ap);
        StartupReceiver.setContext(ctx);
    }

    @After
    public void tearDown()
    {
        srv.stop();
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
        StartupReceiver.refresh(true, false, false);

        assertEquals("1", mb.item(first.id).prop("Read"));
        Mailbox.Item sent = mb.itemsIn(mb.folderOfType(Mailbox.TYPE_SENT).id).get(0);
        assertEquals("RE: Lunch?", sent.prop("Subject"));
        // SmartReply: the server added the original below the answer
        assertTrue(sent.body, sent.body.contains("Sounds good") && sent.body.contains("Noon at the usual place"));
        db = BaseServiceProvider.getDatabase(ctx, false);
        assertEquals(0, MailMessage.getMessageQueue(db).size());
        assertTrue(srv.log.contains("SmartReply"));
    }

    @Test
    public void queuedMoveAndDeleteReachTheServer() throws Exception
    {
        String inbox = mb.folderOfType(Mailbox.TYPE_INBOX).id;
        Mailbox.Item a = mb.addItem(inbox, mb.newMail("x@example.com", "user@example.com", null, "A", "a", false, 0));
        Mailbox.Item b = mb.addItem(inbox, mb.newMail("x@example.com", "user@example.com", null, "B", "b", false, 0));
        Mailbox.Folder archive = mb.addFolder(inbox, "Archive", Mailbox.TYPE_MAIL);
        StartupReceiver.refresh(true, false, false);
        SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, false);
        // the new folder came with the hierarchy only after a FolderSync: take it in
        BaseServiceProvider.getServiceProviderForAccount(ctx, "Exchange Mail").refreshActiveSyncFolders(true);
        db = BaseServiceProvider.getDatabase(ctx, false);
        Folder arch = Folder.getFolderForFolderID(db, archive.id);
        assertNotNull(arch);
        String aId = a.id, bId = b.id;
        MailMessage ma = MailMessage.getMessageForMessageID(db, aId);
        MailMessage.queueMoveOperation(db, ma._id, arch.FolderID);
        MailMessage.markForDeletion(db, "MessageID='" + bId + "'", MailMessage.OP_DELETE_SERVER);
        StartupReceiver.refresh(true, false, false);
        assertNull(mb.item(aId));
        assertEquals("A", mb.itemsIn(archive.id).get(0).prop("Subject"));
        assertNull(mb.item(bId));
        assertEquals("B", mb.itemsIn(mb.folderOfType(Mailbox.TYPE_DELETED).id).get(0).prop("Subject"));
    }

    @Test
    public void aMeetingRequestIsAnsweredThroughTheOutbox() throws Exception
    {
        Mailbox.Item req = mb.newMail("boss@example.com", "user@example.com", null, "Planning", "Let us plan", false,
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
        assertNull(mb.item(reqId));
        Mailbox.Item booked = mb.itemsIn(mb.folderOfType(Mailbox.TYPE_CALENDAR).id).get(0);
        assertEquals("Planning", booked.prop("Subject"));
        assertEquals("20261215T100000Z", booked.prop("StartTime"));
        Mailbox.Item answer = mb.itemsIn(mb.folderOfType(Mailbox.TYPE_SENT).id).get(0);
        assertEquals("Accepted: Planning", answer.prop("Subject"));
        assertTrue(answer.prop("To").contains("boss@example.com"));
        // the answer carries the iCalendar reply
        assertTrue(new String(answer.mime, "UTF-8").contains("METHOD=REPLY"));
    }
}
