/*
 * A WebDAV PROPFIND that asks only for the sendmsg property of the target resource, in the shape
 * GetSubURIResponse reads back.
 */
package com.fennolix.exchange.e2003;

import java.util.Hashtable;

public class GetSubmissionURLRequest extends WebDavRequest 
{
	protected static final String OPERATION = "PROPFIND";
	
	public String getRequestBody()
	{
		return "<?xml version=\"1.0\"?><D:propfind xmlns:D = \"DAV:\" xmlns:M=\"urn:schemas:httpmail:\"><D:prop><M:sendmsg/></D:prop></D:propfind>";
	}
	
	public Hashtable<String,String> getRequestHeaders() 
	{
		Hashtable<String,String> hdrs = new Hashtable<String,String>();
		// Depth 0 limits the PROPFIND to the resource itself and leaves out its children.
		hdrs.put("Depth", "0");	
		return hdrs;
	}

	public String getRequestOperation() 
	{
		return OPERATION;
	}

}
