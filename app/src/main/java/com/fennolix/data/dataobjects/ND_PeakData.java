/*
 * Maps one row of the ND_PeakData SQLite table to a serializable object and back.
 * getCreationScript builds the table, loadFromRow copies cursor columns into the public fields,
 * and saveRowContentMap turns the fields back into ContentValues. For that reason these methods,
 * columnNames and getProjectionMap must all list the same seven columns. StartTime and EndTime
 * travel as epoch milliseconds in INTEGER columns, Reverse as an integer flag, and _id is filled
 * only by loading and reported through getPrimaryKeyValues.
 */
package com.fennolix.data.dataobjects;

import android.content.ContentValues;
import android.database.Cursor;

import com.fennolix.libraries.data.DBBase;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

public class ND_PeakData extends DBBase implements Serializable
{

	/**
	 * Fixed at 1; changing it makes objects serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1;
	

	public static final String FLD__ID = "_id";
	public static final String FLD_ACCOUNTID = "AccountID";
	public static final String FLD_DAY = "Day";
	public static final String FLD_REVERSE = "Reverse";
	public static final String FLD_PEAKTYPE = "PeakType";
	public static final String FLD_STARTTIME = "StartTime";
	public static final String FLD_ENDTIME = "EndTime";

	
    public int _id;
    public String AccountID;
    public int Day;
    public boolean Reverse;
    public int PeakType;
    public Date StartTime;
    public Date EndTime;

	public ND_PeakData()
	{
		tableName = "ND_PeakData";
		// Order follows the CREATE TABLE column order in getCreationScript; a new column needs an
		// entry here, in the script, in getProjectionMap and in both the load and save methods.
		columnNames = new String[] { FLD__ID, FLD_ACCOUNTID, FLD_DAY, FLD_REVERSE, FLD_PEAKTYPE, FLD_STARTTIME, FLD_ENDTIME };
	}
	
	@Override
	public DBBase newInstance()
	{
		return new ND_PeakData();
	}

	public static String getCreationScript()
	{
		String sql = "CREATE TABLE ND_PeakData ("+
					FLD__ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
					FLD_ACCOUNTID + " TEXT," + 
					FLD_DAY + " INTEGER," + 
					FLD_REVERSE + " INTEGER," + 
					FLD_PEAKTYPE + " INTEGER," + 
					FLD_STARTTIME + " INTEGER," + 
					FLD_ENDTIME + " INTEGER"+");";

		return sql;
	}
			
	@Override
	public String toString()
	{
		// A null AccountID formats as the text "null" rather than throwing.
		return String.format("%s", AccountID);
	}
	

	@Override
	public boolean loadFromRow(Cursor curs)
	{
		// Each column is read in its own try block. A column missing from the cursor (index -1)
		// leaves that field at its current value, and a failed read is dropped without stopping
		// the remaining columns. The method returns true whatever happens.
		int ndx;
		try
		{
			ndx = curs.getColumnIndex(ND_PeakData.FLD__ID);
			if (ndx != -1)
				_id = curs.getInt(ndx);
		}
		catch (Exception ex) { }
			
		try
		{
			ndx = curs.getColumnIndex(ND_PeakData.FLD_ACCOUNTID);
			if (ndx != -1)
				AccountID = curs.getString(ndx);
		}
		catch (Exception ex) { }
			
		try
		{
			ndx = curs.getColumnIndex(ND_PeakData.FLD_DAY);
			if (ndx != -1)
				Day = curs.getInt(ndx);
		}
		catch (Exception ex) { }
			
		try
		{
			ndx = curs.getColumnIndex(ND_PeakData.FLD_REVERSE);
			if (ndx != -1)
				Reverse = curs.getInt(ndx) == 1;
		}
		catch (Exception ex) { }
			
		try
		{
			ndx = curs.getColumnIndex(ND_PeakData.FLD_PEAKTYPE);
			if (ndx != -1)
				PeakType = curs.getInt(ndx);
		}
		catch (Exception ex) { }
			
		try
		{
			ndx = curs.getColumnIndex(ND_PeakData.FLD_STARTTIME);
			if (ndx != -1)
				StartTime = new Date(curs.getLong(ndx));
		}
		catch (Exception ex) { }
			
		try
		{
			ndx = curs.getColumnIndex(ND_PeakData.FLD_ENDTIME);
			if (ndx != -1)
				EndTime = new Date(curs.getLong(ndx));
		}
		catch (Exception ex) { }
			
		return true;
	}

	@Override
	public ContentValues saveRowContentMap() 
	{
	  	// _id is not put, so the AUTOINCREMENT key is left to the database and this map never
	  	// carries it.
	  	ContentValues cv = new ContentValues();
	  	
		if (AccountID != null)
			cv.put(ND_PeakData.FLD_ACCOUNTID, AccountID);
		else
			cv.putNull(ND_PeakData.FLD_ACCOUNTID);
	  	
		cv.put(ND_PeakData.FLD_DAY, Day);
		
		// The boolean goes in as a Boolean, which SQLite stores as 1 or 0, matching the == 1 test
		// in loadFromRow.
		cv.put(ND_PeakData.FLD_REVERSE, Reverse);
		
		cv.put(ND_PeakData.FLD_PEAKTYPE, PeakType);
		
		if (StartTime != null)
			cv.put(ND_PeakData.FLD_STARTTIME, StartTime.getTime());
		else
			cv.putNull(ND_PeakData.FLD_STARTTIME);
	  	
		if (EndTime != null)
			cv.put(ND_PeakData.FLD_ENDTIME, EndTime.getTime());
		else
			cv.putNull(ND_PeakData.FLD_ENDTIME);
	  	
		return cv;
	}

	@Override
	public Hashtable<String, String> getPrimaryKeyValues() 
	{
		Hashtable<String, String> cv = new Hashtable<String, String>();
		// The key is sent as text; an object that was never loaded reports "0".
		cv.put(ND_PeakData.FLD__ID, ""+_id);
		return cv;
	}

	@Override
	protected HashMap<String, String> getProjectionMap() 
	{
		HashMap<String, String> sProjectionMap = new HashMap<String, String>();
		sProjectionMap.put(ND_PeakData.FLD__ID, ND_PeakData.FLD__ID);
		sProjectionMap.put(ND_PeakData.FLD_ACCOUNTID, ND_PeakData.FLD_ACCOUNTID);
		sProjectionMap.put(ND_PeakData.FLD_DAY, ND_PeakData.FLD_DAY);
		sProjectionMap.put(ND_PeakData.FLD_REVERSE, ND_PeakData.FLD_REVERSE);
		sProjectionMap.put(ND_PeakData.FLD_PEAKTYPE, ND_PeakData.FLD_PEAKTYPE);
		sProjectionMap.put(ND_PeakData.FLD_STARTTIME, ND_PeakData.FLD_STARTTIME);
		sProjectionMap.put(ND_PeakData.FLD_ENDTIME, ND_PeakData.FLD_ENDTIME);
		return sProjectionMap;
	}

	@Override
	protected Integer getItemCode() {
		return 20;
	}
}
