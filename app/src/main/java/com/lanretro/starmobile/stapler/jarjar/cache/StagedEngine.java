package com.lanretro.starmobile.stapler.jarjar.cache;

import java.io.File;
import java.io.IOException;

/** This class is the virtual directory for a staging zip file (ping or pong).
 *
 */
public final class StagedEngine {

    /** The index of the staged engine. */
    private int index;

    /** Parent directory. */
    private File parent;

    /** This staged engine's directory. */
    private File dir;

    /** Constructor.
     * @param parentDir parent directory
     * @param name staged engine's directory name
     * @param pingOrPongIndex index of the staged engine
     */
    public StagedEngine(File parentDir, String name, int pingOrPongIndex) {
        // Only an existing path is checked here; a missing directory is created later by
        // ensureDirectory. Problems throw the unchecked IllegalArgumentException, unlike the
        // IOException thrown by the other methods.
        parent = parentDir;
        index = pingOrPongIndex;
        dir = new File(parent, name);

        if (dir.exists()) {
            // only check if it already exists
            if (!dir.isDirectory()) {
                // already exists as a file
                throw new IllegalArgumentException(
                        "Invalid staging directory, already exists as a file: "
                        + dir.getAbsolutePath());
            } else if (!dir.canWrite()) {
                // already exists but cannot write
                throw new IllegalArgumentException(
                        "Invalid staging directory, cannot write: "
                        + dir.getAbsolutePath());
            }
        }
    }

    /** Gets the index of this staged engine.
     * @return index
     */
    public final int getIndex() {
        return index;
    }

    /** Checks if this engine's directory already exists.
     * @return true if it already exists
     */
    public final boolean exists() {
        return dir.exists();
    }

    /** Clears or delete this engine's directory.
     * @throws IOException  if fail to delete the directory
     */
    public final void clear() throws IOException {
        // Removes the directory and everything in it. A missing directory is a no-op, so clear may
        // be called repeatedly.
        FileUtils.deleteRecursively(dir);
    }

    /** Checks if the directory already exists and if not, creates a new one.
     * @return the ensured directory object
     * @throws IOException when failed to create the directory
     */
    public final File ensureDirectory() throws IOException {
        // mkdirs also creates missing parents. A false result is tolerated if the directory exists
        // afterwards, for example when something else created it at the same time.
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                if (!dir.isDirectory()) {
                    throw new IOException("failed to create directory: "
                            + dir.getAbsolutePath());
                }
            }
        }
        return dir;
    }

    /** Gets the directory's absolute path.
     * @return the directory's absolute path
     */
    public final String getAbsolutePath() {
        return dir.getAbsolutePath();
    }
}
