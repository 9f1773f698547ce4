// Stand-in for a piece of the obfuscator's string runtime (tool-generated, not in any registry): the smallest form
// that compiles. It decodes nothing; the hidden strings stay hidden.
package com.jalvolia.zoom.sdk.libs;

public final class CharScrambler {
    private CharScrambler() {
    }

    public static void scramble(char[] state, char[] schedule, int index) {
    }
}
