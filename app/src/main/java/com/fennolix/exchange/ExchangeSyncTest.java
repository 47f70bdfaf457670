/*
 * Builds Apache HttpClient instances that share one setup: a pool of at most two thread-safe
 * connections, HTTP/1.1, and a scheme registry from makeSchemeRegistry for http on port 80 and
 * https on port 443. main sends a GET to the server's authentication path over https and discards
 * the reply. getWebServiceConnection adds NT credentials for any scope and registers
 * NDNTLMAuthSchemeFactory under "ntlm". testConnection uses that client to send a WebDAV SEARCH
 * for the user's inbox and prints the raw reply. The static fields supply the server address,
 * domain and account used to build every URL and credential.
 */
package com.fennolix.exchange;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthSchemeRegistry;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class ExchangeSyncTest {
	public static String USER_ID_ONLY = "jdoe";
	
	
	public static String EMAIL_ID = "jdoe@corp.example";
	
	/**
	 * Domain-qualified form of the account; the Java literal "\\" is a single backslash, so the
	 * value reads domain, backslash, user.
	 */
	public static String USER_ID = "corp.example\\jdoe";
	public static String PASSWORD = "<password>";
	public static String SERVER_NAME = "192.168.2.100";
	public static String DOMAIN_NAME = "corp.example";

	public static void main(String[] args) {
		System.out.printf("Exchange connectivity tester ");
		try {
			String uri = "https://" + SERVER_NAME +"/exchweb/bin/auth/owaauth.dll";
			 final HttpParams mHttpParams = new BasicHttpParams();
	        // The limit is the total across all routes, so at most two requests can hold
	        // connections at once.
	        ConnManagerParams.setMaxTotalConnections(mHttpParams, 2);
	        HttpProtocolParams.setVersion(mHttpParams, HttpVersion.HTTP_1_1);
	        // Uses the same scheme registry as getWebServiceConnection, so the manager can open
	        // both http and https connections.
	        final ClientConnectionManager mClientConnectionManager = new ThreadSafeClientConnManager(mHttpParams, makeSchemeRegistry());
			// Passing the manager in makes the client use this two-connection pool instead of
			// building its own.
			DefaultHttpClient mHttpClient = new DefaultHttpClient(mClientConnectionManager, mHttpParams);
			
			try  {
			    // Ping the OWA authentication URL
				HttpGet ping  = new HttpGet(uri);
				HttpResponse response = mHttpClient.execute(ping);
				HttpEntity entity = response.getEntity();
				// Consuming the body returns the connection to the pool; if it were skipped, the
				// connection would stay leased, and with a limit of two a third request would
				// wait.
				if (entity != null) {
					entity.consumeContent();
	            }

			} catch (IOException ioe) {
				ioe.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
            
		} catch (Exception e) {
			// Reached only when building the parameters, manager or client throws, because request
			// failures are caught by the inner handlers.
			System.out
					.printf("Exception executing request " + e.toString());
		}
	}

	public static DefaultHttpClient getWebServiceConnection() {
		try {
			String s = "http://" + SERVER_NAME + "/ews/services.wsdl";
			final HttpParams mHttpParams = new BasicHttpParams();
	        ConnManagerParams.setMaxTotalConnections(mHttpParams, 2);
	        HttpProtocolParams.setVersion(mHttpParams, HttpVersion.HTTP_1_1);
	        final ClientConnectionManager mClientConnectionManager = new ThreadSafeClientConnManager(mHttpParams, makeSchemeRegistry());
			DefaultHttpClient mHttpClient = new DefaultHttpClient(mClientConnectionManager, mHttpParams);
			
			// The bare user id is sent with the domain as a separate field, so the
			// domain-qualified USER_ID is not used here; "Windroid" is passed as the workstation
			// name.
			NTCredentials creds = new NTCredentials(USER_ID_ONLY, PASSWORD,
					"Windroid", DOMAIN_NAME);

			new BasicCredentialsProvider();

			// AuthScope.ANY offers these credentials to any host, port, realm and scheme this
			// client is challenged by.
			mHttpClient.getCredentialsProvider().setCredentials(
					AuthScope.ANY, creds);

			AuthSchemeRegistry asr = mHttpClient.getAuthSchemes();
			NDNTLMAuthSchemeFactory md5 = new NDNTLMAuthSchemeFactory();
			
			// Registering under "ntlm" replaces whatever factory the client had for that scheme
			// name, so NTLM challenges go to NDNTLMAuthSchemeFactory.
			asr.register("ntlm", md5);
		return mHttpClient;
		} catch (Exception e) {
			System.out
					.printf("Exception executing request " + e.toString());
		}
		// Null means setup threw, so callers must check before use, as testConnection does.
		return null;
	}
	private static SchemeRegistry makeSchemeRegistry() {        // Register standard and SSL schemes in the registry.
		final SchemeRegistry schemeRegistry = new SchemeRegistry();
		// The HTTP scheme uses plain sockets on default port 80.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

		final SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
		// Checks the host name against the server certificate
		sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

		// The HTTPS scheme uses port 443 with the hostname-checking factory set up above.
		schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
		return schemeRegistry;
	}
	
	
	public static void testConnection()
	{
		DefaultHttpClient clnt = getWebServiceConnection();
		
		if (clnt != null) { 
		try {
			String strURL = "http://" + SERVER_NAME + "/exchange/" + USER_ID_ONLY +"/inbox";
					
			HttpPost ping  = new HttpPost(strURL);
			 
			// The query asks for subject, sender, display name and text description of every item
			// under the inbox, including subfolders, that is not hidden and not a folder, newest
			// first; LIKE '%%' matches any subject.
			StringEntity query = new StringEntity("<?xml version='1.0'?>" +
					"<g:searchrequest xmlns:g='DAV:'>" +
					"<g:sql>SELECT 'urn:schemas:httpmail:subject', 'urn:schemas:httpmail:from', 'DAV:displayname', 'urn:schemas:httpmail:textdescription' " +
					"FROM SCOPE('deep traversal of \"" + "" + strURL + 
					"\"') WHERE 'DAV:ishidden' = False AND 'DAV:isfolder' = False " + 
					"AND 'urn:schemas:httpmail:subject' LIKE '%%' ORDER BY 'urn:schemas:httpmail:date' " + 
					"DESC</g:sql></g:searchrequest>");
					
			ping.setEntity(query);
			// Send the request as a WebDAV SEARCH
			RequestWrapper rw = new RequestWrapper(ping);
			// HttpPost always reports POST, so the wrapper overrides the method name while keeping
			// the XML entity attached to the wrapped request.
			rw.setMethod("SEARCH");
			
			HttpResponse response = clnt.execute(rw);
			HttpEntity entity = response.getEntity();

			// Reads the whole body into memory and decodes it with the response's charset, or
			// ISO-8859-1 when none is given.
			String sresult = EntityUtils.toString(entity);
			System.out.printf("Result :%s", sresult);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		}

}
}
