/*
 * Wraps one engine Beryllium and forwards each call under the factory proxy's read lock;
 * initialize, setSetting, shutdown and the proxy's own live update take the write lock instead. It
 * records the storage directory and every applied setting. When onLiveUpdate receives a package
 * whose product is "AppInsight Beryllium", it installs the new core jar, creates a fresh Beryllium
 * and replays that state on it. getProperty(1) adds a synthetic package entry for the proxy itself
 * ahead of the engine's own list.
 */
package com.lanretro.starmobile.stapler.jarjar.beryllium.proxy;

import com.lanretro.starmobile.beryllium.Beryllium;
import com.lanretro.starmobile.beryllium.BerylliumException;
import com.lanretro.starmobile.beryllium.BerylliumFactory;
import com.lanretro.starmobile.beryllium.FileReputationCallback;
import com.lanretro.starmobile.beryllium.FileReputationInput;
import com.lanretro.starmobile.beryllium.FileReputationResult;
import com.lanretro.starmobile.beryllium.FileReputationTask;
import com.lanretro.starmobile.beryllium.LiveUpdatePackage;
import com.lanretro.starmobile.beryllium.StreamingFileReputationCallback;
import com.lanretro.starmobile.beryllium.StreamingFileReputationTask;
import com.lanretro.starmobile.stapler.jarjar.b.a.EngineLoadException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A proxy to existing beryllium object. It can be used to monitor and peruse Beryllium methods call
 * for better resilient recovery.
 */
final class BerylliumProxy implements Beryllium {
    /**
     * Replaced in onLiveUpdate while the write lock is held; other calls read it under the read
     * lock.
     */
    private Beryllium delegate;
    final BerylliumFactoryProxy factoryProxy;

    // Save "weak" settings so that it can be easily re-applied when recovery is needed
    private Map settings;
    /**
     * Stays null until initialize succeeds; applySettings passes whatever value was saved.
     */
    private File storageDir;

    public BerylliumProxy(BerylliumFactoryProxy factory, Beryllium beryllium) {
        this.factoryProxy = factory;
        if (beryllium == null) {
            throw new IllegalArgumentException("Invalid beryllium.");
        }
        this.settings = new ConcurrentHashMap();
        this.delegate = beryllium;
    }

    /**
     * Runs only from onLiveUpdate under the write lock. It initializes the new engine first and
     * then sets each recorded setting, so the settings land on an initialized instance.
     */
    private void applySettings() {
        delegate.initialize(storageDir);
        for (Object key : settings.keySet()) {
            delegate.setSetting((Integer) key, settings.get(key));
        }
    }

    @Override
    public void cancelAllRequests() {
        try {
            factoryProxy.readLock.lock();
            delegate.cancelAllRequests();
        } finally {
            factoryProxy.readLock.unlock();
        }
    }

    @Override
    public void cancelRequest(FileReputationTask frt) {
        try {
            factoryProxy.readLock.lock();
            delegate.cancelRequest(frt);
        } finally {
            factoryProxy.readLock.unlock();
        }
    }

    @Override
    public FileReputationResult getFileReputation(FileReputationInput input) {
        try {
            factoryProxy.readLock.lock();
            return delegate.getFileReputation(input);
        } finally {
            factoryProxy.readLock.unlock();
        }
    }

    @Override
    public void getFileReputationAsync(FileReputationTask frt, FileReputationCallback frc) {
        try {
            factoryProxy.readLock.lock();
            delegate.getFileReputationAsync(frt, frc);
        } finally {
            factoryProxy.readLock.unlock();
        }
    }

    @Override
    public Object getProperty(int propId) {
        try {
            factoryProxy.readLock.lock();

            // Property 1 lists the live update packages
            if (propId == 1) {
                // Fake our own LUP item for proxy.
                List tmpList = new ArrayList();
                // The entry comes from the factory delegate, which is swapped together with this
                // delegate, so both belong to the same core.
                LiveUpdatePackage proxyPackage = factoryProxy.delegate.createLiveUpdatePackage();
                proxyPackage.setLanguage("SymAllLanguages");
                proxyPackage.setVersion("1.0");
                proxyPackage.setProduct("AppInsight Beryllium");

                // Property 2 is the sequence number of the loaded core
                int sequence = (Integer) delegate.getProperty(2);
                proxyPackage.setSequenceNumber(sequence);
                tmpList.add(proxyPackage);

                // Add the real internal LUPs.
                tmpList.addAll((List) delegate.getProperty(propId));
                return Collections.unmodifiableList(tmpList);
            } else {
                return delegate.getProperty(propId);
            }
        } finally {
            factoryProxy.readLock.unlock();
        }
    }

    @Override
    public Object getSetting(int settingId) {
        try {
            factoryProxy.readLock.lock();
            return delegate.getSetting(settingId);
        } finally {
            factoryProxy.readLock.unlock();
        }
    }

    @Override
    public void initialize(File storageDir) {
        if (storageDir == null ||
                !storageDir.isDirectory()) {
            throw new IllegalArgumentException("Storage directory is not a directory.");
        }
        // The proxy enforces the storage directory to be same as the one in factory proxy.
        if (!factoryProxy.storageDir.getAbsolutePath().equals(storageDir.getAbsolutePath())) {
            throw new IllegalArgumentException("Provided directory is not the same as the one"
                    + " provided to BerylliumFactoryProxy.");
        }
        try {
            factoryProxy.writeLock.lock();
            delegate.initialize(storageDir);
            // saved storage directory here as it may need to be applied to recovered Beryllium
            // class when it needs to be recovered.
            this.storageDir = storageDir;
        } finally {
            factoryProxy.writeLock.unlock();
        }
    }

    @Override
    public void onLiveUpdate(LiveUpdatePackage luPackage, File liveUpdateContentDir)
            throws BerylliumException {
        if (liveUpdateContentDir == null || !liveUpdateContentDir.isDirectory()) {
            throw new IllegalArgumentException("The input contents directory is not a valid"
                    + " directory:" + (liveUpdateContentDir == null ?
                            "null" : liveUpdateContentDir.getPath()));
        }

        // intercept here and do our own live update.
        if ("AppInsight Beryllium".equalsIgnoreCase(luPackage.getProduct())) {
            // Do our own live update
            long newVersion = luPackage.getSequenceNumber();
            long oldVersion = (Integer) delegate.getProperty(2);
            // With the loaded core at 2014030601, a package with that same number is rejected and
            // 2014030701 is accepted; the check runs before the write lock is taken.
            if (newVersion <= oldVersion) {
                String errStr = "The LiveUpdate package is not newer than the old one,"
                        + " oldNumber=" + oldVersion + ", newNumber=" + newVersion;
                throw new BerylliumException(errStr, 3);
            }

            // Check core jar existence.
            File coreJar = new File(liveUpdateContentDir, "BerylliumCore.jar");

            try {
                // The write lock is held from the jar check through the swap, so no forwarded call
                // can reach the old engine while it shuts down.
                factoryProxy.writeLock.lock();

                if (!coreJar.exists()) {
                    throw new BerylliumException("There is no Beryllium core jar under folder of "
                            + liveUpdateContentDir.getAbsolutePath(), 1);
                }

                try {
                    // Use the write lock to protect the proxy update time
                    if (!factoryProxy.coreLoader.installJar(coreJar)) {
                        throw new BerylliumException("Failed to load new Beryllium core.", 4);
                    }

                    BerylliumFactory newBf = (BerylliumFactory) factoryProxy.coreLoader.getEngine();
                    Beryllium newBeryllium = newBf.createBeryllium();
                    // The old engine is shut down only when the new one exists. Then both
                    // delegates are replaced and the saved state is replayed, in that order.
                    if (newBeryllium != null) {
                        delegate.shutdown();
                        delegate = newBeryllium;
                        factoryProxy.delegate = newBf;
                        applySettings();
                    }
                } catch (EngineLoadException ele) {
                    throw new BerylliumException("Failed to load Beryllium core.", ele, 3);
                } catch (IOException e) {
                    throw new BerylliumException(e, 2);
                }
            } finally {
                factoryProxy.writeLock.unlock();
            }
        } else {
            try {
                factoryProxy.readLock.lock();
                delegate.onLiveUpdate(luPackage, liveUpdateContentDir);
            } finally {
                factoryProxy.readLock.unlock();
            }
        }

    }

    @Override
    public void setSetting(int settingId, Object setting) {
        try {
            factoryProxy.writeLock.lock();
            delegate.setSetting(settingId, setting);

            // Setting 4 with a null value is a reset. Its record is removed instead of stored, so
            // a later replay does not reapply the old value.
            boolean isResetHeuristic = settingId == 4
                    && setting == null;

            if (isResetHeuristic) {
                // Only remove the record when there is really a setting there.
                if (settings.containsKey(settingId)) {
                    settings.remove(settingId);
                }
            } else {
                // Any other id overwrites its earlier record, so only the latest value per id is
                // replayed.
                settings.put(settingId, setting);
            }
        } finally {
            factoryProxy.writeLock.unlock();
        }
    }

    @Override
    public void shutdown() {
        try {
            factoryProxy.writeLock.lock();
            // Shutdown leaves the recorded settings and directory in place.
            delegate.shutdown();
        } finally {
            factoryProxy.writeLock.unlock();
        }
    }

    @Override
    public StreamingFileReputationTask startStreamingTask(StreamingFileReputationCallback sfrc) {
        try {
            factoryProxy.readLock.lock();
            return delegate.startStreamingTask(sfrc);
        } finally {
            factoryProxy.readLock.unlock();
        }
    }
}
