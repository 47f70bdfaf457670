/*
 * Turns managed app configuration into mail account setup: values come from the
 * "standardUserDefaults" preferences or from a Bundle, are gathered into a string Hashtable, and
 * runAppropriateCommand chooses between a full configuration and a policy-only update. The choice
 * depends on whether userid, server and email are all present and on the existing "Exchange Mail"
 * account. Policy and user-setting keys are whatever names PolicySpec lists, so any matching key
 * in the table is applied. initializeConfigChangeListener reprocesses the whole store whenever
 * userid changes.
 */
package com.fennolix.mdm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.PolicySpec;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public class MDMAppConfig extends MDMBase {
	/**
	 * Fixed identifier and name for this source, set after the MDMBase constructor has run.
	 */
	public MDMAppConfig() {
		super();
		mMDMID = "ACAppConfig";
		mMDMName = "ACAppConfig";
	}

	@Override
	protected boolean saveMDMData() {
		super.saveMDMData();

		return true;
	}

	@Override
	public boolean processCommand(String XmlCommand, StringBuilder sb) {

		return super.processCommand(XmlCommand, sb);
	}

	public static boolean isMDMInstalled() {
		return false;
	}

	/**
	 * Copies every string entry of the "standardUserDefaults" store into a Hashtable and passes it
	 * to runAppropriateCommand. It returns false in every case, whether configuration ran or an
	 * exception was caught.
	 */
	public boolean processPendingMDMCommand() {
		try {
			CallLogger.Log(true, "Checking for AppConfig Properties...");
			MainApp.Instance.checkAndInitKeys();

			SharedPreferences mPrefs = MainApp.Instance.getSharedPreferences(
					"standardUserDefaults", Context.MODE_PRIVATE);
			if (mPrefs != null) {
				CallLogger.Log(true, "AppConfig properties found");

				Map<String, ?> allPrefs = mPrefs.getAll();

				Hashtable<String, String> htRestrictions = new Hashtable<String, String>();
				// getString throws ClassCastException for a non-string entry, so the inner catch
				// drops just that key and the loop goes on; a boolean stored under autostart, for
				// example, never reaches the table.
				for (String sKey : allPrefs.keySet()) {
					try {
						htRestrictions.put(sKey,
								mPrefs.getString(sKey, ""));
						CallLogger.Log(true, "String Property:" + sKey + "="
								+ loggableValue(sKey, mPrefs.getString(sKey, "")));
					} catch (Exception ex) {
					}
				}

				// Build a Set of restrictions that we have
				runAppropriateCommand(htRestrictions);
			}
		} catch (Exception ex) {
			CallLogger.Log(true, "Exception getting AppConfig Properties...");
		}

		return false;
	}

	/**
	 * Builds the table from a Bundle for a fixed set of keys only, then runs it through
	 * runAppropriateCommand. Policy names, deviceid and allowanyservercert are never copied from
	 * the bundle, so on this path only the account fields reach the decision.
	 */
	public void handleMIAppConfig(Bundle bundle) {
		Hashtable<String, String> dmValueHash = new Hashtable<String, String>();

			// A key that is present but holds no string value is skipped, since Hashtable rejects
			// null values.
			if (bundle.getString("userid") != null)
				dmValueHash.put("userid",
						bundle.getString("userid", null));

			if (bundle.getString("email") != null)
				dmValueHash.put("email",
						bundle.getString("email", null));

			if (bundle.getString("server") != null)
				dmValueHash.put("server",
						bundle.getString("server", null));
			
			if (bundle.getString("domain") != null)
				dmValueHash.put("domain",
						bundle.getString("domain", null));

			String clientCert = null;
			if (bundle.getString("clientcert") != null)
			{
				clientCert = bundle.getString("clientcert", null);
				dmValueHash.put("clientcert", clientCert);
			}

			if (bundle.getString("certpassword") != null)
				dmValueHash.put("certpassword",
						bundle.getString("certpassword", null));

			// If we have a client certificate
			if (clientCert != null && clientCert.trim().length() > 0)
			{

				// With a non-blank certificate, autostart is copied and password is set to a fixed
				// placeholder, which performConfiguration passes on as newConfig.Passwd; without
				// one, both keys stay absent, because the bundle's own password is never read.
				if (bundle.getString("autostart") != null)
					dmValueHash.put("autostart",
							bundle.getString("autostart", null));
				

				// Setup the password though in such cases
				dmValueHash.put("password", "##HIDE_FIELD##");
			}
		
			for (String property : dmValueHash.keySet()) {
				if(property!=null && property.length()> 0)
				{
					
					String key = property.toString();
	                String value = dmValueHash.get(property) .toString();
	                  
	                  //print all the values of the property in key value format
	                   CallLogger.Log(true,"Key: "+key+" Value: "+loggableValue(key, value));
				}
	            }
		runAppropriateCommand(dmValueHash);
		
		

	}

	/**
	 * Keys shared by the preference store, the bundle and the table that runAppropriateCommand
	 * reads.
	 */
	private final static String PREF_USERID = "userid";
	private final static String PREF_EMAIL = "email";
	private final static String PREF_SERVER = "server";
	private final static String PREF_DOMAIN = "domain";
	private final static String PREF_CLIENTCERT = "clientcert";
	private final static String PREF_ALLOW_ANYSERVER = "allowanyservercert";
	private final static String PREF_CERTPWD = "certpassword";
	private final static String PREF_AUTOSTART = "autostart";
	private final static String PREF_PASSWORD = "password";
	private final static String PREF_DEVICEID = "deviceid";
	private final static String PREF_DEVICETYPE = "devicetype";

	// Strong reference so the registered listener is not garbage collected
	private static SharedPreferences.OnSharedPreferenceChangeListener sPrefsListener;

	// Keeps credential values out of the log
	private static String loggableValue(String key, String value) {
		if (PREF_PASSWORD.equals(key) || PREF_CERTPWD.equals(key))
			return "****";
		return value;
	}

	
	/**
	 * With userid, server and email all present, an existing Exchange Mail account that has the
	 * same user ID and email gets only a policy update; otherwise a full configuration runs, and
	 * the server is not compared. Without all three, policies apply only if an account with a user
	 * ID and server exists. Example: userid "a", email "a@x" against an account holding "a" and
	 * "b@x" goes to performConfiguration.
	 */
	private void runAppropriateCommand(Hashtable<String, String> mdmProperties) {
		String UserID = mdmProperties.get(PREF_USERID);
		String Email = mdmProperties.get(PREF_EMAIL);
		String Server = mdmProperties.get(PREF_SERVER);

		// First of all, check if we have the basic info
		CallLogger.Log(true, "Check if we need to configure");
		if (UserID != null && Server != null && Email != null) {
			// If we have that info, lets see if we have the same account, BUT
			// slightly different properties
			AccountParameters ap = BaseServiceProvider.getAccountInfo(MainApp.Instance, "Exchange Mail");
			if (ap != null && ap.UserID != null && ap.ServerName != null
					&& ap.UserID.equals(UserID) && ap.EmailAddress.equals(Email)) {
				// Set the new properties if they have changed
				CallLogger.Log(true,
						"Configuration already exists, not redoing it");
				updatePoliciesFromAppConfig(mdmProperties);
			} else {
				performConfiguration(mdmProperties);
			}
		} else {
			// If we dont have enough info, let's check if things are
			// provisioned. If yes, then lets just play with the policies
			AccountParameters ap = BaseServiceProvider.getAccountInfo(MainApp.Instance, "Exchange Mail");
			if (ap != null && ap.UserID != null && ap.ServerName != null) {
				// Also update the Policies if required
				CallLogger
						.Log(true,
								"UserID, Server and Email not provided, but system seems configured, so applying policies");
				updatePoliciesFromAppConfig(mdmProperties);

			} else {
				CallLogger
						.Log(true,
								"UserID, Server and Email not provided, and system isnt provisioned, skipping");
			}
		}
	}

	/**
	 * Gathers every PolicySpec policy name found in the table into one set-policy command for
	 * doSetPolicies, then gathers matching user-setting keys into a set-config command and
	 * processes it. If no policy key matches, spc.Policies is still null when doSetPolicies is
	 * called.
	 */
	private void updatePoliciesFromAppConfig(
			Hashtable<String, String> mdmProperties) {
		CallLogger.Log(true, "Updating policies from AppConfig");
		MDMCommandSetPolicies spc = new MDMCommandSetPolicies();
		Hashtable<String, PolicySpec> ht = PolicySpec.getPolicyList();
		for (String sKey : ht.keySet()) {
			String polvalue = mdmProperties.get(sKey);
			if (polvalue != null) {
				if (spc.Policies == null)
					spc.Policies = new ArrayList<MDMSetPolicyCommand>();

				// Set this policy
				MDMSetPolicyCommand spc1 = new MDMSetPolicyCommand();
				spc1.mPolicyName = sKey;
				spc1.mPolicyValueString = polvalue;
				spc.Policies.add(spc1);
				CallLogger.Log(true, "Policy: " + sKey + "=" + polvalue);
			}
		}

		StringBuilder errorReason = new StringBuilder();
		doSetPolicies(spc, errorReason);

		MDMCommandSetConfig mcmcsc = new MDMCommandSetConfig();
		Hashtable<String, String> userSettings = PolicySpec.getUserConfigList();
		for (String sKey : userSettings.keySet()) {
			String polvalue = mdmProperties.get(sKey);
			if (polvalue != null) {
				boolean bOnce = false;
				// A value such as "onlyonce:true" is stored as "true" with the once flag set; a
				// value without the prefix keeps the flag false.
				if (polvalue.startsWith("onlyonce:"))
				{
					polvalue = polvalue.replace("onlyonce:", "");
					bOnce = true;
				}
				mcmcsc.addConfig(sKey, polvalue, bOnce);
			}
		}

		mcmcsc.process();
	}

	/**
	 * Sets mStatus to 2 and saves before doing any work, then copies the account fields, matching
	 * policies and matching user settings into one MDMCommandConfig for doConfiguration. It
	 * returns true whatever doConfiguration reports.
	 */
	private boolean performConfiguration(Hashtable<String, String> mdmProperties) {
		CallLogger.Log(true, "Launching the configuration");
		mStatus = 2;
		save();

		// Else, lets configure this new server with the info we have
		CallLogger.Log(true, "Configuration doesnt exist, starting it");
		// Ok, lets setup the MDMConfig object to issue the command
		MDMCommandConfig newConfig = new MDMCommandConfig();

		// For bundle input allowanyservercert is never in the table, so getBool receives null
		// here.
		newConfig.AllowAnyServerCert = StoopidHelpers.getBool(mdmProperties
				.get(PREF_ALLOW_ANYSERVER));
		newConfig.bAutoStart = StoopidHelpers.getBool(mdmProperties
				.get(PREF_AUTOSTART));
		newConfig.Cert = mdmProperties.get(PREF_CLIENTCERT);
		newConfig.CertPassword = mdmProperties.get(PREF_CERTPWD);
		newConfig.CorrelationID = "DUMMY_CORRELATION";

		newConfig.DeviceType = mdmProperties.get(PREF_DEVICETYPE);
		newConfig.DeviceID = mdmProperties.get(PREF_DEVICEID);

		newConfig.Domain = mdmProperties.get(PREF_DOMAIN);
		newConfig.Email = mdmProperties.get(PREF_EMAIL);
		newConfig.Passwd = mdmProperties.get(PREF_PASSWORD);
		newConfig.Server = mdmProperties.get(PREF_SERVER);
		newConfig.UserID = mdmProperties.get(PREF_USERID);

		StringBuilder errorReason = new StringBuilder();

		// Lets also add the policies to the configuration being set
		Hashtable<String, PolicySpec> ht = PolicySpec.getPolicyList();
		for (String sKey : ht.keySet()) {
			String polvalue = mdmProperties.get(sKey);
			if (polvalue != null) {
				if (newConfig.Policies == null)
					newConfig.Policies = new ArrayList<MDMSetPolicyCommand>();

				// Set this policy
				MDMSetPolicyCommand spc1 = new MDMSetPolicyCommand();
				spc1.mPolicyName = sKey;
				spc1.mPolicyValueString = polvalue;
				newConfig.Policies.add(spc1);
			}
		}

		// Lets also add the user settings to the configuration being set
		Hashtable<String, String> userSettings = PolicySpec.getUserConfigList();
		// Here every matching user setting is added with the once flag true and its value as
		// given, so an "onlyonce:" prefix is not stripped on this path, unlike in
		// updatePoliciesFromAppConfig.
		for (String sKey : userSettings.keySet()) {
			String polvalue = mdmProperties.get(sKey);
			if (polvalue != null) {
				if (newConfig.UserConfig == null)
					newConfig.UserConfig = new MDMCommandSetConfig();

				// Set this setting
				newConfig.UserConfig.addConfig(sKey, polvalue, true);
			}
		}

		doConfiguration(newConfig, errorReason);

		return true;
	}

	/**
	 * Registers a listener on the same store that logs every change and, only when the key is
	 * userid, reprocesses the whole store through a new MDMAppConfig. Calling this again adds
	 * another listener.
	 */
	public static void initializeConfigChangeListener()
	{
		SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
	        @Override
	        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
	        	CallLogger.Log(true, "AppConfig Property change:" + key + "="
						+ loggableValue(key, prefs.getString(key, "")));
	        	
	        	MDMAppConfig mdm = new MDMAppConfig();
	        	// Changes to other keys are logged but not applied, so writing userid last lets a
	        	// single pass pick up all the other values.
	        	if (key.equals(PREF_USERID))
	        	{
					mdm.processPendingMDMCommand();
	        	}
	        }
	    };
	    SharedPreferences mPrefs = MainApp.Instance.getSharedPreferences(
				"standardUserDefaults", Context.MODE_PRIVATE);
	    sPrefsListener = prefsListener;
	    mPrefs.registerOnSharedPreferenceChangeListener(prefsListener);	
	}
}
