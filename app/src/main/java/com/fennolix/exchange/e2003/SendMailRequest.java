/*
 * Builds a raw mail message, with headers, a blank line and the body, that is uploaded with an
 * HTTP PUT through the WebDAV request pipeline. The constructor fixes the message, the body text
 * and the account. getRequestBody writes the address lines from getAddress, adds receipt headers
 * from the account address, then appends the subject, date, MIME headers and body. getRequestBody
 * also changes mContentType for HTML, so getContentType and getRequestHeaders return the new value
 * only once the body has been built.
 */
package com.fennolix.exchange.e2003;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.nitroid.helpers.Addressee;
import com.fennolix.nitroid.helpers.StoopidHelpers;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

public class SendMailRequest extends WebDavRequest {

	protected static final String OPERATION="PUT";
	
	protected MailMessage  mMail = null;
	protected String mBody = null;
	protected String mContentType = "message/rfc822";	
	protected AccountParameters mAccountParams = null;
	
	
	/**
	 * A null body falls back to the message's own Body field.
	 */
	public SendMailRequest(MailMessage mms, String body, AccountParameters ap) {
		
		this.mMail = mms;
		if(body != null)
			mBody = body;
		else
			mBody = mms.Body;
		mAccountParams = ap;
	}
        
        @Override
        public String getContentType()
        {
        	return mContentType;
        }

	@Override
	public String getRequestBody() {
		//Generate the SMTP data
		String sRequest="";
		
		// To is always written, while Cc and bcc lines are added only when getAddress finds at
		// least one address.
		sRequest += "To: " + getAddress(mMail.StrTo) +"\n";

		String addr = getAddress(this.mMail.StrCC);
		if(addr != null)
			sRequest += "Cc: " + addr +"\n";

		addr = getAddress(this.mMail.StrBCC);
		if(addr != null)
			sRequest += "bcc: " + addr +"\n";
		
		String ReplyTo="";
		if(this.mMail.OriginalMessageChangeKey != null && this.mMail.OriginalMessageChangeKey.length() > 0)
		{
		}
			
		
		String fmt="text/plain";
		String body = mBody;
		// For HTML the body text stays the same, but the part is labeled text/html and
		// mContentType becomes null, which getContentType returns from then on.
		if(mMail.BodyFormat.equals("HTML"))
		{
			fmt = "text/html";
			body = mBody;
			mContentType = null;
		}
		// Both receipt headers need the account's own address; without it neither is added, even
		// if the message asks for a receipt.
		if(mAccountParams != null && !StoopidHelpers.isNullOrEmpty(mAccountParams.EmailAddress))
		{
			if(mMail.getDeliveryConfirmation())
				sRequest += "Return-Receipt-To: <" + mAccountParams.EmailAddress + ">\n";
			if(mMail.getReadReceipt())
				sRequest += "Disposition-Notification-To: <" + mAccountParams.EmailAddress + ">\n";
			
		}
		
		// The double newline after the last header ends the header block, so everything after it
		// is read as the body. The charset line is a folded header continuation that starts with a
		// tab.
		sRequest += "Subject: " + mMail.Subject +"\nDate: " + getNow() + "\nX-Mailer: TouchDown\nMIME-Version: 1.0\nContent-Type: " + 
				fmt + ";\n\tcharset=\"iso-8859-1\"\n" + ReplyTo + "Content-Transfer-Encoding: 7bit\n\n" + body;
		
		return sRequest;
	}

	/**
	 * Joins the parsed addressees into a comma list, using each one's Email or, when that is
	 * empty, its Name, then strips all double quotes. For example, two entries named alpha and
	 * beta give alpha,beta. Returns null for null input or when parsing yields no addressees.
	 */
	private String getAddress(String strTo) {
		String s=null;
		if(strTo != null)
		{
			ArrayList<Addressee> adds = Addressee.ParseAddresses(strTo);
			if(adds != null && adds.size() != 0)
			{
				String s1 = "";
				for(int i=0; i < adds.size(); i++)
				{
					String se = adds.get(i).Email;
					if(se == null || se.length() == 0)
						se = adds.get(i).Name; 
					if(s1.length() > 0)
						s1 =s1 + ",";
					s1 += se;
				}				
				s1= s1.replaceAll("\"", "");
				s=s1;				
			}

		}
		return s;
	}

	private String getNow() {

		// Uses the RFC 822 date form with English day and month names.
		return new java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", java.util.Locale.US).format(Calendar.getInstance().getTime());

	}


	/**
	 * Sends only Content-Type, read from getContentType, so the value is whatever mContentType
	 * holds at the time of the call.
	 */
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
