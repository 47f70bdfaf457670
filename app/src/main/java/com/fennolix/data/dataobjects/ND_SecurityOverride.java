/*
 * Maps rows of the ND_SecurityOverride SQLite table to and from this object, whose public fields
 * mirror the columns one to one. getCreationScript builds the table, loadFromRow fills the fields
 * from a Cursor, and saveRowContentMap turns them back into ContentValues for writing. The column
 * list in the constructor, the projection map and the creation script all use the FLD_ constants,
 * so a new column must be added to all three and to both load and save. Booleans are stored as
 * INTEGER 0/1 and dates as INTEGER epoch milliseconds.
 */
package com.fennolix.data.dataobjects;

import android.content.ContentValues;
import android.database.Cursor;

import com.fennolix.libraries.data.DBBase;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

public class ND_SecurityOverride extends DBBase implements Serializable
{

	private static final long serialVersionUID = 1L;
	public int _id;
	public String MDMID;
	public int ParamCode;
	public String SecurityParam;
	public boolean OnlyOnce;
	public int ParamType;
	public String StrValue;
	public int IntValue;
	public boolean BoolValue;
	/**
	 * May be null; it is stored as milliseconds from getTime and read back as null when the column
	 * is SQL NULL.
	 */
	public java.util.Date DateValue;

	public static final String FLD__ID = "_id";
	public static final String FLD_MDMID = "MDMID";
	public static final String FLD_PARAMCODE = "ParamCode";
	public static final String FLD_SECURITYPARAM = "SecurityParam";
	public static final String FLD_ONLYONCE = "OnlyOnce";
	public static final String FLD_PARAMTYPE = "ParamType";
	public static final String FLD_STRVALUE = "StrValue";
	public static final String FLD_INTVALUE = "IntValue";
	public static final String FLD_BOOLVALUE = "BoolValue";
	public static final String FLD_DATEVALUE = "DateValue";

	public ND_SecurityOverride()
	{
		// Must match the table name written literally in getCreationScript, since the two are
		// separate strings.
		tableName = "ND_SecurityOverride";
		columnNames = new String[]
		{ FLD__ID, FLD_MDMID, FLD_PARAMCODE, FLD_SECURITYPARAM, FLD_ONLYONCE, FLD_PARAMTYPE, FLD_STRVALUE, FLD_INTVALUE, FLD_BOOLVALUE, FLD_DATEVALUE };
	}

	@Override
	public DBBase newInstance()
	{
		return new ND_SecurityOverride();
	}

	public static String getCreationScript()
	{
		String creationSQL = "";

		// The _id column is AUTOINCREMENT, which is why saveRowContentMap never writes it and
		// SQLite assigns it on insert.
		creationSQL = "CREATE TABLE " + "ND_SecurityOverride" + " (" + FLD__ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + "," + FLD_MDMID
				+ " TEXT" + "," + FLD_PARAMCODE + " INTEGER" + "," + FLD_SECURITYPARAM + " TEXT" + "," + FLD_ONLYONCE + " INTEGER" + "," + FLD_PARAMTYPE
				+ " INTEGER" + "," + FLD_STRVALUE + " TEXT" + "," + FLD_INTVALUE + " INTEGER" + "," + FLD_BOOLVALUE + " INTEGER" + "," + FLD_DATEVALUE
				+ " INTEGER" + ");";

		return creationSQL;
	}

	@Override
	public String toString()
	{
		// A null SecurityParam prints as the text "null" rather than throwing.
		return String.format("%s", this.SecurityParam);
	}

	/**
	 * Each column is read in its own try block, so a column absent from the cursor or failing to
	 * read leaves that field at its current value without stopping the others; the method returns
	 * true in every case.
	 */
	@Override
	public boolean loadFromRow(Cursor curs)
	{

		int colIndex;
		try
		{
			colIndex = curs.getColumnIndex(FLD__ID);
			if (colIndex != -1)
				this._id = curs.getInt(colIndex);
		}
		catch (Exception ex)
		{
		}
		finally
		{
		}
		try
		{
			colIndex = curs.getColumnIndex(FLD_MDMID);
			if (colIndex != -1)
				this.MDMID = curs.getString(colIndex);
		}
		catch (Exception ex)
		{
		}
		finally
		{
		}
		try
		{
			colIndex = curs.getColumnIndex(FLD_PARAMCODE);
			if (colIndex != -1)
				this.ParamCode = curs.getInt(colIndex);
		}
		catch (Exception ex)
		{
		}
		finally
		{
		}
		try
		{
			colIndex = curs.getColumnIndex(FLD_SECURITYPARAM);
			if (colIndex != -1)
				this.SecurityParam = curs.getString(colIndex);
		}
		catch (Exception ex)
		{
		}
		finally
		{
		}
		try
		{
			colIndex = curs.getColumnIndex(FLD_ONLYONCE);
			// Only a stored value of exactly 1 gives true; for example 2 or NULL reads as false.
			if (colIndex != -1)
				this.OnlyOnce = curs.getInt(colIndex) == 1;
		}
		catch (Exception ex)
		{
		}
		finally
		{
		}
		try
		{
			colIndex = curs.getColumnIndex(FLD_PARAMTYPE);
			if (colIndex != -1)
				this.ParamType = curs.getInt(colIndex);
		}
		catch (Exception ex)
		{
		}
		finally
		{
		}
		try
		{
			colIndex = curs.getColumnIndex(FLD_STRVALUE);
			if (colIndex != -1)
				this.StrValue = curs.getString(colIndex);
		}
		catch (Exception ex)
		{
		}
		finally
		{
		}
		try
		{
			colIndex = curs.getColumnIndex(FLD_INTVALUE);
			if (colIndex != -1)
				this.IntValue = curs.getInt(colIndex);
		}
		catch (Exception ex)
		{
		}
		finally
		{
		}
		try
		{
			colIndex = curs.getColumnIndex(FLD_BOOLVALUE);
			if (colIndex != -1)
				this.BoolValue = curs.getInt(colIndex) == 1;
		}
		catch (Exception ex)
		{
		}
		finally
		{
		}
		try
		{
			colIndex = curs.getColumnIndex(FLD_DATEVALUE);
			if (colIndex != -1)
				this.DateValue = curs.isNull(colIndex) ? null : new java.util.Date(curs.getLong(colIndex));
		}
		catch (Exception ex)
		{
		}
		finally
		{
		}

		return true;
	}

	@Override
	public ContentValues saveRowContentMap()
	{
		ContentValues rowData = new ContentValues();

		// String fields are put as explicit NULL when unset, so an update clears the stored value
		// instead of leaving the old one in place.
		if (MDMID != null)
			rowData.put(FLD_MDMID, MDMID);
		else
			rowData.putNull(FLD_MDMID);

		rowData.put(FLD_PARAMCODE, ParamCode);

		if (SecurityParam != null)
			rowData.put(FLD_SECURITYPARAM, SecurityParam);
		else
			rowData.putNull(FLD_SECURITYPARAM);

		// Boolean fields go in as Boolean values, which SQLite stores as 1 or 0 and loadFromRow
		// reads back through its == 1 test.
		rowData.put(FLD_ONLYONCE, OnlyOnce);
		rowData.put(FLD_PARAMTYPE, ParamType);

		if (StrValue != null)
			rowData.put(FLD_STRVALUE, StrValue);
		else
			rowData.putNull(FLD_STRVALUE);

		rowData.put(FLD_INTVALUE, IntValue);
		rowData.put(FLD_BOOLVALUE, BoolValue);

		if (DateValue != null)
			rowData.put(FLD_DATEVALUE, DateValue.getTime());
		else
			rowData.putNull(FLD_DATEVALUE);

		return rowData;
	}

	@Override
	public Hashtable<String, String> getPrimaryKeyValues()
	{
		Hashtable<String, String> rowData = new Hashtable<String, String>();

		// The key travels as text, so _id 7 becomes "7"; an object never loaded or saved sends
		// "0".
		rowData.put(FLD__ID, _id + "");

		return rowData;
	}

	@Override
	protected HashMap<String, String> getProjectionMap()
	{
		// Each column maps to itself, so queries expose every column under its own name.
		HashMap<String, String> sProjectionMap = new HashMap<String, String>();
		sProjectionMap.put(FLD__ID, FLD__ID);
		sProjectionMap.put(FLD_MDMID, FLD_MDMID);
		sProjectionMap.put(FLD_PARAMCODE, FLD_PARAMCODE);
		sProjectionMap.put(FLD_SECURITYPARAM, FLD_SECURITYPARAM);
		sProjectionMap.put(FLD_ONLYONCE, FLD_ONLYONCE);
		sProjectionMap.put(FLD_PARAMTYPE, FLD_PARAMTYPE);
		sProjectionMap.put(FLD_STRVALUE, FLD_STRVALUE);
		sProjectionMap.put(FLD_INTVALUE, FLD_INTVALUE);
		sProjectionMap.put(FLD_BOOLVALUE, FLD_BOOLVALUE);
		sProjectionMap.put(FLD_DATEVALUE, FLD_DATEVALUE);
		return sProjectionMap;
	}

	@Override
	protected Integer getItemCode()
	{
		return 200;
	}
}
