package com.lanretro.digest;

import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import org.symbouncycastle.asn1.ASN1OctetString;
import org.symbouncycastle.asn1.ASN1Primitive;
import org.symbouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.symbouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.symbouncycastle.asn1.x509.SubjectPublicKeyInfo;

/**
 * A key identifier, read from a certificate or taken from a key, used to
 * match certificates against each other.
 * 
 */
public final class KeyIdentifier
{	
	/*
	 * Whether this key identifier is taken directly from a key map, or read from a certificate's
	 * extensions.  Relevant because when reading from a certificate extension, it must be
	 * processed as a 160-bit binary value.  When from a key map, it's a digest of the key,
	 * and must first be digested before performing a match.
	 */
	boolean m_bFromKey = false;
	/* Whether this key identifier is defined at all. */
	boolean m_bEmpty = true;
	
	boolean m_bCritical = false;
	private byte[] m_pIdentifier = null;
	
	public KeyIdentifier() { }

	/**
	 * Copy identifier(s) out of an X.509 certificnate.
	 * @param cert     The certificate to read from.
	 * @param bIssuer  Whether to read the issuer (true) or the subject (false) key identifier.
	 * @exception GuardException if the certificate's ASN.1 extensions could not be read.
	 */
	public KeyIdentifier(X509Certificate cert, boolean bIssuer)
		throws GuardException
	{
		byte[] pSubjectExtensionOid = null;
		// Authority key identifier or subject key identifier extension.
		String oid = bIssuer ? "2.5.29.35" : "2.5.29.14";
		// getExtensionValue returns the extension wrapped in a DER OCTET STRING. Two layers are
		// decoded below: the outer octet string, then the extension structure itself.
		pSubjectExtensionOid = cert.getExtensionValue(oid);
		if(pSubjectExtensionOid != null)
		{
			reset();
			try
			{
				ASN1Primitive subjectExtK = ASN1Primitive.fromByteArray(pSubjectExtensionOid);
				pSubjectExtensionOid = ((ASN1OctetString)subjectExtK).getOctets();
				subjectExtK = ASN1Primitive.fromByteArray(pSubjectExtensionOid);
				if(bIssuer)
				{
					AuthorityKeyIdentifier akident = AuthorityKeyIdentifier.getInstance(subjectExtK);
					// The authority key identifier field is optional. If it is absent, nothing is
					// stored and this object stays empty.
					pSubjectExtensionOid = akident.getKeyIdentifier();
				}
				else
				{
					SubjectKeyIdentifier skident = SubjectKeyIdentifier.getInstance(subjectExtK);
					pSubjectExtensionOid = skident.getKeyIdentifier();
				}
			}
			catch(IOException e)
			{
				throw new GuardException(
						"GfsKeyIdentifier::load(X509Certificate, boolean)",
						"",
						DigestUtil.stackTraceToString(e));
			}
		}

		// Without the extension, or without a key identifier in it, m_bEmpty stays true, so
		// matches() ignores this object when it is passed as o.
		if(pSubjectExtensionOid != null)
		{
			// The identifier bytes are copied, so this object does not share the decoded array.
			this.m_pIdentifier = new byte[pSubjectExtensionOid.length];
			System.arraycopy(pSubjectExtensionOid, 0, this.m_pIdentifier, 0, pSubjectExtensionOid.length);

			// Check if it's a critical extension.
			if(cert.getCriticalExtensionOIDs().contains(oid))
			{
				this.m_bCritical = true;
			}
			this.m_bEmpty = false;
		}
	}

	/**
	 * Compute the Guard Sha1 of a key, as per the Guard Identifier Spec.
	 * 
	 * @param cKey             The public key.
	 * @exception GuardException  An error reading the key occurred.
	 */
	private static Sha1Digest computeSha1OfKey(PublicKey cKey)
		throws GuardException
	{
		// Only the contents of the subjectPublicKey bit string are hashed, not the algorithm
		// identifier around it. The 20-byte result can then be compared with a stored key
		// identifier.
		byte[] pDecodedVal;
		try
		{
			cKey.getEncoded();
			SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(ASN1Primitive.fromByteArray(cKey.getEncoded()));
			if(info == null)
			{
				throw new GuardException("GfsKeyIdentifier::calGfsSha1OfKey(PublicKey)", 
					"", 
					"Cannot decode public key data.");
			}
			pDecodedVal = info.getPublicKeyData().getBytes();
		}
		catch(IOException e)
		{
			throw new GuardException("GfsKeyIdentifier::calGfsSha1OfKey(PublicKey)", 
				"", 
				DigestUtil.stackTraceToString(e));
		}
		Sha1Digest cSha1Digest = new Sha1Digest();
		cSha1Digest.computeFromBytes(pDecodedVal);
		return cSha1Digest;
	}

	/**
	 * Reset to initial state, removing all key identifiers and making empty.
	 */
	public final void reset()
	{
		this.m_bEmpty = true;
		this.m_bCritical = false;
		this.m_bFromKey = false;
		this.m_pIdentifier = null;
	}

	/**
	 * Copy another key identifier.
	 * @param o   The identifier to copy.
	 */
	public final void copyFrom(KeyIdentifier o)
	{
		if(this != o)
		{
			reset();
			this.m_bEmpty = o.m_bEmpty;
			this.m_bCritical = o.m_bCritical;
			this.m_bFromKey = o.m_bFromKey;
			if(o.m_pIdentifier != null)
			{
				this.m_pIdentifier = new byte[o.m_pIdentifier.length];
				System.arraycopy(o.m_pIdentifier, 0, this.m_pIdentifier, 0, this.m_pIdentifier.length);
			}
		}
	}
	
	/**
	 * Checks if the requested authority or subject key identifier is
	 * defined and matches.
	 *
	 * @param o            The key identifier to match against.
	 * @param cPublicKey   The public key to match against.
	 *                       
	 * @return     Whether the identifier is owned and defined,
	 *             and if so matches this objects.
	 * @exception GuardException      Thrown if a key identifier is owned but
	 *                                a value could not be computed from
	 *                                an owned certificate.
	 */
	public final boolean matches(KeyIdentifier o, PublicKey cPublicKey)
		throws GuardException
	{
		// An empty o always matches, and a non-empty o never matches an empty this. When both
		// sides are from key maps, nothing is compared and the result stays true.
		boolean bRet = true;
		if(!o.m_bEmpty)
		{
			if(this.m_bEmpty)
			{
				bRet = false;
			}
			else if(this.m_bFromKey || o.m_bFromKey)
			{

				// Reached only when exactly one side is from a key map. The other side's stored
				// bytes are compared with the SHA-1 of cPublicKey.
				if(!this.m_bFromKey || !o.m_bFromKey)
				{
					byte[] pVal;
					if(!this.m_bFromKey)
					{
						pVal = this.m_pIdentifier;
					}
					else
					{
						pVal = o.m_pIdentifier;
					}
					Sha1Digest cSha1Digest = computeSha1OfKey(cPublicKey);

					// A SHA-1 digest is 20 bytes. A stored identifier of any other length fails
					// without comparing.
					if(pVal.length == 20)
					{
						bRet = true;
					}
					else
					{
						bRet = false;
					}
					Sha1Digest cSavedSha1Digest = new Sha1Digest(pVal);

					if(bRet)
					{
						bRet = cSha1Digest.isEqualTo(cSavedSha1Digest);
					}
				}
			}
			else
			{
				// Neither is from a key, so we're doing a simple byte compare.
				if(this.m_pIdentifier != null && o.m_pIdentifier != null)
				{
					bRet = true;
				}
				else
				{
					bRet = false;
				}
				if(bRet)
				{
					if(this.m_pIdentifier.length == o.m_pIdentifier.length)
					{
						bRet = true;
					}
					else
					{
						bRet = false;
					}
				}
				if(bRet)
				{
					if(DigestUtil.compareBytes(this.m_pIdentifier, o.m_pIdentifier, this.m_pIdentifier.length) == 0)
					{
						bRet = true;
					}
					else
					{
						bRet = false;
					}
				}
			}
		}
		return bRet;
	}
}
