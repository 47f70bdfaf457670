/*
 * Builds Apache HttpClient instances that share one setup: HTTP/1.1, configurable timeouts, a
 * pooled thread-safe connection manager, and optional NT credentials with an ordered list of auth
 * schemes. The shorter initializeWebServiceConnection overloads pass fixed defaults to the
 * seven-argument version. That version calls makeSchemeRegistry, which picks the https socket
 * factory from saved per-host certificate files, the last saved account, client certificates and
 * the static override flags. initializeWebServiceConnectionForLync uses a simpler registry
 * builder, and FormAuthenticate posts a form login through an existing client. The static override
 * fields are read only while a client is being built, so they must be set before the initializer
 * is called.
 */
package com.fennolix.nitroid.helpers;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.exchange.NDNTLMAuthSchemeFactory;
import com.fennolix.exchange.e2003.FormsRedirectHandler;
import com.fennolix.nitroid.MainApp;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.io.File;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.auth.AuthSchemeRegistry;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.AuthPolicy;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class ConnectionUtils
{
	private static TrustManager[] _trustManagers = null;
	public static final int TIMEOUT_CONFIG = 60000;
	
	/**
	 * When non-zero, this value replaces both the 90000 ms connect timeout and the 120000 ms
	 * socket timeout in clients built afterwards; zero keeps those defaults.
	 */
	public static int mOverrideTimeout = 0;
	
	/**
	 * When true, both registry builders pass trust=true to GullibleSocketFactory;
	 * makeSchemeRegistry still skips it for hosts rejected by the StoopidHelpers host check.
	 */
	public static boolean mOverrideTrust = false;

	/**
	 * Caps every route at 8 pooled connections, within the overall limit of 25 that the
	 * initializers set.
	 */
	public static ConnPerRoute mConnsPerRoute = new ConnPerRoute()
	{

		@Override
		public int getMaxForRoute(HttpRoute hostname)
		{
			return 8;
		}

	};
	
	/**
	 * Closes connections idle for any time, then expired ones, then shuts the manager down; a null
	 * manager is ignored and any exception is swallowed, so this can be called from cleanup code.
	 */
	public static void releaseConnections(ClientConnectionManager manager)
	{
		try
		{
			if (manager != null)
			{
                manager.closeIdleConnections(0, TimeUnit.SECONDS);
                manager.closeExpiredConnections();
				
				manager.shutdown();
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Enables NTLM and leaves ForceNoTrust off.
	 */
	public static DefaultHttpClient initializeWebServiceConnection(final String UserName, final String Password,
			final String ClientName, final String Domain, final String HostName)
	{
		return initializeWebServiceConnection(UserName, Password, ClientName, Domain, HostName, true, false);
	}
	/**
	 * Enables NTLM but passes on the caller's ForceNoTrust.
	 */
	public static DefaultHttpClient initializeWebServiceConnection(final String UserName, final String Password,
			final String ClientName, final String Domain, final String HostName, boolean ForceNoTrust)
	{
		return initializeWebServiceConnection(UserName, Password, ClientName, Domain, HostName, true, ForceNoTrust);
	}
	/**
	 * Initialize the NTLM-capable transport layer
	 */
	public static DefaultHttpClient initializeWebServiceConnection(final String UserName, final String Password,
			final String ClientName, final String Domain, final String HostName, boolean bNTLM, boolean ForceNoTrust)
	{
		// Returns null instead of throwing when any step fails; with a null UserName the client
		// has no credentials and no scheme priority.
		DefaultHttpClient mWebServiceConnection;
		
		try
		{
			CallLogger.Log("Initializing Connection");

			HttpParams params = new BasicHttpParams();
	        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	        
	    	// For example, mOverrideTimeout=30000 sets both the connect and the read timeout to 30
	    	// s, while 0 gives 90 s and 120 s.
	    	params.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, mOverrideTimeout != 0 ? mOverrideTimeout : 90000);
			params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT,  mOverrideTimeout != 0 ? mOverrideTimeout : 120000);
	        
	        
	        ConnManagerParams.setMaxTotalConnections(params, 25);
	        
			ConnManagerParams.setMaxConnectionsPerRoute(params, mConnsPerRoute);

			// get a ClientConnectionManager that interfaces with both http and
			// https mechanisms
			ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, makeSchemeRegistry(HostName, ForceNoTrust));

			// Create the new HttpClient using the ClientConnectionManager (Scheme support configured
			// above)
			mWebServiceConnection = new DefaultHttpClient(manager, params);

			// AuthScope.ANY offers these credentials to any host or realm that sends a challenge.
			if (UserName != null)
			{
				NTCredentials creds = new NTCredentials(UserName, Password, ClientName, Domain);
				mWebServiceConnection.getCredentialsProvider().setCredentials(AuthScope.ANY, creds);
				
				ArrayList<String> authPrefs = new ArrayList<String>(3);
				// The resulting priority is NTLM (only when bNTLM is set), then Digest, then
				// Basic; registering under "NTLM" replaces any factory the client already had
				// under that name.
				if(bNTLM)
				{
					// register the custom NTLM scheme
					AuthSchemeRegistry asr = mWebServiceConnection.getAuthSchemes();
					AuthSchemeFactory asf = new NDNTLMAuthSchemeFactory();
					asr.register("NTLM", asf);
					authPrefs.add("NTLM");
				}
				
				authPrefs.add(AuthPolicy.DIGEST);
				authPrefs.add(AuthPolicy.BASIC);
				
				// The client reads the list under this literal key when it chooses among the
				// schemes a server offers.
				mWebServiceConnection.getParams().setParameter("http.auth.scheme-priority", authPrefs);
					
				CallLogger.Log("Connection initialized, with " + Domain + "\\" + UserName + " to host " + HostName);
			}
		}
		catch (Exception e)
		{
			// Callers must check for null, since the failure is only logged.
			CallLogger.Log("Error initializing connection:", e);
			mWebServiceConnection = null;
		}

		return mWebServiceConnection;
	}
	
	
	public static DefaultHttpClient initializeWebServiceConnectionForLync(final String sUserID, final String sPassword,
			final String wstDomain)
	{
		DefaultHttpClient mWebServiceConnection;
		
		try
		{
			CallLogger.Log("Initializing Connection for Lync");

			HttpParams params = new BasicHttpParams();
	        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	        
	    	params.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, mOverrideTimeout != 0 ? mOverrideTimeout : 90000);
			params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT,  mOverrideTimeout != 0 ? mOverrideTimeout : 120000);
	        
	        
	        ConnManagerParams.setMaxTotalConnections(params, 25);
	        
			ConnManagerParams.setMaxConnectionsPerRoute(params, mConnsPerRoute);

			ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, makeSchemeRegistryForLync(wstDomain));

			// Create the new HttpClient using the ClientConnectionManager (Scheme support configured
			// above)
			mWebServiceConnection = new DefaultHttpClient(manager, params);

			// Unlike the general initializer, the credentials use a fixed workstation name and a
			// null domain, and no NTLM scheme is registered, so only Digest and Basic are in the
			// priority list.
			if (sUserID != null)
			{
				NTCredentials creds = new NTCredentials(sUserID, sPassword, "TOUCHDOWN", null);
				mWebServiceConnection.getCredentialsProvider().setCredentials(AuthScope.ANY, creds);
				
				ArrayList<String> authPrefs = new ArrayList<String>();
				authPrefs.add(AuthPolicy.DIGEST);
				authPrefs.add(AuthPolicy.BASIC);
				
				mWebServiceConnection.getParams().setParameter("http.auth.scheme-priority", authPrefs);
			
				CallLogger.Log("Connection initialized, with " + sUserID + " to Lync host " + wstDomain);
			}
		}
		catch (Exception e)
		{
			CallLogger.Log("Error initializing connection:", e);
			mWebServiceConnection = null;
		}

		return mWebServiceConnection;
	}


	public static void FormAuthenticate(DefaultHttpClient mWebServiceConnection, AccountParameters accountParams)
	{
		String mUserID = accountParams.UserID;
		String mPassword = accountParams.StrPassword;
		String mDomain = accountParams.Domain;
		String mAuthURL = accountParams.getURIWebAuth();
		String mURL = accountParams.getURIWebDAVRoot();
		
		// The current redirect handler is saved so that the finally block can restore it after
		// this one request, whether the request succeeds or fails.
		RedirectHandler oldrh = mWebServiceConnection.getRedirectHandler();
		
		HttpPost ping = new HttpPost(mAuthURL);
		
		String sBody = "";
		
		try
		{
			// The literal %5C is an encoded backslash: domain "CORP", user "user1" and password "p
			// w" give "username=CORP%5Cuser1&password=p+w".
			if(mDomain != null && mDomain.length() != 0)
				sBody = String.format("username=%s%%5C%s&password=%s", URLEncoder.encode(mDomain), URLEncoder.encode(mUserID), URLEncoder.encode(mPassword));
			else
				sBody = String.format("username=%s&password=%s", URLEncoder.encode(mUserID), URLEncoder.encode(mPassword));
			
			// In cookie mode the account's flag string is placed first, with a trailing '&' added
			// if needed; otherwise a destination field with the root URL comes first.
			if(accountParams.useISACookieAuth())
			{
				String flags = accountParams.ISAFlags;
				if(!flags.endsWith("&"))
					flags = flags + "&";
				sBody = flags + sBody;
			}
			else
			{
				sBody = "destination="+mURL+"&"+ sBody;
			}
			
			// These fixed form fields are appended in both modes.
			sBody = sBody+"&SubmitCreds=Log+On&forcedownlevel=0&trusted=0";
			
			StringEntity se = new StringEntity(sBody);
			se.setContentType("application/x-www-form-urlencoded; charset=\"utf-8\"");
			
			ping.setEntity(se);
			
			ping.setHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 6.0; SU 3.1; SLCC1; .NET CLR 2.0.50727; Media Center PC 5.0; InfoPath.2; )");
			ping.setHeader("MobileClient", "TouchDown");						
			
			// This handler applies only to this POST and is undone at the finally step.
			mWebServiceConnection.setRedirectHandler(new FormsRedirectHandler());
			
			HttpResponse response = mWebServiceConnection.execute(ping);
			
			if(response != null)
			{
				HttpEntity he = response.getEntity();
				
				String sresponse = null;
				
				// The response text is read only so that it can be logged; a missing entity is
				// logged as null.
				if(he!=null)
					sresponse = EntityUtils.toString(he, HTTP.UTF_8);
				
				// The body is logged with the encoded password masked.
				CallLogger.Log("FBA", mAuthURL, maskPassword(sBody, mPassword), ping.getAllHeaders(), response, sresponse, null);
			}
			else
			{
				CallLogger.Log("FBA : Response was NULL.");
			}
						
		}
		catch(Exception ex)
		{
			// Failures are only logged; nothing is rethrown to the caller.
			CallLogger.Log("" + ex.getMessage());
			CallLogger.Log("FBA EX", mAuthURL, maskPassword(sBody, mPassword), ping.getAllHeaders(), null, null, ex);
		}
		finally
		{
			mWebServiceConnection.setRedirectHandler(oldrh);
		}
	}

	// Hides the encoded password in a form body before it is logged
	private static String maskPassword(String body, String password)
	{
		// The body is returned unchanged for a null body or a null or empty password; otherwise
		// the exact encoded fragment built above is replaced, so the password "a&b" turns
		// "password=a%26b" into "password=****".
		if (body == null || password == null || password.length() == 0)
			return body;
		return body.replace("password=" + URLEncoder.encode(password), "password=****");
	}

	/**
	 * Ports come from the host text, with 80 and 443 as fallbacks; GullibleSocketFactory is used
	 * only when mOverrideTrust is set, and the default SSLSocketFactory is used otherwise.
	 */
	private static SchemeRegistry makeSchemeRegistryForLync(String HostName) throws KeyManagementException,
	NoSuchAlgorithmException
	{
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http",
				PlainSocketFactory.getSocketFactory(), portFromHostOrDefault(HostName, 80)));
		
		SocketFactory sslSocketFactory = null;
		
		if (mOverrideTrust)
			sslSocketFactory = new GullibleSocketFactory(HostName, mOverrideTrust, false);
		
		if (sslSocketFactory == null)
			sslSocketFactory = SSLSocketFactory.getSocketFactory();
		
		schemeRegistry.register(new Scheme("https", sslSocketFactory, portFromHostOrDefault(HostName, 443)));
		return schemeRegistry;
	}
	
	private static SchemeRegistry makeSchemeRegistry(String hostName, boolean ForceNoTrust)
	{
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http",
				PlainSocketFactory.getSocketFactory(), portFromHostOrDefault(hostName, 80)));

		SocketFactory sslSocketFactory = null;
		
		// A host such as "mail.example.com:8443" maps to the file trust_mail.example.com_8443.cer,
		// with ':' replaced by '_'.
		try
		{
			// a saved certificate for the host (or the account's server) marks it as trusted
			File flSavedCert = new File(String.format("/data/data/com.fennolix.droid20.nitroid/trust_%s.cer", hostName.replace(':', '_')));	
			
			// When the host has no saved file, the file named after the last saved account's
			// server host is checked instead.
			if(BaseServiceProvider.mLastSavedAccountInfo != null && !flSavedCert.exists())
			{
				String NonRedirHost = StoopidHelpers.getHostNameOnly(BaseServiceProvider.mLastSavedAccountInfo.ServerName);
				if(NonRedirHost != null)
				{
					flSavedCert = new File(String.format("/data/data/com.fennolix.droid20.nitroid/trust_%s.cer", NonRedirHost.replace(':', '_')));	
				}
			}

			// The host is trusted if the account accepts any certificate or a matching file
			// exists; ForceNoTrust overrides both and sets trust to false.
			boolean bTrustHost = ((BaseServiceProvider.mLastSavedAccountInfo != null && BaseServiceProvider.mLastSavedAccountInfo.trustAnyCert()) || flSavedCert.exists());

			bTrustHost = bTrustHost && !ForceNoTrust;
			
			boolean bClientCerts = MyTrustManagerFactory.hasClientCerts();
			
			// The custom factory is used when any of the four conditions holds; for example,
			// bWeakLollipopCiphers alone builds it with trust false and no client certificates.
			if(StoopidHelpers.isSiemens(hostName)==false && 
				(MainApp.bWeakLollipopCiphers || bTrustHost || bClientCerts || mOverrideTrust))
			{
				sslSocketFactory = new GullibleSocketFactory(hostName, bTrustHost || mOverrideTrust, bClientCerts);
			}
		}
		catch (Exception e)
		{
			// After an exception the factory is still null, so the default factory below is used.
			CallLogger.Log("Exception :"+e.getMessage());
		}

		// Default Creation
		if (sslSocketFactory == null)
			sslSocketFactory = SSLSocketFactory.getSocketFactory();

		schemeRegistry.register(new Scheme("https", sslSocketFactory, portFromHostOrDefault(hostName, 443)));

		return schemeRegistry;
	}


	/**
	 * The text after the last ':' is taken as the port: "host:8443" gives 8443, while "host",
	 * "host:" and a non-numeric tail give def, and a null hostName reaches the catch and also
	 * returns def.
	 */
	public static int portFromHostOrDefault(final String hostName, final int def)
	{
		try
		{
			String[] parts = hostName.split(":");
			int defaultPort = def;

			if (parts.length > 1)
				defaultPort = Integer.parseInt(parts[parts.length - 1]);

			return defaultPort;
		}
		catch(Exception ex)
		{
			return def;
		}
	}
}
