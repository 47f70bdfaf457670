package com.jallatia.edt.common;

/**
 * An interface that defines some of the constants used in the SDK
 */
public interface EDTConstants 
{
    /**
     * This is a compile-time constant, so classes that read it hold a copy that changes only when
     * they are recompiled.
     */
    public static final String VERSION = "1.0.0";
    /**
     * This names the default configuration file and holds no path.
     */
    public static final String DEFAULT_ESS_CONFIGURATION_FILENAME = "EssCommunication.config";
    
    /**
     * URL for the Global Services server.
     */
    public static final String DEFAULT_GLOBAL_SERVICES_URL = 
            "https://globalservices.example/ws/gs";
}
