/*
 * Immutable message with one int id and a presence bit, built through ScanEntryBuilder. j()
 * reports whether the id bit was set and caches that answer. A static default instance, with id 0
 * and no bits set, is what n() returns and what mergeScanEntry skips.
 */
package com.lanretro.starmobile.stapler.message;

import com.lanretro.starmobile.stapler.jarjar.a.a.a.ac;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.ba;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.de;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.di;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.dw;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.dx;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.dz;

/**
 * Message holding a required entry id.
 */
@SuppressWarnings({"all"})
public final class ScanEntry extends ba implements ScanEntryOrBuilder {
    private static final ScanEntry DEFAULT_INSTANCE;
    // Holds -1 until j() first runs; then 1 if the id bit was set, else 0.
    private byte memoizedIsInitialized = -1;
    private int memoizedSize = -1;
    // Bit 1 marks that entryId was set; with the bit clear, the id counts as absent whatever value
    // the field holds.
    int bitField0;
    int entryId;

    ScanEntry(ScanEntryBuilder builder) {
        super(builder);
    }

    private ScanEntry() {
    }

    public static final ac getDescriptor() {
        return AttributeDescriptors.attributeIdDescriptor;
    }

    public static ScanEntryBuilder newBuilder() {
        return new ScanEntryBuilder();
    }

    public static ScanEntry getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    protected dx a(de parent) {
        return new ScanEntryBuilder(parent);
    }

    @Override
    protected di c() {
        return AttributeDescriptors.attributeIdAccessorTable;
    }

    public boolean hasEntryId() {
        return (this.bitField0 & 1) == 1;
    }

    public int getEntryId() {
        return this.entryId;
    }

    @Override
    public final boolean j() {
        byte initialized = this.memoizedIsInitialized;
        if (initialized != -1) {
            return initialized == 1;
        } else if (!this.hasEntryId()) {
            this.memoizedIsInitialized = 0;
            return false;
        } else {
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
        // Gives a new builder preloaded with this entry, including its id when the bit is set.
        return newBuilder().mergeScanEntry(this);
    }

    @Override
    public dw n() {
        return DEFAULT_INSTANCE;
    }

    static {
        DEFAULT_INSTANCE = new ScanEntry();
        DEFAULT_INSTANCE.entryId = 0;
    }
}
