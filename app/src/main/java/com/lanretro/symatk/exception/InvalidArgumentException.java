package com.lanretro.symatk.exception;

/**
 * A Scanner call got a missing or malformed argument.
 */
public class InvalidArgumentException extends RuntimeException {
    /**
     * Unchecked, so Scanner methods throw it without declaring it.
     */
    public InvalidArgumentException() {
        super();
    }
}
