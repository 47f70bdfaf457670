package com.fennolix.activesync.codepages;

/**
 * The ActiveSync WBXML code pages (MS-ASWBXML). Each page is an enum whose ordinal is the tag token:
 * the first five constants stand for the WBXML global tokens 0x00-0x04, so the first tag is 0x05.
 * UnusedNN constants keep the ordinals of tokens a page does not define. {@code code} is the page number.
 */
public class CodePages
{
	/**
	 * The ordinal is the token, so Sync is 0x05 and HeartbeatInterval is 0x29. Inserting, removing
	 * or reordering a constant shifts every token after it, so new tags can only go at the end.
	 */
	public enum AirSync
	{
		/**
		 * The same five constants lead every page, so ordinal() gives the token with no offset on
		 * any page. They are never tags of the page itself.
		 */
		SWITCH_PAGE, END, ENTITY, STR_I, LITERAL,
		/**
		 * A token means something only together with its page: Status is 0x0E here but 0x0B in
		 * Provision. A token is therefore read against the page chosen by the last SWITCH_PAGE.
		 */
		Sync, Responses, Add, Change, Delete, Fetch, SyncKey, ClientId, ServerId, Status, Collection, Class,
		Version, CollectionId, GetChanges, MoreAvailable, WindowSize, Commands, Options, FilterType, Truncation,
		RTFTruncation, Conflict, Collections, ApplicationData, DeletesAsMoves, NotifyGUID, Supported, SoftDelete,
		MIMESupport, MIMETruncation, Wait, Limit, Partial, ConversationMode, MaxItems, HeartbeatInterval;

		/**
		 * The page number that SWITCH_PAGE carries. It does not follow the order of the enums in
		 * this class: Calendar is 4 after Email's 2, and ItemOperations is 20 after Settings' 18.
		 */
		public static final int code = 0;
	}

	public enum Contacts
	{
		SWITCH_PAGE, END, ENTITY, STR_I, LITERAL,
		Anniversary, AssistantName, AssistantPhoneNumber, Birthday, Body, BodySize, BodyTruncated,
		Business2PhoneNumber, BusinessCity, BusinessCountry, BusinessPostalCode, BusinessState, BusinessStreet,
		BusinessFaxNumber, BusinessPhoneNumber, CarPhoneNumber, Categories, Category, Children, Child, CompanyName,
		Department, Email1Address, Email2Address, Email3Address, FileAs, FirstName, Home2PhoneNumber, HomeCity,
		HomeCountry, HomePostalCode, HomeState, HomeStreet, HomeFaxNumber, HomePhoneNumber, JobTitle, LastName,
		MiddleName, MobilePhoneNumber, OfficeLocation, OtherCity, OtherCountry, OtherPostalCode, OtherState,
		OtherStreet, PagerNumber, RadioPhoneNumber, Spouse, Suffix, Title, WebPage, YomiCompanyName, YomiFirstName,
		/**
		 * WeightedRank is 0x3E, one below the six-bit limit noted on Email.
		 */
		YomiLastName, CompressedRTF, Picture, Alias, WeightedRank;

		public static final int code = 1;
	}

	public enum Email
	{
		SWITCH_PAGE, END, ENTITY, STR_I, LITERAL,
		Attachment, Attachments, AttName, AttSize, Att0Id, AttMethod, AttRemoved, Body, BodySize, BodyTruncated,
		DateReceived, DisplayName, DisplayTo, Importance, MessageClass, Subject, Read, To, CC, From, ReplyTo,
		AllDayEvent, Categories, Category, DtStamp, EndTime, InstanceType, BusyStatus, Location, MeetingRequest,
		Organizer, RecurrenceId, Reminder, ResponseRequested, Recurrences, Recurrence, Recurrence_Type,
		Recurrence_Until, Recurrence_Occurrences, Recurrence_Interval, Recurrence_DayOfWeek, Recurrence_DayOfMonth,
		Recurrence_WeekOfMonth, Recurrence_MonthOfYear, StartTime, Sensitivity, TimeZone, GlobalObjId, ThreadTopic,
		MIMEData, MIMETruncated, MIMESize, InternetCPID, Flag, FlagStatus, ContentClass, FlagType, CompleteTime,
		/**
		 * A WBXML tag token has six bits, because 0x40 and 0x80 flag content and attributes. Email
		 * is full: DisallowNewTimeProposal is 0x3F, and one more constant here would spill into
		 * the content bit.
		 */
		DisallowNewTimeProposal;

		public static final int code = 2;
	}

	public enum Calendar
	{
		SWITCH_PAGE, END, ENTITY, STR_I, LITERAL,
		TimeZone, AllDayEvent, Attendees, Attendee, Attendee_Email, Attendee_Name, Body, BodyTruncated, BusyStatus,
		Categories, Category, Compressed_RTF, DtStamp, EndTime, Exception, Exceptions, Exception_Deleted,
		Exception_StartTime, Location, MeetingStatus, Organizer_Email, Organizer_Name, Recurrence, Recurrence_Type,
		Recurrence_Until, Recurrence_Occurrences, Recurrence_Interval, Recurrence_DayOfWeek, Recurrence_DayOfMonth,
		Recurrence_WeekOfMonth, Recurrence_MonthOfYear, Reminder, Sensitivity, Subject, StartTime, UID,
		/**
		 * Unused2B to Unused32 hold tokens 0x2B-0x32. This keeps DisallowNewTimeProposal at 0x33
		 * and OnlineMeetingExternalLink at 0x3B.
		 */
		Attendee_Status, Attendee_Type, Unused2B, Unused2C, Unused2D, Unused2E, Unused2F, Unused30, Unused31,
		Unused32, DisallowNewTimeProposal, ResponseRequested, AppointmentReplyTime, ResponseType, CalendarType,
		IsLeapMonth, FirstDayOfWeek, OnlineMeetingConfLink, OnlineMeetingExternalLink;

		public static final int code = 4;
	}

	public enum Move
	{
		SWITCH_PAGE, END, ENTITY, STR_I, LITERAL,
		MoveItems, Move, SrcMsgId, SrcFldId, DstFldId, Response, Status, DstMsgId;

		public static final int code = 5;
	}

	public enum ItemEstimate
	{
		SWITCH_PAGE, END, ENTITY, STR_I, LITERAL,
		GetItemEstimate, Version, Collections, Collection, Class, CollectionId, DateTime, Estimate, Response,
		Status;

		public static final int code = 6;
	}

	public enum FolderHierarchy
	{
		SWITCH_PAGE, END, ENTITY, STR_I, LITERAL,
		Folders, Folder, DisplayName, ServerId, ParentId, Type, Response, Status, ContentClass, Changes, Add,
		Delete, Update, SyncKey, FolderCreate, FolderDelete, FolderUpdate, FolderSync, Count, Version;

		public static final int code = 7;
	}

	public enum MeetingResponse
	{
		SWITCH_PAGE, END, ENTITY, STR_I, LITERAL,
		CalId, CollectionId, MeetingResponse, ReqId, Request, Result, Status, UserResponse, Version, InstanceId;

		public static final int code = 8;
	}

	public enum Tasks
	{
		SWITCH_PAGE, END, ENTITY, STR_I, LITERAL,
		Body, BodySize, BodyTruncated, Categories, Category, Complete, DateCompleted, DueDate, UtcDueDate,
		Importance, Recurrence, Recurrence_Type, Recurrence_Start, Recurrence_Until, Recurrence_Occurrences,
		Recurrence_Interval, Recurrence_DayOfMonth, Recurrence_DayOfWeek, Recurrence_WeekOfMonth,
		Recurrence_MonthOfYear, Recurrence_Regenerate, Recurrence_DeadOccur, ReminderSet, ReminderTime,
		Sensitivity, StartDate, UtcStartDate, Subject, CompressedRTF, OrdinalDate, SubOrdinalDate, CalendarType,
		IsLeapMonth, FirstDayOfWeek;

		public static final int code = 9;
	}

	public enum ResolveRecipients
	{
		SWITCH_PAGE, END, ENTITY, STR_I, LITERAL,
		ResolveRecipients, Response, Status, Type, Recipient, DisplayName, EmailAddress, Certificates, Certificate,
		MiniCertificate, Options, To, CertificateRetrieval, RecipientCount, MaxCertificates,
		MaxAmbiguousRecipients, CertificateCount, Availability, StartTime, EndTime, MergedFreeBusy, Picture,
		MaxSize, Data, MaxPictures;

		public static final int code = 10;
	}

	public enum ValidateCert
	{
		SWITCH_PAGE, END, ENTITY, STR_I, LITERAL,
		ValidateCert, Certificates, Certificate, CertificateChain, CheckCRL, Status;

		public static final int code = 11;
	}

	public enum Contacts2
	{
		SWITCH_PAGE, END, ENTITY, STR_I, LITERAL,
		CustomerId, GovernmentId, IMAddress, IMAddress2, IMAddress3, ManagerName, CompanyMainPhone, AccountName,
		NickName, MMS;

		public static final int code = 12;
	}

	public enum Ping
	{
		SWITCH_PAGE, END, ENTITY, STR_I, LITERAL,
		Ping, AutdState, Status, HeartbeatInterval, Folders, Folder, Id, Class, MaxFolders;

		public static final int code = 13;
	}

	public enum Provision
	{
		SWITCH_PAGE, END, ENTITY, STR_I, LITERAL,
		Provision, Policies, Policy, PolicyType, PolicyKey, Data, Status, RemoteWipe, EASProvisionDoc,
		DevicePasswordEnabled, AlphanumericDevicePasswordRequired, RequireStorageCardEncryption,
		/**
		 * Unused12 holds 0x12, between PasswordRecoveryEnabled (0x11) and AttachmentsEnabled
		 * (0x13).
		 */
		PasswordRecoveryEnabled, Unused12, AttachmentsEnabled, MinDevicePasswordLength,
		MaxInactivityTimeDeviceLock, MaxDevicePasswordFailedAttempts, MaxAttachmentSize, AllowSimpleDevicePassword,
		DevicePasswordExpiration, DevicePasswordHistory, AllowStorageCard, AllowCamera, RequireDeviceEncryption,
		AllowUnsignedApplications, AllowUnsignedInstallationPackages, MinDevicePasswordComplexCharacters,
		AllowWiFi, AllowTextMessaging, AllowPOPIMAPEmail, AllowBluetooth, AllowIrDA, RequireManualSyncWhenRoaming,
		AllowDesktopSync, MaxCalendarAgeFilter, AllowHTMLEmail, MaxEmailAgeFilter, MaxEmailBodyTruncationSize,
		MaxEmailHTMLBodyTruncationSize, RequireSignedSMIMEMessages, RequireEncryptedSMIMEMessages,
		RequireSignedSMIMEAlgorithm, RequireEncryptionSMIMEAlgorithm, AllowSMIMEEncryptionAlgorithmNegotiation,
		AllowSMIMESoftCerts, AllowBrowser, AllowConsumerEmail, AllowRemoteDesktop, AllowInternetSharing,
		UnapprovedInROMApplicationList, ApplicationName, ApprovedApplicationList, Hash;

		public static final int code = 14;
	}

	public enum Search
	{
		SWITCH_PAGE, END, ENTITY, STR_I, LITERAL,
		Search, Stores, Store, Name, Query, Options, Range, Status, Response, Result, Properties, Total, EqualTo,
		Value, And, Or, FreeText, SubstringOp, DeepTraversal, LongId, RebuildResults, LessThan, GreaterThan,
		Schema, Supported, UserName, Password, ConversationId, Picture, MaxSize, MaxPictures;

		public static final int code = 15;
	}

	public enum GAL
	{
		SWITCH_PAGE, END, ENTITY, STR_I, LITERAL,
		DisplayName, Phone, Office, Title, Company, Alias, FirstName, LastName, HomePhone, MobilePhone,
		EmailAddress, Picture, Status, Data;

		public static final int code = 16;
	}

	public enum AirSyncBase
	{
		SWITCH_PAGE, END, ENTITY, STR_I, LITERAL,
		/**
		 * Unused09 holds 0x09, so Body stays at 0x0A.
		 */
		BodyPreference, Type, TruncationSize, AllOrNone, Unused09, Body, Data, EstimatedDataSize, Truncated,
		Attachments, Attachment, DisplayName, FileReference, Method, ContentId, ContentLocation, IsInline,
		NativeBodyType, ContentType, Preview, BodyPartPreference, BodyPart, Status;

		public static final int code = 17;
	}

	public enum Settings
	{
		SWITCH_PAGE, END, ENTITY, STR_I, LITERAL,
		Settings, Status, Get, Set, Oof, OofState, StartTime, EndTime, OofMessage, AppliesToInternal,
		AppliesToExternalKnown, AppliesToExternalUnknown, Enabled, ReplyMessage, BodyType, DevicePassword,
		Password, DeviceInformaton, Model, IMEI, FriendlyName, OS, OSLanguage, PhoneNumber, UserInformation,
		EmailAddresses, SmtpAddress, UserAgent, EnableOutboundSMS, MobileOperator, PrimarySmtpAddress, Accounts,
		/**
		 * Unused2A holds 0x2A, which puts RightsManagementInformation at 0x2B.
		 */
		Account, AccountId, AccountName, UserDisplayName, SendDisabled, Unused2A, RightsManagementInformation;

		public static final int code = 18;
	}

	public enum ItemOperations
	{
		SWITCH_PAGE, END, ENTITY, STR_I, LITERAL,
		ItemOperations, Fetch, Store, Options, Range, Total, Properties, Data, Status, Response, Version, Schema,
		Part, EmptyFolderContents, DeleteSubFolders, UserName, Password, Move, DstFldId, ConversationId, MoveAlways;

		public static final int code = 20;
	}

	public enum ComposeMail
	{
		SWITCH_PAGE, END, ENTITY, STR_I, LITERAL,
		/**
		 * Unused0A holds 0x0A, which keeps Source at 0x0B.
		 */
		SendMail, SmartForward, SmartReply, SaveInSentItems, ReplaceMime, Unused0A, Source, FolderId, ItemId,
		LongId, InstanceId, Mime, ClientId, Status, AccountId;

		public static final int code = 21;
	}

	public enum Email2
	{
		SWITCH_PAGE, END, ENTITY, STR_I, LITERAL,
		UmCallerID, UmUserNotes, UmAttDuration, UmAttOrder, ConversationId, ConversationIndex, LastVerbExecuted,
		LastVerbExecutionTime, ReceivedAsBcc, Sender, CalendarType, IsLeapMonth, AccountId, FirstDayOfWeek,
		MeetingMessageType;

		public static final int code = 22;
	}

	public enum Notes
	{
		SWITCH_PAGE, END, ENTITY, STR_I, LITERAL,
		Subject, MessageClass, LastModifiedDate, Categories, Category;

		public static final int code = 23;
	}

	public enum RightsManagement
	{
		SWITCH_PAGE, END, ENTITY, STR_I, LITERAL,
		RightsManagementSupport, RightsManagementTemplates, RightsManagementTemplate, RightsManagementLicense,
		EditAllowed, ReplyAllowed, ReplyAllAllowed, ForwardAllowed, ModifyRecipientsAllowed, ExtractAllowed,
		PrintAllowed, ExportAllowed, ProgrammaticAccessAllowed, Owner, ContentExpiryDate, TemplateID, TemplateName,
		TemplateDescription, ContentOwner, RemoveRightsManagementDistribution;

		public static final int code = 24;
	}
}
