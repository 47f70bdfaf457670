package com.fennolix.exchange;

/**
 * Exception for web service errors.
 *
 */
public class WebServiceException extends Exception {
	/**
	 * Fixed serialization version. Change it only when the serialized form changes.
	 */
	private static final long serialVersionUID = 1L;
	public WebServiceException(String Message)
	{
		super(Message);
	}
}
