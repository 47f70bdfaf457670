/*
 * Records a ping reply: its status, its heartbeat interval and the server ids of folders reported
 * as changed. getChangedFolders then maps those ids back onto the caller's folder objects.
 */
package com.fennolix.activesync;

import com.fennolix.data.appobjects.Folder;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.wbxml.WBXMLPullParser;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class ASResponsePing extends ActiveSyncResponseBase{

	
    public int mStatus = -1;
    /**
     * Stays 0 unless the reply sends an interval.
     */
    public int mHeartBeat = 0;
    
	public ArrayList<String> mChangedFolderList = new ArrayList<String>();

    
    protected boolean parseResponse(WBXMLPullParser iParser) throws XmlPullParserException, IOException 
    {
    	return super.parseResponse(iParser, (byte)13);
    }

   
    
	@Override
    protected void processResponseNode(String stackName, String value) {
		CallLogger.Log("Processing PING response:"+stackName +"="+value);
    	if (stackName.equals("Ping/Status"))
    		mStatus = Integer.parseInt(value);
		else if (stackName.equals("Ping/HeartbeatInterval"))
		{
			try {
				mHeartBeat = Integer.parseInt(value);
			} catch (Exception e) {
				// An unparsable interval falls back to 300.
				mHeartBeat = 300;
			}
		}
		else if (stackName.equals("Ping/Folders/Folder"))
		{
			mChangedFolderList.add(value);
		}
    }
	
	/**
	 * Keeps the caller's order and adds each folder at most once, even if its id was listed twice;
	 * ids that match no folder are dropped.
	 */
	public ArrayList<Folder> getChangedFolders(ArrayList<Folder> originalList)
	{
		ArrayList<Folder> changed = new ArrayList<Folder>();
		for (int i=0; i<originalList.size();i++)
		{
			for(int j=0; j<mChangedFolderList.size();j++)
			{
				if(mChangedFolderList.get(j).equals(originalList.get(i).ASFolderID))
				{
					changed.add(originalList.get(i));
					break;
				}
			}
		}
		return changed;
	}
    
}
