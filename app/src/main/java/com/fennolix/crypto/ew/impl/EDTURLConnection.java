/*
 * Sends HTTP GET requests and XML POST requests, and returns the response body with the session
 * cookie as a ConnectionResponse. POSTs flow from sendPOSTRequest through
 * sendPOSTRequestWithinSession, createConnection, getResponse (writes the body) and readResponse.
 * GETs go through createConnection, connect and readResponse. The read timeout is looked up once
 * per instance and cached in fReadTimeOut. URLs rejected by ValidationUtils.checkURL produce a
 * null response rather than an exception. parseXML builds a DOM Document from a response string.
 */
package com.fennolix.crypto.ew.impl;

import com.jallatia.edt.common.ESSServerCommunicationException;
import com.jallatia.edt.common.ErrorCodes;
import com.jallatia.edt.common.registry.ConnectionFacade;
import com.jallatia.edt.common.registry.HandlerRegistry;
import com.jallatia.edt.common.registry.HandlerType;
import com.jallatia.edt.common.registry.LoggingFacade;
import com.jallatia.edt.internal.common.EDTProperties;
import com.jallatia.edt.internal.common.ParseServerResponseException;
import com.jallatia.edt.internal.common.ValidationUtils;
import com.jallatia.edt.internal.common.communication.URLNotValidException;
import com.jallatia.edt.internal.util.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * The default implementation of {@link ConnectionFacade}.
 * 
 */
public class EDTURLConnection implements ConnectionFacade {

    /**
     * Value in milliseconds, as setReadTimeout expects: 60000 is 60 seconds.
     */
    protected static final int DEFAULT_READ_TIMEOUT = 60000;

    /**
     * Static and shared by all instances; notifyHandlersChanged replaces it.
     */
    private static LoggingFacade logger = HandlerRegistry.<LoggingFacade> getHandler(HandlerType.LOG_FACADE).
                                          getLogger(EDTURLConnection.class);
    
    /**
     * Null until the first getReadTimeOut call, then kept for the life of the instance, so later
     * property changes are not picked up.
     */
    private Integer fReadTimeOut;

    /**
     * Constructor
     */
    public EDTURLConnection() {
        
        // Registers this instance under its handler type so the registry can hand it out.
        HandlerRegistry.setHandler(this);
    }

    /**
     * @see com.jallatia.edt.common.registry.Handler#notifyHandlersChanged()
     */
    @Override
    public void notifyHandlersChanged() {
        logger = HandlerRegistry.<LoggingFacade> getHandler(HandlerType.LOG_FACADE).
                 getLogger(EDTURLConnection.class);
    }

    /**
     * @see com.jallatia.edt.common.registry.Handler#getType()
     */
    @Override
    public HandlerType getType() {
        return TYPE;
    }

    /**
     * @see com.jallatia.edt.common.registry.ConnectionFacade#sendGETRequest(java.lang.String)
     */
    @Override
    public ConnectionResponse sendGETRequest(String urlOfDestination) throws ESSServerCommunicationException {
        // No session cookie is sent.
        return sendGETRequest(urlOfDestination, null);
    }

    /**
     * Sends a GET request to the given URL, with the <tt>session</tt> cookie if one is given.
     */
    public ConnectionResponse sendGETRequest(String urlOfDestination, String session) throws ESSServerCommunicationException {
        ConnectionResponse response = null;
        
        // A URL that fails the check yields null, with no exception and no log.
        if (ValidationUtils.checkURL(urlOfDestination)) {
            URLConnection conn = createConnection(urlOfDestination);
            
            // getReadTimeOut returns an Integer, which is unboxed here.
            conn.setReadTimeout(getReadTimeOut());
            
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Cache-Control", "no-cache");
            conn.setRequestProperty("User-Agent", 
            "Jallatia Development Toolkit (JDT)");
            
            // The session string is sent verbatim as the Cookie header; readResponse supplies
            // values in that form.
            if (session != null) {
                conn.setRequestProperty("Cookie", session);
            }
            
            try {
                // A connect failure is only logged and returns null, unlike the POST path, which
                // throws.
                conn.connect();
            } catch (IOException e) {
                logger.error("Could not connect to URL:" + conn.getURL());
                return response;
            }
            
            response = readResponse(conn);
        }
        
        return response;
    }

    /**
     * @see com.jallatia.edt.common.registry.ConnectionFacade#sendPOSTRequest(java.lang.String, java.lang.String)
     */
    @Override
    public ConnectionResponse sendPOSTRequest(String urlOfDestination, String xmlContent) {
        // Delegates without a session cookie.
        return sendPOSTRequestWithinSession(urlOfDestination, xmlContent, null);
    }

    /**
     * Send <tt>xmlContent</tt> over the given connection and return the server's response.
     *
     * @param conn the connection to get the response from
     * @param xmlContent the XML content being sent
     *
     * @return the Server Response
     */
    protected ConnectionResponse getResponse(URLConnection conn, String xmlContent) {

        // The body is buffered in memory first; 4096 is just the starting capacity, and the buffer
        // grows for longer content.
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream(4096);
        PrintWriter out = null;
        
        try {
            // PrintWriter over an OutputStream encodes with the platform default charset.
            out = new PrintWriter(byteStream, true);
            out.print(xmlContent);
            out.flush();
            // Obtaining the output stream opens the request. With doOutput set, HttpURLConnection
            // sends it as a POST.
            byteStream.writeTo(conn.getOutputStream());
            out.close();
            byteStream.close();
        } catch (IOException e) {
            // The exception carries the URL and the XML payload so callers can report what failed
            // to send.
            ESSServerCommunicationException e2 = 
                new ESSServerCommunicationException (ErrorCodes.getErrorString(ESSServerCommunicationException.COULD_NOT_COMMUNICATE_WITH_URL_1001, conn.getURL().toString()), e);
            
            e2.setErrorCode(ESSServerCommunicationException.COULD_NOT_COMMUNICATE_WITH_URL_1001);
            e2.setURL(conn.getURL().toString());
            e2.setXMLMessage(xmlContent);
            
            throw e2;
        } finally {
            // The finally block repeats the closes so they also happen on the error path. Closing
            // a ByteArrayOutputStream has no effect.
            if (out != null) {
                out.close();
            }
            if (byteStream != null) {
                try {
                    byteStream.close();
                } catch (Exception e) { }
            }
        }

        // The response is read only after the whole body has been written.
        return readResponse(conn);
    }

    /**
     * Reads the response from the given URLConnection.
     *
     * @param conn the connection to read the response from
     *
     * @return the connection Response
     */
    protected ConnectionResponse readResponse(URLConnection conn) {
        try {

            // The whole body is read into memory.
            byte[] responseData = ByteUtils.convertStreamToByteArray(conn.getInputStream());
            String cookieValue = null;
            String cookie = conn.getHeaderField("Set-Cookie");
            if (cookie != null) {
                // Keeps only the part before the first ';'. For example, "sid=42; Path=/" becomes
                // "sid=42". A header without ';' is kept whole.
                int end = cookie.indexOf(";");
                cookieValue = end >= 0 ? cookie.substring(0, end) : cookie;
            }

            // The body bytes are decoded with the platform default charset.
            return new ConnectionResponse(new String(responseData), cookieValue);

        } catch (IOException e) {
            logger.error("Could not read response");
            final byte[] errorResponseData;
            // HttpURLConnection throws IOException from getInputStream for error statuses; the
            // error body is then returned with no cookie. The cast requires an HTTP connection.
            errorResponseData = ByteUtils.convertStreamToByteArray(((HttpURLConnection) conn).getErrorStream());
            return new ConnectionResponse(new String(errorResponseData), null);
        } finally {
            // Both streams are closed afterwards, and any IOException raised while closing is
            // ignored.
            try {
                if (conn.getInputStream() != null) {
                    conn.getInputStream().close();
                }
                if (((HttpURLConnection) conn).getErrorStream() != null) {
                    ((HttpURLConnection) conn).getErrorStream().close();
                }
            } catch (IOException ignore) {
            }
        }

    }

    /**
     * Creates the URLConnection for the given url.
     * @param urlOfDestination the url
     * 
     * @return the created URLConnection
     */
    protected URLConnection createConnection(String urlOfDestination) {
        URL url;
        try {
            // A malformed string becomes URLNotValidException with code 4003 and the original URL.
            url = new URL(urlOfDestination);
        } catch (MalformedURLException e) {
            URLNotValidException unve = new URLNotValidException(
                            urlOfDestination,ErrorCodes.getErrorStringWithExtendedInfo(
                            URLNotValidException.URL_NOT_VALID_4003, urlOfDestination, 
                            "Could not construct URL object from string."));
            unve.setErrorCode(URLNotValidException.URL_NOT_VALID_4003);
            throw unve;
        }

        try {
            // openConnection only creates the connection object; the network exchange starts
            // later, on connect or when the output stream is used.
            return url.openConnection();

        } catch (IOException ioe) {
            ESSServerCommunicationException e = 
                new ESSServerCommunicationException(ErrorCodes.getErrorString(ESSServerCommunicationException.COULD_NOT_COMMUNICATE_WITH_URL_1001, 
                                                                  urlOfDestination), ioe);
            
            e.setErrorCode(ESSServerCommunicationException.COULD_NOT_COMMUNICATE_WITH_URL_1001);
            e.setURL(urlOfDestination);
            
            throw e;
        }
    }

    /**
     * @see com.jallatia.edt.common.registry.ConnectionFacade#sendPOSTRequestWithinSession(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public ConnectionResponse sendPOSTRequestWithinSession(String urlOfDestination, String xmlContent, String session) {
        ConnectionResponse response;

        if (!ValidationUtils.checkURL(urlOfDestination)) {
            response = null;
        } else {
            
            // Empty or null XML is rejected with code 1001, and the URL and payload are attached.
            if (ValidationUtils.isEmptyString(xmlContent)) {
                ESSServerCommunicationException e = 
                    new ESSServerCommunicationException(ErrorCodes.getErrorStringWithExtendedInfo(
                                ESSServerCommunicationException.COULD_NOT_COMMUNICATE_WITH_URL_1001, 
                                urlOfDestination, "The XML content is empty or null."));
                
                e.setErrorCode(ESSServerCommunicationException.COULD_NOT_COMMUNICATE_WITH_URL_1001);
                e.setURL(urlOfDestination);
                e.setXMLMessage(xmlContent);
                
                throw e;
            }
            logger.debug("Sending request to: " + urlOfDestination);
            URLConnection conn = createConnection(urlOfDestination);
            logger.debug("Getting read timeout value for URL connection: " + conn.getReadTimeout());
            // The debug lines around this call show the default timeout and the applied value.
            conn.setReadTimeout(getReadTimeOut());
            logger.debug("Getting read timeout value for URL connection after setting it: " + conn.getReadTimeout());
            
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            // setRequestProperty replaces any earlier value for the same key, so the later lines
            // win: the User-Agent sent is the toolkit string and Content-Type stays text/xml.
            conn.setRequestProperty("Content-Type", "text/xml");
            conn.setRequestProperty("User-Agent", "HTTP/1.0");
            
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Content-Type", "text/xml");
            conn.setRequestProperty("User-Agent", 
            "Jallatia Development Toolkit (JDT)");
            conn.setRequestProperty("Cache-Control", "no-cache");
            
            // The session cookie is added last, only when one is given.
            if (session != null) {
                conn.setRequestProperty("Cookie", session);
            }
            response = getResponse(conn, xmlContent);
        }

        return response;
    }

    /**
     * Returns the read timeout value which is used as
     * value for URLConnection#setReadTimeout(int timeoutMillis)
     * 
     * Default is read in the first place
     * from EDTProperties. If not found, fallback is a constant
     *  DEFAULT_READ_TIMEOUT
     * 
     * @return the read timeout value
     */
    private Integer getReadTimeOut() {
        // A value cached by an earlier call is returned without rereading the properties.
        if (fReadTimeOut != null) {
            // return cached value
            logger.debug("Read Timeout value is set to: " + fReadTimeOut);
            return fReadTimeOut;
        } else {
            // set default for fallback
            fReadTimeOut = DEFAULT_READ_TIMEOUT;
        }
        
        try {
            // Integer.parseInt throws NumberFormatException for a missing or non-numeric property,
            // and the catch keeps the default. For example, "30000" sets a 30-second timeout.
            Integer timeoutInProperties = 
                       Integer.parseInt(EDTProperties.getProperty("URLCONNECTION_READ_TIMEOUT"));
            
            if (timeoutInProperties != null) {
                fReadTimeOut = timeoutInProperties;
            }
        } catch (Exception e) {
            // no usable value in the properties: keep the default value
            logger.warn("Getting readTimeOut value from emx.properties failed: " 
                               + e.getMessage());
        }
        logger.debug("Read Timeout value is set to: " + fReadTimeOut);
        return fReadTimeOut;
    }

    /**
     * Parses the xml and return a Document object. This method is thread safe.
     * 
     * @param xml the String containing XML
     * @return the Document
     * @throws Exception an Exception
     */
    @Override
    public Document parseXML(String xml) throws Exception {

        // Null or empty input throws ParseServerResponseException with code 1002 before any parser
        // is created.
        if (ValidationUtils.isEmptyString(xml)) {
            ESSServerCommunicationException e = 
                new ParseServerResponseException(ErrorCodes.getErrorStringWithExtendedInfo(ParseServerResponseException.XML_INVALID_1002,
                                                                               "The provided string is not valid XML."));
            e.setErrorCode(ParseServerResponseException.XML_INVALID_1002);
            throw e;
        }
        // building document = parsing the input xml String
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        try {
            // Turns off resolution of external general and parameter entities. If the parser
            // rejects these features, the exception is ignored and parsing proceeds with its
            // defaults.
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // parser does not support these features
        }
        DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

        // The string is turned back into bytes with the platform default charset before parsing.
        Document doc = docBuilder.parse(new ByteArrayInputStream(xml.getBytes()));
        // normalize merges adjacent text nodes and removes empty ones under the root element.
        doc.getDocumentElement().normalize();

        return doc;
    }
}
