package com.jallatia.edt.internal.configuration;

/**
 * Error thrown when a branding file is not contained in the files 
 * returned by the provisioning server.
 * 
 * 
 */
public class MissingBrandingFileException extends MissingFileException {
    private static final long serialVersionUID = -6764982869488794454L;

    /**
     * Inherits error code 5006 from MissingFileException.
     */
    public MissingBrandingFileException(String errorMessageIn){
        super(errorMessageIn);
    }
}
