/*
 * Read-only X.509 certificate view: encoded form, issuer, validity start, serial number and
 * subject.
 */
package com.jallatia.edt.common.pki;

import java.util.Date;

public interface EDTX509Certificate extends EDTCertificate
{
	public byte[] getEncoded();

	public byte[] getEncodedIssuer();

	public Date getNotBefore();

	public Object getSerialNumber();

	public String getSubjectDN();
}
