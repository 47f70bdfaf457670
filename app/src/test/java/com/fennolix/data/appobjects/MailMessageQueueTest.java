package com.fennolix.data.appobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.servicemanager.IntWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;

/**
 * Changes to mail made on the device wait in the outbox queue for the next sync: the queued
 * rows name the mail they act on, a move shows the mail in its new folder at once, and deleted
 * mail leaves the folder counts.
 */
@RunWith(RobolectricTestRunner.class)
public class MailMessageQueueTest
{
	@Before
	public void fresh()
	{
		BaseServiceProvider.clearDatabaseSettings();
		BaseServiceProvider.clearAccountSettings();
		com.fennolix.libraries.data.DBProfile.resetProfiles();
	}

	@After
	public void close()
	{
		BaseServiceProvider.cleanupDatabases();
	}

	static MailMessage mail(SQLiteDatabase db, String id, long received, boolean seen)
	{
		MailMessage m = new MailMessage();
		m.MessageID = id;
		m.FolderID = "inbox";
		m.Subject = "S" + id;
		m.StrFrom = "a@example.com";
		m.Body = "<p>Hello <b>" + id + "</b></p>";
		m.BodyFormat = "HTML";
		m.ReceivedOn = new Date(received);
		m.IsSeen = seen;
		m.save(db, null);
		// Reloaded by MessageID so the caller gets the stored _id and the fields set on save, such
		// as BodyAbstract.
		return MailMessage.getMessageForMessageID(db, id);
	}

	@Test
	public void operationsWaitInTheOutbox()
	{
		SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
		mail(db, "m1", 1000, false);
		MailMessage m2 = mail(db, "m2", 2000, true);
		mail(db, "m3", 3000, false);
		IntWrapper total = new IntWrapper(0), unread = new IntWrapper(0);
		MailMessage.getMessageCounts(db, "inbox", total, unread, false);
		assertEquals(3, total.Value);
		// m1 and m3 were saved unseen.
		assertEquals(2, unread.Value);
		// The abstract is the HTML body's text with the tags dropped.
		assertEquals("Hello m2", m2.BodyAbstract);
		// m1, received at 1000, follows m2, received at 2000.
		assertEquals("m1", m2.getNextMessage(db, false).MessageID);

		MailMessage.queueOperation(db, m2._id, MailMessage.OP_UNREAD, false, false, null);
		MailMessage.queueMoveOperation(db, m2._id, "archive");
		MailMessage.queueFlagOperation(db, m2._id, 2);
		// One queue row per call, in the order queued; each names m2 in OriginalMessageID.
		ArrayList<MailMessage> q = MailMessage.getMessageQueue(db);
		assertEquals(3, q.size());
		for (MailMessage op : q)
			assertEquals("m2", op.OriginalMessageID);
		assertEquals(MailMessage.OP_MOVE, q.get(1).SendAction);
		assertEquals("archive", q.get(1).FolderID);
		// A move row holds the target folder in FolderID and the folder it left in StrTo.
		assertEquals("inbox", q.get(1).StrTo);
		assertEquals(2, q.get(2).FlagStatus);
		// The stored mail is in its new folder before any sync.
		assertEquals("archive", MailMessage.getMessageForID(db, m2._id).FolderID);

		// The first argument is a raw SQL where clause on _id.
		MailMessage.markForDeletion(db, "_id=" + m2._id, MailMessage.OP_DELETE_SERVER);
		MailMessage.getMessageCounts(db, "archive", total, unread, false);
		assertEquals(0, total.Value);

		MailMessage.cleanQueue(db);
		assertEquals(0, MailMessage.getMessageQueue(db).size());
		// After cleanQueue the stored row still loads, but without its body.
		assertNull(MailMessage.getMessageForIDCompact(db, m2._id).Body);
	}

	@Test
	public void aProtectedMailWithoutExpiryStaysReadable()
	{
		SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
		MailMessage m = new MailMessage();
		m.MessageID = "p1";
		m.FolderID = "inbox";
		m.ReceivedOn = new Date(1000);
		m.IRMFlags = 1;
		m.save(db, null);
		// IRMFlags set and no expiry given: isIRMExpired must stay false.
		assertFalse(MailMessage.getMessageForMessageID(db, "p1").isIRMExpired());
	}
}
