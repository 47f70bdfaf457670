package com.fennolix.exchange;

import org.xmlpull.v1.XmlPullParser;

public class ExchangeServiceBinding extends WebServiceProxyBase
{
	/**
	 * Enum constants are written here in declaration order. Reordering them changes their
	 * ordinal() values.
	 */
	public enum PermissionActionType
	{
		None,
		Owned,
		All,
	}

	/**
	 * Enum constants are written here in declaration order. Reordering them changes their
	 * ordinal() values.
	 */
	public enum DistinguishedUserType
	{
		Default,
		Anonymous,
	}

	/**
	 * Default base for request and response types. Being a non-static inner class, each instance
	 * needs an enclosing ExchangeServiceBinding instance to be created. Subclasses override the
	 * attribute and element hooks rather than serialize itself.
	 */
	public abstract class WSTypeBase implements IWSSerializable
	{
		@Override
		public boolean serialize(StringBuilder sXML, String ElementName,boolean asAttribute)
		{
			// This check runs only when the JVM has assertions enabled. Without them, asAttribute
			// == true is silently ignored and the value is still written as a full element.
			assert !asAttribute;
			// A null ElementName writes the children inline with no wrapping tag. Attributes are
			// then dropped entirely, because serializeAttributes is only called inside this
			// branch.
			if (ElementName != null)
			{
				sXML.append('<').append(ElementName);
				// Output lands directly after the element name with nothing in between, so an
				// override must start with its own leading space or the tag runs together with the
				// name.
				serializeAttributes(sXML);//if it is an attribute, there cannot be any for now;
				sXML.append('>');
			}
			// Children are written after '>' has closed the start tag. This keeps element content
			// out of the attribute area even when a subclass emits no attributes.
			serializeElements(sXML);
			if (ElementName != null)
			{
				// Every start tag written above gets a matching end tag with the same name, so the
				// two null checks must stay in step.
				sXML.append("</").append(ElementName).append('>');
			}
			// Always reports success, whatever the overrides appended; failures are not signalled
			// through this return value.
			return true;
		}

		/**
		 * No-op by default, so a type with no child elements serializes to an empty element.
		 */
		@Override
		public void serializeElements(StringBuilder sb){}
		/**
		 * No-op by default, producing a bare start tag such as "<Name>".
		 */
		@Override
		public void serializeAttributes(StringBuilder sb){}
		
		/**
		 * Base version reads nothing and does not move the parser, yet still reports success.
		 * Subclasses holding data must override it.
		 */
		@Override
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
		{
			// Returning true keeps the two-pass overload below going for types that carry no
			// fields.
			return true;
		}

		@Override
		public boolean deserialize(XmlPullParser xpp,String ParentNodeName)
		{
			// Two passes over the same parent: attributes first, then child elements. The &&
			// short-circuits, so when the attribute pass returns false the element pass never runs
			// and false is returned.
			return deserialize(xpp, ParentNodeName, true, false) && deserialize(xpp,ParentNodeName,false,true);
		}

		/**
		 * Starts as null for every instance and is not set anywhere in this class.
		 */
		String ParentTag=null;
	}

	/**
	 * Maps a flattened constant name to its prefixed, colon-separated field path. For example,
	 * "itemSubject" becomes "item:Subject", and "contactsPhysicalAddressStreet" becomes
	 * "contacts:PhysicalAddress:Street" with a second colon. Any name not listed comes back
	 * unchanged.
	 */
	public String mapEnumNames(String enumfield)
	{
		// Only exact, case-sensitive matches are rewritten, so first-match order in this chain
		// does not matter. A null argument throws NullPointerException here, before any
		// comparison. The table cannot be replaced by "insert a colon before the first capital
		// letter": that rule would turn "meetingRequestMeetingRequestType" into
		// "meeting:RequestMeetingRequestType" instead of "meetingRequest:MeetingRequestType".
		if (enumfield.equals("taskPercentComplete"))
			enumfield = "task:PercentComplete";
		else if (enumfield.equals("messageReceivedRepresenting"))
			enumfield = "message:ReceivedRepresenting";
		else if (enumfield.equals("taskIsTeamTask"))
			enumfield = "task:IsTeamTask";
		else if (enumfield.equals("taskStatusDescription"))
			enumfield = "task:StatusDescription";
		else if (enumfield.equals("contactsMiddleName"))
			enumfield = "contacts:MiddleName";
		else if (enumfield.equals("contactsPhysicalAddressPostalCode"))
			enumfield = "contacts:PhysicalAddress:PostalCode";
		else if (enumfield.equals("contactsEmailAddresses"))
			enumfield = "contacts:EmailAddresses";
		else if (enumfield.equals("folderDisplayName"))
			enumfield = "folder:DisplayName";
		else if (enumfield.equals("taskTotalWork"))
			enumfield = "task:TotalWork";
		else if (enumfield.equals("contactsPhoneNumbers"))
			enumfield = "contacts:PhoneNumbers";
		else if (enumfield.equals("itemParentFolderId"))
			enumfield = "item:ParentFolderId";
		else if (enumfield.equals("contactsPhysicalAddressStreet"))
			enumfield = "contacts:PhysicalAddress:Street";
		else if (enumfield.equals("taskContacts"))
			enumfield = "task:Contacts";
		else if (enumfield.equals("calendarIsOnlineMeeting"))
			enumfield = "calendar:IsOnlineMeeting";
		else if (enumfield.equals("folderTotalCount"))
			enumfield = "folder:TotalCount";
		else if (enumfield.equals("calendarLastOccurrence"))
			enumfield = "calendar:LastOccurrence";
		else if (enumfield.equals("itemIsFromMe"))
			enumfield = "item:IsFromMe";
		else if (enumfield.equals("contactsSpouseName"))
			enumfield = "contacts:SpouseName";
		else if (enumfield.equals("contactsImAddress"))
			enumfield = "contacts:ImAddress";
		else if (enumfield.equals("contactsPhysicalAddressState"))
			enumfield = "contacts:PhysicalAddress:State";
		else if (enumfield.equals("calendarOptionalAttendees"))
			enumfield = "calendar:OptionalAttendees";
		else if (enumfield.equals("itemEffectiveRights"))
			enumfield = "item:EffectiveRights";
		else if (enumfield.equals("messageToRecipients"))
			enumfield = "message:ToRecipients";
		else if (enumfield.equals("calendarNetShowUrl"))
			enumfield = "calendar:NetShowUrl";
		else if (enumfield.equals("folderEffectiveRights"))
			enumfield = "folder:EffectiveRights";
		else if (enumfield.equals("messageReferences"))
			enumfield = "message:References";
		else if (enumfield.equals("contactsPhoneNumber"))
			enumfield = "contacts:PhoneNumber";
		else if (enumfield.equals("messageIsRead"))
			enumfield = "message:IsRead";
		else if (enumfield.equals("contactsSurname"))
			enumfield = "contacts:Surname";
		else if (enumfield.equals("calendarMeetingWorkspaceUrl"))
			enumfield = "calendar:MeetingWorkspaceUrl";
		else if (enumfield.equals("taskAssignedTime"))
			enumfield = "task:AssignedTime";
		else if (enumfield.equals("contactsOfficeLocation"))
			enumfield = "contacts:OfficeLocation";
		else if (enumfield.equals("itemCulture"))
			enumfield = "item:Culture";
		else if (enumfield.equals("taskIsComplete"))
			enumfield = "task:IsComplete";
		else if (enumfield.equals("calendarEnd"))
			enumfield = "calendar:End";
		else if (enumfield.equals("contactsDisplayName"))
			enumfield = "contacts:DisplayName";
		else if (enumfield.equals("messageInternetMessageId"))
			enumfield = "message:InternetMessageId";
		else if (enumfield.equals("calendarModifiedOccurrences"))
			enumfield = "calendar:ModifiedOccurrences";
		else if (enumfield.equals("meetingIsOutOfDate"))
			enumfield = "meeting:IsOutOfDate";
		else if (enumfield.equals("taskCompanies"))
			enumfield = "task:Companies";
		else if (enumfield.equals("calendarUID"))
			enumfield = "calendar:UID";
		else if (enumfield.equals("contactsPostalAddressIndex"))
			enumfield = "contacts:PostalAddressIndex";
		else if (enumfield.equals("contactsManager"))
			enumfield = "contacts:Manager";
		else if (enumfield.equals("itemImportance"))
			enumfield = "item:Importance";
		else if (enumfield.equals("contactsImAddresses"))
			enumfield = "contacts:ImAddresses";
		else if (enumfield.equals("calendarIsMeeting"))
			enumfield = "calendar:IsMeeting";
		else if (enumfield.equals("itemInternetMessageHeaders"))
			enumfield = "item:InternetMessageHeaders";
		else if (enumfield.equals("contactsFileAs"))
			enumfield = "contacts:FileAs";
		else if (enumfield.equals("taskStatus"))
			enumfield = "task:Status";
		else if (enumfield.equals("folderChildFolderCount"))
			enumfield = "folder:ChildFolderCount";
		else if (enumfield.equals("calendarMeetingRequestWasSent"))
			enumfield = "calendar:MeetingRequestWasSent";
		else if (enumfield.equals("calendarConflictingMeetingCount"))
			enumfield = "calendar:ConflictingMeetingCount";
		else if (enumfield.equals("calendarAdjacentMeetingCount"))
			enumfield = "calendar:AdjacentMeetingCount";
		else if (enumfield.equals("calendarLegacyFreeBusyStatus"))
			enumfield = "calendar:LegacyFreeBusyStatus";
		else if (enumfield.equals("taskBillingInformation"))
			enumfield = "task:BillingInformation";
		else if (enumfield.equals("itemResponseObjects"))
			enumfield = "item:ResponseObjects";
		else if (enumfield.equals("messageIsResponseRequested"))
			enumfield = "message:IsResponseRequested";
		else if (enumfield.equals("calendarAppointmentReplyTime"))
			enumfield = "calendar:AppointmentReplyTime";
		else if (enumfield.equals("itemInternetMessageHeader"))
			enumfield = "item:InternetMessageHeader";
		else if (enumfield.equals("calendarRecurrenceId"))
			enumfield = "calendar:RecurrenceId";
		else if (enumfield.equals("calendarAllowNewTimeProposal"))
			enumfield = "calendar:AllowNewTimeProposal";
		else if (enumfield.equals("itemDisplayTo"))
			enumfield = "item:DisplayTo";
		else if (enumfield.equals("messageFrom"))
			enumfield = "message:From";
		else if (enumfield.equals("calendarAdjacentMeetings"))
			enumfield = "calendar:AdjacentMeetings";
		else if (enumfield.equals("itemDisplayCc"))
			enumfield = "item:DisplayCc";
		else if (enumfield.equals("folderFolderClass"))
			enumfield = "folder:FolderClass";
		else if (enumfield.equals("itemReminderMinutesBeforeStart"))
			enumfield = "item:ReminderMinutesBeforeStart";
		else if (enumfield.equals("calendarIsResponseRequested"))
			enumfield = "calendar:IsResponseRequested";
		else if (enumfield.equals("calendarResources"))
			enumfield = "calendar:Resources";
		else if (enumfield.equals("contactsPhysicalAddresses"))
			enumfield = "contacts:PhysicalAddresses";
		else if (enumfield.equals("contactsBusinessHomePage"))
			enumfield = "contacts:BusinessHomePage";
		else if (enumfield.equals("folderFolderId"))
			enumfield = "folder:FolderId";
		else if (enumfield.equals("taskDelegationState"))
			enumfield = "task:DelegationState";
		else if (enumfield.equals("calendarMeetingTimeZone"))
			enumfield = "calendar:MeetingTimeZone";
		else if (enumfield.equals("calendarOriginalStart"))
			enumfield = "calendar:OriginalStart";
		else if (enumfield.equals("contactsGeneration"))
			enumfield = "contacts:Generation";
		else if (enumfield.equals("messageReplyTo"))
			enumfield = "message:ReplyTo";
		else if (enumfield.equals("taskCompleteDate"))
			enumfield = "task:CompleteDate";
		else if (enumfield.equals("meetingRequestMeetingRequestType"))
			enumfield = "meetingRequest:MeetingRequestType";
		else if (enumfield.equals("contactsWeddingAnniversary"))
			enumfield = "contacts:WeddingAnniversary";
		else if (enumfield.equals("itemReminderDueBy"))
			enumfield = "item:ReminderDueBy";
		else if (enumfield.equals("itemSensitivity"))
			enumfield = "item:Sensitivity";
		else if (enumfield.equals("itemInReplyTo"))
			enumfield = "item:InReplyTo";
		else if (enumfield.equals("itemReminderIsSet"))
			enumfield = "item:ReminderIsSet";
		else if (enumfield.equals("itemSize"))
			enumfield = "item:Size";
		else if (enumfield.equals("taskOwner"))
			enumfield = "task:Owner";
		else if (enumfield.equals("itemDateTimeReceived"))
			enumfield = "item:DateTimeReceived";
		else if (enumfield.equals("folderManagedFolderInformation"))
			enumfield = "folder:ManagedFolderInformation";
		else if (enumfield.equals("calendarAppointmentSequenceNumber"))
			enumfield = "calendar:AppointmentSequenceNumber";
		else if (enumfield.equals("meetingIsDelegated"))
			enumfield = "meeting:IsDelegated";
		else if (enumfield.equals("calendarDuration"))
			enumfield = "calendar:Duration";
		else if (enumfield.equals("itemDateTimeCreated"))
			enumfield = "item:DateTimeCreated";
		else if (enumfield.equals("itemLastModifiedTime"))
			enumfield = "item:LastModifiedTime";
		else if (enumfield.equals("folderSearchParameters"))
			enumfield = "folder:SearchParameters";
		else if (enumfield.equals("calendarMyResponseType"))
			enumfield = "calendar:MyResponseType";
		else if (enumfield.equals("calendarFirstOccurrence"))
			enumfield = "calendar:FirstOccurrence";
		else if (enumfield.equals("contactsDepartment"))
			enumfield = "contacts:Department";
		else if (enumfield.equals("messageReceivedBy"))
			enumfield = "message:ReceivedBy";
		else if (enumfield.equals("contactsAssistantName"))
			enumfield = "contacts:AssistantName";
		else if (enumfield.equals("itemCategories"))
			enumfield = "item:Categories";
		else if (enumfield.equals("contactsCompanies"))
			enumfield = "contacts:Companies";
		else if (enumfield.equals("contactsNickname"))
			enumfield = "contacts:Nickname";
		else if (enumfield.equals("contactsJobTitle"))
			enumfield = "contacts:JobTitle";
		else if (enumfield.equals("calendarAppointmentState"))
			enumfield = "calendar:AppointmentState";
		else if (enumfield.equals("itemIsUnmodified"))
			enumfield = "item:IsUnmodified";
		else if (enumfield.equals("contactsFileAsMapping"))
			enumfield = "contacts:FileAsMapping";
		else if (enumfield.equals("contactsCompanyName"))
			enumfield = "contacts:CompanyName";
		else if (enumfield.equals("messageIsDeliveryReceiptRequested"))
			enumfield = "message:IsDeliveryReceiptRequested";
		else if (enumfield.equals("contactsInitials"))
			enumfield = "contacts:Initials";
		else if (enumfield.equals("contactsPhysicalAddressCity"))
			enumfield = "contacts:PhysicalAddress:City";
		else if (enumfield.equals("contactsMileage"))
			enumfield = "contacts:Mileage";
		else if (enumfield.equals("itemBody"))
			enumfield = "item:Body";
		else if (enumfield.equals("itemIsResend"))
			enumfield = "item:IsResend";
		else if (enumfield.equals("calendarDeletedOccurrences"))
			enumfield = "calendar:DeletedOccurrences";
		else if (enumfield.equals("calendarCalendarItemType"))
			enumfield = "calendar:CalendarItemType";
		else if (enumfield.equals("taskMileage"))
			enumfield = "task:Mileage";
		else if (enumfield.equals("contactsCompleteName"))
			enumfield = "contacts:CompleteName";
		else if (enumfield.equals("calendarTimeZone"))
			enumfield = "calendar:TimeZone";
		else if (enumfield.equals("messageSender"))
			enumfield = "message:Sender";
		else if (enumfield.equals("contactsEmailAddress"))
			enumfield = "contacts:EmailAddress";
		else if (enumfield.equals("calendarIsRecurring"))
			enumfield = "calendar:IsRecurring";
		else if (enumfield.equals("messageConversationTopic"))
			enumfield = "message:ConversationTopic";
		else if (enumfield.equals("taskIsRecurring"))
			enumfield = "task:IsRecurring";
		else if (enumfield.equals("calendarIsAllDayEvent"))
			enumfield = "calendar:IsAllDayEvent";
		else if (enumfield.equals("calendarIsCancelled"))
			enumfield = "calendar:IsCancelled";
		else if (enumfield.equals("messageConversationIndex"))
			enumfield = "message:ConversationIndex";
		else if (enumfield.equals("itemLastModifiedName"))
			enumfield = "item:LastModifiedName";
		else if (enumfield.equals("itemItemClass"))
			enumfield = "item:ItemClass";
		else if (enumfield.equals("messageIsReadReceiptRequested"))
			enumfield = "message:IsReadReceiptRequested";
		else if (enumfield.equals("itemHasAttachments"))
			enumfield = "item:HasAttachments";
		else if (enumfield.equals("contactsContactSource"))
			enumfield = "contacts:ContactSource";
		else if (enumfield.equals("calendarRecurrence"))
			enumfield = "calendar:Recurrence";
		else if (enumfield.equals("itemItemId"))
			enumfield = "item:ItemId";
		else if (enumfield.equals("messageCcRecipients"))
			enumfield = "message:CcRecipients";
		else if (enumfield.equals("contactsGivenName"))
			enumfield = "contacts:GivenName";
		else if (enumfield.equals("calendarConferenceType"))
			enumfield = "calendar:ConferenceType";
		else if (enumfield.equals("postitemPostedTime"))
			enumfield = "postitem:PostedTime";
		else if (enumfield.equals("folderUnreadCount"))
			enumfield = "folder:UnreadCount";
		else if (enumfield.equals("taskRecurrence"))
			enumfield = "task:Recurrence";
		else if (enumfield.equals("meetingHasBeenProcessed"))
			enumfield = "meeting:HasBeenProcessed";
		else if (enumfield.equals("folderParentFolderId"))
			enumfield = "folder:ParentFolderId";
		else if (enumfield.equals("calendarStart"))
			enumfield = "calendar:Start";
		else if (enumfield.equals("taskDueDate"))
			enumfield = "task:DueDate";
		else if (enumfield.equals("calendarOrganizer"))
			enumfield = "calendar:Organizer";
		else if (enumfield.equals("meetingResponseType"))
			enumfield = "meeting:ResponseType";
		else if (enumfield.equals("itemDateTimeSent"))
			enumfield = "item:DateTimeSent";
		else if (enumfield.equals("folderPermissionSet"))
			enumfield = "folder:PermissionSet";
		else if (enumfield.equals("contactsChildren"))
			enumfield = "contacts:Children";
		else if (enumfield.equals("taskDelegator"))
			enumfield = "task:Delegator";
		else if (enumfield.equals("calendarLocation"))
			enumfield = "calendar:Location";
		else if (enumfield.equals("itemMimeContent"))
			enumfield = "item:MimeContent";
		else if (enumfield.equals("itemAttachments"))
			enumfield = "item:Attachments";
		else if (enumfield.equals("itemIsDraft"))
			enumfield = "item:IsDraft";
		else if (enumfield.equals("calendarRequiredAttendees"))
			enumfield = "calendar:RequiredAttendees";
		else if (enumfield.equals("calendarDateTimeStamp"))
			enumfield = "calendar:DateTimeStamp";
		else if (enumfield.equals("contactsProfession"))
			enumfield = "contacts:Profession";
		else if (enumfield.equals("itemSubject"))
			enumfield = "item:Subject";
		else if (enumfield.equals("itemIsSubmitted"))
			enumfield = "item:IsSubmitted";
		else if (enumfield.equals("contactsBirthday"))
			enumfield = "contacts:Birthday";
		else if (enumfield.equals("calendarConflictingMeetings"))
			enumfield = "calendar:ConflictingMeetings";
		else if (enumfield.equals("taskIsAssignmentEditable"))
			enumfield = "task:IsAssignmentEditable";
		else if (enumfield.equals("taskActualWork"))
			enumfield = "task:ActualWork";
		else if (enumfield.equals("messageBccRecipients"))
			enumfield = "message:BccRecipients";
		else if (enumfield.equals("contactsCulture"))
			enumfield = "contacts:Culture";
		else if (enumfield.equals("taskStartDate"))
			enumfield = "task:StartDate";
		else if (enumfield.equals("calendarWhen"))
			enumfield = "calendar:When";
		else if (enumfield.equals("meetingAssociatedCalendarItemId"))
			enumfield = "meeting:AssociatedCalendarItemId";
		else if (enumfield.equals("contactsPhysicalAddressCountryOrRegion"))
			enumfield = "contacts:PhysicalAddress:CountryOrRegion";
		else if (enumfield.equals("taskChangeCount"))
			enumfield = "task:ChangeCount";
		else if (enumfield.equals("meetingRequestIntendedFreeBusyStatus"))
			enumfield = "meetingRequest:IntendedFreeBusyStatus";
		// Falls through with the input itself when nothing matched, so callers cannot tell "no
		// mapping" from a name that was already in final form.
		return enumfield;
	}

}
