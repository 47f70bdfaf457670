/*
 * Maps one row of the ND_RuleData SQLite table to a Serializable object with public fields, built
 * on DBBase. The seven FLD_ constants feed the DDL from getCreationScript, the column array set in
 * the constructor, loadFromRow, saveRowContentMap and the projection map, so all of them must
 * change together. The boolean IsActive is held in an INTEGER column and converted in both
 * directions by the copy methods.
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
 * Rules table data access object.
 *----------------------------------------------------------------------------------*/
public class ND_RuleData extends DBBase implements Serializable 
{
	// defaults

	private static final long serialVersionUID = 1L;	
	
	// column names

	public static final String FLD__ID = "_id";
	/**
	 * The table keeps this RuleID integer alongside the autoincrement _id, and getPrimaryKeyValues
	 * identifies a row by _id only.
	 */
	public static final String FLD_RULEID = "RuleID";
	public static final String FLD_RULENAME = "RuleName";
	public static final String FLD_RULEDESCRIPTION = "RuleDescription";
	public static final String FLD_STRINGREP = "StringRep";
	public static final String FLD_SEQUENCE = "Sequence";
	public static final String FLD_ISACTIVE = "IsActive";
	
	// static scripts
	
	public static String getCreationScript() 
	{
	    // Produces "CREATE TABLE ND_RuleData (_id INTEGER PRIMARY KEY AUTOINCREMENT,RuleID
	    // INTEGER,...,IsActive INTEGER);" with no comma after the last column.
	    StringBuilder sb = new StringBuilder();
	    
	    sb.append("CREATE TABLE ");
	    sb.append("ND_RuleData");
	    sb.append(" (");
	    sb.append(FLD__ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
	    sb.append(FLD_RULEID + " INTEGER,");
	    sb.append(FLD_RULENAME + " TEXT,");
	    sb.append(FLD_RULEDESCRIPTION + " TEXT,");
	    sb.append(FLD_STRINGREP + " TEXT,");
	    sb.append(FLD_SEQUENCE + " INTEGER,");
	    sb.append(FLD_ISACTIVE + " INTEGER");
	    sb.append(");");
	    
	    return  sb.toString();
	}
	
	// attributes
	
	public int _id;
	public int RuleID;
	public String RuleName;
	public String RuleDescription;
	public String StringRep;
	public int Sequence;
	/**
	 * IsActive is stored in an INTEGER column. On load only the integer 1 counts as true.
	 */
	public boolean IsActive;

    // constructor

    /*------------------------------------------------------------------------------------
     * Constructor
     *----------------------------------------------------------------------------------*/
	
    public ND_RuleData () 
    {
    	// tableName and columnNames are inherited from DBBase. The name must match the one used in
    	// getCreationScript, and the array keeps the DDL column order.
    	tableName = "ND_RuleData";
    	
    	String[] names = 
    		{FLD__ID, FLD_RULEID, FLD_RULENAME, FLD_RULEDESCRIPTION, FLD_STRINGREP, FLD_SEQUENCE, FLD_ISACTIVE};
    		
		columnNames = names;
	}	

    /*------------------------------------------------------------------------------------
     * newInstance
     * overrides: com.fennolix.libraries.data.DBBase.newInstance
     *----------------------------------------------------------------------------------*/
    
    public DBBase newInstance () 
    {
    	// Returns a blank instance whose table name and columns are already set by the
    	// constructor.
    	return (new ND_RuleData ());
	}	
    
    /*------------------------------------------------------------------------------------
     * 
     * toString
     * 
     *----------------------------------------------------------------------------------*/			

    public String toString ()
    {
    	// A null RuleName prints as "null", since %s formats null that way.
    	return (String.format("%s", RuleName));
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
    	int ndx = -1;
    	
    	// Each column is read in its own try block, so a read failure leaves only that field at
    	// its previous value. A column missing from the cursor (index -1) is skipped without
    	// change.
    	try
    	{	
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
			ndx = curs.getColumnIndex(FLD_RULENAME);
			
			if(ndx != -1)
				RuleName = curs.getString(ndx);
		}
		catch(Exception exc)	{}
		try
		{				
			ndx = curs.getColumnIndex(FLD_RULEDESCRIPTION);
			
			if(ndx != -1)
				RuleDescription = curs.getString(ndx);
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
			ndx = curs.getColumnIndex(FLD_SEQUENCE);
			
			if(ndx != -1)
				Sequence = curs.getInt(ndx);
		}
		catch(Exception exc)	{}
		try
		{				
			ndx = curs.getColumnIndex(FLD_ISACTIVE);
			
			// Only a stored 1 becomes true; 0 or any other integer, such as 2, gives false.
			if(ndx != -1)
				IsActive = (curs.getInt(ndx) == 1);
		}
		catch(Exception exc)	{}
		    
    	// Always returns true, even when columns were missing or failed to read.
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
		// Null strings go out as explicit SQL NULL, so an update clears the column instead of
		// leaving it as it was.
		if(RuleName != null)
			cv.put(FLD_RULENAME, RuleName);    	
		else
			cv.putNull (FLD_RULENAME);
		
		if(RuleDescription != null)
			cv.put(FLD_RULEDESCRIPTION, RuleDescription);    	
		else
			cv.putNull (FLD_RULEDESCRIPTION);
		
		if(StringRep != null)
			cv.put(FLD_STRINGREP, StringRep);    	
		else
			cv.putNull (FLD_STRINGREP);
		
		cv.put(FLD_SEQUENCE, Sequence);    	
		// The boolean is put as-is and read back through the == 1 test in loadFromRow.
		cv.put(FLD_ISACTIVE, IsActive);    	
		        		
    	return (cv);    	
    }
    
    /*------------------------------------------------------------------------------------
     * 
     * getProjectionMap
     * 
     *----------------------------------------------------------------------------------*/
    
    protected HashMap<String, String> getProjectionMap() 
    {
    	HashMap<String, String> sProjectionMap = new HashMap<String, String> ();
                  
    	// Identity map from each column name to itself, rebuilt on every call.
    	sProjectionMap.put(FLD__ID, FLD__ID);    	
    	sProjectionMap.put(FLD_RULEID, FLD_RULEID);
    	sProjectionMap.put(FLD_RULENAME, FLD_RULENAME);
    	sProjectionMap.put(FLD_RULEDESCRIPTION, FLD_RULEDESCRIPTION);
    	sProjectionMap.put(FLD_STRINGREP, FLD_STRINGREP);
    	sProjectionMap.put(FLD_SEQUENCE, FLD_SEQUENCE);
    	sProjectionMap.put(FLD_ISACTIVE, FLD_ISACTIVE);
        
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
                   		        	
		// The id is written as decimal text, so 12 becomes "12". An unsaved object gives "0".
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
    	// Returns a fixed constant for this class.
    	return (140);
	}
}
