/*
 * Turns token bytes from a stream into tag names and tracks the path of open tags. setCodePage
 * fills currentCodePageMap from one CodePages enum, using each constant's ordinal as its token, so
 * it must be called before tokens from that page are read. pushTag looks a token up in that map: a
 * tag with content is pushed onto tagStack and null is returned, while an empty tag's name is
 * returned without being pushed. popTag closes the innermost tag. getCurrentStack joins the open
 * tags into a path and rejects stacks deeper than 30.
 */
package com.fennolix.activesync.codepages;

import com.fennolix.nitroid.helpers.CallLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

public class CodePageHelper
{
	/**
	 * The constructor always overwrites this initial value.
	 */
	byte mCurrentCodePage = 14;
	
	// Stack of tags for the stream
	ArrayList<String> tagStack = new ArrayList<String>(); 

	// Tag names by token for the current code page
	Hashtable<Byte, String> currentCodePageMap = new Hashtable<Byte, String>();

	public CodePageHelper(byte defaultCodePage)
	{
		mCurrentCodePage= defaultCodePage;
		setCodePage(defaultCodePage);
	}
	
	public void setCodePage(byte num)
	{
		mCurrentCodePage = num;
		
		// Numbers without a case, such as 3, 19 or anything above 24, update mCurrentCodePage but
		// leave the previous page's map in place.
		switch (num)
		{
			case 0:		this.populateMap(CodePages.AirSync.values());
								break;
			case 1:		this.populateMap(CodePages.Contacts.values());
								break;
			case 2:		this.populateMap(CodePages.Email.values());
								break;
			case 4:	   	 	this.populateMap(CodePages.Calendar.values());
								break;
			case 5:	   	 	this.populateMap(CodePages.Move.values());
								break;
			case 6:	   	 	this.populateMap(CodePages.ItemEstimate.values());
								break;
			case 7:	   	 	this.populateMap(CodePages.FolderHierarchy.values());
								break;
			case 8:	   	 	this.populateMap(CodePages.MeetingResponse.values());
								break;	
			case 9:	   	 	this.populateMap(CodePages.Tasks.values());
								break;
			case 10:	   	 this.populateMap(CodePages.ResolveRecipients.values());
								break;
			case 11:	   	 this.populateMap(CodePages.ValidateCert.values());
								break;
			case 12:	   	 this.populateMap(CodePages.Contacts2.values());
								break;
			case 13:	   	 this.populateMap(CodePages.Ping.values());
								break;
			case 14:	   	 this.populateMap(CodePages.Provision.values());
								break;
			case 15:	   	 this.populateMap(CodePages.Search.values());
								break;
			case 16:	   	 this.populateMap(CodePages.GAL.values());
							 	break;
			case 17:	   	 this.populateMap(CodePages.AirSyncBase.values());
								break;
			case 18:	   	 this.populateMap(CodePages.Settings.values());
								break;
			case 20:	   	 this.populateMap(CodePages.ItemOperations.values());
								break;
			case 21:	   	 this.populateMap(CodePages.ComposeMail.values());
								break;
			case 22:	   	 this.populateMap(CodePages.Email2.values());
							 	break;
			case 23:	   	 this.populateMap(CodePages.Notes.values());
								break;
			case 24:	   	 this.populateMap(CodePages.RightsManagement.values());
								break;

		}

	}
	
	
	private void populateMap(Enum[] e)
	{

		currentCodePageMap.clear();
		
		for (int i = 0; i < e.length; i++)
		{
			Enum en = e[i]; 
			
			// A constant's position is its token: the enum must list tags in token order, and the
			// third constant (ordinal 2) answers token 2.
			currentCodePageMap.put((byte) en.ordinal(), en.name());
		}

	}
	
	public String getCurrentStack() throws IOException
	{
		// A depth above 30 is treated as corrupt input: 31 open tags throws IOException instead of
		// building a path.
		if (tagStack.size()>30)
		{
			String s= "WARNING : Aborting stream processing due to bad data, tag stack size is " + tagStack.size();
			CallLogger.Log(s);
			throw new IOException(s);
		}
		
		// Builds the path root first, for example a stack of Sync then Collections gives
		// "Sync/Collections".
		String s = "";
		for (int i=0;i<tagStack.size();i++)
		{
			if (s.length() > 0)
				s += "/";
			s += tagStack.get(i);
		}
		
		return s;
	}
    
	public String pushTag(byte nextToken)
	{
		boolean bHasContent = false;
		
		// Bit 0x40 marks a tag that has content
	    if ((nextToken & 0x40) == 0x40)
	    {
	      // XOR clears the content bit, so 0x45 is looked up as token 0x05 and marked as having
	      // content.
	      nextToken ^= 0x40;
	      bHasContent=true;
	    }
    
	    String s=null;
	    
	    try
	    {
		    // An unknown token yields null; if it had content, null is pushed and will appear as
		    // "null" in the stack path.
		    s = currentCodePageMap.get(nextToken);
		    
		    if (bHasContent)
		    {
		    	tagStack.add(s);
		    	s = null;
		    }
	    }
	    catch (Exception ex)
	    {
	    	CallLogger.Log("Exception handling token:"+((char)nextToken));
	    	s = null;
	    }
	    return s;
	}
	
	public void popTag()
	{
		// Popping an empty stack does nothing, so an extra end tag is ignored.
		if (tagStack.size() > 0)
		{
			tagStack.remove(tagStack.size() - 1);
		}
	}
	
}
