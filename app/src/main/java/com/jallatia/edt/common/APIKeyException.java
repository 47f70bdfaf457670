package com.jallatia.edt.common;

/**
 * Class that models exception which indicates that the API key is not acceptable by server.
 * 
 * @see java.lang.RuntimeException
 */
public class APIKeyException extends EDTUncheckedException 
{
    private static final long serialVersionUID = -6789759676225909094L;

    /** Field that holds invalid API key */
    private String fAPIKey;
    
    /**
     * External constructor for constructing an APIKeyException.
     * @param   apiKey     The invalid API key
     */
    public APIKeyException(String apiKey)
    {
        // Without a message or cause, getMessage() and getCause() both return null here; the key
        // is the only detail this exception carries.
        fAPIKey = apiKey;
    }
    
    /**
     * External constructor for constructing an APIKeyException.
     * @param   apiKey     The invalid API key
     * @param   message    Detail message
     */
    public APIKeyException(String apiKey, String message)
    {
        super(message);
        fAPIKey = apiKey;
    }
    
    /**
     * External constructor for constructing an APIKeyException.
     * @param   apiKey     The invalid API key
     * @param   message    Detail message
     * @param   cause      The cause of the exception
     */
    public APIKeyException(String apiKey, String message, Throwable cause)
    {
        // The cause is passed up and kept in the base class field, so getCause() returns it even
        // though the superclass is built from the message alone.
        super(message, cause);
        fAPIKey = apiKey;
    }
    
    /**
     * External constructor for constructing an APIKeyException.
     * @param   apiKey     The invalid API key
     * @param   cause      The cause of the exception
     */
    public APIKeyException(String apiKey, Throwable cause)
    {
        // Only the cause is kept; the detail message stays null, unlike
        // RuntimeException(Throwable), which would derive one from the cause.
        super(cause);
        fAPIKey = apiKey;
    }
    
    /**
     * External accessor method to get invalid API key
     * @return  String that models invalid API key
     */
    public String getAPIKey()
    {
        return fAPIKey;
    }
}
