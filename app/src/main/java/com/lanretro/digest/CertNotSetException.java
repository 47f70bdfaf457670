package com.lanretro.digest;

/**
 * Raised when a method needs a certificate and none is set.
 */
public final class CertNotSetException extends CertException
{

    /**
     * @param tm
     *            "thisMethod()" -- string added to the beginning of 'msg' to
     *            indicate the method where this exception occurred.
     * @param msg
     *            "certificate not set"
     */
    CertNotSetException(String tm, String msg)
    {
        super(tm, msg);
    }

}
