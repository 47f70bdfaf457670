/*
 * Answers a file reputation request by combining a remote Beryllium lookup with local malware
 * scanning, with both feeding one ReconciliationQueue that merges them. requestSync makes the
 * remote call, then scans every file on the calling thread and waits for the merged result.
 * requestAsync submits the remote call asynchronously and splits local scanning into at most four
 * BatchQueryTask slices on the AsyncTaskManager, and the slice that finishes last reports the
 * result. In both paths a remote failure is passed to the collector through
 * BerylliumReputationCallback.onFailure, and local scanning still runs. scanLocally records one
 * entry per file and turns scan errors into entries instead of throwing.
 */
package com.lanretro.starmobile.stapler.impl;

import android.util.Log;

import com.lanretro.starmobile.beryllium.Beryllium;
import com.lanretro.starmobile.beryllium.BerylliumException;
import com.lanretro.starmobile.beryllium.BerylliumFactory;
import com.lanretro.starmobile.beryllium.FileReputationTask;
import com.lanretro.starmobile.engine.MobileSecurityEngineException;
import com.lanretro.starmobile.engine.MobileSecurityScanner;
import com.lanretro.starmobile.stapler.FileInfo;
import com.lanretro.starmobile.stapler.FileReputationCallback;
import com.lanretro.starmobile.stapler.FileReputationInput;
import com.lanretro.starmobile.stapler.FileReputationResult;
import com.lanretro.starmobile.stapler.StaplerException;
import com.lanretro.starmobile.stapler.reconcile.ReconciliationQueue;
import com.lanretro.starmobile.stapler.tasks.AsyncTaskManager;
import com.lanretro.starmobile.stapler.tasks.DataConvertor;

import java.util.List;

/**
 * Class to handle requests with local and Beryllium scannings
 */
public final class RequestsHandler {

    private static final String TAG = "STAPLER-RequestsHandler";

    /**
     * Asynchronous request
     * @param taskTracker AsyncTaskManager
     * @param staplerTask FileReputationTask
     * @param callback FileReputationCallback
     * @param mseFactory MobileSecurityScanner
     * @param berylliumClient Beryllium
     * @param berylliumFactory BerylliumFactory
     * @param cloudWaitTime Integer
     * @throws StaplerException StaplerException
     */
    public static void requestAsync(final AsyncTaskManager taskTracker,
                                    final com.lanretro.starmobile.stapler.FileReputationTask staplerTask,
                                    final FileReputationCallback callback,
                                    final MobileSecurityScanner mseFactory,
                                    final Beryllium berylliumClient,
                                    final BerylliumFactory berylliumFactory,
                                    final Integer cloudWaitTime)
            throws StaplerException {
        // Get from input
        int cookie = ((FileReputationInputImpl) (staplerTask.getFileReputationInput())).getCookie();
        int fileSize = staplerTask.getFileReputationInput().getFileInfos().size();
        String requestMessage = "Asynchrouns request with " + fileSize + " files is assigned cookie " + cookie;

        // With no files there would be no BatchQueryTask to call onSuccess, so an empty request
        // completes at once with an empty result. No collector, remote call or sub tasks are
        // created in this case.
        if (fileSize == 0) {
            // Early complete the empty task
            callback.onSuccess(staplerTask, new FileReputationResultImpl());
            return;
        }

        // Set callback
        ReconciliationQueue reconcileCollector = new ReconciliationQueue(mseFactory,
                                            staplerTask.getFileReputationInput(), cloudWaitTime);
        ((FileReputationInputImpl) staplerTask.getFileReputationInput())
                                            .setCallback(reconcileCollector);

        // The remote answer reaches reconcileCollector only through this callback: a success
        // delivers converted reputations and a failure delivers the error.
        BerylliumReputationCallback berylliumCallback =
                                new BerylliumReputationCallback(reconcileCollector, cookie);

        // Create beryllium task
        final FileReputationTask berylliumTask = berylliumFactory.createFileReputationTask();
        // The Beryllium input is converted from the same stapler input, so remote and local
        // results describe the same file list.
        final com.lanretro.starmobile.beryllium.FileReputationInput berylliumInput =
                DataConvertor.convertInput(
                        staplerTask.getFileReputationInput(), berylliumFactory);
        berylliumTask.setFileReputationInput(berylliumInput);
        // Set beryllim task
        ((FileReputationInputImpl) staplerTask.getFileReputationInput())
                .setTask(berylliumTask);

        // Send asyncSubmit
        try {
            String forwardMessage = "Forward the request with cookie " + cookie + " to Beryllium";
            // This call returns without waiting for the remote answer. The answer arrives later on
            // berylliumCallback while the local batches below are running.
            berylliumClient.getFileReputationAsync(berylliumTask,
                    berylliumCallback);
        } catch (BerylliumException e) {
            // A failure to submit is recorded in the collector as an error, and the method then
            // goes on to schedule local scanning instead of throwing.
            reportFailure(e, berylliumTask, berylliumCallback);
        }

        // This is the ceiling of fileSize / 4, so each batch is at most this size and there are
        // never more than four batches. For example, 10 files give a batch size of 3.
        int subTaskSize = (fileSize + 4 - 1) / 4;
        // This is the number of batches the loop below will create. For 10 files it is ceil(10 /
        // 3) = 4, and for 5 files it is a batch size of 2 with 3 batches. It is stored on the
        // input before any batch is submitted, so the count is in place before any BatchQueryTask
        // calls completeSubTask.
        int realSubSize = (fileSize + subTaskSize - 1) / subTaskSize;
        String sizeMessage = "size = " + fileSize
                    + ", enrich batch size = " + subTaskSize
                    + ", needed tasks = " + realSubSize;
        ((FileReputationInputImpl) staplerTask.getFileReputationInput())
                                                        .setSubTaskCount(realSubSize);
        int index = 0;
        // indexEnd is the exclusive end of the current batch. It is clamped on the first pass so
        // that it never passes fileSize.
        int indexEnd = subTaskSize > fileSize ? fileSize : subTaskSize;
        int batchCounter = 0;
        while (index < fileSize) {
            final int start = index;
            // Only the last batch can be short. For 10 files the batches are [0,3), [3,6), [6,9)
            // and [9,10).
            int end = indexEnd > fileSize ? fileSize : indexEnd;
            String batchMessage = "size=" + fileSize + ", batch=" + subTaskSize + ", start=" + start
                    + ", end=" + end;
            final int id = batchCounter;
            // batchCounter is both the tracker id and the batchIndex that BatchQueryTask later
            // passes to tracker.finishTask, so the two always match.
            taskTracker.submit(new BatchQueryTask(taskTracker, callback, reconcileCollector,
                               mseFactory, batchCounter, staplerTask, start, end),
                               staplerTask, id);
            // Add to the sub tasks list
            ((FileReputationInputImpl) staplerTask.getFileReputationInput())
                                    .addSubTaskResult(batchCounter);
            // start and end move forward together by one batch size, so the batches are contiguous
            // and never overlap.
            index += subTaskSize;
            indexEnd += subTaskSize;
            batchCounter++;
        }
    }

    /**
     * Handle the Beryllium exception and send failure notification
     * @param e Beryllium exception
     * @param berylliumTask com.lanretro.starmobile.beryllium.FileReputationTask
     * @param berylliumCallback BerylliumReputationCallback
     */
    private static void reportFailure(BerylliumException e,
                                      FileReputationTask berylliumTask,
                                      BerylliumReputationCallback berylliumCallback) {
        // Set callback fail
        Log.w(TAG, "Exception to query AppInsight asynchronously: " + e.getMessage()
                + ", however, the local scanning will continue.");
        // The failure is stored in the shared collector. Local scanning is not affected, so the
        // merged result can still be produced with the error recorded.
        berylliumCallback.onFailure(berylliumTask, e);
    }

    /**
     * Synchronous request
     * @param staplerInput FileReputationInput
     * @param mseFactory MobileSecurityScanner
     * @param berylliumClient Beryllium
     * @param berylliumFactory BerylliumFactory
     * @param cloudWaitTime Integer
     * @return FileReputationResult
     * @throws StaplerException StaplerException
     */
    public static FileReputationResult requestSync(final FileReputationInput staplerInput,
                                                   final MobileSecurityScanner mseFactory,
                                                   final Beryllium berylliumClient,
                                                   final BerylliumFactory berylliumFactory,
                                                   final Integer cloudWaitTime)
                                                        throws StaplerException {
        // Get from input
        int cookie = ((FileReputationInputImpl) staplerInput).getCookie();
        // requestSync has no empty-input shortcut: an empty list still makes the remote call,
        // scans the empty range [0, 0) and then waits for the result.
        String requestMessage = "Synchrounsly request reputation for " + staplerInput.getFileInfos().size()
                + " files with cookie " + cookie;

        // Set callback
        ReconciliationQueue reconcileCollector = new ReconciliationQueue(mseFactory,
                                                        staplerInput, cloudWaitTime);
        ((FileReputationInputImpl) staplerInput).setCallback(reconcileCollector);

        BerylliumReputationCallback berylliumCallback =
                                new BerylliumReputationCallback(reconcileCollector, cookie);

        // Send syncSubmit
        try {
            String fireMessage = "Fire the synchronous request with cookie " + cookie + " to Beryllium";
            // This call blocks the calling thread until Beryllium answers or throws, so local
            // scanning starts only afterwards.
            com.lanretro.starmobile.beryllium.FileReputationResult berylliumResult =
                    berylliumClient.getFileReputation(
                            DataConvertor.convertInput(staplerInput, berylliumFactory));
            // BerylliumReputationCallback.onSuccess does not use its task argument, so passing
            // null here is accepted.
            berylliumCallback.onSuccess(null, berylliumResult);
        } catch (BerylliumException e) {
            reportFailure(e, null, berylliumCallback);
        } catch (Exception e1) {
            // Any other exception is wrapped with code 4, so the collector receives an error
            // whatever goes wrong with the remote call.
            reportFailure(new BerylliumException(e1, 4), null, berylliumCallback);
        }
        int syncCookie = ((FileReputationInputImpl) staplerInput).getCookie();
        // The whole list, [0, size), is scanned on the calling thread, since there are no batches
        // in the synchronous path.
        scanLocally(staplerInput, 0, staplerInput.getFileInfos().size(),
                reconcileCollector, mseFactory);
        String doneMessage = "Done local scanning input files with cookie " + syncCookie;
        // The merged result, built from the remote outcome and every local entry, is returned to
        // the caller.
        return reconcileCollector.awaitResult();
    }

    /**
     * Scan files Locally
     * @param staplerInput FileReputationInput
     * @param firstFile int
     * @param lastFile int
     * @param reconcileCollector ReconciliationQueue
     * @param mseFactory MobileSecurityScanner
     */
    static void scanLocally(FileReputationInput staplerInput,
                                   int firstFile,
                                   int lastFile,
                                   ReconciliationQueue reconcileCollector,
                                   MobileSecurityScanner mseFactory) {
        // subList treats firstFile as inclusive and lastFile as exclusive. Values outside the list
        // bounds throw IndexOutOfBoundsException before any file is scanned.
        List<FileInfo> sublist = staplerInput.getFileInfos().subList(firstFile, lastFile);
        for (FileInfo file : sublist) {
            // The value under key 1 is used only in the log messages below.
            String pathName = (String) file.get(1);
            // Cancellation is checked before each file, so a cancelled request stops at the next
            // file and the remaining files in this range get no entry.
            if (((FileReputationInputImpl) staplerInput).isCancelled()) {
                String cancelMessage = "Current task is cancelled, task cookie is "
                        + ((FileReputationInputImpl) staplerInput).getCookie();
                break;
            }
            try {
                // firstFile is also the running list position, so each entry is keyed by the
                // file's absolute index and its key 6 value, not by its offset within the batch.
                reconcileCollector.setMseEntry(
                        mseFactory.malwareScanFile(DataConvertor.toInfoMap(file)), firstFile, file.get(6));
            } catch (MobileSecurityEngineException e) {
                Log.w(TAG, "Exception while Local scanning: "
                        + pathName + ": " + e.getMessage());
                // Engine failures keep their own error code. The other exception types below are
                // all recorded with the fixed code 5.
                reconcileCollector.setErrorEntry(e.getErrorCode(), firstFile, file.get(6));
            } catch (IllegalArgumentException e1) {
                Log.w(TAG, "Exception while locale scanning: "
                        + pathName + ": " + e1.getMessage());
                reconcileCollector.setErrorEntry(5, firstFile, file.get(6));
            } catch (IllegalStateException e2) {
                Log.w(TAG, "Exception while locale scanning: "
                        + pathName + ": " + e2.getMessage());
                reconcileCollector.setErrorEntry(5, firstFile, file.get(6));
            } catch (Exception e3) {
                Log.e(TAG, "Exception while locale scanning: "
                        + pathName + ": " + e3.getMessage());
                reconcileCollector.setErrorEntry(5, firstFile, file.get(6));
            }
            // Advancing after every file, including failed ones, keeps positions aligned. A batch
            // [3,6) records positions 3, 4 and 5.
            firstFile++;
        }
    }
}
