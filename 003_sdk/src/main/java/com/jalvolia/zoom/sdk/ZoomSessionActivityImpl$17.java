/*
 * Runnable that only calls ZoomSessionActivityImpl.access$4000 on the given activity, so the call
 * can be posted or delayed.
 */
package com.jalvolia.zoom.sdk;

final class ZoomSessionActivityImpl$17 implements Runnable {

    private ZoomSessionActivityImpl impl;

    ZoomSessionActivityImpl$17(final ZoomSessionActivityImpl impl) {
        this.impl = impl;
    }

    @Override
    public final void run() {
        ZoomSessionActivityImpl.access$4000(this.impl);
    }
}
