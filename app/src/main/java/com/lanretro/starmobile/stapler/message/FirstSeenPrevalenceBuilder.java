/*
 * Keeps its own presence bits and two int fields, fills them from an eo input by tag or from
 * another FirstSeenPrevalence, and turns them into a FirstSeenPrevalence. Parsing and merging set
 * a bit together with its value. buildPartial copies the values and the set bits into a new
 * message, and buildChecked also throws when either bit is missing. Every clone path runs
 * buildPartial and then merges the result into a fresh builder.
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

public final class FirstSeenPrevalenceBuilder extends dc implements FirstSeenPrevalenceOrBuilder {

    public final ac b() {
        return FirstSeenPrevalence.getDescriptor();
    }

    @Override
    protected final di d_() {
        return AttributeDescriptors.firstSeenPrevalenceAccessorTable;
    }

    private int bitField0;

    public final dw n() {
        return FirstSeenPrevalence.getDefaultInstance();
    }

    FirstSeenPrevalenceBuilder() {}

    FirstSeenPrevalenceBuilder(de parent) {
        super(parent);
    }

    /**
     * A FirstSeenPrevalence takes the typed merge path; any other dw goes to the inherited a(dw).
     */
    private FirstSeenPrevalenceBuilder mergeFromMessage(final dw other) {
        if (other instanceof FirstSeenPrevalence) {
            return mergeFromFirstSeen((FirstSeenPrevalence) other);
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
     * Reads tags until tag 0, or until the inherited a(...) returns false for a tag not handled
     * here. Both exits pass the collected unknown-field value to c and call t(). Tag 13 reads
     * firstSeenDate with p(), tag 16 reads prevalenceBand with k(), and a repeated tag overwrites
     * the earlier value. Example: the tags 16 then 0 leave bitField0 = 0x2 with only
     * prevalenceBand set.
     */
    private FirstSeenPrevalenceBuilder parseFieldsFrom(final eo aInput, final aw aExtensionRegistry) {
        final cx aUnknownFieldsBuilder = cw.a(c_());

        while (true) {
            final int tag = aInput.a();
            switch (tag) {
            case 0:
                c(aUnknownFieldsBuilder.a());
                t();
                return this;
            case 13:
                bitField0 |= 0x00000001;
                firstSeenDate = aInput.p();  // int
                continue;
            case 16:
                bitField0 |= 0x00000002;
                prevalenceBand = aInput.k();  // int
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

    /**
     * The copy carries only fields whose bit is set, because mergeFromFirstSeen skips absent ones;
     * buildPartial also calls p() on this builder.
     */
    private FirstSeenPrevalenceBuilder cloneBuilder() {
        return new FirstSeenPrevalenceBuilder().mergeFromFirstSeen(buildPartial());
    }

    /**
     * Values are copied whether or not their bit is set, but only bits 0x1 and 0x2 move to the
     * result. Example: bitField0 = 0x2 with prevalenceBand 7 yields hasFirstSeenDate() false,
     * getFirstSeenDate() 0 and getPrevalenceBand() 7.
     */
    public final FirstSeenPrevalence buildPartial() {
        final FirstSeenPrevalence aResult       = new FirstSeenPrevalence(this);
        int       aFrom_bitField0 = bitField0;
        int       aTo_bitField0   = 0;
        if ((aFrom_bitField0 & 0x00000001) == 0x00000001) {
            aTo_bitField0 |= 0x00000001;
        }
        aResult.firstSeenDate = firstSeenDate;
        if ((aFrom_bitField0 & 0x00000002) == 0x00000002) {
            aTo_bitField0 |= 0x00000002;
        }
        aResult.prevalenceBand = prevalenceBand;
        aResult.bitField0 = aTo_bitField0;
        p();
        return aResult;
    }

    public final boolean j() {
        boolean shouldBeParsedCompleted = true;
        shouldBeParsedCompleted = shouldBeParsedCompleted
                && ((bitField0 & 0x00000001) == 0x00000001);
        shouldBeParsedCompleted = shouldBeParsedCompleted
                && ((bitField0 & 0x00000002) == 0x00000002);
        return shouldBeParsedCompleted;
    }

    /**
     * Throws whatever d(aResult) returns when the built message fails j(), so both fields must
     * have been set; f() skips this check.
     */
    private FirstSeenPrevalence buildChecked() {
        final FirstSeenPrevalence aResult = buildPartial();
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
     * Passing the shared default instance returns at once and skips d(aOther.c_()). Otherwise only
     * fields present in aOther overwrite this builder, and absent ones keep their current value
     * and bit. Example: a builder holding firstSeenDate 5, merged with an instance holding only
     * prevalenceBand 3, ends with both bits set.
     */
    public final FirstSeenPrevalenceBuilder mergeFromFirstSeen(final FirstSeenPrevalence aOther) {
        if (aOther == FirstSeenPrevalence.getDefaultInstance()) {
            return this;
        }
        if (aOther.hasFirstSeenDate()) {
            bitField0 |= 0x00000001;
            firstSeenDate = aOther.getFirstSeenDate();
            t();
        }
        if (aOther.hasPrevalenceBand()) {
            bitField0 |= 0x00000002;
            prevalenceBand = aOther.getPrevalenceBand();
            t();
        }
        d(aOther.c_());
        return this;
    }

    private int firstSeenDate;  // int

    private int prevalenceBand;   // int

}
