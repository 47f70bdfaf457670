/*
 * Writes an outgoing mail as MIME into the app's private file sendmail.txt, collecting the
 * top-level headers in a StringWriter first. writeMIMEForSendMail writes the headers, then the
 * text body, then each attachment through attachFile, which picks calendar, publish, propose or
 * binary handling. writeMIME and writeMIMEBin emit each delimited part. The body sits in a nested
 * multipart/alternative unless the message is a calendar request or the server version string
 * starts with "Versions:Jetty". For S/MIME messages the header block goes to the caller's
 * StringBuilder and the file starts at the Content-Type line. mMessage is set at the start of a
 * send and read by putAlternativeHTML.
 */
package com.fennolix.activesync.core;

import android.database.sqlite.SQLiteDatabase;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.Addressee;
import com.fennolix.nitroid.helpers.Base64;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.FileType;
import com.fennolix.nitroid.helpers.StoopidHelpers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

public class MIMEWriterFile {

    /**
     * Header text for an S/MIME enveloped part. It holds the Content-Type value, a name parameter
     * folded onto a tab-indented line, and its own CRLF-ended Content-Transfer-Encoding and
     * Content-Disposition lines.
     */
    public static final String CONTENT_TYPE_SMIME_ENVELOPED = "application/pkcs7-mime; smime-type=enveloped-data;\r\n\tname=smime.p7m\r\n" +
     "Content-Transfer-Encoding: base64\r\n" +
    "Content-Disposition: attachment; filename=smime.p7m\r\n";


    /**
     * Content-Type value for S/MIME signed mail, giving the signature protocol and SHA1 as the
     * digest algorithm. It carries no boundary parameter.
     */
    public static final String CONTENT_TYPE_SMIME_SIGNED = "multipart/signed; protocol=\"application/x-pkcs7-signature\";\r\n\tmicalg=SHA1;";
	ArrayList<MIMEPart> mParts= new ArrayList<MIMEPart>();
	
	
	StringBuilder MIME = new StringBuilder();
	
	String MIMEBoundary = "__" + Calendar.getInstance().getTimeInMillis() + "TOUCHDOWN_BOUNDARY__";
    /**
     * Inner boundary for the nested body alternative. Its suffix differs from MIMEBoundary, so the
     * two stay distinct even when both fields read the same millisecond value.
     */
    String MIMEBoundary2 = "__" + Calendar.getInstance().getTimeInMillis() + "5TOUCHDOWN_BODY_BOUNDARY__";
    MailMessage mMessage = null;

    
	/**
	 * Returns true once the closing boundary has been written. It returns false when an existing
	 * attachment fails, and in that case sendmail.txt has no closing boundary. IOExceptions from
	 * the writers propagate to the caller. HeaderString receives the header block only for S/MIME
	 * messages.
	 */
	public boolean writeMIMEForSendMail(MailMessage mMail,SQLiteDatabase db,AccountParameters ap,boolean disableSmarts,StringBuilder HeaderString) throws IOException
	{
	    mMessage = mMail;
		
		
	    StringWriter sw = new StringWriter();
	    BufferedWriter fw = new BufferedWriter(sw);
		
	    String strTo = getAddress(mMail.StrTo) ;

        // Headers here end in CRLF. To is written only when getAddress yields a non-empty
        // recipient list.
        if (!StoopidHelpers.isNullOrEmpty(strTo)) {
            fw.append("To: " + strTo + "\r\n");
        }
        if (!StoopidHelpers.isNullOrEmpty(ap.EmailAddress)) {
            fw.append("From: " + ap.EmailAddress + "\r\n");
        }
        if (!StoopidHelpers.isNullOrEmpty(mMail.ReplyTo) ) {
           fw.append("Reply-To: " + mMail.ReplyTo+"\r\n");
        }
	    
        String addr = getAddress(mMail.StrCC);
        if (addr != null) {
            fw.append("Cc: " + addr + "\r\n");
        }
        addr = getAddress(mMail.StrBCC);

        if (addr != null) {
            fw.append("bcc: " + addr + "\r\n");
        }

        String fmt = "multipart/mixed;\r\n\tboundary=\"" + MIMEBoundary + "\"\r\n";

        String ContentClass = "";

        // Calendar requests and servers whose version string starts with "Versions:Jetty" get
        // multipart/alternative at the top level. The same test later skips the nested body
        // wrapper and picks MIMEBoundary for the body parts.
        if (mMail.isCalendarRequest()) {
            fmt = "multipart/alternative;\r\n\tboundary=\"" + MIMEBoundary + "\"\r\n";
        } else if (SecurityConfig.mVersionString.startsWith("Versions:Jetty")){
            fmt = "multipart/alternative;\r\n\tboundary=\"" + MIMEBoundary + "\"\r\n";
        }

        String imp = "";
        if (mMail.Importance != 1) {
            imp = "Importance: " + (mMail.Importance == 2 ? "high" : "low") + "\r\n";
        }
        // Both receipt headers point back to the account address, so when it is empty neither is
        // written, even if requested.
        if (!StoopidHelpers.isNullOrEmpty(ap.EmailAddress)) {
            if (mMail.getDeliveryConfirmation()) {
                fw.append("Return-Receipt-To: <" + ap.EmailAddress + ">\r\n");
            }
            if (mMail.getReadReceipt()) {
                fw.append("Disposition-Notification-To: <" + ap.EmailAddress + ">\r\n");
            }
        }
        // The subject is MIME-encoded by the helper, which is given 9, the length of the "Subject:
        // " prefix in front of it on the line.
        fw.append("Date: " + getNow() + "\r\n" +
                        "X-Mailer: TouchDown\r\n" +
                        ContentClass +
                        "MIME-Version: 1.0\r\n"+
                        "Subject: " + StoopidHelpers.encodeMIMEHeader(mMail.Subject,"Subject: ".length()) + "\r\n" + imp);
                
	    // Only the next append depends on this test; everything after it runs for every message.
	    // For S/MIME the Content-Type line stays out of the header string and is written to the
	    // file instead.
	    if (!mMail.isSMIME())

          fw.append("Content-Type: " + fmt );
	        
	        String contenttype = "text/plain";
	        if (mMail.BodyFormat != null && mMail.BodyFormat.equalsIgnoreCase("HTML"))
	        	contenttype ="text/html";
	        
	        String sMessage = mMail.getMessageFinalBody(db,ap,disableSmarts);
            if (sMessage != null) {
                // Line ends are normalised to CRLF in three steps, and collapsing "\r\n" first
                // keeps the last step from doubling it. For example, "a\rb\r\nc" becomes "a\nb\nc"
                // and then "a\r\nb\r\nc".
                sMessage =  sMessage.replace("\r\n", "\n");
                sMessage =  sMessage.replace("\r", "\n");
                sMessage =  sMessage.replace("\n", "\r\n");
            }
            // Logs at most the first 300 characters. The catch keeps any failure while logging
            // from stopping the send.
            try {
                CallLogger.Log("Sending message :" + sMessage.substring(0,Math.min(300,sMessage.length())));
            }catch (Exception ee)
            {

            }
	        // Closing the BufferedWriter flushes its buffer into the StringWriter. Without this,
	        // sHeader could lack the last header lines.
	        fw.close();
	        String sHeader=sw.toString();
	        sw.close();
	        //-- we have the header string.
	        //-- it should be written to a file.
	        File fl = MainApp.Instance.getFileStreamPath("sendmail.txt");

                    // FileWriter opens sendmail.txt without the append flag, so each send replaces
                    // what the previous one wrote.
                    FileWriter flw = new FileWriter(fl);
                    BufferedWriter fw1 = new BufferedWriter(flw);

	        if (!mMail.isSMIME())
	            fw1.write(sHeader);
                else
                {
                    HeaderString.append(sHeader);
                    fw1.write("Content-Type: " + fmt);
                }

                Hashtable<String,String> BodyHeaders = new Hashtable<String,String>();

                // Opens a part of the outer multipart whose own type is multipart/alternative on
                // MIMEBoundary2. The text parts go inside it, and "--MIMEBoundary2--" closes it
                // before the attachments continue on MIMEBoundary.
                String BodyWrapper= "\r\n--" + MIMEBoundary + "\r\nContent-Type: multipart/alternative; \r\n\tboundary=\"" +MIMEBoundary2+"\"";
                if (!mMail.isCalendarRequest() && !SecurityConfig.mVersionString.startsWith("Versions:Jetty"))
                    fw1.append( BodyWrapper);

                // HTML bodies first get a plain-text copy with the XML stripped. MIME lists
                // alternatives from plainest to richest, so the HTML part comes after it.
                if (mMail.BodyFormat != null && mMail.BodyFormat.equalsIgnoreCase("HTML")){
                    Hashtable<String,String> txtBodyHeaders = new Hashtable<String,String>();
                    txtBodyHeaders.put("Content-Type", "text/plain; charset=\"utf-8\"" );
                    txtBodyHeaders.put("Content-Transfer-Encoding", "base64");
                    writeMIME(txtBodyHeaders, MailMessage.StripXML(sMessage), fw1,
                            (!mMail.isCalendarRequest() && !SecurityConfig.mVersionString.startsWith("Versions:Jetty")) ? MIMEBoundary2 : MIMEBoundary);
                }
                BodyHeaders.put("Content-Type", contenttype + "; charset=\"utf-8\"");
                BodyHeaders.put("Content-Transfer-Encoding", "base64");

                if (!mMail.isCalendarRequest() && !SecurityConfig.mVersionString.startsWith("Versions:Jetty")) {
                    writeMIME(BodyHeaders, sMessage, fw1, MIMEBoundary2);
                    fw1.append("--" + MIMEBoundary2 + "--\r\n\r\n");
                }else
                    writeMIME(BodyHeaders, sMessage, fw1, MIMEBoundary);
	        if (mMail.AttachmentList != null) {
                    CallLogger.Log("Attachment list :" + mMail.AttachmentList);
                        String[] atts = mMail.AttachmentList.split("\n");
                        if (atts != null && atts.length != 0) {
                            // Entries are newline-separated paths. Empty entries are passed over,
                            // and missing files are logged and skipped.
                            for (int att = 0; att < atts.length; att++) {
                                if (atts[att].length() != 0) {
                                    // Any exception aborts the whole send with false. The finally
                                    // block calls cleanStagedFiles after every entry, whether that
                                    // attachment succeeded or failed.
                                    try {
                                        CallLogger.Log("Attaching file " + atts[att]);
                                        File atfl = new File(atts[att]);
                                        if (atfl.exists()) {
                                            String uniqueName = StoopidHelpers
                                                            .cleanupURLEAS(atfl.getName());
                                            // When the decrypted name differs from the stored one,
                                            // the file counts as encrypted, and stageData supplies
                                            // the copy that is read. The part's file name comes
                                            // from extractFATTFile applied to the decrypted name.
                                            String decryptedFileName = SecurityConfig.decryptFileName(uniqueName);
                                            String staged = atts[att];

                                            // an encrypted file is staged before attaching
                                            if (decryptedFileName != null && !decryptedFileName.equals(uniqueName)) {
                                                staged = SecurityConfig.stageData(atts[att], false);
                                            }


                                            if (!attachFile(staged, StoopidHelpers.extractFATTFile(decryptedFileName), fw1))
                                                return false;
                                        }else
                                        {
                                            CallLogger.Log("File " + atts[att] + " does not exist, skipping");

                                        }
                                    } catch (Exception ee) {
                                        CallLogger.Log("Exception attaching file " + atts[att], ee);
                                        return false;
                                    }
                                    finally {
                                        //we are done attaching, delete any staged files
                                        SecurityConfig.cleanStagedFiles();
                                    }
                                }
                            }
                        }
                    }
                    // Writes the closing outer boundary, then closes both writers so the file is
                    // flushed before the method returns.
                    fw1.append("\r\n\r\n");
                    fw1.append("--" + MIMEBoundary + "--\r\n");
                    fw1.close();
                    flw.close();

	    return true;
	}

    /**
     * Reads sendmail.txt back line by line. readLine drops the terminators and each line is
     * rejoined with "\n", so the CRLF endings written earlier come back as LF, with a trailing
     * "\n" after the last line too.
     */
    String readFile(String fileName) throws IOException {
        File fl = MainApp.Instance.getFileStreamPath("sendmail.txt");


        BufferedReader br = new BufferedReader(new FileReader(fl));
        try {
            StringBuilder sb = new StringBuilder();
            String line = br.readLine();

            while (line != null) {
                sb.append(line);
                sb.append("\n");
                line = br.readLine();
            }
            return sb.toString();
        } finally {
            br.close();
        }
    }

    /**
     * Writes one part: a blank line, "--Boundary", one "name: value" line per header, a blank
     * line, then the content. Hashtable enumeration has no defined order, so header order within a
     * part can vary. Content marked quoted-printable is converted, content marked base64 is
     * encoded from its UTF-8 bytes, and anything else is written as is.
     */
    private void writeMIME(Hashtable<String,String> BodyHeaders,String sMessage,BufferedWriter fw, String Boundary) throws IOException
    {
        fw.append("\r\n\r\n");
        fw.append("--" + Boundary + "\r\n");
        if (BodyHeaders != null)
        {
            Enumeration<String> kys = BodyHeaders.keys();
            while (kys.hasMoreElements())
            {
                String sk = kys.nextElement();
                String sVal = BodyHeaders.get(sk);
                fw.append(sk + ": " + sVal + "\r\n");
            }
        }
        else
            fw.append("\r\n");
        fw.append("\r\n");


        String encoding = BodyHeaders.get("Content-Transfer-Encoding");

        if (encoding!= null && encoding.trim().toLowerCase().startsWith("quoted-printable"))
            sMessage = StoopidHelpers.makeQuotedPrintable(sMessage);


        fw.append(encoding != null && encoding.trim().toLowerCase().startsWith("base64") ? Base64.encode(sMessage.getBytes("UTF8"), true): sMessage);
    }

    /**
     * Works like writeMIME but takes raw bytes and always uses MIMEBoundary. Base64.encode writes
     * the encoding into fw directly, with no text decoding step, so the bytes are sent unchanged.
     */
    private void writeMIMEBin(Hashtable<String,String> BodyHeaders,byte[] buff,BufferedWriter fw) throws IOException
    {
        fw.append("\r\n\r\n");
        fw.append("--" + MIMEBoundary + "\r\n");
        if (BodyHeaders != null)
        {
            Enumeration<String> kys = BodyHeaders.keys();
            while (kys.hasMoreElements())
            {
                String sk = kys.nextElement();
                String sVal = BodyHeaders.get(sk);
                fw.append(sk + ": " + sVal + "\r\n");
            }
        }
        else
            fw.append("\r\n");
        fw.append("\r\n");

        Base64.encode(buff, fw, true);
    }

	/**
	 * Reads the whole file into a buffer sized from its length, and the file name decides the kind
	 * of part. The invite, reply, cancel and resp calendar files first add an HTML copy of the
	 * body, then a text/calendar part with the matching METHOD. Propose gets COUNTER without the
	 * HTML copy, and publish becomes a named calendar attachment. Calendar text is decoded as
	 * UTF-8 and re-encoded to base64 by writeMIME. Any other file is a binary attachment named
	 * uniqueName. Exceptions are logged and give false.
	 */
	private boolean attachFile(String path,String uniqueName,BufferedWriter fw)
    {
        Hashtable<String,String> AttHeaders = new Hashtable<String,String>();
        try
        {
            File fl = new File(path);
            byte[] buff = new byte[(int) fl.length()];
            FileInputStream fis = new FileInputStream(path);
            fis.read(buff);
            fis.close();

            String enc  ;

            if (path.endsWith("TDinvite.vcs"))
            {
                // this is a calendar invite.
                // we need to add the html message to the body.
                putAlternativeHTML(fw);

                AttHeaders.put("Content-Type", "text/calendar; charset=\"utf-8\"; METHOD=REQUEST;");
                AttHeaders.put("Content-Transfer-Encoding","base64");

                enc = new String(buff, "UTF-8");
                writeMIME(AttHeaders, enc, fw, MIMEBoundary);
            }
            else if (path.endsWith("TDreply.vcs"))
            {
                putAlternativeHTML(fw);

                AttHeaders.put("Content-Type", "text/calendar; charset=\"utf-8\"; METHOD=REPLY;");
                AttHeaders.put("Content-Transfer-Encoding","base64");

                enc = new String(buff, "UTF-8");
                writeMIME(AttHeaders, enc, fw, MIMEBoundary);
            }
            else if (path.endsWith("TDcancel.vcs"))
            {
                putAlternativeHTML(fw);

                AttHeaders.put("Content-Type", "text/calendar; charset=\"utf-8\"; METHOD=CANCEL;");
                AttHeaders.put("Content-Transfer-Encoding","base64");

                enc = new String(buff, "UTF-8");
                writeMIME(AttHeaders, enc, fw, MIMEBoundary);
            }
            else
            if (path.endsWith("TDresp.vcs"))
            {
                putAlternativeHTML(fw);

                AttHeaders.put("Content-Type", "text/calendar; charset=\"utf-8\"; METHOD=REPLY;");
                AttHeaders.put("Content-Transfer-Encoding","base64");
                enc = new String(buff, "UTF-8");
                writeMIME(AttHeaders, enc, fw, MIMEBoundary);
            }
            else if (path.endsWith("TDPublish.vcs"))
            {
                AttHeaders.put("Content-Type", "text/calendar; name=\"" + fl.getName()+"\"");
                AttHeaders.put("Content-Description", fl.getName());
                AttHeaders.put("Content-Disposition", "attachment; filename=\"" + fl.getName()+"\"");
                AttHeaders.put("Content-Transfer-Encoding","base64");
                enc = new String(buff, "UTF-8");
                writeMIME(AttHeaders, enc, fw, MIMEBoundary);
            }
            else if (path.endsWith("TDPropose.vcs"))
            {
                AttHeaders.put("Content-Type", "text/calendar; charset=\"utf-8\"; METHOD=COUNTER;");
                AttHeaders.put("Content-Description", fl.getName());
                AttHeaders.put("Content-Transfer-Encoding","base64");
                enc = new String(buff, "UTF-8");
                writeMIME(AttHeaders, enc, fw, MIMEBoundary);
            }
            else
            {
                // Without a FileType match, or when the match has no Mime, the part gets no
                // Content-Type header.
                FileType ft = FileType.getFileType(fl.getName());
                if (ft != null  && ft.Mime != null)
                    AttHeaders.put("Content-Type",ft.Mime );
            	AttHeaders.put("Content-Disposition", "attachment; filename=\"" + uniqueName+"\"");
                AttHeaders.put("Content-Transfer-Encoding","base64");
                writeMIMEBin(AttHeaders,buff,fw);
            }

            return true;
        }
        catch (Exception e)
        {
            CallLogger.Log("Exception attaching file " + path + "("+uniqueName+")",e);
        }
        return false;
    }
    /**
     * Writes the body, XML-escaped with newlines as <br/>, as a base64 HTML part on the outer
     * MIMEBoundary. It relies on mMessage having been set by writeMIMEForSendMail.
     */
    private void putAlternativeHTML(BufferedWriter fw) throws IOException
    {
    	Hashtable<String,String> AttHeaders = new Hashtable<String,String>();
    	AttHeaders.put("Content-Type", "text/html; charset=\"utf-8\"");
        AttHeaders.put("Content-Transfer-Encoding", "base64");
        writeMIME(AttHeaders, StoopidHelpers.EncodeXML(mMessage.Body).replace("\n", "<br/>"),fw,MIMEBoundary);
    }


    private static String getNow()
    {
    	// Locale.US keeps day and month names in English whatever the device language is. Z gives
    	// the numeric zone offset.
    	SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z",Locale.US );
    	return sdf.format(new Date());
    }
    
    
    /**
     * Joins the recipients with commas, taking each Email or, when that is empty, the Name, and
     * then strips double quotes. Null input, or input that parses to nothing, gives null, so the
     * caller skips the header.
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
