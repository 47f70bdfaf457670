package com.lanretro.starmobile.engine;

/**
 * Made by the engine's entry point; creates scanners and live-update packages.
 */
public interface MobileSecurityEngineFactory {
    MobileSecurityScanner createScanner();

    LiveUpdatePackage createLiveUpdatePackage();
}
