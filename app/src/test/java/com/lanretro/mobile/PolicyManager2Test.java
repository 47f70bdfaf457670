package com.lanretro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import com.lanretro.standin.PolicyHost;
import com.lanretro.symatk.ScannerTest;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.zip.CRC32;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.symbouncycastle.asn1.x500.X500Name;
import org.symbouncycastle.cert.jcajce.JcaCertStore;
import org.symbouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.symbouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.symbouncycastle.cms.CMSProcessableByteArray;
import org.symbouncycastle.cms.CMSSignedDataGenerator;
import org.symbouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.symbouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.symbouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * The policy fetch against the stand-in policy host: the reply must be signed with the pinned
 * key, so a policy signed with any other key is refused and the built-in default stays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PolicyManager2Test {
    private Application app;
    private PolicyHost host;
    private String customerId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        host = new PolicyHost();
        app.getSharedPreferences("symcdata", Context.MODE_PRIVATE).edit().putString("PolicyUrl", host.url()).commit();
        // A 32-character head plus its CRC32 as 8 uppercase hex digits gives a 40-character id;
        // %08X zero-pads a small checksum so it still takes 8.
        String head = "0123456789ABCDEF0123456789ABCDEF";
        CRC32 crc = new CRC32();
        crc.update(head.getBytes());
        customerId = head + String.format("%08X", crc.getValue());
        // The same id must come back in the request's customerID and inside the signed policy
        // body.
        Utility.setCustomerId(customerId);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Signs the policy as CMS signed data with a freshly generated self-signed RSA key. The
     * certificate is valid from one day ago to one day ahead (86400000 ms each way), so only the
     * key, not the dates, can cause the refusal.
     */
    private byte[] signedByAnUnpinnedKey(JSONObject policy) throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        KeyPair keys = kpg.generateKeyPair();
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                new X500Name("CN=Policy"), BigInteger.ONE, new Date(System.currentTimeMillis() - 86400000L),
                new Date(System.currentTimeMillis() + 86400000L), new X500Name("CN=Policy"), keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()), cert));
        gen.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
        // true encapsulates the policy bytes in the signed data, so the host serves content and
        // signature in one blob.
        return gen.generate(new CMSProcessableByteArray(policy.toString().getBytes()), true).getEncoded();
    }

    @Test
    public void aPolicyNotSignedWithThePinnedKeyIsRefusedAndTheDefaultStays() throws Exception {
        // The opposite of the defaults asserted below, so accepting this policy would flip both
        // isFlagShutdown results.
        JSONObject rules = new JSONObject().put("emulator", "LOG_ONLY").put("rooted", "SHUTDOWN");
        host.publish(signedByAnUnpinnedKey(new JSONObject().put("appId", app.getPackageName()).put("platform", "android")
                .put("customerId", customerId).put("version", "7").put("policy", rules)));

        PolicyManager2.checkAndFetchPolicy(app);
        // The fetch runs on AsyncTask's serial executor: this marker runs once it has finished.
        final boolean[] fetched = new boolean[1];
        AsyncTask.SERIAL_EXECUTOR.execute(() -> fetched[0] = true);
        ScannerTest.idleUntil(() -> fetched[0]);

        // The request spells its keys appID and customerID, unlike appId and customerId in the
        // policy body.
        JSONObject request = new JSONObject(host.requests().get(0));
        assertEquals(app.getPackageName(), request.getString("appID"));
        assertEquals(customerId, request.getString("customerID"));
        // Refused: nothing stored, no fetch time recorded, the default rules stand.
        assertFalse(app.getFileStreamPath("sym_policy.dat").exists());
        assertEquals(-1L, Utility.getLongPref(app, "LastUpdatePolicyTime"));
        assertTrue(PolicyManager2.isFlagShutdown(app, Detective.CODE_SECURITY_EMULATOR));
        assertFalse(PolicyManager2.isFlagShutdown(app, Detective.CODE_SECURITY_ROOT));
    }
}
