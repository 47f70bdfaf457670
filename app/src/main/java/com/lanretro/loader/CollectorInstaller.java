package com.lanretro.loader;

import android.content.Context;

/**
 * interface to install smrs files.
 */
interface CollectorInstaller {
    /**
     * Returns true when the file at filePath is accepted for use.
     */
    boolean install(Context context, String filePath);
}
