package com.lanretro.digest;

/**
 * Exception for an expired certificate.
 */
public final class ExpiryException extends CertException
{

    /**
     * @param msg
     *            the message
     */
    ExpiryException(String msg)
    {
        super(msg);
    }
}
