/*
 * Picks the calendar item id out of a meeting reply so the caller can read it from sCalendarID
 * after parsing; it stays null if the reply carries none.
 */
package com.fennolix.activesync;

import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.wbxml.WBXMLPullParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class ASResponseMeetingRequest extends ActiveSyncResponseBase{

	
	public String sCalendarID = null;
    protected boolean parseResponse(WBXMLPullParser iParser) throws XmlPullParserException, IOException 
    {
    	return super.parseResponse(iParser, (byte)8);
    }
    
	
    @Override
    protected void processResponseNode(String stackName, String value) 
    {
    	CallLogger.Log("Processing meeting response:"+stackName +"="+value);
    	// If several results appear, the last CalId wins.
    	if (stackName.endsWith("Result/CalId"))
    	{
    		sCalendarID = value;
    	}
    }
    
}
