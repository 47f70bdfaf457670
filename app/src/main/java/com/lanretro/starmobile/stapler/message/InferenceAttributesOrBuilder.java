/*
 * Shared by InferenceAttributes and its builder; adds nothing to eb.
 */
package com.lanretro.starmobile.stapler.message;

import com.lanretro.starmobile.stapler.jarjar.a.a.a.eb;

public interface InferenceAttributesOrBuilder extends eb {

}
