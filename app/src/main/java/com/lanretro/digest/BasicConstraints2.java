package com.lanretro.digest;

import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.X509Certificate;

import org.symbouncycastle.asn1.ASN1OctetString;
import org.symbouncycastle.asn1.ASN1Primitive;
import org.symbouncycastle.asn1.x509.BasicConstraints;

/**
 * Holds the values of the Basic Constraints extension (OID 2.5.29.19) of an
 * X.509 certificate. Values can be copied, loaded from a certificate or set
 * directly.
 */
public final class BasicConstraints2
{
  // path length used when there is no constraint
  public static final BigInteger NO_PATH_LEN = BigInteger.ONE.negate();
  /**
   * Path length given to the built-in CA rules.
   */
  public static final BigInteger ONE = BigInteger.ONE;

  // ---- Data members

  // true while no values have been loaded or set.
  private boolean unset = true;

  // true if the extension is marked critical.
  private boolean isCa = false;

  // the CA flag of the extension.
  private boolean caFlag = true;

  // the path length constraint.
  private BigInteger pathLen = BigInteger.ZERO;

  // ---- Methods

  /**
   * Default constructor.
   */
  public BasicConstraints2()
  {
  }

  /**
   * Constructor that loads the extension values from the given X509Certificate
   * object. Without the extension the defaults are kept.
   *
   * @param cert
   *          X509 certificate with basic constraint extension. Can be labeled
   *          critical or non-critical.
   * @throws ProfileException
   *           the extension could not be parsed.
   */
  public BasicConstraints2(X509Certificate cert)
      throws ProfileException
  {
    // The value is DER wrapped in an OCTET STRING, so it is unwrapped twice below.
    byte[] extBytes = cert.getExtensionValue("2.5.29.19");

    // extBytes is null if the extension does not exist.
    if (null != extBytes)
    {
      // reset local data members.
      this.reset();

      try
      {
        // Extract value from Extension TLV.
        ASN1OctetString derOctetString = (ASN1OctetString) ASN1OctetString
            .fromByteArray(extBytes);

        // convert octet string into an ASN.1 primitive
        final ASN1Primitive primitive = ASN1Primitive
            .fromByteArray(derOctetString.getOctets());
        final BasicConstraints extension = BasicConstraints.getInstance(primitive);

        // A missing path length becomes NO_PATH_LEN (-1), not 0.
        this.pathLen = (null == extension.getPathLenConstraint()) ? NO_PATH_LEN
            : extension.getPathLenConstraint();

        this.caFlag = extension.isCA();

        // The extension is critical if its OID is among the critical ones.
        java.util.Set criticalArray = cert.getCriticalExtensionOIDs();
        if (criticalArray.contains("2.5.29.19"))
        {
          // isCa holds the critical flag, not the CA flag; the CA flag is in caFlag.
          this.isCa = true;
        }

        // Basic constraints extension has been loaded.
        this.unset = false;
      }
      catch (IOException ioErr)
      {
        // A parse error leaves the object reset, with unset still true.
        throw new ProfileException("GfsBasicConstraints::load(X509Certificate)",
            "", DigestUtil.stackTraceToString(ioErr));
      }
    }
  }

  /**
   * Sets a critical CA constraint with a path length of 0.
   */
  public final void setUnconstrained()
  {
    set(true, true, BigInteger.valueOf(0L));
  }

  /**
   * Copies the values of the given source object to this object.
   *
   * @param source
   *          source BasicConstraints2 from which values are to be assigned to
   *          this object.
   */
  public final void copyFrom(BasicConstraints2 source)
  {
    // The guard keeps a self-copy from first resetting its own values.
    if (this != source)
    {
      this.reset();
      this.unset = source.unset;
      this.isCa = source.isCa;
      this.caFlag = source.caFlag;
      this.pathLen = source.pathLen;
    }
  }

  /**
   * Sets the values of Basic Constraints from the given data.
   *
   * @param isCritical
   *          true if this is a critical extension; false otherwise.
   * @param isCA
   *          true if this certificate may be used as a CA, false otherwise.
   * @param pathLen
   *          the path length; only kept for a CA, otherwise NO_PATH_LEN is
   *          used.
   */
  public final void set(boolean isCritical, boolean isCA, BigInteger pathLen)
  {
    this.unset = false;
    // The names cross over: isCa takes the critical flag, caFlag the CA flag.
    this.isCa = isCritical;
    this.caFlag = isCA;
    // A non-CA always stores NO_PATH_LEN, whatever path length was passed in.
    if (true == this.caFlag)
    {
      this.pathLen = pathLen;
    }
    else
    {
      this.pathLen = BasicConstraints2.NO_PATH_LEN;
    }
  }

  /**
   * Resets all values to defaults.
   */
  public final void reset()
  {
    this.unset = true;
    this.isCa = false;
    this.caFlag = true;
    this.pathLen = BasicConstraints2.NO_PATH_LEN;
  }

  /**
   * matches() -- a method for determining whether the basic constraints
   * values of this object are compatible with those of another.
   *
   * @param target
   *          Object against which the current object is compared
   * @return true if BasicConstraints2 match; false otherwise.
   */
  public final boolean matches(BasicConstraints2 target)
  {
    // If 'target' is unset, 'this' is a match.
    boolean bResult = true;

    // An unset target acts as a wildcard and matches anything.
    if (true != target.unset)
    {
      if (true == this.unset)
      {
        // not the wildcard, but compared to the wildcard
        bResult = false;
      }
      else if ((this.isCa == target.isCa) && (this.caFlag == target.caFlag))
      {
        // If the flags match, a CA must also have the same path length.
        boolean bPat = (true == this.caFlag);

        // Path lengths are compared only for CAs; non-CAs all hold NO_PATH_LEN.
        if (true == bPat)
        {
          if (pathLen.compareTo(target.pathLen) != 0)
            bResult = false;
        }
      }
      else
      {
        // the flags differ
        bResult = false;
      }
    }

    return bResult;
  } /* End of method matches() */
}
