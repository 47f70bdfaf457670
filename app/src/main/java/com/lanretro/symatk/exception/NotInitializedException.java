package com.lanretro.symatk.exception;

/**
 * A Scanner call came before SymATK or the scanner was initialized.
 */
public class NotInitializedException extends RuntimeException {
    /**
     * Unchecked like InvalidArgumentException, so callers need no throws clause.
     */
    public NotInitializedException() {
        super();
    }
}
