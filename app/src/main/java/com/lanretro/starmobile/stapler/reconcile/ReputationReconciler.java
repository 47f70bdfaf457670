package com.lanretro.starmobile.stapler.reconcile;

import com.lanretro.starmobile.engine.MobileSecurityScanner;
import com.lanretro.starmobile.stapler.FileInfo;
import com.lanretro.starmobile.stapler.FileReputation;
import com.lanretro.starmobile.stapler.StaplerException;
import com.lanretro.starmobile.stapler.StreamingFileReputationCallback;
import com.lanretro.starmobile.stapler.impl.FileInfoImpl;
import com.lanretro.starmobile.stapler.impl.FileReputationImpl;
import com.lanretro.starmobile.stapler.impl.StreamQueryGate;
import com.lanretro.starmobile.stapler.impl.StreamingTaskImpl;
import com.lanretro.starmobile.stapler.tasks.ScanStatistics;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Pairs each file's local scan result with its reputation and makes exactly one callback per file;
 * all map access happens under the write lock.
 */
public final class ReputationReconciler {
    // ReputationReconciler provides such a cookie to Stapler to keep track of file info blob and reputation blob.
    private static AtomicInteger idCounter = new AtomicInteger(0); 
    
    private ReadWriteLock lock = new ReentrantReadWriteLock();
    private Lock readLock = lock.readLock();
    private Lock writeLock = lock.writeLock();

	private StreamingTaskImpl dataFactory;
    private StreamingFileReputationCallback callback;
    // Local scan results waiting for their reputation, keyed by flags.
    private Map /*<Integer, MseDetectionResult>*/ pendingInfos;
    // Reputations waiting for the local scan result, keyed by flags.
    private Map /*<Integer, FileReputation>*/ pendingReputations;
    // Submitted files still in progress, keyed by flags (unique and never 0).
    private Map /*<Integer, FileInfo>*/ fileInfos;
    private MobileSecurityScanner scanner;
    // all scan statistics
    private ScanStatistics statistics;
    private boolean cancelled;
    private Integer timeout;

    public ReputationReconciler(StreamingTaskImpl taskPointer, StreamingFileReputationCallback callback, MobileSecurityScanner scanner, Integer timeout) {
        dataFactory = taskPointer;
        this.callback = callback;
        this.scanner = scanner;

        statistics = new ScanStatistics();

        this.pendingReputations = new HashMap();
        this.pendingInfos = new HashMap();
        this.fileInfos = new HashMap();
        this.cancelled = false;
        
        this.timeout = timeout;
    }

    /**
     * A reputation for flags no longer in fileInfos is dropped, since the file was reconciled,
     * cancelled or reset already.
     */
    private void storeReputation(int flags, FileReputation reputation) {
        if (!fileInfos.containsKey(flags)) {
            String info = "FileInfo is cancelled with id " + flags;
            pendingInfos.remove(flags);
            return;
        }
    	
        if (pendingInfos.containsKey(flags)) {
            // Local scanning is done before reputation received. Do reconcile and callback.
            reconcile(flags, (MseDetectionResult) pendingInfos.remove(flags), reputation);
    	} else {
            // Cache reputation and wait for local scanning done.
            pendingReputations.put(flags, reputation);
    	}   	
    }

    // Called with the write lock held.
    private void reconcile(int flags, MseDetectionResult result, FileReputation reputation) {
        String info = "Starting do reconcile and callback for file with id " + flags;
        
        Exception error = null;
        FileInfo fileInfo = null;
        try {
            // The refined reputation replaces the incoming one; the stream slot is released before
            // the callback so a slow callback does not hold it.
            try {
                reputation = ReputationRefiner.applyReputation(result, reputation, scanner, statistics, timeout);
            } finally {
                StreamQueryGate.releaseStream();
            
                // Removing here ends tracking, so a later reputation or scan result for these flags is
                // ignored.
                fileInfo = (FileInfo)fileInfos.remove(flags);
            }
            // Pass the file info's cookie on to the reputation.
            reputation.set(5, fileInfo.get(6));

            // The read lock is reentrant for a thread holding the write lock, so this check does
            // not deadlock.
            if (!isCancelled()) {  
                callback.onSuccess(dataFactory, fileInfo, reputation);
            }

            return;
        } catch (StaplerException ex) {
            String errorInfo = "StaplerException while reconcile for file with id " + flags + ": " + ex.getMessage();
            error = ex;
        } catch (Exception ex) {
            String errorInfo = "Exception while reconcile for file with id " + flags + ": " + ex.getMessage();
            error = new StaplerException(ex, 1);
        }

        // fileInfo has been removed from fileInfos here, whichever step failed.
        callback.onFailure(dataFactory, fileInfo, (StaplerException) error);
    }

    // Reads the cancelled flag under the read lock.
    private boolean isCancelled() {
        try {
            readLock.lock();
            return cancelled;
        } finally {
            readLock.unlock();
        }

    }
    /**
     * Drops every pending file and suppresses callbacks until the next submit clears the flag.
     */
    public final void reset() {
    	try {
    	    writeLock.lock();
    	    // Suppress callbacks for results still in flight
        	    cancelled = true;
        	    
    		// Release the streams held by pending files
    		StreamQueryGate.releaseStreams(fileInfos.size());
    		
            fileInfos.clear();
            pendingReputations.clear();
            pendingInfos.clear();
    	} finally {
    	    writeLock.unlock();
    	}
    }
    
    /**
     * Feeds a synthetic reputation with type 6, so the file completes through the normal reconcile
     * path once its local scan is done.
     */
    public final void cancel(int flags) {
    	try {
    	    writeLock.lock();
    	    FileReputation reputation = new FileReputationImpl();
    	    reputation.set(1, 6);
    	    storeReputation(flags, reputation);
    	} finally {
    	    writeLock.unlock();
    	}
    }

    public final void onLocalScanDone(FileInfo fileInfo, MseDetectionResult result) {
    	try {
    	    writeLock.lock();
            int flags = ((FileInfoImpl) fileInfo).getFlags();
            
            String info = "Local scanning done ok for file with id " + flags;
            
            // A late scan result for a dropped file also purges any reputation cached for it.
            if (!fileInfos.containsKey(flags)) {
                info = "FileInfo is cancelled with id " + flags + ", path: " + fileInfo.get(1);
                pendingReputations.remove(flags);
                return;
            }
            
            if (pendingReputations.containsKey(flags)) {
                // Reputation is received before local scanning done. Do reconcile and callback.
                reconcile(flags, result, (FileReputation) pendingReputations.remove(flags));
    	    } else {
    	        // Cache local scanning result and wait for reputation done.
    	        pendingInfos.put(flags, result);
    	    }	    	
    	} finally {
    	    writeLock.unlock();
    	}
    }

    public final void onReputation(FileReputation reputation, int flags) {
    	try {
    	    writeLock.lock();
    	    storeReputation(flags, reputation);
    	} finally {
    	    writeLock.unlock();
    	}
    }

    /**
     * Registers the file under fresh flags, which can then be used to call cancel, onReputation, onLocalScanDone.
     * @param fileInfo
     * @return false if no stream could be acquired
     */
    public final boolean submit(FileInfo fileInfo) {    	
	    try {
	        writeLock.lock();
	        
    	    // A new submit re-enables callbacks turned off by reset.
    	    cancelled = false;	    	
    	    // No flags are taken and nothing is tracked when no stream is free.
    	    if (!StreamQueryGate.acquireStream()) {
        		return false;
        	}
    	    int flags = idCounter.addAndGet(1);
    	    
    	    ((FileInfoImpl)fileInfo).setFlags(flags);
    	    fileInfos.put(flags, fileInfo);

    	    return true;
        } finally {
            writeLock.unlock();
        }
    }
}
