/*
 * Builds a Sync request on the ASRequestSync141 base that fetches one message by server id from a
 * single folder. The Commands/Fetch block is supplied through the writeFetchRequest hook. The
 * constructor swaps in a one-element folder list and turns on ASResponseSync's save-response mode.
 */
package com.fennolix.activesync;

import com.fennolix.activesync.codepages.CodePages;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.wbxml.WBXMLSerializer;

import java.io.IOException;
import java.util.ArrayList;

public class ASRequestFetchMessage141 extends ASRequestSync141 
{
    String MessageID=null;
    public ASRequestFetchMessage141(String BaseURL, String User,String Domain,String MsgID,Folder fldr,boolean bTextMode,BaseServiceProvider bsp )
    {
        super(BaseURL, null,bsp,null,User,Domain,bTextMode);
        MessageID=MsgID;
        mFolderList=new ArrayList<Folder>();
        mFolderList.add(fldr);
        mServiceProvider=bsp;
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
        // 3 * 1048576 = 3,145,728, which is returned as the truncation value in place of the
        // parent's value.
        return 3*1048576;
    }

}
