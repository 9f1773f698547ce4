package com.jalvolia.zoom.sdk;

/**
 * The kinds of mid-enrollment screen, passed as an int argument.
 */
final class EnrollmentType {
    static final int GLASSES = 0;

    private EnrollmentType() {
    }

    static int[] values() {
        return new int[] {GLASSES};
    }
}
