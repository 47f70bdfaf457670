/*
 * Maps one row of the ND_SMIMECerts SQLite table to a Serializable object with public fields,
 * built on DBBase. The fifteen FLD_ constants drive the DDL from getCreationScript, the column
 * array set in the constructor, loadFromRow, saveRowContentMap and the projection map, so a column
 * change must be made in all of them. The copy methods convert types at the database boundary.
 * Booleans live in INTEGER columns, Date fields are held as INTEGER milliseconds via getTime, and
 * the certificate bytes go in a BLOB column.
 */
package com.fennolix.data.dataobjects;

import android.content.ContentValues;
import android.database.Cursor;

import com.fennolix.libraries.data.DBBase;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

/*------------------------------------------------------------------------------------
 * Module DB class (Main Entity)
 * Stores S/MIME certificates
 * 
 *----------------------------------------------------------------------------------*/
public class ND_SMIMECerts extends DBBase implements Serializable 
{
	// defaults

	private static final long serialVersionUID = 1L;	
	
	// column names

	public static final String FLD__ID = "_id";
	/**
	 * Each value is the literal SQL column name shared by the DDL and the Cursor lookups, so
	 * renaming one breaks the match with tables created under the old name.
	 */
	public static final String FLD_CERTNAME = "CertName";
	public static final String FLD_ORIGINALPATH = "OriginalPath";
	public static final String FLD_ISACTIVE = "IsActive";
	public static final String FLD_UPLOADEDAT = "UploadedAt";
	public static final String FLD_CERTKEY = "CertKey";
	public static final String FLD_STORETYPE = "StoreType";
	public static final String FLD_STOREPARAMS = "StoreParams";
	public static final String FLD_CERTIFICATEBLOB = "CertificateBlob";
	public static final String FLD_CERTIFICATEPURPOSE = "CertificatePurpose";
	public static final String FLD_ISACTIVEFORCLIENTCERT = "IsActiveForClientCert";
	public static final String FLD_ISACTIVEFORSIGNING = "IsActiveForSigning";
	public static final String FLD_ISACTIVEFORENCRYPTION = "IsActiveForEncryption";
	public static final String FLD_VALIDFROM = "ValidFrom";
	public static final String FLD_VALIDTO = "ValidTo";
	
	// static scripts
	
	public static String getCreationScript() 
	{
	    // Produces "CREATE TABLE ND_SMIMECerts (_id INTEGER PRIMARY KEY AUTOINCREMENT,CertName
	    // TEXT,...,ValidTo INTEGER);". The Date columns are declared INTEGER, CertificateBlob is
	    // declared BLOB, and there is no comma after the last column.
	    StringBuilder sb = new StringBuilder();
	    
	    sb.append("CREATE TABLE ");
	    sb.append("ND_SMIMECerts");
	    sb.append(" (");
	    sb.append(FLD__ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
	    sb.append(FLD_CERTNAME + " TEXT,");
	    sb.append(FLD_ORIGINALPATH + " TEXT,");
	    sb.append(FLD_ISACTIVE + " INTEGER,");
	    sb.append(FLD_UPLOADEDAT + " INTEGER,");
	    sb.append(FLD_CERTKEY + " TEXT,");
	    sb.append(FLD_STORETYPE + " INTEGER,");
	    sb.append(FLD_STOREPARAMS + " TEXT,");
	    sb.append(FLD_CERTIFICATEBLOB + " BLOB,");
	    sb.append(FLD_CERTIFICATEPURPOSE + " TEXT,");
	    sb.append(FLD_ISACTIVEFORCLIENTCERT + " INTEGER,");
	    sb.append(FLD_ISACTIVEFORSIGNING + " INTEGER,");
	    sb.append(FLD_ISACTIVEFORENCRYPTION + " INTEGER,");
	    sb.append(FLD_VALIDFROM + " INTEGER,");
	    sb.append(FLD_VALIDTO + " INTEGER");
	    sb.append(");");
	    
	    return  sb.toString();
	}
	
	// attributes
	
	public int _id;
	public String CertName;
	public String OriginalPath;
	/**
	 * The IsActive flags are stored as INTEGER. On load only the integer 1 is read back as true.
	 */
	public boolean IsActive;
	/**
	 * Date fields are written as milliseconds since the epoch. For example, a Date of 1500 ms is
	 * stored as 1500 and rebuilt as new Date(1500).
	 */
	public Date UploadedAt;
	public String CertKey;
	public int StoreType;
	public String StoreParams;
	/**
	 * Raw bytes, written to and read from the BLOB column unchanged in form.
	 */
	public byte[] CertificateBlob;
	public String CertificatePurpose;
	public boolean IsActiveForClientCert;
	public boolean IsActiveForSigning;
	public boolean IsActiveForEncryption;
	public Date ValidFrom;
	public Date ValidTo;
	
    // constructor

    /*------------------------------------------------------------------------------------
     * Constructor
     *----------------------------------------------------------------------------------*/
	
    public ND_SMIMECerts () 
    {
    	// tableName and columnNames are inherited from DBBase. The name must match
    	// getCreationScript, and the array keeps the DDL column order.
    	tableName = "ND_SMIMECerts";
    	
    	String[] names = 
    		{FLD__ID, FLD_CERTNAME, FLD_ORIGINALPATH, FLD_ISACTIVE, FLD_UPLOADEDAT, FLD_CERTKEY, FLD_STORETYPE, FLD_STOREPARAMS, FLD_CERTIFICATEBLOB, FLD_CERTIFICATEPURPOSE, FLD_ISACTIVEFORCLIENTCERT, FLD_ISACTIVEFORSIGNING, FLD_ISACTIVEFORENCRYPTION, FLD_VALIDFROM, FLD_VALIDTO};
    		
		columnNames = names;
	}	

    /*------------------------------------------------------------------------------------
     * newInstance
     * overrides: com.fennolix.libraries.data.DBBase.newInstance
     *----------------------------------------------------------------------------------*/
    
    public DBBase newInstance () 
    {
    	// Returns a blank instance with table name and columns already set. Every data field holds
    	// its default: false, 0 or null.
    	return (new ND_SMIMECerts ());
	}	
    
    /*------------------------------------------------------------------------------------
     * 
     * toString
     * 
     *----------------------------------------------------------------------------------*/			

    public String toString ()
    {
    	// A null CertName prints as "null", since %s formats null that way.
    	return (String.format("%s", CertName));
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
    	// its previous value and later columns still load. A column missing from the cursor (index
    	// -1) is skipped the same way.
    	try
    	{	
			ndx = curs.getColumnIndex(FLD__ID);
			
			if(ndx != -1)
				_id = curs.getInt(ndx);
    	}
    	catch(Exception exc)	{}
		try
		{				
			ndx = curs.getColumnIndex(FLD_CERTNAME);
			
			if(ndx != -1)
				CertName = curs.getString(ndx);
		}
		catch(Exception exc)	{}
		try
		{				
			ndx = curs.getColumnIndex(FLD_ORIGINALPATH);
			
			if(ndx != -1)
				OriginalPath = curs.getString(ndx);
		}
		catch(Exception exc)	{}
		try
		{				
			ndx = curs.getColumnIndex(FLD_ISACTIVE);
			
			// Only a stored 1 gives true; 0 or any other integer gives false.
			if(ndx != -1)
				IsActive = (curs.getInt(ndx) == 1);
		}
		catch(Exception exc)	{}
		try
		{				
			ndx = curs.getColumnIndex(FLD_UPLOADEDAT);
			
			// Each successful read here builds a new Date from the stored long. This step
			// therefore never sets UploadedAt back to null: it either assigns a Date or throws and
			// leaves the old value.
			if(ndx != -1)
				UploadedAt = new Date (curs.getLong(ndx));
		}
		catch(Exception exc)	{}
		try
		{				
			ndx = curs.getColumnIndex(FLD_CERTKEY);
			
			if(ndx != -1)
				CertKey = curs.getString(ndx);
		}
		catch(Exception exc)	{}
		try
		{				
			ndx = curs.getColumnIndex(FLD_STORETYPE);
			
			if(ndx != -1)
				StoreType = curs.getInt(ndx);
		}
		catch(Exception exc)	{}
		try
		{				
			ndx = curs.getColumnIndex(FLD_STOREPARAMS);
			
			if(ndx != -1)
				StoreParams = curs.getString(ndx);
		}
		catch(Exception exc)	{}
		try
		{				
			ndx = curs.getColumnIndex(FLD_CERTIFICATEBLOB);
			
			// Reads the stored bytes as a byte array for CertificateBlob.
			if(ndx != -1)
				CertificateBlob = curs.getBlob(ndx);
		}
		catch(Exception exc)	{}
		try
		{				
			ndx = curs.getColumnIndex(FLD_CERTIFICATEPURPOSE);
			
			if(ndx != -1)
				CertificatePurpose = curs.getString(ndx);
		}
		catch(Exception exc)	{}
		try
		{				
			ndx = curs.getColumnIndex(FLD_ISACTIVEFORCLIENTCERT);
			
			if(ndx != -1)
				IsActiveForClientCert = (curs.getInt(ndx) == 1);
		}
		catch(Exception exc)	{}
		try
		{				
			ndx = curs.getColumnIndex(FLD_ISACTIVEFORSIGNING);
			
			if(ndx != -1)
				IsActiveForSigning = (curs.getInt(ndx) == 1);
		}
		catch(Exception exc)	{}
		try
		{				
			ndx = curs.getColumnIndex(FLD_ISACTIVEFORENCRYPTION);
			
			if(ndx != -1)
				IsActiveForEncryption = (curs.getInt(ndx) == 1);
		}
		catch(Exception exc)	{}
		try
		{				
			ndx = curs.getColumnIndex(FLD_VALIDFROM);
			
			// ValidFrom and ValidTo follow the same rule as UploadedAt: a stored 1700 becomes new
			// Date(1700), and this step never sets the field to null.
			if(ndx != -1)
				ValidFrom = new Date (curs.getLong(ndx));
		}
		catch(Exception exc)	{}
		try
		{				
			ndx = curs.getColumnIndex(FLD_VALIDTO);
			
			if(ndx != -1)
				ValidTo = new Date (curs.getLong(ndx));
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
    	// _id is left out so that the AUTOINCREMENT key assigns it on insert.
    	ContentValues cv = new ContentValues ();
    	    		
		// Null strings, dates and the blob go out as explicit SQL NULL, so an update clears the
		// stored value instead of leaving it untouched.
		if(CertName != null)
			cv.put(FLD_CERTNAME, CertName);    	
		else
			cv.putNull (FLD_CERTNAME);
		
		if(OriginalPath != null)
			cv.put(FLD_ORIGINALPATH, OriginalPath);    	
		else
			cv.putNull (FLD_ORIGINALPATH);
		
		// Booleans are put as-is and read back through the == 1 test in loadFromRow.
		cv.put(FLD_ISACTIVE, IsActive);    	
		// A Date is stored as its getTime() milliseconds. For example, new Date(1500) is written
		// as 1500.
		if(UploadedAt != null)
			cv.put(FLD_UPLOADEDAT, UploadedAt.getTime());    	
		else
			cv.putNull (FLD_UPLOADEDAT);
		
		if(CertKey != null)
			cv.put(FLD_CERTKEY, CertKey);    	
		else
			cv.putNull (FLD_CERTKEY);
		
		// StoreType is an int and is always written, so an unset value goes out as 0.
		cv.put(FLD_STORETYPE, StoreType);    	
		if(StoreParams != null)
			cv.put(FLD_STOREPARAMS, StoreParams);    	
		else
			cv.putNull (FLD_STOREPARAMS);
		
		// The byte array is stored in the BLOB column. A null array writes NULL.
		if(CertificateBlob != null)
			cv.put(FLD_CERTIFICATEBLOB, CertificateBlob);    	
		else
			cv.putNull (FLD_CERTIFICATEBLOB);
		
		if(CertificatePurpose != null)
			cv.put(FLD_CERTIFICATEPURPOSE, CertificatePurpose);    	
		else
			cv.putNull (FLD_CERTIFICATEPURPOSE);
		
		// Each of the three purpose flags is written independently, and each is read back by its
		// own == 1 test.
		cv.put(FLD_ISACTIVEFORCLIENTCERT, IsActiveForClientCert);    	
		cv.put(FLD_ISACTIVEFORSIGNING, IsActiveForSigning);    	
		cv.put(FLD_ISACTIVEFORENCRYPTION, IsActiveForEncryption);    	
		// ValidFrom and ValidTo use the same millisecond conversion as UploadedAt.
		if(ValidFrom != null)
			cv.put(FLD_VALIDFROM, ValidFrom.getTime());    	
		else
			cv.putNull (FLD_VALIDFROM);
		
		if(ValidTo != null)
			cv.put(FLD_VALIDTO, ValidTo.getTime());    	
		else
			cv.putNull (FLD_VALIDTO);
		        		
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
                  
    	// Identity map from each of the fifteen column names to itself, built fresh on each call.
    	sProjectionMap.put(FLD__ID, FLD__ID);    	
    	sProjectionMap.put(FLD_CERTNAME, FLD_CERTNAME);
    	sProjectionMap.put(FLD_ORIGINALPATH, FLD_ORIGINALPATH);
    	sProjectionMap.put(FLD_ISACTIVE, FLD_ISACTIVE);
    	sProjectionMap.put(FLD_UPLOADEDAT, FLD_UPLOADEDAT);
    	sProjectionMap.put(FLD_CERTKEY, FLD_CERTKEY);
    	sProjectionMap.put(FLD_STORETYPE, FLD_STORETYPE);
    	sProjectionMap.put(FLD_STOREPARAMS, FLD_STOREPARAMS);
    	sProjectionMap.put(FLD_CERTIFICATEBLOB, FLD_CERTIFICATEBLOB);
    	sProjectionMap.put(FLD_CERTIFICATEPURPOSE, FLD_CERTIFICATEPURPOSE);
    	sProjectionMap.put(FLD_ISACTIVEFORCLIENTCERT, FLD_ISACTIVEFORCLIENTCERT);
    	sProjectionMap.put(FLD_ISACTIVEFORSIGNING, FLD_ISACTIVEFORSIGNING);
    	sProjectionMap.put(FLD_ISACTIVEFORENCRYPTION, FLD_ISACTIVEFORENCRYPTION);
    	sProjectionMap.put(FLD_VALIDFROM, FLD_VALIDFROM);
    	sProjectionMap.put(FLD_VALIDTO, FLD_VALIDTO);
        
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
                   		        	
		// The id is written as decimal text, so 5 becomes "5". An unsaved object gives "0".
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
    	return (220);
	}
}
