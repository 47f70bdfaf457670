/*
 * Maps one task row of the SQLite table ND_TaskData to public fields and back. The constructor
 * gives the DBBase base its table name and column list, getCreationScript builds the matching
 * CREATE TABLE, loadFromRow fills the fields from the current Cursor row, and saveRowContentMap
 * turns them into ContentValues for writing. Dates live as epoch milliseconds in INTEGER columns
 * and the completion flag as an integer read back as true only when it is 1. The FLD_ constants
 * are the single source of column names, so a new column has to be added to the constants, the
 * column array, the script, both row methods and the projection map together.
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
 * A plain record whose public fields are read and written directly; being Serializable lets a
 * whole task be passed around as one object, while DBBase supplies the table plumbing driven by
 * the overrides below.
 */
public class ND_TaskData extends DBBase implements Serializable {

	/**
	 * Fixed so that serialized instances keep matching this class while the field set is
	 * compatible; changing fields without reviewing this id can break reading old serialized data.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Every FLD_ string is a real column name in the table, so changing one renames a column the
	 * existing database does not have.
	 */
	public static final String FLD__ID = "_id";
	public static final String FLD_TASKID = "TaskID";
	public static final String FLD_FOLDERID= "FolderID";
	public static final String FLD_TASKCHANGEKEY= "TaskChangeKey";
	public static final String FLD_ORIGINALTASKID = "OriginalTaskID";
	public static final String FLD_ORIGINALTASKCHANGEKEY = "OriginalTaskChangeKey";
	public static final String FLD_CATIDS="CatIDs";
	public static final String FLD_PRIMARYCATEGORY="PrimaryCategory";
	public static final String FLD_OPERATION="Operation";
	public static final String FLD_DIRECTION="Direction";
	public static final String FLD_STATUS="Status";
	public static final String FLD_RETRYCOUNT="RetryCount";
	// task data
	public static final String FLD_SUBJECT="Subject";
	public static final String FLD_BODY="Body";
	public static final String FLD_BODYABSTRACT="BodyAbstract";
	public static final String FLD_BODYFORMAT="BodyFormat";
	public static final String FLD_STARTDATE="StartDate";
	public static final String FLD_DUEDATE="DueDate";
	public static final String FLD_COMPLETEDDATE="CompletedDate";
	public static final String FLD_COMPLETEPERCENT="CompletePercent";	
	public static final String FLD_ISCOMPLETE="IsComplete";
	public static final String FLD_IMPORTANCE="Importance";
	public static final String FLD_SENSITIVITY="Sensitivity";
	public static final String FLD_REMINDERAT="ReminderAt";
	public static final String FLD_REMINDERSTATUS="ReminderStatus";
	// recurrence
	public static final String FLD_RECURRENCETYPE="RecurrenceType";			
	public static final String FLD_RECURRENCESTART="RecurrenceStart";
	public static final String FLD_RECURRENCEUNTIL="RecurrenceUntil";
	/**
	 * This string is the stored column name exactly as created in the table, so its spelling must
	 * be kept as it is for existing data to be found.
	 */
	public static final String FLD_RECURRENCEOCURRENCES="RecurrenceOcurrences";
	public static final String FLD_RECURRENCEINTERVAL="RecurrenceInterval";
	public static final String FLD_RECURRENCEDAYOFWEEK="RecurrenceDayOfWeek";
	public static final String FLD_RECURRENCEDAYOFMONTH="RecurrenceDayOfMonth";
	public static final String FLD_RECURRENCEWEEKOFMONTH="RecurrenceWeekOfMonth";
	public static final String FLD_RECURRENCEMONTHOFYEAR="RecurrenceMonthOfYear";
	public static final String FLD_RECURRENCEREGENERATE="RecurrenceRegenerate";
	public static final String FLD_RECURRENCEDEADOCCUR="RecurrenceDeadOccur";
	public static final String FLD_SORTORDER="SortOrder";

		
	/**
	 * Assigned by the AUTOINCREMENT primary key; saveRowContentMap never writes it, so it only
	 * gets a value from loadFromRow and stays 0 on a new object.
	 */
	public int _id;
	// task id stuff
	public String TaskID;
	public String FolderID;
	public String TaskChangeKey;
	public String OriginalTaskID;
	public String OriginalTaskChangeKey;	
	public String CatIDs;
	public String PrimaryCategory;
	public int Operation;
	public int Direction;
	public int Status;
	public int RetryCount;
	// task data
	public String Subject;
	public String Body;
	public String BodyAbstract;
	public String BodyFormat;
	/**
	 * Date fields may be null; a null is saved as an SQL NULL and read back as null, unlike the
	 * int fields, which have no empty state.
	 */
	public Date StartDate;
	public Date DueDate;
	public Date CompletedDate;
	public int CompletePercent;	
	public boolean IsComplete;
	public int Importance;
	public int Sensitivity;
	public Date ReminderAt;
	public int ReminderStatus;
	// recurrence
	public int RecurrenceType;
	public Date RecurrenceStart;
	public Date RecurrenceUntil;
	public int RecurrenceOcurrences;
	public int RecurrenceInterval;
	public int RecurrenceDayOfWeek;
	public int RecurrenceDayOfMonth;
	public int RecurrenceWeekOfMonth;
	public int RecurrenceMonthOfYear;
	public int RecurrenceRegenerate;
	public int RecurrenceDeadOccur;
	public int SortOrder;

	/**
	 * Sets the inherited tableName and columnNames; the array holds the same 37 columns in the
	 * same order as getCreationScript, starting with the key column _id.
	 */
	public ND_TaskData()
	{
		tableName="ND_TaskData";		
		this.columnNames = new String[] {
			    FLD__ID,
			    FLD_TASKID,
			    FLD_FOLDERID,
			    FLD_TASKCHANGEKEY,
			    FLD_ORIGINALTASKID,
			    FLD_ORIGINALTASKCHANGEKEY,
			    FLD_CATIDS,
			    FLD_PRIMARYCATEGORY,
			    FLD_OPERATION,
			    FLD_DIRECTION,
			    FLD_STATUS,
			    FLD_RETRYCOUNT,
			    FLD_SUBJECT,
			    FLD_BODY,
			    FLD_BODYABSTRACT,
			    FLD_BODYFORMAT, 
			    FLD_STARTDATE ,
			    FLD_DUEDATE,
			    FLD_COMPLETEDDATE,
			    FLD_COMPLETEPERCENT,
			    FLD_ISCOMPLETE,
			    FLD_IMPORTANCE,
			    FLD_SENSITIVITY,
			    FLD_REMINDERAT,
			    FLD_REMINDERSTATUS,
			    FLD_RECURRENCETYPE,			
			    FLD_RECURRENCESTART,
			    FLD_RECURRENCEUNTIL,
			    FLD_RECURRENCEOCURRENCES,
			    FLD_RECURRENCEINTERVAL,
			    FLD_RECURRENCEDAYOFWEEK,
			    FLD_RECURRENCEDAYOFMONTH,
			    FLD_RECURRENCEWEEKOFMONTH,
			    FLD_RECURRENCEMONTHOFYEAR,
			    FLD_RECURRENCEREGENERATE,
			    FLD_RECURRENCEDEADOCCUR,
			    FLD_SORTORDER
			};

	}
	

	/**
	 * Returns a fresh, empty task whose table name and columns are already set by the constructor,
	 * so the base class can build objects of the right type.
	 */
	@Override
	public DBBase newInstance() {
		return new ND_TaskData();
	}
	
	
	/**
	 * Static so the table can be created before any object exists; the table name is written out
	 * here as well as in the constructor, so the two must be changed together.
	 */
	public static String getCreationScript()
	{
		
		// one table with id is all we need.
		String sql = "CREATE TABLE " + "ND_TaskData" + " (" 
		+ FLD__ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
		+ FLD_TASKID + " TEXT," 
		+ FLD_FOLDERID + " TEXT," 
		+ FLD_TASKCHANGEKEY + " TEXT," 
		+ FLD_ORIGINALTASKID + " TEXT," 
		+ FLD_ORIGINALTASKCHANGEKEY + " TEXT," 
		+ FLD_CATIDS + " TEXT," 
		+ FLD_PRIMARYCATEGORY + " TEXT," 
		+ FLD_OPERATION + " INTEGER," 
		+ FLD_DIRECTION + " INTEGER," 
		+ FLD_STATUS + " INTEGER," 
		+ FLD_RETRYCOUNT + " INTEGER," 
		+ FLD_SUBJECT + " TEXT," 
		+ FLD_BODY + " TEXT," 
		+ FLD_BODYABSTRACT + " TEXT," 
		+ FLD_BODYFORMAT + " TEXT," 
		+ FLD_STARTDATE + " INTEGER," 
		+ FLD_DUEDATE + " INTEGER," 
		+ FLD_COMPLETEDDATE + " INTEGER," 
		+ FLD_COMPLETEPERCENT + " INTEGER," 
		+ FLD_ISCOMPLETE + " INTEGER," 
		+ FLD_IMPORTANCE + " INTEGER," 
		+ FLD_SENSITIVITY + " INTEGER," 
		+ FLD_REMINDERAT + " INTEGER," 
		+ FLD_REMINDERSTATUS + " INTEGER," 
		+ FLD_RECURRENCETYPE + " INTEGER," 
		+ FLD_RECURRENCESTART + " INTEGER," 
		+ FLD_RECURRENCEUNTIL + " INTEGER," 
		+ FLD_RECURRENCEOCURRENCES + " INTEGER," 
		+ FLD_RECURRENCEINTERVAL + " INTEGER," 
		+ FLD_RECURRENCEDAYOFWEEK + " INTEGER," 
		+ FLD_RECURRENCEDAYOFMONTH + " INTEGER," 
		+ FLD_RECURRENCEWEEKOFMONTH + " INTEGER," 
		+ FLD_RECURRENCEMONTHOFYEAR + " INTEGER," 
		+ FLD_RECURRENCEREGENERATE + " INTEGER," 
		+ FLD_RECURRENCEDEADOCCUR + " INTEGER," 
		+ FLD_SORTORDER + " INTEGER"
			+ ");";
		
		return sql;
	}
	
	/**
	 * Shows only the subject; String.format turns a null Subject into the text "null" rather than
	 * throwing.
	 */
	@Override
	public String toString() 
	{
		return (String.format("%s",Subject));
	}


	/**
	 * Copies columns from the cursor's current row, so the cursor must already be positioned on a
	 * row. Each column has its own try block, so one failing read leaves that field as it was and
	 * the rest still load. A column missing from the query gives index -1 and its field is left
	 * untouched, which lets a partial projection refresh only some fields.
	 */
	@Override
	public boolean loadFromRow(Cursor curs) {
		
		// Reused for every column lookup; it holds only the most recent index.
		int ndx;
		try
		{
			ndx=curs.getColumnIndex(FLD__ID);if(ndx!=-1)_id=curs.getInt(ndx);
		}
		catch (Exception err)
		{}
		try
		{
			// SQLite cursors return null from getString for a NULL column, so text fields come
			// back as null rather than as empty strings.
			ndx=curs.getColumnIndex(FLD_TASKID);if(ndx!=-1)TaskID=curs.getString(ndx);
		}
		catch (Exception err)
		{}
		try
		{
			ndx=curs.getColumnIndex(FLD_FOLDERID);if(ndx!=-1)FolderID=curs.getString(ndx);
		}
		catch (Exception err)
		{}
		try
		{
			ndx=curs.getColumnIndex(FLD_TASKCHANGEKEY);if(ndx!=-1)TaskChangeKey=curs.getString(ndx);
		}
		catch (Exception err)
		{}
		try
		{
			ndx=curs.getColumnIndex(FLD_ORIGINALTASKID);if(ndx!=-1)OriginalTaskID=curs.getString(ndx);
		}
		catch (Exception err)
		{}
		try
		{
			ndx=curs.getColumnIndex(FLD_ORIGINALTASKCHANGEKEY);if(ndx!=-1)OriginalTaskChangeKey=curs.getString(ndx);
		}
		catch (Exception err)
		{}
		try
		{
			ndx=curs.getColumnIndex(FLD_CATIDS);if(ndx!=-1)CatIDs=curs.getString(ndx);
		}
		catch (Exception err)
		{}
		try
		{
			ndx=curs.getColumnIndex(FLD_PRIMARYCATEGORY);if(ndx!=-1)PrimaryCategory=curs.getString(ndx);
		}
		catch (Exception err)
		{}
		try
		{
			// Int fields cannot hold null; SQLite cursors return 0 from getInt on a NULL column,
			// so a NULL and a stored 0 read the same.
			ndx=curs.getColumnIndex(FLD_OPERATION);if(ndx!=-1)Operation=curs.getInt(ndx);
		}
		catch (Exception err)
		{}
		try
		{
			ndx=curs.getColumnIndex(FLD_DIRECTION);if(ndx!=-1)Direction=curs.getInt(ndx);
		}
		catch (Exception err)
		{}
		try
		{
			ndx=curs.getColumnIndex(FLD_STATUS);if(ndx!=-1)Status=curs.getInt(ndx);
		}
		catch (Exception err)
		{}
		try
		{
			ndx=curs.getColumnIndex(FLD_RETRYCOUNT);if(ndx!=-1)RetryCount=curs.getInt(ndx);
		}
		catch (Exception err)
		{}
		try
		{
			ndx=curs.getColumnIndex(FLD_SUBJECT);if(ndx!=-1)Subject=curs.getString(ndx);
		}
		catch (Exception err)
		{}
		try
		{
			ndx=curs.getColumnIndex(FLD_BODY);if(ndx!=-1)Body=curs.getString(ndx);
		}
		catch (Exception err)
		{}
		try
		{
			ndx=curs.getColumnIndex(FLD_BODYABSTRACT);if(ndx!=-1)BodyAbstract=curs.getString(ndx);
		}
		catch (Exception err)
		{}
		try
		{
			ndx=curs.getColumnIndex(FLD_BODYFORMAT);if(ndx!=-1)BodyFormat=curs.getString(ndx);
		}
		catch (Exception err)
		{}
		try
		{
			// Dates are stored as epoch milliseconds in INTEGER columns; a date saved as null (a
			// NULL column) reads back as null.
			ndx=curs.getColumnIndex(FLD_STARTDATE);if(ndx!=-1)StartDate=curs.isNull(ndx)?null:new Date(curs.getLong(ndx));
		}
		catch (Exception err)
		{}
		try
		{
			ndx=curs.getColumnIndex(FLD_DUEDATE);if(ndx!=-1)DueDate=curs.isNull(ndx)?null:new Date(curs.getLong(ndx));
		}
		catch (Exception err)
		{}
		try
		{
			ndx=curs.getColumnIndex(FLD_COMPLETEDDATE);if(ndx!=-1)CompletedDate=curs.isNull(ndx)?null:new Date(curs.getLong(ndx));
		}
		catch (Exception err)
		{}	
		try
		{
			ndx=curs.getColumnIndex(FLD_COMPLETEPERCENT);if(ndx!=-1)CompletePercent=curs.getInt(ndx);
		}
		catch (Exception err)
		{}
		try
		{
	    ndx=curs.getColumnIndex(FLD_ISCOMPLETE);
		// Only a stored 1 gives true; 0, NULL (read as 0) or any other number, for example 2,
		// gives false.
		if(ndx!=-1)	IsComplete=curs.getInt(ndx)==1?true:false;
		}
		catch (Exception err)
		{}
		try
		{
			ndx=curs.getColumnIndex(FLD_IMPORTANCE);if(ndx!=-1)Importance=curs.getInt(ndx);
		}
		catch (Exception err)
		{}
		try
		{
			ndx=curs.getColumnIndex(FLD_SENSITIVITY);if(ndx!=-1)Sensitivity=curs.getInt(ndx);
		}
		catch (Exception err)
		{}
		try
		{
			ndx=curs.getColumnIndex(FLD_REMINDERAT);if(ndx!=-1)ReminderAt=curs.isNull(ndx)?null:new Date(curs.getLong(ndx));
		}
		catch (Exception err)
		{}
		try
		{
			ndx=curs.getColumnIndex(FLD_REMINDERSTATUS);if(ndx!=-1)ReminderStatus=curs.getInt(ndx);
		}
		catch (Exception err)
		{}
		try
		{
			ndx=curs.getColumnIndex(FLD_RECURRENCETYPE);if(ndx!=-1)RecurrenceType=curs.getInt(ndx);
		}
		catch (Exception err)
		{}
		try
		{
			ndx=curs.getColumnIndex(FLD_RECURRENCESTART);if(ndx!=-1)RecurrenceStart=curs.isNull(ndx)?null:new Date(curs.getLong(ndx));
		}
		catch (Exception err)
		{}
		try
		{
			ndx=curs.getColumnIndex(FLD_RECURRENCEUNTIL);if(ndx!=-1)RecurrenceUntil=curs.isNull(ndx)?null:new Date(curs.getLong(ndx));
		}
		catch (Exception err)
		{}
		try
		{
			ndx=curs.getColumnIndex(FLD_RECURRENCEOCURRENCES);if(ndx!=-1)RecurrenceOcurrences=curs.getInt(ndx);
		}
		catch (Exception err)
		{}
		try
		{
			ndx=curs.getColumnIndex(FLD_RECURRENCEINTERVAL);if(ndx!=-1)RecurrenceInterval=curs.getInt(ndx);
		}
		catch (Exception err)
		{}
		try
		{
			ndx=curs.getColumnIndex(FLD_RECURRENCEDAYOFWEEK);if(ndx!=-1)RecurrenceDayOfWeek=curs.getInt(ndx);
		}
		catch (Exception err)
		{}
		try
		{
			ndx=curs.getColumnIndex(FLD_RECURRENCEDAYOFMONTH);if(ndx!=-1)RecurrenceDayOfMonth=curs.getInt(ndx);
		}
		catch (Exception err)
		{}
		try
		{
			ndx=curs.getColumnIndex(FLD_RECURRENCEWEEKOFMONTH);if(ndx!=-1)RecurrenceWeekOfMonth=curs.getInt(ndx);
		}
		catch (Exception err)
		{}
		try
		{
			ndx=curs.getColumnIndex(FLD_RECURRENCEMONTHOFYEAR);if(ndx!=-1)RecurrenceMonthOfYear=curs.getInt(ndx);
		}
		catch (Exception err)
			{}
		try
		{
			ndx=curs.getColumnIndex(FLD_RECURRENCEREGENERATE);if(ndx!=-1)RecurrenceRegenerate=curs.getInt(ndx);
		}
		catch (Exception err)
		{}
		try
		{
			ndx=curs.getColumnIndex(FLD_RECURRENCEDEADOCCUR);if(ndx!=-1)RecurrenceDeadOccur=curs.getInt(ndx);
		}
		catch (Exception err)
		{}
		try
		{
			ndx=curs.getColumnIndex(FLD_SORTORDER);if(ndx!=-1)SortOrder=curs.getInt(ndx);
		}
		catch (Exception err)
		{}
	
		// Always reports success, even if no column was found or every read failed, so callers
		// cannot use the result to detect a bad row.
		return true;
	}


	/**
	 * Builds the values for an insert or update without _id, so an insert lets the database assign
	 * the key and an update never changes it. Null strings and dates are put as explicit NULLs
	 * instead of being left out, so an update clears the stored value rather than keeping the old
	 * one; int and boolean fields are always written.
	 */
	@Override
	public ContentValues saveRowContentMap() 
	{
		ContentValues cv = new ContentValues();
		// Each nullable text field follows the same pattern: its value when set, otherwise an
		// explicit NULL for that column.
		if (TaskID!=null)
			cv.put(FLD_TASKID, TaskID);
		else
			cv.putNull(FLD_TASKID);
		if (FolderID!=null)
			cv.put(FLD_FOLDERID, FolderID);
		else
			cv.putNull(FLD_FOLDERID);
		if (TaskChangeKey!=null)
			cv.put(FLD_TASKCHANGEKEY, TaskChangeKey);
		else
			cv.putNull(FLD_TASKCHANGEKEY);
		if (OriginalTaskID!=null)
			cv.put(FLD_ORIGINALTASKID, OriginalTaskID);
		else
			cv.putNull(FLD_ORIGINALTASKID);
		if (OriginalTaskChangeKey!=null)
			cv.put(FLD_ORIGINALTASKCHANGEKEY, OriginalTaskChangeKey);
		else
			cv.putNull(FLD_ORIGINALTASKCHANGEKEY);
		if (CatIDs!=null)
			cv.put(FLD_CATIDS, CatIDs);
		else
			cv.putNull(FLD_CATIDS);
		if (PrimaryCategory!=null)
			cv.put(FLD_PRIMARYCATEGORY, PrimaryCategory);
		else
			cv.putNull(FLD_PRIMARYCATEGORY);
		// These ints are written as they are, including 0, so an object that was never loaded
		// resets them to 0 on update.
		cv.put(FLD_OPERATION, Operation);
		cv.put(FLD_DIRECTION, Direction);
		cv.put(FLD_STATUS, Status);
		cv.put(FLD_RETRYCOUNT, RetryCount);
		if (Subject!=null)
			cv.put(FLD_SUBJECT, Subject);
		else
			cv.putNull(FLD_SUBJECT);
		if (Body!=null)
			cv.put(FLD_BODY, Body);
		else
			cv.putNull(FLD_BODY);
		if (BodyAbstract!=null)
			cv.put(FLD_BODYABSTRACT, BodyAbstract);
		else
			cv.putNull(FLD_BODYABSTRACT);
		if (BodyFormat!=null)
			cv.put(FLD_BODYFORMAT, BodyFormat);
		else
			cv.putNull(FLD_BODYFORMAT);
		// getTime gives epoch milliseconds, matching the getLong read in loadFromRow; for example
		// new Date(0) is stored as 0 and reads back as Date(0), while a null date takes the
		// putNull branch and reads back as null.
		if (StartDate!=null)
			cv.put(FLD_STARTDATE, StartDate.getTime());
		else 
			cv.putNull(FLD_STARTDATE);
		if (DueDate!=null)
			cv.put(FLD_DUEDATE, DueDate.getTime());
		else 
			cv.putNull(FLD_DUEDATE);
		if (CompletedDate!=null)
			cv.put(FLD_COMPLETEDDATE, CompletedDate.getTime());
		else 
			cv.putNull(FLD_COMPLETEDDATE);
		cv.put(FLD_COMPLETEPERCENT, CompletePercent);
		// A Boolean in ContentValues is stored by SQLite as 1 or 0, which is the form the ==1 test
		// in loadFromRow expects.
		cv.put(FLD_ISCOMPLETE, IsComplete);
		cv.put(FLD_IMPORTANCE, Importance);
		cv.put(FLD_SENSITIVITY, Sensitivity);
		// Same null handling as the other dates, so a cleared reminder time is saved as NULL and
		// not as epoch 0.
		if (ReminderAt!=null)
			cv.put(FLD_REMINDERAT, ReminderAt.getTime());
		else 
			cv.putNull(FLD_REMINDERAT);
		cv.put(FLD_REMINDERSTATUS, ReminderStatus);
		cv.put(FLD_RECURRENCETYPE, RecurrenceType);
		if (RecurrenceStart!=null)
			cv.put(FLD_RECURRENCESTART, RecurrenceStart.getTime());
		else 
			cv.putNull(FLD_RECURRENCESTART);
		if (RecurrenceUntil!=null)
			cv.put(FLD_RECURRENCEUNTIL, RecurrenceUntil.getTime());
		else 
			cv.putNull(FLD_RECURRENCEUNTIL);
		cv.put(FLD_RECURRENCEOCURRENCES, RecurrenceOcurrences);
		cv.put(FLD_RECURRENCEINTERVAL, RecurrenceInterval);
		cv.put(FLD_RECURRENCEDAYOFWEEK, RecurrenceDayOfWeek);
		cv.put(FLD_RECURRENCEDAYOFMONTH, RecurrenceDayOfMonth);
		cv.put(FLD_RECURRENCEWEEKOFMONTH, RecurrenceWeekOfMonth);
		cv.put(FLD_RECURRENCEMONTHOFYEAR, RecurrenceMonthOfYear);
		cv.put(FLD_RECURRENCEREGENERATE, RecurrenceRegenerate);
		cv.put(FLD_RECURRENCEDEADOCCUR, RecurrenceDeadOccur);
		cv.put(FLD_SORTORDER, SortOrder);
		return cv;
	}

	/**
	 * Identifies the row by _id alone, as text; for example _id 42 gives {"_id" = "42"}, and an
	 * object never loaded gives "0".
	 */
	@Override
	public Hashtable<String,String> getPrimaryKeyValues() 
	{
		Hashtable<String,String> cv = new Hashtable<String,String>();
		cv.put(FLD__ID,""+_id);
		return cv;
	}

	/**
	 * Maps every column name to itself, one entry per column in columnNames; a new map is built on
	 * each call, so callers changing it do not affect later calls.
	 */
	@Override
	protected HashMap<String, String> getProjectionMap() {
		HashMap<String, String> sProjectionMap = new HashMap<String, String>();		
	    sProjectionMap.put(FLD__ID,FLD__ID);
	    sProjectionMap.put(FLD_TASKID,FLD_TASKID);
	    sProjectionMap.put(FLD_FOLDERID,FLD_FOLDERID);
	    sProjectionMap.put(FLD_TASKCHANGEKEY,FLD_TASKCHANGEKEY);
	    sProjectionMap.put(FLD_ORIGINALTASKID,FLD_ORIGINALTASKID);
	    sProjectionMap.put(FLD_ORIGINALTASKCHANGEKEY,FLD_ORIGINALTASKCHANGEKEY);
	    sProjectionMap.put(FLD_CATIDS,FLD_CATIDS);
	    sProjectionMap.put(FLD_PRIMARYCATEGORY,FLD_PRIMARYCATEGORY);
	    sProjectionMap.put(FLD_OPERATION,FLD_OPERATION);
	    sProjectionMap.put(FLD_DIRECTION,FLD_DIRECTION);
	    sProjectionMap.put(FLD_STATUS,FLD_STATUS);
	    sProjectionMap.put(FLD_RETRYCOUNT,FLD_RETRYCOUNT);
	    sProjectionMap.put(FLD_SUBJECT,FLD_SUBJECT);
	    sProjectionMap.put(FLD_BODY,FLD_BODY);
	    sProjectionMap.put(FLD_BODYABSTRACT,FLD_BODYABSTRACT);
	    sProjectionMap.put(FLD_BODYFORMAT,FLD_BODYFORMAT);
	    sProjectionMap.put(FLD_STARTDATE,FLD_STARTDATE);
	    sProjectionMap.put(FLD_DUEDATE,FLD_DUEDATE);
	    sProjectionMap.put(FLD_COMPLETEDDATE,FLD_COMPLETEDDATE);
	    sProjectionMap.put(FLD_COMPLETEPERCENT,FLD_COMPLETEPERCENT);
	    sProjectionMap.put(FLD_ISCOMPLETE,FLD_ISCOMPLETE);
	    sProjectionMap.put(FLD_IMPORTANCE,FLD_IMPORTANCE);
	    sProjectionMap.put(FLD_SENSITIVITY,FLD_SENSITIVITY);
	    sProjectionMap.put(FLD_REMINDERAT,FLD_REMINDERAT);
	    sProjectionMap.put(FLD_REMINDERSTATUS,FLD_REMINDERSTATUS);
	    sProjectionMap.put(FLD_RECURRENCETYPE,FLD_RECURRENCETYPE);
	    sProjectionMap.put(FLD_RECURRENCESTART,FLD_RECURRENCESTART);
	    sProjectionMap.put(FLD_RECURRENCEUNTIL,FLD_RECURRENCEUNTIL);
	    sProjectionMap.put(FLD_RECURRENCEOCURRENCES,FLD_RECURRENCEOCURRENCES);
	    sProjectionMap.put(FLD_RECURRENCEINTERVAL,FLD_RECURRENCEINTERVAL);
	    sProjectionMap.put(FLD_RECURRENCEDAYOFWEEK,FLD_RECURRENCEDAYOFWEEK);
	    sProjectionMap.put(FLD_RECURRENCEDAYOFMONTH,FLD_RECURRENCEDAYOFMONTH);
	    sProjectionMap.put(FLD_RECURRENCEWEEKOFMONTH,FLD_RECURRENCEWEEKOFMONTH);
	    sProjectionMap.put(FLD_RECURRENCEMONTHOFYEAR,FLD_RECURRENCEMONTHOFYEAR);
	    sProjectionMap.put(FLD_RECURRENCEREGENERATE,FLD_RECURRENCEREGENERATE);
	    sProjectionMap.put(FLD_RECURRENCEDEADOCCUR,FLD_RECURRENCEDEADOCCUR);
	    sProjectionMap.put(FLD_SORTORDER,FLD_SORTORDER);		
		return sProjectionMap;
	}

	/**
	 * A constant for the type, not for a row: every ND_TaskData returns 110 whatever its field
	 * values are.
	 */
	@Override
	protected Integer getItemCode() {
		return 110;
	}

}
