package com.jalvolia.zoom.sdk;

public enum ZoomHybridBiometricStorageMode {
    STANDARD,
    ENHANCED
}
