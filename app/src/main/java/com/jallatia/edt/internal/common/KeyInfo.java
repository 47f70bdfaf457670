/*
 * Holds a private key with its X.509 certificate, certificate chain and a certificate-to-key
 * table, all set once in the constructor and read back through getters.
 */
package com.jallatia.edt.internal.common;

import com.jallatia.edt.common.pki.EDTCertificate;
import com.jallatia.edt.common.pki.EDTPrivateKey;
import com.jallatia.edt.common.pki.EDTX509Certificate;

import java.util.Hashtable;

/**
 * A class that contains information about a private key entry.
 */
public class KeyInfo {

	private EDTPrivateKey fKey;

	private EDTX509Certificate fCertificate;

	private EDTCertificate[] fCertificateChain;

	private Hashtable fCertificateToKeyTable;

	/**
	 * Stores each argument without checks, so any of them may be null, and the matching getter
	 * then returns null.
	 */
	public KeyInfo(EDTPrivateKey key, EDTX509Certificate certificate,
			EDTCertificate[] certificateChain, Hashtable certificateToKeyTable) {
		fKey = key;
		fCertificate = certificate;
		fCertificateChain = certificateChain;
		fCertificateToKeyTable = certificateToKeyTable;
	}

	public EDTX509Certificate getCertificate() {
		return fCertificate;
	}

	/**
	 * Returns the stored array itself, so changes a caller makes to its elements are seen by every
	 * later caller.
	 */
	public EDTCertificate[] getCertificateChain() {
		return fCertificateChain;
	}

	public Hashtable getCertificateToKeyTable() {
		return fCertificateToKeyTable;
	}

	public EDTPrivateKey getKey() {
		return fKey;
	}

}
