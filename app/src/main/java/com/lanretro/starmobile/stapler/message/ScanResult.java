/*
 * Immutable message made of a Metadata, a Config, a ScanBatch and two en values, each flagged by
 * one bit of bitField0. Instances come from ScanResultBuilder; parseFrom reads bytes into one and
 * rejects a result that fails j(). j() requires the metadata to be present and valid, and checks
 * the config and batch only when they are present; its answer is cached. The static default
 * instance points each sub-message at that type's own default, so its getters return no null.
 */
package com.lanretro.starmobile.stapler.message;

import com.lanretro.starmobile.stapler.jarjar.a.a.a.ac;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.ba;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.de;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.di;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.dt;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.dw;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.dx;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.dz;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.en;

/**
 * Message made of a required {@link Metadata}, a {@link Config}, a {@link ScanBatch}
 * and two byte string fields.
 */
@SuppressWarnings({"all"})
public final class ScanResult extends ba implements ScanResultOrBuilder {
    private static final ScanResult DEFAULT_INSTANCE;
    // Holds -1 until j() first runs, then 0 or 1 with its cached answer.
    private byte memoizedIsInitialized = -1;
    private int memoizedSize = -1;
    // Presence bits: 1 metadata, 2 config, 4 batch, 8 payload, 16 digest.
    int bitField0;
    Metadata metadata;
    Config config;
    ScanBatch entries;
    en payload;
    en digest;

    ScanResult(ScanResultBuilder builder) {
        super(builder);
    }

    private ScanResult() {
    }

    // The bytes are merged into a fresh builder, then buildParsed throws dt when the result has no
    // valid metadata or has an invalid config or batch.
    public static ScanResult parseFrom(byte[] data) throws dt {
        return ScanResultBuilder.buildParsed((ScanResultBuilder) newBuilder().a(data));
    }

    public static ScanResultBuilder newBuilder() {
        return new ScanResultBuilder();
    }

    public static final ac getDescriptor() {
        return AttributeDescriptors.categoryReportDescriptor;
    }

    public static ScanResult getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    protected dx a(de parent) {
        return new ScanResultBuilder(parent);
    }

    @Override
    protected di c() {
        return AttributeDescriptors.categoryReportAccessorTable;
    }

    public boolean hasMetadata() {
        return (this.bitField0 & 1) == 1;
    }

    public Metadata getMetadata() {
        return this.metadata;
    }

    public boolean hasConfig() {
        return (this.bitField0 & 2) == 2;
    }

    public Config getConfig() {
        return this.config;
    }

    public boolean hasEntries() {
        return (this.bitField0 & 4) == 4;
    }

    public ScanBatch getEntries() {
        return this.entries;
    }

    @Override
    public final boolean j() {
        byte initialized = this.memoizedIsInitialized;
        if (initialized != -1) {
            return initialized == 1;
        } else if (!this.hasMetadata()) {
            this.memoizedIsInitialized = 0;
            return false;
        } else if (!this.metadata.j()) {
            this.memoizedIsInitialized = 0;
            return false;
        } else if (this.hasConfig() && !this.config.j()) {
            this.memoizedIsInitialized = 0;
            return false;
        } else if (this.hasEntries() && !this.entries.j()) {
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
        // Gives a new builder preloaded with every set part of this message.
        return newBuilder().mergeScanResult(this);
    }

    @Override
    public dw n() {
        return DEFAULT_INSTANCE;
    }

    public boolean hasPayload() {
        return (this.bitField0 & 8) == 8;
    }

    public en getPayload() {
        return this.payload;
    }

    public boolean hasDigest() {
        return (this.bitField0 & 16) == 16;
    }

    public en getDigest() {
        return this.digest;
    }

    static {
        DEFAULT_INSTANCE = new ScanResult();
        DEFAULT_INSTANCE.metadata = Metadata.getDefaultInstance();
        DEFAULT_INSTANCE.config = Config.getDefaultInstance();
        DEFAULT_INSTANCE.entries = ScanBatch.getDefaultInstance();
        DEFAULT_INSTANCE.payload = en.a;
        DEFAULT_INSTANCE.digest = en.a;
    }
}
