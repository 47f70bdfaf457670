/*
 * Runs one slice of a request's files through the local scanner on a worker thread and, if it
 * turns out to be the last slice to finish, waits for the combined result and reports it. Every
 * field is fixed at construction by RequestsHandler.requestAsync. All slices of one request share
 * the same input object and ReconciliationQueue, and the input's completeSubTask call decides
 * which slice delivers onSuccess. The tracker is told the slice has finished even when scanning
 * throws. Failures go to callback.onFailure, and any exception that is not a StaplerException is
 * wrapped with code 1.
 */
package com.lanretro.starmobile.stapler.impl;

import android.util.Log;

import com.lanretro.starmobile.engine.MobileSecurityScanner;
import com.lanretro.starmobile.stapler.FileReputationCallback;
import com.lanretro.starmobile.stapler.FileReputationResult;
import com.lanretro.starmobile.stapler.FileReputationTask;
import com.lanretro.starmobile.stapler.StaplerException;
import com.lanretro.starmobile.stapler.reconcile.ReconciliationQueue;
import com.lanretro.starmobile.stapler.tasks.AsyncTaskManager;

import java.util.concurrent.Callable;

/**
 * Batch Query Task
 */
final class BatchQueryTask implements Callable {

    private static final String TAG = "STAPLER-RequestsHandler";

    final AsyncTaskManager tracker;
    final FileReputationCallback callback;
    final ReconciliationQueue collector;
    final MobileSecurityScanner scanner;
    final int batchIndex;
    final FileReputationTask task;
    /**
     * start is inclusive and end is exclusive, because scanLocally passes them to List.subList;
     * for example, the slice [3, 6) scans files 3, 4 and 5.
     */
    final int start;
    final int end;

    BatchQueryTask(final AsyncTaskManager tracker,
                   final FileReputationCallback callback,
                   final ReconciliationQueue collector, final MobileSecurityScanner scanner,
                   final int batchIndex, final FileReputationTask task,
                   final int start, final int end) {

        this.tracker = tracker;
        this.callback = callback;
        this.collector = collector;
        this.scanner = scanner;
        this.batchIndex = batchIndex;
        this.task = task;
        this.start = start;
        this.end = end;
    }

    @Override
    public Object call() {
        // On Android a positive priority value means the thread is favoured less, so this scan
        // runs below normal priority.
        android.os.Process.setThreadPriority(11);
        try {
            // If the input is not a FileReputationInputImpl, the cast throws ClassCastException.
            // The generic catch below reports it as a failure with code 1.
            int id = ((FileReputationInputImpl) task.getFileReputationInput()).getCookie();
            String executeMessage = "Execute task with cookie " + id + "-" + batchIndex;
            try {
                FileReputationInputImpl staplerInput =
                        (FileReputationInputImpl) task.getFileReputationInput();
                RequestsHandler.scanLocally(staplerInput, start, end, collector, scanner);

                // check if all files are finished scanning
                if (staplerInput.completeSubTask()) {
                    String completeMessage = "Complete local scanning task with cookie " + id;
                    // For a cancelled request the last slice still reaches the finally block, but
                    // it does not wait for the collected result and does not call onSuccess.
                    if (!staplerInput.isCancelled()) {
                        FileReputationResult result = collector.awaitResult();
                        String successMessage = "Stapler callback the onSuccess for task with cookie " + id;
                        callback.onSuccess(task, result);
                    }
                }
            } finally {
                // Wrap up the task
                tracker.finishTask(task, batchIndex);
            }
        } catch (StaplerException e) {
            // A StaplerException from scanning or from awaitResult is passed on unchanged. The
            // finally block has already run, so the tracker sees this slice as finished before
            // onFailure is called.
            Log.e(TAG, "Exception while running the querying task: " + e.getMessage());
            callback.onFailure(task, e);
        } catch (Exception e) {
            String errorMsg = "Exception while running the querying task: " + e.getMessage();
            Log.e(TAG, errorMsg);
            callback.onFailure(task, new StaplerException(errorMsg, e, 1));
        }
        // The result is delivered only through the callback, so call always returns null.
        return null;
    }
}
