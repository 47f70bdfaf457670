/*
 * Maps one row of the ND_RMTemplate table, three text fields plus an ExpireAt time, to a
 * serializable object and back. loadFromRow reads columns by name from a cursor, and
 * saveRowContentMap writes the same fields as ContentValues. getCreationScript, columnNames and
 * getProjectionMap must list the same five columns. ExpireAt is kept as epoch milliseconds in an
 * INTEGER column, and a null ExpireAt survives the round trip as SQL NULL.
 */
package com.fennolix.data.dataobjects;

import android.content.ContentValues;
import android.database.Cursor;

import com.fennolix.libraries.data.DBBase;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

public class ND_RMTemplate extends DBBase implements Serializable
{

	private static final long serialVersionUID = 1;
	

	public static final String FLD__ID = "_id";
	public static final String FLD_IRMTEMPLATEID = "IRMTemplateID";
	public static final String FLD_IRMTEMPLATENAME = "IRMTemplateName";
	public static final String FLD_IRMTEMPLATEDESCRIPTION = "IRMTemplateDescription";
	public static final String FLD_EXPIREAT = "ExpireAt";

	
    public int _id;
    public String IRMTemplateID;
    public String IRMTemplateName;
    public String IRMTemplateDescription;
    public Date ExpireAt;

	public ND_RMTemplate()
	{
		tableName = "ND_RMTemplate";
		columnNames = new String[] { FLD__ID, FLD_IRMTEMPLATEID, FLD_IRMTEMPLATENAME, FLD_IRMTEMPLATEDESCRIPTION, FLD_EXPIREAT };
	}
	
	@Override
	public DBBase newInstance()
	{
		return new ND_RMTemplate();
	}

	/**
	 * Static, so the table can be created without an instance; the column names come from the FLD_
	 * constants, so the DDL and the cursor and ContentValues mappings share one spelling.
	 */
	public static String getCreationScript()
	{
		String sql = "CREATE TABLE ND_RMTemplate ("+
					FLD__ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
					FLD_IRMTEMPLATEID + " TEXT," + 
					FLD_IRMTEMPLATENAME + " TEXT," + 
					FLD_IRMTEMPLATEDESCRIPTION + " TEXT," + 
					FLD_EXPIREAT + " INTEGER"+");";

		return sql;
	}
			
	@Override
	public String toString()
	{
		// Formats a null IRMTemplateName as "null".
		return String.format("%s", IRMTemplateName);
	}
	

	@Override
	public boolean loadFromRow(Cursor curs)
	{
		// A column missing from the cursor (index -1) leaves its field unchanged. Any exception is
		// caught per column, so later columns still load, and the result is always true.
		int ndx;
		try
		{
			ndx = curs.getColumnIndex(ND_RMTemplate.FLD__ID);
			if (ndx != -1)
				_id = curs.getInt(ndx);
		}
		catch (Exception ex) { }
			
		try
		{
			ndx = curs.getColumnIndex(ND_RMTemplate.FLD_IRMTEMPLATEID);
			if (ndx != -1)
				IRMTemplateID = curs.getString(ndx);
		}
		catch (Exception ex) { }
			
		try
		{
			ndx = curs.getColumnIndex(ND_RMTemplate.FLD_IRMTEMPLATENAME);
			if (ndx != -1)
				IRMTemplateName = curs.getString(ndx);
		}
		catch (Exception ex) { }
			
		try
		{
			ndx = curs.getColumnIndex(ND_RMTemplate.FLD_IRMTEMPLATEDESCRIPTION);
			if (ndx != -1)
				IRMTemplateDescription = curs.getString(ndx);
		}
		catch (Exception ex) { }
			
		try
		{
			ndx = curs.getColumnIndex(ND_RMTemplate.FLD_EXPIREAT);
			// A NULL ExpireAt column loads as null rather than the epoch start.
			if (ndx != -1)
				ExpireAt = curs.isNull(ndx) ? null : new Date(curs.getLong(ndx));
		}
		catch (Exception ex) { }
			
		return true;
	}

	@Override
	public ContentValues saveRowContentMap() 
	{
	  	// The map always holds all four non-key columns, with SQL NULL for null fields; _id is
	  	// left to the AUTOINCREMENT key.
	  	ContentValues cv = new ContentValues();
	  	
		if (IRMTemplateID != null)
			cv.put(ND_RMTemplate.FLD_IRMTEMPLATEID, IRMTemplateID);
		else
			cv.putNull(ND_RMTemplate.FLD_IRMTEMPLATEID);
	  	
		if (IRMTemplateName != null)
			cv.put(ND_RMTemplate.FLD_IRMTEMPLATENAME, IRMTemplateName);
		else
			cv.putNull(ND_RMTemplate.FLD_IRMTEMPLATENAME);
	  	
		if (IRMTemplateDescription != null)
			cv.put(ND_RMTemplate.FLD_IRMTEMPLATEDESCRIPTION, IRMTemplateDescription);
		else
			cv.putNull(ND_RMTemplate.FLD_IRMTEMPLATEDESCRIPTION);
	  	
		if (ExpireAt != null)
			cv.put(ND_RMTemplate.FLD_EXPIREAT, ExpireAt.getTime());
		else
			cv.putNull(ND_RMTemplate.FLD_EXPIREAT);
	  	
		return cv;
	}

	@Override
	public Hashtable<String, String> getPrimaryKeyValues() 
	{
		Hashtable<String, String> cv = new Hashtable<String, String>();
		// The integer key travels as a string, so _id 12 becomes "12".
		cv.put(ND_RMTemplate.FLD__ID, ""+_id);
		return cv;
	}

	@Override
	protected HashMap<String, String> getProjectionMap() 
	{
		// Every column maps to its own name, and a new map is built on each call.
		HashMap<String, String> sProjectionMap = new HashMap<String, String>();
		sProjectionMap.put(ND_RMTemplate.FLD__ID, ND_RMTemplate.FLD__ID);
		sProjectionMap.put(ND_RMTemplate.FLD_IRMTEMPLATEID, ND_RMTemplate.FLD_IRMTEMPLATEID);
		sProjectionMap.put(ND_RMTemplate.FLD_IRMTEMPLATENAME, ND_RMTemplate.FLD_IRMTEMPLATENAME);
		sProjectionMap.put(ND_RMTemplate.FLD_IRMTEMPLATEDESCRIPTION, ND_RMTemplate.FLD_IRMTEMPLATEDESCRIPTION);
		sProjectionMap.put(ND_RMTemplate.FLD_EXPIREAT, ND_RMTemplate.FLD_EXPIREAT);
		return sProjectionMap;
	}

	@Override
	protected Integer getItemCode() {
		return 280;
	}
}
