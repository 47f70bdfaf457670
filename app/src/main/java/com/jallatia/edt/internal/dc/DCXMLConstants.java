/*
 * Fixed strings for the courier XML exchange: operation names, response element names, a policy
 * name with its yes and no values, the placeholder challenge and the two delivery modes.
 */
package com.jallatia.edt.internal.dc;

public interface DCXMLConstants {
    public static final String OPERATION_POST_MESSAGE =
            "DCPOSTMESSAGE";

    public static final String OPERATION_POST_RECIPIENTS =
            "DCPOSTRECIPIENTS";

    public static final String RESPONSE_ATTRIBUTE_MESSAGE_ID =
            "RefId";

    public static final String RESPONSE_ATTRIBUTE_EMAIL =
            "Email";

    public static final String RESPONSE_ATTRIBUTE_PUBLIC_CERTIFICATE =
            "X509";

    public static final String POLICY_NOTIFY_ON_WRONG_DC_RECIPIENT =
            "DC_NOTIFY_SENDER_FOR_WRONG_DC_RECIPIENT";

    public static final String POLICY_VALUE_YES = "yes";

    public static final String POLICY_VALUE_NO = "no";

    /**
     * DCXMLSchema writes this same question text, with an empty answer, for a recipient that has
     * no challenge.
     */
    public static final String CHALLENGE_BLANK_QUESTION =
            "__registered__";

    public static final String CHALLENGE_BLANK_ANSWER = "";

    public static final String VALUE_DELIVERYMODE_SMTP =
            "SMTP";

    public static final String VALUE_DELIVERYMODE_HTTP =
            "HTTP";
}
