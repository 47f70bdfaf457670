/*
 * Builds the WBXML body of an AirSync Sync request that writes one Collection per folder in the
 * list. Each collection carries the folder's class (omitted for notes folders), its sync key or
 * "0" when none is stored, and its id. Folders that already hold a non-zero key also get
 * GetChanges, a window size of 20 and, for Calendar and Email folders, filter and truncation
 * options. ASRequestClearSync121 reuses getRequestBody and the folder list but overrides
 * writeRequest.
 */
package com.fennolix.activesync;

import com.fennolix.activesync.codepages.CodePages;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.wbxml.WBXMLSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ASRequestClearSync extends ActiveSyncRequestBase
{
    /**
     * Folders to include. ASRequestClearSync121 also reads this field in its own writeRequest. It
     * must be non-null when the body is built, because the loop calls size on it.
     */
    protected ArrayList<Folder> mFolderList = null;
    public ASRequestClearSync(String BaseURL, ArrayList<Folder>FolderList, String User,String Domain)
    {
        super((byte)0,BaseURL, User,Domain);
        mFolderList=FolderList;
    }
    
    @Override
    public byte[] getRequestBody() 
    {
        // Null is returned if building throws; the exception is only logged.
        byte[] res=null;
        
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        WBXMLSerializer ser = new WBXMLSerializer();
        
        try 
        {
            ser.setOutput(bos, "UTF-8");
            writeRequest(ser);    
            bos.flush();                
            res= bos.toByteArray(); 
            bos.close();
        }
        catch (Exception e)
        {
            CallLogger.Log("Exception forming ping request",e);
        }
        return res;
    }

    protected void writeRequest(WBXMLSerializer ser) throws IllegalArgumentException, IllegalStateException, IOException
    {       
        ser.startDocument(null, false);
        ser.setCodePage((byte)0);
        ser.startTag(CodePages.AirSync.Sync.ordinal(), true);
        ser.startTag(CodePages.AirSync.Collections.ordinal(), true);
        for (int i=0;i<mFolderList.size();i++)
        {   
            ser.startTag(CodePages.AirSync.Collection.ordinal(), true);
        	// Notes folders get no Class element; every other folder sends the string from
        	// getASFolderTypeString.
        	if (!mFolderList.get(i).isNotesFolder())
        	{
                ser.startTag(CodePages.AirSync.Class.ordinal(), true);
                ser.text(mFolderList.get(i).getASFolderTypeString());
                ser.endTag();            		
        	}

            ser.startTag(CodePages.AirSync.SyncKey.ordinal(), true);
            // A folder with no stored key is sent with key "0", and the check below also keeps
            // such a folder out of the GetChanges branch.
            ser.text(mFolderList.get(i).ASSyncKey!=null?mFolderList.get(i).ASSyncKey:"0");
            ser.endTag();
            
            ser.startTag(CodePages.AirSync.CollectionId.ordinal(), true);
            ser.text(mFolderList.get(i).ASFolderID);
            ser.endTag();

            // A null key and the literal "0" both skip this block, so such a folder sends only
            // Class, SyncKey and CollectionId.
            if (mFolderList.get(i).ASSyncKey!=null && !mFolderList.get(i).ASSyncKey.equals("0"))
            {
                ser.startTag(CodePages.AirSync.GetChanges.ordinal(), false);

                ser.startTag(CodePages.AirSync.WindowSize.ordinal(), true);
                ser.text("20");
                ser.endTag();

                // The type string is compared ignoring case. Calendar folders get FilterType 4,
                // Email folders get FilterType 1, and other types get no Options block.
                if (mFolderList.get(i).getASFolderTypeString().equalsIgnoreCase("Calendar"))
                {
                    ser.startTag(CodePages.AirSync.Options.ordinal(), true);

                    	ser.startTag(CodePages.AirSync.FilterType.ordinal(), true);
                    	ser.text("4");
                    	ser.endTag();							
					
                    ser.endTag();
                }

                // Email options add MIMETruncation 1, Truncation 0 and RTFTruncation 0 alongside
                // the filter.
                if (mFolderList.get(i).getASFolderTypeString().equalsIgnoreCase("Email"))
                {
                    ser.startTag(CodePages.AirSync.Options.ordinal(), true);

                    ser.startTag(CodePages.AirSync.FilterType.ordinal(), true);
                    ser.text("1");
                    ser.endTag();

                    ser.startTag(CodePages.AirSync.MIMETruncation.ordinal(), true);
                    ser.text("1");
                    ser.endTag();

                    ser.startTag(CodePages.AirSync.Truncation.ordinal(), true);
                    ser.text("0");
                    ser.endTag();

                    ser.startTag(CodePages.AirSync.RTFTruncation.ordinal(), true);
                    ser.text("0");
                    ser.endTag();
                    
                    ser.endTag();
                }
            }
            // Closes this folder's Collection. Each branch above must balance its start and end
            // tags, or every later folder would be nested wrongly.
            ser.endTag();
        }

        ser.endTag();
        ser.endTag();
        ser.endDocument();
    }
}
