package com.fennolix.nitroid.helpers;

/**
 * Makes a WebDAV URL sendable: characters that may not stand in a URL (spaces, quotes, brackets,
 * '#', non-ASCII ...) are percent-encoded as UTF-8. Existing %XX escapes and the URL delimiters
 * are kept.
 */
public class SpecialCharEncoder
{
	public static String encode(String url)
	{
		if (url == null)
			return null;
		StringBuilder sb = new StringBuilder(url.length() + 16);
		for (int i = 0; i < url.length(); i++)
		{
			char c = url.charAt(i);
			// Printable ASCII other than space and the listed characters is kept. This covers '%'
			// and the delimiters ':/?&=', so existing escapes stay intact.
			if (c > 0x20 && c < 0x7F && "\"#<>[]{}|\\^`".indexOf(c) < 0)
			{
				sb.append(c);
				continue;
			}
			int cp = url.codePointAt(i);
			// A surrogate pair is encoded as one code point and its low half is skipped. Example:
			// U+00E9 becomes %C3%A9.
			if (Character.charCount(cp) == 2)
				i++;
			try
			{
				for (byte b : new String(Character.toChars(cp)).getBytes("UTF-8"))
					sb.append(String.format("%%%02X", b & 0xFF));
			}
			catch (Exception ex)
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
