/*
 * Puts two components, a Beryllium reputation service and a local MobileSecurityScanner, behind
 * one Stapler API. initialize must run first: it builds the storage layout, the async task tracker
 * and both components, and only then sets the flag that checkInitialized tests before queries,
 * settings and live update. Queries and reads share the read lock, while initialize, setSetting,
 * onLiveUpdate, shutdown and startStreamingTask hold the write lock, so a settings change or
 * content update waits for in-flight queries to leave. Live update is refused while async tasks
 * are tracked or streamed files hold the StreamQueryGate, and each package goes to whichever
 * component lists its product.
 */
package com.lanretro.starmobile.stapler.impl;

import android.content.Context;
import android.util.Log;

import com.lanretro.starmobile.beryllium.Beryllium;
import com.lanretro.starmobile.beryllium.BerylliumException;
import com.lanretro.starmobile.beryllium.BerylliumFactory;
import com.lanretro.starmobile.engine.MobileSecurityEngineException;
import com.lanretro.starmobile.engine.MobileSecurityEngineFactory;
import com.lanretro.starmobile.engine.MobileSecurityScanner;
import com.lanretro.starmobile.stapler.FileReputationCallback;
import com.lanretro.starmobile.stapler.FileReputationInput;
import com.lanretro.starmobile.stapler.FileReputationResult;
import com.lanretro.starmobile.stapler.FileReputationTask;
import com.lanretro.starmobile.stapler.LiveUpdatePackage;
import com.lanretro.starmobile.stapler.Stapler;
import com.lanretro.starmobile.stapler.StaplerException;
import com.lanretro.starmobile.stapler.StreamingFileReputationCallback;
import com.lanretro.starmobile.stapler.StreamingFileReputationTask;
import com.lanretro.starmobile.stapler.jarjar.beryllium.proxy.BerylliumFactoryProxy;
import com.lanretro.starmobile.stapler.storage.StorageLayout;
import com.lanretro.starmobile.stapler.tasks.AsyncTaskManager;
import com.lanretro.starmobile.stapler.tasks.StreamingPool;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class StaplerImpl implements Stapler {
    /*
     * Tracking init, and LiveUpdate.
     */
    private boolean initialized;
    /**
     * Passed to both factory proxies in initialize.
     */
    private Context context;
    /**
     * Built in initialize from the caller's directory; it supplies the separate Beryllium and
     * engine directories.
     */
    private StorageLayout storage;

    /*
     * To protect query/task status tracking and live update.
     */
    private ReadWriteLock rwLock = new ReentrantReadWriteLock();
    /**
     * Taken by every reading method, including getFileReputation, so a synchronous request holds
     * it for its whole run and keeps writers waiting until it returns.
     */
    private Lock readLock = rwLock.readLock();
    /**
     * Excludes all readers, which is what lets onLiveUpdate and setSetting change state without a
     * query in flight.
     */
    private Lock writeLock = rwLock.writeLock();

    /*
     * For Tracking async query API.
     */
    private AsyncTaskManager queryTracker = null;

    /*
     * For streaming query API
     */
    private StreamingPool streamTracker = null;

    /*
     * For cookie
     */
    private static int requestIdCounter = 10001;

    /*
     * For providing reputation and scan.
     */
    private BerylliumFactory berylliumFactory;
    /**
     * Null before initialize and again after shutdown; checkInitialized treats null as not
     * initialized.
     */
    private Beryllium beryllium;
    /**
     * Kept after initialize because onLiveUpdate needs it to build engine-side update packages.
     */
    private MobileSecurityEngineFactory engineFactory;
    private MobileSecurityScanner scanner;

    /*
     * Configure options
     */
    private Integer reputationMode;

    /**
     * Reputation mode starts at 0 and changes only through setting 6; nothing else is built until
     * initialize.
     */
    public StaplerImpl(Context context) {
        this.context = context;
        this.reputationMode = 0;
    }

    /**
     * Nulling the field makes a second call a no-op and makes checkInitialized fail from then on.
     */
    private void shutdownBeryllium() {
        if (beryllium != null) {
            beryllium.shutdown();
            beryllium = null;
        }
    }

    /**
     * Matches the update's product name case-insensitively against the packages Beryllium reports
     * under property 1; the first match ends the search. onLiveUpdate asks this before
     * hasEngineProduct, so a product listed by both components goes to Beryllium.
     */
    private boolean hasBerylliumProduct(LiveUpdatePackage lup) {
        boolean hasIt = false;
        String productName = lup.getProduct();
        List bPackages = (List) beryllium.getProperty(1);
        Iterator iterator = bPackages.iterator();
        while (iterator.hasNext()) {
            com.lanretro.starmobile.beryllium.LiveUpdatePackage forReputation = (com.lanretro.starmobile.beryllium.LiveUpdatePackage) iterator
                    .next();
            if (productName.equalsIgnoreCase(forReputation.getProduct())) {
                hasIt = true;
                break;
            }
        }
        return hasIt;
    }

    /**
     * Copies each engine package from scanner property 5 into a LiveUpdatePackageImpl so callers
     * see one package type; a null engine list is logged and yields an empty list rather than
     * null.
     */
    private List getEngineLiveUpdatePackages() {
        List packages = new ArrayList();

        Object o = scanner.getProperty(5);
        List mPackages = (List) o;
        if (mPackages == null) {
            Log.w("STAPLER", "MSE return null for property LiveUpdatePackage");
            return packages;
        }
        Iterator iterator = mPackages.iterator();
        while (iterator.hasNext()) {
            com.lanretro.starmobile.engine.LiveUpdatePackage forReputation = (com.lanretro.starmobile.engine.LiveUpdatePackage) iterator
                    .next();
            LiveUpdatePackage forStapler = new LiveUpdatePackageImpl();
            forStapler.setLanguage(forReputation.getLanguage());
            forStapler.setProduct(forReputation.getProduct());
            forStapler.setSequenceNumber(forReputation.getSequenceNumber());
            forStapler.setVersion(forReputation.getVersion());
            packages.add(forStapler);
        }

        return packages;
    }

    /**
     * Same case-insensitive product match as hasBerylliumProduct but against the scanner's
     * property 5 list, so an update for "abc" matches a listed "ABC".
     */
    private boolean hasEngineProduct(LiveUpdatePackage lup) {
        boolean hasIt = false;
        String productName = lup.getProduct();

        List iPackages = (List) scanner.getProperty(5);

        Iterator iterator = iPackages.iterator();
        while (iterator.hasNext()) {
            com.lanretro.starmobile.engine.LiveUpdatePackage forReputation = (com.lanretro.starmobile.engine.LiveUpdatePackage) iterator.next();
            if (productName.equalsIgnoreCase(forReputation.getProduct())) {
                hasIt = true;
                break;
            }
        }
        return hasIt;
    }

    /**
     * Common routine to check the status of Stapler: for reading methods, to make sure the Stapler is
     * initialized. After the initialized flag is set, the required classes should be also initialized
     * and put into the status. So this should work.
     */
    private void checkInitialized() {
        // Testing the component references as well as the flag also covers a shutdown whose
        // tracker step threw before the flag was cleared: beryllium is nulled in that path, so
        // this check still fails.
        if (!initialized || scanner == null || beryllium == null) {
            throw new IllegalStateException("Stapler has not been intialized properly");
        }
    }

    /**
     * Returns the current counter then advances it: the first call gives 10001, the next 10002.
     * The counter is static, so all instances draw from one sequence.
     */
    private static int nextRequestId() {
        int value = StaplerImpl.requestIdCounter;
        StaplerImpl.requestIdCounter += 1;
        return value;
    }

    /**
     * Cancels one async task in two places: first the Beryllium request recorded on its input,
     * then its entry in the query tracker.
     */
    public final void cancelTask(FileReputationTask task) {
        try {
            readLock.lock();
            checkInitialized();

            // Only FileReputationInputImpl holds the Beryllium-side task, so the input must be one
            // built by this package.
            FileReputationInputImpl input = (FileReputationInputImpl) task.getFileReputationInput();
            // cancel the task that may be created in beryllium
            com.lanretro.starmobile.beryllium.FileReputationTask berylliumTask = input.getTask();
            if (berylliumTask != null) {
                beryllium.cancelRequest(berylliumTask);
                // Clearing the reference means a repeated cancel skips Beryllium and only touches
                // the tracker.
                input.setTask(null);
            }
            // remove it from the query tracker
            queryTracker.cancelTasks(task);
        } catch (StaplerException ex) {
            Log.e("STAPLER", "Exception happened when cancel a query: " + ex.getMessage());
            // The method declares no checked exception, so tracker failures are logged and surface
            // as IllegalStateException.
            throw new IllegalStateException(ex);
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public final void cancelAllRequests() {
        try {
            readLock.lock();
            this.checkInitialized();
            // Only the async query tracker is told to cancel; this method does not touch the
            // streaming pool.
            this.queryTracker.cancelAll();
        } catch (StaplerException ex) {
            Log.e("STAPLER", "Exception happened when cancel all queries: " + ex.getMessage());
            throw new IllegalStateException(ex);
        } finally {
            this.readLock.unlock();
        }
    }

    @Override
    public final FileReputationResult getFileReputation(FileReputationInput input) throws StaplerException {
        try {
            readLock.lock();
            checkInitialized();
            FileReputationInputImpl input2 = null;
            try {
                // A foreign input type turns the ClassCastException into IllegalArgumentException,
                // reported as a usage error.
                input2 = (FileReputationInputImpl) input;
            } catch (ClassCastException ex) {
                throw new IllegalArgumentException("The task object should be created via Stapler interface");
            }
            // Each call stamps a fresh cookie from nextRequestId, so an input object reused for a
            // second request gets a new one.
            input2.setCookie(nextRequestId());
            // The whole request runs under the read lock, so onLiveUpdate and setSetting wait for
            // it to finish; the current reputationMode is passed on each call.
            return RequestsHandler.requestSync(input2, this.scanner, this.beryllium, this.berylliumFactory, this.reputationMode);
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public final void getFileReputationAsync(FileReputationTask task, FileReputationCallback callback) throws StaplerException {
        try {
            readLock.lock();
            checkInitialized();
            FileReputationTaskImpl task2 = null;
            FileReputationInputImpl input = null;
            try {
                task2 = (FileReputationTaskImpl) task;
                input = (FileReputationInputImpl) task.getFileReputationInput();
            } catch (ClassCastException ex) {
                throw new IllegalArgumentException("The task object should be created via Stapler interface");
            }
            input.setCookie(nextRequestId());
            // Gives the task a back-reference to this Stapler before it is handed to
            // RequestsHandler.
            task2.setStapler(this);
            // Passing queryTracker lets RequestsHandler register the task there; onLiveUpdate
            // refuses to run while that tracker's task map is non-empty.
            RequestsHandler.requestAsync(this.queryTracker, task2, callback, this.scanner, this.beryllium,
                    this.berylliumFactory, this.reputationMode);
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public final String getLocalizedString(String language, String behaviorId) {
        try {
            readLock.lock();
            checkInitialized();

            // Localized text comes only from the scanner's greyware details; the string is the map
            // entry under key 2, and a missing details map gives null after an error log.
            Map engDetails = scanner.getGreywareDetails(language, behaviorId);
            if (engDetails == null) {
                Log.e("STAPLER", "No localized string found, behaviorId: " + behaviorId + ", locale: " + language);
                return null;
            }
            return (String) engDetails.get(2);
        } finally {
            this.readLock.unlock();
        }
    }

    @Override
    public final Object getProperty(int key) {
        try {
            this.readLock.lock();
            this.checkInitialized();
            Object result = null;
            switch (key) {
                // Property 1 merges both components' update packages into one list of
                // LiveUpdatePackageImpl, Beryllium's first and then the engine's: two Beryllium
                // packages and one engine package give three entries in that order.
                case 1: {
                    List packages = new ArrayList();
                    // beryllium
                    Object o = this.beryllium.getProperty(1);
                    List bPackages = (List) o;
                    // A null Beryllium list is only logged, so the engine packages can still be
                    // returned.
                    if (bPackages == null) {
                        Log.w("STAPLER", "Beryllium return null for property LiveUpdatePackage");
                    } else {
                        Iterator iterator = bPackages.iterator();
                        while (iterator.hasNext()) {
                            com.lanretro.starmobile.beryllium.LiveUpdatePackage forReputation = (com.lanretro.starmobile.beryllium.LiveUpdatePackage) iterator
                                    .next();
                            LiveUpdatePackage forStapler = new LiveUpdatePackageImpl();
                            forStapler.setLanguage(forReputation.getLanguage());
                            forStapler.setProduct(forReputation.getProduct());
                            forStapler.setSequenceNumber(forReputation.getSequenceNumber());
                            forStapler.setVersion(forReputation.getVersion());
                            packages.add(forStapler);
                        }
                    }
                    // MSE
                    packages.addAll(this.getEngineLiveUpdatePackages());
                    result = packages;
                    break;
                }
                case 2: {
                    // Property 2 is passed straight through from scanner property 4 without
                    // conversion.
                    result = this.scanner.getProperty(4);
                    break;
                }
                default: {
                    String errorMessage = "The property is not supported: " + key;
                    // Any other key is a caller error, reported unchecked.
                    throw new IllegalArgumentException(errorMessage);
                }
            }
            return result;
        } finally {
            this.readLock.unlock();
        }
    }

    @Override
    public final Object getSetting(int settingId) {
        try {
            this.readLock.lock();
            this.checkInitialized();
            Object result = null;
            // Each public setting id maps to one component setting: 1 to scanner setting 2; 2, 4
            // and 5 to Beryllium settings 1, 3 and 4; 7 to Beryllium setting 6; and 6 to the local
            // reputationMode. Id 3 has no case and falls to the default error.
            switch (settingId) {
                case 1: {
                    result = this.scanner.getSetting(2);
                    break;
                }
                case 2: {
                    result = this.beryllium
                            .getSetting(1);
                    break;
                }
                case 4: {
                    result = this.beryllium
                            .getSetting(3);
                    break;
                }
                case 5: {
                    result = this.beryllium
                            .getSetting(4);
                    break;
                }
                case 7: {
                    Object value = this.beryllium
                            .getSetting(6);
                    // Only Beryllium values 1, 2 and 3 are passed out; null or any other value
                    // raises IllegalArgumentException rather than being returned.
                    if (value == null) {
                        throw new IllegalArgumentException(
                                "The setting value get from Beryllium is null");
                    }
                    switch ((Integer) value) {
                        case 1: {
                            result = 1;
                            break;
                        }
                        case 2: {
                            result = 2;
                            break;
                        }
                        case 3: {
                            result = 3;
                            break;
                        }
                        default: {
                            throw new IllegalArgumentException("Unsupported PerformancePreference enum value " + value);
                        }
                    }
                    break;
                }
                case 6: {
                    // Read from this object, not from a component, so it reflects the last
                    // setSetting(6, ...) call or the default 0.
                    result = this.reputationMode;
                    break;
                }
                default: {
                    String errorMessage = "The setting id is not supported: " + settingId;
                    throw new IllegalArgumentException(errorMessage);
                }
            }
            return result;
        } finally {
            this.readLock.unlock();
        }
    }

    @Override
    public final void initialize(File storageDir) throws StaplerException {
        try {
            this.writeLock.lock();
            // 1) Check status
            if (this.initialized) {
                return;
            }
            Log.i("STAPLER", "stapler sequence: 2014051401, version: 4.0.0.38");
            // 2) Check parameters
            if (storageDir == null || (!storageDir.isDirectory())) {
                String msg = "The input storage directory is not an valid directory: "
                        + (storageDir == null ? null : storageDir.getAbsolutePath());
                throw new StaplerException(msg, 5);
            }
            this.storage = new StorageLayout(storageDir);
            // 3) Tracking query/task status
            this.queryTracker = new AsyncTaskManager();
            // 4) Init Beryllium
            try {
                this.berylliumFactory = new BerylliumFactoryProxy(this.context, this.storage
                        .getBerylliumDir());
                // Beryllium is created, initialized in its own directory and then configured with
                // setSetting(5, 3); a BerylliumException at any of these steps becomes a
                // StaplerException with code 3.
                this.beryllium = this.berylliumFactory.createBeryllium();
                this.beryllium.initialize(this.storage.getBerylliumDir());
                this.beryllium
                        .setSetting(
                                5,
                                3);
            } catch (BerylliumException ex) {
                throw new StaplerException("Exeption while create beryllium factory proxy", ex,
                        3);
            }

            // 5) Init MobileSecurityEngine with its proxy
            try {
                File engineDir = storage.getMseDir();
                engineFactory = new com.lanretro.starmobile.stapler.jarjar.mseproxy.MseFactoryProxy(context, engineDir);

                // The engine follows the same create, initialize and configure order, with
                // settings 1, 3 and 4 switched on.
                scanner = engineFactory.createScanner();
                scanner.initialize(engineDir);

                scanner.setSetting(1, true);
                scanner.setSetting(3, true);
                scanner.setSetting(4, true);
            } catch (MobileSecurityEngineException ex) {
                // This failure and every earlier one happen before the flag is set, so initialized
                // stays false, later reads fail in checkInitialized, and a new initialize call
                // builds everything again.
                throw new StaplerException("Exeption while create MSE factory proxy", ex, 3);
            }

            // 6) Done
            this.initialized = true;
        } finally {
            this.writeLock.unlock();
        }
    }

    /**
     * The steps run in order under the write lock, so no query holding the read lock can be in
     * progress while content is replaced.
     */
    @Override
    public final void onLiveUpdate(LiveUpdatePackage liveUpdatePackage, File contentDirectory) throws StaplerException {
        // Records whether this call raised the stream gate, so the finally block releases the gate
        // only when this call holds it and never zeroes a count owned by active streams.
        boolean tryToLockSuccess = false;

        try {
            this.writeLock.lock();
            // 1) Check if Stapler has been initialized
            this.checkInitialized();
            // 2) Check if any async task exists
            if (this.queryTracker.getTaskMap().size() > 0) {
                String errorMsg = "Can NOT do LiveUpdate as there are runing/pengding chunk query requests";
                Iterator it = this.queryTracker.getTaskMap().entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pairs = (Map.Entry) it.next();
                    Log.e("STAPLER", "Try LiveUpdate but there are running queries/tasks cookie: "
                            + (String) pairs.getKey());
                }
                throw new StaplerException(errorMsg, 1);
            }
            // 3) Check if any streaming task exists
            tryToLockSuccess = StreamQueryGate.tryLockForLiveUpdate();
            if (!tryToLockSuccess) {
                String msg = "Can NOT do LiveUpdate as there are runing/pengding streaming query requests";
                throw new StaplerException(msg, 1);
            }
            // 4) Check parameters.
            if (contentDirectory == null || (!contentDirectory.isDirectory())) {
                String msg = "The input contents directory is not a valid directory: "
                        + (contentDirectory == null ? "null" : contentDirectory.getPath());
                throw new StaplerException(msg, 5);
            }
            // 5) Do the live update.
            if (this.hasBerylliumProduct(liveUpdatePackage)) {
                try {
                    com.lanretro.starmobile.beryllium.LiveUpdatePackage forReputation = this.berylliumFactory
                            .createLiveUpdatePackage();
                    forReputation.setLanguage(liveUpdatePackage.getLanguage());
                    forReputation.setProduct(liveUpdatePackage.getProduct());
                    forReputation.setSequenceNumber(liveUpdatePackage.getSequenceNumber());
                    forReputation.setVersion(liveUpdatePackage.getVersion());
                    beryllium.onLiveUpdate(forReputation, contentDirectory);
                } catch (BerylliumException ex) {
                    String msg = "Exceptioned to update " + liveUpdatePackage.getProduct() + ": " + ex.getMessage();
                    throw new StaplerException(msg, ex, 4);
                }
            } else if (this.hasEngineProduct(liveUpdatePackage)) {
                try {
                    com.lanretro.starmobile.engine.LiveUpdatePackage forScan = this.engineFactory.createLiveUpdatePackage();
                    forScan.setLanguage(liveUpdatePackage.getLanguage());
                    forScan.setProduct(liveUpdatePackage.getProduct());
                    forScan.setSequenceNumber(liveUpdatePackage.getSequenceNumber());
                    forScan.setVersion(liveUpdatePackage.getVersion());
                    scanner.onLiveUpdate(forScan, contentDirectory);
                } catch (MobileSecurityEngineException ex) {
                    String msg = "Exceptioned to update " + liveUpdatePackage.getProduct() + ": " + ex.getMessage();
                    throw new StaplerException(msg, ex, 4);
                }
            } else {
                String msg = "Not support live update for product " + liveUpdatePackage.getProduct();
                throw new StaplerException(msg, 5);
            }
        } finally {
            // release streaming gate lock
            if (tryToLockSuccess) {
                // Setting the count back to 0 holds here because tryLockForLiveUpdate succeeds
                // only when the count was already 0.
                StreamQueryGate.resetStreamCount();
            }
            this.writeLock.unlock();
        }
    }

    /**
     * Mirrors getSetting's id mapping but writes, under the write lock, so no query sees a change
     * applied halfway.
     */
    @Override
    public final void setSetting(int settingId, Object value) {
        try {
            this.writeLock.lock();
            this.checkInitialized();
            switch (settingId) {
                case 1: {
                    this.scanner.setSetting(2, value);
                    break;
                }
                case 2: {
                    this.beryllium
                            .setSetting(
                                    1,
                                    value);
                    break;
                }
                case 4: {
                    this.beryllium
                            .setSetting(
                                    3,
                                    value);
                    break;
                }
                case 5: {
                    this.beryllium
                            .setSetting(
                                    4,
                                    value);
                    break;
                }
                case 7: {
                    // Setting 7 accepts only 1, 2 or 3; null and any other number are rejected
                    // before Beryllium is called.
                    if (value == null) {
                        throw new IllegalArgumentException("Unsupported PerformancePreference enum value: null");
                    }
                    Object settingValue = null;
                    switch ((Integer) value) {
                        case 1: {
                            settingValue = 1;
                            break;
                        }
                        case 2: {
                            settingValue = 2;
                            break;
                        }
                        case 3: {
                            settingValue = 3;
                            break;
                        }
                        default: {
                            throw new IllegalArgumentException(
                                    "Unsupported PerformancePreference enum value: " + value);
                        }
                    }
                    this.beryllium.setSetting(
                            6, settingValue);
                    break;
                }
                case 6: {
                    // Affects requests started after this call; streaming tasks already created
                    // keep the Integer they were given.
                    this.reputationMode = (Integer) value;
                    break;
                }
                default: {
                    throw new IllegalArgumentException("property is not supported");
                }
            }
        } catch (ClassCastException ex) {
            // A value of the wrong type for any cast above, such as a String for setting 6,
            // becomes IllegalArgumentException.
            throw new IllegalArgumentException("invalid value, " + ex.toString());
        } finally {
            this.writeLock.unlock();
        }
    }

    /**
     * Stops async tracking first, then the streaming pool, which is dropped so the next
     * startStreamingTask creates a new one; after that the flag and Beryllium are cleared.
     */
    @Override
    public final void shutdown() {
        try {
            this.writeLock.lock();
            this.queryTracker.shutdown();
            if (this.streamTracker != null) {
                this.streamTracker.stop();
                this.streamTracker = null;
            }
            this.initialized = false;
            this.shutdownBeryllium();
        } catch (StaplerException ex) {
            // shutdown exception
            String msg = "Exception while shutdown Stapler: " + ex.getMessage();
            // when exception occurs shutdown beryllium
            this.shutdownBeryllium();
            // Because Beryllium is shut down in this path too, beryllium becomes null and
            // checkInitialized fails even if the flag was never cleared; the error is rethrown
            // unchecked.
            throw new IllegalStateException(msg, ex);
        } finally {
            this.writeLock.unlock();
        }
    }

    // below are the methods to support streaming query
    @Override
    public final StreamingFileReputationTask startStreamingTask(
            StreamingFileReputationCallback streamingCallback)
            throws StaplerException {
        // The callback is checked before locking, so a null fails at once without touching the
        // pool.
        if (streamingCallback == null) {
            throw new IllegalArgumentException("The callback parameter should not be null");
        }
        try {
            this.writeLock.lock();
            // The pool is created on first use and shared by every streaming task until shutdown
            // drops it.
            if (this.streamTracker == null) {
                this.streamTracker = new StreamingPool();
            }
            // Each task gets the components and reputation mode current at this moment, together
            // with the shared pool.
            return new StreamingTaskImpl(streamingCallback, this.scanner, this.beryllium,
                    this.berylliumFactory, this.streamTracker, this.reputationMode);
        } finally {
            this.writeLock.unlock();
        }
    }

}
