/*
 * Maps rows of the ND_Folder SQLite table to public fields and back. The constructor stores the
 * table name and column list in fields inherited from DBBase, and getCreationScript builds the
 * matching CREATE TABLE statement. loadFromRow fills the fields from a Cursor, and
 * saveRowContentMap turns them into ContentValues for a write. getPrimaryKeyValues and
 * getProjectionMap supply the key and an identity column mapping. The FLD_ constants name the
 * columns in every one of these places, so adding a column means updating the constructor array,
 * the script, the load, the save and the projection together.
 */
package com.fennolix.data.dataobjects;

import android.content.ContentValues;
import android.database.Cursor;

import com.fennolix.libraries.data.DBBase;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;

public class ND_FolderData extends DBBase implements Serializable {
	/**
	 * Java serialization checks this value when it reads an instance back; changing it makes
	 * objects serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * These exact strings are the stored column names, used as Cursor lookup names, ContentValues
	 * keys and projection entries, so changing one no longer matches tables already created with
	 * the old name.
	 */
	public static final String FLD__ID ="_id";
	public static final String FLD_FOLDERID="FolderID";
	public static final String FLD_FOLDERCHANGEKEY="FolderChangeKey";
	public static final String FLD_ACCOUNTID="AccountID";
	public static final String FLD_NAME="Name";
	public static final String FLD_PARENTFOLDERID="ParentFolderID";
	public static final String FLD_DISTINGIUSHEDNAME="DistingiushedName";
	public static final String FLD_ISDISTINGIUSHED="IsDistingiushed";
	public static final String FLD_PATH="Path";
	public static final String FLD_ISFIXED="IsFixed";
	public static final String FLD_FOLDERTYPE="FolderType";
	public static final String FLD_ASFOLDERTYPE="ASFolderType";
	public static final String FLD_ASSYNCKEY="ASSyncKey";
	public static final String FLD_ASFOLDERID="ASFolderID";
	public static final String FLD_ASPARENTFOLDERID="ASParentFolderID";
	public static final String FLD_ISENABLED="IsEnabled";
	public static final String FLD_LEVEL="Level";
	public static final String FLD_CONTENTCOUNT="ContentCount";
	public static final String FLD_UNREADCOUNT="UnreadCount";
	public static final String FLD_ACCESSSEQUENCE="AccessSequence";
	
	
	/**
	 * Row key assigned by SQLite; it is read by loadFromRow but never written by
	 * saveRowContentMap, and stays 0 on an object that was never loaded.
	 */
	public int _id;
	public String FolderID;
	public String FolderChangeKey;
	public String AccountID;
	public String Name;
	public String ParentFolderID;
	public String DistingiushedName;
	/**
	 * Stored in an INTEGER column; see loadFromRow for how the number becomes a boolean.
	 */
	public boolean IsDistingiushed;
	public String Path;
	public boolean IsFixed;
	public String FolderType;
	public String ASFolderType;
	public String ASSyncKey;
	public String ASFolderID;
	public String ASParentFolderID;
	public boolean IsEnabled;
	/**
	 * Plain ints default to 0 when the column is absent from the cursor or the object is new.
	 */
	public int Level;
	public int ContentCount;
	public int UnreadCount;
	public int AccessSequence;
	
	public ND_FolderData(){
		tableName="ND_Folder";
		// Same columns in the same order as getCreationScript emits them, starting with _id.
		String[] tempArr={FLD__ID,FLD_FOLDERID,FLD_FOLDERCHANGEKEY,FLD_ACCOUNTID,FLD_NAME,FLD_PARENTFOLDERID,
				FLD_DISTINGIUSHEDNAME,FLD_ISDISTINGIUSHED,FLD_PATH,FLD_ISFIXED,FLD_FOLDERTYPE,
				FLD_ASFOLDERTYPE,FLD_ASSYNCKEY,FLD_ASFOLDERID,FLD_ASPARENTFOLDERID,
				FLD_ISENABLED,FLD_LEVEL,FLD_CONTENTCOUNT,FLD_UNREADCOUNT,FLD_ACCESSSEQUENCE};
		columnNames=tempArr;				
	}
	
	/**
	 * Gives a fresh, empty instance whose constructor has already set the table name and column
	 * list.
	 */
	public DBBase newInstance(){
		return new ND_FolderData();
	}

	protected Integer getItemCode() {		
		// Fixed code for this type; it differs from the 260 and 290 returned by the other shown
		// classes.
		return 70;
	}

	/**
	 * Static, so it can run before any instance exists; the table name here is a separate literal
	 * that must stay equal to the one set in the constructor.
	 */
	public static String getCreationScript() {
		StringBuilder sb=new StringBuilder();
		sb.append("CREATE TABLE ").append("ND_Folder").append(" (");
		// AUTOINCREMENT lets SQLite pick _id on insert, which is why the save map leaves it out.
		sb.append(FLD__ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append(FLD_FOLDERID).append(" TEXT,");
		sb.append(FLD_FOLDERCHANGEKEY).append(" TEXT,");
		sb.append(FLD_ACCOUNTID).append(" TEXT,");
		sb.append(FLD_NAME).append(" TEXT,");
		sb.append(FLD_PARENTFOLDERID).append(" TEXT,");
		sb.append(FLD_DISTINGIUSHEDNAME).append(" TEXT,");
		sb.append(FLD_ISDISTINGIUSHED).append(" INTEGER,");
		sb.append(FLD_PATH).append(" TEXT,");
		sb.append(FLD_ISFIXED).append(" INTEGER,");
		sb.append(FLD_FOLDERTYPE).append(" TEXT,");
		sb.append(FLD_ASFOLDERTYPE).append(" TEXT,");
		sb.append(FLD_ASSYNCKEY).append(" TEXT,");
		sb.append(FLD_ASFOLDERID).append(" TEXT,");
		sb.append(FLD_ASPARENTFOLDERID).append(" TEXT,");
		sb.append(FLD_ISENABLED).append(" INTEGER,");
		sb.append(FLD_LEVEL).append(" INTEGER,");
		sb.append(FLD_CONTENTCOUNT).append(" INTEGER,");
		sb.append(FLD_UNREADCOUNT).append(" INTEGER,");
		sb.append(FLD_ACCESSSEQUENCE).append(" INTEGER);");		
		return sb.toString();
		
	}
	/**
	 * Shows only the folder name; a null Name formats as the text "null" rather than throwing.
	 */
	public String toString(){		
		return String.format("%s", Name);
	}

	@Override
	public boolean loadFromRow(Cursor curs) {		
		int ndx;
		// Each column is looked up by name and read in its own try block, so a column missing from
		// the cursor (index -1) or one that fails to read leaves that field unchanged without
		// stopping the rest.
		try {ndx=curs.getColumnIndex(FLD__ID); if(ndx!=-1){_id=curs.getInt(ndx);}}catch(Exception e){}
		try {ndx=curs.getColumnIndex(FLD_FOLDERID); if(ndx!=-1){FolderID=curs.getString(ndx);}}catch(Exception e){}
		try {ndx=curs.getColumnIndex(FLD_FOLDERCHANGEKEY); if(ndx!=-1){FolderChangeKey=curs.getString(ndx);}}catch(Exception e){}
		try {ndx=curs.getColumnIndex(FLD_ACCOUNTID); if(ndx!=-1){AccountID=curs.getString(ndx);}}catch(Exception e){}
		try {ndx=curs.getColumnIndex(FLD_NAME); if(ndx!=-1){Name=curs.getString(ndx);}}catch(Exception e){}
		try {ndx=curs.getColumnIndex(FLD_PARENTFOLDERID); if(ndx!=-1){ParentFolderID=curs.getString(ndx);}}catch(Exception e){}
		try {ndx=curs.getColumnIndex(FLD_DISTINGIUSHEDNAME); if(ndx!=-1){DistingiushedName=curs.getString(ndx);}}catch(Exception e){}
		// Only a stored value of exactly 1 yields true; 0, 2 or any other number yields false.
		try {ndx=curs.getColumnIndex(FLD_ISDISTINGIUSHED); if(ndx!=-1){IsDistingiushed=(curs.getInt(ndx)==1?true:false);}}catch(Exception e){}
		try {ndx=curs.getColumnIndex(FLD_PATH); if(ndx!=-1){Path=curs.getString(ndx);}}catch(Exception e){}
		try {ndx=curs.getColumnIndex(FLD_ISFIXED); if(ndx!=-1){IsFixed=(curs.getInt(ndx)==1?true:false);}}catch(Exception e){}
		try {ndx=curs.getColumnIndex(FLD_FOLDERTYPE); if(ndx!=-1){FolderType=curs.getString(ndx);}}catch(Exception e){}
		try {ndx=curs.getColumnIndex(FLD_ASFOLDERTYPE); if(ndx!=-1){ASFolderType=curs.getString(ndx);}}catch(Exception e){}
		try {ndx=curs.getColumnIndex(FLD_ASSYNCKEY); if(ndx!=-1){ASSyncKey=curs.getString(ndx);}}catch(Exception e){}
		try {ndx=curs.getColumnIndex(FLD_ASFOLDERID); if(ndx!=-1){ASFolderID=curs.getString(ndx);}}catch(Exception e){}
		try {ndx=curs.getColumnIndex(FLD_ASPARENTFOLDERID); if(ndx!=-1){ASParentFolderID=curs.getString(ndx);}}catch(Exception e){}
		try {ndx=curs.getColumnIndex(FLD_ISENABLED); if(ndx!=-1){IsEnabled=(curs.getInt(ndx)==1?true:false);}}catch(Exception e){}
		try {ndx=curs.getColumnIndex(FLD_LEVEL); if(ndx!=-1){Level=curs.getInt(ndx);}}catch(Exception e){}
		try {ndx=curs.getColumnIndex(FLD_CONTENTCOUNT); if(ndx!=-1){ContentCount=curs.getInt(ndx);}}catch(Exception e){}
		try {ndx=curs.getColumnIndex(FLD_UNREADCOUNT); if(ndx!=-1){UnreadCount=curs.getInt(ndx);}}catch(Exception e){}
		try {ndx=curs.getColumnIndex(FLD_ACCESSSEQUENCE); if(ndx!=-1){AccessSequence=curs.getInt(ndx);}}catch(Exception e){}
		// Always reports success, even if every column was missing or failed.
		return true;
	}

	@Override
	public ContentValues saveRowContentMap() {
		ContentValues cv=new ContentValues();
		// A null string is written as an explicit SQL NULL, so saving clears the column instead of
		// leaving its old value out of the map.
		if(FolderID!=null){cv.put(FLD_FOLDERID, FolderID);} else {cv.putNull(FLD_FOLDERID);}
		if(FolderChangeKey!=null){cv.put(FLD_FOLDERCHANGEKEY, FolderChangeKey);} else {cv.putNull(FLD_FOLDERCHANGEKEY);}
		if(AccountID!=null){cv.put(FLD_ACCOUNTID, AccountID);} else {cv.putNull(FLD_ACCOUNTID);}
		if(Name!=null){cv.put(FLD_NAME, Name);} else {cv.putNull(FLD_NAME);}
		if(ParentFolderID!=null){cv.put(FLD_PARENTFOLDERID, ParentFolderID);} else {cv.putNull(FLD_PARENTFOLDERID);}
		if(DistingiushedName!=null){cv.put(FLD_DISTINGIUSHEDNAME, DistingiushedName);} else {cv.putNull(FLD_DISTINGIUSHEDNAME);}
		// Booleans go in as Boolean values, which SQLite stores as 1 or 0, matching the exact-1
		// test in loadFromRow.
		cv.put(FLD_ISDISTINGIUSHED, IsDistingiushed);
		if(Path!=null){cv.put(FLD_PATH, Path);} else {cv.putNull(FLD_PATH);}
		cv.put(FLD_ISFIXED, IsFixed);
		if(FolderType!=null){cv.put(FLD_FOLDERTYPE, FolderType);} else {cv.putNull(FLD_FOLDERTYPE);}
		if(ASFolderType!=null){cv.put(FLD_ASFOLDERTYPE, ASFolderType);} else {cv.putNull(FLD_ASFOLDERTYPE);}
		if(ASSyncKey!=null){cv.put(FLD_ASSYNCKEY, ASSyncKey);} else {cv.putNull(FLD_ASSYNCKEY);}
		if(ASFolderID!=null){cv.put(FLD_ASFOLDERID, ASFolderID);} else {cv.putNull(FLD_ASFOLDERID);}
		if(ASParentFolderID!=null){cv.put(FLD_ASPARENTFOLDERID, ASParentFolderID);} else {cv.putNull(FLD_ASPARENTFOLDERID);}
		cv.put(FLD_ISENABLED, IsEnabled);
		// Counts and sequence are always written, so an unset field stores 0.
		cv.put(FLD_LEVEL, Level);
		cv.put(FLD_CONTENTCOUNT, ContentCount);
		cv.put(FLD_UNREADCOUNT, UnreadCount);
		cv.put(FLD_ACCESSSEQUENCE, AccessSequence);
		return cv;
	}

	@Override
	public Hashtable<String, String> getPrimaryKeyValues() {
			// The key is _id as decimal text, e.g. 42 becomes "42"; an unsaved object gives "0".
			Hashtable<String, String> cv=new Hashtable<String, String>();		
			cv.put(FLD__ID, ""+_id);		
			return cv;
		}

	@Override
	protected HashMap<String, String> getProjectionMap() {
		// A new map is built on every call, mapping each of the 20 column names to itself.
		HashMap<String, String> sProjectionMap = new HashMap<String, String>(); 
		sProjectionMap.put(FLD__ID, FLD__ID);
		sProjectionMap.put(FLD_FOLDERID, FLD_FOLDERID);
		sProjectionMap.put(FLD_FOLDERCHANGEKEY, FLD_FOLDERCHANGEKEY);
		sProjectionMap.put(FLD_ACCOUNTID, FLD_ACCOUNTID);
		sProjectionMap.put(FLD_NAME, FLD_NAME);
		sProjectionMap.put(FLD_PARENTFOLDERID, FLD_PARENTFOLDERID);
		sProjectionMap.put(FLD_DISTINGIUSHEDNAME, FLD_DISTINGIUSHEDNAME);
		sProjectionMap.put(FLD_ISDISTINGIUSHED, FLD_ISDISTINGIUSHED);
		sProjectionMap.put(FLD_PATH, FLD_PATH);
		sProjectionMap.put(FLD_ISFIXED, FLD_ISFIXED);
		sProjectionMap.put(FLD_FOLDERTYPE, FLD_FOLDERTYPE);
		sProjectionMap.put(FLD_ASFOLDERTYPE, FLD_ASFOLDERTYPE);
		sProjectionMap.put(FLD_ASSYNCKEY, FLD_ASSYNCKEY);
		sProjectionMap.put(FLD_ASFOLDERID, FLD_ASFOLDERID);
		sProjectionMap.put(FLD_ASPARENTFOLDERID, FLD_ASPARENTFOLDERID);
		sProjectionMap.put(FLD_ISENABLED, FLD_ISENABLED);
		sProjectionMap.put(FLD_LEVEL, FLD_LEVEL);
		sProjectionMap.put(FLD_CONTENTCOUNT, FLD_CONTENTCOUNT);
		sProjectionMap.put(FLD_UNREADCOUNT, FLD_UNREADCOUNT);
		sProjectionMap.put(FLD_ACCESSSEQUENCE, FLD_ACCESSSEQUENCE);
		return sProjectionMap;
	}
	

}
