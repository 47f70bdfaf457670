/*
 * Runs one streaming reputation session: each accepted file goes both to a Beryllium streaming
 * task for its reputation and, as a ScanTask, to the shared StreamingPool for a local scan. One
 * ReputationReconciler per session receives both answers and works with the app callback. The
 * public methods are synchronized, so takeFile, flush and cancel on one session never interleave.
 */
package com.lanretro.starmobile.stapler.impl;

import com.lanretro.starmobile.beryllium.Beryllium;
import com.lanretro.starmobile.beryllium.BerylliumException;
import com.lanretro.starmobile.beryllium.BerylliumFactory;
import com.lanretro.starmobile.engine.MobileSecurityScanner;
import com.lanretro.starmobile.stapler.FileInfo;
import com.lanretro.starmobile.stapler.StaplerException;
import com.lanretro.starmobile.stapler.StreamingFileReputationCallback;
import com.lanretro.starmobile.stapler.StreamingFileReputationTask;
import com.lanretro.starmobile.stapler.tasks.DataConvertor;
import com.lanretro.starmobile.stapler.tasks.StreamingPool;

/**
 * This class reserves for +Stream Query.
 *
 */
public final class StreamingTaskImpl implements StreamingFileReputationTask {

    private MobileSecurityScanner scanner;
    private Beryllium beryllium;
    private BerylliumFactory berylliumFactory;
    private StreamingPool streamTracker;
    private com.lanretro.starmobile.stapler.reconcile.ReputationReconciler streamHandler;
    private com.lanretro.starmobile.beryllium.StreamingFileReputationTask berylliumStreamTask;

    public StreamingTaskImpl(
            StreamingFileReputationCallback appCallback,
            MobileSecurityScanner scanner,
            Beryllium beryllium,
            BerylliumFactory berylliumFactory,
            StreamingPool pool,
            Integer reputationMode)
            throws StaplerException {
        this.scanner = scanner;
        this.beryllium = beryllium;
        this.berylliumFactory = berylliumFactory;
        this.streamTracker = pool;
        // The reconciler must exist before the Beryllium stream starts, because the stream's
        // callback wraps it; a start failure is rethrown with code 1.
        this.streamHandler = new com.lanretro.starmobile.stapler.reconcile.ReputationReconciler(this, appCallback, this.scanner,
                reputationMode);

        try {
            this.berylliumStreamTask = this.beryllium
                    .startStreamingTask(new StreamingReputationCallback(this.streamHandler));
        } catch (BerylliumException ex) {
            throw new StaplerException("Exception while start the Beryllium streaming task", ex, 1);
        }

    }

    @Override
    public final synchronized void cancel() {
        this.streamHandler.reset();
        if (this.berylliumStreamTask != null) {
            this.berylliumStreamTask.cancel();
        }
        // Clears the pool's queue after the reconciler is reset and the Beryllium stream is
        // cancelled; the pool is the one StaplerImpl shares across streaming tasks.
        this.streamTracker.clearQueue();
    }

    @Override
    public final synchronized void flush() {
        if (this.berylliumStreamTask != null) {
            this.berylliumStreamTask.flush();
        }
    }

    @Override
    public final synchronized boolean takeFile(FileInfo fileInfo) throws StaplerException {
        // The reconciler sees the file first; if it refuses, the method returns false without
        // touching Beryllium or the pool.
        if (!this.streamHandler.submit(fileInfo)) {
            return false;
        }
        try {
            com.lanretro.starmobile.beryllium.FileInfo berylliumInfo =
                    DataConvertor.convertFileInfo(fileInfo, this.berylliumFactory);
            boolean isAccepted = berylliumStreamTask.takeFile(berylliumInfo);

            // A local scan is queued only for files Beryllium accepted, so every queued ScanTask
            // belongs to a file Beryllium also took.
            if (isAccepted) {
                String message = "Beryllium takeFile ok for file "
                        + fileInfo.get(1)
                        + ", cookie = "
                        + fileInfo.get(6);

                // queue the local scan of the accepted file
                ScanTask scanTask = new ScanTask(this, fileInfo, this.streamHandler, this.scanner);
                this.streamTracker.submit(scanTask);
            }

            return isAccepted;
        } catch (BerylliumException ex) {
            throw new StaplerException("Exception while start the Beryllium streaming task", ex, 1);
        }

    }
}
