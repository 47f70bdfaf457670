/*
 * Builds the WBXML body of a FolderHierarchy FolderSync request whose only content is a sync key.
 * getRequestBody serializes into a byte array; if serialization throws, it logs the error and
 * returns null.
 */
package com.fennolix.activesync;

import com.fennolix.activesync.codepages.CodePages;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.wbxml.WBXMLSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ASRequestFolderSync extends ActiveSyncRequestBaseGZIP 
{
    
    /**
     * Defaults to "0". The constructor replaces this only for a non-null argument, so a null key
     * is sent as "0".
     */
    String SyncKey="0";
    public ASRequestFolderSync(String BaseURL, String syncKey,String User,String Domain)
    {
        super((byte)9,BaseURL, User,Domain);
        if (syncKey!=null)
            SyncKey=syncKey;
    }

    @Override
    public byte[] getRequestBody() 
    {
        byte[] res=null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        WBXMLSerializer ser = new WBXMLSerializer();
        try 
        {
            ser.setOutput(bos, "UTF-8");
            writeSyncRequest(ser);    
            bos.flush();
            res= bos.toByteArray(); 
            bos.close();
        }
        catch (Exception e)
        {
            CallLogger.Log("Exception forming flder sync request",e);
        }
        return res;
    }   

   private void writeSyncRequest(WBXMLSerializer ser) throws IllegalArgumentException, IllegalStateException, IOException
    {
        // The document starts on FolderHierarchy code page 7, because FolderSync and SyncKey are
        // both taken from that page.
        ser.startDocument(null, false);
        ser.setCodePage((byte)7);
        ser.startTag(CodePages.FolderHierarchy.FolderSync.ordinal(), true);
            ser.startTag(CodePages.FolderHierarchy.SyncKey.ordinal(), true);
            ser.text(SyncKey);
            ser.endTag();
        ser.endTag();
        ser.endDocument();
    }
}
