package com.fennolix.contacthelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.fennolix.data.appobjects.Contact;
import com.fennolix.libraries.data.DBProfile;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.stubs.contacts.PhoneContactsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * "Copy to phone contacts" from the contact list: the app's contacts go into the phone's contacts
 * under the app's own account (type com.fennolix.account).
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsBridgeTest
{
	private Application mApp;

	@Before
	public void phoneHasAContactsProvider()
	{
		// the database handle is cached per thread: drop one an earlier test class left open
		BaseServiceProvider.clearDatabaseSettings();
		DBProfile.setDBPath();	// each test has a new app data folder
		mApp = RuntimeEnvironment.getApplication();
		// The phone-contacts stub is registered under the real contacts authority, so
		// ContactsBridge's ContentResolver calls reach it.
		Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
	}

	/**
	 * Saves into the app's own database, which copyAllContacts reads. The save is asserted so that
	 * a failed save is not later mistaken for a missing phone contact.
	 */
	private Contact saveContact(String id, String first, String last, String mobile)
	{
		Contact ct = new Contact();
		ct.ContactID = id;
		ct.FirstName = first;
		ct.LastName = last;
		ct.FullName = first + " " + last;
		ct.MPhone = mobile;
		ct.Direction = 1;
		ct.PhoneBookID = -1;
		assertTrue(ct.save(BaseServiceProvider.getAppDatabase(), null));
		return ct;
	}

	@After
	public void closeTheAppsDatabases()
	{
		// Closed again after each test so no handle is left for the next test class.
		BaseServiceProvider.clearDatabaseSettings();
	}

	@Test
	public void contactsCopyToThePhoneUnderTheAppsAccount() throws Exception
	{
		saveContact("c1", "Pat", "Example", "+15550100");
		saveContact("c2", "Robin", "Sample", "+15550101");

		ContactsBridge.copyAllContacts(mApp, null);

		// Exactly one account of the app's type must exist after copying. Its name is read back
		// rather than assumed.
		Account[] accounts = AccountManager.get(mApp).getAccountsByType("com.fennolix.account");
		assertEquals(1, accounts.length);
		String accountName = accounts[0].name;

		// DELETED=0 leaves out rows that are only marked deleted. Two app contacts give two raw
		// contacts.
		Cursor raw = mApp.getContentResolver().query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
				RawContacts.ACCOUNT_TYPE + "=? AND " + RawContacts.ACCOUNT_NAME + "=? AND " + RawContacts.DELETED + "=0",
				new String[] { "com.fennolix.account", accountName }, null);
		assertEquals(2, raw.getCount());
		raw.close();

		// The name row is found by family name, and its given name must be the contact's first
		// name.
		Cursor names = mApp.getContentResolver().query(Data.CONTENT_URI, new String[] { StructuredName.GIVEN_NAME },
				Data.MIMETYPE + "=? AND " + StructuredName.FAMILY_NAME + "=?",
				new String[] { StructuredName.CONTENT_ITEM_TYPE, "Example" }, null);
		assertTrue(names.moveToFirst());
		assertEquals("Pat", names.getString(0));
		names.close();

		// Sorted by number, so the first row is +15550100 whatever order the inserts took.
		Cursor phones = mApp.getContentResolver().query(Data.CONTENT_URI, new String[] { Phone.NUMBER },
				Data.MIMETYPE + "=?", new String[] { Phone.CONTENT_ITEM_TYPE }, Phone.NUMBER);
		assertTrue(phones.moveToFirst());
		assertEquals("+15550100", phones.getString(0));
		phones.close();
	}

	@Test
	public void copyingAgainUpdatesInsteadOfDoubling() throws Exception
	{
		saveContact("c1", "Pat", "Example", "+15550100");
		// The second copy must update the raw contact made by the first, keeping the count at 1.
		ContactsBridge.copyAllContacts(mApp, null);
		ContactsBridge.copyAllContacts(mApp, null);

		Cursor raw = mApp.getContentResolver().query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
				RawContacts.ACCOUNT_TYPE + "=? AND " + RawContacts.DELETED + "=0", new String[] { "com.fennolix.account" }, null);
		assertEquals(1, raw.getCount());
		raw.close();
	}
}
