/*
 * Holds a PKCS#12 key store in memory as a JCA KeyStore from the BouncyCastle provider. The
 * password given at load, or set later by changePassword, unlocks the store when it is read and
 * protects it when getEncoded writes it out, and a null password becomes an empty char array.
 * Lookups walk the aliases and look only at key entries. Certificates are matched through
 * findAliasOfCertificate, which accepts only the BouncyCastleX509Certificate and JCACertificate
 * wrappers. Failures surface as EDTPKIException carrying a numeric code.
 */
package com.fennolix.crypto.ew.impl.jca;

import com.jallatia.edt.common.ErrorCodes;
import com.jallatia.edt.common.pki.EDTCertificate;
import com.jallatia.edt.common.pki.EDTKeyPair;
import com.jallatia.edt.common.pki.EDTPKIException;
import com.jallatia.edt.common.pki.EDTPrivateKey;
import com.jallatia.edt.common.pki.EDTX509Certificate;
import com.jallatia.edt.common.pki.PKCS12Container;
import com.jallatia.edt.credential.domain.Password;
import com.fennolix.crypto.ew.impl.bouncycastle.BouncyCastleX509Certificate;
import com.fennolix.crypto.ew.util.TypeHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.ndbouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Implementation of {@link PKCS12Container} using the JCA for PKCS#12 
 * container manipulation.
 */
public class JCAPKCS12Container implements PKCS12Container {

  /**
   * This is set in the constructor, and every other method assumes it holds a loaded store.
   */
  protected KeyStore fModel = null;

  protected Password fPassword;

  /**
   * Instances are created through the static load method.
   */
  protected JCAPKCS12Container(byte[] content, Password password) {
    fPassword = password;

    try {
      // Obtain a new KeyStore instance with PKCS#12 type
      fModel = KeyStore.getInstance("PKCS12", BouncyCastleProvider.PROVIDER_NAME);
    }
    catch(Exception e) {
      throw new EDTPKIException(2513, e);
    }
    
    // KeyStore.load with a null stream initialises an empty store, so passing null content gives
    // an empty container.
    try {
      // Load the contents of the PKCS#12 file using
      // the supplied password.  If contents are null,
      // then we want an empty store loaded.
      fModel.load(content != null?
          new ByteArrayInputStream(content):null, 
          fPassword != null ? fPassword.getPasswordString().toCharArray() :
            new char[0]);
    }
    catch(Exception e) {
      throw new EDTPKIException(2513, e);
    }
  }

  public static JCAPKCS12Container load(byte[] content, Password password) {
    return new JCAPKCS12Container(content, password);
  }
  
  public void changePassword(Password newPassword) {
    // Only the stored value changes here; the store's bytes are protected with the new password
    // the next time getEncoded runs.
    fPassword = newPassword;
  }

  public byte[] getEncoded() {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    
    try {
      // Serialises the whole store, protected by the current fPassword.
      fModel.store(output, fPassword != null ? fPassword.getPasswordString().toCharArray() :
        new char[0]);
    }
    catch(Exception e) {
      throw new EDTPKIException(2503, e);
    }
    
    return output.toByteArray();
  }
  
  /**
   * Matching is a substring test on the subject DN, so "Signer" matches "CN=Test Signer,
   * O=Example". The first matching key entry in alias enumeration order wins, and a null name
   * returns null.
   */
  public EDTCertificate getCertificateByCanonicalName(String canonicalName) {
    BouncyCastleX509Certificate certificate = null;
    
    if(canonicalName != null) {
      try {
        for (Enumeration<String> e = fModel.aliases(); e.hasMoreElements();) {
          String alias = e.nextElement();
          if(fModel.isKeyEntry(alias)) {
            // The cast assumes every key entry's certificate is X.509.
            X509Certificate x509Certificate = (X509Certificate)fModel.getCertificate(alias);
            String cnName = x509Certificate.getSubjectDN().getName();
            if(cnName != null && cnName.indexOf(canonicalName) >= 0) {
          	  return new BouncyCastleX509Certificate(x509Certificate);
            }
          }
        }
      }
      catch(KeyStoreException kse) {
        EDTPKIException epe = new EDTPKIException(ErrorCodes.getErrorString(
          2514, canonicalName), kse);
        epe.setErrorCode(2514);
      }
    }
    // This line is reached only when no key entry matched.
    return certificate;
  }

  public void removeCertificate(EDTCertificate certificate) {
    // A certificate that matches no key entry is silently ignored, and entries without a key can
    // never be found, so they cannot be removed this way.
    String alias = findAliasOfCertificate(certificate);
    if(alias != null) {
      try {
        fModel.deleteEntry(alias);
      }
      catch(KeyStoreException kse) {
        throw new EDTPKIException(2515, kse);
      }
    }
  }

  /**
   * Results follow alias enumeration order, and a store with no key entries yields an empty array.
   */
  public EDTCertificate[] getAllCertificatesWithPrivateKey() {

    List<EDTCertificate> certificates = new ArrayList<EDTCertificate>();
    try {
      for (Enumeration<String> e = fModel.aliases(); e.hasMoreElements();) {
        String alias = e.nextElement();
        if(fModel.isKeyEntry(alias)) {
          certificates.add(new BouncyCastleX509Certificate((X509Certificate)fModel.getCertificate(alias)));
        }
      }
    }
    catch(KeyStoreException kse) {
      throw new EDTPKIException(2516, kse);
    }
    return certificates.toArray(new EDTCertificate[0]);
  }

  public EDTCertificate[] getCertificateChain(EDTCertificate startingCertificate) {
    EDTCertificate[] certificates;
    
    // An unknown certificate gives an empty array rather than null.
    String alias = findAliasOfCertificate(startingCertificate);
    if(alias == null) {
      certificates = new EDTCertificate[0];
    }
    else {
      try {
        Certificate[] chain = fModel.getCertificateChain(alias);
        certificates = TypeHelper.convertCertificates(chain);
      }
      catch(KeyStoreException e) {
        throw new EDTPKIException(2517);
      }
    }
    return certificates;
  }
  
  /**
   * The password argument unlocks this key entry, separately from the container password in
   * fPassword, and a certificate with no matching entry gives null.
   */
  public EDTPrivateKey getKeyRelatedToCertificate(EDTCertificate certificate,
      Password password) {
    JCAKey key = null;
    String alias = findAliasOfCertificate(certificate);
    if(alias != null) {
      try {
        if(fModel.isKeyEntry(alias)) {
          key = new JCAKey(fModel.getKey(alias, password == null ? new char[0] : 
            password.getPasswordString().toCharArray()));
        }
      }
      catch(Exception e) {
        throw new EDTPKIException(2518, e);
      }
    }
    return key;
  }
  
  public void setKeyEntry(String alias, EDTKeyPair keyPair,
      EDTX509Certificate[] chain, Password password) {
    // A key pair and its private key are both required.
    if(keyPair == null || keyPair.getPrivateKey() == null) {
      throw new EDTPKIException(2008);
    }
    
    if(alias == null) {
      // A null alias becomes the empty string, and KeyStore.setKeyEntry replaces an existing
      // alias, so repeated calls with a null alias overwrite the same entry.
      alias = new String();
    }
    
    List<Certificate> certificates = new ArrayList<Certificate>();
    if(chain != null) {
      // Any element that is not one of the two supported wrappers throws here, before the store is
      // modified.
      for(EDTCertificate certificate : chain) {
        certificates.add(convertCertificateType(certificate));
      }
    }
    
    try {
      fModel.setKeyEntry(alias, JCAKey.loadFromPKCS8(keyPair.getPrivateKey(), 0).getKey(),
        password != null ? password.getPasswordString().toCharArray() : new char[0],
        certificates.toArray(new Certificate[0]));
    }
    catch(Exception e) {
      throw new EDTPKIException(2519, e);
    }  
  }

  /**
   * The certificate is matched with Certificate.equals, which compares encoded forms, and the
   * first matching key entry's alias is returned. A null certificate, or one with no match, gives
   * null.
   */
  protected String findAliasOfCertificate(EDTCertificate certificate) {
    if(certificate != null) {
      Certificate actualCertificate = convertCertificateType(certificate);
      try {
        for (Enumeration<String> e = fModel.aliases(); e.hasMoreElements();) {
          String alias = e.nextElement();
          if(fModel.isKeyEntry(alias)) {
            if(fModel.getCertificate(alias).equals(actualCertificate)) {
              return alias;
            }
          }
        }
      }
      catch(KeyStoreException kse) {
        throw new EDTPKIException(2520, kse);
      }
    }
    return null;
  }
  
  protected Certificate convertCertificateType(EDTCertificate certificate) {
    // Only the two wrapper types are accepted, and a null certificate fails both instanceof tests
    // and also throws.
    if(!(certificate instanceof BouncyCastleX509Certificate)
        && !(certificate instanceof JCACertificate)) { 
      throw new EDTPKIException(
          "Invalid type for certificate (expected BouncyCastleX509Certificate or JCACertificate).");   
    }
    return certificate instanceof JCACertificate ? (((JCACertificate)certificate).getCertificate())
        : ((BouncyCastleX509Certificate)certificate).getCertificate();
  }
}
