/*
 * Holds one user's key material for a certificate sign request round and turns it into stored
 * credentials and key escrow data. Before buildCredentialPackage or getTemplateCertificate is
 * called, the caller fills in the signing and cipher key pairs, the PKCS7 credentials returned by
 * the server and any key authority groups, because both methods dereference the signing
 * credential. buildCredentialPackage places the signing key, a locally made template certificate
 * and the new cipher key into PKCS12 containers and asks a CredentialPackageDataModel for the
 * protected result. buildKeyEscrowsList splits a secret for each key authority group and encrypts
 * each share to one authority's certificate.
 */
package com.jallatia.edt.internal.credential;

import com.jallatia.edt.common.pki.EDTCertificate;
import com.jallatia.edt.common.pki.EDTKeyPair;
import com.jallatia.edt.common.pki.EDTPrivateKey;
import com.jallatia.edt.common.pki.EDTX509Certificate;
import com.jallatia.edt.common.pki.PKCS12Container;
import com.jallatia.edt.common.pki.PKCS7Container;
import com.jallatia.edt.common.registry.CryptographyFacade;
import com.jallatia.edt.common.registry.HandlerRegistry;
import com.jallatia.edt.common.registry.HandlerType;
import com.jallatia.edt.common.registry.LoggingFacade;
import com.jallatia.edt.common.registry.PKIFacade;
import com.jallatia.edt.credential.domain.Password;
import com.jallatia.edt.internal.util.Base64;

import java.util.Vector;

/**
 * This data model contains all the data required to build command request and subsequent POST from the ESS server.
 */
public class CSRRequestDataModel {
	protected static final String SIGNING_KEY_ALIAS = "signing";
	protected static final String CIPHER_KEY_ALIAS = "cipher";
	protected LoggingFacade logger = ((LoggingFacade) HandlerRegistry.getHandler(HandlerType.LOG_FACADE)).getLogger(KeyDrawModel.class);
	protected CryptographyFacade crypto_helper = (CryptographyFacade) HandlerRegistry.getHandler(HandlerType.CRYPTOGRAPHY_FACADE);
	protected PKIFacade pki_helper = (PKIFacade) HandlerRegistry.getHandler(HandlerType.PKI_FACADE);
	protected PKCS7Container signCredential, cipherCredential;
	protected EDTKeyPair signingKeys, cipherKeys;
	protected String fSecureId;
	protected Password fPassword;
	/**
	 * The template certificate and its key pair are created lazily by the getters below and cached
	 * for the life of this object, so repeated calls use the same certificate and key pair.
	 */
	private EDTX509Certificate fTemplateCertificate;
	private EDTKeyPair TemplateCertificateKeys;
	protected CredentialPackageDataModel credentialsDataModel;
	/**
	 * Raw Vector of KeyAuthorityGroup, filled in arrival order by addKeyAuthorityGroup and walked
	 * in that order by buildKeyEscrowsList; getKeyAuthorityGroups returns this same vector, not a
	 * copy.
	 */
	protected Vector keyAuthorityGroups;
	
	/**
	 * 
	 * @param secureId the user's secure id.
	 * @param password the user's password
	 */
	public CSRRequestDataModel(String secureId, Password password)
	{
		fSecureId = secureId;
		fPassword = password;
		keyAuthorityGroups = new Vector();
	}
	
	public void addKeyAuthorityGroup(KeyAuthorityGroup kag)
	{
		keyAuthorityGroups.add(kag);
	}
	
	public Vector getKeyAuthorityGroups()
	{
		return keyAuthorityGroups;
	}
	
	public ProtectedCredentialsPackage buildCredentialPackage()
	{
		PKCS12Container signKeyContainer;
		PKCS12Container cipherKeyContainer;
		
		// create an in-memory PKCS12 container
		signKeyContainer = pki_helper.loadPKCS12Container(null, fPassword);
		// When a credentials model already exists, only its signing container is replaced. Its
		// cipher container is reused, so earlier cipher keys stay alongside the new one. Otherwise
		// a fresh cipher container and a new model are created and kept.
		if (credentialsDataModel != null)
		{
			credentialsDataModel.setSigningKeyContainer(signKeyContainer);
			cipherKeyContainer = credentialsDataModel.getCipherKeyContainer();
		}
		else
		{
			cipherKeyContainer = pki_helper.loadPKCS12Container(null, new Password(""));
			credentialsDataModel = new CredentialPackageDataModel(fSecureId, fPassword, 
					signKeyContainer, cipherKeyContainer);
		}
		
		// add the signing key with its certificate chain
		signKeyContainer.setKeyEntry(SIGNING_KEY_ALIAS, signingKeys, getSignCredential().getCertificateChain(), null);
		
		// add the template certificate in front of the signing certificate chain
		EDTX509Certificate[] oldCertificateChain = getSignCredential().getCertificateChain();
		// Example: a signing chain [leaf, CA] becomes [template, leaf, CA]. The template
		// certificate is signed with the signing private key and names the signing leaf's subject
		// DN, so the leaf follows it.
		EDTX509Certificate[] newCertificateChain = new EDTX509Certificate[oldCertificateChain.length + 1];
		newCertificateChain[0] = getTemplateCertificate();
		for (int index = 0; index < oldCertificateChain.length; index++)
		{
			newCertificateChain[index + 1] = oldCertificateChain[index];
		}
		// The stored key is the cached pair returned by getTemplateCertificateKeys, the same pair
		// passed to generateSHA1SignedCertificate when the certificate was made here.
		signKeyContainer.setKeyEntry("EWKeyService TemplateCertificate", 
				getTemplateCertificateKeys(), newCertificateChain, null);
		
		// add new cipher key, even if there was already one
		EDTCertificate[] certs;
		// Aliases are numbered by the count of existing private-key entries. With cipher.0 and
		// cipher.1 present, the count is 2 and the new key goes in as cipher.2; a null or empty
		// list gives cipher.0.
		int cipherCount = 0;
		certs = cipherKeyContainer.getAllCertificatesWithPrivateKey();
		if ((certs != null) && (certs.length != 0)) {
			cipherCount = certs.length;
		}
		cipherKeyContainer.setKeyEntry(CIPHER_KEY_ALIAS + "." + cipherCount, cipherKeys, getCipherCredential().getCertificateChain(), null);
				
		// The protected package is generated for the signing leaf certificate, only after all
		// three entries are in place.
		return credentialsDataModel.generateProtectedCredentials(getSignCredential().getLeafCertificate());
	}

	public String buildKeyEscrowsList(byte[] keysToEscrow)
	{
		int currentKeyAuthorityGroupIndex;
		int currentKeyAuthorityIndex;
		KeyAuthorityGroup currentKeyAuthorityGroup;
		KeyAuthorityEntry currentkeyAuthority;
		byte[][] currentEncryptedKeys;
		String keyAuthorityList = new String("");
		
		// for each key authority group, split the keys into shares and encrypt
		// each share with the public key of its key authority
		for (currentKeyAuthorityGroupIndex = 0; currentKeyAuthorityGroupIndex < keyAuthorityGroups.size(); 
			currentKeyAuthorityGroupIndex ++)
		{
			// Each group gets its own ShareSecret, and splitKey is given the group's authority
			// count and minimum. Share i is later encrypted for authority i, so splitKey must
			// return at least one share per authority.
			currentKeyAuthorityGroup = (KeyAuthorityGroup) keyAuthorityGroups.elementAt(currentKeyAuthorityGroupIndex);
			ShareSecret shareSecret = new ShareSecret();
			currentEncryptedKeys = shareSecret.splitKey(keysToEscrow, 
					currentKeyAuthorityGroup.getKeyAuthorities().size(), currentKeyAuthorityGroup.getKeyAuthorityMinimum());
			logger.debug("Got key parts: " + currentEncryptedKeys.length);
			// for each key authority
			for (currentKeyAuthorityIndex = 0; currentKeyAuthorityIndex < currentKeyAuthorityGroup.getKeyAuthorities()
					.size(); currentKeyAuthorityIndex++)
			{
				currentkeyAuthority = (KeyAuthorityEntry) currentKeyAuthorityGroup.getKeyAuthorities().elementAt(
						currentKeyAuthorityIndex);
				
				// pem encode PKCS7 object with key share encrypted in it
				keyAuthorityList += "<KeyAuthority authRef=\"" + currentkeyAuthority.getEntryId() + "\"" + ">" + Base64
						.encode(pki_helper.encryptPKCS7(currentEncryptedKeys[currentKeyAuthorityIndex],
								new EDTX509Certificate[] { currentkeyAuthority.getCertificate() })) + "</KeyAuthority>";
			}
			// Each group's elements end with one newline, and with no groups the result is an
			// empty string. Example: two groups of 3 and 2 authorities give three elements, a
			// newline, two elements and a newline.
			keyAuthorityList += "\n";
		}
		
		return keyAuthorityList;
	}

	public PKCS7Container getCipherCredential() {
		return cipherCredential;
	}
	
	public EDTKeyPair getCipherKeys() {
		return cipherKeys;
	}
	
	public CredentialPackageDataModel getCredentialsDataModel() {
		return credentialsDataModel;
	}

	public Password getPassword()
	{
		return fPassword;
	}
	
	public String getSecureId()
	{
		return fSecureId;
	}

	public PKCS7Container getSignCredential() {
		return signCredential;
	}


	public EDTKeyPair getSigningKeys() {
		return signingKeys;
	}

	public EDTX509Certificate getTemplateCertificate()
	{
		// Built on first use. A throwaway in-memory container holding the signing key and chain is
		// used only to find the private key that matches the signing leaf certificate, and that
		// key then signs a new certificate for the template key pair.
		if (fTemplateCertificate == null)
		{
			// create an in-memory PKCS12 container
			PKCS12Container signKeyContainer = pki_helper.loadPKCS12Container(null, getPassword());
			// add the signing key to look up its private key
			signKeyContainer.setKeyEntry(SIGNING_KEY_ALIAS, getSigningKeys(), getSignCredential().getCertificateChain(), null);
			EDTPrivateKey privateKey = signKeyContainer.getKeyRelatedToCertificate(getSignCredential().getLeafCertificate(), null);

			fTemplateCertificate = pki_helper.generateSHA1SignedCertificate("CN=EWKeyService TemplateCertificate , O=Examplesoft",
					getSignCredential().getLeafCertificate().getSubjectDN(), getTemplateCertificateKeys(), privateKey);
		}
		return fTemplateCertificate;
	}

	protected EDTKeyPair getTemplateCertificateKeys()
	{
		if (TemplateCertificateKeys == null)
		{
			// Fixed at 2048-bit RSA, whatever size the signing and cipher keys have.
			TemplateCertificateKeys = pki_helper.generateRSAKeyPair(2048);
		}
		return TemplateCertificateKeys;
	}
	
	public void setCipherCredential(PKCS7Container cipherCredential) {
		this.cipherCredential = cipherCredential;
	}

	public void setCipherKeys(EDTKeyPair cipherKeys) {
		this.cipherKeys = cipherKeys;
	}
	
	public void setCredentialsDataModel(CredentialPackageDataModel credentialsDataModel)
	{
		this.credentialsDataModel = credentialsDataModel;
	}

	public void setSignCredential(PKCS7Container signCredential) {
		this.signCredential = signCredential;
	}

	public void setSigningKeys(EDTKeyPair signingKeys) {
		this.signingKeys = signingKeys;
	}
	
	public void setTemplateCertificate(EDTCertificate certificate)
	{
		// A certificate that is not X.509 is ignored, and the previous template certificate, if
		// any, is kept.
		if (certificate instanceof EDTX509Certificate)
		{
			fTemplateCertificate = (EDTX509Certificate) certificate;
		}
	}
	
}
