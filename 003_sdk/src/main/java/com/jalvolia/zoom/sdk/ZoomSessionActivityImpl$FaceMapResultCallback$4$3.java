/*
 * Once the results transition has finished, passes the ID scan next step captured by
 * ZoomSessionActivityImpl$FaceMapResultCallback$4 to ZoomSessionActivityImpl.access$2000.
 */
package com.jalvolia.zoom.sdk;

final class ZoomSessionActivityImpl$FaceMapResultCallback$4$3 implements Runnable {

    private ZoomSessionActivityImpl$FaceMapResultCallback$4 outer;

    ZoomSessionActivityImpl$FaceMapResultCallback$4$3(final ZoomSessionActivityImpl$FaceMapResultCallback$4 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        ZoomSessionActivityImpl.access$2000(this.outer.outer.impl, this.outer.val$idScanNextStep);
    }
}
