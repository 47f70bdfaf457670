package com.lanretro.starmobile.stapler.impl;

import android.util.SparseArray;

import com.lanretro.starmobile.stapler.SecurityAppContext;

/**
 * Property container for SecurityAppContext values.
 */
public final class SecurityAppContextTypes extends SparsePropertyBag implements SecurityAppContext {

    /**
     * Value types by property key.
     */
    private static SparseArray types2 = new SparseArray();

    static {
        types2.put(1, Integer.class);
        types2.put(2, Integer.class);
        types2.put(3, Integer.class);
    }

    /**
     * Used as container.
     */
    public SecurityAppContextTypes() {
        super(types2);
    }
}
