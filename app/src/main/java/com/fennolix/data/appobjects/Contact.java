/*
 * Contact records in local SQLite storage, built on the ND_ContactData column fields and DBBase
 * persistence. Saving a Contact runs beforeSave, which normalises names, builds lowercase search
 * and sort text into a type-3 blob keyed by ContactID, and encrypts personal fields when the
 * device encryption policy is on. afterSave and afterLoad decrypt the same fields again. save
 * rewrites the Category rows linked to the contact. Outbound changes are queued as separate
 * Contact rows with Direction OUT and a non-RECEIVED Status; cleanQueue deletes these rows and
 * their blobs.
 */
package com.fennolix.data.appobjects;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fennolix.data.dataobjects.ND_ContactData;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.BlobDBHelper;
import com.fennolix.libraries.data.DBBase;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CategoryManager;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Contact extends ND_ContactData implements Serializable {
	/**
	 * Direction codes. The constructor defaults to IN, and beforeSave writes the search blob only
	 * for IN records.
	 */
	public static final int CNT_DIRECTION_IN = 1;
    public static final int CNT_DIRECTION_OUT = 2;

    /**
     * Status codes. RECEIVED marks a stored contact. cleanQueue deletes rows with any other
     * status, and numContacts counts only RECEIVED rows.
     */
    public static final int CNT_STATUS_RECEIVED = 1;
    public static final int CNT_STATUS_QUEUED = 2;
    public static final int CNT_STATUS_SENT = 3;
    public static final int CNT_STATUS_RETRY = 4;
    public static final int CNT_STATUS_ERROR = 5;

    /**
     * Operation codes for queued outbound rows. queueMoveOperation sets MOVE.
     */
    public static final int CNT_OPERATION_CREATE = 1;
    public static final int CNT_OPERATION_UPDATE = 2;
    public static final int CNT_OPERATION_DELETE = 3;
    public static final int CNT_OPERATION_UPDATE_PHOTO = 4;
    public static final int CNT_OPERATION_MOVE = 5;

    /**
     * Holds the previous FolderID after queueMoveOperation moves this contact.
     */
    public String TempFolderId = null;

    /**
     * Queued rows point at the contact they change through OriginalContactID, so that id takes
     * precedence over the row's own ContactID.
     */
    public String getSyncContactID() {

        if (!StoopidHelpers.isNullOrEmpty(OriginalContactID))
            return OriginalContactID;

        return ContactID;
    }

    /**
     * Replaces each character that is not a letter or digit with its decimal char code and keeps
     * the rest. For example, "a-b" becomes "a45b" because '-' is 45. Letters include non-ASCII
     * Unicode letters.
     */
    public String getSyncContactIDNumeric() {

        String cid = getSyncContactID();

        StringBuilder sid = new StringBuilder();

        for(int i=0;i<cid.length();i++) {
            char ch = cid.charAt(i);

            if (!Character.isLetterOrDigit(ch))
                sid.append((int) ch);
            else
                sid.append(ch);
        }

        return sid.toString();
    }

    /**
     * New objects default to an incoming, received contact with no retries.
     */
    public Contact() {

        Direction = Contact.CNT_DIRECTION_IN;
        Status = Contact.CNT_STATUS_RECEIVED;
        RetryCount = 0;

    }

    @Override
    public DBBase newInstance() {
        return new Contact();
    }

    /**
     * Copies only the table name and column list references from another Contact, not its data.
     */
    public void copyInternalFields(Contact ct) {
        tableName = ct.tableName;
        columnNames = ct.columnNames;
    }

    /**
     * Steps run in order. Note is stripped of XML, PrimaryCategory is derived from CatIDs,
     * FullName is capitalised, and FilterKey takes the first filter character of FullName or a
     * single space when FullName is empty. SortOrder is a hash of the capitalised FullName.
     */
    public boolean beforeSave() {
    	if (Note != null)
    		Note = MailMessage.StripXML(Note);

        PrimaryCategory = CategoryManager.getPrimaryCategory(CatIDs);

        FullName = StoopidHelpers.Capitalize(FullName);

    	if (FullName != null && FullName.length() > 0)
    		FilterKey = StoopidHelpers.getFirstFilterChar(FullName);
    	else
    		FilterKey = " ";

        String srch = "";
        String srt = "";

        SortOrder = StoopidHelpers.hashit(FullName);

        // The search and sort text is built from the plain values before encryption overwrites
        // them. In this branch the search text is limited to the full, first and last names and
        // the three emails. Organization is not used as a fallback sort key.
        if (PolicyManager.polDeviceEncryptionRequired()) {
            if (FullName != null)
                srch += FullName + " ";
            if (FirstName != null)
                srch += FirstName + " ";
            if (LastName != null)
                srch += LastName + " ";
            if (Email1 != null)
                srch += Email1 + " ";
            if (Email2 != null)
                srch += Email2 + " ";
            if (Email3 != null)
                srch += Email3 + " ";

            if (FullName != null)
                srt = FullName;

            // This list of encrypted fields must match the list decrypted in afterLoad, or values
            // would come back still encrypted or be decrypted twice. FullName is not encrypted,
            // which is why SortOrder and FilterKey can come from it.
            FirstName = SecurityConfig.encrypt(FirstName);
            LastName = SecurityConfig.encrypt(LastName);
            MI = SecurityConfig.encrypt(MI);
            AssistantName = SecurityConfig.encrypt(AssistantName);
            AssistPhone = SecurityConfig.encrypt(AssistPhone);
            Email1 = SecurityConfig.encrypt(Email1);
            Email2 = SecurityConfig.encrypt(Email2);
            Email3 = SecurityConfig.encrypt(Email3);
            Organization = SecurityConfig.encrypt(Organization);
            Title = SecurityConfig.encrypt(Title);
            HAddress = SecurityConfig.encrypt(HAddress);
            HFax = SecurityConfig.encrypt(HFax);
            HPhone = SecurityConfig.encrypt(HPhone);
            IM1 = SecurityConfig.encrypt(IM1);
            IM2 = SecurityConfig.encrypt(IM2);
            IM3 = SecurityConfig.encrypt(IM3);
            MPhone = SecurityConfig.encrypt(MPhone);
            Note = SecurityConfig.encrypt(Note);
            OAddress = SecurityConfig.encrypt(OAddress);
            OFax = SecurityConfig.encrypt(OFax);
            PrimaryPhone = SecurityConfig.encrypt(PrimaryPhone);
            SpouseName = SecurityConfig.encrypt(SpouseName);
            WAddress = SecurityConfig.encrypt(WAddress);
            WFax = SecurityConfig.encrypt(WFax);
            WPhone = SecurityConfig.encrypt(WPhone);
            WPhone2 = SecurityConfig.encrypt(WPhone2);
            HPhone2 = SecurityConfig.encrypt(HPhone2);
            RadioPhone = SecurityConfig.encrypt(RadioPhone);
            Pager = SecurityConfig.encrypt(Pager);
            WebPage = SecurityConfig.encrypt(WebPage);
            CompanyMainPhone = SecurityConfig.encrypt(CompanyMainPhone);
            ManagerName = SecurityConfig.encrypt(ManagerName);
            CarPhone = SecurityConfig.encrypt(CarPhone);
            MMS = SecurityConfig.encrypt(MMS);
            Department = SecurityConfig.encrypt(Department);
            OfficeLocation = SecurityConfig.encrypt(OfficeLocation);
            CustomerID = SecurityConfig.encrypt(CustomerID);
            AccountName = SecurityConfig.encrypt(AccountName);
            GovtID = SecurityConfig.encrypt(GovtID);
            NickName = SecurityConfig.encrypt(NickName);
            FileAs = SecurityConfig.encrypt(FileAs);
            Suffix = SecurityConfig.encrypt(Suffix);
        } else {
            if (FullName != null)
                srch += FullName + " ";
            if (FirstName != null)
                srch += FirstName + " ";
            if (LastName != null)
                srch += LastName + " ";
            if (Organization != null)
                srch += Organization + " ";
            if (Title != null)
                srch += Title + " ";
            if (MI != null)
                srch += MI + " ";
            if (Email1 != null)
                srch += Email1 + " ";
            if (Email2 != null)
                srch += Email2 + " ";
            if (Email3 != null)
                srch += Email3 + " ";
            if (WPhone != null)
                srch += WPhone + " ";
            if (WPhone2 != null)
                srch += WPhone2 + " ";
            if (MPhone != null)
                srch += MPhone + " ";
            if (HPhone != null)
                srch += HPhone + " ";
            if (HPhone2 != null)
                srch += HPhone2 + " ";
            if (Pager != null)
                srch += Pager + " ";
            if (CarPhone != null)
                srch += CarPhone + " ";
            if (RadioPhone != null)
                srch += RadioPhone + " ";
            if (Note != null)
                srch += Note + " ";
            if (FullName != null)
                srt = FullName;

            if (StoopidHelpers.isNullOrEmpty(srt) && Organization != null)
                srt = Organization;
        }

        // Only incoming records get a search blob. Queued OUT rows never write one. Both strings
        // are lowercased before they are stored.
        if (Direction == CNT_DIRECTION_IN)
            BlobDBHelper.writeBlob(ContactID, 3, "", srch != null ? srch.toLowerCase() : null, srt != null ? srt.toLowerCase() : null);

        return true;
    }

    /**
     * Decrypts the in-memory fields after a save, so the object holds plain values again once
     * beforeSave has encrypted them.
     */
    public boolean afterSave() {
        return  afterLoad();
    }

    public boolean afterLoad() {
        // The base class runs first, and its result is returned whatever the decryption does.
        boolean bload = super.afterLoad();

        if (PolicyManager.polDeviceEncryptionRequired()) {
            FirstName = SecurityConfig.decrypt(FirstName);
            LastName = SecurityConfig.decrypt(LastName);
            MI = SecurityConfig.decrypt(MI);
            AssistantName = SecurityConfig.decrypt(AssistantName);
            AssistPhone = SecurityConfig.decrypt(AssistPhone);
            Email1 = SecurityConfig.decrypt(Email1);
            Email2 = SecurityConfig.decrypt(Email2);
            Email3 = SecurityConfig.decrypt(Email3);
            Organization = SecurityConfig.decrypt(Organization);
            Title = SecurityConfig.decrypt(Title);
            HAddress = SecurityConfig.decrypt(HAddress);
            HFax = SecurityConfig.decrypt(HFax);
            HPhone = SecurityConfig.decrypt(HPhone);
            IM1 = SecurityConfig.decrypt(IM1);
            IM2 = SecurityConfig.decrypt(IM2);
            IM3 = SecurityConfig.decrypt(IM3);
            MPhone = SecurityConfig.decrypt(MPhone);
            Note = SecurityConfig.decrypt(Note);
            OAddress = SecurityConfig.decrypt(OAddress);
            OFax = SecurityConfig.decrypt(OFax);
            PrimaryPhone = SecurityConfig.decrypt(PrimaryPhone);
            SpouseName = SecurityConfig.decrypt(SpouseName);
            WAddress = SecurityConfig.decrypt(WAddress);
            WFax = SecurityConfig.decrypt(WFax);
            WPhone = SecurityConfig.decrypt(WPhone);
            WPhone2 = SecurityConfig.decrypt(WPhone2);
            HPhone2 = SecurityConfig.decrypt(HPhone2);
            RadioPhone = SecurityConfig.decrypt(RadioPhone);
            Pager = SecurityConfig.decrypt(Pager);
            WebPage = SecurityConfig.decrypt(WebPage);
            CompanyMainPhone = SecurityConfig.decrypt(CompanyMainPhone);
            ManagerName = SecurityConfig.decrypt(ManagerName);
            CarPhone = SecurityConfig.decrypt(CarPhone);
            MMS = SecurityConfig.decrypt(MMS);
            Department = SecurityConfig.decrypt(Department);
            OfficeLocation = SecurityConfig.decrypt(OfficeLocation);
            CustomerID = SecurityConfig.decrypt(CustomerID);
            AccountName = SecurityConfig.decrypt(AccountName);
            GovtID = SecurityConfig.decrypt(GovtID);
            NickName = SecurityConfig.decrypt(NickName);
            FileAs = SecurityConfig.decrypt(FileAs);
            Suffix = SecurityConfig.decrypt(Suffix);
        }

        return bload;
    }

    /**
     * Looks up a row by its local _id. It returns a Contact only when exactly one row matches, and
     * returns null on zero or several rows and on any exception.
     */
    public static Contact getContactForID(SQLiteDatabase db, long iContact) {
        try {
            Contact cnt = new Contact();
            String error = "";
            ArrayList<DBBase> al = cnt.loadWhere(db, false, cnt.getColumnNames(), "_id=?", new String[] {iContact + ""}, null, null, null, null, error);
            if (al != null && al.size() == 1)
                return (Contact) al.get(0);
            else
                return null;
        } catch (Exception ex) {
            return null;
        } finally {
        }
    }

    /**
     * Deletes every queued or failed outbound row. The blob deletion has to come first because it
     * reads the ContactIDs of the rows that the delete query then removes.
     */
    public static void cleanQueue(SQLiteDatabase db) {
        try {
            Contact obj = new Contact();
            String err = "";
            String qry = "delete from " + obj.getTableName() + " where Status not in (" + Contact.CNT_STATUS_RECEIVED + ")";

            // deleteBlobsForCondition reads from the app database returned by BaseServiceProvider,
            // not from the db passed in here.
            deleteBlobsForCondition("Status not in (" + Contact.CNT_STATUS_RECEIVED + ")", null);

            obj.doQuery(db, qry, err);

        } catch (Exception ex) {
            Log.e("WND-DBG", "Exception cleaning contacts queue:" + ex.getMessage());
        } finally {

        }
    }

    /**
     * Only the work, mobile and home phone fields count. Empty strings count as absent.
     */
    public boolean hasPhoneNo() {
        return (WPhone != null && WPhone.length() > 0) || (MPhone != null && MPhone.length() > 0) || (HPhone != null && HPhone.length() > 0);
    }

    public boolean hasEmailAddress() {
        return (Email1 != null && Email1.length() > 0) || (Email2 != null && Email2.length() > 0) || (Email3 != null && Email3.length() > 0);
    }

    /**
     * Matches a contact whose home, mobile or work phone ends with phoneNo, and returns the first
     * match. A null phoneNo returns null without a query.
     */
    public static Contact getContactForPhone(SQLiteDatabase db, String phoneNo) {

    	if (phoneNo == null)
    		return null;

    	try {
    		Contact cnt = new Contact();
    		String error = "";
            String sp = "%" + phoneNo;
            // The stored phone columns are encrypted under this policy, so a SQL suffix match on
            // them would not work. Every row is loaded instead, and the loaded values are checked
            // with endsWith.
            if (PolicyManager.polDeviceEncryptionRequired()) {
                ArrayList<DBBase> all = cnt.loadWhere(db, false, cnt.getColumnNames(), null, null, null, null, null, null, error);
                for (int i = 0; all != null && i < all.size(); i++) {
                    Contact c = (Contact) all.get(i);
                    if ((c.HPhone != null && c.HPhone.endsWith(phoneNo)) || (c.MPhone != null && c.MPhone.endsWith(phoneNo)) || (c.WPhone != null && c.WPhone.endsWith(phoneNo)))
                        return c;
                }
                return null;
            }
    		// The leading % makes LIKE a suffix match. Any % or _ inside phoneNo also acts as a
    		// wildcard.
    		ArrayList<DBBase> al = cnt.loadWhere(db, false, cnt.getColumnNames(), "HPhone LIKE ? OR MPhone LIKE ? OR WPhone LIKE ?", new String[] {sp, sp, sp}, null, null, null, null, error);
    		if (al != null && al.size() > 0)
    			return (Contact)al.get(0);
    		else
    			return null;
    	} catch (Exception ex) {
    		return null;
    	} finally {
    	}

    }

    /**
     * Joins first and last name with a single space. Unlike the other name builders, it has no
     * middle initial and no Organization fallback, so it can return "".
     */
    public String getFNameLName() {
        String sName = "";

        if (FirstName != null)
            sName+= FirstName;
        if (LastName != null && LastName.length() > 0) {
            if (sName.length() > 0)
                sName += " ";
            sName += LastName;
        }

        return sName;
    }

    /**
     * Picks the name format from AccountParameters.ContactPhoneCopyFormat. With First "Ann", MI
     * "B" and Last "Lee", format 1 gives "Lee, Ann B", format 2 gives FullName if set, and any
     * other value gives "Ann B Lee".
     */
    public String getPhoneBookName() {

        switch(AccountParameters.ContactPhoneCopyFormat) {
            case 1:
                return getLNameFNameMI();
            case 2:
                return getFileAs();
            default:
                return getFNameMILName();
        }

    }

    /**
     * Uses FullName, and falls back to first, middle and last name when FullName is null or empty.
     */
    private String getFileAs() {

        if (StoopidHelpers.isNullOrEmpty(FullName))
            return getFNameMILName();

        return FullName;

    }

    private String getLNameFNameMI() {
        String sName = "";

        // The comma is added right after the last name, so a contact with only a last name yields
        // "Lee,".
        if (LastName != null && LastName.length() > 0) {
            sName+= LastName;
            sName+=",";
        }

        if (FirstName != null && FirstName.length() > 0) {
            if (sName.length() > 0)
                sName += " ";

            sName+= FirstName;
        }

        if (MI != null && MI.length() > 0) {
            if (sName.length() > 0)
                sName += " ";
            sName += MI;
        }

        // When no name parts are present the organisation name is used. The result can still be ""
        // if Organization is null.
        if ((sName == null || sName.length() == 0) && Organization != null)
            sName = Organization;

        return sName;
    }

    /**
     * Same fallback rule as getLNameFNameMI, with the parts in first, middle, last order.
     */
    public String getFNameMILName() {
    	String sName = "";

        if (FirstName != null)
            sName+= FirstName;

        if (MI != null && MI.length() > 0) {
            if (sName.length() > 0)
            	sName += " ";
            sName += MI;
        }

        if (LastName != null && LastName.length() > 0) {
            if (sName.length() > 0)
            	sName += " ";
            sName += LastName;
        }

        if ((sName == null || sName.length() == 0) && Organization != null)
        	sName = Organization;

    	return sName;
    }

    /**
     * Looks up by the ContactID column. Unlike the _id overload, it returns the first of any
     * matches instead of demanding exactly one.
     */
    public static Contact getContactForID(SQLiteDatabase db, String sstring) {

    	try {
    		Contact cnt = new Contact();
    		String error = "";
    		ArrayList<DBBase> al = cnt.loadWhere(db, false, cnt.getColumnNames(), "ContactID = ?", new String[] {sstring}, null, null, null, null, error);
    		if (al != null && al.size() > 0)
    			return (Contact)al.get(0);
    		else
    			return null;
    	} catch (Exception ex) {
    		return null;
    	} finally {
    	}
  	}

    /**
     * Looks up by PhoneBookID, the link set by updatePhoneBookID. It returns the first match, or
     * null on no match or an exception.
     */
    public static Contact getContactForPhoneID(SQLiteDatabase db, int phid) {

    	try {
    		Contact cnt = new Contact();
    		String error = "";
    		ArrayList<DBBase> al = cnt.loadWhere(db, false, cnt.getColumnNames(), "PhoneBookID = ?", new String[] {phid + ""}, null, null, null, null, error);
    		if (al != null && al.size() > 0)
    			return (Contact)al.get(0);
    		else
    			return null;
    	} catch (Exception ex) {
    		return null;
    	} finally {
    	}
  	}

    public static Contact getContactForEmail(SQLiteDatabase db, String email1) {
    	if (email1 == null)
    		return null;

    	try {
            // Under the encryption policy the email columns are stored encrypted, so the argument
            // is encrypted first to be compared against them.
            if (PolicyManager.polDeviceEncryptionRequired())
                email1 = SecurityConfig.encrypt(email1);

    		Contact cnt = new Contact();
    		String error = "";
    		// LIKE without wildcards works as a case-insensitive match, but a % or _ in the
    		// address acts as a wildcard.
    		ArrayList<DBBase> al = cnt.loadWhere(db, false, cnt.getColumnNames(), "Email1 LIKE ? COLLATE NOCASE OR Email2 LIKE ? COLLATE NOCASE OR Email3 LIKE ? COLLATE NOCASE", new String[] {email1, email1, email1}, null, null, null, null, error);
    		if (al != null && al.size() > 0)
    			return (Contact)al.get(0);
    		else
    			return null;
    	} catch (Exception ex) {
    		return null;
    	} finally {
    	}
	}

    /**
     * Exact case-insensitive match on any of the three email columns. It returns null, not an
     * empty list, when nothing matches or an exception is thrown.
     */
    public static ArrayList<Contact> getContactsForEmail(SQLiteDatabase db, String email1) {
        try {
            if (PolicyManager.polDeviceEncryptionRequired())
                email1 = SecurityConfig.encrypt(email1);

            Contact cnt = new Contact();
            String error = "";
            ArrayList<DBBase> al = cnt.loadWhere(db, false, cnt.getColumnNames(), "Email1=? COLLATE NOCASE OR Email2=? COLLATE NOCASE OR Email3=? COLLATE NOCASE", new String[] {email1, email1, email1}, null, null, null, null, error);
            if (al != null && al.size() > 0) {

                ArrayList<Contact> list = new ArrayList<Contact>();

                for(DBBase dbb : al){
                    // Only rows whose runtime class is exactly Contact are kept. Subclass
                    // instances are skipped.
                    if (dbb.getClass().equals(Contact.class))
                        list.add((Contact)dbb);
                }

                return  list;
            }
            else
                return null;
        } catch (Exception ex) {
            return null;
        } finally {
        }
    }

    /**
     * Links this row, chosen by _id, to a phone book entry. The numeric id is concatenated
     * straight into the SQL.
     */
    public void updatePhoneBookID(int personID, SQLiteDatabase db) {
    	String err = "";
    	doQuery(db, "UPDATE " + getTableName() + " set PhoneBookID=" + personID + " where _id=" + _id, err);
    }

    public void updatePhoneBookID(String ContactID, int personID, SQLiteDatabase db) {
        String err = "";
        // single quotes are doubled so the id cannot break out of the SQL literal
        String escapedID = ContactID != null ? ContactID.replace("'", "''") : null;
        doQuery(db, "UPDATE " + getTableName() + " set PhoneBookID=" + personID + " where ContactID='" + escapedID + "'", err);
    }

    /**
     * True only when exactly one row has this PhoneBookID. Zero or several rows, or an exception,
     * give false.
     */
    public boolean phoneContactExists(Context ctx, Long phoneid) {
        boolean bExists = false;
    	SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, false);

    	try {
    		String err = "";
    		bExists = doScalarQuery(db, "count(*)", "PhoneBookID=?", new String[] {phoneid + ""}, err) == 1;
    	} catch (Exception ex) {
    		bExists = false;
    	} finally {
    	}

    	return bExists;
    }

    /**
     * Counts only RECEIVED rows, so queued outbound rows are not included. It returns 0 on an
     * exception.
     */
    public int numContacts(Context ctx) {
        int inum = 0;
        SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, false);

        try {
            String err = "";
            inum = doScalarQuery(db, "count(*)", "Status=" + CNT_STATUS_RECEIVED, null, err);
        } catch (Exception ex) {
            inum = 0;
        } finally {
        }

        return inum;
    }

    /**
     * Clears CatIDs in memory and deletes the Category rows for the given ObjectID. The contact
     * row itself is not saved here.
     */
    public void clearCategories(String ObjectID, SQLiteDatabase sdb) {
        CatIDs = null;

        Category cat = new Category();
        String error = "";

        cat.deleteWhere(sdb, "ObjectID=?", new String[] {ObjectID}, error);
    }

    /**
     * CatIDs stores each id wrapped in its own commas. Adding ids 3 and 5 gives ",3,,5,", and save
     * skips the empty pieces that split produces. Nothing is added when CategoryManager returns
     * null.
     */
    public void addCategory(String sstring) {
        Integer ci = CategoryManager.addCategory(sstring);

        if (ci != null) {
            if (CatIDs == null)
                CatIDs = "";

            CatIDs += "," + ci.toString() + ",";
        }
    }

    @Override
    public boolean save(SQLiteDatabase db, String error) {
        // Category rows are synced only after the contact row saves. Existing links for this
        // ContactID are deleted, and one Category row with ObjectType "2" is inserted per id in
        // CatIDs.
        boolean bSaved = super.save(db, error);

        if (bSaved) {
        	Category cat = new Category();
            try {
            	cat.deleteWhere(db, "ObjectID=?", new String[] {this.ContactID}, error);

                // With no categories, the old links are still removed, so clearing CatIDs and
                // saving unlinks every category.
                if (StoopidHelpers.isNullOrEmpty(CatIDs))
                    return bSaved;

            	String[] strs = CatIDs.split(",");

            	for(int i=0;strs != null && i < strs.length; i++) {
                    // An entry that fails to parse or save is skipped silently. The remaining ids
                    // are still processed, and the method result depends only on the contact save.
                    try {
                        if (!StoopidHelpers.isNullOrEmpty(strs[i])) {
                            Category cat1 = new Category();
                            try {
                                cat1.CatID = Integer.parseInt(strs[i]);
                                cat1.ObjectID = this.ContactID;
                                cat1.ObjectType = "2";
                                cat1.save(db, error);
                            } catch (Exception ex2) {

                            }
                        }
                    } catch (Exception ex1) {

                    }
            	}
            } catch (Exception ex) {
            	ex.printStackTrace();
            } finally {


            }
        }

        return bSaved;
    }

    /**
     * Nulls a fixed set of personal, date, photo and category fields in memory. Fields outside
     * that set are kept.
     */
    public void CleanupFields() {
    	AssistantName = null;
        AssistPhone = null;
        Birthday = null;
        CatIDs = null;
        Email1 = null;
        Email2 = null;
        Email3 = null;
        FirstName = null;
        FullName = null;
        HAddress = null;
        HFax = null;
        HPhone = null;
        IM1 = null;
        IM2 = null;
        IM3 = null;
        LastName = null;
        MI = null;
        MPhone = null;
        Note = null;
        OAddress = null;
        OFax = null;
        Organization = null;
        Photo = null;
        PrimaryPhone = null;
        SpouseName = null;
        Title = null;
        WAddress = null;
        WeddingAnniversary = null;
        WFax = null;
        WPhone = null;
    }

    /**
     * Parallel lists filled once by the static initializer. mSortFldNames has an extra "none"
     * entry at index 0, so the display name at index n matches the ORDER BY clause at mSortFlds
     * index n-1.
     */
    protected static ArrayList<String> mSortFldNames = null;
    protected static ArrayList<String> mSortFlds = null;
    
    static {
    	//generate sort field map 
    	getSortFieldMap();
    }

    /**
     * The early return checks only mSortFldNames. The first call needs MainApp.Instance to be set,
     * because it loads string resources, and that call happens at class load.
     */
    public static ArrayList<String> getSortFieldMap() {
        if (mSortFldNames != null)
            return mSortFldNames;

        mSortFldNames = new ArrayList<String>();
        mSortFlds = new ArrayList<String>();

        mSortFlds.add("PrimaryCategory COLLATE NOCASE ASC");
        mSortFlds.add("PrimaryCategory COLLATE NOCASE DESC");

        mSortFlds.add("Organization COLLATE NOCASE ASC"); mSortFlds.add("Organization COLLATE NOCASE DESC");
        mSortFlds.add("FullName COLLATE NOCASE ASC"); mSortFlds.add("FullName COLLATE NOCASE DESC");
        mSortFlds.add("FirstName COLLATE NOCASE ASC"); mSortFlds.add("FirstName COLLATE NOCASE DESC");
        mSortFlds.add("LastName COLLATE NOCASE ASC"); mSortFlds.add("LastName COLLATE NOCASE DESC");

        mSortFldNames.add(MainApp.Instance.getString(R.string.none));
        mSortFldNames.add(MainApp.Instance.getString(R.string.category_ascending_));
        mSortFldNames.add(MainApp.Instance.getString(R.string.category_descending_));

        mSortFldNames.add(MainApp.Instance.getString(R.string.company_ascending_));
        mSortFldNames.add(MainApp.Instance.getString(R.string.company_descending_));
        mSortFldNames.add(MainApp.Instance.getString(R.string.display_name_ascending_));
        mSortFldNames.add(MainApp.Instance.getString(R.string.display_name_descending_));
        mSortFldNames.add(MainApp.Instance.getString(R.string.first_name_ascending_));
        mSortFldNames.add(MainApp.Instance.getString(R.string.first_name_descending_));
        mSortFldNames.add(MainApp.Instance.getString(R.string.last_name_ascending_));
        mSortFldNames.add(MainApp.Instance.getString(R.string.last_name_descending_));

        return mSortFldNames;
    }

    /**
     * Decodes a packed sort mode two decimal digits at a time, lowest pair first, with each pair
     * 1-10 selecting a clause. For 305, pair 05 gives "FullName COLLATE NOCASE ASC" and then 03
     * gives "Organization COLLATE NOCASE ASC", joined with a comma. A 00 pair is skipped, and a
     * mode of 0 or less returns null.
     */
    public static String getSortString(int taskSortMode) {
        String sSort = "";

        while(taskSortMode > 0) {
            int currorder = taskSortMode % 100;

            taskSortMode = taskSortMode / 100;

            if (currorder >= 1) {
                if (sSort.length() != 0)
                    sSort += ",";

                String sfld = mSortFlds.get(currorder - 1);

                sSort += sfld;
            }
        }

        if (sSort.length() == 0)
            sSort = null;

        return sSort;
    }

    /**
     * The where string "1=1" is treated as deleting every contact, so all type-3 blobs are dropped
     * at once. Otherwise the matching ContactIDs are read first. Both happen before the rows are
     * deleted, because the lookup needs them.
     */
    public boolean deleteWhere(SQLiteDatabase db, String where, String error) {
            if (where.equals("1=1"))
                BlobDBHelper.deleteBlobsForType(3);
            else
                deleteBlobsForCondition(where, null);

            return super.deleteWhere(db, where, error);
    }

    /**
     * Loads only _id and ContactID for rows matching the condition, then deletes the blobs keyed
     * by those ContactIDs. No match means no blob call.
     */
    public static void deleteBlobsForCondition(String cond, String[] condargs) {

        final SQLiteDatabase db = BaseServiceProvider.getAppDatabase();

            Contact cnt = new Contact();

            ArrayList<DBBase> dbs = cnt.loadWhere(db,false,new String[]{"_id","ContactID"},cond,condargs ,null ,null ,null ,null ,null);
            if (dbs == null || dbs.size() == 0)
                return;

            ArrayList<String> strIDs = new ArrayList<String>();

            for (int i = 0; i < dbs.size();i++)
            {
                Contact mm = (Contact)dbs.get(i);
                strIDs.add(mm.ContactID);
            }

            BlobDBHelper.deleteBlobs(strIDs);

    }


    /**
     * Returns the first non-empty address in the order Email1, Email2, Email3, or null.
     */
    public String getEmailAddress() {
        if (Email1 != null && Email1.length() > 0)
            return Email1;
        else if (Email2 != null && Email2.length() > 0)
            return Email2;
        else if (Email3 != null && Email3.length() > 0)
            return Email3;
        else
            return null;
    }

    public Date getBirthday() {
        return getNormalized(Birthday);
    }

    public Date getAnniversary() {
        return getNormalized(WeddingAnniversary);
    }

    /**
     * Snaps a date to a whole day. A time at noon or later moves to the value
     * getNextDayMorningTime gives, and an earlier time moves to getMorningTime of the same day.
     * For example, 13:00 rolls to the next day. Null or empty dates are returned unchanged.
     */
    public Date getNormalized(Date dt) {
        if (!StoopidHelpers.isNullOrEmpty(dt)) {
            if (dt.getHours() >= 12)
                dt = new Date(StoopidHelpers.getNextDayMorningTime(dt.getTime()));
            else
                dt = new Date(StoopidHelpers.getMorningTime(dt.getTime()));
        }

        return dt;
    }

    public List<String> getCategoriesList() {
        return null;
    }

    /**
     * Sort key fallback order: FileAs, FullName, LastName, FirstName, then Organization. It can
     * still be null or empty.
     */
    protected String getComparisonKey() {
        String sortString = this.FileAs;
        if (StoopidHelpers.isNullOrEmpty(sortString))
            sortString = this.FullName;
        if (StoopidHelpers.isNullOrEmpty(sortString))
            sortString = this.LastName;
        if (StoopidHelpers.isNullOrEmpty(sortString))
            sortString = this.FirstName;
        if (StoopidHelpers.isNullOrEmpty(sortString))
            sortString = this.Organization;
        return sortString;
    }

    /**
     * Insertion sort into a new list using case-sensitive String.compareTo. Contacts without a key
     * are pushed to the front, so they end up in reverse input order. Keyed contacts go before the
     * first keyed entry that compares greater, skipping keyless ones, so equal keys keep their
     * input order.
     */
    public static ArrayList<Contact> sortContactList(ArrayList<Contact> mContacts) {

        ArrayList<Contact> sorted = new ArrayList<Contact>();

        for (Contact contact : mContacts) {
            String sortString = contact.getComparisonKey();

            if (StoopidHelpers.isNullOrEmpty(sortString)) {
                sorted.add(0, contact);
            } else {
                int insertAt = 0;
                for (; insertAt < sorted.size(); insertAt++) {
                    Contact org = sorted.get(insertAt);

                    String dest = org.getComparisonKey();

                    if (StoopidHelpers.isNullOrEmpty(dest))
                        continue;

                    if (dest.compareTo(sortString) > 0)
                        break;
                }

                sorted.add(insertAt, contact);
            }
        }

        return sorted;
    }

    /**
     * Resolves the contact by ContactID. A missing contact gives null, which the overload ignores.
     */
    public static void queueMoveOperation(SQLiteDatabase db, String contactId, String FolderID) {
        Contact contact = getContactForID(db, contactId);
        queueMoveOperation(db, contact, FolderID);
    }

    public static void queueMoveOperation(SQLiteDatabase db, Contact org, String FolderID) {
        // No move is queued for a missing contact, a null target folder, or a contact already in
        // that folder. A null FolderID on the contact itself would throw here.
        if (org == null)
            return;

        if (FolderID == null || org.FolderID.equals(FolderID))
            return;

        String error = "";

        // create a new Status = CNT_STATUS_QUEUED and Operation = CNT_OPERATION_MOVE Contact and save it to the database

        Contact contact = new Contact();

        // The queued row refers back to the original through OriginalContactID and its change key,
        // which getSyncContactID then returns.
        contact._id = -1;
        contact.OriginalContactID = org.ContactID;
        contact.OriginalContactChangeKey = org.ContactChangeKey;
        contact.Direction = CNT_DIRECTION_OUT;
        contact.Status = CNT_STATUS_QUEUED;
        contact.Operation = CNT_OPERATION_MOVE;
        contact.FolderID = FolderID;
        // The current time in milliseconds, as a string, gives the queued row its own ContactID.
        contact.ContactID = Calendar.getInstance().getTime().getTime() + "";
        contact.save(db, error);

        // update the actual record to the new location
        org.TempFolderId = org.FolderID;
        org.FolderID = FolderID;
        org.save(db, error);
    }

}
