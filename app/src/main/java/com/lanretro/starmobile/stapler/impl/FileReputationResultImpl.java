package com.lanretro.starmobile.stapler.impl;

import com.lanretro.starmobile.stapler.FileReputation;
import com.lanretro.starmobile.stapler.FileReputationResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The reputations answering one request.
 */
public final class FileReputationResultImpl implements FileReputationResult {
    /**
     * Starts as an empty list; the setter stores the given list itself, without a copy, and
     * accepts null.
     */
    private List<FileReputation> reputations = new ArrayList<FileReputation>();

    public List<FileReputation> getFileReputations() {
        return reputations;
    }

    public void setFileReputations(List<FileReputation> reputations) {
        this.reputations = reputations;
    }
}
