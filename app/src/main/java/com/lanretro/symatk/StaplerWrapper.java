package com.lanretro.symatk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lanretro.starmobile.stapler.FileInfo;
import com.lanretro.starmobile.stapler.FileReputation;
import com.lanretro.starmobile.stapler.LiveUpdatePackage;
import com.lanretro.starmobile.stapler.ReputationGreyware;
import com.lanretro.starmobile.stapler.ReputationGreywareBehavior;
import com.lanretro.starmobile.stapler.ReputationMalwareThreat;
import com.lanretro.starmobile.stapler.ReputationSecurity;
import com.lanretro.starmobile.stapler.StaplerException;
import com.lanretro.starmobile.stapler.StreamingFileReputationCallback;
import com.lanretro.starmobile.stapler.StreamingFileReputationTask;
import com.lanretro.starmobile.stapler.impl.FileInfoImpl;
import com.lanretro.starmobile.stapler.impl.FileReputationInputImpl;
import com.lanretro.starmobile.stapler.impl.LiveUpdatePackageImpl;
import com.lanretro.starmobile.stapler.impl.StaplerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The toolkit's access to the stapler: it starts and stops it, makes its data objects, scans one
 * package or file, and turns stapler reputations into ThreatInfo.
 */
class StaplerWrapper {
    private static final String TAG = "SYMATK";
    private final Context context;
    /**
     * Null until initializeStapler succeeds; the other stapler calls below need that to have
     * happened.
     */
    private StaplerImpl stapler = null;
    private boolean initialized = false;

    StaplerWrapper(Context context) {
        this.context = context;
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * Starts the stapler with its storage under the app's "stapler" directory. Returns false when
     * the engines cannot be loaded.
     */
    public synchronized boolean initializeStapler() {
        if (!initialized) {
            try {
                // Assigned to the field only after initialize returns, so a failed start leaves
                // both fields unchanged and may be retried.
                StaplerImpl impl = new StaplerImpl(context);
                impl.initialize(context.getDir("stapler", Context.MODE_PRIVATE));
                stapler = impl;
                initialized = true;
            } catch (StaplerException e) {
                Log.e(TAG, "Failed to initialize stapler: " + e.getMessage(), e);
            }
        }
        return initialized;
    }

    public synchronized void unInitialize() {
        if (initialized) {
            // Cleared before shutdown, so isInitialized reports false even if shutdown throws.
            initialized = false;
            stapler.shutdown();
        }
    }

    public FileInfo createFileInfo() {
        return new FileInfoImpl();
    }

    public LiveUpdatePackage createLiveUpdatePackage() {
        return new LiveUpdatePackageImpl();
    }

    public List<LiveUpdatePackage> getLiveupdateComponents() {
        return (List<LiveUpdatePackage>) stapler.getProperty(1);
    }

    public void onLiveUpadte(LiveUpdatePackage pkg, String path) throws StaplerException {
        stapler.onLiveUpdate(pkg, new File(path));
    }

    public StreamingFileReputationTask startStreamingFileReputationTask(StreamingFileReputationCallback callback) {
        try {
            // The failure is logged and becomes null, so callers must check the result.
            return stapler.startStreamingTask(callback);
        } catch (StaplerException e) {
            Log.e(TAG, "Failed to start streaming task: " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns null when the package is not installed.
     */
    public ThreatInfo scanByPackageName(String packageName) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        // FLAG_SYSTEM decides the type; its name goes into the cookie and is parsed back with
        // valueOf.
        ThreatInfo.ThreatType type = (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                ? ThreatInfo.ThreatType.InstalledSystemApp : ThreatInfo.ThreatType.InstalledNonSystemApp;
        // Example: non-system package a.b at version 1.2 gives a.b:InstalledNonSystemApp:1.2; a
        // null versionName is appended as the text null.
        return scan(info.applicationInfo.publicSourceDir, info.packageName + ":" + type + ":" + info.versionName);
    }

    /**
     * Returns null when the file does not exist.
     */
    public ThreatInfo scanByFilePath(String path) {
        if (!new File(path).isFile()) {
            return null;
        }
        return scan(path, path + ":" + ThreatInfo.ThreatType.NonInstalledFile + ":" + "padding");
    }

    private ThreatInfo scan(String path, String cookie) {
        FileInfo fileInfo = createFileInfo();
        fileInfo.set(1, path);
        fileInfo.set(6, cookie);
        FileReputationInputImpl input = new FileReputationInputImpl();
        input.getFileInfos().add(fileInfo);
        try {
            FileReputation reputation = stapler.getFileReputation(input).getFileReputations().get(0);
            // Key 5 is overwritten with the cookie so parseFileReputation can recover the package
            // or path and the type.
            reputation.set(5, cookie);
            return parseFileReputation(reputation);
        } catch (StaplerException e) {
            Log.e(TAG, "Failed to scan " + path + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * The reputation's cookie (property 5) is the "packageOrPath:ThreatType:..." text set on the
     * file; property 2 holds the security rating and threats, property 3 the greywares.
     */
    public ThreatInfo parseFileReputation(FileReputation reputation) {
        ThreatInfo info = new ThreatInfo();
        Object cookie = reputation.get(5);
        if (cookie instanceof String) {
            // Example: a.b:InstalledSystemApp:3.0 splits into a.b, InstalledSystemApp and 3.0; the
            // whole text is kept as ping data.
            String[] parts = ((String) cookie).split(":");
            info.mPackageOrPath = parts[0];
            info.mPingData = (String) cookie;
            if (parts.length > 1) {
                // valueOf throws IllegalArgumentException when the second part is not a ThreatType
                // name.
                info.mType = ThreatInfo.ThreatType.valueOf(parts[1]);
            }
        }
        ReputationSecurity security = (ReputationSecurity) reputation.get(2);
        // Malware info is made only when a rating under key 1 is present; threats come from key 4.
        if (security != null && security.get(1) != null) {
            ThreatInfo.MalwareInfo malware = new ThreatInfo.MalwareInfo();
            malware.mSecurityRating = (Integer) security.get(1);
            List threats = (List) security.get(4);
            if (threats != null) {
                for (Object o : threats) {
                    ReputationMalwareThreat t = (ReputationMalwareThreat) o;
                    ThreatInfo.MalwareThreat threat = new ThreatInfo.MalwareThreat();
                    // A missing or non-Integer id becomes 0; name and type are cast and may be
                    // null.
                    threat.id = t.get(1) instanceof Integer ? (Integer) t.get(1) : 0;
                    threat.name = (String) t.get(2);
                    threat.type = (String) t.get(3);
                    malware.threats.add(threat);
                }
            }
            info.mMalwareInfo = malware;
        }
        List greywares = (List) reputation.get(3);
        if (greywares != null) {
            // Any greyware list, even an empty one, gives a non-null mBehaviors.
            info.mBehaviors = new ArrayList<ThreatInfo.GreywareBehavior>();
            for (Object g : greywares) {
                List behaviors = (List) ((ReputationGreyware) g).get(5);
                if (behaviors == null) {
                    continue;
                }
                for (Object b : behaviors) {
                    ReputationGreywareBehavior rb = (ReputationGreywareBehavior) b;
                    ThreatInfo.GreywareBehavior behavior = new ThreatInfo.GreywareBehavior();
                    // A missing or non-Integer severity or category value defaults to 0.
                    behavior.mSeverityRating = rb.get(2) instanceof Integer ? (Integer) rb.get(2) : 0;
                    behavior.mCategories = rb.get(7) instanceof Integer ? (Integer) rb.get(7) : 0;
                    info.mBehaviors.add(behavior);
                }
            }
        }
        return info;
    }
}
