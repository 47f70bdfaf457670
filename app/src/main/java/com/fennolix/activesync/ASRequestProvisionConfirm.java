/*
 * Builds the WBXML body that acknowledges a provisioning exchange, either confirming a remote wipe
 * or echoing the policy key with a status. The constructor captures the security config, the wipe
 * flag and the status. getRequestBody serializes through writeProvisionRequest into an in-memory
 * stream and returns the bytes. Any exception is logged and the method returns null, so callers
 * must handle a null body.
 */
package com.fennolix.activesync;

import com.fennolix.activesync.codepages.CodePages;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.wbxml.WBXMLSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ASRequestProvisionConfirm extends ActiveSyncRequestBase {
	SecurityConfig mConfig = null;
	boolean RemoteWipe = false;
	/**
	 * Status echoed back inside the Policy element; the default of 1 is overwritten by the
	 * constructor argument.
	 */
	int mStatus = 1;
	
	public ASRequestProvisionConfirm(String BaseURL, SecurityConfig sc, boolean bRemoteWipe,String User, String Domain, int status)
	{
		super((byte)20, BaseURL, User, Domain);
		mConfig = sc;
		RemoteWipe = bRemoteWipe;
		mStatus = status;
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
		catch (Exception e) 
		{
			CallLogger.Log("Exception forming ping request", e);
		}		
		return res;
	}
	
	private void writeProvisionRequest(WBXMLSerializer ser) throws IllegalArgumentException, IllegalStateException, IOException
	{
		ser.startDocument(null,false);
		ser.setCodePage((byte)CodePages.Provision.code);
		ser.startTag(CodePages.Provision.Provision.ordinal(),true);
			// A wipe confirmation carries only RemoteWipe with Status 1 and never reads mConfig,
			// so mConfig may be null in that case; the policy branch dereferences mConfig for its
			// key.
			if(RemoteWipe)
			{
				ser.startTag(CodePages.Provision.RemoteWipe.ordinal(),true);
					ser.startTag(CodePages.Provision.Status.ordinal(),true);
						ser.text("1");
					ser.endTag();
				ser.endTag();
			}			
			else
			{
				ser.startTag(CodePages.Provision.Policies.ordinal(),true);
					ser.startTag(CodePages.Provision.Policy.ordinal(),true);
						ser.startTag(CodePages.Provision.PolicyType.ordinal(),true);
						// Names the type the request asked for: XML only when protocol version is 25
						// and WBXML mode is off.
						if(ASRequestProvision.bWBXMLMode || mProtocolVersion != 25)
							ser.text("MS-EAS-Provisioning-WBXML");
						else
							ser.text("MS-WAP-Provisioning-XML");
						ser.endTag();
						ser.startTag(CodePages.Provision.PolicyKey.ordinal(),true);
							// Concatenating with an empty string turns the key into text whatever
							// its declared type.
							ser.text("" + mConfig.PolicyKey);
						ser.endTag();
						ser.startTag(CodePages.Provision.Status.ordinal(),true);
						ser.text("" + mStatus);
						ser.endTag();
					ser.endTag();
				ser.endTag();
			}
		ser.endTag();
		ser.endDocument();
	}
}
