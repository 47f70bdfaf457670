package com.jallatia.edt.internal.configuration;

/**
 * Error thrown when the config.ini file cannot be found
 * 
 * 
 */
public class MissingConfigFileException extends MissingFileException {
    private static final long serialVersionUID = 4633923488235729117L;

    /**
     * Inherits error code 5006 from MissingFileException.
     */
    public MissingConfigFileException(String errorMessageIn){
        super(errorMessageIn);
    }
}
