package com.jallatia.edt.credential;

import com.jallatia.edt.common.EDTCheckedException;

/**
 * EDT SDK exception thrown to expose registration issues to callers of the
 * CredentialService#registerCredentials(RegistrationInfo) method.
 */
public class RegisterCredentialException extends EDTCheckedException {


	private static final long serialVersionUID = -3709006201581407901L;

	/**
	 * No-argument form for cases with nothing more to report. The message and cause are left to
	 * the superclass defaults.
	 */
	public RegisterCredentialException() {
	}

	public RegisterCredentialException(String message) {
		super(message);
	}
	
	public RegisterCredentialException(String message, Throwable throwable) {
		super(message,throwable);
	}

	public RegisterCredentialException(Throwable throwable) {
		super(throwable);
	}
}
