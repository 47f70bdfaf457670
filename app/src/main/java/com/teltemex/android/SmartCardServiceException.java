/*
 * Wraps failures in talking to the smart-card service. The cause-only constructor uses a fixed
 * communication-error message, while the other two take the caller's message.
 */
package com.teltemex.android;

public class SmartCardServiceException extends SmartCardException {

	private static final long serialVersionUID = -2072927912288261777L;

	protected SmartCardServiceException(String msg) {
		super(msg);
	}
	
	protected SmartCardServiceException(String msg, Throwable e) {
		super(msg, e);
	}
	
	protected SmartCardServiceException(Throwable e) {
		super("SmartCard-Service communication error", e);
	}

}
