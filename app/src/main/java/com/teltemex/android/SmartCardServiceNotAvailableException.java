/*
 * Connection exception with a fixed message, for when the smart-card service is not available.
 */
package com.teltemex.android;

public class SmartCardServiceNotAvailableException extends SmartCardConnectionException {

	private static final long serialVersionUID = -5326295605208633670L;

	protected SmartCardServiceNotAvailableException() {
		super("SmartCard service not available.");
	}
}
