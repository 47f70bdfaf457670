package com.lanretro.starmobile.engine;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The local malware scanner (MobileSecurityEngine) as the host sees it; the engine itself is
 * loaded at run time.
 */
public interface MobileSecurityScanner {
    void initialize(File storageDir) throws MobileSecurityEngineException;

    void loadDefinitions(File defFile) throws MobileSecurityEngineException;

    void loadDefinitions(List defList) throws MobileSecurityEngineException;

    List malwareScanFile(Map fileInfo) throws MobileSecurityEngineException;

    Map getGreywareDetails(String installedAppFullFilePath, String language);

    List refineBehaviors(List behaviorList);

    Object getProperty(int key);

    Object getSetting(int settingId);

    void setSetting(int settingId, Object value);

    long getDefinitionSequenceNumber(int defType);

    void onLiveUpdate(LiveUpdatePackage update, File contentDir) throws MobileSecurityEngineException;
}
