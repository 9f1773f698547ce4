// Stand-in for a piece of the obfuscator's Gson optimisation (tool-generated, not in any registry): the smallest form
// that compiles. It looks up Gson's adapter for the declared type; real Gson never calls it.
package com.jalvolia.zoom.sdk.libs;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

public final class cn {
    private cn() {
    }

    public static TypeAdapter ı(Gson gson, Class type, Object value) {
        return gson.getAdapter(type);
    }

    public static TypeAdapter ı(Gson gson, TypeToken type, Object value) {
        return gson.getAdapter(type);
    }
}
