/*
 * Unchecked exception raised when the registry has no usable handler for a requested type. It
 * keeps that HandlerType, which is null for the null and UNKNOWN lookups.
 */
package com.jallatia.edt.common.registry;

import com.jallatia.edt.common.EDTUncheckedException;
import com.jallatia.edt.common.ErrorCodes;

public class HandlerNotFoundException extends EDTUncheckedException
{
	private static final long serialVersionUID = -5268366304337743891L;

    private HandlerType fType;
    
    public HandlerNotFoundException(int errorCode, HandlerType type)
    {
        super(ErrorCodes.getErrorString(errorCode));
        fErrorCode = errorCode;
        fType = type;
    }
    
	/**
	 * This constructor does not set fErrorCode; HandlerRegistry sets it afterwards through
	 * setErrorCode.
	 */
	public HandlerNotFoundException(String message, HandlerType type)
	{
		super(message);
        fType = type;
	}
    
    public HandlerType getType()
    {
        return fType;
    }
}
