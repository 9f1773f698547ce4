// Stand-in for a piece of the obfuscator's string runtime (tool-generated, not in any registry): the smallest form
// that compiles. It decodes nothing; the hidden strings stay hidden.
package com.jalvolia.zoom.sdk.libs;

public final class be {
    private be() {
    }

    public static int ˏ(char c, char key) {
        return 0;
    }

    public static int ˎ(char c, char key) {
        return 0;
    }

    public static int ˊ(int i, char key) {
        return 0;
    }

    public static int ˋ(int a, int b, char key) {
        return 0;
    }
}
