/*
 * Creates credential services and converts email address arrays into recipient objects, all
 * through one shared factory instance that is created lazily. createCredentialService checks the
 * secure ID and the communication configuration before building a CredentialServiceImpl.
 * createRecipientsFromEmails rejects null input, empty input or any null element with an
 * EDTFactoryException.
 */
package com.jallatia.edt.impl.credential;

import com.jallatia.edt.common.APIKeyException;
import com.jallatia.edt.common.EDTFactoryException;
import com.jallatia.edt.common.InvalidSecureIDException;
import com.jallatia.edt.configuration.domain.ESSCommunicationConfiguration;
import com.jallatia.edt.credential.CredentialFactory;
import com.jallatia.edt.credential.CredentialService;
import com.jallatia.edt.credential.domain.RecipientInfo;
import com.jallatia.edt.internal.common.ValidationUtils;

/**
 * The implementation of the credential factory.
 */
public class CredentialFactoryImpl implements CredentialFactory {

    /**
     * The instance of the credential factory.
     */
    protected static CredentialFactory fInstance = null;

    /**
     * Hides the constructor.
     */
    private CredentialFactoryImpl() {

    }

    /**
     * @return instance of the credential factory.
     */
    public static CredentialFactory getInstance() {
        // The factory is built on the first call, and every later call returns that same object.
        if (fInstance == null) {
            fInstance = new CredentialFactoryImpl();
        }
        return fInstance;
    }

    /**
     * {@inheritDoc}
     */

    public CredentialService createCredentialService(ESSCommunicationConfiguration oESSCommunicationConfiguration,
                                                     String secureID) throws APIKeyException, InvalidSecureIDException {
        // validate the inputs
        ValidationUtils.checkSecureID(secureID);
        // Both checks run before construction, so no service object is returned for an invalid
        // secure ID or configuration.
        ValidationUtils.checkCommunicationConfigurationObject(oESSCommunicationConfiguration);

        // create and return the credential service instance
        return new CredentialServiceImpl(oESSCommunicationConfiguration, secureID);
    }

    /**
     * {@inheritDoc}
     */

    public RecipientInfo[] createRecipientsFromEmails(String[] emails) throws EDTFactoryException {
        if (emails == null) {
            throw new EDTFactoryException("The emails provided was null.");
        } else if (emails.length == 0) {
            throw new EDTFactoryException("No emails were provided.");
        }

        // The output keeps the input's length and order, so emails[i] becomes recipients[i].
        RecipientInfo[] recipients = new RecipientInfo[emails.length];
        for (int i = 0; i < emails.length; i++) {
            if (emails[i] == null) {
                // A null element stops the whole conversion and the partly filled array is
                // discarded. For example, {"a@x", null} fails with "Email at position 1 was null."
                throw new EDTFactoryException("Email at position " + i + " was null.");
            }
            recipients[i] = new RecipientInfo(emails[i]);
        }
        return recipients;
    }
}
