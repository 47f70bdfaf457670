/*
 * Returns the text of the first sendmsg element in a PROPFIND reply body. It parses with a
 * namespace-aware pull parser and returns null when that element is absent or empty, or when the
 * body fails to parse.
 */
package com.fennolix.exchange.e2003;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetSubURIResponse 
{
public String getURI(String body)
	{
	String uri=null;
		try
		{
			XmlPullParserFactory parserFact = XmlPullParserFactory.newInstance();
			parserFact.setNamespaceAware(true);
			XmlPullParser xpp = parserFact.newPullParser();
			xpp.setInput( new StringReader ( body ));
			
			int currEvent = xpp.getEventType();
			String sEvent = xpp.getName();

			while (currEvent != XmlPullParser.END_DOCUMENT)
			{
				if (currEvent == XmlPullParser.START_TAG)
				{
					sEvent = xpp.getName();
				}	

				if ((currEvent == XmlPullParser.START_TAG) && sEvent.equals("sendmsg"))
				{	
					// nextText reads the element's text, so an empty sendmsg element ends in null
					// rather than an empty string.
					uri = xpp.nextText();
					if (uri  != null && uri.length() > 0)
					{
						return uri;
					}
					return null;
				}	
				
				currEvent = xpp.next();
			}
			
		}
		catch (Exception ex)
		{}
	// Reached only when no sendmsg start tag was found or parsing threw, so uri is still null
	// here.
	return uri;
	}
}
