package com.fennolix.nitroid.helpers;

import com.fennolix.crypto.ICryptor;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Base64 decoding of a stream that arrives in chunks of any size. The characters of an
 * incomplete 4-character group are kept for the next chunk written to the same target; line
 * breaks and other characters outside the alphabet are skipped.
 */
public class StreamableBase64
{
	/**
	 * Keyed by the target written to; the keys are weak, so a dropped target's unfinished group
	 * goes with it.
	 */
	static final Map<Object, int[]> mPending = new WeakHashMap<Object, int[]>();

	static int value(int c)
	{
		if (c >= 'A' && c <= 'Z') return c - 'A';
		if (c >= 'a' && c <= 'z') return c - 'a' + 26;
		if (c >= '0' && c <= '9') return c - '0' + 52;
		// Both the standard and the URL-safe alphabet are accepted.
		if (c == '+' || c == '-') return 62;
		if (c == '/' || c == '_') return 63;
		return -1;
	}

	// Decodes the chunk; the state kept per target is [characters in the group, their bits].
	static synchronized byte[] decodeChunk(Object target, byte[] buf, int off, int len)
	{
		int[] st = mPending.get(target);
		if (st == null)
		{
			st = new int[2];
			mPending.put(target, st);
		}
		// Room for every group that len new characters plus up to 3 kept ones can complete; len 8
		// gives 12 bytes.
		byte[] out = new byte[(len + 4) * 3 / 4 + 3];
		int n = 0;
		for (int i = off; i < off + len; i++)
		{
			int c = buf[i] & 0xFF;
			if (c == '=')
			{
				// padding: flush what the group holds and ignore the rest of the group
				if (st[0] == 2)
					out[n++] = (byte) (st[1] >> 4);
				else if (st[0] == 3)
				{
					// Three characters are 18 bits, the top 16 being two bytes; two characters are
					// 12 bits, the top 8 being one byte.
					out[n++] = (byte) (st[1] >> 10);
					out[n++] = (byte) (st[1] >> 2);
				}
				// A lone character, or an empty group at a second '=', yields nothing.
				st[0] = 0;
				st[1] = 0;
				continue;
			}
			int v = value(c);
			if (v < 0)
				continue;
			// Never more than 24 bits, since the group is cleared at four characters.
			st[1] = (st[1] << 6) | v;
			st[0]++;
			if (st[0] == 4)
			{
				out[n++] = (byte) (st[1] >> 16);
				out[n++] = (byte) (st[1] >> 8);
				out[n++] = (byte) st[1];
				st[0] = 0;
				st[1] = 0;
			}
		}
		byte[] res = new byte[n];
		System.arraycopy(out, 0, res, 0, n);
		return res;
	}

	public static void decode(byte[] buf, int off, int len, OutputStream out) throws IOException
	{
		byte[] dec = decodeChunk(out, buf, off, len);
		out.write(dec);
	}

	public static void decode(byte[] buf, int off, int len, ICryptor out) throws IOException
	{
		byte[] dec = decodeChunk(out, buf, off, len);
		if (dec.length > 0)
			out.writeBytes(dec, dec.length);
	}
}
