/*
 * Mutable builder for ScanResult. Each sub-message is kept either as a plain value or, when
 * ScanResult.a_4 is true at construction, inside a ch holder, and every read and write branches on
 * which form is in use. Data enters through mergeScanResult, mergeFromMessage or mergeFromStream,
 * each of which sets the matching bit in bitField0. buildPartial turns the current state into a
 * ScanResult; buildChecked and buildParsed add a j() check and throw when required parts are
 * missing or invalid.
 */
package com.lanretro.starmobile.stapler.message;

import com.lanretro.starmobile.stapler.jarjar.a.a.a.ac;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.aw;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.ch;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.cw;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.cx;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.dc;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.de;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.di;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.dt;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.dw;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.dx;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.dy;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.dz;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.ec;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.em;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.en;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.eo;

@SuppressWarnings({"all"})
public final class ScanResultBuilder extends dc implements ScanResultOrBuilder {
    // Bits use the same layout as ScanResult (1 metadata, 2 config, 4 batch, 8 payload, 16
    // digest), so buildPartial can copy them one for one.
    private int bitField0;
    // Each sub-message lives in only one of two places, the plain field or its ch holder:
    // initFieldBuilders nulls the plain field when it creates the holder, and every getter, merge
    // and build branches on whether the holder is null.
    private Metadata metadata_;
    private ch metadataBuilder_;
    private Config config_;
    private ch configBuilder_;
    private ScanBatch entries_;
    private ch entriesBuilder_;
    private en payload_;
    private en digest_;

    // Each field starts at a default instance or en.a before initFieldBuilders runs, because that
    // method seeds its holders from these values.
    ScanResultBuilder(de parent) {
        super(parent);
        this.metadata_ = Metadata.getDefaultInstance();
        this.config_ = Config.getDefaultInstance();
        this.entries_ = ScanBatch.getDefaultInstance();
        this.payload_ = en.a;
        this.digest_ = en.a;
        this.initFieldBuilders();
    }

    ScanResultBuilder() {
        this.metadata_ = Metadata.getDefaultInstance();
        this.config_ = Config.getDefaultInstance();
        this.entries_ = ScanBatch.getDefaultInstance();
        this.payload_ = en.a;
        this.digest_ = en.a;
        this.initFieldBuilders();
    }

    // Used by parseFrom; instead of d(result) itself, as buildChecked throws, it throws
    // d(result).a(), which is declared as dt.
    static ScanResult buildParsed(ScanResultBuilder builder) throws dt {
        ScanResult result = builder.buildPartial();
        if (!result.j()) {
            throw d(result).a();
        }
        return result;
    }

    // Returns at once for the shared default instance. For each sub-message set in other, the
    // incoming value is merged field by field into the current one when this builder already holds
    // a non-default value with its bit set; otherwise it simply replaces the current one. When a
    // holder exists, the holder's b receives it instead. Example: if this builder holds a Config
    // with bit 2 set and other carries one too, config_ becomes
    // Config.newBuilderFrom(current).mergeConfig(incoming).buildPartial().
    public ScanResultBuilder mergeScanResult(ScanResult other) {
        if (other == ScanResult.getDefaultInstance()) {
            return this;
        } else {
            Metadata metadata;
            if (other.hasMetadata()) {
                metadata = other.getMetadata();
                if (this.metadataBuilder_ == null) {
                    // Both tests must pass for a field-by-field merge; a set bit pointing at the
                    // default instance, or a clear bit, takes the plain assignment below.
                    if ((this.bitField0 & 1) == 1 && this.metadata_ != Metadata.getDefaultInstance()) {
                        this.metadata_ = Metadata.newBuilderFrom(this.metadata_).mergeMetadata(metadata).buildPartial();
                    } else {
                        this.metadata_ = metadata;
                    }

                    this.t();
                } else {
                    this.metadataBuilder_.b(metadata);
                }

                // The bit is set in both branches, so hasMetadata becomes true even when the
                // holder took the value.
                this.bitField0 |= 1;
            }

            Config config;
            if (other.hasConfig()) {
                config = other.getConfig();
                if (this.configBuilder_ == null) {
                    if ((this.bitField0 & 2) == 2 && this.config_ != Config.getDefaultInstance()) {
                        this.config_ = Config.newBuilderFrom(this.config_).mergeConfig(config).buildPartial();
                    } else {
                        this.config_ = config;
                    }

                    this.t();
                } else {
                    this.configBuilder_.b(config);
                }

                this.bitField0 |= 2;
            }

            ScanBatch entries;
            if (other.hasEntries()) {
                entries = other.getEntries();
                if (this.entriesBuilder_ == null) {
                    if ((this.bitField0 & 4) == 4 && this.entries_ != ScanBatch.getDefaultInstance()) {
                        this.entries_ = ScanBatch.newBuilderFrom(this.entries_).mergeScanBatch(entries).buildPartial();
                    } else {
                        this.entries_ = entries;
                    }

                    this.t();
                } else {
                    this.entriesBuilder_.b(entries);
                }

                this.bitField0 |= 4;
            }

            en bytes;
            // Payload and digest are replaced outright, never merged, whenever other has them set.
            if (other.hasPayload()) {
                bytes = other.getPayload();
                // A null here throws before the bit is set, leaving payload_ unchanged, though
                // sub-messages merged above stay merged.
                if (bytes == null) {
                    throw new NullPointerException();
                }

                this.bitField0 |= 8;
                this.payload_ = bytes;
                this.t();
            }

            if (other.hasDigest()) {
                bytes = other.getDigest();
                if (bytes == null) {
                    throw new NullPointerException();
                }

                this.bitField0 |= 16;
                this.digest_ = bytes;
                this.t();
            }

            this.d(other.c_());
            return this;
        }
    }

    // Runs only from the constructors, and does anything only when ScanResult.a_4 is true. Each
    // holder is seeded with the current value, and the plain field is then cleared so the two
    // forms never both hold data.
    private void initFieldBuilders() {
        if (ScanResult.a_4) {
            if (this.metadataBuilder_ == null) {
                this.metadataBuilder_ = new ch(this.metadata_, this.s(), this.r());
                this.metadata_ = null;
            }

            if (this.configBuilder_ == null) {
                this.configBuilder_ = new ch(this.config_, this.s(), this.r());
                this.config_ = null;
            }

            if (this.entriesBuilder_ == null) {
                this.entriesBuilder_ = new ch(this.entries_, this.s(), this.r());
                this.entries_ = null;
            }
        }

    }

    private ScanResultBuilder mergeFromMessage(dw other) {
        if (other instanceof ScanResult) {
            return this.mergeScanResult((ScanResult) other);
        } else {
            super.a(other);
            return this;
        }
    }

    // Loops over tags from input.a() until tag 0, or until a declines an unrecognised tag; both
    // exits store the gathered unknown fields through c before returning this. Tags 10 and 26 fill
    // payload and digest, while 18, 34 and 42 read a Metadata, a Config and a batch through a
    // fresh builder. The tag order differs from the bit order: tag 10 sets bit 8, and tag 18 sets
    // bit 1.
    private ScanResultBuilder mergeFromStream(eo input, aw registry) {
        cx unknownFields = cw.a(this.c_());

        while (true) {
            int tag = input.a();
            switch (tag) {
                case 0:
                    this.c(unknownFields.a());
                    this.t();
                    break;
                case 10:
                    this.bitField0 |= 8;
                    this.payload_ = input.j();
                    continue;
                case 18:
                    // The fresh builder is first loaded with any metadata already held, so a
                    // repeated tag 18 merges into the earlier value instead of replacing it.
                    ScoreContextBuilder metadataBuilder = Metadata.newBuilder();
                    if (this.hasMetadata()) {
                        metadataBuilder.mergeMetadata(this.getMetadata());
                    }

                    input.a(metadataBuilder, registry);
                    Metadata metadata = metadataBuilder.buildPartial();
                    // The result goes into metadata_, or into the holder through its a, depending
                    // on the form chosen at construction.
                    if (this.metadataBuilder_ == null) {
                        if (metadata == null) {
                            throw new NullPointerException();
                        }

                        this.metadata_ = metadata;
                        this.t();
                    } else {
                        this.metadataBuilder_.a(metadata);
                    }

                    this.bitField0 |= 1;
                    continue;
                case 26:
                    this.bitField0 |= 16;
                    this.digest_ = input.j();
                    continue;
                case 34:
                    LibraryListBuilder configBuilder = Config.newBuilder();
                    if (this.hasConfig()) {
                        configBuilder.mergeConfig(this.getConfig());
                    }

                    input.a(configBuilder, registry);
                    Config config = configBuilder.buildPartial();
                    if (this.configBuilder_ == null) {
                        if (config == null) {
                            throw new NullPointerException();
                        }

                        this.config_ = config;
                        this.t();
                    } else {
                        this.configBuilder_.a(config);
                    }

                    this.bitField0 |= 2;
                    continue;
                case 42:
                    PerformanceDetailsBuilder entriesBuilder = ScanBatch.newBuilder();
                    if (this.hasEntries()) {
                        entriesBuilder.mergeScanBatch(this.getEntries());
                    }

                    input.a(entriesBuilder, registry);
                    ScanBatch entries = entriesBuilder.buildPartial();
                    if (this.entriesBuilder_ == null) {
                        if (entries == null) {
                            throw new NullPointerException();
                        }

                        this.entries_ = entries;
                        this.t();
                    } else {
                        this.entriesBuilder_.a(entries);
                    }

                    this.bitField0 |= 4;
                    continue;
                default:
                    // A declined tag ends parsing the same way tag 0 does; an accepted one keeps
                    // the loop going.
                    if (!this.a(input, unknownFields, registry, tag)) {
                        this.c(unknownFields.a());
                        this.t();
                        break;
                    }
                    continue;
            }

            return this;
        }
    }

    private boolean hasMetadata() {
        return (this.bitField0 & 1) == 1;
    }

    private Metadata getMetadata() {
        // Reads from the holder whenever one exists, because metadata_ is null in that case.
        return this.metadataBuilder_ == null ? this.metadata_ : (Metadata) this.metadataBuilder_.a();
    }

    private boolean hasConfig() {
        return (this.bitField0 & 2) == 2;
    }

    private Config getConfig() {
        return this.configBuilder_ == null ? this.config_ : (Config) this.configBuilder_.a();
    }

    private boolean hasEntries() {
        return (this.bitField0 & 4) == 4;
    }

    private ScanBatch getEntries() {
        return this.entriesBuilder_ == null ? this.entries_ : (ScanBatch) this.entriesBuilder_.a();
    }

    // Builds a partial snapshot and merges it into a fresh builder; the snapshot is always a new
    // object, so the default-instance shortcut in mergeScanResult never fires here.
    private ScanResultBuilder cloneBuilder() {
        return (new ScanResultBuilder()).mergeScanResult(this.buildPartial());
    }

    // Throws what d builds from the result when j() fails; otherwise returns the same object
    // buildPartial made.
    private ScanResult buildChecked() {
        ScanResult result = this.buildPartial();
        if (!result.j()) {
            throw d(result);
        } else {
            return result;
        }
    }

    // Carries each bit across one for one and takes each sub-message from its holder's b() when a
    // holder exists, else from the plain field. Values are copied whether or not their bit is set;
    // only the bits decide what the result's has methods report.
    final ScanResult buildPartial() {
        ScanResult result = new ScanResult(this);
        int fromBits = this.bitField0;
        int toBits = 0;
        if ((fromBits & 1) == 1) {
            toBits = 1;
        }

        if (this.metadataBuilder_ == null) {
            result.metadata = this.metadata_;
        } else {
            result.metadata = (Metadata) this.metadataBuilder_.b();
        }

        if ((fromBits & 2) == 2) {
            toBits |= 2;
        }

        if (this.configBuilder_ == null) {
            result.config = this.config_;
        } else {
            result.config = (Config) this.configBuilder_.b();
        }

        if ((fromBits & 4) == 4) {
            toBits |= 4;
        }

        if (this.entriesBuilder_ == null) {
            result.entries = this.entries_;
        } else {
            result.entries = (ScanBatch) this.entriesBuilder_.b();
        }

        if ((fromBits & 8) == 8) {
            toBits |= 8;
        }

        result.payload = this.payload_;
        if ((fromBits & 16) == 16) {
            toBits |= 16;
        }

        result.digest = this.digest_;
        result.bitField0 = toBits;
        this.p();
        return result;
    }

    @Override
    public final boolean j() {
        if (this.hasMetadata() && this.getMetadata().j()) {
            if (this.hasConfig() && !this.getConfig().j()) {
                return false;
            } else {
                return !this.hasEntries() || this.getEntries().j();
            }
        } else {
            return false;
        }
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
    public em i() {
        return this.cloneBuilder();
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
    public dc d() {
        return this.cloneBuilder();
    }

    @Override
    protected di d_() {
        return AttributeDescriptors.categoryReportAccessorTable;
    }

    @Override
    public dw f() {
        return this.buildPartial();
    }

    @Override
    public dw n() {
        return ScanResult.getDefaultInstance();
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
    public ac b() {
        return ScanResult.getDescriptor();
    }

    @Override
    public ec a(dw other) {
        return this.mergeFromMessage(other);
    }
}
