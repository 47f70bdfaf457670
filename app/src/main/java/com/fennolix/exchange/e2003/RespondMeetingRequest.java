/*
 * Builds a WebDAV PROPPATCH request that turns a received meeting request into a reply item. The
 * constructor reads the message's SendAction once and fixes three matching values: a localized
 * subject prefix, a message class and a numeric response status. getRequestBody then writes these
 * values into a single property-update document, along with the current time, the message's
 * meeting status and subject, the original sender as recipient and the caller's own address as
 * sender.
 */
package com.fennolix.exchange.e2003;

import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.Addressee;
import com.fennolix.nitroid.helpers.ExchangeDateFormats;
import com.fennolix.nitroid.helpers.StoopidHelpers;

import java.util.Date;
import java.util.Hashtable;

public class RespondMeetingRequest extends WebDavRequest
{
	
	protected static final String OPERATION = "PROPPATCH";
	protected MailMessage mMail=null;
	protected String mBody=null;
	/**
	 * The defaults match the accept case, so a SendAction other than 9, 10 or 11 still produces an
	 * acceptance reply.
	 */
	protected String ResponsePrefix=MainApp.Instance.getString(R.string.accepted_);
	protected String strMyEmail=null;
	protected String responseType="IPM.Schedule.Meeting.Resp.Pos";
	protected int mResponseCode=3;

	 public String getRequestOperation()
     {
           return OPERATION;
      }

	 public Hashtable<String, String> getRequestHeaders()
     {

    	Hashtable<String,String> hdrs = new Hashtable<String, String>();
    	hdrs.put("Content-Type", getContentType());
    	return hdrs;
     }
	
	 public RespondMeetingRequest(MailMessage mms,String strMe)
     {

         mMail=mms;
         // SendAction: 9 = accept, 10 = decline, 11 = tentative
         switch (mms.SendAction)
         {

             // Each case sets the prefix, class and status together, and they must stay in step
             // because the body writes all three independently.
             case 9:
            	 ResponsePrefix= MainApp.Instance.getString(R.string.accepted_);
                	 responseType= "IPM.Schedule.Meeting.Resp.Pos";
                	 mResponseCode= 3;
                 break;
             case 10:
                	 ResponsePrefix= MainApp.Instance.getString(R.string.declined_);
                	 responseType= "IPM.Schedule.Meeting.Resp.Neg";
                	 mResponseCode= 4;
                 break;
             case 11:
                	 ResponsePrefix= MainApp.Instance.getString(R.string.tentative_);
                	 responseType= "IPM.Schedule.Meeting.Resp.Tent";
                	 mResponseCode= 2;
                 break;

         }
         

         strMyEmail=strMe;

     }
	 
	 public String getRequestBody()
     {

          StringBuilder sb=new StringBuilder();

          String sRequest="";

          sRequest+="<?xml version=\"1.0\"?>";
          sRequest+="<D:propertyupdate xmlns:D = \"DAV:\" xmlns:R=\"http://schemas.microsoft.com/repl/\" " +
                         "xmlns:e=\"http://schemas.microsoft.com/exchange/\" " +
                         "xmlns:M=\"urn:schemas:httpmail:\" " +
                         "xmlns:I=\"http://schemas.microsoft.com/mapi/\" " +
                         "xmlns:MAPI=\"http://schemas.microsoft.com/mapi/proptag/\" " +
                         "xmlns:d=\"urn:schemas:mailheader:\" " +
                         "xmlns:c=\"urn:schemas:calendar:\">";



          sRequest+="<D:set><D:prop>";
          sRequest+="<e:outlookmessageclass>"+responseType+"</e:outlookmessageclass><D:contentclass>urn:content-classes:calendarmessage</D:contentclass>";
          // The stamp is taken when the body is built, not when the request is constructed, so two
          // calls to getRequestBody give different bodies.
          sRequest+="<c:dtstamp>"+  ExchangeDateFormats.convertToExchangeDate(new Date())+ "</c:dtstamp>";
          sRequest+="<c:meetingstatus>"+mMail.MeetingStatus+"</c:meetingstatus>";
          sRequest+="<c:method>REPLY</c:method>";
          // The localized prefix goes directly in front of the encoded subject, and no separator
          // is added here, so any spacing must come from the string resource.
          sRequest+="<M:subject>"+ResponsePrefix+StoopidHelpers.EncodeXML(mMail.Subject)+ "</M:subject>";


          // The reply is addressed to the address extracted from the original sender field, and cc
          // and bcc are sent as empty elements.
          sRequest+="<d:to>"+StoopidHelpers.EncodeXML(Addressee.tryExtractEmail(mMail.StrFrom)) +"</d:to>";
          sRequest+="<d:from>"+StoopidHelpers.EncodeXML(strMyEmail)+"</d:from>";

          sRequest+="<d:cc></d:cc>";
          sRequest+="<d:bcc></d:bcc>";
          sRequest+="<I:responsestatus>"+mResponseCode+"</I:responsestatus>";
          sRequest+="</D:prop></D:set>";
          sRequest+="</D:propertyupdate>";


          return sRequest;
     }

}
