package com.lanretro.starmobile.stapler;

/**
 * A Stapler failure with an error code.
 */
public class StaplerException extends Exception {
    /**
     * Codes are plain ints; ReputationBytesDecoder uses 5 when a buffer cannot be decoded.
     */
    private final int errorCode;

    public StaplerException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public StaplerException(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public StaplerException(Throwable cause, int errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
