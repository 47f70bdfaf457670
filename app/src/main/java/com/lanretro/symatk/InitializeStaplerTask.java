package com.lanretro.symatk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Initializes the stapler on the executor thread and tells the callback on the UI thread.
 */
class InitializeStaplerTask extends RunnableTask {
    private final StaplerWrapper wrapper;
    private final ScannerInitializeCallback callback;
    private boolean success;

    public InitializeStaplerTask(Context context, StaplerWrapper wrapper, ScannerInitializeCallback callback) {
        super(TaskCategory.SingleTask);
        setPriority(HIGH_PRIORITY);
        this.wrapper = wrapper;
        this.callback = callback;
    }

    @Override
    protected void doTask() {
        // Takes the same lock as the wrapper's synchronized methods, so initialization cannot
        // interleave with unInitialize.
        synchronized (wrapper) {
            success = wrapper.initializeStapler();
        }
    }

    @Override
    protected void onFinish() {
        // Posts to the main looper so the callback always runs on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onScannerInitialized(success);
            }
        });
    }
}
