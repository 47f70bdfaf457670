/*
 * Builds a WebDAV PROPPATCH that sets the read property of one item to 1 or 0. The item's href is
 * stored in the inherited URLOverride field.
 */
package com.fennolix.exchange.e2003;

import java.util.Hashtable;

public class MarkMailReadRequest extends WebDavRequest 
{
	protected static final String OPERATION = "PROPPATCH";

	protected String ReadValue = "1";

	public MarkMailReadRequest(boolean bRead, String href)
	{
		// True gives "1" and false gives "0"; this value is placed straight inside the read
		// element.
		ReadValue = bRead?"1":"0";
		URLOverride = href;
	}
	
	public String getRequestBody() 
	{
		StringBuilder b = new StringBuilder();
		String sRequest = "<?xml version=\"1.0\"?><D:propertyupdate xmlns:D = \"DAV:\" " +									  
		 				  "xmlns:R=\"http://schemas.microsoft.com/repl/\" " + 
		 				  "xmlns:M=\"urn:schemas:httpmail:\" " +
		 				  "xmlns:MAPI=\"http://schemas.microsoft.com/mapi/proptag/\" " + 
		 				  "xmlns:d=\"urn:schemas:mailheader:\">";
		 				  				
		 				  
		return sRequest + "<D:set><D:prop>" +				
			   "<M:read>" + ReadValue + "</M:read>" +
			   "</D:prop></D:set>" + 
			   "</D:propertyupdate>";						
	}

	public Hashtable<String,String> getRequestHeaders() 
	{ 
		// Sends no extra headers, signalled by null rather than an empty table.
		return null;
	}

	public String getRequestOperation() 
	{
		return OPERATION;
	}

}
