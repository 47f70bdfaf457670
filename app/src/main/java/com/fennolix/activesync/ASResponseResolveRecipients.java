/*
 * Collects per-recipient results from a resolve recipients response into the list given to the
 * constructor, which is added to directly. An EmailAddress node starts a recipient and clears the
 * free/busy text and certificate held from the one before. The Availability and Certificate nodes
 * fill those fields, and the closing Recipient tag turns the values gathered so far into a new
 * FreeBusyData entry.
 */
package com.fennolix.activesync;

import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.FreeBusyData;
import com.fennolix.wbxml.WBXMLPullParser;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the recipient resolve response.
 *
 */
public class ASResponseResolveRecipients extends ActiveSyncResponseBase {
	public ArrayList<FreeBusyData> mFB=null;
	protected String recipientEmail=null;
	protected String mFBInfoString=null;
	protected String msbCert=null;
	
	public ASResponseResolveRecipients(ArrayList<FreeBusyData> FB) {
		// The list is kept, not copied, and processEndTag adds to it, so it must be non-null
		// before parsing.
		mFB=FB;
	}

	protected boolean parseResponse(WBXMLPullParser pp)
			throws XmlPullParserException, IOException {
		return super.parseResponse(pp, (byte) 10);
	}

	@Override
	protected void processResponseNode(String currentStack, String sstring) {
			CallLogger.Log("Processing Resolve response:"+currentStack+"="+sstring);
			if(currentStack.endsWith("Recipient/EmailAddress")) {
				recipientEmail=sstring;
				msbCert=mFBInfoString=null;
			}
			else
			if(currentStack.endsWith("Recipient/Availability/MergedFreeBusy")) {
				mFBInfoString=sstring;
			}
			else
			if(currentStack.endsWith("Recipient/Certificates/Certificate")) {
				// Only the first certificate after each EmailAddress is kept, because the field is
				// cleared when the email address is read.
				if(msbCert ==null)//take only the first one. We don't
					//support multiple ones.
					msbCert=sstring;
			}
	}
	@Override
	protected void processEndTag(String currentStack, StringBuilder sbProgress) {
		if(currentStack.endsWith("Recipient")) {
			// Values not seen for this recipient are passed as null.
			FreeBusyData fbd=new FreeBusyData(recipientEmail, null,  null,  30,  mFBInfoString,  msbCert);
			this.mFB.add(fbd);
		}
	}
}
