/*
 * Maps numeric SDK error codes to message text read from a resource bundle, optionally filling
 * placeholders and appending extra detail. The constants fall into bands by leading digit: 1xxx
 * server connection, 2xxx cryptography and certificates, 4xxx input checks, 5xxx file storage,
 * 6xxx handler registry and 7xxx other operations. Every lookup goes through getErrorString(int);
 * the other three methods build on its result, so a code without a bundle entry affects them too.
 */
package com.jallatia.edt.common;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ErrorCodes
{
    /**
     * The value 1001 is also defined in ESSServerCommunicationException for its URL failure code.
     */
    public static final int CANNOT_CONNECT_TO_URL = 1001;
    public static final int INVALID_RESPONSE = 1002;
    public static final int CANNOT_CREATE_SECURE_CHANNEL = 1003;

    public static final int INVALID_SECURE_ID = 4001;
    public static final int INVALID_API_KEY = 4002;
    public static final int INVALID_URL = 4003;
    public static final int INVALID_REGISTRATION_CODE = 4004;
    public static final int MISSING_EMAIL_INFO = 4005;
    public static final int INVALID_SENDER = 4006;
    public static final int MISSING_TO_RECIPIENTS = 4007;
    public static final int MISSING_REGISTRATION_INFO = 4008;
    public static final int MISSING_PASSWORD = 4009;
    public static final int INVALID_CURRENT_PASSWORD = 4010;
    public static final int INVALID_PASSWORD_LENGTH = 4011;
    public static final int MISSING_ACCEPT_EULA = 4012;
    public static final int MISSING_RECOVERY_QUESTIONS = 4013;
    public static final int INSUFFICIENT_RECOVERY_QUESTIONS = 4014;
    public static final int RECOVERY_QUESTION_TOO_SHORT = 4015;
    public static final int RECOVERY_ANSWER_TOO_SHORT = 4016;
    public static final int INVALID_CONFIGURATION = 4017;

    public static final int INVALID_KEY = 2001;
    public static final int INVALID_IV = 2002;
    public static final int AES_ENCRYPT_FAIL = 2003;
    public static final int AES_DECRYPT_FAIL = 2004;
    public static final int INVALID_P_PARAMETER = 2005;
    public static final int INVALID_G_PARAMETER = 2006;
    public static final int DH_GENERATION_FAIL = 2007;
    public static final int INVALID_PRIVATE_KEY = 2008;
    public static final int INVALID_PUBLIC_KEY = 2009;
    public static final int INVALID_DATA_SIZE = 2010;
    public static final int GENERATE_RANDOM_DATA_FAIL = 2011;
    public static final int INVALID_HASH_ALGORITHM = 2012;
    public static final int INVALID_CERTIFICATE = 2501;
    public static final int CANNOT_CREATE_PKCS7 = 2502;
    public static final int INVALID_BYTE_REPRESENTATION = 2503;
    public static final int SIGN_FAIL = 2504;
    public static final int INVALID_KEY_SIZE = 2505;
    public static final int MISSING_RSA_ALGORITHM = 2506;
    public static final int INVALID_COMMON_NAME = 2507;
    public static final int CSR_FAIL = 2508;
    public static final int INVALID_ISSUER = 2509;
    public static final int CERTIFICATE_GENERATION_FAIL = 2510;
    public static final int CANNOT_LOAD_CERTIFICATE = 2511;
    public static final int CANNOT_LOAD_KEY = 2512;
    public static final int CANNOT_LOAD_PKCS12 = 2513;
    public static final int CANNOT_FIND_CANONICAL_NAME = 2514;
    public static final int CANNOT_DELETE_CERTIFICATE = 2515;
    public static final int CANNOT_ENUMERATE_CERTIFICATE = 2516;
    public static final int CANNOT_RETRIEVE_CHAIN = 2517;
    public static final int CANNOT_RETIREVE_KEY = 2518;
    public static final int CANNOT_ADD_KEY = 2519;
    public static final int CANNOT_FIND_ALIAS = 2520;
    public static final int INVALID_PKCS7 = 2521;
    public static final int VERIFY_PKCS7_FAIL = 2522;
    public static final int DECRYPT_PKCS7_FAIL = 2523;
    public static final int CANNOT_FIND_KEY = 2524;

    public static final int CANNOT_STORE_FILE = 5001;
    public static final int CANNOT_CALCULATE_HASH = 5002;
    public static final int INVALID_FILE_TO_STORE = 5003;
    public static final int INVALID_FILE_NAME = 5004;
    public static final int INVALID_FILE_CONTENT = 5005;
    public static final int CANNOT_RETRIEVE_FILE = 5006;

    /**
     * Declared out of numeric order; the three handler codes are 6001 to 6003 regardless.
     */
    public static final int INVALID_HANDLER_TYPE = 6002;
    public static final int MISSING_HANDLER = 6001;
    public static final int INVALID_HANDLER = 6003;

    public static final int CANNOT_SETUP_DC = 7001;
    public static final int INVALID_EMAIL_ADDRESS = 7002;
    public static final int KEYDRAW_FOR_PASSWORDCHANGE_FAIL = 7003;

    /**
     * The platform separator is used, so extended messages break lines the way the running system
     * expects.
     */
    private static final String LINE_BREAK = System.getProperty("line.separator");
    /**
     * Loaded once when the class initializes; if the bundle cannot be found, getBundle throws and
     * the class fails to initialize, so every later use of ErrorCodes fails too.
     */
    private static ResourceBundle bundle = ResourceBundle.getBundle("com.jallatia.edt.internal.common.error_messages");

    public static String getErrorString(int id)
    {
        String result = null;
        try
        {
            // Keys are the decimal code as text, so code 2503 looks up the key "2503".
            result = bundle.getString("" + id);
        }
        catch (MissingResourceException e)
        {
            // do nothing, if there is no message associated with the code
        }
        // A code without an entry yields null rather than an exception, so constructors passing
        // this value to super get a null detail message.
        return result;
    }

    public static String getErrorString(int id, String... param)
    {
        String result = getErrorString(id);
        // MessageFormat fills {0}, {1} and so on from param in order; a message such as "Cannot
        // open {0}" with param "a.txt" becomes "Cannot open a.txt".
        return result == null ? null : new MessageFormat(result).format(param);
    }

    public static String getErrorStringWithExtendedInfo(int id, String extendedInfo)
    {
        // String concatenation renders a null message as the text "null", so a code without an
        // entry still returns "null" followed by the line break and extendedInfo.
        return getErrorString(id) + LINE_BREAK + extendedInfo;
    }

    public static String getErrorStringWithExtendedInfo(int id, String extendedInfo, String... param)
    {
        String errorMsg = getErrorString(id, param);
        // Here a missing message returns null instead of appending the extended info.
        return errorMsg == null ? null : errorMsg + LINE_BREAK + extendedInfo;
    }
}
