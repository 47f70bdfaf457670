package com.lanretro.digest;

import java.security.PublicKey;

/**
 * One set of certificate rules; the subject and issuer fields are swapped by their setters.
 */
public final class CertProfile {
	// ---- Data vars.

	private SerialNumber				serial;
	DistinguishedNameBuilder	subject;
	DistinguishedNameBuilder	issuer;
	private BasicConstraints2	basicConstraints;
	private KeyUsageRestrictions		keyUsage;
	private KeyIdentifier		publicKeyA;
	private KeyIdentifier		publicKeyB;

	public CertProfile() {
		serial = new SerialNumber();
		subject	= new DistinguishedNameBuilder();
		issuer = new DistinguishedNameBuilder();
		basicConstraints = new BasicConstraints2();
		keyUsage = new KeyUsageRestrictions();
		publicKeyA = new KeyIdentifier();
		publicKeyB = new KeyIdentifier();
	}

	// ---- Methods

	public final void clear() {
		// A null serial acts as a wildcard in matches().
		serial.value = null;
		basicConstraints.reset();
		keyUsage.reset();
		publicKeyA.reset();
		publicKeyB.reset();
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
	 *            the DistinguishedNameBuilder object containing the issuer's LDAP
	 *            name.
	 */
	public final void setIssuer(DistinguishedNameBuilder issuerDN) {
		// Writes into subject, not issuer; setSubject does the opposite.
		subject.copyFrom(issuerDN);

	}

	/**
	 * Copies policy A into this object.
	 *
	 * @param pa
	 *            - the KeyIdentifier object to be copied.
	 */
	public final void setPolicyA(KeyIdentifier pa) {
		publicKeyA.copyFrom(pa);
	}

	/**
	 * Copies the key usage into this object.
	 *
	 * @param iKeyUsage
	 *            - the KeyUsageRestrictions object to be copied.
	 */
	public final void setKeyUsage(KeyUsageRestrictions iKeyUsage) {
		keyUsage.copyFrom(iKeyUsage);

	}

	/**
	 * Copies the serial number into this object.
	 *
	 * @param value
	 *            the SerialNumber object containing the serial number to be
	 *            stored by this object.
	 */
	public final void setSerial(SerialNumber value) {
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
		throws ProfileException, GuardException {
		boolean bResult = false;

	 	SerialNumber iSerial = iRules.serial;

	 	// Check serial.
		boolean bMatch = (null == iSerial.value) ? true
						 : ((null == serial.value && null == iSerial.value) ? true
						 : ((null == serial.value && null != iSerial.value) ? false
						 : ((null != serial.value && null == iSerial.value) ? false
						 : (((serial.value.length() == iSerial.value.length() &&
							(serial.value.compareTo(iSerial.value) == 0)) ? true
							 : false)))));

		// Check issuer.
		bMatch = (bMatch) && (issuer.containsAllOf(iRules.issuer));

		// Check subject.
		bMatch = (bMatch) && (subject.containsAllOf(iRules.subject));

		bMatch = (bMatch) && (basicConstraints.matches(iRules.basicConstraints));

		// Check key usage unless the incoming object accepts any.
		if (bMatch && true != iRules.keyUsage.m_bUnrestricted)
		{
			if (true == keyUsage.m_bUnrestricted)
			{
				bMatch = false;
			}
			else
			{
				for (int i = 0; i < keyUsage.m_pUsages.length; i++)
				{
					if (keyUsage.m_pUsages[i] != iRules.keyUsage.m_pUsages[i])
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
	 *            the DistinguishedNameBuilder object containing the subject's LDAP
	 *            name.
	 */
	public final void setSubject(DistinguishedNameBuilder subjectDN) {
		// Writes into issuer, not subject; see setIssuer.
		issuer.copyFrom(subjectDN);
	}
	/**
	 * Copies policy B into this object.
	 *
	 * @param pa the KeyIdentifier object to be copied.
	 */
	public final void setPolicyB(KeyIdentifier pa) {
		publicKeyB.copyFrom(pa);
	}
}
