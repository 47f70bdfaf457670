/*
 * Tells a bound client service that configuration has finished for one correlation ID. It calls
 * configComplete instead of sending a command string, and it returns true only for a non-null
 * response with code 0.
 */
package com.garravel.android.aidl;

import android.os.IBinder;
import android.os.RemoteException;

import com.fennolix.nitroid.helpers.CallLogger;

public class CommandConfigComplete extends CommandBase {
	String CorrelationID = null;
	
	public CommandConfigComplete(String coid) {
		// No command string is needed, so the base field stays null and only the correlation ID is
		// sent.
		super(null);
		CorrelationID = coid;
	}
	
	public boolean runCommand(IBinder mBinder)
	{
	   synchronized(mBinder)
	   {
	     try {
		    IMDMClientService mService = IMDMClientService.Stub.asInterface(mBinder);
		  
		    ServiceResponse resp = mService.configComplete(CorrelationID);
		    
		    if (resp == null)
		    {
		    	CallLogger.Log("MDM Client Config complete response : null");
		    	return false;
		    }
		    else
		    {
			    CallLogger.Log("MDM Client Config complete response : " + resp.getResponseCode() + ":" + resp.getResponseMessage());
			    if (resp.getResponseCode() != 0) return false;
			    CallLogger.Log("Success");
		    }
		   return true;
		   } catch (RemoteException e) {
			CallLogger.Log("MDM Client configuration complete exception:" + e.getMessage());
		    }		
		 return false;
	   }		
	}	
}
