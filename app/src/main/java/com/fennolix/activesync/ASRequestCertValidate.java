/*
 * Builds the WBXML body of a ValidateCert request for a certificate chain. The constructor
 * reorders the supplied certificates into a leaf-to-root chain by matching each certificate's
 * issuer name to another certificate's subject name. writeRequest then emits that chain, the leaf
 * again as the certificate to validate, and a CheckCRL flag. getRequestBody serializes into memory
 * and returns null if any step throws. The list must hold at least one certificate, because both
 * the reordering and the writer read element 0.
 */
package com.fennolix.activesync;

import com.fennolix.activesync.codepages.CodePages;
import com.fennolix.nitroid.helpers.Base64;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.wbxml.WBXMLSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.security.auth.x500.X500Principal;

public class ASRequestCertValidate extends ActiveSyncRequestBase {

	/**
	 * After reordering, index 0 is the leaf and each later entry is the issuer of the entry before
	 * it.
	 */
	ArrayList<X509Certificate> mCertificateArray=null;
	boolean bCheckRevoke=false;
	
	
	public ASRequestCertValidate(String BaseURL,
									ArrayList<X509Certificate> certificateArray,
									String User,String Domain,boolean CheckRevoke) {
		super((byte) 22,BaseURL, User,Domain);
		mCertificateArray=certificateArray;
		// The reordering must run before writeRequest, which treats element 0 as the certificate
		// under test.
		mCertificateArray = reorderCertChain(mCertificateArray);
		bCheckRevoke= CheckRevoke;
	}

    @Override
    public byte[] getRequestBody() 
    {
           // Stays null when serialization throws, so callers receive null rather than an
           // exception; the error is only logged.
           byte[] res=null;
           ByteArrayOutputStream bos = new ByteArrayOutputStream();
           WBXMLSerializer ser = new WBXMLSerializer();
           
           try 
           {
                  ser.setOutput(bos, "UTF-8");
                  writeRequest(ser);    
                  bos.flush();          
                  res= bos.toByteArray(); 
                  bos.close();
           }
           catch (Exception e)
           {
                  CallLogger.Log("Exception forming ping request",e);
           }
           return res;
    }

    protected void writeRequest(WBXMLSerializer ser) throws IllegalArgumentException, IllegalStateException, IOException,CertificateEncodingException
    {    	
    	// The leaf is sent twice: once inside CertificateChain and once alone under Certificates.
    	X509Certificate cert=mCertificateArray.get(0);
    	
    	ArrayList<String> subjects=new ArrayList<String>();

    	subjects.add(cert.getIssuerX500Principal().getName(X500Principal.CANONICAL));
    	
        ser.startDocument(null, false);
        ser.setCodePage((byte)11);

        //Form chain tree
        ser.startTag(CodePages.ValidateCert.ValidateCert.ordinal(), true);
        ser.startTag(CodePages.ValidateCert.CertificateChain.ordinal(), true);        
        // Every certificate in the reordered chain is written leaf first, as Base64 of its DER
        // encoding from getEncoded.
        for (X509Certificate tcert : mCertificateArray)
        {
        	subjects.add(tcert.getIssuerX500Principal().getName(X500Principal.CANONICAL));
        	ser.startTag(CodePages.ValidateCert.Certificate.ordinal(), true);
        	ser.text(Base64.encode(tcert.getEncoded()));
        	ser.endTag();
        }
        ser.endTag();
        
        ser.startTag(CodePages.ValidateCert.Certificates.ordinal(), true);
        ser.startTag(CodePages.ValidateCert.Certificate.ordinal(), true);
        ser.text(Base64.encode(cert.getEncoded()));
        ser.endTag();
        ser.endTag();

        
        ser.startTag(CodePages.ValidateCert.CheckCRL.ordinal(), true);
        // Written as "1" or "0" from the constructor's CheckRevoke argument.
        ser.text(bCheckRevoke?"1":"0");
        ser.endTag();
        
        ser.endTag();        
        ser.endDocument();
    }
    
    /**
     * Follows issuer links from the first certificate and returns leaf, parent, grandparent and so
     * on. Certificates not reachable from the leaf are dropped. The walk stops when a certificate
     * already in the chain comes up again.
     */
    private ArrayList<X509Certificate> reorderCertChain(ArrayList<X509Certificate> certificateArray)
    {
    	ArrayList<X509Certificate> tcerts=new ArrayList<X509Certificate>();
    	X509Certificate cert=certificateArray.get(0);
    	tcerts.add(certificateArray.get(0));
    	
    	CallLogger.Log("CertChain:"+cert.getSubjectX500Principal().getName());
    	
    	while (true)
    	{
    		X509Certificate parent=getParentCert(cert, certificateArray);
    		// The containment check stops the loop when issuer links form a cycle. Example: if A
    		// is issued by B and B is issued by A, the chain starts as [A], adds B, and then finds
    		// A already present, so the result is [A, B].
    		if (parent==null || tcerts.contains(parent))
    			break;
    		
    		cert=parent;
    		tcerts.add(cert);
        	CallLogger.Log("Parent:"+cert.getSubjectX500Principal().getName());
    	}
    	return tcerts;
    }
    
    /**
     * Compares canonical X.500 names ignoring case and returns the first candidate whose subject
     * equals cert's issuer. It returns null for a self-issued cert, for an empty list, or when
     * nothing matches. An exception while reading names skips that candidate.
     */
    private X509Certificate getParentCert(X509Certificate cert,ArrayList<X509Certificate> certificateArray)
    {
    	for (X509Certificate tc: certificateArray)
    	{
    		try
    		{
	    		String IssuerName=cert.getIssuerX500Principal().getName(X500Principal.CANONICAL);
	    		String CurrCertName=cert.getSubjectX500Principal().getName(X500Principal.CANONICAL);
	    		// A certificate whose subject equals its issuer has no parent in this search, and
	    		// returning null here ends the walk in reorderCertChain.
	    		if (CurrCertName.equalsIgnoreCase(IssuerName))
	    			return null;
	    			
	    		String tCertName=tc.getSubjectX500Principal().getName(X500Principal.CANONICAL);
	    		if (tCertName.equalsIgnoreCase(IssuerName))
	    			return tc;
    		}
    		catch (Exception ex)
    		{
    		}
    	}
    	return null;
    	
    }
}
