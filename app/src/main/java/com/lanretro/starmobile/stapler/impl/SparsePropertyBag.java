package com.lanretro.starmobile.stapler.impl;

import android.util.SparseArray;

/**
 * Int-keyed property storage. A value whose key has a declared type must be of that type.
 */
public class SparsePropertyBag {
    /**
     * Maps a key to a Class; a key missing from this table accepts any value.
     */
    private final SparseArray types;
    private SparseArray values = new SparseArray();

    public SparsePropertyBag(SparseArray types) {
        this.types = types;
    }

    /**
     * Copies the values of another bag.
     */
    SparsePropertyBag(SparseArray types, Object source) {
        this(types);
        if (source instanceof SparsePropertyBag) {
            // clone gives this bag its own array, but the stored values are still shared with the
            // source.
            values = ((SparsePropertyBag) source).values.clone();
        }
    }

    public Object get(int key) {
        return values.get(key);
    }

    public void set(int key, Object value) {
        Class type = (Class) types.get(key);
        // Null is always stored, even for a typed key.
        if (value != null && type != null && !type.isInstance(value)) {
            throw new IllegalArgumentException("Property " + key + " needs a " + type.getName() + ", not " + value.getClass().getName());
        }
        values.put(key, value);
    }
}
