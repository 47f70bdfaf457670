package com.fennolix.exchange;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Nested request and response types, each of which writes itself as XML elements and reads itself
 * back from an XmlPullParser. They are non-static inner classes, so an instance can only be
 * created through an enclosing ExchangeServiceBinding.
 */
public class ExchangeServiceBinding extends WebServiceProxyBase 
{
    /**
     * The constant name is written as the element text, since the enum's default toString is used,
     * so renaming a constant changes what is sent and what can be read back.
     */
    public enum DefaultShapeNamesType {
        
        /**
         * Only return the ItemId.
         */
        IdOnly, 
        
        /**
         * Return the default properties.
         */
        Default, 
        
        /**
         * Return all the properties for an item.
         */
        AllProperties, 
    }

    
    public enum CalendarItemUpdateOperationType {
        
        SendToNone, 
        SendOnlyToAll, 
        SendOnlyToChanged, 
        SendToAllAndSaveCopy, 
        SendToChangedAndSaveCopy, 
    }


    public enum ConflictResolutionType {
        
        /**
         * Never overwrite the item.
         */
        NeverOverwrite, 
        
        AutoResolve, 
        
        /**
         * Always overwrite.
         */
        AlwaysOverwrite, 
    }


    
    public enum FolderQueryTraversalType {
        
        /**
         * Retrieve the child folders at the level specified.
         */
        Shallow, 
        
        /**
         * Recursively obtain child folders.
         */
        Deep, 
        
        /**
         * Retrieve only folders that have been soft-deleted.
         */
        SoftDeleted, 
    }
    
    
    

    
    /**
     * A base shape plus optional extra property paths. A null field is left out of the XML
     * entirely.
     */
    public class FolderResponseShapeType extends WSTypeBase implements IWSSerializable 
    {
        public DefaultShapeNamesType BaseShape;
        
        public BasePathToElementType[] AdditionalProperties;
        
        public FolderResponseShapeType () {
            super();
        }
        
        @Override
        public void serializeAttributes(StringBuilder xml) {
            super.serializeAttributes(xml); 
        }
        
        @Override        
        public void serializeElements(StringBuilder xml) {
            super.serializeElements(xml); 
            // A null BaseShape writes no element at all, not an empty one.
            if(BaseShape == null)
            {
            }
            else
            {
                xml.append("<BaseShape>").append(this.BaseShape).append("</BaseShape>");
            }
            // Null writes nothing, while an empty array writes an empty wrapper element. Reading
            // that wrapper back yields null, so an empty array does not survive a round trip.
            if(AdditionalProperties == null)
            {
            }
            else if(AdditionalProperties == null)
            {
            }
            else
            {
                xml.append("<AdditionalProperties>");
                for(int i1 = 0; i1 < AdditionalProperties.length; i1++)
                { 
                    // The element name comes from the exact runtime class, not from instanceof. An
                    // entry of any class other than these four writes nothing, and since the four
                    // checks cannot both match, each entry writes at most once.
                    if(AdditionalProperties[i1].getClass().equals(BasePathToElementType.class))
                    {
                        this.AdditionalProperties[i1].serialize(xml, "Path",false);
                    }
                    if(AdditionalProperties[i1].getClass().equals(PathToIndexedFieldType.class))
                    {
                        this.AdditionalProperties[i1].serialize(xml, "IndexedFieldURI",false);
                    }
                    if(AdditionalProperties[i1].getClass().equals(PathToExtendedFieldType.class))
                    {
                        this.AdditionalProperties[i1].serialize(xml, "ExtendedFieldURI",false);
                    }
                    if(AdditionalProperties[i1].getClass().equals(PathToUnindexedFieldType.class))
                    {
                        this.AdditionalProperties[i1].serialize(xml, "FieldURI",false);
                    }
                }
                xml.append("</AdditionalProperties>");
            }
        }

        /**
         * With bAttributesOnly, only the base type's attributes are read. With bElementsOnly, the
         * base type's elements are read first, then this type's. With neither flag, only this
         * type's elements are read. Returns false on a parser or I/O error.
         */
        @Override
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            String sCurrTag;
            int nDepth;
            try 
            {
                // When the parser is not on the parent element, it is taken to be on the first
                // child already and is not advanced.
                if(!bAttributesOnly)
                {
                    if (xpp.getName().equals(ParentNodeName))
                    {
                        sCurrTag = xpp.getName();
                        // Move to the first child element; an element that closes first has no content
                        do {
                            int tagType = xpp.next();
                            String TagName = xpp.getName();
                            
                            if (tagType == XmlPullParser.END_TAG && TagName == ParentNodeName)
                            {
                                return true;
                            }
                        }
                        while (xpp.getEventType() != XmlPullParser.START_TAG);
                    }
                }
            }
            catch(Exception ex)
            {
                return false;
            }
            if(bAttributesOnly)
            {
                if(!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
                {
                    return false;
                }
            }
            else
            {
                if(bElementsOnly)
                {
                    if(!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
                    {
                        return false;
                    }
                }
            }
            try 
            {
                if(!bAttributesOnly)
                {
                    // Items from both the wrapped and the bare forms below go into this one list,
                    // in document order.
                    ArrayList AdditionalProperties_List = new ArrayList();
                    // Nothing is read when the parent is an empty element or is already closed.
                    // BaseShape then keeps its prior value and AdditionalProperties becomes null.
                    if( (xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) 
                        || (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
                    {
                    }
                    else
                    {
                        // Each pass handles one child. The first unrecognised child name ends the
                        // loop, with the parser left on that element.
                        do {
                            sCurrTag = xpp.getName();
                            nDepth = xpp.getDepth();
                            if (xpp.getName().equals("BaseShape"))
                            {
                                try {
                                    // nextText leaves the parser on BaseShape's end tag. The
                                    // target type comes from getField, which sees only public
                                    // fields, so the field must stay public under this name. A
                                    // value that fails to convert is dropped, and BaseShape keeps
                                    // its previous value.
                                    String valstr = xpp.nextText();
                                    BaseShape = (com.fennolix.exchange.ExchangeServiceBinding.DefaultShapeNamesType) WebServiceProxyBase.convertObject(valstr, this.getClass().getField("BaseShape").getType());
                                }
                                catch (Exception ex) {
                                }
                            }
                            else
                            {
                                if (xpp.getName().equals("AdditionalProperties"))
                                {
                                    sCurrTag = xpp.getName();
                                    // Step past the wrapper's start tag. The inner loop stops at
                                    // the first end tag or at a tag with the wrapper's name, and
                                    // the next() after it steps past that event.
                                    xpp.next();
                                    while(!xpp.getName().equals(sCurrTag) && xpp.getEventType() != XmlPullParser.END_TAG)
                                    {
                                        // The item's own deserialize consumes its element.
                                        // ParentTag records which of the four element names it was
                                        // read from.
                                        if(xpp.getName().equals("IndexedFieldURI")  && xpp.getEventType() == XmlPullParser.START_TAG)
                                        {
                                            PathToIndexedFieldType AdditionalProperties_Item = new PathToIndexedFieldType();
                                            AdditionalProperties_Item.ParentTag = "IndexedFieldURI";
                                            AdditionalProperties_Item.deserialize(xpp, xpp.getName());
                                            AdditionalProperties_List.add(AdditionalProperties_Item);
                                        }
                                        if(xpp.getName().equals("ExtendedFieldURI")  && xpp.getEventType() == XmlPullParser.START_TAG)
                                        {
                                            PathToExtendedFieldType AdditionalProperties_Item = new PathToExtendedFieldType();
                                            AdditionalProperties_Item.ParentTag = "ExtendedFieldURI";
                                            AdditionalProperties_Item.deserialize(xpp, xpp.getName());
                                            AdditionalProperties_List.add(AdditionalProperties_Item);
                                        }
                                        if(xpp.getName().equals("Path")  && xpp.getEventType() == XmlPullParser.START_TAG)
                                        {
                                            BasePathToElementType AdditionalProperties_Item = new BasePathToElementType();
                                            AdditionalProperties_Item.ParentTag = "Path";
                                            AdditionalProperties_Item.deserialize(xpp, xpp.getName());
                                            AdditionalProperties_List.add(AdditionalProperties_Item);
                                        }
                                        if(xpp.getName().equals("FieldURI")  && xpp.getEventType() == XmlPullParser.START_TAG)
                                        {
                                            PathToUnindexedFieldType AdditionalProperties_Item = new PathToUnindexedFieldType();
                                            AdditionalProperties_Item.ParentTag = "FieldURI";
                                            AdditionalProperties_Item.deserialize(xpp, xpp.getName());
                                            AdditionalProperties_List.add(AdditionalProperties_Item);
                                        }
                                        xpp.next();
                                    }
                                    xpp.next();
                                }
                                // The four path elements are also accepted directly under the
                                // parent, without the wrapper. Any other name ends the loop.
                                if (xpp.getName().equals("IndexedFieldURI"))
                                {
                                    PathToIndexedFieldType AdditionalProperties_Item = new PathToIndexedFieldType();
                                    AdditionalProperties_Item.ParentTag = "IndexedFieldURI";
                                    AdditionalProperties_Item.deserialize(xpp, xpp.getName());
                                    AdditionalProperties_List.add(AdditionalProperties_Item);
                                } else if (xpp.getName().equals("ExtendedFieldURI"))
                                {
                                    PathToExtendedFieldType AdditionalProperties_Item = new PathToExtendedFieldType();
                                    AdditionalProperties_Item.ParentTag = "ExtendedFieldURI";
                                    AdditionalProperties_Item.deserialize(xpp, xpp.getName());
                                    AdditionalProperties_List.add(AdditionalProperties_Item);
                                } else if (xpp.getName().equals("Path"))
                                {
                                    BasePathToElementType AdditionalProperties_Item = new BasePathToElementType();
                                    AdditionalProperties_Item.ParentTag = "Path";
                                    AdditionalProperties_Item.deserialize(xpp, xpp.getName());
                                    AdditionalProperties_List.add(AdditionalProperties_Item);
                                } else if (xpp.getName().equals("FieldURI"))
                                {
                                    PathToUnindexedFieldType AdditionalProperties_Item = new PathToUnindexedFieldType();
                                    AdditionalProperties_Item.ParentTag = "FieldURI";
                                    AdditionalProperties_Item.deserialize(xpp, xpp.getName());
                                    AdditionalProperties_List.add(AdditionalProperties_Item);
                                }
                                else
                                {
                                    break;
                                }
                            }
                        }
                        // Stay on the current event when it is a start tag differing from the one
                        // just handled in name or depth, since a nested reader may already stand
                        // on the next sibling. Otherwise advance one event, and stop only at the
                        // parent's end tag.
                        while (
                                (xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth())) 
                                || xpp.next() != XmlPullParser.END_TAG 
                                || !xpp.getName().equals(ParentNodeName));
                    }
                    // An empty list gives null, never a zero-length array.
                    if(AdditionalProperties_List.size()>0)
                    {
                        this.AdditionalProperties = new BasePathToElementType[AdditionalProperties_List.size()];
                        for(int i2 = 0; i2 < AdditionalProperties_List.size(); i2++)
                        {
                            AdditionalProperties[i2] = (BasePathToElementType) AdditionalProperties_List.get(i2);
                        }
                    }
                    else
                    {
                        AdditionalProperties = null;
                    }
                }
                return true;
            }
            catch(XmlPullParserException xpe)
            {
            }
            catch(IOException ioe)
            {
            }
            // Only parser and I/O errors reach here. Fields assigned before the error keep their
            // new values.
            return false;
        }
    }
    
    
    /**
     * One change to one item: the item's id and its field updates. Item is written before Updates.
     */
    public class ItemChangeType extends WSTypeBase implements IWSSerializable 
    {
        public BaseItemIdType Item;
        
        public ItemChangeDescriptionType[] Updates;
        
        public ItemChangeType () {
            super();
        }
        
        @Override
        public void serializeAttributes(StringBuilder xml) {
            super.serializeAttributes(xml); 
        }
        
        @Override        
        public void serializeElements(StringBuilder xml) {
            super.serializeElements(xml); 
            if(Item == null)
            {
            }
            else
            {
                // The id's element name comes from its exact runtime class. An id of any other
                // class writes nothing.
                if(Item.getClass().equals(ItemIdType.class))
                {
                    this.Item.serialize(xml, "ItemId",false);
                }
                if(Item.getClass().equals(RecurringMasterItemIdType.class))
                {
                    this.Item.serialize(xml, "RecurringMasterItemId",false);
                }
                if(Item.getClass().equals(OccurrenceItemIdType.class))
                {
                    this.Item.serialize(xml, "OccurrenceItemId",false);
                }
            }
            // As with AdditionalProperties, null writes nothing and an empty array writes an empty
            // wrapper, which reads back as null.
            if(Updates == null)
            {
            }
            else if(Updates == null)
            {
            }
            else
            {
                xml.append("<Updates>");
                for(int i1 = 0; i1 < Updates.length; i1++)
                { 
                    // An exact class match selects the element name. An update of any other class
                    // writes nothing.
                    if(Updates[i1].getClass().equals(DeleteItemFieldType.class))
                    {
                        this.Updates[i1].serialize(xml, "DeleteItemField",false);
                    }
                    if(Updates[i1].getClass().equals(SetItemFieldType.class))
                    {
                        this.Updates[i1].serialize(xml, "SetItemField",false);
                    }
                    if(Updates[i1].getClass().equals(AppendToItemFieldType.class))
                    {
                        this.Updates[i1].serialize(xml, "AppendToItemField",false);
                    }
                }
                xml.append("</Updates>");
            }
        }

        @Override
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            String sCurrTag;
            int nDepth;
            try 
            {
                if(!bAttributesOnly)
                {
                    if (xpp.getName().equals(ParentNodeName))
                    {
                        sCurrTag = xpp.getName();
                        // Move to the first child element; an element that closes first has no content
                        do {
                            int tagType = xpp.next();
                            String TagName = xpp.getName();
                            
                            // Returning here leaves Item and Updates untouched.
                            if (tagType == XmlPullParser.END_TAG && TagName == ParentNodeName)
                            {
                                return true;
                            }
                        }
                        while (xpp.getEventType() != XmlPullParser.START_TAG);
                    }
                }
            }
            catch(Exception ex)
            {
                return false;
            }
            if(bAttributesOnly)
            {
                if(!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
                {
                    return false;
                }
            }
            else
            {
                if(bElementsOnly)
                {
                    if(!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
                    {
                        return false;
                    }
                }
            }
            try 
            {
                if(!bAttributesOnly)
                {
                    ArrayList Updates_List = new ArrayList();
                    if( (xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) 
                        || (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
                    {
                    }
                    else
                    {
                        do {
                            sCurrTag = xpp.getName();
                            nDepth = xpp.getDepth();
                            // Any of the three id forms fills Item. If several appear, the last
                            // one read wins.
                            if (xpp.getName().equals("RecurringMasterItemId"))
                            {
                                RecurringMasterItemIdType LocalItem = new RecurringMasterItemIdType();
                                LocalItem.ParentTag = "RecurringMasterItemId";
                                LocalItem.deserialize(xpp, xpp.getName());
                                Item = LocalItem;
                            } else if (xpp.getName().equals("ItemId"))
                            {
                                ItemIdType LocalItem = new ItemIdType();
                                LocalItem.ParentTag = "ItemId";
                                LocalItem.deserialize(xpp, xpp.getName());
                                Item = LocalItem;
                            } else if (xpp.getName().equals("OccurrenceItemId"))
                            {
                                OccurrenceItemIdType LocalItem = new OccurrenceItemIdType();
                                LocalItem.ParentTag = "OccurrenceItemId";
                                LocalItem.deserialize(xpp, xpp.getName());
                                Item = LocalItem;
                            }
                            else
                            {
                                if (xpp.getName().equals("Updates"))
                                {
                                    // Updates in the wrapper are read until the wrapper's end tag,
                                    // then the parser steps past it.
                                    sCurrTag = xpp.getName();
                                    xpp.next();
                                    while(!xpp.getName().equals(sCurrTag) && xpp.getEventType() != XmlPullParser.END_TAG)
                                    {
                                        if(xpp.getName().equals("SetItemField")  && xpp.getEventType() == XmlPullParser.START_TAG)
                                        {
                                            SetItemFieldType Updates_Item = new SetItemFieldType();
                                            Updates_Item.ParentTag = "SetItemField";
                                            Updates_Item.deserialize(xpp, xpp.getName());
                                            Updates_List.add(Updates_Item);
                                        }
                                        if(xpp.getName().equals("DeleteItemField")  && xpp.getEventType() == XmlPullParser.START_TAG)
                                        {
                                            DeleteItemFieldType Updates_Item = new DeleteItemFieldType();
                                            Updates_Item.ParentTag = "DeleteItemField";
                                            Updates_Item.deserialize(xpp, xpp.getName());
                                            Updates_List.add(Updates_Item);
                                        }
                                        if(xpp.getName().equals("AppendToItemField")  && xpp.getEventType() == XmlPullParser.START_TAG)
                                        {
                                            AppendToItemFieldType Updates_Item = new AppendToItemFieldType();
                                            Updates_Item.ParentTag = "AppendToItemField";
                                            Updates_Item.deserialize(xpp, xpp.getName());
                                            Updates_List.add(Updates_Item);
                                        }
                                        xpp.next();
                                    }
                                    xpp.next();
                                }
                                // Update elements directly under the parent are accepted too. Any
                                // other name ends the loop, leaving the parser on it.
                                if (xpp.getName().equals("SetItemField"))
                                {
                                    SetItemFieldType Updates_Item = new SetItemFieldType();
                                    Updates_Item.ParentTag = "SetItemField";
                                    Updates_Item.deserialize(xpp, xpp.getName());
                                    Updates_List.add(Updates_Item);
                                } else if (xpp.getName().equals("DeleteItemField"))
                                {
                                    DeleteItemFieldType Updates_Item = new DeleteItemFieldType();
                                    Updates_Item.ParentTag = "DeleteItemField";
                                    Updates_Item.deserialize(xpp, xpp.getName());
                                    Updates_List.add(Updates_Item);
                                } else if (xpp.getName().equals("AppendToItemField"))
                                {
                                    AppendToItemFieldType Updates_Item = new AppendToItemFieldType();
                                    Updates_Item.ParentTag = "AppendToItemField";
                                    Updates_Item.deserialize(xpp, xpp.getName());
                                    Updates_List.add(Updates_Item);
                                }
                                else
                                {
                                    break;
                                }
                            }
                        }
                        while (
                                (xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth())) 
                                || xpp.next() != XmlPullParser.END_TAG 
                                || !xpp.getName().equals(ParentNodeName));
                    }
                    // When no updates are read, Updates is null.
                    if(Updates_List.size()>0)
                    {
                        this.Updates = new ItemChangeDescriptionType[Updates_List.size()];
                        for(int i2 = 0; i2 < Updates_List.size(); i2++)
                        {
                            Updates[i2] = (ItemChangeDescriptionType) Updates_List.get(i2);
                        }
                    }
                    else
                    {
                        Updates = null;
                    }
                }
                return true;
            }
            catch(XmlPullParserException xpe)
            {
            }
            catch(IOException ioe)
            {
            }
            return false;
        }
    }
    
    
    /**
     * The base subscription fields plus Timeout.
     */
    public class PullSubscriptionRequestType extends BaseSubscriptionRequestType implements IWSSerializable 
    {
        public int Timeout;
        
        public PullSubscriptionRequestType () {
            super();
        }
        
        @Override
        public void serializeAttributes(StringBuilder xml) {
            super.serializeAttributes(xml); 
        }
        
        @Override        
        public void serializeElements(StringBuilder xml) {
            super.serializeElements(xml); 
            // Timeout is a primitive, so it is always written, 0 included, whether or not a caller
            // set it.
            xml.append("<Timeout>").append(Integer.toString(this.Timeout)).append("</Timeout>");
        }

        @Override
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            String sCurrTag;
            int nDepth;
            try 
            {
                if(!bAttributesOnly)
                {
                    if (xpp.getName().equals(ParentNodeName))
                    {
                        sCurrTag = xpp.getName();
                        // Move to the first child element; an element that closes first has no content
                        do {
                            int tagType = xpp.next();
                            String TagName = xpp.getName();
                            
                            if (tagType == XmlPullParser.END_TAG && TagName == ParentNodeName)
                            {
                                return true;
                            }
                        }
                        while (xpp.getEventType() != XmlPullParser.START_TAG);
                    }
                }
            }
            catch(Exception ex)
            {
                return false;
            }
            if(bAttributesOnly)
            {
                if(!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
                {
                    return false;
                }
            }
            else
            {
                if(bElementsOnly)
                {
                    if(!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
                    {
                        return false;
                    }
                }
            }
            try 
            {
                if(!bAttributesOnly)
                {
                    if( (xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) 
                        || (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
                    {
                    }
                    else
                    {
                        do {
                            sCurrTag = xpp.getName();
                            nDepth = xpp.getDepth();
                            // Timeout is the only element recognised at this level. The base
                            // type's elements are read only when bElementsOnly is set.
                            if (xpp.getName().equals("Timeout"))
                            {
                                try {
                                    String valstr = xpp.nextText();
                                    // Text that does not parse leaves Timeout unchanged. For
                                    // example, "3000000000" exceeds 2147483647, so parseInt throws
                                    // and a fresh object keeps 0.
                                    Timeout = Integer.parseInt(valstr);
                                }
                                catch (Exception ex) {
                                }
                            }
                            else
                            {
                                break;
                            }
                        }
                        while (
                                (xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth())) 
                                || xpp.next() != XmlPullParser.END_TAG 
                                || !xpp.getName().equals(ParentNodeName));
                    }
                }
                return true;
            }
            catch(XmlPullParserException xpe)
            {
            }
            catch(IOException ioe)
            {
            }
            return false;
        }
    }
    
    
    /**
     * The base subscription fields plus StatusFrequency and URL.
     */
    public class PushSubscriptionRequestType extends BaseSubscriptionRequestType implements IWSSerializable 
    {
        public int StatusFrequency;
        
        public String URL;
        
        public PushSubscriptionRequestType () {
            super();
        }
        
        @Override
        public void serializeAttributes(StringBuilder xml) {
            super.serializeAttributes(xml); 
        }
        
        @Override        
        public void serializeElements(StringBuilder xml) {
            super.serializeElements(xml); 
            // StatusFrequency is always written, 0 included. URL is written only when non-null.
            xml.append("<StatusFrequency>").append(Integer.toString(this.StatusFrequency)).append("</StatusFrequency>");
            if(this.URL == null)
            {
            }
            else
            {
                xml.append("<URL>").append(this.URL).append("</URL>");
            }
        }

        @Override
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            String sCurrTag;
            int nDepth;
            try 
            {
                if(!bAttributesOnly)
                {
                    if (xpp.getName().equals(ParentNodeName))
                    {
                        sCurrTag = xpp.getName();
                        // Move to the first child element; an element that closes first has no content
                        do {
                            int tagType = xpp.next();
                            String TagName = xpp.getName();
                            
                            if (tagType == XmlPullParser.END_TAG && TagName == ParentNodeName)
                            {
                                return true;
                            }
                        }
                        while (xpp.getEventType() != XmlPullParser.START_TAG);
                    }
                }
            }
            catch(Exception ex)
            {
                return false;
            }
            if(bAttributesOnly)
            {
                if(!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
                {
                    return false;
                }
            }
            else
            {
                if(bElementsOnly)
                {
                    if(!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
                    {
                        return false;
                    }
                }
            }
            try 
            {
                if(!bAttributesOnly)
                {
                    if( (xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) 
                        || (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
                    {
                    }
                    else
                    {
                        do {
                            sCurrTag = xpp.getName();
                            nDepth = xpp.getDepth();
                            if (xpp.getName().equals("StatusFrequency"))
                            {
                                try {
                                    String valstr = xpp.nextText();
                                    // Text that does not parse as an int, including out-of-range
                                    // digits, leaves StatusFrequency unchanged.
                                    StatusFrequency = Integer.parseInt(valstr);
                                }
                                catch (Exception ex) {
                                }
                            }
                            else
                            {
                                if (xpp.getName().equals("URL"))
                                {
                                    try {
                                        String valstr = xpp.nextText();
                                        // The target type comes from the public URL field's
                                        // declared type. A failed conversion leaves URL unchanged.
                                        URL = (String) WebServiceProxyBase.convertObject(valstr, this.getClass().getField("URL").getType());
                                    }
                                    catch (Exception ex) {
                                    }
                                }
                                else
                                {
                                    break;
                                }
                            }
                        }
                        while (
                                (xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth())) 
                                || xpp.next() != XmlPullParser.END_TAG 
                                || !xpp.getName().equals(ParentNodeName));
                    }
                }
                return true;
            }
            catch(XmlPullParserException xpe)
            {
            }
            catch(IOException ioe)
            {
            }
            return false;
        }
    }
    

}
