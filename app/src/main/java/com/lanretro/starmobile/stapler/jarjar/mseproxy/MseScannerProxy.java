/*
 * Wraps a scanner from the loaded engine so that its engine work runs under the lock shared with
 * MseFactoryProxy, and so the engine behind it can be replaced while the app runs. Queries, scans
 * and definition loads hold the read lock; initialize, setSetting and onLiveUpdate hold the write
 * lock, so a swap waits for running scans to finish. Settings set through the proxy are kept and
 * replayed onto a replacement scanner. onLiveUpdate installs a new engine jar through the
 * factory's installer and swaps factory and scanner, falling back to the previous factory when
 * loading fails.
 */
package com.lanretro.starmobile.stapler.jarjar.mseproxy;

import android.util.Log;

import com.lanretro.starmobile.engine.LiveUpdatePackage;
import com.lanretro.starmobile.engine.MobileSecurityEngineException;
import com.lanretro.starmobile.engine.MobileSecurityEngineFactory;
import com.lanretro.starmobile.engine.MobileSecurityScanner;
import com.lanretro.starmobile.stapler.jarjar.b.a.EngineLoadException;
import com.lanretro.starmobile.stapler.jarjar.cache.FileUtils;
import com.lanretro.starmobile.stapler.jarjar.mseDefs.MseDefs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class MseScannerProxy implements MobileSecurityScanner {
    final MseFactoryProxy owner;
    /**
     * Settings applied through setSetting, keyed by setting id; applySettings replays them onto a
     * scanner that replaces the current one.
     */
    private final Map settings;
    /**
     * Not final: onLiveUpdate replaces it with a scanner from a newly loaded engine, or sets it to
     * null while a swap is in progress.
     */
    private MobileSecurityScanner engine;
    private final File storageDir;

    public MseScannerProxy(MseFactoryProxy owner, MobileSecurityScanner mse, File getSequenceStorageDirectory) {
        this.owner = owner;
        if (mse == null) {
            throw new IllegalArgumentException("Invalid mse.");
        } else {
            this.settings = new ConcurrentHashMap();
            this.engine = mse;
            this.storageDir = getSequenceStorageDirectory;
        }
    }

    // Initializes a freshly loaded scanner and re-applies the persisted settings
    private void applySettings(MobileSecurityScanner mse) throws MobileSecurityEngineException {
        // Uses the factory's storage directory, the same File object that initialize accepts for
        // this proxy.
        mse.initialize(this.owner.storageDir);

        try {
            Iterator e = this.settings.keySet().iterator();

            while (e.hasNext()) {
                Integer key = (Integer) e.next();
                mse.setSetting(key.intValue(), this.settings.get(key));
            }
        } catch (IllegalArgumentException ex) {
            Log.e("MseProxy", "Exception to reset the persist setting: " + ex.getMessage());
        }

    }

    @Override
    public final long getDefinitionSequenceNumber(int defType) {
        try {
            this.owner.readLock.lock();
            return this.engine.getDefinitionSequenceNumber(defType);
        } finally {
            this.owner.readLock.unlock();
        }

    }

    @Override
    public final Map getGreywareDetails(String installedAppFullFilePath, String language) {
        try {
            this.owner.readLock.lock();
            return this.engine.getGreywareDetails(installedAppFullFilePath, language);
        } finally {
            this.owner.readLock.unlock();
        }
    }

    @Override
    public final Object getProperty(int key) {
        try {
            this.owner.readLock.lock();
            // Key 5 is answered with the engine's own list for that key, preceded by one package
            // entry that takes the engine's value for key 2 as its sequence number.
            if (key != 5) {
                return this.engine.getProperty(key);
            } else {
                // The entry is built by the current factory, read under the same read lock that
                // keeps onLiveUpdate from swapping it meanwhile.
                LiveUpdatePackage p1 = this.owner.engineFactory.createLiveUpdatePackage();
                p1.setSequenceNumber(((Integer) this.engine.getProperty(2)).intValue());
                p1.setVersion("2.5");
                p1.setLanguage("SymAllLanguages");
                p1.setProduct("Norton Mobile Security Engine");
                ArrayList pkgs = new ArrayList();
                pkgs.add(p1);
                pkgs.addAll((List) this.engine.getProperty(5));
                return pkgs;
            }
        } finally {
            this.owner.readLock.unlock();
        }
    }

    @Override
    public final Object getSetting(int settingId) {
        try {
            this.owner.readLock.lock();
            return this.engine.getSetting(settingId);
        } finally {
            this.owner.readLock.unlock();
        }

    }

    @Override
    public final void initialize(File getSequenceStorageDirectory) throws MobileSecurityEngineException {
        // This is a reference comparison, so a different File object naming the same path is
        // rejected; the check runs before any lock is taken.
        if (this.storageDir != getSequenceStorageDirectory) {
            throw new MobileSecurityEngineException("Storage directory is not equal to the one used to create MseFactoryProxy", 3);
        } else {
            File tempStorageDir = null;

            try {
                // The write lock keeps scans and live update swaps out while the engine
                // initializes, the fallback path included.
                this.owner.writeLock.lock();
                this.engine.initialize(getSequenceStorageDirectory);
            } catch (MobileSecurityEngineException initException) {
                // Fall back to the definitions bundled with the proxy
                try {
                    // The bundled definitions are staged in a private app directory, which the
                    // finally block below deletes whatever happens.
                    tempStorageDir = this.owner.context.getDir("build-in-def", 0);
                    File sourceUri = new File(tempStorageDir, "malwaredefs.bin");
                    if (sourceUri.exists() && !sourceUri.delete()) {
                        String e = "Failed to deleted the exists def file from temp dir, " + sourceUri.getAbsolutePath();
                    }

                    try {
                        String output = "/com/lanretro/starmobile/stapler/jarjar/mse/proxy/data/defs/malwaredefs.bin";
                        BufferedInputStream input = null;
                        BufferedOutputStream outputStream = null;

                        try {
                            input = new BufferedInputStream(MseDefs.class.getResourceAsStream(output));
                            outputStream = new BufferedOutputStream(new FileOutputStream(sourceUri));
                            FileUtils.copy(input, outputStream);
                            String logMsg = "copy from " + output + " to " + sourceUri.getAbsolutePath() + ", size = " + sourceUri.length();
                        } finally {
                            FileUtils.closeQuietly(outputStream);
                            FileUtils.closeQuietly(input);
                        }
                    } catch (IOException ioException) {
                        throw new MobileSecurityEngineException("Exception to extract build in defintion file" + ioException.getMessage(), ioException, 2);
                    }

                    // The package is passed to this.engine directly rather than to this proxy's
                    // onLiveUpdate, so the product and sequence checks there are skipped.
                    LiveUpdatePackage pkg = this.owner.engineFactory.createLiveUpdatePackage();
                    pkg.setSequenceNumber(Long.MAX_VALUE);
                    pkg.setProduct("Norton Mobile Security Virus Definitions");
                    this.engine.onLiveUpdate(pkg, tempStorageDir);
                } finally {
                    try {
                        // Exceptions from the delete are swallowed so they do not replace an
                        // exception already thrown by the fallback.
                        FileUtils.deleteRecursively(tempStorageDir);
                    } catch (IOException ignored) {
                    }
                }
            } finally {
                this.owner.writeLock.unlock();
            }

        }
    }

    @Override
    public final void loadDefinitions(File defFile) throws MobileSecurityEngineException {
        try {
            // Definition loading holds only the read lock, so it can run alongside scans but never
            // during a live update swap.
            this.owner.readLock.lock();
            this.engine.loadDefinitions(defFile);
        } finally {
            this.owner.readLock.unlock();
        }

    }

    @Override
    public final void loadDefinitions(List defList) throws MobileSecurityEngineException {
        try {
            this.owner.readLock.lock();
            this.engine.loadDefinitions(defList);
        } finally {
            this.owner.readLock.unlock();
        }
    }

    @Override
    public final List malwareScanFile(Map installedAppFullFilePath) throws MobileSecurityEngineException {
        try {
            this.owner.readLock.lock();
            return this.engine.malwareScanFile(installedAppFullFilePath);
        } finally {
            this.owner.readLock.unlock();
        }
    }

    @Override
    public final void onLiveUpdate(LiveUpdatePackage update, File tempDir) {
        try {
            try {
                this.owner.writeLock.lock();
                MobileSecurityEngineException e = null;
                // These argument checks run after the write lock is taken; their exceptions reach
                // the caller through the outer catch.
                if (update == null || tempDir == null) {
                    throw new MobileSecurityEngineException("Null parameters provided to live update", 5);
                }

                if (!tempDir.isDirectory()) {
                    String invalidDirMsg = "The LiveUpdate contents directory for " + update.getProduct() + " is not a valid directory:" + tempDir.getAbsolutePath();
                    throw new MobileSecurityEngineException(invalidDirMsg, 5);
                }

                // Packages for any other product go straight to the current engine; only engine
                // packages reach the jar swap below.
                if (!"Norton Mobile Security Engine".equalsIgnoreCase(update.getProduct())) {
                    this.engine.onLiveUpdate(update, tempDir);
                    return;
                }

                if (!(new File(tempDir, "MobileSecurityEngine.jar")).exists()) {
                    throw new MobileSecurityEngineException("There is no MobileSecurityEngine.jar in directory " + tempDir.getAbsolutePath(), 1);
                }

                // The package must be strictly newer than the engine's value for property 2,
                // widened to long: 120 against 119 proceeds, while 119 against 119 is rejected
                // with code 3.
                long newSeqNum = update.getSequenceNumber();
                int curSeqNum = ((Integer) this.engine.getProperty(2)).intValue();
                if (newSeqNum <= (long) curSeqNum) {
                    String errMsg = "The LiveUpdate package is not newer than the old one, oldNumber=" + curSeqNum + ", newNumber=" + newSeqNum;
                    throw new MobileSecurityEngineException(errMsg, 3);
                }

                // The factory currently held by the installer is kept so it can be put back if
                // loading the new jar fails.
                MobileSecurityEngineFactory oldEngineFactory = (MobileSecurityEngineFactory) this.owner.engineLoader.getEngine();

                try {
                    if (oldEngineFactory != null) {
                        // A null engine marks that the old scanner has been given up; the restore
                        // step below runs only when the engine is still null.
                        this.engine = null;
                    }

                    File mseJar = new File(tempDir, "MobileSecurityEngine.jar");
                    // Both fields are switched only after the new scanner exists and has the
                    // stored settings replayed, so factory and scanner are swapped together.
                    if (this.owner.engineLoader.installJar(mseJar)) {
                        MobileSecurityEngineFactory newFactory = (MobileSecurityEngineFactory) this.owner.engineLoader.getEngine();
                        MobileSecurityScanner newScanner = newFactory.createScanner();
                        if (newScanner != null) {
                            this.applySettings(newScanner);
                            this.owner.engineFactory = newFactory;
                            this.engine = newScanner;
                        }
                    } else {
                        e = new MobileSecurityEngineException("Failed to load new MobileScurityEngine.", 5);
                    }
                } catch (EngineLoadException loaderException) {
                    e = new MobileSecurityEngineException("Failed to load MobileScurityEngine.", loaderException, 3);
                } catch (IOException ioException) {
                    e = new MobileSecurityEngineException(ioException, 2);
                }

                // Loading the new engine failed: go back to the previous one
                if (e != null && this.engine == null) {
                    Log.w("MseProxy", "Try to retore the original engine for failed to load the new one: " + e.getMessage());
                    this.owner.engineFactory = oldEngineFactory;
                    this.engine = this.owner.engineFactory.createScanner();
                    if (this.engine != null) {
                        this.applySettings(this.engine);
                        Log.i("MseProxy", "Restore the original engine ok");
                    } else {
                        Log.e("MseProxy", "Restore the original engine failed, engine is invalid until restart");
                    }

                    throw e;
                }
            } finally {
                this.owner.writeLock.unlock();
            }
        } catch (Throwable thrown) {
            // Any throwable, the checked MobileSecurityEngineException included, is rethrown
            // unchanged even though onLiveUpdate declares no checked exceptions.
            throw sneakyThrow(thrown);
        }

    }

    @Override
    public final List refineBehaviors(List behaviorList) {
        try {
            this.owner.readLock.lock();
            return this.engine.refineBehaviors(behaviorList);
        } finally {
            this.owner.readLock.unlock();
        }

    }

    @Override
    public final void setSetting(int settingId, Object value) {
        try {
            this.owner.writeLock.lock();
            this.engine.setSetting(settingId, value);
            // Stored only after the engine accepted the value, so a rejected setting is not
            // replayed onto later scanners.
            this.settings.put(Integer.valueOf(settingId), value);
        } finally {
            this.owner.writeLock.unlock();
        }

    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type variable is unchecked and erased, so the throwable itself is thrown
        // and the caller's throw of the return value is never reached.
        throw (T) thrown;
    }
}
