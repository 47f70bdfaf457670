package com.fennolix.keystore;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.IBinder;

import com.fennolix.crypto.AES2;
import com.fennolix.crypto.PINManager;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.libraries.data.DBProfile;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.RefreshManager;
import com.fennolix.nitroid.helpers.RefreshableView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class KeyStoreServiceConnection implements ServiceConnection {
	static String sKeyStoreAppPackage =	null;

	static KeyStoreServiceConnection mConnection = null;
	IBinder mBinder = null;
	byte[] KeyToSend = null;
	String ProfileToSend = null;
	
	//set to something to signify this is a receive connection, doesn't matter what it is
	String ReceiveKeys = null;
	Context mContext = null;
	
	
	
	public KeyStoreServiceConnection(Context c)
	{
		KeyToSend = null;
		ProfileToSend = null;
		ReceiveKeys ="yes";
		mContext = c;
	}

	public KeyStoreServiceConnection(Context c, byte [] key, String Profile)
	{
		KeyToSend = key;
		ProfileToSend = Profile;
		mContext = c;
	}
	
	public boolean isConnected()
	{
		boolean ret = false;
		// A binder whose process died is dropped here, so later checks fail fast.
		if (mBinder != null)
		{
			if (mBinder.isBinderAlive() == false)
			{
				mBinder = null;
			}
			
			if (mBinder != null){
				ret = true;
			}
			
		}
		return ret;
	}
	
	public void onServiceConnected(ComponentName name, IBinder service) {
		
		mBinder = service;
		// A receive connection takes priority. A send happens only when a profile was given, so a
		// send with a null profile still binds and unbinds without a call.
		if (ReceiveKeys != null)
		{
			receiveKeys(service);
		}
		else if (ProfileToSend != null)
		{
			sendKeys(KeyToSend, ProfileToSend,service);
		}

		// Each connection does exactly one exchange and then unbinds itself.
		mContext.unbindService(this);
		
	}
	
	public void onServiceDisconnected(ComponentName name) {
		mBinder = null;
	}
	
	
	private boolean sendKeys(byte [] key, String Profile, IBinder service){
		boolean ret = false;
		
		// This locks on the binder object of this connection, which onServiceConnected has just
		// set.
		synchronized (mBinder)
		{
			try
			{
				IKeyStoreService mService = IKeyStoreService.Stub.asInterface(mBinder);
				
				String KeyClientPackage = MainApp.Instance.getPackageName();
				mService.storeKey(key,Profile,KeyClientPackage, "com.fennolix.keystore.KeyClientService");
				ret = true;
					
			}
			catch (Exception e)
			{
				CallLogger.Log("keystore exception:" + e.getMessage());
			}
		}
		return ret;
	}
	
	private boolean receiveKeys(IBinder service){
		boolean ret = false;
		
		synchronized (mBinder)
		{
			try
			{
				IKeyStoreService mService = IKeyStoreService.Stub.asInterface(mBinder);
							
				mService.retrieveKey();
					
				ret = true;
					
			}
			catch (Exception e)
			{
				CallLogger.Log("Keystore exception:" + e.getMessage());
			}
		}
		return ret;
	}
	
	/**
	 * saves security keys for the current profile
	 * @param ctx = the current application/service context
	 * @param key = the security key to be saved for the profile
	 */
	public static void sendKeys(Context ctx, String Profile, byte [] key){		 
		// The local file is used only when policy does not require key encryption. If the local
		// save fails, the key still goes to the service.
		if ((PolicyManager.polRequireKeyEncryption() == false) && (shortCircuitSaveKeys(Profile, key))) return ;
		// Only the most recent connection is kept here, so an earlier pending one is no longer
		// referenced.
		mConnection = new KeyStoreServiceConnection(ctx, key, Profile);		
    	String PackageName = validateKeyManager();
    	Intent intent = new Intent("KeyStoreIntent");
    	intent.setClassName(PackageName, "com.fennolix.keystore.KeyStoreService");
    	ctx.bindService(intent,mConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT);		
	}

	/**
	 * saves the security key to a local drive. Returns true on success
	 * @param profile - the profile for which to save a security context
	 * @param key - the key to use as security data
	 * @return true on success, false if failure
	 */
	private static boolean shortCircuitSaveKeys(String profile, byte[] key) {
		boolean fRet = true;
		String sPath = SecurityConfig.getMangledKeyPath();
		File fl = new File(sPath);
		
		try {
			//if we are setting key data to nothing, then we must actually delete the key data
			if (key == null)
			{
				//delete the associated security data
				if (fl.exists())
					fl.delete();
				else
					fRet = false;
			}
			else {//write out the key data processed with the key path
				// The key path bytes are an input to AES2.preprocess, so the file is tied to the
				// path it was written at.
				byte[] processed = AES2.preprocess(key, sPath.getBytes());
				FileOutputStream fos = new FileOutputStream(fl);		
				fos.write(processed);
				fos.close();
			}
		}
		catch (Exception ex)
		{
			fRet = false;		
		}		
		return fRet;
	}
	
	/**
	 * Returns true if the key manager app is available, false if it isn't
	 * @return true if available
	 */
	public static boolean isTrustManagerPresent()
	{
		if (sKeyStoreAppPackage == null)
			validateKeyManager();
		// True only when the cached choice is the separate key manager package, not the fallback
		// to this app.
		return ((sKeyStoreAppPackage != null) && (sKeyStoreAppPackage.equals("com.fennolix.keymanager")));
	}
	/**
	 * Verify that there is a key manager service and that it is signed with a valid sign
	 * remember the valid service for reuse so we don't crawl the package directory every time
	 */
	public static String validateKeyManager()
	{
		// The result is cached for the life of the process, so a key manager installed or removed
		// later is not seen until restart.
		if (sKeyStoreAppPackage != null) return sKeyStoreAppPackage;
		boolean bValid = false;
		PackageManager pm = MainApp.Instance.getPackageManager();
		try {
				// The key manager is accepted only when its first signing certificate matches this
				// app's own, and any failure, such as the package not being installed, leaves
				// bValid false.
				PackageInfo pinfo = pm.getPackageInfo("com.fennolix.keymanager", PackageManager.GET_SIGNATURES);
				Signature sig =  pinfo.signatures[0];
				String ssig = sig.toCharsString();
			
				PackageInfo pinfo2 = pm.getPackageInfo(MainApp.Instance.getPackageName(), PackageManager.GET_SIGNATURES);
				Signature sig2 =  pinfo2.signatures[0];
				String ssig2 = sig2.toCharsString();
				bValid = ssig.equals(ssig2);			
		}
		catch (Exception ex)
		{
			
		}
			
		if (bValid)
		{
			CallLogger.Log("Key Manager is present");
			sKeyStoreAppPackage = "com.fennolix.keymanager";
		}
		else
		{
			CallLogger.Log("Key Manager is NOT installed");
			// Without a matching key manager the KeyStoreService of this app's own package is
			// bound instead.
			sKeyStoreAppPackage = MainApp.Instance.getPackageName();
		}
		
		return sKeyStoreAppPackage;
	}
	

	/**
	 * retrieve security keys for the current profile
	 * @param ctx = the current application/service context
	 */
	public static void retrieveKeys(Context ctx) {
		// As with saving, a local load that returns false falls through to binding the service.
		if ((PolicyManager.polRequireKeyEncryption() == false) && (shortCircuitLoadKeys())) return ;
		mConnection = new KeyStoreServiceConnection(ctx);	
    	String PackageName = validateKeyManager();
    	Intent intent = new Intent("KeyStoreIntent");
    	intent.setClassName(PackageName, "com.fennolix.keystore.KeyStoreService");
    	ctx.bindService(intent,mConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT);
		
	}
	
	/**
	 * loads the security key from a local drive and associates it with the profile. Returns true on success
	 * @return true on success, false if failure
	 */
	private static boolean shortCircuitLoadKeys() {
		
		String sPath = SecurityConfig.getMangledKeyPath();
		File fl = new File(sPath);
		
		try {
			// A missing file returns false, so the caller asks the service.
			if (fl.exists() == true) {
				DataInputStream in = new DataInputStream(new FileInputStream(fl));

	            byte[] rawkey = new byte[(int) fl.length()]; //store  it

	            in.readFully(rawkey);
	            in.close();            

	            //convert the encrypted format to UNENCRYPTED KEY
	            StringBuilder Passwd = new StringBuilder();
	            // Passwd is passed to AES2.postProcess but its contents are not read afterwards.
	            byte[] loadedkey = AES2.postProcess(rawkey,Passwd);
	            
	            if (loadedkey != null)
	            {
	                // Views are refreshed only when the token is accepted for the current profile.
	                if (PINManager.setSecurityToken(loadedkey, DBProfile.getCurrentProfileID()) == true) {
	                	CallLogger.Log(true, "Continuation key received and set from service, refreshing views!");
	                	RefreshManager.RequestViewRefresh(RefreshableView.VIEW_TYPE.EmailList);
	                	RefreshManager.RequestViewRefresh(RefreshableView.VIEW_TYPE.Calendar);
	                	RefreshManager.RequestViewRefresh(RefreshableView.VIEW_TYPE.ContactsList);
	                	RefreshManager.RequestViewRefresh(RefreshableView.VIEW_TYPE.Tasks);
	                	RefreshManager.RequestViewRefresh(RefreshableView.VIEW_TYPE.MainScreen);
	                	RefreshManager.performRefresh();                	
	                }
	                // Any decoded key counts as success, even if setSecurityToken returned false,
	                // so the service is not asked then.
	                return true;
	            }
			}
		}
		catch (Exception ex)
		{
			return false;		
		}		
		return false;
		
	}
}
