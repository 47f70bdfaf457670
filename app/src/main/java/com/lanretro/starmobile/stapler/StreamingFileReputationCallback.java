package com.lanretro.starmobile.stapler;

/**
 * Per-file results of a streaming reputation request.
 */
public interface StreamingFileReputationCallback {
    /**
     * fileInfo tells which streamed file this result belongs to.
     */
    void onSuccess(StreamingFileReputationTask task, FileInfo fileInfo, FileReputation reputation);

    void onFailure(StreamingFileReputationTask task, FileInfo fileInfo, StaplerException exception);
}
