package com.lanretro.starmobile.beryllium;

/**
 * An asynchronous Beryllium request.
 */
public interface FileReputationTask {
    FileReputationInput getFileReputationInput();

    void setFileReputationInput(FileReputationInput input);
}
