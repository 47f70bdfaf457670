package com.lanretro.starmobile.stapler.jarjar.cache.zip;

import android.util.Log;

import java.io.File;
import java.security.PrivilegedAction;

/** File deletion action class.
 *
 */
final class FileDeleteAction implements PrivilegedAction {

    /** Zip file whose path is deleted. */
    final ZipFile zipFile;

    /** Constructor.
     * @param zip the zip file to delete
     */
    FileDeleteAction(ZipFile zip) {
        zipFile = zip;
    }

    /** {@inheritDoc} */
    @Override
    public final Object run() {
        File file = new File(zipFile.path);
        // A failed delete is only logged, and only when the file still exists; nothing is thrown.
        if (!file.delete()) {
            if (file.exists()) {
                Log.w("AndroidCommon", "fileToDeleteOnClose failed to delete file: "
                        + zipFile.path);
            }
        }
        return null;
    }
}
