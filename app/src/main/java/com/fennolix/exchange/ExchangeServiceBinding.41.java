package com.fennolix.exchange;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The types are non-static inner classes, so each instance needs an enclosing
 * ExchangeServiceBinding. ResponseMessageType uses it to reach mapEnumNames.
 */
public class ExchangeServiceBinding extends WebServiceProxyBase {

	/**
	 * Subscription request: the folders to watch, the event types to report
	 * and an optional watermark.
	 */
	public class BaseSubscriptionRequestType extends WSTypeBase implements IWSSerializable
	{
		/**
		 * The folders to watch (FolderId or DistinguishedFolderId entries)
		 */
	    public BaseFolderIdType[] FolderIds;
		/**
		 * The event types to report
		 */
	    public NotificationEventTypeType []EventTypes;
		/**
		 * The watermark of the subscription
		 */
	    public String Watermark;

	    public BaseSubscriptionRequestType()
	    {
	    	super();
	    }

	    public void serializeAttributes(StringBuilder sb)
	    {
	    	super.serializeAttributes(sb);
	    }

	    public void serializeElements(StringBuilder sb)
	    {
	    	super.serializeElements(sb);

	    	if(FolderIds != null)
	    	{
	    		if(FolderIds != null)
	    		{
	    			sb.append("<FolderIds>");
	    			for(int i=0;i<FolderIds.length;i++)
	    			{
	    				// Only entries whose runtime class is exactly FolderIdType or
	    				// DistinguishedFolderIdType are written. Subclasses and any other id type
	    				// are left out of the output.
	    				if(FolderIds[i].getClass().equals(FolderIdType.class))
	    					FolderIds[i].serialize(sb,"FolderId",false);
	    				if(FolderIds[i].getClass().equals(DistinguishedFolderIdType.class))
	    					FolderIds[i].serialize(sb,"DistinguishedFolderId",false);
	    			}
	    			sb.append("</FolderIds>");
	    		}
	    	}
	    	if(EventTypes != null)
	    	{
	    		sb.append("<EventTypes>");
	    		for(int i=0;i<EventTypes.length;i++)
	    		{
	    			// The element text is the enum constant name produced by toString().
	    			if(EventTypes[i].getClass().equals(NotificationEventTypeType.class))
	    				sb.append("<EventType>").append(EventTypes[i]).append("</EventType>");
	    		}
	    		sb.append("</EventTypes>");
	    	}
	    	if(Watermark != null)
	    		sb.append("<Watermark>").append(Watermark).append("</Watermark>");
	    }

	    /**
	     * Reads FolderIds, EventTypes and Watermark from the children of ParentNodeName. Returns
	     * false when the parser throws and true otherwise, including for an empty node. An
	     * unrecognised child ends parsing early with the parser left on that tag, and the result
	     * is still true.
	     */
	    public boolean deserialize(XmlPullParser xpp,String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
	    {
	    	boolean ret = false;

	    	try
	    	{
	    		if(!bAttributesOnly && xpp.getName().equals(ParentNodeName))
	    		{
	    			//Skip ahead to the first child start tag; the node's own end tag means it is empty
	    			xpp.getName();
	    			int tagType;
	    			do
	    			{
	    				tagType = xpp.next();
	    				String TagName = xpp.getName();
	    				if(tagType == XmlPullParser.END_TAG && TagName == ParentNodeName)
	    					return true;
	    			} while(tagType != XmlPullParser.START_TAG);
	    		}
	    	}
	    	catch(Exception ex)
	    	{
	    		// Any parser failure while seeking the first child makes the whole read fail.
	    		return ret;
	    	}

	    	// The base class is asked to read only in one-sided mode. When both flags are false,
	    	// its part is not read here.
	    	if(bAttributesOnly)
	    	{
	    		if(!super.deserialize(xpp,ParentNodeName,bAttributesOnly,false))
	    			return false;
	    	}
	    	else if(bElementsOnly)
	    	{
	    		if(!super.deserialize(xpp,ParentNodeName,false,bElementsOnly))
	    			return false;
	    	}

	    	if(!bAttributesOnly)
	    	{
	    		ArrayList FolderIdsarray = new ArrayList();
	    		ArrayList EventTypesarray = new ArrayList();
	    		try
	    		{
	    			//An empty element has no children to parse
	    			if(!(xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) &&
	    			   !(xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
	    			{
	    				String sCurrTag;
	    				int nDepth;
	    				// Each pass handles the child the parser is on. If a nested deserialize
	    				// has already moved on to another start tag with a different name or depth
	    				// than recorded below, the loop takes that tag without advancing.
	    				// Otherwise it steps with next() and stops at the end tag of
	    				// ParentNodeName.
	    				do
	    				{
	    					sCurrTag = xpp.getName();
	    					nDepth = xpp.getDepth();

	    					String valstr;//Parsed Return value string
	    					Object convertedval;//Parsed Converted Value

	    					// The FolderIds wrapper is read up to its end tag and then stepped
	    					// past, so this same pass goes on to test the element after it below.
	    					if(xpp.getName().equals("FolderIds"))
	    					{
	    						sCurrTag = xpp.getName();
	    						xpp.next();
	    						while(!xpp.getName().equals(sCurrTag) && xpp.getEventType() != XmlPullParser.END_TAG)
	    						{
	    							if(xpp.getName().equals("FolderId") && xpp.getEventType() == XmlPullParser.START_TAG)
	    							{
	    								FolderIdType folderIdValue = new FolderIdType();
	    								folderIdValue.ParentTag = "FolderId";
	    								folderIdValue.deserialize(xpp,xpp.getName());
	    								FolderIdsarray.add(folderIdValue);
	    							}
	    							if(xpp.getName().equals("DistinguishedFolderId") && xpp.getEventType() == XmlPullParser.START_TAG)
	    							{
	    								DistinguishedFolderIdType folderIdValue = new DistinguishedFolderIdType();
	    								folderIdValue.ParentTag = "DistinguishedFolderId";
	    								folderIdValue.deserialize(xpp,xpp.getName());
	    								FolderIdsarray.add(folderIdValue);
	    							}
	    							xpp.next();
	    						}
	    						xpp.next();
	    					}
	    					// A FolderId or DistinguishedFolderId found outside the wrapper is
	    					// collected into the same list.
	    					if(xpp.getName().equals("FolderId"))
	    					{
	    						FolderIdType folderIdValue = new FolderIdType();
	    						folderIdValue.ParentTag = "FolderId";
	    						folderIdValue.deserialize(xpp,xpp.getName());
	    						FolderIdsarray.add(folderIdValue);
	    					}
	    					else if(xpp.getName().equals("DistinguishedFolderId"))
	    					{
	    						DistinguishedFolderIdType folderIdValue = new DistinguishedFolderIdType();
	    						folderIdValue.ParentTag = "DistinguishedFolderId";
	    						folderIdValue.deserialize(xpp,xpp.getName());
	    						FolderIdsarray.add(folderIdValue);
	    					}
	    					else
	    					{
	    						// Handled like the FolderIds wrapper. An EventType whose text
	    						// fails to convert is dropped without any error.
	    						if(xpp.getName().equals("EventTypes"))
	    						{
	    							sCurrTag = xpp.getName();
	    							xpp.next();
	    							while(!xpp.getName().equals(sCurrTag) && xpp.getEventType() != XmlPullParser.END_TAG)
	    							{
	    								if(xpp.getName().equals("EventType"))
	    								{
	    									try
	    									{
	    										// nextText leaves the parser on the EventType end
	    										// tag, and the next() below steps past it.
	    										valstr = xpp.nextText();
	    										convertedval = WebServiceProxyBase.convertObject(valstr, this.getClass().getField("EventTypes").getType());
	    										EventTypesarray.add((NotificationEventTypeType)convertedval);
	    									}
	    									catch(Exception ex){}
	    								}
	    								xpp.next();
	    							}
	    							xpp.next();
	    						}

	    						if(xpp.getName().equals("EventType"))
	    						{
	    							try
	    							{
	    								valstr = xpp.nextText();
	    								convertedval = WebServiceProxyBase.convertObject(valstr, this.getClass().getField("EventTypes").getType());
	    								EventTypesarray.add((NotificationEventTypeType)convertedval);
	    							}
	    							catch(Exception ex){}
	    						}
	    						else if(xpp.getName().equals("Watermark"))
	    						{
	    							try
	    							{
	    								valstr = xpp.nextText();
	    								convertedval = WebServiceProxyBase.convertObject(valstr, this.getClass().getField("Watermark").getType());
	    								Watermark = ((String)convertedval);
	    							}
	    							catch(Exception ex){}
	    						}
	    						else
	    							break;
	    					}
	    				} while((xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()))
	    						|| xpp.next() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName));
	    			}

	    			//Link scalar array to member array
	    			if(FolderIdsarray.size() > 0)
	    			{
	    				// An empty list leaves the field null rather than a zero-length array, so
	    				// serializeElements then writes no wrapper element for it.
	    				FolderIds = new BaseFolderIdType[FolderIdsarray.size()];
	    				for(int i=0;i<FolderIdsarray.size();i++)
	    					FolderIds[i] = (BaseFolderIdType)(FolderIdsarray.get(i));
	    			}
	    			else FolderIds = null;
	    			if(EventTypesarray.size() > 0)
	    			{
	    				EventTypes = new NotificationEventTypeType[EventTypesarray.size()];
	    				for(int i=0;i<EventTypesarray.size();i++)
	    					EventTypes[i] = (NotificationEventTypeType)(EventTypesarray.get(i));
	    			}
	    			else EventTypes = null;

	    			ret = true;
	    		}
	    		catch(XmlPullParserException xppe){}
	    		catch(IOException ioe){}
	    	}
	    	else
	    		ret = true;
	    	return ret;
	    }
	}

	/**
	 * Written as element text through toString(), i.e. the constant name, so renaming a constant
	 * changes the XML that is sent.
	 */
	public enum NotificationEventTypeType
	{
		CopiedEvent, CreatedEvent, DeletedEvent,
		ModifiedEvent, MovedEvent, NewMailEvent
	}

	/**
	 * Written as element text by constant name, so renaming a constant changes the XML.
	 */
	public enum OofState
	{
		Disabled, Enabled, Scheduled
	}

	/**
	 * Written as element text by constant name, so renaming a constant changes the XML.
	 */
	public enum ExternalAudience
	{
		None, Known, All
	}

	public class UserOofSettings extends WSTypeBase implements IWSSerializable
	{
		/**
		 * Represents the Out of Office state
		 */
		public OofState OofState;
		/**
		 * Represents the external audience scope
		 */
		public ExternalAudience ExternalAudience;
		/**
		 * Represents the start and end DateTime
		 */
		public Duration Duration;
		/**
		 * Represents the internal reply content
		 */
		public ReplyBody InternalReply;
		/**
		 * Represents the external reply content
		 */
		public ReplyBody ExternalReply;

	    public UserOofSettings()
	    {
	    	super();
	    }

	    public void serializeAttributes(StringBuilder sb)
	    {
	    	super.serializeAttributes(sb);
	    }

	    /**
	     * Children are always written in this order: OofState, ExternalAudience, Duration,
	     * InternalReply, ExternalReply. Null members are left out.
	     */
	    public void serializeElements(StringBuilder sb)
	    {
	    	super.serializeElements(sb);

	    	if(OofState != null)
	    		sb.append("<OofState>").append(OofState).append("</OofState>");

	    	if(ExternalAudience != null)
	    		sb.append("<ExternalAudience>").append(ExternalAudience).append("</ExternalAudience>");

	    	if(Duration != null)
	    		Duration.serialize(sb,"Duration",false);

	    	if(InternalReply != null)
	    		InternalReply.serialize(sb,"InternalReply",false);

	    	if(ExternalReply != null)
	    		ExternalReply.serialize(sb,"ExternalReply",false);
	    }

	    public boolean deserialize(XmlPullParser xpp,String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
	    {
	    	boolean ret = false;

	    	try
	    	{
	    		if(!bAttributesOnly && xpp.getName().equals(ParentNodeName))
	    		{
	    			//Skip ahead to the first child start tag; the node's own end tag means it is empty
	    			xpp.getName();
	    			int tagType;
	    			do
	    			{
	    				tagType = xpp.next();
	    				String TagName = xpp.getName();
	    				if(tagType == XmlPullParser.END_TAG && TagName == ParentNodeName)
	    					return true;
	    			} while(tagType != XmlPullParser.START_TAG);
	    		}
	    	}
	    	catch(Exception ex)
	    	{
	    		return ret;
	    	}

	    	if(bAttributesOnly)
	    	{
	    		if(!super.deserialize(xpp,ParentNodeName,bAttributesOnly,false))
	    			return false;
	    	}
	    	else if(bElementsOnly)
	    	{
	    		if(!super.deserialize(xpp,ParentNodeName,false,bElementsOnly))
	    			return false;
	    	}

	    	if(!bAttributesOnly)
	    	{
	    		try
	    		{
	    			//An empty element has no children to parse
	    			if(!(xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) &&
	    			   !(xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
	    			{
	    				String sCurrTag;
	    				int nDepth;
	    				do
	    				{
	    					sCurrTag = xpp.getName();
	    					nDepth = xpp.getDepth();

	    					String valstr;//Parsed Return value string
	    					Object convertedval;//Parsed Converted Value

	    					// A value that fails to convert leaves the member unchanged. The same
	    					// holds for ExternalAudience below and for the text fields of
	    					// EmailAddress.
	    					if(xpp.getName().equals("OofState"))
	    					{
	    						try
	    						{
	    							valstr = xpp.nextText();
	    							convertedval = WebServiceProxyBase.convertObject(valstr, this.getClass().getField("OofState").getType());
	    							OofState = ((OofState)convertedval);
	    						}
	    						catch(Exception ex){}
	    					}
	    					else if(xpp.getName().equals("ExternalAudience"))
	    					{
	    						try
	    						{
	    							valstr = xpp.nextText();
	    							convertedval = WebServiceProxyBase.convertObject(valstr, this.getClass().getField("ExternalAudience").getType());
	    							ExternalAudience = ((ExternalAudience)convertedval);
	    						}
	    						catch(Exception ex){}
	    					}
	    					else if(xpp.getName().equals("Duration"))
	    					{
	    						Duration durationValue = new Duration();
	    						durationValue.ParentTag = "Duration";
	    						durationValue.deserialize(xpp,xpp.getName());
	    						Duration = durationValue;
	    					}
	    					else if(xpp.getName().equals("InternalReply"))
	    					{
	    						ReplyBody internalReplyValue = new ReplyBody();
	    						internalReplyValue.ParentTag = "InternalReply";
	    						internalReplyValue.deserialize(xpp,xpp.getName());
	    						InternalReply = internalReplyValue;
	    					}
	    					else if(xpp.getName().equals("ExternalReply"))
	    					{
	    						ReplyBody externalReplyValue = new ReplyBody();
	    						externalReplyValue.ParentTag = "ExternalReply";
	    						externalReplyValue.deserialize(xpp,xpp.getName());
	    						ExternalReply = externalReplyValue;
	    					}
	    					else
	    						break;
	    				} while((xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()))
	    						|| xpp.next() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName));
	    			}
	    			ret = true;
	    		}
	    		catch(XmlPullParserException xppe){}
	    		catch(IOException ioe){}
	    	}
	    	else
	    		ret = true;
	    	return ret;
	    }
	}

	public class EmailAddress extends WSTypeBase implements IWSSerializable
	{
		public String Name;

		public String Address;

		public String RoutingType;

	    public EmailAddress()
	    {
	    	super();
	    }

	    public void serializeAttributes(StringBuilder sb)
	    {
	    	super.serializeAttributes(sb);
	    }

	    public void serializeElements(StringBuilder sb)
	    {
	    	super.serializeElements(sb);

	    	if(Name != null)
	    		sb.append("<Name>").append(Name).append("</Name>");

	    	if(Address != null)
	    		sb.append("<Address>").append(Address).append("</Address>");

	    	if(RoutingType != null)
	    		sb.append("<RoutingType>").append(RoutingType).append("</RoutingType>");
	    }

	    public boolean deserialize(XmlPullParser xpp,String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
	    {
	    	boolean ret = false;

	    	try
	    	{
	    		if(!bAttributesOnly && xpp.getName().equals(ParentNodeName))
	    		{
	    			//Skip ahead to the first child start tag; the node's own end tag means it is empty
	    			xpp.getName();
	    			int tagType;
	    			do
	    			{
	    				tagType = xpp.next();
	    				String TagName = xpp.getName();
	    				if(tagType == XmlPullParser.END_TAG && TagName == ParentNodeName)
	    					return true;
	    			} while(tagType != XmlPullParser.START_TAG);
	    		}
	    	}
	    	catch(Exception ex)
	    	{
	    		return ret;
	    	}

	    	if(bAttributesOnly)
	    	{
	    		if(!super.deserialize(xpp,ParentNodeName,bAttributesOnly,false))
	    			return false;
	    	}
	    	else if(bElementsOnly)
	    	{
	    		if(!super.deserialize(xpp,ParentNodeName,false,bElementsOnly))
	    			return false;
	    	}

	    	if(!bAttributesOnly)
	    	{
	    		try
	    		{
	    			//An empty element has no children to parse
	    			if(!(xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) &&
	    			   !(xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
	    			{
	    				String sCurrTag;
	    				int nDepth;
	    				do
	    				{
	    					sCurrTag = xpp.getName();
	    					nDepth = xpp.getDepth();

	    					String valstr;//Parsed Return value string
	    					Object convertedval;//Parsed Converted Value

	    					if(xpp.getName().equals("Name"))
	    					{
	    						try
	    						{
	    							valstr = xpp.nextText();
	    							convertedval = WebServiceProxyBase.convertObject(valstr, this.getClass().getField("Name").getType());
	    							Name = ((String)convertedval);
	    						}
	    						catch(Exception ex){}
	    					}
	    					else if(xpp.getName().equals("Address"))
	    					{
	    						try
	    						{
	    							valstr = xpp.nextText();
	    							convertedval = WebServiceProxyBase.convertObject(valstr, this.getClass().getField("Address").getType());
	    							Address = ((String)convertedval);
	    						}
	    						catch(Exception ex){}
	    					}
	    					else if(xpp.getName().equals("RoutingType"))
	    					{
	    						try
	    						{
	    							valstr = xpp.nextText();
	    							convertedval = WebServiceProxyBase.convertObject(valstr, this.getClass().getField("RoutingType").getType());
	    							RoutingType = ((String)convertedval);
	    						}
	    						catch(Exception ex){}
	    					}
	    					else
	    						break;
	    				} while((xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()))
	    						|| xpp.next() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName));
	    			}
	    			ret = true;
	    		}
	    		catch(XmlPullParserException | IOException ex){}
	    	}
	    	else
	    		ret = true;
	    	return ret;
	    }
	}

	public enum ResponseClassType
	{
		Success, Warning, Error
	}

	public class ResponseMessageType extends WSTypeBase implements IWSSerializable
	{
		public String MessageText;

		public ResponseCodeType ResponseCode;
		public boolean ResponseCodeSpecified;

		public int DescriptiveLinkKey;
		public boolean DescriptiveLinkKeySpecified;

		public ResponseMessageTypeMessageXml MessageXml;

		public ResponseClassType ResponseClass;

	    public ResponseMessageType()
	    {
	    	super();
	    }

	    public void serializeAttributes(StringBuilder sb)
	    {
	    	super.serializeAttributes(sb);
	    	// The attribute text goes through mapEnumNames rather than using the raw constant
	    	// name.
	    	if(ResponseClass != null)
	    		sb.append(" ResponseClass").append("='").append(ExchangeServiceBinding.this.mapEnumNames(ResponseClass.toString())).append("'");
	    }

	    public void serializeElements(StringBuilder sb)
	    {
	    	super.serializeElements(sb);

	    	// Output uses the m: prefix on these children, while deserialize matches the
	    	// unprefixed names.
	    	if(MessageText != null)
	    		sb.append("<m:MessageText>").append(MessageText).append("</m:MessageText>");

	    	// ResponseCode is written only when ResponseCodeSpecified is also set. deserialize
	    	// never sets that flag, so a parsed code is not written back out unless the caller
	    	// sets it.
	    	if(ResponseCode != null && ResponseCodeSpecified)
	    		sb.append("<m:ResponseCode>").append(ResponseCode).append("</m:ResponseCode>");

	    	// Written whenever the flag is set, including for a value of 0. Parsing does not set
	    	// the flag.
	    	if(DescriptiveLinkKeySpecified)
	    		sb.append("<m:DescriptiveLinkKey>").append(DescriptiveLinkKey).append("</m:DescriptiveLinkKey>");

	    	if(MessageXml != null)
	    		MessageXml.serialize(sb,"m:MessageXml",false);
	    }

	    public boolean deserialize(XmlPullParser xpp,String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
	    {
	    	boolean ret = false;

	    	try
	    	{
	    		if(!bAttributesOnly && xpp.getName().equals(ParentNodeName))
	    		{
	    			//Skip ahead to the first child start tag; the node's own end tag means it is empty
	    			xpp.getName();
	    			int tagType;
	    			do
	    			{
	    				tagType = xpp.next();
	    				String TagName = xpp.getName();
	    				if(tagType == XmlPullParser.END_TAG && TagName == ParentNodeName)
	    					return true;
	    			} while(tagType != XmlPullParser.START_TAG);
	    		}
	    	}
	    	catch(Exception ex)
	    	{
	    		return ret;
	    	}

	    	if(!bElementsOnly)
	    	{
	    		try
	    		{
	    			// The attribute is read before any child elements, and is skipped when only
	    			// elements are requested.
	    			String attvalstr = xpp.getAttributeValue(null, "ResponseClass");
	    			ResponseClass = (ResponseClassType)WebServiceProxyBase.convertObject(attvalstr, this.getClass().getField("ResponseClass").getType());
	    		}
	    		catch(Exception ex){}
	    	}

	    	if(bAttributesOnly)
	    	{
	    		if(!super.deserialize(xpp,ParentNodeName,bAttributesOnly,false))
	    			return false;
	    	}
	    	else if(bElementsOnly)
	    	{
	    		if(!super.deserialize(xpp,ParentNodeName,false,bElementsOnly))
	    			return false;
	    	}

	    	if(!bAttributesOnly)
	    	{
	    		try
	    		{
	    			//An empty element has no children to parse
	    			if(!(xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) &&
	    			   !(xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
	    			{
	    				String sCurrTag;
	    				int nDepth;
	    				do
	    				{
	    					sCurrTag = xpp.getName();
	    					nDepth = xpp.getDepth();

	    					String valstr;//Parsed Return value string
	    					Object convertedval;//Parsed Converted Value

	    					if(xpp.getName().equals("MessageText"))
	    					{
	    						try
	    						{
	    							valstr = xpp.nextText();
	    							convertedval = WebServiceProxyBase.convertObject(valstr, this.getClass().getField("MessageText").getType());
	    							MessageText = ((String)convertedval);
	    						}
	    						catch(Exception ex){}
	    					}
	    					else if(xpp.getName().equals("ResponseCode"))
	    					{
	    						try
	    						{
	    							valstr = xpp.nextText();
	    							convertedval = WebServiceProxyBase.convertObject(valstr, this.getClass().getField("ResponseCode").getType());
	    							ResponseCode = ((ResponseCodeType)convertedval);
	    						}
	    						catch(Exception ex){}
	    					}
	    					else if(xpp.getName().equals("DescriptiveLinkKey"))
	    					{
	    						try
	    						{
	    							valstr = xpp.nextText();
	    							// Non-numeric or out-of-range text is dropped, leaving the
	    							// earlier value (0 on a new object).
	    							DescriptiveLinkKey = Integer.parseInt(valstr);
	    						}
	    						catch(Exception ex){}
	    					}
	    					else if(xpp.getName().equals("MessageXml"))
	    					{
	    						ResponseMessageTypeMessageXml messageXmlValue = new ResponseMessageTypeMessageXml();
	    						messageXmlValue.ParentTag = "MessageXml";
	    						messageXmlValue.deserialize(xpp,xpp.getName());
	    						MessageXml = messageXmlValue;
	    					}
	    					else
	    						break;
	    				} while((xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()))
	    						|| xpp.next() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName));
	    			}
	    			ret = true;
	    		}
	    		catch(XmlPullParserException | IOException ex){}
	    	}
	    	else
	    		ret = true;
	    	return ret;
	    }
	}

	public enum ResolveNamesSearchScopeType
	{
		ActiveDirectory, ActiveDirectoryContacts, Contacts,
		ContactsActiveDirectory
	}

	public class RequestAttachmentIdType extends BaseItemIdType implements IWSSerializable
	{
		public RequestAttachmentIdType()
		{
			super();
		}

		public String Id;

	    public void serializeAttributes(StringBuilder sb)
	    {
	    	super.serializeAttributes(sb);
			// Id is carried as an attribute; this type writes no child elements of its own.
			if(Id != null)
			{
				sb.append(" Id").append("='").append(Id).append("'");
			}
	    }

	    public void serializeElements(StringBuilder sb)
	    {
	    	super.serializeElements(sb);
	    }

	    public boolean deserialize(XmlPullParser xpp,String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
	    {
	    	boolean ret = false;

	    	try
	    	{
	    		if(!bAttributesOnly && xpp.getName().equals(ParentNodeName))
	    		{
	    			//Skip ahead to the first child start tag; the node's own end tag means it is empty
	    			xpp.getName();
	    			int tagType;
	    			do
	    			{
	    				tagType = xpp.next();
	    				String TagName = xpp.getName();
	    				if(tagType == XmlPullParser.END_TAG && TagName == ParentNodeName)
	    					return true;
	    			} while(tagType != XmlPullParser.START_TAG);
	    		}
	    	}
	    	catch(Exception ex)
	    	{
	    		return ret;
	    	}

	    	if(!bElementsOnly)
	    	{
	    		try
	    		{
	    			// getAttributeValue returns null when the Id attribute is absent.
	    			String attvalstr = xpp.getAttributeValue(null, "Id");
	    			Id = (String)WebServiceProxyBase.convertObject(attvalstr, this.getClass().getField("Id").getType());
	    		}
	    		catch(Exception ex){}
	    	}

	    	if(bAttributesOnly)
	    	{
	    		if(!super.deserialize(xpp,ParentNodeName,bAttributesOnly,false))
	    			return false;
	    	}
	    	else if(bElementsOnly)
	    	{
	    		if(!super.deserialize(xpp,ParentNodeName,false,bElementsOnly))
	    			return false;
	    	}

	    	if(!bAttributesOnly)
	    	{
	    		try
	    		{
	    			//This type has no child elements to parse
	    			if(!(xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) &&
	    			   !(xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
	    			{
	    				xpp.getName();
	    				xpp.getDepth();
	    			}
	    			ret = true;
	    		}
	    		catch(XmlPullParserException xppe){}
	    	}
	    	else
	    		ret = true;
	    	return ret;
	    }
	}

}
