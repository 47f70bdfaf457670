package com.lanretro.starmobile.stapler;

/**
 * An asynchronous reputation request.
 */
public interface FileReputationTask {
    FileReputationInput getFileReputationInput();

    /**
     * In FileReputationTaskImpl this does nothing until a Stapler is attached.
     */
    void cancel();
}
