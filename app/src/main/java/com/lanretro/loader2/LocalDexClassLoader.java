package com.lanretro.loader2;

import dalvik.system.DexClassLoader;

/**
 * The local dex class loader used for API level 11 and as the fallback loader.
 */
class LocalDexClassLoader extends DexClassLoader {
    LocalDexClassLoader(String dexPath, String optimizedDirectory, String libraryPath, ClassLoader parent) {
        super(dexPath, optimizedDirectory, libraryPath, parent);
    }
}
