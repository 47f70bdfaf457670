package com.lanretro.starmobile.stapler;

import java.io.File;

/**
 * File reputation service combining the cloud reputation engine with the local scanner.
 */
public interface Stapler {
    /**
     * StaplerWrapper keeps the instance only after this returns without throwing.
     */
    void initialize(File storageDir) throws StaplerException;

    void shutdown();

    /**
     * Blocking call; StaplerWrapper.scan reads the first reputation of the result.
     */
    FileReputationResult getFileReputation(FileReputationInput input) throws StaplerException;

    void getFileReputationAsync(FileReputationTask task, FileReputationCallback callback) throws StaplerException;

    void cancelAllRequests();

    StreamingFileReputationTask startStreamingTask(StreamingFileReputationCallback callback) throws StaplerException;

    String getLocalizedString(String language, String behaviorId);

    Object getProperty(int key);

    Object getSetting(int settingId);

    void setSetting(int settingId, Object value);

    void onLiveUpdate(LiveUpdatePackage liveUpdatePackage, File contentDirectory) throws StaplerException;
}
