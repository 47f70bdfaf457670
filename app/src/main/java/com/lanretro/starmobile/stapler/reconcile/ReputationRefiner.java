/*
 * Reconciles one file's local engine result with its cloud reputation. applyReputation picks one
 * of three branches by which side reports status 1, chooses the security score and copies cloud
 * fields onto the local view. mergeReputations then combines greywares from both sides by
 * lowercased name, and refineGreywares filters and enriches their behaviors through the scanner
 * engine, writing fields 3 and 4 of the result. Masked fields are cleared afterwards, and in the
 * branches where the cloud detects, ensureMalwareThreat adds a placeholder threat when a low
 * rating has none. The objects passed in are changed in place, including the cached security of
 * the local result.
 */
package com.lanretro.starmobile.stapler.reconcile;

import com.lanretro.starmobile.engine.MobileSecurityScanner;
import com.lanretro.starmobile.stapler.FileReputation;
import com.lanretro.starmobile.stapler.ReputationGreyware;
import com.lanretro.starmobile.stapler.ReputationGreywareBehavior;
import com.lanretro.starmobile.stapler.ReputationMalwareThreat;
import com.lanretro.starmobile.stapler.ReputationPrivacyDetails;
import com.lanretro.starmobile.stapler.ReputationSecurity;
import com.lanretro.starmobile.stapler.StaplerException;
import com.lanretro.starmobile.stapler.impl.FileReputationImpl;
import com.lanretro.starmobile.stapler.impl.ReputationGreywareBehaviorImpl;
import com.lanretro.starmobile.stapler.impl.ReputationMalwareThreatImpl;
import com.lanretro.starmobile.stapler.impl.ReputationPrivacyDetailsImpl;
import com.lanretro.starmobile.stapler.jarjar.cache.FileUtils;
import com.lanretro.starmobile.stapler.tasks.ScanStatistics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * A central place to unify all FileReputation merging and refining logic.
 */
public final class ReputationRefiner {

    /**
     * Used only to invent unused keys for greywares that have no name.
     */
    private static Random random = new Random();

    /**
     * Returns the local reputation when only the local engine detects, the cloud one when only the
     * cloud does, a merged one when both do, and a bare reputation with the local status
     * otherwise. Every branch records statistics on stats.
     */
    public static FileReputation applyReputation(MseDetectionResult mseResult,
                                                 FileReputation result,
                                                 MobileSecurityScanner engine,
                                                 ScanStatistics stats,
                                                 Integer maskFlags)
            throws StaplerException {
        int sr = (Integer) result.get(1);
        int sl = mseResult.getStatus();
        if (sl == 1 && sr != 1) {
            // local engine found threat while cloud not, need escalate result
            // with local engine's detection.
            result = mseResult.toFileReputation();
            mergeReputations(mseResult, null, result, engine);
            // log statistics
            stats.recordLocalResult(result);
            clearMaskedFields(result, maskFlags);
        } else if (sl != 1 && sr == 1) {
            // local not found, but cloud did, return cloud detection results.
            result.set(1, 1);
            // Passing result as both upstream and target refines the cloud greywares back into
            // that same object.
            mergeReputations(null, result, result, engine);
            // log statistics
            stats.recordReputation(result);
            clearMaskedFields(result, maskFlags);
            ensureMalwareThreat(result);
        } else {
            // both found or not found, progress continue...
            int r = mseResult.getStatus();
            int status = (Integer) result.get(1);
            if (r == 1 && status == 1) {
                r = 1;
            }

            stats.recordResult(r, mseResult, result);

            if (r == 1) {
                FileReputation merged = mseResult.toFileReputation();
                //partial FR
                merged.set(6, result.get(6));

                // local is the cached security of mseResult, so these writes also change what
                // later getSecurity calls return; cloud fields 3, 5 and 6 are copied onto it
                // before the score is chosen.
                ReputationSecurity uharv = (ReputationSecurity) result.get(2);
                ReputationSecurity local = mseResult.getSecurity();
                local.set(3, uharv.get(3));
                local.set(6, uharv.get(6));
                local.set(5, uharv.get(5));
                // choose between the local MSE score and the app insight score
                Integer mseScore = (Integer) local.get(1);
                Integer uharvScore = (Integer) uharv.get(1);
                String msg = "security, mse score is " + mseScore
                        + ", app insight score is " + uharvScore;
                // With a custom verdict the local object is used, taking the cloud score unless
                // the local score is -111 and the cloud score is smaller in magnitude: local -111
                // with cloud 50 keeps -111, local 10 with cloud 50 becomes 50, local -111 with
                // cloud -200 becomes -200.
                if (mseResult.hasCustomVerdict()) {
                    //allow app insight to override MSE
                    if (mseScore != -111 ||
                            Math.abs(uharvScore) >= Math.abs(-111)) {
                        local.set(1, uharvScore);
                        local.set(2, ScoreBands.lowScoreBand(uharvScore));
                    }
                    uharv = local;
                } else if (uharvScore < Math.abs(-111)) {
                    if (mseScore != -111 || uharvScore < -111) {
                        local.set(1, uharvScore);
                        local.set(2, ScoreBands.lowScoreBand(uharvScore));
                    }
                    uharv = local;
                }

                // Field 2 now holds whichever security object the choice above left in uharv.
                merged.set(2, uharv);
                // merge local result if we have them
                mergeReputations(mseResult, result, merged, engine);
                clearMaskedFields(merged, maskFlags);
                ensureMalwareThreat(merged);
                result = merged;
            } else {
                // Only the status survives, so every cloud field is dropped; r is the local status
                // here, so a local error code is what gets reported.
                FileReputation simple = new FileReputationImpl();
                simple.set(1, r);
                result = simple;
            }
        }
        return result;
    }

    /**
     * Only ratings -30, -20 and -10 are mapped; any other rating at or below -10 with no threats
     * throws StaplerException with code 1. A rating above -10, an existing threat list or a null
     * security object leaves the reputation unchanged.
     */
    private static void ensureMalwareThreat(FileReputation result)
            throws StaplerException {
        ReputationSecurity sec = (ReputationSecurity) result.get(2);
        if (sec != null) {
            Integer rating = (Integer) sec.get(2);
            if (rating <= -10) {
                List threats = (List) sec.get(4);
                if (threats == null || threats.isEmpty()) {
                    threats = new ArrayList();
                    ReputationMalwareThreat rmt = new ReputationMalwareThreatImpl();
                    rmt.set(3, "Other");
                    switch (rating) {
                        case -30:
                            rmt.set(1, 42804);
                            rmt.set(2, "Android.Reputation.1");
                            break;
                        case -20:
                            rmt.set(1, 42805);
                            rmt.set(2, "Android.Reputation.2");
                            break;
                        case -10:
                            rmt.set(1, 42806);
                            rmt.set(2, "Android.Reputation.3");
                            break;
                        default:
                            throw new StaplerException(
                                    "Unknown malware rating: " + rating,
                                    1
                                    );
                    }
                    threats.add(rmt);
                    sec.set(4, threats);
                }
            }
        }
    }

    /**
     * Bit 1 clears field 2, bit 2 clears fields 3 and 4, and bit 4 clears field 6; for example,
     * mask 5 clears fields 2 and 6, and 0 changes nothing.
     */
    private static void clearMaskedFields(FileReputation fr,
                                          Integer maskFlags) {
        if (maskFlags != 0) {
            if ((maskFlags & 1) != 0) {
                fr.set(2, null);
            }
            if ((maskFlags & 2) != 0) {
                fr.set(3, null);
                fr.set(4, null);
            }
            if ((maskFlags & 4) != 0) {
                fr.set(6, null);
            }
        }
    }

    /**
     * Local greywares go in first, so on a name collision the local object is kept and filled from
     * the upstream one. Either source may be null, and the result's fields 3 and 4 are then
     * written by refineGreywares.
     */
    public static void mergeReputations(MseDetectionResult detection,
                                        FileReputation upstream,
                                        FileReputation result,
                                        MobileSecurityScanner engine) {
        List greywares = null;
        if (detection != null) {
            greywares = detection.getGreywares();
        }
        List upstreamGreywares = null;
        if (upstream != null) {
            upstreamGreywares = (List) upstream.get(3);
        }

        Map<String, ReputationGreyware> mergedGrps =
                new LinkedHashMap<String, ReputationGreyware>();
        mergeGreywares(mergedGrps, greywares);
        mergeGreywares(mergedGrps, upstreamGreywares);
        refineGreywares(new ArrayList<ReputationGreyware>(mergedGrps.values()),
                result, engine);
    }

    /**
     * Keeps only behaviors whose lowercased name is in approved, optionally enriches them from the
     * engine, and collapses duplicates. Two behaviors are duplicates when their names match
     * ignoring case and their privacy details match: both absent, or keys 1 and 2 equal and key 3
     * equal ignoring case. Of a duplicate set only the first is kept, holding the highest
     * confidence.
     */
    private static List refineBehaviors(List upstream,
                                        List approved,
                                        boolean belongToGrouping,
                                        MobileSecurityScanner engine) {
        List behaviors = new ArrayList();
        for (Iterator itr = upstream.iterator(); itr.hasNext(); ) {
            ReputationGreywareBehavior b = (ReputationGreywareBehavior) itr.next();
            String name = (String) b.get(1);
            name = FileUtils.toLower(name);
            if (!approved.contains(name)) {
                continue;
            }

            if (belongToGrouping) {
                // Details are looked up under the engine's setting 2; prevalence, its band and
                // field 7 are always overwritten, while privacy details and field 4 are only
                // filled when missing.
                Map props = engine.getGreywareDetails(
                        (String) engine.getSetting(2),
                        name);
                int prevalence = (Integer) props.get(1);
                b.set(2, prevalence);
                b.set(3, ScoreBands.highScoreBand(prevalence));
                b.set(7, props.get(3));
                ReputationPrivacyDetails exist =
                        (ReputationPrivacyDetails) b.get(8);
                if (exist == null) {
                    // fill in privacy details from the engine
                    Integer purpose = (Integer) props.get(4);
                    if (purpose != null) {
                        ReputationPrivacyDetails rpd = new ReputationPrivacyDetailsImpl();
                        rpd.set(1, purpose);
                        b.set(8, rpd);
                    }
                }
                Integer backendConfidence = (Integer) b.get(5);
                if (backendConfidence != null) {
                    // Field 6 is recomputed only when a confidence exists; otherwise it keeps its
                    // earlier value.
                    b.set(6, ScoreBands.midScoreBand(backendConfidence));
                }
                String applicationName = (String) b.get(4);
                if (applicationName == null) {
                    b.set(4, (String) props.get(2));
                }
            }

            boolean merged = false;
            for (Iterator itr2 = behaviors.iterator(); itr2.hasNext(); ) {
                ReputationGreywareBehavior s = (ReputationGreywareBehavior) itr2.next();
                if (!((String) s.get(1))
                                .equalsIgnoreCase((String) b.get(1))) {
                    continue;
                }

                ReputationPrivacyDetails srpd = (ReputationPrivacyDetails) s.get(8);
                ReputationPrivacyDetails brpd = (ReputationPrivacyDetails) b.get(8);
                boolean isPrivacyMerged = false;
                // Privacy details present on exactly one side count as a difference, so both
                // behaviors are kept.
                if ((srpd == null && brpd != null) || (srpd != null && brpd == null)) {
                    isPrivacyMerged = false;
                } else if (srpd == null && brpd == null) {
                    isPrivacyMerged = true;
                } else {
                    compare:
                    {
                        Integer sobj = null;
                        Integer bobj = null;
                        String sdest = null;
                        String bdest = null;
                        Integer stype = null;
                        Integer btype = null;
                        logPrivacyDetails("existed", srpd);
                        logPrivacyDetails("newcome", brpd);
                        sobj = (Integer) srpd.get(1);
                        bobj = (Integer) brpd.get(1);
                        if ((sobj == null && bobj != null) ||
                            (sobj != null && !sobj.equals(bobj))) {
                            isPrivacyMerged = false;
                            break compare;
                        }
                        stype = (Integer) srpd.get(2);
                        btype = (Integer) brpd.get(2);
                        if ((stype == null && btype != null) ||
                                (stype != null && !stype.equals(btype))) {
                            isPrivacyMerged = false;
                            break compare;
                        }
                        sdest = (String) srpd.get(3);
                        bdest = (String) brpd.get(3);
                        if ((sdest == null && bdest != null) ||
                                (sdest != null && !sdest.equalsIgnoreCase(bdest))) {
                            isPrivacyMerged = false;
                            break compare;
                        }
                        isPrivacyMerged = true;
                    }
                }

                if (!isPrivacyMerged) {
                    continue;
                }
                //we only keep highest confidence
                Integer scf = (Integer) s.get(5);
                Integer bcf = (Integer) b.get(5);
                // A missing existing confidence or a higher incoming one is replaced: existing 60
                // with incoming 80 becomes 80, while existing 80 with incoming null stays 80.
                if (scf == null || (bcf != null && scf < bcf)) {
                    s.set(5, bcf);
                }
                merged = true;
                break;
            }

            if (!merged) {
                behaviors.add(b);
            }
        }
        return behaviors;
    }

    private static void logPrivacyDetails(String comment, ReputationPrivacyDetails srpd) {
        if (srpd != null) {
            Integer obj = (Integer) srpd.get(1);
            Integer purpose = (Integer) srpd.get(2);
            String dest = (String) srpd.get(3);
        }
    }

    /**
     * Each greyware's behavior names go to engine.refineBehaviors, and the returned names are the
     * allow list for that greyware's behaviors, which are enriched and deduplicated in place.
     * Greywares without behaviors stay in field 3 unchanged. A second pass over all kept
     * behaviors, filtered by the union of the allow lists, removes duplicates across greywares and
     * becomes field 4; field 4 is left as it was when no behavior survives.
     */
    private static void refineGreywares(List greywares,
                                        FileReputation result,
                                        MobileSecurityScanner engine) {
        if (greywares == null) {
            result.set(3, null);
            return;
        }

        List behaviors = new ArrayList();
        List groupFilter = new ArrayList();
        ReputationGreyware grey;
        List behs;
        for (Iterator itr = greywares.iterator(); itr.hasNext(); ) {
            grey = (ReputationGreyware) itr.next();
            behs = (List) grey.get(5);
            if (behs == null) {
                continue;
            }

            List all = new ArrayList();
            for (Iterator bitr = behs.iterator(); bitr.hasNext(); ) {
                ReputationGreywareBehavior b = (ReputationGreywareBehavior) bitr.next();
                all.add((String) b.get(1));
            }

            List groups = engine.refineBehaviors(all);
            List grouped = refineBehaviors(behs, groups, true, engine);
            grey.set(5, grouped);

            groupFilter.addAll(groups);
            // The flat list receives new objects built from each kept behavior, not the same
            // objects held by the greyware.
            copyBehaviors(grouped, behaviors);
        }

        if (greywares.isEmpty()) {
            result.set(3, null);
        } else {
            result.set(3, greywares);
        }
        if (behaviors.size() > 0) {
            behaviors = refineBehaviors(behaviors, groupFilter, false, engine);
            result.set(4, behaviors);
        }
    }

    private static void copyBehaviors(List source, List target) {
        for (Iterator itr = source.iterator(); itr.hasNext(); ) {
            ReputationGreywareBehavior b = (ReputationGreywareBehavior) itr.next();
            ReputationGreywareBehaviorImpl b2 = new ReputationGreywareBehaviorImpl(b);
            target.add(b2);
        }
    }

    /**
     * Merges greywares into dest keyed by lowercased field 1. A nameless greyware gets a random
     * key not already in dest, so it never merges with another. On a collision the existing
     * greyware fills fields 2 and 3 only if they are null, keeps the larger field 4, and appends
     * the incoming behaviors.
     */
    private static void mergeGreywares(Map dest, List src) {
        if (src != null) {
            ReputationGreyware exist;
            for (Iterator itr = src.iterator(); itr.hasNext(); ) {
                ReputationGreyware grey = (ReputationGreyware) itr.next();
                String qualifiedName = (String) grey.get(1);
                if (qualifiedName == null) {
                    do {
                        qualifiedName = "temp_name_for_null_" + random.nextInt();
                    } while (dest.containsKey(qualifiedName));
                }

                qualifiedName = FileUtils.toLower(qualifiedName);
                if (dest.containsKey(qualifiedName)) {
                    exist = (ReputationGreyware) dest.get(qualifiedName);
                    if (exist.get(2) == null) {
                        exist.set(2, grey.get(2));
                    }
                    if (exist.get(3) == null) {
                        exist.set(3, grey.get(3));
                    }
                    Integer precsion = (Integer) exist.get(4);
                    Integer currentPrecision = (Integer) grey.get(4);
                    if (precsion == null ||
                            (currentPrecision != null && currentPrecision > precsion)) {
                        exist.set(4, currentPrecision);
                    }

                    List el = (List) exist.get(5);
                    List bl = (List) grey.get(5);
                    if (el == null) {
                        // An existing greyware with no list takes the incoming list object itself;
                        // otherwise addAll changes the existing list in place.
                        el = bl;
                    } else if (bl != null) {
                        el.addAll(bl);
                    }
                    exist.set(5, el);
                    dest.put(qualifiedName, exist);
                } else {
                    dest.put(FileUtils.toLower(qualifiedName), grey);
                }
            }
        }
    }

}
