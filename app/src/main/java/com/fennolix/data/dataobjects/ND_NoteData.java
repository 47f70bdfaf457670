/*
 * Maps one row of the ND_NoteData SQLite table to an object and back; the row is a note record
 * with account, folder and change-key identifiers, text content, category data and integer state
 * columns. The constructor hands the DBBase base the table name and column names;
 * getCreationScript creates the table, loadFromRow fills the fields from a Cursor row, and
 * saveRowContentMap builds the ContentValues for writing. getPrimaryKeyValues and getProjectionMap
 * give the base the row key and the column mapping. The same column set is spelled out separately
 * in each of these methods, so a new column needs adding in every one.
 */
package com.fennolix.data.dataobjects;

import android.content.ContentValues;
import android.database.Cursor;

import com.fennolix.libraries.data.DBBase;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;

public class ND_NoteData extends DBBase implements Serializable {

	/**
	 * Fixed at 1, so Java serialization treats the class as compatible across field changes;
	 * fields missing from an older stream come back as their defaults.
	 */
	private static final long serialVersionUID = 1L;
	public int _id;

	public static final String FLD__ID = "_id";
	public String AccountID;

	public static final String FLD_ACCOUNTID = "AccountID";

	public String NoteID;

	public static final String FLD_NOTEID = "NoteID";

	public String FolderID;

	public static final String FLD_FOLDERID = "FolderID";

	public String ChangeKey;

	public static final String FLD_CHANGEKEY = "ChangeKey";

	public String OriginalNoteID;

	public static final String FLD_ORIGINALNOTEID = "OriginalNoteID";

	public String OriginalChangeKey;

	public static final String FLD_ORIGINALCHANGEKEY = "OriginalChangeKey";

	public String Title;

	public static final String FLD_TITLE = "Title";

	public String Body;

	public static final String FLD_BODY = "Body";

	public String Format;

	public static final String FLD_FORMAT = "Format";

	public String MessageClass;

	public static final String FLD_MESSAGECLASS = "MessageClass";

	public String PrimaryCategory;

	public static final String FLD_PRIMARYCATEGORY = "PrimaryCategory";

	public String CatIDs;

	public static final String FLD_CATIDS = "CatIDs";

	public int Importance;

	public static final String FLD_IMPORTANCE = "Importance";

	public int Direction;

	public static final String FLD_DIRECTION = "Direction";

	public int Status;

	public static final String FLD_STATUS = "Status";

	public int Operation;

	public static final String FLD_OPERATION = "Operation";

	public int RetryCount;

	public static final String FLD_RETRYCOUNT = "RetryCount";

	public java.util.Date LastUpdate;

	public static final String FLD_LASTUPDATE = "LastUpdate";

	public int NoteFlags;

	public static final String FLD_NOTEFLAGS = "NoteFlags";

	public int SortOrder;

	public static final String FLD_SORTORDER = "SortOrder";

	public ND_NoteData() {
		super();
		tableName = "ND_NoteData";
		// Listed in the same order as the CREATE TABLE columns, starting with the _id key.
		columnNames = new String[] { "_id", "AccountID", "NoteID",  "FolderID",  "ChangeKey",  "OriginalNoteID",  "OriginalChangeKey",  "Title",  "Body",  "Format",  "MessageClass",  "PrimaryCategory",  "CatIDs",  "Importance",  "Direction",  "Status",  "Operation",  "RetryCount",  "LastUpdate",  "NoteFlags",  "SortOrder" };
	}

	public DBBase newInstance() {
		return new ND_NoteData();
	}

	public static String getCreationScript() {
		// LastUpdate is an INTEGER column because dates are stored as milliseconds since the
		// epoch; the other non-text fields are INTEGER as well.
		return "CREATE TABLE ND_NoteData (_id INTEGER PRIMARY KEY AUTOINCREMENT,AccountID TEXT,NoteID TEXT,FolderID TEXT,ChangeKey TEXT,OriginalNoteID TEXT,OriginalChangeKey TEXT,Title TEXT,Body TEXT,Format TEXT,MessageClass TEXT,PrimaryCategory TEXT,CatIDs TEXT,Importance INTEGER,Direction INTEGER,Status INTEGER,Operation INTEGER,RetryCount INTEGER,LastUpdate INTEGER,NoteFlags INTEGER,SortOrder INTEGER);";
	}

	/**
	 * String.format renders a null Title as the text "null", so an untitled note never gives a
	 * null string.
	 */
	public String toString() {
		return String.format("%s", Title);
	}

	/**
	 * Columns are looked up by name, so a cursor holding only some columns fills only those fields
	 * and leaves the rest unchanged. A column that is missing (index -1) or whose read throws is
	 * skipped silently, and the method returns true whatever happened, so callers can't tell a
	 * partial load from a full one.
	 */
	public boolean loadFromRow(Cursor curs) {
		int ndx;
		try {
			// _id is copied so that getPrimaryKeyValues can later name this row; a fresh object
			// that never reads it reports key 0.
			ndx = curs.getColumnIndex("_id");
			if (ndx != -1)
				_id = curs.getInt(ndx);
		} catch (Exception ex) {
		}
		try {
			ndx = curs.getColumnIndex("AccountID");
			if (ndx != -1)
				AccountID = curs.getString(ndx);
		} catch (Exception ex) {
		}
		try {
			ndx = curs.getColumnIndex("NoteID");
			if (ndx != -1)
				NoteID = curs.getString(ndx);
		} catch (Exception ex) {
		}
		try {
			ndx = curs.getColumnIndex("FolderID");
			if (ndx != -1)
				FolderID = curs.getString(ndx);
		} catch (Exception ex) {
		}
		try {
			ndx = curs.getColumnIndex("ChangeKey");
			if (ndx != -1)
				ChangeKey = curs.getString(ndx);
		} catch (Exception ex) {
		}
		try {
			ndx = curs.getColumnIndex("OriginalNoteID");
			if (ndx != -1)
				OriginalNoteID = curs.getString(ndx);
		} catch (Exception ex) {
		}
		try {
			ndx = curs.getColumnIndex("OriginalChangeKey");
			if (ndx != -1)
				OriginalChangeKey = curs.getString(ndx);
		} catch (Exception ex) {
		}
		try {
			ndx = curs.getColumnIndex("Title");
			if (ndx != -1)
				Title = curs.getString(ndx);
		} catch (Exception ex) {
		}
		try {
			ndx = curs.getColumnIndex("Body");
			if (ndx != -1)
				Body = curs.getString(ndx);
		} catch (Exception ex) {
		}
		try {
			ndx = curs.getColumnIndex("Format");
			if (ndx != -1)
				Format = curs.getString(ndx);
		} catch (Exception ex) {
		}
		try {
			ndx = curs.getColumnIndex("MessageClass");
			if (ndx != -1)
				MessageClass = curs.getString(ndx);
		} catch (Exception ex) {
		}
		try {
			ndx = curs.getColumnIndex("PrimaryCategory");
			if (ndx != -1)
				PrimaryCategory = curs.getString(ndx);
		} catch (Exception ex) {
		}
		try {
			ndx = curs.getColumnIndex("CatIDs");
			if (ndx != -1)
				CatIDs = curs.getString(ndx);
		} catch (Exception ex) {
		}
		try {
			ndx = curs.getColumnIndex("Importance");
			if (ndx != -1)
				Importance = curs.getInt(ndx);
		} catch (Exception ex) {
		}
		try {
			ndx = curs.getColumnIndex("Direction");
			if (ndx != -1)
				Direction = curs.getInt(ndx);
		} catch (Exception ex) {
		}
		try {
			ndx = curs.getColumnIndex("Status");
			if (ndx != -1)
				Status = curs.getInt(ndx);
		} catch (Exception ex) {
		}
		try {
			ndx = curs.getColumnIndex("Operation");
			if (ndx != -1)
				Operation = curs.getInt(ndx);
		} catch (Exception ex) {
		}
		try {
			ndx = curs.getColumnIndex("RetryCount");
			if (ndx != -1)
				RetryCount = curs.getInt(ndx);
		} catch (Exception ex) {
		}
		try {
			ndx = curs.getColumnIndex("LastUpdate");
			// A NULL column (no date stored) reads back as null.
			if (ndx != -1)
				LastUpdate = curs.isNull(ndx) ? null : new java.util.Date(curs.getLong(ndx));
		} catch (Exception ex) {
		}
		try {
			ndx = curs.getColumnIndex("NoteFlags");
			if (ndx != -1)
				NoteFlags = curs.getInt(ndx);
		} catch (Exception ex) {
		}
		try {
			ndx = curs.getColumnIndex("SortOrder");
			if (ndx != -1)
				SortOrder = curs.getInt(ndx);
		} catch (Exception ex) {
		}
		return true;
	}

	/**
	 * _id is not put in the map, so saving never overwrites the key and an insert lets the
	 * AUTOINCREMENT column choose it.
	 */
	public ContentValues saveRowContentMap() {
		ContentValues cv = new ContentValues();
		// Null strings are written as explicit NULLs rather than left out, so an update clears a
		// value stored earlier instead of keeping it.
		if (AccountID != null)
			cv.put("AccountID", AccountID);
		else
			cv.putNull("AccountID");
		if (NoteID != null)
			cv.put("NoteID", NoteID);
		else
			cv.putNull("NoteID");
		if (FolderID != null)
			cv.put("FolderID", FolderID);
		else
			cv.putNull("FolderID");
		if (ChangeKey != null)
			cv.put("ChangeKey", ChangeKey);
		else
			cv.putNull("ChangeKey");
		if (OriginalNoteID != null)
			cv.put("OriginalNoteID", OriginalNoteID);
		else
			cv.putNull("OriginalNoteID");
		if (OriginalChangeKey != null)
			cv.put("OriginalChangeKey", OriginalChangeKey);
		else
			cv.putNull("OriginalChangeKey");
		if (Title != null)
			cv.put("Title", Title);
		else
			cv.putNull("Title");
		if (Body != null)
			cv.put("Body", Body);
		else
			cv.putNull("Body");
		if (Format != null)
			cv.put("Format", Format);
		else
			cv.putNull("Format");
		if (MessageClass != null)
			cv.put("MessageClass", MessageClass);
		else
			cv.putNull("MessageClass");
		if (PrimaryCategory != null)
			cv.put("PrimaryCategory", PrimaryCategory);
		else
			cv.putNull("PrimaryCategory");
		if (CatIDs != null)
			cv.put("CatIDs", CatIDs);
		else
			cv.putNull("CatIDs");
		// Primitive int fields are always written; an unset one goes in as 0, e.g. a note with no
		// RetryCount set saves RetryCount 0.
		cv.put("Importance", java.lang.Integer.valueOf(Importance));
		cv.put("Direction", java.lang.Integer.valueOf(Direction));
		cv.put("Status", java.lang.Integer.valueOf(Status));
		cv.put("Operation", java.lang.Integer.valueOf(Operation));
		cv.put("RetryCount", java.lang.Integer.valueOf(RetryCount));
		// A LastUpdate with getTime() of 1500 saves 1500, and loadFromRow turns 1500 back into new
		// Date(1500); a null date saves NULL.
		if (LastUpdate != null)
			cv.put("LastUpdate", java.lang.Long.valueOf(LastUpdate.getTime()));
		else
			cv.putNull("LastUpdate");
		cv.put("NoteFlags", java.lang.Integer.valueOf(NoteFlags));
		cv.put("SortOrder", java.lang.Integer.valueOf(SortOrder));
		return cv;
	}

	public Hashtable<String, String> getPrimaryKeyValues() {
		Hashtable<String, String> cv = new Hashtable<String, String>();
		// The single key entry is _id as decimal text, e.g. 7 becomes "7".
		cv.put("_id", "" + _id);
		return cv;
	}

	/**
	 * Each column maps to itself, giving one entry per name in columnNames.
	 */
	protected HashMap<String, String> getProjectionMap() {
		HashMap<String, String> sProjectionMap = new HashMap<String, String>();
		sProjectionMap.put("_id", "_id");
		sProjectionMap.put("AccountID", "AccountID");
		sProjectionMap.put("NoteID", "NoteID");
		sProjectionMap.put("FolderID", "FolderID");
		sProjectionMap.put("ChangeKey", "ChangeKey");
		sProjectionMap.put("OriginalNoteID", "OriginalNoteID");
		sProjectionMap.put("OriginalChangeKey", "OriginalChangeKey");
		sProjectionMap.put("Title", "Title");
		sProjectionMap.put("Body", "Body");
		sProjectionMap.put("Format", "Format");
		sProjectionMap.put("MessageClass", "MessageClass");
		sProjectionMap.put("PrimaryCategory", "PrimaryCategory");
		sProjectionMap.put("CatIDs", "CatIDs");
		sProjectionMap.put("Importance", "Importance");
		sProjectionMap.put("Direction", "Direction");
		sProjectionMap.put("Status", "Status");
		sProjectionMap.put("Operation", "Operation");
		sProjectionMap.put("RetryCount", "RetryCount");
		sProjectionMap.put("LastUpdate", "LastUpdate");
		sProjectionMap.put("NoteFlags", "NoteFlags");
		sProjectionMap.put("SortOrder", "SortOrder");
		return sProjectionMap;
	}

	/**
	 * A constant per class; the classes here return 190, 180 and 100, all different.
	 */
	protected Integer getItemCode() {
		return 180;
	}
}
