/*
 * Counts successful and failed reputation results and compares the local engine's malware and
 * greyware verdicts with the remote reputation's. recordResult compares both sides for one file,
 * recordReputation counts a remote result on its own, and recordLocalResult counts a local result
 * on its own. setCounts sets the totals, and dump formats every counter. Each record method treats
 * type 1 as success and any other type as a failure.
 */
package com.lanretro.starmobile.stapler.tasks;

import com.lanretro.starmobile.stapler.FileReputation;
import com.lanretro.starmobile.stapler.ReputationSecurity;
import com.lanretro.starmobile.stapler.reconcile.MseDetectionResult;
import com.lanretro.starmobile.stapler.reconcile.ScoreBands;

import java.util.List;

/**
 * No method resets the counters, so they add up over the object's lifetime; setCounts is the only
 * method that overwrites values.
 */
public final class ScanStatistics {
    private Integer totalFiles = 0;
    private Integer failedFiles = 0;
    /**
     * Incremented by recordResult and recordReputation but not by recordLocalResult, and dump does
     * not print it.
     */
    private Integer okFiles = 0;
    
    // AppInsight's contribution
    
    // Total number of reputation return from AppInsight
    private Integer appInsightReputations = 0;
    // Number of malware is returned by MSE engine only
    private Integer mseMalwareOnly = 0;
    // Number of malware is returned by AppInsight only
    private Integer appInsightMalwareOnly = 0;
    // Number of malware is returned by both
    private Integer malwareByBoth = 0;
    // MSE engine's contribution(greywares)
    private Integer mseGreywareOnly = 0;
    // AppInsight's contribution(greywares)
    private Integer appInsightGreywareOnly = 0;
    // Both sides detect same greywares
    private Integer greywareByBoth = 0;    
    // MSE engine's contribution (malware & greywares)
    private Integer mseMalwareGreywareOnly = 0;
    // AppInsight's contribution(malware & greywares)
    private Integer appInsightMalwareGreywareOnly = 0;
    // Both sides detect same malwares&greywares
    private Integer malwareGreywareByBoth = 0;

    public final void dump() {
        // Summary of AppInsight's and MSE's contributions; the text is built but not output.
        StringBuffer buff = new StringBuffer();
        buff.append("======================================>>>>\n");
        buff.append("Total Files Queried:").append(totalFiles).append("\n");
        buff.append("Total Failed Files:").append(failedFiles).append("\n");

        buff.append("Total Reputation from AppInsight:").append(appInsightReputations).append("\n");
        buff.append("----\n");             
        buff.append("Malware Only By AppInsight:").append(appInsightMalwareOnly).append("\n");
        buff.append("Malware Only By Mse:").append(mseMalwareOnly).append("\n");
        buff.append("Malware By Both:").append(malwareByBoth).append("\n");
        buff.append("----\n");        
        buff.append("Greyware Only By AppInsigh:").append(appInsightGreywareOnly).append("\n");
        buff.append("Greyware Only By Mse:").append(mseGreywareOnly).append("\n");
        buff.append("Greyware By Both:").append(greywareByBoth).append("\n");
        buff.append("----\n"); 
        buff.append("Malware&Greyware Only By AppInsigh:").append(appInsightMalwareGreywareOnly).append("\n");
        buff.append("Malware&Greyware Only By Mse:").append(mseMalwareGreywareOnly).append("\n");
        buff.append("Malware&Greyware By Both:").append(malwareGreywareByBoth).append("\n");
        buff.append("----\n");        
    }
    
    /**
     * The reputationType passed in can differ from the one set in the FileReputation object.
     */
    public final void recordResult(int reputationType, MseDetectionResult mseResult, FileReputation reputation) {
        // mseResult and reputation are dereferenced only in this branch; every other type just
        // increments failedFiles.
        if (reputationType == 1) {
            okFiles++;

            // Check AppInsight's contributions
            
            boolean appInsightMalwareFound = false;
            boolean appInsightGreywareFound = false;
            
            boolean mseMalwareFound = false;
            boolean mseGreywareFound = false;
                                    
            ReputationSecurity appInsightSecurity = (ReputationSecurity) reputation.get(2);
            ReputationSecurity mseSecurity = mseResult.getSecurity();

            // Key 1 must hold an Integer, since unboxing a null confidence into lowScoreBand's int
            // parameter throws NullPointerException.
            Integer mseConfidence = (Integer)mseSecurity.get(1);
            // lowScoreBand gives -10 or lower for any negative score, so malware is flagged
            // whenever the confidence is below 0; for example -5 gives band -10 (malware) and 0
            // gives band 0 (not malware).
            Integer mseInfectionScore = ScoreBands.lowScoreBand(mseConfidence);
            if (mseInfectionScore <= -10) {
                mseMalwareFound = true;
            }
            Integer appInsightConfidence = (Integer)appInsightSecurity.get(1);
            Integer appInsightInfectionScore = ScoreBands.lowScoreBand(appInsightConfidence);
            if (appInsightInfectionScore <= -10) {
                appInsightMalwareFound = true;
            }
            
            // Check greyware's contributions
            
            List mseGreywares = mseResult.getGreywares();
            List appInsightGreywares = (List) reputation.get(3);
            // A null or empty greyware list counts as no greyware.
            if (mseGreywares != null && mseGreywares.size() > 0) {
                mseGreywareFound = true;
            }
            if (appInsightGreywares != null && appInsightGreywares.size() > 0) {
                appInsightGreywareFound = true;
            }

            // Record malware & greywares contribution respectively.
            
            if (mseMalwareFound && appInsightMalwareFound){
                // At most one of the three malware counters grows per file, and none grows when
                // neither side flags malware; the greyware counters below work the same way.
                malwareByBoth += 1;
            } else if (mseMalwareFound) {
                mseMalwareOnly += 1;
            } else if (appInsightMalwareFound) {
                appInsightMalwareOnly += 1;
            }
            
            if (mseGreywareFound && appInsightGreywareFound){
                greywareByBoth += 1;
            } else if (mseGreywareFound) {
                mseGreywareOnly += 1;
            } else if (appInsightGreywareFound) {
                appInsightGreywareOnly += 1;
            }

            // Record combined malware & greywares contribution.

            if (mseGreywareFound && mseMalwareFound && appInsightGreywareFound && appInsightMalwareFound){
                // The combined counters need both malware and greyware on a side; for example,
                // local malware and greyware with only remote malware increments the local
                // combined-only counter.
                malwareGreywareByBoth += 1;
            } else if (mseGreywareFound && mseMalwareFound) {
                mseMalwareGreywareOnly += 1;
            } else if (appInsightGreywareFound && appInsightMalwareFound) {
                appInsightMalwareGreywareOnly += 1;
            }           
        } else {
            failedFiles++;
        }
    }
    
    public final void recordReputation(FileReputation reputation) {
        int reputationType = (Integer) reputation.get(1);
        // Normalizes the type and writes it back into the caller's reputation: 1 stays 1, 2 and 3
        // become 2, and every other value, including 5, becomes 6.
        switch (reputationType) {        
        case 1:
            reputationType = 1;
            break;
        case 2:
            // Fall through
        case 3:
            reputationType = 2;
            break;
        case 5:
            reputationType = 6;
            break;
        case 6:
            reputationType = 6;
            break;
        default:
            reputationType = 6;
        }
        reputation.set(1, reputationType);
        if (reputationType == 1) {
            okFiles++;
            
            boolean greywareFound = false;
            boolean malwareFound = false;
            
            List greywares = (List) reputation.get(3);
            if (greywares != null && greywares.size() > 0) {
                greywareFound = true;
            }
            ReputationSecurity security = (ReputationSecurity) reputation.get(2);
            // Unlike recordResult, this reads security key 2 and compares the raw value with -10
            // without banding, so -5 is not malware here.
            Integer confidence = (Integer) security.get(2);
            if (confidence <= -10) {
                malwareFound = true;
            }
            
            // These remote counters are exclusive: a file with both malware and greyware counts
            // only in the combined one.
            if (malwareFound && greywareFound){
                appInsightMalwareGreywareOnly += 1;
            } else if (greywareFound) {
                appInsightGreywareOnly += 1;
            } else if (malwareFound) {
                appInsightMalwareOnly += 1;
            }
        } else {
            failedFiles++;
        }
  	}
  	
  	public final void setCounts(List infos, List reputations) {
  	    totalFiles = infos.size();
  	    // A null reputations list counts as zero, while infos must be non-null because size is
  	    // called on it.
  	    appInsightReputations = reputations == null ? 0 : reputations.size();        
  	}
  	
  	public final void recordLocalResult(FileReputation reputation) {  	    
  	    // The stored type is read as it is, without normalizing, so only a stored 1 counts as
  	    // success.
  	    int reputationType = (Integer) reputation.get(1);
        
  	    if (reputationType == 1) {  	    
    	    List greywares = (List) reputation.get(3);
            boolean greywareFound = (greywares != null && greywares.size() > 0);
            
            boolean malwareFound = false;       
            ReputationSecurity security = (ReputationSecurity) reputation.get(2);
            // Like recordReputation, this compares the raw key 2 value with -10.
            Integer infectionScore = (Integer) security.get(2);
            if (infectionScore <= -10) {
                malwareFound = true;
            }
                
            // These local counters are not exclusive: a file with both malware and greyware
            // increments the combined, greyware-only and malware-only local counters.
            if (malwareFound && greywareFound) {
                mseMalwareGreywareOnly += 1;
            }

            if (greywareFound) {
                mseGreywareOnly += 1;
            }        
            
            if (infectionScore <= -10) {            
                mseMalwareOnly += 1;
            }
        } else {
            failedFiles++;
        }
    }
}
