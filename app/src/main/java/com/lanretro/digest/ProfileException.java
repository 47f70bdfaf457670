package com.lanretro.digest;

/**
 * A guard-file or certificate check failure (see CertException).
 */
public final class ProfileException extends CertException
{
	ProfileException(String msg)
	{
		super(msg);
	}

	ProfileException(String tm, String msg)
	{
		super(tm, msg);
	}

	ProfileException(String tm, String msg, String detail)
	{
		super(tm, msg, detail);
	}
}
