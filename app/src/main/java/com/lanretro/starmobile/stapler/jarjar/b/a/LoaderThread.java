/*
 * Work run by each attempt thread of HangWorkaroundLoader. It clears the handoff's abandoned flag,
 * builds a class loader with the EngineFactory from the owner's class path, dex directory, native
 * path and parent, preloads the engine class and publishes the loader to the LoaderHandoff.
 */
package com.lanretro.starmobile.stapler.jarjar.b.a;

import android.util.Log;

final class LoaderThread implements Runnable
{
    final HangWorkaroundLoader owner;
    private EngineFactory engineFactory;
    private LoaderHandoff handoff;

    public LoaderThread(final HangWorkaroundLoader hangWorkaroundLoader, final EngineFactory jarFactory, final LoaderHandoff handoff) {
        this.owner = hangWorkaroundLoader;
        this.engineFactory = jarFactory;
        this.handoff = handoff;
    }

    @Override
    public final void run() {
        try {
            this.handoff.reset();
            ClassLoader classLoader = null;

            try {
                classLoader = engineFactory.create(owner.classPath, owner.optimizedDexDir, owner.nativeLibraryPath, owner.parentLoader);
                // Loading and initializing the engine class here keeps that work inside the timed
                // worker thread. A ClassNotFoundException is swallowed and the loader is still
                // published.
                Class.forName(owner.className, true, classLoader);
            } catch (ClassNotFoundException ex) {
                StringBuilder sb = new StringBuilder();
                sb.append("Exception preloading class ");
                sb.append(owner.className);
                sb.append(": ");
                sb.append(ex.toString());
            } finally {
                // Publishing happens even when create throws an unchecked exception, in which case
                // the published value is null and the waiter treats it as no result. A
                // ReleasableLoader has release() called before it is published.
                if (classLoader instanceof ReleasableLoader) {
                    ((ReleasableLoader)classLoader).release();
                }
                this.handoff.publishLoader(classLoader);
            }

        }
        catch (RuntimeException ex2) {
            StringBuilder builder = new StringBuilder();

            String msg = "Background thread terminating with unexpected exception";
            builder.append(msg);
            String str = builder.toString();
            Log.e("DynamicEngineLoader", str, (Throwable)ex2);
        }
    }
}
