package com.lanretro.starmobile.stapler.jarjar.beryllium.proxy;

/**
 * Version constants for the proxy; NAME is logged and SEQUENCE is recorded and compared at startup
 * to decide whether the install is forced.
 */
public class Version {
    /**
     * Version information
     */
    public static final String NAME    = "4.0.0.40";
    public static final int    MAJOR       = 4;
    public static final int    MINOR       = 0;
    public static final int    MP          = 0;
    public static final int    BUILD       = 40;
    public static final int    SEQUENCE    = 2014030601;
}
