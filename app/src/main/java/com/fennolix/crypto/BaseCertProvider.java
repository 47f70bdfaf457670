/*
 * Defines a certificate provider in which every method reports nothing available: the lookup,
 * provider ID, card certificate list and key store return null, and the status checks return
 * false.
 */
package com.fennolix.crypto;

import com.fennolix.data.appobjects.SMIMECerts;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.ArrayList;

public class BaseCertProvider {

	
	public static BaseCertProvider getInstalledProvider()
	{
		return null;
	}
	
	public boolean isInstalled()
	{
		return false;
	}
	
	public boolean initialize()
	{
		return false;
	}
	
	public boolean isReady()
	{
		return false;
	}
	
	public String getProviderID()
	{
		return null;
	}
	
	public ArrayList<SMIMECerts> getCertsOnCard()
	{
		return null;
	}
	
	public static KeyStore getKeyStore(SMIMECerts cert, StringBuilder keypwd) throws KeyStoreException
	{
		return null;
	}
	
	
}
