package com.teltemex.android.security.provider;

import com.teltemex.android.SmartCard;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Set;

/**
 * A certificate read from a card slot: the certificate itself plus the slot it came from.
 */
public class SmartCardCertificate extends X509Certificate {

	/**
	 * Every certificate method forwards to this wrapped certificate; only the slot ID is added.
	 */
	private X509Certificate mCertificate;
	private SmartCard.SlotID mSlotID;

	/**
	 * Neither argument is checked. A null certificate makes every forwarded call throw
	 * NullPointerException.
	 */
	public SmartCardCertificate(X509Certificate certificate, SmartCard.SlotID slotID) {
		mCertificate = certificate;
		mSlotID = slotID;
	}

	/**
	 * The slot exactly as passed to the constructor, possibly null.
	 */
	public SmartCard.SlotID getSlotID() {
		return mSlotID;
	}

	@Override
	public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
		mCertificate.checkValidity();
	}

	@Override
	public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
		mCertificate.checkValidity(date);
	}

	@Override
	public int getVersion() {
		return mCertificate.getVersion();
	}

	@Override
	public BigInteger getSerialNumber() {
		return mCertificate.getSerialNumber();
	}

	@Override
	public Principal getIssuerDN() {
		return mCertificate.getIssuerDN();
	}

	@Override
	public Principal getSubjectDN() {
		return mCertificate.getSubjectDN();
	}

	@Override
	public Date getNotBefore() {
		return mCertificate.getNotBefore();
	}

	@Override
	public Date getNotAfter() {
		return mCertificate.getNotAfter();
	}

	@Override
	public byte[] getTBSCertificate() throws CertificateEncodingException {
		return mCertificate.getTBSCertificate();
	}

	@Override
	public byte[] getSignature() {
		return mCertificate.getSignature();
	}

	@Override
	public String getSigAlgName() {
		return mCertificate.getSigAlgName();
	}

	@Override
	public String getSigAlgOID() {
		return mCertificate.getSigAlgOID();
	}

	@Override
	public byte[] getSigAlgParams() {
		return mCertificate.getSigAlgParams();
	}

	@Override
	public boolean[] getIssuerUniqueID() {
		return mCertificate.getIssuerUniqueID();
	}

	@Override
	public boolean[] getSubjectUniqueID() {
		return mCertificate.getSubjectUniqueID();
	}

	@Override
	public boolean[] getKeyUsage() {
		return mCertificate.getKeyUsage();
	}

	@Override
	public int getBasicConstraints() {
		return mCertificate.getBasicConstraints();
	}

	/**
	 * Certificate.equals and hashCode compare this encoding. A wrapper therefore equals another
	 * wrapper of the same certificate, and the bare certificate too, whatever the slot ID.
	 */
	@Override
	public byte[] getEncoded() throws CertificateEncodingException {
		return mCertificate.getEncoded();
	}

	/**
	 * Verification runs wholly on the wrapped certificate and its own provider.
	 */
	@Override
	public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException,
		NoSuchProviderException, SignatureException {
		mCertificate.verify(key);
	}

	@Override
	public void verify(PublicKey key, String sigProvider) throws CertificateException, NoSuchAlgorithmException,
		InvalidKeyException, NoSuchProviderException, SignatureException {
		mCertificate.verify(key, sigProvider);
	}

	/**
	 * Shows only the wrapped certificate; the slot does not appear.
	 */
	@Override
	public String toString() {
		return mCertificate.toString();
	}

	@Override
	public PublicKey getPublicKey() {
		return mCertificate.getPublicKey();
	}

	@Override
	public boolean hasUnsupportedCriticalExtension() {
		return mCertificate.hasUnsupportedCriticalExtension();
	}

	@Override
	public Set<String> getCriticalExtensionOIDs() {
		return mCertificate.getCriticalExtensionOIDs();
	}

	@Override
	public Set<String> getNonCriticalExtensionOIDs() {
		return mCertificate.getNonCriticalExtensionOIDs();
	}

	@Override
	public byte[] getExtensionValue(String oid) {
		return mCertificate.getExtensionValue(oid);
	}
}
