package com.jallatia.edt.common.pki;

import com.jallatia.edt.common.EDTUncheckedException;
import com.jallatia.edt.common.ErrorCodes;

/**
 * This exception is used to encapsulate some other exception that has occurred in the underlying PKI handler. It can contain an 
 * error code, error message, and/or another throwable as its cause.
 */
public class EDTPKIException extends EDTUncheckedException
{ 
	private static final long serialVersionUID = -5846185500459587342L;
	
	public EDTPKIException(String message)
    {
        super(message);
    }
	
	public EDTPKIException(String message, Throwable e)
    {
        super(message, e);
    }
    /**
     * The message is looked up from the error code, and the code is kept for callers.
     */
    public EDTPKIException(int errorCode)
    {
        super(ErrorCodes.getErrorString(errorCode));
        fErrorCode = errorCode;
    }
    public EDTPKIException(int errorCode, Throwable cause)
    {
        super(ErrorCodes.getErrorString(errorCode), cause);
        fErrorCode = errorCode;
    }
}
