/*
 * Reads the response to a request to remove rights management and reports through canRemoveRights
 * whether removal may go ahead. The fetch status must be "1" and no rights management license
 * element may appear anywhere in the response.
 */
package com.fennolix.activesync;

import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.wbxml.WBXMLPullParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the ActiveSync response for removing rights management and tells
 * whether the rights can be removed.
 *
 */
public class ASResponseRemoveRights extends ActiveSyncResponseBase {

	boolean bstatusOK=false;
	/**
	 * Starts true and only ever turns false, so a single license element is enough to block
	 * removal.
	 */
	boolean bRightsRemoved=true;

	public boolean canRemoveRights()
	{
		return bstatusOK && bRightsRemoved;
	}
	
	protected boolean parseResponse(WBXMLPullParser pp)
			throws XmlPullParserException, IOException {
		boolean b= super.parseResponse(pp, (byte) 20);
		return b;
	}

	@Override
	protected void processResponseNode(String currentStack, String sstring) {
		CallLogger.Log(currentStack + " = " + sstring);

		// Paths are lowercased first, so the suffix check ignores case.
		if (currentStack.toLowerCase().endsWith("fetch/status")) {
			bstatusOK = sstring.equals("1");
		}
	}
	
	@Override
	protected void processEndTag(String currentStack, StringBuilder sbProgress) {
		super.processEndTag(currentStack,sbProgress);
		// Runs after the base class handling, and also lowercases the path before matching.
		if (currentStack.toLowerCase().endsWith("rightsmanagementlicense")) {
			 bRightsRemoved=false;
		}
	}


}
