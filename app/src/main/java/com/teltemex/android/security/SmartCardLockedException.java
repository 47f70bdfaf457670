package com.teltemex.android.security;

/**
 * Distinct from com.teltemex.android.SmartCardLockedException; it is the JAAS-side version thrown
 * by the provider.
 */
public class SmartCardLockedException extends SmartCardFailedLoginException {

	private static final long serialVersionUID = -4096931502496760995L;
	
	protected SmartCardLockedException() {
		super("SmartCard is locked");
	}
	
	protected SmartCardLockedException(String error) {
		super(error);
	}
	
}
