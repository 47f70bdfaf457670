/*
 * Holds wipe options as package-private flags, all false by default.
 */
package com.fennolix.mdm;

public class MDMCommandWipe extends MDMCommand {

    boolean bWipeProfileOnly = false;
    boolean mWipeSD = false;
    boolean mSuppressWipeSD = false;

}
