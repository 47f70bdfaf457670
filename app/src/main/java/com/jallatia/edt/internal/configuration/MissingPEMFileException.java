package com.jallatia.edt.internal.configuration;

/**
 * Error thrown when the ess_ks.pem file cannot be found
 * 
 * 
 */
public class MissingPEMFileException extends MissingFileException {
    private static final long serialVersionUID = -6764982869488794454L;

    /**
     * Inherits error code 5006 from MissingFileException.
     */
    public MissingPEMFileException(String errorMessageIn){
        super(errorMessageIn);
    }
}
