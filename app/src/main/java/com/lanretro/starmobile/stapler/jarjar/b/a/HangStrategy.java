package com.lanretro.starmobile.stapler.jarjar.b.a;

import dalvik.system.DexClassLoader;

/**
 * Loads the engine with the platform DexClassLoader.
 */
final class HangStrategy implements EngineFactory {
    public ClassLoader create(String classPath, String optimizedDexDir, String nativeLibraryPath, ClassLoader parent) {
        // Unlike FixedHangStrategy, the result is not a ReleasableLoader.
        return new DexClassLoader(classPath, optimizedDexDir, nativeLibraryPath, parent);
    }
}
