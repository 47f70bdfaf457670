package com.fennolix.exchange;
import com.fennolix.nitroid.helpers.ExchangeDateFormats;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The nested types are inner (non-static) classes, so creating one needs an ExchangeServiceBinding
 * instance, as in binding.new ReplyBody(). The nested enums are implicitly static and need none.
 */
public class ExchangeServiceBinding extends WebServiceProxyBase {
    /**
     * Holds raw content strings written inside an m:Any wrapper.
     */
    public class ResponseMessageTypeMessageXml extends WSTypeBase implements IWSSerializable {
        public String[] Any;

        public ResponseMessageTypeMessageXml() {
            super();
        }

        @Override
        public void serializeAttributes(StringBuilder sb) {
            super.serializeAttributes(sb);
        }
        /**
         * Any = {"a","b"} gives "<m:Any><Any>a</Any><Any>b</Any></m:Any>". A null Any writes
         * nothing, and an empty array writes "<m:Any></m:Any>". The strings are appended verbatim,
         * so they must already be valid XML text.
         */
        @Override
        public void serializeElements(StringBuilder sb) {
            super.serializeElements(sb);
            if (Any != null) {
                sb.append("<m:Any>");
                for (int i = 0; i < Any.length; i++) {
                    sb.append("<Any>").append(Any[i]).append("</Any>");
                }
                sb.append("</m:Any>");
            }
        }
        /**
         * On success the parser is left on the end tag of ParentNodeName, or returns at once when
         * the element has no child elements.
         */
        @Override
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            // #region Check for if we need to to parse Attributes or Elements only and do it
            boolean bSuccess = false;
            try {
                if (!bAttributesOnly && xpp.getName().equals(ParentNodeName)) {
                    for (; ; ) {
                        int TagID = xpp.next();
                        String TagName = xpp.getName();
                        if (TagID == XmlPullParser.END_TAG && TagName == ParentNodeName) return true;
                        // If this node is of the right type and belongs to us then stop loop and go parse
                        if (TagID == XmlPullParser.START_TAG) break;
                    }
                }
            } catch (Exception e) {
                return false;
            }
            // The base class is read only when one of the flags is set.
            if(bAttributesOnly) {
                if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false)) return false;
            }
            else if(bElementsOnly) {
                if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly)) return false;
            }
            // #endregion
            if (!bAttributesOnly) {
                ArrayList<String> alAny = new ArrayList<>();
                try {
                    if ((xpp.getEventType() != XmlPullParser.START_TAG || !xpp.isEmptyElementTag() || !xpp.getName().equals(ParentNodeName))
                            && (xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName))) {
                        String sCurrTag = xpp.getName();
                        // No element of this type is read: skip everything up to our own end tag
                        if (sCurrTag == xpp.getName()) {
                            while (xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName)) {
                                xpp.next();
                            }
                        }
                    }
                    // An empty list sets Any to null rather than a zero-length array, so a later
                    // serializeElements writes no m:Any element.
                    if (alAny.size() > 0) {
                        Any = new String[alAny.size()];
                        for (int i = 0; i < alAny.size(); i++) {
                            Any[i] = alAny.get(i);
                        }
                    } else Any = null;
                    bSuccess = true;
                } catch (XmlPullParserException e) {
                    bSuccess = false;
                } catch (IOException e) {
                    bSuccess = false;
                }
            } else {
                bSuccess = true;
            }
            return bSuccess;
        }
    }
    public class ReplyBody extends WSTypeBase implements IWSSerializable {
        /**
         * Attribute
         */
        public String lang;
        public String Message;

        public ReplyBody() {
            super();
        }

        @Override
        public void serializeAttributes(StringBuilder sb) {
            super.serializeAttributes(sb);
            // Written as " lang='en'", with the value appended unescaped, so it must not contain a
            // single quote.
            if (lang != null) sb.append(" lang").append("='").append(lang).append("'");
        }
        @Override
        public void serializeElements(StringBuilder sb) {
            super.serializeElements(sb);
            if (Message != null) sb.append("<Message>").append(Message).append("</Message>");
        }
        @Override
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            // #region Check for if we need to to parse Attributes or Elements only and do it
            boolean bSuccess = false;
            try {
                // When called on its own start tag, this moves to the first child start tag.
                // Meeting the end tag of ParentNodeName first means there are no children, and
                // true is returned at once. Any parser exception returns false.
                if (!bAttributesOnly && xpp.getName().equals(ParentNodeName)) {
                    for (; ; ) {
                        int TagID = xpp.next();
                        String TagName = xpp.getName();
                        if (TagID == XmlPullParser.END_TAG && TagName == ParentNodeName) return true;
                        // If this node is of the right type and belongs to us then stop loop and go parse
                        if (TagID == XmlPullParser.START_TAG) break;
                    }
                }
            } catch (Exception e) {
                return false;
            }
            // Skipped when only elements are wanted. Any failure here is swallowed, so a missing
            // or bad lang never fails the whole element.
            if(!bElementsOnly) {
                try {
                    // #region Deserialization of Attribute lang
                    String sValue = xpp.getAttributeValue(null, "lang");
                    // The string passed to getField must match the declared field name. After a
                    // rename, getField throws, the catch swallows it and the value is silently
                    // dropped.
                    lang = (String) WebServiceProxyBase.convertObject(sValue, this.getClass().getField("lang").getType());// #endregion
                } catch (Exception ex) {
                }
            }
            // The base class is read here only when one of the flags is set. With both false, only
            // this type's own attribute and elements are handled.
            if(bAttributesOnly) {
                if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false)) return false;
            }
            else if(bElementsOnly) {
                if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly)) return false;
            }
            // #endregion
            if (!bAttributesOnly) {
                try {
                    // The event type is tested before isEmptyElementTag, which the pull parser
                    // allows only on a start tag. The body is skipped when the parser sits on an
                    // empty ParentNodeName element or already on its end tag, and success is still
                    // reported.
                    if ((xpp.getEventType() != XmlPullParser.START_TAG || !xpp.isEmptyElementTag() || !xpp.getName().equals(ParentNodeName))
                            && (xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName))) {
                        String sCurrTag;
                        int nDepth;
                        // The body handles the element under the cursor. An unknown name breaks
                        // out at once, skipping the condition, so the parser stays on that element
                        // and the method still reports success. The condition re-enters the body
                        // without advancing while the parser rests on a start tag other than the
                        // one just handled (different name or depth). Otherwise it calls next()
                        // and stops only on the end tag named ParentNodeName, at any depth.
                        do {
                            sCurrTag = xpp.getName();
                            nDepth = xpp.getDepth();
                            // #region Deserialization of Element Message
                            if (xpp.getName().equals("Message")) {
                                try {
                                    // nextText leaves the parser on the closing Message tag, so
                                    // the loop condition then moves on with next().
                                    String sValue = xpp.nextText();
                                    Message = (String) WebServiceProxyBase.convertObject(sValue, this.getClass().getField("Message").getType());
                                } catch (Exception ex) {
                                }
                            } else break;
                            // #endregion
                        }
                        // Stay on a new start tag the element left us on, otherwise advance until our own end tag
                        while ((xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()))
                                || xpp.next() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName));
                    }
                    bSuccess = true;
                } catch (XmlPullParserException e) {
                    bSuccess = false;
                } catch (IOException e) {
                    bSuccess = false;
                }
            } else {
                bSuccess = true;
            }
            return bSuccess;
        }
    }

    /**
     * Adds no fields. Serialization is exactly that of ChangeDescriptionType.
     */
    public class ItemChangeDescriptionType extends ChangeDescriptionType implements IWSSerializable {

        public ItemChangeDescriptionType() {
            super();
        }

        @Override
        public void serializeAttributes(StringBuilder sb) {
            super.serializeAttributes(sb);
        }

        @Override
        public void serializeElements(StringBuilder sb) {
            super.serializeElements(sb);
        }

        @Override
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            // #region Check for if we need to to parse Attributes or Elements only and do it
            boolean bSuccess = true;
            // bSuccess starts true. Only an XmlPullParserException from the check below turns it
            // false, and entry-loop failures return false directly.
            if (!bAttributesOnly) {
                try {
                    if (xpp.getName().equals(ParentNodeName)) {
                        for (; ; ) {
                            int TagID = xpp.next();
                            String TagName = xpp.getName();
                            if (TagID == XmlPullParser.END_TAG && TagName == ParentNodeName) return true;
                            // If this node is of the right type and belongs to us then stop loop and go parse
                            if (TagID == XmlPullParser.START_TAG) break;
                        }
                    }
                } catch (Exception e) {
                    return false;
                }
            }
            // As in the other types, the base class is read only when one of the flags is set.
            if (bAttributesOnly) {
                if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false)) return false;
            } else if (bElementsOnly) {
                if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly)) return false;
            }// #endregion
            try {
                if (!bAttributesOnly && (xpp.getEventType() != XmlPullParser.START_TAG || !xpp.isEmptyElementTag() || !xpp.getName().equals(ParentNodeName))
                        && (xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName))) {
                    // This type has no elements of its own to read
                    xpp.getName();
                    xpp.getDepth();
                }
            } catch (XmlPullParserException e) {
                bSuccess = false;
            }
            return bSuccess;
        }
    }

    /**
     * Carries one item in Item1, serialized under an element named after its concrete class.
     */
    public class SetItemFieldType extends ItemChangeDescriptionType implements IWSSerializable {

        public ItemType Item1;

        public SetItemFieldType() {
            super();
        }

        @Override
        public void serializeAttributes(StringBuilder sb) {
            super.serializeAttributes(sb);
        }

        @Override
        public void serializeElements(StringBuilder sb) {
            super.serializeElements(sb);
            if (Item1 != null) {
                // Uses an exact class match, so a subclass of a listed type writes nothing.
                // Because getClass names one class, at most one branch writes. A CalendarItemType,
                // for example, is written as a CalendarItem element and a plain ItemType as Item.
                if (Item1.getClass().equals(TaskType.class))
                    Item1.serialize(sb, "Task", false);
                if (Item1.getClass().equals(CalendarItemType.class))
                    Item1.serialize(sb, "CalendarItem", false);
                if (Item1.getClass().equals(MeetingResponseMessageType.class))
                    Item1.serialize(sb, "MeetingResponse", false);
                if (Item1.getClass().equals(MessageType.class))
                    Item1.serialize(sb, "Message", false);
                if (Item1.getClass().equals(ItemType.class))
                    Item1.serialize(sb, "Item", false);
                if (Item1.getClass().equals(ContactItemType.class))
                    Item1.serialize(sb, "Contact", false);
                if (Item1.getClass().equals(MeetingRequestMessageType.class))
                    Item1.serialize(sb, "MeetingRequest", false);
                if (Item1.getClass().equals(PostItemType.class))
                    Item1.serialize(sb, "PostItem", false);
                if (Item1.getClass().equals(MeetingCancellationMessageType.class))
                    Item1.serialize(sb, "MeetingCancellation", false);
                if (Item1.getClass().equals(DistributionListType.class))
                    Item1.serialize(sb, "DistributionList", false);
                if (Item1.getClass().equals(MeetingMessageType.class))
                    Item1.serialize(sb, "MeetingMessage", false);
            }
        }

        @Override
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            // #region Check for if we need to to parse Attributes or Elements only and do it
            boolean bSuccess = false;
            try {
                if (!bAttributesOnly && xpp.getName().equals(ParentNodeName)) {
                    for (; ; ) {
                        int TagID = xpp.next();
                        String TagName = xpp.getName();
                        if (TagID == XmlPullParser.END_TAG && TagName == ParentNodeName) return true;
                        // If this node is of the right type and belongs to us then stop loop and go parse
                        if (TagID == XmlPullParser.START_TAG) break;
                    }
                }
            } catch (Exception e) {
                return false;
            }
            if (bAttributesOnly) {
                if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false)) return false;
            } else if (bElementsOnly) {
                if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly)) return false;
            }// #endregion
            if (!bAttributesOnly) {
                try {
                    if ((xpp.getEventType() != XmlPullParser.START_TAG || !xpp.isEmptyElementTag() || !xpp.getName().equals(ParentNodeName))
                            && (xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName))) {
                        String sCurrTag;
                        int nDepth;
                        // Same loop shape as in ReplyBody: an unrecognised name ends it at once,
                        // and otherwise it runs until the end tag of ParentNodeName.
                        do {
                            sCurrTag = xpp.getName();
                            nDepth = xpp.getDepth();
                            // Each element name picks the concrete item type, and ParentTag gets
                            // the same name the element was read under. These names match the ones
                            // serializeElements writes. If several item elements appear, the last
                            // one read is kept in Item1.
                            if (xpp.getName().equals("Task")) {
                                TaskType Item1value = new TaskType();
                                Item1value.ParentTag = "Task";
                                Item1value.deserialize(xpp, xpp.getName());
                                Item1 = Item1value;
                            } else if (xpp.getName().equals("Message")) {
                                MessageType Item1value = new MessageType();
                                Item1value.ParentTag = "Message";
                                Item1value.deserialize(xpp, xpp.getName());
                                Item1 = Item1value;
                            } else if (xpp.getName().equals("CalendarItem")) {
                                CalendarItemType Item1value = new CalendarItemType();
                                Item1value.ParentTag = "CalendarItem";
                                Item1value.deserialize(xpp, xpp.getName());
                                Item1 = Item1value;
                            } else if (xpp.getName().equals("MeetingResponse")) {
                                MeetingResponseMessageType Item1value = new MeetingResponseMessageType();
                                Item1value.ParentTag = "MeetingResponse";
                                Item1value.deserialize(xpp, xpp.getName());
                                Item1 = Item1value;
                            } else if (xpp.getName().equals("MeetingMessage")) {
                                MeetingMessageType Item1value = new MeetingMessageType();
                                Item1value.ParentTag = "MeetingMessage";
                                Item1value.deserialize(xpp, xpp.getName());
                                Item1 = Item1value;
                            } else if (xpp.getName().equals("MeetingRequest")) {
                                MeetingRequestMessageType Item1value = new MeetingRequestMessageType();
                                Item1value.ParentTag = "MeetingRequest";
                                Item1value.deserialize(xpp, xpp.getName());
                                Item1 = Item1value;
                            } else if (xpp.getName().equals("PostItem")) {
                                PostItemType Item1value = new PostItemType();
                                Item1value.ParentTag = "PostItem";
                                Item1value.deserialize(xpp, xpp.getName());
                                Item1 = Item1value;
                            } else if (xpp.getName().equals("Contact")) {
                                ContactItemType Item1value = new ContactItemType();
                                Item1value.ParentTag = "Contact";
                                Item1value.deserialize(xpp, xpp.getName());
                                Item1 = Item1value;
                            } else if (xpp.getName().equals("MeetingCancellation")) {
                                MeetingCancellationMessageType Item1value = new MeetingCancellationMessageType();
                                Item1value.ParentTag = "MeetingCancellation";
                                Item1value.deserialize(xpp, xpp.getName());
                                Item1 = Item1value;
                            } else if (xpp.getName().equals("Item")) {
                                ItemType Item1value = new ItemType();
                                Item1value.ParentTag = "Item";
                                Item1value.deserialize(xpp, xpp.getName());
                                Item1 = Item1value;
                            } else if (xpp.getName().equals("DistributionList")) {
                                DistributionListType Item1value = new DistributionListType();
                                Item1value.ParentTag = "DistributionList";
                                Item1value.deserialize(xpp, xpp.getName());
                                Item1 = Item1value;
                            } else break;
                        }
                        // Stay on a new start tag the element left us on, otherwise advance until our own end tag
                        while ((xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()))
                                || xpp.next() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName));
                    }
                    bSuccess = true;
                } catch (XmlPullParserException e) {
                    bSuccess = false;
                } catch (IOException e) {
                    bSuccess = false;
                }
            } else {
                bSuccess = true;
            }
            return bSuccess;
        }
    }


    /**
     * Carries no data of its own. Parsing follows the same steps as ItemChangeDescriptionType.
     */
    public class DeleteItemFieldType extends ItemChangeDescriptionType implements IWSSerializable {

        public DeleteItemFieldType() {
            super();
        }

        @Override
        public void serializeAttributes(StringBuilder sb) {
            super.serializeAttributes(sb);
        }

        @Override
        public void serializeElements(StringBuilder sb) {
            super.serializeElements(sb);
        }

        @Override
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            // #region Check for if we need to to parse Attributes or Elements only and do it
            boolean bSuccess = true;
            // bSuccess starts true. Only an XmlPullParserException in the check below turns it
            // false.
            if (!bAttributesOnly) {
                try {
                    if (xpp.getName().equals(ParentNodeName)) {
                        for (; ; ) {
                            int TagID = xpp.next();
                            String TagName = xpp.getName();
                            if (TagID == XmlPullParser.END_TAG && TagName == ParentNodeName) return true;
                            // If this node is of the right type and belongs to us then stop loop and go parse
                            if (TagID == XmlPullParser.START_TAG) break;
                        }
                    }
                } catch (Exception e) {
                    return false;
                }
            }
            if (bAttributesOnly) {
                if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false)) return false;
            } else if (bElementsOnly) {
                if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly)) return false;
            }// #endregion
            try {
                if (!bAttributesOnly && (xpp.getEventType() != XmlPullParser.START_TAG || !xpp.isEmptyElementTag() || !xpp.getName().equals(ParentNodeName))
                        && (xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName))) {
                    // This type has no elements of its own to read
                    xpp.getName();
                    xpp.getDepth();
                }
            } catch (XmlPullParserException e) {
                bSuccess = false;
            }
            return bSuccess;
        }
    }

    public enum NotificationEventTypeType {
        CopiedEvent,
        CreatedEvent,
        DeletedEvent,
        ModifiedEvent,
        MovedEvent,
        NewMailEvent,
    }

    public static enum ResponseClassType {
        Success,
        Warning,
        Error,
    }

    public static enum OofState {
        Disabled,
        Enabled,
        Scheduled,
    }
    /**
     * Dates are written through ExchangeDateFormats.convertToExchangeDate and read back through
     * convertObject with type Date. The two formats must stay compatible for a round trip.
     */
    public class Duration extends WSTypeBase implements IWSSerializable {
        public Date StartTime;

        public Date EndTime;

        public Duration() {
            super();
        }

        @Override
        public void serializeAttributes(StringBuilder sb) {
            super.serializeAttributes(sb);
        }

        @Override
        public void serializeElements(StringBuilder sb) {
            super.serializeElements(sb);

            // StartTime is written before EndTime, and a null date is omitted. The reader accepts
            // either order, since each recognised name is handled wherever it appears in the loop.
            if (StartTime != null)
                sb.append("<StartTime>").append(ExchangeDateFormats.convertToExchangeDate(StartTime)).append("</StartTime>");
            if (EndTime != null)
                sb.append("<EndTime>").append(ExchangeDateFormats.convertToExchangeDate(EndTime)).append("</EndTime>");
        }

        @Override
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            // #region Check for if we need to to parse Attributes or Elements only and do it
            boolean bSuccess = false;
            try {
                // Same entry step as the other types: move from our own start tag to the first
                // child start tag, or return true if the element closes first.
                if (!bAttributesOnly && xpp.getName().equals(ParentNodeName)) {
                    for (; ; ) {
                        int TagID = xpp.next();
                        String TagName = xpp.getName();
                        if (TagID == XmlPullParser.END_TAG && TagName == ParentNodeName) return true;
                        // If this node is of the right type and belongs to us then stop loop and go parse
                        if (TagID == XmlPullParser.START_TAG) break;
                    }
                }
            } catch (Exception e) {
                return false;
            }
            if (bAttributesOnly) {
                if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false)) return false;
            } else if (bElementsOnly) {
                if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly)) return false;
            }// #endregion
            if (!bAttributesOnly) {
                try {
                    if ((xpp.getEventType() != XmlPullParser.START_TAG || !xpp.isEmptyElementTag() || !xpp.getName().equals(ParentNodeName))
                            && (xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName))) {
                        String sCurrTag;
                        int nDepth;
                        do {
                            sCurrTag = xpp.getName();
                            nDepth = xpp.getDepth();
                            if (xpp.getName().equals("StartTime")) {
                                try {
                                    String sValue = xpp.nextText();
                                    // If nextText or the conversion throws, StartTime keeps its
                                    // previous value, which is null for a new instance. The field
                                    // name string must match the declaration.
                                    StartTime = (Date) WebServiceProxyBase.convertObject(sValue, this.getClass().getField("StartTime").getType());
                                } catch (Exception ex) {
                                }
                            } else if (xpp.getName().equals("EndTime")) {
                                try {
                                    String sValue = xpp.nextText();
                                    // The same rule applies here: on an exception EndTime is left
                                    // unchanged.
                                    EndTime = (Date) WebServiceProxyBase.convertObject(sValue, this.getClass().getField("EndTime").getType());
                                } catch (Exception ex) {
                                }
                            } else break;
                        }
                        // Stay on a new start tag the element left us on, otherwise advance until our own end tag
                        while ((xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()))
                                || xpp.next() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName));
                    }
                    bSuccess = true;
                } catch (XmlPullParserException e) {
                    bSuccess = false;
                } catch (IOException e) {
                    bSuccess = false;
                }
            } else {
                bSuccess = true;
            }
            return bSuccess;
        }
    }

}
