/*
 * Holds one MIME entity: a header table keyed by lower-case names, the text it was built from, its
 * body text, optional raw bytes and optional child parts. A part is built either by its own string
 * parser, which splits off the headers, joins folded header lines and cuts multipart bodies on
 * their boundary into child parts recursively, or from a header table or body and type supplied by
 * callers such as JamesParser. getBlock returns the text with base64 or quoted-printable transfer
 * encoding undone, unless bIsDecoded says the body is already plain. saveIfAttachment decides from
 * Content-Disposition and Content-ID whether the part is a file, derives its name, checks that the
 * path stays inside the message's cache folder and writes the bytes, encrypted when policy asks.
 */
package com.fennolix.activesync.core;

import com.fennolix.crypto.ICryptor;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.AttachmentInfo;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.nitroid.helpers.Base64;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.StoopidHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class MIMEPart  {
	/**
	 * Text that getBlock and getRawBlock return; when null they fall back to MimeBody.
	 */
	StringBuilder MimeBlock = new StringBuilder();
	
	/**
	 * Keys are expected in lower case, since getHeader lower-cases the name it is asked for.
	 */
	Hashtable<String, String> mHeaders = null;
	String MimeBody = null;
	/**
	 * Binary content; when non-empty it is written to disk as-is instead of any text form.
	 */
	byte [] MIMEBase64Raw = null;
	
	/**
	 * True once the body holds plain text, which stops getBlock and saveAttachmentToPath from
	 * undoing a transfer encoding again.
	 */
	public boolean bIsDecoded = false;
	
	public MIMEPart (String partString)
	{
		mHeaders = new Hashtable<String, String>();
		parseMIME(partString);
	}	
	
	public MIMEPart(String body, String ctype) {
		mHeaders = new Hashtable<String, String>();
		this.mHeaders.put("content-type", ctype);

		// The same text serves as both block and body, with no header lines in front.
		MimeBlock = new StringBuilder();
		MimeBlock.append(body);
		MimeBody = body;
	}
	
	public MIMEPart(String body, String ctype, byte[] buff) {
		mHeaders = new Hashtable<String, String>();
		this.mHeaders.put("content-type", ctype);

		MimeBlock = new StringBuilder();
		MimeBlock.append(body);
		MimeBody = body;
		MIMEBase64Raw = buff;
	}

	/**
	 * MimeBlock keeps its empty initial builder and MimeBody stays null, so getBlock returns an
	 * empty string until a body is set.
	 */
	public MIMEPart(Hashtable<String, String> headers) {
		mHeaders = headers;
	}
	
	/**
	 * The block starts with the serialised headers and a blank line, so getRawBlock returns the
	 * whole entity while getBody returns only the body.
	 */
	public MIMEPart(Hashtable<String, String> Headers, String Body) {
		MimeBlock = new StringBuilder();
		addHeaders(Headers);
		if (Body != null)
			MimeBlock.append(Body);
		
		mHeaders = Headers;
		MimeBody = Body;
	}
	
	public String getContentType()
	{
		// Returns the whole header value, parameters such as charset or boundary included.
		return getHeader("Content-Type");
	}

	/**
	 * Stays null until the first addPart call, so getChildren can return null.
	 */
	ArrayList<MIMEPart> mChildParts = null;
	
	protected void addPart(MIMEPart prt) {
		if (mChildParts == null)
			mChildParts = new ArrayList<MIMEPart>();

		mChildParts.add(prt);
		
	}
	
	public ArrayList<MIMEPart> getChildren()
	{
		return mChildParts;
	}
		
	@SuppressWarnings("unused")
	private void parseMIME(String partString) {
		String hdrs, sNext;
		
		
		String s = partString.trim();
		// The first blank line ends the headers; "\n\r\n" is looked for before "\n\n" so CRLF text
		// is handled as well.
		int iEndHeaders = s.indexOf("\n\r\n");
		if (iEndHeaders == -1)
			iEndHeaders = s.indexOf("\n\n");
		
	
		if (iEndHeaders == -1)
		{
			// Text with no blank line gets no headers and no body, only a block.
			MimeBlock = new StringBuilder(s);
		}
		else
		{
			hdrs = s.substring(0, iEndHeaders);
			
			// Lines still end in '\r' for CRLF input; the trim below removes it.
			String splat[] = hdrs.split("\n");
			
			ArrayList<String> headerLines = new ArrayList<String>();
			
			if ((splat != null) && (splat.length > 0))
			{
				for (int i =0; i< splat.length; i++) {
					String trimmed = splat[i].trim();
					// A line starts with its trimmed form only when it has no leading whitespace,
					// so "\tcharset=x" fails the test and is joined to the header before it with a
					// space.
					if (splat[i].startsWith(trimmed))
					{
						headerLines.add(trimmed);
					}
					else
					{
						// indented line continues the previous header
						if (headerLines.size() > 0)
						{
							String lastline = headerLines.get(headerLines.size() - 1);
							headerLines.set(headerLines.size() - 1, lastline +" " + trimmed);
						}
						else
							headerLines.add(trimmed);
						
					}
					
				}
			}
			
			for (int i =0; i< headerLines.size(); i++) {
				
				String hdr = headerLines.get(i).trim();
				
		
				// Splitting at the first colon only keeps the whole value, so a value such as
				// "a:b" is stored as "a:b".
				String[] pairs = hdr.split(":", 2);
				// Lines with no colon are dropped, and a later header of the same name overwrites
				// an earlier one.
				if ((pairs != null) && (pairs.length >=2  ))
				{
					mHeaders.put(pairs[0].trim().toLowerCase(), pairs[1].trim());
					CallLogger.Log("Header:" + pairs[0].trim().toLowerCase() + "(" + pairs[1].trim() + ")");
				}	
					
				}
			
			
				String Body;
				
			
			// The body still begins with the blank-line separator; only MimeBody is trimmed later.
			Body = s.substring(iEndHeaders);
			String ctype = getHeader("Content-Type");
			
			
			if ((ctype != null) && ctype.toLowerCase().startsWith("multipart/")) {
				
				String Boundary = getBoundary(ctype);
				

				Boundary = "--" + Boundary;
				// For boundary B the body is cut at each "--B": after one delimiter the text up to
				// the next is a child block, and a delimiter followed by "--" closes the list.
				int iStart = Body.indexOf(Boundary);
				sNext = Body;
				while (iStart >= 0)
				{
					iStart += Boundary.length();
					// iStart and send are offsets into the current sNext, so each cut moves the
					// window forward past the delimiter just handled.
					sNext = sNext.substring(iStart);
					if (sNext == null || sNext.startsWith("--"))
						break;
					
					int send = sNext.indexOf(Boundary);
					// A missing next delimiter, or one right at the start, ends the loop.
					if (send <= 0)
						break;
					
					String sBlock;
						
						sBlock = sNext.substring(0, send);
					
					
					try
					{
						// The child parses its block recursively, so nested multiparts become
						// grandchildren; a block that throws is left out.
						MIMEPart prt = new MIMEPart(sBlock);
						String innerctype = prt.getHeader("Content-Type");
						
						// A child without Content-Type is kept, as it defaults to plain text.
						int isem = innerctype != null ? innerctype.indexOf(';') : -1;
							if (isem >= 0) {
							innerctype = innerctype.substring(0, isem);
							}
		
						addPart(prt);
						}
					catch (Exception e)
					{
						
					}
					iStart = send;
				}
				
			} else {
				String cencode = getHeader("Content-Transfer-Encoding");
				// Only text/ bodies are decoded here and flagged, so other types keep their
				// encoded text for getBlock or saveAttachmentToPath to decode later.
				if ((ctype != null) && ctype.startsWith("text/")) {
					Body = MIMEReader.getDecodedBody(Body, ctype, cencode, null, null);

					bIsDecoded = true;
				}
				

				MimeBlock = new StringBuilder(Body);
				// The block keeps the untrimmed body while MimeBody drops surrounding whitespace.
				this.MimeBody = Body.trim();
			} 	

		}
	}

	private String getBoundary(String ctype) {
		return getFieldImmediateValue("boundary", ctype);
	}
	
	/**
	 * Returns the value of field=value inside a header string, or null when the field is absent or
	 * str is null. For ' boundary="abc"; x=1' the rest after '=' is '"abc"; x=1': the closing
	 * quote at 4 ends the value before the ';' at 5, giving '"abc', and removing quotes leaves
	 * "abc". An unquoted "abc;x" ends at the ';' and gives "abc".
	 */
	public static String getFieldImmediateValue(String field, String str)
	{
		String s = null;
		try
		{
			int ibound = str.indexOf(field + "=");
			if (ibound >=0)
			{
				int st = field.length() + 1;
				String s1 = str.substring(ibound + st).trim();
				int t;
				int end = -1;
				
				if (s1.startsWith("\""))
				{
					end = s1.indexOf('"', 1);
				}
				
				t = s1.indexOf(';');
				// A ';', '\r' or '\n' ends the value only if it comes before the current end; one
				// at position 0 is ignored.
				if (end == -1 || ((t  > 0) && (t < end)))
					end = t;
				
				t = s1.indexOf('\r');
				if (end == -1 || ((t  > 0) && (t < end)))
					end = t;
				
				
				t = s1.indexOf('\n');
				if (end == -1 || ((t  > 0) && (t < end)))
					end = t;
				
				
				if (end > 0)
					s = s1.substring(0, end);
				else
					s = s1;
				
				s = s.replace("\"", "");



			}
		}
		catch (Exception e)
		{
			
		}
		return s;
		
		
	}
	
	
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void addHeaders(Hashtable headers) {

		
		if (headers != null)
		{
			Enumeration<String> kys = (Enumeration<String>) headers.keys();
			
			while (kys.hasMoreElements())
			{
				String sk = kys.nextElement();
				String sVal = (String)headers.get(sk);
				MimeBlock.append(sk + ": " + sVal + '\n');				
			}
			
			
		}
		else
		{
			MimeBlock.append("\r\n");					
		}
		MimeBlock.append("\r\n");					
			
		
			
	}

	
	public String getBody()
	{
		return MimeBody;
	}
	
	
	
	public String getBlock()
	{
		String src;
		// Same source choice as getRawBlock; only the decoding below differs.
		if (MimeBlock == null)
			src = this.MimeBody;
		else
			src = MimeBlock.toString();
		
		
		if (src == null)
		{
			src = null;
		}
		else if (!bIsDecoded)
		{
			
				String encoding = getHeader("Content-Transfer-Encoding");
				// This looks up a header stored under the key "charset".
				String charset = getHeader("charset");
				if ((encoding != null) && (encoding.trim().toLowerCase().startsWith("base64"))) {
					byte[] buff= Base64.decode(src);
					try
					{
						// An unknown charset name makes new String throw, and the catch uses the
						// platform default.
						src = charset != null ? new String(buff, charset) : new String(buff);
					}
					catch (UnsupportedEncodingException e)
					{
						src = new String(buff);						
					}
					
					
				} else  if ((encoding != null) && (encoding.trim().toLowerCase().startsWith("quoted-printable"))) {
					
					src = StoopidHelpers.unFixMIME(src,"");
					// Soft line breaks are removed first and "=3D" is turned back into "="
					// afterwards, so "a=3Db=\r\nc" becomes "a=bc".
					src = src.replace("=\r\n","");
					src = src.replace("=D=A", "\r\n");
					src = src.replace("=3D", "=");
					// A trailing '=' left from a final soft break is dropped.
					if (src.endsWith("="))
					{
						src = src.substring(0, src.length() -1);
						
					}

					
					
				}
			}		
		return src;
	}
	
	public String getRawBlock()
	{
		String src;
		if (MimeBlock == null)
			src = this.MimeBody;
		else
			src = MimeBlock.toString();
		
		return src;
		
		
	}
	
	
	
	public String getHeader (String string)
	{
		String s = null;
		
		try {
			// A null name or a null table throws, and the catch turns that into a null result.
			s = mHeaders.get(string.toLowerCase()); 
		}
		catch (Exception ex)
		{
			
		}
		return s;
	}

	public void saveIfAttachment(int _id, ArrayList<AttachmentInfo> savedattachmentInfos, ArrayList<AttachmentInfo> existingAttachments, MailMessage message)  {
		
		
		
		String dispo = getHeader("Content-Disposition");
		String cid = getHeader("content-id");
		String ctype = getHeader("content-type");
		// A part needs a Content-Disposition or a Content-ID header to be saved at all.
		if ((dispo == null) && (cid == null))
			return;			//it's not an attachment....
	
		try
		{
			CallLogger.Log("ContentDispo Header is :" + dispo + " content-id is :" + cid);
			
			// An attached message with a bare "attachment" disposition and no Content-ID is named
			// through the cid and its disposition is cleared, so the quoted-name lookup below is
			// skipped.
			if (dispo != null && dispo.toLowerCase().equals("attachment") && cid == null && (ctype.equals("message/rfc822")))
			{
				cid = "AttachedEmail.eml";
				dispo = null;
			}
			
			// Saving continues when there is no disposition, when it starts with "attachment" or
			// "inline", or when a Content-ID exists; anything else returns.
			if ((dispo == null) || (dispo != null && (dispo.toLowerCase().startsWith("attachment")) || (dispo.toLowerCase().startsWith("inline")) ||  (cid != null)) )
			{
				
			}
			else
			{
				return;
			}
			
			// Only a bare "inline" returns; "inline; filename=x" goes on to be saved.
			if ((dispo != null) && (dispo.toLowerCase().equalsIgnoreCase("inline")))
			{
				return;
			}
			
			String fname = null;
			
			if (cid != null)
			{
				// The Content-ID without angle brackets is the fallback file name.
				fname = cid.replace("<", "").replace(">", "");
				cid = cid.replace("<", "").replace(">", "");
				
			}

			
			if (dispo != null)
			{
				// The first double-quoted piece wins: 'attachment; filename="a b.pdf"' splits into
				// "attachment; filename=" and "a b.pdf". Single quotes are accepted only when the
				// text before the first one ends with '='.
				String[] parts = dispo.split("\"");
				if (parts == null || parts.length < 2)
				{
					 parts = dispo.split("'");
					 if (parts.length >= 2 && !parts[0].trim().endsWith("="))
						 parts = null;
				}
				if ((parts != null) && (parts.length >= 2))
				{
					fname = parts[1];
				}
			}	
			
			if (fname == null)
			{
				fname = StoopidHelpers.extractFileNameFromContentDisposition(dispo);
				
			}

			if (fname != null)
			{
				// A name in encoded-word form, starting with "=?" and containing "?=", is decoded
				// before use.
				if (fname != null && fname.startsWith("=?") && (fname.contains("?=")))
				{
					fname = StoopidHelpers.decodeMIMEFName(fname);
					CallLogger.Log("File name decoded :" + fname);

					
					
				}
				
			if (AttachmentInfo.AttachmentArrayContainsFile(existingAttachments, fname))
				{
					CallLogger.Log("Skipping file save, it is already specified in email header :" + fname);
					return;
				}
				
				// File.getName keeps only the last path element of the unique name, and the result
				// goes under <cache folder>/<_id>/.
				String tfname = message.getUniqueAttachmentName(fname); 
				if (tfname != null)
					tfname = new File(tfname).getName();
				String spath = AccountParameters.getAttachmentCacheFolder() + File.separator;
				
				String sfolder = spath + _id;
				spath = sfolder + File.separator + tfname;
				
				// A name such as ".." resolves to the message folder itself rather than a path
				// under it, so nothing is written.
				if (!isInsideFolder(sfolder, spath))
				{
					CallLogger.Log("Skipping file save, attachment name does not resolve inside the cache folder :" + fname);
					return;
				}
				
				saveAttachmentToPath(spath);
				
				
				
				// The record uses the original name as ID and name, not the unique file name, and
				// is added whether or not policy let the bytes be written.
				AttachmentInfo ai = new AttachmentInfo();
				ai.AttachmentID = fname;
				ai.AttachmentName = fname;
				ai.cachedPath = spath;
				ai.ContentID = cid;
				
				savedattachmentInfos.add(ai);
				
				CallLogger.Log("Added Attachment : " + fname);
			}
		}
		
		catch (Exception e)
		{
			CallLogger.Log("WARNING: Exception saving attachment, skipping", e);
			
		}
		
	}

	/**
	 * Both paths are made canonical, so ".." and links are resolved before comparing. Adding the
	 * separator keeps a sibling with the same prefix out: for folder /c/12, the path /c/123/x does
	 * not start with "/c/12/" and is rejected.
	 */
	private static boolean isInsideFolder(String folder, String path) throws IOException {
		String base = new File(folder).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		return target.startsWith(base + File.separator);
	}

	private void saveAttachmentToPath(String spath)  {

		// With either policy off, nothing is written and the skip is only logged.
		if (PolicyManager.polAllowStorageCard() && PolicyManager.polAttachmentsEnabled()) {
			
			String encoding = getHeader("Content-Transfer-Encoding");
			byte[] buff;
			// Byte choice order: stored raw bytes, then base64 decoding of the raw block, then the
			// text from getBlock in the platform default charset.
			if ((MIMEBase64Raw != null) && (MIMEBase64Raw.length > 0))
			{
				buff = MIMEBase64Raw;
			}
			else
			if (!bIsDecoded && (encoding != null) && encoding.trim().toLowerCase().equals("base64"))
			{
				try
				{
					
						String s =  getRawBlock();
						
						try
						{
							buff = Base64.decode(s);

						}
						catch (Exception ex)
						{
							// The second try decodes the same text with all CR and LF removed.
							buff = Base64.decode(s.replace("\r","").replace("\n",""));
						}
					}
					
				catch (Exception ex)
				{
					buff = getBlock().getBytes();
					CallLogger.Log("Exception decoding attachment string, using original block", ex);
				}
			}
			else
			{
				buff = getBlock().getBytes();					
			}
			
			
			try {
				
				// The file actually written and the encryption decision both use the path returned
				// by SecurityConfig.getRealAttachmentName, not spath itself.
				String realAttachmentName = SecurityConfig.getRealAttachmentName(spath, false);
				
				boolean bEncrypt = PolicyManager.polRequireStorageCardEncryption(realAttachmentName); 
				
				File fl = new File(realAttachmentName);
				String parent = fl.getParent();
				try {
					File fldir = new File(parent);
					// Creates the message folder on first use; a failure here is ignored and shows
					// up when the file is opened.
					fldir.mkdirs();
				} catch (Exception e) {
				}
				
				FileOutputStream fos = new FileOutputStream(realAttachmentName);
				
				ICryptor crypt = null;
				if (bEncrypt)
				{
					crypt = SecurityConfig.getCryptor(fl);
					// The cryptor writes into fos, so endWriting runs before fos is closed.
					crypt.beginWriting(fos);
				}
				
				if (bEncrypt)
				{
					crypt.writeBytes(buff, buff.length);
					crypt.endWriting();
				}
				else
					fos.write(buff);
				
				fos.close();
				
				CallLogger.Log("attachment saved to path : " + realAttachmentName);
			}	
			catch (Exception e)
			{
				// Write failures are only logged; the caller is not told.
				CallLogger.Log("Failed to save attachment ", e);	
			}	

		
		} else {
			
			CallLogger.Log("Skipping save attachment, SD card  (or Attachments)  not allowed :" + spath);
			
		}
		
		
	}

	/**
	 * Like saveIfAttachment, a bare "inline" disposition counts as not an attachment, but a part
	 * with only a Content-ID or no disposition also returns false here.
	 */
	public boolean isAttachment()
	{
		String dispo = getHeader("Content-Disposition");
		
		if (dispo != null && ((dispo.toLowerCase().startsWith("attachment")) || (dispo.toLowerCase().startsWith("inline"))))
		{
			if ((dispo != null) && (dispo.toLowerCase().equalsIgnoreCase("inline")))
			{
				return false;
			}
			return true;
		}
		else
			return false;

	}
	
	/**
	 * Copies only this part's direct children into the reader, in their parsed order;
	 * grandchildren are not added.
	 */
	public void addChildParts(MIMEReader mimeReader)
	{
		if (mChildParts != null)
		{
			for (int i =0; i < mChildParts.size(); i++)
			{
				MIMEPart chpart = mChildParts.get(i);
				mimeReader.addPart(chpart);
			}
		}

	}

	/**
	 * Returns the stored array itself, not a copy, or null when no raw bytes were set.
	 */
	public byte[] getRawBuffer() {
		return MIMEBase64Raw;
	}

}
