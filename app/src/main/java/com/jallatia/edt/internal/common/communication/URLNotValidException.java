package com.jallatia.edt.internal.common.communication;

import com.jallatia.edt.common.ESSServerCommunicationException;

/**
 * Error indicating that the ESS Server URL used does not pass preliminary sanity checks.
 *
 */
public class URLNotValidException extends ESSServerCommunicationException {
    
    private static final long serialVersionUID = -5181413519684323564L;

    /**
     * The constructor does not set this code. Callers that want it must call setErrorCode
     * themselves.
     */
    public static final int URL_NOT_VALID_4003 = 4003;

    /**
     * Constructor that takes the URL that failed and a detail message
     * @param url - The URL that could not be validated
     * @param message - The detailed error message reason why the URL validation failed
     */
    public URLNotValidException(String url, String message) {
        // The message is passed through as given, without the ErrorCodes extended-info wrapping
        // used by the other errors here.
        super(message);
        setURL(url);
    }
}
