/*
 * Builds a PROPPATCH request that sets calendar properties on an appointment item, including the
 * meeting status and a response status derived from the message's SendAction. The constructor
 * picks the response code. getRequestBody stamps the current time and writes one propertyupdate
 * XML document with a single set block. The headers carry only the inherited XML content type.
 */
package com.fennolix.exchange.e2003;

import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.nitroid.helpers.ExchangeDateFormats;

import java.util.Date;
import java.util.Hashtable;

public class UpdateCalendarEntry extends WebDavRequest {

	protected static final String OPERATION="PROPPATCH";
	
	protected MailMessage mMail=null;
	/**
	 * Default response status, kept when SendAction matches none of the switch cases.
	 */
	protected int mResponseCode = 3;
	
	public UpdateCalendarEntry(MailMessage mms) {
		
		mMail= mms;
		
        // Map the send action (accept, decline, tentative) to the response status
        switch(mms.SendAction)
        {
            // SendAction 9 gives 3, 10 gives 4 and 11 gives 2; any other value leaves the default
            // of 3.
            case 9:
                    mResponseCode = 3;
                    break;
            case 10:
                    mResponseCode = 4;
                    break;
            case 11:
                    mResponseCode = 2;
                    break;
    
        }		
    }

	@Override
	public String getRequestBody() {
		
        StringBuilder sb = new StringBuilder();
        
        String sRequest="<?xml version=\"1.0\"?><D:propertyupdate xmlns:D = \"DAV:\" " +
        		"xmlns:R=\"http://schemas.microsoft.com/repl/\" " +
        		"xmlns:e=\"http://schemas.microsoft.com/exchange/\" " +
        		"xmlns:M=\"urn:schemas:httpmail:\" " +
        		"xmlns:I=\"http://schemas.microsoft.com/mapi/\" " +
        		"xmlns:MAPI=\"http://schemas.microsoft.com/mapi/proptag/\" " +
                "xmlns:d=\"urn:schemas:mailheader:\" " +
                "xmlns:c=\"urn:schemas:calendar:\">";
        // The dtstamp is taken when the body is built, so each call gives a new timestamp.
        // MeetingStatus is inserted as text exactly as the message holds it.
        sRequest = sRequest + "<D:set><D:prop><e:outlookmessageclass>IPM.Appointment</e:outlookmessageclass><D:contentclass>urn:content-classes:appointment</D:contentclass>" +
        		"<c:dtstamp>"+ ExchangeDateFormats.convertToExchangeDate(new java.util.Date()) +"</c:dtstamp>" +
        		"<c:meetingstatus>"+ mMail.MeetingStatus +"</c:meetingstatus>" +
        		"<c:busystatus>busy</c:busystatus>" +
        		"<c:method>REQUEST</c:method>" +
        		"<I:responsestatus>"+mResponseCode+"</I:responsestatus></D:prop></D:set>";

        

        sRequest += "</D:propertyupdate>";

        return sRequest;
	}

	@Override
	public Hashtable<String, String> getRequestHeaders() {

		Hashtable<String, String> hdrs = new Hashtable<String, String>();
		hdrs.put("Content-Type", this.getContentType());

		return hdrs;
	}

	@Override
	public String getRequestOperation() {
		
		return OPERATION;
	}

}
