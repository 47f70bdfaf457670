package com.lanretro.digest;

/**
 * A SHA-1 digest could not be computed (see CertException).
 */
public final class DigestException extends GuardException
{
	DigestException(String msg)
	{
		super(msg);
	}

	DigestException(String tm, String msg)
	{
		super(tm, msg);
	}

	DigestException(String tm, String msg, String detail)
	{
		super(tm, msg, detail);
	}
}
