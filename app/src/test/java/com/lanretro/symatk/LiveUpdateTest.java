/*
 * Robolectric tests for updating the scanner's malware definitions. The definitions component is
 * fetched from StaplerPatcher. One test publishes a catalog zip on a local UpdateHost and follows
 * a LiveUpdateManager session through its observer. The others hand a prepared patch folder to the
 * component's onUpdate, as the update worker does. Setup installs and starts the scanner and fakes
 * a connected Wi-Fi network, free storage and a battery level. Patcher calls go through offMain,
 * and detects scans a probe file to show whether a definition is loaded.
 */
package com.lanretro.symatk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;

import com.lanretro.liveupdate.LiveUpdateManager;
import com.lanretro.liveupdate.LiveUpdateObserver;
import com.lanretro.liveupdate.LiveUpdateSettings;
import com.lanretro.liveupdate.ResultCode;
import com.lanretro.liveupdate.component.BaseComponent;
import com.lanretro.standin.UpdateHost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Live update of the scanner's definitions through the SDK: the stapler's components, the
 * LiveUpdate client against the stand-in update host, and the patch applied to the engine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveUpdateTest {
    /**
     * Product id matched by definitionsComponent and sent as info_product_id in the patch bundles.
     */
    static final String DEFS = "MSE Definitions";
    /**
     * Name the host serves the catalog under; the first test expects it as the only request.
     */
    static final String CATALOG = "mse$20definitions_1.0_symalllanguages_livetri.zip";

    private Application app;
    private UpdateHost host;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The scanner must be installed and initialized before components are fetched or probes
        // scanned; tearDown undoes the initialization.
        ScannerTest.installEngines(app);
        ScannerTest.initializeScanner(app);
        host = new UpdateHost();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow connectivity manager reports a connected Wi-Fi network as the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // registerStats(path, blockCount, freeBlocks, availableBlocks) gives data and external
        // storage 100000 free blocks each, and the sticky broadcast reads as battery level 80 of
        // scale 100.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    @After
    public void tearDown() {
        // Frees the host for the next test; uninitialize balances initializeScanner.
        host.stop();
        Scanner.uninitialize();
    }

    /** Runs work on a worker thread (the patcher refuses the main thread) while the main looper runs. */
    static <T> T offMain(final Callable<T> work) throws Exception {
        // Holds either the work's value or the Exception it threw. Only Exceptions are caught, so
        // an Error ends the thread with the holder still null, and offMain then returns null.
        final AtomicReference<Object> result = new AtomicReference<Object>();
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    result.set(work.call());
                } catch (Exception e) {
                    result.set(e);
                }
            }
        });
        t.start();
        // The test thread keeps idling until the worker has ended, so main-looper work the worker
        // waits on can still run.
        ScannerTest.idleUntil(() -> !t.isAlive());
        if (result.get() instanceof Exception) {
            // A failure in the work is rethrown on the test thread, so the test fails with the
            // worker's own exception.
            throw (Exception) result.get();
        }
        return (T) result.get();
    }

    private StaplerComponent definitionsComponent() throws Exception {
        // The raw list is read off the main thread; each element is cast to BaseComponent to read
        // its product id.
        List components = offMain(() -> StaplerPatcher.getInstance().getLiveUpdateComponents(app));
        for (Object c : components) {
            if (DEFS.equals(((BaseComponent) c).getProductId())) {
                return (StaplerComponent) c;
            }
        }
        // A missing component fails the test here rather than as a null later.
        throw new AssertionError("no definitions component");
    }

    private static byte[] zip(String... nameAndContent) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        // Arguments come in pairs of entry name and text; an odd count throws
        // ArrayIndexOutOfBoundsException. ISO-8859-1 writes each char below 256 as one byte, so
        // "[Sequence]" becomes ten bytes.
        for (int i = 0; i < nameAndContent.length; i += 2) {
            zip.putNextEntry(new ZipEntry(nameAndContent[i]));
            zip.write(nameAndContent[i + 1].getBytes("ISO-8859-1"));
            zip.closeEntry();
        }
        // close writes the zip's central directory; the bytes are only a complete archive after
        // it.
        zip.close();
        return bytes.toByteArray();
    }

    private boolean detects(String marker) throws Exception {
        File file = ScannerTest.write(new File(app.getFilesDir(), "probe.jar"), marker);
        final List<String> found = new ArrayList<String>();
        final boolean[] done = new boolean[1];
        // Each malware report is recorded; completion sets the flag the wait polls, and a missing
        // item is ignored.
        new Scanner(Collections.singletonList("fs:" + file.getPath()), new ScannerCallback() {
            public void onScannerMalwareFound(Scanner scanner, String f, Bundle details) {
                found.add(f);
            }

            public void onScannerCompleted(Scanner scanner) {
                done[0] = true;
            }

            public void onScannerItemNotFound(Scanner scanner, String item) {
            }
        });
        ScannerTest.idleUntil(() -> done[0]);
        // True once at least one report arrived, as after the patch containing NEW-THREAT-MARKER
        // is applied.
        return !found.isEmpty();
    }

    @Test
    public void theCatalogIsDownloadedFromTheUpdateHostAndAGuardNotSignedByTheBuiltInRootIsRefused() throws Exception {
        StaplerComponent defs = definitionsComponent();
        // The guard lists liveupdt.tri, but the signature file holds plain text, so the session
        // must fetch the catalog and then refuse the guard.
        host.publish(CATALOG, zip("defs.grd", "[File-liveupdt.tri]\nSHA1=0000000000000000000000000000000000000000\n",
                "defs.sig", "not a signature", "liveupdt.tri", "[Sequence]\nNumber=5\n"));
        LiveUpdateSettings settings = new LiveUpdateSettings();
        settings.setServerUrl(host.url());
        // The observer may report on another thread while the wait reads these lists. Each report
        // adds one entry to both lists, so their indexes match.
        final List<LiveUpdateObserver.LUStatus> states = new CopyOnWriteArrayList<LiveUpdateObserver.LUStatus>();
        final List<Bundle> details = new CopyOnWriteArrayList<Bundle>();

        new LiveUpdateManager(app, Collections.<BaseComponent>singletonList(defs)).start(settings, new LiveUpdateObserver() {
            public void reportState(LUStatus status, Bundle result) {
                states.add(status);
                // A null result becomes an empty Bundle so a state's index also finds its details;
                // the copy keeps later changes to the reported Bundle out.
                details.add(result == null ? new Bundle() : new Bundle(result));
            }

            public void reportProgress(int percent) {
            }
        });
        ScannerTest.idleUntil(() -> states.contains(LiveUpdateObserver.LUStatus.LIVEUPDATE_COMPLETE));

        // Exactly one download, the catalog; the failure message carries every state and its
        // details.
        assertEquals(states.toString() + details, Collections.singletonList(CATALOG), host.requests());
        int error = states.indexOf(LiveUpdateObserver.LUStatus.COMPONENT_ERROR_WHILE_UPDATE);
        assertTrue(states.toString(), error >= 0);
        // The result code is read, as a string, from the details of the first
        // COMPONENT_ERROR_WHILE_UPDATE report.
        assertEquals(ResultCode.EES_UNTRUSTED_GUARD.toString(), details.get(error).getString("extra_int_value_state_code"));
        assertFalse(states.contains(LiveUpdateObserver.LUStatus.COMPONENT_APPLY_SUCCESS));
    }

    @Test
    public void aDownloadedDefinitionsPatchIsAppliedToTheScanner() throws Exception {
        final StaplerComponent defs = definitionsComponent();
        File patch = new File(app.getCacheDir(), "patch");
        patch.mkdirs();
        // A sequence line and one definition line containing the marker the probe will hold.
        ScannerTest.write(new File(patch, "malwaredefs.bin"), "#seq 5\n7;Test.NewThreat;Trojan;NEW-THREAT-MARKER\n");
        // Checked before the update, so the later true comes from the patch.
        assertFalse(detects("...NEW-THREAT-MARKER..."));

        // As LiveUpdateWorker hands a verified patch to its component, then completes the session.
        final Bundle b = new Bundle();
        b.putString("info_product_id", DEFS);
        b.putLong("info_sequence_no", 5L);
        b.putString("info_patch_folder", patch.getPath());
        // onUpdate runs off the main thread, as the patcher requires, and returns whether the
        // component took the patch.
        assertTrue(offMain(() -> defs.onUpdate(app, b)));
        final Integer[] status = new Integer[1];
        // Completing the session applies the patch; the callback's status code ends the wait, and
        // its applied and failed lists are not checked.
        StaplerPatcher.getInstance().onLiveUpdateCompleted(app, new StaplerPatcher.ApplyPatchSuccessCallback() {
            public void onApplyPatchCallBack(int statusCode, ArrayList applied, ArrayList failed) {
                status[0] = statusCode;
            }
        });
        ScannerTest.idleUntil(() -> status[0] != null);

        assertEquals(Integer.valueOf(StaplerPatcher.PATCH_STATUS_OK), status[0]);
        // The component now reports the bundle's sequence number, and the scanner finds the new
        // marker.
        assertEquals(5L, defs.getSequenceNo());
        assertTrue(detects("...NEW-THREAT-MARKER..."));
        assertNotNull(offMain(() -> SymATK.getWrapper().getLiveupdateComponents()));
    }

    @Test
    public void aPatchWhoseFilesCannotBeCopiedIsNotReportedApplied() throws Exception {
        final StaplerComponent defs = definitionsComponent();
        File patch = new File(app.getCacheDir(), "patch");
        patch.mkdirs();
        ScannerTest.write(new File(patch, "malwaredefs.bin"), "#seq 6\n");
        new File(app.getFilesDir(), "lutemp/malwaredefs.bin").mkdirs();    // the copy cannot open its target
        final Bundle b = new Bundle();
        b.putString("info_product_id", DEFS);
        b.putLong("info_sequence_no", 6L);
        b.putString("info_patch_folder", patch.getPath());
        // The failed copy makes onUpdate return false, and the component keeps its earlier
        // sequence number rather than the bundle's 6.
        assertFalse(offMain(() -> defs.onUpdate(app, b)));
        assertTrue(defs.getSequenceNo() != 6L);
    }
}
