/*
 * Unchecked exception signalling that password recovery failed; it carries only a message and adds
 * no fields.
 */
package com.jallatia.edt.internal.credential;

import com.jallatia.edt.common.EDTUncheckedException;

public class PasswordRecoveryException extends EDTUncheckedException {
    private static final long serialVersionUID = 6243663197370194206L;

    public PasswordRecoveryException(String msg) {
        super(msg);
    }
}
