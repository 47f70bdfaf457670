package com.fennolix.exchange;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The message types are inner classes, not static nested ones, so each instance must be created
 * through an ExchangeServiceBinding instance.
 */
public class ExchangeServiceBinding extends WebServiceProxyBase
{



	/**
	 * SubscribeResponseMessageType
	 *
	 */
	public class SubscribeResponseMessageType extends ResponseMessageType implements IWSSerializable
	{
		// Constructor
		public SubscribeResponseMessageType()
		{
			super();
		}

		// Overridable method to add attributes to serialized object.
		public void serializeAttributes(StringBuilder sb)
		{
			super.serializeAttributes(sb);
		}

		// Overridable method to add elements to serialized object.
		public void serializeElements(StringBuilder sb)
		{
			super.serializeElements(sb);
			// Null members are left out of the output entirely rather than written as empty
			// elements.
			if (SubscriptionId!=null)
			{
				sb.append("<m:SubscriptionId>").append(SubscriptionId).append("</m:SubscriptionId>");
			}
			if (Watermark!=null)
			{
				sb.append("<m:Watermark>").append(Watermark).append("</m:Watermark>");
			}
		}

		// Data members for SubscribeResponseMessageType
		public String SubscriptionId;
		public String Watermark;

		/**
		 * Deserialization of object
		 */
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
		{
			String TagName = "";
			boolean result = false;

		// Handle deserialization of node this type represents.
			try
			{
				// When positioned on this node's own start tag, advance to its first child start
				// tag, skipping text and other events. If the node's end tag comes first, the
				// element has no children and the method returns true with no member set.
				if (!bAttributesOnly && xpp.getName().equals(ParentNodeName))
				{
					for (;;)
					{
						int tagType = xpp.next();
						TagName = xpp.getName();
						if (tagType== XmlPullParser.END_TAG && TagName==ParentNodeName) return true;
						if (tagType!= XmlPullParser.START_TAG) continue;
						break;
					}
				}
			}
			catch (Exception e)
			{
				// Any exception while stepping into the node makes the whole call return false.
				// That includes a failed name comparison when the parser reports no name.
				return result;
			}

			// Only one base pass runs: attributes when bAttributesOnly is set, elements when
			// bElementsOnly is set. With both flags false the base class is not consulted, so
			// inherited members stay unread. A failed base pass returns false before any member
			// here is touched.
			if (bAttributesOnly)
			{
			// Get attribute data for this type.
				if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false)) return false;
			}
			else if (bElementsOnly)
			{
			// Get element data for this type.
				if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly)) return false;
			}

		// Handle deserialization of any sub-elements.
			if (!bAttributesOnly)
			{
				try
				{
				// Check possible empty node and exit if so
					if (!(xpp.getEventType()== XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)))
					{
						// An earlier step may already have consumed the whole node, leaving the
						// parser on its end tag, so nothing remains to read.
						if(xpp.getEventType()== XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)) { return true; }

					// Process any sub-elements
						for (;;)
						{

							// The tag name and depth are recorded before a child parser runs. The
							// check after it can then tell whether the parser was left on a
							// different start tag, which must be handled without advancing.
							String sCurrTag = xpp.getName();
							int nDepth=xpp.getDepth();

					// SubscriptionId
							if (xpp.getName().equals("SubscriptionId"))
							{
								try
								{
									// nextText reads the element's text and leaves the parser on
									// that element's end tag, so the advance at the bottom of the
									// loop moves past it.
									String valstr=xpp.nextText();
									// The target type comes from the public field of the same
									// name, looked up by reflection. If the member is renamed
									// without changing this string, getField throws, the empty
									// catch swallows it and the member stays null.
									this.SubscriptionId = (String)convertObject(valstr, this.getClass().getField("SubscriptionId").getType());
								}
								catch (Exception e){}
							}
							else if (xpp.getName().equals("Watermark"))
							{
								try
								{
									String valstr=xpp.nextText();
									this.Watermark = (String)convertObject(valstr, this.getClass().getField("Watermark").getType());
								}
								catch (Exception e){}
							}
							else
							{
								// The first child with an unrecognised name ends the loop. That
								// child and any later siblings are not read, the parser stays on
								// it, and the call still returns true.
								break;
							}
						// Stay on a new start tag left by the sub-element parser; otherwise advance.
							if ((xpp.getEventType()== XmlPullParser.START_TAG) && ((sCurrTag != xpp.getName()) || (nDepth != xpp.getDepth()))) continue;
							// Advance one event. The loop ends only when that event is the end tag
							// of this node.
							if (xpp.next() == XmlPullParser.END_TAG &&  xpp.getName().equals(ParentNodeName)) break;
						}
					}
					// Reached even when individual members failed to convert, because those
					// failures are swallowed above. Only parser or I/O errors leave the result
					// false.
					result = true;
				}
				catch (XmlPullParserException e)
				{
				}
				catch (IOException e)
				{
				}
			}
			else
			{
			// for attribute only pass, force a true to prevent failed parsing from counting as an error
				result = true;
			}
			// An attributes-only pass always yields true. Otherwise false comes only from the
			// early exits or from parser and I/O errors during the element pass.
			return result;
		}
	}; // SubscribeResponseMessageType

	/**
	 * SendNotificationResponseMessageType
	 *
	 */
	public class SendNotificationResponseMessageType extends ResponseMessageType implements IWSSerializable
	{
		// Constructor
		public SendNotificationResponseMessageType()
		{
			super();
		}

		// Overridable method to add attributes to serialized object.
		public void serializeAttributes(StringBuilder sb)
		{
			super.serializeAttributes(sb);
		}

		// Overridable method to add elements to serialized object.
		public void serializeElements(StringBuilder sb)
		{
			super.serializeElements(sb);
			if (Notification!=null)
			{
				Notification.serialize(sb, "m:Notification", false);
			}
		}

		// Data members for SendNotificationResponseMessageType
		public NotificationType Notification;

		/**
		 * Deserialization of object
		 */
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
		{
			String TagName = "";
			boolean result = false;

		// Handle deserialization of node this type represents.
			try
			{
				if (!bAttributesOnly && xpp.getName().equals(ParentNodeName))
				{
					for (;;)
					{
						int tagType = xpp.next();
						TagName = xpp.getName();
						if (tagType== XmlPullParser.END_TAG && TagName==ParentNodeName) return true;
						if (tagType!= XmlPullParser.START_TAG) continue;
						break;
					}
				}
			}
			catch (Exception e)
			{
				return result;
			}

			if (bAttributesOnly)
			{
			// Get attribute data for this type.
				if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false)) return false;
			}
			else if (bElementsOnly)
			{
			// Get element data for this type.
				if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly)) return false;
			}

		// Handle deserialization of any sub-elements.
			if (!bAttributesOnly)
			{
				try
				{
				// Check possible empty node and exit if so
					if (!(xpp.getEventType()== XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)))
					{
						if(xpp.getEventType()== XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)) { return true; }

					// Process any sub-elements
						for (;;)
						{

							String sCurrTag = xpp.getName();
							int nDepth=xpp.getDepth();


					// Notification
							if (xpp.getName().equals("Notification"))
							{
					// Deserialize sub-element
								NotificationType Notificationvalue = new NotificationType();
								Notificationvalue.ParentTag = "Notification";
								// ParentTag is set first, then the child is handed the current tag
								// name as its own node name, so it starts on its own start tag.
								Notificationvalue.deserialize(xpp, xpp.getName());
								this.Notification = Notificationvalue;
							}
							else
							{
								break;
							}
						// Stay on a new start tag left by the sub-element parser; otherwise advance.
							if ((xpp.getEventType()== XmlPullParser.START_TAG) && ((sCurrTag != xpp.getName()) || (nDepth != xpp.getDepth()))) continue;
							if (xpp.next() == XmlPullParser.END_TAG &&  xpp.getName().equals(ParentNodeName)) break;
						}
					}
					result = true;
				}
				catch (XmlPullParserException e)
				{
				}
				catch (IOException e)
				{
				}
			}
			else
			{
			// for attribute only pass, force a true to prevent failed parsing from counting as an error
				result = true;
			}
			return result;
		}
	}; // SendNotificationResponseMessageType

	/**
	 * ResolveNamesResponseMessageType
	 *
	 */
	public class ResolveNamesResponseMessageType extends ResponseMessageType implements IWSSerializable
	{
		// Constructor
		public ResolveNamesResponseMessageType()
		{
			super();
		}

		// Overridable method to add attributes to serialized object.
		public void serializeAttributes(StringBuilder sb)
		{
			super.serializeAttributes(sb);
		}

		// Overridable method to add elements to serialized object.
		public void serializeElements(StringBuilder sb)
		{
			super.serializeElements(sb);
			if (ResolutionSet!=null)
			{
				ResolutionSet.serialize(sb, "m:ResolutionSet", false);
			}
		}

		// Data members for ResolveNamesResponseMessageType
		public ArrayOfResolutionType ResolutionSet;

		/**
		 * Deserialization of object
		 */
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
		{
			String TagName = "";
			boolean result = false;

		// Handle deserialization of node this type represents.
			try
			{
				if (!bAttributesOnly && xpp.getName().equals(ParentNodeName))
				{
					for (;;)
					{
						int tagType = xpp.next();
						TagName = xpp.getName();
						if (tagType== XmlPullParser.END_TAG && TagName==ParentNodeName) return true;
						if (tagType!= XmlPullParser.START_TAG) continue;
						break;
					}
				}
			}
			catch (Exception e)
			{
				return result;
			}

			if (bAttributesOnly)
			{
			// Get attribute data for this type.
				if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false)) return false;
			}
			else if (bElementsOnly)
			{
			// Get element data for this type.
				if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly)) return false;
			}

		// Handle deserialization of any sub-elements.
			if (!bAttributesOnly)
			{
				try
				{
				// Check possible empty node and exit if so
					if (!(xpp.getEventType()== XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)))
					{
						if(xpp.getEventType()== XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)) { return true; }

					// Process any sub-elements
						for (;;)
						{

							String sCurrTag = xpp.getName();
							int nDepth=xpp.getDepth();


					// ResolutionSet
							if (xpp.getName().equals("ResolutionSet"))
							{
					// Deserialize sub-element
								ArrayOfResolutionType ResolutionSetvalue = new ArrayOfResolutionType();
								ResolutionSetvalue.ParentTag = "ResolutionSet";
								ResolutionSetvalue.deserialize(xpp, xpp.getName());
								this.ResolutionSet = ResolutionSetvalue;
							}
							else
							{
								break;
							}
						// Stay on a new start tag left by the sub-element parser; otherwise advance.
							if ((xpp.getEventType()== XmlPullParser.START_TAG) && ((sCurrTag != xpp.getName()) || (nDepth != xpp.getDepth()))) continue;
							if (xpp.next() == XmlPullParser.END_TAG &&  xpp.getName().equals(ParentNodeName)) break;
						}
					}
					result = true;
				}
				catch (XmlPullParserException e)
				{
				}
				catch (IOException e)
				{
				}
			}
			else
			{
			// for attribute only pass, force a true to prevent failed parsing from counting as an error
				result = true;
			}
			return result;
		}
	}; // ResolveNamesResponseMessageType

	/**
	 * ItemInfoResponseMessageType
	 *
	 */
	public class ItemInfoResponseMessageType extends ResponseMessageType implements IWSSerializable
	{
		// Constructor
		public ItemInfoResponseMessageType()
		{
			super();
		}

		// Overridable method to add attributes to serialized object.
		public void serializeAttributes(StringBuilder sb)
		{
			super.serializeAttributes(sb);
		}

		// Overridable method to add elements to serialized object.
		public void serializeElements(StringBuilder sb)
		{
			super.serializeElements(sb);
			if (Items!=null)
			{
				Items.serialize(sb, "m:Items", false);
			}
		}

		// Data members for ItemInfoResponseMessageType
		public ArrayOfRealItemsType Items;

		/**
		 * Deserialization of object
		 */
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
		{
			String TagName = "";
			boolean result = false;

		// Handle deserialization of node this type represents.
			try
			{
				if (!bAttributesOnly && xpp.getName().equals(ParentNodeName))
				{
					for (;;)
					{
						int tagType = xpp.next();
						TagName = xpp.getName();
						if (tagType== XmlPullParser.END_TAG && TagName==ParentNodeName) return true;
						if (tagType!= XmlPullParser.START_TAG) continue;
						break;
					}
				}
			}
			catch (Exception e)
			{
				return result;
			}

			if (bAttributesOnly)
			{
			// Get attribute data for this type.
				if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false)) return false;
			}
			else if (bElementsOnly)
			{
			// Get element data for this type.
				if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly)) return false;
			}

		// Handle deserialization of any sub-elements.
			if (!bAttributesOnly)
			{
				try
				{
				// Check possible empty node and exit if so
					if (!(xpp.getEventType()== XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)))
					{
						if(xpp.getEventType()== XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)) { return true; }

					// Process any sub-elements
						for (;;)
						{

							String sCurrTag = xpp.getName();
							int nDepth=xpp.getDepth();


					// Items
							if (xpp.getName().equals("Items"))
							{
					// Deserialize sub-element
								ArrayOfRealItemsType Itemsvalue = new ArrayOfRealItemsType();
								Itemsvalue.ParentTag = "Items";
								Itemsvalue.deserialize(xpp, xpp.getName());
								this.Items = Itemsvalue;
							}
							else
							{
								break;
							}
						// Stay on a new start tag left by the sub-element parser; otherwise advance.
							if ((xpp.getEventType()== XmlPullParser.START_TAG) && ((sCurrTag != xpp.getName()) || (nDepth != xpp.getDepth()))) continue;
							if (xpp.next() == XmlPullParser.END_TAG &&  xpp.getName().equals(ParentNodeName)) break;
						}
					}
					result = true;
				}
				catch (XmlPullParserException e)
				{
				}
				catch (IOException e)
				{
				}
			}
			else
			{
			// for attribute only pass, force a true to prevent failed parsing from counting as an error
				result = true;
			}
			return result;
		}
	}; // ItemInfoResponseMessageType

	/**
	 * UpdateItemResponseMessageType
	 *
	 */
	public class UpdateItemResponseMessageType extends ItemInfoResponseMessageType implements IWSSerializable
	{
		// Constructor
		public UpdateItemResponseMessageType()
		{
			super();
		}

		// Overridable method to add attributes to serialized object.
		public void serializeAttributes(StringBuilder sb)
		{
			super.serializeAttributes(sb);
		}

		// Overridable method to add elements to serialized object.
		public void serializeElements(StringBuilder sb)
		{
			super.serializeElements(sb);
			if (ConflictResults!=null)
			{
				ConflictResults.serialize(sb, "m:ConflictResults", false);
			}
		}

		// Data members for UpdateItemResponseMessageType
		public ConflictResultsType ConflictResults;

		/**
		 * Deserialization of object
		 */
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
		{
			String TagName = "";
			boolean result = false;

		// Handle deserialization of node this type represents.
			try
			{
				if (!bAttributesOnly && xpp.getName().equals(ParentNodeName))
				{
					for (;;)
					{
						int tagType = xpp.next();
						TagName = xpp.getName();
						if (tagType== XmlPullParser.END_TAG && TagName==ParentNodeName) return true;
						if (tagType!= XmlPullParser.START_TAG) continue;
						break;
					}
				}
			}
			catch (Exception e)
			{
				return result;
			}

			// Here the base is ItemInfoResponseMessageType, so an elements-only pass reads Items
			// through that class before ConflictResults is read here. With both flags false, Items
			// is not read at all.
			if (bAttributesOnly)
			{
			// Get attribute data for this type.
				if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false)) return false;
			}
			else if (bElementsOnly)
			{
			// Get element data for this type.
				if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly)) return false;
			}

		// Handle deserialization of any sub-elements.
			if (!bAttributesOnly)
			{
				try
				{
				// Check possible empty node and exit if so
					if (!(xpp.getEventType()== XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)))
					{
						if(xpp.getEventType()== XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)) { return true; }

					// Process any sub-elements
						for (;;)
						{

							String sCurrTag = xpp.getName();
							int nDepth=xpp.getDepth();


					// ConflictResults
							if (xpp.getName().equals("ConflictResults"))
							{
					// Deserialize sub-element
								ConflictResultsType ConflictResultsvalue = new ConflictResultsType();
								ConflictResultsvalue.ParentTag = "ConflictResults";
								ConflictResultsvalue.deserialize(xpp, xpp.getName());
								this.ConflictResults = ConflictResultsvalue;
							}
							else
							{
								break;
							}
						// Stay on a new start tag left by the sub-element parser; otherwise advance.
							if ((xpp.getEventType()== XmlPullParser.START_TAG) && ((sCurrTag != xpp.getName()) || (nDepth != xpp.getDepth()))) continue;
							if (xpp.next() == XmlPullParser.END_TAG &&  xpp.getName().equals(ParentNodeName)) break;
						}
					}
					result = true;
				}
				catch (XmlPullParserException e)
				{
				}
				catch (IOException e)
				{
				}
			}
			else
			{
			// for attribute only pass, force a true to prevent failed parsing from counting as an error
				result = true;
			}
			return result;
		}
	}; // UpdateItemResponseMessageType

	/**
	 * FolderInfoResponseMessageType
	 *
	 */
	public class FolderInfoResponseMessageType extends ResponseMessageType implements IWSSerializable
	{
		// Constructor
		public FolderInfoResponseMessageType()
		{
			super();
		}

		// Overridable method to add attributes to serialized object.
		public void serializeAttributes(StringBuilder sb)
		{
			super.serializeAttributes(sb);
		}

		// Overridable method to add elements to serialized object.
		public void serializeElements(StringBuilder sb)
		{
			super.serializeElements(sb);
			if (Folders!=null)
			{
				if (Folders!=null)
				{
					sb.append("<m:Folders>");
					// Each folder is written under an unprefixed tag chosen by its exact runtime
					// class. An instance of a subclass of these types matches none of the checks
					// and is not written. Only the wrapper carries the m: prefix.
					for (int aIndx=0; aIndx<Folders.length; aIndx++)
					{
						if (Folders[aIndx].getClass().equals(ContactsFolderType.class))
							Folders[aIndx].serialize(sb,"ContactsFolder",false);
						if (Folders[aIndx].getClass().equals(TasksFolderType.class))
							Folders[aIndx].serialize(sb,"TasksFolder",false);
						if (Folders[aIndx].getClass().equals(CalendarFolderType.class))
							Folders[aIndx].serialize(sb,"CalendarFolder",false);
						if (Folders[aIndx].getClass().equals(FolderType.class))
							Folders[aIndx].serialize(sb,"Folder",false);
						if (Folders[aIndx].getClass().equals(SearchFolderType.class))
							Folders[aIndx].serialize(sb,"SearchFolder",false);
					}
					sb.append("</m:Folders>");
				}
			}
		}

		// Data members for FolderInfoResponseMessageType
		public BaseFolderType [] Folders;

		/**
		 * Deserialization of object
		 */
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
		{
			String TagName = "";
			boolean result = false;

		// Handle deserialization of node this type represents.
			try
			{
				if (!bAttributesOnly && xpp.getName().equals(ParentNodeName))
				{
					for (;;)
					{
						int tagType = xpp.next();
						TagName = xpp.getName();
						if (tagType== XmlPullParser.END_TAG && TagName==ParentNodeName) return true;
						if (tagType!= XmlPullParser.START_TAG) continue;
						break;
					}
				}
			}
			catch (Exception e)
			{
				return result;
			}

			if (bAttributesOnly)
			{
			// Get attribute data for this type.
				if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false)) return false;
			}
			else if (bElementsOnly)
			{
			// Get element data for this type.
				if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly)) return false;
			}

		// Handle deserialization of any sub-elements.
			if (!bAttributesOnly)
			{
				// Folders are gathered here in document order, whether they appear inside a
				// Folders wrapper or directly under this node.
				ArrayList Foldersarray = new ArrayList();
				try
				{
				// Skip sub-element parsing for an empty node or one already at its end tag
					if (!(xpp.getEventType()== XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName))
							&& !(xpp.getEventType()== XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
					{
					// Process any sub-elements
						for (;;)
						{

							String sCurrTag = xpp.getName();
							int nDepth=xpp.getDepth();

					// Folders
							if (xpp.getName().equals("Folders"))
							{
								// Inside a Folders wrapper: step onto the first child and read
								// every recognised folder element. Reading stops at the first end
								// tag reached or at a tag named like the wrapper.
								sCurrTag = xpp.getName();
								xpp.next();
								for (;!xpp.getName().equals(sCurrTag) && xpp.getEventType()!= XmlPullParser.END_TAG;xpp.next())
								{
						// Array depth elements
							if ( xpp.getName().equals("CalendarFolder") && xpp.getEventType()== XmlPullParser.START_TAG) {
						// Deserialize array sub-element
								CalendarFolderType Foldersvalue = new CalendarFolderType();
								Foldersvalue.ParentTag = "CalendarFolder";
								Foldersvalue.deserialize(xpp, xpp.getName());
								Foldersarray.add(Foldersvalue);
							}
							// These are separate checks, not an else chain. Each one tests
							// wherever the previous child parser left the parser.
							if ( xpp.getName().equals("TasksFolder") && xpp.getEventType()== XmlPullParser.START_TAG) {
						// Deserialize array sub-element
								TasksFolderType Foldersvalue = new TasksFolderType();
								Foldersvalue.ParentTag = "TasksFolder";
								Foldersvalue.deserialize(xpp, xpp.getName());
								Foldersarray.add(Foldersvalue);
							}
							if ( xpp.getName().equals("Folder") && xpp.getEventType()== XmlPullParser.START_TAG) {
						// Deserialize array sub-element
								FolderType Foldersvalue = new FolderType();
								Foldersvalue.ParentTag = "Folder";
								Foldersvalue.deserialize(xpp, xpp.getName());
								Foldersarray.add(Foldersvalue);
							}
							if ( xpp.getName().equals("ContactsFolder") && xpp.getEventType()== XmlPullParser.START_TAG) {
						// Deserialize array sub-element
								ContactsFolderType Foldersvalue = new ContactsFolderType();
								Foldersvalue.ParentTag = "ContactsFolder";
								Foldersvalue.deserialize(xpp, xpp.getName());
								Foldersarray.add(Foldersvalue);
							}
							if ( xpp.getName().equals("SearchFolder") && xpp.getEventType()== XmlPullParser.START_TAG) {
						// Deserialize array sub-element
								SearchFolderType Foldersvalue = new SearchFolderType();
								Foldersvalue.ParentTag = "SearchFolder";
								Foldersvalue.deserialize(xpp, xpp.getName());
								Foldersarray.add(Foldersvalue);
							}
								}
								// Step past the point where the wrapper loop stopped, before the
								// direct-child checks below.
								xpp.next();
							}
							// Folder elements that sit directly under this node, outside a Folders
							// wrapper, are read here as well. So both the wrapped and the bare
							// form end up in the same list.
							if ( xpp.getName().equals("CalendarFolder")) {
						// Array depth first elements
						// Deserialize array sub-element
								CalendarFolderType Foldersvalue = new CalendarFolderType();
								Foldersvalue.ParentTag = "CalendarFolder";
								Foldersvalue.deserialize(xpp, xpp.getName());
								Foldersarray.add(Foldersvalue);
							}
							else if ( xpp.getName().equals("TasksFolder")) {
						// Array depth first elements
						// Deserialize array sub-element
								TasksFolderType Foldersvalue = new TasksFolderType();
								Foldersvalue.ParentTag = "TasksFolder";
								Foldersvalue.deserialize(xpp, xpp.getName());
								Foldersarray.add(Foldersvalue);
							}
							else if ( xpp.getName().equals("Folder")) {
						// Array depth first elements
						// Deserialize array sub-element
								FolderType Foldersvalue = new FolderType();
								Foldersvalue.ParentTag = "Folder";
								Foldersvalue.deserialize(xpp, xpp.getName());
								Foldersarray.add(Foldersvalue);
							}
							else if ( xpp.getName().equals("ContactsFolder")) {
						// Array depth first elements
						// Deserialize array sub-element
								ContactsFolderType Foldersvalue = new ContactsFolderType();
								Foldersvalue.ParentTag = "ContactsFolder";
								Foldersvalue.deserialize(xpp, xpp.getName());
								Foldersarray.add(Foldersvalue);
							}
							else if ( xpp.getName().equals("SearchFolder")) {
						// Array depth first elements
						// Deserialize array sub-element
								SearchFolderType Foldersvalue = new SearchFolderType();
								Foldersvalue.ParentTag = "SearchFolder";
								Foldersvalue.deserialize(xpp, xpp.getName());
								Foldersarray.add(Foldersvalue);
							}
							else
							{
								break;
							}
						// Stay on a new start tag left by the sub-element parser; otherwise advance.
							if ((xpp.getEventType()== XmlPullParser.START_TAG) && ((sCurrTag != xpp.getName()) || (nDepth != xpp.getDepth()))) continue;
							if (xpp.next() == XmlPullParser.END_TAG &&  xpp.getName().equals(ParentNodeName)) break;
						}
					}
					// If no folders were found, Folders is null rather than a zero-length array,
					// and serializeElements then writes no Folders element. Three folder elements,
					// for example, give an array of length 3 in the order they were read.
					if (Foldersarray.size()>0)
					{
						Folders = new BaseFolderType[Foldersarray.size()];
						for (int bndx=0;bndx<Foldersarray.size();bndx++)
							this.Folders[bndx] = (BaseFolderType)Foldersarray.get(bndx);
					}
					else
						Folders = null;

					result = true;
				}
				catch (XmlPullParserException e)
				{
				}
				catch (IOException e)
				{
				}
			}
			else
			{
			// for attribute only pass, force a true to prevent failed parsing from counting as an error
				result = true;
			}
			return result;
		}
	}; // FolderInfoResponseMessageType

}; // ExchangeServiceBinding
