/*
 * Maps one row of the ND_Event SQLite table to public fields and back, on top of the DBBase base
 * class. The constructor gives DBBase the table name and column list, and getCreationScript builds
 * the matching CREATE TABLE statement. loadFromRow copies a Cursor row into the fields, and
 * saveRowContentMap turns the fields into a ContentValues map for insert or update.
 * getPrimaryKeyValues and getProjectionMap give DBBase the key and an identity column projection.
 * Dates are stored as epoch milliseconds in INTEGER columns and booleans as INTEGER 0/1, so the
 * FLD_ names must agree across the column list, the script, both copy methods and the projection
 * map.
 */
package com.fennolix.data.dataobjects;

import android.content.ContentValues;
import android.database.Cursor;

import com.fennolix.libraries.data.DBBase;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Each column is a public field, so a field the caller never sets keeps its Java default (null, 0
 * or false) and saveRowContentMap writes that default. Serializable lets a whole event be passed
 * as one object, Date fields included, since java.util.Date is itself serializable.
 */
public class ND_EventData extends DBBase implements Serializable {
	
	/**
	 * Kept fixed so adding or removing fields stays a compatible change under Java serialization
	 * instead of raising InvalidClassException on older serialized forms.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Sets the inherited tableName and columnNames, which DBBase works from; every instance,
	 * including those made by newInstance, gets these values through this constructor.
	 */
	public ND_EventData()
	{
		tableName = "ND_Event";
		// Same order as the CREATE TABLE script. A new column has to be added here, in
		// getCreationScript, in loadFromRow, in saveRowContentMap and in getProjectionMap, or it
		// will be missing from one of those paths.
		columnNames = new String[] {
				FLD__ID,
				FLD_EVENTID,
				FLD_EVENTCHANGEKEY,
				FLD_ACCOUNTID,
				FLD_CATIDS,
				FLD_PRIMARYCATEGORY,
				FLD_FOLDERID,
				FLD_SUBJECT,
				FLD_BODY,
				FLD_BODYABSTRACT,
				FLD_ATTENDEES,
				FLD_OPTIONALS,
				FLD_ORGANIZERS,
				FLD_RESOURCES,
				FLD_LOCATION,
				FLD_STARTDATETIME,
				FLD_ENDDATETIME,
				FLD_ISUTC,
				FLD_SAVEDBIAS,
				FLD_MEETINGTIMEZONENAME,
				FLD_DURATIONMINS,
				FLD_REMINDERMINUTES,
				FLD_REMINDERTYPE,
				FLD_REMINDERAT,
				FLD_REMINDERSTATUS,
				FLD_ISRECURRENCE,
				FLD_ISORGANIZER,
				FLD_ISALLDAY,
				FLD_RECURRENCEPARENT,
				FLD_ATTENDEESTATUS,
				FLD_FBSTATUS,
				FLD_PRIVACY,
				FLD_MEETINGSTATUS,
				FLD_UID,
				FLD_RECTYPE,
				FLD_RECOCCURRENCES,
				FLD_RECINTERVAL,
				FLD_RECMONTHOFYEAR,
				FLD_RECWEEKOFMONTH,
				FLD_RECDAYOFWEEK,
				FLD_RECDAYOFMONTH,
				FLD_RECUNTIL,
				FLD_TZBIAS,
				FLD_TZBIASSTD,
				FLD_TZSTDSTART,
				FLD_TZBIASDST,
				FLD_TZDSTSTART,
				FLD_EXCEPTIONSTARTTIME,
				FLD_EXCEPTIONENDTIME,
				FLD_PARENTIDIFEXCEPTION,
				FLD_DIRECTION,
				FLD_STATUS,
				FLD_OPERATION,
				FLD_RETRYCOUNT,
				FLD_ERRORMESSAGE,
				FLD_ORIGINALEVENTID,
				FLD_ORIGINALEVENTCHANGEKEY,
				FLD_SEQUENCE,
				FLD_EXPANSIONSEQUENCENUMBER,
				FLD_LASTEXPANSIONTIME,
				FLD_ISFULLYEXPANDED
		};
	}
	
	/**
	 * DBBase factory hook that makes another row object of this concrete type without naming the
	 * class.
	 */
	@Override
	public DBBase newInstance()
	{
		// Goes through the constructor, so the new object has the table name and column list set
		// but every data field at its default.
		return new ND_EventData();
	}
	
	// DO NOT change any of these strings.  they are all used in queries.
	// And are directly mapped to database fields:

	public static final String FLD__ID = "_id";
	public static final String FLD_EVENTID = "EventID";
	public static final String FLD_EVENTCHANGEKEY = "EventChangeKey";
	public static final String FLD_ACCOUNTID = "AccountID";
	public static final String FLD_CATIDS = "CatIDs";
	public static final String FLD_PRIMARYCATEGORY = "PrimaryCategory";
	public static final String FLD_FOLDERID = "FolderID";
	public static final String FLD_SUBJECT = "Subject";
	public static final String FLD_BODY = "Body";
	public static final String FLD_BODYABSTRACT = "BodyAbstract";
	public static final String FLD_ATTENDEES = "Attendees";
	public static final String FLD_OPTIONALS = "Optionals";
	public static final String FLD_ORGANIZERS = "Organizers";
	public static final String FLD_RESOURCES = "Resources";
	public static final String FLD_LOCATION = "Location";
	/**
	 * StartDateTime, EndDateTime, ReminderAt, RecUntil, ExceptionStartTime, ExceptionEndTime and
	 * LastExpansionTime are Date fields stored as epoch-millisecond INTEGER columns.
	 */
	public static final String FLD_STARTDATETIME = "StartDateTime";
	public static final String FLD_ENDDATETIME = "EndDateTime";
	/**
	 * Backs a boolean field that is written as 0/1 and read back as true only when the stored
	 * integer is exactly 1.
	 */
	public static final String FLD_ISUTC = "IsUTC";
	public static final String FLD_SAVEDBIAS = "SavedBias";
	public static final String FLD_MEETINGTIMEZONENAME = "MeetingTimezoneName";
	public static final String FLD_DURATIONMINS = "DurationMins";
	public static final String FLD_REMINDERMINUTES = "ReminderMinutes";
	public static final String FLD_REMINDERTYPE = "ReminderType";
	public static final String FLD_REMINDERAT = "ReminderAt";
	public static final String FLD_REMINDERSTATUS = "ReminderStatus";
	public static final String FLD_ISRECURRENCE = "IsRecurrence";
	public static final String FLD_ISORGANIZER = "IsOrganizer";
	public static final String FLD_ISALLDAY = "IsAllDay";
	public static final String FLD_RECURRENCEPARENT = "RecurrenceParent";
	public static final String FLD_ATTENDEESTATUS = "AttendeeStatus";
	public static final String FLD_FBSTATUS = "FBStatus";
	public static final String FLD_PRIVACY = "Privacy";
	public static final String FLD_MEETINGSTATUS = "MeetingStatus";
	public static final String FLD_UID = "UID";
	public static final String FLD_RECTYPE = "RecType";
	public static final String FLD_RECOCCURRENCES = "RecOccurrences";
	public static final String FLD_RECINTERVAL = "RecInterval";
	public static final String FLD_RECMONTHOFYEAR = "RecMonthOfYear";
	public static final String FLD_RECWEEKOFMONTH = "RecWeekOfMonth";
	public static final String FLD_RECDAYOFWEEK = "RecDayOfWeek";
	public static final String FLD_RECDAYOFMONTH = "RecDayOfMonth";
	/**
	 * The only date column whose read path turns a stored 0 or NULL into a null Date.
	 */
	public static final String FLD_RECUNTIL = "RecUntil";
	public static final String FLD_TZBIAS = "TZBias";
	public static final String FLD_TZBIASSTD = "TZBiasStd";
	public static final String FLD_TZSTDSTART = "TZStdStart";
	public static final String FLD_TZBIASDST = "TZBiasDST";
	public static final String FLD_TZDSTSTART = "TZDSTStart";
	public static final String FLD_EXCEPTIONSTARTTIME = "ExceptionStartTime";
	public static final String FLD_EXCEPTIONENDTIME = "ExceptionEndTime";
	public static final String FLD_PARENTIDIFEXCEPTION = "ParentIDIfException";
	public static final String FLD_DIRECTION = "Direction";
	public static final String FLD_STATUS = "Status";
	public static final String FLD_OPERATION = "Operation";
	/**
	 * Plain INTEGER column read and written with no bounds check; whatever value the field holds
	 * is stored as is.
	 */
	public static final String FLD_RETRYCOUNT = "RetryCount";
	public static final String FLD_ERRORMESSAGE = "ErrorMessage";
	public static final String FLD_ORIGINALEVENTID = "OriginalEventID";
	public static final String FLD_ORIGINALEVENTCHANGEKEY = "OriginalEventChangeKey";
	public static final String FLD_SEQUENCE = "Sequence";
	public static final String FLD_EXPANSIONSEQUENCENUMBER = "ExpansionSequenceNumber";
	public static final String FLD_LASTEXPANSIONTIME = "LastExpansionTime";
	/**
	 * Stored as a raw integer, not as a boolean like the other Is columns, so values other than 0
	 * and 1 survive a round trip.
	 */
	public static final String FLD_ISFULLYEXPANDED = "IsFullyExpanded";
	
	// ===============================================================
	// Columns

	public int _id;

	/**
	 * Text columns such as this one are written as SQL NULL when the field is null, so an update
	 * clears the column instead of keeping the old text.
	 */
	public String EventID;

	public String EventChangeKey;

	public String AccountID;

	public String CatIDs;

	public String PrimaryCategory;

	public String FolderID;

	public String Subject;

	public String Body;

	public String BodyAbstract;

	public String Attendees;

	public String Optionals;

	public String Organizers;

	public String Resources;

	public String Location;

	/**
	 * Written as getTime() milliseconds and rebuilt with new Date(long) on load, so the instant is
	 * stored without any time zone.
	 */
	public Date StartDateTime;

	public Date EndDateTime;

	/**
	 * saveRowContentMap puts the Java boolean straight into ContentValues, which SQLite stores as
	 * 1 or 0.
	 */
	public boolean IsUTC;

	/**
	 * Plain int copied to and from an INTEGER column with no unit conversion in this class.
	 */
	public int SavedBias;

	public String MeetingTimezoneName;

	/**
	 * Stored separately from StartDateTime and EndDateTime, and this class never recomputes one
	 * from the others, so callers have to keep them consistent.
	 */
	public int DurationMins;

	public int ReminderMinutes;

	public int ReminderType;

	public Date ReminderAt;

	public int ReminderStatus;

	public boolean IsRecurrence;

	public boolean IsOrganizer;

	public boolean IsAllDay;

	public String RecurrenceParent;

	public int AttendeeStatus;

	public int FBStatus;

	public int Privacy;

	/**
	 * Declared as String and stored as TEXT, unlike the int status fields around it.
	 */
	public String MeetingStatus;

	public String UID;

	public int RecType;

	public int RecOccurrences;

	public int RecInterval;

	public int RecMonthOfYear;

	public int RecWeekOfMonth;

	public int RecDayOfWeek;

	public int RecDayOfMonth;

	/**
	 * Null means no end date and is saved as SQL NULL; the load path maps NULL or 0 back to null.
	 */
	public Date RecUntil;

	public int TZBias;

	public int TZBiasStd;

	/**
	 * A raw long copied to and from an INTEGER column with getLong, never wrapped in a Date the
	 * way the date fields are.
	 */
	public long TZStdStart;

	public int TZBiasDST;

	/**
	 * Same raw-long handling as TZStdStart.
	 */
	public long TZDSTStart;

	public Date ExceptionStartTime;

	public Date ExceptionEndTime;

	public String ParentIDIfException;

	public int Direction;

	public int Status;

	public int Operation;

	public int RetryCount;

	public String ErrorMessage;

	public String OriginalEventID;

	public String OriginalEventChangeKey;

	/**
	 * Kept as text even though the name suggests a number, so comparisons on it in SQL are string
	 * comparisons.
	 */
	public String Sequence;

	/**
	 * Separate int counter from Sequence and written on every save, 0 when never set.
	 */
	public int ExpansionSequenceNumber;

	public Date LastExpansionTime;

	/**
	 * An int rather than a boolean; see FLD_ISFULLYEXPANDED for how it round-trips.
	 */
	public int IsFullyExpanded;
	
	/**
	 * Shows only the subject, for example in list adapters or logs.
	 */
	@Override
	public String toString()
	{
		// Formatting with %s turns a null Subject into the four-character string "null" instead of
		// throwing.
		return String.format("%s", Subject);
	}

	/**
	 * Gives DBBase a per-type constant; every call returns the same value.
	 */
	@Override
	protected Integer getItemCode() {
		// The same value comes back on every call, so it must not be shared with another DBBase
		// subclass that relies on the code being distinct.
		return 80;
	}

	// ===============================================================
	// Control Stuff

	public static String getCreationScript() {
		// Static so the table can be created before any instance exists. _id is INTEGER PRIMARY
		// KEY AUTOINCREMENT, so SQLite assigns it on insert. Text fields map to TEXT, while ints,
		// longs, booleans and Dates as milliseconds all map to INTEGER.
		String creation_script = "CREATE TABLE ND_Event (" + FLD__ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ FLD_EVENTID + " TEXT,"
				+ FLD_EVENTCHANGEKEY + " TEXT,"
				+ FLD_ACCOUNTID + " TEXT,"
				+ FLD_CATIDS + " TEXT,"
				+ FLD_PRIMARYCATEGORY + " TEXT,"
				+ FLD_FOLDERID + " TEXT,"
				+ FLD_SUBJECT + " TEXT,"
				+ FLD_BODY + " TEXT,"
				+ FLD_BODYABSTRACT + " TEXT,"
				+ FLD_ATTENDEES + " TEXT,"
				+ FLD_OPTIONALS + " TEXT,"
				+ FLD_ORGANIZERS + " TEXT,"
				+ FLD_RESOURCES + " TEXT,"
				+ FLD_LOCATION + " TEXT,"
				+ FLD_STARTDATETIME + " INTEGER,"
				+ FLD_ENDDATETIME + " INTEGER,"
				+ FLD_ISUTC + " INTEGER,"
				+ FLD_SAVEDBIAS + " INTEGER,"
				+ FLD_MEETINGTIMEZONENAME + " TEXT,"
				+ FLD_DURATIONMINS + " INTEGER,"
				+ FLD_REMINDERMINUTES + " INTEGER,"
				+ FLD_REMINDERTYPE + " INTEGER,"
				+ FLD_REMINDERAT + " INTEGER,"
				+ FLD_REMINDERSTATUS + " INTEGER,"
				+ FLD_ISRECURRENCE + " INTEGER,"
				+ FLD_ISORGANIZER + " INTEGER,"
				+ FLD_ISALLDAY + " INTEGER,"
				+ FLD_RECURRENCEPARENT + " TEXT,"
				+ FLD_ATTENDEESTATUS + " INTEGER,"
				+ FLD_FBSTATUS + " INTEGER,"
				+ FLD_PRIVACY + " INTEGER,"
				+ FLD_MEETINGSTATUS + " TEXT,"
				+ FLD_UID + " TEXT,"
				+ FLD_RECTYPE + " INTEGER,"
				+ FLD_RECOCCURRENCES + " INTEGER,"
				+ FLD_RECINTERVAL + " INTEGER,"
				+ FLD_RECMONTHOFYEAR + " INTEGER,"
				+ FLD_RECWEEKOFMONTH + " INTEGER,"
				+ FLD_RECDAYOFWEEK + " INTEGER,"
				+ FLD_RECDAYOFMONTH + " INTEGER,"
				+ FLD_RECUNTIL + " INTEGER,"
				+ FLD_TZBIAS + " INTEGER,"
				+ FLD_TZBIASSTD + " INTEGER,"
				+ FLD_TZSTDSTART + " INTEGER,"
				+ FLD_TZBIASDST + " INTEGER,"
				+ FLD_TZDSTSTART + " INTEGER,"
				+ FLD_EXCEPTIONSTARTTIME + " INTEGER,"
				+ FLD_EXCEPTIONENDTIME + " INTEGER,"
				+ FLD_PARENTIDIFEXCEPTION + " TEXT,"
				+ FLD_DIRECTION + " INTEGER,"
				+ FLD_STATUS + " INTEGER,"
				+ FLD_OPERATION + " INTEGER,"
				+ FLD_RETRYCOUNT + " INTEGER,"
				+ FLD_ERRORMESSAGE + " TEXT,"
				+ FLD_ORIGINALEVENTID + " TEXT,"
				+ FLD_ORIGINALEVENTCHANGEKEY + " TEXT,"
				+ FLD_SEQUENCE + " TEXT,"
				+ FLD_EXPANSIONSEQUENCENUMBER + " INTEGER,"
				+ FLD_LASTEXPANSIONTIME + " INTEGER,"
				+ FLD_ISFULLYEXPANDED + " INTEGER"
				+ ");";
		// A single SQL statement ending in a semicolon, built by concatenating the FLD_ constants
		// so the column names cannot drift from the ones used in queries.
		return creation_script;
	}

	// ===============================================================
	// load from / save to data source
	// ===============================================================

	@Override
	public boolean loadFromRow(Cursor curs) {
		// Reused for every lookup; getColumnIndex gives -1 when the cursor's projection lacks the
		// column.
		int col;
		
		// Every column is read in its own try block, so a missing column leaves that field
		// unchanged and a failure on one column is swallowed without stopping the rest. A cursor
		// that projects only a few columns therefore fills only those fields and leaves the others
		// at their earlier values.
		try { col = curs.getColumnIndex(FLD__ID); if (col != -1) { this._id = curs.getInt(col); } } catch (Exception e) {}

		// getString returns null for a NULL cell, so null text survives the round trip from
		// saveRowContentMap.
		try { col = curs.getColumnIndex(FLD_EVENTID); if (col != -1) { this.EventID = curs.getString(col); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_EVENTCHANGEKEY); if (col != -1) { this.EventChangeKey = curs.getString(col); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_ACCOUNTID); if (col != -1) { this.AccountID = curs.getString(col); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_CATIDS); if (col != -1) { this.CatIDs = curs.getString(col); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_PRIMARYCATEGORY); if (col != -1) { this.PrimaryCategory = curs.getString(col); }} catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_FOLDERID); if (col != -1) { this.FolderID = curs.getString(col); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_SUBJECT); if (col != -1) { this.Subject = curs.getString(col); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_BODY); if (col != -1) { this.Body = curs.getString(col); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_BODYABSTRACT); if (col != -1) { this.BodyAbstract = curs.getString(col); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_ATTENDEES); if (col != -1) { this.Attendees = curs.getString(col); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_OPTIONALS); if (col != -1) { this.Optionals = curs.getString(col); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_ORGANIZERS); if (col != -1) { this.Organizers = curs.getString(col); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_RESOURCES); if (col != -1) { this.Resources = curs.getString(col); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_LOCATION); if (col != -1) { this.Location = curs.getString(col); } } catch (Exception e) {}

		// Rebuilds the Date from the stored milliseconds; for example a stored 1000 gives a Date
		// one second after the epoch.
		try { col = curs.getColumnIndex(FLD_STARTDATETIME); if (col != -1) { this.StartDateTime = new Date(curs.getLong(col)); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_ENDDATETIME); if (col != -1) { this.EndDateTime = new Date(curs.getLong(col)); } } catch (Exception e) {}

		// Compared with 1 rather than tested for non-zero, so a stored 2 would read back as false.
		try { col = curs.getColumnIndex(FLD_ISUTC); if (col != -1) { this.IsUTC = (curs.getInt(col) == 1); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_SAVEDBIAS); if (col != -1) { this.SavedBias = curs.getInt(col); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_MEETINGTIMEZONENAME); if (col != -1) { this.MeetingTimezoneName = curs.getString(col); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_DURATIONMINS); if (col != -1) { this.DurationMins = curs.getInt(col); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_REMINDERMINUTES); if (col != -1) { this.ReminderMinutes = curs.getInt(col); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_REMINDERTYPE); if (col != -1) { this.ReminderType = curs.getInt(col); } } catch (Exception e) {}

		// Same millisecond-to-Date conversion as StartDateTime.
		try { col = curs.getColumnIndex(FLD_REMINDERAT); if (col != -1) { this.ReminderAt = new Date(curs.getLong(col)); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_REMINDERSTATUS); if (col != -1) { this.ReminderStatus = curs.getInt(col); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_ISRECURRENCE); if (col != -1) { this.IsRecurrence = (curs.getInt(col) == 1); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_ISORGANIZER); if (col != -1) { this.IsOrganizer = (curs.getInt(col) == 1); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_ISALLDAY); if (col != -1) { this.IsAllDay = (curs.getInt(col) == 1); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_RECURRENCEPARENT); if (col != -1) { this.RecurrenceParent = curs.getString(col); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_ATTENDEESTATUS); if (col != -1) { this.AttendeeStatus = curs.getInt(col); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_FBSTATUS); if (col != -1) { this.FBStatus = curs.getInt(col); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_PRIVACY); if (col != -1) { this.Privacy = curs.getInt(col); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_MEETINGSTATUS); if (col != -1) { this.MeetingStatus = curs.getString(col); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_UID); if (col != -1) { this.UID = curs.getString(col); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_RECTYPE); if (col != -1) { this.RecType = curs.getInt(col); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_RECOCCURRENCES); if (col != -1) { this.RecOccurrences = curs.getInt(col); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_RECINTERVAL); if (col != -1) { this.RecInterval = curs.getInt(col); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_RECMONTHOFYEAR); if (col != -1) { this.RecMonthOfYear = curs.getInt(col); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_RECWEEKOFMONTH); if (col != -1) { this.RecWeekOfMonth = curs.getInt(col); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_RECDAYOFWEEK); if (col != -1) { this.RecDayOfWeek = curs.getInt(col); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_RECDAYOFMONTH); if (col != -1) { this.RecDayOfMonth = curs.getInt(col); } } catch (Exception e) {}

		// A series without an end (NULL, or a stored 0) reads back as null.
		try { col = curs.getColumnIndex(FLD_RECUNTIL); if (col != -1) { this.RecUntil = curs.getLong(col) != 0 ? new Date(curs.getLong(col)) : null; } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_TZBIAS); if (col != -1) { this.TZBias = curs.getInt(col); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_TZBIASSTD); if (col != -1) { this.TZBiasStd = curs.getInt(col); } } catch (Exception e) {}

		// Kept as the raw long, not turned into a Date.
		try { col = curs.getColumnIndex(FLD_TZSTDSTART); if (col != -1) { this.TZStdStart = curs.getLong(col); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_TZBIASDST); if (col != -1) { this.TZBiasDST = curs.getInt(col); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_TZDSTSTART); if (col != -1) { this.TZDSTStart = curs.getLong(col); } } catch (Exception e) {}

		// Exception times use the same millisecond conversion as the other date fields.
		try { col = curs.getColumnIndex(FLD_EXCEPTIONSTARTTIME); if (col != -1) { this.ExceptionStartTime = new Date(curs.getLong(col)); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_EXCEPTIONENDTIME); if (col != -1) { this.ExceptionEndTime = new Date(curs.getLong(col)); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_PARENTIDIFEXCEPTION); if (col != -1) { this.ParentIDIfException = curs.getString(col); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_DIRECTION); if (col != -1) { this.Direction = curs.getInt(col); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_STATUS); if (col != -1) { this.Status = curs.getInt(col); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_OPERATION); if (col != -1) { this.Operation = curs.getInt(col); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_RETRYCOUNT); if (col != -1) { this.RetryCount = curs.getInt(col); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_ERRORMESSAGE); if (col != -1) { this.ErrorMessage = curs.getString(col); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_ORIGINALEVENTID); if (col != -1) { this.OriginalEventID = curs.getString(col); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_ORIGINALEVENTCHANGEKEY); if (col != -1) { this.OriginalEventChangeKey = curs.getString(col); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_SEQUENCE); if (col != -1) { this.Sequence = curs.getString(col); } } catch (Exception e) {}

		try { col = curs.getColumnIndex(FLD_EXPANSIONSEQUENCENUMBER); if (col != -1) { this.ExpansionSequenceNumber = curs.getInt(col); } } catch (Exception e) {}

		// Same millisecond-to-Date conversion as the other date columns.
		try { col = curs.getColumnIndex(FLD_LASTEXPANSIONTIME); if (col != -1) { this.LastExpansionTime = new Date(curs.getLong(col)); } } catch (Exception e) {}

		// Read as an int to match the int field, not converted to boolean.
		try { col = curs.getColumnIndex(FLD_ISFULLYEXPANDED); if (col != -1) { this.IsFullyExpanded = curs.getInt(col); } } catch (Exception e) {}


		// Always returns true, whatever columns were found or failed, so the result cannot show a
		// partial load.
		return true;
	}

	/**
	 * Builds the map used to write this row. _id is never put, so on insert SQLite's AUTOINCREMENT
	 * picks the key, and an update through this map cannot change the key.
	 */
	@Override
	public ContentValues saveRowContentMap() {
		// A fresh map on each call, holding every column except _id.
		ContentValues cv = new ContentValues();
		// Scratch value reused for every Date-to-millisecond conversion below.
		long tmpDate;

		// Each nullable String is written with put when set and putNull when null, so the key is
		// always present and an update resets a column the object holds as null.
		if (EventID != null)
			cv.put(FLD_EVENTID, EventID);
		else
			cv.putNull(FLD_EVENTID);

		if (EventChangeKey != null)
			cv.put(FLD_EVENTCHANGEKEY, EventChangeKey);
		else
			cv.putNull(FLD_EVENTCHANGEKEY);

		if (AccountID != null)
			cv.put(FLD_ACCOUNTID, AccountID);
		else
			cv.putNull(FLD_ACCOUNTID);

		if (CatIDs != null)
			cv.put(FLD_CATIDS, CatIDs);
		else
			cv.putNull(FLD_CATIDS);

		if (PrimaryCategory != null)
			cv.put(FLD_PRIMARYCATEGORY, PrimaryCategory);
		else
			cv.putNull(FLD_PRIMARYCATEGORY);

		if (FolderID != null)
			cv.put(FLD_FOLDERID, FolderID);
		else
			cv.putNull(FLD_FOLDERID);

		if (Subject != null)
			cv.put(FLD_SUBJECT, Subject);
		else
			cv.putNull(FLD_SUBJECT);

		if (Body != null)
			cv.put(FLD_BODY, Body);
		else
			cv.putNull(FLD_BODY);

		if (BodyAbstract != null)
			cv.put(FLD_BODYABSTRACT, BodyAbstract);
		else
			cv.putNull(FLD_BODYABSTRACT);

		if (Attendees != null)
			cv.put(FLD_ATTENDEES, Attendees);
		else
			cv.putNull(FLD_ATTENDEES);

		if (Optionals != null)
			cv.put(FLD_OPTIONALS, Optionals);
		else
			cv.putNull(FLD_OPTIONALS);

		if (Organizers != null)
			cv.put(FLD_ORGANIZERS, Organizers);
		else
			cv.putNull(FLD_ORGANIZERS);

		if (Resources != null)
			cv.put(FLD_RESOURCES, Resources);
		else
			cv.putNull(FLD_RESOURCES);

		if (Location != null)
			cv.put(FLD_LOCATION, Location);
		else
			cv.putNull(FLD_LOCATION);

		// Converts the Date to epoch milliseconds; a Date one second after the epoch is stored as
		// 1000.
		if (StartDateTime != null) {
			tmpDate = StartDateTime.getTime();
			cv.put(FLD_STARTDATETIME, tmpDate);
		} else {
			cv.putNull(FLD_STARTDATETIME);
		}

		if (EndDateTime != null) {
			tmpDate = EndDateTime.getTime();
			cv.put(FLD_ENDDATETIME, tmpDate);
		} else {
			cv.putNull(FLD_ENDDATETIME);
		}

		// A boolean put that SQLite stores as 1 or 0, matching the == 1 test in loadFromRow.
		cv.put(FLD_ISUTC, IsUTC);

		// Primitive fields have no null state, so they are always written, as 0 when never set.
		cv.put(FLD_SAVEDBIAS, SavedBias);

		if (MeetingTimezoneName != null)
			cv.put(FLD_MEETINGTIMEZONENAME, MeetingTimezoneName);
		else
			cv.putNull(FLD_MEETINGTIMEZONENAME);

		cv.put(FLD_DURATIONMINS, DurationMins);

		cv.put(FLD_REMINDERMINUTES, ReminderMinutes);

		cv.put(FLD_REMINDERTYPE, ReminderType);

		// Same Date handling as StartDateTime: milliseconds when set, NULL when null.
		if (ReminderAt != null) {
			tmpDate = ReminderAt.getTime();
			cv.put(FLD_REMINDERAT, tmpDate);
		} else {
			cv.putNull(FLD_REMINDERAT);
		}

		cv.put(FLD_REMINDERSTATUS, ReminderStatus);

		// Stored as 1 or 0 like IsUTC.
		cv.put(FLD_ISRECURRENCE, IsRecurrence);

		cv.put(FLD_ISORGANIZER, IsOrganizer);

		cv.put(FLD_ISALLDAY, IsAllDay);

		if (RecurrenceParent != null)
			cv.put(FLD_RECURRENCEPARENT, RecurrenceParent);
		else
			cv.putNull(FLD_RECURRENCEPARENT);

		cv.put(FLD_ATTENDEESTATUS, AttendeeStatus);

		cv.put(FLD_FBSTATUS, FBStatus);

		cv.put(FLD_PRIVACY, Privacy);

		if (MeetingStatus != null)
			cv.put(FLD_MEETINGSTATUS, MeetingStatus);
		else
			cv.putNull(FLD_MEETINGSTATUS);

		if (UID != null)
			cv.put(FLD_UID, UID);
		else
			cv.putNull(FLD_UID);

		// The recurrence ints are always written, 0 when the event has no recurrence data set.
		cv.put(FLD_RECTYPE, RecType);

		cv.put(FLD_RECOCCURRENCES, RecOccurrences);

		cv.put(FLD_RECINTERVAL, RecInterval);

		cv.put(FLD_RECMONTHOFYEAR, RecMonthOfYear);

		cv.put(FLD_RECWEEKOFMONTH, RecWeekOfMonth);

		cv.put(FLD_RECDAYOFWEEK, RecDayOfWeek);

		cv.put(FLD_RECDAYOFMONTH, RecDayOfMonth);

		// A null end date becomes NULL, which loadFromRow maps back to null. A Date exactly at
		// epoch 0 is stored as 0 and also reads back as null.
		if (RecUntil != null) {
			tmpDate = RecUntil.getTime();
			cv.put(FLD_RECUNTIL, tmpDate);
		} else {
			cv.putNull(FLD_RECUNTIL);
		}

		cv.put(FLD_TZBIAS, TZBias);

		cv.put(FLD_TZBIASSTD, TZBiasStd);

		// The raw long goes in directly, with no Date conversion.
		cv.put(FLD_TZSTDSTART, TZStdStart);

		cv.put(FLD_TZBIASDST, TZBiasDST);

		cv.put(FLD_TZDSTSTART, TZDSTStart);

		// Exception start and end use the same Date-to-milliseconds and null-to-NULL handling as
		// the other dates.
		if (ExceptionStartTime != null) {
			tmpDate = ExceptionStartTime.getTime();
			cv.put(FLD_EXCEPTIONSTARTTIME, tmpDate);
		} else {
			cv.putNull(FLD_EXCEPTIONSTARTTIME);
		}

		if (ExceptionEndTime != null) {
			tmpDate = ExceptionEndTime.getTime();
			cv.put(FLD_EXCEPTIONENDTIME, tmpDate);
		} else {
			cv.putNull(FLD_EXCEPTIONENDTIME);
		}

		if (ParentIDIfException != null)
			cv.put(FLD_PARENTIDIFEXCEPTION, ParentIDIfException);
		else
			cv.putNull(FLD_PARENTIDIFEXCEPTION);

		cv.put(FLD_DIRECTION, Direction);

		cv.put(FLD_STATUS, Status);

		cv.put(FLD_OPERATION, Operation);

		cv.put(FLD_RETRYCOUNT, RetryCount);

		// Null text is written as NULL, so saving an object whose ErrorMessage is null clears any
		// stored message.
		if (ErrorMessage != null)
			cv.put(FLD_ERRORMESSAGE, ErrorMessage);
		else
			cv.putNull(FLD_ERRORMESSAGE);

		if (OriginalEventID != null)
			cv.put(FLD_ORIGINALEVENTID, OriginalEventID);
		else
			cv.putNull(FLD_ORIGINALEVENTID);

		if (OriginalEventChangeKey != null)
			cv.put(FLD_ORIGINALEVENTCHANGEKEY, OriginalEventChangeKey);
		else
			cv.putNull(FLD_ORIGINALEVENTCHANGEKEY);

		if (Sequence != null)
			cv.put(FLD_SEQUENCE, Sequence);
		else
			cv.putNull(FLD_SEQUENCE);

		// Always written, 0 when never set.
		cv.put(FLD_EXPANSIONSEQUENCENUMBER, ExpansionSequenceNumber);

		// Same Date handling as the other date fields.
		if (LastExpansionTime != null) {
			tmpDate = LastExpansionTime.getTime();
			cv.put(FLD_LASTEXPANSIONTIME, tmpDate);
		} else {
			cv.putNull(FLD_LASTEXPANSIONTIME);
		}

		// The raw int is written as is, matching the int read in loadFromRow.
		cv.put(FLD_ISFULLYEXPANDED, IsFullyExpanded);

		// The map holds every column except _id.
		return cv;
	}

	/**
	 * Identifies this row to DBBase by its _id alone, as a string.
	 */
	@Override
	public Hashtable<String, String> getPrimaryKeyValues() {
		// A new table on each call, holding exactly one entry.
		Hashtable<String, String> cv = new Hashtable<String, String>();
		
		// String concatenation turns the int into its decimal form; an object never loaded or
		// assigned an id gives "0".
		cv.put(FLD__ID, "" + this._id);
		
		return cv;
	}
	
	/**
	 * Maps each column name to itself, so a projection request can only use the declared columns,
	 * by their exact names.
	 */
	@Override
	protected HashMap<String, String> getProjectionMap() {
		// Built again on every call, so callers cannot change a shared map.
		HashMap<String, String> sProjectionMap = new HashMap<String, String>();
		// Includes _id, unlike saveRowContentMap, so queries can still return the key.
		sProjectionMap.put(FLD__ID, FLD__ID);
		sProjectionMap.put(FLD_EVENTID, FLD_EVENTID);
		sProjectionMap.put(FLD_EVENTCHANGEKEY, FLD_EVENTCHANGEKEY);
		sProjectionMap.put(FLD_ACCOUNTID, FLD_ACCOUNTID);
		sProjectionMap.put(FLD_CATIDS, FLD_CATIDS);
		sProjectionMap.put(FLD_PRIMARYCATEGORY, FLD_PRIMARYCATEGORY);
		sProjectionMap.put(FLD_FOLDERID, FLD_FOLDERID);
		sProjectionMap.put(FLD_SUBJECT, FLD_SUBJECT);
		sProjectionMap.put(FLD_BODY, FLD_BODY);
		sProjectionMap.put(FLD_BODYABSTRACT, FLD_BODYABSTRACT);
		sProjectionMap.put(FLD_ATTENDEES, FLD_ATTENDEES);
		sProjectionMap.put(FLD_OPTIONALS, FLD_OPTIONALS);
		sProjectionMap.put(FLD_ORGANIZERS, FLD_ORGANIZERS);
		sProjectionMap.put(FLD_RESOURCES, FLD_RESOURCES);
		sProjectionMap.put(FLD_LOCATION, FLD_LOCATION);
		sProjectionMap.put(FLD_STARTDATETIME, FLD_STARTDATETIME);
		sProjectionMap.put(FLD_ENDDATETIME, FLD_ENDDATETIME);
		sProjectionMap.put(FLD_ISUTC, FLD_ISUTC);
		sProjectionMap.put(FLD_SAVEDBIAS, FLD_SAVEDBIAS);
		sProjectionMap.put(FLD_MEETINGTIMEZONENAME, FLD_MEETINGTIMEZONENAME);
		sProjectionMap.put(FLD_DURATIONMINS, FLD_DURATIONMINS);
		sProjectionMap.put(FLD_REMINDERMINUTES, FLD_REMINDERMINUTES);
		sProjectionMap.put(FLD_REMINDERTYPE, FLD_REMINDERTYPE);
		sProjectionMap.put(FLD_REMINDERAT, FLD_REMINDERAT);
		sProjectionMap.put(FLD_REMINDERSTATUS, FLD_REMINDERSTATUS);
		sProjectionMap.put(FLD_ISRECURRENCE, FLD_ISRECURRENCE);
		sProjectionMap.put(FLD_ISORGANIZER, FLD_ISORGANIZER);
		sProjectionMap.put(FLD_ISALLDAY, FLD_ISALLDAY);
		sProjectionMap.put(FLD_RECURRENCEPARENT, FLD_RECURRENCEPARENT);
		sProjectionMap.put(FLD_ATTENDEESTATUS, FLD_ATTENDEESTATUS);
		sProjectionMap.put(FLD_FBSTATUS, FLD_FBSTATUS);
		sProjectionMap.put(FLD_PRIVACY, FLD_PRIVACY);
		sProjectionMap.put(FLD_MEETINGSTATUS, FLD_MEETINGSTATUS);
		sProjectionMap.put(FLD_UID, FLD_UID);
		sProjectionMap.put(FLD_RECTYPE, FLD_RECTYPE);
		sProjectionMap.put(FLD_RECOCCURRENCES, FLD_RECOCCURRENCES);
		sProjectionMap.put(FLD_RECINTERVAL, FLD_RECINTERVAL);
		sProjectionMap.put(FLD_RECMONTHOFYEAR, FLD_RECMONTHOFYEAR);
		sProjectionMap.put(FLD_RECWEEKOFMONTH, FLD_RECWEEKOFMONTH);
		sProjectionMap.put(FLD_RECDAYOFWEEK, FLD_RECDAYOFWEEK);
		sProjectionMap.put(FLD_RECDAYOFMONTH, FLD_RECDAYOFMONTH);
		sProjectionMap.put(FLD_RECUNTIL, FLD_RECUNTIL);
		sProjectionMap.put(FLD_TZBIAS, FLD_TZBIAS);
		sProjectionMap.put(FLD_TZBIASSTD, FLD_TZBIASSTD);
		sProjectionMap.put(FLD_TZSTDSTART, FLD_TZSTDSTART);
		sProjectionMap.put(FLD_TZBIASDST, FLD_TZBIASDST);
		sProjectionMap.put(FLD_TZDSTSTART, FLD_TZDSTSTART);
		sProjectionMap.put(FLD_EXCEPTIONSTARTTIME, FLD_EXCEPTIONSTARTTIME);
		sProjectionMap.put(FLD_EXCEPTIONENDTIME, FLD_EXCEPTIONENDTIME);
		sProjectionMap.put(FLD_PARENTIDIFEXCEPTION, FLD_PARENTIDIFEXCEPTION);
		sProjectionMap.put(FLD_DIRECTION, FLD_DIRECTION);
		sProjectionMap.put(FLD_STATUS, FLD_STATUS);
		sProjectionMap.put(FLD_OPERATION, FLD_OPERATION);
		sProjectionMap.put(FLD_RETRYCOUNT, FLD_RETRYCOUNT);
		sProjectionMap.put(FLD_ERRORMESSAGE, FLD_ERRORMESSAGE);
		sProjectionMap.put(FLD_ORIGINALEVENTID, FLD_ORIGINALEVENTID);
		sProjectionMap.put(FLD_ORIGINALEVENTCHANGEKEY, FLD_ORIGINALEVENTCHANGEKEY);
		sProjectionMap.put(FLD_SEQUENCE, FLD_SEQUENCE);
		sProjectionMap.put(FLD_EXPANSIONSEQUENCENUMBER, FLD_EXPANSIONSEQUENCENUMBER);
		sProjectionMap.put(FLD_LASTEXPANSIONTIME, FLD_LASTEXPANSIONTIME);
		sProjectionMap.put(FLD_ISFULLYEXPANDED, FLD_ISFULLYEXPANDED);
		// Has the same keys as columnNames; a column added elsewhere but not here cannot be
		// projected through this map.
		return sProjectionMap;
	}

}
