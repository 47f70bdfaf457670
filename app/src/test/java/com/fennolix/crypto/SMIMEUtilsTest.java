package com.fennolix.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.IBinder;
import android.view.View;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.settings.SMIMESettings;
import com.teltemex.android.security.ProviderLoader;
import com.teltemex.android.smartcardservice.SmartCardService;

import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.SMIMECerts;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.nitroid.helpers.Base64;
import com.fennolix.libraries.data.DBProfile;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.servicemanager.BoolWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ndbouncycastle.cms.CMSEnvelopedDataGenerator;
import org.ndbouncycastle.cms.CMSProcessableByteArray;
import org.ndbouncycastle.cms.CMSSignedDataGenerator;
import org.ndbouncycastle.x509.X509V3CertificateGenerator;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

/**
 * S/MIME with the relocated Bouncy Castle (provider NDBC): a certificate imported into the app's
 * store under the S/MIME PIN, and an incoming message signed and encrypted to it, opened the way
 * the mail view opens a .p7m.
 */
@RunWith(RobolectricTestRunner.class)
public class SMIMEUtilsTest
{
	/**
	 * The password of the .p12 file, and separately the PIN the app stores the imported blob
	 * under.
	 */
	private static final String PFX_PASSWORD = "pfx-secret";
	private static final String SMIME_PIN = "4321";

	private KeyPair mKeys;
	private X509Certificate mCert;
	private byte[] mPfx;

	@Before
	public void makeCertificate() throws Exception
	{
		DBProfile.setDBPath();	// each test has a new app data folder
		SMIMEUtils.ListProviders();	// loads SMIMEUtils, which registers the provider
		// On a phone Bouncy Castle serves "PKCS12" before any other provider (its key store hands out
		// keys without a password once loaded); the JVM's own PKCS12 store would come first here.
		Provider nd = Security.getProvider("NDBC");
		// insertProviderAt leaves an installed provider where it is, so it is removed first.
		// Position 1 is the first place searched.
		Security.removeProvider("NDBC");
		Security.insertProviderAt(nd, 1);
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		mKeys = kpg.generateKeyPair();
		X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
		// A self-signed certificate: the issuer is the subject.
		X500Principal dn = new X500Principal("CN=Pat Example, O=Example");
		gen.setSerialNumber(BigInteger.valueOf(4711));
		gen.setIssuerDN(dn);
		gen.setSubjectDN(dn);
		// Valid from one day (86400000 ms) ago to a year ahead, so the current clock falls inside
		// its validity.
		gen.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
		gen.setNotAfter(new Date(System.currentTimeMillis() + 86400000L * 365));
		gen.setPublicKey(mKeys.getPublic());
		gen.setSignatureAlgorithm("SHA1WithRSA");
		mCert = gen.generate(mKeys.getPrivate(), "NDBC");

		KeyStore ks = KeyStore.getInstance("PKCS12", "NDBC");
		// Loading with nulls creates an empty store to fill.
		ks.load(null, null);
		// The key entry uses the store's password, because the import is given only that one
		// password.
		ks.setKeyEntry("pat", mKeys.getPrivate(), PFX_PASSWORD.toCharArray(), new X509Certificate[] { mCert });
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ks.store(bos, PFX_PASSWORD.toCharArray());
		mPfx = bos.toByteArray();
	}

	/**
	 * mPfx is compared with the stored blob later, so the import gets a clone. The usage list
	 * offers the certificate for signing and encryption.
	 */
	private boolean importCertificate()
	{
		// the import encrypts (and clears) the buffer it is given
		return SMIMECerts.saveCert("/sdcard/pat.p12", "pat.p12", mPfx.clone(), PFX_PASSWORD, SMIME_PIN,
				new StringBuilder("Email Signing, Email Encryption"), BaseCertStorageProvider.CERT_STORE_TYPE_BASE,
				new StringBuilder(), false);
	}

	@After
	public void closeTheAppsDatabases()
	{
		BaseServiceProvider.clearDatabaseSettings();
	}

	@Test
	public void theRelocatedProviderAnswersToNDBC()
	{
		assertNotNull(Security.getProvider("NDBC"));
		// The class name shows the provider comes from the relocated package.
		assertEquals("org.ndbouncycastle.jce.provider.BouncyCastleProvider", Security.getProvider("NDBC").getClass().getName());
	}

	@Test
	public void aCertificateImportedUnderThePINLoadsBack()
	{
		assertTrue(importCertificate());
		SMIMECerts stored = SMIMECerts.getActiveEncryptionCert();
		assertNotNull(stored);
		// The stored blob differs from the file. The right PIN gives back the exact bytes; a wrong
		// PIN does not give back the original.
		assertFalse(Arrays.equals(mPfx, stored.CertificateBlob));	// kept encrypted under the PIN
		assertArrayEquals(mPfx, stored.getBlob(SMIME_PIN));
		assertFalse(Arrays.equals(mPfx, stored.getBlob("9999")));
	}

	@Test
	public void aSignedAndEncryptedMessageDecryptsAndShowsItsSigner() throws Exception
	{
		assertTrue(importCertificate());
		// processP7M opens the stored private key with this PIN.
		SMIMEUtils.setValidPIN(SMIME_PIN);

		// the sender's client: sign the MIME body, then encrypt the signed part to our certificate
		byte[] body = "Content-Type: text/plain; charset=us-ascii\r\n\r\nThe quarterly numbers are attached.\r\n".getBytes("US-ASCII");
		CMSSignedDataGenerator sgen = new CMSSignedDataGenerator();
		sgen.addSigner(mKeys.getPrivate(), mCert, CMSSignedDataGenerator.DIGEST_SHA1);
		sgen.addCertificatesAndCRLs(CertStore.getInstance("Collection",
				new CollectionCertStoreParameters(Arrays.asList(mCert)), "NDBC"));
		// The content is carried inside the signed data, so the receiver needs no separate body.
		byte[] signed = sgen.generate(new CMSProcessableByteArray(body), true, "NDBC").getEncoded();
		// The signed data is wrapped as a MIME part so that, after decryption, the nested signed
		// .p7m is found. The blank line ends the headers.
		String signedPart = "Content-Type: application/pkcs7-mime; smime-type=signed-data; name=smime.p7m\r\n"
				+ "Content-Transfer-Encoding: base64\r\n"
				+ "Content-Disposition: attachment; filename=smime.p7m\r\n\r\n"
				+ Base64.encode(signed) + "\r\n";
		CMSEnvelopedDataGenerator egen = new CMSEnvelopedDataGenerator();
		// Encrypted to our certificate alone, so only the imported private key opens it.
		egen.addKeyTransRecipient(mCert);
		byte[] enveloped = egen.generate(new CMSProcessableByteArray(signedPart.getBytes("US-ASCII")),
				CMSEnvelopedDataGenerator.DES_EDE3_CBC, "NDBC").getEncoded();

		File p7m = new File(RuntimeEnvironment.getApplication().getCacheDir(), "smime.p7m");
		FileOutputStream fos = new FileOutputStream(p7m);
		fos.write(enveloped);
		fos.close();

		// as the mail view opens it: the staged copy of the attachment, for the message it came with
		MailMessage msg = new MailMessage();
		msg.MessageID = "m-p7m";
		msg.Subject = "Quarterly numbers";
		StringBuilder sbMime = new StringBuilder();
		ArrayList<X509Certificate> signers = new ArrayList<X509Certificate>();
		BoolWrapper encrypted = new BoolWrapper();
		StringBuilder sbError = new StringBuilder();
		String shown = SMIMEUtils.processP7M(SecurityConfig.stageData(p7m.getPath(), false), sbMime, signers, encrypted, msg, sbError);

		// The failure message carries the error text and the result.
		assertTrue(sbError + " / " + shown, shown != null && shown.contains("The quarterly numbers are attached."));
		assertTrue(encrypted.Value);
		assertTrue(signers.contains(mCert));
	}

	@Test
	public void withoutADecryptionCertificateTheMessageStaysClosed() throws Exception
	{
		// Nothing is imported here, so the store has no key to open the message.
		CMSEnvelopedDataGenerator egen = new CMSEnvelopedDataGenerator();
		egen.addKeyTransRecipient(mCert);
		byte[] enveloped = egen.generate(new CMSProcessableByteArray("Content-Type: text/plain\r\n\r\nhi\r\n".getBytes()),
				CMSEnvelopedDataGenerator.DES_EDE3_CBC, "NDBC").getEncoded();
		File p7m = new File(RuntimeEnvironment.getApplication().getCacheDir(), "smime.p7m");
		FileOutputStream fos = new FileOutputStream(p7m);
		fos.write(enveloped);
		fos.close();

		StringBuilder sbError = new StringBuilder();
		// No message is given. The result is null and the reason is in sbError.
		assertEquals(null, SMIMEUtils.processP7M(p7m.getPath(), new StringBuilder(), new ArrayList<X509Certificate>(),
				new BoolWrapper(), null, sbError));
		assertTrue(sbError.length() > 0);
	}

	/**
	 * With the card vendor's JCE app (signed as the card SDK expects) and the card service app on the
	 * device, the S/MIME settings offer the card, and reading it asks the card service, which finds
	 * no card.
	 */
	@Test
	public void theCardStoreAsksTheCardService() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		// Reads the private signature so the fake vendor package carries the signature
		// ProviderLoader holds.
		Field sig = ProviderLoader.class.getDeclaredField("JCE_SIGNATURE");
		sig.setAccessible(true);
		PackageInfo jce = new PackageInfo();
		jce.packageName = "com.teltemex.android.jce";
		jce.signatures = new Signature[] { (Signature) sig.get(null) };
		jce.applicationInfo = new ApplicationInfo();
		// The application info names the same package as the package info.
		jce.applicationInfo.packageName = jce.packageName;
		shadowOf(app.getPackageManager()).installPackage(jce);
		IBinder card = Robolectric.setupService(SmartCardService.class).onBind(new Intent());
		// bindService to the card service's component returns this binder.
		shadowOf((Application) app).setComponentNameAndServiceForBindService(new ComponentName(
				"com.teltemex.android.smartcardservice", "com.teltemex.android.smartcardservice.SmartCardService"), card);
		AccountParameters account = new AccountParameters();
		account.AccountID = "Exchange Mail";
		account.save(BaseServiceProvider.getDatabase(app, true), null);

		SMIMESettings settings = Robolectric.buildActivity(SMIMESettings.class, new Intent("windroid.SMIME_SETTINGS")).setup().get();
		// Runs the work posted to the main thread before the checks below.
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.btnRefreshCerts).getVisibility());
		// A bound connection shows the settings screen bound the card service.
		assertFalse(shadowOf((Application) app).getBoundServiceConnections().isEmpty());
		// the card service answers "no card": the card store holds no certificate
		assertTrue(SMIMEUtils.checkAndInitHardwareProviders(SMIME_PIN));
		BaseCertStorageProvider.getAvailableHardwareProvider().fetchAndSaveCerts(SMIME_PIN, new StringBuilder());
		// With no certificate, getCerts may be null or empty.
		assertTrue(SMIMECerts.getCerts() == null || SMIMECerts.getCerts().isEmpty());
	}
}
