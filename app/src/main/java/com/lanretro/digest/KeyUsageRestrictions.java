package com.lanretro.digest;

import java.io.IOException;
import java.security.cert.X509Certificate;

import org.symbouncycastle.asn1.ASN1OctetString;
import org.symbouncycastle.asn1.ASN1Primitive;
import org.symbouncycastle.asn1.DERBitString;
import org.symbouncycastle.asn1.x509.KeyUsage;

/**
 * Used for setting key usage types for a certificate.  
 * 
 */
public final class KeyUsageRestrictions
{
	/**
	 * true means no key usage extension was applied. The nine flags are filled from the
	 * extension's bits or by allowUsage.
	 */
	boolean m_bUnrestricted = true;
	boolean m_bCritical = false;
	boolean[] m_pUsages = new boolean[9];
	
	public KeyUsageRestrictions() { }

	
	/**
	 * Copy the key usage rules out of an X.509 certificate.
	 * @param cert     The certificate to read from.
	 * @exception GuardException if the certificate's ASN.1 extensions could 
	 * not be read.
	 */
	public KeyUsageRestrictions(X509Certificate cert)
		throws GuardException
	{
		/*
		 * BitString usages meanings from Cert X509v3 Spec:
		 *    digitalSignature(0), -- verify digital signatures
		 *    nonRepudiation(1),   -- non-repudiation (i.e. NOT docusigning)
		 *    keyEncipherment(2),  -- RSA key to encrypt/decrypt another key.
		 *    dataEncipherment(3),
		 *    keyAgreement(4),     -- for D-H key ex.
		 *    keyCertSign(5),      -- CA
		 *    cRLSign(6),          -- CRL signing by CA
		 *    encipherOnly(7),
		 *    decipherOnly(8) }
		 */
		// Key usage extension.
		byte[] p = cert.getExtensionValue("2.5.29.15");
		if(p != null)
		{
			// Reset happens only when the extension exists. Otherwise the defaults stay:
			// unrestricted, not critical, no flags.
			reset();
			try
			{
				// Always strip off one layer of ASN.1 from the loaded
				// extension value before initing any object.
				p = ((ASN1OctetString)ASN1Primitive.fromByteArray(p)).getOctets();
				KeyUsage ext = KeyUsage.getInstance(ASN1Primitive.fromByteArray(p));
				DERBitString bits = (DERBitString)ext.toASN1Primitive();
				if(ext != null)
				{
					// Criticality is recorded only when the key usage OID is in the certificate's
					// critical set.
					if(cert.getCriticalExtensionOIDs()
						.contains("2.5.29.15")) this.m_bCritical = true;
					this.m_pUsages[0] = (bits.intValue() & 0x0001) != 0;
					this.m_pUsages[1] = (bits.intValue() & 0x0002) != 0;
					this.m_pUsages[2] = (bits.intValue() & 0x0004) != 0;
					this.m_pUsages[3] = (bits.intValue() & 0x0008) != 0;
					this.m_pUsages[4] = (bits.intValue() & 0x0010) != 0;
					this.m_pUsages[5] = (bits.intValue() & 0x0020) != 0;
					this.m_pUsages[6] = (bits.intValue() & 0x0040) != 0;
					this.m_pUsages[7] = (bits.intValue() & 0x0080) != 0;
					this.m_pUsages[8] = (bits.intValue() & 0x8000) != 0;
					// Any parsed extension makes the object restricted, even when none of the
					// masked bits is set.
					this.m_bUnrestricted = false;
				}
			}
			catch(IOException e)
			{
				throw new GuardException("GfsKeyUsage::load()"
					, ""
					, DigestUtil.stackTraceToString(e));
			}
		}
	}

	/**
	 * Reset key usage object.  Pemissions are unrestricted.
	 */
	public final void reset()
	{
		this.m_bUnrestricted = true;
		this.m_bCritical = false;
		for(int i = 0; i < 9; ++i) 
		{
			this.m_pUsages[i] = false;
		}
	}
	
	/**
	 * Sets whether a particular kind of certificate is usable (when restricted).
	 * @param nType               The usage type.
	 * @exception ChainException  Thrown if the nType is unrecocognized.  Shouldn't happen.
	 */
	public final void allowUsage(int nType)
		throws ChainException
	{
		// Only the upper bound is checked. A negative nType fails with
		// ArrayIndexOutOfBoundsException instead of ChainException.
		if(nType < 9)
		{
			this.m_pUsages[nType] = true;
			this.m_bUnrestricted = false;
		}
		else
		{
			throw new ChainException("GfsKeyUsage::set(int, boolean)",
				"Unsupported key usage type");
		}
	}
	
	/** 
	 * Copy another KeyUsage.
	 * @param o  The other key usage to duplicate.
	 */
	public final void copyFrom(KeyUsageRestrictions o)
	{
		if(this != o)
		{
			reset();
			this.m_bUnrestricted = o.m_bUnrestricted;
			this.m_bCritical = o.m_bCritical;
			// All nine flags are copied whether or not o is unrestricted.
			System.arraycopy(o.m_pUsages, 0, this.m_pUsages, 0, this.m_pUsages.length);
		}
	}
}
