package com.lanretro.digest;

/**
 * A guard-file or certificate check failure (see CertException).
 */
public class GuardException extends CertException
{
	GuardException(String msg)
	{
		super(msg);
	}

	GuardException(String tm, String msg)
	{
		super(tm, msg);
	}

	GuardException(String tm, String msg, String detail)
	{
		super(tm, msg, detail);
	}
}
