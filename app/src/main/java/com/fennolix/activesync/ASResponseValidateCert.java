/*
 * Records the two status values of a ValidateCert response as raw strings. The base parser calls
 * processResponseNode for each text node, and the whole element path is compared ignoring case, so
 * only these exact paths match.
 */
package com.fennolix.activesync;

import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.wbxml.WBXMLPullParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Handles ValidateCert responses and keeps the reported status values.
 */
public class ASResponseValidateCert extends ActiveSyncResponseBase
{
	/**
	 * Both stay null when the response lacks the matching element.
	 */
	public String isValid = null;
	public String isValidCert = null;
	
	
	@Override
	protected boolean parseResponse(WBXMLPullParser pp) throws XmlPullParserException,IOException 
	{		
		return super.parseResponse(pp, (byte) 11);
	}	
	
	
	@Override
	protected void processResponseNode(String currentStack, String sstring) 
	{
		CallLogger.Log("Processing VALIDATECERT response:"+currentStack+"="+sstring);

		if (currentStack.equalsIgnoreCase("ValidateCert/Certificate/Status"))
			isValidCert = sstring;
		
		if (currentStack.equalsIgnoreCase("ValidateCert/Status"))
			isValid = sstring;
	}
}
