package com.lanretro.starmobile.stapler.impl;

import android.util.SparseArray;

import com.lanretro.starmobile.stapler.FileInfo;

/**
 * Property container for FileInfo values; the flags identify the file between Stapler and the
 * engines.
 */
public final class FileInfoImpl extends SparsePropertyBag implements FileInfo {
    /**
     * Kept outside the property bag: get and set by key never touch it, only setFlags does.
     */
    private int flags;

    public FileInfoImpl() {
        super(new SparseArray());
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }
}
