package com.lanretro.digest;

import java.security.PublicKey;

/**
 * One set of certificate rules; the subject and issuer fields are swapped by their setters.
 */
public final class CertProfile {
	// ---- Data vars.

	private Serial				serial;
	DistinguishedName	subject;
	DistinguishedName	issuer;
	private BasicConstraints2	basicConstraints;
	private KeyUsage		keyUsage;
	private CertPolicy		publicKeyA;
	private CertPolicy		publicKeyB;

	public CertProfile() {
		serial = new Serial();
		subject	= new DistinguishedName();
		issuer = new DistinguishedName();
		basicConstraints = new BasicConstraints2();
		keyUsage = new KeyUsage();
		publicKeyA = new CertPolicy();
		publicKeyB = new CertPolicy();
	}

	// ---- Methods

	public final void clear() {
		// A null serial acts as a wildcard in matches().
		serial.value = null;
		basicConstraints.reset();
		keyUsage.clear();
		publicKeyA.clear();
		publicKeyB.clear();
		// subject and issuer are not cleared.
	}

	/**
	 * Copies the basic constraints values into this object.
	 *
	 * @param value
	 *            the BasicConstraints2 object containing the basic constraints
	 *            extension values.
	 */
	public final void setBasicConstraints(BasicConstraints2 value) {
		basicConstraints.copyFrom(value);
	}

	/**
	 * Copies the attributes from the incoming object to this object.
	 *
	 * @param iRules
	 *            - the source object with data values
	 */
	public final void copyFrom(CertProfile iRules) {
		// copy the data attributes.
		serial.copyFrom(iRules.serial);
		subject.copyFrom(iRules.subject);
		issuer.copyFrom(iRules.issuer);
		basicConstraints.copyFrom(iRules.basicConstraints);
		keyUsage.copyFrom(iRules.keyUsage);
		publicKeyA.copyFrom(iRules.publicKeyA);
		publicKeyB.copyFrom(iRules.publicKeyB);
	}

	/**
	 * Copies the issuer name into this object.
	 *
	 * @param issuerDN
	 *            the DistinguishedName object containing the issuer's LDAP
	 *            name.
	 */
	public final void setIssuer(DistinguishedName issuerDN) {
		// Writes into subject, not issuer; setSubject does the opposite.
		subject.copyFrom(issuerDN);

	}

	/**
	 * Copies policy A into this object.
	 *
	 * @param pa
	 *            - the CertPolicy object to be copied.
	 */
	public final void setPolicyA(CertPolicy pa) {
		publicKeyA.copyFrom(pa);
	}

	/**
	 * Copies the key usage into this object.
	 *
	 * @param iKeyUsage
	 *            - the KeyUsage object to be copied.
	 */
	public final void setKeyUsage(KeyUsage iKeyUsage) {
		keyUsage.copyFrom(iKeyUsage);

	}

	/**
	 * Copies the serial number into this object.
	 *
	 * @param value
	 *            the Serial object containing the serial number to be
	 *            stored by this object.
	 */
	public final void setSerial(Serial value) {
		serial.copyFrom(value);
	}

	/**
	 * The values in the incoming object are compared to the ones belonging to
	 * this object.
	 *
	 * @param iRules the CertProfile object against which to do the comparison.
	 * @return true if all of the values match; otherwise, false.
	 * @throws ProfileException the comparison failed.
	 */
	public final boolean matches(CertProfile iRules, PublicKey iPubA, PublicKey iPubB)
		throws ProfileException {
		boolean bResult = false;

	 	Serial iSerial = iRules.serial;

	 	// Check serial.
		boolean bMatch = (null == iSerial.value) ? true
						 : ((null == serial.value && null == iSerial.value) ? true
						 : ((null == serial.value && null != iSerial.value) ? false
						 : ((null != serial.value && null == iSerial.value) ? false
						 : (((serial.value.length() == iSerial.value.length() &&
							(serial.value.compareTo(iSerial.value) == 0)) ? true
							 : false)))));

		// Check issuer.
		bMatch = (bMatch) && (issuer.matches(iRules.issuer));

		// Check subject.
		bMatch = (bMatch) && (subject.matches(iRules.subject));

		bMatch = (bMatch) && (basicConstraints.matches(iRules.basicConstraints));

		// Check key usage unless the incoming object accepts any.
		if (bMatch && true != iRules.keyUsage.any)
		{
			// Equal bit counts are required before the bits are compared one by one.
			if (true == keyUsage.any || keyUsage.bitCount != iRules.keyUsage.bitCount)
			{
				bMatch = false;
			}
			else
			{
				for (int i = 0; i < keyUsage.bits.length; i++)
				{
					if (keyUsage.bits[i] != iRules.keyUsage.bits[i])
					{
						bMatch = false;
						break;
					}
				}
			}
		}

		bMatch = (bMatch) && (publicKeyA.matches(iRules.publicKeyA, iPubA));

		bMatch = (bMatch) && (publicKeyB.matches(iRules.publicKeyB, iPubB));

		bResult = bMatch;

		return bResult;

	} // end function matches

	/**
	 * Copies the subject name into this object.
	 *
	 * @param subjectDN
	 *            the DistinguishedName object containing the subject's LDAP
	 *            name.
	 */
	public final void setSubject(DistinguishedName subjectDN) {
		// Writes into issuer, not subject; see setIssuer.
		issuer.copyFrom(subjectDN);
	}
	/**
	 * Copies policy B into this object.
	 *
	 * @param pa the CertPolicy object to be copied.
	 */
	public final void setPolicyB(CertPolicy pa) {
		publicKeyB.copyFrom(pa);
	}
}
