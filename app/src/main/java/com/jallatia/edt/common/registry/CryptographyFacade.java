package com.jallatia.edt.common.registry;

import com.jallatia.edt.common.pki.EDTKeyPair;

public interface CryptographyFacade extends Handler
{

    /** Identifies the MD5 hashing algorithm. */
    public static final int                 HASH_MD5 = 0;
    
    /** Identifies the SHA-1 hashing algorithm. */
    public static final int                 HASH_SHA1 = 1;
    
    /** Identifies the SHA-2 family of hashing algorithms. */
    public static final int                 HASH_SHA2 = 2;    
	
	public  static final HandlerType      TYPE = HandlerType.CRYPTOGRAPHY_FACADE;

    /**
     * Derives the Diffie-Hellman shared secret from the peer's public share and the local private
     * key under the given base and prime.
     */
    byte[] calculateDHAgreement(String base, String prime, byte[] publicKeyShare, byte[] privateKey)
                    throws CryptograpyException;

    byte[] decodeHex(byte[] plainText);

    byte[] decryptDataWithAES(byte[] cipherText, byte[] initalizationVector, byte[] keyMaterial)
                    throws CryptograpyException;

    byte[] encodeInHex(byte[] plainText);

    byte[] encryptDataWithAES(byte[] plainText, byte[] initalizationVector, byte[] keyMaterial)
                    throws CryptograpyException;

    /** Generates a new Diffie-Hellman key pair. The public key can be distributed back to the server;
     *  the private key should remain protected on the local client.
     *  @return the generated key pair.
     *
     *  @throws CryptograpyException if an implementation specific error occurs
     */
    EDTKeyPair generateDHKeyPair(String prime, String base) throws CryptograpyException;

    /**
     * Returns length bytes of random data.
     */
    byte[] generateRandomData(int length) throws CryptograpyException;

    byte[] hash(byte[] data, int algorithm);
}
