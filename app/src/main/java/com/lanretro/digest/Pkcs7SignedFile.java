package com.lanretro.digest;

import java.io.File;
import java.io.FileInputStream;
import java.security.Provider;
import java.security.PublicKey;
import java.security.cert.CertPath;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertStore;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.symbouncycastle.asn1.ASN1EncodableVector;
import org.symbouncycastle.asn1.ASN1Primitive;
import org.symbouncycastle.asn1.ASN1Set;
import org.symbouncycastle.asn1.cms.Attribute;
import org.symbouncycastle.asn1.cms.AttributeTable;
import org.symbouncycastle.asn1.cms.CMSAttributes;
import org.symbouncycastle.asn1.cms.Time;
import org.symbouncycastle.cms.CMSException;
import org.symbouncycastle.cms.CMSProcessableByteArray;
import org.symbouncycastle.cms.CMSSignedData;
import org.symbouncycastle.cms.SignerInformation;
import org.symbouncycastle.cms.SignerInformationStore;

/**
 * Opaque data regarding a PKCS 7 signed file.
 * 
 */
public final class Pkcs7SignedFile
	extends GuardFile
{
	/**
	 * After verify2 validates the paths, this holds the distinguished name of the first allowed
	 * root. It stays as it was if that lookup fails.
	 */
	public String m_signer_checksum = null;
	
	/**
	 * Empty means the signature file carries its own content. Otherwise the content named here is
	 * read and verified as detached data.
	 */
	protected String m_ContentFileName = "";
	private Provider m_provider = null;

	public Pkcs7SignedFile(String path, Provider provider) 
	{ 
		super(path); 
		m_provider = provider;
	}

	/**
	 * Builds a certificate path from the provided signer certificate target.
	 * 
	 * @param rootCert The trusted root to build from.
	 * @param cSelect  The attributes of the target certificate.
	 * @param cPool    The certificate library to search in.
	 * @param dateSigningTime The signing date
	 * @exception StatusException  Thrown if the path could not be built.
	 */
	private PKIXCertPathBuilderResult buildPath2(X509Certificate rootCert, X509CertSelector cSelect, CertStore cPool, Date dateSigningTime)
		throws StatusException
	{
		/**
		 * Build a chain from the cert store provided.  Only the top
		 * level self-signed certificate needs to be recognized by the trusted cert
		 * root, to build a chain.
		 */
		try
		{
			// The single given root is the only trust anchor, and the signer selector picks the
			// target certificate.
			CertPathBuilder builder = CertPathBuilder.getInstance("PKIX", this.m_provider);
			Set stTrustAnchor = Collections.singleton(new TrustAnchor(rootCert, null));
			PKIXBuilderParameters params = new PKIXBuilderParameters(stTrustAnchor, cSelect);
			params.addCertStore(cPool);
			// No revocation checking is done. Validity is judged at the signing date, not the
			// current time.
			params.setRevocationEnabled(false);
			params.setDate(dateSigningTime);

			return (PKIXCertPathBuilderResult)builder.build(params);
		}
		catch(Exception failure)
		{
			DigestUtil.logDebug("GfsPkcs7SignedFile::buildPath(...)", "Exception when building path " + failure.getMessage());
			// Every builder failure, including "no path found", becomes StatusException. The cause
			// reaches only the debug log.
			throw new StatusException("GfsPkcs7SignedFile::buildPath(...)", "Failed building cetificate path.");
		}
	}
	
	/**
	 * Get the time at which signing a particular signer occurred.
	 * 
	 * @param signerInfo   The signer information object.
	 * @return             The signing time, or null if none is present.
	 *                      
	 * @exception SignatureVerifyException Thrown if signed attributes are
	 *                                      in an unexpected format.
	 */
	private Time getSigningTime(SignerInformation signerInfo)
		throws SignatureVerifyException
	{
		Time time = null;
		try
		{
			DigestUtil.logDebug("GfsPkcs7SignedFile::getSigningtimes(SignerInformation)", "Geting signing time...");
			
			// Verify that signer's signing times is correct.
			// The signing-time attribute MUST be a signed attribute, not an unsigned attribute.
			AttributeTable tblUnsignedAttr = signerInfo.getUnsignedAttributes();
			// A signing time among the unsigned attributes rejects the signer, even if a signed
			// one is also present.
			if(tblUnsignedAttr != null && tblUnsignedAttr.getAll(CMSAttributes.signingTime).size() > 0)
			{
				String strErr = "The signing-time attribute MUST NOT be an unsigned attribute";
				throw new SignatureVerifyException(strErr);
			}
   
			// There is at most one SigningTime value.
			AttributeTable tblSignedAtr = signerInfo.getSignedAttributes();
			if(tblSignedAtr != null)
			{
				ASN1EncodableVector vvSigningTime = tblSignedAtr.getAll(CMSAttributes.signingTime);
				// Zero signing-time attributes gives null. Exactly one is allowed, and it must
				// hold exactly one value. More than one is an error.
				switch(vvSigningTime.size())
				{
				case 0:
					return null;
				case 1:
				{
					// Note: This function checks the integrety of the input format
					// and then extracts Signing Time value.
					Attribute pSigningTimeAttribute = (Attribute)vvSigningTime.get(0);
					ASN1Set pSigningTimeSet = pSigningTimeAttribute.getAttrValues();
					// Verify that there is only one Signing Time value in an Atribute.
					if(pSigningTimeSet.size() != 1) 
					{
						throw new SignatureVerifyException("A signing-time attribute MUST have a single attribute value");
					}
					else
					{
						ASN1Primitive v = pSigningTimeSet.getObjectAt(0).toASN1Primitive();
						if(v != null)
							time = Time.getInstance(v);
					}
					break;
				}
				default:
				{
					// Multiple signing time attribute values are not allowed.
					String strErr = "The SignedAttributes in a signerInfo MUST NOT include multiple instances of the signing-time attribute";
					throw new SignatureVerifyException(strErr);
				}
				}
			}
			DigestUtil.logDebug("GfsPkcs7SignedFile::getSigningtimes(SignerInformation)", "Finish geting signing time.");
		}
		catch(Exception e)
		{
			// Every failure, including the specific errors above, is rethrown with a generic
			// message naming the files.
			throw new SignatureVerifyException("GfsPkcs7SignedFile::getSigningtimes(SignerInformation)",
				    "Fail geting signing time:  " + this.m_Path + "/" + this.m_ContentFileName);
		}
		return time;
	}

	/**
	 * Every signer must chain to at least one allowed root. Roots are tried in order, and the
	 * first fully validated path wins. Any exception for one root only moves on to the next root.
	 * A signer without a signing time fails, because t is null.
	 */
	private void verifySignerCerts2(Vector vAllowedRoots,
		Collection colSigners,
		CertStore cSignerCertChain,
		TrustedRootStore trustedroots)
		throws VerificationFailedException, GuardException
	{
		boolean bOK;
		Date dateSigningTime = null;
		for(Iterator it = colSigners.iterator(); it.hasNext(); )
		{
			bOK = false;
			SignerInformation signer = (SignerInformation)it.next();
			try
			{
				Time t = getSigningTime(signer);
				dateSigningTime = t.getDate();
			}
			catch(Exception e)
			{
				throw new GuardException("GfsPkcs7SignedFile::verifySignerCerts()", 
					"Error getting signing time", 
					DigestUtil.stackTraceToString(e));
			}

			// Get the signing certificate from the PKCS7 DB.
			Collection pCertsPool;
			try
			{
				org.symbouncycastle.cms.jcajce.JcaX509CertSelectorConverter s = new org.symbouncycastle.cms.jcajce.JcaX509CertSelectorConverter();
				X509CertSelector target = s.getCertSelector(signer.getSID());
				pCertsPool = cSignerCertChain.getCertificates(target);
			}
			catch(Exception e)
			{
				throw new GuardException("GfsPkcs7SignedFile::verifySignerCerts()",
					"Error in retrieving signing cert",
					DigestUtil.stackTraceToString(e));
			}

			if(pCertsPool.size() <= 0)
			{
				throw new GuardException("GfsPkcs7SignedFile::verifySignerCerts()",
					"could not find signer certificate in the database");
			}
			
			for(Iterator oo = vAllowedRoots.iterator(); oo.hasNext(); )
			{
				// Build a certificate path to each allowed root, verify.  If one
				// verifies, we're done.
				GfsCert cRootCert = (GfsCert)oo.next();
				try
				{
					// Construct a X509CertSelector from the signer's SignerId.
					org.symbouncycastle.cms.jcajce.JcaX509CertSelectorConverter selectorBuilder = new org.symbouncycastle.cms.jcajce.JcaX509CertSelectorConverter();
					X509CertSelector cTarget = selectorBuilder.getCertSelector(signer.getSID());
	   
					// Build a path from signer (subject) to allowed root, for each root.
					PKIXCertPathBuilderResult result = buildPath2(cRootCert.certificate,
						cTarget,
						cSignerCertChain,
						dateSigningTime);
					if(result == null)
						throw new StatusException("GfsPkcs7SignedFile::verifyCertPath()", "Cannot build certicate path");
					CertPath cPath = result.getCertPath();
					Vector vPath = new Vector(cPath.getCertificates());
	   
					// Validate each cert in the path.
					int nCertCount = vPath.size();
					// A PKIX path excludes the trust anchor. Index 0 is the signer's certificate,
					// and the last element is issued by cRootCert, so the root itself is never
					// expiry-checked here.
					for(int i = 0; i < nCertCount; ++i)
					{
						GfsCert cSubjectCert = new GfsCert((X509Certificate)vPath.elementAt(i), this.m_provider);
						GfsCert cIssuerCert;
						boolean bIsRoot = (i == (nCertCount - 1));
						
						// Get this cert's issuer.
						if(!bIsRoot)
						{
							cIssuerCert = new GfsCert((X509Certificate)vPath.elementAt(i + 1), this.m_provider);
						}
						else
						{
							// It's a root cert.
							cIssuerCert = cRootCert;
						}
		   
						// Check expiry of subject.
						if(cSubjectCert.isExpired2(dateSigningTime))
						{
							// Expiry is judged at the signing time, so a certificate that has
							// expired since signing still passes.
							throw new VerificationFailedException("GfsPkcs7SignedFile::verifyCertPath()",
								this.m_Path + ": certificate expired: " + cSubjectCert.getLdapName());
						}
		   
						// Verify the siganture over this cert with the next in the chain's public key.
						PublicKey cIssuerKey = cIssuerCert.getPublicKey2();
						PublicKey cSubjectKey = cSubjectCert.getPublicKey2();
						cSubjectCert.verifySignature2(cIssuerCert, dateSigningTime);
		   
						// Now verify the cert's restrictions with the signer's cert.
						CertProfile expecting = new CertProfile();
		   				boolean found = trustedroots.resolveChain(cSubjectCert, expecting);
						// A certificate without matching restrictions fails only when the store is
						// non-empty. An empty trustedroots imposes no restrictions.
						if(!found && trustedroots.size() != 0)
						{
							/*
							 * The input cert had no matching cert attributes
							 * and the restrictions list wasn't empty, which
							 * is a failure.
							 */
							throw new VerificationFailedException("GfsPkcs7SignedFile::verifyCertPath()",
								this.m_Path + ":missing restrictions on certificate" + cSubjectCert.getLdapName());
						}
						if(cSubjectCert.certificate == null)
							throw new CertNotSetException("GfsCert::getCertFields()", "certificate not set.");
						if(!cSubjectCert.verifier.initialized)
							cSubjectCert.verifier.load(cSubjectCert);
						if(!cSubjectCert.verifier.rules.matches(expecting, cIssuerKey, cSubjectKey))
						{
							throw new VerificationFailedException("GfsPkcs7SignedFile::verifyCertPath()",
								this.m_Path + ": certificate restrictions do not verify for: " + cSubjectCert.getLdapName());
						}
					}
	   
					// If we make it to here, we have built and validated a chain
					// to an allowed root.  The subject cert has been verified.
					bOK = true;
					// One validated root is enough for this signer. The remaining roots are
					// skipped.
					break;
				}
				catch(Exception e) { }
			}
			if(!bOK)
			{
				throw new VerificationFailedException("GfsPkcs7SignedFile::verifySignerCerts()",
					"Cannot verify signer's certificate with all trusted CAs.");
			}
		}
	}

	/**
	 * Read a file into a buffer.
	 * 
	 * @param file_name  File path to open.
	 * @return           Bytes read from file.
	 */ 
	private static byte[] readFile(String file_name) 
	{
		// If the file cannot be opened or read, the error is printed and null is returned. Nothing
		// is thrown.
		byte[] ret = null;
		try 
		{
			File file = new File(file_name);
			FileInputStream istrm = new FileInputStream(file);
			int len = (int)file.length();
			ret = new byte[len];

			istrm.read(ret);
			istrm.close();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return ret;
	}
 
	/** 
	 * Verify the CMS signed object matches the content bits.
	 * @param trustedroots  Certificate restrictions to check each certificate
	 * of a path against.
	 * @param signer_cert_chain  The allowed root certificates; the first one's
	 * subject name is recorded.
	 * 
	 * @exception VerificationFailedException  Thrown if the signature could
	 *                                         not be verified using the specified root CAs.
	 * @exception ChainException               Thrown if a system error occurred.
	 * @exception SignatureVerifyException     Thrown if a signature did not match the
	 *                                         certificate chain, or appreared corrupted.
	 */
	public final void verify2(TrustedRootStore trustedroots,
			Vector signer_cert_chain) 
		throws VerificationFailedException, ChainException, SignatureVerifyException 
	{ 
		CertStore certs_and_crls = null;
		CMSSignedData signedData = null;
		byte[] sig = null;
		SignerInformationStore signers = null;
		try 
		{ 
			DigestUtil.logDebug("GfsPkcs7SignedFile::verify(GfsCertRestrictions, Vector)", "Loading Guard/Signature pair data...");
			sig = readFile(this.m_Path);
			// A non-empty content file name selects detached verification.
			if(1 == ((this.m_ContentFileName.length() != 0) ? 1 : 0))
			{
				CMSProcessableByteArray msg = new CMSProcessableByteArray(readFile(this.m_ContentFileName));
				signedData = new CMSSignedData(msg, sig);
			}
			else
				signedData = new CMSSignedData(sig);
			DigestUtil.logDebug("GfsPkcs7SignedFile::verify(GfsCertRestrictions, Vector)", "Finish loading Guard/Signature pair data.");
		} 
		catch(CMSException e) 
		{
			throw new ChainException("GfsPkcs7SignedFile::verify(GfsCertRestrictions, Vector)",
					"Fail loading " + this.m_Path + " and " + this.m_ContentFileName);
		}
		/*
		* Verify the signature with the associated content file.
		*/
		try 
		{
			DigestUtil.logDebug("GfsPkcs7SignedFile::verify(GfsCertRestrictions, Vector)", "Verifying Guard/Signature pair...");
			Collection c = null;
			signers = signedData.getSignerInfos();
			// Every signer must verify against the first embedded certificate matching its ID. A
			// signer with no such certificate counts as unverified, and zero signers is an error.
			int nSignerCount = signers.size();
			if(nSignerCount > 0) 
			{
				certs_and_crls = signedData.getCertificatesAndCRLs("Collection" , this.m_provider);
				int nVerified = 0;
				
				signer_cert_chain.iterator();
				c = signers.getSigners();
				Iterator c_it = c.iterator();
				while(c_it.hasNext()) 
				{
					SignerInformation signer = (SignerInformation)c_it.next();
					Collection certc = null;
					org.symbouncycastle.cms.jcajce.JcaX509CertSelectorConverter s = new org.symbouncycastle.cms.jcajce.JcaX509CertSelectorConverter();
					X509CertSelector target = s.getCertSelector(signer.getSID());
					certc = certs_and_crls.getCertificates(target);
					if(!certc.isEmpty()) 
					{
						PublicKey key = ((X509Certificate)certc.iterator().next()).getPublicKey();
						if(signer.verify(key, this.m_provider)) 
							nVerified += 1;
					}
				}
				if(nVerified != nSignerCount) 
					throw new SignatureVerifyException("GfsPkcs7SignedFile::verify(GfsCertRestrictions, Vector)",
							"Fail verified " + this.m_Path + " and " + this.m_ContentFileName);
			} 
			else 
				throw new StatusException("GfsPkcs7SignedFile::verify(GfsCertRestrictions, Vector)", 
						this.m_Path + ": no signer certificate chains to any trusted root certificate");
							
			DigestUtil.logDebug("GfsPkcs7SignedFile::verify(GfsCertRestrictions, Vector)", "Finish verifying Guard/Signature pair.");
		} 
		catch(Exception e) 
		{
			// Every failure here, including the zero-signer StatusException, becomes
			// SignatureVerifyException.
			DigestUtil.logDebug("GfsPkcs7SignedFile::verify(GfsCertRestrictions, Vector)", "Exception when verifying " + e.getMessage());
			throw new SignatureVerifyException("GfsPkcs7SignedFile::verify(GfsCertRestrictions, Vector)",
					"Exception when verifying " + this.m_Path + " and " + this.m_ContentFileName);
		}

		/*
		* Verify the cert path for each signer against the allowed roots.
		*/
		try 
		{
			// Paths are built only after every signature has verified, using the certificates
			// embedded in the signed data.
			verifySignerCerts2(signer_cert_chain,
				signers.getSigners(),
				certs_and_crls,
				trustedroots);
		} 
		catch(Exception e) 
		{
			DigestUtil.logDebug("GfsPkcs7SignedFile::verify(GfsCertRestrictions, Vector)", "Exception verifying path" + e.getMessage());
			throw new VerificationFailedException("GfsPkcs7SignedFile::verify(GfsCertRestrictions, Vector)",
					"Invilid certificate found in for " + this.m_Path + " and " + this.m_ContentFileName);
		}
		
		try
		{
			// The first element must be a GfsCert. Any failure here is ignored and leaves
			// m_signer_checksum unchanged.
			m_signer_checksum = ((GfsCert)signer_cert_chain.elementAt(0)).getSubjectName().getDistinguishedName();
		}
		catch(Exception e) { }
	}

	public final void setContentFileName(String file_name)
	{
		this.m_ContentFileName = file_name;
	}

}
