/*
 * Mutable builder for ScanEntry. Values arrive from another ScanEntry through mergeScanEntry, from
 * any message through mergeFromMessage, or from an input stream through mergeFromStream, and each
 * path sets bit 1 of bitField0 when it writes the id. buildPartial copies the id and the bit into
 * a new ScanEntry; buildChecked also runs j() on the result and throws when the id is missing.
 * Most of the short-named overrides just forward to these methods.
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

@SuppressWarnings({"all"})
public final class ScanEntryBuilder extends dc implements ScanEntryOrBuilder {
    // Bit 1 is set once an id has been written, either by a merge or by reading tag 8.
    private int bitField0;
    private int entryId_;

    ScanEntryBuilder(de parent) {
        super(parent);
        boolean useFieldBuilders = ScanEntry.a_4;
    }

    ScanEntryBuilder() {
        boolean useFieldBuilders = ScanEntry.a_4;
    }

    // Merging the shared default instance returns early and changes nothing; otherwise the id is
    // overwritten only when other has its bit set, so an unset id never clears one already held.
    public ScanEntryBuilder mergeScanEntry(ScanEntry other) {
        if (other == ScanEntry.getDefaultInstance()) {
            return this;
        } else {
            if (other.hasEntryId()) {
                int entryId = other.getEntryId();
                this.bitField0 |= 1;
                this.entryId_ = entryId;
                this.t();
            }

            this.d(other.c_());
            return this;
        }
    }

    // Another ScanEntry is merged field by field; any other message goes to the superclass merge.
    private ScanEntryBuilder mergeFromMessage(dw other) {
        if (other instanceof ScanEntry) {
            return this.mergeScanEntry((ScanEntry) other);
        } else {
            super.a(other);
            return this;
        }
    }

    // Reads tags until tag 0, or until a declines an unrecognised tag; both exits store the
    // collected unknown fields through c before returning. When tag 8 appears more than once, the
    // last value read wins.
    private ScanEntryBuilder mergeFromStream(eo input, aw registry) {
        cx unknownFields = cw.a(this.c_());

        while (true) {
            int tag = input.a();
            switch (tag) {
                case 0:
                    this.c(unknownFields.a());
                    this.t();
                    return this;
                case 8:
                    this.bitField0 |= 1;
                    this.entryId_ = input.e();
                    break;
                default:
                    if (!this.a(input, unknownFields, registry, tag)) {
                        this.c(unknownFields.a());
                        this.t();
                        return this;
                    }
            }
        }
    }

    // Copies by building a partial message and merging it into a fresh builder.
    private ScanEntryBuilder cloneBuilder() {
        return (new ScanEntryBuilder()).mergeScanEntry(this.buildPartial());
    }

    // Unlike buildPartial, rejects a message without an id by throwing what d builds from it.
    private ScanEntry buildChecked() {
        ScanEntry result = this.buildPartial();
        if (!result.j()) {
            throw d(result);
        } else {
            return result;
        }
    }

    // The id is copied even when unset, but only bit 1 is carried across, so the result's
    // hasEntryId matches this builder's state.
    public ScanEntry buildPartial() {
        ScanEntry result = new ScanEntry(this);
        int fromBits = this.bitField0;
        int toBits = 0;
        if ((fromBits & 1) == 1) {
            toBits = 1;
        }

        result.entryId = this.entryId_;
        result.bitField0 = toBits;
        this.p();
        return result;
    }

    @Override
    public ec e() {
        return this.cloneBuilder();
    }

    @Override
    public ec a(eo input, aw registry) {
        return this.mergeFromStream(input, registry);
    }

    @Override
    public dx b(dw other) {
        return this.mergeFromMessage(other);
    }

    @Override
    public dz b(eo input, aw registry) {
        return this.mergeFromStream(input, registry);
    }

    @Override
    public em c(eo input, aw registry) {
        return this.mergeFromStream(input, registry);
    }

    @Override
    public Object clone() {
        return this.cloneBuilder();
    }

    @Override
    public dw f() {
        return this.buildPartial();
    }

    @Override
    public dw n() {
        return ScanEntry.getDefaultInstance();
    }

    @Override
    public dw g() {
        return this.buildChecked();
    }

    @Override
    public dy h() {
        return this.buildChecked();
    }

    @Override
    public dc d() {
        return this.cloneBuilder();
    }

    @Override
    public ac b() {
        return ScanEntry.getDescriptor();
    }

    @Override
    protected di d_() {
        return AttributeDescriptors.attributeIdAccessorTable;
    }

    @Override
    public ec a(dw other) {
        return this.mergeFromMessage(other);
    }

    @Override
    public em i() {
        return this.cloneBuilder();
    }

    @Override
    public final boolean j() {
        return (this.bitField0 & 1) == 1;
    }
}
