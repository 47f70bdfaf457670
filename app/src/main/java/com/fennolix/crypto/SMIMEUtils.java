/*
 * Handles S/MIME for mail in two directions. On receipt it opens a .p7m file as CMS signed data
 * and checks its signatures, re-fetching the signed part from the server when the signature is
 * detached. If the file does not parse as signed data, it is decrypted as enveloped data with keys
 * from the user's stored or hardware-backed certificates. On send it wraps a prepared message file
 * in a detached-signature multipart/signed body, a triple-DES envelope for every To, CC and BCC
 * recipient plus the sender, or both. All state is static: a PIN set through setValidPIN and read
 * through getPIN unlocks certificate blobs and hardware stores, and hasSMIMEPINExpired gates
 * decryption on the PIN lifetime held in runtime settings. Both public entry points, processP7M
 * and signStream, close the certificate storage providers in a finally block, so a hardware store
 * set up by checkAndInitHardwareProviders is released after each operation.
 */
package com.fennolix.crypto;

import android.database.sqlite.SQLiteDatabase;

import com.fennolix.activesync.core.JamesParser;
import com.fennolix.activesync.core.MIMEPart;
import com.fennolix.activesync.core.MIMEReader;
import com.fennolix.data.appobjects.EmailKeys;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.data.appobjects.SMIMECerts;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.Addressee;
import com.fennolix.nitroid.helpers.Base64;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.MyTrustManagerFactory;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.servicemanager.BoolWrapper;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ndbouncycastle.cms.CMSEnvelopedData;
import org.ndbouncycastle.cms.CMSEnvelopedDataGenerator;
import org.ndbouncycastle.cms.CMSException;
import org.ndbouncycastle.cms.CMSProcessable;
import org.ndbouncycastle.cms.CMSProcessableByteArray;
import org.ndbouncycastle.cms.CMSProcessableFile;
import org.ndbouncycastle.cms.CMSSignedData;
import org.ndbouncycastle.cms.CMSSignedDataGenerator;
import org.ndbouncycastle.cms.CMSSignedGenerator;
import org.ndbouncycastle.cms.RecipientId;
import org.ndbouncycastle.cms.RecipientInformation;
import org.ndbouncycastle.cms.SignerInformation;
import org.ndbouncycastle.cms.SignerInformationStore;
import org.ndbouncycastle.jce.provider.BouncyCastleProvider;

public class SMIMEUtils {
    /**
     * Name of the provider registered in the static initializer below. Signature checks and
     * certificate extraction name it, and it is the default decryption provider for
     * software-stored certificates.
     */
    static final String ActiveSyncProviderName="NDBC";
    /**
     * Process-wide PIN last passed to setValidPIN and returned by getPIN. It is handed to
     * certificate blob and hardware store calls, and a null value makes hasSMIMEPINExpired report
     * expiry whenever settings hold a PIN.
     */
    public static String mCurrentSMIMEPIN=null;
    public static long mSMIMEPINTimeout = 0;
    /**
     * Milliseconds since the epoch of the last non-null setValidPIN call; hasSMIMEPINExpired
     * measures from the settings' prompt time instead.
     */
    public static long mLastValidationTime=0;

    static {
        try
        {
            BouncyCastleProvider bcProv = new BouncyCastleProvider();
            // Security.addProvider returns the 1-based preference position, or -1 when a provider
            // of the same name is already installed, so a logged -1 means the name was taken
            // earlier.
            int pos = Security.addProvider(new BouncyCastleProvider());
            CallLogger.Log("Adding ND bouncy castle provider, position " + pos);

            // Logging the provider list right after registration shows in the log whether the
            // provider is present.
            ListProviders();

        }
        catch(Exception e)
        {
            CallLogger.Log("Error adding bouncy castle provider", e);
        }
    }

    /**
     * Cached hardware certificate store, found once by checkAndInitHardwareProviders and reused
     * afterwards; it stays null when no hardware provider is available.
     */
    static BaseCertStorageProvider mHWProvider=null;

    /**
     * Returns true when no hardware store exists; otherwise returns the result of initializing the
     * store with the given PIN. The lookup repeats only while the cache is null, but
     * initialization runs again on each call.
     */
    public static boolean checkAndInitHardwareProviders(String spin)
    {
        boolean bOK=true;
        //check for hardware-based certificate store
        if (mHWProvider==null)
            mHWProvider=BaseCertStorageProvider.getAvailableHardwareProvider();

        //initialize providers (as applicable)
        if (mHWProvider!=null)
            bOK=mHWProvider.initialize(spin, new StringBuilder());

        // The StringBuilder passed to initialize is discarded, so any message it collects does not
        // reach the caller.
        return bOK;
    }
    /**
     * Passing null clears the PIN without touching mLastValidationTime; a non-null PIN also stamps
     * the current time.
     */
    public static void setValidPIN(String pin)
    {
        mCurrentSMIMEPIN=pin;
        if (pin!=null)
            mLastValidationTime= Calendar.getInstance().getTimeInMillis();

    }

    /**
     * Writes the name of every installed security provider to the log; any failure while listing
     * is swallowed.
     */
    public static void ListProviders() {
        try {
            Provider [] provs = Security . getProviders ();
            CallLogger.Log("Security providers :");
            for (Provider p : provs) {
                CallLogger.Log("Provider : " + p.getName());
            }
        }catch (Exception e)
        {

        }

    }

    /**
     * Returns false whenever runtime settings hold no PIN. Otherwise the PIN counts as expired
     * when the time since LastSMIMEPINPromptTime exceeds the configured lifetime, or when no PIN
     * is held in memory.
     */
    public static boolean hasSMIMEPINExpired()
    {
        RuntimeSettings rts= RuntimeSettings.loadRuntimeSettingsIfNotLoaded(MainApp.Instance);
        //check for lifetime
        if (!StoopidHelpers.isNullOrEmpty(rts.SMIMEPin))
        {
            Date now=new Date();

            // The timeout in minutes becomes milliseconds, with a floor of five seconds: 10
            // minutes gives max(600, 5) * 1000 = 600000 ms, and 0 minutes gives max(0, 5) * 1000 =
            // 5000 ms.
            long maxdiff=Math.max(rts.SMIMETimeoutMins * 60, 5) * (1000);
            // Starting just above the limit means that when the prompt time is missing and the
            // subtraction throws, the PIN is treated as expired.
            long diff=maxdiff + 1;
            try {
                diff=now.getTime() - rts.LastSMIMEPINPromptTime.getTime();
            }catch (Exception e)
            {}

            // Example: with a 600000 ms lifetime, a prompt 700000 ms ago gives diff > maxdiff, so
            // the result is true; a prompt 300000 ms ago leaves the decision to the in-memory PIN.
            if (maxdiff >=0 && diff > maxdiff)
                return true;
            else {

                //a missing PIN also counts as expired
                if (getPIN()==null)
                    return true;
            }
        }
        return false;

    }
    /**
     * Returns the in-memory PIN as is, possibly null; settings are not consulted here.
     */
    public static String getPIN()
    {
        return mCurrentSMIMEPIN;
    }
    /**
     * Processes a P7M file as signed data, or as enveloped data if it is not signed.
     */
    public static String processP7M(String contentPath,StringBuilder sbmime, ArrayList<X509Certificate> certificateArray, BoolWrapper bIsEncrypted, MailMessage msg, StringBuilder sbError)	{

        // The file is first tried as signed data. If that parse throws, the finally block below
        // falls through to the enveloped branch, so one entry point serves both signed and
        // encrypted files. The value returned from inside that finally block is the method's
        // result.
        CMSSignedData cms = null;

        // Set only after the signed-data parse succeeds. It guards every use of cms in the finally
        // block, which runs even when the constructor threw and cms is still null.
        boolean bAttemptClosure=false;
        try	{
            //open signed data stream
            try
            {
                cms=new CMSSignedData(new FileInputStream(contentPath));
                bAttemptClosure=true;
            }catch(Exception exc)
            {
                CallLogger.Log("Error instantiating SignedData", exc);
            }
            finally
            {
                //proceed with signature check, or process as an enveloped data message..
                if (bAttemptClosure && (cms.getSignedContent()!=null || cms.getSignerInfos()!=null))
                {
                    //a detached signature (smime.p7s) is checked against the signed part as the mail carries it
                    if (cms.getSignedContent()==null && msg!=null)
                        cms=new CMSSignedData(new CMSProcessableByteArray(getSignedPart(msg)), cms.getEncoded());
                    //content that no longer matches its signature is reported, not shown
                    if (cms.getSignedContent()!=null && !verifySigners(cms))
                    {
                        // Returning null with the message in sbError keeps unverified content out
                        // of sbmime and out of the message's attachments.
                        sbError.append(MainApp.getResString(R.string.signature_not_validated));
                        return null;
                    }
                    //EXTRACT IF API available
                    if (certificateArray!=null) {
                        try {
                            // Certificate collection failures are ignored so that a verified
                            // message is still shown.
                            SMIMEUtils.getCertificateInfos(cms, certificateArray);
                        } catch (Exception exc1) {

                        }

                    }
                    // A detached signature with no message to fetch from (msg is null) arrives
                    // here without content and yields null, after its certificates were gathered.
                    if (cms.getSignedContent()!=null )
                    {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        cms.getSignedContent().write(baos);
                        byte[] buff=baos.toByteArray();
                        // The signed content is a full MIME entity. extractEML writes its content
                        // type into sbmime and returns the body text, and attachments are saved
                        // only when msg was given.
                        MIMEReader mJamesMime= JamesParser.parse(buff);
                        String eml=mJamesMime.extractEML(sbmime);
                        if (msg!=null)
                            mJamesMime.saveAttachments(msg, true, true);

                        return eml;
                    }
                    return null;
                }
                else //parse enveloped message
                {
                    // Set before the PIN check, so callers learn the file is encrypted even when
                    // null comes back because the PIN has expired.
                    bIsEncrypted.Value=true;
                    // Decryption needs a current PIN for the certificate stores, so an expired PIN
                    // stops here before any key store is opened.
                    if (hasSMIMEPINExpired())
                        return null;
                    // The enveloped parser opens the file again by path rather than reusing the
                    // failed signed-data stream.
                    return processEnvelopedP7M(contentPath, sbmime, certificateArray, msg, sbError);
                }

            }
        }catch (FileNotFoundException fnfErr)
        {}
        catch(CMSException cmsErr)
        {}
        catch (IOException ioErr)
        {}

        finally
        {
            //ensure that providers that need to be closed are closed
            BaseCertStorageProvider.closeProviders();
        }

        // Reached when signed-content handling throws one of the three caught exception types; the
        // providers are closed first.
        return null;

    }


    /**
     * The signed part of a clear-signed (multipart/signed) mail, byte for byte as the server carries
     * it: from its boundary line to the CRLF before the next boundary (RFC 1847); empty when the
     * mail cannot be fetched, so that nothing unchecked passes.
     */
    private static byte[] getSignedPart(MailMessage msg) throws IOException
    {
        // The message's raw MIME is fetched through the provider registered for the "Exchange
        // Mail" account. With no provider or no MIME, matching runs on an empty string and fails.
        BaseServiceProvider bsp=BaseServiceProvider.getServiceProviderForAccount(MainApp.Instance, "Exchange Mail");
        String mime=(bsp==null) ? null : bsp.fetchMessageMIME(msg, new StringBuilder());
        // Captures the first boundary parameter found in the MIME, quoted or not, up to a quote,
        // semicolon or line break; for boundary="B1" the group is B1.
        Matcher m=Pattern.compile("boundary=\"?([^\";\r\n]+)", Pattern.CASE_INSENSITIVE).matcher(mime==null ? "" : mime);
        if (!m.find())
            return new byte[0];
        // RFC 2046 counts the CRLF before a dash-boundary as part of the delimiter, so it is
        // included here and left out of the result.
        String delimiter="\r\n--"+m.group(1);
        // start points at the first delimiter followed by CRLF, which is the opening boundary line
        // of the first body part.
        int start=mime.indexOf(delimiter+"\r\n");
        // The search for the closing delimiter begins after the opening delimiter and its CRLF, so
        // the opening line is not found again.
        int end=(start<0) ? -1 : mime.indexOf(delimiter, start+delimiter.length()+2);
        if (end<0)
            return new byte[0];
        // Example: for "\r\n--B1\r\nX\r\n--B1--" the delimiter "\r\n--B1" has length 6, the part
        // starts 8 characters after start and ends at the second delimiter, giving the UTF-8 bytes
        // of "X".
        return mime.substring(start+delimiter.length()+2, end).getBytes("UTF-8");
    }

    /**
     * Returns true only when each signer has a certificate among those embedded in the message and
     * its signature verifies with that certificate. An empty signer set passes, and any exception
     * counts as failure.
     */
    private static boolean verifySigners(CMSSignedData cms)
    {
        try
        {
            // Only certificates carried inside the CMS structure are consulted, so a signer whose
            // certificate is not attached fails.
            CertStore certStore = cms.getCertificatesAndCRLs("Collection", ActiveSyncProviderName);
            for (Object o : cms.getSignerInfos().getSigners())
            {
                SignerInformation signer = (SignerInformation) o;
                Iterator<? extends Certificate> certIt = certStore.getCertificates(signer.getSID()).iterator();
                // Only the first certificate matching the signer identifier is tried.
                if (!certIt.hasNext() || !signer.verify((X509Certificate) certIt.next(), ActiveSyncProviderName))
                    return false;
            }
            return true;
        }
        catch (Exception exc)
        {
            CallLogger.Log("Signature check failed", exc);
            return false;
        }
    }

    /**
     * Decrypts an enveloped file in four steps. It collects candidate key stores and passwords,
     * then tries each alias's private key against the recipient entries until one yields content.
     * From the decrypted MIME it picks the HTML part, the plain part or the first part, and runs a
     * nested signed part back through getSignedContentBytes. Returns null with sbError set when no
     * certificate is configured, and null on any other failure.
     */
    private static String processEnvelopedP7M(String contentPath, StringBuilder sbmime, ArrayList<X509Certificate> certificateArray, MailMessage msg, StringBuilder sbError) {
        CMSEnvelopedData cms=null;
        try	{


            //begin envelope processing...
            cms=new CMSEnvelopedData(new FileInputStream(contentPath));


            // An envelope without content info yields null and no error message.
            if (cms.getContentInfo()==null)
                return null;


            //get the key store
            SMIMECerts encsmimecert=SMIMECerts.getActiveEncryptionCert();
            // Without an active encryption certificate there is nothing to decrypt with, so the
            // user is told to configure certificates.
            if (encsmimecert==null)
            {

                sbError.append(MainApp.getResString(R.string.decryption_failed_no_decryption_certificates_found_you_must_first_set_your_email_security_certificates_in_settings));
                CallLogger.Log(sbError.toString());
                return null;
            }

            //create arraylist of keystores for this certificate
            ArrayList<KeyStore> keystores=new ArrayList<KeyStore>();

            // Default decryption provider for software-stored certificates; the hardware branch
            // replaces it with the store's own provider.
            String provider="NDBC";

            //create arraylist of additional possible passwords
            ArrayList<String> AdditionalPasswords=new ArrayList<String>();

            //we have a certificate, so add it.
            if (encsmimecert!=null && encsmimecert.StoreType==0)
            {
                StringBuilder sbPassword=new StringBuilder();
                // For store type 0 the primary store comes from the active encryption certificate,
                // and any key password it reports is kept for the alias loop.
                KeyStore tks=getKeyStore(true, sbPassword);
                if (tks!=null)	//primary key
                    keystores.add(tks);
                if (sbPassword.toString().length()>0)
                    AdditionalPasswords.add(sbPassword.toString());

                //next, add other encryption certificates in the user store



                SMIMEUtils.addOtherEncryptionCerts(keystores, AdditionalPasswords);


            }
            else
            {

                // Other store types are served by a storage provider opened with the current PIN,
                // and the same PIN is also tried as key password.
                BaseCertStorageProvider csp=BaseCertStorageProvider.getProvider(encsmimecert.StoreType);
                KeyStore tks= csp.getKeyStore(encsmimecert, getPIN());
                if (tks!=null)
                    keystores.add(tks);

                provider=csp.getEncryptionProvider();

                String KeyPassword=getPIN();
                if (KeyPassword!=null  && KeyPassword.length()>0)
                    AdditionalPasswords.add(KeyPassword);


            }

            //extract recipients
            RecipientInformation recinfo=null;
            byte[] content = null;
            String str=null;

            // Both branches can leave the list empty, for example when a blob fails to load.
            if (keystores.size()==0)
            {

                sbError.append(MainApp.getResString(R.string.decryption_failed_no_decryption_certificates_found_you_must_first_set_your_email_security_certificates_in_settings));
                CallLogger.Log("Cannot decrypt : Decryption certificates not found..");
                return null;

            }
            // Stores are tried in insertion order, the active certificate first, then the other
            // encryption certificates. The loop stops once a recipient has yielded decoded
            // content.
            for(KeyStore kstore:keystores)
            {
                if (null!=recinfo && content!=null)
                    break;

                //iterate through the enumeration and create cert instance to crack the shell
                Enumeration<String> aliases=kstore.aliases();
                while(aliases.hasMoreElements() && (null==recinfo || content==null))
                {
                    //get private key
                    String alias=aliases.nextElement();
                    // A null password is tried first; each collected password is then tried in
                    // turn only while no key has been obtained.
                    Key aliaskey=kstore.getKey(alias, null);

                    for(String s:AdditionalPasswords)
                    {
                        if (aliaskey!=null)
                            break;
                        aliaskey=kstore.getKey(alias,s.toCharArray() );
                    }


                    if (aliaskey!=null)
                    {
                        //get x509cert
                        X509Certificate cert=(X509Certificate)kstore.getCertificate(alias);

                        if (cert!=null)
                        {
                            // The SHA-1 of the encoded public key serves as a subject key
                            // identifier when looking up a matching recipient entry.
                            MessageDigest dig=MessageDigest.getInstance("SHA1");
                            dig.update(cert.getPublicKey().getEncoded());
                            RecipientId recId=new RecipientId();
                            recId.setSubjectKeyIdentifier(dig.digest());

                            // When no recipient entry is keyed by that identifier, the entries are
                            // walked and matched by certificate serial number. A decode failure on
                            // one entry is logged and the next entry is tried.
                            if (cms.getRecipientInfos().get(recId)==null)
                            {
                                Iterator iter = cms.getRecipientInfos().getRecipients().iterator();
                                while(iter.hasNext())
                                {
                                    //match recipients by serial number
                                    try {
                                        RecipientInformation testrecipient = (RecipientInformation) iter.next();
                                        //no match, skip..
                                        if(!cert.getSerialNumber().equals(testrecipient.getRID().getSerialNumber()))
                                        {
                                            CallLogger.Log("skip recipient, serial number mismatch" + testrecipient.getRID().getSerialNumber());
                                            continue;
                                        }
                                        CallLogger.Log("try decoding :");
                                        //capture RecipientInformation
                                        content=testrecipient.getContent(aliaskey, provider);
                                        if (content!=null)
                                        {
                                            CallLogger.Log("decoded bytes :" + content.length);
                                            // Setting recinfo alongside non-null content ends the
                                            // recipient, alias and key store loops.
                                            recinfo=testrecipient;
                                            //attempt to capture sender certificate..
                                            X509Certificate sendercert=recinfo.getRID().getCertificate();
                                            if (sendercert!=null)
                                                CallLogger.Log("Sender cert:" + sendercert.toString());
                                            //break loop
                                            break;
                                        }

                                    }
                                    catch (Exception exc)
                                    {
                                        CallLogger.Log("Decode result :",exc);
                                    }

                                }


                            }


                        }



                    }
                }


            }

            if (recinfo!=null)
            {

                // The decrypted bytes are turned into a String with the platform default charset
                // before MIME parsing.
                str=new String(content);


                MIMEReader mr=new MIMEReader(str,true);
                // HTML is preferred over plain text; when neither exists, the first part is used
                // so that single-part content still shows.
                MIMEPart htmlprt=mr.getPartOfType("text/html", false);
                MIMEPart prt=mr.getPartOfType("text/plain",false);

                if (prt==null)
                    prt=mr.getFirstPartObject();

                if (htmlprt!=null)
                {
                    sbmime.append("text/html");
                    str=htmlprt.getBlock();
                    if (msg!=null)
                        mr.saveAttachments(msg, true, true);

                    getCerts(certificateArray, recinfo);
                }
                else if (prt!=null)
                {

                    // A part without a raw buffer is read as MIME text. A part with one is treated
                    // as possibly signed data and run back through the signed parser.
                    if (prt.getRawBuffer()==null)
                    {
                        sbmime.append("text/plain");
                        str=prt.getBlock();
                        if (msg!=null)
                            mr.saveAttachments(msg, true, true);

                        getCerts(certificateArray, recinfo);
                    }
                    else
                    {
                        //Put this part   back throught the processor...
                        byte[] decoded=prt.getRawBuffer();
                        // When the inner data is signed, getSignedContentBytes adds its
                        // certificates to certificateArray; the recipient certificate from
                        // getCerts is not added on this path.
                        byte[] tsigned= getSignedContentBytes(new ByteArrayInputStream(decoded), certificateArray);
                        if (tsigned!=null)
                        {
                            MIMEReader mJamesMime=JamesParser.parse(tsigned);
                            str=mJamesMime.extractEML(sbmime);
                            if (msg!=null)
                                mJamesMime.saveAttachments(msg, true, true);


                        }
                        else
                        {
                            // When the raw buffer is not signed data, the part's body is shown
                            // instead.
                            str=prt.getBody();
                        }

                    }


                }
            }

            // str stays null when, for example, no key decoded any recipient entry.
            if (str==null)
            {
                CallLogger.Log("Unable to decode encrypted data ");
                return null;
            }

            return str;
        }
        catch (FileNotFoundException FNF)
        {
            CallLogger.Log("Exception decoding" ,FNF);
        }
        catch(CMSException cms1)
        {
            CallLogger.Log("Exception decoding" ,cms1);
        }
        catch(Exception exc)
        {
            CallLogger.Log("Exception decoding" ,exc);
        }
        return null;


    }

    /**
     * Adds the certificate carried in the matched recipient identifier when there is one; a null
     * list is ignored and failures are swallowed.
     */
    private static void getCerts(ArrayList<X509Certificate> certificateArray,
            RecipientInformation recinfo) {

        if (certificateArray!=null)
        {
            try {
                RecipientId rid=recinfo.getRID();
                X509Certificate cert=rid.getCertificate();
                if (cert!=null)
                    certificateArray.add(cert);


            }
            catch(Exception exc)
            {}
        }

    }

    /**
     * Prefers an e-mail address from the certificate's alternative names and falls back to the CN
     * value of the subject DN. Returns null when neither is found or anything throws.
     */
    public static String getCertificateFriendlyName(X509Certificate cert)
    {
        String friendlyName=null;
        try {
            friendlyName=StoopidHelpers.getEmailAddressFromCertAlternativeNames(cert);
            if (StoopidHelpers.isNullOrEmpty(friendlyName))	//extract CN
            {
                String subdn=cert.getSubjectDN().toString();
                // Searching a lowercased copy finds the attribute whether it is written CN= or
                // cn=.
                int istart=subdn.toLowerCase().indexOf("cn=");
                if (istart==-1)
                    return null;
                istart+=3;
                // Example: "CN=Mail User, O=Example" gives istart 3 and iend 12, so the name is
                // "Mail User".
                int iend=subdn.indexOf(",", istart);
                //CN may be the last component
                if (iend==-1)
                    iend=subdn.length();
                friendlyName=subdn.substring(istart, iend);
            }
            return friendlyName;
        }
        catch(Exception exc1)
        {}
        return null;

    }
    /**
     * Returns the signed content of a CMS signed-data stream as a String, collecting certificates
     * into certificateArray when it is non-null. Returns null when the data does not parse or has
     * no encapsulated content.
     */
    private static String getSignedContent(	ByteArrayInputStream byteArrayInputStream,
                                           ArrayList<X509Certificate> certificateArray) {
        CMSSignedData cms=null;


        boolean bAttemptClosure=false;
        try	{
            //open signed data stream
            try
            {
                cms=new CMSSignedData(byteArrayInputStream);
                bAttemptClosure=true;
            }catch(Exception exc)
            {
                CallLogger.Log("Error instantiating SignedData", exc);
            }
            finally
            {
                //extract the signed content, if any
                if (bAttemptClosure && cms.getSignedContent()!=null)
                {
                    //EXTRACT IF API available
                    if (certificateArray!=null) {
                        try
                        {
                            getCertificateInfos(cms, certificateArray);
                            CallLogger.Log("Certificates :" + certificateArray.size());
                        }
                        catch(Exception exc)
                        {

                        }
                    }

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    cms.getSignedContent().write(baos);
                    byte[] buff=baos.toByteArray();
                    return new String(buff);

                }
                return null;
            }
        }
        catch(Exception exc)
        {}
        return null;
    }

    /**
     * Works like getSignedContent but returns raw bytes; processEnvelopedP7M uses a null result
     * from here to fall back to the part's body.
     */
    private static byte[] getSignedContentBytes(	ByteArrayInputStream byteArrayInputStream,
                                                    ArrayList<X509Certificate> certificateArray) {
        CMSSignedData cms=null;


        boolean bAttemptClosure=false;
        try	{
            //open signed data stream
            try
            {
                // A parse failure leaves bAttemptClosure false, so the finally block returns null.
                cms=new CMSSignedData(byteArrayInputStream);
                bAttemptClosure=true;

                if (cms==null)
                    return null;
            }catch(Exception exc)
            {
                CallLogger.Log("Error instantiating SignedData", exc);
            }
            finally
            {
                //nothing to extract if the data could not be opened or has no signed content
                if (!bAttemptClosure || cms.getSignedContent()==null)
                    return null;

                //EXTRACT IF API available
                if (certificateArray!=null) {
                    try
                    {
                        // Certificate collection errors are ignored so that the content is still
                        // returned.
                        getCertificateInfos(cms, certificateArray);
                        CallLogger.Log("Certificates :" + certificateArray.size());
                    }
                    catch(Exception exc)
                    {

                    }
                }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                cms.getSignedContent().write(baos);
                byte[] buff=baos.toByteArray();
                // This return inside the finally block is the method's result whenever signed
                // content exists.
                return buff;
            }
        }
        catch(Exception exc)
        {}
        return null;
    }

    /**
     * Chooses the active encryption or signing certificate; with none, it falls back to the key
     * store and PFX key from MyTrustManagerFactory. Any known key password is appended to keypwd,
     * so callers pass an empty builder.
     */
    private static KeyStore getKeyStore(boolean bEncryption, StringBuilder keypwd) throws KeyStoreException {
        //for the default currently active
        SMIMECerts cert=null;
        if (bEncryption)
            cert=	SMIMECerts.getActiveEncryptionCert();
        else
            cert=	SMIMECerts.getActiveSigningCert();

        KeyStore ks=null;
        if (cert==null )
        {
            ks=MyTrustManagerFactory.getKeyStore();
            String sKey=MyTrustManagerFactory.getPFXKey();
            if (sKey!=null)
                keypwd.append(sKey);
        }
        else
            //get the key store from the selected cert
            ks=getKeyStore(cert,keypwd );

        return ks;


    }

    /**
     * Appends a PKCS#12 store for each stored certificate that is not the active encryption one
     * but lists "Email Encryption" among its purposes, so mail encrypted to any of them can be
     * tried. A failure on one certificate skips only that certificate.
     */
    private static void addOtherEncryptionCerts(
            ArrayList<KeyStore> keystores,
            ArrayList<String> AdditionalPasswords) {
        ArrayList<SMIMECerts> certs=	SMIMECerts.getCerts();
        if (certs!=null)
        {
            for(SMIMECerts cert:certs)
            {
                if (!cert.IsActiveForEncryption && cert.CertificatePurpose!=null && cert.CertificatePurpose.contains("Email Encryption"))
                {
                    //add it to the keystore
                    try
                    {
                        ByteArrayInputStream  fis2 = new ByteArrayInputStream(cert.getBlob(getPIN()));
                        KeyStore tks = KeyStore.getInstance("PKCS12");
                        // The store is opened with the certificate's key, or with an empty
                        // password when none is stored.
                        tks.load( fis2, cert.CertKey==null ? "".toCharArray(): cert.CertKey.toCharArray());

                        keystores.add(tks);
                        //store the password
                        if (!AdditionalPasswords.contains(cert.CertKey))
                            AdditionalPasswords.add(cert.CertKey);

                    }
                    catch(Exception exc)
                    {}

                }
            }
        }



    }


    /**
     * When the certificate can be read with the current PIN, returns a fresh PKCS#12 store holding
     * only that certificate under CertName and leaves keypwd untouched. Otherwise, or if building
     * that store throws, it loads the full store from the certificate blob.
     */
    public static KeyStore getKeyStore(SMIMECerts cert, StringBuilder keypwd) throws KeyStoreException {

        //if a certificate is available, put it into a new key store
        X509Certificate xc=cert.getCertificate(getPIN());
        if (xc!=null)
        {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try {
                keyStore.load(null);
                // now add the signing cert:
                keyStore.setCertificateEntry(cert.CertName, xc);
                // A certificate entry carries no private key, so KeyStore.getKey on this alias
                // returns null.
                return keyStore;

            }
            catch (Exception e)
            {
                CallLogger.Log("exception loading certs from SMIME cert list", e);
            }
        }

        //otherwise load the key store from the certificate blob
        return getKeyStore(cert, keypwd, cert.getBlob(getPIN()));
    }
    /**
     * Loads the given PKCS#12 bytes with the certificate's key, or with an empty password when
     * none is stored. The key is appended to keypwd only after a successful load, and any failure
     * returns null.
     */
    public static KeyStore getKeyStore(SMIMECerts cert, StringBuilder keypwd, byte[] buff) throws KeyStoreException {
        //get the key store from the selected cert
        KeyStore ks=KeyStore.getInstance("PKCS12");

        try
        {
            ByteArrayInputStream  fis2 = new ByteArrayInputStream(buff);
            ks.load( fis2, cert.CertKey==null ? "".toCharArray(): cert.CertKey.toCharArray());
            if (cert.CertKey!=null)
                keypwd.append(cert.CertKey);
            return ks;
        }
        catch(Exception exc)
        {
            CallLogger.Log("exception loading certs from SMIME cert list", exc);
            return null;
        }
    }

    /**
     * Sets ValidFrom and ValidTo from the certificates in the stored PKCS#12 blob. On a load
     * failure both keep their previous values; when no certificate has both dates, both become
     * null.
     */
    public static void updateCertInfos(SMIMECerts cert) throws KeyStoreException
    {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try
        {
            ByteArrayInputStream  fis2 = new ByteArrayInputStream(cert.CertificateBlob);
            ks.load( fis2, cert.CertKey==null ? "".toCharArray(): cert.CertKey.toCharArray());

            Enumeration<String> aliases=ks.aliases();
            Date FromDate=null;
            Date ToDate=null;
            Date now=new Date();
            while(aliases.hasMoreElements())
            {
                String alias=aliases.nextElement();
                //get x509cert
                X509Certificate tcert=(X509Certificate) ks.getCertificate(alias);
                if (tcert!=null && tcert.getNotBefore()!=null && tcert.getNotAfter()!=null)
                {
                    // A later certificate that spans now and starts after the chosen one clears
                    // FromDate, which forces the check below to take its dates.
                    if (FromDate!=null)
                    {

                        if (StoopidHelpers.datesSpanNow(tcert.getNotBefore(), tcert.getNotAfter()) && FromDate.getTime()<tcert.getNotBefore().getTime())
                        {
                            //a newer, currently valid certificate replaces the current dates
                            FromDate=null;

                        }

                    }
                    //if either from or to date aren't defined
                    if (FromDate==null || FromDate.getTime() > now.getTime() || ToDate==null || ToDate.getTime() < now.getTime())	//initialized with current value or update...
                    {
                        // The dates are also replaced whenever the chosen range is not current.
                        // For example, if the first alias has expired (ToDate before now) and the
                        // second is valid, the second alias's dates win.
                        FromDate=tcert.getNotBefore();
                        ToDate=tcert.getNotAfter();

                    }
                }

            }
            // Only the chosen range is stored; which alias supplied it is not recorded.
            cert.ValidFrom=FromDate;
            cert.ValidTo=ToDate;
        }
        catch(Exception exc)
        {
            CallLogger.Log("exception loading certs from SMIME cert list", exc);
        }
    }

    /**
     * Appends the first embedded certificate for each signer, then every certificate embedded in
     * the message, so signer certificates appear twice. An exception, such as a signer with no
     * matching certificate, ends collection and keeps the entries already added.
     */
    public static void getCertificateInfos(CMSSignedData sd, ArrayList<X509Certificate> certificateArray)
    {
        if (certificateArray!=null)
        {
            try
            {
                CertStore certStore = sd.getCertificatesAndCRLs("Collection", ActiveSyncProviderName);
                SignerInformationStore signers = sd.getSignerInfos();
                // A null selector returns every certificate in the store.
                Collection<? extends Certificate> allcerts=certStore.getCertificates(null);
                Collection c = signers.getSigners();
                Iterator it = c.iterator();

                //get all certs for senders
                while (it.hasNext())
                {
                    SignerInformation signer = (SignerInformation) it.next();
                    Collection<? extends Certificate> certCollection = certStore.getCertificates(signer.getSID());

                    // loop through signer certificates - only takes the first !!!
                    Iterator<? extends Certificate> certIt = certCollection.iterator();
                    X509Certificate cert = (X509Certificate) certIt.next();

                    //add the certificate here..
                    certificateArray.add(cert);

                }

                //now, get all certificates associated with this message
                for(Certificate cert1:allcerts)
                {
                    X509Certificate cxcert=(X509Certificate)cert1;
                    certificateArray.add(cxcert);
                }
            }
            catch(Exception exc)
            {
                CallLogger.Log("Exception extracting certificates from signed message ", exc);
            }
        }
    }

    /**
     * Builds the outgoing file. The message file is signed into a multipart/signed body when
     * requested, then optionally enveloped for all To, CC and BCC recipients plus the sender.
     * Headers, an optional attachment flag header and the content go to sendmail_smimefinal.txt,
     * whose name is returned. Returns null on any failure or when signing info is unavailable.
     */
    public static String signStream(MailMessage msg, String sendMailFile, StringBuilder sbHeaders) {
        try
        {

            // The app database is where recipients' public certificates are looked up during
            // encryption.
            SQLiteDatabase db=BaseServiceProvider.getAppDatabase();



            //get private key and certificate defined for this user
            SigningInfo si=new SigningInfo();
            // getSigningInfo fills and returns the same object, or null when signing was requested
            // but no signing certificate could be loaded.
            si=getSigningInfo(msg, si);
            if (si==null)
                return null;



            PrivateKey key = si.SignPvtKey;
            X509Certificate signcert =si.signcert;
            X509Certificate enccert =si.enccert;

            CertStore cstore = si.cstore;

            CertStore enccstore = si.enccstore;
            String encryptionOID =si.encryptionOID;

            byte[] signedbuffer=null;

            //if signed, sign 1st - else check encryption
            if (msg.getSigned())
                signedbuffer=getSignedBuffer(msg, sendMailFile, sbHeaders, si);

            //default is the signed buffer
            byte[] buff=signedbuffer;
            //if supposed to be encrypted, perform encryption
            if (msg.getEncrypted())
            {
                CallLogger.Log("Performing encryption");
                // Each recipient gets its own key-transport entry, so any one of them can decrypt
                // with their own private key.
                CMSEnvelopedDataGenerator envDataGen = new CMSEnvelopedDataGenerator();

                ArrayList<Addressee> recipients=new ArrayList<Addressee>();
                recipients.addAll(Addressee.ParseAddresses(msg.StrTo));
                recipients.addAll(Addressee.ParseAddresses(msg.StrCC));
                recipients.addAll(Addressee.ParseAddresses(msg.StrBCC));

                //must be encrypted with recipient's public key..
                for(Addressee adr : recipients)
                {
                    //get their public key from the database
                    EmailKeys ek=new EmailKeys();
                    // Keys are looked up by address. A blob is first read as a key store with the
                    // lowercased address as alias; on any failure it is parsed as a single encoded
                    // certificate.
                    byte[] certbytes=ek.getkey(db, adr.Email);
                    X509Certificate tcert=null;
                    try
                    {
                        KeyStore tempks=KeyStore.getInstance(KeyStore.getDefaultType());
                        tempks.load(new ByteArrayInputStream(certbytes), null);
                        tcert=(X509Certificate)tempks.getCertificate(adr.Email.toLowerCase());
                    }
                    catch(Exception exc)
                    {
                        tcert=	StoopidHelpers.convertCertToJava(javax.security.cert.X509Certificate.getInstance(certbytes));
                    }

                    envDataGen.addKeyTransRecipient(tcert);
                }
                //also adding sender's encryption cert to recipients
                envDataGen.addKeyTransRecipient(enccert);

                CMSProcessableFile cpf=new CMSProcessableFile(MainApp.Instance.getFileStreamPath(sendMailFile));
                String alg=CMSEnvelopedDataGenerator.DES_EDE3_CBC;
                //if already signed, let's envelope the signed content
                CMSProcessable cproc;
                // With S/MIME signing set, the signed multipart is enveloped, which puts the
                // signature inside the encryption; otherwise the plain message file is enveloped.
                if (msg.isSMIMESigned())
                    cproc=	new CMSProcessableByteArray(signedbuffer);
                else
                    cproc=cpf;

                // The cipher is triple DES in CBC mode, using the provider named in the signing
                // info.
                buff=envDataGen.generate(cproc, alg, si.encryptionProvider).getEncoded();
            }



            CallLogger.Log("Processed stream" + buff.length);

            //write out the output stream
            BufferedWriter bw=new BufferedWriter(new FileWriter(MainApp.Instance.getFileStreamPath("sendmail_smimefinal.txt")));
            // A signed-only message writes signedbuffer directly, and that buffer starts with its
            // own multipart/signed Content-Type header; scont is written only on the encrypted
            // path.
            String scont="multipart/signed; protocol=\"application/x-pkcs7-signature\";\r\n\tmicalg=SHA1;";
            if (msg.getEncrypted())
                scont="application/pkcs7-mime; smime-type=enveloped-data;\r\n\tname=smime.p7m\r\nContent-Transfer-Encoding: base64\r\nContent-Disposition: attachment; filename=smime.p7m\r\n";

            //write the headers
            bw.write(sbHeaders.toString());

            //write the attachment flag header
            if ((msg.MessageFlags & 0x2000)==0x2000 )
            {
                // Written only when bit 0x2000 of MessageFlags is set; the value is Y when
                // AttachmentList is non-empty and N otherwise.
                bw.write("x-jallatia-has-attachment: ");
                if (msg.AttachmentList!=null && msg.AttachmentList.length()>0)
                    bw.write("Y\r\n");
                else
                    bw.write("N\r\n");
            }

            //write mime content
            if (msg.getEncrypted())
            {
                // scont ends with a single CRLF, so this extra CRLF forms the blank line that
                // closes the headers before the base64 body.
                bw.write("Content-Type: " + scont);
                bw.write("\r\n");

                //write out content
                String encoded=Base64.encode(buff, true);

                // The envelope is written as base64, matching the Content-Transfer-Encoding
                // declared in scont.
                bw.write(encoded);

            }
            else if (msg.getSigned())
            {
                String s=new String(signedbuffer);
                bw.write(s);

            }

            bw.close();


            // The name is relative to the app's file area, matching the getFileStreamPath call
            // that created the file.
            return "sendmail_smimefinal.txt";
        }
        catch(Exception exc)
        {
            CallLogger.Log("Exception processing stream", exc);
        }
        finally {

            //ensure to clean up hardware providers by closing them..
            BaseCertStorageProvider.closeProviders();

        }
        return null;

    }


    /**
     * Builds a multipart/signed body. The message file's bytes form the first part, and a detached
     * SHA-1 signature over those bytes forms the second part, base64-encoded as smime.p7s. Returns
     * null on failure.
     */
    private static byte[] getSignedBuffer(MailMessage msg,
                                          String sendMailFile, StringBuilder sbHeaders,
                                          SigningInfo si) {



        byte[] bytes=null;
        try
        {
            // Embedding the current time in milliseconds varies the boundary from message to
            // message.
            String MIMEBoundary="__"+Calendar.getInstance().getTimeInMillis()+"TOUCHDOWN_BOUNDARY__";
            CMSSignedDataGenerator sdg=new CMSSignedDataGenerator();
            sdg.addSigner(si.SignPvtKey, si.signcert, CMSSignedGenerator.DIGEST_SHA1);
            // Attaching the certificate stores lets a receiver find the signer's certificate
            // inside the signature, which verifySigners requires.
            if (si.cstore!=null)
                sdg.addCertificatesAndCRLs(si.cstore);
            if (si.enccstore!=null)
                sdg.addCertificatesAndCRLs(si.enccstore);

            File fl = MainApp.Instance.getFileStreamPath(sendMailFile);
            // The whole file is read into memory; its length is cast to int to size the buffer.
            byte[] buff = new byte[(int) fl.length()];
            FileInputStream fis = new FileInputStream(fl);
            fis.read(buff);
            fis.close();
            CMSProcessableByteArray cpf=new CMSProcessableByteArray(buff);
            //detached signature over the message content
            CMSSignedData data=sdg.generate(cpf, false, si.signingProvider);
            String scont="Content-Type: application/pkcs7-signature; name=\"smime.p7s\"\r\nContent-Transfer-Encoding: base64\r\nContent-Disposition: attachment; filename=\"smime.p7s\"\r\n";


            // The signature part's headers end with CRLF, and the added CRLF leaves the blank line
            // before the base64 signature.
            String signblock=scont + "\r\n" + Base64.encode(data.getEncoded(), true);

            // The top-level header ends without CRLF; the two CRLFs added when concatenating close
            // it and leave the blank line before the first boundary.
            String s="Content-Type: multipart/signed; protocol=\"application/pkcs7-signature\"; micalg=SHA1;\r\n\tboundary=\""+MIMEBoundary+"\"";
            //write out the boundary
            String s1="--"+MIMEBoundary+"\r\n";


            String s2=new String(buff);

            // This delimiter's leading CRLF belongs to the boundary, so the first part carries the
            // file content with nothing added. That is the range getSignedPart takes out when
            // checking a received signature.
            String s3="\r\n--"+MIMEBoundary+"\r\n";

            String s4="\r\n--"+MIMEBoundary+"--\r\n";

            //add it back to outbound message..
            bytes = (s + "\r\n\r\n" + s1+s2+s3+signblock+s4).getBytes();
        }
        catch(Exception exc)
        {
            CallLogger.Log("Exception signing message stream", exc);
        }
        return bytes;
    }


    /**
     * When S/MIME signing is requested, the signing key, certificate and store come from the
     * active signing certificate, and a failure returns null, which makes signStream return null.
     * Encryption certificate details are added in every case, and the result of that call is not
     * checked.
     */
    private static SigningInfo getSigningInfo(MailMessage msg, SigningInfo si) throws KeyStoreException {

        if (msg.isSMIMESigned())
        {
            //current (selected) SMIME certificate
            SMIMECerts cert=SMIMECerts.getActiveSigningCert();

            if (!BaseCertStorageProvider.getSigningCertInfoForStore(cert, si))
                return null;	//no signature is possible
        }

        //push encryption cert info as well
        SMIMECerts cert=	SMIMECerts.getActiveEncryptionCert();
        BaseCertStorageProvider.getEncryptionCertInfoForStore(cert, si);

        return si;
    }

}
