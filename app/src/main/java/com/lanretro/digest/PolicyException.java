package com.lanretro.digest;

/**
 * Exception for a policy rule failure.
 */
public final class PolicyException extends CertException
{

    /**
     * @param msg
     *            the message
     */
    PolicyException(String msg)
    {
        super(msg);
    }
}
