package com.lanretro.digest;

/**
 * Raised for a validity problem; carries the date concerned.
 */
public final class ValidityException extends CertException
{

    /**
     * @param tm
     *            "thisMethod()" -- string added to the beginning of 'msg' to
     *            indicate the method where this exception occurred.
     * @param msg
     *            the message
     * @param validityDate
     *            the validity date concerned
     */
    ValidityException(String tm, String msg, String validityDate)
    {
        super(tm, msg, validityDate);
    }
}
