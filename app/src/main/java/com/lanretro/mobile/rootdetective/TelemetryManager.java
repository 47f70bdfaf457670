/*
 * Coordinates telemetry records between callers and TelemetryDbHelper, caching the newest stored
 * record in the static lastSnapshot. checkTelemetry compares a new reading with that cache to
 * decide between storing a change, storing a daily heartbeat, or staying silent. saveSnapshot
 * writes the row and refreshes the cache. The upload path reads rows through getUnuploaded and
 * removes them through deleteRecords, which spares the newest cached row by flagging it uploaded.
 * buildMetaData separately assembles and saves device, app and status details.
 */
package com.lanretro.mobile.rootdetective;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.lanretro.mobile.Utility;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TelemetryManager {

    /**
     * Filled from the database by loadLastSnapshot only while it is null, and replaced on every
     * saveSnapshot. Rows written to the database by other paths are therefore not picked up once
     * it is set.
     */
    private static TelemetrySnapshot lastSnapshot = null;

    /**
     * compare the new telemetry with the last stored one
     * 
     * @param context the application context
     * @param telemetry the new telemetry
     * @return 2 when the telemetry changed or nothing is stored, 1 when the last record is
     *         older than a day, 0 otherwise
     */
    public static int checkTelemetry(Context context, long timestamp, JSONObject telemetry) {
        // Stays 2 when nothing is cached after loading, either because the table is empty or
        // because the newest row could not be parsed.
        int value = 2;
        loadLastSnapshot(context);
        if (lastSnapshot != null) {
            TelemetrySnapshot currSnapshot = new TelemetrySnapshot(timestamp, telemetry);
            Utility.logDebug(lastSnapshot);
            Utility.logDebug(currSnapshot);
            // TelemetrySnapshot.equals compares only the issue, malware and threat sets, so
            // timestamps and letter case do not count as changes.
            if (!lastSnapshot.equals(currSnapshot)) {
                Utility.logDebug("changed : ");
            } else {
                long interval = lastSnapshot.getTimestamp();
                // Example: last stored at T, new reading at T + 90,000,000 (25 hours) gives 1,
                // while T + 3,600,000 gives 0. Exactly one day later still gives 0 because the
                // comparison is strict.
                if ((interval + 86400000L) < timestamp) {
                    Utility.logDebug("heartbeat");
                    value = 1;
                } else {
                    Utility.logDebug("silence");
                    value = 0;
                }
            }
        }
        return value;
    }

    public static int deleteRecords(Context context, List<Long> timestampList) {
        loadLastSnapshot(context);
        int deleted = 0;

        // Ensure the last loaded record will be kept
        if (lastSnapshot != null) {
            long timestamp = lastSnapshot.getTimestamp();
            // contains autoboxes the long. The list passed in is modified, so the caller's list
            // loses this entry.
            if (timestampList.contains(timestamp)) {
                Utility.logDebug("keep last : " + timestamp);
                timestampList.remove(Long.valueOf(timestamp));
                // The newest row is flagged uploaded rather than deleted so it stays in the
                // database as the comparison baseline. The next insertRecord removes it through
                // cleanOld.
                TelemetryDbHelper.getInstance(context).markUploaded(
                        "timestamp = " + timestamp);
            }
        }

        // An empty list yields an empty array, which deleteByTimestamps answers with 0.
        Long[] timestamps = timestampList.toArray(new Long[0]);
        deleted = TelemetryDbHelper.getInstance(context).deleteByTimestamps(timestamps);
        return deleted;
    }

    public static Map<Long, JSONObject> getUnuploaded(Context context) {
        // Selects rows not yet uploaded. TelemetryDbHelper returns them keyed and ordered by
        // ascending timestamp.
        StringBuilder builder = new StringBuilder();
        builder.append("isuploaded");
        builder.append(" = ");
        builder.append(0);
        return TelemetryDbHelper.getInstance(context).queryRecords(builder.toString());
    }

    public static JSONObject buildMetaData(Context context, String customerId) {
        JSONObject json = new JSONObject();
        // The top-level fields are added only at the end of this block. If any earlier step
        // throws, the returned object is empty and nothing is saved.
        try {
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("DeviceID", Utility.getDeviceId(context));
            deviceInfo.put("OSType", "android");
            deviceInfo.putOpt("DeviceType", Build.MODEL);
            deviceInfo.putOpt("OSVersion", Build.VERSION.RELEASE);
            deviceInfo.putOpt("Manufacturer", Build.MANUFACTURER);
            TelephonyManager manager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String spName = manager.getNetworkOperatorName();
            // An empty or null operator name is reported as N/A.
            if (TextUtils.isEmpty(spName)) {
                spName = "N/A";
            }
            deviceInfo.put("ServiceProvider", spName);
            ConnectivityManager cManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cManager.getActiveNetworkInfo();
            String connection = "N/A";
            // No active network, or a type not listed below, leaves the connection as N/A.
            if (activeNetwork != null) {
                switch (activeNetwork.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                        connection = "MOBILE";
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        connection = "WIFI";
                        break;
                    case ConnectivityManager.TYPE_BLUETOOTH:
                        connection = "BLUETOOTH";
                        break;
                    case ConnectivityManager.TYPE_DUMMY:
                        connection = "DUMMY";
                        break;
                    case ConnectivityManager.TYPE_ETHERNET:
                        connection = "ETHERNET";
                        break;
                    case ConnectivityManager.TYPE_VPN:
                        connection = "VPN";
                        break;
                    case ConnectivityManager.TYPE_WIMAX:
                        connection = "WIMAX";
                        break;
                    default:
                        break;
                }
            }
            deviceInfo.put("ConnectionType", connection);

            String packageName = context.getPackageName();
            PackageManager pManager = context.getPackageManager();
            PackageInfo pInfo = pManager.getPackageInfo(packageName, 0);
            JSONObject appInfo = new JSONObject();
            appInfo.put("AppID", packageName);
            appInfo.put("AppVersion", pInfo.versionName);

            appInfo.put("Name", pManager.getApplicationLabel(context.getApplicationInfo()));

            // Device status
            JSONObject deviceStatus = new JSONObject();
            JSONArray issues = new JSONArray();
            int code = Utility.runNativeCheck(context);
            // Integer.reverse moves bit i of the native result to bit 31 - i, so the masks 4, 0x10
            // and 8 below test native bits 29, 27 and 28.
            code = Integer.reverse(code);
            if ((code & 4) != 0) {
                issues.put(new JSONObject().put("issue", "SU"));
            }
            if ((code & 0x10) != 0) {
                issues.put(new JSONObject().put("issue", "HideSU"));
            }
            if ((code & 8) != 0) {
                issues.put(new JSONObject().put("issue", "DevOption"));
            }
            // The issues key is omitted when no bit is set, and TelemetrySnapshot treats a missing
            // array the same as an empty one.
            if (issues.length() > 0) {
                deviceStatus.put("issues", issues);
            }
            deviceStatus.put("TimeStamp", System.currentTimeMillis());

            json.put("CustomerID", customerId);
            json.put("DeviceInfo", deviceInfo);
            json.put("AppInfo", appInfo);
            json.put("DeviceStatus", deviceStatus);
            json.put("SDKVersion", "1.1.1");

            // Reached only when every field above was built without an exception.
            Utility.saveJsonObject(context, "MetaData", json);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return json;
    }

    public static synchronized void saveSnapshot(Context context, long timestamp, JSONObject data,
            boolean isChanged) {
        // Synchronized on the class, so the insert and cache update of one call do not interleave
        // with another save.
        TelemetryDbHelper.getInstance(context).insertRecord(timestamp, data.toString(), isChanged);
        lastSnapshot = new TelemetrySnapshot(timestamp, data);
    }

    public static void loadLastSnapshot(Context context) {
        // Reads the database only while nothing is cached. An empty table or an unparsable newest
        // row leaves the cache null, so the next call queries again.
        if (lastSnapshot == null) {
            Map<Long, JSONObject> recordMap =
                    TelemetryDbHelper.getInstance(context).getLastRecord();
            if (recordMap == null || recordMap.size() == 0) {
                Utility.logDebug("fresh");
            } else {
                // getLastRecord returns at most one entry, so the loop takes the first entry and
                // stops.
                for (Map.Entry<Long, JSONObject> pair : recordMap.entrySet()) {
                    lastSnapshot = new TelemetrySnapshot(pair.getKey(), pair.getValue());
                    break;
                }
                if (lastSnapshot == null) {
                    Log.d("App-Protection", "Cannot get the last record");
                    Utility.logDebug("fresh failure");
                }
            }
        }
    }

    /**
     * determine if there are any changed but unuploaded records
     * 
     * @param context the application context
     * @return 2 when there are changed but unuploaded records, 0 otherwise
     */
    public static int countChanged(Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append("ischanged");
        builder.append(" = ");
        builder.append(1);
        builder.append(" AND ");
        builder.append("isuploaded");
        builder.append(" = ");
        builder.append(0);
        // Any changed record still waiting for upload yields 2, the same code checkTelemetry uses
        // for a change.
        if (TelemetryDbHelper.getInstance(context).countRecords(builder.toString()) > 0) {
            return 2;
        }
        return 0;
    }
}
