/*
 * Sends a stored command string to a bound agent service over its binder and reduces the reply to
 * a boolean. It returns true only when a response arrives with code 0. A null reply, a nonzero
 * code or a RemoteException each give false after a log line.
 */
package com.garravel.android.aidl;

import android.os.IBinder;
import android.os.RemoteException;

import com.fennolix.nitroid.helpers.CallLogger;

public class CommandBase {
	String mCommandXML = null;
	public CommandBase(String cmd)
	{
		mCommandXML = cmd;
	}
	public boolean runCommand(IBinder mBinder)
	{
	   // Locking on the binder object keeps commands that go through the same binder from
	   // overlapping, since the subclasses lock on it too.
	   synchronized(mBinder)
	   {
	     try {
		    IMDMAgentService mService = IMDMAgentService.Stub.asInterface(mBinder);
		  
		    ServiceResponse resp = mService.doCommand(mCommandXML);
		    
		    if (resp == null)
		    {
		    	CallLogger.Log("MDM Agent command response : null");
		    	return false;
		    }
		    else
		    {
			    CallLogger.Log("MDM Agent command response : " + resp.getResponseCode() + ":" + resp.getResponseMessage());
			    if (resp.getResponseCode() != 0) return false;
			    CallLogger.Log("Success");
		    }
		   return true;
		   } catch (RemoteException e) {
			CallLogger.Log("MDM Agent command exception:" + e.getMessage());
		    }		
		 return false;
	   }		
	}
}
