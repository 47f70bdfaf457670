package com.lanretro.digest;

/**
 * Exception carrying a status failure, with the method name before the message.
 */
public final class StatusException extends CertException
{

	/**
	 * @param tm "thisMethod()" -- string added to the beginning of 'msg' to indicate
	 * the method where this exception occurred.
	 * @param msg the message
	 */
	StatusException (String tm, String msg)
	{
		super(tm, msg);
	}

}
