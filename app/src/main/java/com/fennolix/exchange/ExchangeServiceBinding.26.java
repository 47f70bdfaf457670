package com.fennolix.exchange;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ExchangeServiceBinding extends WebServiceProxyBase  {
    
    /**
     * Constants reach the wire through mapEnumNames(toString()), so renaming one changes the
     * attribute text that is written.
     */
    public enum DictionaryURIType{
        
        itemInternetMessageHeader,
        
        contactsImAddress,
        
        contactsPhysicalAddressStreet,
        
        contactsPhysicalAddressCity,
        
        contactsPhysicalAddressState,
        
        contactsPhysicalAddressCountryOrRegion,
        
        contactsPhysicalAddressPostalCode,
        
        contactsPhoneNumber,
        
        contactsEmailAddress,
    }
    
    /**
     * Serialized like DictionaryURIType, through mapEnumNames on the constant name, in the
     * PropertyType attribute.
     */
    public enum MapiPropertyTypeType{
        
        ApplicationTime,
        
        ApplicationTimeArray,
        
        Binary,
        
        BinaryArray,
        
        Boolean,
        
        CLSID,
        
        CLSIDArray,
        
        Currency,
        
        CurrencyArray,
        
        Double,
        
        DoubleArray,
        
        Error,
        
        Float,
        
        FloatArray,
        
        Integer,
        
        IntegerArray,
        
        Long,
        
        LongArray,
        
        Null,
        
        Object,
        
        ObjectArray,
        
        Short,
        
        ShortArray,
        
        SystemTime,
        
        SystemTimeArray,
        
        String,
        
        StringArray,
    }
    
    /**
     * Written through mapEnumNames in the DistinguishedPropertySetId attribute of
     * PathToExtendedFieldType.
     */
    public enum DistinguishedPropertySetType{
        
        Meeting,
        
        Appointment,
        
        Common,
        
        PublicStrings,
        
        Address,
        
        InternetHeaders,
        
        CalendarAssistant,
        
        UnifiedMessaging,
        
        Task,
    }
    
    /**
     * Written in DistributionListType by its raw constant name, so renaming a constant changes the
     * element text directly.
     */
    public enum ContactSourceType{
        
        ActiveDirectory,
        
        Store,
    }
    
    /**
     * Path to one entry of an indexed field, carried entirely in the FieldURI and FieldIndex
     * attributes. It adds no child elements.
     */
    public class PathToIndexedFieldType extends BasePathToElementType implements IWSSerializable
    {
        public DictionaryURIType FieldURI;
        /**
         * Held as a String and written and read verbatim. No numeric check is made.
         */
        public String FieldIndex;
        
        /** Default constructor. **/
        public PathToIndexedFieldType()
        {
            super();
        }
    
        public void serializeAttributes(StringBuilder sb)
        {
            super.serializeAttributes(sb);
            // Enum values pass through the enclosing binding's mapEnumNames. This is why these
            // non-static inner classes need an ExchangeServiceBinding instance to exist.
            if (FieldURI != null)
                sb.append(" " + "FieldURI" + "=" + "'" + ExchangeServiceBinding.this.mapEnumNames(FieldURI.toString()) + "'");
            if (FieldIndex != null)
                sb.append(" " + "FieldIndex" + "=" + "'" + FieldIndex + "'");
        }
    
        public void serializeElements(StringBuilder sb)
        {
            super.serializeElements(sb);
        }
    
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            try {
                // In element mode the parser must sit on this element's start tag. It is advanced
                // to the first child start tag. Reaching this element's end tag first means there
                // are no children, and the method returns true early.
                if(!bAttributesOnly && xpp.getName().equals(ParentNodeName)) {
                    String TagName = xpp.getName();
                    int tagType;
                    do {
                        tagType = xpp.next();
                        TagName = xpp.getName();
                        if (tagType == XmlPullParser.END_TAG) {
                            if (TagName == ParentNodeName)
                                return true;
                        } else if (tagType == XmlPullParser.START_TAG) {
    
                            break;
                        }
                    } while (true);
                } 
            } catch (Exception e) {
                // Any failure while advancing to the first child fails the whole read, before any
                // attribute is taken.
                return false;
            }
            // Each attribute is read in its own try block. One bad or missing value leaves only
            // that field unchanged, and the remaining attributes are still read.
            if(!bElementsOnly) {
                try {
                    String attvalstr = xpp.getAttributeValue(null, "FieldURI");
                    // The target type is looked up by field name through reflection. If the public
                    // field is renamed, getField throws, the catch swallows it, and FieldURI
                    // silently keeps its old value.
                    FieldURI = (DictionaryURIType)WebServiceProxyBase.convertObject(attvalstr, this.getClass().getField("FieldURI").getType());
                } catch (Exception f) {
                }
    
                try {
                    String attvalstr = xpp.getAttributeValue(null, "FieldIndex");
                    FieldIndex = (String)WebServiceProxyBase.convertObject(attvalstr, this.getClass().getField("FieldIndex").getType());
                } catch (Exception f) {
                }
                
    
            }
            // The base class gets complementary flags. In the attribute pass it reads attributes
            // only, and in the element pass elements only. When neither flag is set it is not
            // called at all, so any base attributes and elements go unread.
            if(bAttributesOnly ) {
                if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
                    return false;
            } else {
                if (bElementsOnly)
                    if(!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
                        return false;
                
    
            }
            if(!bAttributesOnly) {
                try {
                    // Nothing is left to read when the parser is on a self-closing start tag of
                    // this element or on its end tag.
                    if((xpp.getEventType() == xpp.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) || 
                        (xpp.getEventType() == xpp.END_TAG && xpp.getName().equals(ParentNodeName))) {
                        // OK
                    } else {
                        // no elements of its own to read
                        xpp.getName();
                        // This type has no elements of its own, so the parser is left where it is
                        // for the caller.
                        xpp.getDepth();
                    }
                } catch (XmlPullParserException e) {
                    // Only parser exceptions are caught here. The branches that advance the parser
                    // also catch IOException.
                    return false;
                }
            }
            return true;
        }
    }
    
    /**
     * Path to an extended property, carried entirely in attributes. Its deserialize reads no child
     * elements of its own.
     */
    public class PathToExtendedFieldType extends BasePathToElementType implements IWSSerializable
    {
        public DistinguishedPropertySetType DistinguishedPropertySetId;
        /**
         * Neither this flag nor PropertyIdSpecified is read or written by this class's own
         * methods.
         */
        public boolean DistinguishedPropertySetIdSpecified;
        public String PropertySetId;
        public String PropertyTag;
        public String PropertyName;
        public int PropertyId;
        public boolean PropertyIdSpecified;
        public MapiPropertyTypeType PropertyType;
        
        /** Default constructor. **/
        public PathToExtendedFieldType()
        {
            super();
        }
    
        public void serializeAttributes(StringBuilder sb)
        {
            super.serializeAttributes(sb);
            // DistinguishedPropertySetIdSpecified is not consulted. A non-null
            // DistinguishedPropertySetId alone decides whether the attribute is written.
            if (DistinguishedPropertySetId != null)
                sb.append(" " + "DistinguishedPropertySetId" + "=" + "'" + ExchangeServiceBinding.this.mapEnumNames(DistinguishedPropertySetId.toString()) + "'");
            if (PropertySetId != null)
                sb.append(" " + "PropertySetId" + "=" + "'" + PropertySetId + "'");
            if (PropertyTag != null)
                sb.append(" " + "PropertyTag" + "=" + "'" + PropertyTag + "'");
            if (PropertyName != null)
                sb.append(" " + "PropertyName" + "=" + "'" + PropertyName + "'");
            // PropertyId is always written, as '0' when never set, whatever PropertyIdSpecified
            // holds. The other attributes here are written only when non-null.
            sb.append(" " + "PropertyId" + "=" + "'" + PropertyId + "'");
            if (PropertyType != null)
                sb.append(" " + "PropertyType" + "=" + "'" + ExchangeServiceBinding.this.mapEnumNames(PropertyType.toString()) + "'");
        }
    
        public void serializeElements(StringBuilder sb)
        {
            super.serializeElements(sb);
        }
    
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            try {
                if(!bAttributesOnly && xpp.getName().equals(ParentNodeName)) {
                    String TagName = xpp.getName();
                    int tagType;
                    do {
                        tagType = xpp.next();
                        TagName = xpp.getName();
                        if (tagType == XmlPullParser.END_TAG) {
                            if (TagName == ParentNodeName)
                                return true;
                        } else if (tagType == XmlPullParser.START_TAG) {
    
                            break;
                        }
                    } while (true);
                } 
            } catch (Exception e) {
                return false;
            }
            if(!bElementsOnly) {
                try {
                    String attvalstr = xpp.getAttributeValue(null, "DistinguishedPropertySetId");
                    DistinguishedPropertySetId = (DistinguishedPropertySetType)WebServiceProxyBase.convertObject(attvalstr, this.getClass().getField("DistinguishedPropertySetId").getType());
                } catch (Exception f) {
                }
    
                try {
                    String attvalstr = xpp.getAttributeValue(null, "PropertySetId");
                    PropertySetId = (String)WebServiceProxyBase.convertObject(attvalstr, this.getClass().getField("PropertySetId").getType());
                } catch (Exception f) {
                }
    
                try {
                    String attvalstr = xpp.getAttributeValue(null, "PropertyTag");
                    PropertyTag = (String)WebServiceProxyBase.convertObject(attvalstr, this.getClass().getField("PropertyTag").getType());
                } catch (Exception f) {
                }
    
                try {
                    String attvalstr = xpp.getAttributeValue(null, "PropertyName");
                    PropertyName = (String)WebServiceProxyBase.convertObject(attvalstr, this.getClass().getField("PropertyName").getType());
                } catch (Exception f) {
                }
    
                try {
                    String attvalstr = xpp.getAttributeValue(null, "PropertyId");
                    // A missing attribute gives null here, so parseInt throws. PropertyId then
                    // keeps its earlier value, 0 on a new object. PropertyIdSpecified is never set
                    // by reading.
                    PropertyId = Integer.parseInt(attvalstr);
                } catch (Exception f) {
                }
    
                try {
                    String attvalstr = xpp.getAttributeValue(null, "PropertyType");
                    PropertyType = (MapiPropertyTypeType)WebServiceProxyBase.convertObject(attvalstr, this.getClass().getField("PropertyType").getType());
                } catch (Exception f) {
                }
                
    
            }
            // Same split as the other path types: the base reads attributes in the attribute pass
            // and elements in the element pass, and it is skipped when neither flag is set.
            if(bAttributesOnly ) {
                if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
                    return false;
            } else {
                if (bElementsOnly)
                    if(!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
                        return false;
                
    
            }
            if(!bAttributesOnly) {
                try {
                    if((xpp.getEventType() == xpp.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) || 
                        (xpp.getEventType() == xpp.END_TAG && xpp.getName().equals(ParentNodeName))) {
                        // OK
                    } else {
                        // no elements of its own to read
                        xpp.getName();
                        xpp.getDepth();
                    }
                } catch (XmlPullParserException e) {
                    return false;
                }
            }
            return true;
        }
    }
    
    /**
     * Path to an unindexed field, carried in a single FieldURI attribute.
     */
    public class PathToUnindexedFieldType extends BasePathToElementType implements IWSSerializable
    {
        public UnindexedFieldURIType FieldURI;
        
        /** Default constructor. **/
        public PathToUnindexedFieldType()
        {
            super();
        }
    
        public void serializeAttributes(StringBuilder sb)
        {
            super.serializeAttributes(sb);
            if (FieldURI != null)
                sb.append(" " + "FieldURI" + "=" + "'" + ExchangeServiceBinding.this.mapEnumNames(FieldURI.toString()) + "'");
        }
    
        public void serializeElements(StringBuilder sb)
        {
            super.serializeElements(sb);
        }
    
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            try {
                if(!bAttributesOnly && xpp.getName().equals(ParentNodeName)) {
                    String TagName = xpp.getName();
                    int tagType;
                    do {
                        tagType = xpp.next();
                        TagName = xpp.getName();
                        if (tagType == XmlPullParser.END_TAG) {
                            if (TagName == ParentNodeName)
                                return true;
                        } else if (tagType == XmlPullParser.START_TAG) {
    
                            break;
                        }
                    } while (true);
                } 
            } catch (Exception e) {
                return false;
            }
            if(!bElementsOnly) {
                try {
                    String attvalstr = xpp.getAttributeValue(null, "FieldURI");
                    FieldURI = (UnindexedFieldURIType)WebServiceProxyBase.convertObject(attvalstr, this.getClass().getField("FieldURI").getType());
                } catch (Exception f) {
                }
                
    
            }
            if(bAttributesOnly ) {
                if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
                    return false;
            } else {
                if (bElementsOnly)
                    if(!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
                        return false;
                
    
            }
            if(!bAttributesOnly) {
                try {
                    if((xpp.getEventType() == xpp.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) || 
                        (xpp.getEventType() == xpp.END_TAG && xpp.getName().equals(ParentNodeName))) {
                        // OK
                    } else {
                        // no elements of its own to read
                        xpp.getName();
                        xpp.getDepth();
                    }
                } catch (XmlPullParserException e) {
                    return false;
                }
            }
            return true;
        }
    }
    
    /**
     * Common base of the path types. It adds no fields and forwards each call to WSTypeBase.
     */
    public class BasePathToElementType extends WSTypeBase implements IWSSerializable
    {
        
        /** Default constructor. **/
        public BasePathToElementType()
        {
            super();
        }
    
        public void serializeAttributes(StringBuilder sb)
        {
            super.serializeAttributes(sb);
        }
    
        public void serializeElements(StringBuilder sb)
        {
            super.serializeElements(sb);
        }
    
        /**
         * Same control flow as the derived path types, minus the attribute step, since there are
         * no attributes of its own.
         */
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            try {
                if(!bAttributesOnly && xpp.getName().equals(ParentNodeName)) {
                    String TagName = xpp.getName();
                    int tagType;
                    do {
                        tagType = xpp.next();
                        TagName = xpp.getName();
                        if (tagType == XmlPullParser.END_TAG) {
                            if (TagName == ParentNodeName)
                                return true;
                        } else if (tagType == XmlPullParser.START_TAG) {
    
                            break;
                        }
                    } while (true);
                } 
            } catch (Exception e) {
                return false;
            }
            if(bAttributesOnly ) {
                if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
                    return false;
            } else {
                if (bElementsOnly)
                    if(!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
                        return false;
                
    
            }
            if(!bAttributesOnly) {
                try {
                    if((xpp.getEventType() == xpp.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) || 
                        (xpp.getEventType() == xpp.END_TAG && xpp.getName().equals(ParentNodeName))) {
                        // OK
                    } else {
                        // no elements of its own to read
                        xpp.getName();
                        xpp.getDepth();
                    }
                } catch (XmlPullParserException e) {
                    return false;
                }
            }
            return true;
        }
    }
    
    public enum BodyTypeResponseType{
        
        Best,
        
        HTML,
        
        Text,
    }
    
    public enum DefaultShapeNamesType{
        
        IdOnly,
        
        Default,
        
        AllProperties,
    }
    
    /**
     * Adds no fields. Everything it writes and reads comes from ResponseObjectType.
     */
    public class RemoveItemType extends ResponseObjectType implements IWSSerializable
    {
        
        /** Default constructor. **/
        public RemoveItemType()
        {
            super();
        }
    
        public void serializeAttributes(StringBuilder sb)
        {
            super.serializeAttributes(sb);
        }
    
        public void serializeElements(StringBuilder sb)
        {
            super.serializeElements(sb);
        }
    
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            try {
                if(!bAttributesOnly && xpp.getName().equals(ParentNodeName)) {
                    String TagName = xpp.getName();
                    int tagType;
                    do {
                        tagType = xpp.next();
                        TagName = xpp.getName();
                        if (tagType == XmlPullParser.END_TAG) {
                            if (TagName == ParentNodeName)
                                return true;
                        } else if (tagType == XmlPullParser.START_TAG) {
    
                            break;
                        }
                    } while (true);
                } 
            } catch (Exception e) {
                return false;
            }
            if(bAttributesOnly ) {
                if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
                    return false;
            } else {
                if (bElementsOnly)
                    if(!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
                        return false;
                
    
            }
            if(!bAttributesOnly) {
                try {
                    if((xpp.getEventType() == xpp.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) || 
                        (xpp.getEventType() == xpp.END_TAG && xpp.getName().equals(ParentNodeName))) {
                        // OK
                    } else {
                        // no elements of its own to read
                        xpp.getName();
                        xpp.getDepth();
                    }
                } catch (XmlPullParserException e) {
                    return false;
                }
            }
            return true;
        }
    }
    
    /**
     * Adds one optional NewBodyContent child element to what PostReplyItemBaseType carries.
     */
    public class PostReplyItemType extends PostReplyItemBaseType implements IWSSerializable
    {
        public BodyType  NewBodyContent;
        
        /** Default constructor. **/
        public PostReplyItemType()
        {
            super();
        }
    
        public void serializeAttributes(StringBuilder sb)
        {
            super.serializeAttributes(sb);
        }
    
        public void serializeElements(StringBuilder sb)
        {
            super.serializeElements(sb);
                // Written after the base class elements, so NewBodyContent follows them in the
                // output.
                if (NewBodyContent != null)
                    NewBodyContent.serialize(sb, "NewBodyContent", false);
        }
    
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            try {
                if(!bAttributesOnly && xpp.getName().equals(ParentNodeName)) {
                    String TagName = xpp.getName();
                    int tagType;
                    do {
                        tagType = xpp.next();
                        TagName = xpp.getName();
                        if (tagType == XmlPullParser.END_TAG) {
                            if (TagName == ParentNodeName)
                                return true;
                        } else if (tagType == XmlPullParser.START_TAG) {
    
                            break;
                        }
                    } while (true);
                } 
            } catch (Exception e) {
                return false;
            }
            if(bAttributesOnly ) {
                if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
                    return false;
            } else {
                if (bElementsOnly)
                    if(!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
                        return false;
                
    
            }
            if(!bAttributesOnly) {
                try {
                    if((xpp.getEventType() == xpp.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) || 
                        (xpp.getEventType() == xpp.END_TAG && xpp.getName().equals(ParentNodeName))) {
                        // OK
                    } else {
                        String sCurrTag;
                        int nDepth;
                        // Each pass handles one recognised child. The loop stops at this element's
                        // end tag, or at the first child it does not know. nDepth keeps a
                        // same-named tag at another depth from being taken for the one just read.
                        do {
                            sCurrTag = xpp.getName();
                            nDepth = xpp.getDepth();
                            // Any child other than NewBodyContent ends the loop and leaves the
                            // parser on that child's start tag.
                            if(xpp.getName().equals("NewBodyContent")) {
                                BodyType NewBodyContentvalue = new BodyType();
                                NewBodyContentvalue.ParentTag = "NewBodyContent";
                                // ParentTag is set before deserialize runs. NewBodyContent is then
                                // replaced by the new object whatever deserialize returns.
                                NewBodyContentvalue.deserialize(xpp, xpp.getName());
                                NewBodyContent = NewBodyContentvalue;
                            } else 
                                break;

                        // a child that already moved the parser on to a new start tag is not skipped
                        } while ((xpp.getEventType() == xpp.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()))
                                || xpp.next() != xpp.END_TAG || !xpp.getName().equals(ParentNodeName));
                    }
                } catch (XmlPullParserException e) {
                    return false;
                } catch( IOException e) {
                    return false;
                }
            }
            return true;
        }
    }
    
    /**
     * Adds DisplayName, FileAs and ContactSource elements after those of ItemType. It has no
     * attributes of its own.
     */
    public class DistributionListType extends ItemType implements IWSSerializable
    {
        public String DisplayName;
        public String FileAs;
        public ContactSourceType ContactSource;
        /**
         * Only serialization consults this flag. Reading a ContactSource element does not set it,
         * so a read value is not written back unless the caller sets the flag.
         */
        public boolean ContactSourceSpecified;
        
        /** Default constructor. **/
        public DistributionListType()
        {
            super();
        }
    
        public void serializeAttributes(StringBuilder sb)
        {
            super.serializeAttributes(sb);
        }
    
        public void serializeElements(StringBuilder sb)
        {
            super.serializeElements(sb);
            // Text values are appended between the tags exactly as held.
            if (DisplayName != null)
                sb.append("<" + "DisplayName" + ">" + DisplayName + "</" + "DisplayName" + ">");
            if (FileAs != null)
                sb.append("<" + "FileAs" + ">" + FileAs + "</" + "FileAs" + ">");
            // ContactSource is written only when it has a value and ContactSourceSpecified is
            // true. It goes out under its Java constant name, without mapEnumNames, unlike the
            // enum attributes of the path types.
            if (ContactSource != null && ContactSourceSpecified == true)
                sb.append("<" + "ContactSource" + ">" + ContactSource + "</" + "ContactSource" + ">");
        }
    
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            try {
                if(!bAttributesOnly && xpp.getName().equals(ParentNodeName)) {
                    String TagName = xpp.getName();
                    int tagType;
                    do {
                        tagType = xpp.next();
                        TagName = xpp.getName();
                        if (tagType == XmlPullParser.END_TAG) {
                            if (TagName == ParentNodeName)
                                return true;
                        } else if (tagType == XmlPullParser.START_TAG) {
    
                            break;
                        }
                    } while (true);
                } 
            } catch (Exception e) {
                return false;
            }
            if(bAttributesOnly ) {
                if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
                    return false;
            } else {
                if (bElementsOnly)
                    if(!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
                        return false;
                
    
            }
            if(!bAttributesOnly) {
                try {
                    if((xpp.getEventType() == xpp.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) || 
                        (xpp.getEventType() == xpp.END_TAG && xpp.getName().equals(ParentNodeName))) {
                        // OK
                    } else {
                        String sCurrTag;
                        int nDepth;
                        // Same loop shape as in PostReplyItemType. An element name other than the
                        // three below ends the loop, with the parser left on it.
                        do {
                            sCurrTag = xpp.getName();
                            nDepth = xpp.getDepth();
                            if(xpp.getName().equals("DisplayName")) {
                try {
                        String valstr;
                        // nextText leaves the parser on the child's end tag, so the next() in the
                        // loop condition moves on to the following sibling.
                        valstr = xpp.nextText();
                        DisplayName = (String)WebServiceProxyBase.convertObject(valstr, this.getClass().getField("DisplayName").getType());
                } catch (Exception f) {
                } 
            } else 

                            if(xpp.getName().equals("FileAs")) {
                try {
                        String valstr;
                        valstr = xpp.nextText();
                        FileAs = (String)WebServiceProxyBase.convertObject(valstr, this.getClass().getField("FileAs").getType());
                } catch (Exception f) {
                } 
            } else 

                            if(xpp.getName().equals("ContactSource")) {
                try {
                        String valstr;
                        valstr = xpp.nextText();
                        // If conversion throws, the exception is swallowed and ContactSource keeps
                        // its previous value.
                        ContactSource = (ContactSourceType)WebServiceProxyBase.convertObject(valstr, this.getClass().getField("ContactSource").getType());
                } catch (Exception f) {
                } 
            } else 
                                break;

                        // a child that already moved the parser on to a new start tag is not skipped
                        } while ((xpp.getEventType() == xpp.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()))
                                || xpp.next() != xpp.END_TAG || !xpp.getName().equals(ParentNodeName));
                    }
                } catch (XmlPullParserException e) {
                    return false;
                } catch( IOException e) {
                    return false;
                }
            }
            return true;
        }
    }
    
    /**
     * Adds no fields. Everything it writes and reads comes from WellKnownResponseObjectType.
     */
    public class DeclineItemType extends WellKnownResponseObjectType implements IWSSerializable
    {
        
        /** Default constructor. **/
        public DeclineItemType()
        {
            super();
        }
    
        public void serializeAttributes(StringBuilder sb)
        {
            super.serializeAttributes(sb);
        }
    
        public void serializeElements(StringBuilder sb)
        {
            super.serializeElements(sb);
        }
    
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            try {
                if(!bAttributesOnly && xpp.getName().equals(ParentNodeName)) {
                    String TagName = xpp.getName();
                    int tagType;
                    do {
                        tagType = xpp.next();
                        TagName = xpp.getName();
                        if (tagType == XmlPullParser.END_TAG) {
                            if (TagName == ParentNodeName)
                                return true;
                        } else if (tagType == XmlPullParser.START_TAG) {
    
                            break;
                        }
                    } while (true);
                } 
            } catch (Exception e) {
                return false;
            }
            if(bAttributesOnly ) {
                if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
                    return false;
            } else {
                if (bElementsOnly)
                    if(!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
                        return false;
                
    
            }
            if(!bAttributesOnly) {
                try {
                    if((xpp.getEventType() == xpp.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) || 
                        (xpp.getEventType() == xpp.END_TAG && xpp.getName().equals(ParentNodeName))) {
                        // OK
                    } else {
                        // no elements of its own to read
                        xpp.getName();
                        xpp.getDepth();
                    }
                } catch (XmlPullParserException e) {
                    return false;
                }
            }
            return true;
        }
    }
    
}
