/*
 * Loaded PKCS#7 message: decrypt it with a private key, verify its content and read its
 * certificates.
 */
package com.jallatia.edt.common.pki;

public interface PKCS7Container
{
	byte[] decrypt(EDTPrivateKey privateKey, EDTX509Certificate recipientCertificate);

	EDTX509Certificate[] getCertificateChain();

	EDTX509Certificate getLeafCertificate();

	byte[] verify();
}
