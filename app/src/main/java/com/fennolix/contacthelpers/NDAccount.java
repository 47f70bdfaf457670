/*
 * Writes contacts into the Android contacts provider under one account, as lists of
 * ContentProviderOperation applied in a single applyBatch call. The main insertContact(Context,
 * Contact) first finds or creates the account's group and purges raw contacts the provider flags
 * as deleted. It then either reuses the existing raw contact ID or queues a new RawContacts insert
 * at index 0, and queues one Data row for each field that is non-empty and allowed by
 * PolicyManager. The private insert helpers share one rule: a null rawContactID means
 * "back-reference the result of operation 0". After a new insert, the generated raw contact ID is
 * written back to the Contact and to the app database.
 */
package com.fennolix.contacthelpers;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.sym.contact.SYMContactsViewActivity;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;

public class NDAccount {
	
	/**
	 * The insert and group-creation methods read this account's type and name, so it must be
	 * non-null before they are called.
	 */
	public Account mAccount = null;
	
	public NDAccount(Account acc)
	{
		mAccount = acc;
	}
	
	public String getName()
	{
		// Returns null rather than throwing when no account was given.
		if (mAccount == null) return null;
		return mAccount.name;
	}

	/**
	 * Queues a new raw contact at index 0 and three Data rows that back-reference it: a name whose
	 * display name is fname + " " + lname, a home phone ph and a work phone with a fixed number.
	 * mi is stored as the middle name but is not part of the display name. Returns false only when
	 * applyBatch throws.
	 */
	public boolean insertContact(Context ctx,String fname,String mi,String lname,String ph)
	{
		boolean retval = true;
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		// Must stay first, because every withValueBackReference(..., 0) below resolves to the ID
		// this insert produces.
		operationList.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE,mAccount.type)
				.withValue(RawContacts.ACCOUNT_NAME,mAccount.name)
				.build());
			operationList.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(StructuredName.RAW_CONTACT_ID,0)
					.withValue(Data.MIMETYPE,StructuredName.CONTENT_ITEM_TYPE)
					.withValue(StructuredName.DISPLAY_NAME,fname + " " + lname)
					.withValue(StructuredName.GIVEN_NAME, fname)
					.withValue(StructuredName.FAMILY_NAME, lname)				
					.withValue(StructuredName.MIDDLE_NAME, mi)
					.build());
	
			operationList.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID,0)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.TYPE,Phone.TYPE_HOME)
					.withValue(Phone.NUMBER, ph)
					.build());
			
			operationList.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID,0)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.TYPE,Phone.TYPE_WORK)
					.withValue(Phone.NUMBER, "534353")
					.build());
			
			try
			{
				ctx.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
			}
			catch(Exception e)
			{
				retval = false;
			}
				return retval;
	}
	
	/**
	 * Returns false only when applying the batch fails. An exception while building the batch is
	 * logged and returns true with nothing written. Rows below are added only for non-empty values
	 * that PolicyManager.canCopy allows, each checked under its own policy key.
	 */
	public boolean insertContact(Context ctx,Contact ct) {
		
		ArrayList<ContentProviderOperation> operationList = null;
		String rawContactID = null;
		
		try {
			
			operationList = new ArrayList<ContentProviderOperation>();
			
			// The group lookup and insert run outside the contact batch, so the group exists even
			// if the batch later fails. A value of -1 means neither the lookup nor the creation
			// produced an ID.
			long grpID = createGroupIfNotPresent(ctx, NDAccountManager.getAccountName());
			
			// Runs first, so raw contacts flagged DELETED are removed through NDAccountManager
			// before contactExists looks for a match. Its return value is ignored.
			deleteConfirm(ctx, ct);
			
			// Existing contact: its old data rows are deleted at once and new rows carry an
			// explicit RAW_CONTACT_ID. No RawContacts insert is queued, so index 0 of the batch is
			// the name row.
			if (contactExists(ctx, ct)) {
                CallLogger.Log("Copy contact (Updating) : " + ct.getPhoneBookName());
                clearContactData(ctx, ct.PhoneBookID);
				rawContactID = "" + ct.PhoneBookID;
			} else {
                // On the insert path this still clears rows under ct.PhoneBookID; the new raw
                // contact gets its own ID from the batch.
                clearContactData(ctx, ct.PhoneBookID);
                CallLogger.Log("Copy contact (Inserting) : " + ct.getPhoneBookName());
				// SOURCE_ID and SYNC1 both hold the numeric sync ID, one of the keys that
				// contactExists and deleteConfirm match against SYNC1.
				operationList
						.add(ContentProviderOperation
								.newInsert(RawContacts.CONTENT_URI)
								.withValue(RawContacts.ACCOUNT_TYPE,
										mAccount.type)
								.withValue(RawContacts.ACCOUNT_NAME,
										mAccount.name)
								.withValue(RawContacts.SOURCE_ID,
										ct.getSyncContactIDNumeric())
								.withValue(RawContacts.SYNC1,
										ct.getSyncContactIDNumeric()).build());
			}

			ContentProviderOperation.Builder bd = ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValue(Data.MIMETYPE,
							StructuredName.CONTENT_ITEM_TYPE)
					.withValue(StructuredName.DISPLAY_NAME,
							ContactsBridge.sanitizeName(ct.getPhoneBookName()))
					.withValue(StructuredName.GIVEN_NAME,
							ContactsBridge.sanitizeName(ct.FirstName))
					.withValue(StructuredName.FAMILY_NAME,
							ContactsBridge.sanitizeName(ct.LastName))
					.withValue(StructuredName.MIDDLE_NAME,
							ContactsBridge.sanitizeName(ct.MI));
			
			// A null rawContactID means the raw contact is created in this batch at index 0, so
			// this row back-references that result. Every helper below makes the same choice.
			if(rawContactID == null){
                bd = bd.withValueBackReference(
						StructuredName.RAW_CONTACT_ID, 0);
			}else{
                bd = bd.withValue(StructuredName.RAW_CONTACT_ID,
                        rawContactID);
			}
            operationList.add(bd.build());
			
			// Skipped when no group ID was obtained, so the contact is still written, without a
			// membership row.
			if(grpID >= 0L)
                insertToGroup(operationList,rawContactID,grpID);

			if (ct.Photo != null && PolicyManager.canCopy("photo")) {
				bd = ContentProviderOperation.newInsert(Data.CONTENT_URI)
						.withValue(Data.MIMETYPE,
								Photo.CONTENT_ITEM_TYPE)
						.withValue(Photo.PHOTO, ct.Photo);
				if(rawContactID == null){
					bd = bd.withValueBackReference(Photo.RAW_CONTACT_ID,
							0);
				}else{
					bd = bd.withValue(Photo.RAW_CONTACT_ID,
						rawContactID);
				}
	            operationList.add(bd.build());
			}

			if (!StoopidHelpers.isNullOrEmpty(ct.Note) && PolicyManager.canCopy("note")) {
				bd = ContentProviderOperation.newInsert(Data.CONTENT_URI)
						.withValue(Data.MIMETYPE,
								Note.CONTENT_ITEM_TYPE)
						.withValue(Note.NOTE, ct.Note);
				if(rawContactID == null)
					bd = bd.withValueBackReference(Note.RAW_CONTACT_ID,
							0);
				else
					bd = bd.withValue(Note.RAW_CONTACT_ID,
							rawContactID);			
				operationList.add(bd.build());
			}

			// insert org details
			if (!StoopidHelpers.isNullOrEmpty(ct.Organization) || !StoopidHelpers.isNullOrEmpty(ct.Title) || !StoopidHelpers.isNullOrEmpty(ct.OfficeLocation) || !StoopidHelpers.isNullOrEmpty(ct.Department))
				insertOrg(operationList,ct.Organization,ct.Title,ct.OfficeLocation,ct.Department,rawContactID);

			// Only the first work phone is marked primary. "Work 2", "Home 2" and the assistant
			// entry get custom labels, while the other entries rely on TYPE alone.
			if (ct.WPhone != null && ct.WPhone.length() > 0 && PolicyManager.canCopy("wphone"))
				insertPhone(operationList,ct.WPhone,Phone.TYPE_WORK,null,true,rawContactID);
			
			if (ct.WPhone2 != null && ct.WPhone2.length() > 0 && PolicyManager.canCopy("wphone2"))
                insertPhone(operationList,ct.WPhone2,Phone.TYPE_WORK,"Work 2",true,rawContactID);
			
			if (ct.HPhone != null && ct.HPhone.length() > 0 && PolicyManager.canCopy("hphone"))
                insertPhone(operationList,ct.HPhone,Phone.TYPE_HOME,null,false,rawContactID);
			
			if (ct.HPhone2 != null && ct.HPhone2.length() > 0 && PolicyManager.canCopy("hphone2"))
                insertPhone(operationList,ct.HPhone2,Phone.TYPE_HOME,"Home 2",false,rawContactID);
					
			if (ct.MPhone != null && ct.MPhone.length() > 0 && PolicyManager.canCopy("mphone"))
                insertPhone(operationList,ct.MPhone,Phone.TYPE_MOBILE,null,false,rawContactID);
			
			if (ct.WFax != null && ct.WFax.length() > 0 && PolicyManager.canCopy("ofax"))
                insertPhone(operationList,ct.WFax,Phone.TYPE_FAX_WORK,null,false,rawContactID);
			
			if (ct.HFax != null && ct.HFax.length() > 0 && PolicyManager.canCopy("hfax"))
                insertPhone(operationList,ct.HFax,Phone.TYPE_FAX_HOME,null,false,rawContactID);
			
			if (ct.AssistPhone != null && ct.AssistPhone.length() > 0 && PolicyManager.canCopy("assistantphone"))
                insertPhone(operationList,ct.AssistPhone,Phone.TYPE_ASSISTANT,ctx.getString(R.string.assistant_phone),false,rawContactID);
			
			if (ct.RadioPhone != null && ct.RadioPhone.length() > 0 && PolicyManager.canCopy("radiophone"))
                insertPhone(operationList,ct.RadioPhone,Phone.TYPE_RADIO,null,false,rawContactID);
			
			if (ct.CarPhone != null && ct.CarPhone.length() > 0 && PolicyManager.canCopy("carphone"))
                insertPhone(operationList,ct.CarPhone,Phone.TYPE_CAR,null,false,rawContactID);
			
			if (ct.Pager != null && ct.Pager.length() > 0 && PolicyManager.canCopy("pager"))
                insertPhone(operationList,ct.Pager,Phone.TYPE_PAGER,null,false,rawContactID);
			
			if (ct.CompanyMainPhone != null && ct.CompanyMainPhone.length() > 0 && PolicyManager.canCopy("compphone"))
                insertPhone(operationList,ct.CompanyMainPhone,Phone.TYPE_COMPANY_MAIN,null,false,rawContactID);
			
			// Email types are handed out in the order addresses are actually copied, not by slot.
			// For example, if only Email1 and Email3 are copied, Email1 is WORK and Email3 becomes
			// HOME. Email1, when copied, is the primary address.
			int EmailType = Email.TYPE_WORK;
			
			if (ct.Email1 != null && ct.Email1.length() > 0  && PolicyManager.canCopy("email1")) {
                insertEmail(operationList,ct.Email1,EmailType,null,true,rawContactID);
				EmailType = nextEmailType(EmailType);
			}
				
			if (ct.Email2 != null && ct.Email2.length() > 0  && PolicyManager.canCopy("email2")) {
                insertEmail(operationList,ct.Email2,EmailType,null,false,rawContactID);
				EmailType = nextEmailType(EmailType);
			}
				
			if (ct.Email3 != null && ct.Email3.length() > 0  && PolicyManager.canCopy("email3")) {
                insertEmail(operationList,ct.Email3,EmailType,null,false,rawContactID);
			}

			// Home Address
			if (!StoopidHelpers.isNullOrEmpty(ct.HAddress) && PolicyManager.canCopy("homeaddress"))
                insertAddress(operationList,ct.HAddress,StructuredPostal.TYPE_HOME,null,rawContactID);

			// Work Address
			if (!StoopidHelpers.isNullOrEmpty(ct.WAddress) && PolicyManager.canCopy("workaddress"))
                insertAddress(operationList,ct.WAddress,StructuredPostal.TYPE_WORK,null,rawContactID);

			// Other Address
			if (!StoopidHelpers.isNullOrEmpty(ct.OAddress) && PolicyManager.canCopy("otheraddress"))
                insertAddress(operationList,ct.OAddress,StructuredPostal.TYPE_OTHER,null,rawContactID);
		
		} catch (Exception e) {
			CallLogger.Log("Exception copying contact : " + ct.getPhoneBookName(), e);
			return true;
		}

		try {			
			// Result index 0 is the RawContacts insert on the new-contact path and the name row
			// otherwise. Its URI is parsed only when a new raw contact was created.
			Uri resuri = ctx.getContentResolver()
					.applyBatch(ContactsContract.AUTHORITY,
							operationList)[0].uri;
			if (resuri != null) {
				if(rawContactID == null){
	                // The provider's long row ID is narrowed to int to fit PhoneBookID.
	                ct.PhoneBookID = (int) ContentUris.parseId(resuri);

					// Stores the new ID in the app database so later runs can match the raw
					// contact by _ID in contactExists. A failure here is ignored and the method
					// still returns true.
					SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx,false);
					try {
						ct.updatePhoneBookID(ct.PhoneBookID, db);
					}
					catch(Exception e){}
				}
			}
			return true;

		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * Deletes the seven data kinds this class writes (name, photo, note, postal address,
	 * organization, email and phone) for one raw contact. The first selection argument is the raw
	 * contact ID; the other seven fill the MIMETYPE placeholders in order. CALLER_IS_SYNCADAPTER=1
	 * tells the provider the change comes from a sync adapter, so the raw contact is not marked
	 * dirty. Group membership rows are not in the list. Exceptions are logged, not thrown.
	 */
	public void clearContactData(Context ctx,final int phoneBookID) {
		try {
			Uri uuri = Data.CONTENT_URI;
			Uri updatedContentUri = uuri
					.buildUpon()
					.appendQueryParameter(
							ContactsContract.CALLER_IS_SYNCADAPTER, "1")
					.build();
			ctx
					.getContentResolver()
					.delete(updatedContentUri,
							Data.RAW_CONTACT_ID
									+ "=? and ("
									+ Data.MIMETYPE
									+ "=? OR "
									+ Data.MIMETYPE
									+ "=? OR "
									+ Data.MIMETYPE
									+ "=? OR "
									+ Data.MIMETYPE
									+ "=? OR "
									+ Data.MIMETYPE
									+ "=? OR "
									+ Data.MIMETYPE
									+ "=? OR "
									+ Data.MIMETYPE + "=?)",
							new String[] {
									"" + phoneBookID,StructuredName.CONTENT_ITEM_TYPE,
									Photo.CONTENT_ITEM_TYPE,
									Note.CONTENT_ITEM_TYPE,
									StructuredPostal.CONTENT_ITEM_TYPE,
									Organization.CONTENT_ITEM_TYPE,
									Email.CONTENT_ITEM_TYPE,
									Phone.CONTENT_ITEM_TYPE });
		} catch (Exception e) {
			CallLogger
			.Log("Exception " + e.getMessage());
		}

	}
	
	/**
	 * Adds one Organization row on every call, even if the policy blocks all four fields. Each
	 * field is set only when it is non-empty and its own policy key (org, title, location, dept)
	 * allows it.
	 */
	private void insertOrg(ArrayList<ContentProviderOperation> operationList, String organization,String title,String companylocation,String dept,
			String rawContactID) {
		ContentProviderOperation.Builder bld;
		bld = ContentProviderOperation.newInsert(Data.CONTENT_URI);
		if (rawContactID == null)
			bld = bld.withValueBackReference(Organization.RAW_CONTACT_ID, 0);
		else
			bld = bld.withValue(Organization.RAW_CONTACT_ID, rawContactID);
		bld = bld.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
		if (!StoopidHelpers.isNullOrEmpty(organization) && PolicyManager.canCopy("org")) {
			bld = bld.withValue(Organization.COMPANY, organization);
		}
		if (!StoopidHelpers.isNullOrEmpty(title) && PolicyManager.canCopy("title")) {
			bld = bld.withValue(Organization.TITLE, title);
		}
		if (!StoopidHelpers.isNullOrEmpty(companylocation) && PolicyManager.canCopy("location")) {
			bld = bld.withValue(Organization.OFFICE_LOCATION, companylocation);
		}
		if (!StoopidHelpers.isNullOrEmpty(dept) && PolicyManager.canCopy("dept")) {
			bld = bld.withValue(Organization.DEPARTMENT, dept);
		}
		operationList.add(bld.build());
	}
	
	/**
	 * Returns the ID of the app account's non-deleted group with this title, creating the group
	 * when none matches. Returns -1 if creation also fails.
	 */
	private long createGroupIfNotPresent(Context ctx,String groupName)
	{
		long groupID = groupExists(ctx, groupName);

		if(groupID < 0)
			groupID = createGroup(ctx, groupName);

		return groupID;
	}
	
	/**
	 * Inserts a visible group under mAccount in a one-operation batch and parses the new row ID
	 * from the first result. Any exception or empty result yields -1.
	 */
	private long createGroup(Context ctx,String groupName)
	{
		 ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		 operationList.add(ContentProviderOperation
				 .newInsert(Groups.CONTENT_URI)
				 .withValue(Groups.ACCOUNT_TYPE,mAccount.type)
				 .withValue(Groups.ACCOUNT_NAME,mAccount.name)
				 .withValue(Groups.TITLE, 
						 groupName)
				 .withValue(Groups.GROUP_VISIBLE, 1)
				 .build());
		
		try
		{
			ContentProviderResult[] resp = ctx.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
			if(resp != null && resp.length > 0)
			{
				ContentProviderResult cpr = resp[0];
				return ContentUris.parseId(cpr.uri);
			}
		}
		catch(Exception e){}
		
		return -1;
	}
	
	/**
	 * Queues a GroupMembership row that links the raw contact, given explicitly or as a
	 * back-reference to index 0, to groupID.
	 */
	private void insertToGroup(ArrayList<ContentProviderOperation> operationList,String rawContactID,long groupID)
	{
		ContentProviderOperation.Builder bld;
		bld = ContentProviderOperation.newInsert(Data.CONTENT_URI);
		if (rawContactID == null)
			bld = bld.withValueBackReference(GroupMembership.RAW_CONTACT_ID, 0);
		else
			bld = bld.withValue(GroupMembership.RAW_CONTACT_ID, rawContactID);
		bld = bld.withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
		operationList.add(bld.withValue(GroupMembership.GROUP_ROW_ID, groupID).build());
	}

	
	/**
	 * Stores the whole address text as FORMATTED_ADDRESS with the given type. The label is set
	 * only when non-empty, and every caller here passes null.
	 */
	private void insertAddress(ArrayList<ContentProviderOperation> operationList, String hAddress,int addrType,String lbl ,
			String rawContactID) {
		ContentProviderOperation.Builder bld;
		bld = ContentProviderOperation.newInsert(Data.CONTENT_URI);
		if (rawContactID == null)
			bld = bld.withValueBackReference(
					StructuredPostal.RAW_CONTACT_ID, 0);
		else
			bld = bld.withValue(StructuredPostal.RAW_CONTACT_ID,
					rawContactID);
		bld = bld.withValue(Data.MIMETYPE,
				StructuredPostal.CONTENT_ITEM_TYPE);
		bld = bld.withValue(StructuredPostal.TYPE,addrType);
		if(!StoopidHelpers.isNullOrEmpty(lbl))
			bld = bld.withValue(StructuredPostal.LABEL,lbl);
		operationList.add(bld.withValue(
				StructuredPostal.FORMATTED_ADDRESS, hAddress)
				.build());
	}

	
	/**
	 * The address passes through SYMContactsViewActivity.cleanupEmail before storage. IS_PRIMARY
	 * is set to 1 only when requested and is otherwise left unset.
	 */
	private void insertEmail(ArrayList<ContentProviderOperation> operationList, String email1,int emailType,String lbl,boolean isPrimary,
			String rawContactID) {
		
		ContentProviderOperation.Builder bld;
		bld = ContentProviderOperation.newInsert(Data.CONTENT_URI);
		if (rawContactID == null)
			bld = bld.withValueBackReference(Email.RAW_CONTACT_ID, 0);
		else
			bld = bld.withValue(Email.RAW_CONTACT_ID, rawContactID);
		bld = bld.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
		bld = bld.withValue(Email.TYPE, emailType);
		if(!StoopidHelpers.isNullOrEmpty(lbl))
			bld = bld.withValue(Email.LABEL, lbl);
		if(isPrimary)
		bld = bld.withValue(Email.IS_PRIMARY, 1);
		operationList.add(bld.withValue(Email.DATA,
				SYMContactsViewActivity.cleanupEmail(email1)).build());
	}
	
	/**
	 * Steps WORK to HOME to OTHER. OTHER, and any other input, maps to OTHER, so a fourth address
	 * would also be OTHER.
	 */
	private static int nextEmailType(int emailType)
	{
		switch(emailType)
		{
			case Email.TYPE_WORK: emailType = Email.TYPE_HOME; break;
			case Email.TYPE_HOME:emailType = Email.TYPE_OTHER; break;
			default: emailType = Email.TYPE_OTHER;
		}
		return emailType;
	}
		
	/**
	 * typeWork is the phone type for this row whatever its name. The number goes through
	 * normalizePhoneNumber only when AccountParameters.NormalizePhoneNumbers is set.
	 */
	private void insertPhone(ArrayList<ContentProviderOperation> operationList, String wPhone,int typeWork,String lbl,boolean isPrimary,
			String rawContactID) {
		ContentProviderOperation.Builder bld;
		bld = ContentProviderOperation.newInsert(Data.CONTENT_URI);

		if (rawContactID == null)
			bld = bld.withValueBackReference(Phone.RAW_CONTACT_ID, 0);
		else
			bld = bld.withValue(Phone.RAW_CONTACT_ID, rawContactID);
		bld = bld.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		bld = bld.withValue(Phone.TYPE,typeWork);
		if(!StoopidHelpers.isNullOrEmpty(lbl))
			bld = bld.withValue(Phone.LABEL, lbl);
		if(isPrimary)
			bld = bld.withValue(Phone.IS_PRIMARY,1);
		operationList.add(bld.withValue(Phone.NUMBER, AccountParameters.NormalizePhoneNumbers ? StoopidHelpers.normalizePhoneNumber(wPhone): wPhone).build());
	}

	
	/**
	 * Returns true when any raw contact of the app's account (name from NDAccountManager, type
	 * com.fennolix.account) has _ID equal to PhoneBookID, or SYNC1 equal to either form of the
	 * sync ID. Rows flagged DELETED are not filtered out. Query errors are logged and give false.
	 */
	public static boolean contactExists(Context ctx,Contact cont) {
		Cursor curs = null;
		try {
			curs = ctx
					.getContentResolver()
					.query(RawContacts.CONTENT_URI,
							new String[] { RawContacts.SYNC1,RawContacts.DELETED },
							RawContacts.ACCOUNT_NAME + "=? AND "
									+ RawContacts.ACCOUNT_TYPE + "=? and (" +
									RawContacts._ID + "=? OR " +
									RawContacts.SYNC1 + "=? OR " +
									RawContacts.SYNC1 + "=?)",
							new String[] { NDAccountManager.getAccountName(),
									"com.fennolix.account","" + cont.PhoneBookID ,cont.getSyncContactIDNumeric(),cont.getSyncContactID() },
							null);
			if (curs != null) {
				if (curs.getCount() > 0)
				{
					CallLogger.Log("found " + curs.getCount() + " matching rows for contact rawid:" + cont.PhoneBookID);
					return true;
				}
			}
		} catch (Exception e) {
			CallLogger
			.Log("Exception " + e.getMessage());
		} finally {
			// The cursor is closed on every path, including the early return inside the try.
			if (curs != null)
				try {
					curs.close();
				} catch (Exception e) {
				}
		}
		return false;
	}
	
	/**
	 * Returns the _ID of the first non-deleted group with this title in the app's account. Returns
	 * -1 when nothing matches or the query fails.
	 */
	public static long groupExists(Context ctx,String groupName) {
		Cursor curs = null;
		try {
			curs = ctx
					.getContentResolver()
					.query(Groups.CONTENT_URI,
							new String[] { Groups._ID, Groups.TITLE },
							Groups.ACCOUNT_NAME + "=? AND "
									+ Groups.ACCOUNT_TYPE + "=? and "+ Groups.TITLE +"=? and deleted=0",
							new String[] { NDAccountManager.getAccountName(),
									"com.fennolix.account",groupName },
							null);
			if (curs != null) {
				// moveToFirst is needed before getLong; the count check alone does not position
				// the cursor.
				if (curs.getCount() > 0 && curs.moveToFirst())
				{
					CallLogger.Log("found " + curs.getCount() + " matching rows for Group :" + groupName);
					return curs.getLong(curs.getColumnIndex(Groups._ID));
				}
			}
		} catch (Exception e) {
			CallLogger
			.Log("Exception " + e.getMessage());
		} finally {
			if (curs != null)
				try {
					curs.close();
				} catch (Exception e) {
				}
		}
		return -1;
	}
	
	/**
	 * Searches raw contacts in all accounts, since the selection has no account filter, for a
	 * match on either sync ID form or on PhoneBookID. Each row with DELETED=1 is passed to
	 * NDAccountManager for removal. Returns true only when nothing matches; after a scan or an
	 * exception it returns false.
	 */
	public static boolean deleteConfirm(Context ctx,Contact cont)
	{
		Cursor curs = null;
		try{
			curs = ctx.getContentResolver().query(RawContacts.CONTENT_URI, new String[]{RawContacts.SYNC1,RawContacts.DELETED}, RawContacts.SYNC1 + "=? OR " +
					 RawContacts.SYNC1 + "=? OR " + RawContacts._ID + "=?",
					new String[]{cont.getSyncContactID(),cont.getSyncContactIDNumeric(),"" + cont.PhoneBookID},null);
			if(curs == null || curs.getCount() == 0) return true;
			curs.moveToFirst();
			while(!curs.isAfterLast())
			{
				// The provider keeps rows with DELETED=1 until a sync adapter removes them, so
				// they still appear in this query.
				int isdeleted = curs.getInt(curs.getColumnIndex(RawContacts.DELETED));
				if(isdeleted == 1)
				{
					CallLogger.Log("Contact deleted:" + cont.PhoneBookID);
					NDAccountManager.deleteContactFromPhone(ctx, cont);
				}
				curs.moveToNext();
			}
		}
		catch(Exception e)
		{
			CallLogger.Log("Exception " + e.getMessage());
		}	
		finally
		{
			if(curs != null)
				try{ curs.close();}catch(Exception e){}
		}
		return false;
	}
}
