/*
 * Describes a WebDAV COPY of an item to the destination URL given at construction, sending no
 * body.
 */
package com.fennolix.exchange.e2003;

import java.util.Hashtable;

public class CopyMailRequest extends WebDavRequest {

	protected static final String OPERATION = "COPY";
	protected String mDestination = null;
	
	public CopyMailRequest(String dest)
	{
		mDestination = dest;
	}
	
    public String getRequestBody() { 
    	return null;
    }

    public Hashtable <String, String> getRequestHeaders()
    {
    	Hashtable <String, String> hdrs = new Hashtable <String, String>();
    	hdrs.put("Destination", mDestination);
    	// Overwrite T lets the copy replace an item that already exists at the destination.
    	hdrs.put("Overwrite", "T");
    	return hdrs;
    }

	@Override
	public String getRequestOperation() {
		return OPERATION;
	}
}
