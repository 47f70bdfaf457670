package com.fennolix.exchange;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Payload types are inner, non-static classes, so each instance needs an enclosing
 * ExchangeServiceBinding.
 */
public class ExchangeServiceBinding extends WebServiceProxyBase
{
    /**
     * Response to a folder item sync. Elements are written after the base class's, in the order
     * SyncState, IncludesLastItemInRange, Changes. Reading accepts them in any order.
     */
    public class SyncFolderItemsResponseMessageType extends ResponseMessageType implements IWSSerializable {
        /**
         * Default constructor.
         */
        public SyncFolderItemsResponseMessageType(){}
        /**
         * The synchronization state.
         */
        public String SyncState;
        /**
         * Does the synchronization include the last item in the range?
         */
        public boolean IncludesLastItemInRange;
        /**
         * Controls whether IncludesLastItemInRange is written at all. Deserialize sets the value
         * but never this flag.
         */
        public boolean IncludesLastItemInRangeSpecified;
        /**
         * The list of changes that occurred during synchronization.
         */
        public SyncFolderItemsChangesType Changes;

        public void serializeAttributes(StringBuilder sb){
            super.serializeAttributes(sb);
        }

        public void serializeElements(StringBuilder sb){
            super.serializeElements(sb);
            // SyncState is appended verbatim, so it must already be valid element text.
            if(SyncState!=null)
                    sb.append("<m:SyncState>").append(SyncState).append("</m:SyncState>");
            // Only the Specified flag controls output; a false value is written only when the flag
            // is set.
            if ( IncludesLastItemInRangeSpecified )
                sb.append("<m:IncludesLastItemInRange>").append(IncludesLastItemInRange).append("</m:IncludesLastItemInRange>");
            if(Changes!=null)
            {
                // Changes writes itself under the m:Changes tag.
                Changes.serialize(sb,"m:Changes",false);
            }
        }

        /**
         * Expects the parser on the parent's start tag. Returns true on success, including for an
         * empty parent, and false if positioning or the base class fails.
         */
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
        {
            boolean result = false;
            // A single-pass loop, so that break can jump straight to the final return.
            do
            {
                try
                {

                    int eventType = 0;
                    // Move to the first child element; an end tag of the parent first means it is empty
                    try
                    {
                        // In an attributes-only pass the parser is not moved, so it stays on the
                        // parent's start tag where the attributes are.
                        if (!bAttributesOnly && xpp.getName().equals(ParentNodeName))
                        {
                            String TagName = xpp.getName();

                            do
                            {
                                eventType = xpp.next();
                                TagName = xpp.getName();

                                if (eventType == XmlPullParser.END_TAG)
                                {
                                    if(TagName == ParentNodeName)
                                    {
                                        // An empty parent returns before the base class reads
                                        // anything.
                                        return true;
                                    }
                                }
                            }while(eventType != XmlPullParser.START_TAG);
                        }
                    }
                    catch (Exception e)
                    {
                        // getName returns null on events other than tags and similar, so a parser
                        // not positioned on a tag ends here with false.
                        return false;
                    }

                    // The base class reads its attributes here, or its elements when only elements
                    // are asked for. With both flags false it is not called from this method.
                    if (bAttributesOnly)
                    {
                        if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
                        {
                            break;
                        }
                    }
                    else
                    {
                        if (bElementsOnly)
                        {
                            if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
                            {
                                break;
                            }
                        }
                    }

                    if (!bAttributesOnly)
                    {
                        // A self-closing parent has no children to read.
                        if((eventType=xpp.getEventType()) == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName))
                        {
                            result = true;
                            break;
                        }

                        // Skips the loop when the base class has already consumed everything up to
                        // the parent's end tag.
                        if(!(eventType == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
                        {
                            String sCurrTag;
                            int nDepth;
                            do
                            {
                                // Tag name and depth are recorded so the loop condition can tell
                                // whether a child deserializer has already moved onto the next
                                // sibling's start tag. In that case next() is not called, so that
                                // sibling is not skipped.
                                sCurrTag = xpp.getName();
                                nDepth = xpp.getDepth();

                                // Children are accepted in any order. A repeated element
                                // overwrites the earlier value.
                                if(xpp.getName().equals("SyncState"))
                                {
                                    try
                                    {
                                        // nextText leaves the parser on this element's end tag,
                                        // and the loop condition then advances from there. It
                                        // throws if the element holds child tags; that is caught
                                        // here and SyncState keeps its previous value.
                                        String valstr = xpp.nextText();
                                        // The declared field type is looked up by reflection and
                                        // handed to the shared converter. Any failure leaves
                                        // SyncState unchanged.
                                        Field f1 = getClass().getField("SyncState");
                                        SyncState = (String)WebServiceProxyBase.convertObject(valstr, f1.getType());
                                    }
                                    catch(Exception ex)
                                    {
                                    }
                                }
                                else
                                if(xpp.getName().equals("IncludesLastItemInRange"))
                                {
                                    try
                                    {
                                        String valstr = xpp.nextText();
                                        // parseBoolean gives true only for "true" in any letter
                                        // case; any other text, including "1", gives false.
                                        // IncludesLastItemInRangeSpecified is not touched.
                                        IncludesLastItemInRange = Boolean.parseBoolean(valstr);
                                    }
                                    catch(Exception ex)
                                    {
                                    }
                                }
                                else
                                if(xpp.getName().equals("Changes"))
                                {
                                    SyncFolderItemsChangesType changesvalue1 = new SyncFolderItemsChangesType(); 
                                    // ParentTag is the local element name, without the m: prefix
                                    // used when writing.
                                    changesvalue1.ParentTag = "Changes";
                                    // The child reads its own subtree; where it leaves the parser
                                    // is handled by the loop condition.
                                    changesvalue1.deserialize(xpp,xpp.getName());
                                    Changes = changesvalue1;
                                }
                                else
                                {
                                    // Any other element ends the loop. The method still reports
                                    // success, and later children stay unread.
                                    break;
                                }

                            // Stay on a new start tag left by a child; otherwise advance until the parent's end tag
                            }while((xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag!=xpp.getName() || nDepth!=xpp.getDepth()))
                                    || xpp.next() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName));
                        }
                    }
                    // Reached even when a field's value failed to convert, since those errors are
                    // swallowed above.
                    result = true;
                }
                catch (XmlPullParserException e)
                {
                   
                }
                catch (IOException e)
                {
                }
            } while (false);

            return result;
        }
    }
    /**
     * Same layout and parsing rules as the item sync response, with a folder range flag and
     * hierarchy changes.
     */
    public class SyncFolderHierarchyResponseMessageType extends ResponseMessageType implements IWSSerializable {
        /**
         * The synchronization state.
         */
        public String SyncState;
        /**
         * Does the synchronization include the last folder in the range?
         */
        public boolean IncludesLastFolderInRange;
        /**
         * As for items, this controls output of IncludesLastFolderInRange and is never set by
         * deserialize.
         */
        public boolean IncludesLastFolderInRangeSpecified;
        /**
         * The list of changes that occurred during synchronization.
         */
        public SyncFolderHierarchyChangesType Changes;
        /**
         * Default constructor.
         */
        public SyncFolderHierarchyResponseMessageType(){}

        public void serializeAttributes(StringBuilder sb){
            super.serializeAttributes(sb);
        }

        public void serializeElements(StringBuilder sb){
            super.serializeElements(sb);
            if(SyncState!=null)
                    sb.append("<m:SyncState>").append(SyncState).append("</m:SyncState>");
            if ( IncludesLastFolderInRangeSpecified )
                sb.append("<m:IncludesLastFolderInRange>").append(IncludesLastFolderInRange).append("</m:IncludesLastFolderInRange>");
            if(Changes!=null)
            {
               Changes.serialize(sb,"m:Changes",false);
            }
        }
            

        /**
         * Same contract as the item sync response: the parser must be on the parent's start tag,
         * and true is returned on success.
         */
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
        {
            boolean result = false;
            do
            {
                try
                {

                    int eventType = 0;
                    // Move to the first child element; an end tag of the parent first means it is empty
                    try
                    {
                        // In an attributes-only pass the parser stays on the parent's start tag.
                        if (!bAttributesOnly && xpp.getName().equals(ParentNodeName))
                        {
                            String TagName = xpp.getName();

                            do
                            {
                                eventType = xpp.next();
                                TagName = xpp.getName();

                                if (eventType == XmlPullParser.END_TAG)
                                {
                                    if(TagName == ParentNodeName)
                                    {
                                        return true;
                                    }
                                }
                            }while(eventType != XmlPullParser.START_TAG);
                        }
                    }
                    catch (Exception e)
                    {
                        return false;
                    }

                    if (bAttributesOnly)
                    {
                        if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
                        {
                            break;
                        }
                    }
                    else
                    {
                        if (bElementsOnly)
                        {
                            if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
                            {
                                break;
                            }
                        }
                    }

                    if (!bAttributesOnly)
                    {
                        if((eventType=xpp.getEventType()) == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName))
                        {
                            result = true;
                            break;
                        }

                        if(!(eventType == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
                        {
                            String sCurrTag;
                            int nDepth;
                            do
                            {
                                sCurrTag = xpp.getName();
                                nDepth = xpp.getDepth();

                                if(xpp.getName().equals("SyncState"))
                                {
                                    try
                                    {
                                        // nextText leaves the parser on the end tag; a failure
                                        // keeps the previous SyncState.
                                        String valstr = xpp.nextText();
                                        Field f1 = getClass().getField("SyncState");
                                        SyncState = (String)WebServiceProxyBase.convertObject(valstr, f1.getType());
                                    }
                                    catch(Exception ex)
                                    {
                                    }
                                }
                                else
                                if(xpp.getName().equals("IncludesLastFolderInRange"))
                                {
                                    try
                                    {
                                        String valstr = xpp.nextText();
                                        // Only "true" in any letter case gives true; "1" and any
                                        // other text give false.
                                        IncludesLastFolderInRange = Boolean.parseBoolean(valstr);
                                    }
                                    catch(Exception ex)
                                    {
                                    }
                                }
                                else
                                if(xpp.getName().equals("Changes"))
                                {
                                    SyncFolderHierarchyChangesType changesvalue1 = new SyncFolderHierarchyChangesType(); 
                                    changesvalue1.ParentTag = "Changes";
                                    changesvalue1.deserialize(xpp,xpp.getName());
                                    Changes = changesvalue1;
                                }
                                else
                                {
                                    // An unknown element ends the loop, with success still
                                    // reported.
                                    break;
                                }

                            // Stay on a new start tag left by a child; otherwise advance until the parent's end tag
                            }while((xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag!=xpp.getName() || nDepth!=xpp.getDepth()))
                                    || xpp.next() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName));
                        }
                    }
                    // Reached even when a value failed to convert, since those errors are
                    // swallowed.
                    result = true;
                }
                catch (XmlPullParserException e)
                {
                    
                }
                catch (IOException e)
                {
                }
            } while (false);

            return result;
        }
    }
    /**
     * Response carrying attachments, each either a file attachment or an item attachment.
     */
    public class AttachmentInfoResponseMessageType extends ResponseMessageType implements IWSSerializable {
        /**
         * The list of attachments.
         */
           public AttachmentType [] Attachments;


        /**
         * Default constructor.
         */
        public AttachmentInfoResponseMessageType(){}

        public void serializeAttributes(StringBuilder sb){
            super.serializeAttributes(sb);
        }

        public void serializeElements(StringBuilder sb){
            super.serializeElements(sb);
            // The wrapper is written whenever the array is non-null, so an empty array still
            // produces an empty m:Attachments element.
            if(Attachments!=null && Attachments !=null )
            {
                sb.append("<m:Attachments>");
                for(int j=0;j<Attachments.length;j++)
                {
                    // Matching is by exact class, so subclasses of these two types, and
                    // AttachmentType itself, are skipped without output.
                    if(Attachments[j].getClass().equals(FileAttachmentType.class))
                         Attachments[j].serialize(sb,"FileAttachment",false);
                    if(Attachments[j].getClass().equals(ItemAttachmentType.class))
                         Attachments[j].serialize(sb,"ItemAttachment",false);
                }
                sb.append("</m:Attachments>");
            }
        }
            

        /**
         * Same contract as the other response types. Attachments is always reassigned on success,
         * to null when none were read.
         */
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
        {
            boolean result = false;
            do
            {
                // Collects attachments from both the wrapped and the bare form; the array is built
                // only after the parent is finished.
                ArrayList itemList =new ArrayList();

                try
                {
                    int eventType = 0;
                    // Move to the first child element; an end tag of the parent first means it is empty
                    try
                    {
                        if (!bAttributesOnly && xpp.getName().equals(ParentNodeName))
                        {
                            String TagName = xpp.getName();

                            do
                            {
                                eventType = xpp.next();
                                TagName = xpp.getName();

                                if (eventType == XmlPullParser.END_TAG)
                                {
                                    if(TagName == ParentNodeName)
                                    {
                                        return true;
                                    }
                                }
                            }while(eventType != XmlPullParser.START_TAG);
                        }
                    }
                    catch (Exception e)
                    {
                        return false;
                    }

                    if (bAttributesOnly)
                    {
                        if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
                        {
                            break;
                        }
                    }
                    else
                    {
                        if (bElementsOnly)
                        {
                            if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
                            {
                                break;
                            }
                        }
                    }

                    if (!bAttributesOnly)
                    {
                        if((eventType=xpp.getEventType()) == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName))
                        {
                            // A self-closing parent has no attachments, so any earlier array is
                            // dropped.
                            Attachments = null;
                            result = true;
                            break;
                        }

                        if(!(eventType == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
                        {
                            String sCurrTag;
                            int nDepth;
                            do
                            {
                                sCurrTag = xpp.getName();
                                nDepth = xpp.getDepth();

                                // A wrapping Attachments element is read here. Its FileAttachment
                                // and ItemAttachment children go into the same list as bare ones.
                                if(xpp.getName().equals("Attachments"))
                                {
                                    String TagName = xpp.getName();
                                    xpp.next();

                                    // Reading the wrapper stops at the next event named
                                    // Attachments, or at any end tag, whichever comes first.
                                    while (!xpp.getName().equals(TagName) && xpp.getEventType() != XmlPullParser.END_TAG)
                                    {
                                        if (xpp.getName().equals("FileAttachment") && xpp.getEventType() == XmlPullParser.START_TAG)
                                        {
                                            FileAttachmentType newitem = new FileAttachmentType();
                                            newitem.ParentTag = "FileAttachment";
                                            newitem.deserialize(xpp, xpp.getName());
                                            itemList.add(newitem);
                                        }
                                        if (xpp.getName().equals("ItemAttachment") && xpp.getEventType() == XmlPullParser.START_TAG)
                                        {
                                            ItemAttachmentType newitem = new ItemAttachmentType();
                                            newitem.ParentTag = "ItemAttachment";
                                            newitem.deserialize(xpp, xpp.getName());
                                            itemList.add(newitem);
                                        }
                                        // Steps past whatever the child deserializer left current
                                        // before the next child is tested.
                                        xpp.next();
                                     }
                                     // Moves past the wrapper. The event that follows then goes
                                     // through the checks below, and anything other than a bare
                                     // attachment ends the loop.
                                     xpp.next();
                                }

                                // Attachments placed directly under the parent, with no wrapper,
                                // are also accepted.
                                if(xpp.getName().equals("FileAttachment"))
                                {
                                    FileAttachmentType newitem = new FileAttachmentType();
                                    newitem.ParentTag = "FileAttachment";
                                    newitem.deserialize(xpp, xpp.getName());
                                    itemList.add(newitem);
                                }
                                else
                                  if(xpp.getName().equals("ItemAttachment"))
                                {
                                    ItemAttachmentType newitem = new ItemAttachmentType();
                                    newitem.ParentTag = "ItemAttachment";
                                    newitem.deserialize(xpp, xpp.getName());
                                    itemList.add(newitem);
                                }
                                else
                                {
                                    break;
                                }

                            // Stay on a new start tag left by a child; otherwise advance until the parent's end tag
                            }while((xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag!=xpp.getName() || nDepth!=xpp.getDepth()))
                                    || xpp.next() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName));
                        }
                    }

                    // An empty result becomes null rather than an empty array, so
                    // serializeElements then writes no Attachments wrapper at all. This also runs
                    // on an attributes-only pass, which therefore clears any Attachments set
                    // earlier.
                    if (itemList.size() > 0)
                    {
                        // Items keep document order. Two FileAttachment elements followed by one
                        // ItemAttachment give an array of length 3, with the item attachment at
                        // index 2.
                        Attachments = new AttachmentType[itemList.size()];
                        for (int i = 0; i < itemList.size(); i++)
                        {
                            Attachments[i] = ((AttachmentType)itemList.get(i));
                        }
                    }
                    else
                    {
                        Attachments = null;
                    }

                    result = true;
                }
                catch (XmlPullParserException e)
                {
                }
                catch (IOException e)
                {
                }
            } while (false);

            return result;
        }
    }
    /**
     * Response to an event poll with at most one Notification; a repeated element replaces the
     * earlier one.
     */
    public class GetEventsResponseMessageType extends ResponseMessageType implements IWSSerializable {
        /**
         * The notification object.
         */
          public NotificationType Notification;


        /**
         * Default constructor.
         */
        public GetEventsResponseMessageType(){}

        public void serializeAttributes(StringBuilder sb){
            super.serializeAttributes(sb);
        }

        public void serializeElements(StringBuilder sb){
            super.serializeElements(sb);
            if(Notification!=null)
            {
                Notification.serialize(sb,"m:Notification",false);
            }
        }
            

        /**
         * Same contract as the other response types. Notification keeps its old value when the
         * element is absent.
         */
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
        {
            boolean result = false;
            do
            {
                try
                {
                    int eventType = 0;
                    // Move to the first child element; an end tag of the parent first means it is empty
                    try
                    {
                        if (!bAttributesOnly && xpp.getName().equals(ParentNodeName))
                        {
                            String TagName = xpp.getName();

                            do
                            {
                                eventType = xpp.next();
                                TagName = xpp.getName();

                                if (eventType == XmlPullParser.END_TAG)
                                {
                                    if(TagName == ParentNodeName)
                                    {
                                        return true;
                                    }
                                }
                            }while(eventType != XmlPullParser.START_TAG);
                        }
                    }
                    catch (Exception e)
                    {
                        return false;
                    }

                    if (bAttributesOnly)
                    {
                        if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
                        {
                            break;
                        }
                    }
                    else
                    {
                        if (bElementsOnly)
                        {
                            if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
                            {
                                break;
                            }
                        }
                    }

                    if (!bAttributesOnly)
                    {
                        if((eventType=xpp.getEventType()) == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName))
                        {
                            result = true;
                            break;
                        }

                        if(!(eventType == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
                        {
                            String sCurrTag;
                            int nDepth;
                            do
                            {
                                sCurrTag = xpp.getName();
                                nDepth = xpp.getDepth();

                                if(xpp.getName().equals("Notification"))
                                {
                                    NotificationType newNotification = new NotificationType();
                                    newNotification.ParentTag = "Notification";
                                    newNotification.deserialize(xpp, xpp.getName());
                                    Notification = newNotification;
                                }
                                else
                                {
                                    // Anything other than Notification ends the loop, with success
                                    // reported.
                                    break;
                                }

                            // Stay on a new start tag left by a child; otherwise advance until the parent's end tag
                            }while((xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag!=xpp.getName() || nDepth!=xpp.getDepth()))
                                    || xpp.next() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName));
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
            } while (false);

            return result;
        }
    }
    /**
     * Change description whose single item is written under a tag naming its concrete type.
     */
    public class AppendToItemFieldType extends ItemChangeDescriptionType implements IWSSerializable {
        /**
         * The item holding the content to append.
         */
         public ItemType Item1;

        /**
         * Default constructor.
         */
        public AppendToItemFieldType(){}

        public void serializeAttributes(StringBuilder sb){
            super.serializeAttributes(sb);
        }

        public void serializeElements(StringBuilder sb){
            super.serializeElements(sb);
            if(Item1!=null)
            {
                 // Exact class matches decide the tag, so an item of an unlisted subclass writes
                 // nothing. At most one check can match, so the order of the checks does not
                 // matter.
                 if(Item1.getClass().equals(TaskType.class))
                         Item1.serialize(sb,"Task",false);
                 if(Item1.getClass().equals(CalendarItemType.class))
                         Item1.serialize(sb,"CalendarItem",false);
                 if(Item1.getClass().equals(MeetingResponseMessageType.class))
                         Item1.serialize(sb,"MeetingResponse",false);
                 if(Item1.getClass().equals(MessageType.class))
                         Item1.serialize(sb,"Message",false);
                 if(Item1.getClass().equals(ItemType.class))
                         Item1.serialize(sb,"Item",false);
                 if(Item1.getClass().equals(MeetingCancellationMessageType.class))
                         Item1.serialize(sb,"MeetingCancellation",false);
                 if(Item1.getClass().equals(ContactItemType.class))
                         Item1.serialize(sb,"Contact",false);
                 if(Item1.getClass().equals(MeetingRequestMessageType.class))
                         Item1.serialize(sb,"MeetingRequest",false);
                 if(Item1.getClass().equals(PostItemType.class))
                         Item1.serialize(sb,"PostItem",false);
                 if(Item1.getClass().equals(DistributionListType.class))
                        Item1.serialize(sb,"DistributionList",false);
                 if(Item1.getClass().equals(MeetingMessageType.class))
                         Item1.serialize(sb,"MeetingMessage",false);
            }
        }

        /**
         * Same contract as the response types; Item1 may be any of the item kinds matched below.
         */
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
        {
            boolean result = false;
            do
            {
                try
                {

                    int eventType = 0;
                    // Move to the first child element; an end tag of the parent first means it is empty
                    try
                    {
                        if (!bAttributesOnly && xpp.getName().equals(ParentNodeName))
                        {
                            String TagName = xpp.getName();

                            do
                            {
                                eventType = xpp.next();
                                TagName = xpp.getName();

                                if (eventType == XmlPullParser.END_TAG)
                                {
                                    if(TagName == ParentNodeName)
                                    {
                                        return true;
                                    }
                                }
                            }while(eventType != XmlPullParser.START_TAG);
                        }
                    }
                    catch (Exception e)
                    {
                        return false;
                    }

                    if (bAttributesOnly)
                    {
                        if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
                        {
                            break;
                        }
                    }
                    else
                    {
                        if (bElementsOnly)
                        {
                            if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
                            {
                                break;
                            }
                        }
                    }

                    if (!bAttributesOnly)
                    {
                        if((eventType=xpp.getEventType()) == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName))
                        {
                            result = true;
                            break;
                        }

                        if(!(eventType == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
                        {
                            String sCurrTag;
                            int nDepth;
                            do
                            {
                                sCurrTag = xpp.getName();
                                nDepth = xpp.getDepth();

                                // Each recognized item tag replaces Item1, so only the last one
                                // read is kept.
                                if(xpp.getName().equals("Task"))
                                {
                                    TaskType item1value = new TaskType();
                                    item1value.ParentTag = "Task";
                                    item1value.deserialize(xpp,xpp.getName());
                                    Item1 = item1value;
                                }
                                else
                                  if(xpp.getName().equals("Message"))
                                {
                                    MessageType item1value = new MessageType();
                                    item1value.ParentTag = "Message";
                                    item1value.deserialize(xpp,xpp.getName());
                                    Item1 = item1value;
                                }
                                else
                                  if(xpp.getName().equals("CalendarItem"))
                                {
                                    CalendarItemType item1value = new CalendarItemType();
                                    item1value.ParentTag = "CalendarItem";
                                    item1value.deserialize(xpp,xpp.getName());
                                    Item1 = item1value;
                                }
                                else
                                  if(xpp.getName().equals("MeetingMessage"))
                                {
                                    MeetingMessageType item1value = new MeetingMessageType();
                                    item1value.ParentTag = "MeetingMessage";
                                    item1value.deserialize(xpp,xpp.getName());
                                    Item1 = item1value;
                                }
                                else
                                  if(xpp.getName().equals("Contact"))
                                {
                                    ContactItemType item1value = new ContactItemType();
                                    item1value.ParentTag = "Contact";
                                    item1value.deserialize(xpp,xpp.getName());
                                    Item1 = item1value;
                                }
                                else
                                  if(xpp.getName().equals("MeetingRequest"))
                                {
                                    MeetingRequestMessageType item1value = new MeetingRequestMessageType();
                                    item1value.ParentTag = "MeetingRequest";
                                    item1value.deserialize(xpp,xpp.getName());
                                    Item1 = item1value;
                                }
                                else
                                  if(xpp.getName().equals("MeetingResponse"))
                                {
                                    MeetingResponseMessageType item1value = new MeetingResponseMessageType();
                                    item1value.ParentTag = "MeetingResponse";
                                    item1value.deserialize(xpp,xpp.getName());
                                    Item1 = item1value;
                                }
                                else
                                  if(xpp.getName().equals("PostItem"))
                                {
                                    PostItemType item1value = new PostItemType();
                                    item1value.ParentTag = "PostItem";
                                    item1value.deserialize(xpp,xpp.getName());
                                    Item1 = item1value;
                                }
                                else
                                  if(xpp.getName().equals("MeetingCancellation"))
                                {
                                    MeetingCancellationMessageType item1value = new MeetingCancellationMessageType();
                                    item1value.ParentTag = "MeetingCancellation";
                                    item1value.deserialize(xpp,xpp.getName());
                                    Item1 = item1value;
                                }
                                else
                                  if(xpp.getName().equals("Item"))
                                {
                                    ItemType item1value = new ItemType();
                                    item1value.ParentTag = "Item";
                                    item1value.deserialize(xpp,xpp.getName());
                                    Item1 = item1value;
                                }
                                else
                                  if(xpp.getName().equals("DistributionList"))
                                {
                                    DistributionListType item1value = new DistributionListType();
                                    item1value.ParentTag = "DistributionList";
                                    item1value.deserialize(xpp,xpp.getName());
                                    Item1 = item1value;
                                }
                                else
                                {
                                    // Any other element ends the loop. The method still reports
                                    // success, and Item1 keeps its earlier value.
                                    break;
                                }

                            // Stay on a new start tag left by a child; otherwise advance until the parent's end tag
                            }while((xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag!=xpp.getName() || nDepth!=xpp.getDepth()))
                                    || xpp.next() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName));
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
            } while (false);

            return result;
        }
    }

}
