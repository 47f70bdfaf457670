/*
 * Maps one row of the ND_MDMMaster SQLite table to an object and back; each row holds a named
 * parameter with a type code and value columns for text, integer, boolean and date. The
 * constructor gives the DBBase base its table name and column list, getCreationScript creates the
 * matching table, loadFromRow copies a Cursor row into the fields, and saveRowContentMap turns the
 * fields into values to write. The _id key is read from rows but left out of the written values,
 * so the AUTOINCREMENT column supplies it on insert.
 */
package com.fennolix.data.dataobjects;

import android.content.ContentValues;
import android.database.Cursor;

import com.fennolix.libraries.data.DBBase;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;

public class ND_MDMMaster extends DBBase implements Serializable {

	private static final long serialVersionUID = 1L;
	public int _id;

	public static final String FLD__ID = "_id";
	public String MDMID;

	public static final String FLD_MDMID = "MDMID";

	public String Parameter;

	public static final String FLD_PARAMETER = "Parameter";

	public int ParamType;

	public static final String FLD_PARAMTYPE = "ParamType";

	public String StrValue;

	public static final String FLD_STRVALUE = "StrValue";

	public int IntValue;

	public static final String FLD_INTVALUE = "IntValue";

	public boolean BoolValue;

	public static final String FLD_BOOLVALUE = "BoolValue";

	public java.util.Date DateValue;

	public static final String FLD_DATEVALUE = "DateValue";

	public ND_MDMMaster() {
		super();
		tableName = "ND_MDMMaster";
		// Names here must stay in step with getCreationScript, getProjectionMap, loadFromRow and
		// saveRowContentMap, since each lists the columns on its own.
		columnNames = new String[] { "_id", "MDMID", "Parameter",  "ParamType",  "StrValue",  "IntValue",  "BoolValue",  "DateValue" };
	}

	public DBBase newInstance() {
		return new ND_MDMMaster();
	}

	public static String getCreationScript() {
		return "CREATE TABLE ND_MDMMaster (_id INTEGER PRIMARY KEY AUTOINCREMENT,MDMID TEXT,Parameter TEXT,ParamType INTEGER,StrValue TEXT,IntValue INTEGER,BoolValue INTEGER,DateValue INTEGER);";
	}

	public String toString() {
		return String.format("%s", Parameter);
	}

	/**
	 * Each column is found by name, so a cursor holding only some columns fills just those and
	 * leaves the other fields as they were; a read that throws is ignored the same way, and true
	 * is returned in every case.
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
			ndx = curs.getColumnIndex("MDMID");
			if (ndx != -1)
				MDMID = curs.getString(ndx);
		} catch (Exception ex) {
		}
		try {
			ndx = curs.getColumnIndex("Parameter");
			if (ndx != -1)
				Parameter = curs.getString(ndx);
		} catch (Exception ex) {
		}
		try {
			ndx = curs.getColumnIndex("ParamType");
			if (ndx != -1)
				ParamType = curs.getInt(ndx);
		} catch (Exception ex) {
		}
		try {
			ndx = curs.getColumnIndex("StrValue");
			if (ndx != -1)
				StrValue = curs.getString(ndx);
		} catch (Exception ex) {
		}
		try {
			ndx = curs.getColumnIndex("IntValue");
			if (ndx != -1)
				IntValue = curs.getInt(ndx);
		} catch (Exception ex) {
		}
		try {
			ndx = curs.getColumnIndex("BoolValue");
			// Only a stored 1 reads as true; any other integer, such as 2, reads as false.
			if (ndx != -1)
				BoolValue = (curs.getInt(ndx) == 1);
		} catch (Exception ex) {
		}
		try {
			ndx = curs.getColumnIndex("DateValue");
			if (ndx != -1)
				DateValue = curs.isNull(ndx) ? null : new java.util.Date(curs.getLong(ndx));
		} catch (Exception ex) {
		}
		return true;
	}

	public ContentValues saveRowContentMap() {
		ContentValues cv = new ContentValues();
		if (MDMID != null)
			cv.put("MDMID", MDMID);
		else
			cv.putNull("MDMID");
		if (Parameter != null)
			cv.put("Parameter", Parameter);
		else
			cv.putNull("Parameter");
		// Primitive fields are always written, as 0 or false when unset, while null text and date
		// fields become SQL NULL.
		cv.put("ParamType", java.lang.Integer.valueOf(ParamType));
		if (StrValue != null)
			cv.put("StrValue", StrValue);
		else
			cv.putNull("StrValue");
		cv.put("IntValue", java.lang.Integer.valueOf(IntValue));
		cv.put("BoolValue", java.lang.Boolean.valueOf(BoolValue));
		// Dates are kept as milliseconds since the epoch: a Date with getTime() of 5000 saves 5000
		// and loads back as new Date(5000).
		if (DateValue != null)
			cv.put("DateValue", java.lang.Long
					.valueOf(DateValue.getTime()));
		else
			cv.putNull("DateValue");
		return cv;
	}

	public Hashtable<String, String> getPrimaryKeyValues() {
		Hashtable<String, String> cv = new Hashtable<String, String>();
		// The key is the decimal text of _id, so 42 becomes "42"; an object whose _id was never
		// set keeps 0 and gives "0".
		cv.put("_id", "" + _id);
		return cv;
	}

	protected HashMap<String, String> getProjectionMap() {
		HashMap<String, String> sProjectionMap = new HashMap<String, String>();
		sProjectionMap.put("_id", "_id");
		sProjectionMap.put("MDMID", "MDMID");
		sProjectionMap.put("Parameter", "Parameter");
		sProjectionMap.put("ParamType", "ParamType");
		sProjectionMap.put("StrValue", "StrValue");
		sProjectionMap.put("IntValue", "IntValue");
		sProjectionMap.put("BoolValue", "BoolValue");
		sProjectionMap.put("DateValue", "DateValue");
		return sProjectionMap;
	}

	protected Integer getItemCode() {
		return 190;
	}
}
