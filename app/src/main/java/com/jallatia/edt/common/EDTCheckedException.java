package com.jallatia.edt.common;

/**
 * Class that models the Checked Exceptions thrown on the client side. It is used as base for all other checked Exceptions.
 * 
 * @see java.lang.Exception
 */
public abstract class EDTCheckedException extends Exception
{
    private static final long serialVersionUID = -4876273913182305334L;

    /** Field that holds error code */
    protected int fErrorCode;
    
    /** Field that holds cause of exception */
    protected Throwable fEDTCause;

    /**
     * External constructor for constructing an EDTCheckedException with no detail message.
     */
    public EDTCheckedException()
    {
        super();
    }
    

    /**
     * External constructor for constructing an EDTCheckedException with detail message.
     * @param   sMessage   The detail message for the exception
     */
    public EDTCheckedException(String sMessage)
    {
        super(sMessage);
    }

    /**
     * External constructor for constructing an EDTCheckedException with detail message and cause.
     * @param   sMessage   The detail message for the exception
     * @param   cause      The cause of the exception
     */
    public EDTCheckedException(String sMessage, Throwable cause)
    {
        // The cause is not handed to Exception; it is kept in fEDTCause and returned by the
        // getCause override, so initCause is never called by these constructors.
        super(sMessage);
        fEDTCause = cause;
    }

    /**
     * External constructor for constructing an EDTCheckedException with cause.
     * @param   cause      The cause of the exception
     */
    public EDTCheckedException(Throwable cause)
    {
        // The message stays null here, because Exception() is used rather than
        // Exception(Throwable), so getMessage() does not fall back to the cause's text.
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
        // This override is what callers see, including stack trace printing, so a cause given only
        // through initCause is not reported.
        return fEDTCause;
    }
    
    /**
     * External accessor method to get error code
     * @return     error code as int
     */
    public int getErrorCode()
    {
        // The error code is 0 unless setErrorCode was called, since no constructor here sets it.
        return fErrorCode;
    }
    
    /**
     * External setter method to set error code
     * @param   errorCode   error code as int
     */
    public void setErrorCode(int errorCode)
    {
        fErrorCode = errorCode;
    }
}
