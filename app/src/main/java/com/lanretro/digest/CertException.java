package com.lanretro.digest;

/**
 * Base of the guard-file and certificate check failures. The message is "method: msg[ (detail)]".
 */
public class CertException extends Exception
{
	CertException(String msg)
	{
		super(msg);
	}

	/**
	 * @param tm "thisMethod()" -- added to the beginning of the message
	 * @param msg the message
	 */
	CertException(String tm, String msg)
	{
		super(tm + ": " + msg);
	}

	/**
	 * @param tm "thisMethod()" -- added to the beginning of the message
	 * @param msg the message
	 * @param detail additional detail
	 */
	CertException(String tm, String msg, String detail)
	{
		super(tm + ": " + msg + " (" + detail + ")");
	}
}
