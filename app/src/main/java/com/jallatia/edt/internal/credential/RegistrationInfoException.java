package com.jallatia.edt.internal.credential;

import com.jallatia.edt.credential.RegisterCredentialException;
import com.jallatia.edt.credential.domain.RegistrationInfo;

/**
 *
 * Registration exception that carries the RegistrationInfo object which caused it.
 *
 */
public class RegistrationInfoException extends RegisterCredentialException {
    private static final long serialVersionUID = 1092012750383192676L;
    protected RegistrationInfo fInfo;

    /**
     * regInfo is stored as given and returned by getInfo().
     */
    public RegistrationInfoException(String string, RegistrationInfo regInfo) {
        super(string);
        fInfo = regInfo;
    }

    public RegistrationInfoException(String string, Throwable th, RegistrationInfo regInfo) {
        super(string, th);
        fInfo = regInfo;
    }

    /**
     * Get the RegistrationInfo which caused this exception.
     *
     * @return the registration information
     */
    public RegistrationInfo getInfo() {
        return fInfo;
    }

}
