package com.lanretro.symatk;

/**
 * Told on the UI thread when Scanner.initialize has finished.
 */
public interface ScannerInitializeCallback {
    /**
     * @param success true when the scanner is ready and Scanner objects may be created
     */
    void onScannerInitialized(boolean success);
}
