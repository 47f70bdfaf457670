package com.lanretro.starmobile.beryllium;

import java.util.List;

/**
 * The reputations answering one Beryllium request.
 */
public interface FileReputationResult {
    List<FileReputation> getFileReputations();

    void setFileReputations(List<FileReputation> reputations);
}
