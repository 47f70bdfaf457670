/*
 * Fetches an XML preference document for an account and applies it to the account and the runtime
 * settings. The document comes first from the preference path on the account's mail host and, if
 * allowed, from a fallback cockpit service keyed by hashed domain and server.
 * getAndLoadPreferences keeps an accepted document in the static mSavedPreferenceData.
 * applyLoadedPreference parses that shared field with a pull parser and hands the refresh
 * interval, application update, policy and user preference sections to helper methods. The two
 * update methods run that fetch-then-apply order: one is gated by the account's refresh interval
 * in minutes, the other only by whether preferences were found before.
 */
package com.fennolix.servicemanager;

import android.net.Uri;

import com.fennolix.activesync.ActiveSyncConnection;
import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.libraries.data.DBHelpers;
import com.fennolix.mdm.MDMBase;
import com.fennolix.mdm.MDMSetPolicyCommand;
import com.fennolix.nitroid.Constants;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.ConnectionUtils;
import com.fennolix.nitroid.helpers.StoopidHelpers;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PreferenceChecker {
	
	/**
	 * Returns the body of a 200 response to an authenticated GET on the account host's preference
	 * path, using https when IsSSL is set, and writes the HTTP status into httpStatus. Any other
	 * status or a thrown exception leaves the result null. If cockpitEnabled is set, the cockpit
	 * lookup is then tried and may overwrite httpStatus. A null response or status line returns
	 * null at once, which also skips that fallback.
	 */
	public static String getPreferenceFileFromServer(AccountParameters ap, IntWrapper httpStatus, boolean cockpitEnabled){
		String PreferenceFile = null;
		
        try{
        	boolean bssl = ap.IsSSL;
    		String host = StoopidHelpers.getHostNameOnly(ap.ServerName);
    		int defport = (bssl ? 443 : 80);
    		int port = ConnectionUtils.portFromHostOrDefault(host, defport);
    		String portstr = (port != defport ? (":" + port) : "");
        	
	   		DefaultHttpClient clnt = ConnectionUtils.initializeWebServiceConnection(ap.UserID, ap.StrPassword, "Windroid", ap.Domain, host);
			
	   		String url = (bssl?"https://":"http://") + host + Constants.getTDPreferencePath();
	   		
	   		HttpGet get = new HttpGet(url);
	   		get.setHeader("Authorization", "Basic " + ActiveSyncConnection.encodeCredentials(ap.UserID, ap.StrPassword, ap.Domain));

	   		HttpResponse resp = clnt.execute(get);
	   		
	   		if (resp == null) return null;
			if (resp.getStatusLine() == null) return null;
		
   			httpStatus.Value = resp.getStatusLine().getStatusCode();
   			
   			if (httpStatus.Value == 200){
   				PreferenceFile = EntityUtils.toString(resp.getEntity());
   			}
        }
        catch (Exception e){
        	CallLogger.Log("Exception getting preference file", e);
		}
		
		if (PreferenceFile == null && cockpitEnabled){
			CallLogger.Log("No preference found on exchange server, checking cockpit");
			PreferenceFile = getPreferenceFileFromCockpit(ap, httpStatus);
		}
		
		return PreferenceFile;		
	}
	
	/**
	 * Queries the cockpit preference service without account credentials; the account is
	 * identified only by MD5 hashes of its email domain and server host. Returns the body of a 200
	 * response or null, and sets httpStatus whenever a status line comes back.
	 */
	public static String getPreferenceFileFromCockpit(AccountParameters ap, IntWrapper httpStatus){
		String s = null;
		
        try{        	
	   		// The client is created for the host of the same URL template that is formatted below.
	   		DefaultHttpClient clnt = ConnectionUtils.initializeWebServiceConnection("none", "none", "TouchDown", "none", StoopidHelpers.getHostNameOnly("https://prefs.vendor.example/tdpreferences.aspx?DOMAIN=%s&SERVER=%s&PLATFORM=ANDROID"));

	   		String EmailDomain = "";
			String EmailServer = "";
			
	   		// The domain is taken from the user ID when it contains '@', otherwise from
	   		// EmailAddress; if neither contains '@' it stays empty.
	   		if (ap.UserID != null && ap.UserID.contains("@")){
	   			EmailDomain = StoopidHelpers.getDomainForEmail(ap.UserID);
	   		}
	   		
			if (StoopidHelpers.isNullOrEmpty(EmailDomain) && ap.EmailAddress != null && ap.EmailAddress.contains("@")){
				EmailDomain = StoopidHelpers.getDomainForEmail(ap.EmailAddress);
			}

	   		// The server is reduced to its host when ServerName parses as a URI with a host part.
	   		// A value without one, or a parse failure, falls back to the raw ServerName. A null
	   		// ServerName leaves the server empty.
	   		if (ap.ServerName != null){
	   			EmailServer = null;
	   			
	   			try{
		   			Uri u = Uri.parse(ap.ServerName);
					EmailServer = u.getHost();
	   			}
	   			catch(Exception ee){
	   				
	   			}

	   			if (StoopidHelpers.isNullOrEmpty(EmailServer)){
	   				EmailServer = ap.ServerName;
	   			}
	   		}
	   		
	   		// Both values are hashed before URL encoding, so the service sees only MD5 digests of
	   		// the domain and the server.
	   		String url = String.format("https://prefs.vendor.example/tdpreferences.aspx?DOMAIN=%s&SERVER=%s&PLATFORM=ANDROID", URLEncoder.encode(StoopidHelpers.getMD5(EmailDomain)), URLEncoder.encode(StoopidHelpers.getMD5(EmailServer)));
	   		
	   		HttpGet get = new HttpGet(url);
	   		
	   		HttpResponse resp = clnt.execute(get);	   		
	   		
	   		if (resp != null && resp.getStatusLine() != null){
				httpStatus.Value = resp.getStatusLine().getStatusCode();
				
				if (httpStatus.Value == 200){
					s = EntityUtils.toString(resp.getEntity());
				}
	   		}
		} 
        catch (Exception e) {
			CallLogger.Log("Exception getting preference file from cockpit", e);
		}
		
		return s;
	}
	
	/**
	 * Holds the last accepted document between getAndLoadPreferences and applyLoadedPreference;
	 * being static, all accounts and threads share this one slot.
	 */
	protected static String mSavedPreferenceData = null;
	/**
	 * Fetches a document and keeps it only if it contains the TDPreferences opening tag; returns
	 * whether one was kept. The field is cleared first, so a failed or rejected fetch never leaves
	 * an earlier document for the next apply.
	 */
	public static boolean getAndLoadPreferences(AccountParameters ap, boolean CockpitEnabled){
		boolean result = false;
		
		mSavedPreferenceData = null;
		
		IntWrapper httpStatus = new IntWrapper(0);
		String sPref = getPreferenceFileFromServer(ap, httpStatus, CockpitEnabled);
		
		if (sPref != null && sPref.contains("<TDPreferences>")){
			mSavedPreferenceData = sPref;
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Parses the saved document and applies it to ap and the runtime settings. With no saved
	 * document it does nothing and returns true. A parse or apply exception returns false and
	 * skips both saving settings and stamping the account. The document is cleared afterwards only
	 * when bClearSavedPreferences is set, and this happens even on failure.
	 */
	public static boolean applyLoadedPreference(AccountParameters ap, boolean bClearSavedPreferences){
		boolean result = true;
		
		if (mSavedPreferenceData != null){
			// Captured before TDPrefFound is set below, so onlyonce user preferences apply only on
			// the first successful apply for this account.
			boolean bFirstTime = !ap.TDPrefFound;

			RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(MainApp.Instance);
			
			try{
				CallLogger.Log("PROCESSING Config");
				CallLogger.Log(mSavedPreferenceData);
			        
		        XmlPullParserFactory parserFact = XmlPullParserFactory.newInstance();
				parserFact.setNamespaceAware(true);
				XmlPullParser xpp = parserFact.newPullParser();
				xpp.setInput(new StringReader(mSavedPreferenceData));
				
			   	int currEvent = xpp.getEventType();
			   	String sEvent = xpp.getName();
			   	
			   	// sEvent keeps the most recent start tag name. The application update and user
			   	// preference handlers are entered on their section's start tag and return with the
			   	// parser on that section's end tag, so the next() below moves past it.
			   	while (currEvent != XmlPullParser.END_DOCUMENT){
			   		if (currEvent == XmlPullParser.START_TAG){
			  			sEvent = xpp.getName();
			   		}

			   		if (currEvent == XmlPullParser.START_TAG && sEvent.equals("PreferenceRefreshIntervalHours")){
			   			// The interval is kept in minutes, so hours are scaled by 60: a value of 2
			   			// stores 120. Whichever of the hours and minutes elements comes last wins.
			   			ap.TDPrefRefreshInterval = 60 * StoopidHelpers.getIntOrDefault(xpp.nextText(), 0);
			   		}
			   		else if (currEvent == XmlPullParser.START_TAG && sEvent.equals("PreferenceRefreshIntervalMins")){
			   			ap.TDPrefRefreshInterval = StoopidHelpers.getIntOrDefault(xpp.nextText(), 0);
			   		}

			   		else if (currEvent == XmlPullParser.START_TAG && sEvent.equals("ApplicationUpdates")){
			   			processAppUpdates(xpp, ap);
			   		}
			   		else if (currEvent == XmlPullParser.START_TAG && sEvent.equals("Policies")){
			   			processPolicies(xpp, ap);
			   		}
			   		else if (currEvent == XmlPullParser.START_TAG && sEvent.equals("UserPreferences")){
			   			processPreferences(xpp, ap, rts, bFirstTime);
			   		}
	
			   		currEvent = xpp.next();
			   	}				
	
			   	// Settings are saved only after the whole document has parsed without an
			   	// exception.
			   	RuntimeSettings.saveSettings(BaseServiceProvider.getAppDatabase(), rts);
			   	
			   	ap.TDPrefFound = true;
			   	// updatePreferenceIfNeeded measures its refresh interval from this timestamp.
			   	ap.TDPrefLastUpdate = new Date();
			   	
			   	CallLogger.Log("DONE PROCESSING Config");			   	
			}
			catch (Exception ex){		   		
				CallLogger.Log("Failed to set preferences :", ex);
				result = false;
			}
			finally{
				if (bClearSavedPreferences){
					mSavedPreferenceData = null;
				}
			}			
		}

		return result;		
	}
	
	/**
	 * Reads the ApplicationUpdates section, starting on its start tag, until that section's end
	 * tag. The enabled, notify and onceonly attributes count as true only for '1' or 'true' in any
	 * case; a missing attribute means false. A disabled section clears any stored update info.
	 */
	private static void processAppUpdates(XmlPullParser xpp, AccountParameters ap) throws XmlPullParserException, IOException{
		boolean bEnabled = true;
		boolean bNotify = true;
		boolean bonceonly = true;
		
		int currEvent = xpp.getEventType();
	   	String sEvent = xpp.getName();
	   	ArrayList<MDMSetPolicyCommand> Policies = new ArrayList<MDMSetPolicyCommand>();
	   	
		while (currEvent != XmlPullParser.END_DOCUMENT && !(currEvent == XmlPullParser.END_TAG && sEvent.equals("ApplicationUpdates"))){
	   		if (currEvent == XmlPullParser.START_TAG || currEvent == XmlPullParser.END_TAG){
	  			sEvent = xpp.getName();
	   		}
	
	   		if (currEvent == XmlPullParser.START_TAG && sEvent.equals("ApplicationUpdates")){
	   			String s = xpp.getAttributeValue(null, "enabled");
	   			bEnabled = (s != null && (s.equals("1") || s.equalsIgnoreCase("true")));

	   			s = xpp.getAttributeValue(null, "notify");
	   			bNotify = (s != null && (s.equals("1") || s.equalsIgnoreCase("true")));

	   			s = xpp.getAttributeValue(null, "onceonly");
	   			bonceonly = (s != null && (s.equals("1") || s.equalsIgnoreCase("true")));

	   			if (bEnabled == false){
	   				ap.UpdateInfoURL = null;
	   				ap.UpdateLocation = null;
	   				ap.LatestVersionNum = 0;
	   				ap.LatestVersionString = null;
	   			}
	   		}
	   		
	   		// Only a Package whose name matches this app's package name is used. An offered
	   		// version above the installed version code records the update location and version;
	   		// otherwise the stored update info is cleared. A missing name or a non-numeric
	   		// versionnumber throws, and that package is skipped.
	   		if (currEvent == XmlPullParser.START_TAG && sEvent.equals("Package") && bEnabled){
	   			String name = xpp.getAttributeValue(null, "name");
	   			String versionname = xpp.getAttributeValue(null, "versionname");
	   			String versionnumber = xpp.getAttributeValue(null, "versionnumber");
	   			String url = xpp.getAttributeValue(null, "url");
	   			String infourl = xpp.getAttributeValue(null, "infourl");
	   			try{
		   			if (name.equalsIgnoreCase(MainApp.Instance.getPackageName())){
		   				int vnum = Integer.parseInt(versionnumber);
		   				
		   				if (MainApp.getVersionCode() < vnum){
		   					ap.UpdateLocation = url;
		   					ap.UpdateInfoURL = infourl;

		   					// Compared before LatestVersionNum is overwritten, so with onceonly
		   					// set the user is told only about an offer newer than the one already
		   					// recorded. For example, with 10 installed and 12 recorded, an offer
		   					// of 12 gives no notice while an offer of 13 does.
		   					boolean newerFlag = (ap.LatestVersionNum < vnum);
		   					
		   					ap.LatestVersionNum = vnum;
		   					ap.LatestVersionString = versionname;
		   					
		   					CallLogger.Log("New version available (" + vnum +"/" + versionname + ") at " + url);
		   					
		   					if (bNotify && (bonceonly == false || newerFlag)){
		   						notifyNewVersion(ap);
		   					}
		   				}
		   				else{
		   					ap.UpdateInfoURL = null;
		   					ap.UpdateLocation = null;
		   					ap.LatestVersionNum = 0;
		   					ap.LatestVersionString = null;
		   				}
		   			}
	   			}
	   			catch (Exception ee){	   				
	   			}
	   		}
	   		
	   		// The name is refreshed after advancing so the loop condition sees the end tag just
	   		// reached.
	   		currEvent = xpp.next();

	   		if (currEvent == XmlPullParser.START_TAG || currEvent == XmlPullParser.END_TAG){
	  			sEvent = xpp.getName();
	   		}
		}
	}	
	
	// Only notifies the user; nothing is downloaded or installed here.
	private static void notifyNewVersion(AccountParameters ap){
		CallLogger.Log("Notifying user of new version");
		StartupReceiver.notifyNewVersion(ap);
	}
	
	/**
	 * Applies each Policy element inside UserPreferences through ap.applyPreference, until that
	 * section's end tag. Elements with an empty or missing value are ignored. Those marked
	 * onlyonce ('1' or 'true', any case) apply only when bFirstTime is true.
	 */
	public static void processPreferences(XmlPullParser xpp, AccountParameters ap, RuntimeSettings rts, boolean bFirstTime) throws XmlPullParserException, IOException{		
		int currEvent = xpp.getEventType();
	   	String sEvent = xpp.getName();
	   	ArrayList<MDMSetPolicyCommand> Policies = new ArrayList<MDMSetPolicyCommand>();
	   	
		while (currEvent != XmlPullParser.END_DOCUMENT && !(currEvent == XmlPullParser.END_TAG && sEvent.equals("UserPreferences"))){
	   		if (currEvent == XmlPullParser.START_TAG || currEvent == XmlPullParser.END_TAG){
	  			sEvent = xpp.getName();
	   		}
	
	   		if (currEvent == XmlPullParser.START_TAG && sEvent.equals("Policy")){
	   			String name = xpp.getAttributeValue(null, "name");
	   			String val = xpp.getAttributeValue(null, "value");
	   			String once = xpp.getAttributeValue(null, "onlyonce");
	   			boolean onlyOnceFlag = (once != null && (once.equalsIgnoreCase("1") || once.equalsIgnoreCase("true")));
	   			
	   			if (!StoopidHelpers.isNullOrEmpty(val)){
		   			if (bFirstTime || onlyOnceFlag == false){
		   				ap.applyPreference(name, val, rts);
		   			}
	   			}
	   		}
	   		
	   		currEvent = xpp.next();

	   		if (currEvent == XmlPullParser.START_TAG || currEvent == XmlPullParser.END_TAG){
	  			sEvent = xpp.getName();
	   		}
		}		
	}
	
	/**
	 * Turns the Policies section into policy commands and applies them under the TDPREFERENCES
	 * source. If MDMBase.load finds an MDM already configured, all of them are dropped.
	 */
	private static void processPolicies(XmlPullParser xpp, AccountParameters ap) throws XmlPullParserException, IOException{
		StringBuilder sberr = new StringBuilder();
		
		ArrayList<MDMSetPolicyCommand> Policies = MDMBase.processPolicyRequests(xpp, sberr);
		
		MDMBase md = MDMBase.load();
		
		if (md != null){
			//if there is an MDM, then don't allow any of these policies in the preferences file to be applied
			CallLogger.Log("An mdm is already configured, so skipping all security policies from the TDPreferences XML file");
		}
		else{
			MDMBase.doSetPolicies("TDPREFERENCES", Policies, sberr, ap);
		}
	}
	
	/**
	 * Refreshes preferences once the interval has run out. Returns true whenever a fetch was
	 * attempted, and false when skipped or on an exception. Accounts that never found preferences,
	 * or have no positive interval, are skipped unless the account-type helper check used here
	 * accepts them.
	 */
	public static boolean updatePreferenceIfNeeded(AccountParameters ap){
		boolean result = false;
		
		if (ap != null){
			try{
				if (ap.TDPrefFound == false && StoopidHelpers.isSiemens(ap) == false){
					return false;
				}
				
				if (ap.TDPrefRefreshInterval <= 0 && StoopidHelpers.isSiemens(ap) == false){
					return false;
				}
				
				long lastupdate = 0;
				
				// A missing last-update time counts as 0, so the elapsed time equals the current
				// epoch milliseconds.
				if (ap.TDPrefLastUpdate != null){
					lastupdate = ap.TDPrefLastUpdate.getTime();
				};
				
				Date now = new Date();
				
				long timeelapsed = (now.getTime() - lastupdate);
				
				// Siemens accounts are checked right after a database upgrade, regardless of the refresh interval.
				if (DBHelpers.DbWasUpgraded && StoopidHelpers.isSiemens(ap)){
					CallLogger.Log("Application version was upgraded, and this is Siemens, so performing checks anyway");
				}
				else{
					// The interval is in minutes: 120 gives 7,200,000 ms, so a check made 1 hour
					// after the last update is skipped.
					if (timeelapsed < (60000 * ap.TDPrefRefreshInterval)){
						CallLogger.Log("TDPreference not updating, elapsed time is " + timeelapsed  + "ms, interval is " + ap.TDPrefRefreshInterval + " mins");
						return false;
					}
				}
				
				CallLogger.Log("Going to update preferences info");
				
				// The cockpit is only queried when no MDM is configured.
				MDMBase mdmInfo = MDMBase.getInstance();
				
				// The cockpit fallback is allowed only when MDMBase.getInstance returns null.
				// Passing true clears the saved document after applying, so a later apply without
				// a new fetch does nothing and returns true.
				if (PreferenceChecker.getAndLoadPreferences(ap, (mdmInfo == null))){
					PreferenceChecker.applyLoadedPreference(ap, true);
					CallLogger.Log("Preferences info updated.");
				}
				
				// Stamped even when the fetch found nothing, so a failed fetch waits a full
				// interval before the next try.
				ap.TDPrefLastUpdate = new Date();			
				result = true;
			}
			catch (Exception ee){		
				
			}
		}
		
		return result;
	}
	
	/**
	 * Check for preferences irrespective of the refresh interval, but ONLY if they were already fetched
	 */
	public static boolean updateTouchDownPreferences(AccountParameters ap){
		boolean result = false;
		
		if (ap != null){
			try{
				if (ap.TDPrefFound == false){
					return false;
				}
				
				CallLogger.Log("Going to update preferences info");
				
				// The cockpit is only queried when no MDM is configured.
				MDMBase mdmInfo = MDMBase.getInstance();
				
				// Same fetch-then-apply steps as updatePreferenceIfNeeded, including the cockpit
				// rule and the timestamp, but without the interval check.
				if (PreferenceChecker.getAndLoadPreferences(ap, (mdmInfo == null))){
					PreferenceChecker.applyLoadedPreference(ap, true);
					CallLogger.Log("Preferences info updated.");
				}
				
				ap.TDPrefLastUpdate = new Date();			
				result = true;
			}
			catch (Exception ee){		
				
			}
		}
		
		return result;
	}	
}
