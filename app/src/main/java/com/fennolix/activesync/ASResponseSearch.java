/*
 * Turns a parsed Search response into app objects: the base parser walks the elements and hands
 * each text node and end tag to the overrides here, which act on the end of the element path.
 * Directory entries are built field by field in mContact and added to mGalContacts when a new
 * DisplayName starts or a Properties element closes. Each email result becomes a MailMessage. Its
 * attachments are gathered in mAttachmentList, and the message goes to the shared service provider
 * when the next email result begins or parsing ends.
 */
package com.fennolix.activesync;

import com.fennolix.data.appobjects.AttachmentInfo;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.nitroid.helpers.Addressee;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.ExchangeDateFormats;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.wbxml.WBXMLPullParser;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Handles Search responses: collects GAL contacts and saves mail search results.
 */
public class ASResponseSearch extends ActiveSyncResponseBase  
{    	   
	/**
	 * Shared by every instance. saveMessage calls it for each email result, so setServiceProvider
	 * must run before such a response is parsed.
	 */
	protected static BaseServiceProvider mServiceProvider = null;
	
	
	@Override
	protected boolean parseResponse(WBXMLPullParser pp) throws XmlPullParserException,IOException 
	{		
		boolean bres = super.parseResponse(pp, (byte) 15);
		
		// A message is otherwise saved only when the next email Class arrives, so the last result
		// of the response is saved here.
		if (mMessage != null)
			saveMessage();
		
		return bres;
	}	
			
	
	public static void setServiceProvider(BaseServiceProvider bsp)
	{
		mServiceProvider = bsp;
		
	}
	
	/**
	 * saves a Message object.
	 */
	private void saveMessage() 
	{	
    	if (mMessage != null)
    	{
    		// The attachments collected for this message become a count and a single string. The
    		// list is then dropped so the next message starts with none; for example, three
    		// attachments give AttachmentCount 3.
    		if (mAttachmentList != null)
    		{
    			mMessage.AttachmentCount = mAttachmentList.size();    			
    			mMessage.AttachmentList = AttachmentInfo.makeAttachmentString(mAttachmentList);
    			mAttachmentList = null;
    		}
    		mServiceProvider.saveMessage(mMessage, "Exchange Mail");
    	}
	}
	
	
	/**
	 * Created on first use, so it stays null when the response holds no directory entries.
	 */
	ArrayList<Contact> mGalContacts = null;
	Contact mContact = null;
	ArrayList<AttachmentInfo> mAttachmentList = null;
	AttachmentInfo mCurrentAttachment = null;
	/**
	 * The email result being filled. It stays set after saving and is replaced when the next email
	 * Class arrives.
	 */
	MailMessage mMessage = null;
	
	@Override
	protected void processResponseNode(String currentStack, String sstring) 
	{
		CallLogger.Log(currentStack+" = "+sstring);

		
		// Branches test the end of the path in order, and only the first match runs. A DisplayName
		// marks the start of a new contact, so any contact still in progress is added to the list
		// first.
		if (currentStack.endsWith("/Properties/DisplayName"))
		{
			if (mContact!=null)
				addCurrentContact();
			
			ensureContact();
			mContact.FullName = sstring;
			
		}
		else if (currentStack.endsWith("/Properties/FirstName"))
		{
			// The other contact fields create the contact lazily, so they are kept even when they
			// arrive before DisplayName.
			ensureContact();
			mContact.FirstName = sstring;			
		}
		else if (currentStack.endsWith("/Properties/LastName"))
		{
			ensureContact();
			mContact.LastName = sstring;			
		}
		else if (currentStack.endsWith("/Properties/EmailAddress"))
		{
			ensureContact();
			mContact.Email1 = sstring;
		}
		else if (currentStack.endsWith("/Properties/Title"))
		{
			ensureContact();
			mContact.Title = sstring;			
		}
		else if (currentStack.endsWith("/Properties/Company"))
		{
			ensureContact();
			mContact.Organization = sstring;			
		}
		else if (currentStack.endsWith("/Properties/Office"))
		{
			ensureContact();
			mContact.WAddress = sstring;			
		}
		else if (currentStack.endsWith("/Properties/Phone"))
		{
			ensureContact();
			mContact.WPhone = sstring;
		}
		else if (currentStack.endsWith("/Properties/HomePhone"))
		{
			ensureContact();
			mContact.HPhone = sstring;			
		}
		else if (currentStack.endsWith("/Properties/MobilePhone"))
		{
			ensureContact();
			mContact.MPhone = sstring;			
		}
		else if (currentStack.endsWith("/Result/Class"))
		{
			// Results of other classes leave mMessage untouched. An email result first saves the
			// previous message, then starts a new one with fixed defaults and marks it as a search
			// result.
			if (sstring.equalsIgnoreCase("email"))
			{
				saveMessage();
				
				mMessage = new MailMessage();
				mMessage.AccountID = "Exchange Mail";
				mMessage.Direction = 1;
				mMessage.Status = 1;
				mMessage.IsSearchResult = true;
				
				mMessage.FlagStatus = 0;
				
				mMessage.FlagDueDate = null;
				mMessage.FlagStartDate = null;
				mMessage.FlagEndDate = null;
				mMessage.FlagType = null;
			}
		}
		else if (currentStack.endsWith("/Result/LongId"))
		{
			mMessage.MessageID = sstring;
		}
		else if (currentStack.endsWith("/Result/CollectionId"))
		{
			mMessage.FolderID = sstring;
		}
		else if (currentStack.endsWith("/Properties/To"))
		{
			mMessage.StrTo = Addressee.canonicalizeAddressList(sstring);
		}
		else if (currentStack.endsWith("/Properties/From"))
		{
			mMessage.StrFrom = Addressee.canonicalizeAddressList(sstring);
		}
		else if (currentStack.endsWith("/Properties/CC"))
		{
			mMessage.StrCC = Addressee.canonicalizeAddressList(sstring);
		}
		else if (currentStack.endsWith("/Properties/Importance"))
		{
			try
			{
				mMessage.Importance = Integer.parseInt(sstring);
			}
			catch (Exception ex)
			{}
		}
		else if (currentStack.endsWith("/Properties/Subject"))
		{
			mMessage.Subject = sstring;
		}
		else if (currentStack.endsWith("/Properties/Body/Type"))
		{
			// Any value other than "2" is treated as plain text; for example, "1" gives Text.
			if (sstring.equals("2")) // html
				mMessage.BodyFormat = "HTML";
			else
				mMessage.BodyFormat = "Text";
		}
		else if (currentStack.endsWith("/Properties/Body/Data"))
		{
			mMessage.setBody(sstring);
		}
		else if (currentStack.endsWith("/Properties/DateReceived"))
		{
			mMessage.ReceivedOn = ExchangeDateFormats.parseDate(sstring);			
		}
		else if (currentStack.endsWith("/Properties/Read"))
		{
			mMessage.IsSeen = (sstring.equals("1")? true : false);			
		}
		else if (currentStack.endsWith("/Properties/ThreadTopic"))
		{
			mMessage.ConversationID = sstring;			
		}
		else if (currentStack.endsWith("/Properties/ThreadTopic"))
		{
			mMessage.ConversationID = sstring;			
		}
		else if (currentStack.endsWith("Properties/Categories/Category"))
		{		
			mMessage.addCategory(sstring);
		}
		else if (currentStack.endsWith("/Properties/Body/Truncated"))
		{		
			// Reduced to a flag: "0" gives 0, and any other value, such as "1", gives 1.
			mMessage.TruncatedBodySize = (sstring.equals("0")? 0 : 1);
		}
		else if (currentStack.endsWith("/Properties/MessageClass"))
		{				
			// Meeting classes map to type codes. The three Resp variants also set a confirmed
			// meeting status and an attendee status; for example, Resp.Tent gives type 1 with
			// AttendeeStatus 2. A plain Response sets only the type, and unknown classes give 0.
			if (sstring.equals("IPM.Schedule.Meeting.Canceled"))
			{
				mMessage.MessageType = 17;				
			}
			else if (sstring.equals("IPM.Schedule.Meeting.Request"))
			{
				mMessage.MessageType = 3;
			}
			else if (sstring.equals("IPM.Schedule.Meeting.Response"))
			{
				mMessage.MessageType = 1;
			}
			else if (sstring.equals("IPM.Schedule.Meeting.Resp.Neg"))
			{
				mMessage.MessageType = 1;
				mMessage.MeetingStatus = "CONFIRMED";
				mMessage.AttendeeStatus = 1;
			}
			else if (sstring.equals("IPM.Schedule.Meeting.Resp.Tent"))
			{
				mMessage.MessageType = 1;
				mMessage.MeetingStatus = "CONFIRMED";
				mMessage.AttendeeStatus = 2;
			}
			else if (sstring.equals("IPM.Schedule.Meeting.Resp.Pos"))
			{
				mMessage.MessageType = 1;
				mMessage.MeetingStatus = "CONFIRMED";
				mMessage.AttendeeStatus = 0;
			}
			else
			{
				mMessage.MessageType = 0;
			}			
		}
		else if (currentStack.endsWith("/Properties/Attachments/Attachment/DisplayName"))
		{
			// Each attachment field creates the attachment lazily. The attachment is added to the
			// list when its Attachment element closes.
			if (mCurrentAttachment == null)
				mCurrentAttachment = new AttachmentInfo();
			
			mCurrentAttachment.AttachmentName = sstring;			
		}
		else if (currentStack.endsWith("/Properties/Attachments/Attachment/AttName"))
		{
			if (mCurrentAttachment == null)
				mCurrentAttachment = new AttachmentInfo();
			
			// AttName and FileReference both fill AttachmentID, so whichever comes later in the
			// element wins.
			mCurrentAttachment.AttachmentID = sstring;			
		}
		else if (currentStack.endsWith("/Properties/Attachments/Attachment/ContentId"))
		{
			if (mCurrentAttachment == null)
				mCurrentAttachment = new AttachmentInfo();
			
			mCurrentAttachment.ContentID = sstring;			
		}
		else if (currentStack.endsWith("/Properties/Attachments/Attachment/AttSize"))
		{
			if (mCurrentAttachment == null)
				mCurrentAttachment = new AttachmentInfo();
			
			try
			{
				 // Parse failures are ignored. AttSize and EstimatedDataSize both write Size, so
				 // the later one wins.
				 mCurrentAttachment.Size = Integer.parseInt(sstring);			
			}
			catch (Exception ex)
			{}
		}
		else if (currentStack.endsWith("/Properties/Attachments/Attachment/EstimatedDataSize"))
		{
			if (mCurrentAttachment == null)
				mCurrentAttachment = new AttachmentInfo();
			
			try
			{
				 mCurrentAttachment.Size= Integer.parseInt(sstring);			
			}
			catch (Exception ex)
			{}
		}
		else if (currentStack.endsWith("/Properties/Attachments/Attachment/FileReference"))
		{
			if (mCurrentAttachment == null)
				mCurrentAttachment = new AttachmentInfo();

			mCurrentAttachment.AttachmentID = sstring;			
		}
		
	}
	
		
	/**
	 * Add the current contact to the contact list and clear the current contact	 */
	private void addCurrentContact() 
	{
		if (mContact != null)
		{			
			if (mGalContacts == null)
				mGalContacts = new ArrayList<Contact>();
			
			// A contact already in the list, as judged by contains, is not added twice. The
			// current contact is cleared either way.
			if (mGalContacts.contains(mContact) == false)
				mGalContacts.add(mContact);			
		}
		
		mContact = null;		
	}


	private void ensureContact() 
	{
		if (mContact == null)
			mContact = new Contact();
	}
	
	
	@Override
	protected void processEndTag(String currentStack, StringBuilder sbProgress) 
	{	
		// The end of any Properties element closes the contact. When no contact is in progress,
		// this only leaves mContact null.
		if (currentStack.endsWith("/Properties"))
		{
			// close the current contact and add it to the list
			addCurrentContact();				
		}
		else if (currentStack.endsWith("/Attachment"))
		{		
			// An Attachment element with no recognized children created no object, so nothing is
			// added.
			if (mCurrentAttachment != null)
			{
				if (mAttachmentList == null)
					mAttachmentList = new ArrayList<AttachmentInfo>();
				
				mAttachmentList.add(mCurrentAttachment);				
				mCurrentAttachment= null;
			}
		}
	}
}
