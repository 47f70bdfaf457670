/*
 * Login failure that records how many PIN attempts remain. The count is stored for
 * getAttemptsRemaining and also put in the message, for example "attempts remaining: 2".
 */
package com.teltemex.android;

public class SmartCardLoginFailedException extends SmartCardLoginException {
	
	private static final long serialVersionUID = 5708216961895549104L;
	
	private int mAttemptsRemaining;

	protected SmartCardLoginFailedException(int attemptsRemaining) {
		super("Login failed (attempts remaining: " + attemptsRemaining + ")");
		mAttemptsRemaining = attemptsRemaining;
	}
	
	public int getAttemptsRemaining() {
		return mAttemptsRemaining;
	}

}
