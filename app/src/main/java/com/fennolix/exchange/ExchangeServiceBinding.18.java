package com.fennolix.exchange;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ExchangeServiceBinding extends WebServiceProxyBase {

    public static enum TaskDelegateStateType {

        NoMatch,
        OwnNew,
        Owned,
        Accepted,
        Declined,
        Max
    }

    public static enum ImportanceChoicesType {

        Low,
        Normal,
        High
    }

    /**
     * Holds one recurrence pattern in Item and one recurrence range in Item1. Each is a choice
     * among several element names, and the element name decides the Java type.
     */
    public class TaskRecurrenceType extends WSTypeBase implements IWSSerializable {

        public RecurrencePatternBaseType Item;
        public RecurrenceRangeBaseType Item1;

        public TaskRecurrenceType() {
        }

        @Override
        public void serializeAttributes(StringBuilder stringBuilder) {
            super.serializeAttributes(stringBuilder);
        }

        @Override
        public void serializeElements(StringBuilder stringBuilder) {
            super.serializeElements(stringBuilder);
            if (this.Item != null) {
                // Matching is on the exact runtime class, so a subclass of a listed pattern type
                // writes no element. The listed classes are distinct, so at most one branch
                // writes. A pattern type not listed here produces no output.
                if (this.Item.getClass().equals(YearlyRegeneratingPatternType.class)) {
                    this.Item.serialize(stringBuilder, "YearlyRegeneration", false);
                }
                if (this.Item.getClass().equals(RelativeYearlyRecurrencePatternType.class)) {
                    this.Item.serialize(stringBuilder, "RelativeYearlyRecurrence", false);
                }
                if (this.Item.getClass().equals(AbsoluteYearlyRecurrencePatternType.class)) {
                    this.Item.serialize(stringBuilder, "AbsoluteYearlyRecurrence", false);
                }
                if (this.Item.getClass().equals(RelativeMonthlyRecurrencePatternType.class)) {
                    this.Item.serialize(stringBuilder, "RelativeMonthlyRecurrence", false);
                }
                if (this.Item.getClass().equals(MonthlyRegeneratingPatternType.class)) {
                    this.Item.serialize(stringBuilder, "MonthlyRegeneration", false);
                }
                if (this.Item.getClass().equals(WeeklyRegeneratingPatternType.class)) {
                    this.Item.serialize(stringBuilder, "WeeklyRegeneration", false);
                }
                if (this.Item.getClass().equals(DailyRegeneratingPatternType.class)) {
                    this.Item.serialize(stringBuilder, "DailyRegeneration", false);
                }
                if (this.Item.getClass().equals(AbsoluteMonthlyRecurrencePatternType.class)) {
                    this.Item.serialize(stringBuilder, "AbsoluteMonthlyRecurrence", false);
                }
                if (this.Item.getClass().equals(WeeklyRecurrencePatternType.class)) {
                    this.Item.serialize(stringBuilder, "WeeklyRecurrence", false);
                }
                if (this.Item.getClass().equals(DailyRecurrencePatternType.class)) {
                    this.Item.serialize(stringBuilder, "DailyRecurrence", false);
                }
            }
            // The pattern element in Item is always written before the range element in Item1.
            // Moving this block would change the element order in the output.
            if (this.Item1 != null) {
                if (this.Item1.getClass().equals(NoEndRecurrenceRangeType.class)) {
                    this.Item1.serialize(stringBuilder, "NoEndRecurrence", false);
                }
                if (this.Item1.getClass().equals(NumberedRecurrenceRangeType.class)) {
                    this.Item1.serialize(stringBuilder, "NumberedRecurrence", false);
                }
                if (this.Item1.getClass().equals(EndDateRecurrenceRangeType.class)) {
                    this.Item1.serialize(stringBuilder, "EndDateRecurrence", false);
                }
            }
        }

        @Override
        public boolean deserialize(XmlPullParser xmlPullParser, String parentNodeName, boolean attributesOnly, boolean elementsOnly) {
            try {
                // step from the opening tag to its first child; an element that closes at once is done
                if (!attributesOnly && xmlPullParser.getName().equals(parentNodeName)) {
                    xmlPullParser.getName();
                    int tagType;
                    // Event 2 is XmlPullParser.START_TAG and 3 is END_TAG. The loop passes over
                    // text and whitespace until it reaches the first child start tag. It returns
                    // early only if the parent's end tag comes first.
                    do {
                        tagType = xmlPullParser.next();
                        String tagName = xmlPullParser.getName();
                        if (tagType == 3 && tagName == parentNodeName) {
                            return true;
                        }
                    } while (tagType != 2);
                }
            }
            catch (Exception exception) {
                // This also runs when the parser is not on a tag, because getName() is then null
                // and the equals call throws. The caller gets false and no field has been set.
                return false;
            }
            // The base class is called only on an attributes-only pass or an elements-only pass. A
            // call with both flags false parses only this class's own children and does not call
            // super.
            if (attributesOnly) {
                if (!super.deserialize(xmlPullParser, parentNodeName, attributesOnly, false)) {
                    return false;
                }
            } else if (elementsOnly && !super.deserialize(xmlPullParser, parentNodeName, false, elementsOnly)) {
                return false;
            }
            if (!attributesOnly) {
                try {
                    // This covers a self-closing parent, for example `<Parent/>`. On such a tag,
                    // isEmptyElementTag is asked only after the event type has been checked to be
                    // START_TAG.
                    if (xmlPullParser.getEventType() == 2 && xmlPullParser.isEmptyElementTag() && xmlPullParser.getName().equals(parentNodeName)) {
                        return true;
                    }
                    // The parser can already be on the parent's end tag when a parent with no
                    // children was stepped over. In that case there is nothing left to read.
                    if (xmlPullParser.getEventType() == 3 && xmlPullParser.getName().equals(parentNodeName)) {
                        return true;
                    }
                    String currentTag;
                    int depth;
                    do {
                        // The name and depth of the child being handled are kept so the loop
                        // condition can tell two cases apart. In one, a child parser has already
                        // moved onto the next sibling's start tag. In the other, the cursor still
                        // sits on this child. For example, a parent at depth 3 has its children at
                        // depth 4. A sibling reached at depth 4 with a different name counts as
                        // new.
                        currentTag = xmlPullParser.getName();
                        depth = xmlPullParser.getDepth();
                        // Pattern elements are stored in Item. If several appear, the last one
                        // read replaces the earlier ones. The order of the name checks does not
                        // affect the result.
                        if (xmlPullParser.getName().equals("RelativeYearlyRecurrence")) {
                            RelativeYearlyRecurrencePatternType relativeYearlyRecurrencePatternType = new RelativeYearlyRecurrencePatternType();
                            relativeYearlyRecurrencePatternType.ParentTag = "RelativeYearlyRecurrence";
                            // The child parser receives the current element name and consumes that
                            // element. Control then returns to the loop condition, which decides
                            // whether to advance.
                            relativeYearlyRecurrencePatternType.deserialize(xmlPullParser, xmlPullParser.getName());
                            this.Item = relativeYearlyRecurrencePatternType;
                        } else if (xmlPullParser.getName().equals("YearlyRegeneration")) {
                            YearlyRegeneratingPatternType yearlyRegeneratingPatternType = new YearlyRegeneratingPatternType();
                            yearlyRegeneratingPatternType.ParentTag = "YearlyRegeneration";
                            yearlyRegeneratingPatternType.deserialize(xmlPullParser, xmlPullParser.getName());
                            this.Item = yearlyRegeneratingPatternType;
                        } else if (xmlPullParser.getName().equals("DailyRecurrence")) {
                            DailyRecurrencePatternType dailyRecurrencePatternType = new DailyRecurrencePatternType();
                            dailyRecurrencePatternType.ParentTag = "DailyRecurrence";
                            dailyRecurrencePatternType.deserialize(xmlPullParser, xmlPullParser.getName());
                            this.Item = dailyRecurrencePatternType;
                        } else if (xmlPullParser.getName().equals("AbsoluteYearlyRecurrence")) {
                            AbsoluteYearlyRecurrencePatternType absoluteYearlyRecurrencePatternType = new AbsoluteYearlyRecurrencePatternType();
                            absoluteYearlyRecurrencePatternType.ParentTag = "AbsoluteYearlyRecurrence";
                            absoluteYearlyRecurrencePatternType.deserialize(xmlPullParser, xmlPullParser.getName());
                            this.Item = absoluteYearlyRecurrencePatternType;
                        } else if (xmlPullParser.getName().equals("DailyRegeneration")) {
                            DailyRegeneratingPatternType dailyRegeneratingPatternType = new DailyRegeneratingPatternType();
                            dailyRegeneratingPatternType.ParentTag = "DailyRegeneration";
                            dailyRegeneratingPatternType.deserialize(xmlPullParser, xmlPullParser.getName());
                            this.Item = dailyRegeneratingPatternType;
                        } else if (xmlPullParser.getName().equals("WeeklyRecurrence")) {
                            WeeklyRecurrencePatternType weeklyRecurrencePatternType = new WeeklyRecurrencePatternType();
                            weeklyRecurrencePatternType.ParentTag = "WeeklyRecurrence";
                            weeklyRecurrencePatternType.deserialize(xmlPullParser, xmlPullParser.getName());
                            this.Item = weeklyRecurrencePatternType;
                        } else if (xmlPullParser.getName().equals("AbsoluteMonthlyRecurrence")) {
                            AbsoluteMonthlyRecurrencePatternType absoluteMonthlyRecurrencePatternType = new AbsoluteMonthlyRecurrencePatternType();
                            absoluteMonthlyRecurrencePatternType.ParentTag = "AbsoluteMonthlyRecurrence";
                            absoluteMonthlyRecurrencePatternType.deserialize(xmlPullParser, xmlPullParser.getName());
                            this.Item = absoluteMonthlyRecurrencePatternType;
                        } else if (xmlPullParser.getName().equals("WeeklyRegeneration")) {
                            WeeklyRegeneratingPatternType weeklyRegeneratingPatternType = new WeeklyRegeneratingPatternType();
                            weeklyRegeneratingPatternType.ParentTag = "WeeklyRegeneration";
                            weeklyRegeneratingPatternType.deserialize(xmlPullParser, xmlPullParser.getName());
                            this.Item = weeklyRegeneratingPatternType;
                        } else if (xmlPullParser.getName().equals("RelativeMonthlyRecurrence")) {
                            RelativeMonthlyRecurrencePatternType relativeMonthlyRecurrencePatternType = new RelativeMonthlyRecurrencePatternType();
                            relativeMonthlyRecurrencePatternType.ParentTag = "RelativeMonthlyRecurrence";
                            relativeMonthlyRecurrencePatternType.deserialize(xmlPullParser, xmlPullParser.getName());
                            this.Item = relativeMonthlyRecurrencePatternType;
                        } else if (xmlPullParser.getName().equals("MonthlyRegeneration")) {
                            MonthlyRegeneratingPatternType monthlyRegeneratingPatternType = new MonthlyRegeneratingPatternType();
                            monthlyRegeneratingPatternType.ParentTag = "MonthlyRegeneration";
                            monthlyRegeneratingPatternType.deserialize(xmlPullParser, xmlPullParser.getName());
                            this.Item = monthlyRegeneratingPatternType;
                        } else if (xmlPullParser.getName().equals("NumberedRecurrence")) {
                            // The three range elements go to Item1, not Item. A pattern and a
                            // range can therefore both be kept from one parent element.
                            NumberedRecurrenceRangeType numberedRecurrenceRangeType = new NumberedRecurrenceRangeType();
                            numberedRecurrenceRangeType.ParentTag = "NumberedRecurrence";
                            numberedRecurrenceRangeType.deserialize(xmlPullParser, xmlPullParser.getName());
                            this.Item1 = numberedRecurrenceRangeType;
                        } else if (xmlPullParser.getName().equals("NoEndRecurrence")) {
                            NoEndRecurrenceRangeType noEndRecurrenceRangeType = new NoEndRecurrenceRangeType();
                            noEndRecurrenceRangeType.ParentTag = "NoEndRecurrence";
                            noEndRecurrenceRangeType.deserialize(xmlPullParser, xmlPullParser.getName());
                            this.Item1 = noEndRecurrenceRangeType;
                        } else if (xmlPullParser.getName().equals("EndDateRecurrence")) {
                            EndDateRecurrenceRangeType endDateRecurrenceRangeType = new EndDateRecurrenceRangeType();
                            endDateRecurrenceRangeType.ParentTag = "EndDateRecurrence";
                            endDateRecurrenceRangeType.deserialize(xmlPullParser, xmlPullParser.getName());
                            this.Item1 = endDateRecurrenceRangeType;
                        } else {
                            // An element with an unknown name ends parsing with success. The
                            // parser stays on that start tag, so later siblings are not read.
                            // Fields filled before this point are kept.
                            return true;
                        }
                        // a child parser may already stand on the next element; otherwise advance until the parent closes
                    } while (xmlPullParser.getEventType() == 2 && (currentTag != xmlPullParser.getName() || depth != xmlPullParser.getDepth())
                            || xmlPullParser.next() != 3 || !xmlPullParser.getName().equals(parentNodeName));
                    return true;
                }
                catch (XmlPullParserException xmlPullParserException) {
                }
                catch (IOException iOException) {}
                return false;
            }
            return true;
        }
    }

    /**
     * Six permission flags, each sent as a child element whose text is true or false.
     */
    public class EffectiveRightsType extends WSTypeBase implements IWSSerializable {

        public boolean CreateAssociated;
        public boolean CreateContents;
        public boolean CreateHierarchy;
        public boolean Delete;
        public boolean Modify;
        public boolean Read;

        public EffectiveRightsType() {
        }

        @Override
        public void serializeAttributes(StringBuilder stringBuilder) {
            super.serializeAttributes(stringBuilder);
        }

        @Override
        public void serializeElements(StringBuilder stringBuilder) {
            super.serializeElements(stringBuilder);
            // All six flags are always written, including those that are false. A freshly built
            // instance therefore sends every right as false.
            stringBuilder.append("<CreateAssociated>").append(this.CreateAssociated).append("</CreateAssociated>");
            stringBuilder.append("<CreateContents>").append(this.CreateContents).append("</CreateContents>");
            stringBuilder.append("<CreateHierarchy>").append(this.CreateHierarchy).append("</CreateHierarchy>");
            stringBuilder.append("<Delete>").append(this.Delete).append("</Delete>");
            stringBuilder.append("<Modify>").append(this.Modify).append("</Modify>");
            stringBuilder.append("<Read>").append(this.Read).append("</Read>");
        }

        @Override
        public boolean deserialize(XmlPullParser xmlPullParser, String parentNodeName, boolean attributesOnly, boolean elementsOnly) {
            try {
                // step from the opening tag to its first child; an element that closes at once is done
                if (!attributesOnly && xmlPullParser.getName().equals(parentNodeName)) {
                    xmlPullParser.getName();
                    int tagType;
                    do {
                        tagType = xmlPullParser.next();
                        String tagName = xmlPullParser.getName();
                        if (tagType == 3 && tagName == parentNodeName) {
                            return true;
                        }
                    } while (tagType != 2);
                }
            }
            catch (Exception exception) {
                return false;
            }
            if (attributesOnly) {
                if (!super.deserialize(xmlPullParser, parentNodeName, attributesOnly, false)) {
                    return false;
                }
            } else if (elementsOnly && !super.deserialize(xmlPullParser, parentNodeName, false, elementsOnly)) {
                return false;
            }
            if (!attributesOnly) {
                try {
                    if (xmlPullParser.getEventType() == 2 && xmlPullParser.isEmptyElementTag() && xmlPullParser.getName().equals(parentNodeName)) {
                        return true;
                    }
                    if (xmlPullParser.getEventType() == 3 && xmlPullParser.getName().equals(parentNodeName)) {
                        return true;
                    }
                    String currentTag;
                    int depth;
                    do {
                        currentTag = xmlPullParser.getName();
                        depth = xmlPullParser.getDepth();
                        // After nextText the parser is on this child's end tag, at the same depth
                        // and under the same name. The loop condition therefore advances with
                        // next() instead of treating the cursor as a fresh sibling.
                        if (xmlPullParser.getName().equals("CreateAssociated")) {
                            try {
                                String valueText = xmlPullParser.nextText();
                                // Boolean.parseBoolean returns true only for "true", in any letter
                                // case. "TRUE" gives true, while "1" or "yes" gives false. If
                                // nextText throws, the field keeps its previous value, which is
                                // false on a new instance.
                                this.CreateAssociated = Boolean.parseBoolean(valueText);
                            }
                            catch (Exception exception) {}
                        } else if (xmlPullParser.getName().equals("CreateContents")) {
                            try {
                                String valueText = xmlPullParser.nextText();
                                this.CreateContents = Boolean.parseBoolean(valueText);
                            }
                            catch (Exception exception) {}
                        } else if (xmlPullParser.getName().equals("CreateHierarchy")) {
                            try {
                                String valueText = xmlPullParser.nextText();
                                this.CreateHierarchy = Boolean.parseBoolean(valueText);
                            }
                            catch (Exception exception) {}
                        } else if (xmlPullParser.getName().equals("Delete")) {
                            try {
                                String valueText = xmlPullParser.nextText();
                                this.Delete = Boolean.parseBoolean(valueText);
                            }
                            catch (Exception exception) {}
                        } else if (xmlPullParser.getName().equals("Modify")) {
                            try {
                                String valueText = xmlPullParser.nextText();
                                this.Modify = Boolean.parseBoolean(valueText);
                            }
                            catch (Exception exception) {}
                        } else if (xmlPullParser.getName().equals("Read")) {
                            try {
                                String valueText = xmlPullParser.nextText();
                                this.Read = Boolean.parseBoolean(valueText);
                            }
                            catch (Exception exception) {}
                        } else {
                            return true;
                        }
                        // a child parser may already stand on the next element; otherwise advance until the parent closes
                    } while (xmlPullParser.getEventType() == 2 && (currentTag != xmlPullParser.getName() || depth != xmlPullParser.getDepth())
                            || xmlPullParser.next() != 3 || !xmlPullParser.getName().equals(parentNodeName));
                    return true;
                }
                catch (XmlPullParserException xmlPullParserException) {
                }
                catch (IOException iOException) {}
                return false;
            }
            return true;
        }
    }

    /**
     * Pairs an extended field path with either a single value (Item as a String) or a list of
     * values (Item as NonEmptyArrayOfPropertyValuesType).
     */
    public class ExtendedPropertyType extends WSTypeBase implements IWSSerializable {

        public PathToExtendedFieldType ExtendedFieldURI;
        public Object Item;

        public ExtendedPropertyType() {
        }

        @Override
        public void serializeAttributes(StringBuilder stringBuilder) {
            super.serializeAttributes(stringBuilder);
        }

        @Override
        public void serializeElements(StringBuilder stringBuilder) {
            super.serializeElements(stringBuilder);
            if (this.ExtendedFieldURI != null) {
                this.ExtendedFieldURI.serialize(stringBuilder, "ExtendedFieldURI", false);
            }
            // Item must be non-null here, because toString() is called on it without a check.
            // ExtendedFieldURI, by contrast, is skipped when it is null.
            stringBuilder.append("<Value>").append(this.Item.toString()).append("</Value>");
            if (this.Item.getClass().equals(NonEmptyArrayOfPropertyValuesType.class)) {
                ((NonEmptyArrayOfPropertyValuesType)this.Item).serialize(stringBuilder, "Values", false);
            }
        }

        @Override
        public boolean deserialize(XmlPullParser xmlPullParser, String parentNodeName, boolean attributesOnly, boolean elementsOnly) {
            try {
                // step from the opening tag to its first child; an element that closes at once is done
                if (!attributesOnly && xmlPullParser.getName().equals(parentNodeName)) {
                    xmlPullParser.getName();
                    int tagType;
                    do {
                        tagType = xmlPullParser.next();
                        String tagName = xmlPullParser.getName();
                        if (tagType == 3 && tagName == parentNodeName) {
                            return true;
                        }
                    } while (tagType != 2);
                }
            }
            catch (Exception exception) {
                return false;
            }
            if (attributesOnly) {
                if (!super.deserialize(xmlPullParser, parentNodeName, attributesOnly, false)) {
                    return false;
                }
            } else if (elementsOnly && !super.deserialize(xmlPullParser, parentNodeName, false, elementsOnly)) {
                return false;
            }
            if (!attributesOnly) {
                try {
                    if (xmlPullParser.getEventType() == 2 && xmlPullParser.isEmptyElementTag() && xmlPullParser.getName().equals(parentNodeName)) {
                        return true;
                    }
                    if (xmlPullParser.getEventType() == 3 && xmlPullParser.getName().equals(parentNodeName)) {
                        return true;
                    }
                    String currentTag;
                    int depth;
                    do {
                        currentTag = xmlPullParser.getName();
                        depth = xmlPullParser.getDepth();
                        if (xmlPullParser.getName().equals("ExtendedFieldURI")) {
                            // ExtendedFieldURI is parsed by its own type, and a repeated element
                            // replaces the earlier path.
                            PathToExtendedFieldType pathToExtendedFieldType = new PathToExtendedFieldType();
                            pathToExtendedFieldType.ParentTag = "ExtendedFieldURI";
                            pathToExtendedFieldType.deserialize(xmlPullParser, xmlPullParser.getName());
                            this.ExtendedFieldURI = pathToExtendedFieldType;
                        } else if (xmlPullParser.getName().equals("Values")) {
                            // The child parser consumes the whole Values element, including its
                            // nested values, before the loop condition runs.
                            NonEmptyArrayOfPropertyValuesType nonEmptyArrayOfPropertyValuesType;
                            nonEmptyArrayOfPropertyValuesType = new NonEmptyArrayOfPropertyValuesType();
                            nonEmptyArrayOfPropertyValuesType.ParentTag = "Values";
                            nonEmptyArrayOfPropertyValuesType.deserialize(xmlPullParser, xmlPullParser.getName());
                            this.Item = nonEmptyArrayOfPropertyValuesType;
                        } else if (xmlPullParser.getName().equals("Value")) {
                            try {
                                String valueText = xmlPullParser.nextText();
                                // Item is declared as Object, so convertObject receives
                                // Object.class as the target type. The result is cast to String.
                                // If convertObject throws, or returns something that is not a
                                // String, the exception is swallowed and Item keeps its earlier
                                // value.
                                this.Item = (String)WebServiceProxyBase.convertObject(valueText, this.getClass().getField("Item").getType());
                            }
                            catch (Exception exception) {}
                        } else {
                            return true;
                        }
                        // a child parser may already stand on the next element; otherwise advance until the parent closes
                    } while (xmlPullParser.getEventType() == 2 && (currentTag != xmlPullParser.getName() || depth != xmlPullParser.getDepth())
                            || xmlPullParser.next() != 3 || !xmlPullParser.getName().equals(parentNodeName));
                    return true;
                }
                catch (XmlPullParserException xmlPullParserException) {
                }
                catch (IOException iOException) {}
                return false;
            }
            return true;
        }
    }

    /**
     * A mail header: the name is carried as an attribute and the value as the element's text.
     */
    public class InternetHeaderType extends WSTypeBase implements IWSSerializable {

        public String HeaderName;
        public String Value;

        public InternetHeaderType() {
        }

        @Override
        public void serializeAttributes(StringBuilder stringBuilder) {
            super.serializeAttributes(stringBuilder);
            if (this.HeaderName != null) {
                stringBuilder.append(" HeaderName").append("='").append(this.HeaderName).append("'");
            }
        }

        /**
         * Value is written as the text content of the enclosing element, not as a child element. A
         * null Value writes nothing.
         */
        @Override
        public void serializeElements(StringBuilder stringBuilder) {
            super.serializeElements(stringBuilder);
            if (this.Value != null) {
                stringBuilder.append(this.Value);
            }
        }

        @Override
        public boolean deserialize(XmlPullParser xmlPullParser, String parentNodeName, boolean attributesOnly, boolean elementsOnly) {
            // With attributesOnly false, this path reads the element's text and returns at once.
            // So HeaderName is read only on an attributes-only pass, or after nextText has failed.
            if (!attributesOnly) {
                try {
                    // nextText requires the parser to be on a start tag and leaves it on the
                    // matching end tag. It throws if the element contains a child element, and
                    // that exception sends control to the tag-stepping code below.
                    String valueText = xmlPullParser.nextText();
                    if (valueText != null) {
                        this.Value = valueText;
                    }
                    return true;
                }
                catch (Exception exception) {}
            }
            try {
                // step from the opening tag to its first child; an element that closes at once is done
                if (!attributesOnly && xmlPullParser.getName().equals(parentNodeName)) {
                    xmlPullParser.getName();
                    int tagType;
                    do {
                        tagType = xmlPullParser.next();
                        String tagName = xmlPullParser.getName();
                        if (tagType == 3 && tagName == parentNodeName) {
                            return true;
                        }
                    } while (tagType != 2);
                }
            }
            catch (Exception exception) {
                return false;
            }
            if (!elementsOnly) {
                try {
                    // A null namespace matches an attribute written without a prefix. If
                    // HeaderName is absent, getAttributeValue gives null and that null goes to
                    // convertObject. An exception in the conversion leaves HeaderName unchanged.
                    String attributeValue = xmlPullParser.getAttributeValue(null, "HeaderName");
                    // getField needs a public field. The lookup uses the runtime class, so a
                    // subclass still finds the inherited public HeaderName.
                    this.HeaderName = (String)WebServiceProxyBase.convertObject(attributeValue, this.getClass().getField("HeaderName").getType());
                }
                catch (Exception exception) {
                }
            }
            if (attributesOnly) {
                if (!super.deserialize(xmlPullParser, parentNodeName, attributesOnly, false)) {
                    return false;
                }
            } else if (elementsOnly && !super.deserialize(xmlPullParser, parentNodeName, false, elementsOnly)) {
                return false;
            }
            // Like ResponseObjectType, this class declares no child elements. Past the two end
            // checks it reports success without moving the parser.
            if (!attributesOnly) {
                try {
                    if (xmlPullParser.getEventType() == 2 && xmlPullParser.isEmptyElementTag() && xmlPullParser.getName().equals(parentNodeName)) {
                        return true;
                    }
                    if (xmlPullParser.getEventType() == 3 && xmlPullParser.getName().equals(parentNodeName)) {
                        return true;
                    }
                    xmlPullParser.getName();
                    xmlPullParser.getDepth();
                    return true;
                }
                catch (XmlPullParserException xmlPullParserException) {
                }
                return false;
            }
            return true;
        }
    }

    /**
     * Adds the ObjectName attribute to the fields handled by ResponseObjectCoreType.
     */
    public class ResponseObjectType extends ResponseObjectCoreType implements IWSSerializable {

        public String ObjectName;

        public ResponseObjectType() {
        }

        @Override
        public void serializeAttributes(StringBuilder stringBuilder) {
            super.serializeAttributes(stringBuilder);
            if (this.ObjectName != null) {
                stringBuilder.append(" ObjectName").append("='").append(this.ObjectName).append("'");
            }
        }

        @Override
        public void serializeElements(StringBuilder stringBuilder) {
            super.serializeElements(stringBuilder);
        }

        @Override
        public boolean deserialize(XmlPullParser xmlPullParser, String parentNodeName, boolean attributesOnly, boolean elementsOnly) {
            try {
                // step from the opening tag to its first child; an element that closes at once is done
                if (!attributesOnly && xmlPullParser.getName().equals(parentNodeName)) {
                    xmlPullParser.getName();
                    int tagType;
                    do {
                        tagType = xmlPullParser.next();
                        String tagName = xmlPullParser.getName();
                        if (tagType == 3 && tagName == parentNodeName) {
                            return true;
                        }
                    } while (tagType != 2);
                }
            }
            catch (Exception exception) {
                return false;
            }
            if (!elementsOnly) {
                try {
                    // If ObjectName is absent, getAttributeValue gives null and that null goes to
                    // convertObject. Any exception from the lookup or the conversion leaves
                    // ObjectName as it was.
                    String attributeValue = xmlPullParser.getAttributeValue(null, "ObjectName");
                    // As with HeaderName, the field type found by reflection is String, and that
                    // type is what convertObject is asked to produce.
                    this.ObjectName = (String)WebServiceProxyBase.convertObject(attributeValue, this.getClass().getField("ObjectName").getType());
                }
                catch (Exception exception) {
                }
            }
            if (attributesOnly) {
                if (!super.deserialize(xmlPullParser, parentNodeName, attributesOnly, false)) {
                    return false;
                }
            } else if (elementsOnly && !super.deserialize(xmlPullParser, parentNodeName, false, elementsOnly)) {
                return false;
            }
            // This class has no child elements of its own, so a pass that reaches this point
            // returns true without reading further. Inherited child elements are read only on an
            // elements-only pass.
            if (!attributesOnly) {
                try {
                    if (xmlPullParser.getEventType() == 2 && xmlPullParser.isEmptyElementTag() && xmlPullParser.getName().equals(parentNodeName)) {
                        return true;
                    }
                    if (xmlPullParser.getEventType() == 3 && xmlPullParser.getName().equals(parentNodeName)) {
                        return true;
                    }
                    xmlPullParser.getName();
                    xmlPullParser.getDepth();
                    return true;
                }
                catch (XmlPullParserException xmlPullParserException) {
                }
                return false;
            }
            return true;
        }
    }

}
