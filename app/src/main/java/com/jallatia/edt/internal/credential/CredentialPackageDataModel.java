package com.jallatia.edt.internal.credential;

import com.jallatia.edt.common.pki.EDTCertificate;
import com.jallatia.edt.common.pki.EDTPKIException;
import com.jallatia.edt.common.pki.EDTPrivateKey;
import com.jallatia.edt.common.pki.EDTX509Certificate;
import com.jallatia.edt.common.pki.PKCS12Container;
import com.jallatia.edt.common.registry.CryptographyFacade;
import com.jallatia.edt.common.registry.HandlerRegistry;
import com.jallatia.edt.common.registry.HandlerType;
import com.jallatia.edt.common.registry.LoggingFacade;
import com.jallatia.edt.common.registry.PKIFacade;
import com.jallatia.edt.credential.domain.Password;
import com.jallatia.edt.credential.domain.UserCredentials;
import com.jallatia.edt.internal.common.KeyInfo;
import com.jallatia.edt.internal.util.Base64;
import com.jallatia.edt.internal.util.ByteUtils;
import com.jallatia.edt.internal.util.CryptographyUtils;
import com.jallatia.edt.internal.util.PKIUtils;

/**
 * Holds the signing and cipher PKCS12 containers of a credential package and
 * converts them to and from their protected form.
 */
public class CredentialPackageDataModel
{

	protected LoggingFacade logger = ((LoggingFacade)
	HandlerRegistry.getHandler(HandlerType.LOG_FACADE)).getLogger(KeyDrawModel.class);

	protected CryptographyFacade crypto_helper = 
		(CryptographyFacade) HandlerRegistry
		.getHandler(HandlerType.CRYPTOGRAPHY_FACADE);

	protected PKIFacade pki_helper = 
		(PKIFacade)HandlerRegistry.getHandler(HandlerType.PKI_FACADE);

	/**
	 * This fixed IV is shared by every AES encryption and decryption of signing and cipher blobs
	 * in this class.
	 */
	byte fIV[] = crypto_helper.decodeHex("f3646298c31bd2975f86ce5970dd2fe2".getBytes());

	protected String fSecureId;
	protected Password fPassword;
	protected PKCS12Container cipherKeyContainer;
	protected PKCS12Container signingKeyContainer;
	protected ProtectedCredentialsPackage fOriginalProtectedCredentials;
	protected byte[] passwordKeyCrypt;
	protected byte[] fHashedAnswers;

	protected String credentialThumbPrint;

	protected EDTCertificate fRemovedTemplateCertificate;
	protected byte[] fSessionKey;



	/**
	 * Creates the data model from already loaded signing and cipher
	 * containers.
	 * 
	 * @param secureID
	 * @param password
	 */
	public CredentialPackageDataModel(String secureID, Password password, PKCS12Container signingKeyContainer, PKCS12Container cipherKeyContainer){
		fSecureId= secureID;
		fPassword = password;
		this.cipherKeyContainer = cipherKeyContainer;
		this.signingKeyContainer = signingKeyContainer;
		
	}

	/**
	 * Mutates the passed package: its signing and cipher blobs must arrive Base64-encoded and are
	 * replaced by their decoded bytes. The thumbprint is taken first, over the encoded text.
	 */
	public CredentialPackageDataModel(
			String secureID,
			Password password,
			ProtectedCredentialsPackage protectedCredentialsPackage) 
		{
		
		fSecureId= secureID;
		fPassword = password;
		fOriginalProtectedCredentials= protectedCredentialsPackage;
		passwordKeyCrypt = protectedCredentialsPackage.getPasswordKeyCrypt();

		
		logger.info("Beginning to parse and build credential package data model.");
		
		calculateThumbprint(
				protectedCredentialsPackage.getSigningKeyBlobContents(),
				protectedCredentialsPackage.getCipherKeyBlobContents());

		protectedCredentialsPackage.setSigningKeyBlobContents(Base64
				.decode(protectedCredentialsPackage
						.getSigningKeyBlobContents()));
		protectedCredentialsPackage.setCipherKeyBlobContents(Base64
				.decode(protectedCredentialsPackage
						.getCipherKeyBlobContents()));

		// This is the key we can use to decrypt the signing blob.
		byte[] signingKey = CryptographyUtils.getInstance().generateAESKey(
				fSecureId, password);

		// Decrypt the signing blob into raw P12 data and load it
		byte[] encryptedP12 = protectedCredentialsPackage
				.getSigningKeyBlobContents();
		byte[] p12 = crypto_helper.decryptDataWithAES(fIV,
				signingKey, encryptedP12);
		// The signing container opens with the user's own password.
		signingKeyContainer = pki_helper.loadPKCS12Container(p12, password);
		logger.debug("Signing PFX has been processed.");

		// The template certificate's key in the signing P12 decrypts both the password key crypt
		// and the key principal.
		KeyInfo ki = PKIUtils.getInstance().getKeyInfo(p12, password,
				"EWKeyService TemplateCertificate");

		// Decrypt the password key crypt, if present
		if (passwordKeyCrypt != null && passwordKeyCrypt.length > 0) {
			fHashedAnswers = PKIUtils.getInstance().decryptAndVerifyPKCS7(
					passwordKeyCrypt, ki.getKey(), ki.getCertificate());
		}

		// Decrypt the key principal to obtain the cipher key
		byte[] cipherKey;
		cipherKey = PKIUtils.getInstance().decryptAndVerifyPKCS7(
				protectedCredentialsPackage.getKeyPrincipal(),
				ki.getKey(), ki.getCertificate());

		// The cipher P12 password is derived from the hash of the cipher key
		byte[] secretKey = cipherKey;
		String hashString = CryptographyUtils.getInstance()
				.getSHA1Digest(secretKey);
		// The cipher P12 password is the first 30 characters of the digest string. A shorter
		// digest string makes substring throw.
		Password decryptPassword = new Password(hashString.substring(0,
				30));

		// Decrypt the cipher blob into raw P12 data and load it
		byte[] encryptedCipherKey = protectedCredentialsPackage
				.getCipherKeyBlobContents();
		byte[] cipherKeyBinary = crypto_helper.decryptDataWithAES(fIV,
				cipherKey, encryptedCipherKey);

		cipherKeyContainer = pki_helper.loadPKCS12Container(
				cipherKeyBinary, decryptPassword);						
		// After loading, the cipher container is re-keyed to the user's password, so both
		// containers share one password in memory.
		cipherKeyContainer.changePassword(fPassword);
		
		logger.debug("Cipher PFX has been processed.");

	}

	/**
	 * Hashes the signing bytes followed by the cipher bytes and hex-encodes the result. For
	 * example, 100 and 60 bytes give a 160-byte buffer. Callers pass Base64 text, so the value
	 * matches across the constructor and produceNewProtectedCredentials. A null array throws.
	 */
	protected void calculateThumbprint(byte[] signingKeyBlobContents, byte[] cipherKeyBlobContents) {
		byte[] thumbPrint = new byte[signingKeyBlobContents.length
		+ cipherKeyBlobContents.length];
		System.arraycopy(signingKeyBlobContents, 0, thumbPrint, 0,
				signingKeyBlobContents.length);
		System.arraycopy(cipherKeyBlobContents, 0, thumbPrint,
				signingKeyBlobContents.length, cipherKeyBlobContents.length);
		byte[] unencoded = crypto_helper.hash(thumbPrint, 1);
		credentialThumbPrint = ByteUtils.byteArrayToHexString(unencoded);
		logger.debug("Calculated thumbprint:" + credentialThumbPrint);
		
	}


	
	/**
	 * Generates protected credentials, protecting the cipher key with a new
	 * session key that is signed and encrypted to the template certificate.
	 * @param signingCertificate the certificate whose key signs the session key
	 * @return the new protected credentials package
	 */
	public ProtectedCredentialsPackage generateProtectedCredentials(EDTX509Certificate signingCertificate){
		// The template certificate must be in the signing container, otherwise EDTPKIException is
		// thrown before anything changes.
		EDTX509Certificate TemplateEDTCertificate = (EDTX509Certificate) signingKeyContainer.getCertificateByCanonicalName(
				"EWKeyService TemplateCertificate");
		
		if (TemplateEDTCertificate == null){
			throw new EDTPKIException("Could not find required certificate in the signed credential package");
		}
		
		// Lets generate session key
		fSessionKey = crypto_helper.generateRandomData(256);
		// Here we need to use our signing key to signed the PKCS
		EDTPrivateKey key = signingKeyContainer.getKeyRelatedToCertificate(signingCertificate,null);

		// Sign the session key as PKCS7
		byte[] PKCS7Data = pki_helper.signPKCS7(fSessionKey, key, signingCertificate,
				new EDTX509Certificate [] {signingCertificate});

		// Lets encrypt this using our received Template Certificate
		EDTX509Certificate[] encryptionCertificate = new EDTX509Certificate [] {TemplateEDTCertificate};
		byte[] PKCS7CipherData = pki_helper.encryptPKCS7(PKCS7Data, encryptionCertificate);
		// Derive the cipher P12 password from the hash of the session key
		byte[] hashArray = crypto_helper.hash(fSessionKey, 1);
		String hashString = ByteUtils.byteArrayToHexString(hashArray);
		// Same rule as the constructor uses for the key principal: 30 hex characters, which needs
		// a hash of at least 15 bytes.
		Password cipherPassword = new Password(hashString.substring(0,30));
		
		// Change P12Key password to our session key password
		cipherKeyContainer.changePassword(cipherPassword);
		
		byte [] key1 = CryptographyUtils.getInstance().generateAESKey(
				fSecureId, fPassword);		
		
		ProtectedCredentialsPackage pcp = produceNewProtectedCredentials(key1,PKCS7CipherData);
		
		
		// Change P12Key password back to the user's password
		cipherKeyContainer.changePassword(fPassword);
		return pcp;
	}
	

	public UserCredentials generateUserCredentials(){
		return new UserCredentials(signingKeyContainer,cipherKeyContainer,credentialThumbPrint);
	}

	 
	/**
	 * @return the cipherKeyContainer
	 */
	public PKCS12Container getCipherKeyContainer() {
		return cipherKeyContainer;
	}
	/**
	 * @return the credentialThumbPrint
	 */
	public String getCredentialThumbPrint() {
		return credentialThumbPrint;
	}
	/**
	 * @return the hashedAnswers
	 */
	public byte[] getHashedAnswers() {
		return fHashedAnswers;
	}
	/**
	 * @return the sessionKey
	 */
	public byte[] getSessionKey() {
		return fSessionKey;
	}
	/**
	 * @return the signingKeyContainer
	 */
	public PKCS12Container getSigningKeyContainer() {
		return signingKeyContainer;
	}

	/**
	 * The cipher blob is encrypted with the session key if one was generated. Otherwise the
	 * original blob is reused unchanged, and with neither it stays null. passwordKeyCrypt is
	 * carried over as is, and the thumbprint is recomputed over the Base64 forms.
	 */
	public ProtectedCredentialsPackage produceNewProtectedCredentials(byte[] signingKeyBlobKey, byte[] keyPrincipal){
	
		// This should be our new signing key
		byte[] signingKey = signingKeyContainer.getEncoded();
		// We need to encrypt this sigining Key
		byte signingKeyBlob[] = crypto_helper
				.encryptDataWithAES(fIV, signingKeyBlobKey, signingKey);

		byte[] cipherKey = cipherKeyContainer.getEncoded();
		// Re-encrypt with the session key, or reuse the original cipher blob
		byte cipherKeyBlob[] = null;

		if (fSessionKey != null){
			cipherKeyBlob = crypto_helper.encryptDataWithAES(fIV, fSessionKey, cipherKey);
		} else if (fOriginalProtectedCredentials != null){
			cipherKeyBlob = fOriginalProtectedCredentials.getCipherKeyBlobContents();
		}
		
		calculateThumbprint(
			Base64.encode(signingKeyBlob).getBytes(), 
			Base64.encode(cipherKeyBlob).getBytes());

		// A null keyPrincipal falls back to the original package's key principal.
		if ((keyPrincipal == null) && (fOriginalProtectedCredentials != null)){
			keyPrincipal = fOriginalProtectedCredentials.getKeyPrincipal();			
		}		
		ProtectedCredentialsPackage pcp = new ProtectedCredentialsPackage(
			passwordKeyCrypt, keyPrincipal,cipherKeyBlob,	
			signingKeyBlob);	

		return pcp;
	}
	
	void setPassword(Password fPassword) {
		this.fPassword = fPassword;
	}
	/**
	 * @param signingKeyContainer the signingKeyContainer to set
	 */
	public void setSigningKeyContainer(PKCS12Container signingKeyContainer) {
		this.signingKeyContainer = signingKeyContainer;
	}
	
	
}
