/*
 * Mutable holder for the byte arrays of a protected credential package: a key principal, a cipher
 * key blob, a signing key blob and, optionally, a password key crypt. Constructors and setters
 * store the given references directly, and getters return those same arrays, so callers and this
 * object share one copy of each array.
 */
package com.jallatia.edt.internal.credential;

/**
 *
 * Holds the components of a ProtectedCredentialPackage.
 *
 */
public class ProtectedCredentialsPackage {

	protected byte[] cipherKeyBlobContents;
	protected byte[] keyPrincipal;
	/**
	 * Null unless it is given to the four-argument constructor or set through setPasswordKeyCrypt.
	 */
	protected byte[] passwordKeyCrypt;
	protected byte[] signingKeyBlobContents;

	public ProtectedCredentialsPackage(final byte[] keyPrincipalBytes,
	        final byte[] cipherKey,
	        final byte[] signingKey) {
		keyPrincipal = keyPrincipalBytes;
		cipherKeyBlobContents = cipherKey;
		signingKeyBlobContents = signingKey;
	}

	/**
	 * The argument order differs from the three-argument constructor: the password key crypt comes
	 * first and the key principal moves to second place.
	 */
	public ProtectedCredentialsPackage(final byte[] passwordKeyCryptBytes,
	        final byte[] keyPrincipalBytes,
	        final byte[] cipherKey,
	        final byte[] signingKey) {
		passwordKeyCrypt = passwordKeyCryptBytes;
		keyPrincipal = keyPrincipalBytes;
		cipherKeyBlobContents = cipherKey;
		signingKeyBlobContents = signingKey;
	}

	public byte[] getCipherKeyBlobContents() {
		return cipherKeyBlobContents;
	}

	public byte[] getKeyPrincipal() {
		return keyPrincipal;
	}

	public byte[] getPasswordKeyCrypt() {
		return passwordKeyCrypt;
	}

	public byte[] getSigningKeyBlobContents() {
		return signingKeyBlobContents;
	}

	/**
	 * @param pCipherKeyBlobContents
	 *            sets the cipher key blob contents
	 */
	public void setCipherKeyBlobContents(final byte[] pCipherKeyBlobContents) {
		cipherKeyBlobContents = pCipherKeyBlobContents;
	}

	/**
	 * @param pKeyPrincipal
	 *            sets the key principal
	 */
	public void setKeyPrincipal(final byte[] pKeyPrincipal) {
		keyPrincipal = pKeyPrincipal;
	}

	/**
	 * @param pPasswordKeyCrypt
	 *            sets the password key crypt
	 */
	public void setPasswordKeyCrypt(final byte[] pPasswordKeyCrypt) {
		passwordKeyCrypt = pPasswordKeyCrypt;
	}

	/**
	 * @param pSigningKeyBlokContents
	 *            sets the signing key blob contents
	 */
	public void setSigningKeyBlobContents(final byte[] pSigningKeyBlokContents) {
		signingKeyBlobContents = pSigningKeyBlokContents;
	}

}
