/*
 * Totals the item estimates in a server reply: every path ending in /Estimate adds its number to a
 * running sum, which getTotalCounts returns after parsing.
 */
package com.fennolix.activesync;

import com.fennolix.data.appobjects.Folder;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.wbxml.WBXMLPullParser;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class ASResponseGetEstimate extends ActiveSyncResponseBase{

	ArrayList<Folder> mFolders=new ArrayList<Folder>();
	
    /**
	 * Parse Service Response
	 */
	protected boolean parseResponse(WBXMLPullParser iParser) throws XmlPullParserException, IOException 
    {
		return super.parseResponse(iParser, (byte)6);
	}

    public void setFolderArray(ArrayList folders)
    {
		mFolders= folders;
    }

	/**
	 * Process the parameters sent back.
	 * @param stackName The parameter paths
	 * @param value The value of the parameter path
	 */
	@Override
	protected void processResponseNode(String stackName, String value) 
	{
		CallLogger.Log("Processing GETESTIMATE response:"+stackName +"="+value);
    	if (stackName.endsWith("/Estimate"))
    	{
    		try {
    			// Several collections can report estimates, so their values add up; a non-numeric
    			// value is skipped rather than failing the parse.
    			nCount += Integer.parseInt(value);
    			
    		} catch (Exception e) {
			}
    	}
		
    }
    
	/**
	 * Never reset between parses, so reusing the object accumulates counts across replies.
	 */
	protected int nCount = 0;
	public int getTotalCounts()
	{
		return nCount;
	}
}
