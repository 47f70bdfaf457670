package com.lanretro.digest;

/**
 * Raised when checking the certificate signature fails.
 */
public final class SignatureVerifyException extends CertException
{

    /**
     * @param msg
     *            the message
     */
    SignatureVerifyException(String msg)
    {
        super(msg);
    }

    /**
     * @param tm
     *            "thisMethod()" -- string added to the beginning of 'msg' to
     *            indicate the method where this exception occurred.
     * @param msg
     *            the message
     */
    SignatureVerifyException(String tm, String msg)
    {
        super(tm, msg);
    }

}
