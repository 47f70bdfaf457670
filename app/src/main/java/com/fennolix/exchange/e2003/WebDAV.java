/*
 * Holds one authenticated HTTP client for a mail server and sends WebDAV requests, file transfers
 * and plain GETs through it. initializeWebServiceConnection has to run first: it stores the
 * account credentials, replaces any earlier client and performs a form login whose reply also sets
 * mSMTPAlias. sendDAVRequest and simpleSendOperation take a WebDavRequest's method, headers and
 * body, pass its URL through ensureProtocol so the scheme and host follow the account, and log
 * each call through CallLogger. The form login and simple sends use FormsRedirectHandler, and the
 * client's previous handler is put back afterwards.
 */
package com.fennolix.exchange.e2003;

import android.net.Uri;

import com.fennolix.attachments.AttachmentManager;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.ConnectionUtils;
import com.fennolix.nitroid.helpers.SpecialCharEncoder;
import com.fennolix.nitroid.helpers.StoopidHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class WebDAV {

    protected String mURL = null;
    /**
     * Defaults to true and is overwritten from the account's IsSSL in
     * initializeWebServiceConnection; ensureProtocol reads it to choose http or https.
     */
    protected boolean mbUsesSSL = true;
    protected String mHost = null;
    protected String mAuthURL = null;
    private DefaultHttpClient mWebServiceConnection = null;
    private String mDomain = null;
    private String mUserID = null;
    private String mUserURL = null;
    private String mPassword = null;
    /**
     * Set by parseAlias from the login reply; stays null when the reply has no matching BASE tag.
     */
    public String mSMTPAlias = null;

    protected static Cookie Cookie1 = null;
    protected static Cookie Cookie2 = null;

    /**
     * Only stores addresses; no client exists until initializeWebServiceConnection runs. mHost
     * comes from StoopidHelpers.getHostNameOnly(u) and later drives host rewriting in
     * ensureProtocol.
     */
    public WebDAV(String u, String authURI, String sUserURL) {

        mURL = u;
        mHost = StoopidHelpers.getHostNameOnly(u);
        mAuthURL = authURI;
        mUserURL = sUserURL;

    }

    /**
     * Frees the client's connection manager and clears the field. Does nothing when no client
     * exists.
     */
    public void releaseConnection() {

        if (mWebServiceConnection != null) {
            ConnectionUtils.releaseConnections(mWebServiceConnection.getConnectionManager());
            mWebServiceConnection = null;
        }
    }

    public DefaultHttpClient initializeWebServiceConnection(AccountParameters ap) {

        mUserID = ap.UserID;
        mPassword = ap.StrPassword;
        mDomain = ap.Domain;
        mbUsesSSL = ap.IsSSL;

        // Frees the old client's connections before the field is overwritten with the new client.
        releaseConnection();

        mWebServiceConnection = ConnectionUtils.initializeWebServiceConnection(ap.UserID, ap.StrPassword, "Windroid", ap.Domain, mHost);

        if (mWebServiceConnection != null) {

            CallLogger.Log("Performing forms authentication");

            // The form login runs only when a client was created. Its outcome is not checked, so
            // the client is returned even after a failed login.
            FormAuthenticate(ap);

            CallLogger.Log("Done forms authentication");

        } else {

            CallLogger.Log("connection utils initializeWebServiceConnection returned null");
        }

        return mWebServiceConnection;

    }

    public String ensureProtocol(String sURL) {

        String s = sURL.toLowerCase();
        if (s.startsWith("https://")) {
            if (mbUsesSSL == false) {

                s = s.replace("https://", "http://");
            }
        }

        if (s.startsWith("http://")) {

            if (mbUsesSSL == true) {

                s = s.replace("http://", "https://");
            }

        }

        //Make sure it uses the correct host name too
        try {

            Uri u = Uri.parse(s);

            if (u != null) {
                // The host is replaced only when mHost appears nowhere in the URL. String.replace
                // swaps every occurrence of the old host text, including any that appear in the
                // path.
                if (s.contains(mHost.toLowerCase()) == false && u.getHost().equalsIgnoreCase(mHost) == false) {
                    //Need to replace the host
                    s = s.replace(u.getHost(), mHost);
                    CallLogger.Log("Replacing host name :" + s);
                }
            }

        } catch (Exception ex) {
        }

        return s;

    }

    // Hides the password in text that goes to the call log
    private String maskPassword(String s) {
        if (s == null || mPassword == null || mPassword.length() == 0) {
            return s;
        }
        // Both the URL-encoded and the raw password are replaced, because the login body carries
        // the encoded form.
        return s.replace(URLEncoder.encode(mPassword), "XXXX").replace(mPassword, "XXXX");
    }

    /**
     * Posts a URL-encoded login form to mAuthURL with FormsRedirectHandler in place. The previous
     * handler is restored in finally, so it comes back even after an exception. Failures are only
     * logged, never reported to the caller.
     */
    private void FormAuthenticate(AccountParameters ap) {
        RedirectHandler oldrh = mWebServiceConnection.getRedirectHandler();
    	HttpPost ping = new HttpPost(mAuthURL);
    	String sBody="";
    	try {

    		
    		if(mDomain != null && mDomain.length() != 0)
    		{
    			// With a domain, the user name is sent as domain backslash user, with the
    			// backslash written as %5C; the %% escapes the percent sign in the format string.
    			// For example, domain CORP and user u give username=CORP%5Cu.
    			sBody = String.format("username=%s%%5C%s&password=%s", URLEncoder.encode(mDomain), URLEncoder.encode(mUserID), URLEncoder.encode(mPassword));
    		}
    		else
    		{
    			sBody = String.format("username=%s&password=%s", URLEncoder.encode(mUserID), URLEncoder.encode(mPassword));	
    		}
    		
    		// When useISACookieAuth() is true, the ISAFlags prefix takes the place of the
    		// destination and flags fields, and a trailing & is added if missing so it joins onto
    		// the credentials. Otherwise destination carries mURL as it stands, not encoded.
    		if(ap.useISACookieAuth())
    		{
    			String isaFlags = ap.ISAFlags;
    			if(!isaFlags.endsWith("&"))
    				isaFlags += "&";
    			sBody = isaFlags + sBody;
    		}
    		else
    			sBody = "destination=" + mURL + "&" + sBody +"&flags=0";
    		
    		// These fixed form fields are appended in both cases.
    		sBody += "&SubmitCreds=Log+On&forcedownlevel=0&trusted=0";
    		
    		StringEntity se = new StringEntity(sBody);
	    	se.setContentType("application/x-www-form-urlencoded; charset=\"utf-8\"");
	    	ping.setEntity(se);
    		
	        ping.setHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 6.0; SU 3.1; SLCC1; .NET CLR 2.0.50727; Media Center PC 5.0; InfoPath.2; )");
	        ping.setHeader("MobileClient", "TouchDown");

	        // Set just before execute so that only this login uses it; finally restores oldrh.
	        mWebServiceConnection.setRedirectHandler(new FormsRedirectHandler());
	        
	    	HttpResponse response = mWebServiceConnection.execute(ping);
	    	if (response != null) {

	    		HttpEntity he = response.getEntity();
	    		String sresponse = null;
	    		if (he != null) {
	    			sresponse = EntityUtils.toString(he, "UTF-8");

					// The reply body is read only to find the alias.
					parseAlias(sresponse);

	    		}

	    		CallLogger.Log("FBA", mAuthURL, maskPassword(sBody), ping.getAllHeaders(), response, sresponse, null);

	         } else {
	        	CallLogger.Log("FBA : Response was NULL.");
	         }
    			

    	}
    	catch (Exception err) {
    		
			CallLogger.Log(""+err.getMessage());
			
			
			CallLogger.Log("FBA EX", mAuthURL, maskPassword(sBody), ping.getAllHeaders(), null, null, err);
    	} finally
    	{
    		mWebServiceConnection.setRedirectHandler(oldrh);
    	}
    	
    }

	private void parseAlias(String sresponse) {

		int ibase = sresponse.indexOf("<BASE href=");
		if(ibase > 0)
		{
			int iend = sresponse.indexOf("/\"" , ibase);
			if(iend > 0)
			{
				int i= iend -1;
				for(; i > ibase; i--)
				{
					char c = sresponse.charAt(i);
					if(c == '/')
						break;
				}
				
				if(sresponse.charAt(i) == '/')
				{
					mSMTPAlias = sresponse.substring(i+1, iend);
				}
				
				
			}
		}
		
	}

	/**
	 * Returns the reply body and headers, or null after an exception, in which case the message is
	 * appended to sbError. A non-2xx status is not treated as a failure here, so callers have to
	 * inspect the WebDavResponse.
	 */
	public WebDavResponse sendDAVRequest(WebDavRequest req, StringBuilder sbError) {

        DAVMethod ping = null;
        String sBody = null;
        WebDavResponse response = null;
        try {

            Hashtable<String, String> hdrs = req.getRequestHeaders();
            sBody = req.getRequestBody();

       
            ping = new DAVMethod(req.getRequestOperation(), ensureProtocol(SpecialCharEncoder.encode(req.getURLOrOverride(mUserURL))));
            // The default XML headers are set first so that the request's own headers, applied
            // next with setHeader, replace them when names match.
            ping.setHeader("Content-Type", "text/xml; charset=\"utf-8\"");
            ping.setHeader("Keep-Alive", "true");

            if (hdrs != null) {

                Enumeration<String> kys = hdrs.keys();
                while (kys.hasMoreElements()) {
                    String sk = kys.nextElement();
                    String sVal = hdrs.get(sk);
                    try {
                        // A header that cannot be set is skipped instead of failing the whole
                        // request.
                        ping.setHeader(sk, sVal);
                    } catch (Exception ex) {
                    }

                }

            }

            if (sBody != null && sBody.length() > 0) {
                // The body is always encoded as UTF-8 and labeled text/xml here, whatever
                // getContentType returns.
                StringEntity se = new StringEntity(sBody, "UTF-8");
                se.setContentType("text/xml");
                ping.setEntity(se);
            }
            String sResult = null;

            HttpResponse httpResponse = mWebServiceConnection.execute(ping);

            HttpEntity entity = httpResponse.getEntity();

            Header[] resphdrs = httpResponse.getAllHeaders();

            if (entity != null) {
                sResult = EntityUtils.toString(entity, "UTF-8");
            }
            response = new WebDavResponse(sResult, resphdrs);
            // The URL is rebuilt for logging with the password text replaced; the body is logged
            // unchanged.
            CallLogger.Log("DAV", ensureProtocol(SpecialCharEncoder.encode(req.getURLOrOverride(mUserURL))).replace(mPassword, "XXXX"), sBody, ping.getAllHeaders(), httpResponse, sResult, null);

        } catch (Exception err) {
            CallLogger.Log("DAV EX", ensureProtocol(SpecialCharEncoder.encode(req.getURLOrOverride(mUserURL))).replace(mPassword, "XXXX"), sBody, ping != null ? ping.getAllHeaders() : new Header[0], null, null, err);
            // A null return together with this text is the caller's only sign of the exception.
            sbError.append(err.getMessage() + ":Exception performing request");
        }

        return response;

    }

    /**
     * Like sendDAVRequest, but returns only whether the status is 2xx, and appends the reason
     * phrase or exception message to sbError on failure. It adds no default headers, labels the
     * entity with the request's content type, and swaps in FormsRedirectHandler, restoring the old
     * handler in finally.
     */
    public boolean simpleSendOperation(WebDavRequest req, StringBuilder sbError) {

        DAVMethod ping = null;
        String sBody = null;
        RedirectHandler rh = this.mWebServiceConnection.getRedirectHandler();
        try {
            Hashtable<String, String> hdrs = req.getRequestHeaders();
            sBody = req.getRequestBody();

            ping = new DAVMethod(req.getRequestOperation(), ensureProtocol(SpecialCharEncoder.encode(req.getURLOrOverride(mUserURL))));

            if (hdrs != null) {

                Enumeration<String> kys = hdrs.keys();
                while (kys.hasMoreElements()) {
                    String sk = kys.nextElement();
                    String sVal = hdrs.get(sk);
                    try {
                        ping.setHeader(sk, sVal);
                    } catch (Exception ex) {
                    }

                }

            }

            if (sBody != null && sBody.length() > 0) {
                // Encoded in the charset the content type names: UTF-8 for the XML requests,
                // ISO-8859-1 for a mail, whose own headers name that charset.
                StringEntity se = new StringEntity(sBody, req.getContentType() != null && req.getContentType().contains("utf-8") ? "UTF-8" : "ISO-8859-1");
                se.setContentType(req.getContentType());
                ping.setEntity(se);
            }

            mWebServiceConnection.setRedirectHandler(new FormsRedirectHandler());
            HttpResponse response = mWebServiceConnection.execute(ping);

            HttpEntity he = response.getEntity();
            String sresponse = null;
            if (he != null) {
                sresponse = EntityUtils.toString(he, "UTF-8");
            }

            CallLogger.Log("SSO", ensureProtocol(SpecialCharEncoder.encode(req.getURLOrOverride(mUserURL))).replace(mPassword, "XXXX"), sBody, ping.getAllHeaders(), response, sresponse, null);

            // For example, 201 gives true, while 302 or 401 give false and add the reason phrase.
            boolean bres = ((response.getStatusLine().getStatusCode() >= 200 && response.getStatusLine().getStatusCode() < 300));

            if (bres == false) {

                sbError.append(response.getStatusLine().getReasonPhrase());
            }

            return bres;

        } catch (Exception err) {
        	
            sbError.append(err.getMessage() + ":Exception performing request");
            CallLogger.Log("SSO EX", ensureProtocol(SpecialCharEncoder.encode(req.getURLOrOverride(mUserURL))).replace(mPassword, "XXXX"), sBody, ping != null ? ping.getAllHeaders() : new Header[0], null, null, err);

        } finally
        {
        	this.mWebServiceConnection.setRedirectHandler(rh);
        }

        return false;

    }

    /**
     * Streams a GET response into sFile and reports progress to AttachmentManager under
     * DownloadID. setComplete runs in finally, so the download is marked complete after success,
     * failure or exception alike. Returns false for a non-2xx status, a missing entity or a
     * missing stream.
     */
    public boolean getFile(HttpGet gt, String sFile, String DownloadID, StringBuilder sbError) {
        try {
            CallLogger.Log("Starting file download :" + gt.getURI().toString());
            HttpResponse response = mWebServiceConnection.execute(gt);

            CallLogger.Log("Execute completed");

            HttpEntity he = response.getEntity();

            boolean bres = ((response.getStatusLine().getStatusCode() >= 200 && response.getStatusLine().getStatusCode() < 300));

            if (bres == false) {

                sbError.append(response.getStatusLine().getReasonPhrase());
                CallLogger.Log("HTTP result was :" + response.getStatusLine().getReasonPhrase());
                return false;
            }

            if (he == null) {
                CallLogger.Log("Entity was null");
                return false;
            }

            // getContentLength returns a negative value when the length is unknown, and that value
            // is passed on as the total.
            int nTotalLength = (int) he.getContentLength();

            AttachmentManager.setTotalSize(DownloadID, nTotalLength);

            InputStream is = he.getContent();

            if (is == null) {
                CallLogger.Log("Input stream was null");
                return false;
            }

            File fl = new File(sFile);

            // Creates any missing parent folders; sFile is expected to include a folder part.
            fl.getParentFile().mkdirs();

            FileOutputStream fos = new FileOutputStream(fl);

            byte[] buffer = new byte[8192];

            AttachmentManager.setDownloadedSize(DownloadID, 0);

            // Progress is reported before each chunk is written, with a count that already
            // includes that chunk. For example, chunks of 8192 and 100 bytes report 8192 and then
            // 8292.
            int iread = is.read(buffer);

            int nReadSoFar = iread;

            while (iread > 0) {

                AttachmentManager.setDownloadedSize(DownloadID, nReadSoFar);
                fos.write(buffer, 0, iread);

                iread = is.read(buffer);
                nReadSoFar += iread;
            }

            fos.close();
            is.close();

            CallLogger.Log("Done saving..");

            return true;
        } catch (Exception err) {


            sbError.append(err.getMessage() + ":Exception performing request");
            CallLogger.Log("Error getting file " + gt.getURI() + " " + err.getMessage());
            return false;

        } finally {
            AttachmentManager.setComplete(DownloadID);
        }

    }

    /**
     * Loads the file into a byte array sized to its length and PUTs the bytes to URL as given,
     * without ensureProtocol. Returns true only for a 2xx status; otherwise the reason phrase or
     * exception message goes to sbError.
     */
    public boolean putFile(String sFile, String URL, StringBuilder sbError) {

        try {
            CallLogger.Log("Starting file upload :" + URL);

            DAVMethod dm = new DAVMethod("PUT", URL);
            File fl = new File(sFile);
            FileInputStream fis = new FileInputStream(sFile);
            byte[] buff = new byte[(int) fl.length()];
            fis.read(buff);

            fis.close();
            ByteArrayEntity bae = new ByteArrayEntity(buff);
            dm.setEntity(bae);

            HttpResponse response = mWebServiceConnection.execute(dm);

            CallLogger.Log("Execute completed");

            response.getEntity();

            boolean bres = ((response.getStatusLine().getStatusCode() >= 200 && response.getStatusLine().getStatusCode() < 300));

            if (bres == false) {

                sbError.append(response.getStatusLine().getReasonPhrase());
                CallLogger.Log("HTTP result was :" + response.getStatusLine().getReasonPhrase());
                return false;
            }

            return bres;

        } catch (Exception err) {

            sbError.append(err.getMessage() + ":Exception performing request");
            CallLogger.Log("Error putting file " + URL + " " + err.getMessage());
            return false;

        }

    }

    /**
     * Returns the body of a 2xx GET as text decoded by EntityUtils' default charset handling, or
     * null otherwise. A non-2xx reason phrase or an exception message goes to sbError, while a
     * missing entity is only logged.
     */
    public String getAsString(HttpGet gt, StringBuilder sbError) {

        try {
            CallLogger.Log("Starting data download :" + gt.getURI().toString());
            HttpResponse response = mWebServiceConnection.execute(gt);

            CallLogger.Log("Execute completed");

            HttpEntity he = response.getEntity();

            boolean bres = ((response.getStatusLine().getStatusCode() >= 200 && response.getStatusLine().getStatusCode() < 300));

            if (bres == false) {

                sbError.append(response.getStatusLine().getReasonPhrase());
                CallLogger.Log("HTTP result was :" + response.getStatusLine().getReasonPhrase());
            } else if (he != null) {
                return EntityUtils.toString(he);
            } else {
                CallLogger.Log("Entity was null");
            }

        } catch (Exception err) {
            sbError.append(err.getMessage() + ":Exception performing request");
            CallLogger.Log("Error getting file " + gt.getURI() + " " + err.getMessage());
        }

        return null;

    }
}
