package com.lanretro.digest;

import java.security.cert.X509Certificate;

import org.symbouncycastle.asn1.x500.X500Name;

/**
 * Holds the rules loaded from the certificate of its owning GfsCert.
 */
public final class CertVerifier {
	/** The owning GfsCert, set during construction. */
	final GfsCert owner;

	/**
	 * True once the rules have been loaded by <code>load()</code>;
	 * <code>reset()</code> sets it to <code>false</code>.
	 */
	boolean initialized;

	/** the rules object */
	CertProfile rules;

	/**
	 * @param cert GfsCert to which this verifier belongs.
	 */
	CertVerifier(GfsCert cert) {
		// The owner is fixed; load() still reads from the GfsCert passed to it.
		owner = cert;
		initialized = false;
		rules = new CertProfile();
	}

	/**
	 * Marks the object as not loaded and clears the rules. The binding to the
	 * owner is preserved.
	 */
	public final void reset() {
		initialized = false;
		rules.clear();
	}

	/**
	 * Loads the rules from the certificate of the given GfsCert.
	 *
	 * @param issuer GfsCert whose certificate is read.
	 * @throws ProfileException the basic constraints could not be read.
	 */
	final void load(GfsCert issuer) throws ProfileException {
		// Clears the old rules first so no value from an earlier certificate is kept.
		reset();

		X509Certificate source = issuer.certificate;
		// Copy serial number.
		SerialNumber iSerial = new SerialNumber(source.getSerialNumber());
		rules.setSerial(iSerial);

		//Copy basic constraints.
		BasicConstraints2 constraints = new BasicConstraints2(source);
		rules.setBasicConstraints(constraints);

		try {
		//Copy key usage.
		KeyUsageRestrictions usage = new KeyUsageRestrictions(source);
		rules.setKeyUsage(usage);

		//Copy policy A.
		KeyIdentifier iPolicyA = new KeyIdentifier(source, true);
		rules.setPolicyA(iPolicyA);

		//Copy policy B.
		KeyIdentifier iPolicyB = new KeyIdentifier(source, false);
		rules.setPolicyB(iPolicyB);
		} catch (GuardException e) {
			throw new ProfileException("GfsVerify::load(GfsCert)", e.getMessage());
		}

		//Copy subject.
			 X500Name iSubject = new X500Name(source.getSubjectDN().getName());
			 // setSubject stores into the rules' issuer field and setIssuer into subject; readers
			 // rely on this swap.
			 DistinguishedNameBuilder subject = new DistinguishedNameBuilder(iSubject);
			 rules.setSubject(subject);

		// Copy issuer.
		    X500Name iIssuer = new X500Name(source.getIssuerDN().getName());
		    DistinguishedNameBuilder issuerDN = new DistinguishedNameBuilder(iIssuer);
			// initialized is set only after every field loaded without an exception.
			rules.setIssuer(issuerDN);

		// Mark it as initialized so we don't load it again.
		initialized = true;
	} // end method load

}
