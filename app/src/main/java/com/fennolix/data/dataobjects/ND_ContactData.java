/*
 * Maps rows of the ND_Contact SQLite table to and from public fields on one object. The
 * constructor gives the inherited DBBase fields tableName and columnNames. getCreationScript
 * builds the table's CREATE statement. loadFromRow copies a Cursor row into the fields, and
 * saveRowContentMap turns the fields back into ContentValues for a write. getPrimaryKeyValues and
 * getProjectionMap describe the key and the column names in the map shapes the base class asks
 * for. Every method uses the same FLD_ name constants, so a column added or renamed must change in
 * the field list, columnNames, the script, loadFromRow, saveRowContentMap and the projection map
 * together.
 */
package com.fennolix.data.dataobjects;

import android.content.ContentValues;
import android.database.Cursor;

import com.fennolix.libraries.data.DBBase;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Holds one contact record as plain public fields with no getters or validation, so any caller can
 * set any value directly. Serializable means the whole object, including the Photo byte array, can
 * be written with Java serialization.
 */
public class ND_ContactData extends DBBase implements Serializable {

	/**
	 * Java serialization checks this number when an object is read back. It stays 1 even when the
	 * field list changes, so objects serialized before such a change may still be accepted but
	 * fill the fields differently.
	 */
	private static final long serialVersionUID = 1L;
	public String AccountID;
	public String FolderID;
	public String ContactID;
	/**
	 * Stored as an INTEGER column and always written, so an unset value is saved as 0 rather than
	 * as NULL.
	 */
	public int PhoneBookID;
	public String CatIDs;
	public String PrimaryCategory;
	public String ContactChangeKey;
	public String FullName;
	public String FirstName;
	public String LastName;
	public String MI;
	public String Prefix;
	public String FilterKey;
	public String AssistantName;
	public String SpouseName;
	/**
	 * Kept as a Date here but stored as INTEGER milliseconds from getTime. A null Date is saved as
	 * SQL NULL and comes back as null.
	 */
	public Date Birthday;
	public Date WeddingAnniversary;
	public String HPhone;
	public String WPhone;
	public String MPhone;
	public String HFax;
	public String WFax;
	public String OFax;
	public String AssistPhone;
	public String PrimaryPhone;
	public String Email1;
	public String Email2;
	public String Email3;
	public String IM1;
	public String IM2;
	public String IM3;
	public String HAddress;
	public String WAddress;
	public String OAddress;
	public String Organization;
	public String Title;
	public String Note;
	public String Alias;
	public String FileAs;
	/**
	 * Plain int, written on every save, so an unset rank is stored and read back as 0.
	 */
	public int WeightedRank;
	public String Suffix;
	public String Pager;
	public String HPhone2;
	public String WPhone2;
	public String CarPhone;
	public String RadioPhone;
	public String MMS;
	public String WebPage;
	public String Department;
	public String OfficeLocation;
	public String CompanyMainPhone;
	public String ManagerName;
	public String CustomerID;
	public String GovtID;
	public String AccountName;
	public String NickName;
	/**
	 * Direction, Status, Operation and RetryCount are ints that saveRowContentMap always writes. A
	 * column holding NULL reads back as 0, so NULL and 0 cannot be told apart after a load.
	 */
	public int Direction;
	public int Status;
	public int Operation;
	public int RetryCount;
	public String ErrorMessage;
	public String OriginalContactID;
	public String OriginalContactChangeKey;
	/**
	 * Raw bytes kept in a BLOB column. loadFromRow assigns the array returned by the cursor, and
	 * saveRowContentMap passes this array to ContentValues.
	 */
	public byte[] Photo;
	public int SortOrder;
	/**
	 * Row key from the AUTOINCREMENT column. saveRowContentMap never writes it, so SQLite assigns
	 * it on insert. It is the only value getPrimaryKeyValues returns, so it must be loaded or set
	 * before that key is used for an update or delete.
	 */
	public int _id;

	
	
	/**
	 * Returns a fresh, empty record of this type whose constructor has already set the table name
	 * and column list; none of this object's field values are carried over.
	 */
	@Override
	public DBBase newInstance() {
		return new ND_ContactData();
	}
	/**
	 * Calls super() first so the base class is set up before this constructor overwrites tableName
	 * and columnNames. Every instance, including those from newInstance, ends up with the same
	 * table name and column list.
	 */
	public ND_ContactData()
	{
		super();
		// Must match the table name written in getCreationScript, or the two refer to different
		// tables.
		this.tableName = "ND_Contact";
		// Column names in the same order as the fields, with _id first. The trailing comma after
		// the last entry is legal in a Java array initializer and adds no element.
		this.columnNames = new String[] {"_id" ,
				"AccountID" ,
				"FolderID" ,
				"ContactID" ,
				"PhoneBookID" ,
				"CatIDs" ,
				"PrimaryCategory" ,
				"ContactChangeKey" ,
				"FullName" ,
				"FirstName" ,
				"LastName" ,
				"MI" ,
				"Prefix" ,
				"FilterKey" ,
				"AssistantName" ,
				"SpouseName" ,
				"Birthday" ,
				"WeddingAnniversary" ,
				"HPhone" ,
				"WPhone" ,
				"MPhone" ,
				"HFax" ,
				"WFax" ,
				"OFax" ,
				"AssistPhone" ,
				"PrimaryPhone" ,
				"Email1" ,
				"Email2" ,
				"Email3" ,
				"IM1" ,
				"IM2" ,
				"IM3" ,
				"HAddress" ,
				"WAddress" ,
				"OAddress" ,
				"Organization" ,
				"Title" ,
				"Note" ,
				"Alias" ,
				"FileAs" ,
				"WeightedRank" ,
				"Suffix" ,
				"Pager" ,
				"HPhone2" ,
				"WPhone2" ,
				"CarPhone" ,
				"RadioPhone" ,
				"MMS" ,
				"WebPage" ,
				"Department" ,
				"OfficeLocation" ,
				"CompanyMainPhone" ,
				"ManagerName" ,
				"CustomerID" ,
				"GovtID" ,
				"AccountName" ,
				"NickName" ,
				"Direction" ,
				"Status" ,
				"Operation" ,
				"RetryCount" ,
				"ErrorMessage" ,
				"OriginalContactID" ,
				"OriginalContactChangeKey" ,
				"Photo" ,
				"SortOrder" ,
		};
	}
	/**
	 * Column name constants shared by the creation script, loadFromRow, saveRowContentMap and the
	 * projection map. Changing a string here renames the column in all four at once, but not in
	 * tables that already exist.
	 */
	public static final String FLD__ID = "_id";			
		public static final String FLD_ACCOUNTID = "AccountID";			
	public static final String FLD_FOLDERID = "FolderID";			
	public static final String FLD_CONTACTID = "ContactID";			
	public static final String FLD_PHONEBOOKID = "PhoneBookID";			
	public static final String FLD_CATIDS = "CatIDs";			
	public static final String FLD_PRIMARYCATEGORY = "PrimaryCategory";			
	public static final String FLD_CONTACTCHANGEKEY = "ContactChangeKey";			
	public static final String FLD_FULLNAME = "FullName";			
	public static final String FLD_FIRSTNAME = "FirstName";			
	public static final String FLD_LASTNAME = "LastName";			
	public static final String FLD_MI = "MI";			
	public static final String FLD_PREFIX = "Prefix";			
	public static final String FLD_FILTERKEY = "FilterKey";			
	public static final String FLD_ASSISTANTNAME = "AssistantName";			
	public static final String FLD_SPOUSENAME = "SpouseName";			
	public static final String FLD_BIRTHDAY = "Birthday";			
	public static final String FLD_WEDDINGANNIVERSARY = "WeddingAnniversary";			
	public static final String FLD_HPHONE = "HPhone";			
	public static final String FLD_WPHONE = "WPhone";			
	public static final String FLD_MPHONE = "MPhone";			
	public static final String FLD_HFAX = "HFax";			
	public static final String FLD_WFAX = "WFax";			
	public static final String FLD_OFAX = "OFax";			
	public static final String FLD_ASSISTPHONE = "AssistPhone";			
	public static final String FLD_PRIMARYPHONE = "PrimaryPhone";			
	public static final String FLD_EMAIL1 = "Email1";			
	public static final String FLD_EMAIL2 = "Email2";			
	public static final String FLD_EMAIL3 = "Email3";			
	public static final String FLD_IM1 = "IM1";			
	public static final String FLD_IM2 = "IM2";			
	public static final String FLD_IM3 = "IM3";			
	public static final String FLD_HADDRESS = "HAddress";			
	public static final String FLD_WADDRESS = "WAddress";			
	public static final String FLD_OADDRESS = "OAddress";			
	public static final String FLD_ORGANIZATION = "Organization";			
	public static final String FLD_TITLE = "Title";			
	public static final String FLD_NOTE = "Note";			
	public static final String FLD_ALIAS = "Alias";			
	public static final String FLD_FILEAS = "FileAs";			
	public static final String FLD_WEIGHTEDRANK = "WeightedRank";			
	public static final String FLD_SUFFIX = "Suffix";			
	public static final String FLD_PAGER = "Pager";			
	public static final String FLD_HPHONE2 = "HPhone2";			
	public static final String FLD_WPHONE2 = "WPhone2";			
	public static final String FLD_CARPHONE = "CarPhone";			
	public static final String FLD_RADIOPHONE = "RadioPhone";			
	public static final String FLD_MMS = "MMS";			
	public static final String FLD_WEBPAGE = "WebPage";			
	public static final String FLD_DEPARTMENT = "Department";			
	public static final String FLD_OFFICELOCATION = "OfficeLocation";			
	public static final String FLD_COMPANYMAINPHONE = "CompanyMainPhone";			
	public static final String FLD_MANAGERNAME = "ManagerName";			
	public static final String FLD_CUSTOMERID = "CustomerID";			
	public static final String FLD_GOVTID = "GovtID";			
	public static final String FLD_ACCOUNTNAME = "AccountName";			
	public static final String FLD_NICKNAME = "NickName";			
	public static final String FLD_DIRECTION = "Direction";			
	public static final String FLD_STATUS = "Status";			
	public static final String FLD_OPERATION = "Operation";			
	public static final String FLD_RETRYCOUNT = "RetryCount";			
	public static final String FLD_ERRORMESSAGE = "ErrorMessage";			
	public static final String FLD_ORIGINALCONTACTID = "OriginalContactID";			
	public static final String FLD_ORIGINALCONTACTCHANGEKEY = "OriginalContactChangeKey";			
	public static final String FLD_PHOTO = "Photo";			
	public static final String FLD_SORTORDER = "SortOrder";			

	
	/**
	 * Static, so it can be called without an instance. Strings map to TEXT, ints and Dates to
	 * INTEGER, and Photo to BLOB. No column other than _id has a constraint, so every other column
	 * accepts NULL. The statement has no IF NOT EXISTS, so SQLite rejects it when ND_Contact
	 * already exists.
	 */
	public static String getCreationScript() {
		// The result starts "CREATE TABLE ND_Contact (_id INTEGER PRIMARY KEY
		// AUTOINCREMENT,AccountID TEXT,". Only the last column, SortOrder, has no trailing comma,
		// which keeps the SQL valid; a column added after it needs a comma before it.
		return "CREATE TABLE ND_Contact (" +
			    FLD__ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			FLD_ACCOUNTID + " TEXT," +
			FLD_FOLDERID + " TEXT," +
			FLD_CONTACTID + " TEXT," +
			FLD_PHONEBOOKID + " INTEGER," +
			FLD_CATIDS + " TEXT," +
			FLD_PRIMARYCATEGORY + " TEXT," +
			FLD_CONTACTCHANGEKEY + " TEXT," +
			FLD_FULLNAME + " TEXT," +
			FLD_FIRSTNAME + " TEXT," +
			FLD_LASTNAME + " TEXT," +
			FLD_MI + " TEXT," +
			FLD_PREFIX + " TEXT," +
			FLD_FILTERKEY + " TEXT," +
			FLD_ASSISTANTNAME + " TEXT," +
			FLD_SPOUSENAME + " TEXT," +
			FLD_BIRTHDAY + " INTEGER," +
			FLD_WEDDINGANNIVERSARY + " INTEGER," +
			FLD_HPHONE + " TEXT," +
			FLD_WPHONE + " TEXT," +
			FLD_MPHONE + " TEXT," +
			FLD_HFAX + " TEXT," +
			FLD_WFAX + " TEXT," +
			FLD_OFAX + " TEXT," +
			FLD_ASSISTPHONE + " TEXT," +
			FLD_PRIMARYPHONE + " TEXT," +
			FLD_EMAIL1 + " TEXT," +
			FLD_EMAIL2 + " TEXT," +
			FLD_EMAIL3 + " TEXT," +
			FLD_IM1 + " TEXT," +
			FLD_IM2 + " TEXT," +
			FLD_IM3 + " TEXT," +
			FLD_HADDRESS + " TEXT," +
			FLD_WADDRESS + " TEXT," +
			FLD_OADDRESS + " TEXT," +
			FLD_ORGANIZATION + " TEXT," +
			FLD_TITLE + " TEXT," +
			FLD_NOTE + " TEXT," +
			FLD_ALIAS + " TEXT," +
			FLD_FILEAS + " TEXT," +
			FLD_WEIGHTEDRANK + " INTEGER," +
			FLD_SUFFIX + " TEXT," +
			FLD_PAGER + " TEXT," +
			FLD_HPHONE2 + " TEXT," +
			FLD_WPHONE2 + " TEXT," +
			FLD_CARPHONE + " TEXT," +
			FLD_RADIOPHONE + " TEXT," +
			FLD_MMS + " TEXT," +
			FLD_WEBPAGE + " TEXT," +
			FLD_DEPARTMENT + " TEXT," +
			FLD_OFFICELOCATION + " TEXT," +
			FLD_COMPANYMAINPHONE + " TEXT," +
			FLD_MANAGERNAME + " TEXT," +
			FLD_CUSTOMERID + " TEXT," +
			FLD_GOVTID + " TEXT," +
			FLD_ACCOUNTNAME + " TEXT," +
			FLD_NICKNAME + " TEXT," +
			FLD_DIRECTION + " INTEGER," +
			FLD_STATUS + " INTEGER," +
			FLD_OPERATION + " INTEGER," +
			FLD_RETRYCOUNT + " INTEGER," +
			FLD_ERRORMESSAGE + " TEXT," +
			FLD_ORIGINALCONTACTID + " TEXT," +
			FLD_ORIGINALCONTACTCHANGEKEY + " TEXT," +
			FLD_PHOTO + " BLOB," +
			FLD_SORTORDER + " INTEGER" +
			");";
	}

	/**
	 * Used wherever the record is turned into text, and shows only the full name.
	 */
	@Override
	public String toString()
	{
		// String.format with %s turns a null FullName into the text "null" instead of throwing.
		return String.format("%s",FullName);
	}
	
	/**
	 * Looks up each column by name, so the cursor's column order does not matter. A column missing
	 * from the cursor gives -1 and leaves that field unchanged, so loading from a narrow query
	 * updates only the columns it selected. For example, a cursor with only _id and FullName sets
	 * those two fields and keeps the rest. Each read has its own try/catch, so one failing column
	 * skips only its own field.
	 */
	@Override
	public boolean loadFromRow(Cursor curs) {
		// Reused for every column; it holds the index of the column being read.
		int ndx;
		
		// NULL in an integer column reads as 0 through getInt, so a row whose key is NULL loads
		// with _id 0.
		try{ndx = curs.getColumnIndex(FLD__ID); if (ndx != -1) _id = curs.getInt(ndx);}catch (Exception ex){}
		// getString returns null for SQL NULL, so a text field saved as null comes back as null.
		try{ndx = curs.getColumnIndex(FLD_ACCOUNTID); if (ndx != -1) AccountID = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_FOLDERID); if (ndx != -1) FolderID = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_CONTACTID); if (ndx != -1) ContactID = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_PHONEBOOKID); if (ndx != -1) PhoneBookID = curs.getInt(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_CATIDS); if (ndx != -1) CatIDs = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_PRIMARYCATEGORY); if (ndx != -1) PrimaryCategory = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_CONTACTCHANGEKEY); if (ndx != -1) ContactChangeKey = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_FULLNAME); if (ndx != -1) FullName = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_FIRSTNAME); if (ndx != -1) FirstName = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_LASTNAME); if (ndx != -1) LastName = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_MI); if (ndx != -1) MI = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_PREFIX); if (ndx != -1) Prefix = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_FILTERKEY); if (ndx != -1) FilterKey = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_ASSISTANTNAME); if (ndx != -1) AssistantName = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_SPOUSENAME); if (ndx != -1) SpouseName = curs.getString(ndx);}catch (Exception ex){}
		// No date (a stored NULL, which getLong reads as 0, or a stored 0) reads back as null.
		try{ndx = curs.getColumnIndex(FLD_BIRTHDAY); if (ndx != -1) Birthday = curs.getLong(ndx) != 0 ? new Date(curs.getLong(ndx)) : null;}catch (Exception ex){}
		// Same rule as Birthday. A stored 86400000 becomes a Date one day after the Unix epoch.
		// The value is read twice, once for the zero test and once to build the Date.
		try{ndx = curs.getColumnIndex(FLD_WEDDINGANNIVERSARY); if (ndx != -1) WeddingAnniversary = curs.getLong(ndx) != 0 ? new Date(curs.getLong(ndx)) : null;}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_HPHONE); if (ndx != -1) HPhone = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_WPHONE); if (ndx != -1) WPhone = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_MPHONE); if (ndx != -1) MPhone = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_HFAX); if (ndx != -1) HFax = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_WFAX); if (ndx != -1) WFax = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_OFAX); if (ndx != -1) OFax = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_ASSISTPHONE); if (ndx != -1) AssistPhone = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_PRIMARYPHONE); if (ndx != -1) PrimaryPhone = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_EMAIL1); if (ndx != -1) Email1 = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_EMAIL2); if (ndx != -1) Email2 = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_EMAIL3); if (ndx != -1) Email3 = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_IM1); if (ndx != -1) IM1 = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_IM2); if (ndx != -1) IM2 = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_IM3); if (ndx != -1) IM3 = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_HADDRESS); if (ndx != -1) HAddress = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_WADDRESS); if (ndx != -1) WAddress = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_OADDRESS); if (ndx != -1) OAddress = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_ORGANIZATION); if (ndx != -1) Organization = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_TITLE); if (ndx != -1) Title = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_NOTE); if (ndx != -1) Note = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_ALIAS); if (ndx != -1) Alias = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_FILEAS); if (ndx != -1) FileAs = curs.getString(ndx);}catch (Exception ex){}
		// Integer columns such as this one read NULL as 0, so they never come back null.
		try{ndx = curs.getColumnIndex(FLD_WEIGHTEDRANK); if (ndx != -1) WeightedRank = curs.getInt(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_SUFFIX); if (ndx != -1) Suffix = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_PAGER); if (ndx != -1) Pager = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_HPHONE2); if (ndx != -1) HPhone2 = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_WPHONE2); if (ndx != -1) WPhone2 = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_CARPHONE); if (ndx != -1) CarPhone = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_RADIOPHONE); if (ndx != -1) RadioPhone = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_MMS); if (ndx != -1) MMS = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_WEBPAGE); if (ndx != -1) WebPage = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_DEPARTMENT); if (ndx != -1) Department = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_OFFICELOCATION); if (ndx != -1) OfficeLocation = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_COMPANYMAINPHONE); if (ndx != -1) CompanyMainPhone = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_MANAGERNAME); if (ndx != -1) ManagerName = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_CUSTOMERID); if (ndx != -1) CustomerID = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_GOVTID); if (ndx != -1) GovtID = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_ACCOUNTNAME); if (ndx != -1) AccountName = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_NICKNAME); if (ndx != -1) NickName = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_DIRECTION); if (ndx != -1) Direction = curs.getInt(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_STATUS); if (ndx != -1) Status = curs.getInt(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_OPERATION); if (ndx != -1) Operation = curs.getInt(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_RETRYCOUNT); if (ndx != -1) RetryCount = curs.getInt(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_ERRORMESSAGE); if (ndx != -1) ErrorMessage = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_ORIGINALCONTACTID); if (ndx != -1) OriginalContactID = curs.getString(ndx);}catch (Exception ex){}
		try{ndx = curs.getColumnIndex(FLD_ORIGINALCONTACTCHANGEKEY); if (ndx != -1) OriginalContactChangeKey = curs.getString(ndx);}catch (Exception ex){}
		// getBlob returns null for a NULL column, so a record saved without a photo loads with
		// Photo null.
		try{ndx = curs.getColumnIndex(FLD_PHOTO); if (ndx != -1) Photo = curs.getBlob(ndx);}catch (Exception ex){}
		// Last column read. The order of these reads has no effect, since each looks up its own
		// index.
		try{ndx = curs.getColumnIndex(FLD_SORTORDER); if (ndx != -1) SortOrder = curs.getInt(ndx);}catch (Exception ex){}
		// Returns true even when every read above failed or no column matched, so callers cannot
		// learn of a failed load from this result.
		return true;
	}

	/**
	 * Builds the values for an insert or update. _id is left out, so an insert lets SQLite pick
	 * the key and an update never changes it. Every other column is always present. A null object
	 * field is put as an explicit NULL, so an update clears that column instead of keeping its old
	 * value. Int fields are put as they are, so 0 is stored as 0.
	 */
	@Override
	public ContentValues saveRowContentMap() {
		ContentValues cv = new ContentValues();
		// Each nullable field follows this pattern: put the value when set, otherwise putNull, so
		// the key is present either way.
		if (this.AccountID != null)	cv.put(FLD_ACCOUNTID,this.AccountID); else cv.putNull(FLD_ACCOUNTID);
		if (this.FolderID != null)	cv.put(FLD_FOLDERID,this.FolderID); else cv.putNull(FLD_FOLDERID);
		if (this.ContactID != null)	cv.put(FLD_CONTACTID,this.ContactID); else cv.putNull(FLD_CONTACTID);
		// Primitive int with no null case; an unset value is written as 0.
		cv.put(FLD_PHONEBOOKID,this.PhoneBookID);
		if (this.CatIDs != null)	cv.put(FLD_CATIDS,this.CatIDs); else cv.putNull(FLD_CATIDS);
		if (this.PrimaryCategory != null)	cv.put(FLD_PRIMARYCATEGORY,this.PrimaryCategory); else cv.putNull(FLD_PRIMARYCATEGORY);
		if (this.ContactChangeKey != null)	cv.put(FLD_CONTACTCHANGEKEY,this.ContactChangeKey); else cv.putNull(FLD_CONTACTCHANGEKEY);
		if (this.FullName != null)	cv.put(FLD_FULLNAME,this.FullName); else cv.putNull(FLD_FULLNAME);
		if (this.FirstName != null)	cv.put(FLD_FIRSTNAME,this.FirstName); else cv.putNull(FLD_FIRSTNAME);
		if (this.LastName != null)	cv.put(FLD_LASTNAME,this.LastName); else cv.putNull(FLD_LASTNAME);
		if (this.MI != null)	cv.put(FLD_MI,this.MI); else cv.putNull(FLD_MI);
		if (this.Prefix != null)	cv.put(FLD_PREFIX,this.Prefix); else cv.putNull(FLD_PREFIX);
		if (this.FilterKey != null)	cv.put(FLD_FILTERKEY,this.FilterKey); else cv.putNull(FLD_FILTERKEY);
		if (this.AssistantName != null)	cv.put(FLD_ASSISTANTNAME,this.AssistantName); else cv.putNull(FLD_ASSISTANTNAME);
		if (this.SpouseName != null)	cv.put(FLD_SPOUSENAME,this.SpouseName); else cv.putNull(FLD_SPOUSENAME);
	// Dates are stored as getTime milliseconds, so a Date at 1500 ms after the epoch is saved as
	// 1500. This one line also writes WeddingAnniversary the same way and then HPhone.
	if (this.Birthday != null) cv.put(FLD_BIRTHDAY,this.Birthday.getTime()); else cv.putNull(FLD_BIRTHDAY);	if (this.WeddingAnniversary != null) cv.put(FLD_WEDDINGANNIVERSARY,this.WeddingAnniversary.getTime()); else cv.putNull(FLD_WEDDINGANNIVERSARY);	if (this.HPhone != null)	cv.put(FLD_HPHONE,this.HPhone); else cv.putNull(FLD_HPHONE);
		if (this.WPhone != null)	cv.put(FLD_WPHONE,this.WPhone); else cv.putNull(FLD_WPHONE);
		if (this.MPhone != null)	cv.put(FLD_MPHONE,this.MPhone); else cv.putNull(FLD_MPHONE);
		if (this.HFax != null)	cv.put(FLD_HFAX,this.HFax); else cv.putNull(FLD_HFAX);
		if (this.WFax != null)	cv.put(FLD_WFAX,this.WFax); else cv.putNull(FLD_WFAX);
		if (this.OFax != null)	cv.put(FLD_OFAX,this.OFax); else cv.putNull(FLD_OFAX);
		if (this.AssistPhone != null)	cv.put(FLD_ASSISTPHONE,this.AssistPhone); else cv.putNull(FLD_ASSISTPHONE);
		if (this.PrimaryPhone != null)	cv.put(FLD_PRIMARYPHONE,this.PrimaryPhone); else cv.putNull(FLD_PRIMARYPHONE);
		if (this.Email1 != null)	cv.put(FLD_EMAIL1,this.Email1); else cv.putNull(FLD_EMAIL1);
		if (this.Email2 != null)	cv.put(FLD_EMAIL2,this.Email2); else cv.putNull(FLD_EMAIL2);
		if (this.Email3 != null)	cv.put(FLD_EMAIL3,this.Email3); else cv.putNull(FLD_EMAIL3);
		if (this.IM1 != null)	cv.put(FLD_IM1,this.IM1); else cv.putNull(FLD_IM1);
		if (this.IM2 != null)	cv.put(FLD_IM2,this.IM2); else cv.putNull(FLD_IM2);
		if (this.IM3 != null)	cv.put(FLD_IM3,this.IM3); else cv.putNull(FLD_IM3);
		if (this.HAddress != null)	cv.put(FLD_HADDRESS,this.HAddress); else cv.putNull(FLD_HADDRESS);
		if (this.WAddress != null)	cv.put(FLD_WADDRESS,this.WAddress); else cv.putNull(FLD_WADDRESS);
		if (this.OAddress != null)	cv.put(FLD_OADDRESS,this.OAddress); else cv.putNull(FLD_OADDRESS);
		if (this.Organization != null)	cv.put(FLD_ORGANIZATION,this.Organization); else cv.putNull(FLD_ORGANIZATION);
		if (this.Title != null)	cv.put(FLD_TITLE,this.Title); else cv.putNull(FLD_TITLE);
		if (this.Note != null)	cv.put(FLD_NOTE,this.Note); else cv.putNull(FLD_NOTE);
		if (this.Alias != null)	cv.put(FLD_ALIAS,this.Alias); else cv.putNull(FLD_ALIAS);
		if (this.FileAs != null)	cv.put(FLD_FILEAS,this.FileAs); else cv.putNull(FLD_FILEAS);
		// Always written, like every int field, so saving a record whose rank was never set
		// overwrites a stored rank with 0.
		cv.put(FLD_WEIGHTEDRANK,this.WeightedRank);
		if (this.Suffix != null)	cv.put(FLD_SUFFIX,this.Suffix); else cv.putNull(FLD_SUFFIX);
		if (this.Pager != null)	cv.put(FLD_PAGER,this.Pager); else cv.putNull(FLD_PAGER);
		if (this.HPhone2 != null)	cv.put(FLD_HPHONE2,this.HPhone2); else cv.putNull(FLD_HPHONE2);
		if (this.WPhone2 != null)	cv.put(FLD_WPHONE2,this.WPhone2); else cv.putNull(FLD_WPHONE2);
		if (this.CarPhone != null)	cv.put(FLD_CARPHONE,this.CarPhone); else cv.putNull(FLD_CARPHONE);
		if (this.RadioPhone != null)	cv.put(FLD_RADIOPHONE,this.RadioPhone); else cv.putNull(FLD_RADIOPHONE);
		if (this.MMS != null)	cv.put(FLD_MMS,this.MMS); else cv.putNull(FLD_MMS);
		if (this.WebPage != null)	cv.put(FLD_WEBPAGE,this.WebPage); else cv.putNull(FLD_WEBPAGE);
		if (this.Department != null)	cv.put(FLD_DEPARTMENT,this.Department); else cv.putNull(FLD_DEPARTMENT);
		if (this.OfficeLocation != null)	cv.put(FLD_OFFICELOCATION,this.OfficeLocation); else cv.putNull(FLD_OFFICELOCATION);
		if (this.CompanyMainPhone != null)	cv.put(FLD_COMPANYMAINPHONE,this.CompanyMainPhone); else cv.putNull(FLD_COMPANYMAINPHONE);
		if (this.ManagerName != null)	cv.put(FLD_MANAGERNAME,this.ManagerName); else cv.putNull(FLD_MANAGERNAME);
		if (this.CustomerID != null)	cv.put(FLD_CUSTOMERID,this.CustomerID); else cv.putNull(FLD_CUSTOMERID);
		if (this.GovtID != null)	cv.put(FLD_GOVTID,this.GovtID); else cv.putNull(FLD_GOVTID);
		if (this.AccountName != null)	cv.put(FLD_ACCOUNTNAME,this.AccountName); else cv.putNull(FLD_ACCOUNTNAME);
		if (this.NickName != null)	cv.put(FLD_NICKNAME,this.NickName); else cv.putNull(FLD_NICKNAME);
		// Direction, Status, Operation and RetryCount are always written. Saving an object whose
		// fields were never loaded resets these four columns to 0.
		cv.put(FLD_DIRECTION,this.Direction);
		cv.put(FLD_STATUS,this.Status);
		cv.put(FLD_OPERATION,this.Operation);
		cv.put(FLD_RETRYCOUNT,this.RetryCount);
		if (this.ErrorMessage != null)	cv.put(FLD_ERRORMESSAGE,this.ErrorMessage); else cv.putNull(FLD_ERRORMESSAGE);
		if (this.OriginalContactID != null)	cv.put(FLD_ORIGINALCONTACTID,this.OriginalContactID); else cv.putNull(FLD_ORIGINALCONTACTID);
		if (this.OriginalContactChangeKey != null)	cv.put(FLD_ORIGINALCONTACTCHANGEKEY,this.OriginalContactChangeKey); else cv.putNull(FLD_ORIGINALCONTACTCHANGEKEY);
		// The byte array is stored as a BLOB; a null array clears any stored photo.
		if (this.Photo != null)	cv.put(FLD_PHOTO,this.Photo); else cv.putNull(FLD_PHOTO);
		cv.put(FLD_SORTORDER,this.SortOrder);
	// The map holds every column except _id.
	return cv;
  }

	/**
	 * Returns the key as one entry, _id mapped to its decimal text. On a record not yet inserted,
	 * _id is still 0, so the key is "0".
	 */
	@Override
	public Hashtable<String, String> getPrimaryKeyValues()
	{
		Hashtable<String, String> cv = new Hashtable<String, String>();
		// Concatenating with an empty string turns the int into decimal text, so _id 42 gives
		// "42". The value is never null, which Hashtable would reject.
		cv.put(FLD__ID,""+this._id);
		return cv;		
	}

	
	/**
	 * Maps each column name to itself, including _id, so every column is passed through under its
	 * own name. A new map is built on every call, so a caller that changes it does not affect
	 * later calls. Entries must stay in step with columnNames and the creation script.
	 */
	@Override
	protected HashMap<String, String> getProjectionMap() {
        HashMap<String, String> sProjectionMap = new HashMap<String, String>();
		sProjectionMap.put(FLD__ID, FLD__ID);
		sProjectionMap.put(FLD_ACCOUNTID, FLD_ACCOUNTID);
		sProjectionMap.put(FLD_FOLDERID, FLD_FOLDERID);
		sProjectionMap.put(FLD_CONTACTID, FLD_CONTACTID);
		sProjectionMap.put(FLD_PHONEBOOKID, FLD_PHONEBOOKID);
		sProjectionMap.put(FLD_CATIDS, FLD_CATIDS);
		sProjectionMap.put(FLD_PRIMARYCATEGORY, FLD_PRIMARYCATEGORY);
		sProjectionMap.put(FLD_CONTACTCHANGEKEY, FLD_CONTACTCHANGEKEY);
		sProjectionMap.put(FLD_FULLNAME, FLD_FULLNAME);
		sProjectionMap.put(FLD_FIRSTNAME, FLD_FIRSTNAME);
		sProjectionMap.put(FLD_LASTNAME, FLD_LASTNAME);
		sProjectionMap.put(FLD_MI, FLD_MI);
		sProjectionMap.put(FLD_PREFIX, FLD_PREFIX);
		sProjectionMap.put(FLD_FILTERKEY, FLD_FILTERKEY);
		sProjectionMap.put(FLD_ASSISTANTNAME, FLD_ASSISTANTNAME);
		sProjectionMap.put(FLD_SPOUSENAME, FLD_SPOUSENAME);
		sProjectionMap.put(FLD_BIRTHDAY, FLD_BIRTHDAY);
		sProjectionMap.put(FLD_WEDDINGANNIVERSARY, FLD_WEDDINGANNIVERSARY);
		sProjectionMap.put(FLD_HPHONE, FLD_HPHONE);
		sProjectionMap.put(FLD_WPHONE, FLD_WPHONE);
		sProjectionMap.put(FLD_MPHONE, FLD_MPHONE);
		sProjectionMap.put(FLD_HFAX, FLD_HFAX);
		sProjectionMap.put(FLD_WFAX, FLD_WFAX);
		sProjectionMap.put(FLD_OFAX, FLD_OFAX);
		sProjectionMap.put(FLD_ASSISTPHONE, FLD_ASSISTPHONE);
		sProjectionMap.put(FLD_PRIMARYPHONE, FLD_PRIMARYPHONE);
		sProjectionMap.put(FLD_EMAIL1, FLD_EMAIL1);
		sProjectionMap.put(FLD_EMAIL2, FLD_EMAIL2);
		sProjectionMap.put(FLD_EMAIL3, FLD_EMAIL3);
		sProjectionMap.put(FLD_IM1, FLD_IM1);
		sProjectionMap.put(FLD_IM2, FLD_IM2);
		sProjectionMap.put(FLD_IM3, FLD_IM3);
		sProjectionMap.put(FLD_HADDRESS, FLD_HADDRESS);
		sProjectionMap.put(FLD_WADDRESS, FLD_WADDRESS);
		sProjectionMap.put(FLD_OADDRESS, FLD_OADDRESS);
		sProjectionMap.put(FLD_ORGANIZATION, FLD_ORGANIZATION);
		sProjectionMap.put(FLD_TITLE, FLD_TITLE);
		sProjectionMap.put(FLD_NOTE, FLD_NOTE);
		sProjectionMap.put(FLD_ALIAS, FLD_ALIAS);
		sProjectionMap.put(FLD_FILEAS, FLD_FILEAS);
		sProjectionMap.put(FLD_WEIGHTEDRANK, FLD_WEIGHTEDRANK);
		sProjectionMap.put(FLD_SUFFIX, FLD_SUFFIX);
		sProjectionMap.put(FLD_PAGER, FLD_PAGER);
		sProjectionMap.put(FLD_HPHONE2, FLD_HPHONE2);
		sProjectionMap.put(FLD_WPHONE2, FLD_WPHONE2);
		sProjectionMap.put(FLD_CARPHONE, FLD_CARPHONE);
		sProjectionMap.put(FLD_RADIOPHONE, FLD_RADIOPHONE);
		sProjectionMap.put(FLD_MMS, FLD_MMS);
		sProjectionMap.put(FLD_WEBPAGE, FLD_WEBPAGE);
		sProjectionMap.put(FLD_DEPARTMENT, FLD_DEPARTMENT);
		sProjectionMap.put(FLD_OFFICELOCATION, FLD_OFFICELOCATION);
		sProjectionMap.put(FLD_COMPANYMAINPHONE, FLD_COMPANYMAINPHONE);
		sProjectionMap.put(FLD_MANAGERNAME, FLD_MANAGERNAME);
		sProjectionMap.put(FLD_CUSTOMERID, FLD_CUSTOMERID);
		sProjectionMap.put(FLD_GOVTID, FLD_GOVTID);
		sProjectionMap.put(FLD_ACCOUNTNAME, FLD_ACCOUNTNAME);
		sProjectionMap.put(FLD_NICKNAME, FLD_NICKNAME);
		sProjectionMap.put(FLD_DIRECTION, FLD_DIRECTION);
		sProjectionMap.put(FLD_STATUS, FLD_STATUS);
		sProjectionMap.put(FLD_OPERATION, FLD_OPERATION);
		sProjectionMap.put(FLD_RETRYCOUNT, FLD_RETRYCOUNT);
		sProjectionMap.put(FLD_ERRORMESSAGE, FLD_ERRORMESSAGE);
		sProjectionMap.put(FLD_ORIGINALCONTACTID, FLD_ORIGINALCONTACTID);
		sProjectionMap.put(FLD_ORIGINALCONTACTCHANGEKEY, FLD_ORIGINALCONTACTCHANGEKEY);
		sProjectionMap.put(FLD_PHOTO, FLD_PHOTO);
		sProjectionMap.put(FLD_SORTORDER, FLD_SORTORDER);
		return sProjectionMap;
	}
	
	/**
	 * Returns the same fixed value, 60, for every instance of this type.
	 */
	@Override
	 protected Integer getItemCode()
	{
    	return 60;
	}
	
}
