package com.jallatia.edt.common;

/**
 * Class that models the Unchecked Exceptions related in factory pattern
 * 
 * @see EDTUncheckedException
 */
public class EDTFactoryException extends EDTUncheckedException
{
    private static final long serialVersionUID = -5179224990493828029L;
    
    /**
     * External constructor for constructing an EDTFactoryException with no detail message.
     */
    public EDTFactoryException()
    {
        // No message and no cause; getCause() returns null.
        super();
    }
    
    /**
     * External constructor for constructing an EDTFactoryException with detail message.
     * @param   message   The detail message for the exception
     */
    public EDTFactoryException(String message)
    {
        super(message);
    }
    
    /**
     * External constructor for constructing an EDTFactoryException with detail message and cause.
     * @param   message   The detail message for the exception
     * @param   cause     The cause of the exception
     */
    public EDTFactoryException(String message, Throwable cause)
    {
        // The cause is kept by EDTUncheckedException in its own field rather than by
        // RuntimeException.
        super(message, cause);
    }

    /**
     * External constructor for constructing an EDTFactoryException with cause.
     * @param   cause     The cause of the exception
     */
    public EDTFactoryException(Throwable cause)
    {
        // The detail message stays null here; only getCause() returns the cause.
        super(cause);
    }
}
