package com.teltemex.android.security.util;

public class HexDump {

	private static final byte[] HEX_CHAR = {'0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

	/**
	 * This method simply print a byte array as hexa number with the format
	 * [0xAA 0xFF ..]
	 */
	public static final String dumpBytes(byte buffer[]) {
		String result = "";
		// A null buffer gives an empty string rather than an exception.
		if (buffer == null) {
			result = "";
		} else {
			StringBuffer strBuf = new StringBuffer();
			for (int i = 0; i < buffer.length; i++) {
				// Masking with 0x00F0 before shifting keeps sign extension out of the index, so
				// byte -1 prints as "0xFF ".
				strBuf.append("0x").append(
						(char) HEX_CHAR[(buffer[i] & 0x00F0) >> 4]).append(
						(char) HEX_CHAR[buffer[i] & 0x000F]).append(" ");
			}
			result = strBuf.toString();
		}
		return result;
	}

}
