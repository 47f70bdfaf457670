/*
 * Creates and finds device accounts of the app's own account type, one per profile, and copies the
 * app's contacts into the device phone book under the current profile's account. The account name
 * comes from getAccountName, and lookups list every device account, keep those of the app's type
 * and match the name exactly. copyAllContacts holds the sync lock, makes sure the account exists,
 * removes its raw contacts (keeping those that still have a phone contact), then inserts each
 * outgoing contact through insertContactToPhone. insertContactToPhone resolves the account once
 * and keeps it in a static cache, so clearCachedAccount must run whenever the profile or its
 * account changes.
 */
package com.fennolix.contacthelpers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.widget.Toast;

import com.fennolix.activesync.ActiveSyncServiceProvider;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.DBProfile;
import com.fennolix.nitroid.ContactColumns;
import com.fennolix.nitroid.StatusBarUpdater;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.servicemanager.LongWrapper;

import java.util.ArrayList;

public class NDAccountManager
{
	/**
	 * Set lazily by insertContactToPhone and reset by clearCachedAccount; it is shared by every
	 * caller in the process.
	 */
	static NDAccount mCachedAccount = null;
	
	public static void clearCachedAccount()
	{
		mCachedAccount = null;
	}
	
	/**
	 * Profile ID "1" keeps the fixed default name, and any other profile gets its profile name in
	 * parentheses, e.g. a profile named "Work" gives the prefix plus " (Work)". Any exception from
	 * the profile lookup falls back to the default, so the result is never null.
	 */
	public static String getAccountName()
	{
		String sName = "TouchDown-Exchange";
		try
		{
			  if(DBProfile.getCurrentProfileID().equals("1"))
				  sName = "TouchDown-Exchange";
			  else
				  sName = "TouchDown (" + DBProfile.getCurrProfile().mProfileName + ")";
		}
		catch(Exception E){}
		
		return sName;
	}
	
	public static ArrayList<NDAccount> getAccounts(Context ctx)
	{
		AccountManager am = AccountManager.get(ctx);
		  Account[] accs = am.getAccounts();
		 ArrayList<NDAccount> ndaccs = new ArrayList<NDAccount>();
		  // Every account is logged, but only those of the app's account type are wrapped and
		  // returned.
		  for(int i = 0;accs!=null && i < accs.length;i++)
		  {
			  CallLogger.Log("Account :" + accs[i].name + " : " + accs[i].type);
			  if(accs[i].type.equals("com.fennolix.account"))
				  ndaccs.add(new NDAccount(accs[i]));
		  }
		  return ndaccs;
	}
	/**
	 * The name match is exact and case-sensitive, and the first match wins. On the create path the
	 * value returned is null; copyAllContacts ignores the result and later code looks the account
	 * up again through getAccount.
	 */
	public static NDAccount getOrCreateAccount(Context ctx, String Title)
	{
	  ArrayList<NDAccount> mAccs = getAccounts(ctx);
		for(int i =0;mAccs!=null && i < mAccs.size();i++)
		{
			 String sName = mAccs.get(i).getName();
			if(sName!=null && mAccs.get(i).getName().equals(Title))
				return mAccs.get(i);
		}
		
		
		return createAccount(ctx,Title);
	}
	public static NDAccount getAccount(Context ctx, String Title)
	{
	  ArrayList<NDAccount> mAccs = getAccounts(ctx);
		for(int i =0;mAccs!=null && i < mAccs.size();i++)
		{
			 String sName = mAccs.get(i).getName();
			if(sName!=null && mAccs.get(i).getName().equals(Title))
				return mAccs.get(i);
		}
		
		
		return null;
	}
	/**
	 * Registers the account with AccountManager, then marks it syncable and auto-synced for the
	 * contacts authority. Any failure is only logged.
	 */
	private static NDAccount createAccount(Context ctx,String title)
	{
		try
		{
		  AccountManager am = AccountManager.get(ctx);
		  Account acc = new Account(title, "com.fennolix.account");
		   am.addAccountExplicitly(acc, "FennoLix", null);
		   
	        // Inform the system that this account supports sync
	        ContentResolver.setIsSyncable(acc, ContactsContract.AUTHORITY, 1);
	        // Inform the system that this account is eligible for auto sync
	        ContentResolver.setSyncAutomatically(acc, ContactsContract.AUTHORITY, true);

		}
		catch(Exception E)
		{
			CallLogger.Log("Exception creating the Phonebook account in the device",E);
		}
		
		return null;
	}
	
	/**
	 * Removal is requested with no callback, so it completes asynchronously. The result is true
	 * whether or not the account existed.
	 */
	public static boolean removeAccount(Context ctx,String title)
	{
		NDAccount acct = getAccount(ctx, title);
		if(acct!=null)
		{
		  AccountManager am = AccountManager.get(ctx);
		  am.removeAccount(acct.mAccount, null, null);
		}
		return true;
	}
	/**
	 * Works in two passes: it collects the distinct raw contact IDs that own data rows in this
	 * account, closes the cursor, then deletes those raw contacts one by one. It returns false
	 * only when the current account is not found on the device.
	 */
	public static boolean clearPhoneGroups(Context ctx,boolean bPreserveExisting)
	{
		String sAccountName = getAccountName();
		if(sAccountName==null)
			return false;
		
		NDAccount acc = getAccount(ctx, sAccountName);
		if(acc==null)
			return false;
		
		
		CallLogger.Log("Clearing phone account:" + sAccountName);
		// Get all raw contact IDs for the account.
		final Cursor curs = ctx.getContentResolver().query( android.provider.ContactsContract.Data.CONTENT_URI, 
															new String[] { ContactsContract.Data.RAW_CONTACT_ID },
															RawContacts.ACCOUNT_NAME+"=? and " + RawContacts.ACCOUNT_TYPE + "=?",
															new String[]{sAccountName,"com.fennolix.account"}, 
															null);
		ArrayList<Long> contactIDs = new ArrayList<Long>();
		if (curs!= null && curs.getCount() > 0)
		{
			  curs.moveToFirst();
			  while(!curs.isAfterLast())
			  {
				long pid = curs.getLong(curs.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
					Long rid = new Long(pid);
					// A raw contact with several data rows, e.g. raw contact 42 with one phone row
					// and one email row, comes back as two cursor rows but is stored once.
					if(!contactIDs.contains(rid))
						contactIDs.add(rid);
					
			  	curs.moveToNext();
			  }
		}
		else
		{
			CallLogger.Log("No persons found in touchdown account.");
		}
		
		if (curs!= null)
		{
			try{curs.close();}catch(Exception E){}
		}
		
		// Used only for the phoneContactExists check while preserving; a raw contact that passes
		// that check is skipped and not deleted.
		Contact cnt = new Contact();
		// Now delete the raw contacts
		for(int i = 0; contactIDs!=null && i < contactIDs.size();i++)
		{
			
			// when preserving existing contacts, raw contacts for which a phone contact exists are kept
			
			if(bPreserveExisting && cnt.phoneContactExists(ctx,contactIDs.get(i)))
			{
				
			}
			else
			{
				// Each delete targets a single raw contact by ID through the RawContacts URI.
				Uri uuri = ContentUris.withAppendedId(	ContactsContract.RawContacts.CONTENT_URI,
						 								contactIDs.get(i));
				
				ctx.getContentResolver().delete(uuri, null, null);
			}
		}
		if(contactIDs!=null)
			CallLogger.Log("Persons deleted from touchdown account");
		return true;
	}
	
	/**
	 * Looks up the account only when the cache is empty, then delegates the insert to NDAccount.
	 * exchangeGroupID is not read here. The result is false only when the account is missing or an
	 * exception escapes; a failed insertContact still returns true and just shows no toast.
	 */
	public static boolean insertContactToPhone(Context ctx,Contact ct,LongWrapper exchangeGroupID,boolean showToast)
	{
		try
		{
		if(mCachedAccount==null)
		{
			String sAccountName = getAccountName();
			if(sAccountName==null)
				return false;
			NDAccount acc = getAccount(ctx, sAccountName);
			if(acc==null)
				return false;
			mCachedAccount = acc;
		}
		
		if(mCachedAccount.insertContact(ctx, ct) && showToast)
		{
			try
			{
			 	Toast tst = Toast.makeText(	ctx, 
			 							  	ct.getPhoneBookName() + " " + ctx.getString(R.string._added_to_phone_contacts), 
			 							  	Toast.LENGTH_LONG);
			 	tst.show();
			}
			catch(Exception E)
			{
				
			}
		}
		
		return true;
		} 
		catch(Exception E)
		{
			return false;
		}
	}
	
	/**
	 * The sync lock is taken before any work and released in the outer finally, so it is freed
	 * even on the early return or a thrown error. The cache is cleared right after the account is
	 * ensured, so the inserts resolve the account for the current profile name.
	 */
	public static void copyAllContacts(Context ctx,StatusBarUpdater mSBUpdater) throws Exception
	{
		
		ActiveSyncServiceProvider.LockSync();
		try
		{
		
		getOrCreateAccount(ctx,getAccountName());
		clearCachedAccount();
		
		StatusBarUpdater.setStatus(ctx.getString(R.string.copying_contacts),ctx.getString(R.string.removing_deleted_contacts));
		CallLogger.Log("Going to clear phone Groups");
		// Passing true keeps raw contacts that still have a matching phone contact and deletes the
		// rest.
		clearPhoneGroups(ctx,true);
		CallLogger.Log("Cleared phone Groups");
		
		CallLogger.Log("Reading all contact IDs");
		long []contactIDs = null;
		String sAccountName = NDAccountManager.getAccountName();
		if(sAccountName==null)
			return;
		
		// Selects only rows whose Direction is "1", sorted by FullName, so contacts are inserted,
		// and shown in the status bar, in alphabetical order.
		Cursor curs = ctx.getContentResolver().query(ContactColumns.CONTENT_URI,
				new String[] {"_id"}, 
				"Direction=?",
				new String[] {"1"},
				"FullName ASC");
		if(curs!=null&& curs.getCount() > 0)
		{
			 // The array is sized from getCount and filled in cursor order, so it holds exactly
			 // one ID for each row.
			 contactIDs = new long[curs.getCount()];
			 int i = 0;
			 curs.moveToFirst();
			 while(!curs.isAfterLast())
			 {
				 contactIDs[i++] = (curs.getLong(curs.getColumnIndex("_id")));
				 curs.moveToNext();
			 }
		}
		
		if(curs!=null)
		{
			try{curs.close();}catch(Exception E){}
		}
		
		// A single wrapper starting at -1 is passed to every insert in the loop.
		LongWrapper exchangeGroupID = new LongWrapper(-1);
		try
		{
			if(contactIDs!=null)
				CallLogger.Log("Loaded contact IDs:" + contactIDs.length);
			else
				CallLogger.Log("Contact ID list was null");
			
		for(int i = 0; contactIDs!=null && i < contactIDs.length;i++)
		{
			SQLiteDatabase sdb = BaseServiceProvider.getDatabase(ctx, true);
			CallLogger.Log("Processing contact " + contactIDs[i]);
			// IDs that no longer load a contact are skipped without logging an insert.
			Contact ct = Contact.getContactForID(sdb,contactIDs[i]);
						
			if(ct!=null)
			{
				CallLogger.Log("Loaded contact " + contactIDs[i]);
				StatusBarUpdater.setStatus(	ctx.getString(R.string.copying_contacts),
											ctx.getString(R.string.inserting_contact_) + ct.getPhoneBookName());
				CallLogger.Log("Inserting contact :" + ct.getPhoneBookName() + "(" + contactIDs[i] + ")");
				NDAccountManager.insertContactToPhone(	ctx, 
														ct, 
														exchangeGroupID, 
														false);
				CallLogger.Log("Inserted contact :" + ct.getPhoneBookName() + "(" + contactIDs[i] + ")");
			}
		}
		}
		catch(Exception E)
		{
			CallLogger.Log("Adding contacts", E);
			// The exception is rethrown after logging. The finally block still resets the status
			// bar and notifies mSBUpdater, whether the copy succeeds or fails.
			throw E;
			
		}
		finally
		{
			CallLogger.Log("Exiting the copy contacts process");
			StatusBarUpdater.setStatus(ctx.getString(R.string.finished_copying_contacts), "");
			if(mSBUpdater!=null)
				mSBUpdater.onCompleted();
		}
		} finally { ActiveSyncServiceProvider.UnlockSync();}
	}

	/**
	 * Deletes raw contacts in the current account whose row ID equals PhoneBookID, or whose SYNC1
	 * equals either the numeric or the string sync ID. Contacts with a negative PhoneBookID are
	 * ignored. The CALLER_IS_SYNCADAPTER flag makes the provider remove the rows outright rather
	 * than only mark them deleted.
	 */
	public static void deleteContactFromPhone(Context ctx,Contact ct)
	{
		String sAccountName = getAccountName();
		if(sAccountName==null)
			return;
		if(ct==null || ct.PhoneBookID < 0)
			return;
		
			
			Uri uuri = RawContacts.CONTENT_URI;
			uuri = uuri.buildUpon().
							appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "1").
									build();
			
			ctx.getContentResolver().delete(uuri,
				 							"(" + ContactsContract.RawContacts._ID + "=? OR " + ContactsContract.RawContacts.SYNC1 + "=? OR "+ContactsContract.RawContacts.SYNC1+"=?) and "+RawContacts.ACCOUNT_NAME+"=? and " + RawContacts.ACCOUNT_TYPE + "=?",
							 		new String[]{ ct.PhoneBookID+ "",ct.getSyncContactIDNumeric()+"",ct.getSyncContactID() +"",sAccountName,"com.fennolix.account"});
		
	}
	public static void insertContactPhotoToPhone(Context ctx,Contact ct)
	{
		// Runs the same path as a full insert, with no group wrapper and no toast.
		insertContactToPhone(ctx,ct,null,false);
	}

	/**
	 * Builds each profile's account name with the same rule as getAccountName and removes that
	 * account. An exception for one profile is swallowed, so the remaining profiles are still
	 * processed.
	 */
	public static void nukeAccounts(Context mContext) 
	{
		try
		{
			ArrayList<DBProfile> profs = DBProfile.listProfiles(true,true);
			for(int i =0;profs!=null && i < profs.size();i++)
			{
				String mProfileName = profs.get(i).mProfileName;
				String profname;
			    if(profs.get(i).mProfileID.equals("1"))
				  profname = "TouchDown-Exchange";
			    else
				  profname = "TouchDown (" + profs.get(i).mProfileName + ")";
			    
			    try
			    {
			    	removeAccount(mContext, profname);
			    }
			    catch(Exception E)
			    {
			    	
			    }
			}
		}
		catch(Exception E){}
		
	}
}
