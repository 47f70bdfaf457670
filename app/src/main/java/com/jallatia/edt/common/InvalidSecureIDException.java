package com.jallatia.edt.common;

/**
 * Class that models exception which indicates that the Secure ID provided is not valid for the SDK operation.
 * 
 * @see java.lang.RuntimeException
 */
public class InvalidSecureIDException extends EDTUncheckedException
{
    private static final long serialVersionUID = 6890482325446749548L;
    
    /** Field that holds secure id */
    private String fSecureID;
    
    /**
     * External constructor for constructing an InvalidSecureIDException.
     * @param   secureID    The secure id
     */
    public InvalidSecureIDException(String secureID)
    {
        // No message is given, so getMessage() returns null and only the secure ID identifies the
        // failure.
        fSecureID = secureID;
    }
    /**
     * External constructor for constructing an InvalidSecureIDException.
     * @param   secureID    The secure id
     * @param   message     Detail message
     */
    public InvalidSecureIDException(String secureID, String message)
    {
        // The error code is never set by these constructors and stays 0 unless setErrorCode is
        // called.
        super(message);
        fSecureID = secureID;
    }
    /**
     * External accessor method to get secure id
     * @return  String that indicates secure ID of the end user
     */
    public String getSecureID()
    {
        return fSecureID;
    }
    
}
