/*
 * Helper routines for the digest classes: hex-to-byte conversion and back, signed byte comparison,
 * stack trace capture through StringBufferWriter, and debug logging under one fixed tag.
 */
package com.lanretro.digest;

import android.util.Log;

import java.io.PrintWriter;

//
// Generic digest/certificate-related utility methods.
//
public final class DigestUtil
{
	public static String TAG = "AndroidGfs";

	//------------------------------------------------------------
	// Methods
	//------------------------------------------------------------

	// Convert a hex string to a binary byte array.
	public static int hexToBytes(String hexStr, byte[] byteArr)
			throws ChainException
	{
		int i;
		if ( byteArr.length < (hexStr.length() / 2) )
			throw new ChainException(
					"GfsUtil::ConvertHexStringToBin(String,byte[]): iBinSize must be <= strHex.length() / 2");

		if ((hexStr.length() % 2) != 0)
			throw new ChainException("GfsUtil::ConvertHexStringToBin(String,byte[]): strHex.length() must be even.");

		i = 0;

		int j = 0;
		// Each pair of characters becomes one byte, e.g. "0aff" fills 0x0a and 0xff (stored as -1)
		// and returns 2; a non-hex pair makes Integer.valueOf throw NumberFormatException.
		while (i < hexStr.length()) {
			String str = hexStr.substring(i, i + 2);
			i += 2;
			Integer intVal = Integer.valueOf(str, 16);
			byteArr[j++] = (byte)intVal.intValue();
		}
		return j;
	}

	public static int compareBytes(byte[] byte1, byte[] byte2, int len)
	{
		for (int i = 0; i < len; ++i) {
			if(byte1[i] != byte2[i]) {
				// Bytes compare as signed values, so 0xff (-1) orders below 0x01; len must not
				// exceed either array length.
				return (byte1[i] < byte2[i]) ? -1 : 1;
			}
		}
		return 0;
	}

	public static String stackTraceToString(Throwable thr)
	{
			StringBufferWriter bufWriter = new StringBufferWriter();
			thr.printStackTrace(new PrintWriter(bufWriter));
			return bufWriter.toString();
	}

	/**
	 * @brief return a sha1 hex string from sha1 binary data.
	 **/
	public static String bytesToHex(byte[] hashdata)
	{
		StringBuffer hexStr = new StringBuffer(hashdata.length*2);
		for(int i = 0; i < hashdata.length; ++i) {
			Byte aByte = new Byte(hashdata[i]);
			int by = aByte.intValue();
			// The masks take the two nibbles of the sign-extended value, so -1 yields "ff"; each
			// byte always gives two lowercase digits.
			hexStr.append(Integer.toString((by & 0xf0) >> 4, 16));
			hexStr.append(Integer.toString(by & 0xf, 16));
		}
		return hexStr.toString();
	}

	public static void logDebug(String tag, String message) {
		Log.d(TAG, tag + "-" + message);
	}
}
