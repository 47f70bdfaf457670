package com.lanretro.starmobile.stapler;

/**
 * Int-keyed property bag of the Stapler API.
 */
public interface SecuritySignerContext {
    /**
     * get returns Object, so callers must cast to the type stored under the key.
     */
    Object get(int key);

    void set(int key, Object value);
}
