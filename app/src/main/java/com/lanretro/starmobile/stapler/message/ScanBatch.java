/*
 * Immutable message value with seven optional int fields and a list of ScanEntry items, built
 * through PerformanceDetailsBuilder. Each int field has its own bit in bitField0, which its has
 * method tests, so a stored zero and an absent value can be told apart. j() checks the required
 * fields first, then every entry, and caches its answer. A shared default instance, filled with
 * zeros and an empty list, is what n() returns.
 */
package com.lanretro.starmobile.stapler.message;

import com.lanretro.starmobile.stapler.jarjar.a.a.a.ac;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.ba;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.de;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.di;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.dw;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.dx;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.dz;

import java.util.Collections;
import java.util.List;

/**
 * Message with several int values and a list of {@link ScanEntry} entries.
 */
@SuppressWarnings({"all"})
public final class ScanBatch extends ba implements ScanBatchOrBuilder {
    // Shared instance built in the static block; ScanResult starts its batch field from it, and
    // ScanResultBuilder compares against it by identity when merging.
    private static final ScanBatch DEFAULT_INSTANCE;
    // Holds -1 until j() first runs; after that, 0 or 1 holds its answer, and later calls return
    // that answer without checking again.
    private byte memoizedIsInitialized = -1;
    private int memoizedSize = -1;
    // Presence bits: 1 version, 2 timeout, 4 priority, 8 mode, 16 source, 32 sequence, 64 rank;
    // the entries list has no bit.
    int bitField0;
    int version;
    int timeout;
    int priority;
    int mode;
    int source;
    // Raw list of ScanEntry; getEntriesCount calls size() on it and j() walks it, so a null here
    // would make both throw, which is why the default instance gets an empty list.
    List entries;
    int sequence;
    int rank;

    ScanBatch(PerformanceDetailsBuilder builder) {
        super(builder);
    }

    private ScanBatch() {
    }

    // Copies the set fields of prototype into a fresh builder; ScanResultBuilder uses this to
    // merge one batch into another.
    public static PerformanceDetailsBuilder newBuilderFrom(ScanBatch prototype) {
        return newBuilder().mergeScanBatch(prototype);
    }

    public static PerformanceDetailsBuilder newBuilder() {
        return new PerformanceDetailsBuilder();
    }

    public static final ac getDescriptor() {
        return AttributeDescriptors.performanceDescriptor;
    }

    public static ScanBatch getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    protected dx a(de parent) {
        return new PerformanceDetailsBuilder(parent);
    }

    @Override
    protected di c() {
        return AttributeDescriptors.performanceAccessorTable;
    }

    public boolean hasVersion() {
        return (this.bitField0 & 1) == 1;
    }

    public int getVersion() {
        return this.version;
    }

    public boolean hasTimeout() {
        return (this.bitField0 & 2) == 2;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public boolean hasPriority() {
        return (this.bitField0 & 4) == 4;
    }

    public int getPriority() {
        return this.priority;
    }

    @Override
    public final boolean j() {
        byte initialized = this.memoizedIsInitialized;
        if (initialized != -1) {
            return initialized == 1;
        } else if (!this.hasTimeout()) {
            this.memoizedIsInitialized = 0;
            return false;
        } else if (!this.hasPriority()) {
            this.memoizedIsInitialized = 0;
            return false;
        } else if (!this.hasMode()) {
            this.memoizedIsInitialized = 0;
            return false;
        } else if (!this.hasSource()) {
            this.memoizedIsInitialized = 0;
            return false;
        } else {
            // An empty list passes; the first entry whose own j() fails stops the loop and caches
            // false.
            for (int index = 0; index < this.getEntriesCount(); ++index) {
                if (!((ScanEntry) this.entries.get(index)).j()) {
                    this.memoizedIsInitialized = 0;
                    return false;
                }
            }

            this.memoizedIsInitialized = 1;
            return true;
        }
    }

    @Override
    public dx l() {
        return newBuilder();
    }

    @Override
    public dz m() {
        return newBuilder().mergeScanBatch(this);
    }

    @Override
    public dw n() {
        return DEFAULT_INSTANCE;
    }

    public boolean hasMode() {
        return (this.bitField0 & 8) == 8;
    }

    public int getMode() {
        return this.mode;
    }

    public boolean hasSource() {
        return (this.bitField0 & 16) == 16;
    }

    public int getSource() {
        return this.source;
    }

    // Returns the stored list itself; no copy is made here.
    public List getEntriesList() {
        return this.entries;
    }

    public int getEntriesCount() {
        return this.entries.size();
    }

    public boolean hasSequence() {
        return (this.bitField0 & 32) == 32;
    }

    public int getSequence() {
        return this.sequence;
    }

    public boolean hasRank() {
        return (this.bitField0 & 64) == 64;
    }

    public int getRank() {
        return this.rank;
    }

    static {
        DEFAULT_INSTANCE = new ScanBatch();
        DEFAULT_INSTANCE.version = 0;
        DEFAULT_INSTANCE.timeout = 0;
        DEFAULT_INSTANCE.priority = 0;
        DEFAULT_INSTANCE.mode = 0;
        DEFAULT_INSTANCE.source = 0;
        // An empty list keeps getEntriesCount and j() working on the default instance.
        DEFAULT_INSTANCE.entries = Collections.emptyList();
        DEFAULT_INSTANCE.sequence = 0;
        DEFAULT_INSTANCE.rank = 0;
    }
}
