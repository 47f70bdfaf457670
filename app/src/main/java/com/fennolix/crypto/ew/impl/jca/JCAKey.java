package com.fennolix.crypto.ew.impl.jca;

import com.jallatia.edt.common.pki.EDTPKIException;
import com.jallatia.edt.common.pki.EDTPrivateKey;

import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Wraps a java.security RSA key as an EDTPrivateKey. With TYPE_PUBLIC it holds a public key.
 */
public class JCAKey implements EDTPrivateKey {

  public static final int TYPE_PRIVATE = 0;
  public static final int TYPE_PUBLIC = 1;

  protected Key fModel;

  public JCAKey(Key key) {
    fModel = key;
  }

  /**
   * Loads an encoded RSA key: a PKCS#8 private key (type 0) or an X.509 public key (type 1),
   * as java.security keys encode them.
   */
  public static JCAKey loadFromPKCS8(byte[] encodedKey, int keyType) {
    try {
      KeyFactory factory = KeyFactory.getInstance("RSA");
      // Any keyType other than TYPE_PUBLIC is read as a private key, not just 0.
      return new JCAKey(keyType == TYPE_PUBLIC ?
        factory.generatePublic(new X509EncodedKeySpec(encodedKey)) :
        factory.generatePrivate(new PKCS8EncodedKeySpec(encodedKey)));
    }
    catch(Exception e) {
      // 2009 is used for a public key and 2008 for a private one. The KeyFactory exception,
      // including a missing RSA provider, is kept as the cause.
      throw new EDTPKIException(keyType == TYPE_PUBLIC ? 2009 : 2008, e);
    }
  }

  /**
   * @return The Key wrapped by this instance.
   */
  public Key getKey() {
    return fModel;
  }
}
