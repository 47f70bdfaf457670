/*
 * JAAS LoginException thrown by the provider when the card rejects a PIN. The no-argument form
 * uses a generic message.
 */
package com.teltemex.android.security;

import javax.security.auth.login.LoginException;

public class SmartCardFailedLoginException extends LoginException {

	private static final long serialVersionUID = 5955285642251877380L;
	
	protected SmartCardFailedLoginException() {
		super("General SmartCard Login Failed Error");
	}
	
	protected SmartCardFailedLoginException(String error) {
		super(error);
	}
}
