/*
 * Holds a public and a private key as raw byte arrays with no checks, so null is accepted. The
 * arrays are stored and returned by reference, so the caller and this object share them.
 */
package com.jallatia.edt.common.pki;

public class EDTKeyPair
{
    protected byte[] fPublicKey;
    protected byte[] fPrivateKey;
    
    public EDTKeyPair(byte[] publicKey, byte[] privateKey)
    {
        fPublicKey = publicKey;
        fPrivateKey = privateKey;
    }
    
    public byte[] getPrivateKey()
    {
        return fPrivateKey;
    }
    
    public byte[] getPublicKey()
    {
        return fPublicKey;
    }    
}
