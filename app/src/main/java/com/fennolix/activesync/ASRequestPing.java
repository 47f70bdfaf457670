/*
 * Builds a ping request body that lists folders for the server to watch, together with a heartbeat
 * interval. The constructor stores the folder list and the heartbeat. isPingRequest reports true
 * so that shared request code can tell this request apart. getRequestBody serializes through
 * writePingRequest and, on failure, logs and returns null.
 */
package com.fennolix.activesync;

import com.fennolix.activesync.codepages.CodePages;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.wbxml.WBXMLSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ASRequestPing extends ActiveSyncRequestBase 
{
	
	ArrayList<Folder> mFolderList = null;
	/**
	 * The only constructor always overwrites this 600 default with its HeartBeat argument.
	 */
	long mHeartBeat = 60*10L;	
	
	public ASRequestPing(String BaseURL,ArrayList<Folder> FolderList, long HeartBeat, String User, String Domain) 
	{
		super((byte)0x12,BaseURL,User,Domain);		
		mFolderList = FolderList;		
		mHeartBeat = HeartBeat;
	}

	@Override
	public boolean isPingRequest()
	{
		return true;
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
			writePingRequest(ser);									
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
	
	private void writePingRequest(WBXMLSerializer ser) throws IllegalArgumentException, IllegalStateException, IOException
	{
		ser.startDocument(null, false);
		ser.setCodePage((byte)13);		
		
		ser.startTag(CodePages.Ping.Ping.ordinal(), true);		
		ser.startTag(CodePages.Ping.HeartbeatInterval.ordinal(), true);
		// The heartbeat is written as its decimal string; for example, 600 becomes "600".
		ser.text(mHeartBeat+"");
		ser.endTag();
		ser.startTag(CodePages.Ping.Folders.ordinal(), true);
	
		// Iterate through the array and write it out
		
		for(int i =0; i< mFolderList.size(); i++)
		{			
			// Each folder gets a Folder element holding its id and, as Class, its type string. The
			// list must be non-null; an empty list yields an empty Folders element.
			ser.startTag(CodePages.Ping.Folder.ordinal(), true);		
			
			ser.startTag(CodePages.Ping.Id.ordinal(), true);
			ser.text(mFolderList.get(i).ASFolderID);
			ser.endTag();
			
			ser.startTag(CodePages.Ping.Class.ordinal(), true);
			ser.text(mFolderList.get(i).getASFolderTypeString());
			ser.endTag();
			
			ser.endTag();		
		}			
		ser.endTag();
		ser.endTag();
		ser.endDocument();							
		
	}		
}
