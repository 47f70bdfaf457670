/*
 * Runs a remote data wipe on a background thread each time the service is started, holding a
 * partial wake lock while it calls the provider for the "Exchange Mail" account. Two boolean flags
 * are taken from the start intent's extras. Afterwards it can send an ordered broadcast back to a
 * management component, then stops and kills its own process. On an exception it logs the error
 * and only stops.
 */
package com.fennolix.daemon;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.os.PowerManager;

import com.fennolix.libraries.data.DBHelpers;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

public class WiperService extends Service {	

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
		// Every database this context opens goes through DBHelpers, which creates it if absent.
		return DBHelpers.openDBCreateIfAbsent(this, name, mode, factory);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

    @Override
    public void onStart(Intent intent, int startId){
        super.onStart(intent, startId);

        // A final copy lets the anonymous thread read the intent.
        final Intent localIntent = intent;
        
        Thread t = new Thread()
        {
        	public void run() { 
		
        		PowerManager pm = (PowerManager) WiperService.this.getSystemService(Context.POWER_SERVICE);
        		PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "Wipe Data service");

        		try
        		{

        			mWakeLock.acquire();
        			
        			BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(MainApp.Instance,"Exchange Mail"); 
        			
        			// Absent extras count as false; the third argument is always false.
        			bsp.remoteWipeData("WIPE request from MDM",
        					localIntent.getBooleanExtra("MGMT_PARAM_WIPE_SD", false),
        					false,
        					localIntent.getBooleanExtra("MGMT_PARAM_NO_WIPE_SD", false));

        			// Send a response to the requesting management component

        			String ResponsePackage = localIntent.getStringExtra("MGMT_PACKAGE_NAME");
        			String ResponseReceiver = localIntent.getStringExtra("MGMT_WIPE_RESPONSE_CLASS");

        			// The reply is sent only when both the package and the receiver class are
        			// given.
        			if (!StoopidHelpers.isNullOrEmpty(ResponsePackage) &&
        				!StoopidHelpers.isNullOrEmpty(ResponseReceiver))
        			{
        				Intent resp = new Intent("MGMT_COMMAND");
            			resp.setComponent(new ComponentName(ResponsePackage, ResponseReceiver));
            			resp.putExtra("MGMT_WIPE_RESPONSE", 2);
            			WiperService.this.sendOrderedBroadcast(resp, null);
        			}
        			
        			WiperService.this.stopSelf();
        			
					// Ends the whole process, not just this service.
					android.os.Process.killProcess(android.os.Process.myPid() );
        		}
        		catch (Exception ex)
        		{
        			// This path sends no reply and leaves the process running.
        			CallLogger.Log("Exception wiping data", ex);
        			WiperService.this.stopSelf();
        		}
        		finally
        		{
        			mWakeLock.release();
        		}
        	}
        };
        
        t.start();
        
    }
}
