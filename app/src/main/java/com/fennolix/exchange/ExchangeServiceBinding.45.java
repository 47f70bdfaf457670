package com.fennolix.exchange;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ExchangeServiceBinding extends WebServiceProxyBase
{
    /**
     * Holds a mixed list of item kinds where the XML element name selects the concrete ItemType
     * subclass. Serialization maps class to name and deserialization maps name to class, and both
     * tables must list the same 21 pairs. Several names differ from their class names:
     * ContactItemType is written as "Contact", and MeetingCancellationMessageType as
     * "MeetingCancellation". Adding a kind to only one table breaks the round trip.
     */
    public class NonEmptyArrayOfAllItemsType extends WSTypeBase implements IWSSerializable {
        public ItemType[] Items;

        public NonEmptyArrayOfAllItemsType() {
            super();
        }

        public void serializeAttributes(StringBuilder sb) {
            super.serializeAttributes(sb);
        }

        /**
         * A null Items adds nothing beyond the base elements. The array order is the order the
         * elements are written.
         */
        public void serializeElements(StringBuilder sb) {
            super.serializeElements(sb);
            if (Items != null) {
                if (Items != null) {
                    for (int i = 0; i < Items.length; i++) {
                        // The match is on the exact runtime class, so a subclass is not written
                        // under its parent's element name. An ItemType subclass missing from this
                        // list is skipped and writes nothing. A null entry throws
                        // NullPointerException here. The checks are independent, but an exact
                        // class can match only one of them, so each entry produces at most one
                        // element.
                        if (Items[i].getClass().equals(MeetingMessageType.class))
                            Items[i].serialize(sb, "MeetingMessage", false);
                        if (Items[i].getClass().equals(ReplyAllToItemType.class))
                            Items[i].serialize(sb, "ReplyAllToItem", false);
                        if (Items[i].getClass().equals(PostItemType.class))
                            Items[i].serialize(sb, "PostItem", false);
                        if (Items[i].getClass().equals(MeetingResponseMessageType.class))
                            Items[i].serialize(sb, "MeetingResponse", false);
                        if (Items[i].getClass().equals(ReplyToItemType.class))
                            Items[i].serialize(sb, "ReplyToItem", false);
                        if (Items[i].getClass().equals(TentativelyAcceptItemType.class))
                            Items[i].serialize(sb, "TentativelyAcceptItem", false);
                        if (Items[i].getClass().equals(RemoveItemType.class))
                            Items[i].serialize(sb, "RemoveItem", false);
                        if (Items[i].getClass().equals(DeclineItemType.class))
                            Items[i].serialize(sb, "DeclineItem", false);
                        if (Items[i].getClass().equals(CalendarItemType.class))
                            Items[i].serialize(sb, "CalendarItem", false);
                        if (Items[i].getClass().equals(ContactItemType.class))
                            Items[i].serialize(sb, "Contact", false);
                        if (Items[i].getClass().equals(ForwardItemType.class))
                            Items[i].serialize(sb, "ForwardItem", false);
                        if (Items[i].getClass().equals(DistributionListType.class))
                            Items[i].serialize(sb, "DistributionList", false);
                        if (Items[i].getClass().equals(TaskType.class))
                            Items[i].serialize(sb, "Task", false);
                        if (Items[i].getClass().equals(AcceptItemType.class))
                            Items[i].serialize(sb, "AcceptItem", false);
                        if (Items[i].getClass().equals(MeetingCancellationMessageType.class))
                            Items[i].serialize(sb, "MeetingCancellation", false);
                        if (Items[i].getClass().equals(CancelCalendarItemType.class))
                            Items[i].serialize(sb, "CancelCalendarItem", false);
                        if (Items[i].getClass().equals(SuppressReadReceiptType.class))
                            Items[i].serialize(sb, "SuppressReadReceipt", false);
                        if (Items[i].getClass().equals(PostReplyItemType.class))
                            Items[i].serialize(sb, "PostReplyItem", false);
                        if (Items[i].getClass().equals(ItemType.class))
                            Items[i].serialize(sb, "Item", false);
                        if (Items[i].getClass().equals(MeetingRequestMessageType.class))
                            Items[i].serialize(sb, "MeetingRequest", false);
                        if (Items[i].getClass().equals(MessageType.class))
                            Items[i].serialize(sb, "Message", false);
                    }
                }
            }
        }

        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            try {
                if (bAttributesOnly == false) {
                    // The parser only advances to the first child when it is positioned on the
                    // parent's own element. Otherwise it is assumed to already be inside the
                    // content.
                    if (xpp.getName().equals(ParentNodeName)) {
                        // advance to the first child start tag; an immediate end tag means there is no content
                        int tagType;
                        do {
                            tagType = xpp.next();
                            String TagName = xpp.getName();
                            if (tagType == XmlPullParser.END_TAG && TagName == ParentNodeName) {
                                return true;
                            }
                        } while (tagType != XmlPullParser.START_TAG);
                    }
                }
            } catch (Exception e) {
                // Any exception while looking for the first child fails the whole call before
                // Items is touched.
                return false;
            }
            // The base class is consulted only in one of the two single-part modes. When both
            // flags are false, the base class reads nothing here.
            if (bAttributesOnly == true) {
                if (super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false)
                    return false;
            } else if (bElementsOnly == true) {
                if (super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false)
                    return false;
            }
            // Child elements are read unless only attributes were requested.
            if (bAttributesOnly == false) {
                ArrayList<ItemType> itemList = new ArrayList<ItemType>();
                try {
                    // Skips the loop for an empty element such as <Parent/> or when the parser
                    // already sits on the parent's end tag. The list is still empty afterwards, so
                    // Items becomes null.
                    if (!((xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) || (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))) {
                        while (true) {
                            String sCurrTag = xpp.getName();
                            // The depth is recorded so the advance at the bottom of the loop can
                            // tell whether the child parse left the parser on this same element.
                            int nDepth = xpp.getDepth();
                            // An optional "Items" wrapper element around the list is handled here
                            // by stepping inside it.
                            if (xpp.getName().equals("Items")) {
                                sCurrTag = xpp.getName();
                                xpp.next();
                                // Stops at the first end tag of any name, or when the parser is
                                // back on an element named like the wrapper.
                                while (!xpp.getName().equals(sCurrTag) && xpp.getEventType() != XmlPullParser.END_TAG) {
                                    // These are separate ifs, not else-ifs. If a child parse
                                    // leaves the parser on the start tag of the following sibling,
                                    // a later check in the same pass can read that sibling before
                                    // the next() below runs.
                                    if (xpp.getName().equals("Item") && xpp.getEventType() == XmlPullParser.START_TAG) {
                                        ItemType item = new ItemType();
                                        // Each item records the element name it was read from.
                                        item.ParentTag = "Item";
                                        item.deserialize(xpp, xpp.getName());
                                        itemList.add(item);
                                    }
                                    if (xpp.getName().equals("ReplyToItem") && xpp.getEventType() == XmlPullParser.START_TAG) {
                                        ReplyToItemType item = new ReplyToItemType();
                                        item.ParentTag = "ReplyToItem";
                                        item.deserialize(xpp, xpp.getName());
                                        itemList.add(item);
                                    }
                                    if (xpp.getName().equals("Message") && xpp.getEventType() == XmlPullParser.START_TAG) {
                                        MessageType item = new MessageType();
                                        item.ParentTag = "Message";
                                        item.deserialize(xpp, xpp.getName());
                                        itemList.add(item);
                                    }
                                    if (xpp.getName().equals("MeetingCancellation") && xpp.getEventType() == XmlPullParser.START_TAG) {
                                        MeetingCancellationMessageType item = new MeetingCancellationMessageType();
                                        item.ParentTag = "MeetingCancellation";
                                        item.deserialize(xpp, xpp.getName());
                                        itemList.add(item);
                                    }
                                    if (xpp.getName().equals("ForwardItem") && xpp.getEventType() == XmlPullParser.START_TAG) {
                                        ForwardItemType item = new ForwardItemType();
                                        item.ParentTag = "ForwardItem";
                                        item.deserialize(xpp, xpp.getName());
                                        itemList.add(item);
                                    }
                                    if (xpp.getName().equals("PostItem") && xpp.getEventType() == XmlPullParser.START_TAG) {
                                        PostItemType item = new PostItemType();
                                        item.ParentTag = "PostItem";
                                        item.deserialize(xpp, xpp.getName());
                                        itemList.add(item);
                                    }
                                    if (xpp.getName().equals("TentativelyAcceptItem") && xpp.getEventType() == XmlPullParser.START_TAG) {
                                        TentativelyAcceptItemType item = new TentativelyAcceptItemType();
                                        item.ParentTag = "TentativelyAcceptItem";
                                        item.deserialize(xpp, xpp.getName());
                                        itemList.add(item);
                                    }
                                    if (xpp.getName().equals("Task") && xpp.getEventType() == XmlPullParser.START_TAG) {
                                        TaskType item = new TaskType();
                                        item.ParentTag = "Task";
                                        item.deserialize(xpp, xpp.getName());
                                        itemList.add(item);
                                    }
                                    if (xpp.getName().equals("CalendarItem") && xpp.getEventType() == XmlPullParser.START_TAG) {
                                        CalendarItemType item = new CalendarItemType();
                                        item.ParentTag = "CalendarItem";
                                        item.deserialize(xpp, xpp.getName());
                                        itemList.add(item);
                                    }
                                    if (xpp.getName().equals("ReplyAllToItem") && xpp.getEventType() == XmlPullParser.START_TAG) {
                                        ReplyAllToItemType item = new ReplyAllToItemType();
                                        item.ParentTag = "ReplyAllToItem";
                                        item.deserialize(xpp, xpp.getName());
                                        itemList.add(item);
                                    }
                                    if (xpp.getName().equals("MeetingRequest") && xpp.getEventType() == XmlPullParser.START_TAG) {
                                        MeetingRequestMessageType item = new MeetingRequestMessageType();
                                        item.ParentTag = "MeetingRequest";
                                        item.deserialize(xpp, xpp.getName());
                                        itemList.add(item);
                                    }
                                    if (xpp.getName().equals("DistributionList") && xpp.getEventType() == XmlPullParser.START_TAG) {
                                        DistributionListType item = new DistributionListType();
                                        item.ParentTag = "DistributionList";
                                        item.deserialize(xpp, xpp.getName());
                                        itemList.add(item);
                                    }
                                    if (xpp.getName().equals("MeetingMessage") && xpp.getEventType() == XmlPullParser.START_TAG) {
                                        MeetingMessageType item = new MeetingMessageType();
                                        item.ParentTag = "MeetingMessage";
                                        item.deserialize(xpp, xpp.getName());
                                        itemList.add(item);
                                    }
                                    if (xpp.getName().equals("MeetingResponse") && xpp.getEventType() == XmlPullParser.START_TAG) {
                                        MeetingResponseMessageType item = new MeetingResponseMessageType();
                                        item.ParentTag = "MeetingResponse";
                                        item.deserialize(xpp, xpp.getName());
                                        itemList.add(item);
                                    }
                                    if (xpp.getName().equals("RemoveItem") && xpp.getEventType() == XmlPullParser.START_TAG) {
                                        RemoveItemType item = new RemoveItemType();
                                        item.ParentTag = "RemoveItem";
                                        item.deserialize(xpp, xpp.getName());
                                        itemList.add(item);
                                    }
                                    if (xpp.getName().equals("AcceptItem") && xpp.getEventType() == XmlPullParser.START_TAG) {
                                        AcceptItemType item = new AcceptItemType();
                                        item.ParentTag = "AcceptItem";
                                        item.deserialize(xpp, xpp.getName());
                                        itemList.add(item);
                                    }
                                    if (xpp.getName().equals("Contact") && xpp.getEventType() == XmlPullParser.START_TAG) {
                                        ContactItemType item = new ContactItemType();
                                        item.ParentTag = "Contact";
                                        item.deserialize(xpp, xpp.getName());
                                        itemList.add(item);
                                    }
                                    if (xpp.getName().equals("CancelCalendarItem") && xpp.getEventType() == XmlPullParser.START_TAG) {
                                        CancelCalendarItemType item = new CancelCalendarItemType();
                                        item.ParentTag = "CancelCalendarItem";
                                        item.deserialize(xpp, xpp.getName());
                                        itemList.add(item);
                                    }
                                    if (xpp.getName().equals("SuppressReadReceipt") && xpp.getEventType() == XmlPullParser.START_TAG) {
                                        SuppressReadReceiptType item = new SuppressReadReceiptType();
                                        item.ParentTag = "SuppressReadReceipt";
                                        item.deserialize(xpp, xpp.getName());
                                        itemList.add(item);
                                    }
                                    if (xpp.getName().equals("PostReplyItem") && xpp.getEventType() == XmlPullParser.START_TAG) {
                                        PostReplyItemType item = new PostReplyItemType();
                                        item.ParentTag = "PostReplyItem";
                                        item.deserialize(xpp, xpp.getName());
                                        itemList.add(item);
                                    }
                                    if (xpp.getName().equals("DeclineItem") && xpp.getEventType() == XmlPullParser.START_TAG) {
                                        DeclineItemType item = new DeclineItemType();
                                        item.ParentTag = "DeclineItem";
                                        item.deserialize(xpp, xpp.getName());
                                        itemList.add(item);
                                    }
                                    xpp.next();
                                }
                                // Steps past the wrapper's closing tag so the dispatch below sees
                                // the element that follows it.
                                xpp.next();
                            }
                            // Items may also appear directly under the parent without an "Items"
                            // wrapper. An element name not in this chain ends the loop. Items read
                            // before it are kept, and the method still returns true.
                            if (xpp.getName().equals("Item")) {
                                ItemType item = new ItemType();
                                item.ParentTag = "Item";
                                item.deserialize(xpp, xpp.getName());
                                itemList.add(item);
                            } else if (xpp.getName().equals("ReplyToItem")) {
                                ReplyToItemType item = new ReplyToItemType();
                                item.ParentTag = "ReplyToItem";
                                item.deserialize(xpp, xpp.getName());
                                itemList.add(item);
                            } else if (xpp.getName().equals("Message")) {
                                MessageType item = new MessageType();
                                item.ParentTag = "Message";
                                item.deserialize(xpp, xpp.getName());
                                itemList.add(item);
                            } else if (xpp.getName().equals("MeetingCancellation")) {
                                MeetingCancellationMessageType item = new MeetingCancellationMessageType();
                                item.ParentTag = "MeetingCancellation";
                                item.deserialize(xpp, xpp.getName());
                                itemList.add(item);
                            } else if (xpp.getName().equals("ForwardItem")) {
                                ForwardItemType item = new ForwardItemType();
                                item.ParentTag = "ForwardItem";
                                item.deserialize(xpp, xpp.getName());
                                itemList.add(item);
                            } else if (xpp.getName().equals("PostItem")) {
                                PostItemType item = new PostItemType();
                                item.ParentTag = "PostItem";
                                item.deserialize(xpp, xpp.getName());
                                itemList.add(item);
                            } else if (xpp.getName().equals("TentativelyAcceptItem")) {
                                TentativelyAcceptItemType item = new TentativelyAcceptItemType();
                                item.ParentTag = "TentativelyAcceptItem";
                                item.deserialize(xpp, xpp.getName());
                                itemList.add(item);
                            } else if (xpp.getName().equals("Task")) {
                                TaskType item = new TaskType();
                                item.ParentTag = "Task";
                                item.deserialize(xpp, xpp.getName());
                                itemList.add(item);
                            } else if (xpp.getName().equals("CalendarItem")) {
                                CalendarItemType item = new CalendarItemType();
                                item.ParentTag = "CalendarItem";
                                item.deserialize(xpp, xpp.getName());
                                itemList.add(item);
                            } else if (xpp.getName().equals("ReplyAllToItem")) {
                                ReplyAllToItemType item = new ReplyAllToItemType();
                                item.ParentTag = "ReplyAllToItem";
                                item.deserialize(xpp, xpp.getName());
                                itemList.add(item);
                            } else if (xpp.getName().equals("MeetingRequest")) {
                                MeetingRequestMessageType item = new MeetingRequestMessageType();
                                item.ParentTag = "MeetingRequest";
                                item.deserialize(xpp, xpp.getName());
                                itemList.add(item);
                            } else if (xpp.getName().equals("DistributionList")) {
                                DistributionListType item = new DistributionListType();
                                item.ParentTag = "DistributionList";
                                item.deserialize(xpp, xpp.getName());
                                itemList.add(item);
                            } else if (xpp.getName().equals("MeetingMessage")) {
                                MeetingMessageType item = new MeetingMessageType();
                                item.ParentTag = "MeetingMessage";
                                item.deserialize(xpp, xpp.getName());
                                itemList.add(item);
                            } else if (xpp.getName().equals("MeetingResponse")) {
                                MeetingResponseMessageType item = new MeetingResponseMessageType();
                                item.ParentTag = "MeetingResponse";
                                item.deserialize(xpp, xpp.getName());
                                itemList.add(item);
                            } else if (xpp.getName().equals("RemoveItem")) {
                                RemoveItemType item = new RemoveItemType();
                                item.ParentTag = "RemoveItem";
                                item.deserialize(xpp, xpp.getName());
                                itemList.add(item);
                            } else if (xpp.getName().equals("AcceptItem")) {
                                AcceptItemType item = new AcceptItemType();
                                item.ParentTag = "AcceptItem";
                                item.deserialize(xpp, xpp.getName());
                                itemList.add(item);
                            } else if (xpp.getName().equals("Contact")) {
                                ContactItemType item = new ContactItemType();
                                item.ParentTag = "Contact";
                                item.deserialize(xpp, xpp.getName());
                                itemList.add(item);
                            } else if (xpp.getName().equals("CancelCalendarItem")) {
                                CancelCalendarItemType item = new CancelCalendarItemType();
                                item.ParentTag = "CancelCalendarItem";
                                item.deserialize(xpp, xpp.getName());
                                itemList.add(item);
                            } else if (xpp.getName().equals("SuppressReadReceipt")) {
                                SuppressReadReceiptType item = new SuppressReadReceiptType();
                                item.ParentTag = "SuppressReadReceipt";
                                item.deserialize(xpp, xpp.getName());
                                itemList.add(item);
                            } else if (xpp.getName().equals("PostReplyItem")) {
                                PostReplyItemType item = new PostReplyItemType();
                                item.ParentTag = "PostReplyItem";
                                item.deserialize(xpp, xpp.getName());
                                itemList.add(item);
                            } else if (xpp.getName().equals("DeclineItem")) {
                                DeclineItemType item = new DeclineItemType();
                                item.ParentTag = "DeclineItem";
                                item.deserialize(xpp, xpp.getName());
                                itemList.add(item);
                            } else {
                                break;
                            }
                            // a child parser may already have moved on to the next sibling start tag
                            if (xpp.getEventType() != XmlPullParser.START_TAG || (sCurrTag == xpp.getName() && nDepth == xpp.getDepth()))
                                if ((xpp.next()) == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)) {
                                    break;
                                }
                        }
                    }
                    // An empty list stores null rather than a zero-length array. A parent with no
                    // recognized children therefore clears any earlier Items, and
                    // serializeElements then writes nothing for them. Three parsed children give
                    // an array of length 3 in document order.
                    if (itemList.size() > 0) {
                        Items = new ItemType[itemList.size()];
                        for (int i = 0; i < itemList.size(); i++) {
                            Items[i] = itemList.get(i);
                        }
                    } else
                        Items = null;
                } catch (XmlPullParserException e) {
                    // On XML or I/O errors Items keeps its earlier value, because it is assigned
                    // only after the loop finishes.
                    return false;
                } catch (IOException e) {
                    return false;
                }
            }
            // Also reached when the loop stopped at an unrecognized element, so true does not mean
            // every child was consumed.
            return true;
        }
    }

}
