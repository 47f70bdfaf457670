package com.fennolix.exchange;
import com.fennolix.nitroid.helpers.ExchangeDateFormats;
import java.util.Date;

public class ExchangeServiceBinding extends WebServiceProxyBase {

	/**
	 * Non-static inner class, so an instance can only be created through an enclosing
	 * ExchangeServiceBinding. Each optional primitive or enum field has a matching Specified flag.
	 * For primitives the flag alone decides whether the field is written, because 0 and false
	 * cannot mark a value as absent.
	 */
	public class MeetingRequestMessageType extends MeetingMessageType implements IWSSerializable
	{
		public int AdjacentMeetingCount;
		public boolean AdjacentMeetingCountSpecified;
		public NonEmptyArrayOfAllItemsType AdjacentMeetings;
		public boolean AllowNewTimeProposal;
		public boolean AllowNewTimeProposalSpecified;
		public Date AppointmentReplyTime;
		public boolean AppointmentReplyTimeSpecified;
		public int AppointmentSequenceNumber;
		public boolean AppointmentSequenceNumberSpecified;
		public int AppointmentState;
		public boolean AppointmentStateSpecified;
		public CalendarItemTypeType CalendarItemType;
		public boolean CalendarItemTypeSpecified;
		public int ConferenceType;
		public boolean ConferenceTypeSpecified;
		public int ConflictingMeetingCount;
		public boolean ConflictingMeetingCountSpecified;
		public NonEmptyArrayOfAllItemsType ConflictingMeetings;
		public DeletedOccurrenceInfoType[] DeletedOccurrences;
		public String Duration;
		public Date End;
		public boolean EndSpecified;
		public OccurrenceInfoType FirstOccurrence;
		public LegacyFreeBusyType IntendedFreeBusyStatus;
		public boolean IntendedFreeBusyStatusSpecified;
		public boolean IsAllDayEvent;
		public boolean IsAllDayEventSpecified;
		public boolean IsCancelled;
		public boolean IsCancelledSpecified;
		public boolean IsMeeting;
		public boolean IsMeetingSpecified;
		public boolean IsOnlineMeeting;
		public boolean IsOnlineMeetingSpecified;
		public boolean IsRecurring;
		public boolean IsRecurringSpecified;
		public OccurrenceInfoType LastOccurrence;
		public LegacyFreeBusyType LegacyFreeBusyStatus;
		public boolean LegacyFreeBusyStatusSpecified;
		public String Location;
		public MeetingRequestTypeType MeetingRequestType;
		public boolean MeetingRequestTypeSpecified;
		public boolean MeetingRequestWasSent;
		public boolean MeetingRequestWasSentSpecified;
		public TimeZoneType MeetingTimeZone;
		public String MeetingWorkspaceUrl;
		public OccurrenceInfoType[] ModifiedOccurrences;
		public ResponseTypeType MyResponseType;
		public boolean MyResponseTypeSpecified;
		public String NetShowUrl;
		public AttendeeType[] OptionalAttendees;
		public SingleRecipientType Organizer;
		public Date OriginalStart;
		public boolean OriginalStartSpecified;
		public RecurrenceType Recurrence;
		public AttendeeType[] RequiredAttendees;
		public AttendeeType[] Resources;
		public Date Start;
		public boolean StartSpecified;
		public String TimeZone;
		public String When;

		/**
		 * Appends this type's child elements after the superclass's, in the fixed order below, so
		 * moving a block changes the element order of the output. A flagged reference field is
		 * written only when it is non-null and its flag is set. Strings and nested objects have no
		 * flag and are written whenever non-null, so an empty Location still produces
		 * <Location></Location>.
		 */
		@Override
		public void serializeElements(StringBuilder sb) {
			super.serializeElements(sb);
			if (MeetingRequestType != null && (MeetingRequestTypeSpecified)) {
				// Enum values go out through toString and are not escaped, unlike the free-text
				// string fields.
				sb.append("<MeetingRequestType>").append(MeetingRequestType).append("</MeetingRequestType>");
			}
			if ((IntendedFreeBusyStatus != null) && (IntendedFreeBusyStatusSpecified))
				sb.append("<IntendedFreeBusyStatus>").append(IntendedFreeBusyStatus).append("</IntendedFreeBusyStatus>");
			if ((Start != null) && (StartSpecified))
				sb.append("<Start>").append(ExchangeDateFormats.convertToExchangeDate(Start)).append("</Start>");
			if ((End != null) && (EndSpecified))
				sb.append("<End>").append(ExchangeDateFormats.convertToExchangeDate(End)).append("</End>");
			if ((OriginalStart != null) && (OriginalStartSpecified))
				sb.append("<OriginalStart>").append(ExchangeDateFormats.convertToExchangeDate(OriginalStart)).append("</OriginalStart>");
			if ((IsAllDayEventSpecified))
				sb.append("<IsAllDayEvent>").append(IsAllDayEvent).append("</IsAllDayEvent>");
			if ((LegacyFreeBusyStatus != null) && (LegacyFreeBusyStatusSpecified))
				sb.append("<LegacyFreeBusyStatus>").append(LegacyFreeBusyStatus).append("</LegacyFreeBusyStatus>");
			if ((Location != null))
				sb.append("<Location>").append(escapeXmlText(Location)).append("</Location>");
			if ((When != null))
				sb.append("<When>").append(escapeXmlText(When)).append("</When>");
			if ((IsMeetingSpecified))
				sb.append("<IsMeeting>").append(IsMeeting).append("</IsMeeting>");
			if ((IsCancelledSpecified))
				sb.append("<IsCancelled>").append(IsCancelled).append("</IsCancelled>");
			if ((IsRecurringSpecified))
				sb.append("<IsRecurring>").append(IsRecurring).append("</IsRecurring>");
			if ((MeetingRequestWasSentSpecified))
				sb.append("<MeetingRequestWasSent>").append(MeetingRequestWasSent).append("</MeetingRequestWasSent>");
			if ((CalendarItemType != null) && (CalendarItemTypeSpecified))
				sb.append("<CalendarItemType>").append(CalendarItemType).append("</CalendarItemType>");
			if ((MyResponseType != null) && (MyResponseTypeSpecified))
				sb.append("<MyResponseType>").append(MyResponseType).append("</MyResponseType>");
			if (Organizer != null) {
				Organizer.serialize(sb, "Organizer", false);
			}
			// Only array elements of exactly the declared type are written.
			if (RequiredAttendees != null && RequiredAttendees != null) {
				// The wrapper element is written for any non-null array, so an empty array gives
				// <RequiredAttendees></RequiredAttendees>, while a null array writes nothing at
				// all.
				sb.append("<RequiredAttendees>");
				for (int i = 0; i < RequiredAttendees.length; i++) {
					if (RequiredAttendees[i].getClass().equals(AttendeeType.class))
						RequiredAttendees[i].serialize(sb, "Attendee", false);
				}
				sb.append("</RequiredAttendees>");
			}
			if (OptionalAttendees != null && OptionalAttendees != null) {
				sb.append("<OptionalAttendees>");
				for (int i = 0; i < OptionalAttendees.length; i++) {
					if (OptionalAttendees[i].getClass().equals(AttendeeType.class))
						OptionalAttendees[i].serialize(sb, "Attendee", false);
				}
				sb.append("</OptionalAttendees>");
			}
			if (Resources != null && Resources != null) {
				sb.append("<Resources>");
				for (int i = 0; i < Resources.length; i++) {
					if (Resources[i].getClass().equals(AttendeeType.class))
						Resources[i].serialize(sb, "Attendee", false);
				}
				sb.append("</Resources>");
			}
			if ((ConflictingMeetingCountSpecified))
				sb.append("<ConflictingMeetingCount>").append(ConflictingMeetingCount).append("</ConflictingMeetingCount>");
			if ((AdjacentMeetingCountSpecified))
				sb.append("<AdjacentMeetingCount>").append(AdjacentMeetingCount).append("</AdjacentMeetingCount>");
			if (ConflictingMeetings != null) {
				ConflictingMeetings.serialize(sb, "ConflictingMeetings", false);
			}
			if (AdjacentMeetings != null) {
				AdjacentMeetings.serialize(sb, "AdjacentMeetings", false);
			}
			if ((Duration != null))
				sb.append("<Duration>").append(escapeXmlText(Duration)).append("</Duration>");
			if ((TimeZone != null))
				sb.append("<TimeZone>").append(escapeXmlText(TimeZone)).append("</TimeZone>");
			if ((AppointmentReplyTime != null) && (AppointmentReplyTimeSpecified))
				sb.append("<AppointmentReplyTime>").append(ExchangeDateFormats.convertToExchangeDate(AppointmentReplyTime)).append("</AppointmentReplyTime>");
			if ((AppointmentSequenceNumberSpecified))
				sb.append("<AppointmentSequenceNumber>").append(AppointmentSequenceNumber).append("</AppointmentSequenceNumber>");
			if ((AppointmentStateSpecified))
				sb.append("<AppointmentState>").append(AppointmentState).append("</AppointmentState>");
			if (Recurrence != null) {
				Recurrence.serialize(sb, "Recurrence", false);
			}
			if (FirstOccurrence != null) {
				FirstOccurrence.serialize(sb, "FirstOccurrence", false);
			}
			if (LastOccurrence != null) {
				LastOccurrence.serialize(sb, "LastOccurrence", false);
			}
			if (ModifiedOccurrences != null && ModifiedOccurrences != null) {
				sb.append("<ModifiedOccurrences>");
				for (int i = 0; i < ModifiedOccurrences.length; i++) {
					if (ModifiedOccurrences[i].getClass().equals(OccurrenceInfoType.class))
						ModifiedOccurrences[i].serialize(sb, "Occurrence", false);
				}
				sb.append("</ModifiedOccurrences>");
			}
			if (DeletedOccurrences != null && DeletedOccurrences != null) {
				sb.append("<DeletedOccurrences>");
				for (int i = 0; i < DeletedOccurrences.length; i++) {
					if (DeletedOccurrences[i].getClass().equals(DeletedOccurrenceInfoType.class))
						DeletedOccurrences[i].serialize(sb, "DeletedOccurrence", false);
				}
				sb.append("</DeletedOccurrences>");
			}
			if (MeetingTimeZone != null) {
				MeetingTimeZone.serialize(sb, "MeetingTimeZone", false);
			}
			if ((ConferenceTypeSpecified))
				sb.append("<ConferenceType>").append(ConferenceType).append("</ConferenceType>");
			if ((AllowNewTimeProposalSpecified))
				sb.append("<AllowNewTimeProposal>").append(AllowNewTimeProposal).append("</AllowNewTimeProposal>");
			if ((IsOnlineMeetingSpecified))
				sb.append("<IsOnlineMeeting>").append(IsOnlineMeeting).append("</IsOnlineMeeting>");
			if ((MeetingWorkspaceUrl != null))
				sb.append("<MeetingWorkspaceUrl>").append(escapeXmlText(MeetingWorkspaceUrl)).append("</MeetingWorkspaceUrl>");
			if ((NetShowUrl != null))
				sb.append("<NetShowUrl>").append(escapeXmlText(NetShowUrl)).append("</NetShowUrl>");
		}

		/**
		 * Escapes the five characters that have predefined XML entities, so free text cannot close
		 * or open markup. All other characters pass through unchanged. For example, a<b & 'c'
		 * becomes a&lt;b &amp; &apos;c&apos;. The argument must not be null, and every caller
		 * checks it first.
		 */
		private String escapeXmlText(String s) {
			// The input length is only a starting capacity. The builder grows whenever a character
			// expands to an entity of four to six characters.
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
