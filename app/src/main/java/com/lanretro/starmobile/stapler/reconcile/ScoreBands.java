/*
 * Maps integer scores onto coarse bands through three stateless static functions, each a chain of
 * thresholds checked from the top down.
 */
package com.lanretro.starmobile.stapler.reconcile;

/**
 * Helper to map a certainty/confidence score onto score bands.
 * 
 */
public final class ScoreBands {
    // score >= 110          -> 30
    // 30 <= score < 110     -> 20
    // 10 <= score < 30      -> 10
    // 0 <= score < 10       -> 0
    // -30 < score < 0       -> -10
    // -110 < score <= -30   -> -20
    // score <= -110         -> -30
    public static int lowScoreBand(int score) {
        if (score < 110) {
            return score >= 30 ? 20 : score >= 10 ? 10 : score >= 0 ? 0 : score > -30 ? -10 : score > -110 ? -20 : -30;
        } else {
            return 30;
        }
    }
    
    public static int highScoreBand(int score) {
        // Anything below 200, negatives included, falls to 10; for example 250 fails the 400 and
        // 300 tests and gives 20.
        return score >= 400 ? 40 : score >= 300 ? 30 : score >= 200 ? 20 : 10;
    }
    
    public static int midScoreBand(int score) {
        // Scores of 90 or more give 40, 41 to 89 give 30, 21 to 40 give 20, and 20 or less give
        // 10.
        return score < 90 ? score > 40 ? 30 : score > 20 ? 20 : 10 : 40;
    }
}
