package com.jallatia.edt.internal.common;

import com.jallatia.edt.common.EDTUncheckedException;
import com.jallatia.edt.common.ErrorCodes;

/**
 * An unchecked EDT exception
 * 
 * @see EDTUncheckedException
 */
public class EDTRuntimeException extends EDTUncheckedException {

    private static final long serialVersionUID = -4512253420367656267L;

    /**
     * Construct an instance of this class.
     * 
     * @param errorCode
     *            The error which provoked the exception.
     */
    public EDTRuntimeException(int errorCode) {
        // Only this constructor sets fErrorCode. The message-based constructors leave it as the
        // superclass sets it.
        super(ErrorCodes.getErrorString(errorCode));
        fErrorCode = errorCode;
    }

    /**
     * Construct an instance of this class.
     * 
     * @param message
     *            An informative message describing the exception.
     */
    public EDTRuntimeException(String message) {
        super(message);
    }

    /**
     * Construct an instance of this class.
     * 
     * @param message
     *            An informative message describing the exception.
     * @param cause
     *            The root cause of this exception.
     */
    public EDTRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
