package com.jalvolia.zoom.sdk;

import android.content.Context;

/**
 * The check behind a licence-key initialization (SdkInitializer.initializeWithLicenseKey). Both
 * keys must be given, and the app's licence must pass LicenseVerifier: issued for this package,
 * not expired, and signed by the licence server. Nothing here accepts a key on its own.
 */
final class LicenseValidator {
    enum ValidationResult {
        SUCCESS,
        MISSING_KEY,
        INVALID_LICENSE
    }

    private LicenseValidator() {
    }

    static ValidationResult validate(Context context, String apiKey, String devKey) {
        if (apiKey == null || apiKey.length() == 0 || devKey == null || devKey.length() == 0) {
            return ValidationResult.MISSING_KEY;
        }
        if (!LicenseVerifier.verifyLicense(context)) {
            return ValidationResult.INVALID_LICENSE;
        }
        return ValidationResult.SUCCESS;
    }
}
