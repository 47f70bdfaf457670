/*
 * Turns a WebDAV multistatus XML body into a text list of attachments. getAttachmentList walks the
 * document with a pull parser and hands each response element to processAttachmentList. That
 * method keeps the latest href and appends "href<TAB>attachmentfilename" for each propstat whose
 * status is 200. A parse failure, or a document with no successful entry, yields null.
 */
package com.fennolix.exchange.e2003;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AttachmentEnumResponse {
    
  	public String getAttachmentList(String body)
  	{
  		try
  		{
	    	XmlPullParserFactory parserFact = XmlPullParserFactory
					.newInstance();
			parserFact.setNamespaceAware(true);
			XmlPullParser xpp =  parserFact.newPullParser();
			xpp.setInput(new StringReader(body));
			StringBuilder sAttachmentList = new StringBuilder();
			
			int currEvent = xpp.getEventType();
			String sEvent = xpp.getName();
			while(currEvent != XmlPullParser.END_DOCUMENT) {
				currEvent = xpp.getEventType();
				if (currEvent == XmlPullParser.START_TAG) sEvent = xpp.getName();

				// processAttachmentList returns with the parser on the response end tag, so the
				// loop continues without calling next(); the next pass reads END_TAG, which is not
				// a start tag, and then advances.
				if (currEvent == XmlPullParser.START_TAG && sEvent.equals("response"))
				{
					processAttachmentList(xpp, sAttachmentList);
					continue;
				}
				currEvent = xpp.next();
			}
			if(sAttachmentList.length()>0)
				return sAttachmentList.toString();
  		}catch(Exception e)
  		{
  			
  		}
  		return null;
  	}
    private void processAttachmentList(XmlPullParser xpp, StringBuilder attachmentList) throws XmlPullParserException, IOException{

		int currEvent = xpp.getEventType();
		String sEvent = xpp.getName();
		String href = null;
		while(!(currEvent == XmlPullParser.END_TAG && xpp.getName().equals("response"))) {
			if (currEvent == XmlPullParser.START_TAG) sEvent = xpp.getName();
			if (currEvent == XmlPullParser.START_TAG && sEvent.equals("href"))
			{
				href = xpp.nextText();
			} else if (currEvent == XmlPullParser.START_TAG && sEvent.equals("status"))
			{
				xpp.nextText();
	
			} else if (currEvent == XmlPullParser.START_TAG && sEvent.equals("propstat"))
			{
                PropstatInfo psi = PropstatInfo.parsePropStat(xpp);
                if (psi != null && psi.StatusCode == 200)
                {
      		        // href is the value from the href element seen earlier in the same response;
      		        // if no href came before the propstat, the entry starts with the text "null".
      		        String satt = String.format("%s\t%s", href, (psi.getStringProperty("attachmentfilename")));
      		        // The newline goes only between entries, e.g. two entries give
      		        // "a\tx.doc\nb\ty.pdf" with no trailing newline.
      		        if (attachmentList.length()>0)
      		        {
      		        	attachmentList.append("\n");
      		        }
      		        attachmentList.append(satt);
				}
			}
			currEvent = xpp.next();
		}
    }
}
