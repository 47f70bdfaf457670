package com.fennolix.exchange;

import com.fennolix.nitroid.helpers.Base64;
import com.fennolix.nitroid.helpers.ExchangeDateFormats;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds the item and message types exchanged with the service. Each type writes its own elements
 * into a StringBuilder and reads them back from an XmlPullParser.
 */
public class ExchangeServiceBinding extends WebServiceProxyBase {
    /**
     * Each optional value has a matching *Specified flag. Its element is written only when the
     * flag is set, and for object values only when the value is also non-null. UID and the nested
     * item id are written whenever they are non-null.
     */
    public class MeetingMessageType extends MessageType implements IWSSerializable
    {
        public ItemIdType AssociatedCalendarItemId;
        public boolean IsDelegated;
        public boolean IsDelegatedSpecified;
        public boolean IsOutOfDate;
        public boolean IsOutOfDateSpecified;
        public boolean HasBeenProcessed;
        public boolean HasBeenProcessedSpecified;
        public ResponseTypeType ResponseType;
        public boolean ResponseTypeSpecified;
        public String UID;
        public Date RecurrenceId;
        public boolean RecurrenceIdSpecified;
        public Date DateTimeStamp;
        public boolean DateTimeStampSpecified;

        public MeetingMessageType(){
            super();
        }

        @Override
        public void serializeAttributes(StringBuilder sb){
            super.serializeAttributes(sb);
        }

        @Override
        public void serializeElements(StringBuilder sb){
            // Inherited elements come first. This type's elements follow in the order below.
            super.serializeElements(sb);
            if (AssociatedCalendarItemId != null)
                AssociatedCalendarItemId.serialize(sb, "AssociatedCalendarItemId", false);
            // A primitive boolean cannot be null, so only the flag separates false from not set.
            // Without the flag, the element is not sent at all.
            if (IsDelegatedSpecified)
                sb.append("<IsDelegated>").append(IsDelegated).append("</IsDelegated>");
            if (IsOutOfDateSpecified)
                sb.append("<IsOutOfDate>").append(IsOutOfDate).append("</IsOutOfDate>");
            if (HasBeenProcessedSpecified)
                sb.append("<HasBeenProcessed>").append(HasBeenProcessed).append("</HasBeenProcessed>");
            if (ResponseType != null && ResponseTypeSpecified)
                sb.append("<ResponseType>").append(ResponseType).append("</ResponseType>");
            if (UID != null)
                sb.append("<UID>").append(encodeXmlText(UID)).append("</UID>");
            if (RecurrenceId != null && RecurrenceIdSpecified)
                sb.append("<RecurrenceId>").append(ExchangeDateFormats.convertToExchangeDate(RecurrenceId)).append("</RecurrenceId>");
            if (DateTimeStamp != null && DateTimeStampSpecified)
                sb.append("<DateTimeStamp>").append(ExchangeDateFormats.convertToExchangeDate(DateTimeStamp)).append("</DateTimeStamp>");
        }

        @Override
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            boolean bSuccess = false;
            try {
                try {
                    // Steps from the parent start tag to its first child start tag. Reaching the
                    // parent's end tag first means there are no children, which counts as success.
                    if (!bAttributesOnly) {
                        if (xpp.getName().equals(ParentNodeName)) {
                            String TagName = (String) xpp.getName();
                            while (true) {
                                int nEventType = xpp.next();
                                TagName = (String) xpp.getName();
                                if ((nEventType == XmlPullParser.END_TAG) &&
                                        (TagName == ParentNodeName)) {
                                    return true;
                                }
                                if (nEventType == XmlPullParser.START_TAG)
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any error while advancing is treated as a failed read.
                    return false;
                }
                if (bAttributesOnly) {
                    //Attributes are deserialized as a part of the base class
                    if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false)) {
                        return false;
                    }
                } else if (bElementsOnly) {
                    if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly)) {
                        return false;
                    }
                }
                if (bAttributesOnly) {
                    return true;
                } else {
                    // A self-closing parent such as <X/> has no child elements to read.
                    if (xpp.getEventType() == XmlPullParser.START_TAG
                            && xpp.isEmptyElementTag()
                            && xpp.getName().equals(ParentNodeName)) { //No elements exist.
                        return true;
                    }
                    if (xpp.getEventType() == XmlPullParser.END_TAG &&
                            xpp.getName().equals(ParentNodeName))
                        return true;
                }
                // Each pass handles one child element. sCurrTag and nDepth record where the pass
                // began, so the check after the branches can tell whether a nested read already
                // moved the parser.
                String sCurrTag = null;
                int nDepth = 0;
                do {
                    sCurrTag = (String) xpp.getName();
                    nDepth = xpp.getDepth();

                    // A nested complex type reads its whole subtree itself, using its own tag as
                    // the parent name.
                    if (xpp.getName().equals("AssociatedCalendarItemId")) {
                        ItemIdType AssociatedCalendarItemIdvalue = new ItemIdType();
                        AssociatedCalendarItemIdvalue.ParentTag = "AssociatedCalendarItemId";
                        AssociatedCalendarItemIdvalue.deserialize(xpp, (String) xpp.getName());
                        AssociatedCalendarItemId = AssociatedCalendarItemIdvalue;
                    } else if (xpp.getName().equals("IsDelegated")) {
                        try {
                            // nextText reads the element's text and leaves the parser on its end
                            // tag. Boolean.parseBoolean gives true only for "true", ignoring case,
                            // and false for anything else. A read failure is ignored and leaves
                            // the field unchanged. The matching IsDelegatedSpecified flag is never
                            // set while reading.
                            String valstr = xpp.nextText();
                            IsDelegated = Boolean.parseBoolean(valstr);
                        } catch (Exception e) {
                        }
                    } else if (xpp.getName().equals("IsOutOfDate")) {
                        try {
                            String valstr = xpp.nextText();
                            IsOutOfDate = Boolean.parseBoolean(valstr);
                        } catch (Exception e) {
                        }
                    } else if (xpp.getName().equals("HasBeenProcessed")) {
                        try {
                            String valstr = xpp.nextText();
                            HasBeenProcessed = Boolean.parseBoolean(valstr);
                        } catch (Exception e) {
                        }
                    } else if (xpp.getName().equals("ResponseType")) {
                        try {
                            String valstr = xpp.nextText();
                            // convertObject takes its target type from the public field of that
                            // name through reflection. If the field is renamed without changing
                            // this string, getField throws. The catch below swallows that, and
                            // ResponseType keeps its old value.
                            ResponseType = (ResponseTypeType) WebServiceProxyBase.convertObject(valstr, this.getClass().getField("ResponseType").getType());
                        } catch (Exception e) {
                        }
                    } else if (xpp.getName().equals("UID")) {
                        try {
                            String valstr = xpp.nextText();
                            UID = (String) WebServiceProxyBase.convertObject(valstr, this.getClass().getField("UID").getType());
                        } catch (Exception e) {
                        }
                    } else if (xpp.getName().equals("RecurrenceId")) {
                        try {
                            String valstr = xpp.nextText();
                            RecurrenceId = (Date) WebServiceProxyBase.convertObject(valstr, this.getClass().getField("RecurrenceId").getType());
                        } catch (Exception e) {
                        }
                    } else if (xpp.getName().equals("DateTimeStamp")) {
                        try {
                            String valstr = xpp.nextText();
                            DateTimeStamp = (Date) WebServiceProxyBase.convertObject(valstr, this.getClass().getField("DateTimeStamp").getType());
                        } catch (Exception e) {
                        }
                    } else
                        break;
                    // A nested read already moved the parser onto another start tag
                    if (xpp.getEventType() == XmlPullParser.START_TAG
                            && (sCurrTag != xpp.getName()
                            || nDepth != xpp.getDepth()))
                        continue;

                    // Moving one event past the child finishes the element once the parent's end
                    // tag is reached. Otherwise the next pass looks at the new position.
                    if (xpp.next() == XmlPullParser.END_TAG &&
                            xpp.getName().equals(ParentNodeName))
                        break;

                } while (true);
                // Reached only when the loop ends by break, either at the parent's end tag or at a
                // child not listed above. Any later siblings are left for the caller.
                bSuccess = true;
            } catch (XmlPullParserException e) {
            } catch (IOException e) {
            }

            return bSuccess;
        }
    }


    public enum PhysicalAddressIndexType {
        None,
        Business,
        Home,
        Other
    }

    public enum ContactSourceType {
        ActiveDirectory,
        Store
    }

    public enum FileAsMappingType {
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
        LastSpaceFirst
    }

    public enum ResponseTypeType {
        Unknown,
        Organizer,
        Tentative,
        Accept,
        Decline,
        NoResponseReceived
    }

    /**
     * A post item. It adds conversation, read-state, posting and sender data to the inherited item
     * elements, using the same Specified-flag rule as the other types.
     */
    public class PostItemType extends ItemType implements IWSSerializable {
        public String ConversationTopic;
        public byte[] ConversationIndex;
        public boolean IsRead;
        public boolean IsReadSpecified;
        public Date PostedTime;
        public boolean PostedTimeSpecified;
        public String InternetMessageId;
        public String References;
        public SingleRecipientType From;
        public SingleRecipientType Sender;

        public PostItemType(){
            super();
        }

        @Override
        public void serializeAttributes(StringBuilder sb){
            super.serializeAttributes(sb);
        }

        @Override
        public void serializeElements(StringBuilder sb){
            // The elements are written in the order below, which is not the order the fields are
            // declared in.
            super.serializeElements(sb);

            // The byte array is sent as Base64 text.
            if (ConversationIndex != null) {
                sb.append("<ConversationIndex>");
                sb.append(Base64.encode(ConversationIndex));
                sb.append("</ConversationIndex>");
            }
            if (ConversationTopic != null)
                sb.append("<ConversationTopic>").append(encodeXmlText(ConversationTopic)).append("</ConversationTopic>");

            if (From != null)
                From.serialize(sb, "From", false);

            if (InternetMessageId != null)
                sb.append("<InternetMessageId>").append(encodeXmlText(InternetMessageId)).append("</InternetMessageId>");

            // IsRead is a primitive, so IsReadSpecified alone decides whether it is sent.
            if (IsReadSpecified)
                sb.append("<IsRead>").append(IsRead).append("</IsRead>");

            // PostedTime needs both a value and its flag before it is written.
            if (PostedTime != null && PostedTimeSpecified)
                sb.append("<PostedTime>").append(ExchangeDateFormats.convertToExchangeDate(PostedTime)).append("</PostedTime>");

            if (References != null)
                sb.append("<References>").append(encodeXmlText(References)).append("</References>");

            if (Sender != null)
                Sender.serialize(sb, "Sender", false);
        }

        @Override
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            boolean bSuccess = false;
            ArrayList listObjects = new ArrayList();
            try {
                try {
                    if (!bAttributesOnly) {
                        if (xpp.getName().equals(ParentNodeName)) {
                            String TagName = (String) xpp.getName();
                            while (true) {
                                int nEventType = xpp.next();
                                TagName = (String) xpp.getName();
                                if ((nEventType == XmlPullParser.END_TAG) &&
                                        (TagName == ParentNodeName)) {
                                    return true;
                                }
                                if (nEventType == XmlPullParser.START_TAG)
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    return false;
                }
                if (bAttributesOnly) {
                    //Attributes are deserialized as a part of the base class
                    if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false)) {
                        return false;
                    }
                } else if (bElementsOnly) {
                    if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly)) {
                        return false;
                    }
                }

                if (bAttributesOnly) {
                    return true;
                } else {
                    if (xpp.getEventType() == XmlPullParser.START_TAG
                            && xpp.isEmptyElementTag()
                            && xpp.getName().equals(ParentNodeName)) { //No elements exist.
                        return true;
                    }
                    if (xpp.getEventType() == XmlPullParser.END_TAG &&
                            xpp.getName().equals(ParentNodeName))
                        return true;
                }
                String sCurrTag = null;
                int nDepth = 0;
                do {
                    sCurrTag = (String) xpp.getName();
                    nDepth = xpp.getDepth();
                    // Every branch that reads text leaves the parser on the child's end tag.
                    // Conversion errors are ignored, so the field keeps its previous value.
                    if (xpp.getName().equals("ConversationIndex")) {
                        try {
                            String valstr = xpp.nextText();
                            ConversationIndex = (byte[]) WebServiceProxyBase.convertObject(valstr, this.getClass().getField("ConversationIndex").getType());
                        } catch (Exception e) {
                        }
                    } else if (xpp.getName().equals("ConversationTopic")) {
                        try {
                            String valstr = xpp.nextText();
                            ConversationTopic = (String) WebServiceProxyBase.convertObject(valstr, this.getClass().getField("ConversationTopic").getType());
                        } catch (Exception e) {
                        }
                    } else if (xpp.getName().equals("From")) {
                        // From and Sender each read their own subtree through SingleRecipientType.
                        SingleRecipientType Fromvalue = new SingleRecipientType();
                        Fromvalue.ParentTag = "From";
                        Fromvalue.deserialize(xpp, (String) xpp.getName());
                        From = Fromvalue;
                    } else if (xpp.getName().equals("InternetMessageId")) {
                        try {
                            String valstr = xpp.nextText();
                            InternetMessageId = (String) WebServiceProxyBase.convertObject(valstr, this.getClass().getField("InternetMessageId").getType());
                        } catch (Exception e) {
                        }
                    } else if (xpp.getName().equals("IsRead")) {
                        try {
                            String valstr = xpp.nextText();
                            IsRead = Boolean.parseBoolean(valstr);
                        } catch (Exception e) {
                        }
                    } else if (xpp.getName().equals("PostedTime")) {
                        try {
                            String valstr = xpp.nextText();
                            PostedTime = (Date) WebServiceProxyBase.convertObject(valstr, this.getClass().getField("PostedTime").getType());
                        } catch (Exception e) {
                        }
                    } else if (xpp.getName().equals("References")) {
                        try {
                            String valstr = xpp.nextText();
                            References = (String) WebServiceProxyBase.convertObject(valstr, this.getClass().getField("References").getType());
                        } catch (Exception e) {
                        }
                    } else if (xpp.getName().equals("Sender")) {
                        SingleRecipientType Sendervalue = new SingleRecipientType();
                        Sendervalue.ParentTag = "Sender";
                        Sendervalue.deserialize(xpp, (String) xpp.getName());
                        Sender = Sendervalue;
                    } else
                        break;
                    // A nested read already moved the parser onto another start tag
                    if (xpp.getEventType() == XmlPullParser.START_TAG
                            && (sCurrTag != xpp.getName()
                            || nDepth != xpp.getDepth()))
                        continue;

                    // The parent's end tag stops the loop. Any other event starts the next pass.
                    if (xpp.next() == XmlPullParser.END_TAG &&
                            xpp.getName().equals(ParentNodeName))
                        break;

                } while (true);
                bSuccess = true;
            } catch (XmlPullParserException e) {
            } catch (IOException e) {
            }

            return bSuccess;
        }
    }
    /**
     * A meeting cancellation adds no fields of its own. Writing it produces exactly the meeting
     * message elements.
     */
    public class MeetingCancellationMessageType extends MeetingMessageType implements IWSSerializable {

        public MeetingCancellationMessageType(){
            super();
        }

        @Override
        public void serializeAttributes(StringBuilder sb){
            super.serializeAttributes(sb);
        }

        @Override
        public void serializeElements(StringBuilder sb){
            super.serializeElements(sb);
        }

        /**
         * Uses the same positioning and empty-element checks as the base type. The meeting message
         * elements are read only through the base call made when bElementsOnly is set.
         */
        @Override
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            boolean bSuccess = false;
            try {
                try {
                    if (!bAttributesOnly) {
                        if (xpp.getName().equals(ParentNodeName)) {
                            String TagName = (String) xpp.getName();
                            while (true) {
                                int nEventType = xpp.next();
                                TagName = (String) xpp.getName();
                                if ((nEventType == XmlPullParser.END_TAG) &&
                                        (TagName == ParentNodeName)) {
                                    return true;
                                }
                                if (nEventType == XmlPullParser.START_TAG)
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    return false;
                }
                // With bAttributesOnly, nothing past the base call runs.
                if (bAttributesOnly) {
                    //Attributes are deserialized as a part of the base class
                    if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false)) {
                        return false;
                    }
                } else if (bElementsOnly) {
                    if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly)) {
                        return false;
                    }
                }
                if (bAttributesOnly) {
                    return true;
                } else {
                    // A self-closing or already closed parent returns true with nothing further
                    // read.
                    if (xpp.getEventType() == XmlPullParser.START_TAG
                        && xpp.isEmptyElementTag()
                        && xpp.getName().equals(ParentNodeName)) { //No elements exist.
                        return true;
                    }
                    if (xpp.getEventType() == XmlPullParser.END_TAG &&
                        xpp.getName().equals(ParentNodeName))
                    return true;
                }
                xpp.getName();
                xpp.getDepth();
                bSuccess = true;
            } catch (XmlPullParserException e) {
            } catch (IOException e) {
            }

            return bSuccess;
        }
    }
    /**
     * A contact item. Simple text fields are written escaped and only when non-null. Enums and
     * dates follow the Specified-flag rule, and the list fields are wrapped in container elements.
     */
    public class ContactItemType extends ItemType implements IWSSerializable {
        public String FileAs;
        public FileAsMappingType FileAsMapping;
        public boolean FileAsMappingSpecified;
        public String DisplayName;
        public String GivenName;
        public String Initials;
        public String MiddleName;
        public String Nickname;
        public CompleteNameType CompleteName;
        public String CompanyName;
        public EmailAddressDictionaryEntryType[] EmailAddresses;
        public PhysicalAddressDictionaryEntryType[] PhysicalAddresses;
        public PhoneNumberDictionaryEntryType[] PhoneNumbers;
        public String AssistantName;
        public Date Birthday;
        public boolean BirthdaySpecified;
        public String BusinessHomePage;
        public String[] Children;
        public String[] Companies;
        public ContactSourceType ContactSource;
        public boolean ContactSourceSpecified;
        public String Department;
        public String Generation;
        public ImAddressDictionaryEntryType[] ImAddresses;
        public String JobTitle;
        public String Manager;
        public String Mileage;
        public String OfficeLocation;
        public PhysicalAddressIndexType PostalAddressIndex;
        public boolean PostalAddressIndexSpecified;
        public String Profession;
        public String SpouseName;
        public String Surname;
        public Date WeddingAnniversary;
        public boolean WeddingAnniversarySpecified;

        public ContactItemType(){
            super();
        }

        @Override
        public void serializeAttributes(StringBuilder sb){
            super.serializeAttributes(sb);
        }

        @Override
        public void serializeElements(StringBuilder sb){
            // Inherited item elements come first. Contact elements follow in the order below.
            super.serializeElements(sb);
            if (FileAs != null)
                sb.append("<FileAs>").append(encodeXmlText(FileAs)).append("</FileAs>");
            // FileAsMapping is written as its enum constant name, for example LastCommaFirst.
            if (FileAsMapping != null && FileAsMappingSpecified)
                sb.append("<FileAsMapping>").append(FileAsMapping).append("</FileAsMapping>");
            if (DisplayName != null)
                sb.append("<DisplayName>").append(encodeXmlText(DisplayName)).append("</DisplayName>");
            if (GivenName != null)
                sb.append("<GivenName>").append(encodeXmlText(GivenName)).append("</GivenName>");
            if (Initials != null)
                sb.append("<Initials>").append(encodeXmlText(Initials)).append("</Initials>");
            if (MiddleName != null)
                sb.append("<MiddleName>").append(encodeXmlText(MiddleName)).append("</MiddleName>");
            if (Nickname != null)
                sb.append("<Nickname>").append(encodeXmlText(Nickname)).append("</Nickname>");
            // The complete name writes its own subtree under the CompleteName tag.
            if (CompleteName != null)
                CompleteName.serialize(sb, "CompleteName", false);
            if (CompanyName != null)
                sb.append("<CompanyName>").append(encodeXmlText(CompanyName)).append("</CompanyName>");
            // Each dictionary is written as a container element holding one <Entry> per item. Only
            // items whose runtime class is exactly the declared entry type are written, so
            // subclass instances are skipped. An empty array still writes an empty container
            // element.
            if (EmailAddresses != null && EmailAddresses != null) {
                sb.append("<EmailAddresses>");
                for (int i = 0; i < EmailAddresses.length; i++) {
                    if (EmailAddresses[i].getClass().equals(EmailAddressDictionaryEntryType.class)) {
                        EmailAddresses[i].serialize(sb, "Entry", false);
                    }
                }
                sb.append("</EmailAddresses>");
            }
            if (PhysicalAddresses != null && PhysicalAddresses != null) {
                sb.append("<PhysicalAddresses>");
                for (int i = 0; i < PhysicalAddresses.length; i++) {
                    if (PhysicalAddresses[i].getClass().equals(PhysicalAddressDictionaryEntryType.class)) {
                        PhysicalAddresses[i].serialize(sb, "Entry", false);
                    }
                }
                sb.append("</PhysicalAddresses>");
            }
            if (PhoneNumbers != null && PhoneNumbers != null) {
                sb.append("<PhoneNumbers>");
                for (int i = 0; i < PhoneNumbers.length; i++) {
                    if (PhoneNumbers[i].getClass().equals(PhoneNumberDictionaryEntryType.class)) {
                        PhoneNumbers[i].serialize(sb, "Entry", false);
                    }
                }
                sb.append("</PhoneNumbers>");
            }
            if (AssistantName != null)
                sb.append("<AssistantName>").append(encodeXmlText(AssistantName)).append("</AssistantName>");
            // Birthday and WeddingAnniversary need both a value and their flag before they are
            // written.
            if (Birthday != null && BirthdaySpecified)
                sb.append("<Birthday>").append(ExchangeDateFormats.convertToExchangeDate(Birthday)).append("</Birthday>");
            if (BusinessHomePage != null)
                sb.append("<BusinessHomePage>").append(encodeXmlText(BusinessHomePage)).append("</BusinessHomePage>");
            // Each child is written as its own escaped <String> element. String is final, so the
            // class check passes for every element it is reached with.
            if (Children != null) {
                sb.append("<Children>");
                for (int i = 0; i < Children.length; i++) {
                    if (Children[i].getClass().equals(String.class)) {
                        sb.append("<String>").append(encodeXmlText(Children[i])).append("</String>");
                    }
                }
                sb.append("</Children>");
            }
            if (Companies != null) {
                sb.append("<Companies>");
                for (int i = 0; i < Companies.length; i++) {
                    if (Companies[i].getClass().equals(String.class)) {
                        sb.append("<String>").append(encodeXmlText(Companies[i])).append("</String>");
                    }
                }
                sb.append("</Companies>");
            }
            // ContactSource and PostalAddressIndex are written as enum constant names, for example
            // Store or Business.
            if (ContactSource != null && ContactSourceSpecified)
                sb.append("<ContactSource>").append(ContactSource).append("</ContactSource>");
            if (Department != null)
                sb.append("<Department>").append(encodeXmlText(Department)).append("</Department>");
            if (Generation != null)
                sb.append("<Generation>").append(encodeXmlText(Generation)).append("</Generation>");
            if (ImAddresses != null && ImAddresses != null) {
                sb.append("<ImAddresses>");
                for (int i = 0; i < ImAddresses.length; i++) {
                    if (ImAddresses[i].getClass().equals(ImAddressDictionaryEntryType.class)) {
                        ImAddresses[i].serialize(sb, "Entry", false);
                    }
                }
                sb.append("</ImAddresses>");
            }
            if (JobTitle != null)
                sb.append("<JobTitle>").append(encodeXmlText(JobTitle)).append("</JobTitle>");
            if (Manager != null)
                sb.append("<Manager>").append(encodeXmlText(Manager)).append("</Manager>");
            if (Mileage != null)
                sb.append("<Mileage>").append(encodeXmlText(Mileage)).append("</Mileage>");
            if (OfficeLocation != null)
                sb.append("<OfficeLocation>").append(encodeXmlText(OfficeLocation)).append("</OfficeLocation>");
            if (PostalAddressIndex != null && PostalAddressIndexSpecified)
                sb.append("<PostalAddressIndex>").append(PostalAddressIndex).append("</PostalAddressIndex>");
            if (Profession != null)
                sb.append("<Profession>").append(encodeXmlText(Profession)).append("</Profession>");
            if (SpouseName != null)
                sb.append("<SpouseName>").append(encodeXmlText(SpouseName)).append("</SpouseName>");
            if (Surname != null)
                sb.append("<Surname>").append(encodeXmlText(Surname)).append("</Surname>");
            if (WeddingAnniversary != null && WeddingAnniversarySpecified)
                sb.append("<WeddingAnniversary>").append(ExchangeDateFormats.convertToExchangeDate(WeddingAnniversary)).append("</WeddingAnniversary>");
        }
    }

    /**
     * Escapes the five characters XML predefines as entities, one character at a time, so an
     * existing "&amp;" becomes "&amp;amp;" rather than being left alone. For example, Tom &
     * "Jerry" becomes Tom &amp; &quot;Jerry&quot;. Every other character is copied unchanged. s
     * must not be null, because s.length() is called on it; every caller here checks for null
     * first.
     */
    private static String encodeXmlText(String s) {
        // The initial capacity is the input length. Each escape adds three to five characters, so
        // the builder grows on its own when needed.
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
