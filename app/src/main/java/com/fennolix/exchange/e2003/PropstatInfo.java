/*
 * Holds one WebDAV propstat element: its status line, the numeric code parsed from it, and a map
 * from each property's local name to its text. parsePropStat must be called with the parser on a
 * propstat start tag, and it consumes events through the matching end tag, filling the map via
 * processProps. Typed getters then read that map, returning null or the caller's default when a
 * value is missing or does not parse.
 */
package com.fennolix.exchange.e2003;

import com.fennolix.nitroid.helpers.ExchangeDateFormats;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PropstatInfo 
{
	public String Status = "";
	public int StatusCode = -1;
	public Hashtable<String,String> Properties = new Hashtable<String,String>();
	
	/**
	 * Returns null without moving the parser unless the current event is a propstat start tag; a
	 * propstat with no status element keeps StatusCode at -1.
	 */
	public static PropstatInfo parsePropStat(XmlPullParser xpp) throws XmlPullParserException, IOException
	{
	int currEvent = xpp.getEventType();
	
	if ((currEvent == XmlPullParser.START_TAG) && xpp.getName().equals("propstat"))
	{
		PropstatInfo psi = new PropstatInfo();
		String sEvent = xpp.getName();
		
		while((currEvent != XmlPullParser.END_TAG) || (!xpp.getName().equals("propstat")))
		{
			if (currEvent == XmlPullParser.START_TAG)
			{
				sEvent = xpp.getName();
			}	
			
			if ((currEvent == XmlPullParser.START_TAG) && sEvent.equals("status"))
			{	
				// A status line such as "HTTP/1.1 200 OK" sets StatusCode to 200.
				psi.setStatus(xpp.nextText());									
			}
			
			if ((currEvent == XmlPullParser.START_TAG) && sEvent.equals("prop"))
			{	
				psi.processProps(xpp);
			}
			
			currEvent = xpp.next();
		}
		return psi;
	}
	else
	{
		return null;
	}
	}
	
	
	/**
	 * With the namespace-aware parsers the callers create, keys are local names, so two properties
	 * with the same local name in different namespaces collide and the later one wins.
	 */
	private void processProps(XmlPullParser xpp) throws XmlPullParserException, IOException
	{
		int currEvent = xpp.getEventType();
		
		if ((currEvent == XmlPullParser.START_TAG) && xpp.getName().equals("prop"))
		{	
			String sEvent = xpp.getName();

			while ((currEvent != XmlPullParser.END_TAG)  || (!xpp.getName().equals("prop")))
			{
				if (currEvent == XmlPullParser.START_TAG)
				{
					sEvent = xpp.getName();
				}	

				if ((currEvent == XmlPullParser.START_TAG) && (!sEvent.equals("prop")))
				{	
					// get the property and value
					String sPropVal = xpp.nextText();
					
					if (sPropVal != null)
					{
						try
						{
							Properties.put(sEvent, sPropVal);
						}
						catch (Exception ex)
						{}	
					}
				}

				currEvent = xpp.next();
			}	
		}
	}

	private void setStatus(String statusLine)
	{
		Status = statusLine;
		
		int spcndx = statusLine.indexOf(' ');
		
		if (spcndx >= 0)
		{
			int spcndx2 = statusLine.indexOf(' ', spcndx + 1);
			// Without a second space indexOf returns -1 and the check fails, so "HTTP/1.1 200"
			// leaves StatusCode unchanged. For "HTTP/1.1 200 OK" the spaces are at 8 and 12, and
			// substring(9, 12) is "200".
			if (spcndx2 >= spcndx)
			{
				// found the status string
				String codeText = statusLine.substring(spcndx + 1, spcndx2);
				try
				{
					StatusCode = Integer.parseInt(codeText);
				}
				catch(Exception ex)
					{}
			}
		}
	}
	
	public String getStringProperty(String propName)
	{
		// Returns the raw text, or null when the property was not present.
		String sprop = Properties.get(propName);
		
		if (sprop == null)
		{
			sprop = null;
		}

		return sprop;
	}

	public String getURLProperty(String propName)
	{
		String url = null;
		
		try
		{
			 String sprop = Properties.get(propName);
			
			if (sprop != null)
			{
				 // The one-argument decode uses the platform default encoding and turns both "%20"
				 // and "+" into a space; a decode failure returns null.
				 url = URLDecoder.decode(sprop);
			}
		}
		catch(Exception ex)
		{}

		return url;
	}

	public int getIntProperty(String propName, int defaultint)
	{
		try
		{
			// parseInt(null) throws, so a missing property returns the default, as does text such
			// as "2.0".
			defaultint = Integer.parseInt(Properties.get(propName));
		}
		catch (Exception ex)
		{}	
		
		return defaultint;
	}
	
	public Date getDateProperty(String propName, Date defdate)
	{
		try
		{
			String sprop = Properties.get(propName);
			
			// Empty text is treated like a missing property; if parseDate throws, defdate is
			// returned unchanged.
			if (sprop != null && sprop.length() != 0 )
			{
				defdate = ExchangeDateFormats.parseDate(sprop);
			}
		}
		catch(Exception ex)
		{}
		
		return defdate;
	}

}
