/*
 * Common parent for the login and PIN failures in this package. It carries only a message.
 */
package com.teltemex.android;

public class SmartCardLoginException extends SmartCardException {

	private static final long serialVersionUID = 7318540430518238077L;

	protected SmartCardLoginException(String msg) {
		super(msg);
	}
}
