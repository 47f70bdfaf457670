package com.fennolix.nitroid.helpers;

import com.fennolix.attachments.DownloadStatus;
import com.fennolix.servicemanager.IntWrapper;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.HeaderGroup;

/**
 * Downloads a URL with a GET, into a file (when a path is given) or into a string. The optional
 * DownloadStatus follows the progress; cookies can be carried from one helper to the next.
 */
public class HTTPHelper
{
	protected String mURL;
	protected String mFilePath;
	protected DownloadStatus mStatus;
	/**
	 * Null until setCookies is called or a download runs; after that it holds the client's cookies
	 * from the last response.
	 */
	protected List<Cookie> mCookies = null;

	public HTTPHelper(String url, String filePath, DownloadStatus ds)
	{
		mURL = url;
		mFilePath = filePath;
		mStatus = ds;
	}

	public List<Cookie> getCookies()
	{
		return mCookies;
	}

	public void setCookies(List<Cookie> cookies)
	{
		mCookies = cookies;
	}

	public boolean startDownload(StringBuilder sbError, StringBuilder sbResult)
	{
		return startDownload(sbError, sbResult, null, null);
	}

	/**
	 * Runs the request. True when the server answered 2xx and the body was stored; the HTTP code
	 * and the response headers are handed back when wrappers are given.
	 */
	public boolean startDownload(StringBuilder sbError, StringBuilder sbResult, IntWrapper httpCode, HeaderGroup respHeaders)
	{
		DefaultHttpClient client = new DefaultHttpClient();
		OutputStream out = null;
		try
		{
			// Cookies from an earlier helper are loaded before the request, so a session started
			// there carries over.
			if (mCookies != null)
				for (Cookie c : mCookies)
					client.getCookieStore().addCookie(c);

			HttpResponse resp = client.execute(new HttpGet(mURL));
			int code = resp.getStatusLine().getStatusCode();
			if (httpCode != null)
				httpCode.Value = code;
			if (respHeaders != null)
				for (Header h : resp.getAllHeaders())
					respHeaders.addHeader(h);
			// Taken before the status check, so cookies set by a failed response are still handed
			// on.
			mCookies = client.getCookieStore().getCookies();

			HttpEntity ent = resp.getEntity();
			if (code < 200 || code >= 300)
			{
				if (sbError != null)
					sbError.append("Server returned code :" + code);
				if (ent != null)
					ent.consumeContent();
				return false;
			}

			if (mStatus != null && ent != null)
				mStatus.setMaxSize((int) ent.getContentLength());

			out = (mFilePath != null) ? new FileOutputStream(mFilePath) : new ByteArrayOutputStream();
			int total = 0;
			if (ent != null)
			{
				InputStream in = ent.getContent();
				byte[] buff = new byte[8192];
				int n;
				// read returns -1 only at end of stream; a 0-byte read just loops.
				while ((n = in.read(buff)) >= 0)
				{
					out.write(buff, 0, n);
					total += n;
					if (mStatus != null)
						mStatus.setDownloaded(total);
				}
				in.close();
			}
			out.close();
			if (mFilePath == null && sbResult != null)
				sbResult.append(((ByteArrayOutputStream) out).toString("UTF-8"));
			// Cleared so that the finally block doesn't close the stream a second time.
			out = null;
			return true;
		}
		catch (Exception ex)
		{
			if (sbError != null)
				sbError.append(ex.getMessage());
			return false;
		}
		finally
		{
			try
			{
				if (out != null)
					out.close();
			}
			catch (Exception ex)
			{
			}
			// Completion is reported after success, failure and exception alike.
			if (mStatus != null)
				mStatus.setComplete();
			// Each call uses a new client; shutting down its manager frees its connections.
			client.getConnectionManager().shutdown();
		}
	}
}
