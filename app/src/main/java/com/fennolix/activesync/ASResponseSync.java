package com.fennolix.activesync;

import android.database.sqlite.SQLiteDatabase;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.AttachmentInfo;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.Note;
import com.fennolix.data.appobjects.Task;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.DBBase;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.Addressee;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.ExchangeDateFormats;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.wbxml.WBXMLPullParser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a Sync response and stores what the server sent: per Collection the new sync key, the
 * server's Add / Change / Delete commands for mail, events, contacts, tasks and notes, and the
 * Responses to what the client sent (server IDs for added items, fetched messages).
 */
public class ASResponseSync extends ActiveSyncResponseBase
{
	/**
	 * Set when any Collection reports MoreAvailable. Nothing here resets it.
	 */
	public boolean mMoreElements = false;
	public String mStatus = null;

	/**
	 * When set, fetched items (Responses/Fetch) are stored like server changes.
	 */
	static boolean bSaveResponseMode = false;

	public static void setSaveResponseMode(boolean b)
	{
		bSaveResponseMode = b;
	}

	protected static BaseServiceProvider mServiceProvider = null;

	public static void setServiceProvider(BaseServiceProvider bsp)
	{
		mServiceProvider = bsp;
	}

	ArrayList<Folder> mFolders = new ArrayList<Folder>();

	/**
	 * Messages the server added, and the server IDs of removed items, for the caller's counts.
	 */
	public ArrayList<MailMessage> mAddedMail = new ArrayList<MailMessage>();
	public ArrayList<String> mDeletedIDs = new ArrayList<String>();
	public int mChangeCount = 0;

	public void setFolderArray(ArrayList folders)
	{
		mFolders = folders;
	}

	@Override
	protected boolean parseResponse(WBXMLPullParser pp) throws XmlPullParserException, IOException
	{
		return super.parseResponse(pp, (byte) 0);
	}

	// state of the Collection being read
	Folder mFolder = null;
	String mCollectionId = null;
	String mSyncKey = null;
	String mServerId = null;
	String mClientId = null;
	String mItemStatus = null;
	// the item being read and its class
	DBBase mItem = null;
	ASAttendee mAttendee = null;
	AttachmentInfo mAttachment = null;
	ArrayList<AttachmentInfo> mAttachments = null;
	String mBodyType = null;

	static final String APPDATA = "/ApplicationData/";

	/**
	 * The caller's folder list is searched first, then the database. Any failure gives null, and
	 * items then use the Collection ID as their FolderID and the email class.
	 */
	private Folder findFolder(String id)
	{
		if (mFolders != null)
			for (Folder f : mFolders)
				if (id.equals(f.ASFolderID))
					return f;
		try
		{
			return Folder.getFolderForFolderID(db(), id);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	private SQLiteDatabase db()
	{
		return BaseServiceProvider.getDatabase(MainApp.Instance, false, true);
	}

	private String itemClass()
	{
		return (mFolder != null) ? mFolder.getASFolderTypeString() : Folder.AS_TYPE_EMAIL;
	}

	/**
	 * A new, empty item of the Collection's class.
	 */
	private DBBase newItem()
	{
		String cls = itemClass();
		String folderId = (mFolder != null) ? mFolder.FolderID : mCollectionId;
		if (cls.equals(Folder.AS_TYPE_CALENDAR))
		{
			Event e = new Event();
			e._id = -1;
			e.AccountID = "Exchange Mail";
			e.FolderID = folderId;
			e.EventID = mServerId;
			e.IsUTC = true;
			// Times come through parseDate, whose own formats are read as UTC.
			e.Direction = 1;
			e.Status = 1;
			e.ReminderType = 2;
			e.ReminderStatus = Event.REMINDER_NONE;
			return e;
		}
		if (cls.equals(Folder.AS_TYPE_CONTACTS))
		{
			Contact c = new Contact();
			c._id = -1;
			c.AccountID = "Exchange Mail";
			c.FolderID = folderId;
			c.ContactID = mServerId;
			// These Direction and Status values are the same ones assignServerId gives an item
			// once the server knows it.
			c.Direction = 1;
			c.Status = 1;
			return c;
		}
		if (cls.equals(Folder.AS_TYPE_TASKS))
		{
			Task t = new Task();
			t._id = -1;
			t.FolderID = folderId;
			t.TaskID = mServerId;
			t.Direction = 1;
			t.Status = 1;
			return t;
		}
		if (cls.equals(Folder.AS_TYPE_NOTES))
		{
			Note n = new Note();
			n._id = -1;
			n.AccountID = "Exchange Mail";
			n.FolderID = folderId;
			n.NoteID = mServerId;
			n.Direction = 1;
			n.Status = 1;
			return n;
		}
		MailMessage m = new MailMessage();
		m._id = -1;
		m.AccountID = "Exchange Mail";
		m.FolderID = folderId;
		m.MessageID = mServerId;
		m.Direction = 1;
		m.Status = 1;
		return m;
	}

	/**
	 * The stored item with the current server ID (for a Change), else a new one.
	 */
	private DBBase loadOrNewItem()
	{
		SQLiteDatabase db = db();
		String cls = itemClass();
		try
		{
			if (cls.equals(Folder.AS_TYPE_CALENDAR))
			{
				Event e = Event.getEventForID(db, mServerId);
				if (e != null)
					return e;
			}
			else if (cls.equals(Folder.AS_TYPE_CONTACTS))
			{
				Contact c = Contact.getContactForID(db, mServerId);
				if (c != null)
					return c;
			}
			else if (cls.equals(Folder.AS_TYPE_TASKS))
			{
				Task t = Task.getTaskForTaskID(db, mServerId);
				if (t != null)
					return t;
			}
			else if (cls.equals(Folder.AS_TYPE_NOTES))
			{
				Note n = Note.getNoteForNoteID(db, mServerId);
				if (n != null)
					return n;
			}
			else
			{
				MailMessage m = MailMessage.getMessageForMessageID(db, mServerId);
				if (m != null)
					return m;
			}
		}
		catch (Exception ex)
		{
			CallLogger.Log("Unable to load item " + mServerId, ex);
		}
		return newItem();
	}

	@Override
	protected void processResponseNode(String currentStack, String value)
	{
		if (currentStack.endsWith("Collection/SyncKey"))
			mSyncKey = value;
		else if (currentStack.endsWith("Collection/CollectionId"))
		{
			mCollectionId = value;
			mFolder = findFolder(value);
		}
		else if (currentStack.endsWith("Collection/Status"))
		{
			mStatus = value;
			if (!"1".equals(value))
				mSbProgress.append("Sync status " + value + " for folder " + mCollectionId + "\n");
		}
		else if (currentStack.equals("Sync/Status"))
		{
			mStatus = value;
		}
		else if (currentStack.endsWith("/ServerId") && currentStack.indexOf(APPDATA) < 0)
		{
			// Only a ServerId outside ApplicationData names the item. One inside it is item
			// content and falls through to setField.
			mServerId = value;
		}
		else if (currentStack.endsWith("/ClientId"))
			mClientId = value;
		else if (currentStack.endsWith("Responses/Add/Status") || currentStack.endsWith("Responses/Change/Status")
				|| currentStack.endsWith("Responses/Fetch/Status"))
			mItemStatus = value;
		else
		{
			int i = currentStack.indexOf(APPDATA);
			if (i < 0)
				return;
			// The item is created on its first ApplicationData field, so ServerId must come before
			// ApplicationData to reach newItem or loadOrNewItem. A Change or Fetch loads the
			// stored item so unsent fields keep their values, while an Add always starts empty.
			if (mItem == null)
				mItem = (currentStack.contains("/Change/") || currentStack.contains("/Fetch/")) ? loadOrNewItem() : newItem();
			// The path is whatever follows "/ApplicationData/": ".../ApplicationData/Body/Data"
			// gives "Body/Data".
			setField(currentStack.substring(i + APPDATA.length()), value);
		}
	}

	@Override
	protected void processEndTag(String currentStack, StringBuilder sbProgress)
	{
		if (currentStack.endsWith("Collection/MoreAvailable"))
			mMoreElements = true;
		else if (currentStack.endsWith("/Attendees/Attendee"))
		{
			if (mAttendee != null && mItem instanceof Event)
				addAttendee((Event) mItem, mAttendee);
			mAttendee = null;
		}
		else if (currentStack.endsWith("/Attachments/Attachment"))
		{
			if (mAttachment != null)
			{
				if (mAttachments == null)
					mAttachments = new ArrayList<AttachmentInfo>();
				mAttachments.add(mAttachment);
			}
			mAttachment = null;
		}
		else if (currentStack.endsWith("Commands/Add") || currentStack.endsWith("Commands/Change"))
		{
			// An Add without ApplicationData still stores an item holding just its server ID,
			// while a Change without any stores nothing.
			if (mItem == null && currentStack.endsWith("Commands/Add"))
				mItem = newItem();
			if (mItem != null)
				saveItem(currentStack.endsWith("Commands/Add"));
			// Clears all per-item state so the next command does not inherit this one's server ID,
			// attachments or attendees.
			resetItem();
		}
		else if (currentStack.endsWith("Commands/Delete") || currentStack.endsWith("Commands/SoftDelete"))
		{
			deleteItem(mServerId);
			resetItem();
		}
		else if (currentStack.endsWith("Responses/Add"))
		{
			// Only status "1" rebinds the client ID to the server ID. Otherwise the local item
			// keeps its client ID.
			if ("1".equals(mItemStatus))
				assignServerId(mClientId, mServerId);
			resetItem();
		}
		else if (currentStack.endsWith("Responses/Fetch"))
		{
			// Fetched items are stored only in save-response mode, and then as a Change, so there
			// is no delete-and-insert.
			if (mItem != null && bSaveResponseMode && "1".equals(mItemStatus))
				saveItem(false);
			resetItem();
		}
		else if (currentStack.endsWith("Responses/Change"))
		{
			resetItem();
		}
		else if (currentStack.endsWith("Collections/Collection"))
		{
			// The key is stored only for a known folder whose Collection status is "1". A failing
			// Collection leaves the stored key in place.
			if (mFolder != null && mSyncKey != null && "1".equals(mStatus))
			{
				mFolder.ASSyncKey = mSyncKey;
				try
				{
					String error = "";
					mFolder.save(db(), error);
				}
				catch (Exception ex)
				{
					CallLogger.Log("Unable to save the sync key", ex);
				}
			}
			else if (mFolder != null && "3".equals(mStatus))
			{
				// the server no longer knows the key: start this folder over
				mFolder.ASSyncKey = "0";
			}
			// Per-Collection state is cleared so the next Collection does not pick up this folder
			// or key.
			mFolder = null;
			mCollectionId = null;
			mSyncKey = null;
		}
	}

	private void resetItem()
	{
		mItem = null;
		mServerId = null;
		mClientId = null;
		mItemStatus = null;
		mAttendee = null;
		mAttachment = null;
		mAttachments = null;
		mBodyType = null;
	}

	/**
	 * The mail that tells the other side of a meeting about a change made here: the organizer's
	 * cancellation to the attendees, or an attendee's answer (1 accept, 2 tentative, 3 decline; a
	 * cancelled meeting is declined) to the organizer. Null when there is nobody to tell. The
	 * caller saves it; it goes out with the outbox.
	 */
	public static MailMessage enqueueRequest(Event evt, boolean bCancel, int response, String extraBody,
			SQLiteDatabase db)
	{
		AccountParameters ap = BaseServiceProvider.getAccountInfo(MainApp.Instance, "Exchange Mail");
		String me = (ap != null) ? ap.EmailAddress : null;
		String to;
		String method;
		String file;
		String prefix;
		int type;
		// An organizer sends only cancellations, so an organizer's other changes give null.
		if (evt.IsOrganizer)
		{
			if (!bCancel)
				return null;
			// Attendee entries end in ";" (see addAttendee), so joining the three lists keeps the
			// separators.
			to = (evt.Attendees == null ? "" : evt.Attendees) + (evt.Optionals == null ? "" : evt.Optionals)
					+ (evt.Resources == null ? "" : evt.Resources);
			method = "CANCEL";
			file = "_TDcancel.vcs";
			prefix = MainApp.Instance.getString(R.string.canceled_) + " ";
			type = 17;
		}
		else
		{
			to = evt.Organizers;
			method = "REPLY";
			file = "_TDresp.vcs";
			// An attendee who cancels declines with 3. Any response other than 1 or 2 gets the
			// "Declined: " prefix.
			int answer = bCancel ? 3 : response;
			prefix = (answer == 1) ? "Accepted: " : (answer == 2) ? "Tentative: " : "Declined: ";
			type = 1;
		}
		// Returns null when no address in the list can be parsed.
		if (StoopidHelpers.isNullOrEmpty(to) || Addressee.ParseAddresses(to).isEmpty())
			return null;
		String path = null;
		try
		{
			// The clock prefix keeps successive meeting files from overwriting each other.
			String sFile = System.currentTimeMillis() + file;
			java.io.FileOutputStream fos = MainApp.Instance.openFileOutput(sFile, android.content.Context.MODE_PRIVATE);
			fos.write(evt.getiCal(me, evt.Organizers, method).getBytes("UTF-8"));
			fos.close();
			// The absolute path becomes the mail's single attachment (AttachmentCount 1).
			path = MainApp.Instance.getFileStreamPath(sFile).getAbsolutePath();
		}
		catch (Exception ex)
		{
			CallLogger.Log("Unable to write the meeting file", ex);
			return null;
		}
		MailMessage msg = new MailMessage();
		msg._id = -1;
		msg.AccountID = "Exchange Mail";
		msg.Direction = 2;
		msg.Status = 2;
		msg.SendAction = 1;
		msg.MessageType = type;
		msg.MessageID = "" + System.currentTimeMillis();
		msg.StrFrom = me;
		msg.StrTo = to;
		msg.Subject = prefix + (evt.Subject == null ? "" : evt.Subject);
		msg.Body = (extraBody == null) ? "" : extraBody;
		msg.BodyFormat = "Text";
		msg.IsSeen = true;
		msg.ReceivedOn = new Date();
		msg.MeetingID = evt.UID;
		msg.MeetingStart = evt.StartDateTime;
		msg.MeetingEnd = evt.EndDateTime;
		msg.AttachmentList = path;
		msg.AttachmentCount = 1;
		Folder outbox = Folder.getOutboxFolder(db);
		// FolderID stays null when there is no outbox.
		msg.FolderID = (outbox != null) ? outbox.FolderID : null;
		return msg;
	}

	// ------------------------------------------------------------------ fields

	static Date parseDate(String s)
	{
		if (s == null || s.length() == 0)
			return null;
		// Tries the compact UTC form, then the extended form with milliseconds, then the one
		// without, before falling back to ExchangeDateFormats. Each formatter is new and
		// non-lenient, so an out-of-range field fails instead of rolling over.
		String[] forms = { "yyyyMMdd'T'HHmmss'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'" };
		for (String form : forms)
		{
			try
			{
				SimpleDateFormat f = new SimpleDateFormat(form);
				f.setTimeZone(TimeZone.getTimeZone("UTC"));
				f.setLenient(false);
				return f.parse(s);
			}
			catch (Exception ex)
			{
			}
		}
		return ExchangeDateFormats.parseDate(s);
	}

	static int toInt(String s)
	{
		try
		{
			// Null, empty, non-numeric or out-of-range input gives 0, so "0" and bad input look
			// the same. " 15 " gives 15.
			return Integer.parseInt(s.trim());
		}
		catch (Exception ex)
		{
			return 0;
		}
	}

	/**
	 * An address line of a contact address: index 0 street .. 4 country.
	 */
	static String setAddressPart(String address, int index, String value)
	{
		// The result always has five lines, each ending in "\n". Missing lines become empty and
		// extras are dropped, including the empty sixth part that a trailing "\n" leaves. With a
		// null address, index 1 and value "City", the result is "\nCity\n\n\n\n". The index must
		// be 0 to 4.
		String[] p = new String[5];
		String[] old = (address == null) ? new String[0] : address.split("\n", -1);
		for (int i = 0; i < 5; i++)
			p[i] = (i < old.length) ? old[i] : "";
		p[index] = value;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 5; i++)
			sb.append(p[i]).append("\n");
		return sb.toString();
	}

	private void setField(String path, String v)
	{
		// a body of any class
		if (path.equals("Body/Type"))
		{
			// "2" means HTML and any other value means Text. TruncatedBodySize is reset here, so
			// Type must arrive before Truncated or the truncation is lost.
			mBodyType = v;
			if (mItem instanceof MailMessage)
			{
				((MailMessage) mItem).BodyFormat = "2".equals(v) ? "HTML" : "Text";
				((MailMessage) mItem).TruncatedBodySize = 0;
			}
			return;
		}
		if (path.equals("Body/Data") || path.equals("Body") || path.equals("Data"))
		{
			if (mItem instanceof MailMessage)
			{
				// a Body's Truncated comes before its Data: setBody must not clear it
				int truncated = ((MailMessage) mItem).TruncatedBodySize;
				((MailMessage) mItem).setBody(v);
				((MailMessage) mItem).TruncatedBodySize = truncated;
			}
			else if (mItem instanceof Event)
				((Event) mItem).Body = v;
			else if (mItem instanceof Contact)
				((Contact) mItem).Note = v;
			else if (mItem instanceof Task)
				((Task) mItem).Body = v;
			else if (mItem instanceof Note)
				((Note) mItem).Body = v;
			return;
		}
		if (path.equals("Body/Truncated") || path.equals("BodyTruncated") || path.equals("MIMETruncated"))
		{
			if (mItem instanceof MailMessage)
				((MailMessage) mItem).TruncatedBodySize = "0".equals(v) ? 0 : 1;
			return;
		}
		// A field for a null item, or for an item of another class, is dropped.
		if (mItem instanceof MailMessage)
			setMailField((MailMessage) mItem, path, v);
		else if (mItem instanceof Event)
			setEventField((Event) mItem, path, v);
		else if (mItem instanceof Contact)
			setContactField((Contact) mItem, path, v);
		else if (mItem instanceof Task)
			setTaskField((Task) mItem, path, v);
		else if (mItem instanceof Note)
			setNoteField((Note) mItem, path, v);
	}

	private void setMailField(MailMessage m, String path, String v)
	{
		if (path.equals("To"))
			m.StrTo = Addressee.canonicalizeAddressList(v);
		else if (path.equals("CC"))
			m.StrCC = Addressee.canonicalizeAddressList(v);
		else if (path.equals("From"))
			m.StrFrom = Addressee.canonicalizeAddressList(v);
		else if (path.equals("ReplyTo"))
			m.ReplyTo = v;
		else if (path.equals("Subject"))
			m.Subject = v;
		else if (path.equals("DateReceived"))
			m.ReceivedOn = parseDate(v);
		else if (path.equals("Importance"))
			m.Importance = toInt(v);
		else if (path.equals("Read"))
			m.IsSeen = "1".equals(v);
		else if (path.equals("Body/EstimatedDataSize") || path.equals("BodySize") || path.equals("MIMESize"))
			m.Size = toInt(v);
		else if (path.equals("MIMEData"))
			m.setBody(v);
		else if (path.equals("ConversationId"))
			m.ConversationID = v;
		else if (path.equals("Categories/Category"))
			m.addCategory(v);
		else if (path.equals("Flag/FlagStatus"))
			m.FlagStatus = toInt(v);
		else if (path.equals("Flag/FlagType"))
			m.FlagType = v;
		else if (path.equals("Flag/StartDate"))
			m.FlagStartDate = parseDate(v);
		else if (path.equals("Flag/DueDate"))
			m.FlagDueDate = parseDate(v);
		else if (path.equals("MessageClass"))
		{
			// Types 17 and 1 are the same values enqueueRequest gives cancellations and replies.
			if (v.equals("IPM.Schedule.Meeting.Canceled"))
				m.MessageType = 17;
			else if (v.equals("IPM.Schedule.Meeting.Request"))
				m.MessageType = 3;
			else if (v.startsWith("IPM.Schedule.Meeting.Resp"))
			{
				m.MessageType = 1;
				m.MeetingStatus = "CONFIRMED";
				// The "Resp" prefix covers every response class: ".Neg" gives 1, ".Tent" gives 2,
				// and anything else gives 0.
				m.AttendeeStatus = v.endsWith(".Neg") ? 1 : v.endsWith(".Tent") ? 2 : 0;
			}
			else
			{
				m.MessageType = 0;
				// S/MIME: the mail view fetches the smime.p7m / .p7s and decrypts or checks it
				if (v.startsWith("IPM.Note.SMIME"))
				{
					// MultipartSigned marks the mail as signed only. Every other SMIME class is
					// marked encrypted.
					m.setSigned(v.endsWith(".MultipartSigned"));
					m.setEncrypted(!v.endsWith(".MultipartSigned"));
				}
			}
		}
		else if (path.equals("MeetingRequest/StartTime"))
			m.MeetingStart = parseDate(v);
		else if (path.equals("MeetingRequest/EndTime"))
			m.MeetingEnd = parseDate(v);
		else if (path.equals("MeetingRequest/GlobalObjId"))
			m.MeetingID = v;
		else if (path.equals("MeetingRequest/RecurrenceId"))
			m.MeetingRecurrenceID = parseDate(v);
		else if (path.startsWith("Attachments/Attachment/"))
		{
			// The attachment is created on its first field and added to mAttachments when its end
			// tag is read. AttName and FileReference both fill AttachmentID.
			if (mAttachment == null)
				mAttachment = new AttachmentInfo();
			String f = path.substring("Attachments/Attachment/".length());
			if (f.equals("DisplayName"))
				mAttachment.AttachmentName = v;
			else if (f.equals("AttName") || f.equals("FileReference"))
				mAttachment.AttachmentID = v;
			else if (f.equals("ContentId"))
				mAttachment.ContentID = v;
			else if (f.equals("AttSize") || f.equals("EstimatedDataSize"))
				mAttachment.Size = toInt(v);
		}
		else if (path.startsWith("RightsManagementLicense/"))
		{
			// a rights-protected mail: protected, and each right it grants (MailMessage's IRMFlags)
			String f = path.substring("RightsManagementLicense/".length());
			// Bit 0 marks the mail as protected, and right i of IRM_RIGHTS sets bit i+1.
			// EditAllowed gives 2, ReplyAllowed 4, and ProgrammaticAccessAllowed 2 << 8 = 512. A
			// value other than "1" sets nothing, and no bit is cleared here.
			m.IRMFlags |= 1;
			for (int i = 0; i < IRM_RIGHTS.length; i++)
				if (f.equals(IRM_RIGHTS[i]) && "1".equals(v))
					m.IRMFlags |= 2 << i;
			if (f.equals("TemplateID"))
				m.IRMTemplateID = v;
			else if (f.equals("TemplateName"))
				m.IRMTemplateName = v;
			else if (f.equals("TemplateDescription"))
				m.IRMTemplateDesc = v;
			else if (f.equals("ContentOwner"))
				m.IRMOwner = v;
			else if (f.equals("ContentExpiryDate"))
				m.IRMContentExpires = parseDate(v);
		}
	}

	/**
	 * The order of this array fixes the IRMFlags bits, so reordering it changes the meaning of
	 * stored flags.
	 */
	static final String[] IRM_RIGHTS = { "EditAllowed", "ReplyAllowed", "ReplyAllAllowed", "ForwardAllowed",
			"ModifyRecipientsAllowed", "ExtractAllowed", "PrintAllowed", "ExportAllowed", "ProgrammaticAccessAllowed" };

	private void setEventField(Event e, String path, String v)
	{
		// Recurrence exceptions are ignored entirely.
		if (path.startsWith("Exceptions/"))
			return;
		if (path.equals("Subject"))
			e.Subject = v;
		else if (path.equals("Location"))
			e.Location = v;
		else if (path.equals("StartTime"))
			e.StartDateTime = parseDate(v);
		else if (path.equals("EndTime"))
			e.EndDateTime = parseDate(v);
		else if (path.equals("AllDayEvent"))
			e.IsAllDay = "1".equals(v);
		else if (path.equals("BusyStatus"))
			e.FBStatus = toInt(v);
		else if (path.equals("Sensitivity"))
			e.Privacy = toInt(v);
		else if (path.equals("Reminder"))
		{
			// A reminder switches the event from type 2 with REMINDER_NONE, as set by newItem, to
			// type 1 pending. saveItem computes ReminderAt only for type 1.
			e.ReminderMinutes = toInt(v);
			e.ReminderType = 1;
			e.ReminderStatus = Event.REMINDER_PENDING;
		}
		else if (path.equals("UID"))
			e.UID = v;
		else if (path.equals("MeetingStatus"))
			e.MeetingStatus = v;
		else if (path.equals("ResponseType"))
			e.AttendeeStatus = toInt(v);
		else if (path.equals("Organizer_Email"))
		{
			// The name already read is kept, so Organizer_Name and Organizer_Email build
			// "Name<mail>" in either order.
			String name = Addressee.tryExtractName(e.Organizers);
			e.Organizers = (StoopidHelpers.isNullOrEmpty(name) ? "" : name) + "<" + v + ">";
			// The comparison with the account address ignores case. It is false when no service
			// provider or account parameters are set.
			e.IsOrganizer = mServiceProvider != null && mServiceProvider.mAccountParams != null
					&& v.equalsIgnoreCase(mServiceProvider.mAccountParams.EmailAddress);
		}
		else if (path.equals("Organizer_Name"))
		{
			String mail = Addressee.tryExtractEmail(e.Organizers);
			// Angle brackets in the name become square brackets so the <mail> part stays the only
			// bracketed text.
			e.Organizers = v.replace('<', '[').replace('>', ']') + (StoopidHelpers.isNullOrEmpty(mail) ? "" : "<" + mail + ">");
		}
		else if (path.equals("Categories/Category"))
			e.addCategory(v);
		else if (path.startsWith("Attendees/Attendee/"))
		{
			if (mAttendee == null)
				mAttendee = new ASAttendee();
			String f = path.substring("Attendees/Attendee/".length());
			if (f.equals("Attendee_Email"))
				mAttendee.Email = v;
			else if (f.equals("Attendee_Name"))
				mAttendee.Name = v;
			else if (f.equals("Attendee_Status"))
				mAttendee.Status = toInt(v);
			else if (f.equals("Attendee_Type"))
				mAttendee.Type = toInt(v);
		}
		else if (path.startsWith("Recurrence/"))
		{
			// Any Recurrence field, even an unknown one, marks the event as recurring.
			e.IsRecurrence = true;
			String f = path.substring("Recurrence/".length());
			if (f.equals("Recurrence_Type"))
				e.RecType = toInt(v);
			else if (f.equals("Recurrence_Until"))
				e.RecUntil = parseDate(v);
			else if (f.equals("Recurrence_Occurrences"))
				e.RecOccurrences = toInt(v);
			else if (f.equals("Recurrence_Interval"))
				e.RecInterval = toInt(v);
			else if (f.equals("Recurrence_DayOfWeek"))
				e.RecDayOfWeek = toInt(v);
			else if (f.equals("Recurrence_DayOfMonth"))
				e.RecDayOfMonth = toInt(v);
			else if (f.equals("Recurrence_WeekOfMonth"))
				e.RecWeekOfMonth = toInt(v);
			else if (f.equals("Recurrence_MonthOfYear"))
				e.RecMonthOfYear = toInt(v);
		}
	}

	private static void addAttendee(Event e, ASAttendee a)
	{
		// An attendee without an email is dropped. Each entry is "Name<mail>;" and goes to
		// Optionals for type 2, Resources for type 3, and Attendees otherwise.
		if (StoopidHelpers.isNullOrEmpty(a.Email))
			return;
		String entry = (StoopidHelpers.isNullOrEmpty(a.Name) ? "" : a.Name.replace('<', '[').replace('>', ']')) + "<"
				+ a.Email + ">;";
		if (a.Type == 2)
			e.Optionals = (e.Optionals == null ? "" : e.Optionals) + entry;
		else if (a.Type == 3)
			e.Resources = (e.Resources == null ? "" : e.Resources) + entry;
		else
			e.Attendees = (e.Attendees == null ? "" : e.Attendees) + entry;
	}

	private void setContactField(Contact c, String path, String v)
	{
		if (path.equals("FirstName")) c.FirstName = v;
		else if (path.equals("LastName")) c.LastName = v;
		else if (path.equals("MiddleName")) c.MI = v;
		else if (path.equals("Title")) c.Prefix = v;
		else if (path.equals("Suffix")) c.Suffix = v;
		else if (path.equals("JobTitle")) c.Title = v;
		else if (path.equals("CompanyName")) c.Organization = v;
		else if (path.equals("Department")) c.Department = v;
		else if (path.equals("OfficeLocation")) c.OfficeLocation = v;
		else if (path.equals("FileAs")) c.FileAs = c.FullName = v;
		else if (path.equals("Email1Address")) c.Email1 = v;
		else if (path.equals("Email2Address")) c.Email2 = v;
		else if (path.equals("Email3Address")) c.Email3 = v;
		else if (path.equals("HomePhoneNumber")) c.HPhone = v;
		else if (path.equals("BusinessPhoneNumber")) c.WPhone = v;
		else if (path.equals("Business2PhoneNumber")) c.WPhone2 = v;
		else if (path.equals("Home2PhoneNumber")) c.HPhone2 = v;
		else if (path.equals("MobilePhoneNumber")) c.MPhone = v;
		else if (path.equals("HomeFaxNumber")) c.HFax = v;
		else if (path.equals("BusinessFaxNumber")) c.WFax = v;
		else if (path.equals("AssistantName")) c.AssistantName = v;
		else if (path.equals("AssistantPhoneNumber")) c.AssistPhone = v;
		else if (path.equals("CarPhoneNumber")) c.CarPhone = v;
		else if (path.equals("PagerNumber")) c.Pager = v;
		else if (path.equals("RadioPhoneNumber")) c.RadioPhone = v;
		else if (path.equals("Spouse")) c.SpouseName = v;
		else if (path.equals("WebPage")) c.WebPage = v;
		else if (path.equals("Alias")) c.Alias = v;
		else if (path.equals("Birthday")) c.Birthday = parseDate(v);
		else if (path.equals("Anniversary")) c.WeddingAnniversary = parseDate(v);
		else if (path.equals("CustomerId")) c.CustomerID = v;
		else if (path.equals("GovernmentId")) c.GovtID = v;
		else if (path.equals("IMAddress")) c.IM1 = v;
		else if (path.equals("IMAddress2")) c.IM2 = v;
		else if (path.equals("IMAddress3")) c.IM3 = v;
		else if (path.equals("ManagerName")) c.ManagerName = v;
		else if (path.equals("CompanyMainPhone")) c.CompanyMainPhone = v;
		else if (path.equals("AccountName")) c.AccountName = v;
		else if (path.equals("NickName")) c.NickName = v;
		else if (path.equals("MMS")) c.MMS = v;
		else if (path.equals("Categories/Category")) c.addCategory(v);
		else
		{
			// For example, "HomeCity" gives k = 1 and p = 1, which sets the second line of
			// HAddress.
			String[] kinds = { "Business", "Home", "Other" };
			String[] parts = { "Street", "City", "State", "PostalCode", "Country" };
			for (int k = 0; k < kinds.length; k++)
				for (int p = 0; p < parts.length; p++)
					if (path.equals(kinds[k] + parts[p]))
					{
						if (k == 0)
							c.WAddress = setAddressPart(c.WAddress, p, v);
						else if (k == 1)
							c.HAddress = setAddressPart(c.HAddress, p, v);
						else
							c.OAddress = setAddressPart(c.OAddress, p, v);
					}
		}
	}

	private void setTaskField(Task t, String path, String v)
	{
		if (path.equals("Subject")) t.Subject = v;
		else if (path.equals("Importance")) t.Importance = toInt(v);
		else if (path.equals("Sensitivity")) t.Sensitivity = toInt(v);
		else if (path.equals("Complete")) t.IsComplete = "1".equals(v);
		else if (path.equals("DateCompleted")) t.CompletedDate = parseDate(v);
		else if (path.equals("UtcDueDate") || (path.equals("DueDate") && t.DueDate == null)) t.DueDate = parseDate(v);
		else if (path.equals("UtcStartDate") || (path.equals("StartDate") && t.StartDate == null)) t.StartDate = parseDate(v);
		else if (path.equals("ReminderTime")) t.ReminderAt = parseDate(v);
		else if (path.equals("ReminderSet") && "0".equals(v)) t.ReminderAt = null;
		else if (path.equals("ReminderSet")) t.ReminderStatus = 1;
		else if (path.equals("Categories/Category")) t.addCategory(v);
		else if (path.startsWith("Recurrence/"))
		{
			String f = path.substring("Recurrence/".length());
			if (f.equals("Recurrence_Type")) t.RecurrenceType = toInt(v);
			else if (f.equals("Recurrence_Start")) t.RecurrenceStart = parseDate(v);
			else if (f.equals("Recurrence_Until")) t.RecurrenceUntil = parseDate(v);
			else if (f.equals("Recurrence_Occurrences")) t.RecurrenceOcurrences = toInt(v);
			else if (f.equals("Recurrence_Interval")) t.RecurrenceInterval = toInt(v);
			else if (f.equals("Recurrence_DayOfWeek")) t.RecurrenceDayOfWeek = toInt(v);
			else if (f.equals("Recurrence_DayOfMonth")) t.RecurrenceDayOfMonth = toInt(v);
			else if (f.equals("Recurrence_WeekOfMonth")) t.RecurrenceWeekOfMonth = toInt(v);
			else if (f.equals("Recurrence_MonthOfYear")) t.RecurrenceMonthOfYear = toInt(v);
			else if (f.equals("Recurrence_Regenerate")) t.RecurrenceRegenerate = toInt(v);
			else if (f.equals("Recurrence_DeadOccur")) t.RecurrenceDeadOccur = toInt(v);
		}
	}

	private void setNoteField(Note n, String path, String v)
	{
		if (path.equals("Subject"))
			n.Title = v;
		else if (path.equals("MessageClass"))
			n.MessageClass = v;
		else if (path.equals("Categories/Category"))
			n.addCategory(v);
	}

	// ------------------------------------------------------------------ storing

	private void saveItem(boolean bAdd)
	{
		SQLiteDatabase db = db();
		String error = "";
		try
		{
			if (mItem instanceof MailMessage)
			{
				MailMessage m = (MailMessage) mItem;
				// Attachment fields are replaced only when this item brought at least one
				// attachment.
				if (mAttachments != null)
				{
					m.AttachmentCount = mAttachments.size();
					m.AttachmentList = AttachmentInfo.makeAttachmentString(mAttachments);
				}
				if (m.ReceivedOn == null)
					m.ReceivedOn = new Date();
				if (bAdd)
				{
					// an Add of a message already here (a repeated sync) replaces it
					MailMessage old = MailMessage.getMessageForMessageID(db, m.MessageID);
					if (old != null)
						m._id = old._id;
				}
				m.save(db, error);
				if (bAdd)
				{
					mAddedMail.add(m);
					// Only unread added mail is registered as new.
					if (!m.IsSeen && mServiceProvider != null)
						mServiceProvider.registerNewMail(m.MessageID, m.FolderID);
				}
			}
			else if (mItem instanceof Event)
			{
				Event e = (Event) mItem;
				if (e.StartDateTime != null && e.EndDateTime != null)
					e.DurationMins = (int) ((e.EndDateTime.getTime() - e.StartDateTime.getTime()) / 60000);
				if (e.ReminderType == 1 && e.StartDateTime != null)
					e.ReminderAt = new Date(e.StartDateTime.getTime() - e.ReminderMinutes * 60000L);
				if (bAdd)
					e.deleteWhere(db, "EventID=?", new String[] { e.EventID }, error);
				e.save(db, error);
			}
			else
			{
				if (bAdd)
				{
					if (mItem instanceof Contact)
						mItem.deleteWhere(db, "ContactID=?", new String[] { ((Contact) mItem).ContactID }, error);
					else if (mItem instanceof Task)
						mItem.deleteWhere(db, "TaskID=?", new String[] { ((Task) mItem).TaskID }, error);
					else if (mItem instanceof Note)
						mItem.deleteWhere(db, "NoteID=?", new String[] { ((Note) mItem).NoteID }, error);
				}
				mItem.save(db, error);
			}
			// A change is counted only when the save does not throw. Failures are logged and
			// parsing continues.
			mChangeCount++;
		}
		catch (Exception ex)
		{
			CallLogger.Log("Unable to save synchronized item " + mServerId, ex);
		}
	}

	private void deleteItem(String serverId)
	{
		if (serverId == null)
			return;
		SQLiteDatabase db = db();
		String error = "";
		String cls = itemClass();
		try
		{
			if (cls.equals(Folder.AS_TYPE_CALENDAR))
			{
				Event e = new Event();
				// Also removes the occurrences whose RecurrenceParent is this event.
				e.deleteWhere(db, "EventID=? OR RecurrenceParent=?", new String[] { serverId, serverId }, error);
			}
			else if (cls.equals(Folder.AS_TYPE_CONTACTS))
				new Contact().deleteWhere(db, "ContactID=?", new String[] { serverId }, error);
			else if (cls.equals(Folder.AS_TYPE_TASKS))
				new Task().deleteWhere(db, "TaskID=?", new String[] { serverId }, error);
			else if (cls.equals(Folder.AS_TYPE_NOTES))
				new Note().deleteWhere(db, "NoteID=?", new String[] { serverId }, error);
			else
			{
				new MailMessage().deleteWhere(db, "MessageID=?", new String[] { serverId }, error);
				if (mServiceProvider != null)
					mServiceProvider.unRegisterNewMail(serverId);
			}
			// A delete is recorded only when it did not throw.
			mDeletedIDs.add(serverId);
			mChangeCount++;
		}
		catch (Exception ex)
		{
			CallLogger.Log("Unable to delete synchronized item " + serverId, ex);
		}
	}

	/**
	 * An item the client added now has its server ID.
	 */
	private void assignServerId(String clientId, String serverId)
	{
		if (clientId == null || serverId == null)
			return;
		SQLiteDatabase db = db();
		String error = "";
		String cls = itemClass();
		try
		{
			// There is no branch for mail, so a mail Add response changes nothing here.
			if (cls.equals(Folder.AS_TYPE_CALENDAR))
			{
				// Until now the local item is stored under its client ID, so the lookup uses that.
				Event e = Event.getEventForID(db, clientId);
				if (e != null)
				{
					e.EventID = serverId;
					e.Direction = 1;
					e.Status = 1;
					e.Operation = 0;
					e.save(db, error);
					// Occurrences still pointing at the client ID are moved to the server ID.
					db.execSQL("UPDATE " + e.getTableName() + " SET RecurrenceParent=? WHERE RecurrenceParent=?",
							new Object[] { serverId, clientId });
				}
			}
			else if (cls.equals(Folder.AS_TYPE_CONTACTS))
			{
				Contact c = Contact.getContactForID(db, clientId);
				if (c != null)
				{
					c.ContactID = serverId;
					c.Direction = 1;
					c.Status = 1;
					c.Operation = 0;
					c.save(db, error);
				}
			}
			else if (cls.equals(Folder.AS_TYPE_TASKS))
			{
				Task t = Task.getTaskForTaskID(db, clientId);
				if (t != null)
				{
					t.TaskID = serverId;
					t.Direction = 1;
					t.Status = 1;
					t.Operation = 0;
					t.save(db, error);
				}
			}
			else if (cls.equals(Folder.AS_TYPE_NOTES))
			{
				Note n = Note.getNoteForNoteID(db, clientId);
				if (n != null)
				{
					n.NoteID = serverId;
					n.Direction = 1;
					n.Status = 1;
					n.Operation = 0;
					n.save(db, error);
				}
			}
		}
		catch (Exception ex)
		{
			CallLogger.Log("Unable to record server id " + serverId, ex);
		}
	}
}
