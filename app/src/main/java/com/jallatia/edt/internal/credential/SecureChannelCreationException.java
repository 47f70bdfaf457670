/*
 * Communication exception raised when a secure channel cannot be created, built from a message
 * alone or from a message plus its cause.
 */
package com.jallatia.edt.internal.credential;

import com.jallatia.edt.common.ESSServerCommunicationException;

/**
 *
 * Signals that a secure channel could not be created.
 *
 */
public class SecureChannelCreationException extends ESSServerCommunicationException {
    private static final long serialVersionUID = 2328194580306596460L;

    public SecureChannelCreationException(String string) {
        super(string);
    }

    public SecureChannelCreationException(String string, Throwable th) {
        super(string, th);
    }

}
