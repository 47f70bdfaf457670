/*
 * A mutable pairing of an entry ID with an X.509 certificate; the package-private constructor
 * limits creation to this package.
 */
package com.jallatia.edt.internal.credential;

import com.jallatia.edt.common.pki.EDTX509Certificate;

public class KeyAuthorityEntry {

	protected EDTX509Certificate certificate;
	protected String entryId;

	/**
	 * Neither argument is checked, so either may be null.
	 */
	KeyAuthorityEntry(String entryId, EDTX509Certificate certificate) {
		this.entryId = entryId;
		this.certificate = certificate;
	}

	public EDTX509Certificate getCertificate() {
		return certificate;
	}

	public String getEntryId() {
		return entryId;
	}

	public void setCertificate(EDTX509Certificate certificate) {
		this.certificate = certificate;
	}

	public void setEntryId(String entryId) {
		this.entryId = entryId;
	}

}
