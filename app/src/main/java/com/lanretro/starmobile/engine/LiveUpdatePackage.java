package com.lanretro.starmobile.engine;

/**
 * A live-update package: product, version, language and sequence number.
 */
public interface LiveUpdatePackage {
    String getProduct();

    void setProduct(String product);

    String getVersion();

    void setVersion(String version);

    String getLanguage();

    void setLanguage(String language);

    long getSequenceNumber();

    void setSequenceNumber(long sequenceNumber);
}
