// Stand-in for a piece of the obfuscator's Gson optimisation (tool-generated, not in any registry): the smallest form
// that compiles. Its field-name table is gone, so every name reads as unknown (-1); real Gson never calls it.
package com.jalvolia.zoom.sdk.libs;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public final class co {
    public int ǃ(JsonReader reader) throws IOException {
        reader.nextName();
        return -1;
    }
}
