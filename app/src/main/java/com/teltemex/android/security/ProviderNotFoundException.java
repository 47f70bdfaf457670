/*
 * Signals that the provider package, its Loader class or a compatible public load method could not
 * be found, or that Loader.load threw while running. Its constructors only forward to
 * ProviderException.
 */
package com.teltemex.android.security;

public class ProviderNotFoundException extends ProviderException {

	private static final long serialVersionUID = -6353439501639943193L;

	public ProviderNotFoundException() {
		super();
	}

	public ProviderNotFoundException(String detailMessage) {
		super(detailMessage);
	}

	public ProviderNotFoundException(Throwable throwable) {
		super(throwable);
	}

	public ProviderNotFoundException(String detailedMessage, Throwable cause) {
		super(detailedMessage, cause);
	}

}
