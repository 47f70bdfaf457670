/*
 * Handler under PKI_FACADE for public-key work. It generates RSA key pairs and SHA-1 signed
 * certificates or certificate requests. It loads certificates, PKCS#7 messages and PKCS#12 stores
 * from bytes, and produces encrypted or signed PKCS#7 output.
 */
package com.jallatia.edt.common.registry;

import com.jallatia.edt.common.pki.EDTCertificate;
import com.jallatia.edt.common.pki.EDTKeyPair;
import com.jallatia.edt.common.pki.EDTPrivateKey;
import com.jallatia.edt.common.pki.EDTX509Certificate;
import com.jallatia.edt.common.pki.PKCS12Container;
import com.jallatia.edt.common.pki.PKCS7Container;
import com.jallatia.edt.credential.domain.Password;

public interface PKIFacade extends Handler
{
	/**
	 * Common-name attribute prefix for distinguished-name strings, plus the PKCS#12 format name.
	 */
	public static final String COMMON_NAME_TAG = "CN=";
	public static final String FORMAT_PKCS12 = "PKCS12";
	public static final HandlerType TYPE = HandlerType.PKI_FACADE;

	byte[] encryptPKCS7(byte[] normalizedContent, EDTCertificate[] recipientCertificates);

	EDTKeyPair generateRSAKeyPair(int keySize);

	EDTX509Certificate generateSHA1SignedCertificate(String keyOwner, String keyIssuer, EDTKeyPair pair,
			EDTPrivateKey privateKey);

	byte[] generateSHA1SignedCertificateRequest(String keyOwner, EDTKeyPair pair);

	EDTX509Certificate loadASN1EncodedCertificate(byte[] encodedCertificate);

	PKCS7Container loadASN1EncodedPKCS7(byte[] signedMessage);

	PKCS12Container loadPKCS12Container(byte[] keyContainer, Password password);

	byte[] signPKCS7(byte[] contentInfo, EDTPrivateKey privateKey, EDTCertificate signingCertificate,
			EDTX509Certificate[] certChain);
}
