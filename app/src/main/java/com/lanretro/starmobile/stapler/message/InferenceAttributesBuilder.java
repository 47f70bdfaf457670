/*
 * Keeps one long and its presence bit, fills them by parsing tags from an eo input or by merging
 * another InferenceAttributes, and produces a message through buildPartial or the checking
 * buildChecked. Cloning builds a partial message and merges it into a new builder, so a value is
 * carried over only when its bit is set.
 */
package com.lanretro.starmobile.stapler.message;

import com.lanretro.starmobile.stapler.jarjar.a.a.a.ac;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.aw;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.cw;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.cx;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.dc;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.de;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.di;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.dw;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.dx;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.dy;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.dz;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.ec;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.em;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.eo;

public final class InferenceAttributesBuilder extends dc implements InferenceAttributesOrBuilder {

    public final ac b() {
        return InferenceAttributes.getDescriptor();
    }

    @Override
    protected final di d_() {
        return AttributeDescriptors.inferenceAttributesAccessorTable;
    }

    private int bitField0;

    public final dw n() {
        return InferenceAttributes.getDefaultInstance();
    }

    InferenceAttributesBuilder() {
    }

    InferenceAttributesBuilder(de parent) {
        super(parent);
    }

    /**
     * An InferenceAttributes takes the typed merge path; any other dw is passed to the inherited
     * a(dw).
     */
    private InferenceAttributesBuilder mergeFromMessage(final dw other) {
        if (other instanceof InferenceAttributes) {
            return mergeFromInferenceAttributes((InferenceAttributes) other);
        } else {
            super.a(other);
            return this;
        }
    }

    public final ec a(final dw other) {
        return mergeFromMessage(other);
    }

    public final dx b(final dw other) {
        return mergeFromMessage(other);
    }

    public final ec e() {
        return cloneBuilder();
    }

    public final em i() {
        return cloneBuilder();
    }

    public final dc d() {
        return cloneBuilder();
    }

    /**
     * Loops over tags from aInput. Tag 8 sets bit 0x1 and reads value with c(). Tag 0, or any tag
     * the inherited a(...) rejects, passes the collected unknown-field value to c and calls t()
     * before returning. Two tag-8 fields reading 5 and then 9 leave value at 9.
     */
    private InferenceAttributesBuilder parseFieldsFrom(final eo aInput, final aw aExtensionRegistry) {
        final cx aUnknownFieldsBuilder = cw.a(c_());

        while (true) {
            final int tag = aInput.a();
            switch (tag) {
            case 0:
                c(aUnknownFieldsBuilder.a());
                t();
                return this;
            case 8:
                bitField0 |= 0x00000001;
                value = aInput.c();
                continue;
            default:
                if (!a(aInput, aUnknownFieldsBuilder, aExtensionRegistry, tag)) {
                    // Unhandled tag ends the message.
                    c(aUnknownFieldsBuilder.a());
                    t();
                    return this;
                }
            }
        }
    }

    public final dz b(final eo aInput, final aw aExtensionRegistry) {
        return parseFieldsFrom(aInput, aExtensionRegistry);
    }

    public final em c(final eo aInput, final aw aExtensionRegistry) {
        return parseFieldsFrom(aInput, aExtensionRegistry);
    }

    public final ec a(final eo aInput, final aw aExtensionRegistry) {
        return parseFieldsFrom(aInput, aExtensionRegistry);
    }

    public final Object clone() {
        return cloneBuilder();
    }

    private InferenceAttributesBuilder cloneBuilder() {
        return new InferenceAttributesBuilder().mergeFromInferenceAttributes(buildPartial());
    }

    /**
     * The value is copied even when its bit is clear, so a builder never given a value yields
     * getValue() 0 with hasValue() false. p() is called on this builder after the copy.
     */
    public final InferenceAttributes buildPartial() {
        final InferenceAttributes aResult = new InferenceAttributes(this);
        int aFrom_bitField0 = bitField0;
        int aTo_bitField0 = 0;
        if ((aFrom_bitField0 & 0x00000001) == 0x00000001) {
            aTo_bitField0 |= 0x00000001;
        }
        aResult.value = value;
        aResult.bitField0 = aTo_bitField0;
        p();
        return aResult;
    }

    /**
     * Performs the same test as InferenceAttributes.j(), but computes it on every call, because
     * the builder's bit can still change.
     */
    public final boolean j() {
        boolean shouldBeParsedCompleted = true;
        shouldBeParsedCompleted = shouldBeParsedCompleted
                && ((bitField0 & 0x00000001) == 0x00000001);
        return shouldBeParsedCompleted;
    }

    /**
     * Throws the result of d(aResult) when value was never set; f() skips this check, while g()
     * and h() apply it.
     */
    private InferenceAttributes buildChecked() {
        final InferenceAttributes aResult = buildPartial();
        if (!aResult.j()) {
            throw d(aResult);
        }
        return aResult;
    }

    public final dw f() {
        return buildPartial();
    }

    public final dw g() {
        return buildChecked();
    }

    public final dy h() {
        return buildChecked();
    }

    /**
     * Returns at once for the shared default instance. Otherwise it copies value only if aOther
     * has it, then hands aOther.c_() to d. A builder holding 4, merged with an instance that lacks
     * value, keeps 4.
     */
    public final InferenceAttributesBuilder mergeFromInferenceAttributes(final InferenceAttributes aOther) {
        if (aOther == InferenceAttributes.getDefaultInstance()) {
            return this;
        }
        if (aOther.hasValue()) {
            bitField0 |= 0x00000001;
            value = aOther.getValue();
            t();
        }
        d(aOther.c_());
        return this;
    }

    private long value;

}
