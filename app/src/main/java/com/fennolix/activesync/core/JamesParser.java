/*
 * Runs the mime4j stream parser over a message and turns each entity it reports into a MIMEPart
 * collected by a JamesMIMEReader. The static parse methods wire a new reader, this handler and a
 * MimeStreamParser together, then return the reader, or null when parsing throws. For each entity
 * the parser calls headers(), which builds the pending part from the header fields, and then
 * bodyDecoded(), which fills in its body, hands it to the reader and clears it. The pending part
 * in mCurrentPart is the only state the two callbacks share, so a body that arrives with no part
 * pending is dropped.
 */
package com.fennolix.activesync.core;

import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.StoopidHelpers;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.james.mime4j.MimeException;
import org.apache.james.mime4j.descriptor.BodyDescriptor;
import org.apache.james.mime4j.message.Header;
import org.apache.james.mime4j.message.SimpleContentHandler;
import org.apache.james.mime4j.parser.ContentHandler;
import org.apache.james.mime4j.parser.Field;
import org.apache.james.mime4j.parser.MimeEntityConfig;
import org.apache.james.mime4j.parser.MimeStreamParser;

public class JamesParser extends SimpleContentHandler {
	
	/**
	 * Part whose headers have arrived but whose body has not yet; null between entities.
	 */
	MIMEPart mCurrentPart = null;
	JamesMIMEReader mReader = null;
	
	public JamesParser(JamesMIMEReader jmr)
	{
		mReader = jmr;
	}
	
	@Override
	public void bodyDecoded(BodyDescriptor bod, InputStream in) throws IOException {
		
		if (mCurrentPart != null)
		{
			mCurrentPart.bIsDecoded = true;
			
			// Any transfer encoding other than base64 is read as text here; base64 bodies are kept
			// as bytes in the branch below.
			if (!bod.getTransferEncoding().equalsIgnoreCase("base64")) {
				
				StringBuilder sb = new StringBuilder();
				String s;
				BufferedReader br;
				try
				{
					CallLogger.Log("trying to read with charset " + bod.getCharset());
					// If no reader can be built for the declared charset name, the catch falls
					// back to the platform default charset.
					br = new BufferedReader(new InputStreamReader(in, bod.getCharset()));
				}
				catch (Exception ex)
				{
					CallLogger.Log("exception reading with " + bod.getCharset()  +" using default encoding");
					br = new BufferedReader(new InputStreamReader(in));
				}
				
				// Reading by lines turns every line ending into '\n' and adds a trailing one, so
				// "a\r\nb" is stored as "a\nb\n".
				while ( (s = br.readLine() ) != null) {				
					sb.append(s);
					sb.append('\n');
				}
				mCurrentPart.MimeBody = sb.toString();
				// A null block makes getBlock and getRawBlock return MimeBody, and bIsDecoded
				// stops getBlock from decoding it a second time.
				mCurrentPart.MimeBlock = null;
				}
			else
			{
				//intercept base64...
				CallLogger.Log("Reading Base 64 input stream..");	
				// saveAttachmentToPath writes these bytes in preference to any text form when they
				// are non-empty.
				mCurrentPart.MIMEBase64Raw = StoopidHelpers.readInputStream(in);
				
				//text parts also get a string body; others keep only the raw bytes
				String mtype = bod.getMimeType();
				if (mtype != null)
				{
					if (mtype.toLowerCase().startsWith("text/"))
					{
						try 
						{
							if (!StoopidHelpers.isNullOrEmpty(bod.getCharset()))
								{
									// An unknown charset name throws, and the catch below retries
									// the conversion with the platform default.
									mCurrentPart.MimeBody =  new String(mCurrentPart.MIMEBase64Raw, bod.getCharset());
								}
							else
								mCurrentPart.MimeBody = new String(mCurrentPart.MIMEBase64Raw);
							
							mCurrentPart.MimeBlock = null;
						}
						catch (Exception ex)
						{
							try 
							{
							mCurrentPart.MimeBody = new String(mCurrentPart.MIMEBase64Raw);
							mCurrentPart.MimeBlock = null;
							}
							catch (Exception e)
							{
								
							}
						}
					}
				}

				CallLogger.Log("Done Reading Base64 input stream..");
			}
			
				// While the reader holds no parts yet, the headers of the part being added are
				// also copied into the reader's own header table, so the first part added supplies
				// them.
				if (mReader.mParts == null || (mReader.mParts.size() == 0 && (mCurrentPart.mHeaders != null)))
				{
					mReader.mHeaders.putAll(mCurrentPart.mHeaders);
				}
				
				mReader.addPart(mCurrentPart);
				mCurrentPart = null;
		}
		
	}


	
	
	@SuppressWarnings("unchecked")
	@Override
	public void headers(Header hed) {
		 String Name, val;
		 @SuppressWarnings("rawtypes")
		 Hashtable Headers = new Hashtable();
		 
		 
		 @SuppressWarnings("rawtypes")
		Iterator it = hed.iterator();
		
		
		 while (it.hasNext())
		 {
			 Field fld = (Field) it.next();
			 Name = fld.getName().toLowerCase();
			 val = fld.getBody();
			 Headers.put(Name, val);
		 }
		 
		 // Replaces any part still pending, so only the most recent headers are paired with the
		 // next body.
		 mCurrentPart = new MIMEPart(Headers);
		
	}

	
	public static JamesMIMEReader parse(String s)
	{
		JamesMIMEReader jmr = new JamesMIMEReader(null);
		ContentHandler handler = new JamesParser(jmr);
		MimeEntityConfig mec = new MimeEntityConfig();
		// Removes mime4j's line-length limit so that long lines don't make parsing fail.
		mec.setMaxLineLen(-1);
		
		
		MimeStreamParser parser = new MimeStreamParser(mec);
		parser.setContentHandler(handler);
		
		try
		{
			// getBytes() encodes the string with the platform default charset before it is parsed.
			ByteArrayInputStream bais = new ByteArrayInputStream(s.getBytes());
			parser.parse(bais);
			CallLogger.Log("Completed parsing");
			return jmr;
		} catch (MimeException e ) {
		} catch (IOException e) {
			// Either exception ends in the null return below; only the IOException is logged.
			CallLogger.Log("Exception parsing");
		}

		return null;
	}


	public static JamesMIMEReader parse(byte[] bytes) {
		JamesMIMEReader jmr = new JamesMIMEReader(null);
		ContentHandler handler = new JamesParser(jmr);
		
		// Uses mime4j's default configuration, so unlike the string overload its line-length limit
		// stays in force.
		MimeStreamParser parser = new MimeStreamParser();
		parser.setContentHandler(handler);
		
		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			parser.parse(bais);
			CallLogger.Log("Completed parsing");	
		} catch (MimeException e ) {
			jmr = null;
		} catch (IOException e) {
			jmr = null;
		}
	
		return jmr;
	}

}
