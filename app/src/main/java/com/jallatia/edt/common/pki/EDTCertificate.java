/*
 * Empty marker interface; the certificate methods live on the EDTX509Certificate subtype.
 */
package com.jallatia.edt.common.pki;

public interface EDTCertificate
{
}
