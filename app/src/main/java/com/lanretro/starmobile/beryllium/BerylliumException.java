package com.lanretro.starmobile.beryllium;

/**
 * A Beryllium failure with an error code.
 */
public class BerylliumException extends RuntimeException {
    private final int errorCode;

    public BerylliumException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public BerylliumException(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public BerylliumException(Throwable cause, int errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
