/*
 * Maps one row of the ND_QuickResponses table, an integer ResponseID plus Response text, to a
 * serializable object. getCreationScript builds the table, loadFromRow fills the fields from a
 * cursor, saveRowContentMap writes them back as ContentValues, and getPrimaryKeyValues identifies
 * the row by its auto-assigned _id.
 */
package com.fennolix.data.dataobjects;

import android.content.ContentValues;
import android.database.Cursor;

import com.fennolix.libraries.data.DBBase;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;

public class ND_QuickResponses extends DBBase implements Serializable
{

	private static final long serialVersionUID = 1;
	

	public static final String FLD__ID = "_id";
	public static final String FLD_RESPONSEID = "ResponseID";
	public static final String FLD_RESPONSE = "Response";

	
    public int _id;
    public int ResponseID;
    public String Response;

	public ND_QuickResponses()
	{
		tableName = "ND_QuickResponses";
		columnNames = new String[] { FLD__ID, FLD_RESPONSEID, FLD_RESPONSE };
	}
	
	@Override
	public DBBase newInstance()
	{
		return new ND_QuickResponses();
	}

	public static String getCreationScript()
	{
		String sql = "CREATE TABLE ND_QuickResponses ("+
					FLD__ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
					FLD_RESPONSEID + " INTEGER," + 
					FLD_RESPONSE + " TEXT"+");";

		return sql;
	}
			
	@Override
	public String toString()
	{
		// Returns the text "null" when Response is null.
		return String.format("%s", Response);
	}
	

	@Override
	public boolean loadFromRow(Cursor curs)
	{
		// Columns absent from the cursor are skipped and per-column read errors are swallowed, so
		// a partial projection loads only the columns it contains and the result is always true.
		int ndx;
		try
		{
			ndx = curs.getColumnIndex(ND_QuickResponses.FLD__ID);
			if (ndx != -1)
				_id = curs.getInt(ndx);
		}
		catch (Exception ex) { }
			
		try
		{
			ndx = curs.getColumnIndex(ND_QuickResponses.FLD_RESPONSEID);
			if (ndx != -1)
				ResponseID = curs.getInt(ndx);
		}
		catch (Exception ex) { }
			
		try
		{
			ndx = curs.getColumnIndex(ND_QuickResponses.FLD_RESPONSE);
			if (ndx != -1)
				Response = curs.getString(ndx);
		}
		catch (Exception ex) { }
			
		return true;
	}

	@Override
	public ContentValues saveRowContentMap() 
	{
	  	// _id is left out so the database's AUTOINCREMENT assigns it; a null Response becomes an
	  	// explicit SQL NULL.
	  	ContentValues cv = new ContentValues();
	  	
		cv.put(ND_QuickResponses.FLD_RESPONSEID, ResponseID);
		
		if (Response != null)
			cv.put(ND_QuickResponses.FLD_RESPONSE, Response);
		else
			cv.putNull(ND_QuickResponses.FLD_RESPONSE);
	  	
		return cv;
	}

	@Override
	public Hashtable<String, String> getPrimaryKeyValues() 
	{
		Hashtable<String, String> cv = new Hashtable<String, String>();
		// For _id 7 this yields the single entry _id -> "7".
		cv.put(ND_QuickResponses.FLD__ID, ""+_id);
		return cv;
	}

	@Override
	protected HashMap<String, String> getProjectionMap() 
	{
		HashMap<String, String> sProjectionMap = new HashMap<String, String>();
		sProjectionMap.put(ND_QuickResponses.FLD__ID, ND_QuickResponses.FLD__ID);
		sProjectionMap.put(ND_QuickResponses.FLD_RESPONSEID, ND_QuickResponses.FLD_RESPONSEID);
		sProjectionMap.put(ND_QuickResponses.FLD_RESPONSE, ND_QuickResponses.FLD_RESPONSE);
		return sProjectionMap;
	}

	@Override
	protected Integer getItemCode() {
		// Constant per class; the other classes shown return 20, 280 and 160.
		return 240;
	}
}
