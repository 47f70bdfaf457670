/*
 * Maps one row of the ND_NotificationMailsData SQLite table, which pairs a message and folder
 * identifier with an arrival time and a new flag, to an object and back. As with the other DBBase
 * subclasses here, loadFromRow reads by column name and saveRowContentMap writes every column
 * except the AUTOINCREMENT _id.
 */
package com.fennolix.data.dataobjects;

import android.content.ContentValues;
import android.database.Cursor;

import com.fennolix.libraries.data.DBBase;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;

public class ND_NotificationMailsData extends DBBase implements Serializable {

	private static final long serialVersionUID = 1L;
	public int _id;

	public static final String FLD__ID = "_id";
	public String MessageID;

	public static final String FLD_MESSAGEID = "MessageID";

	/**
	 * An int, so it is saved and loaded as a plain integer with no date conversion, unlike the
	 * Date fields of the other classes.
	 */
	public int ArrivalTime;

	public static final String FLD_ARRIVALTIME = "ArrivalTime";

	public boolean IsNew;

	public static final String FLD_ISNEW = "IsNew";

	public String FolderID;

	public static final String FLD_FOLDERID = "FolderID";

	public ND_NotificationMailsData() {
		super();
		tableName = "ND_NotificationMailsData";
		columnNames = new String[] { "_id", "MessageID",  "ArrivalTime",  "IsNew",  "FolderID" };
	}

	public DBBase newInstance() {
		return new ND_NotificationMailsData();
	}

	public static String getCreationScript() {
		return "CREATE TABLE ND_NotificationMailsData (_id INTEGER PRIMARY KEY AUTOINCREMENT,MessageID TEXT,ArrivalTime INTEGER,IsNew INTEGER,FolderID TEXT);";
	}

	public String toString() {
		return String.format("%s", MessageID);
	}

	/**
	 * Missing columns and failed reads are skipped without notice, and the method returns true
	 * regardless.
	 */
	public boolean loadFromRow(Cursor curs) {
		int ndx;
		try {
			ndx = curs.getColumnIndex("_id");
			if (ndx != -1)
				_id = curs.getInt(ndx);
		} catch (Exception ex) {
		}
		try {
			ndx = curs.getColumnIndex("MessageID");
			if (ndx != -1)
				MessageID = curs.getString(ndx);
		} catch (Exception ex) {
		}
		try {
			ndx = curs.getColumnIndex("ArrivalTime");
			if (ndx != -1)
				ArrivalTime = curs.getInt(ndx);
		} catch (Exception ex) {
		}
		try {
			ndx = curs.getColumnIndex("IsNew");
			// Only a stored 1 reads as true; the Boolean saved by saveRowContentMap is bound by
			// SQLite as 1 or 0, so the two agree.
			if (ndx != -1)
				IsNew = (curs.getInt(ndx) == 1);
		} catch (Exception ex) {
		}
		try {
			ndx = curs.getColumnIndex("FolderID");
			if (ndx != -1)
				FolderID = curs.getString(ndx);
		} catch (Exception ex) {
		}
		return true;
	}

	public ContentValues saveRowContentMap() {
		ContentValues cv = new ContentValues();
		if (MessageID != null)
			cv.put("MessageID", MessageID);
		else
			cv.putNull("MessageID");
		cv.put("ArrivalTime", java.lang.Integer.valueOf(ArrivalTime));
		cv.put("IsNew", java.lang.Boolean.valueOf(IsNew));
		if (FolderID != null)
			cv.put("FolderID", FolderID);
		else
			cv.putNull("FolderID");
		return cv;
	}

	public Hashtable<String, String> getPrimaryKeyValues() {
		Hashtable<String, String> cv = new Hashtable<String, String>();
		// The key is _id as decimal text; a new object whose _id was never set gives "0".
		cv.put("_id", "" + _id);
		return cv;
	}

	protected HashMap<String, String> getProjectionMap() {
		HashMap<String, String> sProjectionMap = new HashMap<String, String>();
		sProjectionMap.put("_id", "_id");
		sProjectionMap.put("MessageID", "MessageID");
		sProjectionMap.put("ArrivalTime", "ArrivalTime");
		sProjectionMap.put("IsNew", "IsNew");
		sProjectionMap.put("FolderID", "FolderID");
		return sProjectionMap;
	}

	protected Integer getItemCode() {
		return 100;
	}
}
