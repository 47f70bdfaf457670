package com.lanretro.starmobile.stapler.impl;

import android.util.SparseArray;

import com.lanretro.starmobile.stapler.SecuritySignerContext;

/**
 * Property container for SecuritySignerContext values.
 */
public final class SecuritySignerContextTypes extends SparsePropertyBag
        implements SecuritySignerContext {

    /**
     * Value types by property key.
     */
    private static SparseArray types3 = new SparseArray();

    static {
        types3.put(1, Integer.class);
        types3.put(2, Integer.class);
    }

    /**
     * used as container.
     */
    public SecuritySignerContextTypes() {
        super(types3);
    }
}
