package com.fennolix.nitroid.sym;

import static com.fennolix.nitroid.sym.SYMMailCalendarTest.awaitMainPane;
import static com.fennolix.nitroid.sym.SYMMailCalendarTest.nextStarted;
import static com.fennolix.nitroid.sym.SYMMailCalendarTest.shownBody;
import static com.fennolix.nitroid.sym.SYMMailCalendarTest.toolbarButton;
import static com.fennolix.nitroid.sym.SYMMailExtrasTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolix.crypto.BaseCertStorageProvider;
import com.fennolix.crypto.SMIMEUtils;
import com.fennolix.crypto.ew.EWGetCertificates;
import com.fennolix.crypto.ew.EWProcessor;
import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.EmailKeys;
import com.fennolix.data.appobjects.GlobalPreferenceManager;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.data.appobjects.SMIMECerts;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.sym.email.SYMEmailAddEditFragment;
import com.fennolix.nitroid.sym.email.SYMEmailDetailFragment;
import com.fennolix.nitroid.sym.email.SYMEmailViewActivity;
import com.fennolix.nitroid.sym.utiity.actionsheet.SYMActionSheetItem;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.stubs.exchange.ActiveSyncServer;
import com.fennolix.stubs.exchange.Mailbox;
import com.fennolix.stubs.exchange.MimeMail;
import com.jallatia.standin.JallatiaServices;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ndbouncycastle.asn1.x509.GeneralName;
import org.ndbouncycastle.asn1.x509.GeneralNames;
import org.ndbouncycastle.asn1.x509.X509Extensions;
import org.ndbouncycastle.cms.CMSEnvelopedData;
import org.ndbouncycastle.cms.CMSEnvelopedDataGenerator;
import org.ndbouncycastle.cms.CMSProcessableByteArray;
import org.ndbouncycastle.cms.CMSSignedData;
import org.ndbouncycastle.cms.CMSSignedDataGenerator;
import org.ndbouncycastle.cms.RecipientInformation;
import org.ndbouncycastle.cms.SignerInformation;
import org.ndbouncycastle.x509.X509V3CertificateGenerator;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * S/MIME in the SYM mail screens against the stand-in Exchange server, with the user's PKCS#12
 * imported under the S/MIME PIN: signed, tampered and encrypted mail opened from the list.
 */
@RunWith(RobolectricTestRunner.class)
public class SYMMailSMIMETest
{
    /**
     * The password protects the PKCS#12 file; the PIN is what the app stores it under and what
     * setValidPIN is given.
     */
    static final String PFX_PASSWORD = "pfx-secret";
    static final String SMIME_PIN = "4321";

    Mailbox mb;
    ActiveSyncServer srv;
    Context ctx;
    AccountParameters ap;
    BaseServiceProvider bsp;
    KeyPair userKeys, bobKeys;
    X509Certificate userCert, bobCert;
    String mKeyStoreType;
    final SYMMailExtrasTest mail = new SYMMailExtrasTest();

    @Before
    public void setUp() throws Exception
    {
        // the account set up against the stand-in, as the other mail screens' tests have it
        mail.setUp();
        mb = mail.mb;
        srv = mail.srv;
        ctx = mail.ctx;
        ap = mail.ap;
        bsp = mail.bsp;

        SMIMEUtils.ListProviders();	// registers NDBC
        // On a phone Bouncy Castle serves "PKCS12" before any other provider (its key store hands out
        // keys without a password once loaded); the JVM's own PKCS12 store would come first here.
        Provider nd = Security.getProvider("NDBC");
        // insertProviderAt does nothing for a provider that is already installed, so NDBC has to
        // be removed before it can be put first.
        Security.removeProvider("NDBC");
        Security.insertProviderAt(nd, 1);
        // and its default key store type is Bouncy Castle's BKS (the JVM's is PKCS12)
        mKeyStoreType = Security.getProperty("keystore.type");
        Security.setProperty("keystore.type", "BKS");
        userKeys = keys();
        userCert = certificate("CN=Example User, O=Example", "user@example.com", userKeys, 11);
        bobKeys = keys();
        bobCert = certificate("CN=Bob Sender, O=Example", "bob@example.com", bobKeys, 12);
    }

    @After
    public void tearDown() throws Exception
    {
        // the mail view keeps the last body it decrypted in a static, by message id, which the
        // next test's stand-in gives out again
        java.lang.reflect.Field kept = SYMEmailDetailFragment.class.getDeclaredField("mEncryptedMessageBody");
        kept.setAccessible(true);
        // The field is static, so null is passed as the target, and the value would otherwise
        // carry into the next test.
        kept.set(null, null);
        SMIMEUtils.setValidPIN(null);
        // The setting outlives the test, so the signed-reply test would otherwise leave every
        // later mail signed.
        RuntimeSettings.loadRuntimeSettingsIfNotLoaded(ctx).setAlwaysSign(false);	// kept across tests
        Security.setProperty("keystore.type", mKeyStoreType);
        srv.stop();
    }

    static KeyPair keys() throws Exception
    {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        return kpg.generateKeyPair();
    }

    static X509Certificate certificate(String dn, String email, KeyPair kp, long serial) throws Exception
    {
        X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
        // Serials must differ between the user and Bob, because decryptedForUser picks the
        // recipient by serial number alone (11 for the user, 12 for Bob).
        gen.setSerialNumber(BigInteger.valueOf(serial));
        gen.setIssuerDN(new X500Principal(dn));
        gen.setSubjectDN(new X500Principal(dn));
        // 86400000 ms is one day, so the certificate is valid from one day back until 365 days
        // ahead.
        gen.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
        gen.setNotAfter(new Date(System.currentTimeMillis() + 86400000L * 365));
        gen.setPublicKey(kp.getPublic());
        gen.setSignatureAlgorithm("SHA1WithRSA");
        gen.addExtension(X509Extensions.SubjectAlternativeName, false,
                new GeneralNames(new GeneralName(GeneralName.rfc822Name, email)));
        // Issuer and subject are the same DN and the certificate is signed with its own key, so it
        // is self-signed.
        return gen.generate(kp.getPrivate(), "NDBC");
    }

    /** The user's certificate and key as a PKCS#12 file, imported into the app's store under the S/MIME PIN. */
    void importUserCertificate() throws Exception
    {
        KeyStore ks = KeyStore.getInstance("PKCS12", "NDBC");
        // Loading from null creates an empty store to fill.
        ks.load(null, null);
        ks.setKeyEntry("user", userKeys.getPrivate(), PFX_PASSWORD.toCharArray(), new X509Certificate[] { userCert });
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ks.store(bos, PFX_PASSWORD.toCharArray());
        assertTrue(SMIMECerts.saveCert("/sdcard/user.p12", "user.p12", bos.toByteArray(), PFX_PASSWORD, SMIME_PIN,
                new StringBuilder("Email Signing, Email Encryption"), BaseCertStorageProvider.CERT_STORE_TYPE_BASE,
                new StringBuilder(), false));
        // tearDown sets this back to null.
        SMIMEUtils.setValidPIN(SMIME_PIN);
    }

    static String b64(byte[] b)
    {
        // The MIME encoder breaks lines at 76 characters with CRLF, as a base64 mail body expects.
        return Base64.getMimeEncoder().encodeToString(b);
    }

    static String headers(String subject)
    {
        // Header lines end in CRLF. The blank line that ends the header block is added by each
        // caller after its Content-Type.
        return "From: Bob Sender <bob@example.com>\r\nTo: user@example.com\r\nSubject: " + subject
                + "\r\nMIME-Version: 1.0\r\n";
    }

    /** signed in clear: the text part and a detached signature (smime.p7s) by Bob; tampered: its text changed after signing */
    String signedMail(String subject, String text, String tamperedText) throws Exception
    {
        String part = "Content-Type: text/plain; charset=us-ascii\r\n\r\n" + text + "\r\n";
        CMSSignedDataGenerator sgen = new CMSSignedDataGenerator();
        sgen.addSigner(bobKeys.getPrivate(), bobCert, CMSSignedDataGenerator.DIGEST_SHA1);
        sgen.addCertificatesAndCRLs(CertStore.getInstance("Collection",
                new CollectionCertStoreParameters(Arrays.asList(bobCert)), "NDBC"));
        // false gives a detached signature: the content is not encapsulated, and the verifier must
        // take it from the mail's first part.
        byte[] sig = sgen.generate(new CMSProcessableByteArray(part.getBytes("US-ASCII")), false, "NDBC").getEncoded();
        // The signature was computed over the original part, so replacing the text afterwards
        // leaves a valid-looking smime.p7s that no longer matches the part the mail carries.
        if (tamperedText != null)
            part = part.replace(text, tamperedText);
        // the CRLF before a boundary belongs to the boundary (RFC 2046): the part signed ends before it
        return headers(subject) + "Content-Type: multipart/signed; protocol=\"application/pkcs7-signature\"; micalg=sha1; boundary=\"SIGN\"\r\n\r\n"
                + "--SIGN\r\n" + part + "\r\n--SIGN\r\n"
                + "Content-Type: application/pkcs7-signature; name=\"smime.p7s\"\r\nContent-Transfer-Encoding: base64\r\n"
                + "Content-Disposition: attachment; filename=\"smime.p7s\"\r\n\r\n" + b64(sig) + "\r\n--SIGN--\r\n";
    }

    /** signed in a smime.p7m (signed-data) by Bob; tampered: its text changed after signing */
    String opaqueSignedMail(String subject, String text, String tamperedText) throws Exception
    {
        String part = "Content-Type: text/plain; charset=us-ascii\r\n\r\n" + text + "\r\n";
        CMSSignedDataGenerator sgen = new CMSSignedDataGenerator();
        sgen.addSigner(bobKeys.getPrivate(), bobCert, CMSSignedDataGenerator.DIGEST_SHA1);
        sgen.addCertificatesAndCRLs(CertStore.getInstance("Collection",
                new CollectionCertStoreParameters(Arrays.asList(bobCert)), "NDBC"));
        // true encapsulates the content in the signed-data, so the text travels inside the
        // smime.p7m itself.
        byte[] der = sgen.generate(new CMSProcessableByteArray(part.getBytes("US-ASCII")), true, "NDBC").getEncoded();
        if (tamperedText != null)
        {
            // ISO-8859-1 maps each byte to one char and back unchanged, so the DER survives the
            // round trip through String apart from the replaced text.
            String s = new String(der, "ISO-8859-1");
            // DER writes each length into the structure, so the tampered text must have exactly as
            // many characters as the signed one ("Pay Carol 100 dollars." and "Pay Mallo 900
            // dollars." both have 22). The bytes still parse, and the only thing that fails is the
            // signature over them.
            assertTrue(s.contains(text) && text.length() == tamperedText.length());
            der = s.replace(text, tamperedText).getBytes("ISO-8859-1");
        }
        return headers(subject) + "Content-Type: application/pkcs7-mime; smime-type=signed-data; name=\"smime.p7m\"\r\n"
                + "Content-Transfer-Encoding: base64\r\nContent-Disposition: attachment; filename=\"smime.p7m\"\r\n\r\n"
                + b64(der) + "\r\n";
    }

    /** encrypted to the user's certificate (enveloped-data in a smime.p7m) */
    String encryptedMail(String subject, String text) throws Exception
    {
        String part = "Content-Type: text/plain; charset=us-ascii\r\n\r\n" + text + "\r\n";
        CMSEnvelopedDataGenerator egen = new CMSEnvelopedDataGenerator();
        egen.addKeyTransRecipient(userCert);
        byte[] der = egen.generate(new CMSProcessableByteArray(part.getBytes("US-ASCII")),
                CMSEnvelopedDataGenerator.DES_EDE3_CBC, "NDBC").getEncoded();
        return headers(subject) + "Content-Type: application/pkcs7-mime; smime-type=enveloped-data; name=\"smime.p7m\"\r\n"
                + "Content-Transfer-Encoding: base64\r\nContent-Disposition: attachment; filename=\"smime.p7m\"\r\n\r\n"
                + b64(der) + "\r\n";
    }

    /** the mail as the server's transport takes it in */
    Mailbox.Item deliver(String mime) throws Exception
    {
        // Everything built here is ASCII text or base64, so US-ASCII keeps every byte.
        Mailbox.Item it = MimeMail.parse(mime.getBytes("US-ASCII"));
        mb.addItem(mb.folderOfType(Mailbox.TYPE_INBOX).id, it);
        for (int i = 0; i < it.attachments.size(); i++)
            it.attachments.get(i).id = it.id + ":" + i;
        return it;
    }

    void sync() throws InterruptedException
    {
        StartupReceiver.startRefreshingThread(ctx, null, true, false, false);
        // The loop waits at most 600 rounds of 20 ms, about 12 seconds, idling the main looper so
        // the refresh thread's posts can run.
        for (int i = 0; i < 600 && StartupReceiver.isThreadRunning(); i++)
        {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // This fails when the refresh thread is still running after the wait.
        assertFalse(StartupReceiver.isThreadRunning());
        // One more idle delivers whatever the thread posted just before it ended.
        ShadowLooper.idleMainLooper();
    }

    SYMEmailViewActivity openMailList()
    {
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        SYMTodayHomeActivity home = Robolectric.buildActivity(SYMTodayHomeActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.BtnEmail).performClick();
        Intent next = nextStarted(home, "windroid.VIEW_EMAILLIST");
        SYMEmailViewActivity mail = Robolectric.buildActivity(SYMEmailViewActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return mail;
    }

    /** opens the list's row with this subject */
    static Fragment open(SYMEmailViewActivity mail, String subject) throws Exception
    {
        ListView list = (ListView) mail.findViewById(R.id.lstChatter);
        for (int pos = 0; pos < list.getAdapter().getCount(); pos++)
        {
            // A null convertView makes the adapter build a fresh row for each position.
            View row = list.getAdapter().getView(pos, null, list);
            if (shownBody(row).contains(subject))
            {
                list.performItemClick(row, pos, list.getAdapter().getItemId(pos));
                return awaitMainPane(mail, SYMEmailDetailFragment.class);
            }
        }
        // There is no row with this subject.
        throw new AssertionError("no row " + subject);
    }

    /**
     * Signed, tampered and encrypted mail are known as S/MIME from their class: the signed one shows
     * its text and its signer, whose signature the server then validates; the tampered one is
     * reported; the encrypted one is decrypted with the imported certificate.
     */
    @Test
    public void signedTamperedAndEncryptedMailOpenAsTheCodeSetsOut() throws Exception
    {
        importUserCertificate();
        long now = System.currentTimeMillis();
        deliver(signedMail("Signed", "Meet at the north gate.", null));
        deliver(opaqueSignedMail("Tampered", "Pay Carol 100 dollars.", "Pay Mallo 900 dollars."));
        deliver(encryptedMail("Secret", "The vault code is 2468."));
        assertEquals("IPM.Note.SMIME.MultipartSigned", mb.itemsIn(mb.folderOfType(Mailbox.TYPE_INBOX).id).get(0).prop("MessageClass"));
        sync();
        SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, false);
        for (Mailbox.Item it : mb.itemsIn(mb.folderOfType(Mailbox.TYPE_INBOX).id))
            assertTrue(it.prop("Subject"), MailMessage.getMessageForMessageID(db, it.id).isSMIME());

        final SYMEmailViewActivity mail = openMailList();
        final Fragment signed = open(mail, "Signed");
        // the signer shows with the recipients
        final View sigView = signed.getView().findViewById(R.id.signatureValidationView);
        assertTrue(await(() -> shownBody(sigView).contains("bob@example.com")));
        // A signer found in the mail must not raise the "no certificates" toast.
        assertFalse(ShadowToast.showedToast(mail.getString(R.string.no_certificates_found_in_the_message)));
        assertTrue(shownBody(signed.getView()), shownBody(signed.getView()).contains("Meet at the north gate."));
        // Expanding the recipient fields is what shows the signature view checked below.
        signed.getView().findViewById(R.id.expandcollapseToFields).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, sigView.getVisibility());
        final TextView status = (TextView) signed.getView().findViewById(R.id.validationStatusTV);
        signed.getView().findViewById(R.id.btnValidate).performClick();
        assertTrue(await(() -> mail.getString(R.string.signature_validated).equals(status.getText().toString())));

        // Each open starts from a new list screen.
        final Fragment secret = open(openMailList(), "Secret");
        assertTrue(await(() -> shownBody(secret.getView()).contains("The vault code is 2468.")));
        final Fragment tampered = open(openMailList(), "Tampered");
        assertTrue(await(() -> shownBody(tampered.getView()).contains(mail.getString(R.string.error_extracting_s_mime_message_body))));
        assertFalse(shownBody(tampered.getView()), shownBody(tampered.getView()).contains("Pay Mallo 900 dollars."));
    }

    /** An opaque-signed mail shows its text and signer on its first open; a tampered one shows why it is refused. */
    @Test
    public void anOpaqueSignedMailOpensOnTheFirstOpenAndATamperedOneSaysWhy() throws Exception
    {
        importUserCertificate();
        deliver(opaqueSignedMail("Lease", "Sign the lease by noon.", null));
        deliver(opaqueSignedMail("Tampered", "Pay Carol 100 dollars.", "Pay Mallo 900 dollars."));
        sync();
        final SYMEmailViewActivity mail = openMailList();
        final Fragment lease = open(mail, "Lease");
        assertTrue(await(() -> shownBody(lease.getView()).contains("Sign the lease by noon.")));
        final View sigView = lease.getView().findViewById(R.id.signatureValidationView);
        assertTrue(await(() -> shownBody(sigView).contains("bob@example.com")));
        // decrypted once: the mail, stored with its text, is not processed again
        assertFalse(await(() -> decryptions(mail) > 1));
        final Fragment tampered = open(openMailList(), "Tampered");
        assertTrue(await(() -> shownBody(tampered.getView()).contains(mail.getString(R.string.error_extracting_s_mime_message_body)
                + ": " + mail.getString(R.string.signature_not_validated))));
    }

    /**
     * A clear-signed mail whose text was changed after signing: its smime.p7s is checked against the
     * signed part as the server carries it, and the mail is reported as the tampered opaque one is,
     * with no signer to validate.
     */
    @Test
    public void anAlteredClearSignedMailIsReportedNotValidated() throws Exception
    {
        importUserCertificate();
        deliver(signedMail("Altered", "Pay Carol 100 dollars.", "Pay Mallo 900 dollars."));
        sync();
        final SYMEmailViewActivity mail = openMailList();
        final Fragment altered = open(mail, "Altered");
        assertTrue(await(() -> shownBody(altered.getView()).contains(mail.getString(R.string.error_extracting_s_mime_message_body)
                + ": " + mail.getString(R.string.signature_not_validated))));
        assertFalse(shownBody(altered.getView().findViewById(R.id.signatureValidationView)).contains("bob@example.com"));
        assertTrue(srv.log.contains("ItemOperations"));
    }

    /** How many times the mail screen has shown its decrypting progress. */
    static int decryptions(SYMEmailViewActivity mail)
    {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs())
            n += shownBody(d.getWindow().getDecorView()).contains(mail.getString(R.string.decrypting_message_)) ? 1 : 0;
        return n;
    }

    /** With "Always send signed", a reply is signed with the imported certificate and reaches the server as S/MIME. */
    @Test
    public void aReplyIsSignedWithTheImportedCertificate() throws Exception
    {
        importUserCertificate();
        SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, false);
        RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(ctx);
        rts.setAlwaysSign(true);
        // Saving stores the setting so the reply's send sees it.
        rts.save(db, "");
        deliver(headers("Lunch") + "Content-Type: text/plain\r\n\r\nShall we meet at noon?\r\n");
        sync();
        SYMEmailViewActivity mail = openMailList();
        Fragment det = open(mail, "Lunch");
        det.getView().findViewById(R.id.BtnReply).performClick();
        Fragment compose = awaitMainPane(mail, SYMEmailAddEditFragment.class);
        ((TextView) compose.getView().findViewById(R.id.edtEmailBody)).setText("Noon is fine");
        toolbarButton(mail, R.drawable.appb_send).performClick();
        awaitMainPane(mail, SYMEmailDetailFragment.class);
        sync();
        List<Mailbox.Item> sent = mb.itemsIn(mb.folderOfType(Mailbox.TYPE_SENT).id);
        assertEquals(1, sent.size());
        assertEquals("IPM.Note.SMIME.MultipartSigned", sent.get(0).prop("MessageClass"));
        assertTrue(sent.get(0).body, sent.get(0).body.contains("Noon is fine"));
        // Bob's client checks the signature over the signed part
        String raw = new String(sent.get(0).mime, "ISO-8859-1");
        java.util.regex.Matcher bm = java.util.regex.Pattern.compile("boundary=\"([^\"]+)\"").matcher(raw);
        assertTrue(bm.find());
        String b = "--" + bm.group(1) + "\r\n";
        // The header's boundary parameter has no leading "--" and no CRLF, so the first match is
        // the opening delimiter line, and the signed part starts right after it.
        int from = raw.indexOf(b) + b.length();
        // The part ends before the CRLF that precedes the next delimiter, the same rule signedMail
        // follows. Including that CRLF would change the digest and the verify would fail.
        byte[] part = raw.substring(from, raw.indexOf("\r\n" + b, from)).getBytes("ISO-8859-1");
        // The first attachment is taken as the detached signature, and the part cut out above
        // supplies the content it signs.
        CMSSignedData sig = new CMSSignedData(new CMSProcessableByteArray(part), sent.get(0).attachments.get(0).data);
        SignerInformation si = (SignerInformation) sig.getSignerInfos().getSigners().iterator().next();
        // Only the user's certificate may verify the reply's signature.
        assertTrue(si.verify(userCert, "NDBC"));
    }

    /** Compose to Bob, with encryption chosen in the Security dialog of the action sheet, then Send. */
    SYMEmailViewActivity composeEncrypted(String to, String text) throws Exception
    {
        SYMEmailViewActivity mail = Robolectric.buildActivity(SYMEmailViewActivity.class,
                new Intent("windroid.SEND_MAIL")).setup().get();
        Fragment compose = awaitMainPane(mail, SYMEmailAddEditFragment.class);
        ((TextView) compose.getView().findViewById(R.id.toEditTV)).setText(to);
        ((TextView) compose.getView().findViewById(R.id.edtSubject)).setText("Plans");
        ((TextView) compose.getView().findViewById(R.id.edtEmailBody)).setText(text);
        toolbarButton(mail, R.drawable.icon_action).performClick();
        ShadowLooper.idleMainLooper();
        ListView sheet = (ListView) compose.getView().findViewById(R.id.actionsheetList);
        View security = null;
        for (int i = 0; i < sheet.getAdapter().getCount(); i++)
        {
            View row = sheet.getAdapter().getView(i, null, sheet).findViewById(R.id.actionSheetIconLayout);
            // The Security row is recognised by its item's tag, which holds the drawable id.
            if (((SYMActionSheetItem) row.getTag()).getTag() == R.drawable.actionb_security)
                security = row;
        }
        assertNotNull(security);
        security.performClick();
        ShadowLooper.idleMainLooper();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // This ticks the encryption box; Apply then takes the choice into compose before Send.
        d.findViewById(R.id.encryptEmailLayout).findViewById(R.id.menuCheckBox).performClick();
        d.findViewById(R.id.btnMenuSubActionapply).performClick();
        ShadowLooper.idleMainLooper();
        toolbarButton(mail, R.drawable.appb_send).performClick();
        ShadowLooper.idleMainLooper();
        return mail;
    }

    /** Starts the certificates screen compose asked for, as Android would. */
    EWGetCertificates certificatesScreen(Intent request)
    {
        // This checks that the manifest routes the request to this screen before starting the
        // screen directly.
        assertEquals(EWGetCertificates.class.getName(), ctx.getPackageManager().resolveActivity(request, 0).activityInfo.name);
        return Robolectric.buildActivity(EWGetCertificates.class, new Intent(request)).setup().get();
    }

    /** A button of the screen; once it has finished, its result goes back to compose. */
    int answer(SYMEmailViewActivity mail, Intent request, final EWGetCertificates screen, int button) throws Exception
    {
        screen.findViewById(button).performClick();
        assertTrue(await(() -> screen.isFinishing()));
        // The finished screen's result is handed to compose by hand. Without it, compose never
        // sees the button's answer.
        shadowOf(mail).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
        // The tests expect 104 for "Send unencrypted" and 105 for a lookup or the courier.
        return shadowOf(screen).getResultCode();
    }

    /** The user (sender) and others hold credentials at the credential toolkit's services. */
    JallatiaServices credentialServices(String... emails)
    {
        JallatiaServices services;
        try
        {
            services = new JallatiaServices();
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
        GlobalPreferenceManager.setStringPreference(EWProcessor.PREF_GLOBAL_SERVICES_URL, services.getGlobalServicesUrl());
        for (String email : emails)
        {
            // The registration code provisioned here is the one doRegister passes below, "REG-"
            // plus the address.
            services.store.provision(email, "REG-" + email);
            EWProcessor other = new EWProcessor(email);
            assertTrue(other.doProvision());
            assertTrue(other.doGetConfiguration());
            StringBuilder error = new StringBuilder();
            assertTrue(error.toString(), other.doRegister("REG-" + email, "Chez Panisse", "Casablanca", email + "-secret",
                    "Most memorable restaurant ?", "Most memorable movie ?", error));
        }
        // This runs after the registrations and before the test imports the user's certificate.
        SMIMECerts.clearCerts();
        return services;
    }

    /** The mail the server took in, decrypted with the user's key (the sender is a recipient too). */
    Mailbox.Item decryptedForUser(Mailbox.Item sent) throws Exception
    {
        assertEquals("IPM.Note.SMIME", sent.prop("MessageClass"));
        CMSEnvelopedData env = new CMSEnvelopedData(sent.attachments.get(0).data);
        for (Object o : env.getRecipientInfos().getRecipients())
        {
            RecipientInformation ri = (RecipientInformation) o;
            // The recipient is matched by serial only, so a second certificate with serial 11
            // would be taken for the user's.
            if (userCert.getSerialNumber().equals(ri.getRID().getSerialNumber()))
                return MimeMail.parse(ri.getContent(userKeys.getPrivate(), "NDBC"));
        }
        // None of the recipients has the user's serial.
        throw new AssertionError("not encrypted to the user");
    }

    /**
     * Encryption chosen in the Security dialog: a recipient without a certificate leads to the
     * certificates screen; "Send unencrypted" (104) sends the mail in clear.
     */
    @Test
    public void choosingEncryptionAsksForTheMissingCertificates() throws Exception
    {
        importUserCertificate();
        sync();
        SYMEmailViewActivity mail = composeEncrypted("bob@example.com", "See you there");
        Intent next = nextStarted(mail, "windroid.GET_ENC_CERTIFICATES");
        assertEquals(Arrays.asList("bob@example.com"), next.getStringArrayListExtra("windroid.extra.EMAIL"));
        EWGetCertificates screen = certificatesScreen(next);
        assertTrue(shownBody(screen.getWindow().getDecorView()).contains("bob@example.com"));
        assertEquals(104, answer(mail, next, screen, R.id.btnSendUnencrypted));
        sync();
        Mailbox.Item sent = mb.itemsIn(mb.folderOfType(Mailbox.TYPE_SENT).id).get(0);
        assertEquals("IPM.Note", sent.prop("MessageClass"));
        assertTrue(sent.body, sent.body.contains("See you there"));
    }

    /** The screen looks Bob's certificate up at the trust service (105): the mail goes encrypted to him. */
    @Test
    public void aCertificateLookedUpLetsTheMailGoEncrypted() throws Exception
    {
        JallatiaServices services = credentialServices("user@example.com", "bob@example.com");
        try
        {
            importUserCertificate();
            sync();
            SYMEmailViewActivity mail = composeEncrypted("bob@example.com", "See you there");
            Intent next = nextStarted(mail, "windroid.GET_ENC_CERTIFICATES");
            assertEquals(105, answer(mail, next, certificatesScreen(next), R.id.btnLookupCertificates));
            // The looked-up certificate must be stored for Bob before the send can encrypt to him.
            assertTrue(EmailKeys.hasCert(BaseServiceProvider.getAppDatabase(), "bob@example.com"));
            sync();
            Mailbox.Item sent = mb.itemsIn(mb.folderOfType(Mailbox.TYPE_SENT).id).get(0);
            assertTrue(decryptedForUser(sent).body.contains("See you there"));
            X509Certificate bobs = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                    new ByteArrayInputStream(Base64.getDecoder().decode(services.store.get("bob@example.com").cipherX509)));
            boolean toBob = false;
            for (Object o : new CMSEnvelopedData(sent.attachments.get(0).data).getRecipientInfos().getRecipients())
                toBob |= bobs.getSerialNumber().equals(((RecipientInformation) o).getRID().getSerialNumber());
            assertTrue(toBob);
        }
        finally
        {
            services.stop();
        }
    }

    /**
     * A recipient without credentials gets the mail through the digital courier (105 with the
     * courier's extras): the courier in Bcc instead of him, signed and encrypted, with the note.
     */
    @Test
    public void aRecipientWithoutCredentialsGetsTheMailThroughTheCourier() throws Exception
    {
        JallatiaServices services = credentialServices("user@example.com");
        try
        {
            importUserCertificate();
            sync();
            SYMEmailViewActivity mail = composeEncrypted("nobody@example.com", "See you there");
            Intent next = nextStarted(mail, "windroid.GET_ENC_CERTIFICATES");
            assertEquals(105, answer(mail, next, certificatesScreen(next), R.id.btnSendByCourier));
            assertEquals(1, services.store.getMessages().size());
            assertEquals(Arrays.asList("nobody@example.com"), services.store.getMessages().get(0).recipients);
            sync();
            Mailbox.Item sent = mb.itemsIn(mb.folderOfType(Mailbox.TYPE_SENT).id).get(0);
            // The courier takes the place of the recipient, who must be gone from To.
            assertFalse(sent.prop("To").contains("nobody@example.com"));
            assertTrue(MimeMail.header(sent.mime, "Bcc").contains(JallatiaServices.COURIER_EMAIL));
            Mailbox.Item inside = decryptedForUser(sent);
            assertEquals("IPM.Note.SMIME.MultipartSigned", inside.prop("MessageClass"));
            assertTrue(inside.body, inside.body.contains("See you there") && inside.body.contains("nobody@example.com"));
        }
        finally
        {
            services.stop();
        }
    }
}
