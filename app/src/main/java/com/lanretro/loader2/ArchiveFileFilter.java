/*
 * Accepts readable non-directory entries whose names end in .jar, .apk or .zip; directories and
 * unreadable files are rejected.
 */
package com.lanretro.loader2;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

public final class ArchiveFileFilter implements FileFilter {

    public boolean accept(File pathname) {

        if (!pathname.isDirectory()) {
            if (!pathname.canRead()) {
                return false;
            }

            // Locale.US keeps the lowercasing independent of the device locale, so "APP.ZIP"
            // matches too.
            String filename = pathname.getName().toLowerCase(Locale.US);
            // accept JAR, APK and ZIP archives
            if (filename.endsWith(".jar") || filename.endsWith(".apk") || filename.endsWith(".zip")) {
                return true;
            }
        }

        return false;
    }

}
