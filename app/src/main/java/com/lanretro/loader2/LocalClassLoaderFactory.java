package com.lanretro.loader2;

/**
 * Factory for class loaders which use the local implementation of
 * <code>DexClassLoader</code>.
 */
class LocalClassLoaderFactory implements ClassLoaderFactory {
    /**
     * Takes the same arguments as the built-in factory, so the two can be swapped without changing
     * the caller.
     */
    public ClassLoader createClassLoader(String dexPath, String optimizedDirectory, String libraryPath, ClassLoader parent) {
        return new LocalDexClassLoader(dexPath, optimizedDirectory, libraryPath, parent);
    }
}
