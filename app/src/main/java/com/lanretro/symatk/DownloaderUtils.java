package com.lanretro.symatk;

import java.io.File;

/**
 * File helpers for downloaded live-update patches.
 */
class DownloaderUtils {
    /**
     * Deletes the directory with everything in it.
     */
    static void removeDir(String path) {
        File dir = new File(path);
        // Null when path is not a directory or cannot be read; in that case only dir.delete is
        // tried.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    removeDir(f.getAbsolutePath());
                } else {
                    f.delete();
                }
            }
        }
        dir.delete();
    }
}
