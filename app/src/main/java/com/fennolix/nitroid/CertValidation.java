/*
 * Shows the S/MIME certificates carried by a mail message and lets the user have the "Exchange
 * Mail" service provider validate them. onStart loads the message by id from the intent, takes the
 * certificates from the first downloaded S/MIME attachment that yields any, fills the summary box
 * from the first certificate and wires the validate button. Validation runs on a background thread
 * that writes the shared fields mbIsValid, mbIsValidating and ValidationMessage, then posts
 * UIUpdater to the main-thread handler so updateValidationBlock redraws the status. After a
 * successful check with a known address, or an error text starting with "6:", a matching
 * certificate is stored as the key for mCurrentEmail, which updateCertificateInformation must have
 * set first.
 */
package com.fennolix.nitroid;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennolix.crypto.SMIMEUtils;
import com.fennolix.data.appobjects.AttachmentInfo;
import com.fennolix.data.appobjects.EmailKeys;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.MyTrustManagerFactory;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.servicemanager.BoolWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.Principal;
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

//the activity to view and validate the certificates of a message
public class CertValidation extends BaseActivity
{	
	/**
	 * Loaded in onStart; when it stays null the activity finishes.
	 */
	MailMessage mCurrentMessage = null;
	/**
	 * Set by updateCertificateInformation from the first certificate; the validator thread passes
	 * it to saveCertificateForEmailAddress as the keystore alias and key address.
	 */
	String mCurrentEmail = null;
	
	/**
	 * Null or empty ends the activity before the button is wired, so the validator only ever sends
	 * a non-empty list.
	 */
	ArrayList<X509Certificate> certificateArray = null;
	
	/**
	 * Created during construction on the main thread, so runnables posted from the validator
	 * thread run where views may be touched.
	 */
	protected Handler uiThreadCallBack = new Handler();
	Runnable UIUpdater = new Runnable(){
		public void run()
		{
			updateValidationBlock();
		}
	};

	boolean mbValidated = false;
	/**
	 * Written by the validator thread and read on the main thread through UIUpdater.
	 */
	boolean mbIsValid = false;
	boolean mbIsValidating = false;
	String ValidationMessage = null;
	
	@Override
	protected void doOnCreate()
	{
		
	}
	
	@Override
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		
		StoopidHelpers.setContentViewWithCatch(this, R.layout.certvalidation);
		
	}

	@Override
	public void onStart()
	{
		super.onStart();

		final Intent intent = getIntent();
		
		if (intent != null)
		{
			// -1 marks a missing extra; the id is then taken from the last segment of the data
			// URI, e.g. ".../messages/42" gives 42. No data or a non-numeric segment leaves itemId
			// at -1.
			long itemId = intent.getLongExtra("windroid.extra.ITEM_ID", -1);
			
			if (itemId == -1)
			{
				//try to parse the item id from the uri
				try
				{
					String uriString = intent.getData().getLastPathSegment();
					itemId = Long.parseLong(uriString);
				}
				catch(Exception e)
				{
				}
			}
			
			SQLiteDatabase db = BaseServiceProvider.getDatabase(this,false);
			MailMessage msg = null;
			try
			{
				// Lookup failures are swallowed and leave msg null, which finishes the activity
				// below.
				msg = MailMessage.getMessageForID(db, itemId);
			}
			catch (Exception ex)
			{
			}
			mCurrentMessage = msg;
			// Reset on every start so an earlier run's detail text is not shown again.
			ValidationMessage = null;
			if (mCurrentMessage == null)
			{
				finish();
			}
			else
			{							
				certificateArray = getCertificateInformation();
				
				if ( (certificateArray == null) || (certificateArray.size() == 0))
				{
					UIHelpers.showToast(MainApp.Instance, getString(R.string.no_certificates_found_in_the_message));
					finish();
				}
				else
				{
					updateCertificateInformation();
			
					// Draws the status from the current flags before any validation has been
					// requested.
					updateValidationBlock();
					
					Button btnValidate = (Button) findViewById(R.id.btnValidate);
					btnValidate.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The server call blocks, so it runs off the main thread; each state
							// change is published by posting UIUpdater rather than touching views
							// here.
							Thread thrdValidator = new Thread()
							{
								public void run()
								{	
									
									try
									{
										ValidationMessage = null;
										// Shows the please-wait text before the blocking server
										// call.
										mbIsValidating = true;
										uiThreadCallBack.post(UIUpdater);
										
										
										StringBuilder sbError = new StringBuilder();
										
										// sbError collects the server's error text, if any, and
										// becomes the detail text afterwards.
										BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(MainApp.Instance, "Exchange Mail");
										
										//send this whole array of certificates to the server
										mbIsValid = bsp.validateCertificate(certificateArray,sbError);
										
										if (mbIsValid && !StoopidHelpers.isNullOrEmpty(mCurrentEmail))
										{
											//save this certificate
											saveCertificateForEmailAddress(mCurrentEmail);
										}
										else
										{										
											// An error text starting with "6:" still saves the
											// certificate; any other failure stores nothing.
											if (sbError.toString().startsWith("6:"))
											{
												//save this certificate anyway
												saveCertificateForEmailAddress(mCurrentEmail);
											}
										}
										
										// mbIsValidating is cleared before the final post so the
										// redraw shows the outcome instead of the wait text.
										ValidationMessage = sbError.toString();
										mbIsValidating = false;
										uiThreadCallBack.post(UIUpdater);
									}
									catch(Exception e)
									{
										// If the exception comes before validateCertificate
										// returns, mbIsValid keeps its previous value and
										// ValidationMessage stays null, so the detail text is
										// blank.
										CallLogger.Log("Exception validating certificate", e);
										mbIsValidating = false;
										uiThreadCallBack.post(UIUpdater);
									}
									finally
									{
										// Runs on every path, including after exceptions.
										BaseServiceProvider.cleanupDatabases();
									}
								}
							};
							thrdValidator.setPriority(Thread.MAX_PRIORITY);
							thrdValidator.start();
						}
					});	
				}
			}
		}
	}
		
	/**
	 * Picks one certificate for email and stores it through EmailKeys.updateKey as a one-entry
	 * keystore serialized with an empty password, along with its validity dates. Does nothing
	 * without certificates; exceptions are logged, not thrown.
	 */
	private void saveCertificateForEmailAddress(String email) 
	{
		
		if ((certificateArray != null) && (certificateArray.size() >= 1))
		{
			try
 			{
				Date from = null;
				Date to = null;
				
				// Lower-cased because the subject DN is lower-cased before the contains checks;
				// the alternative-name text is compared as returned.
				email = email.toLowerCase();
				
				//build an in-memory keystore holding the selected certificate
				KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
				// load(null) initialises an empty keystore, which KeyStore requires before entries
				// can be set or the store written.
				ks.load(null);
				
				X509Certificate selectedCert = null;
				
				//find the first email encryption certificate whose Subject (or AlternativeName) contains the email address
 				for (X509Certificate cert : certificateArray)
 				{
 					// An exception for one certificate, e.g. from getPurpose, skips only that
 					// certificate.
 					try
 					{
 						PublicKey pk = cert.getPublicKey();
 						Principal subjectName = cert.getSubjectDN();
 						
 						if (pk != null)
 						{
 	 	 					if (subjectName.toString().toLowerCase().contains(email) || 
 	 	 						StoopidHelpers.getEmailAddressFromCertAlternativeNames(cert).contains(email))
 	 						{
		   	 					String desc = MyTrustManagerFactory.getPurpose(cert, false);
		   	 					
		   	 					if (desc.contains("Email Encryption"))
		   	 					{
				 					selectedCert = cert; 
				 					
				 					break;
									
				 				}
 	 						}
	   	 				}
 					}
 					catch (Exception e)
 					{
 					}
	 			}
				
				// Second pass drops the purpose check, so a certificate whose purpose text lacks
				// "Email Encryption" can still be chosen.
				if (selectedCert == null)
		 		{
					//OK, try the same certs now find the first certificate with the Subject (or AlternativeName) email address containing this email address anywhere. 
					for (X509Certificate cert : certificateArray)
	 				{
						// This pass has no per-certificate catch; an exception here ends the whole
						// save in the outer catch.
						PublicKey pk = cert.getPublicKey();
 						Principal subjectName = cert.getSubjectDN();
 						
 						if (pk != null)
 						{
 	 	 					if (subjectName.toString().toLowerCase().contains(email) ||
 	 	 							StoopidHelpers.getEmailAddressFromCertAlternativeNames(cert).contains(email))
 	 						{
		   	 					selectedCert = cert; 
			 					break; 	 	 						
	   	 	 				}
 	 						
 						}	   	 				
	 				}
				}
				
				// With no match the keystore stays empty and from/to stay null, and it is still
				// serialized and passed on below.
				if (selectedCert != null)
				{
					ks.setCertificateEntry(email, selectedCert);
					to = selectedCert.getNotAfter();
					from = selectedCert.getNotBefore();			
				}
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				
				ks.store(baos, new char[0]);
				
				byte[] buff = baos.toByteArray();
				
		
		
				if (buff != null)
				{
					EmailKeys.updateKey(BaseServiceProvider.getAppDatabase(), email, buff,true,from,to);
				}	
			} 
			catch (Exception e) 
			{
				CallLogger.Log("Exception saving sender certificate", e);
			}
		}
	}

	/**
	 * Maps the flags to four states: valid (blue, detail and button block hidden), server failure
	 * when mbValidated, validating, or not yet validated, the only state that shows
	 * layValidateBlock. Touches views, so it runs on the main thread, via UIUpdater from the
	 * validator.
	 */
	private void updateValidationBlock()
	{		
		LinearLayout ll = (LinearLayout)findViewById(R.id.layValidateBlock);
		TextView tv =(TextView)findViewById(R.id.txtCertInfo);
		TextView tvdetail = (TextView)findViewById(R.id.txtCertInfoDetail);
		
		if (mbIsValid)
		{
			tv.setTextColor(Color.BLUE);
			tv.setText(R.string.certificate_is_valid);
			ll.setVisibility(View.GONE);
			tvdetail.setVisibility(View.GONE);
			
		}
		else
		{
			tvdetail.setVisibility(View.VISIBLE);
			// Blank before any validation; otherwise the server's error text.
			tvdetail.setText(ValidationMessage == null ? "" : ValidationMessage);

			tv.setTextColor(Color.RED);
			if (mbValidated)
			{
				tv.setText(R.string.certificate_could_not_be_validated_by_server);
				ll.setVisibility(View.GONE);
			}
			else
			{
				if (mbIsValidating)
				{
					tv.setText(R.string.validating_certificate_please_wait);
					ll.setVisibility(View.GONE);
				}
				else
				{
					//validation not done yet;
					tv.setText(R.string.certificate_has_not_been_validated);				
					ll.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Builds the Name/Email/Issuer summary from the first certificate only and, as a side effect,
	 * sets mCurrentEmail, which the save step relies on.
	 */
	private void updateCertificateInformation() 
	{
		if ((certificateArray == null) || (certificateArray.size() == 0))
			return;

		
		X509Certificate cert = certificateArray.get(0);
		
		StringBuilder sbCertInfo = new StringBuilder();
		
		//Name:
		//Email:
		//Issuer:
		//Show the user what was received in the first certificate
		
		String issuer = cert.getIssuerDN().getName().replace("\\,", ".");
		// Escaped commas inside DN values become dots so the comma-based cuts below do not end a
		// value early.
		String subject = cert.getSubjectDN().getName().replace("\\,", ".");
		
		// Stays empty unless the nested parse below reaches a UTF8String; any parse or cast
		// failure is swallowed.
		String decoded = "";
		try
		{
			//subject alternative names extension
			byte[] ext = cert.getExtensionValue("2.5.29.17");
			
			// The extension value is a DER OCTET STRING wrapping the encoded GeneralNames, so it
			// is unwrapped twice.
			DERObject dobj = toDERObject(ext);
			if (dobj instanceof DEROctetString) 
			{
				DEROctetString derOctetString = (DEROctetString) dobj;
				
				dobj = toDERObject(derOctetString.getOctets());
				
				if (dobj instanceof DERSequence)
				{
					DERSequence dsq = (DERSequence)dobj;
					DEREncodable de = dsq.getObjectAt(0);
					
					dobj = de.getDERObject();
					
					// Only the first GeneralName is examined: when it is tagged, the second
					// element of its inner sequence is unwrapped again, and the result is kept
					// only if it is a UTF8String.
					if (dobj instanceof DERTaggedObject)
					{
						DERTaggedObject dto = (DERTaggedObject)dobj;						
						DERSequence dsq1 = (DERSequence)dto.getObject();
						
						de = dsq1.getObjectAt(1); 
						
						dto = (DERTaggedObject)de;
						
						dobj = dto.getObject();
					}
				}
				
				if (dobj instanceof DERUTF8String)
				{
					DERUTF8String utf8 = DERUTF8String.getInstance(dobj);
					decoded = utf8.getString();
				}
			}
		}
		catch(Exception e)
		{
		}
		
		
		
		String name = "";
		String email = "";
		String issuerName = "";
		
		// Takes the text after "CN=" up to the next comma, e.g. "CN=Ann Lee, O=X" gives start 0,
		// end 10 and "Ann Lee".
		int strt = subject.indexOf("CN=");
		int end = subject.indexOf(",",strt);
		try
		{
			if (end == -1)
				name = subject.substring(strt + "CN=".length());
			else
				name = subject.substring(strt + "CN=".length(), end);
		}
		catch(Exception e)
		{
		}
		
		try
		{
			// Requires a space or comma before "E=", or "E=" at the very start, so an attribute
			// name that merely ends in E does not match.
			strt = subject.indexOf(" E=");
			
			if (strt == -1)
				strt = subject.indexOf(",E=");
			
			if ((strt == -1) && (subject.startsWith("E=")))
			{
				strt = 0;
			}
			
			// Without an E= attribute the alternative-name address is used, then the decoded UTF8
			// value.
			if (strt == -1)
			{
				//try to find the email address from the alternative name
				email = StoopidHelpers.getEmailAddressFromCertAlternativeNames(cert);
				
				if (StoopidHelpers.isNullOrEmpty(email))
				{
					email = decoded;
				}
				
				mCurrentEmail = email;
			}
			else
			{
				strt = subject.indexOf('=', strt) + 1;
				
				end = subject.indexOf(",", strt + 1);
				
				if (end == -1)
					email = subject.substring(strt);
				else
					email = subject.substring(strt, end);
				
				mCurrentEmail = email;
			}				
		}
		catch(Exception e)
		{
		}
		
		try
 		{			
			// Same cut as for the name, on "O=", up to the next comma or the end.
			strt = issuer.indexOf("O=");
			end = issuer.indexOf(",",strt);
			if (end == -1)
				issuerName = issuer.substring(strt + "O=".length());	
			else
				issuerName = issuer.substring(strt + "O=".length(), end);
		}
		catch(Exception e)
		{
		}
		
		
		sbCertInfo.append("Certificate issued to \nName: " + name + "\nEmail: " + email + "\n\nIssuer: " + issuerName);
		
		EditText txt = (EditText)findViewById(R.id.edtCertificateInfo);
		
		txt.setText(sbCertInfo.toString());
		txt.setVisibility(View.VISIBLE);
	}

	/**Try to construct a DERObject from the byte array
	 */
	private DERObject toDERObject(byte[] octets) throws IOException {
		  // Reads only the first ASN.1 object in the bytes.
		  ASN1InputStream asnInputStream = new ASN1InputStream(octets);
		  
		  return asnInputStream.readObject();
		 }

	
	/**
	 * Returns the certificates from the first downloaded S/MIME attachment whose processing yields
	 * any, or null when none do or when an error escapes the per-attachment catch.
	 */
	private ArrayList<X509Certificate> getCertificateInformation() 
	{
		try
		{			
			if (mCurrentMessage != null)
			{
				//make sure we have all flags loaded up...
				if (mCurrentMessage.Attachments == null)
				{
					// Attachment info and download status are loaded only when missing, so the
					// isDownloaded and cachedPath checks below have data.
					mCurrentMessage.UpdateAttachmentInfoList();
					BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(this, "Exchange Mail");
					mCurrentMessage.refreshAttachmentStatus(bsp);
				}
			}
			if ((mCurrentMessage.Attachments != null) && (mCurrentMessage.Attachments.size() >= 1))
			{
				for (AttachmentInfo ai:mCurrentMessage.Attachments)
				{
					String name = ai.AttachmentName.toLowerCase();
					
					boolean isSMIME = StoopidHelpers.isSMIMEFile(name);
					
					if (isSMIME && ai.isDownloaded && (ai.cachedPath != null))
			    	{	    	
			    		try			    	
			    		{			    			
			    			File fl = new File(ai.cachedPath);
			    			
			    			if (fl.exists())
			    			{
			    				// The cached file is staged first and processP7M reads the staged
			    				// path; only the certificate list it fills is used here.
			    				String attpath = SecurityConfig.stageData(ai.cachedPath,false);
								
								CallLogger.Log("Decrypting attachment from " + attpath);
								
								StringBuilder sbmime = new StringBuilder();
								
								ArrayList<X509Certificate> list = new ArrayList<X509Certificate>();
								
								BoolWrapper res = new BoolWrapper();
								StringBuilder sbError = new StringBuilder();
								
								SMIMEUtils.processP7M(attpath, sbmime, list, res, null, sbError);
								
								//return any certs found
								if (!list.isEmpty())
								{									 
									return list;
								}
			    			}
						}
			    		catch(Exception e)
			    		{
			    		}
			    	}
				}
				// Reached only when no attachment produced certificates; null is returned next.
				CallLogger.Log("SMIME Decrypting not done");
			}
		}
		catch(Exception e)
		{
			return null;
		}
		
		return null;
	}

}
