/*
 * Maps rows of the ND_FormDefinition table, a form ID, version, title and body, to public fields
 * and back. It follows the same pattern as the other data objects: constructor column list, CREATE
 * TABLE script, Cursor load, ContentValues save, _id key and identity projection, all built from
 * the FLD_ constants, which must stay in step.
 */
package com.fennolix.data.dataobjects;

import android.content.ContentValues;
import android.database.Cursor;

import com.fennolix.libraries.data.DBBase;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;

public class ND_FormDefinition extends DBBase implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String FLD__ID ="_id";
	public static final String FLD_FORMID="FormID";
	public static final String FLD_FORMVERSION="FormVersion";
	public static final String FLD_FORMTITLE="FormTitle";
	public static final String FLD_FORMBODY="FormBody";
	public int _id;
	public String FormID;
	public int FormVersion;
	public String FormTitle;
	public String FormBody;
	public ND_FormDefinition(){
		tableName="ND_FormDefinition";
		String[] tempArr={FLD__ID,FLD_FORMID,FLD_FORMVERSION,FLD_FORMTITLE,FLD_FORMBODY};
		// Column order matches getCreationScript, and the literal table name must stay equal to
		// the one in the script.
		columnNames=tempArr;				
	}	
	public DBBase newInstance(){return new ND_FormDefinition();}
	/**
	 * Fixed code for this type.
	 */
	protected Integer getItemCode() {return 260;}
	public static String getCreationScript() {
		StringBuilder sb=new StringBuilder();
		sb.append("CREATE TABLE ").append("ND_FormDefinition").append(" (");
		sb.append(FLD__ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");sb.append(FLD_FORMID).append(" TEXT,");sb.append(FLD_FORMVERSION).append(" INTEGER,");sb.append(FLD_FORMTITLE).append(" TEXT,");sb.append(FLD_FORMBODY).append(" TEXT);");
		return sb.toString();		
	}
	public String toString(){		
		return String.format("%s", FormTitle);
	}
	public boolean loadFromRow(Cursor curs) {		
		int ndx;
		// Columns absent from the cursor or failing to read leave their field unchanged, and the
		// method still returns true.
		try {ndx=curs.getColumnIndex(FLD__ID); if(ndx!=-1){_id=curs.getInt(ndx);}}catch(Exception e){}
		try {ndx=curs.getColumnIndex(FLD_FORMID); if(ndx!=-1){FormID=curs.getString(ndx);}}catch(Exception e){}
		try {ndx=curs.getColumnIndex(FLD_FORMVERSION); if(ndx!=-1){FormVersion=curs.getInt(ndx);}}catch(Exception e){}
		try {ndx=curs.getColumnIndex(FLD_FORMTITLE); if(ndx!=-1){FormTitle=curs.getString(ndx);}}catch(Exception e){}
		try {ndx=curs.getColumnIndex(FLD_FORMBODY); if(ndx!=-1){FormBody=curs.getString(ndx);}}catch(Exception e){}
		return true;
	}
	public ContentValues saveRowContentMap() {
		ContentValues cv=new ContentValues();
		// _id is left out so SQLite assigns it; null strings are written as explicit NULL, while
		// FormVersion is always written, as 0 if unset.
		if(FormID!=null){cv.put(FLD_FORMID, FormID);} else {cv.putNull(FLD_FORMID);}
		cv.put(FLD_FORMVERSION, FormVersion);
		if(FormTitle!=null){cv.put(FLD_FORMTITLE, FormTitle);} else {cv.putNull(FLD_FORMTITLE);}
		if(FormBody!=null){cv.put(FLD_FORMBODY, FormBody);} else {cv.putNull(FLD_FORMBODY);}
		return cv;}
	public Hashtable<String, String> getPrimaryKeyValues() {
			// Returns _id as decimal text, e.g. 7 becomes "7".
			Hashtable<String, String> cv=new Hashtable<String, String>();		cv.put(FLD__ID, ""+_id);		
			return cv;}
	protected HashMap<String, String> getProjectionMap() {
		HashMap<String, String> sProjectionMap = new HashMap<String, String>(); 
		sProjectionMap.put(FLD__ID, FLD__ID);
		sProjectionMap.put(FLD_FORMID, FLD_FORMID);
		sProjectionMap.put(FLD_FORMVERSION, FLD_FORMVERSION);
		sProjectionMap.put(FLD_FORMTITLE, FLD_FORMTITLE);
		sProjectionMap.put(FLD_FORMBODY, FLD_FORMBODY);
		return sProjectionMap;
	}
	

}
