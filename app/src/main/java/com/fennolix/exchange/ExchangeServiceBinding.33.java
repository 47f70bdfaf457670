package com.fennolix.exchange;
import com.fennolix.nitroid.helpers.ExchangeDateFormats;
import java.util.Date;

public class ExchangeServiceBinding extends WebServiceProxyBase {




    /**
     * Values for the calendar item's kind; the constant names match the strings used in the
     * schema.
     */
    public enum CalendarItemTypeType {

        Single,
        Occurrence,
        Exception,
        RecurringMaster
    }

    /**
     * Non-static inner class, so an instance can only be created through an enclosing
     * ExchangeServiceBinding. Each primitive or Date member that has a matching ...Specified flag
     * is written only when that flag is true.
     */
    public class CalendarItemType
            extends ItemType implements IWSSerializable {

        // <xs:element name="UID" minOccurs="0" type="xs:string"></xs:element>
        public String UID;

        // <xs:element name="RecurrenceId" minOccurs="0" type="xs:dateTime"></xs:element>
        public Date RecurrenceId;
        /**
         * A Date is written only when it is non-null and this flag is true; a non-null date with
         * the flag false is left out.
         */
        public boolean RecurrenceIdSpecified;

        // <xs:element name="DateTimeStamp" minOccurs="0" type="xs:dateTime"></xs:element>
        public Date DateTimeStamp;
        public boolean DateTimeStampSpecified;

        //Specific Calendar Item property.
        // <xs:element name="Start" minOccurs="0" type="xs:dateTime"></xs:element>
        public Date Start;
        public boolean StartSpecified;
        // <xs:element name="End" minOccurs="0" type="xs:dateTime"></xs:element>
        public Date End;
        public boolean EndSpecified;
        // <xs:element name="OriginalStart" minOccurs="0" type="xs:dateTime"></xs:element>
        public Date OriginalStart;
        public boolean OriginalStartSpecified;

        //Specific Calendar Item property.
        // <xs:element name="IsAllDayEvent" minOccurs="0" type="xs:boolean"></xs:element>
        public boolean IsAllDayEvent;
        /**
         * A boolean cannot be null, so this flag alone decides whether the element is written; the
         * value appears as "true" or "false".
         */
        public boolean IsAllDayEventSpecified;

        //Specific Calendar Item property.
        // <xs:element name="LegacyFreeBusyStatus" minOccurs="0" type="tns:LegacyFreeBusyType"></xs:element>
        public LegacyFreeBusyType LegacyFreeBusyStatus;
        public boolean LegacyFreeBusyStatusSpecified;

        //Specific Calendar Item property.
        // <xs:element name="Location" minOccurs="0" type="xs:string"></xs:element>
        public String Location;

        //Specific Calendar Item property.
        // <xs:element name="When" minOccurs="0" type="xs:string"></xs:element>
        public String When;

        // <xs:element name="IsMeeting" minOccurs="0" type="xs:boolean"></xs:element>
        public boolean IsMeeting;
        public boolean IsMeetingSpecified;

        // <xs:element name="IsCancelled" minOccurs="0" type="xs:boolean"></xs:element>
        public boolean IsCancelled;
        public boolean IsCancelledSpecified;

        // <xs:element name="IsRecurring" minOccurs="0" type="xs:boolean"></xs:element>
        public boolean IsRecurring;
        public boolean IsRecurringSpecified;

        // <xs:element name="MeetingRequestWasSent" minOccurs="0" type="xs:boolean"></xs:element>
        public boolean MeetingRequestWasSent;
        public boolean MeetingRequestWasSentSpecified;

        // <xs:element name="IsResponseRequested" minOccurs="0" type="xs:boolean"></xs:element>
        public boolean IsResponseRequested;
        public boolean IsResponseRequestedSpecified;

        // <xs:element name="MyResponseType" minOccurs="0" type="tns:ResponseTypeType"></xs:element>
        public ResponseTypeType MyResponseType;
        public boolean MyResponseTypeSpecified;

        // <xs:element name="Organizer" minOccurs="0" type="tns:SingleRecipientType"></xs:element>
        public SingleRecipientType Organizer;

        // <xs:element name="RequiredAttendees" minOccurs="0" maxOccurs="unbounded" type="tns:AttendeeType"></xs:element>
        public AttendeeType[] RequiredAttendees;

        // <xs:element name="OptionalAttendees" minOccurs="0" maxOccurs="unbounded" type="tns:AttendeeType"></xs:element>
        public AttendeeType[] OptionalAttendees;

        // <xs:element name="Resources" minOccurs="0" maxOccurs="unbounded" type="tns:AttendeeType"></xs:element>
        public AttendeeType[] Resources;

        // <xs:element name="ConflictingMeetingCount" minOccurs="0" type="xs:int"></xs:element>
        public int ConflictingMeetingCount;
        /**
         * An int is written whenever this flag is true, including 0 or a negative value such as
         * "-1".
         */
        public boolean ConflictingMeetingCountSpecified;

        // <xs:element name="AdjacentMeetingCount" minOccurs="0" type="xs:int"></xs:element>
        public int AdjacentMeetingCount;
        public boolean AdjacentMeetingCountSpecified;

        // <xs:element name="ConflictingMeetings" minOccurs="0" type="tns:NonEmptyArrayOfAllItemsType"></xs:element>
        public NonEmptyArrayOfAllItemsType ConflictingMeetings;

        // <xs:element name="AdjacentMeetings" minOccurs="0" type="tns:NonEmptyArrayOfAllItemsType"></xs:element>
        public NonEmptyArrayOfAllItemsType AdjacentMeetings;

        // <xs:element name="Duration" minOccurs="0" type="xs:string"></xs:element>
        public String Duration;

        // <xs:element name="TimeZone" minOccurs="0" type="xs:string"></xs:element>
        public String TimeZone;

        // <xs:element name="AppointmentReplyTime" minOccurs="0" type="xs:dateTime"></xs:element>
        public Date AppointmentReplyTime;
        public boolean AppointmentReplyTimeSpecified;

        // <xs:element name="AppointmentSequenceNumber" minOccurs="0" type="xs:int"></xs:element>
        public int AppointmentSequenceNumber;
        public boolean AppointmentSequenceNumberSpecified;

        // <xs:element name="AppointmentState" minOccurs="0" type="xs:int"></xs:element>
        public int AppointmentState;
        public boolean AppointmentStateSpecified;

        // <xs:element minOccurs="0" name="Recurrence" type="tns:RecurrenceType"></xs:element>
        public RecurrenceType Recurrence;

        // <xs:element minOccurs="0" name="FirstOccurrence" type="tns:OccurrenceInfoType"></xs:element>
        public OccurrenceInfoType FirstOccurrence;

        // <xs:element minOccurs="0" name="LastOccurrence" type="tns:OccurrenceInfoType"></xs:element>
        public OccurrenceInfoType LastOccurrence;

        // <xs:element minOccurs="0" name="ModifiedOccurrences" type="tns:NonEmptyArrayOfOccurrenceInfoType"></xs:element>
        public OccurrenceInfoType[] ModifiedOccurrences;

        // <xs:element minOccurs="0" name="DeletedOccurrences" type="tns:NonEmptyArrayOfDeletedOccurrencesType"></xs:element>
        public DeletedOccurrenceInfoType[] DeletedOccurrences;

        /**
         * <xs:element name="MeetingTimeZone" type="tns:TimeZoneType"></xs:element>
         */
        public TimeZoneType MeetingTimeZone;

        // <xs:element name="ConferenceType" minOccurs="0" type="xs:int"></xs:element>
        public int ConferenceType;
        public boolean ConferenceTypeSpecified;

        // <xs:element name="AllowNewTimeProposal" minOccurs="0" type="xs:boolean"></xs:element>
        public boolean AllowNewTimeProposal;
        public boolean AllowNewTimeProposalSpecified;

        // <xs:element name="IsOnlineMeeting" minOccurs="0" type="xs:boolean"></xs:element>
        public boolean IsOnlineMeeting;
        public boolean IsOnlineMeetingSpecified;

        // <xs:element name="MeetingWorkspaceUrl" minOccurs="0" type="xs:string"></xs:element>
        public String MeetingWorkspaceUrl;

        // <xs:element name="NetShowUrl" minOccurs="0" type="xs:string"></xs:element>
        public String NetShowUrl;

        public CalendarItemTypeType CalendarItemType1;
        public boolean CalendarItemType1Specified;

        public CalendarItemType() {
            super();
        }

        /**
         * Replaces the five XML-special characters with entities and copies every other character
         * as is, so "A & B <x>" is written as "A &amp; B &lt;x&gt;". Each character is handled
         * once, so an existing "&amp;" becomes "&amp;amp;". The value must not be null; every
         * caller checks it first. Returns the same builder so the closing tag can be chained.
         */
        private StringBuilder appendXmlText(StringBuilder sb, String value) {
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                switch (c) {
                    case '&': sb.append("&amp;"); break;
                    case '<': sb.append("&lt;"); break;
                    case '>': sb.append("&gt;"); break;
                    case '"': sb.append("&quot;"); break;
                    case '\'': sb.append("&apos;"); break;
                    default: sb.append(c);
                }
            }
            return sb;
        }

        /**
         * Adds no attributes beyond those the base item writes.
         */
        @Override
        public void serializeAttributes(StringBuilder sb) {
            super.serializeAttributes(sb);
        }

        @Override
        public void serializeElements(StringBuilder sb) {
            super.serializeElements(sb);

            // Add calendar specific elements
            if (UID != null) {
                appendXmlText(sb.append("<UID>"), UID).append("</UID>");
            }

            if (RecurrenceId != null && RecurrenceIdSpecified) {
                // The Date is converted by ExchangeDateFormats rather than Date.toString(), which
                // is not a schema dateTime.
                sb.append("<RecurrenceId>").append(ExchangeDateFormats.convertToExchangeDate(RecurrenceId)).append("</RecurrenceId>");
            }

            if (DateTimeStamp != null && DateTimeStampSpecified) {
                sb.append("<DateTimeStamp>").append(ExchangeDateFormats.convertToExchangeDate(DateTimeStamp)).append("</DateTimeStamp>");
            }

            if (Start != null && StartSpecified) {
                sb.append("<Start>").append(ExchangeDateFormats.convertToExchangeDate(Start)).append("</Start>");
            }

            if (End != null && EndSpecified) {
                sb.append("<End>").append(ExchangeDateFormats.convertToExchangeDate(End)).append("</End>");
            }

            if (OriginalStart != null && OriginalStartSpecified) {
                sb.append("<OriginalStart>").append(ExchangeDateFormats.convertToExchangeDate(OriginalStart)).append("</OriginalStart>");
            }

            if (IsAllDayEventSpecified) {
                sb.append("<IsAllDayEvent>").append(IsAllDayEvent).append("</IsAllDayEvent>");
            }

            if (LegacyFreeBusyStatus != null && LegacyFreeBusyStatusSpecified) {
                // The enum is written by its constant name, because StringBuilder.append uses the
                // enum's toString().
                sb.append("<LegacyFreeBusyStatus>").append(LegacyFreeBusyStatus).append("</LegacyFreeBusyStatus>");
            }

            if (Location != null) {
                appendXmlText(sb.append("<Location>"), Location).append("</Location>");
            }

            if (When != null) {
                appendXmlText(sb.append("<When>"), When).append("</When>");
            }

            if (IsMeetingSpecified) {
                sb.append("<IsMeeting>").append(IsMeeting).append("</IsMeeting>");
            }

            if (IsCancelledSpecified) {
                sb.append("<IsCancelled>").append(IsCancelled).append("</IsCancelled>");
            }

            if (IsRecurringSpecified) {
                sb.append("<IsRecurring>").append(IsRecurring).append("</IsRecurring>");
            }

            if (MeetingRequestWasSentSpecified) {
                sb.append("<MeetingRequestWasSent>").append(MeetingRequestWasSent).append("</MeetingRequestWasSent>");
            }

            if (IsResponseRequestedSpecified) {
                sb.append("<IsResponseRequested>").append(IsResponseRequested).append("</IsResponseRequested>");
            }

            if (CalendarItemType1 != null && CalendarItemType1Specified && CalendarItemType1.getClass().equals(CalendarItemTypeType.class)) {
            }

            if (MyResponseType != null && MyResponseTypeSpecified) {
                sb.append("<MyResponseType>").append(MyResponseType).append("</MyResponseType>");
            }

            if (Organizer != null) {
                // Child objects write their own start and end tags under the element name passed
                // here.
                Organizer.serialize(sb, "Organizer", false);
            }

            // The wrapper is written whenever the array is non-null, so an empty array gives
            // "<RequiredAttendees></RequiredAttendees>". Only entries whose runtime class is
            // exactly AttendeeType are written, each as an "Attendee" element; subclass instances
            // are skipped. A null entry throws a NullPointerException from getClass().
            if (RequiredAttendees != null && RequiredAttendees != null) {
                sb.append("<RequiredAttendees>");
                for (int i = 0; i < RequiredAttendees.length; i++) {
                    if (RequiredAttendees[i].getClass().equals(AttendeeType.class)) {
                        RequiredAttendees[i].serialize(sb, "Attendee", false);
                    }
                }
                sb.append("</RequiredAttendees>");
            }

            // Same rules as RequiredAttendees: only exact AttendeeType entries, each as
            // "Attendee"; a null entry throws.
            if (OptionalAttendees != null && OptionalAttendees != null) {
                sb.append("<OptionalAttendees>");
                for (int i = 0; i < OptionalAttendees.length; i++) {
                    if (OptionalAttendees[i].getClass().equals(AttendeeType.class)) {
                        OptionalAttendees[i].serialize(sb, "Attendee", false);
                    }
                }
                sb.append("</OptionalAttendees>");
            }

            // Same rules as RequiredAttendees: resources also use the "Attendee" element name.
            if (Resources != null && Resources != null) {
                sb.append("<Resources>");
                for (int i = 0; i < Resources.length; i++) {
                    if (Resources[i].getClass().equals(AttendeeType.class)) {
                        Resources[i].serialize(sb, "Attendee", false);
                    }
                }
                sb.append("</Resources>");
            }

            if (ConflictingMeetingCountSpecified) {
                sb.append("<ConflictingMeetingCount>").append(ConflictingMeetingCount).append("</ConflictingMeetingCount>");
            }

            if (AdjacentMeetingCountSpecified) {
                sb.append("<AdjacentMeetingCount>").append(AdjacentMeetingCount).append("</AdjacentMeetingCount>");
            }

            if (ConflictingMeetings != null) {
                ConflictingMeetings.serialize(sb, "ConflictingMeetings", false);
            }

            if (AdjacentMeetings != null) {
                AdjacentMeetings.serialize(sb, "AdjacentMeetings", false);
            }

            if (Duration != null) {
                appendXmlText(sb.append("<Duration>"), Duration).append("</Duration>");
            }

            if (TimeZone != null) {
                appendXmlText(sb.append("<TimeZone>"), TimeZone).append("</TimeZone>");
            }

            if (AppointmentReplyTime != null && AppointmentReplyTimeSpecified) {
                sb.append("<AppointmentReplyTime>").append(ExchangeDateFormats.convertToExchangeDate(AppointmentReplyTime)).append("</AppointmentReplyTime>");
            }

            if (AppointmentSequenceNumberSpecified) {
                sb.append("<AppointmentSequenceNumber>").append(AppointmentSequenceNumber).append("</AppointmentSequenceNumber>");
            }

            if (AppointmentStateSpecified) {
                sb.append("<AppointmentState>").append(AppointmentState).append("</AppointmentState>");
            }

            if (Recurrence != null) {
                Recurrence.serialize(sb, "Recurrence", false);
            }

            if (FirstOccurrence != null) {
                FirstOccurrence.serialize(sb, "FirstOccurrence", false);
            }

            if (LastOccurrence != null) {
                LastOccurrence.serialize(sb, "LastOccurrence", false);
            }

            // Entries are written as "Occurrence" and only when their class is exactly
            // OccurrenceInfoType; an empty array still writes the empty wrapper.
            if (ModifiedOccurrences != null && ModifiedOccurrences != null) {
                sb.append("<ModifiedOccurrences>");
                for (int i = 0; i < ModifiedOccurrences.length; i++) {
                    if (ModifiedOccurrences[i].getClass().equals(OccurrenceInfoType.class)) {
                        ModifiedOccurrences[i].serialize(sb, "Occurrence", false);
                    }
                }
                sb.append("</ModifiedOccurrences>");
            }

            // Entries are written as "DeletedOccurrence" and only when their class is exactly
            // DeletedOccurrenceInfoType; an empty array still writes the empty wrapper.
            if (DeletedOccurrences != null && DeletedOccurrences != null) {
                sb.append("<DeletedOccurrences>");
                for (int i = 0; i < DeletedOccurrences.length; i++) {
                    if (DeletedOccurrences[i].getClass().equals(DeletedOccurrenceInfoType.class)) {
                        DeletedOccurrences[i].serialize(sb, "DeletedOccurrence", false);
                    }
                }
                sb.append("</DeletedOccurrences>");
            }

            if (MeetingTimeZone != null) {
                MeetingTimeZone.serialize(sb, "MeetingTimeZone", false);
            }

            if (ConferenceTypeSpecified) {
                sb.append("<ConferenceType>").append(ConferenceType).append("</ConferenceType>");
            }

            if (AllowNewTimeProposalSpecified) {
                sb.append("<AllowNewTimeProposal>").append(AllowNewTimeProposal).append("</AllowNewTimeProposal>");
            }

            if (IsOnlineMeetingSpecified) {
                sb.append("<IsOnlineMeeting>").append(IsOnlineMeeting).append("</IsOnlineMeeting>");
            }

            if (MeetingWorkspaceUrl != null) {
                appendXmlText(sb.append("<MeetingWorkspaceUrl>"), MeetingWorkspaceUrl).append("</MeetingWorkspaceUrl>");
            }

            if (NetShowUrl != null) {
                appendXmlText(sb.append("<NetShowUrl>"), NetShowUrl).append("</NetShowUrl>");
            }
        }
    }

}
