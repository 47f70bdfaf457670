package com.lanretro.starmobile.beryllium;

/**
 * Per-file results of a Beryllium streaming task.
 */
public interface StreamingFileReputationCallback {
    void onSuccess(StreamingFileReputationTask task, FileInfo fileInfo, FileReputation reputation);

    void onFailure(StreamingFileReputationTask task, FileInfo fileInfo, BerylliumException exception);
}
