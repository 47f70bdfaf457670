/*
 * Builds one settings page and keeps its entries in line with account policy. onCreate picks the
 * XML for the page and registers the fragment for shared-preference changes. onResume reads the
 * effective suppression list into a field, walks the stored keys to refresh summaries and disable
 * suppressed entries, and wires launcher entries to start activities by intent action. On the
 * security page it may first fetch fresh preferences on a background task, behind a modal waiting
 * dialog, and then apply the data-collection policy to its checkbox. onPause cancels that task and
 * closes the dialog, and later edits refresh dependent entries and summaries.
 */
package com.fennolix.preferences;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Window;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.LicenseHelpers;
import com.fennolix.nitroid.settings.PgSettings;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.servicemanager.PreferenceChecker;

import java.util.Map;

/**
 * Preference fragment that loads the settings page named by the "FragmentID" argument and applies
 * policy suppressions to its entries.
 */
public class SettingsActivityBase extends PreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Registering before any XML is added means each later write to these shared preferences
        // calls onSharedPreferenceChanged on this fragment.
        getPreferenceManager().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);

        // The FragmentID argument is required: a missing arguments bundle or key throws here. Each
        // check is independent, and an ID that matches none of these leaves the page empty.
        if (getArguments().getString("FragmentID").equals("frag_account"))
            addPreferencesFromResource(R.xml.frag_account);

        if (getArguments().getString("FragmentID").equals("frag_sync"))
            addPreferencesFromResource(R.xml.frag_sync);

        if (getArguments().getString("FragmentID").equals("frag_notifications"))
            addPreferencesFromResource(R.xml.frag_notifications);

        if (getArguments().getString("FragmentID").equals("frag_appearance"))
            addPreferencesFromResource(R.xml.frag_appearance);

        if (getArguments().getString("FragmentID").equals("frag_advanced"))
            addPreferencesFromResource(R.xml.frag_advanced);

        if (getArguments().getString("FragmentID").equals("frag_email"))
            addPreferencesFromResource(R.xml.frag_email);

        if (getArguments().getString("FragmentID").equals("frag_security"))
            addPreferencesFromResource(R.xml.frag_security);

        if (getArguments().getString("FragmentID").equals("frag_contacts"))
            addPreferencesFromResource(R.xml.frag_contacts);

        if (getArguments().getString("FragmentID").equals("frag_calendar"))
            addPreferencesFromResource(R.xml.frag_calendar);


    }

    @Override
    public PreferenceManager getPreferenceManager() {
        // Returns the superclass manager unchanged; both the listener registration and the
        // stored-values walk in onResume go through it.
        PreferenceManager pm = super.getPreferenceManager();

        return pm;
    }

    /**
     * Comma-separated suppression codes for the account, refreshed in each onResume and read by
     * DisableIfSuppressed; it stays null until the first onResume.
     */
    String suppressions = null;


    /**
     * Fills the half-hour entries of the calendar start/end hour lists and enables the custom email
     * history field only when the custom option is selected.
     */
    public void updateCustomDependents(Preference pref, String key) {
        if (pref == null)
            return;

        // Builds 48 half-hour slots covering one day, used both as the shown labels and as the
        // stored values.
        if (key.equals("Cal_StartHour") || key.equals("Cal_EndHour")) {
            // Throws ClassCastException if the preference for this key is not a ListPreference;
            // the same holds for the history branch below.
            ListPreference lp = (ListPreference) pref;
            if (lp != null) {
                String CalendarOptionValues[] = new String[48];
                // Trace: index 0 gives 00:00 and sets minutes to 30, index 1 gives 00:30 and then
                // rolls to hour 1, and index 47 gives 23:30.
                int nHour = 0, nMin = 0;
                for (int nIndex = 0; nIndex < 48; nIndex++) {
                    CalendarOptionValues[nIndex] = String.format("%02d:%02d",
                            nHour, nMin);
                    if (nMin == 30) {
                        nMin = 0;
                        nHour++;
                    } else
                        nMin = 30;
                }

                lp.setEntries(CalendarOptionValues);
                lp.setEntryValues(CalendarOptionValues);
            }
        }

        if (key.equals("Sync_EmailHistory")) {
            ListPreference lp = (ListPreference) pref;
            if (lp != null) {
                // Only the value 6 enables the custom history field; any other choice greys it
                // out. A null list value, or a page without Sync_EmailHistoryCustom, throws here.
                EditTextPreference edpref = (EditTextPreference) findPreference("Sync_EmailHistoryCustom");
                edpref.setEnabled(lp.getValue().equals("6"));
            }
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Stored before any waiting dialog can be built, because showHideWaitingView creates the
        // dialog from this activity.
        mContext = this.getActivity();

        // Must run before the loop and the launcher wiring below, which both read suppressions
        // through DisableIfSuppressed.
        suppressions = PolicyManager.getEffectiveSuppressions(BaseServiceProvider.getAccountInfo(MainApp.Instance, "Exchange Mail"));

        Preference pref;
        Map<String, ?> prefs = getPreferenceManager().getSharedPreferences().getAll();
        // Only keys that already exist in shared preferences are visited; a preference that was
        // never stored gets no summary update and no suppression check here.
        for (String s : prefs.keySet()) {
            pref = findPreference(s);
            if (pref != null) {
                // The summary is refreshed before the suppression check, so a suppressed entry
                // ends up showing the administrator notice rather than its value.
                updateCustomDependents(pref, s);
                NitroPreferences.updateSummary(pref);
                removePreferencesBasedOnSuppression(s);
            }
        }

        // Each launcher entry, if it is on this page, is checked against suppressions and then set
        // to open the activity for the given intent action.
        UpdateLauncherScreen("Pref_Legacy", "windroid.SETTINGS", false);
        UpdateLauncherScreen("Pref_OOF", "windroid.OOF", true);
        UpdateLauncherScreen("Pref_SMIME", "windroid.SMIME_SETTINGS", true);
        UpdateLauncherScreen("Pref_Signature", "windroid.EDIT_SIGNATURE", true);
        UpdateLauncherScreen("Pref_Peak", "windroid.PEAKTIMES", true);
        UpdateLauncherScreen("Pref_Rules", "windroid.VIEW_RULES", true);
        UpdateLauncherScreen("Pref_Policies", "windroid.SECURITY_POLICIES", true);
        UpdateLauncherScreen("Pref_QuickReplies", "windroid.EDIT_REPLIES", true);
        UpdateLauncherScreen("Pref_Categories", "windroid.CATEGORIES", true);
        UpdateLauncherScreen("Pref_HomeScreens", "windroid.EDIT_HOME", true);
        UpdateLauncherScreen("Pref_Forms", "windroid.EDIT_FORMS", true);


        UpdateLauncherScreen("Pref_Diagnostics", "windroid.DIAGNOSTICS",
                false);
        // Run mode 0 leaves the license entry visible but disabled, with no click action; any
        // other mode wires it to the activation screen.
        boolean bFull = LicenseHelpers.getRunMode() != 0;
        if (bFull)
            UpdateLauncherScreen("Pref_License", "windroid.ACTIVATE",
                    false);
        else {
            pref = findPreference("Pref_License");
            if (pref != null)
                pref.setEnabled(false);
        }

        UpdateLauncherScreen("Pref_About", "windroid.ABOUT", false);
        // Grey out Manage Profiles when the feature is suppressed by policy
        pref = findPreference("Pref_profile");
        BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(MainApp.Instance, "Exchange Mail");
        // With no provider or no account parameters, the entry is treated as not suppressed: it is
        // enabled and wired to the profiles screen.
        if (bsp != null && bsp.mAccountParams != null) {
            if (bsp.mAccountParams.isFeatureSuppressed(400)) {
                if (pref != null)
                    pref.setEnabled(false);
            } else {
                if (pref != null)
                    pref.setEnabled(true);
                UpdateLauncherScreen("Pref_profile", "windroid.MANAGE_PROFILES", false);

            }

        } else {
            if (pref != null)
                pref.setEnabled(true);
            UpdateLauncherScreen("Pref_profile", "windroid.MANAGE_PROFILES", false);
        }

        // Fetched again here; the security branch below reads TDPrefFound from it, so a null
        // account lookup throws on that page.
        AccountParameters mAccountParams = BaseServiceProvider.getAccountInfo(MainApp.Instance, "Exchange Mail");

        if (getArguments().getString("FragmentID").equals("frag_security")) {

            // When TD preferences exist, the MAPS settings wait for the background fetch;
            // otherwise they are applied at once from the current policy.
            if (mAccountParams.TDPrefFound) {
                CallLogger.Log("TDPreferences found, trying to fetch the latest settings");
                mCheckerTask = new TDPreferenceCheckerAsyncTask();
                mCheckerTask.execute(mAccountParams);
            } else {
                CallLogger.Log("TDPreferences  not found");
                updateMAPsReletedSettings();
            }

        }

        // Runs for every page; it does nothing where neither Sync_Folders nor acc_ClientCerts
        // exists.
        updateFolderSyncButton();
    }

    private void updateFolderSyncButton() {
        Preference pref = findPreference("Sync_Folders");
        if (pref != null)
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The dialog with id 22 is shown through the host activity's managed dialogs
                    // (Activity.showDialog), not by this fragment.
                    getActivity().showDialog(22);
                    // Returning true marks the click as handled.
                    return true;
                }

            });

        pref = findPreference("acc_ClientCerts");
        if (pref != null)
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Client-certificate handling is delegated, with the host activity as its
                    // context.
                    PgSettings.clientCertClicked(getActivity());
                    return true;
                }

            });
    }


    private void UpdateLauncherScreen(String PrefName,
                                      final String actionName, final boolean bKeepSettingsPages) {
        // Entries that are not on this page are skipped entirely, so the same wiring list can run
        // for every page.
        Preference pref = findPreference(PrefName);
        if (pref != null) {
            // Suppression is applied before the listener is set. A disabled preference receives no
            // clicks, so its intent is not started.
            removePreferencesBasedOnSuppression(PrefName);
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    if (!bKeepSettingsPages) {
                    }

                    // An implicit intent carrying only the action. The system resolves it to an
                    // activity that declares that action, and startActivity throws if none does.
                    Intent dt = new Intent();
                    dt.setAction(actionName);
                    startActivity(dt);
                    return true;
                }

            });
        }
    }

    private void removePreferencesBasedOnSuppression(String s) {
        // Disables rather than removes: it only sets the enabled state and the summary. The key
        // must name a preference on this page, because each check below calls getKey on it.
        Preference pref = findPreference(s);

        // The HTML-email entry is disabled here by the policy flag and may also be disabled by
        // code 209 below; either one is enough.
        boolean bHTML = PolicyManager.polAllowHTMLEmail();
        if (!bHTML && s.equals("Sync_HTMLEmail")) pref.setEnabled(false);

        // Each call compares the entry's key with its own name, so only the calls that name key s
        // can act. A key listed under several codes, such as Sync_PollAtNonPeak under 200 and 235,
        // is disabled if any of those codes is suppressed.
        DisableIfSuppressed(pref, "Appear_Body", 204);

        DisableIfSuppressed(pref, "acc_userid", 103);
        DisableIfSuppressed(pref, "acc_userid", 103);

        DisableIfSuppressed(pref, "acc_server", 150);
        DisableIfSuppressed(pref, "acc_ssl", 150);
        DisableIfSuppressed(pref, "acc_trust", 150);

        DisableIfSuppressed(pref, "Sync_Push", 200);
        DisableIfSuppressed(pref, "Sync_PollAtNonPeak", 200);
        DisableIfSuppressed(pref, "Sync_PollInterval", 200);
        DisableIfSuppressed(pref, "Sync_PollIntervalNonPeak", 200);

        DisableIfSuppressed(pref, "Sync_EmailHistory", 201);
        DisableIfSuppressed(pref, "Sync_EmailHistoryCustom", 201);

        DisableIfSuppressed(pref, "Pref_Signature", 203);

        DisableIfSuppressed(pref, "Appear_Body", 204);

        DisableIfSuppressed(pref, "Notif_Polling", 205);
        DisableIfSuppressed(pref, "Notif_PollFail", 206);
        DisableIfSuppressed(pref, "Notif_EventAlertsOn", 208);
        DisableIfSuppressed(pref, "Notif_EmailAlertsOn", 207);
        DisableIfSuppressed(pref, "Sync_HTMLEmail", 209);
        DisableIfSuppressed(pref, "Sync_ServerDelete", 210);
        DisableIfSuppressed(pref, "Sync_ServerMark", 211);

        DisableIfSuppressed(pref, "Cont_UpdateToPhone", 212);
        DisableIfSuppressed(pref, "Sync_DeferServerUpdates", 213);
        DisableIfSuppressed(pref, "Sync_EnableSmart", 214);
        DisableIfSuppressed(pref, "Email_BCC", 215);
        DisableIfSuppressed(pref, "Sync_ManualSyncRoaming", 216);
        DisableIfSuppressed(pref, "Cont_Normalize", 217);

        DisableIfSuppressed(pref, "Email_Gallery", 218);
        DisableIfSuppressed(pref, "Email_TextSize", 219);

        DisableIfSuppressed(pref, "Sync_DownloadSize", 220);
        DisableIfSuppressed(pref, "Sync_Folders", 221);

        DisableIfSuppressed(pref, "Notif_EmailAlertsCustom", 222);
        DisableIfSuppressed(pref, "Notif_EmailAlertsColor", 222);
        DisableIfSuppressed(pref, "Notif_EmailAlertsLights", 222);
        DisableIfSuppressed(pref, "Notif_EmailAlertsNag", 222);
        DisableIfSuppressed(pref, "Notif_EmailAlertsRingTone", 222);
        DisableIfSuppressed(pref, "Notif_EmailAlertsSound", 222);
        DisableIfSuppressed(pref, "Notif_EmailAlertsSpeak", 222);
        DisableIfSuppressed(pref, "Notif_EmailSpeechString", 222);
        DisableIfSuppressed(pref, "Notif_EmailAlertsVibrate", 222);
        DisableIfSuppressed(pref, "Notif_EmailAlertsVibPattern", 222);

        DisableIfSuppressed(pref, "Notif_EventAlertsCustom", 223);
        DisableIfSuppressed(pref, "Notif_EventAlertsColor", 223);
        DisableIfSuppressed(pref, "Notif_EventAlertsLights", 223);
        DisableIfSuppressed(pref, "Notif_EventAlertsNag", 223);
        DisableIfSuppressed(pref, "Notif_NonPeakApptRemind", 236);
        DisableIfSuppressed(pref, "Notif_EventAlertsRingTone", 223);
        DisableIfSuppressed(pref, "Notif_EventAlertsSound", 223);
        DisableIfSuppressed(pref, "Notif_EventAlertsVibrate", 223);
        DisableIfSuppressed(pref, "Notif_EventAlertsVibPattern", 223);
        DisableIfSuppressed(pref, "Notif_EventAlertsCustom", 223);
        DisableIfSuppressed(pref, "Notif_EventAlertsCustom", 223);


        DisableIfSuppressed(pref, "Notif_ApptRepeat", 224);
        DisableIfSuppressed(pref, "Notif_ApptRemTime", 224);

        DisableIfSuppressed(pref, "Pref_Peak", 226);
        DisableIfSuppressed(pref, "Pref_Rules", 227);
        DisableIfSuppressed(pref, "Pref_Categories", 228);
        DisableIfSuppressed(pref, "Pref_Policies", 229);
        DisableIfSuppressed(pref, "Pref_OOF", 233);

        DisableIfSuppressed(pref, "Sync_PollAtNonPeak", 235);
        DisableIfSuppressed(pref, "Cont_PickList", 237);
        DisableIfSuppressed(pref, "Cont_CopyFormat", 238);

        DisableIfSuppressed(pref, "Sec_Remotekill_HIDE", 240);

        DisableIfSuppressed(pref, "Notif_PasswordFail", 241);
        DisableIfSuppressed(pref, "Appear_Tilt", 248);
        DisableIfSuppressed(pref, "Sync_BackgroundData", 243);

        DisableIfSuppressed(pref, "Sync_EnableSMSSync", 244);
        DisableIfSuppressed(pref, "Pref_SMIME", 245);
        DisableIfSuppressed(pref, "Sync_CalHistory", 246);

        DisableIfSuppressed(pref, "Pref_QuickReplies", 249);

        DisableIfSuppressed(pref, "Appear_Theme", 250);
        DisableIfSuppressed(pref, "Pref_Forms", 252);

        DisableIfSuppressed(pref, "Pref_Diagnostics", 500);

        DisableIfSuppressed(pref, "Notif_NonPeakEmailAlerts", 253);
        DisableIfSuppressed(pref, "acc_replyto", 254);

        DisableIfSuppressed(pref, "acc_ClientCerts", 225);
    }

    private void DisableIfSuppressed(Preference pref, String PrefName,
                                     int SuppressionCode) {
        // Keys are matched exactly, including case.
        if (pref.getKey().equals(PrefName)) {
            // Each entry of the comma-separated suppression list is compared whole; a null
            // suppressions string throws.
            if (("," + suppressions.replace(" ", "") + ",").contains("," + SuppressionCode + ",")) {
                pref.setEnabled(false);
                // Replaces the value summary set in onResume, so the user sees the administrator
                // notice instead.
                pref.setSummary(R.string.disabled_by_administrator);
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // The key may belong to another page. In that case findPreference returns null and
        // updateCustomDependents returns early.
        Preference changed = findPreference(key);
        updateCustomDependents(changed, key);
        NitroPreferences.updateSummary(changed);
    }

    private void updateMAPsReletedSettings() {

        //check if MAPS is ON/OFF
        // 1 - ON
        // 0 - Off
        //-1 - Manual
        int mapsStatus = PolicyManager.polEnforceMapsDataCollection();

        CallLogger.Log("TDPreferences found, and policy for MAPS is set to " + mapsStatus);

        // The entry may be absent, and then no branch touches the checkbox or the stored account
        // flag. When present, it is cast to CheckBoxPreference.
        Preference pref = findPreference("Sec_ShareDiagData");

        AccountParameters mAccountParams = BaseServiceProvider.getAccountInfo(MainApp.Instance, "Exchange Mail");

        // Values 0 and 1 force the checkbox, write the same value into the account parameters and
        // lock the entry. -1 and any other value show the stored account flag and leave the entry
        // editable.
        switch (mapsStatus) {
            case -1:
                if (pref != null) {
                    CallLogger.Log(true, "The MAPS policy is set to -1");

                    if (mAccountParams.getMAPSEnable())
                        ((CheckBoxPreference) pref).setChecked(true);
                    else
                        ((CheckBoxPreference) pref).setChecked(false);

                    pref.setEnabled(true);
                }
                break;

            case 0:
                if (pref != null) {
                    CallLogger.Log(true, "The MAPS policy is set to 0");
                    mAccountParams.setMAPSEnable(false);
                    ((CheckBoxPreference) pref).setChecked(false);
                    pref.setEnabled(false);
                }
                break;

            case 1:
                if (pref != null) {
                    CallLogger.Log(true, "The MAPS policy is set to 1");
                    ((CheckBoxPreference) pref).setChecked(true);
                    mAccountParams.setMAPSEnable(true);
                    pref.setEnabled(false);
                }
                break;

            default:
                if (pref != null) {
                    CallLogger.Log(true, "The MAPS policy is set to -1");

                    if (mAccountParams.getMAPSEnable())
                        ((CheckBoxPreference) pref).setChecked(true);
                    else
                        ((CheckBoxPreference) pref).setChecked(false);

                    pref.setEnabled(true);
                }
                break;

        }
    }

    //Fetches the latest TD preferences
    private class TDPreferenceCheckerAsyncTask extends AsyncTask<AccountParameters, String, String> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the fetch. Passing false shows the waiting dialog,
            // which needs mContext already set by onResume.
            super.onPreExecute();

            //show progress dialog while the preferences are fetched
            showHideWaitingView(false);
        }

        @Override
        protected String doInBackground(AccountParameters... ap) {
            // Runs off the UI thread; the fetch outcome is turned into the string "true" or
            // "false".
            String result = "false";
            if (PreferenceChecker.updateTouchDownPreferences(ap[0]))
                result = "true";
            return result;
        }

        /**
         * Runs on the UI thread only if the task was not cancelled, so after onPause neither the
         * dialog nor the MAPS settings are touched.
         */
        @Override
        protected void onPostExecute(String result) {
            //Hide progress dialog
            showHideWaitingView(true);

            //Change MAPS settings according to the policies from the TD Preferences
            updateMAPsReletedSettings();

        }

    }

    /**
     * Host activity captured in onResume and used as the dialog's context.
     */
    private Activity mContext = null;
    /**
     * Waiting dialog, created lazily and set back to null whenever it is dismissed.
     */
    private Dialog dialog = null;
    /**
     * Current fetch task; it is replaced on each onResume of the security page and dropped in
     * onPause.
     */
    private TDPreferenceCheckerAsyncTask mCheckerTask = null;

    @Override
    public void onPause() {
        super.onPause();
        if (mCheckerTask != null) {
            // cancel(false) lets a running fetch finish in the background but stops onPostExecute
            // from running, so no dialog is reopened after the pause.
            mCheckerTask.cancel(false);
            mCheckerTask = null;
        }
        if (dialog != null) {
            // Closing it here keeps the window from outliving the paused page; a later onResume
            // builds a new one if needed.
            dialog.dismiss();
            dialog = null;
        }
    }

    private void showHideWaitingView(boolean hide) {
        if (dialog == null) {
            // The dialog has no title, ignores outside touches and consumes Back, so only
            // showHideWaitingView(true) or onPause closes it.
            dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.sym_maps_waiting_view);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;  //Consume the back key
                    }
                    return false;
                }

            });
        }

        if (dialog != null) {
            // Hiding dismisses and drops the instance, so the next show builds a fresh dialog.
            if (hide) {
                dialog.dismiss();
                dialog = null;
            } else {
                dialog.show();
            }
        }
    }

}
