package com.jalvolia.zoom.sdk;

/**
 * Interface that receives information regarding the 3D FaceMap Upload.
 */
public interface ZoomFaceMapResultCallback {

    /**
     *
     * Continuously sends the progress of the Upload.
     *
     * @param uploadProgressPercent going from 0 to 1.
     */
    void uploadProgress(float uploadProgressPercent);

    /**
     *
     * Call this function to stop the attempt.
     *
     */
    void cancel();

    // MARK: Public Functions
    //Call this function to indicate success.
    void succeed();

    // Same as succeed(), but also chooses what follows: the ID scan selection screen, an ID
    // card or passport scan, or no ID scan.
    void succeed(ZoomIDScanNextStep idScanNextStep);

    //Call this function to retry with a new liveness check.
    void retry();
}
