package com.jalvolia.zoom.sdk;

/**
 * The kinds of mid-enrollment screen, passed as an int argument. The codes start at 1: the argument holds
 * the code less one and is read back with {@code values()[i]}.
 */
final class EnrollmentType {
    static final int GLASSES = 1;

    private EnrollmentType() {
    }

    static int[] values() {
        return new int[] {GLASSES};
    }
}
