/*
 * Parses a raw mail message into its top-level headers and MIME parts, then lets callers pull out
 * body text, attachments and calendar invitations. When the text has no CR at all, the constructor
 * turns every LF into CRLF and then runs parseMIME. parseMIME fills mHeaders from the header block
 * and splits the body on the multipart boundary into MIMEPart objects, stored in mParts by content
 * type; a message without a boundary goes through ExtractNonMIME, which decodes base64 bodies via
 * getDecodedBody. The query methods only read mParts, and construction swallows any parse failure,
 * so they see whatever parts were found. saveAttachments writes attachment records back onto a
 * MailMessage and turns text/calendar parts into meeting fields and body lines.
 */
package com.fennolix.activesync.core;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.AttachmentInfo;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.Base64;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.ExchangeDateFormats;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.UUID;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.property.Method;
import net.fortuna.ical4j.model.property.Organizer;
import net.fortuna.ical4j.model.property.RRule;

public class MIMEReader {

	/**
	 * Parts keyed by content type. A part whose type is already in use gets a random UUID put in
	 * front of its key so both parts are kept, which means prefix lookups by type can no longer
	 * find it.
	 */
	Hashtable<String, MIMEPart> mParts = new Hashtable<String, MIMEPart>();
    MIMEPart mFirstPart = null;
    /**
     * Top-level header values keyed by trimmed, lowercased header name; a repeated header keeps
     * only its last value.
     */
    Hashtable<String,String> mHeaders = new Hashtable<String,String>();
    /**
     * When true, a base64 body decoded by ExtractNonMIME also keeps its raw decoded bytes on the
     * MIMEPart.
     */
    protected boolean bSaveBase64Block = false;
	public MIMEReader(String src) {
		try{
			// Text that mixes CRLF with some bare LF lines is left as it is; only text with no CR
			// anywhere gets every LF turned into CRLF, so the CRLF searches below can match.
			if ( src.contains("\r") == false )
				src = src.replace("\n","\r\n");
			// Any exception from parsing is dropped, so the reader keeps the headers and parts
			// gathered up to that point and callers get empty lookups rather than an error.
			parseMIME(src);
		}catch(Exception ex){
		}
	}
	
	public MIMEReader(String src, boolean bSaveBase64Block) {
		try {
			// The flag must be set before parseMIME, because ExtractNonMIME reads it while
			// parsing.
			this.bSaveBase64Block = bSaveBase64Block;
			if ( src.contains("\r") == false )
				src = src.replace("\n","\r\n");
			parseMIME(src);
		} catch(Exception ex) {
		}
	}

	/**
	 * Keys in mHeaders are lowercased, so key must be passed in lowercase, such as "subject", or
	 * the lookup returns null.
	 */
	public String getHeader(String key) {
		String slast = null;
		try {
			slast = mHeaders.get(key);
		} catch (Exception ex) {

		}
		return slast;
	}
	
	private void parseMIME(String src){
        // Headers are read from the whole text first, whether or not a boundary is found.
        getHeaders(src);

		String Boundary = getBoundary(src);
		// make sure we got the boundary
		if ( Boundary != null ){
			int iStart = -1;
		    // Part delimiters in the body are the boundary value preceded by two dashes.
		    Boundary = "--" + Boundary;
			iStart = src.indexOf(Boundary);
			String sNext = src;
			int send = -1;
			// The loop runs only when the first delimiter lies past offset 0, which holds when
			// headers come first. Example with boundary b and body
			// "--b\r\nA\r\n--b\r\nB\r\n--b--": the first pass skips 3 characters, finds the next
			// "--b" at offset 5 of the rest and takes "\r\nA\r\n". The second pass does the same
			// for B. On the third pass the rest is "--", so parsing stops.
			while( iStart > 0 ){
				int ilen = Boundary.length();
				iStart = iStart + ilen;
				// We are either at the start of the boundary, or the end. Set for next try
				sNext = sNext.substring(iStart);
				// don't go beyond the end boundary
				if ( sNext.startsWith("--") == true )
					return;
				if ( sNext == null )
					return;
				// When no later delimiter follows, parsing ends here and the text after the last
				// delimiter is not stored.
				if ( ( send = sNext.indexOf(Boundary) ) > 0 ){
					String sBlock = sNext.substring(0, send);
					MIMEPart prt = new MIMEPart(sBlock);
                    // A part that holds nested parts contributes only those children to mParts;
                    // the container itself is not stored.
                    if ( prt.getChildren() != null ){
                        ArrayList<MIMEPart> prts = prt.getChildren();
                        for(int i =0; i < prts.size(); ++i) {
                            MIMEPart chpart = prts.get(i);
                            addPart(chpart);
                        }
                    }else
                        addPart(prt);
				}else
					return;
				// the next boundary position is relative to the remaining text
				iStart = send;
			}
		}
		else{
			// ExtractNonMIME returns false when no blank line separates headers from body or when
			// it threw. Then the whole text becomes one part, keyed by its content type without
			// parameters, so "text/html; charset=utf-8" is stored as "text/html".
			if ( ExtractNonMIME(src) == false ) {
				MIMEPart prt = new MIMEPart( src );
				String ctype = prt.getHeader("Content-Type");
				if ( ctype == null )
					ctype = "text/plain";
				// if it has a semicolon, just use the part before the semicolon
				int isem = -1;
				if ( ( isem = ctype.indexOf(';') ) >= 0 )
					ctype = ctype.substring(0, isem);
				mParts.put(ctype, prt);
			}
		}
	}
	
	/**
	 * Stores a parsed part under a key built from its Content-Type. A missing type becomes
	 * "unknown", and the bare words text and html become full types. A key already taken gets a
	 * random UUID in front. An "unknown" part is filed as text/plain while no text/plain part
	 * exists. The first part added is remembered for getFirstPart.
	 */
	public void addPart(MIMEPart prt){
		String ctype = prt.getHeader("Content-Type");
		if ( ctype == null )
			ctype = "unknown";
		if ( ctype.equalsIgnoreCase("text")==true )
			ctype = "text/plain";
		if ( ctype.equalsIgnoreCase("html")==true )
			ctype= "text/html";

		if ( mParts.containsKey(ctype) == true ){
			// duplicate content types are made unique
			ctype = UUID.randomUUID().toString() + ctype;
		}
		// Because the duplicate check runs first, a second unknown part already carries a UUID
		// prefix here and stays under that key.
		if ( ctype.equals("unknown") == true && mParts.containsKey("text/plain")==false )
			ctype = "text/plain";
		mParts.put(ctype, prt);
		if ( mFirstPart == null )
			mFirstPart = prt;
        prt.addChildParts(this);        // for child MIME parts like the contact and vevent parts
	}
	
	// return the header values from the beginning of the body
	private void getHeaders(String src){

        // Headers end at the first blank line that follows a CRLF; text with none yields no
        // headers at all.
        int ibound2 = src.indexOf("\n\r\n",0);
        if ( ibound2 >= 0 ) {
            String headers = src.substring(0, ibound2);
            // Splitting treats CRLF, a lone CR or a lone LF as one line break, so no empty string
            // is left between a CR and its LF. The continuation loop stops at an empty line.
            String[] lines = headers.split("\r\n|[\r\n]");
            for( int il=0; lines != null && il < lines.length; ++il ) {
                String line = lines[il];
                if( line == null || line.contains(":")==false )
                    continue;

                // A colon at index 0 means an empty header name, so the line is skipped.
                int idx = line.indexOf(':');
                if ( idx <= 0 )
                    continue;

                try{
                    String s1 = line.substring(0, idx);
                    String s2 = line.substring(idx + 1);
                    s2 = s2.trim();
                    // The first line and each continuation line go through extractEncoded
                    // separately before they are joined.
                    s2 = StoopidHelpers.extractEncoded(s2);


                    int nxt;

                    // loop thru continuation lines
                    for( nxt = il + 1; nxt < lines.length; nxt++ ) {
                        String nextLine = lines[nxt];

                        // is there a nextLine?
                        if( nextLine == null || nextLine.length() == 0 )
                            break;

                        // is the line a continuation?
                        if( Character.isSpaceChar(nextLine.charAt(0)) )
                            s2 = s2 + ' ' + StoopidHelpers.extractEncoded(nextLine.trim());
                        else
                            break;
                    }
                    // The name is trimmed and lowercased, so "Content-Type" is stored as
                    // "content-type".
                    mHeaders.put(s1.trim().toLowerCase(), s2);

                }catch(Exception ex){}
            }
        }
	}

	/**
	 * Handles a message with no multipart boundary. The content type and transfer encoding are
	 * found by searching for them after a newline, so a header on the very first line is not
	 * matched. The body starts at the first blank line. Base64 bodies are decoded and stored as a
	 * decoded part; for any other body the whole text is stored as a part. Returns true when a
	 * part was stored.
	 */
	private boolean ExtractNonMIME(String sMime){
		boolean bRet = false;
		// find the content type
		String ctype = getHeader(sMime, "\nContent-Type");
		if ( ctype == null )
			ctype = "text/plain";
		// getCharset scans the whole text, so the first "charset" word anywhere, in a header or in
		// the body, decides the charset.
		String charset = getCharset(sMime);
		if ( charset == null )
			charset = "ASCII";
		String cencode = getHeader(sMime, "\nContent-Transfer-Encoding");
		String body = null;
        // Falls back to a bare LF pair when no CRLF-ended blank line exists; the body substring
        // keeps the leading line breaks, which trim removes in the base64 case.
        int ibound2 = sMime.indexOf("\n\r\n",0);
        if ( ibound2 == -1 )
            ibound2 = sMime.indexOf("\n\n", 0);
		try{
			if ( ibound2 != -1 ){
                body = sMime.substring(ibound2);
				if ( body != null && cencode != null && cencode.equalsIgnoreCase("base64")==true ) {
					body = body.trim();
                    byte[] buff = null;
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The output stream is passed only when raw bytes are wanted; getDecodedBody
                    // writes the decoded bytes into it before converting them to text.
                    body = getDecodedBody(body, ctype, cencode, charset, bSaveBase64Block == true ? baos : null);
                    // Bytes are kept only when the flag is set and decoding actually wrote some.
                    if ( bSaveBase64Block == true && baos.size() > 0 )
                        buff = baos.toByteArray();
					if ( ctype == null )
						ctype = "text/plain";
					MIMEPart prt = new MIMEPart(body, ctype, buff);
					// Marks the body as already decoded, unlike the raw text stored in the other
					// branch.
					prt.bIsDecoded = true;
					mParts.put(ctype, prt);
                    bRet = true;
				}
				else if ( body != null ){
					if ( ctype == null )
						ctype = "text/plain";
					// Here the whole message text, headers included, is handed to MIMEPart rather
					// than the body alone.
					MIMEPart prt = new MIMEPart(sMime);
					mParts.put(ctype, prt);
					bRet = true;
				}
			}
			else {
				// Returning false from here makes parseMIME fall back to storing the whole text as
				// one part.
				CallLogger.Log("!!!!!!!!! Expected two linefeeds after content, but didnt find any");
				CallLogger.Log("Full payload is :" + sMime);
			}
		} catch (Exception ex) {
            CallLogger.Log("Exception parsing body :", ex);
		}
		return bRet;
	}
	
	/**
	 * Maps uppercase charset names as they appear in mail headers to Java charset names; built
	 * once, on first use, by initCSMap.
	 */
	protected static Hashtable<String,String> csmap = null;
	
	/**
	 * Builds csmap only while it is still null, so later calls do nothing. Every key is uppercase
	 * because lookups uppercase the name first.
	 */
	protected static void initCSMap() {
		if (csmap == null) {
			csmap = new Hashtable<String,String>();
			csmap.put("ISO-8859-1",	"ISO8859_1");
			csmap.put("ISO-8859-2",	"ISO8859_2");
			csmap.put("ISO-8859-3",	"ISO8859_3");
			csmap.put("ISO-8859-4",	"ISO8859_4");
			csmap.put("ISO-8859-5",	"ISO8859_5");
			csmap.put("ISO-8859-6",	"ISO8859_6");
			csmap.put("ISO-8859-7",	"ISO8859_7");
			csmap.put("ISO-8859-8",	"ISO8859_8");
			csmap.put("ISO-8859-9",	"ISO8859_9");
			csmap.put("ISO-8859-13", "ISO8859_13");
			csmap.put("ISO-8859-15", "ISO8859_15");
			csmap.put("KOI8-R",		"KOI8_R");
			csmap.put("US-ASCII",	"ASCII");
			csmap.put("UTF-8",		"UTF8");
			csmap.put("UTF-16",		"UTF-16");
			csmap.put("UTF-16BE",	"UnicodeBigUnmarked");
			csmap.put("UTF-16LE",	"UnicodeLittleUnmarked");
			csmap.put("BIG5",		"Big5");
			csmap.put("BIG5-HKSCS", "Big5_HKSCS");
			csmap.put("EUC-JP",		"EUC_JP");
			csmap.put("EUC-KR",		"EUC_KR");
			csmap.put("GB18030",	"GB18030");
			csmap.put("GB2312",		"GBK");
			csmap.put("WINDOWS-936", "GBK");
			csmap.put("IBM037",		"Cp037");
			csmap.put("IBM273",		"Cp273");
			csmap.put("IBM277",		"Cp277");
			csmap.put("IBM278",		"Cp278");
			csmap.put("IBM280",		"Cp280");
			csmap.put("IBM284",		"Cp284");
			csmap.put("IBM285",		"Cp285");
			csmap.put("IBM297",		"Cp297");
			csmap.put("IBM420",		"Cp420");
			csmap.put("IBM424",		"Cp424");
			csmap.put("IBM437",		"Cp437");
			csmap.put("IBM500",		"Cp500");
			csmap.put("IBM775",		"Cp775");
			csmap.put("IBM-THAI",	"Cp838");
			csmap.put("IBM850",		"Cp850");
			csmap.put("IBM852",		"Cp852");
			csmap.put("IBM855",		"Cp855");
			csmap.put("IBM857",		"Cp857");
			csmap.put("IBM00858",	"Cp858");
			csmap.put("IBM860",		"Cp860");
			csmap.put("IBM861",		"Cp861");
			csmap.put("IBM862",		"Cp862");
			csmap.put("IBM863",		"Cp863");
			csmap.put("IBM864",		"Cp864");
			csmap.put("IBM865",		"Cp865");
			csmap.put("IBM866",		"Cp866");
			csmap.put("IBM868",		"Cp868");
			csmap.put("IBM869",		"Cp869");
			csmap.put("IBM870",		"Cp870");
			csmap.put("IBM871",		"Cp871");
			csmap.put("IBM918",		"Cp918");
			csmap.put("IBM1026",	"Cp1026");
			csmap.put("IBM1047",	"Cp1047");
			csmap.put("IBM01140",	"Cp1140");
			csmap.put("IBM01141",	"Cp1141");
			csmap.put("IBM01142",	"Cp1142");
			csmap.put("IBM01143",	"Cp1143");
			csmap.put("IBM01144",	"Cp1144");
			csmap.put("IBM01145",	"Cp1145");
			csmap.put("IBM01146",	"Cp1146");
			csmap.put("IBM01147",	"Cp1147");
			csmap.put("IBM01148",	"Cp1148");
			csmap.put("IBM01149",	"Cp1149");
			csmap.put("WINDOWS-1250", "Cp1250");
			csmap.put("WINDOWS-1251", "Cp1251");
			csmap.put("WINDOWS-1252", "Cp1252");
			csmap.put("WINDOWS-1253", "Cp1253");
			csmap.put("WINDOWS-1254", "Cp1254");
			csmap.put("WINDOWS-1255", "Cp1255");
			csmap.put("WINDOWS-1256", "Cp1256");
			csmap.put("WINDOWS-1257", "Cp1257");
			csmap.put("WINDOWS-1258", "Cp1258");
			csmap.put("ISO-2022-CN",	"ISO2022CN");
			csmap.put("ISO-2022-JP",	"ISO2022JP");
			csmap.put("ISO-2022-KR",	"ISO2022KR");
			csmap.put("JIS_X0201",	"JIS_X0201");
			csmap.put("JIS_X0212-1990", "JIS_X0212-1990");
			csmap.put("JIS_C6626-1983", "JIS_C6626-1983");
			csmap.put("SHIFT_JIS",	"SJIS");
			csmap.put("TIS-620",	"TIS620");
			csmap.put("WINDOWS-31J", "MS932");
			csmap.put("EUC-TW", "EUC_TW");
			csmap.put("JOHAB", "x-Johab");
			csmap.put("WINDOWS-874", "MS874");
			csmap.put("WINDOWS-949", "MS949");
			csmap.put("WINDOWS-950", "MS950");
			csmap.put("MACGREEK", "MacGreek");
			csmap.put("MACROMAN", "MacRoman");
		}
	}
	
	/**
	 * Returns the Java name for a charset name, matched without regard to case, so "utf-8" gives
	 * "UTF8"; names not in the map come back unchanged. csname must not be null, since it is
	 * uppercased.
	 */
	public static String getEncoding(String csname) {
		if (csmap == null)
			initCSMap();
		
		if (csmap.containsKey(csname.toUpperCase()))
			return csmap.get(csname.toUpperCase());
		
		return csname;
	}

	/**
	 * Decodes a body for its transfer encoding and charset. The charset comes from the argument,
	 * else from the charset parameter in ctype, else ASCII, and is then mapped to its Java name.
	 * Base64 is decoded to bytes and then to text, quoted-printable goes through unFixMIME, and
	 * 7bit, 8bit and unlabelled ISO-2022 text are re-read through byte conversions. A failed
	 * conversion is logged and the text from the step before is returned.
	 */
	public static String getDecodedBody(String body, String ctype, String cencode, String charset, ByteArrayOutputStream baos) {
		if ( charset == null )
			charset = getCharset(ctype);
		if ( StoopidHelpers.isNullOrEmpty(charset) == true )
			charset = "ASCII";
		
		if (csmap == null)
			initCSMap();
		
		if (csmap.containsKey(charset.toUpperCase()))
			charset = csmap.get(charset.toUpperCase());

		if ( cencode != null && cencode.toLowerCase().equalsIgnoreCase("base64")==true ) {
			if ( body.contains("\r") || body.contains("\n") )
			{
				body = body.replace("\r", "");
				body = body.replace("\n", "");
			}
            // Base64 needs a length divisible by 4, so missing '=' padding is added: a
            // 10-character body has remainder 2 and gets "==", an 11-character body gets "=", and
            // a 12-character body gets none.
            int nPad = body.length() % 4;
            String s = "";
            for( int i = 0; nPad > 0 && i < 4 - nPad; ++i )
                s += "=";
			byte[] buff = Base64.decode(body+s);
            if ( baos != null ) {
                try {
                    // Closing a ByteArrayOutputStream has no effect on its contents, so the caller
                    // can still read the bytes with toByteArray.
                    baos.write(buff);
                    baos.close();
                }
                catch (IOException ioex) {
                }
            }
            try {
				// An unsupported charset throws here; the fallback decodes with the platform
				// default charset.
				body = new String(buff, charset);
			}
            catch (Exception ex) {
				CallLogger.Log("Exception1 converting string to charset " + charset, ex);
				body = new String(buff);
			}
		}
		// The branches below chain off this quoted-printable test, not the base64 one. Every later
		// test excludes base64, so a base64 body gets no further conversion.
		if ( cencode != null && cencode.toLowerCase().equalsIgnoreCase("quoted-printable")==true ) {
			// csmap has already turned ISO-2022-CN, -JP and -KR into names without hyphens, so
			// this test matches only ISO-2022 names that the map left as they were.
			if ( charset != null && charset.contains("-2022-") == true )
				body = StoopidHelpers.unFixMIME(body, "ASCII");
			else
				body = StoopidHelpers.unFixMIME(body, charset);
			// Quoted-printable soft line breaks, an '=' at the end of a line, are removed after
			// unFixMIME, along with one '=' at the very end of the text.
			body = body.replace("=\r\n", "");
			if ( body.endsWith("=") == true )
				body = body.substring(0, body.length()-1);

			// ISO-2022 text is 7-bit, so its characters become bytes as ASCII and are then read in
			// the real charset.
			if ( charset != null && charset.contains("-2022-") == true ) {
                try {
                    byte[] buff = body.getBytes("ASCII");
                    body = new String(buff, charset);
                }
				catch (Exception ex) {
					CallLogger.Log("Exception2 converting string to charset " + charset, ex);
				}
			}
		}
		else if ( StoopidHelpers.isNullOrEmpty(charset)==false && cencode != null && cencode.toLowerCase().equalsIgnoreCase("7bit")==true ) {
			try{
                // getBytes without a charset uses the platform default, so the characters are
                // turned back into bytes that way and then read in the declared charset.
                byte[] buff = body.getBytes();
				body = new String(buff, charset);
			}catch(Exception ex){
				CallLogger.Log("Exception3 converting string to charset " + charset, ex);
			}
		}
		else if ( StoopidHelpers.isNullOrEmpty(charset)==false && cencode != null && cencode.toLowerCase().equalsIgnoreCase("8bit")==true ) {
			try{
				// Yes, for some reason 8-bit needs to be converted to bytes in MS1250
				if (charset.equalsIgnoreCase("UTF-8") == false) {
					// Only the mapped name UTF8, from a declared UTF-8 or UTF8, gets through both
					// tests; the text is turned back into Cp1250 bytes and read as UTF-8. Any
					// other 8bit charset leaves the body as it is.
					if (charset.equalsIgnoreCase("UTF8") == true) {
						byte[] buff = body.getBytes("Cp1250");
						body = new String(buff, charset);
					}
				}
			}
			catch (Exception ex) {
				CallLogger.Log("Exception4 converting string to charset " + charset, ex);
			}
		}
		else if ( charset != null && charset.contains("2022") == true && ( cencode == null || cencode.equalsIgnoreCase("base64") == false ) ) {

			// Reached for ISO-2022 charsets under their mapped names when the encoding is absent
			// or is anything other than base64, quoted-printable, 7bit or 8bit.
			try {
				byte[] buff = body.getBytes("ASCII");
				body = new String(buff, charset);
			}
			catch (Exception ex) {
				CallLogger.Log("Exception5 converting string to charset " + charset, ex);
			}
		}

		return body;
	}

	/**
	 * Finds sType anywhere in the lowercased text and returns the lowercased, trimmed text after
	 * the next colon, up to a line break. A line break whose last non-space character before it is
	 * ';' counts as a folded parameter list and is kept, so "Content-Type: text/plain;\r\n
	 * charset=x\r\n" yields "text/plain;\r\n charset=x". Returns null when the name or colon is
	 * missing, or when no line break follows, because the scan then runs off the end and the
	 * exception is caught.
	 */
	private static String getHeader(String sBody, String sType){
		String s1, val = null;
		try{
			int ibound;
			int ialt = -1;
			s1 = sBody.toLowerCase();
			ialt = s1.indexOf(sType.toLowerCase());
			if ( ialt < 0 )
				return val;
			ibound = s1.indexOf(":", ialt);
			if ( ibound < 0 )
				return val;
			int ipos = ibound;
			// pull until a carriage return that isn't part of a continuation
			char lastchar=' ';
			for(;;){
				char chr = s1.charAt(ipos);
				if ( ( chr == '\r' || chr == '\n' ) && lastchar != ';' )
					break;
				if ( Character.isSpace(chr) == false)
					lastchar = chr;
				++ipos;
			}
			val = s1.substring(ibound+1, ipos);
			val = val.trim();
		}catch(Exception ex){} 
		return val;
	}

	
	 /**
	  * Returns the value after the first "charset" in the text, found without regard to case. Any
	  * '=', whitespace and quotes are skipped first, and the value ends at the first CR, ';' or
	  * '"' after it, with remaining quotes removed. For charset="utf-8" followed by CRLF it
	  * returns utf-8. Returns null when the word is absent.
	  */
	 private static String getCharset(String sBody){
		 String ctype=null;
		 if ( sBody == null )
			 return ctype;
		 // see if we have a content type
		 String lcs = sBody.toLowerCase();
		 int ibound;
		 if ( ( ibound = lcs.indexOf("charset") ) >= 0 ){
			 ibound += "charset".length();
			 while( lcs.charAt(ibound) == '=' ||
					 Character.isWhitespace(lcs.charAt(ibound)) == true ||
                     lcs.charAt(ibound) == '"')
				 ++ibound;
			 int ibound2 = sBody.indexOf("\r", ibound+1);
			 if ( ibound2 < 0 )
				 ibound2 = sBody.length();
             int iboundsemicol = sBody.indexOf(";", ibound+1);
             if ( iboundsemicol > 0 && iboundsemicol < ibound2 )
                 ibound2 = iboundsemicol;
			 int ibound3 = sBody.indexOf("\"", ibound+1);
			 if ( ibound3 > 0 && ibound3 < ibound2 )
				 ibound2 = ibound3;
			 if ( ibound2 >= 0 ){
				 ctype = null;
				try{
					ctype = sBody.substring(ibound, ibound2);
					if ( ctype != null ){
						ctype = ctype.trim();
						ctype = ctype.replaceAll("\"", "");
					}
				}catch(Exception ex){}
			}
		 }
		 return ctype;
	 }

	/**
	 * Reads the boundary parameter after the first "content-type" in the text, ignoring case. The
	 * value ends at the next CR or quote, then quotes and one trailing ';' are stripped. For
	 * boundary="abc" followed by CRLF, the start is the opening quote and the end is the closing
	 * quote, so removing quotes leaves abc. Returns null when either name is missing, which sends
	 * parseMIME down the non-multipart path.
	 */
	private String getBoundary(String sBody) {
		String Boundary = null;
		// see if we have a content type
        String slow = sBody.toLowerCase();
		int ibound;
		int ialt = -1;
        ialt = slow.indexOf("content-type");
		if ( ialt >= 0 && ( ibound = slow.indexOf("boundary=", ialt)) >= 0 ) {
            ibound += "boundary=".length();
			int ibound2 = sBody.indexOf("\r", ibound+1);
			if ( ibound2 < 0 )
				ibound2 = sBody.length();
			int ibound3 = sBody.indexOf("\"", ibound+1);
			if ( ibound3 > 0 && ibound3 < ibound2 )
				ibound2 = ibound3;
			if ( ibound2 >= 0 ){
				Boundary = sBody.substring(ibound, ibound2);
				Boundary = Boundary.replaceAll("\"", "");
                if ( Boundary.endsWith(";") == true )
                    Boundary = Boundary.substring(0, Boundary.length()-1);
			}
		}
		return Boundary;
	}
	
	/**
	 * Returns the first part whose key starts with skey, ignoring case, and whose attachment
	 * status matches bAttachment: the raw block for an attachment, the decoded block otherwise.
	 * Hashtable enumeration order is not insertion order, so with several matches the part chosen
	 * is not defined, and UUID-prefixed duplicates never match. Returns null when nothing matches.
	 */
	public String getContentOfType(String skey, boolean bAttachment){
		if ( mParts != null ){
			 Enumeration<String> kys = mParts.keys();
			 while( kys.hasMoreElements() == true ){
				 String sk = kys.nextElement();
				 if ( sk.toLowerCase().startsWith(skey.toLowerCase()) == true ){
					 MIMEPart prt = mParts.get(sk);
					 if ( bAttachment == true && prt.isAttachment() == true || 
							 bAttachment == false && prt.isAttachment() == false )
						 return prt.isAttachment()==true ? prt.getRawBlock() : prt.getBlock();
				 }
			 }
		}
        return null;
	}
	
	/**
	 * Same search as getContentOfType, but it returns the part itself; when no stored part
	 * matches, it then searches the children of every stored part.
	 */
	public MIMEPart getPartOfType(String skey, boolean bAttachment){
		if ( mParts != null ){
			 Enumeration<String> kys = mParts.keys();
			 while( kys.hasMoreElements() == true ){
				 String sk = kys.nextElement();
				 if ( sk.toLowerCase().startsWith(skey.toLowerCase()) == true ){
					 MIMEPart prt = mParts.get(sk);
					 if ( bAttachment == true && prt.isAttachment() == true || 
							 bAttachment == false && prt.isAttachment() == false )
						 return prt;
				 }
			 }

            // try going through children
            for( Enumeration<String> kys2 = mParts.keys(); kys2.hasMoreElements(); ) {
                String sk = kys2.nextElement();
                MIMEPart prt = mParts.get(sk);
                if ( prt != null ) {
                    ArrayList<MIMEPart> children = prt.getChildren();
                    if ( children != null ) {
                        for( MIMEPart chprt : children ) {
                            // This pass ignores attachment status and compares the child's type as
                            // returned, so a child matches only if its type is already lowercase.
                            if ( chprt.getContentType().startsWith(skey.toLowerCase()) == true )
                                return chprt;
                        }
                    }
                }
            }
		}
		return null;
	}

	public String getFirstPart(){
		// mFirstPart is set only by addPart, so for a message read by ExtractNonMIME or the
		// single-part fallback this returns null.
		return mFirstPart != null ? mFirstPart.getBlock() : null;
	}

    /**
     * Checks only the parts stored in mParts, not their children.
     */
    public boolean hasAttachment() {
		Collection<MIMEPart> parts;
		if ( mParts != null && ( parts = mParts.values() ) != null ){
			Iterator<MIMEPart> iter;
			if ( parts != null && ( iter = parts.iterator() ) != null ){
				while( iter.hasNext() == true ){
					MIMEPart prt = iter.next();
					if ( prt.isAttachment() == true )
						return true;
				}
			}
		}
        return false;
    }

	/**
	 * Same as the three-argument form with bAppend false.
	 */
	public void saveAttachments(MailMessage message, boolean bAddAttachments){
		saveAttachments(message, bAddAttachments, false);
	}
	
	/**
	 * Passes every stored part to saveIfAttachment, which may add records to savedattachmentInfos,
	 * and checks each part for a calendar invitation. When bAddAttachments is set and something
	 * was saved, earlier attachments whose names were not saved again go first, and the merged
	 * list and its count replace the message's. Example: earlier [a, b] and saved [b, c] give [a,
	 * b, c].
	 */
	public void saveAttachments(MailMessage message, boolean bAddAttachments, boolean bAppend){
		Collection<MIMEPart> parts;
		
		// save the original attachment list
		// if there should be an attachment field, but we don't see one
		//   add the original list (could be an attachment that wasn't downloaded)
		ArrayList<AttachmentInfo> orglist = MailMessage.getAttachments(message.AttachmentList);
        if ( orglist == null )
            orglist = new ArrayList<AttachmentInfo>();

		// if an attachment gets saved, add it to the attachment list
		ArrayList<AttachmentInfo> savedattachmentInfos = new ArrayList<AttachmentInfo>();

		if ( mParts != null && ( parts = mParts.values() ) != null ){
			Iterator<MIMEPart> iter;
			if ( parts != null && ( iter = parts.iterator() ) != null ){
				while( iter.hasNext() == true ){
					MIMEPart prt = iter.next();
					prt.saveIfAttachment(message._id, savedattachmentInfos, orglist, message);
                    updateMeetingRequestIfOne(message, prt);
				}
			}
		}
		
		// check if we save out any attachments
		if ( bAddAttachments == true && savedattachmentInfos.size() > 0 ){

			// if the original list has attachments, merge the ones not saved again
			if (StoopidHelpers.isNullOrEmpty(message.AttachmentList) == false ) {
                CallLogger.Log("There is NO attachment list");
				if ( orglist != null ) {

                    // Matches are collected first and removed after the loops so orglist is not
                    // changed while it is being walked; names are compared exactly, case included.
                    ArrayList<AttachmentInfo> dups = new ArrayList<AttachmentInfo>();

					for ( int i=0; orglist != null && i < orglist.size(); ++i ){
						AttachmentInfo aiorg = orglist.get(i);

						for( AttachmentInfo ai : savedattachmentInfos ){
							if ( aiorg.AttachmentName.equals(ai.AttachmentName) == true ){
                                // dont like to modify the list while iterating, so save the dup and remove it later
                                dups.add(aiorg);
							}
						}

					}

                    for( AttachmentInfo dup : dups )
                        orglist.remove(dup);

					// Earlier attachments are placed ahead of the newly saved ones.
					savedattachmentInfos.addAll(0, orglist);
				}
			}
			
			// now that we have our list, save it
			if ( savedattachmentInfos.size() > 0 ){
				String attlist = AttachmentInfo.makeAttachmentString(savedattachmentInfos);
				message.AttachmentList = attlist;
				message.AttachmentCount = savedattachmentInfos.size();
			}
		}else CallLogger.Log("bAddAttachments is false or saved attachment inf is non zero");
	}

    /**
     * Only text/calendar parts are parsed, and only while the message has no MeetingID, so the
     * first invitation found wins.
     */
    private void updateMeetingRequestIfOne(final MailMessage message, MIMEPart prt) {
        if ( prt == null )
            return;
        if ( prt.getContentType() != null && prt.getContentType().toLowerCase().startsWith("text/calendar") == true ) {
            if ( StoopidHelpers.isNullOrEmpty(message.MeetingID) == true ) {
                    String block = prt.getBody();
                    updateMeetingRequestIfOne(message, block);
            }
        }
    }

    /**
     * Parses iCalendar text with ical4j. For a REQUEST, REPLY or CANCEL method it sets MessageType
     * to 3, 1 or 17, fills the meeting start, end and ID, and appends location, times and
     * recurrence to the body. Returns true only on that path; empty text, an existing MeetingID, a
     * missing or other method, or a parse failure all return false.
     */
    public static boolean updateMeetingRequestIfOne(final MailMessage message, String block) {
        try{
            if(StoopidHelpers.isNullOrEmpty(block) == true) {
                return false;
            }
            if(StoopidHelpers.isNullOrEmpty(message.MeetingID) == false)
                return false;

            CallLogger.Log("Parsing calendar data:" + block);
            // Unfolds iCalendar lines, which continue on a following line that starts with a
            // space, before the text is rewritten and parsed.
            String s = block.replace("\r\n ", "").replace("\n ", "");
            s = StoopidHelpers.replaceTag(s, "attendee", "\n", false, null, null);
            s = StoopidHelpers.replaceTag(s, "organizer", "\n", false, null, null);

            CalendarBuilder builder = new CalendarBuilder();
            try {
                // getBytes uses the platform default charset to turn the text back into the bytes
                // the builder reads.
                Calendar calendar = builder.build(new ByteArrayInputStream(s.getBytes()));
                String Location = "";
                // Each property is read in its own try, so a missing one keeps its empty default
                // without stopping the others.
                try {
                    Location = ((VEvent) calendar.getComponent("VEVENT")).getLocation().getValue();
                } catch (Exception ex) {
                }
                String StartDate = "";
                try {
                    StartDate = ((VEvent) calendar.getComponent("VEVENT")).getStartDate().getValue();
                } catch (Exception ex) {
                }
                String EndDate = "";
                try {
                    EndDate = ((VEvent) calendar.getComponent("VEVENT")).getEndDate().getValue();
                } catch (Exception ex) {
                }
                try {
                    Organizer orgz = ((VEvent) calendar.getComponent("VEVENT")).getOrganizer();
                    orgz.getParameter("CN").getValue();
                } catch (Exception ex) {
                }
                String UID = "";
                try {
                    UID = ((VEvent) calendar.getComponent("VEVENT")).getUid().getValue();
                } catch (Exception ex) {
                }
                //add recurrence description
                String RecurrenceDesc = "None";
                // Builds text such as "Repeats WEEKLY Until" followed by the date in locale form;
                // with no RRULE or no frequency it stays "None".
                try {
                    RRule recurrence = (RRule) ((VEvent) calendar.getComponent("VEVENT")).getProperty("RRULE");
                    String freq = recurrence.getRecur().getFrequency();
                    if (!StoopidHelpers.isNullOrEmpty(freq)) {
                        RecurrenceDesc = "Repeats ";
                        RecurrenceDesc += freq + " ";

                        Date until = recurrence.getRecur().getUntil();
                        if (until != null) {
                            RecurrenceDesc += "Until ";

                            RecurrenceDesc += until.toLocaleString();
                        }
                    }
                } catch (Exception ex) {
                }

                //Method
                if (calendar.getMethod().getValue().equalsIgnoreCase(Method.REQUEST.getValue()) == true) {
                    message.MessageType = 3;
                } else if (calendar.getMethod().getValue().equalsIgnoreCase(Method.REPLY.getValue())) {
                    message.MessageType = 1;
                } else if (calendar.getMethod().getValue().equalsIgnoreCase(Method.CANCEL.getValue()) == true) {
                    message.MessageType = 17;
                } else {
                    // Any other method returns before a meeting field or the body is touched.
                    return false;
                }

                message.MeetingStart = ExchangeDateFormats.parseDate(StartDate);
                message.MeetingEnd = ExchangeDateFormats.parseDate(EndDate);
                // Once MeetingID is set to a non-empty UID, later calls for this message return
                // false right away.
                message.MeetingID = UID;

                // Settings of the Exchange Mail account are used to format the start and end times
                // appended below.
                AccountParameters ap = BaseServiceProvider.getAccountInfo(MainApp.Instance, "Exchange Mail");
                appendMeetingInfo(message, "Location: ", Location);
                appendMeetingInfo(message, "Starts: ", StoopidHelpers.getDateTimeString(ap, message.MeetingStart));
                appendMeetingInfo(message, "Ends: ", StoopidHelpers.getDateTimeString(ap, message.MeetingEnd));
                appendMeetingInfo(message, "Recurrence: ", RecurrenceDesc);

                message.setBody(message.Body);

                CallLogger.Log("Calendar data parsed");
                return true;
            } catch (Exception ex) {
                CallLogger.Log("Exception parsing calendar data:", ex);
            }
        }
        catch(Exception ex){
            CallLogger.Log("Exception trying to get calendar request");
        }
        return false;
    }

    /**
     * Adds one labelled line to the body. An HTML body gets a line break and two styled spans with
     * the value escaped by htmlEncode; any other or unset format gets a newline, then the label
     * and value. A null body is treated as empty.
     */
    private static void appendMeetingInfo(MailMessage message, String Name, String value){
        if (message.Body == null){
            message.Body = "";
        }
        if ((message.BodyFormat != null) && (message.BodyFormat.equalsIgnoreCase("HTML"))) {
            message.Body += "<br/>" + "<span style='font-family:arial;font-size:14px;color:Blue'>" +  Name + "</span>"
                    + "<span style='font-family:arial;font-size:13px;font-weight:bold'>" + htmlEncode(value) + "</span>";
        }else{
            message.Body += "\n" + Name + value;
        }
    }

    /**
     * Replaces the five HTML special characters with entities, so "A&B<C" becomes "A&amp;B&lt;C";
     * null stays null.
     */
    private static String htmlEncode(String value) {
        if (value == null)
            return null;
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); ++i) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Prefers a non-attachment HTML part and falls back to plain text, appending the chosen type
     * to sbmime even when no plain part exists. Returns the part's block, or a localized error
     * message when no part is found or an exception occurs.
     */
    public String extractEML(StringBuilder sbmime){
        String s;
        try {
            MIMEPart prt = getPartOfType("text/html", false);
            if ( prt == null ){
                sbmime.append("text/plain");
                prt = getPartOfType("text/plain", false);
            }
            else
                sbmime.append("text/html");
            s = prt==null ? MainApp.Instance.getString(R.string._error_getting_html_view_please_wait_while_a_text_version_is_fetched_) : prt.getBlock();
        }catch (Exception ex){
            s = MainApp.Instance.getString(R.string._error_getting_html_view_please_wait_while_a_text_version_is_fetched_);
        }
        return s;
    }

	/**
	 * Returns whichever part the Hashtable enumerates first, which need not be mFirstPart; returns
	 * null when there are no parts.
	 */
	public MIMEPart getFirstPartObject() {
		if ( mParts != null ){
			 Enumeration<String> kys = mParts.keys();
			 while( kys.hasMoreElements() == true ){
				 String sk = kys.nextElement();
				 MIMEPart prt = mParts.get(sk);
				 return prt;
			 }
		}
        return null;
	}
}
