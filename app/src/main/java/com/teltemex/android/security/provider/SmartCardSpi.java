package com.teltemex.android.security.provider;

import com.teltemex.android.SmartCard;

/**
 * Implemented by SPIs that work on a SmartCard reference
 */
public interface SmartCardSpi {
    /**
     * Gives the implementing SPI the card it works on.
     */
    public void setSmartCard(SmartCard smartCard);
}
