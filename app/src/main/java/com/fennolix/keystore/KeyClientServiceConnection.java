/*
 * Binds to a client's service through an explicit intent and, once the connection arrives, passes
 * one key and profile to that service's restoreKey method, then unbinds at once. sendKeys creates
 * a fresh connection holding the key and profile, and the system later calls onServiceConnected,
 * which does the transfer.
 */
package com.fennolix.keystore;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fennolix.nitroid.helpers.CallLogger;

//Connection used by the keystore: it binds the client service
//and calls a transaction on that service with the encryption key

public class KeyClientServiceConnection implements ServiceConnection
{
	IBinder mBinder = null;
	byte[] KeyToSend = null;
	String ProfileToSend=null;
	Context mContext=null;

	public KeyClientServiceConnection(Context c, String Profile, byte[] key)
	{
		KeyToSend = key;
		ProfileToSend = Profile;
		mContext=c;
	}

	/**
	 * Drops the binder if the remote process has died, so this reports false after a crash even
	 * before onServiceDisconnected runs.
	 */
	public boolean isConnected()
	{
		if (mBinder!=null)
		{
			if (!mBinder.isBinderAlive())
				mBinder=null;
		}

		return mBinder!=null;
	}



	@Override
	public void onServiceConnected(ComponentName name, IBinder service) 
	{
		mBinder=service;

		// With a null profile the service is still bound and then unbound, but no key is sent.
		if (ProfileToSend!=null)
			retrieveKeys(KeyToSend, ProfileToSend, service);

		// Unbinding here makes each connection single-use: the key is delivered by the synchronous
		// call above, before the binding is released.
		mContext.unbindService(this);

	}

	@Override
	public void onServiceDisconnected(ComponentName name) 
	{
		mBinder=null;
	}


	private boolean retrieveKeys(byte[] key, String Profile,IBinder service)
	{
		synchronized(mBinder)
		{
			try 
			{
				IKeyClientService mService  = IKeyClientService.Stub.asInterface(mBinder);
				mService.restoreKey(key, Profile);
				
				return true;
			}
			catch (Exception e) {
				CallLogger.Log("Keystore exception:"+e.getMessage());
			}
			return false;
		}

	}


	public static void sendKeys(Context ctx,String Profile,byte[] key,String ClientPackageName,String ClientServiceName)
	{
		KeyClientServiceConnection mConnection = new KeyClientServiceConnection(ctx,Profile, key);

		Intent intent = new Intent("KeyStoreClientIntent");
		 
		intent.setClassName(ClientPackageName, ClientServiceName);
	
		 
		// BIND_AUTO_CREATE starts the client service if needed; the key is sent later, on the
		// callback, not before this returns.
		ctx.bindService(intent, mConnection,Context.BIND_AUTO_CREATE);
	}




}
