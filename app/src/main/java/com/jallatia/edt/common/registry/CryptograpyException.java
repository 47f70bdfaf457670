/*
 * Unchecked exception for cryptography failures. It is built from a numeric code, a message or a
 * bare cause, and the code and the message can each come with a cause. Only the two int
 * constructors set fErrorCode, after resolving the message text through ErrorCodes.getErrorString.
 */
package com.jallatia.edt.common.registry;

import com.jallatia.edt.common.EDTUncheckedException;
import com.jallatia.edt.common.ErrorCodes;

public class CryptograpyException extends EDTUncheckedException
{
	private static final long serialVersionUID = 3236166300867250518L;

    public CryptograpyException(int errorCode)
    {
        super(ErrorCodes.getErrorString(errorCode));
        fErrorCode = errorCode;
    }
	
    public CryptograpyException(int errorCode, Throwable cause)
    {
        super(ErrorCodes.getErrorString(errorCode), cause);
        fErrorCode = errorCode;
    }
	public CryptograpyException(String message)
	{
		super(message);
	}
    
    public CryptograpyException(String message, Throwable cause)
    {
        super(message,cause);
    }
    public CryptograpyException(Throwable cause)
    {
        super(cause);
    }
}
