/*
 * Builds the WBXML body of an item-estimate request, which asks the server how many items are
 * pending in each folder of a list. The constructor stores the folders and the service provider.
 * getRequestBody streams the output of writeRequest into a byte array, and if serialization throws
 * it logs the exception and returns null. Each folder becomes one Collection element carrying its
 * id, a filter value chosen by folder type, and its sync key.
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

public class ASRequestGetEstimate extends ActiveSyncRequestBase 
{
	
	/**
	 * Folders to estimate, written in list order. It must be non-null when the body is built,
	 * because the loop calls size() on it.
	 */
	ArrayList<Folder> mFolderList = null;
	/**
	 * Read by ASRequestGetEstimate140 to decide whether to add an SMS options block.
	 */
	BaseServiceProvider mServiceProvider = null;		
	
	public ASRequestGetEstimate(String BaseURL,BaseServiceProvider bsp,ArrayList<Folder> FolderList,String User, String Domain) 
	{
		super((byte)0x0E, BaseURL,User,Domain);		
		mFolderList = FolderList;	
		mServiceProvider = bsp;
	}

	@Override
	public byte[] getRequestBody() 
	{
		// Stays null if any serialization step throws, so callers get either the whole body or
		// null, never a partial one.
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
			// Each earlier iteration ends with page 0 active, so every Collection tag must first
			// switch back to page 6. On the first pass page 6 is already set and nothing is
			// switched.
			ser.setCodePageIfChanged((byte)6);
			ser.startTag(CodePages.ItemEstimate.Collection.ordinal(), true);						
			// Only protocol versions below 121 carry a Class element naming the folder type, and
			// it is written before CollectionId.
			if (mProtocolVersion < 121)
			{
				ser.startTag(CodePages.ItemEstimate.Class.ordinal(), true);
				ser.text(fld.getASFolderTypeString());
				ser.endTag();
			}		
			ser.startTag(CodePages.ItemEstimate.CollectionId.ordinal(), true);
			ser.text(fld.ASFolderID);
			ser.endTag();		
			// The FilterType and SyncKey tokens come from the AirSync page 0, so the page switches
			// only after CollectionId is closed.
			ser.setCodePage((byte)0);
			
			// Matching ignores case. Email folders use ASRequestSync.EmailHistorySetting, except
			// the default drafts folder, which gets "0". Calendars use CalendarHistorySetting, and
			// every other type gets "0".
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
			
			ser.startTag(CodePages.AirSync.SyncKey.ordinal(), true);
			// A folder with no stored sync key is sent with key "0".
			ser.text(fld.ASSyncKey!=null?fld.ASSyncKey:"0");
			ser.endTag();						
			// Closes Collection. The two endTag calls after the loop close Collections and then
			// GetItemEstimate.
			ser.endTag();		
		}	
		ser.endTag();
		ser.endTag();
		ser.endDocument();
	}
}
