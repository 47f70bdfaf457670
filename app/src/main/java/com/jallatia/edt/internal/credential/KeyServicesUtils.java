package com.jallatia.edt.internal.credential;

import com.jallatia.edt.common.pki.EDTX509Certificate;
import com.jallatia.edt.common.registry.CryptographyFacade;
import com.jallatia.edt.common.registry.CryptograpyException;
import com.jallatia.edt.common.registry.HandlerRegistry;
import com.jallatia.edt.common.registry.HandlerType;
import com.jallatia.edt.common.registry.LoggingFacade;
import com.jallatia.edt.common.registry.PKIFacade;
import com.jallatia.edt.credential.domain.Password;
import com.jallatia.edt.internal.common.communication.ConnectionConstants;
import com.jallatia.edt.internal.common.communication.KSSessionData;
import com.jallatia.edt.internal.util.ByteUtils;

/**
 * Cryptography operations of the Client-KSS negotiation.
 */
public class KeyServicesUtils implements ConnectionConstants{

    private static LoggingFacade logger = ((LoggingFacade) HandlerRegistry.getHandler(HandlerType.LOG_FACADE)).getLogger(KeyServicesUtils.class);

    protected static CryptographyFacade CRYPTO_HELPER = (CryptographyFacade) HandlerRegistry.getHandler(HandlerType.CRYPTOGRAPHY_FACADE);

    protected static PKIFacade PKI_HELPER = (PKIFacade)HandlerRegistry.getHandler(HandlerType.PKI_FACADE);


    /**
     * ClientKey = AESEnc(InitialisationVector, RandomKey, mPin)
     */
    public static byte[] buildClientKey(byte[] mPin, byte[] randomData)
    {
        logger.debug("random key before AES encryption " + randomData.length);

         //convert hex string of 32 characters to byte array of 16 bytes
		byte[] iv = CRYPTO_HELPER.decodeHex("f3646298c31bd2975f86ce5970dd2fe2".getBytes());

		//AES encryption of mPin with iv and randomData as key
		byte[] cipherTxt =  CRYPTO_HELPER.encryptDataWithAES(iv, randomData, mPin);

        return cipherTxt;
    }

    //Session key = MD5(first half of AESEnc(ServerRandomkey, Shared Secret)) + MD5(second half of AESEnc(ServerRandomkey, Shared Secret))

    public static byte[] buildSessionKey(byte[] clientkey, String serverUid, byte[] serverRandomkey)
    {
    	 //convert hex string of 32 characters to byte array of 16 bytes
		byte[] iv = CRYPTO_HELPER.decodeHex("f3646298c31bd2975f86ce5970dd2fe2".getBytes());

		String sModulus= "9494fec095f3b85ee286542b3836fc81a5dd0a0349b4c239dd38744d488cf8e31db8bcb7d"  +
                         "33b41abb9e5a33cca9144b1cef332c94bf0573bf047a3aca98cdf3b";
		String sGenerator = "153d5d6172adb43045b68ae8e1de1070b6137005686d29d3d73a7749199681ee5b212c9b"  +
                            "96bfdcfa5b20cd5e3fd2044895d609cf9b410b7a0f12ca1cb9a428cc";

		// The modulus and generator must match those in generateClientBlob. Otherwise the
		// agreement is not computed in the group the DH keys were generated in.
		byte[] shared = CRYPTO_HELPER.calculateDHAgreement(sModulus, sGenerator, clientkey, serverUid.getBytes());

		byte[] cipherText =  CRYPTO_HELPER.encryptDataWithAES(iv, serverRandomkey, shared);

		/*Divide the encrypted secret into two equal halves*/
		byte[] fistHalfSecret = new byte[ cipherText.length/2];
		byte[] secondHalfSecret = new byte[ cipherText.length/2];

		// Example: a 64-byte cipherText gives bytes 0-31 as the first half and bytes 32-63 as the
		// second.
		System.arraycopy(cipherText, 0, fistHalfSecret, 0, cipherText.length/2);
		System.arraycopy(cipherText, cipherText.length/2, secondHalfSecret, 0, cipherText.length/2);

		/*
		 * Compute the MD5 hash of each half
		 */
        //algorithm type: 0 = MD5
        byte[] keyECB1 = CRYPTO_HELPER.hash(fistHalfSecret, 0);
        byte[] keyECB2 = CRYPTO_HELPER.hash(secondHalfSecret, 0);


        /*
         * Concatenate the 2 MD5 hashes
         */
           byte[] keyECB = new byte[32];
           System.arraycopy(keyECB1, 0, keyECB, 0, keyECB1.length);
           System.arraycopy(keyECB2, 0, keyECB, keyECB1.length, keyECB2.length);

        return keyECB;

    }

	 /**
	  * Envelopes the UTF-less default-charset bytes of clearText as PKCS7 for a single recipient
	  * certificate.
	  */
	 private static byte[] encryptCBLOB(String clearText, EDTX509Certificate x509) throws CryptograpyException {
		return PKI_HELPER.encryptPKCS7(clearText.getBytes(), new EDTX509Certificate[] {x509});
	}

	/**
	 * This method is used to generate client blob. It does following operations
	 * 1. Generate a DH key pair 2. It creates negotiation data with negotiation
	 * data template. It requires server random data. 3. It encrypts the
	 * negotiation data for the server certificate. 4. After that it builds the Client Blob
	 */

	public static void generateClientBlob(String userId, Password password, KSSessionData data)
	{
		// The DH group must stay identical to the one in buildSessionKey.
		data.setfDHKeys(CRYPTO_HELPER.generateDHKeyPair(
				"9494fec095f3b85ee286542b3836fc81a5dd0a0349b4c239dd38744d488cf8e31db8bcb7d33b41abb9e5a33cca9144b1cef332c94bf0573bf047a3aca98cdf3b",
				"153d5d6172adb43045b68ae8e1de1070b6137005686d29d3d73a7749199681ee5b212c9b96bfdcfa5b20cd5e3fd2044895d609cf9b410b7a0f12ca1cb9a428cc"));

		 //make temporary password temPassword = SHA1(SecureID & PIN)
		String temPin = makeTemporaryPassword(userId, password);

		// The random key is kept in the session data, and the same bytes are hashed into the
		// negotiation data below.
		byte[] randomKey = CRYPTO_HELPER.generateRandomData(256);

		data.setRandomData(randomKey);

		logger.debug("The length of random key after it is created " + randomKey.length);

		//Negotiation data = Hex(RandomKey) + "_" + Hex(SHA1(temPassword + serverRandomkey + DH public key + RandomKey + userId + serverUID))
		String negotationClientBlob = makeNegotiationData(userId.getBytes(),
							   CRYPTO_HELPER.decodeHex(temPin.getBytes()),
							   CRYPTO_HELPER.decodeHex(data.getServerRandomKey().getBytes()),
							   CRYPTO_HELPER.decodeHex(data.getDHKeys().getPublicKey()),
							   randomKey,
							   data.getServerUID().getBytes());

		byte[] finalUserId = CRYPTO_HELPER.encodeInHex(userId.getBytes());
		byte[] finalPublicKey = data.getDHKeys().getPublicKey();

		byte[] encryptedBytes = encryptCBLOB(negotationClientBlob, data.getPEMCertificate());
		data.setNegotiationDataInPKCS7Format(encryptedBytes);

		byte[] finalClientBlob = CRYPTO_HELPER.encodeInHex(encryptedBytes);

		// Client blob = Hex(userId) + "_" + DH public key + "_" + Hex(PKCS7 negotiation data)
		byte[] RawClientBlob = new byte[finalUserId.length + finalPublicKey.length+ finalClientBlob.length + 2];

		int i = 0;
		System.arraycopy(finalUserId, 0, RawClientBlob, i, finalUserId.length);
		i += finalUserId.length;
		System.arraycopy("_".getBytes(), 0, RawClientBlob, i, 1);
		i += 1;
		System.arraycopy(finalPublicKey, 0, RawClientBlob, i, finalPublicKey.length);
		i += finalPublicKey.length;
		System.arraycopy("_".getBytes(), 0, RawClientBlob, i, 1);
		i += 1;
		System.arraycopy(finalClientBlob, 0, RawClientBlob, i,finalClientBlob.length);
		i += finalClientBlob.length;

		data.setClientBlob(RawClientBlob);
    }

    //Negotiation data = Hex(RandomKey) + "_" + Hex(SHA1(temPin + serverKey + DH_publicKey + randomKey + userId + serverUID))

    private static String makeNegotiationData(
    		byte[] userId,
            byte[] temPin,
            byte[] serverKey,
            byte[] DH_publicKey,
            byte[] randomKey,
            byte[] serverUID)
    {
    	// The concatenation order must stay exactly as written. Any change in order or encoding
    	// changes the SHA-1 value.
    	byte[] tempData = new byte[temPin.length+serverKey.length+DH_publicKey.length+randomKey.length+userId.length+serverUID.length];

		int i = 0;

		System.arraycopy(temPin, 0, tempData, i, temPin.length);
		i += temPin.length;

		System.arraycopy(serverKey, 0, tempData, i, serverKey.length);
		i += serverKey.length;

		System.arraycopy(DH_publicKey, 0, tempData, i, DH_publicKey.length);
		i += DH_publicKey.length;

		System.arraycopy(randomKey, 0, tempData, i, randomKey.length);
		i += randomKey.length;

		System.arraycopy(userId, 0, tempData, i, userId.length);
		i += userId.length;

		System.arraycopy(serverUID, 0, tempData, i, serverUID.length);
		i += serverUID.length;

		//algorithm = 1:SHA-1
		byte[] hashedShortClientBlob = CRYPTO_HELPER.hash(tempData, 1);

		byte[] staticHexRandomKey = CRYPTO_HELPER.encodeInHex(randomKey);

		byte[] finalClientBlob = CRYPTO_HELPER.encodeInHex(hashedShortClientBlob);

		int temi = 0;

		// The extra 1 byte is the "_" separator. A 20-byte SHA-1 digest takes 40 hex bytes after
		// it.
		byte[] ClientBlob = new byte[staticHexRandomKey.length + 1 + finalClientBlob.length];

		System.arraycopy(staticHexRandomKey, 0, ClientBlob, temi, staticHexRandomKey.length);
		temi += staticHexRandomKey.length;


		System.arraycopy("_".getBytes(), 0, ClientBlob, temi, 1);
		temi += 1;

		System.arraycopy(finalClientBlob, 0, ClientBlob, temi, finalClientBlob.length);
		temi += finalClientBlob.length;

		String result = new String(ClientBlob);

		return result;

    }

	protected static String makeTemporaryPassword(String secureId, Password pin)
    {
		// The secure ID is lowercased here, but not in getPasswordHash, so the two hashes differ
		// for mixed-case IDs.
		String temp = secureId.toLowerCase() + pin.getPasswordString();

		byte[] shortPin = CRYPTO_HELPER.hash(temp.getBytes(), 1);		//algorithm = 1:SHA-1

		temp = ByteUtils.byteArrayToHexString(shortPin);
		return temp;
    }



}
