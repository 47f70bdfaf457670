package com.fennolix.nitroid.helpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * One recipient: a display name and an e-mail address. Address lists are kept as strings of the
 * form "Name" &lt;email&gt;, ... ; entries may be separated by ',' or ';'.
 */
public class Addressee
{
	public String Email;
	public String Name;
	// the local contact with this address, when one is found
	public com.fennolix.data.appobjects.Contact tdContact;

	/**
	 * With a null name, sEmail is taken as one address entry ("Name" &lt;email&gt;, email or a
	 * bare name) and split into Name and Email.
	 */
	public Addressee(String sEmail, String sName)
	{
		if (sName == null)
		{
			// With no name given, the text is one address entry to be split.
			parseEntry(sEmail);
		}
		else
		{
			Email = sEmail;
			Name = sName;
		}
	}

	private void parseEntry(String s)
	{
		Email = "";
		Name = "";
		if (s == null)
			return;
		s = s.trim();
		int lt = s.lastIndexOf('<');
		int gt = s.lastIndexOf('>');
		if (lt >= 0 && gt > lt)
		{
			Email = s.substring(lt + 1, gt).trim();
			if (Email.toLowerCase(Locale.US).startsWith("mailto:"))
				Email = Email.substring(7);
			Name = unquote(s.substring(0, lt).trim());
		}
		else
		{
			s = unquote(s);
			if (s.toLowerCase(Locale.US).startsWith("mailto:"))
				s = s.substring(7);
			Email = s;
			// a bare name stays in Email too, so it can still be resolved by the server; a bare
			// address is its own name
			Name = s;
		}
	}

	private static String unquote(String s)
	{
		s = s.trim();
		// Only a matching pair of quotes is stripped. A lone quote character, of length 1, stays.
		if (s.length() >= 2 && ((s.startsWith("\"") && s.endsWith("\"")) || (s.startsWith("'") && s.endsWith("'"))))
			s = s.substring(1, s.length() - 1).trim();
		// This undoes the \" escaping that getFormattedAddress applies to names.
		return s.replace("\\\"", "\"");
	}

	// "Name" <email>, or the bare e-mail when there is no separate name.
	public String getFormattedAddress()
	{
		String em = (Email == null) ? "" : Email;
		if (StoopidHelpers.isNullOrEmpty(Name) || Name.equals(em))
			return em;
		if (em.length() == 0)
			return Name;
		return "\"" + Name.replace("\"", "\\\"") + "\" <" + em + ">";
	}

	@Override
	public String toString()
	{
		return StoopidHelpers.isNullOrEmpty(Name) ? (Email == null ? "" : Email) : Name;
	}

	// Splits an address list on ',' and ';' outside quotes and angle brackets; blank entries are
	// dropped.
	public static ArrayList<Addressee> ParseAddresses(String list)
	{
		ArrayList<Addressee> res = new ArrayList<Addressee>();
		if (list == null)
			return res;
		boolean bQuoted = false;
		boolean bAngle = false;
		int start = 0;
		// The loop runs one past the end with a virtual ',' so the last entry is flushed too.
		for (int i = 0; i <= list.length(); i++)
		{
			char c = (i < list.length()) ? list.charAt(i) : ',';
			if (i < list.length())
			{
				// A quote after a backslash is part of the name and does not open or close
				// quoting.
				if (c == '"' && (i == 0 || list.charAt(i - 1) != '\\'))
					bQuoted = !bQuoted;
				else if (c == '<' && !bQuoted)
					bAngle = true;
				else if (c == '>' && !bQuoted)
					bAngle = false;
			}
			if ((c == ',' || c == ';') && ((!bQuoted && !bAngle) || i == list.length()))
			{
				String entry = list.substring(start, Math.min(i, list.length())).trim();
				if (entry.length() > 0)
					res.add(new Addressee(entry, null));
				start = i + 1;
			}
		}
		return res;
	}

	public static String getAddressesAsString(List<Addressee> list)
	{
		StringBuilder sb = new StringBuilder();
		if (list == null)
			return "";
		for (Addressee ad : list)
		{
			String s = ad.getFormattedAddress();
			if (s.length() == 0)
				continue;
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(s);
		}
		return sb.toString();
	}

	public static String getAddressesAsString(AddresseeList list)
	{
		ArrayList<Addressee> al = new ArrayList<Addressee>();
		if (list != null)
			for (int i = 0; i < list.getCount(); i++)
				al.add(list.getItem(i));
		return getAddressesAsString(al);
	}

	// The list re-written in the canonical "Name" <email>, ... form.
	public static String canonicalizeAddressList(String list)
	{
		if (list == null)
			return null;
		return getAddressesAsString(ParseAddresses(list));
	}

	/**
	 * The domain needs at least one dot, so a@localhost fails. Quoted local parts and bracketed IP
	 * domains don't match.
	 */
	static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Za-z0-9!#$%&'*+/=?^_`{|}~.\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)+$");

	public static boolean IsValidEmail(String email)
	{
		return email != null && EMAIL_PATTERN.matcher(email.trim()).matches();
	}

	// The e-mail of one entry ("Name" <email>, mailto:email ...), or the text as it is when it
	// holds none.
	public static String tryExtractEmail(String s)
	{
		if (s == null)
			return null;
		Addressee ad = new Addressee(s, null);
		return StoopidHelpers.isNullOrEmpty(ad.Email) ? s : ad.Email;
	}

	// The display name of one entry, or its e-mail when it has no name.
	public static String tryExtractName(String s)
	{
		if (s == null)
			return null;
		Addressee ad = new Addressee(s, null);
		return StoopidHelpers.isNullOrEmpty(ad.Name) ? ad.Email : ad.Name;
	}

	// An address as the Exchange GAL gives it ("SMTP:a@b", "smtp:a@b" ...) reduced to the
	// e-mail; X.400 and other forms without one are kept as they are.
	public static String getEmailFromX400(String s)
	{
		if (s == null)
			return null;
		s = s.trim();
		int idx = s.indexOf(':');
		if (idx > 0 && s.indexOf('@') > idx)
			return s.substring(idx + 1).trim();
		return s;
	}
}
