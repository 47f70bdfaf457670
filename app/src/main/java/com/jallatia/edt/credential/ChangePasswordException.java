/*
 * Checked exception for a password change that failed or was rejected, built from an error code
 * whose message comes from ErrorCodes, a message with the resulting Password, or a cause.
 */
package com.jallatia.edt.credential;

import com.jallatia.edt.common.EDTCheckedException;
import com.jallatia.edt.common.ErrorCodes;
import com.jallatia.edt.credential.domain.Password;

public class ChangePasswordException extends EDTCheckedException {


	private static final long serialVersionUID = -818131028011582782L;

	public ChangePasswordException(int errorCode) {
		super(ErrorCodes.getErrorString(errorCode));
		this.fErrorCode = errorCode;
	}

	public ChangePasswordException(String message, Password password) {
		super(message);
		this.fPassword = password;
	}

	public ChangePasswordException(String message, Throwable throwable) {
		super(message, throwable);
	}
	
	public ChangePasswordException(Throwable throwable) {
		super(throwable);
	}


	/**
	 * @return The new password AFTER a password change attempt.
	 */
	public Password getPassword() {
		// Only the message-and-password constructor assigns fPassword, so this returns null for
		// exceptions built any other way.
		return this.fPassword;
	}


	protected Password fPassword;
}
