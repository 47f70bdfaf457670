/*
 * Fills in the body of the mail message given to the constructor from a fetch reply. Once parsing
 * ends, it hands that message to the shared service provider to save under the "Exchange Mail"
 * account. setServiceProvider must be called before any parse, because saving goes through that
 * static field.
 */
package com.fennolix.activesync;

import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.wbxml.WBXMLPullParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class ASResponseItemFetch extends ActiveSyncResponseBase {

	
	public ASResponseItemFetch( MailMessage msg)
	{
		mMessage = msg;
	}

	/**
	 * Parse Service Response
	 */
	protected boolean parseResponse(WBXMLPullParser iParser) throws XmlPullParserException, IOException 
	{
		boolean bRet = super.parseResponse(iParser, (byte)20);
		if (mMessage != null)
			saveMessage();

    	return bRet;
	}	

	protected static BaseServiceProvider mServiceProvider=null;
    public static void setServiceProvider(BaseServiceProvider sp)
    {
    	mServiceProvider = sp;
    }
    
	MailMessage mMessage=null;
	
	private void saveMessage()
	{
		if (mMessage != null)
		{
			mServiceProvider.saveMessage(mMessage, "Exchange Mail");
		}
		
	}    
	
    /**
	 * Process the parameters sent back.
	 * @param stackName The parameter paths
	 * @param value The value of the parameter path
	 */
	@Override
	protected void processResponseNode(String stackName, String value) 
	{
		CallLogger.Log(  stackName +" = "+value);
    	if (stackName.endsWith("/Body/Type"))
    	{
    		// Body type "2" marks HTML; any other type is stored as plain text.
    		if (value.equals("2"))
    			mMessage.BodyFormat = "HTML";
    		else
    			mMessage.BodyFormat = "Text";
    			
    			
    	}
    	else if (stackName.endsWith("/Body/Data"))
    	{
   			mMessage.setBody(value);
   			// The body is now complete, so no truncated size remains.
   			mMessage.TruncatedBodySize = 0;
    		
    	}
    }
    
   
}
