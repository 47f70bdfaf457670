/*
 * Sends a caller-supplied XML string unchanged as a PROPPATCH body, with Content-Type from the
 * base class, so the string must already be the complete request document.
 */
package com.fennolix.exchange.e2003;

import java.util.Hashtable;

public class DoPropPatch extends WebDavRequest {

	protected static final String OPERATION = "PROPPATCH";
	
	protected String Props = null;
	
	public DoPropPatch(String prop)
	{
		Props = prop;
	}
	
    public String getRequestBody() { 
    	return Props;
    }

    public Hashtable <String, String> getRequestHeaders()
    {
    	Hashtable <String, String> hdrs = new Hashtable <String, String>();
    	hdrs.put("Content-Type",getContentType());
    	return hdrs;
    }

	@Override
	public String getRequestOperation() {
		return OPERATION;
	}
}
