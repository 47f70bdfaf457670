package com.lanretro.symatk;

/**
 * Registered through Scanner.registerMonitor.
 */
public interface ScannerMonitorCallback {
}
