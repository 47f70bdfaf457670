/*
 * Pulls the signer certificates out of a message's S/MIME attachment, builds a name/email/issuer
 * summary from the first one, and validates the certificates on a worker thread, reporting a
 * status byte to a listener. setmParentFragment must be called before
 * fetchCertificateDetailsForMessage, which returns null without a fragment. That call fills
 * certificateArray and mCurrentEmail, and startCertificateValidation later reads both. The worker
 * writes the mb flags and posts UIUpdater, so updateValidationBlock and the listener run on the
 * Handler's thread. A successful validation stores one matching certificate in a serialized key
 * store keyed by the lowercase email address.
 */
package com.fennolix.nitroid.sym.email;

import android.os.Handler;

import com.fennolix.crypto.SMIMEUtils;
import com.fennolix.data.appobjects.AttachmentInfo;
import com.fennolix.data.appobjects.EmailKeys;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.MyTrustManagerFactory;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.sym.SYMBaseFragment;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.servicemanager.BoolWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;

import org.ndbouncycastle.asn1.ASN1InputStream;
import org.ndbouncycastle.asn1.DEREncodable;
import org.ndbouncycastle.asn1.DERObject;
import org.ndbouncycastle.asn1.DEROctetString;
import org.ndbouncycastle.asn1.DERSequence;
import org.ndbouncycastle.asn1.DERTaggedObject;
import org.ndbouncycastle.asn1.DERUTF8String;

public class SYMCertValidation {
	
	private SYMBaseFragment mParentFragment = null;
	MailMessage  mCurrentMessage = null ;
	String       mCurrentEmail = null ;
	ArrayList<X509Certificate> certificateArray = null  ;
	/**
	 * new Handler() binds to the Looper of the thread that constructs this object, so posted
	 * UIUpdater runs go back to that thread; constructing it on a thread without a Looper throws.
	 */
	protected Handler uiThreadCallBack = new Handler();
	public ArrayList<String> certificateDetails ;
	
	/**
	 * The four status codes run 0 to 3 in declaration order, each derived from the previous one.
	 */
	public static byte CERT_ISVALID = 0 ; 
	public static byte CERT_ISINVALID = (byte) (CERT_ISVALID + 1) ; 
	public static byte CERT_ISVALIDATING  = (byte) (CERT_ISINVALID + 1) ; 
	public static byte CERT_NOT_VALIDATED = (byte) (CERT_ISVALIDATING + 1) ;
	
	Runnable UIUpdater = new Runnable() {
		public void run() {
			updateValidationBlock() ;
		}
	};
	
	boolean mbValidated = false ;
	boolean mbIsValid = false ;
	boolean mbIsValidating = false ;
	String ValidationMessage = null ;
	
	private OnCertValidationUpdateListner onCertValidationUpdateListner = null ;
	
	public void setOnCertValidationUpdateListner(
			OnCertValidationUpdateListner onCertValidationUpdateListner) {
		this.onCertValidationUpdateListner = onCertValidationUpdateListner;
	}
	
	public interface OnCertValidationUpdateListner 
	{
		public void onCertValidationStateChanged(int certValidationStatus);
	}
	
	public void setmParentFragment(SYMBaseFragment mParentFragment) {
		this.mParentFragment = mParentFragment;
	}
	
	/**
	 * Stays CERT_NOT_VALIDATED until updateValidationBlock first runs.
	 */
	private byte certValidationStatus = CERT_NOT_VALIDATED ; 
	
	public byte getCertValidationStatus() {
		return certValidationStatus; 
	}
	
	public ArrayList<String> fetchCertificateDetailsForMessage(MailMessage mailMessage)
	{	
		if(mailMessage == null || mParentFragment == null)
		{
			return null ;
		}
		// a clear-signed mail names its signer once the mail view has checked its smime.p7s
		if(mailMessage.isSMIMESigned() && !mailMessage.getEncrypted() && !mailMessage.isSMIMEUpdated())
		{
			return null ;
		}
		
		// A repeat request for the same message id returns the details from the earlier call
		// without reading attachments again.
		if(mCurrentMessage != null && mailMessage._id == mCurrentMessage._id )
		{
			return certificateDetails ;
		}
		else
		{	
			mCurrentMessage = mailMessage ;
			// Clears the old validation text before the certificates are reloaded for the new
			// message.
			ValidationMessage = null ;
			certificateArray = getCertificateInformation() ; 
			if(null != certificateArray && certificateArray.size() != 0)
			{
				// Also sets mCurrentEmail, which the validation thread later uses to decide
				// whether and under which key to save the certificate.
				updateCertificateInformation() ;	
				return certificateDetails ;
			}
			else
			{
				UIHelpers.showToast(MainApp.Instance ,mParentFragment.getResources().getString(R.string.no_certificates_found_in_the_message)) ;
				return null ;
			}
		}
	}
	
	public void startCertificateValidation()
	{
		Thread thrdValidator = new Thread() {
			public void run() {
				BaseServiceProvider AppServiceProvider = null ;
				try {
					// This first post reports CERT_ISVALIDATING to the listener while the provider
					// call runs, unless mbIsValid is still true from an earlier run.
					ValidationMessage = null ;
					mbIsValidating = true ;
					uiThreadCallBack.post(UIUpdater) ;
					StringBuilder sbError = new StringBuilder() ;
					AppServiceProvider = BaseServiceProvider.getServiceProviderForAccount(MainApp.Instance, 
							"Exchange Mail");
					mbIsValid = AppServiceProvider.validateCertificate(
							certificateArray, sbError);
					if(mbIsValid && !StoopidHelpers.isNullOrEmpty(mCurrentEmail))
					{
						saveCertificateForEmailAddress(mCurrentEmail) ;
					}
					else if(sbError.toString().startsWith("6:"))
					{
						saveCertificateForEmailAddress(mCurrentEmail) ;
					}
					ValidationMessage = sbError.toString() ;	
					mbIsValidating = false ;
					uiThreadCallBack.post(UIUpdater) ;
				}
				catch (Exception e) {
				}
				finally {
					// Runs whether or not validation threw, because the validation exceptions are
					// caught without any report.
					BaseServiceProvider.cleanupDatabases() ;
				}
			}
		};
		thrdValidator.setPriority(Thread.MAX_PRIORITY);
		thrdValidator.start();
	}

	private void saveCertificateForEmailAddress(String s) {
		if(certificateArray == null || certificateArray.size() < 1)
		{
			return ;
		}
		try {
			X509Certificate selectedCert = null ;
			Date from = null ;
			Date to = null ;
			s = s.toLowerCase() ;
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			ks.load(null);
			
			// Prefer a matching certificate that is usable for e-mail encryption
			for(X509Certificate cert: certificateArray)
			{
				try {
					PublicKey pk = cert.getPublicKey();
					if(pk == null)
					{
						continue;
					}
					
					if(!cert.getSubjectDN().toString().toLowerCase().contains(s) && !StoopidHelpers.getEmailAddressFromCertAlternativeNames(cert).contains(s))
					{
						continue;
					}
	
					boolean bEnc = MyTrustManagerFactory.getPurpose(cert,false).contains("Email Encryption") ;
					if(!bEnc)
					{
						continue ;
					}
	
					selectedCert = cert ;
					break ;
				}
				catch (Exception e) {
				}
			}
			// Second pass drops the purpose test. An exception here ends the whole save in the
			// outer catch.
			if(selectedCert == null)
			{
				for(X509Certificate cert: certificateArray)
				{
					PublicKey pk = cert.getPublicKey();
					if(pk == null)
					{
						continue;
					}
	
					if(!cert.getSubjectDN().toString().toLowerCase().contains(s) && !StoopidHelpers.getEmailAddressFromCertAlternativeNames(cert).contains(s))
					{
						continue;
					}
	
					selectedCert = cert ;
					break ;
				}
			}
			if(selectedCert != null)
			{
				ks.setCertificateEntry(s, selectedCert);
				to = selectedCert.getNotAfter();
				from = selectedCert.getNotBefore();
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The key store was freshly loaded with null, so it holds at most this one entry and
			// is serialized with an empty password.
			ks.store(baos, new char[0]);
			byte[] buff = baos.toByteArray();
			if (buff != null){
				EmailKeys.updateKey(BaseServiceProvider.getAppDatabase(), s, buff, true,from,to);
			}
		} catch (Exception e) {
			CallLogger.Log("Exception saving sender certificate",e) ;
		}
	}
	private void updateValidationBlock()
	{
		// Precedence is valid, then validated-but-invalid, then validating. A worker that ends
		// with mbIsValid and mbValidated both false drops back to CERT_NOT_VALIDATED.
		if(mbIsValid)
		{
			certValidationStatus = CERT_ISVALID ;
		}
		else if (mbValidated)
		{
			certValidationStatus = CERT_ISINVALID ;
		}
		else if(mbIsValidating)
		{
			certValidationStatus = CERT_ISVALIDATING ;
		}
		else {
			certValidationStatus = CERT_NOT_VALIDATED  ;
		}
		
		if(onCertValidationUpdateListner != null)
		{
			onCertValidationUpdateListner.onCertValidationStateChanged(certValidationStatus);
		}
	}

	private DERObject toDERObject(byte[] data) throws IOException
	{
		ByteArrayInputStream inStream = new ByteArrayInputStream(data);
		ASN1InputStream asnInputStream = new ASN1InputStream(inStream);
		// Reads one ASN.1 object, which is enough for the single wrapped extension value.
		return asnInputStream.readObject();
	}

	private void updateCertificateInformation()
	{
		if(certificateArray == null || certificateArray.size() == 0)
		{
			return ;
		}
		// Only the first certificate in the list feeds the summary.
		X509Certificate cert = certificateArray.get(0) ;
		StringBuilder sb =  new StringBuilder() ;
		// Escaped commas become dots so the later splits at "," do not cut inside a value:
		// "CN=Doe\, Jane,O=X" yields the name "Doe. Jane".
		String issuer = cert.getIssuerDN().getName().replace("\\,", "."); 
		String subject =  cert.getSubjectDN().getName().replace("\\,", ".") ;
		String decoded = "" ;
		try {
				// subject alternative name extension
				byte[] ext = cert.getExtensionValue("2.5.29.17");
				// The extension arrives wrapped in an OCTET STRING, so it is decoded twice. For a
				// tagged first name, the second element of its sequence is a tagged UTF8String. A
				// missing extension gives null, which throws and leaves decoded empty.
				DERObject dobj = toDERObject(ext);
				if(dobj instanceof DEROctetString)
				{
					DEROctetString oct = (DEROctetString) dobj;
					dobj = toDERObject(oct.getOctets());
					if(dobj instanceof DERSequence)
					{
						DERSequence dsq = (DERSequence)dobj ;
						DEREncodable de = dsq.getObjectAt(0) ;
						dobj = de.getDERObject() ;
						if(dobj instanceof DERTaggedObject)
						{
							DERTaggedObject dto =(DERTaggedObject)dobj ;
							DERSequence dsq1 = (DERSequence)dto.getObject() ;
							de = dsq1.getObjectAt(1) ;
							dto = (DERTaggedObject) de ;
							dobj = dto.getObject() ;
						}
					}
					if(dobj instanceof DERUTF8String)
					{
						DERUTF8String s = DERUTF8String.getInstance(dobj);
		                decoded = s.getString();
					}
		        }
		} catch (Exception e) {
		}
		
		int strt , end ;
		
		String name = "";
		String email = "";
		String issuerName = "";
		strt = subject.indexOf("CN=");
		end = subject.indexOf(",", strt);
		try {
			if(end == -1)
				name = subject.substring(strt + "CN=".length());
			else
				name = subject.substring(strt + "CN=".length(), end);
		} catch (Exception e) {
		
		}
		
		try {
			// The leading space or comma keeps the search from matching the end of a longer
			// attribute key. "E=" at index 0 covers a subject that starts with it.
			strt = subject.indexOf(" E=");
			if (strt == -1) {
				strt = subject.indexOf(",E=");
			}
			if (strt == -1) {
				if (subject.startsWith("E=")) {
					strt = 0;
				}
			}
			if (strt == -1) {
				// With no E= attribute, the alternative-name email is tried first. The decoded
				// UTF8String is the last resort.
				email = StoopidHelpers.getEmailAddressFromCertAlternativeNames(cert);
				if (StoopidHelpers.isNullOrEmpty(email)) {
					email = decoded;
				}
				mCurrentEmail = email;
			} else {
				strt = subject.indexOf('=',strt) + 1;
				end = subject.indexOf(",", strt + 1);
				if (end == -1) {
					email = subject.substring(strt);
				} else {
					email = subject.substring(strt, end);
				}
				mCurrentEmail = email;
			}
		} catch (Exception e) {
		
		}
		
		
		try {
			strt = issuer.indexOf("O=");
			end = issuer.indexOf(",", strt);
			if(end == -1)
				issuerName = issuer.substring(strt + "O=".length());
			else
				issuerName = issuer.substring(strt + "O=".length(), end);
		} catch (Exception e) {
		
		}
		
		// A new list replaces the old one on each call, always as the three lines Name, Email,
		// Issuer.
		certificateDetails = new ArrayList<String>(3);
		certificateDetails.add("Name: " + name);
		certificateDetails.add("Email: " +email);
		certificateDetails.add("Issuer: " +issuerName);
	}

	private ArrayList<X509Certificate> getCertificateInformation() {
		try {
			// Loads the attachment list and its download state only when it has never been loaded
			// for this message.
			if (mCurrentMessage != null && mCurrentMessage.Attachments == null) {
				mCurrentMessage.UpdateAttachmentInfoList();
				BaseServiceProvider AppServiceProvider = BaseServiceProvider.getServiceProviderForAccount(mParentFragment.getActivity(), "Exchange Mail");
				mCurrentMessage.refreshAttachmentStatus(AppServiceProvider);
			}
			if (mCurrentMessage.Attachments == null || mCurrentMessage.Attachments.size() < 1) {
				return null;
			}
			for (AttachmentInfo ai : mCurrentMessage.Attachments) {
				String name = ai.AttachmentName.toLowerCase();
				CallLogger.Log("CertValidation:: name = " + name);
				if (StoopidHelpers.isSMIMEFile(name)) {
					CallLogger.Log("CertValidation:: isDownloaded = " + ai.isDownloaded + "; CachedPath =" + ai.cachedPath);
					// Only attachments already downloaded to an existing cached file are parsed.
					// Nothing is fetched here.
					if (!ai.isDownloaded || ai.cachedPath == null) {
						continue;
					}
					try {
						File fl = new File(ai.cachedPath);
						if (!fl.exists()) {
							continue;
						}
						String attpath = SecurityConfig.stageData(
								ai.cachedPath, false);
						CallLogger
								.Log("Decrypting attachment from " + attpath);
						StringBuilder sbmime = new StringBuilder();
						ArrayList<X509Certificate> certArray = new ArrayList<X509Certificate>();
						BoolWrapper bw = new BoolWrapper();
						StringBuilder sbError = new StringBuilder();
						// processP7M fills certArray from the staged path. The first attachment
						// that yields any certificate wins, and any other outcome ends in null.
						SMIMEUtils.processP7M(attpath, sbmime,
								certArray, bw, null, sbError);
						if (!certArray.isEmpty()) {
							return certArray;
						}
					} catch (Exception ex) {
						continue;
					}
				}
			}
			CallLogger.Log("SMIME Decrypting not done");
		} catch (Exception e) {
		}
		return null;
	}
}
