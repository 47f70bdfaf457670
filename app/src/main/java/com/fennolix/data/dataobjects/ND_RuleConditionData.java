/*
 * Maps one row of the ND_RuleConditionData SQLite table to a Serializable object with public
 * fields, built on DBBase. getCreationScript builds the table's DDL from the FLD_ constants, and
 * the constructor stores the table name and column list in inherited fields. loadFromRow copies a
 * Cursor's current row into the fields, and saveRowContentMap turns the fields back into
 * ContentValues for writing. The same eleven column constants drive the script, the column array,
 * both copy methods and the projection map. A column that is added or renamed must therefore be
 * changed in all of them together.
 */
package com.fennolix.data.dataobjects;

import android.content.ContentValues;
import android.database.Cursor;

import com.fennolix.libraries.data.DBBase;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;

/*------------------------------------------------------------------------------------
 * Module DB class (Main Entity)
 * 
 * Rules condition table data access object.
 *----------------------------------------------------------------------------------*/
public class ND_RuleConditionData extends DBBase implements Serializable 
{
	// defaults

	private static final long serialVersionUID = 1L;	
	
	// column names

	public static final String FLD__ID = "_id";
	/**
	 * Each value is the literal SQL column name, used both in the DDL and in Cursor lookups, so
	 * renaming one means tables created with the old name no longer match.
	 */
	public static final String FLD_RULEID = "RuleID";
	public static final String FLD_SEQUENCE = "Sequence";
	public static final String FLD_DESCRIPTION = "Description";
	public static final String FLD_STRINGREP = "StringRep";
	public static final String FLD_CONDITIONTYPE = "ConditionType";
	public static final String FLD_OPERANDLHS = "OperandLHS";
	public static final String FLD_OPERATOR = "Operator";
	public static final String FLD_OPERANDRHS = "OperandRHS";
	public static final String FLD_OPERANDRHSINT = "OperandRHSInt";
	public static final String FLD_FLAGS = "Flags";
	
	// static scripts
	
	public static String getCreationScript() 
	{
	    // The result is one statement, for example "CREATE TABLE ND_RuleConditionData (_id INTEGER
	    // PRIMARY KEY AUTOINCREMENT,RuleID INTEGER,...,Flags INTEGER);", with the columns in the
	    // same order as the constructor's array.
	    StringBuilder sb = new StringBuilder();
	    
	    sb.append("CREATE TABLE ");
	    sb.append("ND_RuleConditionData");
	    sb.append(" (");
	    sb.append(FLD__ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
	    sb.append(FLD_RULEID + " INTEGER,");
	    sb.append(FLD_SEQUENCE + " INTEGER,");
	    sb.append(FLD_DESCRIPTION + " TEXT,");
	    sb.append(FLD_STRINGREP + " TEXT,");
	    sb.append(FLD_CONDITIONTYPE + " TEXT,");
	    sb.append(FLD_OPERANDLHS + " TEXT,");
	    sb.append(FLD_OPERATOR + " TEXT,");
	    sb.append(FLD_OPERANDRHS + " TEXT,");
	    sb.append(FLD_OPERANDRHSINT + " INTEGER,");
	    // The last column carries no trailing comma, so a column appended after it must add the
	    // comma here.
	    sb.append(FLD_FLAGS + " INTEGER");
	    sb.append(");");
	    
	    return  sb.toString();
	}
	
	// attributes
	
	public int _id;
	/**
	 * Fields mirror the columns one to one. Ints start at 0 and strings start at null until
	 * loadFromRow or the caller sets them.
	 */
	public int RuleID;
	public int Sequence;
	public String Description;
	public String StringRep;
	public String ConditionType;
	public String OperandLHS;
	public String Operator;
	public String OperandRHS;
	public int OperandRHSInt;
	public int Flags;

    // constructor

    /*------------------------------------------------------------------------------------
     * Constructor
     *----------------------------------------------------------------------------------*/
	
    public ND_RuleConditionData () 
    {
    	// tableName and columnNames are inherited from DBBase. They are set here so every
    	// instance, including those made by newInstance, carries them, and the name must match the
    	// one in getCreationScript.
    	tableName = "ND_RuleConditionData";
    	
    	// The order matches the CREATE TABLE column order.
    	String[] names = 
    		{FLD__ID, FLD_RULEID, FLD_SEQUENCE, FLD_DESCRIPTION, FLD_STRINGREP, FLD_CONDITIONTYPE, FLD_OPERANDLHS, FLD_OPERATOR, FLD_OPERANDRHS, FLD_OPERANDRHSINT, FLD_FLAGS};
    		
		columnNames = names;
	}	

    /*------------------------------------------------------------------------------------
     * newInstance
     * overrides: com.fennolix.libraries.data.DBBase.newInstance
     *----------------------------------------------------------------------------------*/
    
    public DBBase newInstance () 
    {
    	// Returns a blank instance whose constructor has already set the table name and columns,
    	// while all data fields hold their defaults.
    	return (new ND_RuleConditionData ());
	}	
    
    /*------------------------------------------------------------------------------------
     * 
     * toString
     * 
     *----------------------------------------------------------------------------------*/			

    public String toString ()
    {
    	// Formatting a null with %s yields the text "null", so a condition whose StringRep is
    	// unset prints as "null".
    	return (String.format("%s", StringRep));
    }
        
    /*------------------------------------------------------------------------------------
     * 
     * loadFromRow
     * 
     * fills this object's fields from the cursor's current row
     * 
     * Args:
     * 	curs - the cursor on which the correct row is set
     * 
     *----------------------------------------------------------------------------------*/
    
    public boolean loadFromRow (Cursor curs) 
    {
    	// -1 is the value Cursor.getColumnIndex returns when the column is absent from the cursor.
    	int ndx = -1;
    	
    	try
    	{	
			// Each column is read in its own try block, so a failure on one column leaves only
			// that field at its previous value and the remaining columns still load. A column
			// missing from the projection is skipped the same way.
			ndx = curs.getColumnIndex(FLD__ID);
			
			if(ndx != -1)
				_id = curs.getInt(ndx);
    	}
    	catch(Exception exc)	{}
		try
		{				
			ndx = curs.getColumnIndex(FLD_RULEID);
			
			if(ndx != -1)
				RuleID = curs.getInt(ndx);
		}
		catch(Exception exc)	{}
		try
		{				
			ndx = curs.getColumnIndex(FLD_SEQUENCE);
			
			if(ndx != -1)
				Sequence = curs.getInt(ndx);
		}
		catch(Exception exc)	{}
		try
		{				
			ndx = curs.getColumnIndex(FLD_DESCRIPTION);
			
			if(ndx != -1)
				Description = curs.getString(ndx);
		}
		catch(Exception exc)	{}
		try
		{				
			ndx = curs.getColumnIndex(FLD_STRINGREP);
			
			if(ndx != -1)
				StringRep = curs.getString(ndx);
		}
		catch(Exception exc)	{}
		try
		{				
			ndx = curs.getColumnIndex(FLD_CONDITIONTYPE);
			
			if(ndx != -1)
				ConditionType = curs.getString(ndx);
		}
		catch(Exception exc)	{}
		try
		{				
			ndx = curs.getColumnIndex(FLD_OPERANDLHS);
			
			if(ndx != -1)
				OperandLHS = curs.getString(ndx);
		}
		catch(Exception exc)	{}
		try
		{				
			ndx = curs.getColumnIndex(FLD_OPERATOR);
			
			if(ndx != -1)
				Operator = curs.getString(ndx);
		}
		catch(Exception exc)	{}
		try
		{				
			ndx = curs.getColumnIndex(FLD_OPERANDRHS);
			
			if(ndx != -1)
				OperandRHS = curs.getString(ndx);
		}
		catch(Exception exc)	{}
		try
		{				
			ndx = curs.getColumnIndex(FLD_OPERANDRHSINT);
			
			if(ndx != -1)
				OperandRHSInt = curs.getInt(ndx);
		}
		catch(Exception exc)	{}
		try
		{				
			ndx = curs.getColumnIndex(FLD_FLAGS);
			
			if(ndx != -1)
				Flags = curs.getInt(ndx);
		}
		catch(Exception exc)	{}
		    
    	// Returns true whatever happened above, so callers cannot learn from the result that a
    	// column was missing or failed to read.
    	return (true);
    }

    /*------------------------------------------------------------------------------------
     * 
     * saveRowContentMap
     * 
     *----------------------------------------------------------------------------------*/
    
    public ContentValues saveRowContentMap ()
    {
    	ContentValues cv = new ContentValues ();
    	
    	// do not write _id, it is auto-assigned        		        	
		cv.put(FLD_RULEID, RuleID);    	
		cv.put(FLD_SEQUENCE, Sequence);    	
		// A null string is written as an explicit SQL NULL, so an update clears the stored value
		// instead of leaving the column untouched.
		if(Description != null)
			cv.put(FLD_DESCRIPTION, Description);    	
		else
			cv.putNull (FLD_DESCRIPTION);
		
		if(StringRep != null)
			cv.put(FLD_STRINGREP, StringRep);    	
		else
			cv.putNull (FLD_STRINGREP);
		
		if(ConditionType != null)
			cv.put(FLD_CONDITIONTYPE, ConditionType);    	
		else
			cv.putNull (FLD_CONDITIONTYPE);
		
		if(OperandLHS != null)
			cv.put(FLD_OPERANDLHS, OperandLHS);    	
		else
			cv.putNull (FLD_OPERANDLHS);
		
		if(Operator != null)
			cv.put(FLD_OPERATOR, Operator);    	
		else
			cv.putNull (FLD_OPERATOR);
		
		if(OperandRHS != null)
			cv.put(FLD_OPERANDRHS, OperandRHS);    	
		else
			cv.putNull (FLD_OPERANDRHS);
		
		// Int fields are always written, so a field never set goes to the row as 0.
		cv.put(FLD_OPERANDRHSINT, OperandRHSInt);    	
		cv.put(FLD_FLAGS, Flags);    	
		        		
    	return (cv);    	
    }
    
    /*------------------------------------------------------------------------------------
     * 
     * getProjectionMap
     * 
     *----------------------------------------------------------------------------------*/
    
    protected HashMap<String, String> getProjectionMap() 
    {
    	// Maps each column name to itself, so a requested column resolves to the same column. A
    	// new map is built on each call.
    	HashMap<String, String> sProjectionMap = new HashMap<String, String> ();
                  
    	sProjectionMap.put(FLD__ID, FLD__ID);    	
    	sProjectionMap.put(FLD_RULEID, FLD_RULEID);
    	sProjectionMap.put(FLD_SEQUENCE, FLD_SEQUENCE);
    	sProjectionMap.put(FLD_DESCRIPTION, FLD_DESCRIPTION);
    	sProjectionMap.put(FLD_STRINGREP, FLD_STRINGREP);
    	sProjectionMap.put(FLD_CONDITIONTYPE, FLD_CONDITIONTYPE);
    	sProjectionMap.put(FLD_OPERANDLHS, FLD_OPERANDLHS);
    	sProjectionMap.put(FLD_OPERATOR, FLD_OPERATOR);
    	sProjectionMap.put(FLD_OPERANDRHS, FLD_OPERANDRHS);
    	sProjectionMap.put(FLD_OPERANDRHSINT, FLD_OPERANDRHSINT);
    	sProjectionMap.put(FLD_FLAGS, FLD_FLAGS);
        
        return (sProjectionMap);
    }

    /*------------------------------------------------------------------------------------
     * 
     * getPrimaryKeyValues
     * 
     *----------------------------------------------------------------------------------*/
    
    public Hashtable<String, String> getPrimaryKeyValues ()
    {
    	Hashtable<String, String> cv = new Hashtable<String, String> ();
                   		        	
		// The id is turned into decimal text, so 37 becomes "37". An object never loaded or
		// inserted still has _id 0 and gives "0".
		cv.put(FLD__ID, _id + "");    	
		        		
    	return (cv);    	
    }
    
    /*------------------------------------------------------------------------------------
     * 
     * getItemCode
     * 
     *----------------------------------------------------------------------------------*/
    
    protected Integer getItemCode() 
    {
    	// Returns a fixed constant for this class; the three classes here return 150, 140 and 220.
    	return (150);
	}
}
