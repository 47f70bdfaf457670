package com.jallatia.edt.internal.configuration;

import com.jallatia.edt.common.registry.FileStorageException;

/**
 * Error thrown when a file is not contained in the files 
 * returned by the provisioning server.
 * 
 * 
 */
public class MissingFileException extends FileStorageException {
    private static final long serialVersionUID = 4777546179676982503L;

    public MissingFileException(String errorMessageIn){
        super(errorMessageIn);
        // Every missing-file exception reports 5006, the same code used for empty files.
        fErrorCode = 5006;
    }
}
