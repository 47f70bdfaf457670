/*
 * Reduces a telemetry JSON object to its timestamp plus three lowercase string sets: device
 * issues, malware entries and threats. This lets two readings be compared regardless of entry
 * order, duplicates or letter case. equals compares only the three sets. The timestamp is carried
 * for the caller's interval checks.
 */
package com.lanretro.mobile.rootdetective;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class TelemetrySnapshot {
    long timestamp = 0;
    Set<String> issues = new HashSet<String>();
    Set<String> malwares = new HashSet<String>();
    Set<String> threats = new HashSet<String>();

    /**
     * A null timeStamp throws NullPointerException when unboxed. Missing sections or arrays, and
     * array entries that are not objects, are skipped and leave the matching set empty.
     */
    public TelemetrySnapshot(Long timeStamp, JSONObject telemetry) {
        this.timestamp = timeStamp;
        JSONObject deviceStatus = telemetry.optJSONObject("DeviceStatus");
        if (deviceStatus != null) {
            JSONArray allIssues = deviceStatus.optJSONArray("issues");
            if (allIssues != null && allIssues.length() > 0)
            {
                for (int i = 0; i < allIssues.length(); i++) {
                    JSONObject issueDetail = allIssues.optJSONObject(i);
                    if (issueDetail == null) {
                        continue;
                    }
                    String issue = issueDetail.optString("issue", "");
                    this.issues.add(issue.toLowerCase());
                }
                // Entries with no issue name become the empty string, which is removed here.
                this.issues.remove("");
            }

            JSONArray allMalwares = deviceStatus.optJSONArray("Malwares");
            if (allMalwares != null && allMalwares.length() > 0)
            {
                for (int i = 0; i < allMalwares.length(); i++) {
                    JSONObject malwareDetail = allMalwares.optJSONObject(i);
                    if (malwareDetail == null) {
                        continue;
                    }
                    // Each malware becomes name,type,id with missing fields left empty. For
                    // example, name X and type Y with no ID give "x,y,". A wholly empty entry
                    // gives ",,", which the removal of "" below does not catch.
                    String malware = new StringBuilder(malwareDetail.optString("MalwareName", ""))
                            .append(",")
                            .append(malwareDetail.optString("MalwareType", ""))
                            .append(",")
                            .append(malwareDetail.optString("MalwareID", ""))
                            .toString();
                    this.malwares.add(malware.toLowerCase());
                }
                this.malwares.remove("");
            }
        }

        JSONObject threatStatus = telemetry.optJSONObject("Threat");
        if (threatStatus != null) {
            JSONArray allThreats = threatStatus.optJSONArray("threats");
            if (allThreats != null && allThreats.length() > 0)
            {
                for (int i = 0; i < allThreats.length(); i++) {
                    JSONObject threatDetail = allThreats.optJSONObject(i);
                    if (threatDetail == null) {
                        continue;
                    }
                    String threat = threatDetail.optString("threat", "");
                    this.threats.add(threat.toLowerCase());
                }
            }

            // Runs whenever a Threat object exists, even when its threats array is missing or
            // empty.
            this.threats.remove("");
        }
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj == null || !(obj instanceof TelemetrySnapshot)) {
            return result;
        }
        TelemetrySnapshot other = (TelemetrySnapshot) obj;
        if (this.issues.equals(other.issues)
                && this.malwares.equals(other.malwares)
                && this.threats.equals(other.threats)
                ) {
            result = true;
        }
        return result;
    }
    
    @Override
    public String toString() {

        StringBuilder buffer = new StringBuilder();
        buffer.append("[");
        buffer.append("issues")
        .append(" : ")
        .append(this.issues.toString());
        buffer.append(", ");

        buffer.append("malwares")
        .append(" : ")
        .append(this.malwares.toString());
        buffer.append(", ");

        buffer.append("threats")
        .append(" : ")
        .append(this.threats.toString());
        buffer.append("]");
        return buffer.toString();
    }
}
