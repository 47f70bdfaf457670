package com.lanretro.digest;

import java.security.Provider;
import java.security.PublicKey;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertStore;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Holds an X.509 certificate together with the verifier that loads the
 * rules used to check it.
 */
public final class GfsCert {
	/** object representing the user certificate */
	public X509Certificate 	 certificate;
	/**
	 * Provider passed to every JCA lookup in path validation.
	 */
	private Provider provider;

	/** certificate verifier object */
	public CertVerifier verifier;

	// ---- Methods

	public GfsCert(Provider prov) {
		certificate = null;
		// setup the verifier with our back pointer.
		verifier = new CertVerifier(this);
		provider = prov;
	}

	/**
	 * Package-private: builds around an existing certificate.
	 */
	GfsCert(X509Certificate cert, Provider prov) {
		certificate = cert;
		verifier = new CertVerifier(this);
		provider = prov;
	}

	/**
	 * Returns the issuer field of the rules, which load() fills from the subject.
	 */
	final String getLdapName() throws CertNotSetException, ProfileException {
		checkReady("getLdapNameString()");
		// Loads the rules on first use through checkReady.
		return verifier.rules.issuer.getDistinguishedName();
	}

	/**
	 * Verifies the signature of this certificate with the public key of the
	 * given certificate, then validates this certificate with PKIX, using the
	 * given certificate as trust anchor, at the given date.
	 *
	 * @throws CertNotSetException no certificate is set.
	 * @throws SignatureVerifyException the signature check failed.
	 * @throws VerificationFailedException the path validation failed.
	 */
	public final void verifySignature2(GfsCert cert, Date vDate) throws VerificationFailedException,
			CertNotSetException, SignatureVerifyException {
		// Only this certificate is checked here; the given cert must have one too, or
		// getPublicKey2 throws.
		if (null == certificate) {
			throw new CertNotSetException(
				"GfsCert::verifySignature(PublicKey, GfsCert, boolean, Date)", "certificate not set.");
		}
		DigestUtil.logDebug("GfsCert::verifySignature(PublicKey, GfsCert, boolean, Date)",
							"Verifying signature...");
		try {
			// The signature is checked first; any failure is wrapped as SignatureVerifyException.
			certificate.verify(cert.getPublicKey2());
		} catch (Exception e) {
			throw new SignatureVerifyException(
				"GfsCert::verifySignature(PublicKey, GfsCert, boolean, Date)", e.getMessage());
		}
		DigestUtil.logDebug("GfsCert::verifySignature(PublicKey, GfsCert, boolean, Date)",
							"Complete verifying signature.");

		try {
			DigestUtil.logDebug("GfsCert::verifySignature(PublicKey, GfsCert, boolean, Date)",
								"Validating a certificate...");

            // Create the CertStore holding this certificate
            List l1 = new ArrayList();
            // The path holds only this certificate; cert is the anchor, so it must be the direct
            // issuer.
            l1.add(certificate);
            CollectionCertStoreParameters ccsp1 = new CollectionCertStoreParameters(l1);
            CertStore store1 = CertStore.getInstance("Collection", ccsp1, provider);
            // Create the CertPath
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509", provider);
            CertPath certPath = certFactory.generateCertPath(l1);

            // Trust anchors
            Set trustAnchors = Collections.singleton(new TrustAnchor(cert.certificate, null));

            // Setup the PKIX CertPathValidator parameters
            CertPathValidator validator = CertPathValidator.getInstance("PKIX", provider);
            PKIXParameters params = new PKIXParameters(trustAnchors);
            // Revocation is not checked, so a revoked certificate still passes.
            params.setRevocationEnabled(false); // no revocation checking
            params.addCertStore(store1);
            // Set vDate to validation date
            params.setDate(vDate);
            // Validate the trust chain
            validator.validate(certPath, params);
        } catch (Exception e) {
            // Logs the message and the cause before rethrowing, because only the message goes into
            // the new exception.
            DigestUtil.logDebug(
            	"GfsCert::verifySignature(PublicKey, GfsCert, boolean, Date)", e.getMessage());
            DigestUtil.logDebug(
            	"GfsCert::verifySignature(PublicKey, GfsCert, boolean, Date)", String.valueOf(e.getCause()));
            throw new VerificationFailedException(
            "GfsCert::verifySignature(PublicKey, GfsCert, boolean, Date)", e.getMessage());
        }
		DigestUtil.logDebug("GfsCert::verifySignature(PublicKey, GfsCert, boolean, Date)",
							"Complete validating the certificate.");
	 }

	/** Checks that a certificate is set and loads the verifier if needed. */
	final void checkReady(String caller) throws CertNotSetException, ProfileException {
		// Exception messages are prefixed with "GfsVerify::" plus the caller's name.
		String thisMethod = "GfsVerify::" + caller;

		if (null == certificate) {
			throw new CertNotSetException(
				thisMethod,
				"certificate not set.");
		}

		// The rules are loaded once; reset() is needed to reload them.
		if (false == verifier.initialized) {
			verifier.load(this);
		}
	}

	/** Returns true if the certificate is expired or not yet valid at the given date. */
	final boolean isExpired2 (Date d) throws CertNotSetException {
		// Returns true both before the validity period starts and after it ends.
		boolean b = false;

		if (null == certificate) {
			throw new CertNotSetException("isExpired(Date)", "certificate not set.");
		}
		try {
			certificate.checkValidity(d);
		} catch (CertificateExpiredException e) {
			b = true;
		} catch (CertificateNotYetValidException e) {
			b = true;
		}
		return b;
	}

	/**
	 * Simple accessor method that wraps certificate field.
	 *
	 * @return the PublicKey of the certificate.
	 * @throws CertNotSetException no certificate is set.
	 */
	public final PublicKey getPublicKey2() throws CertNotSetException{
		if (null == certificate) {
			throw new CertNotSetException(
				"GfsCert::getPublicKey()", "certificate not set.");
		}
		return certificate.getPublicKey();
	}

	/**
	 * Returns the rules' issuer field; load() stores the subject name there.
	 */
	final DistinguishedNameBuilder getSubjectName() throws CertNotSetException, ProfileException {

		checkReady("getSubjectDN()");

		return verifier.rules.issuer;
	}
}
