package com.lanretro.digest;

/**
 * Raised when the certificate path validation fails.
 */
public final class VerificationFailedException extends CertException
{

	/**
	 * @param tm "thisMethod()" -- string added to the beginning of 'msg' to indicate
	 * the method where this exception occurred.
	 * @param msg the message
	 */
	VerificationFailedException (String tm, String msg)
	{
		super(tm, msg);
	}

}
