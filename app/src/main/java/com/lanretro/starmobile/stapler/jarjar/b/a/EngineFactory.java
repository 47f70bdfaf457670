package com.lanretro.starmobile.stapler.jarjar.b.a;

/**
 * Makes the class loader for an engine's class path.
 */
interface EngineFactory {
    /**
     * Both strategies pass every argument straight to DexClassLoader.
     */
    ClassLoader create(String classPath, String optimizedDexDir, String nativeLibraryPath, ClassLoader parent);
}
