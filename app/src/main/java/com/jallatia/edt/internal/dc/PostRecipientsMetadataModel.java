/*
 * Sends the recipient registration request for one message and turns the server's reply into a
 * DigitalCourierInfo. invoke posts the XML from DCXMLSchema.DC_POST_RECIPIENTS to the URL given to
 * the constructor. It then checks the reply for the message ID, destination email and certificate
 * elements, and stores the result both in this model and on the EmailInfo.
 */
package com.jallatia.edt.internal.dc;

import com.jallatia.edt.common.email.EmailInfo;
import com.jallatia.edt.digitalcourier.DigitalCourierInfo;
import com.jallatia.edt.internal.common.AbstractServiceModel;
import com.jallatia.edt.internal.common.communication.XMLConnection;
import com.jallatia.edt.internal.util.Base64;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class PostRecipientsMetadataModel extends
        AbstractServiceModel {
    protected DigitalCourierInfo fDCInfo;
    protected String fSecureId;
    protected EmailInfo fInfo;
    protected Hashtable fOptions;

    public PostRecipientsMetadataModel(String url, String secureId,
                                       EmailInfo info, Hashtable options) {
        super(url);
        fSecureId = secureId;
        fInfo = info;
        fOptions = options;
    }

    /**
     * Null until invoke completes successfully.
     */
    public DigitalCourierInfo getDCInfo() {
        return this.fDCInfo;
    }

    public void invoke() {
        String xml = DCXMLSchema.DC_POST_RECIPIENTS(fSecureId, fInfo, fOptions);

        Document response = null;
        try {
            // Any failure while posting is rethrown as the communication exception built with the
            // request XML.
            response = XMLConnection.postXML(fUrl, xml);
        } catch (Exception e) {
            throw getCommunicationException(xml,
                    "Could not register DC message (recipients).", e);
        }

        if (response == null) {
            throw getCommunicationResponseException(xml,
                    "DC registration (recipients) was empty.");
        }

        // Only the first RefId element is read, and it must have a child node, whose value becomes
        // the message ID; Email and X509 are checked the same way.
        NodeList nodes = response.getElementsByTagName("RefId");
        if ((nodes == null) || (nodes.item(0) == null)
                || (nodes.item(0).getFirstChild() == null)) {
            throw getCommunicationResponseException(xml,
                    "The response was empty or did not include a message ID.");
        }

        String messageId = nodes.item(0).getFirstChild().getNodeValue();

        nodes = response.getElementsByTagName("Email");
        if ((nodes == null) || (nodes.item(0) == null)
                || (nodes.item(0).getFirstChild() == null)) {
            throw getCommunicationResponseException(xml,
                    "The response did not include a destination email.");
        }

        String email = nodes.item(0).getFirstChild().getNodeValue();

        nodes = response.getElementsByTagName("X509");
        if ((nodes == null) || (nodes.item(0) == null)
                || (nodes.item(0).getFirstChild() == null)) {
            throw getCommunicationResponseException(xml,
                    "The response did not include a public certificate.");
        }

        // The certificate text is trimmed first, so leading or trailing whitespace in the element
        // never reaches the Base64 decoder.
        byte[] certificate = Base64.decode(nodes.item(0).getFirstChild()
                .getNodeValue().trim().getBytes());

        this.fDCInfo = new DigitalCourierInfo(messageId, email, certificate);
        // fInfo is updated in place, so the caller's EmailInfo carries the result as well.
        this.fInfo.setDigitalCourierInfo(this.fDCInfo);
    }
}
