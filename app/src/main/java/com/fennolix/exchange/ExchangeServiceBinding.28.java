package com.fennolix.exchange;

import com.fennolix.nitroid.helpers.Base64;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds the nested message types and enums. The nested classes are inner (non-static) classes, so
 * creating one needs an ExchangeServiceBinding instance; the enums are implicitly static and do
 * not.
 */
public class ExchangeServiceBinding extends WebServiceProxyBase{
	public enum MeetingRequestTypeType { None, FullUpdate, InformationalUpdate, NewMeetingRequest, Outdated, SilentUpdate, PrincipalWantsCopy };

	public enum ResponseTypeType { Unknown, Organizer, Tentative, Accept, Decline, NoResponseReceived };

	public enum CalendarItemTypeType { Single, Occurrence, Exception, RecurringMaster };

	public enum LegacyFreeBusyType { Free, Tentative, Busy, OOF, NoData };


/**
 * Message item that adds sender, recipient, receipt-flag and conversation fields to ItemType.
 * Serialization writes these after the ItemType elements.
 */
public class MessageType extends ItemType implements IWSSerializable {
	public EmailAddressType[] BccRecipients;
	public EmailAddressType[] CcRecipients;
	public byte ConversationIndex[]; //base64Binary
	public String ConversationTopic;
	public SingleRecipientType From;
	public String InternetMessageId;
	public boolean IsDeliveryReceiptRequested;
	public boolean IsDeliveryReceiptRequestedSpecified;
	public boolean IsRead;
	public boolean IsReadReceiptRequested;
	public boolean IsReadReceiptRequestedSpecified;
	public boolean IsReadSpecified;
	public boolean IsResponseRequested;
	public boolean IsResponseRequestedSpecified;
	public SingleRecipientType ReceivedBy;
	public SingleRecipientType ReceivedRepresenting;
	public String References;
	public EmailAddressType[] ReplyTo;
	public SingleRecipientType Sender;
	public EmailAddressType[] ToRecipients;

	
	public void serializeAttributes(StringBuilder sb)
	{
		super.serializeAttributes(sb);
	}
	
	/**
	 * Writes this type's elements after the base elements, in the fixed order below. Only non-null
	 * references and flags whose Specified partner is true are written, so an unset field produces
	 * no element at all.
	 */
	public void serializeElements(StringBuilder sb)
	{
		super.serializeElements(sb);
		
		if ( Sender != null )
			Sender.serialize(sb, "Sender", false);
			
		// A non-null but empty array still writes an empty ToRecipients wrapper. The same holds
		// for CcRecipients, BccRecipients and ReplyTo.
		if ( ToRecipients != null ) {
		
			if ( ToRecipients != null )
		    {
				sb.append("<ToRecipients>");
		      for(int i=0; i<ToRecipients.length; i++)
		      {
		        // Compares the exact runtime class, so an entry of a subclass of EmailAddressType
		        // is skipped silently. A null entry throws here.
		        if ( ToRecipients[i].getClass().equals(EmailAddressType.class))
		          ToRecipients[i].serialize(sb, "Mailbox",false);

		      }
				sb.append("</ToRecipients>");
		    }			
		}
			
		if ( CcRecipients != null ) {
		
			if ( CcRecipients != null )
		    {
				sb.append("<CcRecipients>");
		      for(int i=0; i<CcRecipients.length; i++)
		      {
		        if ( CcRecipients[i].getClass().equals(EmailAddressType.class))
		          CcRecipients[i].serialize(sb, "Mailbox",false);

		      }
				sb.append("</CcRecipients>");
		    }			
		}
			
		if ( BccRecipients != null ) {
		
			if ( BccRecipients != null )
		    {
				sb.append("<BccRecipients>");
		      for(int i=0; i<BccRecipients.length; i++)
		      {
		        if ( BccRecipients[i].getClass().equals(EmailAddressType.class))
		          BccRecipients[i].serialize(sb, "Mailbox",false);

		      }
				sb.append("</BccRecipients>");
		    }			
		}
			
		// A boolean is written only when its Specified flag is true; append renders it as "true"
		// or "false".
		if (IsReadReceiptRequestedSpecified)
			sb.append("<IsReadReceiptRequested>").append( IsReadReceiptRequested ).append("</IsReadReceiptRequested>");

		
		if (IsDeliveryReceiptRequestedSpecified)
			sb.append("<IsDeliveryReceiptRequested>").append( IsDeliveryReceiptRequested ).append("</IsDeliveryReceiptRequested>");

		
		if (ConversationIndex != null)
		{
			sb.append("<ConversationIndex>");
	    	// The byte array travels as Base64 text inside the element.
	    	sb.append(Base64.encode(ConversationIndex));
			sb.append("</ConversationIndex>");
		}

		
		if (ConversationTopic != null)
			sb.append("<ConversationTopic>").append( ConversationTopic ).append("</ConversationTopic>");

		
		if ( From != null )
			From.serialize(sb, "From", false);
			
		if (InternetMessageId != null)
			sb.append("<InternetMessageId>").append( InternetMessageId ).append("</InternetMessageId>");

		
		if (IsReadSpecified)
			sb.append("<IsRead>").append( IsRead ).append("</IsRead>");

		
		if (IsResponseRequestedSpecified)
			sb.append("<IsResponseRequested>").append( IsResponseRequested ).append("</IsResponseRequested>");

		
		if (References != null)
			sb.append("<References>").append( References ).append("</References>");

		
		if ( ReplyTo != null ) {
		
			if ( ReplyTo != null )
		    {
				sb.append("<ReplyTo>");
		      for(int i=0; i<ReplyTo.length; i++)
		      {
		        if ( ReplyTo[i].getClass().equals(EmailAddressType.class))
		          ReplyTo[i].serialize(sb, "Mailbox",false);

		      }
				sb.append("</ReplyTo>");
		    }			
		}
			
		if ( ReceivedBy != null )
			ReceivedBy.serialize(sb, "ReceivedBy", false);
			
		if ( ReceivedRepresenting != null )
			ReceivedRepresenting.serialize(sb, "ReceivedRepresenting", false);
			
	}


	
	/**
	 * Reads this type's elements from the parser positioned on ParentNodeName. Returns false on a
	 * parser or IO error, but fields assigned before the error keep their new values.
	 */
	public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
    {
		try
    	{
			// Steps from the opening tag to the first child start tag. If the parent's closing tag
			// comes first, it returns true before the base type is consulted.
			if (bAttributesOnly == false)  
			{
		    	if(xpp.getName().equals(ParentNodeName))
		    	{
		    		String FieldName = xpp.getName();
		    		int tag;
		    		do
		    		{
		    			tag = xpp.next();
		    			String CurrTagName = xpp.getName();
		    			if (tag == 3/*TAG_EVENTTYPE_CLOSE*/ && CurrTagName == ParentNodeName)
		    				return true;
		    		}
		    		while (tag != 2/*START_TAG*/);
		    	}
			}
		}
		catch(Exception e)
		{
			return false;
		}
			// The base type is called only when one of the flags is set; with both false, only
			// this type's own elements are read.
			if (bAttributesOnly)
			{
				if ( super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false )
					return false;
			}
			else
			if (bElementsOnly)
			{
				if ( super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false )
					return false;
			}
			 if ( bAttributesOnly == false ) 
			 {
				// Recipients are collected here and copied into the array fields after the loop.
				java.util.ArrayList<EmailAddressType> ToRecipientsarray = new java.util.ArrayList<EmailAddressType>();
				java.util.ArrayList<EmailAddressType> CcRecipientsarray = new java.util.ArrayList<EmailAddressType>();
				java.util.ArrayList<EmailAddressType> BccRecipientsarray = new java.util.ArrayList<EmailAddressType>();
				java.util.ArrayList<String> ConversationIndexintarray = new java.util.ArrayList<String>();
				java.util.ArrayList<EmailAddressType> ReplyToarray = new java.util.ArrayList<EmailAddressType>();
			 try
			 {
		    	boolean bFinished = false; 
				// An empty parent element has no children, so the loop is skipped.
				if ((( xpp.getEventType() == 2) && xpp.isEmptyElementTag()) && xpp.getName().equals( ParentNodeName ) )
					bFinished = true;
		    	if ((xpp.getEventType() == 3) && xpp.getName().equals( ParentNodeName ) )
		    		bFinished = true; 
		    	while ( bFinished == false ) 
		    	{ 
		    		String CurrTagName = xpp.getName(); 
		    		int XmlDepth = xpp.getDepth(); 
			
					if ( xpp.getName().equals("Sender") ) 
					{ 
						SingleRecipientType Sendervalue = new SingleRecipientType(); 
						Sendervalue.ParentTag = "Sender"; 
						Sendervalue.deserialize(xpp, xpp.getName()); 
						Sender = Sendervalue;
					} else 
					{
					if ( xpp.getName().equals("ToRecipients") ) 
					{ 
						CurrTagName = xpp.getName(); 
						xpp.next(); 
						// Collects only Mailbox start tags inside the wrapper; any other child is
						// stepped over one event at a time.
						while ((xpp.getName().equals(CurrTagName) == false) && (xpp.getEventType() != 3 /*TAG_EVENTTYPE_CLOSE*/)) 
						{ 
							if ((xpp.getName().equals("Mailbox") && (xpp.getEventType() == 2/*START_TAG*/) )) 
							{ 
								EmailAddressType ToRecipientsvalue = new EmailAddressType(); 
								ToRecipientsvalue.ParentTag = "Mailbox"; 
								ToRecipientsvalue.deserialize(xpp, xpp.getName()); 
								ToRecipientsarray.add(ToRecipientsvalue); 
							} 
							xpp.next(); 
						} 
						// Moves past the wrapper's closing tag, so the checks below see the next
						// sibling in the same pass.
						xpp.next(); 
					} 

					// A Mailbox directly at this level, outside any wrapper, is taken as a
					// ToRecipients entry, because this check runs before the Cc, Bcc and ReplyTo
					// ones.
					if ( xpp.getName().equals("Mailbox") ) 
					{ 
						EmailAddressType ToRecipientsvalue = new EmailAddressType(); 
						ToRecipientsvalue.ParentTag = "Mailbox"; 
						ToRecipientsvalue.deserialize(xpp, xpp.getName()); 
						ToRecipientsarray.add(ToRecipientsvalue); 
					} else 
					{
					if ( xpp.getName().equals("CcRecipients") ) 
					{ 
						CurrTagName = xpp.getName(); 
						xpp.next(); 
						while ((xpp.getName().equals(CurrTagName) == false) && (xpp.getEventType() != 3 /*TAG_EVENTTYPE_CLOSE*/)) 
						{ 
							if ((xpp.getName().equals("Mailbox") && (xpp.getEventType() == 2/*START_TAG*/) )) 
							{ 
								EmailAddressType CcRecipientsvalue = new EmailAddressType(); 
								CcRecipientsvalue.ParentTag = "Mailbox"; 
								CcRecipientsvalue.deserialize(xpp, xpp.getName()); 
								CcRecipientsarray.add(CcRecipientsvalue); 
							} 
							xpp.next(); 
						} 
						xpp.next(); 
					} 

					if ( xpp.getName().equals("Mailbox") ) 
					{ 
						EmailAddressType CcRecipientsvalue = new EmailAddressType(); 
						CcRecipientsvalue.ParentTag = "Mailbox"; 
						CcRecipientsvalue.deserialize(xpp, xpp.getName()); 
						CcRecipientsarray.add(CcRecipientsvalue); 
					} else 
					{
					if ( xpp.getName().equals("BccRecipients") ) 
					{ 
						CurrTagName = xpp.getName(); 
						xpp.next(); 
						while ((xpp.getName().equals(CurrTagName) == false) && (xpp.getEventType() != 3 /*TAG_EVENTTYPE_CLOSE*/)) 
						{ 
							if ((xpp.getName().equals("Mailbox") && (xpp.getEventType() == 2/*START_TAG*/) )) 
							{ 
								EmailAddressType BccRecipientsvalue = new EmailAddressType(); 
								BccRecipientsvalue.ParentTag = "Mailbox"; 
								BccRecipientsvalue.deserialize(xpp, xpp.getName()); 
								BccRecipientsarray.add(BccRecipientsvalue); 
							} 
							xpp.next(); 
						} 
						xpp.next(); 
					} 

					if ( xpp.getName().equals("Mailbox") ) 
					{ 
						EmailAddressType BccRecipientsvalue = new EmailAddressType(); 
						BccRecipientsvalue.ParentTag = "Mailbox"; 
						BccRecipientsvalue.deserialize(xpp, xpp.getName()); 
						BccRecipientsarray.add(BccRecipientsvalue); 
					} else 

					if ( xpp.getName().equals("IsReadReceiptRequested") ) 
					{ 
							try { 
							// parseBoolean yields true only for "true" in any letter case, and
							// false for anything else. IsReadReceiptRequestedSpecified is not set
							// here, so a parsed value is not written back by serializeElements
							// unless the flag is set separately. A read error leaves the previous
							// value.
							String valstr = xpp.nextText(); 
							IsReadReceiptRequested = Boolean.parseBoolean(valstr); 
						} catch (Exception ex) {} 
				} else 

					if ( xpp.getName().equals("IsDeliveryReceiptRequested") ) 
					{ 
							try { 
							String valstr = xpp.nextText(); 
							IsDeliveryReceiptRequested = Boolean.parseBoolean(valstr); 
						} catch (Exception ex) {} 
				} else 

					if ( xpp.getName().equals("ConversationIndex") ) 
					{ 
							try { 
							String valstr = xpp.nextText(); 
							// convertObject is given the declared type of the public field, found
							// by reflection. Any exception leaves the field unchanged.
							ConversationIndex = (byte[])convertObject(valstr, this.getClass().getField("ConversationIndex").getType()); 
						} catch (Exception ex) {} 
				} else 

					if ( xpp.getName().equals("ConversationTopic") ) 
					{ 
							try { 
							String valstr = xpp.nextText(); 
							ConversationTopic = (String)convertObject(valstr, this.getClass().getField("ConversationTopic").getType()); 
						} catch (Exception ex) {} 
				} else 

				if ( xpp.getName().equals("From") ) 
				{ 
					SingleRecipientType Fromvalue = new SingleRecipientType(); 
					Fromvalue.ParentTag = "From"; 
					Fromvalue.deserialize(xpp, xpp.getName()); 
					From = Fromvalue;
				} else 

					if ( xpp.getName().equals("InternetMessageId") ) 
					{ 
							try { 
							String valstr = xpp.nextText(); 
							InternetMessageId = (String)convertObject(valstr, this.getClass().getField("InternetMessageId").getType()); 
						} catch (Exception ex) {} 
				} else 

					if ( xpp.getName().equals("IsRead") ) 
					{ 
							try { 
							String valstr = xpp.nextText(); 
							IsRead = Boolean.parseBoolean(valstr); 
						} catch (Exception ex) {} 
				} else 

					if ( xpp.getName().equals("IsResponseRequested") ) 
					{ 
							try { 
							String valstr = xpp.nextText(); 
							IsResponseRequested = Boolean.parseBoolean(valstr); 
						} catch (Exception ex) {} 
				} else 

					if ( xpp.getName().equals("References") ) 
					{ 
							try { 
							String valstr = xpp.nextText(); 
							References = (String)convertObject(valstr, this.getClass().getField("References").getType()); 
						} catch (Exception ex) {} 
				} else 
				{
					if ( xpp.getName().equals("ReplyTo") ) 
					{ 
						CurrTagName = xpp.getName(); 
						xpp.next(); 
						while ((xpp.getName().equals(CurrTagName) == false) && (xpp.getEventType() != 3 /*TAG_EVENTTYPE_CLOSE*/)) 
						{ 
							if ((xpp.getName().equals("Mailbox") && (xpp.getEventType() == 2/*START_TAG*/) )) 
							{ 
								EmailAddressType ReplyTovalue = new EmailAddressType(); 
								ReplyTovalue.ParentTag = "Mailbox"; 
								ReplyTovalue.deserialize(xpp, xpp.getName()); 
								ReplyToarray.add(ReplyTovalue); 
							} 
							xpp.next(); 
						} 
						xpp.next(); 
					} 

					if ( xpp.getName().equals("Mailbox") ) 
					{ 
						EmailAddressType ReplyTovalue = new EmailAddressType(); 
						ReplyTovalue.ParentTag = "Mailbox"; 
						ReplyTovalue.deserialize(xpp, xpp.getName()); 
						ReplyToarray.add(ReplyTovalue); 
					} else 

				if ( xpp.getName().equals("ReceivedBy") ) 
				{ 
					SingleRecipientType ReceivedByvalue = new SingleRecipientType(); 
					ReceivedByvalue.ParentTag = "ReceivedBy"; 
					ReceivedByvalue.deserialize(xpp, xpp.getName()); 
					ReceivedBy = ReceivedByvalue;
				} else 

					if ( xpp.getName().equals("ReceivedRepresenting") ) 
					{ 
						SingleRecipientType ReceivedRepresentingvalue = new SingleRecipientType(); 
						ReceivedRepresentingvalue.ParentTag = "ReceivedRepresenting"; 
						ReceivedRepresentingvalue.deserialize(xpp, xpp.getName()); 
						ReceivedRepresenting = ReceivedRepresentingvalue;
					} 
					else 
						break; 
				}
					}
					}
					}
		        // A child deserialize may already have moved the parser onto the next sibling's
		        // start tag. In that case the loop re-dispatches without advancing, so that
		        // sibling is not skipped.
		        if ((xpp.getEventType() == 2/*START_TAG*/) && (CurrTagName != xpp.getName() || XmlDepth != xpp.getDepth()) ) 
		    	   continue; 
		        int nTag = xpp.next();
		        
		        // Only the parent's own closing tag ends the loop; closing tags of children just
		        // pass.
		        if (nTag == 3/*TAG_EVENTTYPE_CLOSE*/) 
		        { 
			        if  ( xpp.getName().equals( ParentNodeName ) ) 
			            bFinished = true; 
		       } 
		    } 
	 

 
				// An empty list sets the field to null rather than to an empty array. This matches
				// serializeElements, which skips null arrays.
				if ( ToRecipientsarray.size() > 0 )
			    {
					ToRecipients = new EmailAddressType[ToRecipientsarray.size()];
					for(int i=0; i<ToRecipientsarray.size(); i++)
						ToRecipients[i] = (EmailAddressType)ToRecipientsarray.get(i);
			    }
				else ToRecipients = null; 

				if ( CcRecipientsarray.size() > 0 )
			    {
					CcRecipients = new EmailAddressType[CcRecipientsarray.size()];
					for(int i=0; i<CcRecipientsarray.size(); i++)
						CcRecipients[i] = (EmailAddressType)CcRecipientsarray.get(i);
			    }
				else CcRecipients = null; 

				if ( BccRecipientsarray.size() > 0 )
			    {
					BccRecipients = new EmailAddressType[BccRecipientsarray.size()];
					for(int i=0; i<BccRecipientsarray.size(); i++)
						BccRecipients[i] = (EmailAddressType)BccRecipientsarray.get(i);
			    }
				else BccRecipients = null; 

				if ( ReplyToarray.size() > 0 )
			    {
					ReplyTo = new EmailAddressType[ReplyToarray.size()];
					for(int i=0; i<ReplyToarray.size(); i++)
						ReplyTo[i] = (EmailAddressType)ReplyToarray.get(i);
			    }
				else ReplyTo = null; 

			 }
	    	catch(XmlPullParserException e)
			{
				return false;
			} catch (IOException e) {
				return false;
			}
		} 
		
		return true;
    }
};

public class MeetingRequestMessageType extends MeetingMessageType implements IWSSerializable { 

		/**
		 * Primitive int and boolean fields cannot be null, so each is paired with a Specified flag
		 * to mark whether it holds a real value.
		 */
		public int AdjacentMeetingCount; 
		public boolean AdjacentMeetingCountSpecified; 
		public NonEmptyArrayOfAllItemsType AdjacentMeetings; 
		public boolean AllowNewTimeProposal; 
		public boolean AllowNewTimeProposalSpecified; 
		public Date AppointmentReplyTime; 
		public boolean AppointmentReplyTimeSpecified; 
		public int AppointmentSequenceNumber; 
		public boolean AppointmentSequenceNumberSpecified; 
		public int AppointmentState; 
		public boolean AppointmentStateSpecified; 
		public CalendarItemTypeType CalendarItemType; 
		public boolean CalendarItemTypeSpecified; 
		public int ConferenceType; 
		public boolean ConferenceTypeSpecified; 
		public int ConflictingMeetingCount; 
		public boolean ConflictingMeetingCountSpecified; 
		public NonEmptyArrayOfAllItemsType ConflictingMeetings; 
		public DeletedOccurrenceInfoType[] DeletedOccurrences; 
		public String Duration; 
		public Date End; 
		public boolean EndSpecified; 
		public OccurrenceInfoType FirstOccurrence; 
		public LegacyFreeBusyType IntendedFreeBusyStatus; 
		public boolean IntendedFreeBusyStatusSpecified; 
		public boolean IsAllDayEvent; 
		public boolean IsAllDayEventSpecified; 
		public boolean IsCancelled; 
		public boolean IsCancelledSpecified; 
		public boolean IsMeeting; 
		public boolean IsMeetingSpecified; 
		public boolean IsOnlineMeeting; 
		public boolean IsOnlineMeetingSpecified; 
		public boolean IsRecurring; 
		public boolean IsRecurringSpecified; 
		public OccurrenceInfoType LastOccurrence; 
		public LegacyFreeBusyType LegacyFreeBusyStatus; 
		public boolean LegacyFreeBusyStatusSpecified; 
		public String Location; 
		public MeetingRequestTypeType MeetingRequestType; 
		public boolean MeetingRequestTypeSpecified; 
		public boolean MeetingRequestWasSent; 
		public boolean MeetingRequestWasSentSpecified; 
		public TimeZoneType MeetingTimeZone; 
		public String MeetingWorkspaceUrl; 
		public OccurrenceInfoType[] ModifiedOccurrences; 
		public ResponseTypeType MyResponseType; 
		public boolean MyResponseTypeSpecified; 
		public String NetShowUrl; 
		public AttendeeType[] OptionalAttendees; 
		public SingleRecipientType Organizer; 
		public Date OriginalStart; 
		public boolean OriginalStartSpecified; 
		public RecurrenceType Recurrence; 
		public AttendeeType[] RequiredAttendees; 
		public AttendeeType[] Resources; 
		public Date Start; 
		public boolean StartSpecified; 
		public String TimeZone; 
		public String When; 
	
 

 

	public void serializeAttributes(StringBuilder sb) 
	{ 
		super.serializeAttributes(sb); 
	} 

};
public class MeetingResponseMessageType extends MeetingMessageType implements IWSSerializable { 

 

 

	public void serializeAttributes(StringBuilder sb) 
	{ 
		super.serializeAttributes(sb); 
	} 

	public void serializeElements(StringBuilder sb) 
	{ 
		super.serializeElements(sb); 
	} 

	/**
	 * This type declares no elements of its own. Apart from the base call, this method only walks
	 * the parser to the first child and then stops.
	 */
	public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
    {
		try
    	{
			if (bAttributesOnly == false)  
			{
		    	if(xpp.getName().equals(ParentNodeName))
		    	{
		    		String FieldName = xpp.getName();
		    		int tag;
		    		do
		    		{
		    			tag = xpp.next();
		    			String CurrTagName = xpp.getName();
		    			if (tag == 3/*TAG_EVENTTYPE_CLOSE*/ && CurrTagName == ParentNodeName)
		    				return true;
		    		}
		    		while (tag != 2/*START_TAG*/);
		    	}
			}
		}
		catch(Exception e)
		{
			return false;
		}
			if (bAttributesOnly)
			{
				if ( super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false )
					return false;
			}
			else
			if (bElementsOnly)
			{
				if ( super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false )
					return false;
			}
		try
		{
		    if ( bAttributesOnly == false ) 
		    { 

			   // An empty parent element returns true before the loop.
			   if ((( xpp.getEventType() == 2) && xpp.isEmptyElementTag()) && xpp.getName().equals( ParentNodeName ) )
		    	return true;
		    	boolean bFinished = false; 
		    	if ((xpp.getEventType() == 3) && xpp.getName().equals( ParentNodeName ) )
		    		bFinished = true; 
		    	// Runs at most once, because the body always breaks.
		    	while ( bFinished == false ) 
		    	{ 
		    		String CurrTagName = xpp.getName(); 
		    		int XmlDepth = xpp.getDepth(); 
		    		// this type declares no child elements of its own
		    		break;
		    	} 
		    } 
		}
    	catch(XmlPullParserException e)
		{
			return false;
		}
		
		return true;
    }
};


}
