package com.lanretro.starmobile.stapler.jarjar.b.a;

import dalvik.system.DexClassLoader;

/**
 * The fallback loader (first choice on API level 11): a DexClassLoader that can be released once
 * the engine class is preloaded.
 */
final class FixedHangStrategy implements EngineFactory {
    public ClassLoader create(String classPath, String optimizedDexDir, String nativeLibraryPath, ClassLoader parent) {
        // Returns a ReleasableLoader, so callers can call release on it after preloading.
        return new ReleasableDexClassLoader(classPath, optimizedDexDir, nativeLibraryPath, parent);
    }

    static final class ReleasableDexClassLoader extends DexClassLoader implements ReleasableLoader {
        ReleasableDexClassLoader(String classPath, String optimizedDexDir, String nativeLibraryPath, ClassLoader parent) {
            super(classPath, optimizedDexDir, nativeLibraryPath, parent);
        }

        /**
         * Empty, because this loader holds nothing extra to free.
         */
        public void release() {
        }
    }
}
