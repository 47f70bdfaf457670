package com.fennolix.exchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ExchangeServiceBinding extends WebServiceProxyBase
{
    /**
     * Target type for the Importance field; element text is converted to one of these by
     * convertObject.
     */
    public enum ImportanceChoicesType
    {
        Low,
        Normal,
        High,
    }
    
    /**
     * Target type for the Sensitivity field; element text is converted to one of these by
     * convertObject.
     */
    public enum SensitivityChoicesType
    {
        Normal,
        Personal,
        Private,
        Confidential,
    }

    /**
     * Inner (non-static) class, so each instance needs an enclosing ExchangeServiceBinding. All
     * fields are public and are filled by deserialize. Fields whose child element is absent keep
     * their prior values, except the five array fields, which are always reassigned.
     */
    public class ItemType extends WSTypeBase implements IWSSerializable
    {
        public String ItemClass;
        public String Subject;
        public SensitivityChoicesType Sensitivity;
        public BodyType Body;
        public String Culture;
        public boolean HasAttachments;
        public AttachmentType[] Attachments;
        public EffectiveRightsType EffectiveRights;
        public Date DateTimeReceived;
        public Date DateTimeSent;
        public Date DateTimeCreated;
        public int Size;
        public String LastModifiedName;
        public Date LastModifiedTime;
        public ItemIdType ItemId;
        public FolderIdType ParentFolderId;
        public MimeContentType MimeContent;
        public String[] Categories;
        public ImportanceChoicesType Importance;
        public String InReplyTo;
        public boolean IsSubmitted;
        public boolean IsDraft;
        public boolean IsFromMe;
        public boolean IsResend;
        public boolean IsUnmodified;
        public InternetHeaderType[] InternetMessageHeaders;
        public ResponseObjectType[] ResponseObjects;
        public boolean ReminderIsSet;
        public Date ReminderDueBy;
        public String ReminderMinutesBeforeStart;
        public String DisplayCc;
        public String DisplayTo;
        public ExtendedPropertyType[] ExtendedProperty;

        /**
         * Fills this item's public fields from the element named ParentNodeName. It returns false
         * on a parser or I/O error, a positioning failure or a failed base-type read; fields set
         * before the failure keep their new values. Child value conversions that fail are skipped
         * silently and do not change the result.
         */
        @Override
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
        {

            try
            {
                try
                {
                    if (!bAttributesOnly)
                    {
                        // Positioning step: when the parser sits on the parent's start tag, it
                        // moves forward to the first child start tag. When it is already inside
                        // the element, the position is left as it is.
                        if (xpp.getName().equals(ParentNodeName))
                        {
                            xpp.getName();
                            while (true)
                            {
                                int ev = xpp.next();
                                String dd = xpp.getName();

                                // Reaching the parent's end tag before any child start tag means
                                // the element has no child elements. The method returns true at
                                // once, with every field unchanged and super.deserialize never
                                // called.
                                if (ev == XmlPullParser.END_TAG && dd == ParentNodeName)
                                    return true;

                                if (ev == XmlPullParser.START_TAG)
                                    break;
                            }
                        }
                    }
                }
                catch (Exception Ex)
                {
                    // Any exception while positioning gives false before any field is touched.
                    return false;
                }

                // The base type's part is read with only one flag set: attributes only, or
                // elements only. When neither flag is set, super.deserialize is not called.
                if (bAttributesOnly)
                {
                    if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
                        return false;

                }
                else if (bElementsOnly)
                {
                    if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
                        return false;

                }


                // Child elements are read whenever attributes-only mode is off. In elements-only
                // mode that happens after the base type has read its share.
                if (!bAttributesOnly)
                {


                    // One collector per repeating field. Each is filled from both wrapped and bare
                    // occurrences and is converted to an array after the loop.
                    ArrayList<AttachmentType> listAttachments = new ArrayList<AttachmentType>();
                    ArrayList<String> listCategories = new ArrayList<String>();
                    ArrayList<InternetHeaderType> listInternetMessageHeaders = new ArrayList<InternetHeaderType>();
                    ArrayList<ResponseObjectType> listResponseObjects = new ArrayList<ResponseObjectType>();
                    ArrayList<ExtendedPropertyType> listExtendedProperty = new ArrayList<ExtendedPropertyType>();

                    // A self-closing parent tag, or a parser already on the parent's end tag, has
                    // no children to read. Every array field then ends up null.
                    if ((xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) ||
                            (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
                    {
                        // empty element, no children to read
                    }
                    else
                    {
                        while (true)
                        {
                            // The tag name and depth are recorded before dispatch so the check at
                            // the bottom of the loop can tell whether a branch moved the parser
                            // onto a new start tag.
                            String CurrentTagName = xpp.getName();
                            int CurrentDepth = xpp.getDepth();
                            if (xpp.getName().equals("MimeContent"))
                            {
                                // Single-valued complex children replace the field each time they
                                // occur, so the last occurrence wins.
                                MimeContentType newMimeContent = new MimeContentType();
                                newMimeContent.ParentTag = "MimeContent";
                                newMimeContent.deserialize(xpp, xpp.getName());
                                MimeContent = newMimeContent;
                            }
                            else if (xpp.getName().equals("ItemId"))
                            {
                                ItemIdType newItemId = new ItemIdType();
                                newItemId.ParentTag = "ItemId";
                                newItemId.deserialize(xpp, xpp.getName());
                                ItemId = newItemId;
                            }
                            else if (xpp.getName().equals("ParentFolderId"))
                            {
                                FolderIdType newParentFolderId = new FolderIdType();
                                newParentFolderId.ParentTag = "ParentFolderId";
                                newParentFolderId.deserialize(xpp, xpp.getName());
                                ParentFolderId = newParentFolderId;
                            }
                            else if (xpp.getName().equals("ItemClass"))
                            {
                                try
                                {
                                    // nextText() returns the element's text and leaves the parser
                                    // on its end tag. The bottom-of-loop check therefore advances
                                    // normally.
                                    String ItemClass_str = xpp.nextText();
                                    // The target type comes from the public field's declared type
                                    // by reflection. Renaming a field without changing the string
                                    // here makes getField throw, and the value is then dropped
                                    // silently.
                                    ItemClass = (String)WebServiceProxyBase.convertObject(ItemClass_str, this.getClass().getField("ItemClass").getType());
                                }
                                catch (Exception Ex)
                                {

                                }
                            }
                            else if (xpp.getName().equals("Subject"))
                            {
                                try
                                {
                                    String Subject_str = xpp.nextText();
                                    Subject = (String)WebServiceProxyBase.convertObject(Subject_str, this.getClass().getField("Subject").getType());
                                }
                                catch (Exception Ex)
                                {

                                }
                            }
                            else if (xpp.getName().equals("Sensitivity"))
                            {
                                try
                                {
                                    String Sensitivity_str = xpp.nextText();
                                    // Element text is converted to the enum by the field's
                                    // declared type. A failed conversion or cast leaves
                                    // Sensitivity as it was.
                                    Sensitivity = (SensitivityChoicesType)WebServiceProxyBase.convertObject(Sensitivity_str, this.getClass().getField("Sensitivity").getType());
                                }
                                catch (Exception Ex)
                                {

                                }
                            }
                            else if (xpp.getName().equals("Body"))
                            {
                                BodyType newBody = new BodyType();
                                newBody.ParentTag = "Body";
                                newBody.deserialize(xpp, xpp.getName());
                                Body = newBody;
                            }
                            else
                            {
                                // The dispatch is split into nested else chains. Each wrapper
                                // check, and the parse of the element that follows the wrapper,
                                // happens inside the else of the chain before it.
                                if (xpp.getName().equals("Attachments"))
                                {
                                    // Inside a wrapper, CurrentTagName holds the wrapper name. The
                                    // first next() steps past the wrapper start tag onto its first
                                    // child.
                                    CurrentTagName = xpp.getName();
                                    xpp.next();
                                    while (true)
                                    {
                                        AttachmentType newAttachments = null;
                                        // The wrapper loop runs until it meets the wrapper's own
                                        // name or any end tag. Only FileAttachment and
                                        // ItemAttachment start tags are parsed; every other event
                                        // is stepped over one at a time.
                                        if (!xpp.getName().equals(CurrentTagName) && xpp.getEventType() != XmlPullParser.END_TAG)
                                        {
                                            if (xpp.getName().equals("FileAttachment") && xpp.getEventType() == XmlPullParser.START_TAG)
                                            {
                                                newAttachments = new FileAttachmentType();
                                                newAttachments.ParentTag = "FileAttachment";
                                                newAttachments.deserialize(xpp, xpp.getName());
                                                listAttachments.add(newAttachments);

                                            }
                                            if (xpp.getName().equals("ItemAttachment") && xpp.getEventType() == XmlPullParser.START_TAG)
                                            {
                                                newAttachments = new ItemAttachmentType();
                                                newAttachments.ParentTag = "ItemAttachment";
                                                newAttachments.deserialize(xpp, xpp.getName());
                                                listAttachments.add(newAttachments);

                                            }

                                            xpp.next();

                                        }
                                        else
                                            break;
                                    }
                                    // This steps past the wrapper's closing event. The if-chain
                                    // that follows then tests the new current tag in this same
                                    // pass.
                                    xpp.next();
                                }


                                // A FileAttachment or ItemAttachment met directly, outside an
                                // Attachments wrapper, goes into the same list. Wrapped and bare
                                // attachments end up in one array in document order.
                                if (xpp.getName().equals("FileAttachment"))
                                {
                                    FileAttachmentType newAttachments = new FileAttachmentType();
                                    newAttachments.ParentTag = "FileAttachment";
                                    newAttachments.deserialize(xpp, xpp.getName());
                                    listAttachments.add(newAttachments);

                                }
                                else if (xpp.getName().equals("ItemAttachment"))
                                {
                                    ItemAttachmentType newAttachments = new ItemAttachmentType();
                                    newAttachments.ParentTag = "ItemAttachment";
                                    newAttachments.deserialize(xpp, xpp.getName());
                                    listAttachments.add(newAttachments);

                                }
                                else if (xpp.getName().equals("DateTimeReceived"))
                                {
                                    try
                                    {
                                        String DateTimeReceived_str = xpp.nextText();
                                        // Date text is converted by convertObject with the Date
                                        // target type. A failure leaves DateTimeReceived as it
                                        // was.
                                        DateTimeReceived = (Date)WebServiceProxyBase.convertObject(DateTimeReceived_str, this.getClass().getField("DateTimeReceived").getType());
                                    }
                                    catch (Exception Ex)
                                    {

                                    }
                                }
                                else if (xpp.getName().equals("Size"))
                                {
                                    try
                                    {
                                        String Size_str = xpp.nextText();
                                        // A value that does not parse as an int, such as "12.5" or
                                        // an empty string, leaves Size at its prior value (0 on a
                                        // new instance).
                                        Size = Integer.parseInt(Size_str);
                                    }
                                    catch (Exception Ex)
                                    {

                                    }
                                }
                                else
                                {
                                    if (xpp.getName().equals("Categories"))
                                    {
                                        // Categories uses the same wrapper walk as Attachments.
                                        // Only String children count, and any end tag ends the
                                        // walk.
                                        CurrentTagName = xpp.getName();
                                        xpp.next();
                                        while (true)
                                        {
                                            String newCategories = null;
                                            if (!xpp.getName().equals(CurrentTagName) && xpp.getEventType() != XmlPullParser.END_TAG)
                                            {
                                                if (xpp.getName().equals("String"))
                                                {

                                                    try
                                                    {
                                                        String newCategories_str = xpp.nextText();
                                                        // The conversion target is the Categories field's
                                                        // type, and the result is cast to String. A failure
                                                        // in either step skips this entry, so it is never
                                                        // added to the list.
                                                        newCategories = (String)WebServiceProxyBase.convertObject(newCategories_str, this.getClass().getField("Categories").getType());
                                                        listCategories.add(newCategories);
                                                    }
                                                    catch (Exception Ex)
                                                    {

                                                    }
                                                }

                                                xpp.next();

                                            }
                                            else
                                                break;
                                        }
                                        xpp.next();
                                    }


                                    // A String element met outside a Categories wrapper is still
                                    // collected as a category.
                                    if (xpp.getName().equals("String"))
                                    {

                                        try
                                        {
                                            String newCategories_str = xpp.nextText();
                                            String newCategories = (String)WebServiceProxyBase.convertObject(newCategories_str, this.getClass().getField("Categories").getType());
                                            listCategories.add(newCategories);
                                        }
                                        catch (Exception Ex)
                                        {

                                        }
                                    }

                                    else if (xpp.getName().equals("Importance"))
                                    {
                                        try
                                        {
                                            String Importance_str = xpp.nextText();
                                            Importance = (ImportanceChoicesType)WebServiceProxyBase.convertObject(Importance_str, this.getClass().getField("Importance").getType());
                                        }
                                        catch (Exception Ex)
                                        {

                                        }
                                    }
                                    else if (xpp.getName().equals("InReplyTo"))
                                    {
                                        try
                                        {
                                            String InReplyTo_str = xpp.nextText();
                                            InReplyTo = (String)WebServiceProxyBase.convertObject(InReplyTo_str, this.getClass().getField("InReplyTo").getType());
                                        }
                                        catch (Exception Ex)
                                        {

                                        }
                                    }
                                    else if (xpp.getName().equals("IsSubmitted"))
                                    {
                                        try
                                        {
                                            String IsSubmitted_str = xpp.nextText();
                                            // Boolean.parseBoolean never throws. It gives true
                                            // only for "true" in any letter case, so "1" or "yes"
                                            // gives false.
                                            IsSubmitted = Boolean.parseBoolean(IsSubmitted_str);
                                        }
                                        catch (Exception Ex)
                                        {

                                        }
                                    }
                                    else if (xpp.getName().equals("IsDraft"))
                                    {
                                        try
                                        {
                                            String IsDraft_str = xpp.nextText();
                                            IsDraft = Boolean.parseBoolean(IsDraft_str);
                                        }
                                        catch (Exception Ex)
                                        {

                                        }
                                    }
                                    else if (xpp.getName().equals("IsFromMe"))
                                    {
                                        try
                                        {
                                            String IsFromMe_str = xpp.nextText();
                                            IsFromMe = Boolean.parseBoolean(IsFromMe_str);
                                        }
                                        catch (Exception Ex)
                                        {

                                        }
                                    }
                                    else if (xpp.getName().equals("IsResend"))
                                    {
                                        try
                                        {
                                            String IsResend_str = xpp.nextText();
                                            IsResend = Boolean.parseBoolean(IsResend_str);
                                        }
                                        catch (Exception Ex)
                                        {

                                        }
                                    }
                                    else if (xpp.getName().equals("IsUnmodified"))
                                    {
                                        try
                                        {
                                            String IsUnmodified_str = xpp.nextText();
                                            IsUnmodified = Boolean.parseBoolean(IsUnmodified_str);
                                        }
                                        catch (Exception Ex)
                                        {

                                        }
                                    }
                                    else
                                    {
                                        if (xpp.getName().equals("InternetMessageHeaders"))
                                        {
                                            // InternetMessageHeaders wrapper: only
                                            // InternetMessageHeader children are parsed, and any
                                            // end tag ends the walk.
                                            CurrentTagName = xpp.getName();
                                            xpp.next();
                                            while (true)
                                            {
                                                InternetHeaderType newInternetMessageHeaders = null;
                                                if (!xpp.getName().equals(CurrentTagName) && xpp.getEventType() != XmlPullParser.END_TAG)
                                                {
                                                    if (xpp.getName().equals("InternetMessageHeader") && xpp.getEventType() == XmlPullParser.START_TAG)
                                                    {
                                                        newInternetMessageHeaders = new InternetHeaderType();
                                                        newInternetMessageHeaders.ParentTag = "InternetMessageHeader";
                                                        newInternetMessageHeaders.deserialize(xpp, xpp.getName());
                                                        listInternetMessageHeaders.add(newInternetMessageHeaders);

                                                    }

                                                    xpp.next();

                                                }
                                                else
                                                    break;
                                            }
                                            xpp.next();
                                        }


                                        // A bare InternetMessageHeader goes into the same header
                                        // list as wrapped ones.
                                        if (xpp.getName().equals("InternetMessageHeader"))
                                        {
                                            InternetHeaderType newInternetMessageHeaders = new InternetHeaderType();
                                            newInternetMessageHeaders.ParentTag = "InternetMessageHeader";
                                            newInternetMessageHeaders.deserialize(xpp, xpp.getName());
                                            listInternetMessageHeaders.add(newInternetMessageHeaders);

                                        }
                                        else if (xpp.getName().equals("DateTimeSent"))
                                        {
                                            try
                                            {
                                                String DateTimeSent_str = xpp.nextText();
                                                DateTimeSent = (Date)WebServiceProxyBase.convertObject(DateTimeSent_str, this.getClass().getField("DateTimeSent").getType());
                                            }
                                            catch (Exception Ex)
                                            {

                                            }
                                        }
                                        else if (xpp.getName().equals("DateTimeCreated"))
                                        {
                                            try
                                            {
                                                String DateTimeCreated_str = xpp.nextText();
                                                DateTimeCreated = (Date)WebServiceProxyBase.convertObject(DateTimeCreated_str, this.getClass().getField("DateTimeCreated").getType());
                                            }
                                            catch (Exception Ex)
                                            {

                                            }
                                        }
                                        else
                                        {
                                            // ResponseObjects wrapper: each known child name maps
                                            // to its own subtype, and all of them share one
                                            // ResponseObjectType list. The checks are separate
                                            // ifs, so after one child is parsed the tests that
                                            // follow look at wherever the parser stopped.
                                            if (xpp.getName().equals("ResponseObjects"))
                                            {
                                                CurrentTagName = xpp.getName();
                                                xpp.next();
                                                while (true)
                                                {
                                                    ResponseObjectType newResponseObjects = null;
                                                    if (!xpp.getName().equals(CurrentTagName) && xpp.getEventType() != XmlPullParser.END_TAG)
                                                    {
                                                        if (xpp.getName().equals("ForwardItem") && xpp.getEventType() == XmlPullParser.START_TAG)
                                                        {
                                                            newResponseObjects = new ForwardItemType();
                                                            newResponseObjects.ParentTag = "ForwardItem";
                                                            newResponseObjects.deserialize(xpp, xpp.getName());
                                                            listResponseObjects.add(newResponseObjects);

                                                        }
                                                        if (xpp.getName().equals("PostReplyItem") && xpp.getEventType() == XmlPullParser.START_TAG)
                                                        {
                                                            newResponseObjects = new PostReplyItemType();
                                                            newResponseObjects.ParentTag = "PostReplyItem";
                                                            newResponseObjects.deserialize(xpp, xpp.getName());
                                                            listResponseObjects.add(newResponseObjects);

                                                        }
                                                        if (xpp.getName().equals("SuppressReadReceipt") && xpp.getEventType() == XmlPullParser.START_TAG)
                                                        {
                                                            newResponseObjects = new SuppressReadReceiptType();
                                                            newResponseObjects.ParentTag = "SuppressReadReceipt";
                                                            newResponseObjects.deserialize(xpp, xpp.getName());
                                                            listResponseObjects.add(newResponseObjects);

                                                        }
                                                        if (xpp.getName().equals("AcceptItem") && xpp.getEventType() == XmlPullParser.START_TAG)
                                                        {
                                                            newResponseObjects = new AcceptItemType();
                                                            newResponseObjects.ParentTag = "AcceptItem";
                                                            newResponseObjects.deserialize(xpp, xpp.getName());
                                                            listResponseObjects.add(newResponseObjects);

                                                        }
                                                        if (xpp.getName().equals("ReplyAllToItem") && xpp.getEventType() == XmlPullParser.START_TAG)
                                                        {
                                                            newResponseObjects = new ReplyAllToItemType();
                                                            newResponseObjects.ParentTag = "ReplyAllToItem";
                                                            newResponseObjects.deserialize(xpp, xpp.getName());
                                                            listResponseObjects.add(newResponseObjects);

                                                        }
                                                        if (xpp.getName().equals("CancelCalendarItem") && xpp.getEventType() == XmlPullParser.START_TAG)
                                                        {
                                                            newResponseObjects = new CancelCalendarItemType();
                                                            newResponseObjects.ParentTag = "CancelCalendarItem";
                                                            newResponseObjects.deserialize(xpp, xpp.getName());
                                                            listResponseObjects.add(newResponseObjects);

                                                        }
                                                        if (xpp.getName().equals("DeclineItem") && xpp.getEventType() == XmlPullParser.START_TAG)
                                                        {
                                                            newResponseObjects = new DeclineItemType();
                                                            newResponseObjects.ParentTag = "DeclineItem";
                                                            newResponseObjects.deserialize(xpp, xpp.getName());
                                                            listResponseObjects.add(newResponseObjects);

                                                        }
                                                        if (xpp.getName().equals("TentativelyAcceptItem") && xpp.getEventType() == XmlPullParser.START_TAG)
                                                        {
                                                            newResponseObjects = new TentativelyAcceptItemType();
                                                            newResponseObjects.ParentTag = "TentativelyAcceptItem";
                                                            newResponseObjects.deserialize(xpp, xpp.getName());
                                                            listResponseObjects.add(newResponseObjects);

                                                        }
                                                        if (xpp.getName().equals("RemoveItem") && xpp.getEventType() == XmlPullParser.START_TAG)
                                                        {
                                                            newResponseObjects = new RemoveItemType();
                                                            newResponseObjects.ParentTag = "RemoveItem";
                                                            newResponseObjects.deserialize(xpp, xpp.getName());
                                                            listResponseObjects.add(newResponseObjects);

                                                        }
                                                        if (xpp.getName().equals("ReplyToItem") && xpp.getEventType() == XmlPullParser.START_TAG)
                                                        {
                                                            newResponseObjects = new ReplyToItemType();
                                                            newResponseObjects.ParentTag = "ReplyToItem";
                                                            newResponseObjects.deserialize(xpp, xpp.getName());
                                                            listResponseObjects.add(newResponseObjects);

                                                        }

                                                        // Steps past the event just handled. An unrecognized
                                                        // child is skipped one event at a time.
                                                        xpp.next();

                                                    }
                                                    else
                                                        break;
                                                }
                                                xpp.next();
                                            }


                                            // Response objects met outside the wrapper are
                                            // collected into the same list, keeping document
                                            // order.
                                            if (xpp.getName().equals("ForwardItem"))
                                            {
                                                ForwardItemType newResponseObjects = new ForwardItemType();
                                                newResponseObjects.ParentTag = "ForwardItem";
                                                newResponseObjects.deserialize(xpp, xpp.getName());
                                                listResponseObjects.add(newResponseObjects);

                                            }
                                            else if (xpp.getName().equals("PostReplyItem"))
                                            {
                                                PostReplyItemType newResponseObjects = new PostReplyItemType();
                                                newResponseObjects.ParentTag = "PostReplyItem";
                                                newResponseObjects.deserialize(xpp, xpp.getName());
                                                listResponseObjects.add(newResponseObjects);

                                            }
                                            else if (xpp.getName().equals("SuppressReadReceipt"))
                                            {
                                                SuppressReadReceiptType newResponseObjects = new SuppressReadReceiptType();
                                                newResponseObjects.ParentTag = "SuppressReadReceipt";
                                                newResponseObjects.deserialize(xpp, xpp.getName());
                                                listResponseObjects.add(newResponseObjects);

                                            }
                                            else if (xpp.getName().equals("AcceptItem"))
                                            {
                                                AcceptItemType newResponseObjects = new AcceptItemType();
                                                newResponseObjects.ParentTag = "AcceptItem";
                                                newResponseObjects.deserialize(xpp, xpp.getName());
                                                listResponseObjects.add(newResponseObjects);

                                            }
                                            else if (xpp.getName().equals("ReplyAllToItem"))
                                            {
                                                ReplyAllToItemType newResponseObjects = new ReplyAllToItemType();
                                                newResponseObjects.ParentTag = "ReplyAllToItem";
                                                newResponseObjects.deserialize(xpp, xpp.getName());
                                                listResponseObjects.add(newResponseObjects);

                                            }
                                            else if (xpp.getName().equals("CancelCalendarItem"))
                                            {
                                                CancelCalendarItemType newResponseObjects = new CancelCalendarItemType();
                                                newResponseObjects.ParentTag = "CancelCalendarItem";
                                                newResponseObjects.deserialize(xpp, xpp.getName());
                                                listResponseObjects.add(newResponseObjects);

                                            }
                                            else if (xpp.getName().equals("DeclineItem"))
                                            {
                                                DeclineItemType newResponseObjects = new DeclineItemType();
                                                newResponseObjects.ParentTag = "DeclineItem";
                                                newResponseObjects.deserialize(xpp, xpp.getName());
                                                listResponseObjects.add(newResponseObjects);

                                            }
                                            else if (xpp.getName().equals("TentativelyAcceptItem"))
                                            {
                                                TentativelyAcceptItemType newResponseObjects = new TentativelyAcceptItemType();
                                                newResponseObjects.ParentTag = "TentativelyAcceptItem";
                                                newResponseObjects.deserialize(xpp, xpp.getName());
                                                listResponseObjects.add(newResponseObjects);

                                            }
                                            else if (xpp.getName().equals("RemoveItem"))
                                            {
                                                RemoveItemType newResponseObjects = new RemoveItemType();
                                                newResponseObjects.ParentTag = "RemoveItem";
                                                newResponseObjects.deserialize(xpp, xpp.getName());
                                                listResponseObjects.add(newResponseObjects);

                                            }
                                            else if (xpp.getName().equals("ReplyToItem"))
                                            {
                                                ReplyToItemType newResponseObjects = new ReplyToItemType();
                                                newResponseObjects.ParentTag = "ReplyToItem";
                                                newResponseObjects.deserialize(xpp, xpp.getName());
                                                listResponseObjects.add(newResponseObjects);

                                            }
                                            else if (xpp.getName().equals("ReminderDueBy"))
                                            {
                                                try
                                                {
                                                    String ReminderDueBy_str = xpp.nextText();
                                                    ReminderDueBy = (Date)WebServiceProxyBase.convertObject(ReminderDueBy_str, this.getClass().getField("ReminderDueBy").getType());
                                                }
                                                catch (Exception Ex)
                                                {

                                                }
                                            }
                                            else if (xpp.getName().equals("ReminderIsSet"))
                                            {
                                                try
                                                {
                                                    String ReminderIsSet_str = xpp.nextText();
                                                    ReminderIsSet = Boolean.parseBoolean(ReminderIsSet_str);
                                                }
                                                catch (Exception Ex)
                                                {

                                                }
                                            }
                                            else if (xpp.getName().equals("ReminderMinutesBeforeStart"))
                                            {
                                                try
                                                {
                                                    String ReminderMinutesBeforeStart_str = xpp.nextText();
                                                    // ReminderMinutesBeforeStart is kept as text; no
                                                    // numeric conversion is done here.
                                                    ReminderMinutesBeforeStart = (String)WebServiceProxyBase.convertObject(ReminderMinutesBeforeStart_str, this.getClass().getField("ReminderMinutesBeforeStart").getType());
                                                }
                                                catch (Exception Ex)
                                                {

                                                }
                                            }
                                            else if (xpp.getName().equals("DisplayCc"))
                                            {
                                                try
                                                {
                                                    String DisplayCc_str = xpp.nextText();
                                                    DisplayCc = (String)WebServiceProxyBase.convertObject(DisplayCc_str, this.getClass().getField("DisplayCc").getType());
                                                }
                                                catch (Exception Ex)
                                                {

                                                }
                                            }
                                            else if (xpp.getName().equals("DisplayTo"))
                                            {
                                                try
                                                {
                                                    String DisplayTo_str = xpp.nextText();
                                                    DisplayTo = (String)WebServiceProxyBase.convertObject(DisplayTo_str, this.getClass().getField("DisplayTo").getType());
                                                }
                                                catch (Exception Ex)
                                                {

                                                }
                                            }
                                            else if (xpp.getName().equals("HasAttachments"))
                                            {
                                                try
                                                {
                                                    String HasAttachments_str = xpp.nextText();
                                                    // HasAttachments is read from its own element and is
                                                    // not derived from the Attachments array.
                                                    HasAttachments = Boolean.parseBoolean(HasAttachments_str);
                                                }
                                                catch (Exception Ex)
                                                {

                                                }
                                            }
                                            else if (xpp.getName().equals("ExtendedProperty"))
                                            {
                                                // ExtendedProperty elements are not wrapped. Each
                                                // occurrence is added to the list, so repeats pile
                                                // up instead of replacing.
                                                ExtendedPropertyType newExtendedProperty = new ExtendedPropertyType();
                                                newExtendedProperty.ParentTag = "ExtendedProperty";
                                                newExtendedProperty.deserialize(xpp, xpp.getName());
                                                listExtendedProperty.add(newExtendedProperty);
                                            }

                                            else if (xpp.getName().equals("Culture"))
                                            {
                                                try
                                                {
                                                    String Culture_str = xpp.nextText();
                                                    Culture = (String)WebServiceProxyBase.convertObject(Culture_str, this.getClass().getField("Culture").getType());
                                                }
                                                catch (Exception Ex)
                                                {

                                                }
                                            }
                                            else if (xpp.getName().equals("EffectiveRights"))
                                            {
                                                EffectiveRightsType newEffectiveRights = new EffectiveRightsType();
                                                newEffectiveRights.ParentTag = "EffectiveRights";
                                                newEffectiveRights.deserialize(xpp, xpp.getName());
                                                EffectiveRights = newEffectiveRights;
                                            }
                                            else if (xpp.getName().equals("LastModifiedName"))
                                            {
                                                try
                                                {
                                                    String LastModifiedName_str = xpp.nextText();
                                                    LastModifiedName = (String)WebServiceProxyBase.convertObject(LastModifiedName_str, this.getClass().getField("LastModifiedName").getType());
                                                }
                                                catch (Exception Ex)
                                                {
                                                }
                                            }
                                            else if (xpp.getName().equals("LastModifiedTime"))
                                            {
                                                try
                                                {
                                                    String LastModifiedTime_str = xpp.nextText();
                                                    LastModifiedTime = (Date)WebServiceProxyBase.convertObject(LastModifiedTime_str, this.getClass().getField("LastModifiedTime").getType());
                                                }
                                                catch (Exception Ex)
                                                {

                                                }
                                            }
                                            else
                                                break;
                                        }
                                    }
                                }
                            }
                            // The loop advances only when this pass left the parser where it began
                            // or on an end tag. If a branch stopped on a start tag with a
                            // different name or depth, that tag is the next child and is
                            // dispatched without calling next(). A wrapper branch renames
                            // CurrentTagName to the wrapper, so the tag after the wrapper always
                            // counts as new.
                            if (xpp.getEventType() == XmlPullParser.START_TAG && (CurrentTagName != xpp.getName() || CurrentDepth != xpp.getDepth()))
                                continue;
                            // One step forward; the parent's end tag finishes the child loop.
                            int ev = xpp.next();
                            if (ev == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))
                                break;
                        }
                    }


                    // Collected lists become arrays in document order. An empty list sets the
                    // field to null rather than a zero-length array, so callers must check for
                    // null.
                    if (listAttachments.size() > 0)
                    {
                        this.Attachments = new AttachmentType[listAttachments.size()];
                        for (int i = 0; i < listAttachments.size(); i++)
                            this.Attachments[i] = listAttachments.get(i);
                    }
                    else
                        this.Attachments = null;

                    if (listCategories.size() > 0)
                    {
                        this.Categories = new String[listCategories.size()];
                        for (int i = 0; i < listCategories.size(); i++)
                            this.Categories[i] = listCategories.get(i);
                    }
                    else
                        this.Categories = null;

                    if (listInternetMessageHeaders.size() > 0)
                    {
                        this.InternetMessageHeaders = new InternetHeaderType[listInternetMessageHeaders.size()];
                        for (int i = 0; i < listInternetMessageHeaders.size(); i++)
                            this.InternetMessageHeaders[i] = listInternetMessageHeaders.get(i);
                    }
                    else
                        this.InternetMessageHeaders = null;

                    if (listResponseObjects.size() > 0)
                    {
                        this.ResponseObjects = new ResponseObjectType[listResponseObjects.size()];
                        for (int i = 0; i < listResponseObjects.size(); i++)
                            this.ResponseObjects[i] = listResponseObjects.get(i);
                    }
                    else
                        this.ResponseObjects = null;

                    if (listExtendedProperty.size() > 0)
                    {
                        this.ExtendedProperty = new ExtendedPropertyType[listExtendedProperty.size()];
                        for (int i = 0; i < listExtendedProperty.size(); i++)
                            this.ExtendedProperty[i] = listExtendedProperty.get(i);
                    }
                    else
                        this.ExtendedProperty = null;
                }
            }
            catch (XmlPullParserException e)
            {
                // A malformed document ends the read with false. Fields and arrays already
                // assigned stay as they are.
                return false;
            }
            catch (IOException e)
            {
                return false;
            }
            // Success also covers items where some children were skipped or failed conversion.
            return true;

        }
    }
}
