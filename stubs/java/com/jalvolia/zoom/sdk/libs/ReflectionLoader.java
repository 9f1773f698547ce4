// Stand-in for a piece of the obfuscator's class-hiding runtime (tool-generated, not in any registry): the smallest
// form that compiles. It resolves nothing; the hidden class names stay hidden.
package com.jalvolia.zoom.sdk.libs;

public final class ReflectionLoader {
    private ReflectionLoader() {
    }

    public static Object invokeWithChar(int id, int flags, char key) {
        return null;
    }
}
