package com.lanretro.symatk;

import android.os.Bundle;

/**
 * Receives the results of a scan started by a Scanner.
 */
public interface ScannerCallback {
	
	/**
     * Reports to client that a malware was detected in the current scan.
     * @param file          the package name or file path that was found to be malware
     * @param details       Bundle with the keys of Scanner.MalwareDetailsKeys
     *
     */
    public abstract void onScannerMalwareFound(Scanner scanner,String file, Bundle details);

    /**
     * Is called after the scan has finished.
     */
    public abstract void onScannerCompleted(Scanner scanner);
    
    /**
     * A callback to be called when a file/package of given scan is not found.
     */
    public void onScannerItemNotFound(Scanner scanner, String itemPackageName);

}
