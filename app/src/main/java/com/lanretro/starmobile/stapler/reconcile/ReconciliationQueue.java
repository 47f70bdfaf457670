/*
 * Collects local engine results and cloud results for one request, then pairs them once the cloud
 * side has reported. Callers store local results by index into a list pre-sized to the request's
 * file count. setBerylliumResults, setError and markReady each set the ready flag under the lock
 * and signal. awaitResult blocks until that flag is set, then builds the final list while still
 * holding the lock, falling back to local-only results when the cloud query failed. Per-file
 * outcomes and counts go to a ScanStatistics instance, which is dumped at the end.
 */
package com.lanretro.starmobile.stapler.reconcile;

import android.util.Log;

import com.lanretro.starmobile.beryllium.BerylliumException;
import com.lanretro.starmobile.engine.MobileSecurityScanner;
import com.lanretro.starmobile.stapler.FileReputation;
import com.lanretro.starmobile.stapler.FileReputationResult;
import com.lanretro.starmobile.stapler.StaplerException;
import com.lanretro.starmobile.stapler.FileReputationInput;
import com.lanretro.starmobile.stapler.impl.FileReputationResultImpl;
import com.lanretro.starmobile.stapler.tasks.DataConvertor;
import com.lanretro.starmobile.stapler.tasks.ScanStatistics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class ReconciliationQueue {
    private static final String LOG_TAG = "STAPLER-Reconciliation";

    private final Lock lock = new ReentrantLock();
    private final Condition readySignal = lock.newCondition();

    /**
     * Guarded by lock; any of the three signalling methods sets it, and awaitResult tests it in a
     * loop.
     */
    private boolean ready = false;

    private MobileSecurityScanner engine = null;
    private List mseResults;
    private List berylliumResults;
    private BerylliumException berylliumError;
    /**
     * Bit mask passed to ReputationRefiner.applyReputation on the paired path, where it clears the
     * matching fields of each result.
     */
    private Integer supplements;
    private ScanStatistics reputationSink;

    public ReconciliationQueue(MobileSecurityScanner engine,
                               FileReputationInput req,
                               Integer supplements) {
        this.engine = engine;
        this.supplements = supplements;
        this.reputationSink = new ScanStatistics();

        // Filling with nulls makes the list as long as the request, so set(index, ...) works in
        // any order; an index at or past the file count throws IndexOutOfBoundsException.
        int size = req.getFileInfos() == null ? 0 : req.getFileInfos().size();
        this.mseResults = new ArrayList();
        for (int i = 0; i < size; ++i) {
            this.mseResults.add(null);
        }
    }

    public final void markReady() {
        try {
            lock.lock();
            this.ready = true;
            readySignal.signal();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Stores a result with no entries whose status is the error code mapped by
     * DataConvertor.toTypeCode.
     */
    public final void setErrorEntry(int error, int index, Object tag) {
        //note: index starts from 0
        mseResults.set(index,
                new MseDetectionResult(DataConvertor.toTypeCode(error),
                        null, tag));
    }
    /**
     * Stores a detection with status 1; a null or empty list still gives status 1, but with no
     * virus name.
     */
    public final void setMseEntry(List res, int index, Object tag) {
        //note: index starts from 0
        mseResults.set(index, new MseDetectionResult(1, res, tag));
    }
    public final void setError(BerylliumException e) {
        try {
            lock.lock();
            this.berylliumError = e;
            this.ready = true;
            readySignal.signal();
        } finally {
            lock.unlock();
        }
    }
    public final void setBerylliumResults(List res) {
        try {
            lock.lock();
            this.berylliumResults = res;
            this.ready = true;
            readySignal.signal();
        } finally {
            lock.unlock();
        }
    }

    /**
     * On a cloud error each local result is converted on its own; otherwise the two lists must
     * have equal length and are paired by position.
     */
    private FileReputationResult buildResult() throws StaplerException {
        List finalResults;
        int size = mseResults.size();
        finalResults = new ArrayList(size);

        if (berylliumError != null) {
            String errorMessage = "Beryllium query failure, error code: " +
                    berylliumError.getErrorCode() + ", msg: " + berylliumError.getMessage();
            FileReputation elected;
            for (Iterator<MseDetectionResult> itr = mseResults.iterator(); itr.hasNext(); ) {
                MseDetectionResult mr = itr.next();
                elected = mr.toFileReputation();
                // With no upstream reputation, only the local greywares are refined into the
                // elected result.
                ReputationRefiner.mergeReputations(mr, null, elected, engine);
                finalResults.add(elected);
                reputationSink.recordLocalResult(elected);
            }
        } else {
            // A length mismatch means the results cannot be paired by index, so the whole request
            // fails with error code 1.
            if (size != berylliumResults.size()) {
                throw new StaplerException(
                        "Result size does not match, mse size = "
                                + size + " while beryllium size = "
                                + berylliumResults.size(), 1);
            }
            FileReputation fr;
            for (int i = 0; i < size; ++i) {
                fr = (FileReputation) berylliumResults.get(i);
                MseDetectionResult mr = (MseDetectionResult) mseResults.get(i);
                fr = ReputationRefiner.applyReputation(mr, fr,
                        engine, reputationSink, supplements);
                // applyReputation may return a new object without the tag, as in its branch where
                // neither side detects, so the tag is copied back afterwards.
                fr.set(5, mr.getTag());
                finalResults.add(fr);
            }
        }

        FileReputationResult frrl = new FileReputationResultImpl();
        frrl.setFileReputations(finalResults);
        reputationSink.setCounts(finalResults, berylliumResults);
        reputationSink.dump();
        return frrl;
    }

    public final FileReputationResult awaitResult()
            throws StaplerException {
        try {
            lock.lock();
            // A loop rather than a single await handles spurious wakeups; an interrupt is logged
            // and waiting resumes, so only the ready flag ends the wait.
            while (!ready) {
                try {
                    readySignal.await();
                } catch (InterruptedException e) {
                    Log.w(LOG_TAG,
                            "Waiting for Reputation Results back from Beryllium interrupted: "
                            + e.getMessage());
                }
            }
            return buildResult();
        } finally {
            lock.unlock();
        }
    }
}
