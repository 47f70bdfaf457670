/*
 * Builds the engine factory the app uses: an EngineInstaller puts the engine jar into the storage
 * directory, the factory is loaded from it, and scanners are handed out wrapped in
 * MseScannerProxy. A proxy sequence number kept in shared preferences decides whether the storage
 * directory is wiped before installing. The read/write lock and the current engineFactory are
 * shared with each scanner proxy created here. Scanners take the write lock when they replace
 * engineFactory during a live update, so the factory methods here read it under the read lock.
 */
package com.lanretro.starmobile.stapler.jarjar.mseproxy;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lanretro.starmobile.engine.LiveUpdatePackage;
import com.lanretro.starmobile.engine.MobileSecurityEngineException;
import com.lanretro.starmobile.engine.MobileSecurityEngineFactory;
import com.lanretro.starmobile.engine.MobileSecurityScanner;
import com.lanretro.starmobile.stapler.jarjar.b.a.EngineLoadException;
import com.lanretro.starmobile.stapler.jarjar.cache.FileUtils;
import com.lanretro.starmobile.stapler.jarjar.b.b.EngineInstaller;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class MseFactoryProxy implements MobileSecurityEngineFactory {
    private final boolean sequenceChanged;
    /**
     * One lock covers the factory and all its scanners; the package-visible fields below let
     * MseScannerProxy take it and reach the installer and context.
     */
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    final Lock readLock = this.lock.readLock();
    final Lock writeLock = this.lock.writeLock();
    final File storageDir;
    final Context context;
    final EngineInstaller engineLoader;
    /**
     * Not final: MseScannerProxy replaces it after a successful engine live update and puts the
     * old one back after a failed one.
     */
    MobileSecurityEngineFactory engineFactory;

    public MseFactoryProxy(Context context, File getSequenceStorageDirectory) throws MobileSecurityEngineException {
        Log.i("MobileSecurityEngine", "Mobile Security Engine sequence: " + 2014051401L + ", version: " + "1.6.0.39");

        this.storageDir = getSequenceStorageDirectory;
        this.context = context;
        EngineFileInstaller vInstaller = new EngineFileInstaller(this);
        this.engineLoader = new EngineInstaller(context, "com.lanretro.starmobile.engine.MobileSecurityEngineEntryPoint", "getEngineFactory", vInstaller, "MseEngineData", getSequenceStorageDirectory);

        try {
            SharedPreferences preferences = this.context.getSharedPreferences("mse_proxy_preference", 0);
            // -1 is the default when nothing was stored, so a first run never matches 2014051401
            // and is handled as a changed sequence.
            Long oldSequence = Long.valueOf(preferences.getLong("proxy_sequence", -1L));
            String logMessage;

            if (2014051401L != oldSequence.longValue()) {
                logMessage = "Overwrite installation with new proxy sequence " + 2014051401L + " " + "overwrite the old sequence " + oldSequence;
                this.sequenceChanged = true;
            } else {
                this.sequenceChanged = false;

            }
            // A new proxy sequence wipes the previously extracted engine data
            if (this.sequenceChanged) {
                File[] children = getSequenceStorageDirectory.listFiles();

                for (File child : children) {
                    FileUtils.deleteRecursively(child);
                }
            }

            this.engineLoader.install();
            // The new sequence is saved only after install returns, so if install throws, the next
            // construction still sees a changed sequence and wipes the directory again.
            if (this.sequenceChanged) {
                SharedPreferences.Editor editor = this.context.getSharedPreferences("mse_proxy_preference", 0).edit();
                editor.putLong("proxy_sequence", 2014051401L);
                editor.commit();
            }
        } catch (EngineLoadException loaderException) {
            throw new MobileSecurityEngineException("Failed to load engine: " + loaderException.getMessage(), loaderException, 3);
        } catch (IOException ioException) {
            throw new MobileSecurityEngineException(ioException, 2);
        }

        // Reached only when install succeeded; the object the installer loaded is cast to the
        // factory interface.
        this.engineFactory = (MobileSecurityEngineFactory) this.engineLoader.getEngine();
    }

    @Override
    public final LiveUpdatePackage createLiveUpdatePackage() {
        try {
            this.readLock.lock();
            return this.engineFactory.createLiveUpdatePackage();
        } finally {
            this.readLock.unlock();
        }

    }

    @Override
    public final MobileSecurityScanner createScanner() {
        try {
            this.readLock.lock();
            return new MseScannerProxy(this, this.engineFactory.createScanner(), this.storageDir);
        } finally {
            this.readLock.unlock();
        }
    }
}
