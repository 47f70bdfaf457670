package com.lanretro.symatk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Scans through the SDK's Scanner: stapler, engine proxies and loader, with the stand-in engines
 * (found through the loader as the closed ones would be). The engines count as installed: their
 * jars stand in the staging directories and the proxies' recorded versions match, as after an
 * earlier install.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScannerTest {
    /**
     * The standard EICAR test string; the doubled backslash in the literal is one character,
     * giving the usual 68 characters.
     */
    public static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    private Application app;
    private final Map<String, Bundle> found = new LinkedHashMap<String, Bundle>();
    private boolean completed;

    /** Lays out installed engines under the stapler storage directory. */
    public static void installEngines(Context context) throws IOException {
        File stapler = context.getDir("stapler", Context.MODE_PRIVATE);
        File beryllium = new File(stapler, "beryllium/BerylliumEngineData/ping");
        File mse = new File(stapler, "mse/MseEngineData/ping");
        beryllium.mkdirs();
        mse.mkdirs();
        // The jars hold no entries; only their presence at these paths is set up.
        new ZipOutputStream(new FileOutputStream(new File(beryllium, "BerylliumCore.jar"))).close();
        new ZipOutputStream(new FileOutputStream(new File(mse, "MobileSecurityEngine.jar"))).close();
        // One version is stored as int and the other as long; read back with the other type,
        // SharedPreferences throws ClassCastException.
        context.getSharedPreferences("beryllium_proxy_pref_name", Context.MODE_PRIVATE).edit()
                .putInt("recordedProxyVersion", 2014030601).commit();
        context.getSharedPreferences("mse_proxy_preference", Context.MODE_PRIVATE).edit()
                .putLong("proxy_sequence", 2014051401L).commit();
    }

    public static File write(File file, String content) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        // ISO-8859-1 writes each char as one byte, so the test string lands in the file unchanged.
        out.write(content.getBytes("ISO-8859-1"));
        out.close();
        return file;
    }

    /** Runs the main looper until the condition holds (results arrive from worker threads). */
    public static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // The condition is checked before each idle, so one already true returns at once; after 30
        // s the assertion fails the test.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // Gives worker threads time to post their results between idles.
            Thread.sleep(20);
        }
    }

    static void initializeScanner(Context context) throws Exception {
        SymATK.initialize(context);
        // null means not answered yet; a false answer fails the assertion below.
        final Boolean[] ready = new Boolean[1];
        Scanner.initialize(new ScannerInitializeCallback() {
            public void onScannerInitialized(boolean success) {
                ready[0] = success;
            }
        });
        idleUntil(() -> ready[0] != null);
        assertTrue(ready[0]);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        installEngines(app);
        initializeScanner(app);
    }

    @After
    public void tearDown() {
        Scanner.uninitialize();
    }

    private void scan(String... entries) throws Exception {
        // completed is never reset, so a second scan in one test would return before it had
        // finished.
        new Scanner(Arrays.asList(entries), new ScannerCallback() {
            public void onScannerMalwareFound(Scanner scanner, String file, Bundle details) {
                // Keyed by the reported file or package name; the LinkedHashMap keeps report
                // order, and a repeat replaces the earlier details.
                found.put(file, details);
            }

            public void onScannerCompleted(Scanner scanner) {
                completed = true;
            }

            public void onScannerItemNotFound(Scanner scanner, String item) {
            }
        });
        idleUntil(() -> completed);
    }

    @Test
    public void anInstalledPackageAndAFileCarryingMalwareAreReportedAndCleanOnesAreNot() throws Exception {
        File apk = write(new File(app.getFilesDir(), "bad-app.apk"), "PK..." + EICAR + "...");
        PackageInfo bad = new PackageInfo();
        bad.packageName = "com.example.bad";
        bad.versionName = "1.0";
        bad.applicationInfo = new ApplicationInfo();
        bad.applicationInfo.packageName = bad.packageName;
        // The EICAR bytes in this file make the installed package detected; its report is keyed by
        // package name.
        bad.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(bad);
        File file = write(new File(app.getFilesDir(), "download.jar"), EICAR);
        File clean = write(new File(app.getFilesDir(), "clean.jar"), "nothing to see");

        scan("apk:com.example.bad", "fs:" + file.getPath(), "fs:" + clean.getPath());

        // Two reports, the package and download.jar; clean.jar must not appear.
        assertEquals(2, found.size());
        Bundle app1 = found.get("com.example.bad");
        assertEquals("com.example.bad", app1.getString(Scanner.MalwareDetailsKeys.PACKAGE));
        assertEquals("EICAR Test String", app1.getString(Scanner.MalwareDetailsKeys.NAME));
        assertEquals("Virus", app1.getString(Scanner.MalwareDetailsKeys.TYPE));
        assertEquals(1, app1.getInt(Scanner.MalwareDetailsKeys.VID));
        assertEquals(file.getPath(), found.get(file.getPath()).getString(Scanner.MalwareDetailsKeys.FILE));
    }
}
