/*
 * Keeps the status that a SendMail response reports. The base parser calls processResponseNode for
 * each text node, and any path ending in /status, in any case, updates sendstatus.
 */
package com.fennolix.activesync;

import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.wbxml.WBXMLPullParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Handle the response to send-mail commands. Look for the status and save it.
 *
 */
public class ASResponseSendMail extends ActiveSyncResponseBase
{
	/**
	 * Starts at 1 and keeps that value when no status arrives or the status is not numeric.
	 */
	public int sendstatus = 1;
	
	@Override
	protected boolean parseResponse(WBXMLPullParser pp) throws XmlPullParserException,IOException 
	{		
		return super.parseResponse(pp, (byte) 21);
	}	
	
	@Override
	protected void processResponseNode(String currentStack, String sstring) 
	{
		CallLogger.Log("Processing Settings response:"+currentStack+"="+sstring);

		if (currentStack.toLowerCase().endsWith("/status"))
		{
			try 
			{
				sendstatus = Integer.parseInt(sstring);
			} 
			catch (Exception e) {}			
		}
	}	
}
