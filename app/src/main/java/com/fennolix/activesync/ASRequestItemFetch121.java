/*
 * Fetch request in a later layout. It writes the same ItemOperations Fetch body as its parent, but
 * after BodyPreference, while Options is still open, it calls writeRightsManagementOptions. Here
 * that hook writes nothing; ASRequestItemFetch141 fills it in. The constructor assigns again the
 * same fields the parent constructor has already set.
 */
package com.fennolix.activesync;

import com.fennolix.activesync.codepages.CodePages;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.wbxml.WBXMLSerializer;

import java.io.IOException;

public class ASRequestItemFetch121 extends ASRequestItemFetch 
{	
	public ASRequestItemFetch121(String BaseURL,String User, String Domain,MailMessage msg, boolean bText, BaseServiceProvider bsp) 
	{		
		super(BaseURL,User,Domain,msg, bText,bsp);		
		mMessage = msg;
		bTextMode = bText;	
		mServiceProvider = bsp;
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
		
		ser.setCodePage((byte)15);
		ser.startTag(CodePages.Search.LongId.ordinal(), true);
		ser.text(mMessage.MessageID);
		ser.endTag();		
		
		ser.setCodePage((byte)20);		
		ser.startTag(CodePages.ItemOperations.Options.ordinal(), true);		
		
		ser.setCodePage((byte)17);
		
		// Request the body as HTML.
		ser.startTag(CodePages.AirSyncBase.BodyPreference.ordinal(), true);										
		
		ser.startTag(CodePages.AirSyncBase.Type.ordinal(), true);
		ser.text("2");			
		ser.endTag();				
		
		ser.endTag();
		
		// The hook runs while Options is open, so whatever it writes ends up inside Options. Any
		// page it switches to stays active, which is harmless because only endTag calls follow.
		writeRightsManagementOptions(ser);
		
		ser.endTag();
		
		ser.endTag();
		ser.endTag();

		ser.endDocument();					
		
	}			
	/**
	 * Empty here, so this request carries no rights-management element. Overrides may switch the
	 * code page.
	 */
	protected void writeRightsManagementOptions(WBXMLSerializer ser) throws IOException
	{		
	}
}
