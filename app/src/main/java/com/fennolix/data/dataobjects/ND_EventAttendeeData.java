/*
 * Maps rows of the ND_EventAttendee table, each an attendee of an event identified by a string
 * EventID, to public fields and back. The constructor sets the table name and column list,
 * loadFromRow copies a Cursor row into the fields column by column, and saveRowContentMap builds
 * ContentValues for a write without the _id key. getPrimaryKeyValues returns _id as the only key,
 * and newInstance returns a fresh empty object.
 */
package com.fennolix.data.dataobjects;

import android.content.ContentValues;
import android.database.Cursor;

import com.fennolix.libraries.data.DBBase;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;

public class ND_EventAttendeeData extends DBBase implements Serializable {
			private static final long serialVersionUID = 1L;
            public static final String FLD_ATTENDEEEMAIL="AttendeeEmail";
            public static final String FLD_ATTENDEESTATUS="AttendeeStatus";
            public static final String FLD_ATTENDEETYPE="AttendeeType";
            public static final String FLD_ATTENDEENAME="AttendeeName";
            public static final String FLD__ID="_id";
            public static final String FLD_EVENTID="EventID";
/**
 * A null string field is written as NULL by saveRowContentMap. The int fields default to 0 until
 * loaded or set.
 */
public String EventID;
public String AttendeeName;
public String AttendeeEmail;
/**
 * AttendeeStatus and AttendeeType are stored and read back unchanged as ints, with no range check
 * in this class.
 */
public int AttendeeStatus;
public int AttendeeType;
public int _id;
				public ND_EventAttendeeData (){
					// The table name drops the Data suffix of the class name and must equal the
					// name in getCreationScript, or reads and writes would target a table that was
					// never created.
					this.tableName="ND_EventAttendee";
                    this.columnNames= new String[]{"_id","EventID","AttendeeName","AttendeeEmail","AttendeeStatus","AttendeeType"};
				};
                
                public DBBase newInstance() {
                return new ND_EventAttendeeData();
                }
                
                public static String getCreationScript() {
                                // _id is AUTOINCREMENT, so SQLite assigns it on inserts that leave
                                // it out.
                                return "CREATE TABLE ND_EventAttendee (_id INTEGER PRIMARY KEY AUTOINCREMENT,EventID TEXT,AttendeeName TEXT,AttendeeEmail TEXT,AttendeeStatus INTEGER,AttendeeType INTEGER);";
                }
                
                public String toString() {
                                // A null AttendeeName is formatted as the text "null" instead of
                                // throwing.
                                return  String.format("%s",this.AttendeeName);
                }
			    protected HashMap<String, String> getProjectionMap() {
            			HashMap<String, String> sProjectionMap= new HashMap<String,String>();
            sProjectionMap.put("_id","_id");
            sProjectionMap.put("EventID", "EventID");
            sProjectionMap.put("AttendeeName", "AttendeeName");
            sProjectionMap.put("AttendeeEmail", "AttendeeEmail");
            sProjectionMap.put("AttendeeStatus", "AttendeeStatus");
            sProjectionMap.put("AttendeeType", "AttendeeType");
            		return sProjectionMap;
				}
                protected Integer getItemCode(){
                // Returns a fixed code; each of the classes shown returns a different number.
                return 90;
                }
				public boolean loadFromRow(Cursor curs) {
					// ndx is reused for every column. Each read is wrapped separately, so a
					// missing column or a failed read leaves that field unchanged while the others
					// still load, and true is always returned.
					int ndx=-1;
                    try {
            			ndx=curs.getColumnIndex("_id");
            			if (ndx != -1)	
            				_id=curs.getInt(ndx);
                    } catch (Exception ex){
            
            			}
            
					try {
            			ndx=curs.getColumnIndex("EventID");
            			if (ndx != -1)	
            				EventID=curs.getString(ndx);
                    } catch (Exception ex){
            
            			}
            
					try {
            			ndx=curs.getColumnIndex("AttendeeName");
            			if (ndx != -1)	
            				AttendeeName=curs.getString(ndx);
                    } catch (Exception ex){
            
            			}
            
					try {
            			ndx=curs.getColumnIndex("AttendeeEmail");
            			if (ndx != -1)	
            				AttendeeEmail=curs.getString(ndx);
                    } catch (Exception ex){
            
            			}
            
					try {
            			ndx=curs.getColumnIndex("AttendeeStatus");
            			if (ndx != -1)	
            				AttendeeStatus=curs.getInt(ndx);
                    } catch (Exception ex){
            
            			}
            
					try {
            			ndx=curs.getColumnIndex("AttendeeType");
            			if (ndx != -1)	
            				AttendeeType=curs.getInt(ndx);
                    } catch (Exception ex){
            
            			}
                    return true;
				}
                
				public ContentValues saveRowContentMap(){
                	// _id is omitted, so a write never sets the key. The three strings use putNull
                	// when null, so an update clears them instead of leaving them untouched.
                	ContentValues cv= new ContentValues();
                	if (this.EventID != null)
                	cv.put("EventID", this.EventID);
                else
                	cv.putNull("EventID");
                	if (this.AttendeeName != null)
                	cv.put("AttendeeName", this.AttendeeName);
                else
                	cv.putNull("AttendeeName");
                	if (this.AttendeeEmail != null)
                	cv.put("AttendeeEmail", this.AttendeeEmail);
                else
                	cv.putNull("AttendeeEmail");
                    // Both ints are put unconditionally, so an object built with the constructor
                    // and never filled writes 0 for each.
                    cv.put("AttendeeStatus", this.AttendeeStatus);
                    cv.put("AttendeeType", this.AttendeeType);
                	return cv;
                }
                
                public Hashtable<String, String> getPrimaryKeyValues() {
                Hashtable<String,String> cv= new Hashtable<String,String>();
                // The key is _id as a string, for example 42 gives "42".
                cv.put("_id",""+this._id);
                return cv;
                }
}
