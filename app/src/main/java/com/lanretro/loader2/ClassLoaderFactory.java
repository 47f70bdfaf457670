package com.lanretro.loader2;

/**
 * Abstract interface for creating class loaders.
 */
interface ClassLoaderFactory {
    /**
     * Create a class loader based on the given paths.
     *
     * @param dexPath the list of jar/apk files containing classes and
     * resources, delimited by {@code File.pathSeparator}, which
     * defaults to {@code ":"} on Android
     * @param optimizedDirectory the directory for optimized dex files
     * @param libraryPath the list of directories containing native
     * libraries, delimited by {@code File.pathSeparator}; may be
     * {@code null}
     * @param parent the parent class loader
     * @return new class loader
     */
    ClassLoader createClassLoader(String dexPath, String optimizedDirectory, String libraryPath, ClassLoader parent);
}
