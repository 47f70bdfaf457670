/*
 * Counts files in flight across all streaming tasks in one static counter guarded by a lock. The
 * count is capped at 140, and live update blocks new files by parking the count at that cap.
 */
package com.lanretro.starmobile.stapler.impl;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class StreamQueryGate {

    private static int activeStreamCount = 0;
    private final static Lock lock = new ReentrantLock();

    public static void releaseStreams(int count) {
        try {
            lock.lock();
            activeStreamCount -= count;
        } finally {
            lock.unlock();
        }
    }

    public static boolean acquireStream() {
        try {
            lock.lock();
            // At 140 the caller is refused, whether real streams reached the cap or
            // tryLockForLiveUpdate set it.
            if (activeStreamCount >= 140) {
                return false;
            }
            activeStreamCount++;
            return true;
        } finally {
            lock.unlock();
        }
    }

    public static void releaseStream() {
        try {
            lock.lock();
            activeStreamCount--;
        } finally {
            lock.unlock();
        }
    }

    public static boolean tryLockForLiveUpdate() {
        try {
            lock.lock();
            // Fails while any stream is active, for example with a count of 3; resetStreamCount
            // undoes a success.
            if (activeStreamCount > 0) {
                String message = "Failed to lock for LiveUpdate, files in stream are " + activeStreamCount;
                return false;
            }
            // block the acquireStream request
            activeStreamCount = 140;
            return true;
        } finally {
            lock.unlock();
        }
    }

    public static void resetStreamCount() {
        try {
            lock.lock();
            activeStreamCount = 0;
        } finally {
            lock.unlock();
        }
    }

}
