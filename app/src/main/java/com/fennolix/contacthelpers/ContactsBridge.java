package com.fennolix.contacthelpers;

import android.content.Context;

import com.fennolix.data.appobjects.Contact;
import com.fennolix.nitroid.StatusBarUpdater;
import com.fennolix.servicemanager.LongWrapper;

/**
 * The phone-contacts operations the contact screens use, on the app's own contacts account
 * (NDAccountManager / NDAccount).
 */
public class ContactsBridge
{
	public static boolean ContactExists(Context ctx, Contact ct)
	{
		return NDAccount.contactExists(ctx, ct);
	}

	public static boolean insertContactToPhone(Context ctx, Contact ct, LongWrapper exchangeGroupID, boolean showToast)
	{
		return NDAccountManager.insertContactToPhone(ctx, ct, exchangeGroupID, showToast);
	}

	public static void deleteContactFromPhone(Context ctx, Contact ct)
	{
		NDAccountManager.deleteContactFromPhone(ctx, ct);
	}

	public static void insertContactPhotoToPhone(Context ctx, Contact ct)
	{
		NDAccountManager.insertContactPhotoToPhone(ctx, ct);
	}

	public static void copyAllContacts(Context ctx, StatusBarUpdater sbUpdater) throws Exception
	{
		NDAccountManager.copyAllContacts(ctx, sbUpdater);
	}

	/**
	 * A name as the phone book stores it: control characters (tabs, line breaks) become spaces
	 * and the ends are trimmed. Null stays null.
	 */
	public static String sanitizeName(String name)
	{
		if (name == null)
			return null;
		// \p{Cntrl} covers 0x00-0x1F and 0x7F, and each such character becomes one space. "A\tB"
		// gives "A B" and "\nA\n" gives "A", but "A\r\nB" keeps two spaces: "A  B".
		return name.replaceAll("\\p{Cntrl}", " ").trim();
	}
}
