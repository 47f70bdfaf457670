package com.fennolix.crypto.ew;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.GlobalPreferenceManager;
import com.fennolix.data.appobjects.SMIMECerts;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.MainApp;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.jallatia.standin.CredentialStore;
import com.jallatia.standin.JallatiaServices;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Hashtable;
import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Online certificate enrolment from the S/MIME settings' EW_STARTUP: sign-in, EULA, then registration or
 * key draw, against the stand-in services.
 */
@RunWith(RobolectricTestRunner.class)
public class EWMainTest {

    private JallatiaServices mServices;

    @Before
    public void setUp() throws Exception {
        mServices = new JallatiaServices();
        GlobalPreferenceManager.setStringPreference(EWProcessor.PREF_GLOBAL_SERVICES_URL, mServices.getGlobalServicesUrl());
        AccountParameters account = new AccountParameters();
        account.AccountID = "Exchange Mail";
        account.save(BaseServiceProvider.getDatabase(MainApp.Instance, true), null);
        // the screens' tasks run where they are started; their results reach the main looper
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    @After
    public void tearDown() {
        // Each test builds its own services in setUp, so each instance has to be stopped here.
        mServices.stop();
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent click(Activity screen, int button) {
        screen.findViewById(button).performClick();
        // Idling delivers the results the tasks posted to the main looper; without it the next
        // screen would not be started yet. A null return means the click started no screen.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Signs in from EW_STARTUP and accepts the EULA; returns the screen the EULA leads to. */
    private Intent signInAndAcceptEula(String email) {
        EWMain main = start(EWMain.class, new Intent("windroid.EW_STARTUP").putExtra("windroid.extra.EMAIL", email));
        Intent eulaIntent = click(main, R.id.btnSignIn);
        assertEquals("windroid.EW_EULA", eulaIntent.getAction());
        EWEula eula = start(EWEula.class, eulaIntent);
        assertEquals(JallatiaServices.EULA, ((TextView) eula.findViewById(R.id.txtEULA)).getText().toString());
        // The action of this intent tells registration (EW_REGISTER) from key draw (EW_DRAW).
        return click(eula, R.id.btnAcceptEULA);
    }

    private static X509Certificate savedCertificate(String name, String password) throws Exception {
        // Call only after certificates were saved: with none stored, getCerts() returns null, as
        // the wrong-password test asserts, and the loop would throw.
        ArrayList<SMIMECerts> certs = SMIMECerts.getCerts();
        for (SMIMECerts cert : certs) {
            if (name.equals(cert.CertName)) {
                KeyStore store = KeyStore.getInstance("PKCS12");
                // The PKCS12 blob is opened with the password chosen at registration or draw; a
                // different one makes load throw.
                store.load(new ByteArrayInputStream(cert.CertificateBlob), password.toCharArray());
                String alias = store.aliases().nextElement();
                // The entry must carry the private key, not just the certificate.
                assertNotNull(store.getKey(alias, password.toCharArray()));
                return (X509Certificate) store.getCertificate(alias);
            }
        }
        return null;
    }

    @Test
    public void registersANewAccount() throws Exception {
        mServices.store.provision("alice@example.com", "REG-ALICE-1");
        Intent registerIntent = signInAndAcceptEula("alice@example.com");
        assertEquals("windroid.EW_REGISTER", registerIntent.getAction());

        EWRegister register = start(EWRegister.class, registerIntent);
        type(register, R.id.edtRegCode, "REG-ALICE-1");
        type(register, R.id.edtSecAns1, "Chez Panisse");
        type(register, R.id.edtSecAns2, "Casablanca");
        type(register, R.id.edtPassword, "alice-secret");
        type(register, R.id.edtPasswordConf, "alice-secret");
        assertEquals("windroid.EW_DRAW", click(register, R.id.btnRegister).getAction());

        // the certificates the stand-in CA issued are in the app's store
        CredentialStore.Account account = mServices.store.get("alice@example.com");
        X509Certificate cipher = savedCertificate("JallaTia Encryption Certificate", "alice-secret");
        // Both sides compared as Base64 of the DER encoding.
        assertEquals(account.cipherX509, Base64.getEncoder().encodeToString(cipher.getEncoded()));
        X509Certificate signing = savedCertificate("JallaTia Signing Certificate", "alice-secret");
        assertEquals(account.signX509, Base64.getEncoder().encodeToString(signing.getEncoded()));
    }

    @Test
    public void letsTheUserRetryAFailedRegistration() throws Exception {
        mServices.store.provision("frank@example.com", "REG-FRANK-1");
        EWRegister register = start(EWRegister.class, signInAndAcceptEula("frank@example.com"));
        // The code differs from the provisioned REG-FRANK-1, so the registration is refused.
        type(register, R.id.edtRegCode, "REG-FRANK-2");
        type(register, R.id.edtSecAns1, "Chez Panisse");
        type(register, R.id.edtSecAns2, "Casablanca");
        type(register, R.id.edtPassword, "frank-secret");
        type(register, R.id.edtPasswordConf, "frank-secret");
        // No intent means no next screen; the entry fields stay shown, the button is enabled again
        // and the error is visible, so the user can correct and resend.
        assertNull(click(register, R.id.btnRegister));
        assertEquals(View.VISIBLE, register.findViewById(R.id.layEntry).getVisibility());
        assertTrue(register.findViewById(R.id.btnRegister).isEnabled());
        assertTrue(register.findViewById(R.id.EWProgressError).isShown());
    }

    @Test
    public void drawsTheKeysOnASecondInstall() throws Exception {
        mServices.store.provision("bob@example.com", "REG-BOB-1");
        registerElsewhere("bob@example.com", "REG-BOB-1", "bob-secret");

        // The key service already holds Bob's certificates, so the EULA leads to the draw screen
        // instead of registration.
        Intent drawIntent = signInAndAcceptEula("bob@example.com");
        assertEquals("windroid.EW_DRAW", drawIntent.getAction());
        EWDraw draw = start(EWDraw.class, drawIntent);
        type(draw, R.id.edtPassword, "bob-secret");
        click(draw, R.id.btnDrawKeys);
        // The screen finishes only after the keys were drawn and saved.
        assertTrue(draw.isFinishing());

        X509Certificate cipher = savedCertificate("JallaTia Encryption Certificate", "bob-secret");
        assertEquals(mServices.store.get("bob@example.com").cipherX509, Base64.getEncoder().encodeToString(cipher.getEncoded()));
    }

    @Test
    public void keepsTheDrawScreenOpenOnAWrongPassword() throws Exception {
        mServices.store.provision("carol@example.com", "REG-CAROL-1");
        registerElsewhere("carol@example.com", "REG-CAROL-1", "carol-secret");

        EWDraw draw = start(EWDraw.class, signInAndAcceptEula("carol@example.com"));
        type(draw, R.id.edtPassword, "not-carol-secret");
        click(draw, R.id.btnDrawKeys);
        assertFalse(draw.isFinishing());
        assertEquals("Error downloading certificates", ((TextView) draw.findViewById(R.id.EWProgressError)).getText().toString());
        // A failed draw must leave the app's store empty.
        assertNull(SMIMECerts.getCerts());
    }

    @Test
    public void looksUpTheCertificatesOfRecipients() throws Exception {
        mServices.store.provision("dave@example.com", "REG-DAVE-1");
        mServices.store.provision("erin@example.com", "REG-ERIN-1");
        registerElsewhere("dave@example.com", "REG-DAVE-1", "dave-secret");
        registerElsewhere("erin@example.com", "REG-ERIN-1", "erin-secret");

        Hashtable<String, byte[]> certificates = new Hashtable<String, byte[]>();
        EWProcessor.getCertificates("dave@example.com",
                new ArrayList<String>(Arrays.asList("erin@example.com", "nobody@example.com")), certificates);
        assertEquals(Collections.singleton("erin@example.com"), certificates.keySet());
        assertArrayEquals(Base64.getDecoder().decode(mServices.store.get("erin@example.com").cipherX509),
                certificates.get("erin@example.com"));
    }

    /** Registration made on another install: the certificates are at the key service, not in this app. */
    private static void registerElsewhere(String email, String code, String password) {
        EWProcessor other = new EWProcessor(email);
        // Order matters: provision, then configuration, then registration.
        assertTrue(other.doProvision());
        assertTrue(other.doGetConfiguration());
        StringBuilder error = new StringBuilder();
        assertTrue(error.toString(), other.doRegister(code, "Chez Panisse", "Casablanca", password, "Most memorable restaurant ?",
                "Most memorable movie ?", error));
        // Clearing the app's certificate store leaves the certificates only at the key service, so
        // the next sign-in behaves as a second install.
        SMIMECerts.clearCerts();
    }
}
