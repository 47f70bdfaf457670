package com.fennolix.exchange;
import com.fennolix.nitroid.helpers.ExchangeDateFormats;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ExchangeServiceBinding extends WebServiceProxyBase
{
    /**
     * Replaces the five XML special characters with entities, e.g. "A&B <x>" becomes "A&amp;B
     * &lt;x&gt;", and "" stays "". A null value throws on value.length(), so every caller checks
     * for null before calling.
     */
    private static String xmlEscape(String value)
    {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                // Attribute values are written inside single quotes (" Key='...'", "
                // TimeZoneName='...'"). An unescaped apostrophe would end the attribute early, so
                // this case is needed alongside the double-quote case.
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Constant names are the text passed to mapEnumNames on output, so renaming a constant changes
     * what is written to the Key attribute.
     */
    public enum PhysicalAddressKeyType
    {
        Business,

        Home,

        Other,

    }

    public enum FileAsMappingType
    {
        None,

        LastCommaFirst,

        FirstSpaceLast,

        Company,

        LastCommaFirstCompany,

        CompanyLastFirst,

        LastFirst,

        LastFirstCompany,

        CompanyLastCommaFirst,

        LastFirstSuffix,

        LastSpaceFirstCompany,

        CompanyLastSpaceFirst,

        LastSpaceFirst,

    }

    /**
     * Constant names are the text passed to mapEnumNames on output, so renaming a constant changes
     * what is written to the Key attribute.
     */
    public enum EmailAddressKeyType
    {
        EmailAddress1,

        EmailAddress2,

        EmailAddress3,

    }

    /**
     * Non-static inner class, so each instance needs an enclosing ExchangeServiceBinding. That
     * instance supplies mapEnumNames for the Key attribute. Null members are omitted from the
     * output entirely, not written as empty elements.
     */
    public class PhysicalAddressDictionaryEntryType extends WSTypeBase implements IWSSerializable
    {

        public PhysicalAddressKeyType Key;

        public String Street;

        public String City;

        public String State;

        public String CountryOrRegion;

        public String PostalCode;

        public void serializeAttributes(StringBuilder HTML)
        {
            super.serializeAttributes(HTML);

            // The constant's name from toString goes through mapEnumNames and is written without
            // xmlEscape.
            if (Key != null)
                HTML.append(" Key").append("='").append(ExchangeServiceBinding.this.mapEnumNames(Key.toString())).append("'");

        }

        public void serializeElements(StringBuilder HTML)
        {
            super.serializeElements(HTML);

            if (Street != null)
                HTML.append("<Street>").append(xmlEscape(Street)).append("</Street>");

            if (City != null)
                HTML.append("<City>").append(xmlEscape(City)).append("</City>");

            if (State != null)
                HTML.append("<State>").append(xmlEscape(State)).append("</State>");

            if (CountryOrRegion != null)
                HTML.append("<CountryOrRegion>").append(xmlEscape(CountryOrRegion)).append("</CountryOrRegion>");

            if (PostalCode != null)
                HTML.append("<PostalCode>").append(xmlEscape(PostalCode)).append("</PostalCode>");

        }

        /**
         * Reads one entry from the parser, which starts on the element named ParentNodeName.
         * Attributes are read unless bElementsOnly is set, and child elements are read unless
         * bAttributesOnly is set. Returns false on a parser or I/O failure, and true otherwise,
         * including when conversion of individual fields fails.
         */
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
        {
            try
            {
                if (bAttributesOnly == false && xpp.getName().equals(ParentNodeName))  // Move to the first child element; an element without children ends here
                {
                    String nodeName = xpp.getName();
                    int currentEvent;

                    do
                    {
                        currentEvent = xpp.next();
                        nodeName = xpp.getName();
                        if (currentEvent == XmlPullParser.END_TAG && nodeName == ParentNodeName)
                            return true;

                    }
                    while (currentEvent != XmlPullParser.START_TAG);

                }
            }
            catch (Exception e)
            {
                // A failure while moving to the first child returns false before any field has
                // been assigned.
                return false;
            }

            try
            {
                if (bElementsOnly == false)
                {
                    try
                    {
                        String attvalstr = xpp.getAttributeValue(null, "Key");
                        // Any exception from the attribute lookup or the conversion is swallowed,
                        // so Key keeps its previous value instead of failing the whole entry.
                        Key = (PhysicalAddressKeyType) WebServiceProxyBase.convertObject(attvalstr, (this.getClass().getField("Key").getType()));
                    }
                    catch (Exception e)
                    {
                    }
                }

                if (bAttributesOnly == true)
                {
                    // The base type is consulted only on attributes-only or elements-only calls.
                    // When both flags are false, its members are not read here.
                    if (super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false)
                        return false;
                }
                else if (bElementsOnly == true)
                {
                    if (super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false)
                        return false;
                }

                if (!bAttributesOnly)
                {
                    // isEmptyElementTag is defined only on a START_TAG and throws on any other
                    // event, so the event type is tested first. The child loop is skipped when the
                    // parser sits on a self-closing parent such as <Entry Key='Home'/> or already
                    // on the parent's end tag; in both cases there are no children to read.
                    if ((xpp.getEventType() != XmlPullParser.START_TAG || !xpp.isEmptyElementTag() || !xpp.getName().equals(ParentNodeName))
                            && (xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName)))
                    {
                        do
                        {
                            String sCurrTag = xpp.getName();
                            int nDepth = xpp.getDepth();

                            if (xpp.getName().equals("Street"))
                            {
                                try
                                {
                                    String valstr = xpp.nextText();
                                    // The field name string must match the public field exactly.
                                    // If they drift apart, getField throws, the empty catch
                                    // swallows it, and Street is never set. The same applies to
                                    // every reflective lookup in this file.
                                    Street = (String) WebServiceProxyBase.convertObject(valstr, (this.getClass().getField("Street").getType()));
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            else if (xpp.getName().equals("City"))
                            {
                                try
                                {
                                    String valstr = xpp.nextText();
                                    City = (String) WebServiceProxyBase.convertObject(valstr, (this.getClass().getField("City").getType()));
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            else if (xpp.getName().equals("State"))
                            {
                                try
                                {
                                    String valstr = xpp.nextText();
                                    State = (String) WebServiceProxyBase.convertObject(valstr, (this.getClass().getField("State").getType()));
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            else if (xpp.getName().equals("CountryOrRegion"))
                            {
                                try
                                {
                                    String valstr = xpp.nextText();
                                    CountryOrRegion = (String) WebServiceProxyBase.convertObject(valstr, (this.getClass().getField("CountryOrRegion").getType()));
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            else if (xpp.getName().equals("PostalCode"))
                            {
                                try
                                {
                                    String valstr = xpp.nextText();
                                    PostalCode = (String) WebServiceProxyBase.convertObject(valstr, (this.getClass().getField("PostalCode").getType()));
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            else
                            {
                                // An unrecognised child stops the loop and leaves the parser on it
                                // for the caller. Known children that come after it are not read
                                // by this method.
                                break;
                            }
                            // A nested reader can leave the parser already standing on the next
                            // sibling's start tag. When the tag name or depth differs from where
                            // this pass began, the loop restarts without calling next(), because
                            // next() would skip that sibling.
                            if (xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()))
                                continue;

                            // After a child is read, the parser is normally on that child's end
                            // tag. One step forward reaches either the next child or the parent's
                            // end tag, and the parent's end tag ends the element.
                            if (xpp.next() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))
                                break;

                        }
                        while (true);
                    }
                }
            }
            catch (XmlPullParserException e)
            {
                return false;
            }
            catch (IOException e)
            {
                return false;
            }

            return true;
        }

    }

    /**
     * Dictionary entry whose value is the element's text content, keyed by the Key attribute. Like
     * the other entry types, it needs an enclosing ExchangeServiceBinding instance.
     */
    public class EmailAddressDictionaryEntryType extends WSTypeBase implements IWSSerializable
    {

        public EmailAddressKeyType Key;

        public String Value;

        public void serializeAttributes(StringBuilder HTML)
        {
            super.serializeAttributes(HTML);

            if (Key != null)
                HTML.append(" Key").append("='").append(ExchangeServiceBinding.this.mapEnumNames(Key.toString())).append("'");

        }

        public void serializeElements(StringBuilder HTML)
        {
            super.serializeElements(HTML);

            // The address is written as the element's own text with no wrapper tag, which matches
            // the nextText read in deserialize. An empty string gives an empty element body.
            if (Value != null)
                HTML.append(xmlEscape(Value));

        }

        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
        {
            if (bAttributesOnly == false)
            {
                try
                {
                    // nextText moves from the start tag to its end tag, so the Key attribute
                    // cannot be read in this pass. Callers that need Key must make an
                    // attributes-only call first. When the text read succeeds the method returns
                    // here; the code below runs only if nextText throws or on an attributes-only
                    // call.
                    String valstr = xpp.nextText();
                    if (valstr != null)
                        Value = valstr;

                    return true;
                }
                catch (Exception e)
                {
                }
            }

            try
            {
                if (bAttributesOnly == false && xpp.getName().equals(ParentNodeName)) // Move to the first child element; an element without children ends here
                {
                    String nodeName = xpp.getName();
                    int currentEvent;

                    do
                    {
                        currentEvent = xpp.next();
                        nodeName = xpp.getName();
                        if (currentEvent == XmlPullParser.END_TAG && nodeName == ParentNodeName)
                            return true;

                    }
                    while (currentEvent != XmlPullParser.START_TAG);

                }
            }
            catch (Exception e)
            {
                return false;
            }

            try
            {
                if (bElementsOnly == false)
                {
                    try
                    {
                        String attvalstr = xpp.getAttributeValue(null, "Key");
                        // Any exception from the lookup or the conversion is swallowed, so Key
                        // keeps its previous value.
                        Key = (EmailAddressKeyType) WebServiceProxyBase.convertObject(attvalstr, (this.getClass().getField("Key").getType()));
                    }
                    catch (Exception e)
                    {
                    }
                }

                if (bAttributesOnly == true)
                {
                    if (super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false)
                        return false;
                }
                else if (bElementsOnly == true)
                {
                    if (super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false)
                        return false;
                }

                if (!bAttributesOnly)
                {
                    // Same check as in the other readers: the event type is tested before
                    // isEmptyElementTag, which throws on any event other than a start tag.
                    if ((xpp.getEventType() != XmlPullParser.START_TAG || !xpp.isEmptyElementTag() || !xpp.getName().equals(ParentNodeName))
                            && (xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName)))
                    {
                        do
                        {
                            String sCurrTag = xpp.getName();
                            int nDepth = xpp.getDepth();

                            if (false)
                            {
                            }
                            else
                            {
                                break;
                            }
                            if (xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()))
                                continue;

                            if (xpp.next() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))
                                break;

                        }
                        while (true);
                    }
                }
            }
            catch (XmlPullParserException e)
            {
                return false;
            }
            catch (IOException e)
            {
                return false;
            }

            return true;
        }

    }

    /**
     * Name parts, each written as its own child element only when non-null. It has no attributes
     * of its own beyond those of the base type.
     */
    public class CompleteNameType extends WSTypeBase implements IWSSerializable
    {

        public String Title;

        public String FirstName;

        public String MiddleName;

        public String LastName;

        public String Suffix;

        public String Initials;

        public String FullName;

        public String Nickname;

        public String YomiFirstName;

        public String YomiLastName;

        public void serializeAttributes(StringBuilder HTML)
        {
            super.serializeAttributes(HTML);
        }

        public void serializeElements(StringBuilder HTML)
        {
            super.serializeElements(HTML);

            if (Title != null)
                HTML.append("<Title>").append(xmlEscape(Title)).append("</Title>");

            if (FirstName != null)
                HTML.append("<FirstName>").append(xmlEscape(FirstName)).append("</FirstName>");

            if (MiddleName != null)
                HTML.append("<MiddleName>").append(xmlEscape(MiddleName)).append("</MiddleName>");

            if (LastName != null)
                HTML.append("<LastName>").append(xmlEscape(LastName)).append("</LastName>");

            if (Suffix != null)
                HTML.append("<Suffix>").append(xmlEscape(Suffix)).append("</Suffix>");

            if (Initials != null)
                HTML.append("<Initials>").append(xmlEscape(Initials)).append("</Initials>");

            if (FullName != null)
                HTML.append("<FullName>").append(xmlEscape(FullName)).append("</FullName>");

            if (Nickname != null)
                HTML.append("<Nickname>").append(xmlEscape(Nickname)).append("</Nickname>");

            if (YomiFirstName != null)
                HTML.append("<YomiFirstName>").append(xmlEscape(YomiFirstName)).append("</YomiFirstName>");

            if (YomiLastName != null)
                HTML.append("<YomiLastName>").append(xmlEscape(YomiLastName)).append("</YomiLastName>");

        }

        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
        {
            try
            {
                if (bAttributesOnly == false && xpp.getName().equals(ParentNodeName)) // Move to the first child element; an element without children ends here
                {
                    String nodeName = xpp.getName();
                    int currentEvent;

                    do
                    {
                        currentEvent = xpp.next();
                        nodeName = xpp.getName();
                        if (currentEvent == XmlPullParser.END_TAG && nodeName == ParentNodeName)
                            return true;

                    }
                    while (currentEvent != XmlPullParser.START_TAG);

                }
            }
            catch (Exception e)
            {
                return false;
            }

            try
            {
                if (bAttributesOnly == true)
                {
                    if (super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false)
                        return false;
                }
                else if (bElementsOnly == true)
                {
                    if (super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false)
                        return false;
                }

                if (!bAttributesOnly)
                {
                    // Same check as in the other readers. The loop is skipped for a self-closing
                    // parent or when the parser already sits on the parent's end tag.
                    if ((xpp.getEventType() != XmlPullParser.START_TAG || !xpp.isEmptyElementTag() || !xpp.getName().equals(ParentNodeName))
                            && (xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName)))
                    {
                        do
                        {
                            String sCurrTag = xpp.getName();
                            int nDepth = xpp.getDepth();

                            if (xpp.getName().equals("Title"))
                            {
                                try
                                {
                                    String valstr = xpp.nextText();
                                    Title = (String) WebServiceProxyBase.convertObject(valstr, (this.getClass().getField("Title").getType()));
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            else if (xpp.getName().equals("FirstName"))
                            {
                                try
                                {
                                    String valstr = xpp.nextText();
                                    FirstName = (String) WebServiceProxyBase.convertObject(valstr, (this.getClass().getField("FirstName").getType()));
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            else if (xpp.getName().equals("MiddleName"))
                            {
                                try
                                {
                                    String valstr = xpp.nextText();
                                    MiddleName = (String) WebServiceProxyBase.convertObject(valstr, (this.getClass().getField("MiddleName").getType()));
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            else if (xpp.getName().equals("LastName"))
                            {
                                try
                                {
                                    String valstr = xpp.nextText();
                                    LastName = (String) WebServiceProxyBase.convertObject(valstr, (this.getClass().getField("LastName").getType()));
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            else if (xpp.getName().equals("Suffix"))
                            {
                                try
                                {
                                    String valstr = xpp.nextText();
                                    Suffix = (String) WebServiceProxyBase.convertObject(valstr, (this.getClass().getField("Suffix").getType()));
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            else if (xpp.getName().equals("Initials"))
                            {
                                try
                                {
                                    String valstr = xpp.nextText();
                                    Initials = (String) WebServiceProxyBase.convertObject(valstr, (this.getClass().getField("Initials").getType()));
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            else if (xpp.getName().equals("FullName"))
                            {
                                try
                                {
                                    String valstr = xpp.nextText();
                                    FullName = (String) WebServiceProxyBase.convertObject(valstr, (this.getClass().getField("FullName").getType()));
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            else if (xpp.getName().equals("Nickname"))
                            {
                                try
                                {
                                    String valstr = xpp.nextText();
                                    Nickname = (String) WebServiceProxyBase.convertObject(valstr, (this.getClass().getField("Nickname").getType()));
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            else if (xpp.getName().equals("YomiFirstName"))
                            {
                                try
                                {
                                    String valstr = xpp.nextText();
                                    YomiFirstName = (String) WebServiceProxyBase.convertObject(valstr, (this.getClass().getField("YomiFirstName").getType()));
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            else if (xpp.getName().equals("YomiLastName"))
                            {
                                try
                                {
                                    String valstr = xpp.nextText();
                                    YomiLastName = (String) WebServiceProxyBase.convertObject(valstr, (this.getClass().getField("YomiLastName").getType()));
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            else
                            {
                                break;
                            }
                            // The loop restarts without calling next() when the parser already
                            // stands on a different start tag, so that tag is not skipped.
                            if (xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()))
                                continue;

                            if (xpp.next() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))
                                break;

                        }
                        while (true);
                    }
                }
            }
            catch (XmlPullParserException e)
            {
                return false;
            }
            catch (IOException e)
            {
                return false;
            }

            return true;
        }

    }

    /**
     * Holds the base offset and the two transition rules as child elements, with the zone name as
     * an attribute.
     */
    public class TimeZoneType extends WSTypeBase implements IWSSerializable
    {

        public TimeChangeType Standard;

        public TimeChangeType Daylight;

        public String BaseOffset;

        public String TimeZoneName;

        public void serializeAttributes(StringBuilder HTML)
        {
            super.serializeAttributes(HTML);

            // TimeZoneName travels as an attribute, not as a child element, so it is written here
            // and read back with getAttributeValue.
            if (TimeZoneName != null)
                HTML.append(" TimeZoneName").append("='").append(xmlEscape(TimeZoneName)).append("'");

        }

        public void serializeElements(StringBuilder HTML)
        {
            super.serializeElements(HTML);

            if (BaseOffset != null)
                HTML.append("<BaseOffset>").append(xmlEscape(BaseOffset)).append("</BaseOffset>");

            // Children are written in the order BaseOffset, Standard, Daylight. The reader below
            // accepts them in any order.
            if (Standard != null)
                Standard.serialize(HTML, "Standard", false);

            if (Daylight != null)
                Daylight.serialize(HTML, "Daylight", false);

        }

        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
        {
            try
            {
                if (bAttributesOnly == false && xpp.getName().equals(ParentNodeName)) // Move to the first child element; an element without children ends here
                {
                    String nodeName = xpp.getName();
                    int currentEvent;

                    do
                    {
                        currentEvent = xpp.next();
                        nodeName = xpp.getName();
                        if (currentEvent == XmlPullParser.END_TAG && nodeName == ParentNodeName)
                            return true;

                    }
                    while (currentEvent != XmlPullParser.START_TAG);

                }
            }
            catch (Exception e)
            {
                return false;
            }

            try
            {
                if (bElementsOnly == false)
                {
                    try
                    {
                        // A failed conversion is swallowed, so TimeZoneName keeps its previous
                        // value.
                        String attvalstr = xpp.getAttributeValue(null, "TimeZoneName");
                        TimeZoneName = (String) WebServiceProxyBase.convertObject(attvalstr, (this.getClass().getField("TimeZoneName").getType()));
                    }
                    catch (Exception e)
                    {
                    }
                }

                if (bAttributesOnly == true)
                {
                    if (super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false)
                        return false;
                }
                else if (bElementsOnly == true)
                {
                    if (super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false)
                        return false;
                }

                if (!bAttributesOnly)
                {
                    // Same check as in the other readers. The loop is skipped for a self-closing
                    // parent or when the parser already sits on the parent's end tag.
                    if ((xpp.getEventType() != XmlPullParser.START_TAG || !xpp.isEmptyElementTag() || !xpp.getName().equals(ParentNodeName))
                            && (xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName)))
                    {
                        do
                        {
                            String sCurrTag = xpp.getName();
                            int nDepth = xpp.getDepth();

                            if (xpp.getName().equals("BaseOffset"))
                            {
                                try
                                {
                                    String valstr = xpp.nextText();
                                    BaseOffset = (String) WebServiceProxyBase.convertObject(valstr, (this.getClass().getField("BaseOffset").getType()));
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            else if (xpp.getName().equals("Standard"))
                            {
                                // Each nested value is built fresh and assigned only after its own
                                // read, so a repeated Standard element replaces the earlier one
                                // instead of merging into it.
                                TimeChangeType Standardvalue = new TimeChangeType();
                                Standardvalue.ParentTag = "Standard";
                                Standardvalue.deserialize(xpp, xpp.getName());
                                Standard = Standardvalue;
                            }
                            else if (xpp.getName().equals("Daylight"))
                            {
                                TimeChangeType Daylightvalue = new TimeChangeType();
                                Daylightvalue.ParentTag = "Daylight";
                                Daylightvalue.deserialize(xpp, xpp.getName());
                                Daylight = Daylightvalue;
                            }
                            else
                            {
                                break;
                            }
                            // Standard and Daylight are read by a nested reader that can end on
                            // the following sibling's start tag. This check keeps that sibling
                            // from being skipped.
                            if (xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()))
                                continue;

                            if (xpp.next() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))
                                break;

                        }
                        while (true);
                    }
                }
            }
            catch (XmlPullParserException e)
            {
                return false;
            }
            catch (IOException e)
            {
                return false;
            }

            return true;
        }

    }

    /**
     * Carries only the Start date of the occurrence, written as a single child element.
     */
    public class DeletedOccurrenceInfoType extends WSTypeBase implements IWSSerializable
    {

        public Date Start;

        public void serializeAttributes(StringBuilder HTML)
        {
            super.serializeAttributes(HTML);
        }

        public void serializeElements(StringBuilder HTML)
        {
            super.serializeElements(HTML);

            // Dates go out as text through ExchangeDateFormats and come back through convertObject
            // with the field's Date type. A change to the output format must be matched on the
            // reading side.
            if (Start != null)
                HTML.append("<Start>").append(ExchangeDateFormats.convertToExchangeDate(Start)).append("</Start>");

        }

        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
        {
            try
            {
                if (bAttributesOnly == false && xpp.getName().equals(ParentNodeName)) // Move to the first child element; an element without children ends here
                {
                    String nodeName = xpp.getName();
                    int currentEvent;

                    do
                    {
                        currentEvent = xpp.next();
                        nodeName = xpp.getName();
                        if (currentEvent == XmlPullParser.END_TAG && nodeName == ParentNodeName)
                            return true;

                    }
                    while (currentEvent != XmlPullParser.START_TAG);

                }
            }
            catch (Exception e)
            {
                return false;
            }

            try
            {
                if (bAttributesOnly == true)
                {
                    if (super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false)
                        return false;
                }
                else if (bElementsOnly == true)
                {
                    if (super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false)
                        return false;
                }

                if (!bAttributesOnly)
                {
                    // Same check as in the other readers. The loop is skipped for a self-closing
                    // parent or when the parser already sits on the parent's end tag.
                    if ((xpp.getEventType() != XmlPullParser.START_TAG || !xpp.isEmptyElementTag() || !xpp.getName().equals(ParentNodeName))
                            && (xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName)))
                    {
                        do
                        {
                            String sCurrTag = xpp.getName();
                            int nDepth = xpp.getDepth();

                            if (xpp.getName().equals("Start"))
                            {
                                try
                                {
                                    String valstr = xpp.nextText();
                                    // If the text cannot be converted to a Date, the exception is
                                    // swallowed and Start keeps its previous value.
                                    Start = (Date) WebServiceProxyBase.convertObject(valstr, (this.getClass().getField("Start").getType()));
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            else
                            {
                                break;
                            }
                            // The loop restarts without calling next() when the parser already
                            // stands on a different start tag, so that tag is not skipped.
                            if (xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()))
                                continue;

                            if (xpp.next() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))
                                break;

                        }
                        while (true);
                    }
                }
            }
            catch (XmlPullParserException e)
            {
                return false;
            }
            catch (IOException e)
            {
                return false;
            }

            return true;
        }

    }

}
