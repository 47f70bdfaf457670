package com.lanretro.starmobile.beryllium;

import java.util.List;

/**
 * The files of one Beryllium request and its timeout.
 */
public interface FileReputationInput {
    List getFileInfos();

    void setFileInfos(List fileInfos);

    Integer getTimeout();

    void setTimeout(Integer timeout);
}
