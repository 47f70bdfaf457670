/*
 * Builds an item-operations fetch request that retrieves one mail message from the mailbox store
 * by its long id and asks for its body as HTML. The constructor stores the message, a text-mode
 * flag and the service provider for use by subclasses. getRequestBody serializes through
 * writeItemOpsRequest, which subclasses override to add options, and returns null after logging if
 * anything throws.
 */
package com.fennolix.activesync;

import com.fennolix.activesync.codepages.CodePages;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.wbxml.WBXMLSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ASRequestItemFetch extends ActiveSyncRequestBaseGZIP 
{
	protected MailMessage mMessage = null;
	protected boolean bTextMode = false;	
	protected BaseServiceProvider mServiceProvider = null;

	public ASRequestItemFetch(String BaseURL,String User, String Domain, MailMessage msg, boolean bText, BaseServiceProvider bsp) 
	{
		super((byte)0x13, BaseURL,User, Domain);		
		mMessage = msg;
		bTextMode = bText;		
		mServiceProvider = bsp;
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
			writeItemOpsRequest(ser);									
			bos.flush();	
			res = bos.toByteArray();		
			bos.close();						
		}
		catch(Exception e)
		{
			CallLogger.Log("Exception forming search request", e);
		}	
		
		return res;
	}
	
	protected void writeItemOpsRequest(WBXMLSerializer ser) throws IllegalArgumentException, IllegalStateException, IOException
	{							
		// we start with the header as follows...		
		ser.startDocument(null, false);
		ser.setCodePage((byte)20);
		ser.startTag(CodePages.ItemOperations.ItemOperations.ordinal(), true);			
		
		ser.startTag(CodePages.ItemOperations.Fetch.ordinal(), true);
		
		ser.startTag(CodePages.ItemOperations.Store.ordinal(), true);
		ser.text("Mailbox");
		ser.endTag();
		
		// The LongId token belongs to the Search page, so the page moves from 20 to 15, then back
		// to 20 before Options.
		ser.setCodePage((byte)15);
		ser.startTag(CodePages.Search.LongId.ordinal(), true);
		// mMessage and its MessageID must be set; this id is the long id the server looks up.
		ser.text(mMessage.MessageID);
		ser.endTag();		
		
		ser.setCodePage((byte)20);		
		ser.startTag(CodePages.ItemOperations.Options.ordinal(), true);		
		
		// BodyPreference and its Type child are tokens on the AirSyncBase page 17.
		ser.setCodePage((byte)17);
		
		// Request the body as HTML.
		ser.startTag(CodePages.AirSyncBase.BodyPreference.ordinal(), true);										
		
		ser.startTag(CodePages.AirSyncBase.Type.ordinal(), true);
		ser.text("2");			
		ser.endTag();				
		
		ser.endTag();
		
		// The remaining endTag calls close Options, then Fetch, then ItemOperations. Closing tags
		// do not depend on the active page.
		ser.endTag();		
		
		ser.endTag();
		ser.endTag();
		ser.endDocument();					
		
	}		
}
