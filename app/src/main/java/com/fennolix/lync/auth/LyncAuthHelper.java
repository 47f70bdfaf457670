/*
 * Tries a fixed list of discovery hosts for the e-mail's domain and takes the user, self and
 * xframe links from the first JSON reply that has them. It then checks that the user link answers
 * with a challenge offering passive authentication, and posts the credentials to the OAuth
 * endpoint given in that challenge. The outcome is kept in the shared static CurrentAuthInfo,
 * which isConnected reads and clearConnections resets.
 */
package com.fennolix.lync.auth;

import com.fennolix.activesync.ActiveSyncConnection;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.ConnectionUtils;
import com.fennolix.nitroid.helpers.StoopidHelpers;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

// Class to log into Lync Server and obtain all URIs required.
//
// Candidate discovery URLs are built from the e-mail domain:
// https://sip.{domain}, https://lyncdiscoverinternal.{domain}, https://lyncdiscover.{domain},
// then the http variants of the lyncdiscover hosts.
// --- Redirect responses are not followed; the next candidate is tried instead.
//
// UserHREF must be obtained and fetched ( expecting a 401 to see passive declarations )

public class LyncAuthHelper {

	/**
	 * Shared login result. It is null until a login attempt runs, and each attempt past the domain
	 * check replaces it with a fresh object.
	 */
	public static LyncAuthInfo CurrentAuthInfo = null; 
	
	public static boolean authenticateWithLync (String Email, String Password, boolean bForce)
	{
		// The only visible effect of the force flag: with no domain, a non-forced call returns
		// false and keeps the previous result.
		if (bForce)
			CurrentAuthInfo = null;
		
		// No domain in the e-mail address, give up.
		String domain = StoopidHelpers.getLastDomainFromEmail(Email);
		if (domain ==null)
			return false;
	
		// Order matters, because the first candidate that yields all three links ends the search.
		ArrayList<String> ADServers = new ArrayList<String>();
		ADServers.add("https://sip." + domain);
		ADServers.add("https://lyncdiscoverinternal." + domain);
 		ADServers.add("https://lyncdiscover." + domain);
 		ADServers.add("http://lyncdiscoverinternal." + domain);
		ADServers.add("http://lyncdiscover." + domain);
		
 		String UserURL = null; 
 		String SelfURL = null;
 		String XFrameURL = null;
 		
 		for (String srv : ADServers)
 		{
 			// A new client is made for each candidate, so no connection state carries over between
 			// hosts.
 			DefaultHttpClient client = ConnectionUtils.initializeWebServiceConnectionForLync(Email,Password, srv);
 			
 			HttpGet getReq = new HttpGet(srv);
 			try
 			{
 				HttpResponse response = client.execute(getReq);
 				CallLogger.Log("Request returned :" + response.getStatusLine().toString());
 				HttpEntity entity = response.getEntity();
 				// A body that is not JSON, or that lacks _links, user, self or xframe, throws here
 				// and moves on to the next candidate.
 				try
 				{
 					String sResponse = EntityUtils.toString(entity);
 					JSONObject json = new JSONObject(sResponse);
 					JSONObject objlinks = json.getJSONObject("_links");
 					JSONObject redirect = objlinks.optJSONObject("redirect");
 					if (redirect != null)
 					{
 						String redirectURL = redirect.getString("href");
 						CallLogger.Log("WARNING : Redirect in LYNC unhandled:" + redirectURL);
 						continue;
 					}
 					
 					UserURL = objlinks.getJSONObject("user").getString("href");
 					SelfURL = objlinks.getJSONObject("self").getString("href");
 					XFrameURL = objlinks.getJSONObject("xframe").getString("href");
 					
 					CallLogger.Log("Response was :" + sResponse);
 					CallLogger.Log("UserHREF :" + UserURL);
 					CallLogger.Log("selfHREF :" + SelfURL);
 					
 					break;
 				}
 				catch (Exception ex)
 				{
 					// Try the next server.
 					continue;
 				}
 			}
 			catch (Exception exweb)
 			{
 				// Network failures are only printed, and the loop goes on to the next host.
 				exweb.printStackTrace();
 			}
 		}
 		
 		// Only the user and self links are required; XFrameURL may still be null.
 		if (SelfURL != null && UserURL != null)
 		{
 			CurrentAuthInfo = new LyncAuthInfo();
 			CurrentAuthInfo.Email = Email;
 			CurrentAuthInfo.SelfURL = SelfURL;
 			CurrentAuthInfo.UserURL = UserURL;
 			CurrentAuthInfo.XFrameURL = XFrameURL;
 			CurrentAuthInfo.Password = Password;
 			CurrentAuthInfo.CanConnect = true;
 		}
 		else
 		{
 			CurrentAuthInfo = new LyncAuthInfo();
 			CurrentAuthInfo.Email = Email;
 			CurrentAuthInfo.Password = Password;
 			CurrentAuthInfo.CanConnect = false;
 			return false;
 		}
 		
 		// Unlike the discovery requests, this client gets a null e-mail.
 		DefaultHttpClient client = ConnectionUtils.initializeWebServiceConnectionForLync(null,Password, CurrentAuthInfo.UserURL);
 		HttpGet getReq = new HttpGet(CurrentAuthInfo.UserURL);
 		try
 		{
 			getReq.addHeader("Accept","text/html");
 			getReq.addHeader("User-Agent","Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; WOW64; Trident/5.0)");
 			getReq.addHeader("Connection","keep-alive");
 						
 			HttpResponse response = client.execute(getReq);
			CallLogger.Log("Request returned :" + response.getStatusLine().toString());
			// A 401 is required because its WWW-Authenticate headers list the sign-in methods the
			// server offers.
			if (response.getStatusLine().getStatusCode()!= HttpStatus.SC_UNAUTHORIZED)
			{
				CallLogger.Log("No 401 response from server, breaking");
				CurrentAuthInfo = new LyncAuthInfo();
	 			CurrentAuthInfo.Email = Email;
	 			CurrentAuthInfo.Password = Password;
	 			CurrentAuthInfo.CanConnect = false;
				return false;
			}
			// I now have to fetch the Authentication types that are supported.
			Header[] AuthHeaders = response.getHeaders("WWW-Authenticate");
			Header FinalAuthHeader = null;
			for (Header AuthHeader : AuthHeaders)
			{
				if (AuthHeader == null) continue;
				// The first challenge that mentions the passive grant wins; later ones are
				// ignored.
				if (AuthHeader.getValue().contains("urn:microsoft.rtc:passive"))
				   {
					    FinalAuthHeader = AuthHeader;
					    break;
				   }
			}
			
			if (FinalAuthHeader == null)
			{
				CallLogger.Log("No passive authentication type, returning");
				CurrentAuthInfo = new LyncAuthInfo();
	 			CurrentAuthInfo.Email = Email;
	 			CurrentAuthInfo.Password = Password;
	 			CurrentAuthInfo.CanConnect = false;
				return false;
			}
			
			// Find the OAuth endpoint that needs to be connected to.
			String sAuth = FinalAuthHeader.getValue();
			int ndxauth = sAuth.indexOf("href=\"")+ "href=\"".length();
			int ndxauthend = sAuth.indexOf('\"',ndxauth);
			
			String OAuthURL = sAuth.substring(ndxauth,ndxauthend);
			
			CallLogger.Log("OAuth URL is " + OAuthURL);
			
			// Now connect to the OAuth Endpoint so that you get the Passive Auth Endpoint to connect to.
			DefaultHttpClient client1 = ConnectionUtils.initializeWebServiceConnectionForLync(Email,Password, OAuthURL);
			HttpPost postRequest = new HttpPost(OAuthURL);
			postRequest.addHeader("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");
			
			StringEntity se = new StringEntity( "grant_type=urn:microsoft.rtc:passive");
			
			postRequest.setEntity(se);
			// setHeader replaces any Authorization header the client setup may have added, so
			// Basic credentials are what this request sends.
			postRequest.setHeader("Authorization", "Basic " + com.fennolix.activesync.ActiveSyncConnection.encodeCredentials(Email, Password, null));
			
			response = client1.execute(postRequest);
			CallLogger.Log("Request returned :" + response.getStatusLine().toString());
			String sResponse = EntityUtils.toString(response.getEntity());
			JSONObject json = new JSONObject(sResponse);
			// optString yields an empty string when the key is absent, so no exception is raised
			// here.
			String PassiveLink = json.optString("ms_rtc_passiveauthuri");
			CallLogger.Log("Passive Auth URI is " + PassiveLink);
			
			// True is returned whatever the POST status was, as long as the reply parsed as JSON;
			// CurrentAuthInfo keeps CanConnect true from the discovery step.
			return true;
			
 		}
 		catch (Exception ex)
 		{
 			// This covers any failure from the user-link request onward, including I/O, JSON
 			// parsing and the href substring.
 			CallLogger.Log("Exception performing oauth");
 			CurrentAuthInfo = new LyncAuthInfo();
 			CurrentAuthInfo.Email = Email;
 			CurrentAuthInfo.Password = Password;
 			CurrentAuthInfo.CanConnect = false;
 			return false;
 		}
	}

	public static void clearConnections ()
	{
		CurrentAuthInfo = null; 
	}
	
	public static boolean isConnected()
	{
		// Before any attempt, or after clearConnections, this reports not connected.
		if (CurrentAuthInfo == null) return false;
		
		return CurrentAuthInfo.CanConnect;

	}
	
}
