package com.jallatia.edt.credential.domain;

/**
* This object class contains information regarding a recipient, including the recipient's
* email and public certificate.
*/
public class RecipientInfo {

	private String email;

	/**
	 * Stays null until set; the array is stored and returned as given, so later changes by the
	 * caller show through.
	 */
	private byte[] recipientPublicCert = null;

	/**
	* This creates a RecipientInfo object to hold information for a recipient.
   * 
   * @param recipientEmail			String object.
	*/
	public RecipientInfo(String recipientEmail) {

		this.email = recipientEmail;
	}

	//-------------------------------------------------------------------------------------------------------------------------------
	// public methods

	/**This method returns the email address.
   * 
	* @return java.lang.String
	*/
	public String getEmail() {
		return this.email;
	}

	/**This method returns the PublicCertificate.
   * 
	* @return byte[]
	*/
	public byte[] getRecipientPublicCertificate() {
		return this.recipientPublicCert;
	}

	/**
	* This method returns true if a non-empty public certificate has been set.
   *
	* @return boolean.
	*/
	public boolean hasCredentials() {
		// An empty array counts as having no credentials, the same as null.
		return (recipientPublicCert != null) && (recipientPublicCert.length > 0);
	}

	/**
	* This method sets the recipientPublicCert object.
   * 
   * @param				  gridCredentialCert byte[]
	*/
	public void setRecipientPublicCert(byte[] gridCredentialCert) {
		this.recipientPublicCert = gridCredentialCert;
	}

}
