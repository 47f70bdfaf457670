/*
 * Sends a licence registration, or a divorce request with a note, for the stored Exchange Mail
 * account to a licensing URL read from shared preferences. The background entry points look up the
 * account and run checkAndRegister on a new thread. checkAndRegister validates the key and email
 * and calls attemptRegistration only when divorcing or when the account has no RegisteredAt value.
 * attemptRegistration builds the query from MD5 hashes of device identifiers and the email, plus
 * the domain, mode, MDM id and key, and treats a 200 response as success.
 */
package com.fennolix.servicemanager;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.fennolix.activesync.ActiveSyncRequestBase;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.mdm.MDMBase;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.ConnectionUtils;
import com.fennolix.nitroid.helpers.LicenseHelpers;
import com.fennolix.nitroid.helpers.StoopidHelpers;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class RegistrationHelper {
	/**
	 * The registration itself runs on a new background thread.
	 */
	public static void checkAndRegisterBG(final String RegistrationMode, final boolean bDivorce){
		// Does nothing when the account or its stored licence key is missing; otherwise it
		// registers again with that same key.
		AccountParameters ap = BaseServiceProvider.getAccountInfo(MainApp.Instance, "Exchange Mail");

		if (ap != null && ap.LicenseKey != null){
			checkAndRegisterBG(RegistrationMode, bDivorce, ap.LicenseKey);
		}
	}
	
	/**
	 * The registration itself runs on a new background thread.
	 */
	public static void checkAndRegisterBG(final String RegistrationMode, final boolean bDivorce, final String LicenseKey){
		// The account is looked up on the calling thread. The key is assigned on the worker thread
		// just before checkAndRegister, so it replaces ap.LicenseKey on that object.
		final AccountParameters ap = BaseServiceProvider.getAccountInfo(MainApp.Instance, "Exchange Mail");
		
		if (ap != null){		
			new Thread(){
				@Override
				public void run(){
					ap.LicenseKey = LicenseKey;
					RegistrationHelper.checkAndRegister(ap, RegistrationMode, bDivorce);
				}
			}.start();
		}
	}
	
	/**
	 * Returns false when a precondition fails (key missing or rejected by ValidateLicenseKey,
	 * email missing or without '@') or on an exception. Returns true when the account is already
	 * registered and no divorce is asked, since no request is sent then.
	 */
	public static boolean checkAndRegister(AccountParameters ap, String RegistrationMode, boolean bDivorce){
		// The thread's database connections are cleaned up on every exit
		boolean result = true;
		
		try{
			if (ap != null && ap.LicenseKey != null && ap.EmailAddress != null && ap.EmailAddress.contains("@") && LicenseHelpers.ValidateLicenseKey(ap.LicenseKey)){
				if (bDivorce || StoopidHelpers.isNullOrEmpty(ap.RegisteredAt)){
					result = attemptRegistration(ap, bDivorce, RegistrationMode);
				}
			}
			else{
				result = false;
			}
		}
		catch (Exception ee){
			result = false;
		}
		finally{
			BaseServiceProvider.cleanupDatabases();
		}
		
		return result;
	}
	
	private static boolean attemptRegistration(AccountParameters ap, boolean bDivorce, String regMode){
		boolean result = false;
		
		try{
			// A LicensingURL entry in the windroid preferences replaces the built-in URL; the
			// client is built for that URL's host with no credentials.
			String regURL = MainApp.Instance.getSharedPreferences("windroid", Context.MODE_PRIVATE).getString("LicensingURL", "http://licensing.vendor.example/registration/doregister.aspx");
	   		DefaultHttpClient clnt = ConnectionUtils.initializeWebServiceConnection(null, null, "Windroid", null, Uri.parse(regURL).getHost());
	   		
			String url = regURL + formRegistrationURL(ap, bDivorce, regMode);
			
			HttpGet get = new HttpGet(url);

			HttpResponse resp = clnt.execute(get);
			
			// Only status 200 counts as success; the response body is consumed.
			if (resp != null && resp.getStatusLine() != null && resp.getStatusLine().getStatusCode() == 200){
				EntityUtils.toString(resp.getEntity());
				result = true;
			}
		}
		catch (Exception e){
			CallLogger.Log("Exception registering", e);
		}
		
		return result;
	}
	
	private static String formRegistrationURL(AccountParameters ap, boolean bDivorce, String regMode){
		// Query string: UNIQUEHASH, EMAILDOMAIN, EMAILHASH, DEVICEHASH, then REGISTER/MODE or DIVORCE/DIVORCENOTE, then MDM and KEY
		StringBuilder sbRequest = new StringBuilder();
		sbRequest.append("?");
		sbRequest.append("UNIQUEHASH=");
		sbRequest.append(URLEncoder.encode(getUniqueHash(ap)));
		sbRequest.append("&");
		sbRequest.append("EMAILDOMAIN=");		
		// The domain is lowercased so that differently cased addresses send the same value.
		sbRequest.append(URLEncoder.encode(StoopidHelpers.getDomainForEmail(ap.EmailAddress).toLowerCase()));
		sbRequest.append("&");
		sbRequest.append("EMAILHASH=");
		sbRequest.append(URLEncoder.encode(getEmailHash(ap)));
		sbRequest.append("&");
		sbRequest.append("DEVICEHASH=");
		sbRequest.append(URLEncoder.encode(getDeviceHash(ap)));
		sbRequest.append("&");
		
		if (bDivorce == false){
			sbRequest.append("REGISTER=1&");
			sbRequest.append("MODE=");
			// MODE is appended without encoding, so regMode must already be valid in a query
			// string; DIVORCENOTE below is encoded.
			sbRequest.append(regMode);
			sbRequest.append("&");		
		}
		else{
			sbRequest.append("DIVORCE=1&");
			sbRequest.append("DIVORCENOTE=");
			sbRequest.append(URLEncoder.encode(regMode));
			sbRequest.append("&");		
		}
		
		sbRequest.append("MDM=");
		sbRequest.append(URLEncoder.encode(getMDMType()));
		sbRequest.append("&");
		sbRequest.append("KEY=");
		// The key is uppercased, so keys entered in any case send the same value.
		sbRequest.append(URLEncoder.encode(ap.LicenseKey.toUpperCase()));
		
		return sbRequest.toString();
	}
	
	private static String getEmailHash(AccountParameters ap){
		return StoopidHelpers.getMD5(ap.EmailAddress.toLowerCase());
	}
	
	/**
	 * MD5 of device, product, model, IMEI and Android ID concatenated; if reading the Android ID
	 * throws, it is left out and the hash is still returned.
	 */
	private static String getDeviceHash(AccountParameters ap){
		String allInfo = android.os.Build.DEVICE + android.os.Build.PRODUCT + android.os.Build.MODEL;
		allInfo += ActiveSyncRequestBase.getIMEI(MainApp.Instance);
		
		try{
			allInfo += 
					Settings.Secure.getString(
							MainApp.Instance.getContentResolver(),
		                      			Settings.Secure.ANDROID_ID);
		}
		catch (Exception e){
			
		}
		
		return StoopidHelpers.getMD5(allInfo);
	}
	
	private static String getMDMType(){
		MDMBase base = MDMBase.load();
		// An empty MDM value is sent when no MDM is configured.
		return base != null ? base.mMDMID : "";
	}
	
	/**
	 * Same inputs as the device hash plus the lowercased email address, so the value differs for
	 * each account on one device.
	 */
	private static String getUniqueHash(AccountParameters ap){
		String allInfo = android.os.Build.DEVICE + android.os.Build.PRODUCT + android.os.Build.MODEL;
		allInfo += ActiveSyncRequestBase.getIMEI(MainApp.Instance);
		
		try{
			allInfo += 
					Settings.Secure.getString(
							MainApp.Instance.getContentResolver(),
		                      			Settings.Secure.ANDROID_ID);
		}
		catch (Exception e){
			
		}
		
		allInfo += ap.EmailAddress.toLowerCase();
		
		return StoopidHelpers.getMD5(allInfo);
	}
}
