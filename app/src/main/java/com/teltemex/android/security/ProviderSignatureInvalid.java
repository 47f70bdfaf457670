/*
 * Signals that the provider package's signing certificates were rejected: no package info was
 * returned, there was more than one certificate, or the single certificate did not match the
 * expected one. Its constructors only forward to ProviderException.
 */
package com.teltemex.android.security;

public class ProviderSignatureInvalid extends ProviderException {

	private static final long serialVersionUID = 9166797049069680828L;

	public ProviderSignatureInvalid() {
		super();
	}

	public ProviderSignatureInvalid(String detailMessage) {
		super(detailMessage);
	}

	public ProviderSignatureInvalid(Throwable throwable) {
		super(throwable);
	}

	public ProviderSignatureInvalid(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
