package com.lanretro.starmobile.beryllium;

import java.io.File;

/**
 * The reputation engine (Beryllium) as the host sees it; the engine itself is loaded at run time.
 */
public interface Beryllium {
    void initialize(File storageDir);

    void shutdown();

    FileReputationResult getFileReputation(FileReputationInput input) throws BerylliumException;

    void getFileReputationAsync(FileReputationTask task, FileReputationCallback callback) throws BerylliumException;

    void cancelRequest(FileReputationTask task);

    void cancelAllRequests();

    Object getSetting(int settingId);

    void setSetting(int settingId, Object value);

    Object getProperty(int propId);

    void onLiveUpdate(LiveUpdatePackage luPackage, File contentDir) throws BerylliumException;

    StreamingFileReputationTask startStreamingTask(StreamingFileReputationCallback callback) throws BerylliumException;
}
