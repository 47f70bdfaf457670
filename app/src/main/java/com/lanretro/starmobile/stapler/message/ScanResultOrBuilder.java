/*
 * Marker interface shared by ScanResult and ScanResultBuilder; it adds nothing to eb.
 */
package com.lanretro.starmobile.stapler.message;

import com.lanretro.starmobile.stapler.jarjar.a.a.a.eb;

@SuppressWarnings({"all"})
public interface ScanResultOrBuilder extends eb {
}
