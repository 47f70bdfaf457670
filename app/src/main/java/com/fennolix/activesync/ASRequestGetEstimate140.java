/*
 * Item-estimate request body in a newer layout. For each folder it writes SyncKey first, then
 * CollectionId, then an Options block holding FilterType, plus Class SMS for the default outbox. A
 * second Options block requesting SMS items with the email filter value is added when three
 * conditions hold: the provider can sync SMS, the account enables SMS sync, and the folder is a
 * non-outbox email folder. getRequestBody buffers and fails to null exactly like the parent's, and
 * both the folder list and the provider come from the parent's fields.
 */
package com.fennolix.activesync;

import com.fennolix.activesync.codepages.CodePages;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.wbxml.WBXMLSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ASRequestGetEstimate140 extends ASRequestGetEstimate 
{

	public ASRequestGetEstimate140(String BaseURL,BaseServiceProvider bsp,ArrayList<Folder> FolderList,String User, String Domain) 
	{
		super(BaseURL,bsp, FolderList,User,Domain);		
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
			writeRequest(ser);									
			bos.flush();	
			res = bos.toByteArray();		
			bos.close();							
		}
		catch(Exception e)
		{
			CallLogger.Log("Exception forming ping request", e);
		}	
		
		return res;
	}	
	
	protected void writeRequest(WBXMLSerializer ser) throws IllegalArgumentException, IllegalStateException, IOException
	{
		ser.startDocument(null, false);
		ser.setCodePage((byte)6);
		ser.startTag(CodePages.ItemEstimate.GetItemEstimate.ordinal(), true);	
		ser.startTag(CodePages.ItemEstimate.Collections.ordinal(), true);
		// Iterate through the array and write it out		
		
		for(int i =0; i< mFolderList.size(); i++)
		{
			Folder fld = mFolderList.get(i);
			// The previous folder's iteration ended on page 0, so page 6 must be selected again
			// before the Collection tag.
			ser.setCodePageIfChanged((byte)6);
			ser.startTag(CodePages.ItemEstimate.Collection.ordinal(), true);				
			// The page switches within each folder follow the token owners. SyncKey is on page 0,
			// CollectionId on page 6, and Options with its children on page 0 again. Dropping any
			// switch would emit a token from the wrong page.
			ser.setCodePage((byte)0);
			ser.startTag(CodePages.AirSync.SyncKey.ordinal(), true);
			ser.text(fld.ASSyncKey!=null?fld.ASSyncKey:"0");
			ser.endTag();		
			
			ser.setCodePage((byte)6);
			ser.startTag(CodePages.ItemEstimate.CollectionId.ordinal(), true);
			ser.text(fld.ASFolderID);
			ser.endTag();						
			ser.setCodePage((byte)0);
			ser.startTag(CodePages.AirSync.Options.ordinal(), true);     // we need the sub filter tag.
			// Same choice as the parent: the email history value for email folders other than
			// default drafts, the calendar value for calendars, and "0" for drafts and every other
			// type.
			if (fld.getASFolderTypeString().equalsIgnoreCase("Email"))
			{												
				ser.startTag(CodePages.AirSync.FilterType.ordinal(), true);
				ser.text(fld.isDefaultDrafts() ? "0" : ASRequestSync.EmailHistorySetting+"");
				ser.endTag();				
			}
			else if (fld.getASFolderTypeString().equalsIgnoreCase("Calendar"))
			{				
				ser.startTag(CodePages.AirSync.FilterType.ordinal(), true);
				ser.text(ASRequestSync.CalendarHistorySetting+"");
				ser.endTag();				
			}
			else
			{				
				ser.startTag(CodePages.AirSync.FilterType.ordinal(), true);
				ser.text("0");
				ser.endTag();				
			}		
			// Marks the default outbox's only Options block as class SMS.
			if (fld.isDefaultOutbox())
			{				
				ser.startTag(CodePages.AirSync.Class.ordinal(), true);
				ser.text("SMS");
				ser.endTag();				
			}						
			ser.endTag();
			// mServiceProvider and its mAccountParams must be non-null here. The outbox is
			// excluded because its single Options block already has Class SMS. For example, an
			// email inbox with SMS sync enabled gets two Options blocks: one holding just
			// FilterType, and one with Class SMS and the email FilterType.
			if (mServiceProvider.canSyncSMS() && mServiceProvider.mAccountParams.getEnableSMSSync() 
					&& fld.getASFolderTypeString().equalsIgnoreCase("Email") && !fld.isDefaultOutbox())
			{
				ser.startTag(CodePages.AirSync.Options.ordinal(), true);     // we need the sub filter tag.
				ser.startTag(CodePages.AirSync.Class.ordinal(), true);
				ser.text("SMS");
				ser.endTag();				
				ser.startTag(CodePages.AirSync.FilterType.ordinal(), true);
				ser.text(ASRequestSync.EmailHistorySetting+"");
				ser.endTag();				
				ser.endTag();
			}				
			// Closes Collection. After the loop, two endTag calls close Collections and then
			// GetItemEstimate.
			ser.endTag();		
		}	
		ser.endTag();
		ser.endTag();
		ser.endDocument();
	}
}
