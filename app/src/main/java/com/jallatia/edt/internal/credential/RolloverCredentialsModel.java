/*
 * Rolls over a user's credentials: a rollover CSR yields new signing and cipher keys, certificates
 * and hashed recovery answers, which are encoded and sent in one KSS_KEYROLLOVERCOMMIT request
 * over the secure channel. Only after an OK reply is the template certificate dropped from the
 * signing container and fCredentials built, so getCredentials returns null until invoke succeeds.
 * invoke declares no checked exceptions, so every failure reaches callers as an unchecked
 * exception.
 */
package com.jallatia.edt.internal.credential;

import com.jallatia.edt.common.ESSServerCommunicationException;
import com.jallatia.edt.common.ErrorCodes;
import com.jallatia.edt.common.pki.EDTCertificate;
import com.jallatia.edt.common.pki.EDTX509Certificate;
import com.jallatia.edt.common.registry.CryptographyFacade;
import com.jallatia.edt.common.registry.HandlerRegistry;
import com.jallatia.edt.common.registry.HandlerType;
import com.jallatia.edt.common.registry.LoggingFacade;
import com.jallatia.edt.common.registry.PKIFacade;
import com.jallatia.edt.credential.domain.Password;
import com.jallatia.edt.credential.domain.UserCredentials;
import com.jallatia.edt.internal.common.AbstractServiceModel;
import com.jallatia.edt.internal.common.ParseServerResponseException;
import com.jallatia.edt.internal.common.communication.ESSSecureChannel;
import com.jallatia.edt.internal.common.communication.XMLConnection;
import com.jallatia.edt.internal.common.communication.XMLSchema;
import com.jallatia.edt.internal.util.Base64;

import org.w3c.dom.Document;

/**
 * Requests rolled-over credentials through a CSR and commits the new keys and certificates back to the service.
 *
 */
public class RolloverCredentialsModel extends AbstractServiceModel {
    /**
     * Stays null until invoke finishes an accepted commit; nothing else assigns it.
     */
    protected UserCredentials fCredentials;
    protected CryptographyFacade fCryptoHelper;
    protected PKIFacade fPKIHelper;
    protected String fSecureId = null;
    protected ESSSecureChannel fSecureChannel = null;
    /**
     * The existing password is only handed to the rollover CSR model; it is not part of the commit
     * request.
     */
    protected Password fPassword;
    /**
     * This logger is named after RegisterCredentialModel, so rollover messages appear under that
     * class.
     */
    private LoggingFacade logger = ((LoggingFacade) HandlerRegistry.getHandler(HandlerType.LOG_FACADE))
            .getLogger(RegisterCredentialModel.class);

    public RolloverCredentialsModel(ESSSecureChannel secureChannel, String secureID, Password password) {
        // The base model is given the channel's URL, so secureChannel must not be null.
        super(secureChannel.getURL());
        fSecureChannel = secureChannel;
        fSecureId = secureID;
        fPassword = password;
        fCryptoHelper = (CryptographyFacade) HandlerRegistry.getHandler(HandlerType.CRYPTOGRAPHY_FACADE);
        fPKIHelper = (PKIFacade) HandlerRegistry.getHandler(HandlerType.PKI_FACADE);
    }

    /**
     * Returns null if invoke was never called or threw before its last step.
     */
    public UserCredentials getCredentials() {
        return fCredentials;
    }

    /**
     * Each call runs a fresh CSR and one commit, in that order; credentials are stored only when
     * both succeed.
     */
    public void invoke() {
        logger.debug("Attempting rollover CSR request");
        // The existing password is passed to the rollover CSR; the key size matches registration.
        CSRRequestDataModel csrData = new CertificateSignRequestRolloverModel(fSecureChannel, fSecureId, fPassword).invoke(2048);
        logger.debug("CSR request completed.");

        // Hashed answers are required because they are re-encrypted for the service; if they are
        // missing, the whole rollover fails with 1002.
        if ((csrData != null) && (csrData.getCredentialsDataModel() != null) && (csrData.getCredentialsDataModel().getHashedAnswers() != null)) {
            // The answers are wrapped in PKCS#7 for the template certificate before Base64
            // encoding.
            byte[] encryptedHashedAnswers = fPKIHelper.encryptPKCS7(csrData.getCredentialsDataModel().getHashedAnswers(), new EDTX509Certificate[] { csrData.getTemplateCertificate() });
            String hashedAnswers = Base64.encode(encryptedHashedAnswers);
            // Despite the names, these are Base64 of each leaf certificate's encoded bytes, with
            // no PEM header lines.
            String signingCertificatePEM = Base64.encode(csrData.getSignCredential().getLeafCertificate().getEncoded());
            String cipherCertificatePEM = Base64.encode(csrData.getCipherCredential().getLeafCertificate().getEncoded());
            // The key blobs and key principal are all read from this one package, so they describe
            // the same protected credentials.
            ProtectedCredentialsPackage pcp = csrData.buildCredentialPackage();
            String encodedSigningKey = Base64.encode(pcp.getSigningKeyBlobContents());
            String encodedCipherKey = Base64.encode(pcp.getCipherKeyBlobContents());
            String encodedKeyPrincipal = Base64.encode(pcp.getKeyPrincipal());
            // The escrow list uses the session key from the same credentials data model that
            // supplied the keys above.
            String keyEscrowsList = csrData.buildKeyEscrowsList(csrData.getCredentialsDataModel().getSessionKey());
            Document xmlResponse;
            String request = XMLSchema.KSS_KEYROLLOVERCOMMIT(fSecureId, hashedAnswers, encodedSigningKey, encodedCipherKey, signingCertificatePEM, cipherCertificatePEM,
                    encodedKeyPrincipal, keyEscrowsList);

            try {
                xmlResponse = fSecureChannel.processRequest(request);
            } catch (Exception e) {
                // Transport failures are wrapped together with the request text, while an empty or
                // non-OK reply uses the response-exception form below.
                throw getCommunicationException(request, "Could not commit keys.", e);
            }

            // A null document is rejected first, so checkXMLResponse below always receives a
            // parsed reply.
            if (xmlResponse == null) throw getCommunicationResponseException(request, "Key commit response was empty.");

            // A non-OK commit is logged and reported as an error; no new credentials are returned.
            if (!XMLConnection.checkXMLResponse(xmlResponse, "KSS_KEYROLLOVERCOMMIT", "OK")) {
                logger.warn("Key commit on rollover failed");
                throw getCommunicationResponseException(request, "Key commit on rollover failed.");
            }

            // remove the template certificate before putting the keys into the user credentials
            EDTCertificate templateCert = csrData.getCredentialsDataModel().getSigningKeyContainer().getCertificateByCanonicalName("EWKeyService TemplateCertificate");
            // The removal changes the container itself, and that same container is passed into
            // UserCredentials, so the returned credentials no longer hold the template
            // certificate.
            csrData.getCredentialsDataModel().getSigningKeyContainer().removeCertificate(templateCert);
            fCredentials = new UserCredentials(csrData.getCredentialsDataModel().getSigningKeyContainer(), csrData.getCredentialsDataModel().getCipherKeyContainer(), csrData
                    .getCredentialsDataModel().getCredentialThumbPrint());
        } else {
            // Reached when the CSR result, its credentials data model or its hashed answers is
            // null; nothing has been sent to the commit service yet.
            logger.error("Could not retrieve data from a rollover for secure ID: " + fSecureId);
            ESSServerCommunicationException toss = new ParseServerResponseException(
                    ErrorCodes.getErrorStringWithExtendedInfo(1002, "Could not retrieve data from a rollover CSR."));
            // Uses the same 1002 code as a failed registration CSR, and the exception carries the
            // channel URL.
            toss.setErrorCode(1002);
            toss.setURL(fSecureChannel.getURL());
            throw toss;
        }
    }
}
