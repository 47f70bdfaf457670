/*
 * Builds a parameterless Settings request asking the server for rights-management information;
 * getRequestBody runs writeRMGetRequest into a byte stream and returns the bytes, or null after
 * logging an exception.
 */
package com.fennolix.activesync;

import com.fennolix.activesync.codepages.CodePages;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.wbxml.WBXMLSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ASRequestRightsManagement extends ActiveSyncRequestBase {
		
	public ASRequestRightsManagement(String BaseURL, String User, String Domain)
	{
		super((byte)17, BaseURL, User, Domain);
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
			writeRMGetRequest(ser);
			bos.flush();
			res = bos.toByteArray();
			bos.close();
		}
		catch (Exception e) 
		{
			CallLogger.Log("Exception forming Get Email request", e);
		}		
		return res;
	}
	
	private void writeRMGetRequest(WBXMLSerializer ser) throws IllegalArgumentException, IllegalStateException, IOException
	{
		ser.startDocument(null,false);
		ser.setCodePage((byte)CodePages.Settings.code);
		ser.startTag(CodePages.Settings.Settings.ordinal(),true);
			ser.startTag(CodePages.Settings.RightsManagementInformation.ordinal(),true);
				// Get is an empty element, so only two endTag calls follow: one for
				// RightsManagementInformation and one for Settings.
				ser.startTag(CodePages.Settings.Get.ordinal(),false);				
			ser.endTag();
		ser.endTag();
		ser.endDocument();		
	}
}
