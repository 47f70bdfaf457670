/*
 * Fetches the recovery questions registered for a secure ID. invoke posts a KS_PWDRECOVER request
 * to the URL and returns the text of each Challenge element in document order. A failed post or a
 * null reply throws. A reply not confirmed OK, or one without Challenge elements, yields an empty
 * array instead of an error.
 */
package com.jallatia.edt.internal.credential;

import com.jallatia.edt.common.registry.HandlerRegistry;
import com.jallatia.edt.common.registry.HandlerType;
import com.jallatia.edt.common.registry.LoggingFacade;
import com.jallatia.edt.internal.common.AbstractServiceModel;
import com.jallatia.edt.internal.common.communication.XMLConnection;
import com.jallatia.edt.internal.common.communication.XMLSchema;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class RetrieveRecoveryQuestionsModel extends AbstractServiceModel {
    protected String fSecureID;
    private LoggingFacade logger = ((LoggingFacade) HandlerRegistry.getHandler(HandlerType.LOG_FACADE))
            .getLogger(RetrieveRecoveryQuestionsModel.class);

    public RetrieveRecoveryQuestionsModel(String url, String secureID) {
        super(url);
        fSecureID = secureID;
    }

    public String[] invoke() {
        Document xmlResponse;
        String[] recoveryQuestions;

        String request = XMLSchema.KS_PWDRECOVER(fSecureID);

        try {
            xmlResponse = XMLConnection.postXML(fUrl, request);
        } catch (Exception e) {
            throw getCommunicationException(request, "Could not retrieve recovery questions.", e);
        }

        if (xmlResponse == null) throw getCommunicationResponseException(request, "Recovery question response was empty.");

        // A rejected reply is logged with the secure ID and returned as an empty array, so callers
        // cannot tell it apart from a reply that holds no challenges.
        if (!XMLConnection.checkXMLResponse(xmlResponse, "KS_PWDRECOVER", "OK")) {
            logger.warn("Recovery questions were not retrieved.  Is the secure ID known? " + fSecureID);
            recoveryQuestions = new String[0];
        } else {
            NodeList challengeList = xmlResponse.getElementsByTagName("Challenge");
            if (challengeList == null || challengeList.getLength() == 0) {
                recoveryQuestions = new String[0];
            } else {
                recoveryQuestions = new String[challengeList.getLength()];
                for (int i = 0; i < challengeList.getLength(); i++) {
                    // Only the first child node's value is taken, so each Challenge is expected to
                    // hold its question as a single text node.
                    recoveryQuestions[i] = challengeList.item(i).getFirstChild().getNodeValue();
                }
            }
        }
        return recoveryQuestions;
    }
}
