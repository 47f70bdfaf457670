package com.fennolix.exchange;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ExchangeServiceBinding extends WebServiceProxyBase {

    /**
     * Constant names are what serialization hands to mapEnumNames, so renaming a constant changes
     * the value written.
     */
    public enum AggregateType {
        Minimum,
        Maximum,
    }

    /**
     * Inner, not static: each instance belongs to an ExchangeServiceBinding, so it is created as
     * binding.new AggregateOnType(), and mapEnumNames is called on that outer binding.
     */
    public class AggregateOnType extends WSTypeBase implements IWSSerializable {
        public AggregateOnType() {
            super();
        }

        public AggregateType Aggregate;
        public BasePathToElementType Item;

        @Override
        public void serializeAttributes(StringBuilder sb) {
            super.serializeAttributes(sb);
            if (Aggregate != null)
            sb.append(" Aggregate").append("='").append(ExchangeServiceBinding.this.mapEnumNames(Aggregate.toString())).append("'");
        }

        @SuppressWarnings("unchecked")
        public void serializeElements(StringBuilder sb) {
            super.serializeElements(sb);
            if (Item != null) {
                // Matching uses the exact runtime class, so a subclass of one of these path types
                // matches none of the three and nothing is written for Item. At most one branch
                // can match.
                if (Item.getClass().equals(PathToIndexedFieldType.class))
                    Item.serialize(sb, "IndexedFieldURI", false);
                if (Item.getClass().equals(PathToExtendedFieldType.class))
                    Item.serialize(sb, "ExtendedFieldURI", false);
                if (Item.getClass().equals(PathToUnindexedFieldType.class))
                    Item.serialize(sb, "FieldURI", false);
            }
        }

        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            // skip ahead to the first child element; an immediate closing tag means there is nothing to read
            try {
                // Runs only when the parser sits on the parent's start tag. On an event without a
                // name, such as text, getName() returns null, and the exception from equals is
                // caught below, returning false.
                if (!bAttributesOnly && xpp.getName().equals(ParentNodeName)) {
                    String TagName = xpp.getName();
                    int tagType;
                    do {
                        tagType = xpp.next();
                        TagName = xpp.getName();
                        if (tagType == XmlPullParser.END_TAG && TagName == ParentNodeName)
                            return true;
                    } while (tagType != XmlPullParser.START_TAG);
                }
                // Skipped in the elements-only pass. Any exception from reading or converting the
                // attribute leaves Aggregate unchanged, and parsing goes on.
                if (!bElementsOnly)
                    try {
                        String attvalstr = xpp.getAttributeValue(null, "Aggregate");
                        // The field is looked up by the name "Aggregate", so renaming the field
                        // makes getField throw. That exception, like a failed conversion, is
                        // swallowed, and Aggregate keeps whatever value it had.
                        Aggregate = (AggregateType) WebServiceProxyBase.convertObject(attvalstr, this.getClass().getField("Aggregate").getType());
                    } catch (Exception ce) {
                    }
            } catch (Exception ce) {
                return false;
            }

            // Exactly one flag decides which superclass pass runs; with both flags false the
            // superclass deserialize is not called at all. A failing superclass pass returns false
            // before any child element is read.
            if (bAttributesOnly) {
                if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
                    return false;
            } else if (bElementsOnly) {
                if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
                    return false;
            }

            // Stays false only if the parser throws while children are read; any content that
            // parses, even none, sets it true.
            boolean result = false;
            try {
                if (!bAttributesOnly) {
                    // An empty parent element, or a parser already on the parent's end tag, leaves
                    // every field as it is and still counts as success.
                    if (!((xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) || (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))) {
                        String sCurrTag;
                        int nDepth;
                        // Each known child hands the parser to its own deserialize. If that call
                        // leaves the parser on a different start tag, or on the same name at
                        // another depth, the loop goes round again without calling next(), because
                        // the short-circuit skips it. Otherwise next() advances, and the loop ends
                        // at the parent's end tag. A repeated child replaces the earlier Item, so
                        // only the last one read is kept. A child tag not listed here ends the
                        // loop with the parser left on it, and the method still returns true.
                        do {
                            sCurrTag = xpp.getName();
                            nDepth = xpp.getDepth();
                            if (xpp.getName().equals("IndexedFieldURI")) {
                                PathToIndexedFieldType _Item_ = new PathToIndexedFieldType();
                                _Item_.ParentTag = "IndexedFieldURI";
                                _Item_.deserialize(xpp, xpp.getName());
                                Item = _Item_;
                            } else if (xpp.getName().equals("ExtendedFieldURI")) {
                                PathToExtendedFieldType _Item_ = new PathToExtendedFieldType();
                                _Item_.ParentTag = "ExtendedFieldURI";
                                _Item_.deserialize(xpp, xpp.getName());
                                Item = _Item_;
                            } else if (xpp.getName().equals("FieldURI")) {
                                PathToUnindexedFieldType _Item_ = new PathToUnindexedFieldType();
                                _Item_.ParentTag = "FieldURI";
                                _Item_.deserialize(xpp, xpp.getName());
                                Item = _Item_;
                            } else
                                break;
                        } while (
                        (xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth())) ||
                                ((xpp.next() != XmlPullParser.END_TAG) || !(xpp.getName().equals(ParentNodeName))));
                    }
                }
                result = true;
            } catch (XmlPullParserException e) {
            } catch (IOException e) {
            }
            return result;
        }
    }

    public enum StandardGroupByType {
        ConversationTopic,
    }

    public enum IndexBasePointType {
        Beginning,
        End,
    }

    /**
     * Adds no fields of its own; both serialize methods only delegate to TwoOperandExpressionType.
     */
    public class IsGreaterThanOrEqualToType extends TwoOperandExpressionType implements IWSSerializable {
        public IsGreaterThanOrEqualToType() {
            super();
        }

        @Override
        public void serializeAttributes(StringBuilder sb) {
            super.serializeAttributes(sb);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void serializeElements(StringBuilder sb) {
            super.serializeElements(sb);
        }

        @SuppressWarnings("unchecked")
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            // skip ahead to the first child element; an immediate closing tag means there is nothing to read
            try {
                // Runs only when the parser sits on the parent's start tag; a null name here
                // throws and returns false.
                if (!bAttributesOnly && xpp.getName().equals(ParentNodeName)) {
                    String TagName = xpp.getName();
                    int tagType;
                    do {
                        tagType = xpp.next();
                        TagName = xpp.getName();
                        if (tagType == XmlPullParser.END_TAG && TagName == ParentNodeName)
                            return true;
                    } while (tagType != XmlPullParser.START_TAG);
                }
            } catch (Exception ce) {
                return false;
            }

            if (bAttributesOnly) {
                if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
                    return false;
            } else if (bElementsOnly) {
                if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
                    return false;
            }

            // Starts true; only an XmlPullParserException from the empty-element check below makes
            // it false. This class reads no child elements itself, so operands are read only in a
            // superclass pass.
            boolean result = true;
            try {
                if (!bAttributesOnly && !((xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) || (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))) {
                    xpp.getName();
                    xpp.getDepth();
                }
            } catch (XmlPullParserException e) {
                result = false;
            }
            return result;
        }
    }

    /**
     * Adds no fields of its own; both serialize methods only delegate to
     * MultipleOperandBooleanExpressionType.
     */
    public class AndType extends MultipleOperandBooleanExpressionType implements IWSSerializable {
        public AndType() {
            super();
        }

        @Override
        public void serializeAttributes(StringBuilder sb) {
            super.serializeAttributes(sb);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void serializeElements(StringBuilder sb) {
            super.serializeElements(sb);
        }

        @SuppressWarnings("unchecked")
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            // skip ahead to the first child element; an immediate closing tag means there is nothing to read
            try {
                if (!bAttributesOnly && xpp.getName().equals(ParentNodeName)) {
                    String TagName = xpp.getName();
                    int tagType;
                    do {
                        tagType = xpp.next();
                        TagName = xpp.getName();
                        if (tagType == XmlPullParser.END_TAG && TagName == ParentNodeName)
                            return true;
                    } while (tagType != XmlPullParser.START_TAG);
                }
            } catch (Exception ce) {
                return false;
            }

            if (bAttributesOnly) {
                if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
                    return false;
            } else if (bElementsOnly) {
                if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
                    return false;
            }

            // Starts true; only an XmlPullParserException from the empty-element check below makes
            // it false. Operand elements are read only in a superclass pass.
            boolean result = true;
            try {
                if (!bAttributesOnly && !((xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) || (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))) {
                    xpp.getName();
                    xpp.getDepth();
                }
            } catch (XmlPullParserException e) {
                result = false;
            }
            return result;
        }
    }

    /**
     * Adds no fields of its own; both serialize methods only delegate to TwoOperandExpressionType.
     */
    public class IsEqualToType extends TwoOperandExpressionType implements IWSSerializable {
        public IsEqualToType() {
            super();
        }

        @Override
        public void serializeAttributes(StringBuilder sb) {
            super.serializeAttributes(sb);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void serializeElements(StringBuilder sb) {
            super.serializeElements(sb);
        }

        @SuppressWarnings("unchecked")
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            // skip ahead to the first child element; an immediate closing tag means there is nothing to read
            try {
                if (!bAttributesOnly && xpp.getName().equals(ParentNodeName)) {
                    String TagName = xpp.getName();
                    int tagType;
                    do {
                        tagType = xpp.next();
                        TagName = xpp.getName();
                        if (tagType == XmlPullParser.END_TAG && TagName == ParentNodeName)
                            return true;
                    } while (tagType != XmlPullParser.START_TAG);
                }
            } catch (Exception ce) {
                return false;
            }

            if (bAttributesOnly) {
                if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
                    return false;
            } else if (bElementsOnly) {
                if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
                    return false;
            }

            // Starts true; only an XmlPullParserException from the empty-element check below makes
            // it false. Operand elements are read only in a superclass pass.
            boolean result = true;
            try {
                if (!bAttributesOnly && !((xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) || (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))) {
                    xpp.getName();
                    xpp.getDepth();
                }
            } catch (XmlPullParserException e) {
                result = false;
            }
            return result;
        }
    }

    /**
     * Holds one field path; the runtime class of Item decides whether it is written as
     * IndexedFieldURI, ExtendedFieldURI or FieldURI.
     */
    public class ExistsType extends SearchExpressionType implements IWSSerializable {
        public ExistsType() {
            super();
        }

        public BasePathToElementType Item;

        @Override
        public void serializeAttributes(StringBuilder sb) {
            super.serializeAttributes(sb);
        }

        @SuppressWarnings("unchecked")
        public void serializeElements(StringBuilder sb) {
            super.serializeElements(sb);
            if (Item != null) {
                // Exact class match, as for AggregateOnType: a subclass of these path types writes
                // nothing for Item.
                if (Item.getClass().equals(PathToIndexedFieldType.class))
                    Item.serialize(sb, "IndexedFieldURI", false);
                if (Item.getClass().equals(PathToExtendedFieldType.class))
                    Item.serialize(sb, "ExtendedFieldURI", false);
                if (Item.getClass().equals(PathToUnindexedFieldType.class))
                    Item.serialize(sb, "FieldURI", false);
            }
        }

        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            // skip ahead to the first child element; an immediate closing tag means there is nothing to read
            try {
                if (!bAttributesOnly && xpp.getName().equals(ParentNodeName)) {
                    String TagName = xpp.getName();
                    int tagType;
                    do {
                        tagType = xpp.next();
                        TagName = xpp.getName();
                        if (tagType == XmlPullParser.END_TAG && TagName == ParentNodeName)
                            return true;
                    } while (tagType != XmlPullParser.START_TAG);
                }
            } catch (Exception ce) {
                return false;
            }

            if (bAttributesOnly) {
                if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
                    return false;
            } else if (bElementsOnly) {
                if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
                    return false;
            }

            boolean result = false;
            try {
                if (!bAttributesOnly) {
                    if (!((xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) || (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))) {
                        String sCurrTag;
                        int nDepth;
                        // Same loop as in AggregateOnType: a child that leaves the parser on
                        // another start tag is followed without next(), a repeated path child
                        // replaces Item, and an unknown tag stops the loop with success.
                        do {
                            sCurrTag = xpp.getName();
                            nDepth = xpp.getDepth();
                            if (xpp.getName().equals("IndexedFieldURI")) {
                                PathToIndexedFieldType _Item_ = new PathToIndexedFieldType();
                                _Item_.ParentTag = "IndexedFieldURI";
                                _Item_.deserialize(xpp, xpp.getName());
                                Item = _Item_;
                            } else if (xpp.getName().equals("ExtendedFieldURI")) {
                                PathToExtendedFieldType _Item_ = new PathToExtendedFieldType();
                                _Item_.ParentTag = "ExtendedFieldURI";
                                _Item_.deserialize(xpp, xpp.getName());
                                Item = _Item_;
                            } else if (xpp.getName().equals("FieldURI")) {
                                PathToUnindexedFieldType _Item_ = new PathToUnindexedFieldType();
                                _Item_.ParentTag = "FieldURI";
                                _Item_.deserialize(xpp, xpp.getName());
                                Item = _Item_;
                            } else
                                break;
                        } while (
                        (xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth())) ||
                                ((xpp.next() != XmlPullParser.END_TAG) || !(xpp.getName().equals(ParentNodeName))));
                    }
                }
                result = true;
            } catch (XmlPullParserException e) {
            } catch (IOException e) {
            }
            return result;
        }
    }

    /**
     * Holds a field path plus a Bitmask child, each optional; a null one is simply not written.
     */
    public class ExcludesType extends SearchExpressionType implements IWSSerializable {
        public ExcludesType() {
            super();
        }

        public BasePathToElementType Item;
        public ExcludesValueType Bitmask;

        @Override
        public void serializeAttributes(StringBuilder sb) {
            super.serializeAttributes(sb);
        }

        @SuppressWarnings("unchecked")
        public void serializeElements(StringBuilder sb) {
            super.serializeElements(sb);
            if (Item != null) {
                // Exact class match: a subclass of these path types writes nothing for Item, while
                // Bitmask is still written.
                if (Item.getClass().equals(PathToIndexedFieldType.class))
                    Item.serialize(sb, "IndexedFieldURI", false);
                if (Item.getClass().equals(PathToExtendedFieldType.class))
                    Item.serialize(sb, "ExtendedFieldURI", false);
                if (Item.getClass().equals(PathToUnindexedFieldType.class))
                    Item.serialize(sb, "FieldURI", false);
            }
            // Bitmask is written after the path element. On reading, the two may arrive in either
            // order, and a repeated child replaces the earlier value.
            if (Bitmask != null) Bitmask.serialize(sb, "Bitmask", false);
        }

        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            // skip ahead to the first child element; an immediate closing tag means there is nothing to read
            try {
                if (!bAttributesOnly && xpp.getName().equals(ParentNodeName)) {
                    String TagName = xpp.getName();
                    int tagType;
                    do {
                        tagType = xpp.next();
                        TagName = xpp.getName();
                        if (tagType == XmlPullParser.END_TAG && TagName == ParentNodeName)
                            return true;
                    } while (tagType != XmlPullParser.START_TAG);
                }
            } catch (Exception ce) {
                return false;
            }

            if (bAttributesOnly) {
                if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
                    return false;
            } else if (bElementsOnly) {
                if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
                    return false;
            }

            boolean result = false;
            try {
                if (!bAttributesOnly) {
                    if (!((xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) || (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))) {
                        String sCurrTag;
                        int nDepth;
                        // Same loop as for the other path holders, with Bitmask as a fourth
                        // accepted child; for each child name only the last one read is kept.
                        do {
                            sCurrTag = xpp.getName();
                            nDepth = xpp.getDepth();
                            if (xpp.getName().equals("IndexedFieldURI")) {
                                PathToIndexedFieldType _Item_ = new PathToIndexedFieldType();
                                _Item_.ParentTag = "IndexedFieldURI";
                                _Item_.deserialize(xpp, xpp.getName());
                                Item = _Item_;
                            } else if (xpp.getName().equals("ExtendedFieldURI")) {
                                PathToExtendedFieldType _Item_ = new PathToExtendedFieldType();
                                _Item_.ParentTag = "ExtendedFieldURI";
                                _Item_.deserialize(xpp, xpp.getName());
                                Item = _Item_;
                            } else if (xpp.getName().equals("FieldURI")) {
                                PathToUnindexedFieldType _Item_ = new PathToUnindexedFieldType();
                                _Item_.ParentTag = "FieldURI";
                                _Item_.deserialize(xpp, xpp.getName());
                                Item = _Item_;
                            } else if (xpp.getName().equals("Bitmask")) {
                                ExcludesValueType _Bitmask_ = new ExcludesValueType();
                                _Bitmask_.ParentTag = "Bitmask";
                                _Bitmask_.deserialize(xpp, xpp.getName());
                                Bitmask = _Bitmask_;
                            } else
                                break;
                        } while (
                        (xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth())) ||
                                ((xpp.next() != XmlPullParser.END_TAG) || !(xpp.getName().equals(ParentNodeName))));
                    }
                }
                result = true;
            } catch (XmlPullParserException e) {
            } catch (IOException e) {
            }
            return result;
        }
    }

    /**
     * Adds no fields of its own; both serialize methods only delegate to
     * MultipleOperandBooleanExpressionType.
     */
    public class OrType extends MultipleOperandBooleanExpressionType implements IWSSerializable {
        public OrType() {
            super();
        }

        @Override
        public void serializeAttributes(StringBuilder sb) {
            super.serializeAttributes(sb);
        }

        @Override
        public void serializeElements(StringBuilder sb) {
            super.serializeElements(sb);
        }

        @SuppressWarnings("unchecked")
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            // skip ahead to the first child element; an immediate closing tag means there is nothing to read
            try {
                if (!bAttributesOnly && xpp.getName().equals(ParentNodeName)) {
                    String TagName = xpp.getName();
                    int tagType;
                    do {
                        tagType = xpp.next();
                        TagName = xpp.getName();
                        if (tagType == XmlPullParser.END_TAG && TagName == ParentNodeName)
                            return true;
                    } while (tagType != XmlPullParser.START_TAG);
                }
            } catch (Exception ce) {
                return false;
            }

            if (bAttributesOnly) {
                if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
                    return false;
            } else if (bElementsOnly) {
                if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
                    return false;
            }

            // Starts true; only an XmlPullParserException from the empty-element check below makes
            // it false. Operand elements are read only in a superclass pass.
            boolean result = true;
            try {
                if (!bAttributesOnly && !((xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) || (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))) {
                    xpp.getName();
                    xpp.getDepth();
                }
            } catch (XmlPullParserException e) {
                result = false;
            }
            return result;
        }
    }
}
