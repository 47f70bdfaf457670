package com.lanretro.loader2;

import dalvik.system.DexClassLoader;

/**
 * Factory for class loaders which rely on the built-in
 * <code>DexClassLoader</code> implementation.
 */
class BuiltInClassLoaderFactory implements ClassLoaderFactory {
    /**
     * The dex files in dexPath are optimized into optimizedDirectory, which the app must be able
     * to write to.
     */
    public ClassLoader createClassLoader(String dexPath, String optimizedDirectory, String libraryPath, ClassLoader parent) {
        return new DexClassLoader(dexPath, optimizedDirectory, libraryPath, parent);
    }
}
