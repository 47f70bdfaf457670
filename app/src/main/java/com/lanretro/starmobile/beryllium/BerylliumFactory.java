package com.lanretro.starmobile.beryllium;

/**
 * Made by the Beryllium entry point; creates the engine and its data objects.
 */
public interface BerylliumFactory {
    Beryllium createBeryllium();

    FileInfo createFileInfo();

    FileReputation createFileReputation();

    FileReputationInput createFileReputationInput();

    FileReputationResult createFileReputationResult();

    FileReputationTask createFileReputationTask();

    LiveUpdatePackage createLiveUpdatePackage();
}
