/*
 * Builds the XML request text that registers a courier message's sender and recipients with the
 * server. DC_POST_RECIPIENTS assembles the sender block, its policies and the To, Cc and Bcc lists
 * through the helper builders. wrap then adds the XML declaration, the Info root, the Query name
 * and a fixed version. Element text taken from names, addresses and challenge questions goes
 * through escapeXml, while challenge answers are sent only as hex hashes.
 */
package com.jallatia.edt.internal.dc;

import com.jallatia.edt.common.ESSServerCommunicationException;
import com.jallatia.edt.common.ErrorCodes;
import com.jallatia.edt.common.email.EmailInfo;
import com.jallatia.edt.common.email.SecureEmailRecipient;
import com.jallatia.edt.common.registry.CryptographyFacade;
import com.jallatia.edt.common.registry.HandlerRegistry;
import com.jallatia.edt.common.registry.HandlerType;
import com.jallatia.edt.common.registry.LoggingFacade;
import com.jallatia.edt.internal.util.ByteUtils;

import java.util.Hashtable;
import java.util.Vector;

public class DCXMLSchema {
    protected static final String VERSION_MAJOR = "2";
    protected static final String VERSION_MINOR = "0";
    /**
     * One logger for the class; the generated request text is written to it at debug level.
     */
    private static LoggingFacade logger = ((LoggingFacade) HandlerRegistry
            .getHandler(HandlerType.LOG_FACADE)).getLogger(
            com.jallatia.edt.internal.dc.DCXMLSchema.class);

    /**
     * Throws ESSServerCommunicationException with code 4005 when email_info is null. The sender's
     * Email element carries secureID rather than an address from email_info. The sender Contact is
     * empty when the sender has no display name.
     */
    public static String DC_POST_RECIPIENTS(String secureID,
                                             EmailInfo email_info, Hashtable options) {
        if (email_info == null) {
            ESSServerCommunicationException exp = new ESSServerCommunicationException(
                    ErrorCodes
                            .getErrorStringWithExtendedInfo(
                                    4005,
                                    "Could not create request XML as no info was provided."));
            exp.setErrorCode(4005);
            throw exp;
        }
        StringBuffer request_xml = new StringBuffer();

        request_xml.append("<Sender>\n");

        request_xml.append("<Addressee>\n");
        request_xml
                .append("<Contact>"
                        + (email_info.getSender().getDisplayName() != null ?
                        escapeXml(email_info.getSender().getDisplayName()) : "")
                        + "</Contact>\n");

        request_xml.append("<Email>" + escapeXml(secureID) + "</Email>\n");
        request_xml.append("</Addressee>\n");

        request_xml.append("<Policies>\n");
        request_xml
                .append(createXMLForPolicy(
                        "DC_NOTIFY_SENDER_MAIL_HAS_BEEN_READ",
                        getOptionValue(
                                "DC_NOTIFY_SENDER_MAIL_HAS_BEEN_READ",
                                options)));

        // Always sent as no, whatever the options hold.
        request_xml
                .append(createXMLForPolicy(
                        "DC_NOTIFY_SENDER_FOR_WRONG_DC_RECIPIENT",
                        "no"));

        request_xml.append("</Policies>\n");

        request_xml.append("</Sender>\n");

        request_xml.append("<ToList>\n");
        request_xml.append(createXMLForRecipients(email_info
                .getInitialToRecipients()));
        request_xml.append("</ToList>\n");

        request_xml.append("<CcList>\n");
        // Cc and Bcc recipients are written only when their lists are non-null, but the list
        // elements are written either way, so an absent list gives an empty element.
        if (email_info.getInitialCcRecipients() != null) {
            request_xml.append(createXMLForRecipients(email_info
                    .getInitialCcRecipients()));
        }

        request_xml.append("</CcList>\n");

        request_xml.append("<BccList>\n");
        if (email_info.getInitialBccRecipients() != null) {
            request_xml.append(createXMLForRecipients(email_info
                    .getInitialBccRecipients()));
        }

        request_xml.append("</BccList>\n");

        String request = wrap("DCPOSTRECIPIENTS", request_xml.toString());

        // The second call logs the complete request, including the hashed challenge answers.
        logger.debug("POST RECIPIENT XML generated");
        logger.debug(request);

        return request;
    }

    /**
     * Name and value are inserted as given, without escaping; the callers here pass fixed policy
     * names and the yes or no returned by getOptionValue.
     */
    protected static StringBuffer createXMLForPolicy(String policy,
                                                     String value) {
        StringBuffer policy_xml = new StringBuffer();
        policy_xml.append("<Policy>\n");
        policy_xml.append("<Name>" + policy + "</Name>\n");
        policy_xml.append("<Value>" + value + "</Value>\n");
        policy_xml.append("</Policy>\n");

        return policy_xml;
    }

    /**
     * Writes one Addressee per element of recipients, in vector order, casting each element to
     * SecureEmailRecipient.
     */
    protected static StringBuffer createXMLForRecipients(Vector recipients) {
        StringBuffer addressee_xml = new StringBuffer();

        for (int i = 0; i < recipients.size(); ++i) {
            SecureEmailRecipient recipient = (SecureEmailRecipient) recipients
                    .elementAt(i);

            addressee_xml.append("<Addressee>\n");
            // Recipients with credentials get SMTP delivery; all others get HTTP.
            addressee_xml
                    .append("<DeliveryMethod>"
                            + (
                            !(recipient.hasCredentials()) ?
                                    "HTTP"
                                    : "SMTP") + "</DeliveryMethod>\n");

            // The Contact element is left out entirely when the recipient has no display name.
            if (recipient.getDisplayName() != null) {
                addressee_xml.append("<Contact>"
                        + (recipient.getDisplayName() != null ?
                        escapeXml(recipient.getDisplayName()) : "")
                        + "</Contact>\n");
            }

            addressee_xml.append("<Email>" + escapeXml(recipient.getAddress())
                    + "</Email>\n");

            addressee_xml.append("<Challenge>\n");
            // Without a challenge, the placeholder question and an empty answer are sent; with
            // one, the question is escaped and the answer hashed.
            if (recipient.getChallenge() == null) {
                addressee_xml
                        .append("<Question>__registered__</Question>\n");
                addressee_xml.append("<Answer></Answer>\n");
            } else {
                addressee_xml.append("<Question>"
                        + escapeXml(recipient.getChallenge()) + "</Question>\n");
                addressee_xml.append("<Answer>"
                        + hashChallengeAnswer(recipient.getAnswer())
                        + "</Answer>\n");
            }

            addressee_xml.append("</Challenge>\n");

            addressee_xml.append("</Addressee>\n");
        }

        return addressee_xml;
    }

    /**
     * Returns yes only when the option maps to Boolean.TRUE; a missing key, Boolean.FALSE or any
     * other value gives no. Example: a map holding DC_NOTIFY_SENDER_MAIL_HAS_BEEN_READ =
     * Boolean.TRUE gives yes, while the string true gives no.
     */
    protected static String getOptionValue(String option, Hashtable options) {
        if (options.containsKey(option)) {
            Object option_obj = options.get(option);
            if (Boolean.TRUE.equals(option_obj))
                return "yes";
            if (Boolean.FALSE.equals(option_obj))
                return "no";
        } else if ("DC_NOTIFY_SENDER_MAIL_HAS_BEEN_READ"
                .equals(option)) {
            return "no";
        }
        return "no";
    }

    /**
     * Trims, removes spaces and lowercases before hashing, so Blue Sky and bluesky hash alike.
     * getBytes uses the platform default charset, and the facade is called with algorithm selector
     * 1. The digest comes back as a hex string.
     */
    protected static String hashChallengeAnswer(String challenge_answer) {
        return ByteUtils
                .byteArrayToHexString(((CryptographyFacade) HandlerRegistry
                        .getHandler(HandlerType.CRYPTOGRAPHY_FACADE)).hash(
                                challenge_answer.trim().replaceAll(" ", "")
                                        .toLowerCase().getBytes(), 1));
    }

    /**
     * Query and body are appended unescaped, so body must already be well-formed XML text. The
     * Version element repeats VERSION_MAJOR and VERSION_MINOR as literals.
     */
    protected static String wrap(String query, String body) {
        StringBuffer wrapped_request = new StringBuffer();
        wrapped_request.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        wrapped_request.append("<Info>\n");
        wrapped_request.append("<Query>" + query + "</Query>\n");
        wrapped_request.append(body);

        wrapped_request.append("<Version>\n");
        wrapped_request.append("<Major>2</Major>\n");
        wrapped_request.append("<Minor>0</Minor>\n");
        wrapped_request.append("</Version>\n");

        wrapped_request.append("</Info>\n\n");
        return new String(wrapped_request);
    }

    // escapes XML markup characters in element text; null stays null
    private static String escapeXml(String text) {
        if (text == null)
            return null;
        // All five XML special characters are replaced, ampersand included, so text that already
        // contains an entity is escaped again: &lt; becomes &amp;lt;.
        StringBuffer escaped = new StringBuffer();
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            switch (c) {
            case '&':
                escaped.append("&amp;");
                break;
            case '<':
                escaped.append("&lt;");
                break;
            case '>':
                escaped.append("&gt;");
                break;
            case '"':
                escaped.append("&quot;");
                break;
            case '\'':
                escaped.append("&apos;");
                break;
            default:
                escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
