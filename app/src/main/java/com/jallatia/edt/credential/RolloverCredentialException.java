package com.jallatia.edt.credential;

import com.jallatia.edt.common.EDTCheckedException;
import com.jallatia.edt.common.ErrorCodes;

/**
 * EDT SDK exception thrown to raise issues regarding rollover to calling 
 * code, as thrown by CredentialService#rolloverCredentials(Password).
 * An error code can be turned into its message using ErrorCodes.
 */
public class RolloverCredentialException extends EDTCheckedException {

	/**
	 * The message comes from ErrorCodes for the given code, and the code is stored for callers.
	 * The string-based and cause-based constructors do not set a code.
	 */
	public RolloverCredentialException(int errorCode) {
		super(ErrorCodes.getErrorString(errorCode));
		this.fErrorCode = errorCode;
	}

	public RolloverCredentialException(String message) {
		super(message);
	}

	public RolloverCredentialException(String message, Throwable throwable) {
		super(message, throwable);
	}
	
	public RolloverCredentialException(Throwable throwable) {
		super(throwable);
	}

	private static final long serialVersionUID = 7295152901781972321L;

}
