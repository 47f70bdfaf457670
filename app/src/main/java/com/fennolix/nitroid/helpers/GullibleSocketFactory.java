package com.fennolix.nitroid.helpers;

import com.fennolix.nitroid.MainApp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * SSL sockets for one Exchange host: with bTrustAll any server certificate is believed (the user
 * chose to trust the host), else the device's trust store plus the host's saved certificate
 * decide; with bClientCerts the user's client certificate is offered. When
 * MainApp.bWeakLollipopCiphers is set, every cipher suite the device has is enabled, for old
 * servers.
 */
public class GullibleSocketFactory implements LayeredSocketFactory
{
	protected String mHost;
	protected boolean mTrustAll;
	protected SSLContext mContext;

	public GullibleSocketFactory(String host, boolean bTrustAll, boolean bClientCerts) throws KeyManagementException, NoSuchAlgorithmException
	{
		mHost = host;
		mTrustAll = bTrustAll;
		TrustManager tm = bTrustAll ? new FakeX509TrustManager() : MyTrustManagerFactory.getFactory(host);
		KeyManager[] kms = null;
		// Without a key manager for the host, no client certificate is offered, even with
		// bClientCerts.
		if (bClientCerts && MyTrustManagerFactory.getKeyManagerFactory(host) != null)
			kms = new KeyManager[] { MyTrustManagerFactory.getKeyManagerFactory(host) };
		mContext = SSLContext.getInstance("TLS");
		// A null SecureRandom lets the platform pick its default.
		mContext.init(kms, new TrustManager[] { tm }, null);
	}

	protected SSLSocket prepare(Socket s)
	{
		SSLSocket sock = (SSLSocket) s;
		if (MainApp.bWeakLollipopCiphers)
			sock.setEnabledCipherSuites(sock.getSupportedCipherSuites());
		return sock;
	}

	protected void verify(SSLSocket sock, String host) throws IOException
	{
		if (mTrustAll)
			return;
		// The name check needs the session, so the handshake is forced here instead of on the
		// first read or write.
		sock.startHandshake();
		if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sock.getSession()))
		{
			// The socket is closed before throwing, so a rejected connection isn't left open.
			sock.close();
			throw new SSLException("Host name " + host + " does not match the certificate");
		}
	}

	public Socket createSocket() throws IOException
	{
		return prepare(mContext.getSocketFactory().createSocket());
	}

	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException
	{
		SSLSocket ssl = (SSLSocket) (sock != null ? sock : createSocket());
		// Binds only when a local address or port was asked for; a negative port means any port.
		if (localAddress != null || localPort > 0)
			ssl.bind(new InetSocketAddress(localAddress, localPort < 0 ? 0 : localPort));
		// Both timeouts come from the HttpClient params, where 0 means wait without limit.
		ssl.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
		ssl.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
		verify(ssl, host);
		return ssl;
	}

	public boolean isSecure(Socket sock) throws IllegalArgumentException
	{
		// Every socket from this factory is an SSL socket.
		return true;
	}

	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
	{
		// Layers SSL over a socket that is already connected; the same cipher setup and name check
		// apply.
		SSLSocket ssl = prepare(mContext.getSocketFactory().createSocket(socket, host, port, autoClose));
		verify(ssl, host);
		return ssl;
	}
}
