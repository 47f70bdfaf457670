/*
 * Changes a user's password at the key service and re-protects the stored credentials with it.
 * invoke draws the credentials with the current password and fetches the encrypted password
 * metadata over the draw model's channel. It recovers the original password binary with the
 * template certificate's key and encrypts the new password under it. It then re-encrypts the
 * signing container for the new password and commits both with KSS_PWDCOMMIT. The cipher container
 * is changed and the template certificate removed only after the service answers OK, and
 * getUpdatedCredentials exposes the result.
 */
package com.jallatia.edt.internal.credential;

import com.jallatia.edt.common.pki.EDTCertificate;
import com.jallatia.edt.common.registry.CryptographyFacade;
import com.jallatia.edt.common.registry.HandlerRegistry;
import com.jallatia.edt.common.registry.HandlerType;
import com.jallatia.edt.common.registry.LoggingFacade;
import com.jallatia.edt.configuration.domain.ESSCommunicationConfiguration;
import com.jallatia.edt.credential.ChangePasswordException;
import com.jallatia.edt.credential.domain.Password;
import com.jallatia.edt.credential.domain.UserCredentials;
import com.jallatia.edt.internal.common.AbstractServiceModel;
import com.jallatia.edt.internal.common.CryptographyConstants;
import com.jallatia.edt.internal.common.KeyInfo;
import com.jallatia.edt.internal.common.communication.XMLConnection;
import com.jallatia.edt.internal.common.communication.XMLSchema;
import com.jallatia.edt.internal.util.Base64;
import com.jallatia.edt.internal.util.CryptographyUtils;
import com.jallatia.edt.internal.util.PKIUtils;

import org.w3c.dom.Document;

/**
 * This class encapsulates the logic required to change a user's password at
 * the key service and to re-protect the stored credentials with it.
 */
public class ChangePasswordModel extends AbstractServiceModel {

	/**
	 * One logger is shared by all instances of the class.
	 */
	private static LoggingFacade logger = ((LoggingFacade)
	HandlerRegistry.getHandler(HandlerType.LOG_FACADE)).getLogger(ChangePasswordModel.class);

	/**
	 * Stays null until invoke reaches its last step, so a failed invoke leaves it unset.
	 */
	protected UserCredentials fUpdatedCredentials;
	protected ESSCommunicationConfiguration fConfig;
	protected String fSecureID;
	protected Password fCurrentPassword;
	protected Password fNewPassword;
	protected CryptographyFacade fCryptoHelper;
	
	/**
	 * Creates a model for changing the password of the given secure ID.
	 * 
	 * @param config
	 *            A set of configuration parameter.
	 * @param secureID
	 *            A secure ID.
	 * @param currentPassword
	 *            The user's current password.
	 * @param newPassword
	 *            The user's new password.
	 */

	public ChangePasswordModel(ESSCommunicationConfiguration config
							   ,String secureID, Password currentPassword, Password newPassword)
	{
		// The base model is bound to the key service URL from the configuration.
		super(config.getKeyServiceUrl());
		fConfig = config;
		fSecureID = secureID;
		fCurrentPassword = currentPassword;
		fNewPassword = newPassword;
		
		fCryptoHelper = (CryptographyFacade)HandlerRegistry.getHandler(HandlerType.CRYPTOGRAPHY_FACADE);
	}

	public UserCredentials getUpdatedCredentials(){
		return fUpdatedCredentials;
	}

	public void invoke() throws ChangePasswordException
	{
		// now loads our signing certificate
		KeyDrawModel drawModel = new KeyDrawModel(fConfig, fSecureID, fCurrentPassword);
		// Both later requests go through drawModel.getChannel(), so this draw model serves as the
		// connection for the whole exchange.
		drawModel.invoke();
		
		CredentialPackageDataModel dataModel = drawModel.getDataModel();
		// A null data model means nothing was drawn, and the change stops before any further
		// request.
		if (dataModel == null){
			throw new ChangePasswordException(7003);
		}
		
		// next step, retrieve our passswordKeyCrypt using KS_PWDMETADRAW
		String xml_request = XMLSchema.KSS_PWDMETADRAW(fSecureID);
		Document response = null;
		try
		{
			response = drawModel.getChannel().processRequest(xml_request);		
		}
		catch (Exception e)
		{
			throw getCommunicationException(xml_request, "Could not retrieve encrypted password.", e);
		}

		
		if (response == null)
		{
			throw getCommunicationResponseException(xml_request,"Encrypted password response was empty.");
		}

		// Decodes the first PasswordKeyCrypt element; a response without it makes item(0) null and
		// throws a NullPointerException.
		byte[] passwordKeyCrypt = Base64.decode(response
		.getElementsByTagName("PasswordKeyCrypt").item(0)
		.getFirstChild().getNodeValue().getBytes());

		// The template certificate's key is unlocked with the current password, so this step must
		// come before the signing container's password is changed further down.
		KeyInfo ki = PKIUtils.getInstance().getKeyInfo(dataModel.getSigningKeyContainer().getEncoded(),
				fCurrentPassword,
				"EWKeyService TemplateCertificate");
		
		// Decrypting and verifying the PKCS7 data yields the original password binary, which then
		// serves as the AES key for the new password.
		byte [] originalPasswordBinary = PKIUtils.getInstance().decryptAndVerifyPKCS7(passwordKeyCrypt, ki.getKey(), ki.getCertificate());

		byte[] newPasswordBinary = fNewPassword.getPasswordString().getBytes();

		// The new password bytes are encrypted under that recovered binary with the fixed password
		// IV constant.
		byte[] encryptedNewPasswordBinary = fCryptoHelper.encryptDataWithAES(
				CryptographyConstants.PASSWORD_INITIALIZATION_VECTOR,
				originalPasswordBinary,
				newPasswordBinary);
		
		String encodedEncryptedNewPassword = Base64.encode(encryptedNewPasswordBinary);
		
		
		// Hashes the secure ID concatenated with the new password; for example, ID "A1" and
		// password "pw" hash the bytes of "A1pw".
		String hashedPassword  = CryptographyUtils
		.getInstance().getSHA1Digest(
		(fSecureID + fNewPassword
			.getPasswordString()).getBytes());

		// The signing container is re-keyed to the new password locally before the commit, so a
		// rejected commit still leaves this data model changed while fUpdatedCredentials stays
		// null.
		byte[] signingkeyBlobKey = CryptographyUtils.getInstance().generateAESKey(fSecureID, fNewPassword);
		dataModel.getSigningKeyContainer().changePassword(fNewPassword);
		dataModel.setPassword(fNewPassword);
		// Passing null as the key principal makes produceNewProtectedCredentials reuse the
		// original key principal when the drawn model has one.
		ProtectedCredentialsPackage newPCP = dataModel.produceNewProtectedCredentials(signingkeyBlobKey, null);

		String encodedSigningKeyContents = Base64.encode(newPCP.getSigningKeyBlobContents());
		
		
		xml_request = XMLSchema.KSS_PWDCOMMIT(fSecureID, hashedPassword,encodedEncryptedNewPassword, encodedSigningKeyContents);
		
		try
		{
			response = drawModel.getChannel().processRequest(xml_request);		
		}
		catch (Exception e)
		{
			throw getCommunicationResponseException(xml_request, "Could submit new password.", e);
		}
		if (response == null)
		{
			throw getCommunicationResponseException(xml_request,"Submitted password response was empty.");
		}
		
		// Any status other than OK counts as a rejection.
		if (XMLConnection.checkXMLResponse(response
				,"KSS_PWDCOMMIT","OK") == false)
		{
				logger.warn("Key commit on registration failed");
				throw getCommunicationResponseException(xml_request,"Submitted password was not accepted.");
			}
		
		// The cipher container takes the new password only after the service has accepted the
		// commit.
		dataModel.getCipherKeyContainer().changePassword(fNewPassword);
		
		// Remove the temp certificate from our signing key.
		EDTCertificate EDTcertificateToRemove = dataModel.getSigningKeyContainer().getCertificateByCanonicalName("EWKeyService TemplateCertificate"); 
		// The template certificate was needed to decrypt the password data above, and it is
		// removed from the signing container before the user credentials are built.
		dataModel.getSigningKeyContainer().removeCertificate(EDTcertificateToRemove);

		
		fUpdatedCredentials = dataModel.generateUserCredentials();
	}

}
