/*
 * Receives a broadcast carrying a profile ID and a continuation key, and passes both to
 * PINManager. If the key is accepted, it sets a static flag, queues refreshes of the email,
 * calendar, contacts, tasks and main views, then performs them. haveContinuationToken reads and
 * clears that flag, so only the first caller after a receipt sees true.
 */
package com.fennolix.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennolix.crypto.PINManager;
import com.fennolix.libraries.data.DBHelpers;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.RefreshManager;
import com.fennolix.nitroid.helpers.RefreshableView;

public class TokenHandler extends BroadcastReceiver {
	/**
	 * The flag is static and process-wide; the receiver sets it and haveContinuationToken consumes
	 * it.
	 */
	public static boolean bTokenReceived = false;
	
	@Override
	public void onReceive(Context ctx, Intent intent) {
		
		if (!DBHelpers.checkDBExists()) return;
		
		String ProfileID = intent.getStringExtra("windroid.extra.CONTINUATION_PROFILE");
		byte[] continuationKey = intent.getByteArrayExtra("windroid.extra.CONTINUATION_KEY");

		processContinuationToken(ProfileID, continuationKey);
	}	

	private void processContinuationToken(String profile, byte[] token) 
	{
	CallLogger.Log(true,"Continuation key received..");

	if ((profile != null) && 
        (token != null))
	{	
		// The flag and refreshes follow only a true result. Missing extras or a rejected key leave
		// the flag unchanged and log only the first message.
		if (PINManager.setSecurityToken(token, profile))
		{
			TokenHandler.bTokenReceived = true;
			
			CallLogger.Log(true,"Continuation key received and set, refreshing views!");
			
			RefreshManager.RequestViewRefresh(RefreshableView.VIEW_TYPE.EmailList);
			RefreshManager.RequestViewRefresh(RefreshableView.VIEW_TYPE.Calendar);
			RefreshManager.RequestViewRefresh(RefreshableView.VIEW_TYPE.ContactsList);
			RefreshManager.RequestViewRefresh(RefreshableView.VIEW_TYPE.Tasks);
			RefreshManager.RequestViewRefresh(RefreshableView.VIEW_TYPE.MainScreen);
			
			// All the view requests are queued first, then handled in this single refresh.
			RefreshManager.performRefresh();
		}
	}
	}
	
	/**
	 * A one-shot check: after one receipt, two calls in a row return true, then false.
	 */
	public static boolean haveContinuationToken()
	{
     boolean bResult = false;
     
     if (TokenHandler.bTokenReceived) 
     {
    	 bResult = true;
    	 TokenHandler.bTokenReceived = false;
     }
     
     return bResult;
     
	}	
}
