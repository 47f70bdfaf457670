package com.lanretro.starmobile.stapler.impl;

import android.util.SparseArray;

import com.lanretro.starmobile.stapler.ReputationGreyware;

/**
 * Property container for ReputationGreyware values.
 */
public final class ReputationGrewareImpl extends SparsePropertyBag implements ReputationGreyware {
    public ReputationGrewareImpl() {
        // No declared types, so set stores any value under any key.
        super(new SparseArray());
    }
}
