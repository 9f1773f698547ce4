// Stand-in for a piece of the obfuscator's string runtime (tool-generated, not in any registry): the smallest form
// that compiles. It decodes nothing; the hidden strings stay hidden.
package com.jalvolia.zoom.sdk.libs;

public final class PairCipher {
    private PairCipher() {
    }

    public static void decrypt(char[] pair, char key0, char key1, char key2, char key3) {
    }
}
