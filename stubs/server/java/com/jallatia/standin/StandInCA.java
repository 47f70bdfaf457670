// Stand-in for the certificate authority behind the credential toolkit's services (outside the app):
// one RSA root that issues the key service, courier and user certificates from PKCS#10 requests.
package com.jallatia.standin;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.ndbouncycastle.asn1.x509.BasicConstraints;
import org.ndbouncycastle.asn1.x509.GeneralName;
import org.ndbouncycastle.asn1.x509.GeneralNames;
import org.ndbouncycastle.asn1.x509.KeyUsage;
import org.ndbouncycastle.asn1.x509.X509Extensions;
import org.ndbouncycastle.cms.CMSProcessableByteArray;
import org.ndbouncycastle.cms.CMSSignedDataGenerator;
import org.ndbouncycastle.jce.PKCS10CertificationRequest;
import org.ndbouncycastle.jce.provider.BouncyCastleProvider;

public class StandInCA {
    static final String PROVIDER = BouncyCastleProvider.PROVIDER_NAME;

    private final KeyPair mKeys;
    private final X509Certificate mRoot;
    private long mSerial = 1;

    public StandInCA() throws Exception {
        if (Security.getProvider(PROVIDER) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        mKeys = newKeyPair();
        X500Principal name = new X500Principal("CN=Stand-in Email Privacy CA, O=Stand-in");
        mRoot = sign(name, mKeys.getPublic(), null, new BasicConstraints(true), KeyUsage.keyCertSign | KeyUsage.cRLSign);
    }

    static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    public X509Certificate getRoot() {
        return mRoot;
    }

    /** Issues a certificate for the key of a PKCS#10 request, for the given email address. */
    public X509Certificate issue(byte[] pkcs10, String email, int keyUsage) throws Exception {
        PKCS10CertificationRequest request = new PKCS10CertificationRequest(pkcs10);
        if (!request.verify(PROVIDER)) {
            throw new IllegalArgumentException("the request's signature does not verify");
        }
        return issue(request.getPublicKey(PROVIDER), email, keyUsage);
    }

    public X509Certificate issue(PublicKey key, String email, int keyUsage) throws Exception {
        return sign(new X500Principal("CN=" + email + ", EMAILADDRESS=" + email), key, email, new BasicConstraints(false), keyUsage);
    }

    private synchronized X509Certificate sign(X500Principal subject, PublicKey key, String email, BasicConstraints constraints,
            int keyUsage) throws Exception {
        org.ndbouncycastle.x509.X509V3CertificateGenerator generator = new org.ndbouncycastle.x509.X509V3CertificateGenerator();
        generator.setSerialNumber(BigInteger.valueOf(mSerial++));
        generator.setIssuerDN(mRoot == null ? subject : mRoot.getSubjectX500Principal());
        generator.setSubjectDN(subject);
        generator.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
        generator.setNotAfter(new Date(System.currentTimeMillis() + 365L * 86400000L));
        generator.setPublicKey(key);
        generator.setSignatureAlgorithm("SHA256WithRSAEncryption");
        generator.addExtension(X509Extensions.BasicConstraints, true, constraints);
        generator.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(keyUsage));
        if (email != null) {
            generator.addExtension(X509Extensions.SubjectAlternativeName, false,
                    new GeneralNames(new GeneralName(GeneralName.rfc822Name, email)));
        }
        return generator.generate(mKeys.getPrivate(), PROVIDER);
    }

    /** A certs-only PKCS#7 holding the certificate and the root. */
    public byte[] chain(X509Certificate certificate) throws Exception {
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addCertificatesAndCRLs(CertStore.getInstance("Collection",
                new CollectionCertStoreParameters(Arrays.asList(certificate, mRoot)), PROVIDER));
        return generator.generate(new CMSProcessableByteArray(new byte[0]), false, PROVIDER).getEncoded();
    }

    /** Private key of an issued identity, kept by the service that owns it. */
    public static final class Identity {
        public final PrivateKey key;
        public final X509Certificate certificate;

        Identity(PrivateKey key, X509Certificate certificate) {
            this.key = key;
            this.certificate = certificate;
        }
    }

    public Identity newIdentity(String email, int keyUsage) throws Exception {
        KeyPair keys = newKeyPair();
        return new Identity(keys.getPrivate(), issue(keys.getPublic(), email, keyUsage));
    }
}
