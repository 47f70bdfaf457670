/*
 * Checked exception for a failed credential retrieval, built from an error code, a message, a
 * cause, or a message with a cause.
 */
package com.jallatia.edt.credential;

import com.jallatia.edt.common.EDTCheckedException;
import com.jallatia.edt.common.ErrorCodes;

public class RetrieveCredentialException extends EDTCheckedException {

	/**
	 * The message is looked up from the code through ErrorCodes, and the code is kept in the
	 * inherited fErrorCode, which no other constructor here assigns.
	 */
	public RetrieveCredentialException(int errorCode) {
		super(ErrorCodes.getErrorString(errorCode));
		this.fErrorCode = errorCode;
	}
	
	public RetrieveCredentialException(String message) {
		super(message);
	}

	public RetrieveCredentialException(String message, Throwable throwable) {
		super(message, throwable);
	}

	public RetrieveCredentialException(Throwable throwable) {
		super(throwable);
	}

	
	private static final long serialVersionUID = 7661715565947372676L;

}
