/*
 * Holds the slot limit used by the key store.
 */
package com.teltemex.android.security.provider;

public class SmartCardProviderConstants {
    
    public static final int MAX_SLOT_NUM = 8;
}
