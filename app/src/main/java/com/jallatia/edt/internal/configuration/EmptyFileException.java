package com.jallatia.edt.internal.configuration;

import com.jallatia.edt.common.ErrorCodes;
import com.jallatia.edt.common.registry.FileStorageException;

/**
 * Thrown when the server lists a file that needs updating but sends no content for it.
 */
public class EmptyFileException extends FileStorageException {
    private static final long serialVersionUID = -6955908457092517298L;

    protected String fFileName;

    /**
     * Creates a new Exception for an empty file, using the error string of the given code.
     * @param fileNameIn the name of the file that was empty
     * @param errorCodeIn the error code whose error string is used as the message
     */
    public EmptyFileException(String fileNameIn, int errorCodeIn){
        // The message comes from the error code; the code itself is not stored here.
        super(ErrorCodes.getErrorString(errorCodeIn));
        fFileName = fileNameIn;
    }

    /**
     * @return the name of the file that this exception was created with.
     */
    public String getFilename(){
        return fFileName;
    }
}
