package com.lanretro.starmobile.stapler.impl;

import com.lanretro.starmobile.stapler.LiveUpdatePackage;

/**
 * A live-update package of the Stapler API.
 */
public final class LiveUpdatePackageImpl implements LiveUpdatePackage {
    /**
     * Plain holder with no checks: the strings start as null and the sequence number as 0 until
     * set.
     */
    private String product;
    private String version;
    private String language;
    private long sequenceNumber;

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public long getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * Stored as given; nothing here requires sequence numbers to increase.
     */
    public void setSequenceNumber(long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }
}
