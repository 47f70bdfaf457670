package com.jallatia.edt.internal.common;

import com.jallatia.edt.common.registry.CryptograpyException;

/**
 * Thrown when an illegal argument is given to a cryptography operation.
 */
public class IllegalCrytographyArgumentException extends CryptograpyException {

    private static final long serialVersionUID = -3277530901007737601L;

    /**
     * Constructs the exception using an integer encoded error code.
     * 
     * @param errorCode
     *            the known error code of this exception.
     */
    public IllegalCrytographyArgumentException(int errorCode) {
        // Both constructors pass straight to CryptograpyException. This class adds no state, only
        // a distinct type that callers can catch.
        super(errorCode);
    }

    /**
     * Constructs the exception using a more elaborate exception message
     * that is used to inform the application of the specific conditions under
     * which the exception occurred.
     * 
     * @param message
     *            is the more specific description of the conditions under which
     *            the exception occurred.
     */
    public IllegalCrytographyArgumentException(String message) {
        super(message);
    }
}
