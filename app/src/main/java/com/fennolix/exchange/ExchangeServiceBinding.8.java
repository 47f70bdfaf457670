package com.fennolix.exchange;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Exchange web service binding. Declares the day, index and month enums and the
 * XML-serializable recurrence range and recurrence pattern types.
 */
public class ExchangeServiceBinding extends WebServiceProxyBase {

    /**
     * Constant names are the wire text: serializeElements appends an enum through its default
     * toString, which is the constant name, so renaming a constant changes the XML sent.
     */
    public enum DayOfWeekIndexType {

        First,
        Second,
        Third,
        Fourth,
        Last,
    }

    /**
     * Constant names are appended verbatim as element text by the serializers below, so they must
     * match the expected element values exactly.
     */
    public enum DayOfWeekType {

        Sunday,
        Monday,
        Tuesday,
        Wednesday,
        Thursday,
        Friday,
        Saturday,
        /**
         * From here on the constants are not single days. Ordinals 0 to 6 line up with Sunday to
         * Saturday; 7 to 9 have no single calendar day.
         */
        Day,
        Weekday,
        WeekendDay,
    }

    /**
     * ordinal() is zero-based, so March has ordinal 2 but month number 3.
     */
    public enum MonthNamesType {

        January,
        February,
        March,
        April,
        May,
        June,
        July,
        August,
        September,
        October,
        November,
        December,
    }

    /**
     * Non-static inner class, so an instance needs an enclosing ExchangeServiceBinding. It adds an
     * occurrence count to the range fields held by the base type.
     */
    public class NumberedRecurrenceRangeType extends RecurrenceRangeBaseType implements IWSSerializable {

        public int NumberOfOccurrences;

        public NumberedRecurrenceRangeType() {
            super();
        }

        @Override
        public void serializeAttributes(StringBuilder sb) {
            super.serializeAttributes(sb);
        }

        @Override
        public void serializeElements(StringBuilder sb) {
            super.serializeElements(sb);
            // Always written, even when zero, because an int cannot be null. A count that was
            // never read stays 0 and is sent as 0.
            sb.append("<NumberOfOccurrences>").append(NumberOfOccurrences).append("</NumberOfOccurrences>");
        }

        /**
         * The parser must stand on a tag, normally the ParentNodeName start tag. With
         * bAttributesOnly only the base type reads, from that start tag. Otherwise the parser is
         * moved into the content and this type's elements are read. Returns false on a parser
         * failure. A single unreadable element value does not make it return false.
         */
        @Override
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {

            boolean bPageBHelperDeserializeSuccess = false;
            int tagType;

            // Starts false, so a parser exception in the element loop makes the method return
            // false. The regenerating types start with true instead.
            boolean ok = false;
            try {
                // Skipped when reading attributes only, so the parser stays on the parent start
                // tag where the attributes are.
                if (!bAttributesOnly) {
                    /* move from the parent node to its first child element */
                    if (xpp.getName().equals(ParentNodeName)) {
                        // Steps over text and whitespace between the parent start tag and its
                        // first child element.
                        do {
                            tagType = xpp.next();
                            /* the parent node closes without children */
                            String TagName = xpp.getName();
                            if ((tagType == xpp.END_TAG) && ((String) TagName == ParentNodeName)) {
                                // Returns before the base type is called, so base fields keep
                                // their prior values when the parent has no child element.
                                return true;
                            }
                            /* first child element reached */
                            if (tagType == xpp.START_TAG) {
                                break;
                            }

                        } while (true);

                    }
                }
            } catch (Exception ex) {
                // Any exception here returns false, including a null name when the parser is not
                // on a tag.
                return false;
            }

            // The base type runs only after the parser has moved to the first child. When both
            // flags are false the base type is not called at all, and only this type's own
            // elements are read.
            if (bAttributesOnly) {
                bPageBHelperDeserializeSuccess = super.deserialize(xpp, ParentNodeName, bAttributesOnly, false);
                if (!bPageBHelperDeserializeSuccess) {
                    return false;
                }
            } else if (bElementsOnly) {
                // The base type reads its elements first, matching serializeElements, which writes
                // super first. This loop then continues from wherever the base type leaves the
                // parser.
                bPageBHelperDeserializeSuccess = super.deserialize(xpp, ParentNodeName, false, bElementsOnly);
                if (!bPageBHelperDeserializeSuccess) {
                    return false;
                }
            }
            if (!bAttributesOnly) {
                try {
                    /* an empty parent tag or its closing tag leaves nothing to read */
                    if (((xpp.getEventType() == xpp.START_TAG) && (xpp.isEmptyElementTag() == true)) && (xpp.getName().equals(ParentNodeName))) {

                    } else if (((xpp.getEventType() == xpp.END_TAG) && (xpp.getName().equals(ParentNodeName)))) {

                    } else {

                        /* Deserialize loop */
                        String sCurrTag = null;
                        // Together with sCurrTag this records the element just handled. A start
                        // tag that differs in name or depth is treated as the next element and
                        // read without advancing.
                        int nDepth = 0;
                        // Each pass reads one known element. Afterwards the parser either stays on
                        // a new start tag, or next() is called until the parent's end tag ends the
                        // loop. An unknown element breaks out and leaves the parser on it.
                        do {
                            sCurrTag = xpp.getName();
                            nDepth = xpp.getDepth();
                            if ((xpp.getName().equals("NumberOfOccurrences"))) {
                                try {
                                    // nextText returns the element text and leaves the parser on
                                    // this element's end tag.
                                    String valstr = xpp.nextText();
                                    // Non-numeric, empty or out-of-range text throws, the
                                    // exception is ignored, and the field keeps its previous
                                    // value. For example, "abc" or "3000000000" leaves a fresh
                                    // instance at 0. If the element appears twice, the later value
                                    // wins.
                                    NumberOfOccurrences = Integer.parseInt(valstr);
                                } catch (Exception ex) {
                                }
                            } else {
                                /* not an element of this type */
                                break;
                            }
                            /* go on at a new start tag, otherwise advance until the parent node closes */
                        } while ((xpp.getEventType() == xpp.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()))
                                || xpp.next() != xpp.END_TAG || !xpp.getName().equals(ParentNodeName));
                    }

                    /* set final result */
                    ok = true;
                } catch (XmlPullParserException ee1) {
                } catch (IOException ee2) {
                }
            } else {
                // Attribute-only reads succeed once the base type has returned true.
                ok = true;
            }

            return ok;
        }
    }

    /**
     * Declares no fields of its own. All of its content is read and written by the base type.
     */
    public class WeeklyRegeneratingPatternType extends RegeneratingPatternBaseType implements IWSSerializable {

        public WeeklyRegeneratingPatternType() {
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

        @Override
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {

            boolean bPageBHelperDeserializeSuccess = false;
            int tagType;

            // Starts true because no element loop follows. Only an XmlPullParserException in the
            // closing check makes it false.
            boolean ok = true;
            try {
                if (!bAttributesOnly) {
                    /* move from the parent node to its first child element */
                    if (xpp.getName().equals(ParentNodeName)) {
                        do {
                            tagType = xpp.next();
                            /* the parent node closes without children */
                            String TagName = xpp.getName();
                            if ((tagType == xpp.END_TAG) && ((String) TagName == ParentNodeName)) {
                                return ok;
                            }
                            /* first child element reached */
                            if (tagType == xpp.START_TAG) {
                                break;
                            }

                        } while (true);

                    }
                }
            } catch (Exception ex) {
                return false;
            }

            // The same flag handling as the other types: the base type is called only when exactly
            // one flag is set.
            if (bAttributesOnly) {
                bPageBHelperDeserializeSuccess = super.deserialize(xpp, ParentNodeName, bAttributesOnly, false);
                if (!bPageBHelperDeserializeSuccess) {
                    return false;
                }
            } else if (bElementsOnly) {
                bPageBHelperDeserializeSuccess = super.deserialize(xpp, ParentNodeName, false, bElementsOnly);
                if (!bPageBHelperDeserializeSuccess) {
                    return false;
                }
            }
            if (!bAttributesOnly) {
                try {
                    /* an empty parent tag or its closing tag leaves nothing to read */
                    if (((xpp.getEventType() == xpp.START_TAG) && (xpp.isEmptyElementTag() == true)) && (xpp.getName().equals(ParentNodeName))) {

                    } else if (((xpp.getEventType() == xpp.END_TAG) && (xpp.getName().equals(ParentNodeName)))) {

                    } else {
                        /* this type has no elements of its own to read */
                        xpp.getName();
                        // Both results are discarded and the parser does not move, so the caller
                        // sees it where the base type left it.
                        xpp.getDepth();
                    }
                } catch (XmlPullParserException ee1) {
                    ok = false;
                }
            }

            return ok;
        }
    }

    /**
     * Here DaysOfWeek is a plain String, unlike the single DayOfWeekType field of
     * RelativeMonthlyRecurrencePatternType. Its text goes out exactly as stored.
     */
    public class RelativeYearlyRecurrencePatternType extends RecurrencePatternBaseType implements IWSSerializable {

        public String DaysOfWeek;

        public DayOfWeekIndexType DayOfWeekIndex;

        public MonthNamesType Month;

        public RelativeYearlyRecurrencePatternType() {
            super();
        }

        @Override
        public void serializeAttributes(StringBuilder sb) {
            super.serializeAttributes(sb);
        }

        @Override
        public void serializeElements(StringBuilder sb) {

            super.serializeElements(sb);

            // Null fields are left out entirely. Enum fields are written by constant name, and the
            // String field is appended verbatim, so it must already be valid element content.
            if (DaysOfWeek != null) {
                sb.append("<DaysOfWeek>").append(DaysOfWeek).append("</DaysOfWeek>");
            }

            if (DayOfWeekIndex != null) {
                sb.append("<DayOfWeekIndex>").append(DayOfWeekIndex).append("</DayOfWeekIndex>");
            }

            if (Month != null) {
                sb.append("<Month>").append(Month).append("</Month>");
            }
        }

        @Override
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {

            boolean bPageBHelperDeserializeSuccess = false;
            int tagType;

            boolean ok = false;
            try {
                if (!bAttributesOnly) {
                    /* move from the parent node to its first child element */
                    if (xpp.getName().equals(ParentNodeName)) {
                        do {
                            tagType = xpp.next();
                            /* the parent node closes without children */
                            String TagName = xpp.getName();
                            if ((tagType == xpp.END_TAG) && ((String) TagName == ParentNodeName)) {
                                return true;
                            }
                            /* first child element reached */
                            if (tagType == xpp.START_TAG) {
                                break;
                            }

                        } while (true);

                    }
                }
            } catch (Exception ex) {
                return false;
            }

            if (bAttributesOnly) {
                bPageBHelperDeserializeSuccess = super.deserialize(xpp, ParentNodeName, bAttributesOnly, false);
                if (!bPageBHelperDeserializeSuccess) {
                    return false;
                }
            } else if (bElementsOnly) {
                bPageBHelperDeserializeSuccess = super.deserialize(xpp, ParentNodeName, false, bElementsOnly);
                if (!bPageBHelperDeserializeSuccess) {
                    return false;
                }
            }
            if (!bAttributesOnly) {
                try {
                    /* an empty parent tag or its closing tag leaves nothing to read */
                    if (((xpp.getEventType() == xpp.START_TAG) && (xpp.isEmptyElementTag() == true)) && (xpp.getName().equals(ParentNodeName))) {

                    } else if (((xpp.getEventType() == xpp.END_TAG) && (xpp.getName().equals(ParentNodeName)))) {

                    } else {

                        /* Deserialize loop */
                        String sCurrTag = null;
                        int nDepth = 0;
                        do {
                            sCurrTag = xpp.getName();
                            nDepth = xpp.getDepth();
                            // Each pass checks the current element against every name, so these
                            // elements may arrive in any order. A repeated element overwrites the
                            // earlier value.
                            if ((xpp.getName().equals("DaysOfWeek"))) {
                                try {
                                    String valstr = xpp.nextText();
                                    // The field is looked up by its string name on the runtime
                                    // class. Renaming the field without this string throws
                                    // NoSuchFieldException, which is ignored, and the field
                                    // silently stays null.
                                    DaysOfWeek = (String) WebServiceProxyBase.convertObject(valstr, getClass().getField("DaysOfWeek").getType());
                                } catch (Exception ex) {
                                }
                            } else if ((xpp.getName().equals("DayOfWeekIndex"))) {
                                try {
                                    String valstr = xpp.nextText();
                                    // The cast must match what convertObject returns for the field
                                    // type. A mismatch throws ClassCastException, which is
                                    // ignored, and the field keeps its previous value.
                                    DayOfWeekIndex = (DayOfWeekIndexType) WebServiceProxyBase.convertObject(valstr, getClass().getField("DayOfWeekIndex").getType());
                                } catch (Exception ex) {
                                }
                            } else if ((xpp.getName().equals("Month"))) {
                                try {
                                    String valstr = xpp.nextText();
                                    // Text that convertObject cannot turn into a MonthNamesType
                                    // leaves Month unchanged, because every exception here is
                                    // ignored.
                                    Month = (MonthNamesType) WebServiceProxyBase.convertObject(valstr, getClass().getField("Month").getType());
                                } catch (Exception ex) {
                                }
                            } else {
                                /* not an element of this type */
                                break;
                            }
                            /* go on at a new start tag, otherwise advance until the parent node closes */
                        } while ((xpp.getEventType() == xpp.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()))
                                || xpp.next() != xpp.END_TAG || !xpp.getName().equals(ParentNodeName));
                    }

                    /* set final result */
                    ok = true;
                } catch (XmlPullParserException ee1) {
                } catch (IOException ee2) {
                }
            } else {
                // Attribute-only reads succeed once the base type has returned true.
                ok = true;
            }

            return ok;
        }
    }

    /**
     * Declares no fields of its own, and its deserialize follows the same steps as
     * WeeklyRegeneratingPatternType.
     */
    public class YearlyRegeneratingPatternType extends RegeneratingPatternBaseType implements IWSSerializable {

        public YearlyRegeneratingPatternType() {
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

        @Override
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {

            boolean bPageBHelperDeserializeSuccess = false;
            int tagType;

            // Starts true, so reaching the parent's end tag right after the start tag counts as
            // success.
            boolean ok = true;
            try {
                if (!bAttributesOnly) {
                    /* move from the parent node to its first child element */
                    if (xpp.getName().equals(ParentNodeName)) {
                        do {
                            tagType = xpp.next();
                            /* the parent node closes without children */
                            String TagName = xpp.getName();
                            if ((tagType == xpp.END_TAG) && ((String) TagName == ParentNodeName)) {
                                return ok;
                            }
                            /* first child element reached */
                            if (tagType == xpp.START_TAG) {
                                break;
                            }

                        } while (true);

                    }
                }
            } catch (Exception ex) {
                return false;
            }

            if (bAttributesOnly) {
                bPageBHelperDeserializeSuccess = super.deserialize(xpp, ParentNodeName, bAttributesOnly, false);
                if (!bPageBHelperDeserializeSuccess) {
                    return false;
                }
            } else if (bElementsOnly) {
                bPageBHelperDeserializeSuccess = super.deserialize(xpp, ParentNodeName, false, bElementsOnly);
                if (!bPageBHelperDeserializeSuccess) {
                    return false;
                }
            }
            if (!bAttributesOnly) {
                try {
                    /* an empty parent tag or its closing tag leaves nothing to read */
                    if (((xpp.getEventType() == xpp.START_TAG) && (xpp.isEmptyElementTag() == true)) && (xpp.getName().equals(ParentNodeName))) {

                    } else if (((xpp.getEventType() == xpp.END_TAG) && (xpp.getName().equals(ParentNodeName)))) {

                    } else {
                        /* this type has no elements of its own to read */
                        xpp.getName();
                        // Results discarded. The parser is not advanced past the current element.
                        xpp.getDepth();
                    }
                } catch (XmlPullParserException ee1) {
                    ok = false;
                }
            }

            return ok;
        }
    }

    /**
     * Declares no fields of its own. All of its content is handled by the base type.
     */
    public class MonthlyRegeneratingPatternType extends RegeneratingPatternBaseType implements IWSSerializable {

        public MonthlyRegeneratingPatternType() {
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

        @Override
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {

            boolean bPageBHelperDeserializeSuccess = false;
            int tagType;

            // Starts true. Only an exception while moving to the first child, a failed base read,
            // or an XmlPullParserException in the closing check gives false.
            boolean ok = true;
            try {
                if (!bAttributesOnly) {
                    /* move from the parent node to its first child element */
                    if (xpp.getName().equals(ParentNodeName)) {
                        do {
                            tagType = xpp.next();
                            /* the parent node closes without children */
                            String TagName = xpp.getName();
                            if ((tagType == xpp.END_TAG) && ((String) TagName == ParentNodeName)) {
                                return ok;
                            }
                            /* first child element reached */
                            if (tagType == xpp.START_TAG) {
                                break;
                            }

                        } while (true);

                    }
                }
            } catch (Exception ex) {
                return false;
            }

            if (bAttributesOnly) {
                bPageBHelperDeserializeSuccess = super.deserialize(xpp, ParentNodeName, bAttributesOnly, false);
                if (!bPageBHelperDeserializeSuccess) {
                    return false;
                }
            } else if (bElementsOnly) {
                bPageBHelperDeserializeSuccess = super.deserialize(xpp, ParentNodeName, false, bElementsOnly);
                if (!bPageBHelperDeserializeSuccess) {
                    return false;
                }
            }
            if (!bAttributesOnly) {
                try {
                    /* an empty parent tag or its closing tag leaves nothing to read */
                    if (((xpp.getEventType() == xpp.START_TAG) && (xpp.isEmptyElementTag() == true)) && (xpp.getName().equals(ParentNodeName))) {

                    } else if (((xpp.getEventType() == xpp.END_TAG) && (xpp.getName().equals(ParentNodeName)))) {

                    } else {
                        /* this type has no elements of its own to read */
                        xpp.getName();
                        xpp.getDepth();
                    }
                } catch (XmlPullParserException ee1) {
                    ok = false;
                }
            }

            return ok;
        }
    }

    /**
     * Declares no fields of its own. All of its content is handled by the base type.
     */
    public class DailyRegeneratingPatternType extends RegeneratingPatternBaseType implements IWSSerializable {

        public DailyRegeneratingPatternType() {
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

        @Override
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {

            boolean bPageBHelperDeserializeSuccess = false;
            int tagType;

            // Starts true, so an empty parent returns success without the base type being called.
            boolean ok = true;
            try {
                if (!bAttributesOnly) {
                    /* move from the parent node to its first child element */
                    if (xpp.getName().equals(ParentNodeName)) {
                        do {
                            tagType = xpp.next();
                            /* the parent node closes without children */
                            String TagName = xpp.getName();
                            if ((tagType == xpp.END_TAG) && ((String) TagName == ParentNodeName)) {
                                return ok;
                            }
                            /* first child element reached */
                            if (tagType == xpp.START_TAG) {
                                break;
                            }

                        } while (true);

                    }
                }
            } catch (Exception ex) {
                return false;
            }

            if (bAttributesOnly) {
                bPageBHelperDeserializeSuccess = super.deserialize(xpp, ParentNodeName, bAttributesOnly, false);
                if (!bPageBHelperDeserializeSuccess) {
                    return false;
                }
            } else if (bElementsOnly) {
                bPageBHelperDeserializeSuccess = super.deserialize(xpp, ParentNodeName, false, bElementsOnly);
                if (!bPageBHelperDeserializeSuccess) {
                    return false;
                }
            }
            if (!bAttributesOnly) {
                try {
                    /* an empty parent tag or its closing tag leaves nothing to read */
                    if (((xpp.getEventType() == xpp.START_TAG) && (xpp.isEmptyElementTag() == true)) && (xpp.getName().equals(ParentNodeName))) {

                    } else if (((xpp.getEventType() == xpp.END_TAG) && (xpp.getName().equals(ParentNodeName)))) {

                    } else {
                        /* this type has no elements of its own to read */
                        xpp.getName();
                        xpp.getDepth();
                    }
                } catch (XmlPullParserException ee1) {
                    ok = false;
                }
            }

            return ok;
        }
    }

    /**
     * Adds nothing to IntervalRecurrencePatternBaseType. Every element comes from the base type.
     */
    public class DailyRecurrencePatternType extends IntervalRecurrencePatternBaseType implements IWSSerializable {

        public DailyRecurrencePatternType() {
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

        @Override
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {

            boolean bPageBHelperDeserializeSuccess = false;
            int tagType;

            // Starts true, so an empty parent or a parent with no child element is a successful
            // read.
            boolean ok = true;
            try {
                if (!bAttributesOnly) {
                    /* move from the parent node to its first child element */
                    if (xpp.getName().equals(ParentNodeName)) {
                        do {
                            tagType = xpp.next();
                            /* the parent node closes without children */
                            String TagName = xpp.getName();
                            if ((tagType == xpp.END_TAG) && ((String) TagName == ParentNodeName)) {
                                return ok;
                            }
                            /* first child element reached */
                            if (tagType == xpp.START_TAG) {
                                break;
                            }

                        } while (true);

                    }
                }
            } catch (Exception ex) {
                return false;
            }

            if (bAttributesOnly) {
                bPageBHelperDeserializeSuccess = super.deserialize(xpp, ParentNodeName, bAttributesOnly, false);
                if (!bPageBHelperDeserializeSuccess) {
                    return false;
                }
            } else if (bElementsOnly) {
                bPageBHelperDeserializeSuccess = super.deserialize(xpp, ParentNodeName, false, bElementsOnly);
                if (!bPageBHelperDeserializeSuccess) {
                    return false;
                }
            }
            if (!bAttributesOnly) {
                try {
                    /* an empty parent tag or its closing tag leaves nothing to read */
                    if (((xpp.getEventType() == xpp.START_TAG) && (xpp.isEmptyElementTag() == true)) && (xpp.getName().equals(ParentNodeName))) {

                    } else if (((xpp.getEventType() == xpp.END_TAG) && (xpp.getName().equals(ParentNodeName)))) {

                    } else {
                        /* this type has no elements of its own to read */
                        xpp.getName();
                        xpp.getDepth();
                    }
                } catch (XmlPullParserException ee1) {
                    ok = false;
                }
            }

            return ok;
        }
    }

    /**
     * Adds a day-of-month number to the interval fields of the base type.
     */
    public class AbsoluteMonthlyRecurrencePatternType extends IntervalRecurrencePatternBaseType implements IWSSerializable {

        public int DayOfMonth;

        public AbsoluteMonthlyRecurrencePatternType() {
            super();
        }

        @Override
        public void serializeAttributes(StringBuilder sb) {
            super.serializeAttributes(sb);
        }

        @Override
        public void serializeElements(StringBuilder sb) {
            super.serializeElements(sb);
            // Always written, even when zero, because an int cannot be null. The value is sent
            // without any range check.
            sb.append("<DayOfMonth>").append(DayOfMonth).append("</DayOfMonth>");
        }

        @Override
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {

            boolean bPageBHelperDeserializeSuccess = false;
            int tagType;

            // Starts false. Only a completed element loop, an empty parent, or a successful
            // attribute-only read sets it true.
            boolean ok = false;
            try {
                if (!bAttributesOnly) {
                    /* move from the parent node to its first child element */
                    if (xpp.getName().equals(ParentNodeName)) {
                        do {
                            tagType = xpp.next();
                            /* the parent node closes without children */
                            String TagName = xpp.getName();
                            if ((tagType == xpp.END_TAG) && ((String) TagName == ParentNodeName)) {
                                return true;
                            }
                            /* first child element reached */
                            if (tagType == xpp.START_TAG) {
                                break;
                            }

                        } while (true);

                    }
                }
            } catch (Exception ex) {
                return false;
            }

            if (bAttributesOnly) {
                bPageBHelperDeserializeSuccess = super.deserialize(xpp, ParentNodeName, bAttributesOnly, false);
                if (!bPageBHelperDeserializeSuccess) {
                    return false;
                }
            } else if (bElementsOnly) {
                bPageBHelperDeserializeSuccess = super.deserialize(xpp, ParentNodeName, false, bElementsOnly);
                if (!bPageBHelperDeserializeSuccess) {
                    return false;
                }
            }
            if (!bAttributesOnly) {
                try {
                    /* an empty parent tag or its closing tag leaves nothing to read */
                    if (((xpp.getEventType() == xpp.START_TAG) && (xpp.isEmptyElementTag() == true)) && (xpp.getName().equals(ParentNodeName))) {

                    } else if (((xpp.getEventType() == xpp.END_TAG) && (xpp.getName().equals(ParentNodeName)))) {

                    } else {

                        /* Deserialize loop */
                        String sCurrTag = null;
                        int nDepth = 0;
                        do {
                            sCurrTag = xpp.getName();
                            nDepth = xpp.getDepth();
                            // The name match is exact and case-sensitive. Any other child element
                            // ends the loop with the parser left on it.
                            if ((xpp.getName().equals("DayOfMonth"))) {
                                try {
                                    String valstr = xpp.nextText();
                                    // No range check: "32" or "-1" is stored as given. Text that
                                    // cannot be parsed is ignored, and the field keeps its
                                    // previous value, 0 on a fresh instance.
                                    DayOfMonth = Integer.parseInt(valstr);
                                } catch (Exception ex) {
                                }
                            } else {
                                /* not an element of this type */
                                break;
                            }
                            /* go on at a new start tag, otherwise advance until the parent node closes */
                        } while ((xpp.getEventType() == xpp.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()))
                                || xpp.next() != xpp.END_TAG || !xpp.getName().equals(ParentNodeName));
                    }

                    /* set final result */
                    ok = true;
                } catch (XmlPullParserException ee1) {
                } catch (IOException ee2) {
                }
            } else {
                ok = true;
            }

            return ok;
        }
    }

    /**
     * Unlike RelativeYearlyRecurrencePatternType, DaysOfWeek holds a single DayOfWeekType, which
     * may also be Day, Weekday or WeekendDay.
     */
    public class RelativeMonthlyRecurrencePatternType extends IntervalRecurrencePatternBaseType implements IWSSerializable {

        public DayOfWeekType DaysOfWeek;

        public DayOfWeekIndexType DayOfWeekIndex;

        public RelativeMonthlyRecurrencePatternType() {
            super();
        }

        @Override
        public void serializeAttributes(StringBuilder sb) {
            super.serializeAttributes(sb);
        }

        @Override
        public void serializeElements(StringBuilder sb) {

            super.serializeElements(sb);

            // A null field is left out. A set one is written by its constant name, for example
            // "WeekendDay".
            if (DaysOfWeek != null) {
                sb.append("<DaysOfWeek>").append(DaysOfWeek).append("</DaysOfWeek>");
            }

            if (DayOfWeekIndex != null) {
                sb.append("<DayOfWeekIndex>").append(DayOfWeekIndex).append("</DayOfWeekIndex>");
            }
        }

        @Override
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {

            boolean bPageBHelperDeserializeSuccess = false;
            int tagType;

            boolean ok = false;
            try {
                if (!bAttributesOnly) {
                    /* move from the parent node to its first child element */
                    if (xpp.getName().equals(ParentNodeName)) {
                        do {
                            tagType = xpp.next();
                            /* the parent node closes without children */
                            String TagName = xpp.getName();
                            if ((tagType == xpp.END_TAG) && ((String) TagName == ParentNodeName)) {
                                return true;
                            }
                            /* first child element reached */
                            if (tagType == xpp.START_TAG) {
                                break;
                            }

                        } while (true);

                    }
                }
            } catch (Exception ex) {
                return false;
            }

            if (bAttributesOnly) {
                bPageBHelperDeserializeSuccess = super.deserialize(xpp, ParentNodeName, bAttributesOnly, false);
                if (!bPageBHelperDeserializeSuccess) {
                    return false;
                }
            } else if (bElementsOnly) {
                bPageBHelperDeserializeSuccess = super.deserialize(xpp, ParentNodeName, false, bElementsOnly);
                if (!bPageBHelperDeserializeSuccess) {
                    return false;
                }
            }
            if (!bAttributesOnly) {
                try {
                    /* an empty parent tag or its closing tag leaves nothing to read */
                    if (((xpp.getEventType() == xpp.START_TAG) && (xpp.isEmptyElementTag() == true)) && (xpp.getName().equals(ParentNodeName))) {

                    } else if (((xpp.getEventType() == xpp.END_TAG) && (xpp.getName().equals(ParentNodeName)))) {

                    } else {

                        /* Deserialize loop */
                        String sCurrTag = null;
                        int nDepth = 0;
                        do {
                            sCurrTag = xpp.getName();
                            nDepth = xpp.getDepth();
                            // These two elements may arrive in either order. A repeated element
                            // overwrites the value read before it.
                            if ((xpp.getName().equals("DaysOfWeek"))) {
                                try {
                                    String valstr = xpp.nextText();
                                    // The field is resolved by name through reflection. A renamed
                                    // field or a value convertObject cannot map is swallowed, and
                                    // DaysOfWeek keeps its previous value.
                                    DaysOfWeek = (DayOfWeekType) WebServiceProxyBase.convertObject(valstr, getClass().getField("DaysOfWeek").getType());
                                } catch (Exception ex) {
                                }
                            } else if ((xpp.getName().equals("DayOfWeekIndex"))) {
                                try {
                                    String valstr = xpp.nextText();
                                    // The same swallowed-failure rule applies: a value that cannot
                                    // be converted or cast leaves DayOfWeekIndex unchanged.
                                    DayOfWeekIndex = (DayOfWeekIndexType) WebServiceProxyBase.convertObject(valstr, getClass().getField("DayOfWeekIndex").getType());
                                } catch (Exception ex) {
                                }
                            } else {
                                /* not an element of this type */
                                break;
                            }
                            /* go on at a new start tag, otherwise advance until the parent node closes */
                        } while ((xpp.getEventType() == xpp.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()))
                                || xpp.next() != xpp.END_TAG || !xpp.getName().equals(ParentNodeName));
                    }

                    /* set final result */
                    ok = true;
                } catch (XmlPullParserException ee1) {
                } catch (IOException ee2) {
                }
            } else {
                // Attribute-only reads succeed once the base type has returned true.
                ok = true;
            }

            return ok;
        }
    }
}
