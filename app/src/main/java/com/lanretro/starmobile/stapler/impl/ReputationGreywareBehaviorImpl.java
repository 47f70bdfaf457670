package com.lanretro.starmobile.stapler.impl;

import android.util.SparseArray;

import com.lanretro.starmobile.stapler.ReputationGreywareBehavior;

/**
 * Property container for ReputationGreywareBehavior values.
 */
public final class ReputationGreywareBehaviorImpl extends SparsePropertyBag implements ReputationGreywareBehavior {
    public ReputationGreywareBehaviorImpl() {
        super(new SparseArray());
    }

    /**
     * Copies values only from a SparsePropertyBag source; any other source gives an empty bag.
     */
    public ReputationGreywareBehaviorImpl(ReputationGreywareBehavior source) {
        super(new SparseArray(), source);
    }
}
