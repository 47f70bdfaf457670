/*
 * Collects what one outgoing email needs: subject, body, formatted attachments, and the To, CC and
 * BCC recipient lists. The constructor creates all four lists empty, so callers can add to them
 * without null checks. AddAttachment only appends, so it keeps both order and duplicates.
 */
package com.fennolix.nitroid.acquisync.forms;

import java.util.ArrayList;

//====================================================================================================================
public class EmailProperties 
{
	  public ArrayList<FormDataFormatting> mAttachments;
	  public ArrayList<FormRecipient>      mTo;
	  public ArrayList<FormRecipient>      mCC;
	  public ArrayList<FormRecipient>      mBCC;
	  /**
	   * Subject and Body start as null because the constructor leaves them unset.
	   */
	  public String			               Subject;
	  public String			               Body;
	
	  //-------------------------------------------------------------
	  public EmailProperties()
    {
		mAttachments=new ArrayList<FormDataFormatting>();
		mTo=new ArrayList<FormRecipient>();
		mCC=new ArrayList<FormRecipient>();
		mBCC=new ArrayList<FormRecipient>();
    }
    //-------------------------------------------------------------
	public void AddAttachment(FormDataFormatting fdf)
	{
		mAttachments.add(fdf);
	}
    //--------------------------------------------------------------
}
//====================================================================================================================
