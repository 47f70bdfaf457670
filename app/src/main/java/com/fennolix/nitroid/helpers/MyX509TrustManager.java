package com.fennolix.nitroid.helpers;

import java.io.FileInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Checks a server's certificate with the device's trust store; a certificate the device does not
 * trust is still accepted when it is the one saved for this host (FakeX509TrustManager).
 */
public class MyX509TrustManager implements X509TrustManager
{
	protected String mHost;

	protected MyX509TrustManager(String host)
	{
		mHost = host;
	}

	public static MyX509TrustManager getInstance(String host)
	{
		return new MyX509TrustManager(host);
	}

	/**
	 * The system trust manager is built on first use and shared through MyTrustManagerFactory.
	 * When it still is null afterwards, every check below rejects instead of passing.
	 */
	protected X509TrustManager getSystemTrustManager()
	{
		if (MyTrustManagerFactory.systemTrustManager == null)
			MyTrustManagerFactory.initializeTrustManager(false);
		return MyTrustManagerFactory.systemTrustManager;
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
	{
		X509TrustManager tm = getSystemTrustManager();
		if (tm == null)
			throw new CertificateException("No trust manager");
		tm.checkClientTrusted(chain, authType);
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
	{
		// The chain is recorded before any check, so it is still available when the check below
		// throws.
		MyTrustManagerFactory.setLastCertChain(chain);
		try
		{
			X509TrustManager tm = getSystemTrustManager();
			if (tm == null)
				throw new CertificateException("No trust manager");
			tm.checkServerTrusted(chain, authType);
		}
		catch (CertificateException ex)
		{
			// A chain the device rejects is accepted only when its leaf certificate equals the one
			// saved for mHost; otherwise the device's own exception is rethrown unchanged.
			if (!isSavedCertificate(chain))
				throw ex;
		}
	}

	/**
	 * Only chain[0] is compared. A missing trust file, unreadable data or any other failure counts
	 * as not saved.
	 */
	protected boolean isSavedCertificate(X509Certificate[] chain)
	{
		if (mHost == null || chain == null || chain.length == 0)
			return false;
		try
		{
			FileInputStream fis = new FileInputStream(FakeX509TrustManager.getTrustFile(mHost));
			X509Certificate saved = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(fis);
			fis.close();
			return saved.equals(chain[0]);
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	public X509Certificate[] getAcceptedIssuers()
	{
		X509TrustManager tm = getSystemTrustManager();
		return tm == null ? new X509Certificate[0] : tm.getAcceptedIssuers();
	}
}
