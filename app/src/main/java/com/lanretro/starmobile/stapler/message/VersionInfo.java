/*
 * Immutable message with two int versions and a name, each flagged by a bit of bitField0, built
 * through ObjectLeakDestinationBuilder. j() requires only the major version and caches its answer.
 * The name is held either as a String or as an en value, and getName converts the latter on
 * demand. The static default instance has both versions at zero and the name set to the empty
 * string.
 */
package com.lanretro.starmobile.stapler.message;

import com.lanretro.starmobile.stapler.jarjar.a.a.a.ac;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.ba;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.de;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.di;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.dq;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.dw;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.dx;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.dz;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.en;

/**
 * Message with a required major version, a minor version and a name.
 */
@SuppressWarnings({"all"})
public final class VersionInfo extends ba implements VersionInfoOrBuilder {
    private static final VersionInfo DEFAULT_INSTANCE;
    // Holds -1 until j() first runs, then 0 or 1 with its cached answer.
    private byte memoizedIsInitialized = -1;
    private int memoizedSize = -1;
    // Presence bits: 1 major version, 2 minor version, 4 name.
    int bitField0;
    int majorVersion;
    int minorVersion;
    // Holds either a String or an en; any other type would make getName fail at its cast.
    Object name;

    VersionInfo(ObjectLeakDestinationBuilder builder) {
        super(builder);
    }

    private VersionInfo() {
    }

    public static ObjectLeakDestinationBuilder newBuilderFrom(VersionInfo prototype) {
        return newBuilder().mergeVersionInfo(prototype);
    }

    public static VersionInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final ac getDescriptor() {
        return AttributeDescriptors.objectLeakDescriptor;
    }

    public static ObjectLeakDestinationBuilder newBuilder() {
        return new ObjectLeakDestinationBuilder();
    }

    @Override
    protected dx a(de parent) {
        return new ObjectLeakDestinationBuilder(parent);
    }

    @Override
    protected di c() {
        return AttributeDescriptors.objectLeakAccessorTable;
    }

    public boolean hasMajorVersion() {
        return (this.bitField0 & 1) == 1;
    }

    public int getMajorVersion() {
        return this.majorVersion;
    }

    public boolean hasMinorVersion() {
        return (this.bitField0 & 2) == 2;
    }

    public int getMinorVersion() {
        return this.minorVersion;
    }

    public boolean hasName() {
        return (this.bitField0 & 4) == 4;
    }

    // Returns at once when a String is already held. Otherwise it derives the text through b() on
    // every call until dq.a accepts the bytes, after which the String replaces them and later
    // calls take the fast path.
    public String getName() {
        Object value = this.name;
        if (value instanceof String) {
            return (String) value;
        } else {
            en bytes = (en) value;
            String text = bytes.b();
            // cache the decoded string when the bytes are valid text
            if (dq.a(bytes)) {
                this.name = text;
            }

            return text;
        }
    }

    @Override
    public final boolean j() {
        byte initialized = this.memoizedIsInitialized;
        if (initialized != -1) {
            return initialized == 1;
        } else if (!this.hasMajorVersion()) {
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
        // Gives a fresh builder preloaded with this message's set fields.
        return newBuilder().mergeVersionInfo(this);
    }

    @Override
    public dw n() {
        return DEFAULT_INSTANCE;
    }

    static {
        DEFAULT_INSTANCE = new VersionInfo();
        DEFAULT_INSTANCE.majorVersion = 0;
        DEFAULT_INSTANCE.minorVersion = 0;
        DEFAULT_INSTANCE.name = "";
    }
}
