package com.fennolix.exchange;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This holds the request and response message types. Each one writes itself into a StringBuilder
 * and reads itself back from an XmlPullParser. They are inner classes so they can reach the
 * binding's mapEnumNames.
 */
public class ExchangeServiceBinding extends WebServiceProxyBase
{
	/**
	 * These constant names are the input to mapEnumNames when SearchScope is serialized, so
	 * renaming one changes what that mapping receives.
	 */
	public enum ResolveNamesSearchScopeType
	{
		ActiveDirectory,
		ActiveDirectoryContacts,
		Contacts,
		ContactsActiveDirectory
	}
	/**
	 * ResponseMessage is written under the m: prefix but matched by local name "ResponseMessage"
	 * when read.
	 */
	public class SetUserOofSettingsResponse extends WSTypeBase implements IWSSerializable
	{
		public ResponseMessageType ResponseMessage;
		public SetUserOofSettingsResponse()
		{
		}
		public void serializeAttributes(StringBuilder __sb)
		{
			super.serializeAttributes(__sb);
		}
		public void serializeElements(StringBuilder __sb)
		{	
			super.serializeElements(__sb);
			if (ResponseMessage != null)
				ResponseMessage.serialize(__sb, "m:ResponseMessage", false);
		}
		/**
		 * This returns false on any parser or I/O failure. bAttributesOnly limits the call to
		 * attributes, including the base class's. bElementsOnly passes an elements-only read to
		 * the base class.
		 */
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
		{
			int tagType;
			String TagName;
			try
			{
				// skip forward to the first child element, or stop at the closing tag of an empty parent
				if (!bAttributesOnly && xpp.getName().equals(ParentNodeName))
				{
					do
					{
						tagType = xpp.next();
						TagName = xpp.getName();
						if (tagType == XmlPullParser.END_TAG && TagName == ParentNodeName)
							return true;
					}
					while(tagType != XmlPullParser.START_TAG);
				}
			}
			catch(Exception e)
			{
				return false;
			}
			// The base class is read only when one of the two flags is set. With both false, base
			// fields are not read by this method.
			if (bAttributesOnly)
			{
				if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
					return false;
			}
			else if (bElementsOnly && !super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
				return false;
			try
			{
				// A self-closed parent, or a parser already on the parent's end tag, skips the
				// loop and leaves ResponseMessage as it was.
				if (!bAttributesOnly && !(xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName))
					&& !(xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
				{
					String sCurrTag;
					int nDepth;
					do
					{
						sCurrTag = xpp.getName();
						nDepth = xpp.getDepth();
						if (xpp.getName().equals("ResponseMessage"))
						{
							ResponseMessageType ResponseMessagevalue = new ResponseMessageType();
							ResponseMessagevalue.ParentTag = "ResponseMessage";
							ResponseMessagevalue.deserialize(xpp, xpp.getName());
							ResponseMessage = ResponseMessagevalue;
						}
						else
							break;
					}
					// The loop runs again without advancing when a child's deserialize left the
					// parser on a different start tag. Otherwise it steps one event and stops at
					// the parent's end tag. An unrecognised element breaks out and leaves the
					// parser on it.
					while ((xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()))
						|| xpp.next() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName));
				}
				return true;
			}
			catch(XmlPullParserException xppe)
			{
				return false;
			}
			catch(IOException ioe)
			{
				return false;
			}
		}
	}
	/**
	 * ItemIds holds a mix of ItemIdType, OccurrenceItemIdType and RecurringMasterItemIdType, and
	 * the runtime class of each entry picks its element name.
	 */
	public class SendItemType extends BaseRequestType implements IWSSerializable
	{
		public boolean SaveItemToFolder;
		public BaseItemIdType[] ItemIds;
		public TargetFolderIdType SavedItemFolderId;
		public SendItemType()
		{
		}
		public void serializeAttributes(StringBuilder __sb)
		{
			super.serializeAttributes(__sb);
			// SaveItemToFolder is a primitive, so it is always written, as 'true' or 'false'.
			__sb.append(" SaveItemToFolder").append("='").append(SaveItemToFolder).append("'");
		}
		public void serializeElements(StringBuilder __sb)
		{	
			super.serializeElements(__sb);
			if (ItemIds != null || ItemIds != null)
			{
				__sb.append("<m:ItemIds>");
				for (int i = 0; i < ItemIds.length; i++)
				{
					// The match is on the exact runtime class, so an element whose class is a
					// subclass of these three, or any other BaseItemIdType, is silently left out
					// of the wrapper.
					if (ItemIds[i].getClass().equals(ItemIdType.class))
						ItemIds[i].serialize(__sb, "ItemId", false);
					if (ItemIds[i].getClass().equals(RecurringMasterItemIdType.class))
						ItemIds[i].serialize(__sb, "RecurringMasterItemId", false);
					if (ItemIds[i].getClass().equals(OccurrenceItemIdType.class))
						ItemIds[i].serialize(__sb, "OccurrenceItemId", false);
				}
				__sb.append("</m:ItemIds>");
			}
			if (SavedItemFolderId != null)
				SavedItemFolderId.serialize(__sb, "m:SavedItemFolderId", false);
		}
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
		{
			int tagType;
			String TagName;
			try
			{
				if (!bAttributesOnly && xpp.getName().equals(ParentNodeName))
				{
					do
					{
						tagType = xpp.next();
						TagName = xpp.getName();
						if (tagType == XmlPullParser.END_TAG && TagName == ParentNodeName)
							return true;
					}
					while(tagType != XmlPullParser.START_TAG);
				}
			}
			catch(Exception e)
			{
				return false;
			}
			// If the attribute is absent, getAttributeValue returns null and
			// Boolean.parseBoolean(null) is false, so a missing SaveItemToFolder reads as false.
			if (!bElementsOnly)
			{
				try
				{
					String attvalstr = xpp.getAttributeValue(null,"SaveItemToFolder");
					SaveItemToFolder = Boolean.parseBoolean(attvalstr);
				}
				catch(Exception ae)
				{

				}
			}
			if (bAttributesOnly)
			{
				if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
					return false;
			}
			else if (bElementsOnly && !super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
				return false;
			// An attribute-only pass returns here, before ItemIds is reassigned, so an array set
			// earlier is kept.
			if (bAttributesOnly)
				return true;
			ArrayList ItemIdsarray = new ArrayList();
			try
			{
				if (!(xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName))
					&& !(xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
				{
					String sCurrTag;
					int nDepth;
					do
					{
						sCurrTag = xpp.getName();
						nDepth = xpp.getDepth();
						// The wrapped form is read until the wrapper's end tag, then one more
						// next() moves past it. Control then falls through to the bare-name checks
						// below, so both wrapped and bare ItemId, OccurrenceItemId and
						// RecurringMasterItemId elements end up in the same list.
						if (xpp.getName().equals("ItemIds"))
						{
							sCurrTag = xpp.getName();
								xpp.next();
							while (!xpp.getName().equals(sCurrTag) && xpp.getEventType() != XmlPullParser.END_TAG)
							{
								if (xpp.getName().equals("RecurringMasterItemId") && xpp.getEventType() == XmlPullParser.START_TAG)
								{
									RecurringMasterItemIdType ItemIdsvalue = new RecurringMasterItemIdType();
									ItemIdsvalue.ParentTag = "RecurringMasterItemId";
									ItemIdsvalue.deserialize(xpp, xpp.getName());
									ItemIdsarray.add((BaseItemIdType)ItemIdsvalue);
								}
								if (xpp.getName().equals("ItemId") && xpp.getEventType() == XmlPullParser.START_TAG)
								{
									ItemIdType ItemIdsvalue = new ItemIdType();
									ItemIdsvalue.ParentTag = "ItemId";
									ItemIdsvalue.deserialize(xpp, xpp.getName());
									ItemIdsarray.add((BaseItemIdType)ItemIdsvalue);
								}
								if (xpp.getName().equals("OccurrenceItemId") && xpp.getEventType() == XmlPullParser.START_TAG)
								{
									OccurrenceItemIdType ItemIdsvalue = new OccurrenceItemIdType();
									ItemIdsvalue.ParentTag = "OccurrenceItemId";
									ItemIdsvalue.deserialize(xpp, xpp.getName());
									ItemIdsarray.add((BaseItemIdType)ItemIdsvalue);
								}
								xpp.next();
							}
							xpp.next();
						}
						if (xpp.getName().equals("RecurringMasterItemId"))
						{
							RecurringMasterItemIdType ItemIdsvalue = new RecurringMasterItemIdType();
							ItemIdsvalue.ParentTag = "RecurringMasterItemId";
							ItemIdsvalue.deserialize(xpp, xpp.getName());
							ItemIdsarray.add((BaseItemIdType)ItemIdsvalue);
						}
						else if (xpp.getName().equals("ItemId"))
						{
							ItemIdType ItemIdsvalue = new ItemIdType();
							ItemIdsvalue.ParentTag = "ItemId";
							ItemIdsvalue.deserialize(xpp, xpp.getName());
							ItemIdsarray.add((BaseItemIdType)ItemIdsvalue);
						}
						else if (xpp.getName().equals("OccurrenceItemId"))
						{
							OccurrenceItemIdType ItemIdsvalue = new OccurrenceItemIdType();
							ItemIdsvalue.ParentTag = "OccurrenceItemId";
							ItemIdsvalue.deserialize(xpp, xpp.getName());
							ItemIdsarray.add((BaseItemIdType)ItemIdsvalue);
						}
						else if (xpp.getName().equals("SavedItemFolderId"))
						{
							TargetFolderIdType SavedItemFolderIdvalue = new TargetFolderIdType();
							SavedItemFolderIdvalue.ParentTag = "SavedItemFolderId";
							SavedItemFolderIdvalue.deserialize(xpp, xpp.getName());
							SavedItemFolderId = SavedItemFolderIdvalue;
						}
						else
							break;
					}
					// Same loop rule as elsewhere: a new start tag is processed in place, and any
					// other position steps forward until the parent's end tag. Unknown elements
					// stop the loop early.
					while ((xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()))
						|| xpp.next() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName));
				}
				// An empty list becomes null rather than a zero-length array. The serializer only
				// writes the ItemIds wrapper when the field is non-null, so this keeps a
				// read-then-write from emitting an empty wrapper.
				if (ItemIdsarray.size() > 0)
				{
					ItemIds = new BaseItemIdType[ItemIdsarray.size()];
					for (int i = 0; i < ItemIdsarray.size(); i++)
							ItemIds[i] = (BaseItemIdType)ItemIdsarray.get(i);
				}
				else
					ItemIds = null;
				return true;
			}
			catch(XmlPullParserException xppe)
			{
				return false;
			}
			catch(IOException ioe)
			{
				return false;
			}
		}
	}
	/**
	 * This adds no fields of its own, so everything it carries comes from BaseResponseMessageType.
	 */
	public class SendItemResponseType extends BaseResponseMessageType implements IWSSerializable
	{
		public SendItemResponseType()
		{
		}
		public void serializeAttributes(StringBuilder __sb)
		{
			super.serializeAttributes(__sb);
		}
		public void serializeElements(StringBuilder __sb)
		{	
			super.serializeElements(__sb);
		}
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
		{
			int tagType;
			String TagName;
			try
			{
				if (!bAttributesOnly && xpp.getName().equals(ParentNodeName))
				{
					do
					{
						tagType = xpp.next();
						TagName = xpp.getName();
						if (tagType == XmlPullParser.END_TAG && TagName == ParentNodeName)
							return true;
					}
					while(tagType != XmlPullParser.START_TAG);
				}
			}
			catch(Exception e)
			{
				return false;
			}
			if (bAttributesOnly)
			{
				if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
					return false;
			}
			else if (bElementsOnly && !super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
				return false;
			try
			{
				if (!bAttributesOnly && !(xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag()
					&& xpp.getName().equals(ParentNodeName)) && !(xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
				{
					do
					{
						String sCurrTag = xpp.getName();
						int nDepth = xpp.getDepth();
					}
					while (false);
				}
				return true;
			}
			catch(XmlPullParserException xppe)
			{
				return false;
			}
		}
	}
	public class ResolveNamesType extends BaseRequestType implements IWSSerializable
	{
		public boolean ReturnFullContactData;
		public ResolveNamesSearchScopeType SearchScope;
		public String UnresolvedEntry;
		public BaseFolderIdType[] ParentFolderIds;
		public ResolveNamesType()
		{
		}
		public void serializeAttributes(StringBuilder __sb)
		{
			super.serializeAttributes(__sb);
			__sb.append(" ReturnFullContactData").append("='").append(ReturnFullContactData).append("'");
			// SearchScope is left out entirely when null. Otherwise the constant name is passed
			// through mapEnumNames before being written.
			if (SearchScope != null)
				__sb.append(" SearchScope").append("='").append(ExchangeServiceBinding.this.mapEnumNames(SearchScope.toString())).append("'");
		}
		public void serializeElements(StringBuilder __sb)
		{	
			super.serializeElements(__sb);
			if (ParentFolderIds != null || ParentFolderIds != null)
			{
				__sb.append("<m:ParentFolderIds>");
				for (int i = 0; i < ParentFolderIds.length; i++)
				{
					// Exact class match only: any other BaseFolderIdType, including subclasses of
					// these two, is dropped from the output.
					if (ParentFolderIds[i].getClass().equals(FolderIdType.class))
						ParentFolderIds[i].serialize(__sb, "FolderId", false);
					if (ParentFolderIds[i].getClass().equals(DistinguishedFolderIdType.class))
						ParentFolderIds[i].serialize(__sb, "DistinguishedFolderId", false);
				}
				__sb.append("</m:ParentFolderIds>");
			}
			if (UnresolvedEntry != null)
				__sb.append("<m:UnresolvedEntry>").append(escapeXmlText(UnresolvedEntry)).append("</m:UnresolvedEntry>");
		}
		/**
		 * Only &, < and > are escaped, which suffices for element text but not for values placed
		 * inside quoted attributes. For example, "A&B <x>" becomes "A&amp;B &lt;x&gt;".
		 */
		private String escapeXmlText(String value)
		{
			StringBuilder sb = new StringBuilder(value.length());
			for (int i = 0; i < value.length(); i++)
			{
				char c = value.charAt(i);
				switch (c)
				{
					case '&': sb.append("&amp;"); break;
					case '<': sb.append("&lt;"); break;
					case '>': sb.append("&gt;"); break;
					default: sb.append(c); break;
				}
			}
			return sb.toString();
		}
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
		{
			int tagType;
			String TagName;
			try
			{
				if (!bAttributesOnly && xpp.getName().equals(ParentNodeName))
				{
					do
					{
						tagType = xpp.next();
						TagName = xpp.getName();
						if (tagType == XmlPullParser.END_TAG && TagName == ParentNodeName)
							return true;
					}
					while(tagType != XmlPullParser.START_TAG);
				}
			}
			catch(Exception e)
			{
				return false;
			}
			if (!bElementsOnly)
			{
				try
				{
					// A missing attribute yields null, which parses as false.
					String attvalstr = xpp.getAttributeValue(null,"ReturnFullContactData");
					ReturnFullContactData = Boolean.parseBoolean(attvalstr);
				}
				catch(Exception ae)
				{

				}
				try
				{
					String attvalstr = xpp.getAttributeValue(null,"SearchScope");
					// The field is looked up by the name "SearchScope" through reflection. If the
					// field is renamed, getField throws, the catch swallows it, and SearchScope
					// silently keeps its previous value.
					SearchScope = (ResolveNamesSearchScopeType)WebServiceProxyBase.convertObject(attvalstr,getClass().getField("SearchScope").getType());
				}
				catch(Exception ae)
				{

				}
			}
			if (bAttributesOnly)
			{
				if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
					return false;
			}
			else if (bElementsOnly && !super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
				return false;
			// Returning before the element pass leaves any previously set ParentFolderIds and
			// UnresolvedEntry untouched.
			if (bAttributesOnly)
				return true;
			ArrayList ParentFolderIdsarray = new ArrayList();
			try
			{
				if (!(xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName))
					&& !(xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
				{
					String sCurrTag;
					int nDepth;
					do
					{
						sCurrTag = xpp.getName();
						nDepth = xpp.getDepth();
						// The wrapped form is read child by child up to its end tag and then
						// stepped past. Bare FolderId and DistinguishedFolderId elements are also
						// accepted below and added to the same list.
						if (xpp.getName().equals("ParentFolderIds"))
						{
							sCurrTag = xpp.getName();
								xpp.next();
							while (!xpp.getName().equals(sCurrTag) && xpp.getEventType() != XmlPullParser.END_TAG)
							{
								if (xpp.getName().equals("FolderId") && xpp.getEventType() == XmlPullParser.START_TAG)
								{
									FolderIdType ParentFolderIdsvalue = new FolderIdType();
									ParentFolderIdsvalue.ParentTag = "FolderId";
									ParentFolderIdsvalue.deserialize(xpp, xpp.getName());
									ParentFolderIdsarray.add((BaseFolderIdType)ParentFolderIdsvalue);
								}
								if (xpp.getName().equals("DistinguishedFolderId") && xpp.getEventType() == XmlPullParser.START_TAG)
								{
									DistinguishedFolderIdType ParentFolderIdsvalue = new DistinguishedFolderIdType();
									ParentFolderIdsvalue.ParentTag = "DistinguishedFolderId";
									ParentFolderIdsvalue.deserialize(xpp, xpp.getName());
									ParentFolderIdsarray.add((BaseFolderIdType)ParentFolderIdsvalue);
								}
								xpp.next();
							}
							xpp.next();
						}
						if (xpp.getName().equals("FolderId"))
						{
							FolderIdType ParentFolderIdsvalue = new FolderIdType();
							ParentFolderIdsvalue.ParentTag = "FolderId";
							ParentFolderIdsvalue.deserialize(xpp, xpp.getName());
							ParentFolderIdsarray.add((BaseFolderIdType)ParentFolderIdsvalue);
						}
						else if (xpp.getName().equals("DistinguishedFolderId"))
						{
							DistinguishedFolderIdType ParentFolderIdsvalue = new DistinguishedFolderIdType();
							ParentFolderIdsvalue.ParentTag = "DistinguishedFolderId";
							ParentFolderIdsvalue.deserialize(xpp, xpp.getName());
							ParentFolderIdsarray.add((BaseFolderIdType)ParentFolderIdsvalue);
						}
						else if (xpp.getName().equals("UnresolvedEntry"))
						{
							try
							{
								// nextText leaves the parser on the UnresolvedEntry end tag, so
								// the loop condition's next() moves on to the following sibling.
								String valstr = xpp.nextText();
								// The field is looked up by its name through reflection, so
								// renaming UnresolvedEntry makes every read fail quietly and
								// leaves the field unchanged.
								UnresolvedEntry = (String)WebServiceProxyBase.convertObject(valstr,getClass().getField("UnresolvedEntry").getType());
							}
							catch(Exception ae)
							{

							}
						}
						else
							break;
					}
					// A new start tag is handled without advancing. Otherwise the parser steps on
					// until the ResolveNames parent's end tag, and any unknown element ends the
					// loop early.
					while ((xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()))
						|| xpp.next() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName));
				}
				// No folder ids read gives null, so serializing again omits the ParentFolderIds
				// wrapper.
				if (ParentFolderIdsarray.size() > 0)
				{
					ParentFolderIds = new BaseFolderIdType[ParentFolderIdsarray.size()];
					for (int i = 0; i < ParentFolderIdsarray.size(); i++)
							ParentFolderIds[i] = (BaseFolderIdType)ParentFolderIdsarray.get(i);
				}
				else
					ParentFolderIds = null;
				return true;
			}
			catch(XmlPullParserException xppe)
			{
				return false;
			}
			catch(IOException ioe)
			{
				return false;
			}
		}
	}
	/**
	 * Everything this carries is defined by BaseResponseMessageType; no element is read here.
	 */
	public class ResolveNamesResponseType extends BaseResponseMessageType implements IWSSerializable
	{
		public ResolveNamesResponseType()
		{
		}
		public void serializeAttributes(StringBuilder __sb)
		{
			super.serializeAttributes(__sb);
		}
		public void serializeElements(StringBuilder __sb)
		{	
			super.serializeElements(__sb);
		}
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
		{
			int tagType;
			String TagName;
			try
			{
				if (!bAttributesOnly && xpp.getName().equals(ParentNodeName))
				{
					do
					{
						tagType = xpp.next();
						TagName = xpp.getName();
						if (tagType == XmlPullParser.END_TAG && TagName == ParentNodeName)
							return true;
					}
					while(tagType != XmlPullParser.START_TAG);
				}
			}
			catch(Exception e)
			{
				return false;
			}
			if (bAttributesOnly)
			{
				if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
					return false;
			}
			else if (bElementsOnly && !super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
				return false;
			try
			{
				if (!bAttributesOnly && !(xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag()
					&& xpp.getName().equals(ParentNodeName)) && !(xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
				{
					do
					{
						String sCurrTag = xpp.getName();
						int nDepth = xpp.getDepth();
					}
					while (false);
				}
				return true;
			}
			catch(XmlPullParserException xppe)
			{
				return false;
			}
		}
	}
	/**
	 * This adds nothing to BaseMoveCopyItemType, and serialization is delegated entirely to it.
	 */
	public class MoveItemType extends BaseMoveCopyItemType implements IWSSerializable
	{
		public MoveItemType()
		{
		}
		public void serializeAttributes(StringBuilder __sb)
		{
			super.serializeAttributes(__sb);
		}
		public void serializeElements(StringBuilder __sb)
		{	
			super.serializeElements(__sb);
		}
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
		{
			int tagType;
			String TagName;
			try
			{
				if (!bAttributesOnly && xpp.getName().equals(ParentNodeName))
				{
					do
					{
						tagType = xpp.next();
						TagName = xpp.getName();
						if (tagType == XmlPullParser.END_TAG && TagName == ParentNodeName)
							return true;
					}
					while(tagType != XmlPullParser.START_TAG);
				}
			}
			catch(Exception e)
			{
				return false;
			}
			if (bAttributesOnly)
			{
				if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
					return false;
			}
			else if (bElementsOnly && !super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
				return false;
			try
			{
				if (!bAttributesOnly && !(xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName))
					&& !(xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
				{
					do
					{
						String sCurrTag = xpp.getName();
						int nDepth = xpp.getDepth();
					}
					while (false);
				}
				return true;
			}
			catch(XmlPullParserException xppe)
			{
				return false;
			}
		}
	}
}
