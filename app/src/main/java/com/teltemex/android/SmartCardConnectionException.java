package com.teltemex.android;

/**
 * Thrown when a card call is made while the card service is not (yet) bound.
 */
public class SmartCardConnectionException extends SmartCardException {

	private static final long serialVersionUID = 1L;

	/**
	 * Protected, so only this package and subclasses create it. The default message names the
	 * unbound service.
	 */
	protected SmartCardConnectionException() {
		super("Not connected to SmartCard service.");
	}

	protected SmartCardConnectionException(String msg) {
		super(msg);
	}
}
