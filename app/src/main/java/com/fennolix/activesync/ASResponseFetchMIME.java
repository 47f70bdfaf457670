package com.fennolix.activesync;

import com.fennolix.wbxml.WBXMLPullParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The MIME of a message an ASRequestFetchMIME asked for, appended to the given builder.
 */
public class ASResponseFetchMIME extends ActiveSyncResponseBase
{
	StringBuilder mMIME = null;

	public ASResponseFetchMIME(StringBuilder mime)
	{
		mMIME = mime;
	}

	protected boolean parseResponse(WBXMLPullParser pp) throws XmlPullParserException, IOException
	{
		return super.parseResponse(pp, (byte) 20);
	}

	@Override
	protected void processResponseNode(String stackName, String value)
	{
		// Every matching Data node is appended and nothing here clears the builder, so a reused
		// builder keeps its earlier text.
		if (stackName.endsWith("/Properties/Body/Data"))
			mMIME.append(value);
	}
}
