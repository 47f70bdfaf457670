package com.lanretro.digest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.symbouncycastle.asn1.x500.X500Name;
import org.symbouncycastle.asn1.x509.BasicConstraints;
import org.symbouncycastle.asn1.x509.Extension;
import org.symbouncycastle.cert.jcajce.JcaCertStore;
import org.symbouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.symbouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.symbouncycastle.cms.CMSProcessableByteArray;
import org.symbouncycastle.cms.CMSSignedDataGenerator;
import org.symbouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.symbouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.symbouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * The guard/package check as LiveUpdateSecurity runs it (signature of the .grd by its .sig
 * against the trusted root, then the package's SHA1 against the guard's listing), with a test
 * root in place of the built-in one and no further certificate rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PackageFileCheckerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PackageFileChecker checker;
    private KeyPair rootKeys;
    private X509Certificate root;
    private KeyPair signerKeys;
    private X509Certificate signer;
    private File grd;
    private File sig;
    private File pkg;

    /**
     * The certificate is valid from one day back (86400000 ms) to 365 days ahead. The serial comes
     * from nanoTime so that certificates issued in a row differ.
     */
    private static X509Certificate issue(String subject, KeyPair subjectKeys, String issuer, PrivateKey issuerKey, boolean ca) throws Exception {
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer),
                BigInteger.valueOf(System.nanoTime()), new Date(System.currentTimeMillis() - 86400000L),
                new Date(System.currentTimeMillis() + 86400000L * 365), new X500Name(subject), subjectKeys.getPublic());
        // Basic constraints are marked critical, and only the roots are issued as CA.
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
    }

    private static void write(File file, byte[] bytes) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
    }

    private static String sha1Hex(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
            // Two uppercase hex digits per byte give 40 characters for a SHA-1, the form the
            // guard's SHA1 line is written in.
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    @Before
    public void setUp() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        rootKeys = kpg.generateKeyPair();
        signerKeys = kpg.generateKeyPair();
        root = issue("CN=Test Root", rootKeys, "CN=Test Root", rootKeys.getPrivate(), true);
        // The signer is issued by the test root and is not a CA.
        signer = issue("CN=Test Signer", signerKeys, "CN=Test Root", rootKeys.getPrivate(), false);

        byte[] content = "definitions".getBytes("UTF-8");
        pkg = tmp.newFile("defs.zip");
        write(pkg, content);
        grd = tmp.newFile("pkg.grd");
        // The guard's section names the package file, defs.zip, and lists its SHA1.
        write(grd, ("[File-defs.zip]\nSHA1=" + sha1Hex(content) + "\n").getBytes("UTF-8"));
        sig = tmp.newFile("pkg.sig");

        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(signerKeys.getPrivate()), signer));
        // Both the signer and the root go into the signature.
        gen.addCertificates(new JcaCertStore(Arrays.asList(signer, root)));
        // false leaves the content out of the signature (detached), so the reader has to be
        // pointed at the guard file for it.
        write(sig, gen.generate(new CMSProcessableByteArray(java.nio.file.Files.readAllBytes(grd.toPath())), false).getEncoded());

        checker = new PackageFileChecker();
        // The helper's state is cleared and the test root becomes the only trusted root.
        checker.helper.clear();
        checker.results.addElement(new GfsCert(root, checker.provider));
    }

    /** loadGuardSigPair2: verify the guard's signature, then list the guard. */
    private void loadGuard() throws Exception {
        // The signature is checked before the guard joins the verifiers, so a failing check never
        // lists it.
        Pkcs7SignedFile sigReader = new Pkcs7SignedFile(sig.getPath(), checker.provider);
        sigReader.setContentFileName(grd.getPath());
        sigReader.verify2(checker.helper, checker.results);
        GuardFileVerifier guard = new GuardFileVerifier(grd.getPath());
        guard.description = sigReader.m_signer_checksum;
        checker.verifiers.addElement(guard);
    }

    @Test
    public void aPackageListedInASignedGuardIsAccepted() throws Exception {
        loadGuard();

        assertNotNull(checker.verify(pkg.getPath()));
    }

    @Test
    public void aTamperedPackageIsRefused() throws Exception {
        loadGuard();
        // The package changes after the guard was loaded. The guard still lists the old SHA1, and
        // the refusal comes as ExpiryException.
        write(pkg, "definitions, changed".getBytes("UTF-8"));

        try {
            checker.verify(pkg.getPath());
            fail("tampered package accepted");
        } catch (ExpiryException expected) {
        }
    }

    @Test
    public void aTamperedGuardIsRefused() throws Exception {
        // The guard changes after setUp signed it, so its signature no longer matches.
        write(grd, ("[File-defs.zip]\nSHA1=" + sha1Hex("other".getBytes("UTF-8")) + "\n").getBytes("UTF-8"));

        try {
            loadGuard();
            fail("tampered guard accepted");
        } catch (SignatureVerifyException expected) {
        }
        // The refused guard was never added.
        assertEquals(0, checker.verifiers.size());
    }

    @Test
    public void aGuardSignedOutsideTheTrustedRootIsRefused() throws Exception {
        // The test root is replaced by an unrelated one, so the signer's chain no longer leads to
        // a trusted root.
        checker.results.clear();
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        KeyPair otherKeys = kpg.generateKeyPair();
        checker.results.addElement(new GfsCert(issue("CN=Other Root", otherKeys, "CN=Other Root", otherKeys.getPrivate(), true), checker.provider));

        try {
            loadGuard();
            fail("guard from an untrusted root accepted");
        } catch (VerificationFailedException expected) {
        }
    }
}
