/*
 * Maps rows of the ND_CategoryInfoData table, each a category name and an int colour, to public
 * fields and back. The constructor sets the table and column names, loadFromRow reads a Cursor row
 * into the fields, and saveRowContentMap produces ContentValues without the _id key.
 * getPrimaryKeyValues returns _id as the only key.
 */
package com.fennolix.data.dataobjects;

import android.content.ContentValues;
import android.database.Cursor;

import com.fennolix.libraries.data.DBBase;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;

public class ND_CategoryInfoData extends DBBase implements Serializable {
			private static final long serialVersionUID = 1L;
            public static final String FLD_CATNAME="CatName";
            public static final String FLD_CATCOLOR="CatColor";
            public static final String FLD__ID="_id";
public String CatName;
/**
 * CatColor is a plain int stored in an INTEGER column, and this class places no limit on its
 * range.
 */
public int CatColor;
public int _id;
				public ND_CategoryInfoData (){
					this.tableName="ND_CategoryInfoData";
                    this.columnNames= new String[]{"_id","CatName","CatColor"};
				};
                
                public DBBase newInstance() {
                return new ND_CategoryInfoData();
                }
                
                public static String getCreationScript() {
                                return "CREATE TABLE ND_CategoryInfoData (_id INTEGER PRIMARY KEY AUTOINCREMENT,CatName TEXT,CatColor INTEGER);";
                }
                
                public String toString() {
                                // A null CatName is formatted as the text "null" instead of
                                // throwing.
                                return  String.format("%s",this.CatName);
                }
			    protected HashMap<String, String> getProjectionMap() {
            			HashMap<String, String> sProjectionMap= new HashMap<String,String>();
            sProjectionMap.put("_id","_id");
            sProjectionMap.put("CatName", "CatName");
            sProjectionMap.put("CatColor", "CatColor");
            		return sProjectionMap;
				}
                protected Integer getItemCode(){
                return 120;
                }
				public boolean loadFromRow(Cursor curs) {
					// The two columns and _id are read in separate try blocks. A missing column
					// (index -1) or a failed read leaves that field unchanged, and the result is
					// always true.
					int ndx=-1;
                    try {
            			ndx=curs.getColumnIndex("_id");
            			if (ndx != -1)	
            				_id=curs.getInt(ndx);
                    } catch (Exception ex){
            
            			}
            
					try {
            			ndx=curs.getColumnIndex("CatName");
            			if (ndx != -1)	
            				CatName=curs.getString(ndx);
                    } catch (Exception ex){
            
            			}
            
					try {
            			ndx=curs.getColumnIndex("CatColor");
            			if (ndx != -1)	
            				CatColor=curs.getInt(ndx);
                    } catch (Exception ex){
            
            			}
                    return true;
				}
                
				public ContentValues saveRowContentMap(){
                	// _id is omitted, so the key is never written. A null CatName goes in through
                	// putNull so an update clears it, while CatColor, an int, is always written.
                	ContentValues cv= new ContentValues();
                	if (this.CatName != null)
                	cv.put("CatName", this.CatName);
                else
                	cv.putNull("CatName");
                    cv.put("CatColor", this.CatColor);
                	return cv;
                }
                
                public Hashtable<String, String> getPrimaryKeyValues() {
                Hashtable<String,String> cv= new Hashtable<String,String>();
                // The int _id is turned into a string, for example 12 gives "12".
                cv.put("_id",""+this._id);
                return cv;
                }
}
