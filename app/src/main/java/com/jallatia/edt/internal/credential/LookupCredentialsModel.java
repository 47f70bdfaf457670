/*
 * Looks up the public certificates of an email's recipients on a trust server and stores them on
 * the recipient objects. invoke checks the URL, escapes each address into a certificate-lookup XML
 * request, posts it and reads the reply. Error or status replies with no Subject elements end the
 * call early. Otherwise each Subject becomes a LookupResult keyed by its email and is matched back
 * to the recipients. The outcome is left in fResponse for getResponse, and the EmailInfo passed in
 * is changed in place.
 */
package com.jallatia.edt.internal.credential;

import com.jallatia.edt.common.ESSServerCommunicationException;
import com.jallatia.edt.common.ErrorCodes;
import com.jallatia.edt.common.email.EmailInfo;
import com.jallatia.edt.common.email.SecureEmailRecipient;
import com.jallatia.edt.common.registry.CryptographyFacade;
import com.jallatia.edt.common.registry.HandlerRegistry;
import com.jallatia.edt.common.registry.HandlerType;
import com.jallatia.edt.common.registry.LoggingFacade;
import com.jallatia.edt.credential.domain.ResponseCode;
import com.jallatia.edt.internal.common.AbstractServiceModel;
import com.jallatia.edt.internal.common.EDTRuntimeException;
import com.jallatia.edt.internal.common.ValidationUtils;
import com.jallatia.edt.internal.common.communication.XMLConnection;
import com.jallatia.edt.internal.common.communication.XMLSchema;
import com.jallatia.edt.internal.util.Base64;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LookupCredentialsModel extends AbstractServiceModel {

    protected LoggingFacade logger = ((LoggingFacade)HandlerRegistry.getHandler(HandlerType.LOG_FACADE)).getLogger(EnrollCredentialsModel.class);

    protected CryptographyFacade fHelper = (CryptographyFacade)HandlerRegistry.getHandler(HandlerType.CRYPTOGRAPHY_FACADE);

    protected String fSecureId;

    protected EmailInfo fInfo;

    protected String fApplication;

    /**
     * Stays null until invoke sets it; invoke returns without setting it when the URL check fails
     * or the server sends a status this class does not recognise.
     */
    protected ResponseCode fResponse;
    /**
     * Constructs a LookupCredentialsModel.
     */
    public LookupCredentialsModel(String provider, String secureId, EmailInfo info, String application) {
        super(provider);
        fSecureId = secureId;
        fInfo = info;
        fApplication = application;
    }

    public ResponseCode getResponse()
    {
        return fResponse;
    }
    public void invoke() throws ESSServerCommunicationException {
        //validate the url of server

        if(!ValidationUtils.checkURL(fUrl)){
            // An invalid URL ends the call quietly, with no exception and no request, and
            // fResponse keeps its previous value.
            return;
        }

        //if no recips, just return success
        if (fInfo == null || fInfo.getAllRecipients() == null || fInfo.getAllRecipients().size()==0) {
            // A null EmailInfo, a null recipient list or an empty list counts as success without
            // contacting the server.
            fResponse = ResponseCode.SUCCESS;
            return;
        }


        // Collect all the email address from the EmailInfo
        Vector recips = fInfo.getAllRecipients();
        String[] emailArray = new String[recips.size()];
        String temp;
        for (int i=0;i<emailArray.length ;i++ ) {
            temp = ((SecureEmailRecipient)recips.elementAt(i)).getAddress();
            if(ValidationUtils.isEmptyString(temp))
            {
                // An empty address aborts the whole lookup with error 7002 before any request is
                // sent.
                EDTRuntimeException e = new EDTRuntimeException(ErrorCodes.getErrorString(7002, temp));
                e.setErrorCode(7002);
                throw e;

            }
            emailArray[i] = temp;

            // escape characters that would break the XML request
            emailArray[i]=emailArray[i].replaceAll("&", "&amp;");
            // The ampersand is replaced first so the entities added by later replacements are not
            // escaped again; for example a<b&c becomes a&lt;b&amp;c.
            emailArray[i]=emailArray[i].replaceAll("<", "&lt;");
            emailArray[i]=emailArray[i].replaceAll(">", "&gt;");
            emailArray[i]=emailArray[i].replaceAll("%", "&#37;");
        }

        //do lookup
        String request = XMLSchema.TS_CERTLOOKUP(emailArray, XMLSchema.PERMIT(fSecureId, "123"), fApplication);
        Document document = null;

        try{
            document = XMLConnection.postXML(fUrl, request);
        }
        catch(Exception e)
        {
            throw getCommunicationException(request, "Could not perform lookup.", e);
        }

        if(document == null)
        {
            throw this.getCommunicationResponseException(request, "Lookup response was empty.");
        }

        //check if the document contains some errors

        NodeList respNodes = document.getElementsByTagName("Response");
        NodeList subjectNodes = document.getElementsByTagName("Subject");

        //check exception
        NodeList exceptionNodes = document.getElementsByTagName("ExceptionCondition");
        // A server exception is reported only when no Subject came back. Its first child text
        // becomes the message, and a missing or empty text falls through to the status checks.
        if(exceptionNodes != null && exceptionNodes.getLength() > 0 && (subjectNodes == null || subjectNodes.getLength() == 0))
        {
            NodeList exChildNodes = exceptionNodes.item(0).getChildNodes();
            if(exChildNodes != null && exChildNodes.getLength() > 0)
            {
            	 Node node = exChildNodes.item(0);
                 String exStr = node.getNodeValue();
                 if(exStr != null && exStr.length() > 0)
                 {
                     logger.warn("Exception in TS Lookup on server side:" + exStr);
                     throw this.getCommunicationResponseException(request, "Exception in TS Lookup on server side:" + exStr);
                 }
            }
        }

        // Status replies are also honoured only without Subjects. DENIED, UNKNOWN, REJECTED and
        // READONLY, in any case, set fResponse, and any other text returns with fResponse
        // unchanged.
        if(respNodes != null && respNodes.getLength() > 0 && (subjectNodes == null || subjectNodes.getLength() == 0))
        {
        	NodeList resChildNodes = respNodes.item(0).getChildNodes();
            if(resChildNodes != null && resChildNodes.getLength() > 0)
            {
                Node node = resChildNodes.item(0);
                String respStr = node.getNodeValue();
                if("DENIED".equalsIgnoreCase(respStr))
                {
                    fResponse = ResponseCode.DENIED;
                    return;
                }
                else if("UNKNOWN".equalsIgnoreCase(respStr))
                {
                    fResponse = ResponseCode.UNKNOWN;
                    return;
                }
                else if("REJECTED".equalsIgnoreCase(respStr))
                {
                    fResponse = ResponseCode.REJECTED;
                    return;
                }
                else if("READONLY".equalsIgnoreCase(respStr))
                {
                    fResponse = ResponseCode.READONLY;
                }
                return;
            }
        }
        // Reached without Subjects only when there was no usable exception text and no Response
        // element with child nodes.
        if(subjectNodes == null || subjectNodes.getLength() == 0)
        {
            throw this.getCommunicationResponseException(request, "No subject response was returned by server.");
        }
        //get the subject tags
        //the tags and the values will be saved in the LookupResult Object
        LookupResult tempResult;
        NodeList tempList;
        Node tempNode;
        String tempNodeName;
        String tempNodeValue;
        //email address of recipient is the unique identifier
        Hashtable resultHashTable = new Hashtable();
        //there can be more than one subject tag in the result,
        //each subject holds the certificate status of one address.
        for(int i = 0; i < subjectNodes.getLength(); i++)
        {
            // Only the Email, Status, CN and X509 children are kept. An empty child element has no
            // first child and is skipped, so its field stays null.
            tempList = subjectNodes.item(i).getChildNodes();
            tempResult = new LookupResult();

            for(int j = 0; j < tempList.getLength(); j++)
            {
                tempNode = tempList.item(j);
                tempNodeName = tempNode.getNodeName();

                if(tempNode.getFirstChild() == null)
                {
                    continue;
                }
                tempNodeValue = tempNode.getFirstChild().getNodeValue();

                if("Email".equals(tempNodeName))
                {
                    tempResult.setEmail(tempNodeValue);
                }
                else if("Status".equals(tempNodeName))
                {
                    tempResult.setStatus(tempNodeValue);
                }
                else if("CN".equals(tempNodeName))
                {
                    tempResult.setCN(tempNodeValue);
                }
                else if("X509".equals(tempNodeName))
                {
                    tempResult.setX509(tempNodeValue);
                }
            }
            // Hashtable rejects null keys, so a Subject without a usable Email throws
            // NullPointerException here; a repeated email overwrites the earlier result.
            resultHashTable.put(tempResult.getEmail(), tempResult);
        }

        //fill in the corresponding email address and the public key certificate.
        SecureEmailRecipient tempEmailRecipient;

        for(int i = 0;i<recips.size();i++)
        {
            tempEmailRecipient = (SecureEmailRecipient)recips.elementAt(i);
            // Matching is an exact, case-sensitive comparison between the recipient's unescaped
            // address and the Email text the server returned.
            tempResult = (LookupResult) resultHashTable.get(tempEmailRecipient.getAddress());

            // Only a status of exactly FOUND attaches a certificate, decoded from Base64 X509
            // text. Other statuses leave the recipient untouched.
            if(tempResult != null && "FOUND".equals(tempResult.getStatus()))
            {
                tempEmailRecipient.setPublicCertificate(Base64.decode(tempResult.getX509().getBytes()));
            }
        }

        // Runs after every found certificate has been attached, so the EmailInfo update sees all
        // of them.
        fInfo.updateFromTrustLookup();

        fResponse = ResponseCode.SUCCESS;
    }

    /**
     * Holder for the fields of one Subject element, kept as the raw strings from the response.
     */
    class LookupResult
    {

        protected String fCN;
        protected String fEmail;
        protected String fStatus;
        protected String fX509;

        public String getCN()
        {
            return fCN;
        }

        public String getEmail()
        {
            return fEmail;
        }

        public String getStatus()
        {
            return fStatus;
        }

        public String getX509()
        {
            return fX509;
        }

        public void setCN(String s)
        {
            fCN = s;
        }

        public void setEmail(String s)
        {
            fEmail = s;
        }

        public void setStatus(String s)
        {
            fStatus = s;
        }

        public void setX509(String s)
        {
            fX509 = s;
        }
    }
}
