package com.fennolix.nitroid.sym.utiity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import android.util.Base64;

/**
 * Turns a Serializable into a string that fits in SharedPreferences, and back.
 */
public class SYMObjectSerializer
{
	public static String serialize(Serializable obj) throws IOException
	{
		// null becomes "", and deserialize turns "" back into null.
		if (obj == null)
			return "";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(obj);
		out.close();
		// NO_WRAP keeps the string on one line; deserialize decodes it with the same flag.
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	public static Object deserialize(String str) throws IOException, ClassNotFoundException
	{
		if (str == null || str.length() == 0)
			return null;
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
		try
		{
			return in.readObject();
		} finally
		{
			// Closed even when readObject throws.
			in.close();
		}
	}
}
