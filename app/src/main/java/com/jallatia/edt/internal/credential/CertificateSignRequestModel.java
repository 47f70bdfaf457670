package com.jallatia.edt.internal.credential;

import com.jallatia.edt.common.ESSServerCommunicationException;
import com.jallatia.edt.common.pki.EDTX509Certificate;
import com.jallatia.edt.common.registry.CryptographyFacade;
import com.jallatia.edt.common.registry.HandlerRegistry;
import com.jallatia.edt.common.registry.HandlerType;
import com.jallatia.edt.common.registry.LoggingFacade;
import com.jallatia.edt.common.registry.PKIFacade;
import com.jallatia.edt.credential.domain.Password;
import com.jallatia.edt.internal.common.AbstractServiceModel;
import com.jallatia.edt.internal.common.communication.ESSSecureChannel;
import com.jallatia.edt.internal.common.communication.XMLConnection;
import com.jallatia.edt.internal.common.communication.XMLSchema;
import com.jallatia.edt.internal.util.Base64;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Sends certificate sign requests for new signing and cipher keys to the server
 * and collects the returned credentials and key authorities.
 */
public class CertificateSignRequestModel extends AbstractServiceModel {
	
	/** The Logger instance. */
	protected LoggingFacade logger = ((LoggingFacade) HandlerRegistry.getHandler(HandlerType.LOG_FACADE)).getLogger(KeyDrawModel.class);
	protected CryptographyFacade crypto_helper = (CryptographyFacade) HandlerRegistry.getHandler(HandlerType.CRYPTOGRAPHY_FACADE);
	protected PKIFacade pki_helper = (PKIFacade) HandlerRegistry.getHandler(HandlerType.PKI_FACADE);

	/**
	 * This data model contains all the data required to build command request and subsequent POST from the ESS server.
	 */
	protected CSRRequestDataModel keyCSRDataModel;
	protected ESSSecureChannel fChannel;

	/**
	 * 
	 * @param secureChannel
	 *            the channel used to talk to the server
	 * @param secureId
	 *            the user's secure id
	 * @param password
	 *            the user's password
	 */
	public CertificateSignRequestModel(ESSSecureChannel secureChannel, String secureId, Password password) {

		// The URL is taken from the channel, but requests are sent through
		// fChannel.processRequest.
		super(secureChannel.getURL());
		keyCSRDataModel = new CSRRequestDataModel(secureId, password);
		fChannel = secureChannel;
	}
	
	/**
	 * Composes a request to perform the KSS_KEYCSR command.
	 * 
	 * @param signingCSR
	 *            the encoded signing certificate request
	 * @param cipherCSR
	 *            the encoded cipher certificate request
	 * @return the command to send to the server
	 */
	public String composeRequest(String signingCSR, String cipherCSR) {
 		
		String purposedRequestResponseCommand = XMLSchema.KSS_KEYCSR(keyCSRDataModel.fSecureId, signingCSR, cipherCSR);
		
		return purposedRequestResponseCommand;
	}

	/**
	 * Generates signing and cipher keys, sends their certificate sign requests to the server
	 * and parses the returned credentials.
	 * 
	 * @throws ESSServerCommunicationException
	 */
	public CSRRequestDataModel invoke(final int keySize) throws ESSServerCommunicationException {
		
		String keyCSRRequest;
		
		// generate keys for adding to the POST
		long startTime;
		
		logger.debug("---->Generate RSA keys for CSR<-------");
		startTime = System.currentTimeMillis();
		keyCSRDataModel.setSigningKeys(pki_helper.generateRSAKeyPair(keySize));
		logger.debug("Signing keys generated, took: " + (System.currentTimeMillis() - startTime) + "ms.");
		startTime = System.currentTimeMillis();
		keyCSRDataModel.setCipherKeys(pki_helper.generateRSAKeyPair(keySize));
		logger.debug("Cipher keys generated, took: " + (System.currentTimeMillis() - startTime) + "ms.");
		logger.debug("---->Prepare CSR<-------");
		// The signing request uses a fixed template common name, while the cipher request uses the
		// secure id as its CN.
		keyCSRRequest = composeRequest(Base64.encode(pki_helper
				.generateSHA1SignedCertificateRequest("CN=EWKeyService TemplateCertificate", keyCSRDataModel.getSigningKeys())), 
				Base64.encode(pki_helper
				.generateSHA1SignedCertificateRequest("CN=" + keyCSRDataModel.fSecureId, keyCSRDataModel.getCipherKeys())));
		
		try {
			Document responseDoc;
			try {
				responseDoc = fChannel.processRequest(keyCSRRequest);
			} catch (Exception e) {
				throw getCommunicationException(keyCSRRequest, "Could not finish key CSR.", e);
			}

			if (responseDoc == null) {
				throw getCommunicationResponseException(keyCSRRequest, "Key CSR response was empty.");
			}

			// Both the command and the status must match; see XMLConnection.checkXMLResponse.
			if (!isResponseValid(responseDoc)) {
				throw getCommunicationResponseException(keyCSRRequest, "Key CSR response was invalid.");
			}

			// the root node should have the status, and the signing and cipher certificates
			parseResponse(responseDoc);
			
		} catch (Throwable t) {
			throw t;
		}
		
		return keyCSRDataModel;
	}	

	

	public boolean isResponseValid(Document responseDoc) {
		return XMLConnection.checkXMLResponse(responseDoc, "KSS_KEYCSR", "VALID");
	}

	protected void parseResponse(Document requestResponse) {
		NodeList responseElement;
		String purpose, pkcs7;
		EDTX509Certificate keyAuthorityCert;
		
		// grab signing and cipher credential PKCS7s
		responseElement = requestResponse.getElementsByTagName("PKCS7");
				
		for (int currentResponseElementIndex = 0; currentResponseElementIndex < responseElement.getLength();
			currentResponseElementIndex++)
		{
			// Every PKCS7 element must have a purpose attribute and a text child; a later element
			// with the same purpose overwrites the earlier one.
			purpose = responseElement.item(currentResponseElementIndex).getAttributes().getNamedItem("purpose").getNodeValue();
			pkcs7 = responseElement.item(currentResponseElementIndex).getFirstChild().getNodeValue();
			
			if (purpose.equals("cipher"))
			{
				keyCSRDataModel.setCipherCredential(pki_helper.loadASN1EncodedPKCS7(Base64.decode(pkcs7.getBytes())));
			}
			
			if (purpose.equals("sign"))
			{
				keyCSRDataModel.setSignCredential(pki_helper.loadASN1EncodedPKCS7(Base64.decode(pkcs7.getBytes())));
			}
		}
		
		//parse KeyAuthorityInfo
		NodeList currentResponseElement = requestResponse.getElementsByTagName("KeyAuthorityInfo");
		// Declared outside the loops, so a minimum read from one KeyAuthorityInfo carries over to
		// later ones that have none.
		int keyAuthorityMin = 0;
		
		for(int currentResponseElementIndex = 0; currentResponseElementIndex < currentResponseElement.getLength();
			currentResponseElementIndex++)
		{
			purpose = currentResponseElement.item(currentResponseElementIndex).getAttributes().getNamedItem("purpose").getNodeValue();
			if (purpose.equals("LAWFUL") || purpose.equals("MANAGED"))
			{
				NodeList keyAuthorityInfoChildNodes = currentResponseElement.item(currentResponseElementIndex).getChildNodes();
				
				for(int currentKeyAuthorityInfoNodeIndex = 0; currentKeyAuthorityInfoNodeIndex < keyAuthorityInfoChildNodes.getLength();
					currentKeyAuthorityInfoNodeIndex++)
				{
					Node keyAuthorityInfoChildNode = keyAuthorityInfoChildNodes.item(currentKeyAuthorityInfoNodeIndex);
					if (keyAuthorityInfoChildNode.getNodeName().equalsIgnoreCase("KeyAuthorityMin"))
					{
						keyAuthorityMin = Integer.parseInt(keyAuthorityInfoChildNode.getFirstChild().getNodeValue());
					}
				
					// A new group is created for every child node, so KeyAuthorityMin must come
					// before AuthorityCertList to take effect.
					KeyAuthorityGroup keyAuthorityGroup = new KeyAuthorityGroup(purpose, keyAuthorityMin);
					
					if (keyAuthorityInfoChildNode.getNodeName().equalsIgnoreCase("AuthorityCertList"))
					{
						NodeList authorityCertChildNodes = keyAuthorityInfoChildNode.getChildNodes();
						for (int currentAuthorityCertChildNodeIndex = 0; currentAuthorityCertChildNodeIndex < authorityCertChildNodes.getLength();
							currentAuthorityCertChildNodeIndex++)
						{
							Node authorityCertChildNode = authorityCertChildNodes.item(currentAuthorityCertChildNodeIndex);
							// Every child of AuthorityCertList must be an element with an authRef
							// attribute; whitespace text nodes have no attributes and cause a
							// NullPointerException here.
							String authRef = authorityCertChildNode.getAttributes().getNamedItem("authRef").getNodeValue();

							keyAuthorityCert = pki_helper.loadASN1EncodedCertificate(Base64.decode(authorityCertChildNode
								.getFirstChild().getNodeValue().getBytes()));
							keyAuthorityGroup.addKeyAuthorityEntry(new KeyAuthorityEntry(authRef, keyAuthorityCert));
						}
						// A group is kept only if it holds at least one authority certificate.
						if (keyAuthorityGroup.getKeyAuthorities().size() > 0)
						{
							keyCSRDataModel.addKeyAuthorityGroup(keyAuthorityGroup);
						}
					}
				}
			}
		}
	}
}
