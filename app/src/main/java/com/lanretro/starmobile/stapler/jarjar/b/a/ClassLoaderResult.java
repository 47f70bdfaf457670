package com.lanretro.starmobile.stapler.jarjar.b.a;

import java.util.HashMap;
import java.util.Map;

/**
 * A class loader made by HangWorkaroundLoader, with telemetry: 1 number of hangs, 2 number of
 * abandoned threads, 3 total load time in milliseconds.
 */
final class ClassLoaderResult {
    private final ClassLoader classLoader;
    /**
     * Mutable map that telemetry() returns as is, so callers can add to it.
     */
    private final Map<Integer, Object> telemetry = new HashMap<Integer, Object>();

    ClassLoaderResult(ClassLoader classLoader, int hangs, int abandonedThreads, long loadTime) {
        this.classLoader = classLoader;
        telemetry.put(1, hangs);
        telemetry.put(2, abandonedThreads);
        // Stored as a Long, unlike the Integer counts under keys 1 and 2; readers must cast
        // accordingly.
        telemetry.put(3, loadTime);
    }

    ClassLoader classLoader() {
        return classLoader;
    }

    Map<Integer, Object> telemetry() {
        return telemetry;
    }
}
