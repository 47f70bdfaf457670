/*
 * A WebDAV MOVE with no body; the target is carried in the Destination header.
 */
package com.fennolix.exchange.e2003;

import java.util.Hashtable;

public class MoveMailRequest extends WebDavRequest 
{
	protected static final String OPERATION = "MOVE";
	protected String mDestination = null;
	
	public MoveMailRequest(String dest)
	{
		mDestination = dest;
	}
	
	public String getRequestBody() 
	{
		return null;
	}

	public Hashtable<String,String> getRequestHeaders() 
	{ 
		Hashtable<String,String> hdrs = new Hashtable<String,String>();
		hdrs.put("Destination", mDestination);
		// Overwrite F makes the move fail rather than replace an item already at the destination.
		hdrs.put("Overwrite", "F");
		return hdrs;
	}

	public String getRequestOperation() 
	{
		return OPERATION;
	}

}
