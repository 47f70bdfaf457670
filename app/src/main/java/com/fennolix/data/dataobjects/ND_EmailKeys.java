/*
 * Maps rows of the ND_EmailKeys table, each an email address with a validity flag, certificate
 * bytes and three dates, to public fields and back. The Date fields are stored as epoch
 * milliseconds in INTEGER columns, and the boolean is stored as an integer and read back by
 * comparing with 1. loadFromRow and saveRowContentMap are the two directions of that conversion,
 * and getPrimaryKeyValues exposes _id as the key.
 */
package com.fennolix.data.dataobjects;

import android.content.ContentValues;
import android.database.Cursor;

import com.fennolix.libraries.data.DBBase;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

public class ND_EmailKeys extends DBBase implements Serializable {
			private static final long serialVersionUID = 1L;
            public static final String FLD_EMAIL="Email";
            public static final String FLD_LASTUPDATE="LastUpdate";
            public static final String FLD_ISVALID="IsValid";
            public static final String FLD_VALIDFROM="ValidFrom";
            public static final String FLD_VALIDTO="ValidTo";
            public static final String FLD__ID="_id";
            public static final String FLD_CERTIFICATES="Certificates";
public String Email;
/**
 * Each Date is written as Date.getTime milliseconds and rebuilt with new Date(long). For example,
 * 1000 round-trips to one second after the epoch.
 */
public Date LastUpdate;
/**
 * A boolean cannot be null, so IsValid is always written, and after a load it is true only if the
 * column held exactly 1.
 */
public boolean IsValid;
public byte[] Certificates;
public Date ValidFrom;
public Date ValidTo;
public int _id;
				public ND_EmailKeys (){
					this.tableName="ND_EmailKeys";
                    // The order matches the CREATE TABLE script.
                    this.columnNames= new String[]{"_id","Email","IsValid","LastUpdate","Certificates","ValidFrom","ValidTo"};
				};
                
                public DBBase newInstance() {
                return new ND_EmailKeys();
                }
                
                public static String getCreationScript() {
                                // IsValid and the three date columns are INTEGER columns, and
                                // Certificates is a BLOB.
                                return "CREATE TABLE ND_EmailKeys (_id INTEGER PRIMARY KEY AUTOINCREMENT,Email TEXT,IsValid INTEGER,LastUpdate INTEGER,Certificates BLOB,ValidFrom INTEGER,ValidTo INTEGER);";
                }
                
                public String toString() {
                                // A null Email is formatted as the text "null".
                                return  String.format("%s",this.Email);
                }
			    protected HashMap<String, String> getProjectionMap() {
            			HashMap<String, String> sProjectionMap= new HashMap<String,String>();
            sProjectionMap.put("_id","_id");
            sProjectionMap.put("Email", "Email");
            sProjectionMap.put("IsValid", "IsValid");
            sProjectionMap.put("LastUpdate", "LastUpdate");
            sProjectionMap.put("Certificates", "Certificates");
            sProjectionMap.put("ValidFrom", "ValidFrom");
            sProjectionMap.put("ValidTo", "ValidTo");
            		return sProjectionMap;
				}
                protected Integer getItemCode(){
                return 210;
                }
				public boolean loadFromRow(Cursor curs) {
					// Every column has its own try block. A missing column or a failed read leaves
					// that field unchanged, and the method returns true regardless.
					int ndx=-1;
                    try {
            			ndx=curs.getColumnIndex("_id");
            			if (ndx != -1)	
            				_id=curs.getInt(ndx);
                    } catch (Exception ex){
            
            			}
            
					try {
            			ndx=curs.getColumnIndex("Email");
            			if (ndx != -1)	
            				Email=curs.getString(ndx);
                    } catch (Exception ex){
            
            			}
            
					try {
            			// Only the value 1 gives true; any other stored integer, for example 0 or
            			// 2, gives false.
            			ndx=curs.getColumnIndex("IsValid");
            			if (ndx != -1)	
            				IsValid=curs.getInt(ndx)==1;
                    } catch (Exception ex){
            
            			}
            
					try {
                        // isNull is checked first so that a NULL column becomes a null Date, not a
                        // Date built from whatever getLong returns for NULL.
                        ndx=curs.getColumnIndex("LastUpdate");
            			if (ndx != -1)	
            				LastUpdate= curs.isNull(ndx) ? null : new Date(curs.getLong(ndx));
                    } catch (Exception ex){
            
            			}
            
					try {
            			ndx=curs.getColumnIndex("Certificates");
            			if (ndx != -1)	
            				Certificates=curs.getBlob(ndx);
                    } catch (Exception ex){
            
            			}
            
					try {
                        // ValidFrom and ValidTo use the same NULL handling and are loaded
                        // independently. Nothing here checks that ValidFrom precedes ValidTo.
                        ndx=curs.getColumnIndex("ValidFrom");
            			if (ndx != -1)	
            				ValidFrom= curs.isNull(ndx) ? null : new Date(curs.getLong(ndx));
                    } catch (Exception ex){
            
            			}
            
					try {
                        ndx=curs.getColumnIndex("ValidTo");
            			if (ndx != -1)	
            				ValidTo= curs.isNull(ndx) ? null : new Date(curs.getLong(ndx));
                    } catch (Exception ex){
            
            			}
                    return true;
				}
                
				public ContentValues saveRowContentMap(){
                	// _id is left out, so the key is never written. Null references go in through
                	// putNull, so an update clears those columns instead of keeping the old
                	// values.
                	ContentValues cv= new ContentValues();
                	if (this.Email != null)
                	cv.put("Email", this.Email);
                else
                	cv.putNull("Email");
                    // SQLite stores a Boolean from ContentValues as 1 or 0, which loadFromRow
                    // turns back into a boolean with ==1.
                    cv.put("IsValid", this.IsValid);
                	// getTime gives epoch milliseconds, matching the Date(long) constructor used
                	// on load.
                	if (this.LastUpdate != null)
                	cv.put("LastUpdate", this.LastUpdate.getTime());
                else
                	cv.putNull("LastUpdate");
                	if (this.Certificates != null)
                	cv.put("Certificates", this.Certificates);
                else
                	cv.putNull("Certificates");
                	if (this.ValidFrom != null)
                	cv.put("ValidFrom", this.ValidFrom.getTime());
                else
                	cv.putNull("ValidFrom");
                	if (this.ValidTo != null)
                	cv.put("ValidTo", this.ValidTo.getTime());
                else
                	cv.putNull("ValidTo");
                	return cv;
                }
                
                public Hashtable<String, String> getPrimaryKeyValues() {
                Hashtable<String,String> cv= new Hashtable<String,String>();
                // The int _id is turned into a string, for example 5 gives "5". An object that was
                // never loaded gives "0".
                cv.put("_id",""+this._id);
                return cv;
                }
}
