package com.lanretro.starmobile.ncw_if;

/**
 * Collection and upload settings of the data collector.
 */
public class CollectorArgument {
    /**
     * Plain data holder; no field is checked here, so callers must validate the values themselves.
     */
    public int collectDuration;
    public int uploadDuration;
    public boolean debug;
    public int max_rec;
}
