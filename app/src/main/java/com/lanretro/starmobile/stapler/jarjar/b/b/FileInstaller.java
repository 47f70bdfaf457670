package com.lanretro.starmobile.stapler.jarjar.b.b;

import java.io.File;
import java.io.IOException;

/**
 * Puts the bundled engine files into a staging directory before the first load.
 */
public interface FileInstaller {
    /**
     * Throws IOException when the files cannot be written into dir.
     */
    void install(File dir) throws IOException;
}
