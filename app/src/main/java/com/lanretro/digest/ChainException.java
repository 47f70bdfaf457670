package com.lanretro.digest;

/**
 * Raised when a certificate cannot be matched to the chain rules.
 */
public final class ChainException extends CertException
{

	/**
	 * @param msg the message
	 */
	ChainException (String msg)
	{
		super(msg);
	}

	/**
	 * @param tm "thisMethod()" -- string added to the beginning of 'msg' to indicate
	 * the method where this exception occurred.
	 * @param msg the message
	 */
	ChainException (String tm, String msg)
	{
		super(tm, msg);
	}

	/**
	 * @param tm "thisMethod()" -- string added to the beginning of 'msg' to indicate
	 * the method where this exception occurred.
	 * @param msg the message
	 * @param dn additional detail
	 */
	public ChainException (String tm, String msg, String dn)
	{
		super (tm, msg, dn); 
	}

}
