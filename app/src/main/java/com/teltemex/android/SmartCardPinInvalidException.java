/*
 * Parent for PIN rejections. The length and character subclasses in this package extend it.
 */
package com.teltemex.android;

public class SmartCardPinInvalidException extends SmartCardLoginException {

	private static final long serialVersionUID = 6024332750736181684L;

	protected SmartCardPinInvalidException(String msg) {
		super(msg);
	}
}
