package com.fennolix.exchange;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds the nested XML types of the binding. Each type writes its attributes and then its
 * elements, and reads itself back from a pull parser that starts on the type's own start tag.
 */
public class ExchangeServiceBinding extends WebServiceProxyBase 
{
    public enum AggregateType{
        Minimum,
        Maximum
    }
    
    public enum MailboxTypeType{
      Mailbox,
      PublicDL,
      PrivateDL,
      Contact,
      PublicFolder
    }
      

    /**
     * Adds no fields of its own. Deserialize only steps past the opening tag and then defers to
     * the base class.
     */
    public class BaseEmailAddressType extends  WSTypeBase implements   IWSSerializable
    {
        public BaseEmailAddressType()
        {
            super();
        }public void serializeAttributes(StringBuilder sb)
        {
            super.serializeAttributes(sb);
        }

        public void serializeElements(StringBuilder sb)
        {
            super.serializeElements(sb);
            
        }

          
/**
 * With bAttributesOnly set, only attributes are read and the parser stays on the start tag. With
 * bElementsOnly set, attribute reading is skipped. Returns false when the parser throws and true
 * otherwise, including when the element is empty.
 */
public boolean deserialize(XmlPullParser xpp, String ParentNodeName , boolean bAttributesOnly, boolean bElementsOnly)
        {
    // Step off the opening tag; reaching its end tag first means the element is empty
    try
    {
    if (bAttributesOnly == false && xpp.getName().equals(ParentNodeName) ==  true)
    {
        String sCurrTag = xpp.getName();
        int xv = 0;
        do
        {
            xv = xpp.next();
            sCurrTag = xpp.getName();
            if (xv == XmlPullParser.END_TAG && sCurrTag == ParentNodeName)
                return true;

        } while (xv != XmlPullParser.START_TAG);
    }
    } catch (Exception e) {
        return false;
    }


    // When both flags are false the base class is not called, so it reads nothing in that case.
    if (bAttributesOnly == true)
    {
        if (super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false)
            return false;
    }
    else 
    if (bElementsOnly == true)
    {
        if (super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false)
            return false;
    }
    if (bAttributesOnly==false)
    {
        try {
            // If the parser is on this element's self-closing start tag or its end tag, no
            // children remain to read.
            if ((xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) ||
                (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))) 
                    return true;
            
            xpp.getName();
            xpp.getDepth();
        } catch (XmlPullParserException e) {
            return false;
        }
    }
    return true;

        }

    };



/**
 * Carries a single Value attribute and no child elements.
 */
public class ExcludesValueType extends  WSTypeBase implements   IWSSerializable
{
    public String Value;
    public ExcludesValueType()
    {
        super();
    }public void serializeAttributes(StringBuilder sb)
    {
        super.serializeAttributes(sb);
        // A null Value leaves the attribute out entirely. Otherwise it is written inside single
        // quotes.
        if (Value  != null)
        {
            sb.append(" Value").append("='").append(Value).append("'");
        }

    }

    public void serializeElements(StringBuilder sb)
    {
        super.serializeElements(sb);
        
    }

      
public boolean deserialize(XmlPullParser xpp, String ParentNodeName , boolean bAttributesOnly, boolean bElementsOnly)
    {
// Step off the opening tag; reaching its end tag first means the element is empty
try
{
if (bAttributesOnly == false && xpp.getName().equals(ParentNodeName) ==  true)
{
    String sCurrTag = xpp.getName();
    int xv = 0;
    do
    {
        xv = xpp.next();
        sCurrTag = xpp.getName();
        if (xv == XmlPullParser.END_TAG && sCurrTag == ParentNodeName)
            return true;

    } while (xv != XmlPullParser.START_TAG);
}
} catch (Exception e) {
    return false;
}

if (bElementsOnly == false)
    try
    {
        // getAttributeValue gives null when the attribute is absent. The target type for
        // conversion is taken from the declared type of the Value field. Any exception leaves
        // Value unchanged.
        String attvalstr = xpp.getAttributeValue(null, "Value");
        Value = (String) WebServiceProxyBase.convertObject(attvalstr, getClass().getField("Value").getType());
    }
    catch (Exception e) 
    { 
    }

if (bAttributesOnly == true)
{
    if (super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false)
        return false;
}
else 
if (bElementsOnly == true)
{
    if (super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false)
        return false;
}
if (bAttributesOnly==false)
{
    try {
        if ((xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) ||
            (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))) 
                return true;
        
        xpp.getName();
        xpp.getDepth();
    } catch (XmlPullParserException e) {
        return false;
    }
}
return true;

    }

};



/**
 * Items holds Delete entries and Create or Update entries, in document order.
 */
public class SyncFolderHierarchyChangesType extends  WSTypeBase implements   IWSSerializable
{
    public Object[] Items;
    public SyncFolderHierarchyChangesType()
    {
        super();
    }public void serializeAttributes(StringBuilder sb)
    {
        super.serializeAttributes(sb);
    }

    public void serializeElements(StringBuilder sb)
    {
        super.serializeElements(sb);
        if (Items != null)
        {
            sb.append("<Items>");
            for (int i = 0; i < Items.length; i++)
            {
                // The class match is exact, so subclasses are skipped. Elements are appended
                // through their string form. Create and Update objects are both written as Update.
                if (Items[i].getClass().equals(SyncFolderHierarchyDeleteType.class))
                         sb.append("<Delete>").append(Items[i]).append("</Delete>");
                if (Items[i].getClass().equals(SyncFolderHierarchyCreateOrUpdateType.class))
                         sb.append("<Update>").append(Items[i]).append("</Update>");
               
            }
            sb.append("</Items>");
        }

    }

      
public boolean deserialize(XmlPullParser xpp, String ParentNodeName , boolean bAttributesOnly, boolean bElementsOnly)
    {
// Step off the opening tag; reaching its end tag first means the element is empty
try
{
if (bAttributesOnly == false && xpp.getName().equals(ParentNodeName) ==  true)
{
    String sCurrTag = xpp.getName();
    int xv = 0;
    do
    {
        xv = xpp.next();
        sCurrTag = xpp.getName();
        if (xv == XmlPullParser.END_TAG && sCurrTag == ParentNodeName)
            return true;

    } while (xv != XmlPullParser.START_TAG);
}
} catch (Exception e) {
    return false;
}


if (bAttributesOnly == true)
{
    if (super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false)
        return false;
}
else 
if (bElementsOnly == true)
{
    if (super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false)
        return false;
}
if (bAttributesOnly==false)
{
    // Collects children in the order they are read. The array is built only after the loop ends.
    ArrayList<Object> Itemsarray = new ArrayList<Object>();
    try {



        // The body is read only when this element is neither self-closing nor already at its end
        // tag.
        if ((xpp.getEventType() != XmlPullParser.START_TAG || !xpp.isEmptyElementTag() || !xpp.getName().equals(ParentNodeName)) &&
            (xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName)))
        {
        while (true)
        {
            String sCurrTag = xpp.getName();
            int  nDepth = xpp.getDepth();

        
            Object Itemsvalue;
            // Create and Update both produce SyncFolderHierarchyCreateOrUpdateType. The tag name
            // is passed to deserialize but is not stored in the object. Any other tag ends the
            // loop.
            if (xpp.getName().equals("Delete"))
            {
                Itemsvalue = new SyncFolderHierarchyDeleteType();
                ((SyncFolderHierarchyDeleteType)Itemsvalue).deserialize(xpp, xpp.getName());
                Itemsarray.add(Itemsvalue);
            }
            else
                if (xpp.getName().equals("Update"))
            {
                Itemsvalue = new SyncFolderHierarchyCreateOrUpdateType();
                ((SyncFolderHierarchyCreateOrUpdateType)Itemsvalue).deserialize(xpp, xpp.getName());
                Itemsarray.add(Itemsvalue);
            }
            else
               if (xpp.getName().equals("Create"))
            {
                Itemsvalue = new SyncFolderHierarchyCreateOrUpdateType();
                ((SyncFolderHierarchyCreateOrUpdateType)Itemsvalue).deserialize(xpp, xpp.getName());
                Itemsarray.add(Itemsvalue);
            }

            else
                break;
        
        // If a child's deserialize left the parser on a start tag with a different name or depth,
        // that tag is the next sibling, so the loop continues without advancing. Otherwise it
        // advances one event and stops at this element's end tag.
        if (xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()))
        {
            // The child already moved the parser onto the next start tag
            continue;
        } 
        else
        {
            if (xpp.next() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName) == true)
                break;
        }

        }
        }
    } catch (XmlPullParserException e) {
        return false;
    } catch (IOException e) {
        return false;
    }
    // An empty result sets Items to null rather than to a zero-length array, so readers see null
    // both when the list is absent and when it is empty.
    if (Itemsarray.size() > 0)
    {
        Items = new Object[Itemsarray.size()];
        for (int i = 0; i < Itemsarray.size(); i++)
        {
            Items[i] = Itemsarray.get(i);
        }
    } else
        Items = null;
}
return true;

    }

};


/**
 * Items keeps the events in the order read, whether or not they came inside an Items wrapper.
 */
public class NotificationType extends  WSTypeBase implements   IWSSerializable
{
    public BaseNotificationEventType[] Items;
    public String SubscriptionId;
    public String PreviousWatermark;
    public boolean MoreEvents;
    public NotificationType()
    {
        super();
    }public void serializeAttributes(StringBuilder sb)
    {
        super.serializeAttributes(sb);
    }

    public void serializeElements(StringBuilder sb)
    {
        super.serializeElements(sb);
        if (SubscriptionId != null)
             sb.append("<SubscriptionId>").append(SubscriptionId).append("</SubscriptionId>");
        if (PreviousWatermark != null)
             sb.append("<PreviousWatermark>").append(PreviousWatermark).append("</PreviousWatermark>");
        // MoreEvents is always written, as true or false. SubscriptionId and PreviousWatermark are
        // left out when null.
        sb.append("<MoreEvents>").append(MoreEvents).append("</MoreEvents>");
        // Items are written with no wrapper element, and the element name comes from an exact
        // class match. Every BaseObjectChangedEventType is written as NewMailEvent and every
        // MovedCopiedEventType as CopiedEvent. Created, Deleted and Moved events that were read in
        // therefore go out under those names.
        if (Items != null)
        {
            if (Items != null)
            for (int i = 0; i < Items.length; i++)
            {
                // Subclasses not listed here, or any other class, are written nothing at all.
                if (Items[i].getClass().equals(ModifiedEventType.class))
                         Items[i].serialize(sb, "ModifiedEvent", false);
                if (Items[i].getClass().equals(BaseObjectChangedEventType.class))
                         Items[i].serialize(sb, "NewMailEvent", false);
                if (Items[i].getClass().equals(BaseNotificationEventType.class))
                         Items[i].serialize(sb, "StatusEvent", false);
                if (Items[i].getClass().equals(MovedCopiedEventType.class))
                         Items[i].serialize(sb, "CopiedEvent", false);
               
            }

        }

    }

      
public boolean deserialize(XmlPullParser xpp, String ParentNodeName , boolean bAttributesOnly, boolean bElementsOnly)
    {
// Step off the opening tag; reaching its end tag first means the element is empty
try
{
if (bAttributesOnly == false && xpp.getName().equals(ParentNodeName) ==  true)
{
    String sCurrTag = xpp.getName();
    int xv = 0;
    do
    {
        xv = xpp.next();
        sCurrTag = xpp.getName();
        if (xv == XmlPullParser.END_TAG && sCurrTag == ParentNodeName)
            return true;

    } while (xv != XmlPullParser.START_TAG);
}
} catch (Exception e) {
    return false;
}


if (bAttributesOnly == true)
{
    if (super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false)
        return false;
}
else 
if (bElementsOnly == true)
{
    if (super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false)
        return false;
}
if (bAttributesOnly==false)
{
    // Typed as the base event class, so every event subclass fits in one list.
    ArrayList<BaseNotificationEventType> Itemsarray = new ArrayList<BaseNotificationEventType>();
    try {
        if ((xpp.getEventType() != XmlPullParser.START_TAG || !xpp.isEmptyElementTag() || !xpp.getName().equals(ParentNodeName)) &&
            (xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName)))
        {
        while (true)
        {
            String sCurrTag = xpp.getName();
            int  nDepth = xpp.getDepth();
        // Scalar children are read with nextText, which leaves the parser on the child's end tag;
        // the advance at the loop's end then moves past it. A conversion failure is swallowed, and
        // the field keeps its previous value.
        if (xpp.getName().equals("SubscriptionId"))
            try
         {
              String valstr = xpp.nextText();
              SubscriptionId = (String) WebServiceProxyBase.convertObject(valstr, getClass().getField("SubscriptionId").getType());
         } catch (Exception e) { }
        else if (xpp.getName().equals("PreviousWatermark"))
            try
         {
              String valstr = xpp.nextText();
              PreviousWatermark = (String) WebServiceProxyBase.convertObject(valstr, getClass().getField("PreviousWatermark").getType());
         } catch (Exception e) { }
        else if (xpp.getName().equals("MoreEvents"))
            try
         {
              String valstr = xpp.nextText();
              // Any text other than "true" (ignoring case) gives false, and so does a missing
              // value.
              MoreEvents = Boolean.parseBoolean(valstr);
         } catch (Exception e) { }
        else
        {
        // Inside an Items wrapper, each recognised event child is read and its source tag is kept
        // in ParentTag. The checks are separate ifs, so each child is tested against every name.
        // The parser advances one event per pass.
        if (xpp.getName().equals("Items"))
        {
            String sTag = xpp.getName();
            xpp.next();
            // The loop stops at the first end tag of any name, or at a tag named Items.
            while (!xpp.getName().equals(sTag) && (xpp.getEventType() != XmlPullParser.END_TAG))
            {
                BaseNotificationEventType Itemsvalue;
                if (xpp.getName().equals("CreatedEvent") && xpp.getEventType() == XmlPullParser.START_TAG)
                {
                    Itemsvalue = new BaseObjectChangedEventType();
                    ((BaseObjectChangedEventType)Itemsvalue).ParentTag = "CreatedEvent";
                    ((BaseObjectChangedEventType)Itemsvalue).deserialize(xpp, xpp.getName());
                    Itemsarray.add(Itemsvalue);
                }
                if (xpp.getName().equals("CopiedEvent") && xpp.getEventType() == XmlPullParser.START_TAG)
                {
                    Itemsvalue = new MovedCopiedEventType();
                    ((MovedCopiedEventType)Itemsvalue).ParentTag = "CopiedEvent";
                    ((MovedCopiedEventType)Itemsvalue).deserialize(xpp, xpp.getName());
                    Itemsarray.add(Itemsvalue);
                }
                if (xpp.getName().equals("NewMailEvent") && xpp.getEventType() == XmlPullParser.START_TAG)
                {
                    Itemsvalue = new BaseObjectChangedEventType();
                    ((BaseObjectChangedEventType)Itemsvalue).ParentTag = "NewMailEvent";
                    ((BaseObjectChangedEventType)Itemsvalue).deserialize(xpp, xpp.getName());
                    Itemsarray.add(Itemsvalue);
                }
                if (xpp.getName().equals("ModifiedEvent") && xpp.getEventType() == XmlPullParser.START_TAG)
                {
                    Itemsvalue = new ModifiedEventType();
                    ((ModifiedEventType)Itemsvalue).ParentTag = "ModifiedEvent";
                    ((ModifiedEventType)Itemsvalue).deserialize(xpp, xpp.getName());
                    Itemsarray.add(Itemsvalue);
                }
                if (xpp.getName().equals("MovedEvent") && xpp.getEventType() == XmlPullParser.START_TAG)
                {
                    Itemsvalue = new MovedCopiedEventType();
                    ((MovedCopiedEventType)Itemsvalue).ParentTag = "MovedEvent";
                    ((MovedCopiedEventType)Itemsvalue).deserialize(xpp, xpp.getName());
                    Itemsarray.add(Itemsvalue);
                }
                if (xpp.getName().equals("DeletedEvent") && xpp.getEventType() == XmlPullParser.START_TAG)
                {
                    Itemsvalue = new BaseObjectChangedEventType();
                    ((BaseObjectChangedEventType)Itemsvalue).ParentTag = "DeletedEvent";
                    ((BaseObjectChangedEventType)Itemsvalue).deserialize(xpp, xpp.getName());
                    Itemsarray.add(Itemsvalue);
                }
                
                if (xpp.getName().equals("StatusEvent") && xpp.getEventType() == XmlPullParser.START_TAG)
                {
                    Itemsvalue = new BaseNotificationEventType();
                    ((BaseNotificationEventType)Itemsvalue).ParentTag = "StatusEvent";
                    ((BaseNotificationEventType)Itemsvalue).deserialize(xpp, xpp.getName());
                    Itemsarray.add(Itemsvalue);
                }

            xpp.next();
        }
        // Steps past the event that ended the wrapper loop before the current tag is matched
        // below.
        xpp.next();
        }


            // Event elements that sit directly under the notification are accepted as well. Any
            // tag that is not an event name ends the whole child loop, so unknown children stop
            // parsing early.
            BaseNotificationEventType Itemsvalue;
            if (xpp.getName().equals("CreatedEvent"))
            {
                Itemsvalue = new BaseObjectChangedEventType();
                ((BaseObjectChangedEventType)Itemsvalue).ParentTag = "CreatedEvent";
                ((BaseObjectChangedEventType)Itemsvalue).deserialize(xpp, xpp.getName());
                Itemsarray.add(Itemsvalue);
            }
            else
                if (xpp.getName().equals("CopiedEvent"))
            {
                Itemsvalue = new MovedCopiedEventType();
                ((MovedCopiedEventType)Itemsvalue).ParentTag = "CopiedEvent";
                ((MovedCopiedEventType)Itemsvalue).deserialize(xpp, xpp.getName());
                Itemsarray.add(Itemsvalue);
            }
            else
               if (xpp.getName().equals("NewMailEvent"))
            {
                Itemsvalue = new BaseObjectChangedEventType();
                ((BaseObjectChangedEventType)Itemsvalue).ParentTag = "NewMailEvent";
                ((BaseObjectChangedEventType)Itemsvalue).deserialize(xpp, xpp.getName());
                Itemsarray.add(Itemsvalue);
            }
            else
               if (xpp.getName().equals("ModifiedEvent"))
            {
                Itemsvalue = new ModifiedEventType();
                ((ModifiedEventType)Itemsvalue).ParentTag = "ModifiedEvent";
                ((ModifiedEventType)Itemsvalue).deserialize(xpp, xpp.getName());
                Itemsarray.add(Itemsvalue);
            }
            else
               if (xpp.getName().equals("MovedEvent"))
            {
                Itemsvalue = new MovedCopiedEventType();
                ((MovedCopiedEventType)Itemsvalue).ParentTag = "MovedEvent";
                ((MovedCopiedEventType)Itemsvalue).deserialize(xpp, xpp.getName());
                Itemsarray.add(Itemsvalue);
            }
            else
               if (xpp.getName().equals("DeletedEvent"))
            {
                Itemsvalue = new BaseObjectChangedEventType();
                ((BaseObjectChangedEventType)Itemsvalue).ParentTag = "DeletedEvent";
                ((BaseObjectChangedEventType)Itemsvalue).deserialize(xpp, xpp.getName());
                Itemsarray.add(Itemsvalue);
            }
            else
               if (xpp.getName().equals("StatusEvent"))
            {
                Itemsvalue = new BaseNotificationEventType();
                ((BaseNotificationEventType)Itemsvalue).ParentTag = "StatusEvent";
                ((BaseNotificationEventType)Itemsvalue).deserialize(xpp, xpp.getName());
                Itemsarray.add(Itemsvalue);
            }

            else
                break;
        }

            
           
        // The same advance rule as the hierarchy loop: do not step past a start tag that a child
        // has already reached.
        if (xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()))
        {
            // The child already moved the parser onto the next start tag
            continue;
        } 
        else
        {
            if (xpp.next() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName) == true)
                break;
        }

        }
        }
    } catch (XmlPullParserException e) {
        return false;
    } catch (IOException e) {
        return false;
    }
    // Same rule as in the hierarchy type: no events gives null, not an empty array.
    if (Itemsarray.size() > 0)
    {
        Items = new BaseNotificationEventType[Itemsarray.size()];
        for (int i = 0; i < Itemsarray.size(); i++)
        {
            Items[i] = (BaseNotificationEventType)Itemsarray.get(i);
        }
    } else
        Items = null;
}
return true;

    }

};



/**
 * Item holds one field path: indexed, extended or unindexed.
 */
public class ChangeDescriptionType extends  WSTypeBase implements   IWSSerializable
{
    /**
     * Serialized under a name chosen by its runtime class, not by a stored tag.
     */
    public BasePathToElementType Item;
    public ChangeDescriptionType()
    {
        super();
    }public void serializeAttributes(StringBuilder sb)
    {
        super.serializeAttributes(sb);
    }

    public void serializeElements(StringBuilder sb)
    {
        super.serializeElements(sb);
        if (Item != null)
        {
            // The element name is chosen from an exact class match. A path of any other class
            // writes nothing.
            if (Item.getClass().equals(PathToIndexedFieldType.class))
                     Item.serialize(sb, "IndexedFieldURI", false);
            if (Item.getClass().equals(PathToExtendedFieldType.class))
                     Item.serialize(sb, "ExtendedFieldURI", false);
            if (Item.getClass().equals(PathToUnindexedFieldType.class))
                     Item.serialize(sb, "FieldURI", false);
           

        }

    }

      
public boolean deserialize(XmlPullParser xpp, String ParentNodeName , boolean bAttributesOnly, boolean bElementsOnly)
    {
// Step off the opening tag; reaching its end tag first means the element is empty
try
{
if (bAttributesOnly == false && xpp.getName().equals(ParentNodeName) ==  true)
{
    String sCurrTag = xpp.getName();
    int xv = 0;
    do
    {
        xv = xpp.next();
        sCurrTag = xpp.getName();
        if (xv == XmlPullParser.END_TAG && sCurrTag == ParentNodeName)
            return true;

    } while (xv != XmlPullParser.START_TAG);
}
} catch (Exception e) {
    return false;
}


if (bAttributesOnly == true)
{
    if (super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false)
        return false;
}
else 
if (bElementsOnly == true)
{
    if (super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false)
        return false;
}
if (bAttributesOnly==false)
{
    try {
        if ((xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) ||
            (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
                return true;
        
        // Each recognised path element replaces Item, so if several appear, the last one read is
        // kept.
        while (true)
        {
            String sCurrTag = xpp.getName();
            int  nDepth = xpp.getDepth();
        
            // ParentTag records which of the three tag names the path came from.
            BasePathToElementType Itemvalue;
            if (xpp.getName().equals("IndexedFieldURI"))
            {
                Itemvalue = new PathToIndexedFieldType();
                ((PathToIndexedFieldType)Itemvalue).ParentTag = "IndexedFieldURI";
                ((PathToIndexedFieldType)Itemvalue).deserialize(xpp, xpp.getName());
                Item = Itemvalue;
            }
            else
                if (xpp.getName().equals("ExtendedFieldURI"))
            {
                Itemvalue = new PathToExtendedFieldType();
                ((PathToExtendedFieldType)Itemvalue).ParentTag = "ExtendedFieldURI";
                ((PathToExtendedFieldType)Itemvalue).deserialize(xpp, xpp.getName());
                Item = Itemvalue;
            }
            else
               if (xpp.getName().equals("FieldURI"))
            {
                Itemvalue = new PathToUnindexedFieldType();
                ((PathToUnindexedFieldType)Itemvalue).ParentTag = "FieldURI";
                ((PathToUnindexedFieldType)Itemvalue).deserialize(xpp, xpp.getName());
                Item = Itemvalue;
            }

            else
                break;
        
        if (xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()))
        {
            // The child already moved the parser onto the next start tag
            continue;
        } 
        else
        {
            if (xpp.next() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName) == true)
                break;
        }

        }
    } catch (XmlPullParserException e) {
        return false;
    } catch (IOException e) {
        return false;
    }
}
return true;

    }

};
   
}
