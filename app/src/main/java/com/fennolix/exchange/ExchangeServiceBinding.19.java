package com.fennolix.exchange;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/*
 * Nested types that serialize and deserialize Exchange web service response and
 * body elements through an XML pull parser.
 */
public class ExchangeServiceBinding extends WebServiceProxyBase {

    /**
     * Constant names become the written BodyType attribute text through
     * BodyType.serializeAttributes.
     */
    public enum BodyTypeType {
        HTML,
        Text,
    }
    
    /**
     * Element that keeps its text content in Value and its BodyType attribute in BodyType1. It is
     * a non-static inner class, so each instance needs an enclosing ExchangeServiceBinding, whose
     * mapEnumNames is used when writing.
     */
    public class BodyType extends WSTypeBase implements IWSSerializable {
        public BodyType() { }
        public String Value;
        public BodyTypeType BodyType1;
                
        @Override
        public void serializeAttributes(StringBuilder strb) {
            super.serializeAttributes(strb);
            if (BodyType1 != null)
                strb.append(" BodyType").append("='").append(ExchangeServiceBinding.this.mapEnumNames(BodyType1.toString())).append("'");
        }
        
        @Override
        public void serializeElements(StringBuilder strb) {
            super.serializeElements(strb);
            if (Value != null) {
                // Value is appended as is, without escaping, so it must already be valid XML text.
                strb.append(Value);
            }
        }

        @Override
        public boolean deserialize(XmlPullParser parser, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            if (!bAttributesOnly){
                try {
                    // Text-only content is read here and the method returns at once, leaving the
                    // parser on this element's end tag. Attributes can be read only on the start
                    // tag, so a caller that wants BodyType1 has to make an attributes-only call
                    // first. If nextText throws, for example because the element holds child
                    // elements, the exception is swallowed and the code below runs.
                    String valstr = parser.nextText();
                    if (valstr !=  null) {
                        this.Value = valstr;
                    }
                    return true;
                } catch (Exception e) { }
            }
            try {
                if (!bAttributesOnly)
                {
                    // As in the response types, the parser must be on a start or end tag here,
                    // since a null getName() makes this return false.
                    if (parser.getName().equals(ParentNodeName))
                    {
                        // move to the first child element; an end tag of this node first means it is empty
                        String sCurrTag = parser.getName();
                        int eventType;
                        do 
                        {
                            eventType = parser.next();
                            sCurrTag = parser.getName();
                            if (eventType == XmlPullParser.END_TAG && sCurrTag == ParentNodeName)
                                return true;
                        } while (eventType != XmlPullParser.START_TAG);
                    }
                }
            } catch (Exception e) {
                return false;
            }
            try {
                if (!bElementsOnly) {
                    try 
                    { 
                        String attvalstr = parser.getAttributeValue(null, "BodyType"); 
                        // convertObject takes the target type from the field's declared type by
                        // reflection, so the string "BodyType1" must match the public field name.
                        // If it does not, the exception is swallowed and the field stays
                        // unchanged, as it does for any failed conversion.
                        this.BodyType1 = (BodyTypeType)WebServiceProxyBase.convertObject(attvalstr, this.getClass().getField("BodyType1").getType());
                    } catch (Exception e) { }
                }
                if (bAttributesOnly){
                    // An attributes-only call lets the base type read its attributes as well. With
                    // both flags false the base type is skipped.
                    if(!super.deserialize(parser, ParentNodeName, bAttributesOnly, false))
                        return false;
                }else if (bElementsOnly){
                    if(!super.deserialize(parser, ParentNodeName, false, bElementsOnly))
                        return false;
                }
                
                if (!bAttributesOnly)
                {
                    if (!(parser.getEventType() == XmlPullParser.START_TAG && parser.isEmptyElementTag() && parser.getName().equals(ParentNodeName))
                            && !(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals(ParentNodeName)))
                    {
                        String sCurrTag = parser.getName();
                        int nDepth = parser.getDepth(); 
                    }
                }
                return true;

            } catch (XmlPullParserException e) { }
            // Reached only after an XmlPullParserException. Other exceptions thrown past the first
            // block propagate to the caller.
            return false;
        }

    }
    
    public enum SensitivityChoicesType {
        Normal,
        Personal,
        Private,
        Confidential,
    }
    
    /**
     * Element that keeps its text content in Value and an optional CharacterSet attribute.
     */
    public class MimeContentType extends WSTypeBase implements IWSSerializable {
        public MimeContentType() { }
        public String Value;
        public String CharacterSet;
        
                
        @Override
        public void serializeAttributes(StringBuilder strb) {
            super.serializeAttributes(strb);
            if (CharacterSet != null)
                strb.append(" CharacterSet").append("='").append(CharacterSet).append("'");
        }
        
        @Override
        public void serializeElements(StringBuilder strb) {
            super.serializeElements(strb);
            if (Value != null) {
                // Appended as is, so Value must already be valid XML text.
                strb.append(Value);
            }
        }

        @Override
        public boolean deserialize(XmlPullParser parser, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            if (!bAttributesOnly){
                try {
                    // Same order as in BodyType: text content returns here before any attribute is
                    // read, so CharacterSet is filled only by an attributes-only call made while
                    // the parser is still on the start tag.
                    String valstr = parser.nextText();
                    if (valstr !=  null) {
                        this.Value = valstr;
                    }
                    return true;
                } catch (Exception e) { }
            }
            try {
                if (!bAttributesOnly)
                {
                    if (parser.getName().equals(ParentNodeName))
                    {
                        // move to the first child element; an end tag of this node first means it is empty
                        String sCurrTag = parser.getName();
                        int eventType;
                        do 
                        {
                            eventType = parser.next();
                            sCurrTag = parser.getName();
                            if (eventType == XmlPullParser.END_TAG && sCurrTag == ParentNodeName)
                                return true;
                        } while (eventType != XmlPullParser.START_TAG);
                    }
                }
            } catch (Exception e) {
                return false;
            }
            try {
                if (!bElementsOnly) {
                    try 
                    { 
                        String attvalstr = parser.getAttributeValue(null, "CharacterSet"); 
                        // The string "CharacterSet" must match the public field name for the
                        // reflective lookup. Any failure is swallowed and leaves CharacterSet
                        // unchanged.
                        this.CharacterSet = (String)WebServiceProxyBase.convertObject(attvalstr, this.getClass().getField("CharacterSet").getType());
                    } catch (Exception e) { }
                }
                if (bAttributesOnly){
                    if(!super.deserialize(parser, ParentNodeName, bAttributesOnly, false))
                        return false;
                }else if (bElementsOnly){
                    if(!super.deserialize(parser, ParentNodeName, false, bElementsOnly))
                        return false;
                }
                
                if (!bAttributesOnly)
                {
                    if (!(parser.getEventType() == XmlPullParser.START_TAG && parser.isEmptyElementTag() && parser.getName().equals(ParentNodeName))
                            && !(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals(ParentNodeName)))
                    {
                        String sCurrTag = parser.getName();
                        int nDepth = parser.getDepth(); 
                    }
                }
                return true;

            } catch (XmlPullParserException e) { }
            return false;
        }

    }
    
    
    /**
     * Response message that adds one optional AlternateId child to what ResponseMessageType reads
     * and writes.
     */
    public class ConvertIdResponseMessageType extends ResponseMessageType implements IWSSerializable {
        public ConvertIdResponseMessageType() { }
        public AlternateIdBaseType AlternateId;
        
        @Override
        public void serializeAttributes(StringBuilder strb) {
            super.serializeAttributes(strb);
        }
        
        @Override
        public void serializeElements(StringBuilder strb) {
            super.serializeElements(strb);
            if (AlternateId != null) {
                // Written with the m: prefix, while deserialize matches the bare name AlternateId.
                AlternateId.serialize(strb, "m:AlternateId", false);
            }
        }

        @Override
        public boolean deserialize(XmlPullParser parser, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            try {
                if (!bAttributesOnly)
                {
                    // getName() is null on text events, and the exception that follows makes this
                    // return false, so the parser must be on a start or end tag here. When the
                    // current tag is not ParentNodeName, the parser is taken to be on the first
                    // child already and is not moved.
                    if (parser.getName().equals(ParentNodeName))
                    {
                        // move to the first child element; an end tag of this node first means it is empty
                        String sCurrTag = parser.getName();
                        int eventType;
                        do 
                        {
                            eventType = parser.next();
                            sCurrTag = parser.getName();
                            if (eventType == XmlPullParser.END_TAG && sCurrTag == ParentNodeName)
                                return true;
                        } while (eventType != XmlPullParser.START_TAG);
                    }
                }
            } catch (Exception e) {
                return false;
            }
            try {
                // Attributes-only and elements-only calls pass the same restriction on to the base
                // type. With both flags false the base type is not called at all, so only this
                // type's own child is read.
                if (bAttributesOnly){
                    if(!super.deserialize(parser, ParentNodeName, bAttributesOnly, false))
                        return false;
                }else if (bElementsOnly){
                    if(!super.deserialize(parser, ParentNodeName, false, bElementsOnly))
                        return false;
                }
                
                if (!bAttributesOnly)
                {
                    // The do-while below is the body of this if, since the if has no braces. It
                    // runs only when the parser is neither on a self-closing start tag nor on the
                    // end tag of the node being parsed.
                    if (!(parser.getEventType() == XmlPullParser.START_TAG && parser.isEmptyElementTag() && parser.getName().equals(ParentNodeName))
                            && !(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals(ParentNodeName)))
                    do
                    {
                        String sCurrTag = parser.getName();
                        int nDepth = parser.getDepth();
                        {
                            String AlternateId_tagName = parser.getName(); 
                            if (parser.getName().equals("AlternateId"))  { 
                                AlternateIdBaseType AlternateIdvalue = new AlternateIdBaseType();
                                {
                                       AlternateIdvalue.ParentTag = "AlternateId";
                                }
                                {
                                       // The child's boolean result is not checked, so a partly
                                       // read child is still stored below.
                                       AlternateIdvalue.deserialize(parser, AlternateId_tagName);
                                }
                                // Assigned before the parser advances, so an exception from the
                                // next call leaves the field set even though the method then
                                // returns false.
                                this.AlternateId = AlternateIdvalue;
                                // if the child left the parser on a new start tag, handle it without advancing
                                if (parser.getEventType() != XmlPullParser.START_TAG || (sCurrTag == parser.getName() && nDepth == parser.getDepth()))
                                    if (parser.next() == XmlPullParser.END_TAG && parser.getName().equals(ParentNodeName))
                                        break;
                                // The parser already sits on the next start tag, so the loop
                                // examines it without another next().
                                continue; 
                            }
                        }
                                                
                        // Reached for any element name other than AlternateId. That tag is left
                        // unconsumed for the caller.
                        break;
                    
                    } while (true);
                
                }
                return true;

            } catch (XmlPullParserException e) {}        
            catch (IOException e) { }
            // Reached after a parse or I/O error. Fields read before the error keep their values.
            return false;
        }

    }

    /**
     * Response message that adds one optional RootItemId child to what ResponseMessageType reads
     * and writes.
     */
    public class DeleteAttachmentResponseMessageType extends ResponseMessageType implements IWSSerializable {
        public DeleteAttachmentResponseMessageType() { }
        public RootItemIdType RootItemId;
        
        @Override
        public void serializeAttributes(StringBuilder strb) {
            super.serializeAttributes(strb);
        }
        
        @Override
        public void serializeElements(StringBuilder strb) {
            super.serializeElements(strb);
            if (RootItemId != null) {
                RootItemId.serialize(strb, "m:RootItemId", false);
            }
        }

        @Override
        public boolean deserialize(XmlPullParser parser, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            try {
                if (!bAttributesOnly)
                {
                    if (parser.getName().equals(ParentNodeName))
                    {
                        // move to the first child element; an end tag of this node first means it is empty
                        String sCurrTag = parser.getName();
                        int eventType;
                        do 
                        {
                            eventType = parser.next();
                            sCurrTag = parser.getName();
                            if (eventType == XmlPullParser.END_TAG && sCurrTag == ParentNodeName)
                                return true;
                        } while (eventType != XmlPullParser.START_TAG);
                    }
                }
            } catch (Exception e) {
                return false;
            }
            try {
                // Same flag rule as the other response types: with both flags false, the base
                // type's part is not read.
                if (bAttributesOnly){
                    if(!super.deserialize(parser, ParentNodeName, bAttributesOnly, false))
                        return false;
                }else if (bElementsOnly){
                    if(!super.deserialize(parser, ParentNodeName, false, bElementsOnly))
                        return false;
                }
                
                if (!bAttributesOnly)
                {
                    // The do-while below is the body of this if and runs only when the node has
                    // content left to read.
                    if (!(parser.getEventType() == XmlPullParser.START_TAG && parser.isEmptyElementTag() && parser.getName().equals(ParentNodeName))
                            && !(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals(ParentNodeName)))
                    do
                    {
                        String sCurrTag = parser.getName();
                        int nDepth = parser.getDepth();
                        {
                            String RootItemId_tagName = parser.getName(); 
                            if (parser.getName().equals("RootItemId"))  { 
                                RootItemIdType RootItemIdvalue = new RootItemIdType();
                                {
                                       RootItemIdvalue.ParentTag = "RootItemId";
                                }
                                {
                                       RootItemIdvalue.deserialize(parser, RootItemId_tagName);
                                }
                                // Stored before the parser advances, so a later error still leaves
                                // it set.
                                this.RootItemId = RootItemIdvalue;
                                // if the child left the parser on a new start tag, handle it without advancing
                                if (parser.getEventType() != XmlPullParser.START_TAG || (sCurrTag == parser.getName() && nDepth == parser.getDepth()))
                                    if (parser.next() == XmlPullParser.END_TAG && parser.getName().equals(ParentNodeName))
                                        break;
                                continue; 
                            }
                        }
                                                
                        // Any element other than RootItemId ends the loop, and the parser is left
                        // on it for the caller.
                        break;
                    
                    } while (true);
                
                }
                return true;

            } catch (XmlPullParserException e) {}        
            catch (IOException e) { }
            return false;
        }

    }

    /**
     * Response message with an optional DLExpansion child and five paging attributes, each paired
     * with a *Specified flag.
     */
    public class ExpandDLResponseMessageType extends ResponseMessageType implements IWSSerializable {
        public ExpandDLResponseMessageType() { }
        public ArrayOfDLExpansionType DLExpansion;
        /**
         * serializeAttributes and deserialize read and write only the values, never the *Specified
         * flags.
         */
        public int IndexedPagingOffset;
        public boolean IndexedPagingOffsetSpecified;
        public int NumeratorOffset;
        public boolean NumeratorOffsetSpecified;
        public int AbsoluteDenominator;
        public boolean AbsoluteDenominatorSpecified;
        public boolean IncludesLastItemInRange;
        public boolean IncludesLastItemInRangeSpecified;
        public int TotalItemsInView;
        public boolean TotalItemsInViewSpecified;
        
        @Override
        public void serializeAttributes(StringBuilder strb) {
            super.serializeAttributes(strb);
            // All five paging attributes are always written, whatever the matching *Specified
            // flags hold, so fields never set go out as 0 or false.
            strb.append(" IndexedPagingOffset").append("='").append(this.IndexedPagingOffset).append("'");
            strb.append(" NumeratorOffset").append("='").append(this.NumeratorOffset).append("'");
            strb.append(" AbsoluteDenominator").append("='").append(this.AbsoluteDenominator).append("'");
            strb.append(" IncludesLastItemInRange").append("='").append(this.IncludesLastItemInRange).append("'");
            strb.append(" TotalItemsInView").append("='").append(this.TotalItemsInView).append("'");
        }
        
        @Override
        public void serializeElements(StringBuilder strb) {
            super.serializeElements(strb);
            if (DLExpansion != null) {
                DLExpansion.serialize(strb, "m:DLExpansion", false);
            }
        }

        @Override
        public boolean deserialize(XmlPullParser parser, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            try {
                if (!bAttributesOnly)
                {
                    if (parser.getName().equals(ParentNodeName))
                    {
                        // move to the first child element; an end tag of this node first means it is empty
                        String sCurrTag = parser.getName();
                        int eventType;
                        do 
                        {
                            eventType = parser.next();
                            sCurrTag = parser.getName();
                            if (eventType == XmlPullParser.END_TAG && sCurrTag == ParentNodeName)
                                return true;
                        } while (eventType != XmlPullParser.START_TAG);
                    }
                }
            } catch (Exception e) {
                return false;
            }
            try {
                // Attributes are read whenever the call is not elements-only, which includes the
                // case where both flags are false. None of the *Specified flags is set here.
                if (!bElementsOnly) {
                    try 
                    { 
                        String attvalstr = parser.getAttributeValue(null, "IndexedPagingOffset"); 
                        // Integer.parseInt throws on a missing attribute (null) or on a value
                        // outside the int range, such as "3000000000". The catch then keeps the
                        // field's previous value.
                        this.IndexedPagingOffset = Integer.parseInt(attvalstr);
                    } catch (Exception e) { }
                    try 
                    { 
                        String attvalstr = parser.getAttributeValue(null, "NumeratorOffset"); 
                        this.NumeratorOffset = Integer.parseInt(attvalstr);
                    } catch (Exception e) { }
                    try 
                    { 
                        String attvalstr = parser.getAttributeValue(null, "AbsoluteDenominator"); 
                        this.AbsoluteDenominator = Integer.parseInt(attvalstr);
                    } catch (Exception e) { }
                    try 
                    { 
                        String attvalstr = parser.getAttributeValue(null, "IncludesLastItemInRange"); 
                        // Boolean.parseBoolean never throws. A missing attribute gives null and so
                        // false, and any text other than "true", in any letter case, also gives
                        // false. Unlike the integer fields, this field is therefore overwritten
                        // even when the attribute is absent.
                        this.IncludesLastItemInRange = Boolean.parseBoolean(attvalstr);
                    } catch (Exception e) { }
                    try 
                    { 
                        String attvalstr = parser.getAttributeValue(null, "TotalItemsInView"); 
                        this.TotalItemsInView = Integer.parseInt(attvalstr);
                    } catch (Exception e) { }
                }
                // With both flags false, the base type is not called, so only this type's
                // attributes and child are read.
                if (bAttributesOnly){
                    if(!super.deserialize(parser, ParentNodeName, bAttributesOnly, false))
                        return false;
                }else if (bElementsOnly){
                    if(!super.deserialize(parser, ParentNodeName, false, bElementsOnly))
                        return false;
                }
                
                if (!bAttributesOnly)
                {
                    if (!(parser.getEventType() == XmlPullParser.START_TAG && parser.isEmptyElementTag() && parser.getName().equals(ParentNodeName))
                            && !(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals(ParentNodeName)))
                    do
                    {
                        String sCurrTag = parser.getName();
                        int nDepth = parser.getDepth();
                        {
                            String DLExpansion_tagName = parser.getName(); 
                            if (parser.getName().equals("DLExpansion"))  { 
                                ArrayOfDLExpansionType DLExpansionvalue = new ArrayOfDLExpansionType();
                                {
                                       DLExpansionvalue.ParentTag = "DLExpansion";
                                }
                                {
                                       // The child's result is ignored, and the child is stored
                                       // whether or not it parsed fully.
                                       DLExpansionvalue.deserialize(parser, DLExpansion_tagName);
                                }
                                this.DLExpansion = DLExpansionvalue;
                                // if the child left the parser on a new start tag, handle it without advancing
                                if (parser.getEventType() != XmlPullParser.START_TAG || (sCurrTag == parser.getName() && nDepth == parser.getDepth()))
                                    if (parser.next() == XmlPullParser.END_TAG && parser.getName().equals(ParentNodeName))
                                        break;
                                continue; 
                            }
                        }
                                                
                        // Any element other than DLExpansion ends the loop unconsumed.
                        break;
                    
                    } while (true);
                
                }
                return true;

            } catch (XmlPullParserException e) {}        
            catch (IOException e) { }
            return false;
        }

    }

    /**
     * Response message that adds one optional RootFolder child, read as FindItemParentType.
     */
    public class FindItemResponseMessageType extends ResponseMessageType implements IWSSerializable {
        public FindItemResponseMessageType() { }
        public FindItemParentType RootFolder;
        
        @Override
        public void serializeAttributes(StringBuilder strb) {
            super.serializeAttributes(strb);
        }
        
        @Override
        public void serializeElements(StringBuilder strb) {
            super.serializeElements(strb);
            if (RootFolder != null) {
                RootFolder.serialize(strb, "m:RootFolder", false);
            }
        }

        @Override
        public boolean deserialize(XmlPullParser parser, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            try {
                if (!bAttributesOnly)
                {
                    if (parser.getName().equals(ParentNodeName))
                    {
                        // move to the first child element; an end tag of this node first means it is empty
                        String sCurrTag = parser.getName();
                        int eventType;
                        do 
                        {
                            eventType = parser.next();
                            sCurrTag = parser.getName();
                            if (eventType == XmlPullParser.END_TAG && sCurrTag == ParentNodeName)
                                return true;
                        } while (eventType != XmlPullParser.START_TAG);
                    }
                }
            } catch (Exception e) {
                return false;
            }
            try {
                // With both flags false, the base type's part is skipped.
                if (bAttributesOnly){
                    if(!super.deserialize(parser, ParentNodeName, bAttributesOnly, false))
                        return false;
                }else if (bElementsOnly){
                    if(!super.deserialize(parser, ParentNodeName, false, bElementsOnly))
                        return false;
                }
                
                if (!bAttributesOnly)
                {
                    if (!(parser.getEventType() == XmlPullParser.START_TAG && parser.isEmptyElementTag() && parser.getName().equals(ParentNodeName))
                            && !(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals(ParentNodeName)))
                    do
                    {
                        String sCurrTag = parser.getName();
                        int nDepth = parser.getDepth();
                        {
                            String RootFolder_tagName = parser.getName(); 
                            if (parser.getName().equals("RootFolder"))  { 
                                FindItemParentType RootFoldervalue = new FindItemParentType();
                                {
                                       RootFoldervalue.ParentTag = "RootFolder";
                                }
                                {
                                       // The child's result is ignored, and the value is stored
                                       // below either way.
                                       RootFoldervalue.deserialize(parser, RootFolder_tagName);
                                }
                                this.RootFolder = RootFoldervalue;
                                // if the child left the parser on a new start tag, handle it without advancing
                                if (parser.getEventType() != XmlPullParser.START_TAG || (sCurrTag == parser.getName() && nDepth == parser.getDepth()))
                                    if (parser.next() == XmlPullParser.END_TAG && parser.getName().equals(ParentNodeName))
                                        break;
                                continue; 
                            }
                        }
                                                
                        // Any element other than RootFolder ends the loop and stays for the
                        // caller.
                        break;
                    
                    } while (true);
                
                }
                return true;

            } catch (XmlPullParserException e) {}        
            catch (IOException e) { }
            return false;
        }

    }

    /**
     * Response message that adds one optional RootFolder child, read as FindFolderParentType
     * rather than FindItemParentType.
     */
    public class FindFolderResponseMessageType extends ResponseMessageType implements IWSSerializable {
        public FindFolderResponseMessageType() { }
        public FindFolderParentType RootFolder;
        
        @Override
        public void serializeAttributes(StringBuilder strb) {
            super.serializeAttributes(strb);
        }
        
        @Override
        public void serializeElements(StringBuilder strb) {
            super.serializeElements(strb);
            if (RootFolder != null) {
                RootFolder.serialize(strb, "m:RootFolder", false);
            }
        }

        @Override
        public boolean deserialize(XmlPullParser parser, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            try {
                if (!bAttributesOnly)
                {
                    if (parser.getName().equals(ParentNodeName))
                    {
                        // move to the first child element; an end tag of this node first means it is empty
                        String sCurrTag = parser.getName();
                        int eventType;
                        do 
                        {
                            eventType = parser.next();
                            sCurrTag = parser.getName();
                            if (eventType == XmlPullParser.END_TAG && sCurrTag == ParentNodeName)
                                return true;
                        } while (eventType != XmlPullParser.START_TAG);
                    }
                }
            } catch (Exception e) {
                return false;
            }
            try {
                // With both flags false, the base type's part is skipped.
                if (bAttributesOnly){
                    if(!super.deserialize(parser, ParentNodeName, bAttributesOnly, false))
                        return false;
                }else if (bElementsOnly){
                    if(!super.deserialize(parser, ParentNodeName, false, bElementsOnly))
                        return false;
                }
                
                if (!bAttributesOnly)
                {
                    if (!(parser.getEventType() == XmlPullParser.START_TAG && parser.isEmptyElementTag() && parser.getName().equals(ParentNodeName))
                            && !(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals(ParentNodeName)))
                    do
                    {
                        String sCurrTag = parser.getName();
                        int nDepth = parser.getDepth();
                        {
                            String RootFolder_tagName = parser.getName(); 
                            if (parser.getName().equals("RootFolder"))  { 
                                FindFolderParentType RootFoldervalue = new FindFolderParentType();
                                {
                                       RootFoldervalue.ParentTag = "RootFolder";
                                }
                                {
                                       // The child's result is ignored, and the value is stored
                                       // below either way.
                                       RootFoldervalue.deserialize(parser, RootFolder_tagName);
                                }
                                this.RootFolder = RootFoldervalue;
                                // if the child left the parser on a new start tag, handle it without advancing
                                if (parser.getEventType() != XmlPullParser.START_TAG || (sCurrTag == parser.getName() && nDepth == parser.getDepth()))
                                    if (parser.next() == XmlPullParser.END_TAG && parser.getName().equals(ParentNodeName))
                                        break;
                                continue; 
                            }
                        }
                                                
                        // Any element other than RootFolder ends the loop and stays for the
                        // caller.
                        break;
                    
                    } while (true);
                
                }
                return true;

            } catch (XmlPullParserException e) {}        
            catch (IOException e) { }
            return false;
        }

    }

}
