package com.fennolix.crypto.ew.impl.bouncycastle;

import com.jallatia.edt.common.pki.EDTPKIException;
import com.jallatia.edt.common.pki.EDTX509Certificate;

import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * Implementation of {@link EDTX509Certificate} wrapping an
 * {@link X509Certificate}.
 */
public class BouncyCastleX509Certificate implements EDTX509Certificate {

  /**
   * Every accessor dereferences this, so the non-null rule from the constructor must hold.
   */
  protected X509Certificate fCert;

  /**
   * Constructs a new instance of {@link BouncyCastleX509Certificate} using the given
   * certificate.
   * 
   * @param cert
   *          An X509Certificate instance. Must not be null.
   */
  public BouncyCastleX509Certificate(X509Certificate cert) {
    fCert = cert;
  }

  /**
   * @return The X509Certificate wrapped by this instance.
   */
  public X509Certificate getCertificate() {
    return fCert;
  }

  public String getSubjectDN() {
    return fCert.getSubjectDN().getName();
  }

  public Date getNotBefore() {
    return fCert.getNotBefore();
  }

  /**
   * This is the certificate's BigInteger typed as Object, and JCAPKCS7Container casts it back to
   * BigInteger.
   */
  public Object getSerialNumber() {
    return fCert.getSerialNumber();
  }

  /**
   * An absent issuer principal gives an empty array rather than null.
   */
  public byte[] getEncodedIssuer() {
    return fCert.getIssuerX500Principal() == null ? new byte[0] : fCert
        .getIssuerX500Principal().getEncoded();
  }
  
  public byte[] getEncoded() {
    try {
      return fCert.getEncoded();
    } 
    catch(Exception e) {
      // Any encoding failure is rethrown unchecked as EDTPKIException 2503, with the cause
      // attached.
      throw new EDTPKIException(2503, e);
    }
  }
}
