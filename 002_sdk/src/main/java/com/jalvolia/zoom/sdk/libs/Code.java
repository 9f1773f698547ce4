package com.jalvolia.zoom.sdk.libs;

import android.util.Property;

public abstract class Code<T> extends Property<T, Integer> {
    public Code(String str) {
        super(Integer.class, str);
    }

    public abstract void setIntValue(T t, int i);

    public void set(Object obj, Object obj2) {
        setIntValue((T) obj, ((Integer) obj2).intValue());
    }
}
