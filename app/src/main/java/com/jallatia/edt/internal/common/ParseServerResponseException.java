package com.jallatia.edt.internal.common;

import com.jallatia.edt.common.ESSServerCommunicationException;

/**
 * Thrown when a server response cannot be parsed
 * 
 */
public class ParseServerResponseException extends
        ESSServerCommunicationException {

	private static final long serialVersionUID = -182541422308718590L;

	/**
	 * This is the same value as the 1002 code that AbstractServiceModel uses for a response
	 * failure, so both report the same error code.
	 */
	public static final int XML_INVALID_1002 = 1002;

	/**
	 * The server response being parsed
	 */
	protected String fResponse;
    /**
     * Construct a ParseServerResponseException
     * 
     * @see com.jallatia.edt.common.ESSServerCommunicationException#ESSServerCommunicationException(int)
     */
    public ParseServerResponseException(int errorCode) {
        // No constructor sets fResponse. It stays null until setResponse is called, so getResponse
        // may return null.
        super(errorCode);
    }

    /**
     * Construct a ParseServerResponseException
     * 
     * @see com.jallatia.edt.common.ESSServerCommunicationException#ESSServerCommunicationException(int, Throwable)
     */
    public ParseServerResponseException(int errorCode, Throwable cause) {
        super(errorCode, cause);
    }

    /**
     * Construct a ParseServerResponseException
     * 
     * @see com.jallatia.edt.common.ESSServerCommunicationException#ESSServerCommunicationException(String)
     */
    public ParseServerResponseException(String message) {
        super(message);
    }

    /**
     * Construct a ParseServerResponseException
     * 
     * @see com.jallatia.edt.common.ESSServerCommunicationException#ESSServerCommunicationException(String, Throwable)
     */
    public ParseServerResponseException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * @return the response from the ESS
     */
    public String getResponse() {
        return fResponse;
    }

    /**
     * Set the response from the ESS
     * 
     * @param response
     *            the response from the ESS
     */
    public void setResponse(String response) {
        fResponse = response;
    }

}
