/*
 * Base class for the WebDAV calls that WebDAV sends. Subclasses supply the HTTP method, extra
 * headers and body, and may override the content type or set URLOverride to target a URL other
 * than the caller's default.
 */
package com.fennolix.exchange.e2003;

import java.util.Hashtable;

public abstract class WebDavRequest {
	
	
	public static void SetExchangeURIPrefix(String prefix)
	{
		mExchangeURIPrefix = prefix;
	}
	
	public static String mExchangeURIPrefix = null;
	
	/**
	 * URLOverride wins when set; otherwise the caller's default, which WebDAV passes as its user
	 * URL.
	 */
	public String getURLOrOverride(String defaultURL)
	{
		if(URLOverride != null)
			return URLOverride;
		return defaultURL;
	}

	public String getContentType()
	{
		return "text/xml; charset=\"utf-8\"";
	}
	
	String mOperation = null;
	
	public abstract String getRequestOperation();
	
	protected String URLOverride = null;
	
	public abstract Hashtable<String, String> getRequestHeaders();
	
	public abstract String getRequestBody();

}
