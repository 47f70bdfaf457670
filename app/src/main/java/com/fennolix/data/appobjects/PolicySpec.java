/*
 * Holds a fixed catalogue of named policies and a set of user setting names, both built once when
 * the class is first loaded. Each policy is a PolicySpec that pairs a string name with an int
 * code, a string resource id for its description and a small type number. The static block fills
 * two Hashtables. getPolicySpec then resolves a policy name to its shared PolicySpec, and the two
 * list getters hand out the tables themselves. Nothing is added to or removed from either table by
 * this class after loading, so any later change comes from a caller that holds one of the returned
 * tables.
 */
package com.fennolix.data.appobjects;

import com.fennolix.droid20.nitroid.R;

import java.util.Hashtable;

/**
 * Serves as both the record type for one policy and the static registry of every known policy, so
 * a caller never builds a PolicySpec itself to look one up; it asks getPolicySpec for the single
 * shared instance created during class loading.
 */
public class PolicySpec {

	/**
	 * Zero is the code of the placeholder policy stored under POL_NAME_NONE, and it is also the
	 * default that the PolicyCode field holds before the constructor assigns a real code.
	 */
	public final static int POL_CODE_NONE = 0;
	/**
	 * Kept far above every other code, so a range check written against the ordinary codes (for
	 * example code below 10000) will not match it by accident; its table entry uses the name
	 * POL_NAME_ResetPolicies.
	 */
	public final static int POL_CODE_ResetPolicies = 10000;

	/**
	 * Codes 1 through 27 form one unbroken run, and each of them has a POL_NAME string with the
	 * same suffix further down; if a code is added here, add that name and a commands entry too,
	 * or getPolicySpec cannot return it.
	 */
	public final static int POL_CODE_DevicePasswordEnabled=1;
	public final static int POL_CODE_AlphaNumericDevicePasswordRequired=2;
	public final static int POL_CODE_DeviceEncryptionEnabled=3;
	public final static int POL_CODE_AttachmentsEnabled=4;
	public final static int POL_CODE_MinDevicePasswordLength=5;
	public final static int POL_CODE_MaxInactivityTimeDeviceLock=6;
	public final static int POL_CODE_MaxDevicePasswordFailedAttempts=7;
	public final static int POL_CODE_MaxAttachmentSize=8;
	public final static int POL_CODE_AllowSimpleDevicePassword=9;		
	public final static int POL_CODE_DevicePasswordHistoryCount=10;		
	public final static int POL_CODE_DevicePasswordExpirationDays=11;		
	public final static int POL_CODE_AllowStorageCard=12;		
	public final static int POL_CODE_RequireStorageCardEncryption=13;		
	public final static int POL_CODE_RequireDeviceEncryption=14;		
	public final static int POL_CODE_MinDevicePasswordComplexCharacters=15;		
	public final static int POL_CODE_RequireManualSyncWhenRoaming=16;		
	public final static int POL_CODE_MaxCalendarAgeFilter=17;		
	public final static int POL_CODE_AllowHTMLEmail=18;		
	public final static int POL_CODE_MaxEmailAgeFilter=19;		
	public final static int POL_CODE_MaxEmailBodyTruncationSize=20;		
	public final static int POL_CODE_MaxEmailHTMLBodyTruncationSize=21;		
	public final static int POL_CODE_RequireSignedSMIMEMessages=22;		
	public final static int POL_CODE_RequireEncryptedSMIMEMessages=23;		
	public final static int POL_CODE_RequireSignedSMIMEAlgorithm=24;		
	public final static int POL_CODE_RequireEncryptionSMIMEAlgorithm=25;		
	public final static int POL_CODE_AllowSMIMEEncryptionAlgorithmNegotiation=26;
	public final static int POL_CODE_AllowSMIMESoftCerts=27;

	/**
	 * 500 sits between the 101-134 block and the 1001-1003 block, so it does not fall inside any
	 * of the contiguous ranges declared around it.
	 */
	public final static int POL_CODE_LicenseKey = 500;

	//Android policies
	public final static int POL_CODE_DisableCopyPaste = 1001;
	/**
	 * The codes in this group (1001, 1002, 1003) begin at 1001 and do not overlap the 1-27 or
	 * 101-134 runs, so a numeric range test can tell the three groups apart.
	 */
	public final static int POL_CODE_EnableAES = 1002;
	public final static int POL_CODE_EnforceMAPsDataCollection = 1003;

	/**
	 * Codes 101 through 134 run without gaps. Each has a matching POL_NAME constant and an entry
	 * in populateCommands, so the first code not yet taken in this run is 135.
	 */
	public final static int POL_CODE_DisableCopyToPhoneBook = 101;
	public final static int POL_CODE_PhoneBookCopyFields = 102;
	public final static int POL_CODE_DisableEmailWidget = 103;
	public final static int POL_CODE_DisableCalendarWidget = 104;
	public final static int POL_CODE_DisableTaskWidget = 105;
	public final static int POL_CODE_DisableUniversalWidget = 106;
	public final static int POL_CODE_HideWidgetDataWhenLocked = 107;
	public final static int POL_CODE_HideEmailInfoOnNotificationBar = 108;
	public final static int POL_CODE_HideCalendarInfoOnNotificationBar = 109;
	public final static int POL_CODE_DisableSpeechNotification = 110;
	public final static int POL_CODE_HideTaskInfoOnNotificationBar = 111;
	public final static int POL_CODE_SuppressNewMailPopup = 112;
	public final static int POL_CODE_DisableChangeSignature = 113;
	public final static int POL_CODE_MinPINChangeInterval = 114;
	public final static int POL_CODE_FailedPINDelay = 115;
	public final static int POL_CODE_DisableEasyPINRecovery = 116;
	public final static int POL_CODE_LockOnSleep = 117;
	public final static int POL_CODE_DisableDatabaseBackup = 118;
	public final static int POL_CODE_DisableSettingsBackup = 119;
	public final static int POL_CODE_DisableReconfiguration = 120;
	public final static int POL_CODE_DisableCleanup = 121;
	public final static int POL_CODE_DisableExportTo3rdPartyWidgets = 122;
	public final static int POL_CODE_SetSignature = 123;
	public final static int POL_CODE_SetSuppressions = 124;
	public final static int POL_CODE_EmailHistory = 125;
	public final static int POL_CODE_CalendarHistory = 126;
	public final static int POL_CODE_SuppressApplicationPIN = 127;
	public final static int POL_CODE_SetPlainTextSignature = 128;
	public final static int POL_CODE_LicenseRegistrationOverride = 129;
	public final static int POL_CODE_ForcedSMIMEPinTimeout = 130;
	public final static int POL_CODE_DisablePrinting = 131;
	public final static int POL_CODE_MDMConfigKey = 132;
	public final static int POL_CODE_AppLaunchers = 133;
	public final static int POL_CODE_RequireKeyEncryption = 134;


	/**
	 * These strings are the keys of the commands table and the PolicyName of each entry. Hashtable
	 * lookup uses String.equals, so a name matches only if its case and spelling are exactly the
	 * same.
	 */
	public final static String POL_NAME_NONE="none";

	public final static String POL_NAME_DevicePasswordEnabled="DevicePasswordEnabled";	
	public final static String POL_NAME_AlphaNumericDevicePasswordRequired="AlphaNumericDevicePasswordRequired";	
	public final static String POL_NAME_DeviceEncryptionEnabled="DeviceEncryptionEnabled";	
	public final static String POL_NAME_AttachmentsEnabled="AttachmentsEnabled";	
	public final static String POL_NAME_MinDevicePasswordLength="MinDevicePasswordLength";	
	public final static String POL_NAME_MaxInactivityTimeDeviceLock="MaxInactivityTimeDeviceLock";	
	public final static String POL_NAME_MaxDevicePasswordFailedAttempts="MaxDevicePasswordFailedAttempts";	
	public final static String POL_NAME_MaxAttachmentSize="MaxAttachmentSize";	
	public final static String POL_NAME_AllowSimpleDevicePassword="AllowSimpleDevicePassword";		
	public final static String POL_NAME_DevicePasswordHistoryCount="DevicePasswordHistoryCount";		
	public final static String POL_NAME_DevicePasswordExpirationDays="DevicePasswordExpirationDays";		
	public final static String POL_NAME_AllowStorageCard="AllowStorageCard";		
	public final static String POL_NAME_RequireStorageCardEncryption="RequireStorageCardEncryption";		
	public final static String POL_NAME_RequireDeviceEncryption="RequireDeviceEncryption";		
	public final static String POL_NAME_MinDevicePasswordComplexCharacters="MinDevicePasswordComplexCharacters";		
	public final static String POL_NAME_RequireManualSyncWhenRoaming="RequireManualSyncWhenRoaming";		
	public final static String POL_NAME_MaxCalendarAgeFilter="MaxCalendarAgeFilter";		
	public final static String POL_NAME_AllowHTMLEmail="AllowHTMLEmail";		
	public final static String POL_NAME_MaxEmailAgeFilter="MaxEmailAgeFilter";		
	public final static String POL_NAME_MaxEmailBodyTruncationSize="MaxEmailBodyTruncationSize";		
	public final static String POL_NAME_MaxEmailHTMLBodyTruncationSize="MaxEmailHTMLBodyTruncationSize";		
	public final static String POL_NAME_RequireSignedSMIMEMessages="RequireSignedSMIMEMessages";		
	public final static String POL_NAME_RequireEncryptedSMIMEMessages="RequireEncryptedSMIMEMessages";		
	public final static String POL_NAME_RequireSignedSMIMEAlgorithm="RequireSignedSMIMEAlgorithm";		
	public final static String POL_NAME_RequireEncryptionSMIMEAlgorithm="RequireEncryptionSMIMEAlgorithm";		
	public final static String POL_NAME_AllowSMIMEEncryptionAlgorithmNegotiation="AllowSMIMEEncryptionAlgorithmNegotiation";	
	public final static String POL_NAME_AllowSMIMESoftCerts="AllowSMIMESoftCerts";	


	/**
	 * Holds the same text as SET_LICENSEKEY. The two live in separate tables, so the shared string
	 * causes no collision, but it does mean the same name answers a lookup in both getPolicyList
	 * and getUserConfigList.
	 */
	public final static String POL_NAME_LicenseKey = "LicenseKey";
	//Android policies
	public final static String POL_NAME_DisableCopyPaste = "DisableCopyPaste";
	public final static String POL_NAME_EnableAES = "EnableAES";
	public final static String POL_NAME_EnforceMAPsDataCollection = "EnforceMAPsDataCollection";

	public final static String POL_NAME_DisableCopyToPhoneBook="DisableCopyToPhoneBook";
	public final static String POL_NAME_PhoneBookCopyFields="PhoneBookCopyFields";
	public final static String POL_NAME_DisableEmailWidget="DisableEmailWidget";
	public final static String POL_NAME_DisableCalendarWidget="DisableCalendarWidget";
	public final static String POL_NAME_DisableTaskWidget="DisableTaskWidget";
	public final static String POL_NAME_DisableUniversalWidget="DisableUniversalWidget";
	public final static String POL_NAME_HideWidgetDataWhenLocked="HideWidgetDataWhenLocked";
	public final static String POL_NAME_HideEmailInfoOnNotificationBar="HideEmailInfoOnNotificationBar";
	public final static String POL_NAME_HideCalendarInfoOnNotificationBar="HideCalendarInfoOnNotificationBar";
	public final static String POL_NAME_DisableSpeechNotification="DisableSpeechNotification";
	public final static String POL_NAME_HideTaskInfoOnNotificationBar="HideTaskInfoOnNotificationBar";
	public final static String POL_NAME_SuppressNewMailPopup="SuppressNewMailPopup";
	public final static String POL_NAME_DisableChangeSignature="DisableChangeSignature";
	public final static String POL_NAME_MinPINChangeInterval="MinPINChangeInterval";
	public final static String POL_NAME_FailedPINDelay="FailedPINDelay";
	public final static String POL_NAME_DisableEasyPINRecovery="DisableEasyPINRecovery";
	public final static String POL_NAME_LockOnSleep="LockOnSleep";
	public final static String POL_NAME_DisableDatabaseBackup="DisableDatabaseBackup";
	public final static String POL_NAME_DisableSettingsBackup="DisableSettingsBackup";
	public final static String POL_NAME_DisableReconfiguration="DisableReconfiguration";
	public final static String POL_NAME_DisableCleanup="DisableCleanup";
	public final static String POL_NAME_DisableExportTo3rdPartyWidgets="DisableExportTo3rdPartyWidgets";
	public final static String POL_NAME_SetSignature="SetSignature";
	public final static String POL_NAME_SetSuppressions="SetSuppressions";
	public final static String POL_NAME_EmailHistory="EmailHistory";
	public final static String POL_NAME_CalendarHistory="CalendarHistory";
	public final static String POL_NAME_SuppressApplicationPIN="SuppressApplicationPIN";
	public final static String POL_NAME_SetPlainTextSignature="SetPlainTextSignature";
	public final static String POL_NAME_LicenseRegistrationOverride="LicenseRegistrationOverride";
	public final static String POL_NAME_ForcedSMIMEPinTimeout="ForcedSMIMEPinTimeout";
	public final static String POL_NAME_DisablePrinting="DisablePrinting";
	public final static String POL_NAME_MDMConfigKey="MDMConfigKey";
	public final static String POL_NAME_AppLaunchers="AppLaunchers";
	public final static String POL_NAME_RequireKeyEncryption="RequireKeyEncryption";

	/**
	 * Declared apart from the other names but still registered in populateCommands, next to the
	 * none entry and with type 1.
	 */
	public final static String POL_NAME_ResetPolicies="ResetPolicies";

	//userconfiguration items
	public final static String SET_SUPPRESSIONS = "Suppressions";
	/**
	 * Like Suppressions just above, each SET_ string is a key, and also the value, in the
	 * UserSettings table. Note that Suppressions differs from POL_NAME_SetSuppressions, so a
	 * lookup in one table with a name from the other misses.
	 */
	public final static String SET_MESSAGESIGNATURE = "MessageSignature";
	public final static String SET_MESSAGESIGNATUREPLAINTEXT = "MessageSignaturePlainText";
	public final static String SET_SUPPRESSMDMWIPE="SuppressMDMWipe";
	public final static String SET_PUSHENABLED="PushEnabled";
	/**
	 * Holds the same text as POL_NAME_LicenseKey; see that constant for what this means across the
	 * two tables.
	 */
	public final static String SET_LICENSEKEY="LicenseKey";
	public final static String SET_POLLINGFREQUENCY="PollingFrequency";
	public final static String SET_POLLATOFFPEAK="PollAtOffPeak";
	public final static String SET_OFFPEAKPOLLINTERVAL="OffPeakPollInterval";
	public final static String SET_EMAILSYNCHISTORY="EmailSyncHistory";
	public final static String SET_CALENDARSYNCHISTORY="CalendarSyncHistory";
	public final static String SET_DISABLETABLETMODE="DisableTabletMode";
	public final static String SET_HONORBACKGROUNDDATASETTING="HonorBackgroundDataSetting";
	public final static String SET_COMPACTPINSCREEN="CompactPINScreen";
	public final static String SET_DEVICETYPESTRING="DeviceTypeString";
	public final static String SET_EMAILBODYSTYLE="EmailBodyStyle";
	public final static String SET_KILLCODE="KillCode";
	public final static String SET_WIPECONFIRMATIONSMS="WipeConfirmationSMS";	
	public final static String SET_FETCHMIMEFORSECUREMESSAGES="FetchMIMEForSecureMessages";
	public final static String SET_ALWAYSSIGNOUTBOUND="AlwaysSignOutbound";	
	public final static String SET_NOTIFYSUCCESSFULPOLLING="NotifySuccessfulPolling";
	public final static String SET_NOTIFYFAILEDPOLLING="NotifyFailedPolling";
	public final static String SET_NOTIFYPASSWORDFAILURE="NotifyPasswordFailure";
	public final static String SET_NOTIFYNEWEMAIL="NotifyNewEmail";
	public final static String SET_NOTIFYAPPOINTMENTS="NotifyAppointments";
	public final static String SET_SHOWEMAILSONSTARTUP="ShowEmailsOnStartup";
	public final static String SET_ENABLEHTMLEMAIL="EnableHTMLEmail";
	public final static String SET_NODELETEONSERVER="NoDeleteOnServer";
	public final static String SET_NOMARKREADONSERVER="NoMarkReadOnServer";
	public final static String SET_UPDATECONTACTCHANGESTOPHONE="UpdateContactChangesToPhone";
	public final static String SET_DEFERSERVERUPDATES="DeferServerUpdates";
	public final static String SET_DISABLESMARTREPLIES = "DisableSmartReplies";
	public final static String SET_ALWAYSBCCSELF = "AlwaysBCCSelf";
	public final static String SET_MANUALSYNCWHENROAMING = "ManualSyncWhenRoaming";	
	public final static String SET_NORMALIZEPHONENUMBERS = "NormalizePhoneNumbers";	
	public final static String SET_EXCLUDEATTACHMENTSFROMGALLERY = "ExcludeAttachmentsFromGallery";	
	public final static String SET_APPOINTMENTREMINDERSATNONPEAKTIME = "AppointmentRemindersAtNonPeakTime";	
	public final static String SET_EMAILALERTSATNONPEAKTIME = "EmailAlertsAtNonPeakTime";	
	public final static String SET_INCLUDEPHONECONTACTSINPICKLIST = "IncludePhoneContactsInPickList";	
	public final static String SET_CLEANSDCARDONREMOTEWIPE = "CleanSDCardOnRemoteWipe";
	public final static String SET_FILTEREDTASKSONHOMESCREENANDWIDGETS = "FilteredTasksOnHomeScreenAndWidgets";
	public final static String SET_THEMENAME = "ThemeName";
	public final static String SET_EMAILTEXTVIEWSIZE = "EmailTextViewSize";
	public final static String SET_EMAILDOWNLOADSIZE = "EmailDownloadSize";
	public final static String SET_COPYTOPHONENAMEFORMAT = "CopyToPhoneNameFormat";
	public final static String SET_REMINDERREPEAT = "ReminderRepeat";
	public final static String SET_EMAILMULTISELECTORS = "EmailMultiSelectors";
	public final static String SET_EMAILSHOWSUMMARY = "EmailShowSummary";
	public final static String SET_EMAILHIGHLIGHTSENDER = "EmailHighlightSender";
	public final static String SET_EMAILSEARCHASYOUTYPE = "EmailSearchAsYouType";
	public final static String SET_EMAILFETCHEMBEDDEDIMAGES = "EmailFetchEmbeddedImages";
	public final static String SET_EMAILMOVETOANY = "EmailMoveToAny";
	public final static String SET_EMAILHIGHLIGHTUNREAD = "EmailHighlightUnread";
	public final static String SET_EMAILPREVIEWATTACHMENTS = "EmailPreviewAttachments";
	public final static String SET_EMAILALWAYSEXPANDFOLDERS = "EmailAlwaysExpandFolders";
	public final static String SET_EMAILCONFIRMDELETES = "EmailConfirmDeletes";
	public final static String SET_FORCEWEBVIEWFORTEXTEMAILS = "ForceWebViewForTextEmails";
	public final static String SET_DISABLEAUTOMARKREAD = "DisableAutoMarkRead";
	public final static String SET_EMAILTOOLBARMODE = "EmailToolbarMode";
	public final static String SET_EMAILAFTERDELETEGOTO = "EmailAfterDeleteGoto";
	public final static String SET_EMAILCONFIRMMOVE = "EmailConfirmMove";
	public final static String SET_EMAILCONFIRMJUNK = "EmailConfirmJunk";

	//calendar settings

	public final static String SET_CALENDARALLDAYEVENTSAT12 = "CalendarAllDayEventsAt12";
	/**
	 * The calendar setting names below are registered in UserSettings after the email ones, in the
	 * same key-equals-value form. Because the tables are Hashtables, the order of the put calls
	 * has no effect on lookups.
	 */
	public final static String SET_CALENDARALLDAYINWIDGET = "CalendarAllDayInWidget";
	public final static String SET_CALENDARSHOWRICHCALENDAR = "CalendarShowRichCalendar";
	public final static String SET_CALENDARSHOWUPCOMINGONLY = "CalendarShowUpcomingOnly";
	public final static String SET_CALENDARCUSTOMWEEKVIEW = "CalendarCustomWeekView";
	public final static String SET_CALENDARENABLERESOURCES = "CalendarEnableResources";
	public final static String SET_CALENDARTASKSINAGENDA = "CalendarTasksInAgenda";
	public final static String SET_CALENDAROVERDUETASKSINAGENDA = "CalendarOverdueTasksInAgenda";
	public final static String SET_CALENDARDEFAULTREMINDER = "CalendarDefaultReminder";
	public final static String SET_CALENDARDEFAULTPRIVACY = "CalendarDefaultPrivacy";
	public final static String SET_CALENDARDEFAULTSTATUS = "CalendarDefaultStatus";
	public final static String SET_CALENDARZOOM = "CalendarZoom";
	public final static String SET_CALENDARWORKSTART = "CalendarWorkStart";
	public final static String SET_CALENDARWORKEND = "CalendarWorkEnd";
	public final static String SET_CALENDARFIRSTWEEKDAY = "CalendarFirstWeekday";
	public final static String SET_CALENDARLASTWEEKDAY = "CalendarLastWeekday";


	/**
	 * The public fields stay writable after construction, and each registry entry is a single
	 * instance shared by every caller. Assigning to one of these fields on a PolicySpec taken from
	 * getPolicySpec therefore changes what every later caller sees.
	 */
	public String PolicyName = null;
	/**
	 * Receives one of the POL_CODE constants from populateCommands. POL_CODE_NONE is only what the
	 * field reads before the constructor overwrites it.
	 */
	public int PolicyCode = POL_CODE_NONE;
	/**
	 * An Android string resource id passed in as R.string.something, not text. Many entries pass
	 * R.string.none, and SetSignature and SetPlainTextSignature both pass R.string.setsignature,
	 * so two policies can show the same description.
	 */
	public int PolicyDescriptionRes = 0;
	/**
	 * Set to 1, 2 or 3 by populateCommands. Nearly all Allow, Disable, Require and Hide entries
	 * get 2, while Min, Max, count, days, interval, delay and history entries get 3.
	 * PhoneBookCopyFields, RequireEncryptionSMIMEAlgorithm and the signature, key and reset
	 * entries get 1, so read the value from the entry instead of guessing it from the name.
	 */
	public int PolicyType = 0;

	/**
	 * Copies the four arguments into the public fields unchanged, with no checks. A null name or a
	 * code that repeats another entry's code is accepted as it is.
	 */
	public PolicySpec(String oName, int oPolicyCode, int oPolicyDescriptionRes, int oPolicyType)
	{
		PolicyName = oName;
		PolicyCode = oPolicyCode;
		PolicyDescriptionRes = oPolicyDescriptionRes;
		PolicyType = oPolicyType;
	}

	/**
	 * Keyed by policy name with a PolicySpec as value. The = null initializer runs before the
	 * static block below because it appears earlier in the text, and that block then replaces it
	 * with the filled table.
	 */
	protected static Hashtable<String, PolicySpec> commands = null;
	/**
	 * Used as a set of names. Each key maps to an identical string, so containsKey and get both
	 * work as membership tests, and get returns null for any name that is not listed.
	 */
	protected static Hashtable<String, String> UserSettings = null;


	/**
	 * Java runs static initializers in source order. The null assignments to commands and
	 * UserSettings above therefore run first, and populateCommands then sets both tables. If this
	 * block were moved above those two declarations, the later = null initializers would wipe out
	 * both tables after they had been filled.
	 */
	static
	{
		// Runs exactly once per class loader, when PolicySpec is first used. A failure in here,
		// such as a missing R.string field, would stop the class from loading at all.
		populateCommands();
	}

	/**
	 * Builds new tables and assigns them to the static fields. Calling it again would replace the
	 * tables, so references returned earlier by getPolicyList or getUserConfigList would still
	 * point at the old ones.
	 */
	private static void populateCommands() {
		// The user setting table is built before the policy table. Neither depends on the other,
		// so swapping the two halves changes nothing.
		UserSettings = new Hashtable<String, String>();
		// Each put stores the name as both key and value. Putting the same name twice would just
		// overwrite it with the same string, so the table size counts distinct setting names.
		UserSettings.put(SET_SUPPRESSIONS, SET_SUPPRESSIONS);
		UserSettings.put(SET_MESSAGESIGNATURE, SET_MESSAGESIGNATURE);
		UserSettings.put(SET_MESSAGESIGNATUREPLAINTEXT, SET_MESSAGESIGNATUREPLAINTEXT);
		UserSettings.put(SET_SUPPRESSMDMWIPE, SET_SUPPRESSMDMWIPE);
		UserSettings.put(SET_PUSHENABLED, SET_PUSHENABLED);
		UserSettings.put(SET_LICENSEKEY, SET_LICENSEKEY);
		UserSettings.put(SET_POLLINGFREQUENCY, SET_POLLINGFREQUENCY);
		UserSettings.put(SET_POLLATOFFPEAK, SET_POLLATOFFPEAK);
		UserSettings.put(SET_OFFPEAKPOLLINTERVAL, SET_OFFPEAKPOLLINTERVAL);
		UserSettings.put(SET_EMAILSYNCHISTORY, SET_EMAILSYNCHISTORY);
		UserSettings.put(SET_CALENDARSYNCHISTORY, SET_CALENDARSYNCHISTORY);
		UserSettings.put(SET_DEVICETYPESTRING, SET_DEVICETYPESTRING);
		UserSettings.put(SET_EMAILBODYSTYLE, SET_EMAILBODYSTYLE);
		UserSettings.put(SET_KILLCODE, SET_KILLCODE);
		UserSettings.put(SET_WIPECONFIRMATIONSMS, SET_WIPECONFIRMATIONSMS);
		UserSettings.put(SET_FETCHMIMEFORSECUREMESSAGES, SET_FETCHMIMEFORSECUREMESSAGES);
		UserSettings.put(SET_ALWAYSSIGNOUTBOUND, SET_ALWAYSSIGNOUTBOUND);
		UserSettings.put(SET_NOTIFYSUCCESSFULPOLLING, SET_NOTIFYSUCCESSFULPOLLING);
		UserSettings.put(SET_NOTIFYFAILEDPOLLING, SET_NOTIFYFAILEDPOLLING);
		UserSettings.put(SET_NOTIFYPASSWORDFAILURE, SET_NOTIFYPASSWORDFAILURE);
		UserSettings.put(SET_NOTIFYNEWEMAIL, SET_NOTIFYNEWEMAIL);
		UserSettings.put(SET_NOTIFYAPPOINTMENTS, SET_NOTIFYAPPOINTMENTS);
		UserSettings.put(SET_SHOWEMAILSONSTARTUP, SET_SHOWEMAILSONSTARTUP);
		UserSettings.put(SET_ENABLEHTMLEMAIL, SET_ENABLEHTMLEMAIL);
		UserSettings.put(SET_NODELETEONSERVER, SET_NODELETEONSERVER);
		UserSettings.put(SET_NOMARKREADONSERVER, SET_NOMARKREADONSERVER);
		UserSettings.put(SET_UPDATECONTACTCHANGESTOPHONE, SET_UPDATECONTACTCHANGESTOPHONE);
		UserSettings.put(SET_DEFERSERVERUPDATES, SET_DEFERSERVERUPDATES);
		UserSettings.put(SET_DISABLESMARTREPLIES, SET_DISABLESMARTREPLIES);
		UserSettings.put(SET_ALWAYSBCCSELF, SET_ALWAYSBCCSELF);
		UserSettings.put(SET_MANUALSYNCWHENROAMING, SET_MANUALSYNCWHENROAMING);
		UserSettings.put(SET_NORMALIZEPHONENUMBERS, SET_NORMALIZEPHONENUMBERS);
		UserSettings.put(SET_EXCLUDEATTACHMENTSFROMGALLERY, SET_EXCLUDEATTACHMENTSFROMGALLERY);
		UserSettings.put(SET_APPOINTMENTREMINDERSATNONPEAKTIME, SET_APPOINTMENTREMINDERSATNONPEAKTIME);
		UserSettings.put(SET_EMAILALERTSATNONPEAKTIME, SET_EMAILALERTSATNONPEAKTIME);
		UserSettings.put(SET_INCLUDEPHONECONTACTSINPICKLIST, SET_INCLUDEPHONECONTACTSINPICKLIST);
		UserSettings.put(SET_CLEANSDCARDONREMOTEWIPE, SET_CLEANSDCARDONREMOTEWIPE);
		UserSettings.put(SET_FILTEREDTASKSONHOMESCREENANDWIDGETS, SET_FILTEREDTASKSONHOMESCREENANDWIDGETS);
		UserSettings.put(SET_DISABLETABLETMODE, SET_DISABLETABLETMODE);
		UserSettings.put(SET_HONORBACKGROUNDDATASETTING, SET_HONORBACKGROUNDDATASETTING);
		UserSettings.put(SET_COMPACTPINSCREEN, SET_COMPACTPINSCREEN);		
		UserSettings.put(SET_THEMENAME, SET_THEMENAME);		
		UserSettings.put(SET_EMAILTEXTVIEWSIZE, SET_EMAILTEXTVIEWSIZE);		
		UserSettings.put(SET_EMAILDOWNLOADSIZE, SET_EMAILDOWNLOADSIZE);		
		UserSettings.put(SET_COPYTOPHONENAMEFORMAT, SET_COPYTOPHONENAMEFORMAT);		
		UserSettings.put(SET_REMINDERREPEAT, SET_REMINDERREPEAT);		
		UserSettings.put(SET_EMAILMULTISELECTORS, SET_EMAILMULTISELECTORS);
		UserSettings.put(SET_EMAILSHOWSUMMARY, SET_EMAILSHOWSUMMARY);
		UserSettings.put(SET_EMAILHIGHLIGHTSENDER, SET_EMAILHIGHLIGHTSENDER);
		UserSettings.put(SET_EMAILSEARCHASYOUTYPE, SET_EMAILSEARCHASYOUTYPE);
		UserSettings.put(SET_EMAILFETCHEMBEDDEDIMAGES, SET_EMAILFETCHEMBEDDEDIMAGES);
		UserSettings.put(SET_EMAILMOVETOANY, SET_EMAILMOVETOANY);
		UserSettings.put(SET_EMAILHIGHLIGHTUNREAD, SET_EMAILHIGHLIGHTUNREAD);
		UserSettings.put(SET_EMAILPREVIEWATTACHMENTS, SET_EMAILPREVIEWATTACHMENTS);
		UserSettings.put(SET_EMAILALWAYSEXPANDFOLDERS, SET_EMAILALWAYSEXPANDFOLDERS);
		UserSettings.put(SET_EMAILCONFIRMDELETES, SET_EMAILCONFIRMDELETES);
		UserSettings.put(SET_FORCEWEBVIEWFORTEXTEMAILS, SET_FORCEWEBVIEWFORTEXTEMAILS);
		UserSettings.put(SET_DISABLEAUTOMARKREAD, SET_DISABLEAUTOMARKREAD);
		UserSettings.put(SET_EMAILTOOLBARMODE, SET_EMAILTOOLBARMODE);
		UserSettings.put(SET_EMAILAFTERDELETEGOTO, SET_EMAILAFTERDELETEGOTO);
		UserSettings.put(SET_EMAILCONFIRMMOVE, SET_EMAILCONFIRMMOVE);
		UserSettings.put(SET_EMAILCONFIRMJUNK, SET_EMAILCONFIRMJUNK);
		
		UserSettings.put(SET_CALENDARALLDAYEVENTSAT12, SET_CALENDARALLDAYEVENTSAT12);
		UserSettings.put(SET_CALENDARALLDAYINWIDGET, SET_CALENDARALLDAYINWIDGET);
		UserSettings.put(SET_CALENDARSHOWRICHCALENDAR, SET_CALENDARSHOWRICHCALENDAR);
		UserSettings.put(SET_CALENDARSHOWUPCOMINGONLY, SET_CALENDARSHOWUPCOMINGONLY);
		UserSettings.put(SET_CALENDARCUSTOMWEEKVIEW, SET_CALENDARCUSTOMWEEKVIEW);
		UserSettings.put(SET_CALENDARENABLERESOURCES, SET_CALENDARENABLERESOURCES);
		UserSettings.put(SET_CALENDARTASKSINAGENDA, SET_CALENDARTASKSINAGENDA);
		UserSettings.put(SET_CALENDAROVERDUETASKSINAGENDA, SET_CALENDAROVERDUETASKSINAGENDA);
		UserSettings.put(SET_CALENDARDEFAULTREMINDER, SET_CALENDARDEFAULTREMINDER);
		UserSettings.put(SET_CALENDARDEFAULTPRIVACY, SET_CALENDARDEFAULTPRIVACY);
		UserSettings.put(SET_CALENDARDEFAULTSTATUS, SET_CALENDARDEFAULTSTATUS);
		UserSettings.put(SET_CALENDARZOOM, SET_CALENDARZOOM);
		UserSettings.put(SET_CALENDARWORKSTART, SET_CALENDARWORKSTART);
		UserSettings.put(SET_CALENDARWORKEND, SET_CALENDARWORKEND);
		UserSettings.put(SET_CALENDARFIRSTWEEKDAY, SET_CALENDARFIRSTWEEKDAY);
		UserSettings.put(SET_CALENDARLASTWEEKDAY, SET_CALENDARLASTWEEKDAY);


		// Every POL_NAME constant declared above is put here exactly once under its own text,
		// which makes 67 entries. In every call the key passed to put is the same constant as the
		// first constructor argument, so an entry's PolicyName always equals the key it is stored
		// under.
		commands = new Hashtable<String, PolicySpec>();
		// The placeholder entry is a real table entry, so getPolicySpec("none") returns a
		// PolicySpec with code 0 instead of null. Callers can tell this apart from an unknown
		// name, which gives null.
		commands.put(POL_NAME_NONE,new PolicySpec(POL_NAME_NONE,POL_CODE_NONE,R.string.none,1));
		// Registered with type 1 and the R.string.none description, like the placeholder entry
		// above.
		commands.put(POL_NAME_ResetPolicies,new PolicySpec(POL_NAME_ResetPolicies,POL_CODE_ResetPolicies,R.string.none,1));		

		// From here to AllowSMIMESoftCerts the entries follow codes 1 to 27 in order. Each has its
		// own description resource, and the type is chosen per entry, for example 2 for
		// DevicePasswordEnabled.
		commands.put(POL_NAME_DevicePasswordEnabled,new PolicySpec(POL_NAME_DevicePasswordEnabled,POL_CODE_DevicePasswordEnabled,R.string.devicepasswordenabled,2));
		commands.put(POL_NAME_AlphaNumericDevicePasswordRequired,new PolicySpec(POL_NAME_AlphaNumericDevicePasswordRequired,POL_CODE_AlphaNumericDevicePasswordRequired,R.string.alphanumericdevicepasswordrequired,2));
		commands.put(POL_NAME_DeviceEncryptionEnabled,new PolicySpec(POL_NAME_DeviceEncryptionEnabled,POL_CODE_DeviceEncryptionEnabled,R.string.deviceencryptionenabled,2));
		commands.put(POL_NAME_AttachmentsEnabled,new PolicySpec(POL_NAME_AttachmentsEnabled,POL_CODE_AttachmentsEnabled,R.string.attachmentsenabled,2));
		// MinDevicePasswordLength is the first entry here with type 3, along with the other Max
		// and Min entries that follow.
		commands.put(POL_NAME_MinDevicePasswordLength,new PolicySpec(POL_NAME_MinDevicePasswordLength,POL_CODE_MinDevicePasswordLength,R.string.mindevicepasswordlength,3));
		commands.put(POL_NAME_MaxInactivityTimeDeviceLock,new PolicySpec(POL_NAME_MaxInactivityTimeDeviceLock,POL_CODE_MaxInactivityTimeDeviceLock,R.string.maxinactivitytimedevicelock,3));
		commands.put(POL_NAME_MaxDevicePasswordFailedAttempts,new PolicySpec(POL_NAME_MaxDevicePasswordFailedAttempts,POL_CODE_MaxDevicePasswordFailedAttempts,R.string.maxdevicepasswordfailedattempts,3));
		commands.put(POL_NAME_MaxAttachmentSize,new PolicySpec(POL_NAME_MaxAttachmentSize,POL_CODE_MaxAttachmentSize,R.string.maxattachmentsize,3));
		commands.put(POL_NAME_AllowSimpleDevicePassword,new PolicySpec(POL_NAME_AllowSimpleDevicePassword,POL_CODE_AllowSimpleDevicePassword,R.string.allowsimpledevicepassword,2));
		commands.put(POL_NAME_DevicePasswordHistoryCount,new PolicySpec(POL_NAME_DevicePasswordHistoryCount,POL_CODE_DevicePasswordHistoryCount,R.string.devicepasswordhistorycount,3));
		commands.put(POL_NAME_DevicePasswordExpirationDays,new PolicySpec(POL_NAME_DevicePasswordExpirationDays,POL_CODE_DevicePasswordExpirationDays,R.string.devicepasswordexpirationdays,3));
		commands.put(POL_NAME_AllowStorageCard,new PolicySpec(POL_NAME_AllowStorageCard,POL_CODE_AllowStorageCard,R.string.allowstoragecard,2));
		commands.put(POL_NAME_RequireStorageCardEncryption,new PolicySpec(POL_NAME_RequireStorageCardEncryption,POL_CODE_RequireStorageCardEncryption,R.string.requirestoragecardencryption,2));
		commands.put(POL_NAME_RequireDeviceEncryption,new PolicySpec(POL_NAME_RequireDeviceEncryption,POL_CODE_RequireDeviceEncryption,R.string.requiredeviceencryption,2));
		commands.put(POL_NAME_MinDevicePasswordComplexCharacters,new PolicySpec(POL_NAME_MinDevicePasswordComplexCharacters,POL_CODE_MinDevicePasswordComplexCharacters,R.string.mindevicepasswordcomplexcharacters,3));
		commands.put(POL_NAME_RequireManualSyncWhenRoaming,new PolicySpec(POL_NAME_RequireManualSyncWhenRoaming,POL_CODE_RequireManualSyncWhenRoaming,R.string.requiremanualsyncwhenroaming,2));
		commands.put(POL_NAME_MaxCalendarAgeFilter,new PolicySpec(POL_NAME_MaxCalendarAgeFilter,POL_CODE_MaxCalendarAgeFilter,R.string.maxcalendaragefilter,3));
		commands.put(POL_NAME_AllowHTMLEmail,new PolicySpec(POL_NAME_AllowHTMLEmail,POL_CODE_AllowHTMLEmail,R.string.allowhtmlemail,2));
		commands.put(POL_NAME_MaxEmailAgeFilter,new PolicySpec(POL_NAME_MaxEmailAgeFilter,POL_CODE_MaxEmailAgeFilter,R.string.maxemailagefilter,3));
		commands.put(POL_NAME_MaxEmailBodyTruncationSize,new PolicySpec(POL_NAME_MaxEmailBodyTruncationSize,POL_CODE_MaxEmailBodyTruncationSize,R.string.maxemailbodytruncationsize,3));
		commands.put(POL_NAME_MaxEmailHTMLBodyTruncationSize,new PolicySpec(POL_NAME_MaxEmailHTMLBodyTruncationSize,POL_CODE_MaxEmailHTMLBodyTruncationSize,R.string.maxemailhtmlbodytruncationsize,3));
		commands.put(POL_NAME_RequireSignedSMIMEMessages,new PolicySpec(POL_NAME_RequireSignedSMIMEMessages,POL_CODE_RequireSignedSMIMEMessages,R.string.requiresignedsmimemessages,2));
		commands.put(POL_NAME_RequireEncryptedSMIMEMessages,new PolicySpec(POL_NAME_RequireEncryptedSMIMEMessages,POL_CODE_RequireEncryptedSMIMEMessages,R.string.requireencryptedsmimemessages,2));
		commands.put(POL_NAME_RequireSignedSMIMEAlgorithm,new PolicySpec(POL_NAME_RequireSignedSMIMEAlgorithm,POL_CODE_RequireSignedSMIMEAlgorithm,R.string.requiresignedsmimealgorithm,2));
		// This one gets type 1 while its signing counterpart on the line above gets type 2.
		// Anything that branches on PolicyType will treat these two entries differently.
		commands.put(POL_NAME_RequireEncryptionSMIMEAlgorithm,new PolicySpec(POL_NAME_RequireEncryptionSMIMEAlgorithm,POL_CODE_RequireEncryptionSMIMEAlgorithm,R.string.requireencryptionsmimealgorithm,1));		
		commands.put(POL_NAME_AllowSMIMEEncryptionAlgorithmNegotiation,new PolicySpec(POL_NAME_AllowSMIMEEncryptionAlgorithmNegotiation,POL_CODE_AllowSMIMEEncryptionAlgorithmNegotiation,R.string.allowsmimeencryptionalgorithmnegotiation,2));
		commands.put(POL_NAME_AllowSMIMESoftCerts,new PolicySpec(POL_NAME_AllowSMIMESoftCerts,POL_CODE_AllowSMIMESoftCerts,R.string.allowsmimesoftcerts,2));


		// The Disable, Hide and Suppress entries in this block mostly get type 2. Entries from
		// EmailHistory down mostly use R.string.none as their description.
		commands.put(POL_NAME_DisableCopyToPhoneBook,new PolicySpec(POL_NAME_DisableCopyToPhoneBook,POL_CODE_DisableCopyToPhoneBook,R.string.disablecopytophonebook,2));
		// PhoneBookCopyFields is the one entry in this run of flags with type 1, so code that
		// switches on PolicyType will not group it with its neighbours.
		commands.put(POL_NAME_PhoneBookCopyFields,new PolicySpec(POL_NAME_PhoneBookCopyFields,POL_CODE_PhoneBookCopyFields,R.string.phonebookcopyfields,1));
		commands.put(POL_NAME_DisableEmailWidget,new PolicySpec(POL_NAME_DisableEmailWidget,POL_CODE_DisableEmailWidget,R.string.disableemailwidget,2));
		commands.put(POL_NAME_DisableCalendarWidget,new PolicySpec(POL_NAME_DisableCalendarWidget,POL_CODE_DisableCalendarWidget,R.string.disablecalendarwidget,2));
		commands.put(POL_NAME_DisableTaskWidget,new PolicySpec(POL_NAME_DisableTaskWidget,POL_CODE_DisableTaskWidget,R.string.disabletaskwidget,2));
		commands.put(POL_NAME_DisableUniversalWidget,new PolicySpec(POL_NAME_DisableUniversalWidget,POL_CODE_DisableUniversalWidget,R.string.disableuniversalwidget,2));
		commands.put(POL_NAME_HideWidgetDataWhenLocked,new PolicySpec(POL_NAME_HideWidgetDataWhenLocked,POL_CODE_HideWidgetDataWhenLocked,R.string.hidewidgetdatawhenlocked,2));
		commands.put(POL_NAME_HideEmailInfoOnNotificationBar,new PolicySpec(POL_NAME_HideEmailInfoOnNotificationBar,POL_CODE_HideEmailInfoOnNotificationBar,R.string.hideemailinfoonnotificationbar,2));
		commands.put(POL_NAME_HideCalendarInfoOnNotificationBar,new PolicySpec(POL_NAME_HideCalendarInfoOnNotificationBar,POL_CODE_HideCalendarInfoOnNotificationBar,R.string.hidecalendarinfoonnotificationbar,2));
		// Stored under the name DisableSpeechNotification but described by the resource
		// suppressspeechnotification, so the resource name and the policy name do not match word
		// for word.
		commands.put(POL_NAME_DisableSpeechNotification,new PolicySpec(POL_NAME_DisableSpeechNotification,POL_CODE_DisableSpeechNotification,R.string.suppressspeechnotification,2));
		commands.put(POL_NAME_HideTaskInfoOnNotificationBar,new PolicySpec(POL_NAME_HideTaskInfoOnNotificationBar,POL_CODE_HideTaskInfoOnNotificationBar,R.string.hidetaskinfoonnotificationbar,2));
		commands.put(POL_NAME_SuppressNewMailPopup,new PolicySpec(POL_NAME_SuppressNewMailPopup,POL_CODE_SuppressNewMailPopup,R.string.suppressnewmailpopup,2));
		commands.put(POL_NAME_DisableChangeSignature,new PolicySpec(POL_NAME_DisableChangeSignature,POL_CODE_DisableChangeSignature,R.string.disablechangesignature,2));
		commands.put(POL_NAME_MinPINChangeInterval,new PolicySpec(POL_NAME_MinPINChangeInterval,POL_CODE_MinPINChangeInterval,R.string.minpinchangeinterval,3));
		commands.put(POL_NAME_FailedPINDelay,new PolicySpec(POL_NAME_FailedPINDelay,POL_CODE_FailedPINDelay,R.string.failedpindelay,3));
		commands.put(POL_NAME_DisableEasyPINRecovery,new PolicySpec(POL_NAME_DisableEasyPINRecovery,POL_CODE_DisableEasyPINRecovery,R.string.disableeasypinrecovery,2));
		commands.put(POL_NAME_LockOnSleep,new PolicySpec(POL_NAME_LockOnSleep,POL_CODE_LockOnSleep,R.string.lockonsleep,2));
		commands.put(POL_NAME_DisableDatabaseBackup,new PolicySpec(POL_NAME_DisableDatabaseBackup,POL_CODE_DisableDatabaseBackup,R.string.disabledatabasebackup,2));
		commands.put(POL_NAME_DisableSettingsBackup,new PolicySpec(POL_NAME_DisableSettingsBackup,POL_CODE_DisableSettingsBackup,R.string.disablesettingsbackup,2));
		commands.put(POL_NAME_DisableReconfiguration,new PolicySpec(POL_NAME_DisableReconfiguration,POL_CODE_DisableReconfiguration,R.string.disablereconfiguration,2));
		commands.put(POL_NAME_DisableCleanup,new PolicySpec(POL_NAME_DisableCleanup,POL_CODE_DisableCleanup,R.string.disablecleanup,2));
		commands.put(POL_NAME_DisableExportTo3rdPartyWidgets,new PolicySpec(POL_NAME_DisableExportTo3rdPartyWidgets,POL_CODE_DisableExportTo3rdPartyWidgets,R.string.disableexportto3rdpartywidgets,2));
		// SetSignature and SetPlainTextSignature further down share the setsignature description
		// resource and both have type 1.
		commands.put(POL_NAME_SetSignature,new PolicySpec(POL_NAME_SetSignature,POL_CODE_SetSignature,R.string.setsignature,1));
		// POL_NAME_SetSuppressions is "SetSuppressions", while the matching user setting name is
		// "Suppressions". A name taken from one table cannot be looked up in the other.
		commands.put(POL_NAME_SetSuppressions,new PolicySpec(POL_NAME_SetSuppressions,POL_CODE_SetSuppressions,R.string.none,1));
		commands.put(POL_NAME_EmailHistory,new PolicySpec(POL_NAME_EmailHistory,POL_CODE_EmailHistory,R.string.none,3));
		commands.put(POL_NAME_CalendarHistory,new PolicySpec(POL_NAME_CalendarHistory,POL_CODE_CalendarHistory,R.string.none,3));
		commands.put(POL_NAME_LicenseKey,new PolicySpec(POL_NAME_LicenseKey,POL_CODE_LicenseKey,R.string.none,1));	
		commands.put(POL_NAME_SuppressApplicationPIN,new PolicySpec(POL_NAME_SuppressApplicationPIN,POL_CODE_SuppressApplicationPIN,R.string.none,2));	
		// Same description resource as SetSignature, so a screen showing only the description
		// could not tell these two entries apart.
		commands.put(POL_NAME_SetPlainTextSignature,new PolicySpec(POL_NAME_SetPlainTextSignature,POL_CODE_SetPlainTextSignature,R.string.setsignature,1));
		commands.put(POL_NAME_LicenseRegistrationOverride,new PolicySpec(POL_NAME_LicenseRegistrationOverride,POL_CODE_LicenseRegistrationOverride,R.string.none,1));
		commands.put(POL_NAME_ForcedSMIMEPinTimeout,new PolicySpec(POL_NAME_ForcedSMIMEPinTimeout,POL_CODE_ForcedSMIMEPinTimeout,R.string.none,3));
		commands.put(POL_NAME_DisablePrinting, new PolicySpec(POL_NAME_DisablePrinting, POL_CODE_DisablePrinting, R.string.none, 2));
		commands.put(POL_NAME_MDMConfigKey,new PolicySpec(POL_NAME_MDMConfigKey,POL_CODE_MDMConfigKey,R.string.none,1));	
		commands.put(POL_NAME_AppLaunchers,new PolicySpec(POL_NAME_AppLaunchers,POL_CODE_AppLaunchers,R.string.none,1));
		commands.put(POL_NAME_RequireKeyEncryption,new PolicySpec(POL_NAME_RequireKeyEncryption,POL_CODE_RequireKeyEncryption,R.string.none,2));	

		//Android policies
		commands.put(POL_NAME_DisableCopyPaste,new PolicySpec(POL_NAME_DisableCopyPaste,POL_CODE_DisableCopyPaste,R.string.disablecopypaste,2));
		// These three entries are put last, but Hashtable keeps no insertion order, so iterating
		// getPolicyList gives no guaranteed order for them or any other entry.
		commands.put(POL_NAME_EnableAES,new PolicySpec(POL_NAME_EnableAES,POL_CODE_EnableAES,R.string.enable_aes_128,2));
		// The description for this entry comes from the maps_settings_label_text resource and not
		// from a name-matching one like most entries. Its type is 1.
		commands.put(POL_NAME_EnforceMAPsDataCollection,new PolicySpec(POL_NAME_EnforceMAPsDataCollection,POL_CODE_EnforceMAPsDataCollection,R.string.maps_settings_label_text,1));

	}
	/**
	 * Returns the shared PolicySpec stored under commandName, or null when the name is not
	 * registered. The match is exact and case-sensitive, so "lockonsleep" finds nothing while
	 * "LockOnSleep" returns the entry with code 117.
	 */
	public static PolicySpec getPolicySpec(String commandName)
	{
		// Starts as null so that both a missing key and a caught exception reach the return with
		// null.
		PolicySpec oCommand=null;
		try{
			// Hashtable.get throws NullPointerException for a null key. The empty catch swallows
			// it, so getPolicySpec(null) gives null just like an unknown name does.
			oCommand = commands.get(commandName);
		}
	catch (Exception e){}

		// The result is the registry's own instance, not a copy, so changes made to its public
		// fields show up in later lookups.
		return oCommand;
	}

	/**
	 * Returns the live table, not a copy. A put or remove made through it changes what
	 * getPolicySpec finds from then on for the whole process.
	 */
	public static Hashtable<String, PolicySpec> getPolicyList()
	{
		return commands;
	}

	/**
	 * Returns the live table of setting names, in which each key maps to itself. A caller that
	 * adds a name here makes it look like a known setting to every other user of this table.
	 */
	public static Hashtable<String, String> getUserConfigList()
	{
		return UserSettings;
	}

}
