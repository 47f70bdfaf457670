package com.jallatia.edt.digitalcourier;

/**
 * Holds the result of a Digital Courier ("read receipt") setup: the optional message id, the Digital Courier destination email
 * address and the public certificate to use for the email being sent.
 */
public class DigitalCourierInfo {

    /**
     * A string representing the message id.
     */
    private String fMessageID;

    /**
     * An email address in a call to the method on DigitalCourierService setupDigitalCourier.
     */
    private String fDCDestinationEmail;

    /**
     * The public certificate that will be attached to the email being sent.
     */
    private byte[] fPublicCertificate;

    /**
     * Constructs an instance of {@link DigitalCourierInfo}.
     * 
     * @param messageID
     *            a string representing the message id.
     * @param destinationEmail
     *            the email address set in the {@link DigitalCourierService#setupDigitalCourier(EmailInfo, Hashtable)} method.
     * @param nextPublicKey
     *            the public certificate of the digital courier profile.
     */
    public DigitalCourierInfo(String messageID, String destinationEmail, byte[] nextPublicKey) {
        fMessageID = messageID;
        fDCDestinationEmail = destinationEmail;
        // The array is stored as passed, so later changes by the caller are visible through
        // getPublicCertificate.
        fPublicCertificate = nextPublicKey;
    }

    /**
     * Returns the email address set in the {@link DigitalCourierService#setupDigitalCourier(EmailInfo, Hashtable)} method.
     * 
     * @return an email address.
     */
    public String getDigitalCourierEmailAddress() {
        return fDCDestinationEmail;
    }

    /**
     * @return the message id label inserted in the body of the email to be sent, or an empty string when there is no message id.
     */
    public String getMessageIdText() {
        // Null message id yields an empty string so callers can always prepend the result to the
        // body; otherwise the label ends in CRLF, e.g. id "42" gives "[MsgID:42]\r\n".
        return (fMessageID == null) ? new String() : "[MsgID:" + fMessageID + "]\r\n";
    }

    /**
     * Returns the certificate associated with the given digital courier setup.
     * 
     * @return the certificate for the digital courier setup.
     */
    public byte[] getPublicCertificate() {
        // Returns the stored array itself; callers that modify it change this object's
        // certificate.
        return fPublicCertificate;
    }
}
