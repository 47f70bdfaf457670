package com.fennolix.exchange;
import com.fennolix.nitroid.helpers.ExchangeDateFormats;
import java.util.Date;

public class ExchangeServiceBinding extends WebServiceProxyBase {
    /**
     * Field names match the XML element names they produce. Primitive and enum fields pair with an
     * XxxSpecified flag because a primitive cannot be null to mark "absent".
     */
    public class ItemType extends WSTypeBase implements
            IWSSerializable {
        public AttachmentType[] Attachments;
        public BodyType Body;
        public String[] Categories;
        public String Culture;
        public Date DateTimeCreated;
        public boolean DateTimeCreatedSpecified;
        public Date DateTimeReceived;
        public boolean DateTimeReceivedSpecified;
        public Date DateTimeSent;
        public boolean DateTimeSentSpecified;
        public String DisplayCc;
        public String DisplayTo;
        public EffectiveRightsType EffectiveRights;
        public ExtendedPropertyType[] ExtendedProperty;
        public boolean HasAttachments;
        public boolean HasAttachmentsSpecified;
        public ImportanceChoicesType Importance;
        public boolean ImportanceSpecified;
        public String InReplyTo;
        public InternetHeaderType[] InternetMessageHeaders;
        public boolean IsDraft;
        public boolean IsDraftSpecified;
        public boolean IsFromMe;
        public boolean IsFromMeSpecified;
        public boolean IsResend;
        public boolean IsResendSpecified;
        public boolean IsSubmitted;
        public boolean IsSubmittedSpecified;
        public boolean IsUnmodified;
        public boolean IsUnmodifiedSpecified;
        public String ItemClass;
        public ItemIdType ItemId;
        public String LastModifiedName;
        public Date LastModifiedTime;
        public boolean LastModifiedTimeSpecified;
        public MimeContentType MimeContent;
        public FolderIdType ParentFolderId;
        public Date ReminderDueBy;
        public boolean ReminderDueBySpecified;
        public boolean ReminderIsSet;
        public boolean ReminderIsSetSpecified;
        public String ReminderMinutesBeforeStart;
        public ResponseObjectType[] ResponseObjects;
        public SensitivityChoicesType Sensitivity;
        public boolean SensitivitySpecified;
        public int Size;
        public boolean SizeSpecified;
        public String Subject;

        @Override
        public void serializeElements(StringBuilder sb) {
            // Base-class elements go out first. Every block below appends in the order written, so
            // the output element order follows the order of these blocks. Insert new elements at
            // the position they take in the item schema's sequence, not at the end.
            super.serializeElements(sb);
            if (MimeContent != null) {
                MimeContent.serialize(sb, "MimeContent", false);
            }
            if (ItemId != null) {
                ItemId.serialize(sb, "ItemId", false);
            }
            if (ParentFolderId != null) {
                ParentFolderId.serialize(sb, "ParentFolderId", false);
            }
            if (ItemClass != null) {
                sb.append("<ItemClass>").append(escapeXml(ItemClass)).append("</ItemClass>");
            }
            if (Subject != null) {
                sb.append("<Subject>").append(escapeXml(Subject)).append("</Subject>");
            }
            if (Sensitivity != null && SensitivitySpecified) {
                // The enum is appended through its toString() without escaping, so that string
                // form must be exactly the value the service expects.
                sb.append("<Sensitivity>").append(Sensitivity)
                        .append("</Sensitivity>");
            }

            if (Body != null) {
                Body.serialize(sb, "Body", false);
            }

            if (Attachments != null && Attachments != null) {
                {
                    sb.append("<Attachments>");
                    for (int i = 0; i < this.Attachments.length; i++) {
                        // Matching uses the exact runtime class, so a subclass of
                        // FileAttachmentType or ItemAttachmentType is skipped silently. An entry
                        // of any other type writes nothing, but the <Attachments> wrapper is still
                        // emitted, so an empty array gives <Attachments></Attachments>.
                        if (Attachments[i].getClass().equals(
                                FileAttachmentType.class)) {
                            Attachments[i].serialize(sb, "FileAttachment", false);
                        }
                        
                        if (Attachments[i].getClass().equals(
                                ItemAttachmentType.class)) {
                            Attachments[i].serialize(sb, "ItemAttachment", false);
                        }
                    }
                    sb.append("</Attachments>");
                }
            }
            // Date elements need both a non-null value and the Specified flag. A date with the
            // flag cleared is left out. The text format is whatever
            // ExchangeDateFormats.convertToExchangeDate returns.
            if (DateTimeReceived != null && DateTimeReceivedSpecified) {
                sb.append("<DateTimeReceived>")
                        .append(ExchangeDateFormats
                                .convertToExchangeDate(DateTimeReceived))
                        .append("</DateTimeReceived>");
            }

            // Size is a primitive and cannot be null, so the flag alone decides whether it is
            // written. A Size of 0 is still emitted when the flag is set.
            if (SizeSpecified) {
                sb.append("<Size>").append(Size).append("</Size>");
            }

            if (Categories != null) {
                sb.append("<Categories>");
                for (int i = 0; i < this.Categories.length; i++) {
                    // String is final, so this test is true for every non-null entry. A null entry
                    // throws NullPointerException here.
                    if (Categories[i].getClass().equals(
                            java.lang.String.class)) {
                        sb.append("<String>").append(escapeXml(Categories[i]))
                                .append("</String>");
                    }
                }
                sb.append("</Categories>");
            }

            if (Importance != null && ImportanceSpecified) {
                sb.append("<Importance>").append(Importance)
                        .append("</Importance>");
            }

            if (InReplyTo != null) {
                sb.append("<InReplyTo>").append(escapeXml(InReplyTo))
                        .append("</InReplyTo>");
            }

            if (IsSubmittedSpecified) {
                // Boolean values append as "true" or "false", which is the lexical form of an XML
                // boolean. Without the Specified flag a false value would be indistinguishable
                // from an unset one.
                sb.append("<IsSubmitted>").append(IsSubmitted)
                        .append("</IsSubmitted>");
            }

            if (IsDraftSpecified) {
                sb.append("<IsDraft>").append(IsDraft).append("</IsDraft>");
            }

            if (IsFromMeSpecified) {
                sb.append("<IsFromMe>").append(IsFromMe).append("</IsFromMe>");
            }

            if (IsResendSpecified) {
                sb.append("<IsResend>").append(IsResend).append("</IsResend>");
            }

            if (IsUnmodifiedSpecified) {
                sb.append("<IsUnmodified>").append(IsUnmodified)
                        .append("</IsUnmodified>");
            }

            if (InternetMessageHeaders != null
                    && InternetMessageHeaders != null) {
                sb.append("<InternetMessageHeaders>");
                for (int i = 0; i < this.InternetMessageHeaders.length; i++) {
                    // Only entries of exactly InternetHeaderType are written, each as an
                    // <InternetMessageHeader> child.
                    if (InternetMessageHeaders[i].getClass().equals(
                            InternetHeaderType.class)) {
                        InternetMessageHeaders[i].serialize(sb,
                                "InternetMessageHeader", false);
                    }
                }
                sb.append("</InternetMessageHeaders>");
            }

            if (DateTimeSent != null && DateTimeSentSpecified) {
                sb.append("<DateTimeSent>")
                        .append(ExchangeDateFormats
                                .convertToExchangeDate(DateTimeSent))
                        .append("</DateTimeSent>");
            }

            if (DateTimeCreated != null && DateTimeCreatedSpecified) {
                sb.append("<DateTimeCreated>")
                        .append(ExchangeDateFormats
                                .convertToExchangeDate(DateTimeCreated))
                        .append("</DateTimeCreated>");
            }

            if (ResponseObjects != null
                    && ResponseObjects != null) {
                sb.append("<ResponseObjects>");
                for (int i = 0; i < this.ResponseObjects.length; i++) {
                    // Each entry is tested against every response class in turn. Because the match
                    // is on exact class, at most one branch fires per entry, and an entry of an
                    // unlisted class or subclass is dropped with no error.
                    if (ResponseObjects[i].getClass().equals(
                            ForwardItemType.class)) {
                        ResponseObjects[i].serialize(sb, "ForwardItem", false);
                    }
                    if (ResponseObjects[i].getClass().equals(
                            DeclineItemType.class)) {
                        ResponseObjects[i].serialize(sb, "DeclineItem", false);
                    }
                    if (ResponseObjects[i].getClass().equals(
                            AcceptItemType.class)) {
                        ResponseObjects[i].serialize(sb, "AcceptItem", false);
                    }
                    
                    if (ResponseObjects[i].getClass().equals(
                            SuppressReadReceiptType.class)) {
                        ResponseObjects[i].serialize(sb,
                                "SuppressReadReceipt", false);
                    }
                    
                    if (ResponseObjects[i].getClass().equals(
                            RemoveItemType.class)) {
                        ResponseObjects[i].serialize(sb, "RemoveItem", false);
                    }
                    
                    if (ResponseObjects[i].getClass().equals(
                            ReplyToItemType.class)) {
                        ResponseObjects[i].serialize(sb, "ReplyToItem", false);
                    }
                    
                    if (ResponseObjects[i].getClass().equals(
                            TentativelyAcceptItemType.class)) {
                        ResponseObjects[i].serialize(sb,
                                "TentativelyAcceptItem", false);
                    }
                    
                    if (ResponseObjects[i].getClass().equals(
                            CancelCalendarItemType.class)) {
                        ResponseObjects[i].serialize(sb,
                                "CancelCalendarItem", false);
                    }
                    
                    if (ResponseObjects[i].getClass().equals(
                            ReplyAllToItemType.class)) {
                        ResponseObjects[i].serialize(sb, "ReplyAllToItem",
                                false);
                    }
                    
                    if (ResponseObjects[i].getClass().equals(
                            PostReplyItemType.class)) {
                        ResponseObjects[i].serialize(sb, "PostReplyItem", false);
                    }
                }
                sb.append("</ResponseObjects>");
            }

            if (ReminderDueBy != null && ReminderDueBySpecified) {
                sb.append("<ReminderDueBy>")
                        .append(ExchangeDateFormats
                                .convertToExchangeDate(ReminderDueBy))
                        .append("</ReminderDueBy>");
            }

            if (ReminderIsSetSpecified) {
                sb.append("<ReminderIsSet>").append(ReminderIsSet)
                        .append("</ReminderIsSet>");
            }

            // The reminder offset is held as a String and is escaped like free text. It is not
            // checked as a number here.
            if (ReminderMinutesBeforeStart != null) {
                sb.append("<ReminderMinutesBeforeStart>")
                        .append(escapeXml(ReminderMinutesBeforeStart))
                        .append("</ReminderMinutesBeforeStart>");
            }

            if (DisplayCc != null) {
                sb.append("<DisplayCc>").append(escapeXml(DisplayCc)).append("</DisplayCc>");
            }

            if (DisplayTo != null) {
                sb.append("<DisplayTo>").append(escapeXml(DisplayTo)).append("</DisplayTo>");
            }

            if (HasAttachmentsSpecified) {
                sb.append("<HasAttachments>").append(HasAttachments)
                        .append("</HasAttachments>");
            }

            // Extended properties are written without a wrapping element
            if (ExtendedProperty != null
                    && ExtendedProperty != null) {
                // Each matching entry becomes its own sibling <ExtendedProperty> element. Entries
                // whose class is a subclass of ExtendedPropertyType are skipped.
                for (int i = 0; i < this.ExtendedProperty.length; i++) {
                    if (ExtendedProperty[i]
                            .getClass()
                            .equals(ExtendedPropertyType.class)) {
                        ExtendedProperty[i].serialize(sb, "ExtendedProperty",
                                false);
                    }
                }
            }

            if (Culture != null) {
                sb.append("<Culture>").append(escapeXml(Culture)).append("</Culture>");
            }

            if (EffectiveRights != null) {
                EffectiveRights.serialize(sb, "EffectiveRights", false);
            }
            
            if (LastModifiedName != null)
            {
                sb.append("<LastModifiedName>").append(escapeXml(LastModifiedName)).append("</LastModifiedName>");
            }

            if (LastModifiedTime != null && LastModifiedTimeSpecified) {
                sb.append("<LastModifiedTime>")
                        .append(ExchangeDateFormats
                                .convertToExchangeDate(LastModifiedTime))
                        .append("</LastModifiedTime>");
            }
        }

        /**
         * Replaces the five predefined XML entities, so "a<b & 'c'" becomes "a&lt;b &amp;
         * &apos;c&apos;". Other characters, including control characters, pass through unchanged.
         * A null argument throws NullPointerException, so every caller checks for null first.
         */
        private String escapeXml(String s) {
            // The initial capacity is only a lower bound. The builder grows when replacements
            // lengthen the text.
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
}
