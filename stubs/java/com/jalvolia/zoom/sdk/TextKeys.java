// Stand-in for a piece of the obfuscator's string runtime (tool-generated, not in any registry): the smallest form
// that compiles. Its tables are empty; the hidden strings stay hidden.
package com.jalvolia.zoom.sdk;

final class TextKeys {
    private TextKeys() {
    }

    static final char[] platform = {};
}
