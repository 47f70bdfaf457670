/*
 * Maps rows of the ND_CategoryData table, where each row pairs an int CatID with an ObjectType and
 * an ObjectID string, to public fields and back. The constructor names the table and columns,
 * loadFromRow fills the fields from a Cursor, and saveRowContentMap builds the ContentValues for a
 * write. getPrimaryKeyValues exposes _id as the only key.
 */
package com.fennolix.data.dataobjects;

import android.content.ContentValues;
import android.database.Cursor;

import com.fennolix.libraries.data.DBBase;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;

public class ND_CategoryData extends DBBase implements Serializable {
			private static final long serialVersionUID = 1L;
            public static final String FLD_OBJECTTYPE="ObjectType";
            public static final String FLD_CATID="CatID";
            public static final String FLD_OBJECTID="ObjectID";
            public static final String FLD__ID="_id";
/**
 * In this table ObjectType is a String stored as TEXT, while ND_BLOBData holds its ObjectType as
 * an int in an INTEGER column.
 */
public int CatID;
public String ObjectType;
public String ObjectID;
public int _id;
				public ND_CategoryData (){
					this.tableName="ND_CategoryData";
                    this.columnNames= new String[]{"_id","CatID","ObjectType","ObjectID"};
				};
                
                public DBBase newInstance() {
                return new ND_CategoryData();
                }
                
                public static String getCreationScript() {
                                // _id is AUTOINCREMENT, so inserts that leave it out get a key
                                // from SQLite.
                                return "CREATE TABLE ND_CategoryData (_id INTEGER PRIMARY KEY AUTOINCREMENT,CatID INTEGER,ObjectType TEXT,ObjectID TEXT);";
                }
                
                public String toString() {
                                // CatID is boxed and formatted with %s, for example 7 gives "7".
                                // Because it is an int, the result is never "null".
                                return  String.format("%s",this.CatID);
                }
			    protected HashMap<String, String> getProjectionMap() {
            			HashMap<String, String> sProjectionMap= new HashMap<String,String>();
            sProjectionMap.put("_id","_id");
            sProjectionMap.put("CatID", "CatID");
            sProjectionMap.put("ObjectType", "ObjectType");
            sProjectionMap.put("ObjectID", "ObjectID");
            		return sProjectionMap;
				}
                protected Integer getItemCode(){
                return 130;
                }
				public boolean loadFromRow(Cursor curs) {
					// Each column is read in its own try block. A missing column or a failed read
					// leaves that field as it was, and the method still returns true.
					int ndx=-1;
                    try {
            			ndx=curs.getColumnIndex("_id");
            			if (ndx != -1)	
            				_id=curs.getInt(ndx);
                    } catch (Exception ex){
            
            			}
            
					try {
            			ndx=curs.getColumnIndex("CatID");
            			if (ndx != -1)	
            				CatID=curs.getInt(ndx);
                    } catch (Exception ex){
            
            			}
            
					try {
            			ndx=curs.getColumnIndex("ObjectType");
            			if (ndx != -1)	
            				ObjectType=curs.getString(ndx);
                    } catch (Exception ex){
            
            			}
            
					try {
            			ndx=curs.getColumnIndex("ObjectID");
            			if (ndx != -1)	
            				ObjectID=curs.getString(ndx);
                    } catch (Exception ex){
            
            			}
                    return true;
				}
                
				public ContentValues saveRowContentMap(){
                	// CatID is put unconditionally because an int cannot be null. The string
                	// columns use putNull when null, so an update clears them. _id is left out, so
                	// the key is never written here.
                	ContentValues cv= new ContentValues();
                    cv.put("CatID", this.CatID);
                	if (this.ObjectType != null)
                	cv.put("ObjectType", this.ObjectType);
                else
                	cv.putNull("ObjectType");
                	if (this.ObjectID != null)
                	cv.put("ObjectID", this.ObjectID);
                else
                	cv.putNull("ObjectID");
                	return cv;
                }
                
                public Hashtable<String, String> getPrimaryKeyValues() {
                Hashtable<String,String> cv= new Hashtable<String,String>();
                // The key is _id as a string, for example 0 gives "0" on an object that was never
                // loaded.
                cv.put("_id",""+this._id);
                return cv;
                }
}
