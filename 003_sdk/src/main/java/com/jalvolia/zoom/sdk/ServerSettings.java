package com.jalvolia.zoom.sdk;

/**
 * Values from the server configuration that go into session reports.
 */
final class ServerSettings {
    static String identifier;
    static int level;
    static String clientKey;
}
