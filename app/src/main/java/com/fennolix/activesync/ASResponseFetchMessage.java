/*
 * Reads an ActiveSync settings reply into the out-of-office object given to the constructor, one
 * path/value pair at a time as the base parser calls processResponseNode. State, start time and
 * end time are written straight onto that object. Per-audience message settings go through a small
 * cursor instead: an AppliesTo element picks which audience the later Enabled and ReplyMessage
 * values belong to. Enabled must arrive before ReplyMessage for the same audience, because a reply
 * text is kept only when that audience's flag is already true.
 */
package com.fennolix.activesync;

import com.fennolix.data.appobjects.OofSettings;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.ExchangeDateFormats;
import com.fennolix.wbxml.WBXMLPullParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class ASResponseFetchMessage extends ActiveSyncResponseBase {

	public ASResponseFetchMessage(OofSettings oof)
	{
		mOOF = oof;
	}
	
    public OofSettings mOOF=null;
    protected boolean parseResponse(WBXMLPullParser iParser) throws XmlPullParserException, IOException 
    {
    	return super.parseResponse(iParser, (byte)18);
    }
    

    /**
     * Cursor naming the audience of the next Enabled/ReplyMessage values; it starts at Internal,
     * so values that arrive before any AppliesTo element count as internal.
     */
    NXT_SETTINGS bNextSettings = NXT_SETTINGS.Internal;
    /**
     * Process the parameters sent back.
     * @param stackName The parameter paths
     * @param value The value of the parameter path
     */
    @Override
    protected void processResponseNode(String stackName, String value) 
    {
    	CallLogger.Log("Processing Settings response:"+stackName +"="+value);
    	// With no target object, every node is only logged and then skipped.
    	if(mOOF==null)
    		return;
    	if (stackName.endsWith("Oof/Get/OofState")){
    		// A state value other than 0, 1 or 2 leaves mState unchanged.
    		if (value.equals("0"))
    			mOOF.mState = OofSettings.OOFSTATE.DISABLED;
    		if (value.equals("1"))
    			mOOF.mState = OofSettings.OOFSTATE.ENABLED;
    		if (value.equals("2"))
    			mOOF.mState = OofSettings.OOFSTATE.SCHEDULED;    		
    	} else if (stackName.endsWith("Oof/Get/StartTime")){
    		mOOF.OOFStart = ExchangeDateFormats.parseDate(value);    			
    	} else if (stackName.endsWith("Oof/Get/EndTime"))
    		mOOF.OOFEnd = ExchangeDateFormats.parseDate(value);
    	else if (stackName.endsWith("Oof/Get/OofMessage/AppliesToInternal"))
    		bNextSettings = NXT_SETTINGS.Internal;
    	else if (stackName.endsWith("Oof/Get/OofMessage/AppliesToExternalKnown"))
    		bNextSettings = NXT_SETTINGS.External;
    	else if (stackName.endsWith("Oof/Get/OofMessage/AppliesToExternalUnknown"))
    		bNextSettings = NXT_SETTINGS.ExternalUnknown;
    	else if (stackName.endsWith("Oof/Get/OofMessage/Enabled"))
    		setNextEnabled(value.equals("1"));
    	else if (stackName.endsWith("Oof/Get/OofMessage/ReplyMessage"))
    		setNextMessage(value);
	}         
    
    
    private void setNextMessage(String value) 
    {
    	if(bNextSettings ==NXT_SETTINGS.Internal &&mOOF.bInternalOOFSpecified)
    		mOOF.InternalOOF = value;
    	if(bNextSettings ==NXT_SETTINGS.External&&mOOF.bExternalOOFSpecified)
    		mOOF.ExternalOOF = value;
    	// The unknown-external audience shares the external text and flag, so whichever of the two
    	// external audiences comes last wins.
    	if(bNextSettings ==NXT_SETTINGS.ExternalUnknown&&mOOF.bExternalOOFSpecified)
    		mOOF.ExternalOOF = value;

	}
    


	private void setNextEnabled(boolean b) 
    {
    	if(bNextSettings ==NXT_SETTINGS.Internal )
    		mOOF.bInternalOOFSpecified = b;
    	if(bNextSettings ==NXT_SETTINGS.External)
    		mOOF.bExternalOOFSpecified = b;
    	if(bNextSettings ==NXT_SETTINGS.ExternalUnknown)
    		mOOF.bExternalOOFSpecified = b;

	}



	// Which OOF message the following Enabled/ReplyMessage values apply to
	enum NXT_SETTINGS
    {
    	Internal,
    	External,
    	ExternalUnknown
    	
    };
}
