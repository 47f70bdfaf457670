/*
 * Unchecked exception built from a reason message alone; it sets no error code.
 */
package com.jallatia.edt.common.email;

import com.jallatia.edt.common.EDTUncheckedException;

public class EmailIllegalArgumentException extends EDTUncheckedException
{
	private static final long serialVersionUID = -3764978441344391564L;

	public EmailIllegalArgumentException(String reason)
	{
		super(reason);
	}
}
