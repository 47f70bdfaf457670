/*
 * Exposes one account's settings through Android's SharedPreferences and Editor interfaces, so
 * that preference screens can read and edit them as ordinary preferences. On a read,
 * loadAccountInfoToCache fetches the AccountParameters and RuntimeSettings objects and flattens
 * each setting into a string in mAllObjects. Booleans become "1"/"0", numbers become decimal text,
 * and notification bit masks are split into one key per bit. Writes through putString change only
 * that map and notify the registered listeners. apply or commit then reloads the two objects,
 * copies each cached value back, re-packing the bit masks, and saves both to the app database. A
 * read must fill the map before any put, because putString writes into mAllObjects directly.
 */
package com.fennolix.preferences;

import android.content.SharedPreferences;
import android.webkit.WebSettings;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.libraries.data.DBProfile;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.FakeX509TrustManager;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.settings.PgSettings;
import com.fennolix.nitroid.sym.utiity.SYMUtils;
import com.fennolix.nitroid.widgets.MailWidgetProvider;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DBPreferences implements SharedPreferences, SharedPreferences.Editor
{
    /**
     * Preference key names. Every load and save method below uses string literals with the same
     * text, so changing one of these values without changing the matching literals breaks the link
     * between a preference screen and its setting.
     */
    public static final String KEY_ACC_CLIENTCERTS = "acc_ClientCerts";
    public static final String KEY_APP_BODYSTYLE = "Appear_Body";
    public static final String KEY_APP_THEME = "Appear_Theme";
    public static final String KEY_APP_TILTSCROLL = "Appear_Tilt";
    public static final String KEY_CAL_AGENDA_UPCOMING = "Cal_AgendaUpcoming";
    public static final String KEY_CAL_ALLDAYS = "Cal_AllDaysOnTop";
    public static final String KEY_CAL_ALLDAY_WIDGET = "Cal_AllDayInWidget";
    public static final String KEY_CAL_CUSTOMWEEK = "Cal_CustomWeek";
    public static final String KEY_CAL_DEFPRIVACY = "Cal_DefPrivacy";
    public static final String KEY_CAL_DEFREMINDER = "Cal_DefReminder";
    public static final String KEY_CAL_DEFSTATUS = "Cal_DefStatus";
    public static final String KEY_CAL_ENDHOUR = "Cal_EndHour";
    public static final String KEY_CAL_OVERDUE = "Cal_OverDueTasks";
    public static final String KEY_CAL_RESOURCE = "Cal_EnableResource";
    public static final String KEY_CAL_RICH = "Cal_Rich";
    public static final String KEY_CAL_STARTHOUR = "Cal_StartHour";
    public static final String KEY_CAL_TASKS_AGENDA = "Cal_TasksInAgenda";
    public static final String KEY_CAL_WEEKEND = "Cal_CustomEnd";
    public static final String KEY_CAL_WEEKSTART = "Cal_CustomStart";
    public static final String KEY_CAL_ZOOM = "Cal_Zoom";
    public static final String KEY_CONT_COPYFORMAT = "Cont_CopyFormat";
    public static final String KEY_CONT_COPYTOPHONE = "Cont_UpdateToPhone";
    public static final String KEY_CONT_NORMALIZE = "Cont_Normalize";
    public static final String KEY_CONT_PICKLIST = "Cont_PickList";
    public static final String KEY_DOMAIN = "acc_domain";
    public static final String KEY_EMAIL = "acc_email";
    public static final String KEY_EMAIL_AFTERDELETE = "Email_AfterDelete";
    public static final String KEY_EMAIL_BCC = "Email_BCC";
    public static final String KEY_EMAIL_CONF_DELETE = "Email_ConfirmDeletes";
    public static final String KEY_EMAIL_CONF_JUNK = "Email_ConfirmJunk";
    public static final String KEY_EMAIL_CONF_MOVE = "Email_ConfirmMoves";
    public static final String KEY_EMAIL_CONF_SEND = "Email_ConfirmSend";
    public static final String KEY_EMAIL_CONVERSATION = "Email_OpenConversation";
    public static final String KEY_EMAIL_DELIVERYCONF = "Email_DeliveryConf";
    public static final String KEY_EMAIL_EXPAND = "Email_ExpandFolders";
    public static final String KEY_EMAIL_FETCH_EMBED = "Email_FetchEmbedded";
    public static final String KEY_EMAIL_FILTERS_APPLIED_ON_WIDGET = "Email_FiltersAppliedOnWidget";
    public static final String KEY_EMAIL_GALLERY = "Email_Gallery";
    public static final String KEY_EMAIL_HIGHLIGHTUNREAD = "Email_HighlightUnread";
    public static final String KEY_EMAIL_MARKREAD = "Email_MarkReadWhenOpening";
    public static final String KEY_EMAIL_MOVE_ANY = "Email_MoveAny";
    public static final String KEY_EMAIL_PLAINTEXT_WEB = "Email_PlainTextWeb";
    public static final String KEY_EMAIL_PREVIEW = "Email_PreviewAttachments";
    public static final String KEY_EMAIL_READCONF = "Email_ReadConf";
    public static final String KEY_EMAIL_RIGHTSELECT = "Email_SelectorRight";
    public static final String KEY_EMAIL_SEARCH_TYPE = "Email_SearchAsType";
    public static final String KEY_EMAIL_SELECT = "Email_Selectors";
    public static final String KEY_EMAIL_SELECTOR_AS_CIRCLE = "Email_Selectors_as_Circle";
    public static final String KEY_EMAIL_SHOWSENDER = "Email_ShowSender";
    public static final String KEY_EMAIL_SLIDEOUT = "Email_SlideOutFolders";
    public static final String KEY_EMAIL_SUMMARY = "Email_Summary";
    public static final String KEY_EMAIL_SWIPEACTION = "Email_SwipeAction";
    public static final String KEY_EMAIL_TEXTSIZE = "Email_TextSize";
    public static final String KEY_EMAIL_TOOLBAR = "Email_Toolbar";
    public static final String KEY_NOT_APPT_ALERTS = "Notif_EventAlertsOn";
    public static final String KEY_NOT_APPT_CUSTOM = "Notif_EventAlertsCustom";
    public static final String KEY_NOT_APPT_LIGHTCOLOR = "Notif_EventAlertsColor";
    public static final String KEY_NOT_APPT_LIGHTS = "Notif_EventAlertsLights";
    public static final String KEY_NOT_APPT_NAG = "Notif_EventAlertsNag";
    public static final String KEY_NOT_APPT_NONPEAK = "Notif_NonPeakApptRemind";
    public static final String KEY_NOT_APPT_REPEAT = "Notif_ApptRepeat";
    public static final String KEY_NOT_APPT_REPEATMINS = "Notif_ApptRemTime";
    public static final String KEY_NOT_APPT_RINGTONE = "Notif_EventAlertsRingTone";
    public static final String KEY_NOT_APPT_SOUND = "Notif_EventAlertsSound";
    public static final String KEY_NOT_APPT_VIBRATE = "Notif_EventAlertsVibrate";
    public static final String KEY_NOT_APPT_VIBRATEPAT = "Notif_EventAlertsVibPattern";
    public static final String KEY_NOT_EMAIL_ALERTS = "Notif_EmailAlertsOn";
    public static final String KEY_NOT_EMAIL_CUSTOM = "Notif_EmailAlertsCustom";
    public static final String KEY_NOT_EMAIL_LIGHTCOLOR = "Notif_EmailAlertsColor";
    public static final String KEY_NOT_EMAIL_LIGHTS = "Notif_EmailAlertsLights";
    public static final String KEY_NOT_EMAIL_NAG = "Notif_EmailAlertsNag";
    public static final String KEY_NOT_EMAIL_RINGTONE = "Notif_EmailAlertsRingTone";
    public static final String KEY_NOT_EMAIL_SOUND = "Notif_EmailAlertsSound";
    public static final String KEY_NOT_EMAIL_SPEAK = "Notif_EmailAlertsSpeak";
    public static final String KEY_NOT_EMAIL_SPEECHSTRING = "Notif_EmailSpeechString";
    public static final String KEY_NOT_EMAIL_VIBRATE = "Notif_EmailAlertsVibrate";
    public static final String KEY_NOT_EMAIL_VIBRATEPAT = "Notif_EmailAlertsVibPattern";
    public static final String KEY_NOT_NONPEAK_EMAIL = "Notif_NonPeakEmailAlerts";
    public static final String KEY_NOT_POLLING = "Notif_Polling";
    public static final String KEY_NOT_POLL_FAIL = "Notif_PollFail";
    public static final String KEY_NOT_PWD_FAIL = "Notif_PasswordFail";
    public static final String KEY_PASSWORD = "acc_password_HIDE";
    public static final String KEY_PREF_ABOUT = "Pref_About";
    public static final String KEY_PREF_CATEGORIES = "Pref_Categories";
    public static final String KEY_PREF_DIAGNOSTICS = "Pref_Diagnostics";
    public static final String KEY_PREF_FORMS = "Pref_Forms";
    public static final String KEY_PREF_HOMESCREENS = "Pref_HomeScreens";
    public static final String KEY_PREF_LEGACY = "Pref_Legacy";
    public static final String KEY_PREF_LICENSE = "Pref_License";
    public static final String KEY_PREF_OOF = "Pref_OOF";
    public static final String KEY_PREF_PEAK = "Pref_Peak";
    public static final String KEY_PREF_POLICIES = "Pref_Policies";
    public static final String KEY_PREF_PROFILE = "Pref_profile";
    public static final String KEY_PREF_QUICKREPLIES = "Pref_QuickReplies";
    public static final String KEY_PREF_RULES = "Pref_Rules";
    public static final String KEY_PREF_SIGNATURE = "Pref_Signature";
    public static final String KEY_PREF_SMIME = "Pref_SMIME";
    public static final String KEY_REPLYYO = "acc_replyto";
    public static final String KEY_SEC_REMOTE_KILL = "Sec_Remotekill_HIDE";
    public static final String KEY_SEC_SHARE_DIAG_DATA = "Sec_ShareDiagData";
    public static final String KEY_SEC_WIPESD = "Sec_WipeSDCard";
    public static final String KEY_SEC_WIPESMS = "Sec_WipeSMS";
    public static final String KEY_SERVER = "acc_server";
    public static final String KEY_SHOW_EMAIL_SUMMARY_MAX_LINES = "Email_ShowSummaryMaxLines";
    public static final String KEY_SSL = "acc_ssl";
    public static final String KEY_SYNC_BG_DATA = "Sync_BackgroundData";
    public static final String KEY_SYNC_CAL_HISTORY = "Sync_CalHistory";
    public static final String KEY_SYNC_DEFER_SERVER = "Sync_DeferServerUpdates";
    public static final String KEY_SYNC_DOWNLOADSZ = "Sync_DownloadSize";
    public static final String KEY_SYNC_EMAIL_HISTORY = "Sync_EmailHistory";
    public static final String KEY_SYNC_EMAIL_HISTORYCUSTOM = "Sync_EmailHistoryCustom";
    public static final String KEY_SYNC_ENABLE_SMART = "Sync_EnableSmart";
    public static final String KEY_SYNC_FOLDERS = "Sync_Folders";
    public static final String KEY_SYNC_HTML_EMAIL = "Sync_HTMLEmail";
    public static final String KEY_SYNC_INTERVAL = "Sync_PollInterval";
    public static final String KEY_SYNC_INTERVAL_NONPEAK = "Sync_PollIntervalNonPeak";
    public static final String KEY_SYNC_MANUAL_SYNCROAM = "Sync_ManualSyncRoaming";
    public static final String KEY_SYNC_POLL_NONPEAK = "Sync_PollAtNonPeak";
    public static final String KEY_SYNC_PUSH = "Sync_Push";
    public static final String KEY_SYNC_SERVER_DELETE = "Sync_ServerDelete";
    public static final String KEY_SYNC_SERVER_MARK = "Sync_ServerMark";
    public static final String KEY_SYNC_SMS_SYNC = "Sync_EnableSMSSync";
    public static final String KEY_TRUST = "acc_trust";
    public static final String KEY_USERID = "acc_userid";

    protected SharedPreferences mDelegate = null;
    /**
     * Flattened setting cache, keyed by the strings above. Every value stored by this class is a
     * String, which is why the getters cast without checking. It stays null until the first load
     * and is replaced, not cleared, on a forced reload.
     */
    protected HashMap<String, Object> mAllObjects = null;
    /**
     * Listeners called synchronously from putString, so they fire as each value is edited, before
     * anything is saved.
     */
    protected ArrayList<OnSharedPreferenceChangeListener> listeners = new ArrayList<OnSharedPreferenceChangeListener>();

    public DBPreferences(SharedPreferences delegate)
    {
        mDelegate = delegate;
    }

    public boolean contains(String key)
    {
        return true;
    }

    /**
     * The object is its own editor, so puts land in the same map that getString reads. An edit is
     * visible to readers at once, even if it is never committed.
     */
    public Editor edit()
    {
        return this;
    }

    /**
     * Forces a fresh load from the account, which replaces the map and throws away any put that
     * has not been committed yet. The returned map is the live cache, not a copy.
     */
    public Map<String, ?> getAll()
    {
        loadAccountInfoToCache(true);
        return mAllObjects;
    }

    /**
     * Booleans travel as "1"/"0". The default is turned into that form, and only an exact "1"
     * reads as true, so a stored "true" or "yes" returns false.
     */
    public boolean getBoolean(String key, boolean defValue)
    {
        return getString(key, defValue ? "1" : "0").equals("1");
    }

    public float getFloat(String key, float defValue)
    {
        return 0;
    }

    public int getInt(String key, int defValue)
    {
        return 0;
    }

    public long getLong(String key, long defValue)
    {
        return 0;
    }

    /**
     * Loads the cache only if it is null or empty, so reads after the first one cost a single map
     * lookup. If no account was found, the map stays empty and every call tries the load again.
     */
    public String getString(String key, String defValue)
    {
        loadAccountInfoToCache(false);

        return mAllObjects.containsKey(key) ? (String) mAllObjects.get(key) : defValue;
    }

    public Set<String> getStringSet(String key, Set<String> defValues)
    {
        return null;
    }

    /**
     * Removing first keeps at most one entry per listener, so registering twice does not cause
     * double callbacks. It also moves the listener to the end of the call order.
     */
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
    {
        listeners.remove(listener);
        listeners.add(listener);
    }

    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Saves synchronously, the same as commit. The account objects are written before this
     * returns.
     */
    public void apply()
    {
        saveAccountInfoFromCache();
    }

    public Editor clear()
    {
        return null;
    }

    /**
     * Returns true even when the save failed, because saveAccountInfoFromCache catches every
     * exception.
     */
    public boolean commit()
    {
        saveAccountInfoFromCache();
        return true;
    }

    public Editor putBoolean(String key, boolean value)
    {
        return putString(key, value ? "1" : "0");
    }

    public Editor putFloat(String key, float value)
    {
        return null;
    }

    public Editor putInt(String key, int value)
    {
        // Stored as decimal text so that getIntValue can parse it back on save. For example,
        // putInt(key, 15) stores "15".
        return putString(key, "" + value);
    }

    public Editor putLong(String key, long value)
    {
        return putString(key, "" + value);
    }

    /**
     * Precondition: mAllObjects must already exist, set up by an earlier getString or getAll. The
     * listeners are notified for every put, even when the value has not changed, and they see the
     * new value at once through this object.
     */
    public Editor putString(String key, String value)
    {
        mAllObjects.remove(key);
        mAllObjects.put(key, value);

        for (OnSharedPreferenceChangeListener listener : listeners)
        {
            listener.onSharedPreferenceChanged(this, key);
        }

        return this;
    }

    public Editor putStringSet(String key, Set<String> values)
    {
        return null;
    }

    public Editor remove(String key)
    {
        return null;
    }

    /**
     * bForce reloads unconditionally. Otherwise the cache is rebuilt only when it is null or
     * empty. Any exception ends the load silently, which can leave the map partly filled with the
     * keys cached before the failure.
     */
    protected void loadAccountInfoToCache(boolean bForce)
    {
        try
        {
            // A fresh map is assigned before the account lookup, so a failed lookup leaves an
            // empty cache rather than stale values.
            if (bForce || (mAllObjects == null || mAllObjects.size() <= 0))
            {
                mAllObjects = new HashMap<String, Object>();

                AccountParameters ap =
                        BaseServiceProvider.getAccountInfo(MainApp.Instance, "Exchange Mail");
                if (ap != null)
                {
                    RuntimeSettings rts =
                            RuntimeSettings.loadRuntimeSettingsIfNotLoaded(MainApp.Instance);

                    loadAccountInfoToCache(ap, rts);
                }
            }
        }
        catch (Exception ex)
        {}
        finally
        {
            // The finally block runs on every call, even when the cache was already filled and no
            // database was touched.
            BaseServiceProvider.cleanupDatabases();
        }
    }

    private void cacheBoolean(String key, boolean bool)
    {
        cacheIfNonNull(key, bool ? "1" : "0");
    }

    /**
     * A null value is left out instead of being stored. The key is then absent, and the save step
     * falls back to the object's current value for booleans and ints, but writes null for plain
     * string fields.
     */
    private void cacheIfNonNull(String key, String value)
    {
        if (value != null)
            mAllObjects.put(key, value);
    }

    private void cacheInt(String key, int val)
    {
        cacheIfNonNull(key, "" + val);
    }

    /**
     * Saving reloads the account and runtime settings from storage, overlays the cached values
     * onto them, then writes the runtime settings first and the account second. An exception at
     * any step is swallowed, and the database cleanup still runs.
     */
    protected void saveAccountInfoFromCache()
    {
        try
        {
            // Save Preferences
            AccountParameters ap =
                    BaseServiceProvider.getAccountInfo(MainApp.Instance, "Exchange Mail");
            if (ap != null)
            {
                RuntimeSettings rts =
                        RuntimeSettings.loadRuntimeSettingsIfNotLoaded(MainApp.Instance);

                saveAccountInfoFromCache(ap, rts);

                RuntimeSettings.saveSettings(BaseServiceProvider.getAppDatabase(), rts);
                ap.save(BaseServiceProvider.getAppDatabase(), null);
            }
        }
        catch (Exception ex)
        {}
        finally
        {
            BaseServiceProvider.cleanupDatabases();
        }
    }

    /**
     * Returns null both for an absent key and for a key cached as null.
     */
    private String getStringValueOrNull(String key)
    {
        return mAllObjects.containsKey(key) ? (String) mAllObjects.get(key) : null;
    }

    /**
     * An absent key returns def. A key that is present but holds null, or anything other than "1",
     * returns false rather than def.
     */
    private boolean getBoolValue(String key, boolean def)
    {
        if (mAllObjects.containsKey(key))
        {
            String val = (String) mAllObjects.get(key);
            return val != null && val.equals("1");
        }
        return def;
    }

    /**
     * Falls back to def when the key is absent, empty or not a valid integer. For example, "abc"
     * or "" returns def, and "30" returns 30.
     */
    private int getIntValue(String key, int def)
    {
        if (mAllObjects.containsKey(key))
        {
            String val = (String) mAllObjects.get(key);
            if (!StoopidHelpers.isNullOrEmpty(val))
            {
                try
                {
                    def = Integer.parseInt(val);
                }
                catch (Exception e)
                {}
            }
        }
        return def;
    }

    // Notification option bits: 2 = default settings, 4 = vibrate, 8 = sound,
    // 0x10 = specific sound, 0x20 = lights, 0x40 = nag, 0x80 = speak
    private void cacheEmailAlerts(AccountParameters ap)
    {
        // Email Alerts
        cacheBoolean("Notif_EmailAlertsOn", ap.isNotifyOnNewEmail());
        // Bit 2 marks the default settings, so the "custom" preference is its inverse.
        cacheBoolean("Notif_EmailAlertsCustom", (ap.MailNotificationOptions & 2) != 2);
        cacheBoolean("Notif_EmailAlertsSound", (ap.MailNotificationOptions & 8) == 8);
        cacheBoolean("Notif_EmailAlertsVibrate", (ap.MailNotificationOptions & 4) == 4);
        cacheBoolean("Notif_EmailAlertsLights", (ap.MailNotificationOptions & 0x20) == 0x20);
        cacheBoolean("Notif_EmailAlertsSpeak", (ap.MailNotificationOptions & 0x80) == 0x80);
        cacheBoolean("Notif_EmailAlertsNag", (ap.MailNotificationOptions & 0x40) == 0x40);
        cacheBoolean("Notif_NonPeakEmailAlerts", ap.getEnableEmailAlertsAtNonPeak());

        // EmailNotificationURL holds either a speech string or a ringtone, depending on the speak
        // bit. Only one of the two keys is filled, and the other stays absent.
        if ((ap.MailNotificationOptions & 0x80) == 0x80)
        {
            cacheIfNonNull("Notif_EmailSpeechString", StoopidHelpers.getSpeechOrURL(ap.EmailNotificationURL));
        }
        else
        {
            cacheIfNonNull("Notif_EmailAlertsRingTone", StoopidHelpers.getSpeechOrURL(ap.EmailNotificationURL));
        }
        // The vibration pattern is taken from the same URL field in both the speech and the
        // ringtone case.
        cacheIfNonNull("Notif_EmailAlertsVibPattern", StoopidHelpers.getVibPattern(ap.EmailNotificationURL));
        cacheInt("Notif_EmailAlertsColor", ap.MailNotificationLEDColor);
    }

    /**
     * Event alerts mirror the email bit layout, but have no speak bit, so the appointment URL
     * always fills the ringtone key.
     */
    private void cacheEventAlerts(AccountParameters ap)
    {
        // Event Alerts
        cacheBoolean("Notif_EventAlertsOn", ap.isAppointmentReminders());
        cacheBoolean("Notif_EventAlertsCustom",
                (ap.EventNotificationOptions & 2) != 2);
        cacheBoolean("Notif_EventAlertsSound", (ap.EventNotificationOptions & 8) == 8);
        cacheBoolean("Notif_EventAlertsVibrate", (ap.EventNotificationOptions & 4) == 4);
        cacheBoolean("Notif_EventAlertsLights", (ap.EventNotificationOptions & 0x20) == 0x20);
        cacheInt("Notif_EventAlertsColor", ap.EventNotificationLEDColor);
        cacheBoolean("Notif_EventAlertsNag", (ap.EventNotificationOptions & 0x40) == 0x40);
        cacheIfNonNull("Notif_EventAlertsRingTone",
                StoopidHelpers.getSpeechOrURL(ap.AppointmentNotificationURL));
        cacheIfNonNull("Notif_EventAlertsVibPattern",
                StoopidHelpers.getVibPattern(ap.AppointmentNotificationURL));

        // An AutoSnoozeMins of 0 means repeat is off. Otherwise repeat is on and the minutes are
        // cached as text. For example, 10 gives Notif_ApptRepeat "1" and Notif_ApptRemTime "10".
        int oldSnooze = ap.AutoSnoozeMins;
        if (oldSnooze == 0)
        {
            cacheBoolean("Notif_ApptRepeat", false);
            cacheIfNonNull("Notif_ApptRemTime", "0");
        }
        else
        {
            cacheBoolean("Notif_ApptRepeat", true);
            cacheIfNonNull("Notif_ApptRemTime", "" + oldSnooze);
        }

        cacheBoolean("Notif_NonPeakApptRemind", ap.getEnableRemindersAtNonPeak());
    }

    /**
     * Maps a WebSettings.TextSize enum name to a 0 to 4 scale. A null or unknown name makes
     * valueOf throw, and the value stays at 2 (NORMAL). For example, "LARGER" gives 3.
     */
    private int getCurrentTextSizeOffset(String sz)
    {
        int textsize = 2;
        try
        {
            WebSettings.TextSize tx = WebSettings.TextSize.valueOf(sz);
            if (tx == WebSettings.TextSize.SMALLEST)
                textsize = 0;
            else if (tx == WebSettings.TextSize.SMALLER)
                textsize = 1;
            else if (tx == WebSettings.TextSize.NORMAL)
                textsize = 2;
            else if (tx == WebSettings.TextSize.LARGER)
                textsize = 3;
            else if (tx == WebSettings.TextSize.LARGEST)
                textsize = 4;

        }
        catch (Exception e)
        {}

        return textsize;
    }

    /**
     * Besides caching, this step writes to SYMUtils: when summaries are off, it resets the stored
     * summary line count to 0 during a load.
     */
    private void cacheEmailProperties(AccountParameters ap, RuntimeSettings rts)
    {
        // Email properties
        cacheIfNonNull("Email_TextSize", "" + getCurrentTextSizeOffset(ap.TextSize));

        cacheBoolean("Email_BCC", ap.alwaysBCCSelf());
        boolean bGallery = true;
        try
        {
            // The gallery option is derived from the file system rather than the account. A
            // .nomedia file in the attachments folder means the gallery is off. If the path lookup
            // throws, it is treated as on.
            File flNoMedia = new File(DBProfile.getAttachmentsPath() + "/.nomedia");
            bGallery = flNoMedia.exists() ? false : true;
        }
        catch (Exception e)
        {}

        cacheBoolean("Email_Gallery", bGallery);
        cacheBoolean("Email_Selectors", ap.isSelectorEnabled());
        cacheBoolean("Email_SelectorRight", ap.checkBoxOnRight());
        cacheBoolean("Email_ShowSender", ap.isHighlightSender());
        cacheBoolean("Email_SearchAsType", ap.instantSearchEmail());
        cacheBoolean("Email_FetchEmbedded", ap.autoDownloadEmbeddedImages());
        cacheBoolean("Email_MoveAny", ap.isMoveToAnyFolder());
        cacheBoolean("Email_HighlightUnread", ap.getHighlightUnread());
        cacheBoolean("Email_PreviewAttachments", ap.previewImageAttachments());
        cacheBoolean("Email_ExpandFolders", ap.alwaysExpandFolders());
        // Some keys are stored as the inverse of the account flag, such as confirm deletes versus
        // noDeleteConfirmation. The save step applies the matching inverse.
        cacheBoolean("Email_ConfirmDeletes", !ap.noDeleteConfirmation());
        cacheBoolean("Email_ConfirmMoves", ap.confirmMoveMessage());
        cacheBoolean("Email_ConfirmJunk", ap.confirmJunkMessage());
        cacheBoolean("Email_ConfirmSend", ap.confirmSendButton());
        cacheBoolean("Email_OpenConversation", ap.openAsConversation());
        cacheBoolean("Email_PlainTextWeb", ap.showPlainTextEmailsInWeb());
        cacheBoolean("Email_MarkReadWhenOpening", !ap.disableAutoMarkRead());
        cacheBoolean("Email_DeliveryConf", ap.DeliveryReceiptsAlways());
        cacheBoolean("Email_ReadConf", ap.ReadReceiptsAlways());
        // After-delete choice: 0 means stay, 1 means open the next mail, and 2 means open the
        // previous one. If both flags are set, previous wins because it is checked last.
        int option = 0;
        boolean mbOpenNext = ap.openNextEmailOnDelete();
        boolean mbOpenPrev = ap.openPrevEmailOnDelete();

        if(mbOpenNext)
            option =1;
        if(mbOpenPrev)
            option =2;
        cacheIfNonNull("Email_AfterDelete", "" + option);

        // Summary lines encode the on/off state as well. 0 means off, so a count of 0 stored while
        // summaries are on is raised to 1, to keep it reading as on when saved back.
        int maxLines = 0;
        if (!ap.isShowEmailSummary())
        {
            SYMUtils.saveShowEmailSummaryMaxLines(MainApp.Instance, 0);
        }
        else
        {
            maxLines = SYMUtils.fetchShowEmailSummaryMaxLines(MainApp.Instance);
            if (maxLines == 0)
            {
                maxLines = 1;
            }
        }

        cacheIfNonNull("Email_ShowSummaryMaxLines", "" + maxLines);

        boolean isEmailFiltersEnabledOnWidget = SYMUtils.isFiltersAppliedOnMailWidgetStateEnabled(MainApp.Instance);
        cacheIfNonNull("Email_FiltersAppliedOnWidget", "" + (isEmailFiltersEnabledOnWidget?1:0));

        // Unlike the other boolean keys, these two use the literal digits 1/0. That gives the same
        // "1"/"0" text as cacheBoolean.
        boolean isEmailSelectorAsCircle = SYMUtils.isEmailSelectorAsCircle(MainApp.Instance);
        cacheIfNonNull("Email_Selectors_as_Circle", "" + (isEmailSelectorAsCircle?1:0));

    }

    /**
     * Rebuilds MailNotificationOptions bit by bit from the cached booleans, using each bit's
     * current state as the fallback when a key is absent. The URL is built from the ringtone and
     * vibration pattern, then replaced by the speech string if speak is on, so the order of these
     * steps decides which one is stored.
     */
    private void saveEmailAlerts(AccountParameters ap)
    {
        ap.setNotifyOnNewEmail(getBoolValue("Notif_EmailAlertsOn", ap.isNotifyOnNewEmail()));

        boolean bOldValue = (ap.MailNotificationOptions & 2) != 2;
        boolean bNewValue = getBoolValue("Notif_EmailAlertsCustom", bOldValue);
        // Custom off sets bit 2 (use defaults), and custom on clears it, which is the reverse of
        // how it was cached.
        if (!bNewValue)
        {
            ap.MailNotificationOptions |= 2;
        }
        else
        {
            ap.MailNotificationOptions &= ~2;
        }
        bOldValue = (ap.MailNotificationOptions & 8) != 8;
        if (getBoolValue("Notif_EmailAlertsSound", bOldValue))
        {
            ap.MailNotificationOptions |= 8;
        }
        else
        {
            ap.MailNotificationOptions &= ~8;
        }
        // Bit 0x10 follows whether a ringtone key is present at all, not its value.
        String NotificationURL = getStringValueOrNull("Notif_EmailAlertsRingTone");
        if (NotificationURL != null)
        {
            ap.MailNotificationOptions |= 0x10;
        }
        else
        {
            ap.MailNotificationOptions &= ~0x10;
        }
        String VibrationPat = getStringValueOrNull("Notif_EmailAlertsVibPattern");

        // Uses the ringtone and pattern read above. The speak branch further down may overwrite
        // this value.
        ap.EmailNotificationURL =
                VibrationDialogPreference.makeURL(NotificationURL, VibrationPat);

        bOldValue = (ap.MailNotificationOptions & 4) == 4;
        if (getBoolValue("Notif_EmailAlertsVibrate", bOldValue))
        {
            ap.MailNotificationOptions |= 4;
        }
        else
        {
            ap.MailNotificationOptions &= ~4;
        }
        bOldValue = (ap.MailNotificationOptions & 0x20) == 0x20;
        if (getBoolValue("Notif_EmailAlertsLights", bOldValue))
        {
            ap.MailNotificationOptions |= 0x20;
        }
        else
        {
            ap.MailNotificationOptions &= ~0x20;
        }

        bOldValue = (ap.MailNotificationOptions & 0x80) == 0x80;
        if (getBoolValue("Notif_EmailAlertsSpeak", bOldValue))
        {
            ap.MailNotificationOptions |= 0x80;
            // Speech replaces the ringtone URL. If the speech key is absent, the field becomes
            // null.
            ap.EmailNotificationURL = getStringValueOrNull("Notif_EmailSpeechString");

        }
        else
        {
            ap.MailNotificationOptions &= ~0x80;
        }
        bOldValue = (ap.MailNotificationOptions & 0x40) == 0x40;
        if (getBoolValue("Notif_EmailAlertsNag", bOldValue))
        {
            ap.MailNotificationOptions |= 0x40;
        }
        else
        {
            ap.MailNotificationOptions &= ~0x40;
        }

        // Colour parsing falls back to the current colour when the cached text is missing or not
        // an integer.
        ap.MailNotificationLEDColor =
                getIntValue("Notif_EmailAlertsColor", ap.MailNotificationLEDColor);

        ap.setEnableEmailAlertsAtNonPeak(getBoolValue("Notif_NonPeakEmailAlerts",
                ap.getEnableEmailAlertsAtNonPeak()));

    }

    /**
     * Same bit re-packing as saveEmailAlerts, for EventNotificationOptions and
     * AppointmentNotificationURL, with no speak step. It then turns the repeat toggle and its
     * minutes back into AutoSnoozeMins.
     */
    private void saveAppointmentAlerts(AccountParameters ap)
    {
        ap.setApptReminders(getBoolValue("Notif_EventAlertsOn", ap.isAppointmentReminders()));

        boolean bOldValue = (ap.EventNotificationOptions & 2) != 2;
        boolean bNewValue = getBoolValue("Notif_EventAlertsCustom", bOldValue);
        if (!bNewValue)
        {
            ap.EventNotificationOptions |= 2;
        }
        else
        {
            ap.EventNotificationOptions &= ~2;
        }

        bOldValue = (ap.EventNotificationOptions & 8) != 8;
        if (getBoolValue("Notif_EventAlertsSound", bOldValue))
        {
            ap.EventNotificationOptions |= 8;
        }
        else
        {
            ap.EventNotificationOptions &= ~8;
        }
        String NotificationURL = getStringValueOrNull("Notif_EventAlertsRingTone");
        if (NotificationURL != null)
        {
            ap.EventNotificationOptions |= 0x10;
        }
        else
        {
            ap.EventNotificationOptions &= ~0x10;
        }
        String VibrationPat = getStringValueOrNull("Notif_EventAlertsVibPattern");

        ap.AppointmentNotificationURL =
                VibrationDialogPreference.makeURL(NotificationURL, VibrationPat);

        bOldValue = (ap.EventNotificationOptions & 4) == 4;
        if (getBoolValue("Notif_EventAlertsVibrate", bOldValue))
        {
            ap.EventNotificationOptions |= 4;
        }
        else
        {
            ap.EventNotificationOptions &= ~4;
        }
        bOldValue = (ap.EventNotificationOptions & 0x20) == 0x20;
        if (getBoolValue("Notif_EventAlertsLights", bOldValue))
        {
            ap.EventNotificationOptions |= 0x20;
        }
        else
        {
            ap.EventNotificationOptions &= ~0x20;
        }
        bOldValue = (ap.EventNotificationOptions & 0x40) == 0x40;
        if (getBoolValue("Notif_EventAlertsNag", bOldValue))
        {
            ap.EventNotificationOptions |= 0x40;
        }
        else
        {
            ap.EventNotificationOptions &= ~0x40;
        }

        int oldSnooze = ap.AutoSnoozeMins;
        int newSnooze = oldSnooze;
        // The repeat fallback is "on" exactly when the current snooze is nonzero. When repeat is
        // on, the minutes are parsed from Notif_ApptRemTime, and if parsing fails the old value is
        // kept. For example, repeat "1" with time "15" gives 15, and repeat "0" gives 0.
        if (getBoolValue("Notif_ApptRepeat", oldSnooze == 0 ? false : true))
        {
            try
            {
                // getString here does not reload, because the cache is already filled during a
                // save. The default passed is the old snooze as text.
                newSnooze = Integer.parseInt(getString("Notif_ApptRemTime", "" + oldSnooze));
            }
            catch (Exception e)
            {}
        }
        else
        {
            newSnooze = 0;
        }
        ap.AutoSnoozeMins = newSnooze;

        ap.EventNotificationLEDColor =
                getIntValue("Notif_EventAlertsColor", ap.EventNotificationLEDColor);

        ap.setEnableRemindersAtNonPeak(getBoolValue("Notif_NonPeakApptRemind",
                ap.getEnableRemindersAtNonPeak()));

    }

    /**
     * Inverse of cacheEmailProperties. Each value is written back to the account or to SYMUtils,
     * each time using the current value as the fallback.
     */
    private void saveEmailProperties(AccountParameters ap)
    {
        // Turns the 0 to 4 scale back into an enum name. Any value outside the range, or missing,
        // saves NORMAL.
        int ts = getIntValue("Email_TextSize", 2);
        switch (ts)
        {
            case 0:
                ap.TextSize = WebSettings.TextSize.SMALLEST.toString();
                break;
            case 1:
                ap.TextSize = WebSettings.TextSize.SMALLER.toString();
                break;
            case 2:
                ap.TextSize = WebSettings.TextSize.NORMAL.toString();
                break;
            case 3:
                ap.TextSize = WebSettings.TextSize.LARGER.toString();
                break;
            case 4:
                ap.TextSize = WebSettings.TextSize.LARGEST.toString();
                break;
            default:
                ap.TextSize = WebSettings.TextSize.NORMAL.toString();
                break;
        }

        ap.setBCCSelf(getBoolValue("Email_BCC", ap.alwaysBCCSelf()));
        boolean bGallery = true;
        try
        {
            File flNoMedia = new File(DBProfile.getAttachmentsPath() + "/.nomedia");
            bGallery = flNoMedia.exists() ? false : true;
        }
        catch (Exception e)
        {}

        // The gallery flag is global to AccountParameters rather than the instance. The fallback
        // is again the .nomedia check, so an absent key keeps the current file-system state.
        AccountParameters.excludeGallery(!getBoolValue("Email_Gallery", bGallery));

        ap.enableSelector(getBoolValue("Email_Selectors", ap.isSelectorEnabled()));
        ap.setCheckBoxOnRight(getBoolValue("Email_SelectorRight", ap.checkBoxOnRight()));
        ap.highlightSender(getBoolValue("Email_ShowSender", ap.isHighlightSender()));
        ap.setInstantSearchEmail(getBoolValue("Email_SearchAsType", ap.instantSearchEmail()));
        ap.setAutoDownloadEmbeddedImages(getBoolValue("Email_FetchEmbedded",
                ap.autoDownloadEmbeddedImages()));
        ap.enableMoveToAnyFolder(getBoolValue("Email_MoveAny", ap.isMoveToAnyFolder()));
        ap.setHighlightUnread(getBoolValue("Email_HighlightUnread", ap.getHighlightUnread()));

        ap.setPreviewImageAttachments(getBoolValue("Email_PreviewAttachments",
                ap.previewImageAttachments()));
        ap.setAlwaysExpandFolders(getBoolValue("Email_ExpandFolders", ap.alwaysExpandFolders()));
        ap.setDeleteConfirmation(getBoolValue("Email_ConfirmDeletes", !ap.noDeleteConfirmation()));
        ap.setConfirmMoveMessage(getBoolValue("Email_ConfirmMoves", ap.confirmMoveMessage()));
        ap.setConfirmJunkMessage(getBoolValue("Email_ConfirmJunk", ap.confirmJunkMessage()));
        ap.setConfirmSendButton(getBoolValue("Email_ConfirmSend", ap.confirmSendButton()));
        ap.setOpenAsConversation(getBoolValue("Email_OpenConversation", ap.openAsConversation()));
        ap.setShowPlainTextEmailsInWeb(getBoolValue("Email_PlainTextWeb",
                ap.showPlainTextEmailsInWeb()));
        ap.setDisableAutoMarkRead(!getBoolValue("Email_MarkReadWhenOpening", !ap.disableAutoMarkRead()));
        ap.setDeliveryReceiptsAlways(getBoolValue("Email_DeliveryConf", ap.DeliveryReceiptsAlways()));
        ap.setReadReceiptsAlways(getBoolValue("Email_ReadConf", ap.ReadReceiptsAlways()));

        // 1 selects next and 2 selects previous. Any other value, including the default 0, turns
        // both off.
        int iafterdelete = getIntValue("Email_AfterDelete", 0);
        ap.setOpenNextPrevOnDelete((iafterdelete == 1) ? true : false, (iafterdelete==2)?true:false);


        // The line count is stored in SYMUtils as is, and the account summary flag is on for any
        // nonzero count.
        int maxLines = getIntValue("Email_ShowSummaryMaxLines", 0);
        SYMUtils.saveShowEmailSummaryMaxLines(MainApp.Instance, maxLines);
        if (maxLines == 0)
        {
            ap.showEmailSummary(false);
        }
        else
        {
            ap.showEmailSummary(true);
        }

        int isEmailFiltersAppliedOnWidgetEnabled = getIntValue("Email_FiltersAppliedOnWidget", 0);
        SYMUtils.enableFiltersAppliedOnMailWidgetsState(MainApp.Instance, isEmailFiltersAppliedOnWidgetEnabled > 0);
        // The mail widget is refreshed on every save, whether or not the filter setting changed.
        MailWidgetProvider.updateHCMailWidgetForFilters(MainApp.Instance);

        // Defaults to 1, so when the key is absent the circle style is turned on rather than kept
        // as it was.
        int isEmailSelectorsAsCircle = getIntValue("Email_Selectors_as_Circle", 1);
        SYMUtils.setEmailSelectorAsCircle(MainApp.Instance, isEmailSelectorsAsCircle > 0);
    }

    /**
     * Copies the whole cache back onto the account and runtime settings. Plain string fields are
     * set to null when their key is absent, while boolean and int fields keep their current value.
     * The alert, email and calendar steps run from here.
     */
    protected void saveAccountInfoFromCache(AccountParameters ap, RuntimeSettings rts)
    {
        ap.UserID = getStringValueOrNull("acc_userid");
        ap.Domain = getStringValueOrNull("acc_domain");
        ap.EmailAddress = getStringValueOrNull("acc_email");
        ap.StrPassword = getStringValueOrNull("acc_password_HIDE");
        ap.ReplyTo = getStringValueOrNull("acc_replyto");
        ap.ServerName = getStringValueOrNull("acc_server");
        ap.IsSSL = getBoolValue("acc_ssl", ap.IsSSL);
        ap.setTrustAnyCert(getBoolValue("acc_trust", ap.trustAnyCert()));

        ap.BodyStyle = getStringValueOrNull("Appear_Body");
        ap.setDisableTiltToScroll(!getBoolValue("Appear_Tilt", ap.tiltToScroll()));
        ap.BackgroundName = getStringValueOrNull("Appear_Theme");

        ap.setNotifyOnPollSuccess(getBoolValue("Notif_Polling", ap.isNotifyOnPollSuccess()));
        ap.setNotifyOnPollFailure(getBoolValue("Notif_PollFail", ap.isNotifyOnPollFailure()));
        ap.setNotifyOnPasswordFailure(getBoolValue("Notif_PasswordFail",
                ap.isNotifyOnPasswordFailure()));

        // Download Interval
        ap.PollInterval = getIntValue("Sync_PollInterval", ap.PollInterval);
        // Polling is enabled exactly when the interval is positive. For example, an interval of 0
        // turns polling off.
        ap.IsPollingEnabled = ap.PollInterval > 0;

        ap.enablePush(getBoolValue("Sync_Push", ap.isPushEnabled()));
        ap.setEnablePollAtNonPeak(getBoolValue("Sync_PollAtNonPeak", ap.getEnablePollAtNonPeak()));
        ap.NonPeakPollInterval =
                getIntValue("Sync_PollIntervalNonPeak", ap.NonPeakPollInterval);

        ap.EmailDownloadSize =
                getIntValue("Sync_DownloadSize", ap.EmailDownloadSize);
        // The email history key holds a choice index rather than a day count. Indexes 0 to 5 map
        // to 1, 3, 7, 14, 30 and 1000 days. Index 6 takes the custom day count, falling back to
        // MaxDays. Any other number is kept as is. For example, index 3 gives MaxDays 14.
        int history = PgSettings.getOriginalHistorySelection(ap);
        history = getIntValue("Sync_EmailHistory", history);
        if (history == 6)
        {
            // custom
            history = getIntValue("Sync_EmailHistoryCustom", ap.MaxDays);
        }
        else switch (history)
        {
            case 0:
                history = 1;
                break;
            case 1:
                history = 3;
                break;
            case 2:
                history = 7;
                break;
            case 3:
                history = 14;
                break;
            case 4:
                history = 30;
                break;
            case 5:
                history = 1000;
                break;

            default:;

        }

        ap.MaxDays = history;

        // Sync_CalHistory
        history = getIntValue("Sync_CalHistory", 4);
        ap.MaxDaysCalendar = history;

        // Server delete and server mark are cached as "allowed", the inverse of the suppress
        // flags, so both the fallback and the result are negated.
        ap.setSuppressServerDelete(!getBoolValue("Sync_ServerDelete", !ap.isServerDeleteSuppressed()));
        ap.setSuppressServerMark(!getBoolValue("Sync_ServerMark", !ap.isServerReadSuppressed()));
        ap.setDeferUpdates(getBoolValue("Sync_DeferServerUpdates", !ap.deferUpdates()));
        // The cached key means smart replies are enabled, so the saved disable flag is its
        // inverse.
        ap.setDisableSmarts(getBoolValue("Sync_EnableSmart", !ap.disableSmartReply()) ? false
                : true);

        ap.setManualSyncRoaming(getBoolValue("Sync_ManualSyncRoaming", ap.manualSyncOnRoaming()));

        // Sync_BackgroundData
        ap.setHonorBGData(getBoolValue("Sync_BackgroundData", ap.getHonorBGData()));

        ap.setHTMLEmail(getBoolValue("Sync_HTMLEmail",
                ap.isHTMLEmailEnabled()));

        // The alert and email property steps run after the sync fields and before the security and
        // contact fields. Each step only touches its own fields.
        saveEmailAlerts(ap);
        saveAppointmentAlerts(ap);
        saveEmailProperties(ap);

        ap.WipeConfirmationSMS =
                getStringValueOrNull("Sec_WipeSMS");
        ap.KillCode = getStringValueOrNull("Sec_Remotekill_HIDE");
        ap.setWipeSDCard(getBoolValue("Sec_WipeSDCard", ap.getWipeSDCard()));
        // Goes through getBoolean rather than getBoolValue. The cache is already filled here, so
        // this does not reload, and an absent key returns the current value.
        ap.setMAPSEnable(getBoolean("Sec_ShareDiagData",ap.getMAPSEnable()));

        ap.setConstantContactSync(getBoolValue("Cont_UpdateToPhone", ap.isConstantContactSync()));
        ap.setSearchPhoneContacts(getBoolValue("Cont_PickList", ap.searchPhoneContacts()));
        ap.setNormalizePhoneNumbers(getBoolValue("Cont_Normalize", ap.getNormalizePhoneNumbers()));
        ap.PhoneCopyFormat = getIntValue("Cont_CopyFormat", ap.PhoneCopyFormat);

        saveCalendarProperties(ap, rts);

    }

    /**
     * Writes calendar values split between the account and RuntimeSettings. Work start and end
     * times are parsed from "HH:MM" text.
     */
    private void saveCalendarProperties(AccountParameters ap, RuntimeSettings rts)
    {
        ap.setRichCalendar(getBoolValue("Cal_Rich", ap.getRichCalendar()));
        rts.LockAgendaView = getBoolValue("Cal_AgendaUpcoming", rts.LockAgendaView);
        ap.setShowAllDaysInWidget(getBoolValue("Cal_AllDayInWidget", ap.showAllDaysInWidget()));
        ap.setEnableResources(getBoolValue("Cal_EnableResource", ap.getEnableResources()));
        ap.setShowTasksOnAgenda(getBoolValue("Cal_TasksInAgenda", ap.showTasksOnAgenda()));
        ap.setShowOverDueTasksOnAgenda(getBoolValue("Cal_OverDueTasks", ap.showOverDueTasksOnAgenda()));
        rts.CalendarDefReminder = getIntValue("Cal_DefReminder", rts.CalendarDefReminder);
        rts.CalendarDefPrivacy = getIntValue("Cal_DefPrivacy", rts.CalendarDefPrivacy);
        rts.CalendarDefStatus = getIntValue("Cal_DefStatus", rts.CalendarDefStatus);
        rts.CalendarZoomPercent = getIntValue("Cal_Zoom", rts.CalendarZoomPercent);

        rts.FirstDay = getIntValue("Cal_CustomStart", rts.FirstDay);
        rts.LastDay = getIntValue("Cal_CustomEnd", rts.LastDay);
        rts.CustomWeekDays = getBoolValue("Cal_CustomWeek", rts.CustomWeekDays);

        String starttime = getStringValueOrNull("Cal_StartHour");
        int hrs = getHours(starttime);
        int mins = getMins(starttime);
        // A time is applied only when both parts parse. For example, "08:30" sets 8 and 30, while
        // "8" on its own has no minutes part, so the stored time is left unchanged.
        if(hrs!=-1 && mins != -1)
        {
            // Starts from the current moment and replaces only the hour and minute. The date and
            // seconds come from when the save ran.
            Date StartTime = new Date();
            StartTime.setHours(hrs);
            StartTime.setMinutes(mins);
            rts.WorkStartTime  = StartTime;
        }
        String endtime = getStringValueOrNull("Cal_EndHour");
        hrs = getHours(endtime);
        mins = getMins(endtime);
        if(hrs!=-1 && mins != -1)
        {
            Date EndTime = new Date();
            EndTime.setHours(hrs);
            EndTime.setMinutes(mins);
            rts.WorkEndTime  = EndTime;
        }

    }

    /**
     * Returns the integer before the first colon, or -1 when the text is null or that part is not
     * a number.
     */
    private int getHours(String starttime)
    {
        int i = -1;
        if(starttime!=null){
            String[] ss = starttime.split(":");
            try{
                i = Integer.parseInt(ss[0]);
            }catch (Exception e){

            }
        }
        return i;
    }

    /**
     * Returns the integer after the first colon. It returns -1 for null text, a missing colon (the
     * index error is caught) or a non-numeric part.
     */
    private int getMins(String starttime)
    {
        int i = -1;
        if(starttime!=null){
            String[] ss = starttime.split(":");
            try{
                i = Integer.parseInt(ss[1]);
            }catch (Exception e){

            }
        }
        return i;
    }

    /**
     * Fills the cache from the two objects in a fixed order: account, appearance, notifications,
     * sync, email properties, security, contacts and calendar. An exception thrown partway stops
     * the remaining groups, and it is caught by the loader above.
     */
    protected void loadAccountInfoToCache(AccountParameters ap, RuntimeSettings rts)
    {
        // Account
        cacheIfNonNull("acc_userid", ap.UserID);
        cacheIfNonNull("acc_domain", ap.Domain);
        cacheIfNonNull("acc_email", ap.EmailAddress);
        cacheIfNonNull("acc_password_HIDE", ap.StrPassword);
        cacheIfNonNull("acc_replyto", ap.ReplyTo);
        cacheIfNonNull("acc_server", ap.ServerName);
        cacheBoolean("acc_ssl", ap.IsSSL);
        String svr = ap.ServerName; 
        if (svr != null && !svr.startsWith("https://"))
        {
        	svr = "https://" + StoopidHelpers.getHostNameOnly(svr);
        }
        cacheBoolean("acc_trust", ap.trustAnyCert() || FakeX509TrustManager.checkHostTrusted(svr));

        // Appearance
        cacheIfNonNull("Appear_Body", ap.BodyStyle);
        cacheBoolean("Appear_Tilt", ap.tiltToScroll());
        cacheIfNonNull("Appear_Theme", ap.BackgroundName);

        // Notifications - Global
        cacheBoolean("Notif_Polling", ap.isNotifyOnPollSuccess());
        cacheBoolean("Notif_PollFail", ap.isNotifyOnPollFailure());
        cacheBoolean("Notif_PasswordFail", ap.isNotifyOnPasswordFailure());

        // Notifications
        cacheEmailAlerts(ap);
        cacheEventAlerts(ap);

        // Synchronization
        cacheInt("Sync_PollInterval", ap.PollInterval);
        cacheBoolean("Sync_Push", ap.isPushEnabled());
        cacheBoolean("Sync_PollAtNonPeak", ap.getEnablePollAtNonPeak());
        cacheInt("Sync_PollIntervalNonPeak", ap.NonPeakPollInterval);

        // A download size of zero or less is shown as 5. Saving then writes the shown value back,
        // so a non-positive size becomes 5 after the next save.
        if (ap.EmailDownloadSize <= 0)
        {
            cacheInt("Sync_DownloadSize", 5);
        }
        else
        {
            cacheInt("Sync_DownloadSize", ap.EmailDownloadSize);
        }

        // Caches the history choice index from PgSettings, with the raw MaxDays stored separately
        // as the custom value, so that both the list choice and the custom field have something to
        // show.
        int history = PgSettings.getOriginalHistorySelection(ap);
        cacheInt("Sync_EmailHistory", history);
        cacheIfNonNull("Sync_EmailHistoryCustom", "" + ap.MaxDays);

        // Sync_CalHistory
        cacheInt("Sync_CalHistory", ap.MaxDaysCalendar);

        cacheBoolean("Sync_ServerDelete", !ap.isServerDeleteSuppressed());
        cacheBoolean("Sync_ServerMark", !ap.isServerReadSuppressed());
        cacheBoolean("Sync_DeferServerUpdates", ap.deferUpdates());
        // Cached as "smart enabled", the inverse of disableSmartReply. The save step inverts it
        // again.
        cacheBoolean("Sync_EnableSmart", ap.disableSmartReply() ? false : true);
        cacheBoolean("Sync_ManualSyncRoaming", ap.manualSyncOnRoaming());

        // Sync_BackgroundData
        cacheBoolean("Sync_BackgroundData", ap.getHonorBGData());


        cacheBoolean("Sync_HTMLEmail", ap.isHTMLEmailEnabled());

        cacheEmailProperties(ap, rts);

        // Security
        cacheIfNonNull("Sec_Remotekill_HIDE", ap.KillCode);
        cacheIfNonNull("Sec_WipeSMS", ap.WipeConfirmationSMS);
        cacheBoolean("Sec_WipeSDCard", ap.getWipeSDCard());
        cacheBoolean("Sec_ShareDiagData", ap.getMAPSEnable());

        // Contacts
        cacheBoolean("Cont_UpdateToPhone", ap.isConstantContactSync());
        cacheBoolean("Cont_PickList", ap.searchPhoneContacts());
        cacheBoolean("Cont_Normalize", ap.getNormalizePhoneNumbers());
        cacheInt("Cont_CopyFormat", ap.PhoneCopyFormat);

        // Calendar
        cacheCalendarProperties(ap, rts);
   }

    /**
     * Calendar booleans and ints come partly from the account and partly from RuntimeSettings.
     * Work times are cached as text that getHours and getMins can parse back.
     */
    private void cacheCalendarProperties(AccountParameters ap, RuntimeSettings rts)
    {
        cacheBoolean("Cal_Rich", ap.getRichCalendar());
        cacheBoolean("Cal_AgendaUpcoming", rts.LockAgendaView);
        cacheBoolean("Cal_AllDayInWidget", ap.showAllDaysInWidget());
        cacheBoolean("Cal_EnableResource", ap.getEnableResources());
        cacheBoolean("Cal_TasksInAgenda", ap.showTasksOnAgenda());
        cacheBoolean("Cal_OverDueTasks", ap.showOverDueTasksOnAgenda());

        cacheInt("Cal_DefReminder", rts.CalendarDefReminder);
        cacheInt("Cal_DefPrivacy", rts.CalendarDefPrivacy);
        cacheInt("Cal_DefStatus", rts.CalendarDefStatus);
        cacheInt("Cal_Zoom", rts.CalendarZoomPercent);


        // WorkStartTime and WorkEndTime must be non-null. If either is null, the call throws and
        // the keys after it are not cached.
        int hrs = rts.WorkStartTime.getHours();
        int mins = rts.WorkStartTime.getMinutes();
        // Zero-padded "HH:MM". For example, 8 hours and 5 minutes give "08:05".
        cacheIfNonNull("Cal_StartHour", String.format("%02d:%02d", hrs, mins));


        hrs = rts.WorkEndTime.getHours();
        mins = rts.WorkEndTime.getMinutes();
        cacheIfNonNull("Cal_EndHour",String.format("%02d:%02d", hrs, mins));

        cacheBoolean("Cal_CustomWeek", rts.CustomWeekDays);
        // The custom week start and end days are cached as decimal text and read back on save with
        // getIntValue.
        cacheIfNonNull("Cal_CustomStart",""+ rts.FirstDay);
        cacheIfNonNull("Cal_CustomEnd",""+ rts.LastDay);
    }

}
