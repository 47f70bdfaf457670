/*
 * Keeps one ac descriptor and one di accessor table for each of eleven message classes, plus the
 * root am value, in package-wide static fields. The static block builds them once by passing the
 * string array, an empty am array and a DescriptorAssigner to am.a.
 */
package com.lanretro.starmobile.stapler.message;

import com.lanretro.starmobile.stapler.jarjar.a.a.a.ac;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.am;
import com.lanretro.starmobile.stapler.jarjar.a.a.a.di;

public final class AttributeDescriptors {
    /**
     * DescriptorAssigner.a writes every ac/di pair below, reading root entries 0 to 10 in the
     * order the pairs are declared here; until then each field holds null.
     */
    static ac inferenceAttributesDescriptor;
    static di inferenceAttributesAccessorTable;

    static ac firstSeenPrevalenceDescriptor;
    static di firstSeenPrevalenceAccessorTable;

    static ac categoryAttributesDescriptor;
    static di categoryAttributesAccessorTable;

    static ac scoreContextDescriptor;
    static di scoreContextAccessorTable;

    static ac objectLeakDescriptor;
    static di objectLeakAccessorTable;

    static ac behaviorDescriptor;
    static di behaviorAccessorTable;

    static ac threatDescriptor;
    static di threatAccessorTable;

    static ac libraryListDescriptor;
    static di libraryListAccessorTable;

    static ac performanceDescriptor;
    static di performanceAccessorTable;

    static ac attributeIdDescriptor;
    static di attributeIdAccessorTable;

    static ac categoryReportDescriptor;
    static di categoryReportAccessorTable;

    static am fileDescriptor;

    static {
        final String[]         descriptorData = {
                "",
                "",
                "",
                ""}
        ;
        final DescriptorAssigner descriptorAssigner = new DescriptorAssigner();

        am
                .a(descriptorData,
                        new am[] {},
                        descriptorAssigner);
    }

    /**
     * Calling this static method makes the language run the class's static initializer first, so
     * the block above has executed before fileDescriptor is read.
     */
    public static am getFileDescriptor() {
        return fileDescriptor;
    }
}
