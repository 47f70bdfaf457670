/*
 * Manages per-profile client certificate material for TLS: the platform X509 trust manager, a key
 * manager built from the profile's client certificate store, and that store's saved password.
 * initializeTrustManager runs when the class loads. getKeyStore runs it again after mKeyStore has
 * been cleared. It opens client.pfx as PKCS12 with the saved password, or falls back to client.cer
 * in the platform default keystore type. loadClientCert, saveClientCert, saveCertificateChain and
 * clearCerts write or delete these files, then null systemTrustManager and mKeyStore so the next
 * getKeyStore rebuilds them. Every path is built from the current profile ID at call time, so the
 * active profile decides which files are used.
 */
package com.fennolix.nitroid.helpers;

import com.fennolix.data.appobjects.SMIMECerts;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.DBHelpers;
import com.fennolix.libraries.data.DBProfile;
import com.fennolix.nitroid.MainApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

public class MyTrustManagerFactory {
    /**
     * First X509TrustManager from the platform default trust store; set to null by the reset paths
     * to signal that a rebuild is needed.
     */
    public static X509TrustManager systemTrustManager;
    /**
     * Is not cleared by resetTrusts, so it keeps the last built key manager until a later
     * initialization replaces it.
     */
    public static X509KeyManager overriddenKeyManager;
    /**
     * Holds the client store from the last successful load; null before that and after any reset.
     */
    protected static KeyStore mKeyStore = null;

    static {
        // The static block runs after the initializer above sets mKeyStore to null, so the store
        // it loads is kept; placing this block above that field would let the initializer wipe it.
        initializeTrustManager(true);
    }
    private static X509Certificate[] lastCertChain = null;

    public static KeyStore getKeyStore()
    {
        // The rebuild only happens when systemTrustManager is also null. If a load failed while
        // systemTrustManager stayed set, this returns null.
        if (mKeyStore == null)
            initializeTrustManager(false);

        return mKeyStore;
    }

    static void initializeTrustManager(boolean bForce) {
        try {
            CallLogger.Log("Init Trust Manager");
            // Without bForce, the work is skipped while a system trust manager is still cached.
            if (bForce || systemTrustManager == null) {
				CallLogger.Log("Going to load keystore");
                KeyManagerFactory kmf =  KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
                    // A null KeyStore makes the factory use the platform's default trust anchors.
                    tmf.init((KeyStore) null);
                    TrustManager[] tms = tmf.getTrustManagers();
                    if (tms != null) {
                        for (TrustManager tm : tms) {
                            if (tm instanceof X509TrustManager) {
								CallLogger.Log("Setting system trust manager");
                                systemTrustManager = (X509TrustManager) tm;
                                break;
                            }
                        }
                    }

                    String sFormat="PKCS12";
                    String sFpath = getClientCertPath(true);
                    String sPFXKey = getPFXKey();

					CallLogger.Log(true,"PFXKey:" + (sPFXKey == null ? "null" : "****"));
                    // client.pfx as PKCS12 is used only if it exists and a password is stored.
                    // Otherwise client.cer is used in the default type, if that file exists.
                    // Example: a client.pfx with no saved pfx.key, plus an existing client.cer,
                    // loads client.cer.
                    if ((hasClientCerts(true) == false) || (sPFXKey == null)) {
                        if (hasClientCerts(false)) {
                            sFormat = KeyStore.getDefaultType();
                            sFpath = getClientCertPath(false);
                        }
                    }

                    final KeyStore ks = KeyStore.getInstance(sFormat);

                    try {
						CallLogger.Log("opening keystore file from " + sFpath);
                        FileInputStream fis = new FileInputStream(sFpath);
                        // A missing password loads with an empty one, which matches the empty
                        // password saveCertificateChain uses when writing client.cer.
                        ks.load(fis, sPFXKey==null?"".toCharArray():sPFXKey.toCharArray());
                        // This is set right after a successful load, so the store stays cached
                        // even if kmf.init below fails.
                        mKeyStore = ks;
                        // Keys are recovered with the same password as the store. A store whose
                        // keys use another password fails here and drops to the empty key
                        // manager.
                        kmf.init(ks,sPFXKey==null?"".toCharArray():sPFXKey.toCharArray());
                    }
                    catch (Exception ex)
                    {
                        CallLogger.Log("exception opening keystore file:" + ex.getMessage());
                        // With no key store, the factory yields key managers holding no client
                        // keys.
                        kmf.init(null, null);
                    }

                    KeyManager[] kms = kmf.getKeyManagers();
                    if (kms != null) {
                        for (KeyManager km : kms) {
                            if (km instanceof X509KeyManager) {
								CallLogger.Log("Setting overridden key manager");
                                overriddenKeyManager = new IgnoreIssuersKeyManager((X509KeyManager)km);
                                break;
                            }
                        }
                    }
                }
            }
         catch (Exception ex) {
            CallLogger.Log("Exception getting certificate chain :", ex);
        }
    }
    private MyTrustManagerFactory() {
    }
    public static X509TrustManager getFactory(String host) {
        return MyX509TrustManager.getInstance(host);
    }
    /**
     * The host is ignored; every caller gets the shared key manager from the last initialization,
     * or null if none was built.
     */
    public static X509KeyManager getKeyManagerFactory(String host) {

        return overriddenKeyManager;
    }

    public static void setLastCertChain(X509Certificate[] chain)
    {
        lastCertChain = chain;
    }

    public static X509Certificate[] getLastCertChain()
    {
        return lastCertChain;
    }

    /**
     * Stores each certificate as a trusted entry in a new default-type store, which is written to
     * client.cer with an empty password.
     */
    public static void saveCertificateChain(String alias, final X509Certificate[] chain)
        throws CertificateException
    {
        try {
            try {
				CallLogger.Log("Saving certificate chain ");
                final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                keyStore.load(null);
				for (int i = 0; i < chain.length; i++) {
					// Aliases are subject DNs, so two certificates with the same subject leave
					// only the later one in the store.
					keyStore.setCertificateEntry(chain[i].getSubjectDN().toString(), chain[i]);
					CallLogger.Log(" - Add Cert : " + chain[i].getSubjectDN().toString());
				}
				try {
					String sPath = getClientCertPath(false);

					CallLogger.Log( "Saving keys to " +sPath);
					FileOutputStream keyStoreStream = new FileOutputStream(sPath);
					// A write failure is reported to the caller, and the finally block still
					// resets the cached stores.
					keyStore.store(keyStoreStream, "".toCharArray());
					keyStoreStream.close();
					CallLogger.Log("Storing keys - Done");
				}
				catch (Exception ex) {
					// Write failures become CertificateException, which the outer catch rethrows.
					// Other exceptions, such as from creating the store, are only logged.
					throw new CertificateException("Error writing certificate", ex);
				}

            } catch (final Exception e) {
                CallLogger.Log("Exception adding certificate chain :", e);
                if (e instanceof CertificateException)
                    throw (CertificateException) e;
            }
        }
        finally
        {
            // Runs on success and failure alike, so the next getKeyStore reloads from disk.
            systemTrustManager = null;
            mKeyStore = null;
        }
    }

    /**
     * Deletes both client certificate files and the saved password. Errors are ignored, and the
     * caches are reset either way.
     */
    public static void clearCerts()
    {
        try {
            File flcerts = getClientCertFile(false);
            if (flcerts != null && flcerts.exists())
                flcerts.delete();

            flcerts = getClientCertFile(true);
            if (flcerts != null && flcerts.exists())
                flcerts.delete();

            clearPFXKey();
        }
        catch (Exception ex)
        {

        }
        finally
        {
            systemTrustManager = null;
            mKeyStore = null;
        }
    }

    private static File getClientCertFile(boolean bPFX)
    {
        return new File(getClientCertPath(bPFX));
    }
    /**
     * Checks only that the file exists, not that it can be read or opened.
     */
    public static boolean hasClientCerts(boolean bPFX)
    {
        File flcert = getClientCertFile(bPFX);
        return flcert.exists();

    }

    public static boolean hasClientCerts()
    {
        File flcert = getClientCertFile(false);
        File flcert2 = getClientCertFile(true);
        return (flcert.exists() || flcert2.exists());

    }


    public static boolean hasSigningCerts()
    {
        return (SMIMECerts.getActiveSigningCert() != null);
    }

    /**
     * Decodes the Base64 text into client.pfx. Only a write failure returns false, with its
     * message put in err. The result of saving the password does not change the return value.
     */
    public static boolean saveClientCert(String clientCertBase64, String sPassword, StringBuilder err)
    {
        try {
            File flout = getClientCertFile(true);
            makeDirectories(flout.getAbsolutePath());

            byte[] content = Base64.decode(clientCertBase64);
            FileOutputStream fos = new FileOutputStream(flout);
            fos.write(content);
            fos.close();
			CallLogger.Log("Saving certificate file to " + flout.getAbsolutePath());
        }
        catch (Exception e)
        {
            err.append("Error writing certificate :" + e.getMessage());
            return false;
        }

        setPFXKey(sPassword);

        resetTrusts();
        return true;
    }

    public static String loadClientCert(String clientCertPath, String sPassword)
    {
        String sres = MainApp.Instance.getString(R.string.client_certificate_loaded_);
        try {
			CallLogger.Log("cleaning up client certs.");
            // Clearing first means a failed load leaves the profile with no client certificate at
            // all.
            clearCerts();

            //first check if the file is a pfx or if it's a simple DER encoded certificates file.
            if (clientCertPath.toLowerCase().endsWith(".pfx") && sPassword != null)
            {
                //we are simply going to copy the file over and save the password
				CallLogger.Log("Copying PFX certificate file");
                File flout = getClientCertFile(true);
                makeDirectories(flout.getAbsolutePath());
                // The source file is moved, not copied, so it is gone from clientCertPath
                // afterwards.
                DBHelpers.moveFile(new File(clientCertPath), flout);
                setPFXKey(sPassword);
            }
            else {
                //expand the certificate chain and save it
				CallLogger.Log("Loading client certs.");
                X509Certificate[] certs = null;
                FileInputStream certFile = new FileInputStream(clientCertPath);
                // An empty file reports zero available bytes and returns the "cannot be read"
                // message.
                if (certFile.available() > 0) {
                    CallLogger.Log("Generating certificates.");
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    // The X.509 factory reads every certificate in the stream, DER or Base64
                    // encoded, in order.
                    Collection<? extends Certificate> coll = cf.generateCertificates(certFile);
                    certFile.close();
                    if (coll != null && coll.size() > 0) {
                        certs = new X509Certificate[coll.size()];
                        Iterator<? extends Certificate> iter = coll.iterator();
                        if (iter != null) {
                            Certificate cert = null;
                            int ipos =0;
							CallLogger.Log("Adding certificates");
                            while (iter.hasNext()) {
                                cert = iter.next();
                                // A certificate that is not X.509 throws ClassCastException here,
                                // and the catch below turns it into the exception message.
                                certs[ipos++] = (X509Certificate)cert;
								CallLogger.Log(" - Adding :" + ((X509Certificate)cert).getSubjectDN().getName());
                            }
                        }
                        else {
                            sres = String.format(MainApp.Instance.getString(R.string.file_s_did_not_seem_to_contain_any_certificate_), clientCertPath);
                            return sres;
                        }
                    }
                    else {
                        sres = String.format(MainApp.Instance.getString(R.string.file_s_did_not_seem_to_contain_any_certificate_), clientCertPath);
                        return sres;
                    }
                }
                else {
                    sres = String.format(MainApp.Instance.getString(R.string.file_s_cannot_be_read_), clientCertPath);
                    return sres;
                }
                saveCertificateChain("CLIENT_CERTS",certs);
				CallLogger.Log("Saved certificate chain");
            }
        }
        catch (Exception e) {
            sres = "Exception processing " + clientCertPath + " : "  +e.getMessage();
        }
        finally
        {
            // Runs after every outcome, including the early returns with error messages.
            resetTrusts();
        }
        return sres;
    }

    public static void resetTrusts()
    {
        systemTrustManager = null;
        mKeyStore = null;
    }
    public static String getClientCertPath(boolean bPFX)
    {
        File pdir = MainApp.Instance.getFilesDir(); //data/data/package.name/files
        String profid = DBProfile.getCurrentProfileID();
        // Example: profile ID "3" gives <filesDir>/3/client.pfx, or <filesDir>/3/client.cer when
        // bPFX is false.
        String spath = pdir.getAbsolutePath() + File.separator + profid+ File.separator + (bPFX?"client.pfx":"client.cer");
        return spath;
    }

    public static String getPFXKey()
    {
        String skey = null;
        try {
            File pdir = MainApp.Instance.getFilesDir(); //data/data/package.name/files
            String profid = DBProfile.getCurrentProfileID();
            String spath = pdir.getAbsolutePath() + File.separator + profid + File.separator + "pfx.key";
            File fl = new File(spath);
            if (fl.exists()) {
                byte[] buff = new byte[(int)fl.length()];
                FileInputStream fis = new FileInputStream(spath);
                fis.read(buff);
                fis.close();
                // Any failure to read or decrypt returns null, so null means either no password
                // was saved or it could not be read.
                skey = StoopidHelpers.decrypt(buff);
            }
        }
        catch (Exception ex)
        {
        }
        return skey;
    }

    public static boolean setPFXKey(String skey)
    {
        boolean bDone = false;
        try {
            byte[] buff = StoopidHelpers.encrypt(skey);
            // If encryption gives null or no bytes, nothing is written and false is returned.
            if (buff != null && buff.length != 0) {
                File pdir = MainApp.Instance.getFilesDir(); //data/data/package.name/files
                String profid = DBProfile.getCurrentProfileID();
                String spath = pdir.getAbsolutePath() + File.separator + profid + File.separator + "pfx.key";
                makeDirectories(spath);
                FileOutputStream fos = new FileOutputStream(spath);
                fos.write(buff);
                fos.close();
                bDone = true;
            } else {
                bDone = false;
            }
        }
        catch (Exception ex)
        {
        }
        return bDone;
    }

    private static void makeDirectories(String spath) {
        try {
            File fl = new File(spath);
            // Creates the parent directories of a file path; errors are ignored.
            fl.getParentFile().mkdirs();
        }
        catch (Exception ex)
        {

        }
    }


    public static boolean clearPFXKey()
    {
        boolean bDone = false;
        try {
            File pdir = MainApp.Instance.getFilesDir(); //data/data/package.name/files
            String profid = DBProfile.getCurrentProfileID();
            String spath = pdir.getAbsolutePath() + File.separator + profid + File.separator + "pfx.key";
            File fl = new File(spath);
            if (fl.exists())
                fl.delete();
            // Returns true whenever no exception is thrown; the result of delete is not checked.
            bDone = true;
        }
        catch (Exception ex)
        {
        }
        return bDone;
    }

    public static boolean isCertPasswordValid(String CertPath, String sPFXKey, StringBuilder purposes) {
        boolean bret = false;

        try {
			CallLogger.Log("Getting keystore instance");
            // This only checks that PKCS12 is available; a failure returns false.
            KeyStore.getInstance("PKCS12");
            CallLogger.Log("opening keystore file from " + CertPath);

            FileInputStream fis = new FileInputStream(CertPath);
            bret = isCertPasswordValid(fis, sPFXKey, purposes);
        }
        catch (Exception ex)
        {
			CallLogger.Log("exception opening keystore file", ex);
			CallLogger.Log("Password is NOT valid");
        }

        return bret;
    }

    /**
     * A wrong password makes load throw, which returns false. An empty store also returns false,
     * even with the right password. Labels are added once per alias, so a store with several
     * entries can repeat them.
     */
    public static boolean isCertPasswordValid(InputStream fis, String sPFXKey, StringBuilder purposes) {
        boolean bret = false;

        try {
			CallLogger.Log("Getting keystore instance");
            final KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(fis, sPFXKey==null?"".toCharArray():sPFXKey.toCharArray());
			CallLogger.Log("Keystore size is " + ks.size());
			if (ks.size() > 0) {
                Enumeration<String> aliases = ks.aliases();
                while (aliases.hasMoreElements()) {
                    String al = aliases.nextElement();
                    X509Certificate cert = (X509Certificate)ks.getCertificate(al);
                    // Key usage indexes follow X.509: [0] digitalSignature, [1] nonRepudiation,
                    // [2] keyEncipherment, [3] dataEncipherment.
                    boolean[] usage = cert.getKeyUsage();
                    if (usage != null) {
                        if (usage[0] == true) purposes.append("Authentication,");
                        if (usage[0] == true || usage[1] == true) purposes.append("Email Signing,");
                        if (usage[3] == true || usage[2] == true) purposes.append("Email Encryption,");
                    }
                }

                bret = true;
                CallLogger.Log("Password is valid");
            }
        }
        catch (Exception ex)
        {
			CallLogger.Log("exception opening keystore file", ex);
        }

		if (!bret)
			CallLogger.Log("Password is NOT valid");

		return bret;
    }

    /**
     * Returns comma-terminated labels, or an empty string when the certificate has no key usage
     * extension. Example: bits [true,false,true,false] give "Authentication,Email Signing,Email
     * Encryption," in loose mode, but only "Authentication," in strict mode.
     */
    public static String getPurpose(X509Certificate cert, boolean strict)
    {
        String purpose = "";
        StringBuilder purposes = new StringBuilder();
        boolean[] usage = cert.getKeyUsage();
        if (usage != null) {
			CallLogger.Log(true,"Cert has usage flags :");
			for (boolean b : usage)
				CallLogger.Log(true,""+b);

            if (strict) {
                if (usage[0] == true) purposes.append("Authentication,");
                if (usage[1] == true) purposes.append("Email Signing,");
                // Strict mode needs both keyEncipherment and dataEncipherment set to label
                // encryption; loose mode needs either one.
                if (usage[3] == true && usage[2] == true) purposes.append("Email Encryption,");
            }
            else {
                if (usage[0] == true) purposes.append("Authentication,");
                if (usage[0] == true || usage[1] == true) purposes.append("Email Signing,");
                if (usage[3] == true || usage[2] == true) purposes.append("Email Encryption,");
            }
        }
        else
        {
			CallLogger.Log(true,"Cert has no usage flags");
        }

        purpose = purposes.toString();
        return purpose;
    }

    public static boolean hasEncryptionCerts()
    {
        return (SMIMECerts.getActiveEncryptionCert() != null);
    }

    /**
     * Returns client.pfx as Base64, or client.cer if there is no PFX. Returns null if neither file
     * exists or the read fails.
     */
    public static String getPFXBase64()
    {
        String s = null;
        String sFpath = getClientCertPath(true);
        File flPFX = new File(sFpath);
        if (!flPFX.exists()){
            sFpath = getClientCertPath(false);
            flPFX = new File(sFpath);
        }
        if (flPFX.exists())
        {
            try {
                FileInputStream fis = new FileInputStream(sFpath);
                byte[] buffer = new byte[(int) flPFX.length()];
                fis.read(buffer);
                fis.close();
                s = Base64.encode(buffer);
            }
            catch (Exception ex)
            {

            }
        }
        return s;
    }

}
