package com.lanretro.starmobile.stapler;

/**
 * Result of an asynchronous reputation request.
 */
public interface FileReputationCallback {
    void onSuccess(FileReputationTask task, FileReputationResult result);

    /**
     * The task is passed back so one callback can serve several requests.
     */
    void onFailure(FileReputationTask task, StaplerException error);
}
