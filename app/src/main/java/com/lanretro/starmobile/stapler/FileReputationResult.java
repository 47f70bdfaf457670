package com.lanretro.starmobile.stapler;

import java.util.List;

/**
 * The reputations answering one request, in the order of its files.
 */
public interface FileReputationResult {
    /**
     * StaplerWrapper.scan sends one file and reads only element 0.
     */
    List<FileReputation> getFileReputations();

    void setFileReputations(List<FileReputation> reputations);
}
