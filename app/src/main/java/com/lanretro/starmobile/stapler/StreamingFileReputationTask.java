package com.lanretro.starmobile.stapler;

/**
 * A streaming reputation request: files are taken one at a time and answered through the
 * callback.
 */
public interface StreamingFileReputationTask {
    boolean takeFile(FileInfo fileInfo) throws StaplerException;

    void flush();

    void cancel();
}
