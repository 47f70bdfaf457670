/*
 * Sets up an encrypted key services session during construction and then sends requests through
 * it. The constructor runs getKSSession, which posts a KS_KSSINITIATE request and keeps the
 * returned session in fCurrentSession. It then builds a client blob and keys through
 * KeyServicesUtils, posts the blob in a KS_KSSNEGOTIATE request and checks that the server's copy
 * of the client key matches the local one. The resulting hex session key is stored in cypherKey,
 * and processRequest later passes each request, that key and the session to KeyServiceEnvelope,
 * then parses the decrypted reply. Each setup failure becomes a SecureChannelCreationException
 * from getSecureChannelException, with code 1003 and the key services URL.
 */
package com.jallatia.edt.internal.common.communication;

import com.jallatia.edt.common.ESSServerCommunicationException;
import com.jallatia.edt.common.ErrorCodes;
import com.jallatia.edt.common.pki.EDTX509Certificate;
import com.jallatia.edt.common.registry.CryptographyFacade;
import com.jallatia.edt.common.registry.HandlerRegistry;
import com.jallatia.edt.common.registry.HandlerType;
import com.jallatia.edt.common.registry.LoggingFacade;
import com.jallatia.edt.credential.domain.Password;
import com.jallatia.edt.internal.common.ParseServerResponseException;
import com.jallatia.edt.internal.credential.KeyServicesUtils;
import com.jallatia.edt.internal.credential.SecureChannelCreationException;
import com.jallatia.edt.internal.util.ByteUtils;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Encapsulates the KSS session for the sake of the rest of the SDK.
 * Will perform post message functions and return appropriate messages or throw
 * exceptions.
 *
 */
public class ESSSecureChannel implements ConnectionConstants {
    /**
     * Static, so one logger serves every channel; it is fetched from the handler registry when the
     * class loads, so the LOG_FACADE handler has to be available by then.
     */
    private static LoggingFacade logger = 
        ((LoggingFacade)
            HandlerRegistry.getHandler(
                    HandlerType.LOG_FACADE)).getLogger(ESSSecureChannel.class);

    /**
     * fCryptoHelper - reference to JCE Handler interface.
     */
    protected CryptographyFacade fCryptoHelper = null;

    /**
     * Endpoint for every post in this class, including the enveloped requests of processRequest,
     * and recorded on each exception raised here.
     */
    private String keySerivcesURL;
    private EDTX509Certificate X509cert;
    /**
     * Hex text of the negotiated session key, copied from the session data at the end of the
     * constructor; processRequest passes it to KeyServiceEnvelope as the encryption key.
     */
    private String cypherKey;
    /**
     * Session returned by the KS_KSSINITIATE post; it is sent with the negotiate post and with
     * every enveloped request, so initiateSession has to set it before either of those runs.
     */
    private String fCurrentSession;

    /**
     * Constructor for this class requires a Key Services URL, and the active
     * Certificate, and the user name and password
     */
    public ESSSecureChannel(
        String keySerivcesURL, EDTX509Certificate X509cert, String userName,
        Password password)
    {
        this.keySerivcesURL = keySerivcesURL;
        this.X509cert = X509cert;

        // The crypto facade is assigned before getKSSession runs because initiateSession and the
        // key comparison both call fCryptoHelper.decodeHex.
        fCryptoHelper =
            (CryptographyFacade)
            HandlerRegistry.getHandler(HandlerType.CRYPTOGRAPHY_FACADE);
        
        // The whole network handshake happens here, so constructing the object waits on the
        // server, and any failure surfaces as an exception from the constructor.
        KSSessionData sessionData = getKSSession(userName, password);
        cypherKey = sessionData.getSessionKey();
    }

    /**
     * Posts the client blob in a KS_KSSNEGOTIATE request under the current session and returns the
     * text of the first KSSBLOB element, the server's hex copy of the client key. A failed post, a
     * null document, a status other than OK, or a missing or childless KSSBLOB each throws through
     * getSecureChannelException.
     */
    private String negotiateKeys(String clientBlob, String session) {
        NodeList n;
        String b64 = null;
        String xmlString;
        Document resp;
        
        // send the request and get the response document back
        xmlString = XMLSchema.KS_KSSNEGOTIATE(clientBlob);

        try {
            resp = XMLConnection.postXML(keySerivcesURL, xmlString, session).getDocument();
        } catch (Exception e) {
            throw getSecureChannelException(
                "Could not negotiate keys with server.",
                xmlString, e);
        }
        if (resp != null) {
            if (XMLConnection.checkXMLResponse(resp, "KS_KSSNEGOTIATE", "OK")) {
                n = resp.getElementsByTagName("KSSBLOB");

                if (n != null && n.item(0) != null
                     && n.item(0).getFirstChild() != null) {
                    b64 = n.item(0).getFirstChild().getNodeValue();
                } else {
                    throw getSecureChannelException(
                        "Channel was not created.  Check that the user has been provisioned and is in the proper state for this action.",
                        xmlString, null);
                }
            } else {
                throw getSecureChannelException(
                    "Response from key negotiation was empty.",
                    xmlString, null);
            }
        } else {
            throw getSecureChannelException(
                "Response from key negotiation was empty.",
                xmlString, null);
        }
        return b64;
    }

    /**
     * need to call the server to initiate a session, and return the following
     * items: the session key, the clientKey, and the session cookie.
     * 
     * @param userName The user's account name.
     * @param password The Password corresponding to the user's account.
     */
    protected KSSessionData getKSSession(String userName, Password password) {
        KSSessionData KSSData;
        String KSSKey; // the session key

        logger.debug("====> KS_INITIATE <=========");
        // send the request to init the KSS
        KSSData = initiateSession();

        // The certificate is stored before generateClientBlob, which receives the whole session
        // data object and so can read it.
        KSSData.setPEMCertificate(X509cert);
        KeyServicesUtils.generateClientBlob(userName, password, KSSData);

        byte[] clientKey;
        // Client key derived locally from the PKCS7 negotiation data and the random data, both
        // read from KSSData after generateClientBlob; it is compared below with the server's copy.
        clientKey = KeyServicesUtils.buildClientKey(KSSData
                .getNegotiationDataInPKCS7Format(), KSSData.getRandomData());

        // Session key derived from the private key of getDHKeys(), the server random text and the
        // client random data; it is kept only if the check below passes.
        byte[] key = KeyServicesUtils.buildSessionKey(KSSData
                .getDHKeys().getPrivateKey(), KSSData.getServerRandomKey(),
                KSSData.getRandomData());

        // Kept as hex text because KeyServiceEnvelope hex-decodes the key again before each AES
        // call.
        KSSKey = ByteUtils.byteArrayToHexString(key);

        logger.debug("====> KS_NEGOTIATE <=========");

        // NegotiateKeys sends the client blob and receives the server's
        // copy of the client key, which must match ours.
        String clientKeyString;

        // new String(byte[]) decodes the blob with the platform default charset before it goes
        // into the XML request.
        clientKeyString = negotiateKeys(new String(KSSData.getClientBlob()),
                fCurrentSession);
        // Also catches a KSSBLOB whose text is the empty string "", before any hex decoding runs.
        if (clientKeyString == null || clientKeyString.length() < 1) {
            logger.warn("KSS Session Negotiate Failed");
            throw getSecureChannelException(
                    "Did not receive required information as part of response from server during key negotiation.",
                    null, null);

        }
        // The server's hex text is decoded to bytes and compared with the local client key; if
        // they differ, the session is rejected before any session key is stored.
        if (!ByteUtils.isEqual(
            clientKey, fCryptoHelper.decodeHex(clientKeyString.getBytes())))
        {
            logger.warn("KSS Session Negotiate Failed - Got different keys");
            throw getSecureChannelException(
                "Received different keys during negotiation of KSS session.", null, null);
        }

        // Set only after both checks pass, and this is the only return path, so a returned
        // KSSessionData carries a session key that passed the client key check.
        KSSData.setSessionKey(KSSKey);
        return KSSData;

    }

    /**
     * Builds the exception but does not throw it, so callers write throw
     * getSecureChannelException(...). The message gets extended info for code 1003, a cause is
     * attached only when one is given, and the request XML (which may be null) and the key
     * services URL are recorded.
     */
    public ESSServerCommunicationException getSecureChannelException(
        String message, String xmlmessage, Throwable WrappedException)
    {
        message = ErrorCodes.getErrorStringWithExtendedInfo(
            1003, message);

        SecureChannelCreationException se = null;
        if (WrappedException == null) {
            se = new SecureChannelCreationException(message);
        } else {
            se = new SecureChannelCreationException(message, WrappedException);
        }

        se.setErrorCode(1003);
        se.setURL(keySerivcesURL);
        se.setXMLMessage(xmlmessage);
        return se;
    }

    /**
     * @return String - the full URL
     */
    public String getURL() {
        return keySerivcesURL;
    }

    /**
     * Posts KS_KSSINITIATE without a session, records the reply's session in fCurrentSession and
     * builds the session data from the KSSBLOB text. Transport errors, a null document, a status
     * other than OK and a malformed blob all end in a SecureChannelCreationException.
     */
    protected KSSessionData initiateSession() {

        String xmlString;
        KSSessionData KSSData = null;
        Document resp = null;
        
        xmlString = XMLSchema.KS_KSSINITIATE();

        PostXMLResponse response = null;
        try {
            response = XMLConnection.postXML(keySerivcesURL, xmlString, null);
            resp = response.getDocument();
            // Captured before the response is checked, so fCurrentSession is updated even when a
            // later check throws.
            fCurrentSession = response.getSession();
        } catch (Exception e) {
            throw getSecureChannelException(
                    "Could not setup channel with server.", xmlString, e);
        }
        
        NodeList nList;
        if (resp != null) {
            if (XMLConnection.checkXMLResponse(resp, "KS_KSSINITIATE", "OK")) {
                try {
                    // the blob is "<serverRandom>_<hex encoded server UID>"
                    nList = resp.getElementsByTagName("KSSBLOB");
                    // Any failure in reading the blob, such as a missing KSSBLOB element or a
                    // missing underscore (indexOf gives -1 and substring(0, -1) throws), is caught
                    // below and reported as missing information.
                    String kssInitData = nList.item(0).getFirstChild()
                            .getNodeValue();
                    // Splits at the first underscore: for "R1_ABCD" indexOf gives 2, so
                    // serverRandom is "R1" and tmpK is "ABCD"; any later underscores stay in tmpK.
                    String serverRandom = kssInitData.substring(0, kssInitData
                            .indexOf('_'));
                    String tmpK = kssInitData.substring(kssInitData
                            .indexOf('_') + 1, kssInitData.length());

                    // The hex part is decoded to bytes and read as text with the platform default
                    // charset to form the server UID.
                    String serverUID = new String(fCryptoHelper.decodeHex(tmpK
                                    .getBytes()));
                    KSSData = new KSSessionData(serverRandom, serverUID);
                } catch (Exception e) {
                    throw getSecureChannelException(
                            "Server did not return all necessary information to setup a channel.",
                            xmlString, null);
                }
            } else {
                logger.warn("KSSINITIATE failed");
                throw getSecureChannelException(
                        "Server did not return a valid response when attempting to setup channel.",
                        xmlString, null);
            }
        } else {
            throw getSecureChannelException("Response from channel setup was empty.",
                    xmlString, null);
        }
        return KSSData;
    }
    
    /**
     * Sends one request through the channel: KeyServiceEnvelope encrypts it with cypherKey, posts
     * it under fCurrentSession and returns the decrypted reply, which is parsed here into a DOM
     * document. Only parse failures are wrapped here, as a ParseServerResponseException with code
     * 1003 that holds both the plain request and the decrypted reply; exceptions from the envelope
     * step pass through unchanged.
     */
    public Document processRequest(String request) throws ParseServerResponseException {
        KeyServiceEnvelope kse = new KeyServiceEnvelope(request, cypherKey, keySerivcesURL);
        String deEnvelopedResp = kse.processEnvelopedRequest(fCurrentSession);
        try {
            return XMLConnection.parseXML(deEnvelopedResp);
        } catch (Exception e) {
            ParseServerResponseException ex = new ParseServerResponseException(
                    ErrorCodes.getErrorStringWithExtendedInfo(
                            1003,
                            "Could not parse de-enveloped response."), e);
            ex.setErrorCode(1003);
            ex.setURL(keySerivcesURL);
            ex.setXMLMessage(request);
            ex.setResponse(deEnvelopedResp);
            throw ex;
        }
    }
}
