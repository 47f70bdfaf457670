/*
 * Passes the class loader from the worker thread to the waiting thread and orders that handoff
 * against the killing of hung processes. publishLoader stores the loader and releases a permit,
 * and awaitLoader waits for that permit. killHungProcesses and publishLoader hold the same lock,
 * so either the loader is seen before any kill, or, once processes are killed, later publishes are
 * dropped until reset.
 */
package com.lanretro.starmobile.stapler.jarjar.b.a;

import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

final class LoaderHandoff
{
    private AtomicReference<ClassLoader> loaderRef = new AtomicReference<>();
    private Semaphore loadReady = new Semaphore(0);
    private Object lock = new Object();
    private boolean abandoned = false;

    /**
     * Returns at once if a loader is already stored. Otherwise it waits for a permit and puts it
     * back, so later calls see the same signal.
     */
    final ClassLoader awaitLoader(final long timeout) throws InterruptedException {
        ClassLoader res = this.loaderRef.get();
        if (res == null && this.loadReady.tryAcquire(timeout, TimeUnit.MILLISECONDS)) {
            this.loadReady.release();
            res = this.loaderRef.get();
        }
        return res;
    }

    /**
     * Callers pass a non-empty list, because the branch that found a loader reads its first
     * element.
     */
    final ClassLoader killHungProcesses(final List<Integer> pids) {
        final ClassLoader loader;
        synchronized (lock) {
            loader = loaderRef.get();
            if (loader == null) {
                // Late results from the abandoned attempt are ignored from now on
                abandoned = true;

                for (Integer pid : pids) {
                    String killMessage = "Killing hung process " + pid;

                    android.os.Process.killProcess(pid);
                }
                return null;
            } else {
                String message = "Got a classLoader at the last second, was about to kill process " + pids.get(0);
                return loader;
            }
        }
    }

    final void reset() {
        synchronized (lock) {
            abandoned = false;
        }
    }

    final void publishLoader(final ClassLoader loader) {
        synchronized (lock) {
            if (!abandoned) {
                loaderRef.set(loader);
                loadReady.release();
            }
        }
    }
}
