/*
 * Unchecked exception for a handler that setHandler rejects, keeping a reference to that handler.
 * getType reads from the stored handler, which is null when setHandler was given null.
 */
package com.jallatia.edt.common.registry;

import com.jallatia.edt.common.EDTUncheckedException;
import com.jallatia.edt.common.ErrorCodes;

public class InvalidHandlerException extends EDTUncheckedException
{
	private static final long serialVersionUID = 8936868427821179352L;

    private Handler fHandler;
    
    public InvalidHandlerException(int errorCode, Handler handler)
    {
        super(ErrorCodes.getErrorString(errorCode));
        fErrorCode = errorCode;
        fHandler = handler;
    }
    
    public Handler getHandler()
    {
        return fHandler;
    }
    
    public HandlerType getType()
    {
        return fHandler.getType();
    }
}
