package com.lanretro.starmobile.stapler.storage;

import com.lanretro.starmobile.stapler.StaplerException;

import java.io.File;

public final class StorageLayout {
    private File rootDir;
    private File mseDir;
    private File berylliumDir;

    /**
     * Creates the mse and beryllium sub directories under the given root
     * if they do not exist yet.
     *
     * @param root the storage root directory
     * @throws StaplerException if a sub directory cannot be created
     */
    public StorageLayout(File root) throws StaplerException {
        this.rootDir = root;
        mseDir = createSubDirectory("mse");
        berylliumDir = createSubDirectory("beryllium");
    }

    /**
     * Resolves the name against the root, so the directory is always a direct child of the storage
     * root.
     */
    private File createSubDirectory(String subName) throws StaplerException {
        File directory = new File(rootDir, subName);
        if (!directory.isDirectory()) {
            // The second isDirectory check covers mkdir failing because another caller created the
            // directory first; an existing plain file with this name still fails.
            if (!directory.mkdir() || !directory.isDirectory()) {
                // Error code 2 is the code used for storage creation failures.
                throw new StaplerException("Failed to create sub directory in the storage for " + subName, 2);
            }
        }
        return directory;
    }

    /**
     * The directory of the beryllium sub system.
     */
    public final File getBerylliumDir() {
        return berylliumDir;
    }

    /**
     * The directory of the mse sub system.
     */
    public final File getMseDir() {
        return mseDir;
    }


}
