package com.fennolix.exchange;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/*
 * Nested response and item types that serialize themselves to XML and read themselves back
 * from a pull parser.
 */
public class ExchangeServiceBinding extends WebServiceProxyBase
{

    /**
     * A list of Resolution elements whose paging values travel as attributes of the list element
     * itself.
     */
    public class ArrayOfResolutionType extends WSTypeBase implements IWSSerializable
    {
		public int AbsoluteDenominator;
		public boolean AbsoluteDenominatorSpecified;
		public boolean IncludesLastItemInRange;
		public boolean IncludesLastItemInRangeSpecified;
		public int IndexedPagingOffset;
		public boolean IndexedPagingOffsetSpecified;
		public int NumeratorOffset;
		public boolean NumeratorOffsetSpecified;
		public ResolutionType[] Resolution;
		public int TotalItemsInView;
		public boolean TotalItemsInViewSpecified;
		public void serializeAttributes(StringBuilder sb)
		{
			super.serializeAttributes(sb);
			// Attributes go out in this fixed order, each as name='value'. The values are only
			// numbers or true/false, so nothing here is escaped. For example, IndexedPagingOffset
			// 10 gives " IndexedPagingOffset='10'".
			sb.append(" IndexedPagingOffset").append("='").append(IndexedPagingOffset).append("'");
			sb.append(" NumeratorOffset").append("='").append(NumeratorOffset).append("'");
			sb.append(" AbsoluteDenominator").append("='").append(AbsoluteDenominator).append("'");
			sb.append(" IncludesLastItemInRange").append("='").append(IncludesLastItemInRange).append("'");
			sb.append(" TotalItemsInView").append("='").append(TotalItemsInView).append("'");
		}
		public void serializeElements(StringBuilder sb)
		{
			super.serializeElements(sb);
			if (Resolution != null)
			{
				if (Resolution != null)
				{
					for(int i=0; i < Resolution.length; i++)
					{
						// Only entries whose runtime class is exactly ResolutionType are written,
						// so a subclass instance is left out. A null entry throws
						// NullPointerException at getClass().
						if (Resolution[i].getClass().equals(ResolutionType.class)) { Resolution[i].serialize(sb, "Resolution", false); }
					}
				}
			}
		}
		/**
		 * bAttributesOnly reads attributes and skips child elements; bElementsOnly skips this
		 * type's attributes. Returns false only when the parser or the base class fails. Unknown
		 * elements are not an error.
		 */
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
		{
		            int eventType;
		            String attvalstr;
		            String TagName;
		            String sCurrTag;
		            int nDepth;
		            ResolutionType Resolutionvalue;
		            ArrayList Resolutionarray;
		            try
		            {
		                // The parser is expected to sit on the start tag named ParentNodeName; if
		                // it does not, it is not moved. Any exception in this step makes the
		                // method return false, including a null name on a non-tag event.
		                if(bAttributesOnly == false && xpp.getName().equals(ParentNodeName))
					{
						// move to the first child element; an element without children is complete
						while(true)
		            	{
		                     eventType = xpp.next();
		                    TagName = xpp.getName();
		                    if(eventType == XmlPullParser.END_TAG && TagName == ParentNodeName)
		                        return true;
		                    else if(eventType == XmlPullParser.START_TAG)
		                        break;
		            	}
					}
		            }
		            catch(Exception e)
		            {
		                return false;
		            }
		
		                if(bElementsOnly == false)
		                {
		                    try
		                    {
		                       // Each attribute is read in its own try, so one missing or
		                       // malformed value does not stop the others. A failed read leaves
		                       // that field at its previous value. Integer.parseInt throws for a
		                       // missing attribute and for text such as "12.5" or "3000000000".
		                       attvalstr = xpp.getAttributeValue(null, "IndexedPagingOffset");
		                       IndexedPagingOffset = Integer.parseInt(attvalstr);
		                    }
		                    catch(Exception e)
		                    {};
		                    try
		                    {
		                       attvalstr = xpp.getAttributeValue(null, "NumeratorOffset");
		                       NumeratorOffset = Integer.parseInt(attvalstr);
		                    }
		                    catch(Exception e)
		                    {};
		                    try
		                    {
		                       attvalstr = xpp.getAttributeValue(null, "AbsoluteDenominator");
		                       AbsoluteDenominator = Integer.parseInt(attvalstr);
		                    }
		                    catch(Exception e)
		                    {};
		                    try
		                    {
		                       // Boolean.parseBoolean never throws. A missing attribute, or any
		                       // text other than a case-insensitive "true" (such as "1"), sets the
		                       // field to false.
		                       attvalstr = xpp.getAttributeValue(null, "IncludesLastItemInRange");
		                       IncludesLastItemInRange = Boolean.parseBoolean(attvalstr);
		                    }
		                    catch(Exception e)
		                    {};
		                    try
		                    {
		                       attvalstr = xpp.getAttributeValue(null, "TotalItemsInView");
		                       TotalItemsInView = Integer.parseInt(attvalstr);
		                    }
		                    catch(Exception e)
		                    {};
		                }
		
		                // Attribute-only and element-only calls are passed on to the base class.
		                // When both flags are false, the base class is not called and only this
		                // type's own data is read. A false from the base class ends the method
		                // with false.
		                if(bAttributesOnly == true)
		                {
		                    if(super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false)
		                        return false;
		                }
		                else if(bElementsOnly == true)
		                {
		                    if(super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false)
		                        return false;
		                }
		
		                if(bAttributesOnly == false)
		                {
		                    Resolutionarray = new ArrayList();
		                    try
		                    {
		                    // The element loop runs only when the parser is neither on an empty
		                    // ParentNodeName start tag nor on its end tag. In either of those
		                    // cases there are no children, and Resolution is reset to null below.
		                    if(!(xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName))
		                            && !(xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
		                    {
		                    do
		                    {
		                        sCurrTag = xpp.getName();
		                        nDepth = xpp.getDepth();
		                        if(xpp.getName().equals("Resolution"))
		                        {
		                            Resolutionvalue = new ResolutionType();
		                            Resolutionvalue.ParentTag = "Resolution";
		                            // ResolutionType reads its own subtree through this
		                            // two-argument call. Its result is not checked, so the object
		                            // is added whatever that call returns.
		                            Resolutionvalue.deserialize(xpp, xpp.getName());
		                            Resolutionarray.add(Resolutionvalue);
		                        }
		                        else
		                        {
		                            // An element with any other name ends the loop without an
		                            // error and leaves the parser on it. The Resolution values
		                            // read so far are still stored.
		                            break;
		                        }
		
					  
					  // A child's own parse may already leave the parser on the start tag of the
					  // next sibling. In that case the parser stays there for the next pass; only
					  // otherwise is it moved one event forward. A parent END_TAG reached by that
					  // step ends the loop.
					  if (! (xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth() )) )
					  {
		                        eventType = xpp.next();
		                        if(eventType == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))
		                            break;
					  }
		                    } while(true);
		                    }
		
		                    // Resolution is replaced, not appended to. Two Resolution children
		                    // give a new two-element array in document order. No children give
		                    // null, which drops any earlier array.
		                    if(Resolutionarray.size() > 0)
		                    {
		                        Resolution = new ResolutionType[Resolutionarray.size()];
		                        for(int i=0; i < Resolutionarray.size(); i++)
		                        {
		                            Resolution[i] = (ResolutionType)Resolutionarray.get(i);
		                        }
		                    }
		                    else
		                    {
		                        Resolution = null;
		                    }
		                    }
		                    catch(XmlPullParserException e)
		                    {
		                        // Only XmlPullParserException and IOException become a false
		                        // return here. A runtime exception thrown from inside the loop
		                        // passes on to the caller.
		                        return false;
		                    }
		                    catch(IOException e)
		                    {
		                        return false;
		                    }
		
		                }
		                return true;
		}
	}

    /**
     * A list of items, each written under a tag chosen by its exact class. It adds no attributes
     * of its own.
     */
    public class ArrayOfRealItemsType extends WSTypeBase implements IWSSerializable
    {
		public ItemType[] Items;
		public void serializeAttributes(StringBuilder sb)
		{
			super.serializeAttributes(sb);
		}
		public void serializeElements(StringBuilder sb)
		{
			super.serializeElements(sb);
			if (Items != null)
			{
				if (Items != null)
				{
					for(int i=0; i < Items.length; i++)
					{
						// The tag is chosen by exact runtime class, so at most one test matches
						// and their order does not matter. A MeetingResponseMessageType is written
						// as MeetingResponse and a PostItemType as PostItem. An item of any class
						// not listed here is left out.
						if (Items[i].getClass().equals(TaskType.class)) { Items[i].serialize(sb, "Task", false); }
						if (Items[i].getClass().equals(CalendarItemType.class)) { Items[i].serialize(sb, "CalendarItem", false); }
						if (Items[i].getClass().equals(MeetingResponseMessageType.class)) { Items[i].serialize(sb, "MeetingResponse", false); }
						if (Items[i].getClass().equals(MessageType.class)) { Items[i].serialize(sb, "Message", false); }
						if (Items[i].getClass().equals(ItemType.class)) { Items[i].serialize(sb, "Item", false); }
						if (Items[i].getClass().equals(ContactItemType.class)) { Items[i].serialize(sb, "Contact", false); }
						if (Items[i].getClass().equals(MeetingRequestMessageType.class)) { Items[i].serialize(sb, "MeetingRequest", false); }
						if (Items[i].getClass().equals(PostItemType.class)) { Items[i].serialize(sb, "PostItem", false); }
						if (Items[i].getClass().equals(MeetingCancellationMessageType.class)) { Items[i].serialize(sb, "MeetingCancellation", false); }
						if (Items[i].getClass().equals(DistributionListType.class)) { Items[i].serialize(sb, "DistributionList", false); }
						if (Items[i].getClass().equals(MeetingMessageType.class)) { Items[i].serialize(sb, "MeetingMessage", false); }
					}
				}
			}
		}
		/**
		 * Accepts item elements either directly under the parent or inside an Items wrapper.
		 * Recognised names are Task, Message, CalendarItem, MeetingMessage, MeetingRequest,
		 * MeetingResponse, Contact, Item, PostItem, MeetingCancellation and DistributionList.
		 */
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
		{
		            int eventType;
		            String TagName;
		            String sCurrTag;
		            int nDepth;
		            TaskType Itemsvalue;
		            MessageType Itemsvalue2;
		            CalendarItemType Itemsvalue3;
		            MeetingMessageType Itemsvalue4;
		            MeetingRequestMessageType Itemsvalue5;
		            MeetingResponseMessageType Itemsvalue6;
		            ContactItemType Itemsvalue7;
		            ItemType Itemsvalue8;
		            PostItemType Itemsvalue9;
		            MeetingCancellationMessageType Itemsvalue10;
		            DistributionListType Itemsvalue11;
		            ArrayList Itemsarray;
		            try
		            {
		                if(bAttributesOnly == false && xpp.getName().equals(ParentNodeName))
					{
						// move to the first child element; an element without children is complete
						while(true)
		            	{
		                     eventType = xpp.next();
		                    TagName = xpp.getName();
		                    if(eventType == XmlPullParser.END_TAG && TagName == ParentNodeName)
		                        return true;
		                    else if(eventType == XmlPullParser.START_TAG)
		                        break;
		            	}
					}
		            }
		            catch(Exception e)
		            {
		                return false;
		            }
		
		                if(bAttributesOnly == true)
		                {
		                    if(super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false)
		                        return false;
		                }
		                else if(bElementsOnly == true)
		                {
		                    if(super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false)
		                        return false;
		                }
		
		                if(bAttributesOnly == false)
		                {
		                    Itemsarray = new ArrayList();
		                    try
		                    {
		                    if(!(xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName))
		                            && !(xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
		                    {
		                    do
		                    {
		                        sCurrTag = xpp.getName();
		                        nDepth = xpp.getDepth();
		                        // Items may arrive inside an Items wrapper element. Its children
		                        // are read here, and then the parser is moved past the wrapper's
		                        // end. The item tests that follow are not an else branch of this
		                        // one, so the same pass goes on to check whatever element comes
		                        // after the wrapper.
		                        if(xpp.getName().equals("Items"))
		                        {
		                            sCurrTag = xpp.getName();
		
		                            xpp.next();
		                            // This inner loop stops at the first END_TAG of any element,
		                            // or at any event named Items. Children with other names are
		                            // stepped over one event at a time.
		                            while(!xpp.getName().equals(sCurrTag) && xpp.getEventType() != XmlPullParser.END_TAG)
		                            {
		                                // These tests are separate ifs, not an else chain. When
		                                // one child's parse ends on the start tag of a different
		                                // known item, a later test in the same pass reads that
		                                // item before next() is called.
		                                if(xpp.getName().equals("Task") && xpp.getEventType() == XmlPullParser.START_TAG)
		                                {
		                                    Itemsvalue = new TaskType();
		                                    Itemsvalue.ParentTag = "Task";
		                                    Itemsvalue.deserialize(xpp, xpp.getName());
		                                    Itemsarray.add(Itemsvalue);
		                                }
		                                if(xpp.getName().equals("Message") && xpp.getEventType() == XmlPullParser.START_TAG)
		                                {
		                                    Itemsvalue2 = new MessageType();
		                                    Itemsvalue2.ParentTag = "Message";
		                                    Itemsvalue2.deserialize(xpp, xpp.getName());
		                                    Itemsarray.add(Itemsvalue2);
		                                }
		                                if(xpp.getName().equals("CalendarItem") && xpp.getEventType() == XmlPullParser.START_TAG)
		                                {
		                                    Itemsvalue3 = new CalendarItemType();
		                                    Itemsvalue3.ParentTag = "CalendarItem";
		                                    Itemsvalue3.deserialize(xpp, xpp.getName());
		                                    Itemsarray.add(Itemsvalue3);
		                                }
		                                if(xpp.getName().equals("MeetingMessage") && xpp.getEventType() == XmlPullParser.START_TAG)
		                                {
		                                    Itemsvalue4 = new MeetingMessageType();
		                                    Itemsvalue4.ParentTag = "MeetingMessage";
		                                    Itemsvalue4.deserialize(xpp, xpp.getName());
		                                    Itemsarray.add(Itemsvalue4);
		                                }
		                                if(xpp.getName().equals("MeetingRequest") && xpp.getEventType() == XmlPullParser.START_TAG)
		                                {
		                                    Itemsvalue5 = new MeetingRequestMessageType();
		                                    Itemsvalue5.ParentTag = "MeetingRequest";
		                                    Itemsvalue5.deserialize(xpp, xpp.getName());
		                                    Itemsarray.add(Itemsvalue5);
		                                }
		                                if(xpp.getName().equals("MeetingResponse") && xpp.getEventType() == XmlPullParser.START_TAG)
		                                {
		                                    Itemsvalue6 = new MeetingResponseMessageType();
		                                    Itemsvalue6.ParentTag = "MeetingResponse";
		                                    Itemsvalue6.deserialize(xpp, xpp.getName());
		                                    Itemsarray.add(Itemsvalue6);
		                                }
		                                if(xpp.getName().equals("Contact") && xpp.getEventType() == XmlPullParser.START_TAG)
		                                {
		                                    Itemsvalue7 = new ContactItemType();
		                                    Itemsvalue7.ParentTag = "Contact";
		                                    Itemsvalue7.deserialize(xpp, xpp.getName());
		                                    Itemsarray.add(Itemsvalue7);
		                                }
		                                if(xpp.getName().equals("Item") && xpp.getEventType() == XmlPullParser.START_TAG)
		                                {
		                                    Itemsvalue8 = new ItemType();
		                                    Itemsvalue8.ParentTag = "Item";
		                                    Itemsvalue8.deserialize(xpp, xpp.getName());
		                                    Itemsarray.add(Itemsvalue8);
		                                }
		                                if(xpp.getName().equals("PostItem") && xpp.getEventType() == XmlPullParser.START_TAG)
		                                {
		                                    Itemsvalue9 = new PostItemType();
		                                    Itemsvalue9.ParentTag = "PostItem";
		                                    Itemsvalue9.deserialize(xpp, xpp.getName());
		                                    Itemsarray.add(Itemsvalue9);
		                                }
		                                if(xpp.getName().equals("MeetingCancellation") && xpp.getEventType() == XmlPullParser.START_TAG)
		                                {
		                                    Itemsvalue10 = new MeetingCancellationMessageType();
		                                    Itemsvalue10.ParentTag = "MeetingCancellation";
		                                    Itemsvalue10.deserialize(xpp, xpp.getName());
		                                    Itemsarray.add(Itemsvalue10);
		                                }
		                                if(xpp.getName().equals("DistributionList") && xpp.getEventType() == XmlPullParser.START_TAG)
		                                {
		                                    Itemsvalue11 = new DistributionListType();
		                                    Itemsvalue11.ParentTag = "DistributionList";
		                                    Itemsvalue11.deserialize(xpp, xpp.getName());
		                                    Itemsarray.add(Itemsvalue11);
		                                }
		
		                                xpp.next();
		                            }
		                            xpp.next();
		                        }
		                        if(xpp.getName().equals("Task"))
		                        {
		                            Itemsvalue = new TaskType();
		                            Itemsvalue.ParentTag = "Task";
		                            Itemsvalue.deserialize(xpp, xpp.getName());
		                            Itemsarray.add(Itemsvalue);
		                        }
		                        else if(xpp.getName().equals("Message"))
		                        {
		                            Itemsvalue2 = new MessageType();
		                            Itemsvalue2.ParentTag = "Message";
		                            Itemsvalue2.deserialize(xpp, xpp.getName());
		                            Itemsarray.add(Itemsvalue2);
		                        }
		                        else if(xpp.getName().equals("CalendarItem"))
		                        {
		                            Itemsvalue3 = new CalendarItemType();
		                            Itemsvalue3.ParentTag = "CalendarItem";
		                            Itemsvalue3.deserialize(xpp, xpp.getName());
		                            Itemsarray.add(Itemsvalue3);
		                        }
		                        else if(xpp.getName().equals("MeetingMessage"))
		                        {
		                            Itemsvalue4 = new MeetingMessageType();
		                            Itemsvalue4.ParentTag = "MeetingMessage";
		                            Itemsvalue4.deserialize(xpp, xpp.getName());
		                            Itemsarray.add(Itemsvalue4);
		                        }
		                        else if(xpp.getName().equals("MeetingRequest"))
		                        {
		                            Itemsvalue5 = new MeetingRequestMessageType();
		                            Itemsvalue5.ParentTag = "MeetingRequest";
		                            Itemsvalue5.deserialize(xpp, xpp.getName());
		                            Itemsarray.add(Itemsvalue5);
		                        }
		                        else if(xpp.getName().equals("MeetingResponse"))
		                        {
		                            Itemsvalue6 = new MeetingResponseMessageType();
		                            Itemsvalue6.ParentTag = "MeetingResponse";
		                            Itemsvalue6.deserialize(xpp, xpp.getName());
		                            Itemsarray.add(Itemsvalue6);
		                        }
		                        else if(xpp.getName().equals("Contact"))
		                        {
		                            Itemsvalue7 = new ContactItemType();
		                            Itemsvalue7.ParentTag = "Contact";
		                            Itemsvalue7.deserialize(xpp, xpp.getName());
		                            Itemsarray.add(Itemsvalue7);
		                        }
		                        else if(xpp.getName().equals("Item"))
		                        {
		                            Itemsvalue8 = new ItemType();
		                            Itemsvalue8.ParentTag = "Item";
		                            Itemsvalue8.deserialize(xpp, xpp.getName());
		                            Itemsarray.add(Itemsvalue8);
		                        }
		                        else if(xpp.getName().equals("PostItem"))
		                        {
		                            Itemsvalue9 = new PostItemType();
		                            Itemsvalue9.ParentTag = "PostItem";
		                            Itemsvalue9.deserialize(xpp, xpp.getName());
		                            Itemsarray.add(Itemsvalue9);
		                        }
		                        else if(xpp.getName().equals("MeetingCancellation"))
		                        {
		                            Itemsvalue10 = new MeetingCancellationMessageType();
		                            Itemsvalue10.ParentTag = "MeetingCancellation";
		                            Itemsvalue10.deserialize(xpp, xpp.getName());
		                            Itemsarray.add(Itemsvalue10);
		                        }
		                        else if(xpp.getName().equals("DistributionList"))
		                        {
		                            Itemsvalue11 = new DistributionListType();
		                            Itemsvalue11.ParentTag = "DistributionList";
		                            Itemsvalue11.deserialize(xpp, xpp.getName());
		                            Itemsarray.add(Itemsvalue11);
		                        }
		                        else
		                            break;
		
					  
					  if (! (xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth() )) )
					  {
		                        eventType = xpp.next();
		                        if(eventType == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))
		                        {
		                            break;
		                        }
					  }
		                    } while(true);
		                    }
		
		                    if(Itemsarray.size() > 0)
		                    {
		                        // Items found inside an Items wrapper and items found directly
		                        // under the parent end up in one array, in document order. If none
		                        // are found, Items is set to null.
		                        Items = new ItemType[Itemsarray.size()];
		                        for(int i=0; i < Itemsarray.size(); i++)
		                        {
		                            Items[i] = (ItemType)Itemsarray.get(i);
		                        }
		                    }
		                    else
		                    {
		                        Items = null;
		                    }
		                    }
		                    catch(XmlPullParserException e)
		                    {
		                        return false;
		                    }
		                    catch(IOException e)
		                    {
		                        return false;
		                    }
		
		                }
		                return true;
		}
	}

    /**
     * Holds a single Count, written as a child element rather than an attribute.
     */
    public class ConflictResultsType extends WSTypeBase implements IWSSerializable
    {
		public int Count;
		public void serializeAttributes(StringBuilder sb)
		{
			super.serializeAttributes(sb);
		}
		public void serializeElements(StringBuilder sb)
		{
			super.serializeElements(sb);
			// Count is always written, even when never set. Count 3 gives "<Count>3</Count>", and
			// an unset Count gives "<Count>0</Count>".
			sb.append("<Count>").append(Count).append("</Count>");
		}
		/**
		 * Only a Count child is recognised; any other element ends the read and leaves the parser
		 * on it.
		 */
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
		{
		            int eventType;
		            String TagName;
		            String sCurrTag;
		            int nDepth;
		            try
		            {
		                if(bAttributesOnly == false && xpp.getName().equals(ParentNodeName))
					{
						// move to the first child element; an element without children is complete
						while(true)
		            	{
		                     eventType = xpp.next();
		                    TagName = xpp.getName();
		                    if(eventType == XmlPullParser.END_TAG && TagName == ParentNodeName)
		                        return true;
		                    else if(eventType == XmlPullParser.START_TAG)
		                        break;
		            	}
					}
		            }
		            catch(Exception e)
		            {
		                return false;
		            }
		
		                if(bAttributesOnly == true)
		                {
		                    if(super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false)
		                        return false;
		                }
		                else if(bElementsOnly == true)
		                {
		                    if(super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false)
		                        return false;
		                }
		
		                if(bAttributesOnly == false)
		                {
		                    try
		                    {
		                    if(!(xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName))
		                            && !(xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
		                    {
		                    do
		                    {
		                        sCurrTag = xpp.getName();
		                        nDepth = xpp.getDepth();
		                        if(xpp.getName().equals("Count"))
		                        {
		                            try
		                            {
		                                // nextText leaves the parser on Count's end tag, so the
		                                // step below moves past it. Empty text, or text that is
		                                // not an integer such as "abc", leaves Count at its
		                                // previous value. With several Count elements, the last
		                                // one that parses wins.
		                                String valstr = xpp.nextText();
		                                Count = Integer.parseInt(valstr);
					}
		                            catch(Exception e)
		                            {};
		                        }
		                        else
		                        {
		                            break;
		                        }
		
					  
					  if (! (xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth() )) )
					  {
		                        eventType = xpp.next();
		                        if(eventType == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))
		                            break;
					 }
		
		                    } while(true);
		                    }
		                    }
		                    catch(XmlPullParserException e)
		                    {
		                        return false;
		                    }
		                    catch(IOException e)
		                    {
		                        return false;
		                    }
		                }
		                return true;
		}
	}

    /**
     * A base folder plus an optional calendar permission set, which always comes after the base
     * elements.
     */
    public class CalendarFolderType extends BaseFolderType implements IWSSerializable
    {
		public CalendarPermissionSetType PermissionSet;
		public void serializeAttributes(StringBuilder sb)
		{
			super.serializeAttributes(sb);
		}
		public void serializeElements(StringBuilder sb)
		{
			super.serializeElements(sb);
			// PermissionSet is written only when it is set, and after all base-class elements.
			// This is the order the element-only read expects.
			if (PermissionSet != null)
			{
				PermissionSet.serialize(sb, "PermissionSet", false);
			}
		}
		/**
		 * Reads PermissionSet after the base-class elements. Any other element ends the read
		 * without error.
		 */
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
		{
		            int eventType;
		            CalendarPermissionSetType PermissionSetvalue;
		            String TagName;
		            String sCurrTag;
		            int nDepth;
		            try
		            {
		                if(bAttributesOnly == false && xpp.getName().equals(ParentNodeName))
					{
						// move to the first child element; an element without children is complete
						while(true)
		            	{
		                     eventType = xpp.next();
		                    TagName = xpp.getName();
		                    if(eventType == XmlPullParser.END_TAG && TagName == ParentNodeName)
		                        return true;
		                    else if(eventType == XmlPullParser.START_TAG)
		                        break;
		            	}
					}
		            }
		            catch(Exception e)
		            {
		                return false;
		            }
		
		                if(bAttributesOnly == true)
		                {
		                    if(super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false)
		                        return false;
		                }
		                else if(bElementsOnly == true)
		                {
		                    if(super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false)
		                        return false;
		                }
		
		                if(bAttributesOnly == false)
		                {
		                    try
		                    {
		                    if(!(xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName))
		                            && !(xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
		                    {
		                    do
		                    {
		                        sCurrTag = xpp.getName();
		                        nDepth = xpp.getDepth();
		                        // With bElementsOnly set, the base class has already read its
		                        // elements, so PermissionSet is looked for only where that parse
		                        // stopped. A second PermissionSet element replaces the first.
		                        if(xpp.getName().equals("PermissionSet"))
		                        {
		                            PermissionSetvalue = new CalendarPermissionSetType();
		                            PermissionSetvalue.ParentTag = "PermissionSet";
		                            PermissionSetvalue.deserialize(xpp, xpp.getName());
		                            PermissionSet = PermissionSetvalue;
		                        }
		                        else
		                        {
		                            break;
		                        }
		
					  
					  if (! (xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth() )) )
					  {
		                        eventType = xpp.next();
		                        if(eventType == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))
		                            break;
					 }
		
		                    } while(true);
		                    }
		                    }
		                    catch(XmlPullParserException e)
		                    {
		                        return false;
		                    }
		                    catch(IOException e)
		                    {
		                        return false;
		                    }
		                }
		                return true;
		}
	}

}
