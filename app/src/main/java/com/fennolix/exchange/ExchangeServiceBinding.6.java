package com.fennolix.exchange;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Groups the request and response types this proxy writes as XML strings and reads back through an
 * XmlPull parser.
 */
public class ExchangeServiceBinding extends WebServiceProxyBase {

    /**
     * Wraps a single item whose concrete type travels as its element name, both when written and
     * when read back.
     */
    public class SyncFolderItemsCreateOrUpdateType extends WSTypeBase implements IWSSerializable
    {
        public ItemType Item;
        public SyncFolderItemsCreateOrUpdateType() { }

        public void serializeAttributes(StringBuilder sb) { super.serializeAttributes(sb); }

        public void serializeElements(StringBuilder sb) {
            super.serializeElements(sb);
            // Matching is by exact runtime class, not instanceof. At most one branch fires, and an
            // ItemType subclass not listed here writes nothing. For example, a
            // MeetingRequestMessageType is always written as MeetingRequest, whatever its
            // superclasses. These eleven names are the same ones deserialize recognises, so a
            // written item reads back as the same class.
            if( Item!=null ) {
                if (Item.getClass().equals(TaskType.class)) {
                    Item.serialize(sb, "Task", false);
                }
                if (Item.getClass().equals(CalendarItemType.class)) {
                    Item.serialize(sb, "CalendarItem", false);
                }
                if (Item.getClass().equals(MeetingResponseMessageType.class)) {
                    Item.serialize(sb, "MeetingResponse", false);
                }
                if (Item.getClass().equals(MessageType.class)) {
                    Item.serialize(sb, "Message", false);
                }
                if (Item.getClass().equals(ItemType.class)) {
                    Item.serialize(sb, "Item", false);
                }
                if (Item.getClass().equals(ContactItemType.class)) {
                    Item.serialize(sb, "Contact", false);
                }
                if (Item.getClass().equals(MeetingCancellationMessageType.class)) {
                    Item.serialize(sb, "MeetingCancellation", false);
                }
                if (Item.getClass().equals(PostItemType.class)) {
                    Item.serialize(sb, "PostItem", false);
                }
                if (Item.getClass().equals(MeetingRequestMessageType.class)) {
                    Item.serialize(sb, "MeetingRequest", false);
                }
                if (Item.getClass().equals(DistributionListType.class)) {
                    Item.serialize(sb, "DistributionList", false);
                }
                if (Item.getClass().equals(MeetingMessageType.class)) {
                    Item.serialize(sb, "MeetingMessage", false);
                }
            }
        }

        @Override
        public boolean  deserialize(XmlPullParser xpp, String ParentNodeName,
                boolean bAttributesOnly, boolean bElementsOnly ) {
            boolean ok = false;

                try {
                    // Only element parsing moves the parser into the children. An attribute-only
                    // call must stay on the parent's start tag, because XmlPull exposes attributes
                    // only while positioned on a START_TAG.
                    if (bAttributesOnly == false) {
                        if (xpp.getName().equals(ParentNodeName)) {
                            String nodeName = xpp.getName();
                            int tagType;
                            // advance to the first child element, or stop at an immediate end tag
                            do {
                                tagType = xpp.next();
                                String TagName = xpp.getName();
                                if (tagType == XmlPullParser.END_TAG && TagName == ParentNodeName)
                                    return true;
                            }
                            while (tagType != XmlPullParser.START_TAG);
                        }
                    }
                } catch (Exception e) {
                    // Any failure while locating the first child ends the call with false. This
                    // includes getName() returning null on a non-tag event, which throws on
                    // equals.
                    return ok;
                }
                // With bAttributesOnly set, the base class reads attributes with its element flag
                // cleared. With bElementsOnly set, the base class reads its elements before the
                // local children. With neither flag set, the base class is not called from here.
                if (bAttributesOnly == false) {
                    if (bElementsOnly) {
                        if (super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false)
                            return false;
                    }
                } else {
                    if (super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) ==  false)
                        return false;
                }

                if (bAttributesOnly == false) {
                    try {
                        // When the parser rests on a self-closing parent or on the parent's end
                        // tag, there is nothing to read. The call still returns true.
                        if (!(xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName))
                                && !(xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))) {
                            String sCurrTag;
                            int nDepth;
                            // Each pass handles the child at the current position. If that child's
                            // deserializer leaves the parser on a start tag other than the one
                            // just handled (a different name or depth), the loop repeats at once
                            // without advancing. Otherwise it steps one event and ends only on the
                            // parent's end tag.
                            do {
                                sCurrTag = xpp.getName();
                                nDepth = xpp.getDepth();
                                // An unrecognised element ends the loop with the parser left on
                                // it, and the call still returns true. If several recognised
                                // elements appear, each builds a fresh instance and the last one
                                // read replaces the earlier ones.
                                if (xpp.getName().equals("Task") ) {
                                    TaskType Itemvalue = new TaskType();
                                    Itemvalue.ParentTag = "Task";
                                    Itemvalue.deserialize(xpp, xpp.getName());
                                    Item = Itemvalue;
                                } else if (xpp.getName().equals("Message") ) {
                                    MessageType Itemvalue = new MessageType();
                                    Itemvalue.ParentTag = "Message";
                                    Itemvalue.deserialize(xpp, xpp.getName());
                                    Item = Itemvalue;
                                } else if (xpp.getName().equals("CalendarItem") ) {
                                    CalendarItemType Itemvalue = new CalendarItemType();
                                    Itemvalue.ParentTag = "CalendarItem";
                                    Itemvalue.deserialize(xpp, xpp.getName());
                                    Item = Itemvalue;
                                } else if (xpp.getName().equals("MeetingMessage") ) {
                                    MeetingMessageType Itemvalue = new MeetingMessageType();
                                    Itemvalue.ParentTag = "MeetingMessage";
                                    Itemvalue.deserialize(xpp, xpp.getName());
                                    Item = Itemvalue;
                                } else if (xpp.getName().equals("MeetingRequest") ) {
                                    MeetingRequestMessageType Itemvalue = new MeetingRequestMessageType();
                                    Itemvalue.ParentTag = "MeetingRequest";
                                    Itemvalue.deserialize(xpp, xpp.getName());
                                    Item = Itemvalue;
                                } else if (xpp.getName().equals("MeetingResponse") ) {
                                    MeetingResponseMessageType Itemvalue = new MeetingResponseMessageType();
                                    Itemvalue.ParentTag = "MeetingResponse";
                                    Itemvalue.deserialize(xpp, xpp.getName());
                                    Item = Itemvalue;
                                } else if (xpp.getName().equals("Contact") ) {
                                    ContactItemType Itemvalue = new ContactItemType();
                                    Itemvalue.ParentTag = "Contact";
                                    Itemvalue.deserialize(xpp, xpp.getName());
                                    Item = Itemvalue;
                                } else if (xpp.getName().equals("MeetingCancellation") ) {
                                    MeetingCancellationMessageType Itemvalue = new MeetingCancellationMessageType();
                                    Itemvalue.ParentTag = "MeetingCancellation";
                                    Itemvalue.deserialize(xpp, xpp.getName());
                                    Item = Itemvalue;
                                } else if (xpp.getName().equals("PostItem") ) {
                                    PostItemType Itemvalue = new PostItemType();
                                    Itemvalue.ParentTag = "PostItem";
                                    Itemvalue.deserialize(xpp, xpp.getName());
                                    Item = Itemvalue;
                                } else if (xpp.getName().equals("Item") ) {
                                    ItemType Itemvalue = new ItemType();
                                    Itemvalue.ParentTag = "Item";
                                    Itemvalue.deserialize(xpp, xpp.getName());
                                    Item = Itemvalue;
                                } else if (xpp.getName().equals("DistributionList") ) {
                                    DistributionListType Itemvalue = new DistributionListType();
                                    Itemvalue.ParentTag = "DistributionList";
                                    Itemvalue.deserialize(xpp, xpp.getName());
                                    Item = Itemvalue;
                                } else break;
                            } while (xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth())
                                    || xpp.next() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName));
                        }
                        // Reached both on the parent's end tag and on an unrecognised child. A
                        // parser or IO error inside this try skips it, so the result stays false.
                        ok = true;
                    } catch (XmlPullParserException e) {
                    } catch (IOException e) {
                    }
                } else {
                    ok = true;
                }
            return ok;
        }
    }

    /**
     * Carries only the id of a folder. Its element is omitted when the id is null.
     */
    public class SyncFolderHierarchyDeleteType extends WSTypeBase implements IWSSerializable {
        public FolderIdType FolderId;
        public SyncFolderHierarchyDeleteType() { }
        public void serializeAttributes(StringBuilder sb) { super.serializeAttributes(sb); }
        public void serializeElements(StringBuilder sb) {
            super.serializeElements(sb);
            if( FolderId!=null ) FolderId.serialize(sb, "FolderId", false);
        }

        @Override
        public boolean  deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly ) {
            boolean ok = false;
            try {
                if (bAttributesOnly == false) {
                    if (xpp.getName().equals(ParentNodeName)) {
                        String nodeName = xpp.getName();
                        int tagType;
                        // Skips text and other non-start events after the parent's start tag until
                        // the first child element is reached.
                        do {
                            tagType = xpp.next();
                            String TagName = xpp.getName();
                            if (tagType == XmlPullParser.END_TAG && TagName == ParentNodeName)
                                return true;
                        }
                        while (tagType != XmlPullParser.START_TAG);
                    }
                }
            } catch (Exception e) {
                return ok;
            }
            if (bAttributesOnly == false) {
                if (bElementsOnly) {
                    if (super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false)
                        return false;
                }
            } else {
                if (super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false)
                    return false;
            }

            if (bAttributesOnly == false) {
                try {
                    if (!(xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName))
                            && !(xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))) {
                        String sCurrTag;
                        int nDepth;
                        do {
                            sCurrTag = xpp.getName();
                            nDepth = xpp.getDepth();
                            // FolderId is the only recognised child. Any other element stops the
                            // loop with the result still true.
                            if (xpp.getName().equals("FolderId")) {
                                FolderIdType FolderIdvalue = new FolderIdType();
                                FolderIdvalue.ParentTag = "FolderId";
                                FolderIdvalue.deserialize(xpp, xpp.getName());
                                FolderId = FolderIdvalue;
                            } else break;
                        } while (xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth())
                                || xpp.next() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName));
                    }
                    ok = true;
                } catch (XmlPullParserException e) {
                } catch (IOException e) {
                }
            } else {
                ok = true;
            }
            return ok;
        }
    }

    /**
     * Folder counterpart of the item wrapper. Five folder classes are each tied to one element
     * name for both writing and reading.
     */
    public class SyncFolderHierarchyCreateOrUpdateType extends WSTypeBase implements IWSSerializable {
        public BaseFolderType Item;
        public SyncFolderHierarchyCreateOrUpdateType() { }
        public void serializeAttributes(StringBuilder sb) {
            super.serializeAttributes(sb);
        }

        public void serializeElements(StringBuilder sb) {
            super.serializeElements(sb);
            if( Item!=null ) {
                // As with items, only these five exact classes are written. Any other
                // BaseFolderType subclass produces no element.
                if (Item.getClass().equals(ContactsFolderType.class)) { Item.serialize(sb, "ContactsFolder", false); }
                if (Item.getClass().equals(TasksFolderType.class)) { Item.serialize(sb, "TasksFolder", false); }
                if (Item.getClass().equals(CalendarFolderType.class)) { Item.serialize(sb, "CalendarFolder", false);}
                if (Item.getClass().equals(FolderType.class)) { Item.serialize(sb, "Folder", false);}
                if (Item.getClass().equals(SearchFolderType.class)) { Item.serialize(sb, "SearchFolder", false); }
            }
        }

        @Override
        public boolean  deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly,  boolean  bElementsOnly ) {
            boolean ok = false;
            try {
                if (bAttributesOnly == false) {
                    if (xpp.getName().equals(ParentNodeName)) {
                        String nodeName = xpp.getName();
                        int tagType;
                        do {
                            tagType = xpp.next();
                            String TagName = xpp.getName();
                            if (tagType == XmlPullParser.END_TAG && TagName == ParentNodeName)
                                return true;
                        }
                        while (tagType != XmlPullParser.START_TAG);
                    }
                }
            } catch (Exception e) {
                return ok;
            }
            if (bAttributesOnly == false) {
                if (bElementsOnly) {
                    if (super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false)
                        return false;
                }
            } else {
                if (super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false)
                    return false;
            }

            if (bAttributesOnly == false) {
                try {
                    if (!(xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName))
                            && !(xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))) {
                        String sCurrTag;
                        int nDepth;
                        do {
                            sCurrTag = xpp.getName();
                            nDepth = xpp.getDepth();
                            // Recognised names mirror the five written in serializeElements. Any
                            // other start tag ends the loop.
                            if (xpp.getName().equals("CalendarFolder") ) {
                                CalendarFolderType Itemvalue = new CalendarFolderType();
                                Itemvalue.ParentTag = "CalendarFolder";
                                Itemvalue.deserialize(xpp, xpp.getName());
                                Item = Itemvalue;
                            } else if (xpp.getName().equals("TasksFolder") ) {
                                TasksFolderType Itemvalue = new TasksFolderType();
                                Itemvalue.ParentTag = "TasksFolder";
                                Itemvalue.deserialize(xpp, xpp.getName());
                                Item = Itemvalue;
                            } else if (xpp.getName().equals("Folder") ) {
                                FolderType Itemvalue = new FolderType();
                                Itemvalue.ParentTag = "Folder";
                                Itemvalue.deserialize(xpp, xpp.getName());
                                Item = Itemvalue;
                            } else if (xpp.getName().equals("SearchFolder") ) {
                                SearchFolderType Itemvalue = new SearchFolderType();
                                Itemvalue.ParentTag = "SearchFolder";
                                Itemvalue.deserialize(xpp, xpp.getName());
                                Item = Itemvalue;
                            } else if (xpp.getName().equals("ContactsFolder") ) {
                                ContactsFolderType Itemvalue = new ContactsFolderType();
                                Itemvalue.ParentTag = "ContactsFolder";
                                Itemvalue.deserialize(xpp, xpp.getName());
                                Item = Itemvalue;
                            } else break;
                        } while (xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth())
                                || xpp.next() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName));
                    }
                    // Parser and IO errors above leave this unset, so the caller sees false.
                    ok = true;
                } catch (XmlPullParserException e) { } catch (IOException e) { }
            } else {
                ok = true;
            }
            return ok;
        }
    }

    /**
     * Adds the object's previous identity and previous parent folder to the base changed-object
     * event.
     */
    public class MovedCopiedEventType extends BaseObjectChangedEventType implements IWSSerializable  {
        /**
         * Holds either an ItemIdType, written as OldItemId, or a FolderIdType, written as
         * OldFolderId. Any other value is skipped when serializing, since only those two exact
         * classes are checked.
         */
        public Object Item1;
        public FolderIdType OldParentFolderId;
        public MovedCopiedEventType() { }
        public void serializeAttributes(StringBuilder sb) {  super.serializeAttributes(sb);   }

        public void serializeElements(StringBuilder sb) {
            super.serializeElements(sb);
            // The two checks are exclusive because getClass() matches exactly one class. A null
            // Item1 writes neither element.
            if (Item1 != null && Item1.getClass().equals(ItemIdType.class)) { ((ItemIdType) Item1).serialize(sb, "OldItemId", false); }
            if (Item1 != null && Item1.getClass().equals(FolderIdType.class)) { ((FolderIdType) Item1).serialize(sb, "OldFolderId", false); }
            // Written after the base class elements and the old id. Null leaves the element out.
            if (OldParentFolderId != null) OldParentFolderId.serialize(sb, "OldParentFolderId", false);
        }

        @Override
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly,  boolean  bElementsOnly ) {
            boolean ok = false;
            try {
                if (bAttributesOnly == false) {
                    if (xpp.getName().equals(ParentNodeName)) {
                        String nodeName = xpp.getName();
                        int tagType;
                        do {
                            tagType = xpp.next();
                            String TagName = xpp.getName();
                            if (tagType == XmlPullParser.END_TAG && TagName == ParentNodeName)
                                return true;
                        }
                        while (tagType != XmlPullParser.START_TAG);
                    }
                }
            } catch (Exception e) {
                return ok;
            }
            if (bAttributesOnly == false) {
                if (bElementsOnly) {
                    if (super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false)
                        return false;
                }
            } else {
                if (super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false)
                    return false;
            }

            if (bAttributesOnly == false) {
                try {
                    if (!(xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName))
                            && !(xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))) {
                        String sCurrTag;
                        int nDepth;
                        do {
                            sCurrTag = xpp.getName();
                            nDepth = xpp.getDepth();
                            // OldFolderId and OldItemId both fill Item1, so whichever appears last
                            // wins. The element name decides which id class is built.
                            if (xpp.getName().equals("OldFolderId")) {
                                FolderIdType Item1value = new FolderIdType();
                                Item1value.ParentTag = "OldFolderId";
                                Item1value.deserialize(xpp, xpp.getName());
                                Item1 = Item1value;
                            } else if (xpp.getName().equals("OldItemId")) {
                                ItemIdType Item1value = new ItemIdType();
                                Item1value.ParentTag = "OldItemId";
                                Item1value.deserialize(xpp, xpp.getName());
                                Item1 = Item1value;
                            } else if (xpp.getName().equals("OldParentFolderId")) {
                                FolderIdType OldParentFolderIdvalue = new FolderIdType();
                                OldParentFolderIdvalue.ParentTag = "OldParentFolderId";
                                OldParentFolderIdvalue.deserialize(xpp, xpp.getName());
                                OldParentFolderId = OldParentFolderIdvalue;
                            } else break;
                        } while (xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth())
                                || xpp.next() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName));
                    }
                    ok = true;
                } catch (XmlPullParserException e) { } catch (IOException e) {  }
            } else {
                ok = true;
            }
            return ok;
        }
    }

    /**
     * Adds an optional unread count to the base changed-object event. Its presence on output is
     * governed by the Specified flag, not by the value.
     */
    public class ModifiedEventType extends BaseObjectChangedEventType implements IWSSerializable  {
        public int UnreadCount;
        public boolean UnreadCountSpecified;
        public ModifiedEventType() { }
        public void serializeAttributes(StringBuilder sb) { super.serializeAttributes(sb); }
        public void serializeElements(StringBuilder sb) {
            // The element is written only when UnreadCountSpecified is true. For example,
            // UnreadCount 3 appends <UnreadCount>3</UnreadCount>. A nonzero count with the flag
            // false writes nothing.
            super.serializeElements(sb); if (UnreadCountSpecified) { sb.append("<UnreadCount>").append(UnreadCount).append("</UnreadCount>"); }
        }

        @Override
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean  bAttributesOnly, boolean  bElementsOnly ) {
            boolean ok = false;
            try {
                if (bAttributesOnly == false) {
                    if (xpp.getName().equals(ParentNodeName)) {
                        String nodeName = xpp.getName();
                        int tagType;
                        do {
                            tagType = xpp.next();
                            String TagName = xpp.getName();
                            if (tagType == XmlPullParser.END_TAG && TagName == ParentNodeName)
                                return true;
                        }
                        while (tagType != XmlPullParser.START_TAG);
                    }
                }
            } catch (Exception e) {
                return ok;
            }
            if (bAttributesOnly == false) {
                if (bElementsOnly) {
                    if (super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false)
                        return false;
                }
            } else {
                if (super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false)
                    return false;
            }

            if (bAttributesOnly == false) {
                try {
                    if (!(xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName))
                            && !(xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))) {
                        String sCurrTag;
                        int nDepth;
                        do {
                            sCurrTag = xpp.getName();
                            nDepth = xpp.getDepth();
                            if (xpp.getName().equals("UnreadCount") ) {
                                // A missing or non-numeric value, or a failure in nextText, is
                                // swallowed. UnreadCount then keeps its previous value, which is 0
                                // for a new instance. On success, nextText leaves the parser on
                                // the element's end tag, and the loop condition then steps past
                                // it.
                                try {
                                    int UnreadCountvalue;
                                    String valstr = xpp.nextText();
                                    UnreadCountvalue = Integer.parseInt(valstr);
                                    UnreadCount = UnreadCountvalue;
                                } catch (Exception e) {
                                }
                            } else break;
                        } while (xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth())
                                || xpp.next() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName));
                    }
                    ok = true;
                } catch (XmlPullParserException e) {
                } catch (IOException e) {
                }
            } else {
                ok = true;
            }
            return ok;
        }
    }
}
