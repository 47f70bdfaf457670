package com.lanretro.starmobile.stapler.impl;

import com.lanretro.starmobile.beryllium.FileReputationTask;
import com.lanretro.starmobile.stapler.FileInfo;
import com.lanretro.starmobile.stapler.FileReputationInput;
import com.lanretro.starmobile.stapler.reconcile.ReconciliationQueue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The files of one request, plus its tracking state: the cookie, the Beryllium task, the
 * reconciliation queue and the local-scan sub tasks still running.
 */
public final class FileReputationInputImpl implements FileReputationInput {
    /**
     * A mutable list; StaplerWrapper adds its file to it directly through getFileInfos.
     */
    private List<FileInfo> fileInfos = new ArrayList<FileInfo>();
    private Integer timeout;
    private int cookie;
    private FileReputationTask task;
    private ReconciliationQueue callback;
    /**
     * Guarded by this object's lock; read and changed only inside the synchronized methods.
     */
    private int subTaskCount;
    /**
     * Synchronized because sub tasks may add results from several threads; getSubTaskResults
     * returns a snapshot copy.
     */
    private List subTaskResults = Collections.synchronizedList(new ArrayList());
    /**
     * Volatile, so a cancel made on one thread is seen by other threads calling isCancelled.
     */
    private volatile boolean cancelled;

    public List<FileInfo> getFileInfos() {
        return fileInfos;
    }

    public void setFileInfos(List<FileInfo> fileInfos) {
        this.fileInfos = fileInfos;
    }

    public Integer getTimeout() {
        return timeout;
    }

    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    public int getCookie() {
        return cookie;
    }

    public void setCookie(int cookie) {
        this.cookie = cookie;
    }

    public FileReputationTask getTask() {
        return task;
    }

    public void setTask(FileReputationTask task) {
        this.task = task;
    }

    public ReconciliationQueue getCallback() {
        return callback;
    }

    public void setCallback(ReconciliationQueue callback) {
        this.callback = callback;
    }

    public synchronized void setSubTaskCount(int count) {
        subTaskCount = count;
    }

    public void addSubTaskResult(int subTaskId) {
        subTaskResults.add(subTaskId);
    }

    public List getSubTaskResults() {
        return new ArrayList(subTaskResults);
    }

    /**
     * Returns true for the sub task that completes last.
     */
    public synchronized boolean completeSubTask() {
        // The count must be set before any sub task finishes. With a count of 3, the calls return
        // false, false, true; a fourth call drops to -1 and returns false.
        return --subTaskCount == 0;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }
}
