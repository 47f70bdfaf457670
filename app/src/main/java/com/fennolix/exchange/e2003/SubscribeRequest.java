/*
 * Describes a WebDAV SUBSCRIBE call that asks for update notifications on a folder. It sends no
 * body and two headers, and it keeps the folder URL in sPath.
 */
package com.fennolix.exchange.e2003;

import java.util.Hashtable;

public class SubscribeRequest extends WebDavRequest {

	protected static final String OPERATION="SUBSCRIBE";
	/**
	 * Sent unchanged as the Subscription-lifetime header value.
	 */
	protected static final String SUB_TIMEOUT="86400";
	
	public SubscribeRequest(String sFolderURL) {
		
		sPath = sFolderURL;
	
	}
	
	String sPath = null;
	
	@Override
	public Hashtable<String, String> getRequestHeaders() {

		Hashtable<String, String> hdrs = new Hashtable<String, String>();
		hdrs.put("Notification-Type", "Update");
		hdrs.put("Subscription-lifetime", SubscribeRequest.SUB_TIMEOUT);

		return hdrs;
	}

	@Override
	public String getRequestBody() {

		return null;
	}

	@Override
	public String getRequestOperation() {

		return OPERATION;
	}
	
	
	

}
