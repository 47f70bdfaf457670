/*
 * Sends XML request text through the URL connection facade taken from the handler registry, parses
 * the server's reply into a DOM Document, and checks parsed replies for an expected outcome. Both
 * postXML variants send first and then parse with parseXML. A parse failure becomes a
 * ParseServerResponseException carrying error code 1002, the URL, the request and the raw reply.
 * checkXMLResponse reads the first Response and Status elements of a parsed reply and logs
 * rejections or ExceptionCondition details, reading each detail with getValueOfChild. All members
 * are static and share only the logger.
 */
package com.jallatia.edt.internal.common.communication;

import com.jallatia.edt.common.ESSServerCommunicationException;
import com.jallatia.edt.common.ErrorCodes;
import com.jallatia.edt.common.registry.ConnectionFacade;
import com.jallatia.edt.common.registry.HandlerRegistry;
import com.jallatia.edt.common.registry.HandlerType;
import com.jallatia.edt.common.registry.LoggingFacade;
import com.jallatia.edt.internal.common.ParseServerResponseException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class XMLConnection
{
    /**
     * Resolved once when the class initializes, so the registry must already hold a LOG_FACADE
     * handler by then; the cast result is used at once.
     */
    private static LoggingFacade logger = ((LoggingFacade) HandlerRegistry.getHandler(HandlerType.LOG_FACADE)).getLogger(XMLConnection.class);

    /**
     * Returns true only when the first Response element's first child text equals responseType
     * exactly and the first Status element's first child text, after trim, equals statusValue. For
     * example, Response text KS_ACCTCHECK with Status text " OK " passes for responseType
     * KS_ACCTCHECK and statusValue OK. Response text with a trailing space fails, since only the
     * Status text is trimmed.
     */
    public static boolean checkXMLResponse(Document xmlResponse, String responseType,
                                           String statusValue)
    {
        // Starts false so that every early return and every failed check reports failure without
        // another assignment.
        boolean isSuccess = false;

        // Check null method parameters
        if (responseType == null || statusValue == null)
            return isSuccess;

        // Response tag
        NodeList responseTag = xmlResponse.getElementsByTagName("Response");

        // Check response tag content
        if ((responseTag != null) &&
            (responseTag.getLength() != 0) &&
            (responseTag.item(0) != null) &&
            (responseTag.item(0).getFirstChild() != null))
        {
            // Check for the expected response
            if (!responseType.equals(responseTag.item(0).getFirstChild().getNodeValue()))
            {
                // Response was not the one you want ...
                logger.warn("Server rejected request: " +
                            responseTag.item(0).getFirstChild().getNodeValue());
            }
            else
            {
                // Look for status tag ...
                NodeList statusTag = xmlResponse.getElementsByTagName("Status");

                // Check status tag content
                if ((statusTag != null) &&
                    (statusTag.getLength() > 0) &&
                    (statusTag.item(0) != null) &&
                    (statusTag.item(0).getFirstChild() != null))
                {
                    // Check for the expected status of response
                    if (statusValue.equals(statusTag.item(0).getFirstChild().getNodeValue().trim()))
                        // Status value was application-specific success
                        isSuccess = true;
                }
                else
                {
                    // Reached when the Response matched but there is no Status text; the result
                    // stays false, and any ExceptionCondition elements below are only logged,
                    // never reported to the caller.
                    logger.warn("Status tag in response element " + responseType + " was not found.");
                    // Still no status ???
                    // Maybe there is an Exception at the servlet
                    // Get the Exception Condition
                    NodeList exceptionCondition = xmlResponse
                            .getElementsByTagName("ExceptionCondition");

                    if ((exceptionCondition != null) &&
                        (exceptionCondition.getLength() > 0))
                    {
                        // Last Try
                        // try to get StatusCode and LogRef
                        for (int i = 0; i < exceptionCondition.getLength(); i++)
                        {
                            // Nodes from getElementsByTagName are elements, so the cast holds;
                            // every ExceptionCondition in the document is logged, not only the
                            // first.
                            Element exceptionTag = (Element) exceptionCondition
                                    .item(i);

                            // Each lookup gives null when the child is absent or has no content,
                            // and the log line then prints null.
                            String statusCode = getValueOfChild(exceptionTag, "StatusCode");
                            String logRef = getValueOfChild(exceptionTag, "LogRef");
                            String causeCode = getValueOfChild(exceptionTag, "CauseCode");

                            logger.warn("Status: " + statusCode + ", Reference: " +
                                        logRef + ", Cause: " + causeCode);
                        }
                    }
                }
            }
        }
        return isSuccess;
    }

    /**
     * getElementsByTagName on an Element searches all descendants, not only direct children, so a
     * matching tag nested deeper also counts. The first match in document order is used, and its
     * first child's node value is returned, or null when there is no match or the match has no
     * child.
     */
    protected static String getValueOfChild(Element parent, String childTagName)
    {
        NodeList child = parent.getElementsByTagName(childTagName);

        // Return value if available
        if ((child != null) &&
            (child.getLength() != 0) &&
            (child.item(0).getFirstChild() != null))
        {
            return child.item(0).getFirstChild().getNodeValue();
        }
        return null;
    }

    /**
     * Parsing is delegated to the connection facade, looked up from the registry on each call; any
     * failure surfaces as the declared Exception, and the postXML callers wrap it.
     */
    protected static Document parseXML(String data) throws Exception
    {
        ConnectionFacade connectionFacade = (ConnectionFacade) HandlerRegistry.getHandler(HandlerType.URL_CONNECTION_FACADE);

        return connectionFacade.parseXML(data);
    }

    public static PostXMLResponse postXML(String url, String xmlMessage, String sessionID) throws ESSServerCommunicationException
    {
        logger.debug("Posting to server (with session): " + xmlMessage);

        ConnectionFacade connectionFacade = (ConnectionFacade) HandlerRegistry.getHandler(HandlerType.URL_CONNECTION_FACADE);
        // The returned ConnectionResponse supplies both the reply body and the session that is
        // handed back to the caller.
        ConnectionFacade.ConnectionResponse result = connectionFacade.
            sendPOSTRequestWithinSession(url, xmlMessage, sessionID);

        String serverResponse = result.getResponse();

        logger.debug("----> Got response data - will Parse XML <-----");

        PostXMLResponse xmlResponse = new PostXMLResponse();

        // Parse response data
        try
        {
            Document document = parseXML(serverResponse);
            xmlResponse.setDocument(document);
            // The session is stored only after parsing succeeds; on failure no PostXMLResponse
            // reaches the caller at all.
            xmlResponse.setSession(result.getSession());
        }
        catch (Exception e)
        {
            ParseServerResponseException parseServerResponseException =
                    new ParseServerResponseException(
                            ErrorCodes.getErrorStringWithExtendedInfo(
                                    1002,
                                    "Could not parse response from server."),
                            e);

            // Code 1002 is set on the exception as well as embedded in its message, next to the
            // URL, request and raw reply, so a caller can report what was sent and received.
            parseServerResponseException.setErrorCode(1002);
            parseServerResponseException.setURL(url);
            parseServerResponseException.setXMLMessage(xmlMessage);
            parseServerResponseException.setResponse(serverResponse);
            throw parseServerResponseException;
        }
        return xmlResponse;
    }

    /**
     * Runs the same send-and-parse sequence without a session; only the parsed Document is
     * returned, and the session in the facade's response is dropped.
     */
    public static Document postXML(String url, String xmlMessage) throws ESSServerCommunicationException
    {
        // This null is never returned: the try block either assigns the parsed document or the
        // catch throws.
        Document xmlResponse = null;

        logger.debug("Posting to server (without session): " + xmlMessage);
        ConnectionFacade connectionFacade = (ConnectionFacade) HandlerRegistry.getHandler(HandlerType.URL_CONNECTION_FACADE);

        String serverResponse = connectionFacade.sendPOSTRequest(url, xmlMessage).getResponse();

        // Unlike the session variant, this debug line also appends the whole raw reply.
        logger.debug("----> Got response data - will Parse XML <-----" + serverResponse);

        // Parse response data
        try
        {
            xmlResponse = parseXML(serverResponse);
        }
        catch (Exception e)
        {
            ParseServerResponseException parseServerResponseException =
                    new ParseServerResponseException(
                            ErrorCodes.getErrorStringWithExtendedInfo(
                                    1002,
                                    "Could not parse response from server."),
                            e);
            parseServerResponseException.setErrorCode(1002);
            parseServerResponseException.setURL(url);
            parseServerResponseException.setXMLMessage(xmlMessage);
            parseServerResponseException.setResponse(serverResponse);
            throw parseServerResponseException;
        }
        return xmlResponse;
    }
}
