/*
 * Keeps one key per profile in memory, with the package and service class of the client that
 * should get it back. Remote callers use the binder's storeKey to add or replace an entry, which
 * also starts this service so it outlives its bindings. retrieveKey sends every stored key back to
 * its client through KeyClientServiceConnection.
 */
package com.fennolix.keystore;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.fennolix.nitroid.helpers.CallLogger;

import java.util.ArrayList;

public class KeyStoreService extends Service
{
	/**
	 * Static, so it is shared by all instances of the service and empty again whenever the process
	 * restarts.
	 */
	protected static ArrayList<KeyInformation> KeyStore = new ArrayList<KeyInformation>();

	@Override
	public IBinder onBind(Intent intent) 
	{
		CallLogger.Log("Bound keystore service");
		return mBinder;
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		CallLogger.Log(true,"keystore service onStartReceived");
		
		// START_STICKY asks the system to restart the service after it is killed, but the keys
		// held in memory are not restored.
		return START_STICKY;
	}


	protected void addKeyInfo(byte[] key,String ProfileID,String KeyClientPackage,String KeyClientServiceClass)
	{
		//find out whether or not we already have an entry for that profile
		boolean bFound=false;

		for (KeyInformation ki: KeyStore)
		{
			// Storing profile "A" twice updates its one entry, so the list never holds two entries
			// for the same profile.
			if (ki.ProfileID.equals(ProfileID)==true)
			{
				ki.Key=key;
				ki.ClientPackageName=KeyClientPackage;
				ki.ClientServiceName=KeyClientServiceClass;
				bFound=true;
				break;
			}
		}

		if (bFound==false)
		{
			KeyInformation ki = new KeyInformation();
			ki.Key=key;
			ki.ClientPackageName=KeyClientPackage;
			ki.ClientServiceName=KeyClientServiceClass;
			ki.ProfileID=ProfileID;
			KeyStore.add(ki);
		}

		//start the service explicitly so it keeps running beyond its bindings
		Intent ServiceIntent = new Intent(this,this.getClass());
		startService(ServiceIntent);
	}



	protected void reflectKeys()
	{
		// Each entry gets its own binding, and delivery happens later on each callback.
		for (KeyInformation ki: KeyStore)
		{
			KeyClientServiceConnection.sendKeys(this,ki.ProfileID, ki.Key,ki.ClientPackageName,ki.ClientServiceName);
		}
	}



	private final IKeyStoreService.Stub mBinder = new IKeyStoreService.Stub()
	{
		@Override
		public void storeKey(byte[] Key,String ProfileID,String KeyClientPackage,String KeyClientServiceClass) throws RemoteException
		{
			addKeyInfo(Key, ProfileID,KeyClientPackage,KeyClientServiceClass);
			CallLogger.Log(true,"Key has been added to Keystore!");
		}

		@Override
		public boolean retrieveKey() throws RemoteException
		{
			CallLogger.Log(true,"Requesting key from Keystore!");
			reflectKeys();
			// Returns true even if no key is ever delivered, since sending happens asynchronously.
			return true;
		}
	};






}
