package com.jallatia.edt.impl.credential;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fennolix.crypto.ew.impl.BouncyCastleCryptographyFacade;
import com.fennolix.crypto.ew.impl.BouncyCastlePKIFacade;
import com.fennolix.crypto.ew.impl.EDTICUFacade;
import com.fennolix.crypto.ew.impl.EDTURLConnection;
import com.jallatia.edt.common.ESSServerCommunicationException;
import com.jallatia.edt.common.email.EmailAddress;
import com.jallatia.edt.common.email.EmailInfo;
import com.jallatia.edt.common.email.SecureEmailRecipient;
import com.jallatia.edt.common.registry.HandlerRegistry;
import com.jallatia.edt.configuration.ConfigurationFactory;
import com.jallatia.edt.configuration.domain.ESSCommunicationConfiguration;
import com.jallatia.edt.credential.CredentialFactory;
import com.jallatia.edt.credential.CredentialService;
import com.jallatia.edt.credential.domain.AccountStatus;
import com.jallatia.edt.credential.domain.ApplicationStatus;
import com.jallatia.edt.credential.domain.EULAStatus;
import com.jallatia.edt.credential.domain.Password;
import com.jallatia.edt.credential.domain.RecoveryQuestionsAnswers;
import com.jallatia.edt.credential.domain.RegistrationInfo;
import com.jallatia.edt.credential.domain.ResponseCode;
import com.jallatia.edt.credential.domain.UserCredentials;
import com.jallatia.edt.digitalcourier.DigitalCourierFactory;
import com.jallatia.edt.digitalcourier.DigitalCourierInfo;
import com.jallatia.standin.JallatiaServices;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Registration, key draw and certificate look-up of the credential toolkit, with the app's handlers,
 * against the stand-in services.
 */
public class CredentialServiceImplTest {

    /**
     * One services instance serves every test in the class, so each test provisions its own
     * addresses to keep accounts and messages apart.
     */
    private static JallatiaServices sServices;

    @BeforeClass
    public static void startServices() throws Exception {
        // the handlers EWProcessor.initHandlers registers (its file handler stores nothing)
        HandlerRegistry.setHandler(new EDTURLConnection());
        HandlerRegistry.setHandler(new BouncyCastleCryptographyFacade());
        HandlerRegistry.setHandler(new BouncyCastlePKIFacade());
        HandlerRegistry.setHandler(new EDTICUFacade());
        // The handlers go in first; every factory call in the tests runs after them.
        sServices = new JallatiaServices();
    }

    @AfterClass
    public static void stopServices() {
        sServices.stop();
    }

    /**
     * Builds the communication configuration from the services' global URL for the given secure
     * ID; each call builds a new one.
     */
    private static ESSCommunicationConfiguration commConfig(String secureId) throws Exception {
        return ConfigurationFactory.INSTANCE.createConfigurationServiceWithGlobalServiceUrl(sServices.getGlobalServicesUrl(),
                secureId, "YOUR_API_KEY").getConfiguration().getCommunicationConfiguration();
    }

    private static CredentialService service(String secureId) throws Exception {
        return CredentialFactory.INSTANCE.createCredentialService(commConfig(secureId), secureId);
    }

    /**
     * Registers with two recovery answers and the EULA accepted. It first checks that the code may
     * still enroll, so a used or unknown code fails the assertion.
     */
    private static UserCredentials register(String secureId, String code, String password) throws Exception {
        RecoveryQuestionsAnswers answers = new RecoveryQuestionsAnswers();
        answers.setAnswerForQuestion("First pet?", "Rexy the dog");
        answers.setAnswerForQuestion("Home town?", "Springfield");
        RegistrationInfo info = new RegistrationInfo(code, new Password(password), answers);
        info.setEULAStatus(EULAStatus.EULA_ACCEPTED);
        CredentialService service = service(secureId);
        assertTrue(service.canEnrollCredentials(code));
        return service.registerCredentials(info);
    }

    /**
     * The store opens with the account password, while the key entry is read with an empty
     * password; the key must be present under the alias.
     */
    private static X509Certificate certificate(byte[] pkcs12, String password, String alias) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12", "NDBC");
        store.load(new ByteArrayInputStream(pkcs12), password.toCharArray());
        assertNotNull(store.getKey(alias, new char[0]));
        return (X509Certificate) store.getCertificate(alias);
    }

    @Test
    public void registersThenDrawsTheKeysOnASecondInstall() throws Exception {
        sServices.store.provision("alice@example.com", "REG-ALICE-1");
        // A provisioned address that has not registered still reports UNKNOWN.
        assertSame(AccountStatus.UNKNOWN, service("alice@example.com").checkAccount("alice@example.com").getAccountStatus());

        UserCredentials registered = register("alice@example.com", "REG-ALICE-1", "alice-secret");
        // The cipher key sits under the alias cipher.0 and the signing key under signing.
        X509Certificate cipher = certificate(registered.getCipherCredential().getEncoded(), "alice-secret", "cipher.0");
        X509Certificate signing = certificate(registered.getSigningCredential().getEncoded(), "alice-secret", "signing");
        // issued by the stand-in CA for the account, the template certificate left out
        cipher.verify(sServices.ca.getRoot().getPublicKey());
        signing.verify(sServices.ca.getRoot().getPublicKey());
        // The signing store holds that one entry and nothing else.
        assertEquals(Collections.singletonList("signing"),
                Collections.list(aliases(registered.getSigningCredential().getEncoded(), "alice-secret")));
        assertEquals(AccountStatus.VALID, service("alice@example.com").checkAccount("alice@example.com").getAccountStatus());
        assertSame(ApplicationStatus.STANDARD,
                service("alice@example.com").checkAccount("alice@example.com").getApplicationStatus("SECUREMAIL"));

        // A second install: a new service given only the password draws the same certificates and
        // thumbprint as the registration.
        UserCredentials drawn = service("alice@example.com").retrieveCredentials(new Password("alice-secret"));
        assertEquals(cipher, certificate(drawn.getCipherCredential().getEncoded(), "alice-secret", "cipher.0"));
        assertEquals(signing, certificate(drawn.getSigningCredential().getEncoded(), "alice-secret", "signing"));
        assertEquals(registered.getCredentialThumbPrint(), drawn.getCredentialThumbPrint());

        // the code is used up by the registration, and the keys open only with the password
        assertFalse(service("alice@example.com").canEnrollCredentials("REG-ALICE-1"));
        try {
            service("alice@example.com").retrieveCredentials(new Password("not-alice-secret"));
            fail("keys drawn with a wrong password");
        } catch (ESSServerCommunicationException expected) {
            // the key service refuses to open the secure channel
            assertEquals(1003, expected.getErrorCode());
        }
    }

    private static java.util.Enumeration<String> aliases(byte[] pkcs12, String password) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12", "NDBC");
        store.load(new ByteArrayInputStream(pkcs12), password.toCharArray());
        return store.aliases();
    }

    @Test
    public void looksUpTheEncryptionCertificateOfARecipient() throws Exception {
        sServices.store.provision("bob@example.com", "REG-BOB-1");
        sServices.store.provision("carol@example.com", "REG-CAROL-1");
        // Bob registers so that he may look certificates up; Carol registers so there is a
        // certificate to find.
        register("bob@example.com", "REG-BOB-1", "bob-secret");
        UserCredentials carol = register("carol@example.com", "REG-CAROL-1", "carol-secret");

        Vector<SecureEmailRecipient> to = new Vector<SecureEmailRecipient>();
        to.add(new SecureEmailRecipient("carol@example.com"));
        to.add(new SecureEmailRecipient("nobody@example.com"));
        EmailInfo info = new EmailInfo(new EmailAddress("bob@example.com"), to);
        // The lookup fills certificates into the recipient objects in place. It reports SUCCESS
        // even though one recipient has none.
        assertEquals(ResponseCode.SUCCESS, service("bob@example.com").lookupCredentials(info));

        assertArrayEquals(certificate(carol.getCipherCredential().getEncoded(), "carol-secret", "cipher.0").getEncoded(),
                to.get(0).getPublicCertificate());
        assertFalse(to.get(1).hasCredentials());

        // the recipient without credentials is reached through the digital courier
        assertTrue(info.requiresDigitalCourier());
        DigitalCourierInfo courier = DigitalCourierFactory.INSTANCE.createDigitalCourierService(
                commConfig("bob@example.com"), "bob@example.com").setupDigitalCourier(info,
                DigitalCourierFactory.INSTANCE.getDefaultSetupOptions());
        // Only this test sends through the courier on the shared services, so its message is
        // number 1 and the first one stored. Another courier test in the class would shift both.
        assertEquals("[MsgID:1]\r\n", courier.getMessageIdText());
        // The courier's own address is added as a BCC recipient.
        assertEquals(JallatiaServices.COURIER_EMAIL, ((SecureEmailRecipient) info.getBccRecipientsWithSecureIDs().get(0)).getAddress());
        // The stored message lists both recipients, including the one with credentials.
        assertEquals(Arrays.asList("carol@example.com", "nobody@example.com"), sServices.store.getMessages().get(0).recipients);
    }

    @Test
    public void refusesWhatTheServicesDoNotAllow() throws Exception {
        sServices.store.provision("dave@example.com", "REG-DAVE-1");
        // a registration code the administrator did not hand out
        assertFalse(service("dave@example.com").canEnrollCredentials("REG-WRONG"));
        // only users holding credentials may look certificates up
        Vector<SecureEmailRecipient> to = new Vector<SecureEmailRecipient>();
        to.add(new SecureEmailRecipient("erin@example.com"));
        // Dave is provisioned but not registered, so the lookup is refused and the recipient stays
        // without credentials.
        assertEquals(ResponseCode.DENIED,
                service("dave@example.com").lookupCredentials(new EmailInfo(new EmailAddress("dave@example.com"), to)));
        assertFalse(to.get(0).hasCredentials());
    }
}
