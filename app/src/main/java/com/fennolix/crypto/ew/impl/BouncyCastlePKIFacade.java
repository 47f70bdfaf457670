/*
 * Provides PKI operations on top of the BouncyCastle API under org.ndbouncycastle and the JCA:
 * PKCS#7/CMS enveloping and signing, RSA key-pair generation, PKCS#10 certificate requests, X.509
 * v3 certificate creation, and loading of PKCS#12, PKCS#7 and DER certificates. On construction it
 * fetches the cryptography facade from HandlerRegistry and registers itself there, and
 * notifyHandlersChanged refreshes that helper and the shared static logger. Key pairs travel as
 * encoded byte arrays in EDTKeyPair and are turned back into JCA keys through
 * JCAKey.loadFromPKCS8. Keys used for signing must already be JCAKey instances. Library failures
 * are rethrown as EDTPKIException carrying a numbered error code.
 */
package com.fennolix.crypto.ew.impl;

import com.jallatia.edt.common.ErrorCodes;
import com.jallatia.edt.common.pki.EDTCertificate;
import com.jallatia.edt.common.pki.EDTKeyPair;
import com.jallatia.edt.common.pki.EDTPKIException;
import com.jallatia.edt.common.pki.EDTPrivateKey;
import com.jallatia.edt.common.pki.EDTX509Certificate;
import com.jallatia.edt.common.pki.PKCS12Container;
import com.jallatia.edt.common.pki.PKCS7Container;
import com.jallatia.edt.common.registry.CryptographyFacade;
import com.jallatia.edt.common.registry.HandlerRegistry;
import com.jallatia.edt.common.registry.HandlerType;
import com.jallatia.edt.common.registry.LoggingFacade;
import com.jallatia.edt.common.registry.PKIFacade;
import com.jallatia.edt.credential.domain.Password;
import com.jallatia.edt.internal.common.ValidationUtils;
import com.fennolix.crypto.ew.impl.bouncycastle.BouncyCastleX509Certificate;
import com.fennolix.crypto.ew.impl.jca.JCAKey;
import com.fennolix.crypto.ew.impl.jca.JCAPKCS12Container;
import com.fennolix.crypto.ew.impl.jca.JCAPKCS7Container;
import com.fennolix.crypto.ew.util.TypeHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.ndbouncycastle.asn1.x509.KeyUsage;
import org.ndbouncycastle.asn1.x509.X509Extensions;
import org.ndbouncycastle.cms.CMSEnvelopedData;
import org.ndbouncycastle.cms.CMSEnvelopedDataGenerator;
import org.ndbouncycastle.cms.CMSProcessable;
import org.ndbouncycastle.cms.CMSProcessableByteArray;
import org.ndbouncycastle.cms.CMSSignedData;
import org.ndbouncycastle.cms.CMSSignedDataGenerator;
import org.ndbouncycastle.jce.PKCS10CertificationRequest;
import org.ndbouncycastle.jce.X509Principal;
import org.ndbouncycastle.jce.provider.BouncyCastleProvider;
import org.ndbouncycastle.x509.X509V3CertificateGenerator;

/**
 *
 * Implements PKIFacade using BouncyCastle.
 * 
 * 
 */
public class BouncyCastlePKIFacade implements PKIFacade {

	/**
	 * KeyPairGenerator algorithm name used by generateRSAKeyPair, which also puts it in its debug
	 * log line.
	 */
	public static final String ALGORITHM_RSA = "RSA";
	/**
	 * One signature algorithm name is shared by the PKCS#10 request and the v3 certificate, so
	 * both are SHA-1 with RSA.
	 */
	public static final String SIGNATURE_SHA1_WITH_RSA = "SHA1WithRSAEncryption";

	/**
	 * The logger for this adapter.
	 */
	protected static LoggingFacade logger = HandlerRegistry.<LoggingFacade> getHandler(HandlerType.LOG_FACADE).
		getLogger(BouncyCastleCryptographyFacade.class);
    
	/**
	 * The constructor replaces this initial instance with whatever the registry holds, and
	 * notifyHandlersChanged replaces it again.
	 */
	protected CryptographyFacade encryption_helper = new BouncyCastleCryptographyFacade();

	/**
	 * Constructor
	 */
	public BouncyCastlePKIFacade() {
        // The registry lookup runs before this instance registers itself, so the helper comes from
        // the handlers that are already present.
        encryption_helper = (CryptographyFacade) HandlerRegistry.getHandler(HandlerType.CRYPTOGRAPHY_FACADE);
		HandlerRegistry.setHandler(this);
	}

	/**
	 * {@inheritDoc}
	 */
    @Override
    public byte[] encryptPKCS7(byte[] bytesToEncrypt, EDTCertificate[] certificates)  throws EDTPKIException {
        // Null or empty content returns an empty array before the certificates are checked, so
        // empty data with no recipients does not throw.
        if (bytesToEncrypt == null || bytesToEncrypt.length == 0) {
            return new byte[0];
        }
		
		// At least one recipient certificate is needed to build enveloped data; otherwise error
		// 2501.
		if (certificates == null || certificates.length == 0) {
			throw new EDTPKIException(EDTPKIException.INVALID_ARGUMENT_2501);
		}

		// create a CMS Enveloped data generator
		final CMSProcessable content = new CMSProcessableByteArray(bytesToEncrypt);
		byte[] encoded = null;

		final CMSEnvelopedDataGenerator fact = new CMSEnvelopedDataGenerator();

		
		// Each certificate becomes a key-transport recipient, so the content key is wrapped once
		// per certificate and any listed holder can open the envelope.
		for (int i = 0; i < certificates.length; ++i) {
		    fact.addKeyTransRecipient(TypeHelper.castCertificateObject(certificates[i]));
		}

		CMSEnvelopedData data = null;
		// encrypt this PKCS7 Structure
		try {
		    // Content is encrypted with Triple-DES in CBC mode through the BC provider by name;
		    // any failure, such as a missing provider, becomes error 2502 with the cause attached.
		    data = fact.generate(content, CMSEnvelopedDataGenerator.DES_EDE3_CBC, BouncyCastleProvider.PROVIDER_NAME);
		} catch (final Exception e) {
		    throw new EDTPKIException(EDTPKIException.UNABLE_TO_ENCRYPT_PKCS7_CONTAINER_ERROR_2502, e);
		}

		if (data != null) {
		    try {
			// DER encoding of the finished structure; an IOException here becomes error 2503.
			encoded = data.getEncoded();
		    } catch (final IOException e) {
			throw new EDTPKIException(EDTPKIException.PKCS7_CONTAINER_ENCODING_FAILED_2503, e);
		    }
		    
		}

		return encoded;

    }
    
    @Override
    public byte[] signPKCS7(byte[] bytesToSign, EDTPrivateKey key, EDTCertificate certificate, EDTX509Certificate[] certificateChain) {
        // Same convention as encryptPKCS7: null or empty input gives an empty array and nothing is
        // validated.
        if (bytesToSign == null || bytesToSign.length == 0) {
            return new byte[0];
        }
		
		// The signer certificate identifies the signer inside the SignerInfo, so it is required.
		if (certificate == null) {
			throw new EDTPKIException(EDTPKIException.INVALID_ARGUMENT_2501);
		}
		
        // Each chain element is cast to BouncyCastleX509Certificate. Any other EDTX509Certificate
        // implementation fails with ClassCastException before the key is checked. A null chain
        // leaves the list empty.
        List<X509Certificate> allCertificates = new ArrayList<X509Certificate>();
        if (certificateChain != null) {
            for (EDTX509Certificate bcCert : certificateChain) { 
                allCertificates.add(((BouncyCastleX509Certificate) bcCert).getCertificate());
            }
        }
		
		// create a CMS Signed data generator
		final CMSProcessable content = new CMSProcessableByteArray(bytesToSign);
		byte[] encoded = null;

        final CMSSignedDataGenerator  gen = new CMSSignedDataGenerator();
		
        // The key checks run after the chain has been collected, so a bad chain fails before a
        // missing key is reported.
        if (key == null) {
			throw new EDTPKIException(EDTPKIException.INVALID_PRIVATE_KEY_2008);
		}
        
        if (!(key instanceof JCAKey)) {
            throw new EDTPKIException("Key is not of valid type (JCAKey).");
        }
        
        

        // The JCA private key signs a SHA-1 digest of the content, and the converted certificate
        // names the signer.
        gen.addSigner((PrivateKey)((JCAKey)key).getKey(),
                       TypeHelper.castCertificateObject(certificate), CMSSignedDataGenerator.DIGEST_SHA1);        
        
        
        try {
            // The chain is put into a "Collection" CertStore so it can be handed to the generator
            // and embedded in the output. A store failure is reported as error 2504.
            CertStore store = CertStore.getInstance("Collection", new CollectionCertStoreParameters(allCertificates), 
                                                        BouncyCastleProvider.PROVIDER_NAME);
            gen.addCertificatesAndCRLs(store);
        } catch (Exception e) {
           throw new EDTPKIException(EDTPKIException.SIGN_CONTENT_ERROR_2504, e);
        }        
        
		CMSSignedData data = null;
        try {
            // The true flag encapsulates the content, so the output carries the signed bytes along
            // with the signature.
            data = gen.generate(content, true, BouncyCastleProvider.PROVIDER_NAME);
		} catch (final Exception e) {
		    throw new EDTPKIException(EDTPKIException.SIGN_CONTENT_ERROR_2504, e);
		}    

		try {
            encoded = data.getEncoded();
		} catch (final IOException e) {
		    throw new EDTPKIException(EDTPKIException.PKCS7_CONTAINER_ENCODING_FAILED_2503, e);
		}         

		return encoded;

    }

    @Override
    public PKCS12Container loadPKCS12Container(byte[] content, Password password) {
        // Parsing and password handling are left entirely to JCAPKCS12Container.load.
        return JCAPKCS12Container.load(content, password);
    }



	/**
	 * {@inheritDoc}
	 */
	@Override
    public HandlerType getType() {
		// TYPE is not declared here, so it comes from the implemented PKIFacade interface.
		return TYPE;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
    public void notifyHandlersChanged() {
        // Both lookups are repeated so later calls use the current handlers. The logger is static,
        // so the refresh applies to every instance.
        encryption_helper = (CryptographyFacade) HandlerRegistry.getHandler(HandlerType.CRYPTOGRAPHY_FACADE);
        logger = HandlerRegistry.<LoggingFacade> getHandler(HandlerType.LOG_FACADE).
        getLogger(BouncyCastleCryptographyFacade.class);
	}
	
	

    @Override
    public PKCS7Container loadASN1EncodedPKCS7(byte[] content) {
        return JCAPKCS7Container.load(content);
    }

    @Override
    public EDTKeyPair generateRSAKeyPair(int keySize) throws EDTPKIException {
        // Only 1024 and 2048 are accepted. For example, 4096 throws error 2505 with "4096" in the
        // message. The code is set separately because the constructor receives the formatted
        // string.
        if ((keySize != 1024) && (keySize != 2048)) {
            EDTPKIException epe = new EDTPKIException(ErrorCodes.getErrorString(EDTPKIException.INVALID_KEY_SIZE_2505, keySize+""));
            epe.setErrorCode(EDTPKIException.INVALID_KEY_SIZE_2505);
            throw epe;
        }
        
        logger.debug("Generating Key Pair for " + ALGORITHM_RSA + " " + keySize);
        
        KeyPairGenerator keyPairGenerator;
        
        try {
            // The default JCA provider order picks the implementation; BC is not requested by name
            // here.
            keyPairGenerator = KeyPairGenerator.getInstance(ALGORITHM_RSA);
        } catch (NoSuchAlgorithmException nsae) {
            throw new EDTPKIException(EDTPKIException.KEYPAIRGEN_ALGORITHM_NOT_SUPPORTED_2506, nsae);
        }
        SecureRandom sr = new SecureRandom();        
        // A new SecureRandom seeds each generation call.
        keyPairGenerator.initialize(keySize, sr);
        KeyPair javaSecPair = keyPairGenerator.generateKeyPair();
        
        // JCA RSA keys encode the public half as X.509 SubjectPublicKeyInfo and the private half
        // as PKCS#8. These bytes are what the request and certificate methods read back through
        // JCAKey.loadFromPKCS8.
        return new EDTKeyPair(javaSecPair.getPublic().getEncoded(), 
                              javaSecPair.getPrivate().getEncoded());        
        
        
    }

    @Override
    public byte[] generateSHA1SignedCertificateRequest(String subjectDN, 
            EDTKeyPair keys) {

        // The checks run in this order, so the first failing one decides the error code: subject
        // 2507, null pair 2001, public key 2009, private key 2008.
        if (ValidationUtils.isEmptyString(subjectDN)) {
            throw new EDTPKIException(EDTPKIException.INVALID_SUBJECT_NAME_2507);
        }

        if (keys == null) {
            throw new EDTPKIException(EDTPKIException.NULL_ARGUMENT_2001);
        }

        if ((keys.getPublicKey() == null) || (keys.getPublicKey().length == 0)) {
            throw new EDTPKIException(
                    EDTPKIException.INVALID_PUBLIC_KEY_2009);
        }

        if ((keys.getPrivateKey() == null) || (keys.getPrivateKey().length == 0)) {
            throw new EDTPKIException(
                    EDTPKIException.INVALID_PRIVATE_KEY_2008);
        }
        
        // X500Principal parses the DN and throws IllegalArgumentException on malformed input; that
        // exception is not wrapped.
        X500Principal subjectName = new X500Principal(subjectDN);
 
        // key type: 1 = public, 0 = private
        PublicKey publicKey = (PublicKey) JCAKey.loadFromPKCS8(keys.getPublicKey(), 1).getKey();
        PrivateKey privateKey = (PrivateKey) JCAKey.loadFromPKCS8(keys.getPrivateKey(), 0).getKey();
        
        PKCS10CertificationRequest req = null;
        
        try {
            // Passing null for attributes gives a request with no attribute set. The private key
            // signs the request, and any failure becomes error 2508.
            req = new PKCS10CertificationRequest(SIGNATURE_SHA1_WITH_RSA, subjectName, publicKey, null, privateKey);
        } catch (Exception e) {
            throw new EDTPKIException(EDTPKIException.CERTIFICATE_REQUEST_FAILED_2508, e);
        }
        
        // Returns the DER bytes of the signed PKCS#10 request.
        return req.getDEREncoded();
    }

    @Override
    public EDTX509Certificate generateSHA1SignedCertificate(String subjectDN, 
                                              String issuerDN, 
                                              EDTKeyPair keypairInsert, 
                                              EDTPrivateKey keySigner) {

        if (ValidationUtils.isEmptyString(subjectDN)) {
            throw new EDTPKIException(EDTPKIException.INVALID_SUBJECT_NAME_2507);
        }

        if (ValidationUtils.isEmptyString(issuerDN)) {
            throw new EDTPKIException(EDTPKIException.INVALID_ISSUER_NAME_2509);
        }
        
        // Only the public half of keypairInsert goes into the certificate, so its private key is
        // not checked.
        if (keypairInsert == null) {
            throw new EDTPKIException(EDTPKIException.NULL_ARGUMENT_2001);
        }
        
        if ((keypairInsert.getPublicKey() == null) || (keypairInsert.getPublicKey().length == 0)) {
            throw new EDTPKIException(EDTPKIException.INVALID_PUBLIC_KEY_2009);
        }
        
        if (keySigner == null) {
            throw new EDTPKIException(EDTPKIException.INVALID_PRIVATE_KEY_2008);
        }
        
        // The signer must be a JCAKey because its wrapped JCA private key is used directly for
        // signing.
        if (!(keySigner instanceof JCAKey)) {
            throw new EDTPKIException("Signing key is not of valid type (JCAKey).");
        }
        
        // Generate the Certificate, using the information in this request and the signer's key.
        
        X509V3CertificateGenerator  v3CertGen = new X509V3CertificateGenerator();
        
        // The serial number is always 1 for certificates made by this method.
        v3CertGen.setSerialNumber(BigInteger.valueOf(1));
        // Issuer and subject DNs are parsed with BC's X509Principal, while the request method uses
        // X500Principal.
        v3CertGen.setIssuerDN(new X509Principal(issuerDN));
        // valid from 3 days ago until 300 days from now
        v3CertGen.setNotBefore(new Date(System.currentTimeMillis() - 259200000L));
        // With notBefore three days back, the validity window spans 303 days in total. Each bound
        // reads the clock separately.
        v3CertGen.setNotAfter(new Date(System.currentTimeMillis() + 25920000000L));
        v3CertGen.setSubjectDN(new X509Principal(subjectDN));
        // The subject public key is rebuilt from the encoded bytes of keypairInsert.
        v3CertGen.setPublicKey((PublicKey)JCAKey.loadFromPKCS8(keypairInsert.getPublicKey(), 1).getKey());

        // The integer is passed to KeyUsage as a bit mask, and false marks the extension as
        // non-critical.
        v3CertGen.addExtension(X509Extensions.KeyUsage, false,
                new KeyUsage(20));        
        
        v3CertGen.setSignatureAlgorithm(SIGNATURE_SHA1_WITH_RSA);
        
        try {
            // The certificate is signed with the signer's private key through the BC provider. A
            // key that does not fit SHA1WithRSA fails here and becomes error 2510.
            X509Certificate cert = v3CertGen.generate((PrivateKey)((JCAKey) keySigner).getKey(), BouncyCastleProvider.PROVIDER_NAME);

            // The certificate is checked against the current time. Because notBefore lies three
            // days back, this throws only if the window does not cover now. Such a failure is also
            // mapped to error 2510.
            cert.checkValidity(new Date());
            return new BouncyCastleX509Certificate(cert);
        } catch (Exception e) {
            throw new EDTPKIException(EDTPKIException.CERTIFICATE_GENERATING_FAILED_2510, e);
        }
        
    }

    @Override
    public EDTX509Certificate loadASN1EncodedCertificate(byte[] content) {
        // Null or empty input returns null instead of throwing.
        if (content == null || content.length == 0) {
            return null;
        }

        try {
           // The default JCA X.509 factory parses the bytes. Parse errors become error 2511
           // without the cause attached.
           CertificateFactory cf = CertificateFactory.getInstance("X.509" );
           return new BouncyCastleX509Certificate((X509Certificate)cf.generateCertificate(new ByteArrayInputStream(content)));
        } catch (CertificateException e) {
            throw new EDTPKIException(EDTPKIException.CREATE_EDT_CERT_ERROR_2511);
        }

    }
}
