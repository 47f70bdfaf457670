package com.fennolix.activesync;

import com.fennolix.attachments.AttachmentManager;
import com.fennolix.crypto.ICryptor;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.StreamableBase64;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.wbxml.WBXMLPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Streams an ItemOperations Fetch attachment to disk, base64 decoding each chunk and encrypting it
 * when required.
 */
public class ASResponseAttachmentFetch extends ActiveSyncResponseBase
{
	FileOutputStream fos = null;
	
	// if true, this stream's contents are processed through a cryptor and encrypted on the fly
	// when forced or when storage card encryption is required for the destination
	ICryptor crypt= null;
	boolean bEncrypt = false;
	/**
	 * Running count of raw response bytes (still base64) passed in, reported as the download size.
	 */
	int nReadSoFar = 0;
	
	/** Builds the attachment fetch response. The additionalData parameter should contain:
	 * <ul>
	 * <li>AttachmentID,</li>
	 * <li>The fully qualified FileName to save the attachment to</li>
	 * </ul>
	 * The two should be newline delimited.
	 */
	public ASResponseAttachmentFetch(String additionalData, boolean forceenc)
	{
		// Expects at least two newline separated parts, id then path; fewer throws
		// ArrayIndexOutOfBoundsException.
		String[] atts = additionalData.split("\n");
		sDestinationPath = atts[1];
		sAttachmentID = atts[0];
		
		bEncrypt = forceenc;
		// Encryption is forced by the caller or required by storage card policy for the
		// destination path.
		bEncrypt = bEncrypt || PolicyManager.polRequireStorageCardEncryption(sDestinationPath);
	}

	String sDestinationPath = null;
	String sAttachmentID = null;
	
	@Override
	protected boolean parseResponse(WBXMLPullParser pp)
			throws XmlPullParserException, IOException
			{
		// Parses with code page 20.
		boolean result = parseResponse(pp, (byte) 20);
		return result;

	}
	
	protected static BaseServiceProvider mServiceProvider = null;

	public static void setServiceProvider(BaseServiceProvider bsp) {
		mServiceProvider = bsp;
	}
	
/*
	 * Sample Fetch response
	 * RESP: 0:<?xml version="1.0" encoding="UTF-8"?>
RESP: 0:<!DOCTYPE ItemOperations PUBLIC "-//MICROSOFT//DTD ItemOperations 1.0//EN" "http://www.microsoft.com/">
RESP: 0:<ItemOperations xmlns="ItemOperations:">
RESP: 0:   <Status>1</Status>
RESP: 0:   <Response>
RESP: 0:      <Fetch>
RESP: 0:         <Status>1</Status>
RESP: 0:         <FileReference xmlns="AirSyncBase:">1</FileReference>
RESP: 0:         <Properties>
RESP: 0:            <ContentType xmlns="AirSyncBase:">application/octet-stream</ContentType>
RESP: 0:            <Data xmlns="AirSyncBase:"></Data>
RESP: 0:         </Properties>
RESP: 0:      </Fetch>
RESP: 0:   </Response>
RESP: 0:</ItemOperations>
RESP: 0:
	 */

	@Override
	protected void processResponseNode(String currentStack, String sstring) {
		CallLogger.Log(currentStack + " = " + sstring);
	}

	@Override
	protected boolean isStreamableField(String currentStack) {
		return currentStack.equals("ItemOperations/Response/Fetch/Properties/Data");
	}

	@Override
	protected void endOpaqueProcessing(String currentStack) throws IOException {
		CallLogger.Log("Finished decoding attachment");

		// The cryptor is ended before the stream is closed so its final output reaches the file.
		if (bEncrypt) crypt.endWriting();
		fos.close(); // flushes and closes
		
		// attachment here is now downloaded
		AttachmentManager.setComplete(sAttachmentID); 
	}

	@Override
	protected void processOpaqueBytes(String currentStack, byte[] buffer,
			int iread) throws IOException {
		CallLogger.Log("processing " + iread + " opaque bytes, decoding and saving");
		// binary attachment data is base64 decoded and written to the file,
		// through the cryptor when encrypting
		
		// use the Base64 streamable decoder
		try
		{
			if (bEncrypt)		
				StreamableBase64.decode(buffer, 0, iread, crypt);
			else
				StreamableBase64.decode(buffer, 0, iread, fos);		
		}
		catch (IllegalArgumentException ilaEx)
		{
			// there might be an illegal arg if this is the last chunk of data
			// basically the stream size might not be a multiple of 3
		}
		// Counts input bytes even when decoding of the chunk threw.
		nReadSoFar += iread;
		AttachmentManager.setDownloadedSize(sAttachmentID, nReadSoFar);
		
	}

	@Override
	protected void startOpaqueProcessing(String currentStack) throws IOException {
		CallLogger.Log("Start decoding attachment to " + sDestinationPath );
		
		// the real file name depends on whether the stream is encrypted
		String sReal = SecurityConfig.getRealAttachmentName(sDestinationPath, bEncrypt);		
		
		// ensure the parent folders exist
		File fl = new File(sReal);
		String par = fl.getParent();
		File flp = new File(par);
		// The return value of mkdirs is ignored; a missing folder shows up as the FileOutputStream
		// failing.
		flp.mkdirs();
		
		fos = new FileOutputStream(sReal);
		if (bEncrypt)
		{
			// The cryptor is created from the requested path, not the real name, and writes
			// through fos.
			crypt = SecurityConfig.getCryptor(fl);
			crypt.beginWriting(fos);
		}
		// we don't know the length to begin with.
		AttachmentManager.setDownloadedSize(sAttachmentID, 0);
	}
	
	
	
}
