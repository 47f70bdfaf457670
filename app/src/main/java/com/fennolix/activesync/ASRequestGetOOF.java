/*
 * Builds the body of a settings request that reads out-of-office settings and asks for their
 * message bodies as plain text. getRequestBody serializes into a byte array, and on any exception
 * it logs and returns null. writeOOFGetRequest is the hook a subclass overrides to change the
 * requested body type.
 */
package com.fennolix.activesync;

import com.fennolix.activesync.codepages.CodePages;
import com.fennolix.data.appobjects.OofSettings;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.wbxml.WBXMLSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ASRequestGetOOF extends ActiveSyncRequestBaseGZIP 
{
	OofSettings mOOF = null;	
	
	
	public ASRequestGetOOF(String BaseURL,OofSettings oof, String User, String Domain) 
	{
		super((byte)0x11,BaseURL,User,Domain);		
		mOOF = oof;			
	}

	@Override
	public byte[] getRequestBody() 
	{
		byte[] res = null;		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();			
		WBXMLSerializer ser = new WBXMLSerializer();					
		try
		{				
			ser.setOutput(bos,"UTF-8");			
			writeOOFGetRequest(ser);									
			bos.flush();	
			res = bos.toByteArray();		
			bos.close();									
		}
		catch(Exception e)
		{
			CallLogger.Log("Exception forming Get OOF request", e);
		}	
		
		return res;
	}
	
	protected void writeOOFGetRequest(WBXMLSerializer ser) throws IllegalArgumentException, IllegalStateException, IOException
	{									
		// we start with the header as follows...		
		
		ser.startDocument(null, false);
		// All tags come from CodePages.Settings once page 18 is selected. The nesting is Settings,
		// Oof, Get, BodyType, and the endTag calls close them in reverse order.
		ser.setCodePage((byte)18);
		ser.startTag(CodePages.Settings.Settings.ordinal(), true);						
		
		ser.startTag(CodePages.Settings.Oof.ordinal(), true);
		ser.startTag(CodePages.Settings.Get.ordinal(), true);
		
		ser.startTag(CodePages.Settings.BodyType.ordinal(), true);
		ser.text("Text");
		ser.endTag();
		
		ser.endTag();
		ser.endTag();
		
		ser.endTag();
		ser.endDocument();	
	}	
}
