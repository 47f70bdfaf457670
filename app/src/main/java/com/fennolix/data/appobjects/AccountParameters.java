package com.fennolix.data.appobjects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fennolix.libraries.data.DBBase;
import com.fennolix.libraries.data.DBProfile;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.widgets.MultiWidgetProvider;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import android.util.Xml;

/**
 * The settings of one account ("Exchange Mail"). They are kept in the table AccountParameters,
 * one row per setting: (AccountID, Name, Value). Every instance field is one setting; the
 * password and the kill code are stored encrypted.
 */
public class AccountParameters
{
	public static final String TABLE_NAME = "AccountParameters";

	public static String getCreationScript()
	{
		return "CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, AccountID TEXT, Name TEXT, Value TEXT, UNIQUE (AccountID, Name))";
	}

	// folder name of the mailboxes on an Exchange 2003 (OWA/WebDAV) server
	public static String OWAFolderName = "exchange";
	// copied from the account when it is loaded, for code that has no account at hand
	public static boolean NormalizePhoneNumbers = false;
	/**
	 * Static fields are skipped by getSettingFields, so these are never stored; they are refreshed
	 * from the account on each load and save.
	 */
	public static int ContactPhoneCopyFormat = 0;

	/**
	 * Also a stored setting itself, and the key of every row of this account.
	 */
	public String AccountID = "Exchange Mail";
	public String UserID;
	public String Domain;
	public String StrPassword;
	public String EmailAddress;
	public String SMTPAddress;
	public String ReplyTo;
	public String ServerName = "";
	public String ASServerName;
	public String ServerClass = "";
	public String ServerType;
	public boolean IsSSL = true;
	public String ISAFlags;
	public int CertStoreType = 0;
	public String LicenseKey;
	public String RegisteredAt;
	public Date InstallationDate;
	public String SubscriptionID;
	public Date SubscriptionExpiration;
	public String LastWaterMark;
	public Date LastRefreshTime;

	public int PollInterval = 15;
	public boolean IsPollingEnabled = false;
	public int NonPeakPollInterval = 60;
	public int MaxDays = 3;
	public int MaxDaysCalendar = 4;
	public int EmailDownloadSize = 5;
	public int OptionFlags = 0;
	public String Suppressions;

	public String TextSize = "NORMAL";
	public String BackgroundName = "Default";
	public String BodyStyle;
	public String CurrentOpenFolder;
	public int LastOpenCalendarView = -1;
	public String MessageSignature;
	public String MessageSignaturePlainText;

	// notification option bits: 2 = default settings, 4 = vibrate, 8 = sound,
	// 0x10 = specific sound, 0x20 = lights, 0x40 = nag, 0x80 = speak
	public int MailNotificationOptions = 2;
	/**
	 * Uses the same option bits as MailNotificationOptions.
	 */
	public int EventNotificationOptions = 2;
	public String EmailNotificationURL;
	public String AppointmentNotificationURL;
	/**
	 * ARGB colour: opaque green.
	 */
	public int MailNotificationLEDColor = 0xff00ff00;
	public int EventNotificationLEDColor = 0xff00ff00;
	public int AutoSnoozeMins = 0;
	public int PhoneCopyFormat = 0;

	public String KillCode;
	public String WipeConfirmationSMS;

	public boolean TDPrefFound = false;
	public Date TDPrefLastUpdate;
	public int TDPrefRefreshInterval = 0;
	public String UpdateLocation;
	public String UpdateInfoURL;
	public int LatestVersionNum = 0;
	public String LatestVersionString;

	public String EASDeviceType;
	public String MDMDeviceID;
	public String MDMDeviceType;

	/**
	 * Private settings are stored by field name like the public ones.
	 */
	private boolean mPushEnabled = false;
	private boolean mTrustAnyCert = false;
	private boolean mHTMLEmail = true;
	private boolean mNotifyOnNewEmail = true;
	private boolean mApptReminders = true;
	private boolean mNotifyOnPollSuccess = false;
	private boolean mNotifyOnPollFailure = false;
	private boolean mNotifyOnPasswordFailure = true;
	private boolean mEmailAlertsAtNonPeak = true;
	private boolean mRemindersAtNonPeak = true;
	private boolean mPollAtNonPeak = false;
	private boolean mSuppressServerDelete = false;
	private boolean mSuppressServerMark = false;
	private boolean mDeferUpdates = false;
	private boolean mDisableSmarts = false;
	private boolean mManualSyncRoaming = false;
	private boolean mHonorBGData = false;
	private boolean mWipeSDCard = false;
	private boolean mMAPSEnable = false;
	private boolean mMAPSPromptShown = false;
	private boolean mConstantContactSync = false;
	private boolean mSearchPhoneContacts = true;
	private boolean mNormalizePhoneNumbers = false;
	private boolean mRichCalendar = true;
	private boolean mShowAllDaysInWidget = true;
	private boolean mEnableResources = false;
	private boolean mShowTasksOnAgenda = false;
	private boolean mShowOverDueTasksOnAgenda = false;
	private boolean mBCCSelf = false;
	private boolean mSelector = true;
	private boolean mCheckBoxOnRight = false;
	private boolean mHighlightSender = true;
	private boolean mInstantSearchEmail = false;
	private boolean mAutoDownloadEmbeddedImages = false;
	private boolean mMoveToAnyFolder = false;
	private boolean mHighlightUnread = true;
	private boolean mPreviewImageAttachments = true;
	private boolean mAlwaysExpandFolders = false;
	private boolean mDeleteConfirmation = true;
	private boolean mConfirmMoveMessage = false;
	private boolean mConfirmJunkMessage = true;
	private boolean mConfirmSendButton = false;
	private boolean mOpenAsConversation = false;
	private boolean mPlainTextEmailsInWeb = false;
	private boolean mDisableAutoMarkRead = false;
	private boolean mDeliveryReceiptsAlways = false;
	private boolean mReadReceiptsAlways = false;
	private boolean mOpenNextOnDelete = false;
	private boolean mOpenPrevOnDelete = false;
	private boolean mShowEmailSummary = true;
	private boolean mDisableTiltToScroll = true;
	private boolean mShowRecentFolders = false;
	private boolean mDisableTabletMode = false;
	private boolean mShowPartiesEvent = true;
	private boolean mShowPartiesEmail = true;
	private boolean mRecursiveSearch = false;
	private boolean mSearchNotes = true;
	private boolean mSearchEmail = true;
	private boolean mSearchContacts = true;
	private boolean mSearchCalendar = true;
	private boolean mSearchTasks = true;
	private boolean mEnableIRM = false;
	private boolean mEnableSMSSync = false;
	private boolean mSuppressMDMWipe = false;
	private boolean mFilterTasks = false;
	private boolean mOpenEmailOnStart = false;
	private boolean mToggleToolbar = false;
	private boolean mShowCommandBar = true;
	private boolean mCompactPIN = false;
	private boolean mBatterySaverMode = false;
	private boolean mSwipeForFolders = true;
	private boolean mSwipeToDelete = false;
	private int mWidgetMode = 0;

	public AccountParameters()
	{
	}

	/**
	 * Sets the defaults of every setting. The installation date (the start of the trial) is kept
	 * from the account stored so far; a first account gets it on the first licence check.
	 */
	public void init()
	{
		// A fresh instance holds the field initialisers, so copying all its fields resets every
		// setting to its default. That includes AccountID, which goes back to "Exchange Mail"
		// before the lookup below. A field that fails to copy keeps its value.
		AccountParameters def = new AccountParameters();
		for (Field fld : getSettingFields())
		{
			try
			{
				fld.set(this, fld.get(def));
			}
			catch (Exception e)
			{
			}
		}
		try
		{
			AccountParameters cur = BaseServiceProvider.getAccountInfo(com.fennolix.nitroid.MainApp.Instance, AccountID);
			// Null when no account is stored yet or the lookup fails.
			InstallationDate = cur != null ? cur.InstallationDate : null;
		}
		catch (Exception e)
		{
			InstallationDate = null;
		}
	}

	private static ArrayList<Field> mSettingFields = null;

	/**
	 * Every instance field, private ones included, is a stored setting, and its Java name is the
	 * row Name and the backup attribute. A new field is saved and backed up with no other change.
	 * A renamed field loses its stored value, because reload skips rows whose Name matches no
	 * field. The list is built once, under the class lock.
	 */
	private static synchronized ArrayList<Field> getSettingFields()
	{
		if (mSettingFields == null)
		{
			ArrayList<Field> flds = new ArrayList<Field>();
			for (Field fld : AccountParameters.class.getDeclaredFields())
			{
				int mod = fld.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod))
					continue;
				// Needed so the private m* fields can be read and written by reflection.
				fld.setAccessible(true);
				flds.add(fld);
			}
			mSettingFields = flds;
		}
		return mSettingFields;
	}

	private static boolean isSecret(String name)
	{
		return name.equals("StrPassword") || name.equals("KillCode");
	}

	/**
	 * Dates become epoch milliseconds, so a Date of 1000 ms is stored as "1000". Booleans become
	 * "1" or "0", and null stays null.
	 */
	private String getFieldValue(Field fld) throws IllegalAccessException
	{
		Object val = fld.get(this);
		if (val == null)
			return null;
		if (val instanceof Date)
			return "" + ((Date) val).getTime();
		if (val instanceof Boolean)
			return ((Boolean) val) ? "1" : "0";
		return val.toString();
	}

	/**
	 * String fields take the value as is, null included. A null for a primitive keeps the current
	 * value. A boolean is true only for "1" or "true" in any case. A non-numeric int or Date
	 * throws NumberFormatException to the caller.
	 */
	private void setFieldValue(Field fld, String val) throws IllegalAccessException
	{
		Class<?> t = fld.getType();
		if (t == String.class)
			fld.set(this, val);
		else if (val == null)
		{
			if (!t.isPrimitive())
				fld.set(this, null);
		}
		else if (t == int.class)
			fld.setInt(this, Integer.parseInt(val));
		else if (t == boolean.class)
			fld.setBoolean(this, val.equals("1") || val.equalsIgnoreCase("true"));
		else if (t == Date.class)
			fld.set(this, new Date(Long.parseLong(val)));
	}

	/**
	 * Writes every setting of this account; the password and kill code are encrypted first.
	 */
	public boolean save(SQLiteDatabase db, String err)
	{
		if (db == null)
			return false;
		synchronized (DBBase.mLock)
		{
			boolean bok = true;
			try
			{
				// All settings are written in one transaction. If any insert throws,
				// setTransactionSuccessful is skipped and endTransaction rolls everything back.
				db.beginTransaction();
				for (Field fld : getSettingFields())
				{
					String val = getFieldValue(fld);
					// Only non-null secrets are encrypted; a null is stored as SQL NULL.
					if (val != null && isSecret(fld.getName()))
						val = SecurityConfig.encrypt(val);
					ContentValues cv = new ContentValues();
					cv.put("AccountID", AccountID);
					cv.put("Name", fld.getName());
					if (val == null)
						cv.putNull("Value");
					else
						cv.put("Value", val);
					// UNIQUE (AccountID, Name) plus REPLACE keeps one row per setting. An existing
					// row is deleted and inserted again, so its _id changes.
					db.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
				}
				db.setTransactionSuccessful();
			}
			catch (Exception e)
			{
				CallLogger.Log("Exception saving account parameters :" + e.getMessage(), e);
				bok = false;
			}
			finally
			{
				try
				{
					db.endTransaction();
				}
				catch (Exception e)
				{
				}
			}
			// The statics change only after a commit. mLastSavedAccountInfo refers to this very
			// object, so later changes to it show there as well.
			if (bok)
			{
				NormalizePhoneNumbers = mNormalizePhoneNumbers;
				ContactPhoneCopyFormat = PhoneCopyFormat;
				BaseServiceProvider.mLastSavedAccountInfo = this;
			}
			return bok;
		}
	}

	/**
	 * Reads this account's settings back; false when the account has none stored.
	 */
	public boolean reload(SQLiteDatabase db)
	{
		if (db == null)
			return false;
		synchronized (DBBase.mLock)
		{
			Cursor crs = null;
			int nread = 0;
			try
			{
				// Settings with no stored row keep their current values, for example the defaults
				// after init.
				crs = db.query(TABLE_NAME, new String[] { "Name", "Value" }, "AccountID=?", new String[] { AccountID }, null, null, null);
				while (crs != null && crs.moveToNext())
				{
					String name = crs.getString(0);
					String val = crs.isNull(1) ? null : crs.getString(1);
					for (Field fld : getSettingFields())
					{
						if (fld.getName().equals(name))
						{
							if (val != null && isSecret(name))
								val = SecurityConfig.decrypt(val);
							try
							{
								// A value that fails to parse leaves the field as it was, but the
								// row still counts as read.
								setFieldValue(fld, val);
							}
							catch (Exception e)
							{
							}
							nread++;
							break;
						}
					}
				}
			}
			catch (Exception e)
			{
				CallLogger.Log("Exception loading account parameters :" + e.getMessage(), e);
			}
			finally
			{
				if (crs != null)
					crs.close();
			}
			// True once any row matched a field, even if the cursor failed partway; the fields
			// read up to then stay set.
			if (nread > 0)
			{
				NormalizePhoneNumbers = mNormalizePhoneNumbers;
				ContactPhoneCopyFormat = PhoneCopyFormat;
			}
			return nread > 0;
		}
	}

	/**
	 * Saves the settings that change while the app runs (watermark, subscription, refresh time).
	 */
	public boolean saveRuntime(SQLiteDatabase db, String err)
	{
		// Writes every setting, not only the runtime ones.
		return save(db, err);
	}

	// ---------------- server addresses ----------------

	private String getServerBase(String server)
	{
		if (StoopidHelpers.isNullOrEmpty(server))
			server = ServerName;
		if (server == null)
			server = "";
		server = server.trim();
		while (server.endsWith("/"))
			server = server.substring(0, server.length() - 1);
		if (server.contains("://"))
			return server;
		return (IsSSL ? "https://" : "http://") + server;
	}

	public String getActiveSyncURI()
	{
		// With no ASServerName the ActiveSync address is built on ServerName.
		return getServerBase(ASServerName) + "/Microsoft-Server-ActiveSync";
	}

	// EWS end point
	public String getURI()
	{
		return getServerBase(ServerName) + "/EWS/Exchange.asmx";
	}

	// forms based authentication of Exchange 2003 (OWA)
	public String getURIWebAuth()
	{
		return getServerBase(ServerName) + "/exchweb/bin/auth/owaauth.dll";
	}

	public String getURIWebDAVRoot()
	{
		return getServerBase(ServerName) + "/" + OWAFolderName;
	}

	public String getURIWebDAVUser()
	{
		String box = UserID;
		if (!StoopidHelpers.isNullOrEmpty(EmailAddress) && EmailAddress.contains("@"))
			box = EmailAddress.substring(0, EmailAddress.indexOf('@'));
		return getURIWebDAVRoot() + "/" + box;
	}

	public String getURIWebDAVUserDeletedItems()
	{
		return getURIWebDAVUser() + "/Deleted Items";
	}

	public String getURIWebDAVPublic()
	{
		return getServerBase(ServerName) + "/public";
	}

	public String getURIGalCmd()
	{
		return getURIWebDAVUser() + "/?Cmd=galfind";
	}

	public boolean isGoogleServer()
	{
		// Either address containing google.com, in any case, counts.
		String s = (ServerName == null ? "" : ServerName) + (ASServerName == null ? "" : ASServerName);
		return s.toLowerCase().contains("google.com");
	}

	public boolean checkForDomain(String domain)
	{
		String dom = StoopidHelpers.getDomainForEmail(EmailAddress);
		return dom != null && domain != null && dom.equalsIgnoreCase(domain);
	}

	// ISA flags: "1" in the first place means the server sits behind ISA forms (cookie) authentication
	public boolean useISACookieAuth()
	{
		// Null or empty flags mean no cookie authentication.
		return ISAFlags != null && ISAFlags.startsWith("1");
	}

	public static String getAttachmentCacheFolder()
	{
		return DBProfile.getAttachmentsPath();
	}

	/**
	 * The gallery scans the attachment folder unless it holds a .nomedia file.
	 */
	public static void excludeGallery(boolean bExclude)
	{
		try
		{
			// An empty .nomedia file hides the folder from the gallery; deleting it shows the
			// folder again. Failures are ignored.
			File dir = new File(DBProfile.getAttachmentsPath());
			File fl = new File(dir, ".nomedia");
			if (bExclude)
			{
				dir.mkdirs();
				if (!fl.exists())
					new FileOutputStream(fl).close();
			}
			else if (fl.exists())
				fl.delete();
		}
		catch (Exception e)
		{
		}
	}

	public static String escape(String s)
	{
		return StoopidHelpers.EncodeXML(s);
	}

	public boolean isFeatureSuppressed(int feature)
	{
		return PolicyManager.isSuppressed(this, feature);
	}

	public boolean enablePIN()
	{
		return PolicyManager.polDevicePasswordEnabled();
	}

	public boolean canDownloadAttachments(StringBuilder err)
	{
		if (!PolicyManager.polAttachmentsEnabled())
		{
			if (err != null)
				err.append("Attachments are disabled by the server policy");
			return false;
		}
		return true;
	}

	public String getSignature(String bodyFormat)
	{
		// The plain-text signature is used only for a "Text" body and only when one is set;
		// otherwise the policy-filtered HTML signature is used.
		if (bodyFormat != null && bodyFormat.equalsIgnoreCase("Text") && !StoopidHelpers.isNullOrEmpty(MessageSignaturePlainText))
			return PolicyManager.polGetSignaturePlainText(MessageSignaturePlainText);
		return PolicyManager.polGetSignature(MessageSignature);
	}

	public boolean isSignatureHTML()
	{
		// Treated as HTML when the trimmed signature starts with '<'.
		return MessageSignature != null && MessageSignature.trim().startsWith("<");
	}

	// reply-to addresses kept as a ';' separated list
	public ArrayList<String> getReplyTos()
	{
		// Null only for an empty ReplyTo. Entries are trimmed and blanks dropped, so "a@x; ;b@x"
		// gives [a@x, b@x] and ";" gives an empty list.
		if (StoopidHelpers.isNullOrEmpty(ReplyTo))
			return null;
		ArrayList<String> lst = new ArrayList<String>();
		for (String s : ReplyTo.split(";"))
			if (s.trim().length() > 0)
				lst.add(s.trim());
		return lst;
	}

	public boolean isUpdateReady()
	{
		// An update counts only when a location is known and its version number is above the
		// installed one.
		return !StoopidHelpers.isNullOrEmpty(UpdateLocation) && LatestVersionNum > com.fennolix.nitroid.MainApp.getVersionCode();
	}

	public int getCalendarHistoryInDays()
	{
		return PolicyManager.polCalendarHistoryDays(PolicyManager.polCalendarHistory(this));
	}

	/**
	 * Download size follows the server's truncation policy when that is smaller.
	 */
	public void updateEmailDownloadSize()
	{
		// A cap of 0 or less means no cap. With a cap of 10, a size of 0 or 20 becomes 10 and a
		// size of 5 stays 5.
		int maxKB = PolicyManager.polMaxEmailBodyTruncationSize();
		if (maxKB > 0 && (EmailDownloadSize <= 0 || EmailDownloadSize > maxKB))
			EmailDownloadSize = maxKB;
	}

	/**
	 * The code handed over in an activation link is not a key this app can read; only a key
	 * the licence server issues is accepted, through LicenseHelpers.
	 */
	public String decryptLicenseKey(String code)
	{
		return null;
	}

	public String getDecryptedLicenseKey(String registrationOverride)
	{
		// A non-empty override replaces the stored key.
		if (!StoopidHelpers.isNullOrEmpty(registrationOverride))
			return registrationOverride;
		return LicenseKey;
	}

	/**
	 * Applies one user configuration item (name and value as PolicySpec.SET_*) pushed by the
	 * preferences XML or the MDM.
	 */
	public void applyPreference(String name, String val, RuntimeSettings rts)
	{
		// A missing name or value leaves everything unchanged; names are matched without regard to
		// case.
		if (name == null || val == null)
			return;
		// Both readings are taken once for every branch. n is 0 for a non-numeric value, b is true
		// only for "1" or "true".
		boolean b = val.equals("1") || val.equalsIgnoreCase("true");
		int n = StoopidHelpers.getIntOrDefault(val, 0);
		if (name.equalsIgnoreCase(PolicySpec.SET_SUPPRESSIONS)) Suppressions = val;
		else if (name.equalsIgnoreCase(PolicySpec.SET_MESSAGESIGNATURE)) MessageSignature = val;
		else if (name.equalsIgnoreCase(PolicySpec.SET_MESSAGESIGNATUREPLAINTEXT)) MessageSignaturePlainText = val;
		else if (name.equalsIgnoreCase(PolicySpec.SET_SUPPRESSMDMWIPE)) mSuppressMDMWipe = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_PUSHENABLED)) mPushEnabled = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_LICENSEKEY)) LicenseKey = val;
		else if (name.equalsIgnoreCase(PolicySpec.SET_POLLINGFREQUENCY)) { PollInterval = n; IsPollingEnabled = n > 0; }
		else if (name.equalsIgnoreCase(PolicySpec.SET_POLLATOFFPEAK)) mPollAtNonPeak = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_OFFPEAKPOLLINTERVAL)) NonPeakPollInterval = n;
		else if (name.equalsIgnoreCase(PolicySpec.SET_EMAILSYNCHISTORY)) MaxDays = n;
		else if (name.equalsIgnoreCase(PolicySpec.SET_CALENDARSYNCHISTORY)) MaxDaysCalendar = n;
		else if (name.equalsIgnoreCase(PolicySpec.SET_DISABLETABLETMODE)) mDisableTabletMode = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_HONORBACKGROUNDDATASETTING)) mHonorBGData = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_COMPACTPINSCREEN)) mCompactPIN = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_DEVICETYPESTRING)) EASDeviceType = val;
		else if (name.equalsIgnoreCase(PolicySpec.SET_EMAILBODYSTYLE)) BodyStyle = val;
		else if (name.equalsIgnoreCase(PolicySpec.SET_KILLCODE)) KillCode = val;
		else if (name.equalsIgnoreCase(PolicySpec.SET_WIPECONFIRMATIONSMS)) WipeConfirmationSMS = val;
		else if (name.equalsIgnoreCase(PolicySpec.SET_FETCHMIMEFORSECUREMESSAGES)) { if (rts != null) rts.setFetchFullMIMEForSigned(b); }
		else if (name.equalsIgnoreCase(PolicySpec.SET_ALWAYSSIGNOUTBOUND)) { if (rts != null) rts.setAlwaysSign(b); }
		else if (name.equalsIgnoreCase(PolicySpec.SET_NOTIFYSUCCESSFULPOLLING)) mNotifyOnPollSuccess = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_NOTIFYFAILEDPOLLING)) mNotifyOnPollFailure = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_NOTIFYPASSWORDFAILURE)) mNotifyOnPasswordFailure = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_NOTIFYNEWEMAIL)) mNotifyOnNewEmail = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_NOTIFYAPPOINTMENTS)) mApptReminders = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_SHOWEMAILSONSTARTUP)) mOpenEmailOnStart = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_ENABLEHTMLEMAIL)) mHTMLEmail = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_NODELETEONSERVER)) mSuppressServerDelete = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_NOMARKREADONSERVER)) mSuppressServerMark = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_UPDATECONTACTCHANGESTOPHONE)) mConstantContactSync = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_DEFERSERVERUPDATES)) mDeferUpdates = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_DISABLESMARTREPLIES)) mDisableSmarts = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_ALWAYSBCCSELF)) mBCCSelf = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_MANUALSYNCWHENROAMING)) mManualSyncRoaming = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_NORMALIZEPHONENUMBERS)) mNormalizePhoneNumbers = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_EXCLUDEATTACHMENTSFROMGALLERY)) excludeGallery(b);
		else if (name.equalsIgnoreCase(PolicySpec.SET_APPOINTMENTREMINDERSATNONPEAKTIME)) mRemindersAtNonPeak = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_EMAILALERTSATNONPEAKTIME)) mEmailAlertsAtNonPeak = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_INCLUDEPHONECONTACTSINPICKLIST)) mSearchPhoneContacts = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_CLEANSDCARDONREMOTEWIPE)) mWipeSDCard = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_FILTEREDTASKSONHOMESCREENANDWIDGETS)) mFilterTasks = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_THEMENAME)) BackgroundName = val;
		else if (name.equalsIgnoreCase(PolicySpec.SET_EMAILTEXTVIEWSIZE)) TextSize = val;
		else if (name.equalsIgnoreCase(PolicySpec.SET_EMAILDOWNLOADSIZE)) EmailDownloadSize = n;
		else if (name.equalsIgnoreCase(PolicySpec.SET_COPYTOPHONENAMEFORMAT)) PhoneCopyFormat = n;
		else if (name.equalsIgnoreCase(PolicySpec.SET_REMINDERREPEAT)) AutoSnoozeMins = n;
		else if (name.equalsIgnoreCase(PolicySpec.SET_EMAILMULTISELECTORS)) mSelector = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_EMAILSHOWSUMMARY)) mShowEmailSummary = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_EMAILHIGHLIGHTSENDER)) mHighlightSender = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_EMAILSEARCHASYOUTYPE)) mInstantSearchEmail = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_EMAILFETCHEMBEDDEDIMAGES)) mAutoDownloadEmbeddedImages = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_EMAILMOVETOANY)) mMoveToAnyFolder = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_EMAILHIGHLIGHTUNREAD)) mHighlightUnread = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_EMAILPREVIEWATTACHMENTS)) mPreviewImageAttachments = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_EMAILALWAYSEXPANDFOLDERS)) mAlwaysExpandFolders = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_EMAILCONFIRMDELETES)) mDeleteConfirmation = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_FORCEWEBVIEWFORTEXTEMAILS)) mPlainTextEmailsInWeb = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_DISABLEAUTOMARKREAD)) mDisableAutoMarkRead = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_EMAILTOOLBARMODE)) mToggleToolbar = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_EMAILAFTERDELETEGOTO)) setOpenNextPrevOnDelete(n == 1, n == 2);
		else if (name.equalsIgnoreCase(PolicySpec.SET_EMAILCONFIRMMOVE)) mConfirmMoveMessage = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_EMAILCONFIRMJUNK)) mConfirmJunkMessage = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_CALENDARALLDAYINWIDGET)) mShowAllDaysInWidget = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_CALENDARSHOWRICHCALENDAR)) mRichCalendar = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_CALENDARENABLERESOURCES)) mEnableResources = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_CALENDARTASKSINAGENDA)) mShowTasksOnAgenda = b;
		else if (name.equalsIgnoreCase(PolicySpec.SET_CALENDAROVERDUETASKSINAGENDA)) mShowOverDueTasksOnAgenda = b;
		else if (rts != null)
		{
			// These names reach here only when no account setting above matched, and are dropped
			// without rts. The setting is inverted: true means all-day events are not kept on top.
			if (name.equalsIgnoreCase(PolicySpec.SET_CALENDARALLDAYEVENTSAT12)) rts.AllDaysOnTop = !b;
			else if (name.equalsIgnoreCase(PolicySpec.SET_CALENDARSHOWUPCOMINGONLY)) rts.LockAgendaView = b;
			else if (name.equalsIgnoreCase(PolicySpec.SET_CALENDARCUSTOMWEEKVIEW)) rts.CustomWeekDays = b;
			else if (name.equalsIgnoreCase(PolicySpec.SET_CALENDARDEFAULTREMINDER)) rts.CalendarDefReminder = n;
			else if (name.equalsIgnoreCase(PolicySpec.SET_CALENDARDEFAULTPRIVACY)) rts.CalendarDefPrivacy = n;
			else if (name.equalsIgnoreCase(PolicySpec.SET_CALENDARDEFAULTSTATUS)) rts.CalendarDefStatus = n;
			else if (name.equalsIgnoreCase(PolicySpec.SET_CALENDARZOOM)) rts.CalendarZoomPercent = n;
			else if (name.equalsIgnoreCase(PolicySpec.SET_CALENDARFIRSTWEEKDAY)) rts.FirstDay = n;
			else if (name.equalsIgnoreCase(PolicySpec.SET_CALENDARLASTWEEKDAY)) rts.LastDay = n;
			else if (name.equalsIgnoreCase(PolicySpec.SET_CALENDARWORKSTART)) rts.WorkStartTime = RuntimeSettings.parseTime(val, rts.WorkStartTime);
			else if (name.equalsIgnoreCase(PolicySpec.SET_CALENDARWORKEND)) rts.WorkEndTime = RuntimeSettings.parseTime(val, rts.WorkEndTime);
		}
	}

	// ---------------- settings backup (.pcf) ----------------

	public static String getBackupPath()
	{
		// One backup file per profile.
		return "/sdcard/fennolix/droid20/touchdown/backups/" + DBProfile.getCurrentProfileID() + "/settings.pcf";
	}

	/**
	 * Writes the account, its synchronised folders, the runtime settings, peak times and rules
	 * to the settings backup file (or pcfFile when given). bQuiet, bWithPassword: whether to
	 * report success and whether the password goes into the file.
	 */
	public static boolean backupSettings(boolean bQuiet, boolean bWithPassword, Context ctx, StringBuilder sbError, AccountParameters ap, File pcfFile)
	{
		// Returns false without writing when the policy forbids settings backups.
		if (ap == null || PolicyManager.polDisableSettingsBackup())
			return false;
		try
		{
			SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
			StringBuilder sb = new StringBuilder();
			sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Settings>");
			sb.append("<Account>");
			for (Field fld : getSettingFields())
			{
				// The password goes into the file only on request. The kill code is written like
				// any other setting.
				if (fld.getName().equals("StrPassword") && !bWithPassword)
					continue;
				String val = ap.getFieldValue(fld);
				// Null settings are left out, so a restore keeps the current value of those
				// fields.
				if (val == null)
					continue;
				sb.append("<Setting name=\"").append(escape(fld.getName())).append("\" value=\"").append(escape(val)).append("\"/>");
			}
			sb.append("</Account>");
			sb.append("<Folders>");
			ArrayList<Folder> flds = Folder.getEnabledFolders(db);
			for (int i = 0; flds != null && i < flds.size(); i++)
				sb.append("<Folder name=\"").append(escape(flds.get(i).Name)).append("\"/>");
			sb.append("</Folders>");
			RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(ctx);
			sb.append("<Runtime>");
			rts.serializeToXML(sb);
			sb.append("</Runtime>");
			sb.append("<Peaks>");
			PeakSettings.loadPeakInfoIfNotLoaded(ctx);
			for (int day = 0; day < 7; day++)
			{
				PeakSettings ps = PeakSettings.getDaySettings(day);
				if (ps == null)
					continue;
				// Times are epoch milliseconds, with 0 for a missing time.
				sb.append("<Peak Day=\"").append(ps.Day).append("\" PeakType=\"").append(ps.PeakType).append("\" Reverse=\"").append(ps.Reverse ? 1 : 0)
						.append("\" StartTime=\"").append(ps.StartTime == null ? 0 : ps.StartTime.getTime()).append("\" EndTime=\"").append(ps.EndTime == null ? 0 : ps.EndTime.getTime()).append("\"/>");
			}
			sb.append("</Peaks>");
			sb.append("<Rules>");
			ArrayList<Rule> rules = Rule.getAllRules(false, db);
			for (int i = 0; rules != null && i < rules.size(); i++)
				rules.get(i).serializeToXMLElement(sb);
			sb.append("</Rules>");
			sb.append("</Settings>");

			File fl = pcfFile != null ? pcfFile : new File(getBackupPath());
			// Creates the profile's backup folder when it does not exist yet.
			fl.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(fl);
			fos.write(sb.toString().getBytes("UTF-8"));
			fos.close();
			return true;
		}
		catch (Exception e)
		{
			if (sbError != null)
				sbError.append(e.getMessage());
			CallLogger.Log("Exception backing up settings", e);
			return false;
		}
	}

	/**
	 * Reads a settings file written by backupSettings (or one handed over by a configuration
	 * tool) into this account, the folder names to sync, the runtime settings and the rules.
	 */
	public boolean restoreSettings(StringBuilder sbError, ArrayList<String> folders, RuntimeSettings rts, ArrayList<PeakSettings> peaks, ArrayList<Rule> rules, File pcfFile)
	{
		try
		{
			File fl = pcfFile != null ? pcfFile : new File(getBackupPath());
			if (!fl.exists())
			{
				// sbError must not be null; it is also appended to on any exception.
				sbError.append("Settings file not found");
				return false;
			}
			// the trial and the licence stay this installation's: a file never starts the trial later, nor changes the key
			AccountParameters held = BaseServiceProvider.getAccountInfo(com.fennolix.nitroid.MainApp.Instance, AccountID);
			XmlPullParser xpp = Xml.newPullParser();
			InputStreamReader isr = new InputStreamReader(new FileInputStream(fl), "UTF-8");
			xpp.setInput(isr);
			String section = null;
			Rule rule = null;
			RuleCondition cond = null;
			RuleAction act = null;
			int ev = xpp.getEventType();
			while (ev != XmlPullParser.END_DOCUMENT)
			{
				if (ev == XmlPullParser.END_TAG && "Rule".equals(xpp.getName()) && rule != null)
				{
					if (rules != null)
						rules.add(rule);
					rule = null;
				}
				else if (ev == XmlPullParser.START_TAG && "Rules".equals(section))
				{
					String tag = xpp.getName();
					if (tag.equals("Rule"))
					{
						rule = new Rule();
						// A restored rule starts with no conditions or actions, whatever the
						// constructor put there.
						rule.mConditions.clear();
						rule.mActions.clear();
					}
					else if (rule != null && tag.equals("Condition"))
					{
						cond = new RuleCondition();
						act = null;
						rule.mConditions.add(cond);
					}
					else if (rule != null && tag.equals("Action"))
					{
						act = new RuleAction();
						cond = null;
						rule.mActions.add(act);
					}
					else if (rule != null && !tag.equals("Conditions") && !tag.equals("Actions"))
						readRuleValue(rule, cond, act, tag, xpp.nextText());
				}
				else if (ev == XmlPullParser.START_TAG)
				{
					String tag = xpp.getName();
					if (tag.equals("Account") || tag.equals("Folders") || tag.equals("Runtime") || tag.equals("Rules") || tag.equals("Peaks"))
						section = tag;
					else if (tag.equals("Peak") && peaks != null)
					{
						PeakSettings ps = new PeakSettings(StoopidHelpers.getIntOrDefault(xpp.getAttributeValue(null, "Day"), 0));
						ps.PeakType = StoopidHelpers.getIntOrDefault(xpp.getAttributeValue(null, "PeakType"), PeakSettings.TYPE_ALLDAY);
						ps.Reverse = "1".equals(xpp.getAttributeValue(null, "Reverse"));
						// A missing or non-numeric StartTime or EndTime throws here and fails the
						// whole restore.
						ps.StartTime = new Date(Long.parseLong(xpp.getAttributeValue(null, "StartTime")));
						ps.EndTime = new Date(Long.parseLong(xpp.getAttributeValue(null, "EndTime")));
						peaks.add(ps);
					}
					else if (tag.equals("Setting") && "Account".equals(section))
					{
						String name = xpp.getAttributeValue(null, "name");
						String val = xpp.getAttributeValue(null, "value");
						for (Field fld : getSettingFields())
						{
							if (fld.getName().equals(name))
							{
								try
								{
									// File values are taken as written: secrets are not decrypted
									// here, since backupSettings writes them unencrypted. A value
									// that fails to parse leaves the field unchanged. A name with
									// no matching field is ignored.
									setFieldValue(fld, val);
								}
								catch (Exception e)
								{
								}
								break;
							}
						}
					}
					else if (tag.equals("Setting") && "Runtime".equals(section) && rts != null)
						rts.restoreSetting(xpp.getAttributeValue(null, "name"), xpp.getAttributeValue(null, "value"));
					else if (tag.equals("Folder") && folders != null)
						folders.add(xpp.getAttributeValue(null, "name"));
				}
				ev = xpp.next();
			}
			isr.close();
			// The earlier of the two dates wins. A stored date earlier than the file's, or a file
			// with none, puts the stored date back. A file date earlier than the stored one is
			// kept.
			if (held != null && held.InstallationDate != null && (InstallationDate == null || InstallationDate.after(held.InstallationDate)))
				InstallationDate = held.InstallationDate;
			// The key always comes from the stored account and never from the file. With no stored
			// account it becomes null.
			LicenseKey = held != null ? held.LicenseKey : null;
			return true;
		}
		catch (Exception e)
		{
			sbError.append(e.getMessage());
			return false;
		}
	}

	private static void readRuleValue(Rule rule, RuleCondition cond, RuleAction act, String tag, String val)
	{
		int n = StoopidHelpers.getIntOrDefault(val, 0);
		if (cond != null)
		{
			if (tag.equals("ConditionType")) cond.ConditionType = val;
			else if (tag.equals("Sequence")) cond.Sequence = n;
			else if (tag.equals("OperandRHS")) cond.OperandRHS = val;
			else if (tag.equals("OperandRHSInt")) cond.OperandRHSInt = n;
			else if (tag.equals("Flags")) cond.Flags = n;
		}
		else if (act != null)
		{
			if (tag.equals("ActionType")) act.ActionType = val;
			else if (tag.equals("Sequence")) act.Sequence = n;
			else if (tag.equals("ActionParamInt1")) act.ActionParamInt1 = n;
			else if (tag.equals("ActionParamInt2")) act.ActionParamInt2 = n;
			else if (tag.equals("ActionParamInt3")) act.ActionParamInt3 = n;
			else if (tag.equals("ActionParamString1")) act.ActionParamString1 = val;
		}
		else if (tag.equals("RuleName")) rule.RuleName = val;
		else if (tag.equals("RuleDescription")) rule.RuleDescription = val;
		else if (tag.equals("RuleID")) rule.RuleID = n;
		else if (tag.equals("StringRep")) rule.StringRep = val;
	}

	// ---------------- options ----------------

	public boolean isPushEnabled() { return mPushEnabled; }
	public void enablePush(boolean b) { mPushEnabled = b; }
	public boolean trustAnyCert() { return mTrustAnyCert; }
	public void setTrustAnyCert(boolean b) { mTrustAnyCert = b; }
	/**
	 * Server policy can switch HTML email off whatever the user chose.
	 */
	public boolean isHTMLEmailEnabled() { return mHTMLEmail && PolicyManager.polAllowHTMLEmail(); }
	public void setHTMLEmail(boolean b) { mHTMLEmail = b; }
	public boolean isNotifyOnNewEmail() { return mNotifyOnNewEmail; }
	public void setNotifyOnNewEmail(boolean b) { mNotifyOnNewEmail = b; }
	public boolean isAppointmentReminders() { return mApptReminders; }
	public void setApptReminders(boolean b) { mApptReminders = b; }
	public boolean isNotifyOnPollSuccess() { return mNotifyOnPollSuccess; }
	public void setNotifyOnPollSuccess(boolean b) { mNotifyOnPollSuccess = b; }
	public boolean isNotifyOnPollFailure() { return mNotifyOnPollFailure; }
	public void setNotifyOnPollFailure(boolean b) { mNotifyOnPollFailure = b; }
	public boolean isNotifyOnPasswordFailure() { return mNotifyOnPasswordFailure; }
	public void setNotifyOnPasswordFailure(boolean b) { mNotifyOnPasswordFailure = b; }
	public boolean getEnableEmailAlertsAtNonPeak() { return mEmailAlertsAtNonPeak; }
	public void setEnableEmailAlertsAtNonPeak(boolean b) { mEmailAlertsAtNonPeak = b; }
	public boolean getEnableRemindersAtNonPeak() { return mRemindersAtNonPeak; }
	public void setEnableRemindersAtNonPeak(boolean b) { mRemindersAtNonPeak = b; }
	public boolean getEnablePollAtNonPeak() { return mPollAtNonPeak; }
	public void setEnablePollAtNonPeak(boolean b) { mPollAtNonPeak = b; }
	public boolean isServerDeleteSuppressed() { return mSuppressServerDelete; }
	public void setSuppressServerDelete(boolean b) { mSuppressServerDelete = b; }
	public boolean isServerReadSuppressed() { return mSuppressServerMark; }
	public void setSuppressServerMark(boolean b) { mSuppressServerMark = b; }
	public boolean deferUpdates() { return mDeferUpdates; }
	public void setDeferUpdates(boolean b) { mDeferUpdates = b; }
	public boolean disableSmartReply() { return mDisableSmarts; }
	public void setDisableSmarts(boolean b) { mDisableSmarts = b; }
	/**
	 * Server policy can force manual sync when roaming even if the user turned it off.
	 */
	public boolean manualSyncOnRoaming() { return mManualSyncRoaming || PolicyManager.polRequireManualSyncWhenRoaming(); }
	public void setManualSyncRoaming(boolean b) { mManualSyncRoaming = b; }
	public boolean getHonorBGData() { return mHonorBGData; }
	public void setHonorBGData(boolean b) { mHonorBGData = b; }
	public boolean getWipeSDCard() { return mWipeSDCard; }
	public void setWipeSDCard(boolean b) { mWipeSDCard = b; }
	public boolean getMAPSEnable() { return mMAPSEnable; }
	public void setMAPSEnable(boolean b) { mMAPSEnable = b; }
	public boolean getMAPSPromptShown() { return mMAPSPromptShown; }
	public void setMAPSPromptShown(boolean b) { mMAPSPromptShown = b; }
	public boolean isConstantContactSync() { return mConstantContactSync && !PolicyManager.polDisableCopyToPhoneBook(); }
	public void setConstantContactSync(boolean b) { mConstantContactSync = b; }
	public boolean searchPhoneContacts() { return mSearchPhoneContacts; }
	public void setSearchPhoneContacts(boolean b) { mSearchPhoneContacts = b; }
	public boolean getNormalizePhoneNumbers() { return mNormalizePhoneNumbers; }
	/**
	 * Also updates the static copy at once, without waiting for a save.
	 */
	public void setNormalizePhoneNumbers(boolean b) { mNormalizePhoneNumbers = b; NormalizePhoneNumbers = b; }
	public boolean getRichCalendar() { return mRichCalendar; }
	public void setRichCalendar(boolean b) { mRichCalendar = b; }
	public boolean showAllDaysInWidget() { return mShowAllDaysInWidget; }
	public void setShowAllDaysInWidget(boolean b) { mShowAllDaysInWidget = b; }
	public boolean getEnableResources() { return mEnableResources; }
	public void setEnableResources(boolean b) { mEnableResources = b; }
	public boolean showTasksOnAgenda() { return mShowTasksOnAgenda; }
	public void setShowTasksOnAgenda(boolean b) { mShowTasksOnAgenda = b; }
	public boolean showOverDueTasksOnAgenda() { return mShowOverDueTasksOnAgenda; }
	public void setShowOverDueTasksOnAgenda(boolean b) { mShowOverDueTasksOnAgenda = b; }
	public boolean alwaysBCCSelf() { return mBCCSelf; }
	public void setBCCSelf(boolean b) { mBCCSelf = b; }
	public boolean isSelectorEnabled() { return mSelector; }
	public void enableSelector(boolean b) { mSelector = b; }
	public boolean checkBoxOnRight() { return mCheckBoxOnRight; }
	public void setCheckBoxOnRight(boolean b) { mCheckBoxOnRight = b; }
	public boolean isHighlightSender() { return mHighlightSender; }
	public void highlightSender(boolean b) { mHighlightSender = b; }
	public boolean instantSearchEmail() { return mInstantSearchEmail; }
	public void setInstantSearchEmail(boolean b) { mInstantSearchEmail = b; }
	public boolean autoDownloadEmbeddedImages() { return mAutoDownloadEmbeddedImages; }
	public void setAutoDownloadEmbeddedImages(boolean b) { mAutoDownloadEmbeddedImages = b; }
	public boolean isMoveToAnyFolder() { return mMoveToAnyFolder; }
	public void enableMoveToAnyFolder(boolean b) { mMoveToAnyFolder = b; }
	public boolean getHighlightUnread() { return mHighlightUnread; }
	public void setHighlightUnread(boolean b) { mHighlightUnread = b; }
	public boolean previewImageAttachments() { return mPreviewImageAttachments; }
	public void setPreviewImageAttachments(boolean b) { mPreviewImageAttachments = b; }
	public boolean alwaysExpandFolders() { return mAlwaysExpandFolders; }
	public void setAlwaysExpandFolders(boolean b) { mAlwaysExpandFolders = b; }
	/**
	 * Inverted: true when the confirmation is turned off.
	 */
	public boolean noDeleteConfirmation() { return !mDeleteConfirmation; }
	public void setDeleteConfirmation(boolean b) { mDeleteConfirmation = b; }
	public boolean confirmMoveMessage() { return mConfirmMoveMessage; }
	public void setConfirmMoveMessage(boolean b) { mConfirmMoveMessage = b; }
	public boolean confirmJunkMessage() { return mConfirmJunkMessage; }
	public void setConfirmJunkMessage(boolean b) { mConfirmJunkMessage = b; }
	public boolean confirmSendButton() { return mConfirmSendButton; }
	public void setConfirmSendButton(boolean b) { mConfirmSendButton = b; }
	public boolean openAsConversation() { return mOpenAsConversation; }
	public void setOpenAsConversation(boolean b) { mOpenAsConversation = b; }
	public boolean showPlainTextEmailsInWeb() { return mPlainTextEmailsInWeb; }
	public void setShowPlainTextEmailsInWeb(boolean b) { mPlainTextEmailsInWeb = b; }
	public boolean disableAutoMarkRead() { return mDisableAutoMarkRead; }
	public void setDisableAutoMarkRead(boolean b) { mDisableAutoMarkRead = b; }
	public boolean DeliveryReceiptsAlways() { return mDeliveryReceiptsAlways; }
	public void setDeliveryReceiptsAlways(boolean b) { mDeliveryReceiptsAlways = b; }
	public boolean ReadReceiptsAlways() { return mReadReceiptsAlways; }
	public void setReadReceiptsAlways(boolean b) { mReadReceiptsAlways = b; }
	public boolean openNextEmailOnDelete() { return mOpenNextOnDelete; }
	public boolean openPrevEmailOnDelete() { return mOpenPrevOnDelete; }
	public void setOpenNextPrevOnDelete(boolean bNext, boolean bPrev) { mOpenNextOnDelete = bNext; mOpenPrevOnDelete = bPrev; }
	public boolean isShowEmailSummary() { return mShowEmailSummary; }
	public void showEmailSummary(boolean b) { mShowEmailSummary = b; }
	/**
	 * Inverted: tilt scrolling is on when the stored flag is false.
	 */
	public boolean tiltToScroll() { return !mDisableTiltToScroll; }
	public void setDisableTiltToScroll(boolean b) { mDisableTiltToScroll = b; }
	public boolean showRecentFolders() { return mShowRecentFolders; }
	public void setShowRecentFolders(boolean b) { mShowRecentFolders = b; }
	public void setDisableTabletMode(boolean b) { mDisableTabletMode = b; }
	public boolean showPartiesEvent() { return mShowPartiesEvent; }
	public void setShowPartiesEvent(boolean b) { mShowPartiesEvent = b; }
	public boolean showPartiesEmail() { return mShowPartiesEmail; }
	public void setShowPartiesEmail(boolean b) { mShowPartiesEmail = b; }
	public boolean recursiveSearch() { return mRecursiveSearch; }
	public void setRecursiveSearch(boolean b) { mRecursiveSearch = b; }
	public boolean getSearchNotes() { return mSearchNotes; }
	public void setSearchNotes(boolean b) { mSearchNotes = b; }
	public boolean getSearchEmail() { return mSearchEmail; }
	public void setSearchEmail(boolean b) { mSearchEmail = b; }
	public boolean getSearchContacts() { return mSearchContacts; }
	public void setSearchContacts(boolean b) { mSearchContacts = b; }
	public boolean getSearchCalendar() { return mSearchCalendar; }
	public void setSearchCalendar(boolean b) { mSearchCalendar = b; }
	public boolean getSearchTasks() { return mSearchTasks; }
	public void setSearchTasks(boolean b) { mSearchTasks = b; }
	public boolean getEnableIRM() { return mEnableIRM; }
	public void setEnableIRM(boolean b) { mEnableIRM = b; }
	public boolean getEnableSMSSync() { return mEnableSMSSync && PolicyManager.polAllowTextMessaging(); }
	public boolean suppressMDMWipe() { return mSuppressMDMWipe; }
	public boolean getFilterTasks() { return mFilterTasks; }
	public boolean isOpenEmailOnStart() { return mOpenEmailOnStart; }
	public boolean isToggleToolbar() { return mToggleToolbar; }
	public boolean showCommandBar() { return mShowCommandBar; }
	public boolean showCompactPIN() { return mCompactPIN; }
	public boolean getBatterySaverMode() { return mBatterySaverMode; }
	public boolean SwipeForFolders() { return mSwipeForFolders; }
	public boolean SwipeToDelete() { return mSwipeToDelete; }

	public MultiWidgetProvider.MODES getWidgetMode()
	{
		MultiWidgetProvider.MODES[] modes = MultiWidgetProvider.MODES.values();
		// Stored as the enum ordinal, so reordering MODES changes what saved values mean.
		// Out-of-range values fall back to Email.
		return (mWidgetMode >= 0 && mWidgetMode < modes.length) ? modes[mWidgetMode] : MultiWidgetProvider.MODES.Email;
	}

	public void setWidgetMode(MultiWidgetProvider.MODES mode)
	{
		mWidgetMode = mode.ordinal();
	}
}
