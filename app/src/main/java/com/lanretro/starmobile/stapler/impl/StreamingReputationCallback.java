/*
 * Adapts per-file streaming Beryllium callbacks to a ReputationReconciler. Each file is identified
 * by the Integer stored under key 6 of its FileInfo. On success the reputation is converted to the
 * stapler type and passed to onReputation with that id. On failure the exception is not passed on;
 * cancel is called with the id instead.
 */
package com.lanretro.starmobile.stapler.impl;

import com.lanretro.starmobile.beryllium.BerylliumException;
import com.lanretro.starmobile.beryllium.FileInfo;
import com.lanretro.starmobile.beryllium.FileReputation;
import com.lanretro.starmobile.beryllium.StreamingFileReputationCallback;
import com.lanretro.starmobile.beryllium.StreamingFileReputationTask;
import com.lanretro.starmobile.stapler.reconcile.ReputationReconciler;
import com.lanretro.starmobile.stapler.tasks.DataConvertor;

/**
 * Implemented as a streaming reputation callback
 */
public final class StreamingReputationCallback implements StreamingFileReputationCallback {
    /**
     * Unlike BerylliumReputationCallback, the collector reference is never cleared, because this
     * callback fires once for each file.
     */
    private ReputationReconciler collector;

    /**
     * Constructor
     * @param collector ReputationReconciler
     */
    public StreamingReputationCallback(ReputationReconciler collector) {
        this.collector = collector;
    }

    /**
     * On Failure
     * @param task StreamingFileReputationTask
     * @param fileInfo FileInfo
     * @param exception BerylliumException
     */
    public void onFailure(StreamingFileReputationTask task, FileInfo fileInfo,
                          BerylliumException exception) {
        String failureMessage = "Beryllium callback onFailure for file "
                + fileInfo.get(1) + ", id " + fileInfo.get(6);
        // Unboxing the key 6 value throws NullPointerException if it is missing, and
        // ClassCastException if it is not an Integer.
        int id = (Integer) fileInfo.get(6);
        collector.cancel(id);
    }

    /**
     * On Success
     * @param task StreamingFileReputationTask
     * @param fileInfo FileInfo
     * @param berylliumReputation FileReputation
     */
    public void onSuccess(StreamingFileReputationTask task, FileInfo fileInfo,
                          FileReputation berylliumReputation) {
        String successMessage = "Beryllium callback onSuccess for file "
                + fileInfo.get(1) + ", id " + fileInfo.get(6);
        com.lanretro.starmobile.stapler.FileReputation della2Reputation =
                DataConvertor.convertReputation(berylliumReputation);
        int id = (Integer) fileInfo.get(6);
        // The id passed here ties the converted reputation to the matching file entry in the
        // reconciler.
        collector.onReputation(della2Reputation, id);
    }
}
