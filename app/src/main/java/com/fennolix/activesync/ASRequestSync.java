package com.fennolix.activesync;

import android.database.sqlite.SQLiteDatabase;

import com.fennolix.activesync.codepages.CodePages;
import com.fennolix.data.appobjects.CategoryInfo;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.Note;
import com.fennolix.data.appobjects.Task;
import com.fennolix.data.dataobjects.ND_EventExceptionData;
import com.fennolix.libraries.data.DBBase;
import com.fennolix.nitroid.helpers.Addressee;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.CategoryManager;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.wbxml.WBXMLSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Sync request in the 2.5 form: one Collection per folder with its sync key, options, and the
 * local changes of that folder as Add / Change / Delete commands. Later protocols override the
 * request writer and the body hooks (AirSyncBase bodies, attendee status, notes).
 */
public class ASRequestSync extends ActiveSyncRequestBase
{
	/**
	 * FilterType for mail and calendar folders (MS-ASCMD: 0 all, 1 one day ... 5 one month).
	 */
	public static int EmailHistorySetting = 3;
	public static int CalendarHistorySetting = 4;

	protected ArrayList<Folder> mFolderList = null;
	public BaseServiceProvider mServiceProvider = null;
	protected ArrayList<DBBase> mChangeQueue = null;
	protected boolean bForceTextMode = false;

	public ASRequestSync(String BaseURL, ArrayList<Folder> FolderList, BaseServiceProvider bsp,
			ArrayList<DBBase> changeQueue, String User, String Domain, boolean bTextMode)
	{
		super((byte) 0, BaseURL, User, Domain);
		mFolderList = FolderList;
		mServiceProvider = bsp;
		mChangeQueue = changeQueue;
		bForceTextMode = bTextMode;
	}

	@Override
	public byte[] getRequestBody()
	{
		byte[] res = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		WBXMLSerializer ser = new WBXMLSerializer();
		try
		{
			ser.setOutput(bos, "UTF-8");
			writeRequest(ser);
			bos.flush();
			res = bos.toByteArray();
			bos.close();
		}
		catch (Exception e)
		{
			CallLogger.Log("Exception forming sync request", e);
		}
		return res;
	}

	protected void writeRequest(WBXMLSerializer ser) throws IllegalArgumentException, IllegalStateException,
			IOException
	{
		ser.startDocument(null, false);
		ser.setCodePage((byte) 0x00);
		ser.startTag(CodePages.AirSync.Sync.ordinal(), true);
		ser.startTag(CodePages.AirSync.Collections.ordinal(), true);
		for (int i = 0; i < mFolderList.size(); i++)
		{
			Folder fldr = mFolderList.get(i);
			// The item writers switch pages, so each Collection starts by returning to AirSync.
			ser.setCodePageIfChanged((byte) 0x00);
			ser.startTag(CodePages.AirSync.Collection.ordinal(), true);
			// Notes folders are sent without a Class element.
			if (!fldr.isNotesFolder())
			{
				ser.startTag(CodePages.AirSync.Class.ordinal(), true);
				ser.text(fldr.getASFolderTypeString());
				ser.endTag();
			}
			ser.startTag(CodePages.AirSync.SyncKey.ordinal(), true);
			// No key yet is sent as "0".
			ser.text(fldr.ASSyncKey != null ? fldr.ASSyncKey : "0");
			ser.endTag();
			ser.startTag(CodePages.AirSync.CollectionId.ordinal(), true);
			ser.text(fldr.ASFolderID);
			ser.endTag();
			// A folder with no key or key "0" only asks for a key: GetChanges, options and
			// commands are written only once it has a real one.
			if (fldr.ASSyncKey != null && !fldr.ASSyncKey.equals("0"))
			{
				ser.startTag(CodePages.AirSync.DeletesAsMoves.ordinal(), false);
				ser.startTag(CodePages.AirSync.GetChanges.ordinal(), false);
				// 100 for every non-mail folder; mail uses the provider's size.
				int nWindowSize = 100;
				if (fldr.getASFolderTypeString().equalsIgnoreCase("Email"))
					nWindowSize = mServiceProvider.getOptimalEmailWindowSize();
				ser.startTag(CodePages.AirSync.WindowSize.ordinal(), true);
				ser.text("" + nWindowSize);
				ser.endTag();
				ser.startTag(CodePages.AirSync.Options.ordinal(), true);
				if (fldr.getASFolderTypeString().equalsIgnoreCase("Email"))
				{
					ser.startTag(CodePages.AirSync.FilterType.ordinal(), true);
					// Drafts always sync in full (0); other mail folders use the history setting.
					ser.text(fldr.isDefaultDrafts() ? "0" : "" + EmailHistorySetting);
					ser.endTag();
					ser.startTag(CodePages.AirSync.Truncation.ordinal(), true);
					ser.text("" + getTrucationSizeCode());
					ser.endTag();
				}
				else if (fldr.getASFolderTypeString().equalsIgnoreCase("Calendar"))
				{
					ser.startTag(CodePages.AirSync.FilterType.ordinal(), true);
					ser.text("" + CalendarHistorySetting);
					ser.endTag();
					ser.startTag(CodePages.AirSync.Truncation.ordinal(), true);
					// 9 is "no truncation" in the 2.5 codes.
					ser.text("9");
					ser.endTag();
				}
				else
				{
					ser.startTag(CodePages.AirSync.Truncation.ordinal(), true);
					ser.text("9");
					ser.endTag();
				}
				ser.endTag();

				// A folder with queued changes sends them; otherwise the fetch hook runs, which
				// writes nothing here.
				if (folderHasChanges(fldr, mChangeQueue))
				{
					ser.startTag(CodePages.AirSync.Commands.ordinal(), true);
					// Order is adds, then deletes, then updates.
					insertAdds(ser, fldr);
					insertDeletes(ser, fldr);
					insertUpdates(ser, fldr);
					ser.setCodePageIfChanged((byte) 0x00);
					ser.endTag();
				}
				else
				{
					writeFetchRequest(ser);
				}
			}
			// Ends the Collection on page 0 whatever page the writers left.
			ser.setCodePageIfChanged((byte) 0x00);
			ser.endTag();
		}
		ser.endTag();
		ser.endTag();
		ser.endDocument();
	}

	/**
	 * Fetch commands for this folder; the single-message fetch requests write them.
	 */
	protected void writeFetchRequest(WBXMLSerializer ser) throws IOException
	{
	}

	/**
	 * Truncation code (MS-ASCMD 2.5: 0..9, 9 = none) or, from 12.0 on, a byte count.
	 */
	protected int getTrucationSizeCode()
	{
		return mServiceProvider.getTrucationSizeCode();
	}

	protected void writeNoteSyncOptionsIf140(WBXMLSerializer ser, Folder fldr) throws IOException
	{
	}

	protected void writeOutboxSyncOptionsIf140(WBXMLSerializer ser, Folder fldr) throws IOException
	{
	}

	// ------------------------------------------------------------------ the change queue

	static String folderOf(DBBase item)
	{
		// Folder of a queued item, or null for any other type. A change matches a folder by either
		// its local FolderID or its ASFolderID.
		if (item instanceof Event)
			return ((Event) item).FolderID;
		if (item instanceof Contact)
			return ((Contact) item).FolderID;
		if (item instanceof Task)
			return ((Task) item).FolderID;
		if (item instanceof Note)
			return ((Note) item).FolderID;
		if (item instanceof MailMessage)
			return ((MailMessage) item).FolderID;
		return null;
	}

	/**
	 * The queue operation of an item: 1 add, 2 change, 3 delete (0 for anything else).
	 */
	static int operationOf(DBBase item)
	{
		if (item instanceof Event)
			return ((Event) item).Operation;
		if (item instanceof Contact)
			return ((Contact) item).Operation;
		if (item instanceof Task)
			return ((Task) item).Operation;
		if (item instanceof Note)
			return ((Note) item).Operation;
		// Mail is never queued as an add: it is always a change or a delete.
		if (item instanceof MailMessage)
			return ((MailMessage) item).IsDeleted ? 3 : 2;
		return 0;
	}

	/**
	 * Whether the queue holds a change for a folder.
	 */
	protected boolean folderHasChanges(Folder fldr, ArrayList<DBBase> queue)
	{
		if (queue == null)
			return false;
		for (DBBase item : queue)
		{
			String fid = folderOf(item);
			if (fid != null && (fid.equals(fldr.FolderID) || fid.equals(fldr.ASFolderID)))
				return true;
		}
		return false;
	}

	/**
	 * Queued items of one folder and one operation, in queue order; an empty list when there is no
	 * queue.
	 */
	private ArrayList<DBBase> itemsFor(Folder fldr, int operation)
	{
		ArrayList<DBBase> l = new ArrayList<DBBase>();
		if (mChangeQueue == null)
			return l;
		for (DBBase item : mChangeQueue)
		{
			String fid = folderOf(item);
			if (fid != null && (fid.equals(fldr.FolderID) || fid.equals(fldr.ASFolderID))
					&& operationOf(item) == operation)
				l.add(item);
		}
		return l;
	}

	protected void insertAdds(WBXMLSerializer ser, Folder fldr) throws IOException
	{
		for (DBBase item : itemsFor(fldr, 1))
		{
			if (item instanceof Note)
			{
				processNoteChange(ser, (Note) item);
				continue;
			}
			// The local ID goes as ClientId. A mail message would have none, but it never reaches
			// here, because operationOf never gives 1 for mail.
			String clientId = (item instanceof Event) ? ((Event) item).EventID
					: (item instanceof Contact) ? ((Contact) item).ContactID
							: (item instanceof Task) ? ((Task) item).TaskID : null;
			if (clientId == null)
				continue;
			ser.setCodePageIfChanged((byte) 0x00);
			ser.startTag(CodePages.AirSync.Add.ordinal(), true);
			ser.startTag(CodePages.AirSync.ClientId.ordinal(), true);
			ser.text(clientId);
			ser.endTag();
			ser.startTag(CodePages.AirSync.ApplicationData.ordinal(), true);
			writeItem(ser, item, null);
			ser.setCodePageIfChanged((byte) 0x00);
			ser.endTag();
			ser.endTag();
		}
	}

	protected void insertDeletes(WBXMLSerializer ser, Folder fldr) throws IOException
	{
		for (DBBase item : itemsFor(fldr, 3))
		{
			if (item instanceof Note)
			{
				processNoteChange(ser, (Note) item);
				continue;
			}
			// Only the five types folderOf knows can match a folder, so the last branch is a
			// MailMessage. Items with no server ID were never synced and are skipped.
			String serverId = (item instanceof Event) ? ((Event) item).OriginalEventID
					: (item instanceof Contact) ? ((Contact) item).OriginalContactID
							: (item instanceof Task) ? ((Task) item).OriginalTaskID
									: ((MailMessage) item).MessageID;
			if (serverId == null)
				continue;
			ser.setCodePageIfChanged((byte) 0x00);
			ser.startTag(CodePages.AirSync.Delete.ordinal(), true);
			ser.startTag(CodePages.AirSync.ServerId.ordinal(), true);
			ser.text(serverId);
			ser.endTag();
			ser.endTag();
		}
	}

	protected void insertUpdates(WBXMLSerializer ser, Folder fldr) throws IOException
	{
		for (DBBase item : itemsFor(fldr, 2))
		{
			if (item instanceof Note)
			{
				processNoteChange(ser, (Note) item);
				continue;
			}
			String serverId;
			// Stays null, so writeTextTag sends every non-empty field and writes nothing for
			// emptied ones.
			DBBase org = null;
			if (item instanceof MailMessage)
				serverId = ((MailMessage) item).MessageID;
			else if (item instanceof Event)
				serverId = ((Event) item).OriginalEventID;
			else if (item instanceof Contact)
				serverId = ((Contact) item).OriginalContactID;
			else
				serverId = ((Task) item).OriginalTaskID;
			if (serverId == null)
				continue;
			ser.setCodePageIfChanged((byte) 0x00);
			ser.startTag(CodePages.AirSync.Change.ordinal(), true);
			ser.startTag(CodePages.AirSync.ServerId.ordinal(), true);
			ser.text(serverId);
			ser.endTag();
			ser.startTag(CodePages.AirSync.ApplicationData.ordinal(), true);
			if (item instanceof MailMessage)
				writeMailChange(ser, (MailMessage) item);
			else
				writeItem(ser, item, org);
			ser.setCodePageIfChanged((byte) 0x00);
			ser.endTag();
			ser.endTag();
		}
	}

	/**
	 * Read state and flag of a message; from 14.0 on its categories too (an empty element clears
	 * them).
	 */
	protected void writeMailChange(WBXMLSerializer ser, MailMessage msg) throws IOException
	{
		ser.setCodePageIfChanged((byte) CodePages.Email.code);
		ser.startTag(CodePages.Email.Read.ordinal(), true);
		ser.text(msg.IsSeen ? "1" : "0");
		ser.endTag();
		// 2.5 sends only Read; Flag needs a later protocol.
		if (mProtocolVersion != 25)
		{
			// An empty Flag clears the flag.
			if (msg.FlagStatus == 0)
				ser.startTag(CodePages.Email.Flag.ordinal(), false);
			else
			{
				ser.startTag(CodePages.Email.Flag.ordinal(), true);
				ser.startTag(CodePages.Email.FlagStatus.ordinal(), true);
				ser.text("" + msg.FlagStatus);
				ser.endTag();
				if (msg.FlagStatus == 2)
				{
					ser.startTag(CodePages.Email.FlagType.ordinal(), true);
					// A flagged message (status 2) always carries a FlagType, "Follow up" when
					// none is set.
					ser.text(StoopidHelpers.isNullOrEmpty(msg.FlagType) ? "Follow up" : msg.FlagType);
					ser.endTag();
				}
				ser.endTag();
			}
		}
		if (mProtocolVersion == (byte) 140 || mProtocolVersion == (byte) 141)
		{
			ser.setCodePageIfChanged((byte) CodePages.Email.code);
			// ",," and similar hold no IDs and are treated as empty, so an empty Categories
			// element clears them. If no ID resolves to a named category, nothing is written and
			// the server keeps its categories.
			if (StoopidHelpers.isNullOrEmpty(msg.CatIDs) || msg.CatIDs.replace(",", "").trim().length() == 0)
				ser.startTag(CodePages.Email.Categories.ordinal(), false);
			else
				writeCategories(msg.CatIDs, CodePages.Email.Categories.ordinal(), CodePages.Email.Category.ordinal(), ser);
		}
	}

	/**
	 * Only Event, Contact and Task write anything; other types leave ApplicationData empty.
	 */
	protected void writeItem(WBXMLSerializer ser, DBBase item, DBBase org) throws IOException
	{
		if (item instanceof Event)
			writeEvent(ser, (Event) item, (Event) org);
		else if (item instanceof Contact)
			writeContact(ser, (Contact) item, (Contact) org);
		else if (item instanceof Task)
			writeTask(ser, (Task) item, (Task) org);
	}

	/**
	 * Notes sync from protocol 14.0 on; the 14.0 request writes them.
	 */
	protected void processNoteChange(WBXMLSerializer ser, Note nt)
	{
	}

	// ------------------------------------------------------------------ field writers

	static String asDate(Date d)
	{
		// Null in, null out; writeTextTag then writes nothing for it.
		if (d == null)
			return null;
		// Compact UTC form. A new formatter on each call, since a SimpleDateFormat holds state
		// between calls.
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(d);
	}

	/**
	 * UTC with milliseconds; null in, null out.
	 */
	public static String asIsoDate(Date d)
	{
		if (d == null)
			return null;
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(d);
	}

	/**
	 * Writes a text element when the value is set and differs from the original; an emptied value
	 * is written as an empty element.
	 */
	protected void writeTextTag(String val, String orgVal, int token, WBXMLSerializer ser) throws IOException
	{
		// Empty or null with a non-empty original writes an empty element, which clears the field.
		// Without an original, nothing is written.
		if (val == null || val.length() == 0)
		{
			if (orgVal != null && orgVal.length() > 0)
				ser.startTag(token, false);
			return;
		}
		// Unchanged from the original: left out.
		if (orgVal != null && orgVal.equals(val))
			return;
		ser.startTag(token, true);
		ser.text(val);
		ser.endTag();
	}

	/**
	 * Category names of the item's category IDs (",3,,7,"), as a Categories element.
	 */
	protected void writeCategories(String catIDs, int catsToken, int catToken, WBXMLSerializer ser)
			throws IOException
	{
		ArrayList<String> names = new ArrayList<String>();
		if (!StoopidHelpers.isNullOrEmpty(catIDs))
		{
			for (String id : catIDs.split(","))
			{
				try
				{
					// Empty parts, non-numeric parts and unknown IDs are skipped, so ",3,,7,"
					// looks up only 3 and 7.
					if (id.trim().length() == 0)
						continue;
					CategoryInfo cat = CategoryManager.getCategory(Integer.parseInt(id.trim()));
					if (cat != null && !StoopidHelpers.isNullOrEmpty(cat.CatName))
						names.add(cat.CatName);
				}
				catch (NumberFormatException ex)
				{
				}
			}
		}
		// No empty Categories element is ever written from here.
		if (names.isEmpty())
			return;
		ser.startTag(catsToken, true);
		for (String n : names)
		{
			ser.startTag(catToken, true);
			ser.text(n);
			ser.endTag();
		}
		ser.endTag();
	}

	/**
	 * The device's time zone in the MS-ASDTYPE TimeZone structure, base64.
	 */
	static String timeZoneBlob()
	{
		TimeZone tz = TimeZone.getDefault();
		// Fixed 172-byte layout. Only the bias is filled; the names and transition rules stay
		// zero.
		byte[] b = new byte[172];
		// Minutes added to local time to get UTC, from the raw offset without daylight time. For
		// example, UTC+1 gives -60 and UTC-5 gives 300.
		int bias = -tz.getRawOffset() / 60000;
		putInt(b, 0, bias);
		// no daylight rules are sent: standard and daylight bias stay 0
		return android.util.Base64.encodeToString(b, android.util.Base64.NO_WRAP);
	}

	/**
	 * Little-endian 32-bit. For example, 300 gives 2C 01 00 00, and -60 gives C4 FF FF FF.
	 */
	static void putInt(byte[] b, int off, int v)
	{
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
		b[off + 2] = (byte) (v >> 16);
		b[off + 3] = (byte) (v >> 24);
	}

	protected void writeEvent(WBXMLSerializer ser, Event evt, Event org) throws IOException
	{
		ser.setCodePageIfChanged((byte) CodePages.Calendar.code);
		writeTextTag(timeZoneBlob(), null, CodePages.Calendar.TimeZone.ordinal(), ser);
		writeTextTag(evt.IsAllDay ? "1" : "0", null, CodePages.Calendar.AllDayEvent.ordinal(), ser);
		addBody(evt, org, ser);
		// addBody may switch pages, so the Calendar page is set again.
		ser.setCodePageIfChanged((byte) CodePages.Calendar.code);
		writeTextTag("" + evt.FBStatus, null, CodePages.Calendar.BusyStatus.ordinal(), ser);
		writeCategories(evt.CatIDs, CodePages.Calendar.Categories.ordinal(), CodePages.Calendar.Category.ordinal(), ser);
		// DtStamp is the time of this request, not a stored value.
		writeTextTag(asDate(new Date()), null, CodePages.Calendar.DtStamp.ordinal(), ser);
		writeTextTag(asDate(evt.EndDateTime), null, CodePages.Calendar.EndTime.ordinal(), ser);
		writeTextTag(evt.Location, org != null ? org.Location : null, CodePages.Calendar.Location.ordinal(), ser);
		// Attendees are gathered before MeetingStatus, which is derived from them: "1" when at
		// least one attendee has an address.
		ArrayList<ASAttendee> attendees = new ArrayList<ASAttendee>();
		addAttendees(attendees, evt.Attendees, 1);
		addAttendees(attendees, evt.Optionals, 2);
		addAttendees(attendees, evt.Resources, 3);
		writeTextTag(attendees.isEmpty() ? "0" : "1", null, CodePages.Calendar.MeetingStatus.ordinal(), ser);
		// Recurrence is written only on a series master (no RecurrenceParent) with a known type.
		if (evt.IsRecurrence && evt.RecType >= 0 && evt.RecurrenceParent == null)
		{
			ser.startTag(CodePages.Calendar.Recurrence.ordinal(), true);
			writeTextTag("" + evt.RecType, null, CodePages.Calendar.Recurrence_Type.ordinal(), ser);
			writeTextTag(asDate(evt.RecUntil), null, CodePages.Calendar.Recurrence_Until.ordinal(), ser);
			if (evt.RecOccurrences > 0)
				writeTextTag("" + evt.RecOccurrences, null, CodePages.Calendar.Recurrence_Occurrences.ordinal(), ser);
			// The interval is at least 1; the optional parts go only when positive.
			writeTextTag("" + Math.max(1, evt.RecInterval), null, CodePages.Calendar.Recurrence_Interval.ordinal(), ser);
			if (evt.RecDayOfWeek > 0)
				writeTextTag("" + evt.RecDayOfWeek, null, CodePages.Calendar.Recurrence_DayOfWeek.ordinal(), ser);
			if (evt.RecDayOfMonth > 0)
				writeTextTag("" + evt.RecDayOfMonth, null, CodePages.Calendar.Recurrence_DayOfMonth.ordinal(), ser);
			if (evt.RecWeekOfMonth > 0)
				writeTextTag("" + evt.RecWeekOfMonth, null, CodePages.Calendar.Recurrence_WeekOfMonth.ordinal(), ser);
			if (evt.RecMonthOfYear > 0)
				writeTextTag("" + evt.RecMonthOfYear, null, CodePages.Calendar.Recurrence_MonthOfYear.ordinal(), ser);
			ser.endTag();
			// Exceptions are looked up by the server ID when known, else by the local EventID.
			writeExceptions(ser, evt.OriginalEventID != null ? evt.OriginalEventID : evt.EventID);
		}
		// Only reminder type 1 with a positive number of minutes is sent.
		if (evt.ReminderType == 1 && evt.ReminderMinutes > 0)
			writeTextTag("" + evt.ReminderMinutes, null, CodePages.Calendar.Reminder.ordinal(), ser);
		writeTextTag("" + evt.Privacy, null, CodePages.Calendar.Sensitivity.ordinal(), ser);
		writeTextTag(evt.Subject, org != null ? org.Subject : null, CodePages.Calendar.Subject.ordinal(), ser);
		writeTextTag(asDate(evt.StartDateTime), null, CodePages.Calendar.StartTime.ordinal(), ser);
		writeTextTag(evt.UID, null, CodePages.Calendar.UID.ordinal(), ser);
		if (!attendees.isEmpty())
		{
			ser.startTag(CodePages.Calendar.Attendees.ordinal(), true);
			for (ASAttendee a : attendees)
				serializeAttendee(ser, a);
			ser.endTag();
		}
	}

	/**
	 * The occurrences of the series deleted here (its ND_EventException rows), as deleted
	 * exceptions.
	 */
	protected void writeExceptions(WBXMLSerializer ser, String seriesID) throws IOException
	{
		SQLiteDatabase db = mServiceProvider.getDatabase();
		ND_EventExceptionData proto = new ND_EventExceptionData();
		// Only deleted occurrences, ordered by start time; no database or no series ID means no
		// Exceptions element.
		ArrayList<DBBase> rows = (db == null || seriesID == null) ? null : proto.loadWhere(db, false,
				proto.getColumnNames(), "ParentEventID=? AND IsDeleted=1", new String[] { seriesID }, null, null,
				"ExceptionStartTime", null, "");
		if (rows == null || rows.isEmpty())
			return;
		ser.startTag(CodePages.Calendar.Exceptions.ordinal(), true);
		for (DBBase r : rows)
		{
			ser.startTag(CodePages.Calendar.Exception.ordinal(), true);
			writeTextTag("1", null, CodePages.Calendar.Exception_Deleted.ordinal(), ser);
			writeTextTag(asDate(((ND_EventExceptionData) r).ExceptionStartTime), null,
					CodePages.Calendar.Exception_StartTime.ordinal(), ser);
			ser.endTag();
		}
		ser.endTag();
	}

	/**
	 * Type 1 for required, 2 for optional, 3 for resources. Entries without an email address are
	 * dropped.
	 */
	static void addAttendees(ArrayList<ASAttendee> list, String addresses, int type)
	{
		if (StoopidHelpers.isNullOrEmpty(addresses))
			return;
		for (Addressee ad : Addressee.ParseAddresses(addresses))
		{
			if (StoopidHelpers.isNullOrEmpty(ad.Email))
				continue;
			ASAttendee a = new ASAttendee();
			a.Email = ad.Email;
			a.Name = ad.Name;
			a.Type = type;
			list.add(a);
		}
	}

	/**
	 * 2.5 attendees carry only address and name.
	 */
	protected void serializeAttendee(WBXMLSerializer ser, ASAttendee attendee) throws IOException
	{
		ser.startTag(CodePages.Calendar.Attendee.ordinal(), true);
		writeTextTag(attendee.Email, null, CodePages.Calendar.Attendee_Email.ordinal(), ser);
		// When there is no display name, the address stands in for it.
		writeTextTag(StoopidHelpers.isNullOrEmpty(attendee.Name) ? attendee.Email : attendee.Name, null,
				CodePages.Calendar.Attendee_Name.ordinal(), ser);
		ser.endTag();
	}

	protected void addBody(Event evt, Event org, WBXMLSerializer ser) throws IOException
	{
		writeTextTag(evt.Body, org != null ? org.Body : null, CodePages.Calendar.Body.ordinal(), ser);
	}

	protected void writeContact(WBXMLSerializer ser, Contact cnt, Contact org) throws IOException
	{
		ser.setCodePageIfChanged((byte) CodePages.Contacts.code);
		writeTextTag(cnt.AssistantName, null, CodePages.Contacts.AssistantName.ordinal(), ser);
		writeTextTag(cnt.AssistPhone, null, CodePages.Contacts.AssistantPhoneNumber.ordinal(), ser);
		writeTextTag(asIsoDate(cnt.Birthday), null, CodePages.Contacts.Birthday.ordinal(), ser);
		writeTextTag(asIsoDate(cnt.WeddingAnniversary), null, CodePages.Contacts.Anniversary.ordinal(), ser);
		writeContactNote(cnt, org, ser);
		// writeContactNote may switch pages, so the Contacts page is set again.
		ser.setCodePageIfChanged((byte) CodePages.Contacts.code);
		writeAddress(ser, cnt.WAddress, CodePages.Contacts.BusinessStreet.ordinal(),
				CodePages.Contacts.BusinessCity.ordinal(), CodePages.Contacts.BusinessState.ordinal(),
				CodePages.Contacts.BusinessPostalCode.ordinal(), CodePages.Contacts.BusinessCountry.ordinal());
		writeTextTag(cnt.WFax, null, CodePages.Contacts.BusinessFaxNumber.ordinal(), ser);
		writeTextTag(cnt.WPhone, null, CodePages.Contacts.BusinessPhoneNumber.ordinal(), ser);
		writeTextTag(cnt.WPhone2, null, CodePages.Contacts.Business2PhoneNumber.ordinal(), ser);
		writeTextTag(cnt.CarPhone, null, CodePages.Contacts.CarPhoneNumber.ordinal(), ser);
		writeCategories(cnt.CatIDs, CodePages.Contacts.Categories.ordinal(), CodePages.Contacts.Category.ordinal(), ser);
		writeTextTag(cnt.Organization, null, CodePages.Contacts.CompanyName.ordinal(), ser);
		writeTextTag(cnt.Department, null, CodePages.Contacts.Department.ordinal(), ser);
		writeTextTag(cnt.Email1, null, CodePages.Contacts.Email1Address.ordinal(), ser);
		writeTextTag(cnt.Email2, null, CodePages.Contacts.Email2Address.ordinal(), ser);
		writeTextTag(cnt.Email3, null, CodePages.Contacts.Email3Address.ordinal(), ser);
		writeTextTag(cnt.FileAs, null, CodePages.Contacts.FileAs.ordinal(), ser);
		writeTextTag(cnt.FirstName, null, CodePages.Contacts.FirstName.ordinal(), ser);
		writeAddress(ser, cnt.HAddress, CodePages.Contacts.HomeStreet.ordinal(), CodePages.Contacts.HomeCity.ordinal(),
				CodePages.Contacts.HomeState.ordinal(), CodePages.Contacts.HomePostalCode.ordinal(),
				CodePages.Contacts.HomeCountry.ordinal());
		writeTextTag(cnt.HFax, null, CodePages.Contacts.HomeFaxNumber.ordinal(), ser);
		writeTextTag(cnt.HPhone, null, CodePages.Contacts.HomePhoneNumber.ordinal(), ser);
		writeTextTag(cnt.HPhone2, null, CodePages.Contacts.Home2PhoneNumber.ordinal(), ser);
		// The contact's Title is its job title; its Prefix goes as the protocol's Title.
		writeTextTag(cnt.Title, null, CodePages.Contacts.JobTitle.ordinal(), ser);
		writeTextTag(cnt.LastName, null, CodePages.Contacts.LastName.ordinal(), ser);
		writeTextTag(cnt.MI, null, CodePages.Contacts.MiddleName.ordinal(), ser);
		writeTextTag(cnt.MPhone, null, CodePages.Contacts.MobilePhoneNumber.ordinal(), ser);
		writeTextTag(cnt.OfficeLocation, null, CodePages.Contacts.OfficeLocation.ordinal(), ser);
		writeAddress(ser, cnt.OAddress, CodePages.Contacts.OtherStreet.ordinal(),
				CodePages.Contacts.OtherCity.ordinal(), CodePages.Contacts.OtherState.ordinal(),
				CodePages.Contacts.OtherPostalCode.ordinal(), CodePages.Contacts.OtherCountry.ordinal());
		writeTextTag(cnt.Pager, null, CodePages.Contacts.PagerNumber.ordinal(), ser);
		writeTextTag(cnt.RadioPhone, null, CodePages.Contacts.RadioPhoneNumber.ordinal(), ser);
		writeTextTag(cnt.SpouseName, null, CodePages.Contacts.Spouse.ordinal(), ser);
		writeTextTag(cnt.Suffix, null, CodePages.Contacts.Suffix.ordinal(), ser);
		writeTextTag(cnt.Prefix, null, CodePages.Contacts.Title.ordinal(), ser);
		writeTextTag(cnt.WebPage, null, CodePages.Contacts.WebPage.ordinal(), ser);
		// Contacts2 fields are not sent in 2.5.
		if (mProtocolVersion != 25)
		{
			ser.setCodePageIfChanged((byte) CodePages.Contacts2.code);
			writeTextTag(cnt.CustomerID, null, CodePages.Contacts2.CustomerId.ordinal(), ser);
			writeTextTag(cnt.GovtID, null, CodePages.Contacts2.GovernmentId.ordinal(), ser);
			writeTextTag(cnt.IM1, null, CodePages.Contacts2.IMAddress.ordinal(), ser);
			writeTextTag(cnt.IM2, null, CodePages.Contacts2.IMAddress2.ordinal(), ser);
			writeTextTag(cnt.IM3, null, CodePages.Contacts2.IMAddress3.ordinal(), ser);
			writeTextTag(cnt.ManagerName, null, CodePages.Contacts2.ManagerName.ordinal(), ser);
			writeTextTag(cnt.CompanyMainPhone, null, CodePages.Contacts2.CompanyMainPhone.ordinal(), ser);
			writeTextTag(cnt.AccountName, null, CodePages.Contacts2.AccountName.ordinal(), ser);
			writeTextTag(cnt.NickName, null, CodePages.Contacts2.NickName.ordinal(), ser);
			writeTextTag(cnt.MMS, null, CodePages.Contacts2.MMS.ordinal(), ser);
		}
	}

	/**
	 * An address kept as lines "street\ncity\nstate\npostal code\ncountry".
	 */
	private void writeAddress(WBXMLSerializer ser, String address, int street, int city, int state, int zip,
			int country) throws IOException
	{
		if (StoopidHelpers.isNullOrEmpty(address))
			return;
		// The -1 limit keeps empty trailing lines, so positions stay aligned. For example,
		// "a\nb\n\nd" gives street a, city b, no state, postal code d and no country.
		String[] p = address.split("\n", -1);
		int[] tokens = { street, city, state, zip, country };
		for (int i = 0; i < tokens.length && i < p.length; i++)
			writeTextTag(p[i].trim(), null, tokens[i], ser);
	}

	protected void writeContactNote(Contact cnt, Contact org, WBXMLSerializer ser)
	{
		// A failure writing the note is dropped, and the rest of the contact is still written.
		try
		{
			writeTextTag(cnt.Note, org != null ? org.Note : null, CodePages.Contacts.Body.ordinal(), ser);
		}
		catch (IOException ex)
		{
		}
	}

	protected void writeTask(WBXMLSerializer ser, Task tsk, Task org) throws IOException
	{
		ser.setCodePageIfChanged((byte) CodePages.Tasks.code);
		addBody(tsk, org, ser);
		// addBody may switch pages, so the Tasks page is set again.
		ser.setCodePageIfChanged((byte) CodePages.Tasks.code);
		writeCategories(tsk.CatIDs, CodePages.Tasks.Categories.ordinal(), CodePages.Tasks.Category.ordinal(), ser);
		writeTextTag(tsk.IsComplete ? "1" : "0", null, CodePages.Tasks.Complete.ordinal(), ser);
		// A completed task with no completion date is sent as completed now.
		if (tsk.IsComplete)
			writeTextTag(asIsoDate(tsk.CompletedDate != null ? tsk.CompletedDate : new Date()), null,
					CodePages.Tasks.DateCompleted.ordinal(), ser);
		if (tsk.DueDate != null)
		{
			writeTextTag(asIsoDate(tsk.DueDate), null, CodePages.Tasks.DueDate.ordinal(), ser);
			// Both due-date elements carry the same UTC value; the start dates below do the same.
			writeTextTag(asIsoDate(tsk.DueDate), null, CodePages.Tasks.UtcDueDate.ordinal(), ser);
		}
		writeTextTag("" + tsk.Importance, null, CodePages.Tasks.Importance.ordinal(), ser);
		writeTextTag(tsk.ReminderAt != null ? "1" : "0", null, CodePages.Tasks.ReminderSet.ordinal(), ser);
		if (tsk.ReminderAt != null)
			writeTextTag(asIsoDate(tsk.ReminderAt), null, CodePages.Tasks.ReminderTime.ordinal(), ser);
		writeTextTag("" + tsk.Sensitivity, null, CodePages.Tasks.Sensitivity.ordinal(), ser);
		if (tsk.StartDate != null)
		{
			writeTextTag(asIsoDate(tsk.StartDate), null, CodePages.Tasks.StartDate.ordinal(), ser);
			writeTextTag(asIsoDate(tsk.StartDate), null, CodePages.Tasks.UtcStartDate.ordinal(), ser);
		}
		writeTextTag(tsk.Subject, org != null ? org.Subject : null, CodePages.Tasks.Subject.ordinal(), ser);
	}

	protected void addBody(Task tsk, Task org, WBXMLSerializer ser) throws IOException
	{
		writeTextTag(tsk.Body, org != null ? org.Body : null, CodePages.Tasks.Body.ordinal(), ser);
	}
}
