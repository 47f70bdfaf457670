package com.lanretro.starmobile.stapler.jarjar.b.a;

/**
 * An engine could not be loaded.
 */
public class EngineLoadException extends Exception {
    /**
     * Every constructor requires an ErrorCode, though nothing stops it from being null.
     */
    private final ErrorCode errorCode;

    public EngineLoadException(String message, ErrorCode errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public EngineLoadException(String message, Throwable cause, ErrorCode errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public EngineLoadException(Throwable cause, ErrorCode errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
