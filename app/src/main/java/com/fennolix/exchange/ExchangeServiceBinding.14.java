package com.fennolix.exchange;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The nested types below are inner classes, not static ones, so each instance needs an enclosing
 * ExchangeServiceBinding. Outside this class they are created as binding.new
 * TwoOperandExpressionType(), and the deserializers can create children with plain new only
 * because they already run inside such an instance.
 */
public class ExchangeServiceBinding extends WebServiceProxyBase
{
    public enum DictionaryURIType {
        itemInternetMessageHeader,
        contactsImAddress,
        contactsPhysicalAddressStreet,
        contactsPhysicalAddressCity,
        contactsPhysicalAddressState,
        contactsPhysicalAddressCountryOrRegion,
        contactsPhysicalAddressPostalCode,
        contactsPhoneNumber,
        contactsEmailAddress


    }

    /**
     * Search expression made of one field path (Item) and one comparison operand. On the wire,
     * Item's element name comes from its runtime class and is not stored.
     */
    public class TwoOperandExpressionType extends com.fennolix.exchange.ExchangeServiceBinding.SearchExpressionType implements IWSSerializable
    {
        public BasePathToElementType Item;
        public FieldURIOrConstantType FieldURIOrConstant;

        @Override public void serializeAttributes(StringBuilder sb)
        {
            super.serializeAttributes(sb);

        }

        @Override public void serializeElements(StringBuilder sb)
        {
            super.serializeElements(sb);

            if (this.Item != null)
            {
                // The checks use exact class equality, so at most one of them matches. An Item
                // whose class is a subclass of these three, or any other class, is silently left
                // out of the output.
                if ((this.Item.getClass().equals(com.fennolix.exchange.ExchangeServiceBinding.PathToIndexedFieldType.class)))
                    this.Item.serialize(sb, "IndexedFieldURI", false);
                if ((this.Item.getClass().equals(com.fennolix.exchange.ExchangeServiceBinding.PathToExtendedFieldType.class)))
                    this.Item.serialize(sb, "ExtendedFieldURI", false);
                if ((this.Item.getClass().equals(com.fennolix.exchange.ExchangeServiceBinding.PathToUnindexedFieldType.class)))
                    this.Item.serialize(sb, "FieldURI", false);
            }

            // The path is written before FieldURIOrConstant, and swapping these blocks changes the
            // order of child elements in the XML.
            if (this.FieldURIOrConstant != null) this.FieldURIOrConstant.serialize(sb, "FieldURIOrConstant", false);
        }

        /**
         * Reads this element from the parser, which is expected to be on the start tag named
         * ParentNodeName. Attributes-only calls read only the base type's attributes and return.
         * Elements-only calls read the base type's elements and then this type's children. With
         * both flags false, the base type is not read at all. Returns false on parser or I/O
         * errors.
         */
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
        {
            try
            {
                // Advance to the first child element; an element that closes right away is complete
                if (bAttributesOnly == false && xpp.getName().equals(ParentNodeName))
                {
                    String currTag;
                    int lastEventType;

                    while (true)
                    {
                        lastEventType = xpp.next();
                        currTag = xpp.getName();
                        if ((lastEventType == xpp.END_TAG) && currTag == ParentNodeName)
                        {
                            return true;
                        }
                        else if (lastEventType == xpp.START_TAG)
                            break;
                    }
                }
            }
            catch (Exception ex)
            {
                return false;
            }

            String currTag = "";
            int lastEventType;

            // This type has no attributes of its own, so an attributes-only call is passed
            // entirely to the base type.
            if (bAttributesOnly)
            {
                // Handle the parents
                if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
                    return false;

                return true;
            }
            else if (bElementsOnly)
            {
                // Handle the parents
                if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
                    return false;
            }

            // Handle Child Elements
            try
            {
                // The child loop is skipped when the parser sits on this element's own
                // self-closing start tag or on its end tag, because then there are no children to
                // read.
                if ((xpp.getEventType() != xpp.START_TAG || !xpp.isEmptyElementTag() || !xpp.getName().equals(ParentNodeName)) && (xpp.getEventType() != xpp.END_TAG || !xpp.getName().equals(ParentNodeName)))
                {
                    while (true)
                    {
                        currTag = xpp.getName();
                        int nDepth = xpp.getDepth();



                        // Children are matched by exact, case-sensitive tag name. The
                        // bAttributesOnly test is always true here, since attributes-only calls
                        // have already returned.
                        if (xpp.getName().equals("IndexedFieldURI") && bAttributesOnly == false)
                        {
                            PathToIndexedFieldType newItem = new PathToIndexedFieldType();
                            newItem.ParentTag = "IndexedFieldURI";
                            newItem.deserialize(xpp, xpp.getName());
                            // A later path element replaces an earlier one, so only the last of
                            // IndexedFieldURI, ExtendedFieldURI and FieldURI is kept.
                            this.Item = (BasePathToElementType)newItem;
                        }
                        else
                            if (xpp.getName().equals("ExtendedFieldURI") && bAttributesOnly == false)
                        {
                            PathToExtendedFieldType newItem = new PathToExtendedFieldType();
                            newItem.ParentTag = "ExtendedFieldURI";
                            newItem.deserialize(xpp, xpp.getName());
                            this.Item = (BasePathToElementType)newItem;
                        }
                        else
                                if (xpp.getName().equals("FieldURI") && bAttributesOnly == false)
                        {
                            PathToUnindexedFieldType newItem = new PathToUnindexedFieldType();
                            newItem.ParentTag = "FieldURI";
                            newItem.deserialize(xpp, xpp.getName());
                            this.Item = (BasePathToElementType)newItem;
                        }
                        else
                        if (xpp.getName().equals("FieldURIOrConstant") && bAttributesOnly == false)
                        {
                            com.fennolix.exchange.ExchangeServiceBinding.FieldURIOrConstantType newFieldURIOrConstant = new com.fennolix.exchange.ExchangeServiceBinding.FieldURIOrConstantType();
                            newFieldURIOrConstant.ParentTag = "FieldURIOrConstant";
                            newFieldURIOrConstant.deserialize(xpp, xpp.getName());
                            this.FieldURIOrConstant = newFieldURIOrConstant;
                        }
                        else
                            break;

                        // The child left the parser on another start tag: handle it without advancing
                        if (xpp.getEventType() == XmlPullParser.START_TAG)
                        {
                            // When the parser still sits on the same tag at the same depth as
                            // recorded at the top of the pass, control falls through to next(), so
                            // that tag is not handled a second time.
                            if (currTag != xpp.getName() || nDepth != xpp.getDepth())
                                continue;
                        }
                        // Continue searching
                        lastEventType = xpp.next();
                        currTag = xpp.getName();
                        // The loop ends with the parser left on this element's end tag.
                        if (lastEventType == xpp.END_TAG && currTag.equals(ParentNodeName))
                        {
                            break;
                        }
                    }
                }
            }
            catch (XmlPullParserException ex)
            {
                // Parsing failed
                return false;
            }
            catch (IOException ioex)
            { // Thrown while reading the next token
                return false;
            }

            // Also reached when an unrecognised child tag stops the loop. Fields assigned before
            // that point stay set, and later siblings are not consumed. After an exception the
            // fields already assigned also remain, because they are set while parsing.
            return true;
        }
    }

    public enum DistinguishedPropertySetType
    {
        Meeting,
        Appointment,
        Common,
        PublicStrings,
        Address,
        InternetHeaders,
        CalendarAssistant,
        UnifiedMessaging,
        Task
    }

    public enum MapiPropertyTypeType
    {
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
        StringArray


    }

    public enum ContainmentModeType

    {
        FullString,
        Prefixed,
        Substring,
        PrefixOnWords,
        ExactPhrase


    }

    public enum ContainmentComparisonType {
        Exact,
        IgnoreCase,
        IgnoreNonSpacingCharacters,
        Loose,
        IgnoreCaseAndNonSpacingCharacters,
        LooseAndIgnoreCase,
        LooseAndIgnoreNonSpace,
        LooseAndIgnoreCaseAndIgnoreNonSpace
    }

    /**
     * Carries one Value attribute and has no child elements.
     */
    public class ConstantValueType extends WSTypeBase implements IWSSerializable
    {
        public String Value;

        @Override public void serializeAttributes(StringBuilder sb)
        {
            super.serializeAttributes(sb);
            // The value is quoted with single quotes. A null Value leaves the attribute out, and
            // an empty string writes Value=''.
            if (this.Value != null) sb.append(" " + "Value").append("=" + "'" + escapeAttribute(this.Value) + "'");
        }

        /**
         * Value must be non-null, because its length is read first. Example: a<b & 'c' becomes
         * a&lt;b &amp; &apos;c&apos;. Each character is examined once, so the case order does not
         * matter, unlike chained replace calls. Input must be raw text, since an existing &lt;
         * becomes &amp;lt;.
         */
        private String escapeAttribute(String value)
        {
            StringBuilder out = new StringBuilder(value.length());
            for (int i = 0; i < value.length(); i++)
            {
                char c = value.charAt(i);
                switch (c)
                {
                    case '&': out.append("&amp;"); break;
                    case '<': out.append("&lt;"); break;
                    case '>': out.append("&gt;"); break;
                    // This case is needed because the attribute is delimited by single quotes. An
                    // unescaped apostrophe would end the attribute early.
                    case '\'': out.append("&apos;"); break;
                    case '"': out.append("&quot;"); break;
                    default: out.append(c); break;
                }
            }
            return out.toString();
        }

        @Override public void serializeElements(StringBuilder sb)
        {
            super.serializeElements(sb);
        }

        /**
         * Same flag rules as the other deserializers, except that this type reads its own Value
         * attribute unless bElementsOnly is set.
         */
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
        {
            try
            {
                // Advance to the first child element; an element that closes right away is complete
                if (bAttributesOnly == false && xpp.getName().equals(ParentNodeName))
                {
                    String currTag;
                    int lastEventType;

                    while (true)
                    {
                        lastEventType = xpp.next();
                        currTag = xpp.getName();
                        if ((lastEventType == xpp.END_TAG) && currTag == ParentNodeName)
                        {
                            return true;
                        }
                        else if (lastEventType == xpp.START_TAG)
                            break;
                    }
                }
            }
            catch (Exception ex)
            {
                return false;
            }

            // Handle Attributes
            if (bElementsOnly == false)
            {
                try
                {
                    String temp;
                    Object attObj;
                    attObj = null;

                    // Attributes are read from the event the parser is on right now. That is this
                    // element's start tag only when the advance step above was skipped, as it is
                    // for attributes-only calls. A null namespace is passed, so
                    // namespace-qualified attributes are not matched.
                    temp = xpp.getAttributeValue(null, "Value");
                    attObj = convertObject(temp, this.getClass().getField("Value").getType());
                    // Any exception in the lookup or conversion is swallowed, and the assignment
                    // is then skipped, so Value keeps whatever it held before.
                    this.Value = (String)attObj;
                }
                catch (Exception ex)
                {

                }
            }

            if (bAttributesOnly)
            {
                // Handle the parents
                if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
                    return false;

                return true;
            }
            else if (bElementsOnly)
            {
                // Handle the parents
                if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
                    return false;
            }

            // Handle Child Elements
            try
            {
                // isEmptyElementTag is reached only on a START_TAG because of the short-circuit.
                // It declares XmlPullParserException, and that is why the catch below exists.
                if ((xpp.getEventType() != xpp.START_TAG || !xpp.isEmptyElementTag() || !xpp.getName().equals(ParentNodeName)) && (xpp.getEventType() != xpp.END_TAG || !xpp.getName().equals(ParentNodeName)))
                {
                    // This type defines no child elements
                }
            }
            catch (XmlPullParserException ex)
            {
                // Parsing failed
                return false;
            }

            return true;
        }
    }

    /**
     * Holds an ordered list of sub-expressions of any of the search expression kinds listed below.
     */
    public class MultipleOperandBooleanExpressionType extends com.fennolix.exchange.ExchangeServiceBinding.SearchExpressionType implements IWSSerializable
    {
        /**
         * Order follows the document order when read and is written back in the same order. Null
         * when no sub-expression was read.
         */
        public com.fennolix.exchange.ExchangeServiceBinding.SearchExpressionType[] Items;

        @Override public void serializeAttributes(StringBuilder sb)
        {
            super.serializeAttributes(sb);

        }

        @Override public void serializeElements(StringBuilder sb)
        {
            super.serializeElements(sb);

            // A null array writes no child elements.
            if (this.Items != null && this.Items != null)
            {
                for (int i = 0; i < this.Items.length; i++)
                {
                    // Every entry must be non-null, because getClass() is called on each. Exact
                    // class tests make the checks below mutually exclusive. An entry of any class
                    // not listed, including a subclass of a listed one, writes nothing.
                    if ((this.Items[i].getClass().equals(com.fennolix.exchange.ExchangeServiceBinding.ExcludesType.class)))
                        this.Items[i].serialize(sb, "Excludes", false);
                    if ((this.Items[i].getClass().equals(com.fennolix.exchange.ExchangeServiceBinding.IsGreaterThanOrEqualToType.class)))
                        this.Items[i].serialize(sb, "IsGreaterThanOrEqualTo", false);
                    if ((this.Items[i].getClass().equals(com.fennolix.exchange.ExchangeServiceBinding.OrType.class)))
                        this.Items[i].serialize(sb, "Or", false);
                    if ((this.Items[i].getClass().equals(com.fennolix.exchange.ExchangeServiceBinding.IsEqualToType.class)))
                        this.Items[i].serialize(sb, "IsEqualTo", false);
                    if ((this.Items[i].getClass().equals(com.fennolix.exchange.ExchangeServiceBinding.IsGreaterThanType.class)))
                        this.Items[i].serialize(sb, "IsGreaterThan", false);
                    if ((this.Items[i].getClass().equals(com.fennolix.exchange.ExchangeServiceBinding.AndType.class)))
                        this.Items[i].serialize(sb, "And", false);
                    if ((this.Items[i].getClass().equals(com.fennolix.exchange.ExchangeServiceBinding.ExistsType.class)))
                        this.Items[i].serialize(sb, "Exists", false);
                    // Only an entry that is exactly the base class is written as SearchExpression.
                    // Subclasses match their own tags above.
                    if ((this.Items[i].getClass().equals(com.fennolix.exchange.ExchangeServiceBinding.SearchExpressionType.class)))
                        this.Items[i].serialize(sb, "SearchExpression", false);
                    if ((this.Items[i].getClass().equals(com.fennolix.exchange.ExchangeServiceBinding.ContainsExpressionType.class)))
                        this.Items[i].serialize(sb, "Contains", false);
                    if ((this.Items[i].getClass().equals(com.fennolix.exchange.ExchangeServiceBinding.NotType.class)))
                        this.Items[i].serialize(sb, "Not", false);
                    if ((this.Items[i].getClass().equals(com.fennolix.exchange.ExchangeServiceBinding.IsLessThanOrEqualToType.class)))
                        this.Items[i].serialize(sb, "IsLessThanOrEqualTo", false);
                    if ((this.Items[i].getClass().equals(com.fennolix.exchange.ExchangeServiceBinding.IsNotEqualToType.class)))
                        this.Items[i].serialize(sb, "IsNotEqualTo", false);
                    if ((this.Items[i].getClass().equals(com.fennolix.exchange.ExchangeServiceBinding.IsLessThanType.class)))
                        this.Items[i].serialize(sb, "IsLessThan", false);
                }
            }
        }

        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
        {
            try
            {
                // Advance to the first child element; an element that closes right away is complete
                if (bAttributesOnly == false && xpp.getName().equals(ParentNodeName))
                {
                    String currTag;
                    int lastEventType;

                    while (true)
                    {
                        lastEventType = xpp.next();
                        currTag = xpp.getName();
                        if ((lastEventType == xpp.END_TAG) && currTag == ParentNodeName)
                        {
                            return true;
                        }
                        else if (lastEventType == xpp.START_TAG)
                            break;
                    }
                }
            }
            catch (Exception ex)
            {
                return false;
            }

            String currTag = "";
            int lastEventType;

            // As in the other deserializers, with both flags false the base type is not read.
            if (bAttributesOnly)
            {
                // Handle the parents
                if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
                    return false;

                return true;
            }
            else if (bElementsOnly)
            {
                // Handle the parents
                if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
                    return false;
            }

            // This local list shadows the Items field. The field is assigned only after parsing
            // completes without exception.
            ArrayList<com.fennolix.exchange.ExchangeServiceBinding.SearchExpressionType> Items = new ArrayList<com.fennolix.exchange.ExchangeServiceBinding.SearchExpressionType>();

            // Handle Child Elements
            try
            {
                if ((xpp.getEventType() != xpp.START_TAG || !xpp.isEmptyElementTag() || !xpp.getName().equals(ParentNodeName)) && (xpp.getEventType() != xpp.END_TAG || !xpp.getName().equals(ParentNodeName)))
                {
                    while (true)
                    {
                        currTag = xpp.getName();
                        int nDepth = xpp.getDepth();



                        // Children may come wrapped in an Items element. Its contents are gathered
                        // here, and then the same pass goes on to test whatever tag the parser
                        // reaches after the wrapper.
                        if (xpp.getName().equals("Items") && bAttributesOnly == false)
                        {
                            String sTag = xpp.getName();
                            lastEventType = xpp.next();
                            // Gathering stops at the wrapper's own tag or at any END_TAG event.
                            while (xpp.getName().equals(sTag) == false && xpp.getEventType() != xpp.END_TAG)
                            {
                                // These checks are separate ifs, not an else-if chain, so each one
                                // re-tests the current tag after the previous child may have moved
                                // the parser. Each also requires a START_TAG, so an end tag left
                                // by a child is not taken as a new expression.
                                if (xpp.getName().equals("Excludes") && xpp.getEventType() == xpp.START_TAG)
                            {
                                com.fennolix.exchange.ExchangeServiceBinding.ExcludesType newES = new com.fennolix.exchange.ExchangeServiceBinding.ExcludesType();
                                newES.ParentTag = "Excludes";
                                newES.deserialize(xpp, xpp.getName());
                                Items.add(newES);
                            }
                                if (xpp.getName().equals("IsLessThanOrEqualTo") && xpp.getEventType() == xpp.START_TAG)
                            {
                                com.fennolix.exchange.ExchangeServiceBinding.IsLessThanOrEqualToType newES = new com.fennolix.exchange.ExchangeServiceBinding.IsLessThanOrEqualToType();
                                newES.ParentTag = "IsLessThanOrEqualTo";
                                newES.deserialize(xpp, xpp.getName());
                                Items.add(newES);
                            }
                                if (xpp.getName().equals("IsGreaterThanOrEqualTo") && xpp.getEventType() == xpp.START_TAG)
                            {
                                com.fennolix.exchange.ExchangeServiceBinding.IsGreaterThanOrEqualToType newES = new com.fennolix.exchange.ExchangeServiceBinding.IsGreaterThanOrEqualToType();
                                newES.ParentTag = "IsGreaterThanOrEqualTo";
                                newES.deserialize(xpp, xpp.getName());
                                Items.add(newES);
                            }
                                if (xpp.getName().equals("IsEqualTo") && xpp.getEventType() == xpp.START_TAG)
                            {
                                com.fennolix.exchange.ExchangeServiceBinding.IsEqualToType newES = new com.fennolix.exchange.ExchangeServiceBinding.IsEqualToType();
                                newES.ParentTag = "IsEqualTo";
                                newES.deserialize(xpp, xpp.getName());
                                Items.add(newES);
                            }
                                if (xpp.getName().equals("Contains") && xpp.getEventType() == xpp.START_TAG)
                            {
                                com.fennolix.exchange.ExchangeServiceBinding.ContainsExpressionType newES = new com.fennolix.exchange.ExchangeServiceBinding.ContainsExpressionType();
                                newES.ParentTag = "Contains";
                                newES.deserialize(xpp, xpp.getName());
                                Items.add(newES);
                            }
                                if (xpp.getName().equals("SearchExpression") && xpp.getEventType() == xpp.START_TAG)
                            {
                                com.fennolix.exchange.ExchangeServiceBinding.SearchExpressionType newES = new com.fennolix.exchange.ExchangeServiceBinding.SearchExpressionType();
                                newES.ParentTag = "SearchExpression";
                                newES.deserialize(xpp, xpp.getName());
                                Items.add(newES);
                            }
                                if (xpp.getName().equals("Exists") && xpp.getEventType() == xpp.START_TAG)
                            {
                                com.fennolix.exchange.ExchangeServiceBinding.ExistsType newES = new com.fennolix.exchange.ExchangeServiceBinding.ExistsType();
                                newES.ParentTag = "Exists";
                                newES.deserialize(xpp, xpp.getName());
                                Items.add(newES);
                            }
                                if (xpp.getName().equals("And") && xpp.getEventType() == xpp.START_TAG)
                            {
                                com.fennolix.exchange.ExchangeServiceBinding.AndType newES = new com.fennolix.exchange.ExchangeServiceBinding.AndType();
                                newES.ParentTag = "And";
                                newES.deserialize(xpp, xpp.getName());
                                Items.add(newES);
                            }
                                if (xpp.getName().equals("IsLessThan") && xpp.getEventType() == xpp.START_TAG)
                            {
                                com.fennolix.exchange.ExchangeServiceBinding.IsLessThanType newES = new com.fennolix.exchange.ExchangeServiceBinding.IsLessThanType();
                                newES.ParentTag = "IsLessThan";
                                newES.deserialize(xpp, xpp.getName());
                                Items.add(newES);
                            }
                                if (xpp.getName().equals("IsNotEqualTo") && xpp.getEventType() == xpp.START_TAG)
                            {
                                com.fennolix.exchange.ExchangeServiceBinding.IsNotEqualToType newES = new com.fennolix.exchange.ExchangeServiceBinding.IsNotEqualToType();
                                newES.ParentTag = "IsNotEqualTo";
                                newES.deserialize(xpp, xpp.getName());
                                Items.add(newES);
                            }
                                if (xpp.getName().equals("Or") && xpp.getEventType() == xpp.START_TAG)
                            {
                                com.fennolix.exchange.ExchangeServiceBinding.OrType newES = new com.fennolix.exchange.ExchangeServiceBinding.OrType();
                                newES.ParentTag = "Or";
                                newES.deserialize(xpp, xpp.getName());
                                Items.add(newES);
                            }
                                if (xpp.getName().equals("Not") && xpp.getEventType() == xpp.START_TAG)
                            {
                                com.fennolix.exchange.ExchangeServiceBinding.NotType newES = new com.fennolix.exchange.ExchangeServiceBinding.NotType();
                                newES.ParentTag = "Not";
                                newES.deserialize(xpp, xpp.getName());
                                Items.add(newES);
                            }
                                if (xpp.getName().equals("IsGreaterThan") && xpp.getEventType() == xpp.START_TAG)
                            {
                                com.fennolix.exchange.ExchangeServiceBinding.IsGreaterThanType newES = new com.fennolix.exchange.ExchangeServiceBinding.IsGreaterThanType();
                                newES.ParentTag = "IsGreaterThan";
                                newES.deserialize(xpp, xpp.getName());
                                Items.add(newES);
                            }

                                // Advances one event per pass so the gathering loop cannot stall
                                // on a tag none of the checks matched.
                                xpp.next();
                            }
                            // Step past the end of the Items wrapper
                            xpp.next();
                        }

                        // Expressions that appear directly inside this element
                        if (xpp.getName().equals("Excludes") && bAttributesOnly == false)
                        {
                            com.fennolix.exchange.ExchangeServiceBinding.ExcludesType newES = new com.fennolix.exchange.ExchangeServiceBinding.ExcludesType();
                            newES.ParentTag = "Excludes";
                            newES.deserialize(xpp, xpp.getName());
                            Items.add(newES);
                        }
                        else
                        if (xpp.getName().equals("IsLessThanOrEqualTo") && bAttributesOnly == false)
                        {
                            com.fennolix.exchange.ExchangeServiceBinding.IsLessThanOrEqualToType newES = new com.fennolix.exchange.ExchangeServiceBinding.IsLessThanOrEqualToType();
                            newES.ParentTag = "IsLessThanOrEqualTo";
                            newES.deserialize(xpp, xpp.getName());
                            Items.add(newES);
                        }
                        else
                        if (xpp.getName().equals("IsGreaterThanOrEqualTo") && bAttributesOnly == false)
                        {
                            com.fennolix.exchange.ExchangeServiceBinding.IsGreaterThanOrEqualToType newES = new com.fennolix.exchange.ExchangeServiceBinding.IsGreaterThanOrEqualToType();
                            newES.ParentTag = "IsGreaterThanOrEqualTo";
                            newES.deserialize(xpp, xpp.getName());
                            Items.add(newES);
                        }
                        else
                        if (xpp.getName().equals("IsEqualTo") && bAttributesOnly == false)
                        {
                            com.fennolix.exchange.ExchangeServiceBinding.IsEqualToType newES = new com.fennolix.exchange.ExchangeServiceBinding.IsEqualToType();
                            newES.ParentTag = "IsEqualTo";
                            newES.deserialize(xpp, xpp.getName());
                            Items.add(newES);
                        }
                        else
                        if (xpp.getName().equals("Contains") && bAttributesOnly == false)
                        {
                            com.fennolix.exchange.ExchangeServiceBinding.ContainsExpressionType newES = new com.fennolix.exchange.ExchangeServiceBinding.ContainsExpressionType();
                            newES.ParentTag = "Contains";
                            newES.deserialize(xpp, xpp.getName());
                            Items.add(newES);
                        }
                        else
                        if (xpp.getName().equals("SearchExpression") && bAttributesOnly == false)
                        {
                            com.fennolix.exchange.ExchangeServiceBinding.SearchExpressionType newES = new com.fennolix.exchange.ExchangeServiceBinding.SearchExpressionType();
                            newES.ParentTag = "SearchExpression";
                            newES.deserialize(xpp, xpp.getName());
                            Items.add(newES);
                        }
                        else
                        if (xpp.getName().equals("Exists") && bAttributesOnly == false)
                        {
                            com.fennolix.exchange.ExchangeServiceBinding.ExistsType newES = new com.fennolix.exchange.ExchangeServiceBinding.ExistsType();
                            newES.ParentTag = "Exists";
                            newES.deserialize(xpp, xpp.getName());
                            Items.add(newES);
                        }
                        else
                        if (xpp.getName().equals("And") && bAttributesOnly == false)
                        {
                            com.fennolix.exchange.ExchangeServiceBinding.AndType newES = new com.fennolix.exchange.ExchangeServiceBinding.AndType();
                            newES.ParentTag = "And";
                            newES.deserialize(xpp, xpp.getName());
                            Items.add(newES);
                        }
                        else
                        if (xpp.getName().equals("IsLessThan") && bAttributesOnly == false)
                        {
                            com.fennolix.exchange.ExchangeServiceBinding.IsLessThanType newES = new com.fennolix.exchange.ExchangeServiceBinding.IsLessThanType();
                            newES.ParentTag = "IsLessThan";
                            newES.deserialize(xpp, xpp.getName());
                            Items.add(newES);
                        }
                        else
                        if (xpp.getName().equals("IsNotEqualTo") && bAttributesOnly == false)
                        {
                            com.fennolix.exchange.ExchangeServiceBinding.IsNotEqualToType newES = new com.fennolix.exchange.ExchangeServiceBinding.IsNotEqualToType();
                            newES.ParentTag = "IsNotEqualTo";
                            newES.deserialize(xpp, xpp.getName());
                            Items.add(newES);
                        }
                        else
                        if (xpp.getName().equals("Or") && bAttributesOnly == false)
                        {
                            com.fennolix.exchange.ExchangeServiceBinding.OrType newES = new com.fennolix.exchange.ExchangeServiceBinding.OrType();
                            newES.ParentTag = "Or";
                            newES.deserialize(xpp, xpp.getName());
                            Items.add(newES);
                        }
                        else
                        if (xpp.getName().equals("Not") && bAttributesOnly == false)
                        {
                            com.fennolix.exchange.ExchangeServiceBinding.NotType newES = new com.fennolix.exchange.ExchangeServiceBinding.NotType();
                            newES.ParentTag = "Not";
                            newES.deserialize(xpp, xpp.getName());
                            Items.add(newES);
                        }
                        else
                        if (xpp.getName().equals("IsGreaterThan") && bAttributesOnly == false)
                        {
                            com.fennolix.exchange.ExchangeServiceBinding.IsGreaterThanType newES = new com.fennolix.exchange.ExchangeServiceBinding.IsGreaterThanType();
                            newES.ParentTag = "IsGreaterThan";
                            newES.deserialize(xpp, xpp.getName());
                            Items.add(newES);
                        }
                        else
                            break;

                        // The child left the parser on another start tag: handle it without advancing
                        if (xpp.getEventType() == XmlPullParser.START_TAG)
                        {
                            // When the parser still sits on the same tag at the same depth,
                            // control falls through to next() so that tag is not added twice.
                            if (currTag != xpp.getName() || nDepth != xpp.getDepth())
                                continue;
                        }
                        // Continue searching
                        lastEventType = xpp.next();
                        currTag = xpp.getName();
                        // The loop ends with the parser left on this element's end tag. An
                        // unrecognised tag also stops it, through the break above, and returns
                        // true with what was collected.
                        if (lastEventType == xpp.END_TAG && currTag.equals(ParentNodeName))
                        {
                            break;
                        }
                    }
                }
            }
            catch (XmlPullParserException ex)
            {
                // Parsing failed
                return false;
            }
            catch (IOException ioex)
            { // Thrown while reading the next token
                // Both catches return before the copy below, so on failure the collected list is
                // discarded and this.Items keeps its previous value.
                return false;
            }


            // No recognised sub-expression yields null rather than an empty array, and
            // serializeElements then writes no children.
            if (Items.size() > 0)
            {
                // Copies in document order. Example: children And then Or give an array of length
                // 2 holding the AndType at index 0 and the OrType at index 1.
                this.Items = new com.fennolix.exchange.ExchangeServiceBinding.SearchExpressionType[Items.size()];
                for (int i = 0; i < Items.size(); i++)
                {
                    this.Items[i] = Items.get(i);
                }
            }
            else this.Items = null;


            return true;
        }
    }
}
