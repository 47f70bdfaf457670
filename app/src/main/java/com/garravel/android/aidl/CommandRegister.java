/*
 * Sends a RegisterRequest to a bound client service through doRegister. It logs the code and
 * message it gets back and returns true only for a non-null response with code 0.
 */
package com.garravel.android.aidl;

import android.os.IBinder;

import com.fennolix.nitroid.helpers.CallLogger;

public class CommandRegister extends CommandBase {
	RegisterRequest mRequest = null;

	public CommandRegister(RegisterRequest req) {
		super(null);
		mRequest = req;
	}

	public boolean runCommand(IBinder mBinder) {
		synchronized (mBinder) {
			try {
				CallLogger.Log("Going to call doRegister");
				IMDMClientService mService = IMDMClientService.Stub
						.asInterface(mBinder);

			
					ServiceResponse resp = mService.doRegister(mRequest);
					if (resp == null) {
						CallLogger.Log("MDM Client Config response : null");
						return false;
					} else {
						CallLogger.Log("MDM Client Config response : "
								+ resp.getResponseCode() + ":"
								+ resp.getResponseMessage());
						if (resp.getResponseCode() != 0)
							return false;
						CallLogger.Log("Success");
					}
				
				return true;
			} catch (Exception e) {
				CallLogger.Log("MDM Client configuration exception:" + e.getMessage());
			}
			return false;
		}
	}
}
