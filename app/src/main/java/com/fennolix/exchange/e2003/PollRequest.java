/*
 * A POLL request with no body that sends the given subscription list in the Subscription-ID
 * header.
 */
package com.fennolix.exchange.e2003;

import java.util.Hashtable;

public class PollRequest extends WebDavRequest 
{
	protected static final String OPERATION = "POLL";
	String mSubList = null;
	
	public PollRequest(String subs)
	{
		mSubList = subs;
	}

	public Hashtable<String, String> getRequestHeaders() 
	{
		Hashtable<String,String> hdrs = new Hashtable<String,String>();
		// Hashtable rejects null values, so a null subscription list makes this throw
		// NullPointerException.
		hdrs.put("Subscription-ID", mSubList);
		return hdrs;
	}

	public String getRequestBody() 
	{
		return null;
	}

	public String getRequestOperation() 
	{
		return OPERATION;
	}

}
