/*
 * Common abstract base for the provider loading errors, so callers can catch both with one clause.
 * Its constructors only pass the message and cause on to Exception.
 */
package com.teltemex.android.security;

public abstract class ProviderException extends Exception {

	private static final long serialVersionUID = -1888835405531090651L;

	public ProviderException() {
		super();
	}

	public ProviderException(String detailMessage) {
		super(detailMessage);
	}

	public ProviderException(Throwable throwable) {
		super(throwable);
	}

	public ProviderException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
