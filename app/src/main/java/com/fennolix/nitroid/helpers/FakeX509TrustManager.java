package com.fennolix.nitroid.helpers;

import java.io.File;
import java.io.FileOutputStream;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * A trust manager that accepts any server certificate, for hosts the user chose to trust. Its
 * statics find out whether a server's certificate is trusted by the device, and save a server's
 * certificate so that the host is trusted from then on (ConnectionUtils looks for that file).
 */
public class FakeX509TrustManager implements javax.net.ssl.X509TrustManager
{
	/**
	 * Connect and read timeout for the probes below, in milliseconds (30 seconds).
	 */
	static final int TIMEOUT = 30000;

	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
	{
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
	{
		// Hands the presented chain to MyTrustManagerFactory before the handshake goes on.
		MyTrustManagerFactory.setLastCertChain(chain);
	}

	public X509Certificate[] getAcceptedIssuers()
	{
		return new X509Certificate[0];
	}

	// The file that marks a host (host or host:port) as trusted.
	static File getTrustFile(String host)
	{
		// A colon isn't kept in the file name, so "host:8443" becomes trust_host_8443.cer.
		return new File(String.format("/data/data/com.fennolix.droid20.nitroid/trust_%s.cer", host.replace(':', '_')));
	}

	static int getPort(String host)
	{
		// Without a port in the string, the HTTPS port 443 is used.
		return ConnectionUtils.portFromHostOrDefault(host, 443);
	}

	static String getHost(String host)
	{
		int idx = host.indexOf(':');
		// Everything before the first colon, or the whole string when there is none.
		return idx < 0 ? host : host.substring(0, idx);
	}

	static SSLSocket connect(SSLSocketFactory sf, String host) throws Exception
	{
		SSLSocket sock = (SSLSocket) sf.createSocket();
		// The plain connect bounds the TCP connect by TIMEOUT before any TLS starts.
		sock.connect(new java.net.InetSocketAddress(getHost(host), getPort(host)), TIMEOUT);
		// Reads also time out, so a silent server can't hold the handshake forever.
		sock.setSoTimeout(TIMEOUT);
		// The same factory wraps the connected socket with autoClose true, so closing the result
		// closes the first socket too.
		sock = (SSLSocket) sf.createSocket(sock, getHost(host), getPort(host), true);
		// The handshake runs here so that a rejection reaches the caller as an exception.
		sock.startHandshake();
		return sock;
	}

	/**
	 * True when the server at the URL presents a certificate the device does not trust (an
	 * unknown issuer, or a name that doesn't match the host). A server that can't be reached
	 * counts as not untrusted: the account check that follows reports that error.
	 */
	public static boolean certIsUntrusted(String userID, String password, String agent, String domain, String url)
	{
		String host = StoopidHelpers.getHostNameOnly(url);
		if (StoopidHelpers.isNullOrEmpty(host))
			return false;
		try
		{
			SSLSocket sock = connect((SSLSocketFactory) SSLSocketFactory.getDefault(), host);
			// A handshake that passes can still be for another name, so the session is checked
			// against the bare host without its port.
			boolean bNameOK = HttpsURLConnection.getDefaultHostnameVerifier().verify(getHost(host), sock.getSession());
			sock.close();
			return !bNameOK;
		}
		catch (SSLHandshakeException ex)
		{
			CallLogger.Log("Certificate of " + host + " is not trusted: " + ex.getMessage());
			// A failed handshake with the default factory means the device's trust store rejected
			// the chain.
			return true;
		}
		catch (Exception ex)
		{
			CallLogger.Log("Checking certificate of " + host + " failed: " + ex.getMessage());
			return false;
		}
	}

	// Fetches the server's certificate and keeps it, which makes the host trusted.
	public static boolean saveHostCertificate(String url)
	{
		String host = StoopidHelpers.getHostNameOnly(url);
		if (StoopidHelpers.isNullOrEmpty(host))
			return false;
		try
		{
			SSLContext ctx = SSLContext.getInstance("TLS");
			FakeX509TrustManager tm = new FakeX509TrustManager();
			// Any chain passes here, so the certificate of a server the device doesn't trust can
			// still be read.
			ctx.init(null, new TrustManager[] { tm }, null);
			SSLSocket sock = connect(ctx.getSocketFactory(), host);
			java.security.cert.Certificate[] chain = sock.getSession().getPeerCertificates();
			sock.close();
			if (chain == null || chain.length == 0)
				return false;
			FileOutputStream fos = new FileOutputStream(getTrustFile(host));
			// Only the server's own certificate, the first in the chain, is kept, DER-encoded.
			fos.write(chain[0].getEncoded());
			fos.close();
			return true;
		}
		catch (Exception ex)
		{
			CallLogger.Log("Saving certificate of " + host + " failed: " + ex.getMessage());
			return false;
		}
	}

	// True when a certificate was saved for the server of the URL.
	public static boolean checkHostTrusted(String url)
	{
		String host = StoopidHelpers.getHostNameOnly(url);
		// Only the file's existence counts; its contents are not read here.
		return !StoopidHelpers.isNullOrEmpty(host) && getTrustFile(host).exists();
	}
}
