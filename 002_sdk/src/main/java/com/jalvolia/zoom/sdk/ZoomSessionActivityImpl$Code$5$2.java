/*
 * Completion step of $Code$5: starts the ID scan once the results fragment has animated out.
 */
package com.jalvolia.zoom.sdk;

final class ZoomSessionActivityImpl$Code$5$2 implements Runnable {
    private ZoomSessionActivityImpl$Code$5 outer;

    ZoomSessionActivityImpl$Code$5$2(ZoomSessionActivityImpl$Code$5 outer) {
        super();
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.code.impl.startIdScan();
    }
}
