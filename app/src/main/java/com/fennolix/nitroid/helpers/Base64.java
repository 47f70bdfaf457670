package com.fennolix.nitroid.helpers;

import java.io.IOException;
import java.io.Writer;

/**
 * Base64 (RFC 2045 alphabet) over android.util.Base64. The line-broken form is the MIME one:
 * lines of 76 characters ended by CRLF.
 */
public class Base64
{
	public static String encode(byte[] data)
	{
		return encode(data, false);
	}

	public static String encode(byte[] data, boolean bLineBreaks)
	{
		if (data == null)
			return null;
		if (!bLineBreaks)
			return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
		// A CRLF goes after each 76 characters only when more follow, then one ends the text. 100
		// characters give 76, CRLF, 24, CRLF; empty data gives just "\r\n".
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP).replaceAll("(.{76})(?=.)", "$1\r\n") + "\r\n";
	}

	// Writes the encoding to the writer, in MIME lines when bLineBreaks is set.
	public static void encode(byte[] data, Writer out, boolean bLineBreaks) throws IOException
	{
		String s = android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
		if (!bLineBreaks)
		{
			out.write(s);
			return;
		}
		// Same line layout as the string form, except that empty data writes nothing here.
		for (int i = 0; i < s.length(); i += 76)
		{
			out.write(s, i, Math.min(76, s.length() - i));
			out.write("\r\n");
		}
	}

	// Decodes, skipping line breaks and other white space; null for null.
	public static byte[] decode(String s)
	{
		if (s == null)
			return null;
		// Input that isn't Base64 makes android.util.Base64 throw IllegalArgumentException.
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}
}
