/*
 * Builds a Sync request for one folder that fetches a single message by its server id. It supplies
 * the Commands/Fetch block through ASRequestSync's writeFetchRequest hook and returns a truncation
 * code of 8. The constructor replaces the folder list with a one-element list.
 */
package com.fennolix.activesync;

import com.fennolix.activesync.codepages.CodePages;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.wbxml.WBXMLSerializer;

import java.io.IOException;
import java.util.ArrayList;

public class ASRequestFetchMessage extends ASRequestSync 
{
    String MessageID=null;
    public ASRequestFetchMessage(String BaseURL, String User,String Domain,String MsgID,Folder fldr,boolean bTextMode,BaseServiceProvider bsp )
    {
        super(BaseURL, null,bsp,null,User,Domain,bTextMode);
        MessageID=MsgID;
        mFolderList=new ArrayList<Folder>();
        mFolderList.add(fldr);
        mServiceProvider=bsp;
        // This is called on the ASResponseSync class rather than on an instance, so the mode is
        // not tied to this request object.
        ASResponseSync.setSaveResponseMode(true);
    }
    
    protected void writeFetchRequest(WBXMLSerializer ser) throws IOException
    {
        ser.startTag(CodePages.AirSync.Commands.ordinal(), true);
        ser.startTag(CodePages.AirSync.Fetch.ordinal(), true);
            ser.startTag(CodePages.AirSync.ServerId.ordinal(), true);
            ser.text(MessageID);
            ser.endTag();
        ser.endTag();
        ser.endTag();    
    }
    
    protected int getTrucationSizeCode()
    {
        // Returns the fixed code 8 in place of the parent's value.
        return 8;
    }

}
