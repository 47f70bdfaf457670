package com.lanretro.starmobile.stapler.impl;

import com.lanretro.starmobile.stapler.FileReputationInput;
import com.lanretro.starmobile.stapler.FileReputationTask;

/**
 * An asynchronous request; cancel goes through the Stapler that runs it.
 */
public final class FileReputationTaskImpl implements FileReputationTask {
    private final FileReputationInput input;
    /**
     * Null until setStapler attaches the running Stapler; before that, cancel silently does
     * nothing.
     */
    private StaplerImpl stapler;

    public FileReputationTaskImpl(FileReputationInput input) {
        this.input = input;
    }

    public FileReputationInput getFileReputationInput() {
        return input;
    }

    /**
     * Package-private, so only code in this package can bind a task to a Stapler.
     */
    void setStapler(StaplerImpl stapler) {
        this.stapler = stapler;
    }

    public void cancel() {
        if (stapler != null) {
            stapler.cancelTask(this);
        }
    }
}
