/*
 * Builds the WBXML body of an ItemOperations Fetch that asks the Mailbox store for one attachment
 * by its file reference. It overrides the item-fetch hook of ASRequestItemFetch, which is given
 * the message, the service provider and a false flag. When EnableIRM is set, an Options block
 * asking for rights-management support is added inside the Fetch.
 */
package com.fennolix.activesync;

import com.fennolix.activesync.codepages.CodePages;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.wbxml.WBXMLSerializer;

import java.io.IOException;

public class ASRequestAttachmentFetch140 extends ASRequestItemFetch {

	String sAttachmentID =null;

	public ASRequestAttachmentFetch140(String BaseURL, String User,String Domain,MailMessage msg,String sAttID,BaseServiceProvider bsp)
    {
        super(BaseURL, User,Domain,msg,false,bsp);
        mMessage=msg;
        mServiceProvider=bsp;
        sAttachmentID=sAttID;
    }

	@Override
	protected void writeItemOpsRequest(WBXMLSerializer ser)
			throws IllegalArgumentException, IllegalStateException, IOException {
        ser.startDocument(null, false);
        ser.setCodePage((byte)20);
        ser.startTag(CodePages.ItemOperations.ItemOperations.ordinal(), true);
        ser.startTag(CodePages.ItemOperations.Fetch.ordinal(), true);
        ser.startTag(CodePages.ItemOperations.Store.ordinal(), true);
        ser.text("Mailbox");
        ser.endTag();
        // FileReference belongs to the AirSyncBase code page. WBXML code pages stay in effect
        // until switched again, so the page is changed here and then set back to 20 before Options
        // is written.
        ser.setCodePage((byte)17);
        ser.startTag(CodePages.AirSyncBase.FileReference.ordinal(), true);
        ser.text(sAttachmentID);
        ser.endTag();
		if (EnableIRM)
		{
			ser.setCodePage((byte) 20);
			ser.startTag(CodePages.ItemOperations.Options.ordinal(), true);
			ser.setCodePage((byte) 24);
		    ser.startTag(CodePages.RightsManagement.RightsManagementSupport.ordinal(), true);
		    ser.text("1");
		    ser.endTag();
		    ser.endTag();
		}
        // Closes Fetch and then ItemOperations; the IRM branch has already closed its own two
        // tags.
        ser.endTag();
        ser.endTag();
        ser.endDocument();
	}
}
