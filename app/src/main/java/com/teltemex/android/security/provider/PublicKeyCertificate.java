package com.teltemex.android.security.provider;

import java.math.BigInteger;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Set;

/**
 * Stands in the key store for a card slot that holds a public key but no certificate: it carries
 * only that key. It has no encoding and no signature, so it can be neither stored nor verified.
 */
public class PublicKeyCertificate extends X509Certificate {

	private PublicKey mPublicKey;

	public PublicKeyCertificate(PublicKey publicKey) {
		mPublicKey = publicKey;
	}

	/**
	 * Returns whatever key the constructor was given, null included.
	 */
	@Override
	public PublicKey getPublicKey() {
		return mPublicKey;
	}

	/**
	 * Both validity checks always pass, because there are no dates to test.
	 */
	@Override
	public void checkValidity() {
	}

	@Override
	public void checkValidity(Date date) {
	}

	/**
	 * Fixed filler values: version 0, serial zero, and null for DNs, dates, signature, algorithm
	 * and extension data. Callers must null-check these before use.
	 */
	@Override
	public int getVersion() {
		return 0;
	}

	@Override
	public BigInteger getSerialNumber() {
		return BigInteger.ZERO;
	}

	@Override
	public Principal getIssuerDN() {
		return null;
	}

	@Override
	public Principal getSubjectDN() {
		return null;
	}

	@Override
	public Date getNotBefore() {
		return null;
	}

	@Override
	public Date getNotAfter() {
		return null;
	}

	/**
	 * Encoding and verification throw instead of returning null. Code that stores or checks a
	 * chain therefore fails with a certificate exception rather than with bad data.
	 */
	@Override
	public byte[] getTBSCertificate() throws CertificateEncodingException {
		throw new CertificateEncodingException("public key only");
	}

	@Override
	public byte[] getSignature() {
		return null;
	}

	@Override
	public String getSigAlgName() {
		return null;
	}

	@Override
	public String getSigAlgOID() {
		return null;
	}

	@Override
	public byte[] getSigAlgParams() {
		return null;
	}

	@Override
	public boolean[] getIssuerUniqueID() {
		return null;
	}

	@Override
	public boolean[] getSubjectUniqueID() {
		return null;
	}

	@Override
	public boolean[] getKeyUsage() {
		return null;
	}

	/**
	 * -1 is the X509Certificate value for "not a CA certificate".
	 */
	@Override
	public int getBasicConstraints() {
		return -1;
	}

	@Override
	public byte[] getEncoded() throws CertificateEncodingException {
		throw new CertificateEncodingException("public key only");
	}

	@Override
	public void verify(PublicKey key) throws CertificateException {
		throw new CertificateException("public key only");
	}

	@Override
	public void verify(PublicKey key, String sigProvider) throws CertificateException {
		throw new CertificateException("public key only");
	}

	@Override
	public String toString() {
		return "PublicKeyCertificate: " + mPublicKey;
	}

	@Override
	public boolean hasUnsupportedCriticalExtension() {
		return false;
	}

	@Override
	public Set<String> getCriticalExtensionOIDs() {
		return null;
	}

	@Override
	public Set<String> getNonCriticalExtensionOIDs() {
		return null;
	}

	@Override
	public byte[] getExtensionValue(String oid) {
		return null;
	}
}
