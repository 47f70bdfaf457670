package com.jallatia.edt.common;

/**
 * Class that models the Unchecked Exception associated with ESS server
 * 
 * @see EDTUncheckedException
 */
public class ESSServerCommunicationException extends EDTUncheckedException
{
    private static final long serialVersionUID = 4145200993162899033L;

    public static final int COULD_NOT_COMMUNICATE_WITH_URL_1001 = 1001;

    private String fXMLMessage;
    private String fURL;
    
    /**
     * External constructor for constructing an ESSServerCommunicationException.
     * @param   errorCode    error code associated with exception   
     */
    public ESSServerCommunicationException(int errorCode)
    {
        // The message is looked up from the error code and is null when the bundle has no entry
        // for that code.
        super(ErrorCodes.getErrorString(errorCode));
        fErrorCode = errorCode;
    }
    
    /**
     * External constructor for constructing an ESSServerCommunicationException.
     * @param   errorCode    error code associated with exception
     * @param   cause        cause of the exception
     */
    public ESSServerCommunicationException(int errorCode, Throwable cause)
    {
        // As above, but the cause is also kept for getCause().
        super(ErrorCodes.getErrorString(errorCode), cause);
        fErrorCode = errorCode;
    }
    
    /**
     * External constructor for constructing an ESSServerCommunicationException.
     * @param   message   The detail message for the exception
     */
    public ESSServerCommunicationException(String message)
    {
        // The error code stays 0 for the message-only constructors.
        super(message);
    }
    

    /**
     * External constructor for constructing an ESSServerCommunicationException.
     * @param   message   The detail message for the exception
     * @param   cause    The cause of the exception
     */
    public ESSServerCommunicationException(String message, Throwable cause)
    {
        // No error code is set here; getErrorCode() returns 0 unless setErrorCode is called.
        super(message, cause);
    }
    
    /**
     * External accessor method to get URL
     * @return  URL associated with exception
     */
    public String getURL()
    {
        // The URL and XML message are null unless set after construction, since no constructor
        // takes them.
        return fURL;
    }
    
    /**
     * External accessor method to get the XML message
     * @return XML message associated with exception
     */
    public String getXMLMessage()
    {
        return fXMLMessage;
    }
    
    /**
     * External setter method to set URL of the corresponding API
     * @param   URL  URL for setting
     */
    public void setURL(String URL)
    {
        fURL = URL;
    }
    
    /**
     * External setter method to set XML message associated with the exception
     * @param   message  XML message for setting
     */
    public void setXMLMessage(String message)
    {
        fXMLMessage = message;
    }
}
