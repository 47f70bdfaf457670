/*
 * Loads an engine at run time from a directory of archives: loadEngine prepares an empty
 * optimized-dex directory under the app's files directory, joins the directory's archives into a
 * class path, has HangWorkaroundLoader build a class loader over it, and calls a static factory
 * method of the named class with the Context. If that call fails, a second loader is built with
 * FixedHangStrategy and the call is tried once more, unless that strategy was the first choice.
 */
package com.lanretro.starmobile.stapler.jarjar.b.a;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public final class EngineLoader {
    /**
     * Keeps the original throwable as the cause and tags it INVALID_ENGINE with the engine
     * directory's absolute path.
     */
    private static EngineLoadException wrapError(final Throwable t, final File file) {
        String message = "Error loading or creating engine from directory " + file.getAbsolutePath();
        EngineLoadException ex = new EngineLoadException(message, t, ErrorCode.INVALID_ENGINE);
        return ex;
    }

    /**
     * The receiver passed to invoke is null, so methodName must name a public static method taking
     * a Context, and its return value is the engine. An exception thrown inside that method
     * arrives as InvocationTargetException and is wrapped like the others.
     */
    private static Object instantiateEngine(final Context context, final ClassLoader loader, final File file, final String className, final String methodName) throws EngineLoadException {
        try {
            String message = "Loading external class: " + className;
            final Class cls = Class.forName(className, true, loader);
            message = "Getting method: " + methodName;
            return cls.getMethod(methodName, Context.class).invoke(null, context);
        } catch (ClassNotFoundException ex1) {
            throw wrapError(ex1, file);
        } catch (SecurityException ex2) {
            throw wrapError(ex2, file);
        } catch (NoSuchMethodException ex3) {
            throw wrapError(ex3, file);
        } catch (IllegalArgumentException ex4) {
            throw wrapError(ex4, file);
        } catch (IllegalAccessException ex5) {
            throw wrapError(ex5, file);
        } catch (InvocationTargetException ex6) {
            throw wrapError(ex6, file);
        } catch (ClassCastException ex7) {
            throw wrapError(ex7, file);
        } catch (LinkageError ex8) {
            throw wrapError(ex8, file);
        }
    }

    /**
     * A missing path, a plain file, a null listing or no file accepted by ArchiveFileFilter all
     * throw INVALID_ENGINE.
     */
    private static String findJarClassPath(final File file) throws EngineLoadException {
        if (!file.exists() || !file.isDirectory()) {
            final StringBuilder sb = new StringBuilder();
            sb.append("Engine directory does not exist or is not a directory: ");
            sb.append(file.getAbsolutePath());
            throw new EngineLoadException(sb.toString(), ErrorCode.INVALID_ENGINE);
        }
        final File[] files = file.listFiles(new com.lanretro.loader2.ArchiveFileFilter());
        if (files == null || files.length == 0){
            throw new EngineLoadException("No valid JAR files found in engine directory: " + file.getAbsolutePath(), ErrorCode.INVALID_ENGINE);
        }

        final StringBuffer classPath = new StringBuffer();
        File[] array;
        // Paths are joined with File.pathSeparatorChar in listing order, so a.jar and b.jar in /e
        // give "/e/a.jar:/e/b.jar" where the separator is a colon.
        for (int length = (array = files).length, i = 0; i < length; ++i) {
            final File jarFile = array[i];
            if (classPath.length() > 0) {
                classPath.append(File.pathSeparatorChar);
            }
            classPath.append(jarFile.getAbsolutePath());
        }
        return classPath.toString();
    }

    /**
     * Tries optimizedDex, then optimizedDex1 to optimizedDex9. An existing directory is emptied
     * and reused, while a plain file, a directory that cannot be fully emptied or a failed mkdir
     * moves on to the next name.
     */
    private static File createOptimizedDexDir(final File dir) throws IOException {
        int n = 0;
        do {
            final String subdirName = "optimizedDex" + ((n > 0) ? String.valueOf(n) : "");
            final File subdir = new File(dir, subdirName);
            if (subdir.exists()) {
                if (!subdir.isDirectory() || !deleteRecursively(subdir)) {
                    continue;
                }
                return subdir;
            }else {
                if (subdir.mkdir()) {
                    return subdir;
                }
                Log.w("DynamicEngineLoader", "Failed to create directory: " + subdir.getAbsolutePath());
            }
        } while (++n < 10);
        throw new IOException("Unable to find usable optimizedDex directory in engine directory " + dir.getAbsolutePath());
    }

    /**
     * Empties the directory depth first but keeps the directory itself, and stops with false at
     * the first child that cannot be removed.
     */
    private static boolean deleteRecursively(final File file) {
        final File[] files = file.listFiles();
        if (files != null) {
            File[] array;
            for (int length = (array = files).length, i = 0; i < length; ++i) {
                final File child = array[i];
                if (child.isDirectory() && !deleteRecursively(child)) {
                    return false;
                }
                if (!child.delete()) {
                    Log.w("DynamicEngineLoader", "Failed to delete file: " + child.getAbsolutePath());
                    return false;
                }
            }
        }
        return true;
    }

    public static LoadedEngine loadEngine(final File engineDir, final Context context, final String className, final String methodName) throws EngineLoadException {
        final String message = "Dynamic loading engine from directory: " + engineDir;
        File optimizedDexDir;
        try {
            optimizedDexDir = createOptimizedDexDir(context.getFilesDir());
        } catch (IOException ex) {
            throw new EngineLoadException(ex, ErrorCode.IO_ERROR);
        }

        String classPath = findJarClassPath(engineDir);
        String message2 = "Creating class loader with classpath: " + classPath;

        final HangWorkaroundLoader hangWorkaroundLoader = new HangWorkaroundLoader(
                context,
                classPath,
                optimizedDexDir.getAbsolutePath(),
                context.getClassLoader(),
                className);
        EngineFactory factory;
        // API level 11 starts with FixedHangStrategy; other levels start with HangStrategy and
        // keep FixedHangStrategy for the retry.
        if (Build.VERSION.SDK_INT == 11){
            factory = new FixedHangStrategy();
        } else {
            factory = new HangStrategy();
        }

        // Loader failures here are outside the try and are not retried; only instantiation
        // failures reach the fallback.
        ClassLoaderResult loaderResult = hangWorkaroundLoader.createClassLoader(factory);
        Object engine = null;
        try{
            Object result;
            result = instantiateEngine(context, loaderResult.classLoader(), engineDir,
                    className, methodName);
            engine = result;

        } catch (EngineLoadException e) {
            // Retry once with the other strategy unless it was already used
            final EngineFactory factory2;
            if (Build.VERSION.SDK_INT == 11) {
                factory2 = null;
            }else {
                factory2 = new FixedHangStrategy();
            }
            if (factory2 == null) {
                throw e;
            }

            // The retry reuses the same class path and dex directory, and a second failure
            // propagates to the caller.
            loaderResult = hangWorkaroundLoader.createClassLoader(factory2);
            engine = instantiateEngine(context, loaderResult.classLoader(), engineDir, className, methodName);
        }

        // Telemetry describes the loader that produced the engine, which after a retry is the
        // second one.
        return new LoadedEngine(engine, loaderResult.telemetry());
    }
}
