package com.jalvolia.zoom.sdk;

public enum AuditTrailType {
    DISABLED,
    FULL_RESOLUTION,
    HEIGHT_640
}
