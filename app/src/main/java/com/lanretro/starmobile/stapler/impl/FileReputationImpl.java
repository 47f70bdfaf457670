package com.lanretro.starmobile.stapler.impl;

import android.util.SparseArray;

import com.lanretro.starmobile.stapler.FileReputation;

/**
 * Property container for FileReputation values.
 */
public final class FileReputationImpl extends SparsePropertyBag implements FileReputation {
    public FileReputationImpl() {
        // An empty type table, so set accepts any value for any key.
        super(new SparseArray());
    }
}
