package com.jallatia.edt.impl.credential;

import com.jallatia.edt.common.ESSServerCommunicationException;
import com.jallatia.edt.common.email.EmailInfo;
import com.jallatia.edt.common.pki.EDTX509Certificate;
import com.jallatia.edt.common.registry.HandlerRegistry;
import com.jallatia.edt.common.registry.HandlerType;
import com.jallatia.edt.common.registry.LoggingFacade;
import com.jallatia.edt.configuration.domain.ESSCommunicationConfiguration;
import com.jallatia.edt.credential.ChangePasswordException;
import com.jallatia.edt.credential.CredentialService;
import com.jallatia.edt.credential.RegisterCredentialException;
import com.jallatia.edt.credential.RetrieveCredentialException;
import com.jallatia.edt.credential.RolloverCredentialException;
import com.jallatia.edt.credential.domain.AccountCheckStatus;
import com.jallatia.edt.credential.domain.Password;
import com.jallatia.edt.credential.domain.RecoveryQuestionsAnswers;
import com.jallatia.edt.credential.domain.RegistrationInfo;
import com.jallatia.edt.credential.domain.ResponseCode;
import com.jallatia.edt.credential.domain.UserCredentials;
import com.jallatia.edt.internal.common.ValidationUtils;
import com.jallatia.edt.internal.common.communication.ESSSecureChannel;
import com.jallatia.edt.internal.credential.AccountStatusModel;
import com.jallatia.edt.internal.credential.ChangePasswordModel;
import com.jallatia.edt.internal.credential.EnrollCredentialsModel;
import com.jallatia.edt.internal.credential.KeyDrawModel;
import com.jallatia.edt.internal.credential.LookupCredentialsModel;
import com.jallatia.edt.internal.credential.RecoverPasswordModel;
import com.jallatia.edt.internal.credential.RegisterCredentialModel;
import com.jallatia.edt.internal.credential.RetrieveRecoveryQuestionsModel;
import com.jallatia.edt.internal.credential.RolloverCredentialsModel;
import com.jallatia.edt.internal.credential.SecureChannelCreationException;
import com.jallatia.edt.internal.util.PKIUtils;

/**
 * The implementation used to set up credentials which includes enrolling, setting up and retrieving credentials.
 */
public class CredentialServiceImpl implements CredentialService {

    /** The logger. */
    private static LoggingFacade logger = ((LoggingFacade) HandlerRegistry.getHandler(HandlerType.LOG_FACADE))
        .getLogger(CredentialServiceImpl.class);

    /**
     * The configuration used in all communication to the JALLATIA server.
     */
    protected ESSCommunicationConfiguration fESSCommunicationConfiguration;

    /**
     * An ID that represents a user of the JALLATIA service.
     */
    protected String fSecureID;

    /**
     * Constructor to create a credential service.
     * 
     * @param essCommunicationConfiguration
     *            a configuration used in all communication to the JALLATIA server.
     * @param secureID
     *            an ID that represents a user of the JALLATIA service.
     */
    public CredentialServiceImpl(ESSCommunicationConfiguration essCommunicationConfiguration, String secureID) {
        fESSCommunicationConfiguration = essCommunicationConfiguration;
        fSecureID = secureID;
    }

    /**
     * {@inheritDoc}
     */

    public boolean canEnrollCredentials(String registrationCode) throws ESSServerCommunicationException {
        validateState();
        // validate regCode
        ValidationUtils.checkRegistrationCode(registrationCode);
        // registration code received via email may have extra space/return
        String tmpRegistrationCode = registrationCode.trim();
        logger.debug("Performing enrollCredentials for " + fSecureID);
        EnrollCredentialsModel operation = new EnrollCredentialsModel(getCommunicationConfiguration().getKeyServiceUrl());
        return operation.invoke(getSecureID(), tmpRegistrationCode);
    }

    /**
     * {@inheritDoc}
     */

    public UserCredentials changePassword(Password oldPassword, Password newPassword) throws RetrieveCredentialException,
        ChangePasswordException,
        ESSServerCommunicationException {

        // validate the inputs
        validateState();

        ChangePasswordModel model;
        UserCredentials updatedCredentials;

        // check the old password
        if (oldPassword == null) {
            // A null old password is checked before the new one, so passing both null reports code
            // 4010.
            throw new ChangePasswordException(4010);
        } else if (newPassword == null) {
            throw new ChangePasswordException(4009);
        } else if (newPassword.getPasswordLength() < 6) {
            throw new ChangePasswordException("User's new password does not meet the minimum system (not policy) password length of 6",
                                              newPassword);
        } else {
            // now update credentials on server
            logger.debug("Performing changePassword for " + fSecureID);
            model = new ChangePasswordModel(getCommunicationConfiguration(), getSecureID(), oldPassword, newPassword);
            model.invoke();
            updatedCredentials = model.getUpdatedCredentials();
        }
        return updatedCredentials;
    }

    /**
     * {@inheritDoc}
     */

    public AccountCheckStatus checkAccount(String address) throws ESSServerCommunicationException {
        validateState();

        logger.debug("Performing checkAccount for " + fSecureID);
        AccountStatusModel model = new AccountStatusModel(getCommunicationConfiguration().getKeyServiceUrl(), getSecureID(),
                                                          address);
        return model.invoke();
    }

    /**
     * {@inheritDoc}
     */

    public ESSCommunicationConfiguration getCommunicationConfiguration() {
        return fESSCommunicationConfiguration;
    }

    /**
     * {@inheritDoc}
     */

    public String getSecureID() {
        return fSecureID;
    }

    /**
     * {@inheritDoc}
     */

    public ResponseCode lookupCredentials(EmailInfo oEmailInfo) throws ESSServerCommunicationException {
        // Single-argument lookups always use the SECUREMAIL lookup type.
        return this.lookupCredentials(oEmailInfo, "SECUREMAIL");
    }

    /**
     * Look up credentials for a specified user and specific lookup type.
     * 
     * @param oEmailInfo
     *            the email information used to look up credentials.
     * @param lookupType
     *            the lookup type to use such as SECUREMAIL.
     * @return The ResponseCode.
     * @throws ESSServerCommunicationException
     *             The ESSServerCommunicationException.
     */
    public ResponseCode lookupCredentials(EmailInfo oEmailInfo, String lookupType) throws ESSServerCommunicationException {
        // validate the state of this object
        validateState();

        logger.debug("Performing lookupCredentials for " + fSecureID);

        // first lookup credentials
        LookupCredentialsModel oLookupCredentialsModel =
            new LookupCredentialsModel(getCommunicationConfiguration().getTrustServiceUrl(), getSecureID(), oEmailInfo, lookupType);
        oLookupCredentialsModel.invoke();
        return oLookupCredentialsModel.getResponse();
    }

    /**
     * {@inheritDoc}
     */

    public Password recoverPassword(String[] oAnswers) throws ESSServerCommunicationException {

        // validate state and inputs
        validateState();
        ValidationUtils.checkRecoveryAnswers(oAnswers);

        // convert answers into a RecoverQuestions object
        RecoveryQuestionsAnswers questions = new RecoveryQuestionsAnswers();
        for (int i = 0; i < oAnswers.length; i++) {
            // each answer is stored under a placeholder question keyed by its position
            questions.setAnswerForQuestion("Temporary question: " + i, oAnswers[i]);
        }

        logger.debug("Performing recoverPassword for " + fSecureID);
        RecoverPasswordModel model = new RecoverPasswordModel(getCommunicationConfiguration().getKeyServiceUrl(), getSecureID(),
                                                              questions);
        model.invoke();
        return model.getPassword();
    }

    /**
     * {@inheritDoc}
     */

    public UserCredentials registerCredentials(RegistrationInfo oRegistrationInfo) throws RegisterCredentialException,
        ESSServerCommunicationException {

        // check the state of this object
        validateState();
        // check the passed argument
        ValidationUtils.checkRegistrationInfo(oRegistrationInfo);

        logger.debug("Constructing secure channel for " + fSecureID);
        // The server certificate is parsed from the configuration's PEM content before the channel
        // is built; the channel is authenticated with it.
        EDTX509Certificate cert =
            PKIUtils.getInstance().parseConfigurationPEM(getCommunicationConfiguration().getPEMFileContent());
        // establish a secure channel with the server
        // create a secure channel specific to registration
        // the registration code is used as the initial password
        ESSSecureChannel oESSSecureChannel =
            new ESSSecureChannel(getCommunicationConfiguration().getKeyServiceUrl(), cert, getSecureID(), new Password(
                oRegistrationInfo.getRegistrationCode()));

        // now register them and set the credentials field
        logger.debug("Performing registerCredentials for " + fSecureID);
        RegisterCredentialModel oRegisterCredentialModel = new RegisterCredentialModel(oESSSecureChannel, getSecureID());
        try {
            oRegisterCredentialModel.registerAccount(oRegistrationInfo);
        } catch (SecureChannelCreationException oSecureChannelCreationException) {
            // repackage the exception
            throw new RegisterCredentialException(
                "A secure channel cannot be constructed to retrieve user's credentials.  "
                    + "Check that the user is not already registered and is able to register.",
                oSecureChannelCreationException);
        }

        return oRegisterCredentialModel.getCredentials();
    }

    /**
     * {@inheritDoc}
     */

    public UserCredentials retrieveCredentials(Password password) throws RetrieveCredentialException {
        // check the state of this object
        validateState();

        // Null is rejected with code 4009 before any secure channel is attempted.
        if (password == null) {
            throw new RetrieveCredentialException(4009);
        }

        logger.debug("Performing retrieveCredentials for " + fSecureID);
        KeyDrawModel oKeyDrawModel = new KeyDrawModel(getCommunicationConfiguration(), getSecureID(), password);
        try {
            oKeyDrawModel.invoke();
        } catch (SecureChannelCreationException oSecureChannelCreationException) {
            // repackage the exception
            throw new RetrieveCredentialException(
                "A secure channel cannot be constructed to retrieve user's credentials.  Check that the user is able to retrieve credentials.",
                oSecureChannelCreationException);
        }
        return oKeyDrawModel.getCredentials();
    }

    /**
     * {@inheritDoc}
     */
    public String[] retrieveRecoveryQuestions() throws ESSServerCommunicationException {

        // check the state of this class with respect to input arguments
        validateState();

        logger.debug("Performing retrieveRecoveryQuestions for " + fSecureID);
        RetrieveRecoveryQuestionsModel oRetrieveRecoveryQuestionsModel =
            new RetrieveRecoveryQuestionsModel(getCommunicationConfiguration().getKeyServiceUrl(), getSecureID());

        return oRetrieveRecoveryQuestionsModel.invoke();
    }

    /**
     * {@inheritDoc}
     */

    public UserCredentials rolloverCredentials(Password password) throws RolloverCredentialException,
        ESSServerCommunicationException {
        // check the state of this object
        validateState();

        // Same null rule and code 4009 as retrieveCredentials; the password both opens the channel
        // and is passed to the rollover request.
        if (password == null) {
            throw new RolloverCredentialException(4009);
        }

        logger.debug("Performing rolloverCredentials for " + fSecureID);

        logger.debug("Constructing secure channel for " + fSecureID);
        EDTX509Certificate cert =
            PKIUtils.getInstance().parseConfigurationPEM(getCommunicationConfiguration().getPEMFileContent());
        ESSSecureChannel oESSSecureChannel =
            new ESSSecureChannel(getCommunicationConfiguration().getKeyServiceUrl(), cert, getSecureID(), password);

        logger.debug("Performing rolloverCredentials for " + fSecureID);
        RolloverCredentialsModel oRolloverCredentialsModel = new RolloverCredentialsModel(oESSSecureChannel, getSecureID(),
                                                                                          password);
        try {
            // Only channel creation failures are rewrapped; a failure while parsing the PEM
            // certificate above is not caught here.
            oRolloverCredentialsModel.invoke();
        } catch (SecureChannelCreationException oSecureChannelCreationException) {
            // repackage the exception
            throw new RolloverCredentialException(
                "A secure channel cannot be constructed to retrieve user's credentials.  Check that the user is able to rollover their credentials.",
                oSecureChannelCreationException);
        }

        return oRolloverCredentialsModel.getCredentials();
    }

    /**
     * Validates state for the current object.
     */
    protected void validateState() {
        // validate the secure id
        ValidationUtils.checkSecureID(getSecureID());
        // validate the configuration
        ValidationUtils.checkCommunicationConfigurationObject(getCommunicationConfiguration());
    }
}
