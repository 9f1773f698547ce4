// Stand-in for a piece of the obfuscator's string runtime (tool-generated, not in any registry): the smallest form
// that compiles. It decodes nothing; the hidden strings stay hidden.
package com.jalvolia.zoom.sdk;

final class StringResolver {
    private StringResolver() {
    }

    static String resolve(char[] encoded) {
        return new String(encoded);
    }
}
