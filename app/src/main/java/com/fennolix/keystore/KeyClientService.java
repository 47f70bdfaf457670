/*
 * A bound Android service that receives a key and profile ID through IKeyClientService. When
 * PINManager accepts the key, it queues refreshes for five views, runs them and raises a one-shot
 * static flag. haveContinuationToken lets app code consume that flag.
 */
package com.fennolix.keystore;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.fennolix.crypto.PINManager;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.RefreshManager;
import com.fennolix.nitroid.helpers.RefreshableView;

//This service is bound by the keystore to hand back the continuation key
//so the KeyClientService inside this app gets the key.

public class KeyClientService extends Service
{
	/**
	 * Static, so it is shared by every instance. restoreKey sets it and haveContinuationToken
	 * clears it.
	 */
	private static boolean ReceivedKey=false;

	/**
	 * Read-and-clear: the first call after a successful restore returns true, and later calls
	 * return false until the next one.
	 */
	public static boolean haveContinuationToken()
	{
		boolean bRet = ReceivedKey;

		if (bRet)
			ReceivedKey=false;

		return bRet;

	}


	private final IKeyClientService.Stub mBinder = new IKeyClientService.Stub()
	{
		@Override
		public void restoreKey(byte[] Key,String Profile) throws RemoteException
		{
			CallLogger.Log(true,"Key has been returned from Keystore!");
			// With a null key or profile, only the log line above runs and the flag stays
			// unchanged.
			if (Key!=null && Profile!=null)
			{
				//set the security id
				if (PINManager.setSecurityToken(Key, Profile)==true)
				{
					//tell the app about this
					CallLogger.Log(true,"Continuation key received and set from service, refreshing views!");
					RefreshManager.RequestViewRefresh(RefreshableView.VIEW_TYPE.EmailList);
					RefreshManager.RequestViewRefresh(RefreshableView.VIEW_TYPE.Calendar);
					RefreshManager.RequestViewRefresh(RefreshableView.VIEW_TYPE.ContactsList);
					RefreshManager.RequestViewRefresh(RefreshableView.VIEW_TYPE.Tasks);
					RefreshManager.RequestViewRefresh(RefreshableView.VIEW_TYPE.MainScreen);

					RefreshManager.performRefresh();
					// Set only after the refresh and only when setSecurityToken returned true.
					ReceivedKey=true;
				}
			}


		}
	};






	@Override
	public IBinder onBind(Intent intent)
	{
		CallLogger.Log("Bound key Client service");
		// Every bind receives the same binder object.
		return mBinder;
	}



}
