/*
 * This connection holds the binder of the agent's client service and uses it to register this app,
 * then records the agent as the active MDM. onServiceConnected stores the binder and registers
 * straight away, and onServiceDisconnected clears it, so isConnected follows the binding. A
 * register response with code 0 builds and saves an MDMMobileIron record, then reads it back
 * through MDMBase.load.
 */
package com.fennolix.mdm.mi;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.mi.service.aidl.IMIClientService;
import com.mi.service.aidl.RegisterRequest;
import com.mi.service.aidl.ServiceResponse;
import com.fennolix.mdm.MDMBase;
import com.fennolix.mdm.MDMMobileIron;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;

public class MIClientServiceConnection implements ServiceConnection {
 IBinder mBinder=null;
 
 public boolean isConnected()
 {
	 return mBinder!=null;
 }
 
	public void onServiceConnected(ComponentName arg0, IBinder service)  {
		
		mBinder=service;
		performRegistration();		
	}
	public void onServiceDisconnected(ComponentName arg0){
		mBinder=null;
	}
	
	
	
	public boolean performRegistration()
	{
		synchronized(mBinder){
			try {
				CallLogger.Log("MI Client service connected, registering");
				   IMIClientService mService = IMIClientService.Stub.asInterface(mBinder);
				   // The request passes this app's package name and MIAgentService's class name,
				   // the service the agent's commands arrive through.
				   RegisterRequest rr=new RegisterRequest("123456","TouchDown",MainApp.Instance.getPackageName(),MIAgentService.class.getName());
				   ServiceResponse resp=mService.register(rr);
				   CallLogger.Log("MI Client service register response : "+resp.getResponseCode()+":"+resp.getResponseMessage());
				   // Only response code 0 counts as registered; any other code returns false
				   // without saving anything.
				   if (resp.getResponseCode()==0){					   
					   onRegisterMDM("MobileIron", "com.mobileiron", "com.garravel.android.aidl.MDMClientService");
					   return true;
				   }
				   else {
					   return false;
				   }
				}catch (RemoteException e) {
					CallLogger.Log("MI Client service register exception:"+e.getMessage());
					
				}
		}
		
		return false;
	}
	
	protected void onRegisterMDM(String mdmMiCode,String mdmMiPackage,String mdmMiServiceclass)
	{
		
		MDMMobileIron mmi=new MDMMobileIron();
		mmi.mIsActive=true;
		mmi.mMDMID=mdmMiCode;
		mmi.mMDMName=mdmMiCode;
		mmi.mMDMPackage=mdmMiPackage;
		mmi.mMDMServiceClass=mdmMiServiceclass;
		mmi.mStatus=2;
		mmi.save();
		
		// Reads the stored record back only to log its name.
		MDMBase loaded=MDMBase.load();
		CallLogger.Log("Loading back :"+loaded.mMDMName);
		
	}
}
