/*
 * Base checked exception for the smart-card layer. The no-message and cause-only constructors
 * supply a fixed default message.
 */
package com.teltemex.android;

public class SmartCardException extends Exception {

	private static final long serialVersionUID = 3967703008490681701L;

	protected SmartCardException() {
		super("Generell SmartCard error");
	}

	protected SmartCardException(String msg) {
		super(msg);
	}

	protected SmartCardException(String msg, Throwable e) {
		super(msg, e);
	}
	
	protected SmartCardException(Throwable e) {
		super("Generell SmartCard error", e);
	}
}
