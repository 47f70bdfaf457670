package com.fennolix.crypto.ew.util;

import com.jallatia.edt.common.pki.EDTCertificate;
import com.jallatia.edt.common.pki.EDTPKIException;
import com.fennolix.crypto.ew.impl.bouncycastle.BouncyCastleX509Certificate;
import com.fennolix.crypto.ew.impl.jca.JCACertificate;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

public class TypeHelper {
	
	/**
	 * Converts Certificate[] to EDTCertificate[].
	 * X509 certificates are wrapped in BouncyCastleX509Certificate, all others in JCACertificate.
	 * @param certificates the certificates to convert, may be null
	 * @return the converted certificates, or null if the input is null
	 */
	public static EDTCertificate[] convertCertificates(Certificate[] certificates) {
		EDTCertificate[] newCertificates;
	    if (certificates == null) {
	        newCertificates = null;
        } else {
            // The output keeps the input order and length; a null element is not X.509 and is
            // passed to JCACertificate.
            newCertificates = new EDTCertificate[certificates.length];
            for (int i = 0; i < certificates.length; i++) {
                // Certificates that are X.509 always get the BouncyCastle wrapper, so
                // castCertificateObject can recover them through getCertificate without a cast.
                if(certificates[i] instanceof java.security.cert.X509Certificate) {
                    // Use the BouncyCastle cert class replacement
                    newCertificates[i] = new BouncyCastleX509Certificate((java.security.cert.X509Certificate)certificates[i]);
                }
                else {
                    newCertificates[i] = new JCACertificate(certificates[i]);
                }
            }
        }
		return newCertificates;
	}

	/**
	 * Casts the certificate object to a Java X509Certificate.
	 * @param certificate a JCACertificate or BouncyCastleX509Certificate
	 * @return  the Java X509Certificate
	 */
	public static X509Certificate castCertificateObject(EDTCertificate certificate) {
	    X509Certificate certObj;
		if (certificate instanceof JCACertificate) {
			// This cast assumes the wrapped certificate is X.509; a JCACertificate holding another
			// certificate type throws ClassCastException rather than EDTPKIException.
			certObj = (X509Certificate) ((JCACertificate) certificate).getCertificate();
		} else if (certificate instanceof BouncyCastleX509Certificate) {
			certObj = ((BouncyCastleX509Certificate) certificate).getCertificate();
		} else {
			// Null input also reaches this branch, since instanceof is false for null.
			throw new EDTPKIException("The certificate type is not known.");
		}
        return certObj;
	}
}
