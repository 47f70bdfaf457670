package com.lanretro.starmobile.beryllium;

/**
 * A Beryllium streaming task: files are taken one at a time and answered through the callback.
 */
public interface StreamingFileReputationTask {
    boolean takeFile(FileInfo fileInfo) throws BerylliumException;

    void flush();

    void cancel();
}
