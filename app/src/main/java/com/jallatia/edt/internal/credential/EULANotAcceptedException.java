/*
 * A registration-info exception that adds no state and passes its message and registration info to
 * the superclass.
 */
package com.jallatia.edt.internal.credential;

import com.jallatia.edt.credential.domain.RegistrationInfo;

public class EULANotAcceptedException extends RegistrationInfoException
{
	private static final long serialVersionUID = -4698974517395090081L;

	public EULANotAcceptedException(String msg, RegistrationInfo info)
	{
		super(msg, info);
	}
}
