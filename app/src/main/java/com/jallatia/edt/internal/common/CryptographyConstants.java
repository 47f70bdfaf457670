package com.jallatia.edt.internal.common;

/**
 * Both initialization vectors are 16 bytes: the array has 16 entries and the hex string has 32
 * digits. Changing any value here changes the keys or ciphertext produced with it, so data made
 * with the old value would no longer match.
 */
public interface CryptographyConstants {

	/**
	 * The intialization vector used to convert passwords into keys.
	 */
	public final static byte[] PASSWORD_INITIALIZATION_VECTOR = { (byte) 0xf3,
			0x64, 0x62, (byte) 0x98, (byte) 0xc3, 0x1b, (byte) 0xd2,
			(byte) 0x97, 0x5f, (byte) 0x86, (byte) 0xce, 0x59, 0x70,
			(byte) 0xdd, 0x2f, (byte) 0xe2 };

	/**
	 * Initialization vector used for AES-based message encryption
	 */
	public final static String AES_INITIALIZATION_VECTOR = "f3646298c31bd2975f86ce5970dd2fe2";
	
	/**
     * Signature OID for certificate
     */
    public final static String CERTIFICATE_ALGORITHM_IDENTIFIER = "1.2.840.113549.1.1.4";
    
    /**
	 * The key length in bits of a 1024 bit key.
	 */
	public final static int KEYSIZE_1024 = 1024;

	/**
	 * The key length in bits of a 2048 bit key.
	 */
	public final static int KEYSIZE_2048 = 2048;

	/**
	 * The key length in bits of a 4096 bit key.
	 */
	public final static int KEYSIZE_4096 = 4096;
	
    /**
     * The key length of a 256 bit block of data
     */
    public final static int DATA_SIZE_256_BITS = 256;
    
    /**
     * This is the value in hexidecimal used for the generator parameter g of a
     * Diffie-Hellman key pair.
     */
    public final static String DIFFIE_HELLMAN_PARAMETER_G 
    = "153d5d6172adb43045b68ae8e1de1070b6137005686d29d3d73a7749199681ee5b212c9b96bfdcfa5b20cd5e3fd2044895d609cf9b410b7a0f12ca1cb9a428cc";
    
    /**
     * This is the value in hexidecimal used for the prime modulus parameter p of a
     * Diffie-Hellman key pair.
     */
    public final static String DIFFIE_HELLMAN_PARAMETER_P 
    = "9494fec095f3b85ee286542b3836fc81a5dd0a0349b4c239dd38744d488cf8e31db8bcb7d33b41abb9e5a33cca9144b1cef332c94bf0573bf047a3aca98cdf3b";
}
