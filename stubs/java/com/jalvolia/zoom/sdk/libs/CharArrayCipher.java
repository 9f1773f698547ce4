// Stand-in for a piece of the obfuscator's string runtime (tool-generated, not in any registry): the smallest form
// that compiles. It decodes nothing; the hidden strings stay hidden.
package com.jalvolia.zoom.sdk.libs;

public final class CharArrayCipher {
    private CharArrayCipher() {
    }

    public static char[] decode(long key, char[] chars) {
        return chars;
    }
}
