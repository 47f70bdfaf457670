package com.fennolix.exchange;

import com.fennolix.nitroid.helpers.Base64;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Nested SOAP type wrappers that serialize to XML and read themselves back from a pull parser.
 */
public class ExchangeServiceBinding extends WebServiceProxyBase
{
	
	public class TargetFolderIdType extends WSTypeBase implements IWSSerializable
	{
		public BaseFolderIdType Item;

		public TargetFolderIdType(){super();}
		
		public void serializeAttributes(StringBuilder sb)
		{
			super.serializeAttributes(sb);
		}

		public void serializeElements(StringBuilder sb)
		{
			// Base-class elements are written before this type's own child elements.
			super.serializeElements(sb);
			if (Item != null)
			{
				// The type is matched by exact class, so an Item of any class not listed here,
				// including a subclass of a listed one, writes no element.
				if(Item.getClass().equals(FolderIdType.class))
					Item.serialize(sb,"FolderId", false);
				if(Item.getClass().equals(DistinguishedFolderIdType.class))
					Item.serialize(sb,"DistinguishedFolderId", false);
			}
		}
		
		public boolean deserialize(XmlPullParser xpp,String ParentNodeName,boolean bAttributesOnly, boolean bElementsOnly)
		{
			// Result becomes true only once the child loop ends; any parser error during that loop
			// returns false.
			boolean result=false;
			try
			{
				// When not reading attributes only and the parser stands on this element's own
				// start tag, move on to its first child start tag. If the element's end tag comes
				// first, it has no children and the call succeeds at once.
				if(!bAttributesOnly && xpp.getName().equals(ParentNodeName))
				{
					String TagName = xpp.getName();
					while(true)
					{
						int tagType = xpp.next();
						TagName = xpp.getName();
						if(tagType==XmlPullParser.END_TAG && TagName==ParentNodeName)
							return true; 
						if(tagType==XmlPullParser.START_TAG)
							break;
					}
				}
			}
			catch(Exception ex)
			{
				return false;
			}

			// An attributes-only pass calls the base with elements disabled, and an elements-only
			// pass calls it with attributes disabled. When neither flag is set, the base is not
			// called here.
			if(bAttributesOnly)
			{
				if(!super.deserialize(xpp,ParentNodeName,bAttributesOnly, false))
					return false;
			}
			else if(bElementsOnly)
			{
				if(!super.deserialize(xpp,ParentNodeName,false, bElementsOnly))
					return false;
			}
			
			if (bAttributesOnly)
			{
				return true;
			}
			
			try
			{
				// A self-closing element, or a parser already on this element's end tag, means
				// there are no children to read.
				if((xpp.getEventType()==XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) || (xpp.getEventType()==XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
					return true;
				String sCurrTag;
				int nDepth;
				// Each pass handles the child start tag under the parser. If the child reader left
				// the parser on a start tag with another name or depth, that tag is the next child
				// and the loop repeats without advancing. Otherwise it advances one event and
				// stops only at this element's end tag. An unlisted child name breaks out with the
				// parser left on that tag, and the call still reports success.
				do
				{
					sCurrTag = xpp.getName();
					nDepth = xpp.getDepth();
					if(xpp.getName().equals("FolderId"))
					{
						BaseFolderIdType Itemvalue = new FolderIdType();
						Itemvalue.ParentTag="FolderId";
						Itemvalue.deserialize(xpp,xpp.getName());
						// If several folder id children appear, the last one read is kept.
						Item = Itemvalue;
					}
					else if(xpp.getName().equals("DistinguishedFolderId"))
					{
						BaseFolderIdType Itemvalue = new DistinguishedFolderIdType();
						Itemvalue.ParentTag="DistinguishedFolderId";
						Itemvalue.deserialize(xpp,xpp.getName());
						Item = Itemvalue;
					}
					else
						break;
				}while((xpp.getEventType()==XmlPullParser.START_TAG && (sCurrTag!=xpp.getName() || nDepth!=xpp.getDepth())) || xpp.next()!=XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName));
				result = true;
			}
			catch(XmlPullParserException ex1){return false;}
			catch(IOException ex){return false;}
			
			return result;
		}
	}

	public class BaseRequestType extends WSTypeBase implements IWSSerializable
	{

		public BaseRequestType(){super();}
		
		public void serializeAttributes(StringBuilder sb)
		{
			super.serializeAttributes(sb);
		}

		public void serializeElements(StringBuilder sb)
		{
			super.serializeElements(sb);
		}
		
		public boolean deserialize(XmlPullParser xpp,String ParentNodeName,boolean bAttributesOnly, boolean bElementsOnly)
		{
			// Result starts true here, so only a parser error in the final check makes this return
			// false.
			boolean result=true;
			try
			{
				if(!bAttributesOnly && xpp.getName().equals(ParentNodeName))
				{
					String TagName = xpp.getName();
					while(true)
					{
						int tagType = xpp.next();
						TagName = xpp.getName();
						if(tagType==XmlPullParser.END_TAG && TagName==ParentNodeName)
							return true; 
						if(tagType==XmlPullParser.START_TAG)
							break;
					}
				}
			}
			catch(Exception ex)
			{
				return false;
			}

			if(bAttributesOnly)
			{
				if(!super.deserialize(xpp,ParentNodeName,bAttributesOnly, false))
					return false;
			}
			else if(bElementsOnly)
			{
				if(!super.deserialize(xpp,ParentNodeName,false, bElementsOnly))
					return false;
			}
			
			if (bAttributesOnly)
			{
				return true;
			}
			
			try
			{
				// this type has no child elements of its own
				if(!(xpp.getEventType()==XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) && !(xpp.getEventType()==XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
				{
					// Reading the name and depth does not move the parser, so it stays where the
					// opening step left it.
					xpp.getName();
					xpp.getDepth();
				}
			}
			catch(XmlPullParserException ex1){result=false;}
			
			return result;
		}
	}
		
	/**
	 * Represents an item attachment. 
	 */
	public class ItemAttachmentType extends AttachmentType implements IWSSerializable
	{
		public ItemType Item;

		public ItemAttachmentType(){super();}
		
		public void serializeAttributes(StringBuilder sb)
		{
			super.serializeAttributes(sb);
		}

		public void serializeElements(StringBuilder sb)
		{
			super.serializeElements(sb);
			if (Item != null)
			{
				// Matching is by exact class, so the ItemType test below fires only for a plain
				// ItemType, never for one of its subclasses.
				if(Item.getClass().equals(MessageType.class))
					Item.serialize(sb,"Message", false);
				if(Item.getClass().equals(TaskType.class))
					Item.serialize(sb,"Task", false);
				if(Item.getClass().equals(CalendarItemType.class))
					Item.serialize(sb,"CalendarItem", false);
				if(Item.getClass().equals(MeetingResponseMessageType.class))
					Item.serialize(sb,"MeetingResponse", false);
				if(Item.getClass().equals(MeetingRequestMessageType.class))
					Item.serialize(sb,"MeetingRequest", false);
				if(Item.getClass().equals(ItemType.class))
					Item.serialize(sb,"Item", false);
				if(Item.getClass().equals(ContactItemType.class))
					Item.serialize(sb,"Contact", false);
				if(Item.getClass().equals(MeetingCancellationMessageType.class))
					Item.serialize(sb,"MeetingCancellation", false);
				if(Item.getClass().equals(PostItemType.class))
					Item.serialize(sb,"PostItem", false);
				if(Item.getClass().equals(MeetingMessageType.class))
					Item.serialize(sb,"MeetingMessage", false);
			}
		}
		
		public boolean deserialize(XmlPullParser xpp,String ParentNodeName,boolean bAttributesOnly, boolean bElementsOnly)
		{
			boolean result=false;
			try
			{
				if(!bAttributesOnly && xpp.getName().equals(ParentNodeName))
				{
					String TagName = xpp.getName();
					while(true)
					{
						int tagType = xpp.next();
						TagName = xpp.getName();
						if(tagType==XmlPullParser.END_TAG && TagName==ParentNodeName)
							return true; 
						if(tagType==XmlPullParser.START_TAG)
							break;
					}
				}
			}
			catch(Exception ex)
			{
				return false;
			}

			if(bAttributesOnly)
			{
				if(!super.deserialize(xpp,ParentNodeName,bAttributesOnly, false))
					return false;
			}
			else if(bElementsOnly)
			{
				if(!super.deserialize(xpp,ParentNodeName,false, bElementsOnly))
					return false;
			}
			
			if (bAttributesOnly)
			{
				return true;
			}
			
			try
			{
				if((xpp.getEventType()==XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) || (xpp.getEventType()==XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
					return true;
				String sCurrTag;
				int nDepth;
				do
				{
					sCurrTag = xpp.getName();
					nDepth = xpp.getDepth();
					// Each test compares a distinct tag name, so their order does not change which
					// reader runs. When several item children appear, the last one wins.
					if(xpp.getName().equals("Task"))
					{
						ItemType Itemvalue = new TaskType();
						Itemvalue.ParentTag="Task";
						Itemvalue.deserialize(xpp,xpp.getName());
						Item = Itemvalue;
					}
					else if(xpp.getName().equals("Message"))
					{
						ItemType Itemvalue = new MessageType();
						Itemvalue.ParentTag="Message";
						Itemvalue.deserialize(xpp,xpp.getName());
						Item = Itemvalue;
					}
					else if(xpp.getName().equals("CalendarItem"))
					{
						ItemType Itemvalue = new CalendarItemType();
						Itemvalue.ParentTag="CalendarItem";
						Itemvalue.deserialize(xpp,xpp.getName());
						Item = Itemvalue;
					}
					else if(xpp.getName().equals("MeetingMessage"))
					{
						ItemType Itemvalue = new MeetingMessageType();
						Itemvalue.ParentTag="MeetingMessage";
						Itemvalue.deserialize(xpp,xpp.getName());
						Item = Itemvalue;
					}
					else if(xpp.getName().equals("MeetingRequest"))
					{
						ItemType Itemvalue = new MeetingRequestMessageType();
						Itemvalue.ParentTag="MeetingRequest";
						Itemvalue.deserialize(xpp,xpp.getName());
						Item = Itemvalue;
					}
					else if(xpp.getName().equals("PostItem"))
					{
						ItemType Itemvalue = new PostItemType();
						Itemvalue.ParentTag="PostItem";
						Itemvalue.deserialize(xpp,xpp.getName());
						Item = Itemvalue;
					}
					else if(xpp.getName().equals("Contact"))
					{
						ItemType Itemvalue = new ContactItemType();
						Itemvalue.ParentTag="Contact";
						Itemvalue.deserialize(xpp,xpp.getName());
						Item = Itemvalue;
					}
					else if(xpp.getName().equals("MeetingCancellation"))
					{
						ItemType Itemvalue = new MeetingCancellationMessageType();
						Itemvalue.ParentTag="MeetingCancellation";
						Itemvalue.deserialize(xpp,xpp.getName());
						Item = Itemvalue;
					}
					else if(xpp.getName().equals("Item"))
					{
						ItemType Itemvalue = new ItemType();
						Itemvalue.ParentTag="Item";
						Itemvalue.deserialize(xpp,xpp.getName());
						Item = Itemvalue;
					}
					else if(xpp.getName().equals("MeetingResponse"))
					{
						ItemType Itemvalue = new MeetingResponseMessageType();
						Itemvalue.ParentTag="MeetingResponse";
						Itemvalue.deserialize(xpp,xpp.getName());
						Item = Itemvalue;
					}
					else
						break;
				}while((xpp.getEventType()==XmlPullParser.START_TAG && (sCurrTag!=xpp.getName() || nDepth!=xpp.getDepth())) || xpp.next()!=XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName));
				// Parser errors are caught below and leave result false, so the caller sees a
				// failure.
				result = true;
			}
			catch(XmlPullParserException ex1){}
			catch(IOException ex){}
			
			return result;
		}
	}

	/**
	 * Represents a file attachment.
	 */
	public class FileAttachmentType extends AttachmentType implements IWSSerializable
	{
		public byte[] Content;

		public FileAttachmentType(){super();}
		
		public void serializeAttributes(StringBuilder sb)
		{
			super.serializeAttributes(sb);
		}

		public void serializeElements(StringBuilder sb)
		{
			super.serializeElements(sb);
			if(Content != null)
			{
				// Content is written as Base64 text inside a Content element; a null array writes
				// nothing.
				sb.append("<Content>");
				sb.append(Base64.encode(Content));
				sb.append("</Content>");
			}
		}
		
		public boolean deserialize(XmlPullParser xpp,String ParentNodeName,boolean bAttributesOnly, boolean bElementsOnly)
		{
			boolean result=false;
			try
			{
				if(!bAttributesOnly && xpp.getName().equals(ParentNodeName))
				{
					String TagName = xpp.getName();
					while(true)
					{
						int tagType = xpp.next();
						TagName = xpp.getName();
						if(tagType==XmlPullParser.END_TAG && TagName==ParentNodeName)
							return true; 
						if(tagType==XmlPullParser.START_TAG)
							break;
					}
				}
			}
			catch(Exception ex)
			{
				return false;
			}

			if(bAttributesOnly)
			{
				if(!super.deserialize(xpp,ParentNodeName,bAttributesOnly, false))
					return false;
			}
			else if(bElementsOnly)
			{
				if(!super.deserialize(xpp,ParentNodeName,false, bElementsOnly))
					return false;
			}
			
			
			if (!bAttributesOnly)
			{
				List<String> values = new ArrayList<String>();
				try
				{
				if((xpp.getEventType()==XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) || (xpp.getEventType()==XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
					return true;
				String sCurrTag;
				int nDepth;
				do
				{
					sCurrTag = xpp.getName();
					nDepth = xpp.getDepth();
					if(xpp.getName().equals("Content"))
					{
						try
						{
						String valstr=xpp.nextText() ;
						// Conversion uses the declared type of the public field Content. Any
						// failure is swallowed and leaves Content as it was. nextText leaves the
						// parser on the Content end tag, so the loop condition's next() moves past
						// it.
						Content =  (byte[]) WebServiceProxyBase.convertObject(valstr, this.getClass().getField("Content").getType());
						}
						catch(Exception ex)
						{}
					}
					else
						break;
				}while((xpp.getEventType()==XmlPullParser.START_TAG && (sCurrTag!=xpp.getName() || nDepth!=xpp.getDepth())) || xpp.next()!=XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName));
				result = true;
			}
			catch(XmlPullParserException ex1){}
			catch(IOException ex){}
			}
			else
			{result=true;}
			
			return result;
		}
	}

	public class ItemIdType extends BaseItemIdType implements IWSSerializable
	{
		public String Id;
		public String ChangeKey;
		
		public ItemIdType(){super();}
		
		public void serializeAttributes(StringBuilder sb)
		{
			super.serializeAttributes(sb);
			// Each attribute is written only when non-null, with its value in single quotes.
			if(Id != null)
				sb.append(" Id").append("='").append(Id).append("'");
			if(ChangeKey != null)
				sb.append(" ChangeKey").append("='").append(ChangeKey).append("'");
		}

		public void serializeElements(StringBuilder sb)
		{
			super.serializeElements(sb);
		}
		
		public boolean deserialize(XmlPullParser xpp,String ParentNodeName,boolean bAttributesOnly, boolean bElementsOnly)
		{
			boolean result=false;
			try
			{
				String attvalstr=null;
				if(!bAttributesOnly && xpp.getName().equals(ParentNodeName))
				{
					String TagName = xpp.getName();
					while(true)
					{
						int tagType = xpp.next();
						TagName = xpp.getName();
						if(tagType==XmlPullParser.END_TAG && TagName==ParentNodeName)
							return true; 
						if(tagType==XmlPullParser.START_TAG)
							break;
					}
				}
				// Attributes are read from whatever start tag the parser stands on at this point.
				// With bAttributesOnly set, that is the element's own tag, because the opening
				// step was skipped. Each attribute is converted in its own try block, so a failure
				// on Id does not stop ChangeKey from being read.
				if(!bElementsOnly)
				{
				try
				{
				attvalstr = xpp.getAttributeValue(null,"Id");
				Id = (String)WebServiceProxyBase.convertObject(attvalstr,this.getClass().getField("Id").getType());
				}catch(Exception ex){}
				try
				{
				attvalstr = xpp.getAttributeValue(null,"ChangeKey");
				ChangeKey = (String)WebServiceProxyBase.convertObject(attvalstr,this.getClass().getField("ChangeKey").getType());
				}catch(Exception ex){}
				}
			}
			catch(Exception ex)
			{
				return false;
			}

			if(bAttributesOnly)
			{
				if(!super.deserialize(xpp,ParentNodeName,bAttributesOnly, false))
					return false;
			}
			else if(bElementsOnly)
			{
				if(!super.deserialize(xpp,ParentNodeName,false, bElementsOnly))
					return false;
			}
			
			if (!bAttributesOnly)
			{
				try
				{
				// this type has no child elements of its own
				if(!(xpp.getEventType()==XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) && !(xpp.getEventType()==XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
				{
					xpp.getName();
					xpp.getDepth();
				}
				// Reaching here means no parser error occurred; an error leaves result false.
				result = true;
			}
			catch(XmlPullParserException ex1){}
			}
			else
			{result=true;}
			
			return result;
		}
	}

	public class AttachmentType extends WSTypeBase implements IWSSerializable
	{
		public AttachmentIdType AttachmentId;
		public String Name;
		public String ContentType;
		public String ContentId;
		public String ContentLocation;
		
		public AttachmentType(){super();}

		public void serializeAttributes(StringBuilder sb)
		{
			super.serializeAttributes(sb);
		}

		public void serializeElements(StringBuilder sb)
		{
			super.serializeElements(sb);
			// Children are written in a fixed order: AttachmentId, Name, ContentType, ContentId,
			// ContentLocation. Null fields are left out.
			if(AttachmentId != null)
				AttachmentId.serialize(sb,"AttachmentId", false);
			if(Name != null)
				sb.append("<Name>").append(Name).append("</Name>");
			if(ContentType != null)
				sb.append("<ContentType>").append(ContentType).append("</ContentType>");
			if(ContentId != null)
				sb.append("<ContentId>").append(ContentId).append("</ContentId>");
			if(ContentLocation != null)
				sb.append("<ContentLocation>").append(ContentLocation).append("</ContentLocation>");
		}
		
		public boolean deserialize(XmlPullParser xpp,String ParentNodeName,boolean bAttributesOnly, boolean bElementsOnly)
		{
			boolean result=false;
			try
			{
				if(!bAttributesOnly && xpp.getName().equals(ParentNodeName))
				{
					String TagName = xpp.getName();
					while(true)
					{
						int tagType = xpp.next();
						TagName = xpp.getName();
						if(tagType==XmlPullParser.END_TAG && TagName==ParentNodeName)
							return true; 
						if(tagType==XmlPullParser.START_TAG)
							break;
					}
				}
			}
			catch(Exception ex)
			{
				return false;
			}

			if(bAttributesOnly)
			{
				if(!super.deserialize(xpp,ParentNodeName,bAttributesOnly, false))
					return false;
			}
			else if(bElementsOnly)
			{
				if(!super.deserialize(xpp,ParentNodeName,false, bElementsOnly))
					return false;
			}
			
			if (!bAttributesOnly)
			{
				try
				{
				if((xpp.getEventType()==XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) || (xpp.getEventType()==XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
					return true;
				String sCurrTag;
				int nDepth;
				do
				{
					sCurrTag = xpp.getName();
					nDepth = xpp.getDepth();
					if(xpp.getName().equals("AttachmentId"))
					{
						AttachmentIdType AttachmentIdvalue = new AttachmentIdType();
						AttachmentIdvalue.ParentTag="AttachmentId";
						// AttachmentId is read by its own type reader. The remaining children are
						// plain text read with nextText, which leaves the parser on that child's
						// end tag for the loop condition to step past.
						AttachmentIdvalue.deserialize(xpp,xpp.getName());
						AttachmentId = AttachmentIdvalue;
					}
					else if(xpp.getName().equals("Name"))
					{
						try
						{
						String valstr=xpp.nextText() ;
						// A failed conversion is swallowed, and the field keeps whatever value it
						// held before.
						Name = (String)WebServiceProxyBase.convertObject(valstr,this.getClass().getField("Name").getType());
						}
						catch(Exception ex)
						{}
					}
					else if(xpp.getName().equals("ContentType"))
					{
						try
						{
						String valstr=xpp.nextText() ;
						ContentType = (String)WebServiceProxyBase.convertObject(valstr,this.getClass().getField("ContentType").getType());
						}
						catch(Exception ex)
						{}
					}
					else if(xpp.getName().equals("ContentId"))
					{
						try
						{
						String valstr=xpp.nextText() ;
						ContentId = (String)WebServiceProxyBase.convertObject(valstr,this.getClass().getField("ContentId").getType());
						}
						catch(Exception ex)
						{}
					}
					else if(xpp.getName().equals("ContentLocation"))
					{
						try
						{
						String valstr=xpp.nextText() ;
						ContentLocation = (String)WebServiceProxyBase.convertObject(valstr,this.getClass().getField("ContentLocation").getType());
						}
						catch(Exception ex)
						{}
					}
					else
						break;
				}while((xpp.getEventType()==XmlPullParser.START_TAG && (sCurrTag!=xpp.getName() || nDepth!=xpp.getDepth())) || xpp.next()!=XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName));
				// Success is reported even when the loop stopped at an unlisted child.
				result = true;
			}
			catch(XmlPullParserException ex1){}
			catch(IOException ex){}
			}
			else
			{result=true;}
			
			return result;
		}
	}

}
