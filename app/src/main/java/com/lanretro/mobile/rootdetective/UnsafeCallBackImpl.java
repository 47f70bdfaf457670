/*
 * Responds to protection checks by reporting the checks that policy marks for shutdown, then
 * refreshes metadata, schedules malware scans and fetches policy. runChecks filters the requested
 * check bits through PolicyManager2.isFlagShutdown. recordThreats turns the surviving bits into a
 * JSON threat list and passes it to Utility.reportDeviceStatus.
 */
package com.lanretro.mobile.rootdetective;

import android.content.Context;
import android.util.Log;

import com.lanretro.mobile.PolicyManager2;
import com.lanretro.mobile.Utility;
import com.lanretro.mobile.malware.MalwareScanScheduler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnsafeCallBackImpl implements ThreatCallback {
    private Context appContext = null;

    public UnsafeCallBackImpl(Context appContext) {
        // Stores the application context rather than the one passed in; AttachCallback uses it.
        this.appContext = appContext.getApplicationContext();
    }

    /**
     * Task to record threat
     */

    private void recordThreats(Context context, int flags) {
        JSONObject threat = null;
        try {
            JSONArray threats = new JSONArray();
            // Only bits 0x2 and 0x1 produce threat entries; the other bits still trigger a report
            // below.
            if ((flags & 0x2) != 0) {
                threats.put(
                    new JSONObject().put("threat", "Debugger").put("response", "shutdown"));
            }
            
            if ((flags & 0x1) != 0) {
                threats.put(new JSONObject().put("threat", "Emulator").put("response", "shutdown"));
            }
    
            long timeStamp = System.currentTimeMillis();
            if (threats.length() > 0) {
                threat = new JSONObject();
                threat.put("threats", threats);
                threat.put("TimeStamp", timeStamp);
            }
            // Any positive flags cause a report. Flags of 8 alone therefore send a null threat
            // object, because no entry was built.
            if (flags > 0) {
                Utility.reportDeviceStatus(context, timeStamp, threat);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int AttachCallback() {
        Log.i("App-Protection", "Debugger Attached!");
        // Records the debugger threat only when policy marks bit 2 for shutdown; the method
        // returns 0 in every case.
        if (PolicyManager2.isFlagShutdown(appContext, 2)) {
            recordThreats(appContext, 2);
        }
        return 0;
    }

    @Override
    public void runChecks(Context context, int onCreateFlag) {
        int remaining = 0;
        // success starts at 2 and keeps that bit only when bit 2 is requested and marked for
        // shutdown; otherwise it resets to 0, and later bits are ORed in. Example: mask 0x3 with
        // only bit 1 marked gives success 1, so recordThreats records Emulator.
        int success = 2;
        Log.i("App-Protection", "Unsafe check : pass");

        if ((onCreateFlag & 2) > 0) {
            if (PolicyManager2.isFlagShutdown(context, 2)) {
                success |= 2;
            } else {
                success = 0;
                remaining |= 2;
            }
        } else {
            success = 0;
        }
        if ((onCreateFlag & 8) > 0) {
            if (PolicyManager2.isFlagShutdown(context, 8)) {
                success |= 8;
            } else {
                remaining |= 8;
            }
        }
        if ((onCreateFlag & 1) > 0) {
            if (PolicyManager2.isFlagShutdown(context, 1)) {
                success |= 1;
            } else {
                remaining |= 1;
            }
        }
        if ((onCreateFlag & 0x10) > 0) {
            if (PolicyManager2.isFlagShutdown(context, 16)) {
                success |= 0x10;
            } else {
                remaining |= 0x10;
            }
        }
        if ((onCreateFlag & 4) > 0) {
            if (PolicyManager2.isFlagShutdown(context, 4)) {
                success |= 4;
            } else {
                remaining |= 4;
            }
        }

        if (success > 0) {
            recordThreats(context, success);
        }

        // These steps run after any threat record, whatever the check results.
        TelemetryManager.buildMetaData(context, Utility.getCustomerId());

        // Schedule malware scan
        MalwareScanScheduler.scheduleScans(context);

        PolicyManager2.checkAndFetchPolicy(context);
    }
}
