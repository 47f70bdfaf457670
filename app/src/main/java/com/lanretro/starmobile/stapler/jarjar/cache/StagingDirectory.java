package com.lanretro.starmobile.stapler.jarjar.cache;

import android.util.Log;

import java.io.File;
import java.io.IOException;

/** The parent staging directory to keep two staging directories (ping-pong).
 *
 */
public final class StagingDirectory {

    /** Log tag. */
    private String logTag = "AndroidCommon";

    /** List of ping-pong staged engines. */
    private StagedEngine[] slots;

    /** Index to the current staged engine. */
    private int currentIndex;

    /** Constructor.
     * @param parent parent directory
     * @param pingPongDirName name of the ping-pong staging directory
     * @throws IOException if the directory cannot be created
     */
    public StagingDirectory(File parent, String pingPongDirName)
            throws IOException {
        File pingPongDir = new File(parent, pingPongDirName);
        // A false result from mkdir is fine if the directory already exists; the call fails only
        // when the path is missing or is a file. mkdir creates a single level, so parent must
        // already exist.
        if (!pingPongDir.mkdir()) {
            if (!pingPongDir.isDirectory()) {
                throw new IOException("failed to create pingpong directory: "
                        + pingPongDir.getAbsolutePath());
            }
        }
        slots = new StagedEngine[2];
        slots[0] = new StagedEngine(pingPongDir, "ping", 0);
        slots[1] = new StagedEngine(pingPongDir, "pong", 1);

        // -1 means there is no current engine yet; getNextSlot then gives slot 0.
        currentIndex = -1;
    }

    /** Gets the number of slots.
     * @return the number of slots
     */
    public final int getSlotCount() {
        return slots.length;
    }

    /** Gets the staged engine with the specific index.
     * Returns the 1st engine if the index is less than 0.
     * @param index index
     * @return the staged engine for the specific index
     */
    public final StagedEngine getSlot(int index) {
        // Any negative index maps to slot 0, and an index of 2 or more throws
        // ArrayIndexOutOfBoundsException.
        return index < 0 ? slots[0] : slots[index];
    }

    /** Gets the current index.
     * @return the index of the current staged engine
     */
    public final int getCurrentIndex() {
        return currentIndex;
    }

    /** Sets the index of the current staged engine, and also clears the
     * (previous) next engine and makes it ready for data caching.
     * @param index the index of the current engine
     */
    public final void setCurrentIndexAndClear(int index) {
        currentIndex = index;
        try {
            // This clears the slot that will receive the next engine and leaves the current one
            // untouched. A failed clear is only logged.
            getNextSlot().clear();
        } catch (IOException e) {
            Log.w(logTag, e.getMessage());
        }
    }

    /** Gets the staged engine for the next promoted engine.
     * @return the next staged engine for the next promoted engine
     */
    public final StagedEngine getNextSlot() {
        // The two slots alternate: current 0 gives 1 and current 1 gives 0.
        return currentIndex < 0 ? slots[0]
               : slots[(currentIndex + 1) % slots.length];
    }
}
