/*
 * Wraps an external JCA security provider as a certificate store for S/MIME signing and
 * encryption. isAvailable has to succeed first: it loads and registers the provider, installs a
 * callback handler that answers login prompts with the stored PIN, caches the provider name, and
 * puts a Bouncy Castle provider at position 1. authenticatePIN stores the PIN and logs in.
 * getKeyStore then loads and caches an "RSA" keystore, which getSigningCertInfo and
 * getEncryptionCertInfo search by the alias kept in each record's StoreParams. fetchKeys and
 * fetchAndSaveCerts enumerate that keystore, order it by start date (latest first) and build
 * SMIMECerts records, fetchKeys into a static list and fetchAndSaveCerts into the app database.
 */
package com.fennolix.crypto;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.teltemex.android.security.ProviderLoader;
import com.fennolix.data.appobjects.SMIMECerts;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.MyTrustManagerFactory;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.io.IOException;
import java.security.AuthProvider;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

import org.ndbouncycastle.cms.CMSSignedDataGenerator;
import org.ndbouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 
 * Certificate storage provider backed by the teltemex security provider (S/MIME encryption and signing certificates).
 *
 */
public class TeltemexStorageProvider extends BaseCertStorageProvider {
		
	/**
	 * Set only by isAvailable and null until then. KeyStore.getInstance rejects a null provider
	 * name, so getKeyStore returns null and fetchAndSaveCerts returns false when they run before
	 * isAvailable.
	 */
	String mProviderName=null; //The registered name of the provider 
	/**
	 * getKeyStore sets this only when the loaded keystore has at least one alias, and
	 * fetchAndSaveCerts sets it when at least one certificate was read. getKeyStore clears it when
	 * called with a null PIN.
	 */
	KeyStore mCachedKeyStore = null; //cached keystore - once loaded it is reused
	
		
   /**
    * Returns the name of the provider
    */
	@Override
	public String getEncryptionProvider()
	{
		// Null until isAvailable has registered the provider.
		return mProviderName;
	}
	
	/**
	 * Checks if the teltemex provider can be created on the device
	 * @return True if the provider is available
	 */
	@Override
	public boolean isAvailable()
	{
		// Stays false if the device lacks the provider or if any step below throws; the outer
		// catch only logs.
		boolean bResult = false;
		
		try
		{
			CallLogger.Log("Checking if provider is available");
			if(ProviderLoader.isProviderAvailable(MainApp.Instance)== false)
			{
				CallLogger.Log("Nope, returning");
			}
			else
			{
				CallLogger.Log("Available, start the load process");
				//it is available, so register
				ProviderLoader.load(MainApp.Instance);				
				
	            // The lookup by name works only after load has installed the provider. The cast to
	            // AuthProvider is needed because setCallbackHandler and login exist only on that
	            // type.
	            AuthProvider hps = (AuthProvider)Security.getProvider("TELTEMEX");
	            
	            CallLogger.Log("Setting callback handler");
	            // During a later login the handler fills each password prompt from
	            // SMIMEUtils.getPIN, so authenticatePIN stores the PIN before it calls login.
	            hps.setCallbackHandler(new TeltemexCallbackHandler());

	            //cache the name of the provider
	            this.mProviderName = hps.getName();	            
	            
	            CallLogger.Log("Adding provider " + this.mProviderName);
	            //add the teltemex security provider to our list
	            Security.addProvider(hps);
	            
	            // With Bouncy Castle first in the list, algorithm lookups that name no provider
	            // prefer it. getSigningCertInfo also asks for it by the name NDBC when it builds
	            // its CertStore.
	            BouncyCastleProvider bcp= new BouncyCastleProvider();
	            
	            //We also register the ND bouncy castle provider at the first position
	            try
	        	{
	        		//first remove any previously registered ND bouncy castle provider
	        		Security.removeProvider("NDBC");
	        		// The removal by name comes first because insertProviderAt leaves an already
	        		// installed provider of the same name where it is and returns -1 instead of
	        		// moving it.
	        		Security.insertProviderAt(bcp, 1);
					CallLogger.Log("Added bouncy castle provider, position 1");
	        	}
	        	catch(Exception eb)
	        	{
	        		CallLogger.Log("Failed");
	        		// The fallback appends a new instance at the end of the list; addProvider
	        		// returns its 1-based position, or -1 if a provider with that name is already
	        		// installed.
	        		int iPos = Security.addProvider(new BouncyCastleProvider()); 
	        		CallLogger.Log("Adding ND bouncy castle provider, position "+iPos);
	        	}
	            SMIMEUtils.ListProviders();
	            // Only reached once load, handler setup and registration have all passed. A Bouncy
	            // Castle failure cannot make this false because its own catch absorbs it.
	            bResult = true;
			}
		}
		catch(Exception e)
		{
			CallLogger.Log("exception Adding provider", e);
		}
		
		return bResult;
	}
	
	/**
	 * Looks up the Teltemex provider; no explicit login is performed
	 * @throws LoginException
	 */
	protected void doLogin() throws LoginException
	{
       AuthProvider hps = (AuthProvider)Security.getProvider("TELTEMEX");
	}
	
	/**
	 * Class to handle the callback from the login process
	 *
	 */
	private class TeltemexCallbackHandler implements CallbackHandler {
		
        /**
         * Handle the actual call back and set the PIN if we know it
         */
        @Override
        public void handle(Callback[] callbacks)
            throws IOException, UnsupportedCallbackException {

            // Every callback has to be a PasswordCallback. Any other type throws
            // UnsupportedCallbackException at that element. With no stored PIN the password is
            // left unset.
            for (int i = 0; i < callbacks.length; i++)
            {
                if (callbacks[i] instanceof PasswordCallback)
                {
                    PasswordCallback pc = (PasswordCallback) callbacks[i];
                    String sPIN = SMIMEUtils.getPIN();
                    if (sPIN != null)
                    	pc.setPassword(sPIN.toCharArray());
                }
                else
                    throw new UnsupportedCallbackException
                        (callbacks[i], "Unrecognized Callback");
            }
        }
    }
	
	/**
	 * Runs the static fetchKeys on AsyncTask's worker thread, because loading and enumerating the
	 * keystore happens there. The boolean result is dropped, so FetchedCertificates is the only
	 * output.
	 */
	private class FetcherTask extends AsyncTask<Void, String, Void>
	{
		@Override
		protected Void doInBackground(Void... arg0) {
			TeltemexStorageProvider.fetchKeys();
			return null;
		}
	}
	
	/**
	 * Returns the position at which a certificate with the given start date
	 * must be inserted to keep the list ordered by start date, latest first
	 */
	private static int findCertPositionForStartDate(ArrayList<X509Certificate> xcerts,Date startdate)
	{
		// The list is kept sorted by notBefore, latest first, and the first entry that starts
		// strictly earlier than startdate gives the index. Example: [Mar, Jan] with a new Feb
		// entry returns 1, giving [Mar, Feb, Jan]. An equal date goes after the existing entries,
		// and an empty list returns 0 through size.
		for(int i=0;i<xcerts.size();i++)
		{
			X509Certificate cert = xcerts.get(i);
			if(startdate.getTime() > cert.getNotBefore().getTime())
				return i;
		}
		
		return xcerts.size();
	}
	
	/**
	 * Replaced by a new list at the start of every fetchKeys call, so anyone holding the old
	 * reference keeps the previous results.
	 */
	static ArrayList<SMIMECerts> FetchedCertificates = new ArrayList<SMIMECerts>();
	
	public static boolean fetchKeys()
	{
		boolean bSuccessFetch =false;
		try
		{
			FetchedCertificates=new ArrayList<SMIMECerts>();
			
			// Uses the literal provider name rather than mProviderName, so it works without an
			// instance, but it needs a provider of that name to be installed already.
			KeyStore keystore= KeyStore.getInstance ("RSA", "TELTEMEX");
			
			keystore.load(null, null);				
			Enumeration<String> aliases=keystore.aliases();
			
			// Slots are numbered from 1 in alias enumeration order. The counter also advances for
			// aliases that fail to read, so a slot number stays tied to its enumeration position.
			int iSlot=0;
			SMIMECerts cert=new SMIMECerts();				
			boolean bSigningCertFound=false;
			boolean bEncryptionCertFound=false;

			CallLogger.Log(true, "Beginning certificate retrieval from Teltemex"); 
			//order the certificates by start date, latest first
			ArrayList<X509Certificate> CertificateArray = new ArrayList<X509Certificate>();
			ArrayList<Integer> CertificateSlotArray = new ArrayList<Integer>();
			ArrayList<String> CertificateAliasArray =  new ArrayList<String>();
			while(aliases.hasMoreElements())
			{
			iSlot++;
				// An alias with no certificate, or one that is not X509, throws here (a null
				// pointer on getNotBefore or a failed cast) and is skipped without logging.
				try
				{
					final String alias=aliases.nextElement();
					
					CallLogger.Log(true, "Slot " + iSlot + ". Alias:" + alias); 
					X509Certificate xcert=(X509Certificate)keystore.getCertificate(alias);	
					
					Date startdate = xcert.getNotBefore();
					int i= findCertPositionForStartDate(CertificateArray, startdate);
					CertificateArray.add(i,xcert);
					// All three lists insert at the same index, so position i in each one
					// describes the same entry.
					CertificateSlotArray.add(i, new Integer(iSlot));
					CertificateAliasArray.add(i,alias);
				}
				catch(Exception e)
				{						
				}
			}
				
			//the certificates are ordered by start date, latest first
			for(int i=0;i<CertificateArray.size();i++)
			{
				try
				{
					iSlot=CertificateSlotArray.get(i).intValue();
					X509Certificate xcert = CertificateArray.get(i);
					
					X509Certificate signcert=xcert;
					
					cert=new SMIMECerts();
					try{
						// The one-byte blob holds the slot number, not the certificate encoding.
						// The cast keeps only the low 8 bits, so slot 300 is stored as 44.
						cert.CertificateBlob=new byte[1];
						//we store the slot number
						cert.CertificateBlob[0]=(byte)iSlot;	
						
						cert.CertificatePurpose = MyTrustManagerFactory.getPurpose(signcert, true);
						cert.CertKey= null;
						String cn = SMIMEUtils.getCertificateFriendlyName(signcert);
						
						if(cn != null)
							cert.CertName = cn;								
						
						// A non-empty friendly name skips this block. With an empty cn the result
						// is "Slot 3 ()". With a null cn the slot name replaces CertName only if
						// CertName is still null or empty.
						if(StoopidHelpers.isNullOrEmpty(cert.CertName)) //if name is null, use the slot as the name
						{								
							cert.CertName = "Slot " + iSlot;
							if(cn != null)
								cert.CertName += " (" + cn + ")";
						}
						
						CallLogger.Log(true, "Certificate name is set to " + cert.CertName); 
						
						cert.OriginalPath= null;
						// getSigningCertInfo and getEncryptionCertInfo compare keystore aliases
						// with this value to find the private key and certificate.
						cert.StoreParams= CertificateAliasArray.get(i);
						// fetchAndSaveCerts deletes the rows with this StoreType before saving, so
						// the value marks the records that come from this provider.
						cert.StoreType= 100;
						cert.UploadedAt= new Date();							
						cert.ValidFrom = signcert.getNotBefore(); 
						cert.ValidTo = signcert.getNotAfter();
						
						CallLogger.Log(true, "Certificate valid ? " + cert.isValid()); 
						try
						{								
							CallLogger.Log(true, "Certificate start : " + signcert.getNotBefore().toString()); 	
						}
						catch(Exception e1111){}
						try
						{								
							CallLogger.Log(true, "Certificate end : " + signcert.getNotAfter().toString()); 	
						}
						catch(Exception e1111){}
						
						
						// getExtendedKeyUsage returns OID strings, or null when the extension is
						// absent. For each OID, getExtensionValue is looked up and only its byte
						// length is logged.
						List<String> extuselist = signcert.getExtendedKeyUsage();
						//null if no extension
						if(extuselist == null || extuselist.size() == 0)
							CallLogger.Log(true, "Certificate has NO extended usage flags"); 
						else
						{
							CallLogger.Log(true, "Certificate HAS " + extuselist.size() + " extended usage flags"); 
							Iterator itr = extuselist.iterator();
							
							while(itr.hasNext())
							{
								final String string = (String) itr.next();
								CallLogger.Log(true, "Has flag :" + string); 
								byte[] val = signcert.getExtensionValue(string);
								String strVal = "<empty>";
								if(val != null)
									strVal=val.length+"";
								CallLogger.Log(true, string + "=" + strVal );
							}
										
						}
						
						
						CallLogger.Log(true, "Certificate purpose :" + cert.CertificatePurpose); 
					
						// Only certificates that pass isValid get active flags. Because the list
						// runs latest start first, the newest valid signing cert and the newest
						// valid encryption cert win. Example: valid A (sign and encrypt) followed
						// by B (sign and encrypt) leaves A active for both and B with every flag
						// false. An encryption-only C after A ends with IsActive equal to its
						// signing flag, which is false.
						if(cert.isValid())
						{
							cert.IsActiveForEncryption =cert.CertificatePurpose.contains("Email Encryption");
							cert.IsActiveForSigning = cert.CertificatePurpose.contains("Email Signing");
							cert.IsActive = true;
							if(cert.IsActiveForSigning)
							{
								//only the first valid signing cert stays active
								if(bSigningCertFound)
								{
									//disable when not needed, as already have a signing cert
									cert.IsActiveForEncryption=false;
									cert.IsActiveForSigning = false;
									cert.IsActive = false;
									
									CallLogger.Log(true, "Ignoring this cert, a signing cert already found"); 
								}
								else
									CallLogger.Log(true, "Certificate valid and added for Signing"); 
								
								bSigningCertFound=true;
							}
							if(cert.IsActiveForEncryption)
							{									
								if(bEncryptionCertFound)
								{
									cert.IsActiveForEncryption=false;
									cert.IsActive = cert.IsActiveForSigning;
									
									CallLogger.Log(true, "Setting this cert for decryption(inactive), an encryption cert already found");
								}
								else	
									CallLogger.Log(true, "Certificate valid and added for Encryption");
								
								bEncryptionCertFound=true;
							}
						}
						
						CallLogger.Log(true, "===========================================");
						
						//only certs usable for email encryption or signing are registered
						if(cert.CertificatePurpose.contains("Email Encryption") || cert.CertificatePurpose.contains("Email Signing"))
						{
							// Registration depends only on purpose, not on validity, so
							// certificates that fail isValid are still listed, with their active
							// flags left untouched by this method.
							FetchedCertificates.add(cert);
						}
						else
						{
							CallLogger.Log(true, "Not registering cert, this is not for enc or signing");
						}
					}
					catch(Exception e)
					{
						
						CallLogger.Log("Exception creating certificate store", e);
						
					}
						
				}
				catch(Exception e)
				{					
					CallLogger.Log("Exception creating certificate store", e);
				}
			}
			
			// True once alias enumeration has finished, even if every certificate failed inside
			// the loops. It is false only when getting, loading or enumerating the keystore
			// throws.
			bSuccessFetch = true;
		} 
		catch (Exception e)
		{				
			
		}
		
		return bSuccessFetch;
	}
	
	/**
	 * 
	 * @param usagePIN PIN used to unlock and access the keystore
	 * @param sberr error description on exception
	 * @return true if the keystore could be obtained, false otherwise 
	 */
	@Override
	public boolean initialize(String usagePIN,StringBuilder sberr)
	{
		// Success depends only on getKeyStore. Because a null usagePIN makes getKeyStore clear its
		// cache and return null, initialize(null, ...) always returns false.
		boolean bResult = false;
		
		try
		{
	         AuthProvider hps = (AuthProvider)Security.getProvider("TELTEMEX");
	         doLogin();
	         
			CallLogger.Log("Provider Name: " + hps.getName() + "\n");
			CallLogger.Log("Provider Version: " + hps.getVersion() + "\n");
			CallLogger.Log("Provider Info: " + hps.getInfo() + "\n");
			
			CallLogger.Log("Provider Services: \n");
			Iterator<Provider.Service> itr = hps.getServices().iterator();
			while(itr.hasNext())
				CallLogger.Log(itr.next().toString() + "\n");

			if(getKeyStore(null, usagePIN)!=null)
				bResult = true;
		}
		catch(Exception e)
		{
	         e.printStackTrace();
		}
				
		return bResult;
	}
	

	/**
	 * 
	 * @param smimecert SMIMECert object identifying which certificate is of interest to us
	 * @param usagePIN PIN used to unlock the keystore; null clears the cached keystore
	 * @return KeyStore object on success, null on error
	 */
	@Override
	public KeyStore getKeyStore(SMIMECerts smimecert,String usagePIN)
	{
		KeyStore ks = null;
		
		try
		{
			// The PIN is never passed to the keystore here. A null PIN only clears the cache and
			// returns null, while a non-null PIN chooses between the cached keystore and a fresh
			// load.
			if(usagePIN == null)
			{
				this.mCachedKeyStore=null; //clear the cache, this will force a re-fetch
			}
			else if(mCachedKeyStore!=null)
			{
				ks = mCachedKeyStore;
			}			
			else
			{
				doLogin();			
				ks= KeyStore.getInstance ("RSA", this.mProviderName);
				
				ks.load(null, null);
				//cache the keystore only if it holds entries
				Enumeration<String> aliases = ks.aliases();
				// An empty keystore is returned to the caller but not cached, so the next call
				// loads again.
				if(aliases!=null && aliases.hasMoreElements())
				{
					mCachedKeyStore = ks;
				}
			}
		}
		catch(Exception e)
		{
			// Any failure, including a null mProviderName, becomes a null result.
			ks = null;
		}	
			
		return ks;
	}


	/**
	 * Authenticate the user against the external keystore
	 * It is expected that if the PIN was valid, then you do an easy keystore.load using those credentials
	 * or whatever needs to be done that does not involve displaying a UI dialog to ask for the password
	 * and you are given the password as a parameter
	 */
	@Override
	public boolean authenticatePIN(String password, StringBuilder sberr)
	{
		// The PIN is stored before login because the callback handler reads it through
		// SMIMEUtils.getPIN during login. On failure it is reset to null so the rejected PIN is
		// not offered again.
		SMIMEUtils.setValidPIN(password);
		AuthProvider hps = (AuthProvider)Security.getProvider("TELTEMEX");
		
		boolean bSuccess = true;
		
		try
		{
			// With a null handler, AuthProvider.login uses the handler installed through
			// setCallbackHandler. A provider that is not registered gives a null hps, and the
			// exception lands in the catch, returning false.
			hps.login(null, null);
		}
		catch(Exception e)
		{
			SMIMEUtils.setValidPIN(null);
			bSuccess=false;
			
		}

		return bSuccess;
	}


	/**
	 * Follows the same ordering and activation rules as fetchKeys, but uses mProviderName, saves
	 * records to the database instead of the static list, may cache the keystore, and reports
	 * errors through sberr.
	 */
	@Override
	public boolean fetchAndSaveCerts(String usagePIN, StringBuilder sberr) {
		boolean bSuccessFetch =false;
		try
		{
			KeyStore keystore= KeyStore.getInstance ("RSA", this.mProviderName);
			
			keystore.load(null, null);				
			Enumeration<String> aliases=keystore.aliases();
			
			int iSlot=0;
			SMIMECerts cert=new SMIMECerts();				
			boolean bSigningCertFound=false;
			SQLiteDatabase db=BaseServiceProvider.getAppDatabase();
			// The old rows are removed before enumeration starts, so a failure later leaves the
			// table without this provider's certificates until the next run that gets further.
			cert.deleteWhere(db, "StoreType=?",new String[]{"100"}, null);
			boolean bEncryptionCertFound=false;

			CallLogger.Log(true, "Beginning certificate retrieval from Teltemex"); 
			//order the certificates by start date, latest first
			ArrayList<X509Certificate> CertificateArray = new ArrayList<X509Certificate>();
			ArrayList<Integer> CertificateSlotArray = new ArrayList<Integer>();
			ArrayList<String> CertificateAliasArray =  new ArrayList<String>();
			while(aliases.hasMoreElements())
			{
				iSlot++;
				try
				{
					final String alias=aliases.nextElement();
					
					CallLogger.Log(true, "Slot " + iSlot + ". Alias:" + alias); 
					X509Certificate xcert=(X509Certificate)keystore.getCertificate(alias);	
					
					Date startdate = xcert.getNotBefore();
					int i= findCertPositionForStartDate(CertificateArray, startdate);
					CertificateArray.add(i,xcert);
					CertificateSlotArray.add(i, new Integer(iSlot));
					CertificateAliasArray.add(i,alias);
				}
				catch(Exception e)
				{						
				}
			}
					
			// Unlike getKeyStore, caching here depends on at least one readable certificate, not
			// just any alias.
			if(CertificateArray.size() > 0)
				mCachedKeyStore = keystore;
				
			//the certificates are ordered by start date, latest first
			for(int i=0;i<CertificateArray.size();i++)
			{
				try
				{
					iSlot=CertificateSlotArray.get(i).intValue();
					X509Certificate xcert = CertificateArray.get(i);
					
					X509Certificate signcert=xcert;
					
					cert=new SMIMECerts();
					try{
						cert.CertificateBlob=new byte[1];
						//we store the slot number
						cert.CertificateBlob[0]=(byte)iSlot;	
						
						cert.CertificatePurpose = MyTrustManagerFactory.getPurpose(signcert, true);
						cert.CertKey= null;
						String cn = SMIMEUtils.getCertificateFriendlyName(signcert);
						
						if(cn != null)
							cert.CertName = cn;								
						
						if(StoopidHelpers.isNullOrEmpty(cert.CertName)) //if name is null, use the slot as the name
						{								
							cert.CertName = "Slot " + iSlot;
							if(cn != null)
								cert.CertName += " (" + cn + ")";
						}
						
						CallLogger.Log(true, "Certificate name is set to " + cert.CertName); 
						
						cert.OriginalPath= null;
						cert.StoreParams= CertificateAliasArray.get(i);
						cert.StoreType= 100;
						cert.UploadedAt= new Date();							
						cert.ValidFrom = signcert.getNotBefore(); 
						cert.ValidTo = signcert.getNotAfter();
						
						CallLogger.Log(true, "Certificate valid ? " + cert.isValid()); 
						try
						{								
							CallLogger.Log(true, "Certificate start : " + signcert.getNotBefore().toString()); 	
						}
						catch(Exception e1111){}
						try
						{								
							CallLogger.Log(true, "Certificate end : " + signcert.getNotAfter().toString()); 	
						}
						catch(Exception e1111){}
						
						
						List<String> extuselist = signcert.getExtendedKeyUsage();
						//null if no extension
						if(extuselist == null || extuselist.size() == 0)
							CallLogger.Log(true, "Certificate has NO extended usage flags"); 
						else
						{
							CallLogger.Log(true, "Certificate HAS " + extuselist.size() + " extended usage flags"); 
							Iterator itr = extuselist.iterator();
							
							while(itr.hasNext())
							{
								final String string = (String) itr.next();
								CallLogger.Log(true, "Has flag :" + string); 
								byte[] val = signcert.getExtensionValue(string);
								String strVal = "<empty>";
								if(val != null)
									strVal=val.length+"";
								CallLogger.Log(true, string + "=" + strVal );
							}
										
						}
						
						
						CallLogger.Log(true, "Certificate purpose :" + cert.CertificatePurpose); 
					
						if(cert.isValid())
						{
							cert.IsActiveForEncryption =cert.CertificatePurpose.contains("Email Encryption");
							cert.IsActiveForSigning = cert.CertificatePurpose.contains("Email Signing");
							cert.IsActive = true;
							if(cert.IsActiveForSigning)
							{
								//only the first valid signing cert stays active
								if(bSigningCertFound)
								{
									//disable when not needed, as already have a signing cert
									cert.IsActiveForEncryption=false;
									cert.IsActiveForSigning = false;
									cert.IsActive = false;
									
									CallLogger.Log(true, "Ignoring this cert, a signing cert already found"); 
								}
								else
									CallLogger.Log(true, "Certificate valid and added for Signing"); 
								
								bSigningCertFound=true;
							}
							if(cert.IsActiveForEncryption)
							{									
								if(bEncryptionCertFound)
								{
									cert.IsActiveForEncryption=false;
									cert.IsActive = cert.IsActiveForSigning;
									
									CallLogger.Log(true, "Setting this cert for decryption(inactive), an encryption cert already found");
								}
								else	
									CallLogger.Log(true, "Certificate valid and added for Encryption");
								
								bEncryptionCertFound=true;
							}
						}
						
						CallLogger.Log(true, "===========================================");
						
						//only certs usable for email encryption or signing are registered
						if(cert.CertificatePurpose.contains("Email Encryption") || cert.CertificatePurpose.contains("Email Signing"))
						{
							// Like fetchKeys, a record is saved whatever its validity, as long as
							// its purpose includes email encryption or signing.
							cert.save(db, null);
						}
						else
						{
							CallLogger.Log(true, "Not registering cert, this is not for enc or signing");
						}
					}
					catch(Exception e)
					{
						// Per-certificate errors are appended to sberr and the loop carries on, so
						// the method can return true while sberr is non-empty.
						sberr.append("Exception :" + e.getMessage());
						CallLogger.Log("Exception creating certificate store",e);
						
					}
						
				}
				catch(Exception e)
				{
					sberr.append("Exception :" + e.getMessage());
					CallLogger.Log("Exception creating certificate store",e);
				}
			}
			
			bSuccessFetch = true;
		} 
		catch (Exception e)
		{
			sberr.append("Exception :" + e.getMessage());
		}
		
		return bSuccessFetch;
	}


	@Override
	protected boolean getSigningCertInfo(SMIMECerts cert,SigningInfo spki)
			throws KeyStoreException {
		try
		{			
			// The name is copied only when it is set; otherwise signingProvider keeps whatever
			// value spki already holds.
			if(this.mProviderName !=null)
				spki.signingProvider = this.mProviderName;
			
			// Takes the keystore with the stored PIN. A null stored PIN clears the cache and gives
			// null, so this returns false until a PIN has been stored, as authenticatePIN does.
			KeyStore ks = getKeyStore(null, SMIMEUtils.getPIN());
			if(ks == null)
				return false;
			
			Enumeration<String> aliases = ks.aliases();
			String alias;
			// Every alias is compared with cert.StoreParams. An exception while reading the entry,
			// its key or certificate, or while building the store, returns false at once rather
			// than trying the remaining aliases.
			while(aliases.hasMoreElements())
			{
				try{
					alias=aliases.nextElement();
	
	
					if(alias.equals(cert.StoreParams))
					{

						spki.SignPvtKey = (PrivateKey)ks.getKey(alias, null);
	                
						spki.signcert = (X509Certificate)ks.getCertificate(alias);
	                
						ArrayList<Certificate> listCerts = new ArrayList<Certificate>();
						listCerts.add(spki.signcert);

						// The collection holds only the signing certificate, and the CertStore
						// comes from the provider named NDBC, which isAvailable inserts.
						spki.cstore= CertStore.getInstance("Collection",
								new CollectionCertStoreParameters(listCerts),
								"NDBC");
					}
				}
				catch(Exception e)
				{
					CallLogger.Log("Exception creating certificate store",e);
					return false;
				}
			}
	
			// When no alias matched, signcert stays at the value spki came in with; if that is
			// null, the result is false.
			if(spki.signcert==null)
			{
				CallLogger.Log("ERROR: Trying to send a signed message, but cert was not found");
				return false;
			}
		}
		catch(Exception e)
		{			
			CallLogger.Log("Exception loading cert store from teltemex",e);
			return false;
		}

		// The encryption OID is set only on success, after the key and certificate have been
		// filled in.
		spki.encryptionOID=CMSSignedDataGenerator.ENCRYPTION_RSA;
		return true;
	}


	/**
	 * Uses the same alias search as getSigningCertInfo but fills in EncPvtKey and enccert, builds
	 * no CertStore and sets no provider name.
	 */
	@Override
	protected boolean getEncryptionCertInfo(SMIMECerts cert, SigningInfo spki)
			throws KeyStoreException {
		try
		{
			KeyStore ks =getKeyStore(null, SMIMEUtils.getPIN());
			if(ks==null)
				return false;
			Enumeration<String> aliases=ks.aliases();
			String alias;
			while(aliases.hasMoreElements())
			{
				try{
					alias=aliases.nextElement();
					if(alias.equals(cert.StoreParams))
					{
						spki.EncPvtKey = (PrivateKey)ks.getKey(alias, null);

						spki.enccert= (X509Certificate)ks.getCertificate(alias);
					}
				}
				catch(Exception e)
				{
					CallLogger.Log("Exception creating certificate store",e);
					return false;
				}
			}

			if(spki.enccert==null)
			{
				CallLogger.Log("ERROR: Trying to send encrypted message, but cert was not found");
				return false;
			}
		}
		catch(Exception e)
		{
			CallLogger.Log("Exception loading cert store from teltemex",e);
			return false;
		}

		// Unlike the signing path, this field gets a cipher transformation string for RSA with
		// PKCS#1 padding rather than the CMSSignedDataGenerator constant.
		spki.encryptionOID="RSA/NONE/PKCS1Padding";
		return true;
	}
}
