/*
 * Handles the key-rollover form of a certificate signing request. composeRequest wraps CSR and
 * signature data in a KSS_KEYROLLOVERCSR message for the secure ID held by the inherited data
 * model. isResponseValid accepts a response only when it carries the VALID status for that
 * message. parseResponse turns the returned elements into a new credential package and stores it
 * back on the same data model.
 */
package com.jallatia.edt.internal.credential;

import com.jallatia.edt.credential.domain.Password;
import com.jallatia.edt.internal.common.communication.ESSSecureChannel;
import com.jallatia.edt.internal.common.communication.XMLConnection;
import com.jallatia.edt.internal.common.communication.XMLSchema;
import com.jallatia.edt.internal.util.Base64;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class CertificateSignRequestRolloverModel extends CertificateSignRequestModel
{
	/**
	 * Creates a CSR model that submits its request as a key rollover
	 * (KSS_KEYROLLOVERCSR).
	 * 
	 * @param secureChannel
	 *            Secure channel to the key service.
	 * @param fSecureID
	 *            A secure ID.
	 * @param fPassword
	 *            Password used to unlock stored credentials.
	 */

	public CertificateSignRequestRolloverModel(ESSSecureChannel secureChannel,
						   String fSecureID, Password fPassword)
	{
		super(secureChannel, fSecureID, fPassword);
	}

	public String composeRequest(String csrData, String signatureData) {
		return XMLSchema.KSS_KEYROLLOVERCSR(keyCSRDataModel.getSecureId(), csrData, signatureData);		
	}

	public boolean isResponseValid(Document document) {
		return XMLConnection.checkXMLResponse(document, "KSS_KEYROLLOVERCSR", "VALID");
	}
	protected void parseResponse(Document xmlResponse)
	{
		// The base parsing runs first, and then this class reads the credential elements.
		super.parseResponse(xmlResponse);
		byte[] keyPrincipal = null;
		// Reads the first PasswordKeyCrypt element, and KeyPrincipal below, as Base64 text and
		// decodes it; if either element is missing, item(0) is null and a NullPointerException
		// follows.
		byte[] passwordKeyCrypt = Base64.decode(xmlResponse
		.getElementsByTagName("PasswordKeyCrypt").item(0)
		.getFirstChild().getNodeValue().getBytes());

		keyPrincipal = Base64.decode(xmlResponse
		.getElementsByTagName("KeyPrincipal").item(0)
		.getFirstChild().getNodeValue().getBytes());

		byte[] cipherKeyBlobContents = null;
		byte[] signingKeyBlobContents = null;

		NodeList pkcs12 = xmlResponse.getElementsByTagName("PKCS12");
		
		// Walks every PKCS12 element and ignores any purpose other than cipher or sign; if a
		// purpose repeats, the later element wins.
		for (int i = 0; i < pkcs12.getLength(); i++)
		{
			String purpose = pkcs12.item(i).getAttributes().getNamedItem("purpose").getNodeValue();
			String encodedBlob = pkcs12.item(i).getFirstChild().getNodeValue();
			if (purpose.equals("cipher")){
				// Keeps the Base64 text bytes rather than decoded data, because the
				// CredentialPackageDataModel constructor hashes the encoded blobs for the
				// thumbprint before it decodes them itself.
				cipherKeyBlobContents = encodedBlob.getBytes();
			}
			if (purpose.equals("sign"))
			{
				byte[] pkcs12Blob = Base64.decode(encodedBlob.getBytes());
				signingKeyBlobContents = encodedBlob.getBytes();
			}
		}
		CredentialPackageDataModel dataModel = new CredentialPackageDataModel(keyCSRDataModel.getSecureId()
				,keyCSRDataModel.getPassword()
				,new ProtectedCredentialsPackage(passwordKeyCrypt,keyPrincipal, cipherKeyBlobContents, signingKeyBlobContents)
			);
		// The package is built with the secure ID and password already held, then set as the data
		// model's credentials.
		keyCSRDataModel.setCredentialsDataModel(dataModel);
	}
}
