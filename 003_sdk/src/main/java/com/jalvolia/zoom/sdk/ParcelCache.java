/*
 * Passes objects through a Parcel by reference within one process. writeObject stores the object
 * in a static map under a fresh nonzero int key and writes only that key. readObject reads the key
 * back and removes the object from the map, with key 0 standing for null. A timer drops each entry
 * 300000 ms after it is stored if nothing has read it, and the timer is cancelled once the map is
 * empty.
 */
package com.jalvolia.zoom.sdk;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

final class ParcelCache {
    @Nullable
    private static Timer expiryTimer = null;
    @NonNull
    private static HashMap<Integer, Object> pending = new HashMap<>();
    private static int nextKey = 0;

    static <T> void writeObject(@Nullable T obj, @NonNull Parcel dest) {
        if (obj != null) {
            dest.writeInt(stash(obj));
        } else {
            dest.writeInt(0);
        }
    }

    @Nullable
    static <T> T readObject(@NonNull Parcel source) {
        int key = source.readInt();
        // Each key can be taken only once, so reading the same parcel twice, or after the timer
        // has fired, returns null.
        if (key != 0) {
            return (T) take(key);
        }
        return null;
    }

    // Keeps the object in memory for up to five minutes and returns its lookup key
    private static synchronized int stash(@NonNull Object val) {
        int key;
        do {
            key = ++nextKey;
        } while (key == 0 || pending.containsKey(Integer.valueOf(key)));
        final int stashedKey = key;
        if (expiryTimer == null) {
            expiryTimer = new Timer();
        }
        expiryTimer.schedule(new TimerTask() {
            @Override
            public final void run() {
                // Goes through take, so the timer is also cancelled if this was the last entry. If
                // the entry was already read, the removal does nothing.
                ParcelCache.take(stashedKey);
            }
        }, 300000L);
        pending.put(Integer.valueOf(key), val);
        return key;
    }

    @Nullable
    private static synchronized Object take(int key) {
        Object obj;
        obj = pending.remove(Integer.valueOf(key));
        // A cancelled Timer cannot be reused, so it is discarded here and stash creates a new one
        // on its next call.
        if (expiryTimer != null && pending.isEmpty()) {
            expiryTimer.cancel();
            expiryTimer = null;
        }
        return obj;
    }
}
