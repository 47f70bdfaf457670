package com.lanretro.starmobile.stapler.jarjar.beryllium.proxy.util;

/**
 * A utility class for Beryllium Proxy.
 */
public final class BerylliumProxyUtil {

    /**
     * Private constructor so the utility class is never instantiated.
     */
    private BerylliumProxyUtil() {
    }
}
