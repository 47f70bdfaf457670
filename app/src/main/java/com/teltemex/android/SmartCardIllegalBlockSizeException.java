/*
 * Signals input longer than the key length. Both sizes go into the message, so (300, 256) reads
 * "data too large (300)… keylength (256)".
 */
package com.teltemex.android;

public class SmartCardIllegalBlockSizeException extends SmartCardException {

	private static final long serialVersionUID = -2097823071680125450L;

	protected SmartCardIllegalBlockSizeException(int blockSize, int keysize) {
		super("data too large (" + blockSize
				+ "), have to be less than or equal to keylength (" + keysize
				+ ")");
	}
}
