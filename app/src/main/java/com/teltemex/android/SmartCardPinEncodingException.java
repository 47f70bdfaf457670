/*
 * Invalid-PIN exception with a fixed message about characters in the PIN. It takes no arguments.
 */
package com.teltemex.android;

public class SmartCardPinEncodingException extends SmartCardPinInvalidException {

	private static final long serialVersionUID = -4316533290827737400L;

	protected SmartCardPinEncodingException() {
		super("There are invalid characters in the PIN.");
	}
}
