/*
 * Wraps one request in an encrypted key services envelope, sends it and returns the decrypted
 * reply. processEnvelopedRequest encrypts the request with the hex session key through the
 * cryptography facade's AES call, Base64-encodes the result, wraps it in a KS_KSSENVELOPE request
 * and posts it with the given session. It then checks the reply status and decrypts the KSSBLOB
 * text by reversing the same steps. Each instance holds a single request, key and URL, all fixed
 * at construction.
 */
package com.jallatia.edt.internal.common.communication;

import com.jallatia.edt.common.ESSServerCommunicationException;
import com.jallatia.edt.common.ErrorCodes;
import com.jallatia.edt.common.registry.CryptographyFacade;
import com.jallatia.edt.common.registry.CryptograpyException;
import com.jallatia.edt.common.registry.HandlerRegistry;
import com.jallatia.edt.common.registry.HandlerType;
import com.jallatia.edt.common.registry.LoggingFacade;
import com.jallatia.edt.internal.util.Base64;

import java.io.UnsupportedEncodingException;

import org.w3c.dom.Document;

public class KeyServiceEnvelope {

    private String _req = "";

    private String _URL = "";

    /**
     * Hex text of the session key; it is hex-decoded again on every encrypt and decrypt call.
     */
    private String _encryptionKey = null;

    private LoggingFacade logger = 
        ((LoggingFacade)
                HandlerRegistry.getHandler(
                HandlerType.LOG_FACADE)).getLogger(KeyServiceEnvelope.class);

    protected CryptographyFacade fCryptoHelper;

    public KeyServiceEnvelope(String req, String encryptionKey, String url) {
        _req = req;
        _encryptionKey = encryptionKey;
        _URL = url;

        fCryptoHelper =
            (CryptographyFacade)
            HandlerRegistry.getHandler(HandlerType.CRYPTOGRAPHY_FACADE);
    }

    /**
     * Reverses envelopeEncrypt: Base64-decodes the blob, hex-decodes the same fixed indicator
     * literal and the key, decrypts with AES and reads the resulting bytes as UTF-8.
     */
    private String envelopeDecrypt(String Ct, String KeyHex) {
        // decrypt, and return the string as it was sent from the request
        byte[] envelopeBuffer = Base64.decode(Ct.getBytes());
        byte[] keyIndicatorBuffer =
            fCryptoHelper.decodeHex(
                "f3646298c31bd2975f86ce5970dd2fe2".getBytes());

        byte[] sessionEncryptionKeyBuffer =
            fCryptoHelper.decodeHex(KeyHex.getBytes());
        byte[] decryptedRequestBuffer =
            fCryptoHelper.decryptDataWithAES(keyIndicatorBuffer,
                    sessionEncryptionKeyBuffer, envelopeBuffer);
        try {
            return new String(decryptedRequestBuffer, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform is required to support UTF-8, so this branch is reached only if
            // the runtime lacks it.
            throw new CryptograpyException("bytes of incorrect encoding returned from AES decrypt.", e);
        }
    }

    /**
     * Encodes the plaintext with the platform default charset, encrypts it with the same indicator
     * literal and key as envelopeDecrypt, and returns Base64 text that can sit inside the XML
     * request.
     */
    private String envelopeEncrypt(String Pt, String KeyHex) {
        byte[] envelope = Pt.getBytes();
        byte[] keyIndicatorBuffer =
            fCryptoHelper.decodeHex(
                "f3646298c31bd2975f86ce5970dd2fe2".getBytes());

        byte[] sessionEncryptionKeyBuffer =
            fCryptoHelper.decodeHex(KeyHex.getBytes());
        byte[] encryptedRequestBuffer =
            fCryptoHelper.encryptDataWithAES(keyIndicatorBuffer,
                    sessionEncryptionKeyBuffer, envelope);
        return Base64.encode(encryptedRequestBuffer);
    }

    /**
     * The request and its reply both pass through this one call; the session passed in is sent
     * with the post, so it has to be the one from channel setup.
     */
    public String processEnvelopedRequest(String fCurrentSession) {
        String envelopedRequestBlob;
        boolean goodResponse = false;
        Document resp = null;

        String deEnvelopedResponse = "";
        logger.debug("----->  encrypting envelope <--------");

        // envelope the message
        envelopedRequestBlob = envelopeEncrypt(_req, _encryptionKey);
        // Only the Base64 ciphertext, wrapped in the KS_KSSENVELOPE XML, is posted; the plain
        // request never leaves this object.
        envelopedRequestBlob =
            XMLSchema.KS_KSSENVELOPE(envelopedRequestBlob);

        logger.debug("-----> KSS - post request <--------");

        // send to server
        resp =
            XMLConnection.postXML(
                    _URL, envelopedRequestBlob, fCurrentSession)
                    .getDocument();

        logger.debug("-----> KSS - got response <--------");
        // A null document is reported with code 1002, unlike channel setup, which uses 1003; the
        // enveloped XML is attached rather than the plain request.
        if (resp == null) {
            ESSServerCommunicationException e =
                new ESSServerCommunicationException(
                        ErrorCodes.getErrorStringWithExtendedInfo(
                                1002,
                                "Response from enveloped request was empty."));
            e.setErrorCode(1002);
            e.setURL(_URL);
            e.setXMLMessage(envelopedRequestBlob);
            throw e;
        }
        // The KS_KSSENVELOPE status must be OK; any other outcome throws below with code 1002.
        if (XMLConnection.checkXMLResponse(resp, "KS_KSSENVELOPE",
                ESSXMLConstants.RESPONSE_VALUE_OK)) {
            goodResponse = true;
        }
        if (goodResponse) {
            // deenvelope the server's response
            String challenge = resp
                    .getElementsByTagName(
                            ESSXMLConstants.RESPONSE_XML_FIELD_KSSBLOB)
                    .item(0).getFirstChild()
                    .getNodeValue();

            logger.debug("-----> KSS - got envelope Blob <--------");
            // The reply's KSSBLOB text is decrypted with the same session key that encrypted the
            // request.
            deEnvelopedResponse = envelopeDecrypt(challenge, _encryptionKey);

        } else {
            logger.warn("KS_ENVELOPE request failed");
            ESSServerCommunicationException e =
                new ESSServerCommunicationException(
                        ErrorCodes.getErrorStringWithExtendedInfo(
                                1002,
                                "Response from enveloped request did not return an enveloped response."));
            e.setErrorCode(1002);
            e.setURL(_URL);
            e.setXMLMessage(envelopedRequestBlob);
            throw e;
        }
        return deEnvelopedResponse;
    }
}
