/*
 * Builds a provisioning request body that asks the server for a policy and names the policy format
 * it wants. writeDeviceInfo is an empty hook, called just inside the Provision element and before
 * Policies, where subclasses can insert device data. getRequestBody logs and returns null if
 * serialization throws.
 */
package com.fennolix.activesync;

import com.fennolix.activesync.codepages.CodePages;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.wbxml.WBXMLSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ASRequestProvision extends ActiveSyncRequestBase 
{
	
	public ASRequestProvision(String BaseURL, String User, String Domain) 
	{
		super((byte)0x14, BaseURL,User, Domain);		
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
			writeProvisionRequest(ser);									
			bos.flush();
			res = bos.toByteArray();		
			bos.close();							
		}
		catch(Exception e)
		{
			CallLogger.Log("Exception forming ping request", e);
		}	
		
		return res;
	}	
	
	protected void writeProvisionRequest(WBXMLSerializer ser) throws IllegalArgumentException, IllegalStateException, IOException
	{
		ser.startDocument(null, false);
		ser.setCodePage((byte)14);
		ser.startTag(CodePages.Provision.Provision.ordinal(), true);	
		
		writeDeviceInfo(ser);				
		
		ser.startTag(CodePages.Provision.Policies.ordinal(), true);
		
		ser.startTag(CodePages.Provision.Policy.ordinal(), true);
		
		ser.startTag(CodePages.Provision.PolicyType.ordinal(), true);
		// The WBXML policy type is chosen when the static mode flag is set or when the protocol
		// version is anything but 25. Only version 25 with the flag off asks for the XML type.
		if (bWBXMLMode || mProtocolVersion != 25)
		{
			ser.text("MS-EAS-Provisioning-WBXML");
		}
		else
		{
			ser.text("MS-WAP-Provisioning-XML");
		}
		ser.endTag();
		
		ser.endTag();
		ser.endTag();
		
		ser.endTag();
		ser.endDocument();					
	}		
	
	/**
	 * Empty here, so the base provisioning body has no device element ahead of Policies.
	 */
	protected void writeDeviceInfo(WBXMLSerializer ser) throws IOException 
	{
	}
	/**
	 * Shared by every instance in the process. flipWBXMLMode toggles it, so two calls restore the
	 * previous value.
	 */
	public static boolean bWBXMLMode = false;
	public static void flipWBXMLMode()
	{
		bWBXMLMode = !bWBXMLMode;
	}
}
