/*
 * Holds two int fields, each marked present by a bit in bitField0, plus a shared default instance
 * with no bits set. Its descriptor and accessor table are read from AttributeDescriptors.
 * FirstSeenPrevalenceBuilder creates instances, either empty via newBuilder() or copied through
 * mergeFromFirstSeen, and fills the package-private fields in buildPartial. j() caches whether
 * both fields are present.
 */
package com.lanretro.starmobile.stapler.message;

import com.lanretro.starmobile.stapler.jarjar.a.a.a.ac;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.ba;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.de;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.di;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.dw;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.dx;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.dz;

public final class FirstSeenPrevalence extends ba implements FirstSeenPrevalenceOrBuilder {

    /**
     * Bit 0x1 marks firstSeenDate and 0x2 marks prevalenceBand;
     * FirstSeenPrevalenceBuilder.buildPartial copies them from the builder's own bits.
     */
    int bitField0;

    /**
     * Reading this static field first initializes AttributeDescriptors if that has not yet
     * happened. The value is null until DescriptorAssigner.a has stored entry 1.
     */
    public static final ac getDescriptor() {
        return AttributeDescriptors.firstSeenPrevalenceDescriptor;
    }

    public static FirstSeenPrevalence getDefaultInstance() {
        return defaultInstance;
    }

    private static final FirstSeenPrevalence defaultInstance = new FirstSeenPrevalence();

    static {
        defaultInstance.firstSeenDate = 0;   // int
        defaultInstance.prevalenceBand = 0;   // int
    }

    public final boolean hasFirstSeenDate() {
        return ((bitField0 & 0x00000001) == 0x00000001);
    }

    int firstSeenDate;   // int

    public final int getFirstSeenDate() {
        return firstSeenDate;
    }

    public final boolean hasPrevalenceBand() {
        return ((bitField0 & 0x00000002) == 0x00000002);
    }

    int prevalenceBand;   // int

    public final int getPrevalenceBand() {
        return prevalenceBand;
    }

    public final dw n() {
        return defaultInstance;
    }

    protected final di c() {
        return AttributeDescriptors.firstSeenPrevalenceAccessorTable;
    }

    private byte memoizedIsInitialized = -1;

    /**
     * Both fields are required. The first answer is kept in memoizedIsInitialized (-1 not
     * computed, 0 false, 1 true). For example, bitField0 = 0x1 gives false and 0x3 gives true.
     */
    public final boolean j() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized != -1) {
            return isInitialized == 1;
        }

        if (!hasFirstSeenDate()) {
            memoizedIsInitialized = 0;
            return false;
        }
        if (!hasPrevalenceBand()) {
            memoizedIsInitialized = 0;
            return false;
        }
        memoizedIsInitialized = 1;
        return true;
    }

    private int memoizedSerializedSize = -1;

    private FirstSeenPrevalence() {
    }

    FirstSeenPrevalence(final FirstSeenPrevalenceBuilder builder) {
        super(builder);
    }

    public final dx l() {
        return newBuilder();
    }

    public static FirstSeenPrevalenceBuilder newBuilder() {
        return new FirstSeenPrevalenceBuilder();
    }

    /**
     * Same as newBuilder(), except that parent is passed to the builder's de constructor.
     */
    protected final dx a(de parent) {
        return new FirstSeenPrevalenceBuilder(parent);
    }

    public final dz m() {
        return newBuilder().mergeFromFirstSeen(this);
    }

    public static FirstSeenPrevalenceBuilder newBuilderFrom(FirstSeenPrevalence aFirstSeenToBeCloned) {
        return newBuilder().mergeFromFirstSeen(aFirstSeenToBeCloned);
    }

}
