package com.lanretro.starmobile.engine;

/**
 * A MobileSecurityEngine failure with an error code.
 */
public class MobileSecurityEngineException extends Exception {
    private final int errorCode;

    public MobileSecurityEngineException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public MobileSecurityEngineException(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public MobileSecurityEngineException(Throwable cause, int errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
