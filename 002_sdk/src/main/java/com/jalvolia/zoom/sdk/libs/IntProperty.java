package com.jalvolia.zoom.sdk.libs;

import android.util.Property;

public abstract class Code<T> extends Property<T, Integer> {
    public Code(String str) {
        super(Integer.class, str);
    }

    public abstract void setIntValue(T t, int i);

    @Override
    public void set(T obj, Integer value) {
        setIntValue(obj, value.intValue());
    }
}
