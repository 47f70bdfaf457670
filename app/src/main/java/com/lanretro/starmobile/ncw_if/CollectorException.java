package com.lanretro.starmobile.ncw_if;

/**
 * A failure to load or create the data collector, with an error code.
 */
public class CollectorException extends Exception {
    /**
     * Fixed at construction and returned as is by getErrorCode; nothing here limits its range.
     */
    private final int errorCode;

    public CollectorException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public CollectorException(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
