/*
 * Holds a WebDAV reply's body and headers, and offers a check for replies that are not XML, such
 * as an HTML error page, plus a text form of the body through StripXML.
 */
package com.fennolix.exchange.e2003;

import com.fennolix.data.appobjects.MailMessage;

import java.util.Hashtable;

import org.apache.http.Header;

public class WebDavResponse {

	
	private Hashtable<String, String> mHeaders = null;
	public String mBody=null;
	
	public WebDavResponse(String body, Header[] resphdrs) {
		
		mBody = body;
		
		mHeaders = new Hashtable<String,String>();
		
		for(int i=0; i < resphdrs.length; i++)
		{
			
			Header hdr = resphdrs[i];
			// Lookups match the exact header name, and a repeated header keeps only its last
			// value.
			mHeaders.put(hdr.getName(), hdr.getValue());
		}
		
	}

	public String getHeader(String name) {

		return mHeaders.get(name);
	}

	public boolean IsNonXMLPage() {

		// A null body counts as non-XML.
		if(mBody == null) return true;
		return !mBody.startsWith("<?xml");
	}

	public Object GetHTMLError() {

		return MailMessage.StripXML(mBody);
	}

}
