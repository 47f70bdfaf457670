package com.lanretro.starmobile.beryllium;

/**
 * Result of an asynchronous Beryllium request.
 */
public interface FileReputationCallback {
    void onSuccess(FileReputationTask task, FileReputationResult result);

    void onFailure(FileReputationTask task, BerylliumException error);
}
