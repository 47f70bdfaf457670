/*
 * Unchecked exception for file storage failures. The int constructors turn the code into message
 * text with ErrorCodes.getErrorString and record the code in fErrorCode. The String constructors
 * do not assign fErrorCode.
 */
package com.jallatia.edt.common.registry;

import com.jallatia.edt.common.EDTUncheckedException;
import com.jallatia.edt.common.ErrorCodes;

public class FileStorageException extends EDTUncheckedException
{
	private static final long serialVersionUID = -5972744555417802364L;

    public FileStorageException(int errorCode)
    {
        super(ErrorCodes.getErrorString(errorCode));
        fErrorCode = errorCode;
    }
	
    public FileStorageException(int errorCode, Throwable cause)
    {
        super(ErrorCodes.getErrorString(errorCode), cause);
        fErrorCode = errorCode;
    }
	public FileStorageException(String message)
	{
		super(message);
	}
    
    public FileStorageException(String message, Throwable cause)
    {
        super(message,cause);
    }
}
