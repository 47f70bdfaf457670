/*
 * Checked exception for a password of unacceptable length, which keeps the failing Password beside
 * the message for the caller.
 */
package com.jallatia.edt.internal.credential;

import com.jallatia.edt.common.EDTCheckedException;
import com.jallatia.edt.credential.domain.Password;

public class PasswordLengthException extends EDTCheckedException
{

    private static final long serialVersionUID = -2921473760198989031L;

    protected Password fPassword;

    public PasswordLengthException(String message, Password password)
    {
        super(message);
        fPassword = password;
    }
}
