package com.jallatia.edt.internal.common.communication;

import org.w3c.dom.Document;

/**
 * Wrapper object for the XML response from postXML, holding the response
 * Document and the session.
 * @see XMLConnection
 *
 */
public class PostXMLResponse {

    /**
     * A plain holder with no validation. Callers treat a null document as an empty response and
     * reuse the session for later calls.
     */
    private String session;
    
    private Document document;

    public Document getDocument() {
        return document;
    }

    public String getSession() {
        return session;
    }

    public void setDocument(Document document) {
        this.document = document;
    }

    public void setSession(String session) {
        this.session = session;
    }

}
