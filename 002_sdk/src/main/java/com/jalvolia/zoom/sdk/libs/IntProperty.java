/*
 * Property adapter for int values: boxed Integer writes are unboxed and passed to setIntValue.
 */
package com.jalvolia.zoom.sdk.libs;

import android.util.Property;

public abstract class IntProperty<T> extends Property<T, Integer> {
    public IntProperty(String str) {
        super(Integer.class, str);
    }

    public abstract void setIntValue(T t, int i);

    @Override
    public void set(T obj, Integer value) {
        // A null value throws NullPointerException when unboxed.
        setIntValue(obj, value.intValue());
    }
}
