/*
 * Recovers a user's password from the service using the answers to the recovery questions. invoke
 * hashes the answers and posts a KS_PWDRECOVERAUTH request. On an OK reply it decrypts the first
 * PasswordCrypt element with the same answers into the Password that getPassword returns. invoke
 * must run before getPassword. If the reply is not OK or has no PasswordCrypt text, no exception
 * is raised and getPassword stays null.
 */
package com.jallatia.edt.internal.credential;

import com.jallatia.edt.common.registry.HandlerRegistry;
import com.jallatia.edt.common.registry.HandlerType;
import com.jallatia.edt.common.registry.LoggingFacade;
import com.jallatia.edt.credential.domain.Password;
import com.jallatia.edt.credential.domain.RecoveryQuestionsAnswers;
import com.jallatia.edt.internal.common.AbstractServiceModel;
import com.jallatia.edt.internal.common.communication.XMLConnection;
import com.jallatia.edt.internal.common.communication.XMLSchema;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class RecoverPasswordModel extends AbstractServiceModel {
    protected RecoveryQuestionsAnswers fAnswers;
    protected Password fPassword; // out
    protected String fSecureID;
    private LoggingFacade logger = ((LoggingFacade) HandlerRegistry.getHandler(HandlerType.LOG_FACADE))
            .getLogger(RecoverPasswordModel.class);

    public RecoverPasswordModel(String url, String secureID, RecoveryQuestionsAnswers answers) {
        super(url);
        fSecureID = secureID;
        fAnswers = answers;
    }

    public Password getPassword() {
        return fPassword;
    }

    public void invoke() {
        Document xmlResponse = null;
        String strHashedAnswers = null;

        // The answers serve twice: they are hashed here to authenticate the request, and they are
        // later passed unhashed to decrypt the returned password.
        strHashedAnswers = PasswordCryptographicUtils.getHashedAnswers(fAnswers);
        String request = XMLSchema.KS_PWDRECOVERAUTH(fSecureID, strHashedAnswers);

        try {
            xmlResponse = XMLConnection.postXML(fUrl, request);
        }
        catch (Exception e) {
            // Any failure during the post is wrapped by getCommunicationException together with
            // the request text.
            throw getCommunicationException(request, "Could not retrieve recovered password.", e);
        }

        if (xmlResponse == null) throw getCommunicationResponseException(request, "Password recovery response was empty.");

        if (!XMLConnection.checkXMLResponse(xmlResponse, "KS_PWDRECOVERAUTH", "OK")) {
            // A rejected reply only logs a warning, and fPassword is left as it was.
            logger.warn("Recover password did not return a well formed response.  Is the secure ID known?");
        } else {
            String passwordCrypt = "";
            NodeList passwordCryptList = xmlResponse.getElementsByTagName("PasswordCrypt");

            // If any link on the path to the first element's text node is null or empty, the code
            // skips it silently and leaves fPassword untouched.
            if (passwordCryptList != null && passwordCryptList.getLength() != 0 && passwordCryptList.item(0) != null
                    && passwordCryptList.item(0).getFirstChild() != null) {
                // Only the first PasswordCrypt element is read, and its surrounding whitespace is
                // trimmed before decryption.
                passwordCrypt = passwordCryptList.item(0).getFirstChild().getNodeValue().trim();
                fPassword = new Password(PasswordCryptographicUtils.getDecryptedPassword(passwordCrypt, fAnswers));
            }
        }
    }
}
