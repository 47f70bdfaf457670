package com.fennolix.data.appobjects;

import android.database.sqlite.SQLiteDatabase;

import com.fennolix.data.dataobjects.ND_EmailKeys;
import com.fennolix.libraries.data.DBBase;

import java.util.ArrayList;
import java.util.Date;

/**
 * The certificates (public keys) of correspondents, by e-mail address, used to encrypt S/MIME
 * mail to them.
 */
public class EmailKeys extends ND_EmailKeys
{
	@Override
	public DBBase newInstance()
	{
		return new EmailKeys();
	}

	protected static EmailKeys getForEmail(SQLiteDatabase db, String email)
	{
		if (email == null)
			return null;
		EmailKeys ek = new EmailKeys();
		// Both sides are lowercased, so the case of an address never matters; with several matches
		// the first row is used.
		ArrayList<DBBase> al = ek.loadWhere(db, false, ek.getColumnNames(), "lower(Email)=?", new String[] { email.toLowerCase() }, null, null, null, null, null);
		if (al == null || al.size() == 0)
			return null;
		return (EmailKeys) al.get(0);
	}

	/**
	 * Stores (or replaces) the certificate data of an address.
	 */
	public static boolean updateKey(SQLiteDatabase db, String email, byte[] certs, boolean bValid, Date validFrom, Date validTo)
	{
		EmailKeys ek = getForEmail(db, email);
		if (ek == null)
		{
			ek = new EmailKeys();
			// A new row stores the address in lower case, the form the lookup compares against.
			ek.Email = email.toLowerCase();
		}
		ek.Certificates = certs;
		ek.IsValid = bValid;
		ek.ValidFrom = validFrom;
		ek.ValidTo = validTo;
		ek.LastUpdate = new Date();
		return ek.save(db, null);
	}

	// a valid certificate that has not expired
	public static boolean hasCert(SQLiteDatabase db, String email)
	{
		EmailKeys ek = getForEmail(db, email);
		// A null ValidTo counts as no expiry; ValidFrom is not checked.
		return ek != null && ek.IsValid && ek.Certificates != null && (ek.ValidTo == null || ek.ValidTo.after(new Date()));
	}

	public static void clear(SQLiteDatabase db)
	{
		// The "1=1" condition matches every row, so all stored certificates are removed.
		new EmailKeys().deleteWhere(db, "1=1", null);
	}

	public byte[] getkey(SQLiteDatabase db, String email)
	{
		EmailKeys ek = getForEmail(db, email);
		return ek != null ? ek.Certificates : null;
	}
}
