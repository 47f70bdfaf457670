/*
 * Looks up PowerManager's isScreenOn once by reflection when the class loads, then calls it on the
 * app's power service. isScreenOn reports the screen as on whenever the method, the service or the
 * call is unavailable.
 */
package com.fennolix.reflectors;

import android.content.Context;
import android.os.PowerManager;

import com.fennolix.nitroid.MainApp;

import java.lang.reflect.Method;

public class PowerManagerReflector {
        
    private static Method mPowerManager_IsScreenOn;
    
    static{
        initPresence();
    }
    
    private static void initPresence(){
        try{
            // On failure the field stays null, which isScreenOn treats as unavailable.
            mPowerManager_IsScreenOn = PowerManager.class.getMethod("isScreenOn");
        }
        catch(NoSuchMethodException ex){
            
        }
        
        
    }
    
    public static boolean isScreenOn()
    {
        try
        {
            PowerManager mgr = (PowerManager)MainApp.Instance.getSystemService(Context.POWER_SERVICE);
            if (mgr != null && mPowerManager_IsScreenOn != null)
            {
                return (Boolean)mPowerManager_IsScreenOn.invoke(mgr);
            }
        }
        catch(Exception ex)
        {           
        }
        return true;
    }
}
