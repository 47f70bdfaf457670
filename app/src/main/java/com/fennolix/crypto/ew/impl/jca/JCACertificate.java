/*
 * Wraps a java.security.cert.Certificate as an EDTCertificate, and getCertificate hands back the
 * same stored reference.
 */
package com.fennolix.crypto.ew.impl.jca;

import com.jallatia.edt.common.pki.EDTCertificate;

public class JCACertificate implements EDTCertificate {

  protected java.security.cert.Certificate fModel;

  public JCACertificate(java.security.cert.Certificate certificate) {
    fModel = certificate;
  }

  /**
   * @return The Certificate wrapped by this instance.
   */
  public java.security.cert.Certificate getCertificate() {
    return fModel;
  }
}
