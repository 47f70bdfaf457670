/*
 * Maps one row of the ND_BLOBData SQLite table to public fields and back. getCreationScript gives
 * the schema. The constructor sets the inherited table name and column list. loadFromRow copies a
 * Cursor row into the fields, and saveRowContentMap turns the fields into ContentValues for a
 * write. getPrimaryKeyValues and getProjectionMap supply the key and the column mapping, and
 * newInstance returns a fresh empty object of the same type.
 */
package com.fennolix.data.dataobjects;

import android.content.ContentValues;
import android.database.Cursor;

import com.fennolix.libraries.data.DBBase;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;

public class ND_BLOBData extends DBBase implements Serializable {
			private static final long serialVersionUID = 1L;
            /**
             * Each constant equals a column name used in columnNames, the projection map and the
             * creation script.
             */
            public static final String FLD_OBJECTID="ObjectID";
            public static final String FLD_LENGTH="Length";
            public static final String FLD_STRINGBLOB="StringBlob";
            public static final String FLD_BINARYBLOB="BinaryBlob";
            public static final String FLD_OBJECTTYPE="ObjectType";
            public static final String FLD__ID="_id";
            public static final String FLD_SORTCOLUMN="SortColumn";
/**
 * These public fields hold one row. The int fields default to 0 and the references to null until
 * loadFromRow or a caller sets them.
 */
public String ObjectID;
/**
 * Length is stored exactly as given. Nothing in this class computes it from StringBlob or
 * BinaryBlob or checks it against them.
 */
public int Length;
public String StringBlob;
public byte[] BinaryBlob;
public int ObjectType;
public int _id;
public String SortColumn;
				public ND_BLOBData (){
					this.tableName="ND_BLOBData";
                    // The order matches the CREATE TABLE script, with _id first.
                    this.columnNames= new String[]{"_id","ObjectID","ObjectType","Length","StringBlob","BinaryBlob","SortColumn"};
				};
                
                public DBBase newInstance() {
                return new ND_BLOBData();
                }
                
                /**
                 * The method is static, so the schema can be had without an instance. _id is
                 * INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it when an insert leaves it
                 * out.
                 */
                public static String getCreationScript() {
                                return "CREATE TABLE ND_BLOBData (_id INTEGER PRIMARY KEY AUTOINCREMENT,ObjectID TEXT,ObjectType INTEGER,Length INTEGER,StringBlob TEXT,BinaryBlob BLOB,SortColumn TEXT);";
                }
                
                public String toString() {
                                // ObjectID is formatted with %s, so a null ObjectID yields the
                                // text "null" instead of throwing.
                                return  String.format("%s",this.ObjectID);
                }
			    protected HashMap<String, String> getProjectionMap() {
            			// A new map is built on every call, and each column maps to itself with no
            			// alias.
            			HashMap<String, String> sProjectionMap= new HashMap<String,String>();
            sProjectionMap.put("_id","_id");
            sProjectionMap.put("ObjectID", "ObjectID");
            sProjectionMap.put("ObjectType", "ObjectType");
            sProjectionMap.put("Length", "Length");
            sProjectionMap.put("StringBlob", "StringBlob");
            sProjectionMap.put("BinaryBlob", "BinaryBlob");
            sProjectionMap.put("SortColumn", "SortColumn");
            		return sProjectionMap;
				}
                protected Integer getItemCode(){
                return 500;
                }
				public boolean loadFromRow(Cursor curs) {
					// ndx is reused for each column. Each column read sits in its own try block,
					// so a missing column (index -1) or a failed read leaves only that field
					// unchanged while the rest still load. The method returns true in every case.
					int ndx=-1;
                    try {
            			ndx=curs.getColumnIndex("_id");
            			if (ndx != -1)	
            				_id=curs.getInt(ndx);
                    } catch (Exception ex){
            
            			}
            
					try {
            			ndx=curs.getColumnIndex("ObjectID");
            			if (ndx != -1)	
            				ObjectID=curs.getString(ndx);
                    } catch (Exception ex){
            
            			}
            
					try {
            			ndx=curs.getColumnIndex("ObjectType");
            			if (ndx != -1)	
            				ObjectType=curs.getInt(ndx);
                    } catch (Exception ex){
            
            			}
            
					try {
            			ndx=curs.getColumnIndex("Length");
            			if (ndx != -1)	
            				Length=curs.getInt(ndx);
                    } catch (Exception ex){
            
            			}
            
					try {
            			ndx=curs.getColumnIndex("StringBlob");
            			if (ndx != -1)	
            				StringBlob=curs.getString(ndx);
                    } catch (Exception ex){
            
            			}
            
					try {
            			ndx=curs.getColumnIndex("BinaryBlob");
            			if (ndx != -1)	
            				BinaryBlob=curs.getBlob(ndx);
                    } catch (Exception ex){
            
            			}
            
					try {
            			ndx=curs.getColumnIndex("SortColumn");
            			if (ndx != -1)	
            				SortColumn=curs.getString(ndx);
                    } catch (Exception ex){
            
            			}
                    return true;
				}
                
				public ContentValues saveRowContentMap(){
                	// _id is never put in the map, so a write never sets the key. A null reference
                	// goes in through putNull, so an update stores NULL in that column instead of
                	// leaving it out and keeping the old value.
                	ContentValues cv= new ContentValues();
                	if (this.ObjectID != null)
                	cv.put("ObjectID", this.ObjectID);
                else
                	cv.putNull("ObjectID");
                    cv.put("ObjectType", this.ObjectType);
                    cv.put("Length", this.Length);
                	if (this.StringBlob != null)
                	cv.put("StringBlob", this.StringBlob);
                else
                	cv.putNull("StringBlob");
                	if (this.BinaryBlob != null)
                	cv.put("BinaryBlob", this.BinaryBlob);
                else
                	cv.putNull("BinaryBlob");
                	if (this.SortColumn != null)
                	cv.put("SortColumn", this.SortColumn);
                else
                	cv.putNull("SortColumn");
                	return cv;
                }
                
                public Hashtable<String, String> getPrimaryKeyValues() {
                Hashtable<String,String> cv= new Hashtable<String,String>();
                // The int key is turned into a string, for example _id 42 gives "42". An object
                // that was never loaded keeps the default 0 and gives "0".
                cv.put("_id",""+this._id);
                return cv;
                }
}
