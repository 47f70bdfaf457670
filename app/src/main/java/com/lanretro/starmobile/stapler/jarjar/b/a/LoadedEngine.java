package com.lanretro.starmobile.stapler.jarjar.b.a;

import java.util.Map;

/**
 * A loaded engine and the telemetry of its class loading.
 */
public final class LoadedEngine {
    private final Object engine;
    private final Map<Integer, Object> telemetry;

    LoadedEngine(Object engine, Map<Integer, Object> telemetry) {
        this.engine = engine;
        // Kept by reference, not copied, so later changes to the map show here.
        this.telemetry = telemetry;
    }

    public Object engine() {
        return engine;
    }

    public Map<Integer, Object> telemetry() {
        return telemetry;
    }
}
