/*
 * Empty marker interface passed between the PKCS#12, PKCS#7 and signing methods.
 */
package com.jallatia.edt.common.pki;

public interface EDTPrivateKey
{
}
