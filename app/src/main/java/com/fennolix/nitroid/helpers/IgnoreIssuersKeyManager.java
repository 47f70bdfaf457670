package com.fennolix.nitroid.helpers;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

/**
 * Offers the client certificate whatever issuers the server names in its certificate request:
 * servers often send a list that leaves out the CA of the user's certificate.
 */
public class IgnoreIssuersKeyManager implements X509KeyManager
{
	protected X509KeyManager mKeyManager;

	public IgnoreIssuersKeyManager(X509KeyManager km)
	{
		mKeyManager = km;
	}

	public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket)
	{
		// Null issuers make the wrapped manager consider every alias of the key type.
		return mKeyManager.chooseClientAlias(keyType, null, socket);
	}

	public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket)
	{
		// For the server side, the issuers pass through unchanged.
		return mKeyManager.chooseServerAlias(keyType, issuers, socket);
	}

	public X509Certificate[] getCertificateChain(String alias)
	{
		return mKeyManager.getCertificateChain(alias);
	}

	public String[] getClientAliases(String keyType, Principal[] issuers)
	{
		// As in chooseClientAlias, the issuer list is dropped.
		return mKeyManager.getClientAliases(keyType, null);
	}

	public PrivateKey getPrivateKey(String alias)
	{
		return mKeyManager.getPrivateKey(alias);
	}

	public String[] getServerAliases(String keyType, Principal[] issuers)
	{
		return mKeyManager.getServerAliases(keyType, issuers);
	}
}
