// Stand-in for a piece of the obfuscator's string runtime (tool-generated, not in any registry): the smallest form
// that compiles. Its key schedule is gone, so it decodes nothing and hands the characters back as they are.
package com.jalvolia.zoom.sdk.libs;

public final class cq {
    private cq() {
    }

    public static char[] ˏ(long key, char[] chars) {
        return chars;
    }
}
