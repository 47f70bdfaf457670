/*
 * Unchecked exception for failures in the PKI layer. It is built from a free message, from a
 * numeric code, or from either one together with a cause. The code-based constructors first look
 * up the message text through ErrorCodes.getErrorString. They then store the code in the inherited
 * fErrorCode field. The message-only constructors do not assign fErrorCode.
 */
package com.jallatia.edt.common.pki;

import com.jallatia.edt.common.EDTUncheckedException;
import com.jallatia.edt.common.ErrorCodes;

/**
 * This exception is used to encapsulate some other exception that has occurred in the underlying PKI handler. It can contain an 
 * error code, error message, and/or another throwable as its cause.
 */
public class EDTPKIException extends EDTUncheckedException
{ 
	private static final long serialVersionUID = -5846185500459587342L;

	/**
	 * Codes from 2001 to 2511 for the int constructors; the numeric suffix of each name equals its
	 * value, for example INVALID_KEY_SIZE_2505 is 2505.
	 */
	public static final int NULL_ARGUMENT_2001 = 2001;
	public static final int INVALID_PRIVATE_KEY_2008 = 2008;
	public static final int INVALID_PUBLIC_KEY_2009 = 2009;
	public static final int INVALID_ARGUMENT_2501 = 2501;
	public static final int UNABLE_TO_ENCRYPT_PKCS7_CONTAINER_ERROR_2502 = 2502;
	public static final int PKCS7_CONTAINER_ENCODING_FAILED_2503 = 2503;
	public static final int SIGN_CONTENT_ERROR_2504 = 2504;
	public static final int INVALID_KEY_SIZE_2505 = 2505;
	public static final int KEYPAIRGEN_ALGORITHM_NOT_SUPPORTED_2506 = 2506;
	public static final int INVALID_SUBJECT_NAME_2507 = 2507;
	public static final int CERTIFICATE_REQUEST_FAILED_2508 = 2508;
	public static final int INVALID_ISSUER_NAME_2509 = 2509;
	public static final int CERTIFICATE_GENERATING_FAILED_2510 = 2510;
	public static final int CREATE_EDT_CERT_ERROR_2511 = 2511;
	
	public EDTPKIException(String message)
    {
        super(message);
    }
	
	public EDTPKIException(String message, Throwable e)
    {
        super(message, e);
    }
    /**
     * fErrorCode is assigned after super because Java requires the super call to come first, so
     * the message is resolved before the code is set.
     */
    public EDTPKIException(int errorCode)
    {
        super(ErrorCodes.getErrorString(errorCode));
        fErrorCode = errorCode;
    }
    public EDTPKIException(int errorCode, Throwable cause)
    {
        super(ErrorCodes.getErrorString(errorCode), cause);
        fErrorCode = errorCode;
    }
}
