package com.lanretro.starmobile.stapler.impl;

import android.util.SparseArray;

import com.lanretro.starmobile.stapler.ReputationPrivacyDetails;

/**
 * Property container for ReputationPrivacyDetails values.
 */
public final class ReputationPrivacyDetailsImpl extends SparsePropertyBag implements ReputationPrivacyDetails {
    public ReputationPrivacyDetailsImpl() {
        // Empty type table: values under every key are stored without type checks.
        super(new SparseArray());
    }
}
