/*
 * Variant of ASRequestClearSync that keeps its folder list and getRequestBody but writes a leaner
 * Sync body. For each folder it sends only SyncKey ("0" when none is stored) and CollectionId,
 * with no Class element. Folders holding a non-zero key also get GetChanges, a window size of 20,
 * and a FilterType option: 4 for Calendar and 1 for Email. No truncation elements are written.
 */
package com.fennolix.activesync;

import com.fennolix.activesync.codepages.CodePages;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.wbxml.WBXMLSerializer;

import java.io.IOException;
import java.util.ArrayList;

public class ASRequestClearSync121 extends ASRequestClearSync
{

    public ASRequestClearSync121(String BaseURL,ArrayList<Folder> FolderList, String User,String Domain)
    {
        super(BaseURL, FolderList,User,Domain);
    }
    
    protected void writeRequest(WBXMLSerializer ser) throws IllegalArgumentException, IllegalStateException, IOException
    {       
        ser.startDocument(null, false);
        ser.setCodePage((byte)0);
        ser.startTag(CodePages.AirSync.Sync.ordinal(), true);
        ser.startTag(CodePages.AirSync.Collections.ordinal(), true);
        // With an empty folder list, the body still holds Sync and an empty Collections element.
        for (int i=0;i<mFolderList.size();i++)
        {   
            ser.startTag(CodePages.AirSync.Collection.ordinal(), true);
            ser.startTag(CodePages.AirSync.SyncKey.ordinal(), true);
            ser.text(mFolderList.get(i).ASSyncKey!=null?mFolderList.get(i).ASSyncKey:"0");
            ser.endTag();
            
            ser.startTag(CodePages.AirSync.CollectionId.ordinal(), true);
            ser.text(mFolderList.get(i).ASFolderID);
            ser.endTag();

            // A null key and "0" are treated alike, so a folder without a key sends only SyncKey
            // and CollectionId.
            if (mFolderList.get(i).ASSyncKey!=null && !mFolderList.get(i).ASSyncKey.equals("0"))
            {
                ser.startTag(CodePages.AirSync.GetChanges.ordinal(), false);

                ser.startTag(CodePages.AirSync.WindowSize.ordinal(), true);
                ser.text("20");
                ser.endTag();

                // The type is compared ignoring case; types other than Calendar and Email get no
                // Options block.
                if (mFolderList.get(i).getASFolderTypeString().equalsIgnoreCase("Calendar"))
                {
                    ser.startTag(CodePages.AirSync.Options.ordinal(), true);

                    	ser.startTag(CodePages.AirSync.FilterType.ordinal(), true);
                    	ser.text("4");
                    	ser.endTag();                   
                    ser.endTag();
                }

                if (mFolderList.get(i).getASFolderTypeString().equalsIgnoreCase("Email"))
                {
                    ser.startTag(CodePages.AirSync.Options.ordinal(), true);

                    ser.startTag(CodePages.AirSync.FilterType.ordinal(), true);
                    ser.text("1");
                    ser.endTag();

                    // Closes Options. Unlike the parent class, no MIME or body truncation elements
                    // are written for Email.
                    ser.endTag();
                }
            }
            ser.endTag();
        }

        ser.endTag();
        ser.endTag();
        ser.endDocument();
    }
}
