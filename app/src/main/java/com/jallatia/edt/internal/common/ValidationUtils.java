package com.jallatia.edt.internal.common;

import com.jallatia.edt.common.APIKeyException;
import com.jallatia.edt.common.EDTUncheckedException;
import com.jallatia.edt.common.ErrorCodes;
import com.jallatia.edt.common.InvalidSecureIDException;
import com.jallatia.edt.common.email.EmailIllegalArgumentException;
import com.jallatia.edt.common.email.EmailInfo;
import com.jallatia.edt.common.registry.HandlerRegistry;
import com.jallatia.edt.common.registry.HandlerType;
import com.jallatia.edt.common.registry.ICUFacade;
import com.jallatia.edt.configuration.domain.ESSCommunicationConfiguration;
import com.jallatia.edt.credential.domain.EULAStatus;
import com.jallatia.edt.credential.domain.RegistrationInfo;
import com.jallatia.edt.internal.common.communication.URLNotValidException;
import com.jallatia.edt.internal.configuration.IncompleteConfigurationException;
import com.jallatia.edt.internal.credential.EULANotAcceptedException;
import com.jallatia.edt.internal.credential.PasswordLengthException;
import com.jallatia.edt.internal.credential.PasswordRecoveryException;
import com.jallatia.edt.internal.credential.RegistrationCodeFormatException;
import com.jallatia.edt.internal.credential.RegistrationInfoException;

import java.util.Vector;

/**
 * A utility class used for validation
 */
public class ValidationUtils {

    /**
     * Minimum recovery questions.
     */
    public static final int MINIMUM_RECOVERY_QUESTIONS = 1; //system, not policy, minimum
    /**
     * Maximum recovery questions.
     */
    public static final int MAXIMUM_RECOVERY_QUESTIONS = 5;
    /**
     * Minimum recovery answer length.
     */
    public static final int MINIMUM_RECOVERY_ANSWER_LENGTH = 6;
    /**
     * Minimum password length.
     */
    public static final int MINIMUM_PASSWORD_LENGTH = 6;
    /**
     * Maximum password length.
     */
    public static final int MAXIMUM_PASSWORD_LENGTH = 32766;
    /**
     * The http protocol.
     */
    public static final String HTTP_PROTOCOL = "http";
    
    /**
     * Check a secure id for validity.
     * 
     * @param secureID the id to check
     * 
     * @return true if the id is valid
     * 
     * @throws InvalidSecureIDException thrown if the given id is not valid
     */
    public static boolean checkSecureID(String secureID) throws InvalidSecureIDException {
        if (secureID == null) {
            InvalidSecureIDException e = new InvalidSecureIDException(secureID,
                                          ErrorCodes.getErrorStringWithExtendedInfo(4001, "The secure ID is null.", secureID));
            e.setErrorCode(4001);
            throw e;
        }
        // Whitespace-only input is rejected with the same code 4001 as null; only the message
        // differs.
        if (secureID.trim().length() == 0) {
            InvalidSecureIDException e = new InvalidSecureIDException(secureID,
                                                ErrorCodes.getErrorStringWithExtendedInfo(4001, "The secure ID is empty.", secureID));
            e.setErrorCode(4001);
            throw e;
        }
        secureID = secureID.trim();
        return true;
    }

    /**
     * Check an api key for validity.
     * 
     * @param apiKey the key to check
     * 
     * @return true if the key is valid
     * 
     * @throws APIKeyException thrown if the key is not valid
     */
    public static boolean checkAPIKey(String apiKey) throws APIKeyException {
        if (apiKey == null) {
            APIKeyException e = new APIKeyException(apiKey,
                                                ErrorCodes.getErrorStringWithExtendedInfo(4002, "The API key is null.", apiKey));
            e.setErrorCode(4002);
            throw e;
        }
        // Whitespace-only input is rejected with the same code 4002 as null; only the message
        // differs.
        if (apiKey.trim().length() == 0) {
            APIKeyException e = new APIKeyException(apiKey,
                                                ErrorCodes.getErrorStringWithExtendedInfo(4002, "The API key is empty.", apiKey));
            e.setErrorCode(4002);
            throw e;
        }
        apiKey = apiKey.trim();        
        return true;
    }

    /**
     * Check a URL for validity.
     * 
     * @param url the URL to check
     * 
     * @return true if the URL is valid
     * 
     * @throws URLNotValidException thrown if the URL is not valid
     */
    public static boolean checkURL(String url) throws URLNotValidException {
        if (url == null) {
            URLNotValidException e = new URLNotValidException(url,
                                              ErrorCodes.getErrorStringWithExtendedInfo(4003, "The URL is null.", url));
            e.setErrorCode(4003);
            throw e;
        }
        if (url.trim().length() == 0) {
            URLNotValidException e = new URLNotValidException(url,
                                              ErrorCodes.getErrorStringWithExtendedInfo(4003, "The URL is empty.", url));
            e.setErrorCode(4003);
            throw e;
        }
        if (!url.startsWith(HTTP_PROTOCOL)) {
            URLNotValidException e = new URLNotValidException(url,
                                              ErrorCodes.getErrorStringWithExtendedInfo(4003, "The URL does not use HTTP or HTTPS protocol.", url));
            e.setErrorCode(4003);
            throw e;
        }
        return true;
    }
 
    /**
     * Check a digital courier URL for validity.
     * 
     * @param dcURL the URL to check
     * 
     * @return true if the URL is valid
     * 
     * @throws URLNotValidException thrown if the URL is not valid
     */  
    public static boolean checkDigitalCourierURL(String dcURL) throws URLNotValidException {
        if (dcURL == null) {
            URLNotValidException e = new URLNotValidException(dcURL,
                                                  ErrorCodes.getErrorStringWithExtendedInfo(4003, "The digital courier URL is null.", dcURL));
            e.setErrorCode(4003);
            throw e;
        }
        if (dcURL.trim().length() == 0) {
            URLNotValidException e = new URLNotValidException(dcURL,
                                                  ErrorCodes.getErrorStringWithExtendedInfo(4003, "The digital courier URL is empty.", dcURL));
            e.setErrorCode(4003);
            throw e;
        }
        // Same case-sensitive "http" prefix rule as checkURL; the value is not trimmed before the
        // test.
        if (!dcURL.startsWith(HTTP_PROTOCOL)) {
            URLNotValidException e = new URLNotValidException(dcURL,
                                                  ErrorCodes.getErrorStringWithExtendedInfo(4003, "The digital courier URL does not use HTTP or HTTPS protocol.", dcURL));
            e.setErrorCode(4003);
            throw e;
        }
        return true;
    }    

    /**
     * Check a key service URL for validity.
     * 
     * @param kServiceURL the URL to check
     * 
     * @return true if the URL is valid
     * 
     * @throws URLNotValidException thrown if the URL is not valid
     */
    public static boolean checkKeyServiceURL(String kServiceURL) throws URLNotValidException {
        if (kServiceURL == null) {
            URLNotValidException e = new URLNotValidException(kServiceURL,
                                                  ErrorCodes.getErrorStringWithExtendedInfo(4003, "The key service URL is null.", kServiceURL));
            e.setErrorCode(4003);
            throw e;
        }
        if (kServiceURL.trim().length() == 0) {
            URLNotValidException e = new URLNotValidException(kServiceURL,
                                                  ErrorCodes.getErrorStringWithExtendedInfo(4003, "The key service URL is empty.", kServiceURL));
            e.setErrorCode(4003);
            throw e;
        }
        // Same case-sensitive "http" prefix rule as checkURL; the value is not trimmed before the
        // test.
        if (!kServiceURL.startsWith(HTTP_PROTOCOL)) {
            URLNotValidException e = new URLNotValidException(kServiceURL,
                                               ErrorCodes.getErrorStringWithExtendedInfo(4003, "The key service URL does not use HTTP or HTTPS protocol.", kServiceURL));
            e.setErrorCode(4003);
            throw e;
        }
        return true;
    }

     /**
     * Check a trust service URL for validity.
     * 
     * @param tsURL the URL to check
     * 
     * @return true if the URL is valid
     * 
     * @throws URLNotValidException thrown if the URL is not valid
     */   
    public static boolean checkTrustServiceURL(String tsURL) throws URLNotValidException {
        if (tsURL == null) {
            URLNotValidException e = new URLNotValidException(tsURL,
                                                  ErrorCodes.getErrorStringWithExtendedInfo(4003, "The trust service URL is null.", tsURL));
            e.setErrorCode(4003);
            throw e;
        }
        if (tsURL.trim().length() == 0) {
            URLNotValidException e = new URLNotValidException(tsURL,
                                                  ErrorCodes.getErrorStringWithExtendedInfo(4003, "The trust service URL is empty.", tsURL));
            e.setErrorCode(4003);
            throw e;
        }
        // Same case-sensitive "http" prefix rule as checkURL; the value is not trimmed before the
        // test.
        if (!tsURL.startsWith(HTTP_PROTOCOL)) {
            URLNotValidException e = new URLNotValidException(tsURL,
                                                  ErrorCodes.getErrorStringWithExtendedInfo(4003, "The trust service URL does not use HTTP or HTTPS protocol.", tsURL));
            e.setErrorCode(4003);
            throw e;
        }
        return true;
    }

    /**
     * Check a help URL for validity.
     * 
     * @param helpURL the URL to check
     * 
     * @return true if the URL is valid
     * 
     * @throws URLNotValidException thrown if the URL is not valid
     */   
    public static boolean checkHelpURL(String helpURL) throws URLNotValidException {
        if (helpURL == null) {
            URLNotValidException e = new URLNotValidException(helpURL,
                                                  ErrorCodes.getErrorStringWithExtendedInfo(4003, "The help URL is null.", helpURL));
            e.setErrorCode(4003);
            throw e;
        }
        if (helpURL.trim().length() == 0) {
            URLNotValidException e = new URLNotValidException(helpURL,
                                                  ErrorCodes.getErrorStringWithExtendedInfo(4003, "The help URL is empty.", helpURL));
            e.setErrorCode(4003);
            throw e;
        }
        // Same case-sensitive "http" prefix rule as checkURL; the value is not trimmed before the
        // test.
        if (!helpURL.startsWith(HTTP_PROTOCOL)) {
            URLNotValidException e = new URLNotValidException(helpURL,
                                                  ErrorCodes.getErrorStringWithExtendedInfo(4003, "The help URL does not use HTTP or HTTPS protocol.", helpURL));
            e.setErrorCode(4003);
            throw e;
        }
        return true;
    }

    /**
     * Check a communication configuration object for validity.
     * 
     * @param commConfig the configuration to check
     * 
     * @return true if the configuration is valid
     * 
     * @throws IncompleteConfigurationException thrown if the configuration is not valid
     */    
    public static boolean checkCommunicationConfigurationObject(ESSCommunicationConfiguration commConfig) {
        if (commConfig == null) {
            IncompleteConfigurationException e = new IncompleteConfigurationException(ErrorCodes.getErrorStringWithExtendedInfo(4017, "Communication configuration was not set."));
            e.setErrorCode(4017);
            // The configuration, even when null, is attached to the exception so handlers can
            // inspect what was supplied.
            e.setCommunicationConfiguration(commConfig);
            throw e;
        }
        // The PEM content must be present and non-empty before the string values are examined; an
        // empty array is rejected the same as null.
        if (commConfig.getPEMFileContent() == null || commConfig.getPEMFileContent().length == 0) {
            IncompleteConfigurationException e = new IncompleteConfigurationException(ErrorCodes.getErrorStringWithExtendedInfo(4017, "Key Service PEM not set within the communication configuration."));
            e.setErrorCode(4017);
            e.setCommunicationConfiguration(commConfig);
            throw e;
        }
        // Each sub-check throws on its first problem, so only the first invalid value, in the
        // order API key, key service, trust service, digital courier, help, is carried as the
        // cause.
        try {
            checkAPIKey(commConfig.getApiKey());
            checkKeyServiceURL(commConfig.getKeyServiceUrl());
            checkTrustServiceURL(commConfig.getTrustServiceUrl());
            checkDigitalCourierURL(commConfig.getDigitalCourierUrl());
            checkHelpURL(commConfig.getHelpUrl());
        } catch (EDTUncheckedException eex) {
            IncompleteConfigurationException e = new IncompleteConfigurationException(ErrorCodes.getErrorStringWithExtendedInfo(4017, "One or more values were in valid in the communication configuration."), eex);
            e.setErrorCode(4017);
            e.setCommunicationConfiguration(commConfig);
            throw e;
        }
        return true;
    }
    
    /**
     * Determines whether the given string is null or empty.
     * 
     * @param str the string to check
     * 
     * @return true if the string is null or empty
     */   
    public static boolean isEmptyString(String str) {
        // Whitespace-only strings count as empty here, so " " returns true.
        return (str == null) || (str.trim().length() == 0);
    }

    /**
     * Checks two strings for null-safe equality.
     * 
     * @param s1 the first string
     * @param s2 the second string
     * 
     * @return true if they are equal (null or the same)
     */   
    public static boolean areStringsEqual(String s1, String s2) {
        // Starts as true so that two nulls compare equal without entering the branches.
        boolean areEqual = true;
        if ((s1 != null) || (s2 != null)) {
            // One null and one non-null is never equal; the else branch also covers s1 == null
            // with s2 non-null.
            if ((s1 != null) && (s2 == null)) {
                areEqual = false;
            } else if ((s1 == null) || (!s1.equals(s2))) {
                areEqual = false;
            }        
        }
        return areEqual;
    }
    
    /**
     * Check an email info object for validity.
     * 
     * @param sendRequest the object to check
     * 
     * @return true if the email info is valid
     * 
     * @throws EmailIllegalArgumentException thrown if the email info is not valid
     */   
    public static boolean checkEmailInfo(EmailInfo sendRequest) {
        if (sendRequest == null) {
            EmailIllegalArgumentException e = new EmailIllegalArgumentException(ErrorCodes.getErrorStringWithExtendedInfo(4005, "No email information was set."));
            e.setErrorCode(4005);
            throw e;
        }            
        // Only the sender and its address are checked for null; the address text itself is not
        // validated here.
        if ((sendRequest.getSender() == null) || (sendRequest.getSender().getAddress() == null)) {
            EmailIllegalArgumentException e = new EmailIllegalArgumentException(ErrorCodes.getErrorStringWithExtendedInfo(4006, "The specified sender is invalid."));
            e.setErrorCode(4006);
            throw e;
        }
        // At least one initial "to" recipient is required; other recipient kinds are not
        // considered.
        if ((sendRequest.getInitialToRecipients() == null) || (sendRequest.getInitialToRecipients().size() == 0)) {
            EmailIllegalArgumentException e = new EmailIllegalArgumentException(ErrorCodes.getErrorStringWithExtendedInfo(4007, "No to recipients were specified."));
            e.setErrorCode(4007);
            throw e;
        }
        return true;
    }

    /**
     * Check a registration info object for validity.
     * 
     * @param regInfo the object to check
     * 
     * @return true if the registration info is valid
     * 
     * @throws RegistrationInfoException thrown if the registration info is not valid
     */   
    public static boolean checkRegistrationInfo(RegistrationInfo regInfo) throws RegistrationInfoException {
        if (regInfo == null) {
            RegistrationInfoException e = new RegistrationInfoException(ErrorCodes.getErrorStringWithExtendedInfo(4008, "Registration Info was null."), regInfo);
            e.setErrorCode(4008);
            throw e;
        }
        // isEmptyString treats a blank, all-whitespace code the same as a missing one.
        if (isEmptyString(regInfo.getRegistrationCode())) {
            RegistrationInfoException e = new RegistrationInfoException(ErrorCodes.getErrorStringWithExtendedInfo(4004, regInfo.getRegistrationCode(), "Registration code was not provided."), regInfo);
            e.setErrorCode(4004);
            throw e;
        }
        if ((regInfo.getPassword() == null) || (isEmptyString(regInfo.getPassword().getPasswordString()))) {
            RegistrationInfoException e = new RegistrationInfoException(ErrorCodes.getErrorStringWithExtendedInfo(4009, "User's new password was not provided."), regInfo);
            e.setErrorCode(4009);
            throw e;            
        }
        // This relies on the null check just above; getPassword() is known to be non-null here. A
        // password of exactly MINIMUM_PASSWORD_LENGTH (6) passes, and 5 fails.
        if (regInfo.getPassword().getPasswordLength() < ValidationUtils.MINIMUM_PASSWORD_LENGTH) {
            String minimumLength = "" + ValidationUtils.MINIMUM_PASSWORD_LENGTH;
            // The length failure is built as a PasswordLengthException and then wrapped, so
            // callers catching RegistrationInfoException still reach the password-specific cause
            // and its minimum-length text.
            PasswordLengthException pex = new PasswordLengthException(ErrorCodes.getErrorString(4011, minimumLength), regInfo.getPassword());
            pex.setErrorCode(4011);
            String msg = ErrorCodes.getErrorString(4011, minimumLength);
            RegistrationInfoException e = new RegistrationInfoException(msg, pex, regInfo);
            e.setErrorCode(4011);
            throw e;            
        }
        // This null check must stay ahead of the loop, which calls getRecoveryQuestionAnswer()
        // again without guarding it.
        if ((regInfo.getRecoveryQuestionAnswer() == null) || (regInfo.getRecoveryQuestionAnswer().getCount() < MINIMUM_RECOVERY_QUESTIONS)) {
            RegistrationInfoException e = new RegistrationInfoException(ErrorCodes.getErrorStringWithExtendedInfo(4014, "The system (not policy) minimum is " + MINIMUM_RECOVERY_QUESTIONS), regInfo);
            e.setErrorCode(4014);
            throw e;
        }
        // The facade is looked up once, before the loop, and the registry must already hold an
        // ICU_FACADE handler for the length checks below to run.
        ICUFacade icuFacade = (ICUFacade)HandlerRegistry.getHandler(HandlerType.ICU_FACADE);
        Vector answeredQuestions = regInfo.getRecoveryQuestionAnswer().getQuestions();
        // Questions are checked in order and the first failure stops the loop; the index reported
        // in the 4015 or 4016 message is zero-based, so the first question is reported as 0.
        for (int i=0; i<answeredQuestions.size();i++) {
            // Elements are cast to String, so the question vector must hold only strings or a
            // ClassCastException escapes instead of a RegistrationInfoException.
            if (isEmptyString((String)answeredQuestions.elementAt(i))) {
                RegistrationInfoException e = new RegistrationInfoException(ErrorCodes.getErrorString(4015, ""+i), regInfo);
                e.setErrorCode(4015);
                throw e;                
            }
            String answer = regInfo.getRecoveryQuestionAnswer().getAnswerForQuestion((String)answeredQuestions.elementAt(i));
            // An empty answer and a too-short answer both raise 4016 with the same index, so
            // callers cannot tell the two cases apart from the code alone.
            if (isEmptyString(answer)) {
                RegistrationInfoException e = new RegistrationInfoException(ErrorCodes.getErrorString(4016, ""+i), regInfo);
                e.setErrorCode(4016);
                throw e;
            }
            // Length is measured through the ICU facade rather than String.length(), so the
            // minimum of six is counted the way that facade counts characters, not in UTF-16
            // units.
            if (icuFacade.getLength(answer) < MINIMUM_RECOVERY_ANSWER_LENGTH) {
                RegistrationInfoException e = new RegistrationInfoException(ErrorCodes.getErrorString(4016, ""+i), regInfo);
                e.setErrorCode(4016);
                throw e;
            }
        }
        // The EULA check runs last, so a registration with several problems reports the field
        // errors before the EULA status.
        if (regInfo.getEULAStatus() != EULAStatus.EULA_ACCEPTED) {
            EULANotAcceptedException e = new EULANotAcceptedException(ErrorCodes.getErrorStringWithExtendedInfo(4016, "Registration attempted when EULA has not been accepted."), regInfo);
            e.setErrorCode(4012);
            throw e;
        }
        return true;
    }

    /**
     * Checks a registration code for validity.
     * 
     * @param regCode the registration code to check
     * 
     * @return true if the code is valid
     * 
     * @throws RegistrationCodeFormatException thrown if the code is not valid
     */   
    public static boolean checkRegistrationCode(String regCode) throws RegistrationCodeFormatException {
        if (regCode == null) {
            RegistrationCodeFormatException e = new RegistrationCodeFormatException(ErrorCodes.getErrorStringWithExtendedInfo(4004, regCode, "The registration code is null."), regCode);
            e.setErrorCode(4004);
            throw e;
        }
        // Unlike checkRecoveryAnswers, a blank code is rejected here, using the same 4004 code as
        // null.
        if (regCode.trim().length() == 0) {
            RegistrationCodeFormatException e = new RegistrationCodeFormatException(ErrorCodes.getErrorStringWithExtendedInfo(4004, regCode, "The registration code is empty."), regCode);
            e.setErrorCode(4004);
            throw e;
        }
        return true;
    }

    /**
     * Checks a set of recovery question answers for validity.
     *
     * @param answers the answers to check
     *
     * @return true if the answers are valid
     *
     * @throws PasswordRecoveryException thrown if the answers are not valid
     */
    public static boolean checkRecoveryAnswers(String[] answers) throws PasswordRecoveryException {
        if (answers == null) {
            PasswordRecoveryException e = new PasswordRecoveryException(ErrorCodes.getErrorString(4013));
            e.setErrorCode(4013);
            throw e;
        }
        // With the system minimum of 1, an empty array fails with 4014 while a single answer may
        // pass.
        if (answers.length < MINIMUM_RECOVERY_QUESTIONS) {
            PasswordRecoveryException e = new PasswordRecoveryException(ErrorCodes.getErrorStringWithExtendedInfo(4014, "The system (not policy) minimum is " + MINIMUM_RECOVERY_QUESTIONS));
            e.setErrorCode(4014);
            throw e;
        }
        ICUFacade icuFacade = (ICUFacade)HandlerRegistry.getHandler(HandlerType.ICU_FACADE);
        for (int i=0; i<answers.length;i++) {
            // Answers are checked in order and the first null or short answer stops the loop with
            // 4016; the index in the message is zero-based.
            if (answers[i] == null) {
                PasswordRecoveryException e = new PasswordRecoveryException(ErrorCodes.getErrorString(4016, ""+i));
                e.setErrorCode(4016);
                throw e;
            }
            // Length is measured through the ICU facade; an answer of exactly
            // MINIMUM_RECOVERY_ANSWER_LENGTH (6) passes. Whitespace is not trimmed first, so
            // spaces count toward the length.
            if (icuFacade.getLength(answers[i]) < MINIMUM_RECOVERY_ANSWER_LENGTH) {
                PasswordRecoveryException e = new PasswordRecoveryException(ErrorCodes.getErrorString(4016, ""+i));
                e.setErrorCode(4016);
                throw e;
            }
        }
        return true;
    }
}
