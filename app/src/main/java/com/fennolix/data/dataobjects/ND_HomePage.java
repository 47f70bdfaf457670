/*
 * Maps rows of the ND_HomePage table to public fields and back, using the same constructor column
 * list, CREATE TABLE script, Cursor load, ContentValues save, _id key and identity projection as
 * the other data objects. Its numeric settings, including Enabled, are plain ints stored unchanged
 * in INTEGER columns, so no value is narrowed to a boolean when loading. Adding a column means
 * updating the constant, the field, the constructor array, the script, loadFromRow,
 * saveRowContentMap and getProjectionMap together.
 */
package com.fennolix.data.dataobjects;

import android.content.ContentValues;
import android.database.Cursor;

import com.fennolix.libraries.data.DBBase;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;

public class ND_HomePage extends DBBase implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String FLD__ID ="_id";
	public static final String FLD_HOMEPAGESEQUENCE="HomePageSequence";
	public static final String FLD_TITLE="Title";
	public static final String FLD_DESCRIPTION="Description";
	public static final String FLD_TYPECODE="TypeCode";
	public static final String FLD_FILTERCODE="FilterCode";
	public static final String FLD_SORTCODE="SortCode";
	public static final String FLD_HOMEPAGEFLAGS="HomePageFlags";
	public static final String FLD_MAXCOUNT="MaxCount";
	public static final String FLD_FOLDERLIST="FolderList";
	public static final String FLD_SEARCHSTRING="SearchString";
	public static final String FLD_CATEGORIES="Categories";
	public static final String FLD_MAXDAYS="MaxDays";
	public static final String FLD_ENABLED="Enabled";
	public int _id;
	public int HomePageSequence;
	public String Title;
	public String Description;
	/**
	 * The code fields are read and written as raw ints; this class gives them no meaning or range
	 * check.
	 */
	public int TypeCode;
	public int FilterCode;
	public int SortCode;
	public int HomePageFlags;
	public int MaxCount;
	public String FolderList;
	public String SearchString;
	public String Categories;
	public int MaxDays;
	/**
	 * Kept as an int rather than a boolean, so any stored number survives a load and save
	 * unchanged.
	 */
	public int Enabled;
	public ND_HomePage(){
		tableName="ND_HomePage";
		// Same 14 columns in the same order as getCreationScript, starting with _id.
		String[] tempArr={FLD__ID,FLD_HOMEPAGESEQUENCE,FLD_TITLE,FLD_DESCRIPTION,FLD_TYPECODE,FLD_FILTERCODE,FLD_SORTCODE,FLD_HOMEPAGEFLAGS,FLD_MAXCOUNT,FLD_FOLDERLIST,FLD_SEARCHSTRING,FLD_CATEGORIES,FLD_MAXDAYS,FLD_ENABLED};
		columnNames=tempArr;				
	}	
	public DBBase newInstance(){return new ND_HomePage();}
	/**
	 * Fixed code for this type.
	 */
	protected Integer getItemCode() {return 290;}
	/**
	 * Static, so it can run before any instance exists; its table name literal must stay equal to
	 * the one set in the constructor.
	 */
	public static String getCreationScript() {
		StringBuilder sb=new StringBuilder();
		sb.append("CREATE TABLE ").append("ND_HomePage").append(" (");
		sb.append(FLD__ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");sb.append(FLD_HOMEPAGESEQUENCE).append(" INTEGER,");sb.append(FLD_TITLE).append(" TEXT,");sb.append(FLD_DESCRIPTION).append(" TEXT,");sb.append(FLD_TYPECODE).append(" INTEGER,");sb.append(FLD_FILTERCODE).append(" INTEGER,");sb.append(FLD_SORTCODE).append(" INTEGER,");sb.append(FLD_HOMEPAGEFLAGS).append(" INTEGER,");sb.append(FLD_MAXCOUNT).append(" INTEGER,");sb.append(FLD_FOLDERLIST).append(" TEXT,");sb.append(FLD_SEARCHSTRING).append(" TEXT,");sb.append(FLD_CATEGORIES).append(" TEXT,");sb.append(FLD_MAXDAYS).append(" INTEGER,");sb.append(FLD_ENABLED).append(" INTEGER);");
		return sb.toString();		
	}
	/**
	 * A null Title formats as the text "null".
	 */
	public String toString(){		
		return String.format("%s", Title);
	}
	public boolean loadFromRow(Cursor curs) {		
		int ndx;
		// Each column is read in its own try block, so a column missing from the cursor or failing
		// to read leaves its field as it was, e.g. 0 for ints on a new object.
		try {ndx=curs.getColumnIndex(FLD__ID); if(ndx!=-1){_id=curs.getInt(ndx);}}catch(Exception e){}
		try {ndx=curs.getColumnIndex(FLD_HOMEPAGESEQUENCE); if(ndx!=-1){HomePageSequence=curs.getInt(ndx);}}catch(Exception e){}
		try {ndx=curs.getColumnIndex(FLD_TITLE); if(ndx!=-1){Title=curs.getString(ndx);}}catch(Exception e){}
		try {ndx=curs.getColumnIndex(FLD_DESCRIPTION); if(ndx!=-1){Description=curs.getString(ndx);}}catch(Exception e){}
		try {ndx=curs.getColumnIndex(FLD_TYPECODE); if(ndx!=-1){TypeCode=curs.getInt(ndx);}}catch(Exception e){}
		try {ndx=curs.getColumnIndex(FLD_FILTERCODE); if(ndx!=-1){FilterCode=curs.getInt(ndx);}}catch(Exception e){}
		try {ndx=curs.getColumnIndex(FLD_SORTCODE); if(ndx!=-1){SortCode=curs.getInt(ndx);}}catch(Exception e){}
		try {ndx=curs.getColumnIndex(FLD_HOMEPAGEFLAGS); if(ndx!=-1){HomePageFlags=curs.getInt(ndx);}}catch(Exception e){}
		try {ndx=curs.getColumnIndex(FLD_MAXCOUNT); if(ndx!=-1){MaxCount=curs.getInt(ndx);}}catch(Exception e){}
		try {ndx=curs.getColumnIndex(FLD_FOLDERLIST); if(ndx!=-1){FolderList=curs.getString(ndx);}}catch(Exception e){}
		try {ndx=curs.getColumnIndex(FLD_SEARCHSTRING); if(ndx!=-1){SearchString=curs.getString(ndx);}}catch(Exception e){}
		try {ndx=curs.getColumnIndex(FLD_CATEGORIES); if(ndx!=-1){Categories=curs.getString(ndx);}}catch(Exception e){}
		try {ndx=curs.getColumnIndex(FLD_MAXDAYS); if(ndx!=-1){MaxDays=curs.getInt(ndx);}}catch(Exception e){}
		try {ndx=curs.getColumnIndex(FLD_ENABLED); if(ndx!=-1){Enabled=curs.getInt(ndx);}}catch(Exception e){}
		// Always returns true, whatever was read.
		return true;
	}
	public ContentValues saveRowContentMap() {
		// _id is never put in the map, leaving SQLite to assign it on insert.
		ContentValues cv=new ContentValues();
		cv.put(FLD_HOMEPAGESEQUENCE, HomePageSequence);
		// Null strings go in as explicit SQL NULL, so saving clears the column rather than
		// omitting it.
		if(Title!=null){cv.put(FLD_TITLE, Title);} else {cv.putNull(FLD_TITLE);}
		if(Description!=null){cv.put(FLD_DESCRIPTION, Description);} else {cv.putNull(FLD_DESCRIPTION);}
		cv.put(FLD_TYPECODE, TypeCode);
		cv.put(FLD_FILTERCODE, FilterCode);
		cv.put(FLD_SORTCODE, SortCode);
		cv.put(FLD_HOMEPAGEFLAGS, HomePageFlags);
		cv.put(FLD_MAXCOUNT, MaxCount);
		if(FolderList!=null){cv.put(FLD_FOLDERLIST, FolderList);} else {cv.putNull(FLD_FOLDERLIST);}
		if(SearchString!=null){cv.put(FLD_SEARCHSTRING, SearchString);} else {cv.putNull(FLD_SEARCHSTRING);}
		if(Categories!=null){cv.put(FLD_CATEGORIES, Categories);} else {cv.putNull(FLD_CATEGORIES);}
		cv.put(FLD_MAXDAYS, MaxDays);
		// Written as the raw int, e.g. 2 stays 2.
		cv.put(FLD_ENABLED, Enabled);
		return cv;}
	public Hashtable<String, String> getPrimaryKeyValues() {
			// The key is _id as decimal text; an object never loaded gives "0".
			Hashtable<String, String> cv=new Hashtable<String, String>();		cv.put(FLD__ID, ""+_id);		
			return cv;}
	protected HashMap<String, String> getProjectionMap() {
		// A new identity map of all 14 column names is built on each call.
		HashMap<String, String> sProjectionMap = new HashMap<String, String>(); 
		sProjectionMap.put(FLD__ID, FLD__ID);
		sProjectionMap.put(FLD_HOMEPAGESEQUENCE, FLD_HOMEPAGESEQUENCE);
		sProjectionMap.put(FLD_TITLE, FLD_TITLE);
		sProjectionMap.put(FLD_DESCRIPTION, FLD_DESCRIPTION);
		sProjectionMap.put(FLD_TYPECODE, FLD_TYPECODE);
		sProjectionMap.put(FLD_FILTERCODE, FLD_FILTERCODE);
		sProjectionMap.put(FLD_SORTCODE, FLD_SORTCODE);
		sProjectionMap.put(FLD_HOMEPAGEFLAGS, FLD_HOMEPAGEFLAGS);
		sProjectionMap.put(FLD_MAXCOUNT, FLD_MAXCOUNT);
		sProjectionMap.put(FLD_FOLDERLIST, FLD_FOLDERLIST);
		sProjectionMap.put(FLD_SEARCHSTRING, FLD_SEARCHSTRING);
		sProjectionMap.put(FLD_CATEGORIES, FLD_CATEGORIES);
		sProjectionMap.put(FLD_MAXDAYS, FLD_MAXDAYS);
		sProjectionMap.put(FLD_ENABLED, FLD_ENABLED);
		return sProjectionMap;
	}
	

}
