package com.lanretro.starmobile.stapler.impl;

import android.util.SparseArray;

import com.lanretro.starmobile.stapler.ReputationSecurity;

/**
 * Property container for ReputationSecurity values.
 */
public final class ReputationSecurityImpl extends SparsePropertyBag implements ReputationSecurity {
    public ReputationSecurityImpl() {
        // Accepts any value type for any key, since no types are declared.
        super(new SparseArray());
    }
}
