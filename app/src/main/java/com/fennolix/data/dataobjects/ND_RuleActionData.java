/*
 * Maps one row of the ND_RuleActionData table to a serializable object: RuleID and Sequence,
 * Description and StringRep text, an ActionType string, and four ActionParamString plus four
 * ActionParamInt slots. getCreationScript creates the table, loadFromRow copies each column found
 * in a cursor into the matching public field, and saveRowContentMap turns the fields back into
 * ContentValues for writing. The fourteen columns are named once in the FLD_ constants and must
 * stay listed as the same set in columnNames, the script, getProjectionMap and both load and save
 * methods. getPrimaryKeyValues reports the database-assigned _id as text.
 */
package com.fennolix.data.dataobjects;

import android.content.ContentValues;
import android.database.Cursor;

import com.fennolix.libraries.data.DBBase;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;

public class ND_RuleActionData extends DBBase implements Serializable
{

	private static final long serialVersionUID = 1;
	

	/**
	 * The SQL text, the cursor lookups, the ContentValues keys and the projection map all use
	 * these constants, so renaming one here renames that column everywhere in this class.
	 */
	public static final String FLD__ID = "_id";
	public static final String FLD_RULEID = "RuleID";
	public static final String FLD_SEQUENCE = "Sequence";
	public static final String FLD_DESCRIPTION = "Description";
	public static final String FLD_STRINGREP = "StringRep";
	public static final String FLD_ACTIONTYPE = "ActionType";
	public static final String FLD_ACTIONPARAMSTRING1 = "ActionParamString1";
	public static final String FLD_ACTIONPARAMSTRING2 = "ActionParamString2";
	public static final String FLD_ACTIONPARAMSTRING3 = "ActionParamString3";
	public static final String FLD_ACTIONPARAMSTRING4 = "ActionParamString4";
	public static final String FLD_ACTIONPARAMINT1 = "ActionParamInt1";
	public static final String FLD_ACTIONPARAMINT2 = "ActionParamInt2";
	public static final String FLD_ACTIONPARAMINT3 = "ActionParamInt3";
	public static final String FLD_ACTIONPARAMINT4 = "ActionParamInt4";

	
    /**
     * _id is set only by loadFromRow; saveRowContentMap writes every remaining field.
     */
    public int _id;
    public int RuleID;
    public int Sequence;
    public String Description;
    public String StringRep;
    public String ActionType;
    public String ActionParamString1;
    public String ActionParamString2;
    public String ActionParamString3;
    public String ActionParamString4;
    /**
     * The int slots default to 0 in a new object and are always written, so an unset slot is
     * stored as 0 rather than NULL.
     */
    public int ActionParamInt1;
    public int ActionParamInt2;
    public int ActionParamInt3;
    public int ActionParamInt4;

	public ND_RuleActionData()
	{
		tableName = "ND_RuleActionData";
		// Fourteen entries in the same order as the CREATE TABLE columns.
		columnNames = new String[] { FLD__ID, FLD_RULEID, FLD_SEQUENCE, FLD_DESCRIPTION, FLD_STRINGREP, FLD_ACTIONTYPE, FLD_ACTIONPARAMSTRING1, FLD_ACTIONPARAMSTRING2, FLD_ACTIONPARAMSTRING3, FLD_ACTIONPARAMSTRING4, FLD_ACTIONPARAMINT1, FLD_ACTIONPARAMINT2, FLD_ACTIONPARAMINT3, FLD_ACTIONPARAMINT4 };
	}
	
	@Override
	public DBBase newInstance()
	{
		return new ND_RuleActionData();
	}

	public static String getCreationScript()
	{
		// The four string slots are TEXT and the four int slots INTEGER; _id is the only key, and
		// no column has a NOT NULL or default constraint.
		String sql = "CREATE TABLE ND_RuleActionData ("+
					FLD__ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
					FLD_RULEID + " INTEGER," + 
					FLD_SEQUENCE + " INTEGER," + 
					FLD_DESCRIPTION + " TEXT," + 
					FLD_STRINGREP + " TEXT," + 
					FLD_ACTIONTYPE + " TEXT," + 
					FLD_ACTIONPARAMSTRING1 + " TEXT," + 
					FLD_ACTIONPARAMSTRING2 + " TEXT," + 
					FLD_ACTIONPARAMSTRING3 + " TEXT," + 
					FLD_ACTIONPARAMSTRING4 + " TEXT," + 
					FLD_ACTIONPARAMINT1 + " INTEGER," + 
					FLD_ACTIONPARAMINT2 + " INTEGER," + 
					FLD_ACTIONPARAMINT3 + " INTEGER," + 
					FLD_ACTIONPARAMINT4 + " INTEGER"+");";

		return sql;
	}
			
	@Override
	public String toString()
	{
		// Uses StringRep, not Description, as the display text; a null StringRep shows as "null".
		return String.format("%s", StringRep);
	}
	

	@Override
	public boolean loadFromRow(Cursor curs)
	{
		// Each of the fourteen reads sits in its own try block. A column missing from the cursor
		// returns index -1 and is skipped, leaving the field as it was, and an exception on one
		// column is swallowed so the rest still load. The method returns true in every case, so a
		// caller cannot tell from the result whether any column loaded.
		int ndx;
		try
		{
			ndx = curs.getColumnIndex(ND_RuleActionData.FLD__ID);
			if (ndx != -1)
				_id = curs.getInt(ndx);
		}
		catch (Exception ex) { }
			
		try
		{
			ndx = curs.getColumnIndex(ND_RuleActionData.FLD_RULEID);
			if (ndx != -1)
				RuleID = curs.getInt(ndx);
		}
		catch (Exception ex) { }
			
		try
		{
			ndx = curs.getColumnIndex(ND_RuleActionData.FLD_SEQUENCE);
			if (ndx != -1)
				Sequence = curs.getInt(ndx);
		}
		catch (Exception ex) { }
			
		try
		{
			ndx = curs.getColumnIndex(ND_RuleActionData.FLD_DESCRIPTION);
			if (ndx != -1)
				Description = curs.getString(ndx);
		}
		catch (Exception ex) { }
			
		try
		{
			ndx = curs.getColumnIndex(ND_RuleActionData.FLD_STRINGREP);
			if (ndx != -1)
				StringRep = curs.getString(ndx);
		}
		catch (Exception ex) { }
			
		try
		{
			ndx = curs.getColumnIndex(ND_RuleActionData.FLD_ACTIONTYPE);
			if (ndx != -1)
				ActionType = curs.getString(ndx);
		}
		catch (Exception ex) { }
			
		try
		{
			ndx = curs.getColumnIndex(ND_RuleActionData.FLD_ACTIONPARAMSTRING1);
			if (ndx != -1)
				ActionParamString1 = curs.getString(ndx);
		}
		catch (Exception ex) { }
			
		try
		{
			ndx = curs.getColumnIndex(ND_RuleActionData.FLD_ACTIONPARAMSTRING2);
			if (ndx != -1)
				ActionParamString2 = curs.getString(ndx);
		}
		catch (Exception ex) { }
			
		try
		{
			ndx = curs.getColumnIndex(ND_RuleActionData.FLD_ACTIONPARAMSTRING3);
			if (ndx != -1)
				ActionParamString3 = curs.getString(ndx);
		}
		catch (Exception ex) { }
			
		try
		{
			ndx = curs.getColumnIndex(ND_RuleActionData.FLD_ACTIONPARAMSTRING4);
			if (ndx != -1)
				ActionParamString4 = curs.getString(ndx);
		}
		catch (Exception ex) { }
			
		try
		{
			ndx = curs.getColumnIndex(ND_RuleActionData.FLD_ACTIONPARAMINT1);
			if (ndx != -1)
				ActionParamInt1 = curs.getInt(ndx);
		}
		catch (Exception ex) { }
			
		try
		{
			ndx = curs.getColumnIndex(ND_RuleActionData.FLD_ACTIONPARAMINT2);
			if (ndx != -1)
				ActionParamInt2 = curs.getInt(ndx);
		}
		catch (Exception ex) { }
			
		try
		{
			ndx = curs.getColumnIndex(ND_RuleActionData.FLD_ACTIONPARAMINT3);
			if (ndx != -1)
				ActionParamInt3 = curs.getInt(ndx);
		}
		catch (Exception ex) { }
			
		try
		{
			ndx = curs.getColumnIndex(ND_RuleActionData.FLD_ACTIONPARAMINT4);
			if (ndx != -1)
				ActionParamInt4 = curs.getInt(ndx);
		}
		catch (Exception ex) { }
			
		return true;
	}

	@Override
	public ContentValues saveRowContentMap() 
	{
	  	// _id is not put, leaving it to AUTOINCREMENT. RuleID and Sequence are written first, then
	  	// each text field as either its value or an explicit NULL.
	  	ContentValues cv = new ContentValues();
	  	
		cv.put(ND_RuleActionData.FLD_RULEID, RuleID);
		
		cv.put(ND_RuleActionData.FLD_SEQUENCE, Sequence);
		
		// Null strings go in through putNull, so the key is still present in the map, holding SQL
		// NULL.
		if (Description != null)
			cv.put(ND_RuleActionData.FLD_DESCRIPTION, Description);
		else
			cv.putNull(ND_RuleActionData.FLD_DESCRIPTION);
	  	
		if (StringRep != null)
			cv.put(ND_RuleActionData.FLD_STRINGREP, StringRep);
		else
			cv.putNull(ND_RuleActionData.FLD_STRINGREP);
	  	
		if (ActionType != null)
			cv.put(ND_RuleActionData.FLD_ACTIONTYPE, ActionType);
		else
			cv.putNull(ND_RuleActionData.FLD_ACTIONTYPE);
	  	
		if (ActionParamString1 != null)
			cv.put(ND_RuleActionData.FLD_ACTIONPARAMSTRING1, ActionParamString1);
		else
			cv.putNull(ND_RuleActionData.FLD_ACTIONPARAMSTRING1);
	  	
		if (ActionParamString2 != null)
			cv.put(ND_RuleActionData.FLD_ACTIONPARAMSTRING2, ActionParamString2);
		else
			cv.putNull(ND_RuleActionData.FLD_ACTIONPARAMSTRING2);
	  	
		if (ActionParamString3 != null)
			cv.put(ND_RuleActionData.FLD_ACTIONPARAMSTRING3, ActionParamString3);
		else
			cv.putNull(ND_RuleActionData.FLD_ACTIONPARAMSTRING3);
	  	
		if (ActionParamString4 != null)
			cv.put(ND_RuleActionData.FLD_ACTIONPARAMSTRING4, ActionParamString4);
		else
			cv.putNull(ND_RuleActionData.FLD_ACTIONPARAMSTRING4);
	  	
		// Int slots have no null state, so all four are always put.
		cv.put(ND_RuleActionData.FLD_ACTIONPARAMINT1, ActionParamInt1);
		
		cv.put(ND_RuleActionData.FLD_ACTIONPARAMINT2, ActionParamInt2);
		
		cv.put(ND_RuleActionData.FLD_ACTIONPARAMINT3, ActionParamInt3);
		
		cv.put(ND_RuleActionData.FLD_ACTIONPARAMINT4, ActionParamInt4);
		
		return cv;
	}

	@Override
	public Hashtable<String, String> getPrimaryKeyValues() 
	{
		Hashtable<String, String> cv = new Hashtable<String, String>();
		// For _id 5 the map holds the single entry _id -> "5"; an object that was never loaded
		// gives "0".
		cv.put(ND_RuleActionData.FLD__ID, ""+_id);
		return cv;
	}

	@Override
	protected HashMap<String, String> getProjectionMap() 
	{
		// Identity mapping: each of the fourteen column names maps to itself, rebuilt on every
		// call.
		HashMap<String, String> sProjectionMap = new HashMap<String, String>();
		sProjectionMap.put(ND_RuleActionData.FLD__ID, ND_RuleActionData.FLD__ID);
		sProjectionMap.put(ND_RuleActionData.FLD_RULEID, ND_RuleActionData.FLD_RULEID);
		sProjectionMap.put(ND_RuleActionData.FLD_SEQUENCE, ND_RuleActionData.FLD_SEQUENCE);
		sProjectionMap.put(ND_RuleActionData.FLD_DESCRIPTION, ND_RuleActionData.FLD_DESCRIPTION);
		sProjectionMap.put(ND_RuleActionData.FLD_STRINGREP, ND_RuleActionData.FLD_STRINGREP);
		sProjectionMap.put(ND_RuleActionData.FLD_ACTIONTYPE, ND_RuleActionData.FLD_ACTIONTYPE);
		sProjectionMap.put(ND_RuleActionData.FLD_ACTIONPARAMSTRING1, ND_RuleActionData.FLD_ACTIONPARAMSTRING1);
		sProjectionMap.put(ND_RuleActionData.FLD_ACTIONPARAMSTRING2, ND_RuleActionData.FLD_ACTIONPARAMSTRING2);
		sProjectionMap.put(ND_RuleActionData.FLD_ACTIONPARAMSTRING3, ND_RuleActionData.FLD_ACTIONPARAMSTRING3);
		sProjectionMap.put(ND_RuleActionData.FLD_ACTIONPARAMSTRING4, ND_RuleActionData.FLD_ACTIONPARAMSTRING4);
		sProjectionMap.put(ND_RuleActionData.FLD_ACTIONPARAMINT1, ND_RuleActionData.FLD_ACTIONPARAMINT1);
		sProjectionMap.put(ND_RuleActionData.FLD_ACTIONPARAMINT2, ND_RuleActionData.FLD_ACTIONPARAMINT2);
		sProjectionMap.put(ND_RuleActionData.FLD_ACTIONPARAMINT3, ND_RuleActionData.FLD_ACTIONPARAMINT3);
		sProjectionMap.put(ND_RuleActionData.FLD_ACTIONPARAMINT4, ND_RuleActionData.FLD_ACTIONPARAMINT4);
		return sProjectionMap;
	}

	@Override
	protected Integer getItemCode() {
		// Fixed per class; each class shown returns a different value (20, 240, 280, 160).
		return 160;
	}
}
