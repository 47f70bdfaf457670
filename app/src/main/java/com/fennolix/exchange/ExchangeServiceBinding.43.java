package com.fennolix.exchange;

import com.fennolix.nitroid.helpers.ExchangeDateFormats;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Every paging and path type below is a non-static inner class, so an instance needs an enclosing
 * ExchangeServiceBinding. IndexedPageViewType and FieldOrderType call that binding's mapEnumNames
 * when they write enum attributes.
 */
public class ExchangeServiceBinding extends WebServiceProxyBase
{
    /**
     * Constants are written as mapEnumNames applied to the constant name, so renaming one changes
     * the attribute text that is sent. The same holds for SortDirectionType.
     */
    public static enum IndexBasePointType
    {
        Beginning,
        End,
    }
        
    public static enum SortDirectionType
    {
        Ascending,
        Descending,
    }
        
    //Paging types
    public class CalendarViewType extends BasePagingType implements IWSSerializable
    {
        public Date StartDate;
        public Date EndDate;
	    
        /**
         * StartDate and EndDate are written on every call, whether they are set or not. The other
         * view types skip their optional attributes when null.
         */
        public void serializeAttributes(StringBuilder sb)
        {
            super.serializeAttributes(sb);
            
            sb.append(" StartDate").append("='").append(ExchangeDateFormats.convertToExchangeDate(StartDate)).append("'");
            sb.append(" EndDate").append("='").append(ExchangeDateFormats.convertToExchangeDate(EndDate)).append("'");
        }
    
        public void serializeElements(StringBuilder sb)
        {
            super.serializeElements(sb);
        }
    
        /**
         * bAttributesOnly reads attributes without moving the parser, and bElementsOnly skips the
         * attribute reads. With both false, this class's attributes are read but super.deserialize
         * is never called. False comes only from a parser exception.
         */
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
        {
            String ATTName="";
            Object ATTValue = null;
            try
            {
                // The parser moves only when it sits on ParentNodeName. If the next tag is the
                // parent's own end tag, the element has no children and the method returns true
                // without running any step below.
                if (bAttributesOnly == false && xpp.getName().equals(ParentNodeName))
                {
                    // Advance to the next start tag, or stop at the element's own end tag
                    for(;;)
                    {
                        int eventType = xpp.next();
                        String CurrTag = xpp.getName();
                        if (eventType == XmlPullParser.END_TAG && CurrTag == ParentNodeName) return true;
                        else if (eventType != XmlPullParser.START_TAG) continue;
                        else break;
                    }
                }
            }
            catch(Exception e)
            {
                return false;
            }
                
            if (bElementsOnly == false)
            {
                try
                {
                    // Each attribute has its own try block. A missing or unconvertible value
                    // leaves that field at its previous value and does not stop the next attribute
                    // from being read.
                    ATTName = "StartDate";
                    String attvalstr = xpp.getAttributeValue(null, ATTName);
                    // The field is looked up by reflection on its public name. Renaming StartDate
                    // without changing this string makes getField throw, and the catch hides it.
                    ATTValue = convertObject(attvalstr, getClass().getField("StartDate").getType());
                    StartDate = (Date)ATTValue;
                }catch(Exception ex){}
                try
                {
                    ATTName = "EndDate";
                    String attvalstr = xpp.getAttributeValue(null, ATTName);
                    ATTValue = convertObject(attvalstr, getClass().getField("EndDate").getType());
                    EndDate = (Date)ATTValue;
                }catch(Exception ex){}
            }
                
            // The base class gets the same single mode, so the attribute pass and the element pass
            // stay separate at every level of the hierarchy.
            if (bAttributesOnly)
            {
                if (super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false) return false;
            }
            else
            if (bElementsOnly) 
            {
                if (super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false) return false;
                
            }                

            try
            {
                // The parser sitting on the parent's empty start tag or its end tag marks the
                // element as finished. Any other node also returns true, so a caller cannot tell
                // unexpected content from a clean finish.
                if (bAttributesOnly == false)
                if ((xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() == true && xpp.getName().equals(ParentNodeName)) ||
                    (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
                    return true;
                else
                {
                    String sExceptionUnexpectedNode = "Unexpected node: " + xpp.getName() + "," + xpp.getDepth();
                    return true;
                }

                return true;
            }
            catch(XmlPullParserException e)
            {
                return false;
            }
        }
    }
    
    public class FractionalPageViewType extends BasePagingType implements IWSSerializable
    {
        public int Numerator;
	    public int Denominator;

        public void serializeAttributes(StringBuilder sb)
        {
            super.serializeAttributes(sb);
            
            // Both ints are always written and are 0 when unset. For example, Numerator 1 and
            // Denominator 4 give " Numerator='1' Denominator='4'".
            sb.append(" Numerator").append("='").append(Numerator).append("'");
            sb.append(" Denominator").append("='").append(Denominator).append("'");
        }
    
        public void serializeElements(StringBuilder sb)
        {
            super.serializeElements(sb);
        }
    
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
        {
            String ATTName="";
            Object ATTValue = null;
            try
            {
                if (bAttributesOnly == false && xpp.getName().equals(ParentNodeName))
                {
                    // Advance to the next start tag, or stop at the element's own end tag
                    for(;;)
                    {
                        int eventType = xpp.next();
                        String CurrTag = xpp.getName();
                        if (eventType == XmlPullParser.END_TAG && CurrTag == ParentNodeName) return true;
                        else if (eventType != XmlPullParser.START_TAG) continue;
                        else break;
                    }
                }
            }
            catch(Exception e)
            {
                return false;
            }
                
            if (bElementsOnly == false)
            {
                try
                {
                    ATTName = "Numerator";
                    String attvalstr = xpp.getAttributeValue(null, ATTName);
                    // A missing attribute makes this parseInt(null), which throws
                    // NumberFormatException. The catch keeps the old value, which is 0 on a new
                    // object.
                    ATTValue = Integer.parseInt(attvalstr);
                    Numerator = (int)(Integer)ATTValue;
                }catch(Exception ex){}
                try
                {
                    ATTName = "Denominator";
                    String attvalstr = xpp.getAttributeValue(null, ATTName);
                    ATTValue = Integer.parseInt(attvalstr);
                    Denominator = (int)(Integer)ATTValue;
                }catch(Exception ex){}
            }
                
            if (bAttributesOnly)
            {
                if (super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false) return false;
            }
            else
            if (bElementsOnly) 
            {
                if (super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false) return false;
                
            }                

            try
            {
                if (bAttributesOnly == false)
                if ((xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() == true && xpp.getName().equals(ParentNodeName)) ||
                    (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
                    return true;
                else
                {
                    String sExceptionUnexpectedNode = "Unexpected node: " + xpp.getName() + "," + xpp.getDepth();
                    return true;
                }

                return true;
            }
            catch(XmlPullParserException e)
            {
                return false;
            }
        }
    }
    
    public class IndexedPageViewType extends BasePagingType implements IWSSerializable
    {
        public IndexBasePointType BasePoint;
	    public int Offset;

        public void serializeAttributes(StringBuilder sb)
        {
            super.serializeAttributes(sb);
            
            // Offset is always written, 0 when unset. BasePoint is written only when non-null.
            sb.append(" Offset").append("='").append(Offset).append("'");
            if (BasePoint != null) sb.append(" BasePoint").append("='").append(ExchangeServiceBinding.this.mapEnumNames(BasePoint.toString())).append("'");
        }
    
        public void serializeElements(StringBuilder sb)
        {
            super.serializeElements(sb);
        }
    
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
        {
            String ATTName="";
            Object ATTValue = null;
            try
            {
                if (bAttributesOnly == false && xpp.getName().equals(ParentNodeName))
                {
                    // Advance to the next start tag, or stop at the element's own end tag
                    for(;;)
                    {
                        int eventType = xpp.next();
                        String CurrTag = xpp.getName();
                        if (eventType == XmlPullParser.END_TAG && CurrTag == ParentNodeName) return true;
                        else if (eventType != XmlPullParser.START_TAG) continue;
                        else break;
                    }
                }
            }
            catch(Exception e)
            {
                return false;
            }
                
            if (bElementsOnly == false)
            {
                try
                {
                    ATTName = "Offset";
                    String attvalstr = xpp.getAttributeValue(null, ATTName);
                    ATTValue = Integer.parseInt(attvalstr);
                    Offset = (int)(Integer)ATTValue;
                }catch(Exception ex){}
                try
                {
                    ATTName = "BasePoint";
                    String attvalstr = xpp.getAttributeValue(null, ATTName);
                    // convertObject is given IndexBasePointType as the target, so the constant it
                    // returns must match that enum or the cast throws and is swallowed.
                    ATTValue = convertObject(attvalstr, getClass().getField("BasePoint").getType());
                    BasePoint = (IndexBasePointType)ATTValue;
                }catch(Exception ex){}
            }
                
            if (bAttributesOnly)
            {
                if (super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false) return false;
            }
            else
            if (bElementsOnly) 
            {
                if (super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false) return false;
                
            }                

            try
            {
                if (bAttributesOnly == false)
                if ((xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() == true && xpp.getName().equals(ParentNodeName)) ||
                    (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
                    return true;
                else
                {
                    String sExceptionUnexpectedNode = "Unexpected node: " + xpp.getName() + "," + xpp.getDepth();
                    return true;
                }

                return true;
            }
            catch(XmlPullParserException e)
            {
                return false;
            }
        }
    }
    
    public class ContactsViewType extends BasePagingType implements IWSSerializable
    {
        public String InitialName;
	    public String FinalName;

        public void serializeAttributes(StringBuilder sb)
        {
            super.serializeAttributes(sb);
            
            // Null names are left out entirely rather than written as empty attributes.
            if (InitialName != null) sb.append(" InitialName").append("='").append(InitialName).append("'");
            if (FinalName != null) sb.append(" FinalName").append("='").append(FinalName).append("'");
        }
    
        public void serializeElements(StringBuilder sb)
        {
            super.serializeElements(sb);
        }
    
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
        {
            String ATTName="";
            Object ATTValue = null;
            try
            {
                if (bAttributesOnly == false && xpp.getName().equals(ParentNodeName))
                {
                    // Advance to the next start tag, or stop at the element's own end tag
                    for(;;)
                    {
                        int eventType = xpp.next();
                        String CurrTag = xpp.getName();
                        if (eventType == XmlPullParser.END_TAG && CurrTag == ParentNodeName) return true;
                        else if (eventType != XmlPullParser.START_TAG) continue;
                        else break;
                    }
                }
            }
            catch(Exception e)
            {
                return false;
            }
                
            if (bElementsOnly == false)
            {
                try
                {
                    ATTName = "InitialName";
                    String attvalstr = xpp.getAttributeValue(null, ATTName);
                    ATTValue = convertObject(attvalstr, getClass().getField("InitialName").getType());
                    InitialName = (String)ATTValue;
                }catch(Exception ex){}
                try
                {
                    ATTName = "FinalName";
                    String attvalstr = xpp.getAttributeValue(null, ATTName);
                    ATTValue = convertObject(attvalstr, getClass().getField("FinalName").getType());
                    FinalName = (String)ATTValue;
                }catch(Exception ex){}
            }
                
            if (bAttributesOnly)
            {
                if (super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false) return false;
            }
            else
            if (bElementsOnly) 
            {
                if (super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false) return false;
                
            }                

            try
            {
                if (bAttributesOnly == false)
                if ((xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() == true && xpp.getName().equals(ParentNodeName)) ||
                    (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
                    return true;
                else
                {
                    String sExceptionUnexpectedNode = "Unexpected node: " + xpp.getName() + "," + xpp.getDepth();
                    return true;
                }

                return true;
            }
            catch(XmlPullParserException e)
            {
                return false;
            }
        }
    }
    
    public static enum ItemQueryTraversalType
    {
        Shallow,
        SoftDeleted,
    }
        
    /**
     * This type declares no members of its own. All reading and writing goes to WSTypeBase.
     */
    public class BaseFolderIdType extends WSTypeBase implements IWSSerializable
    {
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
        {
            try
            {
                if (bAttributesOnly == false && xpp.getName().equals(ParentNodeName))
                {
                    // Advance to the next start tag, or stop at the element's own end tag
                    for(;;)
                    {
                        int eventType = xpp.next();
                        String CurrTag = xpp.getName();
                        if (eventType == XmlPullParser.END_TAG && CurrTag == ParentNodeName) return true;
                        else if (eventType != XmlPullParser.START_TAG) continue;
                        else break;
                    }
                }
            }
            catch(Exception e)
            {
                return false;
            }
                
            if (bAttributesOnly)
            {
                if (super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false) return false;
            }
            else
            if (bElementsOnly) 
            {
                if (super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false) return false;
                
            }                

            try
            {
                if (bAttributesOnly == false)
                if ((xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() == true && xpp.getName().equals(ParentNodeName)) ||
                    (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
                    return true;
                else
                {
                    String sExceptionUnexpectedNode = "Unexpected node: " + xpp.getName() + "," + xpp.getDepth();
                    return true;
                }

                return true;
            }
            catch(XmlPullParserException e)
            {
                return false;
            }
        }

        public void serializeAttributes(StringBuilder sb)
        {
            super.serializeAttributes(sb);
        }

        public void serializeElements(StringBuilder sb)
        {
            super.serializeElements(sb);
        }
    }

    public class FieldOrderType extends WSTypeBase implements IWSSerializable
    {
        public SortDirectionType Order;
	    public BasePathToElementType Item;

        public void serializeAttributes(StringBuilder sb)
        {
            super.serializeAttributes(sb);
            
            if (Order != null) sb.append(" Order").append("='").append(ExchangeServiceBinding.this.mapEnumNames(Order.toString())).append("'");
        }
    
        public void serializeElements(StringBuilder sb)
        {
            super.serializeElements(sb);
            
            if (Item != null)
            {
                // The element name is chosen by exact runtime class. A subclass of these three
                // types, or any other BasePathToElementType, writes nothing for Item.
                if (Item.getClass().equals(PathToIndexedFieldType.class))
                {
                    Item.serialize(sb, "IndexedFieldURI", false);
                }
                if (Item.getClass().equals(PathToExtendedFieldType.class))
                {
                    Item.serialize(sb, "ExtendedFieldURI", false);
                }
                if (Item.getClass().equals(PathToUnindexedFieldType.class))
                {
                    Item.serialize(sb, "FieldURI", false);
                }
            }
        }
    
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
        {
            String ATTName="";
            Object ATTValue = null;
            try
            {
                if (bAttributesOnly == false && xpp.getName().equals(ParentNodeName))
                {
                    // Advance to the next start tag, or stop at the element's own end tag
                    for(;;)
                    {
                        int eventType = xpp.next();
                        String CurrTag = xpp.getName();
                        if (eventType == XmlPullParser.END_TAG && CurrTag == ParentNodeName) return true;
                        else if (eventType != XmlPullParser.START_TAG) continue;
                        else break;
                    }
                }
            }
            catch(Exception e)
            {
                return false;
            }
                
            if (bElementsOnly == false)
            {
                try
                {
                    ATTName = "Order";
                    String attvalstr = xpp.getAttributeValue(null, ATTName);
                    // The Order field type is looked up by name, so convertObject is asked for a
                    // SortDirectionType.
                    ATTValue = convertObject(attvalstr, getClass().getField("Order").getType());
                    Order = (SortDirectionType)ATTValue;
                }catch(Exception ex){}
            }
                
            if (bAttributesOnly)
            {
                if (super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false) return false;
            }
            else
            if (bElementsOnly) 
            {
                if (super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false) return false;
                
            }                

            try
            {
                if (bAttributesOnly == false)
                if ((xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() == true && xpp.getName().equals(ParentNodeName)) ||
                    (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
                    return true;
                else
                {
                    // This loop reads a run of path elements. Each recognised element replaces
                    // Item, so the last one wins. The first unrecognised tag ends the loop, and
                    // Item keeps whatever was last set.
                    String sCurrTag = "";
                    int nDepth = 0;
                    do{
                    sCurrTag = xpp.getName();
                    nDepth = xpp.getDepth();
                    if (xpp.getName().equals("IndexedFieldURI"))
                    {
                        PathToIndexedFieldType Itemvalue = new PathToIndexedFieldType();
                        Itemvalue.ParentTag = "IndexedFieldURI";
                        // The child reads its own element and may leave the parser on the next
                        // sibling's start tag. The check below relies on that.
                        Itemvalue.deserialize(xpp, xpp.getName());
                        Item = Itemvalue;
                    }
                    else
                    if (xpp.getName().equals("ExtendedFieldURI"))
                    {
                        PathToExtendedFieldType Itemvalue = new PathToExtendedFieldType();
                        Itemvalue.ParentTag = "ExtendedFieldURI";
                        Itemvalue.deserialize(xpp, xpp.getName());
                        Item = Itemvalue;
                    }
                    else
                    if (xpp.getName().equals("FieldURI"))
                    {
                        PathToUnindexedFieldType Itemvalue = new PathToUnindexedFieldType();
                        Itemvalue.ParentTag = "FieldURI";
                        Itemvalue.deserialize(xpp, xpp.getName());
                        Item = Itemvalue;
                    }
                    else break;
                    // The child already moved the parser onto another start tag: handle it without advancing
                    if (xpp.getEventType() == XmlPullParser.START_TAG &&
                        (sCurrTag != xpp.getName() || nDepth != xpp.getDepth())) continue;
                    // The parser advances one event. Reaching the parent's end tag ends the loop,
                    // and any other node is examined on the next pass.
                    if (xpp.next() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)) break;
                    }while (true);
                }

                return true;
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
    }

}
