package com.fennolix.data.appobjects;

import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.fennolix.data.dataobjects.ND_MailMessageData;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.BlobDBHelper;
import com.fennolix.libraries.data.DBBase;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.CategoryManager;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.servicemanager.IntWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * A mail. Received mail has Direction 1. Mail to send and operations on mail wait in the same
 * table with Direction 2 and Status 2 (the outbox queue) until the next sync; SendAction says
 * what to do: 1 new mail, 2 reply, 3 reply all, 4 forward, 6 mark read, 7 mark unread, 5 move
 * (to FolderID), 8 flag (FlagStatus), 9/10/11 accept/decline/tentatively accept a meeting,
 * 13 SMS. An operation row names the mail it acts on in OriginalMessageID. A deleted mail is
 * marked IsDeleted with SendAction 30 (delete on the server too) or 40 (on the device only).
 *
 * MessageType bits: 1 meeting, 2 request, 4 delivery notification, 8 recall report,
 * 0x10 cancellation, 0x20 declined. MessageFlags bits: 1 read receipt, 2 delivery confirmation,
 * 4 no signature, 8 draft, 0x40 SMS, 0x80 signature only, 0x100 signed, 0x200 S/MIME processed,
 * 0x400 encrypted, 0x2000 credential toolkit. IRMFlags: 1 protected, then the rights 2 edit,
 * 4 reply, 8 reply all, 0x10 forward, 0x20 modify recipients, 0x40 extract, 0x80 print,
 * 0x100 export, 0x200 programmatic access.
 */
public class MailMessage extends ND_MailMessageData
{
	private static final long serialVersionUID = 1L;

	public static final int MSG_DIRECTION_IN = 1;
	public static final int MSG_DIRECTION_OUT = 2;
	public static final int MSG_STATUS_RECEIVED = 1;
	public static final int MSG_STATUS_QUEUED = 2;
	public static final int MSG_STATUS_SENT = 3;
	public static final int MSG_STATUS_RETRY = 4;
	public static final int MSG_STATUS_ERROR = 5;
	public static final int MSG_STATUS_DRAFT = 7;

	public static final int OP_MOVE = 5;
	public static final int OP_READ = 6;
	public static final int OP_UNREAD = 7;
	public static final int OP_FLAG = 8;
	public static final int OP_DELETE_SERVER = 30;
	public static final int OP_DELETE_LOCAL = 40;

	protected static final int FLAG_READRECEIPT = 1;
	protected static final int FLAG_DELIVERYCONF = 2;
	protected static final int FLAG_NOSIGNATURE = 4;
	protected static final int FLAG_DRAFT = 8;
	protected static final int FLAG_SMIME_UPDATED = 0x200;
	protected static final int FLAG_SIGNED = 0x100;
	protected static final int FLAG_ENCRYPTED = 0x400;

	// the attachments of the mail, once UpdateAttachmentInfoList has read them
	public ArrayList<AttachmentInfo> Attachments = null;

	public MailMessage()
	{
		// New objects default to received mail; outgoing rows set Direction and Status themselves.
		Direction = MSG_DIRECTION_IN;
		Status = MSG_STATUS_RECEIVED;
	}

	@Override
	public DBBase newInstance()
	{
		return new MailMessage();
	}

	public HashMap<String, String> getColumnNamesExt()
	{
		return this.getProjectionMap();
	}

	@Override
	public boolean beforeSave()
	{
		super.beforeSave();
		// PrimaryCategory is recomputed from CatIDs on every save.
		PrimaryCategory = CategoryManager.getPrimaryCategory(CatIDs);
		// An abstract that is already set is kept; only an empty one is built from the body.
		if (Body != null && (BodyAbstract == null || BodyAbstract.length() == 0))
		{
			String s = "HTML".equalsIgnoreCase(BodyFormat) ? StripXML(Body) : Body;
			s = s.replaceAll("\\s+", " ").trim();
			// Whitespace runs collapse to one space, and the abstract keeps the first 200
			// characters, so a 500-character body yields 200.
			BodyAbstract = s.length() > 200 ? s.substring(0, 200) : s;
		}
		// When the policy applies, the blob written below receives the already encrypted Subject,
		// BodyAbstract, StrFrom and StrTo.
		if (PolicyManager.polDeviceEncryptionRequired())
		{
			Subject = SecurityConfig.encrypt(Subject);
			Body = SecurityConfig.encrypt(Body);
			BodyAbstract = SecurityConfig.encrypt(BodyAbstract);
			StrFrom = SecurityConfig.encrypt(StrFrom);
			StrTo = SecurityConfig.encrypt(StrTo);
			StrCC = SecurityConfig.encrypt(StrCC);
		}
		// received mail is searched through the blob database
		if (Direction == MSG_DIRECTION_IN && MessageID != null)
			BlobDBHelper.writeBlob(MessageID, 1, BodyAbstract, (Subject == null ? "" : Subject) + " " + (StrFrom == null ? "" : StrFrom) + " " + (StrTo == null ? "" : StrTo),
					ReceivedOn == null ? "" : "" + (Long.MAX_VALUE - ReceivedOn.getTime()));
		return true;
	}

	@Override
	public boolean afterSave()
	{
		// beforeSave encrypts the text fields in place when the policy asks for it. Decrypting
		// them again here keeps this object readable after a save.
		return afterLoad();
	}

	@Override
	public boolean afterLoad()
	{
		Subject = SecurityConfig.decrypt(Subject);
		Body = SecurityConfig.decrypt(Body);
		BodyAbstract = SecurityConfig.decrypt(BodyAbstract);
		StrFrom = SecurityConfig.decrypt(StrFrom);
		StrTo = SecurityConfig.decrypt(StrTo);
		StrCC = SecurityConfig.decrypt(StrCC);
		return true;
	}

	public void setBody(String body)
	{
		Body = body;
		// Clearing the abstract makes beforeSave derive a new one from this body.
		BodyAbstract = null;
		TruncatedBodySize = 0;
	}

	public void setBodyIsHTML(boolean b)
	{
		BodyFormat = b ? "HTML" : "Text";
	}

	public void addCategory(String name)
	{
		if (StoopidHelpers.isNullOrEmpty(name))
			return;
		Integer ci = CategoryManager.addCategory(name);
		if (ci != null)
		{
			if (CatIDs == null)
				CatIDs = "";
			// Each id is wrapped in its own commas: adding 3 to "" gives ",3,", then adding 7
			// gives ",3,,7,". A LIKE on ",3," thus never hits 13. Nothing here stops the same id
			// from being appended twice.
			CatIDs = CatIDs + "," + ci.toString() + ",";
		}
	}

	// ---------------- loading ----------------

	protected static String[] mCompactColumns = null;

	// every column but the body
	protected static String[] getCompactColumns()
	{
		// The array is built once and kept for the process. Mail loaded with it has Body null,
		// because the body column is not read.
		if (mCompactColumns == null)
		{
			ArrayList<String> cols = new ArrayList<String>();
			for (String c : new MailMessage().getColumnNames())
				if (!c.equals(FLD_BODY))
					cols.add(c);
			mCompactColumns = cols.toArray(new String[cols.size()]);
		}
		return mCompactColumns;
	}

	protected static MailMessage loadOne(SQLiteDatabase db, String[] cols, String where, String[] args)
	{
		MailMessage msg = new MailMessage();
		ArrayList<DBBase> al = msg.loadWhere(db, false, cols != null ? cols : msg.getColumnNames(), where, args, null, null, null, "1", null);
		return (al != null && al.size() > 0) ? (MailMessage) al.get(0) : null;
	}

	protected static ArrayList<MailMessage> loadList(SQLiteDatabase db, String[] cols, String where, String[] args, String orderBy, String limit)
	{
		MailMessage msg = new MailMessage();
		ArrayList<DBBase> al = msg.loadWhere(db, false, cols != null ? cols : msg.getColumnNames(), where, args, null, null, orderBy, limit, null);
		ArrayList<MailMessage> msgs = new ArrayList<MailMessage>();
		for (int i = 0; al != null && i < al.size(); i++)
			msgs.add((MailMessage) al.get(i));
		return msgs;
	}

	public static MailMessage getMessageForID(SQLiteDatabase db, long id)
	{
		return loadOne(db, null, "_id=?", new String[] { "" + id });
	}

	public static MailMessage getMessageForID(SQLiteDatabase db, int id)
	{
		return getMessageForID(db, (long) id);
	}

	public static MailMessage getMessageForIDCompact(SQLiteDatabase db, long id)
	{
		return loadOne(db, getCompactColumns(), "_id=?", new String[] { "" + id });
	}

	public static MailMessage getMessageForMessageID(SQLiteDatabase db, String messageID)
	{
		if (messageID == null)
			return null;
		return loadOne(db, null, "MessageID=?", new String[] { messageID });
	}

	public static MailMessage getMessageForMessageIDCompact(SQLiteDatabase db, String messageID)
	{
		if (messageID == null)
			return null;
		return loadOne(db, getCompactColumns(), "MessageID=?", new String[] { messageID });
	}

	// received mail that is shown: not deleted and not a queued operation
	protected static final String SHOWN = "Direction=" + MSG_DIRECTION_IN + " AND IsDeleted=0";

	public static void getMessageCounts(SQLiteDatabase db, String folderID, IntWrapper total, IntWrapper unread, boolean bDrafts)
	{
		MailMessage msg = new MailMessage();
		String where = bDrafts ? "Status=" + MSG_STATUS_DRAFT : SHOWN;
		if (folderID != null)
			where += " AND FolderID=" + android.database.DatabaseUtils.sqlEscapeString(folderID);
		// A negative count is reported as 0.
		total.Value = Math.max(0, msg.getRowCount(db, where));
		// Drafts are never counted as unread.
		unread.Value = bDrafts ? 0 : Math.max(0, msg.getRowCount(db, where + " AND IsSeen=0"));
	}

	public static ArrayList<DBBase> getHomeMail(SQLiteDatabase db, AccountParameters ap)
	{
		return getHomeMail(db, ap, 20);
	}

	// the newest mail of the inbox
	public static ArrayList<DBBase> getHomeMail(SQLiteDatabase db, AccountParameters ap, int max)
	{
		Folder inbox = Folder.getInboxFolder(db);
		String where = SHOWN + " AND IsSearchResult=0";
		ArrayList<String> args = new ArrayList<String>();
		// Without an inbox, the newest shown mail of every folder is returned.
		if (inbox != null)
		{
			where += " AND FolderID=?";
			args.add(inbox.FolderID);
		}
		MailMessage msg = new MailMessage();
		return msg.loadWhere(db, false, getCompactColumns(), where, args.toArray(new String[args.size()]), null, null, "ReceivedOn DESC", "" + max, null);
	}

	/**
	 * The mail a home page shows: its folder (the inbox by default), unread only (FilterCode 1),
	 * categories, days and count.
	 */
	public static ArrayList<DBBase> getHomeMail(SQLiteDatabase db, AccountParameters ap, HomePage pagedef)
	{
		String where = SHOWN + " AND IsSearchResult=0";
		ArrayList<String> args = new ArrayList<String>();
		String folder = pagedef.FolderList;
		// An empty folder list means the inbox; when no inbox is found, mail of every folder is
		// shown.
		if (StoopidHelpers.isNullOrEmpty(folder))
		{
			Folder inbox = Folder.getInboxFolder(db);
			folder = inbox != null ? inbox.FolderID : null;
		}
		if (folder != null)
		{
			where += " AND FolderID=?";
			args.add(folder);
		}
		if (pagedef.FilterCode == 1)
			where += " AND IsSeen=0";
		if (!StoopidHelpers.isNullOrEmpty(pagedef.Categories))
		{
			where += " AND CatIDs LIKE ?";
			// The text is matched anywhere inside CatIDs; a value such as ",3," hits only id 3.
			args.add("%" + pagedef.Categories + "%");
		}
		if (pagedef.MaxDays > 0)
		{
			where += " AND ReceivedOn>?";
			// The L makes this long arithmetic: 30 days are 2,592,000,000 ms, beyond the int
			// maximum of 2,147,483,647.
			args.add("" + (System.currentTimeMillis() - pagedef.MaxDays * 24L * 3600 * 1000));
		}
		MailMessage msg = new MailMessage();
		// A MaxCount of 0 or less means no limit.
		return msg.loadWhere(db, false, getCompactColumns(), where, args.toArray(new String[args.size()]), null, null, "ReceivedOn DESC", pagedef.MaxCount > 0 ? "" + pagedef.MaxCount : null, null);
	}

	public static ArrayList<DBBase> getRecentMail(SQLiteDatabase db, AccountParameters ap, int days, int max)
	{
		MailMessage msg = new MailMessage();
		return msg.loadWhere(db, false, getCompactColumns(), SHOWN + " AND IsSearchResult=0 AND ReceivedOn>?", new String[] { "" + (System.currentTimeMillis() - days * 24L * 3600 * 1000) }, null, null,
				"ReceivedOn DESC", "" + max, null);
	}

	public static ArrayList<DBBase> getWidgetMail(SQLiteDatabase db, int max)
	{
		// ap is not read by that overload, so the null is accepted.
		return getHomeMail(db, null, max);
	}

	public static ArrayList<MailMessage> getMessageDrafts(SQLiteDatabase db)
	{
		return loadList(db, getCompactColumns(), "Status=?", new String[] { "" + MSG_STATUS_DRAFT }, "ReceivedOn DESC", null);
	}

	// the outbox: mail and operations waiting for the next sync
	public static ArrayList<MailMessage> getMessageQueue(SQLiteDatabase db)
	{
		// Ordering by row id sends operations in the order they were queued, such as a move before
		// a flag on the same mail. Items in retry or error come along with the queued ones.
		return loadList(db, null, "Direction=? AND Status IN (?,?,?)", new String[] { "" + MSG_DIRECTION_OUT, "" + MSG_STATUS_QUEUED, "" + MSG_STATUS_RETRY, "" + MSG_STATUS_ERROR }, "_id ASC", null);
	}

	// items that failed are tried again
	public static void resendQueue(SQLiteDatabase db)
	{
		// The retry counter and error text are reset with the status, so a resent item starts
		// afresh.
		new MailMessage().doQuery(db, "UPDATE ND_MailMessage SET Status=" + MSG_STATUS_QUEUED + ", RetryCount=0, ErrorMessage=NULL WHERE Direction=" + MSG_DIRECTION_OUT + " AND Status IN (" + MSG_STATUS_RETRY + "," + MSG_STATUS_ERROR + ")", null);
	}

	public static void cleanQueue(SQLiteDatabase db)
	{
		// Sent mail (status 3) and drafts (7) are left alone.
		new MailMessage().doQuery(db, "DELETE FROM ND_MailMessage WHERE Direction=" + MSG_DIRECTION_OUT + " AND Status IN (" + MSG_STATUS_QUEUED + "," + MSG_STATUS_RETRY + "," + MSG_STATUS_ERROR + ")", null);
	}

	public static void purgeEmailsInFolder(SQLiteDatabase db, String folderIDs)
	{
		if (StoopidHelpers.isNullOrEmpty(folderIDs))
			return;
		MailMessage msg = new MailMessage();
		for (String fid : folderIDs.split(","))
		{
			fid = fid.trim();
			// Ids may arrive SQL-quoted, as in "'a','b'". The length test keeps a lone "'", which
			// both starts and ends with a quote, from reaching substring(1, 0), which would throw.
			if (fid.startsWith("'") && fid.endsWith("'") && fid.length() >= 2)
				fid = fid.substring(1, fid.length() - 1);
			// Empty pieces, such as the one in "a,,b", are skipped.
			if (fid.length() > 0)
				msg.deleteWhere(db, "FolderID=?", new String[] { fid }, null);
		}
	}

	// results of a server search are kept only until the next search
	public static void clearSearchResults()
	{
		new MailMessage().deleteWhere(BaseServiceProvider.getAppDatabase(), "IsSearchResult=1", null);
	}

	// ---------------- queued operations ----------------

	/**
	 * Queues an operation (SendAction action) on the mail with row id, sent with the next sync.
	 * bCopyMessage copies the mail's recipients, subject and meeting into the queued row (for
	 * meeting responses), bQuoteOriginal quotes it, body is the text sent with it and
	 * responseFlags the MessageFlags of the queued row (2: no response mail).
	 */
	public static MailMessage queueOperation(SQLiteDatabase db, long id, int action, boolean bCopyMessage, boolean bQuoteOriginal, String body)
	{
		return queueOperation(db, id, action, bCopyMessage, bQuoteOriginal, body, 0);
	}

	public static MailMessage queueOperation(SQLiteDatabase db, long id, int action, boolean bCopyMessage, boolean bQuoteOriginal, String body, int responseFlags)
	{
		MailMessage op = makeOperation(db, id, action, bCopyMessage);
		// With no row for id, nothing is saved and null comes back.
		if (op == null)
			return null;
		op.QuoteOriginal = bQuoteOriginal;
		op.Body = body;
		// The given flags replace MessageFlags outright; the shorter overload passes 0.
		op.MessageFlags = responseFlags;
		op.save(db, null);
		return op;
	}

	// the queued row of an operation on the mail with row id (not saved yet)
	protected static MailMessage makeOperation(SQLiteDatabase db, long id, int action, boolean bCopyMessage)
	{
		MailMessage org = getMessageForIDCompact(db, id);
		if (org == null)
			return null;
		MailMessage op = new MailMessage();
		if (bCopyMessage)
		{
			op.Subject = org.Subject;
			op.StrFrom = org.StrFrom;
			op.StrTo = org.StrTo;
			op.StrCC = org.StrCC;
			op.MeetingID = org.MeetingID;
			op.MeetingStart = org.MeetingStart;
			op.MeetingEnd = org.MeetingEnd;
			op.MeetingRecurrenceID = org.MeetingRecurrenceID;
			op.MessageType = org.MessageType;
		}
		op._id = -1;
		op.AccountID = org.AccountID;
		op.FolderID = org.FolderID;
		// The mail the operation acts on is named by its MessageID and change key, not by row id.
		op.OriginalMessageID = org.MessageID;
		op.OriginalMessageChangeKey = org.MessageChangeKey;
		// The row gets its own random MessageID. Reusing the original's would let
		// getMessageForMessageID, which takes the first match, return this row instead of the
		// mail.
		op.MessageID = UUID.randomUUID().toString();
		op.Direction = MSG_DIRECTION_OUT;
		op.Status = MSG_STATUS_QUEUED;
		op.SendAction = action;
		op.ReceivedOn = new Date();
		// The flag state is carried over; queueFlagOperation then sets the new one.
		op.FlagStatus = org.FlagStatus;
		return op;
	}

	/**
	 * The queued move names the target folder in FolderID and the source folder in StrTo; the
	 * mail shows in the target folder at once.
	 */
	public static void queueMoveOperation(SQLiteDatabase db, long id, String folderID)
	{
		MailMessage op = makeOperation(db, id, OP_MOVE, false);
		// Nothing is queued when the mail is gone, the target is null or the mail already sits in
		// the target.
		if (op == null || folderID == null || folderID.equals(op.FolderID))
			return;
		// The source folder is read from FolderID before it is overwritten with the target.
		op.StrTo = op.FolderID;
		op.FolderID = folderID;
		op.save(db, null);
		// The mail's own row moves at once; the queued row saved above carries the move to the
		// server.
		new MailMessage().doQuery(db, "UPDATE ND_MailMessage SET FolderID=" + android.database.DatabaseUtils.sqlEscapeString(folderID) + " WHERE _id=" + id, null);
	}

	public static void queueFlagOperation(SQLiteDatabase db, long id, int flag)
	{
		MailMessage op = makeOperation(db, id, OP_FLAG, false);
		if (op == null)
			return;
		op.FlagStatus = flag;
		op.save(db, null);
	}

	/**
	 * Marks the mails the condition selects as deleted: action 30 deletes them on the server
	 * with the next sync, 40 only here.
	 */
	public static void markForDeletion(SQLiteDatabase db, String where, int action)
	{
		// The condition goes into the SQL as it stands. Values in it must be escaped by the
		// caller, and an empty condition makes the statement invalid.
		new MailMessage().doQuery(db, "UPDATE ND_MailMessage SET IsDeleted=1, SendAction=" + action + " WHERE " + where, null);
	}

	/**
	 * Puts a reply to the mail with row id in the outbox (the conversation view and quick
	 * replies): to all recipients when bReplyAll, quoting the mail when bQuoteOriginal and
	 * without the signature when bNoSignature.
	 */
	public static boolean sendMessageWithBody(AccountParameters ap, String body, long id, boolean bReplyAll, boolean bQuoteOriginal, boolean bNoSignature)
	{
		SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
		MailMessage org = getMessageForID(db, id);
		if (org == null || ap == null)
			return false;
		MailMessage msg = new MailMessage();
		msg._id = -1;
		msg.AccountID = ap.AccountID;
		msg.MessageID = UUID.randomUUID().toString();
		msg.OriginalMessageID = org.MessageID;
		msg.OriginalMessageChangeKey = org.MessageChangeKey;
		msg.ConversationID = org.ConversationID;
		msg.StrFrom = ap.EmailAddress;
		// A Reply-To address wins over the sender.
		msg.StrTo = !StoopidHelpers.isNullOrEmpty(org.ReplyTo) ? org.ReplyTo : org.StrFrom;
		if (bReplyAll)
		{
			// Reply all copies the original To and Cc unchanged into Cc, joined by "; ".
			String others = (org.StrTo == null ? "" : org.StrTo) + (StoopidHelpers.isNullOrEmpty(org.StrCC) ? "" : "; " + org.StrCC);
			msg.StrCC = others;
		}
		String subj = org.Subject == null ? "" : org.Subject;
		// The prefix test ignores case, so "Re: x" stays as it is and "x" becomes "RE: x".
		msg.Subject = subj.toUpperCase().startsWith("RE:") ? subj : "RE: " + subj;
		// the signature and the quoted original are added as the mail is sent (getMessageFinalBody)
		msg.setBody(body);
		msg.BodyFormat = "Text";
		msg.QuoteOriginal = bQuoteOriginal;
		if (bNoSignature)
			msg.MessageFlags |= FLAG_NOSIGNATURE;
		msg.SendAction = bReplyAll ? 3 : 2;
		msg.Direction = MSG_DIRECTION_OUT;
		msg.Status = MSG_STATUS_QUEUED;
		msg.ReceivedOn = new Date();
		Folder outbox = Folder.getOutboxFolder(db);
		msg.FolderID = outbox != null ? outbox.FolderID : null;
		return msg.save(db, null);
	}

	/**
	 * Encrypted, rights-protected mail and meeting requests must be opened to be answered.
	 */
	public static boolean checkCanReplyWithoutViewing(FragmentActivity act, long id)
	{
		MailMessage msg = getMessageForIDCompact(BaseServiceProvider.getAppDatabase(), id);
		if (msg == null)
			return false;
		// Any one of encryption, protection without the reply right, or a meeting request blocks a
		// reply without opening. The toast shows only when an activity is given.
		if (isSMIMEEncrypted(msg.MessageFlags) || (isIRMProtected(msg.IRMFlags) && !msg.IRMCanReply()) || IsMeetingRequest(msg.MessageType))
		{
			if (act != null)
				Toast.makeText(act, R.string.please_open_the_message_to_reply, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	// ---------------- navigation ----------------

	private MailMessage getNeighbour(SQLiteDatabase db, boolean bSearchMode, boolean bNext, boolean bUnreadOnly, boolean bSameConversation)
	{
		if (ReceivedOn == null)
			return null;
		// Next means older: the query looks for a ReceivedOn below this mail's and takes the
		// highest. A mail received in the same millisecond as this one is never returned as a
		// neighbour.
		String where = (bSearchMode ? "IsSearchResult=1" : SHOWN + " AND IsSearchResult=0") + " AND ReceivedOn" + (bNext ? "<?" : ">?");
		ArrayList<String> args = new ArrayList<String>();
		args.add("" + ReceivedOn.getTime());
		// Search results are browsed across folders.
		if (FolderID != null && !bSearchMode)
		{
			where += " AND FolderID=?";
			args.add(FolderID);
		}
		if (bUnreadOnly)
			where += " AND IsSeen=0";
		if (bSameConversation && ConversationID != null)
		{
			where += " AND ConversationID=?";
			args.add(ConversationID);
		}
		ArrayList<MailMessage> msgs = loadList(db, null, where, args.toArray(new String[args.size()]), "ReceivedOn " + (bNext ? "DESC" : "ASC"), "1");
		return msgs.size() > 0 ? msgs.get(0) : null;
	}

	// the next (older) mail of the list
	public MailMessage getNextMessage(SQLiteDatabase db, boolean bSearchMode)
	{
		return getNeighbour(db, bSearchMode, true, false, false);
	}

	public MailMessage getPrevMessage(SQLiteDatabase db, boolean bSearchMode)
	{
		return getNeighbour(db, bSearchMode, false, false, false);
	}

	public MailMessage getNextMessage(SQLiteDatabase db, boolean bSearchMode, boolean bUnreadOnly, boolean bSameConversation)
	{
		return getNeighbour(db, bSearchMode, true, bUnreadOnly, bSameConversation);
	}

	public MailMessage getPrevMessage(SQLiteDatabase db, boolean bSearchMode, boolean bUnreadOnly, boolean bSameConversation)
	{
		return getNeighbour(db, bSearchMode, false, bUnreadOnly, bSameConversation);
	}

	// ---------------- message kinds ----------------

	public static boolean IsCalendarMessage(int type) { return (type & 1) == 1; }
	/**
	 * A meeting request needs both bits 1 and 2; type 2 alone is not one.
	 */
	public static boolean IsMeetingRequest(int type) { return (type & 3) == 3; }
	public static boolean IsDeliveryNotification(int type) { return (type & 4) == 4; }
	public static boolean IsRecallReport(int type) { return (type & 8) == 8; }
	/**
	 * Cancel and decline each need the meeting bit too, so 0x10 alone is not a cancellation.
	 */
	public static boolean IsMeetingCancel(int type) { return (type & 0x11) == 0x11; }
	public static boolean IsMeetingDecline(int type) { return (type & 0x21) == 0x21; }

	public boolean IsCalendarMessage() { return IsCalendarMessage(MessageType); }
	public boolean IsMeetingRequest() { return IsMeetingRequest(MessageType); }
	/**
	 * A calendar mail that is not a request and has AttendeeStatus 1 also counts as a decline.
	 */
	public boolean IsMeetingDecline() { return IsMeetingDecline(MessageType) || (IsCalendarMessage() && !IsMeetingRequest() && AttendeeStatus == 1); }
	public boolean isCalendarRequest() { return IsCalendarMessage(); }

	public boolean isDraftMessage()
	{
		// Either the draft status or the draft flag is enough.
		return Status == MSG_STATUS_DRAFT || (MessageFlags & FLAG_DRAFT) == FLAG_DRAFT;
	}

	private void setFlag(int f, boolean b) { MessageFlags = b ? (MessageFlags | f) : (MessageFlags & ~f); }

	public boolean getReadReceipt() { return (MessageFlags & FLAG_READRECEIPT) != 0; }
	public void setReadReceipt(boolean b) { setFlag(FLAG_READRECEIPT, b); }
	public boolean getDeliveryConfirmation() { return (MessageFlags & FLAG_DELIVERYCONF) != 0; }
	public void setDeliveryConfirmation(boolean b) { setFlag(FLAG_DELIVERYCONF, b); }
	/**
	 * The stored bit means no signature, so it is set when b is false.
	 */
	public void setSignature(boolean b) { setFlag(FLAG_NOSIGNATURE, !b); }
	public boolean isSignatureDisabled() { return (MessageFlags & FLAG_NOSIGNATURE) != 0; }

	// ---------------- S/MIME ----------------

	public static boolean isSMIMESigned(int flags) { return (flags & FLAG_SIGNED) != 0; }
	public static boolean isSMIMEEncrypted(int flags) { return (flags & FLAG_ENCRYPTED) != 0; }
	public static boolean isSMIMEUpdated(int flags) { return (flags & FLAG_SMIME_UPDATED) != 0; }

	public boolean getSigned() { return isSMIMESigned(MessageFlags); }
	public void setSigned(boolean b) { setFlag(FLAG_SIGNED, b); }
	public boolean getEncrypted() { return isSMIMEEncrypted(MessageFlags); }
	public void setEncrypted(boolean b) { setFlag(FLAG_ENCRYPTED, b); }
	public boolean isSMIME() { return getSigned() || getEncrypted(); }
	public boolean isSMIMESigned() { return getSigned(); }
	public boolean isSMIMEUpdated() { return isSMIMEUpdated(MessageFlags); }

	private static boolean isSMIMEPart(AttachmentInfo ai)
	{
		String n = ai.AttachmentName == null ? "" : ai.AttachmentName.toLowerCase();
		// Names are compared in lower case, so "SMIME.P7M" counts too.
		return n.endsWith(".p7m") || n.endsWith(".p7s") || n.endsWith(".p7c") || n.equals("smime.p7m") || n.equals("smime.p7s");
	}

	public boolean hasNonSMIMEAttachments()
	{
		for (AttachmentInfo ai : getAttachments(AttachmentList))
			if (!isSMIMEPart(ai))
				return true;
		return false;
	}

	// a signature that carries the sender's certificate
	public boolean hasSMIMECert()
	{
		for (AttachmentInfo ai : getAttachments(AttachmentList))
		{
			String n = ai.AttachmentName == null ? "" : ai.AttachmentName.toLowerCase();
			// Only .p7s and .p7c parts count; an encrypted .p7m does not.
			if (n.endsWith(".p7s") || n.endsWith(".p7c"))
				return true;
		}
		return false;
	}

	/**
	 * Removes the decrypted copies of an encrypted mail's attachments (everything but the
	 * S/MIME parts), which are kept only while the mail is open.
	 */
	public void deleteNonSMIMEAttachments()
	{
		ArrayList<AttachmentInfo> atts = getAttachments(AttachmentList);
		ArrayList<AttachmentInfo> keep = new ArrayList<AttachmentInfo>();
		for (AttachmentInfo ai : atts)
		{
			if (isSMIMEPart(ai))
				keep.add(ai);
			else if (ai.cachedPath != null)
				new File(ai.cachedPath).delete();
		}
		// Only the fields change here; nothing is saved. Clearing Attachments makes the next
		// lookup parse the new list.
		AttachmentList = AttachmentInfo.makeAttachmentString(keep);
		AttachmentCount = keep.size();
		Attachments = null;
	}

	/**
	 * The reply body around the decrypted text of an encrypted original.
	 */
	public String appendEncryptedBody(AccountParameters ap, MailMessage org)
	{
		StringBuilder sb = new StringBuilder();
		String own = Body == null ? "" : Body;
		sb.append("HTML".equalsIgnoreCase(BodyFormat) ? own : textToHTML(own));
		sb.append("<br><hr>").append(textToHTML(org.getFormattedHeader())).append("<br>");
		String ob = org.Body == null ? "" : org.Body;
		sb.append("HTML".equalsIgnoreCase(org.BodyFormat) ? ob : textToHTML(ob));
		return sb.toString();
	}

	// ---------------- IRM ----------------

	public static boolean isIRMProtected(int flags) { return flags != 0; }
	public static boolean isIRMProtected(long flags) { return flags != 0; }
	public boolean isIRMProtected() { return isIRMProtected(IRMFlags); }

	public boolean isIRMExpired()
	{
		// Protected content without an expiry date never counts as expired.
		return isIRMProtected() && IRMContentExpires != null && IRMContentExpires.before(new Date());
	}

	private boolean irmCan(int right)
	{
		// Unprotected mail allows everything; protected mail needs the exact right bit.
		return !isIRMProtected() || (IRMFlags & right) == right;
	}

	public boolean IRMCanEdit() { return irmCan(0x2); }
	public boolean IRMCanReply() { return irmCan(0x4); }
	public boolean IRMCanReplyAll() { return irmCan(0x8); }
	public boolean IRMCanForward() { return irmCan(0x10); }
	public boolean IRMCanModifyRecipients() { return irmCan(0x20); }
	public boolean IRMCanExtract() { return irmCan(0x40); }
	public boolean IRMCanPrint() { return irmCan(0x80); }
	public boolean IRMCanExport() { return irmCan(0x100); }
	public boolean IRMCanProgAccess() { return irmCan(0x200); }

	// ---------------- attachments ----------------

	public static ArrayList<AttachmentInfo> getAttachments(String attachmentList)
	{
		return AttachmentInfo.parseAttachmentString(attachmentList);
	}

	public void UpdateAttachmentInfoList()
	{
		Attachments = getAttachments(AttachmentList);
	}

	public AttachmentInfo getAttachmentForID(String id)
	{
		// The list is parsed on first use and then reused.
		if (Attachments == null)
			UpdateAttachmentInfoList();
		for (AttachmentInfo ai : Attachments)
			if (id != null && id.equals(ai.AttachmentID))
				return ai;
		return null;
	}

	/**
	 * Looks where each attachment is (or would be) cached and whether it is there.
	 */
	public void refreshAttachmentStatus(BaseServiceProvider bsp)
	{
		if (Attachments == null)
			UpdateAttachmentInfoList();
		for (AttachmentInfo ai : Attachments)
		{
			String pth = ai.cachedPath;
			// With no cached path, one is made by the provider; with neither, the attachment is
			// skipped.
			if (pth == null && bsp != null)
				pth = bsp.makeAttachmentPath(this, ai.AttachmentID);
			if (pth == null)
				continue;
			// The real file name depends on whether IRM or the storage card policy applies.
			// isDownloaded only says whether that file exists.
			String real = SecurityConfig.getRealAttachmentName(pth, isIRMProtected() || PolicyManager.polRequireStorageCardEncryption(pth));
			ai.cachedPath = real;
			ai.isDownloaded = new File(real).exists();
		}
	}

	/**
	 * A file name not yet used by another attachment of the mail ("a.txt", "a(1).txt", ...).
	 */
	public String getUniqueAttachmentName(String name)
	{
		if (name == null)
			return null;
		ArrayList<AttachmentInfo> atts = getAttachments(AttachmentList);
		String base = name, ext = "";
		int dot = name.lastIndexOf('.');
		// A dot at index 0 is not an extension: ".profile" goes to ".profile(1)", while "a.txt"
		// goes to "a(1).txt", then "a(2).txt".
		if (dot > 0)
		{
			base = name.substring(0, dot);
			ext = name.substring(dot);
		}
		String cand = name;
		for (int i = 1; AttachmentInfo.AttachmentArrayContainsFile(atts, cand); i++)
			cand = base + "(" + i + ")" + ext;
		return cand;
	}

	// ---------------- texts ----------------

	private static String textToHTML(String s)
	{
		// Encoding comes before the newline replacement, so the inserted <br> tags are not escaped
		// themselves.
		return android.text.TextUtils.htmlEncode(s == null ? "" : s).replace("\n", "<br>");
	}

	public static String StripXML(String s)
	{
		if (s == null)
			return null;
		// Script and style blocks are removed with their contents first. The generic tag strip
		// below would otherwise leave their code behind as text.
		String t = s.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "");
		// Line breaks and block ends become newlines before all tags are removed, so adjacent
		// paragraphs do not run together.
		t = t.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("(?i)</(p|div|tr|li|h[1-6])>", "\n");
		t = t.replaceAll("<[^>]*>", "");
		// &amp; is replaced last so an escaped entity stays literal: "&amp;lt;" becomes "&lt;",
		// not "<".
		t = t.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
		// Runs of three or more newlines shrink to one blank line.
		return t.replaceAll("\n{3,}", "\n\n").trim();
	}

	public String getFormattedHeader()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("From: ").append(StrFrom == null ? "" : StrFrom).append("\n");
		if (ReceivedOn != null)
			sb.append("Sent: ").append(android.text.format.DateFormat.format(com.fennolix.nitroid.Constants.getDFMT_DATETIME_LONG(), ReceivedOn)).append("\n");
		sb.append("To: ").append(StrTo == null ? "" : StrTo).append("\n");
		if (!StoopidHelpers.isNullOrEmpty(StrCC))
			sb.append("Cc: ").append(StrCC).append("\n");
		sb.append("Subject: ").append(Subject == null ? "" : Subject).append("\n");
		return sb.toString();
	}

	/**
	 * The body that is sent: the text, the signature (unless disabled) and, for replies and
	 * forwards that quote, the original mail (unless the server adds it itself: disableSmarts
	 * off).
	 */
	public String getMessageFinalBody(SQLiteDatabase db, AccountParameters ap, boolean disableSmarts)
	{
		boolean bHTML = "HTML".equalsIgnoreCase(BodyFormat);
		StringBuilder sb = new StringBuilder(Body == null ? "" : Body);
		if (ap != null && !isSignatureDisabled())
		{
			String sig = ap.getSignature(BodyFormat);
			if (!StoopidHelpers.isNullOrEmpty(sig))
				sb.append(bHTML ? "<br><br>" + (ap.isSignatureHTML() ? sig : textToHTML(sig)) : "\n\n" + sig);
		}
		// Only replies and forwards (2 to 4) quote here, and only when smart replies are off,
		// since otherwise the server adds the original.
		if (QuoteOriginal && disableSmarts && OriginalMessageID != null && SendAction >= 2 && SendAction <= 4)
		{
			MailMessage org = getMessageForMessageID(db, OriginalMessageID);
			if (org != null)
			{
				String ob = org.Body == null ? "" : org.Body;
				boolean bOrgHTML = "HTML".equalsIgnoreCase(org.BodyFormat);
				if (bHTML)
					sb.append("<br><hr>").append(textToHTML(org.getFormattedHeader())).append("<br>").append(bOrgHTML ? ob : textToHTML(ob));
				else
					sb.append("\n\n-----Original Message-----\n").append(org.getFormattedHeader()).append("\n").append(bOrgHTML ? StripXML(ob) : ob);
			}
		}
		return sb.toString();
	}

	public String getMessageFinalBody(SQLiteDatabase db, AccountParameters ap)
	{
		// disableSmarts follows the account; without an account the server is left to quote.
		return getMessageFinalBody(db, ap, ap != null && ap.disableSmartReply());
	}

	public String getPrintableHTML(AccountParameters ap)
	{
		StringBuilder sb = new StringBuilder("<html><body>");
		sb.append(textToHTML(getFormattedHeader())).append("<hr>");
		String b = Body == null ? "" : Body;
		sb.append("HTML".equalsIgnoreCase(BodyFormat) ? b : textToHTML(b));
		sb.append("</body></html>");
		return sb.toString();
	}

	public String getSpeakBody()
	{
		// Compact loads leave Body null, so the abstract is spoken instead.
		String b = Body != null ? Body : BodyAbstract;
		if (b == null)
			return "";
		return "HTML".equalsIgnoreCase(BodyFormat) ? StripXML(b) : b;
	}

	public String getSpeakString()
	{
		// Angle-bracket parts and quotes are removed, so only the sender's display name is spoken.
		String from = StrFrom == null ? "" : StrFrom.replaceAll("<[^>]*>", "").replace("\"", "").trim();
		return MainApp.Instance.getString(R.string.message_from_) + " " + from + ". " + (Subject == null ? "" : Subject) + ". " + getSpeakBody();
	}
}
