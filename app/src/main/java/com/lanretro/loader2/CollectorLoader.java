package com.lanretro.loader2;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.lanretro.starmobile.ncw_if.CollectorException;
import com.lanretro.starmobile.ncw_if.CollectorFactory;

import java.io.File;
import java.lang.reflect.Method;

/**
 * A class loading utility intended for the loading and creation of a
 * data collector.
 * <p>
 * This class knows how to load data collectors from a collector directory.
 */
public class CollectorLoader {
    /**
     * Select the a class loader factory appropriate for the current OS version.
     *
     * @return class loader factory
     */
    private static ClassLoaderFactory selectClassLoaderFactory() {
        // Only API level 11 gets the local loader first; every other level starts with the
        // built-in one.
        ClassLoaderFactory classLoaderFactory;

        /*
         * Select a class loader based on OS version. Under Android 3.0
         * (API level 11) our own implementation of a dex class loader is used
         * instead of the regular {@link dalvik.system.DexClassLoader}.
         */
        if (Build.VERSION.SDK_INT == 11) {
            Log.d("Smrs", "Using local dex class loader");
            classLoaderFactory = new LocalClassLoaderFactory();
        }
        else {
            Log.d("Smrs", "Using built-in dex class loader");
            classLoaderFactory = new BuiltInClassLoaderFactory();
        }

        return classLoaderFactory;
    }

    /**
     * Create a collector from the given dex file.
     *
     * @param upgradeDir the dex file; its parent directory is the collector directory
     * @param context the Android context
     * @return the data collector
     * @throws CollectorException if any error occurred during loading or creating
     * the data collector
     */
    public static CollectorFactory loadCollector(File upgradeDir, Context context) throws CollectorException {
        // The argument names a dex file, not a directory; its parent is treated as the collector
        // directory throughout.
        Log.d("Smrs", "Loading collector dex file from directory: " + upgradeDir.getParent());

        File collectorDir = new File(upgradeDir.getParent());

        // The result is only logged, but building it checks that the directory exists and holds at
        // least one readable archive, and throws CollectorException if not.
        String classPath = buildClassPath(collectorDir);
        Log.d("Smrs", "Creating class loader with classpath: " + classPath);

        ClassLoaderFactory classLoaderFactory = selectClassLoaderFactory();

        // Optimized output is written next to the dex file, and no native library path is given.
        ClassLoader classLoader = classLoaderFactory.createClassLoader(upgradeDir.toString(),  upgradeDir.getParent(), null,  context.getClassLoader());

        try {
            // Any failure while loading, linking or creating the collector arrives here as a
            // CollectorException.
            return loadFactory(context, classLoader, collectorDir);
        } catch (CollectorException e) {

            // retry with the fallback class loader, if there is one
            ClassLoaderFactory fallbackCLF = createFallbackFactory();
            if (fallbackCLF == null) {
                throw e;
            }
            // The retry also uses the context's loader as parent. A
            // second failure is thrown to the caller without another retry.
            classLoader = fallbackCLF.createClassLoader(upgradeDir.toString(),  upgradeDir.getParent(), null,  context.getClassLoader());
            return loadFactory(context, classLoader, collectorDir);
        }
    }

    /**
     * Create a <code>CollectorException</code> from the specified error.
     *
     * @param cause the original error
     * @param collectorDir the collector directory
     * @return the corresponding collector loading error
     */
    private static CollectorException newLoadError(Throwable cause, File collectorDir) {
        // Every loading failure carries code 3, the same code used for directory errors in
        // buildClassPath.
        return new CollectorException("Error loading or creating collector from directory " + collectorDir.getAbsolutePath(), cause, 3);
    }

    /**
     * Load a <code>CollectorFactory</code> instance using the specified dex class loader and collector directory.
     *
     * @param classLoader the dex class loader
     * @param collectorDir the collector directory
     * @return the <code>CollectorFactory</code> instance
     * @throws CollectorException if any error occurred during loading or creating the data collector
     */
    private static CollectorFactory loadFactory(Context context, ClassLoader classLoader, File collectorDir)
        throws CollectorException {
        // Class, method and instance creation each run in order, so a failure in any step stops
        // the chain.
        try {
            Log.d("Smrs", "Loading external class: com.lanretro.smrs.collector.CollectorEntryPoint");
            Class<?> collectorEntryPointClazz = classLoader.loadClass("com.lanretro.smrs.collector.CollectorEntryPoint");

            Log.d("Smrs", "Getting method: getEngineFactory");
            Method factoryMethod = collectorEntryPointClazz.getMethod("getEngineFactory", Context.class);

            Log.d("Smrs", "Calling method");
            CollectorFactory factory = (CollectorFactory) factoryMethod.invoke(null, new Object[] { context });

            // errors from creating an instance are reported as load errors
            factory.createInstance();

            return factory;
        }
        catch (ClassNotFoundException e) {
            throw newLoadError(e, collectorDir);
        }
        catch (SecurityException e) {
            throw newLoadError(e, collectorDir);
        }
        catch (ClassCastException e) {
            throw newLoadError(e, collectorDir);
        }
        catch (LinkageError e) {
            throw newLoadError(e, collectorDir);
        }
        catch (Exception e) {
            // Reflection failures such as NoSuchMethodException, and InvocationTargetException
            // from getEngineFactory, are wrapped the same way as the specific cases above.
            throw newLoadError(e, collectorDir);
        }
    }

    /**
     * Build the classpath corresponding to the collector directory.
     */
    private static String buildClassPath(File collectorDir) throws CollectorException {
        if (!collectorDir.exists() || !collectorDir.isDirectory()) {
            throw new CollectorException("collector directory does not exist or is not a directory: " + collectorDir.getAbsolutePath(), 3);
        }

        // listFiles returns null on an I/O error. That case gets past the empty check and yields
        // an empty classpath.
        File[] jarFiles = collectorDir.listFiles(new ArchiveFileFilter());

        // if no acceptable files found, throw error.
        if (jarFiles != null && jarFiles.length == 0) {
            throw new CollectorException("No valid JAR files found in collector directory: " + collectorDir.getAbsolutePath(), 3);
        }

        StringBuffer classPath = new StringBuffer();

        if (jarFiles != null) {
            for (File jarFile : jarFiles) {
                if (classPath.length() > 0) {
                    // Entries are joined with ':' on Android, with no separator before the first
                    // or after the last.
                    classPath.append(File.pathSeparatorChar);
                }

                classPath.append(jarFile.getAbsolutePath());
            }
        }

        return classPath.toString();
    }

    /**
     * Create class loader factory for fallback loading.
     *
     * @return the class loader factory to use as fallback in case the normal
     * factory fails, or {@code null} if there is nothing to fall back to
     */
    private static ClassLoaderFactory createFallbackFactory() {
        ClassLoaderFactory fallbackFactory = null;

        // This must match the test in selectClassLoaderFactory so the local loader is never tried
        // twice.
        if (Build.VERSION.SDK_INT == 11) {
            Log.d("Smrs", "Already tried local dex class loader, nothing to fall back to");
        }
        else {
            Log.d("Smrs", "Falling back to local dex class loader");
            fallbackFactory = new LocalClassLoaderFactory();
        }

        return fallbackFactory;
    }

}
