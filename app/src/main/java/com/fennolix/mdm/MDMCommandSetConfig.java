/*
 * Carries a user configuration for the mail account and applies it later. It is filled through
 * addConfig and addSMIMECert, parked with setPrefsToApplyAfterConfig, and PostConfiguration then
 * runs process. process loads the "Exchange Mail" account parameters and runtime settings, applies
 * each preference, then sets the password and client certificate only for a matching user. It
 * saves both records and finally replaces or adds S/MIME certificates.
 */
package com.fennolix.mdm;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.data.appobjects.SMIMECerts;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.MyTrustManagerFactory;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;
import java.util.Date;

public class MDMCommandSetConfig extends MDMCommand{

    /**
     * Preference items kept in the order added; process applies them in that order.
     */
    ArrayList<UserConfigItem> items = new ArrayList<UserConfigItem>();
    public String UserID = null;

    public String Passwd = null;
    public String CertPassword = null;
    public String CertBase64 = null;

    /**
     * When true, process removes every stored S/MIME certificate before saving the ones in
     * SMIMECertificates.
     */
    public boolean DeleteExistingSMIMEs = false;

    public ArrayList<SMIMECerts> SMIMECertificates = null;
    public void addSMIMECert(SMIMECerts cert)
    {
        if(SMIMECertificates==null)
        {
            SMIMECertificates = new ArrayList<SMIMECerts>();
        }

        SMIMECertificates.add(cert);
    }

    public void addConfig(String name, String val, boolean bOnlyOnce)
    {
         UserConfigItem uci = new UserConfigItem(name, val, bOnlyOnce);
         items.add(uci);
    }

    public void process()
    {
        // Without account parameters nothing is applied or saved, including the S/MIME step
        // further down.
        AccountParameters ap = BaseServiceProvider.getAccountInfo(MainApp.Instance, "Exchange Mail");

        if(ap==null) {
            CallLogger.Log("Unable to process user configuration, account parameters not loaded");
            return;
        }

        RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(MainApp.Instance);


        // TDPrefFound false means no configuration was applied to this account before, and only in
        // that case do bOnlyOnce items run.
        boolean bFirstTime = false;
        if(!ap.TDPrefFound)
        {
            //no user configuration has been applied to this account yet
            bFirstTime = true;
        }
        


        if(items!=null)
        {
            for(UserConfigItem itm:items)
            {

                if(itm.bOnlyOnce && !bFirstTime)
                {
                    //skip prefs which are to be only applied in the first instance of MDM Configuration
                    continue;
                }

                CallLogger.Log("Applying user configuration "+ itm.Name);
                ap.applyPreference(itm.Name, itm.Value, rts);
            }
        }

        // Set before the save below so the stored record carries the flag; a later run that loads
        // it skips bOnlyOnce items.
        ap.TDPrefFound = true; //user config settings loaded
        ap.TDPrefLastUpdate = new Date();

        // Password and user ID must both be non-empty, and the ID must equal the account's UserID
        // ignoring case, so "ABC" matches "abc"; otherwise the stored password is left alone.
        if(!StoopidHelpers.isNullOrEmpty(Passwd) && !StoopidHelpers.isNullOrEmpty(UserID))
        {

            if(UserID.equalsIgnoreCase(ap.UserID)) {
                ap.StrPassword = Passwd;
            }
            else
            {
                //password is for a different user !!
                CallLogger.Log("Skipping password setting, User ID doesnt match");
            }
        }

        // Either the certificate or its password is enough to try, but only with a matching user
        // ID; a failed save is logged and process carries on.
        if((!StoopidHelpers.isNullOrEmpty(CertPassword) || !StoopidHelpers.isNullOrEmpty(CertBase64) ) && !StoopidHelpers.isNullOrEmpty(UserID))
        {

            if(UserID.equalsIgnoreCase(ap.UserID)) {


                StringBuilder sbErr = new StringBuilder();
                //try to save the client authentication
                if(!MyTrustManagerFactory.saveClientCert(CertBase64, CertPassword, sbErr))
                {
                    CallLogger.Log("Failed to update Client Certificate :" + sbErr.toString());
                }


            }
            else
            {
                //certificate is for a different user !!
                CallLogger.Log("Skipping client cert setting, User ID doesnt match");
            }
        }

        //save account info
        ap.save(BaseServiceProvider.getAppDatabase(), null);

        //save runtime settings
        RuntimeSettings.saveSettings(BaseServiceProvider.getAppDatabase(), rts);

        CallLogger.Log("User configuration applied");

        CallLogger.Log("Processing SMIME Certs");


        SMIMECerts certs = new SMIMECerts();


        if(DeleteExistingSMIMEs)
        {
            CallLogger.Log("Deleting existing SMIME Certs");
            // The "1=1" condition matches every row, and deleting before the loop keeps the
            // certificates saved below.
            certs.deleteWhere(BaseServiceProvider.getAppDatabase(), "1=1", null);
        }

        if(SMIMECertificates!=null) {
            for(SMIMECerts cert:SMIMECertificates)
            {
                cert._id = -1;
                cert.UploadedAt = new Date();
                cert.save(BaseServiceProvider.getAppDatabase(), null);
                CallLogger.Log("Save SMIME Cert "+ cert.CertName);
            }
        }

    }

    /**
     * Holds at most one pending configuration; a new call replaces the previous one.
     */
    private static MDMCommandSetConfig PrefsToApplyAfterConfig = null;
    public static void setPrefsToApplyAfterConfig(MDMCommandSetConfig userConfig)
    {
         PrefsToApplyAfterConfig = userConfig;
    }

    /**
     * The pending object is not cleared, so each call runs process on it again.
     */
    public static void PostConfiguration() {

        if (PrefsToApplyAfterConfig != null) {
            //apply Runtime settings and user configuration
            PrefsToApplyAfterConfig.process();
        }
    }
}
