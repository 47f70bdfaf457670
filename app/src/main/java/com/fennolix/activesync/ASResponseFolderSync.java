/*
 * Turns a FolderSync reply into changes on a caller-supplied folder list. The base parser feeds
 * path/value pairs, and ServerId, ParentId and DisplayName are buffered until the Type element
 * completes one entry. If the list given to setFolderArray was empty, each entry becomes a new
 * Folder. Otherwise entries are matched by parent and name against existing folders to stamp their
 * server ids, and unmatched entries wait in a cache until a later match can resolve them. The sync
 * key and change count are kept for the caller.
 */
package com.fennolix.activesync;

import com.fennolix.data.appobjects.Folder;
import com.fennolix.helpers.language.LanguageHelpers;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.wbxml.WBXMLPullParser;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class ASResponseFolderSync extends ActiveSyncResponseBase{

	public int mStatus = -1;
	ArrayList<Folder> mFolders=new ArrayList<Folder>();
	boolean bNewFolderList = false;
	
	Folder inBoxFolder=null;	
	/**
	 * Parse Service Response
	 */
	protected boolean parseResponse(WBXMLPullParser iParser) throws XmlPullParserException, IOException 
    {
		CallLogger.Log("Starting parse response for Folder Hierarchy");
		return super.parseResponse(iParser, (byte)7);
	}

	
	String currFolderID=null;
	String currParentFolderID = null;
	String currName = null;
	
    public String syncKey = null;
    public int expectedChangeCount = 0;
    
    
    /**
     * Must be called before parsing: it picks new-list or resolve mode and finds the inbox, by the
     * localized inbox name or by type "2", which resolution needs as its anchor for top-level
     * folders.
     */
    public void setFolderArray(ArrayList folders)
    {
    	if (folders.size()==0)
    		bNewFolderList = true;
		mFolders= folders;
		inBoxFolder=null;
    	for(int i=0; i<mFolders.size(); i++)
		{
			if(mFolders.get(i).Name.equalsIgnoreCase(LanguageHelpers.getInboxName())||
			   mFolders.get(i).ASFolderType.equals("2"))
			{
				inBoxFolder = mFolders.get(i);
				break;
			}
		}
    }

    /**
	 * Process the parameters sent back.
	 * @param stackName The parameter paths
	 * @param value The value of the parameter path
	 */
	@Override
	protected void processResponseNode(String stackName, String value) 
	{
		CallLogger.Log("Folder Sync Response:"+stackName +"="+value);
    	if (stackName.equals("FolderSync/Changes/Add/ServerId")||
        		stackName.equals("FolderSync/Changes/Update/ServerId"))
    	{
    		currFolderID = value;
    	}
    	else if (stackName.equals("FolderSync/SyncKey"))
    		syncKey = value;
    	else if (stackName.equals("FolderSync/Changes/Count"))
    	{
    		// A non-numeric count leaves the previous value, which starts at 0.
    		try {
    			expectedChangeCount = Integer.parseInt(value);
    		} catch (Exception e) {
    		}
    	}
        else if (stackName.equals("FolderSync/Changes/Add/Type")||
        		stackName.equals("FolderSync/Changes/Update/Type"))
        {
        	// This branch fires only on Type, so ServerId, ParentId and DisplayName must already
        	// have arrived for this entry; the buffers are cleared afterwards so one entry's
        	// values don't leak into the next.
        	if(mFolders !=null)
        	{
	        	FolderInfo fi = new FolderInfo();
	        	fi.FolderID = currFolderID;
	        	fi.FolderName = currName;
		        fi.FolderType = value;
		        fi.ParentID = currParentFolderID;
	        	if(!bNewFolderList){
	        		
	        		resolveOrCacheFolderInformation(fi);
	        	}
	        	else
	        		addFolderInfo(fi);
	        	currFolderID=currParentFolderID=currName = null;
        	}
        }
    	else if (stackName.equals("FolderSync/Changes/Add/ParentId")||
        		stackName.equals("FolderSync/Changes/Update/ParentId"))
        	currParentFolderID = value;
        else if (stackName.equals("FolderSync/Changes/Add/DisplayName")||
        		stackName.equals("FolderSync/Changes/Update/DisplayName"))
        	currName = value;
    }
    
   
	private void addFolderInfo(
			FolderInfo fi) 
	{
		Folder fld = new Folder();
		fld.AccountID = "Exchange Mail";
		fld.ASFolderID = fi.FolderID;
		fld.ASFolderType = fi.FolderType;
		fld.ParentFolderID = fi.ParentID;
		fld.ASSyncKey=null;
		fld.DistingiushedName = fi.FolderName;
		fld.FolderChangeKey = null;
		// The server id doubles as the local id and the path, so new folders are keyed by what the
		// server sent.
		fld.FolderID=fld.ASFolderID;
		fld.FolderType = getFolderType(fi.FolderType);
		fld.IsDistingiushed=false;
		fld.IsEnabled = false;
		fld.IsFixed = false;
		fld.Name = fi.FolderName;
		fld.Path = fi.FolderID;
		
		mFolders.add(fld );
	}


		
	/**
	 * Maps the server's numeric type string to a message class, e.g. "13" gives IPF.Appointment;
	 * codes not listed give NONE.
	 */
	private String getFolderType(String iASFolderType) 
	{
		if (iASFolderType.equals("1")|| iASFolderType.equals("2") || iASFolderType.equals("12") ||iASFolderType.equals("18"))
			return "IPF.Note";
		if (iASFolderType.equals("3")|| iASFolderType.equals("4") || iASFolderType.equals("5"))
			return "IPF.Note";
		if (iASFolderType.equals("8")|| iASFolderType.equals("13"))
			return "IPF.Appointment";
		if (iASFolderType.equals("9")|| iASFolderType.equals("14"))
			return "IPF.Contact";
		if (iASFolderType.equals("7")|| iASFolderType.equals("15"))
			return "IPF.Task";
		if (iASFolderType.equals("10")|| iASFolderType.equals("17"))
			return "IPF.StickyNote";
		
		return "NONE";
	}

    
    
    
	protected ArrayList<FolderInfo> mCachedFolderInfos = new ArrayList<FolderInfo>();
	private void resolveOrCacheFolderInformation(FolderInfo fi)
	{
		if (!resolveFolderInfo(fi))
			mCachedFolderInfos.add(fi);
		else
		{
			// A newly resolved folder may be the parent of cached ones, so each success rescans
			// the cache from the start. For example, child C arrives before parent P and is
			// cached; when P resolves, the rescan can now find P's id and resolves C.
			for (int i = 0; i < mCachedFolderInfos.size(); i++)
			{
				FolderInfo cachedInfo = mCachedFolderInfos.get(i);
				if (resolveFolderInfo(cachedInfo))
				{
					mCachedFolderInfos.remove(cachedInfo);
					// restart from the first cached entry
					i = -1;
				}
				
			}
		}
		
		
		CallLogger.Log("Folders left to resolve : " + mCachedFolderInfos.size());
	}
	
	
	/**
	 * Needs the inbox; without it nothing resolves and every entry passed here ends up cached.
	 */
	private boolean resolveFolderInfo(FolderInfo fi) {
		if(inBoxFolder==null)
		{
			CallLogger.Log("WARNING : Inbox folder not found.");
			return false;
		}
		
		String ParentFolderID=null;
		// Parent "0" means top level, taken as the inbox's own parent.
		if (fi.ParentID.equals("0"))
		{
			ParentFolderID=inBoxFolder.ParentFolderID;
		}
		else
		{
			// Translates the server parent id into the local FolderID of the folder that already
			// carries that server id.
			for(int i=0; i<mFolders.size(); i++)
			{
				Folder fld = mFolders.get(i);
				if (fld.ASFolderID != null && fld.ASFolderID.equals(fi.ParentID))
				{
					ParentFolderID=fld.FolderID;
					break;
				}
			}
			
			// still no parent , don't bother
			// sometimes folders come before the parent does
			if (ParentFolderID ==null)
				return false;
		}
		
		
		for(int i=0; i<mFolders.size(); i++)
		{
			Folder fld = mFolders.get(i);
			// A folder matches when it has the same name and the same local parent; the null
			// branch lets top-level folders match when the inbox itself has no parent.
			if(   (
					( fld.ParentFolderID != null && ParentFolderID!=null &&  fld.ParentFolderID.equals(ParentFolderID))
					|| (fld.ParentFolderID==null  && inBoxFolder.ParentFolderID == null && ParentFolderID==null)
				)
				&& fld.Name != null && fld.Name.equals(fi.FolderName))
			{
				fld.ASFolderID = fi.FolderID;
				fld.ASFolderType = fi.FolderType;
				fld.ASParentFolderID = fi.ParentID;
				CallLogger.Log("Resolved folder " + fi.FolderName);
				return true;
			}
		}
		return false;		
	}
	
	
	
	/**
	 * Buffered server fields for one folder entry, kept from the Type element until a successful
	 * resolve.
	 */
	public class FolderInfo
	{
		String FolderID;
		String ParentID;
		String FolderName;
		String FolderType;
	}
}
