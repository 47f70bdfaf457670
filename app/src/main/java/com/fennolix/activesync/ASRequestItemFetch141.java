/*
 * Adds rights-management support to the item fetch body when the inherited EnableIRM flag is set,
 * by overriding the hook its parent calls inside Options.
 */
package com.fennolix.activesync;

import com.fennolix.activesync.codepages.CodePages;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.wbxml.WBXMLSerializer;

import java.io.IOException;

public class ASRequestItemFetch141 extends ASRequestItemFetch121 
{	
	public ASRequestItemFetch141(String BaseURL,String User, String Domain,MailMessage msg, boolean bText, BaseServiceProvider bsp) 
	{		
		super(BaseURL,User,Domain,msg, bText,bsp);			
	}		
		
	protected void writeRightsManagementOptions(WBXMLSerializer ser) throws IOException 
	{
		// With EnableIRM false nothing is written, and the body is identical to
		// ASRequestItemFetch121's. Otherwise page 24 is selected and left active.
		if (EnableIRM)
		{
			CallLogger.Log("Enabling rights management in Sync");
			ser.setCodePage((byte)24);					
			ser.startTag(CodePages.RightsManagement.RightsManagementSupport.ordinal(), true);
			ser.text("1");
			ser.endTag();
		}
	}		
}
