package com.fennolix.exchange;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ExchangeServiceBinding extends WebServiceProxyBase {

	/**
	 * The constant names are written as the Key attribute of ImAddressDictionaryEntryType, so
	 * their spelling is part of the output.
	 */
	public enum ImAddressKeyType {
		ImAddress1,
		ImAddress2,
		ImAddress3,
	}

	/**
	 * The constant names are what serializeAttributes writes as the Key attribute, after
	 * mapEnumNames, so their spelling is part of the output.
	 */
	public enum PhoneNumberKeyType {
		AssistantPhone,
		BusinessFax,
		BusinessPhone,
		BusinessPhone2,
		Callback,
		CarPhone,
		CompanyMainPhone,
		HomeFax,
		HomePhone,
		HomePhone2,
		Isdn,
		MobilePhone,
		OtherFax,
		OtherTelephone,
		Pager,
		PrimaryPhone,
		RadioPhone,
		Telex,
		TtyTddPhone,
	}

	public enum UnindexedFieldURIType {
		folderFolderId,
		folderParentFolderId,
		folderDisplayName,
		folderUnreadCount,
		folderTotalCount,
		folderChildFolderCount,
		folderFolderClass,
		folderSearchParameters,
		folderManagedFolderInformation,
		folderPermissionSet,
		folderEffectiveRights,
		itemItemId,
		itemParentFolderId,
		itemItemClass,
		itemMimeContent,
		itemAttachments,
		itemSubject,
		itemDateTimeReceived,
		itemSize,
		itemCategories,
		itemHasAttachments,
		itemImportance,
		itemInReplyTo,
		itemInternetMessageHeaders,
		itemIsDraft,
		itemIsFromMe,
		itemIsResend,
		itemIsSubmitted,
		itemIsUnmodified,
		itemDateTimeSent,
		itemDateTimeCreated,
		itemBody,
		itemResponseObjects,
		itemSensitivity,
		itemReminderDueBy,
		itemReminderIsSet,
		itemReminderMinutesBeforeStart,
		itemDisplayTo,
		itemDisplayCc,
		itemCulture,
		itemEffectiveRights,
		itemLastModifiedName,
		itemLastModifiedTime,
		messageConversationIndex,
		messageConversationTopic,
		messageInternetMessageId,
		messageIsRead,
		messageIsResponseRequested,
		messageIsReadReceiptRequested,
		messageIsDeliveryReceiptRequested,
		messageReceivedBy,
		messageReceivedRepresenting,
		messageReferences,
		messageReplyTo,
		messageFrom,
		messageSender,
		messageToRecipients,
		messageCcRecipients,
		messageBccRecipients,
		meetingAssociatedCalendarItemId,
		meetingIsDelegated,
		meetingIsOutOfDate,
		meetingHasBeenProcessed,
		meetingResponseType,
		meetingRequestMeetingRequestType,
		meetingRequestIntendedFreeBusyStatus,
		calendarStart,
		calendarEnd,
		calendarOriginalStart,
		calendarIsAllDayEvent,
		calendarLegacyFreeBusyStatus,
		calendarLocation,
		calendarWhen,
		calendarIsMeeting,
		calendarIsCancelled,
		calendarIsRecurring,
		calendarMeetingRequestWasSent,
		calendarIsResponseRequested,
		calendarCalendarItemType,
		calendarMyResponseType,
		calendarOrganizer,
		calendarRequiredAttendees,
		calendarOptionalAttendees,
		calendarResources,
		calendarConflictingMeetingCount,
		calendarAdjacentMeetingCount,
		calendarConflictingMeetings,
		calendarAdjacentMeetings,
		calendarDuration,
		calendarTimeZone,
		calendarAppointmentReplyTime,
		calendarAppointmentSequenceNumber,
		calendarAppointmentState,
		calendarRecurrence,
		calendarFirstOccurrence,
		calendarLastOccurrence,
		calendarModifiedOccurrences,
		calendarDeletedOccurrences,
		calendarMeetingTimeZone,
		calendarConferenceType,
		calendarAllowNewTimeProposal,
		calendarIsOnlineMeeting,
		calendarMeetingWorkspaceUrl,
		calendarNetShowUrl,
		calendarUID,
		calendarRecurrenceId,
		calendarDateTimeStamp,
		taskActualWork,
		taskAssignedTime,
		taskBillingInformation,
		taskChangeCount,
		taskCompanies,
		taskCompleteDate,
		taskContacts,
		taskDelegationState,
		taskDelegator,
		taskDueDate,
		taskIsAssignmentEditable,
		taskIsComplete,
		taskIsRecurring,
		taskIsTeamTask,
		taskMileage,
		taskOwner,
		taskPercentComplete,
		taskRecurrence,
		taskStartDate,
		taskStatus,
		taskStatusDescription,
		taskTotalWork,
		contactsAssistantName,
		contactsBirthday,
		contactsBusinessHomePage,
		contactsChildren,
		contactsCompanies,
		contactsCompanyName,
		contactsCompleteName,
		contactsContactSource,
		contactsCulture,
		contactsDepartment,
		contactsDisplayName,
		contactsEmailAddresses,
		contactsFileAs,
		contactsFileAsMapping,
		contactsGeneration,
		contactsGivenName,
		contactsImAddresses,
		contactsInitials,
		contactsJobTitle,
		contactsManager,
		contactsMiddleName,
		contactsMileage,
		contactsNickname,
		contactsOfficeLocation,
		contactsPhoneNumbers,
		contactsPhysicalAddresses,
		contactsPostalAddressIndex,
		contactsProfession,
		contactsSpouseName,
		contactsSurname,
		contactsWeddingAnniversary,
		postitemPostedTime,
	}

	public enum MeetingRequestTypeType {
		None,
		FullUpdate,
		InformationalUpdate,
		NewMeetingRequest,
		Outdated,
		SilentUpdate,
		PrincipalWantsCopy,
	}

	public enum PhysicalAddressIndexType {
		None,
		Business,
		Home,
		Other,
	}

	public enum ContactSourceType {
		ActiveDirectory,
		Store,
	}

	/**
	 * Because this is a non-static inner class, instances can only be created through an
	 * ExchangeServiceBinding instance.
	 */
	public class PhoneNumberDictionaryEntryType extends WSTypeBase implements IWSSerializable {
		public PhoneNumberDictionaryEntryType() {
			super();
		}
		public PhoneNumberKeyType Key;
		public String Value;
		@Override
		public void serializeAttributes(StringBuilder sb) {
			super.serializeAttributes(sb);
			if (Key != null) {
				// The constant name is passed through mapEnumNames and wrapped in single quotes,
				// so renaming a PhoneNumberKeyType constant changes the value written here.
				sb.append(" Key").append("='").append(mapEnumNames(Key.toString())).append("'");
			}
		}

		@Override
		public void serializeElements(StringBuilder sb) {
			super.serializeElements(sb);
			if (Value != null) {
				// Value is appended as the element text without escaping, so it must already be
				// valid XML text.
				sb.append(Value);
			}
		}
		@Override
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
			boolean bRes = false;
			// When elements are wanted, the text content is read first. A successful nextText
			// leaves the parser on this element's end tag and returns at once. The steps below run
			// only if only attributes are wanted or nextText throws, as it does when the parser is
			// not on a start tag or the element holds child tags.
			if (!bAttributesOnly) {
				try {
					String valstr = xpp.nextText();
					if (valstr != null) {
						Value = valstr;
					}
					bRes = true;
					return true;
				} catch (Exception e) {
				}
			}
			try {
				if (!bAttributesOnly) {
					if (xpp.getName().equals(ParentNodeName)) {
						String sCurrTag = xpp.getName(); // never null
						int eventType;
						// Skip forward to the first child start tag. Meeting this element's end
						// tag first means it has no children and parsing is done.
						do {
							eventType = xpp.next();
							String TagName = xpp.getName();
							if (eventType == XmlPullParser.END_TAG && TagName == ParentNodeName) {
								return true;
							}
						} while (eventType != XmlPullParser.START_TAG);
					}
				}
			}
			catch (Exception e) {
				return false;
			}
			if (!bElementsOnly) {
				try {
					// getField only finds public fields, so Key must stay a public field with this
					// name. A missing or unconvertible attribute is swallowed and Key keeps its
					// previous value.
					String valstr = xpp.getAttributeValue(null, "Key");
					Key = (PhoneNumberKeyType) WebServiceProxyBase.convertObject(valstr, this.getClass().getField("Key").getType());
				} catch (Exception e) {
				}
			}
			// Attributes-only mode reads the base attributes and elements-only mode the base
			// elements. With neither flag set the base class is not called here. A false result
			// from the base ends the parse with false.
			if (bAttributesOnly) {
				bRes = super.deserialize(xpp, ParentNodeName, bAttributesOnly, false);
				if (!bRes) {
					return bRes;
				}
			} else {
				if (bElementsOnly) {
					bRes = super.deserialize(xpp, ParentNodeName, false, bElementsOnly);
					if (!bRes) {
						return bRes;
					}
				}
			}
			bRes = false;
			try {
				if (!bAttributesOnly) {
					// && binds tighter than ||, so this matches either a self-closing tag of this
					// element or its end tag. Both mean there is nothing more to read.
					if (xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName) || 
						xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)) {
						bRes = true;
						return true;
					}
					if (!bRes) {
						String sCurrTag = xpp.getName();
						int nDepth = xpp.getDepth();
					}
				} else {
					// In attributes-only mode no element content is consumed and the parser stays
					// where it is.
					bRes = true;
					return true;
				}
				bRes = true;
			} catch (XmlPullParserException e) {
				bRes = false;
			}
			return bRes;
		}
	}

	/**
	 * Same layout and parsing flow as PhoneNumberDictionaryEntryType, with an ImAddressKeyType
	 * key.
	 */
	public class ImAddressDictionaryEntryType extends WSTypeBase implements IWSSerializable {
		public ImAddressDictionaryEntryType() {
			super();
		}
		public ImAddressKeyType Key;
		public String Value;
		@Override
		public void serializeAttributes(StringBuilder sb) {
			super.serializeAttributes(sb);
			if (Key != null) {
				sb.append(" Key").append("='").append(mapEnumNames(Key.toString())).append("'");
			}
		}

		@Override
		public void serializeElements(StringBuilder sb) {
			super.serializeElements(sb);
			if (Value != null) {
				sb.append(Value);
			}
		}
		@Override
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
			boolean bRes = false;
			if (!bAttributesOnly) {
				try {
					String valstr = xpp.nextText();
					if (valstr != null) {
						Value = valstr;
					}
					bRes = true;
					return true;
				} catch (Exception e) {
				}
			}
			try {
				if (!bAttributesOnly) {
					if (xpp.getName().equals(ParentNodeName)) {
						String sCurrTag = xpp.getName(); // never null
						int eventType;
						do {
							eventType = xpp.next();
							String TagName = xpp.getName();
							if (eventType == XmlPullParser.END_TAG && TagName == ParentNodeName) {
								return true;
							}
						} while (eventType != XmlPullParser.START_TAG);
					}
				}
			}
			catch (Exception e) {
				return false;
			}
			if (!bElementsOnly) {
				try {
					String valstr = xpp.getAttributeValue(null, "Key");
					// Same reflection rule applies: Key must stay a public field, and a failed
					// conversion leaves it unchanged.
					Key = (ImAddressKeyType) WebServiceProxyBase.convertObject(valstr, this.getClass().getField("Key").getType());
				} catch (Exception e) {
				}
			}
			if (bAttributesOnly) {
				bRes = super.deserialize(xpp, ParentNodeName, bAttributesOnly, false);
				if (!bRes) {
					return bRes;
				}
			} else {
				if (bElementsOnly) {
					bRes = super.deserialize(xpp, ParentNodeName, false, bElementsOnly);
					if (!bRes) {
						return bRes;
					}
				}
			}
			bRes = false;
			try {
				if (!bAttributesOnly) {
					if (xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName) || 
						xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)) {
						bRes = true;
						return true;
					}
					if (!bRes) {
						String sCurrTag = xpp.getName();
						int nDepth = xpp.getDepth();
					}
				} else {
					bRes = true;
					return true;
				}
				bRes = true;
			} catch (XmlPullParserException e) {
				bRes = false;
			}
			return bRes;
		}
	}

	/**
	 * Adds no fields. Serialization is entirely the base class's, and deserialize only delegates
	 * to it and then checks for the end of this element.
	 */
	public class WellKnownResponseObjectType extends ResponseObjectType implements IWSSerializable {
		public WellKnownResponseObjectType() {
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
			boolean bRes = false;
			try {
				if (!bAttributesOnly) {
					if (xpp.getName().equals(ParentNodeName)) {
						String sCurrTag = xpp.getName(); // never null
						int eventType;
						do {
							eventType = xpp.next();
							String TagName = xpp.getName();
							if (eventType == XmlPullParser.END_TAG && TagName == ParentNodeName) {
								return true;
							}
						} while (eventType != XmlPullParser.START_TAG);
					}
				}
			}
			catch (Exception e) {
				return false;
			}
			if (bAttributesOnly) {
				bRes = super.deserialize(xpp, ParentNodeName, bAttributesOnly, false);
				if (!bRes) {
					return bRes;
				}
			} else {
				if (bElementsOnly) {
					bRes = super.deserialize(xpp, ParentNodeName, false, bElementsOnly);
					if (!bRes) {
						return bRes;
					}
				}
			}
			bRes = false;
			try {
				if (!bAttributesOnly) {
					if (xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName) || 
						xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)) {
						bRes = true;
						return true;
					}
					if (!bRes) {
						String sCurrTag = xpp.getName();
						int nDepth = xpp.getDepth();
					}
				} else {
					bRes = true;
					return true;
				}
				bRes = true;
			} catch (XmlPullParserException e) {
				bRes = false;
			}
			return bRes;
		}
	}

	/**
	 * Like WellKnownResponseObjectType, this adds no fields and carries only the base class's
	 * content.
	 */
	public class PostReplyItemBaseType extends ResponseObjectType implements IWSSerializable {
		public PostReplyItemBaseType() {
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
			boolean bRes = false;
			try {
				if (!bAttributesOnly) {
					if (xpp.getName().equals(ParentNodeName)) {
						String sCurrTag = xpp.getName(); // never null
						int eventType;
						do {
							eventType = xpp.next();
							String TagName = xpp.getName();
							if (eventType == XmlPullParser.END_TAG && TagName == ParentNodeName) {
								return true;
							}
						} while (eventType != XmlPullParser.START_TAG);
					}
				}
			}
			catch (Exception e) {
				return false;
			}
			if (bAttributesOnly) {
				bRes = super.deserialize(xpp, ParentNodeName, bAttributesOnly, false);
				if (!bRes) {
					return bRes;
				}
			} else {
				if (bElementsOnly) {
					bRes = super.deserialize(xpp, ParentNodeName, false, bElementsOnly);
					if (!bRes) {
						return bRes;
					}
				}
			}
			bRes = false;
			try {
				if (!bAttributesOnly) {
					if (xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName) || 
						xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)) {
						bRes = true;
						return true;
					}
					if (!bRes) {
						String sCurrTag = xpp.getName();
						int nDepth = xpp.getDepth();
					}
				} else {
					bRes = true;
					return true;
				}
				bRes = true;
			} catch (XmlPullParserException e) {
				bRes = false;
			}
			return bRes;
		}
	}

	/**
	 * Like WellKnownResponseObjectType, this adds no fields and carries only the base class's
	 * content.
	 */
	public class ReferenceItemResponseType extends ResponseObjectType implements IWSSerializable {
		public ReferenceItemResponseType() {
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
			boolean bRes = false;
			try {
				if (!bAttributesOnly) {
					if (xpp.getName().equals(ParentNodeName)) {
						String sCurrTag = xpp.getName(); // never null
						int eventType;
						do {
							eventType = xpp.next();
							String TagName = xpp.getName();
							if (eventType == XmlPullParser.END_TAG && TagName == ParentNodeName) {
								return true;
							}
						} while (eventType != XmlPullParser.START_TAG);
					}
				}
			}
			catch (Exception e) {
				return false;
			}
			if (bAttributesOnly) {
				bRes = super.deserialize(xpp, ParentNodeName, bAttributesOnly, false);
				if (!bRes) {
					return bRes;
				}
			} else {
				if (bElementsOnly) {
					bRes = super.deserialize(xpp, ParentNodeName, false, bElementsOnly);
					if (!bRes) {
						return bRes;
					}
				}
			}
			bRes = false;
			try {
				if (!bAttributesOnly) {
					if (xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName) || 
						xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)) {
						bRes = true;
						return true;
					}
					if (!bRes) {
						String sCurrTag = xpp.getName();
						int nDepth = xpp.getDepth();
					}
				} else {
					bRes = true;
					return true;
				}
				bRes = true;
			} catch (XmlPullParserException e) {
				bRes = false;
			}
			return bRes;
		}
	}

	public class SmartResponseType extends SmartResponseBaseType implements IWSSerializable {
		public SmartResponseType() {
			super();
		}
		public BodyType NewBodyContent;
		@Override
		public void serializeAttributes(StringBuilder sb) {
			super.serializeAttributes(sb);
		}

		@Override
		public void serializeElements(StringBuilder sb) {
			super.serializeElements(sb);
			// NewBodyContent is written after the base elements and only when set, so a null body
			// produces no NewBodyContent element.
			if (NewBodyContent != null) {
				(NewBodyContent).serialize(sb, "NewBodyContent", false);
			}
		}
		@Override
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
			boolean bRes = false;
			try {
				if (!bAttributesOnly) {
					if (xpp.getName().equals(ParentNodeName)) {
						String sCurrTag = xpp.getName(); // never null
						int eventType;
						do {
							eventType = xpp.next();
							String TagName = xpp.getName();
							if (eventType == XmlPullParser.END_TAG && TagName == ParentNodeName) {
								return true;
							}
						} while (eventType != XmlPullParser.START_TAG);
					}
				}
			}
			catch (Exception e) {
				return false;
			}
			if (bAttributesOnly) {
				bRes = super.deserialize(xpp, ParentNodeName, bAttributesOnly, false);
				if (!bRes) {
					return bRes;
				}
			} else {
				if (bElementsOnly) {
					bRes = super.deserialize(xpp, ParentNodeName, false, bElementsOnly);
					if (!bRes) {
						return bRes;
					}
				}
			}
			bRes = false;
			try {
				if (!bAttributesOnly) {
					if (xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName) || 
						xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)) {
						bRes = true;
						return true;
					}
					// Reads consecutive NewBodyContent children. The first other tag ends the
					// loop, leaves the parser on that tag and still yields true.
					while (true) {
						String sCurrTag = xpp.getName();
						int nDepth = xpp.getDepth();
						if (xpp.getName().equals("NewBodyContent")) {
							BodyType NewBodyContentvalue = new BodyType();
							NewBodyContentvalue.ParentTag = "NewBodyContent";
							NewBodyContentvalue.deserialize(xpp, xpp.getName());
							NewBodyContent = NewBodyContentvalue;
						} else {
							break;
						}
						// If the child parse already moved the parser onto another start tag or
						// depth, that tag is examined on the next pass without advancing again.
						if (xpp.getEventType() == XmlPullParser.START_TAG) {
							if (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()) {
								continue;
							}
						}
						// see if we're at the end tag of this object
						if (xpp.next() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)) {
							break;
						}
					}
				} else {
					bRes = true;
					return true;
				}
				bRes = true;
			} catch (XmlPullParserException e) {
				bRes = false;
			} catch (IOException e) {
				bRes = false;
			}
			return bRes;
		}
	}

}
