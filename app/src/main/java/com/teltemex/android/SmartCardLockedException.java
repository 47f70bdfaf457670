/*
 * Login failure fixed at zero remaining attempts, which it passes to the parent constructor.
 */
package com.teltemex.android;

public class SmartCardLockedException extends SmartCardLoginFailedException{

	private static final long serialVersionUID = -4947952228982120214L;

	protected SmartCardLockedException() {
		super(0);
	}

}
