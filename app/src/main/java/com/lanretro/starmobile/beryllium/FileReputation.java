package com.lanretro.starmobile.beryllium;

/**
 * Int-keyed property bag of the Beryllium engine.
 */
public interface FileReputation {
    Object get(int key);

    void set(int key, Object value);
}
