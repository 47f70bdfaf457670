/*
 * Takes the root am and stores it in AttributeDescriptors.fileDescriptor. Then, for each index 0
 * to 10, it takes the entry from the root's d() list, casts it to ac, and builds a di from that
 * entry, a list of field names, a message class and a builder class. Message classes such as
 * CategoryAttributes, and the builders, read the resulting static fields back through
 * getDescriptor(), c() and d_(). For each entry, the list index, the name array and the class pair
 * must stay in step with each other.
 */
package com.lanretro.starmobile.stapler.message;

import com.lanretro.starmobile.stapler.jarjar.a.a.a.ac;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.am;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.an;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.at;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.di;

final class DescriptorAssigner implements an {

    public final at a(final am root) {
        // Stored first because every step below reads the root back through getFileDescriptor()
        // rather than using the parameter.
        AttributeDescriptors.fileDescriptor = root;

        // Entry 0 is paired with InferenceAttributes and InferenceAttributesBuilder; the cast
        // throws ClassCastException if the entry is not an ac.
        AttributeDescriptors.inferenceAttributesDescriptor = (ac) AttributeDescriptors.getFileDescriptor()
                .d().get(0);
        AttributeDescriptors.inferenceAttributesAccessorTable = new di(
                AttributeDescriptors.inferenceAttributesDescriptor,
                new String[] {
                        "InferenceAttributes"
                },
                InferenceAttributes.class,
                InferenceAttributesBuilder.class);

        // Entry 1 lists the two names in the same order as FirstSeenPrevalence's presence bits 0x1
        // and 0x2.
        AttributeDescriptors.firstSeenPrevalenceDescriptor = (ac) AttributeDescriptors.getFileDescriptor()
                .d().get(1);
        AttributeDescriptors.firstSeenPrevalenceAccessorTable = new di(
                AttributeDescriptors.firstSeenPrevalenceDescriptor,
                new String[] {
                        "FirstSeenDate",
                        "PrevalenceBand"
                },
                FirstSeenPrevalence.class,
                FirstSeenPrevalenceBuilder.class);

        // Entry 2 repeats those two names and adds CategoryId, matching CategoryAttributes' bits
        // 0x1, 0x2 and 0x4 in that order.
        AttributeDescriptors.categoryAttributesDescriptor = (ac) AttributeDescriptors.getFileDescriptor()
                .d().get(2);
        AttributeDescriptors.categoryAttributesAccessorTable = new di(
                AttributeDescriptors.categoryAttributesDescriptor,
                new String[] {
                        "FirstSeenDate",
                        "PrevalenceBand",
                        "CategoryId"
                },
                CategoryAttributes.class,
                CategoryAttributesBuilder.class);

        // From here on, the class literal paired with an index can differ from the accessor-table
        // field's name; index 3 uses Metadata with ScoreContextBuilder. When tracing a type, match
        // entries by index.
        AttributeDescriptors.scoreContextDescriptor = (ac) AttributeDescriptors.getFileDescriptor()
                .d().get(3);
        AttributeDescriptors.scoreContextAccessorTable = new di(
                AttributeDescriptors.scoreContextDescriptor,
                new String[] {
                        "Precedence",
                        "Score",
                        "Ttl",
                        "SignerContext",
                        "AppContext",
                        "ApkContext"
                },
                Metadata.class,
                ScoreContextBuilder.class);

        AttributeDescriptors.objectLeakDescriptor = (ac) AttributeDescriptors.getFileDescriptor()
                .d().get(4);
        AttributeDescriptors.objectLeakAccessorTable = new di(
                AttributeDescriptors.objectLeakDescriptor,
                new String[] {
                        "Object",
                        "Leak",
                        "Destination"
                },
                VersionInfo.class,
                ObjectLeakDestinationBuilder.class);

        AttributeDescriptors.behaviorDescriptor = (ac) AttributeDescriptors.getFileDescriptor()
                .d().get(5);
        AttributeDescriptors.behaviorAccessorTable = new di(
                AttributeDescriptors.behaviorDescriptor,
                new String[] {
                        "BehaviorName",
                        "PrivacyDetails",
                        "Confidence"
                },
                BehaviorDetails.class,
                BehaviorDetailsBuilder.class);

        AttributeDescriptors.threatDescriptor =
                (ac) AttributeDescriptors.getFileDescriptor().d().get(6);
        AttributeDescriptors.threatAccessorTable = new di(
                AttributeDescriptors.threatDescriptor,
                new String[] {
                        "Name",
                        "",
                        "Severity",
                        "Type",
                        "BehaviorList"
                },
                GreywareEntry.class,
                StaplerMessageBuilder.class);

        // Index 7 gives two names and pairs Config with LibraryListBuilder.
        AttributeDescriptors.libraryListDescriptor = (ac) AttributeDescriptors.getFileDescriptor()
                .d().get(7);
        AttributeDescriptors.libraryListAccessorTable = new di(
                AttributeDescriptors.libraryListDescriptor,
                new String[] {
                        "Precedence", "LibraryList"
                },
                Config.class,
                LibraryListBuilder.class);

        AttributeDescriptors.performanceDescriptor = (ac) AttributeDescriptors.getFileDescriptor()
                .d().get(8);
        // Index 8 has the longest name list, eight entries, and is paired with ScanBatch and
        // PerformanceDetailsBuilder.
        AttributeDescriptors.performanceAccessorTable = new di(
                AttributeDescriptors.performanceDescriptor,
                new String[] {
                        "Precedence", "BatteryBackground",
                        "BatteryForeground",
                        "NetworkBackground",
                        "NetworkOverall", "PerfList",
                        "NetworkBackgroundMobile",
                        "NetworkOverallMobile"
                },
                ScanBatch.class,
                PerformanceDetailsBuilder.class);

        AttributeDescriptors.attributeIdDescriptor = (ac) AttributeDescriptors.getFileDescriptor()
                .d().get(9);
        AttributeDescriptors.attributeIdAccessorTable = new di(
                AttributeDescriptors.attributeIdDescriptor,
                new String[] {
                        "AttrId"
                },
                ScanEntry.class,
                ScanEntryBuilder.class);

        AttributeDescriptors.categoryReportDescriptor = (ac) AttributeDescriptors.getFileDescriptor()
                .d().get(10);
        // Index 10 is the last one read. Adding an entry means declaring a new static pair in
        // AttributeDescriptors and assigning it from index 11 here.
        AttributeDescriptors.categoryReportAccessorTable = new di(
                AttributeDescriptors.categoryReportDescriptor,
                new String[] {
                        "Security", "Greyware",
                        "Performance", "Privacy",
                        "Adlibs"
                },
                ScanResult.class,
                ScanResultBuilder.class);

        // Returns null; everything this call produces lives in the static fields set above.
        return null;
    }

}
