/*
 * Keeps the redirect decisions and location URIs of DefaultRedirectHandler unchanged and logs each
 * response it is asked about through CallLogger.
 */
package com.fennolix.exchange.e2003;

import com.fennolix.nitroid.helpers.CallLogger;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

public class FormsRedirectHandler extends DefaultRedirectHandler
{

	/** Creates a new instance of FormsRedirectHandler */
	public FormsRedirectHandler() {
	}

	@Override
	public URI getLocationURI(HttpResponse response, HttpContext context)
			throws ProtocolException {
		URI suri = super.getLocationURI(response, context);
		return suri;
	}

	@Override
	public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
		boolean bret = super.isRedirectRequested(response, context);
		
		// The log entry is written whether or not a redirect is requested, as long as the response
		// is present and has a header array.
		if (response != null && response.getAllHeaders() != null)
		{
        	CallLogger.Log("Redirection -->", "REDIRECTION", "REDIRECTION", null, response, "REDIRECTION", null);
		}
		return bret;
	}
	
    
}
