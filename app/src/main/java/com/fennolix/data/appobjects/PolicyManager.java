/*
 * Resolves the app's effective security and feature settings from two sources: entries fetched
 * through SecurityOverride.getOverrideInfo by PolicySpec code, and the static
 * SecurityConfig.mLastGood record. Most numeric limits keep the stricter value of the two:
 * Math.min for caps and lifetimes, Math.max for minimum lengths and counts. Many allow flags let
 * mLastGood veto first and only then consult the override. Every member is static, so the account
 * parameters and the phone copy-field table are shared process-wide and must be installed through
 * their setters before the queries that read them. Each query re-reads both sources on every call,
 * so a result changes as soon as either source does.
 */
package com.fennolix.data.appobjects;

import com.fennolix.crypto.PINManager;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.GlobalPolicies;
import com.fennolix.nitroid.helpers.StoopidHelpers;

import java.io.File;
import java.util.Hashtable;

/**
 * This class reconciles MDM policies and Exchange Policies to decide if a certain
 * configuration is applicable to the current scenario.
 *
 */
public class PolicyManager
{
    /**
     * polEnforceMapsDataCollection returns NOT_SET when no override is present; otherwise it
     * returns whatever integer the override string parses to.
     */
    public static final int MAPS_POLICY_NOT_SET = -1;
    public static final int MAPS_POLICY_NOT_ENFORCED = 0;
    public static final int MAPS_POLICY_ENFORCED = 1;

	/**
	 * Read only by the notification, speech and widget getters for their domain check; while it is
	 * null that check is skipped and only the overrides decide.
	 */
	static AccountParameters mAccountParams = null;
	static SecurityConfig mSecurityConfig = null;

    public static final String PHONE_FIELD_TITLE = "title";
    public static final String PHONE_FIELD_DEPT = "dept";
    public static final String PHONE_FIELD_HPHONE = "hphone";
    public static final String PHONE_FIELD_WPHONE = "wphone";
    public static final String PHONE_FIELD_HPHONE2 = "hphone2";
    public static final String PHONE_FIELD_WPHONE2 = "wphone2";
    public static final String PHONE_FIELD_WADDRESS = "workaddress";
    public static final String PHONE_FIELD_HADDRESS = "homeaddress";


    public static final String PHONE_FIELD_OADDRESS = "otheraddress";
    public static final String PHONE_FIELD_MPHONE = "mphone";
    public static final String PHONE_FIELD_HFAX = "hfax";
    public static final String PHONE_FIELD_OFAX = "ofax";
    public static final String PHONE_FIELD_RADIO = "radiophone";
    public static final String PHONE_FIELD_CARPHONE = "carphone";
    public static final String PHONE_FIELD_COMPPHONE = "compphone";
    public static final String PHONE_FIELD_ASSISTANTPHONE = "assistantphone";

    public static final String PHONE_FIELD_EMAIL1 = "email1";
    public static final String PHONE_FIELD_EMAIL2 = "email2";
    public static final String PHONE_FIELD_EMAIL3 = "email3";
    public static final String PHONE_FIELD_NOTE = "note";
    public static final String PHONE_FIELD_PHOTO = "photo";
    public static final String PHONE_FIELD_PAGER = "pager";
    public static final String PHONE_FIELD_LOCATION = "location";
    public static final String PHONE_FIELD_ORG = "org";
	
	/**
	 * Allow-list of phone book fields, keyed and valued by the same name; null means no
	 * restriction, so canCopy answers true for every field.
	 */
	protected static Hashtable<String, String> mPhoneBookCopyFields = null;

	
	/**
	 * Null or empty input clears the table and lifts all restrictions. Tokens are stored
	 * untrimmed, so "title, dept" stores " dept" with its leading space, and canCopy("dept") then
	 * returns false. Duplicate names collapse into one key.
	 */
	public static void setPhoneCopyFields(String fields)
	{
		if(StoopidHelpers.isNullOrEmpty(fields))
			mPhoneBookCopyFields = null;
		else
		{
			// A fresh table replaces the old one rather than being added to, so each call defines
			// the complete list.
			mPhoneBookCopyFields = new Hashtable<String, String>();
			String splat[] = fields.split(",");
			for(int i = 0; i < splat.length; i++)
			{
				try {
					mPhoneBookCopyFields.put(splat[i], splat[i]);
				}catch(Exception ex) {}
			}
		}
	}
	
	/**
	 * Exact, case-sensitive key lookup against the allow-list. A null argument makes Hashtable.get
	 * throw NullPointerException, which is swallowed, so the method falls through to true.
	 */
	public static boolean canCopy(String fld)
	{
		boolean retVal = true;
		if(mPhoneBookCopyFields != null)
		{
			try {
				return mPhoneBookCopyFields.get(fld) != null;
			}catch(Exception ex) {}
		}
		return retVal;
	}
	
	/**
	 * Replaces the shared account parameters used for the domain checks; passing null turns those
	 * checks off.
	 */
	public static void setAccountParams(AccountParameters ap)
	{
		mAccountParams = ap;
	}
	
	public static void setSecurityConfig(SecurityConfig sc)
	{
		mSecurityConfig = sc;
	}
	
	/**
	 * Gets if the alert should be shown for the actual message or not.
	 * @return true if details may be shown
	 */
	public static boolean getShowDetailsOnEmailNotification()
	{
		boolean boolRetVal = true;
		// Either source can hide details: an override whose BoolValue is true, or account
		// parameters matching the hard-coded domain. Only when neither applies does the default
		// true survive; an override with BoolValue false does not stop the domain check.
		SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_HideEmailInfoOnNotificationBar);
		if(so != null && so.BoolValue)
			return false;
		if(mAccountParams != null && mAccountParams.checkForDomain("nhsmail.net"))
			return false;
		// by default, return true
		return boolRetVal;
	}
	
	public static boolean getShowDetailsOnAppointmentNotification()
	{
		boolean boolRetVal = true;
		// Same two-step rule as the email variant, keyed on the calendar notification code.
		SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_HideCalendarInfoOnNotificationBar);
		if(so != null && so.BoolValue)
			return false;
		if(mAccountParams != null && mAccountParams.checkForDomain("nhsmail.net"))
			return false;
		// by default, return true
		return boolRetVal;
	}
	
	public static boolean getShowDetailsOnTaskNotification()
	{
		boolean boolRetVal = true;
		// Same two-step rule, keyed on the task notification code.
		SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_HideTaskInfoOnNotificationBar);
		if(so != null && so.BoolValue)
			return false;
		if(mAccountParams != null && mAccountParams.checkForDomain("nhsmail.net"))
			return false;
		// by default, return true
		return boolRetVal;
	}

	public static boolean getEnableSpeechNotification()
	{
		boolean boolRetVal = true;
		// Speech stays enabled unless the DisableSpeechNotification override is true or the
		// account matches the hard-coded domain.
		SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_DisableSpeechNotification);
		if(so != null && so.BoolValue)
			return false;
		if(mAccountParams != null && mAccountParams.checkForDomain("nhsmail.net"))
			return false;
		// by default, return true
		return boolRetVal;
	}
	
	public static boolean getHideWidgetDataWhenLocked()
	{
		boolean boolRetVal = false;
		// Polarity is inverted here: the default false shows widget data, and either a true
		// override or the domain match switches hiding on.
		SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_HideWidgetDataWhenLocked);
		if(so != null && so.BoolValue)
			return true;
		if(mAccountParams != null && mAccountParams.checkForDomain("nhsmail.net"))
			return true;
		// by default, return false
		return boolRetVal;
	}

	public static boolean getEnableExportTo3rdPartyWidgets()
	{
		boolean boolRetVal = true;
		// Export stays enabled unless the override or the domain match disables it.
		SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_DisableExportTo3rdPartyWidgets);
		if(so != null && so.BoolValue)
			return false;
		if(mAccountParams != null && mAccountParams.checkForDomain("nhsmail.net"))
			return false;
		// by default, return true
		return boolRetVal;
	}
		
	
	/**
	 * Decision order: an already-set PIN answers true at once. Otherwise a true
	 * SuppressApplicationPIN override answers false. Failing that, an explicit
	 * DevicePasswordEnabled override wins in either direction, and last comes mLastGood's flag, or
	 * false when there is no config.
	 */
	public static boolean polDevicePasswordEnabled()
	{
		boolean retVal = true;

        // a PIN that is already set counts as enabled
        if(!PINManager.hasPINSet()) {
            SecurityOverride soSuppress = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_SuppressApplicationPIN);
            if(soSuppress != null && soSuppress.BoolValue)
                retVal = false;
            else {
                SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_DevicePasswordEnabled);
                if (so != null)
                    return so.BoolValue;
                return SecurityConfig.mLastGood != null ? SecurityConfig.mLastGood.DevicePasswordEnabled : false;
            }
        }
        return retVal;
	}
	
	/**
	 * Inactivity values of 0, and of 9999 or more, count as unset. With both values usable the
	 * smaller wins: server 300 and override 600 give 300. An override of 0 with server 300 gives
	 * 300. With no override and server passwords disabled the result is 0. When the server has no
	 * usable value, the override is returned if it is under 9999, otherwise 0.
	 */
	public static int polMaxInactivityTimeDeviceLock()
	{
		int retVal = 0;
		SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_MaxInactivityTimeDeviceLock);
		if(so == null)
		{
			if(SecurityConfig.mLastGood != null && SecurityConfig.mLastGood.DevicePasswordEnabled && SecurityConfig.mLastGood.MaxInactivityTimeDeviceLock < 9999)
				return SecurityConfig.mLastGood.MaxInactivityTimeDeviceLock;
			else
				return retVal;
		}
		else if(SecurityConfig.mLastGood != null)
		{
			if(SecurityConfig.mLastGood.DevicePasswordEnabled && SecurityConfig.mLastGood.MaxInactivityTimeDeviceLock != 0 && SecurityConfig.mLastGood.MaxInactivityTimeDeviceLock < 9999)
			{
				if(so.IntValue != 0 && so.IntValue < 9999)
					return Math.min(SecurityConfig.mLastGood.MaxInactivityTimeDeviceLock, so.IntValue);
				else if(SecurityConfig.mLastGood.MaxInactivityTimeDeviceLock < 9999)
					return SecurityConfig.mLastGood.MaxInactivityTimeDeviceLock;	
			}
			else 
			{
				if(so.IntValue < 9999)
					return so.IntValue;
			}
		}
		else
		{
			if(so.IntValue < 9999)
				return so.IntValue;
		}
		
		return retVal;
	}
	
	/**
	 * A server requirement (with passwords enabled) answers true; otherwise the override's flag
	 * decides, and with no override the answer is false.
	 */
	public static boolean polAlphanumericDevicePasswordRequired()
	{
		boolean retVal = true;
		if(SecurityConfig.mLastGood != null && SecurityConfig.mLastGood.DevicePasswordEnabled && SecurityConfig.mLastGood.AlphaNumericDevicePasswordRequired)
			retVal = true;
		else
		{
			SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_AlphaNumericDevicePasswordRequired);
			if(so != null)
				retVal = so.BoolValue ? true : false;
			else
				retVal = false;
		}
		return retVal;
	}
	
	/**
	 * A server minimum counts only while passwords are enabled. With both present the larger is
	 * kept, so override 4 and server 6 give 6. A server minimum of 0 defers fully to the override.
	 */
	public static int polMinDevicePasswordLength()
	{
		int retVal = 0;
		SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_MinDevicePasswordLength);
		if(so == null)
		{
			if(SecurityConfig.mLastGood != null && SecurityConfig.mLastGood.DevicePasswordEnabled)
				retVal = SecurityConfig.mLastGood.MinDevicePasswordLength;
			else
				retVal = 0;
		}
		else
		{
			if(SecurityConfig.mLastGood != null && SecurityConfig.mLastGood.DevicePasswordEnabled && SecurityConfig.mLastGood.MinDevicePasswordLength != 0)
			{
				retVal = Math.max(so.IntValue, SecurityConfig.mLastGood.MinDevicePasswordLength);
			}
			else
				retVal = so.IntValue;
		}
		
		return retVal;
	}
	
	/**
	 * With no override, the server count applies when passwords are enabled, else 0. A nonzero
	 * override keeps the larger of the two: override 3 and server 5 give 5. It stands alone when
	 * server passwords are off.
	 */
	public static int polDevicePasswordHistoryCount()
	{
		int retVal = 0;
		SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_DevicePasswordHistoryCount);
		if(so == null)
		{
			if(SecurityConfig.mLastGood != null && SecurityConfig.mLastGood.DevicePasswordEnabled)
				retVal = SecurityConfig.mLastGood.DevicePasswordHistoryCount;
			else
				retVal = 0;
		}
		else
		{
			if(so.IntValue != 0)
			{
				if(SecurityConfig.mLastGood != null && SecurityConfig.mLastGood.DevicePasswordEnabled)
					retVal = Math.max(so.IntValue, SecurityConfig.mLastGood.DevicePasswordHistoryCount);
				else
					retVal = so.IntValue;
			}
		}
		return retVal;
	}
	
	/**
	 * The smaller nonzero period wins: override 90 and server 30 give 30. A server value of 0, or
	 * disabled server passwords, leaves the override's value as is, including 0.
	 */
	public static int polDevicePasswordExpirationDays()
	{
		int retVal = 0;
		SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_DevicePasswordExpirationDays);
		if(so == null)
		{
			if(SecurityConfig.mLastGood != null && SecurityConfig.mLastGood.DevicePasswordEnabled)
				retVal = SecurityConfig.mLastGood.DevicePasswordExpirationDays;
			else
				retVal = 0;
		}
		else
		{
			if(SecurityConfig.mLastGood != null && SecurityConfig.mLastGood.DevicePasswordEnabled && SecurityConfig.mLastGood.DevicePasswordExpirationDays != 0)
				retVal = Math.min(so.IntValue, SecurityConfig.mLastGood.DevicePasswordExpirationDays); 
			else
				retVal = so.IntValue;
		}	
		return retVal;
	}
	
	/**
	 * With server passwords enabled the larger of override and server is kept. Unlike the length
	 * rule, a server value of 0 still goes through Math.max, which then yields the override
	 * whenever that is non-negative.
	 */
	public static int polMinDevicePasswordComplexCharacters()
	{
		int retVal = 0;
		SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_MinDevicePasswordComplexCharacters);
		if(so == null)
		{
			if(SecurityConfig.mLastGood != null && SecurityConfig.mLastGood.DevicePasswordEnabled)
				retVal = SecurityConfig.mLastGood.MinDevicePasswordComplexCharacters;
			else
				retVal = 0;
		}
		else
		{
			if(SecurityConfig.mLastGood != null && SecurityConfig.mLastGood.DevicePasswordEnabled)
				retVal = Math.max(so.IntValue, SecurityConfig.mLastGood.MinDevicePasswordComplexCharacters);
			else
				retVal = so.IntValue;
		}
		return retVal;
	}
	
	/**
	 * Only a positive override counts. With a nonzero server limit the smaller is kept: override
	 * 10 and server 5 give 5. A missing, zero or negative override falls back to the server limit
	 * when passwords are enabled, else 0.
	 */
	public static int polMaxDevicePasswordFailedAttempts()
	{
		int retVal = 0;
		SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_MaxDevicePasswordFailedAttempts);
		if(so != null && so.IntValue > 0)
		{
			if(SecurityConfig.mLastGood != null && SecurityConfig.mLastGood.DevicePasswordEnabled && SecurityConfig.mLastGood.MaxDevicePasswordFailedAttempts != 0)
				retVal = Math.min(so.IntValue, SecurityConfig.mLastGood.MaxDevicePasswordFailedAttempts);
			else
				retVal = so.IntValue;
		}
		else if(SecurityConfig.mLastGood != null && SecurityConfig.mLastGood.DevicePasswordEnabled)
			retVal = SecurityConfig.mLastGood.MaxDevicePasswordFailedAttempts;
		return retVal;
	}
	
	/**
	 * The server can only forbid simple passwords. When it does not, or its passwords are off, the
	 * override decides, and the default is true.
	 */
	public static boolean polAllowSimpleDevicePassword()
	{
		boolean retVal = false;
		if(SecurityConfig.mLastGood != null && SecurityConfig.mLastGood.DevicePasswordEnabled && !SecurityConfig.mLastGood.AllowSimpleDevicePassword)
			retVal = false;
		else
		{
			SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_AllowSimpleDevicePassword);
			if(so != null)
				retVal = so.BoolValue ? true : false;
			else
				retVal = true;
		}
		return retVal;
	}
	
	public static boolean polAllowStorageCard()
	{
		boolean retVal = false;
		// Server veto first: with mLastGood present and AllowStorageCard false the result is false
		// and the override is never read. Otherwise the override's flag applies, or true.
		if(SecurityConfig.mLastGood == null || SecurityConfig.mLastGood.AllowStorageCard)
		{
			SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_AllowStorageCard);
			if(so != null)
				retVal = so.BoolValue ? true : false;
			else 
				retVal = true;
		}
		return retVal;
	}	
	
	public static boolean polAttachmentsEnabled()
	{
		boolean retVal = false;
		// Same veto-then-override rule as polAllowStorageCard, applied to attachments.
		if(SecurityConfig.mLastGood == null || SecurityConfig.mLastGood.AttachmentsEnabled)
		{
			SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_AttachmentsEnabled);
			if(so != null)
				retVal = so.BoolValue ? true : false;
			else
				retVal = true;
		}
		return retVal;
	}
	
	public static boolean polDeviceEncryptionEnabled()
	{
		boolean retVal = false;
		// Either source can switch encryption on; a server true cannot be undone by an override
		// set to false.
		if(SecurityConfig.mLastGood != null && SecurityConfig.mLastGood.DeviceEncryptionEnabled)
			retVal = true;
		else
		{
			SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_DeviceEncryptionEnabled);
			if(so != null)
				retVal = so.BoolValue ? true : false;
			else
				retVal = false;	
		}
		return retVal;
	}
	
	public static boolean polDeviceEncryptionRequired()
	{
		boolean retVal = false;
		// Same either-source rule, using RequireDeviceEncryption.
		if(SecurityConfig.mLastGood != null && SecurityConfig.mLastGood.RequireDeviceEncryption)
			retVal = true;
		else
		{
			SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_RequireDeviceEncryption);
			if(so != null)
				retVal = so.BoolValue ? true : false;
			else
				retVal = false;
		}
		return retVal;
	}
	
	public static boolean polRequireKeyEncryption()
	{
		boolean retVal = false;
		// Key encryption is considered only when device encryption is required and a device
		// password is enabled. Even then it needs an explicit true override and otherwise stays
		// false.
		if(polDeviceEncryptionRequired() && polDevicePasswordEnabled())
		{
			SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_RequireKeyEncryption);
			if(so != null)
				retVal = so.BoolValue ? true : false;
			else
				retVal = false;
		}
		return retVal;
	}
	
	/**
	 * Account suppressions come first (trimmed), then the override string. A comma goes in unless
	 * the first part already ends with one, so with no account list the result starts with a
	 * comma. A null account with override "7" gives ",7"; account "3,5" with override "7" gives
	 * "3,5,7".
	 */
	public static String getEffectiveSuppressions(AccountParameters ap)
	{
		SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_SetSuppressions);
		String supp = "";
		// first check with the account parameters
		if(ap != null)
		{
			if(ap.Suppressions != null)
				supp = supp + ap.Suppressions.trim();
		}
		if(so != null)
		{
			if(so.StrValue != null)
			{
				if(!supp.endsWith(","))
					supp += ",";
				supp = supp + so.StrValue;
			}
		}		
		return supp;
	}
		
	/**
	 * Merges both lists exactly as getEffectiveSuppressions does, then compares against the
	 * decimal text of supp. Trimming lets "3, 5" match 5, while the empty entry left by a leading
	 * comma never matches a number.
	 */
	public static boolean isSuppressed(AccountParameters ap, int supp)
	{
		SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_SetSuppressions);
		String supp_str = "";
		// first check with the account parameters
		if(ap != null)
		{
			if(ap.Suppressions != null)
				supp_str = supp_str + ap.Suppressions.trim();
		}
		if(so != null)
		{
			if(so.StrValue != null)
			{
				if(!supp_str.endsWith(","))
					supp_str += ",";
				supp_str = supp_str + so.StrValue;
			}
		}
		// Each entry of the merged list is compared on its own.
		for(String entry : supp_str.split(","))
			if(entry.trim().equals("" + supp))
				return true;
		return false;
	}
	
	/**
	 * Zero means unset in both sources: if either is 0 the other is used, otherwise the smaller.
	 * Override 3 and server 5 give 3. A positive GlobalPolicies.EmailHistoryLimit then caps the
	 * result, or supplies it when both sources were 0; with a limit of 2 the example ends at 2.
	 */
	public static int polEmailHistory()
	{
		int genericHistory = 0;
		int MDMHistory = 0;
		int EASHistory = 0;

       // lets check if IT has a lock on what the history is going to be.
        SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_MaxEmailAgeFilter);
        if (so != null)
            MDMHistory = so.IntValue;


		if(SecurityConfig.mLastGood != null)
			EASHistory = SecurityConfig.mLastGood.MaxEmailAgeFilter;
		if(EASHistory == 0)
			genericHistory = MDMHistory;
		else
		{
			if(MDMHistory == 0)
				genericHistory = EASHistory;
			else
				genericHistory = Math.min(MDMHistory, EASHistory);
		}

        if(GlobalPolicies.EmailHistoryLimit > 0) {
            if (genericHistory > 0)
                genericHistory = Math.min(genericHistory, GlobalPolicies.EmailHistoryLimit);
            else
                genericHistory = GlobalPolicies.EmailHistoryLimit;
        }

		return genericHistory;
	}

    /**
     * Maps the code from polEmailHistory onto days. Code 0, and any code outside 1 to 5, falls
     * back to defaultDays, so a code of 6 returns the caller's default.
     */
    public static int polEmailHistoryInDays(int defaultDays) {
		int trueHistory = polEmailHistory();

        switch (trueHistory) {
			case 0:
                return defaultDays;
			case 1:
                return  1;
			case 2:
                return  3;
			case 3:
                return  7;
			case 4:
                return  14;
			case 5:
                return  30;
        }

        return defaultDays;
    }

	/**
	 * Same zero-means-unset merge as polEmailHistory, applied to calendar codes but with no global
	 * cap.
	 */
	public static int polCalendarHistory()
	{
		int genericHistory = 0;
		int MDMHistory = 0;
		int EASHistory = 0;
		
		SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_MaxCalendarAgeFilter);
		if(so != null)
			MDMHistory = so.IntValue;
		
		if(SecurityConfig.mLastGood != null)
			EASHistory = SecurityConfig.mLastGood.MaxCalendarAgeFilter;
		if(EASHistory == 0)
			genericHistory = MDMHistory;
		else
		{
			if(MDMHistory == 0)
				genericHistory = EASHistory;
			else
				genericHistory = Math.min(MDMHistory, EASHistory);
		}
		return genericHistory;
	}
	
	/**
	 * With account parameters, a nonzero policy value is capped by a positive MaxDaysCalendar via
	 * Math.min. A zero policy value is replaced by MaxDaysCalendar as is, which may itself be 0.
	 * Without account parameters, 0, negatives and values of 4 or more all become 4, so only 1 to
	 * 3 pass through; 6, for example, becomes 4.
	 */
	public static int polCalendarHistory(AccountParameters ap)
	{
		// fit on the maximum restrictions of what policy dictates
		int trueHist = polCalendarHistory();
		if(ap != null)
		{
			if(trueHist > 0)
			{
				if(ap.MaxDaysCalendar > 0)
					trueHist = Math.min(ap.MaxDaysCalendar, trueHist);
			}
			else
				trueHist = ap.MaxDaysCalendar;
		}
		else
		{
			if(trueHist <= 0 || trueHist >= 4)
				trueHist = 4; // defaults to 2 weeks.
		}
		return trueHist;
	}
	
	public static boolean polDisableCopyPaste()
	{
		boolean retVal = false;
		// Copy/paste blocking comes only from the override and defaults to false; the server
		// record is not consulted.
		SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_DisableCopyPaste);
		if(so != null)
			retVal = so.BoolValue;
		return retVal;
	}
	
	public static boolean polDisableCopyToPhoneBook()
	{
		boolean retVal = false;
		// Phone book copying is blocked only by a true override, with no server input.
		SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_DisableCopyToPhoneBook);
		if(so != null)
			retVal = so.BoolValue;
		return retVal;
	}
	
	/**
	 * With no override, printing is disabled whenever device or storage-card encryption is
	 * required. The null argument skips the per-file test in polRequireStorageCardEncryption, so
	 * only policy decides. A present override, true or false, replaces that derivation.
	 */
	public static boolean polDisablePrinting()
	{
		boolean retVal = false;
		SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_DisablePrinting);
		if(so != null)
			retVal = so.BoolValue;
		else
			retVal = polDeviceEncryptionRequired() || polRequireStorageCardEncryption(null);
		return retVal;
	}
	
	/**
	 * A positive server size caps the override: server 5000 and override 8000 give 5000. A server
	 * size of 0 leaves the override as is. With no override, the server value is returned, or 0
	 * without a config.
	 */
	public static int polMaxAttachmentSize()
	{
		int retVal = 0;
		SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_MaxAttachmentSize);
		if(so == null)
		{
			if(SecurityConfig.mLastGood != null)
				retVal = SecurityConfig.mLastGood.MaxAttachmentSize;
			else
				retVal = 0;
		}
		else
		{
			if(SecurityConfig.mLastGood != null && SecurityConfig.mLastGood.MaxAttachmentSize > 0)
				retVal = Math.min(SecurityConfig.mLastGood.MaxAttachmentSize, so.IntValue);
			else
				retVal = so.IntValue;
		}
		
		return retVal;
	}
	
	public static boolean polRequireManualSyncWhenRoaming()
	{
		boolean retVal = false;
		// Either source can require manual sync when roaming; a server true cannot be overridden.
		if(SecurityConfig.mLastGood != null && SecurityConfig.mLastGood.RequireManualSyncWhenRoaming)
			retVal = true;
		else
		{
			SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_RequireManualSyncWhenRoaming);
			if(so != null)
				retVal = so.BoolValue ? true : false;
			else
				retVal = false;
		}		
		return retVal;
	}
	
	/**
	 * Backup and cleanup flags come only from overrides and default to false.
	 */
	public static boolean polDisableDatabaseBackup()
	{
		SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_DisableDatabaseBackup);
		if(so != null)
			return so.BoolValue;
		return false;
	}

	public static boolean polDisableSettingsBackup()
	{
		SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_DisableSettingsBackup);
		if(so != null)
			return so.BoolValue;
		return false;
	}
	
	public static boolean polDisableCleanup()
	{
		SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_DisableCleanup);
		if(so != null)
			return so.BoolValue;
		return false;
	}
	
	/**
	 * Checks if the file name provided to it was actually encrypted despite MDM policies.
	 * Without a file name it simply returns what the policies dictate.
	 * @param fennolixFile
	 * @return
	 */
	public static boolean polRequireStorageCardEncryption(String fennolixFile)
	{
		boolean retVal = false;
		if(fennolixFile != null)
		{
            // Only the last path segment is passed to SecurityConfig.decryptFileName. A name that
            // StoopidHelpers.isSMIMEFile accepts, or a decrypted name that differs from the stored
            // one ignoring case, returns true before any policy is checked. A null decryption
            // result skips this test.
            File aFile = new File(fennolixFile);
            String fName = aFile.getName();
            fName = SecurityConfig.decryptFileName(fName);
			if(fName != null)
			{
				if(StoopidHelpers.isSMIMEFile(fName) || !fName.equalsIgnoreCase(aFile.getName()))
				{
					CallLogger.Log("polRequireStorageCardEncryption::FileName :" + fName);
					return true;
				}
			}
		}
		// Policy fallback: mLastGood's requirement wins, else a true override. Each path that
		// yields true is logged through CallLogger.
		if(SecurityConfig.mLastGood != null && SecurityConfig.mLastGood.RequireStorageCardEncryption)
		{
			CallLogger.Log("polRequireStorageCardEncryption::mLastGood :" + SecurityConfig.mLastGood);
			retVal = true;
		}
		else
		{
			SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_RequireStorageCardEncryption);
			if(so != null && so.BoolValue)
			{
				CallLogger.Log("polRequireStorageCardEncryption::Overridden by MDM ");
				retVal = true;
			}
			else
				retVal = false;
		}
		return retVal;
	}
	
	public static boolean polAllowHTMLEmail()
	{
		boolean retVal = false;
		// Veto-then-override as with storage cards, applied to HTML mail.
		if(SecurityConfig.mLastGood == null || SecurityConfig.mLastGood.AllowHTMLEmail)
		{
			SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_AllowHTMLEmail);
			if(so != null)
				retVal = so.BoolValue ? true : false;
			else
				retVal = true;
		}
		return retVal;
	}
	
	public static boolean polDisableEmailWidget()
	{
		boolean retVal = false;
		// Widget disable flags come only from their own overrides and default to false.
		SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_DisableEmailWidget);
		if(so != null)
			retVal = so.BoolValue;
		return retVal;
	}
	
	public static boolean polDisableCalendarWidget()
	{
		boolean retVal = false;
		SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_DisableCalendarWidget);
		if(so != null)
			retVal = so.BoolValue;
		return retVal;
	}
	
	public static boolean polDisableTaskWidget()
	{
		boolean retVal = false;
		SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_DisableTaskWidget);
		if(so != null)
			retVal = so.BoolValue;
		return retVal;
	}
	
	public static boolean polDisableUniversalWidget()
	{
		boolean retVal = false;
		SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_DisableUniversalWidget);
		if(so != null)
			retVal = so.BoolValue;
		return retVal;
	}	

	public static boolean polDisableChangeSignature()
	{
		boolean retVal = false;
		SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_DisableChangeSignature);
		if(so != null)
			retVal = so.BoolValue;
		return retVal;
	}
	
	public static String polGetSignature(String orgSignature)
	{
		String retVal = orgSignature;
		// Any present override replaces the caller's signature outright, whatever its string
		// holds; with no override the argument comes back unchanged.
		SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_SetSignature);
		if(so != null)
			retVal = so.StrValue;
		return retVal;		
	}

    public static String polGetSignaturePlainText(String orgSignature)  {
		String retVal = orgSignature;
		// Same replacement rule for the plain-text signature, under its own override code.
		SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_SetPlainTextSignature);
		if(so != null)
			retVal = so.StrValue;
		return retVal;
    }

	public static boolean polDisableReconfiguration()
	{
		boolean retVal = false;
		SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_DisableReconfiguration);
		if(so != null)
			retVal = so.BoolValue;
		return retVal;
	}	
	
	public static boolean polDisableEasyPINRecovery()
	{
		boolean retVal = false;
		SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_DisableEasyPINRecovery);
		if(so != null)
			retVal = so.BoolValue;
		return retVal;
	}
	
	/**
	 * cooks up the actual forbidden email truncation policy based on 
	 * what is set up by MDM or by EAS. Criteria is to pick the minimum
	 * as the overall policy.
	 * @return
	 */
	public static int polMaxEmailBodyTruncationSize()
	{
		// -1 means no limit on both sides. When mLastGood is missing or -1, the converted override
		// is used, or -1 without one. Otherwise an override of -1 defers to the server, and any
		// other value is converted and the smaller kept. Override 4 becomes 10240, and against a
		// server value of 8192 the result is 8192. The server value itself is never converted.
		int retVal = -1;
		SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_MaxEmailBodyTruncationSize);
		if(SecurityConfig.mLastGood == null || SecurityConfig.mLastGood.MaxEmailBodyTruncationSize == -1)
		{
			if(so != null)
				retVal = convertTruncationSizesIfNeeded(so.IntValue);
			else
				retVal = -1;
		}
		else
		{
			if(so != null)
			{
				if(so.IntValue == -1)
					retVal = SecurityConfig.mLastGood.MaxEmailBodyTruncationSize;
				else
					retVal = Math.min(convertTruncationSizesIfNeeded(so.IntValue), SecurityConfig.mLastGood.MaxEmailBodyTruncationSize); 
			}
			else
				retVal = SecurityConfig.mLastGood.MaxEmailBodyTruncationSize;
		}	
		return retVal;
	}

    /**
     * Both byte lengths and legacy EAS truncation codes are honoured by the client.
     * Known legacy codes (0-8 and 10) are converted to bytes; other values are taken as raw bytes.
     * @param intValue
     * @return
     */
    private static int convertTruncationSizesIfNeeded(int intValue) {
        // Code 9 has no case, and negatives including -1 fall through the switch. Both are
        // returned unchanged, like values above 10. For example 2 becomes 5120, 8 becomes 2097152,
        // and 12000 stays 12000.
        if(intValue <= 10)
        //assume that this is 1024 encoded and needs to be converted
        {
            switch (intValue)
            {
                case 0:
                case 10:
                    return 0;
                case 1:
                    return 1024 * 4;
                case 2:
                    return 1024 * 5;
                case 3:
                    return 1024 * 7;
                case 4:
                    return 1024 * 10;
                case 5:
                    return 1024 * 20;
                case 6:
                    return 1024 * 50;
                case 7:
                    return 1024 * 100;
                case 8:
                    return 1024 * 1024 * 2;
            }
        }
        return intValue;
    }

	public static int polMaxHTMLEmailBodyTruncationSize()
	{
		int retVal= -1;
		// Same resolution as polMaxEmailBodyTruncationSize, using the HTML fields and override
		// code.
		SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_MaxEmailHTMLBodyTruncationSize);
		if(SecurityConfig.mLastGood == null || SecurityConfig.mLastGood.MaxEmailHTMLBodyTruncationSize == -1)
		{
			if(so != null)
				retVal = convertTruncationSizesIfNeeded(so.IntValue);
			else
				retVal = -1;
		}
		else
		{
			if(so != null)
			{
				if(so.IntValue == -1)
					retVal = SecurityConfig.mLastGood.MaxEmailHTMLBodyTruncationSize;
				else
					retVal = Math.min(convertTruncationSizesIfNeeded(so.IntValue), SecurityConfig.mLastGood.MaxEmailHTMLBodyTruncationSize); 
			}
			else
				retVal = SecurityConfig.mLastGood.MaxEmailHTMLBodyTruncationSize;
		}	
		return retVal;
	}
	
	public static String polGetLicenseKey()
	{
		String strRetVal = null;
		// Looked up by a raw numeric code rather than a PolicySpec constant; null when that
		// override is absent.
		SecurityOverride so = SecurityOverride.getOverrideInfo(500);
		if(so != null)
			strRetVal = so.StrValue;
		return strRetVal;
	}
	
	public static String polGetLicenseRegistrationOverride()
	{
		String strRetVal = null;
		// Also read by a raw numeric code; null when absent.
		SecurityOverride so = SecurityOverride.getOverrideInfo(129);
		if(so != null)
			strRetVal = so.StrValue;
		return strRetVal;
	}
	
	public static int polGetForcedSMIMETimeout()
	{
		// -1 when no override is present; otherwise the override's integer is returned unchanged.
		int retVal = -1;
		SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_ForcedSMIMEPinTimeout);
		if(so != null)
			retVal = so.IntValue;
		return retVal;
	}
	
	
	/**
	 * Codes 0 to 3, and anything outside 0 to 7, give 0 days; codes 4 to 7 give 14, 30, 90 and
	 * 180. The 4 that polCalendarHistory(ap) falls back to therefore means 14 days.
	 */
	public static int polCalendarHistoryDays(int nHist)
	{
		switch(nHist)
		{
			case 0: return 0;
			case 1: return 0;
			case 2: return 0;
			case 3: return 0;
			case 4: return 14;
			case 5: return 30;
			case 6: return 90;
			case 7: return 180;
		}
		return 0;
	}
	
	public static boolean polAllowTextMessaging()
	{
		// Only mLastGood is consulted here; with no config, text messaging is allowed.
		return SecurityConfig.mLastGood == null ? true : SecurityConfig.mLastGood.AllowTextMessaging;
	}
	
	public static boolean polAllowSMIMESoftCerts()
	{
		boolean bRetVal = true;
		// Server veto first, then the override's flag, otherwise true.
		if(SecurityConfig.mLastGood != null && !SecurityConfig.mLastGood.AllowSMIMESoftCerts)
			bRetVal = false;
		else
		{
			SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_AllowSMIMESoftCerts);
			if(so != null)
				bRetVal = so.BoolValue;
		}
		return bRetVal;
	}

    public static String GetLauncherPackageForFile(String cachedPath) {
        // this override returns a package and file extension combo which will
        // be used for launching a file. entries have the form extension=package
        // and are separated by '|'; an extension of '*' gives the default package.
        String retVal = null;
        SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_AppLaunchers);
        if(so == null)
            return retVal;

        if(StoopidHelpers.isNullOrEmpty(so.StrValue))
            return retVal;

        String splats[] = so.StrValue.split("\\|");
        if(splats == null)
            return retVal;

        String DefaultPackage = null;
        // Entries are scanned in order, the first lower-cased suffix match wins, and entries
        // without exactly one '=' are skipped. With "pdf=pkg.a|*=pkg.b", "/x/Report.PDF" yields
        // pkg.a and "/x/a.txt" yields pkg.b. This is a plain suffix test, so "doc" also matches a
        // name ending in "xdoc".
        for(String splat : splats) {
            if (StoopidHelpers.isNullOrEmpty(splat))
                continue;
            String cmds[] = splat.split("=");
            if (cmds == null || cmds.length != 2 || cmds[0] == null || cmds[1] == null)
                continue;

            String ext = cmds[0].trim();
            retVal = cmds[1].trim();

            if(ext.equals("*"))
                DefaultPackage = retVal;
            if(cachedPath.toLowerCase().endsWith(ext.toLowerCase()))
                return retVal;
        }
        // retVal is overwritten by every parsed entry, but this assignment discards those when
        // nothing matched. Without a '*' entry the result is null.
        retVal = DefaultPackage;

        return retVal;
    }

    /**
     * With no override the result is MAPS_POLICY_NOT_SET. Otherwise the override string must hold
     * a decimal integer; anything else, null included, makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static int polEnforceMapsDataCollection() {
        int retVal = MAPS_POLICY_NOT_SET;

        SecurityOverride so = SecurityOverride.getOverrideInfo(PolicySpec.POL_CODE_EnforceMAPsDataCollection);
        if (so != null) {
            retVal = Integer.parseInt(so.StrValue);
        }

        return retVal;

    }
}
