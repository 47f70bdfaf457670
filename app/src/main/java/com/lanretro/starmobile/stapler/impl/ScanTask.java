/*
 * Performs the on-device malware scan of one streamed file on a pool thread and hands the local
 * result to the reconciler, which also gets the reputation answer for that file. Both success and
 * failure results carry the FileInfo value under key 6, which StreamingTaskImpl logs as the
 * cookie.
 */
package com.lanretro.starmobile.stapler.impl;

import android.util.Log;

import com.lanretro.starmobile.engine.MobileSecurityEngineException;
import com.lanretro.starmobile.engine.MobileSecurityScanner;
import com.lanretro.starmobile.stapler.FileInfo;
import com.lanretro.starmobile.stapler.reconcile.MseDetectionResult;
import com.lanretro.starmobile.stapler.reconcile.ReputationReconciler;
import com.lanretro.starmobile.stapler.tasks.DataConvertor;

import java.util.List;
import java.util.concurrent.Callable;

final class ScanTask implements Callable {

    final StreamingTaskImpl owner;
    final FileInfo info;
    final ReputationReconciler handler;
    final MobileSecurityScanner scanner;

    ScanTask(StreamingTaskImpl task, FileInfo info, ReputationReconciler handler, MobileSecurityScanner scanner) {
        this.owner = task;
        this.info = info;
        this.handler = handler;
        this.scanner = scanner;
    }

    @Override
    public final Object call() {
        // run just below background priority
        android.os.Process.setThreadPriority(11);
        String filePath = (String) info.get(1);
        // Default error code for failures that carry none; only MobileSecurityEngineException
        // replaces it with its own code.
        Integer errorCode = 5;
        try {
            List mScanResult = this.scanner.malwareScanFile(DataConvertor.toInfoMap(info));
            MseDetectionResult localResult =
                    new MseDetectionResult(1, mScanResult, info.get(6));
            this.handler.onLocalScanDone(info, localResult);
            // Returning here leaves the error report below to the catch paths only.
            return null;
        } catch (MobileSecurityEngineException ex) {
            Log.w("STAPLER-StreamingFileReputationTaskImpl", "Exception while Local scanning: " + filePath + ": " + ex.getMessage());
            errorCode = ex.getErrorCode();
        } catch (IllegalArgumentException ex) {
            Log.w("STAPLER-StreamingFileReputationTaskImpl", "Exception while locale scanning: " + filePath + ": " + ex.getMessage());
        } catch (IllegalStateException ex) {
            Log.w("STAPLER-StreamingFileReputationTaskImpl", "Exception while locale scanning: " + filePath + ": " + ex.getMessage());
        } catch (Exception ex) {
            Log.w("STAPLER-StreamingFileReputationTaskImpl", "Exception while locale scanning: " + filePath + ": " + ex.getMessage());
        }

        // Reached only after a caught exception: the result has no scan list, and its type comes
        // from DataConvertor.toTypeCode of the engine error code, or of 5 for any other exception.
        MseDetectionResult localResult = new MseDetectionResult(
                DataConvertor.toTypeCode(errorCode),
                null,
                info.get(6));
        this.handler.onLocalScanDone(info, localResult);
        return null;
    }
}
