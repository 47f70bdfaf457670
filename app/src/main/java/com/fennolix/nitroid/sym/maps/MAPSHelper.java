/*
 * Runs the Detective library's device-threat check and turns its result into six static flags,
 * each logged as an error-level message. RegisterMAPS is the only public call. It forwards to
 * detectiveInit, which stores the bit-reversed result and its binary text, then calls
 * DetectiveHelper once for each threat bit. Every call overwrites the shared static fields, so
 * they reflect only the latest check.
 */
package com.fennolix.nitroid.sym.maps;

import android.content.Context;
import android.util.Log;

import com.lanretro.mobile.Detective;

public class MAPSHelper {
	
	/**
	 * Holds the init result after Integer.reverse, so raw bit 31 lands on bit 0 (emulator), raw
	 * bit 30 on bit 1 (debug), and so on down to raw bit 26 on bit 5 (malware).
	 */
	private static int iAppProtection_Return_Value = 0;
    /**
     * Binary text of the reversed value; Integer.toBinaryString drops leading zeros, so a value of
     * 5 reads "101".
     */
    private static String sAppProtection_Return_Display;
    private static final String TAG = "MAPS with TD Demo:";
    
    private static boolean bRoot;
    private static boolean bDebug;
    private static boolean bEmulator;
    private static boolean bDev_Option;
    private static boolean bHide_Root;
    private static boolean bMalware;
    
    /**
     * Single-bit masks tested against the reversed value. Each is a distinct power of two, so
     * several threats can be reported from one result.
     */
    private static class DetectionConstants {
        public final static int CODE_SECURITY_EMULATOR         = 1;
        public final static int CODE_SECURITY_DEBUG            = 2;
        public final static int CODE_SECURITY_ROOT             = 4;
        public final static int CODE_SECURITY_DEV_OPTION       = 8;
        public final static int CODE_SECURITY_HIDE_ROOT        = 16;
        public final static int CODE_SECURITY_MALWARE          = 32; 
    }
    
    //Initializes the MAPS library and logs each threat flag found in its bit-reversed return value.
    private static void detectiveInit(Context ctx, String customerKey) {
        
        int iReturn = Detective.init(ctx, customerKey);
        // Example: a raw result of 0x20000000 (only bit 29 set) reverses to 4, which sets bRoot
        // and leaves the other five flags false.
        iAppProtection_Return_Value = Integer.reverse(iReturn);
        sAppProtection_Return_Display = Integer.toBinaryString(iAppProtection_Return_Value);
        
        // Each flag depends only on its own bit, so the order of these six checks changes only the
        // order of the log lines.
        bRoot = DetectiveHelper((iAppProtection_Return_Value & DetectionConstants.CODE_SECURITY_ROOT), DetectionConstants.CODE_SECURITY_ROOT 
                , "Device has been Rooted.", "Device has not been rooted.");
        
        bDebug = DetectiveHelper(iAppProtection_Return_Value & DetectionConstants.CODE_SECURITY_DEBUG, DetectionConstants.CODE_SECURITY_DEBUG
                , "Debugger is attached.", "No debugger is detected.");
        
        bEmulator = DetectiveHelper(iAppProtection_Return_Value & DetectionConstants.CODE_SECURITY_EMULATOR, DetectionConstants.CODE_SECURITY_EMULATOR
                , "It's running on an emulator.", "It's running on a physical device.");
        
        bDev_Option = DetectiveHelper(iAppProtection_Return_Value & DetectionConstants.CODE_SECURITY_DEV_OPTION, DetectionConstants.CODE_SECURITY_DEV_OPTION
                , "Dev Option is enabled.", "Dev Option is not enabled.");
        
        bHide_Root = DetectiveHelper(iAppProtection_Return_Value & DetectionConstants.CODE_SECURITY_HIDE_ROOT, DetectionConstants.CODE_SECURITY_HIDE_ROOT
                , "Attempt to hide the root fact", "No intention to hide the rooted status.");
        
        bMalware = DetectiveHelper(iAppProtection_Return_Value & DetectionConstants.CODE_SECURITY_MALWARE, DetectionConstants.CODE_SECURITY_MALWARE
                , "There is malware on the devcie", "There is no malware on the devcie.");
    }
    
    /**
     * Returns true when iChecker shares any bit with iConstant. It logs the matching message at
     * error level in both cases, so every check leaves exactly one log line.
     */
    private static boolean DetectiveHelper(int iChecker, int iConstant, String strOutput_True, String strOutput_False) {
    	
    	boolean bResult =  (iChecker & iConstant) != 0;
    	if (bResult) {
    		Log.e(TAG, strOutput_True);
        } else {
        	Log.e(TAG, strOutput_False);
        }
    	
    	return bResult;
    }
    
    //Entry point for MAPS: runs detectiveInit with the given customer id.
    public static void RegisterMAPS(Context ctx, String customerID) {
    	detectiveInit(ctx, customerID);
    }
    
}
