/*
 * Produces an ItemOperations Fetch request for one mail message, asking the server to return it
 * with rights-management protection removed. getRequestBody drives writeRMRemoveRequest into a
 * byte stream and returns the bytes, or logs the exception and returns null if serialization
 * throws. The message's FolderID and MessageID identify the item, so the message passed in must be
 * non-null.
 */
package com.fennolix.activesync;

import com.fennolix.activesync.codepages.CodePages;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.wbxml.WBXMLSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ASRequestRemoveRightsManagement extends ActiveSyncRequestBase {
	MailMessage mMessage = null;
	
	public ASRequestRemoveRightsManagement(String BaseURL, String User, String Domain, MailMessage msg)
	{
		super((byte)19, BaseURL, User, Domain);
		mMessage = msg;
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
			writeRMRemoveRequest(ser);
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
	
	private void writeRMRemoveRequest(WBXMLSerializer ser) throws IllegalArgumentException, IllegalStateException, IOException
	{
		ser.startDocument(null,false);
		ser.setCodePage((byte)CodePages.ItemOperations.code);
		ser.startTag(CodePages.ItemOperations.ItemOperations.ordinal(),true);
			ser.startTag(CodePages.ItemOperations.Fetch.ordinal(),true);
				ser.startTag(CodePages.ItemOperations.Store.ordinal(),true);
					ser.text("Mailbox");
				ser.endTag();
				// CollectionId and ServerId belong to the AirSync code page, so the page is
				// switched before them and switched back to ItemOperations before Options.
				ser.setCodePage((byte)CodePages.AirSync.code);
				ser.startTag(CodePages.AirSync.CollectionId.ordinal(),true);
					ser.text(mMessage.FolderID);
				ser.endTag();
				ser.startTag(CodePages.AirSync.ServerId.ordinal(),true);
					ser.text(mMessage.MessageID);
				ser.endTag();
				ser.setCodePage((byte)CodePages.ItemOperations.code);
				ser.startTag(CodePages.ItemOperations.Options.ordinal(),true);
					// BodyPreference with Type 2 is written on the AirSyncBase page, then the page
					// moves to RightsManagement for the support flag.
					ser.setCodePage((byte)CodePages.AirSyncBase.code);
					ser.startTag(CodePages.AirSyncBase.BodyPreference.ordinal(),true);
						ser.startTag(CodePages.AirSyncBase.Type.ordinal(),true);
							ser.text("2");
						ser.endTag();
					ser.endTag();
					ser.setCodePage((byte)CodePages.RightsManagement.code);
					ser.startTag(CodePages.RightsManagement.RightsManagementSupport.ordinal(),true);
						ser.text("1");
					ser.endTag();
				ser.endTag();
				// Written as an empty element (second argument false) directly inside Fetch after
				// Options closes; it relies on the RightsManagement page still being active from
				// the support flag.
				ser.startTag(CodePages.RightsManagement.RemoveRightsManagementDistribution.ordinal(),false);				
			ser.endTag();
		ser.endTag();
		ser.endDocument();		
	}	
}
