package com.lanretro.starmobile.stapler.jarjar.b.a;

/**
 * Why an engine failed to load.
 */
public enum ErrorCode {
    /**
     * Carried by EngineLoadException to tell callers which kind of load failure happened.
     */
    INVALID_ENGINE, IO_ERROR, HANG_WORKAROUND_ERROR
}
