/*
 * Asks a bound client service for its configuration through requestConfig, without locking on the
 * binder. When the reply is null or carries a nonzero code, it shows a toast saying configuration
 * is not ready instead of only logging.
 */
package com.garravel.android.aidl;

import android.os.IBinder;
import android.os.RemoteException;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.UIHelpers;

public class CommandRequestConfig extends CommandBase {
	
	public CommandRequestConfig() {
		super(null);
	}
	
	public boolean runCommand(IBinder mBinder)
	{
	     try {
		    IMDMClientService mService = IMDMClientService.Stub.asInterface(mBinder);
		  
		    ServiceResponse resp = mService.requestConfig();
		    
		    if (resp == null)
		    {
				UIHelpers.showToast(MainApp.Instance, MainApp.getResString(R.string.configuration_is_not_ready_please_try_again_later_));
		    }
		    else
		    {
			    CallLogger.Log("MDM Client Config complete response : " + resp.getResponseCode() + ":" + resp.getResponseMessage());
			    if (resp.getResponseCode() != 0)
			    {
					UIHelpers.showToast(MainApp.Instance, MainApp.getResString(R.string.configuration_is_not_ready_please_try_again_later_));
			    } else {
			    	return true;
			    }
		    }
		   } catch (RemoteException e) {
			CallLogger.Log("MDM Client configuration complete exception:" + e.getMessage());
		    }		
		 // This line is reached after a null reply, a nonzero code or a RemoteException, so only
		 // code 0 returns true.
		 return false;
	}	
}
