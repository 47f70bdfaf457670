package com.lanretro.loader;

import android.content.Context;
import android.util.Log;

import com.lanretro.collector.control.NcwSettings;
import com.lanretro.starmobile.ncw_if.CollectorInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * to load latest collector if available, otherwise load collector in jar.
 */
public class CollectorLoader {

    /**
     * Set by JarInstaller when a jar loads; SettingsInstaller reads it to pass settings on.
     */
    static CollectorInterface collector = null;
    private static String updateFlagKey = "update_flag";

    /**
     * Wraps through 0..999; the first directory handed out is collector_tempdir2.
     */
    private static int tempDirCounter = 1 ;

    private static final String __DAT_FILE = "collector.dat" ;

    private static final String __SETTINGS_FILE = "collector.settings" ;

    private static final String __SMRSD_FILE = "smrsd" ;
    private static final String __SMRSD_PIE_FILE = "smrsd.pie" ;

    // sequence number of the bundled collector.
    private static long __DEFAULT_COLLECTOR_SN = 30370888;

    // null until a collector jar has been installed successfully.
    public static CollectorInterface getCollector() {
        return collector;
    }

    /**
     * get flag to determine whether to update collector
     *
     * @return update flag
     */
    public static String getUpdateFlag(Context context) {
        // With nothing stored, the bundled sequence number is returned, so a fresh install counts
        // as running the bundled collector.
        return NcwSettings.getString2(context, updateFlagKey, Long.toString(__DEFAULT_COLLECTOR_SN));
    }

    /**
     * get the full file path
     *
     * @param context application context calling the interface
     * @param filename collector file name
     * @return file absolute path
     */
    public static String getFilePath(Context context, String filename) {
        return getFilePathInDir(context, filename , "loader") ;
    }

    /**
     * A null dirPath falls back to "loader"; a null filename returns the directory path itself.
     */
    public static String getFilePathInDir(Context context, String filename, String dirPath) {
        String fullPath;
        if (dirPath != null) {
            fullPath = context.getDir(dirPath, Context.MODE_PRIVATE).getPath();
        } else {
            fullPath = context.getDir("loader", Context.MODE_PRIVATE).getPath();
        }
        if (filename != null)
            fullPath += "/" + filename;
        return fullPath;
    }

    private static String toJarName(String datName) {
        // The argument is a regular expression, so the dot matches any character; the bundled
        // "collector.dat" becomes "collector.jar".
        return datName.replaceAll("collector.dat", "collector.jar");
    }

    /**
     * internal function for recursively cleaning directories and files.
     *
     * @param theFile the file or directory (with contents) to be deleted
     */

    private static void deleteRecursively(File theFile) {
        if (theFile == null)
            return;
        // Files are deleted at once; a directory is emptied first, because a non-empty directory
        // cannot be deleted.
        if (theFile.isFile()) {
            try {
                theFile.delete();
            } catch (Exception dontcare) {
            }
            return;
        }
        File[] subFileList = theFile.listFiles();
        if (subFileList != null)
            for (File f : subFileList)
                deleteRecursively(f);
        try {
            theFile.delete();
        } catch (Exception dontcare) {
            Log.w("Smrs", "can not delete dir:" + theFile.getAbsolutePath());
        }
    }

    /**
     * copy the stream to file in internal or absolute disk location.
     *
     * @param context application context calling the interface
     * @param in input stream
     * @param filepath the raw file path
     * @return true if copy is done, false otherwise
     */
    public static boolean saveStreamToFile(Context context, InputStream in, String filepath) {
        boolean result = true;

        FileOutputStream out = null;

        if (in == null) {
            Log.w("Smrs", "Loader is asked to move a null input stream: " + filepath);
            return false;
        }

        // A path with a separator is written as given; a bare name goes to the app's private files
        // directory through openFileOutput.
        boolean isAbsPath = hasPathSeparator(filepath);

        try {
            String target = filepath;

            File file = new File(filepath);

            // An existing target is deleted first; if it is still there, the write below
            // overwrites it anyway.
            if (file != null && file.exists()) {
                file.delete();
                Log.i("Smrs", "Clear target file when it exist.");
                if (new File(filepath).exists()) {
                    Log.w("Smrs", "Target file still exist.");
                }
            }

            out = isAbsPath ? new FileOutputStream(target)
                    : context.openFileOutput(filepath, Context.MODE_PRIVATE);

            byte[] bytes = new byte[4000];
            // Copies in 4000-byte chunks until read returns -1; a 0 return would also end the
            // copy.
            int count = in.read(bytes, 0, bytes.length);
            while (count > 0) {
                out.write(bytes, 0, count);
                count = in.read(bytes, 0, bytes.length);
            }

        } catch (FileNotFoundException e) {
            Log.e("Smrs", "get exception when move to internal:" + e);
            result = false;
        } catch (IOException e) {
            Log.e("Smrs", "get exception when move to internal:" + e);
            result = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e("Smrs", "get exception when finalize:" + e);
                }
            }
        }
        return result;
    }

    /**
     * install the input stream in the specified file.
     *
     * @param context application context calling the interface
     * @param in input stream
     * @param targetFile the full file path
     * @param tmpDir the file destination when in-direct installation is requested.
     * @param isDirect true when the files come from explicit paths; the stream is then saved to
     *            tmpDir, installed from there and moved to targetFile. Otherwise the file is
     *            installed in targetFile itself.
     * @return whether installed properly
     */
    private static boolean installFile(Context context, InputStream in, String targetFile,
            String tmpDir, boolean isDirect) {
        boolean result = true;
        CollectorInstaller installer = null;
        // jar and settings files get their own installers, smrsd files only need to exist.
        if (targetFile.endsWith("collector.jar")) {
            installer = new JarInstaller();
        } else if (targetFile.endsWith(__SETTINGS_FILE)) {
            installer = new SettingsInstaller();
        } else if (targetFile.endsWith(__SMRSD_FILE) || targetFile.endsWith(__SMRSD_PIE_FILE)) {
            installer = new MarkerInstaller();
        }
        if (installer != null) {
            if (isDirect) {
                // Direct installs are checked in the temp copy before being moved to targetFile,
                // so a file that fails to load never replaces the current one.
                if (!(saveStreamToFile(context, in, tmpDir) && installer.install(context, tmpDir) 
                        && installFromFile(context, tmpDir, targetFile)))
                    result = false;
            } else if (!((new File(targetFile).exists() || saveStreamToFile(context, in, targetFile)) && installer
                    .install(context, targetFile)))
                result = false;
        }
        return result;
    }

    /**
     * load the collectors.
     *
     * if paths is null or empty, load default collector.dat & settings & smrsd located in folder
     * com/lanretro/ncwproxy/smrs/ the destination file is loader/ from context.getDir();
     *
     * @param context application context calling the interface
     * @param paths the collector file list
     * @return true if collectors are loaded properly
     */
    public static boolean loadCollectors(Context context, List<String> paths) {
        boolean loaded = true;
        boolean isDirect = false;
        InputStream in = null;

        try {
            if (paths != null && !paths.isEmpty()) {
                isDirect = true;
            } else {
                // A downloaded collector newer than the bundled one is kept if its jar still
                // loads; otherwise the cache is wiped and the bundled files reinstalled.
                if (getSequenceNumber(context) > __DEFAULT_COLLECTOR_SN) {
                    if (isCollectorJarValid(context)) {
                        return loaded;
                    } else {
                        // the downloaded collector is invalid: fall back to the bundled one.
                        NcwSettings.clearSmrsdRunning(context);
                        NcwSettings.clearRunningFlag(context);
                    }
                }
                // Bundled files are installed in list order, the jar before settings, so
                // SettingsInstaller finds the collector already loaded.
                paths = getDefaultFileNames();
                // The cache is cleared before copying, so the indirect install never reuses an
                // existing file here.
                CollectorMaintenance.clearLoaderCache(context);
                setUpdateFlag(context, Long.toString(__DEFAULT_COLLECTOR_SN));
            }
            for (String filePath : paths) {
                String fd = toJarName(filePath);

                // trying to move file into internal disk
                String sourceFile = new File(fd).getName();
                String targetFile = getFilePath(context, sourceFile);
                // A new temp directory is made per file, and making it deletes every earlier temp
                // directory.
                String tmpDir = getFilePathInDir(context, sourceFile, nextTempDir(context));

                try {
                    if (isDirect) {
                        in = new FileInputStream(filePath);
                    } else {
                        in = CollectorLoader.class.getResourceAsStream(
                                "/com/lanretro/ncwproxy/smrs/" + filePath);
                    }
                    // The first failure stops the loop; files already installed stay in place.
                    if (!installFile(context, in, targetFile, tmpDir, isDirect)) {
                        loaded = false;
                        break;
                    }
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException dontcare) {

                        }
                    }
                }

            }
        } catch (Exception e) {
            loaded = false;
            Log.e("Smrs", "get exception when loading:", e);
        }
        Log.w("dalvikvm", "files loaded");
        return loaded;
    }

    /**
     * the sequence number of the current collectors.
     *
     * @param context application context calling the interface
     * @return sequence number of the working collector
     */
    public static long getSequenceNumber(Context context) {
        String sn = getUpdateFlag(context);
        long collectorVer = 0;
        try {
            // A stored flag that is not a number gives 0, which is below the bundled number, so
            // the bundled collector is reinstalled.
            collectorVer = Long.parseLong(sn);
        } catch (NumberFormatException e) {
            Log.e("Smrs", "get exp in getSequenceNumber:" + e);
        }
        return collectorVer;
    }

    /**
     * set flag to determine whether to update collector
     *
     * @param updateFlag new flag
     * @return whether flag set is successful
     */
    public static boolean setUpdateFlag(Context context, String updateFlag) {
        NcwSettings.putValue(context, updateFlagKey, updateFlag);
        return true;
    }

    /**
     * move a file into the dest folder
     *
     * @param context application context calling the interface
     * @param sourceFile the source file path
     * @param targetFile the full target file path name
     * @return whether the operation is successful
     */
    public static boolean installFromFile(Context context, String sourceFile, String targetFile) {
        boolean ret = false;
        InputStream in = null;
        try {
            in = new FileInputStream(sourceFile);
            ret = saveStreamToFile(context, in, targetFile);
        } catch (FileNotFoundException e) {
            Log.e("Smrs", "get exception when moving file:" + e);
            ret = false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return ret;
    }

    private static boolean hasPathSeparator(String path) {
        return path.contains("/") || path.contains("\\");
    }

    /**
     * the default collector files bundled with the loader
     *
     * @return default collectors
     */
    private static List<String> getDefaultFileNames() {
        // The order matters: jar first, then settings, then the smrsd markers.
        final List<String> collectorNames = Arrays.asList(__DAT_FILE, __SETTINGS_FILE,
                __SMRSD_FILE, __SMRSD_PIE_FILE);
        return collectorNames;
    }

    /**
     * try to check if downloaded jar is valid.
     */
    private static boolean isCollectorJarValid(Context context) {
        List<String> jarFileNames = new ArrayList<String>();
        jarFileNames.add("collector.jar");
        for (String jarName : jarFileNames) {
            if (!tryLoadCollector(context, getFilePath(context, jarName)))
                return false;
        }

        return true;
    }

    /**
     * try to load the specified collector jar to see if it is valid.
     *
     * @param path jar path
     */
    private static boolean tryLoadCollector(Context context, String path) {
        // Loading the jar also replaces CollectorLoader.collector with the new instance.
        return new JarInstaller().install(context, path);
    }

    /**
     * return the name of the next temp dir to use, after removing the old temp dirs.
     *
     * @return dir name
     */
    private static String nextTempDir(Context context) {
        cleanTempDirs(context);
        // The counter wraps to 0 after 999, so directory names repeat; the cleanup just before
        // keeps them from clashing.
        tempDirCounter = (tempDirCounter + 1) % 1000;
        return "collector_tempdir" + tempDirCounter;
    }

    private static void cleanTempDirs(Context context) {
        String prefixName = "collector_tempdir";
        // getDir creates the collector_tempdir folder if missing; its parent holds all app
        // directories.
        File localTemp = new File(context.getDir(prefixName, Context.MODE_PRIVATE).getPath());
        File appDataDir = localTemp.getParentFile();
        File[] subFileList = appDataDir.listFiles();
        if (subFileList != null)
            for (File f : subFileList) {
                // Every directory whose name contains the prefix is removed, including
                // collector_tempdir itself.
                if (f.isDirectory() && f.getName().contains(prefixName)) {
                    deleteRecursively(f);
                }
            }
    }
}
