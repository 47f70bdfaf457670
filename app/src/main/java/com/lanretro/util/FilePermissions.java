package com.lanretro.util;

import java.io.IOException;

/**
 * Sets Unix file permissions.
 */
public final class FilePermissions {
    private FilePermissions() {
    }

    /**
     * Runs chmod with an octal mode such as "711"; returns false if it fails.
     */
    public static boolean chmod(String path, String mode) {
        try {
            // The array form runs chmod without a shell, so the path needs no quoting. waitFor
            // blocks until chmod exits, and only exit status 0 counts as success.
            return Runtime.getRuntime().exec(new String[] { "chmod", mode, path }).waitFor() == 0;
        } catch (IOException e) {
            Logger.e("FilePermissions", "chmod " + mode + " " + path + ": " + e.getMessage());
        } catch (InterruptedException e) {
            // Keeps the interrupt visible to the caller; the method then returns false.
            Thread.currentThread().interrupt();
        }
        return false;
    }
}
