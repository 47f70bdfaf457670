/*
 * Builds an outgoing mail as one MIME text in memory from a MailMessage and the account settings.
 * writeMIMEForSendMail writes the top-level headers into MIMEHeaders and adds the body and each
 * attachment as a MIMEPart to mParts. AssembleMIME then joins the headers and parts with
 * MIMEBoundary into MIME, which getMIME returns. getMIME gives an empty string until a send has
 * been assembled. A second call would append to the same header and part lists, so each message
 * needs a fresh writer.
 */
package com.fennolix.activesync.core;

import android.database.sqlite.SQLiteDatabase;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.nitroid.helpers.Addressee;
import com.fennolix.nitroid.helpers.Base64;
import com.fennolix.nitroid.helpers.StoopidHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

public class MIMEWriter {

	ArrayList<MIMEPart> mParts= new ArrayList<MIMEPart>();
	
	StringBuilder MIMEHeaders = new StringBuilder();
	StringBuilder MIME = new StringBuilder();
	
	/**
	 * The boundary comes from the clock in milliseconds when the writer is created. It must not
	 * occur in any part's content, because the parts and the closing delimiter are found by it.
	 */
	String MIMEBoundary = "__" + Calendar.getInstance().getTimeInMillis() + "TOUCHDOWN_BOUNDARY__";
	MailMessage mMessage = null;
	/**
	 * Returns false when attachFile fails for a file that exists. In that case AssembleMIME is
	 * skipped and MIME stays empty.
	 */
	public boolean writeMIMEForSendMail(MailMessage mMail, SQLiteDatabase db,AccountParameters ap,boolean disableSmarts)
	{
	    mMessage = mMail;
		String toAddr = getAddress(mMail.StrTo);
		if (toAddr != null)
			MIMEHeaders.append("To: " + toAddr + "\n");
		if (!StoopidHelpers.isNullOrEmpty(ap.EmailAddress) )
			MIMEHeaders.append("From: " + ap.EmailAddress + "\n");
		
		  String addr =getAddress(mMail.StrCC);
	        if (addr != null)
	            MIMEHeaders.append("Cc: " + addr +"\n");
	        addr = getAddress(mMail.StrBCC);
	        if (addr != null)
	            MIMEHeaders.append("bcc: " + addr + "\n");

	        String fmt = "multipart/mixed;boundary=\"" + MIMEBoundary + "\"\n";

	        String ContentClass="";

	        // Invite mails use multipart/alternative, so the body, its HTML copy and the calendar
	        // part are offered as alternatives to one another.
	        if (mMail.isCalendarRequest()) {
	            fmt = "multipart/alternative;\n boundary=\"" + MIMEBoundary +"\"\n";
	        }

	        String imp = "";
	        // Importance 1 writes no header, 2 gives "high" and any other value gives "low". For
	        // example, 0 produces "Importance: low".
	        if (mMail.Importance != 1)
	            imp = "Importance: " + (mMail.Importance==2 ? "high" :"low")  + "\n";

	        MIMEHeaders.append("Date: " + getNow() +"\n" + 
	                "X-Mailer: TouchDown\n" +
	                ContentClass +
	                "MIME-Version: 1.0\n" +
	                "Content-Type: " + fmt +
	                "Subject: " + mMail.Subject + "\n" + imp
	                 );
	        
	        String contenttype = "text/plain";
	        if (mMail.BodyFormat != null && mMail.BodyFormat.equalsIgnoreCase("HTML"))
	        	contenttype ="text/html";
	        
	        String sMessage = mMail.getMessageFinalBody(db, ap, disableSmarts);
	        
	        Hashtable<String,String> BodyHeaders = new Hashtable<String,String>();
	        BodyHeaders.put("Content-Type", contenttype + ";charset = \"utf-8\"");
	        BodyHeaders.put("Content-Transfer-Encoding", "8bit");
	        // The body is always the first part, sent as UTF-8 text with 8bit encoding rather than
	        // base64.
	        MIMEPart mp = new MIMEPart(BodyHeaders,sMessage);
	        mParts.add(mp);
	        
	        if (mMail.AttachmentList != null) {
				String[] atts = mMail.AttachmentList.split("\n");
				if (atts != null && atts.length != 0) {
					// Entries are newline-separated paths. Exceptions thrown inside an entry are
					// swallowed, so that entry is dropped and the send goes on.
					for (int att = 0; att < atts.length; att++) {
						if (atts[att].length() != 0)
							try {
								File fl = new File(atts[att]);
								if (fl.exists()) {
									String uniqueName = StoopidHelpers
											.cleanupURL(fl.getName());
									// Index 0 keeps its cleaned name and later entries get their
									// index appended. For example, the third entry becomes the
									// cleaned name plus "_2".
									if (att != 0)
										uniqueName += "_" + att;
									if (!attachFile(atts[att], uniqueName))
										return false;
								}
							} catch (Exception ee) {

							}
					}
				}
			}
	        
	        AssembleMIME();
	    return true;
	}
	/**
	 * Reads the whole file into a buffer sized from its length and adds it as a base64 part. For
	 * TDinvite.vcs, putAlternativeHTML runs first, so the HTML copy sits before the calendar part
	 * in mParts. Any exception gives false.
	 */
	private boolean attachFile(String path,String uniqueName)
    {

		Hashtable<String,String> AttHeaders = new Hashtable<String,String>();
        try
        {
            File fl = new File(path);
            byte[] buff = new byte[(int) fl.length()];
            FileInputStream fis = new FileInputStream(path);
            fis.read(buff);
            fis.close();

            String enc ;

            if (path.endsWith("TDinvite.vcs"))
            {
                // this is a calendar invite.
                // we need to add the html message to the body.
                putAlternativeHTML();

                AttHeaders.put("Content-Type", "text/calendar; charset=\"utf-8\"; METHOD=REQUEST;");
                AttHeaders.put("Content-Transfer-Encoding","base64");
                enc= Base64.encode(buff);
            }
            else
            if (path.endsWith("TDresp.vcs"))
            {
                AttHeaders.put("Content-Type", "text/calendar; charset=\"utf-8\"; METHOD=REQUEST;");
                AttHeaders.put("Content-Transfer-Encoding","base64");
                enc = Base64.encode(buff);
            }
            else
            {
            	AttHeaders.put("Content-Disposition", "attachment; filename=\"" + fl.getName()+"\"");
                AttHeaders.put("Content-Transfer-Encoding","base64");
                enc=Base64.encode(buff,true);
            }
            MIMEPart mp = new MIMEPart(AttHeaders,enc);
            mParts.add(mp);
            return true;
        }
        catch (Exception e)
        {

        }
        return false;
    }
    private void putAlternativeHTML()
    {
    	Hashtable<String,String> AttHeaders = new Hashtable<String,String>();
    	AttHeaders.put("Content-Type", "text/html; charset = \"utf-8\"");
        AttHeaders.put("Content-Transfer-Encoding", "8bit");
        
        // The HTML copy is the body with XML escaping and newlines turned into <br/>. It reads
        // mMessage, so it only works after writeMIMEForSendMail has set that field.
        MIMEPart mp = new MIMEPart(AttHeaders,  StoopidHelpers.EncodeXML(mMessage.Body).replace("\n", "<br/>"));
        mParts.add(mp);
    }
     

    /**
     * MIME is rebuilt from scratch, then each part gets a blank line and "--boundary" in front of
     * it, and "--boundary--" closes the message. With two parts the result is the headers, two
     * delimited blocks, then the closing delimiter.
     */
    private void AssembleMIME()
    {
        MIME = new StringBuilder();
        MIME.append(MIMEHeaders.toString());
        for (int i = 0; i < mParts.size(); i++)
        {
            MIME.append("\r\n\r\n");
            MIME.append("--" + MIMEBoundary + "\r\n");
            MIME.append(mParts.get(i).getBlock());
        }
        MIME.append("\r\n\r\n");
        MIME.append("--" + MIMEBoundary + "--\r\n");
    }

    private static String getNow()
    {
    	// Locale.US keeps day and month names in English whatever the device language is. Z writes
    	// a numeric zone offset.
    	SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z",Locale.US );
    	return sdf.format(new Date());
    }
    
    
    /**
     * Joins the parsed recipients with commas, using each addressee's Email or, when that is
     * empty, its Name, and then removes double quotes. An addressee with Email e1 and one with
     * only Name n2 give "e1,n2". Null input, or input that parses to nothing, returns null so the
     * caller omits the header.
     */
    private static String getAddress(String strTo )
    {
    	String s = null;
        if (strTo != null)
        {
            ArrayList<Addressee> adds = Addressee.ParseAddresses(strTo);
            
            
            if (adds == null || adds.size()==0)
            	return null;
            
            String s1="";
            for (int i=0;i<adds.size();i++)
            {
            	String se = adds.get(i).Email;
            	if (se== null || se.length() == 0)
            		se = adds.get(i).Name;
            	
            	if (s1.length() > 0)
            		s1+= ",";
            	s1+=se;
            }
            s=  s1.replaceAll("\"","");
        }
       
        
       return s;
    }
    
    public String getMIME()
    {
    	return MIME.toString();
    }
}
