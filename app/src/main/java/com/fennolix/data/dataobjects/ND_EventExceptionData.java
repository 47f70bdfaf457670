/*
 * Maps one row of the ND_EventException table to an object with public fields and back again. The
 * constructor gives DBBase the table and column names, and getCreationScript supplies the matching
 * CREATE TABLE statement. loadFromRow fills the fields from a Cursor, and saveRowContentMap turns
 * them into ContentValues for writing. Adding a column means changing the script, columnNames, the
 * FLD_ constants, the fields, both conversion methods and the projection map together.
 */
package com.fennolix.data.dataobjects;

import android.content.ContentValues;
import android.database.Cursor;

import com.fennolix.libraries.data.DBBase;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

public class ND_EventExceptionData extends DBBase implements
		Serializable {
	private static final long serialVersionUID = 1L;

	public ND_EventExceptionData()
	{
		this.tableName = "ND_EventException";
		// These names must match the creation script column for column.
		this.columnNames = new String [] {"_id","ParentEventID",
				"AccountID", "IsDeleted",
				"ExceptionStartTime", "ExceptionEndTime",
				"CatIDs", "Sensitivity", "BusyStatus",
				 "IsAllDay", "ReminderMins",
				"TimeStamp", "MeetingStatus"};
	}
	
	/**
	 * Returns a blank instance whose constructor has already set the table and column names, so
	 * the caller gets a ready object of this type.
	 */
	public DBBase newInstance ()
	 {
		return new ND_EventExceptionData();
	 }
	
	/**
	 * The two Date fields are stored as INTEGER milliseconds since the epoch, and the booleans as
	 * INTEGER 0 or 1.
	 */
	public static String getCreationScript() {
		String script = "CREATE TABLE ND_EventException (";
		script += "_id INTEGER PRIMARY KEY AUTOINCREMENT,";
		script += "ParentEventID TEXT,";
		script += "AccountID TEXT,";
		script += "IsDeleted INTEGER,";
		script += "ExceptionStartTime INTEGER,";
		script += "ExceptionEndTime INTEGER,";
		script += "CatIDs TEXT,";
		script += "Sensitivity INTEGER,";
		script += "BusyStatus INTEGER,";
		script += "IsAllDay INTEGER,";
		script += "ReminderMins INTEGER,";
		script += "TimeStamp INTEGER,";
		script += "MeetingStatus INTEGER";
		script += ");";

		return script;
	}
	
	
	/**
	 * Field Names for exceptions
	 */
	public static final String FLD__ID = "_id";
	public static final String FLD_PARENTEVENTID = "ParentEventID";
	public static final String FLD_ACCOUNTID = "AccountID";
	public static final String FLD_ISDELETED = "IsDeleted";
	public static final String FLD_EXCEPTIONSTARTTIME = "ExceptionStartTime";
	public static final String FLD_EXCEPTIONENDTIME = "ExceptionEndTime";
	public static final String FLD_CATIDS = "CatIDs";
	public static final String FLD_SENSITIVITY = "Sensitivity";
	public static final String FLD_BUSYSTATUS = "BusyStatus";
	public static final String FLD_ISALLDAY = "IsAllDay";
	public static final String FLD_REMINDERMINS = "ReminderMins";
	public static final String FLD_TIMESTAMP = "TimeStamp";
	public static final String FLD_MEETINGSTATUS = "MeetingStatus";


	/**
	 * Filled by AUTOINCREMENT on insert; saveRowContentMap never writes it, so the database
	 * assigns it.
	 */
	public int _id;
	public String ParentEventID;
	public String AccountID;
	public boolean IsDeleted;
	public Date ExceptionStartTime;
	public Date ExceptionEndTime;
	public String CatIDs;
	public int Sensitivity;
	public int BusyStatus;
	public boolean IsAllDay;
	public int ReminderMins;
	public int TimeStamp;
	public int MeetingStatus;


	
	/**
	 * Loads up object from row
	 */
	public boolean loadFromRow(Cursor curs) {
		// Each column is read in its own try block, so a column missing from the cursor (index -1)
		// or one that fails to convert leaves only that field at its current value. The rest still
		// load, and the method returns true in every case.
		int ndx = 0;

		try {
			ndx = curs.getColumnIndex(FLD__ID);
			if (ndx != -1)
				_id = curs.getInt(ndx);
		} catch (Exception ex) {
		}
		try {
			ndx = curs.getColumnIndex(FLD_PARENTEVENTID);
			if (ndx != -1)
				ParentEventID = curs.getString(ndx);
		} catch (Exception ex) {
		}
		try {
			ndx = curs.getColumnIndex(FLD_ACCOUNTID);
			if (ndx != -1)
				AccountID = curs.getString(ndx);
		} catch (Exception ex) {
		}
		try {
			ndx = curs.getColumnIndex(FLD_ISDELETED);
			// Only a stored value of exactly 1 gives true; 0, 2 or any other value gives false.
			if (ndx != -1)
				IsDeleted = curs.getInt(ndx) == 1;
		} catch (Exception ex) {
		}
		try {
			ndx = curs.getColumnIndex(FLD_EXCEPTIONSTARTTIME);
			// The stored long is turned back into a Date; for example, 0 gives the epoch instant.
			if (ndx != -1)
				ExceptionStartTime = new Date(curs.getLong(ndx));
		} catch (Exception ex) {
		}
		try {
			ndx = curs.getColumnIndex(FLD_EXCEPTIONENDTIME);
			if (ndx != -1)
				ExceptionEndTime = new Date(curs.getLong(ndx));
		} catch (Exception ex) {
		}
		try {
			ndx = curs.getColumnIndex(FLD_CATIDS);
			if (ndx != -1)
				CatIDs = curs.getString(ndx);
		} catch (Exception ex) {
		}
		try {
			ndx = curs.getColumnIndex(FLD_SENSITIVITY);
			if (ndx != -1)
				Sensitivity = curs.getInt(ndx);
		} catch (Exception ex) {
		}
		try {
			ndx = curs.getColumnIndex(FLD_BUSYSTATUS);
			if (ndx != -1)
				BusyStatus = curs.getInt(ndx);
		} catch (Exception ex) {
		}
		try {
			ndx = curs.getColumnIndex(FLD_ISALLDAY);
			if (ndx != -1)
				IsAllDay = curs.getInt(ndx) == 1;
		} catch (Exception ex) {
		}
		try {
			ndx = curs.getColumnIndex(FLD_REMINDERMINS);
			if (ndx != -1)
				ReminderMins = curs.getInt(ndx);
		} catch (Exception ex) {
		}
		try {
			ndx = curs.getColumnIndex(FLD_TIMESTAMP);
			if (ndx != -1)
				TimeStamp = curs.getInt(ndx);
		} catch (Exception ex) {
		}
		try {
			ndx = curs.getColumnIndex(FLD_MEETINGSTATUS);
			if (ndx != -1)
				MeetingStatus = curs.getInt(ndx);
		} catch (Exception ex) {
		}

		return true;
	}

	/**
	 * Returns content values for object
	 */
	public ContentValues saveRowContentMap() {
		// Null fields are written with putNull rather than left out, so an update clears the
		// stored value instead of keeping the old one.
		ContentValues cv = new ContentValues();
		if (ParentEventID != null)
		cv.put(FLD_PARENTEVENTID, ParentEventID);
		else
			cv.putNull(FLD_PARENTEVENTID);
		
		if (AccountID != null)
			cv.put(FLD_ACCOUNTID, AccountID);
			else
				cv.putNull(FLD_ACCOUNTID);
		// The boolean is stored as 1 or 0, which matches the == 1 test in loadFromRow.
		cv.put(FLD_ISDELETED, IsDeleted);

		// getTime converts to epoch milliseconds, the inverse of new Date(long) in loadFromRow.
		if (ExceptionStartTime != null)
			cv.put(FLD_EXCEPTIONSTARTTIME, ExceptionStartTime.getTime());
			else
				cv.putNull(FLD_EXCEPTIONSTARTTIME);
		if (ExceptionEndTime != null)
			cv.put(FLD_EXCEPTIONENDTIME, ExceptionEndTime.getTime());
			else
				cv.putNull(FLD_EXCEPTIONENDTIME);
		
		if (CatIDs != null)
			cv.put(FLD_CATIDS, CatIDs);
			else
				cv.putNull(FLD_CATIDS);

		// Primitive fields can't be null, so they are always written; their defaults of 0 or false
		// are stored as real values.
		cv.put(FLD_SENSITIVITY, Sensitivity);
		cv.put(FLD_BUSYSTATUS, BusyStatus);
		cv.put(FLD_ISALLDAY, IsAllDay);
		cv.put(FLD_REMINDERMINS, ReminderMins);
		cv.put(FLD_TIMESTAMP, TimeStamp);
		cv.put(FLD_MEETINGSTATUS, MeetingStatus);

		return cv;
	}

	public Hashtable<String, String> getPrimaryKeyValues() {
		Hashtable<String, String> cv = new Hashtable<String, String>();
		// The key is converted to a string by concatenation, so an _id of 42 becomes "42".
		cv.put("_id", "" + _id);
		return cv;
	}

	@Override
	protected HashMap<String, String> getProjectionMap() {
		HashMap<String, String> sProjectionMap;
		sProjectionMap = new HashMap<String, String>();
		// Each column maps to itself, so requested names pass through unchanged.
		sProjectionMap.put(FLD__ID, FLD__ID);
		sProjectionMap.put(FLD_PARENTEVENTID, FLD_PARENTEVENTID);
		sProjectionMap.put(FLD_ACCOUNTID, FLD_ACCOUNTID);
		sProjectionMap.put(FLD_ISDELETED, FLD_ISDELETED);

		sProjectionMap.put(FLD_EXCEPTIONSTARTTIME, FLD_EXCEPTIONSTARTTIME);
		sProjectionMap.put(FLD_EXCEPTIONENDTIME, FLD_EXCEPTIONENDTIME);
		sProjectionMap.put(FLD_CATIDS, FLD_CATIDS);
		sProjectionMap.put(FLD_SENSITIVITY, FLD_SENSITIVITY);
		sProjectionMap.put(FLD_BUSYSTATUS, FLD_BUSYSTATUS);
		sProjectionMap.put(FLD_ISALLDAY, FLD_ISALLDAY);
		sProjectionMap.put(FLD_REMINDERMINS, FLD_REMINDERMINS);
		sProjectionMap.put(FLD_TIMESTAMP, FLD_TIMESTAMP);
		sProjectionMap.put(FLD_MEETINGSTATUS, FLD_MEETINGSTATUS);
		
		
		return sProjectionMap;
	}

	@Override
	protected Integer getItemCode() {
		// This is a constant, the same for every instance of this class.
		return 170;
	}

}
