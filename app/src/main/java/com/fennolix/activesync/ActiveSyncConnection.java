package com.fennolix.activesync;

import android.net.Uri;
import android.util.Base64;

import com.fennolix.attachments.AttachmentManager;
import com.fennolix.crypto.ICryptor;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.ConnectionUtils;
import com.fennolix.servicemanager.BoolWrapper;
import com.fennolix.servicemanager.ConnectionWrapper;
import com.fennolix.servicemanager.IntWrapper;
import com.fennolix.servicemanager.WakeLockWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * The HTTP side of ActiveSync: sends requests to the server with Basic credentials and turns the
 * answers into response objects. HTTP 449 asks for provisioning (bRepolicy), 451 moves the
 * mailbox to another URL (X-MS-Location).
 */
public class ActiveSyncConnection
{
	String mActiveSyncURI;
	String mURIWebAuth;
	String mURIWebDAVUser;

	DefaultHttpClient mClient = null;
	String mUser;
	String mPassword;
	String mDomain;

	public ActiveSyncConnection(String activeSyncURI, String uriWebAuth, String uriWebDAVUser)
	{
		mActiveSyncURI = activeSyncURI;
		mURIWebAuth = uriWebAuth;
		mURIWebDAVUser = uriWebDAVUser;
	}

	/**
	 * Builds the HTTP client for the account; null if that failed.
	 */
	public DefaultHttpClient initializeWebServiceConnection(AccountParameters ap)
	{
		// Any earlier client is shut down first, so calling this again for another account
		// replaces the connection instead of leaving the old pool open.
		releaseConnection();
		mUser = ap.UserID;
		mPassword = ap.StrPassword;
		mDomain = ap.Domain;

		// The port is added only when the URI names one, since getPort() gives -1 otherwise. For
		// example, ":8443" in the URI gives "host:8443".
		Uri u = Uri.parse(mActiveSyncURI);
		String host = u.getHost();
		if (u.getPort() > 0)
			host += ":" + u.getPort();

		// Credentials go out with every request (Basic), so NTLM is not negotiated here.
		mClient = ConnectionUtils.initializeWebServiceConnection(ap.UserID, ap.StrPassword, "Windroid", ap.Domain,
				host, false, false);
		if (mClient != null)
		{
			mClient.setHttpRequestRetryHandler(new WaitModeRetryHandler());
			if (ap.useISACookieAuth())
				ConnectionUtils.FormAuthenticate(mClient, ap);
		}
		return mClient;
	}

	public void releaseConnection()
	{
		if (mClient != null)
		{
			ConnectionUtils.releaseConnections(mClient.getConnectionManager());
			mClient = null;
		}
	}

	public void setSocketTimeout(int seconds)
	{
		// Timeouts are given in seconds and stored in milliseconds. They do nothing until a client
		// exists, so set them after initializeWebServiceConnection.
		if (mClient != null)
			HttpConnectionParams.setSoTimeout(mClient.getParams(), seconds * 1000);
	}

	public void setConnectTimeout(int seconds)
	{
		if (mClient != null)
			HttpConnectionParams.setConnectionTimeout(mClient.getParams(), seconds * 1000);
	}

	/**
	 * The value of a Basic Authorization header: base64 of "domain\\user:password".
	 */
	public static String encodeCredentials(String user, String password, String domain)
	{
		String s = ((domain != null && domain.length() > 0) ? domain + "\\" : "") + user + ":"
				+ (password == null ? "" : password);
		try
		{
			// NO_WRAP keeps the base64 on one line, because a line break inside a header value
			// would split the header.
			return Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP);
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			// Java always supports UTF-8, so this branch only satisfies the checked exception.
			return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
		}
	}

	private void prepare(ActiveSyncRequestBase req) throws Exception
	{
		// The URI is rebuilt on every send because getURL depends on the current 451 location,
		// policy key and protocol version. All three can change between sends.
		req.setURI(new URI(req.getURL()));
		Hashtable<String, String> hdrs = req.getRequestHeaders();
		for (Enumeration<String> e = hdrs.keys(); e.hasMoreElements();)
		{
			String k = e.nextElement();
			req.setHeader(k, hdrs.get(k));
		}
		// This is set after the request's own headers, so it replaces any Authorization header
		// they carry.
		req.setHeader("Authorization", "Basic " + encodeCredentials(mUser, mPassword, mDomain));
		// An entity the request already set is kept. getRequestBody is only used when there is
		// none.
		if (req.getEntity() == null)
		{
			byte[] body = req.getRequestBody();
			if (body != null)
				req.setEntity(new ByteArrayEntity(body));
		}
	}

	/**
	 * Sends OPTIONS and reports the protocol versions, the server and the commands it offers.
	 */
	public boolean checkForActiveSync(ASRequestOptions req, StringBuilder ASVersion, StringBuilder ASServer,
			StringBuilder asCommands, StringBuilder sbError)
	{
		if (mClient == null)
		{
			sbError.append("Connection is not initialized.\n");
			return false;
		}
		HttpResponse resp = null;
		try
		{
			prepare(req);
			resp = mClient.execute(req);
			int status = resp.getStatusLine().getStatusCode();
			Header server = resp.getFirstHeader("Server");
			if (status != 200)
			{
				sbError.append("HTTP Error : " + status + " " + resp.getStatusLine().getReasonPhrase() + "\n");
				if (server != null)
					sbError.append(server.getValue() + "\n");
				return false;
			}
			Header versions = resp.getFirstHeader("MS-ASProtocolVersions");
			Header commands = resp.getFirstHeader("MS-ASProtocolCommands");
			Header asServer = resp.getFirstHeader("MS-Server-ActiveSync");
			if (asServer != null)
				ASServer.append(asServer.getValue());
			else if (server != null)
				ASServer.append(server.getValue());
			if (commands != null)
				asCommands.append(commands.getValue());
			if (versions == null || versions.getValue().length() == 0)
			{
				sbError.append("The server does not offer ActiveSync.\n");
				return false;
			}
			// For example, "2.5, 12.0, 12.1" becomes "Versions:,2.5,12.0,12.1".
			ASVersion.append("Versions:," + versions.getValue().replace(" ", ""));
			return true;
		}
		catch (Exception ex)
		{
			CallLogger.Log("OPTIONS failed", ex);
			sbError.append("" + ex.getMessage() + "\n");
			return false;
		}
		finally
		{
			// The body is drained on every path, errors included, so the connection can be reused.
			consume(resp);
		}
	}

	public ActiveSyncResponseBase sendASRequest(WakeLockWrapper wk, ActiveSyncRequestBase req,
			StringBuilder sbError, BoolWrapper bRepolicy, BoolWrapper bTimedOut, IntWrapper httpResult,
			Object additionalData)
	{
		return sendASRequest(wk, req, sbError, bRepolicy, bTimedOut, httpResult, additionalData, null);
	}

	/**
	 * Sends the request and decodes the answer. Returns null when there is no body to decode
	 * (httpResult tells success from failure).
	 */
	public ActiveSyncResponseBase sendASRequest(WakeLockWrapper wk, ActiveSyncRequestBase req,
			StringBuilder sbError, BoolWrapper bRepolicy, BoolWrapper bTimedOut, IntWrapper httpResult,
			Object additionalData, ConnectionWrapper cw)
	{
		// The out flags are reset first, so a caller never sees values left from a previous call,
		// even after an early return.
		bRepolicy.Value = false;
		bTimedOut.Value = false;
		httpResult.Value = 0;
		if (mClient == null)
		{
			sbError.append("Connection is not initialized.\n");
			return null;
		}
		if (cw != null)
		{
			// The running request is published through cw so another thread can abort it.
			// bForceKilled then tells that abort apart from a real failure in the catch below.
			cw.mRequest = req;
			cw.bForceKilled = false;
		}
		HttpResponse resp = null;
		boolean bReleased = false;
		try
		{
			prepare(req);
			// a long Ping does not keep the device awake while it waits on the network
			if (wk != null && wk.mLock != null && wk.mLock.isHeld())
			{
				wk.mLock.release();
				bReleased = true;
			}
			try
			{
				resp = mClient.execute(req);
			}
			finally
			{
				// The lock is taken again even when execute throws, so the caller always gets it
				// back as it handed it in.
				if (bReleased)
					wk.mLock.acquire();
			}
			int status = resp.getStatusLine().getStatusCode();
			httpResult.Value = status;
			CallLogger.Log("ActiveSync " + req.getClass().getSimpleName() + " : HTTP " + status);
			// The server wants the device to provision again, and no body is read.
			if (status == 449)
			{
				bRepolicy.Value = true;
				return null;
			}
			if (status == 451)
			{
				Header loc = resp.getFirstHeader("X-MS-Location");
				if (loc != null)
				{
					CallLogger.Log("Mailbox moved to " + loc.getValue());
					// The location is static, so getURL sends every later request to it, from any
					// connection.
					ActiveSyncRequestBase.setRedirectLocation451(loc.getValue());
				}
				sbError.append("HTTP Error : 451\n");
				return null;
			}
			if (status != 200)
			{
				sbError.append("HTTP Error : " + status + " " + resp.getStatusLine().getReasonPhrase() + "\n");
				return null;
			}
			HttpEntity he = resp.getEntity();
			if (he == null)
				return null;
			InputStream is = he.getContent();
			Header enc = resp.getFirstHeader("Content-Encoding");
			if (enc != null && enc.getValue().toLowerCase().contains("gzip"))
				is = new GZIPInputStream(is);
			// This is checked before the empty-body test, so a zero-length attachment still gets
			// its file and is marked complete.
			if (req instanceof ASRequestGetAttachment)
			{
				saveAttachment(is, (String) additionalData);
				return null;
			}
			// One byte is peeked so that an empty 200 body returns null instead of failing in the
			// parser.
			PushbackInputStream pis = new PushbackInputStream(is, 1);
			int first = pis.read();
			if (first < 0)
				return null;
			pis.unread(first);
			ActiveSyncResponseBase r = ActiveSyncResponseBase.getResponseObject(req, additionalData);
			r.parse(pis, sbError);
			return r;
		}
		catch (SocketTimeoutException ex)
		{
			bTimedOut.Value = true;
			sbError.append("Timed out waiting for the server.\n");
			return null;
		}
		catch (ConnectTimeoutException ex)
		{
			bTimedOut.Value = true;
			sbError.append("Timed out connecting to the server.\n");
			return null;
		}
		catch (Exception ex)
		{
			// An abort through cw ends up here as an exception, and it is logged without the stack
			// trace.
			if (cw != null && cw.bForceKilled)
				CallLogger.Log("Request was stopped");
			else
				CallLogger.Log("ActiveSync request failed", ex);
			sbError.append("" + ex.getMessage() + "\n");
			return null;
		}
		finally
		{
			consume(resp);
			// The reference is cleared so that a later abort cannot reach a finished request.
			if (cw != null)
				cw.mRequest = null;
		}
	}

	/**
	 * As sendASRequest; when the server moves the mailbox (451), the request goes again to the new
	 * location.
	 */
	public ActiveSyncResponseBase sendASRequestWithRedirect(WakeLockWrapper wk, ActiveSyncRequestBase req,
			StringBuilder sbError, BoolWrapper bRepolicy, BoolWrapper bTimedOut, IntWrapper httpResult,
			Object additionalData, ConnectionWrapper cw)
	{
		ActiveSyncResponseBase r = sendASRequest(wk, req, sbError, bRepolicy, bTimedOut, httpResult, additionalData,
				cw);
		// There is only one retry. The second call's result stands even if it is another 451.
		if (httpResult.Value == 451 && ActiveSyncRequestBase.mRedirectLocation451 != null)
			r = sendASRequest(wk, req, sbError, bRepolicy, bTimedOut, httpResult, additionalData, cw);
		return r;
	}

	/**
	 * GetAttachment answers with the file itself; additionalData is "attachmentID\npath".
	 */
	private void saveAttachment(InputStream is, String additionalData) throws Exception
	{
		// The data must contain a "\n"; otherwise atts[1] throws before any file is created.
		String[] atts = additionalData.split("\n");
		String sAttachmentID = atts[0];
		String sDestinationPath = atts[1];
		// The storage-encryption policy for the destination decides both the name on disk and
		// whether bytes go through the cryptor.
		boolean bEncrypt = PolicyManager.polRequireStorageCardEncryption(sDestinationPath);
		File fl = new File(SecurityConfig.getRealAttachmentName(sDestinationPath, bEncrypt));
		fl.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(fl);
		ICryptor crypt = null;
		try
		{
			if (bEncrypt)
			{
				crypt = SecurityConfig.getCryptor(new File(sDestinationPath));
				crypt.beginWriting(fos);
			}
			byte[] buf = new byte[8192];
			int n;
			int total = 0;
			// Progress restarts at zero and is updated after each chunk. setComplete is reached
			// only when the whole stream was written and the file closed.
			AttachmentManager.setDownloadedSize(sAttachmentID, 0);
			while ((n = is.read(buf)) > 0)
			{
				if (crypt != null)
					crypt.writeBytes(buf, n);
				else
					fos.write(buf, 0, n);
				total += n;
				AttachmentManager.setDownloadedSize(sAttachmentID, total);
			}
			if (crypt != null)
				crypt.endWriting();
		}
		finally
		{
			fos.close();
		}
		AttachmentManager.setComplete(sAttachmentID);
	}

	private static void consume(HttpResponse resp)
	{
		if (resp == null)
			return;
		try
		{
			// Errors while draining are ignored, because the response is finished either way.
			EntityUtils.consume(resp.getEntity());
		}
		catch (Exception ex)
		{
		}
	}
}
