/*
 * Wraps one file's detection entries from the local engine and turns them into reputation objects.
 * Each entry is a map keyed by small integers. The constructor keeps the list, takes the virus
 * name from the first entry and counts custom verdict types. Entries holding a behavior map under
 * key 5 become greyware through getGreywares, and the rest become threats inside getSecurity;
 * toFileReputation joins both when the status is 1. Both getters cache their first non-null
 * result, so later callers, ReputationRefiner included, receive and may modify the same objects.
 */
package com.lanretro.starmobile.stapler.reconcile;

import android.util.Log;

import com.lanretro.starmobile.stapler.FileReputation;
import com.lanretro.starmobile.stapler.ReputationGreyware;
import com.lanretro.starmobile.stapler.ReputationGreywareBehavior;
import com.lanretro.starmobile.stapler.ReputationMalwareThreat;
import com.lanretro.starmobile.stapler.ReputationSecurity;
import com.lanretro.starmobile.stapler.impl.FileReputationImpl;
import com.lanretro.starmobile.stapler.impl.ReputationGreywareBehaviorImpl;
import com.lanretro.starmobile.stapler.impl.ReputationGrewareImpl;
import com.lanretro.starmobile.stapler.impl.ReputationMalwareThreatImpl;
import com.lanretro.starmobile.stapler.impl.ReputationSecurityImpl;
import com.lanretro.starmobile.stapler.jarjar.cache.FileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MseDetectionResult {
    private static final String LOG_TAG = "STAPLER-MseDetectionResult";

    /**
     * Detection status; only the value 1 makes toFileReputation attach the virus name, security
     * and greyware.
     */
    private int status;
    /**
     * Never null after construction: a null or empty input becomes an immutable empty list, which
     * both getters iterate or test without a null check.
     */
    private List mseEntries;
    private Object tag;
    private String virusName;
    /**
     * Counted over all entries, greyware ones included, from the type under key 3; getSecurity
     * compares their sum with the number of threats.
     */
    private int customBlockedCount = 0;
    private int customDisallowedCount = 0;

    /**
     * Filled lazily; it stays null when no entry carries behaviors, so that case is recomputed on
     * every call.
     */
    private List greywareCache;
    /**
     * Built once and returned as the same instance afterwards, so changes callers make to it
     * persist.
     */
    private ReputationSecurity securityCache;

    public MseDetectionResult(int status, List mseEntries, Object tag) {
        this.status = status;
        this.tag = tag;
        if (mseEntries != null && !mseEntries.isEmpty()) {
            this.mseEntries = mseEntries;
            // Only the first entry supplies the virus name.
            this.virusName = (String) ((Map) mseEntries.get(0)).get(4);
            countCustomVerdicts(mseEntries);
        } else {
            this.mseEntries = Collections.<Map<Integer, Object>>emptyList();
        }
    }

    public final int getStatus() {
        return status;
    }

    public final Object getTag() {
        return tag;
    }

    public final boolean hasCustomVerdict() {
        return customDisallowedCount > 0 || customBlockedCount > 0;
    }

    /**
     * Returns null for an empty entry list and also when no entry has a behavior map; otherwise
     * one greyware per such entry, in list order.
     */
    public final List getGreywares() {
        if (greywareCache != null) {
            return greywareCache;
        } else if (mseEntries.isEmpty()) {
            return null;
        } else {
            for (Map<Integer, Object> entry : (List<Map<Integer, Object>>) mseEntries) {
                // entries carrying behavior info are reported as greyware
                LinkedHashMap<String, Map<Integer, Object>> behavs =
                        (LinkedHashMap<String, Map<Integer, Object>>) entry.get(5);
                if (behavs == null) {
                    continue;
                } else {
                    if (greywareCache == null) {
                        greywareCache = new ArrayList();
                    }
                    ReputationGreyware greyware = new ReputationGrewareImpl();
                    // Greyware field 1 takes entry key 2 and field 2 takes key 1, whereas threats
                    // in getSecurity keep the keys in the same positions.
                    greyware.set(1, entry.get(2));
                    greyware.set(2, entry.get(1));
                    greyware.set(3, entry.get(3));
                    greyware.set(4, entry.get(6));
                    greyware.set(5, toBehaviors(behavs));
                    greywareCache.add(greyware);
                }
            }
            return greywareCache;
        }
    }

    /**
     * Scores the threats as -111 unless the custom verdict count equals the threat count, and as
     * 10 when it does or when no entry is a threat.
     */
    public final ReputationSecurity getSecurity() {
        if (securityCache != null) {
            return securityCache;
        }

        List threats = null;
        for (Map<Integer, Object> entry : (List<Map<Integer, Object>>) mseEntries) {
            // entries without behavior info are reported as threats
            if (entry.get(5) != null) {
                continue;
            } else {
                if (threats == null) {
                    threats = new ArrayList();
                }
                ReputationMalwareThreat t = new ReputationMalwareThreatImpl();
                t.set(2, entry.get(2));
                t.set(1, entry.get(1));
                t.set(3, entry.get(3));
                threats.add(t);
            }
        }

        this.securityCache = new ReputationSecurityImpl();
        if (threats != null) {
            // not every threat is a custom blocked/disallowed one
            if (customDisallowedCount + customBlockedCount != threats.size()) {
                this.securityCache.set(1, -111);
            } else {
                // all MSE results are custom ones
                this.securityCache.set(1, 10);
            }
            this.securityCache.set(4, threats);
        } else {
            this.securityCache.set(1, 10);
        }

        // Field 2 always holds the low-band rating of field 1, which is -111 or 10 at this point.
        this.securityCache.set(2, ScoreBands.lowScoreBand(
                (Integer) this.securityCache.get(1)));
        return this.securityCache;
    }

    /**
     * A new reputation is built on each call, but the security and greyware values it holds are
     * the cached objects.
     */
    public final FileReputation toFileReputation() {
        FileReputation fr = new FileReputationImpl();
        fr.set(1, status);
        fr.set(5, tag);
        if (1 == status) {
            fr.set(7, virusName);
            fr.set(2, getSecurity());
            fr.set(3, getGreywares());
        }
        return fr;
    }

    /**
     * Returns null for a null or empty map. Prevalence under key 1 gets a high-band rating, key 2
     * goes to field 4, and the confidence is fixed at 80 with its mid-band rating.
     */
    private static List toBehaviors(LinkedHashMap<String, Map<Integer, Object>> bh) {
        List behaviors = null;
        if (bh != null && !bh.isEmpty()) {
            behaviors = new ArrayList(bh.size());
            for (Map.Entry<String, Map<Integer, Object>> entry : bh.entrySet()) {
                Map<Integer, Object> pairs = entry.getValue();
                ReputationGreywareBehavior behav = new ReputationGreywareBehaviorImpl();
                behav.set(1, FileUtils.formatName(entry.getKey()));
                Integer prevalence = (Integer) pairs.get(1);
                behav.set(2, prevalence);
                behav.set(3, ScoreBands.highScoreBand(prevalence));
                behav.set(5, 80);
                behav.set(6, ScoreBands.midScoreBand(80));
                behav.set(4, pairs.get(2));
                behaviors.add(behav);
            }
        }
        return behaviors;
    }

    /**
     * Types are compared after FileUtils.toLower; a null type is only logged, and other types are
     * ignored.
     */
    private void countCustomVerdicts(List entries) {
        for (Map<Integer, Object> entry : (List<Map<Integer, Object>>) entries) {
            String type = (String) entry.get(3);
            if (type == null) {
                Log.w(LOG_TAG, "virus type from MSE is null");
            } else {
                type = FileUtils.toLower(type);
                if (type.equals("custom blocked")) {
                    customBlockedCount++;
                } else if (type.equals("custom disallowed")) {
                    customDisallowedCount++;
                }
            }
        }
    }
}
