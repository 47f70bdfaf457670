/*
 * Loads an engine factory through EngineInstaller and forwards every creation call to it. At
 * construction it compares Version.SEQUENCE with the sequence recorded in private preferences, and
 * passes true to installEngines when they differ. The installer then supplies the delegate
 * factory. Each forwarding call holds the read lock. BerylliumProxy takes the write lock from this
 * class when it initializes, changes settings, shuts down or swaps in a new core, so a swap never
 * overlaps a call in flight.
 */
package com.lanretro.starmobile.stapler.jarjar.beryllium.proxy;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lanretro.starmobile.beryllium.Beryllium;
import com.lanretro.starmobile.beryllium.BerylliumException;
import com.lanretro.starmobile.beryllium.BerylliumFactory;
import com.lanretro.starmobile.beryllium.FileInfo;
import com.lanretro.starmobile.beryllium.FileReputation;
import com.lanretro.starmobile.beryllium.FileReputationInput;
import com.lanretro.starmobile.beryllium.FileReputationResult;
import com.lanretro.starmobile.beryllium.FileReputationTask;
import com.lanretro.starmobile.beryllium.LiveUpdatePackage;
import com.lanretro.starmobile.stapler.jarjar.b.a.EngineLoadException;
import com.lanretro.starmobile.stapler.jarjar.b.b.EngineInstaller;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Beryllium factory proxy implementation.
 */
public final class BerylliumFactoryProxy implements BerylliumFactory {
    /**
     * One lock pair is shared by this factory and every BerylliumProxy it creates, so a swap of
     * either delegate waits until all forwarded calls release their read locks.
     */
    private ReadWriteLock rwLock = new ReentrantReadWriteLock();

    // Package private so that the proxy Beryllium object can use it
    Lock readLock = rwLock.readLock();
    Lock writeLock = rwLock.writeLock();

    /**
     * Preference file and key that hold the SEQUENCE of the last successful install; a missing key
     * reads as -1.
     */
    private static final String PREF_NAME = "beryllium_proxy_pref_name";
    private static final String PREF_KEY_VERSION = "recordedProxyVersion";

    private String engineDataName = "BerylliumEngineData";

    /**
     * BerylliumProxy.onLiveUpdate replaces this field after it installs a new core jar, so later
     * create calls reach the new engine.
     */
    BerylliumFactory delegate;
    EngineInstaller coreLoader;
    /**
     * BerylliumProxy.initialize rejects any directory whose absolute path differs from this one.
     */
    File storageDir;

    public BerylliumFactoryProxy(Context context, File storageDir) throws BerylliumException {
        Log.i("Beryllium", "Beryllium sequence: " + Version.SEQUENCE + ", version: " + Version.NAME);
        if (storageDir == null || !storageDir.isDirectory()) {
            throw new IllegalArgumentException("Storage directory is not a directory.");
        }

        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid context.");
        }

        this.storageDir = storageDir;
        CoreJarExtractor extractor = new CoreJarExtractor(this);

        // The installer is given the entry point class name, the method name, the extractor, the
        // data name and the storage directory; getEngine later returns the object that is cast to
        // BerylliumFactory.
        coreLoader = new EngineInstaller(context, "com.lanretro.starmobile.beryllium.BerylliumEntryPoint",
                "getEngineFactory", extractor, engineDataName, storageDir);

        // Check installation status
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        int oldVersion = sp.getInt(PREF_KEY_VERSION, -1);

        try {
            // On first run the recorded value is -1, and after an upgrade it is an older sequence
            // such as 2014030501; both differ from 2014030601, so the install runs with true. When
            // the values match, it runs with false.
            if (Version.SEQUENCE != oldVersion) {
                if (oldVersion != -1) {
                    String message = "Overwritten installation - version "
                            + Version.SEQUENCE + " replaces Version " + oldVersion;
                }
                coreLoader.installEngines(true);

                // Record current version
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt(PREF_KEY_VERSION, Version.SEQUENCE);
                // The version is written only after installEngines returns, so if the install
                // throws, the next start still sees a mismatch and forces the install again.
                editor.commit();
            } else {
                coreLoader.installEngines(false);
            }
        } catch (EngineLoadException e) {
            // Load failures map to code 3 and I/O failures to code 2, the same codes that
            // BerylliumProxy.onLiveUpdate uses.
            throw new BerylliumException("Failed to load Beryllium core.", e, 3);
        } catch (IOException e0) {
            throw new BerylliumException(e0, 2);
        }

        delegate = (BerylliumFactory) coreLoader.getEngine();
    }

    @Override
    public Beryllium createBeryllium() {
        try {
            // Many callers can hold the read lock at once; it blocks only while a proxy holds the
            // write lock to swap or change the engine.
            readLock.lock();
            if (delegate != null) {
                // The engine's Beryllium is wrapped so that its calls also go through the shared
                // lock and its settings are recorded for replay; when there is no delegate, the
                // method returns null.
                return new BerylliumProxy(this, delegate.createBeryllium());
            }
        } finally {
            readLock.unlock();
        }
        return null;
    }

    @Override
    public FileInfo createFileInfo() {
        try {
            readLock.lock();
            if (delegate != null) {
                // Objects other than Beryllium are returned unwrapped, so they keep pointing at
                // whichever engine created them.
                return delegate.createFileInfo();
            }
        } finally {
            readLock.unlock();
        }
        return null;
    }

    @Override
    public FileReputation createFileReputation() {
        try {
            readLock.lock();
            if (delegate != null) {
                return delegate.createFileReputation();
            }
        } finally {
            readLock.unlock();
        }
        return null;
    }

    @Override
    public FileReputationInput createFileReputationInput() {
        try {
            readLock.lock();
            if (delegate != null) {
                return delegate.createFileReputationInput();
            }
        } finally {
            readLock.unlock();
        }
        return null;
    }

    @Override
    public FileReputationResult createFileReputationResult() {
        try {
            readLock.lock();
            if (delegate != null) {
                return delegate.createFileReputationResult();
            }
        } finally {
            readLock.unlock();
        }
        return null;
    }

    @Override
    public FileReputationTask createFileReputationTask() {
        try {
            readLock.lock();
            if (delegate != null) {
                return delegate.createFileReputationTask();
            }
        } finally {
            readLock.unlock();
        }
        return null;
    }

    @Override
    public LiveUpdatePackage createLiveUpdatePackage() {
        try {
            readLock.lock();
            if (delegate != null) {
                return delegate.createLiveUpdatePackage();
            }
        } finally {
            readLock.unlock();
        }
        return null;
    }
}
