package com.jallatia.edt.internal.credential;

import com.jallatia.edt.common.EDTUncheckedException;

/**
 *
 * Exception that carries the registration code which caused it.
 *
 */
public class RegistrationCodeFormatException extends EDTUncheckedException {
    /**
     * Keeps the offending registration code so callers can report it.
     */
    private static final long serialVersionUID = 3628998953111825815L;
    protected String fRegCode;

    public RegistrationCodeFormatException(String string, String regCode) {
        super(string);
        fRegCode = regCode;
    }

    /**
     * Get the RegistrationCode which caused this exception.
     *
     * @return the registration code
     */

    public String getRegistrationCode() {
        return fRegCode;
    }

}
