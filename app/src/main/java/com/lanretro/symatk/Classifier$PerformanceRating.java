package com.lanretro.symatk;

/**
 * Class {@link Classifier$PerformanceRating} defines the rating levels of background battery and network usage.
 */
public final class Classifier$PerformanceRating {
    /**
     * Checks use >=, so VERY_HIGH also counts as HIGH and MEDIUM. UNKNOWN is below every
     * threshold.
     */
    public final static int UNKNOWN  = -1;
    public final static int NONE =  0;
    public final static int VERY_LOW =  1;
    public final static int LOW      =  2;
    public final static int MEDIUM   =  3;
    public final static int HIGH     =  4;
    public final static int VERY_HIGH =  5;
}
