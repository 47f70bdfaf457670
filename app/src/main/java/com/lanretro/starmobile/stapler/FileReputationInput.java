package com.lanretro.starmobile.stapler;

import java.util.List;

/**
 * The files of one reputation request and its timeout.
 */
public interface FileReputationInput {
    List<FileInfo> getFileInfos();

    void setFileInfos(List<FileInfo> fileInfos);

    /**
     * Boxed, so it is null in FileReputationInputImpl until a timeout is set.
     */
    Integer getTimeout();

    void setTimeout(Integer timeout);
}
