package com.fennolix.exchange;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The search-restriction types are non-static inner classes, so each instance belongs to a
 * binding. Outside this class one is created as binding.new NotType(). Inside, they reach
 * mapEnumNames through ExchangeServiceBinding.this.
 */
public class ExchangeServiceBinding extends WebServiceProxyBase {

    public enum SortDirectionType {
        Ascending,
        Descending
    }

    /**
     * Each constant's name is the text handed to mapEnumNames when it is written as an attribute,
     * so renaming a constant changes what is serialized.
     */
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
     * Same naming rule as ContainmentComparisonType: the constant name, passed through
     * mapEnumNames, becomes the attribute value.
     */
    public enum ContainmentModeType {
        FullString,
        Prefixed,
        Substring,
        PrefixOnWords,
        ExactPhrase
    }

    /**
     * Restriction that matches a field path against a constant value.
     */
    public class ContainsExpressionType extends SearchExpressionType implements IWSSerializable {
        public ConstantValueType Constant;
        public BasePathToElementType Item;
        public ContainmentModeType ContainmentMode;
        public boolean ContainmentModeSpecified;
        public ContainmentComparisonType ContainmentComparison;
        public boolean ContainmentComparisonSpecified;

        public ContainsExpressionType() {
        }

        /**
         * Base attributes are written first. Each enum attribute is written only when non-null, as
         * name='value' with the mapped name inside single quotes, so a null field leaves the
         * attribute out entirely.
         */
        public void serializeAttributes(StringBuilder sb) {
            super.serializeAttributes(sb);
            if (ContainmentMode != null) {
                sb.append(" ContainmentMode").append("='").append(ExchangeServiceBinding.this.mapEnumNames(ContainmentMode.toString())).append("'");
            }
            if (ContainmentComparison != null) {
                sb.append(" ContainmentComparison").append("='").append(ExchangeServiceBinding.this.mapEnumNames(ContainmentComparison.toString())).append("'");
            }
        }

        /**
         * Elements are written in this order: base elements, then the field path, then Constant.
         * The path element name is chosen by Item's exact runtime class, so an instance of any
         * other subclass of BasePathToElementType writes no path element at all.
         */
        public void serializeElements(StringBuilder sb) {
            super.serializeElements(sb);
            if (Item != null) {
                if (Item.getClass().equals(PathToIndexedFieldType.class)) {
                    Item.serialize(sb, "IndexedFieldURI", false);
                }
                if (Item.getClass().equals(PathToExtendedFieldType.class)) {
                    Item.serialize(sb, "ExtendedFieldURI", false);
                }
                if (Item.getClass().equals(PathToUnindexedFieldType.class)) {
                    Item.serialize(sb, "FieldURI", false);
                }
            }
            if (Constant != null) {
                Constant.serialize(sb, "Constant", false);
            }
        }

        /**
         * With bAttributesOnly the parser stays on the current tag and only attributes are read.
         * With bElementsOnly attributes are skipped. With both false, both are read. Returns false
         * when the parser throws, and fields filled in before the failure keep their values.
         */
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            try {
                // move to the first child element, or stop at this element's own end tag
                if (!bAttributesOnly && xpp.getName().equals(ParentNodeName)) {
                    xpp.getName();
                    int tagType;
                    do {
                        tagType = xpp.next();
                        String TagName = xpp.getName();
                        if ((tagType == XmlPullParser.END_TAG) && (TagName == ParentNodeName)) {
                            return true;
                        }
                    } while (tagType != XmlPullParser.START_TAG);
                }
            } catch (Exception e) {
                return false;
            }

            // Each attribute is read in its own try, so a missing or unconvertible value for one
            // does not stop the other. The field is looked up by name through reflection, so
            // renaming ContainmentMode or ContainmentComparison makes getField throw, and the
            // attribute is silently left unset.
            if (!bElementsOnly) {
                try {
                    String attvalstr = xpp.getAttributeValue(null, "ContainmentMode");
                    ContainmentMode = (ContainmentModeType) convertObject(attvalstr, (this.getClass()).getField("ContainmentMode").getType());
                } catch (Exception e) {
                }
                try {
                    String attvalstr = xpp.getAttributeValue(null, "ContainmentComparison");
                    ContainmentComparison = (ContainmentComparisonType) convertObject(attvalstr, (this.getClass()).getField("ContainmentComparison").getType());
                } catch (Exception e) {
                }
            }

            // The base type is called only when one of the flags is set. In the default mode, with
            // both false, it is skipped, which loses nothing here because SearchExpressionType has
            // no fields.
            if (bAttributesOnly) {
                if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false)) {
                    return false;
                }
            } else {
                if (bElementsOnly) {
                    if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly)) {
                        return false;
                    }
                }
            }

            try {
                if ((!bAttributesOnly)) {
                    // Children are read only when the element is neither self-closing nor already
                    // at its own end tag.
                    if (!(((xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag()) && xpp.getName().equals(ParentNodeName))
                            || (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))) {
                        String sCurrTag;
                        int nDepth;
                        // The loop condition relies on short-circuit order: next() is called only
                        // when the parser is not already on a fresh start tag left behind by a
                        // child. Reordering the clauses would step over a sibling element.
                        do {
                            sCurrTag = xpp.getName();
                            nDepth = xpp.getDepth();
                            // Item is a single field, so IndexedFieldURI, ExtendedFieldURI and
                            // FieldURI are alternatives; if several appear, the last one read
                            // wins. A repeated Constant likewise replaces the earlier one.
                            if (xpp.getName().equals("IndexedFieldURI")) {
                                PathToIndexedFieldType Itemvalue = new PathToIndexedFieldType();
                                Itemvalue.ParentTag = "IndexedFieldURI";
                                // The child's result is not checked, so a child that fails to
                                // parse still becomes Item.
                                Itemvalue.deserialize(xpp, xpp.getName());
                                Item = Itemvalue;
                            } else if (xpp.getName().equals("ExtendedFieldURI")) {
                                PathToExtendedFieldType Itemvalue = new PathToExtendedFieldType();
                                Itemvalue.ParentTag = "ExtendedFieldURI";
                                Itemvalue.deserialize(xpp, xpp.getName());
                                Item = Itemvalue;
                            } else if (xpp.getName().equals("FieldURI")) {
                                PathToUnindexedFieldType Itemvalue = new PathToUnindexedFieldType();
                                Itemvalue.ParentTag = "FieldURI";
                                Itemvalue.deserialize(xpp, xpp.getName());
                                Item = Itemvalue;
                            } else if (xpp.getName().equals("Constant")) {
                                ConstantValueType Constantvalue = new ConstantValueType();
                                Constantvalue.ParentTag = "Constant";
                                Constantvalue.deserialize(xpp, xpp.getName());
                                Constant = Constantvalue;
                            } else {
                                // An unrecognized element ends the loop with the parser left on
                                // it, and the method still returns true.
                                break;
                            }
                            // a child that stopped on a new start tag is handled without advancing;
                            // otherwise advance until this element's end tag
                        } while ((xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()))
                                || xpp.next() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName));
                    }
                }
            } catch (XmlPullParserException | IOException ex) {
                // Parser and I/O errors end the read with false; Item or Constant may already hold
                // a partly read child.
                return false;
            }

            return true;
        }
    }

    /**
     * Base type of all search restrictions; it carries no data of its own.
     */
    public class SearchExpressionType extends WSTypeBase implements IWSSerializable {

        public SearchExpressionType() {
        }

        /**
         * Pass-through, so subclasses can call super first and keep base attributes and elements
         * ahead of their own.
         */
        public void serializeAttributes(StringBuilder sb) {
            super.serializeAttributes(sb);
        }

        public void serializeElements(StringBuilder sb) {
            super.serializeElements(sb);
        }

        /**
         * Follows the same flag rules as ContainsExpressionType.deserialize. With no child
         * elements of its own, it only moves past the opening tag and returns true unless the
         * parser throws.
         */
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            if (!bAttributesOnly) {
                try {
                    // move to the first child element, or stop at this element's own end tag
                    if (xpp.getName().equals(ParentNodeName)) {
                        xpp.getName();
                        int tagType;
                        do {
                            tagType = xpp.next();
                            String TagName = xpp.getName();
                            if ((tagType == XmlPullParser.END_TAG) && (TagName == ParentNodeName)) {
                                return true;
                            }
                        } while (tagType != XmlPullParser.START_TAG);
                    }
                } catch (Exception e) {
                    return false;
                }
            }

            if (bAttributesOnly) {
                if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false)) {
                    return false;
                }
            } else {
                if (bElementsOnly) {
                    if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly)) {
                        return false;
                    }
                }
            }

            // Only XmlPullParserException is caught here because nothing in this block calls
            // next(). The tag-name checks run only on START_TAG or END_TAG events, where getName()
            // is not null.
            try {
                if ((!bAttributesOnly)) {
                    if (!(((xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag()) && xpp.getName().equals(ParentNodeName))
                            || (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))) {
                        // this type has no child elements of its own
                        xpp.getName();
                        xpp.getDepth();
                    }
                }
            } catch (XmlPullParserException ex) {
                return false;
            }

            return true;
        }
    }

    /**
     * Negates the search expression held in Item.
     */
    public class NotType extends SearchExpressionType implements IWSSerializable {
        /**
         * Holds exactly one nested expression; when it is null, Not is written with no child.
         */
        public SearchExpressionType Item;

        public NotType() {

        }

        public void serializeAttributes(StringBuilder sb) {
            super.serializeAttributes(sb);

        }

        public void serializeElements(StringBuilder sb) {
            super.serializeElements(sb);
            // Matching is on the exact class, so at most one branch fires, and a subclass not
            // listed here writes no child element. A new expression type needs a branch here and a
            // matching one in deserialize.
            if (Item != null) {
                if (Item.getClass().equals(IsGreaterThanOrEqualToType.class)) {
                    Item.serialize(sb, "IsGreaterThanOrEqualTo", false);
                }
                if (Item.getClass().equals(OrType.class)) {
                    Item.serialize(sb, "Or", false);
                }
                if (Item.getClass().equals(IsEqualToType.class)) {
                    Item.serialize(sb, "IsEqualTo", false);
                }
                if (Item.getClass().equals(ExcludesType.class)) {
                    Item.serialize(sb, "Excludes", false);
                }
                if (Item.getClass().equals(AndType.class)) {
                    Item.serialize(sb, "And", false);
                }
                if (Item.getClass().equals(ExistsType.class)) {
                    Item.serialize(sb, "Exists", false);
                }
                // A plain SearchExpressionType is written as SearchExpression, which deserialize
                // reads back into the same type.
                if (Item.getClass().equals(SearchExpressionType.class)) {
                    Item.serialize(sb, "SearchExpression", false);
                }
                if (Item.getClass().equals(IsGreaterThanType.class)) {
                    Item.serialize(sb, "IsGreaterThan", false);
                }
                if (Item.getClass().equals(ContainsExpressionType.class)) {
                    Item.serialize(sb, "Contains", false);
                }
                if (Item.getClass().equals(NotType.class)) {
                    Item.serialize(sb, "Not", false);
                }
                if (Item.getClass().equals(IsLessThanOrEqualToType.class)) {
                    Item.serialize(sb, "IsLessThanOrEqualTo", false);
                }
                if (Item.getClass().equals(IsNotEqualToType.class)) {
                    Item.serialize(sb, "IsNotEqualTo", false);
                }
                if (Item.getClass().equals(IsLessThanType.class)) {
                    Item.serialize(sb, "IsLessThan", false);
                }
            }
        }

        /**
         * Follows the same flag and return rules as ContainsExpressionType.deserialize. Only the
         * last recognized child is kept in Item.
         */
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            try {
                // move to the first child element, or stop at this element's own end tag
                if (!bAttributesOnly && xpp.getName().equals(ParentNodeName)) {
                    xpp.getName();
                    int tagType;
                    do {
                        tagType = xpp.next();
                        String TagName = xpp.getName();
                        if ((tagType == XmlPullParser.END_TAG) && (TagName == ParentNodeName)) {
                            return true;
                        }
                    } while (tagType != XmlPullParser.START_TAG);
                }
            } catch (Exception e) {
                return false;
            }

            // In the default mode, with both flags false, the base is not called; it has no
            // fields, so nothing is lost.
            if (bAttributesOnly) {
                if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false)) {
                    return false;
                }
            } else {
                if (bElementsOnly) {
                    if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly)) {
                        return false;
                    }
                }
            }

            try {
                if ((!bAttributesOnly)) {
                    if (!(((xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag()) && xpp.getName().equals(ParentNodeName))
                            || (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))) {
                        String sCurrTag;
                        int nDepth;
                        // The loop condition relies on short-circuit order: next() runs only when
                        // no child left the parser on a new start tag, so swapping the clauses
                        // would skip a sibling.
                        do {
                            sCurrTag = xpp.getName();
                            nDepth = xpp.getDepth();
                            // Branch order does not matter because each branch tests an exact
                            // element name. A nested Not recurses into a new NotType, so nesting
                            // depth is bounded by the thread's stack.
                            if (xpp.getName().equals("Excludes")) {
                                ExcludesType Itemvalue = new ExcludesType();
                                Itemvalue.ParentTag = "Excludes";
                                // The child's return value is ignored here and in every branch
                                // below, so a failed child still replaces Item.
                                Itemvalue.deserialize(xpp, xpp.getName());
                                Item = Itemvalue;
                            } else if (xpp.getName().equals("IsLessThanOrEqualTo")) {
                                IsLessThanOrEqualToType Itemvalue = new IsLessThanOrEqualToType();
                                Itemvalue.ParentTag = "IsLessThanOrEqualTo";
                                Itemvalue.deserialize(xpp, xpp.getName());
                                Item = Itemvalue;
                            } else if (xpp.getName().equals("IsGreaterThanOrEqualTo")) {
                                IsGreaterThanOrEqualToType Itemvalue = new IsGreaterThanOrEqualToType();
                                Itemvalue.ParentTag = "IsGreaterThanOrEqualTo";
                                Itemvalue.deserialize(xpp, xpp.getName());
                                Item = Itemvalue;
                            } else if (xpp.getName().equals("IsEqualTo")) {
                                IsEqualToType Itemvalue = new IsEqualToType();
                                Itemvalue.ParentTag = "IsEqualTo";
                                Itemvalue.deserialize(xpp, xpp.getName());
                                Item = Itemvalue;
                            } else if (xpp.getName().equals("Contains")) {
                                ContainsExpressionType Itemvalue = new ContainsExpressionType();
                                Itemvalue.ParentTag = "Contains";
                                Itemvalue.deserialize(xpp, xpp.getName());
                                Item = Itemvalue;
                            } else if (xpp.getName().equals("Exists")) {
                                ExistsType Itemvalue = new ExistsType();
                                Itemvalue.ParentTag = "Exists";
                                Itemvalue.deserialize(xpp, xpp.getName());
                                Item = Itemvalue;
                            } else if (xpp.getName().equals("IsGreaterThan")) {
                                IsGreaterThanType Itemvalue = new IsGreaterThanType();
                                Itemvalue.ParentTag = "IsGreaterThan";
                                Itemvalue.deserialize(xpp, xpp.getName());
                                Item = Itemvalue;
                            } else if (xpp.getName().equals("And")) {
                                AndType Itemvalue = new AndType();
                                Itemvalue.ParentTag = "And";
                                Itemvalue.deserialize(xpp, xpp.getName());
                                Item = Itemvalue;
                            } else if (xpp.getName().equals("IsLessThan")) {
                                IsLessThanType Itemvalue = new IsLessThanType();
                                Itemvalue.ParentTag = "IsLessThan";
                                Itemvalue.deserialize(xpp, xpp.getName());
                                Item = Itemvalue;
                            } else if (xpp.getName().equals("IsNotEqualTo")) {
                                IsNotEqualToType Itemvalue = new IsNotEqualToType();
                                Itemvalue.ParentTag = "IsNotEqualTo";
                                Itemvalue.deserialize(xpp, xpp.getName());
                                Item = Itemvalue;
                            } else if (xpp.getName().equals("Or")) {
                                OrType Itemvalue = new OrType();
                                Itemvalue.ParentTag = "Or";
                                Itemvalue.deserialize(xpp, xpp.getName());
                                Item = Itemvalue;
                            } else if (xpp.getName().equals("Not")) {
                                NotType Itemvalue = new NotType();
                                Itemvalue.ParentTag = "Not";
                                Itemvalue.deserialize(xpp, xpp.getName());
                                Item = Itemvalue;
                            } else if (xpp.getName().equals("SearchExpression")) {
                                SearchExpressionType Itemvalue = new SearchExpressionType();
                                Itemvalue.ParentTag = "SearchExpression";
                                Itemvalue.deserialize(xpp, xpp.getName());
                                Item = Itemvalue;
                            } else {
                                // An unknown child stops reading with the parser left on that tag;
                                // the method still returns true.
                                break;
                            }
                            // a child that stopped on a new start tag is handled without advancing;
                            // otherwise advance until this element's end tag
                        } while ((xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()))
                                || xpp.next() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName));
                    }
                }
            } catch (XmlPullParserException | IOException ex) {
                // On a parser or I/O error Item may hold a partly read expression.
                return false;
            }

            return true;
        }
    }

    /**
     * Adds nothing to TwoOperandExpressionType. The comparison it stands for is carried only by
     * the element name chosen from its exact class, so this class and the three comparison types
     * after it must stay distinct types.
     */
    public class IsNotEqualToType extends TwoOperandExpressionType implements IWSSerializable {
        public IsNotEqualToType() {
        }

        public void serializeAttributes(StringBuilder sb) {
            super.serializeAttributes(sb);
        }

        public void serializeElements(StringBuilder sb) {
            super.serializeElements(sb);
        }

        /**
         * Moves past the opening tag and otherwise defers to the base according to the flags;
         * returns false only when the parser throws.
         */
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            if (!bAttributesOnly) {
                try {
                    // move to the first child element, or stop at this element's own end tag
                    if (xpp.getName().equals(ParentNodeName)) {
                        xpp.getName();
                        int tagType;
                        do {
                            tagType = xpp.next();
                            String TagName = xpp.getName();
                            if ((tagType == XmlPullParser.END_TAG) && (TagName == ParentNodeName)) {
                                return true;
                            }
                        } while (tagType != XmlPullParser.START_TAG);
                    }
                } catch (Exception e) {
                    return false;
                }
            }

            if (bAttributesOnly) {
                if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false)) {
                    return false;
                }
            } else {
                if (bElementsOnly) {
                    if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly)) {
                        return false;
                    }
                }
            }

            try {
                if ((!bAttributesOnly)) {
                    if (!(((xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag()) && xpp.getName().equals(ParentNodeName))
                            || (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))) {
                        // this type has no child elements of its own
                        xpp.getName();
                        xpp.getDepth();
                    }
                }
            } catch (XmlPullParserException ex) {
                return false;
            }

            return true;
        }
    }

    /**
     * Same shape as IsNotEqualToType; only its class, and so its element name IsLessThanOrEqualTo,
     * differs.
     */
    public class IsLessThanOrEqualToType extends TwoOperandExpressionType implements IWSSerializable {
        public IsLessThanOrEqualToType() {
        }

        public void serializeAttributes(StringBuilder sb) {
            super.serializeAttributes(sb);
        }

        public void serializeElements(StringBuilder sb) {
            super.serializeElements(sb);
        }

        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            if (!bAttributesOnly) {
                try {
                    // move to the first child element, or stop at this element's own end tag
                    if (xpp.getName().equals(ParentNodeName)) {
                        xpp.getName();
                        int tagType;
                        do {
                            tagType = xpp.next();
                            String TagName = xpp.getName();
                            if ((tagType == XmlPullParser.END_TAG) && (TagName == ParentNodeName)) {
                                return true;
                            }
                        } while (tagType != XmlPullParser.START_TAG);
                    }
                } catch (Exception e) {
                    return false;
                }
            }

            if (bAttributesOnly) {
                if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false)) {
                    return false;
                }
            } else {
                if (bElementsOnly) {
                    if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly)) {
                        return false;
                    }
                }
            }

            try {
                if ((!bAttributesOnly)) {
                    if (!(((xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag()) && xpp.getName().equals(ParentNodeName))
                            || (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))) {
                        // this type has no child elements of its own
                        xpp.getName();
                        xpp.getDepth();
                    }
                }
            } catch (XmlPullParserException ex) {
                return false;
            }

            return true;
        }
    }

    /**
     * Same shape as IsNotEqualToType; only its class, and so its element name IsLessThan, differs.
     */
    public class IsLessThanType extends TwoOperandExpressionType implements IWSSerializable {
        public IsLessThanType() {
        }

        public void serializeAttributes(StringBuilder sb) {
            super.serializeAttributes(sb);
        }

        public void serializeElements(StringBuilder sb) {
            super.serializeElements(sb);
        }

        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            if (!bAttributesOnly) {
                try {
                    // move to the first child element, or stop at this element's own end tag
                    if (xpp.getName().equals(ParentNodeName)) {
                        xpp.getName();
                        int tagType;
                        do {
                            tagType = xpp.next();
                            String TagName = xpp.getName();
                            if ((tagType == XmlPullParser.END_TAG) && (TagName == ParentNodeName)) {
                                return true;
                            }
                        } while (tagType != XmlPullParser.START_TAG);
                    }
                } catch (Exception e) {
                    return false;
                }
            }

            if (bAttributesOnly) {
                if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false)) {
                    return false;
                }
            } else {
                if (bElementsOnly) {
                    if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly)) {
                        return false;
                    }
                }
            }

            try {
                if ((!bAttributesOnly)) {
                    if (!(((xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag()) && xpp.getName().equals(ParentNodeName))
                            || (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))) {
                        // this type has no child elements of its own
                        xpp.getName();
                        xpp.getDepth();
                    }
                }
            } catch (XmlPullParserException ex) {
                return false;
            }

            return true;
        }
    }

    /**
     * Same shape as IsNotEqualToType; only its class, and so its element name IsGreaterThan,
     * differs.
     */
    public class IsGreaterThanType extends TwoOperandExpressionType implements IWSSerializable {
        public IsGreaterThanType() {
        }

        public void serializeAttributes(StringBuilder sb) {
            super.serializeAttributes(sb);
        }

        public void serializeElements(StringBuilder sb) {
            super.serializeElements(sb);
        }

        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            if (!bAttributesOnly) {
                try {
                    // move to the first child element, or stop at this element's own end tag
                    if (xpp.getName().equals(ParentNodeName)) {
                        xpp.getName();
                        int tagType;
                        do {
                            tagType = xpp.next();
                            String TagName = xpp.getName();
                            if ((tagType == XmlPullParser.END_TAG) && (TagName == ParentNodeName)) {
                                return true;
                            }
                        } while (tagType != XmlPullParser.START_TAG);
                    }
                } catch (Exception e) {
                    return false;
                }
            }

            if (bAttributesOnly) {
                if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false)) {
                    return false;
                }
            } else {
                if (bElementsOnly) {
                    if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly)) {
                        return false;
                    }
                }
            }

            try {
                if ((!bAttributesOnly)) {
                    if (!(((xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag()) && xpp.getName().equals(ParentNodeName))
                            || (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))) {
                        // this type has no child elements of its own
                        xpp.getName();
                        xpp.getDepth();
                    }
                }
            } catch (XmlPullParserException ex) {
                return false;
            }

            return true;
        }
    }

}
