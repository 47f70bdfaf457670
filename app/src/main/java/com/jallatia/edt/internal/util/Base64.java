package com.jallatia.edt.internal.util;

import java.io.ByteArrayOutputStream;

/**
 * Base64 (RFC 2045 alphabet) for the XML messages and PEM bodies exchanged with the services.
 */
public class Base64 {

	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	private Base64() {
	}

	/**
	 * Encodes the data on a single line, without line breaks.
	 */
	public static String encode(byte[] data) {
		StringBuffer result = new StringBuffer(((data.length + 2) / 3) * 4);
		for (int i = 0; i < data.length; i += 3) {
			int b0 = data[i] & 0xff;
			int b1 = i + 1 < data.length ? data[i + 1] & 0xff : 0;
			int b2 = i + 2 < data.length ? data[i + 2] & 0xff : 0;
			result.append(ALPHABET[b0 >> 2]);
			result.append(ALPHABET[((b0 & 0x03) << 4) | (b1 >> 4)]);
			result.append(i + 1 < data.length ? ALPHABET[((b1 & 0x0f) << 2) | (b2 >> 6)] : '=');
			result.append(i + 2 < data.length ? ALPHABET[b2 & 0x3f] : '=');
		}
		return result.toString();
	}

	/**
	 * Decodes Base64 text; white space and line breaks are skipped, decoding stops at the padding.
	 */
	public static byte[] decode(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 3 / 4);
		int buffer = 0;
		int bits = 0;
		for (int i = 0; i < data.length; i++) {
			int c = data[i];
			if (c == '=') {
				break;
			}
			int value;
			if (c >= 'A' && c <= 'Z') {
				value = c - 'A';
			} else if (c >= 'a' && c <= 'z') {
				value = c - 'a' + 26;
			} else if (c >= '0' && c <= '9') {
				value = c - '0' + 52;
			} else if (c == '+') {
				value = 62;
			} else if (c == '/') {
				value = 63;
			} else {
				continue;
			}
			buffer = (buffer << 6) | value;
			bits += 6;
			if (bits >= 8) {
				bits -= 8;
				out.write((buffer >> bits) & 0xff);
			}
		}
		return out.toByteArray();
	}
}
