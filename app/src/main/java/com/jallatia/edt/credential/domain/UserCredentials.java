package com.jallatia.edt.credential.domain;

import com.jallatia.edt.common.pki.PKCS12Container;

//***********************************************************************************************************************************
public class UserCredentials {

	/**
	 * Signing and cipher credentials are held as separate containers; both are stored as given,
	 * with no null check.
	 */
	private PKCS12Container signingCredentials;

	private PKCS12Container cipherCredentials;

	/**
	 * Stored and returned unchanged; nothing here checks that it matches either container.
	 */
	private String credentialThumbPrint;

	/**
	* Constructor.
	*
	* @param                         signingCredentials                      PKCS12Container object.
	* @param                         cipherCredentials                       PKCS12Container object.
	* @param                         credentialThumbPrint            java.lang.String
	*/
	public UserCredentials(PKCS12Container signingCredentials, PKCS12Container cipherCredentials, String credentialThumbPrint) {

		this.signingCredentials = signingCredentials;
		this.cipherCredentials = cipherCredentials;
		this.credentialThumbPrint = credentialThumbPrint;
	}

	//-------------------------------------------------------------------------------------------------------------------------------
	//  public methods

	/**
	* This method returns the cipher credential.
   *
	* @return  PKCS12Container object.
	*/
	public PKCS12Container getCipherCredential() {
		return cipherCredentials;
	}

	/**
	* This method returns the credential thumbPrint.
   *
	* @return  java.lang.String object.
	*/
	public String getCredentialThumbPrint() {
		return credentialThumbPrint;
	}

	/**
	* This method returns the signing credential.
   *
	* @return  PKCS12Container object.
	*/
	public PKCS12Container getSigningCredential() {
		return signingCredentials;
	}
}
