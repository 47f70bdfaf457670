package com.jallatia.edt.internal.util;

import com.jallatia.edt.common.pki.EDTCertificate;
import com.jallatia.edt.common.pki.EDTPrivateKey;
import com.jallatia.edt.common.pki.EDTX509Certificate;
import com.jallatia.edt.common.pki.PKCS12Container;
import com.jallatia.edt.common.registry.HandlerRegistry;
import com.jallatia.edt.common.registry.HandlerType;
import com.jallatia.edt.common.registry.PKIFacade;
import com.jallatia.edt.credential.domain.Password;
import com.jallatia.edt.internal.common.KeyInfo;

import java.util.Hashtable;

/**
 * PEM, PKCS#12 and PKCS#7 helpers built on the registered PKI facade.
 */
public class PKIUtils {

	/**
	 * DER of the content type OID of PKCS#7 signed data (1.2.840.113549.1.7.2).
	 */
	private static final byte[] SIGNED_DATA_OID = { 0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86,
			(byte) 0xf7, 0x0d, 0x01, 0x07, 0x02 };

	protected static PKIUtils fInstance = null;

	private PKIUtils() {
	}

	public static PKIUtils getInstance() {
		if (fInstance == null) {
			fInstance = new PKIUtils();
		}
		return fInstance;
	}

	protected PKIFacade getFacade() {
		return (PKIFacade) HandlerRegistry.getHandler(HandlerType.PKI_FACADE);
	}

	/**
	 * Loads the certificate of a PEM text ("-----BEGIN ...-----" lines around the Base64 body).
	 */
	public EDTX509Certificate parseConfigurationPEM(byte[] pemText) {
		String pem = new String(pemText);
		int begin = pem.indexOf("-----BEGIN");
		if (begin >= 0) {
			pem = pem.substring(pem.indexOf('\n', begin) + 1);
		}
		int end = pem.indexOf("-----END");
		if (end >= 0) {
			pem = pem.substring(0, end);
		}
		return getFacade().loadASN1EncodedCertificate(Base64.decode(pem.getBytes()));
	}

	/**
	 * The key, certificate and chain stored in a PKCS#12 under the certificate of the given common
	 * name.
	 */
	public KeyInfo getKeyInfo(byte[] p12, Password password, String commonName) {
		PKCS12Container container = getFacade().loadPKCS12Container(p12, password);
		EDTCertificate certificate = container.getCertificateByCanonicalName(commonName);
		EDTPrivateKey key = container.getKeyRelatedToCertificate(certificate, null);
		EDTCertificate[] chain = container.getCertificateChain(certificate);
		Hashtable table = new Hashtable();
		if (key != null) {
			table.put(certificate, key);
		}
		return new KeyInfo(key, (EDTX509Certificate) certificate, chain, table);
	}

	/**
	 * Decrypts an enveloped PKCS#7 for the key and certificate; when the content is signed data,
	 * its signature is verified and the signed content returned.
	 */
	public byte[] decryptAndVerifyPKCS7(byte[] enveloped, EDTPrivateKey key, EDTX509Certificate certificate) {
		byte[] content = getFacade().loadASN1EncodedPKCS7(enveloped).decrypt(key, certificate);
		if (!isSignedData(content)) {
			return content;
		}
		return getFacade().loadASN1EncodedPKCS7(content).verify();
	}

	private static boolean isSignedData(byte[] content) {
		if (content == null || content.length < 2 || content[0] != 0x30) {
			return false;
		}
		// skip the outer SEQUENCE tag and length to the content type
		int offset = 2 + ((content[1] & 0x80) != 0 ? content[1] & 0x7f : 0);
		if (content.length < offset + SIGNED_DATA_OID.length) {
			return false;
		}
		for (int i = 0; i < SIGNED_DATA_OID.length; i++) {
			if (content[offset + i] != SIGNED_DATA_OID[i]) {
				return false;
			}
		}
		return true;
	}
}
