package com.lanretro.starmobile.stapler.impl;

import android.util.Log;

import com.lanretro.starmobile.beryllium.BerylliumException;
import com.lanretro.starmobile.beryllium.FileReputation;
import com.lanretro.starmobile.beryllium.FileReputationCallback;
import com.lanretro.starmobile.beryllium.FileReputationResult;
import com.lanretro.starmobile.beryllium.FileReputationTask;
import com.lanretro.starmobile.stapler.reconcile.ReconciliationQueue;
import com.lanretro.starmobile.stapler.tasks.DataConvertor;

import java.util.ArrayList;
import java.util.List;

/**
 * Stapler Callback implementation for encapsulating Beryllium callback.
 *
 */
public final class BerylliumReputationCallback implements FileReputationCallback {
    private static final String TAG = "STAPLER-StaplerCallbackBeryllium";

    private ReconciliationQueue collector;
    private int cookie;

    /**
     * Constructor of the stapler callback implementation.
     * @param collector ReconciliationQueue
     * @param cookie int
     */
    public BerylliumReputationCallback(
            ReconciliationQueue collector, int cookie) {
        this.collector = collector;
        this.cookie = cookie;
    }

    /**
     * Called when exception happens. Passes the error to the collector.
     *
     * @param task   FileReputationTask
     * @param error  BerylliumException
     */
    public void onFailure(FileReputationTask task, BerylliumException error) {
        Log.w(TAG, "Beryllium callback the failure with exception: " + error.toString()
                + " for request with cookie " + cookie);
        // The collector reference is cleared after one report, so a second callback of either kind
        // throws a NullPointerException instead of reporting twice.
        collector.setError(error);
        collector = null;
    }

    /**
     * Called when Beryllium is completed.
     *
     * @param task    FileReputationTask
     * @param result  FileReputationResult
     */
    public void onSuccess(FileReputationTask task, FileReputationResult result) {
        String successMessage = "Beryllium callback the success for request with cookie " + cookie;
        List<com.lanretro.starmobile.stapler.FileReputation> reputationList =
                new ArrayList<com.lanretro.starmobile.stapler.FileReputation>();
        // Each cloud reputation is converted to the stapler type before all of them are handed
        // over together in one call.
        for (FileReputation r : result.getFileReputations()) {
            reputationList.add(DataConvertor.convertReputation(r));
        }
        // The list is delivered in full in one call, and the reference is then dropped so it is
        // used only once.
        collector.setBerylliumResults(reputationList);
        collector = null;
    }
}
