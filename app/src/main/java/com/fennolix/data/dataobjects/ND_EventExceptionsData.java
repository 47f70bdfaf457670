/*
 * Maps one row of the SQLite table ND_EventExceptions to a plain object with one public field per
 * column, and maps it back. The constructor records the table name and column list on the DBBase
 * parent, and getCreationScript builds the matching CREATE TABLE statement. loadFromRow copies a
 * Cursor row into the fields, and saveRowContentMap turns the fields back into ContentValues.
 * Dates are kept as epoch milliseconds and booleans as integers, so both methods must convert in
 * matching ways. The row is keyed by the autoincrement _id alone, which getPrimaryKeyValues
 * reports.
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
 * Extends DBBase to get the shared load/save machinery and implements Serializable so a whole row
 * object can be passed around as one value. Each field below has a matching FLD_ constant, and the
 * column name and field name are spelled the same.
 */
public class ND_EventExceptionsData  extends DBBase implements Serializable {

    /**
     * Column names used by every method in this class; renaming one changes the schema, the cursor
     * lookup and the saved key together, which breaks rows already stored under the old name.
     */
    public static final String FLD__ID = "_id";
    public static final String FLD_PARENTEVENTID = "ParentEventID";
    public static final String FLD_ACCOUNTID = "AccountID";
    public static final String FLD_CATIDS = "CatIDs";
    public static final String FLD_PRIMARYCATEGORY = "PrimaryCategory";
    public static final String FLD_SUBJECT = "Subject";
    public static final String FLD_BODY = "Body";
    public static final String FLD_BODYABSTRACT = "BodyAbstract";
    public static final String FLD_ATTENDEES = "Attendees";
    public static final String FLD_OPTIONALS = "Optionals";
    public static final String FLD_ORGANIZERS = "Organizers";
    public static final String FLD_RESOURCES = "Resources";
    public static final String FLD_LOCATION = "Location";
    public static final String FLD_STARTDATETIME = "StartDateTime";
    public static final String FLD_ENDDATETIME = "EndDateTime";
    public static final String FLD_MEETINGTIMEZONENAME = "MeetingTimezoneName";
    public static final String FLD_DURATIONMINS = "DurationMins";
    public static final String FLD_REMINDERMINUTES = "ReminderMinutes";
    public static final String FLD_REMINDERTYPE = "ReminderType";
    public static final String FLD_REMINDERAT = "ReminderAt";
    public static final String FLD_REMINDERSTATUS = "ReminderStatus";
    public static final String FLD_ISORGANIZER = "IsOrganizer";
    public static final String FLD_ISALLDAY = "IsAllDay";
    public static final String FLD_RECURRENCEPARENT = "RecurrenceParent";
    public static final String FLD_ATTENDEESTATUS = "AttendeeStatus";
    public static final String FLD_FBSTATUS = "FBStatus";
    public static final String FLD_PRIVACY = "Privacy";
    public static final String FLD_MEETINGSTATUS = "MeetingStatus";
    public static final String FLD_EXCEPTIONSTARTTIME = "ExceptionStartTime";
    public static final String FLD_EXCEPTIONENDTIME = "ExceptionEndTime";

    /**
     * Set only from the database: saveRowContentMap never writes it, so a new object keeps 0 until
     * a row is loaded.
     */
    public int _id;
    public String ParentEventID;
    public String AccountID;
    public String CatIDs;
    public String PrimaryCategory;
    public String Subject;
    public String Body;
    public String BodyAbstract;
    public String Attendees;
    public String Optionals;
    public String Organizers;
    public String Resources;
    public String Location;
    /**
     * The four Date fields (start, end, reminder and the two exception times) are stored as
     * INTEGER milliseconds since the epoch, and a null Date is stored as SQL NULL.
     */
    public Date StartDateTime;
    public Date EndDateTime;
    public String MeetingTimezoneName;
    public int DurationMins;
    public int ReminderMinutes;
    public int ReminderType;
    public Date ReminderAt;
    public int ReminderStatus;
    /**
     * The two booleans are stored in INTEGER columns, and loadFromRow reads only the value 1 as
     * true.
     */
    public boolean IsOrganizer;
    public boolean IsAllDay;
    public String RecurrenceParent;
    public int AttendeeStatus;
    public int FBStatus;
    public int Privacy;
    public String MeetingStatus;
    public Date ExceptionStartTime;
    public Date ExceptionEndTime;

    /**
     * Every instance carries its own table metadata, so an object made with new or newInstance can
     * be used at once without further setup.
     */
    public ND_EventExceptionsData()
    {
        // The same table name is written out again in getCreationScript; the two strings must stay
        // identical.
        tableName = "ND_EventExceptions";
        // Thirty names in the same order as the FLD_ constants and the creation script; a new
        // column has to be added here as well as in the script, loadFromRow, saveRowContentMap and
        // getProjectionMap.
        columnNames = new String[] {FLD__ID, FLD_PARENTEVENTID, FLD_ACCOUNTID, FLD_CATIDS, FLD_PRIMARYCATEGORY,
                FLD_SUBJECT, FLD_BODY, FLD_BODYABSTRACT, FLD_ATTENDEES, FLD_OPTIONALS, FLD_ORGANIZERS, FLD_RESOURCES,
                FLD_LOCATION, FLD_STARTDATETIME, FLD_ENDDATETIME, FLD_MEETINGTIMEZONENAME, FLD_DURATIONMINS,
                FLD_REMINDERMINUTES, FLD_REMINDERTYPE,FLD_REMINDERAT, FLD_REMINDERSTATUS, FLD_ISORGANIZER, FLD_ISALLDAY,
                FLD_RECURRENCEPARENT,  FLD_ATTENDEESTATUS, FLD_FBSTATUS, FLD_PRIVACY, FLD_MEETINGSTATUS,
                FLD_EXCEPTIONSTARTTIME, FLD_EXCEPTIONENDTIME};
    }


    /**
     * Returns a fresh, empty row object of this same class, with its table name and columns
     * already set by the constructor.
     */
    @Override
    public DBBase newInstance()
    {
        return new ND_EventExceptionsData();
    }

    /**
     * Static, so the table can be created before any instance exists.
     */
    public static String getCreationScript()
    {
        // The _id column is written as a literal rather than through FLD__ID, and no column other
        // than _id has a constraint, so every other column accepts NULL.
        return "CREATE TABLE " + "ND_EventExceptions"
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + FLD_PARENTEVENTID + " TEXT" + ","
                + FLD_ACCOUNTID + " TEXT" + ","
                + FLD_CATIDS + " TEXT" + ","
                + FLD_PRIMARYCATEGORY + " TEXT" + ","
                + FLD_SUBJECT + " TEXT" + ","
                + FLD_BODY + " TEXT" + ","
                + FLD_BODYABSTRACT + " TEXT" + ","
                + FLD_ATTENDEES + " TEXT" + ","
                + FLD_OPTIONALS + " TEXT" + ","
                + FLD_ORGANIZERS + " TEXT" + ","
                + FLD_RESOURCES + " TEXT" + ","
                + FLD_LOCATION + " TEXT" + ","
                + FLD_STARTDATETIME + " INTEGER" + ","
                + FLD_ENDDATETIME + " INTEGER" + ","
                + FLD_MEETINGTIMEZONENAME + " TEXT" + ","
                + FLD_DURATIONMINS + " INTEGER" + ","
                + FLD_REMINDERMINUTES + " INTEGER" + ","
                + FLD_REMINDERTYPE + " INTEGER" + ","
                + FLD_REMINDERAT + " INTEGER" + ","
                + FLD_REMINDERSTATUS + " INTEGER" + ","
                + FLD_ISORGANIZER + " INTEGER" + ","
                + FLD_ISALLDAY + " INTEGER" + ","
                + FLD_RECURRENCEPARENT + " TEXT" + ","
                + FLD_ATTENDEESTATUS + " INTEGER" + ","
                + FLD_FBSTATUS + " INTEGER" + ","
                + FLD_PRIVACY + " INTEGER" + ","
                + FLD_MEETINGSTATUS + " TEXT" + ","
                + FLD_EXCEPTIONSTARTTIME + " INTEGER" + ","
                + FLD_EXCEPTIONENDTIME + " INTEGER"
                + ");";
    }

    /**
     * String.format with %s turns a null Subject into the text "null" rather than throwing.
     */
    public String toString()
    {
        return String.format("%s", Subject);
    }

    /**
     * Each column sits in its own try block, so a failure on one column leaves that field
     * unchanged and the rest still load. A column missing from the cursor gives index -1, and the
     * field then keeps whatever value it already had.
     */
    @Override
    public boolean loadFromRow(Cursor curs)
    {
        int ndx;
        // An exception is swallowed with no log and no change to the return value.
        try
        {
            // Lookup is by name, so the cursor's column order does not matter and a projection
            // with only some columns still fills those fields.
            ndx = curs.getColumnIndex(FLD__ID);
            if (ndx!=-1)
                _id = curs.getInt(ndx);
        }
        catch(Exception e){ }
        try
        {
            ndx = curs.getColumnIndex(FLD_PARENTEVENTID);
            if (ndx!=-1)
                ParentEventID = curs.getString(ndx);
        }
        catch(Exception e){ }
        try
        {
            ndx = curs.getColumnIndex(FLD_ACCOUNTID);
            if (ndx!=-1)
                AccountID = curs.getString(ndx);
        }
        catch(Exception e){ }
        try
        {
            ndx = curs.getColumnIndex(FLD_CATIDS);
            if (ndx!=-1)
                CatIDs = curs.getString(ndx);
        }
        catch(Exception e){ }
        try
        {
            ndx = curs.getColumnIndex(FLD_PRIMARYCATEGORY);
            if (ndx!=-1)
                PrimaryCategory = curs.getString(ndx);
        }
        catch(Exception e){ }
        try
        {
            ndx = curs.getColumnIndex(FLD_SUBJECT);
            if (ndx!=-1)
                Subject = curs.getString(ndx);
        }
        catch(Exception e){ }
        try
        {
            ndx = curs.getColumnIndex(FLD_BODY);
            if (ndx!=-1)
                Body = curs.getString(ndx);
        }
        catch(Exception e){ }
        try
        {
            ndx = curs.getColumnIndex(FLD_BODYABSTRACT);
            if (ndx!=-1)
                BodyAbstract = curs.getString(ndx);
        }
        catch(Exception e){ }
        try
        {
            ndx = curs.getColumnIndex(FLD_ATTENDEES);
            if (ndx!=-1)
                Attendees = curs.getString(ndx);
        }
        catch(Exception e){ }
        try
        {
            ndx = curs.getColumnIndex(FLD_OPTIONALS);
            if (ndx!=-1)
                Optionals = curs.getString(ndx);
        }
        catch(Exception e){ }
        try
        {
            ndx = curs.getColumnIndex(FLD_ORGANIZERS);
            if (ndx!=-1)
                Organizers = curs.getString(ndx);
        }
        catch(Exception e){ }
        try
        {
            ndx = curs.getColumnIndex(FLD_RESOURCES);
            if (ndx!=-1)
                Resources = curs.getString(ndx);
        }
        catch(Exception e){ }
        try
        {
            ndx = curs.getColumnIndex(FLD_LOCATION);
            if (ndx!=-1)
                Location = curs.getString(ndx);
        }
        catch(Exception e){ }
        try
        {
            // isNull is checked first so a NULL column becomes a null Date rather than the epoch;
            // for example a stored 86400000 becomes the Date one day after 1 January 1970 UTC.
            ndx = curs.getColumnIndex(FLD_STARTDATETIME);
            if (ndx!=-1)
                StartDateTime = curs.isNull(ndx) ? null : new Date(curs.getLong(ndx));
        }
        catch(Exception e){ }
        try
        {
            ndx = curs.getColumnIndex(FLD_ENDDATETIME);
            if (ndx!=-1)
                EndDateTime = curs.isNull(ndx) ? null : new Date(curs.getLong(ndx));
        }
        catch(Exception e){ }
        try
        {
            ndx = curs.getColumnIndex(FLD_MEETINGTIMEZONENAME);
            if (ndx!=-1)
                MeetingTimezoneName = curs.getString(ndx);
        }
        catch(Exception e){ }
        try
        {
            ndx = curs.getColumnIndex(FLD_DURATIONMINS);
            if (ndx!=-1)
                DurationMins = curs.getInt(ndx);
        }
        catch(Exception e){ }
        try
        {
            ndx = curs.getColumnIndex(FLD_REMINDERMINUTES);
            if (ndx!=-1)
                ReminderMinutes = curs.getInt(ndx);
        }
        catch(Exception e){ }
        try
        {
            ndx = curs.getColumnIndex(FLD_REMINDERTYPE);
            if (ndx!=-1)
                ReminderType = curs.getInt(ndx);
        }
        catch(Exception e){ }
        try
        {
            ndx = curs.getColumnIndex(FLD_REMINDERAT);
            if (ndx!=-1)
                ReminderAt = curs.isNull(ndx) ? null : new Date(curs.getLong(ndx));
        }
        catch(Exception e){ }
        try
        {
            ndx = curs.getColumnIndex(FLD_REMINDERSTATUS);
            if (ndx!=-1)
                ReminderStatus = curs.getInt(ndx);
        }
        catch(Exception e){ }
        try
        {
            ndx = curs.getColumnIndex(FLD_ISORGANIZER);
            // Only 1 counts as true: a stored 0, 2 or -1 all load as false.
            if (ndx!=-1)
                IsOrganizer = (curs.getInt(ndx)==1);
        }
        catch(Exception e){ }
        try
        {
            ndx = curs.getColumnIndex(FLD_ISALLDAY);
            if (ndx!=-1)
                IsAllDay = (curs.getInt(ndx)==1);
        }
        catch(Exception e){ }
        try
        {
            ndx = curs.getColumnIndex(FLD_RECURRENCEPARENT);
            if (ndx!=-1)
                RecurrenceParent = curs.getString(ndx);
        }
        catch(Exception e){ }
        try
        {
            ndx = curs.getColumnIndex(FLD_ATTENDEESTATUS);
            if (ndx!=-1)
                AttendeeStatus = curs.getInt(ndx);
        }
        catch(Exception e){ }
        try
        {
            ndx = curs.getColumnIndex(FLD_FBSTATUS);
            if (ndx!=-1)
                FBStatus = curs.getInt(ndx);
        }
        catch(Exception e){ }
        try
        {
            ndx = curs.getColumnIndex(FLD_PRIVACY);
            if (ndx!=-1)
                Privacy = curs.getInt(ndx);
        }
        catch(Exception e){ }
        try
        {
            ndx = curs.getColumnIndex(FLD_MEETINGSTATUS);
            if (ndx!=-1)
                MeetingStatus = curs.getString(ndx);
        }
        catch(Exception e){ }
        try
        {
            ndx = curs.getColumnIndex(FLD_EXCEPTIONSTARTTIME);
            if (ndx!=-1)
                ExceptionStartTime = curs.isNull(ndx) ? null : new Date(curs.getLong(ndx));
        }
        catch(Exception e){ }
        try
        {
            ndx = curs.getColumnIndex(FLD_EXCEPTIONENDTIME);
            if (ndx!=-1)
                ExceptionEndTime = curs.isNull(ndx) ? null : new Date(curs.getLong(ndx));
        }
        catch(Exception e){ }
        // Always true, even when every column was missing or failed.
        return true;
    }

    /**
     * Builds the values for an insert or update from the fields, leaving _id out so the database
     * assigns it on insert and an update cannot change it.
     */
    @Override
    public ContentValues saveRowContentMap()
    {
        // Each nullable field is written either as its value or as an explicit NULL, so a null
        // field clears its column on update rather than leaving the key out.
        ContentValues cv = new ContentValues();
        if (ParentEventID!=null) cv.put(FLD_PARENTEVENTID, ParentEventID); else cv.putNull(FLD_PARENTEVENTID);
        if (AccountID!=null) cv.put(FLD_ACCOUNTID, AccountID); else cv.putNull(FLD_ACCOUNTID);
        if (CatIDs!=null) cv.put(FLD_CATIDS, CatIDs); else cv.putNull(FLD_CATIDS);
        if (PrimaryCategory!=null) cv.put(FLD_PRIMARYCATEGORY, PrimaryCategory); else cv.putNull(FLD_PRIMARYCATEGORY);
        if (Subject!=null) cv.put(FLD_SUBJECT, Subject); else cv.putNull(FLD_SUBJECT);
        if (Body!=null) cv.put(FLD_BODY, Body); else cv.putNull(FLD_BODY);
        if (BodyAbstract!=null) cv.put(FLD_BODYABSTRACT, BodyAbstract); else cv.putNull(FLD_BODYABSTRACT);
        if (Attendees!=null) cv.put(FLD_ATTENDEES, Attendees); else cv.putNull(FLD_ATTENDEES);
        if (Optionals!=null) cv.put(FLD_OPTIONALS, Optionals); else cv.putNull(FLD_OPTIONALS);
        if (Organizers!=null) cv.put(FLD_ORGANIZERS, Organizers); else cv.putNull(FLD_ORGANIZERS);
        if (Resources!=null) cv.put(FLD_RESOURCES, Resources); else cv.putNull(FLD_RESOURCES);
        if (Location!=null) cv.put(FLD_LOCATION, Location); else cv.putNull(FLD_LOCATION);
        // Dates are saved as getTime() milliseconds, the same form loadFromRow reads back with
        // getLong.
        if (StartDateTime!=null) cv.put(FLD_STARTDATETIME, StartDateTime.getTime()); else cv.putNull(FLD_STARTDATETIME);
        if (EndDateTime!=null) cv.put(FLD_ENDDATETIME, EndDateTime.getTime()); else cv.putNull(FLD_ENDDATETIME);
        if (MeetingTimezoneName!=null) cv.put(FLD_MEETINGTIMEZONENAME, MeetingTimezoneName); else cv.putNull(FLD_MEETINGTIMEZONENAME);
        // Primitive int fields are always written as numbers; an object that was never set saves 0
        // for each of them.
        cv.put(FLD_DURATIONMINS, DurationMins);
        cv.put(FLD_REMINDERMINUTES, ReminderMinutes);
        cv.put(FLD_REMINDERTYPE, ReminderType);
        if (ReminderAt!=null) cv.put(FLD_REMINDERAT, ReminderAt.getTime()); else cv.putNull(FLD_REMINDERAT);
        cv.put(FLD_REMINDERSTATUS, ReminderStatus);
        // The boolean goes in as a Boolean value that is stored in an INTEGER column, and
        // loadFromRow only reads it back as true when it is stored as 1.
        cv.put(FLD_ISORGANIZER, IsOrganizer);
        cv.put(FLD_ISALLDAY, IsAllDay);
        if (RecurrenceParent!=null) cv.put(FLD_RECURRENCEPARENT, RecurrenceParent); else cv.putNull(FLD_RECURRENCEPARENT);
        cv.put(FLD_ATTENDEESTATUS, AttendeeStatus);
        cv.put(FLD_FBSTATUS, FBStatus);
        cv.put(FLD_PRIVACY, Privacy);
        if (MeetingStatus!=null) cv.put(FLD_MEETINGSTATUS, MeetingStatus); else cv.putNull(FLD_MEETINGSTATUS);
        if (ExceptionStartTime!=null) cv.put(FLD_EXCEPTIONSTARTTIME, ExceptionStartTime.getTime()); else cv.putNull(FLD_EXCEPTIONSTARTTIME);
        if (ExceptionEndTime!=null) cv.put(FLD_EXCEPTIONENDTIME, ExceptionEndTime.getTime()); else cv.putNull(FLD_EXCEPTIONENDTIME);
        return cv;
    }

    /**
     * The key holds only _id, turned into a string; for example _id 42 gives {"_id": "42"}, and an
     * object that was never loaded gives "0".
     */
    @Override
    public Hashtable<String, String> getPrimaryKeyValues()
    {
        Hashtable<String, String>  cv = new Hashtable<String, String>();
        cv.put(FLD__ID, "" + _id);
        return cv;

    }

    @Override
    protected Integer getItemCode()
    {
        return 85;
    }

    /**
     * Fixed at 1 so serialized copies stay readable while the field list is unchanged.
     */
    private static final long serialVersionUID = 1L;



    // Projection map used to select columns from the database
    @Override
    protected HashMap<String, String> getProjectionMap() {
        // A new map is built on every call, so callers may change the returned map without
        // affecting later calls.
        HashMap<String, String> sProjectionMap;
        sProjectionMap = new HashMap<String, String>();

        // Each column maps to itself under its own name, with no alias or expression, and the
        // thirty entries match columnNames.
        sProjectionMap.put(FLD__ID, FLD__ID);
        sProjectionMap.put(FLD_PARENTEVENTID, FLD_PARENTEVENTID);
        sProjectionMap.put(FLD_ACCOUNTID, FLD_ACCOUNTID);
        sProjectionMap.put(FLD_CATIDS, FLD_CATIDS);
        sProjectionMap.put(FLD_PRIMARYCATEGORY, FLD_PRIMARYCATEGORY);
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
        sProjectionMap.put(FLD_MEETINGTIMEZONENAME, FLD_MEETINGTIMEZONENAME);
        sProjectionMap.put(FLD_DURATIONMINS, FLD_DURATIONMINS);
        sProjectionMap.put(FLD_REMINDERMINUTES, FLD_REMINDERMINUTES);
        sProjectionMap.put(FLD_REMINDERTYPE, FLD_REMINDERTYPE);
        sProjectionMap.put(FLD_REMINDERAT, FLD_REMINDERAT);
        sProjectionMap.put(FLD_REMINDERSTATUS, FLD_REMINDERSTATUS);
        sProjectionMap.put(FLD_ISORGANIZER, FLD_ISORGANIZER);
        sProjectionMap.put(FLD_ISALLDAY, FLD_ISALLDAY);
        sProjectionMap.put(FLD_RECURRENCEPARENT, FLD_RECURRENCEPARENT);
        sProjectionMap.put(FLD_ATTENDEESTATUS, FLD_ATTENDEESTATUS);
        sProjectionMap.put(FLD_FBSTATUS, FLD_FBSTATUS);
        sProjectionMap.put(FLD_PRIVACY, FLD_PRIVACY);
        sProjectionMap.put(FLD_MEETINGSTATUS, FLD_MEETINGSTATUS);
        sProjectionMap.put(FLD_EXCEPTIONSTARTTIME, FLD_EXCEPTIONSTARTTIME);
        sProjectionMap.put(FLD_EXCEPTIONENDTIME, FLD_EXCEPTIONENDTIME);
        return sProjectionMap;
    }
}
