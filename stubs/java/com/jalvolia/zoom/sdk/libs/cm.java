// Stand-in for a piece of the obfuscator's Gson optimisation (tool-generated, not in any registry): the smallest form
// that compiles. Its field-name table is gone, so it writes no name; real Gson never calls it.
package com.jalvolia.zoom.sdk.libs;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class cm {
    public void ɩ(JsonWriter writer, int index) throws IOException {
    }
}
