/*
 * Registers a new account over an ESS secure channel and builds the resulting user credentials.
 * registerAccount first runs a certificate sign request invoked with 2048. It then sends
 * KSS_ACCTREGISTER with the password hash, the password encrypted under the recovery answers, a
 * PKCS#7-encrypted key and the questions. Only after an OK reply does it send KSS_KEYCOMMIT with
 * the keys and certificates. When both replies are OK, the template certificate is removed from
 * the signing container, and the containers become the UserCredentials that getCredentials
 * returns. Until then getCredentials returns null.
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
import com.jallatia.edt.credential.domain.RegistrationInfo;
import com.jallatia.edt.credential.domain.UserCredentials;
import com.jallatia.edt.internal.common.AbstractServiceModel;
import com.jallatia.edt.internal.common.ParseServerResponseException;
import com.jallatia.edt.internal.common.communication.ESSSecureChannel;
import com.jallatia.edt.internal.common.communication.XMLConnection;
import com.jallatia.edt.internal.common.communication.XMLSchema;
import com.jallatia.edt.internal.util.Base64;

import org.w3c.dom.Document;

public class RegisterCredentialModel extends AbstractServiceModel {
    protected UserCredentials fCredentials;
    protected CryptographyFacade fCryptoHelper;
    protected PKIFacade fPKIHelper;
    protected String fSecureId = null;
    protected ESSSecureChannel fSecureChannel = null;
    private LoggingFacade logger = ((LoggingFacade) HandlerRegistry.getHandler(HandlerType.LOG_FACADE))
            .getLogger(RegisterCredentialModel.class);

    /**
     * The channel supplies both the URL passed to the superclass and the transport for every
     * request; the cryptography and PKI facades are looked up from the handler registry once,
     * here.
     */
    public RegisterCredentialModel(ESSSecureChannel secureChannel, String secureID) {
        super(secureChannel.getURL());
        fSecureChannel = secureChannel;
        fSecureId = secureID;
        fCryptoHelper = (CryptographyFacade) HandlerRegistry.getHandler(HandlerType.CRYPTOGRAPHY_FACADE);
        fPKIHelper = (PKIFacade) HandlerRegistry.getHandler(HandlerType.PKI_FACADE);
    }

    public UserCredentials getCredentials() {
        return fCredentials;
    }

    /*
     * Request new credentials through a CSR, register the account with the service, then commit the keys and
     * certificates back to the service.
     */
    public void registerAccount(RegistrationInfo regInfo) throws ESSServerCommunicationException {
        String request;
        logger.debug("Attempting registration CSR request");
        // The returned data supplies what both later requests need: the signing and cipher leaf
        // certificates, the protected key package, the key escrow list and the template
        // certificate.
        CSRRequestDataModel csrData = new CertificateSignRequestModel(fSecureChannel, fSecureId,
                regInfo.getPassword()).invoke(2048);
        logger.debug("CSR request completed.");
        Document xmlResponse = null;

        // A null result stops registration before any request is sent; error code 1002 and the
        // channel URL are set on the thrown exception.
        if (csrData == null) {
            logger.error("Could not retrieve data from a registration CSR for secure ID: " + fSecureId);
            ESSServerCommunicationException toss = new ParseServerResponseException(
                    ErrorCodes.getErrorStringWithExtendedInfo(1002, "Could not retrieve data from a registration CSR."));
            toss.setErrorCode(1002);
            toss.setURL(fSecureChannel.getURL());
            throw toss;
        }

        // Despite the PEM names, these hold the Base64 text of each leaf certificate's encoded
        // bytes; no header lines are added here.
        String signingCertificatePEM = Base64.encode(csrData.getSignCredential().getLeafCertificate().getEncoded());
        String cipherCertificatePEM = Base64.encode(csrData.getCipherCredential().getLeafCertificate().getEncoded());
        // The package, encoded keys and escrow list are built now but sent only in the key commit,
        // after registration has succeeded.
        ProtectedCredentialsPackage pcp = csrData.buildCredentialPackage();

        String encodedSigningKey = Base64.encode(pcp.getSigningKeyBlobContents());
        String encodedCipherKey = Base64.encode(pcp.getCipherKeyBlobContents());
        String encodedKeyPrincipal = Base64.encode(pcp.getKeyPrincipal());
        // The escrow list is derived from the session key of the CSR's credentials data model.
        String keyEscrowsList = csrData.buildKeyEscrowsList(csrData.getCredentialsDataModel().getSessionKey());

        // Format password for submission via KSS_ACCTREGISTER
        String passwordHash = PasswordCryptographicUtils.getPasswordHash(fSecureId, regInfo.getPassword());
        // The password is encrypted under the recovery answers, the same input that
        // RecoverPasswordModel later passes to getDecryptedPassword.
        String encryptedPassword = PasswordCryptographicUtils.getEncryptedPassword(regInfo.getPassword(), regInfo.getRecoveryQuestionAnswer());

        // A key derived from the answers is encrypted in PKCS#7 form with the template certificate
        // as its sole recipient.
        byte[] key = PasswordCryptographicUtils.getKey(regInfo.getRecoveryQuestionAnswer());
        byte[] encryptedKey = ((PKIFacade) HandlerRegistry.getHandler(HandlerType.PKI_FACADE)).encryptPKCS7(key, new EDTX509Certificate[] { csrData.getTemplateCertificate() });
        String encodedEncryptedKey = new String(Base64.encode(encryptedKey));
        // The array is sized by getCount and filled by index from getQuestions, so the question
        // vector must hold at least that many entries, each of them a String.
        String[] questions = new String[regInfo.getRecoveryQuestionAnswer().getCount()];

        for (int i = 0; i < questions.length; i++) {
            questions[i] = (String) regInfo.getRecoveryQuestionAnswer().getQuestions().elementAt(i);
        }

        // This is the same answer hashing that RecoverPasswordModel sends in its KS_PWDRECOVERAUTH
        // request.
        String combinedHash = PasswordCryptographicUtils.getHashedAnswers(regInfo.getRecoveryQuestionAnswer());
        request = XMLSchema.KSS_ACCTREGISTER(fSecureId, passwordHash, encryptedPassword, encodedEncryptedKey, questions, combinedHash);

        try {
            xmlResponse = fSecureChannel.processRequest(request);
        }
        catch (Exception e) {
            throw getCommunicationException(request, "Could not register account.", e);
        }

        if (xmlResponse == null) {
            throw getCommunicationResponseException(request, "account registration response was empty.");
        }

        // A non-OK registration reply stops registration before the key commit below.
        if (!XMLConnection.checkXMLResponse(xmlResponse, "KSS_ACCTREGISTER", "OK")) {
            logger.warn("Account registration failed");
            throw getCommunicationResponseException(request, "Account registration failed.");
        }

        // The request variable is reused, so failures below report the key commit request rather
        // than the registration request.
        request = XMLSchema.KSS_KEYCOMMIT(fSecureId, encodedSigningKey, encodedCipherKey, signingCertificatePEM, cipherCertificatePEM, encodedKeyPrincipal, keyEscrowsList);

        try {
            xmlResponse = fSecureChannel.processRequest(request);
        }
        catch (Exception e) {
            throw getCommunicationResponseException(request, "Could not commit keys.", e);
        }

        if (xmlResponse == null) {
            throw getCommunicationResponseException(request, "Key commit response was empty.");
        }

        // A non-OK commit also stops registration; no user credentials are built.
        if (!XMLConnection.checkXMLResponse(xmlResponse, "KSS_KEYCOMMIT", "OK")) {
            logger.warn("Key commit on registration failed");
            throw getCommunicationResponseException(request, "Key commit on registration failed.");
        }

        // remove the template certificate before putting the keys into the user credentials
        EDTCertificate templateCert = csrData.getCredentialsDataModel().getSigningKeyContainer().getCertificateByCanonicalName("EWKeyService TemplateCertificate");
        csrData.getCredentialsDataModel().getSigningKeyContainer().removeCertificate(templateCert);

        // The credentials take the signing and cipher containers, along with the thumbprint, from
        // the CSR's credentials data model.
        fCredentials = new UserCredentials(csrData.getCredentialsDataModel().getSigningKeyContainer(), csrData.getCredentialsDataModel().getCipherKeyContainer(), csrData
                .getCredentialsDataModel().getCredentialThumbPrint());
    }

}
