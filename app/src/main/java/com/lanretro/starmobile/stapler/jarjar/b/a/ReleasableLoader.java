package com.lanretro.starmobile.stapler.jarjar.b.a;

/**
 * A class loader holding resources to free once the engine class is preloaded.
 */
interface ReleasableLoader {
    /**
     * An implementation may do nothing, as the DexClassLoader one does.
     */
    void release();
}
