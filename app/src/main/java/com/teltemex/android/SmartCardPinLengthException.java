/*
 * Reports a PIN outside the allowed length range. Note the argument order: (3, 4, 8) gives "Pin
 * must be between 4 and 8 characters. Supplied length is 3".
 */
package com.teltemex.android;

public class SmartCardPinLengthException extends SmartCardPinInvalidException {

	private static final long serialVersionUID = -8381954656429638128L;

	protected SmartCardPinLengthException(int length, int minlength, int maxlength) {
		super("Pin must be between " + minlength + " and " + maxlength
				+ " characters. Supplied length is " + length);
	}
}
