package com.fennolix.exchange;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds the message types and enums. EmailAddressType is an inner, non-static class, so it can
 * only be created through an ExchangeServiceBinding instance.
 */
public class ExchangeServiceBinding extends WebServiceProxyBase {
    public class EmailAddressType extends BaseEmailAddressType implements IWSSerializable {
        public EmailAddressType()
        {
            super();

        }

        public String Name;
        public String EmailAddress;
        public String RoutingType;
        public MailboxTypeType MailboxType;
        /**
         * MailboxType is written only when this flag is true. deserialize sets MailboxType but
         * never sets this flag, so a parsed object written out again omits MailboxType unless a
         * caller sets the flag.
         */
        public boolean MailboxTypeSpecified;

        public ItemIdType ItemId;

        /**
         * Adds no attributes of its own; everything comes from the base class.
         */
        public void serializeAttributes(StringBuilder sb)
        {
            super.serializeAttributes(sb);
        }

        /**
         * Base elements come first, then Name, EmailAddress, RoutingType, MailboxType and ItemId
         * in this fixed order. Null fields are left out entirely rather than written as empty
         * elements. deserialize accepts these children in any order, but the output order is set
         * only here.
         */
        public void serializeElements(StringBuilder sb)
        {
            super.serializeElements(sb);
            if (Name != null)
                sb.append("<Name>").append(escapeXmlText(Name)).append("</Name>");
            if (EmailAddress != null)
                sb.append("<EmailAddress>").append(escapeXmlText(EmailAddress)).append("</EmailAddress>");
            if (RoutingType != null)
                sb.append("<RoutingType>").append(escapeXmlText(RoutingType)).append("</RoutingType>");
            // The enum is appended through its toString(), so the constant's name is the element
            // text and needs no escaping.
            if (MailboxType != null && MailboxTypeSpecified)
                sb.append("<MailboxType>").append(MailboxType).append("</MailboxType>");
            if (ItemId != null)
                ItemId.serialize(sb, "ItemId", false);
        }

        /**
         * Replaces the five characters XML reserves with their entities and copies every other
         * character unchanged. For example, Tom & "Jo" becomes Tom &amp; &quot;Jo&quot;. value
         * must be non-null; every caller checks for null first.
         */
        private String escapeXmlText(String value)
        {
            // The capacity is only a starting size; the builder grows as entities lengthen the
            // text.
            StringBuilder out = new StringBuilder(value.length());
            for (int i = 0; i < value.length(); i++)
            {
                char c = value.charAt(i);
                switch (c)
                {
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

        /**
         * Expects the parser on the start tag named ParentNodeName. Attributes-only mode returns
         * the base class's result. Otherwise, returning true leaves the parser on the parent's end
         * tag or on the first child it does not recognise. False means the base class failed or
         * the parser threw. When both flags are false, the base class is not consulted at all.
         */
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
        {
            try
            {

            // Attributes can only be read while the parser stands on the start tag, so
            // attributes-only mode skips this advance.
            if (!bAttributesOnly && xpp.getName().equals(ParentNodeName))
            {
                // advance to the first child element; an element without children ends here
                int tagType;
                do
                {
                    tagType = xpp.next();
                    String TagName = xpp.getName();
                    if (tagType == XmlPullParser.END_TAG && TagName == ParentNodeName)
                        return true;
                } while (tagType != XmlPullParser.START_TAG);

            }
            }
            catch(Exception e)
            {
             return false;
            }
            // Attributes-only mode ends here, without touching child elements.
            if (bAttributesOnly)
            {
               if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
                   return false;
               return true;
            }
            // Base-class elements are read first, matching the order serializeElements writes
            // them. The loop below starts wherever the base class left the parser.
            if (bElementsOnly && !super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
            {
                return false;
            }

            try
            {
            // Skips the loop when there are no children: either the parent is an empty tag such as
            // <Mailbox/>, or the parser already stands on the parent's end tag.
            if (!(xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName))
                    && !(xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
            {
                String sCurrTag = "";
                int nDepth = 0;
                // Example: for <Mailbox><Name>a</Name><EmailAddress>b</EmailAddress></Mailbox>,
                // nextText leaves the parser on </Name>. The condition then advances it to
                // <EmailAddress> and repeats. After </EmailAddress>, the next event is </Mailbox>,
                // which ends the loop.
                do
                {
                    sCurrTag = xpp.getName();
                    // Name and depth are recorded so the loop condition can tell whether a nested
                    // parser already moved on to a new element.
                    nDepth  = xpp.getDepth();
                    // Children are matched by name, so they may arrive in any order. A repeated
                    // child overwrites the earlier value.
                    if (xpp.getName().equals("Name"))
                    {
                        try 
                        {
                        // nextText leaves the parser on this child's end tag, so the loop
                        // condition has to advance it.
                        String valstr = xpp.nextText();
                        // The field is looked up by its name as a string. Renaming the field makes
                        // getField throw, and the empty catch then silently leaves the field
                        // unchanged. Conversion errors are swallowed the same way, so a bad value
                        // keeps whatever the field held before.
                        Name = (String)WebServiceProxyBase.convertObject(valstr, getClass().getField("Name").getType());
                         }
                        catch(Exception e)
                        {
                        }

                    }
                    else
                    if (xpp.getName().equals("EmailAddress"))
                    {
                        try 
                        {
                        String valstr = xpp.nextText();
                        EmailAddress = (String)WebServiceProxyBase.convertObject(valstr, getClass().getField("EmailAddress").getType());
                         }
                        catch(Exception e)
                        {
                        }

                    }
                    else
                    if (xpp.getName().equals("RoutingType"))
                    {
                        try 
                        {
                        String valstr = xpp.nextText();
                        RoutingType = (String)WebServiceProxyBase.convertObject(valstr, getClass().getField("RoutingType").getType());
                         }
                        catch(Exception e)
                        {
                        }

                    }
                    else
                    if (xpp.getName().equals("MailboxType"))
                    {
                        try 
                        {
                        String valstr = xpp.nextText();
                        MailboxType = (MailboxTypeType)WebServiceProxyBase.convertObject(valstr, getClass().getField("MailboxType").getType());
                         }
                        catch(Exception e)
                        {
                        }

                    }
                    else
                    if (xpp.getName().equals("ItemId"))
                    {
                        // A new ItemIdType is built for every ItemId element and replaces the
                        // previous one only after its own parse returns. That parse's result is
                        // not checked, so a partly filled object is still stored.
                        ItemIdType ItemIdvalue = new ItemIdType();
                        ItemIdvalue.ParentTag = "ItemId";
                        ItemIdvalue.deserialize(xpp, xpp.getName());
                        ItemId = ItemIdvalue;
                    }
                    else
                        break;
                    // a child parser that already stopped on a new start tag is handled without advancing
                } while ((xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()))
                        || xpp.next() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName));
            }
            }
            catch(XmlPullParserException e)
            {
             // Fields already set before the error keep their values; the object is not reset.
             return false;
            }
            catch(IOException e)
            {
             return false;
            }
            // Also reached when nothing was parsed, for example for an element with no children.
            return true;
        }

    }

    /**
     * Constant names are written as-is into the MailboxType element, so renaming one changes the
     * XML that is sent.
     */
    public enum MailboxTypeType 
    { 
        Mailbox ,
        PublicDL ,
        PrivateDL ,
        Contact ,
        PublicFolder 
    };

    public enum ResponseCodeType 
    { 
        NoError ,
        ErrorAccessDenied ,
        ErrorAccountDisabled ,
        ErrorAddDelegatesFailed ,
        ErrorAddressSpaceNotFound ,
        ErrorADOperation ,
        ErrorADSessionFilter ,
        ErrorADUnavailable ,
        ErrorAutoDiscoverFailed ,
        ErrorAffectedTaskOccurrencesRequired ,
        ErrorAttachmentSizeLimitExceeded ,
        ErrorAvailabilityConfigNotFound ,
        ErrorBatchProcessingStopped ,
        ErrorCalendarCannotMoveOrCopyOccurrence ,
        ErrorCalendarCannotUpdateDeletedItem ,
        ErrorCalendarCannotUseIdForOccurrenceId ,
        ErrorCalendarCannotUseIdForRecurringMasterId ,
        ErrorCalendarDurationIsTooLong ,
        ErrorCalendarEndDateIsEarlierThanStartDate ,
        ErrorCalendarFolderIsInvalidForCalendarView ,
        ErrorCalendarInvalidAttributeValue ,
        ErrorCalendarInvalidDayForTimeChangePattern ,
        ErrorCalendarInvalidDayForWeeklyRecurrence ,
        ErrorCalendarInvalidPropertyState ,
        ErrorCalendarInvalidPropertyValue ,
        ErrorCalendarInvalidRecurrence ,
        ErrorCalendarInvalidTimeZone ,
        ErrorCalendarIsDelegatedForAccept ,
        ErrorCalendarIsDelegatedForDecline ,
        ErrorCalendarIsDelegatedForRemove ,
        ErrorCalendarIsDelegatedForTentative ,
        ErrorCalendarIsNotOrganizer ,
        ErrorCalendarIsOrganizerForAccept ,
        ErrorCalendarIsOrganizerForDecline ,
        ErrorCalendarIsOrganizerForRemove ,
        ErrorCalendarIsOrganizerForTentative ,
        ErrorCalendarOccurrenceIndexIsOutOfRecurrenceRange ,
        ErrorCalendarOccurrenceIsDeletedFromRecurrence ,
        ErrorCalendarOutOfRange ,
        ErrorCalendarMeetingRequestIsOutOfDate ,
        ErrorCalendarViewRangeTooBig ,
        ErrorCannotCreateCalendarItemInNonCalendarFolder ,
        ErrorCannotCreateContactInNonContactFolder ,
        ErrorCannotCreatePostItemInNonMailFolder ,
        ErrorCannotCreateTaskInNonTaskFolder ,
        ErrorCannotDeleteObject ,
        ErrorCannotOpenFileAttachment ,
        ErrorCannotDeleteTaskOccurrence ,
        ErrorCannotSetCalendarPermissionOnNonCalendarFolder ,
        ErrorCannotSetNonCalendarPermissionOnCalendarFolder ,
        ErrorCannotSetPermissionUnknownEntries ,
        ErrorCannotUseFolderIdForItemId ,
        ErrorCannotUseItemIdForFolderId ,
        ErrorChangeKeyRequired ,
        ErrorChangeKeyRequiredForWriteOperations ,
        ErrorConnectionFailed ,
        ErrorContentConversionFailed ,
        ErrorCorruptData ,
        ErrorCreateItemAccessDenied ,
        ErrorCreateManagedFolderPartialCompletion ,
        ErrorCreateSubfolderAccessDenied ,
        ErrorCrossMailboxMoveCopy ,
        ErrorDataSizeLimitExceeded ,
        ErrorDataSourceOperation ,
        ErrorDelegateAlreadyExists ,
        ErrorDelegateCannotAddOwner ,
        ErrorDelegateMissingConfiguration ,
        ErrorDelegateNoUser ,
        ErrorDelegateValidationFailed ,
        ErrorDeleteDistinguishedFolder ,
        ErrorDeleteItemsFailed ,
        ErrorDistinguishedUserNotSupported ,
        ErrorDuplicateInputFolderNames ,
        ErrorDuplicateUserIdsSpecified ,
        ErrorEmailAddressMismatch ,
        ErrorEventNotFound ,
        ErrorExpiredSubscription ,
        ErrorFolderCorrupt ,
        ErrorFolderNotFound ,
        ErrorFolderPropertRequestFailed ,
        ErrorFolderSave ,
        ErrorFolderSaveFailed ,
        ErrorFolderSavePropertyError ,
        ErrorFolderExists ,
        ErrorFreeBusyGenerationFailed ,
        ErrorGetServerSecurityDescriptorFailed ,
        ErrorImpersonateUserDenied ,
        ErrorImpersonationDenied ,
        ErrorImpersonationFailed ,
        ErrorIncorrectSchemaVersion ,
        ErrorIncorrectUpdatePropertyCount ,
        ErrorIndividualMailboxLimitReached ,
        ErrorInsufficientResources ,
        ErrorInternalServerError ,
        ErrorInternalServerTransientError ,
        ErrorInvalidAccessLevel ,
        ErrorInvalidAttachmentId ,
        ErrorInvalidAttachmentSubfilter ,
        ErrorInvalidAttachmentSubfilterTextFilter ,
        ErrorInvalidAuthorizationContext ,
        ErrorInvalidChangeKey ,
        ErrorInvalidClientSecurityContext ,
        ErrorInvalidCompleteDate ,
        ErrorInvalidCrossForestCredentials ,
        ErrorInvalidDelegatePermission ,
        ErrorInvalidDelegateUserId ,
        ErrorInvalidExcludesRestriction ,
        ErrorInvalidExpressionTypeForSubFilter ,
        ErrorInvalidExtendedProperty ,
        ErrorInvalidExtendedPropertyValue ,
        ErrorInvalidFolderId ,
        ErrorInvalidFolderTypeForOperation ,
        ErrorInvalidFractionalPagingParameters ,
        ErrorInvalidFreeBusyViewType ,
        ErrorInvalidId ,
        ErrorInvalidIdEmpty ,
        ErrorInvalidIdMalformed ,
        ErrorInvalidIdMalformedEwsLegacyIdFormat ,
        ErrorInvalidIdMonikerTooLong ,
        ErrorInvalidIdNotAnItemAttachmentId ,
        ErrorInvalidIdReturnedByResolveNames ,
        ErrorInvalidIdStoreObjectIdTooLong ,
        ErrorInvalidIdTooManyAttachmentLevels ,
        ErrorInvalidIdXml ,
        ErrorInvalidIndexedPagingParameters ,
        ErrorInvalidInternetHeaderChildNodes ,
        ErrorInvalidItemForOperationCreateItemAttachment ,
        ErrorInvalidItemForOperationCreateItem ,
        ErrorInvalidItemForOperationAcceptItem ,
        ErrorInvalidItemForOperationDeclineItem ,
        ErrorInvalidItemForOperationCancelItem ,
        ErrorInvalidItemForOperationExpandDL ,
        ErrorInvalidItemForOperationRemoveItem ,
        ErrorInvalidItemForOperationSendItem ,
        ErrorInvalidItemForOperationTentative ,
        ErrorInvalidManagedFolderProperty ,
        ErrorInvalidManagedFolderQuota ,
        ErrorInvalidManagedFolderSize ,
        ErrorInvalidMergedFreeBusyInterval ,
        ErrorInvalidNameForNameResolution ,
        ErrorInvalidOperation ,
        ErrorInvalidNetworkServiceContext ,
        ErrorInvalidOofParameter ,
        ErrorInvalidPagingMaxRows ,
        ErrorInvalidParentFolder ,
        ErrorInvalidPercentCompleteValue ,
        ErrorInvalidPermissionSettings ,
        ErrorInvalidUserInfo ,
        ErrorInvalidPropertyAppend ,
        ErrorInvalidPropertyDelete ,
        ErrorInvalidPropertyForExists ,
        ErrorInvalidPropertyForOperation ,
        ErrorInvalidPropertyRequest ,
        ErrorInvalidPropertySet ,
        ErrorInvalidPropertyUpdateSentMessage ,
        ErrorInvalidProxySecurityContext ,
        ErrorInvalidPullSubscriptionId ,
        ErrorInvalidPushSubscriptionUrl ,
        ErrorInvalidRecipients ,
        ErrorInvalidRecipientSubfilter ,
        ErrorInvalidRecipientSubfilterComparison ,
        ErrorInvalidRecipientSubfilterOrder ,
        ErrorInvalidRecipientSubfilterTextFilter ,
        ErrorInvalidReferenceItem ,
        ErrorInvalidRequest ,
        ErrorInvalidRestriction ,
        ErrorInvalidRoutingType ,
        ErrorInvalidScheduledOofDuration ,
        ErrorInvalidSecurityDescriptor ,
        ErrorInvalidSendItemSaveSettings ,
        ErrorInvalidSerializedAccessToken ,
        ErrorInvalidServerVersion ,
        ErrorInvalidSid ,
        ErrorInvalidSmtpAddress ,
        ErrorInvalidSubfilterType ,
        ErrorInvalidSubfilterTypeNotAttendeeType ,
        ErrorInvalidSubfilterTypeNotRecipientType ,
        ErrorInvalidSubscription ,
        ErrorInvalidSubscriptionRequest ,
        ErrorInvalidSyncStateData ,
        ErrorInvalidTimeInterval ,
        ErrorInvalidUserOofSettings ,
        ErrorInvalidUserPrincipalName ,
        ErrorInvalidUserSid ,
        ErrorInvalidUserSidMissingUPN ,
        ErrorInvalidValueForProperty ,
        ErrorInvalidWatermark ,
        ErrorIrresolvableConflict ,
        ErrorItemCorrupt ,
        ErrorItemNotFound ,
        ErrorItemPropertyRequestFailed ,
        ErrorItemSave ,
        ErrorItemSavePropertyError ,
        ErrorLegacyMailboxFreeBusyViewTypeNotMerged ,
        ErrorLocalServerObjectNotFound ,
        ErrorLogonAsNetworkServiceFailed ,
        ErrorMailboxConfiguration ,
        ErrorMailboxDataArrayEmpty ,
        ErrorMailboxDataArrayTooBig ,
        ErrorMailboxLogonFailed ,
        ErrorMailboxMoveInProgress ,
        ErrorMailboxStoreUnavailable ,
        ErrorMailRecipientNotFound ,
        ErrorManagedFolderAlreadyExists ,
        ErrorManagedFolderNotFound ,
        ErrorManagedFoldersRootFailure ,
        ErrorMeetingSuggestionGenerationFailed ,
        ErrorMessageDispositionRequired ,
        ErrorMessageSizeExceeded ,
        ErrorMimeContentConversionFailed ,
        ErrorMimeContentInvalid ,
        ErrorMimeContentInvalidBase64String ,
        ErrorMissingArgument ,
        ErrorMissingEmailAddress ,
        ErrorMissingEmailAddressForManagedFolder ,
        ErrorMissingInformationEmailAddress ,
        ErrorMissingInformationReferenceItemId ,
        ErrorMissingItemForCreateItemAttachment ,
        ErrorMissingManagedFolderId ,
        ErrorMissingRecipients ,
        ErrorMissingUserIdInformation ,
        ErrorMoreThanOneAccessModeSpecified ,
        ErrorMoveCopyFailed ,
        ErrorMoveDistinguishedFolder ,
        ErrorNameResolutionMultipleResults ,
        ErrorNameResolutionNoMailbox ,
        ErrorNameResolutionNoResults ,
        ErrorNoCalendar ,
        ErrorNoDestinationCASDueToKerberosRequirements ,
        ErrorNoDestinationCASDueToSSLRequirements ,
        ErrorNoDestinationCASDueToVersionMismatch ,
        ErrorNoFolderClassOverride ,
        ErrorNoFreeBusyAccess ,
        ErrorNonExistentMailbox ,
        ErrorNonPrimarySmtpAddress ,
        ErrorNoPropertyTagForCustomProperties ,
        ErrorNoPublicFolderReplicaAvailable ,
        ErrorNoRespondingCASInDestinationSite ,
        ErrorNotDelegate ,
        ErrorNotEnoughMemory ,
        ErrorObjectTypeChanged ,
        ErrorOccurrenceCrossingBoundary ,
        ErrorOccurrenceTimeSpanTooBig ,
        ErrorOperationNotAllowedWithPublicFolderRoot ,
        ErrorParentFolderIdRequired ,
        ErrorParentFolderNotFound ,
        ErrorPasswordChangeRequired ,
        ErrorPasswordExpired ,
        ErrorPropertyUpdate ,
        ErrorPropertyValidationFailure ,
        ErrorProxiedSubscriptionCallFailure ,
        ErrorProxyCallFailed ,
        ErrorProxyGroupSidLimitExceeded ,
        ErrorProxyRequestNotAllowed ,
        ErrorProxyRequestProcessingFailed ,
        ErrorProxyTokenExpired ,
        ErrorPublicFolderRequestProcessingFailed ,
        ErrorPublicFolderServerNotFound ,
        ErrorQueryFilterTooLong ,
        ErrorQuotaExceeded ,
        ErrorReadEventsFailed ,
        ErrorReadReceiptNotPending ,
        ErrorRecurrenceEndDateTooBig ,
        ErrorRecurrenceHasNoOccurrence ,
        ErrorRemoveDelegatesFailed ,
        ErrorRequestAborted ,
        ErrorRequestStreamTooBig ,
        ErrorRequiredPropertyMissing ,
        ErrorResolveNamesInvalidFolderType ,
        ErrorResolveNamesOnlyOneContactsFolderAllowed ,
        ErrorResponseSchemaValidation ,
        ErrorRestrictionTooLong ,
        ErrorRestrictionTooComplex ,
        ErrorResultSetTooBig ,
        ErrorInvalidExchangeImpersonationHeaderData ,
        ErrorSavedItemFolderNotFound ,
        ErrorSchemaValidation ,
        ErrorSearchFolderNotInitialized ,
        ErrorSendAsDenied ,
        ErrorSendMeetingCancellationsRequired ,
        ErrorSendMeetingInvitationsOrCancellationsRequired ,
        ErrorSendMeetingInvitationsRequired ,
        ErrorSentMeetingRequestUpdate ,
        ErrorSentTaskRequestUpdate ,
        ErrorServerBusy ,
        ErrorServiceDiscoveryFailed ,
        ErrorStaleObject ,
        ErrorSubscriptionAccessDenied ,
        ErrorSubscriptionDelegateAccessNotSupported ,
        ErrorSubscriptionNotFound ,
        ErrorSyncFolderNotFound ,
        ErrorTimeIntervalTooBig ,
        ErrorTimeoutExpired ,
        ErrorToFolderNotFound ,
        ErrorTokenSerializationDenied ,
        ErrorUpdatePropertyMismatch ,
        ErrorUnableToGetUserOofSettings ,
        ErrorUnsupportedSubFilter ,
        ErrorUnsupportedCulture ,
        ErrorUnsupportedMapiPropertyType ,
        ErrorUnsupportedMimeConversion ,
        ErrorUnsupportedPathForQuery ,
        ErrorUnsupportedPathForSortGroup ,
        ErrorUnsupportedPropertyDefinition ,
        ErrorUnsupportedQueryFilter ,
        ErrorUnsupportedRecurrence ,
        ErrorUnsupportedTypeForConversion ,
        ErrorUpdateDelegatesFailed ,
        ErrorVoiceMailNotImplemented ,
        ErrorVirusDetected ,
        ErrorVirusMessageDeleted ,
        ErrorWebRequestInInvalidState ,
        ErrorWin32InteropError ,
        ErrorWorkingHoursSaveFailed ,
        ErrorWorkingHoursXmlMalformed 
    };

    public enum DistinguishedFolderIdNameType 
    { 
        calendar ,
        contacts ,
        deleteditems ,
        drafts ,
        inbox ,
        journal ,
        notes ,
        outbox ,
        sentitems ,
        tasks ,
        msgfolderroot ,
        publicfoldersroot ,
        root ,
        junkemail ,
        searchfolders ,
        voicemail 
    };



}
