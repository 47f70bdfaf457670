/*
 * Maps one row of the ND_SecurityConfigData SQLite table onto public fields and back again.
 * getCreationScript builds the table, loadFromRow copies the current Cursor row into the fields,
 * saveRowContentMap turns the fields into ContentValues for writing, and getPrimaryKeyValues and
 * getProjectionMap give DBBase the key and the column names. The constructor's columnNames, the
 * creation script, both row methods and the projection map all name columns through the same FLD_
 * constants, so a column that is added, removed or renamed has to be changed in every one of them.
 * Booleans go to the database as 1/0 integers and Dates as millisecond counts, and loadFromRow
 * reverses that encoding.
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
 * Each instance stands for one table row. Callers read and write its public fields directly, and
 * DBBase reaches the row through the overridden methods below. Every field type declared here
 * (String, Date, int, boolean) is serializable, so an instance can be passed wherever a
 * Serializable object is expected.
 */
public class ND_SecurityConfigData extends DBBase implements Serializable
{

	/**
	 * Held fixed so that serialized instances are still accepted after a rebuild; it only needs to
	 * change when the fields change in a way that makes older serialized forms unreadable.
	 */
	private static final long serialVersionUID = 1L;
	public static final String FLD__ID = "_id";
	/**
	 * Row key. saveRowContentMap never writes it, so on insert SQLite assigns it through the
	 * AUTOINCREMENT primary key. loadFromRow reads it back, and getPrimaryKeyValues hands it out
	 * as the row's identity. An instance that has not been loaded holds 0.
	 */
	public int _id;
	
	public static final String FLD_ACCOUNTID = "AccountID";
	/**
	 * The only value that toString shows.
	 */
	public String AccountID;
	
	public static final String FLD_DEVICEID = "DeviceID";
	public String DeviceID;

	public static final String FLD_SERVERNAME = "ServerName";
	public String ServerName;
	
	public static final String FLD_USERID = "UserID";
	public String UserID;
	
	public static final String FLD_DOMAIN = "Domain";
	public String Domain;
	
	public static final String FLD_ACTIVESYNCSTATUS = "ActiveSyncStatus";
	/**
	 * Ints like this one are always written by saveRowContentMap, because a primitive cannot be
	 * null; an instance that was never filled in stores 0 here.
	 */
	public int ActiveSyncStatus;
	
	public static final String FLD_POLICYSTATUS = "PolicyStatus";
	public int PolicyStatus;
	
	public static final String FLD_POLICYKEY = "PolicyKey";
	public String PolicyKey;
	
	public static final String FLD_LASTPOLICYGET = "LastPolicyGet";
	/**
	 * Stored in an INTEGER column as the millisecond value from getTime() and rebuilt with new
	 * Date(long); a null Date is written as SQL NULL.
	 */
	public Date LastPolicyGet;
	
	public static final String FLD_FOLDERSYNCKEY = "FolderSyncKey";
	public String FolderSyncKey;
	
	public static final String FLD_LASTPINPROMPTTIME = "LastPINPromptTime";
	public Date LastPINPromptTime;
	
	public static final String FLD_ASVERSIONS = "ASVersions";
	public String ASVersions;
	
	public static final String FLD_ASCOMMANDS = "ASCommands";
	public String ASCommands;
	
	public static final String FLD_DEVICEPASSWORDENABLED = "DevicePasswordEnabled";
	/**
	 * Booleans like this one live in INTEGER columns. ContentValues binds true as 1 and false as
	 * 0, and loadFromRow counts only 1 as true, so a value keeps its state through a save and a
	 * load.
	 */
	public boolean DevicePasswordEnabled;
	
	public static final String FLD_ALPHANUMERICDEVICEPASSWORDREQUIRED = "AlphaNumericDevicePasswordRequired";
	public boolean AlphaNumericDevicePasswordRequired;
	
	public static final String FLD_PASSWORDRECOVERYENABLED = "PasswordRecoveryEnabled";
	public boolean PasswordRecoveryEnabled;
	
	public static final String FLD_DEVICEENCRYPTIONENABLED = "DeviceEncryptionEnabled";
	public boolean DeviceEncryptionEnabled;
	
	public static final String FLD_ATTACHMENTSENABLED = "AttachmentsEnabled";
	public boolean AttachmentsEnabled;
	
	public static final String FLD_MINDEVICEPASSWORDLENGTH = "MinDevicePasswordLength";
	public int MinDevicePasswordLength;
	
	public static final String FLD_MAXINACTIVITYTIMEDEVICELOCK = "MaxInactivityTimeDeviceLock";
	public int  MaxInactivityTimeDeviceLock;
	
	public static final String FLD_MAXDEVICEPASSWORDFAILEDATTEMPTS = "MaxDevicePasswordFailedAttempts";
	public int MaxDevicePasswordFailedAttempts;
	
	public static final String FLD_MAXATTACHMENTSIZE = "MaxAttachmentSize";
	public int MaxAttachmentSize;
	
	public static final String FLD_ALLOWSIMPLEDEVICEPASSWORD = "AllowSimpleDevicePassword";
	public boolean AllowSimpleDevicePassword;
	
	public static final String FLD_DEVICEPASSWORDEXPIRATION = "DevicePasswordExpiration";
	public boolean DevicePasswordExpiration;
	
	public static final String FLD_DEVICEPASSWORDHISTORY = "DevicePasswordHistory";
	public boolean DevicePasswordHistory;
	
	public static final String FLD_DEVICEPASSWORDEXPIRATIONDAYS = "DevicePasswordExpirationDays";
	/**
	 * A plain int count kept in its own column; the boolean DevicePasswordExpiration flag is
	 * stored separately, and nothing in this class keeps the two consistent with each other.
	 */
	public int DevicePasswordExpirationDays;
	
	public static final String FLD_DEVICEPASSWORDHISTORYCOUNT = "DevicePasswordHistoryCount";
	public int DevicePasswordHistoryCount;
	
	public static final String FLD_PASSWORDHISTORY = "PasswordHistory";
	/**
	 * Held as one TEXT value; this class only copies the string and never parses what is inside
	 * it.
	 */
	public String PasswordHistory;
	
	public static final String FLD_ALLOWSTORAGECARD = "AllowStorageCard";
	public boolean AllowStorageCard;
	
	public static final String FLD_ALLOWCAMERA = "AllowCamera";
	public boolean AllowCamera;
	
	public static final String FLD_REQUIRESTORAGECARDENCRYPTION = "RequireStorageCardEncryption";
	public boolean RequireStorageCardEncryption;
	
	public static final String FLD_REQUIREDEVICEENCRYPTION = "RequireDeviceEncryption";
	public boolean RequireDeviceEncryption;
	
	public static final String FLD_ALLOWUNSIGNEDAPPLICATIONS = "AllowUnsignedApplications";
	public boolean AllowUnsignedApplications;
	
	public static final String FLD_ALLOWUNSIGNEDINSTALLATIONPACKAGES = "AllowUnsignedInstallationPackages";
	public boolean AllowUnsignedInstallationPackages;
	
	public static final String FLD_MINDEVICEPASSWORDCOMPLEXCHARACTERS = "MinDevicePasswordComplexCharacters";
	public int MinDevicePasswordComplexCharacters;
	
	public static final String FLD_ALLOWWIFI = "AllowWiFi";
	public boolean AllowWiFi;
	
	public static final String FLD_ALLOWTEXTMESSAGING = "AllowTextMessaging";
	public boolean AllowTextMessaging;
	
	public static final String FLD_ALLOWPOPIMAPEMAIL = "AllowPOPIMAPEmail";
	public boolean AllowPOPIMAPEmail;
	
	public static final String FLD_ALLOWBLUETOOTH = "AllowBluetooth";
	public boolean AllowBluetooth;
	
	public static final String FLD_ALLOWIRDA = "AllowIrDA";
	public boolean AllowIrDA;
	
	public static final String FLD_REQUIREMANUALSYNCWHENROAMING = "RequireManualSyncWhenRoaming";
	public boolean RequireManualSyncWhenRoaming;
	
	public static final String FLD_ALLOWDESKTOPSYNC = "AllowDesktopSync";
	public boolean AllowDesktopSync;
	
	public static final String FLD_MAXCALENDARAGEFILTER = "MaxCalendarAgeFilter";
	public int MaxCalendarAgeFilter;
	
	public static final String FLD_ALLOWHTMLEMAIL = "AllowHTMLEmail";
	public boolean AllowHTMLEmail;
	
	public static final String FLD_MAXEMAILAGEFILTER = "MaxEmailAgeFilter";
	public int MaxEmailAgeFilter;
	
	public static final String FLD_MAXEMAILBODYTRUNCATIONSIZE = "MaxEmailBodyTruncationSize";
	public int MaxEmailBodyTruncationSize;
	
	public static final String FLD_MAXEMAILHTMLBODYTRUNCATIONSIZE = "MaxEmailHTMLBodyTruncationSize";
	public int MaxEmailHTMLBodyTruncationSize;
	
	public static final String FLD_REQUIRESIGNEDSMIMEMESSAGES = "RequireSignedSMIMEMessages";
	public boolean RequireSignedSMIMEMessages;
	
	public static final String FLD_REQUIREENCRYPTEDSMIMEMESSAGES = "RequireEncryptedSMIMEMessages";
	public boolean RequireEncryptedSMIMEMessages;
	
	public static final String FLD_REQUIRESIGNEDSMIMEALGORITHM = "RequireSignedSMIMEAlgorithm";
	public boolean RequireSignedSMIMEAlgorithm;
	
	public static final String FLD_REQUIREENCRYPTIONSMIMEALGORITHM = "RequireEncryptionSMIMEAlgorithm";
	public boolean RequireEncryptionSMIMEAlgorithm;
	
	public static final String FLD_ALLOWSMIMEENCRYPTIONALGORITHMNEGOTIATION = "AllowSMIMEEncryptionAlgorithmNegotiation";
	public boolean AllowSMIMEEncryptionAlgorithmNegotiation;
	
	public static final String FLD_ALLOWSMIMESOFTCERTS = "AllowSMIMESoftCerts";
	public boolean AllowSMIMESoftCerts;
	
	public static final String FLD_ALLOWBROWSER = "AllowBrowser";
	public boolean AllowBrowser;
	
	public static final String FLD_ALLOWCONSUMEREMAIL = "AllowConsumerEmail";
	public boolean AllowConsumerEmail;
	
	public static final String FLD_ALLOWREMOTEDESKTOP = "AllowRemoteDesktop";
	public boolean AllowRemoteDesktop;
	
	public static final String FLD_ALLOWINTERNETSHARING = "AllowInternetSharing";
	public boolean AllowInternetSharing;
	
	public static final String FLD_UNAPPROVEDINROMAPPLICATIONLIST = "UnapprovedInROMApplicationList";
	/**
	 * Held as a single TEXT value; any list structure inside it is left to callers, because this
	 * class copies the string as-is in both directions.
	 */
	public String UnapprovedInROMApplicationList;
	
	public static final String FLD_APPROVEDAPPLICATIONLIST = "ApprovedApplicationList";
	public String ApprovedApplicationList;
	
	public static final String FLD_PINIFREQUIRED = "PINIfRequired";
	public String PINIfRequired;
	
	public static final String FLD_PINHISTORY = "PinHistory";
	public String PinHistory;
	
	public static final String FLD_FAILEDLOGINATTEMPTCOUNT = "FailedLoginAttemptCount";
	/**
	 * Always written, even when never set, so a fresh instance saved to the table stores 0 rather
	 * than NULL.
	 */
	public int FailedLoginAttemptCount;
	
	public static final String FLD_LASTPINCHANGETIME = "LastPinChangeTime";
	/**
	 * Persisted the same way as LastPolicyGet: a millisecond count in an INTEGER column, or NULL
	 * when the field is null.
	 */
	public Date LastPinChangeTime;
	
	public static final String FLD_SMSWIPEOUTCODE = "SMSWipeoutCode";
	public String SMSWipeoutCode;
	
	public static final String FLD_RESETPASSWORD = "ResetPassword";
	public String ResetPassword;
	
	/**
	 * Fills in tableName and columnNames, which are inherited from DBBase rather than declared
	 * here, so that base-class code can work with this table. columnNames lists the same columns,
	 * in the same order, as getCreationScript; keep the two lists in step when a column changes.
	 */
	public ND_SecurityConfigData()
	{
		// Must match the name hard-coded in getCreationScript, which, being static, cannot read
		// this instance field.
		tableName = "ND_SecurityConfigData";
		columnNames = new String[]{FLD__ID,
				FLD_ACCOUNTID,
				FLD_DEVICEID,
				FLD_SERVERNAME,
				FLD_USERID,
				FLD_DOMAIN,
				FLD_ACTIVESYNCSTATUS,
				FLD_POLICYSTATUS,
				FLD_POLICYKEY,
				FLD_LASTPOLICYGET,
				FLD_FOLDERSYNCKEY,
				FLD_LASTPINPROMPTTIME,
				FLD_ASVERSIONS,
				FLD_ASCOMMANDS,
				FLD_DEVICEPASSWORDENABLED,
				FLD_ALPHANUMERICDEVICEPASSWORDREQUIRED,
				FLD_PASSWORDRECOVERYENABLED,
				FLD_DEVICEENCRYPTIONENABLED,
				FLD_ATTACHMENTSENABLED,
				FLD_MINDEVICEPASSWORDLENGTH,
				FLD_MAXINACTIVITYTIMEDEVICELOCK,
				FLD_MAXDEVICEPASSWORDFAILEDATTEMPTS,
				FLD_MAXATTACHMENTSIZE,
				FLD_ALLOWSIMPLEDEVICEPASSWORD,
				FLD_DEVICEPASSWORDEXPIRATION,
				FLD_DEVICEPASSWORDHISTORY,
				FLD_DEVICEPASSWORDEXPIRATIONDAYS,
				FLD_DEVICEPASSWORDHISTORYCOUNT,
				FLD_PASSWORDHISTORY,
				FLD_ALLOWSTORAGECARD,
				FLD_ALLOWCAMERA,
				FLD_REQUIRESTORAGECARDENCRYPTION,
				FLD_REQUIREDEVICEENCRYPTION,
				FLD_ALLOWUNSIGNEDAPPLICATIONS,
				FLD_ALLOWUNSIGNEDINSTALLATIONPACKAGES,
				FLD_MINDEVICEPASSWORDCOMPLEXCHARACTERS,
				FLD_ALLOWWIFI,
				FLD_ALLOWTEXTMESSAGING,
				FLD_ALLOWPOPIMAPEMAIL,
				FLD_ALLOWBLUETOOTH,
				FLD_ALLOWIRDA,
				FLD_REQUIREMANUALSYNCWHENROAMING,
				FLD_ALLOWDESKTOPSYNC,
				FLD_MAXCALENDARAGEFILTER,
				FLD_ALLOWHTMLEMAIL,
				FLD_MAXEMAILAGEFILTER,
				FLD_MAXEMAILBODYTRUNCATIONSIZE,
				FLD_MAXEMAILHTMLBODYTRUNCATIONSIZE,
				FLD_REQUIRESIGNEDSMIMEMESSAGES,
				FLD_REQUIREENCRYPTEDSMIMEMESSAGES,
				FLD_REQUIRESIGNEDSMIMEALGORITHM,
				FLD_REQUIREENCRYPTIONSMIMEALGORITHM,
				FLD_ALLOWSMIMEENCRYPTIONALGORITHMNEGOTIATION,
				FLD_ALLOWSMIMESOFTCERTS,
				FLD_ALLOWBROWSER,
				FLD_ALLOWCONSUMEREMAIL,
				FLD_ALLOWREMOTEDESKTOP,
				FLD_ALLOWINTERNETSHARING,
				FLD_UNAPPROVEDINROMAPPLICATIONLIST,
				FLD_APPROVEDAPPLICATIONLIST,
				FLD_PINIFREQUIRED,
				FLD_PINHISTORY,
				FLD_FAILEDLOGINATTEMPTCOUNT,
				FLD_LASTPINCHANGETIME,
				FLD_SMSWIPEOUTCODE,
				FLD_RESETPASSWORD};
	}
	
	
	/**
	 * Gives code that holds only a DBBase a way to make a fresh, empty object of this exact class;
	 * every field starts at null, 0 or false.
	 */
	@Override
	public DBBase newInstance()
	{
		return new ND_SecurityConfigData();
	}
	
	
	/**
	 * Static, so it can be run before any instance exists. String fields become TEXT columns,
	 * while int, boolean and Date fields all become INTEGER, matching how saveRowContentMap
	 * encodes them. Only _id carries a constraint, and no column is declared NOT NULL; the
	 * "Nullable = false" columns get their values only because saveRowContentMap always puts a
	 * primitive for them, not because the schema requires it.
	 */
	public static String getCreationScript()
	{
		// Each column fragment ends with a comma except the last one, and the closing parenthesis
		// and semicolon follow it. A column appended at the end therefore needs a comma added to
		// what is now the last fragment.
		return "CREATE TABLE " + "ND_SecurityConfigData" + " ("
				+ FLD__ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ FLD_ACCOUNTID + " TEXT,"
				+ FLD_DEVICEID + " TEXT,"
				+ FLD_SERVERNAME + " TEXT,"
				+ FLD_USERID + " TEXT,"
				+ FLD_DOMAIN + " TEXT,"
				+ FLD_ACTIVESYNCSTATUS + " INTEGER,"
				+ FLD_POLICYSTATUS + " INTEGER,"
				+ FLD_POLICYKEY + " TEXT,"
				+ FLD_LASTPOLICYGET + " INTEGER,"
				+ FLD_FOLDERSYNCKEY + " TEXT,"
				+ FLD_LASTPINPROMPTTIME + " INTEGER,"
				+ FLD_ASVERSIONS + " TEXT,"
				+ FLD_ASCOMMANDS + " TEXT,"
				+ FLD_DEVICEPASSWORDENABLED + " INTEGER,"
				+ FLD_ALPHANUMERICDEVICEPASSWORDREQUIRED + " INTEGER,"
				+ FLD_PASSWORDRECOVERYENABLED + " INTEGER,"
				+ FLD_DEVICEENCRYPTIONENABLED + " INTEGER,"
				+ FLD_ATTACHMENTSENABLED + " INTEGER,"
				+ FLD_MINDEVICEPASSWORDLENGTH + " INTEGER,"
				+ FLD_MAXINACTIVITYTIMEDEVICELOCK + " INTEGER,"
				+ FLD_MAXDEVICEPASSWORDFAILEDATTEMPTS + " INTEGER,"
				+ FLD_MAXATTACHMENTSIZE + " INTEGER,"
				+ FLD_ALLOWSIMPLEDEVICEPASSWORD + " INTEGER,"
				+ FLD_DEVICEPASSWORDEXPIRATION + " INTEGER,"
				+ FLD_DEVICEPASSWORDHISTORY + " INTEGER,"
				+ FLD_DEVICEPASSWORDEXPIRATIONDAYS + " INTEGER,"
				+ FLD_DEVICEPASSWORDHISTORYCOUNT + " INTEGER,"
				+ FLD_PASSWORDHISTORY + " TEXT,"
				+ FLD_ALLOWSTORAGECARD + " INTEGER,"
				+ FLD_ALLOWCAMERA + " INTEGER,"
				+ FLD_REQUIRESTORAGECARDENCRYPTION + " INTEGER,"
				+ FLD_REQUIREDEVICEENCRYPTION + " INTEGER,"
				+ FLD_ALLOWUNSIGNEDAPPLICATIONS + " INTEGER,"
				+ FLD_ALLOWUNSIGNEDINSTALLATIONPACKAGES + " INTEGER,"
				+ FLD_MINDEVICEPASSWORDCOMPLEXCHARACTERS + " INTEGER,"
				+ FLD_ALLOWWIFI + " INTEGER,"
				+ FLD_ALLOWTEXTMESSAGING + " INTEGER,"
				+ FLD_ALLOWPOPIMAPEMAIL + " INTEGER,"
				+ FLD_ALLOWBLUETOOTH + " INTEGER,"
				+ FLD_ALLOWIRDA + " INTEGER,"
				+ FLD_REQUIREMANUALSYNCWHENROAMING + " INTEGER,"
				+ FLD_ALLOWDESKTOPSYNC + " INTEGER,"
				+ FLD_MAXCALENDARAGEFILTER + " INTEGER,"
				+ FLD_ALLOWHTMLEMAIL + " INTEGER,"
				+ FLD_MAXEMAILAGEFILTER + " INTEGER,"
				+ FLD_MAXEMAILBODYTRUNCATIONSIZE + " INTEGER,"
				+ FLD_MAXEMAILHTMLBODYTRUNCATIONSIZE + " INTEGER,"
				+ FLD_REQUIRESIGNEDSMIMEMESSAGES + " INTEGER,"
				+ FLD_REQUIREENCRYPTEDSMIMEMESSAGES + " INTEGER,"
				+ FLD_REQUIRESIGNEDSMIMEALGORITHM + " INTEGER,"
				+ FLD_REQUIREENCRYPTIONSMIMEALGORITHM + " INTEGER,"
				+ FLD_ALLOWSMIMEENCRYPTIONALGORITHMNEGOTIATION + " INTEGER,"
				+ FLD_ALLOWSMIMESOFTCERTS + " INTEGER,"
				+ FLD_ALLOWBROWSER + " INTEGER,"
				+ FLD_ALLOWCONSUMEREMAIL + " INTEGER,"
				+ FLD_ALLOWREMOTEDESKTOP + " INTEGER,"
				+ FLD_ALLOWINTERNETSHARING + " INTEGER,"
				+ FLD_UNAPPROVEDINROMAPPLICATIONLIST + " TEXT,"
				+ FLD_APPROVEDAPPLICATIONLIST + " TEXT,"
				+ FLD_PINIFREQUIRED + " TEXT,"
				+ FLD_PINHISTORY + " TEXT,"
				+ FLD_FAILEDLOGINATTEMPTCOUNT + " INTEGER," 
				+ FLD_LASTPINCHANGETIME + " INTEGER," 
				+ FLD_SMSWIPEOUTCODE + " TEXT,"
				+ FLD_RESETPASSWORD + " TEXT"
				
				+ ");";
	}
	
	
	
	/**
	 * String.format renders a null AccountID as the text "null", so this works on an instance that
	 * was never loaded.
	 */
	@Override
	public String toString()
	{
		return String.format("%s", AccountID);
	}
	
	
	/**
	 * Copies every column that the cursor exposes into the matching field, reading from the
	 * cursor's current position. Each column has its own try block, so a missing or unreadable
	 * column affects only its own field, which keeps whatever it held before (null, 0 or false on
	 * a new instance). If the cursor is not positioned on a row, every get throws, every catch
	 * swallows it, and no field changes. The method returns true in every case, so the result says
	 * nothing about how many columns were read.
	 */
	@Override
	public boolean loadFromRow(Cursor curs)
	{
		// Reused for every column in turn; it holds the position within the cursor's projection,
		// which need not match the order of columnNames.
		int ndx; 
		try
		{
			// getColumnIndex returns -1 when the cursor's projection does not include this column,
			// which happens when a query asks for only some columns. The -1 check skips the read
			// instead of relying on the catch.
			ndx = curs.getColumnIndex(FLD__ID);
			if(ndx!=-1)
				_id = curs.getInt(ndx); 
		}catch(Exception ex){}
		try
		{
			// Strings are copied as-is; a NULL in the database column reaches the field through
			// getString without any conversion here.
			ndx = curs.getColumnIndex(FLD_ACCOUNTID);
			if(ndx!=-1)
				AccountID =  curs.getString(ndx);
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_DEVICEID);
			if(ndx!=-1)
				DeviceID =  curs.getString(ndx);
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_SERVERNAME);
			if(ndx!=-1)
				ServerName =  curs.getString(ndx);
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_USERID);
			if(ndx!=-1)
				UserID =  curs.getString(ndx);
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_DOMAIN);
			if(ndx!=-1)
				Domain =  curs.getString(ndx);
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_ACTIVESYNCSTATUS);
			if(ndx!=-1)
				ActiveSyncStatus = curs.getInt(ndx); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_POLICYSTATUS);
			if(ndx!=-1)
				PolicyStatus = curs.getInt(ndx); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_POLICYKEY);
			if(ndx!=-1)
				PolicyKey =  curs.getString(ndx);
		}catch(Exception ex){}
		try
		{
			// new Date(long) rebuilds the value that saveRowContentMap wrote with getTime(); for
			// example, a stored 1000 gives a Date 1000 milliseconds after the epoch.
			ndx = curs.getColumnIndex(FLD_LASTPOLICYGET);
			if(ndx!=-1)
			LastPolicyGet = new Date(curs.getLong(ndx)); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_FOLDERSYNCKEY);
			if(ndx!=-1)
				FolderSyncKey =  curs.getString(ndx);
		}catch(Exception ex){}
		try
		{
			// Same millisecond encoding as LastPolicyGet; the saved and loaded Date carry the same
			// getTime() value.
			ndx = curs.getColumnIndex(FLD_LASTPINPROMPTTIME);
			if(ndx!=-1)
			LastPINPromptTime = new Date(curs.getLong(ndx)); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_ASVERSIONS);
			if(ndx!=-1)
				ASVersions =  curs.getString(ndx);
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_ASCOMMANDS);
			if(ndx!=-1)
				ASCommands =  curs.getString(ndx);
		}catch(Exception ex){}
		try
		{
			// Only an exact 1 gives true, and 0 or any other integer gives false. For example,
			// DevicePasswordEnabled saved as true is bound as 1 and read back here as true, while
			// a column holding 2 would load as false.
			ndx = curs.getColumnIndex(FLD_DEVICEPASSWORDENABLED);
			if(ndx!=-1)
				DevicePasswordEnabled = (curs.getInt(ndx)==1); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_ALPHANUMERICDEVICEPASSWORDREQUIRED);
			if(ndx!=-1)
				AlphaNumericDevicePasswordRequired = (curs.getInt(ndx)==1);
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_PASSWORDRECOVERYENABLED);
			if(ndx!=-1)
				PasswordRecoveryEnabled = (curs.getInt(ndx)==1); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_DEVICEENCRYPTIONENABLED);
			if(ndx!=-1)
				DeviceEncryptionEnabled = (curs.getInt(ndx)==1); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_ATTACHMENTSENABLED);
			if(ndx!=-1)
				AttachmentsEnabled = (curs.getInt(ndx)==1); 
		}catch(Exception ex){}
		try
		{
			// Numeric limits are read straight into int fields; an INTEGER outside the int range
			// is not range-checked here.
			ndx = curs.getColumnIndex(FLD_MINDEVICEPASSWORDLENGTH);
			if(ndx!=-1)
				MinDevicePasswordLength = curs.getInt(ndx); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_MAXINACTIVITYTIMEDEVICELOCK);
			if(ndx!=-1)
				MaxInactivityTimeDeviceLock = curs.getInt(ndx); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_MAXDEVICEPASSWORDFAILEDATTEMPTS);
			if(ndx!=-1)
				MaxDevicePasswordFailedAttempts = curs.getInt(ndx); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_MAXATTACHMENTSIZE);
			if(ndx!=-1)
				MaxAttachmentSize = curs.getInt(ndx); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_ALLOWSIMPLEDEVICEPASSWORD);
			if(ndx!=-1)
				AllowSimpleDevicePassword = (curs.getInt(ndx)==1); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_DEVICEPASSWORDEXPIRATION);
			if(ndx!=-1)
				DevicePasswordExpiration = (curs.getInt(ndx)==1); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_DEVICEPASSWORDHISTORY);
			if(ndx!=-1)
				DevicePasswordHistory = (curs.getInt(ndx)==1); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_DEVICEPASSWORDEXPIRATIONDAYS);
			if(ndx!=-1)
				DevicePasswordExpirationDays = curs.getInt(ndx); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_DEVICEPASSWORDHISTORYCOUNT);
			if(ndx!=-1)
				DevicePasswordHistoryCount = curs.getInt(ndx); 
		}catch(Exception ex){}
		try
		{
			// Read as a string like the other TEXT columns; the column holds whatever
			// saveRowContentMap last wrote, with no format imposed.
			ndx = curs.getColumnIndex(FLD_PASSWORDHISTORY);
			if(ndx!=-1)
				PasswordHistory =  curs.getString(ndx);
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_ALLOWSTORAGECARD);
			if(ndx!=-1)
				AllowStorageCard = (curs.getInt(ndx)==1); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_ALLOWCAMERA);
			if(ndx!=-1)
				AllowCamera = (curs.getInt(ndx)==1); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_REQUIRESTORAGECARDENCRYPTION);
			if(ndx!=-1)
				RequireStorageCardEncryption = (curs.getInt(ndx)==1); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_REQUIREDEVICEENCRYPTION);
			if(ndx!=-1)
				RequireDeviceEncryption = (curs.getInt(ndx)==1); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_ALLOWUNSIGNEDAPPLICATIONS);
			if(ndx!=-1)
				AllowUnsignedApplications = (curs.getInt(ndx)==1); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_ALLOWUNSIGNEDINSTALLATIONPACKAGES);
			if(ndx!=-1)
				AllowUnsignedInstallationPackages = (curs.getInt(ndx)==1); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_MINDEVICEPASSWORDCOMPLEXCHARACTERS);
			if(ndx!=-1)
				MinDevicePasswordComplexCharacters = curs.getInt(ndx); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_ALLOWWIFI);
			if(ndx!=-1)
				AllowWiFi = (curs.getInt(ndx)==1); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_ALLOWTEXTMESSAGING);
			if(ndx!=-1)
				AllowTextMessaging = (curs.getInt(ndx)==1); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_ALLOWPOPIMAPEMAIL);
			if(ndx!=-1)
				AllowPOPIMAPEmail = (curs.getInt(ndx)==1); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_ALLOWBLUETOOTH);
			if(ndx!=-1)
				AllowBluetooth = (curs.getInt(ndx)==1); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_ALLOWIRDA);
			if(ndx!=-1)
				AllowIrDA = (curs.getInt(ndx)==1); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_REQUIREMANUALSYNCWHENROAMING);
			if(ndx!=-1)
				RequireManualSyncWhenRoaming = (curs.getInt(ndx)==1); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_ALLOWDESKTOPSYNC);
			if(ndx!=-1)
				AllowDesktopSync = (curs.getInt(ndx)==1); 
		}catch(Exception ex){}
		try
		{
			// One of the int limits; like the others it holds 0 when the cursor omits the column
			// and the object is new.
			ndx = curs.getColumnIndex(FLD_MAXCALENDARAGEFILTER);
			if(ndx!=-1)
				MaxCalendarAgeFilter = curs.getInt(ndx); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_ALLOWHTMLEMAIL);
			if(ndx!=-1)
				AllowHTMLEmail = (curs.getInt(ndx)==1); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_MAXEMAILAGEFILTER);
			if(ndx!=-1)
				MaxEmailAgeFilter = curs.getInt(ndx); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_MAXEMAILBODYTRUNCATIONSIZE);
			if(ndx!=-1)
				MaxEmailBodyTruncationSize = curs.getInt(ndx); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_MAXEMAILHTMLBODYTRUNCATIONSIZE);
			if(ndx!=-1)
				MaxEmailHTMLBodyTruncationSize = curs.getInt(ndx); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_REQUIRESIGNEDSMIMEMESSAGES);
			if(ndx!=-1)
				RequireSignedSMIMEMessages = (curs.getInt(ndx)==1); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_REQUIREENCRYPTEDSMIMEMESSAGES);
			if(ndx!=-1)
				RequireEncryptedSMIMEMessages = (curs.getInt(ndx)==1); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_REQUIRESIGNEDSMIMEALGORITHM);
			if(ndx!=-1)
				RequireSignedSMIMEAlgorithm = (curs.getInt(ndx)==1); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_REQUIREENCRYPTIONSMIMEALGORITHM);
			if(ndx!=-1)
				RequireEncryptionSMIMEAlgorithm = (curs.getInt(ndx)==1); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_ALLOWSMIMEENCRYPTIONALGORITHMNEGOTIATION);
			if(ndx!=-1)
				AllowSMIMEEncryptionAlgorithmNegotiation = (curs.getInt(ndx)==1); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_ALLOWSMIMESOFTCERTS);
			if(ndx!=-1)
				AllowSMIMESoftCerts = (curs.getInt(ndx)==1); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_ALLOWBROWSER);
			if(ndx!=-1)
				AllowBrowser = (curs.getInt(ndx)==1); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_ALLOWCONSUMEREMAIL);
			if(ndx!=-1)
				AllowConsumerEmail = (curs.getInt(ndx)==1); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_ALLOWREMOTEDESKTOP);
			if(ndx!=-1)
				AllowRemoteDesktop = (curs.getInt(ndx)==1); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_ALLOWINTERNETSHARING);
			if(ndx!=-1)
				AllowInternetSharing = (curs.getInt(ndx)==1); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_UNAPPROVEDINROMAPPLICATIONLIST);
			if(ndx!=-1)
				UnapprovedInROMApplicationList =  curs.getString(ndx);
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_APPROVEDAPPLICATIONLIST);
			if(ndx!=-1)
				ApprovedApplicationList =  curs.getString(ndx);
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_PINIFREQUIRED);
			if(ndx!=-1)
				PINIfRequired =  curs.getString(ndx);
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_PINHISTORY);
			if(ndx!=-1)
				PinHistory =  curs.getString(ndx);
		}catch(Exception ex){}
		try
		{
			// The count comes back exactly as stored, because saveRowContentMap always writes this
			// int and never NULL.
			ndx = curs.getColumnIndex(FLD_FAILEDLOGINATTEMPTCOUNT);
			if(ndx!=-1)
				FailedLoginAttemptCount = curs.getInt(ndx); 
		}catch(Exception ex){}
		try
		{
			// The last of the Date columns, rebuilt with the same millisecond encoding used for
			// the other two.
			ndx = curs.getColumnIndex(FLD_LASTPINCHANGETIME);
			if(ndx!=-1)
			LastPinChangeTime = new Date(curs.getLong(ndx)); 
		}catch(Exception ex){}
		try
		{
			ndx = curs.getColumnIndex(FLD_SMSWIPEOUTCODE);
			if(ndx!=-1)
				SMSWipeoutCode =  curs.getString(ndx);
		}catch(Exception ex){}
		try
		{
			// The final column; after it the method reports success regardless of what happened
			// above.
			ndx = curs.getColumnIndex(FLD_RESETPASSWORD);
			if(ndx!=-1)
				ResetPassword =  curs.getString(ndx);
		}catch(Exception ex){}
		
		// Fixed result: the catches above mean no failure ever reaches this point as anything
		// other than true.
		return true;
	}

	/**
	 * Builds the values for an insert or update of this row. _id is left out, so an insert gets a
	 * key from AUTOINCREMENT and an update does not try to change the key. Every other column is
	 * in the map: reference fields get putNull when they are null, so an update clears that column
	 * instead of leaving the old value in place, which is what a key missing from ContentValues
	 * would do.
	 */
	@Override
	public ContentValues saveRowContentMap()
	{
		// A new map is built on each call, so changing the returned values does not affect this
		// object.
		ContentValues cv = new ContentValues();
		
		// Reference-typed fields all follow this put-or-putNull pattern; dropping the else branch
		// would make updates keep stale values in that column.
		if(AccountID!=null)
		{
			cv.put(FLD_ACCOUNTID, AccountID);
		}else
		{
			cv.putNull(FLD_ACCOUNTID);
		}
		if(DeviceID!=null)
		{
			cv.put(FLD_DEVICEID, DeviceID);
		}else
		{
			cv.putNull(FLD_DEVICEID);
		}
		if(ServerName!=null)
		{
			cv.put(FLD_SERVERNAME, ServerName);
		}else
		{
			cv.putNull(FLD_SERVERNAME);
		}
		if(UserID!=null)
		{
			cv.put(FLD_USERID, UserID);
		}else
		{
			cv.putNull(FLD_USERID);
		}
		if(Domain!=null)
		{
			cv.put(FLD_DOMAIN, Domain);
		}else
		{
			cv.putNull(FLD_DOMAIN);
		}
		// No null check is needed for primitives, so the value always goes into the map; an unset
		// field writes 0.
		cv.put(FLD_ACTIVESYNCSTATUS, ActiveSyncStatus);//Nullable = false
		cv.put(FLD_POLICYSTATUS, PolicyStatus);//Nullable = false
		if(PolicyKey!=null)
		{
			cv.put(FLD_POLICYKEY, PolicyKey);
		}else
		{
			cv.putNull(FLD_POLICYKEY);
		}
		// Dates are written as their getTime() millisecond count, which loadFromRow passes back to
		// new Date(long).
		if(LastPolicyGet!=null)
		{
			cv.put(FLD_LASTPOLICYGET, LastPolicyGet.getTime());
		}else
		{
			cv.putNull(FLD_LASTPOLICYGET);
		}
		if(FolderSyncKey!=null)
		{
			cv.put(FLD_FOLDERSYNCKEY, FolderSyncKey);
		}else
		{
			cv.putNull(FLD_FOLDERSYNCKEY);
		}
		if(LastPINPromptTime!=null)
		{
			cv.put(FLD_LASTPINPROMPTTIME, LastPINPromptTime.getTime());
		}else
		{
			cv.putNull(FLD_LASTPINPROMPTTIME);
		}
		if(ASVersions!=null)
		{
			cv.put(FLD_ASVERSIONS, ASVersions);
		}else
		{
			cv.putNull(FLD_ASVERSIONS);
		}
		if(ASCommands!=null)
		{
			cv.put(FLD_ASCOMMANDS, ASCommands);
		}else
		{
			cv.putNull(FLD_ASCOMMANDS);
		}
		// ContentValues.put with a boolean keeps a Boolean, which SQLite binding stores as 1 or 0
		// in this INTEGER column; loadFromRow then compares with 1.
		cv.put(FLD_DEVICEPASSWORDENABLED, DevicePasswordEnabled);//Nullable = false
		cv.put(FLD_ALPHANUMERICDEVICEPASSWORDREQUIRED, AlphaNumericDevicePasswordRequired);//Nullable = false
		cv.put(FLD_PASSWORDRECOVERYENABLED, PasswordRecoveryEnabled);//Nullable = false
		cv.put(FLD_DEVICEENCRYPTIONENABLED, DeviceEncryptionEnabled);//Nullable = false
		cv.put(FLD_ATTACHMENTSENABLED, AttachmentsEnabled);//Nullable = false
		cv.put(FLD_MINDEVICEPASSWORDLENGTH, MinDevicePasswordLength);//Nullable = false
		cv.put(FLD_MAXINACTIVITYTIMEDEVICELOCK, MaxInactivityTimeDeviceLock);//Nullable = false
		cv.put(FLD_MAXDEVICEPASSWORDFAILEDATTEMPTS, MaxDevicePasswordFailedAttempts);//Nullable = false
		cv.put(FLD_MAXATTACHMENTSIZE, MaxAttachmentSize);//Nullable = false
		cv.put(FLD_ALLOWSIMPLEDEVICEPASSWORD, AllowSimpleDevicePassword);//Nullable = false
		cv.put(FLD_DEVICEPASSWORDEXPIRATION, DevicePasswordExpiration);//Nullable = false
		cv.put(FLD_DEVICEPASSWORDHISTORY, DevicePasswordHistory);//Nullable = false
		cv.put(FLD_DEVICEPASSWORDEXPIRATIONDAYS, DevicePasswordExpirationDays);//Nullable = false
		cv.put(FLD_DEVICEPASSWORDHISTORYCOUNT, DevicePasswordHistoryCount);//Nullable = false
		// Written verbatim; a null field clears the column rather than leaving an earlier history
		// behind.
		if(PasswordHistory!=null)
		{
			cv.put(FLD_PASSWORDHISTORY, PasswordHistory);
		}else
		{
			cv.putNull(FLD_PASSWORDHISTORY);
		}
		cv.put(FLD_ALLOWSTORAGECARD, AllowStorageCard);//Nullable = false
		cv.put(FLD_ALLOWCAMERA, AllowCamera);//Nullable = false
		cv.put(FLD_REQUIRESTORAGECARDENCRYPTION, RequireStorageCardEncryption);//Nullable = false
		cv.put(FLD_REQUIREDEVICEENCRYPTION, RequireDeviceEncryption);//Nullable = false
		cv.put(FLD_ALLOWUNSIGNEDAPPLICATIONS, AllowUnsignedApplications);//Nullable = false
		cv.put(FLD_ALLOWUNSIGNEDINSTALLATIONPACKAGES, AllowUnsignedInstallationPackages);//Nullable = false
		cv.put(FLD_MINDEVICEPASSWORDCOMPLEXCHARACTERS, MinDevicePasswordComplexCharacters);//Nullable = false
		cv.put(FLD_ALLOWWIFI, AllowWiFi);//Nullable = false
		cv.put(FLD_ALLOWTEXTMESSAGING, AllowTextMessaging);//Nullable = false
		cv.put(FLD_ALLOWPOPIMAPEMAIL, AllowPOPIMAPEmail);//Nullable = false
		cv.put(FLD_ALLOWBLUETOOTH, AllowBluetooth);//Nullable = false
		cv.put(FLD_ALLOWIRDA, AllowIrDA);//Nullable = false
		cv.put(FLD_REQUIREMANUALSYNCWHENROAMING, RequireManualSyncWhenRoaming);//Nullable = false
		cv.put(FLD_ALLOWDESKTOPSYNC, AllowDesktopSync);//Nullable = false
		// Int limits such as this one are written even when they are 0, so a saved 0 overwrites
		// any earlier non-zero value.
		cv.put(FLD_MAXCALENDARAGEFILTER, MaxCalendarAgeFilter);//Nullable = false
		cv.put(FLD_ALLOWHTMLEMAIL, AllowHTMLEmail);//Nullable = false
		cv.put(FLD_MAXEMAILAGEFILTER, MaxEmailAgeFilter);//Nullable = false
		cv.put(FLD_MAXEMAILBODYTRUNCATIONSIZE, MaxEmailBodyTruncationSize);//Nullable = false
		cv.put(FLD_MAXEMAILHTMLBODYTRUNCATIONSIZE, MaxEmailHTMLBodyTruncationSize);//Nullable = false
		cv.put(FLD_REQUIRESIGNEDSMIMEMESSAGES, RequireSignedSMIMEMessages);//Nullable = false
		cv.put(FLD_REQUIREENCRYPTEDSMIMEMESSAGES, RequireEncryptedSMIMEMessages);//Nullable = false
		cv.put(FLD_REQUIRESIGNEDSMIMEALGORITHM, RequireSignedSMIMEAlgorithm);//Nullable = false
		cv.put(FLD_REQUIREENCRYPTIONSMIMEALGORITHM, RequireEncryptionSMIMEAlgorithm);//Nullable = false
		cv.put(FLD_ALLOWSMIMEENCRYPTIONALGORITHMNEGOTIATION, AllowSMIMEEncryptionAlgorithmNegotiation);//Nullable = false
		cv.put(FLD_ALLOWSMIMESOFTCERTS, AllowSMIMESoftCerts);//Nullable = false
		cv.put(FLD_ALLOWBROWSER, AllowBrowser);//Nullable = false
		cv.put(FLD_ALLOWCONSUMEREMAIL, AllowConsumerEmail);//Nullable = false
		cv.put(FLD_ALLOWREMOTEDESKTOP, AllowRemoteDesktop);//Nullable = false
		cv.put(FLD_ALLOWINTERNETSHARING, AllowInternetSharing);//Nullable = false
		if(UnapprovedInROMApplicationList!=null)
		{
			cv.put(FLD_UNAPPROVEDINROMAPPLICATIONLIST, UnapprovedInROMApplicationList);
		}else
		{
			cv.putNull(FLD_UNAPPROVEDINROMAPPLICATIONLIST);
		}
		if(ApprovedApplicationList!=null)
		{
			cv.put(FLD_APPROVEDAPPLICATIONLIST, ApprovedApplicationList);
		}else
		{
			cv.putNull(FLD_APPROVEDAPPLICATIONLIST);
		}
		// Stored as plain TEXT exactly as held in the field; this class applies no transformation
		// before writing.
		if(PINIfRequired!=null)
		{
			cv.put(FLD_PINIFREQUIRED, PINIfRequired);
		}else
		{
			cv.putNull(FLD_PINIFREQUIRED);
		}
		if(PinHistory!=null)
		{
			cv.put(FLD_PINHISTORY, PinHistory);
		}else
		{
			cv.putNull(FLD_PINHISTORY);
		}
		// Always written, so a value of 0 clears any earlier count in the stored row.
		cv.put(FLD_FAILEDLOGINATTEMPTCOUNT, FailedLoginAttemptCount);//Nullable = false
		// Same encoding as the other Date fields: milliseconds when set, SQL NULL when null.
		if(LastPinChangeTime!=null)
		{
			cv.put(FLD_LASTPINCHANGETIME, LastPinChangeTime.getTime());
		}else
		{
			cv.putNull(FLD_LASTPINCHANGETIME);
		}
		if(SMSWipeoutCode!=null)
		{
			cv.put(FLD_SMSWIPEOUTCODE, SMSWipeoutCode);
		}else
		{
			cv.putNull(FLD_SMSWIPEOUTCODE);
		}
		// Last column; the map now holds an entry for every column except _id.
		if(ResetPassword!=null)
		{
			cv.put(FLD_RESETPASSWORD, ResetPassword);
		}else
		{
			cv.putNull(FLD_RESETPASSWORD);
		}
		return cv;
	}

	/**
	 * Returns _id under its column name, as a string because the table holds strings only. The
	 * value is whatever _id holds now, so an instance that was never loaded or inserted reports
	 * "0". A new table is built on each call.
	 */
	@Override
	public Hashtable<String, String> getPrimaryKeyValues()
	{
		Hashtable<String, String> cv = new Hashtable<String, String>();
		// The literal "_id" is the same text as FLD__ID; both must change together if the key
		// column is renamed.
		cv.put("_id", ""+ _id);
		return cv;
	}


	/**
	 * Built fresh on each call. Every column, _id included, maps to its own name, so a column name
	 * looked up here comes back unchanged. It uses the same FLD_ constants as columnNames and
	 * getCreationScript, and a column added elsewhere but left out here would be missing from this
	 * map.
	 */
	@Override
	protected HashMap<String, String> getProjectionMap()
	{
		HashMap<String, String> sProjectionMap = new HashMap<String, String>();
		// Unlike saveRowContentMap, this map includes the key column, since reading a row needs
		// _id even though writing one never sets it.
		sProjectionMap.put(FLD__ID, FLD__ID);
		sProjectionMap.put(FLD_ACCOUNTID, FLD_ACCOUNTID);
		sProjectionMap.put(FLD_DEVICEID, FLD_DEVICEID);
		sProjectionMap.put(FLD_SERVERNAME, FLD_SERVERNAME);
		sProjectionMap.put(FLD_USERID, FLD_USERID);
		sProjectionMap.put(FLD_DOMAIN, FLD_DOMAIN);
		sProjectionMap.put(FLD_ACTIVESYNCSTATUS, FLD_ACTIVESYNCSTATUS);
		sProjectionMap.put(FLD_POLICYSTATUS, FLD_POLICYSTATUS);
		sProjectionMap.put(FLD_POLICYKEY, FLD_POLICYKEY);
		sProjectionMap.put(FLD_LASTPOLICYGET, FLD_LASTPOLICYGET);
		sProjectionMap.put(FLD_FOLDERSYNCKEY, FLD_FOLDERSYNCKEY);
		sProjectionMap.put(FLD_LASTPINPROMPTTIME, FLD_LASTPINPROMPTTIME);
		sProjectionMap.put(FLD_ASVERSIONS, FLD_ASVERSIONS);
		sProjectionMap.put(FLD_ASCOMMANDS, FLD_ASCOMMANDS);
		sProjectionMap.put(FLD_DEVICEPASSWORDENABLED, FLD_DEVICEPASSWORDENABLED);
		sProjectionMap.put(FLD_ALPHANUMERICDEVICEPASSWORDREQUIRED, FLD_ALPHANUMERICDEVICEPASSWORDREQUIRED);
		sProjectionMap.put(FLD_PASSWORDRECOVERYENABLED, FLD_PASSWORDRECOVERYENABLED);
		sProjectionMap.put(FLD_DEVICEENCRYPTIONENABLED, FLD_DEVICEENCRYPTIONENABLED);
		sProjectionMap.put(FLD_ATTACHMENTSENABLED, FLD_ATTACHMENTSENABLED);
		sProjectionMap.put(FLD_MINDEVICEPASSWORDLENGTH, FLD_MINDEVICEPASSWORDLENGTH);
		sProjectionMap.put(FLD_MAXINACTIVITYTIMEDEVICELOCK, FLD_MAXINACTIVITYTIMEDEVICELOCK);
		sProjectionMap.put(FLD_MAXDEVICEPASSWORDFAILEDATTEMPTS, FLD_MAXDEVICEPASSWORDFAILEDATTEMPTS);
		sProjectionMap.put(FLD_MAXATTACHMENTSIZE, FLD_MAXATTACHMENTSIZE);
		sProjectionMap.put(FLD_ALLOWSIMPLEDEVICEPASSWORD, FLD_ALLOWSIMPLEDEVICEPASSWORD);
		sProjectionMap.put(FLD_DEVICEPASSWORDEXPIRATION, FLD_DEVICEPASSWORDEXPIRATION);
		sProjectionMap.put(FLD_DEVICEPASSWORDHISTORY, FLD_DEVICEPASSWORDHISTORY);
		sProjectionMap.put(FLD_DEVICEPASSWORDEXPIRATIONDAYS, FLD_DEVICEPASSWORDEXPIRATIONDAYS);
		sProjectionMap.put(FLD_DEVICEPASSWORDHISTORYCOUNT, FLD_DEVICEPASSWORDHISTORYCOUNT);
		sProjectionMap.put(FLD_PASSWORDHISTORY, FLD_PASSWORDHISTORY);
		sProjectionMap.put(FLD_ALLOWSTORAGECARD, FLD_ALLOWSTORAGECARD);
		sProjectionMap.put(FLD_ALLOWCAMERA, FLD_ALLOWCAMERA);
		sProjectionMap.put(FLD_REQUIRESTORAGECARDENCRYPTION, FLD_REQUIRESTORAGECARDENCRYPTION);
		sProjectionMap.put(FLD_REQUIREDEVICEENCRYPTION, FLD_REQUIREDEVICEENCRYPTION);
		sProjectionMap.put(FLD_ALLOWUNSIGNEDAPPLICATIONS, FLD_ALLOWUNSIGNEDAPPLICATIONS);
		sProjectionMap.put(FLD_ALLOWUNSIGNEDINSTALLATIONPACKAGES, FLD_ALLOWUNSIGNEDINSTALLATIONPACKAGES);
		sProjectionMap.put(FLD_MINDEVICEPASSWORDCOMPLEXCHARACTERS, FLD_MINDEVICEPASSWORDCOMPLEXCHARACTERS);
		sProjectionMap.put(FLD_ALLOWWIFI, FLD_ALLOWWIFI);
		sProjectionMap.put(FLD_ALLOWTEXTMESSAGING, FLD_ALLOWTEXTMESSAGING);
		sProjectionMap.put(FLD_ALLOWPOPIMAPEMAIL, FLD_ALLOWPOPIMAPEMAIL);
		sProjectionMap.put(FLD_ALLOWBLUETOOTH, FLD_ALLOWBLUETOOTH);
		sProjectionMap.put(FLD_ALLOWIRDA, FLD_ALLOWIRDA);
		sProjectionMap.put(FLD_REQUIREMANUALSYNCWHENROAMING, FLD_REQUIREMANUALSYNCWHENROAMING);
		sProjectionMap.put(FLD_ALLOWDESKTOPSYNC, FLD_ALLOWDESKTOPSYNC);
		sProjectionMap.put(FLD_MAXCALENDARAGEFILTER, FLD_MAXCALENDARAGEFILTER);
		sProjectionMap.put(FLD_ALLOWHTMLEMAIL, FLD_ALLOWHTMLEMAIL);
		sProjectionMap.put(FLD_MAXEMAILAGEFILTER, FLD_MAXEMAILAGEFILTER);
		sProjectionMap.put(FLD_MAXEMAILBODYTRUNCATIONSIZE, FLD_MAXEMAILBODYTRUNCATIONSIZE);
		sProjectionMap.put(FLD_MAXEMAILHTMLBODYTRUNCATIONSIZE, FLD_MAXEMAILHTMLBODYTRUNCATIONSIZE);
		sProjectionMap.put(FLD_REQUIRESIGNEDSMIMEMESSAGES, FLD_REQUIRESIGNEDSMIMEMESSAGES);
		sProjectionMap.put(FLD_REQUIREENCRYPTEDSMIMEMESSAGES, FLD_REQUIREENCRYPTEDSMIMEMESSAGES);
		sProjectionMap.put(FLD_REQUIRESIGNEDSMIMEALGORITHM, FLD_REQUIRESIGNEDSMIMEALGORITHM);
		sProjectionMap.put(FLD_REQUIREENCRYPTIONSMIMEALGORITHM, FLD_REQUIREENCRYPTIONSMIMEALGORITHM);
		sProjectionMap.put(FLD_ALLOWSMIMEENCRYPTIONALGORITHMNEGOTIATION, FLD_ALLOWSMIMEENCRYPTIONALGORITHMNEGOTIATION);
		sProjectionMap.put(FLD_ALLOWSMIMESOFTCERTS, FLD_ALLOWSMIMESOFTCERTS);
		sProjectionMap.put(FLD_ALLOWBROWSER, FLD_ALLOWBROWSER);
		sProjectionMap.put(FLD_ALLOWCONSUMEREMAIL, FLD_ALLOWCONSUMEREMAIL);
		sProjectionMap.put(FLD_ALLOWREMOTEDESKTOP, FLD_ALLOWREMOTEDESKTOP);
		sProjectionMap.put(FLD_ALLOWINTERNETSHARING, FLD_ALLOWINTERNETSHARING);
		sProjectionMap.put(FLD_UNAPPROVEDINROMAPPLICATIONLIST, FLD_UNAPPROVEDINROMAPPLICATIONLIST);
		sProjectionMap.put(FLD_APPROVEDAPPLICATIONLIST, FLD_APPROVEDAPPLICATIONLIST);
		sProjectionMap.put(FLD_PINIFREQUIRED, FLD_PINIFREQUIRED);
		sProjectionMap.put(FLD_PINHISTORY, FLD_PINHISTORY);
		sProjectionMap.put(FLD_FAILEDLOGINATTEMPTCOUNT, FLD_FAILEDLOGINATTEMPTCOUNT);
		sProjectionMap.put(FLD_LASTPINCHANGETIME, FLD_LASTPINCHANGETIME);
		sProjectionMap.put(FLD_SMSWIPEOUTCODE, FLD_SMSWIPEOUTCODE);
		// Last entry; the map now has an entry for each column that the constructor lists.
		sProjectionMap.put(FLD_RESETPASSWORD, FLD_RESETPASSWORD);
		return sProjectionMap;
	}

	/**
	 * Returns the fixed code 40 to DBBase; nothing in this class reads the value itself.
	 */
	@Override
	protected Integer getItemCode()
	{
		return 40;
	}
}
