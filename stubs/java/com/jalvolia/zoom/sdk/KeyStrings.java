// Stand-in for a piece of the obfuscator's string runtime (tool-generated, not in any registry): the smallest form
// that compiles. Its tables are empty; the hidden strings stay hidden.
package com.jalvolia.zoom.sdk;

final class KeyStrings {
    private KeyStrings() {
    }

    static final char[] FIRST_BASE_TAG = {};
    static final char[] SECOND_BASE_TAG = {};
    static final char[] PROCESSING_SUCCESS = {};
    static final char[] PROCESSING_TIMED_OUT = {};
    static final char[] USER_CANCELLED = {};
    static final char[] USER_FAILED = {};
    static final char[] SESSION_IN_PROGRESS = {};
    static final char[] SESSION_CONTEXT_SWITCH = {};
    static final char[] FIRST_COMMON_TAG = {};
    static final char[] SECOND_COMMON_TAG = {};
    static final char[] LOW_CONFIDENCE = {};
    static final char[] NOT_LOW_CONFIDENCE = {};
    static final char[] LIVENESS_UNDETERMINED = {};
    static final char[] LIVENESS_NOT_CALCULATED = {};
    static final char[] LIVENESS_CALCULATED = {};
}
