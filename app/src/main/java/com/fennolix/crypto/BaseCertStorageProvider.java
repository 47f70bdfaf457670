/*
 * Keeps S/MIME certificate blobs in software, encrypting them with a PIN, and maps store-type
 * codes to cached provider instances. Static helpers read a certificate's StoreType, fetch the
 * provider through getProvider and call its instance method, which may be overridden by a subclass
 * such as TeltemexStorageProvider. The signing and encryption lookups load a KeyStore and take the
 * first alias that yields a private key. They fill SigningInfo with that certificate, the key and
 * a Collection CertStore built from the alias chain. setPIN re-encrypts every base-type blob under
 * a new PIN and saves it.
 */
package com.fennolix.crypto;

import android.os.Build;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.SMIMECerts;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.MyTrustManagerFactory;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;

public class BaseCertStorageProvider {
	/**
	 * Static caches shared by getProvider and getAvailableHardwareProvider, so both hand out the
	 * same Teltemex instance once one is cached.
	 */
	protected static BaseCertStorageProvider mBase = null;
	protected static TeltemexStorageProvider mTelteMex = null;
	
	/**
	 * Codes compared against SMIMECerts.StoreType and AccountParameters.CertStoreType; getProvider
	 * maps only BASE and TELTEMEX.
	 */
	public static final int CERT_STORE_TYPE_BASE = 0;
	public static final int CERT_STORE_TYPE_TELTEMEX = 100;
	public static final int CERT_STORE_TYPE_ACTIVIDENTITY = 200;
	public static final int CERT_STORE_TYPE_GEMALTO = 300;
	
	/**
	 * The same literal is passed as the provider name to CertStore.getInstance in the lookups
	 * below.
	 */
	public String getEncryptionProvider(){
		return "NDBC";
	}
	
	public boolean initialize(String sParams, StringBuilder sberr){
		return true;
	}
	
	public void closeSession(){
		
	}
	
	public boolean isAvailable(){
		return true;
	}
	
	/**
	 * The base provider never reports ready, so only a Teltemex instance can satisfy the ready
	 * check in getAvailableHardwareProvider.
	 */
	public boolean isReady(){
		return false;
	}
	
	/**
	 * A null or empty PIN returns the blob unchanged, so it is stored unencrypted. On API level 18
	 * or higher PBEAESBC is used, below that PBEAES. loadCert makes the same API-level choice to
	 * reverse it. sbparms and sberr are not touched.
	 */
	public byte[] saveCert(byte[] certblob, String usagePIN, StringBuilder sbparms, StringBuilder sberr) {
		if (!StoopidHelpers.isNullOrEmpty(usagePIN)){
			// encrypt byte array using the pin
			if(Build.VERSION.SDK_INT >= 18) {
				PBEAESBC aes = new PBEAESBC(usagePIN);
				certblob = aes.encrypt(certblob);
			} 
			else {
				PBEAES aes = new PBEAES(usagePIN);
				certblob = aes.encrypt(certblob);
			}
		}
		return certblob;
	}
	
	/**
	 * Inverse of saveCert; storeParams is ignored.
	 */
	public byte[] loadCert(byte[] handle, String usagePIN, String storeParams){
		if (StoopidHelpers.isNullOrEmpty(usagePIN)){
			return handle;
		}
		else{
			if(Build.VERSION.SDK_INT >= 18) {
				PBEAESBC enc = new PBEAESBC(usagePIN);
				return enc.decrypt(handle);
			}
			else{
				PBEAES enc = new PBEAES(usagePIN);
				return enc.decrypt(handle);
			}
		}
	}
	

	/**
	 * Instances are created lazily and cached in static fields, with one per type. Any type other
	 * than BASE or TELTEMEX returns null, and some callers below dereference the result without a
	 * check.
	 */
	public static BaseCertStorageProvider getProvider(int ProviderType){
		BaseCertStorageProvider mbase = null;
		
		// Any code without a case leaves mbase null.
		switch(ProviderType){
		case BaseCertStorageProvider.CERT_STORE_TYPE_BASE:
			if (BaseCertStorageProvider.mBase == null){
				BaseCertStorageProvider.mBase = new BaseCertStorageProvider();
			}
			
			mbase = BaseCertStorageProvider.mBase;
			break;
		case BaseCertStorageProvider.CERT_STORE_TYPE_TELTEMEX:
			if (mTelteMex == null){
				mTelteMex = new TeltemexStorageProvider();
			}
			
			mbase = mTelteMex;
			break;
			
		}
		return mbase;
	}
	
	/**
	 * The base import hands back the raw bytes; pwd, usagePIN and the builders are ignored.
	 */
	public byte[] importCert(byte[] rawbuff, String pwd, String usagePIN, StringBuilder sbParams, StringBuilder sberr) {
		return rawbuff;
	}

	/**
	 * The PIN passes only if every base-type certificate (StoreType 0) both decrypts with it and
	 * loads as a keystore. With no certificates, or none of base type, it returns true.
	 */
	public boolean authenticatePIN(String sPIN, StringBuilder sberr){
		ArrayList<SMIMECerts> certs = SMIMECerts.getCerts();
		if(certs != null && certs.size() > 0){
			for(SMIMECerts c : certs){
				if (c.StoreType == 0){
					byte[] blob = c.getBlob(sPIN);
					if (blob == null)
						return false;
					
					// check if the blob is a valid keystore
					KeyStore ks = null;
					try {
						// A KeyStoreException is swallowed, so a failed load ends with ks null and
						// rejects the PIN.
						ks = SMIMEUtils.getKeyStore(c, new StringBuilder(), blob);
					} catch (KeyStoreException e) {}
					
					if (ks == null)
						return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Base stubs: getCert returns null, the X509 saveCert does nothing, and fetchAndSaveCerts
	 * reports failure.
	 */
	public X509Certificate getCert(byte[] handle, String usagePIN, String sbParams){
		return null;
	}
	
	public void saveCert(X509Certificate mCert, String sbParams){
		
	}
	
	public boolean fetchAndSaveCerts(String usagePIN, StringBuilder sberr){
		return false;
	}
	
	 /**
	  * Returns the cached Teltemex provider while it is ready. Otherwise it probes a new instance
	  * and caches it only when available, and returns null if none is.
	  */
	 public static BaseCertStorageProvider getAvailableHardwareProvider(){
	     if (mTelteMex != null && mTelteMex.isReady())
	         return mTelteMex;

	     // A fresh instance is probed whenever the cached one is missing or not ready. The cache
	     // is replaced only when the probe is available; otherwise the old cache stays and null is
	     // returned.
	     TeltemexStorageProvider cg = new TeltemexStorageProvider();
	     if (cg.isAvailable()){
	         mTelteMex = cg;
	     }
	     else cg = null;

	     return cg;
	 }
		
	public static boolean validatePIN(SMIMECerts certToUse, AccountParameters ap, String sPIN, StringBuilder sberr){
		// The certificate's type wins. For example, a null certToUse with ap.CertStoreType 100
		// checks the PIN through the Teltemex provider. Codes without a provider return false.
		int storeType = (certToUse != null) ? certToUse.StoreType : ap.CertStoreType;
		BaseCertStorageProvider bcsp = BaseCertStorageProvider.getProvider(storeType);
		if(bcsp != null){
			return bcsp.authenticatePIN(sPIN, sberr);
		}
		return false;
	}
	
	
	public boolean setPIN(String sMIMEPin, String sOldPIN){
			// The cached valid PIN is cleared before re-encrypting. Certificates whose blob does
			// not come back with sOldPIN are skipped and left as they were. The result is always
			// true.
			SMIMEUtils.setValidPIN(null);
			ArrayList<SMIMECerts> certs = SMIMECerts.getCerts();
		
			if(certs != null && certs.size() > 0){
				for(SMIMECerts c : certs){
					if (c.StoreType == CERT_STORE_TYPE_BASE){
						// encrypt and update the blob with the new password
						byte[] blob = c.getBlob(sOldPIN);
						if(blob != null)
						{
							StringBuilder sbsm = new StringBuilder();
							c.setBlob(blob, sMIMEPin, sbsm);
							c.save(BaseServiceProvider.getAppDatabase(), null);
						}
					}
				}
			}
		return true;
	}
	
	
	
	protected boolean getSigningCertInfo(SMIMECerts cert, SigningInfo si) throws KeyStoreException{
		StringBuilder sbkeypwd = new StringBuilder();

		KeyStore ks;
		// A null cert means the app-wide key store and its PFX key from MyTrustManagerFactory.
		if(cert == null){
			ks = MyTrustManagerFactory.getKeyStore();
			String sKey = MyTrustManagerFactory.getPFXKey();
			if(sKey != null)
				sbkeypwd.append(sKey);
		}
		else{
			ks = SMIMEUtils.getKeyStore(cert, sbkeypwd);
		}
		
		String keypwd = sbkeypwd.toString();
		// An empty password becomes null, so getKey receives a null char array rather than an
		// empty one.
		if (keypwd.length() == 0)
			keypwd = null;

		if (ks != null) {
			
			// Each alias first sets signcert and resets it to null unless its key and chain
			// succeed. A non-null signcert after the loop therefore means a match was found. An
			// exception on one alias just moves on to the next.
			for (Enumeration<String> aliases = ks.aliases(); aliases.hasMoreElements();) {
				String alias = aliases.nextElement();
	
				si.signcert = (X509Certificate) ks.getCertificate(alias);
				try {
					si.SignPvtKey = (PrivateKey) ks.getKey(alias, keypwd != null ? keypwd.toCharArray() : null);
					if(si.SignPvtKey != null)
					{
						// load the cert store of this alias
						Certificate[] chain = ks.getCertificateChain(alias);
						ArrayList<Certificate> lstCerts = new ArrayList<Certificate>();
						for (int i = 0; i < chain.length; i++) {
							lstCerts.add(chain[i]);
						}

						si.cstore = CertStore.getInstance("Collection", new CollectionCertStoreParameters(lstCerts), "NDBC");
						
						break;
					}
				} catch (Exception e) {	}
				si.signcert = null;
			}
			
			if (si.signcert == null){
					CallLogger.Log("ERROR: Trying to send a signed message, but cert was not found");
					return false;
			}
	
			return true;
		}
		CallLogger.Log("ERROR: Trying to send a signed message, but unable to load cert");
		return false;
	}
	
	
	/**
	 * Dispatch by store type; cert.StoreType is read directly, so a null cert throws here.
	 */
	public static boolean getSigningCertInfoForStore(SMIMECerts cert, SigningInfo si) throws KeyStoreException{
		BaseCertStorageProvider bcsp = BaseCertStorageProvider.getProvider(cert.StoreType);
		return bcsp.getSigningCertInfo(cert, si);
	}
	
	
	/**
	 * Same key store selection as getSigningCertInfo. Here enccert is set only after a non-null
	 * private key is found, and the loop breaks after the first alias whose chain also loads.
	 * Success is judged solely by si.enccert being non-null.
	 */
	protected boolean getEncryptionCertInfo(SMIMECerts cert, SigningInfo si) throws KeyStoreException{
		StringBuilder sbkeypwd = new StringBuilder();
		
		KeyStore ks;
		if(cert == null){
			ks = MyTrustManagerFactory.getKeyStore();
			String sKey = MyTrustManagerFactory.getPFXKey();
			if(sKey != null)
				sbkeypwd.append(sKey);
		}
		else{
			ks = SMIMEUtils.getKeyStore(cert, sbkeypwd);
		}
		
		String keypwd = sbkeypwd.toString();
		if (keypwd.length() == 0)
			keypwd = null;
		
		for (Enumeration<String> aliases = ks.aliases(); aliases.hasMoreElements();) {
			String alias = aliases.nextElement();
			X509Certificate tcert = (X509Certificate) ks.getCertificate(alias);

			try {
				si.EncPvtKey = (PrivateKey) ks.getKey(alias, keypwd != null ? keypwd.toCharArray() : null);
				if(si.EncPvtKey == null)
					continue;

				si.enccert = tcert;

				// load the cert store of this alias
				Certificate[] chain = ks.getCertificateChain(alias);
				ArrayList<Certificate> lstCerts = new ArrayList<Certificate>();
				for (int i = 0; i < chain.length; i++) {
					lstCerts.add(chain[i]);
				}

				si.enccstore = CertStore.getInstance("Collection", new CollectionCertStoreParameters(lstCerts), "NDBC");
			} catch (Exception e) { continue; }

			// once we isolate the private cert, bail out of here
			break;
		}

		boolean sucess = true;
		if (si.enccert == null){
			CallLogger.Log("ERROR: Trying to send encrypted message, but cert was not found");
			sucess = false;
		}

		return sucess;
	}
	
	/**
	 * Unlike the signing variant, every exception, KeyStoreException included, is swallowed and
	 * reported as false.
	 */
	public static boolean getEncryptionCertInfoForStore(SMIMECerts cert, SigningInfo si) throws KeyStoreException{
		boolean success = false;
		try{
			BaseCertStorageProvider bcsp = BaseCertStorageProvider.getProvider(cert.StoreType);
			success = bcsp.getEncryptionCertInfo(cert, si);
		}
		catch(Exception e){}
		return success;
	}
	
	/**
	 * The base provider exposes no key store.
	 */
	public KeyStore getKeyStore(SMIMECerts encsmimecert, String pin){
		return null;
	}
	
	/**
	 * Closes the session for the active signing certificate's provider, then for the encryption
	 * one. Both may reach the same instance. An exception in the first step skips the second.
	 */
	public static void closeProviders(){
		try{
			SMIMECerts cert = SMIMECerts.getActiveSigningCert();
			if(cert != null){
				BaseCertStorageProvider bcsp = BaseCertStorageProvider.getProvider(cert.StoreType);
				bcsp.closeSession();
			}
			
			cert = SMIMECerts.getActiveEncryptionCert();
			if(cert != null){
				BaseCertStorageProvider bcsp = BaseCertStorageProvider.getProvider(cert.StoreType);
				bcsp.closeSession();
			}
		}
		catch(Exception e){}
	}

}
