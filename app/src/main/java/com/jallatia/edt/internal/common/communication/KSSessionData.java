/*
 * Holds the state of one key services handshake: the server random text and server UID from
 * initiation, the client values read after the client blob is built, and finally the session key.
 * ESSSecureChannel creates it in initiateSession and sets the session key only after negotiation
 * succeeds, so getSessionKey returns null until then.
 */
package com.jallatia.edt.internal.common.communication;

import com.jallatia.edt.common.pki.EDTKeyPair;
import com.jallatia.edt.common.pki.EDTX509Certificate;

/**
 * Key Services Session OBJECT - holds all the required cookies for a KSS
 * session.
 *
 */
public class KSSessionData {
    /**
     * Text before the first underscore of the initiation blob; one input to the session key.
     */
    protected String fServerRandomKey;

    protected byte[] fClientBlob;

    protected byte[] fNegotiationDataInPKCS7;

    protected EDTKeyPair fDHKeys = null;

    protected byte[] fRandomData;

    protected EDTX509Certificate fPEMCertificate;

    /**
     * Hex-decoded text from after that underscore.
     */
    protected String fServerUID;

    /**
     * Hex text of the derived session key, set last.
     */
    protected String fSessionKey;

    public KSSessionData(String serverRandomKey, String serverUID) {
        fServerRandomKey = serverRandomKey;
        fServerUID = serverUID;
    }

    public byte[] getClientBlob() {
        return fClientBlob;
    }

    public EDTKeyPair getDHKeys() {
        return fDHKeys;
    }

    public byte[] getNegotiationDataInPKCS7Format() {
        return fNegotiationDataInPKCS7;
    }

    public EDTX509Certificate getPEMCertificate() {
        return fPEMCertificate;
    }

    public byte[] getRandomData() {
        return fRandomData;
    }

    public String getServerRandomKey() {
        return fServerRandomKey;
    }

    public String getServerUID() {
        return fServerUID;
    }

    public String getSessionKey() {
        return fSessionKey;
    }

    public void setClientBlob(byte[] blob) {
        fClientBlob = blob;
    }

    public void setNegotiationDataInPKCS7Format(byte[] neg) {
        fNegotiationDataInPKCS7 = neg;
    }

    public void setPEMCertificate(EDTX509Certificate cert) {
        this.fPEMCertificate = cert;
    }

    public void setRandomData(byte[] data) {
        fRandomData = data;
    }

    public void setSessionKey(String key) {
        fSessionKey = key;
    }

    public void setfDHKeys(EDTKeyPair keys) {
        fDHKeys = keys;
    }

}
