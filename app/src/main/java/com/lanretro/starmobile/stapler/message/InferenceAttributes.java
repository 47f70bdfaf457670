/*
 * Holds one long field, value, flagged present by bit 0x1 of bitField0, plus a default instance
 * with that bit clear. Instances come from InferenceAttributesBuilder, either empty via
 * newBuilder() or pre-filled through mergeFromInferenceAttributes. The descriptor and accessor
 * table are read from AttributeDescriptors, which DescriptorAssigner fills from entry 0.
 */
package com.lanretro.starmobile.stapler.message;

import com.lanretro.starmobile.stapler.jarjar.a.a.a.ac;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.ba;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.de;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.di;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.dw;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.dx;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.dz;

public final class InferenceAttributes extends ba implements InferenceAttributesOrBuilder {

    int bitField0;

    public static final ac getDescriptor() {
        return AttributeDescriptors.inferenceAttributesDescriptor;
    }

    public static InferenceAttributes getDefaultInstance() {
        return defaultInstance;
    }

    private static final InferenceAttributes defaultInstance = new InferenceAttributes();

    static {
        // This matches the Java default; the default instance still has hasValue() false and so
        // fails j().
        defaultInstance.value = 0L;
    }

    public final boolean hasValue() {
        return ((bitField0 & 0x00000001) == 0x00000001);
    }

    long value;

    public final long getValue() {
        return value;
    }

    public final dw n() {
        return defaultInstance;
    }

    protected final di c() {
        return AttributeDescriptors.inferenceAttributesAccessorTable;
    }

    private byte memoizedIsInitialized = -1;

    /**
     * Requires value's bit. The first result is kept in memoizedIsInitialized (-1 not computed, 0
     * false, 1 true) and returned on later calls without rechecking.
     */
    public final boolean j() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized != -1) {
            return isInitialized == 1;
        }

        if (!hasValue()) {
            memoizedIsInitialized = 0;
            return false;
        }
        memoizedIsInitialized = 1;
        return true;
    }

    private int memoizedSerializedSize = -1;

    private InferenceAttributes() {
    }

    InferenceAttributes(final InferenceAttributesBuilder builder) {
        super(builder);
    }

    public final dx l() {
        return newBuilder();
    }

    public static InferenceAttributesBuilder newBuilder() {
        return new InferenceAttributesBuilder();
    }

    protected final dx a(de parent) {
        return new InferenceAttributesBuilder(parent);
    }

    /**
     * Unlike l(), the returned builder already holds this instance's value when its bit is set.
     */
    public final dz m() {
        return newBuilder().mergeFromInferenceAttributes(this);
    }

    public static InferenceAttributesBuilder newBuilderFrom(InferenceAttributes aAttributetoBeCloned) {
        return newBuilder().mergeFromInferenceAttributes(aAttributetoBeCloned);
    }

}
