package com.fennolix.crypto.ew.impl.jca;

import com.jallatia.edt.common.ErrorCodes;
import com.jallatia.edt.common.pki.EDTPKIException;
import com.jallatia.edt.common.pki.EDTPrivateKey;
import com.jallatia.edt.common.pki.EDTX509Certificate;
import com.jallatia.edt.common.pki.PKCS7Container;
import com.fennolix.crypto.ew.impl.bouncycastle.BouncyCastleX509Certificate;

import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.security.auth.x500.X500Principal;

import org.ndbouncycastle.cms.CMSEnvelopedData;
import org.ndbouncycastle.cms.CMSSignedData;
import org.ndbouncycastle.cms.RecipientId;
import org.ndbouncycastle.cms.RecipientInformation;
import org.ndbouncycastle.cms.RecipientInformationStore;
import org.ndbouncycastle.cms.SignerInformation;
import org.ndbouncycastle.cms.SignerInformationStore;
import org.ndbouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Content is decoded only when a method needs it, so malformed input fails at that call rather
 * than at load.
 */
public class JCAPKCS7Container implements PKCS7Container {

  protected LinkedList<EDTX509Certificate> fChain;
  protected byte[] fASNContent;
  
  /**
   * Constructor for a new PKCS#7 container.
   */
  protected JCAPKCS7Container(byte[] content) {
    // The array is kept by reference, so changes the caller makes afterwards are seen here.
    fASNContent = content;
  }

  /**
   * Loads a new PKCS#7 container using the content supplied.  If the content is 
   * null or empty, then null is returned.
   * @param content   The PKCS#7 ASN.1 payload.
   * @return  A new PKCS#7 container or null if the content is null or empty.
   */
  public static JCAPKCS7Container load(byte[] content) {

    return ((content == null) || (content.length == 0)) ?
      null : new JCAPKCS7Container(content);   
  }
  
  /**
   * The chain is built once and cached. If building throws, fChain stays null and the next call
   * tries again. The chain is ordered with each certificate before its issuer, so the first
   * element is the leaf.
   */
  public EDTX509Certificate getLeafCertificate() {
    // fChain will be built and filled with ordered certificates.
    if (fChain == null)
      fChain = buildCertificateChain(fASNContent);
    return ((fChain == null) || (fChain.isEmpty())) ? null : fChain.getFirst();
  }

  public EDTX509Certificate[] getCertificateChain() {

    // Try to build the chain if this hasn't been done before
    if (fChain == null) {
      fChain = buildCertificateChain(fASNContent);
    }

    // Returns null, not an empty array, when no certificates were found.
    return ((fChain == null) || (fChain.isEmpty())) ? null : fChain
        .toArray(new EDTX509Certificate[fChain.size()]);
  }
  
  /**
   * Every signer must verify, and the first failure throws, so a return means all signers passed.
   * Only the first certificate that matches each signer identifier is tried.
   */
  public byte[] verify() {
    CMSSignedData msg;
    CertStore certs;
    try {
      // Decode the signed data header
      msg = new CMSSignedData(fASNContent);
      // Obtain the collection of certificates which
      // may have been embedded with the PKCS#7
      certs = msg.getCertificatesAndCRLs("Collection", BouncyCastleProvider.PROVIDER_NAME);
    }
    catch(Exception e) {
      throw new EDTPKIException(2522, e);
    }
    SignerInformationStore signers = msg.getSignerInfos();
    // Iterate the set of signers known for the message and
    // for each signer check the subject identifier
    // against the set of certificates.
    Collection<SignerInformation> signerCollection = signers.getSigners();
    if (signerCollection.isEmpty()) {
      EDTPKIException epe = new EDTPKIException(ErrorCodes.getErrorStringWithExtendedInfo(
          2522, "Could not verify signature as no signers were found."));
      epe.setErrorCode(2522);
      throw epe;
    }
    Iterator<SignerInformation> it = signerCollection.iterator();
    
    while (it.hasNext()) {
      SignerInformation signer = it.next();
      Collection<? extends Certificate> certificates;
      try {
        certificates = certs.getCertificates(signer.getSID());
      }
      catch(CertStoreException cse) {
        EDTPKIException epe = new EDTPKIException(ErrorCodes.getErrorStringWithExtendedInfo(
            2522, "The certificates could not be found."), cse);
        epe.setErrorCode(2522);
        throw epe;
      }
      
      Iterator<? extends Certificate> certIt = certificates.iterator();
      if (!certIt.hasNext()) {
        EDTPKIException epe = new EDTPKIException(ErrorCodes.getErrorStringWithExtendedInfo(
            2522, "Could not verify signature as certificates were not found."));
        epe.setErrorCode(2522);
        throw epe;
      }
      
      X509Certificate cert = (X509Certificate)certIt.next();
      try {
        if (!signer.verify(cert, BouncyCastleProvider.PROVIDER_NAME)) {
          EDTPKIException epe = new EDTPKIException(ErrorCodes.getErrorStringWithExtendedInfo(
              2522, "The signature failed verification."));
          epe.setErrorCode(2522);
          throw epe;
        }
      }
      catch(Exception e) {
        EDTPKIException epe = new EDTPKIException(ErrorCodes.getErrorStringWithExtendedInfo(
            2522, "Failed while attempting to verify signature."), e);
        epe.setErrorCode(2522);
        throw epe;
      }
    }
    return (byte[]) msg.getSignedContent().getContent();
  }
  
  /**
   * The arguments are checked in this order, so the first missing or mistyped one decides the
   * error code. The key must be a JCAKey and the certificate a BouncyCastleX509Certificate.
   */
  public byte[] decrypt(EDTPrivateKey theKey, EDTX509Certificate certificate) {
	    if (fASNContent == null) {
	      throw new EDTPKIException(2521);
	    }
	    if (theKey == null) {
	      throw new EDTPKIException(2001);
	    }
	    if (!(theKey instanceof JCAKey)) {
	      throw new EDTPKIException("Key is not of valid type (JCAKey).");
	    }
	    if (certificate == null) {
	      throw new EDTPKIException(2501);
	    }
	    if (!(certificate instanceof BouncyCastleX509Certificate)) {
	      throw new EDTPKIException("Certificate was not of valid type (BouncyCastleX509Certificate).");
	    }
	  
	    // The recipient is identified by certificate, serial number and encoded issuer together.
	    // recipients.get returns null when no recipient info matches.
	    RecipientId recipientId = new RecipientId();
	    recipientId.setCertificate(((BouncyCastleX509Certificate) certificate).getCertificate());
	    recipientId.setSerialNumber((BigInteger) certificate.getSerialNumber());
	    try {
	      recipientId.setIssuer(certificate.getEncodedIssuer());
	    }
	    catch (IOException ioe) {
	      throw new EDTPKIException(2509, ioe);
	    }
	  
	    CMSEnvelopedData msg;
	    try {
	      msg = new CMSEnvelopedData(fASNContent);
	    }
	    catch (Exception me) {
	      throw new EDTPKIException(2523, me);
	    }
	  
	    RecipientInformationStore recipients = msg.getRecipientInfos();
	    RecipientInformation recipientInfo = recipients.get(recipientId);
	  
	    if (recipientInfo == null) {
	      EDTPKIException epe = new EDTPKIException(ErrorCodes.getErrorStringWithExtendedInfo(
	          2523, "No info found for the provided certificate"));
	      epe.setErrorCode(2523);
	      throw epe;
	    }
	    try {
	      // Decrypts the content with the private key for this recipient, and any failure becomes
	      // error 2523.
	      return recipientInfo.getContent(((JCAKey)theKey).getKey(), BouncyCastleProvider.PROVIDER_NAME);
	    }
	    catch(Exception e) {
	      EDTPKIException epe = new EDTPKIException(ErrorCodes.getErrorStringWithExtendedInfo(
	          2523, "Could not retrieve contents corresponding to certificate"));
	      epe.setErrorCode(2523);
	      throw epe;
	    }
	  }
  
  /**
   * Compares 2 subject name fields and see whether they are the same on not. The 
   * comparison is done in a special way since we can have different names whos 
   * value is the same. Ex: A=1, B=2, C=3 vs. C=3,A=1,B=2. Methods returns true 
   * only if the comparison is valid
   * @param name1 a subject name field
   * @param name2 another subject name field
   * @return true if comparison succeeds, else false
   */
  private static boolean compareSubjectDN(String name1, String name2) {
    // The comparison ignores component order. For example, "CN=a,O=b" and "O=b,CN=a" both have
    // length 8 and sort to [CN=a, O=b], so they are equal. Components are compared as exact
    // strings after splitting on commas, with no trimming.
    boolean isEqual = false;
    
    // If both names are not null AND have the same length; at least it is worth to compare
    if (name1 != null && name2 != null && name1.length() == name2.length()) {
      // Get each field individually and sort them as a preparation for comparison
      String[] nameArray1 = name1.split(",");
      String[] nameArray2 = name2.split(",");
      if (nameArray1.length == nameArray2.length) {
        // Sort both arrays
        Arrays.sort(nameArray1);
        Arrays.sort(nameArray2);
        isEqual = Arrays.equals(nameArray1, nameArray2);
      }
    }
    
    return isEqual;
  }
  
  /**
   * Method that compares the issuer of certificate and the subject
   * of issuerCertificate
   * @param certificate a child certificate
   * @param issuerCertificate a possible issuer certificate
   * @return true if comparison succeeds, else false
   */
  static boolean checkCertificateIssuer(EDTX509Certificate certificate, EDTX509Certificate issuerCertificate)
  {
    // Both arguments must be BouncyCastleX509Certificate, or the casts throw ClassCastException.
    // Names are taken in X500Principal.CANONICAL form, so differences in case and spacing do not
    // affect the match.
    String subject = ((BouncyCastleX509Certificate)issuerCertificate).getCertificate().getSubjectX500Principal().
      getName(X500Principal.CANONICAL);
    String issuer =  ((BouncyCastleX509Certificate)certificate).getCertificate().getIssuerX500Principal().
      getName(X500Principal.CANONICAL);
      
    return(compareSubjectDN(subject, issuer));
  }
 
  /**
   * Tries to insert a certificate into a sub chain
   * @param subchain a sub chain
   * @param certificate the certificate
   * @return true if inserted, false otherwise
   */
  static boolean tryInsert(LinkedList<EDTX509Certificate> subchain,
    EDTX509Certificate certificate) {
    
    // Keeps each subchain ordered subject before issuer. A certificate issued by the current head
    // goes in front, and one that issued the current tail goes at the end.
    boolean inserted;
    // Check first if this is the empty chain
    if (subchain.isEmpty())
    {
      subchain.add(certificate);
      inserted = true;
    }
    else // Try to insert at the front
    {
      if (checkCertificateIssuer(certificate, subchain.getFirst()))
      {        
        subchain.addFirst(certificate);
        inserted = true;
      }
      // Try at the end
      else if (checkCertificateIssuer(subchain.getLast(), certificate))
      {
        subchain.addLast(certificate);
        inserted = true;
      }
      else
        inserted = false;
    }
    
    return inserted;
  }
  
  /**
   * Adds the certificate to the first subchain that accepts it, or else starts a new one.
   * Subchains are not joined here, so the result depends on input order.
   */
  static void doInsert(LinkedList<LinkedList<EDTX509Certificate>> subchains, 
    EDTX509Certificate cerrificate) {
    
    // Try to merge the certificate to a previous subchain
    boolean inserted = false;
    for (LinkedList<EDTX509Certificate> subchain: subchains) {
      inserted = tryInsert(subchain, cerrificate);
      if (inserted)
        break;
    }
    // If not possible, create a new subchain
    if (!inserted)
    {
      LinkedList<EDTX509Certificate> subchain = new LinkedList<EDTX509Certificate>();
      tryInsert(subchain, cerrificate);
      subchains.add(subchain);
    }
  }
  
  /**
   * Merges a subchain into the final chain, either at its end or at its front.
   * @param subchainToMerge the chain to merge
   * @param finalChain the final resulting chain
   * @return true if the subchain was merged, false otherwise
   */
  static boolean mergeChains(LinkedList<EDTX509Certificate> subchainToMerge, 
    LinkedList<EDTX509Certificate> finalChain) {
    
    // Appends when the subchain's head issued the final chain's last certificate. Prepends when
    // the final chain's head issued the subchain's tail.
    if (finalChain.isEmpty()) {
      finalChain.addAll(0, subchainToMerge);
      return true;
    }
    
    // Determine where to merge the chains
    boolean merged;
    if (checkCertificateIssuer(finalChain.getLast(), subchainToMerge.getFirst()))
    {
      finalChain.addAll(finalChain.size(), subchainToMerge);
      merged = true;
    }
    else if (checkCertificateIssuer(subchainToMerge.getLast(), finalChain.getFirst()))
    {
      finalChain.addAll(0, subchainToMerge);
      merged = true;
    }
    else
      merged = false;
    
    return merged;
  }
    
  /**
   * Builds the certificate chain from the signed data, or returns null if no
   * content is given.
   */
  protected static LinkedList<EDTX509Certificate> buildCertificateChain(byte[] content) {
    LinkedList<EDTX509Certificate> list;
    if (content != null) {
      Collection<? extends Certificate> certificates;
      try {
        // Local copy of certs
        CMSSignedData signedData = new CMSSignedData(content);
        CertStore certStore = signedData
            .getCertificatesAndCRLs("Collection", BouncyCastleProvider.PROVIDER_NAME);
        certificates = certStore.getCertificates(
            new X509CertSelector());
      }
      catch(Exception e) {
        throw new EDTPKIException("Could not build certificate chain.");
      }
       
      Collection<Certificate> certificateList = (Collection<Certificate>)certificates;
      // Browse the collection and check to gather the correct hierarchy
      // The main idea is to create subchains, then merge them at the end.
      list = new LinkedList<EDTX509Certificate>();
      if(certificateList != null && certificateList.size() > 0) {
        
        // Declare a list of subchains
        LinkedList<LinkedList<EDTX509Certificate>> subchains = 
          new LinkedList<LinkedList<EDTX509Certificate>>();
        
        // Process all the certificates
        X509Certificate currCert;
        for(Certificate certificate : certificateList) {
          // Assumes every certificate in the SignedData is X509, or the cast throws.
          currCert = (X509Certificate)certificate;
          doInsert(subchains, new BouncyCastleX509Certificate(currCert));
        }
        
        // Merging of the chains is possible now
        for (LinkedList<EDTX509Certificate> subchain: subchains)
          mergeChains(subchain, list);       
      }
    }
    else {
      list = null;
    }
    return list;
  }
}
