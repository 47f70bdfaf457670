package com.jallatia.edt.common;

/**
 * Class that models the Unchecked Exceptions related to sdk operation. It is used as base for all other Unchecked Exceptions.
 * 
 * @see java.lang.RuntimeException
 */
public abstract class EDTUncheckedException extends RuntimeException
{
    private static final long serialVersionUID = 1272281818396822135L;

    /** Field that holds error code */
    protected int fErrorCode;
    
    /** Field that holds cause of exception */
    protected Throwable fEDTCause;
    
    /**
     * External constructor for constructing a EDTUncheckedException with no detail message.
     */
    public EDTUncheckedException()
    {
        super();
    }
    
    /**
     * External constructor for constructing a EDTUncheckedException with detail message.
     * @param   message   The detail message for the exception
     */
    public EDTUncheckedException(String message)
    {
        super(message);
    }
    
    /**
     * External constructor for constructing a EDTUncheckedException with detail message and cause.
     * @param   message   The detail message for the exception
     * @param   cause     The cause of the exception
     */
    public EDTUncheckedException(String message, Throwable cause)
    {
        // The cause is not given to RuntimeException; it is held in fEDTCause so that the getCause
        // override can return it.
        super(message);
        fEDTCause = cause;
    }

    /**
     * External constructor for constructing a EDTUncheckedException with cause.
     * @param   cause     The cause of the exception
     */
    public EDTUncheckedException(Throwable cause)
    {
        // With only a cause, getMessage() returns null instead of the cause's toString.
        super();
        fEDTCause = cause;
    }

    /**
     * Returns the cause of this {@code Exception} or {@code null} if the
     * cause is nonexistent or unknown.
     * @return     the cause of this {@code Exception} or {@code null} if the
     *   cause is nonexistent or unknown.
     */
    @Override
    public Throwable getCause()
    {
        // This overrides Throwable's cause, so toString of the stack trace shows this field and
        // ignores initCause.
        return fEDTCause;
    }
    
    /**
     * External accessor method to get error code
     * @return     error code as int
     */
    public int getErrorCode()
    {
        // This is 0 unless a subclass constructor or setErrorCode has set it.
        return fErrorCode;
    }
    
    /**
     * External setter method to set error code
     * @param   errorCode   error code as int
     */
    public void setErrorCode(int errorCode)
    {
        // The error code is not tied to the message and can be changed after the exception is
        // built.
        fErrorCode = errorCode;
    }
}
