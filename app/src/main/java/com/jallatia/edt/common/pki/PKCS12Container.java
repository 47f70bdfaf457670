/*
 * Interface over a PKCS#12 key store. It reads certificates and chains, fetches a private key by
 * certificate and password, adds or removes key entries, changes the password and re-encodes the
 * store.
 */
package com.jallatia.edt.common.pki;

import com.jallatia.edt.credential.domain.Password;

public interface PKCS12Container
{
	void changePassword(Password password);

	EDTCertificate[] getAllCertificatesWithPrivateKey();

	EDTCertificate getCertificateByCanonicalName(String name);

	EDTCertificate[] getCertificateChain(EDTCertificate aliasedCertificate);

	byte[] getEncoded();

	EDTPrivateKey getKeyRelatedToCertificate(EDTCertificate certifiate, Password keyPassword);

	void removeCertificate(EDTCertificate certificate);

	void setKeyEntry(String alias, EDTKeyPair keyPair, EDTX509Certificate[] certChain, Password keyPassword);
}
