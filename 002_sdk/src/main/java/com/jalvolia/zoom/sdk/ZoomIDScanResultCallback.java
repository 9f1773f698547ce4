/*
 * Lets an ID scan processor report upload progress, then succeed, request a retry, or cancel.
 */
package com.jalvolia.zoom.sdk;

public interface ZoomIDScanResultCallback {

    void uploadProgress(float uploadMessageProgress);

    void succeed();

    void retry(ZoomIDScanRetryMode retryMode);
    void retry(ZoomIDScanRetryMode retryMode, String payloadValidationRetryMessage);

    void cancel();
}
