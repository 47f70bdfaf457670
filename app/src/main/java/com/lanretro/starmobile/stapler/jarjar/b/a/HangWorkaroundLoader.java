/*
 * Builds a class loader on a background thread and guards against that load hanging.
 * createClassLoader starts a LoaderThread and waits on a LoaderHandoff for the loader it
 * publishes. If none arrives in time, the attempt is treated as hung: child processes of this
 * process that carry the app's own process name are handed to the handoff to be killed, and the
 * worker is joined before a new thread starts, for up to ten attempts. A static lock serializes
 * these calls across all instances, and LoaderThread reads the package-private fields directly.
 */
package com.lanretro.starmobile.stapler.jarjar.b.a;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.lanretro.starmobile.stapler.jarjar.cache.FileUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HangWorkaroundLoader {

    /**
     * Shared by every instance, so only one class-loader build, with its process killing, runs at
     * a time in this process.
     */
    private static final Object LOCK = new Object();

    // Matches a "ps" output line and captures PID, parent PID and process name
    private static final Pattern PS_LINE_PATTERN =
            Pattern.compile("\\S+\\s+([0-9]+)\\s+([0-9]+)\\s+(?:\\S+\\s+)*(\\S+)$");
    private Context context;
    /**
     * These package-private fields are read by LoaderThread on the worker thread to build and
     * preload the loader.
     */
    String classPath;
    String optimizedDexDir;
    String nativeLibraryPath;
    ClassLoader parentLoader;
    String className;

    public HangWorkaroundLoader(Context context, String classPath, String optimizedDexDir,
                                ClassLoader parentLoader, String className) {
        this.context = context;
        this.classPath = classPath;
        this.optimizedDexDir = optimizedDexDir;
        this.nativeLibraryPath = null;
        this.parentLoader = parentLoader;
        this.className = className;
    }

    /**
     * Returns the name the ActivityManager reports for this process's pid. If no running process
     * entry has that pid, it logs a warning and returns null.
     */
    private String findMyProcessName() {
        int myPid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) this.context.getSystemService("activity");
        List runningProcesses = activityManager.getRunningAppProcesses();
        Iterator iterator = runningProcesses.iterator();
        String processName;
        ActivityManager.RunningAppProcessInfo runningAppProcessInfo;
        while (iterator.hasNext()) {
            runningAppProcessInfo = (ActivityManager.RunningAppProcessInfo) iterator.next();
            if (runningAppProcessInfo.pid == myPid) {
                processName = runningAppProcessInfo.processName;
                return processName;
            }
        }
        StringBuilder messageBuilder= new StringBuilder();
        messageBuilder.append("Failed to find my process name.  Process ID: ");
        messageBuilder.append(myPid);
        String message = messageBuilder.toString();
        Log.w("DynamicEngineLoader", message);
        processName = null;
        return processName;
    }

    /**
     * Runs ps and returns a ChildProcess for each line whose parent-PID column equals this
     * process's pid. With PS_LINE_PATTERN, a line such as "user 812 640 ... x" yields pid 812,
     * parent 640 and name x, the last field. A header line whose second column is not numeric does
     * not match.
     */
    private static List listChildProcesses() throws EngineLoadException {
        int myPid = android.os.Process.myPid();
        String msg = "Looking for children of PID ";
        msg = msg + myPid;

        ArrayList childProcesses = new ArrayList();

        Process p = null;
        BufferedReader r = null;
        try {
            p = Runtime.getRuntime().exec("ps");
            r = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
            String lastLine = "";
            String line;
            int lineCount = 0;
            int psLineCount = 0;
            while ((line = r.readLine()) != null) {
                lastLine = line;
                lineCount += 1;
                Matcher ma = PS_LINE_PATTERN.matcher(line);
                if (ma.matches()) {
                    psLineCount += 1;
                    StringBuilder builder;
                    if (Integer.parseInt(ma.group(2)) == myPid) {
                        int processId = Integer.parseInt(ma.group(1));
                        String processName = ma.group(3);

                        builder = new StringBuilder();
                        builder.append("Found child process ");
                        builder.append(processId);
                        builder.append(", ");
                        builder.append(processName);
                        String message = builder.toString();

                        childProcesses.add(new ChildProcess(processId, processName));
                    }
                }
            }
            // Five or more lines with none matching means the ps format was not understood, which
            // is an error rather than an empty result. Shorter output with no match just yields an
            // empty list.
            if (lineCount >= 5) {
                if (psLineCount == 0) {
                    msg = "Failed to match any lines from ps, the last one was \"" + lastLine + "\"";
                    throw new EngineLoadException(msg, ErrorCode.HANG_WORKAROUND_ERROR);
                }
            }
        } catch (IOException e) {
            throw new EngineLoadException("IOException while calling PS to get child processes", e, ErrorCode.HANG_WORKAROUND_ERROR);
        } finally {
            // Runs on every path, including the thrown exceptions, so the reader is closed and the
            // ps process destroyed.
            FileUtils.closeQuietly(r);
            if (p != null) {
                p.destroy();
            }
        }
        return childProcesses;
    }

    /**
     * Returns the first loader published by any attempt, with the attempt index, the
     * abandoned-thread count and the elapsed time. All ten attempts share one handoff and one
     * runnable, so a slow earlier thread's loader can still end a later wait.
     */
    public final ClassLoaderResult createClassLoader(EngineFactory factory) throws EngineLoadException {
        synchronized (LOCK) {

            LoadTimer loadTimer = new LoadTimer();
            LoaderHandoff handoff = new LoaderHandoff();
            LoaderThread workRunnable = new LoaderThread(this, factory, handoff);
            long loaderTimeoutMillis = 10000L;
            String myProcessName = null;
            int abandonedThreadCount = 0;
            int i = 0;
            while (i < 10) {
                String threadName = "AndroidHandWorkaround" + i;
                Thread workThread = new Thread(workRunnable, threadName);
                workThread.start();

                // The first five attempts wait 10000 ms. From attempt 5 each adds 5000 ms, so
                // attempts 5 to 9 wait 15000, 20000, 25000, 30000 and 35000 ms.
                if (i >= 5) {
                    loaderTimeoutMillis = loaderTimeoutMillis + 5000L;

                    StringBuilder detailMsg = new StringBuilder();
                    String timeoutPrefix = "Upping hang timeout to ";
                    detailMsg.append(timeoutPrefix);
                    detailMsg.append(loaderTimeoutMillis);
                    String timeoutSuffix = " milliseconds";
                    detailMsg.append(timeoutSuffix);

                }
                ClassLoader result = null;

                try {
                    // An interrupt is only logged; result stays null and the attempt is handled
                    // like a hang. A null loader published by the worker also ends the wait early
                    // with null.
                    result = handoff.awaitLoader(loaderTimeoutMillis);
                } catch (InterruptedException e) {
                    Log.w("DynamicEngineLoader", "Foreground thread interrupted while waiting for result", e);
                }

                if (result != null) {
                    long loadTime = loadTimer.elapsedMillis();
                    // i is the number of earlier attempts that did not produce a loader.
                    return new ClassLoaderResult(result, i, abandonedThreadCount, loadTime);
                }

                StringBuilder logmsg = new StringBuilder();
                logmsg.append("HangWorkaround iteration ");
                logmsg.append(i);
                logmsg.append(" appreads to have found a hang");
                String msg = logmsg.toString();

                // The process name is looked up once per call and reused by later attempts.
                // Without it no child can be matched, so the whole call fails.
                if (myProcessName == null) {
                    myProcessName = findMyProcessName();
                }

                if (myProcessName == null) {
                    msg = "Failed to find my process name - HANG_WORKAROUND_ERROR";
                    throw new EngineLoadException(msg, ErrorCode.HANG_WORKAROUND_ERROR);
                }

                // Child processes sharing our process name are presumed to be the hung loader
                List processList = listChildProcesses();
                List possibleHungProcessList = new ArrayList();
                Iterator iterator = processList.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        if (!possibleHungProcessList.isEmpty()) {
                            if (possibleHungProcessList.size() >= 2) {
                                StringBuilder countBuilder = new StringBuilder();
                                countBuilder.append("Found ");
                                countBuilder.append(possibleHungProcessList.size());
                                countBuilder.append(" child processes to kill!");
                                String killedMsg = countBuilder.toString();
                            }

                            // Reached only when at least one child matched. If the worker
                            // published a loader just before this call, that loader is returned
                            // and nothing is killed.
                            result = handoff.killHungProcesses(possibleHungProcessList);
                            if (result != null) {
                                long loadTime = loadTimer.elapsedMillis();
                                return new ClassLoaderResult(result, i, abandonedThreadCount, loadTime);
                            }
                        }
                        break;
                    }

                    ChildProcess processInfo = (ChildProcess) iterator.next();
                    if (processInfo.processName().equals(myProcessName)) {
                        possibleHungProcessList.add(Integer.valueOf(processInfo.pid()));
                    }
                }

                try {
                    // Uses the same timeout as the wait, which gives the old worker time to end
                    // after its child is killed and before the next thread starts.
                    workThread.join(loaderTimeoutMillis);
                } catch (InterruptedException e) {
                    Log.w("DynamicEngineLoader", "Foreground thread interrupted while joining with background thread");
                }

                // A worker that is still running is left behind and only counted.
                if (workThread.isAlive()) {
                    Log.e("DynamicEngineLoader", "Failed to terminate hung thread, abandoning it");
                    abandonedThreadCount += 1;
                }
                i++;
            }
            String errorMsg = "Failed to create class loader after 10 attempts";
            throw new EngineLoadException(errorMsg, ErrorCode.HANG_WORKAROUND_ERROR);
        }
    }


}
