/*
 * Keeps a loaded engine for the app by loading it from staged engine directories. installEngines
 * first tries each existing slot of a StagingDirectory in order and keeps the first that loads. If
 * no slot is current afterwards, it has the FileInstaller callback fill slot 0 and loads from
 * there. installJar copies one more file into the current slot and reloads it. tryLoadEngine is
 * the shared step: it calls EngineLoader and calls clear() on any slot that does not yield an
 * engine.
 */
package com.lanretro.starmobile.stapler.jarjar.b.b;

import android.content.Context;
import android.util.Log;

import com.lanretro.starmobile.stapler.jarjar.b.a.EngineLoader;
import com.lanretro.starmobile.stapler.jarjar.b.a.LoadedEngine;
import com.lanretro.starmobile.stapler.jarjar.b.a.ErrorCode;
import com.lanretro.starmobile.stapler.jarjar.b.a.EngineLoadException;
import com.lanretro.starmobile.stapler.jarjar.cache.FileUtils;
import com.lanretro.starmobile.stapler.jarjar.cache.StagedEngine;
import com.lanretro.starmobile.stapler.jarjar.cache.StagingDirectory;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public final class EngineInstaller
{
    private StagingDirectory stagingDir;
    private Object loadedEngine;
    private Context context;
    private String packageName;
    private String nativePath;
    private FileInstaller loaderCallback;
    private String hangTag;
    private String logTag;
    private File engineDir;

    public EngineInstaller(final Context context, final String packageName, final String nativePath, final FileInstaller loaderCallback, final String hangTag, final File engineDir) {
        this.logTag = "AndroidCommon";
        this.context = context;
        this.packageName = packageName;
        this.nativePath = nativePath;
        this.loaderCallback = loaderCallback;
        this.hangTag = hangTag;
        this.engineDir = engineDir;
    }

    /**
     * Keys 1, 2 and 3 of the telemetry map are read as hang count, abandoned-thread count and
     * total load time. A missing key only changes the message text.
     */
    private void logTelemetryField(final Map<Integer, Object> data, final Integer key, final String fieldName) {
        if (data.get(key) != null) {
            String msg = fieldName + ": " + data.get(key);
        }
        else {
            String msg = "Telemetry data missing " + fieldName + " field";
        }
    }

    /**
     * packageName is passed to EngineLoader as the class name and nativePath as the factory method
     * name. Returns true only for a non-null engine, which becomes what getEngine returns. A
     * missing slot, a null engine or an exception all leave loadedEngine unchanged.
     */
    private boolean tryLoadEngine(final StagedEngine stagedEngine) throws EngineLoadException {
        Object engine = null;
        try {
            if (stagedEngine.exists()) {
                final File dir = stagedEngine.ensureDirectory();
                final String pkgName = packageName;
                final String engineClass = nativePath;
                String msg = "Attempting to load engine from directory: " + dir.getAbsolutePath();
                final LoadedEngine loadedEngine = EngineLoader.loadEngine(dir, context, pkgName, engineClass);

                final Map<Integer, Object> telemetryData = loadedEngine.telemetry();
                logTelemetryField(telemetryData, 1, "NUM_HANGS");
                logTelemetryField(telemetryData, 2, "NUM_ABANDONED_THREADS");
                logTelemetryField(telemetryData, 3, "TOTAL_LOAD_TIME");
                engine = loadedEngine.engine();
                if (engine != null) {
                    this.loadedEngine = engine;
                    return true;
                }
            }
            return false;
        } catch (IOException ex) {
            // An IOException from the staged slot becomes INVALID_ENGINE, while an
            // EngineLoadException passes through; in both cases the finally block clears the slot
            // first.
            throw new EngineLoadException(ex, ErrorCode.INVALID_ENGINE);
        } finally {
            // Anything that did not end in a loaded engine leaves a cleaned staging directory
            if (engine == null) {
                try {
                    stagedEngine.clear();
                } catch (IOException ex2) {
                    Log.w(logTag, ex2.getMessage());
                }
            }
        }
    }

    public final void install() throws EngineLoadException, IOException {
        this.installEngines(false);
    }

    /**
     * A new StagingDirectory is built on every call. An exception from tryLoadEngine ends the scan
     * and the call.
     */
    public final void installEngines(final boolean skipInstalled) throws EngineLoadException, IOException {
        stagingDir = new StagingDirectory(this.engineDir, this.hangTag);

        // When skipInstalled is true the scan is skipped, so only slot 0 is considered, and only
        // when no slot is current.
        if (!skipInstalled) {
            for (int i = 0; i < stagingDir.getSlotCount(); i++) {
                final StagedEngine stagedEngine = stagingDir.getSlot(i);
                if (tryLoadEngine(stagedEngine)) {
                    String message = "Successfully loaded engine from already installed directory: " + stagedEngine.getAbsolutePath() + ", change staging index to " + stagedEngine.getIndex();

                    stagingDir.setCurrentIndexAndClear(stagedEngine.getIndex());
                    break;
                }
            }
        }

        // Reached with no current slot either because the scan was skipped or because every slot
        // failed. The callback fills slot 0 before it is loaded.
        if (stagingDir.getCurrentIndex() < 0) {
            StagedEngine stagedEngine = stagingDir.getSlot(0);

            loaderCallback.install(stagedEngine.ensureDirectory());
            if (tryLoadEngine(stagedEngine)) {
                stagingDir.setCurrentIndexAndClear(stagedEngine.getIndex());
            }
        }
    }

    /**
     * Requires an earlier installEngines call, which creates stagingDir. If reloading fails,
     * tryLoadEngine calls clear() on the current slot, which also holds the files that had loaded
     * before, while getEngine still returns the earlier engine.
     */
    public final boolean installJar(final File sourceFile) throws EngineLoadException, IOException {
        boolean result = false;
        if (stagingDir.getCurrentIndex() < 0) {
            String message = "Cannot just load new engine, no valid engine loaded";
            Log.e(logTag, message);
        }
        else {
            StagedEngine stagedEngine = stagingDir.getSlot(stagingDir.getCurrentIndex());

            FileUtils.copyFile(sourceFile, new File(stagedEngine.ensureDirectory(), sourceFile.getName()));
            if (tryLoadEngine(stagedEngine)) {
                stagingDir.setCurrentIndexAndClear(stagedEngine.getIndex());
                String message = "Load ok, change staging index to " + stagedEngine.getIndex();
                result = true;
            }
        }
        return result;
    }

    public final Object getEngine() {
        return this.loadedEngine;
    }
}
