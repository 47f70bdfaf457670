/*
 * Carries a raw numeric card error code. The code is kept for getErrorCode and also appears in the
 * message as "Errorcode: <code>".
 */
package com.teltemex.android;

public class SmartCardInternException extends SmartCardException {

	private static final long serialVersionUID = 7874347172862162217L;

	private int mErrorCode;

	protected SmartCardInternException(int code) {
		super("Errorcode: " + String.valueOf(code));
		mErrorCode = code;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
