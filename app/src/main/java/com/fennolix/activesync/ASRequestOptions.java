/*
 * Describes an HTTP OPTIONS request to the server's sync endpoint: no body, no encoded query
 * parameters, and a fixed HTTP/1.1 request line.
 */
package com.fennolix.activesync;

import org.apache.http.ProtocolVersion;
import org.apache.http.RequestLine;
import org.apache.http.message.BasicRequestLine;

public class ASRequestOptions extends ActiveSyncRequestBase 
{
	public ASRequestOptions(String BaseURL, String user,String domain) 
	{
		super((byte)0xFF,BaseURL,user,domain);		
	}
	
	public byte[] getRequestBody() 
	{
		// Options does NOT have a body.
		return null;
	}	
	
	public String getMethod() 
	{
		return "OPTIONS";
	}	
	
	@Override
	public RequestLine getRequestLine() 
	{			
		// The request line uses the bare endpoint path with no query string, which matches the
		// empty getEncodedParams.
		return new BasicRequestLine(getMethod(), "/Microsoft-Server-ActiveSync", new ProtocolVersion("HTTP",1,1));
	}	
	
	@Override
	protected String getEncodedParams()
	{
		return "";
	}	
}
