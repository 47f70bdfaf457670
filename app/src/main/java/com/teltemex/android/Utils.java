/*
 * Static helpers over caller-supplied byte arrays: they fill fixed-width slots in a shared buffer,
 * reverse bytes, truncate arrays and read little-endian ints. No state is kept between calls.
 */
package com.teltemex.android;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

final class Utils {

	/**
	 * Skips leading zero bytes, then copies at most length bytes left-aligned into slot pos, which
	 * starts at length*pos. For example, {0,0,5,6} with length 4 and pos 1 fills dest[4..5].
	 */
	public static void alignByteArrayLeft(byte[] dest, byte[] data, int length,
			int pos) {
		int offset = 0;
		while (offset < data.length && data[offset] == (byte) 0x00) {
			offset++;
		}
		System.arraycopy(data, offset, dest, length * pos,
				Math.min(data.length - offset, length));
	}

	/**
	 * Copies the trailing bytes right-aligned so they end at the end of slot pos. For example,
	 * {1,2,3} with size 4 and pos 0 fills dest[1..3], and longer data keeps only its last
	 * localBufferSize bytes.
	 */
	public static void alignByteArrayRight(byte[] dest, byte[] data,
			int localBufferSize, int pos) {

		int alignedLength = Math.min(data.length, localBufferSize);

		System.arraycopy(data, data.length - alignedLength, dest,
				localBufferSize - alignedLength + localBufferSize * pos,
				alignedLength);
	}

	static int byteArrayToInteger(byte b[]) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(b);
		DataInputStream is = new DataInputStream(bais);
		// readInt is big-endian, so reversing its bytes yields a little-endian reading: {1,0,0,0}
		// gives 1. Fewer than four bytes cause an EOFException.
		int value = Integer.reverseBytes(is.readInt());
		return value;
	}

	static void reverseByteArray(byte[] data) {

		int len = data.length;
		byte tmp;

		for (int i = 0; i < len / 2; i++) {
			tmp = data[i];
			data[i] = data[len - i - 1];
			data[len - i - 1] = tmp;
		}
	}

	/**
	 * Returns a new array holding the first length bytes. It throws if length exceeds data.length
	 * or is negative.
	 */
	public static byte[] shrinkByteArray(byte[] data, int length) {
		byte[] newBuffer = new byte[length];
		System.arraycopy(data, 0, newBuffer, 0, length);
		return newBuffer;
	}
}
